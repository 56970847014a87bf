/*
 * Shows a customer billing-schedule dialog with absolute layout: a schedule section (first charge
 * date, frequency, amount, description), read-only billing contact fields with an address panel,
 * and credit card entry fields. The constructor stores the credit card account customer, then
 * buildGUI lays out the panels, wires OK to process and Cancel to close, and fills the frequency
 * list. buildGUI also defaults the first charge to the next month's first day and ends with
 * setAccount, which copies the customer's contact data and address id into the form. Pressing OK
 * runs process, which calls validateData to check each field in turn and show the first rule that
 * fails in a message box.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardValidator;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.BillingSchedule;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Implementing PanelAddressViewerCallback lets this dialog be passed as the callback when the
 * PanelAddressSelector is built.
 */
public class DialogBillingSchedule extends SMoKEDialogWithEscape implements PanelAddressViewerCallback
{
	private static final long serialVersionUID = 3352867744624900431L;
	
	/**
	 * Every child panel is placed with setBounds, because the content panel is given a null layout
	 * in buildGUI.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtNumber;
	private JTextField txtExpMonth;
	private JTextField txtExpYear;
	
	private JComboBox<String> cboFrequency = new JComboBox<String>();
	/**
	 * Starts with no date; buildGUI later sets it to the first day of the next month.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent("First Charge", (DateTime)null, true, true, false);
	
	private PanelAddressSelector panelAddress = null;
	
	/**
	 * Source of all customer data shown in the dialog; setAccount calls methods on it without a
	 * null check, so it must be non-null when the dialog is built.
	 */
	private CreditCardAccountCustomer ccac = null;
	private JTextField txtFirst;
	private JTextField txtLast;
	private JTextField txtEmail;
	private JTextField txtPhone;
	private HBTextField txtAmount;
	private JTextField txtDescription;
	
	
	/**
	 * ccac is assigned before buildGUI runs because buildGUI finishes by calling setAccount, which
	 * reads ccac.
	 */
	public DialogBillingSchedule(HBUser user, CreditCardAccountCustomer ccac)
	{
		super(user);
		this.ccac = ccac;
		buildGUI();		
		JOptionPane.showMessageDialog(this, "<html>This window is only for display currently.<br><br>Any changes made will not be saved or usable.<br><br>Please contact support for an alternative method while this is in developement.");
	}
	
	private void buildGUI()
	{
		setTitle("Billing Schedule");
		setBounds(100, 100, 750, 788);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		{
			HBButton btnOk = new HBButton("OK");
			btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnOk.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					process();
				}
			});
			btnOk.setBounds(575, 681, 154, 60);
			contentPanel.add(btnOk);
			
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});
			btnCancel.setBounds(422, 681, 143, 60);
			contentPanel.add(btnCancel);		
		}
		
		HBPanel panel = new HBPanel("Billing Information", true);
		panel.setBounds(10, 268, 719, 311);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		txtLast = new JTextField();
		// The contact fields are read-only; setAccount fills them from the customer account.
		txtLast.setEditable(false);
		txtLast.setBounds(437, 23, 269, 44);
		panel.add(txtLast);
		txtLast.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtLast.setColumns(10);
		
		HBLabel lblLastName = new HBLabel("<html><P ALIGN=\"right\">Last<br>Name</html>");
		lblLastName.setBounds(383, 23, 44, 44);
		panel.add(lblLastName);
		lblLastName.setVerticalAlignment(SwingConstants.TOP);
		lblLastName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtFirst = new JTextField();
		txtFirst.setEditable(false);
		txtFirst.setBounds(72, 23, 311, 44);
		panel.add(txtFirst);
		txtFirst.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtFirst.setColumns(10);
		
		HBLabel lblFirstName = new HBLabel("<html><P ALIGN=\"right\">First<br>Name</html>");
		lblFirstName.setBounds(19, 23, 46, 44);
		panel.add(lblFirstName);
		lblFirstName.setVerticalAlignment(SwingConstants.TOP);
		lblFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmail = new HBLabel("Email");
		lblEmail.setVerticalAlignment(SwingConstants.TOP);
		lblEmail.setBounds(13, 78, 52, 44);
		panel.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtEmail = new JTextField();
		txtEmail.setEditable(false);
		txtEmail.setBounds(72, 78, 634, 44);
		panel.add(txtEmail);
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtEmail.setColumns(10);
		
		HBLabel lblPhone = new HBLabel("<html><P ALIGN=\"right\">Phone<br>Number</html>");
		lblPhone.setBounds(10, 133, 56, 44);
		panel.add(lblPhone);
		lblPhone.setVerticalAlignment(SwingConstants.TOP);
		lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtPhone = new JTextField();
		txtPhone.setEditable(false);
		txtPhone.setBounds(72, 133, 269, 44);
		panel.add(txtPhone);
		txtPhone.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtPhone.setColumns(10);
		
		// Passes this dialog as the callback; the panel gets its content later, when setAccount
		// calls setData.
		panelAddress = new PanelAddressSelector(this, 0);
		panelAddress.setBounds(72, 188, 498, 112);
		panel.add(panelAddress);
		
		HBPanel panelBillingSchedule = new HBPanel("Billing Schedule Information", true);
		panelBillingSchedule.setLayout(null);
		panelBillingSchedule.setBounds(10, 12, 719, 245);
		contentPanel.add(panelBillingSchedule);		
		
		panelDateComponent.setBounds(10, 22, 221, 60);
		panelBillingSchedule.add(panelDateComponent);

		HBLabel lblFrequency = new HBLabel("Frequency\r\n");
		lblFrequency.setBounds(4, 86, 71, 44);
		panelBillingSchedule.add(lblFrequency);
		lblFrequency.setVerticalAlignment(SwingConstants.TOP);
		lblFrequency.setHorizontalAlignment(SwingConstants.RIGHT);
		
		cboFrequency.setBounds(85, 86, 290, 44);
		panelBillingSchedule.add(cboFrequency);
		cboFrequency.setFont(new Font("Tahoma", Font.PLAIN, 30));
		
		txtAmount = new HBTextField("Billing Amount", 3, true);
		txtAmount.setRequireValue(true);
		txtAmount.setShowMessageBox(false);
		txtAmount.setBounds(85, 141, 154, 44);
		panelBillingSchedule.add(txtAmount);
		txtAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAmount.setColumns(10);
		
		HBLabel lblamount = new HBLabel("<html><P ALIGN=\"right\">Amount");
		lblamount.setBounds(10, 138, 65, 44);
		panelBillingSchedule.add(lblamount);
		lblamount.setVerticalAlignment(SwingConstants.TOP);
		lblamount.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtDescription = new JTextField();
		txtDescription.setBounds(85, 189, 624, 44);
		panelBillingSchedule.add(txtDescription);
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtDescription.setColumns(10);
		
		HBLabel lbldescription = new HBLabel("<html><P ALIGN=\"right\">Description");
		lbldescription.setBounds(10, 189, 65, 44);
		panelBillingSchedule.add(lbldescription);
		lbldescription.setVerticalAlignment(SwingConstants.TOP);
		lbldescription.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBPanel panelCreditCard = new HBPanel("Credit Card Information", true);
		panelCreditCard.setBounds(10, 590, 719, 78);
		contentPanel.add(panelCreditCard);
		panelCreditCard.setLayout(null);
		
		txtNumber = new JTextField();
		txtNumber.setBounds(80, 21, 307, 44);
		panelCreditCard.add(txtNumber);
		txtNumber.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtNumber.setColumns(10);
		
		HBLabel lblexpdate = new HBLabel("<html><P ALIGN=\"right\">Card<br>Number</html>\r\n");
		lblexpdate.setBounds(10, 24, 60, 41);
		panelCreditCard.add(lblexpdate);
		lblexpdate.setVerticalAlignment(SwingConstants.TOP);
		lblexpdate.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblExpDate = new HBLabel("<html><P ALIGN=\"right\">Exp.<br>Date");
		lblExpDate.setBounds(493, 21, 46, 44);
		panelCreditCard.add(lblExpDate);
		lblExpDate.setVerticalAlignment(SwingConstants.TOP);
		lblExpDate.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtExpMonth = new JTextField();
		txtExpMonth.setBounds(544, 21, 46, 44);
		panelCreditCard.add(txtExpMonth);
		txtExpMonth.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtExpMonth.setColumns(10);
		
		txtExpYear = new JTextField();
		txtExpYear.setBounds(600, 21, 46, 44);
		panelCreditCard.add(txtExpYear);
		txtExpYear.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtExpYear.setColumns(10);		
		
		// The items are added before the listener is registered, so adding them does not call
		// frequencyChanged.
		cboFrequency.addItem("First of Month");
		cboFrequency.addItem("Quarterly");
		cboFrequency.addItem("Annually");
		cboFrequency.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				frequencyChanged();
			}
		});
		// JComboBox fires an action event from this call even though the first item is already
		// selected, so frequencyChanged runs once and the description starts as "Monthly
		// Membership".
		cboFrequency.setSelectedIndex(0);
		
		// default the first charge to the first day of next month
		DateTime now = new DateTime();
		// Joda clamps the day when the next month is shorter, e.g. 31 January plus one month gives
		// the last day of February, which still falls in the next month.
		DateTime nextMonth = now.plusMonths(1);
		DateTime firstDayOfNextMonth = Utils.getFirstDateOfMonth(nextMonth);
		panelDateComponent.setDate(firstDayOfNextMonth);

	
		// Runs last because it writes into the text fields and address panel created above.
		setAccount();
	}

	/**
	 * Replaces the description with a default text for the selected frequency, overwriting
	 * anything the user typed; an item matching none of the three strings leaves the description
	 * unchanged.
	 */
	protected void frequencyChanged()
	{
		// The combo box always holds three items with one selected, so the selected item is
		// non-null here.
		String frequency = (String)cboFrequency.getSelectedItem();
		if(frequency.equals("First of Month"))
		{
			txtDescription.setText("Monthly Membership");
		}
		else if(frequency.equals("Quarterly"))
		{
			txtDescription.setText("Quarterly Membership");
		}
		else if(frequency.equals("Annually"))
		{
			txtDescription.setText("Annual Membership");
		}
	}
	
	/**
	 * Outcome of the latest OK press, read by callers through isSuccessful.
	 */
	private boolean success = false;	
	protected void process()
	{
		// Reset first so a result from an earlier press does not carry over into this one.
		success = false;
		
		BillingSchedule rp = validateData();
		
		// When validation fails, validateData has already shown its message and returned null, so
		// nothing more is shown here.
		if(rp != null)
		{
			if(success)
			{
				JOptionPane.showMessageDialog(this, "Successfully setup!");
				setVisible(false);
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Failed to setup.");
			}
		}
	}

	/**
	 * Checks the fields in a fixed order: amount, description, date, card number, then expiry. The
	 * first rule that fails throws ExceptionSaveProblem, which the catch at the end turns into a
	 * message box. For example, an empty amount gives "Must provide an amount.", and "12.5x" gives
	 * "Amount must be a valid number."
	 */
	private BillingSchedule validateData()
	{
		BillingSchedule rp = null;		
		try
		{			
			String customerKey = null;

			String firstName = null;
			String lastName = null;
			String streetAddress = null;
			String city = null;
			String state = null;
			String zip = null;
			String email = null;
			String phone = null;
			double amount = 0;
			String frequency = null;
			String description = null;
			DateTime nextDate = null;
			
			String cardNumber = null;
			String expMonth = null;
			String expYear = null;
			
			// customerKey stays null when there is no credit card account customer.
			if(ccac != null)
				customerKey = ccac.getCreditCardCustomerKey();
			
			String amountString = txtAmount.getText().trim();
			if(amountString.length() <= 0)
				throw new ExceptionSaveProblem("Must provide an amount.");
			try
			{
				// Any text Double.parseDouble accepts passes this step, e.g. "-5" or "1e2".
				amount = Double.parseDouble(amountString);
			}
			catch (NumberFormatException nfe)
			{
				throw new ExceptionSaveProblem("Amount must be a valid number.");
			}
			
			frequency = (String)cboFrequency.getSelectedItem();
			description = txtDescription.getText().trim();
			if(description.length() <= 0)
				throw new ExceptionSaveProblem("Must provide a description.");
			
			nextDate = panelDateComponent.getDateTime();
			DateTime now = new DateTime();
			// A date equal to the current instant passes; the default first of next month passes
			// this check and the next one.
			if(now.isAfter(nextDate))
				throw new ExceptionSaveProblem("Date must be in the future.");
			// Any day other than the 1st is rejected, e.g. the 15th of next month.
			if(nextDate.getDayOfMonth() != 1)
				throw new ExceptionSaveProblem("Date must be the first day of a month.");

			cardNumber = txtNumber.getText().trim();
			if(cardNumber.length() <= 0)
				throw new ExceptionSaveProblem("Must provide a card number.");
			// The ExceptionSaveProblem thrown for an invalid number is caught by the catch below
			// and rethrown with the same message. Any exception raised by the validator itself
			// also reaches the user as a message.
			try
			{
				boolean valid = CreditCardValidator.isValid(cardNumber);			
				if(!valid)
					throw new ExceptionSaveProblem("Card number is invalid.");
			}
			catch(Exception ex)
			{
				throw new ExceptionSaveProblem(ex.getMessage());
			}
				
				
			expMonth = txtExpMonth.getText().trim();
			// Only the length is checked: "07" passes, while "7" or "007" fails.
			if(expMonth.length() != 2)
				throw new ExceptionSaveProblem("Must provide a two digit expiration month.");
			
			expYear = txtExpYear.getText().trim();
			if(expYear.length() != 2)
				throw new ExceptionSaveProblem("Must provide a two digit expiration year.");		
			
			Constants.TIME_FORMAT_FULL_DATE.format(nextDate.getMillis());
		}
		catch(ExceptionSaveProblem ex)
		{
			// Shows the validation message; rp is still null when it is returned below.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		
		return rp;
	}

	/**
	 * Customer type 0 is filled from the customer account and type 1 from the wholesale account.
	 * Any other type leaves the contact fields empty and the address id null.
	 */
	private void setAccount()
	{
		Address address = null;
		if(ccac.getCustomerType().equals(0))
		{
			HBAccount account = ccac.getCustomerAccount();
			txtFirst.setText(account.getFirstName());
			txtLast.setText(account.getLastName());
			txtEmail.setText(account.getEmail());
			txtPhone.setText(String.valueOf(account.getPhoneNumber()));
			address = account.getAddress();
		}
		else if(ccac.getCustomerType().equals(1))
		{
			WholesaleAccount wa = ccac.getWholesaleAccount();
			// With no wholesale account the contact fields stay empty, but the address panel below
			// is still set up.
			if(wa != null)
			{
				txtFirst.setText(wa.getName());
				txtLast.setText("");
				txtEmail.setText(wa.getEmail());
				String phone = "";
				if(wa.getDefaultBillingContact() != null)
					phone = wa.getDefaultBillingContact().getPhoneCell();
				txtPhone.setText(phone);
				address = wa.getAddressBilling();
			}
		}
		
		// Passed to setData as given: wholesale customers (type 1) use 2 and all other types use
		// 0.
		Integer addressType = 0;
		if(ccac.getCustomerType().equals(1))
			addressType = 2;
		
		Integer addressId = null;
		if(address != null)
			addressId = address.getId();
		
		// addressId is null when the account has no address on file.
		panelAddress.setData(user, addressType, ccac.getSolvitorBAEId(), addressId);
	}
	
	/**
	 * Reports the success flag as last set by process; it is false until process sets it.
	 */
	public boolean isSuccessful()
	{
		return success;
	}

	@Override
	public Integer save()
	{
		return null;
	}

	@Override
	public void setAddress(Integer panelId, Address address)
	{
	}		
}
