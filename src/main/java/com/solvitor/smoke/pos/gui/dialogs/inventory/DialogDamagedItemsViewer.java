/*
 * Shows damaged items from the local database in a table, filtered by the company combo box and an
 * optional notes search, with quantity and total for all listed rows and for the selected rows.
 * The constructor lays out the widgets, then, when a user is given, fills the company list and
 * loads the rows. The load method is the one refresh path: a combo change, Search, add, edit and
 * remove all end in it. Table events come back through the CallbackHBTable methods, and selection
 * changes go to tableSelected, which enables buttons and recomputes the selected totals.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * A dialog for viewing damaged items.
 *
 */
public class DialogDamagedItemsViewer extends SMoKEDialogWithEscape implements

		CallbackHBTable {
	private static final long serialVersionUID = -168322109571363986L;
	private HBPanel contentPane = new HBPanel(new Object());
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	/**
	 * Company to preselect in the combo box; read by setupGUI and again by loadCompanies, or null
	 * to start on the all-companies entry.
	 */
	private Company companyToSelect = null;
	private JComboBox<Company> cboCompany = new JComboBox<Company>();
	private HBButton btnAddDamagedItem = new HBButton(
			"<html><center>Add<br>Damaged Item</html>");
	private HBButton btnEditDamagedItem = new HBButton(
			"<html><center>Edit<br>Damaged Item</html>");
	private HBButton btnRemoveDamagedItem = new HBButton(
			"<html><center>Remove<br>Damaged Item</html>");
	private HBButton btnReprintDamagedSlip = new HBButton(
			"<html><center>Reprint<br>Damaged Item<br>Slip</html>");
	private HBLabel lblAllStats;
	private HBLabel lblSelectedStats = new HBLabel("Count = 0     Total = $0.00");
	private JTextField txtSearch;

	/**
	 * Create the dialog.
	 */

	public DialogDamagedItemsViewer(HBUser user, Company companyToSelect) {
		super(user);
		this.companyToSelect = companyToSelect;
		buildGUI();

		// With a null user only the layout is built: the combo box stays empty and no rows are
		// loaded.
		if (user != null) {
			setupGUI();
		}
	}

	private void setupGUI() {

		Integer companyIdToSelect = null;

		if (companyToSelect != null) {
			companyIdToSelect = companyToSelect.getId();
		}

		loadCompanies(companyIdToSelect);

		load();

	}
	protected void search() {
		String search = txtSearch.getText();
		// An empty box also fails this check, so Search always needs text; load itself treats
		// empty text as no filter.
		if(search.length()<3) {
			Utils.showMessageError("Must provide at least 3 characters.");
		}
		else {
			this.load();
		}
		
	}

	private void buildGUI() {
		setTitle("Damaged Item Viewer");
		setBounds(1, 1, 1920, 950);
		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		// Null layout, so every component is placed with the absolute bounds below, sized for a
		// 1920 by 950 window.
		contentPane.setLayout(null);

		{
			JScrollPane scrollPaneItems = new JScrollPane();
			scrollPaneItems.setBounds(25, 74, 1692, 823);
			contentPane.add(scrollPaneItems);
			// Passing this as the callback routes the table's click, selection and drag events to
			// the doSomething methods at the end of the class.
			table = new HBTable(HBDamagedItem.getMetaData(user, this,
					HBDamagedItem.MDI_BASIC));
			table.setFillsViewportHeight(true);
			scrollPaneItems.setViewportView(table);
		}
		{
			cboCompany.setFont(new Font("Tahoma", Font.PLAIN, 28));
			// The combo box is still empty here; loadCompanies fills it and sets the real
			// selection.
			cboCompany.setSelectedIndex(-1);
			cboCompany.setBounds(25, 22, 753, 41);
			contentPane.add(cboCompany);

		}
		{
			btnAddDamagedItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addDamagedItem();
				}
			});
			btnAddDamagedItem.setBounds(1727, 74, 165, 98);
			contentPane.add(btnAddDamagedItem);
		}
		{
			btnEditDamagedItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					editDamagedItem();

				}
			});
			btnEditDamagedItem.setBounds(1727, 186, 165, 98);
			contentPane.add(btnEditDamagedItem);
		}
		{
			btnRemoveDamagedItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					removeDamagedItem();

				}
			});
			btnRemoveDamagedItem.setBounds(1727, 295, 165, 98);
			contentPane.add(btnRemoveDamagedItem);
		}
		// Runs before any rows exist, so with zero selected rows Edit, Remove and Reprint start
		// disabled; it must follow the creation of those buttons.
		tableSelected(this.table);
		{
			HBButton button = new HBButton("Close");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			button.setBounds(1727, 799, 165, 98);
			contentPane.add(button);
		}
		{
			HBPanel panel = new HBPanel("All Items", true, true);
			panel.setBounds(788, 15, 267, 48);
			contentPane.add(panel);
			panel.setLayout(null);
			{
				lblAllStats = new HBLabel("Count = 0     Total = $0.00");
				lblAllStats.setBounds(10, 11, 247, 30);
				panel.add(lblAllStats);
				lblAllStats.setHorizontalAlignment(SwingConstants.CENTER);
			}
		}
		{
			HBPanel panel_1 = new HBPanel("Selected Items", true, true);
			panel_1.setLayout(null);
			panel_1.setBounds(1065, 15, 267, 48);
			contentPane.add(panel_1);
			lblSelectedStats.setText("Quantity: 0      Total: $0.00");
			lblSelectedStats.setHorizontalAlignment(SwingConstants.CENTER);
			lblSelectedStats.setBounds(10, 11, 247, 30);
			panel_1.add(lblSelectedStats);
		}
		{
			btnReprintDamagedSlip.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					reprintDamagedSlip();
				}
			});
			btnReprintDamagedSlip.setEnabled(false);
			btnReprintDamagedSlip.setBounds(1727, 543, 165, 98);
			contentPane.add(btnReprintDamagedSlip);
		}
		{
			HBLabel lblNewLabel = new HBLabel(true, true, "Search Notes:");
			lblNewLabel.setBounds(1342, 22, 88, 41);
			contentPane.add(lblNewLabel);
		}
		{
			txtSearch = new JTextField();
			txtSearch.setBounds(1440, 22, 277, 41);
			contentPane.add(txtSearch);
			txtSearch.setColumns(10);
		}
		{
			HBButton btnAddDamagedItem_1 = new HBButton("Search");
			btnAddDamagedItem_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					search();
				}
			});
			btnAddDamagedItem_1.setBounds(1727, 22, 165, 41);
			contentPane.add(btnAddDamagedItem_1);
		}
	}

	protected void reprintDamagedSlip() {
		// Two passes: the first reports every selected item without a compensation company, and
		// slips print only if none were missing. Selecting items 4 and 7 where 7 has no company
		// shows one message and prints nothing.
		LinkedList<HBObject> objects = table.getSelectedObjects();
		boolean print = true;
		for(HBObject o : objects) {
			HBDamagedItem damagedItem = (HBDamagedItem) o;
			if(damagedItem.getCompensationCompany() == null) {
				JOptionPane.showMessageDialog(
						SmokeUtils.getActiveWindow(),"Damaged Item #"+damagedItem.getId()+" needs a company set before printing.");
				print = false;
			}
			
		}
		if(print) {
			for (HBObject o : objects) {
				HBDamagedItem damagedItem = (HBDamagedItem) o;			
					HBDamagedItem.printDamagedItemSlip(damagedItem);				
			}
		}

		
	}

	protected void removeDamagedItem() {
		// Deletes each selected item by id with no confirmation, then reloads once after all
		// deletes.
		LinkedList<HBObject> objects = table.getSelectedObjects();
		for (HBObject o : objects) {
			HBDamagedItem bi = (HBDamagedItem) o;
			db.damagedItemDelete(bi.getId());
		}
		this.load();

	}

	protected void editDamagedItem() {
		HBDamagedItem bi = (HBDamagedItem) table.getSelectedObject();
		if (bi != null) {
			// The row index is kept so the same position is selected again after the reload, even
			// if a different item now sits there.
			int row = table.getSelectedRow();
			DialogDamagedItemEditor d = new DialogDamagedItemEditor(user, bi);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result from the editor means nothing was saved, so the table is left as it
			// is.
			bi = d.getDamagedItem();
			if (bi != null) {
				this.load();
				Utils.selectRow(table, row);
			}
		}

	}

	protected void addDamagedItem() {
		DialogDamagedItemEditor d = new DialogDamagedItemEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBDamagedItem bi = d.getDamagedItem();
		if (bi != null) {
			this.load();
		}

	}

	private void loadCompanies(Integer companyIdToSelect) {
		// Index 0 holds the all-companies entry; load maps its id of -1 to a null company filter.
		cboCompany.addItem(Company.getAllCompanyObject());
		int index = 0;
		if (null == companyIdToSelect) {
			companyIdToSelect = -1;
		}
		// When companyToSelect is set, it overrides the parameter; setupGUI passes that same id
		// anyway.
		if (companyToSelect != null) {
			companyIdToSelect = companyToSelect.getId();
		}
		// Counting starts at 1 because of the entry at index 0; if the third active company
		// matches, index becomes 3, and with no match it stays 0.
		int i = 1;
		for (Company c : db.getCompaniesOnlyActive()) {
			cboCompany.addItem(c);

			if (c.getId().equals(companyIdToSelect)) {
				index = i;
			}
			i++;
		}

		cboCompany.setSelectedIndex(index);
		// The listener is added after the initial selection, so filling and selecting do not
		// trigger a load; setupGUI calls load itself.
		cboCompany.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
	}

	private void load() {
		// The table is cleared before the search text is checked, so a too-short search leaves it
		// empty while lblAllStats keeps the previous totals.
		table.clear();
		Company company = (Company) cboCompany.getSelectedItem();

		if (company.getId().equals(-1)) {
			company = null;
		}

		String searchText = txtSearch.getText();
		
		if(searchText.length()==0) {
			searchText = null;
		}
		
		// Text of one or two characters is rejected; empty text was already turned into null,
		// meaning no notes filter.
		if(searchText!=null&&searchText.length() < 3) {
			Utils.showMessageError("Must provide at least 3 characters.");
		}
		else {
			
			LinkedList<HBDamagedItem> damagedItems = db.damagedItemGet(company, null, searchText);

			double totalValue = 0;
			int totalQuantity = 0;
			// Sums over every loaded row; items with quantity 2 and total 5.00 and with quantity 1
			// and total 3.50 give Quantity: 3 and a total of 8.50 formatted by Constants.CURRENCY.
			for (HBDamagedItem bi : damagedItems) {
				table.addRow(bi);
				totalValue += bi.getTotal();
				totalQuantity += bi.getQuantity();
			}

			lblAllStats.setText("Quantity: " + totalQuantity + "      Total: "
					+ Constants.CURRENCY.format(totalValue));
		}


	}

	private void tableSelected(HBTable table) {
		int[] rows = table.getSelectedRows();
		// Edit needs exactly one selected row; Remove and Reprint accept one or more.
		btnEditDamagedItem.setEnabled(rows.length == 1);
		btnRemoveDamagedItem.setEnabled(rows.length >= 1);
		btnReprintDamagedSlip.setEnabled(rows.length >= 1);
		// Recomputes the selected totals from the selected objects each time, in the same format
		// as the all-items label.
		LinkedList<HBObject> objects = table.getSelectedObjects();
		double totalValue = 0;
		int totalQuantity = 0;

		for (HBObject o : objects) {
			HBDamagedItem bi = (HBDamagedItem) o;
			totalValue += bi.getTotal();
			totalQuantity += bi.getQuantity();
		}

		lblSelectedStats.setText("Quantity: " + totalQuantity + "      Total: "
				+ Constants.CURRENCY.format(totalValue));
	}

	/**
	 * Single clicks are ignored; selection changes arrive through doSomethingWhenTableIsSelected
	 * instead.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// Opens the editor for the table's current selection through editDamagedItem rather than
		// using the selectedObject argument.
		editDamagedItem();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Every selection change recomputes button states and selected totals for the whole
		// selection.
		tableSelected(table);

	}

	/**
	 * Drag and drop on the table has no effect in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {


		
	}

}
