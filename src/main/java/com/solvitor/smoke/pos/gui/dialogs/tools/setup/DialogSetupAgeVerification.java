/*
 * Builds the age verification settings dialog for the point-of-sale program. It holds a table of
 * active product types, whose per-type minimum age can be set or cleared on the spot, and fields
 * for two on-screen age warnings, a carding age, birthday-from-account thresholds, and bypass and
 * 2D scanner flags. The constructor places every component with absolute bounds and then calls
 * load, which fills each control from a named SMoKEProperties entry and falls back to a default,
 * with a logged error, when the entry is missing or unparsable. Set and Clear write product types
 * to the database immediately. Save checks every field before it fetches, creates or writes any
 * property.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements CallbackHBTable so the product type table can call back into this dialog; of the four
 * callbacks, only the double-click one does anything, opening the same age prompt as the Set
 * button.
 */
public class DialogSetupAgeVerification extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 6677016178847164984L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Root panel that the constructor installs as the content pane; its layout is null, so every
	 * child appears only at the pixel bounds given to setBounds.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The two title and age pairs feed the on-screen warnings; save accepts a pair only when both
	 * halves are filled or both are blank, and pair #2 only when pair #1 is complete.
	 */
	private HBTextField txtAgeRestriction1Title;
	private HBTextField txtAgeRestriction1Age;
	private HBTextField txtAgeRestriction2Title;
	private HBTextField txtAgeRestriction2Age;
	/**
	 * Both combo boxes get the same two-entry model, and the selected index itself, 0 or 1, is
	 * what load reads and save stores.
	 */
	private JComboBox<String> cboTobaccoWarning = new JComboBox<>();
	private JComboBox<String> cboAlcoholWarning = new JComboBox<>();
	/**
	 * These three check boxes map to the boolean-like properties record_birthday,
	 * age_obtain_from_account and age_allow_bypass, in that order.
	 */
	private HBCheckBox cbRequireAge = new HBCheckBox("");
	private HBCheckBox cbObtainFromAccount = new HBCheckBox("");
	private HBCheckBox cbAllowBypass = new HBCheckBox("");
	private HBPanel panel_2;
	private HBTable tableProductType;
	private HBButton btnSave;
	private HBButton btnEdit;
	private HBLabel lblNotesToDev = new HBLabel("<html>these combo boxes and other settings<br>below are not visible or used yet</html>"); //NOTES TO DEVS (NOT VISIBLE)
	private HBLabel lblWarningAboutMinimumCardingAge = new HBLabel("However this will not apply to any stored"); //THIS IS NOT USED IN THE SAVE
	/**
	 * Whole numbers kept as text: load and save check them with Integer.parseInt but keep the
	 * typed string, so "007" passes the check and is stored as "007", not 7.
	 */
	private JTextField txtAccountScansScanCount;
	private JTextField txtAccountScansTransactionCount;
	private JTextField txtAccountScansTransactionInXDays;
	private JTextField txtAgeRequireCarding;
	/**
	 * Mapped to the use_2d_scanner property by load and save.
	 */
	private HBCheckBox cbUsing2DScanner = new HBCheckBox("");

	/**
	 * Create the dialog with escape.
	 */
	public DialogSetupAgeVerification(HBUser u) {
		// The user goes to the parent dialog here and to ProductType.getMetaData when the table is
		// built below.
		super(u);
		setTitle("Age Verification Setup");
		setBounds(100, 100, 1037, 590);
		// With a null layout nothing resizes with the window, and a new control without explicit
		// bounds like those below has zero size and does not show.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(665, 468, 169, 74);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		HBPanel panel = new HBPanel("Age Settings", true);
		panel.setBounds(12, 13, 502, 143);
		contentPanel.add(panel);
		panel.setLayout(null);

		// Kept as a field, unlike the other panels; it holds the product type table and its Set
		// and Clear buttons.
		panel_2 = new HBPanel("Product Type Age Restrictions", true);
		panel_2.setBounds(12, 167, 502, 290);
		contentPanel.add(panel_2);
		panel_2.setLayout(null);

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 23, 326, 256);
		panel_2.add(scrollPane);

		// The metadata receives this dialog as its callback, which is how a double-click on a row
		// reaches doSomethingWhenTableIsDoubleClicked; rows are added later by load, not here.
		tableProductType = new HBTable(ProductType.getMetaData(u, this, ProductType.MDI_AGE_ONLY));
		scrollPane.setViewportView(tableProductType);

		// Set prompts for a number for the selected product type and writes it to the database at
		// once, without waiting for Save.
		btnEdit = new HBButton("Set");
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ageRestrictionSet();
			}
		});
		btnEdit.setActionCommand("OK");
		btnEdit.setBounds(348, 23, 140, 56);
		panel_2.add(btnEdit);

		// Clear removes the selected product type's age requirement after a yes/no confirmation,
		// and it also writes immediately.
		HBButton btnclearagerestriction = new HBButton("Clear");
		btnclearagerestriction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ageRestrictionClear();
			}
		});
		btnclearagerestriction.setActionCommand("OK");
		btnclearagerestriction.setBounds(348, 90, 140, 56);
		panel_2.add(btnclearagerestriction);

		// Save stores every other setting on this dialog as properties; Cancel leaves those
		// unsaved, but it cannot undo a Set or Clear that has already been written.
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setActionCommand("OK");
		btnSave.setBounds(844, 468, 169, 74);
		contentPanel.add(btnSave);

		cbRequireAge.setBounds(242, 63, 21, 23);
		panel.add(cbRequireAge);

		HBLabel lblRequireAge = new HBLabel("<html>Require Age on EVERY Transaction</html>");
		lblRequireAge.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRequireAge.setBounds(10, 63, 226, 23);
		panel.add(lblRequireAge);

		HBLabel label_3 = new HBLabel("<html>Note: If this is unselected, a birthday check will still be done for any product type restrictions listed below.</html>");
		label_3.setFontColorToGreen();
		label_3.setVerticalAlignment(SwingConstants.TOP);
		label_3.setBounds(164, 93, 328, 41);
		panel.add(label_3);

		HBLabel label_5 = new HBLabel("<html>Using 2D Scanner</html>");
		label_5.setHorizontalAlignment(SwingConstants.RIGHT);
		label_5.setBounds(10, 29, 226, 23);
		panel.add(label_5);

		// Starts unchecked, but load replaces this with the stored use_2d_scanner value, or checks
		// the box when that property is missing.
		cbUsing2DScanner.setSelected(false);
		cbUsing2DScanner.setBounds(242, 29, 21, 23);
		panel.add(cbUsing2DScanner);

		HBPanel panelBirthdayAcquiringMethods = new HBPanel("Birthday Aquiring Methods", true);
		panelBirthdayAcquiringMethods.setLayout(null);
		panelBirthdayAcquiringMethods.setBounds(524, 222, 491, 235);
		contentPanel.add(panelBirthdayAcquiringMethods);

		cbObtainFromAccount.setBounds(140, 23, 26, 23);
		panelBirthdayAcquiringMethods.add(cbObtainFromAccount);

		HBLabel lblObtainFromAccount = new HBLabel("Obtain from account");
		lblObtainFromAccount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblObtainFromAccount.setBounds(10, 23, 131, 23);
		panelBirthdayAcquiringMethods.add(lblObtainFromAccount);

		HBLabel lblnumberOfIdscans = new HBLabel("ID scans required to no longer require");
		lblnumberOfIdscans.setHorizontalAlignment(SwingConstants.LEFT);
		lblnumberOfIdscans.setBounds(215, 23, 238, 23);
		panelBirthdayAcquiringMethods.add(lblnumberOfIdscans);

		// The "0" set here is only a starting value: load overwrites it, and it puts "999" in this
		// field and the next two when their properties are missing or not whole numbers.
		txtAccountScansScanCount = new JTextField();
		txtAccountScansScanCount.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtAccountScansScanCount.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccountScansScanCount.setText("0");
		txtAccountScansScanCount.setColumns(10);
		txtAccountScansScanCount.setBounds(172, 23, 33, 23);
		panelBirthdayAcquiringMethods.add(txtAccountScansScanCount);

		HBLabel lblasLongAs = new HBLabel("ID as long as Account has completed");
		lblasLongAs.setHorizontalAlignment(SwingConstants.LEFT);
		lblasLongAs.setBounds(172, 47, 231, 23);
		panelBirthdayAcquiringMethods.add(lblasLongAs);

		txtAccountScansTransactionCount = new JTextField();
		txtAccountScansTransactionCount.setText("0");
		txtAccountScansTransactionCount.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccountScansTransactionCount.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtAccountScansTransactionCount.setColumns(10);
		txtAccountScansTransactionCount.setBounds(405, 49, 33, 23);
		panelBirthdayAcquiringMethods.add(txtAccountScansTransactionCount);

		HBLabel lblTransactionsInThe = new HBLabel("transactions in the last");
		lblTransactionsInThe.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransactionsInThe.setBounds(172, 71, 140, 23);
		panelBirthdayAcquiringMethods.add(lblTransactionsInThe);

		txtAccountScansTransactionInXDays = new JTextField();
		txtAccountScansTransactionInXDays.setText("0");
		txtAccountScansTransactionInXDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccountScansTransactionInXDays.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtAccountScansTransactionInXDays.setColumns(10);
		txtAccountScansTransactionInXDays.setBounds(316, 68, 33, 23);
		panelBirthdayAcquiringMethods.add(txtAccountScansTransactionInXDays);

		HBLabel lblDays = new HBLabel("days.");
		lblDays.setHorizontalAlignment(SwingConstants.LEFT);
		lblDays.setBounds(362, 71, 81, 23);
		panelBirthdayAcquiringMethods.add(lblDays);

		HBLabel lblAllowBypassOption = new HBLabel("Allow Bypass Option");
		lblAllowBypassOption.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAllowBypassOption.setBounds(10, 192, 131, 23);
		panelBirthdayAcquiringMethods.add(lblAllowBypassOption);

		cbAllowBypass.setSelected(false);
		cbAllowBypass.setBounds(140, 192, 26, 23);
		panelBirthdayAcquiringMethods.add(cbAllowBypass);

		HBLabel lblUseWhenCustomer = new HBLabel("<html>Note: Only use when customer appears older than 35.");
		lblUseWhenCustomer.setFontColorToGreen();
		lblUseWhenCustomer.setVerticalAlignment(SwingConstants.TOP);
		lblUseWhenCustomer.setBounds(172, 192, 281, 41);
		panelBirthdayAcquiringMethods.add(lblUseWhenCustomer);

		lblWarningAboutMinimumCardingAge.setVerticalAlignment(SwingConstants.TOP);
		lblWarningAboutMinimumCardingAge.setForeground(Color.RED);
		lblWarningAboutMinimumCardingAge.setBounds(172, 95, 281, 23);
		panelBirthdayAcquiringMethods.add(lblWarningAboutMinimumCardingAge);

		HBLabel label = new HBLabel("<html>or younger.</html>");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setForeground(Color.RED);
		label.setBounds(357, 119, 143, 23);
		panelBirthdayAcquiringMethods.add(label);

		// Unlike its neighbours, this field is not centred; load copies the raw
		// age_require_carding text into it, falling back to "0".
		txtAgeRequireCarding = new JTextField();
		txtAgeRequireCarding.setBounds(316, 115, 33, 23);
		panelBirthdayAcquiringMethods.add(txtAgeRequireCarding);
		txtAgeRequireCarding.setFont(new Font("Tahoma", Font.BOLD, 11));
		txtAgeRequireCarding.setText("0");
		txtAgeRequireCarding.setColumns(10);

		HBLabel label_1 = new HBLabel("where the customer is");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1.setForeground(Color.RED);
		label_1.setBounds(172, 119, 143, 23);
		panelBirthdayAcquiringMethods.add(label_1);

		HBLabel label_2 = new HBLabel("<html>Warning: If dealing with tobacco, the FDA states you must card anyone under 30.");
		label_2.setFontColorToYellow();
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setBounds(172, 140, 281, 41);
		panelBirthdayAcquiringMethods.add(label_2);

		HBPanel panel_1 = new HBPanel("Age Warning Notifications", true);
		panel_1.setBounds(524, 13, 491, 198);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);

		HBLabel lblMinimumTobaccoAge = new HBLabel("Minimum Tobacco Age");
		lblMinimumTobaccoAge.setText("Restricted Product #1");
		lblMinimumTobaccoAge.setBounds(10, 95, 139, 38);
		panel_1.add(lblMinimumTobaccoAge);
		lblMinimumTobaccoAge.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblMinimumAlcoholAge = new HBLabel("Minimum Alcohol Age");
		lblMinimumAlcoholAge.setText("Restricted Product #2");
		lblMinimumAlcoholAge.setBounds(10, 146, 139, 38);
		panel_1.add(lblMinimumAlcoholAge);
		lblMinimumAlcoholAge.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel label_4 = new HBLabel("<html>Warning: These values are displayed in the top right of the screen when doing a transactions. In addition, they are provided as a warning when an ID is scanned. They do not provide any restrictions. The restrictions MUST be set in the Product Types. Leave blank if you don't want them to appear.</html>");
		label_4.setFontColorToYellow();
		label_4.setVerticalAlignment(SwingConstants.TOP);
		label_4.setBounds(10, 25, 464, 73);
		panel_1.add(label_4);

		// setRequireValue(false) allows a blank title; whether a blank is acceptable is decided by
		// the pairing checks in save.
		txtAgeRestriction1Title = new HBTextField("Age Restriction #1 Title", 1, true);
		txtAgeRestriction1Title.setRequireValue(false);
		txtAgeRestriction1Title.setMax(7);
		txtAgeRestriction1Title.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAgeRestriction1Title.setColumns(10);
		txtAgeRestriction1Title.setBounds(159, 95, 129, 38);
		panel_1.add(txtAgeRestriction1Title);

		// save reads this field with validateInteger, so a blank age arrives as null and is passed
		// to the property's setValue as null.
		txtAgeRestriction1Age = new HBTextField("Age Restriction #1 Age", 2, true);
		txtAgeRestriction1Age.setRequireValue(false);
		txtAgeRestriction1Age.setBounds(429, 95, 45, 38);
		panel_1.add(txtAgeRestriction1Age);
		txtAgeRestriction1Age.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAgeRestriction1Age.setColumns(10);

		txtAgeRestriction2Title = new HBTextField("Age Restriction #2 Title", 1, true);
		txtAgeRestriction2Title.setRequireValue(false);
		txtAgeRestriction2Title.setMax(7);
		txtAgeRestriction2Title.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAgeRestriction2Title.setColumns(10);
		txtAgeRestriction2Title.setBounds(159, 146, 129, 38);
		panel_1.add(txtAgeRestriction2Title);

		txtAgeRestriction2Age = new HBTextField("Age Restriction #2 Age", 2, true);
		txtAgeRestriction2Age.setRequireValue(false);
		txtAgeRestriction2Age.setBounds(429, 146, 45, 38);
		panel_1.add(txtAgeRestriction2Age);
		txtAgeRestriction2Age.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtAgeRestriction2Age.setColumns(10);

		HBLabel lblAgeRestriction_1 = new HBLabel("Minimum Alcohol Age");
		lblAgeRestriction_1.setText("Age Restriction #2");
		lblAgeRestriction_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAgeRestriction_1.setBounds(306, 147, 113, 38);
		panel_1.add(lblAgeRestriction_1);

		HBLabel lblAgeRestriction = new HBLabel("Minimum Tobacco Age");
		lblAgeRestriction.setText("Age Restriction #1");
		lblAgeRestriction.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAgeRestriction.setBounds(298, 95, 121, 38);
		panel_1.add(lblAgeRestriction);

		lblNotesToDev.setBounds(22, 468, 226, 27);
		contentPanel.add(lblNotesToDev);
		lblNotesToDev.setFontSize(12);

		cboTobaccoWarning.setBounds(247, 466, 226, 38);
		contentPanel.add(cboTobaccoWarning);
		cboTobaccoWarning.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Item order fixes what a stored index means: 0 is "Warning On" and 1 is "Warning Off".
		cboTobaccoWarning.setModel(new DefaultComboBoxModel<>(new String[] {"Warning On", "Warning Off"}));

		cboAlcoholWarning.setBounds(247, 517, 226, 38);
		contentPanel.add(cboAlcoholWarning);
		cboAlcoholWarning.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboAlcoholWarning.setModel(new DefaultComboBoxModel<>(new String[] {"Warning On", "Warning Off"}));
		// Only the alcohol box is preset here; load sets both boxes again from their properties.
		cboAlcoholWarning.setSelectedIndex(0);

		// Hidden controls still take part in load and save, so both warning indexes keep being
		// read and written even though the user cannot change them in this dialog.
		cboAlcoholWarning.setVisible(false);
		cboTobaccoWarning.setVisible(false);
		lblNotesToDev.setVisible(false);
		// load must run last, because it writes to fields such as the warning text fields, which
		// are only assigned earlier in this constructor; calling it sooner would meet null fields.
		load();
	}

	/**
	 * Clears the age requirement of the selected product type. Without a selection it only shows a
	 * message. On Yes it sets the requirement to null, saves the product type through
	 * updateOrInsert on the handle from SmokeUtils.getDB(), and hands the changed object back to
	 * the table's selected row. No, or closing the prompt, changes nothing.
	 */
	protected void ageRestrictionClear() {
		HBObject hbo = tableProductType.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			// The cast relies on load having filled this table only with ProductType rows.
			ProductType pt = (ProductType)hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear the age restriction for " + pt.getName() + "?", "Clear?", JOptionPane.YES_NO_OPTION);
			// No, or closing the prompt, leaves the row unchanged.
			if (fb == JOptionPane.YES_OPTION) {
				pt.setAgeRequirement(null);
				pt.updateOrInsert(SmokeUtils.getDB());
				// The row is refreshed from the same object that was just written, so the table
				// shows the new state without reloading every product type.
				tableProductType.updateSelectedRow(pt);
			}
		}
	}

	/**
	 * Prompts for a new minimum age for the selected product type and stores it. The prompt
	 * repeats until Integer.parseInt accepts the text or the user cancels. For example, "abc"
	 * shows an error and asks again with the old value prefilled, "21" ends the loop with age 21,
	 * and Cancel leaves age null so nothing is written.
	 */
	protected void ageRestrictionSet() {
		HBObject hbo = tableProductType.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ProductType pt = (ProductType)hbo;

			// The prompt is prefilled with the current requirement, or left empty when the type
			// has none.
			String defaultAge = "";
			if (pt.getAgeRequirement() != null)
				defaultAge = String.valueOf(pt.getAgeRequirement());
			Integer age = null;
			// age stays null until a parse succeeds, and that null is what keeps the loop going
			// after a bad entry.
			while (age == null) {
				// showInputDialog returns null when the prompt is cancelled or closed, which is
				// the only exit from the loop other than a valid number.
				String ageString = JOptionPane.showInputDialog(this, "What is the new age requirement for " + pt.getName() + "?", defaultAge);
				if (ageString == null) {
					break; //CANCELLED.
				} else {
					try {
						// parseInt accepts a leading sign but no spaces or decimals, so "-3" is
						// taken as -3, while " 21" and "21.5" are rejected and prompt again.
						age = Integer.parseInt(ageString); //WILL THROW EXCEPTION IF BAD. SHOW MESSAGE AND RUN LOOP AGAIN.
					} catch (NumberFormatException ex) {
						JOptionPane.showMessageDialog(this, "Must be a valid number.");
					}
				}
			}

			// A null here means the user cancelled, and the product type is left untouched.
			if (age != null) {
				pt.setAgeRequirement(age);
				pt.updateOrInsert(SmokeUtils.getDB());
				tableProductType.updateSelectedRow(pt);
			}
		}
	}

	/**
	 * Fills the table with active product types and sets every control from its property. Each
	 * property is read in its own try block, so one missing or malformed entry only drops that
	 * control to its default and logs the problem, while the rest still load. A missing property
	 * checks the birthday and 2D scanner boxes but unchecks the account and bypass boxes.
	 */
	private void load() {
		//PRODUCT TYPE AGE RESTRICTIONS
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			if (!pt.makeBackgroundGray()) //SKIP ROWS SHOWN AS GRAY
				tableProductType.addRow(pt);
		}

		//REQUIRE BIRTHDAY
		try {
			// getBooleanValue can return null, and a null leaves the box unchecked, whereas a
			// missing property, caught below, checks it.
			Boolean requireBirthday = SMoKEProperties.getProperty("record_birthday").getBooleanValue();
			cbRequireAge.setSelected(requireBirthday != null && requireBirthday);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			// A missing record_birthday is logged and checks the box, the opposite of the null
			// case above.
			cbRequireAge.setSelected(true);
		}

		//USE 2D SCANNER
		try {
			Boolean using2DScanner = SMoKEProperties.getProperty("use_2d_scanner").getBooleanValue();
			cbUsing2DScanner.setSelected(using2DScanner != null && using2DScanner);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			// The same missing-property rule as record_birthday: the 2D scanner box ends up
			// checked.
			cbUsing2DScanner.setSelected(true);
		}

		// Each field starts empty, so a field whose property read fails shows blank rather than an
		// older value.
		txtAgeRestriction1Title.setText("");
		txtAgeRestriction1Age.setText("");
		txtAgeRestriction2Title.setText("");
		txtAgeRestriction2Age.setText("");
		txtAgeRequireCarding.setText("0");

		//AGE RESTRICTION WARNING TITLE 1
		try {
			// The stored text goes in through setObject; a missing property leaves the title
			// blank.
			txtAgeRestriction1Title.setObject(SMoKEProperties.getProperty("age_restriction_warning_1_title").getValue());
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAgeRestriction1Title.setText("");
		}

		//AGE RESTRICTION WARNING AGE 1
		try {
			txtAgeRestriction1Age.setObject(SMoKEProperties.getProperty("age_restriction_warning_1_age").getValue());
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAgeRestriction1Age.setText("");
		}

		//AGE RESTRICTION WARNING TITLE 2
		try {
			txtAgeRestriction2Title.setObject(SMoKEProperties.getProperty("age_restriction_warning_2_title").getValue());
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAgeRestriction2Title.setText("");
		}

		//AGE RESTRICTION WARNING AGE 2
		try {
			// Read into a local first, then passed to setObject; the effect matches the other
			// three warning fields.
			Object o = SMoKEProperties.getProperty("age_restriction_warning_2_age").getValue();
			txtAgeRestriction2Age.setObject(o);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAgeRestriction2Age.setText("");
		}

		//AGE REQUIRE CARDING
		try {
			// The carding age is copied as raw text with no numeric check here; save is where it
			// is validated.
			txtAgeRequireCarding.setText(SMoKEProperties.getProperty("age_require_carding").getValue());
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAgeRequireCarding.setText("0");
		}

		//AGE TOBACCO WARNING
		try {
			// The value is the combo index as text, so "1" selects "Warning Off"; text that is not
			// a whole number falls back to index 0.
			String tobaccoWarning = SMoKEProperties.getProperty("age_tobacco_warning").getValue();
			try {
				int tobaccoWarningIndex = Integer.parseInt(tobaccoWarning);
				cboTobaccoWarning.setSelectedIndex(tobaccoWarningIndex);
			} catch (NumberFormatException ex) {
				LOGGER.error("Invalid value for property. Name=age_tobacco_warning" + " | " + "Value=" + tobaccoWarning);
				cboTobaccoWarning.setSelectedIndex(0);
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			// A missing property also falls back to index 0, "Warning On".
			cboTobaccoWarning.setSelectedIndex(0);
		}

		//AGE ALCOHOL WARNING
		try {
			// The same index scheme as the tobacco warning, applied to the alcohol box.
			String alcoholWarning = SMoKEProperties.getProperty("age_alcohol_warning").getValue();
			try {
				int tobaccoWarningIndex = Integer.parseInt(alcoholWarning);
				cboAlcoholWarning.setSelectedIndex(tobaccoWarningIndex);
			} catch (NumberFormatException ex) {
				LOGGER.error("Invalid value for property. Name=age_alcohol_warning" + " | " + "Value=" + alcoholWarning);
				cboAlcoholWarning.setSelectedIndex(0);
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			cboAlcoholWarning.setSelectedIndex(0);
		}

		//OBTAIN FROM ACCOUNT
		try {
			String obtainFromAccount = SMoKEProperties.getProperty("age_obtain_from_account").getValue();
			// BooleanUtils.toBoolean maps strings such as "true", "yes" and "on", in any case, to
			// true, and any other text or null to false, so an unrecognised value unchecks the box
			// without logging.
			boolean obtainFromAccountBoolean = BooleanUtils.toBoolean(obtainFromAccount);
			cbObtainFromAccount.setSelected(obtainFromAccountBoolean);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			cbObtainFromAccount.setSelected(false);
		}

		//OBTAIN FROM ACCOUNT - X SCANS REQUIRED
		try {
			// A whole-number text is shown as stored, while anything else, or a missing property,
			// puts "999" in the field; for example "3" shows 3, while "three" is logged and shows
			// 999.
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_x_scans_required").getValue();
			try {
				Integer.parseInt(value); //THIS JUST DOES VALIDATION, SINCE VALUE REMAINS A STRING
				txtAccountScansScanCount.setText(value);
			} catch (NumberFormatException ex) {
				LOGGER.error("Invalid value for property. Name=age_obtain_from_loyalty_x_scans_required" + " | " + "Value=" + value);
				txtAccountScansScanCount.setText("999");
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAccountScansScanCount.setText("999");
		}

		//OBTAIN FROM ACCOUNT - AS LONG AS X TRANSACTIONS AND ARE COMPLETED IN LAST Y DAYS
		try {
			// The same check-and-fallback pattern as the scan count, applied to the transaction
			// count.
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_as_long_as_x_transactions").getValue();
			try {
				Integer.parseInt(value); //THIS JUST DOES VALIDATION, SINCE VALUE REMAINS A STRING
				txtAccountScansTransactionCount.setText(value);
			} catch (NumberFormatException ex) {
				LOGGER.error("Invalid value for property. Name=age_obtain_from_loyalty_scans_required_as_long_as_x_transactions" + " | " + "Value=" + value);
				txtAccountScansTransactionCount.setText("999");
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAccountScansTransactionCount.setText("999");
		}

		// The same check-and-fallback pattern again, applied to the number of days.
		try {
			String value = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days").getValue();
			try {
				Integer.parseInt(value); //THIS JUST DOES VALIDATION, SINCE VALUE REMAINS A STRING
				txtAccountScansTransactionInXDays.setText(value);
			} catch (NumberFormatException ex) {
				LOGGER.error("Invalid value for property. Name=age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days" + " | " + "Value=" + value);
				txtAccountScansTransactionInXDays.setText("999");
			}
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			txtAccountScansTransactionInXDays.setText("999");
		}

		//ALLOW BYPASS
		try {
			// Parsed the same way as age_obtain_from_account, so only a recognised true string
			// checks the box.
			String allowBypass = SMoKEProperties.getProperty("age_allow_bypass").getValue();
			boolean allowBypassBoolean = BooleanUtils.toBoolean(allowBypass);
			cbAllowBypass.setSelected(allowBypassBoolean);
		} catch (ExceptionPropertyMissing ex) {
			LOGGER.error(ex.getMessage());
			cbAllowBypass.setSelected(false);
		}
	}

	/**
	 * Validates every input, then writes fourteen properties and hides the dialog. All checks run
	 * before any property is fetched or written, so when a check throws ExceptionSaveProblem
	 * nothing is stored, and the catch at the end shows its message and leaves the dialog open for
	 * correction.
	 */
	protected void save() {
		// Backgrounds are reset first, so red marks from an earlier failed attempt clear before
		// this attempt's checks run.
		try {
			//BLANK WARNINGS AGE ERRORS
			txtAgeRestriction1Age.setBackground(Color.WHITE);
			txtAgeRestriction2Age.setBackground(Color.WHITE);
			txtAccountScansScanCount.setBackground(Color.WHITE);
			txtAccountScansTransactionCount.setBackground(Color.WHITE);
			txtAccountScansTransactionInXDays.setBackground(Color.WHITE);
			//VALIDATE INPUTS AND ADVISE USER OF PROBLEMS
			boolean requireBirthday = cbRequireAge.isSelected();
			boolean use2dScanner = cbUsing2DScanner.isSelected();
			String ageRestriction1Title = txtAgeRestriction1Title.validateString(); //CAN BE NULL
			Integer ageRestriction1Age = txtAgeRestriction1Age.validateInteger(); //CAN BE NULL
			String ageRestriction2Title = txtAgeRestriction2Title.validateString(); //CAN BE NULL
			Integer ageRestriction2Age = txtAgeRestriction2Age.validateInteger(); //CAN BE NULL
			// These checks run in order and the first failure wins: title without age, then age
			// without title, for #1 and then #2, and finally #2 filled while #1 is blank. For
			// example, title #1 "BEER" with a blank age flags the age field, while both #2 halves
			// filled with #1 blank passes the first four checks and fails the last.
			if (ageRestriction1Title != null && ageRestriction1Age == null) {
				txtAgeRestriction1Age.setColorSchemeError();
				throw new ExceptionSaveProblem("If you provide a title for Age Restriction #1, then you must provide an age.");
			} else if (ageRestriction1Age != null && ageRestriction1Title == null) {
				txtAgeRestriction1Title.setColorSchemeError();
				throw new ExceptionSaveProblem("If you provide a age for Age Restriction #1, then you must provide an title.");
			} else if (ageRestriction2Title != null && ageRestriction2Age == null) {
				txtAgeRestriction2Age.setColorSchemeError();
				throw new ExceptionSaveProblem("If you provide a title for Age Restriction #2, then you must provide an age.");
			} else if (ageRestriction2Age != null && ageRestriction2Title == null) {
				txtAgeRestriction2Title.setColorSchemeError();
				throw new ExceptionSaveProblem("If you provide a age for Age Restriction #2, then you must provide an title.");
			} else if (ageRestriction2Title != null && ageRestriction2Age != null && (ageRestriction1Title == null || ageRestriction1Age == null)) {
				throw new ExceptionSaveProblem("Must fill out Age Restriction #1 before you can fill out Age Restriction #2.");
			}
			// The carding age keeps the typed text; only its parse is checked, so "21" is stored
			// as the string "21".
			String ageRequireCarding = txtAgeRequireCarding.getText();
			try {
				Integer.parseInt(ageRequireCarding); //THIS IS JUST TO VALIDATE input. NOT USED.
			} catch (NumberFormatException ex) {
				txtAgeRequireCarding.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Value for required carding must be a number.");
			}
			// The hidden combo boxes contribute their current index, which is whatever load
			// selected.
			int alcoholWarning = cboAlcoholWarning.getSelectedIndex();
			int tobaccoWarning = cboTobaccoWarning.getSelectedIndex();
			boolean obtainAgeFromAccount = cbObtainFromAccount.isSelected();
			boolean allowBypass = cbAllowBypass.isSelected();
			// Each account threshold is read as text and checked with parseInt; on failure the
			// field turns red and the save stops before anything is written.
			String obtainAgeFromAccountXScansRequired = txtAccountScansScanCount.getText();
			try {
				Integer.parseInt(obtainAgeFromAccountXScansRequired); //THIS IS JUST TO VALIDATE input. NOT USED.
			} catch (NumberFormatException ex) {
				txtAccountScansScanCount.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Value for number of scans required must be a number.");
			}
			String obtainAgeFromAccountAsLongAsXTransactions = txtAccountScansTransactionCount.getText();
			try {
				Integer.parseInt(obtainAgeFromAccountAsLongAsXTransactions); //THIS IS JUST TO VALIDATE input. NOT USED.
			} catch (NumberFormatException ex) {
				txtAccountScansTransactionCount.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Value for number of transactions must be a number.");
			}
			String obtainAgeFromAccountAreCompletedInLastXDays = txtAccountScansTransactionInXDays.getText();
			SMoKEProperty spUse2dScanner, spRequireBirthday, spAgeRestriction1Title, spAgeRestriction1Age, spAgeRestriction2Title, spAgeRestriction2Age, spAgeRequireCarding,
				spAgeTobaccoWarning, spAgeAlcoholWarning, spObtainAgeFromAccount, spAllowBypass, spObtainAgeFromAccountXScansRequired,
				spObtainAgeFromAccountAsLongAsXTransactions, spObtainAgeFromAccountAreCompletedInLastXDays;
			try {
				Integer.parseInt(obtainAgeFromAccountAreCompletedInLastXDays); //THIS IS JUST TO VALIDATE input. NOT USED.
				spUse2dScanner = null;
				spRequireBirthday = null;
				spAgeRestriction1Title = null;
				spAgeRestriction1Age = null;
				spAgeRestriction2Title = null;
				spAgeRestriction2Age = null;
				spAgeRequireCarding = null;
				spAgeTobaccoWarning = null;
				spAgeAlcoholWarning = null;
				spObtainAgeFromAccount = null;
				spAllowBypass = null;
				spObtainAgeFromAccountXScansRequired = null;
				spObtainAgeFromAccountAsLongAsXTransactions = null;
				spObtainAgeFromAccountAreCompletedInLastXDays = null;
			} catch (NumberFormatException ex) {
				txtAccountScansTransactionInXDays.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Value for number of days must be an number.");
			}
			// Each property is fetched if it exists; otherwise a new SMoKEProperty with the same
			// name is built, so each updateOrInsertProperty call below gets an object whatever the
			// stored state.
			try {
				spUse2dScanner = SMoKEProperties.getProperty("use_2d_scanner");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spUse2dScanner = new SMoKEProperty("Transaction", "use_2d_scanner", null, "Using 2d Scanner", 1, true);
			}
			try {
				spRequireBirthday = SMoKEProperties.getProperty("record_birthday");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spRequireBirthday = new SMoKEProperty("Transaction", "record_birthday", null, "Require a birthday for transactions", 1, true);
			}
			try {
				spAgeRestriction1Title = SMoKEProperties.getProperty("age_restriction_warning_1_title");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeRestriction1Title = new SMoKEProperty("Transaction", "age_restriction_warning_1_title", null, "Age Restriction Warning #1 Title", 1, true);
			}
			try {
				spAgeRestriction1Age = SMoKEProperties.getProperty("age_restriction_warning_1_age");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeRestriction1Age = new SMoKEProperty("Transaction", "age_restriction_warning_1_age", null, "Age Restriction Warning #1 Age", 1, true);
			}
			try {
				spAgeRestriction2Title = SMoKEProperties.getProperty("age_restriction_warning_2_title");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeRestriction2Title = new SMoKEProperty("Transaction", "age_restriction_warning_2_title", null, "Age Restriction Warning #2 Title", 1, true);
			}
			try {
				spAgeRestriction2Age = SMoKEProperties.getProperty("age_restriction_warning_2_age");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeRestriction2Age = new SMoKEProperty("Transaction", "age_restriction_warning_2_age", null, "Age Restriction Warning #2 Age", 1, true);
			}
			try {
				spAgeRequireCarding = SMoKEProperties.getProperty("age_require_carding");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeRequireCarding = new SMoKEProperty("Transaction", "age_require_carding", null, "Federal Law Mandated Limit", 27, true);
			}
			try {
				spAgeTobaccoWarning = SMoKEProperties.getProperty("age_tobacco_warning");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeTobaccoWarning = new SMoKEProperty("Transaction", "age_tobacco_warning", null, "Whether to provide a warning when not at the age for tobacco.", 1, true);
			}
			try {
				spAgeAlcoholWarning = SMoKEProperties.getProperty("age_alcohol_warning");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAgeAlcoholWarning = new SMoKEProperty("Transaction", "age_alcohol_warning", null, "Whether to provide a warning when not at the age for alcohol.", 1, true);
			}
			try {
				spObtainAgeFromAccount = SMoKEProperties.getProperty("age_obtain_from_account");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spObtainAgeFromAccount = new SMoKEProperty("Transaction", "age_obtain_from_account", null, "Whether to obtain a birthday from an account.", 20, true);
			}
			try {
				spObtainAgeFromAccountXScansRequired = SMoKEProperties.getProperty("age_obtain_from_loyalty_x_scans_required");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spObtainAgeFromAccountXScansRequired = new SMoKEProperty("Transaction", "age_obtain_from_loyalty_x_scans_required", null, "OBTAIN FROM ACCOUNT - X scans required by account",
					22, true);
			}
			try {
				spObtainAgeFromAccountAsLongAsXTransactions = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_as_long_as_x_transactions");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spObtainAgeFromAccountAsLongAsXTransactions = new SMoKEProperty("Transaction", "age_obtain_from_loyalty_scans_required_as_long_as_x_transactions", null,
					"OBTAIN FROM ACCOUNT - as long as X transactions", 23, true);
			}
			try {
				spObtainAgeFromAccountAreCompletedInLastXDays = SMoKEProperties.getProperty("age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spObtainAgeFromAccountAreCompletedInLastXDays = new SMoKEProperty("Transaction", "age_obtain_from_loyalty_scans_required_are_completed_in_last_x_days", null,
					"OBTAIN FROM ACCOUNT - are completed in last X days", 24, true);
			}
			try {
				spAllowBypass = SMoKEProperties.getProperty("age_allow_bypass");
			} catch (ExceptionPropertyMissing e) { //PROPERTY MISSING. CREATE A NEW ONE.
				spAllowBypass = new SMoKEProperty("Transaction", "age_allow_bypass", null, "Whether to allow a bypass of carding if customer appears over 35.", 25, true);
			}
			// Values keep their Java types: booleans for check boxes, possibly-null Integers for
			// the warning ages, ints for the combo indexes and strings for the carding age and
			// account thresholds; load reads them back with getBooleanValue, getValue and
			// parseInt.
			spUse2dScanner.setValue(use2dScanner);
			spRequireBirthday.setValue(requireBirthday);
			spAgeRestriction1Title.setValue(ageRestriction1Title);
			spAgeRestriction1Age.setValue(ageRestriction1Age);
			spAgeRestriction2Title.setValue(ageRestriction2Title);
			spAgeRestriction2Age.setValue(ageRestriction2Age);
			spAgeRequireCarding.setValue(ageRequireCarding);
			spAgeTobaccoWarning.setValue(tobaccoWarning);
			spAgeAlcoholWarning.setValue(alcoholWarning);
			spObtainAgeFromAccount.setValue(obtainAgeFromAccount);
			spObtainAgeFromAccountXScansRequired.setValue(obtainAgeFromAccountXScansRequired);
			spObtainAgeFromAccountAsLongAsXTransactions.setValue(obtainAgeFromAccountAsLongAsXTransactions);
			spObtainAgeFromAccountAreCompletedInLastXDays.setValue(obtainAgeFromAccountAreCompletedInLastXDays);
			spAllowBypass.setValue(allowBypass);
			// Writes start only after all fourteen values have been assigned, and none of these
			// calls is inside a check that could still abort the save.
			SMoKEProperties.updateOrInsertProperty(spRequireBirthday, true);
			SMoKEProperties.updateOrInsertProperty(spUse2dScanner, true);
			SMoKEProperties.updateOrInsertProperty(spAgeRestriction1Title, true);
			SMoKEProperties.updateOrInsertProperty(spAgeRestriction1Age, true);
			SMoKEProperties.updateOrInsertProperty(spAgeRestriction2Title, true);
			SMoKEProperties.updateOrInsertProperty(spAgeRestriction2Age, true);
			SMoKEProperties.updateOrInsertProperty(spAgeRequireCarding, true);
			SMoKEProperties.updateOrInsertProperty(spAgeTobaccoWarning, true);
			SMoKEProperties.updateOrInsertProperty(spAgeAlcoholWarning, true);
			SMoKEProperties.updateOrInsertProperty(spObtainAgeFromAccount, true);
			SMoKEProperties.updateOrInsertProperty(spObtainAgeFromAccountXScansRequired, true);
			SMoKEProperties.updateOrInsertProperty(spObtainAgeFromAccountAsLongAsXTransactions, true);
			SMoKEProperties.updateOrInsertProperty(spObtainAgeFromAccountAreCompletedInLastXDays, true);
			SMoKEProperties.updateOrInsertProperty(spAllowBypass, true);
			// After the restart notice the dialog is hidden with setVisible(false), not through
			// close(), which Cancel uses.
			JOptionPane.showMessageDialog(this, "Restart " + SMoKEMetaData.getSystemName() + " to fully apply changes.");
			this.setVisible(false);
		} catch (ExceptionSaveProblem e) {
			// Only validation failures arrive here; the message is the one built at the failing
			// check, and the dialog stays open.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Selecting a row alone does nothing; changing an age needs a double-click or the Set or Clear
	 * button.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Ignores selectedObject; ageRestrictionSet reads the table's current selection itself, so a
	 * double-click behaves exactly like pressing Set.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		ageRestrictionSet();
	}

	/**
	 * Drag and drop on the table needs no handling in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
