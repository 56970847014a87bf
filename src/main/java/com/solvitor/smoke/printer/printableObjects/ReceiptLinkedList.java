/*
 * Wraps a ready-made list of text lines as a printable object with no store logo, not an open tab
 * and not a tip receipt.
 */
package com.solvitor.smoke.printer.printableObjects;

import java.util.LinkedList;

public class ReceiptLinkedList implements SMoKEPrintableObject{

    private LinkedList<String> lines = new LinkedList<>();

    public ReceiptLinkedList(LinkedList<String> lines){
        // The caller's list object is kept and returned as is, so later changes to it show up in
        // what gets printed.
        this.lines = lines;
    }

    @Override
    public boolean printStoreLogo() {
        return false;
    }

    @Override
    public LinkedList<String> getPrinterArrayList() {
        return lines;
    }

    @Override
    public boolean isOpenTab() {
        return false;
    }

    @Override
    public boolean isTipReceipt() {
        return false;
    }

    @Override
    public String toString() {
        // Reports only the line count, not the text.
        return lines.size() + " LINES OF TEXT";
    }

}
