/*
 * Shows a form for editing one employee discount tied to a product type, and returns the result to
 * the caller. The constructor lays out the components with absolute positions, then fills them
 * from an existing discount if one is passed. The discount-type combo box decides whether the
 * amount field is editable, and each key release in that field refreshes a formatted preview
 * label. Save parses every field and builds a new EmployeeDiscount only if the product type lookup
 * and every parse succeed. It then stores the discount for getDiscount and closes the dialog.
 */
package com.solvitor.modules.payrollModule.gui.employeeDiscounts;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogEmployeeDiscountProductType extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -5053408833168198511L;
	/**
	 * The panel is given a null layout further down, so each component on it is placed only by its
	 * own setBounds call.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private JTextField txtProductType;
	private JTextField txtAmount;
	private JTextField txtPointsRequired;
	private JComboBox<String> cboDiscountType = new JComboBox<String>();
	/**
	 * Stays null until save succeeds, so a caller that gets null back from getDiscount knows
	 * nothing was saved.
	 */
	private EmployeeDiscount employeeDiscount = null;
	private JTextField txtMaxRetail;
	private JTextField txtMinRetail;
	/**
	 * Preview of the typed amount, formatted as currency or as a percentage depending on the
	 * selected discount type.
	 */
	private HBLabel lblAmountValue = new HBLabel("");
	
	/**
	 * Create the dialog.
	 */
	public DialogEmployeeDiscountProductType(HBUser user, EmployeeDiscount ed)
	{
		super(user);
		// buildGUI must run before load, because load writes into text fields and the combo box
		// that only exist once buildGUI has created them.
		buildGUI();
		load(ed);
	}
	
	private void buildGUI()
	{
		setTitle("Employee Discount - Product Type");
		setBounds(100, 100, 839, 411);
		this.contentPanel.setLayout(null);
		this.setContentPane(this.contentPanel);
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(379, 302, 204, 46);
		this.contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});

		this.btnSave = new HBButton("Save");
		this.btnSave.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		this.btnSave.setBounds(595, 302, 204, 46);
		this.contentPanel.add(this.btnSave);
		
		HBLabel lblPointsPerHour = new HBLabel("<html><P ALIGN=\"right\">Product<br>Type</html>");
		lblPointsPerHour.setVerticalAlignment(SwingConstants.TOP);
		lblPointsPerHour.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPointsPerHour.setBounds(26, 31, 63, 42);
		this.contentPanel.add(lblPointsPerHour);
		
		this.txtProductType = new JTextField();
		// Read-only, so the text can only come from the product type selector or from load; save
		// resolves the product type from this exact name.
		this.txtProductType.setEditable(false);
		this.txtProductType.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtProductType.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.txtProductType.setBounds(99, 28, 486, 45);
		this.contentPanel.add(this.txtProductType);
		this.txtProductType.setColumns(10);
		
		HBButton btnSetProductType = new HBButton("Set Product Type");
		btnSetProductType.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				setProductType();
			}
		});
		btnSetProductType.setBounds(595, 27, 204, 46);
		this.contentPanel.add(btnSetProductType);
		
		HBLabel lblamount = new HBLabel("<html><P ALIGN=\"right\">Amount</html>");
		lblamount.setVerticalAlignment(SwingConstants.TOP);
		lblamount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblamount.setBounds(28, 138, 61, 42);
		this.contentPanel.add(lblamount);
		
		this.txtAmount = new JTextField();
		// Uses keyReleased rather than keyPressed so the field's text already includes the key
		// just typed when updateValue parses it.
		this.txtAmount.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				updateValue();
			}
		});
		this.txtAmount.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.txtAmount.setColumns(10);
		this.txtAmount.setBounds(99, 135, 98, 45);
		this.contentPanel.add(this.txtAmount);
		
		// The listener is registered before the items are added, so filling and selecting the
		// combo box below already triggers cboChanged.
		this.cboDiscountType.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cboChanged();				
			}
		});
		this.cboDiscountType.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.cboDiscountType.setBounds(99, 82, 486, 42);
		this.contentPanel.add(this.cboDiscountType);
		
		HBLabel lbldiscounttype = new HBLabel("<html><P ALIGN=\"right\">Discount<br>Type</html>");
		lbldiscounttype.setVerticalAlignment(SwingConstants.TOP);
		lbldiscounttype.setHorizontalAlignment(SwingConstants.RIGHT);
		lbldiscounttype.setBounds(26, 85, 63, 42);
		this.contentPanel.add(lbldiscounttype);
		
		HBLabel lblpointsrequired = new HBLabel("<html><P ALIGN=\"right\">Points<br>Required</html>");
		lblpointsrequired.setVerticalAlignment(SwingConstants.TOP);
		lblpointsrequired.setHorizontalAlignment(SwingConstants.RIGHT);
		lblpointsrequired.setBounds(26, 306, 63, 42);
		this.contentPanel.add(lblpointsrequired);
		
		this.txtPointsRequired = new JTextField();
		this.txtPointsRequired.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtPointsRequired.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.txtPointsRequired.setColumns(10);
		this.txtPointsRequired.setBounds(99, 303, 98, 45);
		this.contentPanel.add(this.txtPointsRequired);
		
		// The order matters, because cboChanged and load treat index 0 as the Cost type; txtAmount
		// already exists at this point, which cboChanged needs when the selection fires the
		// listener.
		this.cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_COST);
		this.cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_AMOUNT);
		this.cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_PERCENT);
		this.cboDiscountType.setSelectedIndex(0);
		Utils.setDefaultButton(this.btnSave);
		
		this.txtMaxRetail = new JTextField();
		this.txtMaxRetail.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtMaxRetail.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.txtMaxRetail.setColumns(10);
		this.txtMaxRetail.setBounds(99, 247, 98, 45);
		this.contentPanel.add(this.txtMaxRetail);
		
		HBLabel lblmaxretail = new HBLabel("<html><P ALIGN=\"right\">Max<br>Retail</html>");
		lblmaxretail.setVerticalAlignment(SwingConstants.TOP);
		lblmaxretail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblmaxretail.setBounds(26, 250, 63, 42);
		this.contentPanel.add(lblmaxretail);
		
		this.txtMinRetail = new JTextField();
		this.txtMinRetail.setHorizontalAlignment(SwingConstants.LEFT);
		this.txtMinRetail.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.txtMinRetail.setColumns(10);
		this.txtMinRetail.setBounds(99, 191, 98, 45);
		this.contentPanel.add(this.txtMinRetail);
		
		HBLabel lblminretail = new HBLabel("<html><P ALIGN=\"right\">Min<br>Retail</html>");
		lblminretail.setVerticalAlignment(SwingConstants.TOP);
		lblminretail.setHorizontalAlignment(SwingConstants.RIGHT);
		lblminretail.setBounds(26, 194, 63, 42);
		this.contentPanel.add(lblminretail);
		
		HBButton button = new HBButton("?");
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				showHelp("If the type is set to 'Cost' then this field is not needed " +
						"and the item cost will be used.<br><br>If the type is " +
						"'Set Unit Price', then this field holds the new retail " +
						"price for the item.<br><br>If the type is 'Percentage', " +
						"then this field holds the percentage to discount the item.");
			}
		});
		button.setBounds(208, 134, 52, 46);
		this.contentPanel.add(button);
		
		HBButton button_1 = new HBButton("?");
		button_1.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				showHelp("When setting a discount on a product type, you can require a different<br>" +
						 "amount of points to be used based on the retail price of the item.<br><br>" +
						 "This sets the lower end of the price range.");
			}
		});
		button_1.setBounds(207, 191, 52, 46);
		this.contentPanel.add(button_1);
		
		HBButton button_2 = new HBButton("?");
		button_2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showHelp("When setting a discount on a product type, you can require a different<br>" +
						 "amount of points to be used based on the retail price of the item.<br><br>" +
						 "This sets the upper end of the price range.");
			}
		});
		button_2.setBounds(207, 249, 52, 46);
		this.contentPanel.add(button_2);
		
		HBButton button_3 = new HBButton("?");
		button_3.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showHelp("This field stores the number of points an employee must have " +
						 "in order to get this discount.");
			}
		});
		button_3.setBounds(207, 302, 52, 46);
		this.contentPanel.add(button_3);
		
		HBButton button_4 = new HBButton("?");
		button_4.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showHelp("'Cost' sets the price for the employee to the actual cost of the item.<br><br>'Set Unit Price' allows you to set a specific price for the item.<br><br>'Percentage' allows you to set a percentage to discount the item.");
			}
		});
		button_4.setBounds(595, 81, 52, 46);
		this.contentPanel.add(button_4);
		this.lblAmountValue.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblAmountValue.setBounds(270, 138, 151, 42);
		this.contentPanel.add(this.lblAmountValue);
	}
	
	/**
	 * For the Cost type the preview label is left as it is. For the other types the amount text is
	 * parsed and shown, for example "12.5" as currency under DISCOUNT_AMOUNT or through the
	 * percentage format under DISCOUNT_PERCENT.
	 */
	protected void updateValue()
	{
		double amount = 0;
		// The combo box always holds the three discount types added in buildGUI, so the selected
		// item is a String here.
		String type = (String) this.cboDiscountType.getSelectedItem();
		if (!type.equals(EmployeeDiscount.DISCOUNT_COST))
		{
			try
			{
				amount = Double.parseDouble(this.txtAmount.getText());
				if (type.equals(EmployeeDiscount.DISCOUNT_AMOUNT))
				{
					this.lblAmountValue.setText(Constants.CURRENCY.format(amount));
				}
				else if (type.equals(EmployeeDiscount.DISCOUNT_PERCENT))
				{
					this.lblAmountValue.setText(Constants.PERCENTAGE.format(amount));
				}
			}
			catch (NumberFormatException ex)
			{
				// Empty or non-numeric text, such as "" or "12,5", throws from parseDouble and
				// ends up here.
				this.lblAmountValue.setText("INVALID!");
			}
		}
	}

	protected void showHelp(String message)
	{
		Utils.showMessageInformation(this, message, "Help");
	}

	/**
	 * Opens the product type selector and reads its choice once setVisible returns. If the
	 * selector gives back null, the current text is kept.
	 */
	protected void setProductType()
	{
		DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ProductType pt = d.getProductType();
		if (pt != null)
		{
			// Only the name is kept; save looks the product type up again by this name instead of
			// keeping the object.
			this.txtProductType.setText(pt.getName());
		}
	}

	/**
	 * Decides Cost by index 0, not by the item's text. The preview label is not changed here and
	 * is refreshed on the next key release in the amount field.
	 */
	protected void cboChanged()
	{
		boolean costSelected = this.cboDiscountType.getSelectedIndex() == 0;
		this.txtAmount.setEditable(!costSelected);
		if (costSelected)
		{
			// Cost takes no amount, so any earlier text is cleared and save will leave the amount
			// at 0.
			this.txtAmount.setText("");
		}
	}

	/**
	 * With a null discount the form keeps its defaults: Cost selected and the other fields empty.
	 */
	private void load(EmployeeDiscount ed)
	{
		if (ed != null)
		{
			this.txtProductType.setText(ed.getDisplay());
			// Selecting the item also notifies the combo box listener, so cboChanged sets whether
			// the amount field is editable before the index check below.
			this.cboDiscountType.setSelectedItem(ed.getType());
			boolean costSelected = this.cboDiscountType.getSelectedIndex() == 0;
			if (!costSelected)
			{
				this.txtAmount.setText(String.valueOf(ed.getAmount()));
				// Called directly because no key event happens while loading, so without it the
				// preview would stay blank until the user typed.
				updateValue();
			}
			// Numbers are written with String.valueOf, so a minimum retail of 5 appears as "5.0",
			// which parseDouble reads back unchanged on save.
			this.txtPointsRequired.setText(String.valueOf(ed.getPointsRequired()));
			this.txtMinRetail.setText(String.valueOf(ed.getMinRetail()));
			this.txtMaxRetail.setText(String.valueOf(ed.getMaxRetail()));
		}
	}

	/**
	 * Checks run in a fixed order: product type, then amount (only for non-Cost types), minimum
	 * retail, maximum retail and points. The first failure throws ExceptionSaveProblem, whose
	 * message is shown while the dialog stays open and employeeDiscount is left unchanged.
	 */
	protected void save()
	{
		try
		{
			ProductType pt = ProductType.getProductTypeFromName(this.txtProductType.getText());	
			String type = (String) this.cboDiscountType.getSelectedItem();
			double amount = 0;
			double minRetail = 0;
			double maxRetail = 0;
			int pointsRequired = 0;
			// An empty or unknown name fails here before any number is parsed, so the user sees
			// the product type error first.
			if (null == pt)
			{
				throw new ExceptionSaveProblem("Product Type not found.");
			}
			if (!type.equals(EmployeeDiscount.DISCOUNT_COST))
			{
				// might be amount or percent
				try
				{
					amount = Double.parseDouble(this.txtAmount.getText());
				}
				catch (NumberFormatException ex)
				{
					throw new ExceptionSaveProblem("Amount must be a valid number. Decimals are allowed.");
				}
			}
			try
			{
				minRetail = Double.parseDouble(this.txtMinRetail.getText());
			}
			catch (NumberFormatException ex)
			{
				throw new ExceptionSaveProblem("Minimum Retail must be a valid number. Decimals are allowed.");
			}
			try
			{
				maxRetail = Double.parseDouble(this.txtMaxRetail.getText());
			}
			catch (NumberFormatException ex)
			{
				throw new ExceptionSaveProblem("Maximum Retail must be a valid number. Decimals are allowed.");
			}
			try
			{
				// Parsed as an integer, so "2.5" or an empty field is rejected with the message
				// below while "3" is accepted.
				pointsRequired = Integer.parseInt(this.txtPointsRequired.getText());
			}
			catch (NumberFormatException ex)
			{
				throw new ExceptionSaveProblem("Points Required must be a valid number. Decimals are not allowed.");
			}
			// Builds a new object with null in the first, third and fourth arguments; only the
			// product type id, the chosen type and the four parsed numbers come from the form.
			this.employeeDiscount = new EmployeeDiscount(null, pt.getId(), null, null, type, amount, minRetail, maxRetail, pointsRequired);
			close();
		}
		catch (ExceptionSaveProblem ex)
		{
			Utils.showMessageError(ex);
		}
	}
	
	/**
	 * Returns null unless save completed, for example after Cancel or after a save that ended in
	 * an error message.
	 */
	public EmployeeDiscount getDiscount()
	{
		return this.employeeDiscount;
	}
}
