/*
 * Defines a JDialog subclass. Each of its constructors passes its arguments unchanged to the
 * matching JDialog constructor, and it adds no fields or behaviour of its own.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;

import javax.swing.JDialog;

public class TEST extends JDialog {

    /**
     * JDialog's no-argument constructor creates a modeless dialog without a title, owned by
     * Swing's shared hidden frame.
     */
    public TEST() {
        super();
    }

    public TEST(Frame owner) {
        super(owner);
    }

    public TEST(Dialog owner) {
        super(owner);
    }

    public TEST(Window owner) {
        super(owner);
    }

    public TEST(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public TEST(Frame owner, String title) {
        super(owner, title);
    }

    public TEST(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public TEST(Dialog owner, String title) {
        super(owner, title);
    }

    /**
     * ModalityType is Dialog's nested enum, usable by its simple name here because this class
     * inherits from Dialog.
     */
    public TEST(Window owner, ModalityType modalityType) {
        super(owner, modalityType);
    }

    public TEST(Window owner, String title) {
        super(owner, title);
    }

    public TEST(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public TEST(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public TEST(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
    }

    public TEST(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    public TEST(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    public TEST(Window owner, String title, ModalityType modalityType, GraphicsConfiguration gc) {
        super(owner, title, modalityType, gc);
    }

    /**
     * Returns at once without creating or showing a dialog.
     */
    public static void main(String[] args) {
    }
}
