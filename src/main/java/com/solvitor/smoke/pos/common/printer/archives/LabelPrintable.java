package com.solvitor.smoke.pos.common.printer.archives;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;

/**
 * Draws a barcode label through the Java printing API.
 */
class LabelPrintable implements Printable {

	long barcode = 0;
	String brandName = "";
	String itemName = "";
	ArrayList<String> text = new ArrayList<String>();
	int quantity = 1;

	/**
	 * Holds the values for one label; only barcode is drawn by print, and brandName, itemName,
	 * quantity and text are kept but not read there.
	 */
	public LabelPrintable(String brandName, String itemName, long barcode, int quantity){
		super();
		this.barcode = barcode;
		this.brandName = brandName;
		this.itemName = itemName;
		this.quantity = quantity;
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int page) {
		
		  if (page > 0) {
		      /* We have only one page, and 'page' is zero-based */
		      return NO_SUCH_PAGE;
		  }
		
		Graphics2D g2d = (Graphics2D)g;
		Line2D.Double x = new Line2D.Double();
		g2d.setColor( Color.black );
		// Moves the origin to the imageable corner so the draw coordinates below are relative to
		// the printable area, not the paper edge.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		
		//BARCODE NUMBER itself
		int rowHeight = 30;
		int barcodeFontSize = 9;
		int start = 3*8;
		String spaces = " ";
		String barcodeFont = "Free 3 of 9";
		barcodeFont = "3 of 9 Barcode";
		// The number is drawn as its plain decimal digits between the asterisk start and stop
		// characters, with no check digit added.
		String b = "*" + String.valueOf(barcode) + "*";
		g.setFont(new Font(barcodeFont, Font.PLAIN, barcodeFontSize));
		g2d.drawString(b, 3, start );
		g.setFont(new Font(barcodeFont, Font.PLAIN, barcodeFontSize));
		// Second copy sits one row lower; rowHeight plus 1 keeps the two rows from touching at 30
		// points apart.
		g2d.drawString(b, 3, start + rowHeight + 1);
		
		return PAGE_EXISTS;
	}

}
