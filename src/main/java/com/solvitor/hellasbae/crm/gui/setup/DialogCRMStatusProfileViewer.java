/*
 * Shows CRM status profiles in a table and lets the user add or edit one, or mark one as the
 * default, reloading the table after each change. The constructor builds the widgets and then
 * fills the table. Every reload goes through updateList, which keeps the current or the given
 * profile selected. Table callbacks enable the edit and default buttons only while a row is
 * selected, and a double click takes the same edit path as the edit button. The active-only
 * checkbox is passed to the database query on each reload, so toggling it fetches the rows again.
 */
package com.solvitor.hellasbae.crm.gui.setup;

import com.solvitor.hellasbae.crm.data.CRMStatusProfile;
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
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCRMStatusProfileViewer extends SMoKEDialogNoSecurity implements CallbackHBTable
{
	private static final long serialVersionUID = -2792070027834455728L;
	/**
	 * Database access obtained once in the constructor; updateList queries through it, while
	 * makeDefault fetches the global access again.
	 */
	private DatabaseAccessGlobal dbSystemManager = null;
	private HBUser user = null;
	
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Created in buildGUI and null until then, so updateList can only run after buildGUI.
	 */
	private HBTable table = null;
	private HBButton btnSetDefault = new HBButton("Set<br>Default");
	private HBButton btnEdit = new HBButton("*");
	/**
	 * Set selected in buildGUI, so the first load asks for active profiles only.
	 */
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show active only");
	private HBLabel lblStores = new HBLabel("Stores");
	
	// ----------------------------------------
	public DialogCRMStatusProfileViewer(HBUser user)
	{	
		this.user = user;
		this.dbSystemManager = SmokeUtils.getDatabaseGlobal();
		// Order matters: updateList reads the table and checkbox that buildGUI creates, so
		// building must come first; null means keep whatever row is already selected.
		buildGUI();
		setupGUI();
		updateList(null);
	}
	

	//--------------
	private void setupGUI() 
	{
		// stub
	}
	
	// -----
	private void buildGUI() 
	{	
		setTitle("CRM - Status Profiles");	
		setBounds(1, 1, 740, 457);
		// With no layout manager, every child below is positioned and sized only through its
		// setBounds call.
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
		btnClose.setBounds(460, 336, 176, 60);
		contentPanel.add(btnClose);
		
		//--- LABEL --------------------
		lblStores.setBounds(23, 24, 479, 16);
		contentPanel.add(lblStores);
		
		//--- TABLE --------------------
		JScrollPane spStores = new JScrollPane();
		spStores.setBounds(23, 51, 613, 274);
		contentPanel.add(spStores);
		// This dialog is passed into the table metadata as the callback, so selection and click
		// events come back to the methods at the end of this class.
		table = new HBTable(CRMStatusProfile.getMetaData(null, this, CRMStatusProfile.MDI_DETAILED));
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
				profileEdit();
			}
		});
		// Stays disabled until doSomethingWhenTableIsSelected sees a selected row.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(646, 114, 52, 52);
		contentPanel.add(btnEdit);
			
		//--- BUTTON ADD ----------------------
		btnAdd.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				profileAdd();
			}
		});
			
		//--- CHECKBOX SHOW ACTIVE ONLY ----------------
		chckbxShowActiveOnly.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				updateList(null);
			}
		});		
		chckbxShowActiveOnly.setSelected(true);
		chckbxShowActiveOnly.setBounds(499, 23, 137, 22);
		contentPanel.add(chckbxShowActiveOnly);
		
		//--- BUTTON SET DEFAULT ------------------------
		btnSetDefault.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{			
				makeDefault();				
			}
		});		
		btnSetDefault.setSmallButton();
		btnSetDefault.setEnabled(false);
		btnSetDefault.setBounds(23, 336, 176, 60);
		contentPanel.add(btnSetDefault);
	}

	
	//-----------------------------
	protected void profileEdit() 
	{
		// Takes the highlighted row; this method is reached from the edit button or a double
		// click.
		CRMStatusProfile c = (CRMStatusProfile)table.getSelectedObject(); 
				
		// A user id of 0 skips the ownership check; any other user may edit only profiles whose
		// stored user id equals their own, and a profile with no user id is refused.
		if (user.getId() != 0)
		{
			if (c.getUserId() == null || !c.getUserId().equals(user.getId()))
			{
				Utils.showMessageError("Only " + user.getName() + " can edit this profile.");
				return;
			}
		}
				
		DialogCRMStatusProfileEditor d = new DialogCRMStatusProfileEditor(user, c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Reads the editor's result after setVisible returns; when it is null the list is left as
		// it is.
		c = d.getCRMStatusProfile();
		
		if (c != null)
			updateList(c);
	}


	//-----------------------------
	protected void profileAdd() 
	{
		DialogCRMStatusProfileEditor d = new DialogCRMStatusProfileEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// Reloads even when the editor returns null, in which case updateList falls back to the
		// current selection.
		updateList(d.getCRMStatusProfile());
	}
	
	
	//-----------------------------
	@Override
	protected void close() 
	{
		super.close();
	}


	//------------------------------
	protected void makeDefault() 
	{
		// With nothing selected an error is shown and the database is not touched.
		HBObject hbo = table.getSelectedObject(); 
		
		if (hbo != null)
		{
			CRMStatusProfile profile = (CRMStatusProfile)hbo;	
			// Stores the default through the database, then reloads so the table reflects it with
			// the same profile still selected.
			SmokeUtils.getDatabaseGlobal().crmStatusProfileSetDefault(profile);
			updateList(profile);
		}
		else
		{
			Utils.showMessageError("Must select a profile.");
		}
	}
	
	//-------------------------------------------
	private void updateList(CRMStatusProfile profileToSelect)
	{		
		// A null argument means keep the row selected before the clear, so a plain refresh does
		// not lose the user's place.
		if (profileToSelect == null)
			profileToSelect = (CRMStatusProfile)table.getSelectedObject();
		
		// Clearing first keeps each reload from adding the rows a second time.
		table.clear();
		
		LinkedHashMap<Integer, CRMStatusProfile> stores = dbSystemManager.crmStatusProfileGet(chckbxShowActiveOnly.isSelected());
		int active = 0;
		int inactive = 0;
		// Counts come from the rows the query returns, so they match what the table shows.
		for (CRMStatusProfile s : stores.values())
		{
			if (s.isActive())
				active++;
			else
				inactive++;
			
			table.addRow(s);	
		}
		
		// Example: 3 active and 2 inactive with the checkbox off gives "Stores | ACTIVE=3 |
		// INACTIVE=2 | TOTAL=5"; with it on, "Stores | ACTIVE=3 [ONLY SHOWING ACTIVE]".
		String s = "Stores | ACTIVE=" + active;
		
		if (chckbxShowActiveOnly.isSelected())
			s = s + " [ONLY SHOWING ACTIVE]";
		else
			s = s + " | INACTIVE=" + inactive + " | TOTAL=" + (active + inactive);
		
		lblStores.setText(s);
		
		// Restores the remembered profile in the refilled table.
		table.selectObjectWithId(profileToSelect);
	}
	

	//----------------------------------------------------------------------	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		// Both buttons follow whether a row is selected, so they go grey again when the selection
		// is cleared.
		btnEdit.setEnabled(selectedObject != null);
		btnSetDefault.setEnabled(selectedObject != null);
	}

	//------------------------------------------------------------------------------------------		
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent event,	HBObject selectedObject) 
	{
		// A double click runs the same ownership check as the edit button.
		profileEdit();
	}


	/**
	 * Drag-and-drop and single clicks need no action here; the empty bodies only satisfy the
	 * callback interface.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {	}

	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }
}
