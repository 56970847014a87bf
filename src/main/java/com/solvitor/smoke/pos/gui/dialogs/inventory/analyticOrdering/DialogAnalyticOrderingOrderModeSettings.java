/*
 * A dialog for choosing between two analytic ordering modes, using a pair of grouped toggle
 * buttons. Each change of choice is saved as a property, and only the settings button that belongs
 * to the chosen mode is shown. The constructor builds the layout and puts both mode buttons in the
 * group. It then switches on the button that matches the current metadata flag and runs
 * buttonClicked once, so the property and the buttons agree from the moment the dialog opens.
 * Closing is refused while AI mode is chosen and no default mode exists.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticOrderingOrderModeSettings extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -4507889779456980094L;
	
	/**
	 * May be null, in which case settingsOriginal shows a message instead of opening the parameter
	 * dialog; it is replaced by any company that dialog returns.
	 */
	private Company company = null;

	private ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			buttonClicked();
		}
	};
	/**
	 * buttonClicked decides the mode by comparing the group's switched button id with the AI
	 * button's id.
	 */
	private HBButtonGroupForHBButtonNew group = new HBButtonGroupForHBButtonNew(null, null, false);
	private HBButton btnModeSmart = new HBButton("SMART ORDERING MODE<br>[ORIGINAL METHOD]");
	private HBButton btnModeAI = new HBButton("ARTIFICIAL INTELLIGENCE LEARNING MODE<br>[ADVANCED METHOD]");
	private HBButton btnSettingsAdvanced = new HBButton("AI Learning Settings");
	private HBButton btnSettingsSmart = new HBButton("Smart Settings");

	private HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * setup must run before loadModes, because loadModes attaches listeners to, and switches, the
	 * buttons that setup put in the group.
	 */
	public DialogAnalyticOrderingOrderModeSettings(HBUser user, Company company) {
		super(user);
		this.company = company;
		buildGUI();
		setup();
		loadModes();
	}

	private void setup() {
		try {
			group.add(btnModeSmart);
			group.add(btnModeAI);
		} catch (ExceptionSmokeBasic e1) {
			e1.printStackTrace();
		}
	}

	private void loadModes() {
		// The listener is attached before the initial button is switched on.
		group.addActionListenerToAll(al, true);
		if (SMoKEMetaData.useAdvancedAnalyticOrdering()) {
			group.setSwitchedButtonId(btnModeAI);
		} else {
			group.setSwitchedButtonId(btnModeSmart);
		}
		// Called directly so the saved property and the visible settings button match the
		// preselected mode as soon as the dialog opens.
		buttonClicked();
	}

	protected void buttonClicked() {
		// Only the AI button's id counts as advanced; any other switched id means smart ordering.
		boolean useAdvancedAnalyticOrdering = group.getSwitchedButtonId().equals(btnModeAI.getButtonId());
		btnSettingsAdvanced.setVisible(useAdvancedAnalyticOrdering);
		// Written on every call, including the first call made while the dialog is opening.
		SMoKEProperties.setValue("PROPERTY_ANALYTIC_ORDERING_USE_ADVANCED",useAdvancedAnalyticOrdering);
		if(useAdvancedAnalyticOrdering) {
			// A yellow background warns that no default AI mode exists yet; close refuses to exit
			// in that state.
			CompanyAnalyticOrderMode caom = CompanyAnalyticOrderMode.getDefault();
			if(caom==null) {
				btnSettingsAdvanced.setBackgroundYellow();
			}else {
				btnSettingsAdvanced.setBackgroundToDefault();
			}
			btnSettingsAdvanced.setVisible(true);
			btnSettingsSmart.setVisible(false);
		}else {
			btnSettingsAdvanced.setVisible(false);
			btnSettingsSmart.setVisible(true);
		}
	}

	private void buildGUI() {
		setTitle("Company Analytic Ordering Mode Settings");
		
		// Absolute layout, so every component gets explicit bounds below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(100, 100, 1124, 332);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 224, 788, 48);
		contentPanel.add(btnCancel);
		
		btnModeSmart.setBounds(20, 26, 515, 88);
		contentPanel.add(btnModeSmart);
		
		btnModeAI.setBounds(20, 125, 515, 88);
		contentPanel.add(btnModeAI);
		
		btnSettingsAdvanced.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settingsAdvanced();
			}
		});
		btnSettingsAdvanced.setBounds(545, 125, 263, 85);
		contentPanel.add(btnSettingsAdvanced);
		
		btnSettingsSmart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settingsOriginal();
			}
		});
		btnSettingsSmart.setBounds(545, 26, 263, 88);
		contentPanel.add(btnSettingsSmart);
	}
	
	protected void settingsOriginal() {
		if(company!=null) {
			DialogAnalyticOrderingCompanyParameters d = new DialogAnalyticOrderingCompanyParameters(user,company);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Company c = d.getCompany();
			// A null return leaves the current company unchanged; a new one replaces it and the
			// buttons are refreshed.
			if(c!=null) {
				company=c;
				buttonClicked();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a company.");
		}
	}

	protected void settingsAdvanced() {
		DialogAnalyticOrderingOrderModeViewer d = new DialogAnalyticOrderingOrderModeViewer(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	@Override
	public void close() {
		// Reads the AI button's own switched state rather than the group's id.
		boolean useAI = btnModeAI.isSwitched();
		CompanyAnalyticOrderMode mode = CompanyAnalyticOrderMode.getDefault();
		// Keeps the dialog open until the user picks smart mode or sets a default mode through the
		// viewer.
		if(mode==null && useAI) {
			Utils.showMessageError("If you want to use the Artificial Intelligent Learning Mode,<br>then you must define a set of default parameters.");
		}else {
			super.close();
		}
	}

	/**
	 * Required by CallbackHBTable; this dialog holds no table, so these callbacks are empty.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
	}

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
