/*
 * A Printable that reports a single page and draws nothing on it, so a job using it sends one
 * blank page.
 */
package com.solvitor.smoke.printer.printableObjects;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class MyPrintableDrawerOpener implements Printable {

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }

        return PAGE_EXISTS;
    }

}
