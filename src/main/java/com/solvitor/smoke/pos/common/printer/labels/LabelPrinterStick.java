package com.solvitor.smoke.pos.common.printer.labels;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.barcodes.Bar;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;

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

/**
 * Used to print barcode labels.
 */

public class LabelPrinterStick {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Prints labels on the station's small label printer. If no label dimensions are given,
	 * the default small label dimensions are used.
	 *
	 * @param barcode the barcode
	 * @param price the price
	 * @param name the name
	 * @param numberOfLabels the number of labels
	 * @param labelDimensions the label dimensions
	 */
	public static void printLabelProvidingDimensions(Long barcode, Double price, String name, int numberOfLabels, LabelDimensions labelDimensions) {
			// The whole body sits in one try so any printer lookup failure ends as a dialog
			// showing the exception message instead of propagating to the caller.
			try {
				String printerName = SmokeUtils.getStation().getPrinterSmallLabel();
				DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);
				if (job == null) {
					// A null printer name means the station has no label printer configured; a
					// non-null name that yields no job means that printer was not found.
					if (printerName == null) {
						throw new PrinterException("Label Printer is not configured for this station.");
					}
					throw new PrinterException("Unable to find printer with name '" + printerName + "'");
				}
				
				PrinterJob pj = PrinterJob.getPrinterJob();
				// A failure to set the service or job name is only printed, so printing goes on
				// with the default service in that case.
				try {
					pj.setPrintService(job.getPrintService());
					pj.setJobName(name + "[" + numberOfLabels + " labels]");
				} catch (PrinterException ex) {
					ex.printStackTrace();
				}
				boolean box = false;
				PageFormat pf = pj.defaultPage();
				Paper paper = pf.getPaper();

				//page sizes (1 inch is 72 dots)
				if (null == labelDimensions) {
					labelDimensions = SMoKEMetaData.getLabelSmall();
				}
				
				double width = labelDimensions.getWidth() * 72;
				double height = labelDimensions.getHeight() * 72;
				double x = labelDimensions.getX() * 72;
				double y = labelDimensions.getY() * 72;
				
				paper.setSize(width, height);
				// The imageable area starts at the x/y offset and runs to the paper edge, so its
				// width and height shrink by the offset rather than leaving a margin on both
				// sides.
				paper.setImageableArea(
						x,
						y,
						width - x,
						height - y);
				pf.setOrientation(PageFormat.PORTRAIT);
				pf.setPaper(paper);
				
				LOGGER.info("X = " + x); 
				LOGGER.info("Y = " + y); 
				LOGGER.info("WIDTH = " + width); 
				LOGGER.info("HEIGHT = " + height); 

				// The Book holds a single page; the copy count decides how many labels come out.
				Book pBook = new Book();
				pBook.append(new Page(barcode, price, name, box, labelDimensions), pf);

				pj.setPageable(pBook);
				// The Copies attribute passed to print carries numberOfLabels, and the separate
				// setCopies(5) value is only logged.
				PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
				attributes.add(new Copies(numberOfLabels));
				pj.setCopies(5);
				LOGGER.info(pj.getCopies());
				
				pj.print(attributes);
			} catch (PrinterException ex) {
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), ex.getMessage());
			}
	}
	
	/**
	 * Prints labels for the given item.
	 *
	 * @param item the item
	 */
	public static void printLabel(ItemForPrintingBarcode item) {
		// No dimensions are passed, so the station's default small label size is used.
		printLabelProvidingDimensions(
				/* barcode => */ item.getBarcode().getBarcode(),
				/* price => */ item.getItemSku().getRetail(),
				/* name => */ item.getItem().getNameShort(),
				/* numberOfLabels => */ item.getQuantity(),
				/* LabelDimensions => */ null
		);
	}
	
	/**
	 * Prints price labels without a barcode.
	 *
	 * @param price the price
	 * @param name the name
	 * @param numberOfLabels the number of labels
	 */
	public static void printLabel(Double price, String name, int numberOfLabels) {
		// A null barcode makes the page print the price line in place of the barcode.
		printLabelProvidingDimensions(
				/* barcode => */ null,
				price, name, numberOfLabels, null);
	}
	
	/**
	 * The Class Page.
	 */
	public static class Page implements Printable {

		/** The Constant BARCODE_NUMBER_FONT. */
		private static final String BARCODE_NUMBER_FONT = "Courier New";

		/** The Constant TEXT_FONT. */
		private static final String TEXT_FONT = "Courier New";
		
		/** The barcode. */
		private Long barcode = null;
		
		/** The price. */
		private Double price = null;
		
		/** The name. */
		private String name = null;
		
		/** The box. */
		private boolean box = false;
		
		/** The label dimensions. */
		private LabelDimensions labelDimensions = null;
		
		/**
		 * Constructor for page.
		 *
		 * @param barcode the barcode
		 * @param price the price
		 * @param name the name
		 * @param box the box
		 * @param labelDimensions the label dimensions
		 */
		public Page(Long barcode, Double price, String name, boolean box, LabelDimensions labelDimensions) {
			this.barcode = barcode;
			this.price = price;
			this.name = name;
			this.box = box;
			this.labelDimensions = labelDimensions;
		}
		
		/* (non-Javadoc)
		 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
		 */
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {

			// Only page index 0 exists; any later index ends the job.
			if (pageIndex >= 1) {
				return NO_SUCH_PAGE;
			}

			Graphics2D g2d = (Graphics2D) graphics;
			g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

			// Test layout: a frame around the imageable area with text at the top left and bottom
			// right corners.
			if (box) {
				double width = pageFormat.getImageableWidth();
				double height = pageFormat.getImageableHeight();

				g2d.drawRect(0, 0, (int) pageFormat.getImageableWidth() - 1, (int) pageFormat.getImageableHeight() - 1);

				FontMetrics fm = g2d.getFontMetrics();

				String text = "top";

				//Draw text in the top left
				g2d.drawString(text, 0, fm.getAscent());

				text = "bottom";
				double x = width - fm.stringWidth(text);
				// Places the baseline so the text's descent touches the bottom edge of the area.
				double y = height - fm.getHeight() + fm.getAscent();

				g2d.drawString(text, (int) x, (int) y);
			} else {
				// A barcode takes priority over the price; when both are null only the name is
				// drawn.
				if (barcode != null) {
					String b = Bar.getEAN13(String.valueOf(barcode));
					LOGGER.info("ACTUAL => " + b);

					g2d.setFont(HBLNFSettings.getFontBarcode());
					FontMetrics fm = g2d.getFontMetrics();
					g2d.drawString(b, 0, fm.getAscent());
					g2d.setFont(new Font(BARCODE_NUMBER_FONT, Font.BOLD, labelDimensions.getFontBarcodeSize()));
					// The digits go at a fixed baseline of 17 points, just below the barcode
					// glyphs.
					g2d.drawString(" " + barcode, 0, 17);
				} else if (price != null) {
					g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 15));
					FontMetrics fm = g2d.getFontMetrics();
					String priceString = Constants.CURRENCY.format(price);
					// Prices of 10 or more get one leading space before centring within 8
					// characters.
					if (price >= 10.00D) {
						priceString = " " + priceString;
					}

					priceString = Utils.centerText(8, priceString);

					g2d.drawString(priceString, 0, fm.getAscent());
				}

				g2d.setFont(new Font(TEXT_FONT, Font.BOLD, labelDimensions.getFontTextSize()));
				// The name always goes at a fixed baseline of 27 points, below either top line.
				g2d.drawString(name, 0, 27);
			}
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Dump.
	 *
	 * @param paper the paper
	 * @return the string
	 */
	protected static String dump(Paper paper) {
		StringBuilder sb = new StringBuilder(64);
		
		sb.append(paper.getWidth()).
			append("x").
			append(paper.getHeight()).
			append("/").
			append(paper.getImageableX()).
			append("x").
			append(paper.getImageableY()).
			append(" - ").
			append(paper.getImageableWidth()).
			append("x").
			append(paper.getImageableHeight());
		
		return sb.toString();
	}

	/**
	 * Dump.
	 *
	 * @param pf the pf
	 * @return the string
	 */
	protected static String dump(PageFormat pf) {
		Paper paper = pf.getPaper();
		return dump(paper);
	}

}
