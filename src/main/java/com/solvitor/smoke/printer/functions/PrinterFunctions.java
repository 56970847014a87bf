/*
 * Finds the platform's print services through the Java Print Service API, logs their names, and
 * prints an identification page to one named service or to all of them. printIdentificationPage
 * builds the page body in a POSPrinterObject, including the size list from getMediasForPrinter for
 * that service. It wraps the body in MyPrintable and submits it as a service-formatted Printable
 * doc. getPrinterJob looks a service up by name and returns a job for it, or null. The methods
 * share no state beyond the logger.
 */
package com.solvitor.smoke.printer.functions;

import com.solvitor.smoke.printer.printableObjects.MyPrintable;
import com.solvitor.smoke.printer.printableObjects.POSPrinterObject;

import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrintQuality;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrinterFunctions {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Passing null makes printIdentificationPage match every service, so one page goes to each
     * printer found.
     */
    public static void printIdentificationPages() {
        printIdentificationPage(null);
    }

    /**
     * Adds three strings per recognised size: its name, then its width and height in inches,
     * indented. For ISO A4 that is "iso-a4" followed by roughly 8.27 and 11.69. Media values that
     * are not MediaSizeName add nothing.
     */
    public static ArrayList<String> getMediasForPrinter(PrintService printService) {
        ArrayList<String> medias = new ArrayList<>();
        Media[] res = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
        // getSupportedAttributeValues can return null when the service reports no media values;
        // the empty list is returned in that case.
        if (res == null) {
            return medias;
        }
        for (Media media : res) {
            if (media instanceof MediaSizeName) {
                MediaSizeName msn = (MediaSizeName) media;
                // Names with no registered dimensions return null and are skipped, so they never
                // appear in the list.
                MediaSize ms = MediaSize.getMediaSizeForName(msn);
                if (ms == null) {
                    continue;
                }
                // INCH is the inherited Size2DSyntax unit constant, so both values are inches.
                float width = ms.getX(MediaPrintableArea.INCH);
                float height = ms.getY(MediaPrintableArea.INCH);
                medias.add(media.toString());
                medias.add("   width = " + width);
                medias.add("   height = " + height);
            }
        }
        return medias;
    }

    /**
     * Prints to every service whose name equals printerServiceName exactly, or to all of them when
     * it is null. A name that matches nothing prints nothing and reports nothing beyond the
     * service count. The page is rebuilt for each service because it shows that service's own name
     * and media.
     */
    public static void printIdentificationPage(String printerServiceName) {
        DocPrintJob job = null;
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        LOGGER.info("Number of print services: " + printServices.length);
        for (PrintService printService : printServices) {
            if (printerServiceName == null || printService.getName().equals(printerServiceName)) {
                job = printService.createPrintJob();
                DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                POSPrinterObject posPO = new POSPrinterObject();
                posPO.addLine(POSPrinterObject.CENTER, "This is a test page to");
                posPO.addLine(POSPrinterObject.CENTER, "help you identify the");
                posPO.addLine(POSPrinterObject.CENTER, "printer you want to use.");
                posPO.addBlankLine();
                posPO.addLine(POSPrinterObject.CENTER, "Print Service:");
                posPO.addLine(POSPrinterObject.CENTER, printService.getName());
                posPO.addBlankLine();
                posPO.addLine(POSPrinterObject.CENTER, "Media Types:");
                // The media strings are centered to the same 44-character width as the other
                // lines.
                posPO.addLines(POSPrinterObject.CENTER, getMediasForPrinter(printService));
                posPO.addBlankLine();
                DocAttributeSet das = new HashDocAttributeSet();
                das.add(PrintQuality.HIGH);
                // The doc asks for high quality and ISO A4 whatever media the service listed
                // above.
                das.add(MediaSizeName.ISO_A4);
                SimpleDoc doc = new SimpleDoc(new MyPrintable(posPO), flavor, das);
                try {
                    job.print(doc, null);
                } catch (PrintException e) {
                    // Cancellation is recognised only by the exception message equalling that
                    // class name. Any other PrintException prints a stack trace, and the loop goes
                    // on to the next service.
                    if ("java.awt.print.PrinterAbortException".equals(e.getMessage())) {
                        // the user canceled the thing...
                        System.err.println("Print job canceled. Print Service: " + printService.getName());
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns nothing; it only logs the service count and then each name.
     */
    public static void getAllPrinterServiceNames() {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        LOGGER.info("Number of print services: " + printServices.length);
        for (PrintService printService : printServices) {
            LOGGER.info(printService.getName());
        }
    }

    /**
     * Matching is exact and case-sensitive. If several services share the name, a job is created
     * for each and the last one is returned. Returns null when none matches.
     */
    public static DocPrintJob getPrinterJob(String printerToUse) {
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
