/*
 * Shows the payment methods stored with the card processor for one credit card account customer,
 * and lets the user add one, remove the selected one, or text out a vault link. The constructor
 * builds the widgets and then calls load. load looks the customer up again in the database, asks
 * Processor for its payment methods, and wraps each one in a PaymentMethodHelper row. Adding and
 * removing both call load afterwards, so the table shows the processor's current list. The table
 * reports row selection back to this dialog, which turns the remove button on or off.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.Utils;
import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.PaymentMethodHelper;
import com.solvitor.smoke.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog listing the payment methods stored for a credit card account customer,
 * with options to add or remove them and to send a vault link via SMS.
 */

public class DialogPaymentMethods extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 1852943172201296167L;
	private final static Logger LOGGER = LogManager.getLogger();
	private HBTable table;
	private HBButton btnPaymentMethodRemove = new HBButton("-");
	
	/**
	 * The customer given to the constructor. Its type, SolvitorBAEId and account id are the keys
	 * for the database lookup, and its customer account supplies the names and phone number used
	 * in the SMS text.
	 */
	private CreditCardAccountCustomer ccac = null;

	public DialogPaymentMethods(HBUser user, CreditCardAccountCustomer ccac) {
		super(user);
		
		this.ccac = ccac;
		
		// buildGUI must come first because load clears and fills the table that buildGUI creates.
		buildGUI();
		
		load();
	}
	
	private void load() {
		// Cleared before every fetch so that reloading after an add or remove does not duplicate
		// rows.
		table.clear();
		
		try {
			LOGGER.info("Retrieving customer payment methods...");
			
			// This local variable shadows the field. It is the record freshly read from the
			// database, and it is null when no match exists, in which case the table stays empty.
			CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
			
			if (ccac != null) {
				List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(ccac.getCreditCardAccountId(), ccac.getCreditCardCustomerKey());		
				LOGGER.info("Customer " + ccac.getCreditCardCustomerKey() + " has " + paymentMethods.size() + " payment methods");
				for (CCPPaymentMethod pm: paymentMethods) {
					// The sort order decides when it is present, and only "0" means default. The
					// method name "Default" is checked only when the sort order is null, so a sort
					// order of "1" with the name "Default" is not default.
					boolean defaultPaymentMethod = false;
					if (pm.getSortord() != null) {
						defaultPaymentMethod = pm.getSortord().equals("0");
					} else if (pm.getMethodName() != null) {
						if (pm.getMethodName().equals("Default")) {
							defaultPaymentMethod = true;
						} 
					}
					
					PaymentMethodHelper pmh = new PaymentMethodHelper(
							ccac.getCreditCardAccountId(),
							ccac.getCreditCardCustomerKey(),
							pm.getKey(),
							pm.getCcnum4last(),
							pm.getExpires(),
							pm.getCardType(),
							defaultPaymentMethod
					);
					
					LOGGER.info("ID = " + pm.getKey() + " | DEFAULT = " + defaultPaymentMethod + " | SECONDARY SORT = " + pm.getSortord());
					table.addRow(pmh);
				}
			}
			
		} catch (Exception e) {
			// Any failure from the database or the processor is shown as its message in a popup
			// rather than thrown. Rows added before the failure stay in the table.
			JOptionPane.showMessageDialog(this, e.getMessage());
		} 
	}
	
	/**
	 * Looks up the stored account customer matching this customer's type,
	 * Solvitor BAE id and credit card account.
	 * @return the matching customer, or null if there is none
	 */
	private CreditCardAccountCustomer getCreditCardAccountForSelectedCreditCardAccount() {
		CreditCardAccountCustomer creditCardAccountCustomer = null;
		Integer customerType = null;
		Integer solvitorBAEId = null;
		if (ccac != null) {
			customerType = ccac.getCustomerType();
			solvitorBAEId = ccac.getSolvitorBAEId();
			// Matches on three keys: customer type, SolvitorBAEId and credit card account id.
			creditCardAccountCustomer = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(customerType, solvitorBAEId, ccac.getCreditCardAccountId());
		}
		return creditCardAccountCustomer;
	}
	
	
	private void buildGUI() {
		setTitle("Credit Card Account Payment Methods");
		
		setBounds(100, 100, 771, 585);
		
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnClose.setBounds(661, 473, 83, 60);
		contentPanel.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Payment Methods");
		lblCompaniesToOrder.setFontSize(15);
		lblCompaniesToOrder.setBounds(25, 11, 306, 26);
		contentPanel.add(lblCompaniesToOrder);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(25, 40, 624, 493);
		contentPanel.add(scrollPane_3);
		
		// Passing this dialog as the callback routes the table's selection events to
		// doSomethingWhenTableIsSelected.
		table = new HBTable(PaymentMethodHelper.getTableMetaData(user, this, PaymentMethodHelper.MDI_BASIC));
		scrollPane_3.setViewportView(table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(60);
		btnAdd.setBounds(661, 40, 83, 83);
		contentPanel.add(btnAdd);
		
		btnPaymentMethodRemove.setFontSize(60);
		btnPaymentMethodRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				paymentMethodRemove();
			}
		});
		// Starts disabled and is enabled only while a row is selected.
		btnPaymentMethodRemove.setEnabled(false);
		btnPaymentMethodRemove.setBounds(661, 134, 83, 83);
		contentPanel.add(btnPaymentMethodRemove);
		
		// Dereferences ccac, so the constructor needs a non-null customer.
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		
		if (cca.getGatewayId().equals(1) && ccac.getCustomerType().equals(0)) {
		}		

		HBButton btnGetLink = new HBButton("Get<br>Link<br>Via<br>SMS");
		btnGetLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getLink();
			}
		});
		btnGetLink.setFontSize(15);
		btnGetLink.setBounds(661, 228, 83, 87);
		contentPanel.add(btnGetLink);
		
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				paymentMethodAdd();
			}
		});
	}

	protected void getLink() {
		CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());
		HBAccount customerAccount = ccac.getCustomerAccount();
		String link = "";
		String tinyLink = "";
		// The alias for the short link combines the customer's last name, last four digits and a
		// random number drawn between 1000 and 9999.
		String alias = "SMoKE-" + customerAccount.getLastName() + "-" + customerAccount.getLastFour() + "-" + Utils.generateRandomNumber(1000, 9999);
		
		if (ccac != null) {
			try {
				link = new PayaCreditCardAccount(cca).getAccountVaultURL(ccac);
				
				// Only a non-empty link is shortened, and the message is sent only when shortening
				// returns a non-null link. In every other case nothing is sent and the user sees
				// nothing.
				if (link != null) {
					if (link.length() > 0) {
						tinyLink = TinyURL.makeTiny(link, alias);
						if (tinyLink != null) {
							String subject = "SMoKE Credit Card Link";
							// The text begins with the customer's phone number on its own line,
							// then the greeting and the short link. It goes out through
							// SmokeUtils.sendMessageToUsersAsText under a fixed message key.
							String messageText = customerAccount.getPhoneNumber() + "\n\nHi " + customerAccount.getFirstName() + "! We need to update our records for your membership. Please go to this link immediately. "
									+ "Let us know if it expires and we will send you another.\n\n" + tinyLink;
							
							SmokeUtils.sendMessageToUsersAsText("paya_account_vault_form_link", subject, messageText);
						}
					}
				}
			} catch (ExceptionSmokeBasic e) {
				// The failure is only printed to the console, and no dialog is shown.
				e.printStackTrace();
			}
		}
	}

	protected void paymentMethodRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a Payment Method.");
		}
		else {
			// The cast holds because the table rows are always PaymentMethodHelper objects, added
			// in load.
			PaymentMethodHelper pmh = (PaymentMethodHelper) hbo;
			int fb = JOptionPane.showConfirmDialog(
					this, 
					"<html>Are you sure you want to remove this payment method?<br><br>Card: " + pmh.getCardNumber(), 
					"Delete?", 
					JOptionPane.YES_NO_OPTION
			);
			
			// Only an explicit Yes deletes. The table is reloaded only when the processor reports
			// success.
			if (fb == JOptionPane.YES_OPTION) {
				boolean success = Processor.paymentMethodDelete(pmh.getCreditCardAccountId(), pmh.getCustomerKey(), pmh.getPaymentMethodKey());
				if (success == true) {
					load();
				} else {
					JOptionPane.showMessageDialog(this, "Unable to delete Payment Method. ERR-PM-5181");
				}
			}
		}
	}
	
	protected void paymentMethodAdd() {
		// Uses the fresh database record, not the field, and stops with a message if none is
		// found.
		CreditCardAccountCustomer ccac = getCreditCardAccountForSelectedCreditCardAccount();
		if (ccac == null) {
			JOptionPane.showMessageDialog(this, "No account located. ERR-34115");
		} else {
			Processor.paymentMethodAdd(this.user, ccac);
			// Reloads after the add so that a newly stored method shows up.
			load();
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Keeps the remove button in step with the selection: a null selection disables it.
		btnPaymentMethodRemove.setEnabled(selectedObject != null);
	}

	/**
	 * Single clicks, double clicks and drag-and-drop take no action here.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	
	}
	
}
