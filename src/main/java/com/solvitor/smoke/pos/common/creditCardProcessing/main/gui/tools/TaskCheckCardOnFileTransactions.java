/*
 * Records, on this station, card-present sales that the processor has but the local database
 * lacks, as membership purchases. Work happens only on the main station of the site that
 * SystemAccess checks, and only with an internet connection. A comparison task runs for the
 * reporting day. Then each missing processor transaction is matched to an account level by amount
 * and to a local account through its customer key. Any failed lookup logs an error and skips that
 * transaction. A matched one produces a stored transaction, line item, credit payment and
 * membership payment, and moves the account to that level. Orphaned membership payments are
 * deleted at the end, and progress is set to 100 even after an exception.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.MembershipPaid;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.awt.Component;

import org.joda.time.DateTime;

/**
 * This uses the data-base information for credit card transactions to determine 
 *  which (if any) transactions need to be created in the SolvitorBAE program itself.
 *  
 * This uses many different tables on the data-base. 
 * 
 * Traces the account to its customer and to the account level matching the charged
 *  amount, and charges that item to them. This may upgrade their level. 
 */
public class TaskCheckCardOnFileTransactions extends TaskForProgressBar {
	
	/**
	 * With no component, the comparison task runs inline on the calling thread, with no progress
	 * dialog.
	 */
	public static void main(String... args){
		TaskCheckCardOnFileTransactions t = new TaskCheckCardOnFileTransactions();
		t.run();
	}
	
	/**
	 * Parent for the comparison task's progress dialog; when null, the task is run directly
	 * instead.
	 */
	private Component component = null;
	
	public TaskCheckCardOnFileTransactions(){
		this(null);
	}
	
	public TaskCheckCardOnFileTransactions(Component component){
		super("Checking Card On File Transactions");
		this.component = component;
	}
	
	public Void doInBackground(){
		try {
			// Both checks must hold; on any other station or site the method skips straight to
			// setting progress to 100.
			boolean mainStationAtSMoKE = SystemAccess.isSMoKEManayunk() 
					&& SmokeUtils.getStation().isMainStation();
			
			LOGGER.info("checkBatchForCardOnFileTransactions = " + mainStationAtSMoKE);
			
			if (mainStationAtSMoKE && SmokeUtils.isConnectedToInternet()){	
				LOGGER.info("checkBatchForCardOnFileTransactions = " + mainStationAtSMoKE);
				
				DateTime dateTime = SmokeUtils.getDayForReporting();											
				
				CreditCardAccount creditCardAccount = Processor.getCreditCardAccountById(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);							
							
				TaskGettingBuildingComparisonOfCreditCardTransactionToBatch task = new TaskGettingBuildingComparisonOfCreditCardTransactionToBatch(creditCardAccount.getId(), dateTime);
			
				// With a parent component, the comparison task is handed to a progress dialog;
				// without one, it runs here before its results are read.
				if (component != null) {
					DialogProgressBar pbd2 = new DialogProgressBar((HBUser) SystemAccess.getSolvitorBAEUser(), task);
					pbd2.setLocationRelativeTo(component);
					pbd2.setVisible(true);
				}else{
					task.run();
				}
				
				DatabaseAccessLocal db = SmokeUtils.getDB();												
				
				// Each value is one processor transaction that the comparison found with no local
				// counterpart.
				for (CCPCreditCardTransactionObject cct : task.getTransactionsMissingInSolvitorBAE().values()) {									
					String key = cct.getCustomerKey();
					CreditCardAccountCustomer ccac = db.creditCardAccountCustomerGetByCreditCardCustomerKey(key);
					
					// The level is picked by the charged amount alone; an amount that matches no
					// level is skipped before any account lookup.
					AccountLevel al = AccountLevels.getAccountLevel(cct.getAmount());
					
					if (al == null) {
						LOGGER.error("UNABLE TO FIND MEMBERSHIP?!" + cct.getAmount());
						continue;
					}
					
					if (ccac == null) {
						LOGGER.error("UNABLE TO FIND ACCOUNT WITH KEY - " + key);
						continue;
					}
					
					HBAccount a = db.accountGetById(ccac.getSolvitorBAEId());
					
					if (a == null) {
						LOGGER.error("UNABLE TO FIND ACCOUNT WITH ID - " + ccac.getSolvitorBAEId());
						continue;
					}
	
					HBItem item = db.itemGetFromId(al.getItemId());										
					
					if (item == null) {
						LOGGER.error("UNABLE TO FIND ITEM FOR ACCOUNT LEVEL - " + al);
						continue;
					}
										
					ItemSku itemSku = item.getTransactionSku(true);
					
					if (itemSku == null) {
						LOGGER.error("UNABLE TO FIND ITEM SKU FOR ACCOUNT LEVEL - " + al);
						continue;
					}
					
					// Sets the SKU's retail pricing from the level's cost before the line item is
					// built, because the line item takes all of its price fields from
					// itemSku.getRetail().
					itemSku.setRetail(0.0d, al.getCost());				
	
					Integer accountId = ccac.getSolvitorBAEId();
					// Fixed values for these imported sales: status 0 and employee -1. A 50.00
					// charge yields subtotal, total and profit of 50.00, with tax, discount and
					// cost all 0.
					Integer status = 0;
					Integer employeeId = -1;
	
					double tax = 0.0d;
					double subtotal = cct.getAmount();
					Double total = cct.getAmount();
					double profit = cct.getAmount();				
					double discount = 0.0d;
					double cost = 0.0d;				
	
					// The processor's own date is passed first, and the reporting day second.
					Transaction trans = new Transaction(null,
							cct.getDate(),
							dateTime, 
							status,
							discount,
							cost,
							profit,
							subtotal,
							tax,
							0.0d,
							total,
							accountId,
							employeeId, 
							0.0d, 
							total,
							null,
							cct.getDescription(),
							null,
							null,
							SmokeUtils.getStoreId(), 
							SmokeUtils.getStationId(),
							false,
							false);								
					
					// Stored before the line item, the payment and setTransactionId, which all
					// take trans.getId().
					trans.updateOrInsert(db);		
	
					TransactionItem transItem = new TransactionItem(null, 
							dateTime, 
							itemSku.getProductType(db),
							itemSku.getItemId(),					
							al.getName(),
							itemSku.getId(), 
							itemSku.getItemsPerSku(), 
							itemSku.getRetail(), 
							1, 
							itemSku.getRetail(), 
							itemSku.getItemsPerSku(),
							"%",
							0.0d,
							0.0d,
							itemSku.getRetail(),
							itemSku.getRetail(),
							null,
							0.0d,
							itemSku.getRetail(), 
							itemSku.getRetail(),
							null,
							"",
							employeeId,
							0,
							trans.getId(),							
							false,
							null,
							null,
							null,
							true); 
					
					String entryMode = CCPInput.ENTRY_MODES[3];
					
					PaymentCredit payment = null;
					
					// The account's retail flag picks the payment class; both classes get
					// identical arguments, including the processor's last four digits, transaction
					// key, batch key and auth code.
					if (creditCardAccount.isRetailAccount()) {
						payment = new PaymentCreditRetail(null, trans.getId(), employeeId, total, 0.0d, null, cct.getLastFour(), cct.getTranKey(), cct.getBatchKey(), null, cct.getAuthCode(), entryMode, false, cct.getCreditCardAccountId());
					}else{																
						payment = new PaymentCreditCNP(null, trans.getId(), employeeId, total, 0.0d, null, cct.getLastFour(), cct.getTranKey(), cct.getBatchKey(), null, cct.getAuthCode(), entryMode, false, cct.getCreditCardAccountId());
					}
					
					if (payment != null){
						payment.updateOrInsert(db);
						
						db.insertPaymentCreditDebit(payment);
						
						// A failure to write the local id back to the processor is only logged, so
						// the line item, membership and account updates still happen.
						try {
							Processor.setTransactionId(cct.getCreditCardAccountId(), cct.getTranKey(), trans.getId());
						} catch (ExceptionSmokeBasic e) {
							LOGGER.error(e.getMessage());
						}
					}
					
					// Uses the transaction id passed to the TransactionItem constructor above.
					db.transactionLineItemInsert(0, transItem, null);							
	
					MembershipPaid mp = new MembershipPaid(null, a.getId(), dateTime, al.getId(), trans.getTransactionId(), null);
					mp.updateOrInsert(db);
										
					// The account's discounts are replaced by the level's discount map, and then
					// the level itself is set before saving.
					a.setDiscounts(al.getDiscountsMap());
					
					a.setAccountLevel(al.getId());
					a.updateOrInsert(db);																						
																												
					LOGGER.info(total + " -> " + transItem.getItemName() + " -> " + a);
				}
				
				// Removes membership payment rows with a positive id whose transactionid is not
				// the id of any stored transaction.
				db.executeUpdateOrDelete("delete from membershippaid where transactionid not in (select id from transaction) and id > 0");
			}				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		this.setProgressBarValue(100);
		
		return null;
	}
}
