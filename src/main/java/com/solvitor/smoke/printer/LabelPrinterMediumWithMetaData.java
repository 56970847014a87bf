/*
 * Prints one medium item label on the station's medium label printer through the Java 2D print
 * API. printLabelProvidingDimensions looks up the printer by the station's configured name and
 * builds a PageFormat whose paper and imageable area come from a LabelDimensions value in points.
 * It then prints a one-page Book holding a PageItemLargeLabel, with a Copies attribute set to the
 * requested label count. PageItemLargeLabel draws the barcode, brand, name, price and the optional
 * size, strength and country lines at fixed coordinates.
 */
package com.solvitor.smoke.printer;

import com.solvitor.Utils;
import com.solvitor.smoke.barcodes.Bar;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LabelPrinterMediumWithMetaData {
    private final static Logger LOGGER = LogManager.getLogger();

    public static void printLabelProvidingDimensions( final String brand, final String name, final ItemSkuBarcode barcode, final Double length, final Integer ringGauge, final double retailStick, final String strength, final String country, LabelDimensions labelDimensions,
                                                      final int numberOfLabels ) {

        // The printer is found by the name stored on the current station. When PrinterFunctions
        // returns no job, the method logs the name and returns without printing or throwing, so
        // the caller sees a normal return.
        final String printerName = SmokeUtils.getStation().getPrinterMediumLabel();
        DocPrintJob job = PrinterFunctions.getPrinterJob( printerName );
        if ( null == job ) {
            LOGGER.error( "Medium label printer not found: " + printerName );
            return;
        }
        // The AWT PrinterJob does the rendering. It is bound to the print service of the looked-up
        // DocPrintJob so output goes to the named printer.
        PrinterJob pj = PrinterJob.getPrinterJob();
        // Set print component
        try {
            pj.setPrintService( job.getPrintService() );
            pj.setJobName( name + "[large label-item]" );
        } catch ( PrinterException ex ) {
            // A failure to set the service or job name is only printed, and execution still goes
            // on to build and print the page.
            ex.printStackTrace();
        }

        try {

            // Passed to PageItemLargeLabel. With false, the label content is drawn rather than the
            // outline mode.
            boolean box = false;
            PageFormat pf = pj.defaultPage();
            Paper paper = pf.getPaper();

            // Fall back to the configured medium label size
            if ( null == labelDimensions ) {
                labelDimensions = SMoKEMetaData.getLabelMedium();
            }

            // Label dimensions are in inches; 72 points per inch
            double width = labelDimensions.getWidth() * 72;
            double height = labelDimensions.getHeight() * 72;
            double x = labelDimensions.getX() * 72;
            double y = labelDimensions.getY() * 72;

            // Example: a 2 x 1 inch label with X 0.1 and Y 0.05 gives 144 x 72 points of paper.
            // The imageable area starts at (7.2, 3.6) and is 136.8 x 68.4 points, because only the
            // leading offset is subtracted from each size.
            paper.setSize( width, height );
            paper.setImageableArea( x,
                                    y,
                                    ( width - x ),
                                    ( height - y ) );

            // PageFormat.getPaper hands out a copy, so the edited paper only takes effect once it
            // is set back with setPaper.
            pf.setOrientation( PageFormat.PORTRAIT );
            pf.setPaper( paper );

            LOGGER.info( "X = " + x );
            LOGGER.info( "Y = " + y );
            LOGGER.info( "WIDTH = " + width );
            LOGGER.info( "HEIGHT = " + height );
            Book pBook = new Book();
            // The Book holds one page, matching PageItemLargeLabel.print, which has only index 0.
            // barcode must be non-null because its numeric value is read here.
            pBook.append( new PageItemLargeLabel( box, brand, name, barcode.getBarcode(), length, ringGauge, retailStick, strength, country ), pf );
            pj.setPageable( pBook );

            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // The label count travels as the Copies attribute of the print request, so one page is
            // rendered and the service produces numberOfLabels copies.
            attributes.add( new Copies( numberOfLabels ) );
            LOGGER.info( pj.getCopies() );
            pj.print( attributes );
        } catch ( PrinterException ex ) {
            ex.printStackTrace();
        }
    }

    public static void printLabel( final String brand, final String name, final ItemSkuBarcode barcode, final Double length, final Integer ringGauge, final double retailStick, final String strength, final String country,
                                   final int numberOfLabels ) {
        // Null dimensions make printLabelProvidingDimensions use SMoKEMetaData.getLabelMedium().
        LabelPrinterMediumWithMetaData.printLabelProvidingDimensions( brand, name, barcode, length, ringGauge, retailStick, strength, country, null, numberOfLabels );
    }

    /**
     * Describes the paper size and imageable area
     */
    protected static String dump( final Paper paper ) {
        // Produces width x height / imageable X x imageable Y - imageable width x imageable
        // height. For the 2 x 1 inch example this gives 144.0x72.0/7.2x3.6 - 136.8x68.4.
        StringBuilder sb = new StringBuilder( 64 );
        sb.append( paper.getWidth() ).append( "x" ).append( paper.getHeight() ).append( "/" ).append( paper.getImageableX() ).append( "x" ).append( paper.getImageableY() ).append( " - " ).append( paper
                .getImageableWidth() ).append( "x" ).append( paper.getImageableHeight() );
        return sb.toString();

    }

    protected static String dump( final PageFormat pf ) {
        final Paper paper = pf.getPaper();

        // Only the Paper inside the format is described, so the orientation does not appear in the
        // text.
        return LabelPrinterMediumWithMetaData.dump( paper );

    }

    /**
     * Printable for a single item label. It holds the label fields passed to its constructor, and
     * print draws either the outline mode or the label content depending on box.
     */
    public static class PageItemLargeLabel
            implements Printable {

        private static final String BARCODE_NUMBER_FONT = "DilleniaUPC";
        private static final int BARCODE_NUMBER_SIZE = 11;

        private static final String TEXT_FONT = "Courier New";
        private static final int TEXT_FONT_SIZE = 9;

        private boolean box = false;
        private String brand = null;
        private String name = null;
        private long barcodeStick = 0;
        private Double length = 0.00;
        private Integer ringGauge = 0;
        private double retailStick = 0.00;
        private String strength = null;
        private String country = null;

        public PageItemLargeLabel( boolean printBox, String brand, String name, long barcodeStick, Double length, Integer ringGauge, Double retailStick, String strength, String country ) {
            box = printBox;
            this.brand = brand;
            this.name = name;
            this.barcodeStick = barcodeStick;
            this.length = length;
            this.ringGauge = ringGauge;
            this.retailStick = retailStick;
            this.strength = strength;
            this.country = country;
        }

        @Override
        public int print( Graphics graphics, PageFormat pageFormat, int pageIndex ) {
            // Only page index 0 exists, so one page is rendered for each copy.
            if ( pageIndex >= 1 ) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = ( Graphics2D ) graphics;
            // Moves the origin to the imageable area's top-left, truncated to whole points, so
            // every coordinate below is relative to it.
            g2d.translate( ( int ) pageFormat.getImageableX(), ( int ) pageFormat.getImageableY() );
            // Outline mode draws a rectangle one point inside the imageable edges. It writes top
            // at the top-left and right-aligns bottom on the last text line, in place of the label
            // content.
            if ( box ) {
                double width = pageFormat.getImageableWidth();
                double height = pageFormat.getImageableHeight();
                g2d.drawRect( 0, 0, ( int ) pageFormat.getImageableWidth() - 1, ( int ) pageFormat.getImageableHeight() - 1 );
                FontMetrics fm = g2d.getFontMetrics();
                String text = "top";
                g2d.drawString( text, 0, fm.getAscent() );

                text = "bottom";
                double x = width - fm.stringWidth( text );
                // The baseline is the imageable height minus a full line height plus the ascent,
                // which puts the line's descent on the bottom edge.
                double y = ( height - fm.getHeight() ) + fm.getAscent();
                g2d.drawString( text, ( int ) x, ( int ) y );

            } else {
                // The stick barcode number becomes a string through Bar.getEAN13. That string is
                // drawn in the font from HBLNFSettings.getFontBarcode at x 10, with its baseline
                // at that font's ascent.
                String b = Bar.getEAN13( String.valueOf( barcodeStick ) );
                LOGGER.info( b );
                g2d.setFont( HBLNFSettings.getFontBarcode() );
                FontMetrics fm = g2d.getFontMetrics();
                g2d.drawString( b, 10, fm.getAscent() );

                g2d.setFont( new Font( BARCODE_NUMBER_FONT, Font.BOLD, BARCODE_NUMBER_SIZE ) );
                // The following lines use 7-point bold Courier New.
                g2d.setFont( new Font( TEXT_FONT, Font.BOLD, 7 ) );

                // The barcode digits, brand and name are each passed to Utils.centerText with
                // width 23 and drawn at x 0 on baselines 17, 25 and 31.
                g2d.drawString( Utils.centerText( 23, String.valueOf( barcodeStick ) ), 0, 17 );
                g2d.drawString( Utils.centerText( 23, brand ), 0, 25 );
                g2d.drawString( Utils.centerText( 23, name ), 0, 31 );

                int y = 45;

                g2d.setFont( new Font( TEXT_FONT, Font.BOLD, 18 ) );
                // The retail price is formatted by Constants.CURRENCY, centered to 9 characters
                // and drawn in 18-point bold on baseline 45.
                g2d.drawString( Utils.centerText( 9, Constants.CURRENCY.format( retailStick ) ), 0, y );

                g2d.setFont( new Font( TEXT_FONT, Font.BOLD, 7 ) );


                // Detail lines start at baseline 52. The size line appears only when both length
                // and ring gauge are present; for example, length 6.0 and gauge 50 print Size: 6.0
                // X 50.
                y = 52;
                if ( ( null != length ) && ( null != ringGauge ) ) {
                    String s = length + " X " + ringGauge;
                    g2d.drawString( "Size: " + s, 3, y );
                }

                // Strength and country each move the baseline down 6 points before drawing, but
                // the size line does not. With all three present the lines sit at 52, 58 and 64;
                // with no size, strength and country land at 58 and 64 and leave 52 empty.
                if (null != strength) {
                    y += 6;
                    g2d.drawString( "Strength: " + strength, 3, y);
                }

                if ( null != country ) {
                    y += 6;
                    g2d.drawString( "Country: " + country, 3, y );
                }
            }
            return PAGE_EXISTS;
        }

    }

}
