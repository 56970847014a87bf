/*
 * Shows the drawer-opening count screen, where an employee enters how many of each bill and coin
 * are in the cash drawer, and saves that count for the station. The constructor builds a form with
 * absolute positions. When a user is given, it then fetches the database handle and loads the
 * expected cash, the date and the opening checklist. Every key release in a count field runs
 * updateTotal, which recomputes the opening cash and its difference from the expected cash in the
 * read-only currency fields. The OK button runs save, which checks the counts as whole numbers,
 * stores them, raises low-cash alerts and sets the completed flag and report that callers read
 * afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.checklist.ChecklistUtil;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.joda.time.DateTime;

/**
 * Drawer opening screen. <br>
 * The employee enters the count of cash in the drawer. <br>
 */
public class DialogDrawerOpen extends SMoKEDialogWithEscape {

	// serial id
	private static final long serialVersionUID = 2914434655418216734L;

	// gui
	private HBPanel contentPanel = new HBPanel(new Object());
	
	// buttons
	private HBButton okButton;
	
	// database object
	private  DatabaseAccessLocal db = null;

	// report
	private String report = "NOT COMPLETED!";

	// gui
	private JTextField txt1;
	/**
	 * Together with txt1, these are the count fields for each bill and for loose and rolled coins;
	 * each holds a quantity, except txtLarge, which holds the dollar sum of all large bills.
	 */
	private JTextField txt5;
	private JTextField txt10;
	private JTextField txt20;
	private JTextField txtLarge;
	private JTextField txtQuartersLoose;
	private JTextField txtQuartersRolled;
	/**
	 * Read-only currency fields: expected cash is set by load from the database, while opening
	 * cash and difference are written only by updateTotal and read back by save.
	 */
	private JFormattedTextField txtExpectedCash;
	private JFormattedTextField txtOpeningCash;
	private JFormattedTextField txtDifference;
	/**
	 * Free-text notes, stored unchanged with the count and appended to the report.
	 */
	private JTextArea txtNotes = new JTextArea();
	private JTextField txtNickelsLoose;
	private JTextField txtDimesLoose;
	private JTextField txtPenniesLoose;
	private JTextField txtPenniesRolled;
	private JTextField txtNickelsRolled;
	private JTextField txtDimesRolled;
	/**
	 * Text is filled in by load with the reporting day.
	 */
	private HBLabel lblDate = new HBLabel();

	/**
	 * This will build the GUI. <br>
	 */
	public DialogDrawerOpen(HBUser user) {
		// The superclass receives the user first. buildGUI runs for every instance, but setup and
		// loading are skipped when the user is null, which leaves db unassigned.
		super(user);
		buildGUI();
		if (user != null) {
			// setupGUI must run before load, because it assigns db and load queries it right away.
			setupGUI();
			load();
			}
		}
	
	/**
	 * This will load information into the GUI. <br>
	 */
	private void load() {
		// Expected cash is looked up by reporting day, store id and station database id, and
		// becomes the baseline that updateTotal subtracts from the counted total.
		double expected = db.getExpectedCashForOpening(SmokeUtils.getDayForReporting(), SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId() );
		txtExpectedCash.setValue(expected);
		// The current time is passed through SmokeUtils.getDayForReporting before formatting, so
		// the label shows the day it returns rather than the raw clock time.
		DateTime dateTime = SmokeUtils.getDayForReporting(new DateTime()
				.getMillis());
		lblDate.setText("Date: "
				+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES
						.format(dateTime.getMillis()));

		// Prints the opening checklist for this user with the "open" argument each time the dialog
		// loads.
		ChecklistUtil.printOpeningCheckList(user, "open");

	}

	/**
	*
	* This will setup the GUI for the event listeners. <br>
	*
	  */
	private void setupGUI() {
		db = SmokeUtils.getDB();
		// Starting opening cash and difference at zero gives save a Number to read even if no key
		// was ever released in a count field.
		txtOpeningCash.setValue(0);
		txtDifference.setValue(0);
		// Each of the thirteen count fields gets its own SelectAllTextFocusAdapter, bound to the
		// field it listens on.
		txt1.addFocusListener(new SelectAllTextFocusAdapter(txt1));
		txt5.addFocusListener(new SelectAllTextFocusAdapter(txt5));
		txt10.addFocusListener(new SelectAllTextFocusAdapter(txt10));
		txt20.addFocusListener(new SelectAllTextFocusAdapter(txt20));
		txtLarge.addFocusListener(new SelectAllTextFocusAdapter(txtLarge));
		txtQuartersLoose.addFocusListener(new SelectAllTextFocusAdapter(txtQuartersLoose));
		txtQuartersRolled.addFocusListener(new SelectAllTextFocusAdapter(txtQuartersRolled));
		txtNickelsLoose.addFocusListener(new SelectAllTextFocusAdapter(txtNickelsLoose));
		txtDimesLoose.addFocusListener(new SelectAllTextFocusAdapter(txtDimesLoose));
		txtPenniesLoose.addFocusListener(new SelectAllTextFocusAdapter(txtPenniesLoose));
		
		txtPenniesRolled.addFocusListener(new SelectAllTextFocusAdapter(txtPenniesRolled));
		txtNickelsRolled.addFocusListener(new SelectAllTextFocusAdapter(txtNickelsRolled));
		txtDimesRolled.addFocusListener(new SelectAllTextFocusAdapter(txtDimesRolled));
		
	}
	
	/**
	 * The will build the graphical user interface. <br>
	 */
	private void buildGUI() {
		setTitle("Opening Drawer");
		setBounds(100, 100, 692, 808);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is placed only by its setBounds call, so
		// resizing the dialog does not reflow anything.
		contentPanel.setLayout(null);
		
		// ok button
		{
			okButton = new HBButton("OK");
			okButton.setBounds(494, 688, 170, 74);
			okButton.setFont(HBLNFSettings.FONT_BUTTONS);
			contentPanel.add(okButton);
			// OK runs save, which hides the dialog only after a successful database write; a
			// failed check or write keeps it open.
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			okButton.setActionCommand("OK");
			// Making OK the root pane default button lets the Enter key trigger save as well.
			getRootPane().setDefaultButton(okButton);
			getRootPane().setDefaultButton(okButton);
		}
		
		// cancel button
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.setBounds(320, 688, 166, 74);
			cancelButton.setFont(HBLNFSettings.FONT_BUTTONS);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel goes through the overridden close, which logs before delegating;
					// completed stays false, so callers see the drawer as not opened.
					close();
				}
			});
		}
		
		// One shared red one-pixel border marks every instruction label on the form.
		Border border = BorderFactory.createLineBorder(Color.RED, 1);


		
		// label - employee id
		HBLabel lblEmployeeId = new HBLabel("Employee ID: " + (user != null ? user.getEmpId() : ""));
		lblEmployeeId.setBounds(21, 11, 323, 46);
		lblEmployeeId.setFont(HBLNFSettings.FONT_24);
		contentPanel.add(lblEmployeeId);
		
		// panel
		HBPanel panel = new HBPanel("Cash for Drawer", true, true);
		// This titled panel holds the bill row, the two coin rows and their hint labels, using
		// coordinates relative to the panel.
		panel.setBounds(19, 95, 648, 435);
		contentPanel.add(panel);
		panel.setLayout(null);

		// label "1"
		HBLabel label1 = new HBLabel("1");
		label1.setBounds(12, 44, 116, 29);
		panel.add(label1);
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		label1.setFont(HBLNFSettings.FONT_24);

		// text field - 1s
		txt1 = new JTextField();
		// Bill fields sit in one row at x = 12, 138, 264, 390 and 516. Each is 116 wide with a 10
		// pixel gap, and each label above uses the same x.
		txt1.setBounds(12, 84, 116, 73);
		panel.add(txt1);
		txt1.setColumns(10);
		txt1.setHorizontalAlignment(SwingConstants.CENTER);
		txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// text field - 5s
		txt5 = new JTextField();
		txt5.setBounds(138, 84, 116, 73);
		panel.add(txt5);
		txt5.setColumns(10);
		txt5.setHorizontalAlignment(SwingConstants.CENTER);
		txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// label - 5
		HBLabel label5 = new HBLabel("5");
		label5.setBounds(138, 44, 116, 29);
		panel.add(label5);
		label5.setHorizontalAlignment(SwingConstants.CENTER);
		label5.setFont(new Font("Tahoma", Font.PLAIN, 24));

		// text field - 10s
		txt10 = new JTextField();
		txt10.setBounds(264, 84, 116, 73);
		panel.add(txt10);
		txt10.setColumns(10);
		txt10.setHorizontalAlignment(SwingConstants.CENTER);
		txt10.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// label - 10
		HBLabel lbl10 = new HBLabel("10");
		lbl10.setBounds(264, 44, 116, 29);
		panel.add(lbl10);
		lbl10.setHorizontalAlignment(SwingConstants.CENTER);
		lbl10.setFont(new Font("Tahoma", Font.PLAIN, 24));

		// text field - 20s
		txt20 = new JTextField();
		txt20.setBounds(390, 84, 116, 73);
		panel.add(txt20);
		txt20.setColumns(10);
		txt20.setHorizontalAlignment(SwingConstants.CENTER);
		txt20.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// label - 20
		HBLabel lbl20 = new HBLabel("20");
		lbl20.setBounds(390, 44, 116, 29);
		panel.add(lbl20);
		lbl20.setHorizontalAlignment(SwingConstants.CENTER);
		lbl20.setFont(new Font("Tahoma", Font.PLAIN, 24));

		// text field - large
		txtLarge = new JTextField();
		txtLarge.setBounds(516, 84, 116, 73);
		panel.add(txtLarge);
		txtLarge.setColumns(10);
		txtLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// label - large
		HBLabel lblLarge = new HBLabel("Large Bills");
		lblLarge.setBounds(516, 44, 116, 29);
		panel.add(lblLarge);
		lblLarge.setHorizontalAlignment(SwingConstants.CENTER);
		lblLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));


		// The large bills box takes a dollar amount, which updateTotal adds as is, while the 1, 5,
		// 10 and 20 boxes are counts multiplied by their face value.
		HBLabel lblthisIsA = new HBLabel(
				"<html><center>This is a sum of<br>all large bills</html>");
		lblthisIsA.setBounds(516, 161, 116, 37);
		panel.add(lblthisIsA);
		lblthisIsA.setBorder(border);
		lblthisIsA.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblthisIsA.setForeground(Color.RED);
		lblthisIsA.setHorizontalAlignment(SwingConstants.CENTER);

		// Reminds the user that the four bill boxes take counts, matching how updateTotal
		// multiplies them.
		HBLabel lbltheseBoxesShould = new HBLabel(
				"<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
		lbltheseBoxesShould.setBounds(12, 161, 494, 37);
		panel.add(lbltheseBoxesShould);
		lbltheseBoxesShould.setBorder(border);
		lbltheseBoxesShould.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltheseBoxesShould.setForeground(Color.RED);
		lbltheseBoxesShould.setHorizontalAlignment(SwingConstants.CENTER);
		
		// panel
		HBPanel panel_1 = new HBPanel("Notes", true, true);
		panel_1.setBounds(318, 536, 348, 144);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		// scroll pane
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 22, 324, 106);
		panel_1.add(scrollPane);
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		// text area for notes
		scrollPane.setViewportView(txtNotes);
		
		// label - # of rolls
		HBLabel label = new HBLabel("<html><center># of rolls<br>in the drawer</html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(12, 371, 116, 37);
		label.setBorder(border);
		panel.add(label);
		
		// label - loose
		HBLabel labelLoose = new HBLabel("Loose");
		labelLoose.setHorizontalAlignment(SwingConstants.RIGHT);
		labelLoose.setFont(new Font("Tahoma", Font.PLAIN, 27));
		labelLoose.setBounds(12, 249, 116, 30);
		panel.add(labelLoose);

		// label - rolls
		HBLabel labelRolls = new HBLabel("Rolls");
		labelRolls.setHorizontalAlignment(SwingConstants.RIGHT);
		labelRolls.setFont(new Font("Tahoma", Font.PLAIN, 27));
		labelRolls.setBounds(12, 335, 116, 30);
		panel.add(labelRolls);
		
		// text field - dimes loose
		txtDimesLoose = new JTextField();
		txtDimesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesLoose.setColumns(10);
		txtDimesLoose.setBackground(Color.WHITE);
		// Coin columns reuse the bill column x values (quarters 138, dimes 264, nickels 390,
		// pennies 516), with loose counts at y 249 and roll counts at y 335.
		txtDimesLoose.setBounds(264, 249, 116, 73);
		panel.add(txtDimesLoose);
		
		// label - dimes
		HBLabel labelDimes = new HBLabel("Dimes");
		labelDimes.setHorizontalAlignment(SwingConstants.CENTER);
		labelDimes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		labelDimes.setBounds(264, 214, 116, 29);
		panel.add(labelDimes);
		
		// text field - pennies loose
		txtPenniesLoose = new JTextField();
		txtPenniesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesLoose.setColumns(10);
		txtPenniesLoose.setBackground(Color.WHITE);
		txtPenniesLoose.setBounds(516, 249, 116, 73);
		panel.add(txtPenniesLoose);
		
		// label - pennies
		HBLabel labelPennies = new HBLabel("Pennies");
		labelPennies.setHorizontalAlignment(SwingConstants.CENTER);
		labelPennies.setFont(new Font("Tahoma", Font.PLAIN, 24));
		labelPennies.setBounds(516, 214, 116, 29);
		panel.add(labelPennies);
		
		// text field - pennies rolled
		txtPenniesRolled = new JTextField();
		txtPenniesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesRolled.setBackground(Color.WHITE);
		txtPenniesRolled.setBounds(516, 335, 116, 73);
		panel.add(txtPenniesRolled);
		
		// text field - dimes rolled
		txtDimesRolled = new JTextField();
		txtDimesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesRolled.setColumns(10);
		txtDimesRolled.setBackground(Color.WHITE);
		txtDimesRolled.setBounds(264, 335, 116, 73);
		panel.add(txtDimesRolled);
		
		// label - quantity of change in the drawer
		HBLabel labelQuantity = new HBLabel("<html><center>Quantity of coin\r\n<br>in the drawer</html>");
		labelQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		labelQuantity.setForeground(Color.RED);
		labelQuantity.setFont(new Font("Tahoma", Font.BOLD, 11));
		labelQuantity.setBounds(12, 285, 116, 37);
		labelQuantity.setBorder(border);
		panel.add(labelQuantity);
		
		//label - quarters
		HBLabel labelQuarters = new HBLabel("Quarters");
		labelQuarters.setBounds(138, 214, 116, 29);
		panel.add(labelQuarters);
		labelQuarters.setHorizontalAlignment(SwingConstants.CENTER);
		labelQuarters.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// text field - quarters loose
		txtQuartersLoose = new JTextField();
		txtQuartersLoose.setBounds(138, 249, 116, 73);
		panel.add(txtQuartersLoose);
		txtQuartersLoose.setColumns(10);
		txtQuartersLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));

		// text field - quarters rolled
		txtQuartersRolled = new JTextField();
		txtQuartersRolled.setBounds(138, 335, 116, 73);
		panel.add(txtQuartersRolled);
		txtQuartersRolled.setColumns(10);
		txtQuartersRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		// label - nickels
		HBLabel labelNickels = new HBLabel("Nickels");
		labelNickels.setBounds(390, 214, 116, 29);
		panel.add(labelNickels);
		labelNickels.setHorizontalAlignment(SwingConstants.CENTER);
		labelNickels.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// text field - nickels loose
		txtNickelsLoose = new JTextField();
		txtNickelsLoose.setBounds(390, 249, 116, 73);
		panel.add(txtNickelsLoose);
		txtNickelsLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsLoose.setColumns(10);
		txtNickelsLoose.setBackground(Color.WHITE);
		
		// text field - nickels rolled
		txtNickelsRolled = new JTextField();
		txtNickelsRolled.setBounds(390, 335, 116, 73);
		panel.add(txtNickelsRolled);
		txtNickelsRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsRolled.setColumns(10);
		txtNickelsRolled.setBackground(Color.WHITE);
		
		// add key listeners to each of the fields for change so the total can be calculated
		
		// nickel rolls
		txtNickelsRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// nickels loose
		txtNickelsLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// quarter rolls
		txtQuartersRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// quarters loose
		txtQuartersLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// panel
		HBPanel panel_1a = new HBPanel(null, true, true);
		panel_1a.setBounds(19, 536, 288, 144);
		contentPanel.add(panel_1a);
		panel_1a.setLayout(null);
		
		// text field - expected cash
		txtExpectedCash = new JFormattedTextField(Constants.CURRENCY);
		txtExpectedCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtExpectedCash.setBounds(163, 20, 110, 29);
		panel_1a.add(txtExpectedCash);
		txtExpectedCash.setEnabled(false);
		txtExpectedCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtExpectedCash.setText("00000.00");
		txtExpectedCash.setColumns(10);
		
		// label - expected cash
		HBLabel lblPreviousDayEndingCash = new HBLabel("Expected Cash:");
		lblPreviousDayEndingCash.setBounds(0, 18, 153, 37);
		panel_1a.add(lblPreviousDayEndingCash);
		lblPreviousDayEndingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreviousDayEndingCash.setFont(new Font("Tahoma", Font.PLAIN, 20));

		HBLabel lblCashForDay = new HBLabel("Opening Cash:");
		lblCashForDay.setBounds(10, 56, 143, 37);
		panel_1a.add(lblCashForDay);
		lblCashForDay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCashForDay.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		// text field - opening cash 
		txtOpeningCash = new JFormattedTextField(Constants.CURRENCY);
		txtOpeningCash.setBounds(163, 58, 110, 29);
		panel_1a.add(txtOpeningCash);
		txtOpeningCash.setEnabled(false);
		txtOpeningCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtOpeningCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtOpeningCash.setColumns(10);
		
		// text field - difference
		txtDifference = new JFormattedTextField(Constants.CURRENCY);
		txtDifference.setBounds(163, 98, 110, 29);
		panel_1a.add(txtDifference);
		txtDifference.setEnabled(false);
		txtDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtDifference.setColumns(10);
		
		// label - difference
		HBLabel lblDifference = new HBLabel("Difference:");
		lblDifference.setBounds(20, 96, 133, 37);
		panel_1a.add(lblDifference);
		lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifference.setFont(new Font("Tahoma", Font.PLAIN, 20));
	
		// fire a key listener and update the total
		
		// while typing large bills, fire off total calculation
		txtLarge.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// while typing 20s, fire off total calculation
		txt20.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// while typing 10s, fire off total calculation
		txt10.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});	

		// while typing 5s, fire off total calculation
		txt5.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});	
				
		// while typing 1s, fire off total calculation
		txt1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});	
				
		// while typing pennies, fire off total calculation
		txtPenniesLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});	
		
		// dimes loose
		txtDimesLoose.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});	
		
		
		// pennies rolled
		txtPenniesRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		
		// dimes rolled
		txtDimesRolled.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTotal();
			}
		});
		

		// label - date
		lblDate.setBounds(21, 54, 292, 46);
		contentPanel.add(lblDate);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// button
		HBButton button = new HBButton("View<br>Previous<br>Closing");
		button.setFontSize(16);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Looks up and shows the last drawer closing before the current reporting day.
				viewPreviousClosing();
				}
			});
		button.setActionCommand("Cancel");
		button.setBounds(21, 688, 170, 74);
		contentPanel.add(button);
		}
	
	/**
	 * This will try to find the last closing and display the values. <br> 
	 */
	protected void viewPreviousClosing() {
		// The reporting day bounds the search: only a closing recorded before it is returned.
		DateTime dateTime = SmokeUtils.getDayForReporting();
		Integer stationId = SmokeUtils.getStationDatabaseId();
		
		// the previous closing is looked up for the main station
		stationId = SmokeUtils.getStationIdMain();
		
		// The lookup uses the main station id, so the closing shown belongs to the main station
		// even when another station is being opened.
		DrawerOpenCloseInformation doci = db
				.getLastClosingDrawerOpenCloseInformationLastBeforeThisDate(
						dateTime, stationId);
		// A null result means no earlier closing was found, and the warning names the reporting
		// day in the slash date format.
		if (doci != null) {
			DialogDrawerCloseViewer d = new DialogDrawerCloseViewer(user, doci);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageWarning(this,
					"Could not find the details of the drawer closing that happened before "
							+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES
									.format(dateTime.getMillis()) + "!");
			}
		}
	
	@Override
	protected void close() {

		// Logs the cancel, then leaves completed false so callers treat the drawer as not opened.
		LOGGER.info("DRAWER OPEN -> CANCEL CLICKED");
		super.close();
		}
	
	protected  void save() {
		
		// Validates all counts, saves them, then runs alerts and marks completion only if the
		// database write produced an id.
		LOGGER.info("DRAWER OPEN -> SAVING INFORMATION");

		// ready turns false on any count that fails to parse, but every field is still checked, so
		// all bad boxes turn red in one pass.
		boolean ready = true;
		// all text fields should be filled out - 1 - keep track of the values
		int c1 = 0;
		// The counters keep 0 for a field that fails to parse, and they are used only when every
		// field parsed.
		int c5 = 0;
		int c10 = 0;
		int c20 = 0;
		int cLarge = 0;
		int cQuartersLoose = 0;
		int cQuartersRolled = 0;
		int cDimesLoose = 0;
		int cDimesRolled= 0;
		int cNickelsLoose = 0;
		int cNickelsRolled = 0;
		int cPenniesLoose = 0;
		int cPenniesRolled = 0;
		
		// get each field
		try {
			// Integer.parseInt rejects empty text, decimals such as "2.5" and values beyond int
			// range, so each of these turns its box red; a signed value such as "-3" is accepted.
			c1 = Integer.parseInt(txt1.getText().trim());
		} catch (NumberFormatException ex) {txt1.setBackground(Color.RED);ready = false;}
		
		try {
			c5 = Integer.parseInt(txt5.getText().trim());
		} catch (NumberFormatException ex) {txt5.setBackground(Color.RED);ready = false;}
		
		try {
			c10 = Integer.parseInt(txt10.getText().trim());
		} catch (NumberFormatException ex) {txt10.setBackground(Color.RED);ready = false;}
		
		try {
			c20 = Integer.parseInt(txt20.getText().trim());
		} catch (NumberFormatException ex) {txt20.setBackground(Color.RED);ready = false;}
		
		try {
			cLarge = Integer.parseInt(txtLarge.getText().trim());
		} catch (NumberFormatException ex) {txtLarge.setBackground(Color.RED);ready = false;}
		
		try {
			cQuartersLoose = Integer.parseInt(txtQuartersLoose.getText().trim());
		} catch (NumberFormatException ex) {txtQuartersLoose.setBackground(Color.RED);ready = false;}
		
		try {
			cQuartersRolled = Integer.parseInt(txtQuartersRolled.getText().trim());
		} catch (NumberFormatException ex) {txtQuartersRolled.setBackground(Color.RED);ready = false;}		
		
		try {
			cDimesLoose = Integer.parseInt(txtDimesLoose.getText().trim());
		} catch (NumberFormatException ex) {txtDimesLoose.setBackground(Color.RED);ready = false;}		
		
		try {
			cDimesRolled = Integer.parseInt(txtDimesRolled.getText().trim());
		} catch (NumberFormatException ex) {txtDimesRolled.setBackground(Color.RED);ready = false;}		
		
		try {
			cNickelsLoose = Integer.parseInt(txtNickelsLoose.getText().trim());
		} catch (NumberFormatException ex) {txtNickelsLoose.setBackground(Color.RED);ready = false;}		
		
		try {
			cNickelsRolled = Integer.parseInt(txtNickelsRolled.getText().trim());
		} catch (NumberFormatException ex) {txtNickelsRolled.setBackground(Color.RED);ready = false;}	

		try {
			cPenniesLoose = Integer.parseInt(txtPenniesLoose.getText().trim());
		} catch (NumberFormatException ex) {txtPenniesLoose.setBackground(Color.RED);ready = false;}		
		
		try {
			cPenniesRolled = Integer.parseInt(txtPenniesRolled.getText().trim());
		} catch (NumberFormatException ex) {txtPenniesRolled.setBackground(Color.RED);ready = false;}	

		// These three values come from the display fields as updateTotal last left them and are
		// not recomputed from the parsed counts; the Number casts depend on load and setupGUI
		// having set values.
		double expected = ((Number)txtExpectedCash.getValue()).doubleValue();
		double opening = ((Number)txtOpeningCash.getValue()).doubleValue();
		double difference = ((Number)txtDifference.getValue()).doubleValue();
		String notes = txtNotes.getText();

		// every field must hold a valid count
		if (ready){
			
			// create the report
			if (difference != 0){
				// With expected 200 and counted 195.5, the report gains "Expected: 200.0",
				// "Counted: 195.5" and "Difference = -4.5"; the report text is appended to and
				// never reset.
				report += "\n\nExpected: "+expected;
				report += "\nCounted: "+opening;
				report += "\nDifference = "+difference;
			}else{
				// A zero difference records only the counted amount and notes that it matched
				// exactly.
				report += "\nCounted: "+opening;
				report += "\nExact Expected Amount";
			}
			
			report += "\n\nNotes: "+notes;
			
			LOGGER.info("DRAWER OPEN -> SAVING INFORMATION TO DATABASE");
			
			// save information
			DrawerOpenCloseInformation doci = new DrawerOpenCloseInformation(SmokeUtils.getStoreId(), SmokeUtils.getStationDatabaseId(), user.getId(), c1,c5,c10,c20,cLarge,cPenniesLoose,cPenniesRolled,
					cNickelsLoose, cNickelsRolled, cDimesLoose, cDimesRolled, cQuartersLoose, cQuartersRolled, expected, opening, difference, notes);
			// Builds the record from store, station, user id, every count, the three amounts and
			// the notes, then writes it through db.
			doci.updateOrInsert(db);

			// A null id after the write counts as failure: no message is shown, completed stays
			// false and the dialog stays open.
			boolean success = (doci.getId() != null);
			LOGGER.info("DRAWER OPEN -> INFORMATION SAVED TO DATABASE SUCCESSFULLY -> "+success);
			if (success){
				

				LOGGER.info("DRAWER OPEN -> SHOWING NOTIFICATIONS");
				
				// show a notification
				SmokeUtils.popupNotificationForDrawerOpenAndClose (Notification.TYPE_AFTER_OPEN);
								
				LOGGER.info("DRAWER OPEN -> CHECKING TO SEE IF SENDING NOTIFICATIONS");
				
				// sendNotifications stays false when the property is missing, so management text
				// alerts are off unless it is configured.
				Boolean sendNotifications = false;
				try {
					sendNotifications = SMoKEProperties.getBooleanValue("cash_drawer_notify_management_when_thresholds_are_exceeded");
				} catch (ExceptionPropertyMissing e) {
					e.printStackTrace();
				}
				
				// User warnings use the thresholds ending in "_user". For example, a "1s"
				// threshold of 10 with 6 counted adds "1s - Need 4".
				String lowOnCashTextMessageForUser= "";
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_rolls_pennies_user","Penny Rolls" , cPenniesRolled);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_rolls_nickels_user", "Nickel Rolls", cNickelsRolled);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_rolls_dimes_user",  "Dime Rolls", cDimesRolled);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_rolls_quarters_user", "Quarter Rolls", cQuartersRolled);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_1s_user", "1s", c1);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_5s_user", "5s", c5);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_10s_user", "10s", c10);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_20s_user", "20s", c20);
				lowOnCashTextMessageForUser+= checkForNotification("cash_drawer_notify_quantity_large_user", "Large Bills", cLarge);
				// The prompt appears only when at least one count is under its user threshold, and
				// the header is prefixed only then.
				if (lowOnCashTextMessageForUser.length()>0){
					lowOnCashTextMessageForUser = "Take a moment and buy the following from the safe.\n\n"+lowOnCashTextMessageForUser;
					JOptionPane.showMessageDialog(this, lowOnCashTextMessageForUser);
				}

				LOGGER.info("DRAWER OPEN -> SENDING NOTIFICATIONS -> "+sendNotifications);
				
				// check to see if we should send a notification or not
				if (sendNotifications){
					// The text message uses the threshold properties without the "_user" suffix,
					// so staff and management limits are set separately.
					String lowOnCashTextMessageForSMS = "";
					
					
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_rolls_pennies",
							"Penny Rolls", cPenniesRolled);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_rolls_nickels",
							"Nickel Rolls", cNickelsRolled);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_rolls_dimes",
							"Dime Rolls", cDimesRolled);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_rolls_quarters",
							"Quarter Rolls", cQuartersRolled);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_1s",
							"1s", c1);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_5s",
							"5s", c5);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_10s",
							"10s", c10);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_20s",
							"20s", c20);
					lowOnCashTextMessageForSMS += checkForNotification("cash_drawer_notify_quantity_large",
							"Large Bills", cLarge);

					// A text goes out under "cash_drawer_low" only when some denomination is
					// short, and it carries the station name, the current time and the shortage
					// lines.
					if (lowOnCashTextMessageForSMS.length() > 0) {

						// send text notification
						SmokeUtils
								.sendMessageToUsersAsText(
										"cash_drawer_low",
										"CASH DRAWER LOW.",
										"CASH DRAWER LOW\n"
												+ "Station: "
												+ SmokeUtils.getStation()
														.getStationName()
												+ "\n"
												+ "Date: "
												+ Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE
														.format(System
																.currentTimeMillis())
												+ "\n"
												+ lowOnCashTextMessageForSMS);

					}
				}

				LOGGER.info("DRAWER OPEN -> COMPLETED -> TRUE");
				// completed becomes true only here, after a successful write, and
				// wasDrawerSuccessfullyOpened reports this flag.
				completed = true;

				// Call forwarding is updated only after a successful opening.
				LOGGER.info("DRAWER OPEN -> UPDATING CALL FORWARDING");
				// update call forwarding status
				SmokeUtils.updateCallForwardingDrawerOpened();

				LOGGER.info("DRAWER OPEN -> CLOSING WINDOW");

				// Hides the dialog without disposing it, so wasDrawerSuccessfullyOpened and
				// getReport can still be read afterwards.
				setVisible(false);
			}
			
		
		}else{

			LOGGER.info("DRAWER OPEN -> INCOMPLETE INFORMATION");

			// Reached when any count failed to parse; the red boxes show which ones.
			JOptionPane.showMessageDialog(this, "Check the boxes that are red. Must have a value.");
		
		}
		

		
	}
	
	/**
	 * Returns a line telling how many are needed when the amount is below the configured threshold, otherwise an empty string. <br>
	 */
	private String checkForNotification(String propertyName, String currencyName, int amount) {
		// Starts empty, so a denomination at or above its threshold adds nothing to the caller's
		// message.
		String result = "";
		Integer notificationThreshold;
		try {
			notificationThreshold = SMoKEProperties
					.getIntegerValue(propertyName);
			// A missing property or a null threshold yields an empty string, so a denomination
			// with no setting never adds a line.
			if (null != notificationThreshold) {

				// With a threshold of 4 and 1 counted, this returns "Dime Rolls - Need 3" plus a
				// newline; a count of exactly 4 returns nothing.
				if (amount < notificationThreshold) {
					result += currencyName
							+ " - Need " + ( notificationThreshold - amount)+ "\n";
				}
			}
		} catch (ExceptionPropertyMissing e1) {
		}
		return result;
		}

	/**
	 * This will update the total in opening cash and also calculate the difference.
	 */
	private void updateTotal(){
		
		
		// Every box is reset to white first and turned red again below only if its text still
		// fails to parse, so a corrected box loses its highlight on the next key release.
		txt1.setBackground(Color.WHITE);
		txt5.setBackground(Color.WHITE);
		txt10.setBackground(Color.WHITE);
		txt20.setBackground(Color.WHITE);
		txtLarge.setBackground(Color.WHITE);

		txtQuartersLoose.setBackground(Color.WHITE);
		txtQuartersRolled.setBackground(Color.WHITE);
		
		
		txtDimesLoose.setBackground(Color.WHITE);
		txtDimesRolled.setBackground(Color.WHITE);
		
	
		txtNickelsLoose.setBackground(Color.WHITE);
		txtNickelsRolled.setBackground(Color.WHITE);
		
		
		txtPenniesLoose.setBackground(Color.WHITE);
		txtPenniesRolled.setBackground(Color.WHITE);
		
		// get each field
		double opening = 0;
		try {
			// An empty or unparsable field adds nothing and turns red, so while typing, the total
			// is built from whatever currently parses.
			opening += Integer.parseInt(txt1.getText().trim());
		} catch (NumberFormatException ex) {txt1.setBackground(Color.RED);}
		
		try {
			opening += ( 5 * Integer.parseInt(txt5.getText().trim()));
		} catch (NumberFormatException ex) {txt5.setBackground(Color.RED);}
		
		try {
			opening += (10 * Integer.parseInt(txt10.getText().trim()));
		} catch (NumberFormatException ex) {txt10.setBackground(Color.RED);}
		
		try {
			opening += (20 * Integer.parseInt(txt20.getText().trim()));
		} catch (NumberFormatException ex) {txt20.setBackground(Color.RED);}
		
		try {
			// Large bills are added as a dollar amount without a multiplier.
			opening += Integer.parseInt(txtLarge.getText().trim());
		} catch (NumberFormatException ex) {txtLarge.setBackground(Color.RED);}

		
		// add quarters loose and rolls

		try {
			// Loose coins count at face value; rolls count as 10 for quarters, 5 for dimes, 2 for
			// nickels and 0.5 for pennies. For example, 3 ones, 2 fives, 1 quarter roll and 4
			// loose quarters give 3 + 10 + 10 + 1.00 = 24.00.
			opening += (0.25 * Double.parseDouble(txtQuartersLoose.getText().trim()));
		} catch (NumberFormatException ex) {txtQuartersLoose.setBackground(Color.RED);}

		try {
			opening += (10 * Integer.parseInt(txtQuartersRolled.getText().trim()));
		} catch (NumberFormatException ex) {txtQuartersRolled.setBackground(Color.RED);}

		// add dimes loose and rolls
	
		try {
			// Loose coins and the dime, nickel and penny rolls are parsed with Double.parseDouble,
			// so a decimal such as "2.5" is counted here, while save accepts only whole numbers.
			opening += (0.10 * Double.parseDouble(txtDimesLoose.getText().trim()));
		} catch (NumberFormatException ex) {txtDimesLoose.setBackground(Color.RED);}
		
		try {
			opening += (5 * Double.parseDouble(txtDimesRolled.getText().trim()));
		} catch (NumberFormatException ex) {txtDimesRolled.setBackground(Color.RED);}
		
		
		
		// add nickels loose and rolls
		
		try {
			opening += (0.05 * Double.parseDouble(txtNickelsLoose.getText().trim()));
		} catch (NumberFormatException ex) {txtNickelsLoose.setBackground(Color.RED);}
		
		try {
			opening += (2 * Double.parseDouble(txtNickelsRolled.getText().trim()));
		} catch (NumberFormatException ex) {txtNickelsRolled.setBackground(Color.RED);}
		
		
		// add pennies loose and rolls
		
		try {
			opening += (0.01 * Double.parseDouble(txtPenniesLoose.getText().trim()));
		} catch (NumberFormatException ex) {txtPenniesLoose.setBackground(Color.RED);}
		
		try {
			opening += (0.5 * Double.parseDouble(txtPenniesRolled.getText().trim()));
		} catch (NumberFormatException ex) {txtPenniesRolled.setBackground(Color.RED);}

		
		// round
		opening = Utils.round(opening);
		
		// set
		txtOpeningCash.setValue(opening);
		
		// The expected cash set by load is read back. Continuing the example, with 20 expected the
		// difference is 24.00 - 20 = 4.00; a positive value means the drawer holds more than
		// expected.
		double expected = (double)txtExpectedCash.getValue();
		double difference = opening - expected;
		
		// round
		difference = Utils.round(difference);
		
		txtDifference.setValue(difference);
		}

	/**
	 * This will return the report. <br>
	 */
	public String getReport() {
		// The returned text begins with the field's initial value, followed by whatever save
		// appended.
		return String.valueOf(report);
		
	}

	/**
	 * Set only by save after a successful database write; a cancelled or failed attempt leaves it
	 * false.
	 */
	private boolean completed=false;

	/**
	 * This will return if the drawer was successfully opened. <br>
	 */
	public boolean wasDrawerSuccessfullyOpened() {
		return completed;
	}

}
