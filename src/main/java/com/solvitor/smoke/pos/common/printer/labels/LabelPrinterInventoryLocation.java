/*
 * Prints backstock labels on the station's small label printer, each showing an item's brand, item
 * name and inventory location. printLabel passes null dimensions to printLabelProvidingDimensions.
 * That method resolves the printer, builds a page format from the label dimensions, defaulting to
 * the small-label metadata, and prints a one-page Book holding a Page. Printer problems reach the
 * user as an error message instead of propagating: a missing printer raises
 * ExceptionPrinterMissing inside the method, and the same method catches it. Page draws three bold
 * Courier New lines spaced by the font's ascent.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Prints inventory backstock location labels on the station's small label printer.
 */
public class LabelPrinterInventoryLocation {

    private static final Logger LOGGER = LogManager.getLogger();
    
	/**
	 * Both catch blocks live here. ExceptionPrinterMissing is shown and then passed to its own
	 * handle(). A PrinterException thrown by print is shown as an error message.
	 */
	public static void printLabelProvidingDimensions(InventoryLocationForItemSku ilis, int numberOfLabels, LabelDimensions labelDimensions) {
    	try {
    		String printerName = SmokeUtils.getStation().getPrinterSmallLabel();
            DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);
            // The throw skips all job setup and lands in the catch at the end of the method.
            if (job == null){
            	throw new ExceptionPrinterMissing("Label Printer not set for this station.", false);
            }
            
            // Get the PrinterJob for the label printer
            java.awt.print.PrinterJob pj = java.awt.print.PrinterJob.getPrinterJob();    	    	
	    	
    		try {
	            pj.setPrintService(job.getPrintService());
	            // For example, item 42 with 3 labels gives "Inventory Backstock [42] [3 labels]".
	            pj.setJobName("Inventory Backstock [" + ilis.getItemId() + "] [" + numberOfLabels + " labels]");
	        } catch (PrinterException ex) {
	            // Unlike a failure of the print call, a failure here is only printed and setup
	            // continues.
	            ex.printStackTrace();
	        }
	            	        
	        PageFormat pf = pj.defaultPage();
	
	        Paper paper = pf.getPaper();
	        
	        if (null == labelDimensions){
	        	labelDimensions = SMoKEMetaData.getLabelSmall();
	        }
	        // Inches times 72 gives points, and the imageable area runs from the x,y offset to the
	        // right and bottom edges.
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
	        // The Page receives the resolved dimensions, not the caller's possibly null value.
	        pBook.append(new Page(ilis, labelDimensions), pf);
	        pj.setPageable(pBook);
	
	        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
	        // Copies are requested through the attribute set, while the job's own count is set to
	        // 5 and logged.
	        attributes.add(new Copies(numberOfLabels));
	        
	        pj.setCopies(5);
	        LOGGER.info(pj.getCopies());	        
            pj.print(attributes );
            
    	} catch (ExceptionPrinterMissing ex){
    		Utils.showMessageError(ex);
    		ex.handle();
    		
    	} catch (PrinterException ex) {
    		Utils.showMessageError(ex);
    	}
    }

    public static void printLabel(InventoryLocationForItemSku ilis, int quantity){
    	printLabelProvidingDimensions(ilis, quantity, null);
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

    /**
     * Draws the brand name, item name and location on baselines at one, two and three times the
     * font ascent.
     */
    public static class Page implements Printable {

       private static final String TEXT_FONT = "Courier New";

    	private InventoryLocationForItemSku ilis = null;
    	private LabelDimensions labelDimensions = null;
        
        public Page(InventoryLocationForItemSku ilis, LabelDimensions labelDimensions){
        	this.ilis = ilis;
        	this.labelDimensions = labelDimensions;
        }


        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
            if (pageIndex >= 1) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D) graphics;
            
            //skip the unprintable area to get into printable area            
            g2d.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
            
        	g2d.setFont(new Font(TEXT_FONT, Font.BOLD, 15));
            FontMetrics fm = g2d.getFontMetrics();
                    
            // The ascent alone is the line step, with no descent or leading added. With an ascent
            // of 14, the baselines fall at 14, 28 and 42.
            int height = fm.getAscent();
            
            // If there is no ilis or no item, the page still reports PAGE_EXISTS, so a label
            // prints with no text.
            if (null != this.ilis){
				HBItem i = this.ilis.getItem();
				
				if (null != i){
					
					g2d.drawString(i.getBrandName(), 
							0, 
							height );

		            g2d.drawString(i.getItemName(), 
		            		0, 
		            		height * 2 );
		            
		            g2d.drawString(this.ilis.getInventoryLocation(), 
		            		0, 
		            		height * 3 );

				}
			}

            return Printable.PAGE_EXISTS;
        }
    }
}
