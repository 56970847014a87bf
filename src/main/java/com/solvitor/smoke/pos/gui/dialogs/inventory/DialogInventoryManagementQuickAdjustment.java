/*
 * Shows one item that was already inventoried, in large type, and lets the user set its quantity
 * on hand (QOH) either directly or as current QOH plus an additional amount, then records the
 * change. The constructor lays out fixed-position widgets. Only when a user is given does it fill
 * them from the item and demand a non-null adjustment reason. Typing in the additional field
 * recomputes the new-QOH field through the valueUpdated callback. Pressing Enter in the new-QOH
 * field, or clicking Apply, calls applyInventory, which saves an Inventory record carrying the
 * reason and an InventoryEntry with old, new and difference, then hides the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogInventoryManagementQuickAdjustment extends SMoKEDialogWithEscape implements CallbackHBTextField{

    private static final long serialVersionUID = -5218631432959255853L;
	/**
	 * Item being adjusted; its getQOH() value is the baseline for both the additional-amount sum
	 * and the stored difference.
	 */
	private HBItem item = null; 
	/**
	 * Reason text collected by the constructor; applyInventory appends it to the Inventory note.
	 */
	private String input = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnAdjustSelectedItemQOH = new HBButton("Adjust QOH Using Calculator");
    private HBButton btnViewItem = new HBButton("View Item Details");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBButton btnApply = new HBButton("Apply");
	private HBLabel lblItemName = new HBLabel();
	private HBLabel lblBrandName = new HBLabel();
	private JTextField txtNewQOH;
	private HBLabel lblQOH = new HBLabel();
	/**
	 * This default text stays unless setItem finds a master SKU, which replaces the item count.
	 */
	private HBLabel lblMasterSku = new HBLabel(true,"<center>Master Sku<br>0 Items");
	private HBLabel lblDescription = new HBLabel(true, "<center>This item was already inventoried. Input an additional amount below or input a new total QOH for this item.");
	private HBLabel lblCurrentQOH = new HBLabel("Current QOH");
	private HBTextField txtAdditional = new HBTextField("Additional QOH",0,null,true, false, true);
	
    /**
     * The GUI is always built, but setupGUI and the reason prompt run only for a non-null user, so
     * with a null user the labels stay blank and input stays null.
     */
    public DialogInventoryManagementQuickAdjustment(HBUser user, HBItem item, String input) {
        super(user);
        this.item = item;
        buildGUI();
        if(user != null){
	      	setupGUI();
	      	this.input = input;
	      	// Repeats the prompt while the response is null, so construction cannot finish without
	      	// a reason; any non-null response ends the loop.
	      	while(this.input == null){
	           this.input = Utils.getUserResponseText(this,"What is your reason for doing these adjustments?","");
	      	}
        }
    }
    
    private void buildGUI(){

    	setTitle("Quick Inventory");
		// With a null layout, every component below is placed by its setBounds pixel rectangle
		// inside the 1900 by 1000 window.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(1,1, 1900, 1000);
	
		lblItemName.setFontSize(100);
		lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemName.setBounds(21, 280, 1851, 143);
		contentPanel.add(lblItemName);

		lblBrandName.setFontSize(100);
		lblBrandName.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrandName.setBounds(21, 126, 1851, 143);
		contentPanel.add(lblBrandName);

		btnViewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewItem();
			}
		});
		btnViewItem.setBounds(21, 434, 922, 78);
		contentPanel.add(btnViewItem);
		// Both item buttons start disabled; setItem enables them once an item is loaded.
		btnViewItem.setEnabled(false);
		
		btnAdjustSelectedItemQOH.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustSelectedItemQOH();
			}
		});
		btnAdjustSelectedItemQOH.setBounds(953, 434, 915, 78);
		contentPanel.add(btnAdjustSelectedItemQOH);
		btnAdjustSelectedItemQOH.setEnabled(false);
		
		lblCurrentQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentQOH.setFontSize(30);
		lblCurrentQOH.setBounds(21, 534, 696, 55);
		contentPanel.add(lblCurrentQOH);
		
		HBLabel lblNewQOH = new HBLabel("New QOH");
		lblNewQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewQOH.setFontSize(30);
		lblNewQOH.setBounds(1530, 534, 192, 55);
		contentPanel.add(lblNewQOH);
	
		lblQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblQOH.setFontSize(300);
		lblQOH.setBounds(21, 587, 708, 275);
		contentPanel.add(lblQOH);
		
		txtNewQOH = new JTextField();
		txtNewQOH.setHorizontalAlignment(SwingConstants.CENTER);
		txtNewQOH.setFont(new Font("Tahoma", Font.PLAIN, 300));
		txtNewQOH.setColumns(10);
		txtNewQOH.setBounds(1385, 587, 487, 275);
		// Enter in the new-QOH field saves directly, the same as clicking Apply.
		txtNewQOH.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				applyInventory();
			}
			
		});
		contentPanel.add(txtNewQOH);
		
		btnApply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				applyInventory();
			}
			
		});
		btnApply.setBounds(953, 873, 915, 76);
		contentPanel.add(btnApply);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
			
		});
		btnCancel.setBounds(21, 873, 922, 76);
		contentPanel.add(btnCancel);
		
		lblMasterSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblMasterSku.setFontSize(22);
		lblMasterSku.setBounds(1717, 523, 155, 66);
		contentPanel.add(lblMasterSku);
		
		lblDescription.setHorizontalAlignment(SwingConstants.CENTER);
		lblDescription.setFontSize(60);
		lblDescription.setBounds(21, 24, 1847, 121);
		lblDescription.setFontColorToYellow();
		contentPanel.add(lblDescription);
		
		HBLabel lblAdditionalQOH = new HBLabel("Additional QOH");
		lblAdditionalQOH.setHorizontalAlignment(SwingConstants.CENTER);
		lblAdditionalQOH.setFontSize(30);
		lblAdditionalQOH.setBounds(808, 534, 487, 55);
		contentPanel.add(lblAdditionalQOH);

		// Uses the field's own hash code as the callback id so valueUpdated can recognise updates
		// from this field.
		txtAdditional.setCallback(txtAdditional.hashCode(), this);
		txtAdditional.setHorizontalAlignment(SwingConstants.CENTER);
		txtAdditional.setFont(new Font("Tahoma", Font.PLAIN, 300));
		txtAdditional.setColumns(10);
		txtAdditional.setBounds(808, 587, 487, 275);
		contentPanel.add(txtAdditional);
		
		HBLabel lblEquals = new HBLabel("=");
		lblEquals.setHorizontalAlignment(SwingConstants.CENTER);
		lblEquals.setFontSize(75);
		lblEquals.setBounds(1305, 587, 70, 275);
		contentPanel.add(lblEquals);
		
		HBLabel lblPlus = new HBLabel("+");
		lblPlus.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlus.setFontSize(75);
		lblPlus.setBounds(728, 587, 70, 275);
		contentPanel.add(lblPlus);
    }

    private void setupGUI(){
	   	// Starting the additional field at 0 keeps the new-QOH value equal to the current QOH
	   	// until the user types.
	   	txtAdditional.setText("0");
	   	Utils.highlightContentsWhenGainingFocusListener(txtAdditional);
    	Utils.highlightContentsWhenGainingFocusListener(txtNewQOH);
        lblCurrentQOH.setFontColorToYellow();
    	setItem();
    	// Making Apply the default button lets Enter commit the adjustment.
    	Utils.setDefaultButton(btnApply);
    }

	/**
	 * Copies brand, name and QOH into the labels and pre-fills the new-QOH field with the current
	 * QOH, so applying without edits records a difference of zero.
	 */
	private void setItem() {
		ItemSku masterSku = item.getMasterSku();
		if(masterSku!= null) {
			lblMasterSku.setVisible(true);
			lblMasterSku.setText(true,"<center>Master Sku<br>" + masterSku.getItemsPerSku() + " Items");
		}
		int newQOH =item.getQOH();
     	lblQOH.setText(String.valueOf(newQOH));
    	// The brand name comes from the cached brand map, keyed by the item's brand id.
    	lblBrandName.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
     	lblItemName.setText(item.getName());
     	lblQOH.setText(String.valueOf(item.getQOH()));
     	txtNewQOH.setVisible(true);
     	txtNewQOH.setText(String.valueOf(item.getQOH()));
     	txtNewQOH.grabFocus();
     	btnViewItem.setEnabled(true);
     	btnAdjustSelectedItemQOH.setEnabled(true);
     	btnApply.setEnabled(true);
		// Looks up the most recent inventory up to now. The caption changes to that inventory's
		// timestamp only when it holds an entry for this item; otherwise it stays "Current QOH".
		Inventory lastInventory = db.getLastInventoryEntryForItem(item.getId(), new DateTime());
		if(lastInventory != null){
			InventoryEntry ie =lastInventory.getEntriesUsingItemIdAsKey().get(item.getId());
			if(ie != null){
		        lblCurrentQOH.setText("QOH as of " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(lastInventory.getDatetime().getMillis()));
			}
		}
	}
    
    /**
     * Opens the SKU calculator on the item's inventory numbers and reads its result right after
     * setVisible returns. When it reports an update with a non-null new QOH, the value goes into
     * the new-QOH field, the item is flagged inventory-complete and this dialog is hidden. Unlike
     * applyInventory, this path writes no Inventory or InventoryEntry record. Errors raised while
     * building the calculator are shown to the user.
     */
    protected void adjustSelectedItemQOH(){
    	if(item!= null){
    		HBItemInventoryNumbers inv = HBItem.getInventoryObject(item);
	    	try {
				DialogItemSkuInventory d = new DialogItemSkuInventory(user, inv, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				if(d.isUpdated()){
					HBItemInventoryNumbers inventoryEntry = d.getItemSkuForInventory();
					if(inventoryEntry != null){
				    	Integer newQOH = inventoryEntry.getQOHUpdated();
				    	if(newQOH != null){
					        txtNewQOH.setText(String.valueOf(newQOH));
					        db.itemSetInventoryComplete(item.getItemId());
					        LOGGER.info("Inventory updated for " + item.getItemName() + " and set to " + newQOH);
							setVisible(false);

				    	}
				    }
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}	    		
    	}
    }
    
    private void xxx(){
    }

    /**
     * Opens the item details dialog for this item; a failure is only printed to the error stream.
     */
    protected void viewItem(){
    	try {
			DialogItemDetails d = new DialogItemDetails(user,true,item.getItemId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} catch (ExceptionUser e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Parses the new-QOH field before any write, so a non-integer entry only shows a message and
     * saves nothing. Example: stored QOH 12 and entry 15 give diff 3; entry 9 gives -3.
     */
    protected void applyInventory(){
    	int qoh = item.getQOH();
        try{
        	int newQOH = Integer.parseInt(txtNewQOH.getText().trim());
	    	int diff = newQOH - qoh;
			Inventory inventory = new Inventory(user.getId(),"[QUICK ADJUST 2 - BATCH REASON - " + input);
	        // The Inventory must be saved before the entry is built, because the entry takes
	        // inventory.getId() as its parent.
	        inventory.updateOrInsert(db);
	        db.itemSetInventoryComplete(item.getItemId());
	        // The entry has no id of its own yet and holds the old QOH, the new QOH and their
	        // difference.
	        InventoryEntry ie = new InventoryEntry(null, item.getId(),inventory.getId(),qoh, newQOH, diff);
	        ie.updateOrInsert(SmokeUtils.getDB());
	        LOGGER.info("Inventory updated for " + item.getItemName() + " and set to " + newQOH);
	    	setVisible(false);
        }catch(NumberFormatException e){
        	JOptionPane.showMessageDialog(this, "QOH must be a number with no decimals");
        }
    }

	/**
	 * Counts only valid, non-null updates from the additional field. The new QOH is always the
	 * stored QOH plus the additional amount, never the field's earlier text: QOH 10 with
	 * additional 5 shows 15, and changing it to 7 shows 17. The cast expects the field to deliver
	 * Integer values.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
	    if(id == txtAdditional.hashCode()){
	    	if(newValue != null && inputValid) {
				Integer addOn = (Integer) newValue;
				LOGGER.info(newValue);
				LOGGER.info(newValue);
				int newQOH = addOn+item.getQOH();
				txtNewQOH.setText(String.valueOf(newQOH));
	    	}
	    }
	}

}
