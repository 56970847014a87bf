/*
 * Lets a user enter the actual on-hand amount of each item in one consumable inventory and turns
 * those counts into an order. The constructor lays out labels, a table built from the item
 * metadata with an actual column, and Print, Close and Save buttons. It then stores the inventory
 * and fills the view from it. Save refuses to run until every row has an actual value. It then
 * compares each actual with the desired quantity, builds a full report and a vendor order list,
 * and sends both to users and admins. Finally it stamps the inventory as done in the local
 * database and hides the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.inventory.ConsumableNonInventoryItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogConsumablesDoInventory extends SMoKEDialogWithEscape
		implements CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 1505578039870091787L;
	/**
	 * Fetched once per dialog and used only to record when this inventory was completed.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private ConsumableInventory ci = null;
	private HBPanel contentPane;
	private HBTable table;
	private HBLabel lblConsumableInventoryDue = new HBLabel("Consumable Inventory Due");
	private HBLabel lblDue = new HBLabel("Due");
	private HBLabel lblLastInventoried = new HBLabel("Last Inventoried");

	public DialogConsumablesDoInventory(HBUser user, ConsumableInventory ci) {
		super(user);
		setTitle("Consumable Item Inventory");
		setBounds(100, 100, 628, 697);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(219, 550, 185, 96);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 129, 575, 411);
		contentPane.add(scrollPane);
		table = new HBTable(
				ConsumableNonInventoryItem.getMetaData(user, this, ConsumableNonInventoryItem.MDI_BASIC_WITH_ACTUAL_COLUMN));
		scrollPane.setViewportView(table);
		lblConsumableInventoryDue.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		lblConsumableInventoryDue.setFont(new Font("Tahoma", Font.PLAIN, 35));
		lblConsumableInventoryDue.setBounds(24, 23, 575, 43);
		contentPane.add(lblConsumableInventoryDue);
		lblDue.setHorizontalAlignment(SwingConstants.CENTER);

		
		lblDue.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblDue.setBounds(24, 68, 575, 25);
		contentPane.add(lblDue);
		lblLastInventoried.setHorizontalAlignment(SwingConstants.CENTER);

		
		lblLastInventoried.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblLastInventoried.setBounds(24, 100, 575, 25);
		contentPane.add(lblLastInventoried);
		
		HBButton btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnSave.setBounds(414, 550, 185, 96);
		contentPane.add(btnSave);
		
		
		HBButton btnPrint = new HBButton("<html><center>Print<br>Inventory<br>Sheet</html>");
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				print();
			}
		});
		btnPrint.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrint.setBounds(24, 550, 185, 96);
		contentPane.add(btnPrint);
		// Must be set before updateTable, which reads the inventory's name, frequency, last date
		// and items.
		this.ci = ci;
		updateTable();
	}

	protected void print() {
		this.ci.print();
	}

	/**
	 * Rows are read by position: column 0 holds the item object itself and column 3 holds the
	 * entered actual as a Double. For each row, diff is desired minus actual, rounded to a whole
	 * buy count. Desired 10 and actual 6.4 give diff 3.6 and "Buy 4", listed under ORDER and in
	 * the vendor list. Desired 10 and actual 12 give diff -2, which goes under ALL GOOD, as does
	 * an exact match.
	 */
	protected void save() {
		if (checkForCompletion()) {
			String order = "";
			String allGood = "";
			String orderForVendor = "";
			DefaultTableModel model = table.getModel();
			for (int i = 0; i < model.getRowCount(); i++) {
				ConsumableNonInventoryItem cnii = (ConsumableNonInventoryItem) model.getValueAt(i, 0);
				// Unboxing would throw on a null cell; checkForCompletion has already ruled that
				// out for every row of this column.
				double actual = (Double) model.getValueAt(i, 3);
				double diff = cnii.getQuantityDesired() - actual;
				int diffInt = (int) Math.round(diff);
				if (diff > 0) {
					order += cnii.getName() + " - D:" + cnii.getQuantityDesired() + " " + cnii.getUnitType() + " - A:"
							+ actual + " - Buy " + diffInt + "\n";
					orderForVendor += cnii.getName() + " - " + diffInt + " " + cnii.getUnitType() + "\n";
				} else {
					allGood += cnii.getName() + " - D:" + cnii.getQuantityDesired() + " " + cnii.getUnitType()
							+ " - A:" + actual + "\n";
				}
			}
			// The header carries the inventory name, the current time and the employee. The ORDER
			// and ALL GOOD sections are appended only when they have lines.
			String s = "Consumable Inventory\n" + "Name: " + this.ci.getName() + "\n" + "Date: "
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(new DateTime().getMillis()) + "\n"
					+ "Employee: " + user.toString() + "\n";
			// Holds only the store's display string and the name, count and unit lines, without
			// actual or desired amounts.
			String sForVendor = SmokeUtils.getStore().getDisplayString() + "\n" + "\n" + orderForVendor;
			if (order.length() > 0) {
				s += "\nORDER:\n" + order;
			}

			if (allGood.length() > 0) {
				s += "\nALL GOOD:\n" + allGood;
			}
			LOGGER.info(s);
			// Both texts go out under the same consumable_inventory key, and then one email
			// joining them goes to admin users.
			SmokeUtils.sendMessageToUsersAsText("consumable_inventory", "CONSUMABLE INVENTORY", s);
			SmokeUtils.sendMessageToUsersAsText("consumable_inventory",
					SmokeUtils.getStore().getName() + " Order", sForVendor);
			String subject = "Consumable Inventory - " + this.ci.getName();
			String message = s + "\r\n\r\nOrder for Vendor\r\n" + sForVendor;
			SmokeUtils.sendEmailToAdminUsers(subject, message);
			// Stores the completion time only after the messages have been handed off; close
			// follows.
			this.db.updateConsumableInventory(this.ci.getId(), new DateTime());
			close();
		}
	}

	/**
	 * Returns false and shows a single message at the first row whose actual column is empty.
	 * Returns true for an empty table, in which case Save sends a report with no item lines.
	 */
	private boolean checkForCompletion() {
		boolean s = true;
		DefaultTableModel model = table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (null == model.getValueAt(i, 3)) {
				s = false;
				JOptionPane.showMessageDialog(this, "You must do inventory for ALL items.");
				break;

			}
		}
		return s;
	}

	@Override
	protected void close() {
		setVisible(false);
	}
	/**
	 * Shows the name, frequency, and last date, or a not-yet message when no date is stored. Then
	 * replaces all table rows with the inventory's items in iteration order.
	 */
	private void updateTable() {
		this.lblConsumableInventoryDue.setText(this.ci.getName());
		this.lblDue.setText(ci.getFrequencyString());
		if(ci.getLastInventoried() != null) {
			this.lblLastInventoried.setText("Last Inventoried: " + Constants.TIME_FORMAT_FULL_DATE.format(this.ci.getLastInventoried().getMillis()));
		} else {
			this.lblLastInventoried.setText("Not Inventoried Yet!");
		}
		this.table.clear();
		for(ConsumableNonInventoryItem c : ci.getItems()) {
			table.addRow(c);
		}
	}

	/**
	 * Table events are ignored; the table's values are read only when Save is pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
