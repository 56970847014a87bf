/*
 * Shows a denial dialog when the current user's access level lacks a function, and offers ways to
 * get that access. The constructor lays out fixed-position panels, puts the user's first name into
 * the apology text (construction fails without a user), then fills the information labels from the
 * access record. Button handlers lead to one of five paths: request a one-time code, use a
 * one-time code, grant through an admin user, request permanent access for the whole access level,
 * or cancel, which messages users about the attempt. The admin and permanent paths generate an
 * AccessRequest key, text it under the "access_request" tag and process a key against the access
 * level. All grant paths write the shared granted flag, which isGranted exposes once the dialog is
 * hidden or closed.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.AccessRequest;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Combines the inherited user (set by the super constructor), the denied access record and the
 * granted flag; every handler below reads the first two and the grant paths write the third.
 */
public class DialogAccessLevelsFailure extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -3124902377039955223L;
	/**
	 * Supplies group name, function name and function id to the labels, messages, slip and key
	 * processing; the constructor dereferences it for logging before building anything, so it must
	 * not be null.
	 */
	private HBAccess access = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * These placeholder texts are replaced in load() during construction.
	 */
	private HBLabel lblGroupName = new HBLabel("<GROUP_NAME>");
	private HBLabel lblAccessLevel = new HBLabel("<USER>");
	private HBLabel lblErrorId = new HBLabel("<ERROR_ID>");
	private HBLabel lblFunctionName = new HBLabel("<FUNCTION_NAME>");
	/**
	 * Stays false until a grant path succeeds; attemptToProcess resets it to false before each
	 * attempt, so a failed retry clears an earlier success.
	 */
	private boolean granted = false;
	/**
	 * Default wording only; setupGUI replaces it with a version that names the user.
	 */
	private HBLabel lblSorryMessage = new HBLabel("<html><center>Sorry ! Your access level cannot perform this task.</html>");
	
	/**
	 * Order matters: buildGUI places the labels, setupGUI personalises the message and throws if
	 * user is null, and only then does load fill the values, so a missing user aborts construction
	 * before load runs.
	 */
	public DialogAccessLevelsFailure(HBUser user, HBAccess access) throws ExceptionSmokeBasic {
		super(user);
		this.access = access;
		LOGGER.info("ACCESS ID: " + access.getFunctionId());
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Adds no "<html>" prefix itself, passing null as the first argument of HBLabel.setText
	 * together with the centred text; the failure message carries its own support code.
	 */
	private void setupGUI() throws ExceptionSmokeBasic {
		if (user!=null) {
			lblSorryMessage.setText(null, "<center>Sorry " + user.getFirstName() + "! Your access level cannot perform this task.");
			lblSorryMessage.setFontColor(Constants.RED);
		} else {
			throw new ExceptionSmokeBasic("USER IS NOT SET. CONTACT SUPPORT. ERR-HB-51811");
		}
	}

	/**
	 * Uses null layout managers everywhere, so every component depends on the pixel bounds set
	 * here inside a 1289 by 920 window; any resize means adjusting those numbers by hand.
	 */
	private void buildGUI() {
		setTitle("Access Denied.");
		setBounds(1, 1, 1289, 920);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		// Labelled Cancel, but the handler does more than close: it first sends the access_attempt
		// message.
		HBButton btnClose = new HBButton("Cancel");
		btnClose.setFontSize(35);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyOwnerOfAccessAttempt();
			}
		});
		btnClose.setActionCommand("OK");
		btnClose.setBounds(19, 714, 1232, 144);
		contentPanel.add(btnClose);

		lblSorryMessage.setHorizontalAlignment(SwingConstants.CENTER);
		lblSorryMessage.setFontSize(35);
		lblSorryMessage.setBounds(19, 11, 1232, 66);
		contentPanel.add(lblSorryMessage);
		
		// Sits below the two choice panels (y 499) and above the cancel button (y 714); each value
		// label at x 202 pairs with a right-aligned caption at x 10 on the same row, at y 27, 69,
		// 111 and 153.
		HBPanel accessInfoPanel = new HBPanel("Access Information", true);
		accessInfoPanel.setBounds(19, 499, 1232, 204);
		contentPanel.add(accessInfoPanel);
		accessInfoPanel.setLayout(null);
		
		HBLabel lblErrorIdLabel = new HBLabel("Error Id:");
		lblErrorIdLabel.setBounds(10, 153, 182, 31);
		accessInfoPanel.add(lblErrorIdLabel);
		lblErrorIdLabel.setVerticalAlignment(SwingConstants.TOP);
		lblErrorIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblErrorIdLabel.setFontSize(25);
		
		
		lblErrorId.setBounds(202, 153, 1025, 31);
		accessInfoPanel.add(lblErrorId);
		lblErrorId.setVerticalAlignment(SwingConstants.TOP);
		lblErrorId.setHorizontalAlignment(SwingConstants.LEFT);
		lblErrorId.setFontSize(25);

		
		lblFunctionName.setBounds(202, 111, 1025, 31);
		accessInfoPanel.add(lblFunctionName);
		lblFunctionName.setVerticalAlignment(SwingConstants.TOP);
		lblFunctionName.setHorizontalAlignment(SwingConstants.LEFT);
		lblFunctionName.setFontSize(25);

		
		HBLabel lblFunctionNameLabel = new HBLabel("Function Name:");
		lblFunctionNameLabel.setBounds(10, 111, 182, 31);
		accessInfoPanel.add(lblFunctionNameLabel);
		lblFunctionNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblFunctionNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFunctionNameLabel.setFontSize(25);

		
		HBLabel lblGroupNameLabel = new HBLabel("Group Name:");
		lblGroupNameLabel.setBounds(10, 69, 182, 31);
		accessInfoPanel.add(lblGroupNameLabel);
		lblGroupNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblGroupNameLabel.setVerticalAlignment(SwingConstants.TOP);
		lblGroupNameLabel.setFontSize(25);

		
		lblGroupName.setBounds(202, 69, 1025, 31);
		accessInfoPanel.add(lblGroupName);
		lblGroupName.setVerticalAlignment(SwingConstants.TOP);
		lblGroupName.setHorizontalAlignment(SwingConstants.LEFT);
		lblGroupName.setFontSize(25);

		lblAccessLevel.setBounds(202, 27, 1025, 31);
		accessInfoPanel.add(lblAccessLevel);
		lblAccessLevel.setVerticalAlignment(SwingConstants.TOP);
		lblAccessLevel.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccessLevel.setFontSize(25);

		
		HBLabel lblAccessLevelLabel = new HBLabel("Access Level:");
		lblAccessLevelLabel.setBounds(10, 27, 182, 31);
		accessInfoPanel.add(lblAccessLevelLabel);
		lblAccessLevelLabel.setVerticalAlignment(SwingConstants.TOP);
		lblAccessLevelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccessLevelLabel.setFontSize(25);
		
		// Left half holds the one-time code buttons and the right half the permanent-access
		// buttons; their handlers are attached at the end of this method.
		HBPanel oneTimePanel = new HBPanel("One Time Access");
		oneTimePanel.setBounds(19, 75, 595, 413);
		contentPanel.add(oneTimePanel);
		oneTimePanel.setLayout(null);

		HBLabel lblOneTimeQuestion = new HBLabel(true, "Is this something you just need to do one time?");
		lblOneTimeQuestion.setBounds(27, 30, 540, 31);
		oneTimePanel.add(lblOneTimeQuestion);
		lblOneTimeQuestion.setVerticalAlignment(SwingConstants.TOP);
		lblOneTimeQuestion.setHorizontalAlignment(SwingConstants.LEFT);
		lblOneTimeQuestion.setFontSize(25);

		
		HBButton btnRequestOneTime = new HBButton("<html><center>Request<br>One Time<br>Access Code</html>");
		btnRequestOneTime.setBounds(24, 67, 543, 155);
		oneTimePanel.add(btnRequestOneTime);
		btnRequestOneTime.setFontSize(35);

		
		HBButton btnUseOneTime = new HBButton("<html><center>Use<br>One Time<br>Access Code</html>");
		btnUseOneTime.setBounds(24, 233, 543, 154);
		oneTimePanel.add(btnUseOneTime);
		btnUseOneTime.setFontSize(35);
		
		HBPanel permanentPanel = new HBPanel("Permanent Access");
		permanentPanel.setLayout(null);
		permanentPanel.setBounds(624, 75, 627, 413);
		contentPanel.add(permanentPanel);
		
		HBLabel lblPermanentQuestion = new HBLabel(true, "Is this something you just need to do permanently?");
		lblPermanentQuestion.setVerticalAlignment(SwingConstants.TOP);
		lblPermanentQuestion.setHorizontalAlignment(SwingConstants.LEFT);
		lblPermanentQuestion.setFontSize(25);
		lblPermanentQuestion.setBounds(27, 30, 576, 31);
		permanentPanel.add(lblPermanentQuestion);
		
		HBLabel lblAdminHint = new HBLabel(true, "Use this if an Admin User IS available");
		lblAdminHint.setFontColorToSolvitorBAEPrimary();
		lblAdminHint.setVerticalAlignment(SwingConstants.TOP);
		lblAdminHint.setHorizontalAlignment(SwingConstants.CENTER);
		lblAdminHint.setFontSize(25);
		lblAdminHint.setBounds(27, 72, 576, 31);
		permanentPanel.add(lblAdminHint);
		
		// Routes to adminUserGrant, which grants at once once an admin user is obtained, unlike
		// the request button below, which needs a key from an admin.
		HBButton btnAdminImmediateAccess = new HBButton("<html><center>Grant via Admin User</html>");
		btnAdminImmediateAccess.setBounds(92, 104, 462, 116);
		permanentPanel.add(btnAdminImmediateAccess);
		btnAdminImmediateAccess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adminUserGrant();
			}
		});
		btnAdminImmediateAccess.setFontSize(35);
		

		HBLabel lblNoAdminHint = new HBLabel(true, "Use this if NO Admin User is available");
		lblNoAdminHint.setFontColorToSolvitorBAEPrimary();
		lblNoAdminHint.setBounds(27, 242, 576, 31);
		permanentPanel.add(lblNoAdminHint);
		lblNoAdminHint.setVerticalAlignment(SwingConstants.TOP);
		lblNoAdminHint.setHorizontalAlignment(SwingConstants.CENTER);
		lblNoAdminHint.setFontSize(25);
		
		HBButton btnRequestAccess = new HBButton("<html><center>Request<br>Permanent Access</html>");
		btnRequestAccess.setBounds(63, 273, 525, 116);
		permanentPanel.add(btnRequestAccess);
		btnRequestAccess.setFontSize(35);
		btnRequestAccess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				requestAccessPermanent();
			}
		});
		
		btnUseOneTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useOneTimeAccessCode();
			}
		});
		
		btnRequestOneTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				requestAccessOneTime();
			}
		});
	}

	/**
	 * Gets a user from SystemAccess for this function id; if none comes back nothing happens and
	 * the dialog stays open. For an admin user it generates a key with the fixed reason "Admin
	 * User Override", texts it as a non-duplicate request, then processes that same key at once,
	 * so the requester never types it. The dialog hides after a plain grant or denial but stays
	 * open when ExceptionAccess is thrown, showing its message.
	 */
	protected void adminUserGrant() {
		HBUser adminUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(access.getFunctionId());
		if (adminUser != null) {
			if (adminUser.isAdminUser()) {
				AccessRequest ar = SystemAccess.generateAccessKey(user, access, "Admin User Override");
				sendTextMessageWithAccessRequest(ar, false);
				try {
					// Passes back the key just generated, together with the access level the
					// request targets and the requesting user's id.
					boolean success = SystemAccess.processAccessRequestForAccessLevelViaAccessKey(ar.getAccessKey(), access.getFunctionId(), ar.getAccessLevelToReceiveAccess(), user.getId(), true);
					if (success) {
						JOptionPane.showMessageDialog(this, "Access Granted!");
						granted = true;
					} else {
						JOptionPane.showMessageDialog(this, "Access Denied!");
					}
					setVisible(false);
				} catch (ExceptionAccess e) {
					JOptionPane.showMessageDialog(this, "<html>Access Denied!<br><br>" + e.getMessage());
				}
			} else {
				// A returned user without admin rights gets only this notice; no key is generated
				// or sent.
				JOptionPane.showMessageDialog(this, "Only available for Admin Users");
			}
		}
	}

	/**
	 * Builds a multi-line report of the user, their level name, group, function and function id
	 * (labelled Error Id), sends it under the access_attempt tag, then closes without touching
	 * granted. The level is read from the cached map, unlike load, which reloads it.
	 */
	protected void notifyOwnerOfAccessAttempt() {
		String message = "ACCESS ATTEMPT"
				+ "\n\nUser tried to access, and then canceled when denied.";
		message += "\n\nUser:" +  user.getName();
		message += "\nAccess Level: " + SystemAccess.getAccessLevels().get(user.getAccessLevel());
		message += "\nGroup Name: " + access.getGroupName();
		message += "\nFunction Name: " + access.getFunctionName();
		message += "\nError Id: " + access.getFunctionId();
		SmokeUtils.sendMessageToUsersAsText(
				"access_attempt", 
				"Access Attempt",
				message);
		close();
	}

	/**
	 * Returns the flag as last written by a grant path; it is false if the dialog was cancelled or
	 * every attempt failed.
	 */
	public boolean isGranted() {
		return granted;
	}
	
	/**
	 * Sets granted only from whether SystemAccess returns a user for this function id, then closes
	 * either way; a null result, for example, leaves granted false.
	 */
	protected void useOneTimeAccessCode() {
		HBUser tempUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(access.getFunctionId());
		granted =  (tempUser != null);
		close();
	}
	
	/**
	 * Hands the whole one-time request to SystemAccess with this dialog as parent; granted is
	 * unchanged and the dialog stays open.
	 */
	protected void requestAccessOneTime() {
		SystemAccess.requestOneTimeAccessCode(this, user, access.getFunctionId());
	}

	/**
	 * After the user confirms that the grant covers the whole level, an earlier processed request
	 * is reported with its result, date and processor, a pending one can be resent as a duplicate,
	 * and a new one asks for a reason. The dialog is hidden at the end in every branch, including
	 * a null user or a declined confirmation.
	 */
	private void requestAccessPermanent() {
		if (user == null) {
			JOptionPane.showMessageDialog(this, "<html>NOTIFY SUPPORT NULL USER WAS PASSED IN.<br><br>BP: DialogAccessLevelsFailure.requestAccess()<br><br>ACCESS FUNCTION: "  + access.getFunctionName() +  "</html>");
		} else {
			// check if the request has already been made
			String accessLevel = String.valueOf(SystemAccess.getAccessLevels().get(user.getAccessLevel()));
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Grant to " + accessLevel, "Granting this privilege will give it to all Users of this Access Level!"
					+ "<br><br>Access Level: " + accessLevel + "<br><br>Do you want to proceed?")) {
				// Looks up an existing request by the combination of user id, user access level
				// and function id.
				AccessRequest ar = SmokeUtils.getDB().accessRequestGet(
						user.getId(), 
						user.getAccessLevel(), 
						access.getFunctionId());

				// If the request wasn't made, get the reason, and attempt to process it
				if (ar != null) {
					if (ar.isProcessed()) {
						String message = "<html>Access already processed.<br><br>Access was ";
						if (ar.getResult()) {
							message += "granted";
						} else {
							message += "denied";
						}
						// Both the processing time, formatted from its millis, and the processor's
						// name, looked up by user id, come from the stored request.
						message += " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateProcessed().getMillis()) +
								" by " + SMoKEMetaData.getUserById(ar.getUserIdThatProcessed()).getName() + ".";
						JOptionPane.showMessageDialog(this, message);
					} else {
						// Process already requested, ask to request again
						int choice = JOptionPane.showConfirmDialog(this, "<html>Access already requested.<br><br>Date Requested: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateRequested().getMillis()) +
								"<br>Reason: " + ar.getReason() + "<br><br>Would you like to send a reminder request?", "Request Again?", JOptionPane.YES_NO_OPTION);
						// Only YES resends as a duplicate; NO or closing the prompt leaves things
						// as they are.
						if (choice==JOptionPane.YES_OPTION) {
							attemptToProcess(ar, true);
						}
					}
				} else {
					// Process not yet requested, process it immediately
					String reason = JOptionPane.showInputDialog(this, "What is your reason?");
					// Cancelling (null) or entering only spaces abandons the request before any
					// key is generated; for example "   " trims to length 0.
					if (reason != null && reason.trim().length() > 0) {
						ar = SystemAccess.generateAccessKey(user, access, reason);
						attemptToProcess(ar, false);
					}
				}
			}
		}
		setVisible(false);
	}

	/**
	 * Resets granted, texts the request and prints a slip, then asks whether the admin's key is at
	 * hand. Unlike the admin path, the user types the key, which is checked against this function
	 * id and the request's target level. Answering NO only explains how to process the key later
	 * from the menu.
	 */
	private void attemptToProcess(AccessRequest ar, boolean duplicateRequest) {
		granted=false;
		// notify the Admin Users
		sendTextMessageWithAccessRequest(ar, duplicateRequest);
		printSlip(ar, duplicateRequest);
		
		int choice = JOptionPane.showConfirmDialog(this, "<html>The Admin Users just received a text message with Access Request.<br><br>Contact them for the 'ACCESS KEY'.<br><br>If you can get the 'ACCESS KEY' now, then you can process it immediately.<br><br>Do you have it?", "Access Requested", JOptionPane.YES_NO_OPTION);
		if (choice==JOptionPane.YES_OPTION) {
			String input = JOptionPane.showInputDialog(this, "What is the 'ACCESS KEY'?");
			// Only null and the empty string are skipped here; input that is all whitespace is
			// passed on to processing.
			if (input != null && input.length() > 0) {
				try {
					boolean success = SystemAccess.processAccessRequestForAccessLevelViaAccessKey(input, access.getFunctionId(), ar.getAccessLevelToReceiveAccess(), user.getId(), true);
					if (success) {
						JOptionPane.showMessageDialog(this, "Access Granted!");
						granted = true;
					} else {
						JOptionPane.showMessageDialog(this, "Access Denied!");
					}
				} catch (ExceptionAccess e) {
					JOptionPane.showMessageDialog(this, "Access Denied!\n\n" + e.getMessage());
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "<html>Once you receive the ACCESS KEY from a Admin User,<br>go to the 'Employee' menu on the main screen and<br>select 'Process Access Request' to grant access.</html>");
		}
	}

	/**
	 * Builds the request text, including the key, the function details and each user the grant
	 * would affect, then sends it under the "access_request" tag only when
	 * getUserCountForMessageType reports recipients. Otherwise it shows an error and sends
	 * nothing, but callers carry on with processing or printing regardless.
	 */
	private void sendTextMessageWithAccessRequest(AccessRequest ar, boolean duplicateRequest) {
		String message = "Access Request";
		if (duplicateRequest) {
			message += "\n\nUser already requested this access previously. This is a duplicate request.";
		}
		// Appended through string concatenation, so a level missing from the map prints as "null"
		// in the caption and the level line.
		AccessLevel accessLevel = SystemAccess.getAccessLevels().get(user.getAccessLevel());
		message += "\n\nCaution: Granting this access will give ALL users of access level " + accessLevel + " this access.";
		message += "\n\nACCESS KEY: " + ar.getAccessKey();
		message += "\n\nGroup Name: " + access.getGroupName();
		message += "\nFunction Name: " + access.getFunctionName();
		message += "\nFunction Details: " + access.getMessage();
		message += "\n\nAccess Level: " + accessLevel;
		message += "\nUsers Gaining Access: ";
		// Lists the users in the order the returned LinkedHashMap holds them, one toString per
		// line.
		LinkedHashMap<Integer, HBUser> users = SmokeUtils.getDB().usersGetAll(accessLevel, true);
		for (HBUser u : users.values()) {
			message += "\n" + u.toString();
		}
		message += "\n\nREQUEST DETAILS";
		message += "\nUser Requesting: " + user.getName();
		message += "\nUser Cell: " + user.getPhoneNumber();
		message += "\nRequest Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateRequested().getMillis());
		message += "\n\nRequest Reason: " + ar.getReason();
		message += "\nRef Id: " + access.getFunctionId();

		String messageTag = "access_request";
		// A count of zero means no recipients are set up for this tag, which is reported instead
		// of sending.
		if (MessageType.getUserCountForMessageType(messageTag, message, 1) == 0) {
			Utils.showMessageError("Notify the owner that System Requests are not setup yet."
					+ "<br><br>You will not be able to request access unless this is setup.");
		} else {
			SmokeUtils.sendMessageToUsersAsText(
					messageTag, 
					"Access Request",
					message);

		}
	}

	/**
	 * Falls back to "UNKNOWN" both for a null user and for a level id missing from the reloaded
	 * map.
	 */
	private void load() {
		if (user != null) {
			// reloaded: a level added on another station since this one started is not cached yet
			AccessLevel accessLevel = SystemAccess.getAccessLevels(true).get(user.getAccessLevel());
			lblAccessLevel.setText(accessLevel == null ? "UNKNOWN" : accessLevel.toString());
		} else {
			lblAccessLevel.setText("UNKNOWN");
		}
		lblGroupName.setText(access.getGroupName());
		lblFunctionName.setText(access.getFunctionName());
		// The function id is shown as the Error Id here and on the slip, and as the Ref Id in the
		// request text.
		lblErrorId.setText(String.valueOf(access.getFunctionId()));
	}

	/**
	 * Lays out a printed request slip: header, optional duplicate marker, date, user, group
	 * (UNKNOWN when null), function and id, then a thank-you line. A missing printer is passed to
	 * the exception's own handle(), so callers continue as if printing had succeeded.
	 */
	private void printSlip(AccessRequest ar, boolean duplicateRequest) {
		POSPrinterObject po = new POSPrinterObject();
		po.addBlankLine();
		po.addLine(0, "ACCESS REQUEST");
		if (duplicateRequest) {
			po.addLine(0, "[DUPLICATE REQUEST]");
		}

		po.addBlankLine();
		po.addLine(2, "Request Date= " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(ar.getDateRequested().getMillis()));
		if (user==null) {
			po.addLine(2, "User = ");
		} else {
			po.addLine(2, "User = " + user.toString());
		}
		po.addBlankLine();
		if (access.getGroupName()!=null) {
			po.addLine(2, "Group = " + access.getGroupName());
		} else {
			po.addLine(2, "Group = UNKNOWN");
		}
		po.addLine(2, "Function = "+ access.getFunctionName());
		po.addLine(2, "Error Id = " + access.getFunctionId());
		// The request's reason text is not printed; the caption is followed by nine blank lines
		// instead.
		po.addLine(2, "Reason:");

		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		po.addBlankLine();
		if (user != null) {
			po.addLine(0, "Thank you, " + user.getFirstName());
		} else {
			po.addLine(0, "Thank you!");
		}
		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}
}
