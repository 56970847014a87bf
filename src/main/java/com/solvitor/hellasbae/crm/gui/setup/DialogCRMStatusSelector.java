/*
 * Lists the CRM statuses of one level in a table for editing. When the dialog is opened for
 * selection, the user can also pick one or more rows, which a caller reads back through getStatus.
 * The level given to the constructor goes into the table metadata, the database query and every
 * new status. Adding, editing, removing, setting a default and toggling the checkbox each end in
 * load, which fetches the rows from the database again and keeps a row selected. Dragging rows
 * renumbers every status's display order and saves each one.
 */
package com.solvitor.hellasbae.crm.gui.setup;

import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCRMStatusSelector  extends SMoKEDialogNoSecurity implements CallbackHBTable
{
	private static final long serialVersionUID = 2552104037037526494L;
	/**
	 * Database access obtained once in the constructor and used by load, removal and reordering;
	 * makeDefault fetches the global access again.
	 */
	private DatabaseAccessGlobal dbSM = null;
	
	/**
	 * When false, the Select button is hidden and a double click edits instead of selecting.
	 */
	private boolean useForSelection = false;
	/**
	 * Starts at 1 but is always overwritten by the constructor argument before any use.
	 */
	private int level = 1;
	/**
	 * Stays null until select collects a row, so a caller that closes without selecting gets null
	 * from getStatus.
	 */
	private LinkedHashMap<Integer, CRMStatus> statuses = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	private HBButton btnSetDefault = new HBButton("Set<br>Default");
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show active only");
	private HBLabel lblStatus = new HBLabel("Status");
	private HBButton btnSelect = new HBButton("Select");
	
	
	// ----------------------------------------
	public DialogCRMStatusSelector(int level, boolean useForSelection)
	{		
		this.level = level;
		this.useForSelection = useForSelection;
		dbSM = SmokeUtils.getDatabaseGlobal();
		buildGUI();
		setupGUI();
		// buildGUI must run before load, because load reads the table and checkbox it creates;
		// setupGUI sits between them to hide Select unless the dialog is selecting.
		load(null);
	}
	

	//--------------
	private void setupGUI() 
	{
		btnSelect.setVisible(useForSelection);
	}
	
	// -----
	private void buildGUI() 
	{	
		setTitle("CRM - Status Viewer");	
		setBounds(1, 1, 740, 457);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
			
		//--- BUTTON CLOSE ----------------------
		HBButton btnClose = new HBButton("Close");	
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{				
				close();
			}
		});
		btnClose.setBounds(274, 336, 176, 60);
		contentPanel.add(btnClose);
		
		//--- LABEL --------------------
		lblStatus.setBounds(23, 24, 479, 16);
		contentPanel.add(lblStatus);
		
		//--- TABLE --------------------
		JScrollPane spStores = new JScrollPane();
		spStores.setBounds(23, 51, 613, 274);
		contentPanel.add(spStores);
		// The level is passed to the metadata along with this dialog as the table callback.
		table = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_DETAILED, level));
		spStores.setViewportView(table);
		
		//--- BUTTON ADD ----------------------
		HBButton btnAdd = new HBButton("+");
		btnAdd.setBounds(646, 51, 52, 52);
		contentPanel.add(btnAdd);
			
		//--- BUTTON EDIT ----------------------
		btnEdit.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				editStatus();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(646, 114, 52, 52);
		contentPanel.add(btnEdit);
			
		//--- BUTTON ADD ----------------------
		btnAdd.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				addStatus();
			}
		});
			
		//--- CHECKBOX SHOW ACTIVE ONLY ----------------
		chckbxShowActiveOnly.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				load(null);
			}
		});		
		chckbxShowActiveOnly.setSelected(true);
		chckbxShowActiveOnly.setBounds(499, 23, 137, 22);
		contentPanel.add(chckbxShowActiveOnly);
		
		//--- BUTTON SELECT ---------------------
		btnSelect.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{				
				select();
			}
		});	
		btnSelect.setBounds(460, 336, 176, 60);
		contentPanel.add(btnSelect);
		
		//--- BUTTON REMOVE ----------------------
		btnRemove.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				statusRemove();
			}
		});
		btnRemove.setEnabled(false);
		btnRemove.setBounds(646, 177, 52, 52);
		contentPanel.add(btnRemove);
		
		//--- BUTTON SET DEFAULT ----------------------
		btnSetDefault.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{			
				makeDefault();				
			}
		});
		btnSetDefault.setEnabled(false);
		btnSetDefault.setBounds(23, 336, 176, 60);
		contentPanel.add(btnSetDefault);
	}
	
	// --------------------------------------------	
	protected void select() 
	{
		// All highlighted rows, not just the first, so several statuses can be returned at once.
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		
		if (hbos.size() == 0)
		{
			Utils.showMessageError("Must select one or more rows.");			
		}
		else
		{
			// A fresh map on each call, so a second Select replaces the earlier result instead of
			// adding to it.
			statuses = new LinkedHashMap<>();
			
			for (HBObject hbo: hbos)			
			{
				// Rows that are not CRMStatus are skipped; each kept status is keyed by its id, so
				// two rows with the same id leave one entry.
				if (hbo instanceof CRMStatus)
				{
					CRMStatus status = (CRMStatus)hbo;
					statuses.put(status.getId(), status);
					super.close();
				}
			}
		}
	}

	// ---------------------------------------------------------
	public LinkedHashMap<Integer, CRMStatus> getStatus() 
	{
		// Returns null if select never filled the map.
		return statuses;
	}

	protected void editStatus() 
	{
		// The selected status goes straight to the editor, and load(c) afterwards selects it again
		// after the rows are fetched.
		CRMStatus c = (CRMStatus)table.getSelectedObject(); 	
		
		DialogCRMStatusEditor d = new DialogCRMStatusEditor(c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		load(c);
	}
	
	protected void addStatus() 
	{
		// A new status is built with a null id, a placeholder name and this dialog's level before
		// the editor opens; load then selects whatever the editor returns.
		CRMStatus status = new CRMStatus(null, "<NEW STATUS>", 0, true, false, null, null, level);
		DialogCRMStatusEditor d = new DialogCRMStatusEditor(status);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		load(d.getCRMStatus());
	}
	
	protected void statusRemove()
	{
		CRMStatus c = (CRMStatus)table.getSelectedObject(); 
		
		// Deletes only when a row is selected and isNotUsed reports it unused; the table reloads
		// in every case.
		if (c != null && c.isNotUsed(dbSM, this))
			c.delete(dbSM);
		
		load(null);
	}
		
	@Override
	protected void close() 
	{
		super.close();
	}

	
	//-------------------------------------------
	private void load(CRMStatus profileToSelect)
	{		
		// Null means keep the currently selected row across the clear, the same rule the profile
		// viewer follows.
		if (profileToSelect == null)
			profileToSelect = (CRMStatus)table.getSelectedObject();
		
		table.clear();
		
		// The query takes both the level and the active-only flag, so toggling the checkbox
		// fetches the rows again.
		LinkedHashMap<Integer, CRMStatus> stores = dbSM.crmStatusGet(level, chckbxShowActiveOnly.isSelected());
		int active = 0;
		int inactive = 0;
		for (CRMStatus s : stores.values())
		{
			if (s.isActive())
				active++;
			else
				inactive++;
			
			table.addRow(s);	
		}
		
		// Example: 4 active and 1 inactive with the checkbox off gives "Stores | ACTIVE=4 |
		// INACTIVE=1 | TOTAL=5".
		String s = "Stores | ACTIVE=" + active;
		
		if (chckbxShowActiveOnly.isSelected())
			s = s + " [ONLY SHOWING ACTIVE]";
		else
			s = s + " | INACTIVE=" + inactive + " | TOTAL=" + (active + inactive);
		
		lblStatus.setText(s);
		
		table.selectObjectWithId(profileToSelect);
	}
	

	//----------------------------------------------------------------------	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		// Edit and remove depend only on the table's metadata index, which buildGUI sets from
		// MDI_DETAILED, while set default needs a selected row.
		btnEdit.setEnabled(CRMStatus.MDI_DETAILED == table.getMetaDataIndex());
		btnRemove.setEnabled(CRMStatus.MDI_DETAILED == table.getMetaDataIndex());
		btnSetDefault.setEnabled(selectedObject != null);
	}

	//------------------------------------------------------------------------------------------		
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent event,	HBObject selectedObject) 
	{
		// In selection mode a double click confirms the choice instead of opening the editor.
		if (useForSelection)
			select();
		else
			editStatus();
	}


	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
		// Numbers the rows from 0 in the table's current order, so the rows after a drag get
		// display orders 0, 1, 2 and so on, and each status is written back.
		int i = 0;
		for (HBObject hbo : table.getObjects())
		{
			CRMStatus status = (CRMStatus)hbo;
			status.setDisplayOrder(i++);			
			status.updateOrInsert(dbSM);
		}
	}

	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }


	//-------------------------------
	private void makeDefault() 
	{
		// we need to select exact one
		LinkedList<HBObject> ids = table.getSelectedObjects();
		
		// Exactly one row is needed; more than one, or none, shows an error and changes nothing.
		if (ids.size() > 1)
		{
			Utils.showMessageError("Select a single status to make it the default.");
		}
		else if (ids.size() == 0)
		{
			Utils.showMessageError("Must select a status.");
		}
		else
		{
			HBObject hbo = ids.iterator().next();
			CRMStatus status = (CRMStatus)hbo;			
			// The status is marked default on the object and through the database, then the table
			// reloads with it selected.
			status.setDefaultOption(true);
			SmokeUtils.getDatabaseGlobal().crmStatusSetDefault(status);
			load(status);
		}
	}
}
