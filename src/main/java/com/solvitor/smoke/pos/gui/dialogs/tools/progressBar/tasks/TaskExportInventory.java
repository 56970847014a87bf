/*
 * Builds a CSV inventory count sheet and hands it to Utils.handleFile. The header is written to a
 * timestamped file first, and the file's existence is checked before any work is done. The user
 * then answers two yes/no prompts and chooses how to select items: by product type, by brand, or
 * all brands with active items. The chosen items are merged into one map keyed by item id, and
 * each item becomes one row whose formulas work out costs, counts and differences. The progress
 * text is updated as items load, and setComplete runs even after an exception.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class TaskExportInventory extends TaskForProgressBar {
	private static final Logger LOGGER = LogManager.getLogger();
	private Component c = null;
	private HBUser user = null;

	public TaskExportInventory(Component c, HBUser user) {
		super("Exporting Inventory...");
		this.c = c;
		this.user = user;
		// With no component given, the active window becomes the parent for the prompts and
		// selection dialogs opened later.
		if (this.c == null)
			this.c = SmokeUtils.getActiveWindow();
	}

	@Override
	public Void doInBackground() {
		try {
			LOGGER.info("Loading brands needing inventory");
			StringBuffer sb = new StringBuffer();
			DateTime dateTime = new DateTime();
			// The same dateTime names the file and later sets the point in time for the
			// average-cost lookup, so both match.
			String filename = "./data/inventory/inventory"
					+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(dateTime.getMillis()) + ".csv";

			sb.append(
					"Row #,Item Id, Master Barcodes,Transaction Sku Barcode,Product Type,Brand Name,Item Name,Items Per Sku,Expected Items,Average Cost,Total Cost,Item Retail,Count on Shelf,Count Backstock Boxes,Count Backstock Items,Total Item Count,Difference,Remove From Inventory ('x'),Status\r\n");
			File f = new File(filename);
			// Writing just the header is a probe: the f.exists() check below treats a missing file
			// as an unreachable path and stops before any prompt is shown.
			Utils.writeString(f, sb.toString());
			if (f.exists()) {
				LOGGER.info("Path is accessible");
				// Row 1 of the sheet is the header, so the first item goes in spreadsheet row 2;
				// this value builds the cell references in each formula.
				int rowNumber = 2;
				boolean outputFinalColumns = Utils.getUserResponseYesTrueOrNoFalse(c, "Open Office Columns?",
						"Do you want the columns for use with Open Office to be outputted?<br><br>These allow you to see real time calculations.");
				// The reset runs before items are gathered, so the loaded items reflect it.
				if (Utils.getUserResponseYesTrueOrNoFalse(c, "Reset Inventory?",
						"Do you want to reset all of your items for a new inventory?<br><br>If you have already started inputting QOH, then probably 'NO'.<br>If this is a new inventory cycle, then probably 'YES'")) {
					SmokeUtils.resetProductsForInventory();
				}
				// Insertion order sets the row order, and the Integer key means an item returned
				// by more than one product type or brand is written once, with the last copy kept.
				LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
				String[] buttons = { "Specific Product Types", "Specific Brands", "All Active Items" };
				// Any answer other than 0, 1 or 2 matches no branch, so items stays empty and the
				// file ends up with only the header.
				int rc = Utils.getUserResponseCustom(c, "What to export?", "What items do you want to export?", buttons,
						0);
				if (rc == 0) {
					DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, true);
					d.setLocationRelativeTo(c);
					d.setVisible(true);
					List<ProductType> pts = d.getProductTypes();
					setMinorTaskDescription("Gathering Items for " + pts.size() + " Product Types");
					int ptCount = 0;
					for (ProductType pt : pts) {
						ptCount++;
						LinkedHashMap<Integer, HBItem> itemsForProductType = pt.itemGetDoInventory(false);
						LOGGER.info(ptCount + "/" + pts.size() + " - Exporting " + pt.getName() + " - "
								+ itemsForProductType.size() + " items");
						// putAll replaces entries that share an id, so items.size() in the
						// progress text counts distinct items rather than the sum of per-type
						// counts.
						items.putAll(itemsForProductType);
						setMinorTaskDescription(
								"Product Type " + ptCount + "/" + pts.size() + " | " + items.size() + " Loaded");
					}

				} else if (rc == 1) {
					DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
					d.setLocationRelativeTo(c);
					d.setVisible(true);
					int brandCount = 0;
					LinkedList<Brand> brands = d.getSelectedBrands();
					setMinorTaskDescription("Gathering Items for " + brands.size() + " Brands...");
					for (Brand brand : brands) {
						brandCount++;
						LinkedHashMap<Integer, HBItem> itemsForBrand = brand.itemGetDoInventory(false);
						LOGGER.info(brandCount + "/" + brands.size() + " - Exporting " + brand.getName() + " - "
								+ itemsForBrand.size() + " items");
						items.putAll(itemsForBrand);
						setMinorTaskDescription(
								"Brand " + brandCount + "/" + brands.size() + " | " + items.size() + " Loaded");
					}

				} else if (rc == 2) {
					Collection<Brand> brands = SMoKEMetaData.getBrandsWithActiveItems().values();
					int brandCount = 0;
					setMinorTaskDescription("Gathering Active Items...");
					for (Brand brand : brands) {
						brandCount++;
						LinkedHashMap<Integer, HBItem> itemsForBrand = brand.itemGetDoInventory(false);
						LOGGER.info(brandCount + "/" + brands.size() + " - Exporting " + brand.getName() + " - "
								+ itemsForBrand.size() + " items");
						if (brand != null) {
							items.putAll(itemsForBrand);
						}
						setMinorTaskDescription(
								"Brand " + brandCount + "/" + brands.size() + " | " + items.size() + " Loaded");
					}
				}

				setMajorAndMinorTaskDescription("Exporting Inventory", items.size() + " Items Loaded");
				LOGGER.info(items.size() + " items loaded...");
				int counter = 0;
				for (HBItem item : items.values()) {
					LOGGER.info("Item " + rowNumber + "/" + items.size());
					// The Row # column is one less than the spreadsheet row, so the first item is
					// numbered 1.
					sb.append(rowNumber - 1);
					sb.append(",");
					sb.append(item.getItemId());
					sb.append(",");
					ItemSku master = item.getMasterSku();
					ItemSku tranSku = item.getTransactionSku(true);
					if (master != null) {
						// Each barcode is followed by " | " inside one cell; two barcodes give "A
						// | B | ". A single space keeps the column in place when there is no SKU.
						for (ItemSkuBarcode isb : master.getBarcodes().values()) {
							sb.append(isb.getBarcode() + " | ");
						}
					} else {
						sb.append(" ");
					}
					sb.append(",");
					if (tranSku != null) {
						for (ItemSkuBarcode isb : tranSku.getBarcodes().values()) {
							sb.append(isb.getBarcode() + " | ");
						}
					} else {
						sb.append(" ");
					}
					sb.append(",");
					sb.append(item.getProductType().getName());
					sb.append(",");
					String brandName = "UNKNOWN";
					Brand b = SMoKEMetaData.getBrandsWithActiveItems().get(item.getBrandId());
					if (b != null)
						brandName = b.getName().replaceAll(",", "-");
					sb.append(brandName);
					sb.append(",");
					sb.append(item.getItemName().replaceAll(",", "-"));
					sb.append(",");
					if (master != null)
						sb.append(master.getItemsPerSku());
					else
						sb.append("9999999");
					sb.append(",");
					sb.append(item.getQOH());
					sb.append(",");
					HBItemAverageCost averageCost = SmokeUtils.getAverageCostForItem(item.getId(), item.getQOH(),
							dateTime, true);
					if (averageCost != null) {
						sb.append(averageCost.getAverageCost());
						sb.append(",");
					} else {
						sb.append("9999999");
						sb.append(",");
					}
					// Column K is the average cost (J) times the expected items (I).
					sb.append("=J" + rowNumber + "*I"+rowNumber);
					sb.append(",");
					if (tranSku != null) {
						sb.append(tranSku.getRetailPerItem());
						sb.append(",");
					} else {
						sb.append("9999999");
						sb.append(",");
					}
					// These three empty cells are columns M, N and O, left for the counts entered
					// on the shelf and in backstock.
					sb.append(",");
					sb.append(",");
					sb.append(",");
					// Column P is shelf count plus loose backstock items plus boxes times items
					// per SKU. For example, M=5, O=3, N=2 and H=20 give 5+3+40 = 48.
					sb.append("=M"+rowNumber+"+O"+rowNumber+"+(N"+rowNumber+"*H"+rowNumber+")");
					sb.append(",");
					// Column Q is expected minus counted. With I=50 and P=48 it shows 2.
					sb.append("=I"+rowNumber+"-P"+rowNumber);
					sb.append(",");
					// The extra comma leaves column R blank. Column S then shows "NEED!" until M,
					// N and O all have values; its arguments are separated by semicolons.
					if (outputFinalColumns) {
						sb.append(",");
						sb.append("=IF(OR(ISBLANK(M"+rowNumber+");ISBLANK(N"+rowNumber+");ISBLANK(O"+rowNumber+"));\"NEED!\";\"COMPLETE\")");
					}
					sb.append("\r\n");
					rowNumber++;

					counter++;
					setMajorAndMinorTaskDescription("Exporting Inventory",
							"Exported " + counter + "/" + items.size() + " Items");
				}
				// The buffer still begins with the header, so this write carries the header
				// followed by every row.
				Utils.writeString(f, sb.toString());
				LOGGER.info("Exported to " + f.getAbsolutePath());
				Utils.handleFile(f);
			} else {
				LOGGER.info("Issues accessing file system. " + f.getAbsolutePath());
				JOptionPane.showMessageDialog(c, "Issues accessing file system. " + f.getAbsolutePath());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setComplete();
		return null;
	}

}
