/*
 * Lets the user choose which items are exported to the online store and how low or zero stock is
 * shown, and saves those choices to WebsiteSettings. The constructor builds every component first
 * and then loads the saved settings into them, so the tables and tag panels show the stored
 * filter. Table selection and text-field callbacks come back through the two callback interfaces
 * and switch the remove, toggle and radio-button controls on or off. Save checks the inputs and
 * writes every setting in one pass. It may then run a full sync in a modal progress dialog before
 * the dialog closes.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.DialogOnlineStoreFraudDetectionAssistanceModuleSettings;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.onlineStoreInventorySyncModule.OnlineStoreInventorySyncModule;
import com.solvitor.modules.onlineStoreInventorySyncModule.OnlineStoreInventorySyncOption;
import com.solvitor.modules.onlineStoreModule.TaskOnlineStoreSync;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.WebsiteSettings;
import com.solvitor.modules.onlineStoreModule.gui.settings.DialogWebsiteAdvancedSettings;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.SellXPack;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as its own callback for all three tables and for the threshold field, so each callback
 * method must tell its sources apart by table metadata index or by field id.
 */
public class DialogWebsiteExport extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {

	/**
	 * Opens the dialog on its own, with a user taken from SystemAccess, without the rest of the
	 * application's screens.
	 */
	public static void main(final String ... args) {
		final DialogWebsiteExport d = new DialogWebsiteExport(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 7073729169595887172L;

	/**
	 * Root panel for absolute positioning; buildGUI sets a null layout on it, so every child needs
	 * explicit bounds.
	 */
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableProductTypes;
	private HBTable tableBrands;
	private HBTable tableSellXPacks;

	/**
	 * Stays disabled until a row in the product type table is selected;
	 * doSomethingWhenTableIsSelected turns it on and off.
	 */
	private HBButton btnRemoveProductType = new HBButton("-");
	private HBButton btnRemoveBrand = new HBButton("-");

	/**
	 * Holds the optional minimum stock number; blank means no threshold, and save then stores the
	 * under-threshold option as 0.
	 */
	private HBTextField txtQOHThreshold = new HBTextField(null, "QOH", 2, true, false, false);
	/**
	 * These tag panels read the inherited user field in their initializers; field initializers run
	 * after the superclass constructor, so user is already set here.
	 */
	private PanelTag panelTagTaggedItemsToExclude = new PanelTag(user, 0, "Tagged Items To Exclude", false);
	private PanelTag panelTagTaggedItemsToInclude = new PanelTag(user, 0, "Tagged Items To Include", false);
	private HBPanel panelFiltering;
	private HBPanel panelSellXPack = new HBPanel("Sell X Pack");
	private HBPanel panelBrands = new HBPanel("Brand Filtering");
	private HBTable tableAutomaticSyncSettings;
	private HBButton btnToggleSync = new HBButton("*");

	/**
	 * The second constructor argument is the button id that the group reports and accepts. Hide is
	 * 2 and out of stock is 1 in both groups, and these ids are stored in WebsiteSettings as they
	 * are.
	 */
	private HBRadioButton rdQOHThresholdHide = new HBRadioButton("Hide the Item", 2);
	private HBRadioButton rdQOHThresholdShowOutOfStock = new HBRadioButton("Show Out Of Stock", 1);
	private HBButtonGroupForRadioButton buttonGroupQOHThreshold = new HBButtonGroupForRadioButton();

	private HBRadioButton rdZeroQOHShowOutOfStock = new HBRadioButton("Show Out Of Stock", 1);
	private HBRadioButton rdZeroQOHHide = new HBRadioButton("Hide the Item", 2);
	private HBButtonGroupForRadioButton buttonGroupZeroQOH = new HBButtonGroupForRadioButton();

	/**
	 * Callback id given to the threshold field in buildGUI, so valueUpdated can tell that field's
	 * events apart from any other source.
	 */
	private final int ID_QOH_FILTER = txtQOHThreshold.hashCode();

	/**
	 * buildGUI must run before setupGUI, because setupGUI fills tables and adds to panelFiltering,
	 * and both are created only in buildGUI.
	 */
	public DialogWebsiteExport(final HBUser user) {
		super(user);
		buildGUI();
		setupGUI();

		// Brand and pack panels are built and laid out but kept hidden, so their tables take no
		// part in what the user sees.
		panelSellXPack.setVisible(false);
		panelBrands.setVisible(false);

	}

	/**
	 * Copies the saved settings into the components. Tag panels are told not to write to the
	 * database, so tag edits stay in memory until save.
	 */
	private void setupGUI() {
		buttonGroupQOHThreshold.add(rdQOHThresholdHide);
		buttonGroupQOHThreshold.add(rdQOHThresholdShowOutOfStock);

		buttonGroupZeroQOH.add(rdZeroQOHHide);
		buttonGroupZeroQOH.add(rdZeroQOHShowOutOfStock);

		panelTagTaggedItemsToInclude.doNotUpdateDatabase();
		panelTagTaggedItemsToExclude.setBounds(345, 122, 325, 113);
		panelFiltering.add(panelTagTaggedItemsToExclude);
		panelTagTaggedItemsToExclude.doNotUpdateDatabase();

		// Each saved collection may be null when nothing was stored; every null check below then
		// leaves its table or panel empty.
		final HashSet<Integer> productTypes = WebsiteSettings.getProductTypes();
		final HashSet<Integer> brandIds = WebsiteSettings.getBrandIds();
		Integer qohRequired = WebsiteSettings.getQOHThreshold();

		final Set<Integer> tagsDontExport = WebsiteSettings.getTagsToExclude();
		final Set<Integer> tagsOnlyExport = WebsiteSettings.getTagsToInclude();

		if (productTypes != null) {
			for (final Integer ptId : productTypes) {
				final ProductType pt = ProductType.getProductTypeFromId(ptId);
				tableProductTypes.addRow(pt);
			}
		}

		if (brandIds != null) {
			for (final Integer bId : brandIds) {
				// Brand ids are looked up in the cached metadata map, and the result is added as a
				// row without a check.
				final Brand b = SMoKEMetaData.getBrands().get(bId);
				tableBrands.addRow(b);
			}
		}

		final ArrayList<Tag> tagsDE = new ArrayList<Tag>();
		final ArrayList<Tag> tagsOE = new ArrayList<Tag>();

		// Stored tag ids are turned back into Tag objects, because the panels work with Tag
		// objects while WebsiteSettings keeps only ids.
		if (tagsDontExport != null) {
			for (final Integer i : tagsDontExport) {
				tagsDE.add(SMoKEMetaData.getItemTag(i));
			}
			panelTagTaggedItemsToExclude.setTags(tagsDE);
		}

		if (tagsOnlyExport != null) {
			for (final Integer i : tagsOnlyExport) {
				tagsOE.add(SMoKEMetaData.getItemTag(i));
			}
			panelTagTaggedItemsToInclude.setTags(tagsOE);
		}

		// The threshold actions stay disabled unless the stored threshold validates as an integer.
		// For example, a stored 5 enables them, while a null or invalid value leaves them off,
		// since the catch block does nothing.
		buttonGroupQOHThreshold.setEnabled(false);
		try {
			txtQOHThreshold.setObject(qohRequired);

			qohRequired = txtQOHThreshold.validateInteger();
			buttonGroupQOHThreshold.setEnabled(qohRequired != null);

		} catch (final ExceptionSaveProblem problem) {
		}

		LOGGER.info("QOH Threshold Button Group Enabled: " + buttonGroupQOHThreshold.areAllEnabled());

		// Cleared before filling, so the sync options list holds one row per option returned by
		// the module.
		tableAutomaticSyncSettings.clear();
		for (final OnlineStoreInventorySyncOption osiso : OnlineStoreInventorySyncModule.getOptions()) {
			tableAutomaticSyncSettings.addRow(osiso);
		}

		// The false argument is passed with each stored button id; the groups then show the saved
		// choice, 1 or 2.
		buttonGroupQOHThreshold.setSelectedButtonId(WebsiteSettings.getInventoryUnderQOHThreshold(), false);
		buttonGroupZeroQOH.setSelectedButtonId(WebsiteSettings.getInventoryZeroQOH(), false);
	}

	/**
	 * Lays out every component with absolute bounds and wires each button to its handler method.
	 * The remove and toggle buttons start disabled.
	 */
	private void buildGUI() {
		setTitle("Online Store Sync");
		setBounds(1, 1, 1420, 768);
		setContentPane(contentPane);
		contentPane.setLayout(null);

		final HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(714, 610, 623, 65);
		contentPane.add(btnSave);

		btnRemoveProductType.setFontSize(28);
		btnRemoveProductType.setBorderWidth(2);
		btnRemoveProductType.setBounds(244, 70, 65, 35);
		btnRemoveProductType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				productTypeRemove();

			}
		});
		btnRemoveProductType.setEnabled(false);

		panelFiltering = new HBPanel("Item Filtering Model", true, false);
		panelFiltering.setBounds(22, 21, 682, 654);
		contentPane.add(panelFiltering);
		panelFiltering.setLayout(null);

		final HBPanel panelSettings = new HBPanel("Settings", true, false);
		panelSettings.setLayout(null);
		panelSettings.setBounds(714, 21, 623, 578);
		contentPane.add(panelSettings);

		final HBPanel panelAutomaticSyncSettings = new HBPanel("Automatic Item Sync Settings", true, true);
		panelAutomaticSyncSettings.setLayout(null);
		panelAutomaticSyncSettings.setBounds(21, 33, 582, 353);
		panelSettings.add(panelAutomaticSyncSettings);

		final JScrollPane scrollPaneAutomaticSync = new JScrollPane();
		scrollPaneAutomaticSync.setBounds(10, 24, 487, 316);
		panelAutomaticSyncSettings.add(scrollPaneAutomaticSync);

		// Its metadata index, OnlineStoreInventorySyncOption.MDI_BASIC, is how
		// doSomethingWhenTableIsSelected recognises this table.
		tableAutomaticSyncSettings = new HBTable(OnlineStoreInventorySyncOption.getMetaData(user, this, OnlineStoreInventorySyncOption.MDI_BASIC));
		scrollPaneAutomaticSync.setViewportView(tableAutomaticSyncSettings);

		btnToggleSync.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				toggleSync();
			}
		});

		btnToggleSync.setFontSize(28);
		btnToggleSync.setEnabled(false);
		btnToggleSync.setBorderWidth(2);
		btnToggleSync.setBounds(507, 24, 65, 35);
		panelAutomaticSyncSettings.add(btnToggleSync);

		final HBButton btnAdvancedSettings = new HBButton("Advanced Settings");
		btnAdvancedSettings.setBounds(21, 481, 582, 73);
		panelSettings.add(btnAdvancedSettings);

		final HBButton btnFraud = new HBButton("Fraud Detection Assistance Module");
		btnFraud.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				fraudModuleSettings();
			}
		});
		btnFraud.setBounds(21, 397, 582, 73);
		panelSettings.add(btnFraud);
		btnAdvancedSettings.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				setupAdvancedSettings();
			}
		});

		// These bounds put the panel below the dialog's 768-pixel height.
		panelBrands.setBounds(906, 675, 415, 431);
		contentPane.add(panelBrands);
		panelBrands.setLayout(null);

		final JScrollPane scrollPaneBrands = new JScrollPane();
		scrollPaneBrands.setBounds(22, 54, 295, 359);
		panelBrands.add(scrollPaneBrands);

		tableBrands = new HBTable(Brand.getMetaData(user, this, Brand.MDI_BASIC, true));
		scrollPaneBrands.setViewportView(tableBrands);

		final HBButton btnBrandAdd = new HBButton("+");
		btnBrandAdd.setBounds(327, 54, 65, 65);
		panelBrands.add(btnBrandAdd);

		btnRemoveBrand.setBounds(327, 130, 65, 65);
		panelBrands.add(btnRemoveBrand);
		btnRemoveBrand.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				brandRemove();
			}
		});
		btnRemoveBrand.setEnabled(false);

		final HBLabel lblBrandsToExport = new HBLabel("Brands to Export");
		lblBrandsToExport.setBounds(22, 27, 295, 26);
		panelBrands.add(lblBrandsToExport);

		btnBrandAdd.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent arg0) {
				brandAdd();
			}
		});

		panelSellXPack.setBounds(227, 675, 655, 330);
		contentPane.add(panelSellXPack);
		panelSellXPack.setLayout(null);

		final HBLabel lblBuildPacks = new HBLabel("Build Packs for Product Types");
		lblBuildPacks.setBounds(10, 26, 295, 26);
		panelSellXPack.add(lblBuildPacks);

		final JScrollPane scrollPaneSellXPacks = new JScrollPane();
		scrollPaneSellXPacks.setBounds(10, 53, 618, 256);
		panelSellXPack.add(scrollPaneSellXPacks);

		tableSellXPacks = new HBTable(SellXPack.getMetaData(user, this, SellXPack.MDI_BASIC));
		scrollPaneSellXPacks.setViewportView(tableSellXPacks);
		panelTagTaggedItemsToInclude.setBounds(345, 246, 325, 113);
		panelFiltering.add(panelTagTaggedItemsToInclude);

		final HBLabel lblNotes = new HBLabel(true, "Note: When exporting, all the items for the Product Types selected will be loaded. Next the tag filters are applied. If you have any entries in the 'Tagged Items to Exclude' table, then any items matching will NOT be exported. If you have any entries in the 'Tagged Items to Include' table, then only those with that tag will be exported. Typically this is left empty. If an item has a tag in both the 'Tagged Items to Exclude' and 'Tagged Items to Include' tables, then it will be excluded. Finally, the QOH filter is applied.");
		lblNotes.setBounds(10, 23, 664, 105);
		panelFiltering.add(lblNotes);

		final HBPanel panelProductTypesToInclude = new HBPanel("Product Types To Include", true, true);
		panelProductTypesToInclude.setBounds(10, 122, 325, 353);
		panelFiltering.add(panelProductTypesToInclude);
		panelProductTypesToInclude.setLayout(null);

		final JScrollPane scrollPaneProductTypes = new JScrollPane();
		scrollPaneProductTypes.setBounds(10, 24, 224, 316);
		panelProductTypesToInclude.add(scrollPaneProductTypes);

		// Built with ProductType.MDI_NAME_ONLY; the selection callback matches on that index to
		// enable the product type remove button.
		tableProductTypes = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY));
		scrollPaneProductTypes.setViewportView(tableProductTypes);

		final HBButton btnAddProductType = new HBButton("+");
		btnAddProductType.setFontSize(28);
		btnAddProductType.setBorderWidth(2);
		btnAddProductType.setBounds(244, 24, 65, 35);
		panelProductTypesToInclude.add(btnAddProductType);
		panelProductTypesToInclude.add(btnRemoveProductType);

		final HBPanel panelQOHFilter = new HBPanel("QOH Threshold Actions", true, true);
		panelQOHFilter.setBounds(345, 370, 325, 157);
		panelFiltering.add(panelQOHFilter);
		panelQOHFilter.setLayout(null);

		txtQOHThreshold.setHorizontalAlignment(SwingConstants.CENTER);
		// Registers this dialog as the field's callback under ID_QOH_FILTER, so each edit reaches
		// valueUpdated.
		txtQOHThreshold.setCallback(ID_QOH_FILTER, this);
		txtQOHThreshold.setBounds(202, 48, 63, 26);
		panelQOHFilter.add(txtQOHThreshold);
		txtQOHThreshold.setColumns(10);

		final HBLabel lblLeaveBlank = new HBLabel(true, "Leave blank if you want all active items exported");
		lblLeaveBlank.setBounds(10, 19, 299, 26);
		panelQOHFilter.add(lblLeaveBlank);

		final HBLabel lblQOHLessThan = new HBLabel("If an Item has a QOH less than");
		lblQOHLessThan.setBounds(10, 50, 193, 26);
		panelQOHFilter.add(lblQOHLessThan);

		rdQOHThresholdHide.setBounds(152, 87, 157, 23);
		panelQOHFilter.add(rdQOHThresholdHide);

		rdQOHThresholdShowOutOfStock.setBounds(152, 113, 157, 23);
		panelQOHFilter.add(rdQOHThresholdShowOutOfStock);

		final HBLabel lblThenDoFollowing = new HBLabel("then do the following:");
		lblThenDoFollowing.setBounds(10, 87, 172, 26);
		panelQOHFilter.add(lblThenDoFollowing);
		lblLeaveBlank.setFontColorToYellow();

		btnAddProductType.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				productTypeAdd();
			}
		});

		final HBPanel panelZeroQOH = new HBPanel("Zero QOH Actions", true, true);
		panelZeroQOH.setLayout(null);
		panelZeroQOH.setBounds(345, 538, 325, 102);
		panelFiltering.add(panelZeroQOH);

		final HBLabel lblZeroQOHDescription = new HBLabel(true, "If an Item has a zero (or less) QOH then do the following:");
		lblZeroQOHDescription.setBounds(10, 22, 299, 34);
		panelZeroQOH.add(lblZeroQOHDescription);

		rdZeroQOHHide.setBounds(152, 47, 157, 23);
		panelZeroQOH.add(rdZeroQOHHide);

		rdZeroQOHShowOutOfStock.setBounds(152, 73, 157, 23);
		panelZeroQOH.add(rdZeroQOHShowOutOfStock);
		lblNotes.setFontColorToYellow();
	}

	/**
	 * Opens the fraud settings dialog only when that module is registered; otherwise it shows a
	 * message and opens nothing.
	 */
	protected void fraudModuleSettings() {
		if (OnlineStoreFraudDetectionAssistanceModule.isRegistered()) {
			final DialogOnlineStoreFraudDetectionAssistanceModuleSettings d =
					new DialogOnlineStoreFraudDetectionAssistanceModuleSettings(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "<html>Configuration is not available with the FREE version.<br><br>Subscribe to a paid plan to adjust weights of the checks.");
		}

	}

	/**
	 * Asks how one sync option should behave and stores the index of the chosen button. The table
	 * row, the option object and the module setting are all updated with that same index.
	 */
	protected void toggleSync() {
		final HBObject hbo = tableAutomaticSyncSettings.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			final OnlineStoreInventorySyncOption o = (OnlineStoreInventorySyncOption) hbo;

			final String[] buttons = OnlineStoreInventorySyncModule.SYNC_OPTIONS;
			// showOptionDialog returns -1 when the user closes the prompt without choosing, so
			// starting at -1 makes the loop run at least once and repeat until a button is picked.
			int rc = -1;

			// keep asking until an option is chosen
			while (rc == -1) {
				// buttons[1] is the preselected choice, so SYNC_OPTIONS must hold at least two
				// entries.
				rc = JOptionPane.showOptionDialog(this, "How do you want to handle the sychronizing of items with online store?", "Auto Sync of Items",
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
			}

			o.setSetting(rc);
			tableAutomaticSyncSettings.updateSelectedRow(o);
			OnlineStoreInventorySyncModule.updateSetting(o, rc);
			JOptionPane.showMessageDialog(this, "All " + SMoKEMetaData.getSystemName() + " instances running on this computer and others must be restarted to pickup this change.");
		}
	}

	protected void setupAdvancedSettings() {
		final DialogWebsiteAdvancedSettings d = new DialogWebsiteAdvancedSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Checks the inputs in a fixed order and throws ExceptionSaveProblem at the first failure,
	 * which is shown as a message and leaves the dialog open. Nothing is written before the
	 * zero-stock and threshold checks pass. On success every setting is stored, an optional full
	 * sync runs, and the dialog closes.
	 */
	protected void save() {
		try {
			final LinkedList<HBObject> productTypeObjects = tableProductTypes.getObjects();
			// A set is used, so a product type added twice to the table is stored once. For
			// example, rows with ids 3, 3 and 7 save as {3, 7}.
			final HashSet<Integer> productTypes = new HashSet<Integer>();
			if (productTypeObjects == null || productTypeObjects.size() == 0) {
				throw new ExceptionSaveProblem("Must add atleast one product type.");
			} else {
				for (final HBObject hbo : productTypeObjects) {
					productTypes.add(((ProductType) hbo).getId());
				}
			}

			final LinkedList<HBObject> brandObjects = tableBrands.getObjects();
			// Stays null when the brand table is empty, so setBrands receives null rather than an
			// empty set.
			HashSet<Integer> brandIds = null;
			if (brandObjects != null && brandObjects.size() > 0) {
				brandIds = new HashSet<>();
				for (final HBObject hbo : brandObjects) {
					brandIds.add(((Brand) hbo).getId());
				}
			}

			final Integer inventoryZeroQOH = buttonGroupZeroQOH.getSelectedButtonId();
			if (inventoryZeroQOH == null) {
				throw new ExceptionSaveProblem("Must select what to do if the QOH for an item is zero (or less).");
			}

			// validateInteger can itself throw ExceptionSaveProblem for text that is not an
			// integer, which aborts the save before any setting is written.
			final Integer qohThreshold = txtQOHThreshold.validateInteger();
			if (qohThreshold == null) {
				// With no threshold, the under-threshold action is stored as 0 and the radio
				// choice is ignored. A threshold with no action selected is rejected instead.
				WebsiteSettings.setInventoryUnderQOHThreshold(0);
			} else {
				final Integer inventoryUnderQOHThreshold = buttonGroupQOHThreshold.getSelectedButtonId();
				if (inventoryUnderQOHThreshold == null) {
					throw new ExceptionSaveProblem("Must select what to do if the QOH for an item is below the specified threshold.");
				} else {
					WebsiteSettings.setInventoryUnderQOHThreshold(inventoryUnderQOHThreshold);
				}
			}

			LOGGER.info("Inventory Threshold -> " + WebsiteSettings.getQOHThreshold());
			// The stored option is used as an index into INVENTORY_OPTIONS, so every stored value
			// (0 when blank, otherwise 1 or 2) must be a valid index there.
			LOGGER.info("Inventory Under Threshold -> " + WebsiteSettings.INVENTORY_OPTIONS[WebsiteSettings.getInventoryUnderQOHThreshold()]);

			WebsiteSettings.setInventoryZeroQOH(inventoryZeroQOH);
			LOGGER.info("Inventory @ Zero -> " + WebsiteSettings.INVENTORY_OPTIONS[WebsiteSettings.getInventoryZeroQOH()]);

			// Only the keys, which are tag ids, are saved; the tag names in the map values are
			// dropped.
			final LinkedHashMap<Integer, String> tagsDontExport = panelTagTaggedItemsToExclude.getTagsInTable();
			final LinkedHashMap<Integer, String> tagsOnlyExport = panelTagTaggedItemsToInclude.getTagsInTable();

			WebsiteSettings.setProductTypes(productTypes);
			WebsiteSettings.setBrands(brandIds);
			WebsiteSettings.setQOHThreshold(qohThreshold);
			WebsiteSettings.setTagsDontExport(tagsDontExport.keySet());
			WebsiteSettings.setTagsOnlyExport(tagsOnlyExport.keySet());

			// The sync prompt appears only when this module check passes; otherwise the settings
			// are still saved and the dialog closes without syncing.
			if (ModuleFactory.allowModuleToBeUsed(8)) {
				// Two confirmations are needed, and answering no to either skips the sync but
				// still saves and closes.
				final int fb = JOptionPane.showConfirmDialog(this, "Do you want to sync ALL OF YOUR ITEMS to your Online Store?", "Sync?", JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					final int fb2 = JOptionPane.showConfirmDialog(this, "Are you sure? This could take a while?", "Sync?", JOptionPane.YES_NO_OPTION);
					if (fb2 == JOptionPane.YES_OPTION) {
						// The sync runs in a modal progress dialog for the default site, so this
						// dialog waits until that dialog closes.
						Utils.setWaitCursor(this);
						final TaskOnlineStoreSync task = new TaskOnlineStoreSync(user, ECommSiteFactory.getDefaultECommSite(), false);
						new DialogProgressBar(user, task, true).setVisible(true);
						JOptionPane.showMessageDialog(this, "Sync is complete!");
						Utils.setDefaultCursor(this);
					}

				}
			} else {
				LOGGER.info("MODULE_WOOCOMERCE is not activated.");
			}
			// Reached only after every check passes, whatever was chosen about syncing.
			close();

		} catch (final ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Asks for confirmation with the number of selected rows. For example, three selected rows
	 * give "remove these 3 product types", and only a yes removes them.
	 */
	protected void productTypeRemove() {
		final LinkedList<HBObject> selected = tableProductTypes.getSelectedObjects();
		if (selected == null || selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a Product Type.");
		} else {
			final int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove these " + selected.size() + " product types?");
			if (fb == JOptionPane.YES_OPTION) {
				tableProductTypes.removeRowsSelected();
			}
		}
	}

	/**
	 * Reads the chosen product types once the selector's setVisible call returns; a null list adds
	 * nothing. There is no duplicate check here, because save collapses repeated ids.
	 */
	protected void productTypeAdd() {
		final DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		final List<ProductType> pts = d.getProductTypes();
		if (pts != null) {
			for (final ProductType pt : pts) {
				tableProductTypes.addRow(pt);
			}
		}
	}

	/**
	 * Works like productTypeRemove but on the brand table, with the same confirmation showing the
	 * count.
	 */
	protected void brandRemove() {
		final LinkedList<HBObject> selected = tableBrands.getSelectedObjects();
		if (selected == null || selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a Brand.");
		} else {
			final int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove these " + selected.size() + " brands?");
			if (fb == JOptionPane.YES_OPTION) {
				tableBrands.removeRowsSelected();
			}
		}
	}

	/**
	 * Adds each brand returned by the selector as a row; a null result leaves the table as it is.
	 */
	protected void brandAdd() {
		final DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		final List<Brand> brands = d.getSelectedBrands();
		if (brands != null) {
			for (final Brand b : brands) {
				tableBrands.addRow(b);
			}
		}
	}

	/**
	 * Tells the three tables apart only by metadata index and enables the matching button while a
	 * row is selected. If two of these constants were equal, the first matching branch would win.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject,
			final HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == ProductType.MDI_NAME_ONLY) {
			btnRemoveProductType.setEnabled(selectedObject != null);
		} else if (table.getMetaDataIndex() == Brand.MDI_BASIC) {
			btnRemoveBrand.setEnabled(selectedObject != null);
		} else if (table.getMetaDataIndex() == OnlineStoreInventorySyncOption.MDI_BASIC) {
			btnToggleSync.setEnabled(selectedObject != null);
		}

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
	}

	/**
	 * Mirrors the check in setupGUI while the user types. The threshold actions are disabled first
	 * and enabled again only when the field reports a non-null value, so clearing the field
	 * disables them.
	 */
	@Override
	public void valueUpdated(final int id, final Object newValue, final boolean inputValid) {
		if (id == ID_QOH_FILTER) {
			buttonGroupQOHThreshold.setEnabled(false);

			if (newValue != null) {
				final Integer qoh = (Integer) newValue;

				buttonGroupQOHThreshold.setEnabled(true);
			}
		}

	}
}
