/*
 * Edits one Discount in place through a Swing dialog. The constructor lays out fixed-position
 * controls for the name, the active flag, the date range, optional start and end times of day, the
 * days of week, three numeric rules and a table of items, then loadDiscount copies the given
 * discount into them. Pressing OK runs validated, which stops at the first bad field; on success
 * okSelected writes every control back into the same Discount, saves it through the local database
 * access and hides the dialog. A null time of day means all day and a null day set means every
 * day, both when loading and when saving.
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
import java.util.HashMap;
import java.util.HashSet;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Every container here uses a null layout with setBounds, so moving or resizing any control means
 * adjusting its pixel bounds by hand.
 */
public class DialogDiscountFlatDiscount extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 8215874448237912382L;
	/**
	 * Database handle from SmokeUtils, used for item lookups while loading and for the save in
	 * okSelected.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Must be non-null by the end of the constructor, because loadDiscount reads it at once;
	 * okSelected changes this same instance.
	 */
	private Discount discount = null;
	/**
	 * Brand of the most recently picked item, passed to the next item search; null until an item
	 * has been added in this dialog.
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
	 * Maps each day name to its checkbox; these seven names are the only ones loadDiscount can
	 * look up and the only ones okSelected writes into the discount's day set.
	 */
	private HashMap<String,JCheckBox> dowCheckboxes = new HashMap<String, JCheckBox>();
	private JPanel panel;
	/**
	 * The initial dates, one month ago and now, are replaced by the discount's own dates when
	 * loadDiscount runs.
	 */
	private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
	private JPanel panel_1 = new JPanel();
	private JLabel lblToPurchase = new JLabel("# to activate discount");
	/**
	 * The three rule fields are copied to the discount's var1, var2 and var3; their labels read
	 * activation count, maximum items discounted and discount percentage.
	 */
	private JTextField txtVar1 = new JTextField();
	private JLabel lblToDiscount = new JLabel("max # of items to discount");
	private JTextField txtVar2 = new JTextField();
	private JTextField txtVar3 = new JTextField();
	private JLabel lblDiscountPercentage = new JLabel("Discount Percentage");
	private JLabel lblItemsToBuy = new JLabel("Items");
	private JButton btnAddItem1 = new JButton("Add Item");
	private JButton btnRemoveItem1 = new JButton("Remove Item");
	private final JCheckBox chckbxIsActive = new JCheckBox("");
	private final JLabel lblDiscountActive = new JLabel("Discount Active");
	private final JLabel lblNoteSetTo = new JLabel("<html>\r\n" + 
			"Note: Set to zero if there is no<br>\r\n" + 
			"minimum quantity needed</html>\r\n");
	private final JLabel lblNoteSetTo_1 = new JLabel("<html>\r\n" + 
			"Note: Set to zero if there is no maximum <br>\r\n" + 
			"quantity to receive discount</html>\r\n");
	/**
	 * Create the dialog.
	 */
	public DialogDiscountFlatDiscount(HBUser user, Discount discount) {
		super(user);
		this.discount = discount;
		txtVar1.setBounds(200, 27, 116, 43);
		txtVar1.setColumns(10);

		setTitle("Discounts");
		setBounds(100, 100, 1288, 625);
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
		btnOk.setBounds(1052, 344, 214, 113);
		contentPane.add(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(1052, 468, 214, 113);
		contentPane.add(btnCancel);
		
		JLabel lblDiscountName = new JLabel("Discount Name");
		lblDiscountName.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountName.setBounds(10, 13, 106, 16);
		contentPane.add(lblDiscountName);
		
		txtName = new JTextField();
		txtName.setBounds(128, 10, 903, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JLabel lblDiscountType = new JLabel("Discount Type");
		lblDiscountType.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountType.setBounds(10, 64, 106, 16);
		contentPane.add(lblDiscountType);
		
		txtType = new JTextField();
		txtType.setEnabled(false);
		// loadDiscount replaces this text with the discount's own type, and the disabled field
		// keeps the type from being edited here.
		txtType.setText("SPECIFIC_BUYXGETX");
		txtType.setBounds(128, 64, 903, 43);
		contentPane.add(txtType);
		txtType.setColumns(10);
		
		panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "Time and Day of Week Restrictions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 330, 348, 251);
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
		// The listener is already attached, so this selection runs checkboxStartAllDayClicked; the
		// spinners are also disabled explicitly below.
		chckbxStartAllDay.setSelected(true);
		spinnerStartHour.setBounds(208, 22, 30, 22);
		panel.add(spinnerStartHour);
		// Hours run 0 to 23 and minutes 0 to 59; because the editors are made read-only at the end
		// of the constructor, values cannot leave these bounds.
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
		panelDate.setBounds(10, 146, 348, 162);
		contentPane.add(panelDate);
		panelDate.setLayout(null);
		startDate.setBounds(20, 22, 260, 64);
		panelDate.add(startDate);
		endDate.setBounds(20, 87, 222, 64);
		panelDate.add(endDate);
		// Selecting this after its listener is attached fires checkboxEverydayClicked, and the
		// explicit call further down repeats it once all seven day boxes are placed.
		chckbxEveryDay.setSelected(true);
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Details & Rules", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(372, 146, 670, 435);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		lblToPurchase.setHorizontalAlignment(SwingConstants.RIGHT);
		lblToPurchase.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblToPurchase.setBounds(35, 29, 155, 16);
		panel_1.add(lblToPurchase);
		panel_1.add(txtVar1);
		lblToDiscount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblToDiscount.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblToDiscount.setBounds(12, 81, 178, 16);
		panel_1.add(lblToDiscount);
		txtVar2.setColumns(10);
		txtVar2.setBounds(200, 81, 116, 43);
		panel_1.add(txtVar2);
		txtVar3.setColumns(10);
		txtVar3.setBounds(200, 135, 116, 43);
		panel_1.add(txtVar3);
		lblDiscountPercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDiscountPercentage.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountPercentage.setBounds(12, 135, 178, 16);
		panel_1.add(lblDiscountPercentage);
		
		JScrollPane scrollPane1 = new JScrollPane();
		scrollPane1.setBounds(12, 207, 497, 212);
		panel_1.add(scrollPane1);
		table1 = new JTable();
		// Single selection means removeItem always acts on exactly one row.
		table1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Column 0 is declared Integer, which the cast in okSelected depends on; cells are
		// read-only, so rows change only through the add and remove buttons.
		table1.setModel(new DefaultTableModel(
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
		table1.getColumnModel().getColumn(0).setPreferredWidth(50);
		table1.getColumnModel().getColumn(1).setPreferredWidth(200);
		table1.getColumnModel().getColumn(2).setPreferredWidth(200);
		table1.setFillsViewportHeight(true);
		scrollPane1.setViewportView(table1);
		
		lblItemsToBuy.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblItemsToBuy.setBounds(12, 189, 166, 16);
		panel_1.add(lblItemsToBuy);
		btnAddItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItemToTable(table1);
			}
		});
		btnAddItem1.setBounds(519, 207, 135, 64);
		panel_1.add(btnAddItem1);
		btnRemoveItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeItem(table1);
			}
		});
		btnRemoveItem1.setBounds(519, 282, 135, 64);
		panel_1.add(btnRemoveItem1);
		
		lblNoteSetTo.setHorizontalAlignment(SwingConstants.LEFT);
		lblNoteSetTo.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblNoteSetTo.setBounds(326, 31, 328, 39);
		panel_1.add(lblNoteSetTo);
		
		
		lblNoteSetTo_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblNoteSetTo_1.setFont(new Font("Tahoma", Font.PLAIN, 13));
		lblNoteSetTo_1.setBounds(326, 83, 328, 39);
		panel_1.add(lblNoteSetTo_1);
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
		// Every Day is selected at this point, so this leaves all seven day boxes cleared and
		// disabled.
		checkboxEverydayClicked();
		
		// Must be filled before loadDiscount runs, because it looks days up in this map.
		dowCheckboxes.put("Sunday", chckbxSunday);
		dowCheckboxes.put("Monday", chckbxMonday);
		dowCheckboxes.put("Tuesday", chckbxTuesday);
		dowCheckboxes.put("Wednesday", chckbxWednesday);
		dowCheckboxes.put("Thursday", chckbxThursday);
		dowCheckboxes.put("Friday", chckbxFriday);
		dowCheckboxes.put("Saturday", chckbxSaturday);
		chckbxIsActive.setBounds(128, 114, 21, 25);
		contentPane.add(chckbxIsActive);
		lblDiscountActive.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDiscountActive.setBounds(10, 118, 106, 16);
		
		contentPane.add(lblDiscountActive);
		((JSpinner.DefaultEditor) spinnerStartHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor) spinnerStartMinute.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor) spinnerEndHour.getEditor()).getTextField().setEditable(false);
		((JSpinner.DefaultEditor) spinnerEndMinute.getEditor()).getTextField().setEditable(false);
		// Runs last because it writes into every control created above and into dowCheckboxes.
		loadDiscount();
	}
	
	/**
	 * getSelectedRow returns -1 when nothing is selected, which shows a message instead. The view
	 * row is used directly as the model row, which holds because no sorter is installed.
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
	 * Opens the item search seeded with the last picked brand and reads its item once setVisible
	 * returns. A null result leaves the table unchanged; otherwise a row of id, brand name and
	 * item name is appended. The same item can be added twice, but okSelected collects ids into a
	 * set, so repeats are stored once.
	 */
	protected void addItemToTable(JTable table) {
		DialogFindItem dialog = new DialogFindItem(user, 1, lastBrand, 1);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		HBItem c = dialog.getItem();
		if (null != c) {
			lastBrand = c.getBrandId();
			DefaultTableModel model1 = (DefaultTableModel) table.getModel();
			Vector<Object> v = new Vector<Object>();
			v.add(c.getId());
			v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));
			v.add(c.getName());
			model1.addRow(v);
		}
	}

	/**
	 * With Every Day selected, each day box is cleared and disabled. When Every Day is cleared,
	 * all seven are selected and enabled, so unchecking it starts with every day ticked.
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
	 * Only enables or disables the spinners; okSelected stores a null start time whenever All Day
	 * is ticked, whatever the spinners show.
	 */
	protected void checkboxStartAllDayClicked() {
		spinnerStartHour.setEnabled(!chckbxStartAllDay.isSelected());
		spinnerStartMinute.setEnabled(!chckbxStartAllDay.isSelected());
	}
	
	protected void checkboxEndAllDayClicked() {
		spinnerEndHour.setEnabled(!chckbxEndAllDay.isSelected());
		spinnerEndMinute.setEnabled(!chckbxEndAllDay.isSelected());
	}

	/**
	 * Only hides the dialog and saves nothing, so the caller can still read getDiscount
	 * afterwards.
	 */
	@Override
	protected void close() {
		this.setVisible(false);
	}
	
	/**
	 * Copies every discount field into the controls. It expects the discount, its item list and
	 * each referenced item to exist, and none of them is null-checked here.
	 */
	private void loadDiscount() {
		txtName.setText(discount.getName());
		txtType.setText(discount.getType());
		
		DateTime start = discount.getStart();
		DateTime end = discount.getEnd();
		startDate.setDate(start);
		endDate.setDate(end);
		
		// Set timeStart and timeEnd checkboxes and spinners.
		chckbxStartAllDay.setSelected(null == discount.getTimeStart());
		chckbxEndAllDay.setSelected(null == discount.getTimeEnd());
		// When a time is null, the spinners keep their previous values and are only disabled by
		// the All Day box.
		if (null != discount.getTimeStart()) {
			spinnerStartHour.setValue(discount.getTimeStart().getHours());
			spinnerStartMinute.setValue(discount.getTimeStart().getMinutes());
		}
		if (null != discount.getTimeEnd()) {
			spinnerEndHour.setValue(discount.getTimeEnd().getHours());
			spinnerEndMinute.setValue(discount.getTimeEnd().getMinutes());
		}
		
		// Set days of week checkboxes (every day for null, listed days otherwise).
		chckbxEveryDay.setSelected(null == discount.getDow());
		// Changing Every Day above fires its listener, which ticks all seven days when it is
		// cleared. This loop clears them again so that only the days stored in the discount end up
		// ticked.
		for (JCheckBox chkBox : dowCheckboxes.values()) {
			chkBox.setSelected(false);
		}
		if (null != discount.getDow()) {
			for (String dow : discount.getDow()) {
				// Each stored day must be one of the seven keys of dowCheckboxes, spelled and
				// capitalised the same; for any other name get returns null.
				JCheckBox chkbox = dowCheckboxes.get(dow);
				chkbox.setSelected(true);
			}
		}
		txtVar1.setText(String.valueOf(discount.getVar1()));
		txtVar2.setText(String.valueOf(discount.getVar2()));
		txtVar3.setText(String.valueOf(discount.getVar3()));
		
		DefaultTableModel model1 = (DefaultTableModel) table1.getModel();
		// Clearing the rows first keeps rows from any earlier load out of the table.
		model1.setRowCount(0);
		for (Integer i : discount.getItemList1()) {
			// Each id costs one database lookup; the row keeps the stored id and shows the fetched
			// item's brand name and name.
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
	 * If validated fails, nothing is copied, nothing is saved and the dialog stays open. On
	 * success each control is written into discount, the discount is saved and the dialog closes.
	 * It returns false only when a number fails to parse after validation and true otherwise; the
	 * OK listener ignores the result.
	 */
	private boolean okSelected() {
		if (validated()) {
			// Copy stuff from dialog to discount.
			discount.setName(txtName.getText());
			
			// Time start getting time without date.
			if (chckbxStartAllDay.isSelected()) {
				discount.setTimeStart(null);
			} else {
				
				// Builds a date-time on January 1 of the current year at the chosen hour and
				// minute with zero seconds. It formats that value and parses the text with
				// Time.valueOf, which accepts only hh:mm:ss text, so the format constant must
				// produce that layout. For example, spinners at 14 and 5 give 14:05:00.
				discount.setTimeStart(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer)spinnerStartHour.getValue(), (Integer)spinnerStartMinute.getValue(), 0).getMillis())));
			}
			// Time end getting time without date.
			if (chckbxEndAllDay.isSelected()) {
				discount.setTimeEnd(null);
			} else {
				discount.setTimeEnd(Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime(new DateTime().getYear(), 1, 1, (Integer)spinnerEndHour.getValue(), (Integer)spinnerEndMinute.getValue(), 0).getMillis())));
			}
			// Current date is saved in dates (not only time of day).
			DateTime start = startDate.getDateTime();
			DateTime end = endDate.getDateTime();
			discount.setStart(start);
			discount.setEnd(end);
			
			// Days of week has every day as null, otherwise list.
			LinkedHashSet<String> dow = null;
			// The set is filled in HashMap iteration order, not weekday order, so the order of the
			// stored days carries no meaning.
			if (!chckbxEveryDay.isSelected()) {
				dow = new LinkedHashSet<String>();
				for (Map.Entry<String, JCheckBox> e : dowCheckboxes.entrySet()) {
					if (e.getValue().isSelected()) {
						dow.add(e.getKey());
					}
				}
			}
			discount.setDow(dow);
			
			// Set variables to discount.
			try {
				// validated already parsed these fields the same way, so these catches do not fire
				// for text it accepted. If one did, the fields set above would already be written
				// into discount and nothing would be saved.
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
			// Set item list to discount from the table.
			HashSet<Integer> itemList1 = new HashSet<Integer>();
			DefaultTableModel model1 = (DefaultTableModel) table1.getModel();
			for (int i = 0; i < model1.getRowCount(); i++) {
				// The cast relies on column 0 holding Integer values, as the table model declares.
				Integer itemId = (Integer) model1.getValueAt(i, 0);
				itemList1.add(itemId);
			}
			discount.setItemList1(itemList1);			
			
			discount.setActive(chckbxIsActive.isSelected());
			
			// Save discount to DB.
			db.saveDiscount(discount);
			close();
		}
		return true;
	}

	/**
	 * @return the discount
	 */
	public Discount getDiscount() {
		// Returns the same instance passed to the constructor; its fields change only after a
		// successful OK.
		return discount;
	}

	/**
	 * Checks name, days, var1, var2 and var3 in that order and stops at the first failure, showing
	 * a message and painting that control red. Backgrounds are reset first, so a field fixed since
	 * the last attempt loses its red. A name made only of spaces passes the length check. Returns
	 * true only when every check passes.
	 */
	private boolean validated() {
		boolean success = false;

		// Reset background.
		txtName.setBackground(Color.WHITE);
		txtVar1.setBackground(Color.WHITE);
		txtVar2.setBackground(Color.WHITE);
		txtVar3.setBackground(Color.WHITE);
		chckbxEveryDay.setBackground(null);
		
		// Must provide a name.
		if (txtName.getText().length() < 1) {
			JOptionPane.showMessageDialog(this, "Must provide a name.");
			txtName.setBackground(Color.RED);
			return success;
		}
		
		// Must check every day or at least one day.
		if (!chckbxEveryDay.isSelected()) {
			// noneSelected stays true only if no day box is ticked; Every Day gets the red
			// background because there is no single day field to mark.
			boolean noneSelected = true;
			for (JCheckBox cb : dowCheckboxes.values()) {
				if (cb.isSelected()) {
					noneSelected = false;
				}
			}
			if (noneSelected) {
				chckbxEveryDay.setBackground(Color.RED);
				JOptionPane.showMessageDialog(this, "Must select 'Every Day' or at least one day.");
				return success;
			}
		}
		
		// Variables must be numbers.
		try {
			// Double.parseDouble accepts decimals and exponent forms, so 2.5 passes and an empty
			// field fails with Must be a number. Zero is allowed, matching the note that zero
			// means no minimum quantity.
			double var1 = Double.parseDouble(txtVar1.getText());
			if (var1 < 0) { 
				JOptionPane.showMessageDialog(this, "Must be greater than or equal to 0.");
				txtVar1.setBackground(Color.RED);
				return success;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			txtVar1.setBackground(Color.RED);
			return success;
		}
		try {
			// Zero is allowed here, matching the note that zero means no maximum quantity.
			double var2 = Double.parseDouble(txtVar2.getText());
			if (var2 < 0) { 
				JOptionPane.showMessageDialog(this, "Must be greater than or equal to 0.");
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
			// Unlike the first two fields, var3 must be at least 1, so 0 or 0.5 is rejected while
			// 1 or 10 passes.
			if (var3 < 1) {
				JOptionPane.showMessageDialog(this, "Must be at least 1.");
				txtVar3.setBackground(Color.RED);
				return success;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, "Must be a number.");
			txtVar3.setBackground(Color.RED);
			return success;
		}
		
		// All validated.
		return true;
	}
}
