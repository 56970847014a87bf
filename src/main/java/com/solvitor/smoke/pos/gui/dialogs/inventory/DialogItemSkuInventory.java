/*
 * Provides a Swing dialog for recounting an item's quantity on hand (QOH) across its SKUs. The
 * constructor builds the widgets, wires the field callbacks, loads the SKUs into the table and
 * then runs the access check. After that, edits to a table row recalculate that row and the grand
 * total, and the add-on and new-QOH fields keep each other in step through valueUpdated. The
 * loadingData flag is shared state: it stops the table listener from recalculating while rows are
 * being loaded or rewritten. save copies the rows into the passed inventory object, checks the
 * right for the direction of change, and, only when the save flag is set, checks the reason length
 * and either writes the new QOH or sends an access-failure alert.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.HBItemSkuForInventory;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.joda.time.DateTime;

public class DialogItemSkuInventory extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField
{
	private static final long serialVersionUID = 1063562865948179301L;
	
	/**
	 * Caller-owned inventory numbers: refresh reads them, save adds every table row to them and
	 * stores the add-on, and the caller reads them back through getItemSkuForInventory.
	 */
	private HBItemInventoryNumbers itemSkuForInventory = null;
	/**
	 * Set to true only when save reaches its end without an ExceptionSaveProblem; read by the
	 * caller through isUpdated.
	 */
	private boolean updated = false;
	
	private HBPanel contentPane;
	
	private HBButton btnCancel;
	private HBButton btnSave = new HBButton("Save");
	private HBTable tableItemSkus;
	/**
	 * While true, the table model listener ignores events, so addRow in refresh and updateRow in
	 * calculate do not call calculate again.
	 */
	private boolean loadingData = false;
	private HBLabel lblItemName = new HBLabel("Item Name");
	private HBLabel lblQOHCurrent = new HBLabel("999");
	/**
	 * Manual add-on. The table total plus this value gives the new QOH, and valid edits reach
	 * valueUpdated.
	 */
	private HBTextField txtQOHAddOn = new HBTextField("Amount to add to current QOH", (Integer) null, null, false, false, true);
	private HBLabel lblQOHTable = new HBLabel("0");
	/**
	 * Editable new QOH; a valid edit back-computes the add-on in valueUpdated.
	 */
	private HBTextField txtQOHTotal = new HBTextField("New QOH", 0, null, true, false, true);
	private PanelDateComponent panelDateTime = new PanelDateComponent("Inventory Date", new DateTime(), true, false, false);
	private HBLabel lblAdjustmentReason = new HBLabel (true, "Adjustment Reason<br>[Increase QOH: 3 characters minimum]<br>[Decrease QOH: 3 characters minimum]");
	private JTextArea txtReason = new JTextArea();
	private JScrollPane spReason = new JScrollPane();
	private HBLabel lblIncreaseAllowed = new HBLabel ("User can increase QOH");
	private HBLabel lblDecreaseAllowed = new HBLabel ("User can decrease QOH");
	/**
	 * When false, save only updates the in-memory inventory object: no reason check, no database
	 * write, no alert, and setupGUI hides the reason area.
	 */
	private boolean saveInventory = false;
	
	
	/**
	 * Create the dialog.
	 * @throws ExceptionSmokeBasic
	 */
	public DialogItemSkuInventory(HBUser user, HBItemInventoryNumbers itemSkuForInventory, boolean save) throws ExceptionSmokeBasic 
	{
		super (user);
		
		this.itemSkuForInventory = itemSkuForInventory;
		this.saveInventory = save;
		// The order matters: buildGUI creates the table that setupGUI and refresh use. checkAccess
		// runs last and throws if access is denied, so the caller gets an exception instead of a
		// usable dialog.
		buildGUI();
		setupGUI();
		refresh();
		checkAccess();
		Utils.setFocusForWindowOnOpen(this, txtQOHAddOn);	
		Utils.requestFocus(txtQOHAddOn);
	}
	  
	private void checkAccess() throws ExceptionSmokeBasic 
	{  
		// The first access check. If it fails, HBAccess.processFailure decides whether the dialog
		// may still open.
		HBAccess hbaQOHAllowed = SystemAccess.allowed(96, this.user);
		boolean proceed = hbaQOHAllowed.isTrue();
		if (!proceed)
		{
			proceed = HBAccess.processFailure(hbaQOHAllowed);
		}		

		
		// The two labels below only show the user's increase and decrease rights; save enforces
		// those rights separately.
		if (proceed)
		{
			addAccesses(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE);
			addAccesses(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE);
	
			HBAccess hbaQOHDecrease = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE, this.user);
			if (hbaQOHDecrease.isTrue())
			{
				lblDecreaseAllowed.setFontColorToGreen();
			} 
			else 
			{
				lblDecreaseAllowed.setText("User cannot decrease QOH");
				lblDecreaseAllowed.setFontColorToYellow();
			}
			
			HBAccess hbaQOHIncrease = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE, this.user);
			if (hbaQOHIncrease.isTrue())
			{
				lblIncreaseAllowed.setFontColorToGreen();
			} 
			else 
			{
				lblIncreaseAllowed.setText("User cannot increase QOH");
				lblIncreaseAllowed.setFontColorToYellow();
			}
		} else {
			throw new ExceptionSmokeBasic("You are not allowed to adjust QOH. Contact the owner of your store for access.");
		}
	}

	private void setupGUI()
	{
		txtQOHAddOn.setCallback(this);
		txtQOHTotal.setCallback(this);
		
		Utils.highlightContentsWhenGainingFocusListener(txtReason);
		Utils.highlightContentsWhenGainingFocusListener(txtQOHTotal);
		Utils.highlightContentsWhenGainingFocusListener(txtQOHAddOn);
	
		// Rebuilds the reason label with the user's configured minimums, replacing the placeholder
		// text set in the field initializer.
		this.lblAdjustmentReason.setText(true, "Adjustment Reason<br>[Increase QOH: " + user.getCharsRequiredIncreaseQOH() + " characters minimum]<br>[Decrease QOH: " + user.getCharsRequiredDecreaseQOH() + " characters minimum]");
		
		
		//Show the reason area only when saving
		spReason.setVisible(saveInventory);
		lblAdjustmentReason.setVisible(saveInventory);
		
	}
	
	private void buildGUI()
	{
		setBounds(10, 10, 756, 609);
		
		contentPane = new HBPanel(new Object());
 
		setContentPane(contentPane);
		// A null layout means every component is placed by the absolute setBounds values below.
		contentPane.setLayout(null);
	    
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				save();
			}
		});
		btnSave.setBounds(376, 467, 345, 81);
		contentPane.add(btnSave);
		Utils.setDefaultButton(btnSave);
		
		btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 29));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		
		btnCancel.setBounds(21, 467, 345, 81);
		contentPane.add(btnCancel);
		
		JScrollPane spItemSkus = new JScrollPane();
		spItemSkus.setBounds(20, 127, 701, 137);
		contentPane.add(spItemSkus);
	
		HBTableMetaData data = HBItemSkuForInventory.getMetaData(user, this, HBItemSkuForInventory.MDI_BASIC);
		tableItemSkus = new HBTable(data);
		// Any model change made outside loading recalculates the first changed row and then the
		// totals.
		tableItemSkus.getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				if (!loadingData)
				{
					int row = e.getFirstRow();
					calculate(row);
				}
			}
		});

		spItemSkus.setViewportView(tableItemSkus);
		
		this.lblItemName.setBounds(20, 11, 701, 37);
		this.lblItemName.setFontSize(24);
		this.lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(lblItemName);
		
		lblQOHCurrent.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOHCurrent.setFontColorToYellow();
		lblQOHCurrent.setFontSize(24);
		lblQOHCurrent.setBounds(630, 275, 91, 37);
		contentPane.add(lblQOHCurrent);
	
		txtQOHAddOn.setHorizontalAlignment(SwingConstants.CENTER);
		txtQOHAddOn.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtQOHAddOn.setText("0");
		txtQOHAddOn.setBounds(630, 371, 91, 37);
		contentPane.add(txtQOHAddOn);
		txtQOHAddOn.setColumns(10);
		
		HBLabel lblQOHCurrent_1_1 = new HBLabel("New QOH:");
		lblQOHCurrent_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHCurrent_1_1.setFontSize(24);
		lblQOHCurrent_1_1.setBounds(479, 419, 141, 37);
		contentPane.add(lblQOHCurrent_1_1);
	
		txtQOHTotal.setText("0");
		txtQOHTotal.setHorizontalAlignment(SwingConstants.CENTER);
		txtQOHTotal.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtQOHTotal.setColumns(10);
		txtQOHTotal.setBounds(630, 419, 91, 37);
		contentPane.add(txtQOHTotal);
	
		panelDateTime.setBounds(21, 59, 348, 57);
		contentPane.add(panelDateTime);
		
		HBLabel lblQOHCurrent_2 = new HBLabel("Current QOH:");
		lblQOHCurrent_2.setFontColorToYellow();
		lblQOHCurrent_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHCurrent_2.setFontSize(24);
		lblQOHCurrent_2.setBounds(413, 275, 207, 37);
		contentPane.add(lblQOHCurrent_2);
		
		HBLabel lblQOHCurrent_2_1 = new HBLabel("Manual Add On:");
		lblQOHCurrent_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHCurrent_2_1.setFontSize(24);
		lblQOHCurrent_2_1.setBounds(413, 371, 207, 37);
		contentPane.add(lblQOHCurrent_2_1);
		
		HBLabel lblQOHCurrent_2_1_1 = new HBLabel("Quantity from Table:");
		lblQOHCurrent_2_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHCurrent_2_1_1.setFontSize(24);
		lblQOHCurrent_2_1_1.setBounds(399, 323, 221, 37);
		contentPane.add(lblQOHCurrent_2_1_1);
		
		lblQOHTable.setText("0");
		lblQOHTable.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOHTable.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblQOHTable.setBounds(630, 323, 91, 37);
		contentPane.add(lblQOHTable);
		
		
		//Adjustment reason
		spReason.setBounds(21, 334, 345, 120);
		contentPane.add(spReason);
		spReason.setViewportView(txtReason);
		
		this.lblAdjustmentReason.setBounds(21, 275, 345, 56);
		contentPane.add(lblAdjustmentReason);
		
		lblDecreaseAllowed.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDecreaseAllowed.setBounds(549, 90, 169, 26);
		contentPane.add(lblDecreaseAllowed);
		
		lblIncreaseAllowed.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIncreaseAllowed.setBounds(549, 67, 169, 26);
		contentPane.add(lblIncreaseAllowed);
		
		
	}

	/**
	 * Reads column 4 as the shelf count and column 5 as the backstock count, stores them on the
	 * row's SKU object and rewrites the row. Null or blank cells count as 0. For example, "3" and
	 * " 7 " give display 3 and backstock 7.
	 */
	protected void calculate(int row)
	{
		// Set so that the updateRow below does not fire this method again through the model
		// listener.
		loadingData = true;
		// Stopping any active editor commits the typed text, so getValueAt sees it.
		TableCellEditor tce = tableItemSkus.getCellEditor();
		if (null != tce)
		{
			tce.stopCellEditing();
		}
		
		int shelf = 0;
		int backstock = 0;
		
		try
		{
			Object shelfObject = tableItemSkus.getValueAt(row, 4);
			if (shelfObject != null)
			{
				String shelfString = shelfObject.toString().trim();
				if (shelfString.length() > 0)
				{
					shelf = Integer.parseInt(shelfString);
				}
			}
			
			Object backStockObject = tableItemSkus.getValueAt(row, 5);
			if (backStockObject != null)
			{
				String backStockString = backStockObject.toString().trim();
				if (backStockString.length() > 0)
				{
					backstock = Integer.parseInt(backStockString);
				}
			}
			
			// If either cell is non-numeric, parseInt throws before this point and the SKU object
			// keeps its previous counts. The totals below are still recalculated.
			HBItemSkuForInventory itemSku = (HBItemSkuForInventory) tableItemSkus.getObject(row);
			itemSku.setDisplay(shelf);
			itemSku.setBackstock(backstock);
			tableItemSkus.updateRow(row, itemSku);
		} catch (NumberFormatException e)
		{
			//Non-numeric cell values leave the row unchanged.
		}
		
		
		
		loadingData=false;
		calculateTotal();
	}

	/**
	 * Shows the sum of the table counts and sets the new QOH to that sum plus the add-on. For
	 * example, a table total of 12 and an add-on of "5" give 17.
	 */
	private void calculateTotal()
	{
		TableCellEditor tce = tableItemSkus.getCellEditor();
		if (null != tce)
		{
			tce.stopCellEditing();
		}

		int table = getTotalFromTable();
		// Used when validateInteger throws. An invalid add-on with a table total of 12 therefore
		// shows 100011 as the new QOH.
		int addOn = 99999;
		try
		{
			addOn = txtQOHAddOn.validateInteger();
		} catch (ExceptionSaveProblem e)
		{
			//Keep the default add on value.
		}
		
		lblQOHTable.setObjectInLabel(table, true);

		int total = table + addOn;
		txtQOHTotal.setObject(total);
	}

	/**
	 * Sums getCountTotal over every row, skipping null counts; an empty table gives 0.
	 */
	private int getTotalFromTable()
	{
		int total = 0;
		for (HBObject object : tableItemSkus.getObjects())
		{
			HBItemSkuForInventory itemSku = (HBItemSkuForInventory) object;
			Integer t = itemSku.getCountTotal();
			if (t != null)
			{
				total += t;
			}
		}
		return total;
	}
	
	public boolean isUpdated()
	{
		return updated;
	}
	
  	/**
  	 * Recomputes the total first, so the new-QOH field always equals the table total plus the
  	 * add-on when it is read.
  	 */
  	protected void save()
	{
		try
	  	{
	  		calculateTotal();
	  		
			for (HBObject object : tableItemSkus.getObjects())
			{
				HBItemSkuForInventory itemSku = (HBItemSkuForInventory) object;
				itemSkuForInventory.addSku(itemSku);
			}
			
	  		int qohCurrent = itemSkuForInventory.getQOHOriginal();
	  		// An invalid add-on or total throws ExceptionSaveProblem here. The catch shows the
	  		// error and keeps the dialog open, so the 99999 default in calculateTotal is never
	  		// saved.
	  		Integer qohAddOn = txtQOHAddOn.validateInteger();
	  		Integer qohNew = txtQOHTotal.validateInteger();
	  		// Compared against the original QOH, not the table total. For example, an original of
	  		// 20 and a new value of 15 give -5, which needs the decrease right.
	  		int difference = qohNew - qohCurrent;
	   		
	  		this.itemSkuForInventory.setQOHAddOn(qohAddOn);
	  		
	  		// Used only in the access-failure message text.
	  		String itemString = "\n\nItem: " + itemSkuForInventory.getItemName() + " [" + itemSkuForInventory.getItemId() + "]\nCurrent QOH: " + qohCurrent + "\nNew QOH: " + qohNew + "\nDiff: " + difference;
	  		
	  		boolean proceed = false;
			
	  		//Check access.
	  		if (difference < 0)
	  		{
	  			HBAccess hbaQOHDecrease = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_DECREASE, this.user);
	  			proceed = hbaQOHDecrease.isTrue();
	  		} else if (difference > 0)
	  		{
	  			HBAccess hbaQOHIncrease = SystemAccess.allowed(AC.AC_ITEM_VIEW_DETAILS_ADJUST_QOH_INCREASE, this.user);
	  			proceed = hbaQOHIncrease.isTrue();
	  		} else {
	  			proceed = true;
	  		}
	  		
	  		//If saving the inventory, really save the inventory and proceed
	  		if (saveInventory)
	  		{
	
	  			DatabaseAccessLocal db = SmokeUtils.getDB();
	  			String reasonForInventoryChange = txtReason.getText();
	  			
		  		//Check the length of the reason text
				if (qohNew < qohCurrent)
				{
					if (user.getCharsRequiredDecreaseQOH() != null && reasonForInventoryChange.length() < user.getCharsRequiredDecreaseQOH())
					{
						throw new ExceptionSaveProblem("Due to a decrease in inventory, you must provide a reason of at least " + user.getCharsRequiredDecreaseQOH() + " characters.");
					}
				} else if (qohNew > qohCurrent)
				{
					if (user.getCharsRequiredIncreaseQOH() != null && reasonForInventoryChange.length() < user.getCharsRequiredIncreaseQOH())
					{
						throw new ExceptionSaveProblem("Due to a increase in inventory, you must provide a reason of at least " + user.getCharsRequiredIncreaseQOH() + " characters.");
					}	
				}	
	  			
	  			
	  			if (proceed)
	  			{
	  				if (saveInventory)
	  				{
	  					// Records the change with the dialog's chosen date, the user's id, the
	  					// reason, the item id, and the old and new QOH.
	  					QOH.setNewQOH(db, panelDateTime.getDateTime(), user.getId(), reasonForInventoryChange, itemSkuForInventory.getItemId(), qohCurrent, qohNew);
	  				}
	  			} else {
	  				// In the denied path nothing is written to the database; the user is told, and
	  				// a message is built for the subscribers.
	  				JOptionPane.showMessageDialog(this, "<html>You do not have access to do this.<br><br>Click the Help menu to get access." );
	  				
	  				//Notify the subscribed users that this user does not have access to change qoh
	  				String subject = "User Adjust QOH Access Failure";
	  				String messageText =  SmokeUtils.getStore().getName() + "\r\n" + user.toString() + " tried to change QOH, and does not have access." + itemString + "\r\nPrefailure Reason:" + reasonForInventoryChange;
	  				
	  				MessageType mt = SMoKEMetaData.getMessageType("user_adjusting_qoh_access_failure");
	  				//First see if anyone is already subscribed to this alarm.
	  				HashMap<String, HBUser> map = MessageType.getEmailsForMessageTypes(mt, subject, messageText, 1);
	  				if (map.size() == 0)
	  				{
	  					//Fall back to the admin users
	  					LinkedHashMap<Integer, HBUser> adminUsers = SystemAccess.getAdminUsers();
	  	  				mt.setUsers(adminUsers);
	  					mt.updateOrInsert(db);
	  				}
	  				
	  				SmokeUtils.sendMessageToUsersAsText("user_adjusting_qoh_access_failure", subject, messageText);
	  			}
			}
		  	
		  	// Reached after a write, after a denial alert, and when not saving; only an
		  	// ExceptionSaveProblem skips it.
		  	this.updated = true;
		  	this.setVisible(false);
			
	  	} catch (ExceptionSaveProblem e)
		{
	  		Utils.showMessageError(e);
	  	}
	}
  	
  	protected void close()
	{
  		super.close();		
	}

	/**
	 * Loads the rows with loadingData set, so addRow does not trigger calculate for each row. A
	 * stored add-on replaces the "0" default only when it is non-null. calculateTotal then fills
	 * the table total and the new QOH, and the current label shows the original QOH.
	 */
	private void refresh()
  	{
		loadingData = true;
		tableItemSkus.clear();
		this.lblItemName.setText(itemSkuForInventory.getItemName());

		for (HBItemSkuForInventory sku : itemSkuForInventory.getItemSkus())
		{
			tableItemSkus.addRow(sku);
		}
		
		Integer addOn = itemSkuForInventory.getQOHAddOnC();
		if (addOn != null)
		{
			txtQOHAddOn.setObject(addOn);
		}
		
		calculateTotal();
		
		lblQOHCurrent.setObjectInLabel(itemSkuForInventory.getQOHOriginal(), true);
		loadingData=false;
  	}
	
	/**
	 * Required by CallbackHBTable; table selection and clicks have no effect in this dialog.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject)
	{
		//Do nothing
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		//Do nothing
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		//Do nothing
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		//Do nothing
	}

	public HBItemInventoryNumbers getItemSkuForInventory()
	{
		return itemSkuForInventory;
	}

	/**
	 * Keeps the two fields consistent and ignores invalid input. An add-on of 5 with a table total
	 * of 12 sets the new QOH to 17; a new QOH of 10 with a table total of 12 sets the add-on to
	 * -2.
	 */
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		if (inputValid)
		{
			Integer newValueInt = (Integer) newValue;
			if (id == this.txtQOHAddOn.getId())
			{
				int total = newValueInt + getTotalFromTable();
				this.txtQOHTotal.setObject(total);
				
			} else if (id == this.txtQOHTotal.getId())
			{
				int table = getTotalFromTable();
				int total = newValueInt;
				int addOn = total - table;
				this.txtQOHAddOn.setObject(addOn);
			}
		}
	}
}
