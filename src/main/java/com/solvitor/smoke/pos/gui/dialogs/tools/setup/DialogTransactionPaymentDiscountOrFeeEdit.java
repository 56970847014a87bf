/*
 * Edits one payment discount-or-fee record and saves it to the database. The constructor takes an
 * existing record or null, and load replaces null with a new record, fills the payment type list
 * and copies the record's values into the controls. Because those controls must already exist,
 * buildGUI runs first. Typing in the amount field re-runs updateLabel to show the parsed value or
 * a hint. save validates the input, copies it into the record, calls updateOrInsert and hides the
 * dialog. Cancel clears the record, so after a cancel getTransactionPaymentDiscountOrFee returns
 * null, and after a save it returns the saved record.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.transaction.payment.TransactionPaymentDiscountOrFee;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogTransactionPaymentDiscountOrFeeEdit extends SMoKEDialogWithEscape
{
	private static final long				serialVersionUID	= -8085643662343921328L;
	/**
	 * The record being edited; it is set to null by close, and the getter passes that null on to
	 * the caller.
	 */
	private TransactionPaymentDiscountOrFee	tpdf				= null;
	private HBButton				btnOk				= new HBButton("Save");
	private HBCheckBox						cbActive			= new HBCheckBox("Active ");
	private HBTextField						txtReceiptName		= new HBTextField("Receipt Name", true, Integer.valueOf(5),
			Integer.valueOf(ReceiptMainClass.ITEM_NAME_LENGTH), false, true);
	/**
	 * Amount as a decimal; a leading minus makes it a discount, as the label hint says, and save
	 * refuses zero.
	 */
	private HBTextField						txtDiscountOrFee	= new HBTextField("Discount or Fee", (Double) null, (Double) null, true, false,true);

	private HBComboBox<KeyValuePair>		cboPaymentType		= new HBComboBox<KeyValuePair>("Payment Type");
	/**
	 * Shows the parsed amount or an error hint beside the amount field; refreshed by updateLabel.
	 */
	private HBLabel					lblDiscountOrFeeLabel = new HBLabel("");

	private JTextArea						txtDescription;

	public DialogTransactionPaymentDiscountOrFeeEdit(HBUser user, TransactionPaymentDiscountOrFee tpdf)
	{
		super(user);
		this.tpdf = tpdf;
		buildGUI();
		load();
	}

	/**
	 * Starts from the invalid-value hint and keeps it when validateDouble throws. An amount of 0
	 * gets its own message, and any other amount is shown formatted by Utils.formatObject. For
	 * example, text that is not a number leaves the hint, while -0.05 shows the formatted value.
	 */
	protected void updateLabel()
	{
		String s = "<INVALID VALUE> Enter decimal percentage. Put a - symbol to discount.";

		Double discountOrFee;
		try
		{
			discountOrFee = this.txtDiscountOrFee.validateDouble();

			if(discountOrFee==0)
				s = "Must enter a discount or fee.";
			else
				s = Utils.formatObject(3, discountOrFee);

		}
		catch(ExceptionSaveProblem e)
		{

		}
		lblDiscountOrFeeLabel.setText(true, s);
	}

	private void load()
	{
		if(tpdf == null)
			tpdf = new TransactionPaymentDiscountOrFee();
		// The current type is put back in under its own id as the key, so if the list already
		// holds it, the entry is replaced rather than duplicated.
		HashMap<Integer, String> paymentsAvailable = TransactionPaymentDiscountOrFee.getAvailablePaymentTypesToAdd();

		// make sure the current payment type shows
		if(tpdf.getPaymentTypeId() != null)
			paymentsAvailable.put(tpdf.getPaymentTypeId(), SMoKEMetaData.getPaymentTypes().get(tpdf.getPaymentTypeId()));

		// The combo receives the entries in the iteration order of the map that sortByValue
		// returns.
		paymentsAvailable = (HashMap<Integer, String>) Utils.sortByValue(paymentsAvailable);

		for(Map.Entry<Integer, String> e : paymentsAvailable.entrySet())
		{
			cboPaymentType.addItem(new KeyValuePair(e.getKey(), e.getValue()));
		}
		// An existing record selects its own type, a new record takes the first entry, and with no
		// entries nothing is selected.
		if(tpdf.getPaymentTypeId() != null)
		{
			cboPaymentType.setSelectedHBObjectId(tpdf.getPaymentTypeId());
		}
		else if(cboPaymentType.getItemCount() > 0)
		{
			cboPaymentType.setSelectedIndex(0);
		}

		this.txtReceiptName.setObject(tpdf.getReceiptName());
		this.cbActive.setSelected(tpdf.isActive());
		this.txtDescription.setText(tpdf.getDescription());
		this.txtDiscountOrFee.setObject(tpdf.getDiscountOrFee());
		// Refreshes the amount label for the loaded value, because no key event has happened yet.
		updateLabel();
	}

	private void buildGUI()
	{
		setTitle("Payment Discounts or Fees");
		setBounds(100, 100, 584, 623);
		HBPanel contentPanel = new HBPanel(new Object());
		this.setContentPane(contentPanel);
		contentPanel.setLayout(null);

		this.btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		btnOk.setBounds(349, 490, 197, 75);
		contentPanel.add(btnOk);
		// Pressing Enter in the dialog triggers save.
		this.getRootPane().setDefaultButton(btnOk);/* ENTER */

		HBButton btnCloseButton = new HBButton("Cancel");
		btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCloseButton.setBounds(142, 490, 197, 75);
		contentPanel.add(btnCloseButton);

		cbActive.setFontSize(18);
		cbActive.setBounds(21, 95, 404, 20);
		contentPanel.add(cbActive);

		txtReceiptName.setText((String) null);
		txtReceiptName.setFont(new Font("Consolas", Font.PLAIN, 24));
		txtReceiptName.setColumns(10);
		txtReceiptName.setBounds(21, 141, 300, 42);
		contentPanel.add(txtReceiptName);

		HBLabel lblReceiptName = new HBLabel("Name for Line Item on Receipt");
		lblReceiptName.setBounds(21, 122, 254, 16);
		contentPanel.add(lblReceiptName);

		txtDiscountOrFee.setText((String) null);
		txtDiscountOrFee.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtDiscountOrFee.setColumns(10);
		txtDiscountOrFee.setBounds(21, 285, 107, 42);
		contentPanel.add(txtDiscountOrFee);

		HBLabel lblDiscountOrFee = new HBLabel("Discount or Fee");
		lblDiscountOrFee.setBounds(21, 266, 107, 16);
		contentPanel.add(lblDiscountOrFee);

		HBLabel lblPaymentType = new HBLabel("Payment Type");
		lblPaymentType.setBounds(21, 194, 254, 16);
		contentPanel.add(lblPaymentType);

		HBLabel lblTitle = new HBLabel("Transaction Payment Discount or Fee");
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(21, 11, 525, 77);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(30);

		cboPaymentType.setBounds(21, 213, 525, 42);
		contentPanel.add(cboPaymentType);

		HBLabel lblDescription = new HBLabel("Description & Notes");
		lblDescription.setBounds(21, 335, 254, 16);
		contentPanel.add(lblDescription);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 362, 525, 117);
		contentPanel.add(scrollPane);

		txtDescription = new JTextArea();
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		scrollPane.setViewportView(txtDescription);
		lblDiscountOrFeeLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));

		lblDiscountOrFeeLabel.setBounds(138, 285, 363, 42);
		contentPanel.add(lblDiscountOrFeeLabel);

		// keyReleased is used so that the field text already includes the typed character when the
		// label is refreshed.
		txtDiscountOrFee.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				updateLabel();
			}
		});
	}

	/**
	 * All validation runs before any setter, so rejected input leaves tpdf unchanged, the error is
	 * shown and the dialog stays open. On success the record is written with updateOrInsert, and
	 * only then is the dialog hidden.
	 */
	protected void save()
	{
		try
		{
			String receiptName = this.txtReceiptName.validateString();
			String description = null;/**we don't use these now cuz we don't need them**/
			Double discountOrFee =  this.txtDiscountOrFee.validateDouble();
			
			if(discountOrFee==0)
				throw new ExceptionSaveProblem("Must enter a discount or fee.");
			
			boolean active = this.cbActive.isSelected();
			

			tpdf.setReceiptName(receiptName);
			tpdf.setDescription(description);
			tpdf.setDiscountOrFee(discountOrFee);
			// This overwrites the description set two lines above; the text area content is what
			// gets stored.
			tpdf.setDescription(this.txtDescription.getText());
			tpdf.setActive(active);
			// The key of the chosen KeyValuePair is the payment type id, as put into the combo by
			// load.
			tpdf.setPaymentTypeId(this.cboPaymentType.getSelectedObject().getKeyAsInteger());
			tpdf.updateOrInsert(SmokeUtils.getDB());
			this.setVisible(false);
		}
		catch(ExceptionSaveProblem ex)
		{
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Clearing tpdf tells the caller of the getter that the dialog was cancelled.
	 */
	@Override
	protected void close()
	{
		tpdf = null;
		super.close();
	}

	/**
	 * Returns the saved record after save, or null after close; read it once the dialog is hidden.
	 */
	public TransactionPaymentDiscountOrFee getTransactionPaymentDiscountOrFee()
	{
		return tpdf;
	}

	

}
