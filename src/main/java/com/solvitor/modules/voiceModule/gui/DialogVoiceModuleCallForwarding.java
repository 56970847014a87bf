/*
 * Edits the call forwarding settings held in a CallForwardingActions object, loaded once when the
 * dialog is created. The constructor builds the widgets, groups the radio buttons, copies the
 * stored settings into them and only then attaches listeners, so the selections made while loading
 * fire no handlers. Each of the three type combos controls whether its paired voice message combo
 * is shown, and each radio button enables its own settings panel. save checks the choices against
 * the currently active voice messages, writes them into the same settings object, persists it and
 * closes the dialog only when everything passes.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.CallForwardingActions;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogVoiceModuleCallForwarding extends SMoKEDialogWithEscape {

	
	// ============================================
	//           Variables / Declarations
	// ============================================
	private static final long serialVersionUID = -5460932345095062483L;
	/**
	 * Created when the field is initialised, before the constructor body runs; save mutates this
	 * same instance and persists it, so the dialog keeps no separate copy of the settings.
	 */
	private CallForwardingActions cfActions = CallForwardingActions.load();
	/**
	 * Voice message combos, one for each type combo; they are shown only while their type combo is
	 * at index 2 and are refilled from the database by updateAVMComboBox.
	 */
	private JComboBox<TwimlAutomatedVoiceMessage> cboOpeningAVM = new JComboBox<TwimlAutomatedVoiceMessage>();
	private JComboBox<TwimlAutomatedVoiceMessage> cboClosingAVM = new JComboBox<TwimlAutomatedVoiceMessage>();
	private JComboBox<TwimlAutomatedVoiceMessage> cboTemporaryAVM = new JComboBox<TwimlAutomatedVoiceMessage>();
	
	private HBPanel contentPane;
	/**
	 * Grouped in setupGUI so that only one can be selected; auto maps to mode 0 and temp to mode
	 * 1, both when loading and when saving.
	 */
	private HBRadioButton radioSettingsAuto = new HBRadioButton("Automatically Update at Opening and Closing of Drawer");
	private HBRadioButton radioSettingsTemp = new HBRadioButton("Temporary Override");
	
	
	private HBPanel panelSettingsAuto = new HBPanel("Automatic Settings");
	private HBPanel panelSettingsTemp = new HBPanel("Temporary Settings");
	
	/**
	 * The selected index is stored directly as the type value, so the order of the strings set in
	 * buildGUI fixes what each stored number means.
	 */
	private JComboBox<String> cboAtOpeningType = new JComboBox<String>();
	private JComboBox<String> cboAtClosingType = new JComboBox<String>();
	private JComboBox<String> cboTemporaryType = new JComboBox<String>(); 
	
	
	
	private HBButton btnSetupCallFowardingContacts = new HBButton("Setup<br>Call Fowarding<br>Contacts");
	private HBButton btnSetupAutomatedVoiceMessages = new HBButton("Setup<br>Automated<br>Voice Messages");	
	/**
	 * Holds the expiration of the temporary override; clearTempDate sets it to null.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Do Until", null, true, false, false);
	
	
	// ============================================
	//                  Constructor
	// ============================================
	public DialogVoiceModuleCallForwarding(HBUser user){
		super(user);
			
		// buildGUI must run first because every later step works on the components it places.
		buildGUI();
		setupGUI();
		loadCallforwardingActions();
		addListeners();		
	}

	// ============================================
	//            Private / Protected Mtd
	// ============================================
	private void addListeners() {
		// Each type combo drives only its own voice message combo.
		cboAtOpeningType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeSelected(cboAtOpeningType, cboOpeningAVM);
			}			
		});
		
		cboAtClosingType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeSelected(cboAtClosingType, cboClosingAVM);
			}			
		});
		
		cboTemporaryType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typeSelected(cboTemporaryType, cboTemporaryAVM);				
			}			
		});
		
		// Switching mode enables one settings panel and disables the other.
		radioSettingsAuto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDisplay(0);				
			}			
		});
		
		radioSettingsTemp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDisplay(1);				
			}			
		});	
	}		

	/**
	 * Any index other than 2, including -1, also clears the voice message selection, so switching
	 * away from index 2 and back shows an empty choice that must be picked again before save
	 * accepts it.
	 */
	protected void typeSelected(JComboBox<String> cboType, JComboBox<TwimlAutomatedVoiceMessage> cboAVM) {
		int index = cboType.getSelectedIndex(); 
		// index 2 = "Callers hear Automated Voice Message"
		if (index == 2) {			
			cboAVM.setVisible(true);
		}else{
			cboAVM.setVisible(false);
			cboAVM.setSelectedIndex(-1);
		}		
	}

	private void setupGUI() {
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioSettingsAuto);
		bg.add(radioSettingsTemp);
		
		// Both panels start disabled; loadCallforwardingActions enables the one that matches the
		// stored mode.
		panelSettingsAuto.setEnabled(false);
		panelSettingsTemp.setEnabled(false);
		
	}

	private void loadCallforwardingActions() {		
		// A mode other than 0 or 1 leaves neither radio selected and both panels disabled, and
		// save then rejects the form.
		if (cfActions.getMode().equals(0)) {
			radioSettingsAuto.setSelected(true);
		}else if (cfActions.getMode().equals(1)) {
			radioSettingsTemp.setSelected(true);
		}
		
		// A null stored type leaves the combo with no selection, index -1.
		setSelection(cboAtOpeningType, cfActions.getAutomaticAtOpenType());
		setSelection(cboAtClosingType, cfActions.getAutomaticAtCloseType());
		setSelection(cboTemporaryType, cfActions.getTemporaryType());		
		
		// These calls are made by hand because no listeners are attached yet; the voice message
		// combos are still empty here, so clearing their selection has no effect.
		updateDisplay(cfActions.getMode());		
		typeSelected(cboAtOpeningType, cboOpeningAVM);
		typeSelected(cboAtClosingType, cboClosingAVM);
		typeSelected(cboTemporaryType, cboTemporaryAVM);
		
		// save treats any id missing from this map as an inactive message, so a stored id that is
		// not in the map loads with no selection.
		LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
		updateAVMComboBox(cboOpeningAVM, avms, cfActions.getAutomaticAtOpenId());
		updateAVMComboBox(cboClosingAVM, avms, cfActions.getAutomaticAtCloseId());
		updateAVMComboBox(cboTemporaryAVM, avms, cfActions.getTemporaryId());
		
		panelDateComponent.setDate(cfActions.getTemporaryExpiration());
							
	}
	// 0 = automatic settings, 1 = temporary override
	protected void updateDisplay(int selected) {
		panelSettingsAuto.setEnabled(selected == 0);
		panelSettingsTemp.setEnabled(selected == 1);
	}

	/**
	 * Passing null clears the selection instead of choosing a default.
	 */
	private void setSelection(JComboBox<String> cbo, Integer index) {			
		if (index != null) {
			cbo.setSelectedIndex(index);			
		}else{
			cbo.setSelectedIndex(-1);
		}
		
	}

	/**
	 * Passing null keeps whatever message each combo currently shows, if it is still in the
	 * freshly loaded map.
	 */
	private void updateAVMComboBoxes() {		
		LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);		
		updateAVMComboBox(cboOpeningAVM, avms, null);
		updateAVMComboBox(cboClosingAVM, avms, null);
		updateAVMComboBox(cboTemporaryAVM, avms, null);		
	}
	
	// Reloads the combo box; with no id given, keeps the current selection
	private void updateAVMComboBox(JComboBox<TwimlAutomatedVoiceMessage> cbo, LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms, Integer avmIdToSelect) {
		// Example: the combo shows the message with id 7, so 7 is searched for in the new list; if
		// id 7 is now the fourth entry, index 3 is selected. During loading the combos are empty,
		// so a null stored id ends up as -1.
		if (avmIdToSelect == null) {
			if (cbo.getSelectedIndex() > -1) {
				TwimlAutomatedVoiceMessage avmToSelect = cbo.getItemAt(cbo.getSelectedIndex());
				avmIdToSelect = avmToSelect.getId();				
			}else{
				avmIdToSelect = -1;
			}
		}
		// Emptying the combo first keeps repeated reloads from duplicating entries, and it makes
		// count equal the combo index of each item as it is added.
		cbo.removeAllItems();
		Integer indexToSelect = null;
		int count = 0;
		for (TwimlAutomatedVoiceMessage avm : avms.values() ) {
			// If several items share the id, the last one wins. If none matches, the selection is
			// cleared after the loop, so no item is selected when -1 was asked for.
			if (avmIdToSelect != null) {
				if (avm.getId().equals(avmIdToSelect)) {
					indexToSelect = count;
				}
			}
			cbo.addItem(avm);
			count++;
		}
		if (indexToSelect != null) {
			cbo.setSelectedIndex(indexToSelect);
		}else{
			cbo.setSelectedIndex(-1);
		}
	}

	/**
	 * Absolute layout throughout, with the content pane and both settings panels set to a null
	 * layout.
	 */
	private void buildGUI(){					
		setTitle("Phone Numbers for Call Forwarding");
		
		setBounds(1, 10, 753, 838);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(406, 713, 151, 68);
		contentPane.add(btnClose);
		
		
		
		
		radioSettingsAuto.setBounds(26, 90, 563, 22);
		
		contentPane.add(radioSettingsAuto);
		

		
		panelSettingsAuto.setBounds(84, 119, 634, 229);
		contentPane.add(panelSettingsAuto);
		panelSettingsAuto.setLayout(null);
		
		HBLabel lblOpening = new HBLabel("At Opening of Drawer");
		lblOpening.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOpening.setBounds(20, 33, 147, 30);		
		panelSettingsAuto.add(lblOpening);
		
		HBLabel lblAtClosingOf = new HBLabel("At Closing of Drawer");
		lblAtClosingOf.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAtClosingOf.setBounds(20, 132, 141, 30);
		panelSettingsAuto.add(lblAtClosingOf);
		
		
		
		cboAtOpeningType.setFont(new Font("Tahoma", Font.PLAIN, 16));
		// The order of these three strings is the meaning of stored type values 0, 1 and 2, which
		// typeSelected and save also rely on.
		cboAtOpeningType.setModel(new DefaultComboBoxModel<String>(new String[] {"Callers hear Busy Signal", "Callers get Forwarded Immediately to Another Number", "Callers hear Automated Voice Message"}));
		// This default only stands until loadCallforwardingActions applies the stored type.
		cboAtOpeningType.setSelectedIndex(1);
		cboAtOpeningType.setBounds(171, 30, 437, 30);
		panelSettingsAuto.add(cboAtOpeningType);
		
		
		cboAtClosingType.setModel(new DefaultComboBoxModel<String>(new String[] {"Callers hear Busy Signal", "Callers get Forwarded Immediately to Another Number", "Callers hear Automated Voice Message"}));
		cboAtClosingType.setSelectedIndex(1);
		cboAtClosingType.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboAtClosingType.setBounds(171, 132, 437, 30);
		panelSettingsAuto.add(cboAtClosingType);
		
		
		cboOpeningAVM.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboOpeningAVM.setBounds(171, 71, 437, 30);
		panelSettingsAuto.add(cboOpeningAVM);
		
		
		cboClosingAVM.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboClosingAVM.setBounds(171, 173, 437, 30);
		panelSettingsAuto.add(cboClosingAVM);

		
		panelSettingsTemp.add(cboTemporaryAVM);
		cboTemporaryAVM.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboTemporaryAVM.setBounds(171, 71, 437, 30);
		
		
		radioSettingsTemp.setBounds(26, 378, 541, 22);		
		contentPane.add(radioSettingsTemp);
		
		
		
		panelSettingsTemp.setBounds(84, 407, 634, 188);
		contentPane.add(panelSettingsTemp);
		panelSettingsTemp.setLayout(null);

		
		cboTemporaryType.setModel(new DefaultComboBoxModel<String>(new String[] {"Callers hear Busy Signal", "Callers get Forwarded Immediately to Another Number", "Callers hear Automated Voice Message"}));
		cboTemporaryType.setSelectedIndex(1);
		cboTemporaryType.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboTemporaryType.setBounds(171, 30, 437, 30);
		panelSettingsTemp.add(cboTemporaryType);
		
		
		HBLabel lblTemporarilyDoThis = new HBLabel("Temporarily do this");
		lblTemporarilyDoThis.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTemporarilyDoThis.setBounds(41, 30, 120, 30);
		panelSettingsTemp.add(lblTemporarilyDoThis);
		
		
		
		
		
		panelDateComponent.setBounds(168, 112, 347, 60);
		// Future times are allowed because the date is the point at which the temporary override
		// ends.
		panelDateComponent.setAllowFutureDateTimes();
		panelSettingsTemp.add(panelDateComponent);
		
		HBButton btnClearEndDate = new HBButton("Clear<br>End Date");
		btnClearEndDate.setFontSize(15);
		btnClearEndDate.setBorderWidth(2);
		btnClearEndDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearTempDate();
			}
		});
		btnClearEndDate.setBounds(521, 119, 87, 46);
		panelSettingsTemp.add(btnClearEndDate);
				
		HBLabel lblSettingsTitle = new HBLabel("Call Forwarding Settings");
		lblSettingsTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblSettingsTitle.setFontSize(30);
		lblSettingsTitle.setBounds(26, 23, 728, 43);
		contentPane.add(lblSettingsTitle);
		
		btnSetupCallFowardingContacts.setFontSize(16);
		btnSetupCallFowardingContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupCallForwardingContacts();
			}
			
		});
		btnSetupCallFowardingContacts.setBounds(84, 606, 312, 95);
		btnSetupAutomatedVoiceMessages.setFontSize(16);
		btnSetupAutomatedVoiceMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAutomatedVoiceMessages();
			}			
		});
		contentPane.add(btnSetupCallFowardingContacts);
		btnSetupAutomatedVoiceMessages.setBounds(406, 606, 312, 95);		
		contentPane.add(btnSetupAutomatedVoiceMessages);
		
		

		
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(567, 713, 151, 68);
		contentPane.add(btnSave);
	}
	
	/**
	 * The cleared value is read back through getDateTime in save and stored as the expiration.
	 */
	protected void clearTempDate() {			
		panelDateComponent.setDate(null);		
	}

	/**
	 * Checks run in order: mode, then the opening, closing and temporary voice messages. The first
	 * failure throws ExceptionSaveProblem, its message is shown, the dialog stays open and nothing
	 * is written to cfActions. A message id is kept only when its type is 2; for example, opening
	 * type 2 with a message whose id is absent from the active map is rejected as inactive.
	 */
	protected void save() {	

		try {

			Integer mode = 0;
			// A type combo with no selection is stored as -1.
			Integer automaticAtOpenType = cboAtOpeningType.getSelectedIndex();
			Integer automaticAtOpenId = null;
			Integer automaticAtCloseType = cboAtClosingType.getSelectedIndex();
			Integer automaticAtCloseId = null;
			Integer temporaryType = cboTemporaryType.getSelectedIndex();
			Integer temporaryId = null;
			
			if (radioSettingsAuto.isSelected()) {
				mode = 0;
			}else if (radioSettingsTemp.isSelected()) {
				mode = 1;
			}else{
				throw new ExceptionSaveProblem("No mode is selected. This is odd. Contact Support. Error 32418");
			}
									
			// Fetched again at save time, so a message deactivated after the combos were filled is
			// still caught.
			LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
						
			if (automaticAtOpenType == 2) {
				if ( cboOpeningAVM.getSelectedIndex() < 0 ) {
					throw new ExceptionSaveProblem("Must select an Automated Voice Message to be set at opening.");					
				}else{
					TwimlAutomatedVoiceMessage avm = cboOpeningAVM.getItemAt(cboOpeningAVM.getSelectedIndex());	
					automaticAtOpenId = avm.getId();
					if (!avms.containsKey(automaticAtOpenId)) {
						throw new ExceptionSaveProblem("The selected Automated Voice Message for opening is set to inactive. Must activate it to use it.");
					}
				}
										
			}
			
			if (automaticAtCloseType == 2) {				
				if ( cboClosingAVM.getSelectedIndex() < 0 ) {
					throw new ExceptionSaveProblem("Must select an Automated Voice Message to be set at closing.");					
				}else{
					TwimlAutomatedVoiceMessage avm = cboClosingAVM.getItemAt(cboClosingAVM.getSelectedIndex());	
					automaticAtCloseId = avm.getId();
					if (!avms.containsKey(automaticAtCloseId)) {
						throw new ExceptionSaveProblem("The selected Automated Voice Message for closing is set to inactive. Must activate it to use it.");
					}
				}
			}
			
			//temporaryId			
			if (temporaryType == 2) {				
				if ( cboTemporaryAVM.getSelectedIndex() < 0 ) {
					throw new ExceptionSaveProblem("Must select an Automated Voice Message to be used for your Temporary Settings");					
				}else{
					TwimlAutomatedVoiceMessage avm = cboTemporaryAVM.getItemAt(cboTemporaryAVM.getSelectedIndex());	
					temporaryId = avm.getId();
					if (!avms.containsKey(temporaryId)) {
						throw new ExceptionSaveProblem("The selected Automated Voice Message for your Temporary Settings is set to inactive. Must activate it to use it.");
					}
				}
			}
			
			// Read only after every check has passed, just before the settings object is changed.
			DateTime temporaryExpiration = panelDateComponent.getDateTime();
			
			// All fields are set before updateOrInsert, so the stored row gets a complete set of
			// values in one write.
			cfActions.setMode(mode);
			cfActions.setAutomaticAtOpenType(automaticAtOpenType);
			cfActions.setAutomaticAtOpenId(automaticAtOpenId);
			cfActions.setAutomaticAtCloseType(automaticAtCloseType);
			cfActions.setAutomaticAtCloseId(automaticAtCloseId);
			cfActions.setTemporaryType(temporaryType);
			cfActions.setTemporaryId(temporaryId);
			cfActions.setTemporaryExpiration(temporaryExpiration);
			
			cfActions.updateOrInsert(SmokeUtils.getDB());
									
			// Applies the settings that were just persisted.
			SmokeUtils.updateCallForwardingFromUpdatedSettings();
			
			JOptionPane.showMessageDialog(this, "<html>Updating Call Forwarding Settings!<br><br>Allow 2-3 minutes for it to update for your customers.");
			
			// Reached only on success; every failure path returns through the catch block and
			// leaves the dialog open.
			super.close();			

		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
			
	}	
	
	/**
	 * Opens the contact number dialog next to this one; nothing here is reloaded afterwards.
	 */
	protected void setupCallForwardingContacts() {		
		DialogVoiceModuleCallForwardingSetupContactNumbers d = new DialogVoiceModuleCallForwardingSetupContactNumbers(user);		
		d.setLocationRelativeTo(this);		
		d.setVisible(true);
	}
	
	protected void setupAutomatedVoiceMessages() {
		DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage d = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessage(user);		
		d.setLocationRelativeTo(this);		
		d.setVisible(true);
		// Runs once setVisible returns, picking up messages changed in that dialog while keeping
		// each combo's current selection.
		updateAVMComboBoxes();
	}	
}
