/*
 * A Swing dialog for editing a text-message campaign: its name, message text, notes, MMS flag and
 * a table of recipient rows. Recipients come from an account query dialog or from every opted-in
 * account, and rows are deduplicated by phone number. Each edit of the message recounts the first-
 * and last-name tags, rescans the recipients for the longest name when that count changes, and
 * refreshes the length label, the send button and an example message. Saving copies the widgets
 * into the SMSCampaign and persists it. Sending validates and confirms, saves, logs an event, runs
 * the sender task behind a progress dialog and then reloads.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.modules.smsModule.data.threads.TaskForProgressBarSMSCampaignSender;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * The SMSCampaign being edited is shared by every handler, and the table rows are the recipient
 * list that saving and sending read back.
 */
public class DialogSMSCampaignEditor extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;
	private JScrollPane spTable = new JScrollPane();
	private HBCheckBox cbSendAsMMS = new HBCheckBox("Send as MMS");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private SMSCampaign smsCampaign = null;
	private HBTable table;
	private JTextArea txtMessage = new JTextArea();
	private HBButton btnSend = new HBButton("Send");
	private HBLabel lblCustomerList = new HBLabel("Customers (0)");
	private HBLabel lblSMSLength = new HBLabel(SMSModule.getSegmentStringBlank());
	private HBLabel lblExampleMessage = new HBLabel("");
	private JTextArea txtNotes = new JTextArea();
	private final HBButton btnAddAccount = new HBButton("<html><center>Find<br>& Select<br>Accounts</html>");
	private final HBButton btnRemoveUser = new HBButton("Remove<br>Selected<br>Accounts");
	/**
	 * Cached result of the longest-name scan, together with the first and last name that produced
	 * it; the names feed the example message and the send confirmation.
	 */
	private int longestNameLength = 0;
	private String longestFirstName = "";
	private String longestLastName = "";
	/**
	 * Together with lengthCalculationMethod this is the cache key for the longest-name scan: the
	 * scan reruns only when the total tag count or the tag mode differs from these values.
	 */
	private int tagCount = 0;
	private int lengthCalculationMethod = NAME_LENGTH_CALCULATED_NO_TAGS;
	/**
	 * Four tag modes: no name tags, first name only, last name only, or both.
	 */
	private static int NAME_LENGTH_CALCULATED_NO_TAGS = 0;
	private static int NAME_LENGTH_CALCULATED_FOR_FIRST = 1;
	private static int NAME_LENGTH_CALCULATED_FOR_LAST = 2;
	private static int NAME_LENGTH_CALCULATED_FOR_BOTH = 3;
	private final HBButton btnAddAllAccounts = new HBButton("Load All<br>Consented<br>Accounts");
	private final HBButton btnClearAllAccounts = new HBButton("Clear<br>All<br>Accounts");
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnSpellingGrammarCheck = new HBButton("Spelling<br>& Grammar<br>Check");
	private JTextField txtCampaignName;
	private HBLabel lblDateSent = new HBLabel("");
	private final JScrollPane scrollPane = new JScrollPane();

	/**
	 * Order matters: the GUI must exist before setupTable creates the table, and loadCampaign
	 * needs both. With a null user only the empty widgets are built. The readiness exception is
	 * thrown after loading, so a caller that catches it gets no usable dialog.
	 */
	public DialogSMSCampaignEditor(HBUser user, SMSCampaign smsCampaign) throws ToroExceptionSMSBasic {
		super(user);
		this.smsCampaign = smsCampaign;
		buildGUI();
		if (user != null) {
			setupTable();
			loadCampaign();

			if (!SMSReady.checkModuleMessageSending()) {
				throw new ToroExceptionSMSBasic("SMS is not ready for your store yet.");
			}

			// When the campaigns-refresh check fails, an unsent campaign (no date) only gets a
			// warning. A sent campaign is locked read-only by disabling the inputs and hiding
			// every editing and sending button.
			if (!SMSReady.checkModuleMessageSendingCampaignsRefresh()) {
				if (smsCampaign.getDateTime() == null) {
					Utils.showMessageWarning(this, SMSModule.getCampaignScheduleMessage());
				} else {
					txtCampaignName.setEditable(false);
					txtMessage.setEditable(false);
					cbSendAsMMS.setEnabled(false);
					table.setEnabled(false);
					btnAddAccount.setVisible(false);
					btnAddAllAccounts.setVisible(false);
					btnClearAllAccounts.setVisible(false);
					btnRemoveUser.setVisible(false);
					btnSend.setVisible(false);
					btnSave.setVisible(false);
					btnSpellingGrammarCheck.setVisible(false);
				}
			}
		}
	}

	/**
	 * Sent campaigns get the detailed column set instead of the basic one. This dialog is passed
	 * in as the table callback, and auto row sorting lets the user sort by clicking column
	 * headers.
	 */
	private void setupTable() {
		int mdi = SMSCampaignMessage.MDI_BASIC;
		if (smsCampaign.getDateTime() != null) {
			mdi = SMSCampaignMessage.MDI_SMS_CAMPAIGN_MESSAGE_WITH_DETAILS;
		}
		HBTableMetaData data = SMSCampaignMessage.getMetaData(user, this, mdi);
		data.setSetAutoCreateRowSorter(true);
		table = new HBTable(data);
		spTable.setViewportView(table);
	}

	private void buildGUI() {
		setTitle("SMS Campaign Editor");
		// The content pane uses a null (absolute) layout, so every component below needs explicit
		// bounds to appear at all.
		setBounds(000, 000, 1900, 919);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1724, 741, 142, 119);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		spTable.setBounds(23, 102, 874, 705);
		contentPane.add(spTable);

		// Widens only the vertical scroll bar to 50 pixels. The Integer.MAX_VALUE height leaves
		// its length up to the scroll pane.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));

		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCustomerList.setBounds(23, 72, 289, 30);
		contentPane.add(lblCustomerList);
		btnAddAccount.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addAccounts();
			}
		});

		btnAddAccount.setBounds(907, 102, 140, 121);
		contentPane.add(btnAddAccount);
		btnRemoveUser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});

		btnRemoveUser.setBounds(909, 605, 140, 121);
		contentPane.add(btnRemoveUser);

		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(1110, 102, 604, 328);
		contentPane.add(spNewMessage);
		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 36));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Every key release reruns the full refresh: tag count, longest-name cache, length label,
		// send button and example message.
		txtMessage.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				keyReleasedInMessageBox();
			}
		});

		spNewMessage.setViewportView(txtMessage);
		lblSMSLength.setBounds(1236, 72, 478, 30);
		contentPane.add(lblSMSLength);
		lblSMSLength.setFont(new Font("Tahoma", Font.BOLD, 20));
		lblSMSLength.setHorizontalAlignment(SwingConstants.LEFT);
		btnSend.setBounds(1724, 481, 142, 119);
		contentPane.add(btnSend);
		btnSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				sendSMS();
			}
		});

		// Starts disabled; keyReleasedInMessageBox later decides through
		// SMSModule.updateComponents whether it is enabled.
		btnSend.setEnabled(false);
		
		lblExampleMessage.setVerticalAlignment(SwingConstants.TOP);
		lblExampleMessage.setHorizontalAlignment(SwingConstants.LEFT);
		lblExampleMessage.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblExampleMessage.setBounds(1110, 518, 604, 68);
		contentPane.add(lblExampleMessage);
		btnAddAllAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadAllAccounts(null);
			}
		});
		btnAddAllAccounts.setBounds(907, 234, 140, 121);
		contentPane.add(btnAddAllAccounts);
		btnClearAllAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearAccounts();
			}
		});
		btnClearAllAccounts.setBounds(909, 739, 140, 121);

		contentPane.add(btnClearAllAccounts);

		HBLabel lblCampaignName = new HBLabel("Campaign Name: ");
		lblCampaignName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCampaignName.setBounds(23, 28, 160, 30);
		contentPane.add(lblCampaignName);

		txtCampaignName = new JTextField();
		txtCampaignName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtCampaignName.setBounds(194, 28, 712, 30);
		contentPane.add(txtCampaignName);
		txtCampaignName.setColumns(10);

		HBLabel lblSentDateLabel = new HBLabel("Sent Date:");
		lblSentDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSentDateLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblSentDateLabel.setBounds(1497, 31, 160, 30);
		contentPane.add(lblSentDateLabel);

		lblDateSent.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateSent.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblDateSent.setBounds(1667, 31, 199, 30);
		contentPane.add(lblDateSent);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNotes.setFont(new Font("Tahoma", Font.BOLD, 20));
		lblNotes.setBounds(1110, 581, 66, 30);
		contentPane.add(lblNotes);
		scrollPane.setBounds(1110, 611, 604, 249);

		contentPane.add(scrollPane);

		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 18));
		scrollPane.setViewportView(txtNotes);

		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveAndClose();
			}
		});
		btnSave.setBounds(1724, 611, 142, 119);

		contentPane.add(btnSave);

		HBButton btnExportWithEmails = new HBButton("Export List to CSV with Emails");
		btnExportWithEmails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportWithEmails();
			}
		});

		btnExportWithEmails.setBounds(23, 818, 456, 42);
		contentPane.add(btnExportWithEmails);
		
		btnSpellingGrammarCheck.setFontSize(14);
		btnSpellingGrammarCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				spellingAndGrammarCheck();
			}
		});
		btnSpellingGrammarCheck.setBounds(1724, 366, 142, 62);
		contentPane.add(btnSpellingGrammarCheck);
		
		// Toggling MMS reruns the same refresh as typing, so the length label and send button are
		// recomputed with the new checkbox state.
		cbSendAsMMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				keyReleasedInMessageBox();
			}
		});
		cbSendAsMMS.setBounds(1110, 81, 103, 21);
		contentPane.add(cbSendAsMMS);
	}

	/**
	 * Validates the stripped message first; an invalid text throws ToroExceptionSMSBasic, which is
	 * shown as an error, and no editor opens. If the editor returns null (empty text), the current
	 * message stays unchanged.
	 */
	protected void spellingAndGrammarCheck() {
		try {
			String text = txtMessage.getText().strip();
			boolean valid = SMSModule.isTextValid(text, true);
			if (valid) {
				DialogTextInput d = new DialogTextInput(user, "SMS Campaign Message", "Input text for your SMS Campaign", text, true, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				String newMessage = d.getTextReturnNullIfEmpty();
				if (newMessage != null) {
					txtMessage.setText(newMessage);
				}
			}
		} catch (ToroExceptionSMSBasic e1) {
			Utils.showMessageError(e1);
		}
	}

	/**
	 * Writes one CSV line per row that has an account: first name, last name, phone, email, with
	 * no header row and no quoting. Rows without an account are not exported; their phone numbers
	 * are listed in a message instead.
	 */
	protected void exportWithEmails() {
		boolean onlyThoseWithEmails = Utils.getUserResponseYesTrueOrNoFalse(this, "Only those with emails?", "Only export those Accounts with an email on file?");
		ArrayList<String> lines = new ArrayList<String>();
		LinkedList<HBObject> objects = table.getObjects();
		StringBuffer sb = new StringBuffer();
		if (objects.size() > 0) {
			for (HBObject hbo : objects) {
				SMSCampaignMessage m = (SMSCampaignMessage) hbo;
				SMSAccount smsAccount = m.getSmsAccount();
				if (smsAccount != null) {
					boolean add = true;
					// When only accounts with an email are wanted, rows whose account email is
					// null are dropped.
					if (onlyThoseWithEmails) {
						add = smsAccount.getEmail() != null;
					}
					if (add) {
						String s = smsAccount.getFirstName() + "," + smsAccount.getLastName() + "," + smsAccount.getPhoneNumber() + "," + smsAccount.getEmail();
						lines.add(s);
					}
				} else {
					sb.append(m.getPhoneNumber() + "<br>");
				}
			}
		}
		if (sb.length() > 0) {
			JOptionPane.showMessageDialog(this, "<html>Could not find accounts for the following phone numbers:<br>" + sb.toString());
		}
		// The current milliseconds go into the suggested file name, so repeated exports get
		// different default names. Cancelling the chooser returns before anything is written.
		File f = Utils.fileChooseSaveFile(this, "Export to...", "./data/temp", Utils.buildFilterCSV(), "Contacts-" + System.currentTimeMillis() + ".csv");
		if (f == null) {
			return;
		}
		Utils.writeCollection(f.getAbsolutePath(), lines);
		Utils.handleFile(f);
	}

	/**
	 * The dialog hides only after a successful save; a save problem such as a blank name shows its
	 * message and keeps the dialog open.
	 */
	protected void saveAndClose() {
		try {
			saveCampaign();
			setVisible(false);
		} catch (ExceptionSaveProblem e) {			
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Also called after a send, so the date label, the disabled send button and the row colors
	 * reflect the sent state.
	 */
	private void loadCampaign() {
		btnAddAccount.setEnabled(false);
		btnAddAllAccounts.setEnabled(false);

		btnAddAccount.setEnabled(true);
		btnAddAllAccounts.setEnabled(true);

		// A null campaign is replaced with a new one, so later code can rely on the field being
		// non-null.
		if (smsCampaign == null) {
			smsCampaign = new SMSCampaign();
		}
		if (smsCampaign.getName() != null) {
			txtCampaignName.setText(smsCampaign.getName());
		}
		if (smsCampaign.getDateTime() != null) {
			lblDateSent.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(smsCampaign.getDateTime().getMillis()));
			btnSend.setEnabled(false);
		} else {
			lblDateSent.setText("Not Sent Yet.");
		}
		if (smsCampaign.getMessage() != null) {
			txtMessage.setText(smsCampaign.getMessage());
		}
		if (smsCampaign.getNotes() != null) {
			txtNotes.setText(smsCampaign.getNotes());
		}
		// The final refresh sets the length label, send button and example message to match the
		// loaded text.
		cbSendAsMMS.setSelected(smsCampaign.isMMS());

		addCampaignMessagesToTable();

		keyReleasedInMessageBox();
	}

	/**
	 * Rebuilds the table from the campaign's stored messages. Rows are added directly, without the
	 * phone-number deduplication used for new recipients.
	 */
	private void addCampaignMessagesToTable() {
		table.clear();
		DateTime dt = new DateTime(2023, 12, 1, 0, 0, 0);
		// A refresh is offered only for a sent campaign dated after a fixed cutoff that still has
		// unsent messages; declining shows the stored statuses.
		if (smsCampaign.getDateTime() != null && smsCampaign.getDateTime().isAfter(dt) && smsCampaign.hasUnsentMessages()) {
			boolean refresh = Utils.getUserResponseYesTrueOrNoFalse(this, "Refresh?", "Campaign is still sending.<br><br>Do you want to do a refresh to update the status?");
			if (refresh) {
				smsCampaign.campaignMessagesRefresh();
			}
		}
		LinkedList<SMSCampaignMessage> smsCampaignMessages = smsCampaign.campaignMessagesGet();
		// Status colors are applied only once the campaign is sent.
		boolean applyColor = smsCampaign.isSent();
		for (SMSCampaignMessage smsCampaignMessage : smsCampaignMessages) {

			if (applyColor) {
				smsCampaignMessage.applyColor();
			}
			table.addRow(smsCampaignMessage);
		}
		updateCustomerLabel();
	}

	/**
	 * Shows the account query tool, then takes the messages it built for this campaign's id. Each
	 * one goes through addAccountToTable, which skips phone numbers already in the table and
	 * updates the label.
	 */
	protected void addAccounts() {
		DialogAccountQueryTool d = new DialogAccountQueryTool(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HashMap<Long, SMSCampaignMessage> smsCampaignMessages = d.getCampaignMessages(smsCampaign.getId());
		for (SMSCampaignMessage campaignMessage : smsCampaignMessages.values()) {
			addAccountToTable(campaignMessage);
		}
	}

	protected void clearAccounts() {
		table.clear();
		updateCustomerLabel();
	}

	/**
	 * Setting tagCount to Integer.MAX_VALUE makes the tag count never match, so the next refresh
	 * discards the cached longest name and rescans the remaining rows. Without this, a removed row
	 * could still supply the name shown in the example.
	 */
	protected void removeSelected() {
		table.removeSelectedRows();
		updateCustomerLabel();
		this.tagCount = Integer.MAX_VALUE;
		keyReleasedInMessageBox();
	}

	/**
	 * Inserts the tag at the caret and moves the caret just past it. For example, caret 3 and tag
	 * <FIRST_NAME> (12 characters) leave the caret at 15. An empty box simply becomes the tag.
	 */
	protected void addTag(String tag) {
		int positionOfCursor = txtMessage.getCaretPosition();
		String s = txtMessage.getText();
		String newText = "";
		if (s.length() == 0) {
			newText = tag;
		} else {
			newText = Utils.stringShorten(s, positionOfCursor) + tag + s.substring(positionOfCursor);

		}
		txtMessage.setText(newText);
		txtMessage.setCaretPosition(positionOfCursor + tag.length());
		keyReleasedInMessageBox();
		txtMessage.requestFocus();
	}

	/**
	 * A blank name throws before any campaign field is touched, so a failed save leaves the
	 * campaign object unchanged. The table rows replace the campaign's message list, and the
	 * campaign is then inserted or updated in the database.
	 */
	protected void saveCampaign() throws ExceptionSaveProblem {
		String name = txtCampaignName.getText().trim();
		if (name.length() == 0) {
			throw new ExceptionSaveProblem("Must provide a name for this campaign.");
		}
		smsCampaign.setName(name);
		smsCampaign.setMessage(txtMessage.getText().trim());
		smsCampaign.setNotes(txtNotes.getText().trim());
		smsCampaign.setMMS(cbSendAsMMS.isSelected());
		smsCampaign.campaignMessagesSetX(getSMSCampaignMessages());
		smsCampaign.updateOrInsert(SmokeUtils.getDB());
	}

	/**
	 * Returns the table's row objects in the order getObjects gives them; an empty table yields an
	 * empty list.
	 */
	private LinkedList<SMSCampaignMessage> getSMSCampaignMessages() {
		LinkedList<SMSCampaignMessage> smsCampaignMessages = new LinkedList<SMSCampaignMessage>();
		LinkedList<HBObject> objects = table.getObjects();
		if (objects.size() > 0) {
			for (HBObject hbo : objects) {
				SMSCampaignMessage sms = (SMSCampaignMessage) hbo;
				smsCampaignMessages.add(sms);
			}
		}
		return smsCampaignMessages;
	}


	/**
	 * Sending is allowed only from the main station, and only when the message has no name tags.
	 * An empty table throws ExceptionSaveProblem, which the outer catch shows as a message.
	 */
	protected void sendSMS() {
		if (!SystemAccess.isMainStation()) {
			Utils.showMessageInformation("Must send the SMS Campaign from the Main Station.<br><br>Click Save, then go to the Main Station and open it to Send.");
		} else {
			try {
				int tagCountFirst = getUsingFirst();
				int tagCountLast = getUsingLast();
				int totalTagCount = tagCountFirst + tagCountLast;
				if (totalTagCount > 0) {
					Utils.showMessageInformation("Must remove the First Name and Last Name tags.<br><br>This is now viewed as SPAM by service providers and they prefer seeing consistent messages to everyone.");
				} else {
					int fb = JOptionPane.showConfirmDialog(this, "Do you want to perform a Grammar & Spelling Check?", "Grammar & Spell Check?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION) {
						// The check may replace the message text, and the text is read again
						// afterwards, so the corrected text is what gets validated and sent.
						spellingAndGrammarCheck();
					}
					if (table.getRowCount() == 0) {
						throw new ExceptionSaveProblem("Must add some accounts to text message.");
					}
					try {
						String text = txtMessage.getText().strip();
						boolean valid = SMSModule.isTextValid(text, true);
						if (valid) {
							// The confirmation shows the recipient count and an example formatted
							// with the cached longest names.
							DialogSMSCampaignConfirm dConfirm = new DialogSMSCampaignConfirm(user, table.getRowCount(), 
									TaskForProgressBarSMSCampaignSender.getFormattedMessage(text, longestFirstName, longestLastName));
							dConfirm.setLocationRelativeTo(this);
							dConfirm.setVisible(true);
							if (dConfirm.isApproved()) {
								// Saving comes first, so the sender task works on the persisted
								// campaign; a save problem here (for example a blank name) jumps
								// to the outer catch, and nothing is logged or sent.
								saveCampaign();
								EventOccurrence eo = new EventOccurrence(null, new DateTime(), -1, "sms", smsCampaign.getName(), null);
								eo.updateOrInsert(db);
								Utils.setWaitCursor(this);
								TaskForProgressBarSMSCampaignSender t = new TaskForProgressBarSMSCampaignSender(smsCampaign);
								DialogProgressBar d = new DialogProgressBar(user, t);
								d.setLocationRelativeTo(this);
								d.setVisible(true);
								Utils.setDefaultCursor(this);
								// Reloading picks up the new sent date and row statuses before the
								// task's result is shown.
								loadCampaign();
								JOptionPane.showMessageDialog(this, t.getResult());
							}
						}
					} catch (ToroExceptionSMSBasic e1) {
						Utils.showMessageError(e1);
					}
				}
			} catch (ExceptionSaveProblem e) {				
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * A null map adds nothing; the customer label is refreshed either way.
	 */
	private void addAccounts(HashMap<Long, SMSCampaignMessage> accounts) {
		if (accounts != null) {
			for (SMSCampaignMessage campaignMessage : accounts.values()) {
				addAccountToTable(campaignMessage);
			}
		}
		updateCustomerLabel();
	}

	private void addAccount(SMSCampaignMessage campaignMessage) {
		if (campaignMessage != null) {
			addAccountToTable(campaignMessage);
		}
		updateCustomerLabel();
	}

	/**
	 * With null, every opted-in account is loaded and keyed by phone number, so accounts sharing a
	 * number collapse to one entry (the last account put wins, in the first one's position). A
	 * non-null map is used as given. In both cases the map replaces the whole table.
	 */
	private void loadAllAccounts(LinkedHashMap<Long, SMSCampaignMessage> smsCampaignMessages) {

		Utils.setWaitCursor(this);
		if (smsCampaignMessages == null) {
			LinkedHashMap<Long, SMSAccount> accounts = db.getOptedInAccounts();
			smsCampaignMessages = new LinkedHashMap<Long, SMSCampaignMessage>();
			for (SMSAccount smsAccount : accounts.values()) {
				smsCampaignMessages.put(smsAccount.getPhoneNumber(), new SMSCampaignMessage(smsCampaign.getId(), smsAccount));
			}
		}
		table.clear();
		for (SMSCampaignMessage campaignMessage : smsCampaignMessages.values()) {
			addAccountToTable(campaignMessage);
		}
		updateCustomerLabel();
		Utils.setDefaultCursor(this);
	}

	/**
	 * Counts the tags case-insensitively and derives the mode. For example, "Hi <first_name>"
	 * gives first 1 and last 0, so the mode is first only with total 1. The rows are rescanned
	 * only if the total or the mode differs from the cache, and only when a tag is present. A
	 * second <FIRST_NAME> makes the total 2 and forces a rescan.
	 */
	private int getLongestNameLength() {
		Utils.setWaitCursor(this);
		int tagCountFirst = getUsingFirst();
		int tagCountLast = getUsingLast();
		int totalTagCount = tagCountFirst + tagCountLast;
		boolean usingFirst = tagCountFirst > 0;
		boolean usingLast = tagCountLast > 0;

		int methodForThisCheck = NAME_LENGTH_CALCULATED_NO_TAGS;
		if (usingFirst && usingLast) {
			methodForThisCheck = NAME_LENGTH_CALCULATED_FOR_BOTH;
		} else if (usingFirst) {
			methodForThisCheck = NAME_LENGTH_CALCULATED_FOR_FIRST;
		} else if (usingLast) {
			methodForThisCheck = NAME_LENGTH_CALCULATED_FOR_LAST;
		} else {
			methodForThisCheck = NAME_LENGTH_CALCULATED_NO_TAGS;
		}

		if ((totalTagCount != tagCount) || methodForThisCheck != lengthCalculationMethod) {
			longestNameLength = 0;
			lengthCalculationMethod = methodForThisCheck;
			tagCount = totalTagCount;
			if (usingFirst || usingLast) {
				for (HBObject hbo : table.getObjects()) {
					SMSCampaignMessage campaignMessage = (SMSCampaignMessage) hbo;
					checkAccountForLengthMax(campaignMessage);
				}
			}
		}
		Utils.setDefaultCursor(this);
		return longestNameLength;
	}

	/**
	 * Rows without an account are skipped. Only a strictly greater length replaces the maximum, so
	 * on ties the earliest row scanned keeps its names. Each call recounts the tags in the current
	 * message text.
	 */
	private void checkAccountForLengthMax(SMSCampaignMessage smsCampaignMessage) {
		SMSAccount smsAccount = smsCampaignMessage.getSmsAccount();
		if (smsAccount != null) {
			int nameLength = smsCampaignMessage.getSmsAccount().getNameLength(getUsingFirst(), getUsingLast());
			if (nameLength > longestNameLength) {
				longestNameLength = nameLength;
				longestFirstName = smsCampaignMessage.getSmsAccount().getFirstName();
				longestLastName = smsCampaignMessage.getSmsAccount().getLastName();
			}
		}
	}

	/**
	 * The message is upper-cased first, so tags match in any letter case.
	 */
	private int getUsingLast() {
		return Utils.getHowManyTimesAStringOccursInAnotherString(txtMessage.getText().toUpperCase(), "<LAST_NAME>");
	}

	private int getUsingFirst() {
		return Utils.getHowManyTimesAStringOccursInAnotherString(txtMessage.getText().toUpperCase(), "<FIRST_NAME>");
	}

	/**
	 * Duplicate detection is a linear scan comparing phone numbers with equals, so the first row
	 * with a given number wins and later ones are ignored. Bulk loads therefore cost time
	 * quadratic in the row count. Only new rows update the longest-name cache.
	 */
	private void addAccountToTable(SMSCampaignMessage smsCampaignMessage) {
		boolean exists = false;
		for (HBObject hbo : table.getObjects()) {
			SMSCampaignMessage smsCampaignMessageInTable = (SMSCampaignMessage) hbo;
			if (smsCampaignMessageInTable.getPhoneNumber().equals(smsCampaignMessage.getPhoneNumber())) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			table.addRow(smsCampaignMessage);
			checkAccountForLengthMax(smsCampaignMessage);
		}
		updateCustomerLabel();
	}

	private void updateCustomerLabel() {
		lblCustomerList.setText("Customers (" + table.getRowCount() + ")");
	}

	/**
	 * For a sent campaign (date set), passing false forces the send button off. Otherwise null
	 * leaves the decision to SMSModule.updateComponents. The example label is HTML and shows the
	 * message with the tags filled in from the longest names found.
	 */
	protected void keyReleasedInMessageBox() {
		Utils.setWaitCursor(this);
		getLongestNameLength();
		String message = txtMessage.getText();
		Boolean sendEnabled = null;
		if (smsCampaign.getDateTime() != null) {
			sendEnabled = false;
		}
		SMSModule.updateComponents(txtMessage, lblSMSLength, btnSend, cbSendAsMMS, sendEnabled, 1);
		String formattedMessage = TaskForProgressBarSMSCampaignSender.getFormattedMessage(message, longestFirstName, longestLastName);
		lblExampleMessage.setText("<html><b>Example Message:<br>" + formattedMessage + "</html>");

		Utils.setDefaultCursor(this);
	}

	/**
	 * All four table callbacks are empty, so selection, single or double clicks and drag-and-drop
	 * on the table trigger nothing in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}


	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
