/*
 * A dialog that lists the stored ordering modes in a table and lets the user add, copy, edit,
 * delete and choose the default one. loadModes refills the table from the database, keeps the
 * previous selection or falls back to the default row. getDefault finds the flagged default, and
 * when nothing is flagged and exactly one row exists, makes that row the default. Adding stores a
 * new mode with starting values before opening the editor, and deletes it if the editor returns
 * nothing. Select flags the selected row as default and closes while keeping the chosen mode; the
 * Close path clears it.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticOrderingOrderModeViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -4507889779456980094L;
	
	/**
	 * The last mode made default or selected; select leaves it set by calling super.close, while
	 * close resets it to null.
	 */
	private CompanyAnalyticOrderMode mode = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtIntervalDays = new HBTextField("Interval Days", 1, null);
	private HBTable tableCompanyAnalyticOrderMode;
	/**
	 * Both start disabled in setup and are enabled by the table selection callback.
	 */
	private HBButton btnModeRemove = new HBButton("-");
	private HBButton btnModeEdit = new HBButton("*");
	
	public DialogAnalyticOrderingOrderModeViewer(HBUser user) {
		super(user);
		buildGUI();
		setup();
		loadModes();
	}

	private void setup() {
		btnModeRemove.setEnabled(false);
		btnModeEdit.setEnabled(false);
	}

	private void loadModes() {
		// Read before clear so that a reload, for example after setDefault, keeps the same row
		// selected.
		Integer id = tableCompanyAnalyticOrderMode.getSelectedObjectId();
		tableCompanyAnalyticOrderMode.clear();
		LinkedHashMap<Integer, CompanyAnalyticOrderMode> modes = SmokeUtils.getDB().companyAnalyticOrderModeGetAll();
		for(CompanyAnalyticOrderMode mode :modes.values()) {
			tableCompanyAnalyticOrderMode.addRow(mode);
		}
		// Must run after the rows are added, because it scans the table; with a single unflagged
		// row it also flags that row.
		Integer defaultId = getDefault();
		// With no previous selection the default row is selected; this id may itself be null.
		if(id==null) {
			id = defaultId;
		}
		tableCompanyAnalyticOrderMode.selectObjectWithId(id);
	}
	
	protected void select() {
		// Passes false so no message appears here; if nothing is selected but a default exists,
		// getSelectedMode(true) below shows "Must select a mode." and the dialog stays open.
		setDefault(false);
		if(getDefault()!=null) {
			mode = getSelectedMode(true);
			if(mode!=null) {
				super.close();
			}
		}else {
			Utils.showMessageError("Must set a default mode for " + SMoKEMetaData.getSystemName() + " to use.");
		}
	}

	private void setDefault(boolean displayErrorIfNull) {
		mode = getSelectedMode(displayErrorIfNull);
		if(mode!=null) {
			// The table is then refilled from the database, so each row's default flag is shown as
			// stored.
			mode.makeDefaultMode();
			loadModes();
		}
	}

	/**
	 * If several rows are flagged, the last one scanned wins. Example: one row, unflagged, gets
	 * flagged and its id returned; zero rows, or two unflagged rows, return null.
	 */
	private Integer getDefault() {
		Integer defaultId = null;
		for(HBObject hbo :tableCompanyAnalyticOrderMode.getObjects()) {
			CompanyAnalyticOrderMode mode = (CompanyAnalyticOrderMode)hbo;
			if(mode.isDefaultMode()) {
				defaultId = mode.getId();
			}
		}
		if(defaultId==null) {
			if(tableCompanyAnalyticOrderMode.getRowCount()==1) {
				CompanyAnalyticOrderMode mode = (CompanyAnalyticOrderMode)tableCompanyAnalyticOrderMode.getObject(0);
				mode.makeDefaultMode();
				defaultId = mode.getId();
				tableCompanyAnalyticOrderMode.updateRow(0, mode);
			}
		}
		return defaultId;
	}

	/**
	 * Returns null when no row is selected; the error is shown only when asked for.
	 */
	private CompanyAnalyticOrderMode getSelectedMode(boolean displayErrorIfNull) {
		CompanyAnalyticOrderMode mode = null;
		HBObject hbo = tableCompanyAnalyticOrderMode.getSelectedObject();
		if(hbo==null) {
			if(displayErrorIfNull) {
				Utils.showMessageError("Must select a mode.");
			}
		}else {
			mode = (CompanyAnalyticOrderMode)hbo;
		}
		return mode;
	}

	private void buildGUI() {
		setTitle("Company Analytic Ordering Mode Viewer");
		
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(100, 100, 647, 636);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 522, 211, 48);
		contentPanel.add(btnCancel);
		
		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setBounds(241, 522, 211, 48);
		contentPanel.add(btnSelect);
		
		txtIntervalDays.setText("120");
		txtIntervalDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtIntervalDays.setColumns(10);
		txtIntervalDays.setFontSize(30);
		
		JScrollPane spModes = new JScrollPane();
		spModes.setBounds(20, 52, 508, 459);
		contentPanel.add(spModes);
		
		// Passing this dialog as the callback routes the table's selection and click events to the
		// methods below.
		tableCompanyAnalyticOrderMode = new HBTable(CompanyAnalyticOrderMode.getMetaData(user, this, CompanyAnalyticOrderMode.MDI_BASIC));
		spModes.setViewportView(tableCompanyAnalyticOrderMode);
		
		HBLabel lblTitle = new HBLabel("Ordering Modes");
		lblTitle.setFontSize(25);
		lblTitle.setBounds(20, 11, 354, 43);
		contentPanel.add(lblTitle);
		
		HBButton btnModeAdd = new HBButton("+");
		btnModeAdd.setBounds(538, 52, 69, 69);
		contentPanel.add(btnModeAdd);
		
		btnModeEdit.setBounds(538, 132, 69, 69);
		contentPanel.add(btnModeEdit);
		
		btnModeRemove.setBounds(538, 212, 69, 69);
		contentPanel.add(btnModeRemove);
		
		HBButton btnDefaultSet = new HBButton("Set<br>Default");
		btnDefaultSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDefault(true);
			}
		});
		btnDefaultSet.setSmallButton();
		btnDefaultSet.setBounds(538, 442, 69, 69);
		contentPanel.add(btnDefaultSet);
		
		HBButton btnDefaultSet_1 = new HBButton("Make<br>Copy");
		btnDefaultSet_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeCopy();
			}
		});
		btnDefaultSet_1.setSmallButton();
		btnDefaultSet_1.setBounds(538, 292, 69, 69);
		contentPanel.add(btnDefaultSet_1);
		
		btnModeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeAdd();
			}
		});
		
		btnModeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeRemove();
			}
		});
		
		btnModeEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				modeEdit();
			}
		});		
	}
	
	protected void modeCopy() {
		CompanyAnalyticOrderMode mode = getSelectedMode(true);
		if(mode!=null) {
			CompanyAnalyticOrderMode modeCopy = mode.copy();
			// The copy is stored first and then appended as a new row; the selection does not move
			// to it.
			modeCopy.updateOrInsert(SmokeUtils.getDB());
			tableCompanyAnalyticOrderMode.addRow(modeCopy);
		}
	}

	protected void modeRemove() {
		CompanyAnalyticOrderMode mode = getSelectedMode(true);
		if(mode!=null) {
			// Negative ids are treated as system modes and refused; an id of zero can be deleted.
			if(mode.getId()>=0) {
				int fb = Utils.getUserResponseYesOrNo(this, "Delete?", "Are you sure want to delete this mode?");
				if(fb == JOptionPane.YES_OPTION) {
					mode.delete(SmokeUtils.getDB());
					tableCompanyAnalyticOrderMode.removeSelectedRow();
				}
			}else {
				Utils.showMessageError("System modes cannot be deleted.<br><br>Make a copy and make your changes to the copy.");
			}
		}
	}

	protected void modeEdit() {
		CompanyAnalyticOrderMode mode = getSelectedMode(true);
		if(mode!=null) {
			DialogAnalyticOrderingOrderModeEditor d = new DialogAnalyticOrderingOrderModeEditor(user,mode);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result from the editor leaves the table row unchanged.
			mode = d.getCompanyAnalyticOrderMode();
			if(mode!=null) {
				tableCompanyAnalyticOrderMode.updateSelectedRow(mode);
			}
		}
	}

	protected void modeAdd() {
		DialogTextInput dialogTextInput = new DialogTextInput(user, "Mode Name", "What is the name for this mode?", "",true, false, false, null);
		dialogTextInput.setLocationRelativeTo(this);
		dialogTextInput.setVisible(true);
		String name = dialogTextInput.getTextReturnEmptyIfNull();
		// A cancelled input yields an empty string, so it falls into this check; "ab" is rejected,
		// while "abc" passes.
		if(name.length()<3) {
			Utils.showMessageInformation("Must input at least 3 letters for the mode name.");
		}else {
			// Created as non-default and stored before editing, so the editor works on a saved
			// record.
			CompanyAnalyticOrderMode mode = new CompanyAnalyticOrderMode(null,name,false,0d,-1,-2,-3,-1,true,20,60,20);
			mode.updateOrInsert(SmokeUtils.getDB());
			DialogAnalyticOrderingOrderModeEditor d = new DialogAnalyticOrderingOrderModeEditor(user,mode);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			CompanyAnalyticOrderMode modeReturned = d.getCompanyAnalyticOrderMode();
			if(modeReturned!=null) {
				tableCompanyAnalyticOrderMode.addRow(modeReturned);
			}else {
				// Cancelling the editor removes the record just stored, so no unfinished mode
				// remains.
				mode.delete(SmokeUtils.getDB());
			}
		}
	}

	@Override 
	public void close() {
		// Clearing mode means the Close path leaves no chosen mode behind.
		mode = null;
		super.close();
	}
	
	/**
	 * True only when exactly one row is flagged; zero or several flagged rows give false.
	 */
	private boolean defaultIsSet() {
		int defaultCount = 0;
		for(HBObject hbo :tableCompanyAnalyticOrderMode.getObjects()) {
			CompanyAnalyticOrderMode mode = (CompanyAnalyticOrderMode)hbo;
			if(mode.isDefaultMode()) {
				defaultCount++;
			}
		}
		return defaultCount==1;
	}

	/**
	 * A null mode counts as not editable.
	 */
	private boolean isEditable(CompanyAnalyticOrderMode mode) {
		boolean editable = false;
		if(mode!=null) {
			editable = mode.isEditable(user);
		}
		return editable;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,HBObject selectedCellObject) {
		// Comparing metadata indexes limits the handling to events from the modes table.
		if (table.getMetaDataIndex()==tableCompanyAnalyticOrderMode.getMetaDataIndex()) {
			boolean enabled = isEditable((CompanyAnalyticOrderMode)selectedObject);
			btnModeRemove.setEnabled(enabled);
			// Edit is enabled for any selected row, while remove depends on whether the user may
			// edit that mode.
			btnModeEdit.setEnabled(true);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click opens the editor just as the edit button does.
		modeEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
