/*
 * A Swing dialog that shows one issue report, its description and its note history, and, depending
 * on the viewer's access, lets them edit the subject, priority, status, type, hours, release text,
 * desired date and attached users. init(db, report) records the original priority, status and type
 * and lays out the components. The no-arg init() then fills the combo boxes, loads notes and users
 * from the database, records the note count, restricts controls for non-developers, and only at
 * the end attaches the combo listeners. Each priority, status, type or due-date change, and each
 * note from the add-note dialog, becomes an IssueReportNote held on the report, shown in the notes
 * area and buffered in newNotes. saveReport writes the report, inserts the notes that have no id,
 * and sends one internal message that sums up what changed since opening to the report's unique
 * users.
 */
package com.solvitor.issueReport.gui;

import com.solvitor.Utils;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.issueReport.data.CallbackUpdateRow;
import com.solvitor.issueReport.data.IssueReport;
import com.solvitor.issueReport.data.IssueReportNote;
import com.solvitor.issueReport.data.IssueReportPriority;
import com.solvitor.issueReport.data.IssueReportUserInformation;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessSupport;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.messages.MessageInternal;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Implements CallbackHBTable so it can pass itself as the callback when the user table is built;
 * all four callback methods are empty, so selecting or clicking rows in that table has no effect.
 */
public class DialogIssueReportEdit extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 5688689437476006389L;
	/**
	 * Only the first constructor sets this; the id-based constructor leaves it null, so saveReport
	 * then skips refreshing a row in the caller's table.
	 */
	private CallbackUpdateRow callback = null;
	private DatabaseAccessSupport db = null;
	private IssueReport issueReport = null;
	private HBLabel lblReportNumber = new HBLabel("Report");
	private HBTextField txtSubject = new HBTextField("Subject",true,5,100,false,true);
	private JTextArea txtContent = new JTextArea();
	private JComboBox<IssueReportPriority> cboPriority = new JComboBox<IssueReportPriority>();
	private JComboBox<String> cboStatus = new JComboBox<String>();
	private JComboBox<String> cboType = new JComboBox<String>();
	private JComboBox<String> cboModules = new JComboBox<String>();
	private HBButton btnAddNotes = new HBButton("Add Notes");
	private JTextField txtHours;
	private JTextArea txtNotes = new JTextArea();
	private HBLabel lblDate = new HBLabel();
	/**
	 * Originals read from the report before the combos are filled; saveReport compares the final
	 * values against them to build the change summary.
	 */
	private int oPriority = -1;
	private int oStatus = -1;
	private int oType = -1;
	/**
	 * Set in init() after the notes are reloaded from the database, so it counts only the notes
	 * that existed when the dialog opened.
	 */
	private int oNotesCount = 0;
	/**
	 * Per-user tally of notes added in this session, keyed by the note author's
	 * getUserCore().getKey(); each change handler and addNotes increments it.
	 */
	private HashMap<String, Integer> notesAdded = new HashMap<String, Integer>();
	/**
	 * Display text of every note added this session, each followed by a blank line; saveReport
	 * appends the whole buffer to the notification message.
	 */
	private StringBuffer newNotes = new StringBuffer();
	private JTextField txtReleaseSubject;
	private JTextArea txtReleaseNotes = new JTextArea();
	private HBLabel lblRelease = new HBLabel("Status: Not Yet Released");
	private HBTable table;
	private HBLabel lblDesiredDate = new HBLabel();
	private HBButton btnAddPerson = new HBButton("+");
	private HBButton btnDeleteIssueReport;
	private HBButton btnDeleteSystemMessagesAssociated = new HBButton("<html><center>Delete System Messages<br>Associated with Issue Report</html>");

	/**
	 * Edits a report the caller has already loaded; the callback is told about the saved row.
	 */
	public DialogIssueReportEdit(JDialog parent,boolean modal,CallbackUpdateRow callback,HBUser user, DatabaseAccessSupport db, IssueReport bug)
	{
		super(parent,modal,user);
		this.callback = callback;
		init(db,bug);
	}

	/**
	 * Loads the report by id and has no callback; init dereferences the report at once, so the
	 * lookup must return one.
	 */
	public DialogIssueReportEdit(JDialog parent,boolean modal,HBUser user,DatabaseAccessSupport db,int bugId)
	{
		super(parent,modal,user);
		this.issueReport  = db.issueReportGet(bugId);
		init(db,issueReport);
	}

	/**
	 * Stores db and the report, captures the original values, and builds the layout; the no-arg
	 * init() at the end fills in the data.
	 */
	private void init(DatabaseAccessSupport db,IssueReport issueReport)
	{
		super.setNoMenuBar();
		this.db = db;
		this.issueReport = issueReport;
		// Read here, before establishGUI selects anything. Example: opened with status 2 and saved
		// with 4 gives "Status Changed: STATUSES[2] -> STATUSES[4]".
		oPriority = this.issueReport.getPriority().getPriority();
		oStatus = this.issueReport.getStatus();
		oType = this.issueReport.getType();
		setTitle("Edit Bug");
		setBounds(100, 100, 1216, 1019);
		getContentPane().setLayout(new BorderLayout());
		HBPanel panel = new HBPanel(new Object());
		getContentPane().add(panel, BorderLayout.CENTER);
		// With a null layout, every component is placed by setBounds in absolute pixels, so
		// resizing or moving one means adjusting its neighbours by hand.
		panel.setLayout(null);

		HBLabel lblSubject = new HBLabel("Subject");
		lblSubject.setHorizontalAlignment(SwingConstants.LEFT);
		lblSubject.setBounds(22, 46, 50, 16);
		panel.add(lblSubject);

		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setHorizontalAlignment(SwingConstants.LEFT);
		lblDescription.setBounds(22, 73, 124, 16);
		panel.add(lblDescription);

		txtSubject.setHorizontalAlignment(SwingConstants.LEFT);
		txtSubject.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtSubject.setBounds(72, 42, 742, 22);
		panel.add(txtSubject);
		txtSubject.setColumns(10);

		HBButton btnOk = new HBButton("Save");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				saveReport();
			}
		});
		btnOk.setBounds(1056, 906, 133, 65);
		panel.add(btnOk);
		// Pressing Enter in the dialog triggers Save.
		this.getRootPane().setDefaultButton(btnOk);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(913, 906, 133, 65);
		panel.add(btnCancel);

		cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboPriority.setBounds(981, 92, 208, 22);
		panel.add(cboPriority);

		HBLabel lblPriority = new HBLabel("Priority");
		lblPriority.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPriority.setBounds(913, 95, 56, 16);
		panel.add(lblPriority);

		HBLabel lblStatus = new HBLabel("Status");
		lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatus.setBounds(913, 130, 56, 16);
		panel.add(lblStatus);

		cboStatus.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboStatus.setBounds(981, 127, 208, 22);
		panel.add(cboStatus);

		cboModules.setFont(new Font("Tahoma", Font.PLAIN, 11));

		JScrollPane scrollPaneTags = new JScrollPane();
		scrollPaneTags.setBounds(981, 256, 208, 59);
		panel.add(scrollPaneTags);

		JList list = new JList();
		list.setFont(new Font("Tahoma", Font.PLAIN, 11));
		scrollPaneTags.setViewportView(list);

		HBLabel lblTags = new HBLabel("Tags");
		lblTags.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTags.setBounds(913, 258, 56, 16);
		panel.add(lblTags);
		cboModules.setBounds(981, 159, 208, 22);
		panel.add(cboModules);

		HBLabel lblModule = new HBLabel("Module");
		lblModule.setHorizontalAlignment(SwingConstants.RIGHT);
		lblModule.setBounds(913, 162, 56, 16);
		panel.add(lblModule);

		HBLabel lblHours = new HBLabel("Hours");
		lblHours.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHours.setBounds(913, 224, 56, 16);
		panel.add(lblHours);

		txtHours = new JTextField();
		txtHours.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtHours.setBounds(981, 221, 61, 22);
		panel.add(txtHours);
		txtHours.setColumns(10);

		HBLabel lblReportDateTitle = new HBLabel("<html><P ALIGN=\\\"right\\\">Report<br>Date</html>");
		lblReportDateTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReportDateTitle.setBounds(913, 17, 56, 27);
		panel.add(lblReportDateTitle);

		lblDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblDate.setBounds(981, 24, 208, 16);
		panel.add(lblDate);

		cboType.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cboType.setBounds(981, 189, 208, 22);
		panel.add(cboType);

		HBLabel lblType = new HBLabel("Type");
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setBounds(913, 192, 56, 16);
		panel.add(lblType);

		HBLabel lblNotes = new HBLabel("Notes");
		lblNotes.setHorizontalAlignment(SwingConstants.LEFT);
		lblNotes.setBounds(22, 299, 124, 16);
		panel.add(lblNotes);


		btnAddNotes.setFont(new Font("Tahoma", Font.PLAIN, 25));
		btnAddNotes.setBounds(468, 756, 433, 39);
		panel.add(btnAddNotes);

		JScrollPane scrollPaneContent = new JScrollPane();
		scrollPaneContent.setBounds(22, 91, 879, 197);
		panel.add(scrollPaneContent);

		// The description is read-only here, but saveReport still reads it back and rejects an
		// empty one.
		txtContent.setEditable(false);
		txtContent.setLineWrap(true);
		txtContent.setWrapStyleWord(true);
		scrollPaneContent.setViewportView(txtContent);
		txtContent.setFont(new Font("Tahoma", Font.PLAIN, 11));
		txtContent.setText(issueReport.getContent());

		JScrollPane scrollPaneNotes = new JScrollPane();
		scrollPaneNotes.setBounds(22, 317, 879, 428);
		panel.add(scrollPaneNotes);

		txtNotes.setEditable(false);
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPaneNotes.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblReportNumber.setHorizontalAlignment(SwingConstants.CENTER);
		lblReportNumber.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblReportNumber.setBounds(20, 17, 881, 22);
		panel.add(lblReportNumber);

		HBPanel panelRelease = new HBPanel("Release Information",true,true);
		panelRelease.setBounds(22, 806, 879, 165);
		panel.add(panelRelease);
		panelRelease.setLayout(null);

		HBLabel lblReleaseSubject = new HBLabel("Subject:");
		lblReleaseSubject.setBounds(10, 43, 50, 16);
		panelRelease.add(lblReleaseSubject);
		lblReleaseSubject.setHorizontalAlignment(SwingConstants.LEFT);

		HBLabel lblReleaseNotes = new HBLabel("Release Notes");
		lblReleaseNotes.setBounds(10, 70, 124, 16);
		panelRelease.add(lblReleaseNotes);
		lblReleaseNotes.setHorizontalAlignment(SwingConstants.LEFT);

		txtReleaseSubject = new JTextField();
		txtReleaseSubject.setBounds(60, 39, 809, 22);
		panelRelease.add(txtReleaseSubject);
		// Cleared here; init() later puts the report's release subject in it.
		txtReleaseSubject.setText((String) null);
		txtReleaseSubject.setHorizontalAlignment(SwingConstants.LEFT);
		txtReleaseSubject.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtReleaseSubject.setColumns(10);

		JScrollPane scrollPaneReleaseNotes = new JScrollPane();
		scrollPaneReleaseNotes.setBounds(10, 88, 859, 64);
		panelRelease.add(scrollPaneReleaseNotes);


		txtReleaseNotes.setLineWrap(true);
		txtReleaseNotes.setWrapStyleWord(true);
		txtReleaseNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
		scrollPaneReleaseNotes.setViewportView(txtReleaseNotes);

		lblRelease.setHorizontalAlignment(SwingConstants.LEFT);
		lblRelease.setBounds(10, 21, 676, 16);
		panelRelease.add(lblRelease);

		HBLabel lblSystemOffline = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
		lblSystemOffline.setHorizontalAlignment(SwingConstants.CENTER);
		lblSystemOffline.setForeground(Color.RED);
		lblSystemOffline.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblSystemOffline.setBounds(20, 11, 364, 27);
		panel.add(lblSystemOffline);

		JScrollPane scrollPaneUsers = new JScrollPane();
		scrollPaneUsers.setBounds(910, 338, 279, 343);
		panel.add(scrollPaneUsers);

		// Columns come from the IssueReportUserInformation metadata for this user, and this dialog
		// is the table callback.
		table = new HBTable(IssueReportUserInformation.getMetaData(user,this,IssueReportUserInformation.MDI_BASIC));
		scrollPaneUsers.setViewportView(table);

		HBLabel lblUsersForIssue = new HBLabel("Users for Issue Report");
		lblUsersForIssue.setBounds(913, 319, 251, 16);
		panel.add(lblUsersForIssue);



		btnAddPerson.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				addPerson();
			}
		});
		btnAddPerson.setBounds(911, 706, 85, 39);
		panel.add(btnAddPerson);

		HBLabel lbldesireddate = new HBLabel("<html><P ALIGN=\\\"right\\\">Desired<br>Date</html>");
		lbldesireddate.setHorizontalAlignment(SwingConstants.RIGHT);
		lbldesireddate.setBounds(913, 54, 56, 27);
		panel.add(lbldesireddate);

		lblDesiredDate.setText("Not Set.");
		lblDesiredDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblDesiredDate.setBounds(981, 61, 98, 16);
		panel.add(lblDesiredDate);

		HBButton btnAdjust = new HBButton("Adjust");
		btnAdjust.setFont(new Font("Tahoma", Font.PLAIN, 10));
		btnAdjust.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dueDateSet();
			}
		});
		btnAdjust.setBounds(1065, 55, 78, 27);
		panel.add(btnAdjust);

		HBButton btnClearDueDate = new HBButton("X");
		btnClearDueDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dueDateClear();
			}
		});
		btnClearDueDate.setFont(new Font("Tahoma", Font.PLAIN, 10));
		btnClearDueDate.setBounds(1147, 55, 45, 27);
		panel.add(btnClearDueDate);
		
				// Created for everyone, but init() shows this and the system-message button only
				// to developers.
				btnDeleteIssueReport = new HBButton("Delete Issue Report");
				btnDeleteIssueReport.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						deleteIssueReport();
					}
				});
				btnDeleteIssueReport.setBounds(913, 756, 276, 39);
				panel.add(btnDeleteIssueReport);
				btnDeleteSystemMessagesAssociated.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkDeleteSystemMessages();
					}
				});
				btnDeleteSystemMessagesAssociated.setFontSize(14);
				btnDeleteSystemMessagesAssociated.setBounds(913, 806, 276, 51);

				panel.add(btnDeleteSystemMessagesAssociated);
				
				HBButton btnScheduleSupportCall = new HBButton("Schedule Support Call");
				btnScheduleSupportCall.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						scheduleSupportCall();
					}
				});
				btnScheduleSupportCall.setBounds(22, 756, 436, 39);
				panel.add(btnScheduleSupportCall);
				
				HBButton btnCopy = new HBButton("Copy");
				btnCopy.setFontSize(14);
				btnCopy.setBorderWidth(2);
				btnCopy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						copyToClipboard();
					}
				});
				btnCopy.setBounds(824, 17, 78, 45);
				panel.add(btnCopy);

		// Checked once while building the dialog; the banner is not updated if connectivity
		// changes later.
		lblSystemOffline.setVisible(!SmokeUtils.isConnectedToInternet());

		// Attached before init(), which may disable this button for some statuses.
		btnAddNotes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addNotes();
			}
		});
		// Must run last, because it selects combo values and attaches the listeners only after all
		// components exist.
		init();
	}

	/**
	 * Builds plain text with CRLF breaks: "Issue Report #42", the subject, a blank line, the
	 * content, then one line per note. It uses the notes held on the report, so notes added this
	 * session but not yet saved are included.
	 */
	protected void copyToClipboard() 
	{
		String s = "Issue Report #" + this.issueReport.getId() + "\r\n" + this.issueReport.getSubject() + "\r\n";
		s += "\r\n" + this.issueReport.getContent();
		for(IssueReportNote note:this.issueReport.getNotes())
		{
			s += "\r\n" + note.getNoteForDisplay();
		}
		Utils.putStringOnClipboard(s);
	}

	/**
	 * Shows the naming example (user name followed by " [IR #" + id + "]") before opening the
	 * support page in a browser through Utils.launchWebsite.
	 */
	protected void scheduleSupportCall() 
	{
		Utils.showMessageInformation("Please be sure to put the Issue Report number after your name when scheduling.<br><br>For example, you should put " + this.user.getName() + " [IR #" + this.issueReport.getId() + "]");
		Utils.launchWebsite(this, "www.pos-vendor.example/support");
		
	}

	/**
	 * Zero is JOptionPane.YES_OPTION. Rows are deleted children first: messages, then notes (found
	 * through the user-information rows of this report), then those user-information rows, then
	 * the report itself. The note delete must come before the user-information delete, or its
	 * subquery would match nothing.
	 */
	protected void deleteIssueReport() 
	{
		int fb = JOptionPane.showConfirmDialog(this, "<html>To delete an Issue Report, you must also remove all messages in the Internal Email system associated with it.<br><br>Are you sure you want to do that?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == 0)
		{
			deleteSystemMessages();
			db.executeUpdateOrDelete("delete from issueReportNotes where issueReportUserInformationId in (select id from issueReportUserInformation where issuereportid= " + this.issueReport.getId() + ")");
			db.executeUpdateOrDelete("delete from issueReportUserInformation where issuereportid = " + this.issueReport.getId());
			db.executeUpdateOrDelete("delete from issueReports where id = " + this.issueReport.getId());
		}
		
	}

	
	/**
	 * Runs the same message deletion as deleteIssueReport but keeps the report, its notes and its
	 * users.
	 */
	protected void checkDeleteSystemMessages()
	{
		
		int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to remove all messages in the Internal Email system associated with this Issue Report?<br><br>Are you sure you want to do that?", "Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == 0)
		{
			deleteSystemMessages();
		}
		
	}

	/**
	 * Threads and recipients are found through the message rows of this report, so the message
	 * rows are deleted last; in any other order the subqueries would come back empty and leave
	 * orphans.
	 */
	private void deleteSystemMessages() 
	{
		db.executeUpdateOrDelete("delete from messagethreads where id in (select threadId from message where issueReportId = " + this.issueReport.getId() + ")");
		db.executeUpdateOrDelete("delete  from messagerecipient where messageid in (select id from message where issueReportId = " + this.issueReport.getId() + ")");
		db.executeUpdateOrDelete("delete from message where issueReportId = " + this.issueReport.getId());
	}

	/**
	 * Changes only the in-memory report and the label; nothing reaches the database until Save,
	 * and unlike dueDateSet no note is recorded.
	 */
	protected void dueDateClear() 
	{
		issueReport.setDueDate(null);
		lblDesiredDate.setText("Not Set.");
		
	}

	/**
	 * The picker opens 60 days from now. A null result means no date was chosen, and the report
	 * stays unchanged.
	 */
	protected void dueDateSet() 
	{
		DialogSelectDateTime d = new DialogSelectDateTime(user,"What is the desired completion date?",new DateTime().plusDays(60),false,true,false,false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		DateTime date = d.getDateTime();
		if (date != null)
		{
			this.issueReport.setDueDate(date);
			// The same formatted text is used for the label and for the audit note.
			String dateText = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(date.getMillis());
			lblDesiredDate.setText(dateText);
			
			
			String note = "Due date set to " + dateText + ".";
			// The note has a null id, so saveReport treats it as new and inserts it; the author is
			// the current user with the user type the report gives them.
			IssueReportNote issueReportNote = new IssueReportNote(null,new IssueReportUserInformation(null,this.user.getGlobalUser(),this.issueReport.getId(),this.issueReport.getUserType(this.user)),new DateTime(),note,true);
			if (issueReportNote != null)
			{
				this.issueReport.addNote(issueReportNote);
				addNoteToGUI(issueReportNote,true);
				// The first note for an author key stores 1, the next stores 2, and so on.
				Integer notesForUser = notesAdded.get(issueReportNote.getUserCore().getKey());
				if (notesForUser == null)
				{
					notesForUser = 0;
				}
				notesForUser++;
				notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
			}
		}
		
	}

	/**
	 * Developers may pick employees from all stores; others are limited to the report's creator
	 * store. An empty selection adds nobody.
	 */
	protected void addPerson() 
	{
		boolean allStores = SystemAccess.userIsDev(this.user);
		HBUser userAtStore = SMoKEMetaData.getUserById(this.user.getId());
		Integer storeId = this.issueReport.getCreatorStore();
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(userAtStore,storeId,allStores,new LinkedHashMap<String, HBUserGlobal>(),null,"Who would you like to add?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashMap<String,HBUserGlobal> users = d.getUsersGlobal();
		if (users.size() >= 1)
		{
			// Non-developers always add users as type 2; only developers are asked.
			int type = 2;
			boolean mixed = false;
			if (SystemAccess.userIsDev(this.user))
			{
				// The buttons are ordered USER_TYPES[1], [2], [0], so button index 0, 1 and 2 map
				// to types 1, 2 and 0. Closing the prompt returns -1, which matches no branch and
				// keeps type 2.
				String[] buttons = { IssueReport.USER_TYPES[1], IssueReport.USER_TYPES[2], IssueReport.USER_TYPES[0]};
				int rc = JOptionPane.showOptionDialog(this, "What type of user would you like to add?", "User Type",
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
				if (rc == 0)
				{
					type = 1;
				}
				else if (rc == 1)
				{
					type = 2;
				}
				else if (rc == 2)
				{
					type = 0;
					// Choosing type 0 for several users switches to mixed mode, while a single
					// user keeps type 0.
					if (users.size() > 1)
					{
						mixed = true;
						JOptionPane.showMessageDialog(this, "All these employees will be added as a " + IssueReport.USER_TYPES[2] + ", except for the last one. That will be the " + IssueReport.USER_TYPES[1] + ".");
					}
				}
			}
			int count = 0;
			for (HBUserGlobal u : users.values())
			{
				count++;
				int userType = type;
				if (mixed)
				{
					// In mixed mode the last user in the selection map's iteration order gets type
					// 1 and the others get 2; for three users that gives 2, 2, 1.
					userType = (count == users.size()) ? 1 : 2;
				}
				if (SystemAccess.userIsDev(u))
				{
					// Developer accounts are given store id 1 before they are attached to the
					// report.
					u.setStoreId(1);
				}
				IssueReportUserInformation irui = new IssueReportUserInformation(null,u,this.issueReport.getId(),userType);
				this.issueReport.addUser(irui);
			}
			// The table is rebuilt from the report's full user map, so the new users show at once.
			loadIssueReportUserInformation();
		}
		
	}

	/**
	 * Combo item positions must equal the stored integer codes, since init() selects by index and
	 * saveReport stores getSelectedIndex() for status and type. The priority combo must likewise
	 * be ordered so that index equals getPriority().
	 */
	private void establishGUI()
	{
		for(IssueReportPriority bp: IssueReportPriority.getPriorities())
		{
			this.cboPriority.addItem(bp);
		}
		for(String s:IssueReport.STATUSES)
		{
			this.cboStatus.addItem(s);
		}
		for(String s:IssueReport.TYPES)
		{
			this.cboType.addItem(s);
		}
		// The only module entry, so saveReport writes "UNKNOWN" as the module.
		this.cboModules.addItem("UNKNOWN");
	}

	/**
	 * Runs on each action event from the type combo. It names the newly selected type, records the
	 * note as the current user, and bumps that user's tally.
	 */
	protected void typeChanged() 
	{
		String note = "Type Changed to '" + IssueReport.TYPES[cboType.getSelectedIndex()] + "'.";
		IssueReportNote issueReportNote = new IssueReportNote(null,new IssueReportUserInformation(null,this.user.getGlobalUser(),this.issueReport.getId(),this.issueReport.getUserType(this.user)),new DateTime(),note,true);
		if (issueReportNote != null)
		{
			this.issueReport.addNote(issueReportNote);
			addNoteToGUI(issueReportNote,true);
			Integer notesForUser = notesAdded.get(issueReportNote.getUserCore().getKey());
			if (notesForUser == null)
			{
				notesForUser = 0;
			}
			notesForUser++;
			notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
		}
		
	}

	/**
	 * Same pattern as typeChanged, using the status combo and the STATUSES labels.
	 */
	protected void statusChanged() 
	{
		String note = "Status Changed to '" + IssueReport.STATUSES[cboStatus.getSelectedIndex()] + "'.";
		IssueReportNote issueReportNote = new IssueReportNote(null,new IssueReportUserInformation(null,this.user.getGlobalUser(),this.issueReport.getId(),this.issueReport.getUserType(this.user)),new DateTime(),note,true);
		if (issueReportNote != null)
		{
			this.issueReport.addNote(issueReportNote);
			addNoteToGUI(issueReportNote,true);
			Integer notesForUser = notesAdded.get(issueReportNote.getUserCore().getKey());
			if (notesForUser == null)
			{
				notesForUser = 0;
			}
			notesForUser++;
			notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
		}
		
	}

	/**
	 * The notes area gets two newlines before the note, while newNotes gets the note followed by
	 * two newlines, so the email lists notes in the order they were added.
	 */
	private void addNoteToGUI(IssueReportNote note,boolean newNote)
	{		
		this.txtNotes.setText(txtNotes.getText() + "\n\n" + note.getNoteForDisplay());
		newNotes.append(note.getNoteForDisplay() + "\n\n");
	}

	/**
	 * Uses the selected priority's string form in the note text, whereas the save summary uses
	 * IssueReportPriority.PRIORITIES.
	 */
	protected void priorityChanged() 
	{
		String note = "Priority Changed to '" + cboPriority.getSelectedItem() + "'.";
		IssueReportNote issueReportNote = new IssueReportNote(null,new IssueReportUserInformation(null,this.user.getGlobalUser(),this.issueReport.getId(),this.issueReport.getUserType(this.user)),new DateTime(),note,true);
		if (issueReportNote != null)
		{
			this.issueReport.addNote(issueReportNote);
			addNoteToGUI(issueReportNote,true);
			Integer notesForUser = notesAdded.get(issueReportNote.getUserCore().getKey());
			if (notesForUser == null)
			{
				notesForUser = 0;
			}
			notesForUser++;
			notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
		}
		
	}

	/**
	 * Fills the combos before selecting indexes, loads the data, applies access limits, and only
	 * then attaches the listeners, so the selections made while loading create no audit notes.
	 */
	private void init()
	{
		establishGUI();
		this.txtSubject.setObject(this.issueReport.getSubject());
		this.cboType.setSelectedIndex(issueReport.getType());
		this.cboStatus.setSelectedIndex(issueReport.getStatus());
		// For status indexes 6 or 7, only developers can still add notes.
		if ((issueReport.getStatus() == 6) || (issueReport.getStatus() == 7))
		{
			if (!SystemAccess.userIsDev(this.user))
			{
				this.btnAddNotes.setEnabled(false);
			}			
		}
		this.cboPriority.setSelectedIndex(this.issueReport.getPriority().getPriority());
		this.txtHours.setText(String.valueOf(this.issueReport.getHoursToComplete()));
		this.lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(this.issueReport.getDateTime().getMillis()));
		// Replaces the creator with the full user record from the database before its name is
		// read.
		issueReport.setCreatorUser(this.db.userGet(issueReport.getCreatorUser()));
		String rb = this.db.storeGetById(this.issueReport.getCreatorStore()).toString() + "\n" + this.issueReport.getCreatorUser().getName();
		lblReportNumber.setText("Report #" + this.issueReport.getId());
		// Notes are reloaded from the database and replace whatever the report held. oNotesCount
		// is taken afterwards, so with 5 loaded and 2 added, saveReport reports "2 Notes Added."
		LinkedList<IssueReportNote> notes = this.db.issueReportNotesGetForIssueId(issueReport.getId());
		if (this.issueReport.getDueDate() != null)
		{
			lblDesiredDate.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.issueReport.getDueDate().getMillis()));
		}
		issueReport.setNotes(notes);
		oNotesCount = this.issueReport.getNotes().size();
		StringBuffer sb = new StringBuffer();
		for(IssueReportNote note:notes)
		{
			sb.append(note.getNoteForDisplay());
			sb.append("\n\n");
		}
		this.txtNotes.setText(sb.toString());
		// A release id with no matching version record gets a warning label instead of the version
		// text; with no release id the default "Not Yet Released" label stays.
		if (this.issueReport.getReleaseId() != null)
		{
			Version v = this.db.versionGet(issueReport.getReleaseId());
			if (v != null)
			{
				String releaseText = "Status: Released in Version " +  v.getVersion();
				if (v.getReleaseDate() != null)
				{
					releaseText += " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(v.getReleaseDate().getMillis());
				}
				else
				{
					releaseText += " - Release Date Not Yet Assigned";
				}
				this.lblRelease.setText(releaseText);
			}
			else
			{
				lblRelease.setText("Status: Release set to " + this.issueReport.getReleaseId() + " but release information was not found. Contact Support.");
			}
		}
		this.txtReleaseSubject.setText(this.issueReport.getReleaseSubject());
		this.txtReleaseNotes.setText(this.issueReport.getReleaseNotes());
		loadIssueReportUserInformation();
		// Non-developers get a read-only view of the classification and release fields; the
		// description is read-only for everyone.
		if (!SystemAccess.userIsDev(this.user))
		{
			this.cboModules.setEnabled(false);
			this.cboPriority.setEnabled(false);
			this.cboStatus.setEnabled(false);
			this.cboType.setEnabled(false);
			this.txtHours.setEnabled(false);
			this.txtSubject.setEnabled(false);
			this.txtReleaseNotes.setEditable(false);
			this.txtReleaseSubject.setEditable(false);
		}
		// Adding people is open to developers and master users; deleting is open to developers
		// only.
		this.btnAddPerson.setVisible(SystemAccess.userIsDev(this.user) || SystemAccess.userIsMasterUser(this.user));
		this.btnDeleteIssueReport.setVisible(SystemAccess.userIsDev(this.user));
		btnDeleteSystemMessagesAssociated.setVisible(SystemAccess.userIsDev(this.user));
		setupListeners();
	}

	/**
	 * Clears the table and re-adds one row per entry of the report's user map, so repeated calls
	 * do not duplicate rows.
	 */
	private void loadIssueReportUserInformation() 
	{
		this.table.clear();
		for(IssueReportUserInformation irui: issueReport.getUsers().values())
		{
			this.table.addRow(irui);
		}
		
	}

	private void setupListeners()
	{
		this.cboPriority.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				priorityChanged();
			}
		});
		this.cboStatus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				statusChanged();
			}
		});
		this.cboType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				typeChanged();
			}
		});
		
	}

	/**
	 * A null result from the add-note dialog means no note was produced, and nothing changes.
	 */
	protected void addNotes() 
	{
		DialogIssueReportAddNote d = new DialogIssueReportAddNote(this.user,this.issueReport);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		IssueReportNote note = d.getNotes();
		if (note != null)
		{
			this.issueReport.addNote(note);
			addNoteToGUI(note, true);
			Integer notesForUser = notesAdded.get(note.getUserCore().getKey());
			if (notesForUser == null)
			{
				notesForUser = 0;
			}
			notesForUser++;
			notesAdded.put(note.getUserCore().getKey(), notesForUser);
		}
	}

	/**
	 * Copies the field values into the report, saves it, inserts new notes, and notifies the
	 * users. An ExceptionSaveProblem is shown in a message box and leaves the dialog open for
	 * correction.
	 */
	protected void saveReport() 
	{
		try
		{
			String subject = this.txtSubject.validateString();
			String content = txtContent.getText();
			if (content.length() == 0)
			{
				throw new ExceptionSaveProblem("Must provide a description for this Issue Report.");
			}
			this.issueReport.setSubject(subject);
			this.issueReport.setContent(content);
			this.issueReport.setModule(this.cboModules.getSelectedItem().toString());
			this.issueReport.setStatus(this.cboStatus.getSelectedIndex());
			this.issueReport.setPriority((IssueReportPriority)this.cboPriority.getSelectedItem());
			this.issueReport.setType(cboType.getSelectedIndex());
			// The hours text must parse as a double, for example "2.5"; "2,5" fails to parse.
			this.issueReport.setHoursToComplete(Double.parseDouble(txtHours.getText()));
			this.issueReport.setReleaseSubject(txtReleaseSubject.getText());
			this.issueReport.setReleaseNotes(txtReleaseNotes.getText());
			// The report is saved first; the recipient list is taken after the save from the
			// report's unique users.
			this.issueReport.updateOrInsert(this.db);
			LinkedHashMap<String, HBUserGlobal> users = this.issueReport.getUniqueUsers();
			for(IssueReportNote note:this.issueReport.getNotes())
			{				
				// Notes loaded from the database have ids, so only notes created in this session
				// are inserted.
				if (note.getId() == null)
				{
					this.db.issueReportNoteInsert(note);
				}
			}
			
			String mMessage = "";
			// Each difference from the originals adds one line. Changing type 0 to 1 and adding 2
			// notes gives "Type Changed: TYPES[0] -> TYPES[1]" followed by "2 Notes Added." and
			// the text of the new notes.
			if (issueReport.getType() != oType)
			{
				mMessage += "Type Changed: " + IssueReport.TYPES[oType] + " -> " + IssueReport.TYPES[issueReport.getType()] + "\n";
			}
			if (issueReport.getStatus() != oStatus)
			{
				mMessage += "Status Changed: " + IssueReport.STATUSES[oStatus] + " -> " + IssueReport.STATUSES[issueReport.getStatus()] + "\n";
			}
			if (issueReport.getPriority().getPriority() != oPriority)
			{
				mMessage += "Priority Changed: " + IssueReportPriority.PRIORITIES[oPriority] + " -> " + IssueReportPriority.PRIORITIES[issueReport.getPriority().getPriority()] + "\n";

			}
			// This local variable hides the notesAdded field; it is the net number of notes added
			// since the dialog opened.
			int notesAdded = this.issueReport.getNotes().size() - oNotesCount;
			if (notesAdded > 0)
			{
				mMessage += "\n" + notesAdded + " Notes Added.\n";
			}
			mMessage += newNotes.toString();
			// The message is sent only when something changed and the report has recipients. Any
			// combo change or due date also adds an audit note to newNotes, so it counts as a
			// change.
			if ((mMessage.length() > 0) && (users.size() > 0))
			{
				String mSubject = "Issue Report #" + issueReport.getId() + " Updated - " + subject;
				mMessage += "\n\nPlease go check out this issue report. \n\nYou can click the button in the top right corner to load it directly.\n\nThank you, " + SMoKEMetaData.getSystemName();
				// The message carries the report id; deleteSystemMessages finds messages by that
				// id. setSendAsIndividualMessages sends each user a separate copy.
				MessageInternal message = new MessageInternal(null,null,new DateTime(),users,mSubject,mMessage,this.user.getGlobalUser(),true,false,false,1,issueReport.getId());
				message.setSendAsIndividualMessages(true);
				SmokeUtils.sendMessageInternal(message);
				LOGGER.info("MESSAGE SENT - " + mSubject);
			}

			// The caller's row is refreshed before the dialog hides, which hands control back to a
			// modal caller.
			if (callback != null)
			{
				callback.updateRowInTable(this.issueReport);
			}
			this.setVisible(false);
		} 
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Returns the in-memory report, including any edits applied by saveReport.
	 */
	public IssueReport getIssueReport() 
	{
		return issueReport;
	}

	/**
	 * Row selection in the user table has no effect in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{		
	}

	/**
	 * Single clicks on the user table have no effect in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,  HBObject selectedObject) 
	{		
	}

	/**
	 * Double clicks on the user table have no effect in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,  HBObject selectedObject)
	{
	}
	
	/**
	 * Drag-and-drop on the user table has no effect in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{		
	}

}
