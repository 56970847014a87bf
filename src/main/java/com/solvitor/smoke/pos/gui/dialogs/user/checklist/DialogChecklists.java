/*
 * Lets a user maintain the checklist items for one day of the week and one of Open or Close.
 * updateTable loads the matching items from the local database into an HBTable. Reloads,
 * drag-and-drop, insert and close all first run reassignOrders, which numbers the rows 1..n in
 * table order and writes each one back, so the table's row order becomes the stored order. Add,
 * insert and edit open DialogChecklistsEditItem, and copy hands the selection to
 * DialogDOWSelector. A separate field saves the minutes-before-closing setting as a property when
 * its callback fires.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.checklist;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogImporterChecklist;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogChecklists extends SMoKEDialogWithEscape implements CallbackHBTextField, CallbackHBTable {
	private static final long serialVersionUID = -8809489343439729962L;
	private HBPanel contentPane;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private JComboBox<String> cboDOW = new JComboBox<String>();
	private JComboBox<String> cboOpenClose = new JComboBox<String>();
	private HBLabel lblDOW;
	private HBButton btnRemove = new HBButton("Remove Item");
	private HBCheckBox chckbxShowActiveOnly;
	private HBButton btnEditItem;
	private HBButton btnCopyToOther;
	private HBButton btnClose;
	private HBLabel lblShowActiveOnly;
	private HBButton btnApply;
	private HBButton btnInsertItem;
	/**
	 * Callback id for the minutes field, taken from the hash code of a fixed string; valueUpdated
	 * compares against it to recognise that field's updates.
	 */
	private static final int TXT_MIN_BEFORE_CLOSING = "TXT_MIN_BEFORE_CLOSING".hashCode();
	private HBTextField txtMinutesBeforeClosingToPrintClosingChecklist = new HBTextField("Minutes before closing to print checklist", 0, Integer.MAX_VALUE, false, false, true);

	/**
	 * Listeners are attached last because JComboBox fires action events from setSelectedIndex, so
	 * attaching them before setupGUI would trigger extra table reloads during construction. The
	 * first updateTable finds an empty table, so its reassignOrders writes nothing.
	 */
	public DialogChecklists(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		updateTable();
		loadProperties();
		addListeners();
	}

	private void setupGUI() {
		this.cboDOW.setSelectedIndex(0);
		this.cboOpenClose.setSelectedIndex(0);
		this.chckbxShowActiveOnly.setSelected(true);
	}

	private void addListeners() {
		this.cboOpenClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTable();
			}
		});
		this.chckbxShowActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTable();
			}
		});
		this.cboDOW.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateTable();
			}
		});
		this.txtMinutesBeforeClosingToPrintClosingChecklist.setCallback(TXT_MIN_BEFORE_CLOSING, this);
	}

	private void buildGUI() {
		setTitle("Setup Checklist");
		setBounds(100, 100, 1472, 1023);
		this.contentPane = new HBPanel(new Object());
		// With no layout manager, every component is placed by the explicit bounds below and does
		// not move when the dialog is resized.
		this.contentPane.setLayout(null);
		setContentPane(this.contentPane);
		cboDOW.setFont(new Font("Tahoma", Font.PLAIN, 24));
		cboDOW.setBounds(110, 22, 430, 49);
		this.contentPane.add(cboDOW);

		lblDOW = new HBLabel("Day of week");
		lblDOW.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDOW.setBounds(19, 22, 81, 14);
		this.contentPane.add(lblDOW);
		this.cboDOW.setModel(new DefaultComboBoxModel<String>(new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" }));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(19, 194, 1164, 694);
		this.contentPane.add(scrollPane);

		// The dialog is passed to the table metadata because it implements CallbackHBTable, whose
		// selection, double-click and drag-and-drop hooks sit at the end of this class.
		table = new HBTable(CheckListItem.getMetaData(user, this, CheckListItem.MDI_BASIC));
		scrollPane.setViewportView(table);

		cboOpenClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		cboOpenClose.setModel(new DefaultComboBoxModel<String>(new String[] { "Open", "Close" }));
		cboOpenClose.setBounds(110, 82, 430, 49);
		this.contentPane.add(cboOpenClose);
		HBLabel lblOpencloseboth = new HBLabel("Open or Close");
		lblOpencloseboth.setHorizontalAlignment(SwingConstants.TRAILING);
		lblOpencloseboth.setBounds(10, 82, 90, 14);
		this.contentPane.add(lblOpencloseboth);

		HBButton btnaddItemtoAll = new HBButton("Add Item");
		btnaddItemtoAll.setBounds(1203, 277, 241, 72);
		this.contentPane.add(btnaddItemtoAll);
		btnaddItemtoAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemAdd();
			}
		});

		btnRemove.setBounds(1203, 443, 241, 72);
		this.contentPane.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemRemove();
			}
		});
		this.chckbxShowActiveOnly = new HBCheckBox("");
		this.chckbxShowActiveOnly.setBounds(110, 138, 29, 31);
		this.contentPane.add(this.chckbxShowActiveOnly);
		// Widens the vertical scroll bar to 50 pixels and leaves its height unbounded so the
		// scroll pane sizes it.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		this.btnEditItem = new HBButton("Edit Item");
		this.btnEditItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemEdit();
			}
		});
		this.btnEditItem.setBounds(1203, 360, 241, 72);
		this.contentPane.add(this.btnEditItem);
		this.btnCopyToOther = new HBButton("<html><center>Copy To<br>Other Days</html>");
		this.btnCopyToOther.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				copyToOtherDays();
			}
		});
		this.btnCopyToOther.setBounds(1203, 551, 241, 72);
		this.contentPane.add(this.btnCopyToOther);
		this.btnClose = new HBButton("Close");
		this.btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		this.btnClose.setBounds(1203, 899, 241, 72);
		this.contentPane.add(this.btnClose);

		this.lblShowActiveOnly = new HBLabel("<html><P ALIGN=\"right\">Show<br>Active Only</html>");
		this.lblShowActiveOnly.setHorizontalAlignment(SwingConstants.TRAILING);
		this.lblShowActiveOnly.setBounds(25, 138, 75, 31);
		this.contentPane.add(this.lblShowActiveOnly);

		this.btnInsertItem = new HBButton("Insert Item");
		this.btnInsertItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemInsert();
			}
		});
		this.btnInsertItem.setBounds(1203, 194, 241, 72);
		this.contentPane.add(this.btnInsertItem);

		HBLabel lblMinutesToPrint = new HBLabel(true, true, "Minutes to Print Closing<br>Checklist Before Closing Time<br>Note: Leave empty if you don't<br>want it to print automatically.");
		lblMinutesToPrint.setBounds(848, 23, 199, 72);
		this.contentPane.add(lblMinutesToPrint);
		
		this.txtMinutesBeforeClosingToPrintClosingChecklist.setFont(new Font("Tahoma", Font.PLAIN, 50));
		this.txtMinutesBeforeClosingToPrintClosingChecklist.setHorizontalAlignment(SwingConstants.CENTER);
		this.txtMinutesBeforeClosingToPrintClosingChecklist.setBounds(1057, 22, 126, 74);
		this.contentPane.add(this.txtMinutesBeforeClosingToPrintClosingChecklist);
		this.txtMinutesBeforeClosingToPrintClosingChecklist.setColumns(10);
		HBLabel lblNewLabel = new HBLabel("Note: Click on a row, then click again and drag it to reorder.");
		lblNewLabel.setFontSize(36);
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setBounds(19, 900, 1164, 61);
		this.contentPane.add(lblNewLabel);
		
		HBButton btnExportToExcel = new HBButton("Edit<br>Check List<br>In Excel");
		btnExportToExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				checklistExport();
			}
		});
		btnExportToExcel.setBounds(1203, 634, 241, 171);
		this.contentPane.add(btnExportToExcel);
		// The import button is shown only to users for whom isDev returns true.
		btnExportToExcel.setVisible(this.user.isDev());
	}
	
	/**
	 * Runs the checklist importer, then clears the table before reloading. The clear matters
	 * because updateTable first calls reassignOrders on whatever rows the table still holds, so
	 * without it the rows loaded before the import would be renumbered and written back to the
	 * database after the import.
	 */
	protected void checklistExport() {
		DialogImporterChecklist d = new DialogImporterChecklist(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		resetFields();
		updateTable();
	}

	/**
	 * A missing property leaves the field empty, which the label describes as no automatic
	 * printing.
	 */
	private void loadProperties() {
		Integer minutesToPrintClosingChecklistBeforeClosingInt = null;
		try {
			minutesToPrintClosingChecklistBeforeClosingInt = SMoKEProperties.getIntegerValue("minutes_before_closing_to_print_closing_checklist");
		} catch (ExceptionPropertyMissing e) {
			minutesToPrintClosingChecklistBeforeClosingInt = null;
		}

		if (minutesToPrintClosingChecklistBeforeClosingInt != null) {
			this.txtMinutesBeforeClosingToPrintClosingChecklist.setText(String.valueOf(minutesToPrintClosingChecklistBeforeClosingInt));
		}
	}

	/**
	 * Saves the field under the property minutes_before_closing_to_print_closing_checklist. A null
	 * from validateInteger is stored as an empty string rather than removing the property, so
	 * typing 15 stores "15". When the property does not exist yet, a new one is built in the
	 * Miscellaneous group. setValue then sets the value again before updateOrInsertProperty stores
	 * it.
	 */
	protected void updateMinutesBeforeClosingToPrintClosingChecklist() {
		try {
			Integer minutesBeforeClosingToPrintClosingChecklist = this.txtMinutesBeforeClosingToPrintClosingChecklist.validateInteger();
			String minutesString = "";
			if (minutesBeforeClosingToPrintClosingChecklist != null) {
				minutesString = String.valueOf(minutesBeforeClosingToPrintClosingChecklist);
			}
			SMoKEProperty minutesToPrintClosingChecklistBeforeClosing = null;
			try {
				minutesToPrintClosingChecklistBeforeClosing = SMoKEProperties.getProperty("minutes_before_closing_to_print_closing_checklist");
			} catch (ExceptionPropertyMissing e) {
				minutesToPrintClosingChecklistBeforeClosing = new SMoKEProperty("Miscellaneous", "minutes_before_closing_to_print_closing_checklist", minutesString, "Minutes before closing each day to print the closing checklist", 1, true);
			}
			if (minutesToPrintClosingChecklistBeforeClosing != null) {
				minutesToPrintClosingChecklistBeforeClosing.setValue(minutesString);
				SMoKEProperties.updateOrInsertProperty(minutesToPrintClosingChecklistBeforeClosing, true);
			}
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Keeps the buttons in step with the selection: copy and remove need at least one row, and
	 * edit needs exactly one. With 3 rows selected the labels read Copy 3 Items and Remove 3
	 * Items, and Edit Item is disabled.
	 */
	protected void rowSelectChanged() {
		this.btnCopyToOther.setText("<html><center>Copy " + this.table.getSelectedRowCount() + " Items<br>To Other Days</html>");
		this.btnCopyToOther.setEnabled(this.table.getSelectedRowCount() > 0);
		this.btnEditItem.setEnabled(this.table.getSelectedRowCount() == 1);
		this.btnRemove.setText("<html><center>Remove " + this.table.getSelectedRowCount() + " Items");
		this.btnRemove.setEnabled(this.table.getSelectedRowCount() > 0);
	}

	@Override
	protected void close() {
		reassignOrders();
		this.setVisible(false);
	}

	/**
	 * Passes the selected items to DialogDOWSelector and reloads the table after the dialog
	 * returns. With nothing selected it only shows a message.
	 */
	protected void copyToOtherDays() {
		int[] rows = this.table.getSelectedRows();
		if (rows.length > 0) {
			LinkedList<CheckListItem> list = new LinkedList<CheckListItem>();
			for (HBObject hbo : this.table.getSelectedObjects()) {
				CheckListItem item = (CheckListItem) hbo;
				LOGGER.info("Copying item -> " + item);
				list.add(item);
			}
			DialogDOWSelector d = new DialogDOWSelector(this.user, list);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			updateTable();
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

	}

	protected void itemEdit() {
		HBObject hbo = this.table.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Please select a row to edit.");
		} else {
			CheckListItem item = (CheckListItem) hbo;
			DialogChecklistsEditItem d = new DialogChecklistsEditItem(user, item);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			updateTable();
		}
	}

	/**
	 * Reloads the rows for the current day, Open/Close choice and active-only flag. reassignOrders
	 * runs before the query, while the table still holds the rows shown before, so switching a
	 * combo box first saves the old list's order and then loads the new list. The selection is
	 * restored by object id rather than row index, so it follows the item if its position changed.
	 */
	protected void updateTable() {
		Integer selectedId = table.getSelectedObjectId();
		reassignOrders();
		Utils.setWaitCursor(this);
		LinkedList<CheckListItem> items = this.db.getCheckListItems((String) cboDOW.getSelectedItem(), (String) cboOpenClose.getSelectedItem(), this.chckbxShowActiveOnly.isSelected());

		this.table.clear();
		for (CheckListItem item : items) {
			this.table.addRow(item);
		}
		this.table.selectObjectWithId(selectedId);
		Utils.setDefaultCursor(this);
	}

	/**
	 * After confirmation, deletes each selected item from the database, then removes the rows from
	 * the table without reloading. The remaining rows keep their stored orders until the next
	 * reassignOrders closes the gap: orders 1, 2, 3 become 1, 3 after removing 2, and are
	 * renumbered to 1, 2 later.
	 */
	protected void itemRemove() {
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if ((hbos == null) || (hbos.size() == 0)) {
			Utils.showMessageError("Please select a row to remove.");
		} else {
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Delete?", "Are you sure you want to remove the " + hbos.size() + " selected items from this day?")) {
				for (HBObject hbo : hbos) {
					CheckListItem item = (CheckListItem) hbo;
					item.delete(db);
				}
				this.table.removeSelectedRows();
			}
		}
	}

	protected void itemAdd() {
		// The new item goes after the last row (orders start at 1); updateTable's reassignOrders
		// then renumbers all rows.
		DialogChecklistsEditItem d = new DialogChecklistsEditItem(user, new CheckListItem((String) cboDOW.getSelectedItem(), (String) cboOpenClose.getSelectedItem(), this.table.getRowCount() + 1));
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		d.getChecklistItem();
		updateTable();
	}

	/**
	 * The new item starts with the selected row index as its order, or 1 when getSelectedRow gives
	 * null or a value below 1. That order is only provisional: after the dialog, the item goes
	 * into the table through insertRow at the selected row, and reassignOrders renumbers every row
	 * by position. For example, with row index 2 selected the item starts with order 2 but is
	 * stored with whatever number its table position gives.
	 */
	private void itemInsert() {
		Integer row = this.table.getSelectedRow();
		if ((row == null) || (row < 1)) {
			row = 1;
		}
		DialogChecklistsEditItem d = new DialogChecklistsEditItem(user, new CheckListItem((String) cboDOW.getSelectedItem(), (String) cboOpenClose.getSelectedItem(), row));
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (d.getChecklistItem() != null) {
			this.table.insertRow(this.table.getSelectedRow(), d.getChecklistItem());
		}
		reassignOrders();
	}

	private void resetFields() {
		this.table.clear();
	}

	/**
	 * Numbers the table's rows 1..n in display order and saves each item, so rows dragged into the
	 * order C, A, B are saved as C=1, A=2, B=3. Every row is written on each call, even when its
	 * order did not change.
	 */
	private void reassignOrders() {
		Utils.setWaitCursor(this);
		int i = 1;
		for (HBObject hbo : this.table.getObjects()) {
			CheckListItem cli = (CheckListItem) hbo;
			cli.setOrderInList(i++);
			cli.updateOrInsert(db);
		}
		this.table.updateAllRows();
		Utils.setDefaultCursor(this);
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == TXT_MIN_BEFORE_CLOSING) {
			updateMinutesBeforeClosingToPrintClosingChecklist();
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		this.rowSelectChanged();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		this.itemEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		this.reassignOrders();
	}
}
