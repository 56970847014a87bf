/*
 * Counts cash moving to the safe from the number of 1, 5, 10 and 20 bills plus dollar totals for
 * large bills and change, and, when an expected amount is given, shows and checks the difference
 * against it. Each key release in an input box runs updateTotal, which recomputes the read-only
 * calculated and difference fields. OK runs save, which checks the boxes again and reuses those
 * computed values. On success save sets verified and calculatedCash and hides the dialog, so the
 * caller reads isVerified and getCalculatedCash once the dialog is no longer visible.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DialogVerifyCashMovingToSafeDetailedVerification extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 2914434655418216734L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton okButton;
	
	/**
	 * Amount the count must match; null means there is nothing to compare against, so the expected
	 * and difference widgets are hidden and save skips the difference check.
	 */
	private Double expected = null;
	/**
	 * Set true only by a successful save; Cancel calls close without touching it, so it stays
	 * false.
	 */
	private boolean verified = false;
	/**
	 * Stays null until save succeeds, then holds the calculated total shown at that moment.
	 */
	private Double calculatedCash = null;
	private JTextField txt1;
	private JTextField txt5;
	private JTextField txt10;
	private JTextField txt20;
	private JTextField txtLarge;
	/**
	 * The three currency fields are not editable and are only filled through setValue with Double
	 * values, which the (Double) casts in save and updateTotal rely on.
	 */
	private JFormattedTextField txtExpectedCash;
	private JFormattedTextField txtCalculatedCash;
	private JFormattedTextField txtDifference;
	private HBLabel lblDifference = new HBLabel("Difference");
	private HBLabel lblExpected = new HBLabel("Expected Cash");
	private JTextField txtChange;

	/**
	 * Create the dialog.
	 */
	public DialogVerifyCashMovingToSafeDetailedVerification(HBUser user,Double expected){
		super(user);
		setTitle("Verifying Cash");
		this.expected = expected;
		setBounds(100, 100, 798, 368);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		okButton = new HBButton("OK");
		okButton.setBounds(650, 184, 116, 132);
		okButton.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(okButton);
			// OK never closes the dialog directly; save decides whether to hide it or show an
			// error message.
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			okButton.setActionCommand("OK");
			// Enter in any box presses OK, so it runs the same validation as a click.
			getRootPane().setDefaultButton(okButton);
		
		getRootPane().setDefaultButton(okButton);
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			cancelButton.setBounds(524, 184, 116, 132);
			cancelButton.setFont(HBLNFSettings.FONT_BUTTONS);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
		}
		
		Border border = BorderFactory.createLineBorder(Color.RED, 1);
		
		HBPanel panel_1 = new HBPanel();
		panel_1.setBorderWidth(0);
		panel_1.setBounds(20, 178, 334, 142);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		txtExpectedCash = new JFormattedTextField(Constants.CURRENCY);
		txtExpectedCash.setBounds(184, 5, 145, 37);
		panel_1.add(txtExpectedCash);
		txtExpectedCash.setEditable(false);
		txtExpectedCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtExpectedCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtExpectedCash.setText("00000.00");
		txtExpectedCash.setColumns(10);
		
		
		lblExpected.setBounds(-8, 0, 182, 46);
		panel_1.add(lblExpected);
		lblExpected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblExpected.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		HBLabel lblCashForDay = new HBLabel("Calculated Cash");
		lblCashForDay.setBounds(-8, 48, 182, 46);
		panel_1.add(lblCashForDay);
		lblCashForDay.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCashForDay.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txtCalculatedCash = new JFormattedTextField(Constants.CURRENCY);
		txtCalculatedCash.setBounds(184, 53, 145, 37);
		panel_1.add(txtCalculatedCash);
		txtCalculatedCash.setEditable(false);
		txtCalculatedCash.setHorizontalAlignment(SwingConstants.RIGHT);
		txtCalculatedCash.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtCalculatedCash.setColumns(10);
		
		
		txtDifference = new JFormattedTextField(Constants.CURRENCY);
		txtDifference.setBounds(184, 101, 145, 37);
		panel_1.add(txtDifference);
		txtDifference.setEditable(false);
		txtDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		txtDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtDifference.setColumns(10);
		
		
		lblDifference.setBounds(-8, 96, 182, 46);
		panel_1.add(lblDifference);
		lblDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDifference.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		HBLabel label1 = new HBLabel("1");
		label1.setBounds(20, 18, 116, 29);
		contentPanel.add(label1);
		label1.setHorizontalAlignment(SwingConstants.CENTER);
		label1.setFont(HBLNFSettings.FONT_24);
		
		// The 1, 5, 10 and 20 boxes hold bill counts, not amounts; updateTotal multiplies them by
		// their face value.
		txt1 = new JTextField();
		txt1.setText("0");
		txt1.setBounds(20, 58, 116, 73);
		contentPanel.add(txt1);
		txt1.setColumns(10);
		txt1.setHorizontalAlignment(SwingConstants.CENTER);
		txt1.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		txt5 = new JTextField();
		txt5.setText("0");
		txt5.setBounds(146, 58, 116, 73);
		contentPanel.add(txt5);
		txt5.setColumns(10);
		txt5.setHorizontalAlignment(SwingConstants.CENTER);
		txt5.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel label5 = new HBLabel("5");
		label5.setBounds(146, 18, 116, 29);
		contentPanel.add(label5);
		label5.setHorizontalAlignment(SwingConstants.CENTER);
		label5.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt10 = new JTextField();
		txt10.setText("0");
		txt10.setBounds(272, 58, 116, 73);
		contentPanel.add(txt10);
		txt10.setColumns(10);
		txt10.setHorizontalAlignment(SwingConstants.CENTER);
		txt10.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl10 = new HBLabel("10");
		lbl10.setBounds(272, 18, 116, 29);
		contentPanel.add(lbl10);
		lbl10.setHorizontalAlignment(SwingConstants.CENTER);
		lbl10.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		txt20 = new JTextField();
		txt20.setText("0");
		txt20.setBounds(398, 58, 116, 73);
		contentPanel.add(txt20);
		txt20.setColumns(10);
		txt20.setHorizontalAlignment(SwingConstants.CENTER);
		txt20.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lbl20 = new HBLabel("20");
		lbl20.setBounds(398, 18, 116, 29);
		contentPanel.add(lbl20);
		lbl20.setHorizontalAlignment(SwingConstants.CENTER);
		lbl20.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		// Large Bills and Change hold dollar sums added as they are, not counts.
		txtLarge = new JTextField();
		txtLarge.setText("0");
		txtLarge.setBounds(524, 58, 116, 73);
		contentPanel.add(txtLarge);
		txtLarge.setColumns(10);
		txtLarge.setHorizontalAlignment(SwingConstants.CENTER);
		txtLarge.setFont(new Font("Tahoma", Font.PLAIN, 50));
		
		HBLabel lblLarge = new HBLabel("Large Bills");
		lblLarge.setBounds(524, 18, 116, 29);
		contentPanel.add(lblLarge);
		lblLarge.setHorizontalAlignment(SwingConstants.CENTER);
		lblLarge.setFont(new Font("Tahoma", Font.PLAIN, 24));
		
		
		HBLabel lblthisIsA = new HBLabel("<html><center>This is a sum of<br>all large bills</html>");
		lblthisIsA.setBounds(524, 135, 116, 37);
		contentPanel.add(lblthisIsA);
		lblthisIsA.setBorder(border);
		lblthisIsA.setFont(new Font("Tahoma",Font.BOLD,11));
		lblthisIsA.setForeground(Color.RED);
		lblthisIsA.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lbltheseBoxesShould = new HBLabel("<html><center>These boxes should hold the actual count of each bill, not the total.<br>The total is automatically calculated.</html>");
		lbltheseBoxesShould.setBounds(20, 135, 494, 37);
		contentPanel.add(lbltheseBoxesShould);
		lbltheseBoxesShould.setBorder(border);
		lbltheseBoxesShould.setFont(new Font("Tahoma",Font.BOLD,11));
		lbltheseBoxesShould.setForeground(Color.RED);
		lbltheseBoxesShould.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel label = new HBLabel("Change");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.PLAIN, 24));
		label.setBounds(650, 18, 116, 29);
		contentPanel.add(label);
		
		txtChange = new JTextField();
		txtChange.setText("0");
		txtChange.setHorizontalAlignment(SwingConstants.CENTER);
		txtChange.setFont(new Font("Tahoma", Font.PLAIN, 50));
		txtChange.setColumns(10);
		txtChange.setBounds(650, 58, 116, 73);
		contentPanel.add(txtChange);
		
		HBLabel label_1 = new HBLabel("<html><center>This is a sum of<br>all the change</html>");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.RED);
		label_1.setFont(new Font("Tahoma",Font.BOLD,11));
		label_1.setBounds(650, 135, 116, 37);
		label_1.setBorder(border);
		contentPanel.add(label_1);
		
		// Totals are recomputed on key release, so the calculated and difference fields follow the
		// text after each keystroke.
		txtChange.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});
		
		txtLarge.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});

		txt20.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});

		txt10.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});

		txt5.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});

		txt1.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e){
				updateTotal();
			}
		});
		
		txt1.addFocusListener(new SelectAllTextFocusAdapter(txt1));
		txt5.addFocusListener(new SelectAllTextFocusAdapter(txt5));
		txt10.addFocusListener(new SelectAllTextFocusAdapter(txt10));
		txt20.addFocusListener(new SelectAllTextFocusAdapter(txt20));
		txtLarge.addFocusListener(new SelectAllTextFocusAdapter(txtLarge));
		txtChange.addFocusListener(new SelectAllTextFocusAdapter(txtChange));
		
		// Seeding Double values means getValue returns a Double even if updateTotal has never run,
		// which is the case when expected is null.
		txtExpectedCash.setValue(0.00);
		txtCalculatedCash.setValue(0.00);
		txtDifference.setValue(0.00);
		
		// With an expected amount, updateTotal runs at once so the difference starts at minus the
		// expected value, for example -200.00 when 200 is expected and all boxes are 0.
		if(expected != null){
			txtExpectedCash.setValue(expected);
			updateTotal();
		}else{
			// The expected value stays 0.00 here, so updateTotal makes the hidden difference equal
			// the calculated total; save ignores it because expected is null.
			txtExpectedCash.setVisible(false);
			txtDifference.setVisible(false);
			lblDifference.setVisible(false);
			lblExpected.setVisible(false);
		}
	}

	/**
	 * Only checks that each box parses; the totals themselves come from the last updateTotal run,
	 * not from a fresh sum here.
	 */
	protected void save() {
		boolean ready = true;
		
		// Checks to make sure that there are numbers in each box.
		try{
			// An empty or non-numeric box throws NumberFormatException and turns red; parseInt
			// still accepts a leading minus sign, so negative counts pass this check.
			Integer.parseInt(txt1.getText().trim());
		}catch(NumberFormatException ex){
			txt1.setBackground(Color.RED);
			ready = false;
		}
		try{
			Integer.parseInt(txt5.getText().trim());
		}catch(NumberFormatException ex){
			txt5.setBackground(Color.RED);
			ready = false;
		}
		try{
			Integer.parseInt(txt10.getText().trim());
		}catch(NumberFormatException ex){
			txt10.setBackground(Color.RED);
			ready = false;
		}
		try{
			Integer.parseInt(txt20.getText().trim());
		}catch(NumberFormatException ex){
			txt20.setBackground(Color.RED);
			ready = false;
		}
		try{
			Integer.parseInt(txtLarge.getText().trim());
		}catch(NumberFormatException ex){
			txtLarge.setBackground(Color.RED);
			ready = false;
		}
		try{
			// Change is parsed as a double so cents such as 1.25 are allowed, while the other five
			// boxes must be whole numbers.
			Double.parseDouble(txtChange.getText().trim());
		}catch(NumberFormatException ex){
			txtChange.setBackground(Color.RED);
			ready = false;
		}
		
		// Read before the branch; these casts need the Double values set in the constructor or by
		// updateTotal.
		double calculated = (Double)txtCalculatedCash.getValue();
		double difference = (Double)txtDifference.getValue();
		// If there are empty boxes, then not ready. Tells the user what is wrong.
		if(!ready){
			JOptionPane.showMessageDialog(this, "Check the boxes that are red. Must have a value.");
		}else if(expected != null && difference != 0.00){ // If expected has a value, then must verify expected with the calculated cash.
			JOptionPane.showMessageDialog(this, "There is a difference.\n\nThis can not be verified.\n\nContact Manager.");
		}else{
			// Success path: the result is stored and the dialog is hidden, not disposed, so the
			// caller can still read it.
			verified = true;
			calculatedCash = calculated;
			setVisible(false);
		}
	}
	
	/**
	 * Each box is parsed on its own, so a bad box adds nothing to the total and turns red while
	 * the rest still count. Example: 3 ones, 2 fives, 1 ten, 4 twenties, 100 in large bills and
	 * 1.25 in change give 3+10+10+80+100+1.25 = 204.25, and with 200 expected the difference is
	 * 4.25.
	 */
	private void updateTotal(){
		// Backgrounds are reset first so that only boxes invalid at this keystroke stay red,
		// including any colored red by an earlier save.
		txt1.setBackground(Color.WHITE);
		txt5.setBackground(Color.WHITE);
		txt10.setBackground(Color.WHITE);
		txt20.setBackground(Color.WHITE);
		txtLarge.setBackground(Color.WHITE);
		txtChange.setBackground(Color.WHITE);
		double opening = 0.00;
		try{
			opening = opening + (double)Integer.parseInt(txt1.getText().trim());
		}catch(NumberFormatException ex){
			txt1.setBackground(Color.RED);
		}
		try{
			opening = opening + (double)(Integer.parseInt(txt5.getText().trim()) * 5);
		}catch(NumberFormatException ex){
			txt5.setBackground(Color.RED);
		}
		try{
			opening = opening + (double)(Integer.parseInt(txt10.getText().trim()) * 10);
		}catch(NumberFormatException ex){
			txt10.setBackground(Color.RED);
		}
		try{
			opening = opening + (double)(Integer.parseInt(txt20.getText().trim()) * 20);
		}catch(NumberFormatException ex){
			txt20.setBackground(Color.RED);
		}
		try{
			// Large bills are added as a whole-dollar sum with no multiplier.
			opening = opening + (double)Integer.parseInt(txtLarge.getText().trim());
		}catch(NumberFormatException ex){
			txtLarge.setBackground(Color.RED);
		}
		try{
			opening = opening + Double.parseDouble(txtChange.getText().trim());
		}catch(NumberFormatException ex){
			txtChange.setBackground(Color.RED);
		}
		// The total is rounded with Utils.round before display so that it and the difference are
		// computed from the shown value.
		opening = Utils.round(opening);
		txtCalculatedCash.setValue(opening);
		
		// Reads the expected value back from the field, which is 0.00 when the constructor got a
		// null expected.
		double expected = (Double)txtExpectedCash.getValue();
		// Positive means more cash counted than expected, negative means less.
		double difference = opening - expected;
		
		// Rounding again keeps double arithmetic leftovers out of the difference, which save
		// compares with 0.00 exactly.
		difference = Utils.round(difference);
		
		txtDifference.setValue(difference);
	}

	/**
	 * Null unless save succeeded.
	 */
	public Double getCalculatedCash() {
		return calculatedCash;
	}

	public boolean isVerified() {
		return verified;
	}
}
