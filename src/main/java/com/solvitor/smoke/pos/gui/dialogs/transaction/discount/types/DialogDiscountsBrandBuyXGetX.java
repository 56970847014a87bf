/*
 * Edits one brand-based buy-X-get-X discount in a Swing dialog with absolute positioning. The
 * constructor builds and wires every widget, then calls loadDiscount to copy the passed Discount
 * into the name, time, day, date, quantity and percentage fields and into two tables: one of
 * brands and one of items. Pressing OK runs okSelected, which first calls validated; only when
 * that passes does it write the fields back into the same Discount object, save it through the
 * local database access and close. Cancel closes without writing anything. The caller reads the
 * edited object back through getDiscount.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventorySelectBrand;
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
import javax.swing.JFrame;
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

public class DialogDiscountsBrandBuyXGetX extends SMoKEDialogWithEscape {
private static final long serialVersionUID = 8215874448237912382L;

/**
 * Database access used in two places: loadDiscount fetches each item in the item list by id, and
 * okSelected saves the discount.
 */
private DatabaseAccessLocal db = SmokeUtils.getDB();

/**
 * This is the caller's own Discount reference, not a copy, so okSelected's setters change the
 * object the caller holds even before the save.
 */
private Discount discount = null;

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
 * Maps each day name to its checkbox. The keys are the exact strings read from and written to the
 * discount's day set, and the Sunday-to-Saturday insertion order fixes the order in which
 * okSelected saves the days.
 */
private LinkedHashMap<String, JCheckBox> dowCheckboxes = new LinkedHashMap<String, JCheckBox>();
private JPanel panel;
/**
 * These default dates of one month ago and now show only until loadDiscount replaces them with the
 * discount's own start and end.
 */
private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
private JPanel panel_1 = new JPanel();
private JLabel lblToPurchase = new JLabel("# to purchase");
private JTextField txtToPurchase = new JTextField();
private JLabel lblToDiscount = new JLabel("# to discount");
private JTextField txtToDiscount = new JTextField();
private JTextField txtDiscountPercentage = new JTextField();
private JLabel lblDiscountPercentage = new JLabel("Discount Percentage");
private JLabel lblBrandsToBuy = new JLabel("Brands to buy");
private JButton btnAddItem1 = new JButton("Add Item");
private JButton btnRemoveItem1 = new JButton("Remove Item");
private JLabel lblItemsToExclude = new JLabel("Items to exclude");
private JScrollPane scrollPane2 = new JScrollPane();
private JTable table2 = new JTable();
private JButton btnAddItem2 = new JButton("Add Item");
private JButton btnRemoveItem2 = new JButton("Remove Item");
private final JCheckBox chckbxIsActive = new JCheckBox("");

/**
 * The constructor lays out every component at fixed pixel bounds and only then calls loadDiscount.
 * loadDiscount needs every widget and the filled dowCheckboxes map to exist, so that call must
 * stay last.
 */
public DialogDiscountsBrandBuyXGetX(HBUser user, Discount discount) {
	super(user);
	this.discount = discount;
	
	txtToPurchase.setBounds(153, 26, 116, 43);
	txtToPurchase.setColumns(10);
	setTitle("Discounts");
	setBounds(100, 100, 1298, 871);
	contentPane = new JPanel();
	contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	setContentPane(contentPane);
	contentPane.setLayout(null);
	
	JButton btnOk = new JButton("OK");
	btnOk.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			okSelected();
		}
	});
	btnOk.setBounds(1052, 594, 214, 113);
	contentPane.add(btnOk);
	
	JButton btnCancel = new JButton("Cancel");
	btnCancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			close();
		}
	});
	btnCancel.setBounds(1052, 718, 214, 113);
	contentPane.add(btnCancel);
	
	JLabel lblDiscountName = new JLabel("Discount Name");
	lblDiscountName.setFont(new Font("Tahoma", Font.BOLD, 13));
	lblDiscountName.setBounds(10, 13, 106, 16);
	contentPane.add(lblDiscountName);
	
	txtName = new JTextField();
	txtName.setBounds(128, 10, 910, 45);
	contentPane.add(txtName);
	txtName.setColumns(10);
	
	JLabel lblDiscountType = new JLabel("Discount Type");
	lblDiscountType.setFont(new Font("Tahoma", Font.BOLD, 13));
	lblDiscountType.setBounds(10, 71, 106, 16);
	contentPane.add(lblDiscountType);
	
	txtType = new JTextField();
	txtType.setEnabled(false);
	txtType.setText("SPECIFIC_BUYXGETX");
	txtType.setBounds(128, 68, 910, 45);
	contentPane.add(txtType);
	txtType.setColumns(10);
	
	panel = new JPanel();
	panel.setBorder(new TitledBorder(null, "Time and Day of Week Restrictions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	panel.setBounds(10, 386, 348, 251);
	contentPane.add(panel);
	panel.setLayout(null);
	
	JLabel lblStartTime = new JLabel("Start Time");
	lblStartTime.setBounds(12, 25, 106, 16);
	panel.add(lblStartTime);
	lblStartTime.setFont(new Font("Tahoma", Font.BOLD, 13));
	chckbxStartAllDay.setBounds(130, 21, 81, 25);
	panel.add(chckbxStartAllDay);
	
	chckbxStartAllDay.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent arg0) {
			checkboxStartAllDayClicked();
		}
	});
	// The listener is already attached, so this change from unticked to ticked fires
	// checkboxStartAllDayClicked and leaves the start spinners disabled.
	chckbxStartAllDay.setSelected(true);
		
	spinnerStartHour.setBounds(208, 22, 30, 22);
	panel.add(spinnerStartHour);
	// The hour range is 0 to 23 and the minute range is 0 to 59, and the editors are made
	// read-only further down. As a result, okSelected only ever builds valid clock times from
	// these spinners.
	spinnerStartHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
	spinnerStartHour.setEnabled(false);
	
	spinnerStartMinute.setBounds(250, 22, 30, 22);
	panel.add(spinnerStartMinute);
	spinnerStartMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
	spinnerStartMinute.setEnabled(false);
	
	JLabel lblEndTime = new JLabel("End Time");
	lblEndTime.setBounds(12, 54, 106, 16);
	panel.add(lblEndTime);
	lblEndTime.setFont(new Font("Tahoma", Font.BOLD, 13));
	chckbxEndAllDay.setBounds(130, 50, 81, 25);
	panel.add(chckbxEndAllDay);
	
	chckbxEndAllDay.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent arg0) {
			checkboxEndAllDayClicked();
		}
	});			
	// This fires checkboxEndAllDayClicked in the same way, so the end spinners begin disabled.
	chckbxEndAllDay.setSelected(true);
		
	spinnerEndHour.setBounds(208, 51, 30, 22);
	panel.add(spinnerEndHour);
	spinnerEndHour.setModel(new SpinnerNumberModel(0, 0, 23, 1));
	spinnerEndHour.setEnabled(false);
	
	spinnerEndMinute.setBounds(250, 51, 30, 22);
	panel.add(spinnerEndMinute);
	spinnerEndMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
	spinnerEndMinute.setEnabled(false);
	
	JLabel lblDaysOfWeek = new JLabel("Days of Week");
	lblDaysOfWeek.setBounds(12, 79, 106, 16);
	panel.add(lblDaysOfWeek);
	lblDaysOfWeek.setFont(new Font("Tahoma", Font.BOLD, 13));
	
	chckbxEveryDay.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent arg0) {
			checkboxEverydayClicked();
		}
	});
	chckbxEveryDay.setBounds(130, 79, 96, 25);
	panel.add(chckbxEveryDay);
	
	HBPanel panelDate = new HBPanel("Discount Dates", true);
	panelDate.setBounds(10, 147, 348, 166);
	contentPane.add(panelDate);
	panelDate.setLayout(null);
	startDate.setBounds(20, 22, 238, 58);
	
	panelDate.add(startDate);
	
	endDate.setBounds(20, 85, 224, 58);
	
	panelDate.add(endDate);
	// Ticking Every Day here fires checkboxEverydayClicked through the listener added above, which
	// clears and disables the seven day boxes.
	chckbxEveryDay.setSelected(true);
	
	panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Details & Rules", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	panel_1.setBounds(368, 147, 670, 686);
	contentPane.add(panel_1);
	panel_1.setLayout(null);
	lblToPurchase.setFont(new Font("Tahoma", Font.BOLD, 13));
	
	lblToPurchase.setBounds(12, 29, 102, 16);
	panel_1.add(lblToPurchase);
	
	panel_1.add(txtToPurchase);
	
	lblToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
	lblToDiscount.setBounds(12, 80, 102, 16);
	panel_1.add(lblToDiscount);
	txtToDiscount.setColumns(10);
	
	txtToDiscount.setBounds(153, 80, 116, 43);
	panel_1.add(txtToDiscount);
	txtDiscountPercentage.setColumns(10);
	
	txtDiscountPercentage.setBounds(153, 134, 116, 43);
	panel_1.add(txtDiscountPercentage);
	lblDiscountPercentage.setFont(new Font("Tahoma", Font.BOLD, 13));
	
	lblDiscountPercentage.setBounds(12, 134, 135, 16);
	panel_1.add(lblDiscountPercentage);
	
	JScrollPane scrollPane1 = new JScrollPane();
	scrollPane1.setBounds(12, 215, 497, 212);
	panel_1.add(scrollPane1);
	
	table1 = new JTable();
	table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// The Id column is typed as Integer, and okSelected casts column 0 back to Integer when it
	// collects brand ids. Cells are not editable, so rows change only through the add and remove
	// buttons or loadDiscount.
	table1.setModel(new DefaultTableModel(
		new Object[][] {
		},
		new String[] {
			"Id", "Brand"
		}
	) {
		private static final long serialVersionUID = 1296135822652050686L;
		Class<?>[] columnTypes = new Class[] {
			Integer.class, String.class
		};
		public Class<?> getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	});
	table1.getColumnModel().getColumn(0).setPreferredWidth(50);
	table1.getColumnModel().getColumn(1).setPreferredWidth(200);
	table1.setFillsViewportHeight(true);
	scrollPane1.setViewportView(table1);
	lblBrandsToBuy.setFont(new Font("Tahoma", Font.BOLD, 13));
	
	lblBrandsToBuy.setBounds(12, 197, 166, 16);
	panel_1.add(lblBrandsToBuy);
	
	btnAddItem1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addBrandToTable();
		}
	});
	btnAddItem1.setBounds(521, 219, 135, 64);
	panel_1.add(btnAddItem1);
	
	btnRemoveItem1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			removeItem(table1);
		}
	});
	btnRemoveItem1.setBounds(521, 296, 135, 64);
	panel_1.add(btnRemoveItem1);
	lblItemsToExclude.setFont(new Font("Tahoma", Font.BOLD, 13));
	
	lblItemsToExclude.setBounds(12, 440, 166, 16);
	panel_1.add(lblItemsToExclude);
	
	scrollPane2.setBounds(12, 458, 497, 212);
	panel_1.add(scrollPane2);
	
	table2 = new JTable();
	table2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// This uses the same non-editable pattern as the brand table. Column 0 holds the item id that
	// okSelected collects into the second list, and the other two columns are for display only.
	table2.setModel(new DefaultTableModel(
		new Object[][] {
		},
		new String[] {
			"Id", "Brand", "Item Name"
		}
	) {
		private static final long serialVersionUID = 1296135822652050686L;
		Class<?>[] columnTypes = new Class[] {
			Integer.class, String.class, String.class
		};
		public Class<?> getColumnClass(int columnIndex) {
			return columnTypes[columnIndex];
		}
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	});
	table2.getColumnModel().getColumn(0).setPreferredWidth(50);
	table2.getColumnModel().getColumn(1).setPreferredWidth(200);
	table2.getColumnModel().getColumn(2).setPreferredWidth(200);
	table2.setFillsViewportHeight(true);
	scrollPane2.setViewportView(table2);
	
	btnAddItem2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addItemToTable(table2);
		}
	});
	btnAddItem2.setBounds(521, 458, 135, 64);
	panel_1.add(btnAddItem2);
	
	btnRemoveItem2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			removeItem(table2);
		}
	});
	chckbxSunday.setBounds(230, 79, 113, 25);
	panel.add(chckbxSunday);
	chckbxMonday.setBounds(230, 102, 113, 25);
	panel.add(chckbxMonday);
	chckbxTuesday.setBounds(230, 125, 113, 25);
	panel.add(chckbxTuesday);
	chckbxWednesday.setBounds(230, 148, 113, 25);
	panel.add(chckbxWednesday);
	chckbxThursday.setBounds(230, 171, 113, 25);
	panel.add(chckbxThursday);
	chckbxFriday.setBounds(230, 194, 113, 25);
	panel.add(chckbxFriday);
	chckbxSaturday.setBounds(230, 217, 113, 25);
	panel.add(chckbxSaturday);
	btnRemoveItem2.setBounds(521, 535, 135, 64);
	panel_1.add(btnRemoveItem2);
	
	// This repeats the day-box update explicitly, after the day boxes are placed, so their state
	// matches the ticked Every Day box whether or not the earlier event fired.
	checkboxEverydayClicked();
	
	// The map is filled after the boxes exist. loadDiscount and validated both rely on it, so it
	// must be filled before loadDiscount runs.
	dowCheckboxes.put("Sunday", chckbxSunday);
	dowCheckboxes.put("Monday", chckbxMonday);
	dowCheckboxes.put("Tuesday", chckbxTuesday);
	dowCheckboxes.put("Wednesday", chckbxWednesday);
	dowCheckboxes.put("Thursday", chckbxThursday);
	dowCheckboxes.put("Friday", chckbxFriday);
	dowCheckboxes.put("Saturday", chckbxSaturday);
	chckbxIsActive.setBounds(128, 120, 27, 25);
	
	contentPane.add(chckbxIsActive);
	
	JLabel lblDiscountActive = new JLabel("Discount Active");
	lblDiscountActive.setFont(new Font("Tahoma", Font.BOLD, 13));
	lblDiscountActive.setBounds(10, 120, 106, 16);
	contentPane.add(lblDiscountActive);
	((JSpinner.DefaultEditor)spinnerStartHour.getEditor()).getTextField().setEditable(false);
	((JSpinner.DefaultEditor)spinnerStartMinute.getEditor()).getTextField().setEditable(false);
	((JSpinner.DefaultEditor)spinnerEndHour.getEditor()).getTextField().setEditable(false);
	((JSpinner.DefaultEditor)spinnerEndMinute.getEditor()).getTextField().setEditable(false);
	
	// Loading happens last, so the discount's values overwrite every default set above, including
	// the fixed type text and the All Day and Every Day ticks.
	loadDiscount();
}

/**
 * This is shared by both tables' remove buttons. Single selection mode means at most one row is
 * removed per click.
 */
protected void removeItem(JTable table) {
	@SuppressWarnings("serial")
	DefaultTableModel model = (DefaultTableModel)table.getModel();
	// getSelectedRow returns -1 when nothing is selected, which leads to the message instead of a
	// removal. No sorter is installed, so the view row equals the model row.
	int row = table.getSelectedRow();
	if (row >= 0) {
		model.removeRow(row);
	} else {
		JOptionPane.showMessageDialog(this, "Must select a row.");		
	}
}

/**
 * This opens the brand picker and reads getBrand right after setVisible returns. A null brand
 * means nothing was picked, and no row is added. Duplicate brands can be added as separate rows,
 * but okSelected collapses them because it collects ids into a set.
 */
protected void addBrandToTable() {
	//add the brands
	DialogInventorySelectBrand dialog = new DialogInventorySelectBrand(user);
	//Set the dialog up
	dialog.setLocationRelativeTo(this);
	dialog.setVisible(true);
	Brand brand = dialog.getBrand();
	if (null != brand) {
		@SuppressWarnings("serial")
		DefaultTableModel model1 = (DefaultTableModel)table1.getModel();
		Vector<Object> v = new Vector<Object>();
		v.add(brand.getId());
		v.add(brand.getName());
		model1.addRow(v);		
	}
}

/**
 * Remembers the brand of the most recently picked item and passes it to the next item search. It
 * stays null until the first item is chosen.
 */
private Integer lastBrand = null;

/**
 * This adds a picked item as an id, brand and name row. Column 1 receives whatever the metadata
 * brand map returns for the item's brand id, not a separately formatted string.
 */
protected void addItemToTable(JTable table) {
	//pick an item to add
	DialogFindItem dialog = new DialogFindItem(this.user, 1, lastBrand, 1);
	dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	dialog.setVisible(true);
	HBItem item = dialog.getItem();
	if (null != item) {
		lastBrand = item.getBrandId();
		@SuppressWarnings("serial")
		DefaultTableModel model1 = (DefaultTableModel)table.getModel();
		Vector<Object> v = new Vector<Object>();
		v.add(item.getId());
		v.add(SMoKEMetaData.getBrands().get(item.getBrandId()));
		v.add(item.getName());
		model1.addRow(v);		
	}
}

/**
 * When Every Day is ticked, each day box is unticked and disabled. When it is unticked, the boxes
 * are enabled but still left unticked, so the user must tick at least one, which validated
 * enforces.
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
 * An All Day start means no start time. The spinners are disabled so their values are ignored, and
 * okSelected then stores a null start time.
 */
protected void checkboxStartAllDayClicked() {
	this.spinnerStartHour.setEnabled(!chckbxStartAllDay.isSelected());
	this.spinnerStartMinute.setEnabled(!chckbxStartAllDay.isSelected());
}

protected void checkboxEndAllDayClicked() {
	this.spinnerEndHour.setEnabled(!chckbxEndAllDay.isSelected());
	this.spinnerEndMinute.setEnabled(!chckbxEndAllDay.isSelected());
}

/**
 * A null start or end time ticks the matching All Day box. A null day set ticks Every Day. Every
 * stored day name must be one of the seven keys in dowCheckboxes, because the looked-up checkbox
 * is used directly.
 */
private void loadDiscount() {
	txtName.setText(discount.getName());
	txtType.setText(discount.getType());
	
	DateTime start = discount.getStart();
	DateTime end = discount.getEnd();
	this.startDate.setDate(start);
	this.endDate.setDate(end);
	
	this.chckbxStartAllDay.setSelected(null == discount.getTimeStart());
	this.chckbxEndAllDay.setSelected(null == discount.getTimeEnd());
	// getHours and getMinutes come from java.util.Date and give the hour and minute of the stored
	// time. Those values fill the spinners even though All Day was set from the same null check.
	if (null != discount.getTimeStart()) {
		this.spinnerStartHour.setValue(discount.getTimeStart().getHours());
		this.spinnerStartMinute.setValue(discount.getTimeStart().getMinutes());
	}
	if (null != discount.getTimeEnd()) {
		this.spinnerEndHour.setValue(discount.getTimeEnd().getHours());
		this.spinnerEndMinute.setValue(discount.getTimeEnd().getMinutes());
	}
	this.chckbxEveryDay.setSelected(null == discount.getDow());
	// All day boxes are cleared first, so only the stored days end up ticked, regardless of what
	// the Every Day listener left behind.
	for (JCheckBox chkBox : dowCheckboxes.values()) {
		chkBox.setSelected(false);
	}
	if (null != discount.getDow()) {
		for (String dow : discount.getDow()) {
			JCheckBox chkbox = dowCheckboxes.get(dow);
			chkbox.setSelected(true);
		}
	}
	
	// var1 is the number to purchase, var2 the number to discount, and var3 the percentage.
	// okSelected writes them back in the same order.
	txtToPurchase.setText(String.valueOf(discount.getVar1()));
	txtToDiscount.setText(String.valueOf(discount.getVar2()));
	
	txtDiscountPercentage.setText(String.valueOf(discount.getVar3()));

	@SuppressWarnings("serial")
	DefaultTableModel model1 = (DefaultTableModel)table1.getModel();
	// Clearing the rows first means the table shows only the discount's brands. Each stored brand
	// id must be present in the metadata brand map.
	model1.setRowCount(0);
	for (Integer i : discount.getBrandList1()) {
		Brand b = SMoKEMetaData.getBrands().get(i);
		Vector<Object> v = new Vector<Object>();
		v.add(b.getId());
		v.add(b.getName());
		model1.addRow(v);
	}
	
	@SuppressWarnings("serial")
	DefaultTableModel model2 = (DefaultTableModel)table2.getModel();
	// Each item in the item list is fetched from the database by id to show its brand and name.
	// The row keeps the stored id itself in column 0.
	model2.setRowCount(0);
	for (Integer i : discount.getItemList2()) {
		HBItem item = db.itemGetFromId(i);
		Vector<Object> v = new Vector<Object>();
		v.add(i);
		v.add(SMoKEMetaData.getBrands().get(item.getBrandId()));
		v.add(item.getName());
		model2.addRow(v);
	}
	
	// The active flag is loaded last. okSelected writes it back after the two lists.
	this.chckbxIsActive.setSelected(discount.isActive());
	
}

/**
 * This writes back only when validated passes. The three number parses repeat checks validated has
 * already done on the same text, so their catch branches act as a guard. The same Discount object
 * is saved and the dialog closed.
 */
private boolean okSelected() {
	if (validated()) {
		this.discount.setName(this.txtName.getText());
		
		if (this.chckbxStartAllDay.isSelected()) {
			this.discount.setTimeStart(null);
		} else {
			// This builds January 1 of the current year at the spinner hour and minute, formats
			// its millis with the 24-hour time format, and parses the text with Time.valueOf,
			// which accepts only hh:mm:ss. For example, hour 14 and minute 5 give 14:05:00.
			this.discount.setTimeStart(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1,
					(Integer)this.spinnerStartHour.getValue(), (Integer)this.spinnerStartMinute.getValue(), 0).getMillis())));
		}
		if (this.chckbxEndAllDay.isSelected()) {
			this.discount.setTimeEnd(null);
		} else {
			this.discount.setTimeEnd(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1,
					(Integer)this.spinnerEndHour.getValue(), (Integer)this.spinnerEndMinute.getValue(), 0).getMillis())));
		}
		DateTime start = this.startDate.getDateTime();
		DateTime end = this.endDate.getDateTime();
		this.discount.setStart(start);
		this.discount.setEnd(end);
		
		// A null day set means every day. Otherwise the set takes each ticked day in the map's
		// Sunday-to-Saturday order, for example Monday and Friday.
		LinkedHashSet<String> dow = null;
		if (!this.chckbxEveryDay.isSelected()) {
			dow = new LinkedHashSet<String>();
			for (Map.Entry<String, JCheckBox> e : this.dowCheckboxes.entrySet()) {
				if (e.getValue().isSelected()) {
					dow.add(e.getKey());
				}
			}
		}
		this.discount.setDow(dow);
		
		try {
			double toPurchase = Double.parseDouble(this.txtToPurchase.getText());
			this.discount.setVar1(toPurchase);
		} catch (NumberFormatException ex) {
			return false;
		}
		
		try {
			double toDiscount = Double.parseDouble(this.txtToDiscount.getText());
			this.discount.setVar2(toDiscount);
		} catch (NumberFormatException ex) {
			return false;
		}
		
		try {
			double percentage = Double.parseDouble(this.txtDiscountPercentage.getText());
			this.discount.setVar3(percentage);
		} catch (NumberFormatException ex) {
			return false;
		}
		
		// Brand ids are collected into a HashSet, so a brand added twice is saved once and the
		// table's row order is not kept.
		HashSet<Integer> brandList1 = new HashSet<Integer>();
		
		@SuppressWarnings("serial")
		DefaultTableModel model1 = (DefaultTableModel)this.table1.getModel();
		for (int i = 0; i < model1.getRowCount(); i++) {
			Integer itemId = (Integer)model1.getValueAt(i, 0);
			brandList1.add(itemId);
		}

		// Item ids from column 0 of the second table are deduplicated the same way.
		HashSet<Integer> itemList2 = new HashSet<Integer>();
		
		@SuppressWarnings("serial")
		DefaultTableModel model2 = (DefaultTableModel)this.table2.getModel();
		for (int i = 0; i < model2.getRowCount(); i++) {
			Integer itemId = (Integer)model2.getValueAt(i, 0);
			itemList2.add(itemId);
		}

		this.discount.setBrandList1(brandList1);
		this.discount.setItemList2(itemList2);
		
		this.discount.setActive(chckbxIsActive.isSelected());
		
		// The save happens only after every field has been copied, and close follows it. A failing
		// save leaves the dialog open only if saveDiscount throws.
		db.saveDiscount(this.discount);
		
		close();
	}
	return true;
}

public Discount getDiscount() {
	return this.discount;
}

/**
 * This checks the fields in a fixed order: name, days, number to purchase, number to discount,
 * then percentage. It stops at the first failure, showing one message and turning that one field
 * red, and returns false.
 */
private boolean validated() {
	boolean success = false;

	// Each run resets earlier red highlights, so a corrected field does not stay marked.
	this.txtName.setBackground(Color.WHITE);
	
	this.txtToPurchase.setBackground(Color.WHITE);
	this.txtToDiscount.setBackground(Color.WHITE);
	this.txtDiscountPercentage.setBackground(Color.WHITE);
	
	this.chckbxEveryDay.setBackground(null);
	
	// An empty name fails. A name of only spaces has a length of at least 1 and passes.
	if (this.txtName.getText().length() < 1) {
		JOptionPane.showMessageDialog(this, "Must provide a name.");
		this.txtName.setBackground(Color.RED);
		return success;
	}
	
	// With Every Day unticked, at least one day box must be ticked. Otherwise the Every Day box
	// itself is marked red.
	if (!this.chckbxEveryDay.isSelected()) {
		boolean noneSelected = true;
		for (JCheckBox cb : this.dowCheckboxes.values()) {
			if (cb.isSelected())
				noneSelected = false;
		}
		if (noneSelected) {
			this.chckbxEveryDay.setBackground(Color.RED);
			JOptionPane.showMessageDialog(this, "Must select 'Every Day' or at least one day.");
			return success;
		}
	}
	
	// Each number must parse as a double and be at least 1. For example, "2" passes, "0.5" fails
	// with "Must be at least 1." and "abc" fails with "Must be a number."
	try {
		double toPurchase = Double.parseDouble(this.txtToPurchase.getText());
		if (toPurchase < 1) {
			JOptionPane.showMessageDialog(this, "Must be at least 1.");
			this.txtToPurchase.setBackground(Color.RED);
			return success;
		}
	} catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "Must be a number.");
		this.txtToPurchase.setBackground(Color.RED);
		return success;
	}
	
	// The number to discount follows the same rule. For example, "1" passes and "0" is rejected.
	try {
		double toDiscount = Double.parseDouble(this.txtToDiscount.getText());
		if (toDiscount < 1) {
			JOptionPane.showMessageDialog(this, "Must be at least 1.");
			this.txtToDiscount.setBackground(Color.RED);
			return success;
		}
	} catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "Must be a number.");
		this.txtToDiscount.setBackground(Color.RED);
		return success;
	}
	
	// The percentage has the same minimum of 1, so "0.5" is rejected while "50" passes.
	try {
		double percentage = Double.parseDouble(this.txtDiscountPercentage.getText());
		if (percentage < 1) {
			JOptionPane.showMessageDialog(this, "Must be at least 1.");
			this.txtDiscountPercentage.setBackground(Color.RED);
			return success;
		}
	} catch (NumberFormatException ex) {
		JOptionPane.showMessageDialog(this, "Must be a number.");
		this.txtDiscountPercentage.setBackground(Color.RED);
		return success;
	}
	
    success = true;
	return success;
}
}
