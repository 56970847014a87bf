/*
 * Shows representatives of one type in a table, which can be filtered by search text, a three-way
 * company-link choice and an active-only box. It supports adding, editing, removing, recording
 * interactions, viewing interactions and, optionally, returning the chosen representatives to the
 * caller. The constructor lays out the components, then builds the table and wires the filters.
 * Every filter or search change goes through updateList, which reloads the table from the database
 * and restores a selection. Table selection events call repSelected, which keeps the button states
 * and selectedReps in step. repSelect hides the dialog while keeping the selection, whereas close
 * clears it.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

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

public class DialogRepresentativeManagement extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -7438704162414790997L;

	private Company company = null;
	/**
	 * Overwritten by the constructor; it is passed to the representative query, to new
	 * Representative objects and to link removal.
	 */
	private int type = 3;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * When true, the Select button is shown and a double-click selects a row instead of editing
	 * it.
	 */
	private boolean useToSelectARepresentative = false;

	private HBTable table = null;
	private HBButton btnRemove = new HBButton("-");
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnSelect = new HBButton("Select");
	/**
	 * The latest selection as read by getRepresentatives; it is set to null by close.
	 */
	private LinkedHashMap<Integer, Representative> selectedReps = null;

	private JTextField txtSearch;
	private HBRadioButton cbAll = new HBRadioButton("Show All Reps");
	private HBRadioButton cbNotLinkedToACompany = new HBRadioButton("Show Reps NOT Linked to a Company");
	private HBRadioButton cbLinkedToACompany = new HBRadioButton("Show Reps Linked to a Company");
	private HBButtonGroupForRadioButton buttonGroupFilter = new HBButtonGroupForRadioButton();
	private HBCheckBox cbActiveOnly = new HBCheckBox("Active Only");

	private HBLabel lblCompaniesToOrder = new HBLabel("Representatives");
	private JScrollPane scrollPane_3 = new JScrollPane();

	public DialogRepresentativeManagement(HBUser user, int type, Representative rep, Company company,
			boolean useToSelectARepresentative, boolean allowMultipleSelection) {
		this(user, type, rep, company, useToSelectARepresentative, allowMultipleSelection, false);
	}

	public DialogRepresentativeManagement(HBUser user, int type, Representative rep, Company company,
			boolean useToSelectARepresentative, boolean allowMultipleSelection, boolean defaultToShowingAll) {
		super(user);
		this.type = type;
		this.company = company;
		this.useToSelectARepresentative = useToSelectARepresentative;
		buildGUI();
		// Without a user, only the layout exists: the table, filter wiring and first load are
		// skipped.
		if (this.user != null) {
			buildTables(allowMultipleSelection);
			setupGUI(rep, defaultToShowingAll);
		}
	}

	private void buildTables(boolean allowMultipleSelection) {
		// Passing this as the callback routes table selection and click events to the
		// doSomethingWhenTable methods below.
		HBTableMetaData data = Representative.getMetaData(user, this, Representative.MDI_BASIC);
		if (allowMultipleSelection) {
			data.setSelectionModeMultiple();
		} else {
			data.setSelectionModeSingle();
		}
		table = new HBTable(data);
		scrollPane_3.setViewportView(table);
	}

	private void setupGUI(Representative rep, boolean defaultToShowingAll) {
		// These ids drive the filter in updateList: null means no company filter, while 0 and 1
		// become Boolean false and true through BooleanUtils.
		cbAll.setId(null);
		cbNotLinkedToACompany.setId(0);
		cbLinkedToACompany.setId(1);

		buttonGroupFilter.add(cbAll);
		buttonGroupFilter.add(cbNotLinkedToACompany);
		buttonGroupFilter.add(cbLinkedToACompany);
		buttonGroupFilter.addActionListenerToAll(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateList(null);
			}
		});
		// The linked filter is the default; with defaultToShowingAll, the All button is then
		// selected as well.
		buttonGroupFilter.setSelectedButtonId(cbLinkedToACompany.getId());
		if (defaultToShowingAll) {
			cbAll.setSelected(true);
		}

		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateList(null);
			}
		});
		
		btnSelect.setVisible(useToSelectARepresentative);
		// The first load preselects rep if it is given; repSelected then derives the button states
		// and selectedReps from what the table actually selected.
		updateList(rep);
		repSelected();
		// Enter triggers Select, which is enabled only while a row is selected.
		Utils.setDefaultButton(btnSelect);
	}



	private void buildGUI() {
		setTitle("Representative Management");

		setBounds(100, 100, 1394, 776);

		HBPanel contentPane = new HBPanel(new Object());
		// Null layout, so every component is placed by the fixed setBounds pixel values below.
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
		btnClose.setBounds(1145, 660, 200, 60);
		contentPane.add(btnClose);
		lblCompaniesToOrder.setBounds(24, 69, 571, 16);
		contentPane.add(lblCompaniesToOrder);
		lblCompaniesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));
		scrollPane_3.setBounds(24, 88, 1111, 632);

		contentPane.add(scrollPane_3);

		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBounds(1145, 88, 60, 60);
		contentPane.add(btnAdd);

		btnRemove.setFontSize(35);
		btnRemove.setBounds(1285, 88, 60, 60);
		contentPane.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				repRemove();
			}
		});
		btnRemove.setEnabled(false);
		btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEdit.setFontSize(35);
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				repEdit();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1215, 88, 60, 60);

		contentPane.add(btnEdit);

		btnSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				repSelect();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1145, 589, 200, 60);
		contentPane.add(btnSelect);

		HBLabel lblSearch = new HBLabel("Representatives");
		lblSearch.setText("Search:");
		lblSearch.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblSearch.setBounds(24, 29, 53, 33);
		contentPane.add(lblSearch);

		txtSearch = new JTextField();
		// Each key release reloads the table from the database with the current text.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				search();
			}
		});
		txtSearch.setBounds(76, 29, 519, 33);
		contentPane.add(txtSearch);
		txtSearch.setColumns(10);

		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				repAdd();
			}
		});

		cbAll.setBounds(884, 18, 257, 18);
		contentPane.add(cbAll);

		cbLinkedToACompany.setBounds(884, 40, 257, 18);
		contentPane.add(cbLinkedToACompany);

		cbNotLinkedToACompany.setBounds(884, 61, 257, 18);
		contentPane.add(cbNotLinkedToACompany);

		cbActiveOnly.setBounds(603, 29, 103, 34);
		contentPane.add(cbActiveOnly);

		HBButton btnSave_1 = new HBButton("Record<br>Interaction<br>With A Rep");
		btnSave_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recordInteraction();
			}
		});
		btnSave_1.setBounds(1145, 237, 200, 109);
		contentPane.add(btnSave_1);

		HBButton btnSave_1_1 = new HBButton("View<br>Rep<br>Interactions");
		btnSave_1_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewInteraction();
			}
		});
		btnSave_1_1.setBounds(1145, 359, 200, 109);
		contentPane.add(btnSave_1_1);
		
		HBLabel lblCompaniesToOrder_1 = new HBLabel("Search by first name, last name, email or cell phone number");
		lblCompaniesToOrder_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblCompaniesToOrder_1.setFontColorToYellow();
		lblCompaniesToOrder_1.setBounds(76, 11, 571, 16);
		contentPane.add(lblCompaniesToOrder_1);
	}

	/**
	 * Clearing the selection makes getRepresentatives return null and getRepresentative return
	 * null after a close, so the caller can tell closing apart from selecting.
	 */
	@Override
	protected void close() {
		selectedReps = null;
		super.close();
	}

	private void search() {
		updateList(null);
	}

	/**
	 * Hides the dialog without clearing selectedReps, so the getters still return the chosen
	 * representatives afterwards.
	 */
	protected void repSelect() {
		selectedReps = getSelectedRepresentatives();
		setVisible(false);
	}

	// Edit an existing representative
	protected void repEdit() {
		// Edits only the single selected object; a non-null result from the edit dialog replaces
		// the selected row in place, while null leaves the row unchanged.
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a representative.");
		} else {
			Representative r = (Representative) hbo;
			try {
				DialogRepresentativeEdit d = new DialogRepresentativeEdit(this.user, r);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				r = d.getRepresentative();
				if (r != null) {
					table.updateSelectedRow(r);
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(e);
			}
		}
	}

	/**
	 * Remove, edit and select are enabled only while at least one row is selected.
	 */
	protected void repSelected() {
		LinkedHashMap<Integer, Representative> r = getSelectedRepresentatives();
		btnRemove.setEnabled(r != null && r.size() > 0);
		btnEdit.setEnabled(r != null && r.size() > 0);
		btnSelect.setEnabled(r != null && r.size() > 0);
		selectedReps = r;
	}

	/**
	 * Keyed by id in the order getSelectedObjects yields them, so the same id appears only once;
	 * with no selection the map is empty, not null.
	 */
	private LinkedHashMap<Integer, Representative> getSelectedRepresentatives() {
		LinkedHashMap<Integer, Representative> reps = new LinkedHashMap<Integer, Representative>();
		for (HBObject hbo : table.getSelectedObjects()) {
			Representative r = (Representative) hbo;
			reps.put(r.getId(), r);
		}
		return reps;
	}

	public LinkedHashMap<Integer, Representative> getRepresentatives() {
		return selectedReps;
	}

	/**
	 * Returns the first entry in insertion order, so with multiple selection the other
	 * representatives are ignored.
	 */
	public Representative getRepresentative() {
		if (selectedReps != null && selectedReps.size() > 0) {
			return selectedReps.values().iterator().next();
		} else {
			return null;
		}
	}

	/**
	 * Asks for confirmation once, and a second time only when companies are linked. fb2 starts at
	 * 0, the value of JOptionPane.YES_OPTION, so a representative with no companies is removed
	 * after the first Yes. For a rep linked to two companies, both names are listed, and answering
	 * No there leaves everything unchanged.
	 */
	protected void repRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a representative.");
		} else {
			Representative r = (Representative) hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this representative?",
					"Remove Representative", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				LinkedHashMap<Integer, Company> companies = db.getCompaniesForRepresentative(r.getId());
				int fb2 = 0;
				if (companies.size() > 0) {
					StringBuffer sb = new StringBuffer(
							"<html>This representative is linked to the following companies:<br>");
					for (Company c : companies.values()) {
						sb.append(c.getName() + "<br>");
					}
					sb.append("<br><br>Are you sure you want to remove the rep?</html>");
					fb2 = JOptionPane.showConfirmDialog(this, sb.toString(), "Unlink rep from companies?",
							JOptionPane.YES_NO_OPTION);
				}
				if (fb2 == JOptionPane.YES_OPTION) {
					// The representative is deleted, then its company links for this type are
					// deleted, then the row is dropped from the table without reloading.
					db.removeRepresentative(r.getId());
					db.removeAllRepresentativeToCompanyLink(type, null, r.getId());
					table.removeSelectedRow();
				}
			}
		}
	}

	/**
	 * Opens an interaction dialog for the current user and the selected representative; with no
	 * selection it only shows an error.
	 */
	protected void recordInteraction() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			Representative rep = (Representative) hbo;
			try {
				RepInteraction repInteraction = new RepInteraction(user.getId(), rep.getId());
				DialogRepresentativeInteraction d = new DialogRepresentativeInteraction(user, repInteraction);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} catch (ExceptionSmokeBasic e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		} else {
			Utils.showMessageError("Select a Representative.");
		}
	}

	/**
	 * Opens the viewer even when no row is selected, in which case it passes a null
	 * representative.
	 */
	protected void viewInteraction() {
		Representative rep = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			rep = (Representative) hbo;
		}

		try {
			DialogRepresentativeInteractionsViewer d = new DialogRepresentativeInteractionsViewer(user, rep);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	// Add a new representative
	protected void repAdd() {
		try {
			Representative rep = new Representative(type, company);
			DialogRepresentativeEdit d = new DialogRepresentativeEdit(user, rep);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			rep = d.getRepresentative();
			if (rep != null) {
				LOGGER.info((rep.getId()) + " -> " + rep);
			}
			updateList(d.getRepresentative());
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * The target row defaults to the current selection, so a reload caused by a filter change
	 * keeps the same representative selected when it is still listed.
	 */
	private void updateList(Representative repToSelect) {
		if (repToSelect == null) {
			HBObject hbo = table.getSelectedObject();
			if (hbo != null) {
				repToSelect = (Representative) hbo;
			}
		}

		table.clear();

		// A blank or whitespace-only search becomes null.
		String search = txtSearch.getText().trim();
		if (search.length() == 0) {
			search = null;
		}

		// Radio id to filter: id 0 gives false, id 1 gives true, and null (the All button) stays
		// null.
		Integer id = buttonGroupFilter.getSelectedButtonId();
		Boolean linkedToACompany = null;
		if (id != null) {
			linkedToACompany = BooleanUtils.toBooleanObject(id);
		}

		LinkedHashMap<Integer, Representative> reps = db.representativesGet(type, search, linkedToACompany, cbActiveOnly.isSelected());
		// index records the position of repToSelect among the loaded rows. For example, with rows
		// A, B and C and repToSelect B, index becomes 1. If repToSelect is not listed, index stays
		// 0 and the first row is selected.
		int index = 0;
		int count = 0;
		for (Representative r : reps.values()) {
			table.addRow(r);
			if (null != repToSelect && r.getId().equals(repToSelect.getId())) {
				index = count;
			}
			count++;
		}

		// Rebuilt on every reload, so it holds at most the target representative until the next
		// selection event.
		selectedReps = new LinkedHashMap<Integer, Representative>();
		if (repToSelect != null) {
			Utils.selectRow(table, index);
			selectedReps.put(repToSelect.getId(), repToSelect);
		}

		// A lone result is selected automatically so it can be edited or selected at once.
		if (table.getRowCount() == 1) {
			Utils.selectAllRows(table);
		}
		// For example, "12 Representatives [Active Only] [Show Reps Linked to a Company]"; no
		// company tag is added when All is chosen, since its id is null.
		String s = table.getRowCount() + " Representatives";
		if (cbActiveOnly.isSelected()) {
			s += " [Active Only]";
		}
		if (buttonGroupFilter.getSelectedButtonId() != null) {
			s += " [" + buttonGroupFilter.getSelectedButtonText() + "]";
		}
		lblCompaniesToOrder.setText(s);
	}

	/**
	 * Every selection change refreshes the button states and selectedReps through repSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		repSelected();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * In selection mode, a double-click returns the row just as Select does; otherwise it opens
	 * the editor.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (useToSelectARepresentative) {
			repSelect();
		} else {
			repEdit();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
