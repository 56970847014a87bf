/*
 * Edits a single CRM task in a dialog. The constructor builds the fixed-position layout, fills the
 * combo boxes, copies the task's values into the controls and only then wires the status listener.
 * The store and contact are chosen through separate dialogs and written straight onto the task
 * object, while status, type, priority and due date are copied from the controls only in save. A
 * caller reads the result through getCRMTask: it holds the edited task after a successful save and
 * null after Cancel, because close clears the field but save closes through the parent class
 * instead.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMTask;
import com.solvitor.hellasbae.crm.data.CRMTaskPriority;
import com.solvitor.hellasbae.crm.data.CRMTaskType;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

public class DialogCRMTaskEditor extends SMoKEDialogNoSecurity implements CallbackHBTable {

	private static final long serialVersionUID = 30803819673910025L;
	private HBUser user = null;
	/**
	 * The task being edited: replaced by a new CRMTask in load when null, and reset to null by
	 * close so callers can tell a cancel from a save.
	 */
	private CRMTask task = null;
	private HBComboBox<CRMTaskType> cboTaskType = new HBComboBox<>("Type");
	private HBButton btnSave;
	private HBComboBox<CRMTaskPriority> cboPriority = new HBComboBox<>("Priority");
	/**
	 * Holds two entries whose ids are the integer forms of false (0, Not Complete) and true (1,
	 * Complete), so the selected id converts straight back to the task's complete flag.
	 */
	private HBComboBox<HBObjectString> cboStatus = new HBComboBox<>("Status");
	private PanelDateComponent panelDueDate = new PanelDateComponent("Due Date", null, true, false, false);
	private HBLabel lblContact = new HBLabel("<CONTACT>");
	private HBLabel lblStore = new HBLabel("<STORE>");
	/**
	 * Shown only when the task has no store yet, since setStore does nothing once a store is set.
	 */
	private HBButton btnSetStore = new HBButton("Set");

	/**
	 * Order matters: the combo boxes must be filled in setupGUI before load can select the task's
	 * values, and the status listener is attached last, so events fired while load sets selections
	 * reach no listener; load calls updateDatePanel itself instead.
	 */
	public DialogCRMTaskEditor(HBUser user, CRMTask task) {

		this.user = user;
		this.task = task;

		buildGUI();
		setupGUI();
		load();
		addListeners();
	}

	private void addListeners() {

		cboStatus.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboStatus.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateDatePanel();
			}
		});

	}

	private void setupGUI() {

		// Evaluated before load, so a null task, which load will replace with a new one, also
		// counts as having no store.
		btnSetStore.setVisible(task == null || task.getStore() == null);

		lblContact.setToStringIndex(2);
		cboTaskType.addAll(CRMTaskType.getAll());
		cboPriority.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboPriority.addAll(CRMTaskPriority.getAll());

		HBObjectString statusComplete = new HBObjectString(BooleanUtils.toIntegerObject(true), "Complete");
		HBObjectString statusNotComplete = new HBObjectString(BooleanUtils.toIntegerObject(false), "Not Complete");

		cboStatus.addItem(statusNotComplete);
		cboStatus.addItem(statusComplete);

		panelDueDate.setAllowFutureDateTimes();

	}

	private void buildGUI() {

		this.setContentPane(new HBPanel(new Object()));
		getContentPane().setLayout(null);
		this.setTitle("Lead Task Editor");
		this.setBounds(100, 100, 852, 372);
		this.getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(455, 263, 175, 48);
		getContentPane().add(btnClose);

		HBLabel lblType = new HBLabel("Type");
		lblType.setFontSize(18);
		lblType.setHorizontalAlignment(SwingConstants.TRAILING);
		lblType.setBounds(538, 156, 63, 30);
		getContentPane().add(lblType);

		cboTaskType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboTaskType.setBounds(611, 156, 204, 30);
		getContentPane().add(cboTaskType);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(640, 263, 175, 48);
		getContentPane().add(btnSave);

		HBLabel lblStatus = new HBLabel("Status");
		lblStatus.setFontSize(18);
		lblStatus.setHorizontalAlignment(SwingConstants.TRAILING);
		lblStatus.setBounds(22, 156, 63, 30);
		getContentPane().add(lblStatus);

		cboStatus.setBounds(95, 156, 175, 30);
		getContentPane().add(cboStatus);

		cboPriority.setBounds(353, 156, 175, 30);
		getContentPane().add(cboPriority);

		HBLabel lblPriority = new HBLabel("Priority");
		lblPriority.setFontSize(18);
		lblPriority.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPriority.setBounds(280, 156, 63, 30);
		getContentPane().add(lblPriority);

		panelDueDate.setBounds(199, 197, 344, 55);
		getContentPane().add(panelDueDate);

		HBButton btnSetContact = new HBButton("Set");
		btnSetContact.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setContact();
			}
		});
		btnSetContact.setBounds(761, 82, 54, 48);
		getContentPane().add(btnSetContact);

		lblContact.setHorizontalAlignment(SwingConstants.CENTER);
		lblContact.setFontSize(30);
		lblContact.setBounds(23, 82, 792, 48);
		getContentPane().add(lblContact);

		btnSetStore.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setStore();
			}
		});
		btnSetStore.setBounds(761, 23, 54, 48);
		getContentPane().add(btnSetStore);

		lblStore.setHorizontalAlignment(SwingConstants.CENTER);
		lblStore.setFontSize(30);
		lblStore.setBounds(23, 23, 792, 48);
		getContentPane().add(lblStore);

		HBButton btnQuickSetDate = new HBButton("Quick Set Date");
		btnQuickSetDate.setSmallButton();
		btnQuickSetDate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				quickSetDate();
			}
		});
		btnQuickSetDate.setBounds(553, 204, 149, 48);
		getContentPane().add(btnQuickSetDate);

	}

	/**
	 * Asks for a whole number of days, starting at 0, and sets the due date to the current date
	 * and time plus that many days; for example, 3 entered at 10:15 gives 10:15 three days later.
	 * A null answer leaves the date unchanged.
	 */
	protected void quickSetDate() {

		DialogIntegerInput d = new DialogIntegerInput((HBUser) SystemAccess.getSolvitorBAEUser(), "Days Until Task?",
				"How many days until this task?", 0, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer i = d.getInputtedInteger();

		if (i != null) {
			DateTime dt = new DateTime().plusDays(i);
			panelDueDate.setDate(dt);
		}

	}

	/**
	 * Picks a store only for a task that has none, so the viewer is opened with a null store and
	 * the store it returns is set on the task. The contact then follows. If getContacts(false,
	 * true) holds exactly one contact, that one is used. Otherwise the entry stored under the
	 * store's default contact id is used.
	 */
	protected void setStore() {

		if (task.getStore() == null) {

			DialogCRMLeadStoreViewer d = new DialogCRMLeadStoreViewer(user, task.getStore(), true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			CRMLeadStore store = d.getLeadStore();

			task.setStore(store);
			setStoreToLabel();

			if (store.getContacts(false, true).size() == 1) {
				task.setContact(store.getContacts(false, true).values().iterator().next());
				setContactToLabel();
			} else {
				task.setContact(store.getContacts(false, true).get(store.getDefaultContactId()));
				setContactToLabel();
			}

		}
	}

	private void setStoreToLabel() {
		lblStore.setObjectInLabel(task.getStore(), true);
	}

	/**
	 * Lets the user pick among the contacts of the task's current store, then sets whatever the
	 * management dialog returns on the task and shows it in the label.
	 */
	protected void setContact() {

		DialogCRMLeadStoreContactManagement d = new DialogCRMLeadStoreContactManagement(task.getStore());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		task.setContact(d.getContact());
		setContactToLabel();
	}

	private void setContactToLabel() {
		lblContact.setObjectInLabel(task.getContact(), true);
	}

	/**
	 * Clearing the task before closing is how a cancel is signalled: getCRMTask then returns null,
	 * and the management dialog skips its table update.
	 */
	@Override
	protected void close() {
		task = null;
		super.close();
	}

	/**
	 * Copies the due date, status, type and priority from the controls onto the task, writes it
	 * with updateOrInsert and closes through the parent class so the task field survives for
	 * getCRMTask. An ExceptionSaveProblem from reading a control or from the write is shown to the
	 * user. The dialog then stays open, and any fields already set before the failure keep their
	 * new values.
	 */
	protected boolean save() {

		boolean saved = false;

		try {

			task.setTaskDate(panelDueDate.getDateTimeRequired());
			// Id 1 (Complete) gives true and id 0 (Not Complete) gives false.
			task.setComplete(BooleanUtils.toBoolean(cboStatus.getSelectedObjectId()));
			task.setType(cboTaskType.getSelectedObjectId());
			task.setPriority(cboPriority.getSelectedObjectId());

			task.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			super.close();

		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		return saved;
	}

	/**
	 * Fills every control from the task, creating a blank task first when none was given, and
	 * finishes with updateDatePanel so the date panel's enabled state matches the loaded status.
	 */
	private void load() {

		if (task == null) {
			task = new CRMTask();
		}

		cboStatus.setSelectedHBObjectId(BooleanUtils.toIntegerObject(task.isComplete()));
		cboPriority.setSelectedHBObjectId(task.getPriority());
		cboTaskType.setSelectedHBObjectId(task.getType());
		panelDueDate.setDate(task.getTaskDate());
		setStoreToLabel();
		setContactToLabel();
		updateDatePanel();
	}

	/**
	 * The due date is editable only while the status is Not Complete; selecting Complete (id 1)
	 * makes the flag false and disables the panel.
	 */
	private void updateDatePanel() {

		boolean allowFutureDateTimes = false;

		try {
			allowFutureDateTimes = !BooleanUtils.toBoolean(cboStatus.getSelectedObjectId());
		} catch (ExceptionSaveProblem e) {
			// no status selected: the date panel stays disabled
		}

		panelDueDate.setEnabled(allowFutureDateTimes);
	}

	/**
	 * The table callbacks are required by CallbackHBTable and do nothing here, as this dialog
	 * holds no table.
	 */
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

	/**
	 * Null after Cancel; otherwise the task as last saved.
	 */
	public CRMTask getCRMTask() {
		return task;
	}
}
