/*
 * Sends receipts, and a cash drawer command, to the receipt printer named on the current station.
 * print echoes the printable object's lines to standard output, then renders one copy through a
 * PrinterJob on a 216-point-wide, 100000-point-tall page wrapped in MyPrintable. openDrawer
 * prepares the same page setup and also sends a raw byte command straight to the DocPrintJob.
 * printTestReceipt builds a ReceiptTransaction for the system owner and the owner's account and
 * hands it to print.
 */
package com.solvitor.smoke.printer;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.printer.functions.PrinterFunctions;
import com.solvitor.smoke.printer.printableObjects.MyPrintable;
import com.solvitor.smoke.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.printer.printableObjects.SMoKEPrintableObject;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.sql.Timestamp;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReceiptPrinter {
    private final static Logger LOGGER = LogManager.getLogger();

    public static void printTestReceipt() {
        try {
            // Opens local database access labelled with this method's name. It loads the owner's
            // account details by first mapping the owner's user id to the account's database id.
            DatabaseAccessLocal db = new DatabaseAccessLocal("ReceiptPrinter.printTestReceipt()");
            HBUser user = SystemAccess.getOwner();
            HBAccount account = db.getAccountWithDetails(db.getDatabaseIdForAccount(user.getId()));
            // The test receipt is stamped with the current time and uses the owner as its user;
            // the other values are fixed.
            ReceiptTransaction r = new ReceiptTransaction(new Timestamp(System.currentTimeMillis()), 123456789, user, 27.00, 3.00, 0.00, 1000.00, account, null, null, true);
            HBItem item = db.itemGetFromId(Constants.ITEM_SMOKE_MANAYUNK);
            ItemSku is = item.getItemSkus().entrySet().iterator().next().getValue();

            for ( int i=0; i<5; i++ ) {
            }
            print( r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void print( final SMoKEPrintableObject po ) throws Exception {

        // Every printer line is echoed to standard output before the printer lookup, so the lines
        // appear even if printing then fails.
        for ( final String s : po.getPrinterArrayList() ) {
            System.out.println( s );
        }
        // Receipts go to the station's receipt printer.
        final String printerName = SmokeUtils.getStation().getPrinterReceipt();
        // A null name goes to the else branch, which logs and throws a plain Exception. A name
        // with no matching printer throws ExceptionSaveProblem instead.
        if ( printerName != null ) {
            DocPrintJob printerJob = PrinterFunctions.getPrinterJob( printerName );
            if ( printerJob == null ) {
                throw new ExceptionSaveProblem( "Unable to locate printer named '" + printerName + "'." );
            }

            PrinterJob pj = PrinterJob.getPrinterJob();
            // Set print component
            try {
                pj.setPrintService( printerJob.getPrintService() );
                pj.setJobName( "Receipt" );
            } catch ( PrinterException ex ) {
                // A failure to set the service or job name is only printed, and printing still
                // goes ahead.
                ex.printStackTrace();
            }

            try {

                PageFormat pf = pj.defaultPage();
                Paper paper = pf.getPaper();

                double margin = 1;
                // The paper is 216 points (3 inches) wide and 100000 points tall. With margin 1,
                // the imageable area starts at (1, 1) and measures 214.5 by 99998.5 points,
                // because 1.5 margins are subtracted from each size.
                paper.setSize( 216, 100000 );
                paper.setImageableArea( margin, margin, paper.getWidth() - ( margin * 1.5 ), paper.getHeight() - ( margin * 1.5 ) );

                pf.setOrientation( PageFormat.PORTRAIT );
                pf.setPaper( paper );

                Book pBook = new Book();
                // MyPrintable wraps the receipt object and is the only page in the Book.
                pBook.append( new MyPrintable( po ), pf );
                pj.setPageable( pBook );

                PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                // One copy of the receipt is requested.
                attributes.add( new Copies( 1 ) );
                pj.print( attributes );
            } catch ( PrinterException ex ) {
                // A PrinterException while printing is printed and not rethrown, so the caller
                // sees a normal return.
                ex.printStackTrace();
            }
        } else {
            ReceiptPrinter.LOGGER.error("No receipt printer is set for this station.");
            throw new Exception("No receipt printer is set for this station.");
        }
    }

    public static void openDrawer() throws Exception {

        // Uses the same station receipt printer name as print.
        final String printerName = SmokeUtils.getStation().getPrinterReceipt();
        if ( printerName != null ) {
            DocPrintJob printerJob = PrinterFunctions.getPrinterJob( printerName );

            PrinterJob pj = PrinterJob.getPrinterJob();
            // Set print component
            try {
                pj.setPrintService( printerJob.getPrintService() );
                pj.setJobName( "Receipt" );
            } catch ( PrinterException ex ) {
                ex.printStackTrace();
            }

            try {

                // Sets up the same 216 by 100000 point page as print.
                PageFormat pf = pj.defaultPage();
                Paper paper = pf.getPaper();

                double margin = 1;
                paper.setSize( 216, 100000 );
                paper.setImageableArea( margin, margin, paper.getWidth() - ( margin * 1.5 ), paper.getHeight() - ( margin * 1.5 ) );

                pf.setOrientation( PageFormat.PORTRAIT );
                pf.setPaper( paper );

                PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                attributes.add( new Copies( 1 ) );
                // This print runs before the drawer bytes are sent, using the same one-copy
                // attribute set.
                pj.print( attributes );

                // AUTOSENSE leaves it to the service to work out the format of the raw bytes, so
                // they go to the printer without AWT rendering.
                DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
                // ESC p: pulse the cash drawer kick-out connector
                byte[] open = { 0x1B, 0x70, 0x00, 0x19, -6 };
                // The byte command is wrapped with no document attributes and printed on the
                // DocPrintJob from the lookup.
                Doc doc = new SimpleDoc( open, flavor, null );
                printerJob.print( doc, attributes );
            } catch ( PrinterException ex ) {
                ex.printStackTrace();
            }
        } else {
            // A missing receipt printer name is logged and then raised to the caller.
            ReceiptPrinter.LOGGER.error("No receipt printer is set for this station.");
            throw new Exception("No receipt printer is set for this station.");
        }
    }

    protected static String dump( final Paper paper ) {
        // Produces width x height / imageable X x imageable Y - imageable width x imageable
        // height. For the receipt paper this gives 216.0x100000.0/1.0x1.0 - 214.5x99998.5.
        StringBuilder sb = new StringBuilder( 64 );
        sb.append( paper.getWidth() ).append( "x" ).append( paper.getHeight() ).append( "/" ).append( paper.getImageableX() ).append( "x" ).append( paper.getImageableY() ).append( " - " ).append( paper
                .getImageableWidth() ).append( "x" ).append( paper.getImageableHeight() );
        return sb.toString();

    }

    protected static String dump( final PageFormat pf ) {
        final Paper paper = pf.getPaper();
        // Only the Paper inside the format is described.
        return ReceiptPrinter.dump( paper );
    }

}
