/*
 * Shows one recorded drawer opening in a fixed-size dialog whose fields cannot be edited. The
 * constructor stores the DrawerOpenCloseInformation, builds every component at absolute
 * coordinates, then copies the record's values into them. The employee and timestamp go into two
 * header labels, the expected, actual and difference amounts into currency-formatted fields, the
 * per-denomination bill and coin counts into text fields, and the notes into a text area. The
 * record is only read and is never written back, and the Close button is the only control given a
 * listener.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DialogDrawerOpenViewer extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 2914434655418216734L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private JTextField txt1;
	private JTextField txt5;
	private JTextField txt10;
	private JTextField txt20;
	private JTextField txtLarge;
	private JTextField txtQuartersLoose;
	private JTextField txtQuartersRolled;

	private JFormattedTextField txtExpectedCash;
	private JFormattedTextField txtOpeningCash;
	private JFormattedTextField txtDifference;
	
	private JTextArea txtNotes = new JTextArea();
	private JTextField txtNickelsLoose;
	private JTextField txtDimesLoose;
	private JTextField txtPenniesLoose;
	private JTextField txtPenniesRolled;
	private JTextField txtNickelsRolled;
	private JTextField txtDimesRolled;
	
	private HBLabel lblEmployeeId = new HBLabel();
	private HBLabel lblDate = new HBLabel();
	/**
	 * The record being displayed, assigned once in the constructor and read only by init, which
	 * assumes it is non-null.
	 */
	private DrawerOpenCloseInformation doci = null;
	
	public DialogDrawerOpenViewer(HBUser user, DrawerOpenCloseInformation doci) {
		super(user);
		
		this.doci = doci;
		// buildGUI must run before init, because init writes into the text fields that buildGUI
		// creates; in the reverse order every txt field would still be null when init reached it.
		this.buildGUI();
		this.init();
	}
	
	//	 ----------------------------------------------
	//	 PRIVATE METHODS
	//	 ----------------------------------------------
	private void init(){
		// The label shows the toString of the user that SMoKEMetaData returns for the stored
		// employee id, not the raw id number, despite the "Employee ID:" prefix.
		lblEmployeeId.setText("Employee ID: "+SMoKEMetaData.getUserById(this.doci.getEmployeeId()).toString());
		// The record's timestamp is passed to the shared formatter as a millisecond value, and the
		// trailing " Opening" marks this as the opening side of an open/close record.
		lblDate.setText("Date: "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.doci.getTimestamp().getMillis())+" Opening");
		
		// setValue rather than setText, so the Constants.CURRENCY formatter renders each amount;
		// this also replaces the "00000.00" placeholder that buildGUI put into the expected-cash
		// field.
		txtExpectedCash.setValue(doci.getOpeningExpected());
		txtOpeningCash.setValue(doci.getOpeningActual());
		txtDifference.setValue(doci.getOpeningDifference());
		
		// Each denomination field shows a count of pieces, not a money total, as the red hint
		// label in buildGUI explains; String.valueOf turns each getter's result into the displayed
		// text.
		this.txt1.setText(String.valueOf(doci.getC1()));
		this.txt5.setText(String.valueOf(doci.getC5()));
		this.txt10.setText(String.valueOf(doci.getC10()));
		this.txt20.setText(String.valueOf(doci.getC20()));
		this.txtLarge.setText(String.valueOf(doci.getLarge()));
		this.txtQuartersLoose.setText(String.valueOf(doci.getQuartersLoose()));
		this.txtQuartersRolled.setText(String.valueOf(doci.getQuartersRolled()));
		this.txtDimesLoose.setText(String.valueOf(doci.getDimesLoose()));
		this.txtDimesRolled.setText(String.valueOf(doci.getDimesRolled()));
		this.txtNickelsLoose.setText(String.valueOf(doci.getNickelsLoose()));
		this.txtNickelsRolled.setText(String.valueOf(doci.getNickelsRolled()));
		this.txtPenniesLoose.setText(String.valueOf(doci.getPenniesLoose()));
		this.txtPenniesRolled.setText(String.valueOf(doci.getPenniesRolled()));
		// The text area receives the notes unchanged; it is read-only, so long notes simply fill
		// its fixed 326 by 118 area.
		this.txtNotes.setText(doci.getNotes());
	}
	
	private void buildGUI(){
		this.setTitle("Opening Drawer");
		setBounds(100, 100, 695, 822);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout means absolute positioning: every component below needs its own setBounds,
		// or it gets zero size and does not appear, and the coordinates assume the 695 by 822
		// window set above.
		contentPanel.setLayout(null);
		
		final HBButton cancelButton = new HBButton("Close");
		cancelButton.setBounds(497, 700, 170, 74);
		cancelButton.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Close");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Close is the inherited dialog method; this listener is the only action wired
				// anywhere in the view.
				close();
			}
		});
		
		// One red one-pixel border is created once and shared by all four red hint labels in the
		// cash panel.
		final Border border= BorderFactory.createLineBorder(Color.RED, 1);
		
		// The employee label sits at the top (y 11, height 46) and the date label is placed just
		// below it at y 54, above the cash panel that starts at y 95.
		lblEmployeeId.setBounds(21, 11, 646, 46);
		lblEmployeeId.setFont(HBLNFSettings.FONT_24);
		contentPanel.add(lblEmployeeId);
		
		HBPanel panel = new HBPanel("Cash for Drawer", true, true);
		panel.setBounds(19, 95, 648, 435);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		// Columns in the cash panel follow a fixed grid: each is 116 wide with a 10 pixel gap, so
		// the x positions step by 126 (12, 138, 264, 390, 516). Bill captions sit at y 44 and
		// their count fields at y 84.
		HBLabel label1 = new HBLabel("1");
		label1.setBounds(12, 44, 116, 29);
		panel.add(label1);
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		label1.setFont(HBLNFSettings.FONT_24);
		
		txt1 = new JTextField();
		txt1.setEditable(false);
		txt1.setBounds(12, 84, 116, 73);
		panel.add(txt1);
		txt1.setColumns(10);
		txt1.setHorizontalAlignment(SwingConstants.CENTER);
		txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		txt5 = new JTextField();
		txt5.setEditable(false);
		txt5.setBounds(138, 84, 116, 73);
		panel.add(txt5);
		txt5.setColumns(10);
		txt5.setHorizontalAlignment(SwingConstants.CENTER);
		txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		
		HBLabel label5 = new HBLabel("5");
		label5.setBounds(138, 44, 116, 29);
		panel.add(label5);
		label5.setHorizontalAlignment(SwingConstants.CENTER);
		label5.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt10 = new JTextField();
		txt10.setEditable(false);
		txt10.setBounds(264, 84, 116, 73);
		panel.add(txt10);
		txt10.setColumns(10);
		txt10.setHorizontalAlignment(SwingConstants.CENTER);
		txt10.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl10 = new HBLabel("10");
		lbl10.setBounds(264, 44, 116, 29);
		panel.add(lbl10);
		lbl10.setHorizontalAlignment(SwingConstants.CENTER);
		lbl10.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt20 = new JTextField();
		txt20.setEditable(false);
		txt20.setBounds(390, 84, 116, 73);
		panel.add(txt20);
		txt20.setColumns(10);
		txt20.setHorizontalAlignment(SwingConstants.CENTER);
		txt20.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl20 = new HBLabel("20");
		lbl20.setBounds(390, 44, 116, 29);
		panel.add(lbl20);
		lbl20.setHorizontalAlignment(SwingConstants.CENTER);
		lbl20.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtLarge = new JTextField();
		txtLarge.setEditable(false);
		txtLarge.setBounds(516, 84, 116, 73);
		panel.add(txtLarge);
		txtLarge.setColumns(10);
		txtLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lblLarge = new HBLabel("Large Bills");
		lblLarge.setBounds(516, 44, 116, 29);
		panel.add(lblLarge);
		lblLarge.setHorizontalAlignment(SwingConstants.CENTER);
		lblLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// Large bills are one combined amount in the fifth column rather than a count per bill
		// value, which this hint states beneath the field.
		HBLabel lblthisIsA = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
		lblthisIsA.setBounds(516, 161, 116, 37);
		panel.add(lblthisIsA);
		lblthisIsA.setBorder(border);
		lblthisIsA.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblthisIsA.setForeground(Color.RED);
		lblthisIsA.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The hint spans the first four columns: 494 wide is 4 times 116 plus 3 gaps of 10, so it
		// lines up under the 1, 5, 10 and 20 fields.
		HBLabel lbltheseBoxesShould = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
		lbltheseBoxesShould.setBounds(12, 161, 494, 37);
		panel.add(lbltheseBoxesShould);
		lbltheseBoxesShould.setBorder(border);
		lbltheseBoxesShould.setFont(new Font("Tahoma", Font.BOLD, 11));
		lbltheseBoxesShould.setForeground(Color.RED);
		lbltheseBoxesShould.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The notes panel takes the right part of the lower band (x 318) beside the cash-totals
		// panel at x 19, both at y 536 and 153 high, leaving room below for the Close button at y
		// 700.
		HBPanel panel_1 = new HBPanel("Notes", true, true);
		
		panel_1.setBounds(318, 536, 348, 153);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		txtNotes.setEditable(false);
		txtNotes.setBounds(12, 24, 326, 118);
		panel_1.add(txtNotes);
		
		// The first column of the coin area holds row captions and hints instead of a
		// denomination: "Loose" at y 249 and "Rolls" at y 335 label the two coin rows, and each
		// red hint sits under its caption.
		HBLabel label = new HBLabel("<html><center># of rolls<br>in the drawer</html>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(12, 371, 116, 37);
		label.setBorder(border);
		panel.add(label);
		
		HBLabel labelLoose = new HBLabel("Loose");
		labelLoose.setHorizontalAlignment(SwingConstants.RIGHT);
		labelLoose.setFont(new Font("Tahoma", Font.PLAIN, 27));
		labelLoose.setBounds(12, 249, 116, 30);
		panel.add(labelLoose);
		
		HBLabel labelRolls = new HBLabel("Rolls");
		labelRolls.setHorizontalAlignment(SwingConstants.RIGHT);
		labelRolls.setFont(new Font("Tahoma", Font.PLAIN, 27));
		labelRolls.setBounds(12, 335, 116, 30);
		panel.add(labelRolls);
		
		// Coins use the same 126-pixel column grid as bills, shifted one column right (quarters,
		// dimes, nickels, pennies at x 138 to 516). Captions are at y 214, loose counts at y 249
		// and roll counts at y 335.
		txtDimesLoose = new JTextField();
		txtDimesLoose.setEditable(false);
		txtDimesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesLoose.setColumns(10);
		txtDimesLoose.setBounds(264, 249, 116, 73);
		panel.add(txtDimesLoose);
		
		HBLabel labelDimes = new HBLabel("Dimes");
		labelDimes.setHorizontalAlignment(SwingConstants.CENTER);
		labelDimes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		labelDimes.setBounds(264, 214, 116, 29);
		panel.add(labelDimes);
		
		txtPenniesLoose = new JTextField();
		txtPenniesLoose.setEditable(false);
		// The pennies fields start at "0", but init always overwrites that text with the record's
		// values, so the placeholder never remains visible.
		txtPenniesLoose.setText("0");
		txtPenniesLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesLoose.setColumns(10);
		txtPenniesLoose.setBounds(516, 249, 116, 73);
		panel.add(txtPenniesLoose);
		
		HBLabel labelPennies = new HBLabel("Pennies");
		labelPennies.setHorizontalAlignment(SwingConstants.CENTER);
		labelPennies.setFont(new Font("Tahoma", Font.PLAIN, 24));
		labelPennies.setBounds(516, 214, 116, 29);
		panel.add(labelPennies);
		
		txtPenniesRolled = new JTextField();
		txtPenniesRolled.setEditable(false);
		txtPenniesRolled.setText("0");
		txtPenniesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtPenniesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtPenniesRolled.setColumns(10);
		txtPenniesRolled.setBounds(516, 335, 116, 73);
		panel.add(txtPenniesRolled);
		
		txtDimesRolled = new JTextField();
		txtDimesRolled.setEditable(false);
		txtDimesRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtDimesRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtDimesRolled.setColumns(10);
		txtDimesRolled.setBounds(264, 335, 116, 73);
		panel.add(txtDimesRolled);
		
		HBLabel labelQuantity = new HBLabel("<html><center>Quantity of coin\r\n<br>in the drawer</html>");
		labelQuantity.setHorizontalAlignment(SwingConstants.CENTER);
		labelQuantity.setForeground(Color.RED);
		labelQuantity.setFont(new Font("Tahoma", Font.BOLD, 11));
		labelQuantity.setBounds(12, 285, 116, 37);
		labelQuantity.setBorder(border);
		panel.add(labelQuantity);
		
		HBLabel labelQuarters = new HBLabel("Quarters");
		labelQuarters.setBounds(138, 214, 116, 29);
		panel.add(labelQuarters);
		labelQuarters.setHorizontalAlignment(SwingConstants.CENTER);
		labelQuarters.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtQuartersLoose = new JTextField();
		txtQuartersLoose.setEditable(false);
		txtQuartersLoose.setBounds(138, 249, 116, 73);
		panel.add(txtQuartersLoose);
		txtQuartersLoose.setColumns(10);
		txtQuartersLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		txtQuartersRolled = new JTextField();
		txtQuartersRolled.setEditable(false);
		txtQuartersRolled.setBounds(138, 335, 116, 73);
		panel.add(txtQuartersRolled);
		txtQuartersRolled.setColumns(10);
		txtQuartersRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuartersRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel labelNickels = new HBLabel("Nickels");
		labelNickels.setBounds(390, 214, 116, 29);
		panel.add(labelNickels);
		labelNickels.setHorizontalAlignment(SwingConstants.CENTER);
		labelNickels.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtNickelsLoose = new JTextField();
		txtNickelsLoose.setEditable(false);
		txtNickelsLoose.setBounds(390, 249, 116, 73);
		panel.add(txtNickelsLoose);
		txtNickelsLoose.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsLoose.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsLoose.setColumns(10);
		
		txtNickelsRolled = new JTextField();
		txtNickelsRolled.setEditable(false);
		txtNickelsRolled.setBounds(390, 335, 116, 73);
		panel.add(txtNickelsRolled);
		txtNickelsRolled.setHorizontalAlignment(SwingConstants.CENTER);
		txtNickelsRolled.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtNickelsRolled.setColumns(10);
		
		// Untitled panel holding the three currency amounts, each paired with a right-aligned
		// caption to its left at x 5 to 25 and a value field at x 168, spaced 48 pixels apart (y
		// 11, 59, 107).
		HBPanel panel_1a = new HBPanel(null, true, true);
		panel_1a.setBounds(19, 536, 288, 153);
		contentPanel.add(panel_1a);
		panel_1a.setLayout(null);
		
		// Each amount field is built with the shared Constants.CURRENCY format, so the values init
		// assigns through setValue are displayed in that format.
		txtExpectedCash = new JFormattedTextField(Constants.CURRENCY);
		txtExpectedCash.setEditable(false);
		txtExpectedCash.setBounds(168, 11, 110, 37);
		panel_1a.add(txtExpectedCash);
		// Besides being non-editable, the amount fields are disabled, so they cannot take focus,
		// unlike the count fields, which are only non-editable.
		txtExpectedCash.setEnabled(false);
		txtExpectedCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtExpectedCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtExpectedCash.setText("00000.00");
		txtExpectedCash.setColumns(10);
		
		HBLabel lblPreviousDayEndingCash = new HBLabel("Expected Cash:");
		lblPreviousDayEndingCash.setBounds(5, 11, 153, 37);
		panel_1a.add(lblPreviousDayEndingCash);
		lblPreviousDayEndingCash.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPreviousDayEndingCash.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		HBLabel lblCashForDay = new HBLabel("Opening Cash:");
		lblCashForDay.setBounds(15, 59, 143, 37);
		panel_1a.add(lblCashForDay);
		lblCashForDay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCashForDay.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		txtOpeningCash = new JFormattedTextField(Constants.CURRENCY);
		txtOpeningCash.setEditable(false);
		txtOpeningCash.setBounds(168, 59, 110, 37);
		panel_1a.add(txtOpeningCash);
		txtOpeningCash.setEnabled(false);
		txtOpeningCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtOpeningCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtOpeningCash.setColumns(10);
		
		txtDifference = new JFormattedTextField(Constants.CURRENCY);
		txtDifference.setEditable(false);
		txtDifference.setBounds(168, 107, 110, 37);
		panel_1a.add(txtDifference);
		txtDifference.setEnabled(false);
		txtDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtDifference.setColumns(10);
		
		HBLabel lblDifference = new HBLabel("Difference:");
		lblDifference.setBounds(25, 107, 133, 37);
		panel_1a.add(lblDifference);
		lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifference.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		
		// The date label is narrower than the employee label (456 against 646) but starts at the
		// same x of 21, keeping the two header lines left-aligned.
		lblDate.setBounds(21, 54, 456, 46);
		contentPanel.add(lblDate);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
	}
}
