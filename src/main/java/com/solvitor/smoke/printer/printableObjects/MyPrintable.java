/*
 * Renders the lines of an SMoKEPrintableObject onto a single printed page. The constructor copies
 * the object's lines and its open-tab, tip-receipt and store-logo flags. It also loads up to three
 * header images: the logo from the receipt_logo_path property, and the open-tab and tip-receipt
 * images from fixed relative paths. A missing image is only logged. print draws the optional
 * headers, as images or centered text fallbacks, then walks the lines from the top while advancing
 * a y cursor. Lines "<STORE LOGO>" and "<IMAGE>path" are treated as image markers. Everything is
 * drawn on page 0 whatever the number of lines.
 */
package com.solvitor.smoke.printer.printableObjects;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;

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

public class MyPrintable implements Printable {

    private static final Logger LOGGER = LogManager.getLogger();

    private ImageIcon imageLogo = null;
    private ImageIcon imageOpenTab = null;
    private ImageIcon imageTipReceipt = null;
    private boolean printStoreLogo = true;
    private boolean openTab = false;
    private boolean tipReceipt = false;
    /**
     * The constructor replaces this with the list the source object returns; plain assignment does
     * not copy it.
     */
    private LinkedList<String> text = new LinkedList<>();

    public MyPrintable(SMoKEPrintableObject printableObject) {
        this.text = printableObject.getPrinterArrayList();
        this.openTab = printableObject.isOpenTab();
        this.tipReceipt = printableObject.isTipReceipt();
        this.printStoreLogo = printableObject.printStoreLogo();
        try {
            // A missing property throws ExceptionPropertyMissing, caught below. A null value skips
            // loading without logging. Either way imageLogo stays null, and print falls back to
            // the store name in text.
            String receiptLogoPath = SMoKEProperties.getStringValue("receipt_logo_path");
            if (receiptLogoPath != null) {
                File imageFileLogo = new File(receiptLogoPath);
                if (imageFileLogo.exists()) {
                    imageLogo = new ImageIcon(imageFileLogo.getAbsolutePath());
                }
                else {
                    LOGGER.error("Receipt is looking for the logo here: " + imageFileLogo.getAbsolutePath());
                    LOGGER.error("Either put an image there with that name, or link to");
                    LOGGER.error("a new image in the settings. Cannot find an image here.");
                }
            }
        }
        catch (ExceptionPropertyMissing e) {
            LOGGER.error("Cannot find the receipt_logo_path property.");
        }
        // The path is relative to the process working directory, so the image is found only when
        // the program starts from the expected folder.
        File imageFileOpenTab = new File("./data/images/receipt/openTab.jpg");
        if (imageFileOpenTab.exists()) {
            imageOpenTab = new ImageIcon(imageFileOpenTab.getAbsolutePath());
        }
        else {
            LOGGER.info("Place the tab file for your receipt @ " + imageFileOpenTab.getAbsolutePath());
        }
        File imageFileTipReceipt = new File("./data/images/receipt/tipReceipt.jpg");
        if (imageFileTipReceipt.exists()) {
            imageTipReceipt = new ImageIcon(imageFileTipReceipt.getAbsolutePath());
        }
        else {
            LOGGER.info("Place the tab file for your receipt @ " + imageFileTipReceipt.getAbsolutePath());
        }
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) graphics;
        Line2D.Double line = new Line2D.Double();
        g2d.setColor(Color.black);

        // Shifting to the imageable corner keeps drawing inside the printable area.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        // 17 is the character width used to center text in the 20-point font; y is the baseline of
        // the next thing drawn, and the first baseline is 15.
        int largeFontLineWidth = 17;
        int y = 15;
        int logoHeight = 0;

        //set large font
        graphics.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));
        // The header logo is drawn at the very top (y = 0), so y moves down by its height. The
        // text fallback is drawn at baseline 15, leaving y at 30.
        if (this.printStoreLogo) {
            if (imageLogo != null) {
                g2d.drawImage(imageLogo.getImage(), 1, 0, null);
                logoHeight = imageLogo.getIconHeight();
                y += logoHeight;
            }
            else {
                g2d.drawString(Utils.centerText(largeFontLineWidth, SmokeUtils.getStore().getName()), 1, y);
                y += 15;
            }
        }
        if (this.openTab) {
            if (imageOpenTab != null) {
                // These header images are placed at logoHeight + 5 rather than at the running y.
                // When the logo fell back to text, logoHeight is 0, so the image starts at 5.
                g2d.drawImage(imageOpenTab.getImage(), 1, (logoHeight + 5), null);
                y += imageOpenTab.getIconHeight();
            }
            else {
                g2d.drawString(Utils.centerText(largeFontLineWidth, "Open Tab"), 1, y);
                y += 15;
            }
        }
        if (this.tipReceipt) {
            if (imageTipReceipt != null) {
                g2d.drawImage(imageTipReceipt.getImage(), 1, (logoHeight + 5), null);
                y += imageTipReceipt.getIconHeight();
            }
            else {
                g2d.drawString(Utils.centerText(largeFontLineWidth, "Tip Receipt"), 1, y);
                y += 15;
            }
        }
        // Body lines use 8-point bold and advance 15 units each.
        graphics.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 8));
        for (String s : text) {
            System.out.println(s);
            // The line must equal the marker exactly; padded or centered copies of it fall through
            // to plain text.
            if (s.equals("<STORE LOGO>")) {
                //set large font
                graphics.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));
                if (imageLogo != null) {
                    g2d.drawImage(imageLogo.getImage(), 1, y, null);
                    logoHeight = imageLogo.getIconHeight();
                    // Example: a 60-high logo drawn at y = 45 puts the next baseline at 45 + 60 +
                    // 15 = 120.
                    y += logoHeight + 15;
                }
                else {
                    g2d.drawString(Utils.centerText(largeFontLineWidth, SmokeUtils.getStore().getName()), 1, y);
                    y += 15;
                }
            }
            else if (s.startsWith("<IMAGE>")) {
                //set large font
                graphics.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20));
                // Strips the marker to leave the file path, so "<IMAGE>./a.png" becomes "./a.png".
                String path = s.replaceAll("<IMAGE>", "");
                ImageIcon image = null;
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    image = new ImageIcon(imageFile.getAbsolutePath());
                }
                // image is null only when the file does not exist. Two text lines then replace it,
                // the notice and the absolute path, taking 30 units together.
                if (image != null) {
                    g2d.drawImage(image.getImage(), 1, y, null);
                    int imageHeight = image.getIconHeight();
                    y += imageHeight + 15;
                }
                else {
                    g2d.drawString(Utils.centerText(largeFontLineWidth, "MISSING IMAGE"), 1, y);
                    y += 15;
                    g2d.drawString(Utils.centerText(largeFontLineWidth, imageFile.getAbsolutePath()), 1, y);
                    y += 15;
                }
            }
            else {
                // The font is reset for every plain line because the marker branches switch to the
                // 20-point font.
                graphics.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 8));
                g2d.drawString(s, 1, y);
                y += 15;
            }
        }
        // No pagination is done: every line is drawn on page 0, and lines below the imageable area
        // simply fall off the page.
        return PAGE_EXISTS;
    }

}
