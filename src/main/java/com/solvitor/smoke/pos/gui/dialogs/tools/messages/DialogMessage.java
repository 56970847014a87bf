/*
 * Composes an internal message for a new post, a reply to a thread or a forward, and hands the
 * result back through getMessage and getSubject. The recipient map users, keyed by user key,
 * always ends up holding the sender. A reply seeds it with the thread's other recipients, while
 * Set Recipients replaces it from an employee picker and then adds the sender back. Each
 * constructor resets the static subject limit to 50, or to 55 for forwards and replies, and
 * checkSubjectLength recolours the subject field on each key release. Send validates subject, body
 * and recipients, builds the MessageInternal and only hides the dialog; Cancel leaves getMessage
 * returning null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.messages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogMessage extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6677016178847164984L;
	private static final int SUBJECT_LENGTH_MAX_DEFAULT = 50;
	private static final int SUBJECT_LENGTH_MAX_FORWARD = 55;

	/**
	 * This is static, so one value is shared by every instance. Each constructor overwrites it,
	 * and checkSubjectLength and send read whatever value it currently holds.
	 */
	private static int SUBJECT_LENGTH_MAX = SUBJECT_LENGTH_MAX_DEFAULT;

	private HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtFrom;

	private JTextField txtSubject;
	private JTextArea txtTo = new JTextArea();

	private HBLabel lblTo = new HBLabel("To");
	private JTextArea txtMessage = new JTextArea();

	/**
	 * Recipients keyed by getKey, with the sender included. A size of 1 therefore means only the
	 * sender, which send rejects.
	 */
	private LinkedHashMap<String, HBUserGlobal> users = new LinkedHashMap<String, HBUserGlobal>();
	private HBUserGlobal supportUser = new HBUserGlobal(0, 1);
	private HBRadioButton rdbtnSendAsGroup = new HBRadioButton("Send as Group Message");
	private HBRadioButton rdbtnSendAsIndividual = new HBRadioButton("Send as Individual Messages");

	private HBLabel lblsubjectLength = new HBLabel("[subject length = X] [max length = " + SUBJECT_LENGTH_MAX_DEFAULT + "]");

	// return object
	private MessageInternal message = null;
	/**
	 * Set only after a successful send, so null tells the caller that nothing was sent.
	 */
	private String subject = null;

	/**
	 * Create the dialog.
	 */
	public DialogMessage(HBUser user, MessageThread messageThread, String forwardedMessage, String forwardedSubject) {
		super(user);

		setTitle("Message");
		setBounds(100, 100, 894, 649);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnCancel.setBounds(506, 510, 169, 74);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		{
			HBLabel lblSubject = new HBLabel("From");
			lblSubject.setHorizontalAlignment(SwingConstants.RIGHT);
			lblSubject.setBounds(24, 22, 56, 21);
			contentPanel.add(lblSubject);
		}

		txtFrom = new JTextField();
		txtFrom.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtFrom.setBackground(Color.LIGHT_GRAY);
		txtFrom.setEditable(false);
		txtFrom.setBounds(85, 22, 640, 21);
		contentPanel.add(txtFrom);
		txtFrom.setColumns(10);

		HBLabel lblLabel = new HBLabel("Subject");
		lblLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLabel.setBounds(24, 115, 56, 21);
		contentPanel.add(lblLabel);

		txtSubject = new JTextField();
		txtSubject.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on each key release, so the length label and the red highlight follow the
				// typing.
				checkSubjectLength();
			}
		});
		txtSubject.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 12));
		txtSubject.setColumns(10);
		txtSubject.setBounds(85, 115, 426, 21);
		contentPanel.add(txtSubject);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(85, 54, 640, 50);
		contentPanel.add(scrollPane_1);

		txtTo.setLineWrap(true);
		scrollPane_1.setViewportView(txtTo);

		lblTo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTo.setBounds(24, 50, 56, 54);
		contentPanel.add(lblTo);

		HBButton btnaddrecipient = new HBButton("<html><center>Set<br>Recipients</html>");
		btnaddrecipient.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnaddrecipient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addUsers();
			}
		});
		btnaddrecipient.setBounds(735, 54, 119, 50);
		contentPanel.add(btnaddrecipient);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(85, 147, 769, 352);
		contentPanel.add(scrollPane);

		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		scrollPane.setViewportView(txtMessage);

		HBLabel lblMessage = new HBLabel("Message");
		lblMessage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMessage.setBounds(24, 147, 56, 21);
		contentPanel.add(lblMessage);

		HBButton btnSend = new HBButton("Send");
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send();
			}
		});
		btnSend.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSend.setBounds(685, 510, 169, 74);
		contentPanel.add(btnSend);

		txtFrom.setText(user.toString());

		// the "to" field is read only.
		// it is only used to tell user what
		// the recipients are.
		txtTo.setBackground(Color.LIGHT_GRAY);
		txtTo.setEditable(false);

		rdbtnSendAsGroup.setBounds(85, 514, 195, 23);
		contentPanel.add(rdbtnSendAsGroup);

		rdbtnSendAsIndividual.setBounds(85, 540, 228, 23);
		contentPanel.add(rdbtnSendAsIndividual);

		HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setForeground(Color.RED);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(85, 570, 364, 27);
		contentPanel.add(lblOffline);
		// The connection is checked once, here, to decide whether the offline warning is shown.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());

		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnSendAsGroup);
		bg.add(rdbtnSendAsIndividual);
		// The button group keeps the two send modes exclusive, and group mode is the default. send
		// reads only the individual button.
		rdbtnSendAsGroup.setSelected(true);

		lblsubjectLength.setBounds(521, 115, 270, 21);
		contentPanel.add(lblsubjectLength);

		if (!(messageThread == null)) {
			// If messageThread is given then reply
			// subject is already known so make it non editable

			// make subject not editable
			txtSubject.setBackground(Color.LIGHT_GRAY);
			txtSubject.setEditable(false);

			lblsubjectLength.setVisible(false);

			// A reply takes its recipients from the thread, so the picker button is hidden.
			btnaddrecipient.setVisible(false);

			// calculate "to" field

			String to = "";
			for (HBUserGlobal u : messageThread.getRecipients().values()) {

				if (user.isNotSameUser(u)) {

					// Each recipient's name is read from its global database record rather than
					// from the thread's entry.
					HBUserGlobal userCore = SmokeUtils.getDatabaseGlobal().userGet(u.getId(), u.getStoreId());

					to += "<" + userCore.getFirstName() + " " + userCore.getLastName() + ">, ";

					// every other recipient on the thread gets the reply
					users.put(u.getKey(), u);

				}
			}

			// Drops the trailing ", " left by the loop; for example "<A B>, <C D>, " becomes "<A
			// B>, <C D>". An empty string is left unchanged.
			if (to.length() > 3) {
				to = Utils.stringRemoveCharactersFromEnd(to, 2);
			}

			// setup the actual "to" display
			txtTo.setText(to);

			// setup the "number of users" for borderless labels.
			lblTo.setText("<html><P ALIGN=\"right\">To:<br>" + (messageThread.getRecipients().size() - 1) + " users</html>");

			// setup "subject" display
			txtSubject.setText(messageThread.getSubject());

		}

		// this can be the sended reply or creator of message
		users.put(user.getKey(), user.getGlobalUser());

		// a forwarded message prefills the text
		if (!(forwardedMessage == null)) {
			txtMessage.setText(forwardedMessage);

		}

		if (!(forwardedSubject == null)) {
			txtSubject.setText(forwardedSubject);
			// A forwarded subject carries extra prefix text, so the limit rises to 55. For
			// example, a 53-character forwarded subject passes here but would fail the default
			// limit of 50.
			SUBJECT_LENGTH_MAX = SUBJECT_LENGTH_MAX_FORWARD;
		} else {
			// a reply keeps the thread's read-only subject, which may have come from a forward
			SUBJECT_LENGTH_MAX = (messageThread == null) ? SUBJECT_LENGTH_MAX_DEFAULT : SUBJECT_LENGTH_MAX_FORWARD;
		}

		// Runs once so the label shows the prefilled subject's length against the limit chosen
		// above.
		checkSubjectLength();

	}

	protected void checkSubjectLength() {

		// Colours are reset first so that a subject shortened back under the limit loses the red
		// highlight.
		txtSubject.setBackground(Color.WHITE);
		txtSubject.setForeground(Color.BLACK);
		int len = txtSubject.getText().length();

		lblsubjectLength.setText("[subject length = " + len + "] [max length = " + SUBJECT_LENGTH_MAX + "]");

		// The test is strictly greater, so a subject of exactly the limit is accepted. send
		// measures the trimmed text, so trailing spaces counted here do not block sending.
		if (len > SUBJECT_LENGTH_MAX) {
			txtSubject.setBackground(Constants.RED);
			txtSubject.setForeground(Color.WHITE);
		}

	}

	protected void addUsers() {

		// The sender goes into the exclusion map so the picker does not offer them; they are
		// re-added to users after the picker returns.
		LinkedHashMap<String, HBUserGlobal> usersToNotUse = new LinkedHashMap<String, HBUserGlobal>();
		// add self to notUse..
		usersToNotUse.put(user.getKey(), new HBUserGlobal(user.getId(), user.getStoreId()));

		// The current users map is passed as the preselection, and the result is read from d once
		// setVisible returns.
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, SmokeUtils.getStoreId(), true, users,
				usersToNotUse, "Who do you want to receive this message?");

		d.setLocationRelativeTo(this);
		d.setVisible(true);

		users = d.getUsersGlobal();

		// A null result from the picker becomes an empty map, so the sender can still be added and
		// send then sees only one entry.
		if (users == null) {
			users = new LinkedHashMap<String, HBUserGlobal>();
		}

		// add self
		users.put(user.getKey(), user.getGlobalUser());

		updateUserList();

	}

	LinkedHashMap<Integer, Store> stores = null;

	/**
	 * Loads every store on first use and reuses that map for later lookups in this dialog. An
	 * unknown id returns null, and updateUserList shows that as UNKNOWN.
	 */
	private Store getStore(int storeId) {
		if (this.stores == null) {
			stores = SmokeUtils.getDatabaseGlobal().storeGetAll();
		}
		return stores.get(storeId);
	}

	private void updateUserList() {
		int userCount = 0;
		if (users != null) {
			String to = "";
			for (HBUserGlobal u : users.values()) {
				// The sender is skipped in both the text and userCount, so the label counts only
				// the other recipients.
				if (u.isNotSameUser(user)) {

					Store s = this.getStore(u.getStoreId());
					String storeString = "UNKNOWN";

					if (s != null) {
						storeString = s.getName();
					}

					to += "<" + u.getFirstName() + " " + u.getLastName() + " @ " + storeString + ">, ";
					userCount++;
				}

			}
			if (to.length() > 3) {
				to = Utils.stringRemoveCharactersFromEnd(to, 2);
			}

			txtTo.setText(to);

			// setup the "number of users" for borderless labels.
			lblTo.setText("<html><P ALIGN=\"right\">To:<br>" + userCount + " users</html>");

		}
	}

	private void send() {
		try {
			// check we have receipients

			String subject = txtSubject.getText().trim();
			String messageText = txtMessage.getText().trim();

			LinkedHashMap<String, HBUserGlobal> to = new LinkedHashMap<String, HBUserGlobal>();

			// Checks run in the order subject, subject length, body, recipients, so only the first
			// failure is reported.
			if (subject.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a subject.");
			}
			if (subject.length() > SUBJECT_LENGTH_MAX) {
				throw new ExceptionSaveProblem("Subject is too long. " + SUBJECT_LENGTH_MAX + " character max.");
			}
			if (messageText.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a message.");
			}

			// if only size most being user itself throw error
			if (users.size() <= 1) {
				// users always holds the sender, so a size of 1 means no one else was chosen.
				throw new ExceptionSaveProblem("Must select at least one recipient.");
			}

			// The users map is passed with the sender included.
			message = new MessageInternal(null, null, new DateTime(), users, subject, messageText, user.getGlobalUser(), true, false, false);

			message.setSendAsIndividualMessages(rdbtnSendAsIndividual.isSelected());

			this.subject = subject;

			// Hiding the dialog instead of calling close leaves message and subject set for the
			// caller to read.
			this.setVisible(false);

		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}

	}

	public MessageInternal getMessage() {
		return message;
	}

	public String getSubject() {
		return subject;
	}

	public void setRecipients(HBUserGlobal user) {
		// Entries are keyed by getKey, so adding a user who is already present replaces that entry
		// instead of adding a second one.
		this.users.put(user.getKey(), user);
		this.users.put(user.getKey(), user);

		// Refreshes the To text and the recipient count straight away.
		this.updateUserList();

	}
}
