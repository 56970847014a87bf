/*
 * Lets the user edit one receipt band line: its text, checked against a 44-character limit, and a
 * left, center or right alignment. The constructor builds an absolutely positioned form and then
 * calls load, which copies the line's current values into the text field and radio buttons. While
 * the user types, checkLength keeps a label showing the current length, and save runs the same
 * check before writing back into the line object. A caller shows the dialog modally and then reads
 * getReceiptBandLine: Save leaves the edited line there, while Close clears it to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandLine;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogSetupAccessLevelEdit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DialogReceiptBandLineEditor extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = -6669329063959568730L;

    private ReceiptBandLine receiptBandLine = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtLine;
	private HBRadioButton rdbtnLeft        = new HBRadioButton("Left");
    private HBRadioButton rdbtnCenter      = new HBRadioButton("Center");
    private HBRadioButton rdbtnRight       = new HBRadioButton("Right");
    private HBLabel lblMaxLength = new HBLabel("Max Length = ");

    private HBTable table = null;
	
	/**
	 * Because load runs at the end of the constructor, the form already shows the line's values
	 * when the caller makes the dialog visible.
	 */
	public DialogReceiptBandLineEditor(HBUser user, ReceiptBandLine receiptBandLine) {
        super(user);  
        
        this.receiptBandLine = receiptBandLine;
        // A null argument means a new line is being created, so a fresh ReceiptBandLine is edited
        // instead. The caller gets that new object back from getReceiptBandLine after a save.
        if (this.receiptBandLine == null)
        {
            this.receiptBandLine = new ReceiptBandLine();
        }
        
		setTitle("Receipt Band");
		setBounds(100, 100, 688, 243);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With no layout manager, every component below is placed only by its setBounds call, so
		// resizing the dialog moves nothing.
		contentPanel.setLayout(null);

        HBButton btnClose = new HBButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DialogReceiptBandLineEditor.this.close();
            }
        });
        btnClose.setActionCommand("OK");
        btnClose.setBounds(254, 124, 202, 74);
        contentPanel.add(btnClose);
        
        txtLine = new JTextField();
        // Using keyReleased means the field already holds the typed character, so the count
        // includes it.
        txtLine.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) 
            {
            	checkLengthFunction();
            }
        });
        txtLine.setFont(new Font("Consolas", Font.PLAIN, 20));
        txtLine.setBounds(20, 11, 499, 35);
        contentPanel.add(txtLine);
        txtLine.setColumns(10);
        
        HBButton button = new HBButton("Save");
        button.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		save();
        	}
        });
        button.setFont(new Font("Tahoma", Font.PLAIN, 20));
        button.setBounds(466, 124, 202, 74);
        contentPanel.add(button);
        
        HBPanel panel = new HBPanel("Text Alignment", true);
        panel.setBounds(20, 57, 280, 56);
		        contentPanel.add(panel);
		        panel.setLayout(null);
		        rdbtnLeft.setBounds(16, 23, 62, 23);
		        panel.add(rdbtnLeft);
		        rdbtnCenter.setBounds(95, 23, 76, 23);
		        panel.add(rdbtnCenter);
		        rdbtnRight.setBounds(192, 23, 69, 23);
		        panel.add(rdbtnRight);
		        
		        // The group keeps at most one alignment selected. If the stored alignment matches
		        // none of the three codes, load leaves all three unselected.
		        ButtonGroup bg = new ButtonGroup();
                bg.add(rdbtnLeft);
                bg.add(rdbtnCenter);
                bg.add(rdbtnRight);
		        
		        lblMaxLength.setBounds(529, 11, 148, 35);
		        contentPanel.add(lblMaxLength);

        // This must come after every component is created, because load writes into txtLine, the
        // radio buttons and lblMaxLength.
        load();
	}
	
	/**
	 * While typing, only the label's colour and count matter, so the exception is dropped here.
	 * The limit is enforced again in save.
	 */
	private void checkLengthFunction()
	{
	    try {
            checkLength();
        } catch (ExceptionSaveProblem e) {}
	}
	
	/**
	 * Counts the trimmed text, so leading and trailing spaces never count toward the limit. It
	 * refreshes the label each time and throws only when the limit is passed.
	 */
	protected void checkLength() throws ExceptionSaveProblem
	{
        String s = txtLine.getText().trim();

        final String message = "<html>Max Length = 44<br>Current Length = " + s.length() + "</html>";

        lblMaxLength.setText(message);
        
        // A 44-character line passes and turns the label white. A 45-character line turns it red
        // and throws.
        if (s.length() > 44)
        {
            lblMaxLength.setFontColor(Constants.RED);
            throw new ExceptionSaveProblem("Line must be a max of 44 characters.");
        }
        else
        {
            lblMaxLength.setFontColor(Color.WHITE);
        }
	}
	
	/**
	 * When the check fails, the exception skips every write below, so the line object is left
	 * untouched and the dialog stays open with a message.
	 */
	protected void save()
	{
		try 
		{
		    checkLength();
			
			String s = txtLine.getText().trim();
			// The text is written into the same object passed to the constructor. An edited line
			// is therefore changed in place, not copied.
			receiptBandLine.setText(s);

			// Set alignment
			if (rdbtnLeft.isSelected())
			{
			    receiptBandLine.setAlignment(2);
			}
			else if (rdbtnCenter.isSelected())
			{
			    receiptBandLine.setAlignment(0);
			}
			else if (rdbtnRight.isSelected())
			{
			    receiptBandLine.setAlignment(4);
			}
			
			// Hiding without clearing receiptBandLine is what tells the caller the user saved
			// rather than closed.
			setVisible(false);
		} 
		catch (ExceptionSaveProblem e) 
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Clearing the reference makes getReceiptBandLine return null, which callers treat as a
	 * cancel. Because save is the only method that writes into the line, closing leaves the object
	 * as it was.
	 */
	@Override
	public void close() 
	{
        receiptBandLine = null;
		setVisible(false);
	}
	
	/**
	 * Returns the edited line after Save, or null after Close.
	 */
	public ReceiptBandLine getReceiptBandLine()
	{
	    return receiptBandLine;
	}
	
	protected void accessLevelEdit() 
    {
        final HBObject hbo = table.getSelectedObject();
        if (hbo != null)
        {
            AccessLevel accessLevel = (AccessLevel) hbo;
            
            final DialogSetupAccessLevelEdit d = new DialogSetupAccessLevelEdit(user, accessLevel);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            
            accessLevel = d.getAccessLevel();
            if (accessLevel != null)
            {
                table.updateSelectedRow(accessLevel);
            }
            SystemAccess.reloadAccessLevels();
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Must select an Access Level to edit.");
        }
    }
	
	private void load()
    {
	    txtLine.setText(receiptBandLine.getText());

	    rdbtnLeft.setSelected(receiptBandLine.getAlignment().intValue() == 2);
	    rdbtnRight.setSelected(receiptBandLine.getAlignment().intValue() == 4);
	    rdbtnCenter.setSelected(receiptBandLine.getAlignment().intValue() == 0);

	    // Running the check here shows the length as soon as the dialog opens. A stored line that
	    // is already too long turns the label red and prints a stack trace, but the dialog still
	    // opens.
	    try {
            checkLength();
        } catch (ExceptionSaveProblem e) {
            e.printStackTrace();
        }
    }
}
