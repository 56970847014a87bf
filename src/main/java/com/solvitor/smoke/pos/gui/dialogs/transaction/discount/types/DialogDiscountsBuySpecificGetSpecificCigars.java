/*
 * Edits one Discount through a Swing form and saves it. The form covers the name, a date range,
 * optional start and end times, days of the week, three numeric rules, an active flag and two item
 * tables ("Items to buy" and "Items to discount"). The constructor lays out every component with
 * absolute pixel bounds, wires the listeners and then calls loadDiscount to copy the discount into
 * the form. OK runs validated, then okSelected writes the form back into the same Discount object,
 * saves it through the local database and hides the dialog. Shared state is the discount being
 * edited, the last chosen brand reused between item pickers, and the map from day names to
 * checkboxes.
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
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

public class DialogDiscountsBuySpecificGetSpecificCigars extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 8215874448237912382L;
	
	/**
	 * Obtained once when the dialog is built. loadDiscount uses it to look up item details, and
	 * okSelected uses it to save the discount.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The discount being edited. It must be non-null, because the constructor's call to
	 * loadDiscount dereferences it at once. okSelected changes this same object in place.
	 */
	private Discount discount = null;
	/**
	 * Brand id of the most recently picked item, passed to DialogFindItem on the next pick. It
	 * stays null until an item has been chosen.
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
	 * Maps day names to their checkboxes, filled by the constructor in Sunday-to-Saturday order.
	 * The keys are the exact strings read from and written to the discount's day-of-week set.
	 */
	private LinkedHashMap<String, JCheckBox> dowCheckboxes = new LinkedHashMap<String, JCheckBox>();
	private JPanel panel;
	/**
	 * Default date values are replaced by loadDiscount with the discount's own start and end.
	 */
	private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
	private JPanel panel_1 = new JPanel();
	private JLabel lblToPurchase = new JLabel("# to purchase");
	/**
	 * Holds the value shown beside "# to purchase". txtVar2 and txtVar3 sit beside "# to discount"
	 * and "Discount Percentage".
	 */
	private JTextField txtVar1 = new JTextField();
	private JLabel lblToDiscount = new JLabel("# to discount");
	private JTextField txtVar2 = new JTextField();
	private JTextField txtVar3 = new JTextField();
	private JLabel lblDiscountPercentage = new JLabel("Discount Percentage");
	private JLabel lblItemsToBuy = new JLabel("Items to buy");
	private JButton btnAddItem1 = new JButton("Add Item");
	private JButton btnRemoveItem1 = new JButton("Remove Item");
	private JLabel lblItemsToDiscount = new JLabel("Items to discount");
	private JScrollPane scrollPane2 = new JScrollPane();
	private JTable table2 = new JTable();
	private JButton btnAddItem2 = new JButton("Add Item");
	private JButton btnRemoveItem2 = new JButton("Remove Item");
	/**
	 * Mirrors discount.isActive() on load and is written back by setActive on save.
	 */
	private final JCheckBox chckbxIsActive = new JCheckBox("");
	private final JLabel lblDiscountActive = new JLabel("Discount Active");

	/**
	 * Create the dialog.
	 */
	public DialogDiscountsBuySpecificGetSpecificCigars(HBUser user, Discount discount) {
		// The user goes to the superclass, and addItemToTable later reads it back as this.user.
		super(user);
		this.discount = discount;
		
		// Bounds are set here, but the field is only added to panel_1 once that panel is
		// configured further down.
		this.txtVar1.setBounds(153, 26, 116, 43);
		this.txtVar1.setColumns(10);
		
		setTitle("Discounts");
		setBounds(100, 100, 1289, 863);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component is placed by setBounds in fixed pixels and does not
		// reflow when the dialog is resized.
		contentPane.setLayout(null);
		
		JButton btnOk = new JButton("OK");
		// The boolean returned by okSelected is ignored here; on a failed check the dialog simply
		// stays open.
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "OK" selected
				okSelected();
			}
		});
		btnOk.setBounds(1052, 582, 214, 113);
		contentPane.add(btnOk);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// "Cancel" selected
				close();
			}
		});
		btnCancel.setBounds(1052, 706, 214, 113);
		contentPane.add(btnCancel);
		
		JLabel lblDiscountName = new JLabel("Discount Name");
		lblDiscountName.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountName.setBounds(10, 13, 106, 16);
		contentPane.add(lblDiscountName);
		
		txtName = new JTextField();
		txtName.setBounds(128, 10, 925, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JLabel lblDiscountType = new JLabel("Discount Type");
		lblDiscountType.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountType.setBounds(10, 64, 106, 16);
		contentPane.add(lblDiscountType);
		
		txtType = new JTextField();
		// Display-only field. loadDiscount replaces this text with the discount's type, and
		// nothing reads it back on save.
		txtType.setEnabled(false);
		txtType.setText("SPECIFIC_BUYXGETX");
		txtType.setBounds(128, 64, 925, 43);
		contentPane.add(txtType);
		txtType.setColumns(10);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Time and Day of Week Restrictions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 345, 348, 251);
		contentPane.add(panel);
		panel.setLayout(null);
		
		JLabel lblStartTime = new JLabel("Start Time");
		lblStartTime.setBounds(12, 25, 106, 16);
		panel.add(lblStartTime);
		lblStartTime.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		this.chckbxStartAllDay.setBounds(130, 21, 81, 25);
		panel.add(this.chckbxStartAllDay);
		this.chckbxStartAllDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxStartAllDayClicked();
			}
		});
		// Selecting the box fires the listener above, which disables both start spinners. The
		// explicit setEnabled(false) calls below repeat that state.
		this.chckbxStartAllDay.setSelected(true);
		
		this.spinnerStartHour.setBounds(208, 22, 30, 22);
		panel.add(this.spinnerStartHour);
		// Hours range from 0 to 23 and minutes (below) from 0 to 59, in steps of 1, both starting
		// at 0.
		this.spinnerStartHour.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(23), new Integer(1)));
		this.spinnerStartHour.setEnabled(false);
		
		this.spinnerStartMinute.setBounds(250, 22, 30, 22);
		panel.add(this.spinnerStartMinute);
		this.spinnerStartMinute.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(59), new Integer(1)));
		this.spinnerStartMinute.setEnabled(false);
		
		JLabel lblEndTime = new JLabel("End Time");
		lblEndTime.setBounds(12, 54, 106, 16);
		panel.add(lblEndTime);
		lblEndTime.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		this.chckbxEndAllDay.setBounds(130, 50, 81, 25);
		panel.add(this.chckbxEndAllDay);
		this.chckbxEndAllDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxEndAllDayClicked();
			}
		});
		this.chckbxEndAllDay.setSelected(true);
		
		this.spinnerEndHour.setBounds(208, 51, 30, 22);
		panel.add(this.spinnerEndHour);
		this.spinnerEndHour.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(23), new Integer(1)));
		this.spinnerEndHour.setEnabled(false);
		
		this.spinnerEndMinute.setBounds(250, 51, 30, 22);
		panel.add(this.spinnerEndMinute);
		this.spinnerEndMinute.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(59), new Integer(1)));
		this.spinnerEndMinute.setEnabled(false);
		
		JLabel lblDaysOfWeek = new JLabel("Days of Week");
		lblDaysOfWeek.setBounds(12, 79, 106, 16);
		panel.add(lblDaysOfWeek);
		lblDaysOfWeek.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		this.chckbxEveryDay.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				checkboxEverydayClicked();
			}
		});
		this.chckbxEveryDay.setBounds(130, 79, 96, 25);
		panel.add(this.chckbxEveryDay);
		
		HBPanel panelDate = new HBPanel("Discount Dates", true);
		panelDate.setBounds(10, 147, 348, 166);
		contentPane.add(panelDate);
		panelDate.setLayout(null);
		
		this.startDate.setBounds(20, 22, 238, 58);
		panelDate.add(this.startDate);
		
		this.endDate.setBounds(20, 85, 224, 58);
		panelDate.add(this.endDate);
		// Selecting Every Day fires checkboxEverydayClicked, which unchecks and disables the day
		// boxes. The later explicit call repeats this once all the day boxes are placed.
		this.chckbxEveryDay.setSelected(true);
		this.panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Details & Rules", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.panel_1.setBounds(372, 146, 670, 673);
		this.contentPane.add(this.panel_1);
		this.panel_1.setLayout(null);
		
		this.lblToPurchase.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblToPurchase.setBounds(12, 26, 102, 16);
		this.panel_1.add(this.lblToPurchase);
		this.panel_1.add(this.txtVar1);
		
		this.lblToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblToDiscount.setBounds(12, 80, 102, 16);
		this.panel_1.add(this.lblToDiscount);
		this.txtVar2.setColumns(10);
		this.txtVar2.setBounds(153, 80, 116, 43);
		this.panel_1.add(this.txtVar2);
		this.txtVar3.setColumns(10);
		this.txtVar3.setBounds(153, 132, 116, 43);
		this.panel_1.add(this.txtVar3);
		
		this.lblDiscountPercentage.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblDiscountPercentage.setBounds(12, 132, 135, 16);
		this.panel_1.add(this.lblDiscountPercentage);
		
		JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setBounds(12, 204, 497, 212);
		this.panel_1.add(scrollPane1);
		
		this.table1 = new JTable();
		this.table1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// Three columns (Integer Id, Brand, Name) whose cells cannot be edited, so rows change
		// only through the add and remove buttons. okSelected relies on column 0 holding Integer
		// ids.
		this.table1.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Id", "Brand", "Name"
			}
		) {
			private static final long serialVersionUID = 1296135822652050686L;
			Class<?>[] columnTypes = new Class<?>[] {
				Integer.class, String.class, String.class
			};
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		this.table1.getColumnModel().getColumn(0).setPreferredWidth(50);
		this.table1.getColumnModel().getColumn(1).setPreferredWidth(200);
		this.table1.getColumnModel().getColumn(2).setPreferredWidth(200);
		this.table1.setFillsViewportHeight(true);
		scrollPane1.setViewportView(this.table1);
		
		this.lblItemsToBuy.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblItemsToBuy.setBounds(12, 186, 166, 16);
		this.panel_1.add(this.lblItemsToBuy);
		
		this.btnAddItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItemToTable(table1);
			}
		});
		this.btnAddItem1.setBounds(521, 208, 135, 64);
		this.panel_1.add(this.btnAddItem1);
		
		this.btnRemoveItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeItem(table1);
			}
		});
		this.btnRemoveItem1.setBounds(521, 285, 135, 64);
		this.panel_1.add(this.btnRemoveItem1);
		
		this.lblItemsToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblItemsToDiscount.setBounds(12, 429, 166, 16);
		this.panel_1.add(this.lblItemsToDiscount);
		this.scrollPane2.setBounds(12, 447, 497, 212);
		this.panel_1.add(this.scrollPane2);
		
		// Replaces the JTable created in the field declaration with a new instance that gets the
		// same model setup as table1.
		this.table2 = new JTable();
		this.table2.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		this.table2.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Id", "Brand", "Name"
			}
		) {
			private static final long serialVersionUID = 1296135822652050686L;
			Class<?>[] columnTypes = new Class<?>[] {
				Integer.class, String.class, String.class
			};
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		this.table2.getColumnModel().getColumn(0).setPreferredWidth(50);
		this.table2.getColumnModel().getColumn(1).setPreferredWidth(200);
		this.table2.getColumnModel().getColumn(2).setPreferredWidth(200);
		this.table2.setFillsViewportHeight(true);
		this.scrollPane2.setViewportView(this.table2);
		this.btnAddItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItemToTable(table2);
			}
		});
		this.btnAddItem2.setBounds(521, 447, 135, 64);
		this.panel_1.add(this.btnAddItem2);
		this.btnRemoveItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeItem(table2);
			}
		});
		this.btnRemoveItem2.setBounds(521, 524, 135, 64);
		this.chckbxSunday.setBounds(230, 79, 113, 25);
		
		
		panel.add(this.chckbxSunday);
		this.chckbxMonday.setBounds(230, 102, 113, 25);
		
		
		panel.add(this.chckbxMonday);
		this.chckbxTuesday.setBounds(230, 125, 113, 25);
		
		
		panel.add(this.chckbxTuesday);
		this.chckbxWednesday.setBounds(230, 148, 113, 25);
		
		
		panel.add(this.chckbxWednesday);
		this.chckbxThursday.setBounds(230, 171, 113, 25);
		
		
		panel.add(this.chckbxThursday);
		this.chckbxFriday.setBounds(230, 194, 113, 25);
		
		
		panel.add(this.chckbxFriday);
		this.chckbxSaturday.setBounds(230, 217, 113, 25);
		
		
		panel.add(this.chckbxSaturday);
		
		
		this.panel_1.add(this.btnRemoveItem2);
		// Brings the day boxes into line with Every Day being selected: all unchecked and
		// disabled.
		this.checkboxEverydayClicked();
		
		// The map is filled only after every day checkbox exists. loadDiscount and okSelected both
		// iterate it in this insertion order.
		this.dowCheckboxes.put("Sunday", chckbxSunday);
		this.dowCheckboxes.put("Monday", chckbxMonday);
		this.dowCheckboxes.put("Tuesday", chckbxTuesday);
		this.dowCheckboxes.put("Wednesday", chckbxWednesday);
		this.dowCheckboxes.put("Thursday", chckbxThursday);
		this.dowCheckboxes.put("Friday", chckbxFriday);
		this.dowCheckboxes.put("Saturday", chckbxSaturday);
		this.chckbxIsActive.setBounds(128, 114, 27, 25);
		
		
		this.contentPane.add(this.chckbxIsActive);
		this.lblDiscountActive.setFont(new Font("Tahoma", Font.BOLD, 13));
		this.lblDiscountActive.setBounds(10, 120, 106, 16);
		
		
		this.contentPane.add(this.lblDiscountActive);
		
		
		((JSpinner.DefaultEditor)this.spinnerStartHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)this.spinnerStartMinute.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)this.spinnerEndHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor)this.spinnerEndMinute.getEditor()).getTextField().setEditable(false);
		
		
		// Called last so that every component and the day map exist before values are written. It
		// overrides defaults such as the type text and the date panels.
		this.loadDiscount();
	}
	
	/**
	 * Deletes the selected row of the given table. Single-selection mode means at most one row is
	 * removed. With nothing selected, getSelectedRow gives -1 and a message is shown instead.
	 */
	protected void removeItem(JTable table) {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		int row = table.getSelectedRow();
		if(row >= 0) {
			model.removeRow(row);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Opens the item finder and reads getItem as soon as setVisible returns. A null result adds no
	 * row. The same item can be added twice, giving two rows, but okSelected collects the ids into
	 * a set, so item 42 added twice is stored once.
	 */
	protected void addItemToTable(JTable table) {
		DialogFindItem dialog = new DialogFindItem(this.user, 1, this.lastBrand, 1);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		HBItem c = dialog.getItem();
		if(null != c) {
			this.lastBrand = c.getBrandId(); // save brand for next time dialog is opened
			DefaultTableModel model1 = (DefaultTableModel)table.getModel();
			Vector<Object> v = new Vector<Object>();
			v.add(c.getId()); 					// id
			// The brand column shows the name looked up in SMoKEMetaData's brand map under the
			// item's brand id.
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));	// brand
			v.add(c.getName());				// name
			model1.addRow(v);
		}
	}
	
	
	/**
	 * With Every Day selected, each day box is unchecked and disabled. With it cleared, each box
	 * is enabled but still unchecked, so switching Every Day off always starts from no days
	 * selected, and validated then demands at least one day.
	 */
	protected void checkboxEverydayClicked() {
		this.chckbxSunday.setEnabled(!this.chckbxEveryDay.isSelected());
		this.chckbxSunday.setSelected(!this.chckbxEveryDay.isSelected());
		
		this.chckbxMonday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxMonday.setEnabled(!this.chckbxEveryDay.isSelected());
		
		this.chckbxTuesday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxTuesday.setEnabled(!this.chckbxEveryDay.isSelected());
		
		this.chckbxWednesday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxWednesday.setEnabled(!this.chckbxEveryDay.isSelected());
		
		this.chckbxThursday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxThursday.setEnabled(!this.chckbxEveryDay.isSelected());
		
		this.chckbxFriday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxFriday.setEnabled(!this.chckbxEveryDay.isSelected());
		
		this.chckbxSaturday.setSelected(!this.chckbxEveryDay.isSelected());
		this.chckbxSaturday.setEnabled(!this.chckbxEveryDay.isSelected());
		
	}

	/**
	 * Only toggles whether the spinners are enabled. Their values are kept, and okSelected ignores
	 * them while All Day is checked.
	 */
	protected void checkboxStartAllDayClicked() {
		this.spinnerStartHour.setEnabled(!this.chckbxStartAllDay.isSelected());
		this.spinnerStartMinute.setEnabled(!this.chckbxStartAllDay.isSelected());
	}
	
	protected void checkboxEndAllDayClicked() {
		this.spinnerEndHour.setEnabled(!this.chckbxEndAllDay.isSelected());
		this.spinnerEndMinute.setEnabled(!this.chckbxEndAllDay.isSelected());
	}
	
	/**
	 * Hides the dialog rather than disposing it, so the edited discount stays reachable through
	 * getDiscount.
	 */
	protected void close() {
		this.setVisible(false);
	}
	
	/**
	 * Copies every discount property into the form. It runs only from the constructor, after all
	 * components exist.
	 */
	private void loadDiscount() {
		this.txtName.setText(this.discount.getName());
		this.txtType.setText(this.discount.getType());
		
		DateTime start = this.discount.getStart();
		
		DateTime end = this.discount.getEnd();
		this.startDate.setDate(start);
		this.endDate.setDate(end);
		
		// A null time means all day. Changing these selections fires the listeners, which enable
		// or disable the matching spinners.
		this.chckbxStartAllDay.setSelected(null == this.discount.getTimeStart());
		this.chckbxEndAllDay.setSelected(null == this.discount.getTimeEnd());
		
		if(null != this.discount.getTimeStart()) {
			// Only the hour and minute of the stored java.sql.Time are shown, so 14:30:00 sets the
			// spinners to 14 and 30. Seconds are dropped and written back as 0 on save.
			this.spinnerStartHour.setValue(this.discount.getTimeStart().getHours());
			this.spinnerStartMinute.setValue(this.discount.getTimeStart().getMinutes());
		}
		
		if(null != this.discount.getTimeEnd()) {
			this.spinnerEndHour.setValue(this.discount.getTimeEnd().getHours());
			this.spinnerEndMinute.setValue(this.discount.getTimeEnd().getMinutes());
		}
		
		// A null day set means every day. An ItemListener fires only when the state actually
		// changes, so the explicit clearing loop below is needed when Every Day was already in the
		// requested state.
		this.chckbxEveryDay.setSelected(null == this.discount.getDow());
		
		// clear all check boxes
		for(JCheckBox chkBox : this.dowCheckboxes.values()) {
			chkBox.setSelected(false);
		}
				
		if(null != this.discount.getDow()) {
			for(String dow : this.discount.getDow()) {
				// Each stored day name selects its matching box. When the day set is non-null,
				// Every Day has just changed from selected to cleared, and its listener has
				// already enabled these boxes.
				JCheckBox chkbox = this.dowCheckboxes.get(dow);
				chkbox.setSelected(true);
			}
		}
		
		this.txtVar1.setText(String.valueOf(this.discount.getVar1()));
		this.txtVar2.setText(String.valueOf(this.discount.getVar2()));
		this.txtVar3.setText(String.valueOf(this.discount.getVar3()));
		
		// load items to buy
		DefaultTableModel model1 = (DefaultTableModel)this.table1.getModel();
		// Clears any existing rows before refilling the table from the discount's first item list.
		model1.setRowCount(0);
		for(Integer i : this.discount.getItemList1()) {
			// Each stored id is fetched from the database for its brand and name, while column 0
			// keeps the id from the list itself.
			HBItem c = this.db.itemGetFromId(i);
			Vector<Object> v = new Vector<Object>();
			v.add(i);
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));	// brand
			v.add(c.getName());				// name
			model1.addRow(v);
		}
		
		// load items to discount
		DefaultTableModel model2 = (DefaultTableModel)this.table2.getModel();
		model2.setRowCount(0);
		for(Integer i : this.discount.getItemList2()) {
			HBItem c = this.db.itemGetFromId(i);
			Vector<Object> v = new Vector<Object>();
			v.add(i);
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));	// brand
			v.add(c.getName());				// name
			model2.addRow(v);
		}
		
		this.chckbxIsActive.setSelected(this.discount.isActive());
	}
	/**
	 * Runs when OK is pressed. If validated fails, nothing is written and the dialog stays open.
	 * Otherwise each form value is copied into the discount, which is saved and the dialog hidden.
	 * The method returns false only when one of the three numeric parses below fails.
	 */
	private boolean okSelected() {
		if(this.validated()) {
			
			this.discount.setName(this.txtName.getText());

			if(this.chckbxStartAllDay.isSelected()) {
				this.discount.setTimeStart(null);
			} else {
				// Builds a DateTime on January 1 of the current year at the chosen hour and minute
				// with 0 seconds, formats it with the shared time format, and parses it with
				// Time.valueOf, which accepts hh:mm:ss text. Hour 9 and minute 5 become 09:05:00.
				this.discount.setTimeStart(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer)this.spinnerStartHour.getValue(), (Integer)this.spinnerStartMinute.getValue(), 0).getMillis())));
			}
			
			if(this.chckbxEndAllDay.isSelected()) {
				this.discount.setTimeEnd(null);
			} else {
				this.discount.setTimeEnd(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer)this.spinnerEndHour.getValue(), (Integer)this.spinnerEndMinute.getValue(), 0).getMillis())));
			}
	
			DateTime start = this.startDate.getDateTime();
			DateTime end = this.endDate.getDateTime();
			this.discount.setStart(start);
			this.discount.setEnd(end);
			
			// Stays null when Every Day is checked, matching loadDiscount's reading of a null set
			// as every day.
			LinkedHashSet<String> dow = null;
			
			if(!this.chckbxEveryDay.isSelected()) {
				dow = new LinkedHashSet<String>();
				// Iterating the LinkedHashMap stores the chosen days in Sunday-to-Saturday order,
				// whatever order they were clicked in.
				for(Map.Entry<String, JCheckBox> e : this.dowCheckboxes.entrySet()) {
					if(e.getValue().isSelected()) {
						dow.add(e.getKey());
					}
				}
			}
			
			this.discount.setDow(dow);

			// Each value is parsed as a double; validated has already required it to be at least
			// 1.
			try {
				double var1 = Double.parseDouble(this.txtVar1.getText());
				this.discount.setVar1(var1);
			} catch(NumberFormatException ex) {
				return false;
			}

			try {
				double var2 = Double.parseDouble(this.txtVar2.getText());
				this.discount.setVar2(var2);
			} catch(NumberFormatException ex) {
				return false;
			}

			try {
				double var3 = Double.parseDouble(this.txtVar3.getText());
				this.discount.setVar3(var3);
			} catch(NumberFormatException ex) {
				return false;
			}
			
			// Collecting ids into a HashSet merges duplicate rows and does not keep table order.
			HashSet<Integer> itemList1 = new HashSet<Integer>();
			DefaultTableModel model1 = (DefaultTableModel)this.table1.getModel();
			for(int i = 0; i < model1.getRowCount(); i++) {
				// Column 0 holds the Integer ids placed there by addItemToTable or loadDiscount.
				Integer itemId = (Integer)model1.getValueAt(i, 0);
				itemList1.add(itemId);
			}
			
			HashSet<Integer> itemList2 = new HashSet<Integer>();
			DefaultTableModel model2 = (DefaultTableModel)this.table2.getModel();
			for(int i = 0; i < model2.getRowCount(); i++) {
				Integer itemId = (Integer)model2.getValueAt(i, 0);
				itemList2.add(itemId);
			}
			
			// Both item lists on the discount are replaced wholesale by the table contents.
			this.discount.setItemList1(itemList1);
			this.discount.setItemList2(itemList2);
			
			this.discount.setActive(this.chckbxIsActive.isSelected());
	
			// The discount is saved before the dialog hides. Because it was changed in place,
			// getDiscount returns the saved, edited object.
			this.db.saveDiscount(this.discount);
			
			this.close();
		}
		return true;
	}
	
	/**
	 * Returns the same instance passed to the constructor. After Cancel, or a failed validation,
	 * this dialog has written nothing to it.
	 */
	public Discount getDiscount() {
		return this.discount;
	}
	
	/**
	 * Resets every highlight first, so a field marked red on an earlier attempt clears. It then
	 * checks the name, the days and var1 to var3 in that order, stopping at the first failure with
	 * one message and one red field. success is never set to true, so each early return yields
	 * false.
	 */
	private boolean validated() {
		boolean success = false;
		
		this.txtName.setBackground(Color.WHITE);
		this.txtVar1.setBackground(Color.WHITE);
		this.txtVar2.setBackground(Color.WHITE);
		this.txtVar3.setBackground(Color.WHITE);
		this.chckbxEveryDay.setBackground(null);
		
		// Only an empty name is rejected: a single space has length 1 and passes.
		if(this.txtName.getText().length() < 1) {
			JOptionPane.showMessageDialog(this, "Must provide a name.");
			this.txtName.setBackground(Color.RED);
			return success;
		}

		// The day check applies only when Every Day is cleared. At least one day box must then be
		// checked.
		if(!this.chckbxEveryDay.isSelected()) {
			boolean noneSelected = true;
			for(JCheckBox cb : this.dowCheckboxes.values()) {
				if(cb.isSelected()) {
					noneSelected = false;
				}
			}
			if(noneSelected) {
				this.chckbxEveryDay.setBackground(Color.RED);
				JOptionPane.showMessageDialog(this, "Must select 'Every Day' or at least one day.");
				return success;
			}
		}
		
		try {
			// Each numeric field must parse as a double and be at least 1. For example, "abc"
			// fails as not a number, "0.5" fails as below 1, and "1.5" passes. The percentage
			// field follows the same rule.
			double var1 = Double.parseDouble(this.txtVar1.getText());
			if(var1 < 1) {
				JOptionPane.showMessageDialog(this, "Must be at least 1.");
				this.txtVar1.setBackground(Color.RED);
				return success;
			}
		} catch(NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			this.txtVar1.setBackground(Color.RED);
			return success;
		}
		
		try {
			double var2 = Double.parseDouble(this.txtVar2.getText());
			if(var2 < 1) {
				JOptionPane.showMessageDialog(this, "Must be at least 1.");
				this.txtVar2.setBackground(Color.RED);
				return success;
			}
		} catch(NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			this.txtVar2.setBackground(Color.RED);
			return success;
		}
		
		try {
			double var3 = Double.parseDouble(this.txtVar3.getText());
			if(var3 < 1) {
				JOptionPane.showMessageDialog(this, "Must be at least 1.");
				this.txtVar3.setBackground(Color.RED);
				return success;
			}
		} catch(NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			this.txtVar3.setBackground(Color.RED);
			return success;
		}
		
		// Reached only when every check passed, letting okSelected write and save the discount.
		return true;
	}
}
