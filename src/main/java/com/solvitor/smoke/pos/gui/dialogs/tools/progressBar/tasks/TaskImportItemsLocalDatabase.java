/*
 * Parses a comma-separated item file into import rows for the local store database, or saves rows
 * that were parsed earlier. The constructor chooses the mode. With file lines, doInBackground
 * turns each line into an ItemForImport, looks for a matching existing item and adds the row to
 * the table, then shows any collected errors in a dialog. With only a table, it saves the selected
 * rows, records their quantity on hand and counts the outcomes in the fields read by the getters.
 * The static helpers read one 1-based column from a split line.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForImport;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class TaskImportItemsLocalDatabase extends TaskForProgressBar {

    /**
     * Stays -1 unless the parsing constructor sets it; it is passed on to item creation while
     * parsing and to the quantity record while saving.
     */
    private int userId = -1;

    private HBTable table = null;
    private ArrayList<String> fileLines = null;
    private boolean buyByCaseSellIndividually = true;
    private Integer defaultItemsPerSku = null;
    private ProductType defaultProductType = null;
    private String defaultBrand = null;

    /**
     * Column positions are 1-based indexes into a comma-split line, and null means the file has no
     * such column; getString subtracts 1 before indexing.
     */
    private Integer cProductType = null;
    private Integer cBrand = null;
    private Integer cItemPart1 = null;
    private Integer cItemPart2 = null;
    private Integer cTS_QOH = null;
    private Integer cMS_IPS = null;
    private Integer cMS_Cost = null;
    private Integer cMS_Retail = null;
    private Integer cMS_Markup = null;
    private Integer cMS_ManfSku = null;
    private Integer cMS_Barcode = null;
    private Integer cTS_Cost = null;
    private Integer cTS_IPS = null;
    private Integer cTS_Markup = null;
    private Integer cTS_ManfSku = null;
    private Integer cTS_Barcode = null;
    private Integer cLength = null;
    private Integer cRingGauge = null;

    private boolean createProductTypeIfItDoesntExist = false;

    private ArrayList<String> errors = new ArrayList<>();

    /**
     * Leaves fileLines null, so doInBackground takes the save branch; table must not be null
     * because its row count is read for the title.
     */
    public TaskImportItemsLocalDatabase(HBTable table) {
        super("Updating Store Database with " + table.getRowCount() + " Imported Items", "");
        this.table = table;
    }

    /**
     * Sets fileLines, so doInBackground takes the parsing branch; if table is null, parsed rows
     * are not kept and only their errors are reported.
     */
    public TaskImportItemsLocalDatabase(int userId, HBTable table, ArrayList<String> fileLines,
            boolean buyByCaseSellIndividually, Integer defaultItemsPerSku, ProductType defaultProductType,
            String defaultBrand, Integer cProductType, Integer cBrand, Integer cItemPart1, Integer cItemPart2,
            Integer cTS_QOH, Integer cMS_IPS, Integer cMS_Cost, Integer cMS_Retail, Integer cMS_Markup,
            Integer cMS_ManfSku, Integer cMS_Barcode, Integer cTS_Cost, Integer cTS_IPS, Integer cTS_Markup,
            Integer cTS_ManfSku, Integer cTS_Barcode, Integer cLength, Integer cRingGauge,
            boolean createProductTypeIfItDoesntExist) {
        super("Parsing CSV File for Import Items", "");
        this.userId = userId;
        this.table = table;
        this.fileLines = fileLines;
        this.buyByCaseSellIndividually = buyByCaseSellIndividually;
        this.defaultItemsPerSku = defaultItemsPerSku;
        this.defaultProductType = defaultProductType;
        this.defaultBrand = defaultBrand;

        this.cProductType = cProductType;
        this.cBrand = cBrand;
        this.cItemPart1 = cItemPart1;
        this.cItemPart2 = cItemPart2;
        this.cTS_QOH = cTS_QOH;
        this.cMS_IPS = cMS_IPS;
        this.cMS_Cost = cMS_Cost;
        this.cMS_Retail = cMS_Retail;
        this.cMS_Markup = cMS_Markup;
        this.cMS_ManfSku = cMS_ManfSku;
        this.cMS_Barcode = cMS_Barcode;
        this.cTS_Cost = cTS_Cost;
        this.cTS_IPS = cTS_IPS;
        this.cTS_Markup = cTS_Markup;
        this.cTS_ManfSku = cTS_ManfSku;
        this.cTS_Barcode = cTS_Barcode;
        this.cLength = cLength;
        this.cRingGauge = cRingGauge;

        this.createProductTypeIfItDoesntExist = createProductTypeIfItDoesntExist;
    }

    /**
     * Only the save branch fills these; itemSelected is the number of selected rows when that pass
     * starts.
     */
    int itemsNew = 0, itemsUpdated = 0, itemsFailed = 0, itemsImported = 0, itemSelected = 0;

    public int getItemsNew() {
        return itemsNew;
    }

    public int getItemsUpdated() {
        return itemsUpdated;
    }

    public int getItemsFailed() {
        return itemsFailed;
    }

    public int getItemsImported() {
        return itemsImported;
    }

    public int getItemSelected() {
        return itemSelected;
    }

    @Override
    public Void doInBackground() {
        setLogTaskUpdates(false);

        try {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            setProgress(2);

            if (fileLines != null) {
                // Clearing first makes a repeated parse replace the earlier rows instead of
                // appending to them.
                if (table != null)
                    table.clear();

                // Brand cache shared by every line, keyed by brand name: HBItem.create receives
                // it, and each parsed brand is put back so later lines with the same name can
                // reuse it.
                HashMap<String, Brand> brands = new HashMap<>();

                // i is the 1-based line number handed to HBItem.create and used for progress and
                // the early-abort test.
                int i = 1;
                setTotalToProcess(fileLines.size());
                for (String line : fileLines) {
                    // After a cancel, the loop keeps running but skips every remaining line, so
                    // the error dialog below can still appear.
                    if (canceled)
                        continue;

                    setAmountProcessed("Lines Processed", true, i);

                    try {
                        if (i == 2) {
                            LOGGER.info("LINE " + i);
                        }

                        ItemForImport itemForImport = HBItem.create(false, userId, db, buyByCaseSellIndividually,
                                defaultItemsPerSku, defaultProductType, defaultBrand, i, line, brands, cProductType,
                                cBrand, cItemPart1, cItemPart2, cTS_QOH, cMS_IPS, cMS_Cost, cMS_Retail, cMS_Markup,
                                cMS_ManfSku, cMS_Barcode, cTS_Cost, cTS_IPS, cTS_Markup, cTS_ManfSku, cTS_Barcode,
                                cLength, cRingGauge, createProductTypeIfItDoesntExist);

                        // The line is split again here because the match lookups below read
                        // barcode and manufacturer SKU columns directly, using the same column
                        // numbers as the parser.
                        String[] s = line.split(",");

                        Long masterSku_barcode = getBarcode(cMS_Barcode, s);
                        Long transactionSku_barcode = getBarcode(cTS_Barcode, s);

                        HBItem itemParsed = itemForImport.getItemParsed();

                        brands.put(itemParsed.getBrand().getName(), itemParsed.getBrand());

                        HBItem item = null;
                        Integer itemId;

                        // How the existing item was matched: 0 not found, 1 name and brand, 2 master sku barcode,
                        // 3 master sku manf sku, 4 transaction sku barcode, 5 transaction sku manf sku
                        Integer itemFoundBy = 0;
                        // Goes from a barcode to its SKU row and then to the owning item id.
                        String barcodeQuery = "select itemId from itemsku where id in (select itemSkuId from itemskubarcode where barcode = ?)";

                        // Match order is master SKU barcode, transaction SKU barcode, master SKU
                        // manufacturer SKU, transaction SKU manufacturer SKU, then name and brand;
                        // each step runs only while nothing has matched. For example, a row whose
                        // barcodes are unknown but whose transaction manufacturer SKU exists ends
                        // with itemFoundBy 5.
                        if (masterSku_barcode != null) {
                            itemId = db.getIntegerResult(barcodeQuery, masterSku_barcode);

                            if (itemId != null) {
                                item = db.itemGetFromId(itemId);
                                itemFoundBy = 2;
                            }
                        }

                        if (item == null && transactionSku_barcode != null) {
                            itemId = db.getIntegerResult(barcodeQuery, transactionSku_barcode);

                            if (itemId != null) {
                                item = db.itemGetFromId(itemId);
                                itemFoundBy = 4;
                            }
                        }

                        String manfSkuQuery = "select itemId from itemSku where manfSku = ?";
                        if (item == null && cMS_ManfSku != null) {
                            String masterSku_manfSku = getString(cMS_ManfSku, s);

                            if (masterSku_manfSku != null) {
                                itemId = db.getIntegerResult(manfSkuQuery, masterSku_manfSku);

                                if (itemId != null) {
                                    item = db.itemGetFromId(itemId);
                                    itemFoundBy = 3;
                                }
                            }
                        }

                        if (item == null && cTS_ManfSku != null) {
                            String transactionSku_manfSku = getString(cTS_ManfSku, s);

                            if (transactionSku_manfSku != null) {
                                itemId = db.getIntegerResult(manfSkuQuery, transactionSku_manfSku);

                                if (itemId != null) {
                                    item = db.itemGetFromId(itemId);
                                    itemFoundBy = 5;
                                }
                            }
                        }

                        if (item == null) {
                            // Last fallback: looks up the item by exact parsed name and brand id.
                            QueryBuilderNew qb = new QueryBuilderNew("cigar");
                            qb.addParam("name = ?", itemParsed.getName());
                            qb.addParam("brandId = ?", itemParsed.getBrandId());
                            item = db.itemGet(qb);

                            if (item != null) {
                                itemFoundBy = 1;
                            }
                        }

                        // Called even when nothing matched (0 and null), so every row carries its
                        // match result into the save pass.
                        itemForImport.setExistingItem(itemFoundBy, item);

                        if (table != null)
                            table.addRow(itemForImport);
                    }
                    catch (ExceptionSmokeBasic e) {
                        // Only ExceptionSmokeBasic is caught per line, so the loop goes on to the
                        // next line; any other exception reaches the outer catch and ends the
                        // whole parse.
                        errors.add(e.getMessageWithOutHTML());
                    }

                    if (errors.size() > 10 && i < 30)
                        break;

                    i++;
                }

                // Errors are joined with HTML breaks and a rule line; the dialog appears only if
                // at least one error was collected.
                String e = "";
                for (String error : errors)
                    e += error + "<br><br>============================<br><br>";

                if (e.length() > 0) {
                    DialogTextInput d = new DialogTextInput((HBUser) SystemAccess.getSolvitorBAEUser(), "ERRORS", "ERRORS",
                            e, false, false, false, null);
                    d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
                    d.setVisible(true);
                }
            } else {
                setTotalToProcess(table.getRowCount());

                int i = 1;
                // Only the selected rows are saved; the count is kept for the caller.
                itemSelected = table.getSelectedRowCount();
                for (HBObject hbo : table.getSelectedObjects()) {
                    if (canceled)
                        continue;

                    setAmountProcessed("Imported Items Saved", true, i++);

                    ItemForImport ifi = (ItemForImport) hbo;
                    // The returned result decides which counter is raised.
                    HBResults hbr = ifi.updateOrInsert(db);

                    if (hbr.successful()) {
                        // QOH is set only for a saved item, and it runs after updateOrInsert so
                        // the item id is available.
                        QOH.setNewQOH(db, DateTime.now(), userId, "CSV Import", ifi.getItemId(), 0, ifi.getQOH());
                        itemsImported++;

                        if (hbr.isNew())
                            itemsNew++;
                        else
                            itemsUpdated++;
                    } else {
                        itemsFailed++;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Outside the try, so the task is marked complete even after a failure.
        setComplete();

        return null;
    }

    /**
     * Hyphens are removed before parsing. For example, "012-345" becomes 12345, and the leading
     * zero is lost because the result is a number. A missing, empty or non-numeric cell gives
     * null.
     */
    public static Long getBarcode(Integer c, String[] array) {
        Long l = null;
        String x = getString(c, array);

        if (x != null) {
            x = x.replaceAll("-", "");
            try {
                l = Long.parseLong(x);
            }
            catch (NumberFormatException e) {
            }
        }

        return l;
    }

    /**
     * Gives null for a missing, empty or unparseable cell; when the flag is set, a parsed value is
     * passed through Utils.round.
     */
    public static Double getDouble(boolean roundValueForCurrency, Integer c, String[] array) {
        Double d = null;
        String x = getString(c, array);

        if (x != null) {
            try {
                d = Double.parseDouble(x);

                if (roundValueForCurrency)
                    d = Utils.round(d);
            }
            catch (NumberFormatException e) {
            }
        }

        return d;
    }

    /**
     * Returns defaultValue when the cell is missing, empty or not an integer.
     */
    public static Integer getInt(Integer defaultValue, Integer c, String[] array) {
        Integer i = defaultValue;
        String x = getString(c, array);

        if (x != null) {
            try {
                i = Integer.parseInt(x);
            }
            catch (NumberFormatException e) {
            }
        }

        return i;
    }

    /**
     * c is 1-based, so the length check keeps c - 1 in range. For example, c = 3 with a three-cell
     * array reads array[2], while c = 4 gives null. Empty cells become null, and whitespace is not
     * trimmed.
     */
    public static String getString(Integer c, String[] array) {
        String s = null;

        if (c != null && array.length >= c) {
            s = array[c - 1];

            if (s.length() == 0)
                s = null;
        }

        return s;
    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }

}
