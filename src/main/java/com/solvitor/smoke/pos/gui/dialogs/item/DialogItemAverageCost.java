/*
 * Shows, for one item, the entries behind its average cost in a table, with the computed average
 * in the top-right label, and lets the user open the purchase order behind a selected entry. Both
 * constructors lead into go, which stores the item, builds the fixed-position layout, disables the
 * purchase-order button and then loads the data. That order matters because load writes into the
 * table and labels that buildGUI creates. The dialog is its own table callback, so selection
 * changes switch the button on or off and a double click opens the same purchase order view as the
 * button.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeErrorInReport;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.HBItemAverageCostEntry;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogItemAverageCost extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -5921727227818504493L;

	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Field initialisers run before the constructor bodies continue past super, so this handle is
	 * already set when the Integer constructor uses it to look the item up.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBItem item = null;
	private HBLabel lblName = new HBLabel();
	private HBTable tableEntries;
	private HBLabel lblAverageCost;
	private HBButton btnViewPurchaseOrder = new HBButton("View Purchase Order");

	public DialogItemAverageCost(HBUser user, Integer itemId) {
		super(user);
		go(db.itemGetFromId(itemId));
	}

	public DialogItemAverageCost(HBUser user, HBItem item) {
		super(user);
		go(item);
	}

	private void go(HBItem item) {
		this.item = item;
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI() {

		// Nothing is selected when the dialog opens, so the button starts off;
		// doSomethingWhenTableIsSelected turns it on only for rows that carry a purchase order
		// number.
		btnViewPurchaseOrder.setEnabled(false);
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		setBounds(1, 1, 759, 699);
		setTitle("View Average Cost Calculations");
		this.getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		// With a null layout every child is placed by its own setBounds call, so resizing the
		// dialog does not reflow anything.
		contentPane.setLayout(null);

		lblName.setFontSize(18);
		lblName.setHorizontalAlignment(SwingConstants.LEFT);
		lblName.setBounds(31, 21, 521, 25);
		contentPane.add(lblName);

		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(381, 566, 338, 65);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// Passing this as the callback routes the table's selection and click events to the
		// overridden methods at the end of the class.
		HBTableMetaData data = HBItemAverageCostEntry.getMetaData(user, this, HBItemAverageCostEntry.MDI_BASIC);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(31, 57, 688, 498);
		contentPane.add(scrollPane);

		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);

		lblAverageCost = new HBLabel();
		lblAverageCost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverageCost.setFontSize(18);
		lblAverageCost.setBounds(574, 21, 145, 25);
		contentPane.add(lblAverageCost);

		btnViewPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPurchaseOrder();
			}
		});
		btnViewPurchaseOrder.setBounds(33, 566, 338, 65);
		contentPane.add(btnViewPurchaseOrder);
	}

	/**
	 * Shared by the button and by a table double click; it quietly does nothing when no row is
	 * selected or the selected row has no purchase order number.
	 */
	protected void viewPurchaseOrder() {
		HBObject hbo = tableEntries.getSelectedObject();
		if (hbo != null) {
			HBItemAverageCostEntry e = (HBItemAverageCostEntry) hbo;
			if (e.getPoNumber() != null) {
				Utils.setWaitCursor(this);
				PurchaseOrder po = db.getPurchaseOrderById(e.getPoNumber());
				try {
					// The order detail lines are looked up and attached to the fetched order
					// before the editor receives it.
					po.setOrderDetails(db.orderDetailsGetForParentId(0, po.getId()));
					DialogInventoryPurchaseOrderEditor d = new DialogInventoryPurchaseOrderEditor(user, po, false);
					d.setLocationRelativeTo(this);
					// The cursor goes back to normal before setVisible so it does not stay as a
					// wait cursor while the editor is open.
					Utils.setDefaultCursor(this);
					d.setVisible(true);
				} catch (ExceptionSmokeBasic ex) {
					Utils.showMessageError(ex);
				}
			}
		}
	}

	/**
	 * Entries from HBItemAverageCost are sorted and added as rows. With no entries, the table is
	 * rebuilt with the no-entries column layout and a log line is written instead. Either way the
	 * cost's total entry is appended last. A report error is shown to the user and leaves the
	 * table as cleared.
	 */
	private void load() {

		if (item != null) {
			lblName.setText(item.getName());
		}

		// Clearing first keeps rows from an earlier load from piling up under the new ones.
		tableEntries.clear();
		try {
			HBItemAverageCost cost = new HBItemAverageCost(item.getId(), false);

			if (cost != null) {
				lblAverageCost.setText(cost.toString());
				if (cost.getEntries().size() > 0) {
					LinkedList<HBItemAverageCostEntry> entries = cost.getEntries();
					// Sorted before adding so rows appear in the list's sort order.
					entries = Utils.sortLinkedList(entries, true);
					for (HBItemAverageCostEntry e : entries) {
						tableEntries.addRow(e);
					}
				} else {
					LOGGER.info(item.getName() + " [ID #" + item.getId()
							+ "] could not be found on any Purchase Orders.");
					HBTableMetaData data = HBItemAverageCostEntry.getMetaData(user, this,
							HBItemAverageCostEntry.MDI_BASIC_NO_ENTRIES);
					tableEntries.rebuild(data);
				}
				// Added after the loop so the total always sits below the individual entries.
				tableEntries.addRow(cost.getTotalEntry());
			}
		} catch (ExceptionSmokeErrorInReport ex) {
			Utils.showMessageError(ex);
		}

	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Disabling first means a cleared selection leaves the button off; it is re-enabled only
		// when the selected row has a purchase order number.
		btnViewPurchaseOrder.setEnabled(false);
		if (selectedObject != null) {
			HBItemAverageCostEntry e = (HBItemAverageCostEntry) selectedObject;
			btnViewPurchaseOrder.setEnabled(e.getPoNumber() != null);
		}

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// do nothing

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		viewPurchaseOrder();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// do nothing

	}

}
