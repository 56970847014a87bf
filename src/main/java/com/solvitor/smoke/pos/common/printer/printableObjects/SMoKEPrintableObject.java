/*
 * Every receipt here implements this contract: a list of text lines to print plus flags for open
 * tab, tip receipt and store logo. It also supplies a shared 44-character line width and helpers
 * that center or right-align a line to that width.
 */
package com.solvitor.smoke.pos.common.printer.printableObjects;

import com.solvitor.smoke.pos.common.Utils;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface SMoKEPrintableObject {
	final static Logger LOGGER = LogManager.getLogger();
	final static int LINE_WIDTH							= 44;
	
	LinkedList<String> 	getPrinterArrayList			();
	boolean 			isOpenTab					();
	boolean 			printStoreLogo				();
	boolean				isTipReceipt				();
	
	public static String textCenter(String s) {
		return Utils.centerText(SMoKEPrintableObject.LINE_WIDTH, s);
	}
	
	public static String textRight(String s) {
		return Utils.padLeft(SMoKEPrintableObject.LINE_WIDTH, s);
	}
}
