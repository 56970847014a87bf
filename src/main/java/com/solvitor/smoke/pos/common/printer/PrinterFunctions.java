/*
 * Static helpers over javax.print service lookup: they list printers, find one by exact name and
 * print an identification test page. Each method calls PrintServiceLookup.lookupPrintServices
 * itself, so no state is kept between calls and the list matches the system at call time.
 * printIdentificationPage fills a POSPrinterObject with the service name and the media list from
 * getMediasForPrinter, wraps it in MyPrintable and prints it as a service-formatted printable.
 * getPrinterJob is what ReceiptPrinter uses to turn a station's printer name into a DocPrintJob.
 */
package com.solvitor.smoke.pos.common.printer;

import com.solvitor.smoke.pos.common.printer.printableObjects.MyPrintable;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;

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
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrintQuality;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrinterFunctions {
    private static final Logger  LOGGER  = LogManager.getLogger();
    
    /**
     * Passing null makes the name filter match every service, so each installed printer gets its
     * own test page.
     */
    public static void printIdentificationPages() {
        printIdentificationPage(null);
    }

    /**
     * Each size-named media adds three entries (name, width, height in inches); na-letter adds
     * "na-letter", "   width = 8.5", "   height = 11.0". Media that are not MediaSizeName, such as
     * trays, are skipped, and a null answer from the service gives an empty list.
     */
    public static ArrayList<String> getMediasForPrinter(PrintService printService) {

        ArrayList<String> medias = new ArrayList<>();
        // With no flavor and no attributes, the query asks for every media value the service
        // supports in general.
        Media[] res = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
        if (res == null) {
            return medias;
        }
        for (Media media : res) {
            if (media instanceof MediaSizeName) {
               MediaSizeName msn = (MediaSizeName) media;
               // MediaSize.getMediaSizeForName returns null for names with no defined size, in
               // which case the media is skipped.
               MediaSize ms = MediaSize.getMediaSizeForName(msn);
               if (ms == null) {
                   continue;
               }
               float width = ms.getX(MediaSize.INCH);
               float height = ms.getY(MediaSize.INCH);
               
               medias.add(media.toString());
               medias.add("   width = " + width );
               medias.add("   height = " + height );
           }
        }
        return medias;
    }
    
    public static void printIdentificationPage(String printerServiceName) {

        DocPrintJob job = null;
        
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        LOGGER.info("Number of print services: " + printServices.length);
        for (PrintService printService : printServices) {
            // The name match is exact and case-sensitive; with a name given, every service bearing
            // that name gets a page.
            if (printerServiceName == null || printService.getName().equals(printerServiceName) ) {
                job = printService.createPrintJob();
                DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;

                POSPrinterObject posPO = new POSPrinterObject();
                posPO.addLine(0, "This is a test page to");
                posPO.addLine(0, "help you identify the");
                posPO.addLine(0, "printer you want to use.");
                posPO.addBlankLine();
                posPO.addLine(0, "Print Service:");
                posPO.addLine(0, printService.getName());
                posPO.addBlankLine();
                posPO.addLine(0, "Media Types:");
                posPO.addLines(0, getMediasForPrinter(printService));
                posPO.addBlankLine();

                // High quality and A4 are requested for every page, whatever media the service
                // listed.
                DocAttributeSet das = new HashDocAttributeSet();
                das.add(PrintQuality.HIGH);
                das.add(MediaSizeName.ISO_A4);

                SimpleDoc doc = new SimpleDoc(new MyPrintable(posPO), flavor, das);
                try {
                    job.print(doc, null);
                } catch (PrintException e) {
                    // A cancelled job is told apart by its message and reported in one line; other
                    // failures print a stack trace. Either way the loop moves on to the next
                    // service.
                    if (e.getMessage().equals("java.awt.print.PrinterAbortException")) {
                        System.err.println("Print job canceled. Print Service: " + printService.getName());
                    } else {
                        e.printStackTrace();
                    }
                }
            } 
        }
    }
    
    /**
     * Only logs the count and each service name; nothing is returned.
     */
    public static void getAllPrinterServiceNames() {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        LOGGER.info("Number of print services: " + printServices.length);
        for (PrintService printService : printServices) {
            LOGGER.info(printService.getName());
        }
    }

    /**
     * Returns null when no service name matches exactly. If several services share the name, the
     * job comes from the last one in lookup order.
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
