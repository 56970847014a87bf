/*
 * Lets the user scan or type a barcode, fetches matching products online and lists each one as a
 * ProductForImport row. Pressing Enter in the text field runs search, which replaces the table
 * contents. The import button walks the selected rows and opens the completer for any row missing
 * a brand, company or product type. It then saves each row that ends up ready. The class is its
 * own table callback but ignores every table event.
 */
package com.solvitor.modules.moduleBarcodeLookup.gui;

import com.solvitor.modules.moduleBarcodeLookup.data.ProductForImport;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.BarcodeLookupResponse;
import com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom.Product;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

public class DialogBarcodeLookupItemCreator extends SMoKEDialogWithEscape implements CallbackHBTable {

    private static final long serialVersionUID = -7690473411010113825L;

    private HBPanel contentPane;

    private JTextField textField;
    private HBTable table;

    public DialogBarcodeLookupItemCreator(HBUser user) {
	super(user);

	buildGUI();
	setupGUI();
    }

    private void setupGUI() {
	textField.setText("");
    }

    private void buildGUI() {
	setTitle("Barcode Lookup");
	setBounds(1, 1, 1900, 1000);

	contentPane = new HBPanel(new Object());
	setContentPane(contentPane);
	contentPane.setLayout(null);

	textField = new JTextField();
	textField.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		search();
	    }
	});
	textField.setFont(new Font("Tahoma", Font.PLAIN, 15));
	textField.setBounds(153, 23, 299, 35);
	contentPane.add(textField);
	textField.setColumns(10);

	HBLabel lblScanBarcodeorInput = new HBLabel(true, true, "Scan Barcode or<br>Input & Press Enter");
	lblScanBarcodeorInput.setBounds(24, 23, 119, 35);
	contentPane.add(lblScanBarcodeorInput);

	JScrollPane scrollPane = new JScrollPane();
	scrollPane.setBounds(24, 86, 1838, 800);
	contentPane.add(scrollPane);

	// Columns come from ProductForImport's basic metadata, so every row added must be a
	// ProductForImport, whose getV fills a row for that same index.
	table = new HBTable(ProductForImport.getMetaData(this.user, this, ProductForImport.MDI_BASIC));
	scrollPane.setViewportView(table);

	HBButton btnClose = new HBButton("Close");
	btnClose.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	});
	btnClose.setBounds(1434, 897, 428, 50);
	contentPane.add(btnClose);

	HBButton button = new HBButton("Import Selected Items");
	button.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		importSelected();
	    }
	});
	button.setBounds(1434, 23, 428, 50);
	contentPane.add(button);
    }

    protected void importSelected() {
	// The metadata asks for single selection, so this loop normally runs once.
	for (HBObject hbo : table.getSelectedObjects()) {
	    ProductForImport p = (ProductForImport) hbo;

	    if (!p.isReadyForImport()) {
		DialogBarcodeLookupItemCompleter d = new DialogBarcodeLookupItemCompleter(this.user, p);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// A null result means the completer was closed without saving, so p stays the same
		// unfinished object and the check below skips it.
		ProductForImport pUpdated = d.getProductForImport();
		if (pUpdated != null) {
		    p = pUpdated;
		}
	    }

	    // Checked again after the completer, so a row still missing a choice is skipped without
	    // any message.
	    if (p.isReadyForImport()) {
		HBItem hbi = p.createAndSaveHBItem(this.user.getId());
		// A returned item with no id counts as a failure, just like a null result.
		if (hbi != null && hbi.getId() != null) {
		    JOptionPane.showMessageDialog(this, "Item Created.");
		} else {
		    JOptionPane.showMessageDialog(this, "Failed to import.");
		}
	    }
	}
    }

    private List<Product> getProductsOnline() {
	// The regex [CR] removes every capital C and R from the input before the query is sent.
	return BarcodeLookupResponse.getProducts(textField.getText().replaceAll("[CR]", ""));
    }

    protected void search() {
	List<Product> products = getProductsOnline();
	// Old rows are cleared even when the lookup returns an empty list, which leaves the table
	// empty.
	table.clear();
	for (Product p : products) {
	    table.addRow(new ProductForImport(p));
	}
    }

    /**
     * Table events need no handling here; importSelected reads the selection directly.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }
}
