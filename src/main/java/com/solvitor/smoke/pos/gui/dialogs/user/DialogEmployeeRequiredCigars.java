/*
 * A Swing dialog for keeping a prioritized list of items for each employee, shown in a table
 * loaded from the local database. Choosing an employee, a radio filter, a date or a company
 * reloads the table through updateEmployee. Items are added either by scanning a barcode
 * (addCigarFromSku) or by picking from a find-item dialog (findCigar). Both routes ask for a
 * priority and then call addItemSku, which writes one list entry per employee when the "all" entry
 * at index 0 of the employee combo is chosen. Table selection events call toggleButtons, which
 * enables the row actions for the selected entry.
 */
package com.solvitor.smoke.pos.gui.dialogs.user;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionViewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so that table selection events reach toggleButtons, and
 * CallbackRefreshAfterDateChange so that either date panel can trigger a reload.
 */
public class DialogEmployeeRequiredCigars extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange{
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;
	private HBPanel panelFilters = new HBPanel(0);

	/**
	 * The start and end panels are built with ids 1 and 2; datesWereChanged ignores the id and
	 * reloads for either panel.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent(1, (DateTime)null, true, true, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent(2, (DateTime)null, true, true, true);
	private JComboBox<Company> cboCompany = new JComboBox<>();
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private JScrollPane spTable = new JScrollPane();
	private HBTable table;
	
	private JTextField txtSku;
	private HBButton btnAddToSelectedEmployee = new HBButton("<html><center>Add Item<br>To Selected Employee</html>");
	
	private HBLabel lblSku;
	private JComboBox<HBUser> cboEmployee = new JComboBox<>();
	private HBLabel lblEmployee;
	private int lastBrand = -1;
	private HBPanel panelTableActions;
	private HBButton btnAdjustPriority;
	private HBButton btnRemove = new HBButton("Remove");
	private HBRadioButton rdbtnItemsYouHaveNotReviewed;
	private HBRadioButton rdbtnItemsYouHaveNotTried;
	private HBRadioButton rdbtnShowAllItems;
	private HBButton btnClose;
	private HBButton btnOpenReview;
	private HBButton btnViewTransaction;
	


	public DialogEmployeeRequiredCigars(HBUser user){
		super(user);
		setBounds(100, 100, 1843, 804);
		setTitle("Setup Items for Employees");
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component below is placed with explicit setBounds calls.
		contentPane.setLayout(null);
		
		cboEmployee.setFont(new Font("Tahoma", Font.PLAIN, 24));
		cboEmployee.setBounds(20, 35, 857, 49);
		contentPane.add(cboEmployee);
		
		lblEmployee = new HBLabel("Employee");
		lblEmployee.setBounds(20, 11, 60, 24);
		contentPane.add(lblEmployee);
		
		HBPanel panelAddItems = new HBPanel("Add Items To Smoke List", true);
		panelAddItems.setBounds(1538, 35, 281, 255);
		contentPane.add(panelAddItems);
		panelAddItems.setLayout(null);
		
		txtSku = new JTextField();
		txtSku.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSku.setBounds(20, 49, 241, 49);
		panelAddItems.add(txtSku);
		// Pressing Enter in the SKU field starts the barcode lookup right away, with no button
		// click needed.
		txtSku.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				addCigarFromSku();
			}
		});
		txtSku.setColumns(10);
		
		lblSku = new HBLabel("Scan Barcode");
		lblSku.setHorizontalAlignment(SwingConstants.LEFT);
		lblSku.setBounds(20, 24, 101, 14);
		panelAddItems.add(lblSku);
		btnAddToSelectedEmployee.setBounds(20, 109, 241, 59);
		
		panelAddItems.add(btnAddToSelectedEmployee);
		btnAddToSelectedEmployee.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		HBButton btnaddItemtoAll = new HBButton("<html><center>Add Item<br>To All Active Employees</html>");
		// Passes element 0, the all-user entry inserted further down, so findCigar and then
		// addItemSku take the branch that adds to every listed employee, whatever is currently
		// selected.
		btnaddItemtoAll.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0){
				findCigar(cboEmployee.getItemAt(0));
			}
		});
		btnaddItemtoAll.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnaddItemtoAll.setBounds(20, 179, 241, 59);
		panelAddItems.add(btnaddItemtoAll);
		
		panelTableActions = new HBPanel("Table Actions", true);
		panelTableActions.setBounds(1538, 301, 281, 261);
		contentPane.add(panelTableActions);
		panelTableActions.setLayout(null);
		
		btnRemove.setBounds(20, 21, 241, 49);
		panelTableActions.add(btnRemove);
		btnRemove.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				remove();
			}
		});
		btnRemove.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		btnAdjustPriority = new HBButton("Adjust Priority");
		btnAdjustPriority.setBounds(20, 81, 241, 49);
		panelTableActions.add(btnAdjustPriority);
		btnAdjustPriority.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				adjustPriority();
			}
		});
		btnAdjustPriority.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		btnOpenReview = new HBButton("Open Review");
		btnOpenReview.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				openReview();
			}
		});
		btnOpenReview.setEnabled(false);
		btnOpenReview.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnOpenReview.setBounds(20, 141, 243, 49);
		panelTableActions.add(btnOpenReview);
		
		btnViewTransaction = new HBButton("View Transaction");
		btnViewTransaction.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				viewTransaction();
			}
		});
		btnViewTransaction.setEnabled(false);
		btnViewTransaction.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewTransaction.setBounds(20, 201, 243, 49);
		panelTableActions.add(btnViewTransaction);
		// Passing null makes findCigar use the currently selected combo entry.
		btnAddToSelectedEmployee.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				findCigar(null);
			}
		});
		txtSku.requestFocusInWindow();
		
		
		// Users whose first name is PANIC and inactive users are left out, so the add-to-all loop
		// in addItemSku never reaches them.
		for(HBUser u:SMoKEMetaData.getUserMap().values()){
			if(!u.getFirstName().equals("PANIC") && u.isActive()){
				cboEmployee.addItem(u);
			}
		}
		// The all-user entry is inserted at index 0 after the loop, so indexes 1 and up hold
		// exactly the real employees that addItemSku iterates over.
		HBUser all = HBUser.getAllUser();
		cboEmployee.insertItemAt(all, 0);
		cboEmployee.setSelectedIndex(0);
		
		spTable.setBounds(20, 185, 1509, 495);
		contentPane.add(spTable);
		// The metadata is built with this dialog as its callback, so the table's selection events
		// come back to doSomethingWhenTableIsSelected.
		HBTableMetaData data =  EmployeeSmokeList.getMetaData(user, this, EmployeeSmokeList.MDI_BASIC_WITHOUT_SUS);
		table = new HBTable(data);
		spTable.setViewportView(table);
		
		rdbtnItemsYouHaveNotReviewed = new HBRadioButton("Items you have not reviewed");
		rdbtnItemsYouHaveNotReviewed.setBounds(20, 143, 224, 23);
		contentPane.add(rdbtnItemsYouHaveNotReviewed);
		
		rdbtnItemsYouHaveNotTried = new HBRadioButton("Items you have not tried");
		rdbtnItemsYouHaveNotTried.setBounds(20, 117, 212, 23);
		contentPane.add(rdbtnItemsYouHaveNotTried);
		
		rdbtnShowAllItems = new HBRadioButton("Show All Items");
		rdbtnShowAllItems.setSelected(true);
		rdbtnShowAllItems.setBounds(20, 91, 131, 23);
		contentPane.add(rdbtnShowAllItems);
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		// Runs on the still-empty table, so the priority, remove, review and transaction buttons
		// start disabled until a row is selected.
		toggleButtons();
		// Each reload passes 0 as the id to scroll to, so no row is selected after the reload
		// unless an entry's id equals 0.
		cboEmployee.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEmployee(0);
			}
		});
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnShowAllItems);
		bg.add(rdbtnItemsYouHaveNotTried);
		bg.add(rdbtnItemsYouHaveNotReviewed);
		rdbtnShowAllItems.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEmployee(0);
			}
		});
		rdbtnItemsYouHaveNotTried.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEmployee(0);
			}
		});
		rdbtnItemsYouHaveNotReviewed.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateEmployee(0);
			}
		});
		cboEmployee.setSelectedIndex(0);
		
		btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				close();
			}
		});
		btnClose.setBounds(1538, 691, 281, 62);
		contentPane.add(btnClose);
		// The default range runs from one month before now up to now.
		DateTime end = new DateTime();
		panelFilters.setBounds(250, 89, 1285, 77);
		contentPane.add(panelFilters);
		panelFilters.setLayout(null);
		
		
		
		panelDateComponentStart.setBounds(10, 11, 221, 55);
		panelFilters.add(panelDateComponentStart);
		panelDateComponentStart.setCallback(this);
		panelDateComponentStart.setDate(end.minusMonths(1));

		
		panelDateComponentEnd.setBounds(233, 11, 221, 55);
		panelFilters.add(panelDateComponentEnd);
		panelDateComponentEnd.setCallback(this);
		panelDateComponentEnd.setDate(end);

		final HBLabel label = new HBLabel("Company");
		label.setBounds(484, 17, 79, 49);
		panelFilters.add(label);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(18);

		cboCompany.setBounds(573, 17, 705, 49);
		panelFilters.add(cboCompany);
		// The all-companies object goes in first, at index 0; updateEmployee turns its id of -1
		// into a null company filter.
		cboCompany.addItem(Company.getAllCompanyObject());
		cboCompany.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e){
				updateEmployee(0);
			}
		});
		for(Company c:db.getCompaniesOnlyActive()){
			cboCompany.addItem(c);
		}
	}
	
	/**
	 * Opens the transaction recorded on the selected entry. The button that calls this is only
	 * enabled when the entry has a transaction id (see toggleButtons).
	 */
	protected void viewTransaction(){
		int row = table.getSelectedRow();
		if(row>=0){
			EmployeeSmokeList smokeListItem = (EmployeeSmokeList)table.getObject(row);
			if(smokeListItem != null){
				DialogTransactionViewer d = new DialogTransactionViewer(user, SmokeUtils.getTransactionById(smokeListItem.getTransactionId()));
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Opens the review dialog for the selected entry. The button that calls this is only enabled
	 * when the entry has a review.
	 */
	protected void openReview(){
		int row = table.getSelectedRow();
		if(row>=0){
			EmployeeSmokeList smokeListItem = (EmployeeSmokeList)table.getObject(row);
			if(smokeListItem != null){
				DialogEmployeeRequiredCigarsReview d = new DialogEmployeeRequiredCigarsReview(user, smokeListItem, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Clears the table and, for a real employee, shows the filters and loads that employee's
	 * entries with the chosen radio filter, date range and company, newest dateTime first. It
	 * notes the position of the entry whose id equals idToScrollTo and selects it. For example,
	 * ids [60, 57, 12] with idToScrollTo 57 give rowToScrollTo 1. For the all-user entry or a null
	 * selection, it hides the table and filters and disables adding to the selected employee,
	 * leaving the table empty.
	 */
	protected void updateEmployee(int idToScrollTo){
		Utils.setWaitCursor(this);
		table.clear();
		
		int count = 0;
		int rowToScrollTo = -1;
		final HBUser user = (HBUser)cboEmployee.getSelectedItem();
		if(user != null && !HBUser.isAllUser(user)){
			panelFilters.setVisible(true);
			spTable.setVisible(true);
			rdbtnShowAllItems.setVisible(true);
			rdbtnItemsYouHaveNotTried.setVisible(true);
			rdbtnItemsYouHaveNotReviewed.setVisible(true);
			btnAddToSelectedEmployee.setEnabled(true);
			DateTime start = panelDateComponentStart.getDateTime();
			DateTime end = panelDateComponentEnd.getDateTime();
			Company c = cboCompany.getItemAt(cboCompany.getSelectedIndex());
			// the "all companies" entry has id -1 and means no company filter
			if(c.getId().equals(-1)){
				c = null;
			}
			// Exactly one of the three radio flags is true, because the button group holds all
			// three and "show all" starts selected.
			LinkedList<EmployeeSmokeList> items = db.getEmployeeSmokeList(user.getId(), rdbtnShowAllItems.isSelected(), rdbtnItemsYouHaveNotTried.isSelected(), rdbtnItemsYouHaveNotReviewed.isSelected(), start, end, c, "dateTime", "desc");
			for(EmployeeSmokeList i:items){
				table.addRow(i);
				if(i.getId().equals(idToScrollTo)){
					rowToScrollTo = count;
				}
				count++;
			}
			// If no loaded entry matched the id, rowToScrollTo stays -1 and scrollToRow does
			// nothing.
			scrollToRow(table, rowToScrollTo);
		}else{
			panelFilters.setVisible(false);
			spTable.setVisible(false);
			rdbtnShowAllItems.setVisible(false);
			rdbtnItemsYouHaveNotTried.setVisible(false);
			rdbtnItemsYouHaveNotReviewed.setVisible(false);
			btnAddToSelectedEmployee.setEnabled(false);
		}
		
		Utils.setDefaultCursor(this);
	}

	/**
	 * Both entry-specific buttons are disabled first and then re-enabled only when the selected
	 * entry has a review or a transaction id. Priority and remove need only some selection.
	 */
	protected void toggleButtons(){
		HBObject hbo = table.getSelectedObject();
		btnOpenReview.setEnabled(false);
		btnViewTransaction.setEnabled(false);
		if(hbo != null){
			EmployeeSmokeList selectedItem = (EmployeeSmokeList)hbo;
			btnOpenReview.setEnabled(selectedItem.getReview() != null);
			btnViewTransaction.setEnabled(selectedItem.getTransactionId() != null);
		}
		btnAdjustPriority.setEnabled(hbo != null);
		btnRemove.setEnabled(hbo != null);
	}

	/**
	 * Asks for a priority between 0 and 9999 and saves it to the selected entry. It then reloads
	 * the table with that entry's id, so the edited row is selected again. If the dialog returns
	 * null, nothing is written and the table is left as is.
	 */
	protected void adjustPriority(){
		int row = table.getSelectedRow();
		if(row>=0){
			EmployeeSmokeList selectedItem = (EmployeeSmokeList)table.getObject(row);
			int idToScrollTo = selectedItem.getId();
			DialogIntegerInput d = new DialogIntegerInput(user, "Priority?", "What is the priority of this item?", 0, 9999);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer priority = d.getInputtedInteger();
			if(priority != null){
				selectedItem.setPriority(priority);
				selectedItem.updateOrInsert(db);
				updateEmployee(idToScrollTo);
			}
		}else{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Removes the row from the table model first and then deletes the entry from the database,
	 * without asking for confirmation and without reloading the table.
	 */
	protected void remove(){
		int row = table.getSelectedRow();
		if(row>=0){
			EmployeeSmokeList selectedItem = (EmployeeSmokeList)table.getObject(row);
			table.removeRow(row);
			selectedItem.delete(db);
		}else{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Trims the scanned text and resolves it through BarcodeFactory. A null result and a
	 * NumberFormatException both lead to the same "couldn't find" message. The field is cleared
	 * and refocused in every case, so the next scan starts fresh.
	 */
	protected void addCigarFromSku(){
		final String sku = txtSku.getText().trim();
		try{
			ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(sku);
			if(null != itemSku){
				DialogIntegerInput d = new DialogIntegerInput(user, "Priority?", "What is the priority of this item?", 0, 9999);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				final Integer priority = d.getInputtedInteger();
				if(null != priority){
					// The selected entry may be the all-user entry, in which case addItemSku
					// writes the item for every listed employee.
					addItemSku(itemSku, (HBUser)cboEmployee.getSelectedItem(), priority);
				}
			}else{
				JOptionPane.showMessageDialog(this, "Couldn't find item with that sku. Try another sku on the box or add manually.\n\nInput SKU = " + sku);
			}
		}catch(final NumberFormatException ex){
			JOptionPane.showMessageDialog(this, "Couldn't find item with that sku. Try another sku on the box or add manually.\n\nInput SKU = " + sku);
		}
		txtSku.setText("");
		txtSku.requestFocusInWindow();
	}


	/**
	 * For the all-user entry, the loop starts at index 1 to skip that entry and inserts one entry
	 * per employee. The message count is itemCount - 1, so a combo of 5 entries reports 4
	 * employees. For a single employee, the id returned by updateOrInsert is handed to
	 * updateEmployee so the new row is selected.
	 */
	private void addItemSku(ItemSku itemSku, HBUser u, int priority){
		int idToScrollTo = -1;
		String message = "";
		if(HBUser.isAllUser(u)){
			for(int i=1; i<cboEmployee.getItemCount(); i++){
				HBUser user = cboEmployee.getItemAt(i);
				EmployeeSmokeList esl = new EmployeeSmokeList(user.getId(), itemSku.getItemId(), itemSku.getItemSkuId(), priority);
				esl.updateOrInsert(db);
			}
			message = itemSku.getItemName() + " was added to " + (cboEmployee.getItemCount() - 1) + " employees.\n\nSelect an employee to see their current line up.";
		}else{
			EmployeeSmokeList esl = new EmployeeSmokeList(u.getId(), itemSku.getItemId(), itemSku.getItemSkuId(), priority);
			HBResults hbr = esl.updateOrInsert(db);
			idToScrollTo = hbr.getId();
			message = itemSku.getItemName() + " was added to " + u.toString() + ".";
		}
		// After an all-employee add, the all-user entry is still selected, so this reload hides
		// the table again.
		updateEmployee(idToScrollTo);
		scrollToLastRow(table);
		JOptionPane.showMessageDialog(this, message);
	}

	/**
	 * Uses the selected combo entry when u is null. Once an item is picked and a priority entered,
	 * the item's transaction SKU is added through addItemSku. Cancelling either dialog adds
	 * nothing, but focus still returns to the SKU field.
	 */
	protected void findCigar(HBUser u){
		if(u == null){
			u = (HBUser)cboEmployee.getSelectedItem();
		}
		if(null != u){
			final DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
			HBItem c = dialog.getItem();
			if(null != c){
				DialogIntegerInput d = new DialogIntegerInput(user, "Priority?", "What is the priority of this item?", 0, 9999);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Integer priority = d.getInputtedInteger();
				if(null != priority){
					addItemSku(c.getTransactionSku(true), u, priority);
				}
			}
			txtSku.requestFocusInWindow();
		}
	}
	
	/**
	 * On an empty table the row is -1, which scrollToRow ignores.
	 */
	private void scrollToLastRow(JTable table){
		scrollToRow(table, table.getRowCount()-1);
	}

	/**
	 * Scrolls the cell in column 0 of the row into view, including its spacing, and then selects
	 * just that row. Negative rows are skipped, so both callers can pass -1 for "no row".
	 */
	private void scrollToRow(JTable table, int row){
		if(row>-1){
			table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0, true)));
			table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Every selection change re-evaluates which row-action buttons are enabled.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject){
		toggleButtons();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject){}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject){}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table){}

	/**
	 * A change to either date panel reloads the current employee's list.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime){
		updateEmployee(0);
	}
}
