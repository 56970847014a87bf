/*
 * Prints receipts and kicks the cash drawer through the station's configured receipt printer.
 * printX and openDrawer both read the printer name from SmokeUtils.getStation() and resolve it
 * with PrinterFunctions.getPrinterJob. They bind a java.awt PrinterJob to that service and set a
 * page 216 points wide and very tall, so a receipt prints as one continuous page. A missing name,
 * an unmatched service and printer exceptions all become ExceptionPrinterMissing, which carries
 * the lines meant for printing. printTestReceipt builds a sample ReceiptTransaction for the
 * owner's account and sends it through printX.
 */
package com.solvitor.smoke.pos.common.printer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.printableObjects.MyPrintable;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptTransaction;
import com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.sql.Timestamp;
import java.util.LinkedList;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReceiptPrinter {

    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * ExceptionPrinterMissing is caught and handled here, so the test receipt never throws to its
     * caller.
     */
    public static void printTestReceipt() {

        try {

            DatabaseAccessLocal db = new DatabaseAccessLocal("ReceiptPrinter.printTestReceipt()");

            HBUser user = SystemAccess.getOwner();

            // The owner's user id is mapped to a database account id, and that account, with its
            // details, goes on the sample receipt.
            HBAccount account = db.getAccountWithDetails(db.getDatabaseIdForAccount(user.getId()));
            
            // The figures are fixed sample values; only the timestamp changes from run to run.
            ReceiptTransaction r = new ReceiptTransaction(new Timestamp(System.currentTimeMillis()), 123456789, user, 27.00, 3.00, 0.00, 1000.00, account, null, null, true);

            HBItem item = db.itemGetFromId(Constants.ITEM_SMOKE_MANAYUNK);
            
            ItemSku is = item.getItemSkus().entrySet().iterator().next().getValue();
            
            for (int i = 0; i < 5; i++) {
            }
            
            printX(r);
        } catch (ExceptionPrinterMissing e) {
            e.handle();
        }
    }
    
    /**
     * Every line is logged before any printer work, so the receipt text reaches the log even when
     * printing fails.
     */
    public static void printX(SMoKEPrintableObject po) throws ExceptionPrinterMissing {
        
        LinkedList<String> lines = po.getPrinterArrayList();
        
        for (String s : lines) {
            LOGGER.info(s);
        }
        
        String printerName = SmokeUtils.getStation().getPrinterReceipt();
        
        // A station with no receipt printer set is logged and then thrown, rather than printed to
        // some default printer.
        if (null != printerName) {
            DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);

            // PRINT USING JOB:
            if (null == job) {
                throw new ExceptionPrinterMissing("Unable to locate printer named '" + printerName + "'.", lines);
            } else {

                PrinterJob pj = PrinterJob.getPrinterJob();
                // A failure binding the service is only printed here, and printing still goes on
                // with the job as it stands.
                try {
                    pj.setPrintService(job.getPrintService());
                    pj.setJobName("Receipt");

                } catch (PrinterException ex) {
                    ex.printStackTrace();
                }

                try {
                    PageFormat pf = pj.defaultPage();
                    Paper paper = pf.getPaper();
                    double margin = 1;
                    // 216 points is 3 inches at 72 points per inch. A height of 100000 points
                    // (about 1389 inches) lets a whole receipt fit on one page. With a margin of
                    // 1, the imageable area starts at 1x1 and is 214.5 by 99998.5.
                    paper.setSize(216f, 100000f);
                    paper.setImageableArea(margin,
                            margin,
                            paper.getWidth() - (margin * 1.5),
                            paper.getHeight() - (margin * 1.5));

                    pf.setOrientation(PageFormat.PORTRAIT);
                    pf.setPaper(paper);

                    // A one-page Book fixes the page format, so MyPrintable renders with this
                    // receipt paper and not the printer's default.
                    Book pBook = new Book();

                    pBook.append(new MyPrintable(po), pf);

                    pj.setPageable(pBook);

                    PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                    attributes.add(new Copies(1));
                    pj.print(attributes);

                } catch (PrinterException ex) {
                    throw new ExceptionPrinterMissing(ex.getMessage(), lines);
                }
            }
        } else {
            LOGGER.error("No receipt printer is set for this station.");
            throw new ExceptionPrinterMissing("No receipt printer is set for this station.", lines);
        }
    }

    /**
     * Unlike printX, a failure binding the service throws here. The method prints through the
     * PrinterJob and then sends raw bytes through the DocPrintJob from the same lookup.
     */
    public static void openDrawer() throws ExceptionPrinterMissing {
        
        String printerName = SmokeUtils.getStation().getPrinterReceipt();
        
        LinkedList<String> openDrawerLinkedList = new LinkedList<>();
        openDrawerLinkedList.add("OPEN DRAWER VIA PRINTER ATTEMPT.");
        
        if (null != printerName) {
            
            DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);
            if (null == job) {
                throw new ExceptionPrinterMissing("Unable to locate printer named '" + printerName + "'.", openDrawerLinkedList);
            }
            
            // PRINT USING JOB:
            PrinterJob pj = PrinterJob.getPrinterJob();
            try {
                pj.setPrintService(job.getPrintService());
                pj.setJobName("Receipt");
                
            } catch (PrinterException ex) {
                throw new ExceptionPrinterMissing(ex.getMessage(), openDrawerLinkedList);
            }

            try {
                PageFormat pf = pj.defaultPage();
                Paper paper = pf.getPaper();
                double margin = 1;
                paper.setSize(216f, 100000f);
                paper.setImageableArea(margin,
                                       margin,
                                       paper.getWidth() - (margin * 1.5),
                                       paper.getHeight() - (margin * 1.5));

                pf.setOrientation(PageFormat.PORTRAIT);
                pf.setPaper(paper);

                PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                attributes.add(new Copies(1));
                pj.print(attributes);

                // AUTOSENSE lets the print service detect the format of the raw byte array instead
                // of rendering it as a page.
                DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
                // ESC p command: pulse the cash drawer kick pin
                byte[] open = {27,112,0,25,-6};
                Doc doc = new SimpleDoc(open, flavor, null);
                // The same attribute set is reused, so the byte job also asks for one copy.
                job.print(doc, attributes);
                
            } catch (PrintException | PrinterException e) {
                throw new ExceptionPrinterMissing(e.getMessage(), openDrawerLinkedList);
            }
        } else {
            LOGGER.error("No receipt printer is set for this station.");
            throw new ExceptionPrinterMissing("No receipt printer is set for this station.", openDrawerLinkedList);
        }
    }

    /**
     * Formats as "WxH/XxY - IWxIH"; the receipt paper from printX gives "216.0x100000.0/1.0x1.0 -
     * 214.5x99998.5".
     */
    protected static String dump(Paper paper) {
		
		StringBuilder sb = new StringBuilder(64);
		sb.append(paper.getWidth()).append("x").append(paper.getHeight()).append("/").
		        append(paper.getImageableX()).append("x").append(paper.getImageableY()).
		        append(" - ").
		        		append(paper.getImageableWidth()).append("x").append(paper.getImageableHeight());
		return sb.toString();
		
	}
	
	/**
	 * Only the paper geometry is shown; the page format's orientation is not included.
	 */
	protected static String dump(PageFormat pf) {
		Paper paper = pf.getPaper();
		return dump(paper);
	}
        
    }
