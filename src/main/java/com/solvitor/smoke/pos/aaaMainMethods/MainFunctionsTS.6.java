package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgramCustomerData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements
CallbackAddItemToTransaction, CallbackMainFunctions,
CallbackJTableTransactionItemAllowEdits,
CallbackThreadSMSButtonUpdater,
CallbackThreadSMSStats {

	/////////////////////////////////////////////////////////////
	// LOGGING CODE - BEGIN
	/////////////////////////////////////////////////////////////
	private static final Logger LOGGER = LogManager.getLogger();
	/////////////////////////////////////////////////////////////
	// LOGGING CODE - END
	/////////////////////////////////////////////////////////////

	/* DATABASE CONNECTION */
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

	private HBAccount account = null;
	private Integer traceId = null;

	private Tab tempTab = null;

	private static MainTouchScreen MAIN_FRAME = null;
	
	protected boolean addItemFromBarcode(String input, boolean hadCarriageReturn) {
		boolean success = false;
		try {
			ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(input);

			final boolean setActiveUser = true;
			final boolean useActiveUserIfAlreadySet = true;

			boolean suppressClockedInNotification = true;
			boolean checkMessagesToDoListAndIssueReports = true;
			boolean forceToCheckMessagesToDoListAndIssueReports = false;
			
			// A found sku is sold only when the sku is active, its item is sellable and its item
			// is active, checked in that order; each failure offers "View Item", which is option
			// index 1.
			if (null != itemSku) {
				String s = "<br><br>Item: " + itemSku.getItemName() + "<br>Item Sku: " + itemSku.getPackagingTypeWithQuantity();
				if (itemSku.isActive()) {
					if (db.checkToSeeIfItemIsSellable(itemSku.getItemId())) {
						if (db.checkToSeeIfItemIsActive(itemSku.getItemId())) {
							addItemToPurchase(itemSku);
							MAIN_FRAME.txtSearchBox.setText("");
							success = true;
						} else {
							ArrayList<String> buttons = new ArrayList<>();
							buttons.add("OK");
							buttons.add("View Item");

							String message = "Item was found with this barcode, but the item is set to inactive.<br><br>" +
									"Must activate the Item before you can sell it." + s +
									"<br><br>Do you want to open the item now?";

							int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Inactive", message, buttons, 0);
							if (option == 1) {
								HBUser u = null;
								// Repeats the login prompt until someone signs in before the item
								// screen opens.
								while (null == u) {
									u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
								}

								viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
							}
						}
					} else {
						ArrayList<String> buttons = new ArrayList<>();
						buttons.add("OK");
						buttons.add("View Item");

						String message = "Item was found with this barcode, but the item is set to not able to be sold.<br><br>" +
								"Must mark Item as sellable before you can sell it." + s +
								"<br><br>Do you want to open the item now?";

						int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Not Sellable", message, buttons, 0);
						if (option == 1) {
							HBUser u = null;
							while (null == u) {
								u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
							}

							viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
						}
					}
				} else {

						ArrayList<String> buttons = new ArrayList<>();
						buttons.add("OK");
						buttons.add("View Item");

						String message = "Item was found with this barcode, but is set to inactive.<br><br>" +
								"Must activate the Item Sku before you can sell it." + s +
								"<br><br>Do you want to open the item now?";

						int option = Utils.getUserResponseCustom(MAIN_FRAME, "Item Inactive", message, buttons, 0);
						if (option == 1) {
							HBUser u = null;
							while (null == u) {
								u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
							}

							viewItemDetails(u, MAIN_FRAME, itemSku.getItemId().intValue());
						}
				}					
			} else {
				// NEED CARRIAGE RETURN OR BARCODE IS ALL DIGITS AND GREATER THAN 5 CHARACTERS LONG
				// to proceed further
				if (hadCarriageReturn
						|| (input.length() > 5 && Utils.isAllNumeric(input))
				) {

					HBUser uLink = (HBUser) SystemAccess.getSolvitorBAEUser();
					HBUser u = null;
					// This loop repeats the login prompt until a user is returned, so the cashier
					// cannot back out of it.
					while (null == u) {
						u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
					}
					
					HBAccess a = SystemAccess.allowed(AC.AC_ITEM_BARCODE_ADD_MANUFACTURER, u);
					boolean allowToLink = a.isTrue();

					if (!allowToLink) {
						allowToLink = SystemAccess.showMessageAndProcessAccess(a,
							"It appears that you scanned a barcode.<br><br>" +
							"If this should find an item in your store,<br>" +
							"then have someone with access add it to the<br>" +
							"correct item."
						);
					}
					// Linking runs as the system user from getSolvitorBAEUser, not as the cashier;
					// when that user is missing, the scan is dropped silently even with access
					// granted.
					if (!allowToLink || uLink == null) {
						// do nothing
					} else {
						// Long.parseLong throws NumberFormatException for non-numeric input that
						// reached here through a carriage return; the outer catch turns that into
						// a plain false result.
						HBObject selectedItemSku = BarcodeFactory.linkBarcodeToItemSku(MAIN_FRAME, uLink, Long.parseLong(input));
						if (selectedItemSku != null) {
							// The barcode is linked now, so the recursive call finds the sku on
							// its first lookup; if linking keeps failing to take, this recursion
							// does not stop on its own.
							success = addItemFromBarcode(input, hadCarriageReturn);
						}
					}
				}
			}
		} catch (NumberFormatException e) { // Unable to parse barcode from identifier field
		}
		
		return success;
	}

	protected void addPayment() {
		TransactionNumbers tn = updateTotal(false);
		// A zero balance with at least one payment already taken means the sale is fully paid, so
		// it goes straight to completion without opening the payment dialog.
		if (tn.getAmountDue() == 0 && getPaymentCount() > 0) {
			Utils.showMessageWarning(MAIN_FRAME, "There is no balance due.<br><br>Closing this transaction!");
			updateRemainingAmount(tn, true, null);
		} else {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogAddPayment.class));
			if (u != null) {
				boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();

				String name = null;
				String card = null;
				String cardFiledUnder = null;
				if (tempTab != null) {
					name = tempTab.getTabName();
					card = tempTab.getCardForTab();
					cardFiledUnder = tempTab.getTabCardFiledUnderLetter();
				}

				RewardsProgramCustomerData.getData(MAIN_FRAME, u, account);

				DialogAddPayment dap = new DialogAddPayment(this, this, u, account,
						tn.getAmountDue(), hasVirtualGiftCard, name, cardFiledUnder, card, traceId);

				dap.setLocationRelativeTo(getActiveWindow());
				dap.setVisible(true);
				// The dialog may return recalculated numbers, but tn is recomputed after
				// checkSurveys anyway, so the value passed to updateRemainingAmount always comes
				// from updateTotal.
				if (dap.getTransactionNumbers() != null) {
					tn = dap.getTransactionNumbers();
				}

				Payment p = dap.getPayment();
				// The dialog can change or clear the account, and setAccount refreshes the account
				// labels and the SMS button to match.
				setAccount(dap.getAccount());

				checkSurveys(true);
				tn = updateTotal(false);
				// The payment row has to be in the table before updateRemainingAmount, because
				// that method sums the table to find what is still due.
				if (null != p) { // If payment, add to payment table
					MAIN_FRAME.tablePayments.addRow(p);
				}
				updateRemainingAmount(tn, true, dap.getOpenDrawerParams());
			} else { // Attempt to log in and failed
				JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "Must login to complete transaction.");
			}
		}

		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}
	
	private void setAccount(HBAccount account) {
		this.account = account;
		
		if (null != this.account) {
			MAIN_FRAME.lblAccount.setText(this.account.toString());
			MAIN_FRAME.lblAccountLabel.setVisible(true);
			MAIN_FRAME.lblPhone.setText(String.valueOf(this.account.getPhoneNumber()));	
			MAIN_FRAME.lblPhoneLabel.setVisible(true);
			MAIN_FRAME.btnSendSMSForTransaction.setEnabled(SMSReady.checkModuleMessageSending());

			// The on-hold balance is only looked up for accounts with a positive id.
			if (account.getId() > 0) {
				updateItemsOnHoldBalanceLabel();
			}
		} else {
			MAIN_FRAME.lblAccount.setText("");
			MAIN_FRAME.lblAccountLabel.setVisible(false);
			MAIN_FRAME.lblPhone.setText("");
			MAIN_FRAME.lblPhoneLabel.setVisible(false);
			MAIN_FRAME.lblItemsOnHoldBalance.setText("");
			MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(false);
			MAIN_FRAME.btnAddItemsfromAccount.setVisible(false);
			MAIN_FRAME.btnSendSMSForTransaction.setEnabled(false);
		}
	}
	
	private void updateItemsOnHoldBalanceLabel() {
		MAIN_FRAME.btnAddItemsfromAccount.setVisible(false);
		MAIN_FRAME.lblItemsOnHoldBalance.setText("");
		MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(false);

		if (account != null) {
			double d = SmokeUtils.getOnHoldForAccountTotal(account.getId());

			TransactionNumbers tnAlreadyOnTransaction = getAccountItemsAlreadyOnTransactionTransactionNumbers();
			// Items from the account already rung up on this sale are subtracted so they are not
			// counted twice. For example, 50.00 on hold with 20.00 already on the sale shows
			// 30.00; zero or less hides the label and the button.
			double unpaidTotal = Utils.round(d - tnAlreadyOnTransaction.getTotal());
			if (unpaidTotal > 0) {
				MAIN_FRAME.lblItemsOnHoldBalance.setText(Constants.CURRENCY.format(unpaidTotal));
				MAIN_FRAME.lblItemsOnHoldBalanceLabel.setVisible(true);
				MAIN_FRAME.btnAddItemsfromAccount.setVisible(true);
				MAIN_FRAME.btnAddItemsfromAccount.setBackgroundRed();
			}
		}		
	}

	private boolean resetDiscountsToZero() {
		boolean success = false;

		// No discount is reset while a coupon that restricts other discounts is on the sale; the
		// method then returns false and nothing changes.
		if(!checkToSeeIfCouponRestrictingOtherDiscountsExists()){
			for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
				Integer row = e.getKey();
				TransactionItem item = e.getValue();
				if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
					item.setDiscountReason("");
					item.setDiscountPercentage(0.0);
					updateLineItem(row, item);
				}
			}

			updateTotal(false);
			success = true;
		} else {
			JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
		}

		return success;
	}

	public double applyAccountDiscounts(HBAccount account) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		if (u != null) {
			if (null == account) { // Account cleared: clear the adjustable discounts
				for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
					Integer row = e.getKey();
					TransactionItem item = e.getValue();
					if(item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
						item.setDiscountReason("");
						item.setDiscountPercentage(0.0);
						updateLineItem(row, item);
						traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Account cleared. Clearing discounts.");
					}
				}
			} else {
				LinkedHashMap<String, ProductTypeDiscount> discounts = account.getDiscounts();

				// The account's linked user id is dropped for admin users and for employees who
				// are not clocked in; the result is not used later in this method.
				Integer userId = db.getDatabaseUserIdFromAccountId(account.getId());
				// Admin accounts and employees not clocked in get no user id
				if (userId != null && SystemAccess.userIsAdminUser(userId)) {
					userId = null;
				}

				if (userId != null && !db.isEmployeeClockedIn(userId)) {
					userId = null;
				}

				int countOfBYOB = 0;
				if (null != discounts) {
					// The BYOB rule applies only at this site and only to membership account
					// levels.
					if (SystemAccess.isSMoKEManayunk()) {
						// only membership have BYOB discounts, so get AccountLevels 
						// to make sure that it is a membership
						AccountLevel accountLevel = (AccountLevel) AccountLevels.getAccountLevels(true)
								.get(account.getAccountLevel());
						if (accountLevel != null && accountLevel.isMembership()) {
							int numberOfByobRowsWithQuantityOne = 0;
							for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
								TransactionItem item = e.getValue();
								if (!item.isAccountItem() && SmokeUtils.itemIsBYOBAtSMoKE(item)) {
									int quantity = item.getQuantity();
									countOfBYOB += quantity; // get total BYOB
									if (quantity == 1) {
										numberOfByobRowsWithQuantityOne++;
									}
								}
							}

							// If there is a BYOB row with quantity 1, discount the first one
							boolean oneBYOBdiscounted = false;
							// Only one BYOB row with quantity 1 receives the account's BYOB
							// discount; rows already at 1.0 (fully discounted) are skipped, so
							// rerunning this does not discount a second row.
							if (numberOfByobRowsWithQuantityOne >= 1) {
								for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
									Integer rowKey = e.getKey();
									TransactionItem item = e.getValue();

									if (!item.isAccountItem() && SmokeUtils.itemIsBYOBAtSMoKE(item)) {
										int quantity = item.getQuantity();

										// ONLY ONE BYOB ROW WITH QUANTITY 1 GETS THE DISCOUNT
										if (quantity == 1 && !oneBYOBdiscounted
												&& item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())
												&& (item.getDiscountPercentage() == null || !item.getDiscountPercentage().equals(1.0))) {

											// BYOB discount percent from the account
											Double byobDiscount = account.getBYOBDiscount();
											// A missing BYOB discount on the account counts as 0,
											// which clears the discount on that row instead of
											// leaving it null.
											if (byobDiscount == null) {
												byobDiscount = 0.0;
											}

											item.setDiscountPercentage(byobDiscount);
											String dTag = SmokeUtils.buildDiscountTagAccountDiscount(account,
													item.getDiscountType(), item.getDiscountDollars(), item.getDiscountPercentage());
											item.setDiscountReason(dTag);
											LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());
											updateLineItem(rowKey, item);
											traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), rowKey + 1, item, null, "Account discount applied - Account = " + account.getAccountId());

											// quantity was one, this will be the lucky one
											oneBYOBdiscounted = true;
										}
									}
								}

							} else if (numberOfByobRowsWithQuantityOne == 0 && countOfBYOB > 0) {
								Utils.showMessageWarning(MAIN_FRAME,
										"BYOB Fee is only free for the Member.<br><br>" +
												"Please put the BYOB fees in as separate line items<br>" +
												"so that we can get them the proper discount.");
							}
						}
					}

					for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
						Integer row = e.getKey();
						TransactionItem item = e.getValue();
						if (item.isDiscountAdjustable(MAIN_FRAME.tableTransactionItems.hasCoupon())) {
							// First, check for discount on a Product Type and Sell Unit combination; if one isn't found, check for one based on Product Type alone
							int unitType = 0;
							// A master sku uses the unit-type-1 discount when the account has one;
							// every other case uses the product type alone, key unit type 0.
							ProductTypeDiscount masterSkuDiscount = discounts.get(ProductTypeDiscount.getKey(
									item.getProductType(), 1));
							if (item.isMasterSku() && masterSkuDiscount != null) {
								unitType = 1;
							}

							ProductTypeDiscount discountForProductType = discounts.get(ProductTypeDiscount.getKey(
									item.getProductType(), unitType));
							if (null != discountForProductType) {
								// BYOB items are left out of this pass because the BYOB step above
								// handles them.
								if (!SmokeUtils.itemIsBYOBAtSMoKE(item)) {
									Double currentDiscount = item.getDiscountPercentage();
									// The discount only ever rises: a bigger discount already on
									// the line is kept. Lines with a null discount percentage
									// would throw here.
									if (currentDiscount < discountForProductType.getDiscountPercentage()) {
										item.setDiscountPercentage(new Double(discountForProductType.getDiscountPercentage()));
										String dTag = SmokeUtils.buildDiscountTagAccountDiscount(account,
												item.getDiscountType(), item.getDiscountDollars(), item.getDiscountPercentage());
										item.setDiscountReason(dTag);
										traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), row + 1, item, null, "Account discount applied - Account = " + account.getAccountId());

										LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());
										updateLineItem(row, item);
									}
								}
							}
						}
					}

				} // End if there are any account discounts
			} // End else Discounts exist for the account and should be applied
			updateTraceTotal(u.getId(), "ACCOUNT DISCOUNTS APPLIED");
		} // End Privileged user == true (user necessary to perform operation was found)

		// Returns the remaining amount shown on screen, which updateTotal is expected to refresh
		// through the trace call above.
		return (Double) MAIN_FRAME.txtRemainingAmount.getValue();
	}

	// Utility method used to add a log entry with the current total of the transaction
	private void updateTraceTotal(Integer userId, String reason) {
		updateTraceTotal(userId, null, reason);
	}

	private void updateTraceTotal(Integer userId, TransactionNumbers tn, String reason) {
		if (tn == null) {
			tn = updateTotal(false);
		}

		traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_NEW_TOTAL, userId, tn.getTotal(), reason);
	}

	@Override
	public boolean checkToSeeIfAccountHasDiscountsOnItems(HBAccount account) {
		boolean hasDiscounts = false;

		for(Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			Integer row = e.getKey();
			TransactionItem item = e.getValue();

			// Any matching product-type discount above zero on any line makes this true; the
			// product type alone is checked first, then unit type 1 for master skus.
			LinkedHashMap<String, ProductTypeDiscount> discounts = account.getDiscounts();
			if (null != discounts) {
				// First, check for discount on the Product Type alone; if none is found, check the Sell Unit combination for master skus
				int unitType = 0;
				String key = ProductTypeDiscount.getKey(item.getProductType(), unitType);
				ProductTypeDiscount discount = discounts.get(key);
				if (null != discount && discount.getDiscountPercentage() > 0) { // Discount exists and is greater than zero
					hasDiscounts = true;
				} else {
					if (item.isMasterSku()) {
						unitType = 1;
						key = ProductTypeDiscount.getKey(item.getProductType(), unitType);								
						discount = discounts.get(key);
						if (null != discount && discount.getDiscountPercentage() > 0) {
							hasDiscounts = true;
						}
					}
				}
			}
		}

		return hasDiscounts;
	}

	protected TransactionNumbers updateRemainingAmount(TransactionNumbers tn, boolean completeTransaction, OpenDrawerParams openDrawerParams) {
		double paymentAmount = 0.0;
		for (int i = 0; i < MAIN_FRAME.tablePayments.getRowCount(); i++) {
			Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(i);
			paymentAmount += payment.getAmount();
		}

		double total = tn.getTotal();
		// Rounded so that floating-point leftovers from summing payments do not leave a tiny
		// nonzero balance that would block completion.
		double amountDue = Utils.round((total - paymentAmount));

		MAIN_FRAME.txtRemainingAmount.setValue(amountDue);
		tn.setAmountDue(amountDue);

		// Complete the transaction only when nothing remains due
		boolean clearTransaction = false;
		// Completes only when the rounded amount shown is exactly zero; overpayment leaves a
		// negative value and does not complete here.
		if ((Double) MAIN_FRAME.txtRemainingAmount.getValue() == 0 && completeTransaction) {
			clearTransaction = completeTransaction(tn);
		}
		if (clearTransaction) {
			clearTransaction();
		}
		// The drawer is opened whether or not the sale completed; a null params object is passed
		// through unchanged.
		SmokeUtils.openDrawer(openDrawerParams);
		return tn;
	}

}
