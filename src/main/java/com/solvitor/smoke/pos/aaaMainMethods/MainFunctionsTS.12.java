package com.solvitor.smoke.pos.aaaMainMethods;

import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSButtonUpdater;
import com.solvitor.modules.smsModule.data.threads.callbacks.CallbackThreadSMSStats;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackAddItemToTransaction;
import com.solvitor.smoke.pos.data.callbacks.CallbackJTableTransactionItemAllowEdits;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.survey.SurveyOption;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogCouponApply;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainFunctionsTS implements CallbackAddItemToTransaction, CallbackMainFunctions, CallbackJTableTransactionItemAllowEdits, CallbackThreadSMSButtonUpdater, CallbackThreadSMSStats {
  private static final Logger LOGGER = LogManager.getLogger();

  public DatabaseAccessLocal db = new DatabaseAccessLocal("Main Functions");

  private HashMap<Integer, SurveyResult> surveyResultIdsSavedForThisTransaction = new HashMap<>();

  private HBAccount account = null;
  private TaxExemptTransactionDetails taxExemptTransactionDetails = null;
  private Tab tempTab = null;

  ///////////////////////////////////////////////////////
  private static MainTouchScreen MAIN_FRAME = null;

  /**
   * Asks each configured survey question at most once per transaction. A question is skipped when
   * it is restricted to accounts and there is no account, or when a result already exists for the
   * tab, the account, or this transaction. Results saved before an account was known get that
   * account filled in later.
   */
  private void checkSurveys(boolean startOfTransaction) {

    HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(51);
    if (u != null) {
      Integer accountId = null;
      Integer tabId = null;

      if (account != null) {
        accountId = account.getId();

        //Handle any surveys saved for this transaction that we now have the accountId on.
        for (SurveyResult sr : surveyResultIdsSavedForThisTransaction.values()) {
          if (sr.getAccountId() == null) {
            sr.setAccountId(accountId);
            db.surveyResultUpdateWithAccountId(sr.getId(), accountId);

            SurveyOption so = db.surveyOptionGetForSurveyOptionId(sr.getSurveyOptionId());
            if (so.getTagId() != null) {
              TagLink tl = new TagLink(accountId, so.getTagId());
              tl.updateOrInsert(db);
            }
          }
        }
      }
      if (tempTab != null) {
        tabId = tempTab.getId();
      }

      //Handle current surveys/questions.
      for (SurveyQuestion sq : SMoKEMetaData.getSurveys(startOfTransaction)) {
        boolean alreadyHaveResult = false;
        if (sq.isOnlyAskAccounts() && account == null) {
          alreadyHaveResult = true;
        }

        if (!alreadyHaveResult && tabId != null) {
          alreadyHaveResult = null != db.surveyResultGetForTabId(tabId, sq.getId());
        }

        if (!alreadyHaveResult) {
          // The lookup is made even when accountId is null, so how a null account is treated
          // depends on the database method.
          Integer surveyResultForAccount = db.surveyResultGetForAccountForSurvey(accountId, sq.getId());
          if (surveyResultForAccount != null) {
            alreadyHaveResult = true;
          }
        }

        if (!alreadyHaveResult && surveyResultIdsSavedForThisTransaction.containsKey(sq.getId())) {
          alreadyHaveResult = true;
        }

        if (!alreadyHaveResult) {
          DialogSelectOption d = new DialogSelectOption(u, sq.getName(), sq.getQuestion(), sq.getOptionsMap(), sq.includeOther(), true);
          d.setLocationRelativeTo(getActiveWindow());
          d.setVisible(true);
          if (d.getSelectedOption() != null) {
            SurveyResult sr = new SurveyResult(null, sq.getId(), d.getSelectedOption(), d.getOtherReason(), accountId, tabId, u.getId());
            int surveyResultId = db.surveyResultInsert(sr);
            sr.setId(surveyResultId);

            if (accountId != null) {
              SurveyOption so = sq.getOptions().get(d.getSelectedOption());
              if (so.getTagId() != null) {
                TagLink tl = new TagLink(accountId, so.getTagId());
                tl.updateOrInsert(db);
              }
            }
            // Only results with neither an account nor a tab are held in memory. Results stored
            // against a tab or account are found again through the database checks above.
            if (accountId == null && tabId == null) {
              surveyResultIdsSavedForThisTransaction.put(sr.getSurveyId(), sr);
            }
          }
        }
      }
    }
  }

  public void printCustomReceiptLabel() {
    JOptionPane.showMessageDialog(getActiveWindow(), "Not implemented yet.");

    boolean proceed = false;
    if (proceed) {

      HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogCouponApply.class));
      try {
        DialogTextInput dText = new DialogTextInput(u, "Text?", "What do you want it to say?", null);
        dText.setLocationRelativeTo(getActiveWindow());
        dText.setVisible(true);
        String text = dText.getText();
        if (text != null) {

          DialogIntegerInput d = new DialogIntegerInput(u, "How many do you want to print?");
          d.setLocationRelativeTo(getActiveWindow());
          d.setVisible(true);
          Integer i = d.getInputtedInteger();
          if (i != null) {

            JOptionPane.showMessageDialog(getActiveWindow(), "Not implemented yet.");
          }
        }
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(getActiveWindow(), ex.getMessage());
      }
    }
  }

  public void applyCoupon() {
    // Only one coupon line is allowed per transaction. The button is also disabled once a coupon
    // is added.
    boolean hasCoupon = MAIN_FRAME.tableTransactionItems.hasCoupon();
    if (hasCoupon) {
      JOptionPane.showMessageDialog(getActiveWindow(), "Only 1 coupon allowed per transaction.");
    } else {

      HBUser u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(SystemAccess.getAccessFunctionId(DialogCouponApply.class));
      if (u != null) {
        // Recalculates totals first so the dialog and the minimum-amount checks see the current
        // total.
        TransactionNumbers tn = updateTotal(false);
        DialogCouponApply d = new DialogCouponApply(u, tn.getTotal(), account, MAIN_FRAME.tableTransactionItems.getProductTypesOnTransaction());
        d.setLocationRelativeTo(getActiveWindow());
        d.setVisible(true);

        Coupon c = d.getCoupon();
        // The dialog may change the account, so the account is taken from the dialog even when no
        // coupon is returned.
        setAccount(d.getAccount());

        if (c != null) {

          String couponText = "";

          //Add a new generic item for the coupon.
          HBItem itemCouponMaster = db.itemGetFromId(-99);
          ItemSku itemSkuCoupon = itemCouponMaster.getTransactionSku(true);
          // The coupon line is marked tax exempt whenever tax-exempt details are present for this
          // transaction.
          TransactionItem itemCoupon = TransactionItem.createTransactionItem(itemSkuCoupon, u.getId(), taxExemptTransactionDetails != null, null);

          double couponValue = 0;
          String reasonNotApplied = "";

          if (c.getDiscountType() == 1) {
            //Discount: $ Amount Off Coupon
            //Actual Discount: Lowest Of: Total Items Coupon is Valid For, Coupon Value.
            //If coupon allows other discounts, then discount is lowest of: Total Items Coupon is Valid For + Total Items Coupon is Valid For that are already discounted, Coupon Value.

            couponValue = c.getDiscount();
            double valueOfItemsValidOnCoupon = 0;
            double valueOfItemsValidOnCouponAlreadyDiscounted = 0;
            boolean invalidItems = false;

            for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
              TransactionItem item = e.getValue();
              if (c.itemIsValid(item)) {
                // A line with any existing percentage discount counts toward the "already
                // discounted" pool at its discounted total. Undiscounted lines count at retail
                // times quantity, rounded per line. Example: 3 × 2.50 adds 7.50.
                if (item.getDiscountPercentage() == 0) {
                  valueOfItemsValidOnCoupon += Utils.round(item.getItemRetail() * item.getQuantity());
                } else {
                  valueOfItemsValidOnCouponAlreadyDiscounted += item.getTotal();
                }
              } else {
                invalidItems = true;
              }
            }
            if (invalidItems) {
              // The "valid for" text is prepended so it comes first in the message, ahead of the
              // <br>-separated reasons added later.
              reasonNotApplied = c.getValidForString() + reasonNotApplied;
            }
            boolean minimumMet = true;
            // A null or non-positive required amount means there is no minimum. The comparison
            // uses the transaction total computed before the coupon dialog.
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
              }
            }
            if (minimumMet) {
              if (c.allowOtherDiscounts()) {
                // The dollar-off amount is capped at the value of the items it can apply to.
                // Example: a 10.00 coupon with 6.00 of valid items applies 6.00.
                double total = valueOfItemsValidOnCoupon + valueOfItemsValidOnCouponAlreadyDiscounted;
                if (total < couponValue) {
                  couponValue = total;
                }
                // This text only reaches the user when couponValue ends up at zero, since the
                // message is shown only in that case.
                reasonNotApplied += "<br>Coupon allows other discounts, but there are no items valid with this coupon.";
              } else {
                if (valueOfItemsValidOnCoupon < couponValue) {
                  couponValue = valueOfItemsValidOnCoupon;
                }
                reasonNotApplied += "<br>Coupon not valid on items with discounts.";
              }
            } else {
              couponValue = 0;
              reasonNotApplied += "<br>Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
            }
            // The dollar-off branch keeps couponValue positive and negates it only when setting
            // the line retail. So this test uses > 0, while the percentage branches test < 0.
            if (couponValue > 0) {
              //Add line item for coupon.
              itemCoupon.setItemName(c.getCode() + " - COUPON - " + Constants.CURRENCY.format(c.getDiscount()) + " off [" + Constants.CURRENCY.format(couponValue) + " applied]");
              itemCoupon.setItemSkuRetail(couponValue * -1);

              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "$", 0.0, 0.0, itemCoupon.getItemName());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + itemCoupon.getItemName());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("Add Coupon", itemCoupon);

              updateTotal(false);

              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          } else if (c.getDiscountType() == 0) {
            //Discount: % Amount Off Coupon
            //Actual Discount: Sum Discount Applied To ALL Valid Items
            couponText = c.getCode() + " - COUPON - " + Constants.PERCENTAGE.format(c.getDiscount()) + " off";

            boolean minimumMet = true;
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
                reasonNotApplied = "Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
              }
            }
            if (minimumMet) {

              boolean maxDiscountOccurred = false;

              //If not allowing other discounts, set all discounts to 0 before applying coupon.
              if (!c.allowOtherDiscounts()) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();
                  item.setDiscountPercentage(0.0);
                  updateLineItem(row, item);
                }
                updateTotal(false);
              }

              boolean invalidItems = false;
              for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                if (!maxDiscountOccurred) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();

                  if (c.itemIsValid(item)) {
                    double discountForItem = c.getDiscount();
                    item.setDiscountPercentage(discountForItem);
                    couponValue += item.getDiscountDollars();
                    String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", discountForItem, discountForItem, couponText);
                    item.setDiscountReason(dTag);
                    LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());

                    updateLineItem(row, item);
                    tn = updateTotal(false);

                    if (c.getDiscountMaximum() != null) {
                    }
                    if (maxDiscountOccurred) {
                      reasonNotApplied += "<br>Max discount of " + Constants.CURRENCY.format(c.getDiscountMaximum()) + " was reached for coupon.";
                    }

                  } else {
                    invalidItems = true;
                  }
                }
              }
              if (invalidItems) {
                reasonNotApplied = c.getValidForString() + reasonNotApplied;
              }
            }
            // Percentage coupons accumulate getDiscountDollars() from each discounted item, so
            // couponValue here is expected to be negative when anything was discounted. Zero means
            // no valid item was found, or the minimum transaction amount was not met, and the user
            // is then shown the reasons.
            if (couponValue < 0.0) {
              //Add coupon discount line item.
              itemCoupon.setItemName(couponText + " [" + Constants.CURRENCY.format(couponValue) + " applied]");
              itemCoupon.setSalesEmployeeId(u.getId());
              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", 0.0, 0.0, c.getCode());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("COUPON APPLIED: " + dTag + " | COUPON: " + c.getCode());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("apply coupon", itemCoupon);

              updateTotal(false);

              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          } else if (c.getDiscountType() == 2) {
            //Discount: % Amount Off Coupon
            //Actual Discount: Applied to the lowest priced valid item with a quantity of 1
            couponText = c.getCode() + " - COUPON - " + Constants.PERCENTAGE.format(c.getDiscount()) + " off";

            boolean minimumMet = true;
            if (c.getRequiredTransactionAmount() != null && c.getRequiredTransactionAmount() > 0) {
              if (c.getRequiredTransactionAmount() > tn.getTotal()) {
                minimumMet = false;
                reasonNotApplied = "Coupon requires a minimum transaction amount of " + Constants.CURRENCY.format(c.getRequiredTransactionAmount()) + ".";
              }
            }
            if (minimumMet) {

              boolean maxDiscountOccurred = false;

              //If not allowing other discounts, set all discounts to 0 before applying coupon.
              if (!c.allowOtherDiscounts()) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  TransactionItem item = e.getValue();
                  Integer row = e.getKey();
                  item.setDiscountPercentage(0.0);
                  updateLineItem(row, item);
                }
                updateTotal(false);
              }

              //Determine valid item with lowest price.
              Integer rowToDiscount = null;
              // Sentinel starting price. A valid quantity-1 item priced at or above 1000000 is
              // never chosen.
              double lowest = 1000000;
              for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                TransactionItem item = e.getValue();
                Integer row = e.getKey();
                // Only lines with a quantity of exactly 1 can be chosen, so a valid item with a
                // quantity of 2 is never discounted by this coupon type.
                if (c.itemIsValid(item) && item.getQuantity() == 1) {
                  if (item.getItemRetail() < lowest) {
                    rowToDiscount = row;
                    lowest = item.getItemRetail();
                  }
                }
              }

              //Apply discount to selected item.
              boolean invalidItems = false;
              if (rowToDiscount != null) {
                for (Map.Entry<Integer, TransactionItem> e : MAIN_FRAME.tableTransactionItems.getItemsWithRowNumbers().entrySet()) {
                  if (!maxDiscountOccurred) {
                    TransactionItem item = e.getValue();
                    Integer row = e.getKey();

                    // Compares Integer objects by reference. The boxed keys are equal here only
                    // when both refer to the same instance, which for Integer values outside the
                    // small cached range depends on the map returning the same object.
                    if (row == rowToDiscount) {
                      double discountForItem = c.getDiscount();
                      item.setDiscountPercentage(discountForItem);
                      couponValue += item.getDiscountDollars();
                      String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", discountForItem, discountForItem, couponText);
                      item.setDiscountReason(dTag);
                      LOGGER.trace("DISCOUNT ADJUSTED: " + dTag + " | ITEM: " + item.getItemName());

                      updateLineItem(row, item);
                      updateTotal(false);

                      // tn is the snapshot from before this item was discounted, and it is not
                      // reassigned inside the loop below. The loop keeps testing that same
                      // snapshot, so the maximum check sees no effect from each 1% step.
                      if (c.getDiscountMaximum() != null && tn.getDiscount() > c.getDiscountMaximum()) {
                        while (true) {
                          // Each pass lowers the percentage by one point and recomputes the line.
                          // It stops once the condition fails or the percentage reaches 0. A
                          // discount of 20 takes at most 20 passes.
                          if (tn.getDiscount() > c.getDiscountMaximum() && discountForItem > 0) {
                            //... Adjust discount...
                            maxDiscountOccurred = true;

                            //Reduces discount by 1% at a time.
                            discountForItem--;
                            item.setDiscountPercentage(discountForItem);
                            updateLineItem(row, item);
                            updateTotal(false);
                          } else {
                            break;
                          }
                        }
                      }
                      if (maxDiscountOccurred) {
                        reasonNotApplied += "<br>Max discount of " + Constants.CURRENCY.format(c.getDiscountMaximum()) + " was reached for coupon.";
                      }
                    } else {
                      invalidItems = true;
                    }
                  }
                }
              }
              if (invalidItems) {
                reasonNotApplied = c.getValidForString() + reasonNotApplied;
              }
            }
            // As in the percentage branch, a negative couponValue means the chosen row was
            // discounted. Zero means no row qualified, or the minimum was not met.
            if (couponValue < 0.0) {
              //Add coupon discount line item.
              itemCoupon.setItemName(couponText + " [" + Constants.CURRENCY.format(couponValue) + " applied]");
              itemCoupon.setSalesEmployeeId(u.getId());
              String dTag = SmokeUtils.buildDiscountTagOther("SYSTEM COUPON", "%", 0.0, 0.0, c.getCode());
              itemCoupon.setDiscountReason(dTag);
              LOGGER.trace("COUPON APPLIED: " + dTag + " | COUPON: " + c.getCode());
              itemCoupon.setNotes(c.getCode());

              MAIN_FRAME.tableTransactionItems.addItem("apply coupon", itemCoupon);

              updateTotal(false);

              MAIN_FRAME.btnApplyCoupon.setEnabled(false);
            } else {
              JOptionPane.showMessageDialog(getActiveWindow(), "<html>'" + c.getCode() + "' Coupon Code not applied!<br>" + reasonNotApplied);
            }

          }
        }
      }
    }
  }

  public void changeTabDetailsGetTab() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(37);
      if (null != u) {
        Tab tab = (Tab) hbo;
        changeTabDetails(u, tab);
        // Re-sorts the tab list after editing, because the details may change the order.
        updateTabOrder();
      }
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  public void sendSMSForTab() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      Tab tab = (Tab) hbo;
      if (tab.getAccountId() != null) {
        sendSMS(null, tab.getAccountId());
      } else {
        JOptionPane.showMessageDialog(getActiveWindow(), "No account associated with tab.");
      }
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  public void viewTabNotes() {
    HBObject hbo = MAIN_FRAME.tableTabs.getSelectedObject();
    if (hbo != null) {
      Tab tab = (Tab) hbo;
      viewTabNotes(null, tab);
      updateTabOrder();
    } else {
      JOptionPane.showMessageDialog(getActiveWindow(), "Must select a tab.");
    }
  }

  @Override
  public void viewTabNotes(HBUser u, Tab tab) {

    // With no user passed in, this falls back to the active user without making that user the
    // active one.
    if (u == null) {
      u = SystemAccess.getUserUseActiveUserButDontSetActiveUser(AC.AC_TRANSACTION_TAB_NOTES_VIEW);
    }
    if (null != u && SystemAccess.checkAndProcessFailure(AC.AC_TRANSACTION_TAB_NOTES_VIEW, u)) {
      // Users without add rights still see the notes, but read-only.
      boolean editable = SystemAccess.allowed(AC.AC_TRANSACTION_TAB_NOTES_ADD, u).isTrue();
      DialogTextInput d = new DialogTextInput(u, "Tab Notes", "Notes for Tab", tab.getNotes(), editable);
      d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
      d.setVisible(true);
      // Saving runs even if the text was not changed. An empty entry clears the notes to null.
      String notes = d.getTextReturnNullIfEmpty();
      tab.setNotes(notes);
      tab.updateOrInsert(db);
    }
  }

  @Override
  public void weatherUpdate() {
    // With no internet, or with weather tracking off, the stored weather is left unchanged but the
    // label is still refreshed.
    if (SmokeUtils.isConnectedToInternet()) {
      LOGGER.info("UPDATING WEATHER...");

      if (SMoKEMetaData.trackWeather()) {
        LatLong ll = SMoKEMetaData.getLatLong();
        Weather weather = Utils.getWeatherOfLatLong(ll);
        SmokeUtils.weatherSet(weather);
      }
    }
    updateWeatherLabel();
  }

}
