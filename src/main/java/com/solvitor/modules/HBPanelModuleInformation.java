/*
 * Shows one module in a panel: it looks up the module and its billing interface by id through
 * ModuleFactory and lays out a description button, a fee label and an on/off selector at fixed
 * positions. It titles itself with the module's display name. Toggling the selector calls the
 * optional CallbackUpdateTotals so an owner can recompute totals from getInitial, getMonthly and
 * getAnnual. buildGUI places the components before setupGUI fills in data and listeners.
 */
package com.solvitor.modules;

import com.solvitor.modules.onlineStoreModule.gui.CallbackUpdateTotals;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBPanelRadioButtonOnOff;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class HBPanelModuleInformation extends HBPanel {
	private static final long serialVersionUID = 7844685981768025894L;
	public static final int OFF = 0;
	public static final int ON = 1;
	private Integer moduleId = null;
	private Module module = null;
	/**
	 * Null when the id is unknown, in which case the fee getters below cannot be used.
	 */
	private ModuleBaseClass moduleBilling = null;
	private CallbackUpdateTotals callback = null;

	private HBButton btnViewDescription =
			new HBButton("View Description");
	private HBLabel lblFees =
			new HBLabel(true,true,"FAILED TO LOAD");

	private HBPanelRadioButtonOnOff pActive =
			new HBPanelRadioButtonOnOff("Module Active");

	public HBPanelModuleInformation(Integer moduleId) {
		this(moduleId, null);
	}

	public HBPanelModuleInformation(Integer moduleId, CallbackUpdateTotals callback) {
		super("", true, true);
		this.moduleId = moduleId;
		this.callback = callback;
		// Either lookup may return null for an unknown id; setupGUI reports the missing billing
		// interface and skips the title when the module is missing.
		this.module = ModuleFactory.getModule(moduleId);
		this.moduleBilling = ModuleFactory.getModuleInterface(moduleId);
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		btnViewDescription.setObjectInButton(moduleId);
		pActive.setId(moduleId);
		pActive.addActionListenerToAll(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				triggerCallback();
			}
		});
		if (moduleBilling != null) {
			String moduleFees = moduleBilling.getModuleFees();
			this.lblFees.setText(true, moduleFees);
		} else {
			// Shown during construction; the fee label keeps its FAILED TO LOAD text.
			JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341t");
		}
		// A null module leaves the title empty.
		if (module != null) {
			super.setTitle(module.getModuleDisplayName());
		}
	}


	/**
	 * Runs on every action from the on/off selector; does nothing while no callback is set, as the
	 * one-argument constructor leaves it.
	 */
	protected void triggerCallback() {
		if (callback != null) {
			callback.updateTotals();
		}
	}

	/**
	 * Calls moduleBilling without a null check, so these getters require that the module was
	 * found.
	 */
	public double getInitial() {
		return moduleBilling.getInitial();
	}

	public double getMonthly() {
		return moduleBilling.getMonthly();
	}

	public double getAnnual() {
		return moduleBilling.getAnnual();
	}

	private void buildGUI() {
		// With no layout manager, each child must get explicit bounds before it appears.
		this.setLayout(null);

		btnViewDescription.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewDescription();
			}
		});
		btnViewDescription.setBorderWidth(2);
		btnViewDescription.setFontSize(16);
		btnViewDescription.setBounds(13, 22, 170, 29);
		add(btnViewDescription);


		lblFees.setFontSize(16);
		lblFees.setBounds(195, 22, 196, 78);
		this.add(lblFees);
		lblFees.setHorizontalAlignment(SwingConstants.RIGHT);

		pActive.setBounds(10, 58, 175, 42);
		add(pActive);
	}

	protected void viewDescription() {
		// Looks the module up again on each click instead of reusing the field, and shows an error
		// dialog when it is not found.
		Module m = ModuleFactory.getModule(moduleId);
		if (m != null) {
			DialogTextInput d = new DialogTextInput(null,"Module Description",m.getModuleDisplayName(),m.getDescription(),false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "<html>Module ID " + moduleId + " Not Found!<br><br>Contact Support! ERR-MODULE-341a");
		}
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void setSelectedButton(int idToSelect) {
		pActive.setSelectedButton(idToSelect);
	}

	public boolean isOn() {
		return pActive.isOn();
	}

	/**
	 * The selector listener reads this field at event time, so a callback set here takes effect
	 * for later toggles.
	 */
	public void setCallback(CallbackUpdateTotals callback) {
		this.callback = callback;
	}
}
