/*
 * Swing dialog that lists every desired backstock and display profile from the local database in a
 * table, and lets the user add, edit, copy, delete and, in selection mode, pick one. The
 * constructor lays out absolute-positioned components, shows Select only when useToSelect is set,
 * then fills the table. The add, edit and copy actions each open the editor dialog, read its
 * profile after setVisible returns, and reload the table only when that profile is non-null. The
 * profile field decides which row load reselects, and it is also the result that getProfile
 * returns.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	/**
	 * Row to reselect on each reload and the value handed back through getProfile; Select
	 * overwrites it, Close sets it to null.
	 */
	private DesiredBackstockDisplayProfile profile = null;
	/**
	 * When true, the Select button is visible and a double-click picks a row instead of opening
	 * the editor.
	 */
	private boolean useToSelect = false;
	
	private static final long serialVersionUID = 7035837166660231735L;
	private HBPanel contentPane = new HBPanel(new Object());
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private HBLabel lblTitle;
	private HBButton btnAddPayment = new HBButton("+");
	private HBButton btnEditPayment = new HBButton("*");
	private HBButton btnRemovePayment = new HBButton("-");
	private HBButton btnSelect = new HBButton("Select");
	
	/**
	 * Order matters: buildGUI creates the table and buttons that setupGUI and load both use.
	 */
	public DialogAnalyticOrderingDesiredBackstockDisplayProfileViewer(HBUser user, boolean useToSelect, DesiredBackstockDisplayProfile profile) {
		super(user);
		this.useToSelect = useToSelect;
		this.profile = profile;
		buildGUI();
		setupGUI();
		load();
	}
	private void setupGUI(){
		btnSelect.setVisible(useToSelect);
	}

	private void buildGUI() {
		setTitle("Desired Backstock & Display Profile Viewer");
		setBounds(1, 1, 1807, 858);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane scrollPaneSticks = new JScrollPane();
		scrollPaneSticks.setBounds(12, 65, 1597, 740);
		contentPane.add(scrollPaneSticks);
		

		// Passing this as the callback routes the table's click and selection events to the
		// doSomething methods below.
		table = new HBTable(DesiredBackstockDisplayProfile.getMetaData(user, this, DesiredBackstockDisplayProfile.MDI_BASIC));
		scrollPaneSticks.setViewportView(table);
		
		lblTitle = new HBLabel("Desired Backstock & Display Viewer");
		lblTitle.setFontSize(40);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(12, 0, 1597, 65);
		contentPane.add(lblTitle);
		
		
		btnAddPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPayment();				
			}
		});
		btnAddPayment.setBounds(1619, 65, 73, 73);
		contentPane.add(btnAddPayment);
		
		btnEditPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPayment();
			}
		});
		btnEditPayment.setBounds(1619, 149, 73, 73);
		contentPane.add(btnEditPayment);
		
		btnRemovePayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePayment();
			}
		});
		btnRemovePayment.setBounds(1619, 233, 73, 73);
		contentPane.add(btnRemovePayment);
		
		HBButton button = new HBButton("Close");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		button.setBounds(1619, 751, 155, 54);
		contentPane.add(button);
		
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setBounds(1619, 690, 155, 54);
		contentPane.add(btnSelect);
		
		HBButton btnCopyExisting = new HBButton("Copy<br>Existing");
		btnCopyExisting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewLikeThisOne();
			}
		});
		btnCopyExisting.setBounds(1701, 65, 73, 73);
		contentPane.add(btnCopyExisting);
	}
	/**
	 * Calls super.close rather than this class's close, because close would null the profile just
	 * chosen.
	 */
	protected void select() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null){
			Utils.showMessageError("Must select a row.");
		} else {
			profile = (DesiredBackstockDisplayProfile) hbo;
			super.close();
		}
	}
	/**
	 * Clearing profile first means a caller reading getProfile after Close gets null, meaning
	 * nothing was chosen.
	 */
	protected void close() {
		profile = null;
		super.close();
	}
	protected void removePayment() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null){
			Utils.showMessageError("Must select a row.");
		} else {
			// This local shadows the field, so deleting does not change which profile load tries
			// to reselect.
			DesiredBackstockDisplayProfile profile = (DesiredBackstockDisplayProfile) hbo;
			int fb = Utils.getUserResponseYesOrNo(this, "Delete?", "Do you want to delete this profile?<br><br>This will also delete any links where companies are using the profile for Analytic Orders.");
			// Only a response of 0 deletes and reloads; any other answer leaves the table as it
			// is.
			if(fb == 0){
				profile.delete(SmokeUtils.getDB());
				load();
			}
		}
	}
	protected void editPayment() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null){
			Utils.showMessageError("Must select a row.");
		} else {
			DesiredBackstockDisplayProfile profile = (DesiredBackstockDisplayProfile) hbo;
			DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor d = new DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(user, profile);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Only the local variable is reassigned, so the reload still reselects the field's
			// profile, not the edited one.
			profile = d.getProfile();
			if(profile != null){
				load();
			}
		}
	}
	protected void addPayment() {
		DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor d = new DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result from the editor skips the reload, so the table keeps its current rows and
		// selection.
		DesiredBackstockDisplayProfile profile = d.getProfile();
		if(profile != null){
			load();
		}
	}
	protected void createNewLikeThisOne(){
		HBObject hbo = table.getSelectedObject();
		if(hbo == null){
			Utils.showMessageError("Must select a row to copy.");
		} else {
			DesiredBackstockDisplayProfile profile = (DesiredBackstockDisplayProfile) hbo;
			// The editor is given the object returned by makeDuplicate rather than the selected
			// row.
			profile = profile.makeDuplicate();
			DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor d = new DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(user, profile);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			profile = d.getProfile();
			if(profile != null){
				load();
			}
		}
	}
	private void load(){
		table.clear();
		// Rebuilds the table from scratch, so rows deleted or added by other actions appear
		// without further bookkeeping.
		for(DesiredBackstockDisplayProfile profile : db.desiredBackstockDisplayProfileGetAll()){
			table.addRow(profile);
		}
		// The this qualifier is required because the loop variable above shadows the field.
		table.selectObjectWithId(this.profile);
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
		// Double-click follows the dialog's mode: in selection mode it acts like Select, otherwise
		// like the edit button.
		if(useToSelect){
			select();
		} else {
			editPayment();
		}
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {

	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		// getSelectedRow is -1 when no row is selected, so edit and remove are disabled until a
		// row is chosen; copy is not toggled here.
		int row = table.getSelectedRow();
		btnEditPayment.setEnabled(row > -1);
		btnRemovePayment.setEnabled(row > -1);
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	/**
	 * After the dialog closes this holds the row chosen with Select, null after Close, or
	 * otherwise the profile passed to the constructor.
	 */
	public DesiredBackstockDisplayProfile getProfile() {
		return profile;
	}
}
