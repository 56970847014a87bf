/*
 * Lets the user edit the two processor accounts, card present and card not present, each in its
 * own settings panel. The constructor builds the layout, then load fills both panels from
 * Processor. The loaded flag records whether both panels were filled, and save checks it before
 * writing both accounts back in one call and hiding the dialog. A separate button opens the credit
 * card contact information dialog.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogCreditCardProcessorSettings extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -5460932345095062483L;

	private HBPanel contentPane;
	
	/**
	 * Becomes true only after both panels are filled; save checks it so unfilled panels are never
	 * written over the stored accounts.
	 */
	private boolean loaded = false;
	
	private HBPanel pCardPresent = new HBPanel("Credit Card Processor - Retail Account - Card Present");
	private HBPanel pCardNotPresent = new HBPanel("Credit Card Processor - Wholesale/Online Account - Card Not Present");
	
	/**
	 * The panel built with 1 sits in the card-present frame and the one built with 2 in the
	 * card-not-present frame.
	 */
	private PanelCreditCardProcessorSettingsDisplay panelSettingsCardPresent = new PanelCreditCardProcessorSettingsDisplay(user,1);
	private PanelCreditCardProcessorSettingsDisplay panelSettingsCardNotPresent = new PanelCreditCardProcessorSettingsDisplay(user,2);
	
	public DialogCreditCardProcessorSettings(HBUser user)
	{
		super(user);
		buildGUI();
		setupGUI();
		// Runs after buildGUI, so any load failure message appears over a fully built dialog.
		load();
	}
	
	private void load()
	{
		// Errors while loading are printed and shown; the panels stay as built, the dialog still
		// opens and saving is refused.
		try
		{
			SystemAccess.userIsDev(user);
			CreditCardAccount ccaPresent = Processor.getCardPresentAccount();
			CreditCardAccount ccaNotPresent = Processor.getCardNotPresentAccount();
			
			panelSettingsCardPresent.load(ccaPresent);
			panelSettingsCardNotPresent.load(ccaNotPresent);
			// Reached only if both panel loads succeed; a failure on the card-not-present account
			// leaves the flag false even though the card-present panel was filled.
			loaded = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The credit card processor accounts could not be loaded. Saving is disabled.");
		}
	}
	
	private void setupGUI()
	{
		
	}

	private void buildGUI()
	{
		setTitle("Credit Card Processor Settings");
		setBounds(100, 100, 1298, 896);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		// Cancel only calls close; nothing is written to the processor.
		btnClose.setBounds(651, 786, 305, 56);
		contentPane.add(btnClose);
		
		HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		button.setBounds(966, 786, 306, 56);
		contentPane.add(button);
		
		pCardPresent.setLayout(null);
		pCardPresent.setBounds(20, 179, 621, 536);
		contentPane.add(pCardPresent);
		
		panelSettingsCardPresent.setBounds(21, 33, 576, 480);
		pCardPresent.add(panelSettingsCardPresent);
		
		pCardNotPresent.setLayout(null);
		pCardNotPresent.setBounds(651, 179, 621, 536);
		contentPane.add(pCardNotPresent);
		
		panelSettingsCardNotPresent.setBounds(21, 33, 576, 480);
		pCardNotPresent.add(panelSettingsCardNotPresent);
		
		HBButton btnViewCreditCardContactInformation = new HBButton("View Credit Card Contact Information");
		btnViewCreditCardContactInformation.setBounds(20, 786, 621, 56);
		contentPane.add(btnViewCreditCardContactInformation);
		
		HBLabel lblModifyingAnythingIn = new HBLabel("<html>WARNING: Modifying ANYTHING in this window can cause you to lose credit card processing. It is highly suggested to not modify anything in this window unless you are absolutely sure of what you are doing.");
		lblModifyingAnythingIn.setBounds(20, 11, 1252, 129);
		contentPane.add(lblModifyingAnythingIn);
		lblModifyingAnythingIn.setFontSize(35);
		lblModifyingAnythingIn.setFontColorToYellow();
		
		btnViewCreditCardContactInformation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				viewCreditCardContactInformation();
			}
		});
	}
	
	/**
	 * Opens the contact information dialog centred on this one.
	 */
	protected void viewCreditCardContactInformation()
	{
		DialogCreditCardContactInformation dialog = new DialogCreditCardContactInformation(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
	
	protected void save()
	{
		if(!loaded)
		{
			JOptionPane.showMessageDialog(this, "The credit card processor accounts could not be loaded. Nothing was saved.");
			return;
		}
		// Each panel hands back its account, and both go to setCreditCardAccounts together, so
		// neither account is saved without the other.
		CreditCardAccount ccaPresent = panelSettingsCardPresent.getCreditCardAccount();
		CreditCardAccount ccaNotPresent = panelSettingsCardNotPresent.getCreditCardAccount();
		Processor.setCreditCardAccounts(ccaPresent,ccaNotPresent);
		// The dialog is hidden rather than closed after a save.
		setVisible(false);
	}
}
