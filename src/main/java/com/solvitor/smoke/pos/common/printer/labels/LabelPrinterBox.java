/*
 * Prints price labels for one item SKU on the station's medium label printer. printLabel gathers
 * the brand, short name, printable barcode, packaging, size and retail price, then sizes a page
 * from the medium LabelDimensions. It hands a one-page Book holding a Page to a PrinterJob, with a
 * copy count equal to the requested quantity. Page draws the label: the non-box branch lays out an
 * EAN-13 barcode and text rows, while the box branch draws a frame with corner text. printLabel
 * always builds Page with box set to false.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.barcodes.Bar;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocPrintJob;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LabelPrinterBox {

	/* =======================================================================
	 * LOGGING
	 * =======================================================================
	 */
	private static final Logger LOGGER = LogManager.getLogger();


	/* =======================================================================
	 * METHODS
	 * =======================================================================
	 */
	@SuppressWarnings("nls")
	public static void printLabel(ItemForPrintingBarcode itemForPrintingBarcode){

		HBItem item = itemForPrintingBarcode.getItem();
		ItemSku itemSku = itemForPrintingBarcode.getItemSku();
		int numberOfLabels = itemForPrintingBarcode.getQuantity();
		
		// Brand and packaging type are looked up in cached maps; a missing key makes the lookup
		// result null and getName or getDescription throws.
		String brandName 			= SMoKEMetaData.getBrands().get(item.getBrandId()).getName();
		String itemName 			= item.getNameShort();
		ItemSkuBarcode barcode 		= itemSku.getPrintableBarcode();

		String skuPackaging 		= ItemSkuPackagingType.getPackagingTypes().get(itemSku.getPackagingType()).getDescription();
		Integer itemPerSku 			= itemSku.getItemsPerSku();
		Double length 				= item.getLength();
		Integer ringGauge 			= item.getRingGauge();

		double retailBox = itemSku.getRetail();

		// create print job
		String printerName = SmokeUtils.getStation().getPrinterMediumLabel();
		DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);
		// No printer: the user is told, as LabelPrinterStick tells it, and nothing prints.
		if (job == null) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), printerName == null ? "Label Printer is not configured for this station." : "Unable to find printer with name '" + printerName + "'");
			return;
		}
		// The found print service is moved onto an AWT PrinterJob so the label can be drawn
		// through Printable and sized by PageFormat.
		PrinterJob pj = PrinterJob.getPrinterJob();
		try {
			pj.setPrintService(job.getPrintService());
			pj.setJobName(itemName + "[" + numberOfLabels + " labels]");

		} catch (PrinterException ex) {
			// A failure here is only written to the console, and printing below still goes ahead
			// on whatever service the job has.
			ex.printStackTrace();
		}

		// print the label for the box or single product
		try {
			// Fixed to false, so every label printed from here takes the barcode layout in Page.
			boolean box = false;
			PageFormat pf = pj.defaultPage();
			Paper paper = pf.getPaper();

			LabelDimensions ld = SMoKEMetaData.getLabelMedium();
			// convert from inches to 72nds
			double width = ld.getWidth() * 72f;
			double height = ld.getHeight() * 72f;
			double x = ld.getX() * 72f;
			double y = ld.getY() * 72f;
			paper.setSize(width, height);
			// The imageable area starts at the offset and runs to the paper's right and bottom
			// edges, leaving no margin there. For example, a width of 2.25 and an x of 0.1 give
			// 162 and 7.2 points, so the imageable width is 154.8.
			paper.setImageableArea(x, y, width - x, height - y);
			pf.setOrientation(PageFormat.PORTRAIT);
			pf.setPaper(paper);

			LOGGER.info("X = " + x);
			LOGGER.info("Y = " + y);
			LOGGER.info("WIDTH = " + width);
			LOGGER.info("HEIGHT = " + height);

			Book pBook = new Book();
			pBook
					.append(
							new Page(box, brandName, itemName, barcode.getBarcode(),
									skuPackaging, itemPerSku, length, ringGauge,
									retailBox), pf);
			// The Book holds one page; repeated labels come from the Copies attribute, not from
			// more pages.
			pj.setPageable(pBook);

			// number of copies
			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			// The copy count travels in the request attributes handed to print, not on the job
			// itself.
			attributes.add(new Copies(numberOfLabels));
			LOGGER.info(pj.getCopies());
			pj.print(attributes);
		} catch (PrinterException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Formats paper size, imageable origin and imageable size as WxH/XxY - WxH, for example
	 * 162.0x36.0/7.2x3.6 - 154.8x32.4.
	 */
	protected static String dump(Paper paper) {
		StringBuilder sb = new StringBuilder(64);
		sb
				.append(paper.getWidth())
				.append("x")
				.append(paper.getHeight())
				.append("/")
				.append(paper.getImageableX())
				.append("x")
				.append(paper.getImageableY())
				.append(" - ")
				.append(paper.getImageableWidth())
				.append("x")
				.append(paper.getImageableHeight());
		return sb.toString();
	}

	protected static String dump(PageFormat pf) {
		Paper paper = pf.getPaper();
		return dump(paper);
	}


	/**
	 * Draws a single label page from values fixed at construction; the page index, not the copy
	 * count, limits it to one page.
	 */
	public static class Page implements Printable {
		// set font to use for barcode numbers
		private static final String BARCODE_NUMBER_FONT = "DilleniaUPC";
		private static final int BARCODE_NUMBER_SIZE = 11;

		private static final String TEXT_FONT = "Courier New";
		private static final int TEXT_FONT_SIZE = 9;

		private boolean box = false;
		private String brand = null;
		private String name = null;
		private long barcodeBox = 0;
		private String skuPackaging = null;
		private int itemsPerSku = 0;
		private Double length = null;
		private Integer ringGauge = null;
		private double retailBox = 0;

		public Page(boolean printBox, String brand, String name,
		            long barcodeBox, String skuPackaging, int itemsPerSku,
		            Double length, Integer ringGauge, double retailBox) {
			this.box = printBox;
			this.brand = brand;
			this.name = name;
			this.barcodeBox = barcodeBox;
			this.skuPackaging = skuPackaging;
			this.itemsPerSku = itemsPerSku;
			this.length = length;
			this.ringGauge = ringGauge;
			this.retailBox = retailBox;
		}

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
			if(pageIndex >= 1) {
				return NO_SUCH_PAGE;
			} else {
				Graphics2D g2d = (Graphics2D) graphics;
				// Coordinates below are relative to the imageable origin, truncated to whole
				// points.
				g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());


				if(box) {

					double width = pageFormat.getImageableWidth();
					double height = pageFormat.getImageableHeight();
					// The frame is drawn one point inside the imageable size so its right and
					// bottom edges stay on the page.
					g2d.drawRect(0, 0, (int) pageFormat.getImageableWidth() - 1, (int) pageFormat.getImageableHeight() - 1);


					FontMetrics fm = g2d.getFontMetrics();

					String text = "top";
					g2d.drawString(text, 0, fm.getAscent());



					text = "bottom";
					double x = width - fm.stringWidth(text);
					// Setting the baseline at height minus line height plus ascent keeps the
					// descent of the text just inside the lower edge, and x right-aligns it.
					double y = height - fm.getHeight() + fm.getAscent();
					g2d.drawString(text, (int)x , (int)y);

				} else {
					// The barcode number is encoded by Bar.getEAN13 and drawn as text in the
					// configured barcode font, 10 points in, with its baseline one ascent below
					// the top.
					String b = Bar.getEAN13(String.valueOf(barcodeBox));
					LOGGER.info(b);
					g2d.setFont(HBLNFSettings.getFontBarcode());
					FontMetrics fm = g2d.getFontMetrics();
					g2d.drawString(b, 10, fm.getAscent());

					g2d.setFont(new Font(BARCODE_NUMBER_FONT, Font.BOLD, BARCODE_NUMBER_SIZE));
					g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 7));
					//BARCODE NUMBER itself
					int y = 17;
					g2d
							.drawString(Utils.centerText(23, String
									.valueOf(barcodeBox)), 0, y);
					y += 8;

					//BRAND
					g2d.drawString(Utils.centerText(23, brand), 0, y);
					y += 6;

					//ITEM NAME
					g2d.drawString(Utils.centerText(23, name), 0, y);
					y += 8;

					//PACKAGING
					String s = skuPackaging + " (" + itemsPerSku + ")";
					// The size part is added only when both values exist; for packaging Box, 20
					// per SKU, length 6.0 and gauge 50 the row reads Box (20) (6.0 X 50).
					if(length != null && ringGauge != null) {
						s += " (" + length + " X " + ringGauge + ")";
					}
					g2d.drawString(Utils.centerText(23, s), 0, y);
					y += 16;

					//SKU RETAIL PRICE
					g2d.setFont(new Font("Courier New", Font.BOLD, 18));
					// The centerText width is 9 for this 18-point row and 18 for the 9-point store
					// name, against 23 for the 7-point rows.
					g2d
							.drawString(Utils.centerText(9, Constants.CURRENCY
									.format(retailBox)), 0, y);

					//STORE NAME
					g2d.setFont(new Font(TEXT_FONT, Font.BOLD, TEXT_FONT_SIZE));
					g2d.drawString(Utils.centerText(18, SmokeUtils.getStore()
							.getName()), 0, y+10);

				}

				return PAGE_EXISTS;
			}
		}
	}
}
