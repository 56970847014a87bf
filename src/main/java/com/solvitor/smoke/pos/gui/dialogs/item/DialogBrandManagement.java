/*
 * Lets the user browse, filter and maintain brands in a table dialog. The constructor always
 * builds the layout; only with a non-null user does it group the radio buttons, create the brand
 * table and fill it. updateList is the single refresh path: it reads the radio buttons, the Hide
 * Inactive box and the search text, queries the database and reselects a brand by id. The action
 * buttons open edit, company-pick or cleanup flows, write their changes, reload the shared brand
 * metadata and call updateList again. Double-clicking a row edits it, and close reloads the brand
 * metadata before the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogBrandManagement extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;

	// *************************** member variables ****************************************

	private HBTable tableBrands = null;

	private HBRadioButton rdbtnBrandsShowAll = new HBRadioButton("Show All Brands");
	private HBRadioButton rdbtnBrandsActiveOnly = new HBRadioButton("Show Only Brands With Active Items");
	private HBRadioButton rdbtnBrandsNotLinkedToACompany = new HBRadioButton("Show Only Brands Not Linked to a Company");

	private HBCheckBox chckbxHideInactiveBrands = new HBCheckBox("Hide Inactive");

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblBrandList =  new HBLabel("List of Brands");
	private JScrollPane spBrands = new JScrollPane();

	// *************************** constructor ****************************************

	/**
	 * Create the dialog.
	 */
	public DialogBrandManagement(Integer brandIdToSelect, HBUser user) {
		super(user);
		buildGUI();
		if(user!=null) {
			// The table is created only in updateTables, so that call must come before updateList,
			// which clears and fills tableBrands.
			setupGUI();
			updateTables();
			updateList(brandIdToSelect);
		}
	}

	// *************************** instance methods ****************************************


	private void updateTables() {
		// Passing this as the callback sends the table's selection and click events to the
		// doSomethingWhenTable methods below; a fresh HBTable replaces the viewport contents each
		// time this runs.
		tableBrands = new HBTable(Brand.getMetaData(user, this, Brand.MDI_BASIC_WITH_IMAGE, false));
		spBrands.setViewportView(tableBrands);
	}

	private void setupGUI() {
		// buildGUI has already selected both Active Only and Not Linked before this grouping
		// happens. ButtonGroup.add deselects a selected button when the group already has a
		// selection, so Active Only, added earlier, stays as the starting filter.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnBrandsShowAll);
		bg.add(rdbtnBrandsActiveOnly);
		bg.add(rdbtnBrandsNotLinkedToACompany);
	}
	
	private void buildGUI() {
		// With a null layout manager, every component is placed by setBounds, so moving or
		// resizing one means editing its coordinates by hand.
		setTitle("Brand Management");
		setBounds(100, 100, 1133, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(957, 834, 149, 50);
		getContentPane().add(btnClose);
		
		HBButton btnCreateNewBrand = new HBButton("+");
		btnCreateNewBrand.setBorderWidth(2);
		btnCreateNewBrand.setFontSize(35);
		btnCreateNewBrand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewBrand();
			}
		});
		btnCreateNewBrand.setBounds(957, 110, 69, 59);
		getContentPane().add(btnCreateNewBrand);
		spBrands.setBounds(18, 110, 929, 774);
		
		contentPanel.add(spBrands);
		lblBrandList.setBounds(18, 83, 149, 25);
		
		contentPanel.add(lblBrandList);
		rdbtnBrandsShowAll.setBounds(18, 15, 137, 25);
		contentPanel.add(rdbtnBrandsShowAll);
		rdbtnBrandsShowAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// updateList(-1) reselects only a brand whose id equals -1; otherwise its index
				// stays 0 and the first row is selected.
				updateList(-1);
			}
		});
		
		rdbtnBrandsActiveOnly.setBounds(18, 35, 272, 25);
		contentPanel.add(rdbtnBrandsActiveOnly);
		rdbtnBrandsActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList(-1);
			}
		});
		rdbtnBrandsActiveOnly.setSelected(true);
		
		
		HBButton btnEditBrandName = new HBButton("*");
		btnEditBrandName.setVerticalAlignment(SwingConstants.BOTTOM);
		btnEditBrandName.setBorderWidth(2);
		btnEditBrandName.setFontSize(35);
		btnEditBrandName.setBounds(1036, 110, 69, 59);
		contentPanel.add(btnEditBrandName);
		
		
		chckbxHideInactiveBrands.setBounds(157, 15, 121, 23);
		contentPanel.add(chckbxHideInactiveBrands);
		chckbxHideInactiveBrands.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList(-1);
			}
		});
		chckbxHideInactiveBrands.setSelected(false);
		
		
		HBLabel lblNewLabel = new HBLabel(true,true,"Search");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblNewLabel.setBounds(325, 17, 69, 25);
		
		contentPanel.add(lblNewLabel);
		
		txtSearch = new JTextField();
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Every key release reruns the search, which queries the database again for the
				// current text.
				searchTextTyped();
			}
		});

		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtSearch.setColumns(10);
		txtSearch.setBounds(404, 15, 357, 48);
		contentPanel.add(txtSearch);
		
		HBButton btnClose_1 = new HBButton("Deactivate<br>Brands<br>with No<br>Active Items");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deactivateBrandsWithNoActiveItems();
			}
		});
		btnClose_1.setBounds(957, 487, 149, 128);
		contentPanel.add(btnClose_1);
		
		HBLabel lblBrandList_1 = new HBLabel(true,"Brands with a RED background are not linked to a Vendor Company. To receive Analytic Orders, please edit the Brand and select the Company that you use to order this Brand.");
		lblBrandList_1.setFontSize(22);
		lblBrandList_1.setFontColorToRed();
		lblBrandList_1.setBounds(18, 895, 929, 66);
		contentPanel.add(lblBrandList_1);
		rdbtnBrandsNotLinkedToACompany.setSelected(true);
		rdbtnBrandsNotLinkedToACompany.setBounds(18, 55, 310, 25);
		
		contentPanel.add(rdbtnBrandsNotLinkedToACompany);
		
		HBButton btnClose_1_1 = new HBButton("Link<br>Brand<br>to a<br>Company");
		btnClose_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				linkBrandToACompany();
			}
		});
		btnClose_1_1.setBounds(957, 348, 149, 128);
		contentPanel.add(btnClose_1_1);
		
		HBButton btnClose_1_1_1 = new HBButton("Link<br>Brand<br>to a<br>Master Brand");
		btnClose_1_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				linkBrandToMasterBrand();
			}
		});
		btnClose_1_1_1.setBounds(957, 695, 149, 128);
		contentPanel.add(btnClose_1_1_1);
		btnEditBrandName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editBrand();
			}
		});
		rdbtnBrandsNotLinkedToACompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList(-1);
			}
		});
	}
	
	
	protected void linkBrandToMasterBrand() {
		// After linkToMasterBrand, only the selected row is redrawn via updateSelectedRow, so the
		// list is not reloaded and the selection stays where it was.
		Brand b = getSelectedBrand();
		if(b != null) {
			
			b.linkToMasterBrand(user);
			
			tableBrands.updateSelectedRow(b);

		}
		else {
			Utils.showMessageError("Must select a brand.");
		}
		
	}

	private void searchTextTyped() {
		// The current brand id is kept so the same brand stays selected if it still matches the
		// new text; with nothing selected the id is null and the first row is picked.
		String filter = getFilter();
		Integer brandId = null;
		Brand b = getSelectedBrand();
		if(b!=null) {
			brandId = b.getId();
		}

		if(filter==null) {
			updateList(brandId);
		}
		else {
			updateList(brandId);
			if(filter.length()>2) {
			}
		}
	}

	
	@Override
	protected void close() {
		// The Close button ends here, so the shared brand metadata is reloaded after any changes
		// made in this dialog.
		SMoKEMetaData.reloadBrands(this);  // must call this every time!
		super.close();
	}
	
		
	private void editBrand() {

		Utils.setWaitCursor(this);
		Brand b = getSelectedBrand();
		if(b!=null) {
			// A brand whose makeBackgroundGray returns true is treated as a system brand and is
			// not opened for editing.
			if(!b.makeBackgroundGray()) {
				DialogBrandEdit d = new DialogBrandEdit(user, b);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// Once setVisible returns, the brand metadata is reloaded and the list is rebuilt
				// with the id from d.getBrand(), so the edited brand is reselected.
				SMoKEMetaData.reloadBrands();
				updateList(d.getBrand().getId());
			}
			else {
				JOptionPane.showMessageDialog(this,"Cannot edit a system brand.");
			}
		}
		else {
			Utils.showMessageError("Must select a brand.");
		}
		Utils.setDefaultCursor(this);
	}
	

	private void linkBrandToACompany() {
		Brand b = getSelectedBrand();
		if(b!=null) {
			// The company dialog hands back the companies chosen in it, and each one gets its own
			// brand-to-company link. A null or empty result writes nothing and skips the refresh.
			DialogCompanyManagement d = new DialogCompanyManagement(user,null,true,true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			LinkedHashMap<Integer, Company> companies = d.getCompanies();
			if(companies!=null && companies.size()>0) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				for(Company company : companies.values()) {
					db.insertBrandToCompanyLink(b.getId(), company.getId());
				}

				SMoKEMetaData.reloadBrands();
				updateList(b.getId());	
			}
		}
		else {
			Utils.showMessageError("Must select a brand.");
		}


	}


	private void createNewBrand() {

		Utils.setWaitCursor(this);
		// A null brand asks DialogBrandEdit for a new brand; the list is refreshed only when
		// getBrand() returns a non-null brand afterwards.
		DialogBrandEdit d = new DialogBrandEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if(d.getBrand()!=null) {
			SMoKEMetaData.reloadBrands();
			// Switching to Show All first lifts the active-items and not-linked restrictions, so
			// updateList can find and select the new brand.
			rdbtnBrandsShowAll.setSelected(true);
			updateList(d.getBrand().getId());	
		}
		Utils.setDefaultCursor(this);
	}


	private Brand getSelectedBrand() {
		Brand brand = null;

		// Returns null when no row is selected; the cast relies on updateList adding only Brand
		// objects as rows.
		HBObject hbo = tableBrands.getSelectedObject();
		if(hbo!=null) {
			brand = (Brand) hbo;
		}
		
		return brand;
	}

	boolean loading = false;
	private JTextField txtSearch;
	

	private void brandSelected(Brand b) {
		if(!loading && b!=null) {
		}
	}

	/**
	 * Deactivates brands that have no active items and refreshes the list on success.
	 */
	private void deactivateBrandsWithNoActiveItems() {
		// The cleanup routine reports whether it succeeded. Only on success is the list reloaded,
		// with null so that the first row is selected.
		boolean success = SmokeUtils.cleanupBrandsAndCompanies(this,null,null);
		if(success) {
			updateList(null);
		}


	}

	private void updateList(Integer brandIdToSelect) {
		Utils.setWaitCursor(this);
		tableBrands.clear();
		String filter = getFilter();

		// Show All honours the Hide Inactive box. Active Only asks for brands with active items
		// and hides the box. Not Linked includes inactive brands and is narrowed later in the
		// loop.
		boolean showInactive = true;
		boolean onlyBrandsWithActiveItems = false;
		if(rdbtnBrandsShowAll.isSelected()) {
			chckbxHideInactiveBrands.setVisible(true);
			showInactive = !chckbxHideInactiveBrands.isSelected();
		}
		else if (rdbtnBrandsActiveOnly.isSelected()) {
			onlyBrandsWithActiveItems = true;
			chckbxHideInactiveBrands.setVisible(false);
			showInactive = true;
		}
		else if(rdbtnBrandsNotLinkedToACompany.isSelected()) {
			onlyBrandsWithActiveItems = false;
			chckbxHideInactiveBrands.setVisible(true);
			showInactive = true;
		}



		// The first argument is the negation of showInactive, so inactive brands are excluded only
		// when Show All is chosen with Hide Inactive ticked.
		LinkedList<Brand> brands = SmokeUtils.getDB().searchBrands(!showInactive, onlyBrandsWithActiveItems, filter,false);
		tableBrands.clear();

		int count = 0;
		int index = 0;
		for(Brand b : brands) {
			// System brands are never listed, and in Not Linked mode only brands whose
			// notLinkedToACompany is true are added.
			if(!b.isSystemBrand()) {
				boolean add = false;
				if(rdbtnBrandsNotLinkedToACompany.isSelected()) {
					if(b.notLinkedToACompany()) {
						add = true;
					}
				}
				else {
					add = true;
				}

				if(add) {
					tableBrands.addRow(b);
					// count is the row index of each added brand, so index ends at the row of the
					// requested id. Example: rows added for ids 5 and 9 with brandIdToSelect 9
					// give index 1; a null or unmatched id leaves index 0, the first row.
					if(brandIdToSelect!=null && b.getId().equals(brandIdToSelect)) {
						index = count;
					}
					count++;
				}
			}
		}

		Utils.selectRow(tableBrands,index);


		// The count is taken after filtering, so twelve added rows show as List of Brands [12].
		lblBrandList.setText("List of Brands [" + tableBrands.getRowCount() + "]");
		Utils.setDefaultCursor(this);
	}


	private String getFilter() {
		// Whitespace-only text counts as no filter: "   " trims to empty and becomes null, and
		// null is what updateList passes to searchBrands.
		String filter = txtSearch.getText().trim();
		if(filter.length()==0) {
			filter = null;
		} 
		return filter;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Acts only when the table's metadata index equals Brand.MDI_BASIC, and then hands the
		// selected brand to brandSelected.
		if(table.getMetaDataIndex()==Brand.MDI_BASIC) {
			if(selectedObject!=null) {
				Brand b = (Brand)selectedObject;
				brandSelected(b);
			}
	
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click does the same as the edit button and acts on the brand selected in the
		// table.
		editBrand();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	


}
