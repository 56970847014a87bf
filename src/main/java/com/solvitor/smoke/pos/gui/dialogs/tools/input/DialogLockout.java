/*
 * Runs a full-screen lockout after a timeout, which only clears when a four-digit numeric password
 * is entered. Typing or on-screen clicks go through checkForComplete, which calls validateUser
 * once the field holds exactly four characters. findUser resolves the password to a user. If that
 * lookup throws ExceptionAccess, it tries an admin override code, checks its age, function and
 * user, records the use and sends a report. A resolved user hides the dialog only if it is an
 * admin or developer or the user who must log in, and repeated failed passwords are reported
 * through checkInvalidPasswords.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.security.AdminPasswordOverride;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.joda.time.DateTime;

public class DialogLockout extends SMoKEDialog {

	private static final long serialVersionUID = 5365818197526301921L;
	
	/**
	 * An admin override code stays valid for this many days after its requested date.
	 */
	public static final int daysToExpire = 3;
	
	private HBUser userNeededToLogin = null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Starts at Integer.MAX_VALUE. It is compared with an override's requested function, recorded
	 * as the function it was used for, and printed in reports.
	 */
	private int functionId = Integer.MAX_VALUE;
	
	private JPasswordField passwordField;
	
	/**
	 * Collects the exception messages from failed password lookups so that checkInvalidPasswords
	 * can report them.
	 */
	private ArrayList<String> invalidPasswords = new ArrayList<String>();

	protected void keepVisible() {
		this.setVisible(true);
		LOGGER.info("KEEPING VISIBLE");
	}
	
	/**
	 * Create the dialog.
	 */
	public DialogLockout(HBUser userNeededToLogin) {
		super(userNeededToLogin);
		// Window close requests are ignored, so the lockout cannot be dismissed that way.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.userNeededToLogin = userNeededToLogin;
		
		removeWindowListener();
		
		setFocusable(true);
		addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				
			}
			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			@Override
			public void keyPressed(KeyEvent e) {
				LOGGER.info("ESCAPE HIT");
				// Escape is consumed here so it does not dismiss or act on the lockout.
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					e.consume();
				}
			}
		});
		
		super.setNoMenuBar();
		setUndecorated(true);
		setTitle("Sign In");
		setBounds(0, 0, 1920, 1080);
		
		contentPanel.setLayout(null);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		
		HBButton btnClear = new HBButton("Clear");
		btnClear.setBounds(525, 793, 869, 64);
		contentPanel.add(btnClear);
		
		for(JButton b:buttons) {
			
			b.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			b.setForeground(Color.WHITE);
			b.setBorder(new LineBorder(Color.WHITE,10));
			b.addActionListener(new java.awt.event.ActionListener() {
	            public void actionPerformed(java.awt.event.ActionEvent evt) {
	            	clicked(evt.getActionCommand());
	            }
	        });
			
			b.setFont(new Font("Tahoma", Font.PLAIN, 65));
		}
		
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				passwordField.setText("");
			}
		});
		
		// Requests focus as soon as the field is realized, so typing goes straight into it.
		passwordField = new JPasswordField() {
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
            public void addNotify() {
                super.addNotify();
                this.requestFocus();
            }
		};
		passwordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on key release, when the typed character is already in the field. Escape is
				// excluded.
				if(e.getKeyCode() != KeyEvent.VK_ESCAPE) {
					checkForComplete();
				}
			}
		});
		passwordField.setFont(new Font("Tahoma", Font.PLAIN, 300));
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setBounds(525, 403, 869, 369);
		contentPanel.add(passwordField);
		
		Utils.solvitorBAEifyInputComponent(passwordField);
		
		HBLabel lblSolvitorBAE = new HBLabel(SMoKEMetaData.getSystemName() + " LOGIN");
		lblSolvitorBAE.setHorizontalAlignment(SwingConstants.CENTER);
		lblSolvitorBAE.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(56.0F));
		lblSolvitorBAE.setBounds(525, 323, 869, 79);
		contentPanel.add(lblSolvitorBAE);
		
		HBLabel lblInputPasswordBelow = new HBLabel("Input Password Below.");
		lblInputPasswordBelow.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(11.0F));
		lblInputPasswordBelow.setHorizontalAlignment(SwingConstants.CENTER);
		lblInputPasswordBelow.setBounds(667, 385, 585, 14);
		contentPanel.add(lblInputPasswordBelow);
		
		HBLabel label = new HBLabel("Lockout Timeout");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontButActuallyChangeTheEntireFont(new Font("Tahoma", Font.PLAIN, 100));
		label.setBounds(525, 43, 869, 95);
		contentPanel.add(label);
		
		String additionally = "Additionally, anyone with '" + SystemAccess.getAccessLevels().get(userNeededToLogin.getAccessLevel()).getName() + "' Access Level can log in.";
		additionally = "";
		
		HBLabel lblthisScreenHas = new HBLabel("<html><center>This screen has timed out.<br>" + 
				userNeededToLogin.getName() + " must provide login credentials.<br>" + 
				additionally);
		lblthisScreenHas.setHorizontalAlignment(SwingConstants.CENTER);
		lblthisScreenHas.setFontSize(35);
		lblthisScreenHas.setFontColor(Constants.YELLOW);
		lblthisScreenHas.setBounds(25, 149, 1868, 177);
		contentPanel.add(lblthisScreenHas);
		
		HBLabel lblInstructions = new HBLabel("<html><center>If you can't find this person, then feel free to start another instance of " + SMoKEMetaData.getSystemName() + ".<br>" + 
				"You can do this by pressing the 'Windows Icon' key (to the left of the space bar) and the 'D' key at that same time.<br>" + 
				"This will show you the desktop, and then you can start up your own instance.");
		lblInstructions.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstructions.setFontSize(30);
		lblInstructions.setFontColor(Constants.YELLOW);
		lblInstructions.setBounds(25, 897, 1868, 147);
		contentPanel.add(lblInstructions);
		
		passwordField.requestFocusInWindow();
	}
	
	/**
	 * Appends only the first character of the action command, for example "12" plus "3" gives
	 * "123", and then checks whether four digits are present.
	 */
	protected void clicked(String actionCommand) {
		char[] pw = passwordField.getPassword();
		char[] newPW = new char[pw.length + 1];
		for(int i = 0 ; i < pw.length; i++) {
			newPW[i] = pw[i];
		}
		newPW[newPW.length - 1] = actionCommand.charAt(0);
		
		passwordField.setText(String.valueOf(newPW));
		
		checkForComplete();
		
		passwordField.requestFocusInWindow();
	}
	
	protected void checkForComplete() {
		// The field must hold exactly four characters. A fifth character does not trigger
		// validation until the field is cleared.
		if(passwordField.getPassword().length == 4) {
			validateUser();
		}
	}
	
	private void validateUser() {
		char[] input = passwordField.getPassword();
		HBUser userInputted = findUser(input);
		// An unknown password shows an error and clears the field for another try.
		if(null == userInputted) {
			JOptionPane.showMessageDialog(
					this,
					"Could not locate a user with that password. Try again!",
					"Error Message",
					JOptionPane.ERROR_MESSAGE);
			passwordField.setText("");
		}
		else {
			boolean success = false;
			// An admin or developer may unlock any lockout. Anyone else must have the same id as
			// the user who must log in, or the dialog stays open with the field unchanged.
			if(SystemAccess.userIsAdminOrDev(userInputted)) {
				success = true;
			}else if(userInputted.getId().equals(userNeededToLogin.getId())) {
				success = true;
			}
			if(success) {
				// Passes the dialog's user field, not userInputted, to the failure report.
				checkInvalidPasswords(user);
				this.setVisible(false);
			}
		}
	}
	
	private void checkInvalidPasswords(HBUser user) {
		
		// Reports when two or more bad passwords were tried, or one when user is null. For
		// example, two failures followed by a success sends a message listing both failures and
		// the successful login.
		if( invalidPasswords.size() >= 2 
				|| (user == null && invalidPasswords.size() >= 1) ) {
			StringBuffer sb = new StringBuffer();
			sb.append("Task: " + functionId);
			sb.append("\n\n" + invalidPasswords.size() + " passwords were used.");
			for(String ip:invalidPasswords) {
				sb.append("\n" + ip);
			}
			if(user != null) {
				sb.append("\n\nThen correctly logged in as " + user.getName() + ".");
			}
			else {
				sb.append("\n\nThen canceled the log in process.");
			}
			SmokeUtils.sendMessageToUsersAsText("password_issue", "PASSWORD ISSUE", sb.toString());
		}
	}

	/**
	 * Returns null for anything other than four characters. A non-numeric string such as "12a4"
	 * fails Integer.parseInt, and that exception is swallowed. ExceptionAccess from the normal
	 * lookup starts the admin-override path.
	 */
	private HBUser findUser(char[] input) {
		HBUser user = null;
		if(input.length == 4) {
			String passwordString = String.valueOf(input);
			try {
				int pw = Integer.parseInt(passwordString);
				try {
					user = SMoKEMetaData.getUserByPassword(pw);
				} catch (ExceptionAccess e) {
					if(user == null) {
						// The override is looked up by the raw four-character string, not the
						// parsed number.
						AdminPasswordOverride apo = db.adminPasswordOverrideGetFromPassword(passwordString);
						if(apo != null) {
							JOptionPane.showMessageDialog(
									DialogLockout.this, 
									"<html>Admin Password Accepted.<br><br>"
									+ "On the next login screen input your regular password.</html>");
							
							HBUser userUsingAdminCode = null;
							// Keeps prompting until a user is picked, so the override cannot go on
							// without a real user.
							while(userUsingAdminCode == null) {
								userUsingAdminCode = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogLockout.class);
							}
							
							//check used based on the following
							//1: Is it in the expiration date
							//2: is it used on the same function requested for
							//3: is it for the same user
							
							DateTime now = new DateTime();
							
							Integer usedUserId = userUsingAdminCode.getId();
							Integer usedFunctionId = this.functionId;
							String usedReason = SmokeUtils.getDB().accessFunctionGetName(this.functionId);
							DateTime usedDate = now;
							
							boolean validUse = true;
							
							// An unused code is checked three ways, and each failed check adds a
							// note and marks the use invalid. For example, a code requested on day
							// 0 is rejected after day 3. A code that was already used is always
							// invalid.
							if(apo.getUsedDate() == null) {
								DateTime expirationDate = apo.getRequestedDate().plusDays(daysToExpire);
								if(now.isAfter(expirationDate)) {
									apo.appendNotes("Admin code is expired. Only valid " + daysToExpire + " days. "
											+ "Expired on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE
												.format(apo.getRequestedDate().plusDays(daysToExpire).getMillis()));
									validUse = false;
								}
								if(!usedFunctionId.equals(apo.getRequestedFunctionId())) {
									apo.appendNotes("Admin code is being used for the wrong function. "
											+ "Requested for '" + SmokeUtils.getDB().accessFunctionGetName(apo.getRequestedFunctionId()) + "' and was attempted to be used for '" + usedReason);
									validUse = false;
								}
								if(!usedUserId.equals(apo.getRequestedUserId())) {
									apo.appendNotes("Admin code is being used for the wrong user. "
											+ "Requested by '" + SMoKEMetaData.getUserName(apo.getRequestedUserId()) + "' and was attempted to be used by '" + SMoKEMetaData.getUserName(usedUserId));
									validUse = false;
								}
							}
							else {
								apo.appendNotes("Password already used. Attempted use on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(now.getMillis())
										+ " by " + userUsingAdminCode.getName() + ". Function ID: " + this.functionId);
								validUse = false;
							}
							
							// The attempt is recorded and saved whether or not it is valid, so
							// that rejected uses are also stored.
							apo.setUsed(
									usedUserId, 
									usedFunctionId, 
									usedReason, 
									usedDate, 
									validUse);
							
							apo.updateOrInsert(db);
							
							// Only a valid use returns the user, who then gets temporary access
							// for the function the code was used for.
							if(apo.getValidUse()) {
								user = userUsingAdminCode;
								
								user.setTempAccessGranted(apo.getUsedFunctionId());
							}
							
							String message = "ADMIN PASSWORD REQUEST USED";
							message += "\n" + "REQUEST DETAILS:";
							message += "\n" + "Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(apo.getRequestedDate().getMillis());
							message += "\n" + "User: " + SMoKEMetaData.getUserName(apo.getRequestedUserId());
							message += "\n" + "Reason: " + SmokeUtils.getDB().accessFunctionGetName(apo.getRequestedFunctionId());
							
							message += "\n\n" + "USAGE DETAILS:";
							// Reads the used date that setUsed stored above, so this line must
							// come after that call.
							message += "\n" + "Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(apo.getUsedDate().getMillis());
							message += "\n" + "User: " + SMoKEMetaData.getUserName(usedUserId);
							message += "\n" + "Reason: " + usedReason;
							message += "\n" + "Valid Use: " + apo.getValidUse();
							message += "\n\n" + "Notes: " + apo.getNotes();
							
							
							SmokeUtils.sendMessageToUsersAsText("admin_password_request", "ADMIN PASSWORD REQUEST USED", message);
						}
						else {
							// A password that is neither a user's password nor an override code is
							// stored for the failure report.
							invalidPasswords.add(e.getMessage());
						}
					}
				}
			}
			catch(NumberFormatException e) {
				
			}
		}
		return user;
	}

	protected void setDefaultCursor() {
		Utils.setDefaultCursor(this);
	}

	@Override
	public HBUser getUserForDialog() {
		return user;
	}
}
