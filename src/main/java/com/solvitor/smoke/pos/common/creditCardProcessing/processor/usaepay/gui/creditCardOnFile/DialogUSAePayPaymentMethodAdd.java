/*
 * Shows a fixed-size dialog telling the user that payment methods can no longer be added from
 * inside the system, with steps for adding one on the processor's own web console. The Launch
 * button opens that console already searched for this customer's key. The Complete button only
 * closes the dialog, and nothing is saved here. The customer account passed to the constructor is
 * kept only so launch can read its key.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.creditCardOnFile;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogUSAePayPaymentMethodAdd extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 5770578653770501885L;
	
	/**
	 * Set once in the constructor before buildGUI runs. launch dereferences it, so a null customer
	 * account would only fail when Launch is clicked.
	 */
	private CreditCardAccountCustomer creditCardAccountCustomer = null;
	private HBPanel contentPanel = new HBPanel(new Object());

	public DialogUSAePayPaymentMethodAdd(HBUser user, CreditCardAccountCustomer creditCardAccountCustomer) {
		super(user);
		this.creditCardAccountCustomer = creditCardAccountCustomer;
		buildGUI();
	}
	
	private void buildGUI() {
		setTitle("USAePay - Add Payment to USAePay Customer Account");
		setBounds(1, 1, 643, 678);
		// With a null layout, each component below is placed only by its own absolute bounds
		// inside the 643 by 678 window set above.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnCancel = new HBButton("Complete");
		btnCancel.setBounds(23, 525, 590, 99);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		// The system name is inserted three times so the instructions refer to the running product
		// by name.
		HBLabel label_1 = new HBLabel(true, "Due to changes in PCI Compliance, we can no longer add payments via " + SMoKEMetaData.getSystemName() + ".<br><br>"
				+ "You can still do this on your account directly, and then use the credit cards via " + SMoKEMetaData.getSystemName() + " once added.<br><br>"
				+ "Follow these steps:<br>1) Click the 'Launch' button below and log in.<br>2) Click 'Customers' on the left hand side.<br>"
				+ "3) Located the customer. You can search for them in the top right.<br>4) Once you have selected the Customer, click the 'Payment Methods' tab.<br>"
				+ "5) Click 'Add New'.<br>7) Close this window and " + SMoKEMetaData.getSystemName() + " will automatically download the Payment Method if you added it successfully.");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.WHITE);
		label_1.setFontSize(18);
		label_1.setBounds(23, 23, 590, 381);
		contentPanel.add(label_1);
		
		HBButton btnCancel_1 = new HBButton("Launch");
		btnCancel_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launch();
			}
		});
		btnCancel_1.setBounds(23, 415, 590, 99);
		contentPanel.add(btnCancel_1);
		
	}
	
	protected void launch() {
		// Builds the console search address by appending the customer key directly as the search
		// value. It then hands the address to Utils.launchWebsite with this dialog as the parent.
		Utils.launchWebsite(this, "https://secure.usaepay.com/_console/SearchBar/searchbar?search=" + creditCardAccountCustomer.getCreditCardCustomerKey());
	}

}
