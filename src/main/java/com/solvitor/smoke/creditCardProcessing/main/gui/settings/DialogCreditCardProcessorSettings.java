/*
 * Edits the two credit card processor accounts side by side: card present (retail) on the left and
 * card not present (wholesale/online) on the right. Each account is shown by a
 * PanelCreditCardProcessorSettingsDisplay created with 1 or 2. The constructor lays out the
 * window, then load fetches both accounts from Processor and gives each to its panel. Save reads
 * an account back from each panel and stores both in a single Processor.setCreditCardAccounts
 * call. Cancel closes the dialog without saving.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.gui.tools.DialogCreditCardContactInformation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogCreditCardProcessorSettings extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -5460932345095062483L;
	
	private HBPanel contentPane;
	
	/**
	 * Launch the application.
	 */
	public static void main(String... strings) {
		// Opens the dialog on its own for a fixed system user.
		DialogCreditCardProcessorSettings d = new DialogCreditCardProcessorSettings(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private HBPanel pCardPresent = new HBPanel("Credit Card Processor - Retail Account - Card Present"); 
	private HBPanel pCardNotPresent = new HBPanel("Credit Card Processor - Wholesale/Online Account - Card Not Present");
	
	/**
	 * Field initializers run after super(user) returns, so user is already set when these panels
	 * are created. The second argument, 1 or 2, picks which account kind the panel shows.
	 */
	private PanelCreditCardProcessorSettingsDisplay panelSettingsCardPresent = new PanelCreditCardProcessorSettingsDisplay(user, 1); 
	private PanelCreditCardProcessorSettingsDisplay panelSettingsCardNotPresent = new PanelCreditCardProcessorSettingsDisplay(user, 2); 

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardProcessorSettings(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		load();
	}
	
	private void load() {
		// Any exception from the access check or the account lookups is only printed, which leaves
		// the panels without data.
		try {
			SystemAccess.userIsDev(user);
			
			CreditCardAccount ccaPresent = Processor.getCardPresentAccount();
			CreditCardAccount ccaNotPresent = Processor.getCardNotPresentAccount();
				
			// Each panel gets the account that matches its kind: card present goes to panel 1 and
			// card not present to panel 2.
			panelSettingsCardPresent.load(ccaPresent);
			panelSettingsCardNotPresent.load(ccaNotPresent);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private void setupGUI() {
	}
	
	private void buildGUI() {
		setTitle("Credit Card Processor Settings");
		setBounds(100, 100, 1298, 896);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// Null layouts are used throughout, so every component is placed by its setBounds pixel
		// values.
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(651, 786, 305, 56);
		contentPane.add(btnClose);
		
		HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		button.setBounds(966, 786, 306, 56);
		contentPane.add(button);
		
		pCardPresent.setLayout(null);
		pCardPresent.setBounds(20, 179, 621, 536);
		contentPane.add(pCardPresent);
		// The same inner bounds are used for both settings panels, so they line up inside their
		// titled frames.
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
		btnViewCreditCardContactInformation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewCreditCardContactInformation();
			}
		});
	}

	protected void viewCreditCardContactInformation() {
		// Opens the contact information dialog centred over this one.
		DialogCreditCardContactInformation d = new DialogCreditCardContactInformation(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void save() {
		// The accounts come back from the panels as they stand after the user's edits.
		CreditCardAccount ccaPresent = panelSettingsCardPresent.getCreditCardAccount();
		CreditCardAccount ccaNotPresent = panelSettingsCardNotPresent.getCreditCardAccount();
	
		// Both accounts are saved together in one call, even if only one was changed.
		Processor.setCreditCardAccounts(ccaPresent, ccaNotPresent);
		
		// The dialog is hidden, not closed through close() as Cancel does.
		setVisible(false);
	}

}
