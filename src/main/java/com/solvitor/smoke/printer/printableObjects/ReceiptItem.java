/*
 * Builds the receipt text for one transaction line from a TransactionItem. The constructor copies
 * the name, price, quantity, total and taxes, and picks a single note: a discount note, the item's
 * own notes for two special item ids, and a TLI prefix for refunds. getLines then turns that state
 * into printable strings: one line for items with id -100 or -109, otherwise a name line and a
 * quantity/price line, plus optional inventory location lines. The other getters read the wrapped
 * item directly.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.transaction.RefundItem;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;

import java.util.ArrayList;
import java.util.LinkedList;

public class ReceiptItem {

    private TransactionItem item = null;
    private String name = null;
    private double itemRetail = 0;
    private int quantity = 0;
    private double total = 0;
    private String receiptNotes = null;
    private boolean hasSerialNumber = false;
    private LinkedList<TransactionLineItemTax> taxes = new LinkedList<TransactionLineItemTax>();

    public ReceiptItem(TransactionItem tempItem) {
        this.item = tempItem;
        this.name = tempItem.getItemName();
        this.itemRetail = tempItem.getItemRetail();
        this.quantity = tempItem.getItemSkuQuantity();
        this.total = tempItem.getTotal();
        this.taxes  = tempItem.getSalesTax();

        // A discount note is written only when getDiscountDollars is negative and the type is "$"
        // or "%"; any other type leaves the note null.
        if (tempItem.getDiscountDollars() < 0){
            if (tempItem.getDiscountType().equals("$")){
                receiptNotes = "Orig "+ Constants.CURRENCY.format(tempItem.getItemRetail()) +" - " + Constants.CURRENCY.format(Math.abs(tempItem.getDiscountDollars())) + " Discount";
            }
            else if (tempItem.getDiscountType().equals("%")){
                receiptNotes = "Orig "+ Constants.CURRENCY.format(tempItem.getItemRetail()) +" - " + Constants.PERCENTAGE.format(tempItem.getDiscountPercentage()) + " Discount";
            }
        }

        // Runs after the discount check, so for item ids -1 and -2 the item's own notes replace
        // any discount note.
        if (tempItem.getItemId() == -1 || tempItem.getItemId() == -2){
            receiptNotes = tempItem.getNotes();
        }

        // Applied last, so the "TLI= <id>" prefix goes in front of whichever note was chosen
        // above.
        if (tempItem instanceof RefundItem && tempItem.getId() != null){
            receiptNotes = "TLI= " + tempItem.getId() + receiptNotes;
        }

        if (tempItem.getSerializedItem() != null){
            hasSerialNumber = true;
        }
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }


    public String getSerialNumber(){
        if (item.getSerializedItem() != null){
            return "  SN: " + item.getSerializedItem().getSerialNumber();
        }
        return null;
    }


    /**
     * @return the taxes
     */
    public LinkedList<TransactionLineItemTax> getTaxes() {
        return taxes;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return receiptNotes;
    }


    @Override
    public String toString() {
        return "ReceiptItem [item=" + item + ", name=" + name + ", itemRetail=" + itemRetail + ", quantity=" + quantity
                + ", total=" + total + ", discountNotes=" + receiptNotes + "]";
    }

    public int getItemId() {
        return item.getItemId();
    }

    public int getItemSkuId() {
        return item.getItemSkuId();
    }

    public String getBrand() {
        String brand = item.getBrandName();
        // Names of 19 or more characters are cut to their first 18.
        if (brand != null && brand.length() >= 19 ){
            brand = brand.substring(0, 18);
        }
        return brand;
    }


    private String getLine1(boolean printBrand) {
        String line1 = getName();

        // Capping the name at 37 characters means the length is always below 44 below, so the
        // brand always gets at least 4 characters.
        if (line1.length() > 37){
            line1 = line1.substring(0, 37);
        }

        if (printBrand){
            if (line1.length() < 44 ){
                // room left on the line for "brand | "
                int availibleSpace = 44 - line1.length() - 3;

                // Example: a 30-character name leaves 44 - 30 - 3 = 11 characters, so an
                // 18-character brand is cut to 11 and the line stays within 44.
                if (availibleSpace > 0 && getBrand() != null){
                    String brand = getBrand();
                    // getBrand can return null, in which case the line is printed without a
                    // brand.
                    if (brand.length() > availibleSpace){
                        brand = brand.substring(0, availibleSpace);
                    }
                    line1 = brand + " | " + line1;
                }
            }
        }

        return line1;
    }

    private String getLine3() {
        return "    " + getItemId() + "|" + getItemSkuId();
    }

    private ArrayList<InventoryLocationForItemSku> getLine4() {
        // May return null, which getLines checks before looping.
        return item.getLocation(1);
    }

    private String getLine2(boolean printPrice) {
        StringBuffer line2String = new StringBuffer();
        if (printPrice){
            line2String.append(Utils.padLeft(ReceiptMainClass.ITEM_NAME_LENGTH, " " + item.getPackagingTypeWithQuantity() + " -> "));
            line2String.append(Utils.padLeft(3,String.valueOf(this.quantity)));
            line2String.append(" @ ");
            // The unit price is worked out from the total rather than taken from itemRetail, e.g.
            // a total of 12.00 over quantity 3 prints 4.00.
            line2String.append(Utils.padLeft(8,Constants.CURRENCY.format((total/quantity))));
            line2String.append(" = ");
            line2String.append(Utils.padLeft(9,Constants.CURRENCY.format(total)));
        }
        else{
            // Without prices the line is just the quantity padded to 4 and the packaging text.
            line2String.append(Utils.padLeft(4,String.valueOf(this.quantity)));
            line2String.append(" -> " + item.getPackagingTypeWithQuantity());
        }
        return line2String.toString();
    }


    public ArrayList<String> getLines(boolean printPrice, boolean printSkuLocation) {

        ArrayList<String> lines = new ArrayList<>();
        // These two item ids print on one line, with the name padded to 32 (38 - 6) columns and
        // the total after " = ", and get no brand or quantity line.
        if (item.getItemId() == -100 || item.getItemId() == -109) {
            lines.add(Utils.padRight(38 - 6, getLine1(false)) + " = " + Utils.padLeft(9, Constants.CURRENCY.format(total)));
        }
        else{
            lines.add(getLine1(true));
            lines.add(getLine2(printPrice));
        }

        // Each inventory location gets its own line, indented by eight spaces.
        if (printSkuLocation){
            ArrayList<InventoryLocationForItemSku> skus = getLine4();
            if (skus !=null){
                for (InventoryLocationForItemSku invSku : skus){
                    lines.add("        "+invSku.getInventoryLocation());
                }
            }

        }
        return lines;
    }


    public boolean hasSerialNumber() {

        return hasSerialNumber;

    }

}
