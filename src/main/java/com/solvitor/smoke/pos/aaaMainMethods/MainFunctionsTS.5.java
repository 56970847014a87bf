package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptOpenTabStarted;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.threads.ThreadTimedActions;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuBarcodeSearch;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureName;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGetCreditCardDescription;
import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits
											, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {
	private static final Logger LOGGER = LogManager.getLogger();
	
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
	
	private HashMap<Integer, SurveyResult> surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();
	
	private HBAccount account = null;
	
	private Integer traceId = null;
	
	private IDScanResult birthday = null;
	
	private static MainTouchScreen MAIN_FRAME = null;
	
	private ThreadTimedActions threadTimedActions = null;
	
	protected void tabSave(Tab tab) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(42);
		if (u != null) {
			String tabCardFiledUnder = null;
			if (transactionContainsAccountItems()) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html>Account Items can not be placed on a tab.<br><br>Just remove them and add them back when you are ready to close out the transaction.</html>");
			} else {
				TransactionNumbers tn = updateTotal(false);
				double total = tn.getTotal();
				
				boolean newCreation = false;
				if (tab == null) {
					LOGGER.debug("Starting new tab...");
					DialogCaptureName d = new DialogCaptureName(u, null, account);
					d.setLocationRelativeTo(getActiveWindow());
					d.setVisible(true);
					String tabName = d.getName();
					String tabLocation = null;
					String tabCard = null;
					tabCardFiledUnder = d.getLastNameInitialFromCreditCard();
					if (null != tabName) {
						boolean properDataProvided = true;
						if (DialogFloorplan.isAvailable()) {
							properDataProvided = false;
							DialogFloorplan dsf = new DialogFloorplan(u, "");
							dsf.setLocationRelativeTo(getActiveWindow());
							dsf.setVisible(true);
							tabLocation = dsf.getSeatSelection();
							if (tabLocation != null) {
								properDataProvided = true;
							}
						}
						if (properDataProvided) {
							if (DialogGetCreditCardDescription.isAvailable()) {
								properDataProvided = false;
								DialogGetCreditCardDescription dsccd = new DialogGetCreditCardDescription(u, null);
								dsccd.setLocationRelativeTo(getActiveWindow());
								dsccd.setVisible(true);
								CreditCardDescription ccd = dsccd.getCreditCard();
								if (ccd != null) {
									tabCard = ccd.getCardName();
									properDataProvided = true;
								}
							}
							if (properDataProvided) {
								Date tabBirthday = null;
								String tabBirthdayAcquiredBy = null;
								Integer tabBirthdayAcquiredByUser = null;
								if (birthday != null) {
									tabBirthday = new Date(birthday.getDateTime().getMillis());
									tabBirthdayAcquiredBy = birthday.getType();
									tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
								}
								Integer accountId = null;
								if (account != null) {
									accountId = account.getId();
								}
								tab = new Tab(null, accountId, u.getId(), u.getEmpId(), tabName, tabLocation, tabCard, tabCardFiledUnder, total, 
												new DateTime(), tabBirthday, tabBirthdayAcquiredBy, tabBirthdayAcquiredByUser, traceId, null);
								newCreation = true;
							}
						}
					}
				}
				// A tab reaches this point either passed in for an update or newly built above. It
				// is null only when a dialog was cancelled, and then nothing is written.
				if (tab != null) {
					// Store the items in the current transaction to the tab
					
					Date tabBirthday = null;
					String tabBirthdayAcquiredBy = null;
					Integer tabBirthdayAcquiredByUser = null;
					if (birthday != null) {
						tabBirthday = new Date(birthday.getDateTime().getMillis());
						tabBirthdayAcquiredBy = birthday.getType();
						tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
					}
					tab.setBirthday(tabBirthday);
					tab.setBirthdayAcquiredBy(tabBirthdayAcquiredBy);
					tab.setBirthdayAcquiredByUser(tabBirthdayAcquiredByUser);
					Integer accountId = null;
					if (account != null) {
						accountId = account.getId();
					}
					tab.setAccountId(accountId);
					
					tab.setTotal(total);
					
					// The tab must be inserted before the steps below, because survey results, the
					// trace, items and payments are all keyed by its id.
					HBResults hbr = tab.updateOrInsert(db);
					
					for (SurveyResult sr : surveyResultIdsSavedForThisTransaction.values()) {
						db.surveyResultUpdateWithTabId(sr.getId(), tab.getId());
					}
					
					if (newCreation) {
						traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_CREATED, u.getId(), "Tab created - ID =" + tab.getId(), tn.getTotal(), MAIN_FRAME.lblTransactionList.getText());
						db.updateTrace(traceId, "tabId", tab.getId());
					}
					
					// Delete everything from the tab before storing the current items and payments.
					db.deleteTabItems(tab.getId());
					db.deleteTabPayments(tab.getId());
					
					for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
						TransactionItem item = e.getValue();
						item.setParentId(tab.getId(), item.getDateTime());
						HookahStatus hookahStatus = item.getHookahStatus();
						if (hookahStatus != null) {
							hookahStatus.setTabInformation(tab.getId(), item.getId(), tab.getTabLocationX(), tab.getTabName());
							hookahStatus.printIfNeeded();
							MAIN_FRAME.tableHookahStatus.insertRow(0, hookahStatus);
						}
						item.setHookahStatus(hookahStatus);
						tab.addItem(item);
						
						
						// Account items are never synced to the online store or written as line
						// items here, although they are still added to the tab object.
						if (! item.isAccountItem()) {
							SmokeUtils.onlineStoreItemSync(null, item.getItemId(), Integer.valueOf(11), "Tab #" + tab.getId() + " Updated");
							db.transactionLineItemInsert(2, item, item.getSerializedItem());
						}
					}
					
					boolean printTurnedOn = SMoKEProperties.getBooleanValueFalseIfMissing("PROPERTY_PRINT_RECEIPT_FOR_NEW_TAB");
					// The open-tab receipt prints only on the first insert of a tab. Later saves
					// of the same tab never reprint it, even with the property on.
					boolean printTabChip = (hbr.isNew() && printTurnedOn);

					LOGGER.info("new = " + hbr.isNew());
					LOGGER.info("printTurnedOn = " + printTurnedOn);
					LOGGER.info("printTabChip = " + printTabChip);


					if (printTabChip) {
						try {
							ReceiptOpenTabStarted r = new ReceiptOpenTabStarted(u, tab);
							ReceiptPrinter.printX(r);
						} catch (ExceptionPrinterMissing e) {
							e.handle();
						}
					}


					
					// Payments already in the table are stored under the tab after the old ones
					// were deleted above.
					for (int i = 0; i < MAIN_FRAME.tablePayments.getRowCount(); i++) {
						
						Payment payment = (Payment) MAIN_FRAME.tablePayments.getObject(i);
						tab.addPayment(payment);
						db.insertTabPayment(tab.getId(), payment);
					}
					
					MAIN_FRAME.tableTabs.addRow(tab);
					
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_SAVED, u.getId(), "Tab Saved", tab.getTotal(), MAIN_FRAME.lblTransactionList.getText());
					
					if (account != null) {
						SmokeUtils.notifyOfCustomerInStore(account, "Tab Started", total, MAIN_FRAME.tableTransactionItems.getRowCount());
					}
					
					// The transaction is cleared only after everything is persisted and the tab
					// row is added, so the items and payments read above are still present.
					updateTabOrder();
					clearTransaction();
					updateTitle(false);
					threadTimedActions.trigger();
					
					// tabCardFiledUnder is set only when a new tab was created through the name
					// dialog, so this reminder never shows when an existing tab is updated.
					if (tabCardFiledUnder != null) {
						JOptionPane.showMessageDialog(getActiveWindow(), "<html>Place credit card in a safe place!<br><br>Customer name: " + tab.getTabName()
													+ "<br><br>Last name initial: " + tabCardFiledUnder + "</html>");
					}
				} else {
					JOptionPane.showMessageDialog(getActiveWindow(), "No name provided. No tab created.");
				}
			}
		}
	}
	
	/**
	 * The total is recalculated immediately so the displayed balance matches the remaining
	 * payments.
	 */
	protected void removePayment() {
		MAIN_FRAME.tablePayments.removeSelectedRow();
		updateTotal(false);
	}
	
/**
 * Removes selected items from JTable of items purchased. Adds a trace log with each item prior to being removed.
 * A removed gift card is also deleted from the on tab table.
 */
	@Override
	public void removeSelectedItems() {
		int[] selectedRows = MAIN_FRAME.tableTransactionItems.getSelectedRows();
		
		if (selectedRows.length > 0) {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
			 
			if (u != null) {
				// At least one item must stay in the table. Emptying it through removal is refused
				// and traced, and the user is pointed to cancelling the transaction.
				if (MAIN_FRAME.tableTransactionItems.getRowCount() - selectedRows.length == 0) {
					JOptionPane.showMessageDialog(getActiveWindow(), "<html>Cannot remove the last item.<br>"
																	+ "<br>Click cancel transaction to end this transaction.</html>");
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_ATTEMPTED_TO_END_ILLEGALLY, u.getId(), "Transaction attemped to end illegally.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Teach employee how to cancel a transaction properly!");
				} else {	
					// Each removal is logged before the rows are deleted, because logRemovalOfItem
					// reads the item by its current row index.
					for (int row : selectedRows) {
						logRemovalOfItem(u, row);
					}
					Utils.removeRowsAndSelectNewRow(MAIN_FRAME.tableTransactionItems, selectedRows);
					updateItemsOnHoldBalanceLabel();
					
					TransactionNumbers tn = updateTotal(false);
					updateTraceTotal(u.getId(), tn, selectedRows.length + " Items Removed");
					
					// Discounts are reapplied after the total is recalculated, since the removed
					// items may have been what qualified for a discount.
					applyDiscounts();
					
					MAIN_FRAME.btnStartTab.setEnabled(true);
					MAIN_FRAME.btnAddPayment.setEnabled(true);
					MAIN_FRAME.btnApplyCoupon.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Item id -2 marks a gift card, which must also be removed from the on-tab gift card table.
	 */
	private void logRemovalOfItem(HBUser u, int row) {
		TransactionItem item = MAIN_FRAME.tableTransactionItems.getItem(row);
		// item id -2 is a gift card
		if (item.getItemId().intValue() == -2) {
			db.deleteGiftCardFromOnTabTable(item.getItemName());
			LOGGER.debug(item.getItemName() +  " removed.");
		}
		// Row numbers in the trace are 1-based, so row 0 is logged as item 1.
		traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_REMOVED, u.getId(), row + 1, item, null, "Item Removed");		
	}


	
	protected void tabChanged() {
		final int newPurchase = 0;
		final int tab = 1;
		Integer onlineStore = null;
		int findItem = 2;
		// The tab indexes depend on the tab count. With four tabs, the online store sits at index
		// 2 and find-item moves to 3. With fewer tabs, onlineStore stays null and find-item is at
		// 2.
		if (MAIN_FRAME.tabbedPane.getTabCount() == 4) {
			// the online store tab is present
			onlineStore = 2;
			findItem = 3;
		}
		if (MAIN_FRAME.tabbedPane.getSelectedIndex() == newPurchase) {
			MAIN_FRAME.txtSearchBox.grabFocus();
		} else if (MAIN_FRAME.tabbedPane.getSelectedIndex() == tab) {
			if (isTransactionInProcess()) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html><center>You are currently in a transaction.<br>Please complete before opening a tab.</html>");
				// While a transaction is in progress, the selection is sent back to the
				// new-purchase tab, so tabs are never loaded over unsaved items.
				MAIN_FRAME.tabbedPane.setSelectedIndex(0);
			} else {
				LinkedList<Tab> tabs = loadTabs();
				loadTabFloorPlan(tabs);
			}
		} else if (onlineStore != null && MAIN_FRAME.tabbedPane.getSelectedIndex() == onlineStore) {
			// The panels are hidden before the access check, so a failed or cancelled login leaves
			// them hidden and with no user set.
			MAIN_FRAME.panelOnlineStoreMain.setVisible(false);
			MAIN_FRAME.panelOnlineStore.setVisible(false);
			MAIN_FRAME.panelOnlineStore.setUser(null);
			HBUser u = SystemAccess.getUser(AC.AC_ONLINE_STORE_VIEW_TAB);
			if (u != null) {
				MAIN_FRAME.panelOnlineStore.setUser(u);
				MAIN_FRAME.panelOnlineStoreMain.setVisible(true);
				MAIN_FRAME.panelOnlineStore.setVisible(true);
			}
		} else if (MAIN_FRAME.tabbedPane.getSelectedIndex() == findItem) {
			// The find-item panels are hidden first and shown again only if a user passes access
			// check 3.
			MAIN_FRAME.panelFindItemMain.setVisible(false);
			MAIN_FRAME.panelFindItem.setVisible(false);
			MAIN_FRAME.btnViewItem.setVisible(false);
			HBUser u = SystemAccess.getUser(3);
			MAIN_FRAME.panelFindItemMain.setVisible(u != null);
			MAIN_FRAME.panelFindItem.setVisible(u != null);
			MAIN_FRAME.btnViewItem.setVisible(u != null);
			MAIN_FRAME.panelFindItem.setUser(u, null);
			
			if (u != null) {
				MAIN_FRAME.panelFindItem.resetSelectedItem();
			}
			MAIN_FRAME.panelFindItemMain.updateUI();
			MAIN_FRAME.panelFindItem.grabFocusToSearchBox();
		}
	}
	
	@Override
	public void addItemToPurchaseFromTableClick(HBTable table) {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			HBItem itemFromTable = (HBItem) hbo;
			// replace the auto gratuity item with the regular gratuity item
			if (itemFromTable.getId().intValue() == -109) {
				LOGGER.info("Changing to regular gratuity.");
				itemFromTable = db.itemGetFromId(-100);
			}
		
			ItemSku itemSku = itemFromTable.getTransactionSku(true);
			if (itemSku == null) {
				JOptionPane.showMessageDialog(getActiveWindow(), "<html>There are no item skus setup for this item.<br>"
																	+ "<br>An item must at least have one sku to be added to a transaction.</html>");
			} else {
			
				// A barcode scan is required only when enforcement is on and the sku has at least
				// one barcode. Otherwise the sku is added directly.
				if (!SMoKEMetaData.attemptEnforcingBarcodeUsage() || itemSku.getBarcodeCount() <= 0) {
					// add the item
					addItemToPurchase(itemSku);
				} else { // barcode exist and we want to enforce a scan
					DialogItemSkuBarcodeSearch d = new DialogItemSkuBarcodeSearch(SystemAccess.getUserUseActiveUserButDontSetActiveUser(36));
					d.setLocationRelativeTo(getActiveWindow());
					d.setVisible(true);
					ItemSku is = d.getItemSku();
					if (is != null) {
						addItemToPurchase(is);
					} else {
						// When the scan dialog returns no sku, adding the item without a scan
						// needs access 21. Without it, another user with that access is asked to
						// log in. If that login also fails, the item is not added.
						HBUser u = SystemAccess.getCurrentUser();
						boolean canAddItem = SystemAccess.check(21, u);
						if (! canAddItem) {
							Utils.showMessageInformation("You don't have access to add an item that has a barcode without scanning the barcode."
																	+ "<br><br>Have someone with higher access help you out.");
							u = SystemAccess.getUserDontUseActiveUserAndDontSetActiveUser(21);
						}
						if (u != null) {
							HBItem item = db.itemGetFromId(itemSku.getItemId());
							String s = "<html>Adding " + item.getItemName();
							if (item.isCigar()) {
								if (item.getLength() != null) {
									s += "<br>Length: " + item.getLength(); 
								}
								if (item.getRingGauge() != null) {
									s += "<br>Ring Gauge: " + item.getRingGauge(); 
								}
							}
							JOptionPane.showMessageDialog(getActiveWindow(), s + "<br><br>Please ensure this is the correct item.");
							
							// Alert texts are sent only when alerts are not stalled. The item is
							// added either way.
							if (SmokeUtils.alertsNotStalled()) {
								String message = "User=" + u.toString() + "\nItem added without barcode.\nName: " + item.getItemName(); 
								if (item.isCigar()) {
									message += "\nLength: " + item.getLength() + "\nRing Gauge: " + item.getRingGauge();
								}
								SmokeUtils.sendMessageToUsersAsText("item_added_without_barcode", "ITEM ADDED WITHOUT BARCODE",
										message);
							}
							addItemToPurchase(itemSku);
						}
					}				
				}
			}
		}
	}
	
}
