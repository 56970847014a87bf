/*
 * Shows the payment methods stored for one credit-card customer in a table and lets the user add
 * one, remove one, or text out a link where a card can be entered. The constructor builds the
 * controls, then fills the table through load when a user is given. Adding a method, or removing
 * one successfully, calls load again so the table matches what Processor reports. Each load looks
 * up the customer record again by the type, BAE id and account id of the ccac passed in, then
 * wraps each returned method as a PaymentMethodHelper row. Table selection events turn the remove
 * button on and off.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogPaymentMethods extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 1852943172201296167L;

	private HBTable table;
	
	/**
	 * Starts disabled and is enabled only while the table reports a selected row, through
	 * doSomethingWhenTableIsSelected.
	 */
	private HBButton btnPaymentMethodRemove = new HBButton("-");
	
	/**
	 * The customer this dialog was opened for; its type, BAE id and account id are the keys for
	 * every reload, and buildGUI and getLink read it directly.
	 */
	private CreditCardAccountCustomer ccac = null;
	
	public DialogPaymentMethods(HBUser user,CreditCardAccountCustomer ccac)
	{
		super(user);
		this.ccac = ccac;
		buildGUI();
		// With a null user the controls are built but the table is never filled.
		if(user!=null)
		{
			load();
		}
	}
	
	private void load()
	{
		// Clearing first makes a reload after add or remove replace the rows rather than append to
		// them.
		table.clear();
		try
		{
			LOGGER.info("Retrieving customer payment methods...");
			// This local ccac is the fresh database record and shadows the field for the rest of
			// the method.
			CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
			if (ccac != null)
			{
				List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());
				
				LOGGER.info("Customer "+ccac.getCreditCardCustomerKey()+" has "+paymentMethods.size()+" payment methods");
				for (CCPPaymentMethod pm : paymentMethods)
				{
					boolean defaultPaymentMethod = false;
					// A sort order of "0" marks the default; the method name "Default" counts only
					// when there is no sort order, so sort order "1" named "Default" is not the
					// default.
					if (pm.getSortord() != null)
					{
						defaultPaymentMethod = pm.getSortord().equals("0");
					}
					else if (pm.getMethodName() != null && pm.getMethodName().equals("Default"))
					{
						defaultPaymentMethod = true;
					}
					PaymentMethodHelper pmh = new PaymentMethodHelper(
						ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey(), pm.getKey(),
						pm.getCcnum4last(), pm.getExpires(), pm.getCardType(),defaultPaymentMethod);
					LOGGER.info("ID = "+pm.getKey()+" | DEFAULT = "+defaultPaymentMethod+" | SECONDARY SORT = "+pm.getSortord());
					table.addRow(pmh);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure shows its message in a dialog; rows added before the failure stay in the
			// table.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Returns null when the dialog has no customer; otherwise whatever the database returns for
	 * the customer's type, BAE id and account id, with null passed as the third key.
	 */
	private CreditCardAccountCustomer getCreditCardAccountForSelectedCreditCardAccount()
	{
		CreditCardAccountCustomer creditCardAccountCustomer = null;
		
		Integer customerType = null;
		Integer solvitorBAEId = null;
		
		if(ccac!=null)
		{
			customerType = ccac.getCustomerType();
			solvitorBAEId = ccac.getSolvitorBAEId();
			creditCardAccountCustomer = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(customerType, solvitorBAEId, null, ccac.getCreditCardAccountId());
		}
		
		return creditCardAccountCustomer;
	}
	
	private void buildGUI()
	{
		setTitle("Credit Card Account Payment Methods");
		setBounds(100, 100, 1009, 595);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnClose.setBounds(886, 473, 83, 60);
		contentPanel.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Payment Methods");
		lblCompaniesToOrder.setFontSize(15);
		lblCompaniesToOrder.setBounds(25, 11, 306, 26);
		contentPanel.add(lblCompaniesToOrder);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(25, 40, 851, 493);
		contentPanel.add(scrollPane_3);
		
		// Developer users get the MDI_BASIC_DEV_MODE column set instead of MDI_BASIC.
		int metaDataIndex = PaymentMethodHelper.MDI_BASIC;
		if(SystemAccess.userIsDev(user))
		{
			metaDataIndex = PaymentMethodHelper.MDI_BASIC_DEV_MODE;
		}
		
		// Passing this dialog as the callback is what routes selection events to
		// doSomethingWhenTableIsSelected.
		table = new HBTable(PaymentMethodHelper.getTableMetaData(user,this,metaDataIndex));
		scrollPane_3.setViewportView(table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(60);
		btnAdd.setBounds(886, 40, 83, 83);
		contentPanel.add(btnAdd);
		
		btnPaymentMethodRemove.setFontSize(60);
		btnPaymentMethodRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				paymentMethodRemove();
			}
		});
		btnPaymentMethodRemove.setEnabled(false);
		btnPaymentMethodRemove.setBounds(886, 134, 83, 83);
		contentPanel.add(btnPaymentMethodRemove);
		
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		if (cca.getGatewayId().equals(1) && ccac.getCustomerType().equals(0))
		{
			
		}
		
		HBButton btnGetLink = new HBButton("Get<br>Link<br>Via<br>SMS");
		btnGetLink.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getLink();
			}
		});
		btnGetLink.setFontSize(15);
		btnGetLink.setBounds(886, 228, 83, 87);
		contentPanel.add(btnGetLink);
		
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				paymentMethodAdd();
			}
		});
	}
	
	/**
	 * Gets an account-vault URL for this customer from the Paya account and shortens it under an
	 * alias. It then sends the short link as text through sendMessageToUsersAsText under the key
	 * paya_account_vault_form_link. Nothing is sent when the URL is empty or the shortener returns
	 * null. An ExceptionSmokeBasic is only printed, with no message to the user.
	 */
	protected void getLink()
	{
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		HBAccount account = ccac.getCustomerAccount();
		String link = "";
		String tinyLink = "";
		// A last name of Smith, last four 1234 and random 5821 give SMoKE-Smith-1234-5821; the
		// random part varies the alias between requests.
		String alias = "SMoKE" + "-" + account.getLastName() + "-" + account.getLastFour() + "-" + Utils.generateRandomNumber(1000, 9999);
		
		if (ccac != null)
		{
			try
			{
				link = new PayaCreditCardAccount(cca).getAccountVaultURL(ccac);
				if(link!=null && link.length()>0)
				{
					tinyLink = TinyURL.makeTiny(link, alias);
					if(tinyLink!=null)
					{
						String subject = "SMoKE Credit Card Link";
						// The message text begins with the customer's phone number, followed by
						// the greeting and the short link.
						String messageText = account.getPhoneNumber()+"\n\nHi "+account.getFirstName()+"! We need to update our records for your membership. Please go to this link immediately. Let us know if it expires and we will send you another.\n\n"+tinyLink;
						
						SmokeUtils.sendMessageToUsersAsText("paya_account_vault_form_link", subject, messageText);
					}
				}
			}
			catch (ExceptionSmokeBasic e)
			{
				e.printStackTrace();
			}	
		}		
	}
	
	/**
	 * Removal needs a selected row, a Yes confirmation and a null answer from
	 * isAbleToDeletePayment, in that order, before the processor is asked to delete.
	 */
	protected void paymentMethodRemove()
	{
		HBObject hbo = table.getSelectedObject();
		
		if(hbo==null)
		{
			JOptionPane.showMessageDialog(this, "Must select a Payment Method.");
			
		}
		else
		{
			PaymentMethodHelper pmh = (PaymentMethodHelper) hbo;
			int option = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to remove this payment method?<br><br>Card: "+pmh.getCardNumber(), "Delete?", JOptionPane.YES_NO_OPTION);
			if(option == JOptionPane.YES_OPTION)
			{
				// A non-null message is the reason deletion is refused and is shown as is; null
				// means deletion may go ahead.
				String message = Processor.isAbleToDeletePayment(pmh.getCreditCardAccountId());
				if(message!=null)
				{
					Utils.showMessageInformation(message);
					
				}
				else
				{
					// On success the table is reloaded; on failure it is left as it was and an
					// error is shown.
					boolean success = Processor.paymentMethodDelete(pmh.getCreditCardAccountId(),pmh.getCustomerKey(),pmh.getPaymentMethodKey());
					if(success)
					{
						load();
					}
					else
					{
						JOptionPane.showMessageDialog(this, "Unable to delete Payment Method. ERR-PM-5181");
					}
				}				
			}
		}		
	}
	
	protected void paymentMethodAdd()
	{
		// Looks up the customer record again, so an add is refused when the database no longer
		// returns it.
		CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
		
		if(ccac==null)
		{
			JOptionPane.showMessageDialog(this, "No account located. ERR-34115");
		}
		else
		{
			Processor.paymentMethodAdd(user,ccac);
			// Reloads after paymentMethodAdd returns, whatever it did, so any method it added
			// shows up.
			load();
		}		
	}
	
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event,HBObject selectedObject,HBObject selectedCellObject)
	{
		btnPaymentMethodRemove.setEnabled(selectedObject!=null);
	}

	/**
	 * Single clicks, double clicks and drag-and-drop are ignored; only selection changes matter
	 * here.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject)
	{
	}
		
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject)
	{
	}
		
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}
}
