/*
 * Edits one consumables checklist in a dialog and writes it to the database. The constructor
 * builds the controls and calls load() to copy an existing checklist into them; the item table
 * changes only through the + and - buttons. save() turns the controls into a new
 * ConsumableInventory, keeping the old id and last inventoried time, and hands it to
 * saveToDatabase. That method writes the checklist row, then deletes and rewrites its item rows.
 * The dialog hides only after a successful write; otherwise it stays open and shows a message.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.inventory.ConsumableNonInventoryItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Creates or edits a consumables checklist: its name, when it comes due (a day of the month, or
 * every N weeks on chosen days) and the items to count with the quantity wanted of each. A null
 * checklist starts a new one. Saving writes consumableinventory and its consumablenoninventoryitem
 * rows.
 */
public class DialogConsumableInventorySetup extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -3713964815066437342L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtName = new JTextField();
	private HBCheckBox chckbxActive = new HBCheckBox("Active");
	private JRadioButton rdDayOfMonth = new JRadioButton("Day of the month");
	private JRadioButton rdWeekly = new JRadioButton("Every");
	/**
	 * The day of the month runs from 1 to 31 and is saved as dom, which stays -1 in weekly mode.
	 */
	private JSpinner spinnerDayOfMonth = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
	/**
	 * The number of weeks between runs, from 1 to 52, saved as weeklyFrequency.
	 */
	private JSpinner spinnerWeeks = new JSpinner(new SpinnerNumberModel(1, 1, 52, 1));
	private ArrayList<HBCheckBox> daysOfWeek = new ArrayList<HBCheckBox>();
	/**
	 * No cell is editable, so rows change only through itemAdd and itemRemove. Column 1 must hold
	 * a Double, because save casts it to one.
	 */
	private DefaultTableModel modelItems = new DefaultTableModel(new Object[][] {}, new String[] { "Item", "Quantity Wanted", "Unit" }) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable tableItems = new JTable(modelItems);

	/**
	 * Null for a new checklist. After a successful save it refers to the saved copy, which by then
	 * has its id.
	 */
	private ConsumableInventory ci = null;

	public DialogConsumableInventorySetup(HBUser user, ConsumableInventory ci) {
		super(user);
		this.ci = ci;

		setTitle("Consumables Checklist");
		setBounds(100, 100, 760, 600);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		Font font = new Font("Tahoma", Font.PLAIN, 16);

		HBLabel lblName = new HBLabel("Name");
		lblName.setBounds(20, 20, 100, 30);
		contentPanel.add(lblName);
		txtName.setFont(font);
		txtName.setBounds(130, 20, 460, 30);
		contentPanel.add(txtName);
		chckbxActive.setSelected(true);
		chckbxActive.setBounds(610, 20, 120, 30);
		contentPanel.add(chckbxActive);

		ButtonGroup group = new ButtonGroup();
		group.add(rdDayOfMonth);
		group.add(rdWeekly);
		rdDayOfMonth.setBounds(20, 65, 170, 30);
		contentPanel.add(rdDayOfMonth);
		spinnerDayOfMonth.setBounds(200, 65, 70, 30);
		contentPanel.add(spinnerDayOfMonth);
		rdWeekly.setBounds(20, 105, 80, 30);
		contentPanel.add(rdWeekly);
		spinnerWeeks.setBounds(100, 105, 70, 30);
		contentPanel.add(spinnerWeeks);
		HBLabel lblWeeks = new HBLabel("week(s) on:");
		lblWeeks.setBounds(180, 105, 100, 30);
		contentPanel.add(lblWeeks);

		// Day names as the checklist compares them (DateTime.dayOfWeek().getAsText()).
		DateTime monday = new DateTime().withDayOfWeek(1);
		// Four boxes per row, 175 apart: d 0 to 3 sit at y 140 and d 4 to 6 at y 170, so Saturday
		// (d 5) lands at x 195, y 170. The labels start from Monday because withDayOfWeek(1) picks
		// the Monday of the current week.
		for (int d = 0; d < 7; d++) {
			HBCheckBox cb = new HBCheckBox(monday.plusDays(d).dayOfWeek().getAsText());
			cb.setBounds(20 + (d % 4) * 175, 140 + (d / 4) * 30, 170, 28);
			contentPanel.add(cb);
			daysOfWeek.add(cb);
		}

		JScrollPane scrollPane = new JScrollPane(tableItems);
		tableItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableItems.setRowHeight(24);
		scrollPane.setBounds(20, 210, 600, 250);
		contentPanel.add(scrollPane);

		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemAdd();
			}
		});
		btnAdd.setBounds(630, 210, 100, 60);
		contentPanel.add(btnAdd);

		HBButton btnRemove = new HBButton("-");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemRemove();
			}
		});
		btnRemove.setBounds(630, 280, 100, 60);
		contentPanel.add(btnRemove);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 480, 200, 70);
		contentPanel.add(btnCancel);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(530, 480, 200, 70);
		contentPanel.add(btnSave);

		// Runs last so that every control exists when it is filled.
		load();
	}

	private void load() {
		// Weekly is the default. A stored dom above -1 switches to day of the month; otherwise a
		// stored frequency is shown, raised to at least 1 to fit the spinner's range, so 0 shows
		// as 1.
		rdWeekly.setSelected(true);
		if (ci != null) {
			txtName.setText(ci.getName());
			chckbxActive.setSelected(ci.isActive());
			if (ci.getDom() > -1) {
				rdDayOfMonth.setSelected(true);
				spinnerDayOfMonth.setValue(ci.getDom());
			} else if (ci.getWeeklyFrequency() > -1) {
				spinnerWeeks.setValue(Math.max(1, ci.getWeeklyFrequency()));
			}
			for (HBCheckBox cb : daysOfWeek) {
				// A box is ticked only if its exact label text is in the stored day set; a null
				// set leaves all seven unticked.
				cb.setSelected(ci.getDow() != null && ci.getDow().contains(cb.getText()));
			}
			for (ConsumableNonInventoryItem item : ci.getItems()) {
				modelItems.addRow(new Object[] { item.getName(), item.getQuantityDesired(), item.getUnitType() });
			}
		}
	}

	protected void itemAdd() {
		String name = JOptionPane.showInputDialog(this, "What is the item?");
		// Cancelling any of the three prompts, or giving a blank name, adds nothing to the table.
		if (name == null || name.trim().length() == 0) {
			return;
		}
		String quantityString = JOptionPane.showInputDialog(this, "How many of '" + name.trim() + "' should be on hand?");
		if (quantityString == null) {
			return;
		}
		double quantity;
		try {
			// The quantity is kept as a Double in the table, so "12" becomes 12.0; text that does
			// not parse as a number is refused with a message.
			quantity = Double.parseDouble(quantityString.trim());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "The quantity must be a number.");
			return;
		}
		String unit = JOptionPane.showInputDialog(this, "What unit is it counted in (e.g. box, case, each)?");
		if (unit == null) {
			return;
		}
		// The name and unit are trimmed, and the unit may end up empty.
		modelItems.addRow(new Object[] { name.trim(), quantity, unit.trim() });
	}

	protected void itemRemove() {
		int row = tableItems.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select an item.");
		} else {
			modelItems.removeRow(row);
		}
	}

	protected void save() {
		String name = txtName.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "The checklist must have a name.");
			return;
		}

		// -1 marks the mode that was not chosen. Day-of-month mode saves dom, with weeklyFrequency
		// -1 and no days; weekly mode saves dom -1. For example, every 2 weeks on Monday and
		// Thursday gives weeklyFrequency 2, dom -1 and days [Monday, Thursday], in box order.
		int dom = -1;
		int weeklyFrequency = -1;
		LinkedHashSet<String> dow = new LinkedHashSet<String>();
		if (rdDayOfMonth.isSelected()) {
			dom = (Integer) spinnerDayOfMonth.getValue();
		} else {
			weeklyFrequency = (Integer) spinnerWeeks.getValue();
			for (HBCheckBox cb : daysOfWeek) {
				if (cb.isSelected()) {
					dow.add(cb.getText());
				}
			}
		}

		LinkedList<ConsumableNonInventoryItem> items = new LinkedList<ConsumableNonInventoryItem>();
		for (int i = 0; i < modelItems.getRowCount(); i++) {
			items.add(new ConsumableNonInventoryItem((String) modelItems.getValueAt(i, 0), (Double) modelItems.getValueAt(i, 1),
					(String) modelItems.getValueAt(i, 2)));
		}

		DateTime lastInventoried = ci == null ? null : ci.getLastInventoried();
		// An empty day set is stored as null rather than as an empty set. The existing id and last
		// inventoried time carry over, so an edit updates the same row and keeps that time.
		ConsumableInventory toSave = new ConsumableInventory(ci == null ? null : ci.getId(), name, dow.size() == 0 ? null : dow, weeklyFrequency, dom,
				lastInventoried, chckbxActive.isSelected());
		toSave.setItems(items);

		// ci is replaced only after the write succeeds; on failure the dialog stays open with the
		// user's input so they can try again.
		if (saveToDatabase(SmokeUtils.getDB(), toSave)) {
			ci = toSave;
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "The checklist could not be saved.");
		}
	}

	/**
	 * Inserts or updates the checklist row, then replaces its item rows.
	 */
	private boolean saveToDatabase(DatabaseAccessLocal db, ConsumableInventory c) {
		boolean saved = false;
		Connection con = db.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The days are stored comma-joined, as in "Monday,Thursday", or null when there are
			// none.
			String dowString = c.getDow() == null ? null : String.join(",", c.getDow());
			if (c.getId() == null) {
				ps = con.prepareStatement("insert into consumableinventory (name, dow, weeklyFrequency, dom, lastInventoried, active) values (?, ?, ?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
			} else {
				ps = con.prepareStatement("update consumableinventory set name = ?, dow = ?, weeklyFrequency = ?, dom = ?, lastInventoried = ?, active = ? where id = ?");
			}
			// i counts the parameters in statement order: 1 to 6 in both statements, and 7 for the
			// id in the update's where clause.
			int i = 1;
			ps.setString(i++, c.getName());
			ps.setString(i++, dowString);
			ps.setInt(i++, c.getWeeklyFrequency());
			ps.setInt(i++, c.getDom());
			if (c.getLastInventoried() == null) {
				ps.setNull(i++, Types.TIMESTAMP);
			} else {
				ps.setTimestamp(i++, new Timestamp(c.getLastInventoried().getMillis()));
			}
			ps.setBoolean(i++, c.isActive());
			if (c.getId() != null) {
				ps.setInt(i++, c.getId());
			}
			ps.executeUpdate();
			// A new row's generated key is copied into c before the items are written, because
			// each item row needs it as its consumableInventoryId.
			if (c.getId() == null) {
				rs = ps.getGeneratedKeys();
				if (rs.next()) {
					c.setId(rs.getInt(1));
				}
			}
			// ps is closed and cleared before the next statement, so the finally block never
			// closes it a second time.
			ps.close();
			ps = null;

			// Every item row is deleted before the table's rows are inserted, so the saved items
			// are exactly those in the table and removed ones are gone.
			db.executeUpdateOrDelete("delete from consumablenoninventoryitem where consumableInventoryId = ?", c.getId());
			ps = con.prepareStatement("insert into consumablenoninventoryitem (consumableInventoryId, name, quantityDesired, unitType) values (?, ?, ?, ?)");
			for (ConsumableNonInventoryItem item : c.getItems()) {
				ps.setInt(1, c.getId());
				ps.setString(2, item.getName());
				ps.setDouble(3, item.getQuantityDesired());
				ps.setString(4, item.getUnitType());
				ps.executeUpdate();
			}
			// Reached only when every statement has run; an SQLException is printed and leaves the
			// result false.
			saved = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}
}
