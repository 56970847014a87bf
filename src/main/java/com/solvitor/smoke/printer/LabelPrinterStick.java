/*
 * Prints small stick labels on the station's small label printer, showing either a barcode with
 * its number or a centered price, plus a name line. printLabelProvidingDimensions looks up the
 * printer, sizes a PageFormat in points from a LabelDimensions value, and prints a one-page Book
 * holding a Page with a Copies attribute of numberOfLabels. Page.print picks its layout by whether
 * barcode or price is non-null and reads its font sizes from the same LabelDimensions. Failures,
 * including a missing printer, appear as a message dialog over the active window.
 */
package com.solvitor.smoke.printer;

import com.solvitor.Utils;
import com.solvitor.smoke.barcodes.Bar;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.printer.functions.PrinterFunctions;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocPrintJob;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LabelPrinterStick {
    private final static Logger LOGGER = LogManager.getLogger();

    public static void printLabelProvidingDimensions( final Long barcode, final Double price, final String name, final int numberOfLabels, LabelDimensions labelDimensions ) {

        try {
            // The printer lookup sits inside the outer try, so a missing printer is raised as a
            // PrinterException and ends up in the dialog at the end of the method.
            final String printerName = SmokeUtils.getStation().getPrinterSmallLabel();
            DocPrintJob job = PrinterFunctions.getPrinterJob( printerName );
            if ( job == null ) {
                throw new PrinterException( "Unable to find printer with name '" + printerName + "'" );
            }
            PrinterJob pj = PrinterJob.getPrinterJob();
            // Set print component
            try {
                pj.setPrintService( job.getPrintService() );
                // The job name joins the label name and the count; for example, name Robusto with
                // 3 labels gives Robusto[3 labels].
                pj.setJobName( name + "[" + numberOfLabels + " labels]" );
            } catch ( PrinterException ex ) {
                // A failure to bind the service or name the job is only printed, and the outer
                // flow continues.
                ex.printStackTrace();
            }

            boolean box = false;
            PageFormat pf = pj.defaultPage();
            Paper paper = pf.getPaper();

            // Fall back to the configured small label size
            if ( null == labelDimensions ) {
                labelDimensions = SMoKEMetaData.getLabelSmall();
            }

            // Label dimensions are in inches; 72 points per inch
            double width = labelDimensions.getWidth() * 72;
            double height = labelDimensions.getHeight() * 72;
            double x = labelDimensions.getX() * 72;
            double y = labelDimensions.getY() * 72;

            // Example: a 1.25 x 0.5 inch label with zero offsets gives 90 x 36 points, and the
            // imageable area covers the whole paper.
            paper.setSize( width, height );
            paper.setImageableArea( x,
                    y,
                    ( width - x ),
                    ( height - y ) );

            pf.setOrientation( PageFormat.PORTRAIT );
            // setPaper is needed because getPaper handed out a copy.
            pf.setPaper( paper );

            LOGGER.info( "X = " + x );
            LOGGER.info( "Y = " + y );
            LOGGER.info( "WIDTH = " + width );
            LOGGER.info( "HEIGHT = " + height );
            Book pBook = new Book();
            // The resolved labelDimensions also goes to Page, which keeps it non-null for the font
            // sizes Page reads while printing.
            pBook.append( new Page( barcode, price, name, box, labelDimensions ), pf );

            pj.setPageable( pBook );

            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // The label count is requested through the Copies attribute of the print request.
            attributes.add( new Copies( numberOfLabels ) );
            pj.setCopies( 5 );
            LOGGER.info( pj.getCopies() );
            pj.print( attributes );

        } catch ( PrinterException ex ) {
            // Any PrinterException from the lookup or from printing is shown to the user with its
            // message and is not rethrown.
            JOptionPane.showMessageDialog( SmokeUtils.getActiveWindow(), ex.getMessage() );
        }
    }

    public static void printLabel( final Double price, final String name, final int numberOfLabels ) {
        // A null barcode makes Page draw the price branch, and null dimensions select
        // SMoKEMetaData.getLabelSmall().
        LabelPrinterStick.printLabelProvidingDimensions( null, price, name, numberOfLabels, null );
    }

    public static void printLabel( final ItemForPrintingBarcode item ) {
        // Takes the barcode, SKU retail price, short name and quantity from the item, so Page
        // draws the barcode branch. The item and the objects returned by getBarcode, getItemSku
        // and getItem must be non-null, because each one is dereferenced here.
        LabelPrinterStick.printLabelProvidingDimensions( item.getBarcode().getBarcode(), item.getItemSku().getRetail(), item.getItem().getNameShort(), item.getQuantity(), null );
    }

    /**
     * Describes the paper size and imageable area
     */
    protected static String dump( final Paper paper ) {
        // Produces width x height / imageable X x imageable Y - imageable width x imageable
        // height. For the 1.25 x 0.5 inch example this gives 90.0x36.0/0.0x0.0 - 90.0x36.0.
        StringBuilder sb = new StringBuilder( 64 );
        sb.append( paper.getWidth() ).append( "x" ).append( paper.getHeight() ).append( "/" ).append( paper.getImageableX() ).append( "x" ).append( paper.getImageableY() ).append( " - " ).append( paper
                .getImageableWidth() ).append( "x" ).append( paper.getImageableHeight() );
        return sb.toString();

    }

    protected static String dump( final PageFormat pf ) {
        final Paper paper = pf.getPaper();

        // Only the Paper inside the format is described.
        return LabelPrinterStick.dump( paper );

    }

    /**
     * Printable for one stick label. Its content depends first on box, then on whether barcode is
     * non-null, then on whether price is non-null.
     */
    public static class Page
            implements Printable {

        private final static String BARCODE_NUMBER_FONT = "Courier New";

        private final static String TEXT_FONT = "Courier New";

        private Long barcode = null;
        private Double price = null;
        private String name = null;
        private boolean box = false;
        private LabelDimensions labelDimensions = null;

        public Page( final Long barcode, final Double price, final String name, final boolean box, final LabelDimensions labelDimensions ) {
            this.barcode = barcode;
            this.price = price;
            this.name = name;
            this.box = box;
            this.labelDimensions = labelDimensions;
        }

        @Override
        public int print( final Graphics graphics, final PageFormat pageFormat, final int pageIndex ) {
            // Only page index 0 exists, so one page is rendered for each copy.
            if ( pageIndex >= 1 ) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = ( Graphics2D ) graphics;
            // Moves the origin to the imageable top-left, truncated to whole points.
            g2d.translate( ( int ) pageFormat.getImageableX(), ( int ) pageFormat.getImageableY() );
            // Outline mode draws the imageable border and the words top and bottom in place of the
            // label.
            if ( box ) {
                double width = pageFormat.getImageableWidth();
                double height = pageFormat.getImageableHeight();
                g2d.drawRect( 0, 0, ( int ) pageFormat.getImageableWidth() - 1, ( int ) pageFormat.getImageableHeight() - 1 );
                FontMetrics fm = g2d.getFontMetrics();
                String text = "top";
                g2d.drawString( text, 0, fm.getAscent() );

                text = "bottom";
                double x = width - fm.stringWidth( text );
                double y = ( height - fm.getHeight() ) + fm.getAscent();
                g2d.drawString( text, ( int ) x, ( int ) y );

            } else {
                // Barcode branch: the Bar.getEAN13 string is drawn in the barcode font with its
                // baseline at the ascent. The plain number follows with a leading space, in bold
                // Courier New at labelDimensions' barcode font size, on baseline 17.
                if ( null != barcode ) {
                    String b = Bar.getEAN13( String.valueOf( barcode ) );
                    LOGGER.info( "ACTUAL => " + b );
                    g2d.setFont( HBLNFSettings.getFontBarcode() );
                    FontMetrics fm = g2d.getFontMetrics();
                    g2d.drawString( b, 0, fm.getAscent() );

                    g2d.setFont( new Font( BARCODE_NUMBER_FONT, Font.BOLD, labelDimensions.getFontBarcodeSize() ) );
                    g2d.drawString( " " + barcode, 0, 17 );
                } else if ( null != price ) {

                    // Price branch, reached only when barcode is null. It draws the
                    // CURRENCY-formatted price in 15-point bold, with its baseline at the font
                    // ascent.
                    g2d.setFont( new Font( BARCODE_NUMBER_FONT, Font.BOLD, 15 ) );
                    FontMetrics fm = g2d.getFontMetrics();
                    String priceString = Constants.CURRENCY.format( price );
                    // Prices of 10 or more get one extra leading space before centering. For
                    // example, 12.5 is formatted, prefixed with a space, and then passed to
                    // Utils.centerText with width 8.
                    if ( price >= 10 ) {
                        priceString = " " + priceString;
                    }
                    priceString = Utils.centerText( 8, priceString );
                    g2d.drawString( priceString, 0, fm.getAscent() );
                }

                // The name line is drawn in both branches, and also when both barcode and price
                // are null. It sits on baseline 27 at labelDimensions' text size, and a null name
                // makes drawString throw NullPointerException.
                g2d.setFont( new Font( TEXT_FONT, Font.BOLD, labelDimensions.getFontTextSize() ) );
                g2d.drawString( name, 0, 27 );
            }
            return PAGE_EXISTS;
        }

    }

}
