/*
 * A Swing dialog for choosing a master-database brand, loading that brand's items and their
 * suggestions into a table, editing a row, and downloading the selected rows into the local
 * database. The chosen brand is held only as the object attached to lblBrand, and every reload
 * goes through loadItems. That method is called by the search button, the search field's key
 * listener, both checkboxes' settings, the load-all button and the end of a download. When asked
 * to load, it runs a TaskLoadSuggestions under a progress dialog; otherwise it only reports how
 * many items the brand has. buildGUI must run before setupGUI and setBrand, because both use
 * components that buildGUI creates.
 */
package com.solvitor.smoke.pos.masterDatabase.gui;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemSuggestionContainerForMasterItem;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskLoadSuggestions;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseBrowserDownloadToLocalDatabase;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogMasterDatabaseValidator extends SMoKEDialogWithEscape implements
		CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted {

	private static final long serialVersionUID = -4002269446054799788L;

	/**
	 * Opens the dialog for one fixed brand id and one fixed system user, using the global database
	 * connection.
	 */
	public static void main(final String... args) {

		final MasterBrand mb = SmokeUtils.getDatabaseGlobal().api_masterBrandGetById(3912);
		final DialogMasterDatabaseValidator d = new DialogMasterDatabaseValidator(SystemAccess.getKosta(), mb);
		d.setVisible(true);
	}

	/**
	 * Stays null when the dialog is built with a null user, because the constructor then skips
	 * setup.
	 */
	private DatabaseAccessGlobal dbSupport = null;

	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableSuggestions;
	private HBButton btnSelectBrand = new HBButton("Select Brand");
	private HBLabel lblBrand = new HBLabel("Select a Brand...");
	private HBLabel lblSearchLabel = new HBLabel("Search");
	private JTextField txtSearch;
	private HBLabel lblSearchResults = new HBLabel("0 Results");
	private HBButton btnClose = new HBButton("Close");
	private HBCheckBox cbOnlyLoadAvailable = new HBCheckBox("Only Show Available Items");
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnSearchLoadAll = new HBButton("Load All Items For Brand");
	private HBCheckBox cbAutoLoadItemsOnBrandSelection = new HBCheckBox("Automatically load items when a brand is chosen");
	/**
	 * Holds the minimum number of suggestions a row must have to be loaded; setupGUI starts it at
	 * 5.
	 */
	private HBTextField txtSuggestionCount = new HBTextField("Suggestions Needed", 0, null, false, false, true);

	/**
	 * Create the dialog.
	 */
	public DialogMasterDatabaseValidator(final HBUser user, final MasterBrand brand) {

		// With a null user, only the layout is built: no database, no brand and no visibility
		// changes, so the search controls stay visible as built.
		super(user);
		buildGUI();
		if (user != null) {

			dbSupport = SmokeUtils.getDatabaseGlobal();
			setupGUI();
			setBrand(brand);
			// Passing false enables the close button, table, search field and brand button, and
			// clears any search text.
			updateEnabled(false);
		}
	}

	private void setupGUI() {

		txtSuggestionCount.setObject(5);

		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
		Utils.requestFocus(txtSearch);

		lblSearchLabel.setVisible(false);
		lblSearchResults.setVisible(false);
		txtSearch.setVisible(false);
		btnSearch.setVisible(false);
		btnSearchLoadAll.setVisible(false);
		// Binds each checkbox to a named property, presumably so its checked state carries over
		// between openings.
		cbOnlyLoadAvailable.setProperty("PROPERTY_MASTER_DATABASE_ONLY_LOAD_AVAILABLE_ITEMS");
		cbAutoLoadItemsOnBrandSelection.setProperty("PROPERTY_MASTER_DATABASE_AUTO_LOAD_ITEMS_ON_BRAND_SELECTION");

		Utils.highlightContentsWhenGainingFocusListener(txtSearch);

		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.requestFocus(txtSearch);
		// Pressing Enter anywhere in the dialog triggers btnSearch, which reloads the table.
		getRootPane().setDefaultButton(btnSearch);
	}

	private void buildGUI() {

		setTitle("Store Pricing Validator");
		setBounds(1, 1, 1920, 1000);
		// The layout is absolute, so every component must get explicit bounds or it will not
		// appear.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose.setBounds(1277, 877, 605, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				close();
			}
		});

		btnSelectBrand.setFontSize(16);
		btnSelectBrand.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				selectBrand();
			}
		});
		btnSelectBrand.setBounds(1094, 12, 173, 53);
		contentPanel.add(btnSelectBrand);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 162, 657, 776);
		contentPanel.add(scrollPane);

		tableSuggestions = new HBTable(MasterItemSuggestionContainerForMasterItem.getMetaData(user, this,
				MasterItemSuggestionContainerForMasterItem.MDI_BASIC));
		scrollPane.setViewportView(tableSuggestions);

		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setBounds(21, 12, 1063, 61);
		contentPanel.add(lblBrand);
		lblBrand.setFontSize(50);

		lblSearchLabel.setBounds(21, 87, 67, 33);
		lblSearchLabel.setFontSize(20);
		contentPanel.add(lblSearchLabel);

		txtSearch = new JTextField();
		txtSearch.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent event) {

				// The check is upper-cased, so a typed or scanned suffix such as "[cr]" also
				// forces a full reload.
				if (txtSearch.getText().toUpperCase().endsWith("[CR]")) {

					loadItems(true);
				}
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtSearch.setBounds(92, 87, 450, 33);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);

		lblSearchResults.setFontSize(20);
		lblSearchResults.setBounds(21, 131, 364, 33);
		contentPanel.add(lblSearchResults);

		cbOnlyLoadAvailable.setHorizontalAlignment(SwingConstants.RIGHT);
		cbOnlyLoadAvailable.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Uses the auto-load setting as the flag. With auto-load off, toggling this box
				// only shows the item count instead of reloading rows.
				loadItems(cbAutoLoadItemsOnBrandSelection.isSelected());
			}
		});
		cbOnlyLoadAvailable.setBounds(1059, 132, 208, 23);
		contentPanel.add(cbOnlyLoadAvailable);

		btnSearch.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				loadItems(true);
			}
		});
		btnSearch.setBounds(552, 87, 105, 33);
		contentPanel.add(btnSearch);

		btnSearchLoadAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				loadAllItems();
			}
		});
		btnSearchLoadAll.setBounds(667, 87, 282, 33);
		contentPanel.add(btnSearchLoadAll);

		cbAutoLoadItemsOnBrandSelection.setBounds(1527, 12, 355, 23);
		contentPanel.add(cbAutoLoadItemsOnBrandSelection);

		HBButton btnDownload = new HBButton("Download<br>Selected<br>Items");
		btnDownload.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {

				download();
			}
		});
		btnDownload.setBounds(1642, 162, 240, 91);
		contentPanel.add(btnDownload);

		HBLabel lblSuggestionCount = new HBLabel("Show Items with X Suggestions");
		lblSuggestionCount.setBounds(584, 131, 200, 23);
		contentPanel.add(lblSuggestionCount);

		txtSuggestionCount.setBounds(795, 131, 77, 23);
		contentPanel.add(txtSuggestionCount);
		txtSuggestionCount.setColumns(10);
	}

	private MasterBrand getSelectedBrand() {

		// The brand lives only on the label, so this returns null until setBrand has been given a
		// brand.
		return (MasterBrand) lblBrand.getObjectInLabel();
	}

	protected void selectBrand() {

		DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Reads the choice once setVisible returns; a null result leaves the current brand and
		// table as they were.
		MasterBrand b = d.getBrand();
		if (b != null) {

			setBrand(b);
		}
	}

	private void setBrand(MasterBrand b) {

		// A null brand shows the placeholder text and hides the search controls below.
		String displayText = "Select a Brand...";
		if (b != null) {

			displayText = b.getBrandName();
		}
		lblBrand.setObjectInLabel(b, false, displayText);

		txtSearch.setText("");
		// Clearing the search first means this reload lists the whole brand rather than matching
		// old text.
		loadItems(cbAutoLoadItemsOnBrandSelection.isSelected());

		boolean brandIsSet = b != null;

		lblSearchLabel.setVisible(brandIsSet);
		lblSearchResults.setVisible(brandIsSet);
		txtSearch.setVisible(brandIsSet);
		btnSearch.setVisible(brandIsSet);
		btnSearchLoadAll.setVisible(brandIsSet);
		Utils.requestFocus(txtSearch);
	}

	private void loadAllItems() {

		// Clearing the field makes loadItems treat the search as null before it forces a full
		// load.
		txtSearch.setText("");
		loadItems(true);
	}

	private void loadItems(boolean loadItems) {

		// The table is cleared before anything else, so a failed count parse or a missing brand
		// still leaves it empty, and the result label then reads "0 Items".
		tableSuggestions.clear();
		String search = txtSearch.getText().trim();
		if (search.length() == 0) {
			search = null;
		}

		// Here this always returns false, so control always goes on to the brand lookup.
		boolean foundItem = addItemFromBarcode(search);

		if (!foundItem) {

			MasterBrand mb = getSelectedBrand();
			if (mb != null) {

				if (loadItems) {

					// load the suggestions for the brand into the table
					try {

						// A non-integer count is reported through the catch below and nothing is
						// loaded.
						Integer minimumSuggestions = txtSuggestionCount.validateInteger();

						TaskLoadSuggestions t = new TaskLoadSuggestions(tableSuggestions, mb, minimumSuggestions);
						DialogProgressBar d = new DialogProgressBar(user, t, true);
						d.setLocationRelativeTo(this);
						d.setVisible(true);

					} catch (ExceptionSaveProblem e) {
						Utils.showMessageError(e);
					}
				} else {

					// Not loading means only the brand's row count in masterItem is queried and
					// shown. The Load All button is then turned green to point the user to it.
					Integer items = dbSupport.getIntegerResult("select count(*) from masterItem where brandId = ?", mb.getId());
					Utils.showMessageInformation(items + " items available for this brand.<br><br>" + "You can type in a item name to search within this brand,<br>"
							+ "or click 'Load All Items For this Brand' or search for a particular item.");

					btnSearchLoadAll.setBackgroundGreen();
					Utils.requestFocus(txtSearch);
				}

				if (search != null) {
					// A search ending in "[CR]" gets here only after the barcode lookup fails. The
					// field is cleared so the next scan starts empty, and an error is shown.
					if (search.endsWith("[CR]")) {
						txtSearch.setText("");

						Utils.showMessageError("No Items Found with this Barcode.");
					}
				}
			}
		}

		// Shows the row count of whatever the table holds after the steps above, for example "0
		// Items" when no brand is set.
		lblSearchResults.setText(tableSuggestions.getRowCount() + " Items");
	}

	protected boolean addItemFromBarcode(String search) {

		return false;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

		// does nothing
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		// does nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		// The editor returns the edited container, or null, in which case the row is left
		// unchanged.
		MasterItemSuggestionContainerForMasterItem misv = (MasterItemSuggestionContainerForMasterItem) selectedObject;
		DialogMasterDatabaseValidatorEditor d = new DialogMasterDatabaseValidatorEditor(user, misv);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		misv = d.getMasterItemSuggestionValidator();
		if (misv != null) {

			table.updateSelectedRow(misv);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

		// not used.
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {

		// Invalid input is ignored; only a valid value is passed on.
		if (inputValid) {

			saveNeeded(id);
		}
	}

	private void saveNeeded(int id) {

		// does nothing
	}

	private void updateEnabled(boolean saveNeeded) {

		getRootPane().setDefaultButton(btnSearch);

		btnClose.setEnabled(!saveNeeded);

		tableSuggestions.setEnabled(!saveNeeded);
		txtSearch.setEnabled(!saveNeeded);
		btnSelectBrand.setEnabled(!saveNeeded);

		// Every call also empties the search field, whatever the flag.
		txtSearch.setText("");
	}

	protected void download() {

		// The count in the prompt is the number of selected rows, not the number of rows in the
		// table.
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Download?", "Are you sure you want to download " + tableSuggestions.getSelectedRowCount() + " items?")) {

			//download them
			LinkedList<Integer> hboIds = tableSuggestions.getSelectedObjectIds();

			TaskMasterDatabaseBrowserDownloadToLocalDatabase t = new TaskMasterDatabaseBrowserDownloadToLocalDatabase(
					user.getId(), tableSuggestions, getSelectedBrand(), true);

			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Read after the progress dialog returns, so it reflects the task's work at that
			// point.
			int downloaded = t.getDownloadedCount();
			Utils.showMessageInformation(downloaded + " Items Downloaded/Updated!");
			loadItems(true);

			LOGGER.info(tableSuggestions.getRowCount());

			// Reselects the same rows by id after the reload; ids no longer present in the
			// reloaded table simply have no row to select.
			tableSuggestions.selectObjectsWithIds(hboIds);

			LOGGER.info(tableSuggestions.getRowCount());
		}
	}

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {

		// A null item means nothing was adjusted, so the selected row is left alone. Otherwise the
		// row's local data is reloaded and redrawn in place.
		if (item != null) {

			MasterItem mi = (MasterItem) tableSuggestions.getSelectedObject();
			mi.reloadLocalInformation();
			tableSuggestions.updateSelectedRow(mi);
		}
	}
}
