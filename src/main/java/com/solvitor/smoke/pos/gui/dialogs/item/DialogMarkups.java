/*
 * Swing dialog that shows markup-to-MSRP and markup-to-retail values at three levels (product
 * type, brand and item). Only the item-level values can be edited and saved here, and the dialog
 * colours the level that takes effect in each column. The constructor builds an
 * absolute-positioned layout and fills the item fields from its arguments. It loads brand values
 * from SMoKEMetaData and product type values from ProductType, then calls markupAdjusted(null) to
 * paint the first state. Each key release, Clear or Apply goes through markupAdjusted, which
 * re-parses both item fields, updates the percentage labels and highlights. Apply then persists
 * one column through db.setItemMarkup.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogMarkups extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 3373770657177033502L;
	/**
	 * Fetched once when the dialog is built; only applyItemMarkup uses it, to write the item
	 * markup.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB(); 
	
	private int itemId = -1;
	/**
	 * Kept so adjustBrandMarkup can look the same brand up again after the brand dialog returns.
	 */
	private int brandId = -1;
	
	/**
	 * Copied from the ProductType when one is found, otherwise left null; a negative value is
	 * treated as no markup both in the constructor and in markupAdjusted.
	 */
	private Double markupToMSRPProductType = null;
	private Double markupToRetailProductType  = null;
	
	/**
	 * Null either when the brand has no markup of that kind or when no brand exists for brandId.
	 */
	private Double markupToMSRPBrand = null;
	private Double markupToRetailBrand  = null;
	
	/**
	 * Start as the constructor arguments, then markupAdjusted overwrites them from the text
	 * fields: blank text sets null, and unparsable text leaves the previous value in place.
	 */
	private Double markupToMSRPItem = null;
	private Double markupToRetailItem  = null;
	
	private JTextField txtMarkupMSRPItem;
	private JLabel lblExampleItemMSRP = new JLabel("No Markup");
	private JLabel lblExampleBrandMSRP = new JLabel("No Markup Assigned");
	private JLabel lblExampleProductTypeMSRP = new JLabel("No Markup Assigned");
	
	
	private JButton btnClearMSRP = new JButton("Clear");
	private JButton btnApplyMSRP = new JButton("Apply");
	
	private JTextField txtMarkupMSRPProductType = new JTextField();
	
	private JTextField txtMarkupMSRPBrand = new JTextField();
	
	
	private JLabel lblProductTypeString = new JLabel("");
	private JLabel lblBrandString = new JLabel("");
	private JLabel lblItemString = new JLabel("");
	private final JSeparator separator_1 = new JSeparator();
	private final JTextField txtMarkupRetailItem = new JTextField();
	private final JTextField txtMarkupRetailBrand = new JTextField();
	private final JTextField txtMarkupRetailProductType = new JTextField();
	private final JLabel lblMarkupToMsrp = new JLabel("Markup to MSRP");
	private final JLabel lblMarkupToRetail = new JLabel("Markup to Retail");
	private final JButton btnClearRetailPricing = new JButton("Clear");
	private final JButton btnApplyRetailPricing = new JButton("Apply");
	private final JLabel lblExampleItemRetail = new JLabel("No Markup Assigned");
	private final JLabel lblExampleBrandRetail = new JLabel("No Markup Assigned");
	private final JLabel lblExampleProductTypeRetail = new JLabel("No Markup Assigned");

	/**
	 * Create the dialog.
	 */
	public DialogMarkups(HBUser user, int itemId, String itemName, int brandId, int productType, Double markupToMSRP, Double markupToRetail) {  
		super(user);
		
		setTitle("Markup Configuration [item id="+itemId+"]");
		
		this.markupToMSRPItem = markupToMSRP;
		this.markupToRetailItem = markupToRetail;
		
		this.itemId = itemId;
		this.brandId = brandId;
		setBounds(100, 100, 1406, 462);
		// With a null layout, every component is placed only by its setBounds call, so moving one
		// means editing its coordinates by hand.
		getContentPane().setLayout(null);
		{
			JButton btnClose = new JButton("Close");
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 13));
			btnClose.setBounds(633, 381, 538, 40);
			getContentPane().add(btnClose);
			{
				JLabel lblmarkupsCanBe = new JLabel("<html><center>Markups can be set at 3 different levels. You can set it at the item level, brand level and product type level. If no markup is at the item level, then the brand markup will be used. If no markup is at the brand level, then the product type markup will be used.</html>");
				lblmarkupsCanBe.setHorizontalAlignment(SwingConstants.CENTER);
				lblmarkupsCanBe.setForeground(Constants.GREEN);
				lblmarkupsCanBe.setFont(new Font("Tahoma", Font.PLAIN, 33));
				lblmarkupsCanBe.setBounds(10, 0, 1380, 123);
				getContentPane().add(lblmarkupsCanBe);
			}
		}
		// Product type and brand fields are read-only; brand values change only through the Adjust
		// button, and product type values cannot be changed from this dialog.
		txtMarkupMSRPProductType.setEditable(false);
		txtMarkupMSRPProductType.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupMSRPProductType.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPProductType.setBounds(633, 151, 177, 40);
		getContentPane().add(txtMarkupMSRPProductType);
		
		
		
		txtMarkupMSRPBrand.setEditable(false);
		txtMarkupMSRPBrand.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupMSRPBrand.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPBrand.setBounds(633, 215, 177, 40);
		getContentPane().add(txtMarkupMSRPBrand);
		
		
		
		
		JLabel lblProductType_1 = new JLabel("Product Type:");
		lblProductType_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductType_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblProductType_1.setBounds(10, 151, 157, 40);
		getContentPane().add(lblProductType_1);
		
		JLabel lblBrand_1 = new JLabel("Brand:");
		lblBrand_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBrand_1.setBounds(10, 215, 157, 40);
		getContentPane().add(lblBrand_1);
		
		JLabel lblItem_1 = new JLabel("Item:");
		lblItem_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItem_1.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItem_1.setBounds(10, 278, 157, 40);
		getContentPane().add(lblItem_1);
		
		txtMarkupMSRPItem = new JTextField();
		// keyReleased is used so that getText already includes the key just typed when
		// markupAdjusted re-parses the field.
		txtMarkupMSRPItem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				markupAdjusted("markupToMSRP");
			}
		});
		txtMarkupMSRPItem.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupMSRPItem.setBounds(633, 278, 177, 40);
		getContentPane().add(txtMarkupMSRPItem);
		txtMarkupMSRPItem.setColumns(10);
		
		this.lblExampleItemMSRP.setBounds(820, 277, 164, 41);
		getContentPane().add(this.lblExampleItemMSRP);
		
		this.btnClearMSRP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearMarkup("markupToMSRP");
			}
		});
		this.btnClearMSRP.setFont(new Font("Tahoma", Font.PLAIN, 14));
		this.btnClearMSRP.setBounds(633, 329, 84, 41);
		getContentPane().add(this.btnClearMSRP);
		
		this.btnApplyMSRP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyItemMarkup("markupToMSRP");
			}
		});
		this.btnApplyMSRP.setFont(new Font("Tahoma", Font.PLAIN, 14));
		// Stays disabled until markupAdjusted is called with "markupToMSRP", which happens on
		// typing or Clear in this column.
		this.btnApplyMSRP.setEnabled(false);
		this.btnApplyMSRP.setBounds(726, 329, 84, 41);
		getContentPane().add(this.btnApplyMSRP);
		
		
		this.lblExampleBrandMSRP.setBounds(820, 214, 164, 41);
		getContentPane().add(this.lblExampleBrandMSRP);
		
		this.lblExampleProductTypeMSRP.setBounds(820, 151, 164, 41);
		getContentPane().add(this.lblExampleProductTypeMSRP);
		
		lblProductTypeString.setHorizontalAlignment(SwingConstants.LEFT);
		lblProductTypeString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblProductTypeString.setBounds(175, 151, 446, 40);
		getContentPane().add(lblProductTypeString);
		
		
		lblBrandString.setHorizontalAlignment(SwingConstants.LEFT);
		lblBrandString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblBrandString.setBounds(177, 215, 446, 40);
		getContentPane().add(lblBrandString);
		
		lblItemString.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemString.setFont(new Font("Tahoma", Font.PLAIN, 24));
		lblItemString.setBounds(177, 278, 446, 40);
		getContentPane().add(lblItemString);
		lblItemString.setText(itemName);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 202, 1387, 1);
		getContentPane().add(separator);
		separator_1.setBounds(10, 266, 1387, 1);
		
		getContentPane().add(separator_1);
		
		
		txtMarkupRetailItem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				markupAdjusted("markupToRetail");
			}
		});
		txtMarkupRetailItem.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailItem.setColumns(10);
		txtMarkupRetailItem.setBounds(994, 277, 177, 40);
		getContentPane().add(txtMarkupRetailItem);
		txtMarkupRetailBrand.setEditable(false);
		txtMarkupRetailBrand.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupRetailBrand.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailBrand.setBounds(994, 214, 177, 40);
		getContentPane().add(txtMarkupRetailBrand);
		txtMarkupRetailProductType.setEditable(false);
		txtMarkupRetailProductType.setHorizontalAlignment(SwingConstants.LEFT);
		txtMarkupRetailProductType.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtMarkupRetailProductType.setBounds(994, 150, 177, 40);
		getContentPane().add(txtMarkupRetailProductType);
		
		
		lblMarkupToMsrp.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToMsrp.setBounds(633, 126, 177, 14);
		getContentPane().add(lblMarkupToMsrp);
		lblMarkupToRetail.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToRetail.setBounds(994, 125, 177, 14);
		getContentPane().add(lblMarkupToRetail);
		
		
		btnClearRetailPricing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearMarkup("markupToRetail");
			}
		});
		btnClearRetailPricing.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnClearRetailPricing.setBounds(994, 329, 84, 41);
		getContentPane().add(btnClearRetailPricing);
		btnApplyRetailPricing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyItemMarkup("markupToRetail");
			}
		});
		btnApplyRetailPricing.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnApplyRetailPricing.setEnabled(false);
		btnApplyRetailPricing.setBounds(1087, 329, 84, 41);
		getContentPane().add(btnApplyRetailPricing);
		
		
		lblExampleItemRetail.setForeground((Color) null);
		lblExampleItemRetail.setBounds(1181, 277, 124, 41);
		getContentPane().add(lblExampleItemRetail);
		lblExampleBrandRetail.setBounds(1181, 214, 124, 41);
		getContentPane().add(lblExampleBrandRetail);
		lblExampleProductTypeRetail.setBounds(1181, 151, 124, 41);
		getContentPane().add(lblExampleProductTypeRetail);
		
		
		JLabel lblNoteSomeCompanies = new JLabel("<html>NOTE: Some companies use Gross Profit (GP) as the calculation for the markup. This system does not use Gross Profit. To find the value to use, just double the gross profit.</html>");
		lblNoteSomeCompanies.setForeground(Color.RED);
		lblNoteSomeCompanies.setFont(new Font("Tahoma", Font.PLAIN, 21));
		lblNoteSomeCompanies.setBounds(10, 329, 614, 93);
		getContentPane().add(lblNoteSomeCompanies);
		
		JButton btnAdjust = new JButton("Adjust");
		btnAdjust.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				adjustBrandMarkup();
			}
		});
		btnAdjust.setFont(new Font("Tahoma", Font.BOLD, 13));
		btnAdjust.setBounds(1301, 214, 89, 41);
		getContentPane().add(btnAdjust);
		
		
		
		
		
		
		// The item fields must be filled before the markupAdjusted(null) call at the end of the
		// constructor, because that call parses them back into markupToMSRPItem and
		// markupToRetailItem.
		if(markupToMSRP!=null)
			this.txtMarkupMSRPItem.setText(String.valueOf(markupToMSRP));
		else
			this.txtMarkupMSRPItem.setText("");
		
		if(markupToRetail!=null)
			this.txtMarkupRetailItem.setText(String.valueOf(markupToRetail));
		else
			this.txtMarkupRetailItem.setText("");
		
		// If no brand is found for brandId, both brand labels show a missing message and the brand
		// markups stay null, so highlighting falls through to the product type.
		Brand b = SMoKEMetaData.getBrands().get(brandId);
		if(b!=null) {
			lblBrandString.setText(b.getName());
			
			this.markupToMSRPBrand = b.getMarkupToMSRP();
			this.markupToRetailBrand = b.getMarkupToRetail();
			
			if(this.markupToMSRPBrand!=null) {
				this.txtMarkupMSRPBrand.setText(String.valueOf(markupToMSRPBrand));
				// The stored value is a fraction shown as a percentage: 0.25 becomes 0.25*100 =
				// 25, passed to Utils.round with 3, followed by "%".
				this.lblExampleBrandMSRP.setText(Utils.round(markupToMSRPBrand * 100, 3)+"%");
			} else {
				this.txtMarkupMSRPBrand.setText("");
				this.lblExampleBrandMSRP.setText("No Markup Assigned"); 
			}
				
			
			if(this.markupToRetailBrand!=null) {
				this.txtMarkupRetailBrand.setText(String.valueOf(markupToRetailBrand));
				this.lblExampleBrandRetail.setText(Utils.round(markupToRetailBrand * 100, 3)+"%");
			} else {
				this.txtMarkupRetailBrand.setText("");
				this.lblExampleBrandRetail.setText("No Markup Assigned"); 
			}
		} else {
			this.lblExampleBrandMSRP.setText("Brand with id #"+brandId+" missing.");
			this.lblExampleBrandRetail.setText("Brand with id #"+brandId+" missing.");
		}
			
		ProductType pt = ProductType.getProductTypeFromId(productType);
		if(pt!=null) {
			this.markupToMSRPProductType = pt.getMarkupToMSRP();
			this.markupToRetailProductType = pt.getMarkupToRetail();
			
			lblProductTypeString.setText(pt.getName());
			
			// A negative product type markup leaves the field blank and the label at "No Markup
			// Assigned", so the product type counts as having no markup.
			if(this.markupToMSRPProductType>=0) {
				this.txtMarkupMSRPProductType.setText(String.valueOf(markupToMSRPProductType));
				this.lblExampleProductTypeMSRP.setText(Utils.round(this.markupToMSRPProductType * 100, 3)+"%");
			} 
			
			
			if(this.markupToRetailProductType>=0) {
				String s = String.valueOf(markupToRetailProductType);
				
				this.txtMarkupRetailProductType.setText(s);
				
				this.lblExampleProductTypeRetail.setText(Utils.round(this.markupToRetailProductType * 100, 3)+"%");
			}
			
		} else {
			this.lblExampleProductTypeMSRP.setText("Product Type with id #"+productType+" missing.");
			this.lblExampleProductTypeRetail.setText("Product Type with id #"+productType+" missing.");
		}
		
		
		// Passing null parses both item fields and sets the highlights without enabling either
		// Apply button, since no button is chosen for a null field.
		this.markupAdjusted(null);
	}

	/**
	 * Opens the brand management dialog for this brand. After its setVisible call returns, it
	 * re-reads the brand from SMoKEMetaData and repeats the constructor's brand steps. It then
	 * recolours the fields, so a brand markup that was added or removed moves the green highlight.
	 */
	protected void adjustBrandMarkup() {
		DialogBrandManagement d = new DialogBrandManagement(brandId, this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true); 
		
		Brand b = SMoKEMetaData.getBrands().get(brandId);
		
		if(b!=null) {
			lblBrandString.setText(b.getName());
			
			this.markupToMSRPBrand = b.getMarkupToMSRP();
			this.markupToRetailBrand = b.getMarkupToRetail();
			
			if(this.markupToMSRPBrand!=null) {
				this.txtMarkupMSRPBrand.setText(String.valueOf(markupToMSRPBrand));
				this.lblExampleBrandMSRP.setText(Utils.round(markupToMSRPBrand * 100, 3)+"%");
			} else {
				this.txtMarkupMSRPBrand.setText("");
				this.lblExampleBrandMSRP.setText("No Markup Assigned"); 
			}
				
			
			if(this.markupToRetailBrand!=null) {
				this.txtMarkupRetailBrand.setText(String.valueOf(markupToRetailBrand));
				this.lblExampleBrandRetail.setText(Utils.round(markupToRetailBrand * 100, 3)+"%");
			} else {
				this.txtMarkupRetailBrand.setText("");
				this.lblExampleBrandRetail.setText("No Markup Assigned"); 
			}
		} else {
			this.lblExampleBrandMSRP.setText("Brand with id #"+brandId+" missing.");
			this.lblExampleBrandRetail.setText("Brand with id #"+brandId+" missing.");
		}
		 
		this.markupAdjusted(null);
	}

	/**
	 * Empties the item field of the chosen column ("markupToMSRP" or "markupToRetail", the only
	 * names the buttons pass). It then re-parses, which sets that item value to null and enables
	 * that column's Apply button. The cleared value is saved only once Apply is pressed.
	 */
	protected void clearMarkup(String field) {
		JTextField txtField = null; 
		
		if(field.equals("markupToMSRP")) {
			txtField = this.txtMarkupMSRPItem;
		} else if(field.equals("markupToRetail")) {
			txtField = this.txtMarkupRetailItem;
		} 
		
		txtField.setText("");
		markupAdjusted(field);
	}

	/**
	 * Persists the current item value of one column. It re-parses through markupAdjusted to get
	 * the value and passes the field name straight to db.setItemMarkup as the column identifier. A
	 * blank field saves null.
	 */
	protected void applyItemMarkup(String field) { 
		JButton button = null;
		if(field.equals("markupToMSRP")) {
			button = this.btnApplyMSRP;
		} else if(field.equals("markupToRetail")) {
			button = this.btnApplyRetailPricing;
		} 
		
		// markupAdjusted enables this button and turns it red, so the setEnabled(false) and
		// background reset below must come after this call to leave the button idle once the value
		// is saved.
		Double markup = this.markupAdjusted(field);
		db.setItemMarkup(field, this.itemId, markup);
		
		button.setEnabled(false);
		button.setBackground(null);
	}

	/**
	 * Re-parses both item columns on every call, whatever field is. The field argument only picks
	 * which Apply button to enable and which value to return, and null picks neither.
	 */
	protected Double markupAdjusted(String field) {
		Double markupToReturn = null;
		
		
		
		//MSRP
		Double markupMSRP = null; 
		lblExampleItemMSRP.setForeground(null);
		lblExampleItemMSRP.setText("No Markup Assigned");
		String markupStringMSRP = txtMarkupMSRPItem.getText();
		
		// Whitespace-only text counts as blank and sets the item value to null, so the brand or
		// product type level takes effect.
		if(markupStringMSRP.trim().length()>0) {
			try {
				markupMSRP = Double.parseDouble(markupStringMSRP);
				
				// Parsed text is rounded with Utils.round at 5 before it is stored. For example,
				// "0.3" gives a label of 30.0% via 0.3*100.
				markupMSRP = Utils.round(markupMSRP, 5);
				
				lblExampleItemMSRP.setText(Utils.round((markupMSRP * 100), 3)+"%");
				markupToMSRPItem=markupMSRP;
				
			} catch(NumberFormatException ex) {
				// On unparsable text, markupToMSRPItem keeps its last good value. Pressing Apply
				// then saves that earlier value, not the text shown.
				lblExampleItemMSRP.setText("INVALID VALUE!");
				lblExampleItemMSRP.setForeground(Constants.RED);
			}
		} else {
			markupToMSRPItem=null;
		}
		
		
		
		// RETAIL
		Double markupRetail = null; 
		lblExampleItemRetail.setForeground(null);
		lblExampleItemRetail.setText("No Markup Assigned");
		String markupStringRetail = txtMarkupRetailItem.getText();
		
		// Same parsing rules as the MSRP column, applied to the retail item field and
		// markupToRetailItem.
		if(markupStringRetail.trim().length()>0) {
			try {
				markupRetail = Double.parseDouble(markupStringRetail);
				
				markupRetail = Utils.round(markupRetail, 5);
				
				lblExampleItemRetail.setText(Utils.round((markupRetail * 100), 3)+"%");
				markupToRetailItem=markupRetail;
				
			} catch(NumberFormatException ex) {
				// As with MSRP, an unparsable entry leaves markupToRetailItem unchanged.
				lblExampleItemRetail.setText("INVALID VALUE!");
				lblExampleItemRetail.setForeground(Constants.RED);
			}
		} else {
			markupToRetailItem=null;
		}
		
		
		
		
		
		
		
		// The returned value comes from the instance field just updated above, so for unparsable
		// text it is the previous valid value, or null if there never was one.
		JButton button = null;
		if(field!=null) {
			if(field.equals("markupToMSRP")) {
				button = this.btnApplyMSRP;
				markupToReturn = this.markupToMSRPItem;
			} else if(field.equals("markupToRetail")) {
				button = this.btnApplyRetailPricing;
				markupToReturn = this.markupToRetailItem;
			}
		}
		
		
		// Marks the column as having unsaved edits; applyItemMarkup clears this again after
		// saving.
		if(button!=null) {
			button.setEnabled(true);
			button.setBackground(Constants.RED);
		}
		
		
		
		// All fields are reset to neutral colours first, so that at most one field per column ends
		// up green after the precedence checks below.
		this.txtMarkupMSRPProductType.setBackground(Color.LIGHT_GRAY);
		this.txtMarkupMSRPBrand.setBackground(Color.LIGHT_GRAY);
		this.txtMarkupMSRPItem.setBackground(Color.WHITE);
		
		this.txtMarkupRetailProductType.setBackground(Color.LIGHT_GRAY);
		this.txtMarkupRetailBrand.setBackground(Color.LIGHT_GRAY);
		this.txtMarkupRetailItem.setBackground(Color.WHITE);
		
		
		// Precedence is item, then brand, then product type. The product type wins only when it is
		// non-null and not negative; otherwise no field in the column is green.
		if(markupToMSRPItem!=null) {
			this.txtMarkupMSRPItem.setBackground(Constants.GREEN);
		} else if(markupToMSRPBrand!=null) {
			this.txtMarkupMSRPBrand.setBackground(Constants.GREEN);
		} else if(this.markupToMSRPProductType!=null && this.markupToMSRPProductType>=0) {
			this.txtMarkupMSRPProductType.setBackground(Constants.GREEN);
		} 
		
		
		if(markupToRetailItem!=null) {
			this.txtMarkupRetailItem.setBackground(Constants.GREEN);
		} else if(markupToRetailBrand!=null) {
			this.txtMarkupRetailBrand.setBackground(Constants.GREEN);
		} else if(this.markupToRetailProductType!=null && this.markupToRetailProductType>=0) {
			this.txtMarkupRetailProductType.setBackground(Constants.GREEN);
		} 
		
		// Null when field is null or is neither column name.
		return markupToReturn;
	}

	/**
	 * Returns the last parsed item value, which may hold edits that were never applied to the
	 * database.
	 */
	public Double getMarkupToMSRPItem() {
		return markupToMSRPItem;
	}
	
	public Double getMarkupToRetailItem() {
		return markupToRetailItem;
	} 
	
 
}
