/*
 * Draws a receipt page from the lines and flags of an SMoKEPrintableObject. The constructor copies
 * the lines and the open tab, tip receipt and store logo flags, and loads the logo, open tab and
 * tip receipt images from the share drive when their files exist. print then draws a header (logo
 * or store name, then the open tab and tip banners) and each line in turn, moving a running y
 * coordinate down the page. A missing image is replaced by text, so the page is still printed.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.LinkedList;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This java class is responsible for formatting the Receipt.
 * 
 * Lines of the printable object are drawn one below the other. A line "&lt;STORE LOGO&gt;" draws
 * the store logo, and a line starting with "&lt;IMAGE&gt;" draws the image at the path that follows.
 */
public class MyPrintable implements Printable {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LogManager.getLogger();
	
	/** The image logo. */
	private ImageIcon imageLogo = null;
	
	/** The image open tab. */
	private ImageIcon imageOpenTab = null;
	
	/** The image tip receipt. */
	private ImageIcon imageTipReceipt = null;
	
	/** The print store logo. */
	private boolean printStoreLogo = true;
	
	/** The open tab. */
	private boolean openTab = false;
	
	/** The tip receipt. */
	private boolean tipReceipt = false;
	
	/** The text. */
	private LinkedList<String> text = new LinkedList<String>();
	
	/**
	 * Instantiates a new my printable.
	 *
	 * @param printableObject the printable object
	 */
	public MyPrintable(SMoKEPrintableObject printableObject) {
		// The list is kept as returned by the printable object and is only read later, in print.
		this.text = printableObject.getPrinterArrayList();
		this.openTab = printableObject.isOpenTab();
		this.tipReceipt = printableObject.isTipReceipt();
		this.printStoreLogo = printableObject.printStoreLogo();
		
		try {
			// If the property is missing or null, imageLogo stays null and print writes the
			// centered store name instead of the logo.
			String receiptLogoPath = SMoKEProperties.getStringValue("receipt_logo_path");
			if (receiptLogoPath != null) {
				File imageReceiptStoreLogo = ShareDriveFactory.getFolder(receiptLogoPath);
				if (imageReceiptStoreLogo.exists()) {
					this.imageLogo = new ImageIcon(imageReceiptStoreLogo.getAbsolutePath());
				} else {
					LOGGER.error("Receipt is looking for the logo here: " + imageReceiptStoreLogo.getAbsolutePath());
					LOGGER.error("Either put an image there with that name, or link to");
					LOGGER.error("a new image in the settings. Cannot find an image here.");
				}
			}
		} catch (ExceptionPropertyMissing e) {
			LOGGER.error("Cannot find the receipt_logo_path property.");
		}
		
		
		
		// Both banner images use fixed relative paths resolved through ShareDriveFactory; a
		// missing file is only logged and leaves the field null.
		File imageReceiptOpenTab = ShareDriveFactory.getFolder("./data/images/receipt/openTab.jpg");
		if (imageReceiptOpenTab.exists()) {
			this.imageOpenTab = new ImageIcon(imageReceiptOpenTab.getAbsolutePath());
		} else {
			LOGGER.info("Place the tab file for your receipt @ " + imageReceiptOpenTab.getAbsolutePath());
		}
		
		File imageReceiptTip = ShareDriveFactory.getFolder("./data/images/receipt/tipReceipt.jpg");
		if (imageReceiptTip.exists()) {
			this.imageTipReceipt = new ImageIcon(imageReceiptTip.getAbsolutePath());
		} else {
			LOGGER.info("Place the tab file for your receipt @ " + imageReceiptTip.getAbsolutePath());
		}
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int page) {
		// Only page index 0 exists, so the job ends after one page.
		if (page > 0) { /* We have only one page, and 'page' is zero-based */
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) g;
		@SuppressWarnings("unused") Line2D.Double line = new Line2D.Double();

		g2d.setColor(Color.black);
		// After this translation, (0,0) is the top-left corner of the imageable area, and every
		// coordinate below is relative to it.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		// Character width given to centerText for the 20-point header text.
		int largeFontLineWidth = 17;
		// y is the position of the next line. For example, a logo 60 high moves it from 15 to 75.
		int y = 15;
		int logoHeight = 0;
		g.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));

		if (this.printStoreLogo) {
			if (this.imageLogo != null) {
				g2d.drawImage(this.imageLogo.getImage(), 1, 0, null); // paint the top logo
				logoHeight = this.imageLogo.getIconHeight();
				y = y + logoHeight;
			} else {
				g2d.drawString(Utils.centerText(largeFontLineWidth, SmokeUtils.getStore().getName()), 1, y);
				y = y + 15;
			}
		}
		
		if (this.openTab) {
			if (this.imageOpenTab != null) {
				// The banner image is placed at logoHeight + 5, not at y. When the store name was
				// drawn as text, logoHeight is 0, so the image starts at 5.
				g2d.drawImage(this.imageOpenTab.getImage(), 1, logoHeight + 5, null); // paint the open tab image
				y = y + this.imageOpenTab.getIconHeight();
			} else {
				g2d.drawString(Utils.centerText(largeFontLineWidth, "Open Tab"), 1, y);
				y = y + 15;
			}
		}
		
		if (this.tipReceipt) {
			if (this.imageTipReceipt != null) {
				g2d.drawImage(this.imageTipReceipt.getImage(), 1, logoHeight + 5, null); // paint the tip receipt image
				y = y + this.imageTipReceipt.getIconHeight();
			} else {
				g2d.drawString(Utils.centerText(largeFontLineWidth, "Tip Receipt"), 1, y);
				y = y + 15;
			}
		}
		// Body lines use 8-point text unless a tag below changes the font.
		g.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 8));

		for (String s : text) {
			LOGGER.info(s);
			// The tag must match the whole line exactly. The logo is drawn with its top at y, then
			// y moves by its height plus 15.
			if (s.equals("<STORE LOGO>")) {
				g.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));
				if (this.imageLogo != null) {
					g2d.drawImage(this.imageLogo.getImage(), 1, y, null); // paint the store logo
					logoHeight = this.imageLogo.getIconHeight();
					y = y + logoHeight + 15;
				} else {
					g2d.drawString(Utils.centerText(largeFontLineWidth, SmokeUtils.getStore().getName()), 1, y);
					y = y + 15;
				}
			} else if (s.startsWith("<IMAGE>")) {
				g.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));


				// replaceAll reads "<IMAGE>" as a regular expression and removes every match. The
				// remainder is the path, and the file is loaded again on each call to print.
				String path = s.replaceAll("<IMAGE>", "");
				ImageIcon image = null;
				File imageFile = ShareDriveFactory.getFolder(path);
				LOGGER.info("Printing Image: " + imageFile.getAbsolutePath());
				if (imageFile.exists()) {
					image = new ImageIcon(imageFile.getAbsolutePath());
					LOGGER.info("Image Exists");
				} else {
					LOGGER.error("Cannot find image");
				}

				if (image != null) { //ONLY PRINT THE IMAGE IF IT EXISTS
					g2d.drawImage(image.getImage(), 1, y, null); 
					int imageHeight = image.getIconHeight();
					y = y + imageHeight + 15;
				} else {
					// Without the image, two text lines are printed, the notice and the absolute
					// path, so y moves by 30.
					g2d.drawString(Utils.centerText(largeFontLineWidth, "MISSING IMAGE"), 1, y);
					y = y + 15;
					g2d.drawString(Utils.centerText(largeFontLineWidth, imageFile.getAbsolutePath()), 1, y);
					y = y + 15;
				}
		
			} else {
				// The font is set again for each text line because both tags above switch it to 20
				// points.
				g.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 8));

				g2d.drawString(s, 1, y);
				y = y + 15;
			}
		}
		// The content is never split across pages, however tall it is.
		return Printable.PAGE_EXISTS;
	}
}
