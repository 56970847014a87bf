/*
 * Lists the access functions named by a given set of ids for one user, shows the chosen function's
 * details, and lets a non-admin user request a function the table shows as not granted. load
 * resolves each id against the local database, pulling it from the global database when only that
 * one has it, and fills the table. Selecting a row drives the details panel and the request
 * button's enabled state through the HBTable callback. requestAccess goes through
 * SystemAccess.allowed and HBAccess.processFailure and, on success, updates the selected row in
 * place.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogGainAccessForWindow extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -8182377664675830207L;


	/**
	 * Replaced by the constructor argument; its iteration order sets the row order of the table.
	 */
	private LinkedHashSet<Integer> accessFunctionIds = new LinkedHashSet<>();
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	
	private HBTable tableAccessFunctions;
	private HBLabel lblUser = new HBLabel();
	private HBLabel lblAccessLevel = new HBLabel();
	private HBPanel panelAccessFunctionDetails = new HBPanel("Access Function Details");
	private HBLabel lblAccessFunctionName = new HBLabel();
	private HBLabel lblAccessFunctionDescription = new HBLabel();
	private HBButton btnRequestAccess = new HBButton("Request Access");
	
	
	
	/**
	 * Keeps the caller's set itself, not a copy, and builds the widgets before load so the table
	 * exists when rows are added.
	 */
	public DialogGainAccessForWindow(HBUser user, LinkedHashSet<Integer> accessFunctionIds) {
		super(user);
		this.accessFunctionIds = accessFunctionIds;
		this.buildGUI();
		this.load();
	}
	
	
	
	private void load() {
		Utils.setWaitCursor(this);

		// Details stay hidden until a row is selected.
		this.panelAccessFunctionDetails.setVisible(false);
		
		this.lblUser.setText(this.user.getName());
		// The user's level is looked up as an Integer key in the SystemAccess level map and shown
		// as text.
		this.lblAccessLevel.setText(SystemAccess.getAccessLevels().get(Integer.valueOf(this.user.getAccessLevel())).toString());
		
		this.tableAccessFunctions.clear();
		
		// Only use the access functions specified in the LinkedHashSet
		ArrayList<AccessFunction> accesses = new ArrayList<>();
		// Each id is tried in set order; ids found in neither database are dropped, so the table
		// may hold fewer rows than the set has ids.
		for (Integer functionId : this.accessFunctionIds) {
			AccessFunction af = this.db.accessFunctionGet(functionId);
			// A function this store has not met yet (no one was refused it) is copied from the
			// global catalogue, as SystemAccess.allowed copies a window's function.
			DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
			if (af == null && dbG != null && dbG.accessFunctionExists(functionId)) {
				this.db.accessFunctionInsert(dbG.accessFunctionGet(functionId));
				af = this.db.accessFunctionGet(functionId);
			}
			// An id that no catalogue names has nothing to request.
			if (af != null) {
				// The dialog's user is set on each function before it becomes a row.
				af.setUserToShow(this.user);
				accesses.add(af);
			}
		}
		
		
		
		for (AccessFunction a : accesses) {
			this.tableAccessFunctions.addRow(a);
		}
		
		// The cursor goes back to default only here, after all rows are added.
		Utils.setDefaultCursor(this);
	}

	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Both are reset first, so a cleared selection leaves the panel hidden and the button
		// disabled.
		this.panelAccessFunctionDetails.setVisible(false);
		this.btnRequestAccess.setEnabled(false);
		
		if (selectedObject != null) {
			this.panelAccessFunctionDetails.setVisible(true);

			AccessFunction af = (AccessFunction) selectedObject;
			this.lblAccessFunctionName.setText(null, "<center>" + af.getName());
			this.lblAccessFunctionDescription.setText(null, af.getDescription());
			
			// Column 1 of the selected row holds an HBAccess; the request button is enabled only
			// when it is not true, so a function already shown as granted cannot be requested.
			HBAccess hba = (HBAccess) table.getValueAt(table.getSelectedRow(), 1);
			if (hba.isTrue() == false) {
				this.btnRequestAccess.setEnabled(true);
			}
		}
		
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
	
	
	
	private void buildGUI() {
		// Null layout: components are placed by absolute bounds.
		this.setBounds(1, 1, 909, 1000);
		this.setTitle("System Accesses - " + this.user.getName());
		HBPanel panel = new HBPanel(new Object());
		panel.setLayout(null);
		this.setContentPane(panel);
		
		// Close Button
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(22, 891, 859, 54);
		panel.add(btnClose);
		
		
		this.lblUser.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblUser.setBounds(22, 24, 859, 35);
		panel.add(this.lblUser);
		this.lblUser.setFontSize(30);
		
		
		// The table gets this dialog as its callback, which is how a selection reaches
		// doSomethingWhenTableIsSelected.
		HBTableMetaData data = AccessFunction.getMetaData(this.user, this, AccessFunction.VECTOR_ACCESS_FUNCTIONS_ONLY_ONE_ACCESS_LEVEL, this.user);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 116, 859, 245);
		panel.add(scrollPane);
		
		this.tableAccessFunctions = new HBTable(data);
		scrollPane.setViewportView(this.tableAccessFunctions);
		
		this.lblAccessLevel.setText((String) null);
		this.lblAccessLevel.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblAccessLevel.setFontSize(30);
		this.lblAccessLevel.setBounds(22, 70, 859, 35);
		panel.add(this.lblAccessLevel);
		
		this.panelAccessFunctionDetails.setBounds(22, 372, 859, 508);
		panel.add(this.panelAccessFunctionDetails);
		this.panelAccessFunctionDetails.setLayout(null);
		this.lblAccessFunctionDescription.setVerticalAlignment(SwingConstants.TOP);
		this.lblAccessFunctionDescription.setBounds(25, 78, 805, 340);
		this.panelAccessFunctionDetails.add(this.lblAccessFunctionDescription);
		this.lblAccessFunctionDescription.setText((String) null);
		this.lblAccessFunctionDescription.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblAccessFunctionDescription.setFontSize(30);
		
		this.lblAccessFunctionName.setBounds(23, 32, 807, 35);
		this.panelAccessFunctionDetails.add(this.lblAccessFunctionName);
		this.lblAccessFunctionName.setText((String) null);
		this.lblAccessFunctionName.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblAccessFunctionName.setFontSize(30);
		
		
		this.btnRequestAccess.setBounds(25, 429, 812, 57);
		this.panelAccessFunctionDetails.add(this.btnRequestAccess);
		this.btnRequestAccess.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				requestAccess();
			}
		});
		// Starts disabled and hidden; only selecting a function not yet granted enables it.
		this.btnRequestAccess.setEnabled(false);
		
		this.panelAccessFunctionDetails.setVisible(false);
		
	}



	/**
	 * Does nothing without a selection, and admin users get an error instead of a request.
	 * Otherwise the function is checked with SystemAccess.allowed; if that is not true,
	 * HBAccess.processFailure decides, and only when it reports true is the user's access level
	 * added to the function and the selected row redrawn.
	 */
	protected void requestAccess() {
		HBObject hbo = this.tableAccessFunctions.getSelectedObject();
		
		if (hbo != null) {
			
			if (SystemAccess.userIsAdminUser(this.user)) {
				// Admin users have access to everything
				// So, no reason to send a request
				Utils.showMessageError("Admin Users have access to everything.<br><br>Submit this request with a User that is not an Admin User.");
			} else {
				// get requesting access function
				AccessFunction af = (AccessFunction) hbo;
				
				HBAccess a = SystemAccess.allowed(af.getId().intValue(), this.user);
				boolean allow = a.isTrue();
				
				if (allow == false) {
					allow = HBAccess.processFailure(a);
					if (allow) {
						af.addAccessByLevel(this.user.getAccessLevel());
						this.tableAccessFunctions.updateSelectedRow(af);
					}
				}
			}
			
		}
	}
	
	
	
}
