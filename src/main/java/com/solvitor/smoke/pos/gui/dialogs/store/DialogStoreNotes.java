/*
 * Shows store notes in a fixed-layout dialog. A groups table on the left drives the notes table on
 * the right, or a search filter swaps the group view for notes matching the text across all
 * groups. The dialog passes itself as the callback for both tables, so selection and double-click
 * events return here and are told apart by each table's metadata index. The groups map mirrors the
 * groups table by id and supplies a note's group name. Add and edit actions open
 * DialogStoreNotesEdit or DialogStoreNotesGroupEdit and apply any non-null result to the tables; a
 * null result leaves them as they were.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.notes.StoreNotes;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogStoreNotes extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 1063562865948179301L;

	private HBPanel contentPane;
	private JTextField txtFilter;
	private HBButton btnClose;

	private JScrollPane spStoreNotesGroups = new JScrollPane();
	private HBTable tableGroups;
	private HBTable tableStoreNotes;

	private HBLabel lblGroupDescription = new HBLabel("Group Description:");
	private HBLabel lblStoreNotesDescription = new HBLabel("");
	private HBLabel lblStoreNotes = new HBLabel("Store Notes");
	private HBButton btnStoreNotesAdd = new HBButton("*");
	private HBButton btnStoreNotesEdit = new HBButton("*");
	private HBButton btnStoreNotesRemove = new HBButton("*");
	/**
	 * Maps group id to group. refresh fills it from the database, and group add and edit keep it
	 * in step. The notes selection handler reads it to turn a note's group id into a group name.
	 */
	private LinkedHashMap<Integer, StoreNotesGroup> groups = null;
	private final HBButton btnStoreNotesGroupAdd = new HBButton("+");
	private final HBButton btnStoreNotesGroupEdit = new HBButton("*");
	private final HBButton btnStoreNotesGroupRemove = new HBButton("-");

	/**
	 * buildGUI must run first because it creates the two tables that refresh clears and fills.
	 * refresh does not load notes itself; the notes table is filled when the groups table reports
	 * a selection through doSomethingWhenTableIsSelected.
	 */
	public DialogStoreNotes(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		refresh();
	}

	/**
	 * Hides each add, edit and remove button the user has no access for. loadStoreNotes sets the
	 * group buttons' visibility again on every load and also hides them while a search filter is
	 * active.
	 */
	private void setupGUI() {

		addAccesses(AC.AC_STORE_NOTES_ADD);
		addAccesses(AC.AC_STORE_NOTES_EDIT);
		addAccesses(AC.AC_STORE_NOTES_REMOVE);
		addAccesses(AC.AC_STORE_NOTES_GROUP_ADD);
		addAccesses(AC.AC_STORE_NOTES_GROUP_EDIT);
		addAccesses(AC.AC_STORE_NOTES_GROUP_REMOVE);

		btnStoreNotesAdd.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_ADD, user).isTrue());
		btnStoreNotesEdit.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_EDIT, user).isTrue());
		btnStoreNotesRemove.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_REMOVE, user).isTrue());

		btnStoreNotesGroupAdd.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_ADD, user).isTrue());
		btnStoreNotesGroupEdit.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_EDIT, user).isTrue());
		btnStoreNotesGroupRemove.setVisible(SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_REMOVE, user).isTrue());

	}

	private void buildGUI() {
		setTitle("Store Notes");
		setBounds(0, 0, 1325, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(1026, 841, 202, 108);
		contentPane.add(btnClose);

		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(425, 97, 803, 733);
		contentPane.add(spAccessFunctions);

		// Store notes table.
		HBTableMetaData dateStoreNotes = StoreNotes.getMetaData(user, this, StoreNotes.MDI_BASIC);
		// Passing this as the callback lets the table report selections and double clicks back to
		// this dialog.
		tableStoreNotes = new HBTable(dateStoreNotes);

		JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(((JMenuItem) e.getSource()).getX() + " " + ((JMenuItem) e.getSource()).getY());

			}
		});
		tableStoreNotes.appendMenuItem(menuToggle);
		spAccessFunctions.setViewportView(tableStoreNotes);

		spStoreNotesGroups.setBounds(20, 61, 381, 491);
		contentPane.add(spStoreNotesGroups);

		// Groups table.
		HBTableMetaData dataGroups = StoreNotesGroup.getMetaData(user, this, StoreNotesGroup.MDI_BASIC);
		tableGroups = new HBTable(dataGroups);
		spStoreNotesGroups.setViewportView(tableGroups);

		lblStoreNotes.setFontSize(20);
		lblStoreNotes.setVerticalAlignment(SwingConstants.TOP);
		lblStoreNotes.setBounds(425, 61, 473, 25);
		contentPane.add(lblStoreNotes);

		lblGroupDescription.setVerticalAlignment(SwingConstants.TOP);
		lblGroupDescription.setFontSize(20);
		lblGroupDescription.setBounds(20, 630, 381, 319);
		contentPane.add(lblGroupDescription);

		lblStoreNotesDescription.setVerticalAlignment(SwingConstants.TOP);
		lblStoreNotesDescription.setFontSize(20);
		lblStoreNotesDescription.setBounds(425, 841, 591, 56);
		contentPane.add(lblStoreNotesDescription);

		HBLabel lblSearch = new HBLabel("Search");
		lblSearch.setBounds(20, 11, 62, 23);
		contentPane.add(lblSearch);

		txtFilter = new JTextField();
		// Pressing Enter in the filter runs the same search as the Search button.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					loadStoreNotes();
				}
			}
		});
		txtFilter.setBounds(73, 14, 327, 23);
		contentPane.add(txtFilter);
		txtFilter.setColumns(10);

		HBButton btnClearSearchResults = new HBButton("Clear Search Filter");
		btnClearSearchResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearSearchFilter();
			}
		});
		btnClearSearchResults.setFontSize(12);
		btnClearSearchResults.setBorderWidth(2);
		btnClearSearchResults.setBounds(637, 14, 202, 25);
		contentPane.add(btnClearSearchResults);

		HBButton button_1 = new HBButton("Search");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadStoreNotes();
			}
		});
		button_1.setFontSize(12);
		button_1.setBorderWidth(2);
		button_1.setBounds(425, 14, 202, 25);
		contentPane.add(button_1);

		btnStoreNotesEdit.setText("*");
		btnStoreNotesEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesEdit();
			}
		});
		btnStoreNotesEdit.setBounds(1238, 164, 56, 56);
		contentPane.add(btnStoreNotesEdit);

		btnStoreNotesRemove.setText("-");
		btnStoreNotesRemove.setBounds(1238, 231, 56, 56);
		contentPane.add(btnStoreNotesRemove);
		btnStoreNotesRemove.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesRemove();
			}
		});

		btnStoreNotesAdd.setText("+");
		btnStoreNotesAdd.setBounds(1238, 97, 56, 56);
		contentPane.add(btnStoreNotesAdd);

		btnStoreNotesGroupAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesGroupAdd();
			}
		});
		btnStoreNotesGroupAdd.setBounds(20, 563, 56, 56);
		contentPane.add(btnStoreNotesGroupAdd);

		btnStoreNotesGroupEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesGroupEdit();
			}
		});
		btnStoreNotesGroupEdit.setBounds(86, 563, 56, 56);
		contentPane.add(btnStoreNotesGroupEdit);
		btnStoreNotesGroupRemove.setBounds(152, 563, 56, 56);

		btnStoreNotesGroupRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesGroupRemove();
			}
		});
		contentPane.add(btnStoreNotesGroupRemove);

		btnStoreNotesAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				storeNotesAdd();
			}
		});
	}

	/**
	 * A null result from the group dialog means nothing was saved, so the table and map are left
	 * unchanged. Otherwise the group goes into the map so notes in it can show its name, and the
	 * last row is then selected so the new group becomes current.
	 */
	protected void storeNotesGroupAdd() {
		DialogStoreNotesGroupEdit d = new DialogStoreNotesGroupEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		StoreNotesGroup sng = d.getStoreNotesGroup();
		if (sng != null) {
			groups.put(sng.getId(), sng);
			tableGroups.addRow(sng);
			Utils.selectLastRow(tableGroups);
		}

	}

	/**
	 * The edited group replaces its map entry under the same id, so notes selected afterwards show
	 * the updated name.
	 */
	protected void storeNotesGroupEdit() {
		HBObject hbo = tableGroups.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Select a group.");
		} else {
			StoreNotesGroup sng = (StoreNotesGroup) hbo;
			DialogStoreNotesGroupEdit d = new DialogStoreNotesGroupEdit(user, sng);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			StoreNotesGroup sngUpdated = d.getStoreNotesGroup();
			if (sngUpdated != null) {
				groups.put(sngUpdated.getId(), sngUpdated);
				tableGroups.updateSelectedRow(sngUpdated);
			}

		}

	}

	/**
	 * The notes table holds only the selected group's notes here, because the group buttons are
	 * hidden in search mode. For example, a group showing two notes is refused with a message, and
	 * only a group with an empty notes table is deleted from storenotesgroup by its id.
	 */
	protected void storeNotesGroupRemove() {
		HBObject hbo = tableGroups.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Select a group.");
		} else if (tableStoreNotes.getRowCount() > 0) {
			JOptionPane.showMessageDialog(this,
					"Must remove all the store notes from a group before removing the group.");

		} else {
			StoreNotesGroup sng = (StoreNotesGroup) hbo;
			SmokeUtils.getDB().executeUpdateOrDelete("delete from storenotesgroup where id = " + sng.getId());
			tableGroups.removeSelectedRow();
		}
	}

	/**
	 * Emptying the filter makes loadStoreNotes switch back to the group view.
	 */
	protected void clearSearchFilter() {
		txtFilter.setText("");
		loadStoreNotes();
	}

	/**
	 * Starts a fresh map and empties both tables before reloading, so groups removed elsewhere
	 * disappear and none are listed twice.
	 */
	private void refresh() {
		groups = new LinkedHashMap<Integer, StoreNotesGroup>();
		tableStoreNotes.clear();
		tableGroups.clear();

		for (StoreNotesGroup group : SmokeUtils.getDB().storeNotesGroupGet().values()) {
			tableGroups.addRow(group);
			groups.put(group.getId(), group);
		}
		Utils.selectFirstRow(tableGroups);

	}

	/**
	 * Chooses between group view and search view from the filter text, then refills the notes
	 * table and resets the headings to match.
	 */
	private void loadStoreNotes() {

		String filter = txtFilter.getText().trim();
		// Text that trims to nothing counts as no filter: "  " becomes null and shows the group
		// view, while " tax " becomes "tax" and searches.
		if (filter.length() == 0) {
			filter = null;
		}

		tableStoreNotes.clear();
		// Group add, edit and remove are available only in group view, and only with the matching
		// access.
		btnStoreNotesGroupAdd.setVisible(filter == null && SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_ADD, user).isTrue());
		btnStoreNotesGroupEdit.setVisible(filter == null && SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_EDIT, user).isTrue());
		btnStoreNotesGroupRemove.setVisible(filter == null && SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_REMOVE, user).isTrue());

		if (filter == null) {
			spStoreNotesGroups.setVisible(true);
			lblGroupDescription.setVisible(true);
			HBObject hbo = tableGroups.getSelectedObject();
			lblGroupDescription.setText("<html>Group Description:</html>");
			lblStoreNotes.setText("<html>Store Notes</html>");

			// With no group selected, the headings stay generic and the notes table stays empty.
			if (hbo != null) {
				StoreNotesGroup snGroup = (StoreNotesGroup) hbo;
				lblGroupDescription.setText("<html>Group Description:<br>" + snGroup.getDescription() + "</html>");
				lblStoreNotes.setText("<html>" + snGroup.getName() + " Store Notes</html>");

				// The group id with a null filter asks for one group's notes. The search branch
				// below passes a null id with the filter text instead.
				LinkedList<StoreNotes> storeNotes = SmokeUtils.getDB().storeNotesGet(snGroup.getId(), null);
				for (StoreNotes sn : storeNotes) {
					tableStoreNotes.addRow(sn);
				}
				Utils.selectFirstRow(tableStoreNotes);
			}
		} else {
			spStoreNotesGroups.setVisible(false);
			lblGroupDescription.setVisible(false);
			lblStoreNotes.setText("<html>Store Notes containing: " + filter + "</html>");
			LinkedList<StoreNotes> storeNotes = SmokeUtils.getDB().storeNotesGet(null, filter);
			for (StoreNotes sn : storeNotes) {
				tableStoreNotes.addRow(sn);
			}
			Utils.selectFirstRow(tableStoreNotes);

		}
	}

	/**
	 * The saved note is appended to the notes table whatever group or search is currently shown.
	 */
	protected void storeNotesAdd() {
		DialogStoreNotesEdit d = new DialogStoreNotesEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		StoreNotes updatedStoreNotes = d.getStoreNotes();
		if (null != updatedStoreNotes) {
			tableStoreNotes.addRow(updatedStoreNotes);
		}
	}

	protected void storeNotesEdit() {
		HBObject hbo = tableStoreNotes.getSelectedObject();
		if (hbo != null) {
			StoreNotes storeNote = (StoreNotes) hbo;
			DialogStoreNotesEdit d = new DialogStoreNotesEdit(user, storeNote);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			StoreNotes updatedStoreNotes = d.getStoreNotes();
			if (null != updatedStoreNotes) {
				tableStoreNotes.updateSelectedRow(updatedStoreNotes);
			}

		} else {
			JOptionPane.showMessageDialog(this, "Select a Store Notes.");
		}
	}

	protected void storeNotesRemove() {
		JOptionPane.showMessageDialog(this, "Feature coming soon!");
	}

	/**
	 * Double-clicking a row in either table opens the editor for that kind of row, using the
	 * currently selected object.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == StoreNotes.MDI_BASIC) {
			storeNotesEdit();
		} else if (table.getMetaDataIndex() == StoreNotesGroup.MDI_BASIC) {

			storeNotesGroupEdit();

		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Not used in this dialog.
	}

	/**
	 * Selecting a group reloads the notes for it. Selecting a note shows its group's name.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == StoreNotesGroup.MDI_BASIC) {
			loadStoreNotes();
		} else if (table.getMetaDataIndex() == StoreNotes.MDI_BASIC) {
			btnStoreNotesEdit.setEnabled(selectedObject != null);
			if (selectedObject != null) {
				StoreNotes sn = (StoreNotes) selectedObject;
				btnStoreNotesEdit.setEnabled(sn != null);
				// Looks up the group name through the groups map by the note's group id.
				lblStoreNotesDescription.setText("<html>Group: " + groups.get(sn.getStoreNotesGroupId()).getName() + "</html>");
			} else {
				lblStoreNotesDescription.setText("");
			}
		}

		// Button states are recomputed from both tables whichever table fired the event. For
		// example, with a group selected but no note, Add and the group edit and remove buttons
		// are enabled while note edit and remove are disabled.
		btnStoreNotesAdd.setEnabled(tableGroups.getSelectedObject() != null);
		btnStoreNotesEdit.setEnabled(tableStoreNotes.getSelectedObject() != null);
		btnStoreNotesRemove.setEnabled(tableStoreNotes.getSelectedObject() != null);
		btnStoreNotesGroupEdit.setEnabled(tableGroups.getSelectedObject() != null);
		btnStoreNotesGroupRemove.setEnabled(tableGroups.getSelectedObject() != null);
	}

}
