package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.onlineStoreModule.gui.ThreadOnlineStoreOrderNotification;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountUnpaidItemsViewer;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTaxExemptOrganizationForTransaction;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogPunchcards;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogViewTaxOnItem;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements CallbackAddItemToTransaction,
									CallbackMainFunctions,
									CallbackJTableTransactionItemAllowEdits,
									CallbackThreadSMSButtonUpdater,
									CallbackThreadSMSStats {
	private static final Logger LOGGER = LogManager.getLogger();

	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

	private String AGE_LABEL = "";

	private HBAccount account = null;
	
	private TaxExemptTransactionDetails taxExemptTransactionDetails = null;
	
	private Integer traceId = null;
	
	private IDScanResult birthday = null;
	
	private Tab tempTab = null;

	private static MainTouchScreen MAIN_FRAME = null;

	private ThreadOnlineStoreOrderNotification threadOnlineStoreOrderNotification = null;

	/**
	 * Does nothing until the main frame is set.
	 */
	private void updateWeatherLabel() {
		if (MAIN_FRAME != null) {
			Weather weather = SmokeUtils.weatherGet();
			String weatherLabel  = "<html>No Internet<br>Connection.</html>";

			if (null != weather) {
			    weatherLabel = "<html>TEMP: " + weather.getTemp() + "\u00B0<br>HUMIDITY: " + weather.getHumidity() + "%</html>";
			    // A bad icon URL leaves the previous icon in place, but the text label below is
			    // still updated.
			    try {

			        ImageIcon picture = new ImageIcon(new URL(weather.getImage()));
			        MAIN_FRAME.lblWeatherIcon.setIcon(picture);
			    } catch (MalformedURLException e) {
			        e.printStackTrace();
			    }
			} else {
				weatherLabel = "<html><center>Weather Module<br>Disabled</html>";
			}

				
			MAIN_FRAME.lblWeather.setText(weatherLabel);
		}
	}
	
	public void resetAgeLabel() {
		MAIN_FRAME.lblDatesForId.setText(AGE_LABEL);
		MAIN_FRAME.lblBirthdayLabel.setVisible(false);
		MAIN_FRAME.lblBirthday.setText("");
		
	}
	
	/**
	 * A null result clears the age display back to the default label.
	 */
	public void setBirthday(IDScanResult birthday) {
		this.birthday = birthday;
		if (null != this.birthday) {
			String s = "<html><center>";
			if (account != null) {
				s += account.getFirstName();
			} else {
				s += "Customer"; 
			}
			s +=" is " + this.birthday.getAge() + "<br>";
			// Each age restriction is shown only when its threshold is configured. Reaching the
			// threshold age counts as YES, e.g. with a threshold of 21, age 21 shows YES and age
			// 20 shows NO.
			if (SMoKEMetaData.getAgeRestriction1Age() != null) {
				if (this.birthday.getAge() >= SMoKEMetaData.getAgeRestriction1Age()) {
					s += "<span style=\"color:green;\">  " + SMoKEMetaData.getAgeRestriction1Title() + ": YES</span>";
				} else {
					s += "<span style=\"color:red;\">  " + SMoKEMetaData.getAgeRestriction1Title() + ": NO</span>";
				}
			}
			if (SMoKEMetaData.getAgeRestriction2Age() != null) {
				if (this.birthday.getAge() >= SMoKEMetaData.getAgeRestriction2Age()) {
					s += "<span style=\"color:white;\"> | </span><span style=\"color:green;\">" + SMoKEMetaData.getAgeRestriction2Title() + ": YES</span>";
				} else {
					s += "<span style=\"color:white;\"> | </span><span style=\"color:red;\">" + SMoKEMetaData.getAgeRestriction2Title() + ": NO</span>";
				}
			}
			s += "</html>";
			MAIN_FRAME.lblDatesForId.setText(s);
			MAIN_FRAME.lblBirthday.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.birthday.getDateTime().getMillis()));
			MAIN_FRAME.lblBirthdayLabel.setVisible(true);
		} else {
			resetAgeLabel();
		}
		
	}
	
	/**
	 * Builds the default label once and shows it. resetAgeLabel reuses it after each scan is
	 * cleared.
	 */
	public void setupAgeLabel() {
		AGE_LABEL = SmokeUtils.buildAgeLabel();
		resetAgeLabel();
	}
	
	public void cancelTransaction() {
		// Keep the trace id from before any logging, because Trace.insertLog below reassigns
		// traceId. Both cancel log entries must go to the original trace.
		Integer traceIdForCancel = traceId;
		// An empty transaction is not logged as cancelled. Its trace is deleted outright and the
		// screen is cleared with no permission prompt or reason.
		if (MAIN_FRAME.tableTransactionItems.getRowCount() == 0) {
			//clear trace so it goes away, but it is not cancelled.
			if (traceIdForCancel != null) {
				Trace trace = db.getTrace(traceIdForCancel);
				trace.delete(db);
			}
			clearTransaction();
		} else {
			HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(24);
			if (u != null) {
				String input = JOptionPane.showInputDialog(
				                    MAIN_FRAME,
				                    "Why are you canceling this transaction?", 
				                    "Reason needed to cancel.", 
				                    JOptionPane.WARNING_MESSAGE);
				// A dismissed dialog (null) or an empty reason aborts the cancel, and nothing is
				// logged or cleared.
				if (input != null && input.length() > 0)  {
					// The cancel logs use this total, so it is read before clearTransaction resets
					// the text box.
					Double transactionTotal = getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED();
					// An open tab is closed illegally and saved before the transaction is cleared,
					// so the tab is not left open for a sale that no longer exists.
					if (tempTab != null) {
						traceId = Trace.insertLog(traceIdForCancel, TraceLog.CODE_TAB_CLOSED_ILLEGALLY, u.getId(), "Tab closed due to canceled transaction.", transactionTotal, "Reason: " + input);
						db.closeTabIllegally(tempTab.getId());
						tabSave();
					}
					//clear gift cards from on tab
					for (int row = 0; row < MAIN_FRAME.tableTransactionItems.getRowCount(); row++) {
						TransactionItem ti = (TransactionItem) MAIN_FRAME.tableTransactionItems.getObject(row);
						if (ti.getItemId().intValue() == -2) {
							db.deleteGiftCardFromOnTabTable(ti.getItemName());
						}
					}
					// Logged against the trace id captured at the start, not the value insertLog
					// may have just put into traceId.
					Trace.insertLog(traceIdForCancel, TraceLog.CODE_TRANSACTION_CANCELED, u.getId(), "", transactionTotal, input);
					clearTransaction();
				}
			}
		}
	}
	
	/**
	 * Parses the total text box, so it is only current once updateTotal has refreshed it. Returns
	 * null if the text can't be parsed as currency.
	 */
	private Double getTransactionTotalFromTextBox_USE_ONLY_AFTER_UPDATE_TOTALS_IS_CALLED() {
		Double t = null;
		try {
			t = Utils.convertCurrencyToDouble(MAIN_FRAME.txtTotal.getText(), false);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
		
		return t;
	}
	
	public void mainFrameMinimized() {
	}
	
	public void viewPunchcards() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogPunchcards.class));
		if (u != null) {
			DialogPunchcards d = new DialogPunchcards(u, SmokeUtils.getDayForReporting(), null, null);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
		}
	}	
	
	public void makeTaxExempt() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogTaxExemptOrganizationForTransaction.class));
		if (u != null) {
			DialogTaxExemptOrganizationForTransaction d = new DialogTaxExemptOrganizationForTransaction(u, taxExemptTransactionDetails, account);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			TaxExemptTransactionDetails tetd = d.getTaxExemptTransactionDetails();
			// Check for a clear first: a cleared dialog drops the exemption even if it also
			// returned details.
			if (d.wasCleared()) {
				taxExemptTransactionDetails = null;
			} else if (tetd != null) {
				taxExemptTransactionDetails = tetd;
				// Only reference type 0 carries an account, which then becomes the transaction's
				// account.
				if (taxExemptTransactionDetails.getReferenceType().equals(0)) {
					try {
						this.setAccount(taxExemptTransactionDetails.getReferenceAccount());
					} catch (ExceptionSmokeBasic e) {
						e.printStackTrace();
					}
				}
			}
			// Totals are recomputed on every path once access is granted, including when the
			// dialog is closed without changes.
			updateTotal(false);
		}
	}

	@Override
	public int getPaymentCount() {
		return MAIN_FRAME.tablePayments.getRowCount();
	}
	
	/*************************************************************************************************************
	 *                                                                                                           *
	 *                                  Add Items to Transaction                                                 *
	 *                                                                                                           *
	 *************************************************************************************************************/
	
	@Override
	public TransactionNumbers addItemsToTransaction(HBUser u, LinkedList<TransactionItem> itemsToAddToTransaction) {		
		// Each item is marked as an account item before it is added, so the account-item queries
		// on the table can find it.
		for (TransactionItem item : itemsToAddToTransaction) {
			item.setAccountItem();
			addItemToTransactionTable(6171, u, item);
		}
		TransactionNumbers tn = updateTotal(false);
		// The buttons are enabled only when the table has rows. An empty input list leaves them as
		// they were but still recomputes totals.
		if (MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
			MAIN_FRAME.btnPrintTab.setEnabled(true);
			MAIN_FRAME.btnPrintPackingList.setEnabled(true);
			MAIN_FRAME.btnStartTab.setEnabled(true);
			MAIN_FRAME.btnAddPayment.setEnabled(true);
			MAIN_FRAME.btnApplyCoupon.setEnabled(true);
			Utils.selectLastRow(MAIN_FRAME.tableTransactionItems);
		}
		return tn;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == TransactionItem.MDI_TRANSACTION_LINE_ITEM_NO_BRAND_NO_DATE) {	
			toggleItemButtons();
		} else if (table.getMetaDataIndex() == Payment.MDI_BASIC) {
			togglePaymentButton();
		} else if (table.getMetaDataIndex() == Tab.MDI_BASIC) {
			toggleTabButtons();
		} else if (table.getMetaDataIndex() == HookahStatus.MDI_BASIC) {
			toggleHookahStatusButtons();
		} else if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_COST) {
			addItemToPurchaseFromTableClick(table);
		}
	}
	
	@Override
	public HashSet<Integer> getAccountItemsAlreadyOnTransactionIds() {
		return MAIN_FRAME.tableTransactionItems.getItemIds(true);
	}

	@Override
	public TransactionNumbers getAccountItemsAlreadyOnTransactionTransactionNumbers() {
		return MAIN_FRAME.tableTransactionItems.getAccountItemsAlreadyOnTransactionTransactionNumbers(taxExemptTransactionDetails, true);
	}
	
	@Override
	public boolean transactionContainsAccountItems() {
		return MAIN_FRAME.tableTransactionItems.transactionContainsAccountItems();
	}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == Tab.MDI_BASIC) {
			tabOpen();
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_COST) {
		}
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/*************************************************************************************************************
	 *                                                                                                           *
	 *                                     Add Items On Hold to Transaction                                      *
	 *                                                                                                           *
	 *************************************************************************************************************/
	
	public void addUnpaidItemsOnAccountToTransaction() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(23);
		if (u != null) {
			// Items already on the transaction are hidden from the viewer, so the same unpaid item
			// can't be added twice.
			HashSet<Integer> itemsToNotDisplay = getAccountItemsAlreadyOnTransactionIds();
			DialogAccountUnpaidItemsViewer d = new DialogAccountUnpaidItemsViewer(u, account, true, itemsToNotDisplay);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);
			LinkedList<TransactionItem> items = d.getSelectedItems();
			if ((items != null) && (items.size() > 0)) {
				// The count is the total quantity, not the number of lines. For example, two lines
				// of quantity 3 and 1 report 4 items.
				int count = 0;
				for (TransactionItem item : items) {
					count += item.getQuantity();
				}
				JOptionPane.showMessageDialog(getActiveWindow(), "Adding " + count +" items to the existing transaction.");
				addItemsToTransaction(u, items);
				updateItemsOnHoldBalanceLabel();
			}
		}
	}
		
	@Override
	public void changeSalesPerson() {
		// The sales person can't be changed while the selection holds unpaid account items.
		if (selectionDoesNotContainAccountUnpaidItems()) {
			HBUser userSelecting = SystemAccess.getUserUseActiveUserButDontSetActiveUser(28);
			if (userSelecting != null) {
				HBUser newSalesPerson = SmokeUtils.selectEmployee(MAIN_FRAME, userSelecting, "Who is sales person for this item?");
				if (newSalesPerson != null) {
					TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
					item.setSalesEmployeeId(newSalesPerson.getId());
					updateLineItem(MAIN_FRAME.tableTransactionItems.getSelectedRow(), item);
				}
			}
			// Focus returns to the search box even when the user or employee prompt is cancelled.
			MAIN_FRAME.txtSearchBox.requestFocusInWindow();
		}
	}
	
	@Override
	public void viewTaxOnItem() {
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(1);
		if (u != null) {
			TransactionItem item = MAIN_FRAME.tableTransactionItems.getSelectedItem();
			DialogViewTaxOnItem d = new DialogViewTaxOnItem(u, item);
			d.setLocationRelativeTo(getActiveWindow());
			d.setVisible(true);		
		}
		// Focus returns to the search box whether or not access was granted.
		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}

	@Override
	public void sendSMS(HBUser u, Integer accountId) {
		HBAccount a = SmokeUtils.getDB().accountGetById(accountId);
		SmokeUtils.sendSMS(MAIN_FRAME, u, a);
	}
	
	public void sendSMSForTransaction() {
		// Does nothing without an account on the transaction.
		if (account != null) {
			HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogSMSMessageWithCustomer.class);
			if (u != null) {
				SmokeUtils.sendSMS(MAIN_FRAME, u, account);
			}
		}
		
	}
	
	@Override
	public void triggerOnlineStoreOrderDownloads() {
		// Does nothing while the order notification thread is not set.
		if (threadOnlineStoreOrderNotification != null) {
			threadOnlineStoreOrderNotification.triggerOnlineStoreOrderDownloads();
		}
	}

	@Override
	public double getPaymentsOnTransactionComp() {
		double compsOnTransaction = 0.0;
		
		// Sums only the payments of the named type. A table with no matching payments gives 0.0.
		for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
			Payment payment = (Payment) hbo;
			if (payment.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee")) {
				compsOnTransaction += payment.getAmount();
			}
		}
		
		return compsOnTransaction;
	}

	@Override
	public double getPaymentsOnTransactionVirtualGiftCard() {
		double virtualGiftCardsOnTransaction = 0.0;
		
		for (HBObject hbo : MAIN_FRAME.tablePayments.getObjects()) {
			Payment payment = (Payment) hbo;
			if (payment.getPaymentType() == SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card")) {
				virtualGiftCardsOnTransaction += payment.getAmount();
			}
		}
		
		return virtualGiftCardsOnTransaction;
	}

	@Override
	public boolean isGiftCardOnTransaction() {
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			if (item.getItemId().equals(-2)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public TransactionNumbers applyAccountDiscountsFromPaymentWindow(HBAccount account) {
		// The account must be set before discounts are applied, and totals are recomputed
		// afterwards so the payment window sees the discounted numbers.
		setAccount(account);
		applyDiscounts();
		TransactionNumbers tn = updateTotal(false);
		return tn;
	}

	@Override
	public TransactionNumbers virtualGiftCardForRoundingAddItem(HBUser u, Double virtualGiftCardAmount, Integer virtualGiftCardAccountId) {
		TransactionNumbers tn = null;
		// Both the amount and the account are required. If either is null, nothing changes and
		// null is returned.
		if ((virtualGiftCardAccountId != null) &&(virtualGiftCardAmount != null)) {
			// Any existing rounding card is removed first, so the transaction holds at most one.
			virtualGiftCardForRoundingRemove(u);
			if (hasVirtualGiftCardForRounding() == false) {
				HBItem item = db.itemGetFromId(-1);
				ItemSku itemSku = item.getTransactionSku(true);
				TransactionItem ti = TransactionItem.createTransactionItem(itemSku, u.getId(), false, null);
				// The cost is 0 and the retail price is the rounding amount, so the line adds
				// exactly that amount to the total.
				ti.setTypeVirtualGiftCardForRounding();
				ti.setCost(0.0);
				ti.setItemSkuRetail(virtualGiftCardAmount);
				ti.setSalesEmployeeId(u.getId());
				HBAccount tempAccount = db.accountGetById(virtualGiftCardAccountId);
				ti.setItemName("Virtual Gift Card - Account: " + tempAccount.getFirstName());
				ti.setAccountId(tempAccount.getId());
				ti.setTypeVirtualGiftCardForRounding();
				addItemToTransactionTable(2269, u, ti);
			}
			tn = updateTotal(false);
		}
		return tn;
	}

	/**
	 * True when any line is the rounding virtual gift card.
	 */
	public boolean hasVirtualGiftCardForRounding() {
		boolean b =  getVirtualGiftCardForRounding() != null;
		return b;
	}

	/**
	 * Returns the item's position in iteration order, not its map key. Rows are counted from 0 and
	 * the first match wins, so this gives a row only if the map iterates in table row order.
	 */
	public Integer getVirtualGiftCardForRounding() {
		Integer row = null;
		int count = 0;
		for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
			TransactionItem item = e.getValue();
			LOGGER.debug(item.toString() + " -> IS VIRTUAL GIFT CARD FOR ROUNDING = " + item.isTypeVirtualGiftCardForRounding());
			if (item.isTypeVirtualGiftCardForRounding()) {
				row = count;
				break;
			}
			count++;
		}
		return row;
	}
	
	@Override
	public TransactionNumbers virtualGiftCardForRoundingRemove(HBUser user) {
		TransactionNumbers tn = null;
		Integer row = getVirtualGiftCardForRounding();
		if (row != null) {
			// Log the removal before the row is deleted, while the row index still points at the
			// gift card.
			logRemovalOfItem(user, row);
			Utils.removeRowAndSelectNewRow(MAIN_FRAME.tableTransactionItems, row);
			tn = updateTotal(false);
			// The trace total is updated from the totals recomputed after removal. If there is no
			// rounding card, nothing is logged and null is returned.
			updateTraceTotal(user.getId(), tn, "Item Removed - Virtual Gift Card For Rounding");
		}
		return tn;
	}
	
}
