/*
 * Dialog in which a user writes a note on an issue report. Save turns the trimmed text into an
 * IssueReportNote and hides the dialog, and the caller reads the note from getNotes, which stays
 * null after Cancel or an empty note. Quick-reply buttons append canned messages to the text, each
 * separated from existing text by a blank line. Developers, as SystemAccess decides, get four
 * canned-reply buttons and everyone else gets one 'good to close' button. A schedule button opens
 * the support scheduling page, and a red offline banner shows when no internet connection is found
 * while the dialog is built.
 */
package com.solvitor.hellasbae.issueReport.gui;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.IssueReportNote;
import com.solvitor.hellasbae.issueReport.data.IssueReportUserInformation;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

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
	
	private IssueReport issueReport = null;
	/**
	 * Stays null until Save runs with non-empty text; this is the dialog's only result.
	 */
	private IssueReportNote notes	= null;
	
	private JTextPane txtNotes = new JTextPane();
	private HBLabel lblReportedBy	= new HBLabel();

	public DialogIssueReportAddNote(HBUser user, IssueReport ir) {
		super(user);

		issueReport = ir;
		
		buildGUI();
		setupGUI();
	}
	
	private void setupGUI() {
	}

	private void buildGUI() {
		setTitle("Add Notes");
		setBounds(100, 100, 950, 677);
		getContentPane().setLayout(new BorderLayout());
		
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		// With a null layout, each component is placed by the absolute setBounds values below,
		// which are sized for the 950x677 window.
		panel.setLayout(null);
		
		HBButton btnOk = new HBButton("Save");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveReport();
			}
		});
		
		btnOk.setBounds(788, 544, 124, 66);
		panel.add(btnOk);
		getRootPane().setDefaultButton(btnOk);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(654, 544, 124, 66);
		panel.add(btnCancel);
		lblReportedBy.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblReportedBy.setVerticalAlignment(SwingConstants.TOP);
		lblReportedBy.setHorizontalAlignment(SwingConstants.LEFT);
		lblReportedBy.setBounds(23, 23, 889, 25);
		// The top label shows the current user's name, not the report's author.
		lblReportedBy.setText(user.getName());
		panel.add(lblReportedBy);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(23, 59, 889, 474);
		panel.add(scrollPane_2);
		scrollPane_2.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Consolas", Font.PLAIN, 16));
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
		btnCancel_1.setBounds(23, 544, 154, 66);
		panel.add(btnCancel_1);
		
		// Developer accounts get four buttons filling the strip from x 187 to 644, between
		// Schedule and Cancel; other users get one wide button spanning the same range.
		boolean addDevButtons = SystemAccess.userIsDev(user);
		
		if (addDevButtons) {
			HBButton btnDevSendVideoWhatsApp = new HBButton("Dev<br>Video on<br>WhatsApp");
			btnDevSendVideoWhatsApp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplySendVideoWhatsApp();
				}
			});
			btnDevSendVideoWhatsApp.setBounds(187, 544, 136, 66);
			panel.add(btnDevSendVideoWhatsApp);
			
			HBButton btnDevQuickReply = new HBButton("Dev<br>Support Call");
			btnDevQuickReply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplySupportCall();
				}
			});
			btnDevQuickReply.setBounds(333, 544, 100, 66);
			panel.add(btnDevQuickReply);
			
			HBButton btnDevAutoClose = new HBButton("Dev<br>Auto Close");
			btnDevAutoClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplyAutoClose();
				}
			});
			
			btnDevAutoClose.setBounds(443, 544, 84, 66);
			panel.add(btnDevAutoClose);
			
			HBButton btnDevGoodToClose = new HBButton("Dev<br>Good to Close?");
			btnDevGoodToClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					quickReplyGoodToClose();
				}
			});
			btnDevGoodToClose.setBounds(537, 544, 107, 66);
			panel.add(btnDevGoodToClose);
			
			btnDevSendVideoWhatsApp.setFontSize(14);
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
			btnCancel_1_1.setBounds(187, 544, 457, 66);
			panel.add(btnCancel_1_1);
		}
		
		// Checked once while building, so the banner doesn't update if the connection changes
		// while the dialog is open.
		lblOffline.setVisible(SmokeUtils.isConnectedToInternet() ? false : true);
	}
	
	/**
	 * Each quick-reply method follows this pattern: any existing text gets a CRLF blank line
	 * before the canned message is appended, so 'ok' becomes 'ok', a blank line, then the message.
	 */
	protected void setGoodToClose() {
		String s = "I am satisfied. Good to close.";
		
		String current = txtNotes.getText();
		if (current.length() > 0) current += "\r\n\r\n";
		
		txtNotes.setText(current + s);
	}

	protected void quickReplyGoodToClose() {
		new DateTime().plusDays(10);
		
		String s = "Issue Report #" + issueReport.getId() + " needs feedback from you. Issue Reports are a team effort. While it is fresh in the development pipeline, now is the time to give feedback on the solution provided. Please click 'Add Note' and type 'Good to close' if you are satisfied."; 
		
		String current = txtNotes.getText();
		if (current.length() > 0) current += "\r\n\r\n";
		
		txtNotes.setText(current + s);
	}

	/**
	 * The appended text comes from the report's setAutoClose, which runs on the report as soon as
	 * the button is pressed, before anything is saved.
	 */
	protected void quickReplyAutoClose() {
		String s = issueReport.setAutoClose();
		
		String current = txtNotes.getText();
		if (current.length() > 0) current += "\r\n\r\n";
		
		txtNotes.setText(current + s);
	}

	/**
	 * The tracking tag with the report number is placed both above and below the message.
	 */
	protected void quickReplySendVideoWhatsApp() {
		String tag = "******************************************\r\n*   USE TAG 'IR#" + issueReport.getId() + "' IN YOUR MESSAGE!   *\r\n******************************************";
		
		String s = tag + "\r\n\r\nTo clarify your Issue Report #" + issueReport.getId() + ", can you please send a video on WhatsApp to your stores group message. Do not send directly to me. Use the group.\r\n\r\nIn addition, please be sure to add 'IR#" + issueReport.getId() + "' to your message so it can be tracked. Thank you!\r\n\r\n" + tag; 
		
		String current = txtNotes.getText();
		if (current.length() > 0) current += "\r\n\r\n";
		
		txtNotes.setText(current + s);
	}

	protected void quickReplySupportCall() {
		String s = "Issue Report #" + issueReport.getId() + " requires a support call. Please click 'Schedule Support Call' to choose a good time for you. When you click that button, please read the messages and be sure you follow instructions or the call will not be scheduled."; 
		
		String current = txtNotes.getText();
		if (current.length() > 0) current += "\r\n\r\n";
		
		txtNotes.setText(current + s);
	}

	/**
	 * Shows the naming instruction first, then opens the scheduling page in the browser.
	 */
	protected void scheduleSupportCall() {
		Utils.showMessageInformation("Please be sure to put the Issue Report number after your name when scheduling.<br><br>For example, you should put " + user.getName() + " [IR #" + issueReport.getId() + "]");
		Utils.launchWebsite(this, "www.pos-vendor.example/support");
	}
	
	/**
	 * Whitespace-only text leaves the dialog open and notes null. Otherwise the note records the
	 * report id, the user's id and store, the user's type on this report and the current time. It
	 * then hides the dialog instead of calling close, which Cancel uses.
	 */
	protected void saveReport() {
		String s = txtNotes.getText().trim();
		
		if (s.length() > 0) {
			notes = new IssueReportNote(null, issueReport.getId(), new IssueReportUserInformation(null, user.getId(), user.getStoreId(), issueReport.getId(), issueReport.getUserType(user)), user.getStoreId(), user.getId(), new DateTime(), s, false);
			setVisible(false);
		}
	}
	
	public IssueReportNote getNotes() { return notes; }
}
