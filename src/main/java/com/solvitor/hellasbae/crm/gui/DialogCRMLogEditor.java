/*
 * Edits a single CRM log entry for a lead store contact and saves it to the database. load copies
 * the log into the controls, and save writes them back, then persists the log. For a newly
 * inserted log with no task, save may also create a follow-up task, either from the log type's
 * auto-schedule settings or after asking the user, and can then mark the store's other tasks
 * complete. The crmLog field is the result read by callers: close sets it to null, while a
 * successful save keeps it and only hides the dialog. The Initiated By list is rebuilt from the
 * selected contact each time the contact combo changes.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMConstants;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMLog;
import com.solvitor.hellasbae.crm.data.CRMLogType;
import com.solvitor.hellasbae.crm.data.CRMTask;
import com.solvitor.hellasbae.crm.data.CRMTaskType;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCRMLogEditor extends SMoKEDialogNoSecurity
		implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = -7559149437158951918L;

	/**
	 * Database handle fetched once in the constructor and used for every query and save in this
	 * dialog.
	 */
	private DatabaseAccessGlobal dbSystemManger = null;

	/**
	 * Log being edited. After close this is null, and getCRMLog then returns null to the caller.
	 */
	private CRMLog crmLog = null;
	private HBPanel contentPanel = new HBPanel(new Object());

	private PanelDateComponent panelDateStart = new PanelDateComponent(1, null, true,
			false, false);

	public CRMLog getCRMLog() {
		return this.crmLog;
	}

	private HBLabel lblStore = new HBLabel("<STORE>");
	private HBComboBox<CRMLogType> cboType = new HBComboBox<>("Log Type");
	private HBComboBox<CRMLeadStoreContact> cboContact = new HBComboBox<>("Contact");
	private JTextArea txtNotes = new JTextArea();
	private HBComboBox<CRMLeadStoreContact> cboInitiatedBy = new HBComboBox<>("Initiated By");
	private HBUser user = null;

	/**
	 * Create the dialog.
	 * 
	 * @throws ExceptionSmokeBasic
	 */
	public DialogCRMLogEditor(HBUser user, CRMLog crmLog) throws ExceptionSmokeBasic {
		this.user = user;
		this.crmLog = crmLog;

		this.dbSystemManger = SmokeUtils.getDatabaseGlobal();

		buildGUI();

		setupGUI();

		// Throws when the log has no contact, so construction fails before the dialog is ever
		// shown.
		load();

		// Registered only after load has filled and selected the contact combo. load builds the
		// Initiated By list itself by calling setupInitiatedByComboBox directly.
		cboContact.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupInitiatedByComboBox();
			}
		});
	}

	private void setupGUI() {
		panelDateStart.setCallback(this);
		// Lets the log entry be dated later than now.
		panelDateStart.setAllowFutureDateTimes();

		cboType.addAll(CRMLogType.getAll());

		cboContact.setToStringIndex(2);

		cboInitiatedBy.setToStringIndex(2);
	}

	protected boolean createFollowUpTask() {
		boolean success = false;
		// The new task is bound to the same store and contact as the log.
		CRMTask task = new CRMTask(this.crmLog.getCrmLeadStoreId(), this.crmLog.getCrmLeadStoreContactId());
		DialogCRMTaskEditor d = new DialogCRMTaskEditor(user, task);

		d.setLocationRelativeTo(this);
		d.setVisible(true);

		task = d.getCRMTask();

		if (task != null) {
			// Only the in-memory log gets the task id. It reaches the database when save next
			// writes the log.
			this.crmLog.setTaskId(task.getId());
			success = true;
		}

		return success;
	}

	private void buildGUI() {
		setTitle("CRM - Contact Log");
		setBounds(100, 100, 752, 532);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		lblStore.setBounds(69, 23, 181, 29);
		contentPanel.add(lblStore);

		HBLabel lblStoreLabel = new HBLabel("Store:");
		lblStoreLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreLabel.setBounds(10, 23, 49, 29);
		contentPanel.add(lblStoreLabel);

		HBLabel label_1 = new HBLabel("Type:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(20, 63, 39, 29);
		contentPanel.add(label_1);
		cboType.setFont(new Font("Tahoma", Font.PLAIN, 14));

		cboType.setBounds(69, 63, 155, 29);
		contentPanel.add(cboType);

		cboContact.setBounds(459, 23, 258, 29);
		contentPanel.add(cboContact);
		cboContact.setFont(new Font("Tahoma", Font.PLAIN, 14));

		HBLabel lblContactLabel = new HBLabel("Contact:");
		lblContactLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblContactLabel.setBounds(382, 23, 67, 29);
		contentPanel.add(lblContactLabel);
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 16));

		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(375, 404, 342, 65);
		contentPanel.add(btnSave);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(22, 404, 343, 65);
		contentPanel.add(btnClose);

		cboInitiatedBy.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboInitiatedBy.setBounds(459, 63, 258, 29);
		contentPanel.add(cboInitiatedBy);

		HBLabel label_1_2 = new HBLabel("Initiated By:");
		label_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_2.setBounds(376, 63, 73, 29);
		contentPanel.add(label_1_2);

		panelDateStart.setBounds(22, 103, 344, 55);
		contentPanel.add(panelDateStart);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 169, 697, 158);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(txtNotes);

		HBButton btnCreateFollowUpTask = new HBButton("Create Follow-Up Task");
		btnCreateFollowUpTask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createFollowUpTask();
			}
		});
		btnCreateFollowUpTask.setBounds(22, 338, 343, 55);
		contentPanel.add(btnCreateFollowUpTask);

	}

	private void setupInitiatedByComboBox() {
		// Rebuilds the list from scratch each time. Order: two fixed users from CRMConstants
		// wrapped as contacts, then the store's contacts, then the currently selected contact.
		LOGGER.info("Initiated by: " + this.crmLog.getInitiatedByY());

		CRMLeadStoreContact contactForStore = cboContact.getSelectedObject();

		cboInitiatedBy.clear();

		cboInitiatedBy.addItem(
				new CRMLeadStoreContact(null, CRMConstants.getUser(CRMConstants.ID_MITCH.intValue()), true));

		cboInitiatedBy.addItem(
				new CRMLeadStoreContact(null, CRMConstants.getUser(CRMConstants.ID_KOSTA.intValue()), true));

		LinkedHashMap<Integer, CRMLeadStoreContact> contacts = dbSystemManger
				.crmLeadStoreContactGet(this.crmLog.getCrmLeadStoreId(), true, false);
		cboInitiatedBy.addAll(contacts);

		cboInitiatedBy.addItem(contactForStore);

		// Falls back to the current user's id when the log has no stored initiator. For example, a
		// new log with no initiator and a user with id 7 selects the entry whose id is 7.
		Integer idToSelect = this.crmLog.getInitiatedByY();
		if (idToSelect == null) {
			idToSelect = this.user.getId();
		}

		cboInitiatedBy.setSelectedHBObjectId(idToSelect);

		cboInitiatedBy.log();
	}

	private void load() throws ExceptionSmokeBasic {
		panelDateStart.setDate(this.crmLog.getStart());
		cboType.setSelectedHBObjectId(this.crmLog.getLogType());

		// The store is shown as a read-only label. It cannot be changed in this dialog.
		CRMLeadStore store = this.crmLog.getCrmLeadStore();

		lblStore.setObjectInLabel(store, true);

		CRMLeadStoreContact contact = this.crmLog.getCrmLeadStoreContact();

		if (contact == null) {
			// A log entry needs a contact, so the dialog refuses to open without one.
			throw new ExceptionSmokeBasic("Must add at least one contact before adding a log entry.");
		} else {

			LinkedHashMap<Integer, CRMLeadStoreContact> contacts = dbSystemManger
					.crmLeadStoreContactGet(this.crmLog.getCrmLeadStoreId(), true, false);
			cboContact.addAll(contacts);

			// The log's contact is chosen among the store's contacts. The two log lines record the
			// contact requested and the one the combo actually selected.
			cboContact.setSelectedHBObject(contact);

			LOGGER.info("Selecting Store Contact -> " + contact.getId() + " -> " + contact.getFullName());

			CRMLeadStoreContact o = cboContact.getSelectedObject();

			LOGGER.info("Selecting Store Contact -> " + o.getId() + " -> " + o.getFullName());

			txtNotes.setText(this.crmLog.getNotes());

			setupInitiatedByComboBox();
		}

	}

	boolean saveRequired = false;

	@Override
	protected void close() {
		// Clearing the log marks the dialog as cancelled for the caller.
		this.crmLog = null;
		super.close();
	}

	private void save() {
		try {
			DateTime start = panelDateStart.getDateTimeRequired();
			// The log is stored as a single point in time: the end is always set to the start.
			DateTime end = start;

			if (end.isBefore(start)) {
				throw new ExceptionSaveProblem("End date and time must be after start date and time.");
			}

			Integer type = cboType.getSelectedObjectId();

			this.crmLog.setLogType(type);
			this.crmLog.setStart(start);
			this.crmLog.setEnd(end);
			this.crmLog.setNotes(txtNotes.getText());

			// The initiator id may belong to one of the fixed users or to a store contact,
			// depending on which list entry is chosen.
			Integer initiatedBy = cboInitiatedBy.getSelectedHBObjectId();
			this.crmLog.setInitiatedByY(initiatedBy);

			this.crmLog.setCrmLeadStoreContact(cboContact.getSelectedObject());

			// hbr.isNew() below tells a first insert apart from an update of an existing log.
			HBResults hbr = this.crmLog.updateOrInsert(this.dbSystemManger);

			// Follow-up handling runs only for a log just inserted that is not yet linked to a
			// task.
			if (hbr.isNew() && this.crmLog.getTaskId() == null) {

				boolean taskCreated = false;
				Integer taskTypeId = null;
				Integer daysUntilNewTask = null;

				CRMLogType logType = CRMLogType.get(this.crmLog.getLogType());

				// A log type with an auto-schedule task type creates that task without asking
				// whether one is wanted. Only the day count is asked for, and only when the type
				// gives none; a type giving 3 days creates the task with no prompt.
				if (logType.getAutoScheduleTaskTypeId() != null) {
					CRMTaskType taskType = CRMTaskType.get(logType.getAutoScheduleTaskTypeId());
					taskTypeId = taskType.getId();
					daysUntilNewTask = logType.getAutoScheduleTaskDays();

					if (daysUntilNewTask == null) {
						DialogIntegerInput d = new DialogIntegerInput(user,
								"Creating a new '" + taskType + "' Task.<br>How many days until?");
						d.setLocationRelativeTo(this);
						d.setVisible(true);
						daysUntilNewTask = d.getInputtedInteger();
					}

					taskCreated = true;
					CRMTask task = new CRMTask(this.crmLog, taskTypeId, daysUntilNewTask);
					task.updateOrInsert(dbSystemManger);

					// Counts as created only when the insert gave the task an id.
					taskCreated = (task.getId() != null);

					this.crmLog.setTaskId(task.getId());
				}

				// taskTypeId stays null only when the log type has no auto-schedule task, so the
				// manual yes/no prompt is offered only in that case.
				if (taskTypeId == null) {
					int fb = Utils.getUserResponseYesOrNo(this, "Follow-Up Task?", "Do you want to create a task?");
					if (fb == JOptionPane.YES_OPTION) {
						taskCreated = createFollowUpTask();
					}
				}

				if (taskCreated) {
					if (Utils.getUserResponseYesTrueOrNoFalse(this, "Mark others completed?",
							"Do you want to mark all other tasks completed?")) {
						// Completes every task of this store except the one just linked to the
						// log.
						String q = "update crmTask set complete = 1 where crmLeadStoreId = ? and id != ?";
						dbSystemManger.executeUpdateOrDelete(q, this.crmLog.getCrmLeadStoreId(),
								this.crmLog.getTaskId());
					}

					// Second save of the log, storing the task id linked above.
					this.crmLog.updateOrInsert(dbSystemManger);
				}

			}

			// Hides the dialog but keeps crmLog, which tells the caller the save succeeded.
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			// Only ExceptionSaveProblem is caught. The message is shown and the dialog stays open
			// for correction.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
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

	@Override
	public HBUser getUserForDialog() {
		// Hands the dialog's own user to whatever asks for it through this override.
		return this.user;
	}

}
