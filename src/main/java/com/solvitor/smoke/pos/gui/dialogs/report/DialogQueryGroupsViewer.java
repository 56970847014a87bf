/*
 * Shows report query groups of one kind in a table and lets the user add, rename, toggle active or
 * pick one. The constructor builds the table from metadata chosen by typeToLoad, and later
 * handlers read it back through getMetaDataIndex to tell system groups (MDI_BASIC) from user
 * groups. load refills the table from the database, and it runs again whenever the active-only
 * check box changes. The toggle, rename and remove handlers each take the selected row and refuse
 * any row whose makeBackgroundGray is true. Toggle and rename then write the change through
 * updateOrInsert and refresh that row in place. In selection mode the chosen group is kept in
 * reportQueryGroup, for the caller to read after the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryGroup;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogQueryGroupsViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * Holds the dialog's result: only select sets it, and close sets it back to null.
	 */
	private ReportQueryGroup reportQueryGroup = null; 
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableCustomQueryGroup;
	private HBButton btnEdit;
	/**
	 * It is ticked in the constructor before the first load, so the list starts with active groups
	 * only.
	 */
	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active");

	/**
	 * Create the dialog.
	 * @param useForSelection If you plan on selecting something from this dialog (see: getReportQueryGroup())
	 * or if it is only for maintenance and display.
	 */
	public DialogQueryGroupsViewer(HBUser user, int typeToLoad, boolean useForSelection) {
		super(user);
		// Only the title depends on typeToLoad here; the same value also picks the table metadata
		// below, which load and objectNew later read back.
		if(typeToLoad == ReportQueryGroup.MDI_BASIC) {
			setTitle("System Query Groups");
		} else {
			setTitle("Custom Query Groups");
		}
		setBounds(100, 100, 1000, 663);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(23, 41, 702, 569);
			contentPanel.add(scrollPane);
			// The dialog passes itself as the table callback, so double-clicks reach
			// doSomethingWhenTableIsDoubleClicked and open the rename prompt.
			HBTableMetaData data = ReportQueryGroup.getMetaData(user, this, typeToLoad);
			tableCustomQueryGroup = new HBTable(data); 
			scrollPane.setViewportView(tableCustomQueryGroup);
		}
		
		btnEdit = new HBButton("*");
		btnEdit.setFontSize(50);
		btnEdit.setBounds(816, 41, 71, 71);
		contentPanel.add(btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				objectEdit();
			}

		});
		
		HBButton btnNew = new HBButton("+");
		btnNew.setVerticalAlignment(SwingConstants.TOP);
		btnNew.setFontSize(40);
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				objectNew();
			}

		});
		btnNew.setBounds(735, 41, 71, 71);
		contentPanel.add(btnNew);

		
		HBButton btnRemove = new HBButton("-");
		btnRemove.setFontSize(50);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				objectRemove();
			}

		});
		btnRemove.setBounds(897, 41, 71, 71);
		contentPanel.add(btnRemove);
		
		String buttonText = "Close";
		// In selection mode this button reads Cancel, because leaving through it returns no group.
		if(useForSelection) {
			buttonText = "Cancel";
		}
		HBButton btnCancel = new HBButton(buttonText);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		
		btnCancel.setBounds(735, 539, 233, 71);
		contentPanel.add(btnCancel);
		chckbxOnlyShowActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				load();
			}
		});
		chckbxOnlyShowActive.setSelected(true);
		
		chckbxOnlyShowActive.setBounds(23, 11, 149, 23);
		contentPanel.add(chckbxOnlyShowActive);
		
		HBButton button = new HBButton("Toggle<br>Active");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				toggleActive();
			}
		});
		button.setBounds(735, 121, 233, 71);
		contentPanel.add(button);
		
		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSelect.setBounds(735, 457, 233, 71);
		contentPanel.add(btnSelect);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		
		
		// Select appears only in selection mode, and it is the only control that sets
		// reportQueryGroup.
		btnSelect.setVisible(useForSelection);
		// This must come after the table is created, because load clears and fills
		// tableCustomQueryGroup.
		load();
	}
	
	/**
	 * The ReportQueryGroup that the user selected or null if nothing was selected.
	 * @return
	 */
	public ReportQueryGroup getReportQueryGroup() {
		return reportQueryGroup;
	}
	
	@Override
	protected void close() {
		// Clearing the field here means that leaving through Close or Cancel gives null from
		// getReportQueryGroup, even if a row was highlighted.
		reportQueryGroup = null;
		super.close();
	}
	
	/**
	 * Stores the highlighted row as the result, then closes through super.close, which skips this
	 * class's close so the stored value is not wiped. With no row selected it shows a message and
	 * closes anyway.
	 */
	protected void select() {
		HBObject hbo = tableCustomQueryGroup.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
			
		} else {
			reportQueryGroup = (ReportQueryGroup)hbo;
		}
		super.close();
	}

	protected void toggleActive() {
		HBObject hbo = tableCustomQueryGroup.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			ReportQueryGroup rqg = (ReportQueryGroup)hbo;
			// A true makeBackgroundGray marks a row as a system group, and the message says such
			// groups cannot be toggled.
			if(rqg.makeBackgroundGray()) {
				JOptionPane.showMessageDialog(this, "Unable to toggle system query groups.");
			} else {
				rqg.toggleActive();
				// The new state is written to the database first; only then is the displayed row
				// replaced.
				rqg.updateOrInsert(SmokeUtils.getDB());
				tableCustomQueryGroup.updateSelectedRow(rqg);
			}
		}
		
	}

	protected void objectNew() {
		// New groups can only go into the user list, never into the system list.
		if(tableCustomQueryGroup.getMetaDataIndex() == ReportQueryGroup.MDI_BASIC) {
			JOptionPane.showMessageDialog(this, "Cannot create a system group.");
		} else {
			// If the prompt is cancelled it returns null and nothing is added; an empty name is
			// accepted.
			String name = JOptionPane.showInputDialog("What is the name for this query group?", "");
			if(name != null) {
				// The current row count goes in as the third argument, so with 5 rows shown the
				// new group gets 5. With active-only ticked, hidden rows are not counted.
				ReportQueryGroup rqg = new ReportQueryGroup(null, name, tableCustomQueryGroup.getRowCount(), true);
				rqg.updateOrInsert(SmokeUtils.getDB());
				tableCustomQueryGroup.addRow(rqg);
			}
		}
	}

	protected void objectEdit() {
		HBObject hbo = tableCustomQueryGroup.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
			
		} else {
			ReportQueryGroup rqg = (ReportQueryGroup)hbo;
			if(rqg.makeBackgroundGray()) {
				JOptionPane.showMessageDialog(this, "Unable to edit.");
			} else {
				// The prompt starts out filled with the group's current toString text.
				String name = JOptionPane.showInputDialog("What is the new display name for this query group?", rqg.toString());
				if(name != null) {
					rqg.setDisplayName(name);;
					rqg.updateOrInsert(SmokeUtils.getDB());
					tableCustomQueryGroup.updateSelectedRow(rqg);
				}
			}
		}
	}

	protected void objectRemove() {
		HBObject hbo = tableCustomQueryGroup.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
			
		} else {
			ReportQueryGroup rqg = (ReportQueryGroup)hbo;
			if(rqg.makeBackgroundGray()) {
				JOptionPane.showMessageDialog(this, "Unable to edit.");
			} else {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this query group?", "Are you sure?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION) {
					JOptionPane.showMessageDialog(this, "Not yet implemented.");
				}
			}
		}
	}

	/**
	 * Clears the table, then fetches every group of the table's kind, passing the check box state
	 * as the active-only filter. Because the rows are cleared first, each call rebuilds the list
	 * instead of adding to it.
	 */
	private void load() {
		tableCustomQueryGroup.clear();
		LinkedList<ReportQueryGroup> reportQueryGroups = null;
		if(tableCustomQueryGroup.getMetaDataIndex() == ReportQueryGroup.MDI_BASIC) {
			reportQueryGroups = SmokeUtils.getDB().reportQueryGroupGetAll(chckbxOnlyShowActive.isSelected());
		} else {
			reportQueryGroups = SmokeUtils.getDB().reportQueryGroupUserGetAll(chckbxOnlyShowActive.isSelected());
		}		
		for(ReportQueryGroup rqg : reportQueryGroups) {
			tableCustomQueryGroup.addRow(rqg);
		}
	}

	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent listSelectionEvent, HBObject selectedObject, HBObject selectedCellObject) {
		// Do nothing		
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Do nothing		
	}


	/**
	 * A double-click does the same thing as the edit button.
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		objectEdit();		
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Do nothing
	}
}
