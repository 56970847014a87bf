/*
 * Shows a fixed-layout Swing dialog for the online store module: a combo box of e-commerce sites
 * from ECommSiteFactory and buttons that open the item rules, batch updates, order integration and
 * site settings dialogs, or start a sync. The constructor builds the components, fills the combo
 * and then sets module-based visibility. The item rules, batch update and sync actions use the
 * site selected in the combo, so they do nothing when the combo is empty. The sync path asks for
 * confirmation twice and for a run mode, then hands a TaskOnlineStoreSync to a DialogProgressBar.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.TaskOnlineStoreSync;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.gui.settings.DialogECommSites;
import com.solvitor.modules.onlineStoreOrderIntegrationModule.DialogOnlineStoreOrderIntegrationSettings;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

public class DialogOnlineStoreMain extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 5115258532562913285L;
	
	private HBButton btnSetupOrderIntegration = new HBButton("Setup Order Integration");
	/**
	 * Holds every site returned by ECommSiteFactory.getECommSitesAll; the site-dependent actions
	 * read its selected object and return early when it is null.
	 */
	private HBComboBox<ECommSite> cboECommSites = new HBComboBox<ECommSite>("E-Comm Sites");
	
	/**
	 * Opens the dialog on its own with the user from SystemAccess.getKosta.
	 */
	public static void main(String... args)
	{
		DialogOnlineStoreMain d = new DialogOnlineStoreMain(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	private HBPanel contentPane = new HBPanel(new Object());
	
	/**
	 * The buttons are created and wired before the combo is filled, and setupGUI runs last so it
	 * can change visibility on a button that is already in place.
	 */
	public DialogOnlineStoreMain(HBUser user)
	{
		super(user);
		
		buildGUI();
		loadECommSites();
		
		setupGUI();
	}
	
	/**
	 * Clears the combo first, so calling this again does not add the sites twice, then selects the
	 * first entry when at least one site exists.
	 */
	private void loadECommSites()
	{
		cboECommSites.clear();
		LinkedHashMap<Integer, ECommSite> eCommSites = ECommSiteFactory.getECommSitesAll();
		cboECommSites.addAll(eCommSites);
		
		if(cboECommSites.getItemCount() > 0)
			cboECommSites.setSelectedIndex(0);
	}
	
	private void setupGUI()
	{
		// Hides the order integration button unless module 10 is allowed; the button is still
		// built and wired in buildGUI.
		btnSetupOrderIntegration.setVisible(ModuleFactory.allowModuleToBeUsed(Integer.valueOf(10)));
	}
	
	private void buildGUI()
	{
		setTitle("Online Store Module");
		setBounds(1, 1, 1198, 648);
		setContentPane(contentPane);
		// With no layout manager, each setBounds call fixes a component's pixel position and size.
		contentPane.setLayout(null);
		
		HBButton btnSetupItemRules = new HBButton("Setup Item Rules");
		btnSetupItemRules.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setupItemRules();
			}
		});
		btnSetupItemRules.setBounds(22, 140, 374, 65);
		contentPane.add(btnSetupItemRules);
		
		HBButton btnSync = new HBButton("Sync Online Store");
		btnSync.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sync();
			}
		});
		
		btnSync.setBounds(22, 411, 374, 65);
		contentPane.add(btnSync);
		
		HBButton btnSettings = new HBButton("Advanced Settings");
		btnSettings.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				settingsAdvanced();
			}
		});
		btnSettings.setButtonTypeSettings();
		btnSettings.setBounds(22, 527, 374, 65);
		contentPane.add(btnSettings);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		btnClose.setBounds(790, 527, 374, 65);
		contentPane.add(btnClose);
		
		btnSetupOrderIntegration.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setupOrderIntegration();
			}
		});
		btnSetupOrderIntegration.setBounds(790, 140, 374, 65);
		contentPane.add(btnSetupOrderIntegration);
		
		HBButton btnBatchUpdates = new HBButton("Batch Online Store Updates");
		btnBatchUpdates.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				batchOnlineStoreUpdates();
			}
		});
		// Sits in the top row between the item rules button at x 22 and the order integration
		// button at x 790; each button is 374 wide, which leaves 10-pixel gaps.
		btnBatchUpdates.setBounds(406, 140, 374, 65);
		contentPane.add(btnBatchUpdates);
		
		// Spans x 22 to 1164, which lines up with the right edge of the order integration and
		// close buttons (790 + 374).
		cboECommSites.setBounds(22, 27, 1142, 81);
		contentPane.add(cboECommSites);
	}
	
	protected void batchOnlineStoreUpdates() 
	{
		ECommSite eCommSite = cboECommSites.getSelectedObject();
		if(eCommSite != null)
		{
			DialogOnlineStoreBatchUpdates d = new DialogOnlineStoreBatchUpdates(user, eCommSite);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Does not depend on the selected site, so it opens even when the combo is empty.
	 */
	protected void setupOrderIntegration() 
	{
		DialogOnlineStoreOrderIntegrationSettings d = new DialogOnlineStoreOrderIntegrationSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupItemRules() 
	{
		ECommSite eCommSite = cboECommSites.getSelectedObject();
		if(eCommSite != null)
		{
			DialogOnlineStoreItemRules d = new DialogOnlineStoreItemRules(user, eCommSite);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Runs only with a selected site and module 8 allowed; if the module is not allowed, the
	 * method just logs. Declining either confirmation ends the method with no task created.
	 */
	private void sync()
	{	
		ECommSite eCommSite = cboECommSites.getSelectedObject();
		if(eCommSite != null)
		{
			if(ModuleFactory.allowModuleToBeUsed(Integer.valueOf(8)))
			{
				int syncConfirmResponse = JOptionPane.showConfirmDialog(this, "Do you want to sync ALL OF YOUR ITEMS to your Online Store?", "Sync?", JOptionPane.YES_NO_OPTION);
				
				if(syncConfirmResponse == JOptionPane.YES_OPTION)
				{
					int proceedResponse = Utils.getUserResponseYesOrNo(this, "Proceed with Sync?", "The first stage of loading the store could take up to 2 minutes.<br><br>"
							+ "If you cancel at anytime, it must finish syncing that current item.<br><br>It may take up to 2 minutes to complete your cancel request!<br><br>Ready to sync " + eCommSite.getName() + "?");
					
					// Utils.getUserResponseYesOrNo returns 0 for the yes answer.
					if(proceedResponse == 0) // if yes
					{
						// Falls back to 1000.00 when no invoice item has that name; the price is
						// joined into the label as a double, so the fallback reads "$1000.0/item".
						double cost = 1000.00;
						InvoiceItem syncItem = SmokeUtils.getDatabaseGlobal().invoiceItemGet("Automatic Background Inventory Sync");
						if(syncItem != null)
							cost = syncItem.getPricePerItem();
						
						ArrayList<String> buttons = new ArrayList<String>();
						buttons.add("Monitor Progress (Free, but TORO is NOT available)");
						buttons.add("Run in Background ($" + cost + "/item, but TORO is available)");
						
						int syncModeResponse = Utils.getUserResponseCustom(this, "How to Sync?", "How do you want to sync?", buttons, Integer.valueOf(0));
						
						// Index 1 is the second button, "Run in Background"; any other response
						// runs the sync in monitored mode.
						boolean runInBackground = syncModeResponse == 1;
						if(runInBackground)
							Utils.showMessageWarning(this, "This will still take a few moments to compile the list of items that need updated!");
						
						TaskOnlineStoreSync task = new TaskOnlineStoreSync(user, eCommSite, runInBackground);
						// The progress dialog runs the task in both modes; the runInBackground
						// flag is passed only to the task.
						DialogProgressBar d = new DialogProgressBar(user, task, true);
						d.setLocationRelativeTo(this);
						d.setVisible(true);
					}
				}
			}
			else
				LOGGER.info("MODULE_WOOCOMERCE is not activated.");	
		}
	}
	
	/**
	 * Saves the current selection before clearing the combo, refills it from the factory after the
	 * settings dialog's setVisible call returns, then selects the saved site again.
	 */
	protected void settingsAdvanced()
	{
		DialogECommSites d = new DialogECommSites(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		/* Reload */
		ECommSite eCommSite = cboECommSites.getSelectedObject();
		cboECommSites.clear();
		cboECommSites.addAll(ECommSiteFactory.getECommSitesAll());
		cboECommSites.setSelectedHBObject(eCommSite);
	}
}
