/*
 * Prints an item price label on the station's medium label printer: an EAN-13 barcode and its
 * digits, the brand and name, a large price, and optional size, strength and country lines.
 * printLabel forwards to printLabelProvidingDimensions with null dimensions. That method shows a
 * dialog and returns if no printer resolves. Otherwise it sizes the page from the label dimensions
 * in inches, defaulting to the medium-label metadata, and prints a one-page Book holding a
 * PageItemLargeLabel. When its box flag is set, the page class draws an outline of the imageable
 * area instead. The dump helpers turn paper geometry into text.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.barcodes.Bar;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;

import java.awt.Font;
import java.awt.FontMetrics;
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
 * Prints item labels with barcode, price and size, strength and country on the
 * station's medium label printer.
 */
public class LabelPrinterMediumWithMetaData {

    private static final Logger LOGGER = LogManager.getLogger();
    
	/**
	 * barcode and its getBarcode value must be non-null, because both are dereferenced when the
	 * page is built. A null length, ringGauge, strength or country only hides its line.
	 */
	public static void printLabelProvidingDimensions(String brand, 
			String name, 			
			ItemSkuBarcode barcode,			
			Double length,
			Integer ringGauge,
			double retailStick,
			String strength,
			String country,
			LabelDimensions labelDimensions,
			int numberOfLabels){

    	String printerName = SmokeUtils.getStation().getPrinterMediumLabel();
        DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);        
        // No printer: the user is told, as LabelPrinterStick tells it, and nothing prints.
        if (job == null) {
            // The message depends on whether no printer name is configured or the configured name
            // cannot be resolved.
            JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), printerName == null ? "Label Printer is not configured for this station." : "Unable to find printer with name '" + printerName + "'");
            return;
        }

        // Get the PrinterJob for the label printer
        java.awt.print.PrinterJob pj = java.awt.print.PrinterJob.getPrinterJob();    	            
        try {
            pj.setPrintService(job.getPrintService());
            // The job name is the item name followed by "[large label-item]", with no space
            // between them.
            pj.setJobName(name + "[large label-item]");
        } catch (PrinterException ex) {
            ex.printStackTrace();
        }

        try {
	        // box is false on this path, so the page draws the label content rather than the
	        // outline.
	        boolean box = false;
	        PageFormat pf = pj.defaultPage();
	
	        Paper paper = pf.getPaper();
	        
	        if (null == labelDimensions){
	        	labelDimensions = SMoKEMetaData.getLabelMedium();
	        }
	        // A 2 x 1 inch label becomes 144 x 72 points, and the imageable area runs from the x,y
	        // offset to the right and bottom edges.
	        double width = labelDimensions.getWidth()*72;  //  inches to points
	        double height = labelDimensions.getHeight()*72;
	
	        double x = labelDimensions.getX()*72;
	        double y = labelDimensions.getY()*72;
	        
	        paper.setSize(width, height);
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
	
	        Book pBook = new Book();
	        // The barcode value is read as a long here, and the primitive retailStick is boxed
	        // into the constructor's Double.
	        pBook.append(new PageItemLargeLabel(box, brand, name, (barcode.getBarcode().longValue()), length, ringGauge, retailStick, strength, country), pf);
	        pj.setPageable(pBook);
	
	        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
	        // Copies come from this attribute; this method makes no setCopies call.
	        attributes.add(new Copies(numberOfLabels));
            
	        LOGGER.info(pj.getCopies());	        
            pj.print(attributes );
        
        } catch (PrinterException ex) {
            // Failures in page building and printing both end here as a printed stack trace, and
            // the user sees no message.
            ex.printStackTrace();
        }
    }

    public static void printLabel(String brand, 
					    		String name, 			
					    		ItemSkuBarcode barcode,			
					    		Double length,
					    		Integer ringGauge,
					    		double retailStick,
					    		String strength,
					    		String country, 
					    		int numberOfLabels){
    	
        printLabelProvidingDimensions(brand, name, barcode, 
	    		 length, ringGauge, retailStick, strength, country, null, numberOfLabels);
    }        
    
    /**
     * Gives paper size and imageable area as text, e.g. 144.0x72.0/7.2x0.0 - 136.8x72.0.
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

    protected static String dump(PageFormat pf){
        Paper paper = pf.getPaper();

        return dump(paper);
    }
    
    public static class PageItemLargeLabel implements Printable {
        
    	private boolean box = false;
    	
    	private String brand = null;
    	private String name = null;
    	
    	/**
    	 * The numeric barcode is drawn both as EAN-13 bars and as centred digits.
    	 */
    	private long barcodeStick = 0;
    	
    	/**
    	 * A null length or ringGauge suppresses the size line.
    	 */
    	private Double length = 0.0;
		private Integer ringGauge = 0;

    	private double retailStick = 0.0;
    	
    	/**
    	 * A null strength or country suppresses its line.
    	 */
    	private String strength = null;
    	private String country = null;
    	
        private static final String TEXT_FONT = "Courier New";

        private static final int TEXT_FONT_SIZE = 9;

        private static final String BARCODE_NUMBER_FONT = "DilleniaUPC";

        private static final int BARCODE_NUMBER_SIZE = 11;
    	
        public PageItemLargeLabel(boolean printBox, 
        		String brand, 
        		String name, 			
        		long barcodeStick,			
        		Double length,
        		Integer ringGauge,
        		Double retailStick,
        		String strength,
        		String country){
        	
        	this.box =printBox;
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
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            // Only page index 0 is drawn.
            if (pageIndex >= 1) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            
            //skip the unprintable area to get into printable area            
            g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

            // Box mode draws a border one point inside the imageable width and height, so the
            // right and bottom strokes stay within the printable area. It also writes "top" at the
            // top-left and "bottom" at the bottom-right.
            if (box){
	            //get the dimensions of the printable area
	            double width = pageFormat.getImageableWidth();
	            double height = pageFormat.getImageableHeight();
	
	            //put a line border to show where imageable area is located
	            g2d.drawRect(0,
	                    0,
	                    (int) (pageFormat.getImageableWidth())-1,
	                    (int) (pageFormat.getImageableHeight())-1);
	
	            FontMetrics fm = g2d.getFontMetrics();
	            String text = "top";
	
	            g2d.drawString(text,
	                    0,
	                    fm.getAscent() );
	
	
	            text = "bottom";

	
	            double x = width-(fm.stringWidth(text));
	            // "bottom" is right-aligned, and its baseline sits one descent plus leading above
	            // the bottom edge. For example, height 72, font height 12 and ascent 9 give y =
	            // 69.
	            double y = height-(fm.getHeight())+(fm.getAscent());
	            
	            g2d.drawString(text,
	                    (int) x,
	                    (int) y);
	          
            } else {      
            	
            	//barcode text for the EAN-13 barcode font
            	String b = Bar.getEAN13(String.valueOf(barcodeStick));
                LOGGER.info(b);
                
                // The bars are drawn at x 10 with the barcode font's ascent as baseline, so their
                // top meets the imageable top.
                g2d.setFont(HBLNFSettings.getFontBarcode());
                
                FontMetrics fm = g2d.getFontMetrics();
                
                g2d.drawString(b, 
                        10, 
                        fm.getAscent());
                
                g2d.setFont(new Font(BARCODE_NUMBER_FONT, Font.BOLD, BARCODE_NUMBER_SIZE));
                
                //now the number
                g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 7));
                
                // The digits, brand and name use 7-point bold Courier New, centred in 23-character
                // fields on baselines 17, 25 and 31.
                g2d.drawString(Utils.centerText(23, String.valueOf(barcodeStick)), 
                		0, 
                		17);
                
	            g2d.drawString(Utils.centerText(23, this.brand), 
	            		0, 
	            		25);

	            
	            g2d.drawString(Utils.centerText(23, this.name),  
	            		0, 
	            		31);	            
	            
	            //price
                int y = 45;
                // The price is the retailStick value formatted by Constants.CURRENCY, centred in 9
                // characters at 18 point on baseline 45.
                g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 18));
                g2d.drawString(Utils.centerText(9, Constants.CURRENCY.format(Double.valueOf(this.retailStick))), 
                		0, 
                		y);

	            g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 7));
                //size, strength and country lines
	            
	            y = 52;
                // The size line needs both length and ring gauge; for example, 6.0 and 50 print
                // "Size: 6.0 X 50" at 52. y is not advanced for this line, so baseline 52 stays
                // reserved for it whether or not it prints.
                if (null != this.length && this.ringGauge != null){
                	String s = this.length + " X " + this.ringGauge;
                	g2d.drawString("Size: " + s, 
                			3, 
                			y);
                }
                
                // Strength and country each step down 6 points before drawing, so with both
                // present they land at 58 and 64, and a missing size leaves 52 blank.
                if (null != this.strength){
                	y += 6;
                	g2d.drawString("Strength: " + this.strength, 
                			3, 
                			y);
                }
                
                if (null != this.country){
                	y += 6;
                	g2d.drawString("Country: " + this.country, 
                			3, 
                			y);
                }
            }


            return Printable.PAGE_EXISTS;
        }
    }
}
