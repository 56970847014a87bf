/*
 * Edits a CRMStatusProfile and the statuses linked to it at each of three levels, with each level
 * shown in its own table. The constructor gets the global database, builds the form, gives the
 * tables keys 1 to 3, and loads the profile, creating a new one when none is given. The plus
 * buttons first save the profile, then open a status selector for that table's level, store a
 * CRMStatusProfileLink for each chosen status, and reload. The minus buttons only remove rows from
 * a table; the change reaches the profile when saveProfile copies each table's rows into the
 * profile by level and calls updateOrInsert. Table selection callbacks turn the matching remove
 * button on or off.
 */
package com.solvitor.hellasbae.crm.gui.setup;

import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.hellasbae.crm.data.CRMStatusProfile;
import com.solvitor.hellasbae.crm.data.CRMStatusProfileLink;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * This window is for adding or editing a profile. There will be three status
 * columns and those will be categories of status.
 *
 */
public class DialogCRMStatusProfileEditor extends SMoKEDialogNoSecurity implements CallbackHBTable {

	private static final long serialVersionUID = 4668113556865861495L;

	private CRMStatusProfile profile = null;
	private HBUser user = null;

	private JTextField txtName;
	private HBButton btnSave;
	private HBCheckBox cbActive = new HBCheckBox("");

	/**
	 * Each table's metadata is built with its level (1, 2 or 3) and with this dialog as the
	 * callback, so selection events from all three tables arrive at
	 * doSomethingWhenTableIsSelected.
	 */
	private HBTable tableLinkedStatus1 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 1));
	private HBTable tableLinkedStatus2 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 2));
	private HBTable tableLinkedStatus3 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 3));

	/**
	 * Assigned in the constructor before load runs; used for both the profile save and the link
	 * inserts.
	 */
	private DatabaseAccessGlobal dbSupport = null;
	/**
	 * The remove buttons are fields so the selection callback can enable or disable them.
	 */
	private HBButton btnRemove1 = new HBButton("-");
	private HBButton btnRemove2 = new HBButton("-");
	private HBButton btnRemove3 = new HBButton("-");

	public DialogCRMStatusProfileEditor(HBUser user, CRMStatusProfile leadStore) {
		this.user = user;
		profile = leadStore;
		// Must be set before load or any button action, because saveProfile and linkAdd both write
		// through it.
		this.dbSupport = SmokeUtils.getDatabaseGlobal();

		buildGUI();
		setupGUI();

		load();

		Utils.setFocusForWindowOnOpen(this, txtName);
		Utils.requestFocus(txtName);

	}

	private void setupGUI() {
		// The table key also serves as the level number: linkAdd passes it to the selector and
		// loadStatus uses it to fetch that level from the profile. It must therefore match the
		// level used in each table's metadata.
		tableLinkedStatus1.setUniqueKeyForTable(1);
		tableLinkedStatus2.setUniqueKeyForTable(2);
		tableLinkedStatus3.setUniqueKeyForTable(3);
	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		setTitle("Status Profile Editor");
		// The 1920 width fits three 547-wide tables side by side at x = 32, 650 and 1268, each
		// followed by its own +/- buttons.
		setBounds(100, 100, 1920, 667);
		getContentPane().setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1518, 556, 175, 48);
		contentPane.add(btnClose);

		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 25, 63, 14);
		contentPane.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(93, 25, 604, 44);
		contentPane.add(txtName);

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveProfile(true);
			}
		});
		btnSave.setBounds(1703, 556, 175, 48);
		contentPane.add(btnSave);

		cbActive.setSelected(true);
		cbActive.setBounds(89, 80, 137, 23);
		contentPane.add(cbActive);

		HBLabel label = new HBLabel("Active");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 84, 73, 14);
		contentPane.add(label);

		HBButton btnAdd1 = new HBButton("+");

		btnAdd1.setBounds(589, 118, 51, 49);
		contentPane.add(btnAdd1);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(32, 118, 547, 428);
		contentPane.add(scrollPane_1);
		scrollPane_1.setViewportView(tableLinkedStatus1);

		// Starts disabled; the selection callback enables it only once a row in table 1 is
		// selected.
		btnRemove1.setEnabled(false);
		btnRemove1.setBounds(589, 178, 52, 52);
		contentPane.add(btnRemove1);

		JScrollPane scrollPane_1_1 = new JScrollPane();
		scrollPane_1_1.setBounds(650, 118, 547, 428);
		contentPane.add(scrollPane_1_1);
		scrollPane_1_1.setViewportView(tableLinkedStatus2);

		HBButton btnAdd2 = new HBButton("+");
		btnAdd2.setBounds(1207, 118, 51, 49);
		contentPane.add(btnAdd2);

		btnRemove2.setEnabled(false);
		btnRemove2.setBounds(1207, 178, 52, 52);
		contentPane.add(btnRemove2);

		HBButton btnAdd3 = new HBButton("+");
		btnAdd3.setBounds(1825, 118, 51, 49);
		contentPane.add(btnAdd3);

		btnRemove3.setEnabled(false);
		btnRemove3.setBounds(1825, 178, 52, 52);
		contentPane.add(btnRemove3);

		JScrollPane scrollPane_1_1_1 = new JScrollPane();
		scrollPane_1_1_1.setBounds(1268, 118, 547, 428);
		contentPane.add(scrollPane_1_1_1);
		scrollPane_1_1_1.setViewportView(tableLinkedStatus3);

		btnAdd1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkAdd(tableLinkedStatus1);
			}
		});

		btnRemove1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkRemove(tableLinkedStatus1);
			}
		});

		btnAdd2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkAdd(tableLinkedStatus2);
			}
		});

		btnRemove2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkRemove(tableLinkedStatus2);
			}
		});

		btnAdd3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkAdd(tableLinkedStatus3);
			}
		});

		btnRemove3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				linkRemove(tableLinkedStatus3);
			}
		});

	}

	/**
	 * The prompt shows the number of selected rows. On yes, the rows are removed only from the
	 * table, and the profile keeps them until saveProfile rebuilds its lists from the tables.
	 */
	protected void linkRemove(HBTable table) {
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Remove?",
				"Are you sure you want to remove these " + hbos.size() + " status?")) {
			table.removeSelectedRows();
		}
	}

	private void linkAdd(HBTable table) {
		// The profile is saved first so that it has been through updateOrInsert before
		// profile.getId() goes into new links. If the save fails, for example because the name is
		// empty, the selector never opens.
		if (saveSuccessful()) {
			// Open dialog
			DialogCRMStatusSelector d = new DialogCRMStatusSelector(table.getUniqueKeyForTable(), true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Read after setVisible returns; a null result means no links are written and nothing
			// is reloaded.
			LinkedHashMap<Integer, CRMStatus> statuses = d.getStatus();
			if (statuses != null) {
				for (CRMStatus status : statuses.values()) {
					// Each link is stored in the database at once, independent of the Save button,
					// using the status id and the current profile id.
					CRMStatusProfileLink spl = new CRMStatusProfileLink(null, status.getId(), profile.getId());
					spl.updateOrInsert(dbSupport);
				}
				// Reloads the name, the flag and all three tables from the profile so that the new
				// links show up.
				load();
			}
		}
	}

	private boolean saveSuccessful() {
		return saveProfile(false);
	}

	/**
	 * The name and active flag are set on the profile before validation, so a rejected empty name
	 * still stays on the in-memory profile. Each table is then turned into a map keyed by status
	 * id, so duplicate ids collapse: rows with ids 5, 7, 5 give the map {5, 7}, which keeps the
	 * first position and the last object.
	 */
	private boolean saveProfile(boolean closeWindow) {
		boolean saved = false;

		try {
			profile.setName(txtName.getText());
			profile.setActive(cbActive.isSelected());

			if (profile.getName() == null || profile.getName().length() == 0) {
				throw new ExceptionSaveProblem("Profile must have a name.");
			}

			LinkedHashMap<Integer, CRMStatus> statuses = new LinkedHashMap<>();
			for (HBObject hbo : tableLinkedStatus1.getObjects()) {
				CRMStatus status = (CRMStatus) hbo;
				statuses.put(status.getId(), status);
			}
			profile.setStatus(1, statuses);

			statuses = new LinkedHashMap<>();
			for (HBObject hbo : tableLinkedStatus2.getObjects()) {
				CRMStatus status = (CRMStatus) hbo;
				statuses.put(status.getId(), status);
			}
			profile.setStatus(2, statuses);

			statuses = new LinkedHashMap<>();
			for (HBObject hbo : tableLinkedStatus3.getObjects()) {
				CRMStatus status = (CRMStatus) hbo;
				statuses.put(status.getId(), status);
			}
			profile.setStatus(3, statuses);

			// The profile, with its three level maps, is stored in a single call; only
			// ExceptionSaveProblem is caught, and it leaves saved false.
			profile.updateOrInsert(dbSupport);

			saved = true;

			if (closeWindow) {
				close();
			}

		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

		return saved;
	}

	private void load() {
		// With no profile given, a new one is created named "<NEW PROFILE>". A user id of 0 is
		// stored as null, so user 0 gives a null owner and user 12 gives 12.
		if (profile == null) {
			Integer userId = user.getId();
			if (user.getId() == 0) {
				userId = null;
			}
			profile = new CRMStatusProfile(null, "<NEW PROFILE>", 0, false, true, userId);
		}

		// Always true at this point, because the block above replaces a null profile.
		if (profile != null) {
			txtName.setText(profile.getName());
			cbActive.setSelected(profile.isActive());
			loadStatus(tableLinkedStatus1);
			loadStatus(tableLinkedStatus2);
			loadStatus(tableLinkedStatus3);
		}
	}

	private void loadStatus(HBTable t) {
		// Asks the profile for the statuses of the level equal to this table's key and passes that
		// map to the table's addRows.
		LinkedHashMap<Integer, CRMStatus> links = profile.getStatus(t.getUniqueKeyForTable(), true);
		t.addRows(true, links);
	}

	public CRMStatusProfile getCRMStatusProfile() {
		return profile;
	}

	/**
	 * Enables the remove button of the reporting table only while a row is selected, and disables
	 * it when the selection is cleared; the other two buttons are not touched.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Enable the remove button belonging to the table that was selected
		if (table == tableLinkedStatus1) {
			btnRemove1.setEnabled(selectedObject != null);
		} else if (table == tableLinkedStatus2) {
			btnRemove2.setEnabled(selectedObject != null);
		} else if (table == tableLinkedStatus3) {
			btnRemove3.setEnabled(selectedObject != null);
		}
	}

	/**
	 * The click and drag-and-drop callbacks do nothing; only selection changes matter in this
	 * dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
