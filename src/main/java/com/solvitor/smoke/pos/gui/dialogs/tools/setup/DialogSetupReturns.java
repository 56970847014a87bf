/*
 * Edits the store's return settings: how many days a return is allowed, whether a receipt is
 * required, the receipt policy text, which refund payment methods are allowed, and which product
 * types are barred from refunds. The constructor places every control by fixed coordinates. It
 * then splits the active product types into a pool of returnable ones that can be added and table
 * rows for the non-returnable ones, and loads each setting from SMoKEProperties into its control.
 * The add and remove buttons change only the table. save checks the fields, writes a returnable
 * flag to every active type in the database, reloads the product types and stores each property
 * before hiding the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Implements CallbackHBTable so that this dialog can be handed to the product type table's
 * metadata as its callback; all four callback methods do nothing.
 */
public class DialogSetupReturns extends SMoKEDialogWithEscape implements CallbackHBTable
{
	// region Members
	private static final long serialVersionUID = -8466674733906580169L;
	/**
	 * Database handle used by save to write each product type and to reload them afterwards.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Pool of add candidates, keyed by product type id and kept in insertion order. It is filled
	 * once in the constructor and never changed after that, so it holds only the types that were
	 * returnable when the dialog opened.
	 */
	private LinkedHashMap<Integer, ProductType> productTypesAvailable = new LinkedHashMap<>();
	private HBPanel contentPane = new HBPanel(new Object());
	private HBButton btnSave = new HBButton("Save");
	private JTextField txtReturnDaysAllowed;
	/**
	 * Its items are "", "Yes" and "No". Index 0 (blank) means no choice has been made, and save
	 * rejects it.
	 */
	private JComboBox<String> cboReceiptRequired = new JComboBox<>();
	/**
	 * Each row is a product type that save will mark non-returnable.
	 */
	private HBTable tableProductTypes;
	private JTextArea txtReturnPolicy = new JTextArea();
	private HBCheckBox chckbxAccount = new HBCheckBox("Account");
	private HBCheckBox chckbxGiftCards = new HBCheckBox("Gift Cards");
	private HBCheckBox chckbxCash = new HBCheckBox("Cash");
	private HBCheckBox chckbxCredit = new HBCheckBox("Credit");
	// endregion Members

	// region Constructor
	public DialogSetupReturns(HBUser user)
	{
		super(user);
		//
		// FRAME AND PANEL
		//
		setTitle("Setup Returns");
		setBounds(100, 100, 627, 670);
		setContentPane(contentPane);
		// With a null layout, every component is placed only by its own setBounds call.
		contentPane.setLayout(null);
		//
		// CANCEL BUTTON
		//
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(195, 564, 200, 60);
		contentPane.add(btnClose);
		//
		// SELECT BUTTON
		//
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(405, 564, 200, 60);
		contentPane.add(btnSave);
		//
		// DAYS
		//
		txtReturnDaysAllowed = new JTextField();
		// The "0" stays in the field when the stored value is missing or is not an integer.
		txtReturnDaysAllowed.setText("0");
		txtReturnDaysAllowed.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtReturnDaysAllowed.setColumns(10);
		txtReturnDaysAllowed.setBounds(96, 11, 101, 36);
		contentPane.add(txtReturnDaysAllowed);
		//
		// DAYS LABEL
		//
		HBLabel lblstationid = new HBLabel("<html><P ALIGN=\"right\">\r\nDays Allowed<br>\r\nto Return\r\n</html>");
		lblstationid.setVerticalAlignment(SwingConstants.TOP);
		lblstationid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstationid.setBounds(11, 14, 74, 33);
		contentPane.add(lblstationid);
		//
		// REQUIRE RECEIPT COMBO BOX
		//
		cboReceiptRequired.setFont(new Font("Tahoma", Font.PLAIN, 30));
		// The blank item is selected first. setSelectedItem on this non-editable box leaves it
		// selected when the stored value is neither "Yes" nor "No", so save forces the user to
		// choose.
		cboReceiptRequired.setModel(new DefaultComboBoxModel<>(new String[]
		{ "", "Yes", "No" }));
		cboReceiptRequired.setBounds(96, 58, 101, 36);
		contentPane.add(cboReceiptRequired);
		//
		// REQUIRE RECEIPT LABEL
		//
		HBLabel lblReportingFrequency = new HBLabel("<html><P ALIGN=\"right\">\r\nRequire\r\n<br>\r\nReceipt\r\n</html>");
		lblReportingFrequency.setVerticalAlignment(SwingConstants.TOP);
		lblReportingFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReportingFrequency.setBounds(11, 58, 74, 36);
		contentPane.add(lblReportingFrequency);
		//
		// PRODUCT TYPES TABLE
		//
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(96, 105, 299, 207);
		contentPane.add(scrollPane);
		// The table takes its columns from the ProductType metadata for MDI_NAME_ONLY, with this
		// dialog as the callback.
		tableProductTypes = new HBTable(ProductType.getMetaData(user, this, ProductType.MDI_NAME_ONLY));
		scrollPane.setViewportView(tableProductTypes);
		//
		// PRODUCT TYPES LABEL
		//
		HBLabel lblProductTypes = new HBLabel(
				"<html><P ALIGN=\"right\">\r\nProduct<br>\r\nTypes<br>\r\nto Restrict<br>\r\nFrom<br>\r\nRefunds\r\n</html>");
		lblProductTypes.setVerticalAlignment(SwingConstants.TOP);
		lblProductTypes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypes.setBounds(11, 112, 74, 112);
		contentPane.add(lblProductTypes);
		//
		// ADD PRODUCT TYPE
		//
		HBButton btnAddProductType = new HBButton("<html><center>Add<br>Product Type</html>");
		btnAddProductType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addProductType();
			}
		});
		btnAddProductType.setBounds(405, 105, 200, 74);
		contentPane.add(btnAddProductType);
		//
		// REMOVE PRODUCT TYPE
		//
		HBButton btnRemoveProductType = new HBButton("<html><center>Remove<br>Product Type</html>");
		btnRemoveProductType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removeProductType();
			}
		});
		btnRemoveProductType.setBounds(405, 190, 200, 74);
		contentPane.add(btnRemoveProductType);
		//
		// REFUND PAYMENT METHODS PANEL
		//
		HBPanel panel = new HBPanel("Refund Payment Methods", true);
		panel.setBounds(16, 323, 379, 74);
		contentPane.add(panel);
		panel.setLayout(null);
		//
		// REFUND SELECT ACCOUNT
		//
		chckbxAccount.setBounds(6, 44, 97, 23);
		panel.add(chckbxAccount);
		//
		// REFUND SELECT GIFT CARDS
		//
		chckbxGiftCards.setBounds(6, 19, 152, 23);
		panel.add(chckbxGiftCards);
		//
		// REFUND SELECT CASH
		//
		chckbxCash.setBounds(182, 19, 76, 23);
		panel.add(chckbxCash);
		//
		// REFUND SELECT CREDIT
		//
		chckbxCredit.setBounds(182, 44, 76, 23);
		panel.add(chckbxCredit);
		//
		// RETURN POLICY PANEL
		//
		HBPanel panel_1 = new HBPanel("Return Policy for Receipt", true);
		panel_1.setBounds(16, 408, 379, 149);
		contentPane.add(panel_1);
		panel_1.setLayout(null);
		//
		// RETURN POLICY TEXT AREA
		//
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 17, 359, 121);
		panel_1.add(scrollPane_1);
		txtReturnPolicy.setFont(new Font("Consolas", Font.PLAIN, 14));
		scrollPane_1.setViewportView(txtReturnPolicy);
		//
		// SAVE BUTTON
		//
		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		//
		// PRODUCT TYPES AVAILABLE
		//
		productTypesAvailable = new LinkedHashMap<>();
		Collection<ProductType> pts = ProductType.getProductTypesActiveOnly().values();
		for (ProductType pt : pts)
		{
			// Types with a gray background are neither listed nor offered. save still marks them
			// returnable, because it loops over every active type.
			if (pt.makeBackgroundGray())
			{
				continue;
			}

			// A returnable type becomes an add candidate. A non-returnable type is shown as an
			// existing restriction.
			if (pt.isReturnable())
			{
				productTypesAvailable.put(pt.getId(), pt);
			}
			else
			{
				tableProductTypes.addRow(pt);
			}
		}
		//
		// RETURNS DAYS
		//
		try
		{
			// A missing property, a null property or a non-integer value leaves the field at its
			// default of "0".
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_max_days");
			if (null != prop)
			{
				try
				{
					int days = Integer.parseInt(prop.getValue());
					txtReturnDaysAllowed.setText(String.valueOf(days));
				}
				catch (NumberFormatException nfe)
				{
				}
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
		}
		//
		// RETURNS RECEIPT REQUIRED
		//
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_require_receipt");
			if (null != prop)
			{
				cboReceiptRequired.setSelectedItem(prop.getValue());
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
		}
		//
		// RETURN POLICY
		//
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_policy_for_receipt");
			if (null != prop)
			{
				txtReturnPolicy.setText(prop.getValue());
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
		}
		// For each payment-method key, a missing property gets a default written back: true for
		// gift certificates and false for the others. The check box is not set from that default
		// in this call.
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_gift_certificate");
			if (null != prop)
			{
				// BooleanUtils.toBoolean reads "true", "yes" or "on" in any case as true and
				// anything else as false. save writes String.valueOf, which produces "true" or
				// "false", so the value round-trips.
				chckbxGiftCards.setSelected(BooleanUtils.toBoolean(prop.getValue()));
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
			SMoKEProperties.setValue("transaction_return_payment_gift_certificate", String.valueOf(true));
		}
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_account");
			if (null != prop)
			{
				chckbxAccount.setSelected(BooleanUtils.toBoolean(prop.getValue()));
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
			SMoKEProperties.setValue("transaction_return_payment_account", String.valueOf(false));
		}
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_cash");
			if (null != prop)
			{
				chckbxCash.setSelected(BooleanUtils.toBoolean(prop.getValue()));
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
			SMoKEProperties.setValue("transaction_return_payment_cash", String.valueOf(false));
		}
		try
		{
			SMoKEProperty prop = SMoKEProperties.getProperty("transaction_return_payment_credit");
			if (null != prop)
			{
				chckbxCredit.setSelected(BooleanUtils.toBoolean(prop.getValue()));
			}
		}
		catch (ExceptionPropertyMissing epm)
		{
			SMoKEProperties.setValue("transaction_return_payment_credit", String.valueOf(false));
		}
	}
	// endregion Constructor

	// region Methods
	private void removeProductType()
	{
		// Removal only drops the table row. Nothing reaches the database until save runs.
		HBObject hbo = tableProductTypes.getSelectedObject();
		if (hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			ProductType pt = (ProductType)hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove '" + pt.getName() + "'?",
					"Remove Product Type?",
					JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION)
			{
				tableProductTypes.removeSelectedRow();
			}
		}
	}

	protected void addProductType()
	{
		// Builds the choices from the pool minus the ids already in the table, keeping pool order.
		// For example, a pool of ids 1, 2 and 3 with id 2 in the table offers 1 then 3, with 1
		// preselected.
		LinkedHashMap<Integer, ProductType> map = new LinkedHashMap<>();
		for (ProductType pt : productTypesAvailable.values())
		{
			map.put(pt.getId(), pt);
		}
		for (int i = 0; i < tableProductTypes.getRowCount(); i++)
		{
			ProductType pt = (ProductType)tableProductTypes.getObject(i);
			map.remove(pt.getId());
		}

		// An empty map means every candidate is already restricted, so a message is shown instead
		// of a chooser.
		if (map.size() > 0)
		{
			ProductType[] choices = new ProductType[map.size()];
			int index = 0;
			for (ProductType pt : map.values())
			{
				choices[index++] = pt;
			}

			// Given an array of choices, showInputDialog returns the chosen element, or null if
			// the user cancels.
			ProductType input = (ProductType)JOptionPane.showInputDialog(this, "Which Product Type?",
					"Add Product Type",
					JOptionPane.QUESTION_MESSAGE,
					null, (Object[]) choices,
					choices[0]);

			if (input != null)
			{
				tableProductTypes.addRow(input);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "All available product types have been applied.");
		}
	}

	protected void save()
	{
		try
		{
			// Checks run in order: days first, then the receipt choice. The first failure is
			// shown, and nothing is written. The trimmed text is what gets saved, so " 14 " is
			// stored as "14".
			String returnDaysAllowed = txtReturnDaysAllowed.getText().trim();
			if (returnDaysAllowed.length() == 0)
			{
				throw new Exception("Must input a value for days allowed for returns.");
			}
			else
			{
				try
				{
					// The parse only tests that the text is an integer. The stored value is the
					// text itself, not the parsed number.
					Integer.parseInt(returnDaysAllowed);
				}
				catch (NumberFormatException ex)
				{
					throw new Exception("Days must be a value integer.");
				}
			}

			int receiptRequiredIndex = cboReceiptRequired.getSelectedIndex();
			if (receiptRequiredIndex == 0)
			{
				throw new Exception("Must select whether or not to require receipt.");
			}
			// Stores "Yes" or "No", which are the exact strings the constructor selects by when
			// the dialog is next opened.
			String requireReceipt = cboReceiptRequired.getSelectedItem().toString();

			//
			// NEED TO SET ALL ACTIVE TO RETURNABLE
			//
			Collection<ProductType> allPTS = ProductType.getProductTypesActiveOnly().values();
			for (ProductType pt : allPTS)
			{
				pt.setReturnable(true);
				pt.updateOrInsert(db);
			}

			//
			// NOW, FOR THE NON-RETURNABLE PRODUCT TYPES
			//
			for (int i = 0; i < tableProductTypes.getRowCount(); i++)
			{
				ProductType pt = (ProductType)tableProductTypes.getObject(i);
				pt.setReturnable(false);

				pt.updateOrInsert(db);
			}

			// Reloads the product types from the database after the writes, so that later reads
			// see the new returnable flags.
			ProductType.reload(db);

			// Properties are written only after every product type write has succeeded.
			SMoKEProperties.setValue("transaction_return_max_days", returnDaysAllowed);
			SMoKEProperties.setValue("transaction_return_require_receipt", requireReceipt);
			SMoKEProperties.setValue("transaction_return_policy_for_receipt", txtReturnPolicy.getText());
			SMoKEProperties.setValue("transaction_return_payment_gift_certificate",
					String.valueOf(chckbxGiftCards.isSelected()));
			SMoKEProperties.setValue("transaction_return_payment_account",
					String.valueOf(chckbxAccount.isSelected()));
			SMoKEProperties.setValue("transaction_return_payment_cash",
					String.valueOf(chckbxCash.isSelected()));
			SMoKEProperties.setValue("transaction_return_payment_credit",
					String.valueOf(chckbxCredit.isSelected()));

			// The dialog is hidden only on success. On any error it stays open with its inputs
			// intact.
			setVisible(false);
		}
		catch (Exception ex)
		{
			// Each validation or save failure is logged and shown using the same message text.
			LOGGER.error(ex.getMessage());
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	@Override
	protected void close()
	{
		// Adds nothing to the superclass close. The Cancel button reaches it through the listener
		// in the constructor.
		super.close();
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSelected(com.solvitor.smoke.pos.data.components.HBTable, javax.swing.event.ListSelectionEvent, com.solvitor.smoke.pos.data.components.HBObject, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsSelected(	HBTable HBTable, ListSelectionEvent lse, HBObject selectedObject,
												HBObject selectedCellObject)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent me, HBObject selected_obj)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsDoubleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent me, HBObject selected_obj)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable hbTable)
	{
	}
	// endregion Methods
}
