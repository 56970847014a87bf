/*
 * Shows a fixed-size dialog telling the user to add card payment methods in the USAePay web
 * console instead. Its Launch button opens the console's search for the customer's key, and its
 * Complete button just closes the dialog. The customer passed to the constructor supplies that
 * key. The dialog adds nothing itself and returns no result.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.creditCardOnFile;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogUSAePayPaymentMethodAdd extends SMoKEDialogWithEscape
{
    private static final long serialVersionUID = 5770578653770501885L;
    /**
     * Supplies the customer key used by launch(), so it must be non-null with its key set before
     * Launch is clicked.
     */
    private CreditCardAccountCustomer creditCardAccountCustomer = null;

    /**
     * Stand-alone entry point: it registers a new customer on the card-present account through
     * Processor.customerAdd, stores the returned id as the customer key, and then opens the dialog
     * for that customer.
     */
    public static void main(String[] args) throws Exception
    {
	CreditCardAccount cca = Processor.getCardPresentAccount();
	CreditCardAccountCustomer ccac = new CreditCardAccountCustomer(null, 0, 0, "11ebd3d1cb68208cb8e783da", cca.getId());
	String contactId = Processor.customerAdd(cca.getId(), ccac);
	ccac.setCreditCardCustomerKey(contactId);
	DialogUSAePayPaymentMethodAdd d = new DialogUSAePayPaymentMethodAdd(SystemAccess.getKosta(), ccac);
	d.setVisible(true);
    }
    /**
     * Field initializers run after super(user) returns and before the constructor body, so this
     * panel already exists when buildGUI installs it as the content pane.
     */
    private HBPanel contentPanel = new HBPanel(new Object());

    /**
     * Create the dialog.
     */
    public DialogUSAePayPaymentMethodAdd(HBUser user, CreditCardAccountCustomer creditCardAccountCustomer)
    {
	super(user);
	this.creditCardAccountCustomer = creditCardAccountCustomer;
	buildGUI();
    }

    private void buildGUI()
    {
	setTitle("USAePay - Add Payment to USAePay Customer Account");
	setBounds(1, 1, 643, 678);
	// With a null layout, every child is placed by the absolute bounds below; vertically the text
	// spans 23–404, Launch spans 415–514 and Complete spans 525–624.
	contentPanel.setLayout(null);
	setContentPane(contentPanel);

	// Labelled Complete; clicking it only closes the dialog, with no save or check.
	HBButton btnCancel = new HBButton("Complete");
	btnCancel.setBounds(23, 525, 590, 99);
	contentPanel.add(btnCancel);
	btnCancel.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent arg0)
	    {
		close();
	    }
	});

	// The system name is inserted three times into the instructions, and the <br> tags separate
	// the numbered steps.
	HBLabel label_1 = new HBLabel(true, "Due to changes in PCI Compliance, we can no longer add payments via " + SMoKEMetaData.getSystemName() + ".<br><br>You can still do this on your account directly, and then use the credit cards via " + SMoKEMetaData.getSystemName() + " once added.<br><br>Follow these steps:<br>1) Click the 'Launch' button below and log in.<br>2) Click 'Customers' on the left hand side.<br>3) Click the 'Copy' button below to put the 'Customer Key' on your clip board.<br>4) Click in the search box in the top right and paste (CTRL+V or right click and select 'Paste') the 'Customer Key'<br>5) Once you have selected the Customer, click the 'Payment Methods' tab.<br>6) Click 'Add New'.<br>7) Close this window and " + SMoKEMetaData.getSystemName() + " will automatically download the Payment Method if you added it successfully.");
	label_1.setVerticalAlignment(SwingConstants.TOP);
	label_1.setHorizontalAlignment(SwingConstants.CENTER);
	label_1.setForeground(Color.WHITE);
	label_1.setFontSize(18);
	label_1.setBounds(23, 23, 590, 381);
	contentPanel.add(label_1);
	
	HBButton btnCancel_1 = new HBButton("Launch");
	btnCancel_1.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent arg0)
	    {
		launch();
	    }
	});
	btnCancel_1.setBounds(23, 415, 590, 99);
	contentPanel.add(btnCancel_1);
    }

    protected void launch()
    {
	// Appends the customer key unchanged to the console search address, so the console opens
	// already searching for this customer.
	Utils.launchWebsite(this, "https://secure.usaepay.com/_console/SearchBar/searchbar?search=" + creditCardAccountCustomer.getCreditCardCustomerKey());
    }
}
