/*
 * Gathers a new issue report's subject, description, type, priority, module and tags, stores the
 * report through the support database and texts a summary to support. The constructor fetches the
 * database support object first and turns an ExceptionInInitializerError into a checked Exception,
 * so callers must handle a failure to construct. saveReport validates the input, appends reporter
 * and store details to the description, inserts the report, sends the text and hides the dialog.
 * After that, getIssueReport returns the report; close clears it, so a cancelled dialog yields
 * null.
 */
package com.solvitor.issueReport.gui;

import com.solvitor.issueReport.data.IssueReport;
import com.solvitor.issueReport.data.IssueReportPriority;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessSupport;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBRadioButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;
import com.solvitor.smoke.pos.tools.MessageExternal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogIssueReportNew extends SMoKEDialogWithEscape {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -4223845141875453018L;

	/**
	 * Used only by saveReport for the insert.
	 */
	private DatabaseAccessSupport dbSupport = null;

	private HBTextField txtSubject = new HBTextField("Subject", true, 5, 100, false, true);
	private JTextPane txtContent = new JTextPane();
	private JComboBox<IssueReportPriority> cboPriority = new JComboBox<>();
	/**
	 * Tags are held in entry order, and saveReport joins them with "|".
	 */
	private DefaultListModel<String>	modelTags = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(modelTags);
	
	/**
	 * Assigned in saveReport just before the insert and cleared by close.
	 */
	private IssueReport issueReport = null;
	
	private HBRadioButton rbBug = new HBRadioButton("Bug");
	private HBRadioButton rbRequestForChange = new HBRadioButton("Request For Change");
	private HBRadioButton rbNewFunctionality = new HBRadioButton("New Functionality");
	/**
	 * The group allows at most one selected type and starts with none, so getIssueType returns
	 * null until the user picks one.
	 */
	private ButtonGroup bgType = new ButtonGroup();
	/**
	 * The combo holds only "UNKNOWN", which is preselected, so every report is saved with that
	 * module.
	 */
	private JComboBox<String> cboModules = new JComboBox<String>();
	
	public DialogIssueReportNew(JDialog parent, boolean modal, HBUser user) throws Exception {
		super(parent, modal, user);
		super.setNoMenuBar();
		
		try {
			dbSupport = SmokeUtils.getDatabaseSupport();
		} catch (ExceptionInInitializerError ex) {
			throw new Exception("Could not contact support database. Please call support!");
		}
		
		// Disposing on window close differs from close(), which only hides the dialog.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		setTitle("Report Issue");
		setBounds(100, 100, 1288, 715);
		getContentPane().setLayout(new BorderLayout());
		
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(null);
		
		HBLabel lblSubject = new HBLabel("Subject");
		lblSubject.setHorizontalAlignment(SwingConstants.LEFT);
		lblSubject.setBounds(22, 24, 66, 16);
		panel.add(lblSubject);
		
		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setHorizontalAlignment(SwingConstants.LEFT);
		lblDescription.setBounds(22, 53, 124, 16);
		panel.add(lblDescription);
		
		txtSubject.setHorizontalAlignment(SwingConstants.LEFT);
		txtSubject.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtSubject.setBounds(80, 20, 821, 22);
		panel.add(txtSubject);
		txtSubject.setColumns(10);
		
		HBButton btnOk = new HBButton("Send");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveReport();
			}
		});
		btnOk.setBounds(1136, 597, 124, 65);
		panel.add(btnOk);
		rootPane.setDefaultButton(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnCancel.setBounds(1000, 597, 124, 65);
		panel.add(btnCancel);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(22, 71, 879, 591);
		panel.add(scrollPane_1);
		
		scrollPane_1.setViewportView(txtContent);
		txtContent.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cboPriority.setBounds(981, 146, 208, 22);
		panel.add(cboPriority);
		
		HBLabel lblPriority = new HBLabel("Priority");
		lblPriority.setVerticalAlignment(SwingConstants.TOP);
		lblPriority.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPriority.setBounds(913, 149, 56, 22);
		panel.add(lblPriority);

		// priority 12 is the unselected placeholder that saveReport rejects
		cboPriority.addItem(new IssueReportPriority(12));
		cboPriority.addItem(new IssueReportPriority(4));
		cboPriority.addItem(new IssueReportPriority(3));
		cboPriority.addItem(new IssueReportPriority(2));
		cboPriority.addItem(new IssueReportPriority(1));
		cboPriority.addItem(new IssueReportPriority(0));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(981, 208, 208, 210);
		panel.add(scrollPane);
		
		list.setFont(new Font("Tahoma", Font.PLAIN, 12));
		scrollPane.setViewportView(list);
		
		HBLabel lblTags = new HBLabel("Tags");
		lblTags.setVerticalAlignment(SwingConstants.TOP);
		lblTags.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTags.setBounds(913, 210, 56, 22);
		panel.add(lblTags);
		
		cboModules.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cboModules.setBounds(981, 175, 208, 22);
		panel.add(cboModules);
		cboModules.addItem("UNKNOWN");
		cboModules.setSelectedIndex(0);
		
		HBLabel lblModule = new HBLabel("Module");
		lblModule.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModule.setBounds(913, 178, 56, 16);
		panel.add(lblModule);
		
		HBButton btnAddTag = new HBButton("+");
		btnAddTag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTag();
			}
		});
		btnAddTag.setBounds(1199, 207, 61, 54);
		panel.add(btnAddTag);
		
		HBButton btnRemoveTag = new HBButton("-");
		btnRemoveTag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeTag();
			}
		});
		btnRemoveTag.setBounds(1199, 272, 61, 54);
		panel.add(btnRemoveTag);
		
		rbBug.setBounds(981, 71, 208, 22);
		panel.add(rbBug);
		
		rbRequestForChange.setBounds(981, 92, 208, 22);
		panel.add(rbRequestForChange);
		
		rbNewFunctionality.setBounds(981, 113, 208, 22);
		panel.add(rbNewFunctionality);

		// action commands carry the issue type id read back by getIssueType
		rbBug.setActionCommand(String.valueOf(0));
		rbRequestForChange.setActionCommand(String.valueOf(1));
		rbNewFunctionality.setActionCommand(String.valueOf(2));
		
		bgType.add(rbBug);
		bgType.add(rbRequestForChange);
		bgType.add(rbNewFunctionality);
		
		HBLabel lblOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffline.setForeground(Color.RED);
		lblOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblOffline.setBounds(109, 42, 792, 27);
		panel.add(lblOffline);
		
		// Connectivity is checked once at construction and is not refreshed afterwards.
		lblOffline.setVisible(!SmokeUtils.isConnectedToInternet());
	}

	/**
	 * getSelectedIndex returns -1 when nothing is selected, and in that case the user gets a
	 * message instead of a removal.
	 */
	protected void removeTag() {
		int index = list.getSelectedIndex();
		if (index > -1) {
			modelTags.remove(index);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		}
	}

	/**
	 * showInputDialog returns null when the prompt is cancelled, and blank input is dropped after
	 * trimming. Duplicate tags are still accepted.
	 */
	protected void addTag() {
		String s = JOptionPane.showInputDialog(this, "What is your tag that you would like to add?");
		if (s != null) {
			s = s.trim();
			if (s.length() > 0) {
				modelTags.addElement(s);
			}
		}
	}

	/**
	 * Checks run in a fixed order: description, then type, then priority. The first failure
	 * throws, and the catch at the end shows its message. The description is not trimmed, so
	 * whitespace-only text passes the emptiness check.
	 */
	protected void saveReport() {
		try {
			Store store = SmokeUtils.getStore();
			
			String content = txtContent.getText();
			DateTime creationDate = new DateTime();
			String subject = txtSubject.validateString();
			
			if (content.length() == 0) {
				throw new Exception("Must provide a description for this Issue Report.");
			}
			
			// The stored description gets a footer with the reporter's name and employee id, the
			// creation time with seconds and the store's display string.
			content = content + "\n\nReported by: " + user.getFirstName() + " " + user.getLastName() + " [" + user.getEmpId() + "]"
						      + "\nReported on: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(creationDate.getMillis())
						      + "\n\n" +
						      store.getDisplayString();
			
			// Tags ["ui","slow"] build "ui|slow|", and the trailing bar is then deleted, giving
			// "ui|slow". An empty list gives "".
			StringBuffer sbTags = new StringBuffer();
			for (int i = 0; i < modelTags.getSize(); i++) {
				sbTags.append(modelTags.getElementAt(i));
				sbTags.append("|");
			}
			if (sbTags.length() > 0) {
				sbTags.deleteCharAt(sbTags.length()-1);
			}
			
			Integer type = getIssueType();
			if (type == null) {
				throw new Exception("Must select a type for this Issue Report.");
			}

			// The combo starts on priority 12, so this check fails unless the user changes the
			// selection.
			IssueReportPriority pri = (IssueReportPriority) cboPriority.getSelectedItem();
			if (pri.getPriority() == 12) {
				throw new Exception("Must select a priority for this Issue Report.");
			}
			
			this.issueReport = new IssueReport(
					null,
					type,
					creationDate,
					subject,
					content,
					pri,
					0,
					0D,
					sbTags.toString(),
					(String) cboModules.getSelectedItem(),
					null,
					null,
					null,
					null,
					0,
					creationDate.plusMonths(6));
			issueReport.addUser(user.getGlobalUser(), 1);
			// The id in the insert result feeds both the text message and the confirmation dialog.
			HBResults r = issueReport.updateOrInsert(dbSupport);
			Integer id = r.getId();
			
			String storeName = store.getName();
			
			// The text body uses the pane's raw text, without the reporter footer added to content
			// above.
			String messageForText = "Bug #" + id + " Reported\n" +
									"Priority: " + cboPriority.getSelectedItem() + "\n" +
									"Store: " + storeName + "\n" +
									"Employee: " + user.toString() + "\n" +
									"Date:" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(creationDate.getMillis()) + "\n" +
									"Subject: " + subject + "\n\n" +
									txtContent.getText();

			// The single support recipient is fixed in code.
			LinkedList<String> to = new LinkedList<String>();
			to.add("5550100199@msg.fi.google.com");

			SmokeUtils.sendTextMessageToSupport(new MessageExternal(false, to, null, null, "Bug Reported by " + storeName, messageForText));

			// The dialog is hidden only after the insert and the text send have both returned
			// without throwing.
			JOptionPane.showMessageDialog(this, "<html>Issue Report #" + id + " Submitted.<br><br>Thank you for your feedback! -" + SMoKEMetaData.getSystemName() + " Support");
			setVisible(false);
		} catch (Exception e) {
			// Any exception lands here, including one from the insert or the text send. If the
			// insert succeeded but the send threw, the report is stored, issueReport stays set and
			// the dialog remains open.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Reads the selected button's action command, "0", "1" or "2", as an integer, or returns null
	 * when no type is selected.
	 */
	private Integer getIssueType() {
		Integer type = null;
		ButtonModel bm = bgType.getSelection();
		if (bm != null) {
			String button = bm.getActionCommand();
			type = Integer.parseInt(button);
		}
		return type;
	}

	/**
	 * Clearing the report before hiding means a cancelled dialog gives null from getIssueReport,
	 * even after an earlier save attempt that failed.
	 */
	@Override
	protected void close() {
		issueReport = null;
		setVisible(false);
	}

	/**
	 * Non-null only after saveReport has built a report and close has not been called since.
	 */
	public IssueReport getIssueReport() {
		return issueReport;
	}
}
