/*
 * Parses a comma-separated file into master items for the global master database, or saves a table
 * of master items that were parsed earlier; the constructor chooses the mode. While parsing,
 * MasterItem.create builds each row with a shared brand cache and save set to false, and errors
 * are gathered and shown in a dialog. While saving, every table row is merged into its existing
 * item when there is one and then written. Each saved item's brand is collected, and after the
 * loop each of those brands gets one timestamp update and save.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class TaskImportItemsMasterDatabase extends TaskForProgressBar {

    private HBTable table = null;
    private ArrayList<String> fileLines = null;

    /**
     * Column settings that are passed unchanged to MasterItem.create, which does the column
     * reading.
     */
    private Integer cBrand = null;
    private Integer cItem = null;
    private Integer cItem2 = null;
    private Integer defaultItemsPerSku = null;
    private Integer cMS_IPS = null;
    private Integer cMS_Cost = null;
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
    private Integer cBody = null;
    private Integer cStrength = null;
    private Integer cCountry = null;
    private Integer cWrapper = null;
    private Integer cBinder = null;
    private Integer cFiller = null;

    private ArrayList<String> errors = new ArrayList<>();

    /**
     * Leaves fileLines null, so doInBackground takes the save branch; table must not be null.
     */
    public TaskImportItemsMasterDatabase(HBTable table) {
        super("Updating Master Database with " + table.getRowCount() + " Master Items", "");
        this.table = table;
    }

    public TaskImportItemsMasterDatabase(HBTable table, ArrayList<String> fileLines, Integer cBrand, Integer cItem,
            Integer cItem2, Integer defaultItemsPerSku, Integer cMS_IPS, Integer cMS_Cost, Integer cMS_Markup,
            Integer cMS_ManfSku, Integer cMS_Barcode, Integer cTS_Cost, Integer cTS_IPS, Integer cTS_Markup,
            Integer cTS_ManfSku, Integer cTS_Barcode, Integer cLength, Integer cRingGauge, Integer cBody,
            Integer cStrength, Integer cCountry, Integer cWrapper, Integer cBinder, Integer cFiller) {
        super("Parsing CSV File for Master Items", "");
        this.table = table;
        this.fileLines = fileLines;

        this.cBrand = cBrand;
        this.cItem = cItem;
        this.cItem2 = cItem2;
        this.defaultItemsPerSku = defaultItemsPerSku;
        this.cMS_IPS = cMS_IPS;
        this.cMS_Cost = cMS_Cost;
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
        this.cBody = cBody;
        this.cStrength = cStrength;
        this.cCountry = cCountry;
        this.cWrapper = cWrapper;
        this.cBinder = cBinder;
        this.cFiller = cFiller;
    }

    /**
     * Filled only by the save branch.
     */
    int itemsNew = 0, itemsUpdated = 0, itemsFailed = 0, itemsImported = 0;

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

    @Override
    public Void doInBackground() {
        setLogTaskUpdates(false);

        try {
            DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
            setProgress(2);

            if (fileLines != null) {
                // Clearing first makes a repeated parse replace the earlier rows instead of
                // appending to them.
                if (table != null)
                    table.clear();

                // Brand cache keyed by brand name and shared across lines, so lines with the same
                // brand reuse one MasterBrand.
                HashMap<String, MasterBrand> brands = new HashMap<>();

                int i = 1;
                setTotalToProcess(fileLines.size());
                for (String line : fileLines) {
                    if (canceled)
                        continue;

                    setAmountProcessed("Lines Processed", true, i);

                    try {
                        if (i == 36) {
                            LOGGER.info("LINE " + i);
                        }

                        // False is passed through to MasterItem.create as its save argument, so
                        // parsing only builds rows; the save branch does the writing.
                        boolean save = false;
                            MasterItem miParsed = MasterItem.create(i, line, brands, cBrand, cItem, cItem2,
                                    defaultItemsPerSku, cMS_IPS, cMS_Cost, cMS_Markup, cMS_ManfSku, cMS_Barcode,
                                    cTS_Cost, cTS_IPS, cTS_Markup, cTS_ManfSku, cTS_Barcode, cLength, cRingGauge,
                                    cBody, cStrength, cCountry, cWrapper, cBinder, cFiller, true, save);

                        brands.put(miParsed.getMasterBrand().getBrandName(), miParsed.getMasterBrand());

                        if (table != null)
                            table.addRow(miParsed);
                    }
                    catch (ExceptionSmokeBasic e) {
                        // Only ExceptionSmokeBasic is caught per line; any other exception ends
                        // the whole parse through the outer catch.
                        errors.add(e.getMessageWithOutHTML());
                    }

                    if (errors.size() > 10 && i < 30)
                        break;

                    i++;
                }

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
                // Keyed by brand id, so a brand shared by many saved items is updated only once.
                HashMap<Integer, MasterBrand> brandsToUpdate = new HashMap<>();
                setTotalToProcess(table.getRowCount());

                int i = 1;
                // Every row is walked, not only the selected rows.
                for (HBObject hbo : table.getObjects()) {
                    if (canceled)
                        continue;

                    setAmountProcessed("Master Items Saved", true, i++);

                    MasterItem mi = (MasterItem) hbo;
                    MasterItem miExisting = mi.getExistingItem();

                    // Copies the parsed values onto the existing item and saves that object
                    // instead, so the existing record is updated rather than a second one
                    // inserted.
                    if (miExisting != null) {
                        miExisting.update(mi);
                        mi = miExisting;
                    }

                    HBResults hbr = mi.updateOrInsert(dbG);

                    if (hbr.successful()) {
                        MasterBrand mb = mi.getMasterBrand();
                        // Only brands of items that saved successfully are stamped below.
                        brandsToUpdate.put(mb.getId(), mb);

                        itemsImported++;

                        if (hbr.isNew())
                            itemsNew++;
                        else
                            itemsUpdated++;
                    } else {
                        itemsFailed++;
                    }
                }

                // Runs after all items are saved, giving each touched brand one new lastUpdated
                // time.
                for (MasterBrand mb : brandsToUpdate.values()) {
                    mb.setLastUpdated(DateTime.now());
                    mb.updateOrInsert(dbG);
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

    @Override
    public boolean getShowPercentage() {
        return true;
    }

}
