/*
 * Lists receipt bands from the local database in a table and lets the user add, edit or print
 * them. The two check boxes narrow the query, and each toggle reruns load, which clears the table
 * and fills it again. Add and edit open a modal DialogReceiptBandEditor and read back its result,
 * and a null result means nothing changed. Print asks for a quantity first. The dialog also serves
 * as the table's callback, so a double-click on a row opens the editor, and a change of selection
 * can enable or disable the plus and minus buttons.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandLine;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogReceiptBands extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = 6677016178847164984L;

    /**
     * The database access object is fetched once, when the dialog is built, and reused for every
     * reload.
     */
    private DatabaseAccessLocal db = SmokeUtils.getDB();

    private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;

	private HBButton btnLineAdd = new HBButton("+");
	private HBButton btnLineRemove = new HBButton("-");

    private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
    private HBCheckBox chckbxIgnoreBandsLinkedToAnItem = new HBCheckBox("Ignore Bands Linked to an Item");
	
    public DialogReceiptBands(HBUser user)
    {
        super(user);
        setTitle("Receipt Bands");
        setBounds(100, 100, 1531, 595);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);

        HBButton btnClose = new HBButton("Close");
        btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogReceiptBands.this.close();
            }
        });
        btnClose.setActionCommand("OK");
        btnClose.setBounds(1218, 481, 297, 74);
        contentPanel.add(btnClose);
        
        final JScrollPane spAccess = new JScrollPane();
        spAccess.setBounds(20, 53, 1418, 408);
        contentPanel.add(spAccess);

        // Passing this as the callback routes table selection and double-click events to the
        // CallbackHBTable methods at the end of this class.
        HBTableMetaData data = ReceiptBand.getMetaData(user, this, ReceiptBand.MDI_BASIC);
        table = new HBTable(data);
        spAccess.setViewportView(table);
        
        btnLineAdd.setFontSize(40);
        btnLineAdd.setBounds(1441, 53, 74, 74);
        contentPanel.add(btnLineAdd);
        
        HBButton btnAccessLevelEdit = new HBButton("*");
        btnAccessLevelEdit.setFontSize(40);
        btnAccessLevelEdit.setBounds(1441, 138, 74, 74);
        contentPanel.add(btnAccessLevelEdit);

        btnLineRemove.setFontSize(40);
        btnLineRemove.setBounds(1441, 223, 74, 74);
        contentPanel.add(btnLineRemove);
        
        HBButton btnPrint = new HBButton("");
        btnPrint.setButtonTypePrintReceipt();
        btnPrint.setFontSize(40);
        btnPrint.setBounds(1441, 308, 74, 74);
        btnPrint.setFontSize(40);
        btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    print();
			}
		});
		contentPanel.add(btnPrint);

		this.chckbxShowActiveOnly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
        this.chckbxShowActiveOnly.setBounds(20, 468, 204, 23);
        contentPanel.add(chckbxShowActiveOnly);
        // Calling setSelected in code does not fire ActionListeners, so no reload happens here.
        // The only initial load is the call at the end of the constructor, and it sees both boxes
        // checked.
        this.chckbxShowActiveOnly.setSelected(true);
		
        this.chckbxIgnoreBandsLinkedToAnItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
        this.chckbxIgnoreBandsLinkedToAnItem.setSelected(true);
        this.chckbxIgnoreBandsLinkedToAnItem.setBounds(20, 494, 248, 23);
		contentPanel.add(chckbxIgnoreBandsLinkedToAnItem);

		btnLineAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                receiptBandAdd();
            }
        });
		
		btnAccessLevelEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                receiptBandEdit();
            }
        });
		
        btnLineRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                receiptBandRemove();
            }
        });
        
        load();
    }
	
	/**
	 * Does nothing when no row is selected. Otherwise it asks for a quantity and prints the
	 * selected band that many times.
	 */
	protected void print()
	{
	    final HBObject hbo = table.getSelectedObject();
        if (hbo != null)
        {
            ReceiptBand rb = (ReceiptBand) hbo;
            
            DialogIntegerInput d = new DialogIntegerInput(user, "How many do you want to print?", -1, 1, Integer.MAX_VALUE, 1);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            Integer quantity = d.getInputtedInteger();

            // A null quantity means the input dialog closed without a value, so nothing is
            // printed.
            if (quantity != null)
            {
                rb.print(this, quantity);
            }
        }
	}
	
	/**
	 * Clearing the table first means that toggling a check box replaces the rows instead of
	 * appending duplicates.
	 */
	private void load()
    {
	    // When Show Active Only is unchecked, the query gets null rather than false. The second
	    // argument is the Ignore Bands Linked to an Item box taken as is.
	    Boolean active = null;
	    if (this.chckbxShowActiveOnly.isSelected())
	    {
	        active = true;
	    }
	    
	    table.clear();
        LinkedList<ReceiptBand> receiptBands = db.receiptBandGet(active, this.chckbxIgnoreBandsLinkedToAnItem.isSelected());
        for (ReceiptBand rb : receiptBands)
        {
            table.addRow(rb);
        }

        // After each reload the first row is selected, so edit and print have a target without the
        // user clicking first.
        Utils.selectFirstRow(table);
    }
	
	protected void receiptBandRemove() 
	{
	    JOptionPane.showMessageDialog(this, "Not available quite yet. Contact Support if you need this functionality.");
    }
	
	/**
	 * Reached from the star button and from a double-click on a row.
	 */
	protected void receiptBandEdit() 
    {
        final HBObject hbo = table.getSelectedObject();
        if (hbo != null)
        {
            ReceiptBand rb = (ReceiptBand) hbo;
            
            final DialogReceiptBandEditor d = new DialogReceiptBandEditor(user, rb);
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            
            ReceiptBand rbNew = d.getReceiptBand();
            // A null result means the editor was not saved, so the row stays as it was. Otherwise
            // the returned band replaces the selected row without a database reload.
            if (rbNew != null)
            {
                table.updateSelectedRow(rbNew);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Must select an Receipt Band to edit.");
        }
    }
	
	/**
	 * Passing null makes the editor start a new band.
	 */
	protected void receiptBandAdd() 
    {
        final DialogReceiptBandEditor d = new DialogReceiptBandEditor(user, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        
        ReceiptBand rb = d.getReceiptBand();
        if (rb != null)
        {
            table.addRow(rb);
            // The new row is appended and selected in place, with no call to load, so the active
            // and linked filters are not applied to it until the next reload.
            Utils.selectLastRow(table);
        }
    }
	
    /**
     * Runs only when the table's metadata index equals ReceiptBandLine.MDI_BASIC. In that case the
     * plus and minus buttons are enabled only while a row is selected and that row's
     * makeBackgroundGray returns false.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) 
    {
        if (table.getMetaDataIndex() == ReceiptBandLine.MDI_BASIC)
        {
            this.btnLineAdd.setEnabled(selectedObject != null && !selectedObject.makeBackgroundGray());
            this.btnLineRemove.setEnabled(selectedObject != null && !selectedObject.makeBackgroundGray());
        }
    }

    /**
     * A double-click does the same as the star button: it edits the selected band.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject hbo)
    {
        receiptBandEdit();
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)  {}

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

}
