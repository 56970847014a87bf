/*
 * Edits one brand-level employee discount in a form whose components are placed by fixed bounds.
 * The constructor builds the form and, when a user is given, fills it from the discount passed in.
 * The Set Brand button and load both set the shared brand field, and save reads it. Save checks
 * the fields, replaces employeeDiscount with a new object built from the chosen brand and the
 * parsed values, and closes. Cancel closes without replacing it, so a caller reading getDiscount
 * afterwards gets either the new discount or the one it passed in.
 */
package com.solvitor.modules.payrollModule.gui.employeeDiscounts;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelectUpdated;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogEmployeeDiscountBrand extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = -948519075730052548L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private JTextField txtBrand;
	private JTextField txtAmount;
	private JTextField txtPointsRequired;
	private HBComboBox<String> cboDiscountType = new HBComboBox<>("Discount Type");
	/**
	 * Holds the result: it starts as the discount given to the constructor and is replaced only by
	 * a successful save.
	 */
	private EmployeeDiscount employeeDiscount = null;
	/**
	 * Chosen brand. It stays null until load finds the discount's brand id or the brand dialog
	 * returns one, and save refuses to run while it is null.
	 */
	private Brand brand = null;
	/**
	 * Shows the amount formatted for the selected type. It is kept up to date by updateValue as
	 * the user types.
	 */
	private HBLabel lblAmountValue = new HBLabel("");
	private JTextField txtMaxRetail;
	private JTextField txtMinRetail;
	/**
	 * Create the dialog.
	 */
	public DialogEmployeeDiscountBrand(HBUser user, EmployeeDiscount employeeDiscount) {
		super(user);
		this.employeeDiscount = employeeDiscount;
		// The components must exist before load writes into them.
		buildGUI();
		if(user != null) {
			if(user!= null) {
				load(employeeDiscount);
			}
		}
	}

	private void buildGUI() {
		setTitle("Employee Discount - Brand");
		setBounds(100, 100, 820, 408);
		// With no layout manager, every component below is positioned only by its own setBounds
		// call.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(366, 300, 204, 46);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			close();
		}	});
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			save();
		}	});
		btnSave.setBounds(582, 300, 204, 46);
		contentPanel.add(btnSave);
		
		HBLabel lblBrand = new HBLabel(true, true, "Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand.setBounds(13, 27, 63, 42);
		contentPanel.add(lblBrand);
		
		txtBrand = new JTextField();
		// Read-only, so the brand can change only through the Set Brand button, which keeps the
		// text in step with the brand field.
		txtBrand.setEditable(false);
		txtBrand.setHorizontalAlignment(SwingConstants.LEFT);
		txtBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtBrand.setBounds(86, 24, 486, 45);
		contentPanel.add(txtBrand);
		txtBrand.setColumns(10);
		
		HBButton btnSet = new HBButton("Set Brand");
		btnSet.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			setBrand();
		}	});
		btnSet.setBounds(582, 23, 204, 46);
		contentPanel.add(btnSet);
		
		HBLabel lblamount = new HBLabel(true, true, "Amount");
		lblamount.setVerticalAlignment(SwingConstants.TOP);
		lblamount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblamount.setBounds(13, 131, 61, 46);
		contentPanel.add(lblamount);
		
		txtAmount = new JTextField();
		// Refreshes the formatted preview after each key release, so it tracks every edit to the
		// amount.
		txtAmount.addKeyListener(new KeyAdapter() {	public void keyReleased(KeyEvent e) {
			updateValue();
		}	});
		txtAmount.setHorizontalAlignment(SwingConstants.LEFT);
		txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtAmount.setColumns(10);
		txtAmount.setBounds(86, 131, 98, 46);
		contentPanel.add(txtAmount);
		
		cboDiscountType.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			cboChanged();
		}	});
		cboDiscountType.setFont(new Font("Tahoma", Font.PLAIN, 28));
		cboDiscountType.setBounds(86, 78, 486, 42);
		contentPanel.add(cboDiscountType);
		
		HBLabel lbldiscounttype = new HBLabel(true, true, "Discount<br>Type");
		lbldiscounttype.setVerticalAlignment(SwingConstants.TOP);
		lbldiscounttype.setHorizontalAlignment(SwingConstants.RIGHT);
		lbldiscounttype.setBounds(13, 81, 63, 42);
		contentPanel.add(lbldiscounttype);
		
		HBLabel lblpointsrequired = new HBLabel(true, true, "Points<br>Required");
		lblpointsrequired.setVerticalAlignment(SwingConstants.TOP);
		lblpointsrequired.setHorizontalAlignment(SwingConstants.RIGHT);
		lblpointsrequired.setBounds(13, 300, 63, 46);
		contentPanel.add(lblpointsrequired);
		
		txtPointsRequired = new JTextField();
		txtPointsRequired.setHorizontalAlignment(SwingConstants.LEFT);
		txtPointsRequired.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtPointsRequired.setColumns(10);
		txtPointsRequired.setBounds(86, 300, 98, 46);
		contentPanel.add(txtPointsRequired);
		
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_COST);
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_AMOUNT);
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_PERCENT);
		// Starts on the first entry, the cost type. cboChanged and load both rely on the cost type
		// being at index 0.
		cboDiscountType.setSelectedIndex(0);
		Utils.setDefaultButton(btnSave);
		
		lblAmountValue.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblAmountValue.setBounds(253, 134, 214, 42);
		contentPanel.add(lblAmountValue);
		
		HBButton button = new HBButton("?");
		button.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			showHelp("If the type is set to 'Cost' then this field is not needed and the item cost will be used.<br><br>If the type is 'Set Unit Price', then this field holds the new retail price for the item.<br><br>If the type is 'Percentage', then this field holds the percentage to discount the item.");
		}	});
		button.setBounds(194, 131, 46, 46);
		contentPanel.add(button);
		
		HBButton button_1 = new HBButton("?");
		button_1.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			showHelp("This field stores the number of points an employee must have in order to get this discount.");
		}	});
		button_1.setBounds(194, 302, 46, 46);
		contentPanel.add(button_1);
		
		HBButton button_2 = new HBButton("?");
		button_2.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			showHelp("'Cost' sets the price for the employee to the actual cost of the item.<br><br>'Set Unit Price' allows you to set a specific price for the item.<br><br>'Percentage' allows you to set a percentage to discount the item.");
		}	});
		button_2.setBounds(582, 77, 46, 46);
		contentPanel.add(button_2);
		
		HBLabel lblminretail = new HBLabel("<html><P ALIGN=\"right\">Min<br>Retail</html>");
		lblminretail.setVerticalAlignment(SwingConstants.TOP);
		lblminretail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblminretail.setBounds(13, 188, 63, 46);
		contentPanel.add(lblminretail);
		
		HBLabel lblmaxretail = new HBLabel("<html><P ALIGN=\"right\">Max<br>Retail</html>");
		lblmaxretail.setVerticalAlignment(SwingConstants.TOP);
		lblmaxretail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblmaxretail.setBounds(13, 243, 63, 46);
		contentPanel.add(lblmaxretail);
		
		HBButton button_1_1 = new HBButton("?");
		button_1_1.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			showHelp("When setting a discount on a Brand, you can require a different<br>amount of points to be used based on the retail price of the item.<br><br>This sets the lower end of the price range.");
		}	});
		button_1_1.setBounds(194, 188, 46, 46);
		contentPanel.add(button_1_1);
		
		HBButton button_2_1 = new HBButton("?");
		button_2_1.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent e) {
			showHelp("When setting a discount on a Brand, you can require a different<br>amount of points to be used based on the retail price of the item.<br><br>This sets the upper end of the price range.");
		}	});
		button_2_1.setBounds(194, 245, 46, 46);
		contentPanel.add(button_2_1);
		
		txtMaxRetail = new JTextField();
		txtMaxRetail.setHorizontalAlignment(SwingConstants.LEFT);
		txtMaxRetail.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtMaxRetail.setColumns(10);
		txtMaxRetail.setBounds(86, 243, 98, 46);
		contentPanel.add(txtMaxRetail);
		
		txtMinRetail = new JTextField();
		txtMinRetail.setHorizontalAlignment(SwingConstants.LEFT);
		txtMinRetail.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtMinRetail.setColumns(10);
		txtMinRetail.setBounds(86, 188, 98, 46);
		contentPanel.add(txtMinRetail);
	}

	/**
	 * Opens the brand selection dialog and reads its choice once setVisible returns. The brand
	 * field always takes whatever getBrand returns, but the name is shown only when a brand came
	 * back.
	 */
	protected void setBrand() {
		DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		brand = d.getBrand();
		if(brand != null) {
			txtBrand.setText(brand.getName());
		}
	}

	protected void cboChanged() {
		// Index 0 is the cost type, whose price comes from the item cost, so no amount is needed.
		boolean costSelected = cboDiscountType.getSelectedIndex() == 0;
		txtAmount.setEditable(!costSelected);
		if(costSelected) {
			// Clears the amount when switching to cost, so a number left over from another type is
			// not shown.
			txtAmount.setText("");
		}
	}

	/**
	 * Builds the preview from the selected type and the amount text. For the cost type it returns
	 * at once and leaves the label unchanged.
	 */
	protected void updateValue() {
		double amount = 0.0;
		String type = (String) cboDiscountType.getSelectedItem();
		if(type.equals(EmployeeDiscount.DISCOUNT_COST)) return;
		try {
			// Empty or non-numeric text, such as "" or "abc", throws here and the label shows
			// INVALID! instead. Text such as "12.5" is formatted as currency for the set-price
			// type, or with the percentage format for the percent type.
			amount = Double.parseDouble(txtAmount.getText());
			if(type.equals(EmployeeDiscount.DISCOUNT_AMOUNT)) {
				lblAmountValue.setText(Constants.CURRENCY.format(amount));
			} else if(type.equals(EmployeeDiscount.DISCOUNT_PERCENT)) {
				lblAmountValue.setText(Constants.PERCENTAGE.format(amount));
			}
		}catch(NumberFormatException ex) {
			lblAmountValue.setText("INVALID!");
		}
	}

	protected void showHelp(String message) {
		Utils.showMessageInformation(this, message, "Help");
	}

	/**
	 * Copies a stored discount into the form. A null discount leaves every field at its default.
	 */
	private void load(EmployeeDiscount ed) {
		if(ed != null) {
			// Looks the brand up by id in the cached brand map. If no brand is found, the field
			// stays null and save will refuse until one is chosen.
			brand = SMoKEMetaData.getBrands().get(ed.getBrandId());
			if(null != brand) {
				// Shows the discount's own display text rather than the brand name.
				txtBrand.setText((ed.getDisplay()));
			} else {
				txtBrand.setText("Invalid Brand");
			}
			cboDiscountType.setSelectedItem(ed.getType());
			// The selected index is checked after selecting the stored type, so a cost-type
			// discount leaves the amount field empty.
			boolean costSelected = cboDiscountType.getSelectedIndex() == 0;
			if(!costSelected) {
				txtAmount.setText(String.valueOf(ed.getAmount())); 
			}
			// The min and max retail fields are filled for every discount type.
			txtMinRetail.setText(String.valueOf(ed.getMinRetail()));
			txtMaxRetail.setText(String.valueOf(ed.getMaxRetail()));
			txtPointsRequired.setText(String.valueOf(ed.getPointsRequired()));
		}
	}

	/**
	 * Checks the inputs in a fixed order: brand, then amount, minimum retail, maximum retail and
	 * points. The first failure is shown as an error, and the dialog stays open with the result
	 * unchanged.
	 */
	protected void save() {
		try {
			String type = (String) cboDiscountType.getSelectedItem();
			// For the cost type the amount is never parsed, so 0.0 is saved.
			double amount = 0.0;
			double minRetail = 0.0;
			double maxRetail = 0.0;
			int pointsRequired = 0;
			
			if(null == brand) throw new ExceptionSaveProblem("Brand not found.");
			
			if(!type.equals(EmployeeDiscount.DISCOUNT_COST)) {
				try {
					// Double.parseDouble accepts text such as "4.99" or " 4.99 ", since
					// surrounding blanks are trimmed. An empty field throws and becomes a save
					// error.
					amount = Double.parseDouble(txtAmount.getText());
				}catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Amount must be a valid number. Decimals are allowed.");
				}
			}
	
			try {
				minRetail = Double.parseDouble(txtMinRetail.getText());
			}catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Minimum Retail must be a valid number. Decimals are allowed.");
			}
			
			try {
				maxRetail = Double.parseDouble(txtMaxRetail.getText());
			}catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Maximum Retail must be a valid number. Decimals are allowed.");
			}
			
			try {
				// Integer.parseInt rejects both decimals and surrounding spaces. For example,
				// "10.5" or " 10" both produce the points error.
				pointsRequired = Integer.parseInt(txtPointsRequired.getText());
			}catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Points Required must be a valid number. Decimals are not allowed.");
			}
			
			// The discount is rebuilt from the brand's id and the parsed values rather than edited
			// in place. The other constructor arguments are passed as null.
			employeeDiscount = new EmployeeDiscount(null, null, brand.getId(), null, type, amount, minRetail, maxRetail, pointsRequired);
			// Closing only after the result is assigned means getDiscount sees the new discount
			// once the dialog is gone.
			close();
			
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Returns the saved discount after Save, or the constructor's discount, which may be null,
	 * after Cancel or escape.
	 */
	public EmployeeDiscount getDiscount() {
		return employeeDiscount;
	}
}
