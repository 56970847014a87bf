/*
 * Lists CRM tasks filtered by completion status and by the priorities selected in a side table,
 * and opens the task editor to create or change one. Each filter change, each key released in the
 * search box and each saved new task leads to loadTable. That method queries the global database
 * and refills the task table, keeping the previous selection. Editing relies on the editor
 * returning null from getCRMTask when cancelled, in which case the table is left as it was.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMTask;
import com.solvitor.hellasbae.crm.data.CRMTaskPriority;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

public class DialogCRMTaskManagement extends SMoKEDialogNoSecurity implements CallbackHBTable {

	private static final long serialVersionUID = -4183206613881790916L;
	private HBUser user = null;
	private HBTable tableTasks = null;
	private HBTable tablePriority;
	private HBButton btnEdit = new HBButton("*");
	private JTextField txtSearch;
	/**
	 * Despite its initial text, this label shows the task count once loadTable has run, for
	 * example "12 Tasks".
	 */
	private HBLabel lblCompaniesToOrder = new HBLabel("Contacts");
	private HBRadioButton rdStatusComplete = new HBRadioButton("Complete");
	private HBRadioButton rdStatusIncomplete = new HBRadioButton("Incomplete");
	private HBRadioButton rdAll = new HBRadioButton("All");
	/**
	 * Button ids carry the status filter: 0 for incomplete, 1 for complete and null for all.
	 */
	private HBButtonGroupForRadioButton groupStatus = new HBButtonGroupForRadioButton();
	private HBPanel panel;

	/**
	 * The components must exist first, because setupGUI adds the radio buttons to the status panel
	 * and loadTable reads the search field and both tables.
	 */
	public DialogCRMTaskManagement(HBUser user, CRMLeadStore store) {

		this.user = user;

		buildGUI();
		setupGUI();

	}

	/**
	 * Fills the priority table before the first loadTable, because its selected ids feed the
	 * query. Incomplete is preselected, so the dialog opens on unfinished tasks.
	 */
	private void setupGUI() {

		tablePriority.addRows(true, CRMTaskPriority.getAll());

		rdStatusIncomplete.setBounds(21, 25, 109, 23);
		panel.add(rdStatusIncomplete);
		rdStatusIncomplete.setId(0);
		groupStatus.add(rdStatusIncomplete);
		groupStatus.setSelectedButton(rdStatusIncomplete);

		rdStatusComplete.setBounds(21, 51, 109, 23);
		panel.add(rdStatusComplete);
		rdStatusComplete.setId(1);
		groupStatus.add(rdStatusComplete);

		rdAll.setBounds(21, 77, 109, 23);
		panel.add(rdAll);
		rdAll.setId(null);
		groupStatus.add(rdAll);

		// Any of the three buttons reloads the table; the first load is done explicitly below.
		groupStatus.addActionListenerToAll(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadTable();
			}
		});

		loadTable();
	}

	private void buildGUI() {

		setTitle("CRM - Task Management");
		setBounds(1, 1, 1225, 1000);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1057, 874, 130, 60);
		contentPane.add(btnClose);

		lblCompaniesToOrder.setBounds(22, 283, 571, 16);
		contentPane.add(lblCompaniesToOrder);
		lblCompaniesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));

		JScrollPane scrollPaneContacts = new JScrollPane();
		scrollPaneContacts.setBounds(22, 302, 1025, 632);
		contentPane.add(scrollPaneContacts);

		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBounds(1057, 302, 60, 60);
		contentPane.add(btnAdd);

		btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEdit.setFontSize(35);
		btnEdit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				taskEdit();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1127, 302, 60, 60);
		contentPane.add(btnEdit);

		HBLabel lblSearch = new HBLabel("Contacts");
		lblSearch.setText("Search:");
		lblSearch.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblSearch.setBounds(22, 240, 53, 16);
		contentPane.add(lblSearch);

		txtSearch = new JTextField();
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				search();
			}
		});
		txtSearch.setBounds(74, 239, 519, 33);
		contentPane.add(txtSearch);
		txtSearch.setColumns(10);

		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				taskNew();
			}
		});

		JScrollPane scrollPanePriority = new JScrollPane();
		scrollPanePriority.setBounds(21, 25, 259, 198);
		contentPane.add(scrollPanePriority);

		panel = new HBPanel("Status", true, false);
		panel.setBounds(290, 25, 144, 120);
		contentPane.add(panel);
		panel.setLayout(null);

		// Both tables report their events back to this dialog, and doSomethingWhenTableIsSelected
		// tells them apart by metadata index.
		tablePriority = new HBTable(CRMTaskPriority.getMetaData(null, this, CRMTaskPriority.MDI_BASIC));
		scrollPanePriority.setViewportView(tablePriority);

		tableTasks = new HBTable(CRMTask.getMetaData(null, this, CRMTask.MDI_BASIC));
		scrollPaneContacts.setViewportView(tableTasks);
	}

	@Override
	protected void close() {

		super.close();
	}

	private void search() {
		loadTable();
	}

	protected void selectContact() {

		setVisible(false);
	}

	/**
	 * Opens the editor on the selected task object itself. After a save, the returned task
	 * replaces the selected row; after Cancel, nothing is redrawn.
	 */
	protected void taskEdit() {

		HBObject hbo = tableTasks.getSelectedObject();

		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a task.");
		} else {

			CRMTask t = (CRMTask) hbo;
			DialogCRMTaskEditor d = new DialogCRMTaskEditor(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			if (d.getCRMTask() != null) {
				tableTasks.updateSelectedRow(d.getCRMTask());
			}
		}

	}

	/**
	 * A null task makes the editor create a blank one. After a save, the whole table is reloaded,
	 * since the new task may not pass the current filters, and the new task's id is then selected.
	 */
	protected void taskNew() {

		DialogCRMTaskEditor d = new DialogCRMTaskEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		if (d.getCRMTask() != null) {
			loadTable();
			tableTasks.selectObjectWithId(d.getCRMTask().getId());
		}

	}

	/**
	 * The status id becomes the query's Boolean through BooleanUtils.toBooleanObject: 0 gives
	 * false, 1 gives true, and null (All) gives null. The priority filter is the set of ids
	 * selected in the priority table.
	 */
	private void loadTable() {

		// Captured first so the same task can be reselected after the rows are replaced.
		Integer selectedId = tableTasks.getSelectedObjectId();
		String search = txtSearch.getText().trim();
		if (search.length() == 0)
			search = null;

		LinkedHashMap<Integer, CRMTask> tasks = SmokeUtils.getDatabaseGlobal().crmTaskGet(
				BooleanUtils.toBooleanObject(groupStatus.getSelectedButtonId()), tablePriority.getSelectedObjectIds());
		tableTasks.addRows(true, tasks);

		String s = tableTasks.getRowCount() + " Tasks";
		lblCompaniesToOrder.setText(s);
		tableTasks.selectObjectWithId(selectedId);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {

		// Reloads when the event's table uses the priority table's metadata index, so a new
		// priority selection refilters the tasks.
		if (table.getMetaDataIndex() == CRMTaskPriority.MDI_BASIC) {
			loadTable();
		}

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Double-clicking a row does the same as the edit button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		taskEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
