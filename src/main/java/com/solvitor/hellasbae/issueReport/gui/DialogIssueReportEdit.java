/*
 * Provides a Swing dialog for viewing and editing one issue report, including its subject, status,
 * priority, type, dates, release text, notes and attached users. The constructors store the report
 * and database access, lay out fixed-position components in buildGUI, then fill them in init,
 * which loads notes from the database and enables or hides controls by the user's role. Combo
 * changes, desired-date changes and the note buttons append notes to the in-memory report and to
 * the notes text area. Nothing is written until saveReport copies the fields back, calls
 * updateOrInsert on the report and inserts every note without an id. The delete buttons, by
 * contrast, run SQL deletes immediately.
 */
package com.solvitor.hellasbae.issueReport.gui;

import com.solvitor.hellasbae.issueReport.data.CallbackUpdateRow;
import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.IssueReportNote;
import com.solvitor.hellasbae.issueReport.data.IssueReportPriority;
import com.solvitor.hellasbae.issueReport.data.IssueReportUserInformation;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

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

import org.joda.time.DateTime;

/**
 * Listens to its users table as a CallbackHBTable and to its three date panels as a
 * CallbackRefreshAfterDateChange; table events are ignored, while date changes are routed through
 * datesWereChanged.
 */
public class DialogIssueReportEdit extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
  private static final long serialVersionUID = 5688689437476006389L;
  /**
   * Receives the saved report in saveReport; may be null, in which case saving only hides the
   * dialog.
   */
  private CallbackUpdateRow callback = null;
  private DatabaseAccessGlobal dbAPI = null;
  /**
   * The report being edited; every change in this dialog mutates this object in place before it is
   * persisted.
   */
  private IssueReport issueReport = null;
  private HBLabel lblReportNumber = new HBLabel("Report");
  private HBTextField txtSubject = new HBTextField("Subject", true, 5, 100, false, true);
  private JTextArea txtContent = new JTextArea();
  private JComboBox<IssueReportPriority> cboPriority = new JComboBox<IssueReportPriority>();
  private HBComboBox<HBObjectString> cboIssueReportStatus = new HBComboBox<HBObjectString>("Issue Report Status");
  private JComboBox<String> cboType = new JComboBox<String>();
  private JComboBox<String> cboModules = new JComboBox<String>();
  private HBButton btnAddNotes = new HBButton("Add Notes");
  private JTextField txtHours;
  private JTextArea txtNotes = new JTextArea();
  /**
   * Priority, status and type as they were when the report was handed in, captured by setVariables
   * before any edit.
   */
  private int oPriority = -1;
  private int oStatus = -1;
  private int oType = -1;
  /**
   * Number of notes loaded from the database in init, before any notes are added in this session.
   */
  private int oNotesCount = 0;
  /**
   * Counts notes added in this session per user key; each note-adding path increments the entry
   * for the note's user, starting from zero when the key is absent.
   */
  private HashMap<String, Integer> notesAdded = new HashMap<String, Integer>();
  /**
   * Collects the display text of each note added in this session, each followed by a blank line.
   */
  private StringBuffer newNotes = new StringBuffer();
  private JTextField txtReleaseSubject;
  private JTextArea txtReleaseNotes = new JTextArea();
  private HBLabel lblRelease = new HBLabel("Status: Not Yet Released");
  /**
   * Built in buildGUI with this dialog as its callback, and refilled from the report's users by
   * loadIssueReportUserInformation.
   */
  private HBTable table;
  private HBButton btnAddPerson = new HBButton("+");
  private HBButton btnDeleteIssueReport;
  private HBButton btnDeleteSystemMessagesAssociated = new HBButton("<html><center>Delete System Messages<br>Associated with Issue Report</html>");
  private HBButton btnScheduleSupportCall = new HBButton("Schedule Support Call");
  private HBButton btnCopy = new HBButton("Copy");
  private HBButton btnDueDateClear = new HBButton("Clear");
  private HBButton btnAutoCloseDateClear = new HBButton("Clear");
  private HBButton btnSave = new HBButton("Save");
  private HBLabel lblNotes = new HBLabel("Notes");
  private JScrollPane spNotes = new JScrollPane();
  /**
   * Shares the bounds of the notes area; the text set here is replaced in init with one that ends
   * in the report's id.
   */
  private HBLabel lblClosed = new HBLabel("This Issue Report has been closed. If you have more to add, please open a new Issue Report and refer to this Issue Report #");
  private HBButton btnCopy_1 = new HBButton("Copy");
  private HBButton btnCopy_1_1 = new HBButton("Copy");
  private HBLabel lblAccessFunctionNameLabel = new HBLabel("Access Function Name:");
  private HBLabel lblAccessFunctionName = new HBLabel("Access Function Name:");
  private HBLabel lblAccessFunctionIdLabel = new HBLabel("Access Function Id:");
  private HBLabel lblAccessFunctionId = new HBLabel("");
  /**
   * Each date panel reports changes through datesWereChanged, which tells them apart by
   * getIdForDatePanel.
   */
  private PanelDateComponent dateCreated = new PanelDateComponent("Date Created", null, true, false, false, true);
  private PanelDateComponent dateDesired = new PanelDateComponent("Date Desired", null, false, true, true, true);
  private PanelDateComponent dateAutoClose = new PanelDateComponent("Auto Close Date", null, false, true, false, true);
  private HBButton btnIssueReportClose = new HBButton("Set as Closed");

  /**
   * With a null user, only the layout is built: setVariables and init are skipped, so dbAPI and
   * issueReport stay null and the dialog has no data.
   */
  public DialogIssueReportEdit(JDialog parent, boolean modal, CallbackUpdateRow callback, HBUser user, DatabaseAccessGlobal dbAPI, IssueReport issueReport)
  {
    super(parent, modal, user);
    this.callback = callback;
    if (user != null)
    {
      setVariables(dbAPI, issueReport);
    }
    buildGUI();
    if (user != null)
    {
      init();
    }
  }

  /**
   * Loads the report by id through the database API; setVariables then dereferences its priority,
   * so the lookup must return a report.
   */
  public DialogIssueReportEdit(JDialog parent, boolean modal, HBUser user, DatabaseAccessGlobal db, int issueReportId)
  {
    super(parent, modal, user);
    this.issueReport = db.api_issueReportGet(issueReportId);
    setVariables(db, this.issueReport);
    buildGUI();
    init();
  }

  /**
   * Requires a non-null report whose priority is set, since the original priority value is read
   * through getPriority().
   */
  private void setVariables(DatabaseAccessGlobal dbAPI, IssueReport issueReport)
  {
    this.dbAPI = dbAPI;
    this.issueReport = issueReport;
    this.oPriority = this.issueReport.getPriority().getPriority();
    this.oStatus = this.issueReport.getStatus();
    this.oType = this.issueReport.getType();
  }

  /**
   * Lays out every component with absolute bounds on a null-layout panel and wires the button
   * actions; values are filled in later by init.
   */
  private void buildGUI()
  {
    setNoMenuBar();
    setTitle("Issue Report Editor");
    setBounds(100, 100, 1294, 1030);
    getContentPane().setLayout(new BorderLayout());

    HBPanel panel = new HBPanel(new Object());
    getContentPane().add(panel, "Center");
    panel.setLayout(null);

    HBLabel lblSubject = new HBLabel("Subject");
    lblSubject.setHorizontalAlignment(SwingConstants.LEFT);
    lblSubject.setBounds(22, 46, 50, 16);
    panel.add(lblSubject);

    HBLabel lblDescription = new HBLabel("Description");
    lblDescription.setHorizontalAlignment(SwingConstants.LEFT);
    lblDescription.setBounds(22, 73, 124, 16);
    panel.add(lblDescription);
    this.txtSubject.setHorizontalAlignment(SwingConstants.LEFT);
    this.txtSubject.setFont(new Font("Tahoma", Font.PLAIN, 16));
    this.txtSubject.setBounds(72, 42, 742, 22);
    panel.add(this.txtSubject);
    this.txtSubject.setColumns(10);
    this.btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
    this.btnSave.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        DialogIssueReportEdit.this.saveReport();
      }
    });
    this.btnSave.setBounds(1090, 906, 168, 65);
    panel.add(this.btnSave);
    // Makes Save the default button, so pressing Enter in the dialog saves the report.
    this.rootPane.setDefaultButton(this.btnSave);

    HBButton btnCancel = new HBButton("Cancel");
    btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        DialogIssueReportEdit.this.close();
      }
    });
    btnCancel.setBounds(913, 906, 167, 65);
    panel.add(btnCancel);

    this.cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.cboPriority.setBounds(984, 252, 274, 22);
    panel.add(this.cboPriority);

    HBLabel lblPriority = new HBLabel("Priority");
    lblPriority.setHorizontalAlignment(SwingConstants.RIGHT);
    lblPriority.setBounds(916, 255, 56, 16);
    panel.add(lblPriority);

    HBLabel lblStatus = new HBLabel("Status");
    lblStatus.setHorizontalAlignment(SwingConstants.RIGHT);
    lblStatus.setBounds(916, 290, 56, 16);
    panel.add(lblStatus);

    this.cboIssueReportStatus.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.cboIssueReportStatus.setBounds(984, 287, 274, 22);
    panel.add(this.cboIssueReportStatus);
    this.cboModules.setFont(new Font("Tahoma", Font.PLAIN, 11));

    JScrollPane spTags = new JScrollPane();
    spTags.setBounds(984, 416, 274, 59);
    panel.add(spTags);

    JList listTags = new JList();
    listTags.setFont(new Font("Tahoma", Font.PLAIN, 11));
    spTags.setViewportView(listTags);

    HBLabel lblTags = new HBLabel("Tags");
    lblTags.setVerticalAlignment(SwingConstants.TOP);
    lblTags.setHorizontalAlignment(SwingConstants.RIGHT);
    lblTags.setBounds(916, 418, 56, 22);
    panel.add(lblTags);
    this.cboModules.setBounds(984, 319, 274, 22);
    panel.add(this.cboModules);

    HBLabel lblModule = new HBLabel("Module");
    lblModule.setHorizontalAlignment(SwingConstants.RIGHT);
    lblModule.setBounds(916, 322, 56, 16);
    panel.add(lblModule);

    HBLabel lblHours = new HBLabel("Hours");
    lblHours.setHorizontalAlignment(SwingConstants.RIGHT);
    lblHours.setBounds(916, 384, 56, 16);
    panel.add(lblHours);
    this.lblClosed.setFontSize(40);
    this.lblClosed.setHorizontalAlignment(SwingConstants.CENTER);
    this.lblClosed.setFontColorToYellow();
    this.txtHours = new JTextField();
    this.txtHours.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.txtHours.setBounds(984, 381, 61, 22);
    panel.add(this.txtHours);
    this.txtHours.setColumns(10);
    this.cboType.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.cboType.setBounds(984, 349, 274, 22);
    panel.add(this.cboType);

    HBLabel lblType = new HBLabel("Type");
    lblType.setHorizontalAlignment(SwingConstants.RIGHT);
    lblType.setBounds(916, 352, 56, 16);
    panel.add(lblType);
    this.lblNotes.setHorizontalAlignment(SwingConstants.LEFT);
    this.lblNotes.setBounds(22, 299, 124, 16);
    panel.add(this.lblNotes);
    this.btnAddNotes.setFont(new Font("Tahoma", Font.PLAIN, 25));
    this.btnAddNotes.setBounds(318, 756, 286, 39);
    panel.add(this.btnAddNotes);

    JScrollPane scrollPane_1 = new JScrollPane();
    scrollPane_1.setBounds(22, 91, 879, 197);
    panel.add(scrollPane_1);
    this.txtContent.setEditable(false);
    this.txtContent.setLineWrap(true);
    this.txtContent.setWrapStyleWord(true);
    scrollPane_1.setViewportView(this.txtContent);
    this.txtContent.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.spNotes.setBounds(22, 317, 879, 428);
    panel.add(this.spNotes);
    this.txtNotes.setEditable(false);
    this.txtNotes.setLineWrap(true);
    this.txtNotes.setWrapStyleWord(true);
    this.spNotes.setViewportView(this.txtNotes);
    this.txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
    this.lblReportNumber.setHorizontalAlignment(SwingConstants.CENTER);
    this.lblReportNumber.setFont(new Font("Tahoma", Font.BOLD, 18));
    this.lblReportNumber.setBounds(20, 17, 881, 22);
    panel.add(this.lblReportNumber);

    HBPanel panel_1 = new HBPanel("Release Information", true, true);
    panel_1.setBounds(22, 806, 879, 165);
    panel.add(panel_1);
    panel_1.setLayout(null);

    HBLabel lblSubject_1 = new HBLabel("Subject:");
    lblSubject_1.setBounds(10, 43, 50, 16);
    panel_1.add(lblSubject_1);
    lblSubject_1.setHorizontalAlignment(SwingConstants.LEFT);

    HBLabel lblReleaseNotes = new HBLabel("Release Notes");
    lblReleaseNotes.setBounds(10, 70, 124, 16);
    panel_1.add(lblReleaseNotes);
    lblReleaseNotes.setHorizontalAlignment(SwingConstants.LEFT);
    this.txtReleaseSubject = new JTextField();
    this.txtReleaseSubject.setBounds(60, 39, 809, 22);
    panel_1.add(this.txtReleaseSubject);
    this.txtReleaseSubject.setText((String)null);
    this.txtReleaseSubject.setHorizontalAlignment(SwingConstants.LEFT);
    this.txtReleaseSubject.setFont(new Font("Tahoma", Font.PLAIN, 16));
    this.txtReleaseSubject.setColumns(10);

    JScrollPane scrollPane_3 = new JScrollPane();
    scrollPane_3.setBounds(10, 88, 859, 64);
    panel_1.add(scrollPane_3);
    this.txtReleaseNotes.setLineWrap(true);
    this.txtReleaseNotes.setWrapStyleWord(true);
    this.txtReleaseNotes.setFont(new Font("Tahoma", Font.PLAIN, 11));
    scrollPane_3.setViewportView(this.txtReleaseNotes);
    this.lblRelease.setHorizontalAlignment(SwingConstants.LEFT);
    this.lblRelease.setBounds(10, 21, 676, 16);
    panel_1.add(this.lblRelease);

    HBLabel label = new HBLabel("<<<<<SYSTEM IS OFFLINE>>>>>");
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setForeground(Color.RED);
    label.setFont(new Font("Tahoma", Font.BOLD, 18));
    label.setBounds(20, 11, 364, 27);
    panel.add(label);

    JScrollPane scrollPane_4 = new JScrollPane();
    scrollPane_4.setBounds(913, 498, 345, 197);
    panel.add(scrollPane_4);
    // Passing this as the callback routes selection, clicks and drag-and-drop on the users table
    // to the empty handlers further down.
    this.table = new HBTable(IssueReportUserInformation.getMetaData(this.user, this, IssueReportUserInformation.MDI_BASIC));
    scrollPane_4.setViewportView(this.table);

    HBLabel lblUsersForIssue = new HBLabel("Users for Issue Report");
    lblUsersForIssue.setBounds(916, 479, 251, 16);
    panel.add(lblUsersForIssue);
    this.btnAddPerson.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.addPerson();
      }
    });
    this.btnAddPerson.setBounds(913, 706, 345, 39);
    panel.add(this.btnAddPerson);
    this.btnDueDateClear.setFontSize(18);
    this.btnDueDateClear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        DialogIssueReportEdit.this.dueDateClear();
      }
    });
    this.btnDueDateClear.setBounds(1144, 80, 114, 48);
    panel.add(this.btnDueDateClear);
    this.btnAutoCloseDateClear.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        DialogIssueReportEdit.this.autoCloseDateClear();
      }
    });
    this.btnAutoCloseDateClear.setFontSize(18);
    this.btnAutoCloseDateClear.setBounds(1144, 146, 114, 48);
    panel.add(this.btnAutoCloseDateClear);
    this.btnDeleteIssueReport = new HBButton("Delete Issue Report");
    this.btnDeleteIssueReport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.deleteIssueReport();
      }
    });
    this.btnDeleteIssueReport.setBounds(913, 756, 345, 39);
    panel.add(this.btnDeleteIssueReport);
    this.btnDeleteSystemMessagesAssociated.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.checkDeleteSystemMessages();
      }
    });
    this.btnDeleteSystemMessagesAssociated.setFontSize(14);
    this.btnDeleteSystemMessagesAssociated.setBounds(913, 806, 345, 51);
    panel.add(this.btnDeleteSystemMessagesAssociated);
    this.btnScheduleSupportCall.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.scheduleSupportCall();
      }
    });
    this.btnScheduleSupportCall.setBounds(22, 756, 286, 39);
    panel.add(this.btnScheduleSupportCall);
    this.btnCopy.setFontSize(14);
    this.btnCopy.setBorderWidth(2);
    this.btnCopy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.copyToClipboard();
      }
    });
    this.btnCopy.setBounds(824, 17, 78, 45);
    panel.add(this.btnCopy);
    // Added after spNotes, so Swing paints this label beneath the notes pane in the same area; it
    // shows through once init hides the notes for a closed report.
    this.lblClosed.setBounds(22, 299, 879, 446);
    panel.add(this.lblClosed);
    this.lblAccessFunctionNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
    this.lblAccessFunctionNameLabel.setBounds(468, 73, 142, 16);
    panel.add(this.lblAccessFunctionNameLabel);
    this.lblAccessFunctionId.setHorizontalAlignment(SwingConstants.LEFT);
    this.lblAccessFunctionId.setBounds(263, 73, 121, 16);
    panel.add(this.lblAccessFunctionId);
    this.lblAccessFunctionIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.lblAccessFunctionIdLabel.setBounds(82, 73, 180, 16);
    panel.add(this.lblAccessFunctionIdLabel);
    this.lblAccessFunctionName.setHorizontalAlignment(SwingConstants.LEFT);
    this.lblAccessFunctionName.setBounds(620, 73, 180, 16);
    panel.add(this.lblAccessFunctionName);
    this.btnCopy_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Copies the access function name with "class " in front, for example "class Foo" when the
        // label reads Foo.
        DialogIssueReportEdit.this.copy("class ", DialogIssueReportEdit.this.lblAccessFunctionName);
      }
    });
    this.btnCopy_1.setFontSize(14);
    this.btnCopy_1.setBorderWidth(2);
    this.btnCopy_1.setBounds(802, 74, 76, 14);
    panel.add(this.btnCopy_1);
    this.btnCopy_1_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.copy(DialogIssueReportEdit.this.lblAccessFunctionId);
      }
    });
    this.btnCopy_1_1.setFontSize(14);
    this.btnCopy_1_1.setBorderWidth(2);
    this.btnCopy_1_1.setBounds(385, 75, 76, 14);
    panel.add(this.btnCopy_1_1);
    this.dateCreated.setBounds(913, 11, 345, 55);
    panel.add(this.dateCreated);

    this.dateDesired.setBounds(913, 73, 221, 55);
    panel.add(this.dateDesired);

    this.dateAutoClose.setBounds(913, 139, 221, 55);
    panel.add(this.dateAutoClose);
    HBButton btnAddNotes_1 = new HBButton("Set as 'Good to Close'");
    btnAddNotes_1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.goodToClose();
      }
    });
    btnAddNotes_1.setFont(new Font("Tahoma", Font.PLAIN, 25));
    btnAddNotes_1.setBounds(614, 756, 286, 39);
    panel.add(btnAddNotes_1);
    btnIssueReportClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.closeIssueReport();
      }
    });
    btnIssueReportClose.setFont(new Font("Tahoma", Font.PLAIN, 25));
    btnIssueReportClose.setBounds(913, 202, 286, 39);
    panel.add(btnIssueReportClose);

    // The red offline banner is visible only while SmokeUtils reports no internet connection at
    // the time the layout is built.
    label.setVisible(!SmokeUtils.isConnectedToInternet());

    this.btnAddNotes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.addNotes();
      }
    });
  }

  /**
   * Selects status id 6 in the status combo and then runs the normal save path, so validation and
   * note inserts apply as for Save.
   */
  protected void closeIssueReport()
  {
    this.cboIssueReportStatus.setSelectedHBObjectId(Integer.valueOf(6));
    saveReport();
  }

  protected void copy(HBLabel label)
  {
    copy("", label);
  }

  /**
   * Copies the label's current text with the prefix in front; the one-argument overload passes an
   * empty prefix.
   */
  protected void copy(String prefix, HBLabel label)
  {
    Utils.putStringOnClipboard(prefix + label.getText());
  }

  /**
   * Builds plain text with CRLF line breaks: for report 42 it starts "Issue Report #42", then the
   * subject, a blank line and the content, and then each note on its own line in list order.
   */
  protected void copyToClipboard()
  {
    String s = "Issue Report #" + this.issueReport.getId() + "\r\n" + this.issueReport.getSubject() + "\r\n";

    s = s + "\r\n" + this.issueReport.getContent();
    for (IssueReportNote note : this.issueReport.getNotes())
    {
      s = s + "\r\n" + note.getNoteForDisplay();
    }
    Utils.putStringOnClipboard(s);
  }

  protected void scheduleSupportCall()
  {
    // Shows an example scheduling name such as "Pat [IR #42]", built from the current user's name
    // and the report id, before the scheduling step runs.
    Utils.showMessageInformation("Please be sure to put the Issue Report number after your name when scheduling.<br><br>For example, you should put " + this.user.getName() + " [IR #" + this.issueReport.getId() + "]");

    SmokeUtils.scheduleSupportCall();
  }

  /**
   * Runs only after a Yes answer; No or closing the prompt does nothing.
   */
  protected void deleteIssueReport()
  {
    int fb = JOptionPane.showConfirmDialog(
      this, 
      "<html>To delete an Issue Report, you must also remove all messages in the Internal Email system associated with it.<br><br>Are you sure you want to do that?", 
      "Are you sure?", 
      JOptionPane.YES_NO_OPTION);

    if (fb == JOptionPane.YES_OPTION)
    {
      // Deletes the associated messages first, then the notes that refer to this report's
      // user-information rows, then those rows and finally the report itself. Each later delete
      // removes rows that the earlier ones still reference or select through.
      deleteSystemMessages();

      this.dbAPI.executeUpdateOrDelete("delete from issueReportNotes where issueReportUserInformationId in (select id from issueReportUserInformation where issuereportid= " + this.issueReport.getId() + ")");
      this.dbAPI.executeUpdateOrDelete("delete from issueReportUserInformation where issuereportid = " + this.issueReport.getId());
      this.dbAPI.executeUpdateOrDelete("delete from issueReports where id = " + this.issueReport.getId());
    }
  }

  /**
   * Same confirmation pattern as deleteIssueReport, but removes only the messages tied to the
   * report and leaves the report, its users and its notes in place.
   */
  protected void checkDeleteSystemMessages()
  {
    int fb = JOptionPane.showConfirmDialog(
      this, 
      "<html>Are you sure you want to remove all messages in the Internal Email system associated with this Issue Report?<br><br>Are you sure you want to do that?", 
      "Are you sure?", 
      JOptionPane.YES_NO_OPTION);

    if (fb == JOptionPane.YES_OPTION)
    {
      deleteSystemMessages();
    }
  }

  /**
   * Thread rows and recipient rows are found through subqueries on the message table, so those two
   * deletes must run while the message rows still exist; deleting messages first would leave the
   * subqueries empty.
   */
  private void deleteSystemMessages()
  {
    this.dbAPI.executeUpdateOrDelete("delete from messagethreads where id in (select threadId from message where issueReportId = " + this.issueReport.getId() + ")");
    this.dbAPI.executeUpdateOrDelete("delete  from messagerecipient where messageid in (select id from message where issueReportId = " + this.issueReport.getId() + ")");
    this.dbAPI.executeUpdateOrDelete("delete from message where issueReportId = " + this.issueReport.getId());
  }

  /**
   * Clears the desired date on both the report and its panel; no note is recorded for the
   * clearing.
   */
  protected void dueDateClear()
  {
    this.issueReport.setDueDate(null);
    this.dateDesired.setDate(null);
  }

  protected void autoCloseDateClear()
  {
    this.issueReport.setAutoCloseDate(null);
    this.dateAutoClose.setDate(null);
  }

  /**
   * Called when the desired-date panel changes. It reads the date from the panel rather than from
   * the callback argument, and ignores a null date.
   */
  protected void dueDateSet()
  {
    DateTime date = this.dateDesired.getDateTime();
    if (date != null)
    {
      this.issueReport.setDueDate(date);

      String dateText = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(Long.valueOf(date.getMillis()));
      String note = "Desired date set to " + dateText + ".";

      // Records the change as a note by the current user, with a user-information entry whose type
      // comes from the report's view of that user; the note has no id, so saveReport will insert
      // it.
      IssueReportNote issueReportNote = new IssueReportNote(null, this.issueReport.getId(), new IssueReportUserInformation(null, this.user.getId().intValue(), this.user.getStoreId(), this.issueReport.getId(), this.issueReport.getUserType(this.user)), Integer.valueOf(this.user.getStoreId()), this.user.getId(), new DateTime(), note, true);
      if (issueReportNote != null)
      {
        this.issueReport.addNote(issueReportNote);
        addNoteToGUI(issueReportNote, true);

        // Increments this user's count in notesAdded: an absent key starts at 0, so the first note
        // stores 1.
        Integer notesForUser = this.notesAdded.get(issueReportNote.getUserCore().getKey());
        if (notesForUser == null)
        {
          notesForUser = Integer.valueOf(0);
        }
        notesForUser = Integer.valueOf(notesForUser.intValue() + 1);
        this.notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
      }
    }
  }

  /**
   * Developers may pick employees from all stores; others are limited to the store that created
   * the report.
   */
  protected void addPerson()
  {
    boolean allStores = SystemAccess.userIsDev(this.user);
    HBUser userAtStore = SMoKEMetaData.getUserById(this.user.getId());
    Integer storeId = this.issueReport.getCreatorStore();
    DialogSelectEmployeeList d = new DialogSelectEmployeeList(userAtStore, storeId, allStores, new LinkedHashMap<String, HBUserGlobal>(), null, "Who would you like to add?");
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    // Does nothing when no employee was chosen.
    LinkedHashMap<String, HBUserGlobal> users = d.getUsersGlobal();
    if (users.size() >= 1)
    {
      // Type 2 is the default, kept for non-developers and for a developer who dismisses the
      // option dialog, which returns -1.
      int type = 2;
      boolean mixed = false;
      if (SystemAccess.userIsDev(this.user))
      {
        // Button order differs from USER_TYPES order, so the answer is remapped: answer 0 gives
        // type 1, answer 1 gives type 2 and answer 2 gives type 0.
        String[] buttons = { IssueReport.USER_TYPES[1], IssueReport.USER_TYPES[2], IssueReport.USER_TYPES[0] };
        int rc = JOptionPane.showOptionDialog(this, "What type of user would you like to add?", "User Type", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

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
          // Choosing the third option with several employees switches to mixed mode; with a single
          // employee that employee simply gets type 0.
          if (users.size() > 1)
          {
            mixed = true;
            JOptionPane.showMessageDialog(
              this, 
              "All these employees will be added as a " + IssueReport.USER_TYPES[2] + ", except for the last one. That will be the " + IssueReport.USER_TYPES[1] + ".");
          }
        }
      }
      int count = 0;
      for (HBUserGlobal u : users.values())
      {
        count++;
        // Developer accounts are added under store 1 whatever store they came from.
        if (SystemAccess.userIsDev(u))
        {
          u.setStoreId(1);
        }
        SystemAccess.addUserGlobal(u);
        // In mixed mode the last employee gets type 1 and all others type 2. For three users count
        // runs 1, 2, 3, and only 3 equals the size, so the types are 2, 2, 1.
        IssueReportUserInformation irui = new IssueReportUserInformation(null, u.getId(), u.getStoreId(), this.issueReport.getId(), mixed ? (count == users.size() ? 1 : 2) : type);
        this.issueReport.addUser(irui);
      }
      // Rebuilds the users table so the newly added users appear.
      loadIssueReportUserInformation();
    }
  }

  /**
   * Must run before init selects values, because the selections are made by index or id into these
   * lists.
   */
  private void establishGUI()
  {
    for (IssueReportPriority bp : IssueReportPriority.getPriorities())
    {
      this.cboPriority.addItem(bp);
    }
    // Status items use their array index as id, which is why statuses are selected and read by id
    // elsewhere.
    for (int i = 0; i < IssueReport.STATUSES.length; i++)
    {
      this.cboIssueReportStatus.addItem(new HBObjectString(Integer.valueOf(i), IssueReport.STATUSES[i]));
    }
    for (String s : IssueReport.TYPES) {
      this.cboType.addItem(s);
    }
    this.cboModules.addItem("UNKNOWN");
  }

  /**
   * Adds an in-memory note naming the newly selected type; it fires only for changes after
   * setupListeners runs, so loading the report does not create a note.
   */
  protected void typeChanged()
  {
    String note = "Type Changed to '" + IssueReport.TYPES[this.cboType.getSelectedIndex()] + "'.";

    // Registers the current user globally before building the user-information entry that owns the
    // note.
    SystemAccess.addUserGlobal(this.user.getGlobalUser());
    IssueReportUserInformation irui = new IssueReportUserInformation(null, this.user.getId(), this.user.getStoreId(), this.issueReport.getId(), this.issueReport.getUserType(this.user));

    IssueReportNote issueReportNote = new IssueReportNote(null, irui, new DateTime(), note, true);
    if (issueReportNote != null)
    {
      this.issueReport.addNote(issueReportNote);
      addNoteToGUI(issueReportNote, true);

      Integer notesForUser = this.notesAdded.get(issueReportNote.getUserCore().getKey());
      if (notesForUser == null)
      {
        notesForUser = Integer.valueOf(0);
      }
      notesForUser = Integer.valueOf(notesForUser.intValue() + 1);
      this.notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
    }
  }

  /**
   * Same note-recording pattern as typeChanged, with the status name looked up by the selected
   * item's id.
   */
  protected void statusChanged()
  {
    String note = "Status Changed to '" + IssueReport.STATUSES[this.cboIssueReportStatus.getSelectedHBObjectId().intValue()] + "'.";

    SystemAccess.addUserGlobal(this.user.getGlobalUser());
    IssueReportUserInformation irui = new IssueReportUserInformation(null, this.user.getId(), this.user.getStoreId(), this.issueReport.getId(), this.issueReport.getUserType(this.user));

    IssueReportNote issueReportNote = new IssueReportNote(null, irui, new DateTime(), note, true);
    if (issueReportNote != null)
    {
      this.issueReport.addNote(issueReportNote);
      addNoteToGUI(issueReportNote, true);

      Integer notesForUser = this.notesAdded.get(issueReportNote.getUserCore().getKey());
      if (notesForUser == null)
      {
        notesForUser = Integer.valueOf(0);
      }
      notesForUser = Integer.valueOf(notesForUser.intValue() + 1);
      this.notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
    }
  }

  /**
   * Appends the note after a blank line in the visible notes and also keeps its text in newNotes;
   * the boolean argument is not read here.
   */
  private void addNoteToGUI(IssueReportNote note, boolean newNote)
  {
    this.txtNotes.setText(this.txtNotes.getText() + "\n\n" + note.getNoteForDisplay());
    this.newNotes.append(note.getNoteForDisplay() + "\n\n");
  }

  /**
   * Same note-recording pattern as typeChanged, using the priority item's text.
   */
  protected void priorityChanged()
  {
    String note = "Priority Changed to '" + this.cboPriority.getSelectedItem() + "'.";

    SystemAccess.addUserGlobal(this.user.getGlobalUser());
    IssueReportUserInformation irui = new IssueReportUserInformation(null, this.user.getId(), this.user.getStoreId(), this.issueReport.getId(), this.issueReport.getUserType(this.user));

    IssueReportNote issueReportNote = new IssueReportNote(null, irui, new DateTime(), note, true);
    if (issueReportNote != null)
    {
      this.issueReport.addNote(issueReportNote);
      addNoteToGUI(issueReportNote, true);

      Integer notesForUser = this.notesAdded.get(issueReportNote.getUserCore().getKey());
      if (notesForUser == null)
      {
        notesForUser = Integer.valueOf(0);
      }
      notesForUser = Integer.valueOf(notesForUser.intValue() + 1);
      this.notesAdded.put(issueReportNote.getUserCore().getKey(), notesForUser);
    }
  }

  /**
   * Fills the components from the report and then applies role rules; listeners are attached last
   * so the initial selections do not record change notes.
   */
  private void init()
  {
    establishGUI();

    this.txtContent.setText(this.issueReport.getContent());

    this.lblClosed.setText(true, "This Issue Report has been closed. If you have more to add, please open a new Issue Report and refer to Issue Report #" + this.issueReport.getId());

    this.txtSubject.setObject(this.issueReport.getSubject());

    // Type and priority are selected by index, so their stored values must be valid positions in
    // the lists filled by establishGUI.
    this.cboType.setSelectedIndex(this.issueReport.getType());

    this.cboIssueReportStatus.setSelectedHBObjectId(this.issueReport.getStatus());

    this.dateDesired.setEnabled(true);

    this.dateDesired.setAllowFutureDateTimes();
    this.dateAutoClose.setAllowFutureDateTimes();

    this.dateCreated.setCallback(this);
    this.dateDesired.setCallback(this);
    this.dateAutoClose.setCallback(this);
    // Only developers may edit the creation and auto-close dates.
    if (this.user.isDev())
    {
      this.dateCreated.setEnabled(true);

      this.dateAutoClose.setEnabled(true);
    }
    else
    {
      this.dateCreated.setEnabled(false);

      this.dateAutoClose.setEnabled(false);
    }
    // For status 6 or 7, non-developers get a read-only view: editing buttons and Save are
    // disabled and the notes area is hidden, leaving the closed message visible.
    if (((this.issueReport.getStatus() == 6) || (this.issueReport.getStatus() == 7)) && 
      (!SystemAccess.userIsDev(this.user)))
    {
      this.btnAddNotes.setEnabled(false);
      this.btnScheduleSupportCall.setEnabled(false);
      this.btnAddPerson.setEnabled(false);
      this.btnCopy.setEnabled(false);

      this.dateAutoClose.setEnabled(false);
      this.btnDueDateClear.setEnabled(false);

      this.btnSave.setEnabled(false);
      this.lblNotes.setVisible(false);
      this.spNotes.setVisible(false);
      this.txtNotes.setVisible(false);
    }
    this.cboPriority.setSelectedIndex(this.issueReport.getPriority().getPriority());

    this.txtHours.setText(String.valueOf(this.issueReport.getHoursToComplete()));

    this.dateCreated.setDate(this.issueReport.getDateTime());
    this.dateDesired.setDate(this.issueReport.getDueDate());
    this.dateAutoClose.setDate(this.issueReport.getAutoCloseDate());

    // Replaces the report's creator with the full user record from the database; the store lookup
    // on the next line also assumes the creator store exists.
    this.issueReport.setCreatorUser(this.dbAPI.userGet(this.issueReport.getCreatorUser()));
    String rb = this.dbAPI.storeGetById(this.issueReport.getCreatorStore()).toString() + "\n" + this.issueReport.getCreatorUser().getName();

    this.lblReportNumber.setText("Report #" + this.issueReport.getId());

    // Reloads the notes from the database and replaces the report's note list, so notes loaded
    // this way carry ids and saveReport will not insert them again.
    LinkedList<IssueReportNote> notes = this.dbAPI.api_issueReportNotesGetForIssueId(this.issueReport.getId());
    this.issueReport.setNotes(notes);
    this.oNotesCount = this.issueReport.getNotes().size();
    StringBuffer sb = new StringBuffer();
    for (IssueReportNote note : notes)
    {
      sb.append(note.getNoteForDisplay());
      sb.append("\n\n");
    }
    this.txtNotes.setText(sb.toString());

    // With no release id the label keeps its default text; an id whose version cannot be found
    // gets a message asking the user to contact support.
    if (this.issueReport.getReleaseId() != null)
    {
      Version v = SmokeUtils.getDatabaseGlobal().versionGet(this.issueReport.getReleaseId().intValue());
      if (v != null)
      {
        String releaseText = "Status: Released in Version " + v.getVersion();
        if (v.getReleaseDate() != null)
        {
          releaseText = releaseText + " on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(Long.valueOf(v.getReleaseDate().getMillis()));
        }
        else
        {
          releaseText = releaseText + " - Release Date Not Yet Assigned";
        }
        this.lblRelease.setText(releaseText);
      }
      else
      {
        this.lblRelease.setText("Status: Release set to " + this.issueReport.getReleaseId() + " but release information was not found. Contact Support.");
      }
    }
    this.txtReleaseSubject.setText(this.issueReport.getReleaseSubject());
    this.txtReleaseNotes.setText(this.issueReport.getReleaseNotes());

    loadIssueReportUserInformation();
    // Non-developers can view but not change the classification fields, subject, hours or release
    // text.
    if (!SystemAccess.userIsDev(this.user))
    {
      this.cboModules.setEnabled(false);
      this.cboPriority.setEnabled(false);
      this.cboIssueReportStatus.setEnabled(false);
      this.cboType.setEnabled(false);
      this.txtHours.setEnabled(false);
      this.txtSubject.setEnabled(false);

      this.txtReleaseNotes.setEditable(false);
      this.txtReleaseSubject.setEditable(false);
    }
    // Adding people is open to admins and developers; closing, the two delete actions and the
    // access function details are limited to developers.
    boolean isDev = SystemAccess.userIsDev(this.user);

    this.btnAddPerson.setVisible(SystemAccess.userIsAdminOrDev(this.user));
    this.btnIssueReportClose.setVisible(isDev);
    this.btnDeleteIssueReport.setVisible(isDev);
    this.btnDeleteSystemMessagesAssociated.setVisible(isDev);

    this.lblAccessFunctionIdLabel.setVisible(isDev);
    this.lblAccessFunctionId.setVisible(isDev);
    this.lblAccessFunctionNameLabel.setVisible(isDev);
    this.lblAccessFunctionName.setVisible(isDev);
    this.btnCopy_1.setVisible(isDev);
    this.btnCopy_1_1.setVisible(isDev);

    this.lblAccessFunctionId.setText(String.valueOf(this.issueReport.getAccessFunctionId()));
    this.lblAccessFunctionName.setText(this.issueReport.getAccessFunctionName());

    setupListeners();
  }

  /**
   * Clears the table first so repeated calls do not duplicate rows, then adds one row per user in
   * the map's value order.
   */
  private void loadIssueReportUserInformation()
  {
    this.table.clear();
    for (IssueReportUserInformation irui : this.issueReport.getUsers().values())
    {
      this.table.addRow(irui);
    }
  }

  /**
   * Attached only once, at the end of init; each listener turns a combo change into a note on the
   * report.
   */
  private void setupListeners()
  {
    this.cboPriority.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent arg0)
      {
        DialogIssueReportEdit.this.priorityChanged();
      }
    });
    this.cboIssueReportStatus.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.statusChanged();
      }
    });
    this.cboType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DialogIssueReportEdit.this.typeChanged();
      }
    });
  }

  /**
   * Opens the note dialog and adds whatever note it returns; addNote ignores null, for example
   * when the dialog produces no note.
   */
  protected void addNotes()
  {
    DialogIssueReportAddNote d = new DialogIssueReportAddNote(this.user, this.issueReport);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
    IssueReportNote note = d.getNotes();
    addNote(note);
  }

  private void addNote(IssueReportNote note)
  {
    if (note != null)
    {
      this.issueReport.addNote(note);
      addNoteToGUI(note, true);

      // Same per-user counter update as the other note paths.
      Integer notesForUser = this.notesAdded.get(note.getUserCore().getKey());
      if (notesForUser == null)
      {
        notesForUser = Integer.valueOf(0);
      }
      notesForUser = Integer.valueOf(notesForUser.intValue() + 1);
      this.notesAdded.put(note.getUserCore().getKey(), notesForUser);
    }
  }

  /**
   * Adds a fixed satisfaction note and then saves straight away, so the note is inserted without a
   * separate Save. Unlike the change notes, this note is built with false as its last argument.
   */
  protected void goodToClose()
  {
    String s = "I am satisfied. Good to close.";
    IssueReportNote note = new IssueReportNote(null, this.issueReport.getId(), new IssueReportUserInformation(null, this.user.getId().intValue(), this.user.getStoreId(), this.issueReport.getId(), this.issueReport.getUserType(this.user)), Integer.valueOf(this.user.getStoreId()), this.user.getId(), new DateTime(), s, false);

    addNote(note);

    saveReport();
  }

  /**
   * Validates input and copies every editable field onto the report before any database write. Any
   * ExceptionSaveProblem leaves the dialog open with a message, so the user can correct the input
   * and retry.
   */
  protected void saveReport()
  {
    try
    {
      String subject = this.txtSubject.validateString();
      String content = this.txtContent.getText();
      // A description is required; an empty text area stops the save before any field is changed.
      if (content.length() == 0)
      {
        throw new ExceptionSaveProblem("Must provide a description for this Issue Report.");
      }
      this.issueReport.setSubject(subject);
      this.issueReport.setContent(content);
      this.issueReport.setModule(this.cboModules.getSelectedItem().toString());
      this.issueReport.setStatus(this.cboIssueReportStatus.getSelectedHBObjectId());
      this.issueReport.setPriority((IssueReportPriority)this.cboPriority.getSelectedItem());
      this.issueReport.setType(this.cboType.getSelectedIndex());
      // Double.parseDouble throws NumberFormatException for text such as an empty field; that is
      // not an ExceptionSaveProblem, so it is not caught here.
      this.issueReport.setHoursToComplete(Double.parseDouble(this.txtHours.getText()));
      this.issueReport.setReleaseSubject(this.txtReleaseSubject.getText());
      this.issueReport.setReleaseNotes(this.txtReleaseNotes.getText());

      // The report is written before its notes. Only notes with a null id are inserted, meaning
      // those added in this session; the ones loaded in init already have ids.
      this.issueReport.updateOrInsert(this.dbAPI);

      for (IssueReportNote note : this.issueReport.getNotes())
      {
        if (note.getId() == null)
        {
          note.updateOrInsert(this.dbAPI);
        }
      }
      // The caller's table is updated only after the writes succeed, and then the dialog is
      // hidden.
      if (this.callback != null)
      {
        this.callback.updateRowInTable(this.issueReport);
      }
      setVisible(false);
    }
    catch (ExceptionSaveProblem ex)
    {
      JOptionPane.showMessageDialog(this, ex.getMessage());
    }
  }

  /**
   * Returns the same report object the dialog edited, including changes that were never saved.
   */
  public IssueReport getIssueReport()
  {
    return this.issueReport;
  }

  /**
   * The users table needs no selection, click or drag-and-drop behaviour, so these callback
   * methods are left empty.
   */
  public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
  {
  }

  public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
  }

  public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
  {
  }

  public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
  {
  }

  /**
   * Matches the reporting panel by its id. A desired-date change records a note through
   * dueDateSet; auto-close and creation dates are only set on the report, with no note.
   */
  public void datesWereChanged(int id, DateTime newDateTime)
  {
    if (id == this.dateDesired.getIdForDatePanel())
    {
      dueDateSet();
    }
    else if (id == this.dateAutoClose.getIdForDatePanel())
    {
      this.issueReport.setAutoCloseDate(newDateTime);
    }
    else if (id == this.dateCreated.getIdForDatePanel())
    {
      this.issueReport.setCreatedDate(newDateTime);
    }
  }
}
