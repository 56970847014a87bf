/*
 * Broad callback for the main window, built on the title-update contract. It covers status
 * refreshes for hookah statuses, time, weather and menus, and payment queries returning counts or
 * amounts. It also covers adding items by table click, item id or brand button, membership and
 * discount handling, tab detail and note views, SMS sending, and drawer and online-order hooks.
 * Methods that change transaction totals return the resulting TransactionNumbers.
 */
package com.solvitor.smoke.pos.data.callbacks;

import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;

public interface CallbackMainFunctions extends CallbackUpdateTitle {

	void updateHookahStatus(ArrayList<HookahStatus> hookahStatuses);

	void updateTime();
	
	void weatherUpdate();
	
	int getPaymentCount();

	void sendSMS(HBUser user, Integer index);
	
	void triggerOnlineStoreOrderDownloads();

	double getPaymentsOnTransactionComp();

	double getPaymentsOnTransactionVirtualGiftCard();

	void checkDefaultSalesPersons();

	void drawerOpenedSuccessfully();

	boolean checkToSeeIfAccountHasDiscountsOnItems(HBAccount account);

	void hideMainFrame();

	void updateMenus(boolean enabled);

	boolean createTabIfItemsExist();

	boolean isGiftCardOnTransaction();

	void addItemToPurchaseFromTableClick(HBTable table);

	void addItemToPurchaseByItemId(int itemId);

	void brandButtonClicked(Integer id);

	void brandButtonClicked(Integer itemId, Integer suggestedRetailPrice);

	void addMembership(HBUser user, HBAccount account, int id, int feeApplyDuration);

	void changeTabDetails(HBUser user, Tab tab);

	void viewTabNotes(HBUser user, Tab tab);

	TransactionNumbers applyAccountDiscountsFromPaymentWindow(HBAccount account);

	TransactionNumbers discountOrFeeApply(HBUser user, Integer feeDiscountId);

	TransactionNumbers discountOrFeeRemove(HBUser user);

	void checkForForceUpdate();

}
