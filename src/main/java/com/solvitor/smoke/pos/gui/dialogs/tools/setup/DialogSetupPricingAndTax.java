/*
 * A Swing dialog that edits store-wide pricing and tax settings: sales taxes added at checkout,
 * special taxes built into retail prices, per-product-type markups, the item price rounding
 * method, and the transaction total adjustment. The constructor lays out fixed-position components
 * first. Only when a user is present does it configure the radio groups, create the three tables,
 * fill them from the database and properties, and attach the filter listeners. Tax edits go
 * through child dialogs, and the affected table is reloaded afterwards. Markup edits stay in the
 * table rows until save writes them along with the properties.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.tools.SmokeRetailPriceCalculator;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRadioButtonGroup;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCustomRoundingProfileViewer;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogUpdatePricing;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Registers itself as the callback for all three tables and for the rounding radio group, so
 * selection, double-click, drag-and-drop and radio changes all come back to the methods at the
 * bottom of this class.
 */
public class DialogSetupPricingAndTax extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRadioButtonGroup {

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * With a null user only the layout is built, so the tables stay null and nothing is loaded or
	 * wired.
	 */
	public DialogSetupPricingAndTax(HBUser user) {
		super(user);
		buildGUI();
		// Order matters here. setupGUI must add the rounding buttons to bg before load selects one
		// by action command, and buildTables must create the tables before load and the listeners
		// fill or reload them.
		if(user != null) {
			setupGUI();
			buildTables();
			load();
			addListeners();
		}
	}
	
	/**
	 * Each table gets this dialog as its callback, and its metadata index is what updateButtons
	 * and the other callbacks use to tell the tables apart. Only the sales tax table allows drag
	 * and drop, because its row order becomes the tax calculation order.
	 */
	private void buildTables() {
		// Drag and drop is switched on in the metadata before the table is constructed from it.
		HBTableMetaData d = SalesTax.getMetaData(user, this, SalesTax.MDI_BASIC);
		d.setDragAndDropEnabled(true);
		tableSalesTax = new HBTable(d);
		spSalesTax.setViewportView(tableSalesTax);
		
		tableSpecialTax = new HBTable(SpecialTax.getMetaData(user, this, SpecialTax.MDI_BASIC));
		spSpecialTax.setViewportView(tableSpecialTax);
		
		tableProductTypeMarkups = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_MARKUPS));
		spProductTypeMarkups.setViewportView(tableProductTypeMarkups);
	}
	
	/**
	 * Taken once at construction and used for all loads and saves, except the drag-and-drop
	 * handler, which fetches its own.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JScrollPane spSpecialTax = new JScrollPane();
	private JScrollPane spProductTypeMarkups = new JScrollPane();
	private JScrollPane spSalesTax = new JScrollPane();
	private HBPanel panelProductTypeMarkups;
	private HBTable tableProductTypeMarkups = null;
	private HBTable tableSalesTax = null;
	private HBButton btnSave;
	private HBButton btnEditMarkupMSRP;
	/**
	 * The action commands set in setupGUI on these four rounding buttons are the exact strings
	 * stored in the pricing_round_method property.
	 */
	private HBRadioButton rdRoundQuarter = new HBRadioButton("<html>Round up to make price end in quarter with tax applied</html>");
	private HBRadioButton rdRoundCustomRoundingProfile = new HBRadioButton("Custom Rounding Profile");
	private HBRadioButton rdRoundNone = new HBRadioButton("No rounding");
	/**
	 * These three transaction adjustment buttons map to the stored values 0.05, 0.25 and 0.0 in
	 * save and back again in load.
	 */
	private HBRadioButton rdTransactionAdjustmentRoundUpToNearestNickel = new HBRadioButton("Round up to nearest nickel");
	private HBRadioButton rdTransactionAdjustmentRoundUpToNearestQuarter = new HBRadioButton("Round to nearest quarter");
	private HBRadioButton rdTransactionAdjustmentNone = new HBRadioButton("No rounding");
	private HBTable tableSpecialTax;
	private HBButton btnEditMarkupStore;
	private HBButton btnSalesTaxEdit = new HBButton("*");
	private HBButton btnSpecialTaxEdit = new HBButton("*");
	private HBTextField txtReceiptNameForRoundUpAmount;
	private HBCheckBox cbActiveTaxSpecial = new HBCheckBox("Only show active Special Taxes");
	private HBCheckBox cbActiveTaxSales = new HBCheckBox("Only show active Sales Taxes");
	private HBButton btnSetupCustomRoundingProfile = new HBButton("Setup Profile");
	/**
	 * Shown only when setupGUI finds the site check or developer check true; otherwise it stays
	 * hidden but its saved values are still written by save.
	 */
	private HBPanel panelTransactionTotalAdjustments = new HBPanel("Transaction Total Adjustments", true);
	private HBButton btnUpdatePricesOnAllItems = new HBButton("Update Pricing<br>On All Items");
	
	/**
	 * Puts the two-digit field in its unselected state: disabled, not required, and with no length
	 * rule. selectionChanged changes these once a rounding choice is made.
	 */
	private void setupGUI() {
        txtRoundTwoDigits.setRequireValue(false);
        txtRoundTwoDigits.setEnabled(false);
        txtRoundTwoDigits.setRequiredLengthAsString(0);
        
        // These strings are persisted verbatim as the rounding method, and load selects a button
        // by matching them, so changing one breaks existing stored settings.
        rdRoundQuarter.setActionCommand("ROUND_UP_TO_QUARTER");
        rdRoundCustomRoundingProfile.setActionCommand("CUSTOM");
        rdRoundNone.setActionCommand("NONE");
        rdRoundEndInTwoDigits.setActionCommand("ROUND_UP_TO_END_IN_TWO_DIGITS");
        
        // Group id 1 is passed back as buttonGroupId in selectionChanged, which does not check it
        // because this is the only registered group.
        bg.setCallback(1, this);
        
        bg.add(rdRoundQuarter);
        bg.add(rdRoundCustomRoundingProfile);
        bg.add(rdRoundEndInTwoDigits);
        bg.add(rdRoundNone);
        
        // A plain ButtonGroup with no callback; save and load read and set its buttons directly.
        ButtonGroup bgTransactionAdjustment = new ButtonGroup();
        bgTransactionAdjustment.add(rdTransactionAdjustmentNone);
        bgTransactionAdjustment.add(rdTransactionAdjustmentRoundUpToNearestNickel);
        bgTransactionAdjustment.add(rdTransactionAdjustmentRoundUpToNearestQuarter);
        
        // The quarter rounding option and the transaction adjustment panel are shown only for the
        // site check or a developer user.
        boolean SMoKEorDev = SystemAccess.isSMoKEManayunk() || SystemAccess.userIsDev(user);
        panelTransactionTotalAdjustments.setVisible(SMoKEorDev);
        btnUpdatePricesOnAllItems.setVisible(true);
        
        rdRoundQuarter.setVisible(SMoKEorDev);
        
        // A null table disables every edit button until a row is selected in some table.
        updateButtons(null, null);
	}
	
	/**
	 * Toggling either filter box reloads only its own table, re-querying with the new active-only
	 * flag.
	 */
	private void addListeners() {
		cbActiveTaxSpecial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadSpecialTax();
			}
		});
		cbActiveTaxSales.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadSalesTax();
			}
		});
	}
	
	/**
	 * Uses absolute positioning (null layouts) throughout, with coordinates sized for the 1900 by
	 * 896 window set here. Moving or resizing a component means adjusting its bounds by hand.
	 */
	private void buildGUI() {
		setTitle("Pricing and Tax Setup");	
		setBounds(1, 1, 1900, 896);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBPanel panelSalesTax = new HBPanel("Taxes added at time of Transaction (Sales Tax)", true);
		panelSalesTax.setBounds(12, 13, 1857, 229);
		contentPanel.add(panelSalesTax);
		panelSalesTax.setLayout(null);
				
		spSalesTax.setBounds(10, 45, 1754, 173);
		panelSalesTax.add(spSalesTax);
		
		HBButton btnSalesTaxAdd = new HBButton("+");
		btnSalesTaxAdd.setFontSize(35);
		btnSalesTaxAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				salesTaxAdd();
			}
		});
		btnSalesTaxAdd.setActionCommand("OK");
		btnSalesTaxAdd.setBounds(1774, 45, 68, 68);
		panelSalesTax.add(btnSalesTaxAdd);
		
		btnSalesTaxEdit.setFontSize(35);
		btnSalesTaxEdit.setActionCommand("OK");
		btnSalesTaxEdit.setBounds(1774, 124, 68, 68);
		panelSalesTax.add(btnSalesTaxEdit);
		
		// Both filters start checked, so the first load shows active taxes only.
		cbActiveTaxSales.setSelected(true);
		cbActiveTaxSales.setBounds(10, 15, 296, 23);
		panelSalesTax.add(cbActiveTaxSales);
		
		HBLabel lblReceiptNameFor_1 = new HBLabel("NOTE: Drag and drop the Sales Tax rows to change the order that they appear on the receipt and are calculated.");
		lblReceiptNameFor_1.setFontColorToYellow();
		lblReceiptNameFor_1.setBounds(1073, 19, 701, 23);
		panelSalesTax.add(lblReceiptNameFor_1);
		
		btnSalesTaxEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				salesTaxEdit();
			}
		});
		
		HBPanel panelItemPricingSetup = new HBPanel("Item Pricing Setup", true);
		panelItemPricingSetup.setBounds(12, 684, 615, 149);
		contentPanel.add(panelItemPricingSetup);
		panelItemPricingSetup.setLayout(null);
		
		rdRoundQuarter.setBounds(18, 114, 413, 25);
		panelItemPricingSetup.add(rdRoundQuarter);
		
		panelProductTypeMarkups = new HBPanel("Product Type Markups", true);
		panelProductTypeMarkups.setBounds(12, 493, 1857, 180);
		contentPanel.add(panelProductTypeMarkups);
		panelProductTypeMarkups.setLayout(null);
		
		spProductTypeMarkups.setBounds(12, 23, 1555, 147);
		panelProductTypeMarkups.add(spProductTypeMarkups);
		
		btnEditMarkupMSRP = new HBButton("Edit MSRP Markup");
		btnEditMarkupMSRP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editProductTypeMarkup("markupToMSRP");
			}
		});
		btnEditMarkupMSRP.setActionCommand("OK");
		btnEditMarkupMSRP.setBounds(1577, 23, 270, 68);
		panelProductTypeMarkups.add(btnEditMarkupMSRP);
		
		btnEditMarkupStore = new HBButton("Edit Store Pricing Markup");
		btnEditMarkupStore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editProductTypeMarkup("markupToRetail");
			}
		});
		btnEditMarkupStore.setActionCommand("OK");
		btnEditMarkupStore.setBounds(1577, 102, 270, 68);
		panelProductTypeMarkups.add(btnEditMarkupStore);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setActionCommand("OK");
		btnSave.setBounds(1713, 759, 156, 74);
		contentPanel.add(btnSave);
		
		rdRoundCustomRoundingProfile.setBounds(18, 58, 187, 25);
		panelItemPricingSetup.add(rdRoundCustomRoundingProfile);
		
		btnSetupCustomRoundingProfile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupRoundingProfile();
			}
		});
		
		btnSetupCustomRoundingProfile.setFontSize(13);
		btnSetupCustomRoundingProfile.setBorderWidth(1);
		btnSetupCustomRoundingProfile.setBounds(208, 55, 110, 25);
		panelItemPricingSetup.add(btnSetupCustomRoundingProfile);
		
		rdRoundNone.setBounds(18, 30, 110, 25);
		panelItemPricingSetup.add(rdRoundNone);
		
		rdRoundEndInTwoDigits.setBounds(18, 86, 201, 25);
		panelItemPricingSetup.add(rdRoundEndInTwoDigits);
		
		txtRoundTwoDigits.setFont(new Font("Tahoma", Font.PLAIN, 19));
		txtRoundTwoDigits.setHorizontalAlignment(SwingConstants.LEFT);
		// This sample value is overwritten by load with the stored list, or an empty string if
		// none is stored, whenever a user is present.
		txtRoundTwoDigits.setText("49,99");
		txtRoundTwoDigits.setBounds(225, 87, 146, 24);
		panelItemPricingSetup.add(txtRoundTwoDigits);
		txtRoundTwoDigits.setColumns(10);
		
		HBLabel lblNewLabel = new HBLabel(true, "Note: Comma separate a list of numbers as well. Ex. '49,99'");
		lblNewLabel.setBounds(381, 80, 224, 34);
		panelItemPricingSetup.add(lblNewLabel);
		lblNewLabel.setFontColorToYellow();
		
		// Despite its variable name this is the Cancel button, and it is the root pane's default
		// button, so pressing Enter closes the dialog without saving.
		HBButton okButton = new HBButton("Cancel");
		okButton.setBounds(1544, 759, 159, 74);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		
		panelTransactionTotalAdjustments.setLayout(null);
		panelTransactionTotalAdjustments.setBounds(637, 684, 639, 149);
		contentPanel.add(panelTransactionTotalAdjustments);
		
		rdTransactionAdjustmentRoundUpToNearestNickel.setSelected(false);
		rdTransactionAdjustmentRoundUpToNearestNickel.setBounds(18, 30, 219, 25);
		panelTransactionTotalAdjustments.add(rdTransactionAdjustmentRoundUpToNearestNickel);
		
		rdTransactionAdjustmentRoundUpToNearestQuarter.setSelected(false);
		rdTransactionAdjustmentRoundUpToNearestQuarter.setBounds(18, 60, 198, 25);
		panelTransactionTotalAdjustments.add(rdTransactionAdjustmentRoundUpToNearestQuarter);
		
		rdTransactionAdjustmentNone.setBounds(18, 90, 192, 25);
		panelTransactionTotalAdjustments.add(rdTransactionAdjustmentNone);
		
		HBLabel lblReceiptNameFor = new HBLabel("Receipt Name for Transaction Adjustment Amount");
		lblReceiptNameFor.setBounds(243, 34, 400, 20);
		panelTransactionTotalAdjustments.add(lblReceiptNameFor);
		
		// The maximum of 8 matches the 8-character cut that load applies to the stored receipt
		// name, so a loaded value always fits the field.
		txtReceiptNameForRoundUpAmount = new HBTextField(null, "Receipt Name for Round Up Amount", 1, true);
		txtReceiptNameForRoundUpAmount.setShowMessageBox(false);
		txtReceiptNameForRoundUpAmount.setRequiredLengthAsString(4);
		txtReceiptNameForRoundUpAmount.setMax(8);
		txtReceiptNameForRoundUpAmount.setRequireValue(true);
		txtReceiptNameForRoundUpAmount.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtReceiptNameForRoundUpAmount.setBounds(243, 61, 200, 33);
		panelTransactionTotalAdjustments.add(txtReceiptNameForRoundUpAmount);
		txtReceiptNameForRoundUpAmount.setColumns(10);
		
		HBPanel panelSpecialTax = new HBPanel("Taxes built into Retail Pricing (OTP Tax, Soda Tax, etc.)", true);
		panelSpecialTax.setLayout(null);
		panelSpecialTax.setBounds(12, 253, 1857, 229);
		contentPanel.add(panelSpecialTax);
		
		spSpecialTax.setBounds(12, 45, 1752, 171);
		panelSpecialTax.add(spSpecialTax);
		
		HBButton btnSpecialTaxAdd = new HBButton("+");
		btnSpecialTaxAdd.setFontSize(35);
		btnSpecialTaxAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				specialTaxAdd();
			}
		});
		btnSpecialTaxAdd.setBounds(1774, 45, 68, 68);
		panelSpecialTax.add(btnSpecialTaxAdd);
		
		cbActiveTaxSpecial.setSelected(true);
		cbActiveTaxSpecial.setBounds(12, 15, 285, 23);
		panelSpecialTax.add(cbActiveTaxSpecial);
		
		btnSpecialTaxEdit.setFontSize(35);
		btnSpecialTaxEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				specialTaxEdit();
			}
		});
		btnSpecialTaxEdit.setBounds(1774, 124, 68, 68);
		panelSpecialTax.add(btnSpecialTaxEdit);
		
		btnUpdatePricesOnAllItems.setBounds(1286, 684, 248, 149);
		contentPanel.add(btnUpdatePricesOnAllItems);
		
		btnUpdatePricesOnAllItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePricesOnAllItems();
			}
		});
	}
	
	/**
	 * Opens the rounding profile editor. This dialog only enables the button; the profile itself
	 * is managed there.
	 */
	protected void setupRoundingProfile() {
		DialogCustomRoundingProfileViewer d = new DialogCustomRoundingProfileViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Opens the bulk repricing dialog for all items; nothing here is reloaded afterwards.
	 */
	protected void updatePricesOnAllItems() {
		DialogUpdatePricing d = new DialogUpdatePricing(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * The field argument chooses which markup to edit. Any string other than the two handled
	 * leaves the prompt prefilled with 0.00 and changes nothing. The new value only updates the
	 * in-memory row; it is written to the database in save. Values of 1 or more get a warning but
	 * are still accepted. For example, entering 1.5 shows "150%" and stores 1.5. Non-numeric input
	 * is turned into ExceptionSaveProblem so the outer catch can show its message.
	 */
	protected void editProductTypeMarkup(String field) { //markupToMSRP | markupToRetail
		HBObject hbo = tableProductTypeMarkups.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			try {
				ProductType pt = (ProductType) hbo;
				// Gray rows are refused. load never adds them to this table, so this mainly guards
				// rows added some other way.
				if(pt.makeBackgroundGray()) {
					JOptionPane.showMessageDialog(this, "Cannot adjust the system product type.");
				} else {
					double markupOriginal = 0.00;
					if(field.equals("markupToMSRP")) {
						markupOriginal = pt.getMarkupToMSRP();
					} else if(field.equals("markupToRetail")) {
						markupOriginal = pt.getMarkupToRetail();
					}
					String markupString = JOptionPane.showInputDialog(this, "<html>What is the new markup for " + pt + "?<br><br>Example: For 30%, use .30", markupOriginal);
					// A null result means the input dialog was cancelled, and the row is left as
					// it was.
					if(markupString != null) {
						try {
							double markup = Double.parseDouble(markupString);
							if(markup >= 1) {
								JOptionPane.showMessageDialog(this, "Markup over keystone set to " + Utils.round(markup * 100) + "%. Typically not over 100%");
							}
							if(field.equals("markupToMSRP")) {
								pt.setMarkupToMSRP(markup);
							} else if(field.equals("markupToRetail")) {
								pt.setMarkupToRetail(markup);
							}
							tableProductTypeMarkups.updateSelectedRow(pt);
						} catch(NumberFormatException ex) {
							throw new ExceptionSaveProblem("Must be a valid number.");
						}
					}
				}
			} catch(ExceptionSaveProblem ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}
	}
	
	/**
	 * A null tax tells the child dialog to create a new one. The global tax cache is reloaded and
	 * the table refilled once setVisible returns.
	 */
	protected void specialTaxAdd() {
		DialogSpecialTax d = new DialogSpecialTax(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		SMoKEMetaData.reloadTaxes();
		loadSpecialTax();
	}
	
	/**
	 * Edits the selected row in the child dialog, then refreshes the cache and the table.
	 */
	protected void specialTaxEdit() {
		HBObject hbo = tableSpecialTax.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a special tax.");
		} else {
			DialogSpecialTax d = new DialogSpecialTax(user, (SpecialTax) hbo);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			SMoKEMetaData.reloadTaxes();
			loadSpecialTax();
		}
	}
	
	/**
	 * A null tax means create; the sales tax table is refreshed after the child dialog returns.
	 */
	protected void salesTaxAdd() {
		DialogSalesTax d = new DialogSalesTax(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		SMoKEMetaData.reloadTaxes();
		loadSalesTax();
	}
	
	/**
	 * Also reached by double-clicking a sales tax row, through
	 * doSomethingWhenTableIsDoubleClicked.
	 */
	protected void salesTaxEdit() {
		HBObject hbo = tableSalesTax.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a sales tax.");
		} else {
			DialogSalesTax d = new DialogSalesTax(user, (SalesTax) hbo);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			SMoKEMetaData.reloadTaxes();
			loadSalesTax();
		}
	}
	
	/**
	 * Rows are added in the LinkedHashMap's iteration order, which is the order the database
	 * access returns them. The table shows that order, and drag and drop renumbers it.
	 */
	private void loadSalesTax() {
		SMoKEMetaData.reloadTaxes();
		tableSalesTax.clear();
		// The active-only flag comes straight from the filter box, so unchecking it brings
		// inactive taxes into the table.
		final LinkedHashMap<Integer, SalesTax> salesTaxes = db.salesTaxGet(cbActiveTaxSales.isSelected(), null);
		for(SalesTax st : salesTaxes.values()) {
			tableSalesTax.addRow(st);
		}
	}
	
	/**
	 * Same flow as loadSalesTax but for special taxes, filtered by the special tax checkbox.
	 */
	private void loadSpecialTax() {
		SMoKEMetaData.reloadTaxes();
		tableSpecialTax.clear();
		final LinkedHashMap<Integer, SpecialTax> specialTaxes = db.specialTaxGet(cbActiveTaxSpecial.isSelected(), null);
		for(SpecialTax st : specialTaxes.values()) {
			tableSpecialTax.addRow(st);
		}
	}
	
	/**
	 * Each setting falls back to a default when its property is missing. The rounding method falls
	 * back to NONE, the two-digit list to empty, the receipt name to "Round Up Amount", and the
	 * adjustment to the none button. Only a property that exists but is not a number leaves no
	 * adjustment button selected.
	 */
	private void load() {
		loadSalesTax();
		loadSpecialTax();
		String roundMethod = "NONE";
		try {
			roundMethod = SMoKEProperties.getProperty("pricing_round_method").getValue();
		} catch(ExceptionPropertyMissing ex) {
			LOGGER.info(ex.getMessage());
		}
		// Selects the rounding button whose action command equals the stored string. The custom
		// profile button is then enabled explicitly below rather than relying on the radio
		// callback.
		bg.setSelectedButtonByActionCommand(roundMethod, true);
		
		String twoDigits = "";
		try {
			twoDigits = SMoKEProperties.getStringValue("PROPERTY_PRICING_ROUND_END_IN_TWO_DIGITS");
		} catch (ExceptionPropertyMissing e) {
			LOGGER.error(e.getMessage());
		}
		txtRoundTwoDigits.setText(twoDigits);
		btnSetupCustomRoundingProfile.setEnabled(rdRoundCustomRoundingProfile.isSelected());
		
		String transactionAdjustmentReceiptName = "Round Up Amount";
		try {
			transactionAdjustmentReceiptName = SMoKEProperties.getProperty("transaction_adjustment_receipt_name").getValue();
		} catch(ExceptionPropertyMissing ex) {
			System.err.println(ex.getMessage());
		}
		// Cut to 8 characters to fit the field. For example, the default "Round Up Amount" is
		// longer than 8, so what appears depends on Utils.stringShorten and its "ROUND UP"
		// argument.
		txtReceiptNameForRoundUpAmount.setText(Utils.stringShorten(transactionAdjustmentReceiptName, 8, "ROUND UP"));
		
		try {
			String value = SMoKEProperties.getProperty("transaction_adjustment").getValue();
			try {
				// Exact double comparison works because save writes String.valueOf(0.05) or
				// String.valueOf(0.25), which parse back to the same literals. Any other number,
				// including 0.0, selects none.
				double transAdjustment = Double.parseDouble(value);
				if(transAdjustment == 0.05) {
					rdTransactionAdjustmentRoundUpToNearestNickel.setSelected(true);
				} else if(transAdjustment == 0.25) {
					rdTransactionAdjustmentRoundUpToNearestQuarter.setSelected(true);
				} else {
					rdTransactionAdjustmentNone.setSelected(true);
				}
			} catch(NumberFormatException ex) {
				System.err.println("Invalid value for property. Name=transaction_adjustment | Value=" + value);
			}
		} catch(ExceptionPropertyMissing ex) {
			rdTransactionAdjustmentNone.setSelected(true);
			System.err.println(ex.getMessage());
		}
		
		// Only active product types that are not drawn gray are listed, so the system type never
		// reaches the markup editor.
		for(ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
			if(!pt.makeBackgroundGray()) {
				tableProductTypeMarkups.addRow(pt);
			}
		}
	}

	/**
	 * Builds or fetches every property object first, validates input, then persists. Any
	 * ExceptionSaveProblem stops the save, shows its message and keeps the dialog open. close runs
	 * only when every step succeeds.
	 */
	protected void save() {
		 try {
			 SMoKEProperty spLastUsedRoundToQuarterForTaxPercentage = null;
			 try {
				 // This is the tax rate used at the last quarter-rounding recalculation. When the
				 // property is missing, a new one with value 0.0 is created in memory, so the
				 // first quarter save with any nonzero tax triggers a recalculation.
				 spLastUsedRoundToQuarterForTaxPercentage = SMoKEProperties.getProperty("pricing_round_quarter_tax_percentage");
			 } catch(ExceptionPropertyMissing ex) {
				 spLastUsedRoundToQuarterForTaxPercentage = new SMoKEProperty("Pricing", "pricing_round_quarter_tax_percentage", "0.0", "Tax percentage used to calculate the amounts for rounding to quarters.", 1, true);
			 }
			 
			// With no rounding button selected, NONE is stored.
			HBRadioButton buttonRoundMethd = bg.getSelectedButton();
			String roundMethod = "NONE";
			if(buttonRoundMethd != null) {
				roundMethod = buttonRoundMethd.getActionCommand();
			}
        	SMoKEProperty spRoundMethod = null;
        	try {
        		spRoundMethod = SMoKEProperties.getProperty("pricing_round_method");
        	} catch(ExceptionPropertyMissing ex) {
        		spRoundMethod = new SMoKEProperty("Pricing", "pricing_round_method", "NONE", "Method for rounding item pricing", 1, true);
        	}
        	spRoundMethod.setValue(roundMethod);
        	
        	// Each comma-separated part must be exactly two characters that parse as an int. For
        	// example, "49,99" passes, "5" fails the length check, and "4a" fails parsing. Spaces
        	// count as characters, so "49, 99" fails on " 99". The list is written only for this
        	// method, so other methods leave the stored list untouched.
        	if(roundMethod.equals("ROUND_UP_TO_END_IN_TWO_DIGITS")) {
        		String twoDigitList = txtRoundTwoDigits.validateString();
        		String[] twoDigitsStringSplit = twoDigitList.split(",");
        		for(String s : twoDigitsStringSplit) {
        			try {
        				if(s.length() != 2) {
        					throw new ExceptionSaveProblem("Must be all 2 digit values!<br><br>Your value that caused the issue is '" + s + "'.");
        				}
        				Integer.parseInt(s);
        			} catch(NumberFormatException ex) {
        				throw new ExceptionSaveProblem("Must be all 2 digit values!<br><br>Your value that caused the issue is '" + s + "'.");
        			}
        		}
        		SMoKEProperties.setValue("PROPERTY_PRICING_ROUND_END_IN_TWO_DIGITS", twoDigitList);
        	}
        	
        	SMoKEProperty spTransactionAdjustmentReceiptName = null;
        	try {
        		spTransactionAdjustmentReceiptName = SMoKEProperties.getProperty("transaction_adjustment_receipt_name");
        	} catch(ExceptionPropertyMissing ex) {
        		spTransactionAdjustmentReceiptName = new SMoKEProperty("Transaction", "transaction_adjustment_receipt_name", "Round Up Amount", "What to print as the label on the receipt when displaying the transaction adjustment amount", 1, true);
        	}
        	String transactionAdjustmentReceiptName = txtReceiptNameForRoundUpAmount.validateString();
        	spTransactionAdjustmentReceiptName.setValue(transactionAdjustmentReceiptName);
        	
        	SMoKEProperty spTransactionAdjustment = null;
        	try {
        		spTransactionAdjustment = SMoKEProperties.getProperty("transaction_adjustment");
        	} catch(ExceptionPropertyMissing ex) {
        		spTransactionAdjustment = new SMoKEProperty("Transaction", "transaction_adjustment", "0.0", "Round a transaction to this amount.\n0.0 = do not round\n.05 = round to next nickel\n.25 = round to next quarter", 1, true);
        	}
        	
        	// Exactly one of the three buttons is normally selected. If none is, which load allows
        	// for a non-numeric stored value, the property keeps its previous value.
        	if(rdTransactionAdjustmentNone.isSelected()) {
        		spTransactionAdjustment.setValue(String.valueOf(0.00));
        	} else if(rdTransactionAdjustmentRoundUpToNearestNickel.isSelected()) {
        		spTransactionAdjustment.setValue(String.valueOf(0.05));
        	} else if(rdTransactionAdjustmentRoundUpToNearestQuarter.isSelected()) {
        		spTransactionAdjustment.setValue(String.valueOf(0.25));
        	}
        	
        	SMoKEProperties.updateOrInsertProperty(spRoundMethod);
        	SMoKEProperties.updateOrInsertProperty(spTransactionAdjustment);
        	SMoKEProperties.updateOrInsertProperty(spTransactionAdjustmentReceiptName);
        	
        	// Quarter rounding depends on the combined rate of active sales taxes of type 1,
        	// summed from the table rows. Inactive rows in an unfiltered table add nothing. For
        	// example, taxes of 0.06 and 0.02 give 0.08, shown as 8%. Prices are recalculated only
        	// when that total differs from the last stored one.
        	if(roundMethod.equals("ROUND_UP_TO_QUARTER")) {
        		double roundToQuarterForTaxPercentage = 0.00;
        		if(null != spLastUsedRoundToQuarterForTaxPercentage && spLastUsedRoundToQuarterForTaxPercentage.getDoubleValue() != null) {
        			roundToQuarterForTaxPercentage = spLastUsedRoundToQuarterForTaxPercentage.getDoubleValue();
        		}
        		double totalTax = 0.00;
        		for(HBObject hbo : tableSalesTax.getObjects()) {
        			SalesTax st = (SalesTax) hbo;
        			if(st.isActive() && st.getTaxType() == 1) {
        				totalTax += st.getTax();
        			}
        		}
        		if(roundToQuarterForTaxPercentage != totalTax) {
        			JOptionPane.showMessageDialog(this, "<html>Recalculating prices to use when rounding to nearest quarter.<br><br>Using " + Utils.round(totalTax*100,4) + "% as the new tax percentage.<br><br>This could take up to a minute.</html>");
        			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        			// Saved before recalculating, so an unchanged tax total on the next save skips
        			// the slow recalculation.
        			spLastUsedRoundToQuarterForTaxPercentage.setValue(String.valueOf(totalTax));
        			SMoKEProperties.updateOrInsertProperty(spLastUsedRoundToQuarterForTaxPercentage);
        			
        			// Sets the upper bound for the recalculation to the highest item retail price
        			// plus 1000, or 5000 when the query returns null. For example, a maximum
        			// retail of 249.99 gives 1249.99.
        			Double d = db.getDoubleResult("select max(retail) from itemsku", null);
        			if(d == null) {
        				d = 5000.00;
        			} else {
        				d = d + 1000.00;
        			}
        			
        			SmokeRetailPriceCalculator.recalculateEndInQuarterAfterTaxPrices(d);
        			setCursor(Cursor.getDefaultCursor());
        		}
        	}
        	
        	// Writes every markup row, including unchanged ones, and then reloads the shared
        	// product type cache so the rest of the program sees the new markups.
        	for(int i=0;i<tableProductTypeMarkups.getRowCount();i++) {
        		ProductType pt = (ProductType) tableProductTypeMarkups.getObject(i);
        		pt.updateOrInsert(db);
        	}
        	ProductType.reload(db);
        	
        	JOptionPane.showMessageDialog(this, "It is highly recommended to restart all " + SMoKEMetaData.getSystemName() + " systems to load these new changes!");
        	
        	close();
		} catch(ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Fires on selection changes in any of the three tables and only refreshes which edit buttons
	 * are enabled.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		updateButtons(table, selectedObject);
	}
	
	/**
	 * Tells the tables apart by metadata index. A non-null table only toggles its own buttons,
	 * based on whether a row is selected, while a null table disables all four.
	 */
	private void updateButtons(HBTable table, HBObject selectedObject) {
		if(table != null) {
			if(table.getMetaDataIndex() == SalesTax.MDI_BASIC) {
				btnSalesTaxEdit.setEnabled(selectedObject != null);
			} else if(table.getMetaDataIndex() == SpecialTax.MDI_BASIC) {
				btnSpecialTaxEdit.setEnabled(selectedObject != null);
			} else if(table.getMetaDataIndex() == ProductType.MDI_MARKUPS) {
				btnEditMarkupMSRP.setEnabled(selectedObject != null);
				btnEditMarkupStore.setEnabled(selectedObject != null);
			}
		} else {
			btnSalesTaxEdit.setEnabled(false);
			btnSpecialTaxEdit.setEnabled(false);
			btnEditMarkupMSRP.setEnabled(false);
			btnEditMarkupStore.setEnabled(false);
		}
	}

	/**
	 * Single clicks need no action; selection changes are handled through the selection callback.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Double-clicking a tax row opens its editor. The markup table has no double-click action.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if(selectedObject != null) {
			if(table.getMetaDataIndex() == SalesTax.MDI_BASIC) {
				salesTaxEdit();
			} else if(table.getMetaDataIndex() == SpecialTax.MDI_BASIC) {
				specialTaxEdit();
			}
		}
	}

	/**
	 * Only the sales tax table reacts. Every row in the database is first set to order 999, then
	 * the displayed rows are numbered 1, 2, 3 and so on in their new order and saved. Taxes hidden
	 * by the active-only filter therefore keep 999 and sort after all visible ones. For example,
	 * visible rows C, A, B after a drop become 1, 2, 3.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		if(table.getMetaDataIndex() == SalesTax.MDI_BASIC) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			db.executeUpdateOrDelete("update salesTax set calculationOrder = 999");
			int i = 1;
			for(HBObject hbo : table.getObjects()) {
				SalesTax st = (SalesTax) hbo;
				st.setCalculationOrder(i++);
				st.updateOrInsert(db);
			}
			// Reloads the cache so each tax's compounding check sees the new order. Each error is
			// shown to the user, and the cache is reloaded again if any tax reported one.
			SMoKEMetaData.reloadTaxes();
			boolean changeOccurred = false;
			for(SalesTax st : SMoKEMetaData.getSalesTaxMap().values()) {
				String error = st.validateCompoundingTaxes();
				if(error != null) {
					Utils.showMessageError(error);
					changeOccurred = true;
				}
			}
			if(changeOccurred) {
				SMoKEMetaData.reloadTaxes();
			}
		}
	}

	/**
	 * Enables the profile button only for custom rounding, and enables and requires the two-digit
	 * field only for two-digit rounding. The two-character length rule is applied here on every
	 * change, whichever button was chosen.
	 */
	@Override
	public void selectionChanged(int buttonGroupId, Integer selectedButtonId) {
		boolean enableCustomRoundingProfileButton = HBButtonGroupForRadioButton.isThisButtonSelected(selectedButtonId, rdRoundCustomRoundingProfile);
		btnSetupCustomRoundingProfile.setEnabled(enableCustomRoundingProfileButton);
		
		boolean twoDigitRoundingSelected = HBButtonGroupForRadioButton.isThisButtonSelected(selectedButtonId, rdRoundEndInTwoDigits);
		txtRoundTwoDigits.setRequireValue(twoDigitRoundingSelected);
		txtRoundTwoDigits.setEnabled(twoDigitRoundingSelected);
		txtRoundTwoDigits.setRequiredLengthAsString(2);
	}
	
	/**
	 * Declared after the constructor but, as instance initializers, still created before the
	 * constructor body runs, so buildGUI and setupGUI can use these fields.
	 */
	private HBButtonGroupForRadioButton bg = new HBButtonGroupForRadioButton();
	private HBRadioButton rdRoundEndInTwoDigits = new HBRadioButton("End with these two digits");
	/**
	 * Starts disabled and optional. setupGUI and selectionChanged switch its enabled, required and
	 * length settings to match the selected rounding method.
	 */
	private HBTextField txtRoundTwoDigits = new HBTextField("Comma Separated List of Two Digits", true, 2, null, false, true);
}
