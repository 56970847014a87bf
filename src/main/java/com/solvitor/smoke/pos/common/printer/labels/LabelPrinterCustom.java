/*
 * Prints one three-line label, repeated as copies, on the station's small label printer.
 * printLabel forwards to printLabelProvidingDimensions with no dimensions. That method resolves
 * the printer and shows a dialog and returns if none is found. Otherwise it sizes the paper from
 * the label dimensions in inches, defaulting to the small-label metadata, and prints a one-page
 * Book holding a CustomLabel. CustomLabel draws a bold centred header and two Courier New lines
 * that are padded from a length table and upper-cased. The dump helpers render a Paper's or
 * PageFormat's size and imageable area as text.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.DocPrintJob;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Prints small three-line labels on the station's small label printer.
 */
public class LabelPrinterCustom {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Steps run in a fixed order: resolve the printer, bind a java.awt PrinterJob to its service,
     * build the page format, then print. Nothing is returned, so the caller learns of failure only
     * through a dialog or a printed stack trace.
     */
    public static void printLabelProvidingDimensions(String line1, String line2, String line3, int numberOfLabels, LabelDimensions labelDimensions) {
        String printerName = SmokeUtils.getStation().getPrinterSmallLabel();
        DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);
        // No printer: the user is told, as LabelPrinterStick tells it, and nothing prints.
        if (job == null) {
            // The message depends on whether no printer name is configured at all or a configured
            // name cannot be resolved.
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), printerName == null ? "Label Printer is not configured for this station." : "Unable to find printer with name '" + printerName + "'");
            return;
        }

        // Get the PrinterJob for the label printer
        java.awt.print.PrinterJob pj = java.awt.print.PrinterJob.getPrinterJob();
        try {
            // A failure to bind the service or set the name is only printed, and the method still
            // goes on to build the page and print.
            pj.setPrintService(job.getPrintService());
            // For example, line2 "Robusto", line3 "A3" and 10 labels give "Robusto A3[10 labels]",
            // with no space before the bracket.
            pj.setJobName(line2 + " " +line3 + "[" + numberOfLabels + " labels]");
        } catch (PrinterException ex) {
            ex.printStackTrace();
        }

        PageFormat pf = pj.defaultPage();

        Paper paper = pf.getPaper();

        // A null argument means the small-label dimensions from the metadata.
        if (null == labelDimensions){
            labelDimensions = SMoKEMetaData.getLabelSmall();
        }
        // Dimensions are in inches and Java printing uses 1/72-inch points, so a 2 x 1 inch label
        // becomes 144 x 72.
        double width = labelDimensions.getWidth()*72;  //  inches to points
        double height = labelDimensions.getHeight()*72;

        double x = labelDimensions.getX()*72;
        double y = labelDimensions.getY()*72;

        paper.setSize(width, height);
        // The imageable area starts at the x,y offset and runs to the right and bottom edges, so
        // there is no right or bottom margin. With x = 0.1 inch (7.2 points) on a 144-point label,
        // the imageable width is 136.8.
        paper.setImageableArea(x,
                y,
                width - x,
                height - y);

        pf.setOrientation(PageFormat.PORTRAIT);
        pf.setPaper(paper);

        LOGGER.info("X = " + x);
        LOGGER.info("Y = " + y);
        LOGGER.info("WIDTH = " + width);
        LOGGER.info("HEIGHT = " + height);

        // The Book holds a single CustomLabel page with the custom format; repeats come from the
        // copy settings below.
        Book pBook = new Book();
        pBook.append(new CustomLabel(line1,line2,line3), pf);
        pj.setPageable(pBook);

        // The requested count goes into the Copies attribute handed to print. The job's own copy
        // count is also set to 5, and that value is logged.
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Copies(numberOfLabels));

        pj.setCopies(5);
        LOGGER.info(pj.getCopies());
        try {
            // Print errors are only written to standard error, and the caller gets no signal.
            pj.print(attributes );
        } catch (PrinterException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * header, line1 and line2 fill the first three parameters in order, and null picks the default
     * small-label dimensions.
     */
    public static void printLabel(String header, String line1, String line2, int numberOfLabels) {
        printLabelProvidingDimensions(header, line1, line2, numberOfLabels, null);
    }

    /**
     * Produces widthxheight/imageableXximageableY - imageableWidthximageableHeight, e.g.
     * 144.0x72.0/7.2x0.0 - 136.8x72.0.
     */
    protected static String dump(Paper paper){
        StringBuilder sb = new StringBuilder(64);

        sb.append(paper.getWidth())
                .append("x")
                .append(paper.getHeight())
                .append("/")
                .append(paper.getImageableX())
                .append("x")
                .append(paper.getImageableY())
                .append(" - ")
                .append(paper.getImageableWidth())
                .append("x")
                .append(paper.getImageableHeight());

        return sb.toString();
    }

    /**
     * Gives the same text for a page format, read from its Paper.
     */
    protected static String dump(PageFormat pf){
        Paper paper = pf.getPaper();

        return dump(paper);
    }

    /**
     * A one-page Printable that draws three lines on fixed baselines 9, 18 and 30 points below the
     * imageable origin.
     */
    public static class CustomLabel implements Printable {
        private String line1     =  null;
        private String line2     =  null;
        private String line3     =  null;

        /**
         * The parameters shift by one: header goes to field line1, line1 to line2, and line2 to
         * line3.
         */
        public CustomLabel(String header, String line1, String line2) {
            this.line1      =  header;
            this.line2      =  line1;
            this.line3      =  line2;
        }

        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {

            // Only page index 0 is drawn; any later index ends the page run.
            if (pageIndex >= 1) {
                return Printable.NO_SUCH_PAGE;
            }

            // The translate below casts the imageable offsets to int and drops fractions, so an x
            // of 7.2 points moves the origin by 7.
            Graphics2D g2d = (Graphics2D) graphics;

            //skip the unprintable area to get into printable area
            g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

            // The header uses the application's 8-point font in bold, centred by Utils.centerText
            // in a 14-character field.
            g2d.setFont(HBLNFSettings.getFont(8f).deriveFont(Font.BOLD));
            g2d.getFontMetrics();
            g2d.drawString(Utils.centerText(14,line1),
                    0,
                    9);


            ///if they have more than 14 characters we want to shorten them
            ///also they need to be centered
            g2d.setFont(new Font("Courier New", Font.PLAIN, 10));
            // Lengths over 14 go through Utils.stringShorten with 13. Lengths 13 and 14 pass
            // unchanged. Shorter text gets the leading spaces the table assigns to its length; for
            // example, 6 characters get three spaces. An empty string gets none.
            String line2 = this.line2;
            if (line2.length() > 14){
                line2 = Utils.stringShorten(line2,13);

            } else if(line2.length() == 12){
                line2 = " " + line2;

            } else if (line2.length() == 11 ){
                line2 = " " + line2;

            } else if (line2.length() == 10){
                line2 = " " + line2;

            } else if(line2.length() == 9){
                line2 = "  " + line2;

            } else if(line2.length() == 8){
                line2 = "  " + line2;

            } else if (line2.length() == 7 ){
                line2 = "  " + line2;

            } else if (line2.length() == 6 ){
                line2 = "   " + line2;

            } else if (line2.length() == 5 ){
                line2 = "   " + line2;

            } else if (line2.length() == 4 ){
                line2 = " " + line2;

            } else if(line2.length() == 3 ){
                line2 = "  " + line2;

            } else if(line2.length() == 2 ){
                line2 = "   " + line2;

            } else if(line2.length() == 1 ){
                line2 = "    " + line2;
            }

            // Upper-casing applies to the already padded or shortened text.
            g2d.drawString(line2.toUpperCase(),
                    0,
                    18);

            ///2nd location line
            g2d.setFont(new Font("Courier New", Font.BOLD, 12));
            // In bold 12 point, text over 12 characters goes to stringShorten with 11, and lengths
            // 11 and 12 pass unchanged. Shorter lengths get one to three leading spaces from the
            // table; for example, 3 characters get three.
            String line3 = this.line3;
            if (line3.length() > 12){
                line3 = Utils.stringShorten(line3,11);

            } else if (line3.length() == 10 ){
                line3 = " " + line3;

            } else if (line3.length() == 9 ){
                line3 = " " + line3;

            } else if (line3.length() == 8 ){
                line3 = " " + line3;

            } else if(line3.length() == 7 ){
                line3 = "  " + line3;

            } else if(line3.length() == 6 ){
                line3 = "  " + line3;

            } else if(line3.length() == 5 ){
                line3 = " " + line3;

            } else if(line3.length() == 4 ){
                line3 = "  " + line3;

            } else if(line3.length() == 3 ){
                line3 = "   " + line3;

            } else if(line3.length() == 2 ){
                line3 = "  " + line3;

            } else if(line3.length() == 1 ){
                line3 = "  " + line3;
            }

            g2d.drawString(line3.toUpperCase(),
                    0,
                    30);

            return Printable.PAGE_EXISTS;
        }
    }
}
