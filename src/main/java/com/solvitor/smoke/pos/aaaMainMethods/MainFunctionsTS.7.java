package com.solvitor.smoke.pos.aaaMainMethods;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionCannotIncreaseQuantity;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.tools.PlaySound;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelection;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogHookahSelectionSMoKE;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogSerialNumberSelect;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogCostRetailNameNotesInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogGratuity;
import java.util.HashMap;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements 
	CallbackAddItemToTransaction,
	CallbackMainFunctions,
	CallbackJTableTransactionItemAllowEdits,
	CallbackThreadSMSButtonUpdater,
	CallbackThreadSMSStats {
	
	
	private final static Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Database access for all functions from the local client computer
	 */
	public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");
	
	private HashMap<Integer, SurveyResult> surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();
	
	/**
	 * Cigar sales person for this transaction
	 */
	private HBUser cigarSalesPerson = null;
	
	private HBUser hookahBuilder = null;
	
	/**
	 * Account that is attached to this transaction
	 */
	private HBAccount account = null;
	
	/**
	 * All the tax exempt details
	 */
	private TaxExemptTransactionDetails taxExemptTransactionDetails = null;
	
	private Integer traceId = null;
	
	private Tab tempTab = null;
	
	private static MainTouchScreen MAIN_FRAME = null;
	
	/**
	 * Resets the transaction state and the screen; the survey map is replaced with a new one
	 * rather than cleared, so earlier references to it are left unchanged.
	 */
	protected void clearTransaction() {
		setAccount(null);
		setBirthday(null);
		setActiveUser(null);
		taxExemptTransactionDetails = null;
		traceId = null;
		tempTab = null;
		surveyResultIdsSavedForThisTransaction = new HashMap<Integer, SurveyResult>();
		MAIN_FRAME.tablePayments.clear();
		MAIN_FRAME.tableTransactionItems.clear();
		MAIN_FRAME.btnStartTab.setText("Start Tab");
		MAIN_FRAME.btnStartTab.setEnabled(false);
		MAIN_FRAME.btnPrintTab.setEnabled(false);
		MAIN_FRAME.btnPrintPackingList.setEnabled(false);
		MAIN_FRAME.btnAddPayment.setEnabled(false);
		MAIN_FRAME.btnApplyCoupon.setEnabled(false);
		MAIN_FRAME.btnDecreaseQuantity.setEnabled(false);
		MAIN_FRAME.btnIncreaseQuantity.setEnabled(false);
		MAIN_FRAME.btnRemoveItem.setEnabled(false);
		MAIN_FRAME.btnDiscountItem.setEnabled(false);
		MAIN_FRAME.lblTabName.setText("");
		MAIN_FRAME.lblTabLocation.setText("");
		MAIN_FRAME.lblTabCard.setText("");
		MAIN_FRAME.panelTabDetails.setVisible(false);
		MAIN_FRAME.btnCancelTransaction.setEnabled(false);
		updateTotal(false);
		adjustVisibilityForSelectingItems(false);
	}
	
	/**
	 * Adds a scanned sku to the transaction, asking for any serial number, price, sales person,
	 * hookah options or amount it needs; nothing is added when the user lacks access right 36.
	 */
	protected void addItemToPurchase(ItemSku itemSku) {
		LOGGER.info("Adding to transaction -> Item Sku #" + itemSku.getId());
		HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(36);
		if(u != null) {
			TransactionItem item = null;
			SerializedItem si = null;
			// Read before the null check on itemSku below, so a null itemSku fails here rather
			// than being skipped.
			boolean gatherInformationForItem = db.isItemNeedingInformation(itemSku.getItemId());
			if(itemSku != null) {
				ProductType ptForItemSku = ProductType.getProductTypeFromId(itemSku.getProductType(db));
				if(ptForItemSku != null && ptForItemSku.isRecordSerialNumber()) {
					HBItem itemForSku = db.itemGetFromId(itemSku.getItemId());
					if(itemForSku != null) {
						int recordSerialNumber = JOptionPane.showConfirmDialog(
								MAIN_FRAME, 
								"<html>This product type has the ability to specify a serial number.<br><br>Would you like to do that now?", 
								"Record Serial Number?", 
								JOptionPane.YES_NO_OPTION, 
								JOptionPane.QUESTION_MESSAGE);
						
						if(recordSerialNumber == JOptionPane.YES_OPTION) {
							DialogSerialNumberSelect dSN = new DialogSerialNumberSelect(u, null, itemForSku, true, true);
							dSN.setLocationRelativeTo(getActiveWindow());
							dSN.setVisible(true);
							si = dSN.getSerializedItem();
						}
					}
				}
				boolean active = db.itemIsActive(itemSku.getItemId());
				if(!active) {
					PlaySound.playErrorSound();
					JOptionPane.showMessageDialog(getActiveWindow(), "Item was located; however, it is set to inactive.\n\n\nPlease set it to active and confirm the pricing before selling the item.\n\n\nYou can do this by clicking the 'Find Item' tab and scanning it there.");
				}else {
					// Zero-value items skip the price check and are created even with a retail of
					// 0.
					if(SmokeUtils.notAZeroValueItem(itemSku.getItemId())) {
						// A zero retail is accepted only for items whose price is gathered later;
						// otherwise the item details dialog is opened and nothing is added on this
						// pass.
						if(itemSku.getRetail() == 0) {
							if(gatherInformationForItem) {
								item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
							}else {
								JOptionPane.showMessageDialog(getActiveWindow(), "There is no price set for this item. Please set price first!");
								try {
									DialogItemDetails d = new DialogItemDetails(u,true, itemSku.getItemId());
									d.setLocationRelativeTo(getActiveWindow());
									d.setVisible(true);
									HBItem actualItem = d.getLastSavedItem();
									if(null != actualItem) {
										updateItemTable(actualItem.getId().intValue());
									}
								} catch (ExceptionUser ex) {
									JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
								}
							}
						}else {
							item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
						}
					}else {
						item = TransactionItem.createTransactionItem(itemSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
					}
				}
			}
							
			if(item != null) {
				String transactionNote = db.itemGetTransactionNote(itemSku.getItemId());
				if(transactionNote != null && transactionNote.length() > 0) {
					LOGGER.info("SPECIAL NOTE FOR ITEM: '" + transactionNote + "'");
					Utils.showMessageWarning(MAIN_FRAME, "Transaction Note for Item:", "SPECIAL NOTE FOR ITEM:<br>" + transactionNote);
				}
				
				// Blocks an ordinary item with no positive retail price; items needing extra
				// information and item id -99 are let through so their price can be set here or
				// elsewhere.
				if(SmokeUtils.notAZeroValueItem(item.getItemId()) && !gatherInformationForItem && !(item.getItemRetail() > 0) && item.getItemId() != -99) {
					JOptionPane.showMessageDialog(getActiveWindow(), "No price set. Item not added!");
				}else {
					// Loops until a sales person is chosen, but only when the setting says the
					// employee doing the transaction is not used for sales; the cigar branch below
					// reads cigarSalesPerson.getId() and relies on this loop having filled it.
					while(!SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction() && cigarSalesPerson == null) {
						setHumidorSalesPerson(u);
					}
					
					boolean proceed = checkIfAllowedToProceedWithAddingItemBasedOnBirthday(item);
					LOGGER.info(item.getItemRetail() + " - " + item.getItemSkuRetail());
					
					if(proceed && u != null){
						int feedback = 0;
						
						// Asks only when the remaining amount is exactly 0 while both items and
						// payments exist, which is the state of a paid but unfinished transaction.
						if(((Double) MAIN_FRAME.txtRemainingAmount.getValue()) == 0 && MAIN_FRAME.tableTransactionItems.getRowCount() > 0 && MAIN_FRAME.tablePayments.getRowCount() > 0) {
							feedback = JOptionPane.showConfirmDialog(
									MAIN_FRAME,
									"<html><center>It appears that you had a transaction that payments were added, <br>but not completed. Do you want to add this item to the existing transaction?<html>", 
									"Do you really want to add this?", 
									JOptionPane.YES_NO_OPTION, 
									JOptionPane.QUESTION_MESSAGE);
						}
						
						// feedback stays 0 when no confirm dialog was shown, and 0 is also
						// YES_OPTION, so the item is added by default and only a "No" answer skips
						// it.
						if(feedback == 0) {
							if(SmokeUtils.notAZeroValueItem(item.getItemId()) && !gatherInformationForItem) {
								// Once a virtual gift card is on the transaction, no ordinary item
								// may be added to it.
								boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
								if(!hasVirtualGiftCard) {
									
									if(ProductType.isCigar(item.getProductType()) && !SMoKEMetaData.salesEmployeeUseEmployeeDoingTransaction()) {
										item.setSalesEmployeeId(cigarSalesPerson.getId());
									}else {
										item.setSalesEmployeeId(u.getId());
									}
									
									if(SMoKEMetaData.isHookah(item.getItemId())) {
										
										if(hookahBuilder == null) {
											setHookahBuilder();
										}
										
										if(hookahBuilder != null) {
											HookahStatus hs = null;
											
											if(SystemAccess.isSMoKEManayunk()) {
												DialogHookahSelectionSMoKE d = new DialogHookahSelectionSMoKE(u, hookahBuilder);
												d.setLocationRelativeTo(getActiveWindow());
												d.setVisible(true);
												hs = d.getHookahStatus();
											}else {
												DialogHookahSelection d = new DialogHookahSelection(u, hookahBuilder);
												d.setLocationRelativeTo(getActiveWindow());
												d.setVisible(true);
												hs = d.getHookahStatus();
											}
											
											if(null != hs) {
												
												// The scanned hookah item is replaced by the basic
												// or premium item chosen in the dialog, so the
												// original item never reaches the table.
												if(hs.isBasic()) {
													HBItem hookahBasic = db.itemGetFromId(10005863);
													item = TransactionItem.createTransactionItem(hookahBasic.getMasterSku(), u.getId().intValue(),taxExemptTransactionDetails != null, si);
												}else {
													HBItem hookahPremium = db.itemGetFromId(10005862);
													item = TransactionItem.createTransactionItem(hookahPremium.getMasterSku(), u.getId().intValue(),taxExemptTransactionDetails != null, si);
												}
												
												// Hookahs are always credited to the employee doing
												// the transaction, even when a separate cigar sales
												// person is in use.
												item.setSalesEmployeeId(u.getId());
												item.setHookahStatus(hs);
												addItemToTransactionTable(2915, u, item);
												
												for(Integer i : hs.getUpgrades()) {
													HBItem upgradeItem = db.itemGetFromId(i);
													ItemSku masterSku = upgradeItem.getTransactionSku(true);
													TransactionItem tabItemUpgrade = TransactionItem.createTransactionItem(masterSku, u.getId().intValue(),taxExemptTransactionDetails != null, si);
													// Upgrades on a premium hookah are discounted by
													// 100%, so they appear on the receipt at no charge;
													// on a basic hookah they are charged at full retail.
													if(!hs.isBasic()) {
														tabItemUpgrade.setDiscountPercentage(1.0);
														tabItemUpgrade.setDiscountReason("MANUALLY SET - PREMIUM HOOKAH");
													}
													addItemToTransactionTable(2924, u, tabItemUpgrade);
												}
												
												if(hs.getDisposableHoseCount() > 0) {
													ItemSku hoseIS = db.itemSkuGetFromId(21971);
													
													if(null != hoseIS) {
														TransactionItem hoses = TransactionItem.createTransactionItem(hoseIS, u.getId().intValue(),taxExemptTransactionDetails != null, si);
														try {
															// The hose count is set before the hoses are added;
															// if the quantity cannot be raised the hoses are
															// left off and only the stack trace is printed.
															hoses.setItemSkuQuantity(hs.getDisposableHoseCount());
															addItemToTransactionTable(2937, u, hoses);
														} catch (ExceptionCannotIncreaseQuantity e) {
															e.printStackTrace();
														}
													}
												}
											}
										}else {
											JOptionPane.showMessageDialog(getActiveWindow(), "Hookah not added. Must select a hookah builder.");
										}
									}else {
										addItemToTransactionTable(2950, u, item);
									}
								}else {
									JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add an item to a transaction with an Gift Card already on it.");
								}
							}else if(gatherInformationForItem) {
								// Item -107 is a customer discount; the user needs access right 7
								// or an override before a discount amount can be entered.
								if(item.getItemId() == -107) {
									HBAccess a = SystemAccess.allowed(7, u);
									boolean allow = a.isTrue();
									
									if(!allow) {
										// Not allowed, see if someone would override this
										allow = HBAccess.processFailure(a);
									}
									
									if(allow) {
										// Determine how much we want to discount the order
										TransactionNumbers tn = updateTotal(false);
										// The discount is limited to the range 0 to the current
										// subtotal, so the order total cannot go below zero.
										DialogDoubleInput d = new DialogDoubleInput(u, "How much of a discount?", null, 0.00, tn.getSubTotal());
										d.setLocationRelativeTo(getActiveWindow());
										d.setVisible(true);
										
										// Ok, we have the result
										Double discount = d.getInputtedDouble();
										if(null != discount) {
											String s = "Customer Discount [" + Constants.CURRENCY.format(discount) + "]";
											item.setItemName(s);
											item.setSalesEmployeeId(u.getId());
											// The discount is stored as a negative retail, so a
											// 5.00 discount becomes a line of -5.00.
											item.setItemSkuRetail(-1 * discount);	// Set the discount here
											addItemToTransactionTable(2980, u, item);
										}
										
									}
								}else {
									DialogCostRetailNameNotesInput d = new DialogCostRetailNameNotesInput(u, item.getItemName(), null);
									d.setLocationRelativeTo(getActiveWindow());
									d.setVisible(true);
									Double amount = d.getRetail();
									String name = d.getName();
									String notes = d.getNotes();
									Double cost = d.getCostForItem();
									
									// With no cost entered the cost equals the retail, so this
									// line adds no margin.
									if(cost == null) {
										cost = amount;
									}
									
									if(null != amount) {
										item.setItemName(name);
										item.setSalesEmployeeId(u.getId());
										item.setNotes(notes);
										item.setItemSkuRetail(amount);
										item.setCost(cost);
										addItemToTransactionTable(3001, u, item);
									}
								}
							}else if(item.getItemId() == -109) {
								
								// Automatic Gratuity
								Utils.showMessageError("Automatic Gratuity is not something you can add to the transaction.<br><br>Please use the Gratuity button.");
								
							}else if(item.getItemId() == -100) {
								// Gratuity/Tip
								TransactionNumbers tn = updateTotal(false);
								double transactionAmount = tn.getTotal();
								DialogGratuity d = new DialogGratuity(u, transactionAmount);
								d.setLocationRelativeTo(getActiveWindow());
								d.setVisible(true);
								Double g = d.getGratuity();
								
								if(null != g) {
									// Type 1 means the value is a fraction of the total: 0.18 on a
									// total of 50.00 gives 9.00 and the name "18% Gratuity".
									if(d.getGratuityType() == 1) {
										double grat = Utils.round((transactionAmount * g.doubleValue()));
										String gratString = ((int) Utils.round(g.doubleValue() * 100).doubleValue()) + "% Gratuity";
										item.setItemName(gratString);
										item.setSalesEmployeeId(u.getId());
										item.setItemSkuRetail(grat);
										addItemToTransactionTable(3027, u, item);
									}else if(d.getGratuityType() == 0) {
										// Divides by the transaction total, so a total of 0 gives
										// an infinite or undefined percentage in the name.
										double tipPercentage = Utils.round((g.doubleValue() / transactionAmount));
										String gratString = Constants.CURRENCY.format(g) + " Gratuity [" + Constants.PERCENTAGE.format(tipPercentage) + "]";
										item.setItemName(gratString);
										item.setSalesEmployeeId(u.getId());
										item.setItemSkuRetail(g);
										addItemToTransactionTable(3027, u, item);
									}
								}
								
							}else if(item.getItemId() == -2) {
								// Gift Card
								if(account == null) {
									int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "Do you want to attach the Gift Card to an account?", "Attach to Account?",JOptionPane.YES_NO_OPTION);
									if(fb == JOptionPane.YES_OPTION) {
										account = MiscFunctions.accountFinderSelect(u);
									}
								}
								
								// The gift card is saved as on tab before its line is added, so it
								// is stored even if the transaction is later cancelled.
								GiftCard giftCard = createGiftCard(u, account);
								if(null != giftCard) {
									item.setItemName(Constants.CURRENCY.format(giftCard.getInitialValue()) + " GIFT CARD");
									item.setNotes(giftCard.getGiftCardId());
									item.setSalesEmployeeId(u.getId());
									item.setItemSkuRetail(giftCard.getInitialValue());
									giftCard.setOnTab(true);
									giftCard.updateOrInsert(db);
									addItemToTransactionTable(3051, u, item);
								}
							}else if(AccountLevel.isMembership(item.getItemId())) {
								AccountLevel accountLevel = null;
								
								if(account == null) {
									account = MiscFunctions.accountFinderSelect(u);
								}
								
								if(account != null) {
									// Finds the membership level sold by this item; if no active
									// level matches, accountLevel stays null and the comparison
									// below fails.
									for(AccountLevel m : AccountLevels.getActiveAccountLevels().values()) {
										if(item.getItemId().equals(m.getItemId())) {
											accountLevel = m;
											break;
										}
									}
									
									LOGGER.info(account.toString() + " -> Current Membership Level: " + account.getAccountLevel());
									// The account's current level must be among the active levels,
									// otherwise the toString call below fails.
									AccountLevel accountCurrenMembershipLevel = AccountLevels.getActiveAccountLevels().get(account.getAccountLevel());
									LOGGER.info(account.toString() + " -> Current Membership Level: " + accountCurrenMembershipLevel.toString());
									
									// Same level already: proceed without asking
									int accountMatchesMembership = JOptionPane.YES_OPTION;
									
									if(!accountCurrenMembershipLevel.getId().equals(accountLevel.getId())) {
										accountMatchesMembership = JOptionPane.showConfirmDialog(MAIN_FRAME,
												"<html>" + 
												account.getFirstName() + " " + 
												account.getLastName() + 
												" is currently set as a '" + 
												accountCurrenMembershipLevel.getName() + 
												"' Member.<br><br>Would you like to change them to a '" +
												accountLevel.getName() + 
												"' Member?</html>",
												"Change Membership?",
												JOptionPane.YES_NO_OPTION);
									}
									
									if(accountMatchesMembership == JOptionPane.YES_OPTION) {
										setAccount(account);
										boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
										if(hasVirtualGiftCard) {
											JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add an item to a transaction with a Virtual Gift Card already on it.");
										}else {
											item.setSalesEmployeeId(u.getId());
											addItemToTransactionTable(3111, u, item);
										}
									}
								}else {
									JOptionPane.showMessageDialog(getActiveWindow(), "Must select an account to attach the membership.");
								}
								
							}else {
								
								// Is this a virtual gift card kind of thing?. Check to see if other items are on the transaction
								if(MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
									JOptionPane.showMessageDialog(getActiveWindow(), "Cannot add a Virtual Gift Card to a transaction with other items already on it.");
								}else {
									if(account == null) {
										HBAccount a = MiscFunctions.accountFinderSelect(u);
										setAccount(a);
									}
									
									if(null != account) {
										
										double virtualGiftCardBalance = account.getVirtualGiftCardBalance();
										
										String message = "How much would you like to add to the Virtual Gift Card?\r\n" + 
												"Current Balance: " + Constants.CURRENCY.format(virtualGiftCardBalance);
										
										DialogDoubleInput dAccountIncrease = new DialogDoubleInput(
												u,
												message,
												null,
												0.00,
												null);
										dAccountIncrease.setLocationRelativeTo(getActiveWindow());
										dAccountIncrease.setVisible(true);
										Double amount = dAccountIncrease.getInputtedDouble();
										if(null != amount && amount > 0) {
											item.setSalesEmployeeId(u.getId());
											item.setItemSkuRetail(amount);
											item.setItemName("Virtual Gift Card - Account: " + account.toString());
											item.setAccountId(account.getId());
											addItemToTransactionTable(3147, u, item);
										}else {
											setAccount(null);
										}
									}
								}
							}
							
							// Discounts are recalculated after every added item, unless a virtual gift card is on the transaction
							boolean hasVirtualGiftCard = MAIN_FRAME.tableTransactionItems.hasVirtualGiftCard();
							if(!hasVirtualGiftCard) {
								applyDiscounts();
							}
							updateTotal(false);
						}
						
						if(MAIN_FRAME.tableTransactionItems.getRowCount() > 0) {
							MAIN_FRAME.btnPrintTab.setEnabled(true);
							MAIN_FRAME.btnPrintPackingList.setEnabled(true);
							MAIN_FRAME.btnStartTab.setEnabled(true);
							MAIN_FRAME.btnAddPayment.setEnabled(true);
							MAIN_FRAME.btnApplyCoupon.setEnabled(true);
							Utils.selectLastRow(MAIN_FRAME.tableTransactionItems);
						}
					}
					
					// Item -108 is out-of-state shipping; the question is asked even if the item
					// was not added, and only when the transaction is not tax exempt yet.
					if((item.getItemId() == -108) && (taxExemptTransactionDetails == null)) {
						int fb = JOptionPane.showConfirmDialog(MAIN_FRAME, "Is this being shipped out of state?", "Out Of State Shipping", JOptionPane.YES_NO_OPTION);
						if(fb == JOptionPane.YES_OPTION) {
							makeTaxExempt();
						}
					}
				}
			}
		}
		
		// Focus returns to the search box on every path, so the next scan goes there.
		MAIN_FRAME.txtSearchBox.requestFocusInWindow();
	}
}
