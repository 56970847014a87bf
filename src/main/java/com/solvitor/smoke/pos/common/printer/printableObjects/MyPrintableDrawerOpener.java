package com.solvitor.smoke.pos.common.printer.printableObjects;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * This java class is used to open the cash drawer.
 *
 */
public class MyPrintableDrawerOpener implements Printable {
	
	/* (non-Javadoc)
	 * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int page) {
		// The page exists but nothing is drawn; printing it only sends an empty job.
		if (page > 0) { /* We have only one page, and 'page' is zero-based */
			return NO_SUCH_PAGE;
		}
		return Printable.PAGE_EXISTS;
	}
}
