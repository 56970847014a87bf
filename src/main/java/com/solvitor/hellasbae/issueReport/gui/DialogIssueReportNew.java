/*
 * Shows a Swing dialog where the current user files an issue report with a subject, description,
 * type, priority, module and tags, and then sends it to the support database. The constructor
 * builds the fixed layout and connects to the support database. The Send button runs saveReport,
 * which checks the inputs, builds an IssueReport, inserts it through dbSupport, and then sends a
 * text message to support. Cancel or close clears the stored report, so getIssueReport returns a
 * report only after a successful send.
 */
package com.solvitor.hellasbae.issueReport.gui;

import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.IssueReportPriority;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Uses absolute positioning throughout, so moving any component means editing its setBounds
 * numbers by hand.
 */
public class DialogIssueReportNew extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -4223845141875453018L;
	/**
	 * Comes from SmokeUtils.getDatabaseGlobal in the constructor and is used only by saveReport to
	 * store the report.
	 */
	private DatabaseAccessGlobal dbSupport = null;
	private HBTextField txtSubject = new HBTextField("Subject",true,5,100,false,true);
	private JTextPane txtContent = new JTextPane();
	private JComboBox<IssueReportPriority> cboPriority = new JComboBox<>();
	/**
	 * Backs the tag JList; the order in this model is the order the tags are joined in saveReport.
	 */
	private DefaultListModel<String> modelTags = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(modelTags);
	/**
	 * Stays null until a send succeeds and is cleared again by close.
	 */
	private IssueReport issueReport = null;
	private HBRadioButton rbBug = new HBRadioButton("Bug");
	private HBRadioButton rbRequestForChange = new HBRadioButton("Request For Change");
	private HBRadioButton rbNewFunctionality = new HBRadioButton("New Functionality");
	private ButtonGroup bgType = new ButtonGroup();
	private JComboBox<String> cboModules = new JComboBox<>();
	/**
	 * Both access-function values are passed unchanged into the IssueReport built by saveReport.
	 */
	private Integer accessFunctionId = null;
	private String accessFunctionName = null;
	
	
	
	/**
	 * Throws a plain Exception with a user-facing message if the support database cannot be
	 * reached, so callers should catch it before showing the dialog.
	 */
	public DialogIssueReportNew(JDialog parent, boolean modal, HBUser user,Integer accessFunctionId,String accessFunctionName) throws Exception{
		super(parent,modal,user);
		this.accessFunctionId = accessFunctionId;
		this.accessFunctionName = accessFunctionName;
		super.setNoMenuBar();
		
		
		// Only ExceptionInInitializerError is converted here; any other error from
		// getDatabaseGlobal passes through unchanged.
		try{
			dbSupport = SmokeUtils.getDatabaseGlobal();
			
		}catch(ExceptionInInitializerError ex){
			throw new Exception("Could not contact support database. Please call support!");
		}
		
		
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Report Issue");
		setBounds(100, 100, 1288, 715);
		getContentPane().setLayout(new BorderLayout());
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		// A null layout means every child needs explicit bounds or it will not appear.
		panel.setLayout(null);
		
		JLabel lblSubject = new HBLabel("Subject");
		lblSubject.setHorizontalAlignment(SwingConstants.LEFT);
		lblSubject.setBounds(22, 24, 66, 16);
		panel.add(lblSubject);
		
		JLabel lblDescription = new HBLabel("Description");
		lblDescription.setHorizontalAlignment(SwingConstants.LEFT);
		lblDescription.setBounds(22, 53, 124, 16);
		panel.add(lblDescription);
		
		
		txtSubject.setHorizontalAlignment(SwingConstants.LEFT);
		txtSubject.setFont(new Font("Tahoma", Font.PLAIN, 12));
		txtSubject.setBounds(80, 20, 821, 22);
		panel.add(txtSubject);
		txtSubject.setColumns(10);
		
		JButton btnOk = new HBButton("Send");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				saveReport();
			}
		});
		btnOk.setBounds(1136, 597, 124, 65);
		panel.add(btnOk);
		// Makes Enter trigger Send from any field that does not consume the key itself.
		rootPane.setDefaultButton(btnOk);
		
		JButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnCancel.setBounds(1000, 597, 124, 65);
		panel.add(btnCancel);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(22,71,879,591);
		panel.add(scrollPane_1);
		scrollPane_1.setViewportView(txtContent);
		txtContent.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		
		cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cboPriority.setBounds(981, 146, 208, 22);
		panel.add(cboPriority);
		
		JLabel lblPriority = new HBLabel("Priority");
		lblPriority.setVerticalAlignment(SwingConstants.TOP);
		lblPriority.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPriority.setBounds(913, 149, 56, 22);
		panel.add(lblPriority);
		
		// 12 is the "no priority selected" placeholder
		cboPriority.addItem(new IssueReportPriority(12));
		
		// Priorities are added in descending order after the placeholder, so the placeholder is
		// selected when the dialog opens.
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
		
		JLabel lblTags = new HBLabel("Tags");
		lblTags.setVerticalAlignment(SwingConstants.TOP);
		lblTags.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTags.setBounds(913, 210, 56, 22);
		panel.add(lblTags);
		
		cboModules.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cboModules.setBounds(981, 175, 208, 22);
		panel.add(cboModules);
		// UNKNOWN is the only module choice, so every report is saved with that module.
		cboModules.addItem("UNKNOWN");
		cboModules.setSelectedIndex(0);
		
		
		
		JLabel lblModule = new HBLabel("Module");
		lblModule.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModule.setBounds(913, 178, 56, 16);
		panel.add(lblModule);
		
		JButton btnAddTag = new HBButton("+");
		btnAddTag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTag();
			}
		});
		btnAddTag.setBounds(1199, 207, 61, 54);
		panel.add(btnAddTag);
		
		JButton btnRemoveTag = new HBButton("-");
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
		
		// Action commands carry the issue type id
		rbBug.setActionCommand(String.valueOf(0));
		rbRequestForChange.setActionCommand(String.valueOf(1));
		rbNewFunctionality.setActionCommand(String.valueOf(2));
		
		// Grouping makes the three types mutually exclusive, and none is selected at first, so
		// getIssueType returns null until the user picks one.
		bgType.add(rbBug);
		bgType.add(rbRequestForChange);
		bgType.add(rbNewFunctionality);
		
		
		JLabel label = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.BOLD, 18));
		label.setBounds(109, 42, 792, 27);
		panel.add(label);
		
		
		// Connectivity is checked only once, at construction; the warning does not update if the
		// connection changes while the dialog is open.
		label.setVisible(!SmokeUtils.isConnectedToInternet());
		
	}
	
	/**
	 * getSelectedIndex returns -1 when nothing is selected, and in that case the user is prompted
	 * instead of a removal being attempted.
	 */
	protected void removeTag(){
		int index = list.getSelectedIndex();
		if(index > -1){
			modelTags.remove(index);
		}else{
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		}
	}
	
	/**
	 * A null result means the input dialog was cancelled; whitespace-only input is ignored after
	 * trimming, and duplicate tags are accepted.
	 */
	protected void addTag(){
		String s = JOptionPane.showInputDialog(this, "What is your tag that you would like to add?");
		if(s != null){
			s = s.trim();
			if(s.length() > 0){
				modelTags.addElement(s);
			}
			
		}
		
	}
	
	/**
	 * All validation failures are thrown as Exceptions whose messages the catch block shows, so
	 * the dialog stays open for correction.
	 */
	protected void saveReport(){
		try{
			Store store = SmokeUtils.getStore();
			String subject;
			String content;
			DateTime creationDate;
			
			content = txtContent.getText();
			
			creationDate = new DateTime();
			// Any exception thrown by the subject field's validation also ends in the catch and is
			// shown to the user.
			subject = txtSubject.validateString();
			
			
			// This checks the raw text before the footer is appended, so a description containing
			// only spaces or newlines still passes.
			if(content.length() == 0){
				throw new Exception("Must provide a description for this Issue Report.");
			}
			
			// Appends the reporter's name and employee id, the creation time and the store's
			// display string to the stored description.
			content += "\n\nReported by: " + user.getFirstName() + " " + user.getLastName() + " [" + user.getEmpId() + "]\nReported on: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(creationDate.getMillis()) + "\n\n" + store.getDisplayString();
			
			//Must have tags or ""
			StringBuffer sbTags = new StringBuffer();
			// Joins the tags with a pipe separator, for example "ui" and "login" become
			// "ui|login", and no tags give an empty string.
			for(int i=0;i<modelTags.getSize();i++){
				sbTags.append(modelTags.getElementAt(i));
				sbTags.append("|");
			}
			// Removes the trailing separator left by the loop; it is skipped when no tags were
			// added.
			if(sbTags.length() > 0){
				sbTags.deleteCharAt(sbTags.length()-1);
			}
			
			Integer type = getIssueType();
			if(type == null){
				throw new Exception("Must select a type for this Issue Report.");
			}
			
			
			
			// The cast cannot see null here, because the combo always holds items and starts on
			// the placeholder.
			IssueReportPriority pri = (IssueReportPriority)cboPriority.getSelectedItem();
			if(pri.getPriority() == 12){
				throw new Exception("Must select a priority for this Issue Report.");
			}
			
			// The expiry value is set to six months after the creation time, and the same
			// creationDate is used for both.
			issueReport = new IssueReport(null,type,
										  creationDate,subject,content,pri,
										  0,0.0,
										  sbTags.toString(),(String)cboModules.getSelectedItem(),null,null,
										  null,null,
										  0,creationDate.plusMonths(6),accessFunctionId,accessFunctionName,null);
			issueReport.addUser(user.getGlobalUser(), 1);
			// The insert happens before the text message is sent, so an exception from sending is
			// shown even though the report is already stored.
			HBResults r = issueReport.updateOrInsert(dbSupport);
			Integer id = r.getId();
			
			
			String storeName = store.getName();
			
			// Uses the description exactly as typed, without the footer appended above, and the id
			// returned by the insert.
			String messageForText = "Bug #" + id + " Reported\nPriority: " + cboPriority.getSelectedItem() + "\nStore: " + storeName + "\nEmployee: " + user.toString() + "\nDate:" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(creationDate.getMillis()) + "\nSubject: " + subject + "\n\n" + txtContent.getText();
			
			//Send Text Message with Bug Report info
			LinkedHashSet<String> to = new LinkedHashSet<>();
			
			to.add(Constants.KOSTA_CELL_EMAIL_LONG);
			
			
			// The message goes to one fixed recipient taken from Constants.
			SmokeUtils.sendTextMessageToSupport(new MessageExternal(false,to,null,null,"Bug Reported by " + storeName,messageForText));
		
			
			
			
			JOptionPane.showMessageDialog(this, "<html>Issue Report #" + id + " Submitted.<br><br>Thank you for your feedback! -" + SMoKEMetaData.getSystemName() + " Support");
			// Hides the dialog but keeps issueReport set, so the caller can read the saved report
			// through getIssueReport.
			setVisible(false);
		}catch(Exception e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Maps the selected radio button's action command to its type id (0, 1 or 2), or returns null
	 * when no button is selected.
	 */
	private Integer getIssueType(){
		Integer type = null;
		ButtonModel bm = bgType.getSelection();
		if(bm != null){
			String button = bm.getActionCommand();
			type = Integer.parseInt(button);
		}
		return type;
	}
	
	
	/**
	 * Close the dialog
	 */
	@Override
	protected void close() {
		// Clearing the report lets callers tell a cancel apart from a successful send.
		issueReport = null;
		setVisible(false);
	}

	/**
	 * Returns null unless saveReport finished successfully and close was not called afterwards.
	 */
	public IssueReport getIssueReport() {
		return issueReport;
	}
}
