/*
 * Shows a read-only preview of an SMS campaign message with its recipient count, and records
 * whether the user approves sending. The constructor stores the count and message, builds a
 * fixed-position layout, then fills the count label and text area. Approve sets the approved flag
 * and hides the dialog, while Cancel closes it with the flag left false, so a caller reads
 * isApproved() once the dialog is no longer showing.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSMSCampaignConfirm extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;

	private Integer count       = null;
	private String  message     = null;

	/**
	 * Stays false unless Approve is pressed; Cancel never changes it.
	 */
	private boolean  approved = false;

	private HBLabel lblCustomerCount    = new HBLabel("Customer Count: ");
	private JTextArea txtMessage        = new JTextArea();

	public DialogSMSCampaignConfirm(HBUser user, int count, String message) {
		super(user);

		// count and message must be set before buildGUI, which reads count to build the note text
		// and to decide whether the note is hidden.
		this.count = count;
		this.message = message;

		buildGUI();
		load();
	}

	private void buildGUI() {
		setTitle("SMS Campaign Confirm");
		setBounds(0, 0, 854, 542);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout every component below is placed only by its own setBounds pixel
		// values.
		contentPane.setLayout(null);
		
		

		// BUTTON - CANCEL
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(516, 351, 142, 119);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});


		JScrollPane spNewMessage = new JScrollPane();
		spNewMessage.setBounds(23, 99, 787, 241);
		contentPane.add(spNewMessage);

		txtMessage.setFont(new Font("Monospaced", Font.PLAIN, 36));
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Disabled so the previewed message cannot be edited here.
		txtMessage.setEnabled(false);
		spNewMessage.setViewportView(txtMessage);



		lblCustomerCount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCustomerCount.setBounds(23, 28, 308, 30);
		contentPane.add(lblCustomerCount);


		// BUTTON - APPROVE
		HBButton btnApprove = new HBButton("Approve");
		btnApprove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				approve();
			}
		});
		btnApprove.setBounds(668, 351, 142, 119);
		contentPane.add(btnApprove);

		HBLabel lblMessageLabel = new HBLabel("Example Message");
		lblMessageLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMessageLabel.setBounds(23, 69, 160, 30);
		contentPane.add(lblMessageLabel);
		
		// count is written into the note text, e.g. a count of 250 ends the note with "messages to
		// 250 people."
		String note = "Note: If using name tags, then the longest first name and longest "
				+ "last name are used. These might be from 2 different people if sending "
				+ "messages to "+count+" people.";
		HBLabel lblNoteLabel = new HBLabel(true, note);
		lblNoteLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNoteLabel.setBounds(23, 351, 494, 39);
		contentPane.add(lblNoteLabel);
		
		HBLabel lblWarning = new HBLabel(true, "Warning: Tobacco and Alcohol traffic is allowed, "
				+ "as long as proper age gating procedures are in place. Firearms and "
				+ "Vaping-related traffic is prohibited. Acme Software LLC is not responsibible "
				+ "for your content. Check all rules and regulations at the local, state and "
				+ "federal level.");
		lblWarning.setVerticalAlignment(SwingConstants.TOP);
		lblWarning.setBounds(23, 405, 494, 68);
		contentPane.add(lblWarning);
		
		lblNoteLabel.setFontColorToYellow();
		lblWarning.setFontColorToYellow();
		// count is an Integer and is unboxed here; with exactly one recipient the note about names
		// coming from two different people is hidden.
		if(count == 1) {
			lblNoteLabel.setVisible(false);
		}
	}

	/**
	 * Hides rather than closes, so the caller can still read the approved flag from this instance.
	 */
	protected void approve() {
		this.approved = true;
		this.setVisible(false);
	}


	/**
	 * Fills the preview and label from the values stored by the constructor; the label text
	 * replaces the placeholder "Customer Count: " set at construction.
	 */
	private void load() {
		txtMessage.setText(message);
		lblCustomerCount.setText("Customer Count: "+count);
	}
	
	public boolean isApproved() {
		return approved;
	}
}
