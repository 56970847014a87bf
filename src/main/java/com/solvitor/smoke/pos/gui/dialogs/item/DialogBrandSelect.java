/*
 * A dialog for picking one local brand, or several when multiple selection is allowed, from a
 * searchable table. It can also show a side panel listing external cigar names for a brand being
 * mapped. The constructor builds a fixed-position layout, fills that side table and runs an
 * initial search filtered by the brand name. It then selects the row whose name matches that brand
 * name, ignoring case. Typing and the active-only checkbox rerun search(), which refills
 * tableBrands from the database, and each selection change refreshes brandsSelected through
 * brandSelected(). OK or a double-click keeps that selection and closes, while Cancel sets it to
 * null, so callers read getSelectedBrand or getSelectedBrands once the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

public class DialogBrandSelect extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 2082951182641177116L;
	private final HBPanel contentPanel = new HBPanel();
	private HBButton btnOk;
	/**
	 * Passed into the brand table's metadata in buildGUI, so it decides whether tableBrands
	 * accepts several rows.
	 */
	private boolean allowMultipleSelection = false;
	/**
	 * Null until a selection is recorded, and null again after cancel(); ok() leaves an empty list
	 * rather than null when no row is selected.
	 */
	private LinkedList<Brand> brandsSelected = null;
	private HBTable tableBrands;
	private JTextField txtSearch;
	private JTable tableYourItemsForYourBrand;
	private JTable tableItemsInDatabase;
	private HBButton btnHideItems = new HBButton("Hide Items");
	private HBButton btnShowItems = new HBButton("Show Items");
	private JScrollPane spItemsForBrand = new JScrollPane();
	private HBLabel lblYourBrand = new HBLabel();;
	private HBPanel panelYourBrand = new HBPanel();
	private HBCheckBox cbActiveOnly = new HBCheckBox("");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnSearchClear = new HBButton("Clear<br>Search");

	/**
	 * Create the dialog.
	 */
	public DialogBrandSelect(HBUser user, LinkedList<ExternalCigar> cigarsForBrand, String brandToMap, boolean allowMultipleSelection) {
		super(user);

		// Must be assigned before buildGUI, because buildGUI reads it when it creates tableBrands.
		this.allowMultipleSelection = allowMultipleSelection;

		// buildGUI creates txtSearch and the tables that setupGUI fills, so it must run first.
		buildGUI(cigarsForBrand);
		setupGUI(cigarsForBrand, brandToMap);

		// hide searching toys
		btnSearch.setVisible(false);
		btnSearchClear.setVisible(false);


		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(btnOk);
	}

	private void setupGUI(LinkedList<ExternalCigar> cigarsForBrand, String brandToMap) {
		// Putting the brand name in the search field before search() makes the first query filter
		// on it, and a non-null filter makes search() auto-select rows.
		txtSearch.setText(brandToMap);

		// The item list starts collapsed; only the Show Items button, which covers the same area,
		// is visible.
		spItemsForBrand.setVisible(false);
		btnHideItems.setVisible(false);

		lblYourBrand.setText(brandToMap);
		DefaultTableModel modelForYourBrandCigarTable = (DefaultTableModel) tableYourItemsForYourBrand.getModel();


		// A null list means there is nothing to map, so the side panel is hidden; buildGUI has
		// already narrowed the window to 850 pixels for that case.
		if (cigarsForBrand != null)
		{
			for (ExternalCigar exCigar : cigarsForBrand)
			{
				Vector<Object> o = new Vector<Object>();
				o.addElement(exCigar.getName());
				modelForYourBrandCigarTable.addRow(o);
			}

		}
		else
		{
			panelYourBrand.setVisible(false);
		}

		search();


		// The comparison lowercases both names, so "Blue Label" matches "blue label"; if several
		// rows match, the last one wins.
		Integer brandToSelect = null;

		if (brandToMap != null)
		{
			for (int index = 0; index < tableBrands.getRowCount(); index++)
			{
				Brand b = (Brand)tableBrands.getObject(index);

				if ( b.getName().toLowerCase().equals(brandToMap.toLowerCase()))
				{
					brandToSelect = index;
				}
			}
		}


		// When nothing matches, whatever search() selected stays selected.
		if (brandToSelect != null)
		{
			Utils.selectRow(tableBrands, brandToSelect);
		}
	}

	/**
	 * All panels use absolute positioning. The 1249-pixel width leaves room for panelYourBrand at
	 * x 843 to 1219, and without cigars the window shrinks to 850 wide.
	 */
	private void buildGUI(LinkedList<ExternalCigar> cigarsForBrand) {
		setTitle("Find Brand");
		setBounds(100, 100, 1249, 834);

		if (cigarsForBrand == null)
		{
			setBounds(100, 100, 850, 849);
		}

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			btnOk = new HBButton("OK");
			btnOk.setBounds(458, 704, 363, 88);
			btnOk.setFont(HBLNFSettings.FONT_BUTTONS);
			contentPanel.add(btnOk);
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			btnOk.setActionCommand("OK");
		}
		{
			HBPanel panel= new HBPanel(0);
			panel.setBounds(12, 13, 819, 685);
			contentPanel.add(panel);
			panel.setLayout(null);
			{
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBounds(77, 83, 357, 591);
				panel.add(scrollPane);
				// Passing this as the callback routes the table's selection and double-click
				// events to the CallbackHBTable methods at the bottom of the class.
				tableBrands = new HBTable(Brand.getMetaData(user, this, Brand.MDI_BASIC, allowMultipleSelection));
				scrollPane.setViewportView(tableBrands);
			}
			
			HBLabel lblNewLabel = new HBLabel(true, true, "Search");
			lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblNewLabel.setBounds(0, 4, 69, 16);
			panel.add(lblNewLabel);
			
			txtSearch = new JTextField();
			// Each key release runs a full database search with the current text.
			txtSearch.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent arg0) {

					filterInputted();
				}
			});
			txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 22));
			txtSearch.setBounds(77, 1, 357, 48);
			panel.add(txtSearch);
			txtSearch.setColumns(10);
			
			
			btnSearch.setBorderWidth(2);
			btnSearch.setFont(new Font("Tahoma", Font.PLAIN, 18));
	
			btnSearch.setBounds(446, 0, 114, 49);
			panel.add(btnSearch);
			
			btnSearch.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					search();
					
				}
			});

			btnSearchClear.setBorderWidth(2);
			btnSearchClear.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnSearchClear.setBounds(570, 0, 114, 49);
			panel.add(btnSearchClear);
			
			spItemsForBrand.setBounds(446, 61, 363, 507);
			panel.add(spItemsForBrand);
			
			tableItemsInDatabase = new JTable();
			tableItemsInDatabase.setModel(new DefaultTableModel(
					new Object[][] {
						
					},
					new String[] {
						"Items For Brand"
					}
					));
			spItemsForBrand.setViewportView(tableItemsInDatabase);
			
			
			btnShowItems.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					showItemsForBrand(true);
					
				}
			});;
			
			btnHideItems.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					showItemsForBrand(false);
					
				}
			});;
			btnHideItems.setBounds(446, 578, 363, 96);
			panel.add(btnHideItems);
			btnHideItems.setFont(new Font("Tahoma", Font.PLAIN, 35));
			
			
			btnShowItems.setFont(new Font("Tahoma", Font.PLAIN, 18));
			// This button fills the area that spItemsForBrand (y 61 to 568) and btnHideItems (y
			// 578 to 674) share, and showItemsForBrand toggles visibility so only one of them
			// shows.
			btnShowItems.setBounds(446, 61, 363, 613);
			panel.add(btnShowItems);
			
			
			cbActiveOnly.setBounds(78, 56, 21, 23);
			panel.add(cbActiveOnly);
			
			// The Active Only box defaults to checked, except when the current store's id is 13;
			// with no store it stays checked.
			boolean activeSelected = true;
	
		    Store s = SmokeUtils.getStore();
		    
		    if (s != null)
		    {
			    activeSelected = !s.getId().equals(13);
		    }
		    
			cbActiveOnly.setSelected(activeSelected);
			
			cbActiveOnly.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					search();
					
				}
			});;
			
			HBLabel label = new HBLabel("Active Only");
			label.setBounds(0, 61, 69, 16);
			panel.add(label);
			
			HBButton button_1 = new HBButton("New<br>Brand");
			button_1.setBorderWidth(2);
			button_1.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					createNewBrand();
				}
			});
			button_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
			button_1.setBounds(695, 0, 114, 49);
			panel.add(button_1);
			
			// Clearing the text makes search() pass a null filter, and with a null filter search()
			// selects no row.
			btnSearchClear.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					txtSearch.setText("");
					search();
				}
			});


		}
		{
			panelYourBrand.setBorder(new LineBorder(new Color(0, 0, 0), 2));
			panelYourBrand.setBounds(843, 13, 376, 670);
			contentPanel.add(panelYourBrand);
			panelYourBrand.setLayout(null);
			
			lblYourBrand.setBounds(12, 13, 352, 39);
			panelYourBrand.add(lblYourBrand);
			lblYourBrand.setHorizontalAlignment(SwingConstants.CENTER);
			lblYourBrand.setFont(new Font("Tahoma", Font.PLAIN, 24));
			
			JScrollPane scrollPane_1 = new JScrollPane();
			scrollPane_1.setBounds(12, 63, 352, 594);
			panelYourBrand.add(scrollPane_1);
			
			tableYourItemsForYourBrand = new JTable();
			tableYourItemsForYourBrand.setModel(new DefaultTableModel(
					new Object[][] {
						
					},
					new String[] {
						"Items For Your Brand"
					}
					));
			scrollPane_1.setViewportView(tableYourItemsForYourBrand);
		}
		{
			HBButton button = new HBButton("Cancel");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			});
			button.setFont(new Font("Tahoma", Font.PLAIN, 35));
			button.setActionCommand("OK");
			button.setBounds(89, 704, 357, 88);
			contentPanel.add(button);
		}

	}

	protected void filterInputted() {
		search();

	}

	/**
	 * The brand editor is opened with null, and a non-null getBrand() after setVisible returns
	 * means a brand was created. That brand is placed at the top of the table without rerunning
	 * the search, so it shows even if the current filter would exclude it.
	 */
	protected void createNewBrand() {
		Utils.setWaitCursor(this);
		DialogBrandEdit d = new DialogBrandEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		if (d.getBrand() != null)
		{
			SMoKEMetaData.reloadBrands();
			tableBrands.insertRow(0, d.getBrand());
		}
		Utils.setDefaultCursor(this);

	}

	/**
	 * When the list is shown, brandSelected() fills it, because that method only loads items while
	 * spItemsForBrand is visible.
	 */
	protected void showItemsForBrand(boolean show) {
		btnShowItems.setVisible(!show);
		spItemsForBrand.setVisible(show);
		btnHideItems.setVisible(show);


		if (show)
		{
			brandSelected();
		}


	}

	protected void cancel() {
		brandsSelected = null;
		super.close();
	}

	/**
	 * Rebuilds brandsSelected from the table on every call. Items are fetched from the database
	 * only while the item panel is visible, so collapsing it avoids those lookups. The model is
	 * emptied first so rows from an earlier selection don't remain. With several brands selected,
	 * their item names are listed one brand after another in selection order.
	 */
	protected void brandSelected() {
		Utils.setWaitCursor(this);	
		updateSelectedBrands();

		if (null != brandsSelected)
		{
			if (spItemsForBrand.isVisible())
			{

				DefaultTableModel model = (DefaultTableModel) tableItemsInDatabase.getModel();
				model.setRowCount(0);

				for (Brand brand : brandsSelected)
				{
					LinkedHashMap<Integer, HBItem> cigars = brand.getItems(SmokeUtils.getDB(), false);

					if (cigars != null)
					{
						for (HBItem c : cigars.values())
						{
							Vector<Object> o = new Vector<Object>();
							o.addElement(c.getName());
							model.addRow(o);
						}
					}
				}

			}

		}

		Utils.setDefaultCursor(this);
		// Keeps OK as the Enter target after selection changes.
		getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * A blank or all-whitespace filter is sent as null, and system brands are left out of the
	 * table. Rows are auto-selected only when a filter is given. In multi-select mode every match
	 * is selected. In single mode a lone match is selected, and otherwise the first row is
	 * selected; for example, three matches select row 0.
	 */
	protected void search() {
		Utils.setWaitCursor(this);	
		DatabaseAccessLocal db = SmokeUtils.getDB();

		String filter = txtSearch.getText().trim();

		if (filter.length() == 0)
		{
			filter = null;
		}

		LinkedList<Brand> brands = db.searchBrands(cbActiveOnly.isSelected(), false, filter, false);

		tableBrands.clear();

		for (Brand b : brands)
		{
			if (!b.isSystemBrand())
			{
				tableBrands.addRow(b);
			}
		}

		if (filter != null)
		{
			if (this.allowMultipleSelection)
			{
				Utils.selectAllRows(tableBrands);
			}
			else
			{
				if (tableBrands.getRowCount() == 1)
				{
					Utils.selectAllRows(tableBrands);
				}
				else
				{
					Utils.selectFirstRow(tableBrands);
				}
			}
		}

		Utils.setDefaultCursor(this);

	}

	/**
	 * Returns the first recorded brand, or null after cancel or when no row was selected.
	 */
	public Brand getSelectedBrand() {

		if (brandsSelected != null && brandsSelected.size() > 0) return brandsSelected.get(0); else return null;
	}

	public LinkedList<Brand> getSelectedBrands() {
		return brandsSelected;
	}


	/**
	 * Records the current selection before closing so the getters see it afterwards.
	 */
	protected void ok() {
		updateSelectedBrands();
		super.close();
	}

	/**
	 * Assigns a new list on each call instead of clearing the old one, and casts rows to Brand
	 * because this dialog only ever adds Brand objects to tableBrands.
	 */
	private void updateSelectedBrands() {
		brandsSelected = new LinkedList<Brand>();
		for (HBObject hbo : tableBrands.getSelectedObjects())
		{
			brandsSelected.add((Brand)hbo);
		}
	}

	/////////////////////////////////////////////////////////////
	// CALLBACKS FOR HBTable
	////////////////////////////////////////////////////////////
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg1, HBObject selectedObject, HBObject selectedCellObject) {
		// Every selection change refreshes brandsSelected and, if the panel is shown, the item
		// list.
		brandSelected();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent arg1, HBObject selectedObject) {	
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg1, HBObject selectedObject) {
		// A double-click confirms the same way as the OK button.
		ok();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
