/*
 * Draws a one-page label for the Printable API. The constructor stores brand, item, barcode and
 * quantity. print draws only the barcode value: wrapped in asterisks, in a barcode font at 9
 * points, twice, one below the other. Page indexes above 0 get NO_SUCH_PAGE, so a job stops after
 * one page.
 */
package com.solvitor.smoke.printer.old;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

class LabelPrintable implements Printable {

    long barcode = 0;
    String brandName = "";
    String itemName = "";
    ArrayList<String> text = new ArrayList<>();
    int quantity = 1;

    public LabelPrintable(String brandName, String itemName, long barcode, int quantity) {
        this.barcode = barcode;
        this.brandName = brandName;
        this.itemName = itemName;
        this.quantity = quantity;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) graphics;
        Line2D.Double line = new Line2D.Double();
        g2d.setColor(Color.black);

        // Moving the origin to the imageable corner makes the drawString coordinates relative to
        // the printable area, not the paper edge.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        int rowHeight = 30;
        int barcodeFontSize = 9;
        int start = 24;
        String spaces = " ";
        String barcodeFont = "Free 3 of 9";
        // The second assignment is the family that is used. If it is not installed, java.awt.Font
        // substitutes a default family, and the digits print as plain text.
        barcodeFont = "3 of 9 Barcode";

        // For barcode 1234 the text is "*1234*".
        String barcodeText = "*" + String.valueOf(barcode) + "*";

        graphics.setFont(new Font(barcodeFont, Font.PLAIN, barcodeFontSize));
        g2d.drawString(barcodeText, 3, (start));
        graphics.setFont(new Font(barcodeFont, Font.PLAIN, barcodeFontSize));
        // The first copy's baseline is at 24 and the second at 24 + 31 = 55 points below the top
        // of the imageable area.
        g2d.drawString(barcodeText, 3, (start + 31));
        return PAGE_EXISTS;
    }

}
