/*
 * Lists the analytic selling modes stored in the database in a table and lets the user add, edit,
 * delete or mark one as the default. Add and edit open the editor dialog, remove deletes after a
 * confirmation, and set default runs two SQL updates. Each of these actions reloads the table
 * while keeping the current row selected. Closing is refused until the database holds a default
 * mode, and isModified tells the caller whether a save or a default change happened.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticSellingModes extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -1773123736680710010L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The table is built in buildGUI from the mode metadata with this dialog as its callback,
	 * which routes double clicks to analModeEdit.
	 */
	private HBTable table;
	private HBLabel lblTitle = new HBLabel("Analytic Selling Modes");


	public DialogAnalyticSellingModes(HBUser user)
	{
		super(user);
		buildGUI();
		// Without a user the table is left empty.
		if (user != null)
			load();
	}


	private void load()
	{
		// The selection is captured before clearing and reselected by id after the reload, so the
		// same row stays highlighted. Passing false suppresses the error when nothing is selected.
		AnalyticSellingMode selectedMode = getSelectedMode(false);
		table.clear();
		// Rows are added in the map's iteration order as returned by the database call.
		LinkedHashMap<Integer, AnalyticSellingMode> modes = SmokeUtils.getDB().analyticSellingModesGetAll();
		for (AnalyticSellingMode mode : modes.values())
			table.addRow(mode);
		table.selectObjectWithId(selectedMode);
	}


	private void buildGUI()
	{
		setTitle("Analytic Selling Modes");
		setBounds(10, 10, 1291, 390);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(1090, 284, 158, 46);
		contentPanel.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 68, 1157, 205);
		contentPanel.add(scrollPane);
		table = new HBTable(AnalyticSellingMode.getMetaData(user, this, AnalyticSellingMode.MDI_BASIC));
		scrollPane.setViewportView(table);

		lblTitle.setFontSize(30);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(20, 11, 440, 46);
		contentPanel.add(lblTitle);

		HBButton btnCancel_1 = new HBButton(5);
		btnCancel_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				analModeAdd();
			}
		});
		btnCancel_1.setBounds(1187, 68, 61, 61);
		contentPanel.add(btnCancel_1);

		HBButton btnCancel_1_1 = new HBButton(6);
		btnCancel_1_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				analModeEdit();
			}
		});
		btnCancel_1_1.setBounds(1187, 140, 61, 61);
		contentPanel.add(btnCancel_1_1);

		HBButton btnCancel_1_2 = new HBButton(7);
		btnCancel_1_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				analModeRemove();
			}
		});
		btnCancel_1_2.setBounds(1187, 212, 61, 61);
		contentPanel.add(btnCancel_1_2);

		HBButton btnCancel_2 = new HBButton("Set Default");
		btnCancel_2.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setDefaults();
			}
		});
		btnCancel_2.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel_2.setBounds(20, 284, 158, 46);
		contentPanel.add(btnCancel_2);
	}


	@Override
	protected void close()
	{
		// Close is refused until the database reports a default mode, so the user cannot leave
		// this dialog without one.
		AnalyticSellingMode asm = SmokeUtils.getDB().analyticSellingModesGetDefault();
		if (asm != null)
			super.close();
		else
			Utils.showMessageError("Must select a default Analytic Selling Mode (ASM).");
	}


	protected void analModeRemove()
	{
		AnalyticSellingMode mode = getSelectedMode(true);
		if (mode != null)
		{
			// Modes with negative ids cannot be deleted; the user can only edit them or make
			// another mode the default.
			if (mode.getId() < 0)
				Utils.showMessageError("This mode cannot be deleted.<br><br>You can create a new mode and set it as the default or you can edit this mode.");
			else
			{
				boolean delete = Utils.getUserResponseYesTrueOrNoFalse(this, "Delete?", "Are you sure you want to remove the selected mode?");
				if (delete)
				{
					// Deleting a mode does not set modified.
					mode.delete(SmokeUtils.getDB());
					load();
				}
			}
		}
	}


	protected void analModeEdit()
	{
		AnalyticSellingMode mode = getSelectedMode(true);
		if (mode != null)
		{
			// The editor works on the table's own object. getMode is read once setVisible returns
			// and is non-null unless the editor ended through close.
			DialogAnalyticSellingModeEditor d = new DialogAnalyticSellingModeEditor(user, mode);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			if (d.getMode() != null)
				modified = true;

			// The table is reloaded even after a cancel, so it always reflects what the database
			// holds.
			load();
		}
	}


	protected void analModeAdd()
	{
		// Passing a null mode makes the editor create a new one.
		DialogAnalyticSellingModeEditor d = new DialogAnalyticSellingModeEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		if (d.getMode() != null)
			modified = true;

		load();
	}


	protected void setDefaults()
	{
		AnalyticSellingMode mode = getSelectedMode(true);
		if (mode != null)
		{
			// The order matters: rows with id above -1000 are cleared first and the selected id is
			// set second. Reversing them would clear the new default.
			SmokeUtils.getDB().executeUpdateOrDelete("update analyticsellingmode set defaultMode = 0 where id > -1000");
			SmokeUtils.getDB().executeUpdateOrDelete("update analyticsellingmode set defaultMode = 1 where id = ?", mode.getId(), null);

			modified = true;
			load();
		}
	}


	private AnalyticSellingMode getSelectedMode(boolean showError)
	{
		AnalyticSellingMode mode = null;
		HBObject hbo = table.getSelectedObject();
		// The cast assumes every row in this table is an AnalyticSellingMode.
		if (hbo != null)
			mode = (AnalyticSellingMode) hbo;
		else if (showError)
			Utils.showMessageError("Must select a row.");
		return mode;
	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{

	}


	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}


	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double click does the same as the edit button, including the row check and the reload.
		analModeEdit();
	}


	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}


	/**
	 * Set by a saved add or edit and by setDefaults; deletions leave it unchanged.
	 */
	boolean modified = false;


	public boolean isModified()
	{
		return modified;
	}
}
