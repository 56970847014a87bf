/*
 * Edits one Discount in a modal Swing window whose widgets sit at fixed pixel positions. The
 * constructor builds the widgets, wires the "All Day" and "Every Day" checkboxes to enable or
 * disable their spinners and weekday boxes, and ends with loadDiscount, which copies the
 * discount's name, type, dates, optional time window, optional weekdays, three numeric values,
 * item ids and active flag into the widgets. OK runs validated, then okSelected writes the widgets
 * back into the same Discount object, saves it through the local database and hides the window.
 * Callers read the edited object back with getDiscount.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Time;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

public class DialogDiscountsBuySpecificGetSpecificSameCigars extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 8215874448237912382L;
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private Discount discount = null;
	/**
	 * Brand id of the item picked most recently, handed to the next item search; null until the
	 * first item is added.
	 */
	private Integer lastBrand = null;
	
	private JPanel contentPane;
	private JTable table1;
	private JTextField txtName;
	private JTextField txtType;
	private JCheckBox chckbxStartAllDay = new JCheckBox("All Day");
	private JSpinner spinnerStartHour = new JSpinner();
	private JSpinner spinnerStartMinute = new JSpinner();
	private JCheckBox chckbxEndAllDay = new JCheckBox("All Day");
	private JSpinner spinnerEndMinute = new JSpinner();
	private JSpinner spinnerEndHour = new JSpinner();
	private JCheckBox chckbxEveryDay = new JCheckBox("Every Day");
	private JCheckBox chckbxSunday = new JCheckBox("Sunday");
	private JCheckBox chckbxMonday = new JCheckBox("Monday");
	private JCheckBox chckbxTuesday = new JCheckBox("Tuesday");
	private JCheckBox chckbxWednesday = new JCheckBox("Wednesday");
	private JCheckBox chckbxThursday = new JCheckBox("Thursday");
	private JCheckBox chckbxFriday = new JCheckBox("Friday");
	private JCheckBox chckbxSaturday = new JCheckBox("Saturday");
	/**
	 * Maps day names to their checkboxes, filled Sunday to Saturday. The keys are the strings
	 * stored in the discount's day set: loadDiscount looks checkboxes up by them and okSelected
	 * writes them back in this order.
	 */
	private LinkedHashMap<String, JCheckBox> dowCheckboxes = new LinkedHashMap<String, JCheckBox>();
	private JPanel panel;
	/**
	 * Default range runs from one month before now to now; loadDiscount replaces both dates with
	 * the discount's own.
	 */
	private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
	private JPanel panel_1 = new JPanel();
	private JLabel lblToPurchase = new JLabel("# to purchase");
	private JTextField txtVar1 = new JTextField();
	private JLabel lblToDiscount = new JLabel("# to discount");
	private JTextField txtVar2 = new JTextField();
	private JTextField txtVar3 = new JTextField();
	private JLabel lblDiscountPercentage = new JLabel("Discount Percentage");
	private JLabel lblItemsToBuyAndDiscount = new JLabel("Items to buy & discount");
	private JButton btnAddItem1 = new JButton("Add Item");
	private JButton btnRemoveItem1 = new JButton("Remove Item");
	private JTable table2 = new JTable();
	private final JCheckBox chckbxIsActive = new JCheckBox("");
	private final JLabel lblDiscountActive = new JLabel("Discount Active");
	
	/**
	 * The discount must not be null, because loadDiscount reads it at the end of this constructor
	 * and okSelected edits it in place.
	 */
	public DialogDiscountsBuySpecificGetSpecificSameCigars(HBUser user, Discount discount) {
		super(user);

		this.discount = discount;
		
		txtVar1.setBounds(153, 26, 116, 22);
		txtVar1.setColumns(10);
		setModal(true);
		setTitle("Discounts");
		setBounds(100, 100, 1279, 607);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(1049, 330, 214, 113);
		contentPane.add(btnOk);
		
		
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(1049, 456, 214, 113);
		contentPane.add(btnCancel);
		
		JLabel lblDiscountName = new JLabel("Discount Name");
		lblDiscountName.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountName.setBounds(10, 13, 106, 16);
		contentPane.add(lblDiscountName);
		
		txtName = new JTextField();
		txtName.setBounds(128, 10, 910, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JLabel lblDiscountType = new JLabel("Discount Type");
		lblDiscountType.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountType.setBounds(10, 64, 106, 16);
		contentPane.add(lblDiscountType);
		
		txtType = new JTextField();
		txtType.setEnabled(false);
		// Shown only until loadDiscount puts the discount's own type here; the field is disabled
		// and okSelected never reads it back.
		txtType.setText("SPECIFIC_BUYXGETX");
		txtType.setBounds(128, 64, 910, 43);
		contentPane.add(txtType);
		txtType.setColumns(10);
		

		
		HBPanel panelDate = new HBPanel("Discount Dates", true);
		panelDate.setBounds(10, 147, 348, 166);
		contentPane.add(panelDate);
		panelDate.setLayout(null);

		startDate.setBounds(20, 22, 238, 58);
		panelDate.add(startDate);
		

		endDate.setBounds(20, 85, 224, 58);
		panelDate.add(endDate);
		
	
		panel_1.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "Details & Rules", TitledBorder.LEADING, TitledBorder.TOP,
			null, new Color(0, 0, 0)));
		panel_1.setBounds(368, 146, 670, 362);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		lblToPurchase.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblToPurchase.setBounds(12, 29, 102, 16);
		
		panel_1.add(lblToPurchase);
		
		panel_1.add(txtVar1);
		lblToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblToDiscount.setBounds(12, 58, 102, 16);
		
		panel_1.add(lblToDiscount);
		txtVar2.setColumns(10);
		
		txtVar2.setBounds(153, 55, 116, 22);
		panel_1.add(txtVar2);
		txtVar3.setColumns(10);
		
		txtVar3.setBounds(153, 84, 116, 22);
		panel_1.add(txtVar3);
		lblDiscountPercentage.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountPercentage.setBounds(12, 87, 135, 16);
		
		panel_1.add(lblDiscountPercentage);
		
		JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setBounds(12, 134, 497, 212);
		
		panel_1.add(scrollPane1);

		table1 = new JTable();
		table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column 0 holds Integer ids, which okSelected casts back. Cells are not editable, so rows
		// change only through the add and remove buttons.
		table1.setModel(new DefaultTableModel(new Object[][] {},
					new String[] { "Id", "Brand", "Name" }) {
					private static final long	serialVersionUID	= 1296135822652050686L;
					Class<?>[]					columnTypes			= new Class<?>[] { Integer.class, String.class,
						String.class };

					@Override
					public Class<?> getColumnClass(int columnIndex) {
						return this.columnTypes[columnIndex];
					}

					@Override
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});
		table1.getColumnModel().getColumn(0).setPreferredWidth(50);
		table1.getColumnModel().getColumn(1).setPreferredWidth(200);
		table1.getColumnModel().getColumn(2).setPreferredWidth(200);
		table1.setFillsViewportHeight(true);

		scrollPane1.setViewportView(table1);
		lblItemsToBuyAndDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblItemsToBuyAndDiscount.setBounds(12, 116, 166, 16);
		
		panel_1.add(lblItemsToBuyAndDiscount);
		btnAddItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItemToTable(table1);
			}
		});
		btnAddItem1.setBounds(521, 138, 135, 64);
		
		panel_1.add(btnAddItem1);
		btnRemoveItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeItem(table1);
			}
		});
		btnRemoveItem1.setBounds(521, 215, 135, 64);
		
		panel_1.add(btnRemoveItem1);
		
		// The Every Day box is still unselected here and has no listener yet, so this call enables
		// and selects all seven day boxes. Selecting Every Day further down then fires its
		// listener, which clears and disables them again.
		checkboxEverydayClicked();
		chckbxIsActive.setBounds(128, 114, 26, 25);
		
		contentPane.add(chckbxIsActive);
		lblDiscountActive.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountActive.setBounds(10, 120, 106, 16);
		
		contentPane.add(lblDiscountActive);
		
		chckbxStartAllDay.setBounds(130, 21, 81, 25);
		// The listener is added before setSelected(true) below, so that call fires it and the
		// start spinners are disabled.
		chckbxStartAllDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxStartAllDayClicked();
			}
		});
		
		
		
		chckbxStartAllDay.setSelected(true);
		spinnerStartHour.setBounds(208, 22, 30, 22);
		// Hours are limited to 0 to 23 and minutes to 0 to 59; the same limits apply to the end
		// spinners.
		spinnerStartHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		spinnerStartHour.setEnabled(false);
		spinnerStartMinute.setBounds(250, 22, 30, 22);
		spinnerStartMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		spinnerStartMinute.setEnabled(false);
		chckbxEndAllDay.setBounds(130, 50, 81, 25);
		chckbxEndAllDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxEndAllDayClicked();
			}
		});
		chckbxEndAllDay.setSelected(true);
		spinnerEndHour.setBounds(208, 51, 30, 22);
		spinnerEndHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		spinnerEndHour.setEnabled(false);
		spinnerEndMinute.setBounds(250, 51, 30, 22);
		spinnerEndMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		spinnerEndMinute.setEnabled(false);
		chckbxEveryDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxEverydayClicked();
			}
		});
		chckbxEveryDay.setBounds(130, 79, 96, 25);
		chckbxEveryDay.setSelected(true);
		
		
		chckbxSunday.setBounds(230, 79, 113, 25);
		
		
		chckbxMonday.setBounds(230, 102, 113, 25);
		
		
		chckbxTuesday.setBounds(230, 125, 113, 25);
		
		
		chckbxWednesday.setBounds(230, 148, 113, 25);
		
		
		chckbxThursday.setBounds(230, 171, 113, 25);
		
		
		chckbxFriday.setBounds(230, 194, 113, 25);
		
		
		chckbxSaturday.setBounds(230, 217, 113, 25);
		

		
		// The insertion order of a LinkedHashMap fixes the order in which okSelected adds days to
		// the saved set.
		dowCheckboxes.put("Sunday", chckbxSunday);
		dowCheckboxes.put("Monday", chckbxMonday);
		dowCheckboxes.put("Tuesday", chckbxTuesday);
		dowCheckboxes.put("Wednesday", chckbxWednesday);
		dowCheckboxes.put("Thursday", chckbxThursday);
		dowCheckboxes.put("Friday", chckbxFriday);
		dowCheckboxes.put("Saturday", chckbxSaturday);

		((JSpinner.DefaultEditor)spinnerStartHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)spinnerStartMinute.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)spinnerEndHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)spinnerEndMinute.getEditor()).getTextField().setEditable(false);
		
		panel = new JPanel();
		panel.setBounds(10, 318, 348, 251);
		contentPane.add(panel);
		panel.setBorder(new TitledBorder(null, "Time and Day of Week Restrictions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(null);
		
		JLabel lblStartTime = new JLabel("Start Time");
		lblStartTime.setBounds(12, 25, 106, 16);
		
		panel.add(lblStartTime);
		lblStartTime.setFont(new Font("Tahoma", Font.BOLD, 13));
		panel.add(chckbxStartAllDay);
		panel.add(spinnerStartHour);
		panel.add(spinnerStartMinute);
		
		JLabel lblEndTime = new JLabel("End Time");
		lblEndTime.setBounds(12, 54, 106, 16);
		
		panel.add(lblEndTime);
		lblEndTime.setFont(new Font("Tahoma", Font.BOLD, 13));
		panel.add(chckbxEndAllDay);
		panel.add(spinnerEndHour);
		panel.add(spinnerEndMinute);
		
		JLabel lblDaysOfWeek = new JLabel("Days of Week");
		lblDaysOfWeek.setBounds(12, 79, 106, 16);
		
		panel.add(lblDaysOfWeek);
		lblDaysOfWeek.setFont(new Font("Tahoma", Font.BOLD, 13));
		panel.add(chckbxEveryDay);
		panel.add(chckbxSunday);
		panel.add(chckbxMonday);
		panel.add(chckbxTuesday);
		panel.add(chckbxWednesday);
		panel.add(chckbxThursday);
		panel.add(chckbxFriday);
		panel.add(chckbxSaturday);
		

		// Runs last, after every widget and the day map exist. Its setSelected calls fire the
		// listeners, so the enabled state of the spinners and day boxes follows the loaded
		// discount.
		loadDiscount();
		
	}
	
	/**
	 * Removes the one selected row; the selection mode allows only one. With no selection,
	 * getSelectedRow returns -1 and a message is shown instead.
	 */
	protected void removeItem(JTable table) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int row = table.getSelectedRow();
		if (row >= 0) {
			model.removeRow(row);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Opens an item search seeded with lastBrand, then reads the chosen item. A null item leaves
	 * the table unchanged; otherwise it appends a row of id, brand name looked up by brand id, and
	 * item name, matching the column order. The same id can be added twice, but okSelected
	 * collects ids into a set, so duplicates collapse on save.
	 */
	protected void addItemToTable(JTable table) {
		DialogFindItem dialog = new DialogFindItem(user, 
				1, lastBrand, 
				1);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		
		HBItem c = dialog.getItem();
		
		if (null != c) {
			lastBrand = c.getBrandId();
			
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			Vector<Object> v = new Vector<Object>();
			v.add(c.getId());
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));
			v.add(c.getName());
			model.addRow(v);
		}
	}



	/**
	 * Each weekday box is both selected and enabled exactly when Every Day is unchecked. Checking
	 * Every Day clears and locks all seven boxes; unchecking it enables them with all seven
	 * selected.
	 */
	protected void checkboxEverydayClicked() {
		chckbxSunday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxSunday.setSelected(!chckbxEveryDay.isSelected());
		chckbxMonday.setSelected(!chckbxEveryDay.isSelected());
		chckbxMonday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxTuesday.setSelected(!chckbxEveryDay.isSelected());
		chckbxTuesday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxWednesday.setSelected(!chckbxEveryDay.isSelected());
		chckbxWednesday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxThursday.setSelected(!chckbxEveryDay.isSelected());
		chckbxThursday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxFriday.setSelected(!chckbxEveryDay.isSelected());
		chckbxFriday.setEnabled(!chckbxEveryDay.isSelected());
		chckbxSaturday.setSelected(!chckbxEveryDay.isSelected());
		chckbxSaturday.setEnabled(!chckbxEveryDay.isSelected());
	}
	
	/**
	 * The start spinners can be used only while "All Day" is unchecked; a checked box means
	 * okSelected stores no start time.
	 */
	protected void checkboxStartAllDayClicked() {
		spinnerStartHour.setEnabled(!chckbxStartAllDay.isSelected());
		spinnerStartMinute.setEnabled(!chckbxStartAllDay.isSelected());
	}
	
	/**
	 * Same rule for the end time: when "All Day" is checked, okSelected stores a null end time.
	 */
	protected void checkboxEndAllDayClicked() {
		spinnerEndHour.setEnabled(!chckbxEndAllDay.isSelected());
		spinnerEndMinute.setEnabled(!chckbxEndAllDay.isSelected());
	}

	/**
	 * Only hides the window, so the caller can still call getDiscount once it is closed.
	 */
	@Override
	protected void close() {
		this.setVisible(false);
	}
	
	/**
	 * A null start time, end time or day set means "All Day" or "Every Day" respectively. For a
	 * stored start time of 14:30, the spinners get 14 and 30.
	 */
	private void loadDiscount() {
		txtName.setText(discount.getName());
		txtType.setText(discount.getType());
		DateTime start = discount.getStart();
		DateTime end = discount.getEnd();
		
		startDate.setDate(start);
		endDate.setDate(end);
		chckbxStartAllDay.setSelected(null == discount.getTimeStart());
		chckbxEndAllDay.setSelected(null == discount.getTimeEnd());
		// If the discount has a day set, Every Day becomes unchecked here and its listener selects
		// all seven days. The loop below clears them so that only the stored days end up checked.
		chckbxEveryDay.setSelected(null == discount.getDow());

		
		if (null != discount.getTimeStart()) {
			spinnerStartHour.setValue(discount.getTimeStart().getHours());
			spinnerStartMinute.setValue(discount.getTimeStart().getMinutes());
		}
		
		if (null != discount.getTimeEnd()) {
			spinnerEndHour.setValue(discount.getTimeEnd().getHours());
			spinnerEndMinute.setValue(discount.getTimeEnd().getMinutes());
		}

		for (JCheckBox chkBox : dowCheckboxes.values()) {
			chkBox.setSelected(false);
		}
		
		if (null != discount.getDow()) {
			for (String dow : discount.getDow()) {
				JCheckBox chkbox = dowCheckboxes.get(dow);
				// Stored day strings must match the map keys exactly, because the lookup is by
				// string.
				chkbox.setSelected(true);
			}
		}

		txtVar1.setText(String.valueOf(discount.getVar1()));
		txtVar2.setText(String.valueOf(discount.getVar2()));
		txtVar3.setText(String.valueOf(discount.getVar3()));
		
		// Rows are rebuilt from the stored ids. Each id is resolved through the database to get
		// its brand and name, while the id itself goes into column 0.
		DefaultTableModel model1 = (DefaultTableModel) table1.getModel();
		model1.setRowCount(0);
		for (Integer i : discount.getItemList1()) {
			HBItem c = db.itemGetFromId(i);
			Vector<Object> v = new Vector<Object>();
			v.add(i);
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));
			v.add(c.getName());
			model1.addRow(v);
		}

		chckbxIsActive.setSelected(discount.isActive());
	}

	/**
	 * Nothing is written unless validated passes. On success every widget is copied into the
	 * discount, which is then saved and the window is closed. Failed validation leaves the
	 * discount untouched and the window open.
	 */
	private boolean okSelected() {
		if (validated()) {
			discount.setName(txtName.getText());
			
			if (chckbxStartAllDay.isSelected()) {
				discount.setTimeStart(null);
			} else {
				// Builds a date-time on January 1 of the current year at the chosen hour and
				// minute with zero seconds, formats it as 24-hour text and parses it into a Time.
				// For example, 9 and 5 give "09:05:00". Time.valueOf accepts only hh:mm:ss text,
				// so the formatter has to produce that shape.
				discount.setTimeStart(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(
						new DateTime(new DateTime().getYear(), 1, 1, 
								(Integer)spinnerStartHour.getValue(), 
								(Integer)spinnerStartMinute.getValue(), 0).getMillis())));
			}
			
			if (chckbxEndAllDay.isSelected()) {
				discount.setTimeEnd(null);
			} else {
				discount.setTimeEnd(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(
						new DateTime(new DateTime().getYear(), 1, 1, 
								(Integer)spinnerEndHour.getValue(), 
								(Integer)spinnerEndMinute.getValue(), 0).getMillis())));
			}

			DateTime start = startDate.getDateTime();
			DateTime end = endDate.getDateTime();
			discount.setStart(start);
			discount.setEnd(end);
			
			// A null set is stored when Every Day is checked, matching how loadDiscount reads a
			// null day set back.
			LinkedHashSet<String> dow = null;
			if (!chckbxEveryDay.isSelected()) {
				dow = new LinkedHashSet<String>();
				for (Map.Entry<String, JCheckBox> e : dowCheckboxes.entrySet()) {
					if (e.getValue().isSelected()) {
						dow.add(e.getKey());
					}
				}
			}
			discount.setDow(dow);
			// validated has already parsed all three fields, so these parses repeat the same
			// conversion to double before storing.
			try {
				double var1 = Double.parseDouble(txtVar1.getText());
				discount.setVar1(var1);
			} catch (NumberFormatException ex) {
				return false;
			}

			try {
				double var2 = Double.parseDouble(txtVar2.getText());
				discount.setVar2(var2);
			} catch (NumberFormatException ex) {
				return false;
			}

			try {
				double var3 = Double.parseDouble(txtVar3.getText());
				discount.setVar3(var3);
			} catch (NumberFormatException ex) {
				return false;
			}
			
			// The ids go into a HashSet, so repeated table rows are stored once and row order is
			// not kept.
			HashSet<Integer> itemList1 = new HashSet<Integer>();
			DefaultTableModel model1 = (DefaultTableModel) table1.getModel();
			for (int i = 0; i < model1.getRowCount(); ++i) {
				Integer itemId = (Integer) model1.getValueAt(i, 0);
				itemList1.add(itemId);
			}
			
			
			HashSet<Integer> itemList2 = new HashSet<Integer>();
			DefaultTableModel model2 = (DefaultTableModel) table2.getModel();
			for (int i = 0; i < model2.getRowCount(); ++i) {
				Integer itemId = (Integer) model2.getValueAt(i, 0);
				itemList2.add(itemId);
			}
			
			discount.setItemList1(itemList1);
			discount.setItemList2(itemList2);
			
			discount.setActive(chckbxIsActive.isSelected());
			
			// Saves first and closes afterwards, so the window disappears only after the save call
			// has returned.
			db.saveDiscount(discount);
			
			close();
		}
		return true;
	}

	/**
	 * Returns the same instance passed to the constructor, with any changes okSelected wrote into
	 * it.
	 */
	public Discount getDiscount() {
		return discount;
	}
	
	/**
	 * Clears earlier red highlights first, then checks in this order: name present, at least one
	 * day when Every Day is off, the first value at least 0, and the second and third values at
	 * least 1. The first failure shows a message, turns its field red and returns false. For
	 * example, a second value of "0.5" parses but is below 1, so it fails.
	 */
	private boolean validated() {
		boolean success = false;

		txtName.setBackground(Color.WHITE);
		txtVar1.setBackground(Color.WHITE);
		txtVar2.setBackground(Color.WHITE);
		txtVar3.setBackground(Color.WHITE);
		chckbxEveryDay.setBackground(null);
		
		// An empty name has length 0 and is rejected; a name made only of spaces passes.
		if (txtName.getText().length() < 1) {
			JOptionPane.showMessageDialog(this, "Must provide a name.");
			txtName.setBackground(Color.RED);
			return success;
		}
		
		
		// With Every Day off, at least one weekday box must be checked, otherwise the Every Day
		// box is marked red.
		if (!chckbxEveryDay.isSelected()) {
			boolean noneSelected = true;
			for (JCheckBox cb : dowCheckboxes.values()) {
				if (cb.isSelected()) {
					noneSelected = false;
				}
			}
			if (noneSelected) {
				chckbxEveryDay.setBackground(Color.RED);
				JOptionPane.showMessageDialog(this,
						"Must select 'Every Day' or at least one day.");
				return success;
			}
		}
		
		try {
			double var1 = Double.parseDouble(txtVar1.getText());
			if (var1 < 0f) {
				JOptionPane.showMessageDialog(this,
						"Must be at least 0f.");
				txtVar1.setBackground(Color.RED);
				return success;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			txtVar1.setBackground(Color.RED);
			return success;
		}

		try {
			double var2 = Double.parseDouble(txtVar2.getText());
			if (var2 < 1f) {
				JOptionPane.showMessageDialog(this,
						"Must be at least 1.");
				txtVar2.setBackground(Color.RED);
				return success;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			txtVar2.setBackground(Color.RED);
			return success;
		}


		try {
			double var3 = Double.parseDouble(txtVar3.getText());
			if (var3 < 1f) {
				JOptionPane.showMessageDialog(this,
						"Must be at least 1.");
				txtVar3.setBackground(Color.RED);
				return success;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			txtVar3.setBackground(Color.RED);
			return success;
		}
		
		return true;
	}
}
