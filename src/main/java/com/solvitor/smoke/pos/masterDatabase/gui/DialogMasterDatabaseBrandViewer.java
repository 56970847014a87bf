/*
 * Lets the user search master brands by name and pick one, which the caller reads back through
 * getBrand after the dialog closes. Each key release in the search field and each click on the
 * availability checkbox calls loadBrands. loadBrands refills the table from the global database
 * and clears the current choice. The dialog is its own table callback: a selection enables Select,
 * and a double-click or the Select button runs select, which stores the chosen brand and closes.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogMasterDatabaseBrandViewer extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 5761941172236388964L;

	/**
	 * Stays null unless select succeeds, so a dialog closed with the Close button returns null
	 * from getBrand.
	 */
	private MasterBrand selectedBrand = null;

	private final HBPanel contentPanel = new HBPanel(new Object());

	private JTextField txtSearchBrands;

	private HBCheckBox cbAvailableBrandsOnly = new HBCheckBox("Only Show Available Brands");
	private HBButton btnSelect = new HBButton("Select");
	private HBTable tableBrands;
	private HBLabel lblResults = new HBLabel("0 Brands Loaded");
	private JScrollPane scrollPane = new JScrollPane();

	public DialogMasterDatabaseBrandViewer(HBUser user) {
		this(user, null);
	}

	public DialogMasterDatabaseBrandViewer(HBUser user, String brandNameSearch) {
		super(user);

		buildGUI();

		// With a null user only the layout is built; the table is never created and no brands are
		// loaded.
		if(user != null) {
			setupGUI();
			setupTables();

			// Setting the text in code fires no key event, so the explicit loadBrands below is
			// what applies this initial search.
			if(brandNameSearch != null)
				txtSearchBrands.setText(brandNameSearch);

			loadBrands();
		}

		getRootPane().setDefaultButton(btnSelect);

		Utils.setFocusForWindowOnOpen(this, txtSearchBrands);
		Utils.highlightContentsWhenGainingFocusListener(txtSearchBrands);
		Utils.requestFocus(txtSearchBrands);

	}

	private void setupTables() {
		int metaDataIndex = MasterBrand.MDI_BASIC;
		// Developer users get the MDI_BASIC_WITH_AVAILABLE layout and everyone else gets
		// MDI_BASIC. Passing this dialog as the callback routes table events to the methods below.
		if(SystemAccess.userIsDev(user))
			metaDataIndex = MasterBrand.MDI_BASIC_WITH_AVAILABLE;
		HBTableMetaData metaData = MasterBrand.getMetaData(user, this, metaDataIndex);

		tableBrands = new HBTable(metaData);
		scrollPane.setViewportView(tableBrands);
	}

	private void setupGUI() {

		cbAvailableBrandsOnly.setProperty("PROPERTY_MASTER_DATABASE_ONLY_LOAD_AVAILABLE_BRANDS");

		// selectedBrand is still null here, so the button starts disabled until a row is selected.
		btnSelect.setEnabled(selectedBrand != null); // Should be off !
	}

	private void buildGUI() {
		setTitle("Master Brand Selector");
		setBounds(1, 1, 1210, 900);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		{
			HBButton btnClose = new HBButton("Close");
			btnClose.setBounds(624, 780, 269, 57);
			contentPanel.add(btnClose);

			btnClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		{
			cbAvailableBrandsOnly.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loadBrands();
				}
			});
			cbAvailableBrandsOnly.setBounds(929, 25, 229, 23);
			contentPanel.add(cbAvailableBrandsOnly);
		}
		{
			txtSearchBrands = new JTextField();
			txtSearchBrands.setFont(new Font("Tahoma", Font.PLAIN, 27));
			// Reloads on every key release, including keys that change no text, so each one runs a
			// database query.
			txtSearchBrands.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					loadBrands();
				}
			});
			txtSearchBrands.setBounds(624, 131, 547, 44);
			contentPanel.add(txtSearchBrands);
			txtSearchBrands.setColumns(10);
		}
		{
			scrollPane.setBounds(21, 187, 1150, 582);
			contentPanel.add(scrollPane);
		}
		{
			btnSelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					select();
				}
			});
			btnSelect.setActionCommand("OK");
			btnSelect.setBounds(903, 780, 268, 57);
			contentPanel.add(btnSelect);
		}
		{
			lblResults.setVerticalAlignment(SwingConstants.BOTTOM);
			lblResults.setHorizontalAlignment(SwingConstants.LEFT);
			lblResults.setFontSize(20);
			lblResults.setBounds(21, 131, 593, 44);
			contentPanel.add(lblResults);
		}
		cbAvailableBrandsOnly.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblTitle = new HBLabel("Select a Brand");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(21, 23, 1150, 73);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(60);
	}

	protected void select() {
		HBObject hbo = tableBrands.getSelectedObject();
		// With no selected row it shows an error and the dialog stays open.
		if(hbo != null) {
			selectedBrand = (MasterBrand) hbo;
			if(selectedBrand != null)
				super.close();
		}
		else {
			Utils.showMessageError("Must select a brand.");
		}
	}

	protected void loadBrands() {

		String s = txtSearchBrands.getText().trim();
		// A blank or whitespace-only search becomes null, which is passed as the name filter to
		// the query.
		if(s.length() == 0)
			s = null;

		// The map keeps insertion order, so rows appear in the order the query returned them.
		LinkedHashMap<Integer, MasterBrand> brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", s, false, cbAvailableBrandsOnly.isSelected());

		tableBrands.clear();
		for(MasterBrand b : brands.values())
			tableBrands.addRow(b);

		// Make sure that the select button is unclickable
		btnSelect.setEnabled(false);
		// A reload invalidates any earlier choice. The button comes back on through
		// doSomethingWhenTableIsSelected once a row is selected.
		selectedBrand = null;

		// Selects the 1st Row
		tableBrands.selectFirstRow();

		lblResults.setText(tableBrands.getRowCount() + " Brands");
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Keeps Select enabled exactly while some row is selected.
		btnSelect.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// not used
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click acts like pressing Select.
		select();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// not used
	}

	public MasterBrand getBrand() {
		// Null until a row has been chosen with select.
		return selectedBrand;
	}
}
