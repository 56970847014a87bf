/*
 * A Swing dialog for editing a mail-sending session: its name, description, sign-in and from
 * addresses, password, SMTP host and port, and the AUTH and STARTTLS flags. It also has helper
 * buttons that open browser pages and show step-by-step message boxes for setting up GMail. The
 * constructor builds the widgets. Only when a user is given does it apply the developer-only
 * editability and load the session into the fields. save checks the fields in order, stores a
 * rebuilt MessageSession through the database and, on the test path, texts a code to the user's
 * phone through the provider's email-to-SMS address before reloading sessions and hiding. close
 * clears the held session, so getSavedMessageSessionId returns null after Cancel but returns the
 * stored id after a successful save.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionEMailAuthenticationIssue;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class DialogSetupMessageSessionEditor extends SMoKEDialogWithEscape  {

	private static final long serialVersionUID = 4643727524726231321L;
	private HBButton btnSave;
	private JTextField txtName;
	private JTextPane txtDescription;
	private JTextField txtEmailSignIn;
	private JPasswordField txtPasswordField;
	private HBButton btnShowExternal;
	private JTextField txtSMTPHost;
	private JTextField txtSMTPPort;
	private HBCheckBox chckbxAuth;
	private HBCheckBox chckbxStartTlsEnabled;
	private HBLabel lblFromEmail;
	private JTextField txtEmailFrom;
	private HBButton btnApplyGmailSettings;
	/**
	 * Starts as the session passed in. load replaces it with a blank one when it is null, each
	 * save replaces it with the rebuilt one, and close sets it to null; getSavedMessageSessionId
	 * reads whatever is left here.
	 */
	private MessageSession messageSession;

	/**
	 * The fields created here are positioned and wired by buildGUI, so they must exist before it
	 * runs; the other widgets are created inside buildGUI. With a null user, setupGUI and load are
	 * skipped and every field stays as buildGUI left it.
	 */
	public DialogSetupMessageSessionEditor(HBUser user, MessageSession messageSession) {
		super(user);
		btnSave = new HBButton("Save");
		txtDescription = new JTextPane();
		btnShowExternal = new HBButton("Show");
		chckbxAuth = new HBCheckBox("AUTH");
		chckbxStartTlsEnabled = new HBCheckBox("Start TLS Enabled");
		lblFromEmail = new HBLabel(true, true, "From<br>Email");
		btnApplyGmailSettings = new HBButton("Step 1: Apply Default GMail Settings");
		
		this.messageSession = messageSession;
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
		}
	}

	/**
	 * setup-devMode
	 */
	private void setupGUI() {
		// Only developers may edit the name and description. Everyone else sees them read-only,
		// yet save still needs both to be non-empty, so those values have to come from the loaded
		// session.
		boolean dev = SystemAccess.userIsDev(user);
		txtDescription.setEditable(dev);
		txtName.setEditable(dev);		
	}

	private void buildGUI() {
		setTitle("Message Session Editor");
		setBounds(100, 100, 1431, 490);
		HBPanel contentPane = new HBPanel(new Object());
		// With a null layout, every component needs its own setBounds. The bounds place label and
		// field pairs in a left column ending at x=840, with the help button and the GMail panel
		// from x=856 onward.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(291, 324, 145, 103);
		contentPane.add(btnClose);
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(446, 324, 192, 103);

		contentPane.add(btnSave);
		btnShowExternal.setFontSize(18);
		btnShowExternal.setBorderWidth(2);
		btnShowExternal.setBounds(462, 238, 97, 32);

		contentPane.add(btnShowExternal);

		txtPasswordField = new JPasswordField();
		txtPasswordField.setBounds(112, 238, 340, 32);
		contentPane.add(txtPasswordField);
		txtPasswordField.setFont(new Font("Tahoma", Font.PLAIN, 23));
		// passwordShow puts back this same circle character when hiding, so the two must stay
		// alike or the mask will change after one Show and Hide.
		txtPasswordField.setEchoChar('\u25CF');

		HBLabel lblPasswordExternal = new HBLabel("Password");
		lblPasswordExternal.setBounds(26, 238, 74, 32);
		contentPane.add(lblPasswordExternal);
		lblPasswordExternal.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblEmail = new HBLabel(true, true, "Sign In<br>Email");
		lblEmail.setBounds(26, 150, 74, 43);
		contentPane.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);

		txtEmailSignIn = new JTextField();
		txtEmailSignIn.setBounds(112, 150, 728, 32);
		contentPane.add(txtEmailSignIn);
		txtEmailSignIn.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtEmailSignIn.setColumns(10);

		txtName = new JTextField();
		txtName.setText((String) null);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtName.setColumns(10);
		txtName.setBounds(112, 21, 728, 32);
		contentPane.add(txtName);

		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(24, 21, 74, 32);
		contentPane.add(lblName);

		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(26, 64, 74, 32);
		contentPane.add(lblDescription);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(112, 64, 728, 75);
		contentPane.add(scrollPane);
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 13));

		scrollPane.setViewportView(txtDescription);

		txtSMTPHost = new JTextField();
		txtSMTPHost.setText((String) null);
		txtSMTPHost.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtSMTPHost.setColumns(10);
		txtSMTPHost.setBounds(112, 281, 340, 32);
		contentPane.add(txtSMTPHost);

		HBLabel lblSmtpHost = new HBLabel("SMTP Host");
		lblSmtpHost.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSmtpHost.setBounds(26, 281, 74, 32);
		contentPane.add(lblSmtpHost);

		txtSMTPPort = new JTextField();
		txtSMTPPort.setText((String) null);
		txtSMTPPort.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtSMTPPort.setColumns(10);
		txtSMTPPort.setBounds(548, 281, 81, 32);
		contentPane.add(txtSMTPPort);

		HBLabel lblSmtpPort = new HBLabel("SMTP Port");
		lblSmtpPort.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSmtpPort.setBounds(462, 281, 74, 32);
		contentPane.add(lblSmtpPort);

		chckbxAuth.setBounds(635, 277, 53, 36);
		contentPane.add(chckbxAuth);

		chckbxStartTlsEnabled.setBounds(693, 277, 147, 36);
		contentPane.add(chckbxStartTlsEnabled);

		txtEmailFrom = new JTextField();
		txtEmailFrom.setText((String) null);
		txtEmailFrom.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtEmailFrom.setColumns(10);
		txtEmailFrom.setBounds(112, 193, 728, 32);
		contentPane.add(txtEmailFrom);

		lblFromEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFromEmail.setBounds(26, 193, 74, 32);
		contentPane.add(lblFromEmail);

		// Test & Save runs save(true), which also sends a verification text and waits for the code
		// before the dialog closes.
		HBButton btnTestAndSave = new HBButton("Test &<br>Save");
		btnTestAndSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(true);
			}
		});
		btnTestAndSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnTestAndSave.setBounds(648, 326, 192, 101);
		contentPane.add(btnTestAndSave);

		// Opens an outside SMTP testing page through havingIssues, for mail that is not hosted on
		// GMail.
		HBButton btnSave_1 = new HBButton(
				"Not Using GMail or a GMail based email for your store<br>Login here first to figure out the correct credentials.");
		btnSave_1.setBorderWidth(2);
		btnSave_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				havingIssues();
			}
		});
		btnSave_1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSave_1.setBounds(860, 21, 535, 47);
		contentPane.add(btnSave_1);

		HBPanel panel = new HBPanel("GMail Help");
		panel.setBounds(856, 79, 539, 299);
		contentPane.add(panel);
		panel.setLayout(null);

		btnApplyGmailSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDefaultsForGmail();
			}
		});
		btnApplyGmailSettings.setBounds(20, 77, 498, 44);
		panel.add(btnApplyGmailSettings);

		HBLabel lblSmtpPort_1 = new HBLabel(true,
				"<center>If you store is using GMail as their email, or you have your own domain setup through GMail, then use these features to setup your login.");
		lblSmtpPort_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblSmtpPort_1.setBounds(20, 22, 498, 44);
		panel.add(lblSmtpPort_1);

		// Step 2 runs gmail(), the full walkthrough that includes turning on 2-step verification.
		// The password-changed button below runs the shorter gmailPasswordChanged instead.
		HBButton btnSave_1_1 = new HBButton("Step 2: Setup 2 Factor Authentication and get an App Password.");
		btnSave_1_1.setBounds(20, 132, 498, 47);
		panel.add(btnSave_1_1);

		HBButton btnSave_1_1_1 = new HBButton("Did your GMail Password change?");
		btnSave_1_1_1.setBounds(20, 233, 498, 44);
		panel.add(btnSave_1_1_1);
		btnSave_1_1_1.setSmallButton();
		btnSave_1_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gmailPasswordChanged();
			}
		});
		btnSave_1_1_1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSave_1_1_1.setBorderWidth(2);
		btnSave_1_1.setSmallButton();
		btnSave_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gmail();
			}
		});
		// EVENTS
		btnApplyGmailSettings.setSmallButton();
		// Flips the password between masked and plain text; the button's own label records the
		// current state.
		btnShowExternal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwordShow(btnShowExternal, txtPasswordField);
			}
		});
		// Plain Save runs save(false): the same checks and database write, with no test message.
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(false);
			}
		});
	}

	/**
	 * Goes straight to the app-password page after sign-in, skipping the 2-step verification step
	 * that gmail() includes. Unlike gmail(), it does not call setDefaultsForGmail, so the host,
	 * port and flags stay as they are. The email fields are never filled here; the last message
	 * asks the user to type them.
	 */
	protected void gmailPasswordChanged() {
		String s = "The default SMTP Host, Port, Auth and TLS have been set.<br><br>";
		s+="You must first login to your account. When you click OK, the browser will launch.<br><br>If the browser does not reopen, just switch screens to your browser.<br><br>When done, come back here.<br><br>Click OK.";
		Utils.showMessageInformation(s);
		Utils.launchWebsite(this, "https://mail.google.com");
		try {
			// Pauses the calling thread for five seconds after opening the page, before the next
			// message appears; an interruption only prints a stack trace and the walkthrough goes
			// on.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Utils.showMessageInformation("Now we need to setup a new APP PASSWORD.<br><br>This allows you to give TORO a password, but not your real password.<br><br>When you click OK, a window will launch and you will select 'Other' from the drop<br>down and then put 'TORO' as the name.<br><br>If the browser does not reopen, just switch screens back to your browser.<br><br>This will produce a password, highlight it and hit CTRL+C on your keyboard or write it down.<br><br>When done, come back here.<br><br>Click OK.");
		Utils.launchWebsite(this, "https://myaccount.google.com/apppasswords");
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Utils.showMessageInformation("Now click input that password into the password box. Put your email address into the 'Sign-In Email'<br>and the 'From Email'.<br><br>You are done!");
	}

	/**
	 * Applies the GMail defaults first, so the opening message saying they have been set is true.
	 * It then opens three pages in order: the mailbox for sign-in, account security for 2-step
	 * verification, and app passwords. Each page is followed by the same five-second pause.
	 */
	protected void gmail() {
		setDefaultsForGmail();
		String s = "The default SMTP Host, Port, Auth and TLS have been set.<br><br>";
		s+="You must first login to your account. When you click OK, the browser will launch.<br><br>If the browser does not reopen, just switch screens to your browser.<br><br>When done, come back here.<br><br>Click OK.";
		Utils.showMessageInformation(s);
		Utils.launchWebsite(this, "https://mail.google.com");
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Utils.showMessageInformation("Now that you are logged in, we need to turn on 2-Step Verification<br><br>When you click OK, a window will launch and look for '2-Step Verification' and follow the steps to turn it on.<br><br>If the browser does not reopen, just switch screens back to your browser.<br><br>When done, come back here.<br><br>Click OK.");
		Utils.launchWebsite(this, "https://myaccount.google.com/security");
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Utils.showMessageInformation("Now that you have 2-Step Verification turned on, we will setup an APP PASSWORD.<br><br>This allows you to give TORO a password, but not your real password.<br><br>When you click OK, a window will launch and you will select 'Other' from the drop<br>down and then put 'TORO' as the name.<br><br>If the browser does not reopen, just switch screens back to your browser.<br><br>This will produce a password, highlight it and hit CTRL+C on your keyboard or write it down.<br><br>When done, come back here.<br><br>Click OK.");
		Utils.launchWebsite(this, "https://myaccount.google.com/apppasswords");
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Utils.showMessageInformation("Now click input that password into the password box. Put your email address into the 'Sign-In Email'<br>and the 'From Email'.<br><br>You are done!");
	}

	/**
	 * Fills only the fields and checkboxes: host smtp.gmail.com, port 587, AUTH on and STARTTLS
	 * on. Nothing is stored until one of the save buttons is pressed.
	 */
	private void setDefaultsForGmail() {
		txtSMTPHost.setText("smtp.gmail.com");
		txtSMTPPort.setText("587");	
		chckbxAuth.setSelected(true);
		chckbxStartTlsEnabled.setSelected(true);
	}

	protected void havingIssues() {
		// The message includes the system name from SMoKEMetaData; the page is opened only after
		// the message call returns.
		String s = "A browser is going to launch to help you login to your email.<br><br>Please use this tool to figure out the proper settings,<br>then come back to "+SMoKEMetaData.getSystemName()+" to update your settings.";
		Utils.showMessageInformation(s);
		Utils.launchWebsite(this, "gmass.co/smtp-test");
	}

	private void load() {
		// A null session is swapped for a blank MessageSession(null). The getters below then have
		// an object to read, and save later gets an id from it for the rebuilt session.
		if (messageSession == null) {
			messageSession = new MessageSession(null);
		}
		txtName.setText(messageSession.getName());
		txtDescription.setText(messageSession.getDescription());
		txtEmailSignIn.setText(messageSession.getEmailSignIn());
		txtPasswordField.setText(messageSession.getPassword());
		txtSMTPHost.setText(messageSession.getSmtpHost());
		// The port is converted with String.valueOf, so whatever number the session holds appears
		// as text, and save parses it back.
		txtSMTPPort.setText(String.valueOf(messageSession.getSmtpPort()));
		chckbxAuth.setSelected(messageSession.isAuth());
		chckbxStartTlsEnabled.setSelected(messageSession.isStartTLSEnable());
		txtEmailFrom.setText(messageSession.getEmailFrom());
	}

	/**
	 * Each check marks its field red and throws ExceptionSaveProblem. The catch at the bottom
	 * shows the message and leaves the dialog open, so only the first failing check is reported
	 * per click.
	 */
	protected void save(boolean test) {
		try {
			boolean close = false;
			// The backgrounds are reset first so that a red mark from an earlier failed attempt is
			// cleared before the checks run again.
			txtName.setBackground(Color.WHITE);
			txtDescription.setBackground(Color.WHITE);
			txtEmailSignIn.setBackground(Color.WHITE);
			txtPasswordField.setBackground(Color.WHITE);
			txtSMTPPort.setBackground(Color.WHITE);
			txtSMTPHost.setBackground(Color.WHITE);
			txtEmailFrom.setBackground(Color.WHITE);
			String name = txtName.getText().trim();
			String desc = txtDescription.getText().trim();
			String emailSignIn = txtEmailSignIn.getText().trim();
			// The password is trimmed like the other fields, so leading or trailing spaces are
			// never stored.
			String password = String.valueOf(txtPasswordField.getPassword()).trim();
			String smtpHost = txtSMTPHost.getText().trim();
			String smtpPortString = txtSMTPPort.getText().trim();
			String emailFrom = txtEmailFrom.getText().trim();
			// Checks run in this order: name, description, sign-in email, password, port, host,
			// then from email.
			if (name.length()<1) {
				txtName.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Must provide a name.");
			}
			if (desc.length()<1) {
				txtDescription.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Must provide a description.");
			}
			// Developers may store a sign-in value that is not an email address; the from address
			// below is checked for every user.
			if (!user.isDev() && !SmokeUtils.isValidEmailAddress(emailSignIn)) {
				txtEmailSignIn.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Sign In Email must be a valid email address.");
			}
			if (password.length()<1) {
				txtPasswordField.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Must provide a password.");
			}
			// 587 is only a starting value; parseInt overwrites it. For example "abc" raises
			// NumberFormatException, which marks the field red with "Must be a valid integer". An
			// empty port throws ExceptionSaveProblem, which this catch does not take, so no red
			// mark appears. No range is checked, so "0" or "99999" are accepted.
			int smtpPort=587;
			try {
				if (smtpPortString.length()<1) {
					throw new ExceptionSaveProblem("Must provide a port.");
				}
				smtpPort = Integer.parseInt(smtpPortString);
			} catch (NumberFormatException ex) {
				txtSMTPPort.setBackground(Color.RED);
				throw new ExceptionSaveProblem("Must be a valid integer");
			}
			// A missing host is reported but the host field is not marked red.
			if (smtpHost.length()<1) {
				throw new ExceptionSaveProblem("Must provide a host.");
			}
			if (!SmokeUtils.isValidEmailAddress(emailFrom)) {
				txtEmailFrom.setBackground(Color.RED);
				throw new ExceptionSaveProblem("From Email must be a valid email address.");
			}
			// isDefault is carried over from the session being edited, so an ordinary save keeps
			// its default designation.
			boolean isDefault = messageSession.isDefault(); 
			boolean active = true; // TODO: active check!
			if (isDefault && !active) {
				int fb = JOptionPane.showConfirmDialog(this, "<html>This Message Session is set as the one to use for Purchase Order & Wholesale Invoices<br>and it is set to inactive. If you proceed, then it will be removed as the designated<br>account for sending these messages.<br><br>You will have to choose another for these message.<br><br>Do you want to proceed with this as INACTIVE?", "Proceed?", JOptionPane.YES_NO_OPTION);
				if (fb!=JOptionPane.YES_OPTION) {
					throw new ExceptionSaveProblem("Save Cancelled to change active setting.");
				}
				isDefault = false;
			}
			if (!active && messageSession.getId()!=null) {
				Integer defaultSession = Email.getDefaultSession();
				LinkedHashMap<String, MessageType> messageTypes = SmokeUtils.getDB().messageTypesGetAll(messageSession.getId());
				if (messageTypes.size()>0) {
					if (defaultSession==null) {
						throw new ExceptionSaveProblem("Must select a session on the previous screen as the 'Purchase Order & Wholesale Invoice Session' prior to deactivating this one.");
					}
					MessageSession msDefault = SmokeUtils.getDB().messageSessionGet(defaultSession, true);
					if (msDefault==null) {
						throw new ExceptionSaveProblem("Must select a session on the previous screen as the 'Purchase Order & Wholesale Invoice Session' prior to deleting this one.");
					}
					String msString = "";
					for (MessageType mt : messageTypes.values()) {
						msString+=mt.getTag()+"<br>";
					}
					int fb = JOptionPane.showConfirmDialog(this, "<html>The '"+messageSession.getName()+"' Message Session has "+messageTypes.size()+" types of messages assigned to it:<br>"+msString+" <br><br>If you deactivate this Message Session, then they will all be assigned to the '"+msDefault.getName()+"' Message Session.<br><br>Are you sure you want to deactivate the '"+messageSession.getName()+"' Message Session?", "Are you sure?", JOptionPane.YES_NO_OPTION);
					if (fb!=JOptionPane.YES_OPTION) {
						throw new ExceptionSaveProblem("Save Cancelled to change active setting.");
					}
					DatabaseAccessLocal db = SmokeUtils.getDB();
					for (MessageType mt : messageTypes.values()) {
						mt.setSessionToUse(defaultSession);
						mt.updateOrInsert(db);
					}
				}
			}
			// The rebuilt session keeps the old id, which is null for a session created blank in
			// load. It is stored before any test, so a failed test still leaves the new values in
			// the database.
			messageSession = new MessageSession(messageSession.getId(), name, desc, emailSignIn, password, chckbxAuth.isSelected(), chckbxStartTlsEnabled.isSelected(), smtpHost, smtpPort, emailFrom, isDefault, active);
			messageSession.updateOrInsert(SmokeUtils.getDB());
			if (test) {
				// The text goes to the user's phone number joined with the SMS suffix that
				// PhoneServiceProviderFactory holds for the user's provider. A user with no
				// provider stops here with an error, after the session has already been stored.
				String serviceProvider = user.getPhoneServiceProvider();
				if (null==serviceProvider) {
					throw new ExceptionSaveProblem("Must provide the service provider on your account. USER: "+user.toString());
				}
				String phoneForAdminUser = user.getPhoneNumber()+PhoneServiceProviderFactory.getServiceProviders().get(serviceProvider).getSms(); 
				JOptionPane.showMessageDialog(this, "Sending a text message to "+Utils.formatPhoneNumber(Long.valueOf(user.getPhoneNumber()))+" which uses "+user.getPhoneServiceProvider()+" as the service provider.");
				// The four-digit bounds given to DialogIntegerInput match the range used to make
				// the code. The log lines record only that a code was made, never the code itself.
				int code = Utils.generateRandomNumber(1111, 9999);
				LOGGER.info("MESSAGE SESSION VERIFICATION CODE GENERATED");
				LOGGER.info("SENDING MESSAGE...");
				Email.test(messageSession, phoneForAdminUser, "Test Message", "Hello there!"+"\n"+"\n"+"From: "+emailFrom+"\n"+"Verification Code: "+code);
				LOGGER.info("MESSAGE SENT!");
				DialogIntegerInput d = new DialogIntegerInput(user, "Verification Code", "What is the Verification Code in the text message?", 4, 1111, 9999, null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Integer codeTyped = d.getInputtedInteger();
				boolean success=false;
				// A dismissed input dialog gives null and fails; otherwise equals boxes the int
				// code and compares values, so 4821 typed against 4821 sent succeeds.
				if (codeTyped!=null && codeTyped.equals(code)) {
					success = true;
				}
				if (!success) {
					txtEmailSignIn.setBackground(Color.RED);
					txtPasswordField.setBackground(Color.RED);
					throw new ExceptionSaveProblem("Please fix the username and/or password.");
				}
				// Only after the code is confirmed is the running Email session given the new
				// settings.
				Email.updateSession(messageSession);
				close = true;
			}
			else {
				close = true;
			}
			// Both branches set close, so every save that gets this far reloads the sessions and
			// hides the dialog. It hides with setVisible rather than close, so messageSession is
			// kept and the caller can still read its id.
			if (close) {
				Email.reloadSessions();
				setVisible(false);
			}
		} catch (ExceptionEMailAuthenticationIssue ex2) {
			JOptionPane.showMessageDialog(this, ex2.getMessage());
			ex2.launch();
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	protected void close() {
		// Clearing the session before the parent close means a cancelled dialog reports no saved
		// id to the caller.
		messageSession = null;
		super.close();
	}

	protected void passwordShow(HBButton button, JPasswordField txt) {
		// The state is read from the button text, so the label must stay exactly "Show" or "Hide".
		// An echo character of 0 makes JPasswordField show the text plainly.
		if (button.getText().equals("Show")) {
			button.setText("Hide");
			txt.setEchoChar((char) 0);
		} else {
			button.setText("Show");
			txt.setEchoChar('\u25CF');
		}
	}

	public Integer getSavedMessageSessionId() {
		// Returns the id of the session held after a save. It returns null after Cancel, or when
		// the held session has no id.
		if (messageSession!=null) {
			return messageSession.getId();
		}
		return null;
	}
}
