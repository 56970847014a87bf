/*
 * A scanner-driven dialog that works out a customer's birthday. The scanner's keystrokes are typed
 * into the dialog itself and collected in an uppercase buffer. When a terminator sequence arrives,
 * the buffer is split into element-ID-prefixed lines (DBB, DBA or ZOE, DAJ, name and address
 * codes) and turned into an IDScanResult through SmokeUtils.getBirthday. F1 (account birthday), F5
 * (over-35 bypass) and F12 (manual entry) fill the same shared result field by other routes.
 * Callers read getScanResultAndAccount and getAccount once the dialog has been hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBirthdayInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogIDChecker extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 2325164132181934812L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField inputField;
	/**
	 * Scanner keystrokes collected so far, always uppercased by setInput; cleared after a
	 * successful parse, or when the input is too short to be a barcode.
	 */
	private String input = "";
	private HBLabel lblResult = new HBLabel("");
	/**
	 * When true, the dialog hides itself as soon as a scan or manual entry produces a result; when
	 * false it stays open showing that result.
	 */
	private boolean closeOnScan = false;
	private String labelToShowWhileProcessing = "Loading...";
	private HBLabel lblTitle = new HBLabel("Obtaining birthday for transaction");
	/**
	 * Shared by every path (scan, account, bypass, manual). Once it is non-null the key handler
	 * stops checking for terminators, so later keystrokes are buffered but never parsed.
	 */
	private IDScanResult result = null;
	/**
	 * An account supplied by the caller is used directly by F1 instead of searching; F1 replaces
	 * it with the account it ends up using.
	 */
	private HBAccount account = null;
	
	/**
	 * A null message keeps the default title, while labelToShowWhileProcessing is shown on every
	 * ordinary keystroke.
	 */
	public DialogIDChecker(HBUser user, HBAccount account, String message, String labelToShowWhileProcessing, boolean closeOnScan){
		super(user);
		this.account = account;
		super.setNoMenuBar();
		if(message != null){
			lblTitle.setText(message);
		}
		this.labelToShowWhileProcessing = labelToShowWhileProcessing;
		this.closeOnScan = closeOnScan;
		setType(Window.Type.UTILITY);
		setUndecorated(true);
		setBounds(100, 100, 771, 277);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		inputField = new JTextField() {
			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}

			private static final long serialVersionUID = -3292847898067799009L;
			
		
		};
		inputField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {}

		});
		
		inputField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		inputField.setHorizontalAlignment(SwingConstants.CENTER);
		inputField.setBounds(12, 13, 971, 33);
		HBButton button = new HBButton("OK");
		button.setFont(HBLNFSettings.FONT_24);
		button.setBounds(389, 59, 120, 73);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogIDChecker.this.setVisible(false);
			}
		});
		button.setActionCommand("OK");
		getRootPane().setDefaultButton(button);
		
		lblResult.setForeground(Color.RED);
		lblResult.setHorizontalAlignment(SwingConstants.CENTER);
		lblResult.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblResult.setBounds(10, 82, 746, 123);
		contentPanel.add(lblResult);
		lblResult.setForeground(new Color(16, 145, 70));

		HBLabel lblPleaseSwipeID = new HBLabel("Scan 2D barcode on back of ID...");
		lblPleaseSwipeID.setHorizontalAlignment(SwingConstants.CENTER);
		lblPleaseSwipeID.setFont(new Font("Tahoma", Font.BOLD, 28));
		lblPleaseSwipeID.setBounds(10, 46, 750, 40);
		contentPanel.add(lblPleaseSwipeID);

		HBLabel lblPressEscapeTo = new HBLabel("Press escape to cancel.");
		lblPressEscapeTo.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblPressEscapeTo.setHorizontalAlignment(SwingConstants.CENTER);
		lblPressEscapeTo.setBounds(10, 204-1, 606, 16);
		contentPanel.add(lblPressEscapeTo);

		ImageIcon image1 = new ImageIcon("./data/images/misc/2dbarcode.jpg");
		HBLabel label = new HBLabel(image1);
		label.setBounds(596, 233-1, 164, 32);
		contentPanel.add(label);

		HBLabel lbldBarcodeExample = new HBLabel("2D barcode example");
		lbldBarcodeExample.setHorizontalAlignment(SwingConstants.CENTER);
		lbldBarcodeExample.setBounds(596, 217-1, 164, 16);
		contentPanel.add(lbldBarcodeExample);
		
		HBLabel lblF1_Account = new HBLabel("F1 = Obtain by Account");
		lblF1_Account.setVerticalAlignment(SwingConstants.TOP);
		lblF1_Account.setHorizontalAlignment(SwingConstants.LEFT);
		lblF1_Account.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblF1_Account.setBounds(20, 220, 286, 22);
		contentPanel.add(lblF1_Account);
		
		HBLabel lblF12_Manually = new HBLabel("F12 = Manually input birthday");
		lblF12_Manually.setVerticalAlignment(SwingConstants.TOP);
		lblF12_Manually.setHorizontalAlignment(SwingConstants.LEFT);
		lblF12_Manually.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblF12_Manually.setBounds(319, 241, 276, 22);
		contentPanel.add(lblF12_Manually);
		
		lblTitle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(result != null){
					Utils.showMessageInformation(result.getDisplayMessage());
				}
			}
		});
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 28));
		lblTitle.setBounds(10, 11, 750, 40);
		contentPanel.add(lblTitle);
		
		HBLabel lblF5_Bypass = new HBLabel("F5 = Bypass (Older than 35)");
		lblF5_Bypass.setVerticalAlignment(SwingConstants.TOP);
		lblF5_Bypass.setHorizontalAlignment(SwingConstants.LEFT);
		lblF5_Bypass.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblF5_Bypass.setBounds(319, 216, 286, 22);
		contentPanel.add(lblF5_Bypass);
		
		// The F1 and F5 hints follow the same metadata flags the key handler checks, so a hidden
		// option also cannot be triggered.
		lblF1_Account.setVisible(SMoKEMetaData.isAgeObtainFromAccount());
		lblF5_Bypass.setVisible(SMoKEMetaData.isAgeAllowedToBeBypassed());
		
		// Dispatches on key release: Escape, F1, F5 and F12 run their actions; every other key is
		// appended to the buffer, then the buffer is tested for a terminator while no result
		// exists.
		KeyAdapter keyHandler = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
					done(e.getKeyCode());
				}else if(e.getKeyCode() == KeyEvent.VK_F1) {
					if(SMoKEMetaData.isAgeObtainFromAccount()) {
						findAccount();						
					}
				}else if(e.getKeyCode() == KeyEvent.VK_F5) {
					if(SMoKEMetaData.isAgeAllowedToBeBypassed()) {
						bypass();
					}
				}else if(e.getKeyCode() == KeyEvent.VK_F12){
					manuallyKeyInBirthday();
				}else if(e.getKeyCode() == KeyEvent.VK_DOWN){
					// A Down key is recorded in the buffer as a literal "|".
					setInput(getInput() + "|");
				}else{
					lblResult.setText(getLabel());
					// Shift and Control carry no character of their own, so they are not recorded;
					// all other keys append their key character.
					if(e.getKeyCode() != KeyEvent.VK_SHIFT && e.getKeyCode() != KeyEvent.VK_CONTROL){
						setInput(getInput() + e.getKeyChar());
					}

					if(result == null){
						// the scanner ends its data with one of these terminator sequences
						boolean isDone = input.endsWith("[CR][CR]") || input.endsWith("[LF][CR]")  || input.endsWith(";[CR]") || input.endsWith("[LF][CR][CR]");
						if(isDone){
							lblResult.setText("PARSING...");
							done(KeyEvent.VK_ENTER);
						}
					}
				}
			}
		};
		addKeyListener(keyHandler);
		
	}
	
	/**
	 * On Yes, builds a result with empty name and address, a birthday exactly 35 years before now
	 * and an expiration of tomorrow, tagged "Bypass - Over 35". The dialog hides even if that call
	 * throws, leaving result as it was.
	 */
	protected void bypass() {
		int choice = JOptionPane.showConfirmDialog(this, "<html>Are you sure this person looks over 35?<br><br>Owner is notified when this is used.</html>", "Over 35?", JOptionPane.YES_NO_OPTION);
		if(choice == JOptionPane.YES_OPTION) {
			DateTime now = new DateTime();
			try {
				result =  SmokeUtils.getBirthday("", "", "", "", "", now.minusYears(35), now.plusDays(1), "Bypass - Over 35", user);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			setVisible(false);
		}
	}

	protected String getLabel() {
		return labelToShowWhileProcessing;
	}

	/**
	 * A null selection (search cancelled) changes nothing and keeps the dialog open. Otherwise the
	 * dialog hides and the account is stored, even if no birthday could be obtained and result is
	 * still null.
	 */
	protected void findAccount() {
		HBAccount selectedAccount = null;
		if(account == null) {
			selectedAccount = MiscFunctions.accountFinderSelect(user);
		}else {
			selectedAccount = account;
		}
		if(selectedAccount != null) {
			result = selectedAccount.getBirthday(user);
			if(result == null) {
				// When no user is signed in, someone with access 9 is asked to sign in once.
				// If the prompt is cancelled or denied, the birthday is not added.
				if(user == null) {
					// This assignment changes the dialog's user field, so later F1 or F12 presses
					// reuse the signed-in user without asking again.
					user = SystemAccess.getUser(9);
				}
				if(user != null) {
					
					JOptionPane.showMessageDialog(this, "Please add the birthday for this account.");
					DialogAccountInformation dai = new DialogAccountInformation(user, selectedAccount);
					dai.setLocationRelativeTo(this);
					dai.setVisible(true);
					selectedAccount = dai.getAccount();
					result = selectedAccount.getBirthday(user);
					
				}
				
			}
			account = selectedAccount;
			setVisible(false);
		}
	}

	/**
	 * Cleared while the manual birthday dialog is open; processInput returns null while it is
	 * false, so a terminator seen then shows "UNABLE TO READ CARD".
	 */
	boolean processKeyboardInput = true;
	/**
	 * Needs a user, asking for one with access 10 when nobody is signed in; if none is given only
	 * "Access Denied." is shown. The entered result is coloured by age and closes the dialog only
	 * when closeOnScan is set and the result is successful.
	 */
	protected void manuallyKeyInBirthday() {
		if(user == null){
			user = SystemAccess.getUser(10);
		}
		if(user != null){
			Utils.showMessageWarning(this, "Add birthday via scanning their ID to prevent future ID Verifications.<br><br>Manually providing the birthday will save it to the account,<br>but will not be considered a valid scan for selling age restricted<br>items and they will not be able to receive SMS messages.<br><br>Ultimately, manually providing a birthday is just for your records.");
			
			processKeyboardInput = false;
			DialogBirthdayInput birthdayInput = new DialogBirthdayInput(user);
			birthdayInput.setLocationRelativeTo(DialogIDChecker.this);
			birthdayInput.setVisible(true);

			IDScanResultAndAccount resultAndAccount = birthdayInput.getResult();
			if(resultAndAccount != null){
				result = resultAndAccount.getResult();
				
				if(result != null){
					 // Each restriction age is optional and a null value skips its check. Example:
					 // with ages 21 and 18 configured, an age of 19 fails the first test and turns
					 // the label red.
					 if(SMoKEMetaData.getAgeRestriction1Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction1Age()){
						 lblResult.setForeground(Color.RED);
					 }else if(SMoKEMetaData.getAgeRestriction2Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction2Age()) {
						 lblResult.setForeground(Color.RED);						 
					 }else{
						 lblResult.setForeground(new Color(16, 145, 70));
					 }
					 lblResult.setText(result.getDisplayMessage());
				}
			}else{
				// A cancelled manual entry clears the label but leaves result untouched.
				lblResult.setText("");
			}
			
			
			processKeyboardInput = true;
			if(closeOnScan && result != null && result.isSuccessful()){
				setVisible(false);
			}
			
		}else{
			JOptionPane.showMessageDialog(DialogIDChecker.this, "Access Denied.");
		}
	}

	/**
	 * Escape only hides the dialog and leaves result as it was. Otherwise the buffer is parsed:
	 * null means red "UNABLE TO READ CARD", and a thrown exception shows its message in red.
	 */
	protected void done(int keyCode) {
		if(keyCode == KeyEvent.VK_ESCAPE){
			setVisible(false);
		}else{
			try{
				
				LOGGER.info(input);
				
					result = processInput();
					if(result == null){
						lblResult.setForeground(Color.RED);
						lblResult.setText("UNABLE TO READ CARD");
					}else{
						lblResult.setForeground(Constants.GREEN);
						String display = result.getDisplayMessage();
						LOGGER.info(display);
						boolean notOldEnough = false;
						
						// Both checks run, so being under either configured age marks the customer
						// as too young. The result is still stored, so the caller receives it
						// either way.
						if(SMoKEMetaData.getAgeRestriction1Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction1Age()){
							notOldEnough = true;
						}
						if(SMoKEMetaData.getAgeRestriction2Age() != null && result.getAge() < SMoKEMetaData.getAgeRestriction2Age()){
							notOldEnough = true;
						}
						
						lblResult.setText(display);
						if(notOldEnough) {
							lblResult.setForeground(Color.RED);
							// With closeOnScan, a too-young scan shows an error popup before
							// hiding; without it, the dialog stays open showing the red message.
							if(closeOnScan){
								Utils.showMessageError(display);
								setVisible(false);
							}
						}else{
							lblResult.setForeground(Constants.GREEN);
							if(closeOnScan){
								setVisible(false);
							}
						}
					}
			}catch(Exception e){
				lblResult.setForeground(Color.RED);
				lblResult.setText(e.getMessage());
			}
		}
		
// Runs for every call, including Escape, logging the final label text and colour.
LOGGER.info("");
LOGGER.info(lblResult.getText());
Utils.printColor(lblResult.getForeground());

	}
	
	private void setInput(String s) {
		// Uppercasing the whole buffer on each append makes the tag and terminator matching ignore
		// letter case.
		this.input = s.toUpperCase();
	}
	
	private String getInput() {
		return input;
	}
	
	
	
	/**
	 * Returns null when keyboard processing is off or the required markers are absent. Throws when
	 * the buffer is 13 characters or fewer, or when no birthday can be parsed.
	 */
	private IDScanResult processInput() throws Exception {
		LOGGER.info("Process ID Scan Input");
		IDScanResult resultFromInput = null;
		if(processKeyboardInput){
			lblResult.setForeground(new Color(16, 145, 70));
			lblResult.setText("Loading birthday...");
			// Example: "ABC[CR][CR]" is 11 characters, so the buffer is cleared and the read
			// fails.
			if(input.length() <= 13){
				this.input = "";
				LOGGER.info("ID could not be read. ID-FAIL-2");
				throw new Exception("ID could not be read.");
			}
			
			LOGGER.info("");
			LOGGER.info("Checking for birthday...");
			LOGGER.info(input);
			// These contains checks look anywhere in the buffer, not only at line starts; the
			// field values themselves come only from lines beginning with a tag.
			if(input.contains("DAJ") && input.contains("DBB") && (input.contains("DBA") || input.contains("ZOE"))){
				// Splits on the literal text "[LF]", so each line begins with its element code,
				// e.g. "DAJOH" gives state "OH".
				String[] lines = input.split("\\[LF\\]");
				
				String expString = null;
				String birthdayString = null;
				
				String address = null;
				String city = null;
				String state = null;
				String zip = null;
				
				String firstNameDDE = "";
				String firstNameDAC = "";
				String firstNameDCT = "";
				
				String middleName = "";
				
				
				String lastNameDAA = "";
				String lastNameDCS = "";
				
				
				// Only the first matching prefix is applied to each line, and replace strips every
				// copy of the tag within it. If both DBA and ZOE lines appear, the later one sets
				// the expiration.
				for(String x : lines){
					if(x.startsWith("DAG")){
						address = x.replace("DAG", "");
					}else if(x.startsWith("DAI")){
						city = x.replace("DAI", "");
					}else if(x.startsWith("DAJ")){
						state = x.replace("DAJ", "");
					}else if(x.startsWith("DAK")){
						zip = x.replace("DAK", "");
					}else if(x.startsWith("DBB")){
						birthdayString = x.replace("DBB", "");
					}else if(x.startsWith("DBA")){
						expString = x.replace("DBA", "");
					}else if(x.startsWith("ZOE")){
						expString = x.replace("ZOE", "");
					}else if(x.startsWith("DAA")){
						lastNameDAA =  x.replace("DAA", "");
					}else if(x.startsWith("DCS")){
						lastNameDCS =  x.replace("DCS", "");
					}else if(x.startsWith("DDE")){
						firstNameDDE = x.replace("DDE", "");
					}else if(x.startsWith("DAC")){
						firstNameDAC = x.replace("DAC", "");
					}else if(x.startsWith("DCT")){
						firstNameDCT = x.replace("DCT", "");
					}else if(x.startsWith("DAD")) {
						middleName = x.replace("DAD", "");
					}
				}

				firstNameDDE = Utils.capatalizeFirstLetter(firstNameDDE);
				
				firstNameDAC = Utils.capatalizeFirstLetter(firstNameDAC);
				firstNameDCT = Utils.capatalizeFirstLetter(firstNameDCT);
				
				middleName = Utils.capatalizeFirstLetter(middleName);
				
				lastNameDAA = Utils.capatalizeFirstLetter(lastNameDAA);
				lastNameDCS = Utils.capatalizeFirstLetter(lastNameDCS);
				
				// Each non-empty part gets one trailing space, so joining them gives single
				// separators and empty parts add nothing. Example: first "A", no middle, last "B"
				// gives "A B ".
				if(firstNameDDE.length() > 0){
					firstNameDDE = firstNameDDE + " ";
				}

				if(firstNameDAC.length() > 0){
					firstNameDAC = firstNameDAC + " ";
				}
				
				if(firstNameDCT.length() > 0){
					firstNameDCT = firstNameDCT + " ";
				}
				
				if(middleName.length() > 0){
					middleName = middleName + " ";
				}
				
				if(lastNameDCS.length() > 0){
					lastNameDCS = lastNameDCS + " ";
				}
				
				if(lastNameDAA.length() > 0){
					lastNameDAA = lastNameDAA + " ";
				}
				
				//Order
				//First DDE
				//First DAC
				//First DCT
				//Middle DAD
				//Last DAA
				//Last DCS
				
				String fullName = firstNameDDE + firstNameDAC + firstNameDCT + middleName + lastNameDAA + lastNameDCS;
				
				// For OH and WI only the DAC first name, the middle name and the DCS last name are
				// used; DDE, DCT and DAA are ignored.
				if(state.equals("OH")){
					fullName = firstNameDAC + middleName + lastNameDCS;				
				}
				if(state.equals("WI")){
					fullName = firstNameDAC + middleName + lastNameDCS;				
				}
				
				LOGGER.info("BIRTHDAY INPUT: " + birthdayString);
				
				DateTime birthday = Utils.getDateFromString(birthdayString, true);
				LOGGER.info("BIRTHDAY PARSED: " + birthday);
				
				LOGGER.info("EXPIRATION INPUT: " + expString);
				
				DateTime expiration = null;
				if(expString != null){
					expiration = Utils.getDateFromString(expString, false);
				}
				LOGGER.info("EXPIRATION PARSED: " + expiration);
				
				// A missing expiration is allowed through as null, but a missing birthday fails
				// the whole read.
				if(birthday == null){
					LOGGER.info("ID could not be read. BIRTHDAY IS NULL. ID-FAIL-1");
					throw new Exception("ID could not be read.");
				}
				
				resultFromInput =  SmokeUtils.getBirthday(fullName, address, city, state, zip, birthday, expiration, "2D Scanner", user);
				LOGGER.info("RESULT: " + resultFromInput);
				// The buffer is cleared only after a successful build; a buffer without the
				// markers is kept.
				this.input = "";
				
			}
		}
		return resultFromInput;
	}
	
	/**
	 * The account passed in, or the one F1 selected or updated.
	 */
	public HBAccount getAccount() {
		return account;
	}
	
	/**
	 * Null until some path has produced a result; otherwise the result is paired with the current
	 * account, which may itself be null.
	 */
	public IDScanResultAndAccount getScanResultAndAccount() {
		IDScanResultAndAccount result = null;
		if(this.result != null) {
			result = new IDScanResultAndAccount(account, this.result);
		}
		return result;
	}
}
