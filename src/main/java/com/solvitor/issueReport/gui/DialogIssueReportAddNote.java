/*
 * Collects a free-text note on an existing issue report and, on save, wraps it with the current
 * user's identity so the caller can read it back through getNotes. The buttons append canned text
 * to the note pane, each separated from earlier text by a blank line, so several replies can be
 * combined before saving. Which canned buttons appear depends on whether SystemAccess counts the
 * user as a developer: developers get three reply templates, and everyone else gets a single "Good
 * to Close" line. Saving hides the dialog only when the trimmed note has some text in it.
 */
package com.solvitor.issueReport.gui;

import com.solvitor.Utils;
import com.solvitor.issueReport.data.IssueReport;
import com.solvitor.issueReport.data.IssueReportNote;
import com.solvitor.issueReport.data.IssueReportUserInformation;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogIssueReportAddNote extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5649288751094733362L;
	/**
	 * The report this note belongs to; its id fills the reply templates and the saved note's user
	 * information.
	 */
	private IssueReport issueReport = null;
	/**
	 * Stays null until saveReport accepts some text, so a null from getNotes means no note was
	 * saved.
	 */
	private IssueReportNote notes = null;
	
	private JTextPane txtNotes = new JTextPane();
	private HBLabel lblReportedBy = new HBLabel();
	
	/**
	 * The panel uses a null layout, so every setBounds call places its component in absolute
	 * pixels inside the 950x533 window.
	 */
	public DialogIssueReportAddNote(HBUser user, IssueReport ir) {
		super(user);
		this.issueReport = ir;
		
		setTitle("Add Notes");
		setBounds(100, 100, 950, 533);
		getContentPane().setLayout(new BorderLayout());
		
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(null);
		
		HBButton btnOk = new HBButton("Save");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveReport();
			}
		});
		btnOk.setBounds(788, 409, 124, 65);
		panel.add(btnOk);
		rootPane.setDefaultButton(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnCancel.setBounds(654, 409, 124, 65);
		panel.add(btnCancel);
		
		lblReportedBy.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblReportedBy.setVerticalAlignment(SwingConstants.TOP);
		lblReportedBy.setHorizontalAlignment(SwingConstants.LEFT);
		lblReportedBy.setBounds(23, 23, 889, 25);
		// Shows the user who is adding this note, not the report's original reporter.
		lblReportedBy.setText(user.getName());
		panel.add(lblReportedBy);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(23, 59, 889, 339);
		panel.add(scrollPane_2);
		
		scrollPane_2.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		// The pane starts empty, and the append methods rely on its text length to decide whether
		// a blank-line separator is needed.
		txtNotes.setText((String) null);
		
		HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setForeground(Color.RED);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(538, 21, 374, 27);
		panel.add(lblOffline);
		
		HBButton btnCancel_1 = new HBButton("Schedule<br>Support Call");
		btnCancel_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduleSupportCall();
			}
		});
		btnCancel_1.setBounds(23, 409, 170, 65);
		panel.add(btnCancel_1);
		
		// Developers get three template buttons in the strip between the schedule and cancel
		// buttons; other users get one wide button in the same space.
		if (SystemAccess.userIsDev(user)) {
			
			HBButton btnDevQuickReply = new HBButton("Dev<br>Support Call");
			btnDevQuickReply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplySupportCall();
				}
			});
			btnDevQuickReply.setBounds(333, 409, 100, 65);
			panel.add(btnDevQuickReply);

			HBButton btnDevAutoClose = new HBButton("Dev<br>Auto Close");
			btnDevAutoClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplyAutoClose();
				}
			});
			btnDevAutoClose.setBounds(443, 409, 84, 65);
			panel.add(btnDevAutoClose);

			HBButton btnDevGoodToClose = new HBButton("Dev<br>Good to Close?");
			btnDevGoodToClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplyGoodToClose();
				}
			});
			btnDevGoodToClose.setBounds(537, 409, 107, 65);
			panel.add(btnDevGoodToClose);
			
			btnDevQuickReply.setFontSize(14);
			btnDevAutoClose.setFontSize(14);
			btnDevGoodToClose.setFontSize(14);
			
		} else {
			
			HBButton btnCancel_1_1 = new HBButton("Set as 'Good to Close'");
			btnCancel_1_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setGoodToClose();
				}
			});
			btnCancel_1_1.setBounds(203, 409, 441, 65);
			panel.add(btnCancel_1_1);
			
		}
		
		// Connectivity is checked once at construction, so the banner does not change if the
		// connection drops or returns while the dialog is open.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
	}

	/**
	 * With "Works now" already typed, the pane becomes "Works now\r\n\r\nI am satisfied. Good to
	 * close."; on an empty pane only the sentence is set.
	 */
	protected void setGoodToClose() {
		String s = "I am satisfied. Good to close.";
		String current = txtNotes.getText();
		if (current.length() > 0) {
			current = current + "\r\n\r\n";
		}
		txtNotes.setText(current + s);
	}

	/**
	 * Appends a request for feedback that names the report id, using the same blank-line rule as
	 * setGoodToClose.
	 */
	protected void quickReplyGoodToClose() {
		DateTime dt = new DateTime().plusDays(10);
		String s = "Issue Report #" + issueReport.getId() + " needs feedback from you. Issue Reports are a team " +
				"effort. While it is fresh in the development pipeline, now is the time to give feedback on the " +
				"solution provided. Please click 'Add Note' and type 'Good to close' if you are satisfied.";
		String current = txtNotes.getText();
		if (current.length() > 0) {
			current = current + "\r\n\r\n";
		}
		txtNotes.setText(current + s);
	}

	/**
	 * The close date is ten days after the moment of the click. For report 42 the text reads
	 * "Issue Report #42 will auto close on " followed by that date in the human-readable dashed
	 * format.
	 */
	protected void quickReplyAutoClose() {
		DateTime dt = new DateTime().plusDays(10);
		String s = "Issue Report #" + issueReport.getId() + " will auto close on " +
				Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dt.getMillis()) +
				". If this is still an issue, please reply before then. If it is closed already, then create a new Issue Report asking " +
				"to reopen Issue Report #" + issueReport.getId() + ".";
		String current = txtNotes.getText();
		if (current.length() > 0) {
			current = current + "\r\n\r\n";
		}
		txtNotes.setText(current + s);
	}

	/**
	 * Points the reader at the "Schedule Support Call" button, which this dialog shows to every
	 * user.
	 */
	protected void quickReplySupportCall() {
		String s = "Issue Report #" + issueReport.getId() + " requires a support call. Please click 'Schedule Support Call' " +
					"to choose a good time for you. When you click that button, please read the messages and be sure you follow " +
					"instructions or the call will not be scheduled.";
		String current = txtNotes.getText();
		if (current.length() > 0) {
			current = current + "\r\n\r\n";
		}
		txtNotes.setText(current + s);
	}

	/**
	 * Shows the naming rule with this user's name and report id filled in first, then opens the
	 * support scheduling site in a browser.
	 */
	protected void scheduleSupportCall() {
		Utils.showMessageInformation("Please be sure to put the Issue Report number after your name when scheduling." +
									 "<br><br>For example, you should put " + user.getName() + " [IR #" + issueReport.getId() + "]");
		Utils.launchWebsite(this, "www.vendor.example/support");
	}

	/**
	 * A whitespace-only note is ignored without any message, and the dialog stays open. The dialog
	 * is hidden rather than disposed here, so the caller can still call getNotes afterwards.
	 */
	protected void saveReport() {
		String s = txtNotes.getText().trim();
		if (s.length() > 0) {
			notes = new IssueReportNote(null, new IssueReportUserInformation(null, user.getGlobalUser(), issueReport.getId(), issueReport.getUserType(user)), new DateTime(), s, false);
			setVisible(false);
		}
	}
	
	/**
	 * Returns null if the user cancelled or never saved any text.
	 */
	public IssueReportNote getNotes() {
		return notes;
	}
}
