/*
 * A single-brand picker whose table is reloaded from the database each time the search text or the
 * active-items checkbox changes. The Select button is enabled only while a table row is selected.
 * Select or a double-click stores that brand and closes the dialog, while Close leaves getBrand()
 * returning null. Another path looks up a brand in the master database and reuses or creates the
 * matching local brand. It then makes sure that brand is visible in the table and selects it,
 * which also closes the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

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
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrandViewer;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogBrandSelectUpdated extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 2488649277382185237L;

	// DATA
	private Brand selectedBrand = null;

	// GUI
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtSearchBrands;
	private HBCheckBox cbShowBrandsWithActiveItems = new HBCheckBox("Only Show Brands with Active Items");
	private HBButton btnSelect = new HBButton("Select");
	private HBTable tableBrands;


	/**
	 * Create the dialog.
	 */
	public DialogBrandSelectUpdated(HBUser user) {
		// A null preselection makes setupGUI bind the checkbox to a stored property instead of a
		// fixed value.
		this(user, null);
	}
	public DialogBrandSelectUpdated(HBUser user, Boolean activeItemBrandsOnlyPreselected) {

		super(user);

		// Components must exist before setupGUI sets the checkbox, and the checkbox must be set
		// before loadBrands so the first load uses its state.
		buildGUI();
		setupGUI(activeItemBrandsOnlyPreselected);

		getRootPane().setDefaultButton(btnSelect);

		loadBrands();

		Utils.setFocusForWindowOnOpen(this, this.txtSearchBrands);

		// Highlights the text in the search field when we click in the text field.
		Utils.highlightContentsWhenGainingFocusListener(txtSearchBrands);

		Utils.requestFocus(txtSearchBrands);

	}

	private void setupGUI(Boolean activeItemBrandsOnlyPreselected) {

		if (activeItemBrandsOnlyPreselected!= null)
		{
			this.cbShowBrandsWithActiveItems.setSelected(activeItemBrandsOnlyPreselected);
		}
		else
		{
			// Without an explicit choice, the checkbox gets this property key instead of a value
			// set here.
			this.cbShowBrandsWithActiveItems.setProperty("PROPERTY_BRAND_SELECTOR_ONLY_SHOW_BRANDS_WITH_ACTIVE_ITEMS");
		}
		
		// selectedBrand is still null here, so Select starts disabled.
		this.btnSelect.setEnabled(selectedBrand != null);
		
	}


	/**
	 * If the chosen master brand is already linked, the existing local brand is reused and the
	 * user is told its name and id. Otherwise a new local brand is built from the master record,
	 * saved and inserted at the top of the table. A null result from the viewer leaves b null and
	 * nothing else happens.
	 */
	protected void findNewBrandInMasterDatabase() {
		
		Brand b = null;
		DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		MasterBrand mb = d.getBrand();

		if (mb != null)
		{
			b = SmokeUtils.getDB().getBrand(mb);

			if (b != null)
			{
				Utils.showMessageInformation("This Master Database Brand is already linked to a Local Brand.<br><br>Local Brand: "
						+ b.getName() + " [" + b.getId() + "]");
			}
			else
			{
				b = new Brand(mb);
				b.updateOrInsert(SmokeUtils.getDB());
				tableBrands.insertRow(0, b);
			}
		}

		if (b != null)
		{
			// containsHBObject checks by id; a brand just inserted above is always present, but an
			// already-linked one may be filtered out.
			if (tableBrands.containsHBObject(b.getId()))
			{
				tableBrands.selectObjectWithId(b);
			}
			else
			{
				// brand is hidden by the search text or active-items filter, so widen the list first
				txtSearchBrands.setText("");
				cbShowBrandsWithActiveItems.setSelected(false);
				loadBrands();
				tableBrands.selectObjectWithId(b);
			}
			// select() uses the table's selection, so the brand must be selected first; it then
			// closes with that brand as the result.
			select();
		}
	}


	private void buildGUI() {
		setTitle("Brand Selector");
		setBounds(1, 1, 607, 900);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(21, 779, 269, 57);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		cbShowBrandsWithActiveItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadBrands();
			}

		});
		cbShowBrandsWithActiveItems.setBounds(21, 93, 263, 32);
		contentPanel.add(cbShowBrandsWithActiveItems);

		txtSearchBrands = new JTextField();
		txtSearchBrands.setFont(new Font("Tahoma", Font.PLAIN, 27));
		txtSearchBrands.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				loadBrands();
			}
		});
		txtSearchBrands.setBounds(21, 132, 547, 44);
		contentPanel.add(txtSearchBrands);
		txtSearchBrands.setColumns(10);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(21, 187, 547, 414);
		contentPanel.add(scrollPane_1);
		
		
		// Single selection only, with a 30-point font.
		HBTableMetaData meta = Brand.getMetaData(this.user, this, Brand.MDI_BASIC, false);
		meta.setFontSize(30);
		tableBrands = new HBTable(meta);
		scrollPane_1.setViewportView(tableBrands);

		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setActionCommand("OK");
		btnSelect.setBounds(300, 779, 268, 57);
		contentPanel.add(btnSelect);

		HBLabel lblNewLabel = new HBLabel("Select a Brand");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(21, 23, 547, 73);
		contentPanel.add(lblNewLabel);
		lblNewLabel.setFontSize(60);
		
	

		HBButton btnClose2 = new HBButton("Find New Brand in Master Database");
		btnClose2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				findNewBrandInMasterDatabase();
			}
		});
	
		btnClose2.setBounds(21, 711, 547, 57);
		contentPanel.add(btnClose2);
		
	}

	/**
	 * With no row selected, an error is shown and the dialog stays open.
	 */
	protected void select() {
		
		HBObject hbo = tableBrands.getSelectedObject();
		
		if (hbo!= null)
		{
			selectedBrand = (Brand)hbo;
			
			if (selectedBrand != null)
			{
				super.close();
			}
		}
		else
		{
			Utils.showMessageError("Must select a brand.");
		}
	}
	
	/**
	 * Uses the trimmed search text, matching names that contain all of it rather than requiring an
	 * exact match, and filters on active items when the checkbox is set.
	 */
	protected void loadBrands() {
		
		
		String s = txtSearchBrands.getText().trim();
		boolean exactMatch = false;
		boolean containsAllOfSearchText = true;
		
			
		HashMap<Integer, Brand> brands = SmokeUtils.getDB().brandsSearch(s, containsAllOfSearchText, exactMatch, this.cbShowBrandsWithActiveItems.isSelected());
	
		tableBrands.clear();
		
		for (Brand b : brands.values())
		{
			tableBrands.addRow(b);
		}
		
		
		// Clears any earlier result before the new rows are selected, so a stale brand can't be
		// returned.
		btnSelect.setEnabled(false);
		selectedBrand = null;
			
		
		// If this raises the table's selection callback, doSomethingWhenTableIsSelected enables
		// Select again for the top row.
		tableBrands.selectFirstRow();
		
		

	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg1, HBObject selectedObject, HBObject selectedCellObject) {
		// Keeps Select usable only while a row is selected.
		btnSelect.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent arg1, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg1, HBObject selectedObject) {

		select();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Null unless select() succeeded before the dialog closed.
	 */
	public Brand getBrand() {
		return this.selectedBrand;
	}

}
