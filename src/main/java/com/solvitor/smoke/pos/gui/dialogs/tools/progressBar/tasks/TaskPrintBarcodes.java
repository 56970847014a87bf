/*
 * Prints labels for the items selected in a table, as a background progress task. doInBackground
 * first asks the user, through a chain of dialogs, for the label layout, which SKUs to print
 * (master, transaction or both), how many transaction labels to print, and whether to clear each
 * item's reprint flag afterwards. It then walks the selected rows and sends each chosen SKU to one
 * of four print helpers. A helper returns true only when it reached its printer call without an
 * exception, and that result decides whether the item is saved with its reprint flag cleared.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.ArrayList;

public class TaskPrintBarcodes extends TaskForProgressBar{

    /**
     * Its selected objects are the items to print; each one is cast to HBItem, so every selected
     * object must be an HBItem.
     */
    private HBTable t = null;
    /**
     * Passed to BarcodeFactory whenever a SKU has no printable barcode and one has to be created.
     */
    private HBUser user = null;

    public TaskPrintBarcodes(HBUser user, HBTable tableItems) {

        super("Gathering Print Parameters", "");
        setLogTaskUpdates(false);

        this.user = user;
        this.t = tableItems;

    }

    @Override
    public Void doInBackground() {

        try {

            DatabaseAccessLocal db = SmokeUtils.getDB();

            // Find out which type of label they want to print.
            int P_MED_META = 0;
            int P_MED_BARCODE = 1;
            int P_SMALL_PRICING = 2;
            int P_SMALL_BARCODE = 3;

            // The button order must match the P_ constants above, because the answer fb is
            // compared with them by position; choosing the third button gives 2, which is
            // P_SMALL_PRICING. Any other answer matches no branch in the loop, so nothing prints.
            ArrayList<String> buttons = new ArrayList<String>();
            buttons.add("Medium Labels with Metadata");
            buttons.add("Medium Labels with Barcode");
            buttons.add("Small Labels with Pricing");
            buttons.add("Small Labels with Barcode");

            int fb = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "Print?", "Which labels do you want to print?", buttons, 0);

            // Find out which types of SKUs you want to print
            boolean matchQOH = false;
            boolean printMasterSku = false;
            boolean printTransactionSku = false;

            ArrayList<String> buttons2 = new ArrayList<String>();
            buttons2.add("Master Sku/Box");
            buttons2.add("Transaction Sku/Single");
            buttons2.add("Both");

            int fb2 = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "How many?", "Which Item Skus do you want to print?", buttons2, 0);

            // Answer 0 is master only, 1 is transaction only and 2 is both, decoded by this check
            // and the next one; any other answer leaves both flags false and no SKU is printed.
            if (fb2 == 0 || fb2 == 2) {
                printMasterSku = true;
            }

            if (fb2 == 1 || fb2 == 2) {
                printTransactionSku = true;
            }

            // A master SKU always prints one label, so the quantity question only matters for
            // transaction SKUs.
            if (printTransactionSku) {
                // Only ask this question if you are printing a transaction sku
                ArrayList<String> buttons3 = new ArrayList<String>();
                buttons3.add("Just 1");
                buttons3.add("Match the Quantity on Hand");


                int fb3 = Utils.getUserResponseCustom(SmokeUtils.getActiveWindow(), "How many?", "For the Transaction Sku/Single, how many labels do you want to print?", buttons3, 0);

                // With matchQOH set, each item's transaction quantity becomes its own getQOH(); an
                // item with 12 on hand prints 12 single labels, while its master label still
                // prints once.
                if (fb3 == 1) {
                    // Match the quantity on hand
                    matchQOH = true;
                }
            }

            setMajorTaskDescription("Printing Labels...");

            // Total counts one progress step per SKU printed. With 5 selected rows and "Both" it
            // becomes 10, matching the two count++ calls each item makes in the loop.
            int total = t.getSelectedRowCount();

            if (fb2 == 2) {
                // They will print Master and Transaction Sku Barcodes
                total = total * 2;
            }

            // Confirm once printed if they wish to mark the barcode as not needing printed after printing.
            boolean markNotNeedingPrintedIfSuccessful = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "?", "Once printed, mark as not needing printed again?<br><br>If you are only printing in bulk one label for each<br>item, then this is probably a YES.<br><br>If you plan to print a box label for everything and<br>then a single for everything, then click NO. On your<br>final round of printing, click YES.");

            setTotalToProcess(total);
            int count = 0;

            for (HBObject hbo : t.getSelectedObjects()) {

                boolean success = false;

                // Cancellation is checked once per item, before any of that item's labels print,
                // so labels already started for an item finish first. The early return forces the
                // bar to 100 and skips setComplete.
                if (canceled) {
                    // Stop everything
                    setProgressBarValue(100);
                    return null;
                }
                // Else keep going

                HBItem item = (HBItem) hbo;

                // Each layout branch follows the same pattern: master SKU with quantity 1, then
                // transaction SKU with quantity 1 or QOH. Each print advances the progress count
                // by one.
                if (fb == P_SMALL_PRICING) {
                    // Small

                    if (printMasterSku) {
                        setAmountProcessed("Item", true, count++);
                        success = printLabelsSmallWithPricing(item, item.getMasterSku(true), 1);
                    }
                    if (printTransactionSku) {

                        int quantity = 1;
                        if (matchQOH) {
                            quantity = item.getQOH();
                        }

                        setAmountProcessed("Item", true, count++);
                        success = printLabelsSmallWithPricing(item, item.getTransactionSku(true), quantity);
                    }

                } else if (fb == P_SMALL_BARCODE) {
                    // Small

                    if (printMasterSku) {
                        setAmountProcessed("Item", true, count++);
                        success = printLabelsSmallWithBarcode(item, item.getMasterSku(true), 1, true);
                    }
                    if (printTransactionSku) {
                        int quantity = 1;
                        if (matchQOH) {
                            quantity = item.getQOH();
                        }

                        setAmountProcessed("Item", true, count++);
                        success = printLabelsSmallWithBarcode(item, item.getTransactionSku(true), quantity, true);
                    }

                } else if (fb == P_MED_BARCODE) {
                    // Medium

                    if (printMasterSku) {
                        setAmountProcessed("Item", true, count++);
                        success = printLabelsMediumBarcode(item, item.getMasterSku(true), 1, true);
                    }
                    if (printTransactionSku) {
                        int quantity = 1;
                        if (matchQOH) {
                            quantity = item.getQOH();
                        }

                        setAmountProcessed("Item", true, count++);
                        success = printLabelsMediumBarcode(item, item.getTransactionSku(true), quantity, true);
                    }

                } else if (fb == P_MED_META) {
                    // Medium
                    if (printMasterSku) {
                        LOGGER.info("PRINT -> MASTER SKU -> MEDIUM WITH METADATA -> " + item.getName());
                        setAmountProcessed("Item", true, count++);
                        success = printLabelsMediumWithMetaData(item, item.getMasterSku(true), 1, true);
                    }
                    if (printTransactionSku) {
                        LOGGER.info("PRINT -> TRANSACTION SKU -> MEDIUM WITH METADATA -> " + item.getName());
                        int quantity = 1;
                        if (matchQOH) {
                            quantity = item.getQOH();
                        }
                        setAmountProcessed("Item", true, count++);
                        success = printLabelsMediumWithMetaData(item, item.getTransactionSku(true), quantity, true);
                    }
                }

                // The item is saved only when the user chose to mark it and the last print call
                // made for it returned true. The save uses the db fetched before the dialogs.
                if (success) {
                    if (markNotNeedingPrintedIfSuccessful) {
                        item.setReprintLabel(false);
                        item.updateOrInsert(db);
                    }
                }

            }

        } catch (Exception ex) {
            // An exception here ends the whole loop, so later items are not printed; setComplete
            // below still runs.
            ex.printStackTrace();
        }

        setComplete();

        return null;
    }

    @Override
    public boolean getShowPercentage() {
        return true;
    }

    /**
     * A null SKU returns false without printing. Otherwise the SKU's printable barcode is
     * resolved, or created when the flag allows it. Then the brand, the cigar details and the
     * customer-facing price are gathered for the metadata printer.
     */
    protected boolean printLabelsMediumWithMetaData(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
        boolean success = false;

        try {

            if (is != null) {

                ItemSkuBarcode barcode = is.getPrintableBarcode();

                // When this flag is true, a barcode is generated only if the SKU has no printable
                // one. Every caller passes true.
                if (barcode == null && createPrintableBarcodeIfItDoesntHaveOne) {
                    // Create one!
                    barcode = BarcodeFactory.generateBarcode(this.user, is.getId(), null);
                }

                if (barcode != null) {
                    // At this point, there's a printable barcode that represents the intended value

                    Integer brandId = item.getBrandId();
                    String brandName = "";
                    // An item with no brand id prints the fixed text "BRAND UNKNOWN" instead of
                    // looking one up in the brand map.
                    if (brandId == null) {
                        brandName = "BRAND UNKNOWN";
                    } else {
                        brandName = SMoKEMetaData.getBrands().get(brandId).getName();
                    }

                    Double length = null;
                    Integer ringGauge = null;
                    String strength = null;
                    String country = null;

                    // For non-cigars, length, ring gauge, strength and country all stay null and
                    // are passed to the printer as null.
                    if (item.isCigar()) {
                        CigarStrength cs = SMoKEMetaData.getStrengths().get(item.getStrength());
                        // A strength with id 1 is treated like no strength and left null, as is
                        // one missing from the metadata map.
                        if (cs != null && cs.getId() != 1) {
                            strength = cs.getValue();
                        }

                        // Only the item's first country is used; an id missing from the country
                        // map leaves country null.
                        if (item.getCountry().size() > 0) {
                            Country c = SMoKEMetaData.getCountriesInteger().get(item.getCountry().get(0));

                            if (c != null) {
                                country = c.getName();
                            }
                        }

                        length = item.getLength();
                        ringGauge = item.getRingGauge();
                    }

                    double pricing = is.getItemSkuPricingForCustomerFacing(item);

                    // brandName, productName, barcode, length, ringGauge, price, strength, country, qty
                    LabelPrinterMediumWithMetaData.printLabel(brandName, item.getNameShort(), barcode, length, ringGauge, pricing, strength, country, quantity);

                    // Success means only that printLabel returned without throwing.
                    success = true;

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Resolves or creates the printable barcode the same way as the metadata helper. It then sends
     * the item, SKU, barcode and quantity to the box-label printer. It returns false for a null
     * SKU or when no barcode is available.
     */
    protected boolean printLabelsMediumBarcode(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
        boolean success = false;

        try {

            if (is != null) {

                ItemSkuBarcode barcode = is.getPrintableBarcode();

                if (barcode == null && createPrintableBarcodeIfItDoesntHaveOne) {
                    // Create one!
                    barcode = BarcodeFactory.generateBarcode(this.user, is.getId(), null);
                }

                if (barcode != null) {
                    // At this point, there's a printable barcode that represents the intended value

                    LabelPrinterBox.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));

                    success = true;
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Same barcode handling as the medium barcode helper, but the label goes to the stick printer
     * instead of the box printer.
     */
    protected boolean printLabelsSmallWithBarcode(HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
        boolean success = false;

        try {

            if (is != null) {

                ItemSkuBarcode barcode = is.getPrintableBarcode();

                if (barcode == null && createPrintableBarcodeIfItDoesntHaveOne) {

                    // Create one!
                    barcode = BarcodeFactory.generateBarcode(this.user, is.getId(), null);
                }

                if (barcode != null) {
                    // At this point, there's a printable barcode that represents the intended value

                    LabelPrinterStick.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));

                    success = true;
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Prints the short name and the customer-facing price on stick labels. No barcode is involved,
     * so none is ever created. A null SKU returns false.
     */
    protected boolean printLabelsSmallWithPricing(HBItem item, ItemSku is, int quantity) {
        boolean success = false;

        try {

            if (is != null) {

                double pricing = is.getItemSkuPricingForCustomerFacing(item);

                LabelPrinterStick.printLabel(pricing, item.getNameShort(), quantity);

                success = true;
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

}
