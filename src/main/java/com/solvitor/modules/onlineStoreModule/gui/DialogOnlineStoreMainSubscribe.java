/*
 * A Swing dialog shows twelve add-on modules as on/off panels in four group boxes. Each panel
 * starts in the state that ModuleFactory currently allows for its module, and the fee summary is
 * recomputed through the updateTotals callback. Pressing Activate lists the modules to turn on and
 * off and requires module id 8 to be on. After a Yes confirmation it emails an order table to a
 * fixed order mailbox, copying the store's admin users, and closes. The constructor must run
 * buildGUI, then setupGUI, then updateTotals, because the panel map is empty until setupGUI fills
 * it.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementing CallbackUpdateTotals lets setupGUI hand this dialog to every module panel as its
 * callback, so a toggle can trigger updateTotals.
 */
public class DialogOnlineStoreMainSubscribe extends SMoKEDialogWithEscape implements CallbackUpdateTotals {
	private static final long serialVersionUID = 5115258532562913285L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Maps module id to its panel and is filled only by setupGUI. Its insertion order sets the
	 * order of the log lines, the confirmation text and the email table rows. Every id below is
	 * distinct, so no entry overwrites another.
	 */
	private LinkedHashMap<Integer, HBPanelModuleInformation> panelsActivate = new LinkedHashMap<Integer, HBPanelModuleInformation>();
	
	/**
	 * The id given here must stay equal to the 8 that activateModules checks, or the online store
	 * requirement can never be met.
	 */
	private HBPanelModuleInformation pOnlineStore = new HBPanelModuleInformation(Integer.valueOf(8));
	
	private HBPanelModuleInformation pStoreWebsite = new HBPanelModuleInformation(Integer.valueOf(7));
	
	private HBPanelModuleInformation pStoreWebsiteSupport = new HBPanelModuleInformation(Integer.valueOf(19));

	private HBPanelModuleInformation pStoreWebSiteOnlineStoreBackup = new HBPanelModuleInformation(Integer.valueOf(17));
	
	private HBPanelModuleInformation pOrderNotificationModule = new HBPanelModuleInformation(Integer.valueOf(9));
	
	private HBPanelModuleInformation pOrderIntegrationModule = new HBPanelModuleInformation(Integer.valueOf(10));
	
	private HBPanelModuleInformation pAutomaticInventorySync = new HBPanelModuleInformation(Integer.valueOf(16));
	
	private HBPanelModuleInformation pSellXPack = new HBPanelModuleInformation(Integer.valueOf(11));
	
	private HBPanelModuleInformation pSellSingleSku = new HBPanelModuleInformation(Integer.valueOf(12));
	
	private HBPanelModuleInformation pImageTransparencyModule = new HBPanelModuleInformation(Integer.valueOf(13));
	
	private HBPanelModuleInformation pGrammarSpell = new HBPanelModuleInformation(Integer.valueOf(15));

	private HBPanelModuleInformation pItemOrdering = new HBPanelModuleInformation(Integer.valueOf(18));
	
	/**
	 * contentPane uses a null layout, so every child below is placed only by its setBounds
	 * coordinates.
	 */
	private HBPanel contentPane = new HBPanel(new Object());
	private HBPanel pPrimary = new HBPanel("Primary Modules");
	private HBLabel lblModulesActivated = new HBLabel("$0.00");
	private HBLabel lblMonthlyFees = new HBLabel("$0.00");
	private HBLabel lblAnnualFees = new HBLabel("$0.00");
	private HBLabel lblInitialFees = new HBLabel("$0.00");
	private HBLabel lblInitialFeesLabel = new HBLabel("Initial Fees:");
	private HBLabel lblAnnualFeesLabel = new HBLabel("Annual Fees:");
	private HBLabel lblMonthlyFeesLabel = new HBLabel("Monthly Fees:");
	private HBLabel lblModulesActivatedLabel = new HBLabel("Modules Activated:");
	private final HBPanel panel = new HBPanel("Summary");
	
	/**
	 * Order matters: buildGUI places the panels, setupGUI registers them and preselects their
	 * state, and updateTotals then shows the count and fees for that preselection instead of
	 * zeros.
	 */
	public DialogOnlineStoreMainSubscribe(HBUser user) {
		super(user);
		
		buildGUI();
		setupGUI();
		updateTotals();
	}
	
	/**
	 * Registers each panel under its own module id. For every entry it then sets this dialog as
	 * the callback and selects button 1 (on) when the module may already be used, else button 0
	 * (off), and logs the resulting state. Each id must resolve through ModuleFactory.getModule,
	 * because its display name is read without a null check.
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
		
		for(Map.Entry<Integer, HBPanelModuleInformation> e: panelsActivate.entrySet()) {
			com.solvitor.modules.Module m = ModuleFactory.getModule(e.getKey().intValue());
			String message = m.getModuleDisplayName() + " ["+ m.getId() +"] ";
			
			e.getValue().setCallback(this);
			
			if(ModuleFactory.allowModuleToBeUsed(e.getKey())) {
				e.getValue().setSelectedButton(1);
				
				message+=" ACTIVE -> ON";
			} else {
				e.getValue().setSelectedButton(0);
				
				message+=" ACTIVE -> OFF";
			}
			
			LOGGER.info(message);
		}
	}
	
	/**
	 * Forces the panel to button 0, the off choice, then recomputes the summary so the count and
	 * fees match the new selection.
	 */
	protected void turnOffPanel(HBPanelRadioButtonOnOff panelOnOff) {
		panelOnOff.setSelectedButton(0);
		
		updateTotals();
	}

	/**
	 * Lays out four group boxes side by side across the 1900-pixel-wide dialog. Module panels are
	 * 401 by 113 pixels and stacked about 124 pixels apart, with the buttons and the summary box
	 * below. Any size change needs matching coordinate changes, because no layout manager adjusts
	 * them.
	 */
	private void buildGUI() {
		setTitle("Online Store & Website Modules");
		
		setBounds(1, 1, 1900, 857);
		
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		pPrimary.setBounds(21, 24, 447, 533);
		contentPane.add(pPrimary);
		pPrimary.setLayout(null);
		
		pOnlineStore.setBounds(22, 28, 401, 113);
		pPrimary.add(pOnlineStore);
		
		pStoreWebsite.setBounds(22, 149, 401, 113);
		pPrimary.add(pStoreWebsite);
		
		// The backup panel sits at y 397, below the support panel at y 273, even though it is
		// added first; under a null layout the add order does not affect position.
		pStoreWebSiteOnlineStoreBackup.setBounds(22, 397, 401, 113);
		pPrimary.add(pStoreWebSiteOnlineStoreBackup);
		
		pStoreWebsiteSupport.setBounds(22, 273, 401, 113);
		pPrimary.add(pStoreWebsiteSupport);
		
		HBPanel pOrderProcessingModules = new HBPanel("Order Processing Modules");
		pOrderProcessingModules.setLayout(null);
		pOrderProcessingModules.setBounds(489, 24, 447, 415);
		contentPane.add(pOrderProcessingModules);
		
		pOrderNotificationModule.setBounds(22, 28, 401, 113);
		pOrderProcessingModules.add(pOrderNotificationModule);
		
		pOrderIntegrationModule.setBounds(22, 152, 401, 113);
		pOrderProcessingModules.add(pOrderIntegrationModule);
		
		pAutomaticInventorySync.setBounds(22, 276, 401, 113);
		pOrderProcessingModules.add(pAutomaticInventorySync);
		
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
		// Activate runs the whole confirm-and-order flow; Cancel just closes without sending
		// anything.
		btnActivate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				activateModules();
			}
		});
		btnActivate.setBounds(1666, 714, 196, 84);
		contentPane.add(btnActivate);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(1460, 714, 196, 84);
		contentPane.add(btnCancel);
		
		
		panel.setBounds(503, 599, 887, 199);
		contentPane.add(panel);
		panel.setLayout(null);
		
		
		// The summary box uses two columns: captions at x 22 and right-aligned values at x 206,
		// with rows spaced 41 pixels apart (28, 69, 110, 151).
		lblModulesActivatedLabel.setBounds(22, 28, 174, 30);
		panel.add(lblModulesActivatedLabel);
		lblModulesActivatedLabel.setFontSize(20);
		lblModulesActivatedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblModulesActivated.setBounds(206, 28, 92, 30);
		panel.add(lblModulesActivated);
		lblModulesActivated.setFontSize(20);
		lblModulesActivated.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblMonthlyFeesLabel.setBounds(22, 69, 174, 30);
		panel.add(lblMonthlyFeesLabel);
		lblMonthlyFeesLabel.setFontSize(20);
		lblMonthlyFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblMonthlyFees.setBounds(206, 69, 92, 30);
		panel.add(lblMonthlyFees);
		lblMonthlyFees.setFontSize(20);
		lblMonthlyFees.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblAnnualFeesLabel.setBounds(22, 110, 174, 30);
		panel.add(lblAnnualFeesLabel);
		lblAnnualFeesLabel.setFontSize(20);
		lblAnnualFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblAnnualFees.setBounds(206, 110, 92, 30);
		panel.add(lblAnnualFees);
		lblAnnualFees.setFontSize(20);
		lblAnnualFees.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblInitialFees.setBounds(206, 151, 92, 30);
		panel.add(lblInitialFees);
		lblInitialFees.setFontSize(20);
		lblInitialFees.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblInitialFeesLabel.setBounds(22, 151, 174, 30);
		panel.add(lblInitialFeesLabel);
		lblInitialFeesLabel.setFontSize(20);
		lblInitialFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		// The system name is read from SMoKEMetaData once, when the dialog is built, and inserted
		// into the disclaimer text.
		HBLabel lblDisclaimer = new HBLabel(true, "All prices are subject to change. This price you are committing to will be locked in for one full year. Each year pricing will be potentially adjusted. Modules can be turned off after one year of use. Each time you turn a module on (even if you had it on before) the initial fee will be billed. Failure to keep " + SMoKEMetaData.getSystemName() + " Billing Account current will result in a suspension of all online services until the balance is paid in full. Grace period is 7 days.");
		lblDisclaimer.setBounds(329, 22, 540, 166);
		panel.add(lblDisclaimer);
		lblDisclaimer.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDisclaimer.setFontSize(18);
		lblDisclaimer.setFontColorToYellow();

	}

	/**
	 * Makes one pass over the panels and builds two HTML fragments, s for modules switched on and
	 * sOff for those left off, while noting whether id 8 is on. For example, with only 8 and 7 on,
	 * s lists those two and sOff lists the other ten. Nothing is confirmed or sent unless id 8 is
	 * on and the user answers Yes.
	 */
	protected void activateModules() {
		String s = "Modules To Turn On:<br>";
		String sOff =  "<br><br>Modules To Turn Off:<br>";
		
		boolean onlineStoreModuleSelected = false;
		
		for(Map.Entry<Integer, HBPanelModuleInformation> e: panelsActivate.entrySet()) {
			Integer moduleId = e.getKey();
			HBPanelModuleInformation p = e.getValue();
			
			com.solvitor.modules.Module m = ModuleFactory.getModule(moduleId);
			
			if(p.isOn()) {
				ModuleBaseBilling mbb = ModuleFactory.getModuleInterface(moduleId);
				// the online store module is required by every other module
				if(moduleId.equals(8)) {
					onlineStoreModuleSelected = true;
				}
				
				// A selected module missing either its Module or its billing interface gets an
				// error dialog and is left out of the turn-on list. The loop still continues, so
				// the flow can go on to confirmation without it.
				if(m!= null && mbb != null) {
					
					s+=m.getModuleDisplayName() + "<br>";
				} else {
					JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341x");
				}
			} else {
				sOff+=m.getModuleDisplayName() + "<br>";
			}
		}
		
		
		// This check runs only after the loop, so any module-not-found dialogs appear before the
		// requirement message.
		if(!onlineStoreModuleSelected) {
			JOptionPane.showMessageDialog(this, "<html>Online Store Module is required if you want to use any other module.<br><br>It is the foundation for the others.");
		} else {
			// The turn-off list and the closing question are appended after the turn-on list, so
			// the confirmation reads on, then off, then the question.
			s+=sOff + "<br>The screens following will display the license agreements.<br><br>Are you sure you want to turn these modules on?";
			
			s = Utils.makeTextBoldWithColor(s, 5, false, null, true);
			
			// Only YES continues; No or dismissing the prompt leaves the dialog open with every
			// selection unchanged.
			int fb = JOptionPane.showConfirmDialog(this, s, "Confirm?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				HTMLEmail email = new HTMLEmail();
				
				email.addLineBold("Online Store & Website Module Order");
				email.addLineBreak();
				email.addLineBreak();
				
				email.addLine(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()));
				email.addLineBreak();
				email.addLine("Store: " + SmokeUtils.getStore().getName() + " ["+ SmokeUtils.getStoreId() + "]");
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
				
				HTMLTable t = new HTMLTable(header, columnWidths);
				// Each row pairs the current state with the requested one. The current state uses
				// the same allowModuleToBeUsed test that setupGUI used for preselection, and the
				// requested state is the panel's present selection. A module that was allowed but
				// is now switched off therefore reads ON, then OFF.
				for(Map.Entry<Integer, HBPanelModuleInformation> e: panelsActivate.entrySet()) {
					com.solvitor.modules.Module m = ModuleFactory.getModule(e.getKey().intValue());
				
					LinkedList<Object> row = new LinkedList<>();
					row.add(m.getModuleDisplayName() + " ["+ m.getId() +"]");
					
					if(ModuleFactory.allowModuleToBeUsed(e.getKey())) {
						row.add("ON");
					} else {
						row.add("OFF");
					}
					
					if(e.getValue().isOn()) {
						row.add("ON");
					} else {
						row.add("OFF");
					}
					
					t.addRow(row);
				}
				
				email.addTable(t);
				
				// LinkedHashSet drops repeated admin addresses and keeps the order in which the
				// admins were visited.
				LinkedHashSet<String> to = new LinkedHashSet<>();
				LinkedHashSet<String> cc = new LinkedHashSet<>();
				
				to.add("orders@pos-vendor.example");
				
				// Every admin user of the current store is copied on the order email.
				HBStore store = new HBStore(SmokeUtils.getStore());
				for(HBUserGlobal u: store.getAdminUsers().values()) {
					cc.add(u.getEmail());
				}
				
				MessageExternal me = new MessageExternal(true, to, cc, null, "Online Store & Website Module Order", email.getEmailContent());
				// The dialog closes only after sendEmail returns; if it throws, the dialog stays
				// open.
				SmokeUtils.sendEmail(me);
				
				super.close();
			}
		}
	}
	
	/**
	 * Silently does nothing for null or non-Integer input. Otherwise it opens a modal-style text
	 * dialog with the module's name and description, positioned over this dialog, or shows an
	 * error if the id has no module.
	 */
	protected void viewDescription(Object moduleIdObject) {
		if(moduleIdObject != null && moduleIdObject instanceof Integer) {
			Integer moduleId = (Integer)moduleIdObject;
			com.solvitor.modules.Module m = ModuleFactory.getModule(moduleId);
			if(m != null) {
				DialogTextInput d = new DialogTextInput(user, "Module Description", m.getModuleDisplayName(), m.getDescription(), false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341a");
			}
		}
	}
	
	@Override
	public void updateTotals() {
		int modulesActivated = 0;
		double feesInitial = 0.0;
		double feesMonthly = 0.0;
		double feesAnnual = 0.0;
		

		for(HBPanelModuleInformation b: panelsActivate.values()) {
			if(b.isOn()) {
				modulesActivated++;
				
				feesInitial+=b.getInitial();
				feesMonthly+= b.getMonthly();
				feesAnnual+=b.getAnnual();
			}
		}
		
		// Totals are kept as doubles and passed to the shared Constants.CURRENCY formatter, so the
		// labels are replaced with the same money format used elsewhere in the program.
		lblModulesActivated.setText(String.valueOf(modulesActivated));
		lblInitialFees.setText(Constants.CURRENCY.format(feesInitial));
		lblMonthlyFees.setText(Constants.CURRENCY.format(feesMonthly));
		lblAnnualFees.setText(Constants.CURRENCY.format(feesAnnual));

	}
	
}
