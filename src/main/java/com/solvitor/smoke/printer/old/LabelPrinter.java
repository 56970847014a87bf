/*
 * Sends a LabelPrintable to the label printer found by a fixed service name. The printable is
 * wrapped in a SimpleDoc with the service-formatted Printable flavor and high print quality, and
 * the result is passed to job.print. Failures reach the caller as exceptions. A missing printer
 * gives a message to set one up in settings. A cancelled job is rethrown naming the station's
 * receipt printer. Other PrintExceptions propagate unchanged.
 */
package com.solvitor.smoke.printer.old;

import com.solvitor.smoke.common.SmokeUtils;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.standard.PrintQuality;

public class LabelPrinter {

    public static void print(LabelPrintable printableObject) throws Exception {
        double paperWidth = 180.0;	//180pts = 2.5 inch
        double paperHeight = 36.0;	//0.5 inch
        double margin = 72.0;	//72 points/inch
        // Null when no service has this exact name; the null is checked inside the try below.
        DocPrintJob job = getPrinterJob("Datamax E-4203");
        DocAttributeSet das = new HashDocAttributeSet();
        das.add(PrintQuality.HIGH);
        float x = 0.5f;

        float y = 2.5f;
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        SimpleDoc doc = new SimpleDoc(printableObject, flavor, das);
        try {
            if (null == job) {
                // This is a plain Exception, not a PrintException, so the catch below does not
                // intercept it, and the caller receives the settings message.
                throw new Exception("Could not find printer. Please setup in settings.");
            }
            job.print(doc, null);
        }
        catch (PrintException e) {
            // Cancellation is recognised only by the message text.
            if ("java.awt.print.PrinterAbortException".equals(e.getMessage())) {
                // the user canceled the thing...
                throw new Exception("Print job canceled. Print Service: " + SmokeUtils.getStation().getPrinterReceipt());
            }
            throw e;
        }
    }

    /**
     * Last exact-name match wins; null when no service matches.
     */
    private static DocPrintJob getPrinterJob(String printerToUse) {
        DocPrintJob job = null;
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printer : printServices) {
            if (printer.getName().equals(printerToUse)) {
                job = printer.createPrintJob();
            }
        }
        return job;
    }

}
