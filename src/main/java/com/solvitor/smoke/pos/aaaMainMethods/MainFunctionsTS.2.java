package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTip;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandItemNote;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.item.HBItemForSyncing;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.commission.ThreadCommission;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogReceipt;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class MainFunctionsTS implements CallbackAddItemToTransaction,
		CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {

	private static final Logger LOGGER = LogManager.getLogger();

	//////////////////////////////////////////////////////////////////////////////////
	//////// MEMBERS /////////////////////////////////////////////////////////////////
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions"); // main database object

	private HBAccount account = null; // selected customers account
	private TaxExemptTransactionDetails taxExemptTransactionDetails = null; // tax exempt details for this transaction
	private Integer traceId = null; // id in trace table
	private IDScanResult birthday = null; // customers bday
	private Tab tempTab = null; // tab selected while creating transaction
	/** Main frame of the program */
	private static MainTouchScreen MAIN_FRAME = null;
	private ThreadCommission threadCommission = null; // commission thread object
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////

	private boolean processRegularTransaction(TransactionNumbers tn, HBUser u){
		// Survey check runs first, before any prompt or database write for this sale.
		checkSurveys(false);

		// prompt for method (for here or to go)
		boolean takeout = true;
		if(SMoKEProperties.getBooleanValueFalseIfMissing("track_takeout")) {
			// prompt for takeout
			HashMap<Integer, String> optionsTakeOut = new HashMap<>();
			boolean includeOther = false;
			// Cancel and "other" are turned off, so the cashier has to choose one of the two
			// options.
			boolean allowCancel = false;

			// Keys are the integer forms of the booleans (0 for Staying, 1 for Take Out), so the
			// chosen key converts straight back to a boolean.
			optionsTakeOut.put(BooleanUtils.toIntegerObject(false), "Staying");
			optionsTakeOut.put(BooleanUtils.toIntegerObject(true), "Take Out");

			DialogSelectOption d = new DialogSelectOption(u, "For here or to go?", "Is the customer staying or taking out?", optionsTakeOut, includeOther, allowCancel);
			d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
			d.setVisible(true);

			Integer takeoutInteger = d.getSelectedOption();

			if(takeoutInteger != null) {
				takeout = BooleanUtils.toBoolean(takeoutInteger);
			}
		}
		// end prompt for takeout

		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION, u.getId(), "Saving transaction", tn.getTotal(), "");

		LOGGER.trace("Balances all paid, begin completion");

		// The card-on-file reminder is shown before anything is saved, while the tab is still
		// open.
		if (tempTab != null) {
			tempTab.showCardOnFileMessage(MAIN_FRAME);
		}

		Timestamp dateTime = new Timestamp(System.currentTimeMillis());
		Integer accountId = null;

		if(null != account){
			accountId = account.getId();
		}

		double totalForRewards = 0;

		// SET UP FOR TRANSACTION INSERT	
		double total = tn.getTotal();
		double tax = tn.getSalesTax();

		double discountAmount = tn.getDiscount();

		// insert tax exempt stuff
		Integer taxExemptId = null;
		// The tax exempt record is saved first so its id can be stored on the transaction row.
		if(taxExemptTransactionDetails != null){
			taxExemptId = taxExemptTransactionDetails.updateOrInsert(db).getId();
		}

		// POTENTIAL ERROR CHECKS
		{
			boolean allPaymentsAreComps = true;
			LOGGER.trace(MAIN_FRAME.tablePayments.getRowCount() + " Payments");
			// Payment types whose id is below the Payroll type id count as real payments. A sale
			// is treated as all comps only when every payment's type id is at or above that id.
			int maxPaymentType = SMoKEMetaData.getPaymentTypeIDs().get("Payroll");
			for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
				Payment payment = (Payment)hbo;
				if(payment.getPaymentType() < maxPaymentType){
					allPaymentsAreComps = false;
				}
			}

			if(allPaymentsAreComps){
				// set tax to zero
				tax = 0;
				// With comps, the payments are made to match the grand total from the transaction
				// numbers, not a sum recomputed without tax.
				total = tn.getTotal();

				// check if only one payment, if so, use the grand total
				if(MAIN_FRAME.tablePayments.getRowCount() == 1){
					Payment payment = (Payment)MAIN_FRAME.tablePayments.getObject(0);
					payment.setAmount(total);
					MAIN_FRAME.tablePayments.updateRow(0, payment);
				} else {
					// first, how much are we off by?
					double paymentTotal = 0;
					for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
						Payment payment = (Payment)hbo;
						paymentTotal += payment.getAmount();
					}

					// This is the overage to remove. For example, payments of 10.00 and 5.00
					// against a total of 12.00 give 3.00, so the first payment becomes 7.00. Only
					// the first payment larger than the overage is changed. If none is larger, the
					// payments stay as they are.
					double adjustedPaymentAmount = paymentTotal - total;

					boolean adjusted = false;
					int index = 0;
					for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
						if(!adjusted){
							Payment payment = (Payment)hbo;
							if(payment.getAmount() > adjustedPaymentAmount){
								payment.setAmount(Utils.round(payment.getAmount() - adjustedPaymentAmount));
								MAIN_FRAME.tablePayments.updateRow(index, payment);
								adjusted = true;
							}
						}
						index++;
					}
				}
			}
		}
		// END POTENTIAL FOR ERROR CODES

		LOGGER.trace("dateTime = " + dateTime);
		LOGGER.trace("accountId = " + accountId);
		LOGGER.trace("totalForRewards = " + totalForRewards);
		LOGGER.trace("total = " + total);
		LOGGER.trace("tax = " + tax);
		LOGGER.trace("totaldiscount = " + discountAmount);
		LOGGER.trace("taxExemptTransactionDetails = " + taxExemptTransactionDetails);
		LOGGER.trace("taxExemptId for Transaction = " + taxExemptId);


		// INSTANTIATE TRANSACTION OBJECT AND INSERT
		LOGGER.trace("Inserting Transaction");


		Integer status = 0;
		Integer employeeId = u.getId();
		double tip = 0;
		// Tip is always zero at this point, so totalWithTip equals total when the transaction is
		// first inserted.
		double totalWithTip = total + tip;
		String notes = null;
		Integer storeId = SmokeUtils.getStoreId();
		Integer stationId = SmokeUtils.getStation().getId();

		// The transaction row gets the original sales tax from tn, even when the local tax was set
		// to zero for comps. The receipt uses the local tax and total.
		Transaction trans = new Transaction(
				null,
				new DateTime(), // because local, set that timestamp to a joda-time DateTime
				SmokeUtils.getDayForReporting(),
				status,
				discountAmount,
				tn.getCost(),
				tn.getProfit(),
				tn.getSubTotal(),
				tn.getSalesTax(),
				tn.getRoundUpAmount(),
				tn.getTotal(),
				accountId,
				employeeId,
				tip,
				totalWithTip,
				taxExemptId,
				notes,
				birthday,
				traceId,
				storeId,
				stationId,
				true, // eligibleForPaymentsAndCommissionTables
				takeout);
		trans.updateOrInsert(db);

		// Saving is logged before the insert and saved after it, so the trace shows where a failed
		// checkout stopped.
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION, u.getId(), "Transaction Saved - Transaction #" + trans.getId(), tn.getTotal(), "");

		LOGGER.trace("Transaction Inserted. Transaction ID = " + trans.getId());
		LOGGER.trace("Updating Trace...");
		
		if(traceId != null) {
			LOGGER.trace("Trace ID = " + traceId + " | Transaction ID = " + trans.getId());
			// This links the trace row to the new transaction id. It runs only when a trace row
			// exists.
			db.updateTrace(traceId, "transactionId", trans.getId());
			LOGGER.trace("Trace Updated");
		}else {
			LOGGER.trace("No Trace...why?!");
		}
		

		/////// RECEIPT FOR PRINTING /////////////////////////////////////////////////////
		ReceiptTransaction receiptForTransaction = new ReceiptTransaction(dateTime, trans.getId(), u, discountAmount, tax, 0, total, account, 0, total, true);
		// TODO rounding up amount???
		//////////////////////////////////////////////////////////////////////////////////

		RewardsProgram rewardsProgram = null;
		if (account != null) {
			rewardsProgram = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
		}
		// These notes start with the program summary, get one line per item and payment check, and
		// are stored with the rewards record.
		String rewardsNotes = "REWARDS PROGRAM IS NOT ACTIVATED.";
		if (rewardsProgram != null) {
			rewardsNotes = "REWARDS PROGRAM: " + rewardsProgram.getPointsNeededForReward() + " points for reward. " + rewardsProgram.getPointsMultiplier() + " points per dollar.\n";
			if (rewardsProgram.isAllowRewardsOnDiscountedItems()) {
				rewardsNotes += "Points are allowed on discounted items.\n\n";
			} else {
				rewardsNotes += "Points are NOT given on discounted items.\n\n";
			}
		}

		LOGGER.info("Inserting Transaction Line Items.");
		// Set up map to hold lookup initial table rows to ID
		HashMap<Integer, Integer> accountUnpaidItemMap = new HashMap<Integer, Integer>();
		
		int transactionLineNumber = 1;
		// The first pass only captures data and logs. Account item ids are saved by row before the
		// ids are cleared, because the second pass needs them to mark the matching unpaid account
		// items.
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();

			// if we have a hookah, update hookah status;
			if (SMoKEMetaData.isHookah(item.getItemId())) {
				LOGGER.trace("Is a hookah item. Updating hookah status.");
				HookahStatus hs = item.getHookahStatus();
				// Each hookah sold lowers its status coal count by one.
				db.hookahStatusSetCoalCount(hs, -1);
			}
			
			if(item.isAccountItem()) {
				accountUnpaidItemMap.put(row, item.getId());
			}
			
			// The id is cleared so the insert below creates a new line item row instead of reusing
			// the table object's id.
			item.setId(null);
			
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}

		transactionLineNumber = 1;
		
		boolean containsAtleastOneSerialNumber = false;
		// The second pass inserts rows in the same row order, and the trace line numbers start
		// again at 1.
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();
			// The parent id and timestamp must be set before any line item insert.
			item.setParentId(trans.getId(), trans.getTimestamp());

			LOGGER.trace("Line Item #" + row + " - [itemId=" + item.getItemId() + "] " + item.getItemName());

			if (item.getSerializedItem() != null) {
				containsAtleastOneSerialNumber = true;
			}

			// Item id -1 is a virtual gift card. It uses the item's own account first, then the
			// sale's account. If neither is found, it uses account -1 and the text "UNKNOWN
			// ACCOUNT", and the transaction's account is changed to match.
			if (item.getItemId() == -1) {
				// Virtual Gift Cards
				LOGGER.trace("Updating transaction with account id");
				HBAccount accountForVirtualGiftCardX = null;
				if (item.getAccountId() != null) {
					accountForVirtualGiftCardX = db.accountGetById(item.getAccountId());
				}
				if (accountForVirtualGiftCardX == null && accountId != null) {
					accountForVirtualGiftCardX = db.accountGetById(accountId);
				}
				Integer vgcAccountId = -1;
				String vgcFirstName = "UNKNOWN ACCOUNT";
				String vgcLastName = "UNKNOWN ACCOUNT";
				if (accountForVirtualGiftCardX != null) {
					vgcAccountId = accountForVirtualGiftCardX.getId();
					vgcFirstName = accountForVirtualGiftCardX.getFirstName();
					vgcLastName = accountForVirtualGiftCardX.getLastName();
				}
				db.transactionUpdateWithAccountId(trans.getId(), vgcAccountId);
				LOGGER.trace("Inserting Line Item");

				String itemNotes = vgcFirstName + " " + vgcLastName + " - " + vgcAccountId;

				item.setNotes(itemNotes);
				item.setItemName("Virtual Gift Card");
				// Add to transaction list
				db.transactionLineItemInsert(0, item, item.getSerializedItem()); // TODO serial?
				LOGGER.trace(DateTime.now() + " - Virtual Gift Card - " + item.getTotal() + " - " + itemNotes);

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));
			} else if (AccountLevel.isMembershipMonthly(item.getItemId())) {
				LOGGER.trace("Inserting Membership Hayah");

				LOGGER.trace("");

				DateTime dt = new DateTime(); // the temp date object for monthly memberships
				
				AccountLevel accountLevel = null;
				for(AccountLevel accountLevelInSystem : AccountLevels.getActiveAccountLevels().values()){
					if(item.getItemId().equals(accountLevelInSystem.getItemId())){
						accountLevel = accountLevelInSystem;
						break;
					}
				}
				
				if(null != accountLevel){
					double amount = item.getTotal();
					// A monthly membership records the full item total once per unit, and every
					// unit goes to the current month and year.
					for (int i = 0; i < item.getQuantity(); i++) {
						AccountLevel.payMembershipToAccount(u, trans.getId(), account, accountLevel, dt.getMonthOfYear(), dt.getYear(), amount);
					}
				}
				
				// The account is moved to the purchased level only when that level differs from
				// its current one. The discounts are replaced at the same time.
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				if(!membershipCurrentlyOnAccount.getId().equals(accountLevel.getId())){
					account.setAccountLevel(accountLevel.getId());
					account.setDiscounts(accountLevel.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex) {
						Utils.showMessageError(ex);
					}
				}
			} else if (AccountLevel.isMembershipAnnual(item.getItemId())) {
				LOGGER.trace("Inserting Membership Beast");
				
				LOGGER.trace("Item for Membership -> [" + item.getItemId() + "] " + item.toString());

				DateTime dt = new DateTime(); // the temp date object for monthly memberships
				
				AccountLevel membership = null;
				@SuppressWarnings("unused")
				AccountLevel membershipMonthly = null;
				for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()){
					LOGGER.trace(m.getName()+" -> "+m.getCost()+" -> Item Id: " + m.getItemId());
				}
				for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()){
					LOGGER.trace(m.getName()+" -> "+m.getCost()+" -> Item Id: " + m.getItemId());
					if(item.getItemId().equals(m.getItemId())){
						membership = m;
					} else if(m.getItemId() != null && AccountLevel.isMembershipMonthly(item.getItemId())) {
						membershipMonthly = m;
					}
				}

				if(null != membership){
					double amount = item.getTotal();
					// FIX THE AMOUNT BASED ON HOW MANY ITEMS WERE PAID FOR
					int numberOfMonths = 12 * item.getQuantity();
					amount = Utils.round(amount / numberOfMonths);

					for (int month = 0; month < numberOfMonths; month++) {
						AccountLevel.payMembershipToAccount(u, trans.getId(), account, membership, dt.getMonthOfYear(), dt.getYear(), amount);
						dt = dt.plusMonths(1);
					}
				}
				
				AccountLevel membershipCurrentlyOnAccount = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
				if(!membershipCurrentlyOnAccount.getId().equals(membership.getId())){
					account.setAccountLevel(membership.getId());
					account.setDiscounts(membership.getDiscountsMap());
					try {
						account.updateOrInsert(db);
					} catch (Exception ex) {
						Utils.showMessageError(ex);
					}
				}

			} else if (item.getItemId() == -2) {
				// Gift Card
				LOGGER.trace("Item is a GC");

				// Item id -2 is a gift card. The card is moved off the tab into the main table
				// under this transaction, and its id goes into the line notes.
				GiftCard giftCard = moveGiftCardFromTabToMainTable(item.getNotes(), trans.getId());

				LOGGER.trace("Inserting TLI for GC - itemId=" + item.getItemId());
				String itemNotes = giftCard.getGiftCardId() + " - " + Constants.CURRENCY.format(item.getTotal());
				item.setNotes(itemNotes);
				item.setItemName("Gift Certificate");
				// Add to transaction list
				db.transactionLineItemInsert(0, item, item.getSerializedItem()); // TODO serial?

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));

			} else {
				// Lastly, item is to be added the transaction line items table

				// coupon stuff//////
				if (item.getItemId() == -99) {
					LOGGER.trace("Item is a coupon. Loading coupon.");
					// Item id -99 is a coupon whose exact code is stored in the notes. Uses are
					// decreased only when usesRemaining is not null.
					Coupon coupon = db.getCouponFromExactCode(item.getNotes());
					LOGGER.trace("Coupon = " + coupon.getCode());
					item.setItemName("COUPON - " + coupon.getCode());

					// now decrease # of uses remaining
					if (coupon.getUsesRemaining() != null) {
						LOGGER.trace("Decreasing uses available by 1 for coupon.");
						db.executeUpdateOrDelete("update coupon set usesRemaining = usesRemaining - 1 where id = " + coupon.getId());
					}

				}
				// end coupon stuff/////

				// Determine discount per item
				double unitPrice = item.getItemRetail(); // **this is the price before discount
				// This is the per-unit price after the item discount, not multiplied by quantity.
				// For example, a retail price of 10.00 with a 25% discount gives 7.50. It feeds
				// the rewards total and the notes.
				unitPrice = Utils.round(unitPrice * ((100.0 - item.getDiscountPercentage()) / 100.0));

				// Receipt
				receiptForTransaction.addItem(new ReceiptItem(item));

				LOGGER.trace("Inserting Transaction Line Item...");
				int transactionLineItemId = db.transactionLineItemInsert(0, item, item.getSerializedItem());

				// if this was an account item, update it
				if(transactionLineItemId > -1) {
					Integer accountItemId = accountUnpaidItemMap.get(row);
					if(accountItemId != null) {
						db.updateAccountUnpaidItem(accountItemId, dateTime, trans.getId(), transactionLineItemId);
						accountUnpaidItemMap.remove(row);
					}
				}
				
				LOGGER.trace("Transaction Line Item ID = " + transactionLineItemId);

				// Check WISHLIST and PUNCH CARD
				checkPunchcards(item, account);
				checkWishLists(item, account);

				// check rewards and rewards program stuffs
				boolean eligibleForRewards = false;

				// first, check if the value is in the cigars table for this.
				LOGGER.trace("Check item id " + item.getItemId() + " to see if eligible for rewards");
				// A setting on the item's own row takes priority. A null result falls back to the
				// product type default.
				Boolean eligibleForRewardsItemSpecificSetting = db.getBooleanResult("select eligibleForRewards from cigar where id = ? ", item.getItemId());
				if (eligibleForRewardsItemSpecificSetting == null) {
					ProductType pt = ProductType.getProductTypeFromId(item.getProductType());
					eligibleForRewards = pt.isEligibleForRewards();
					LOGGER.trace("No item specific setting. Using product type default. Eligible: " + eligibleForRewards);
				} else {
					eligibleForRewards = eligibleForRewardsItemSpecificSetting;
					LOGGER.trace("Item specific setting. Eligible: " + eligibleForRewards);
				}

				if (eligibleForRewards && rewardsProgram != null) {
					if (rewardsProgram.isAllowRewardsOnDiscountedItems()) {
						// give rewards
						totalForRewards += unitPrice;
						// The points shown in the notes are cut down to whole numbers. The actual
						// points are worked out later from the rounded total.
						rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
					} else
					{
						// When the program excludes discounted items, only items with a 0%
						// discount count toward rewards.
						if (item.getDiscountPercentage() == 0) {
							// give rewards
							totalForRewards += unitPrice;
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] received " + (int) (unitPrice * rewardsProgram.getPointsMultiplier()) + " points.\n";
						} else {
							// this item was discounted
							rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] was discounted.\n";
						}
					}
				} else {
					// no rewards given
					rewardsNotes += item.getItemName() + " [" + item.getItemId() + "] is not eligible for rewards.\n";
				}

				LOGGER.trace(DateTime.now() + " - T# " + trans.getId() + " - ITEM: [" + item.getItemId() + "] " + item.getItemName() + " - " + item.getQuantity() + " - " + item.getTotal());
			}

			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM, u.getId(), transactionLineNumber++, item, tn.getTotal(), item.getNotes());
		}
		
		// Any account items still in the map were not linked to a line item, and their ids are
		// shown so they can be followed up.
		if(!accountUnpaidItemMap.isEmpty()) {
			String n = Utils.convertCollectionToString(accountUnpaidItemMap.values(), "<br>");
			 JOptionPane.showMessageDialog(getActiveWindow(), "<html>ERROR ID: AUIM-1281<br>" + "A few account items were not applied!<br><br>Write these numbers down and contact support.<br>"+n+"</html");
		}

		// Receipt
		double rewardsValidPayments = 0;
		double rewardsAccountPayments = 0;

		ArrayList<Integer> paymentsNeedingSignatures = new ArrayList<Integer>();
		ArrayList<Integer> paymentNeedingTipReceipt = new ArrayList<Integer>();

		LOGGER.trace("Inserting payments for transaction...");

		LOGGER.trace(MAIN_FRAME.tablePayments.getRowCount() + " Payments");
		int paymentIndex = 0;
		for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
			Payment payment = (Payment)hbo;
			String details = payment.toString();
			if(payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary)payment;
				details += pc.getNotes();
			}
			// Every payment is logged as "saving" before any payment is inserted. The index in the
			// message is shown starting from 1.
			traceId = Trace.insertLog(traceId,
					TraceLog.CODE_ITEM_SAVING_TRANSACTION_PAYMENT, u.getId(),
					"Saving Payment #" + (paymentIndex++ + 1) + " - " + Constants.CURRENCY.format(payment.getAmount()),
					tn.getTotal(), details);
		}

		paymentIndex = 0;
		for(HBObject hbo : MAIN_FRAME.tablePayments.getObjects()){
			Payment payment = (Payment)hbo;

			LOGGER.trace("Inserting Payment #" + (paymentIndex + 1) + " = " + payment.toString());

			// complete the idea of the payment
			payment.setTransactionId(trans.getId());

			// The transaction id has to be set before the insert so the payment row belongs to
			// this sale.
			payment.updateOrInsert(db);

			LOGGER.trace("Transaction Payment ID = " + payment.getId());

			LOGGER.info(DateTime.now() + " - T# " + trans.getId() + " - PAYMENT: Type " + SMoKEMetaData.getPaymentTypes().get(payment.getPaymentType()) + " - " + payment.getAmount());

			receiptForTransaction.addPayment(payment);

			// rewards stuff
			if ((payment instanceof PaymentCash) || (payment instanceof PaymentCreditRetail) || (payment instanceof PaymentOther)) {
				rewardsValidPayments += payment.getAmount();
			} else if (payment instanceof PaymentAccountCredit) {
				rewardsAccountPayments += payment.getAmount();
			}

			if (payment instanceof PaymentComplimentary) {
				PaymentComplimentary comp = (PaymentComplimentary) payment;

				LOGGER.trace("Inserting comp payment - User ID = " + comp.getUserId() + " | Notes = " + comp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentComp(payment.getId(), comp.getUserId(), comp.getNotes(), comp.getPaymentType());

				LOGGER.trace("Decreasing comp for day for user - User ID = " + comp.getUserId() + " | Amount = " + payment.getAmount());
				db.decreaseComp(payment.getAmount(), comp.getUserId());
			} else if (payment instanceof PaymentCredit) {
				PaymentCredit pcd = (PaymentCredit) payment;
				// decide whether this payment needs a signature receipt or a tip receipt
				boolean printingReceipt = false;

				// whenToPrintReceipts 0 prints a signature receipt for every credit payment. A
				// value of 1 prints one only when a signature is required.
				if (SMoKEMetaData.whenToPrintReceipts().equals(0)) {
					paymentsNeedingSignatures.add(paymentIndex);
					printingReceipt = true;
				} else if (SMoKEMetaData.whenToPrintReceipts().equals(1)) {
					if (pcd.isSignatureRequired()) {
						paymentsNeedingSignatures.add(paymentIndex);
						printingReceipt = true;
					}
				}

				// A tip receipt is queued only for credit payments that did not get a signature
				// receipt, and only when tips are accepted.
				if (!printingReceipt && AutomaticTipCalculator.doesAcceptTips()) {
					paymentNeedingTipReceipt.add(paymentIndex);
				}

				String ccaName = "Unknown";
				CreditCardAccount cca = Processor.getCreditCardAccountById(pcd.getCreditCardAccountId());
				if(cca != null) {
					ccaName = cca.getName();
				}
				LOGGER.trace("Inserting credit payment - " + ccaName + " | Trans Id = " + pcd.getTranKey() + " | Ref Num = " + pcd.getRefNum() + " | Last Four = "  + pcd.getCreditCardLastFour() + " | TORO Tranaction Payment Id = " + payment.getId());
				db.insertPaymentCreditDebit(pcd);
				try {
				LOGGER.trace("Setting transaction ID to - " + ccaName + " | Trans Id = " + pcd.getTranKey() + " | Ref Num = " + pcd.getRefNum() + " | Last Four = "  + pcd.getCreditCardLastFour() + " | TORO Transction ID = " + trans.getId());
				// A failure to record the transaction id with the processor is shown to the
				// cashier but does not stop checkout.
				Processor.setTransactionId(pcd.getCreditCardAccountId(), pcd.getTranKey(), trans.getId());
				} catch(ExceptionSmokeBasic e) {
					JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage());
				}
			} else if (payment instanceof PaymentAccountCredit) {
				PaymentAccountCredit pa = (PaymentAccountCredit) payment;

				LOGGER.trace("Inserting comp payment - Account ID = " + pa.getAccountId() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentAccount(payment.getId(), pa.getAccountId());
				// NO RECEIPT NEEDED! //TODO
			} else if (payment instanceof PaymentGiftCertificate) {
				PaymentGiftCertificate pgc = (PaymentGiftCertificate) payment;
				LOGGER.trace("Inserting GC Payment - GC ID = " + pgc.getGiftCardId() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentGiftCertificate(payment.getId(), pgc.getGiftCardId());

				// Gift certificate payments always get a signature receipt.
				paymentsNeedingSignatures.add(paymentIndex);
			} else if (payment instanceof PaymentOther) {
				PaymentOther pp = (PaymentOther) payment;

				LOGGER.trace("Inserting Other Payment - Notes = " + pp.getNotes() + " | Tranaction Payment Id = " + payment.getId());
				db.insertPaymentOther(payment.getId(), pp);

			}
			
			String details = payment.toString();
			if(payment instanceof PaymentComplimentary){
				PaymentComplimentary pc = (PaymentComplimentary)payment;
				details += pc.getNotes();
			}
			
			// paymentIndex goes up only here, at the end of the loop. The signature and tip lists
			// above therefore hold the payment's 0-based position, which the receipt later uses to
			// find it.
			traceId = Trace.insertLog(traceId,
					TraceLog.CODE_ITEM_SAVED_TRANSACTION_PAYMENT, u.getId(),
					"Payment #" + (paymentIndex++ + 1) + " Saved - " + Constants.CURRENCY.format(payment.getAmount()),
					tn.getTotal(), details);
		}

		boolean accountIsEligibleForRewards = false;
		if (rewardsProgram != null) {
			// Verify that we add points here!
			if (account != null) {
				accountIsEligibleForRewards = account.isEligibleForRewards(u, rewardsProgram);
			}

		}

		if (!accountIsEligibleForRewards) {
			LOGGER.trace("No rewards for items!");
		} else {
			LOGGER.trace("Adding rewards for items...");

			// Tax is taken out of both payment totals so that only the pre-tax amount earns
			// points.
			rewardsValidPayments = Utils.round(rewardsValidPayments - tax);
			rewardsAccountPayments = Utils.round(rewardsAccountPayments - tax);
			double totalWithoutTax = total - tax;

			if (rewardsValidPayments < totalForRewards) {
				// if some is paid by account and it's okay for it to be points...
				if (account != null && rewardsAccountPayments > 0) {

					double accountGiftCardBalance = account.getVirtualGiftCardBalance();
					// If account balance is positive, allow accumulation
					if (accountGiftCardBalance > 0.0) {
						rewardsValidPayments += rewardsAccountPayments; // TODO it seems like it's taken out twice
					} else // If account's already in a negative status...don't give points and say
							// so.
					{
						rewardsNotes = "Account in negative status. " + Constants.CURRENCY.format(accountGiftCardBalance);
					}

				}
			}

			// The one-cent tolerance keeps rounding from cutting the rewards total when payments
			// almost cover it.
			if (rewardsValidPayments + .01 < totalForRewards) {

				rewardsNotes += "\n\n" + Constants.CURRENCY.format(Utils.round(totalForRewards - rewardsValidPayments)) + " was not put towards rewards due to not" + "\n" + "enough being paid in cash/credit or a portion" + "\n" + "was paid with account in negative status.";
				totalForRewards = rewardsValidPayments;
			}

			totalForRewards = Utils.round(totalForRewards);

			// Points are based on the total after it is capped to the qualifying payments and
			// rounded.
			int points = rewardsProgram.getPoints(totalForRewards);
			if (points == 0) {
				rewardsNotes += "\n Note: Rewards not given on discounted items.";
			}
			// Program id 0 replaces all earlier notes with the no-rewards message.
			if (rewardsProgram.getId() == 0) {
				rewardsNotes = "This account is set to not receive rewards.";
			}

			LOGGER.info("Total For Rewards = " + Constants.CURRENCY.format(totalForRewards));
			LOGGER.info("Points For Rewards = " + points);
			LOGGER.info("Notes = " + rewardsNotes);

			// The tracked amount is the full pre-tax total, while the points come from the capped
			// rewards total.
			RewardsTracking rt = new RewardsTracking(null, account.getId(), new DateTime(dateTime.getTime()), totalWithoutTax, 0, trans.getId(), points, rewardsProgram.getPointsMultiplier(), rewardsNotes);
			
			rt.updateOrInsert(db);
			rewardsProgram.processRewards(MAIN_FRAME, u, account);
		}

		LOGGER.info("Checking Serial Numbers for Receipt");
		// / NOW BEGIN PRINTING //////////////////////////////
		// First, see if there are any serialized items in the transaction
		if (containsAtleastOneSerialNumber) {
			int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>1 or more items have Serial Numbers.<br><br>" + "Do you want those printed on the receipt?", "Print Serial Numbers?",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (fb == JOptionPane.YES_OPTION) {
				receiptForTransaction.setPrintSerialNumbers();
			}
		}

		LOGGER.info("Checking Receipt Quantity");
		// how many receipts are we printing
		int numberOfReceipts = 1; // basic receipt
		if (paymentsNeedingSignatures.size() > 0) {
			// customers need signatures
			for (int i = 0; i < paymentsNeedingSignatures.size(); i++) {
				try {
					receiptForTransaction.setPaymentToPrint(paymentsNeedingSignatures.get(i));
					ReceiptPrinter.printX(receiptForTransaction);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}

			String people = " all " + paymentsNeedingSignatures.size() + " customers each sign an individual receipt.";
			if (paymentsNeedingSignatures.size() == 1) {
				people = " the customer sign the receipt.";
			}

			// The receipt count shown in the final dialog becomes the number of signature
			// receipts. If tip receipts are printed later, their count replaces it.
			numberOfReceipts = paymentsNeedingSignatures.size();
			JOptionPane.showMessageDialog(getActiveWindow(), "<html>Please have" + people + "</html>");

		}

		LOGGER.info("Printing Receipts");
		if (paymentNeedingTipReceipt.size() > 0) {
			// customers need tips
			ReceiptTip rTip = new ReceiptTip(receiptForTransaction);
			for (int i = 0; i < paymentNeedingTipReceipt.size(); i++) {
				try {
					rTip.setPaymentToPrint(receiptForTransaction.getPayment(paymentNeedingTipReceipt.get(i)));
					ReceiptPrinter.printX(rTip);
				} catch (ExceptionPrinterMissing e) {
					e.handle();
				}
			}

			String people = " all " + paymentNeedingTipReceipt.size() + " customers each sign an individual tip receipt.";
			if (paymentNeedingTipReceipt.size() == 1) {
				people = " the customer sign the receipt.";
			}

			numberOfReceipts = paymentNeedingTipReceipt.size();
			JOptionPane.showMessageDialog(getActiveWindow(), "<html>Please have" + people + "</html>");

		}

		// Lastly, print the note bands!
		LOGGER.info("Printing Notes for Items");
		// The set removes repeated item ids, so each item's notes print once no matter how many
		// rows it has.
		HashSet<Integer> itemIdsForPrintingNotes = new HashSet<Integer>();
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			itemIdsForPrintingNotes.add(item.getItemId());
		}

		// General notes come first, then the notes for each item sold.
		LinkedList<ItemNotes> itemNotes = db.itemNotesGet(null, false, true, true, new DateTime());
		for (Integer itemId : itemIdsForPrintingNotes) {
			LinkedList<ItemNotes> itemNotesForSpecificItem = db.itemNotesGet(itemId, true, true, true, new DateTime());
			itemNotes.addAll(itemNotesForSpecificItem);
		}

		try {
			for (ItemNotes itemNote : itemNotes) {
				SmokeUtils.printReceiptBandX(new ReceiptBandItemNote(itemNote, account), 1);
			}
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}

		// lastly, print the receipt
		LOGGER.info("Does the customer want a receipt?");
		// The receipt is reset to a plain transaction receipt before the customer dialog, so it no
		// longer points at one payment or shows a signature line.
		receiptForTransaction.setReceiptType(ReceiptMainClass.RECEIPT_TYPE_TRANSACTION);
		receiptForTransaction.setPaymentToPrint(null);
		receiptForTransaction.setPrintSignatureLine(false);

		DialogReceipt d = new DialogReceipt(u, account, receiptForTransaction, numberOfReceipts);
		d.setLocationRelativeTo(MAIN_FRAME);
		d.setVisible(true);

		// Update Trace
		LOGGER.info("Updating Trace");
		if (traceId != null) {
			// The completion entry is logged before the trace is closed.
			traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_COMPLETED, u.getId(), "Closed to transaction " + trans.getId(), tn.getTotal(), "");
			db.traceClose(traceId);
		}

		// Tab Close specific functions
		if (tempTab != null) {
			LOGGER.info("Closing Tab");
			db.closeTab(tempTab.getId(), trans.getId());
		} else {
			LOGGER.info("No Tab to Close");
		}

		if (account != null) {
			LOGGER.info("Notifying of Customer in Store via SMS");
			SmokeUtils.notifyOfCustomerInStore(account, "Transaction Completed", total, MAIN_FRAME.tableTransactionItems.getRowCount());
		}

		LOGGER.info("Sending transaction to Commission Thread");
		
		// add the transaction to the thread for commission
		threadCommission.addTransactionId(trans.getId());
		
		// collect the sold items so they can be synced to the online store
		LOGGER.info("Building list of Items to Sync to Online Store");
		ArrayList<HBItemForSyncing> itemsToSync = new ArrayList<HBItemForSyncing>();
        
        for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			// Each row is synced with a quantity of 1, whatever quantity the row holds.
			HBItemForSyncing itemToSync = new HBItemForSyncing(null, item.getItemId(), 1, "Transaction #" + trans.getId());
			itemsToSync.add(itemToSync);
        }

        LOGGER.info("Syncing Items to Online Store");
        for(HBItemForSyncing item : itemsToSync) {      	
        	SmokeUtils.onlineStoreItemSync(item);
        }
        
        // fix settings for comps
        if(Transaction.allPaymentsAreComps(MAIN_FRAME.tablePayments)){
        	Transaction.recalculateTaxAndSave(trans.getId());
        }
        
		LOGGER.info("Transaction is complete!");

		return true;
	}
}
