package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserBase;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureName;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDiscount;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGetCreditCardDescription;
import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

@SuppressWarnings({ "unused", "deprecation" })
public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions,
		CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {
	private static final Logger LOGGER = LogManager.getLogger();
	
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
	private HBAccount account = null;
	private Integer traceId = null;
	private IDScanResult birthday = null;
	private Tab tempTab = null;
	private static MainTouchScreen MAIN_FRAME = null;
	private ThreadUpdateTitleAndCheckForUpdates threadUpdateTitleAndCheckForUpdates = null;
	

	public void addDiscount() {
		// Discounts are refused while unpaid account items are selected or a coupon that blocks
		// other discounts is present.
		if (selectionDoesNotContainAccountUnpaidItems()) {
			if (!checkToSeeIfCouponRestrictingOtherDiscountsExists()) {
				HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(31);
				if (u != null) {
					LinkedHashMap<Integer, TransactionItem> items = MAIN_FRAME.tableTransactionItems.getItemsSelected();
					DialogDiscount dn = new DialogDiscount(u, items, true);
					dn.setLocationRelativeTo(getActiveWindow());
					dn.setVisible(true);
					Double discountAmountInputted = dn.getDiscountAmount();
					LOGGER.debug("discountAmountInputted = " + discountAmountInputted);
					String discountType = dn.getDiscountType();
					String discountTag = dn.getDiscountTag();
					
					if (discountAmountInputted != null) {
						HBUser overrideUser = null;
						for (Map.Entry<Integer, TransactionItem> entry : items.entrySet()) {
							TransactionItem item = entry.getValue();
							// Each item starts from the amount the user entered. Capping or
							// overriding for one item never changes the starting amount for the
							// next item.
							double discountForItem = discountAmountInputted;
							if (discountType.equals("$")) {
								LOGGER.info("DISCOUNT IN DOLLARS");
								double maxDiscountDollars = item.getMaxDiscountDollars();
								if (discountForItem > maxDiscountDollars) {
									boolean allowDiscountToExceedMax = false;
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME,
											item.getItemName() + "\n\nMax discount allowed is "
													+ Constants.PERCENTAGE.format(item.getMaxDiscount()) + "\n\nWhich is "
													+ Constants.CURRENCY.format(Double.valueOf(maxDiscountDollars)) + ".\n\nOverride?",
											"Max discount exceeded", JOptionPane.YES_NO_OPTION);
									if (fb == JOptionPane.YES_OPTION) {
										// The override user is asked for at most once per discount
										// action. After one approval, later items that go over
										// their max reuse it without a new prompt.
										if (null == overrideUser) {
											overrideUser= SystemAccess.getUser(34);
										}
										if (overrideUser != null) {
											allowDiscountToExceedMax = true;
											// The tag is rebuilt only when an override is granted,
											// and the new tag then carries over to every later
											// item in the loop.
											discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, overrideUser, discountType, discountForItem, discountForItem, dn.getDiscountReason());
										} else {
											JOptionPane.showMessageDialog(getActiveWindow(), "This user is not allowed to override the max discounts set on an Item Sku.");
										}
									}
									// If override is declined or refused, the discount is cut to
									// the item's max. For example, $10 entered on an item whose
									// max is $4 gives a $4 discount.
									if (!allowDiscountToExceedMax) {
										discountForItem = item.getMaxDiscountDollars();
									}
								}
								
							} else {
								// In percentage mode, the entered value is compared straight
								// against getMaxDiscount, so both must be on the same scale.
								if (discountForItem > item.getMaxDiscount()) {
									boolean allowDiscountToExceedMax = false;
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, item.getItemName()
													+ "\n\nMax discount allowed is "
													+ Constants.PERCENTAGE.format(item.getMaxDiscount()) + ".\n\nOverride?",
											"Max discount exceeded", JOptionPane.YES_NO_OPTION);
									if (fb == JOptionPane.YES_OPTION) {
										if (null == overrideUser) {
											overrideUser= SystemAccess.getUserDontPromptToClockInOrCheckAnything(34);
										}
										if (overrideUser != null) {
											allowDiscountToExceedMax = true;
											discountTag = SmokeUtils.buildDiscountTag("MANUALLY SET WITH OVERRIDE", u, overrideUser, discountType, discountForItem, discountForItem, dn.getDiscountReason());
										} else {
											JOptionPane.showMessageDialog(getActiveWindow(), "This user is not allowed to override the max discounts set on an Item Sku.");
										}
									}
									if (!allowDiscountToExceedMax) {
										discountForItem = item.getMaxDiscount();
									}
								}
							}
							
							item.setDiscountReason(discountTag);
							item.setDiscount(discountType, discountForItem);
							LOGGER.trace("DISCOUNT ADJUSTED: " + discountTag + " | ITEM: " + item.getItemName());

							// The total is recomputed after each item so that the trace entry
							// records the running total at that point.
							TransactionNumbers tn = updateTotal(false);
							
							// The selected row is logged 1-based, so row 0 is recorded as 1.
							traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED, u.getId(), (MAIN_FRAME.tableTransactionItems.getSelectedRow() + 1), item, tn.getTotal(),
									"Discount applied - " + discountTag);
							updateLineItem(entry.getKey(), item);
						}
						// Max discounts are checked again across the whole transaction, and totals
						// are refreshed once more after every item has been set.
						checkMaxDiscounts();
						updateTotal(false);
					}
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "Must remove coupon before any discounts can be applied.\n\nCoupons must be applied at time of payment.");
			}
		}
	}

	protected void deleteTab() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
		if (hbo != null) {
			Tab tab = (Tab) hbo;
			HBUser userForTab = SystemAccess.getUserDontPromptToClockInOrCheckAnything(38);
			if (userForTab != null) {
				// Only the employee who owns the tab may delete it.
				if (tab.getEmployeeId().equals(userForTab.getId())) {
					int feedback = JOptionPane.showConfirmDialog(MAIN_FRAME,
							"<html>Are you sure you wish to delete this tab?<br><br>This looks odd.<br><br>Owner will be notified!<br><br>Suggest contacting them first.</html>",
							"Are you super duper sure?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (feedback == JOptionPane.OK_OPTION) {
						// The reason typed into this dialog is not kept, and the tab is deleted
						// whether or not one is given.
						JOptionPane.showInputDialog(MAIN_FRAME,
								"Tabs should never be deleted. Please give a reason of why this is being deleted.",
								"Why are you deleting a tab?", JOptionPane.QUESTION_MESSAGE);
						// The row is removed from the table before the database delete.
						MAIN_FRAME.tableTabs.removeSelectedRow();
						db.deleteTab(tab);
					}
				} else {
					JOptionPane.showMessageDialog(getActiveWindow(), "You cannot delete a tab you did not create.");
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "You do not have access to delete a tab.");
			}
		} else {
			JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to delete.");
		}
	}

	@Override
	public void changeTabDetails(HBUser u, Tab tab) {
		if (null != tab && (u != null)) {
			HBAccount a = db.accountGetById(tab.getAccountId());
			DialogCaptureName d = new DialogCaptureName(u, tab.getTabName(), a);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			String tabName = d.getName();
			// If the name dialog is cancelled or left empty, nothing is changed or saved.
			if (null != tabName && tabName.length() > 0) {
				if (DialogFloorplan.isAvailable()) {
					DialogFloorplan dsf = new DialogFloorplan(u, tab.getTabLocationX());
					dsf.setLocationRelativeTo(getActiveWindow());
					dsf.setVisible(true);
					String tabLocation = dsf.getSeatSelection();
					// A null seat selection keeps the current location. If the floorplan is
					// unavailable, the location is cleared instead.
					if (null != tabLocation) {
						tab.setTabLocationX(tabLocation);
					}
				} else {
					tab.setTabLocationX(null);
				}
				LOGGER.info("Original Information = " + tab.toString());
				if (DialogGetCreditCardDescription.isAvailable()) {
					DialogGetCreditCardDescription dsccd = new DialogGetCreditCardDescription(u, tab.getCardForTab());
					dsccd.setLocationRelativeTo(getActiveWindow());
					dsccd.setVisible(true);
					CreditCardDescription ccd = dsccd.getCreditCard();
					// A null card keeps the current card. If the card dialog is unavailable, the
					// card is cleared instead.
					if (ccd != null) {
						tab.setTabCardX(ccd.getCardName());
					}
				} else {
					tab.setTabCardX(null);
				}
				if (null != tabName) {
					tab.setTabName(tabName);
				}
				
				LOGGER.info("New Information = " + tab.toString());
				tab.updateOrInsert(db);
			}
		} else {
			JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to alter.");
		}
	}

	// Rebuilds the tab list from the table rows and puts it back sorted.
	private void updateTabOrder() {
		LinkedList<Tab> tabs = new LinkedList<Tab>();
		for (HBObject hbo : MAIN_FRAME.tableTabs.getObjects()) {
			Tab tab = (Tab) hbo;
			tabs.add(tab);
		}
		putTabsInTableSorted(tabs);
	}

	@Override
	public void updateTitle(boolean reloadEverything) {
		// Does nothing until the title update thread has been set.
		if (threadUpdateTitleAndCheckForUpdates != null) {
			threadUpdateTitleAndCheckForUpdates.updateTitle(reloadEverything);
		}
	}

	protected static void setActiveUser(HBUser u) {
		SystemAccess.setCurrentUser(u);
		if (null != u) {
			// Reads the label from SystemAccess after setting it, not from u directly.
			MAIN_FRAME.lblUser.setText(SystemAccess.getCurrentUser().getEmpId());
			MAIN_FRAME.lblUserLabel.setVisible(true);
		} else {
			MAIN_FRAME.lblUser.setText("");
			MAIN_FRAME.lblUserLabel.setVisible(false);
		}
	}

	protected void tabOpen() {
		HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
		if (hbo != null) {
			Tab tab = (Tab) hbo;
			// Get the user for the tab and set them as the active user
			boolean setActiveUser = true;
			boolean useActiveUserIfAlreadySet = false;
			boolean suppressClockedInNotification = true;
			boolean checkMessagesToDoListAndIssueReports = true;
			boolean forceToCheckMessagesToDoListAndIssueReports = false;
			HBUser userForTab = SystemAccess.getUserAndSetActive(39, setActiveUser, useActiveUserIfAlreadySet, suppressClockedInNotification, checkMessagesToDoListAndIssueReports, forceToCheckMessagesToDoListAndIssueReports);
			tabOpen(userForTab, tab.getId());
		}
	}

	@Override
	public boolean isTransactionInProcess() {
		// Uses the Cancel Transaction button's enabled state as the flag for whether a transaction
		// is in process.
		return MAIN_FRAME.btnCancelTransaction.isEnabled();
	}
	
	protected TransactionNumbers tabOpen(HBUser u, int tabId) {
		TransactionNumbers tn = null;
		// An active transaction is detected by the Cancel button being enabled. That button is
		// enabled at the end of a successful tab open.
		if (isTransactionInProcess()) {
			JOptionPane.showMessageDialog(getActiveWindow(), "<html><center>You are currently in a transaction.<br>Please complete before opening a tab.</html>");
		} else {
			LinkedList<Tab> tabs = db.loadOpenTabWithDetails(tabId, true, true, false);
			if (tabs.size() > 0) {
				Tab tab = tabs.get(0);
				// If the user is null, the tab is loaded but none of its data is put on screen.
				if (null != tab && null != u) {
					setActiveUser(u);

					if (null != tab.getBirthday()) {
						// A birthday that fails to load is ignored, and the tab opens without it.
						try {
							IDScanResult birthday = SmokeUtils.getBirthday(new DateTime(tab.getBirthday().getTime()), tab.getBirthdayAcquiredBy(), SMoKEMetaData.getUserById(tab.getBirthdayAcquiredByUser()));
							setBirthday(birthday);
						} catch (Exception e) {
							
						}
					}
					// Starts from the tab's own trace so that the access entry is added to the
					// same trace chain.
					traceId = tab.getTraceId();
					setAccount(db.accountGetById(tab.getAccountId()));
					traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_ACCESSED, u.getId(), "Tab Accessed", tab.getTotal(), "");
					
					String tabLocation = tab.getTabLocationX();
					String tabCard = tab.getCardForTab();
					String debugMessage = "Opening Tab | Id: " + tab.getId() + " -> " + tab.getTabName();
					if (tabCard != null) {
						debugMessage += " | Card: " + tabCard;
					}
					if (tabLocation != null) {
						debugMessage += " | Location: " + tabLocation;
					}
					LOGGER.debug(debugMessage);
					LOGGER.debug("  Items:");
					for (TransactionItem item : tab.getItems()) {
						MAIN_FRAME.tableTransactionItems.addItem("Tab Open", item);
						LOGGER.debug("    " + item.getItemId() + " - " + item.getItemName() + " - " + item.getItemRetail() + " - " + item.getQuantity() + " - " + item.getDiscountPercentage() + " - " + item.getTotal());
					}
					tn = updateTotal(false);
					if (tab.getPayments() != null) {
						if (tab.getPayments().size() == 0) {
							LOGGER.debug("  No Payments Yet.");
						} else {
							LOGGER.debug("  " + tab.getPayments().size() + " Payments:");
						}
						for (Payment p : tab.getPayments()) {
							if (p != null) {
								MAIN_FRAME.tablePayments.addRow(p);
								LOGGER.debug("    " + p.toString() + " -> " + p.getAmount());
							} else {
								LOGGER.debug("    Payment was NULL.");
							}
						}
					} else {
						LOGGER.debug("  No Payments Yet.");
					}
					// Payments must be in the payments table before this runs, so the remaining
					// amount takes them into account.
					tn = updateRemainingAmount(tn, false, null);
					Integer rowToDelete = null;
					// Scans every row and keeps the last match, so if the same tab id appears
					// twice only the last of those rows is removed.
					for (int i=0; i < MAIN_FRAME.tableTabs.getRowCount(); i++) {
						Tab tabAtRowI = (Tab) MAIN_FRAME.tableTabs.getObject(i);
						// Ids are compared with equals because they are boxed; == would compare
						// references and can miss equal ids.
						if (tabAtRowI.getId().equals(tab.getId())) {
							rowToDelete = i;
						}
					}
					if (null != rowToDelete) {
						// The opened tab is taken out of the open-tabs list while it is being
						// edited on screen.
						MAIN_FRAME.tableTabs.removeRow(rowToDelete);
					}
					MAIN_FRAME.tabbedPane.setSelectedIndex(0);

					// tempTab marks that a tab is open. createTabIfItemsExist and tabSave depend
					// on it.
					tempTab = tab;
					MAIN_FRAME.lblTabName.setText(tempTab.getTabName());
					if (tempTab.getTabLocationX() != null) {
						MAIN_FRAME.lblTabLocation.setText(tempTab.getTabLocationX());
					} else {
						MAIN_FRAME.lblTabLocation.setText("");
					}
					if (tempTab.getCardForTab() != null) {
						MAIN_FRAME.lblTabCard.setText(tempTab.getCardForTab());
					} else {
						MAIN_FRAME.lblTabCard.setText("");
					}
					MAIN_FRAME.panelTabDetails.setVisible(true);
					MAIN_FRAME.btnStartTab.setText("Update Tab");
					MAIN_FRAME.btnStartTab.setEnabled(true);
					MAIN_FRAME.btnPrintTab.setEnabled(true);
					MAIN_FRAME.btnPrintPackingList.setEnabled(true);
					MAIN_FRAME.btnAddPayment.setEnabled(true);
					MAIN_FRAME.btnApplyCoupon.setEnabled(true);
					MAIN_FRAME.btnCancelTransaction.setEnabled(true);
					MAIN_FRAME.mntmCurrentTransaction.setEnabled(true);
					adjustVisibilityForSelectingItems(true);
				}
			} else {
				JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab to alter.");
			}
		}
		return tn;
	}

	@Override
	public boolean createTabIfItemsExist() {
		boolean tabCreated = false;
		// With no tab open, a new system-owned tab is made only if items are on screen. With a tab
		// open, that tab is saved as it stands.
		if (tempTab == null) {
			if (MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
				HBUserBase u = SystemAccess.getSolvitorBAEUser();

				// The trace entry is written before the Tab is built so that the new traceId is
				// stored on the tab.
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TAB_CREATED_BY_SYSTEM, u.getId(), "Auto shutdown occurred. Tab created.", getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED(), "Auto shutdown occurs at the end of every business day.");
				Date tabBirthday = null;
				String tabBirthdayAcquiredBy = null;
				Integer tabBirthdayAcquiredByUser = null;
				if (birthday != null) {
					// Converts the scanned birthday to a java.sql.Date through epoch millis, since
					// Tab takes a SQL date.
					tabBirthday = new Date(birthday.getDateTime().getMillis());
					tabBirthdayAcquiredBy = birthday.getType();
					tabBirthdayAcquiredByUser = birthday.getUserIdWhoAcquired();
				}
				Integer accountId = null;
				if (account != null) {
					accountId = account.getId();
				}
				LOGGER.info("TRANSACTION LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.");
				tabSave(new Tab(null, accountId, u.getId(), u.getName(), "TRANSACTION LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.", "", "", "", 0.0, new DateTime(), tabBirthday, tabBirthdayAcquiredBy, tabBirthdayAcquiredByUser, traceId, null));
			}
			// This is true whenever no tab was already open, even when the table was empty and
			// nothing was saved. It is false when an existing open tab is re-saved.
			tabCreated = true;
		} else {
			LOGGER.info("SAVING TAB LEFT OPEN ON SCREEN. AUTO SHUT DOWN OCCURRED.");
			tabSave(tempTab);
		}
		return tabCreated;
	}

	protected void tabSave() {
		tabSave(tempTab);
	}

}
