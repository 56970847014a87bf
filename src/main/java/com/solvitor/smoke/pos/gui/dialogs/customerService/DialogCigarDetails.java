/*
 * Looks up a cigar from text typed into a search field and shows its brand, name, size, strength,
 * countries of origin, wrapper countries, active SKUs and online-store description. The input is
 * tried first as a barcode and then as an inventory location written as one to three
 * hyphen-separated parts. Searches run after every key release and report errors in an in-dialog
 * label, while Enter reports them in a message box. A separate name-or-barcode dialog can also
 * supply the item. The order button either opens an order-building dialog for the chosen SKU or,
 * in selection mode, stores that SKU for the caller and closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Receives table callbacks from the tables built with this as their callback, but only a selection
 * on a table whose metadata index is MDI_ITEM_NAME_ONLY loads an item.
 */
public class DialogCigarDetails extends SMoKEDialogCustomerService implements CallbackHBTable {

	private static final long serialVersionUID = 8288983552354960620L;

	/**
	 * Test
	 */
	public static void main(String... args) {
		// Uses the user from SystemAccess, so the non-null-user path runs, including setupGUI and
		// the initial empty prompt.
		HBUser user = (HBUser) SystemAccess.getSolvitorBAEUser();
		DialogCigarDetails d = new DialogCigarDetails(user);
		d.setVisible(true);
	}

	/**
	 * Assigned only in setupGUI, so it stays null when the dialog is built with a null user.
	 */
	private DatabaseAccessLocal db = null;

	/**
	 * When true, the order button hands the chosen SKU back through getItemSelected instead of
	 * opening an order dialog.
	 */
	private boolean useForSelection = false;
	/**
	 * Written by buildOrder in selection mode; it is null when no item was loaded at that moment.
	 */
	private ItemSku itemSelected = null;
	/**
	 * Key-release searches and item-table selections are handled only while this is false.
	 */
	private boolean adding = false;

	public DialogCigarDetails(HBUser user) {
		this(user, false);
	}

	/**
	 * buildGUI runs for any user, but the database, the focus setup and the initial empty prompt
	 * are set up only when the user is non-null.
	 */
	public DialogCigarDetails(HBUser user, boolean useForSelection) {
		super(user);
		this.useForSelection = useForSelection;
		buildGUI();

		if (user != null) {
			setupGUI();
			loadItem(null);
		}
	}

	private void setupGUI() {
		if (useForSelection) {
			btnAddToOrder.setText("Add to Order");
		}

		db = SmokeUtils.getDB();

		txtSearchInventory.requestFocus();
		lblMetaDataLabel.setFontColorToSolvitorBAEPrimary();

		Utils.highlightContentsWhenGainingFocusListener(txtSearchInventory);
	}

	private final HBPanel contentPanel = new HBPanel(new Object());

	private final HBButton btnClose = new HBButton("I'm Done");
	private JTextField txtSearchInventory;
	private HBLabel lblItem = new HBLabel("Item Name");
	private HBLabel lblBrand = new HBLabel("Brand Name");
	/**
	 * Sample text that loadItem(null) hides and that loading an item replaces.
	 */
	private HBLabel lblMetaDataLabel = new HBLabel(true, true, "Size:<br>Strength:<br>Country of Origin:<br>Wrapper:");
	private HBLabel lblMetaData = new HBLabel(true, "6x54<br>Medium<br>Nicaragua<br>Connecticut");
	private JScrollPane spSkus = new JScrollPane();
	private HBTable tableSkus;
	private HBLabel lblError = new HBLabel(true, "");
	private HBLabel lblDescription = new HBLabel(true, "Description:<br>");
	private HBButton btnAddToOrder = new HBButton("Order<br>Items");

	/**
	 * Uses absolute pixel bounds on a null layout; lblError spans the whole detail area, so when
	 * it is visible it sits over the metadata, SKU and description region.
	 */
	private void buildGUI() {

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(25, 967, 1868, 86);
		contentPanel.add(btnClose);

		btnAddToOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildOrder();
			}
		});
		btnAddToOrder.setBounds(488, 895, 1405, 61);
		contentPanel.add(btnAddToOrder);

		HBTableMetaData metaData = HBItem.getMetaData(user, this, HBItem.MDI_ITEM_NAME_ONLY);
		metaData.setFontSize(30);
		metaData.setVerticalScrollBarWide();

		HBLabel lblClickInText_1 = new HBLabel(true, "<center>Input Cigar Number<br>& Hit Enter");
		lblClickInText_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblClickInText_1.setFontSize(30);
		lblClickInText_1.setBounds(25, 173, 265, 74);
		contentPanel.add(lblClickInText_1);

		HBLabel lblNewLabel = new HBLabel("Find a Cigar to SMōKE");
		lblNewLabel.setFontColorToSolvitorBAEPrimary();
		lblNewLabel.setFontSize(120);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(25, 21, 1868, 149);
		contentPanel.add(lblNewLabel);


		lblBrand.setVerticalAlignment(SwingConstants.BOTTOM);
		lblBrand.setHorizontalAlignment(HBLabel.CENTER);
		lblBrand.setFontSize(70);
		lblBrand.setBounds(300, 173, 1593, 74);
		contentPanel.add(lblBrand);

		lblItem.setVerticalAlignment(SwingConstants.BOTTOM);
		lblItem.setHorizontalAlignment(HBLabel.CENTER);
		lblItem.setFontSize(70);
		lblItem.setBounds(300, 248, 1593, 81);
		contentPanel.add(lblItem);

		// Requesting focus in addNotify waits until the field is attached to a displayable window,
		// so typing goes straight into it when the dialog opens.
		txtSearchInventory = new JTextField() {
			private static final long serialVersionUID = 5250211360654066370L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		// Searches on each released key without message boxes, so partial input only updates the
		// error label.
		txtSearchInventory.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				if (!adding) {
					processSearchInventory(false);
				}
			}
		});
		txtSearchInventory.setFont(new Font("Tahoma", Font.PLAIN, 60));
		txtSearchInventory.setBounds(23, 248, 267, 108);
		contentPanel.add(txtSearchInventory);

		HBButton btnNewButton = new HBButton("Search by<br>Barcode or Name");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cigarDetailsSearchByBarcodeOrName();
			}
		});
		btnNewButton.setBounds(23, 358, 267, 74);
		contentPanel.add(btnNewButton);

		lblMetaData.setVerticalAlignment(SwingConstants.TOP);
		lblMetaData.setHorizontalAlignment(HBLabel.LEFT);
		lblMetaData.setFontSize(50);
		lblMetaData.setBounds(705, 340, 649, 244);
		contentPanel.add(lblMetaData);

		lblMetaDataLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMetaDataLabel.setHorizontalAlignment(HBLabel.LEFT);
		lblMetaDataLabel.setFontSize(50);
		lblMetaDataLabel.setBounds(300, 340, 409, 244);
		contentPanel.add(lblMetaDataLabel);

		spSkus.setBounds(1364, 329, 529, 255);
		contentPanel.add(spSkus);
		HBTableMetaData metaDataSku = ItemSku.getMetaData(user, this, ItemSku.MDI_ITEM_SKU_PACKAGING_AND_RETAIL);
		metaDataSku.setFontSize(45);
		tableSkus = new HBTable(metaDataSku);
		spSkus.setViewportView(tableSkus);

		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(HBLabel.LEFT);
		lblDescription.setFontSize(25);
		lblDescription.setBounds(300, 595, 1593, 289);
		contentPanel.add(lblDescription);

		lblError.setVerticalAlignment(SwingConstants.TOP);
		lblError.setHorizontalAlignment(HBLabel.CENTER);
		lblError.setFontSize(50);
		lblError.setBounds(300, 320, 1593, 564);
		contentPanel.add(lblError);

		// Enter runs the same search but shows any failure in a message box.
		txtSearchInventory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processSearchInventory(true);
			}
		});
	}

	protected void cigarDetailsSearchByBarcodeOrName() {
		// getItem is read as soon as setVisible returns, and a null item resets the display to the
		// prompt through loadItem.
		DialogCigarDetailsSearchByNameOrBarcode d = new DialogCigarDetailsSearchByNameOrBarcode((HBUser)SystemAccess.getSolvitorBAEUser());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem item = d.getItem();
		loadItem(item);
	}

	/**
	 * The SKU comes from the row selected in the SKU table, or else from the loaded item's
	 * transaction SKU; with no item in lblItem it stays null.
	 */
	protected void buildOrder() {
		ItemSku is = null;

		HBObject hbo = lblItem.getObjectInLabelAsHBObject();
		if (hbo != null) {
			HBItem item = (HBItem) hbo;

			// check if an ItemSku has been selected from the table
			HBObject hboIS = tableSkus.getSelectedObject();

			if (hboIS != null) {
				is = (ItemSku) hboIS;
			} else {
				is = item.getTransactionSku(true);
			}
		}

		if (useForSelection) {
			itemSelected = is;
			// Calls the superclass close directly so the chosen SKU stays in itemSelected for the
			// caller to read.
			super.close();
			return;
		}

		DialogBuildOrder d = new DialogBuildOrder((HBUser) SystemAccess.getSolvitorBAEUser(), null, is);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * A null item resets the headings to a yellow prompt and hides the detail widgets; otherwise
	 * every detail widget is filled from the item and shown, with the SKU table cleared first in
	 * both cases.
	 */
	private void loadItem(HBItem item) {
		tableSkus.clear();

		if (item == null) {
			lblBrand.setFontColorToYellow();
			lblItem.setFontColorToYellow();
			lblBrand.setText("Input a Cigar ID");
			lblItem.setObjectInLabel(null, "to View Details");

			spSkus.setVisible(false);
			lblMetaData.setVisible(false);
			lblMetaDataLabel.setVisible(false);
			lblDescription.setVisible(false);
		} else {
			lblBrand.setFontColorToDefault();
			lblItem.setFontColorToDefault();

			lblBrand.setText(item.getBrandName());
			lblItem.setObjectInLabel(item, true);
			spSkus.setVisible(true);

			lblMetaData.setVisible(true);
			lblMetaDataLabel.setVisible(true);
			lblDescription.setVisible(true);
			lblMetaData.setFontColorToDefault();

			String wrapperCountries = "";
			// Joins country names with " | " and then removes the trailing three characters, so
			// ids for two countries A and B give "A | B | " and then "A | B"; an empty list leaves
			// an empty string.
			for (Integer c : item.getWrapper()) {
				wrapperCountries += SMoKEMetaData.getCountriesInteger().get(c).getName() + " | ";
			}
			if (wrapperCountries.length() > 3) {
				wrapperCountries = Utils.stringRemoveCharactersFromEnd(wrapperCountries, 3);
			}
			String countries = "";
			for (Integer c : item.getCountry()) {
				countries += SMoKEMetaData.getCountriesInteger().get(c).getName() + " | ";
			}
			if (countries.length() > 3) {
				countries = Utils.stringRemoveCharactersFromEnd(countries, 3);
			}

			// The four values follow the same line order as lblMetaDataLabel: size, strength,
			// countries, wrapper.
			lblMetaData.setText(item.getSize()//
					+ "<br>" + SMoKEMetaData.getStrengths().get(item.getStrength())//
					+ "<br>" + countries//
					+ "<br>" + wrapperCountries//
			);

			// Only active SKUs are listed, so an item with none shows an empty table.
			for (ItemSku is : item.getItemSkus().values()) {
				if (is.isActive()) {
					tableSkus.addRow(is);
				}
			}

			String description = item.getOnlineStoreDescription(ECommSiteFactory.getDefaultECommSiteId());

			// An empty or missing description resets the label to its heading only.
			if (description != null && description.length() > 0) {
				lblDescription.setText(true, description);
			} else {
				lblDescription.setText(true, "Description:<br>");
			}
		}

		// Returns focus to the search field so the next ID can be typed at once.
		txtSearchInventory.requestFocus();
	}

	/**
	 * Looks the text up first as one query argument and then, if nothing matched, as the other;
	 * the result is returned only when exactly one location matches, else null.
	 */
	private InventoryLocation getLocation(String s) {
		InventoryLocation il = null;

		LinkedList<InventoryLocation> ils = db.inventoryLocationGet(null, null, Integer.valueOf(0), true, s, null);
		if(ils.size() == 0) {
			ils = db.inventoryLocationGet(null, null, Integer.valueOf(0), true, null, s);
		}
		if (ils.size() == 1) {
			il = ils.get(0);
		}

		return il;
	}

	/**
	 * Each search hides the previous error, tries a barcode, then a location that must hold
	 * exactly one item, and always restores the cursor and focus at the end.
	 */
	protected void processSearchInventory(boolean displayException) {
		Utils.setWaitCursor(this);
		String input = txtSearchInventory.getText().trim();
		lblError.setVisible(false);

		try {
			HBItem c = addCigarFromBarcode(input);
			if (c == null) {
				// not a barcode, so treat the input as "location-column-row", "location-row" or "row"
				String[] locations = input.split("-");
				InventoryLocation ilLocation = null;
				InventoryLocation ilColumn = null;
				InventoryLocation ilRow = null;
				if (locations.length == 3) {
					ilLocation = getLocation(locations[0]);
					ilColumn = getLocation(locations[1]);
					ilRow = getLocation(locations[2]);
				} else if (locations.length == 2) {
					ilLocation = getLocation(locations[0]);
					ilRow = getLocation(locations[1]);
				} else if (locations.length == 1) {
					ilRow = getLocation(locations[0]);
				} else {
					throw new ExceptionSmokeBasic("We are confused by this -> '" + input + "'");
				}

				// Any part that did not resolve leaves its id null, and the database query
				// receives that null.
				Integer locationId = null;
				Integer rowId = null;
				Integer columnId = null;

				if (ilLocation != null) {
					locationId = ilLocation.getId();
				}

				if (ilColumn != null) {
					columnId = ilColumn.getId();
					// This takes the location from the column's linked id. With exactly three
					// parts it is reached only when the location part did not resolve.
					if (locationId == null) {
						locationId = ilColumn.getLinkedId();
					}
				}

				// The row's linked id is used only when neither the location part nor the column
				// supplied a location id.
				if (ilRow != null) {
					rowId = ilRow.getId();
					if (locationId == null) {
						locationId = ilRow.getLinkedId();
					}
				}

				// Fails only when no part resolved at all; a partly resolved input still searches
				// with the ids it has.
				if (locationId == null && columnId == null && rowId == null) {
					throw new ExceptionSmokeBasic("This is not a known location.");
				}

				LinkedHashMap<Integer, InventoryLocationForItemSku> itemSkus = db//
						.inventoryLocationGetItemSkus(locationId, columnId, rowId);

				String il = "";
				if (ilLocation != null) {
					il += "Location: " + ilLocation.getNameLong() + "<br>";
				}

				if (ilColumn != null) {
					il += "Column: " + ilColumn.getNameLong() + "<br>";
				}

				if (ilRow != null) {
					il += "Row: " + ilRow.getNameLong() + "<br>";
				}

				// Requires exactly one stored SKU, because a single item is what gets displayed.
				if (itemSkus.size() == 0) {
					throw new ExceptionSmokeBasic(
							"Nothing is recorded as being stored in this location.<br><br>If something is in this location, please ask a staff member to update the system.<br><br>Location "
									+ il);
				} else if (itemSkus.size() != 1) {
					throw new ExceptionSmokeBasic(itemSkus.size()
							+ " items have been identified with the inputted location.<br><br>This is not supported. Only locations with a single item can be added this way.<br><br>"
							+ il);
				}

				LOGGER.info("Found Item Skus -> " + itemSkus);
				// Takes the only entry; the SKU fetched by id is only logged, and the display is
				// driven by the item.
				InventoryLocationForItemSku ilfis = itemSkus.values().iterator().next();
				HBItem item = ilfis.getItem();
				LOGGER.info(item);
				ItemSku itemSku = db.itemSkuGetFromId(ilfis.getItemSkuId());
				LOGGER.info(itemSku);
				loadItem(item);
			} else {
				loadItem(c);
			}
		} catch (ExceptionSmokeBasic ex) {
			if (displayException) {
				Utils.showMessageError(ex);
			} else if (input.length() > 0) {
				lblError.setVisible(true);
				lblError.setText(true, "<center>" + ex.getMessageWithOutHTML());
				lblError.setFontColorToRed();
			}
			loadItem(null);
		}

		Utils.setDefaultCursor(this);
		txtSearchInventory.grabFocus();
	}

	/**
	 * A NumberFormatException from barcode parsing counts as "not a barcode" and yields null, so
	 * the caller goes on to the location search.
	 */
	protected HBItem addCigarFromBarcode(String input) {
		HBItem item = null;

		try {
			ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(input);
			if (is != null) {
				item = db.itemGetFromId(is.getItemId());
			}

		} catch (NumberFormatException e) {
			// ignore
		}

		return item;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// SKU-table selections are ignored here; they are read later by buildOrder.
		if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_ONLY && !adding) {
			if (selectedObject != null) {
				loadItem((HBItem) selectedObject);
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

	/**
	 * Meant to be read after the dialog closes in selection mode; it is null if nothing was
	 * chosen.
	 */
	public ItemSku getItemSelected() {
		return itemSelected;
	}
}
