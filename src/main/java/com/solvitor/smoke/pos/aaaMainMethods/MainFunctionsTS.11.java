package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.TabReceipt;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.PlaySound;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountFinderSMS;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import java.awt.Component;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, 
CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {
	private final static Logger LOGGER = LogManager.getLogger();

	private int warningsUntilForceIsMandatory = 5;
	
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
	
	private HBUser cigarSalesPerson = null;
	private HBUser hookahBuilder = null;
	private HBAccount account = null;
	private Integer traceId = null;
	private IDScanResult birthday = null;
	
	private Tab tempTab = null;

	private static MainTouchScreen MAIN_FRAME = null;

	/**
	 * Prints only if a user passes the access check (40). Tab name, location, card, id, trace id
	 * and account come from tempTab when one is set. Otherwise they go to the receipt as null. The
	 * local traceId is taken from the tab, not from the field.
	 */
	public void tabPrint(TransactionNumbers tn) {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(40);
		
		if (u != null) {	
			String tabName = null;
			String tabLocation = null;
			String tabCard = null;
			Integer traceId = null;
			Integer tabId = null;
			HBAccount accountForTab = null;
			
			if (tempTab != null) {
				tabName = tempTab.getTabName();
				tabLocation = tempTab.getTabLocationX();
				tabCard = tempTab.getCardForTab();
				traceId = tempTab.getTraceId();
				tabId = tempTab.getId();
				accountForTab = db.accountGetById(tempTab.getAccountId());	
			}

			TabReceipt r = new TabReceipt(new Timestamp(System.currentTimeMillis()), u, tn.getDiscount(), tn.getSalesTax(), tn.getRoundUpAmount(), tn.getTotal(), 
					accountForTab, tabName, tabLocation, tabCard, tabId, traceId);
			
			LinkedList<ReceiptItem> receiptItems = getItemsOnCurrentTransactionForReceipt();

			for (ReceiptItem receiptItem : receiptItems) {
				r.addItem(receiptItem);
			}

			try {
				// The serial-number question is asked only when at least one item carries a serial
				// number. Any answer other than Yes leaves them off the receipt.
				if (r.containsAtleastOneSerialNumber()) {
					int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "<html>1 or more items have Serial Numbers.<br><br>Do you want those printed on the receipt?", "Print Serial Numbers?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

					if (fb == JOptionPane.YES_OPTION) {
						r.setPrintSerialNumbers();
					}
				}

				LOGGER.info("Printing Tab...");
				LOGGER.info(r);

				ReceiptPrinter.printX(r);
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}
	}
	
	/**
	 * Item id -1 is labelled from the current account's name and id, and item id -2 from the gift
	 * card looked up by the item's name. Both rename and annotate the TransactionItem itself
	 * before it is copied, so the table rows change as well.
	 */
	private LinkedList<ReceiptItem> getItemsOnCurrentTransactionForReceipt() {
		LinkedList<ReceiptItem> items = new LinkedList<ReceiptItem>();

		for (TransactionItem item : MAIN_FRAME.tableTransactionItems.getItems()) {
			// item id -1 is a virtual gift card, -2 a gift card
			if (item.getItemId() == -1) {
				String itemNotes = account.getFirstName() + " " + account.getLastName() + " - " + account.getId();

				item.setNotes(itemNotes);
				item.setItemName("Virtual Gift Card");

				items.add(new ReceiptItem(item));
			} else if (item.getItemId() == -2) {
				GiftCard giftCertificate = db.giftCardsGetById(item.getItemName(), true);
				String itemNotes = giftCertificate.getGiftCardId() + " - " + Constants.CURRENCY.format(item.getTotal());

				item.setNotes(itemNotes);
				item.setItemName("Gift Card");

				items.add(new ReceiptItem(item));
			} else {
				items.add(new ReceiptItem(item));
			}
		}
		return items;
	}
	
	/**
	 * Returns true only when a numeric id matches an item that has a transaction sku, is active
	 * and is sellable. In that case the sku is added and the search box is cleared. Non-numeric
	 * input returns false with no message, so the caller can fall back to a barcode lookup.
	 */
	protected boolean addItemFromId(String input) {
		boolean success = false;

		try {
			int search = Integer.parseInt(input);

			HBItem item = db.itemGetFromId(search);

			if (null != item) {
				ItemSku itemSku = item.getTransactionSku(true);
				
				String s = "<br><br>Item: " + item.getName();
				
				if (itemSku != null) {
					s += "<br>Item Sku: " + itemSku.getPackagingTypeWithQuantity();
					
					if (item.isActive()) {
						if (item.isSellable()) {
							addItemToPurchase(itemSku);
							MAIN_FRAME.txtSearchBox.setText("");							
							success = true;
						} else {
							JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but the item is set to not able to be sold.<br><br>Must mark Item as sellable before you can sell it." + s);
						}
					} else {
						JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but is set to inactive.<br><br>Must activate the Item Sku before you can sell it." + s);
					}
				} else {
					JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" + "Item was found with this ID, but there are no active Item Skus.<br><br>Must activate at least one Item Sku before you can sell it." + s);
				}
			}
		} catch (NumberFormatException e) {}
		
		return success;
	}
	
	/**
	 * Input is upper-cased and every "[CR]" marker is removed before lookup. Whether a marker was
	 * present is passed on to the barcode lookup. Lookups run in a fixed order: item id, then
	 * barcode, then free-text search. Each step runs only when the previous one found nothing.
	 */
	public void addFromSkuOrSearch(String textInputted) {
		textInputted = textInputted.toUpperCase();
		
		boolean hadCarriageReturn = textInputted.contains("[CR]");
		String input = textInputted.replace("[CR]", "").trim();

		boolean foundItem = addItemFromId(input);
		
		if (!foundItem) {
			foundItem = addItemFromBarcode(input, hadCarriageReturn);
		}

		if (!foundItem) {
			Integer brandId = MAIN_FRAME.pItems.metaDataGetInteger(Constants.FIELD_BRAND_ID);
			int found = searchForItem(input, -1, brandId);
			
			// The "no item with this barcode" error is raised only when the search finds nothing
			// (-1) and the whole input parses as a long. Text that is not a number fails silently
			// here.
			if (found == -1) {
				// only numeric input is treated as a scanned barcode
				try {
					Long.parseLong(input);
					Utils.showMessageError("No Item with this barcode!");
					PlaySound.playErrorSound();
				} catch (NumberFormatException e) {}
			}
		}
	}
	
	/**
	 * A null caller means the user is prompted under access 26. If the selection is cancelled, the
	 * menu text shows "no one selected", but the earlier sales person is kept in the field.
	 */
	public void setHumidorSalesPerson(HBUser userSelectingTheSalesPerson) {
		if (userSelectingTheSalesPerson == null) {
			userSelectingTheSalesPerson = SystemAccess.getUserUseActiveUserButDontSetActiveUser(26);
		}
		
		if (userSelectingTheSalesPerson != null) {
			HBUser newSalesPerson = SmokeUtils.selectEmployee(MAIN_FRAME, userSelectingTheSalesPerson, "Who would you like to set as the default humidor sales person?");
			
			if (newSalesPerson != null) {
				cigarSalesPerson = newSalesPerson;
				MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [" + newSalesPerson + "]");		
			} else {
				MAIN_FRAME.mntmSetHumidorSalesPerson.setText("Change humidor sales person [no one selected]");		
			}		
		}
	}
	
	/**
	 * As with the humidor sales person, cancelling changes only the menu text and keeps the
	 * previous hookah builder.
	 */
	public void setHookahBuilder() {
		HBUser userSelecting = SystemAccess.getUserUseActiveUserButDontSetActiveUser(25);
		
		if (userSelecting != null) {
			HBUser newHookahBuilder = SmokeUtils.selectEmployee(MAIN_FRAME, userSelecting, "Who would you like to set as the default hookah builder?");
			
			if (newHookahBuilder != null) {
				hookahBuilder = newHookahBuilder;
				MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [" + newHookahBuilder + "]");		
			} else {
				MAIN_FRAME.mntmSetHookahBuilder.setText("Change hookah builder [no one selected]");		
			}		
		}
	}

	/**
	 * The selected tab is reloaded with its details before printing, since the table row alone is
	 * not passed to the printer. If nothing is selected or the reload is empty, nothing is
	 * printed.
	 */
	public void printTabFromTabScreen() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
				
		if (hbo != null) {	
			Tab tab = (Tab) hbo;

			LinkedList<Tab> tabs = db.loadOpenTabWithDetails(tab.getId(), true, true, false);

			if (tabs.size() > 0) {
				tab = tabs.get(0);

				if (null != tab) {
					try {
						SmokeUtils.printTabX(tab);
					} catch (ExceptionPrinterMissing e) {
						e.handle();
					}
				}
			}
		}
	}

	public static Component getActiveWindow() {
		return SmokeUtils.getActiveWindow();
	}
	
	/**
	 * Does nothing unless a custom floor plan is available. A null list means all open tabs are
	 * loaded. Picking a tab opens it for a user found without clock-in checks (39).
	 */
	public void loadTabFloorPlan(LinkedList<Tab> allTabs) {
		if (DialogFloorplan.isCustomAvailable()) {
			if (null == allTabs) {
				allTabs = db.loadOpenTabWithDetails(null, true, false, false);				
			}
			
			DialogFloorplan d = new DialogFloorplan(null, allTabs, false, this);
			d.setLocationRelativeTo(MainFunctionsTS.getActiveWindow());
			d.setVisible(true);

			Tab tab = d.getSelectedTab();
						
			if (null != tab) {
				HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(39);
				
				if (u != null) {
					tabOpen(u, tab.getId());		
				}
			}
		}
	}

	@Override
	public void addMembership(HBUser u, HBAccount a, int membershipId, int months) {
		setActiveUser(u);
		setAccount(a);
		
		// Adds the membership's item once per month, so months <= 0 adds nothing. membershipId is
		// used as an index into the active account levels list.
		for (int i = 0; i < months; i++) {
			addItemToPurchaseByItemId(((AccountLevel) AccountLevels.getActiveAccountLevels().get(membershipId)).getItemId());
		}		
	}
	
	/**
	 * Switches the screen between login and item selection. The login button is shown exactly when
	 * the item controls are hidden. The main menu is shown only when switching to item selection.
	 */
	protected void adjustVisibilityForSelectingItems(boolean visible) {
		MAIN_FRAME.mntmCurrentTransaction.setEnabled(visible);

		MAIN_FRAME.btnLogin.setVisible(!visible);
			
		MAIN_FRAME.lblSearchScanLabel.setVisible(visible);
		MAIN_FRAME.pItems.setVisible(visible);			
		MAIN_FRAME.spItems.setVisible(visible);

		MAIN_FRAME.btnMainMenu.setVisible(visible);
		MAIN_FRAME.lblCategory.setVisible(visible);
		MAIN_FRAME.spMainMenu.setVisible(visible);
		MAIN_FRAME.txtSearchBox.setVisible(visible);
		MAIN_FRAME.btnBackToBrands.setVisible(visible);

		for (Map.Entry<String, JScrollPane> sp : MAIN_FRAME.panels.entrySet()) {
			sp.getValue().setVisible(visible);	
		}
		
		if (visible) {
			MAIN_FRAME.showMainMenu();
		}
	}
	
	/**
	 * Every step is gated on the one before it. The forced-update check comes first, then the
	 * drawer status, then a user (access 36) who becomes the active user. A trace is created as
	 * soon as a user is found, even if the transaction is later refused.
	 */
	public void startTransactionSMSModule() {
		LOGGER.trace("START TRANSACTION -> UPDATE MENUS");

		if (checkForForcedUpdate()) {
			updateMenus(false);

			LOGGER.trace("START TRANSACTION -> CHECKING DRAWER STATUS");

			if (checkDrawerStatusBeforeStartingTransaction()) {
				LOGGER.trace("START TRANSACTION -> GETTING USER");
				boolean setActiveUser = true;
				boolean useActiveUserIfAlreadySet = false;
				boolean suppressClockedInNotification = false;
				boolean checkMessagesToDoListAndIssueReports = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_CHECK_MESSAGES_AT_START_OF_EACH_TRANSACTION");
				boolean forceToCheckMessagesToDoListAndIssueReports = false;
				HBUser u = SystemAccess.getUserAndSetActive(36, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);

				if (null != u) {
					LOGGER.trace("START TRANSACTION -> LET'S GOOOOO");
					Trace t = new Trace(u.getId());
					this.traceId = t.getId();
					
					MAIN_FRAME.btnCancelTransaction.setEnabled(true);
										
					LinkedList<TransactionItem> transactionItemsFromAccount = null;
					
					if (SmokeUtils.allowRewards()) {
						DialogAccountFinderSMS dialogAccountFinder = new DialogAccountFinderSMS(u, null, null, false);
						dialogAccountFinder.setAllowAccountTransactionsToBeSelected();
						dialogAccountFinder.setLocationRelativeTo(MainFunctionsTS.getActiveWindow());
						dialogAccountFinder.setVisible(true);
						setAccount(dialogAccountFinder.getAccount());
						transactionItemsFromAccount = dialogAccountFinder.getTransactionItemsFromAccountToAdd();
					} else {
						SmokeUtils.showNoRewardsMessage();
					}
					
					if (account != null) {
						SmokeUtils.notifyOfCustomerInStore(account, "Transactions Started", null, null);
						
						if (account.getTransactionNote() != null && account.getTransactionNote().length() > 0) {
							Utils.showMessageWarning(MAIN_FRAME, "Transaction Note For Account", "SPECIAL NOTE FOR CUSTOMER: <br>" + account.getTransactionNote());
						}
					}
					
					checkSurveys(true);
					
					boolean proceed = true;
					
					// Balance warnings, the birthday lookup and the age check run only when the
					// account finder returned no items to add. When items come from the account,
					// proceed stays true and those items are added at the end.
					if (null == transactionItemsFromAccount) {
						if (account != null) {
							Utils.setWaitCursor(MAIN_FRAME);

							double virtualGiftCardBalance = account.getVirtualGiftCardBalance();
														
							// The on-hold and negative-balance warnings apply only to accounts
							// with a positive id. They inform the user but never stop the
							// transaction.
							if (account.getId() > 0) {
								long start = System.currentTimeMillis();	
								
								double amountOnHold = SmokeUtils.getOnHoldForAccountTotal(account.getId());
								
								Utils.printHowLongSince("GET AMOUNT ON HOLD", start);
								
								Utils.setDefaultCursor(MAIN_FRAME);

								if (virtualGiftCardBalance < 0) {
									JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" 
											+ "Please notify " + account.getFirstName() + " that they<br>have a negative Virtual Gift Card balance of " + Constants.CURRENCY.format(virtualGiftCardBalance) + ".<br><br>Virtual Gift Cards can no longer be negative.<br><br>Must be settled prior to doing a new transaction.<br><br>Must add some money to the Virtual Gift Card to get<br>it to at least a zero balance.</html>");
								}

								if (amountOnHold > 0) {
									JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), "<html>" 
											+ account.getFirstName() + " has " + Constants.CURRENCY.format(amountOnHold) + " of items unpaid on their account.<br><br>Please notify " + account.getFirstName() + " of this balance!<br><br>If you don't notify them and someone else does in a future transaction, it seems odd to the customer.<br><br>" + account.getFirstName() + "'s credit limit is " + Constants.CURRENCY.format(account.getAccountOnHoldLimit()) + ".");
								}
							}
						}

						// The cursor is reset again here, because the branch above resets it only
						// for accounts with a positive id.
						Utils.setDefaultCursor(MAIN_FRAME);						
						
						if (SMoKEMetaData.isAgeObtainFromAccount()) {
							// The birthday is taken from the account only when none is set yet and
							// the account meets the requirements. A failure is shown only when a
							// birthday is required on every transaction, and is otherwise ignored.
							if (birthday == null && account != null) {
								try {
									if (SmokeUtils.accountMeetsRequirementsToUseBirthday(account)) {
										setBirthday(account.getBirthday(u));									
									}
								} catch (Exception e) {
									if (SMoKEMetaData.requireBirthdayOnEveryTransaction()) {
										Utils.showMessageError(e);
									}
								}
							}
						}
							
						proceed = checkIfAllowedToProceedWithAddingItemBasedOnBirthday(null);
					}

					// When refused, the active user, birthday and account are all cleared, so the
					// next attempt starts empty. The birthday message is shown first, because
					// clearing it would lose it.
					if (!proceed) {
						if (null != birthday) {
							JOptionPane.showMessageDialog(MainFunctionsTS.getActiveWindow(), birthday.getDisplayMessage());
						}

						setActiveUser(null);
						setBirthday(null);
						setAccount(null);
					} else {
						adjustVisibilityForSelectingItems(true);

						setActiveUser(u);
						setAccount(account);

						LOGGER.info("STARTING TRANSACTION [TRACE ID:" + traceId + "]");
					}
										
					if (null != transactionItemsFromAccount) {
						addItemsToTransaction(u, transactionItemsFromAccount);												
					}
				}
			}
		}

	}
	
	/**
	 * Returns false only once the warnings are used up. Choosing "Update Now" on an earlier
	 * warning still returns true, so the transaction goes ahead after the update call returns.
	 * When no update is forced, the counter is left unchanged.
	 */
	private boolean checkForForcedUpdate() {
		boolean allowSystemToBeUsed = true;
		boolean forceMainStationUpdate = SmokeUtils.forceMainStationUpdate();
				
		if (forceMainStationUpdate) {
			warningsUntilForceIsMandatory--;
			
			String message = SMoKEMetaData.getSystemName() + " UPDATE IS REQUIRED!<br><br>";
			
			ArrayList<String> buttons = new ArrayList<String>();
			
			buttons.add("Update Now");
			
			// The counter starts at 5 and drops by one on each call while an update is forced, so
			// the first call shows "warning #1" with 4 more to come. At 0 the final warning is
			// shown, and at -1 or below only "Update Now" is offered.
			if (warningsUntilForceIsMandatory > 0) {
				message += "This is warning #" + (5 - warningsUntilForceIsMandatory) + ". You will receive " + warningsUntilForceIsMandatory + " more warnings.<br><br>After those, the update will become mandatory.";
				message += "<br><br>";
				message += "Would you like to update now?";
				buttons.add("Update Later");
			} else if (warningsUntilForceIsMandatory == 0) {
				message += "This is warning #5 and your final warning!<br><br>After this transaction, the update will become mandatory.";
				message += "<br><br>";
				message += "Would you like to update now?";
				buttons.add("Update Later");
			} else {
				message += "5 warnings have been given.<br><br>This update is required and now mandatory.";
				allowSystemToBeUsed = false;
			}
			
			int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Update Now?", message, buttons, 0);

			// Index 0 is always "Update Now", the first button added. On the mandatory path it is
			// the only button, so any other response just shows the reminder and the method still
			// returns false.
			if (fb == 0) {
				MiscFunctions.updateSolvitorBAE(null, this);
			} else {
				// The count in this reminder is the value after this call's decrement. On the
				// final warning it reads 0.
				String messageDoLater = "Again, you will be forced to update after " + warningsUntilForceIsMandatory + " more warnings!<br><br>To update later, go to the 'Help' menu and select 'Update " + SMoKEMetaData.getSystemName() + "...'";
				
				Utils.showMessageInformation(messageDoLater);
			}
		}
		
		return allowSystemToBeUsed;
	}

}
