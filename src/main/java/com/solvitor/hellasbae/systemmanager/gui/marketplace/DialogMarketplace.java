/*
 * Builds a fixed-layout menu dialog of large buttons that open other dialogs for paying and
 * viewing invoices, viewing purchase orders, and buying labels and receipt paper, plus one button
 * that requests the backup module. The constructor always lays out the components first. Only when
 * a user is given does it then set the title from the system name and restyle the backup button
 * according to whether that module is already allowed. Each button's listener delegates to a
 * protected method that opens a child dialog centred over this one and hands it the inherited
 * user. Activating the backup module saves a module record, notifies support and asks for a
 * restart rather than enabling anything at once.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicePaymentHelper;
import com.solvitor.hellasbae.systemmanager.gui.invoice.DialogInvoicesAndSMSUsage;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.ModuleForStore;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogMarketplace extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 821883268181877482L;

	private HBPanel contentPane;

	/**
	 * Held as a field rather than a local because setupGUI restyles it after buildGUI has placed
	 * it; the same holds for the title label below.
	 */
	private HBButton btnModuleBackup = new HBButton("Activate<br>Backup<br>Module");
	private HBLabel lblSolvitorBaeMarketplace = new HBLabel("TORO Marketplace");

	/**
	 * Create the dialog.
	 */
	public DialogMarketplace(HBUser user)
	{
		super(user);
		buildGUI();
		// With a null user the dialog is still fully laid out but keeps the generic "Marketplace"
		// title and the backup button's default look.
		if (user != null)
		{
			setupGUI();
		}
	}

	private void setupGUI()
	{
		String systemName = SMoKEMetaData.getSystemName();
		setTitle(systemName + " Marketplace");
		lblSolvitorBaeMarketplace.setText(systemName + " Marketplace");
		
		lblSolvitorBaeMarketplace.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(60f));
		// module id 1 is the backup module
		boolean moduleBackup = ModuleFactory.allowModuleToBeUsed(1);
		// An already allowed module gets a disabled green button so the activation flow cannot be
		// started again; otherwise the red button stays clickable.
		if (moduleBackup == true)
		{
			btnModuleBackup.setEnabled(false);
			btnModuleBackup.setBackgroundGreen();
			btnModuleBackup.setText("Backup<br>Module<br>Activated", true);
		}
		else
		{
			btnModuleBackup.setBackgroundRed();
		}
	}

	private void buildGUI()
	{
		setTitle("Marketplace");
		setBounds(0, 0, 1521, 900);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// Absolute positioning: every setBounds below fixes a component's place in the 1521x900
		// window, so moving one means editing its coordinates by hand.
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(20, 794, 1471, 50);
		contentPane.add(btnCancel);
		
		lblSolvitorBaeMarketplace.setHorizontalAlignment(SwingConstants.CENTER);
		lblSolvitorBaeMarketplace.setBounds(10, 11, 1495, 105);
		contentPane.add(lblSolvitorBaeMarketplace);
		
		HBButton btnPurchaseBarcodeBoxLabels = new HBButton("Purchase<br>Barcode<br>& Box<br>Labels");
		btnPurchaseBarcodeBoxLabels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				purchaseBarcodeBoxLabels();
			}
		});
		// Buttons sit on a grid of 374x142 cells at x = 20, 570 or 1117 and y = 127, 280 or 433;
		// each row step is 153, which is 142 plus an 11-pixel gap.
		btnPurchaseBarcodeBoxLabels.setBounds(570, 127, 374, 142);
		contentPane.add(btnPurchaseBarcodeBoxLabels);
		
		
		btnModuleBackup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				activeModuleBackup();
			}
		});
		btnModuleBackup.setBounds(1117, 127, 374, 142);
		contentPane.add(btnModuleBackup);
		
		HBButton btnPurchaseReceiptPaper = new HBButton("Purchase<br>Receipt<br>Paper");
		btnPurchaseReceiptPaper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				purchaseReceiptPaper();
			}
		});
		btnPurchaseReceiptPaper.setBounds(570, 280, 374, 142);
		contentPane.add(btnPurchaseReceiptPaper);
		
		HBButton btnViewPurchaseOrders = new HBButton("View<br>Purchase<br>Orders");
		btnViewPurchaseOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				purchaseOrderView();
			}
		});
		btnViewPurchaseOrders.setBounds(20, 433, 374, 142);
		contentPane.add(btnViewPurchaseOrders);
		
		HBButton btnViewInvoices = new HBButton("View<br>Invoices");
		btnViewInvoices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				invoiceView();
			}
		});
		btnViewInvoices.setBounds(20, 280, 374, 142);
		contentPane.add(btnViewInvoices);
		
		HBButton btnPayInvoices = new HBButton("Pay<br>Invoices");
		btnPayInvoices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoicePay();
			}
		});
		btnPayInvoices.setBounds(20, 127, 374, 142);
		contentPane.add(btnPayInvoices);
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
	}


	/**
	 * Only this opener catches ExceptionSmokeBasic, which the payment helper's constructor can
	 * throw; the error is shown and no dialog opens.
	 */
	protected void invoicePay()
	{
		try
		{
			DialogInvoicePaymentHelper dialog = new DialogInvoicePaymentHelper(user);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
		catch (ExceptionSmokeBasic e)
		{
			Utils.showMessageError(e);
		}
	}


	protected void invoiceView()
	{
		DialogInvoicesAndSMSUsage dialog = new DialogInvoicesAndSMSUsage(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}


	protected void purchaseOrderView()
	{
		DialogPurchaseOrders dialog = new DialogPurchaseOrders(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}


	protected void activeModuleBackup()
	{
		// Only the Yes button yields YES_OPTION; No and closing the prompt both fall to the else
		// branch, which shows a warning instead.
		int choice = JOptionPane.showConfirmDialog(this, "<html>The backup module will do a daily backup of your system.<br><br>In addition, at any time you can have the system backed up from the 'Help' menu.<br><br>This is an annual bill of $90.<br><br>Do you want to activate this feature?", "Activate Backup Module?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (choice == JOptionPane.YES_OPTION)
		{
			DateTime now = new DateTime();
			// The record passes 1, the same value setupGUI checks for the backup module, and runs
			// from now to ten years later. The note records the requesting user and the timestamp.
			// updateOrInsert writes it to the store database before support is notified.
			ModuleForStore moduleForStore = new ModuleForStore(null, 2, SmokeUtils.getStoreId(), 1, now, now.plusYears(10), "Requested by: " + user.toString() + " on " + now.toString(), false);
			moduleForStore.updateOrInsert(SmokeUtils.getDB());

			SmokeUtils.sendTextMessageToSupport("BACKUP MODULE", SmokeUtils.getStore().getName() + " wants the BACKUP MODULE.");

			// The button is not restyled here; setupGUI runs only in the constructor, so the green
			// disabled state appears only in a later dialog once the module is allowed.
			JOptionPane.showMessageDialog(this, "<html>Restart " + SMoKEMetaData.getSystemName() + " and you will receive the license agreement and the module will be activated.");
		}
		else
		{
			JOptionPane.showMessageDialog(this, "<html>Highly recommended!<br>If your system fails, we will lose all of your sales and customer data.");
		}
	}


	protected void purchaseReceiptPaper()
	{
		DialogPurchaseReceiptPaper dialog = new DialogPurchaseReceiptPaper(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}


	protected void purchaseBarcodeBoxLabels()
	{
		DialogPurchaseLabels dialog = new DialogPurchaseLabels(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
