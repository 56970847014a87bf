package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeGiftCard;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.customers.AccountBirthdayScans;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions,
		CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * DB
	 */
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

	/**
	 * Current account
	 */
	private HBAccount account = null;
	
	/**
	 * Current trace id
	 */
	private Integer traceId = null;
	
	/**
	 * Current customer birthday (from ID scan)
	 */
	private IDScanResult birthday = null;
	
	/**
	 * Main frame
	 */
	private static MainTouchScreen MAIN_FRAME = null;
	
	/**
	 * Checks to see if the transaction can proceed to add items based on the age
	 * requirements (if any).
	 * 
	 * @param itemBeingAdded is the item being added (used for age checking) - pass in null to just check the transaction-wide requirement
	 * @return true if it is okay to proceed to add the item (for setting age requirements on all transactions), false otherwise
	 */
	private boolean checkIfAllowedToProceedWithAddingItemBasedOnBirthday(TransactionItem itemBeingAdded)
	{
		//-----------------
		// Birthday check based on customer
		//-----------------
		// run an age verification on all transactions
		boolean proceed = false; 
		
		if (SMoKEMetaData.requireBirthdayOnEveryTransaction())
		{
			// Check birthday
			if (birthday == null)
			{
				// Update clockins and user last active
				boolean setActiveUser = true;
				boolean useActiveUserIfAlreadySet = false;
				boolean suppressClockedInNotification = true;
				boolean checkMessagesToDoListAndIssueReports = true;
				boolean forceToCheckMessagesToDoListAndIssueReports = false;
				
				IDScanResultAndAccount birthdayJustGiven = SmokeUtils.getBirthday(SystemAccess.getCurrentUser(), account, MAIN_FRAME, "Validating customer age", "Age Verification Required on All Transactions", true);
				
				if (birthdayJustGiven != null)
				{
					setBirthday(birthdayJustGiven.getResult());
					
					if (birthdayJustGiven.getAccount() != null)
						setAccount(birthdayJustGiven.getAccount());
					
					// The account may be the one just returned by the scan, so this runs after
					// setAccount. Missing and mismatched stored birthdays are handled separately,
					// and only the missing case records a birthday scan.
					if (account != null && account.getBirthday() == null)
					{
						int addBirthdayFeedback = Utils.getUserResponseYesOrNo(MAIN_FRAME, "Update Account?", "No birthday recorded for " + account.getFirstName() + ".<br><br>Would you like to add the scanned birthday to the account?");
						
						if (addBirthdayFeedback == JOptionPane.YES_OPTION)
						{
							// The user is asked for with 36 before the account is changed, and
							// that user's id is stored with the new birthday.
							HBUser u = SystemAccess.getUser(36, true, true, false, false);
							
							account.setBirthday(birthdayJustGiven.getResult().getDateTime(), u.getId());
							account.updateOrInsert(SmokeUtils.getDB());
							
							// insert into HBAccount Birthday Scans for reference
							if (birthdayJustGiven.getResult().wasScannedOrVerifiedByEmployee())
								new AccountBirthdayScans(account.getId(), u.getId(), birthdayJustGiven.getResult().getDateTime());
						}
					}
					else if (account != null && !account.getBirthday().equals(birthdayJustGiven.getResult().getDateTime()))
					{
						int addBirthdayFeedback = Utils.getUserResponseYesOrNo(MAIN_FRAME, "Update Account?", account.getFirstName() + " has a birthday already stored that is different.<br><br>Current birthday on file: " + Constants.TIME_FORMAT_FULL_DATE.format(account.getBirthday().getMillis()) + "<br><br>Would you like to change the birthday to " + Constants.TIME_FORMAT_FULL_DATE.format(birthdayJustGiven.getResult().getDateTime().getMillis()) + "?");
						
						if (addBirthdayFeedback == JOptionPane.YES_OPTION)
						{
							HBUser u =  SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);

							account.setBirthday(birthdayJustGiven.getResult().getDateTime(), u.getId());
							account.updateOrInsert(SmokeUtils.getDB());
						}
					}
				}	
			}
			
			// Without a birthday after the prompt (cancelled or failed scan) the transaction is
			// blocked whenever every transaction requires one.
			if (birthday != null)
				proceed = true;
			else
				proceed = false;
		}
		else
		{
			proceed = true;
		}
		
		//-----------------
		// Birthday check based on item
		//-----------------
		if (proceed && itemBeingAdded != null)
		{
			Integer ageRequirementForItem = itemBeingAdded.getAgeRequirementForItem();
			// Null or non-positive requirements mean the item has no age limit.
			if (ageRequirementForItem != null && ageRequirementForItem > 0)
			{			
				// A birthday kept from an earlier scan in this transaction is used again, so the
				// customer is not prompted twice.
				if (birthday == null)
				{
					IDScanResultAndAccount idScanResultAndAccount = SmokeUtils.getBirthday(SystemAccess.getCurrentUser(), account, MAIN_FRAME, "Item has age requirement of " + ageRequirementForItem, "Scanning ID for Birthday...", true);
					
					if (idScanResultAndAccount != null)
					{
						setBirthday(idScanResultAndAccount.getResult());
						
						if (idScanResultAndAccount.getAccount() != null)
							setAccount(idScanResultAndAccount.getAccount());
					}
					
				}
				
				if (birthday != null)
				{
					// The customer must be at least the required age; an age equal to the
					// requirement passes.
					proceed = birthday.getAge() >= ageRequirementForItem;
					
					if (!proceed)
						JOptionPane.showMessageDialog(getActiveWindow(), "<html>Must be " + ageRequirementForItem + " to purchase this item.<br><br>" + birthday.getAge() + " is not old enough.</html>");
				}
				else
				{
					// With no birthday after the prompt the item is refused and no message is
					// shown.
					proceed = false;
				}
			}
		}
		
		return proceed;
	}
	
	/**
	 * Add item to transaction table
	 * 
	 * @param codeReferenceNumber
	 * @param u
	 * @param transactionItem
	 */
	private void addItemToTransactionTable(int codeReferenceNumber, HBUser u, TransactionItem transactionItem)
	{
		MAIN_FRAME.tableTransactionItems.addItem("ADDING ITEM - CODE REF: " + codeReferenceNumber, transactionItem);
		
		String itemName = "Item Added - ";
		
		// gift card
		if (transactionItem.getItemId() == -2)
			itemName += " Gift Card -> ";
		
		// Item name
		itemName += transactionItem.getItemName();
					
		// Re validate
		MAIN_FRAME.tableTransactionItems.updateUI();
		MAIN_FRAME.tableTransactionItems.validate();
		
		LOGGER.info("TRANSACTION ROWS => " + MAIN_FRAME.tableTransactionItems.getRowCount());
		
		// debug
		LOGGER.info("TRANSACTION ROWS => " + MAIN_FRAME.tableTransactionItems.getRowCount());
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			LOGGER.info("Row #" + row + " -> " + item.getItemName());
		}
		
		// Insert a trace log now that all seems well
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_ADDED, u.getId(), MAIN_FRAME.tableTransactionItems.getRowCount(),transactionItem, updateTotal(false).getTotal(), itemName);
	}
	
	/**
	 * Create the gift card!
	 * 
	 * @param u
	 * @param account
	 * @return null if no gift card is returned
	 */
	private GiftCard createGiftCard(HBUser u, HBAccount account)
	{
		GiftCard gc = null;
		DialogDoubleInput dAmount = new DialogDoubleInput(u, "How much do you want to load on to the Gift Card?", 0.0, null);
		dAmount.setLocationRelativeTo(getActiveWindow());
		
		// Show
		dAmount.setVisible(true);
		Double amount = dAmount.getInputtedDouble();
		
		// A null amount means the amount dialog was cancelled, so no swipe dialog is shown and
		// null is returned.
		if (amount != null)
		{
			// Amount entered
			DialogSwipeGiftCard d = new DialogSwipeGiftCard(u, amount, account, true);
			d.setLocationRelativeTo(getActiveWindow());
			
			// Show
			d.setVisible(true);
						
			// Gift card 
			gc = d.getGiftCard();
		}
		
		return gc;
	}
	
	/**
	 * Apply Discounts
	 */
	private void applyDiscounts()
	{
		// Discounts are rebuilt from zero on every call, so running it again does not stack
		// earlier system discounts; if the reset fails nothing is applied.
		boolean success = resetDiscountsToZero();
		
		if (success)
		{
			LinkedHashSet<Discount> discounts = db.getSystemDiscounts(true, false); 
			
			for (Discount discount : discounts)
			{
				if (discount.isNow())
				{					
					if (discount.getType().equals("SPECIFIC_BUYXGETX"))
					{
						// Buy x of one group, save y from another group
						applyBuySpecificCigarsGetSpecificCigarsDiscounted(discount.getName(), discount.getItemList1(), (int)discount.getVar1(), discount.getItemList2(), (int)discount.getVar2(), (int)discount.getVar3());
					}
					else if (discount.getType().equals("SPECIFIC_BUYXGETSAMEX"))
					{
						// Buy x of one group, save y of the same cigars
						applyBuySpecificCigarsGetSpecificSameCigarsDiscounted(discount.getName(), discount.getItemList1(), (int)discount.getVar1(), (int)discount.getVar2(), (int)discount.getVar3());
					}
					else if (discount.getType().equals("BRAND_BUYXGETX"))
					{
						// Brand + Exclusions
						applyBrandBuyXGetXDiscount((int)discount.getVar1(), (int)discount.getVar2(), (int)discount.getVar3(), discount.getBrandList1(), discount.getItemList2());
					}
					else if (discount.getType().equals("PERCENT_IF"))
					{
						// Percentage off eligible cigars
						applyFlatPercentageDiscount(discount.getName(), discount.getItemList1(), (int)discount.getVar1(),(int)discount.getVar2(),(int)discount.getVar3());
					}
				}
			}
						
			// account discounts
			if (null != account) 
				applyAccountDiscounts(account);
				
			// Master Sku forced discounts (bundles)
			applyAutoMasterSkuDiscounts();
			
			// Confirm maxes set
			checkMaxDiscounts();
		}
	}
	
	/**
	 * Check max discounts
	 */
	private void checkMaxDiscounts()
	{
		boolean checkMax = true;
		
		// Accounts with this flag keep discounts above the item maximum.
		if (account != null && account.isAllowAccountToIgnoreMaxItemDiscounts())
			checkMax = false;
		
		if (checkMax)
		{
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				if (!SmokeUtils.itemIsBYOBAtSMoKE(item))
				{
					// not byob
					if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
					{
						if (item.getDiscountPercentage() > item.getMaxDiscount())
						{
							// Clamps the percentage to the item max instead of removing it.
							item.setDiscountPercentage(new Double(item.getMaxDiscount()));
							updateLineItem(row, item);
						}
					}
				}
			}
		}
		
		updateTotal(false);
	}
	
	/**
	 * Apply Master Sku Discounts
	 */
	private void applyAutoMasterSkuDiscounts()
	{
		// Get default discount minimum employee
		HBUser u =  SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		
		if (u != null)
		{
			boolean discountApplied = false;
			
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				// check to see if the item is allowed to discount
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
				{
					ProductType pt = ProductType.getProductTypeFromId(item.getProductType());
					// The auto discount only raises a row's discount and never lowers one that is
					// already higher.
					if (pt != null && item.isMasterSku() && pt.getAutoDiscountForMasterSku() != null && item.getDiscountPercentage() < pt.getAutoDiscountForMasterSku())
					{
						// Found a discount for a master sku, apply it now
						boolean process = true;
						
						if (pt.getAutoDiscountMasterSkuItemsPerSkuMinimum() != null)
						{
							// has a minimum amount of items per of stock to be required to have the discount, apply the check now
							if (item.getItemSkuItemsPerSku() < pt.getAutoDiscountMasterSkuItemsPerSkuMinimum())
								process = false;
						}
						
						if (process)
						{
							// Yep
							discountApplied = true;
							
							// Set discount
							item.setDiscountPercentage(pt.getAutoDiscountForMasterSku());
							
							// trace
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Master Sku discount applied");
							LOGGER.debug("Master Sku Auto Discount Applied - " + item.getItemName() + " [ID:" + item.getId() + "]");
							
							// Update
							updateLineItem(row, item);
						}
					}
				}
			}
			
			TransactionNumbers tn = updateTotal(false);
			
			// trace
			if (discountApplied)
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, u.getId(), tn.getTotal(), "Master Sku Discounts Applied");
		}
	}
	
	/**
	 * Check to see if a coupon code that is set to not allow any other discounts exists
	 * 
	 * @return true if a coupon is restricting other discounts, false otherwise
	 */
	private boolean checkToSeeIfCouponRestrictingOtherDiscountsExists()
	{
		boolean exists = false;
		
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			// -99 marks a coupon line item
			if (item.getItemId() == -99)
			{   
				// a coupon exists, check to see if it restricts other discounts now
				Coupon coupon = db.getCouponFromExactCode(item.getNotes());
				// If the code in the notes no longer matches a coupon, the lookup result may be
				// null and this call throws.
				if (!coupon.allowOtherDiscounts())
				{
					exists = true;
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * Apply manual flat discount
	 */
	public void applyManualFlatDiscount()
	{
		//first check to see if coupon is in bill and if it restricts other discounts
		if (!checkToSeeIfCouponRestrictingOtherDiscountsExists())
		{
			// Get default discount minimum employee
			HBUser u =  SystemAccess.getUserUseActiveUserButDontSetActiveUser(32);
			
			if (null != u)
			{
				LinkedHashMap<Integer, TransactionItem> allItems = MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers();
				
				// The last argument is true only when the transaction holds exactly one line.
				DialogDiscount dn = new DialogDiscount(u, allItems, (allItems.size() == 1));
				dn.setLocationRelativeTo(getActiveWindow());
				
				// display the dialog offering the discounts to apply
				dn.setVisible(true);
				
				String discountType = dn.getDiscountType();
				Double discountAmount = dn.getDiscountAmount();
				String discountTag = dn.getDiscountTag();
				
				if (discountAmount != null)
				{
					// Confirm discount eligible items
					String items = "";
					
					for (Map.Entry<Integer, TransactionItem> entry : allItems.entrySet())	
					{
						TransactionItem item = entry.getValue();
						
						// Coupons are passed as false because a restricting coupon has already led
						// to the other branch.
						if (item.isDiscountAdjustable(false)) // pass in false for coupons because we are already checking if it is restrictive above
						{
							// This first pass sets the discount only so the percentage can be
							// compared with each max; the second pass sets the final percentage.
							item.setDiscount(discountType, discountAmount);
							item.setDiscountReason(discountTag);
							LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());
							
							if (item.getDiscountPercentage() > item.getMaxDiscount())
								items = items + item.getQuantity() + " - " + item.getItemName() + " [Box Max = " + Constants.PERCENTAGE.format(item.getMaxDiscount()) + "]" + "\n";
						}
					}
					
					// Handle adding items that need adjusting
					boolean restrictToMax = true;
					HBUser admin = null;
					
					// The admin prompt shows only when some item goes over its max; without an
					// approving admin, every such item is clamped to its own max.
					if (items.length() > 0)
					{
						int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "The following items have max discounts set.\n\n" + items + "\n\nAdmin Override?", "Max discount exceeded", JOptionPane.YES_NO_OPTION);					
						
						if (fb == JOptionPane.YES_OPTION)
						{
							admin = SystemAccess.getUserDontPromptToClockInOrCheckAnything(34);
							
							if (admin != null)
							{
								restrictToMax = false;
								
								// Build a new discount tag to reflect the overridden nature
								discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, admin, discountType, discountAmount, discountAmount, dn.getDiscountReason());
							}
						}
					}
					
					boolean discountApplied = false;
					
					for (Map.Entry<Integer, TransactionItem> entry : allItems.entrySet())
					{
						TransactionItem item = entry.getValue();
						
						if (item.isDiscountAdjustable(false))
						{
							// Each row starts from the entered amount, not from the value the
							// first pass left on the item.
							double rowDiscount = discountAmount;
							
							// check
							if (rowDiscount > item.getMaxDiscount())
							{
								if (restrictToMax)
									rowDiscount = item.getMaxDiscount();
								else
								{
									// update the reason discount was applied
									item.setDiscountReason(discountTag);
									LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());
								}
							}

							discountApplied = true;
							
							item.setDiscountPercentage(rowDiscount);
							
							// trace
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), entry.getKey() + 1, item, null, "Discount changed");
							
							// Add item to list and refresh
							updateLineItem(entry.getKey(), item);
						}
					}
					
					//confirm maxes
					checkMaxDiscounts();
					
					// Update discount amount
					TransactionNumbers tn = updateTotal(false);
					
					// trace
					if (discountApplied)
						traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, u.getId(), tn.getTotal(), "Flat Discount Applied");
				}
			}
		}
		else
		{
			//coupon present
			JOptionPane.showMessageDialog(getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
		}		
		
	}
	
	
	/**
	 * Buy how many, get how many discounted -- they can be of the same cigars.
	 * 
	 * @param brandsAllowed ids of brands that qualify to receive the discount
	 * @param cigarsNotAllowedWithinBrand these cigars do not get discounted or count towards quantity limits
	 */
	private void applyBrandBuyXGetXDiscount(int buyHowMany, int getHowManyDiscounted, int discount, HashSet<Integer> brandsAllowed, HashSet<Integer> cigarsNotAllowedWithinBrand)
	{	
		HashMap<Integer, Double> cigarsMeetingRequirements = new HashMap<Integer, Double>();
		int count = 0;
		
		// Determine total cigars meeting this discount requirement
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())	
		{
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			
			// check to see if the item is allowed to discount and the item is also part of the match
			if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
			{				
				if (brandsAllowed.contains(item.getBrandId()) && !cigarsNotAllowedWithinBrand.contains(item.getItemId()))
				{					
					cigarsMeetingRequirements.put(row, item.getItemRetail());
					// The count sums quantities, but the price map below holds one entry per row,
					// so a row with quantity 3 adds 3 to the count and only one price.
					count += item.getQuantity();
				}
			}
		}
		
		// check to see if any discounts should apply
		int discountedCigars = count / (buyHowMany + getHowManyDiscounted);
		
		if (discountedCigars > 0)
		{
			// Prepare to apply discount based on price of cigars from least to most
			Collection<Double> prices = cigarsMeetingRequirements.values();
			ArrayList<Double> pricesToSort = new ArrayList<Double>();
			for (Double d : prices)
				pricesToSort.add(d);
			
			// Sort from least to greatest
			Collections.sort(pricesToSort);
			
			// Remove discounts that exceed the item max
			for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet())
			{
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				
				// check to see if the item is allowed to discount and the item is also part of the match
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon()))
				{
					// Discounts above the item max are reset to zero before the new prices are
					// chosen, so a discount left over after a coupon was removed is not carried
					// into this pass.
					if (item.getDiscountPercentage() > item.getMaxDiscount())
					{
						// CASE IN WHICH A DISCOUNT WAS APPLIED, THEN A COUPON REMOVING THIS DISCOUNT WAS APPLIED, THEN THIS DISCOUNT WOULD GET APPLIED WHEN THE CUSTOMER ASKS TO REMOVE THE COUPON.
						item.setDiscountPercentage(new Double(0.0));
						updateLineItem(row, item);
					}
				}
			}
			
			// Apply to x cigars (one price per qualifying row)
			for (int i = 0; i < discountedCigars && i < pricesToSort.size(); i++)
			{
				Double d = pricesToSort.get(i);
								
				for (Map.Entry<Integer, Double> e : cigarsMeetingRequirements.entrySet())
				{
					// This compares Double objects by reference, not by value, so a row matches
					// only when its boxed price is the very object taken from the map. Rows that
					// share that same object all match, so one loop pass can discount more than
					// one row.
					if (e.getValue() == d)
					{
						// Grab the item in the table
						TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(e.getKey());
						
						// Rows with quantity above one are never discounted here, because a
						// percentage on the row would discount every unit in it and not just the
						// single free cigar.
						if (item.getQuantity() > 1)
						{
							// Prompt screen
							JOptionPane.showMessageDialog(getActiveWindow(), "Attempting to apply discount. Ring each cigar up individually instead of increasing quantity.");
						}
						else
						{
							// Apply the discount now
							item.setDiscountPercentage(new Double(discount));
							
							// then update
							updateLineItem(e.getKey(), item);
						}
					}
				}
			}
		}
		
		// reprice items on the screen
		updateTotal(false);
	}
	
	/**
	 * JAVAS
	 */
	private void applyJavaDiscount()
	{
		// 35946
		// 11536
		// 16124
		HashSet<Integer> javas = new HashSet<Integer>();
		javas.add(11536);
		javas.add(16124);
		javas.add(35946);
		
		// pigtail - 1000084
		HashSet<Integer> cigarsToDiscount = new HashSet<Integer>();
		int pigtail = 1000084;
		cigarsToDiscount.add(pigtail);
		
		// Apply the discount
		applyBuySpecificCigarsGetSpecificCigarsDiscounted("JAVA", javas, 3, cigarsToDiscount, 1, 100.0);
	} 	
}
