/*
 * Decides whether a transaction gets an automatic gratuity line and builds that line, using store
 * properties that are read once and cached in static fields. Every public method calls load first,
 * and load fills the cache only while the loaded flag is false, so the first call of any method
 * triggers the read and reload forces a new one. getAutomaticTip checks product types first and
 * item ids second, and it builds a line only when tips are accepted and a tip fraction is set.
 * Each setter writes its property back through SMoKEProperties and then updates the cached field,
 * so later reads need no reload.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds an automatic gratuity line when a transaction contains one of the
 * product types in "automatic_tip_product_types" or one of the items in
 * "automatic_tip_items". Tips must be accepted ("print_tip_lines") and an
 * "automatic_tip" amount, stored as a fraction of the total, must be set.
 */
public class AutomaticTipCalculator {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Guards load so the properties are read only once until reload clears it.
     */
    private static boolean loaded = false;
    private static boolean acceptTips = false;
    /**
     * Tip as a fraction of the total, such as 0.18 for 18 percent. It stays null while the
     * property has never been found, and a null value turns automatic tips off.
     */
    private static Double automaticTipAmount = null;
    /**
     * Product type ids and item ids that trigger the tip. An empty set matches nothing.
     */
    private static LinkedHashSet<Integer> productTypes = new LinkedHashSet<>();
    private static LinkedHashSet<Integer> items = new LinkedHashSet<>();
    /**
     * Read from tip_how_to_assign with 1 as the default when the property is missing, and stored
     * and returned as is.
     */
    private static Integer howToAssign = 1;

    /**
     * Returns null when no tip applies. Otherwise it returns a new gratuity line priced at the
     * total times the cached fraction: a total of 50.00 at 0.18 gives 9.00 after Utils.round.
     */
    public static TransactionItem getAutomaticTip(HBUser user, LinkedList<TransactionItem> transactionItems, double total) {
        load();
        TransactionItem tiGratuity = null;

        if (acceptTips) {
            if (automaticTipAmount != null) {
                // Does the order have a product type that will require a gratuity?
                boolean addTip = false;
                for (TransactionItem ti : transactionItems) {
                    // One matching line is enough, so the loop stops at the first hit.
                    if (productTypes.contains(ti.getProductType())) {
                        addTip = true;

                        break;
                    }
                }

                // Does the order have an item that causes a gratuity?
                if (!addTip) {
                    for (TransactionItem ti : transactionItems) {
                        if (items.contains(ti.getItemId())) {
                            addTip = true;

                            break;
                        }

                    }
                }

                if (addTip) {
                    // Looks up item -109 and uses its transaction sku as the base of the gratuity
                    // line.
                    HBItem gratuityItemObject = SmokeUtils.getDB().itemGetFromId(-109);
                    ItemSku itemSku = gratuityItemObject.getTransactionSku(true);
                    double grat = Utils.round(total * automaticTipAmount);
                    // The label shows the same whole percent as the setup screen, so 0.175 shows as "18% Gratuity".
                    String gratString = getAutomaticTipAmountAsInteger() + "% Gratuity";
                    // The name, sales employee and retail price are set after creation. This gives
                    // the line the percent label and the computed amount and credits it to the
                    // given user.
                    tiGratuity = TransactionItem.createTransactionItem(itemSku, user.getId(), true, null);
                    tiGratuity.setItemName(gratString);
                    tiGratuity.setSalesEmployeeId(user.getId());
                    tiGratuity.setItemSkuRetail(grat);

                    tiGratuity.setTypeAutomaticGratuity();
                }
            }
        }
        return tiGratuity;
    }

    public static void reload() {
        // Clearing the flag first makes load read every property again. A property that is now
        // missing keeps its earlier cached value, because the catch blocks only log.
        loaded = false;
        load();
    }

    private static void load() {
        if (!loaded) {
            // Each property is read in its own try block, so one missing setting does not stop the
            // rest from loading.
            try {
                SMoKEProperty spAcceptTips = SMoKEProperties.getProperty("print_tip_lines");
                acceptTips = spAcceptTips.getBooleanValue();
            } catch (Exception ex) {
                LOGGER.info(ex.getMessage());
            }
            try {
                SMoKEProperty sp = SMoKEProperties.getProperty("automatic_tip");
                automaticTipAmount = sp.getDoubleValue();
            } catch (ExceptionPropertyMissing ex) {
                LOGGER.info(ex.getMessage());
            }
            try {
                SMoKEProperty sp = SMoKEProperties.getProperty("automatic_tip_product_types");
                // A missing value becomes an empty string before parsing. The last argument passed
                // to the parser is its message for text it cannot parse.
                String s = sp.getStringValueEmptyStringIfNull();
                productTypes = Utils.convertStringListToLinkedHashSet(s, ",", "Unable to parse Product Types for Automatic Tip.");
            } catch (ExceptionPropertyMissing ex) {
                LOGGER.info(ex.getMessage());
            }
            try {
                SMoKEProperty sp = SMoKEProperties.getProperty("automatic_tip_items");
                String s = sp.getStringValueEmptyStringIfNull();
                items = Utils.convertStringListToLinkedHashSet(s, ",", "Unable to parse Items for Automatic Tip.");
            } catch (ExceptionPropertyMissing ex) {
                LOGGER.info(ex.getMessage());
            }
            howToAssign = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("tip_how_to_assign", 1);
            // The flag is set last. If an uncaught exception escapes above, the flag stays false
            // and the next call tries to load again.
            loaded = true;
        }
    }

    public static boolean doesAcceptTips() {
        load();
        return acceptTips;
    }

    public static Double getAutomaticTipAmount() {
        load();
        return automaticTipAmount;
    }

    public static boolean hasAutoTipOn() {

        // Requires tips to be accepted, a fraction to be set, and at least one product type or
        // item. Each getter calls load, so this works even as the first call made.
        return doesAcceptTips() && (getAutomaticTipAmount() != null) && (getProductTypes().size() > 0 || getItems().size() > 0);
    }

    public static Integer getAutomaticTipAmountAsInteger() {
        load();

        if (automaticTipAmount != null) {
            // Converts the stored fraction back to a percent by rounding, so 0.18 gives 18.
            return (int) Math.round(automaticTipAmount * 100);
        } else {
            return null;
        }
    }

    public static LinkedHashSet<Integer> getProductTypes() {
        load();

        // Returns the cached set itself, so a caller that changes it also changes what
        // getAutomaticTip matches.
        return productTypes;
    }

    public static LinkedHashSet<Integer> getItems() {
        load();
        return items;
    }

    public static void setAcceptTips(boolean acceptTips) {
        // load runs before the cache is changed. Otherwise a first-time load that ran later would
        // replace the new value with the stored one.
        load();
        SMoKEProperty sp = new SMoKEProperty("Receipt Settings", "print_tip_lines", BooleanUtils.toStringTrueFalse(acceptTips), "Whether or not a store accepts tips. [true/false]", 12, true);
        SMoKEProperties.updateOrInsertProperty(sp, true);
        AutomaticTipCalculator.acceptTips = acceptTips;
    }

    public static void setAutomaticTipAmount(Double automaticTipAmount) {
        load();
        if (automaticTipAmount != null) {
            // Callers pass a percent, which is stored as a fraction in both the property and the
            // cache, so 18 becomes 0.18.
            automaticTipAmount = automaticTipAmount / 100;
        }

        SMoKEProperty sp = new SMoKEProperty("Receipt Settings", "automatic_tip", String.valueOf(automaticTipAmount), "The automatic tip when a specific item or product type appear on a transaction", 17, true);
        SMoKEProperties.updateOrInsertProperty(sp, true);
        AutomaticTipCalculator.automaticTipAmount = automaticTipAmount;
    }

    public static void setProductTypes(LinkedHashSet<Integer> productTypes) {
        load();
        // The set is saved as one comma-separated string, the same form load parses back.
        SMoKEProperty sp = new SMoKEProperty("Receipt Settings", "automatic_tip_product_types", Utils.convertCollectionToString(productTypes, ","), "When these product types are on a transaction, an automatic tip is applied.", 17, true);
        SMoKEProperties.updateOrInsertProperty(sp, true);
        AutomaticTipCalculator.productTypes = productTypes;
    }

    public static void setItems(LinkedHashSet<Integer> items) {
        load();
        SMoKEProperty sp = new SMoKEProperty("Receipt Settings", "automatic_tip_items", Utils.convertCollectionToString(items, ","), "When these items are on a transaction, an automatic tip is applied.", 17, true);
        SMoKEProperties.updateOrInsertProperty(sp, true);
        AutomaticTipCalculator.items = items;
    }

    public static Integer getHowToAssign() {
        load();
        return howToAssign;
    }

    public static void setHowToAssign(Integer howToAssign) {
        load();
        // Saved through setValue rather than a full property record.
        SMoKEProperties.setValue("tip_how_to_assign", howToAssign);
        AutomaticTipCalculator.howToAssign = howToAssign;
    }
}
