package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.backupModule.BackupModule;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.store.hours.StoreHoursLoader;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements
		CallbackAddItemToTransaction,
		CallbackMainFunctions,
		CallbackJTableTransactionItemAllowEdits,
		CallbackThreadSMSButtonUpdater,
		CallbackThreadSMSStats {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	private int drawerOpenedOrClosed = 0;

	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
	
	private TaxExemptTransactionDetails taxExemptTransactionDetails = null; 
	
	private static MainTouchScreen MAIN_FRAME = null;

	protected SplashScreen splash = null;

	/**
	 * Applies "buy N of one set, get M of another set at a percent off". Rows are discounted in
	 * the order the table map returns them, not by price.
	 */
	private void applyBuySpecificCigarsGetSpecificCigarsDiscounted(
			String specialName, HashSet<Integer> cigarsToBuy, int quantityToBuy,
			HashSet<Integer> cigarsToDiscount, int quantityToDiscount, double discount) {
		
		ArrayList<Integer> cigarsToDiscountCount = new ArrayList<Integer>();
		int cigarsToBuyCount = 0;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if (cigarsToBuy.contains(item.getItemId())) {
					cigarsToBuyCount += item.getQuantity();
				} else if (cigarsToDiscount.contains(item.getItemId())) {
					// Only the row is recorded here, not its quantity, so a discounted row counts
					// as one cigar no matter its quantity; an item in both sets counts only toward
					// buying.
					cigarsToDiscountCount.add(row);
				}
			}
		}
		
		// Integer division: each full group of quantityToBuy earns quantityToDiscount discounts,
		// e.g. 7 bought with buy 3 / discount 1 gives (7/3)*1 = 2. A quantityToBuy of 0 throws
		// ArithmeticException.
		int discountedCigars = (cigarsToBuyCount/quantityToBuy)*quantityToDiscount;
		if ( discountedCigars > 0 && cigarsToDiscountCount.size() > 0 ) {
			LOGGER.debug(specialName + " - Buy " + quantityToBuy + ", and get " + quantityToDiscount + " " + discount + "% off Applied!");
			LOGGER.debug("  Cigars Qualified Towards Activating Discount = " + cigarsToBuyCount);
			LOGGER.debug("  Cigars Qualified Towards Receiving Discount = " + cigarsToDiscountCount.size());
			
			LOGGER.debug("  " + discountedCigars + " cigars discounted based on purchase of " + cigarsToBuyCount + " qualified purchased cigars");
				
			if ( discountedCigars > 0 ) {
				// Discounts are capped by the number of eligible rows, e.g. 4 earned with 2
				// discount rows applies 2.
				if (cigarsToDiscountCount.size() < discountedCigars) {
					discountedCigars = cigarsToDiscountCount.size();
				}
				LOGGER.debug("  Number of discounts applied = " + discountedCigars);
				for ( int i = 0; i < discountedCigars; i++ ) {
					TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(cigarsToDiscountCount.get(i));	
					
					// Rows with quantity above 1 are skipped with a prompt rather than partly
					// discounted, because the percentage applies to the whole row; the skipped
					// discount is not handed to another row.
					if ( item.getQuantity() > 1 ) {
						JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply " + specialName + " discount. Ring each cigar up individually instead of increasing quantity.");
					} else {
						String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM SPECIAL", "%", discount, discount, specialName);
						item.setDiscountPercentage(new Double(discount));
						item.setDiscountReason(dTag);
						LOGGER.trace("DISCOUNT ADJUSTED: " +  dTag + " | ITEM: " + item.getItemName());
						updateLineItem(cigarsToDiscountCount.get(i), item);
					}
				}
			}
		}

		// Totals are refreshed even when no discount was applied, so the displays always match the
		// table.
		updateTotal(false);
		
	}
	
	/**
	 * Applies "buy N, get M of the same set at a percent off", giving the discount to the cheapest
	 * qualifying rows first.
	 */
	private void applyBuySpecificCigarsGetSpecificSameCigarsDiscounted(
			String specialName, HashSet<Integer> cigarsToBuyAndDiscount,
			int quantityToBuy, int quantityToDiscount, int discount) {
		HashMap<Integer,Double> cigarsMeetingRequirements = new HashMap<Integer,Double>();
		int count = 0;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if ( cigarsToBuyAndDiscount.contains(item.getItemId()) ) {
					// Keyed by row, so two rows of the same cigar are tracked separately, while
					// count adds quantities; a row with quantity above 1 counts toward groups but
					// is refused the discount below.
					cigarsMeetingRequirements.put(row, item.getItemRetail());
					count += item.getQuantity();
				}
			}
		}
		
		// Buy and discounted cigars come from the same set, so a full group is quantityToBuy +
		// quantityToDiscount; e.g. 5 qualifying with buy 2 get 1 gives 5/3 = 1 discounted cigar. A
		// sum of 0 throws ArithmeticException.
		int discountedCigars = (count/(quantityToBuy+quantityToDiscount));
		if ( discountedCigars > 0 ) {
			// sort the qualifying prices, lowest first.
			Collection<Double> prices = cigarsMeetingRequirements.values();
			ArrayList<Double> pricesToSort = new ArrayList<Double>();
			for (Double d : prices) {
				pricesToSort.add(d);
			}
			Collections.sort(pricesToSort);  
			// First, reset all discounts to zero.
			for ( Integer row : cigarsMeetingRequirements.keySet() ) {
				TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(row);
				item.setDiscountPercentage(new Double(0.0));
				updateLineItem(row, item);
			}
			// then go through items and set percentages for discounted items.
			for ( int i = 0; i < discountedCigars && i < pricesToSort.size(); i++ ) {
				Double d = pricesToSort.get(i);
				for ( Map.Entry<Integer, Double> e : cigarsMeetingRequirements.entrySet() ) {
					// This compares Double references, not values, so two rows with equal prices
					// may match only when they share the same boxed instance; every row holding a
					// matched instance is discounted, which can exceed discountedCigars.
					if ( e.getValue() == d ) {
						TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(e.getKey());
						if ( item.getQuantity() > 1 ) {
							JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply discount. Ring each cigar up individually instead of increasing quantity.");
						} else {
							item.setDiscountPercentage(new Double(discount));
							updateLineItem(e.getKey(), item);
						}
					}
				}
			}		
		}

		updateTotal(false);
	}


	/**
	 * Applies a percent to every eligible row, or to at most quantityToDiscount rows when that is
	 * above 0. A quantityToBuy of 0 means no minimum purchase.
	 */
	private void applyFlatPercentageDiscount(
			String specialName, 
			HashSet<Integer> eligibleCigars, 
			int quantityToBuy, 
			int quantityToDiscount, 
			double discount) {
		
		LOGGER.trace("applyFlatDiscount - enter");
		
		int matchingCigarCount = 0;
		ArrayList<Integer> matchingCigarRowIndices = new ArrayList<Integer>();
		
		
		// find all eligible cigars and count them up.
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
				if ( eligibleCigars.contains(item.getItemId()) ) {
					matchingCigarCount += item.getQuantity();
					matchingCigarRowIndices.add(row);
				}
			}
		}
		
		
		// check to see if we have enough cigars purchased to trigger our discount.
		int discountedCigars = 0;
		if ( quantityToBuy == 0 ) {
			discountedCigars = matchingCigarCount;
		} else if ( matchingCigarCount >= quantityToBuy ) {
			discountedCigars = matchingCigarCount;
		}
			
		// cap our discount to a certain quantity (if applicable).
		// IE, gets 25% off one hat if you buy 3 hats.
		if ( quantityToDiscount > 0 && discountedCigars > quantityToDiscount ) {
			discountedCigars = quantityToDiscount;
		}

		// apply the discount percentage to the cigars if applicable.
		if ( discountedCigars > 0 && matchingCigarRowIndices.size() > 0 ) { 
			LOGGER.info(specialName + " - Flat discount of " + discount + "% off ");
			if (quantityToDiscount > 0) {
				LOGGER.info(quantityToDiscount + " items in discount list ");
			} else {
				LOGGER.info("all items in discount list ");
			}
			if ( quantityToBuy > 0 ) {
				LOGGER.info(" when you buy " + quantityToBuy);
			} else {
				LOGGER.info(" regardless of how many you buy.");
			}
			LOGGER.debug("  Cigars Qualified Towards Activating Discount = " + matchingCigarCount);
			LOGGER.debug("  Cigars Qualified Towards Receiving Discount = " + matchingCigarRowIndices.size());
			LOGGER.debug("  " + discountedCigars + " cigars discounted based on purchase of " + matchingCigarCount + " qualified purchased cigars");
			
	
			// discountedCigars counts cigars but the loop walks rows, so it also stops at the row
			// count.
			for ( int i = 0; i < discountedCigars && i < matchingCigarRowIndices.size(); i++ ) {
				TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(matchingCigarRowIndices.get(i));
				// Rechecked because the earlier loop may have changed the table's coupon state
				// between passes.
				if ( item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()) ) {
					if ( item.getQuantity() > 1 ) {
						JOptionPane.showMessageDialog( getActiveWindow(), "Attempting to apply " + specialName + " discount. Ring each cigar up individually instead of increasing quantity.");
					} else {
						String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM SPECIAL", "%", discount, discount, specialName);
						item.setDiscountPercentage(new Double(discount));
						item.setDiscountReason(dTag);
						LOGGER.trace("DISCOUNT ADJUSTED: " +  dTag + " | ITEM: " + item.getItemName());
						updateLineItem(matchingCigarRowIndices.get(i), item);
					}
				}
			}
		}

		updateTotal(false);
		LOGGER.trace("applyFlatDiscount - exit");
	}
	
	public void updateLineItem(int row, TransactionItem ti) {
		MAIN_FRAME.tableTransactionItems.updateRow(row, ti);
	}
	
	/**
	 * The tax-exempt flag goes into the totals calculation, so changing
	 * taxExemptTransactionDetails needs a call here before the totals are trusted.
	 */
	public TransactionNumbers updateTotal(boolean completeTransaction) {
		TransactionNumbers tn = MAIN_FRAME.tableTransactionItems.getTransactionNumbers(taxExemptTransactionDetails != null);
		
		MAIN_FRAME.txtSubtotal.setValue(tn.getSubTotal());
		MAIN_FRAME.txtTax.setValue(tn.getSalesTax());
		MAIN_FRAME.txtTotal.setValue(tn.getTotal());
		MAIN_FRAME.txtDiscount.setValue(tn.getDiscount());
		
		// Update remaining amount / check for complete order.
		tn = updateRemainingAmount(tn, completeTransaction, null);

		// update visual display that this is a tax exempt transaction.
		if ( taxExemptTransactionDetails != null ) {
			MAIN_FRAME.lblTaxExempt.setText("<html><center>TAX EXEMPT TRANSACTION - " + taxExemptTransactionDetails + "</html>");
			MAIN_FRAME.mntmSetTaxExempt.setText("Adjust/Clear Tax Exempt...");
			MAIN_FRAME.lblTaxExempt.setVisible(true);
		} else {
			MAIN_FRAME.mntmSetTaxExempt.setText("Make Tax Exempt...");
			MAIN_FRAME.lblTaxExempt.setVisible(false);
		}
		
		// quantity label
		MAIN_FRAME.lblTransactionList.setText("Transaction List (" + tn.getQuantity() + ")");
		
		// Focus goes back to the search box so a scanner's next input lands there.
		MAIN_FRAME.txtSearchBox.grabFocus();
		return tn;
	}
	
	/**
	 * Startup runs in order and reports each step on the splash screen; splash and MAIN_FRAME must
	 * be set first. Threads start only after tabs and the weather are loaded.
	 */
	public void initTouchScreen() {
		
		splash.setTask("Checking Backups...");
		BackupModule.backupCheckIfNeeded();
		
		// Update Tabs
		splash.setTask("Loading Tabs...");
		loadTabs();
		
		// central align
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		MAIN_FRAME.setLocation(dim.width / 2 - MAIN_FRAME.getSize().width / 2, dim.height / 2 - MAIN_FRAME.getSize().height / 2);

		if ( SmokeUtils.isConnectedToInternet() ) {
			splash.setTask("Updating Weather...");
			weatherUpdate();
		} else {
			String weatherLabel = "<html>Internet unavailable.<br>Fix & Restart.</html>";
			MAIN_FRAME.lblWeather.setFont( new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 16) );
			MAIN_FRAME.lblWeather.setForeground(Color.RED);
			MAIN_FRAME.lblWeather.setText(weatherLabel);
		}
		
		splash.setTask("Starting Threads...");
		startThreads();
		
		splash.setTask("Updating Cash Drawer Menus...");
		updateMenus(true);
		// Drawer types 0 and 1 disable the drawer menu after updateMenus has set the individual
		// items.
		if ( SmokeUtils.getCashDrawerType() == 0 || SmokeUtils.getCashDrawerType() == 1 ) {
			MAIN_FRAME.menuDrawerFunctions.setEnabled(false);
			MAIN_FRAME.menuDrawerFunctions.setText("Drawer Functions [NO CASH DRAWER]");
		}

		splash.setTask("Validating SMS Campaign Registry");
		MiscFunctions.checkSMSCampaignRegistry();
		
		splash.setTask("Initialized! Let's sell today!");
	}
	


	// make TRUE to also rebuild the credit card menus.
	@Override
	public void updateMenus(boolean updateCreditCardMenu) {
		int stationDatabaseIdX = SmokeUtils.getStationDatabaseId();
		drawerOpenedOrClosed = SmokeUtils.isDrawerOpenedOrClosed(stationDatabaseIdX);
		LOGGER.trace("START TRANSACTION -> UPDATING WEBSITE");
		StoreHoursLoader.updateHours();
		// A drawer state of 0 enables close and drawer transactions, 1 enables only open; any
		// other value disables all three.
		MAIN_FRAME.menuCloseDrawer.setEnabled(drawerOpenedOrClosed == 0);
		MAIN_FRAME.menuOpenDrawer.setEnabled(drawerOpenedOrClosed == 1);
		MAIN_FRAME.menuDrawerTransaction.setEnabled(drawerOpenedOrClosed == 0);
		
		if ( updateCreditCardMenu ) {
			CreditCardAccount cca = Processor.getCardPresentAccount();
			if ( cca != null && cca.isPaya() ) {
				// The submenu is emptied first so repeated calls do not add duplicate version
				// items.
				MAIN_FRAME.mntmCreditCardPayaVersion.removeAll();
				JCheckBoxMenuItem mnVersion1 = new JCheckBoxMenuItem("Version 1");
				mnVersion1.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						SMoKEProperties.setValue("PAYA_USE_V2_PROCESSING", false);
					}
				});
				JCheckBoxMenuItem mnVersion2 = new JCheckBoxMenuItem("Version 2");
				mnVersion2.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						SMoKEProperties.setValue("PAYA_USE_V2_PROCESSING", true);
					}
				});
				MAIN_FRAME.mntmCreditCardPayaVersion.add(mnVersion1);
				MAIN_FRAME.mntmCreditCardPayaVersion.add(mnVersion2);
				ButtonGroup payaVersionButtonGroup = new ButtonGroup();
				payaVersionButtonGroup.add(mnVersion1);
				payaVersionButtonGroup.add(mnVersion2);
				
				// A missing property counts as false, so Version 1 is selected by default.
				boolean useV2 = SMoKEProperties.getBooleanValueFalseIfMissing("PAYA_USE_V2_PROCESSING");
				if ( useV2 ) {
					mnVersion2.setSelected(true);
				} else {
					mnVersion1.setSelected(true);
				}
		
			} else {
				// Hidden only; no path here makes it visible again, so a later switch to a Paya
				// account leaves it hidden.
				MAIN_FRAME.mntmCreditCardPayaVersion.setVisible(false);
			}

			LOGGER.trace("START TRANSACTION -> UPDATING CREDIT CARD MENU");
			MAIN_FRAME.mntmCreditCardSelectDevice.removeAll();
			ButtonGroup cardPresentCreditCardAccountsButtonGroup = new ButtonGroup();
			if ( cca != null && cca.getId() != null ) {
				LOGGER.trace("START TRANSACTION -> GETTING DEVICES");
				LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(cca.getId(), true, null);
				CreditCardDevice ccdDefaultForStation = SMoKEMetaData.getDefaultCreditCardDeviceForStation();

				for ( CreditCardDevice ccd : creditCardDevices ) {
					JCheckBoxMenuItem mnCCD = new JCheckBoxMenuItem(ccd.getName());
					// ccdDefaultForStation must not be null here, or this throws once any device
					// exists.
					if ( ccd.getId().equals(ccdDefaultForStation.getId()) ) {
						mnCCD.setSelected(true);
					}
					// The device unique key travels as the action command; the listener rebuilds
					// account and device ids from it.
					mnCCD.setActionCommand(ccd.getUniqueKey());
					MAIN_FRAME.mntmCreditCardSelectDevice.add(mnCCD);
					mnCCD.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							String uniqueKey = arg0.getActionCommand();
							try {
								Integer ccaId = CreditCardDevice.getCreditCardAccountIdFromUniqueKey(uniqueKey);
								Integer ccdId = CreditCardDevice.getCreditCardDeviceIdFromUniqueKey(uniqueKey);
								LOGGER.info("Setting new device...");
								CreditCardDevice ccdSelected = SmokeUtils.getDB().creditCardDeviceGetById(ccaId, ccdId);
								SMoKEMetaData.setDefaultCreditCardDeviceForStation(true, ccdSelected);
								updateTitle(true);
							} catch (NumberFormatException ex) {
								// malformed device key: keep the current device
							}
						}
					});
					cardPresentCreditCardAccountsButtonGroup.add(mnCCD);
				}
			}
			// The title refreshes even when no card account or devices exist.
			updateTitle(true);
		}
	}
	
	private LinkedList<Tab> loadTabs() {
		LinkedList<Tab> tabs = db.loadOpenTabWithDetails(null, true, false, false);
		putTabsInTableSorted(tabs);
		return tabs;
	}

	private void putTabsInTableSorted(LinkedList<Tab> tabs) {
		// A null list leaves the table untouched, while an empty list clears it.
		if (tabs != null) {
			MAIN_FRAME.tableTabs.clear();
			for (Tab tab : tabs) {
				MAIN_FRAME.tableTabs.addRow(tab);
				MAIN_FRAME.tableTabs.updateUI();
			}
		}
	}
	
	@Override
	public void brandButtonClicked(Integer brandId) {
		MAIN_FRAME.showItemListForBrand(brandId, null, null);
		updateItemTable(brandId, null, null, null);
	}
	
	@Override
	public void brandButtonClicked(Integer brandId, Integer productTypeId) {
		MAIN_FRAME.showItemListForBrand(brandId, productTypeId, null);
		updateItemTable(brandId, productTypeId, null, null);
	}

	public void updateItemTable(int itemIdToSelect) {
		Integer brandId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_BRAND_ID);
		Integer productTypeId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_PRODUCT_TYPE_ID);
		String search = MAIN_FRAME.pItems.metaDataGetString(Constants.FIELD_SEARCH_STRING);
		updateItemTable(brandId, productTypeId, itemIdToSelect, search);
	}
	
	protected int searchForItem(String search, Integer itemIdToSelect, Integer brandIdFilter) {
		int rowToSelect = 0;
		// An empty search returns row 0 without touching the table; a null search throws.
		if (search.length() > 0) {
			
			LinkedHashMap<Integer,HBItem> cigars = db.searchItems(true, false, false, search.trim(), brandIdFilter, true);
			
			// Fill table
			MAIN_FRAME.tableItems.clear();
			int count = 0;
			for (HBItem cigar : cigars.values()) {
				MAIN_FRAME.tableItems.addRow(cigar);
				if ( itemIdToSelect != null && cigar.getId().equals(itemIdToSelect) ) {
					rowToSelect = count;
				}
				count++;
			}
			// Only one match: add it to the purchase if the search starts with 4
			if ( count == 1 ) {
				HBItem c = cigars.values().iterator().next();
				ItemSku sku = c.getTransactionSku(true);
				if (search.startsWith("4")) {
					addItemToPurchase(sku);
				}
			} else if ( count == 0 ) {
				// -1 tells the caller not to select any row.
				rowToSelect = -1;
			}
			// The box is cleared after each search so the next scan starts empty.
			MAIN_FRAME.txtSearchBox.setText("");
			MAIN_FRAME.txtSearchBox.grabFocus();
			MAIN_FRAME.showItemListForBrand(brandIdFilter, null, search);
		}
		return rowToSelect;
	}
	
	
	public void updateItemTable(Integer brandId, Integer productTypeId, Integer itemId, String searchString) {
		int rowNum = -1;
		Brand brand = null;

		if ( brandId != null ) {
			brand = SMoKEMetaData.getBrands().get(brandId);
		}
		
		if ( searchString != null ) {
			rowNum = searchForItem(searchString, itemId, brandId);
		} else {
			// fill table if the brand is not null.
			MAIN_FRAME.tableItems.clear();
			if ( brand != null ) {
				ArrayList<HBItem> items = new ArrayList<HBItem>();
				items.addAll(brand.getItems(SmokeUtils.getDB(), true).values());
				Collections.sort(items);
				int count = 0;
				for ( HBItem item : items ) {
					// Unsellable items are skipped before counting so rowNum matches the table
					// rows.
					if ( !item.isSellable() ) {
						continue;
					}
					if ( productTypeId == null || item.getProductTypeId().equals(productTypeId) ) {
						MAIN_FRAME.tableItems.addRow(item);
						if ( itemId != null && item.getId().equals(itemId) ) {
							rowNum = count;
						}
						count++;
					}
				}
			} else if ( brandId != null ) {
				JOptionPane.showMessageDialog(getActiveWindow(), "Could not locate brand. [ID="+brandId+"]");
			}
		}
		if ( rowNum > -1 ) {
			MAIN_FRAME.tableItems.setRowSelectionInterval(rowNum, rowNum);
		}
	}
	

}
