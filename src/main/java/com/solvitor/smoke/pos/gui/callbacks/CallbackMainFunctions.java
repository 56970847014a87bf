/*
 * Operations one class exposes to other windows. They cover account discounts, hookah status, time
 * and title updates, and adding items by table click or id. They also cover memberships, tab
 * details and notes, weather refresh, SMS sending, online order downloads, and payment count and
 * comp totals.
 */
package com.solvitor.smoke.pos.gui.callbacks;

import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.util.ArrayList;

public interface CallbackMainFunctions {

  TransactionNumbers applyAccountDiscountsFromPaymentWindow(HBAccount hbAccount);
  boolean checkToSeeIfAccountHasDiscountsOnItems(HBAccount hbAccount);

  void updateHookahStatus(ArrayList<HookahStatus> hookahStatuses);

  void updateTime();

  void checkForForceUpdate();

  void addItemToPurchaseFromTableClick(HBTable hbTable);

  void addItemToPurchaseByItemId(int itemID);

  /**
   * Overloaded: this form takes only a classification id, while the next takes a brand id together
   * with its classification id.
   */
  void brandButtonClicked(Integer classificationId);

  void brandButtonClicked(Integer brandId, Integer brandClassificationId);

  void addMembership(
      HBUser selectedUser,
      HBAccount selectedAccount,
      int membershipTierMin,
      int membershipTermDays
  );

  void changeTabDetails(HBUser selectedUser, Tab selectedTab);

  void viewTabNotes(HBUser selectedUser, Tab selectedTab);

  void weatherUpdate();

  void updateTitle();

  int getPaymentCount();

  void sendSMS(HBUser user, Integer transactionId);

  void triggerOnlineStoreOrderDownloads();

  double getCompPaymentsOnTransaction();

}
