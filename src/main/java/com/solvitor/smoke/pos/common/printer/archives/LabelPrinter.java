/*
 * Sends one LabelPrintable to the print service whose name matches a fixed printer name, as a
 * service-formatted printable document with high print quality requested. The lookup in
 * getPrinterJob runs first, and when it finds nothing print throws before any job starts. A job
 * the user aborts is rethrown as an exception with a readable message.
 */
package com.solvitor.smoke.pos.common.printer.archives;

import com.solvitor.smoke.pos.common.SmokeUtils;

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

	public static void print(LabelPrintable printableObject) throws Exception{
		double paperWidth = 72d * 2.50;
		double paperHeight = 72d * 0.50;
		double margin = 72d * 1d;
		
		//Get Printer Job for printer
		DocPrintJob job = getPrinterJob("Datamax E-4203");
		
		DocAttributeSet das = new HashDocAttributeSet();
	    das.add(PrintQuality.HIGH);
	    float x = 1/2f;
	    float y = 5/2f;

		//This is the style for a Java printable implementation
		DocFlavor format = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		
		SimpleDoc doc = new SimpleDoc(printableObject, format, das);
		
		try {
			// The missing-printer case is thrown inside the try, but as a plain Exception it
			// passes the PrintException handler unchanged.
			if(null == job) {
				throw new Exception("Could not find printer. Please setup in settings.");
			}
			job.print(doc, null);
		} catch (PrintException e) {
			//Report a print job abort with a friendlier message
			if("java.awt.print.PrinterAbortException".equals(e.getMessage())){
				throw new Exception("Print job canceled. Print Service: " + SmokeUtils.getStation().getPrinterReceipt());
			}else {
				throw e;
			}
		}
	}
	
	
	/**
	 * Get the printerJob for the printerName
	 */
	private static DocPrintJob getPrinterJob(String printerToUse)
	{
		DocPrintJob job = null;
		PrintService[] printServices =  PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService printer : printServices)
		{
			// Names must match exactly, case included; if several services share the name the last
			// one in lookup order wins, and no match leaves the result null.
			if (printer.getName().equals(printerToUse))
			{
				job = printer.createPrintJob();
			}
		}
		
		return job;
	}
	

}
