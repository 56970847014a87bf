/*
 * Lets the user pick the store's Brand, Company and Product Type for one looked-up product. Each
 * picker button opens a selection dialog and puts the chosen record into a label. The labels hold
 * the pending choices, and nothing reaches the product until Save copies the label objects onto
 * it. Save closes while keeping the product, whereas Close clears it, so getProductForImport
 * returns null when the user backs out.
 */
package com.solvitor.modules.moduleBarcodeLookup.gui;

import com.solvitor.modules.moduleBarcodeLookup.data.ProductForImport;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogBarcodeLookupItemCompleter extends SMoKEDialogWithEscape {

    private static final long serialVersionUID = -7690473411010113825L;
    private static final Logger LOGGER = LogManager.getLogger();

    private HBPanel contentPane;

    /**
     * Set only in save, from the label contents; company is also handed to the company picker as
     * its starting value.
     */
    private ProductForImport product = null;
    private Brand brand = null;
    private ProductType productType = null;
    private Company company = null;

    /**
     * lblBrandName and lblCompanyName show the lookup's raw text as small captions at the top of
     * the rows; lblBrand, lblCompany and lblProductType hold the chosen records.
     */
    private HBLabel lblItemName = new HBLabel("Item Name");
    private HBLabel lblBrand = new HBLabel("Brand Name");
    private HBLabel lblBrandName = new HBLabel("Brand");
    private HBLabel lblCompany = new HBLabel("Company Name");
    private HBLabel lblCompanyName = new HBLabel("Company ");
    private HBLabel lblProductTypeName = new HBLabel("Product Type Name");
    private HBLabel lblProductType = new HBLabel("Product Type");

    public DialogBarcodeLookupItemCompleter(HBUser user, ProductForImport product) {
	super(user);

	this.product = product;

	// buildGUI places the labels before setupGUI fills them with the product's current values.
	buildGUI();
	setupGUI();
    }

    private void setupGUI() {
	this.lblItemName.setText(this.product.getItemName());
	this.lblBrandName.setText(this.product.getBrandName());
	this.lblCompanyName.setText(this.product.getCompanyName());

	// Shows records already set on the product, and Not Yet Set! for each one still missing.
	setBrand(this.product.getBrand());
	setCompany(this.product.getCompany());
	setProductType(this.product.getProductType());
    }

    private void setBrand(Brand b) {
	if (b != null) {
	    // The label keeps the record itself, which save later reads back with getObjectInLabel.
	    this.lblBrand.setObjectInLabel(b, true);
	} else {
	    this.lblBrand.setText("Not Yet Set!");
	}
    }

    private void setCompany(Company c) {
	if (c != null) {
	    this.lblCompany.setObjectInLabel(c, true);
	} else {
	    this.lblCompany.setText("Not Yet Set!");
	}
    }

    private void setProductType(ProductType pt) {
	if (pt != null) {
	    this.lblProductType.setObjectInLabel(pt, true);
	} else {
	    this.lblProductType.setText("Not Yet Set!");
	}
    }

    private void buildGUI() {
	setTitle("Complete Item Information");
	setBounds(1, 1, 1241, 436);

	contentPane = new HBPanel(new Object());
	setContentPane(contentPane);
	// With no layout manager, every component is placed by the fixed bounds set below.
	contentPane.setLayout(null);

	HBButton btnClose = new HBButton("Close");
	btnClose.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	});
	btnClose.setBounds(619, 326, 287, 50);
	contentPane.add(btnClose);

	HBButton btnSetBrand = new HBButton("Import Selected Items");
	btnSetBrand.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setBrand();
	    }
	});
	btnSetBrand.setText("Set Brand");
	btnSetBrand.setBounds(916, 92, 287, 50);
	contentPane.add(btnSetBrand);

	lblItemName.setBounds(22, 25, 884, 50);
	contentPane.add(lblItemName);
	lblBrand.setBounds(224, 92, 682, 50);
	contentPane.add(lblBrand);

	lblCompany.setBounds(224, 153, 682, 50);
	contentPane.add(lblCompany);

	lblBrandName.setVerticalAlignment(SwingConstants.TOP);
	lblBrandName.setBounds(224, 88, 316, 17);
	contentPane.add(lblBrandName);

	lblCompanyName.setVerticalAlignment(SwingConstants.TOP);
	lblCompanyName.setBounds(224, 145, 316, 17);
	contentPane.add(lblCompanyName);

	HBLabel lblCompanyLabel = new HBLabel(true, true, "Company:");
	lblCompanyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	lblCompanyLabel.setFontSize(30);
	lblCompanyLabel.setBounds(10, 153, 204, 50);
	contentPane.add(lblCompanyLabel);

	HBLabel lblBrandLabel = new HBLabel(true, true, "Brand:");
	lblBrandLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	lblBrandLabel.setFontSize(30);
	lblBrandLabel.setBounds(10, 92, 204, 50);
	contentPane.add(lblBrandLabel);

	HBLabel lblProductTypeLabel = new HBLabel(true, true, "Product Type:");
	lblProductTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	lblProductTypeLabel.setFontSize(30);
	lblProductTypeLabel.setBounds(10, 214, 204, 50);
	contentPane.add(lblProductTypeLabel);

	lblProductType.setBounds(224, 214, 682, 50);
	contentPane.add(lblProductType);

	lblProductTypeName.setFontSize(20);
	lblProductTypeName.setBounds(24, 412, 682, 50);
	contentPane.add(lblProductTypeName);

	lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
	lblItemName.setFontSize(30);
	lblBrand.setFontSize(30);
	lblCompany.setFontSize(30);
	lblBrandName.setFontSize(14);
	lblCompanyName.setFontSize(14);
	lblProductType.setFontSize(30);

	HBButton btnSetCompany = new HBButton("Import Selected Items");
	btnSetCompany.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setCompany();
	    }
	});
	btnSetCompany.setText("Set Company");
	btnSetCompany.setBounds(916, 153, 287, 50);
	contentPane.add(btnSetCompany);

	HBButton btnSetProductType = new HBButton("Import Selected Items");
	btnSetProductType.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setProductType();
	    }
	});
	btnSetProductType.setText("Set Product Type");
	btnSetProductType.setBounds(916, 214, 287, 50);
	contentPane.add(btnSetProductType);

	HBButton btnSave = new HBButton("Save");
	btnSave.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		save();
	    }
	});
	btnSave.setBounds(916, 326, 287, 50);
	contentPane.add(btnSave);
    }

    protected void save() {
	// Each label object is copied only when it is non-null, so a record left unchosen keeps the
	// product's earlier value and the product stays not ready.
	Object bObj = lblBrand.getObjectInLabel();
	if (bObj != null) {
	    // The cast holds because this label only receives a Brand, through setBrand(Brand); the
	    // same goes for the Company and ProductType casts below.
	    this.brand = (Brand) bObj;
	    this.product.setBrand(this.brand);
	}

	Object cObj = lblCompany.getObjectInLabel();
	if (cObj != null) {
	    this.company = (Company) cObj;
	    this.product.setCompany(this.company);
	}

	Object ptObj = lblProductType.getObjectInLabel();
	if (ptObj != null) {
	    this.productType = (ProductType) ptObj;
	    this.product.setProductType(this.productType);
	}

	// keeps the product so the caller can read it back
	super.close();
    }

    protected void setProductType() {
	// The choice is read once setVisible returns; a null result leaves the current label as it
	// was.
	DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(this.user, false);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	ProductType pt = d.getProductType();
	if (pt != null) {
	    setProductType(pt);
	}
    }

    protected void setCompany() {
	// Passes the company held by this dialog, which stays null until save has run.
	DialogCompanyManagement d = new DialogCompanyManagement(this.user, this.company, true);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	Company c = d.getCompany();
	if (c != null) {
	    setCompany(c);
	}
    }

    protected void setBrand() {
	// As with the other pickers, a null selection leaves the brand label unchanged.
	DialogBrandSelect d = new DialogBrandSelect(user, null, null, false);
	d.setLocationRelativeTo(this);
	d.setVisible(true);

	Brand b = d.getSelectedBrand();
	if (b != null) {
	    setBrand(b);
	}
    }

    @Override
    protected void close() {
	// Clearing the product is how a caller detects a cancel: getProductForImport then returns
	// null, and the creator keeps its own row object unchanged.
	this.product = null;
	super.close();
    }

    public ProductForImport getProductForImport() {
	return this.product;
    }
}
