/*
 * Lets a user choose which online store and website modules should be on, shows running fee totals
 * for that choice, and sends the choice as an order email. The constructor builds the
 * absolute-positioned layout. It then registers each module panel in panelsActivate under its
 * module id, makes this dialog each panel's callback, and preselects On or Off from
 * ModuleFactory.allowModuleToBeUsed. Finally it fills the summary labels. updateTotals, the
 * CallbackUpdateTotals method, recomputes the count and fees from the registered panels on every
 * call. activateModules requires module 8 to be on, asks for confirmation, and mails a table of
 * current versus requested states with the store's admin users copied; no module is switched on
 * locally.
 */
package com.solvitor.modules.onlineStoreModule.gui;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBStore;
import com.solvitor.modules.HBPanelModuleInformation;
import com.solvitor.modules.ModuleBaseBilling;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBPanelRadioButtonOnOff;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogOnlineStoreMainSubscribeNewPlan extends SMoKEDialogWithEscape implements CallbackUpdateTotals {

	private static final long serialVersionUID = 5115258532562913285L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Module panels keyed by module id. LinkedHashMap keeps setupGUI's insertion order, so the log
	 * lines, the confirm text and the email table rows all follow that order. Only panels put here
	 * are counted by updateTotals or reported by activateModules. A second panel reporting the
	 * same id would replace the first.
	 */
	private LinkedHashMap<Integer, HBPanelModuleInformation> panelsActivate = new LinkedHashMap<>();
	
	/**
	 * Each panel is built with a module id number; setupGUI keys panelsActivate by whatever
	 * getModuleId returns.
	 */
	private HBPanelModuleInformation pOnlineStore = new HBPanelModuleInformation(8);
	private HBPanelModuleInformation pStoreWebsite = new HBPanelModuleInformation(7);
	private HBPanelModuleInformation pStoreWebsiteSupport = new HBPanelModuleInformation(19);
	private HBPanelModuleInformation pStoreWebSiteOnlineStoreBackup = new HBPanelModuleInformation(17);
	
	private HBPanelModuleInformation pOrderNotificationModule = new HBPanelModuleInformation(9);
	private HBPanelModuleInformation pOrderIntegrationModule = new HBPanelModuleInformation(10);
	private HBPanelModuleInformation pAutomaticInventorySync = new HBPanelModuleInformation(16);
	
	private HBPanelModuleInformation pSellXPack = new HBPanelModuleInformation(11);
	private HBPanelModuleInformation pSellSingleSku = new HBPanelModuleInformation(12);
	private HBPanelModuleInformation pImageTransparencyModule = new HBPanelModuleInformation(13);
	private HBPanelModuleInformation pGrammarSpell = new HBPanelModuleInformation(15);
	private HBPanelModuleInformation pItemOrdering = new HBPanelModuleInformation(18);
	
	private HBPanelModuleInformation pOnlineStoreBasic = new HBPanelModuleInformation(24);
	private HBPanelModuleInformation pOnlineStorePremium = new HBPanelModuleInformation(25);
	
	private HBPanel contentPane = new HBPanel(new Object());
	
	private HBPanel pPrimary = new HBPanel("Primary Modules");
	/**
	 * Value labels that updateTotals rewrites; their "$0.00" text only shows until the
	 * constructor's first updateTotals call.
	 */
	private HBLabel lblModulesActivated = new HBLabel("$0.00");
	private HBLabel lblMonthlyFees = new HBLabel("$0.00");
	private HBLabel lblAnnualFees = new HBLabel("$0.00");
	private HBLabel lblInitialFees = new HBLabel("$0.00");
	
	private HBLabel lblInitialFeesLabel = new HBLabel("Initial Fees:");
	private HBLabel lblAnnualFeesLabel = new HBLabel("Annual Fees:");
	private HBLabel lblMonthlyFeesLabel = new HBLabel("Monthly Fees:");
	private HBLabel lblModulesActivatedLabel = new HBLabel("Modules Activated:");
	/**
	 * Summary box holding the count and fee labels and the disclaimer text.
	 */
	private final HBPanel panel = new HBPanel("Summary");
	
	/**
	 * Create the dialog.
	 */
	public DialogOnlineStoreMainSubscribeNewPlan(HBUser user) {
		
		super(user);
		
		// Order matters: buildGUI places the panels, setupGUI fills panelsActivate, and
		// updateTotals reads that map, so totals computed before setupGUI would show zero modules
		// and zero fees.
		buildGUI();

		setupGUI();
		
		updateTotals();
	}
	
	/**
	 * Registers the module panels and sets each panel's starting state from whether ModuleFactory
	 * currently allows its module. It logs one line per module, with the display name, the id in
	 * brackets and " ACTIVE -> ON" or " ACTIVE -> OFF".
	 */
	private void setupGUI() {
		
		panelsActivate.put(pOnlineStore.getModuleId(), pOnlineStore);
		panelsActivate.put(pStoreWebsite.getModuleId(), pStoreWebsite);
		panelsActivate.put(pStoreWebsiteSupport.getModuleId(), pStoreWebsiteSupport);
		panelsActivate.put(pStoreWebSiteOnlineStoreBackup.getModuleId(), pStoreWebSiteOnlineStoreBackup);
		panelsActivate.put(pOrderNotificationModule.getModuleId(), pOrderNotificationModule);
		panelsActivate.put(pOrderIntegrationModule.getModuleId(), pOrderIntegrationModule);
		panelsActivate.put(pAutomaticInventorySync.getModuleId(), pAutomaticInventorySync);
		panelsActivate.put(pSellXPack.getModuleId(), pSellXPack);
		panelsActivate.put(pSellSingleSku.getModuleId(), pSellSingleSku);
		panelsActivate.put(pImageTransparencyModule.getModuleId(), pImageTransparencyModule);
		panelsActivate.put(pGrammarSpell.getModuleId(), pGrammarSpell);
		panelsActivate.put(pItemOrdering.getModuleId(), pItemOrdering);
		
		Iterator<Entry<Integer, HBPanelModuleInformation>> it = panelsActivate.entrySet().iterator();
		
		while(it.hasNext()) {
			
			Map.Entry<Integer, HBPanelModuleInformation> e = (Map.Entry<Integer, HBPanelModuleInformation>)it.next();
			
			// getModule's result is dereferenced right away, so every id registered above must
			// resolve to a module.
			com.solvitor.modules.Module m = ModuleFactory.getModule(e.getKey());
			
			String message =  m.getModuleDisplayName() + " [" + m.getId() + "] ";
			
			// Hooks the panel back to this dialog so it can reach updateTotals.
			e.getValue().setCallback(this);
			
			if(ModuleFactory.allowModuleToBeUsed(e.getKey())) {
				// Button index 1 is On and 0 is Off, the same convention turnOffPanel uses.
				e.getValue().setSelectedButton(1);
				message += " ACTIVE -> ON";
			}
			else {
				e.getValue().setSelectedButton(0);
				message += " ACTIVE -> OFF";
			}
			
			LOGGER.info(message);
		}
	}
	
	/**
	 * Forces a panel to Off and refreshes the summary, so that module's fees drop out of the
	 * totals at once.
	 */
	protected void turnOffPanel(HBPanelRadioButtonOnOff panelOnOff) {
		
		panelOnOff.setSelectedButton(0);
		updateTotals();
	}

	/**
	 * Places every component with absolute pixel bounds on null layouts, so moving or resizing a
	 * section means editing its setBounds values by hand. Section panels go on contentPane and
	 * module panels inside their section, with bounds relative to that section.
	 */
	private void buildGUI() {
		
		setTitle("Online Store & Website Modules");
		setBounds(1, 1, 1900, 857);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		pPrimary.setBounds(25, 543, 447, 533);
		contentPane.add(pPrimary);
		pPrimary.setLayout(null);
		
		pOnlineStore.setBounds(22, 28, 401, 113);
		pPrimary.add(pOnlineStore);
		
		pStoreWebsite.setBounds(22, 149, 401, 113);
		pPrimary.add(pStoreWebsite);
		
		pStoreWebSiteOnlineStoreBackup.setBounds(22, 397, 401, 113);
		pPrimary.add(pStoreWebSiteOnlineStoreBackup);
		
		pStoreWebsiteSupport.setBounds(22, 273, 401, 113);
		pPrimary.add(pStoreWebsiteSupport);
		
		HBPanel pModulesItemSelling = new HBPanel("Item Selling Modules");
		pModulesItemSelling.setLayout(null);
		pModulesItemSelling.setBounds(958, 24, 447, 415);
		contentPane.add(pModulesItemSelling);
		
		pSellXPack.setBounds(22, 28, 401, 113);
		pModulesItemSelling.add(pSellXPack);
		
		pSellSingleSku.setBounds(22, 152, 401, 113);
		pModulesItemSelling.add(pSellSingleSku);
		
		pItemOrdering.setBounds(22, 275, 401, 113);
		pModulesItemSelling.add(pItemOrdering);
		
		HBPanel pModulesPresentation = new HBPanel("Clean Presentation Modules");
		pModulesPresentation.setLayout(null);
		pModulesPresentation.setBounds(1415, 24, 447, 282);
		contentPane.add(pModulesPresentation);
		
		pImageTransparencyModule.setBounds(22, 28, 401, 113);
		pModulesPresentation.add(pImageTransparencyModule);
		
		pGrammarSpell.setBounds(22, 152, 401, 113);
		pModulesPresentation.add(pGrammarSpell);
		
		HBButton btnActivate = new HBButton("Activate");
		// Activate only closes the dialog after a Yes in activateModules; Cancel closes it at once
		// without sending anything.
		btnActivate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				activateModules();
			}
		});
		btnActivate.setBounds(1666, 714, 196, 84);
		contentPane.add(btnActivate);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(1460, 714, 196, 84);
		contentPane.add(btnCancel);
		panel.setBounds(503, 599, 887, 199);
		
		contentPane.add(panel);
		panel.setLayout(null);
		lblModulesActivatedLabel.setBounds(22, 28, 174, 30);
		
		panel.add(lblModulesActivatedLabel);
		lblModulesActivatedLabel.setFontSize(20);
		lblModulesActivatedLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblModulesActivated.setBounds(206, 28, 92, 30);
		
		panel.add(lblModulesActivated);
		lblModulesActivated.setFontSize(20);
		lblModulesActivated.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblMonthlyFeesLabel.setBounds(22, 69, 174, 30);
		
		panel.add(lblMonthlyFeesLabel);
		lblMonthlyFeesLabel.setFontSize(20);
		lblMonthlyFeesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMonthlyFees.setBounds(206, 69, 92, 30);
		
		panel.add(lblMonthlyFees);
		lblMonthlyFees.setFontSize(20);
		lblMonthlyFees.setHorizontalAlignment(SwingConstants.TRAILING);
		
		lblAnnualFeesLabel.setBounds(22, 110, 174, 30);
		
		panel.add(lblAnnualFeesLabel);
		lblAnnualFeesLabel.setFontSize(20);
		lblAnnualFeesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		lblAnnualFees.setBounds(206, 110, 92, 30);
		
		panel.add(lblAnnualFees);
		lblAnnualFees.setFontSize(20);
		lblAnnualFees.setHorizontalAlignment(SwingConstants.TRAILING);
		lblInitialFees.setBounds(206, 151, 92, 30);
		
		panel.add(lblInitialFees);
		lblInitialFees.setFontSize(20);
		lblInitialFees.setHorizontalAlignment(SwingConstants.TRAILING);
		lblInitialFeesLabel.setBounds(22, 151, 174, 30);
		
		panel.add(lblInitialFeesLabel);
		lblInitialFeesLabel.setFontSize(20);
		lblInitialFeesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		// The system name comes from SMoKEMetaData when the dialog is built, so the text shows
		// whatever name is set at that moment.
		HBLabel lblDisclaimer = new HBLabel(true, "All prices are subject to change. This price you are committing to will be locked in for one full year. Each year pricing will be potentially adjusted. " + 
				"Modules can be turned off after one year of use. Each time you turn a module on (even if you had it on before) the initial fee will be billed. " + 
				"Failure to keep " + SMoKEMetaData.getSystemName() + " Billing Account current will result in a suspension of all online services until the balance is paid in full. Grace period is 7 days.");
		lblDisclaimer.setBounds(329, 22, 540, 166);
		panel.add(lblDisclaimer);
		lblDisclaimer.setHorizontalAlignment(SwingConstants.TRAILING);
		lblDisclaimer.setFontSize(18);
		
		HBPanel pOrderProcessingModules = new HBPanel("Order Processing Modules");
		pOrderProcessingModules.setBounds(730, 479, 447, 415);
		contentPane.add(pOrderProcessingModules);
		pOrderProcessingModules.setLayout(null);
		
		pOrderNotificationModule.setBounds(22, 28, 401, 113);
		pOrderProcessingModules.add(pOrderNotificationModule);
		
		pOrderIntegrationModule.setBounds(22, 152, 401, 113);
		pOrderProcessingModules.add(pOrderIntegrationModule);
		
		pAutomaticInventorySync.setBounds(22, 276, 401, 113);
		pOrderProcessingModules.add(pAutomaticInventorySync);
		
		HBPanel pOnlineStoreSection = new HBPanel("Online Store");
		pOnlineStoreSection.setBounds(25, 24, 702, 389);
		contentPane.add(pOnlineStoreSection);
		pOnlineStoreSection.setLayout(null);
		
		lblDisclaimer.setFontColorToYellow();
		
		pOnlineStoreBasic.setBounds(29, 32, 401, 113);
		pOnlineStoreSection.add(pOnlineStoreBasic);
		
		pOnlineStorePremium.setBounds(29, 32, 401, 113);
		pOnlineStoreSection.add(pOnlineStorePremium);
	}
	
	/**
	 * Builds confirmation text from the panel states, requires module 8 to be on, and on Yes mails
	 * an order rather than changing any module. Example: with modules 8 and 9 on and the other ten
	 * registered panels off, the confirm box lists those two names under Modules To Turn On and
	 * the ten others under Modules To Turn Off.
	 */
	protected void activateModules() {
		
		String s = "Modules To Turn On:<br>";
		String sOff = "<br><br>Modules To Turn Off:<br>";
		
		Iterator<Entry<Integer, HBPanelModuleInformation>> it = panelsActivate.entrySet().iterator();
		boolean onlineStoreModuleSelected = false;
		
		while(it.hasNext()) {
			
			Map.Entry<Integer, HBPanelModuleInformation> e = (Map.Entry<Integer, HBPanelModuleInformation>)it.next();
			Integer moduleId = (Integer)e.getKey();
			HBPanelModuleInformation p = (HBPanelModuleInformation)e.getValue();
			com.solvitor.modules.Module m = ModuleFactory.getModule(moduleId);
			
			if(p.isOn()) {
				
				// A module that is on but has no Module or no billing interface gets an error box
				// and is left out of the On list; the loop still goes on to the remaining modules.
				ModuleBaseBilling moduleBilling = ModuleFactory.getModuleInterface(moduleId);
				
				// Only the id 8 check decides whether the order may proceed; the other modules do
				// not affect this flag.
				if(moduleId.equals(8)) {
					onlineStoreModuleSelected = true;
				}
				
				if(m == null || moduleBilling == null) {
					
					JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341x");
				}
				else {
					
					s += m.getModuleDisplayName() + "<br>";
				}
			}
			else {
				sOff += m.getModuleDisplayName() + "<br>";
			}
		}
		
		// Without module 8 there is no confirmation and no email, and the dialog stays open with
		// the user's choices kept.
		if(!onlineStoreModuleSelected) {
			JOptionPane.showMessageDialog(this, "<html>Online Store Module is required if you want to use any other module.<br><br>It is the foundation for the others.");
		}
		else {
		
			s += sOff;
			
			s += "<br>The screens following will display the license agreements.<br><br>Are you sure you want to turn these modules on?";
			// The formatting is applied once to the whole combined text, after both lists and the
			// closing question are joined.
			s = Utils.makeTextBoldWithColor(s, 5, false, null, true);
			
			int confirmChoice = JOptionPane.showConfirmDialog(this, s, "Confirm?", JOptionPane.YES_NO_OPTION);
			
			if(confirmChoice == JOptionPane.YES_OPTION) {
				
				HTMLEmail email = new HTMLEmail();
				
				email.addLineBold("Online Store & Website Module Order");
				email.addLineBreak();
				email.addLineBreak();
				// Timestamps the order with the current time in the shared human-readable format.
				email.addLine(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()));
				email.addLineBreak();
				email.addLine("Store: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId() + "]");
				email.addLineBreak();
				email.addLineBreak();
				email.addLine("I would like to setup my modules as follows: ");
				
				LinkedList<String> header = new LinkedList<>();
				header.add("Module Name");
				header.add("Current State");
				header.add("New State");
				
				LinkedList<Integer> columnWidths = new LinkedList<>();
				columnWidths.add(500);
				columnWidths.add(100);
				columnWidths.add(100);
				
				HTMLTable table = new HTMLTable(header, columnWidths);
				
				// Second pass over the same map in the same order. The Current State column comes
				// from ModuleFactory.allowModuleToBeUsed and New State from the panel, so an
				// unchanged module shows the same value in both columns.
				it = panelsActivate.entrySet().iterator();
				
				while(it.hasNext()) {
					
					Map.Entry<Integer, HBPanelModuleInformation> e = (Map.Entry<Integer, HBPanelModuleInformation>)it.next();
					
					com.solvitor.modules.Module m = ModuleFactory.getModule(e.getKey());
					LinkedList<Object> row = new LinkedList<>();
					
					row.add(m.getModuleDisplayName() + " [" + m.getId() + "]");
					
					if(ModuleFactory.allowModuleToBeUsed(e.getKey())) {
						row.add("ON");
					}
					else {
						row.add("OFF");
					}
					
					if(e.getValue().isOn()) {
						row.add("ON");
					}
					else {
						row.add("OFF");
					}
					
					table.addRow(row);
				}
				
				email.addTable(table);
				
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				LinkedHashSet<String> cc = new LinkedHashSet<String>();
				
				to.add("orders@pos-vendor.example");
				
				HBStore store = new HBStore(SmokeUtils.getStore());
				
				// Copies every admin user of the current store; the LinkedHashSet drops repeated
				// addresses and keeps their first-seen order.
				for(HBUserGlobal adminUser : store.getAdminUsers().values()) {
					cc.add(adminUser.getEmail());
				}
				
				MessageExternal externalMessage = new MessageExternal(true, to, cc, null, "Online Store & Website Module Order", email.getEmailContent());
				
				SmokeUtils.sendEmail(externalMessage);
				
				// Reached only on Yes; answering No or closing the confirm box leaves the dialog
				// open.
				super.close();
			}
		}
	}
	
	/**
	 * Shows a module's name and description in a DialogTextInput. A null or non-Integer argument
	 * does nothing, and an id with no module shows an error box instead.
	 */
	protected void viewDescription(Object moduleIdObject) {
		
		if(moduleIdObject != null && moduleIdObject instanceof Integer) {
			
			Integer moduleId = (Integer)moduleIdObject;
			com.solvitor.modules.Module m = ModuleFactory.getModule(moduleId);
			
			if(m != null) {
				DialogTextInput dialog = new DialogTextInput(user, "Module Description", m.getModuleDisplayName(), m.getDescription(), false);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
			else {
				JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341a");
			}
		}
	}

	/**
	 * Recounts from scratch on each call, summing the initial, monthly and annual fees of every
	 * panel in panelsActivate that is on. Example: two panels on, with initial fees 100 and 50 and
	 * monthly fees 10 and 5, give a count of 2, an initial total of 150 and a monthly total of 15,
	 * each formatted by Constants.CURRENCY.
	 */
	@Override
	public void updateTotals() {

		int modulesActivated = 0;
		
		double feesInitial = 0;
		double feesMonthly = 0;
		double feesAnnual = 0;
		
		Iterator<Entry<Integer, HBPanelModuleInformation>> it = panelsActivate.entrySet().iterator();
		
		while(it.hasNext()) {
			
			HBPanelModuleInformation panelInfo = it.next().getValue();
			
			if(panelInfo.isOn()) {
				modulesActivated++;
				feesInitial += panelInfo.getInitial();
				feesMonthly += panelInfo.getMonthly();
				feesAnnual += panelInfo.getAnnual(); 
			}
		}
		
		lblModulesActivated.setText(String.valueOf(modulesActivated));
		lblInitialFees.setText(Constants.CURRENCY.format(feesInitial));
		lblMonthlyFees.setText(Constants.CURRENCY.format(feesMonthly));
		lblAnnualFees.setText(Constants.CURRENCY.format(feesAnnual));
	}
}
