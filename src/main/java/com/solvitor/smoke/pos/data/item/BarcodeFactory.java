/*
 * Manages item sku barcodes by classifying numbers, looking them up, moving them between skus, and
 * generating new numbers in the internal range. Each barcode is a long, read or written through
 * the shared static db. Linking changes write ItemSkuBarcodeHistory rows alongside the barcode
 * record. New barcodes are "4" plus 11 counter digits plus a check digit. The counter is cached in
 * static fields and written to a property only now and then. An interactive path asks the user
 * whether to link an unknown barcode, lets them pick an item and a sku, and saves the link.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.barcodes.CheckDigitCalculator;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BarcodeFactory {

    protected static final Logger LOGGER = LogManager.getLogger();

    private static DatabaseAccessLocal db = SmokeUtils.getDB();
    
    /**
     * Only the leading digit is checked, not the length, so this is not the exact negation of
     * isSolvitorBAEBarcode. For example, 412 gives false here and also false there.
     */
    public static boolean isNotSolvitorBAEBarcode(long barcode) {
        String barcodeString = String.valueOf(barcode);
        if(barcodeString.startsWith("4")) { return false; }
        return true;        
    }
    
    public static boolean isSolvitorBAEBarcode(long barcode) {
        String barcodeString = String.valueOf(barcode);
        // A long has no leading zeros, so a code written with a leading 0 has fewer digits here
        // and fails the 13-digit check.
        if     (    barcodeString.length() != 13  ) { return false; }
        if(    ! ( barcodeString.startsWith("4") )) { return false; }
        return true;                
    }
    
    public static boolean isPrintable(long barcode) {
        String barcodeString = String.valueOf(barcode);
        if     (    barcodeString.length() != 13  ) { return false; }
        return true;                
    }
    
    /**
     * Long.parseLong throws NumberFormatException for non-numeric text.
     */
    public static ItemSkuBarcode getBarcodeIfExists(String barcode, Integer itemSkuIdToIgnore) {
        return getBarcodeIfExists(Long.parseLong(barcode), itemSkuIdToIgnore);
    }
    
    public static ItemSkuBarcode getBarcodeIfExists(Long barcode, Integer itemSkuIdToIgnore) {
        // A null barcode is only logged and is still passed on to the lookup.
        if(barcode == null) { LOGGER.info("barcode is null"); }
        return db.itemSkuBarcodeGet(barcode, itemSkuIdToIgnore);
    }

    public static boolean isBarcodeBeingUsedAlready(Long barcode, Integer itemSkuIdToIgnore) {
        ItemSkuBarcode isb = getBarcodeIfExists(barcode, itemSkuIdToIgnore);
        return isb != null;
    }
    
    public static void setBarcodeToAvailable(Integer userId, Long barcode) {
        setBarcodeToNewItemSku(userId, barcode, null, true);
    }
    
    public static ItemSkuBarcode setBarcodeToNewItemSku(HBUser user, Long barcode, Integer newItemSkuId, boolean overrideIfInUse) {
        Integer userId = null;
        if(user != null) { userId = user.getId(); }
        return setBarcodeToNewItemSku(userId, barcode, newItemSkuId, overrideIfInUse);
    }
    
    public static ItemSkuBarcode setBarcodeToNewItemSku(HBUser user, String barcode, Integer newItemSkuId, boolean overrideIfInUse) {
        // Unlike the HBUser/Long overload, this one calls user.getId() directly, so user must not
        // be null.
        return setBarcodeToNewItemSku(user.getId(), Long.parseLong(barcode), newItemSkuId, overrideIfInUse);
    }
    
    public static ItemSkuBarcode setBarcodeToNewItemSku(Integer userId, String barcode, Integer newItemSkuId, boolean overrideIfInUse) {
        return setBarcodeToNewItemSku(userId, Long.parseLong(barcode), newItemSkuId, overrideIfInUse);
    }
        
    /**
     * When a record exists and overrideIfInUse is true, a removal history row is written and the
     * record is moved to newItemSkuId. When no record is found, or overrideIfInUse is false, a new
     * record is built and saved. An add history row follows whenever a change was made and the
     * target sku is not null.
     */
    public static ItemSkuBarcode setBarcodeToNewItemSku(Integer userId, Long barcode, Integer newItemSkuId, boolean overrideIfInUse) {
    
        ItemSkuBarcode isb = getBarcodeIfExists(barcode, null);

        boolean isbAdded = false;
        
        if(isb != null && overrideIfInUse) {
            
            // A barcode with no sku counts as different. If it is already on newItemSkuId, nothing
            // is written and isbAdded stays false.
            if(isb.getItemSkuId() == null ? true : ! isb.getItemSkuId().equals(newItemSkuId)) {
                isbAdded = true;
                // history modification type: 0 = unlinked, 2 = relinked to another item sku
                int modification = 0;
                if(newItemSkuId != null) { modification = 2; }
                ItemSkuBarcodeHistory isbhRemove = new ItemSkuBarcodeHistory(isb, userId, modification);
                isbhRemove.updateOrInsert(db);
                isb.setItemSkuId(newItemSkuId);
                isb.updateOrInsert(db);            
            }
            
        } else {
            isb = new ItemSkuBarcode(barcode, newItemSkuId, true);
            isb.updateOrInsert(db);
            isbAdded = true;
        }
        
        // Unlinking (newItemSkuId null) records only the removal row. For example, moving a
        // barcode from sku 5 to sku 7 writes a type 2 row and then a type 1 row.
        if(isbAdded && newItemSkuId != null) {        
            ItemSkuBarcodeHistory isbhAdd = new ItemSkuBarcodeHistory(isb, userId, 1);
            isbhAdd.updateOrInsert(db);
        }
        
        return isb;
        
    }
    
    /**
     * Each check asks SystemAccess about one barcode access code. The Integer overloads below do
     * the same using only a user id.
     */
    public static boolean userCanUnlockPreviouslyBarcode(HBUser user) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED, user).isTrue(); }
    public static boolean userCanAddManufacturerBarcode (HBUser user) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_ADD_MANUFACTURER     , user).isTrue(); }
    public static boolean userCanDeleteBarcode          (HBUser user) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_DELETE_BARCODE       , user).isTrue(); }
    public static boolean userCanGenerateSystemBarcode  (HBUser user) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE, user).isTrue(); }
    
    public static boolean userCanUnlockPreviouslyBarcode(Integer userId) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED, userId).isTrue(); }
    public static boolean userCanAddManufacturerBarcode (Integer userId) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_ADD_MANUFACTURER     , userId).isTrue(); }
    public static boolean userCanDeleteBarcode          (Integer userId) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_DELETE_BARCODE       , userId).isTrue(); }
    public static boolean userCanGenerateSystemBarcode  (Integer userId) { return SystemAccess.allowed(AC.AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE, userId).isTrue(); }

    /**
     * These are the same four access codes that the userCan methods check.
     */
    public static ArrayList<Integer> getAccesses() {
        ArrayList<Integer> accesses = new ArrayList<Integer>();
        accesses.add(AC.AC_ITEM_BARCODE_ADD_MANUFACTURER     );
        accesses.add(AC.AC_ITEM_BARCODE_DELETE_BARCODE       );
        accesses.add(AC.AC_ITEM_BARCODE_GENERATE_SYSTEM_BARCODE);
        accesses.add(AC.AC_ITEM_BARCODE_UNLOCK_PREVIOUSLY_USED       );
        return accesses;
    }

    /**
     * Returns null when generate finds no free number. user must not be null.
     */
    public static ItemSkuBarcode generateBarcode(HBUser user, int itemSkuId, HashSet<Long> barcodesToNotUse) {
        ItemSkuBarcode isb = null;
        Long barcode = generate(itemSkuId, barcodesToNotUse);
        if(barcode != null) {
            isb = setBarcodeToNewItemSku(user.getId(), barcode, itemSkuId, true);
        }
        return isb;
    }
    
    /**
     * Cached counter for the generator. The second field holds the value last written to the
     * property, which setStartingPoint uses to decide when to save.
     */
    private static Long startingPointForGenerator      = null;
    private static Long lastSavedStartingPointForGenerator = null;
        
    public static Long getStartingPoint() {
        if(startingPointForGenerator == null) {
            // Loaded once per process. If the property is missing, it defaults to 1.
            startingPointForGenerator = SMoKEProperties.getLongValueSpecifyValueIfMissing("PROPERTY_BARCODE_GENERATOR_STARTING_POINT", 1l);
            lastSavedStartingPointForGenerator = startingPointForGenerator;
        }
        return startingPointForGenerator;
    }
    
    public static void setStartingPoint(Long newStartingPointForGenerator) {
        startingPointForGenerator = newStartingPointForGenerator;
        // The value is saved only when it is more than 10 past the last saved value. For example,
        // with 100 saved, 111 is written while 110 stays in memory.
        // lastSavedStartingPointForGenerator must be set first, which getStartingPoint does.
        if(startingPointForGenerator - lastSavedStartingPointForGenerator > 10) {            
            SMoKEProperties.setValue("PROPERTY_BARCODE_GENERATOR_STARTING_POINT", startingPointForGenerator);
            lastSavedStartingPointForGenerator = startingPointForGenerator;
        }
    }
        
    // searches upward from the last starting point for a free barcode and moves the starting point (storing it for future generations)    
    private static Long generate(int itemSkuIdToIgnore, HashSet<Long> barcodesToNotUse) {        
        // 99999999999 is the largest 11-digit value, so "4" plus the padded counter plus one check
        // digit always gives 13 digits, matching isSolvitorBAEBarcode. For example, i = 42 gives
        // "400000000042" followed by its check digit.
        for(long i = getStartingPoint(); i <= 99999999999L; i++) {
            String s = "4" + Utils.padLeft(11, String.valueOf(i), "0");
            int cd = CheckDigitCalculator.getDigit(s);
            long barcode = Long.parseLong(s + cd);
            boolean exists = isBarcodeBeingUsedAlready(barcode, itemSkuIdToIgnore);
            // The caller's exclusion set is checked only after the database finds no record. A
            // null set means no exclusions.
            if(!exists && barcodesToNotUse != null) { exists = barcodesToNotUse.contains(barcode); }
            if(!exists) {
                // The counter is set to i, not i + 1, so the next call rechecks this number first
                // and skips it once it is saved.
                setStartingPoint(i);
                return barcode; 
            }
        }
        return null;
    }
    
    public static ItemSku itemSkuGetFromBarcode(String barcodeString) {
        // An unparseable string becomes null, and that null is still passed to the lookup.
        return itemSkuGetFromBarcodex(cleanBarcodeStringToLong(barcodeString));
    }

    /**
     * Looks up the item sku linked to the given barcode.
     */
    public static ItemSku itemSkuGetFromBarcodex(Long barcode) {
        return db.barcodeFactoryItemSkuGetFromBarcode(barcode);
    }

    /**
     * Trims the string, drops a trailing "[CR]" and parses it; returns null if it is not a number.
     */
    public static Long cleanBarcodeStringToLong(String barcodeString) {
        Long barcode = null;
        if (barcodeString != null) {
            try {
                // Upper-casing means "[cr]" is matched too. replace removes every "[CR]", not only
                // the trailing one, so " 123[cr] " becomes 123.
                barcodeString = barcodeString.strip().toUpperCase();
                if (barcodeString.endsWith("[CR]")) {
                    barcodeString = barcodeString.replace("[CR]", "");
                }
                barcode = Long.parseLong(barcodeString);
            } catch (NumberFormatException e) {
                // not a number: null is returned
            }
        }
        return barcode;
    }
    
    public static ItemSku linkBarcodeToItemSku(Component c, HBUser user, String barcode) {
        Long barcodeLong = cleanBarcodeStringToLong(barcode);
        // Text that does not parse returns null without showing any dialog.
        if(barcodeLong == null) { return null; }
        return linkBarcodeToItemSku(c, user.getId(), barcodeLong);
    }
    
    public static ItemSku linkBarcodeToItemSku(Component c, HBUser user, long barcode) {
        return linkBarcodeToItemSku(c, user.getId(), barcode);
    }
    
    /**
     * Returns null unless the user chooses to link, picks an item, and picks a sku. In that case
     * the barcode is saved with override on, so it is taken from any sku that held it.
     */
    public static ItemSku linkBarcodeToItemSku(Component c, Integer userId, long barcode) {
        ItemSku selectedItemSku = null;
        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add("Do not Link");
        buttons.add("Link Barcode to Item");
        String message = "No Item was found with this barcode!<br><br>Do you want to link it to an Item now?";
        int option = Utils.getUserResponseCustom(c, "Barcode not Found", message, buttons, 0);
        // Option 1 is "Link Barcode to Item", the second button added above.
        if(option == 1) {
            HBUser u = SMoKEMetaData.getUserById(userId);
            // This repeats until SystemAccess returns a user.
            while(u == null) { u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(36); }
            DialogFindItem d = new DialogFindItem(u, 1, null, null, 1);
            d.setLocationRelativeTo(c);
            d.setVisible(true);
            // getItem is read after setVisible returns, and null means no item was chosen.
            HBItem item = d.getItem();
            if(item != null) {
                // Keys are packaging labels, so a later sku with the same label replaces the
                // value. The key keeps its first insertion position, so the transaction sku and
                // master sku stay listed first.
                LinkedHashMap<String, HBObject> buttonsItemSkus = new LinkedHashMap<String, HBObject>();
                ItemSku isTrans = item.getTransactionSku(true);
                buttonsItemSkus.put(isTrans.getPackagingTypeWithQuantity(), isTrans);
                ItemSku isMaster = item.getMasterSku();
                buttonsItemSkus.put(isMaster.getPackagingTypeWithQuantity(), isMaster);
                for(ItemSku is : item.getItemSkus().values()) {
                    buttonsItemSkus.put(is.getPackagingTypeWithQuantity(), is);
                }
                String messageItemSku = "Which Item Sku is this barcode for?";
                selectedItemSku = (ItemSku) Utils.getUserResponseCustom(c, "Which Item Sku?", messageItemSku, buttonsItemSkus, 0);
                if(selectedItemSku != null) {
                    ItemSkuBarcode isb = BarcodeFactory.setBarcodeToNewItemSku(userId, barcode, selectedItemSku.getId(), true);
                    // After the save, the new record is also added to the selected ItemSku object.
                    selectedItemSku.barcodeAdd(isb);
                }            
            }
        }
        return selectedItemSku;    
    }

    public static HashMap<Long, ItemSkuBarcode> getBarcodesForItemSku(Integer itemSkuId) {
        return db.itemSkuBarcodesGetForItemSku(itemSkuId);
    }
    
    /**
     * Collects only the barcode numbers from the map returned for this sku.
     */
    public static HashSet<Long> getBarcodesForItemSkuBarcodesOnly(Integer itemSkuId) {
        HashSet<Long> barcodes = new HashSet<Long>();
        for(ItemSkuBarcode isb : BarcodeFactory.getBarcodesForItemSku(itemSkuId).values()) {
            barcodes.add(isb.getBarcode());
        }
        return barcodes;        
    }
        
}
