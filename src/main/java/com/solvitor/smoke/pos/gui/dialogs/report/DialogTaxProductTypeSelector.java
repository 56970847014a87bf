/*
 * Lets the user pick a product type, a sales tax or a special tax through three radio buttons that
 * share one combo box. Choosing a radio button calls back into selectionChanged, which refills the
 * combo with the list for that category. setup preselects a category and entry from the first
 * non-null argument, checking product type, then sales tax, then special tax. Select stores the
 * chosen entry in the field for its category and closes without clearing it. Close goes through
 * the overridden close, which nulls all three, so after the dialog closes the caller reads the
 * getters, and null in all three means nothing was picked.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRadioButtonGroup;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

public class DialogTaxProductTypeSelector extends SMoKEDialogWithEscape implements CallbackRadioButtonGroup {

	private static final long serialVersionUID = -3072586643951547744L;
	
	/**
	 * These ids are set on the radio buttons in setup and compared in select; selectionChanged
	 * compares the literals 1 and 2, which must stay equal to the two tax ids.
	 */
	private static final int ID_PRODUCT_TYPE = 0;
	private static final int ID_SALES_TAX = 1;
	private static final int ID_SPECIAL_TAX = 2;
	/**
	 * select sets only the field for the chosen category; the other two remain null.
	 */
	private ProductType productType = null;
	private SpecialTax specialTax= null;
	private SalesTax salesTax= null;

	public ProductType getProductType() {
		return productType;
	}

	public SpecialTax getSpecialTax() {
		return specialTax;
	}

	public SalesTax getSalesTax() {
		return salesTax;
	}
	
	
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBComboBox<HBObject> comboBox = new HBComboBox<HBObject>("Selector");
	private HBRadioButton rdProductType = new HBRadioButton("Product Type");
	private HBRadioButton rdSpecialTax = new HBRadioButton("Special Tax");
	private HBRadioButton rdSalesTax = new HBRadioButton("Sales Tax");
	private HBButtonGroupForRadioButton group = new HBButtonGroupForRadioButton();
	
	


	/**
	 * When user is null setup is skipped, leaving the buttons ungrouped, no callback registered
	 * and the combo empty.
	 */
	public DialogTaxProductTypeSelector(HBUser user, SalesTax salesTaxPassedIn, SpecialTax specialTaxPassedIn, ProductType productTypePassedIn) {
		super(user);
		buildGUI();
		if (user !=null) {
			setup(salesTaxPassedIn, specialTaxPassedIn, productTypePassedIn);
		}
	}


	private void setup(SalesTax salesTaxPassedIn, SpecialTax specialTaxPassedIn, ProductType productTypePassedIn) {
		rdProductType.setId(ID_PRODUCT_TYPE);
		rdSalesTax.setId(ID_SALES_TAX);
		rdSpecialTax.setId(ID_SPECIAL_TAX);
		group.add(rdProductType);
		group.add(rdSalesTax);
		group.add(rdSpecialTax);
		
		// The combo is filled only by selectionChanged, so the setSelectedHBObject and
		// setSelectedIndex calls below rely on this callback being registered before any button is
		// selected.
		group.setCallback(1, this);
		// Precedence example: if both a sales tax and a special tax are passed but no product
		// type, the Sales Tax button and that tax are preselected and the special tax is ignored.
		if (productTypePassedIn !=null) {
			group.setSelectedButton(rdProductType);
			comboBox.setSelectedHBObject(productTypePassedIn);			
		}
		else if (salesTaxPassedIn !=null) {
			group.setSelectedButton(rdSalesTax);
			comboBox.setSelectedHBObject(salesTaxPassedIn);
		}
		else if (specialTaxPassedIn !=null) {
			group.setSelectedButton(rdSpecialTax);
			comboBox.setSelectedHBObject(specialTaxPassedIn);
		}
		else {
			// With nothing passed in, the dialog opens on Product Type with the first combo entry
			// selected.
			group.setSelectedButton(rdProductType);
			comboBox.setSelectedIndex(0);
		}
	}

	 

	private void buildGUI() {
		setTitle("Purchase Order Reporting");
		setBounds(1, 1, 778, 244);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(414, 118, 157, 62);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		okButton.setActionCommand("OK");
		comboBox.setFont(new Font("Tahoma", Font.PLAIN, 28));
		comboBox.setBounds(20, 48, 718, 59);
		contentPanel.add(comboBox);
		rdProductType.setBounds(20, 18, 117, 23);
		
		contentPanel.add(rdProductType);

		rdSpecialTax.setBounds(139, 18, 117, 23);
		contentPanel.add(rdSpecialTax);

		rdSalesTax.setBounds(258, 18, 98, 23);
		contentPanel.add(rdSalesTax);

		HBButton btnSelect = new HBButton("Select");
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		btnSelect.setActionCommand("OK");
		btnSelect.setBounds(581, 118, 157, 62);
		contentPanel.add(btnSelect);
	}


	protected void select() {
		try {
			// The entry is read before the category check and reused in the log lines, so each
			// branch casts the same object.
			HBObject hbo = comboBox.getSelectedHBObject();

			int selectedButtonId = group.getSelectedButtonId();
			
			// The product type branch has no id check, so an entry with a null id is accepted as a
			// choice.
			if (selectedButtonId ==ID_PRODUCT_TYPE) {
				hbo = comboBox.getSelectedHBObject();
				productType= (ProductType) hbo; 
			} 
			else if (selectedButtonId==ID_SALES_TAX ) {
				// Tax entries with a null id are refused, and the thrown error keeps the dialog
				// open with a message instead of closing.
				if (hbo.getId() == null) {
					throw new ExceptionSaveProblem("Must select a Sales Tax.<br><br>You can also select the 'ALL PRODUCT TYPES' if you want to see everything.");
				}
				salesTax= (SalesTax) hbo;
			}
			else if (selectedButtonId== ID_SPECIAL_TAX) {
				if (hbo.getId() == null) {
					throw new ExceptionSaveProblem("Must select a Sales Tax.<br><br>You can also select the 'ALL PRODUCT TYPES' if you want to see everything.");
				}
				specialTax= (SpecialTax) hbo;
			}
			LOGGER.info(hbo.getId());
			
			LOGGER.info(getProductType());
			LOGGER.info(getSpecialTax());
			LOGGER.info(getSalesTax());
			// Calls the parent's close directly, because the overridden close would null the value
			// just stored.
			super.close();
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
			
		}
		
	}
	
	
	@Override
	protected void close() {
		// Clearing all three makes Close and Escape-style exits report no selection to the caller.
		productType= null; 
		specialTax= null;
		salesTax= null;
		super.close();
	}



	@SuppressWarnings("unchecked")
	@Override
	public void selectionChanged(int buttonGroupId, Integer selectedButtonId) {
		// Cleared first so switching categories replaces the list instead of appending to it.
		comboBox.clear();
		if (selectedButtonId ==ID_PRODUCT_TYPE) {
			LinkedHashMap<Integer,ProductType> productTypes = ProductType.getProductTypesActiveOnly();
			// With exactly one active product type the combo holds three entries: the
			// purchase-order entry (preselected), the all-product-types entry and that type. With
			// two or more types only the all-product-types entry precedes them.
			if (productTypes.size() ==1 ) {
				comboBox.addItem(ProductType.ALL_PURCHASE_ORDERS_OBJECT);
				comboBox.setSelectedIndex(0);
			}
			
			comboBox.addItem(ProductType.getAllProductTypeObject());
			for (ProductType pt : productTypes.values()) {
				comboBox.addItem(pt);
			}
		}
		else if (selectedButtonId ==1 ) {
			LinkedHashMap<Integer,SalesTax> salesTaxes = SMoKEMetaData.getSalesTaxMap();
			// An "all" entry is prepended and preselected only when there are at least two taxes;
			// a single sales tax yields a one-entry list.
			if (salesTaxes.size() >1 ) {
				comboBox.addItem(SalesTax.ALL_PURCHASE_ORDERS_OBJECT);
				comboBox.setSelectedIndex(0);
			}
			for (SalesTax st : salesTaxes.values()) {
				comboBox.addItem(st);
			}
			
		}		
		else if (selectedButtonId ==2) {
			LinkedHashMap<Integer,SpecialTax> specialTaxes = SMoKEMetaData.getSpecialTaxMap();
			// Same rule as sales taxes: with one special tax the list holds just that tax, with
			// three it holds four entries.
			if (specialTaxes.size() >1 ) {
				comboBox.addItem(SpecialTax.ALL_PURCHASE_ORDERS_OBJECT);
				comboBox.setSelectedIndex(0);
			}
			for (SpecialTax st : specialTaxes.values()) {
				comboBox.addItem(st);
			}				
		}
		
		
	}

}
