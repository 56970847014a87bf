/*
 * Swing dialog that builds an EmployeeDiscount for one item from an item picker, a discount-type
 * combo, an amount field and a points field. The constructor places every component at fixed
 * bounds, fills the combo in a set order and then calls load to prefill the form from an existing
 * discount. The chosen HBItem is kept in the cigar field, which save needs. The combo listener and
 * the amount field's key listener keep the amount field and its formatted preview in step with the
 * type. save builds a new EmployeeDiscount, stores it and closes, and callers read it afterwards
 * with getDiscount.
 */
package com.solvitor.modules.payrollModule.gui.employeeDiscounts;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog to create or edit an employee discount for a single item.
 */
public class DialogEmployeeDiscountItem extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -5053408833168198511L;
	private final HBPanel contentPanel = new HBPanel(new Object ());
	private HBButton btnSave;
	private JTextField txtItem;
	private JTextField txtAmount;
	private JTextField txtPointsRequired;
	private HBComboBox<String> cboDiscountType = new HBComboBox<>("Discount Type");
	/**
	 * Assigned only by a successful save, so getDiscount returns null after Cancel, Escape or a
	 * save that failed validation.
	 */
	private EmployeeDiscount employeeDiscount = null;
	/**
	 * Brand of the last chosen or loaded item, passed to DialogFindItem for the next search; null
	 * until an item is known.
	 */
	private Integer lastBrand = null;
	/**
	 * The selected item; save rejects the form while it is null, and its id and master SKU retail
	 * price go into the new discount.
	 */
	private HBItem cigar = null;
	/**
	 * Preview of the amount, formatted as currency or percentage, or "INVALID!"; updateValue
	 * rewrites it after each key release in the amount field.
	 */
	private HBLabel lblAmountValue = new HBLabel("");

	/**
	 * Create the dialog.
	 */
	public DialogEmployeeDiscountItem(HBUser user, EmployeeDiscount ed) {
		super(user);
		setTitle("Item Discount");
		setBounds(100, 100, 820, 292);
		// With a null layout each component is shown only where its setBounds puts it, so moving
		// or resizing one means editing its coordinates by hand.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(366, 186, 204, 46);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(582, 186, 204, 46);
		contentPanel.add(btnSave);

		HBLabel lblPointsPerHour = new HBLabel("<html><P ALIGN=\"right\">Item</html>");
		lblPointsPerHour.setVerticalAlignment(SwingConstants.TOP);
		lblPointsPerHour.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPointsPerHour.setBounds(13, 27, 63, 42);
		contentPanel.add(lblPointsPerHour);

		txtItem = new JTextField();
		txtItem.setEditable(false);
		txtItem.setHorizontalAlignment(SwingConstants.LEFT);
		txtItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtItem.setBounds(86, 24, 486, 45);
		contentPanel.add(txtItem);
		txtItem.setColumns(10);

		HBButton btnSetProductType = new HBButton("Set Item");
		btnSetProductType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setItem();
			}
		});
		btnSetProductType.setBounds(582, 23, 204, 46);
		contentPanel.add(btnSetProductType);

		HBLabel lblamount = new HBLabel("<html><P ALIGN=\"right\">Amount</html>");
		lblamount.setVerticalAlignment(SwingConstants.TOP);
		lblamount.setHorizontalAlignment(SwingConstants.TRAILING);
		lblamount.setBounds(15, 134, 61, 42);
		contentPanel.add(lblamount);

		txtAmount = new JTextField();
		txtAmount.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				updateValue();
			}
		});
		txtAmount.setHorizontalAlignment(SwingConstants.LEFT);
		txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtAmount.setColumns(10);
		txtAmount.setBounds(86, 131, 98, 45);
		contentPanel.add(txtAmount);

		cboDiscountType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cboChanged();
			}
		});
		cboDiscountType.setFont(new Font("Tahoma", Font.PLAIN, 28));
		cboDiscountType.setBounds(86, 78, 486, 42);
		contentPanel.add(cboDiscountType);

		HBLabel lbldiscounttype = new HBLabel("<html><P ALIGN=\"right\">Discount<br>Type</html>");
		lbldiscounttype.setVerticalAlignment(SwingConstants.TOP);
		lbldiscounttype.setHorizontalAlignment(SwingConstants.TRAILING);
		lbldiscounttype.setBounds(13, 81, 63, 42);
		contentPanel.add(lbldiscounttype);

		HBLabel lblpointsrequired = new HBLabel("<html><P ALIGN=\"right\">Points<br>Required</html>");
		lblpointsrequired.setVerticalAlignment(SwingConstants.TOP);
		lblpointsrequired.setHorizontalAlignment(SwingConstants.TRAILING);
		lblpointsrequired.setBounds(13, 190, 63, 42);
		contentPanel.add(lblpointsrequired);

		txtPointsRequired = new JTextField();
		txtPointsRequired.setHorizontalAlignment(SwingConstants.LEFT);
		txtPointsRequired.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtPointsRequired.setColumns(10);
		txtPointsRequired.setBounds(86, 187, 98, 45);
		contentPanel.add(txtPointsRequired);

		// The order matters: cboChanged and load treat index 0 as the cost type, so DISCOUNT_COST
		// must stay the first entry.
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_COST);
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_AMOUNT);
		cboDiscountType.addItem(EmployeeDiscount.DISCOUNT_PERCENT);
		cboDiscountType.setSelectedIndex(0);

		Utils.setDefaultButton(btnSave);

		lblAmountValue.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblAmountValue.setBounds(253, 134, 214, 42);
		contentPanel.add(lblAmountValue);

		HBButton button = new HBButton("?");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp("If the type is set to 'Cost' then this field is not needed and the item cost will be used.<br><br>If the type is 'Set Unit Price', then this field holds the new retail price for the item.<br><br>If the type is 'Percentage', then this field holds the percentage to discount the item.");
			}
		});
		button.setBounds(194, 130, 52, 46);
		contentPanel.add(button);

		HBButton button_1 = new HBButton("?");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp("This field stores the number of points an employee must have in order to get this discount.");
			}
		});
		button_1.setBounds(194, 186, 52, 46);
		contentPanel.add(button_1);

		HBButton button_2 = new HBButton("?");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHelp("'Cost' sets the price for the employee to the actual cost of the item.<br><br>'Set Unit Price' allows you to set a specific price for the item.<br><br>'Percentage' allows you to set a percentage to discount the item.");
			}
		});
		button_2.setBounds(582, 77, 52, 46);
		contentPanel.add(button_2);

		// load runs last so that every field and the filled combo it writes to already exist.
		load(ed);
	}

	protected void setItem() {
		// The picker's result is read only after setVisible returns; a null result leaves the
		// current item, its text and lastBrand unchanged.
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem c = d.getItem();
		if (c != null) {
			lastBrand = c.getBrandId();
			txtItem.setText(c.getName());
			cigar = c;
		}
	}

	/**
	 * Index 0 is the cost type, which needs no amount, so the field is locked and cleared; any
	 * other type makes it editable again and keeps its text.
	 */
	protected void cboChanged() {
		boolean costSelected = cboDiscountType.getSelectedIndex() == 0;
		txtAmount.setEditable(!costSelected);
		if (costSelected) {
			txtAmount.setText("");
		}
	}

	/**
	 * For the cost type the preview label is left as it was. Otherwise the text is parsed. For
	 * example, under Percentage "15" becomes 15.0 and is shown through Constants.PERCENTAGE, while
	 * "", "abc" or "1,5" throw NumberFormatException and show "INVALID!".
	 */
	protected void updateValue() {
		double amount = 0;
		String type = (String) cboDiscountType.getSelectedItem();
		if (!type.equals(EmployeeDiscount.DISCOUNT_COST)) {
			try {
				amount = Double.parseDouble(txtAmount.getText());
				if (type.equals(EmployeeDiscount.DISCOUNT_AMOUNT)) {
					lblAmountValue.setText(Constants.CURRENCY.format(amount));
				}
				else if (type.equals(EmployeeDiscount.DISCOUNT_PERCENT)) {
					lblAmountValue.setText(Constants.PERCENTAGE.format(amount));
				}
			}
			catch (NumberFormatException ex) {
				lblAmountValue.setText("INVALID!");
			}
		}
	}

	protected void showHelp(String message) {
		Utils.showMessageInformation(this, message, "Help");
	}

	/**
	 * Load the employee discount into the UI.
	 */
	private void load(EmployeeDiscount ed) {
		// A null discount leaves the form blank, for creating a new one.
		if (ed != null) {
			// The item is looked up again by id. If it is not found, cigar stays null and the text
			// reads "Invalid Item", so save refuses until another item is set.
			cigar = SmokeUtils.getDB().itemGetFromId(ed.getItemId());
			if (null != cigar) {
				txtItem.setText(ed.getDisplay());
				lastBrand = cigar.getBrandId();
			}
			else {
				txtItem.setText("Invalid Item");
			}
			cboDiscountType.setSelectedItem(ed.getType());
			// The amount is filled only for the non-cost types, which matches cboChanged clearing
			// it for cost.
			boolean costSelected = cboDiscountType.getSelectedIndex() == 0;
			if (!costSelected) {
				txtAmount.setText(String.valueOf(ed.getAmount()));
			}
			// getPointsRequired is written back as plain digits, which save can parse again with
			// Integer.parseInt.
			txtPointsRequired.setText(String.valueOf(ed.getPointsRequired()));
		}
	}

	/**
	 * Save the employee discount.
	 */
	protected void save() {
		// Each validation failure throws ExceptionSaveProblem, which the catch at the end shows as
		// an error. The dialog then stays open with its inputs intact.
		try {
			String type = (String) cboDiscountType.getSelectedItem();
			// For the cost type the amount is never parsed and stays 0, and that 0 is what gets
			// stored.
			double amount = 0;
			int pointsRequired = 0;
			// The item is checked first, so a missing item is reported even when the other fields
			// are invalid.
			if (null == cigar) {
				throw new ExceptionSaveProblem("Item not found.");
			}
			if (!type.equals(EmployeeDiscount.DISCOUNT_COST)) {
				try {
					amount = Double.parseDouble(txtAmount.getText());
				}
				catch (NumberFormatException ex) {
					throw new ExceptionSaveProblem("Amount must be a valid number. Decimals are allowed.");
				}
			}

			try {
				// Integer.parseInt rejects "10.5", empty text and values outside the int range,
				// but accepts a negative number such as "-3".
				pointsRequired = Integer.parseInt(txtPointsRequired.getText());
			}
			catch (NumberFormatException ex) {
				throw new ExceptionSaveProblem("Points required must be a valid number. Decimals are not allowed.");
			}

			// A new object is always built, even when the dialog was opened with an existing
			// discount, which is never modified here. Its price bounds are the item's retail per
			// item minus and plus 1; for example, 20.00 gives 19.00 and 21.00.
			employeeDiscount = new EmployeeDiscount(null, null, null, cigar.getId(), type, amount, cigar.getMasterSku().getRetailPerItem() - 1, cigar.getMasterSku().getRetailPerItem() + 1,
					pointsRequired);
			// close is reached only after every check has passed and employeeDiscount is set.
			close();
		}
		catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Get the saved employee discount.
	 * 
	 * @return the saved discount, or null if nothing was saved
	 */
	public EmployeeDiscount getDiscount() {
		// Read this after the dialog closes; null means no discount was saved.
		return employeeDiscount;
	}

}
