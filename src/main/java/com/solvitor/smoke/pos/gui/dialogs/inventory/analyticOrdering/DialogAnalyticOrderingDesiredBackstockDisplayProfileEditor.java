/*
 * A Swing dialog that edits one desired backstock and display profile and hands the result back to
 * its caller. The constructor lays out the controls, then assigns action ids and button groups,
 * then copies any given profile into the controls. The chosen action decides which panel is shown:
 * none, math rule groups for backstock and display, or a days-of-supply count. Save validates the
 * inputs, builds a fresh profile object, writes it to the database unless dontSave was called, and
 * hides the dialog. Cancel nulls the profile, so after the dialog hides a caller reads getProfile
 * and isSelectedOnly to learn the outcome.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.math.MathRuleGroup;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogMathRuleManagement;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor extends SMoKEDialogWithEscape {

		private static final long serialVersionUID = 3384639679746921913L;
		/**
		 * Holds the profile passed in. A successful save replaces it with a newly built object,
		 * and cancel sets it to null, so getProfile tells the caller which of the two happened.
		 */
		private DesiredBackstockDisplayProfile profile = null;
		/**
		 * Set only by a successful save, from the "Only Selected Items" radio. It stays false
		 * after cancel.
		 */
		private boolean selectedOnly = false;
		private final HBPanel contentPanel = new HBPanel(new Object());
		private HBPanel panelWhichItemsToAdjust = new HBPanel("Which Items to adjust",
				true);
		private HBPanel panelIfItemAlreadyHasAValue = new HBPanel(
				"If Item already has a desired value, then...", true);
		/**
		 * The three action radios get ids 0, 1 and 2 in setupGUI. Those numbers are what the
		 * profile stores, and save compares the action against the literals 1 and 2, so the ids
		 * must not change.
		 */
		private HBRadioButton rdAction_DoNothing = new HBRadioButton(true,
				"Do not adjust<br>Desired Backstock<br>& Display");
		private HBRadioButton rdAction_AssignRelativeToMasterSkuItemsPerSku = new HBRadioButton(
				"Assign relative to Items Per Sku");
		private HBRadioButton rdAction_AssignRelativeToBurnRate = new HBRadioButton(
				"Assign relative to Burn Rate");
		private HBRadioButton rdItemsAdjustSelectedOnly_1 = new HBRadioButton(
				"Only Selected Items");
		private HBRadioButton rdItemsAdjustAll_0 = new HBRadioButton("All Items");
		private HBRadioButton rdItemHasValueLeave_0 = new HBRadioButton(
				"Leave Current Values");
		private HBRadioButton rdItemHasValueReplace_1 = new HBRadioButton(
				"Replace Existing Values");
		private HBButtonGroupForRadioButton bgAction = new HBButtonGroupForRadioButton();
		private HBButtonGroupForRadioButton bgWhichItemsToAdjust = new HBButtonGroupForRadioButton();
		private HBButtonGroupForRadioButton bgIfItemAlreadyHasAValue = new HBButtonGroupForRadioButton();
		private HBLabel lblAssignItemsPerSku = new HBLabel(true,
				"Assigning the Desired Backstock & Display relative to the Items Per Sku is a method that will check to see how many items are in the Master Sku for the item and apply rules relative to that number. For Example, you might buy an item in cases/boxes of 10. You can then setup a rule that says for Desired Backstock, I want to have at least the numbers of items in 1.5 cases. And then setup another rules that says for Desired Display, I want to have at least the number of items in a case minus two. Given that our case has 10 items, for Backstock we would calculate 15 (1.5 * 10 = 15) and for Display we would calculate 8 (10 - 2 = 8).");
		private HBLabel lblAssignBurnRate = new HBLabel(
				true,
				"Assigning the Desired Backstock & Display relative to the Burn Rate is a method that will check to see the burn rate for an item and multiply that times the number of days specified. For example, an item may have a daily burn rate of 7.5. You specify that you want to set your Desired Backstock & Display up so that you have a 30 day supply. Given that, the Desired Total would be 225 items.");
		/**
		 * This panel and panelBurnRate get the same bounds in buildGUI. They overlap, and
		 * actionClicked shows at most one of them at a time.
		 */
		private HBPanel panelItemsPerSku = new HBPanel("", true);
		/**
		 * Created in buildGUI rather than here, so actionClicked and setupProfile can only run
		 * after buildGUI.
		 */
		private HBPanel panelBurnRate;
		private HBLabel lblRuleDesiredBackstock = new HBLabel(
				"Desired Backstock Rule");
		private HBLabel lblRuleDesiredDisplay = new HBLabel(
				"Desired Display Rule");
		private HBButton btnDesiredBackstockRuleSet = new HBButton("Set");
		private HBButton btnDesiredDisplayRuleSet = new HBButton("Set");
		private HBTextField txtDaysSupply;
		private HBTextField txtProfileName;
		private HBLabel lblProfileName = new HBLabel(true, true, "Profile Name:");
		private HBLabel lblDirections = new HBLabel(
				true,
				"This is a one time adjustment. Checkout Company Parameters above to see how the desired are adjusted each time you load the Company.");
		private HBButton btnDesiredDisplayRuleClear = new HBButton("X");
		private HBButton btnDesiredBackstockRuleClear = new HBButton("X");

		/**
		 * The order matters. buildGUI creates panelBurnRate, txtDaysSupply and txtProfileName,
		 * which the later steps use. setupGUI sets the ids and defaults that setupProfile then
		 * overrides by id.
		 */
		public DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(
				HBUser user, DesiredBackstockDisplayProfile profile) {
			super(user);
			this.profile = profile;
			buildGUI();
			setupGUI();
			setupProfile();
		}

		/**
		 * Loads both rule groups from the database by the profile's stored ids and shows them in
		 * the rule labels. With no profile, both labels are cleared, so the Set buttons turn green
		 * and the dialog starts as a new profile on the default "do nothing" action.
		 */
		private void setupProfile() {
			if (profile != null) {
				txtProfileName.setText(profile.getName());
				bgAction.setSelectedButtonId(profile.getAction());
				MathRuleGroup mrgB = SmokeUtils.getDB()
						.mathRuleGroupGet(profile.getBackstockMathRuleGroupId());
				MathRuleGroup mrgD = SmokeUtils.getDB()
						.mathRuleGroupGet(profile.getDisplayMathRuleGroupId());
				desiredDisplayRuleSet(mrgD);
				desiredBackstockRuleSet(mrgB);
				txtDaysSupply.setObject(profile.getSupplyDays());
				rdItemHasValueReplace_1.setSelected(profile
						.isReplaceExistingValues());
				// built-in profiles (negative ids) are read-only except for developers
				if ((profile.getId() != null && profile.getId() < 0)
						&& !SystemAccess.userIsDev(user)) {
					bgAction.setEnabled(false);
					txtProfileName.setEditable(false);
					txtDaysSupply.setEditable(false);
					btnDesiredBackstockRuleSet.setEnabled(false);
					btnDesiredDisplayRuleSet.setEnabled(false);
					btnDesiredBackstockRuleClear.setEnabled(false);
					btnDesiredDisplayRuleClear.setEnabled(false);
					bgIfItemAlreadyHasAValue.setEnabled(false);
				}
			} else {
				desiredDisplayRuleSet(null);
				desiredBackstockRuleSet(null);
			}
			// Selecting a button by id in code is not a click, so this call makes the visible
			// panels match the action chosen from the profile or the default.
			actionClicked();
			// Runs the field's validation once on open. Any ExceptionSaveProblem is ignored so the
			// dialog still opens with an empty or invalid days value; the real check happens in
			// save.
			try {
				txtDaysSupply.validateField();
			} catch (ExceptionSaveProblem e) {
			}
		}

		private void setupGUI() {
			// These ids are compared by actionClicked and stored by save: 0 for no adjustment, 1
			// for the items-per-sku rules, 2 for burn rate.
			rdAction_DoNothing.setId(0);
			rdAction_AssignRelativeToMasterSkuItemsPerSku.setId(1);
			rdAction_AssignRelativeToBurnRate.setId(2);
			bgAction.add(rdAction_DoNothing);
			bgAction.add(rdAction_AssignRelativeToMasterSkuItemsPerSku);
			bgAction.add(rdAction_AssignRelativeToBurnRate);
			bgAction.addActionListenerToAll(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionClicked();
				}
			});
			bgIfItemAlreadyHasAValue.add(rdItemHasValueLeave_0);
			bgIfItemAlreadyHasAValue.add(rdItemHasValueReplace_1);
			bgWhichItemsToAdjust.add(rdItemsAdjustAll_0);
			bgWhichItemsToAdjust.add(rdItemsAdjustSelectedOnly_1);
			// Defaults for a new profile: no adjustment, all items, and leave existing values.
			// setupProfile may override the action and replace choices afterwards.
			bgAction.setSelectedButtonId(rdAction_DoNothing.getId());
			bgWhichItemsToAdjust.setSelectedButtonId(rdItemsAdjustAll_0.getId());
			bgIfItemAlreadyHasAValue.setSelectedButtonId(rdItemHasValueLeave_0
					.getId());
			lblAssignItemsPerSku.setFontColorToYellow();
			lblAssignBurnRate.setFontColorToYellow();
			// Both are hidden in normal editing mode; only dontSave makes them visible.
			lblDirections.setVisible(false);
			panelWhichItemsToAdjust.setVisible(false);

		}

		/**
		 * The label keeps the group object itself, and save later reads its id back from the
		 * label, so this label is where the chosen display rule lives. A null argument clears the
		 * rule and turns the Set button green.
		 */
		protected void desiredDisplayRuleSet(MathRuleGroup mrg) {
			lblRuleDesiredDisplay.setObjectInLabel(mrg, true);
			if (mrg == null) {
				btnDesiredDisplayRuleSet.setBackgroundGreen();
			} else {
				btnDesiredDisplayRuleSet.setBackgroundToDefault();
			}
		}

		/**
		 * Same pattern as the display rule: the label holds the backstock group whose id save
		 * reads, and null clears it and colors the Set button green.
		 */
		protected void desiredBackstockRuleSet(MathRuleGroup mrg) {
			lblRuleDesiredBackstock.setObjectInLabel(mrg, true);
			if (mrg == null) {
				btnDesiredBackstockRuleSet.setBackgroundGreen();
			} else {
				btnDesiredBackstockRuleSet.setBackgroundToDefault();
			}
		}

		/**
		 * Opens the rule management dialog and reads its chosen group once the call to setVisible
		 * returns. A null result leaves the current rule in place, so the X button is the only way
		 * to clear a rule.
		 */
		protected void desiredDisplayRuleSet() {
			DialogMathRuleManagement d = new DialogMathRuleManagement(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			MathRuleGroup mrg = d.getMathRuleGroup();
			if (mrg != null) {
				desiredDisplayRuleSet(mrg);
			}
		}

		/**
		 * Backstock version of the chooser above. A null choice keeps the existing rule, and only
		 * a non-null group replaces the label's rule.
		 */
		protected void desiredBackstockRuleSet() {
			DialogMathRuleManagement d = new DialogMathRuleManagement(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			MathRuleGroup mrg = d.getMathRuleGroup();
			if (mrg != null) {
				desiredBackstockRuleSet(mrg);
			}
		}

		/**
		 * Shows the panels for the selected action id. For example, with burn rate selected (id
		 * 2), the "already has a value" panel and the burn rate panel show, and the items-per-sku
		 * panel hides. An id other than 0, 1 or 2 shows the "already has a value" panel and leaves
		 * both rule panels as they were.
		 */
		protected void actionClicked() {
			Integer i = bgAction.getSelectedButtonId();
			if (i == rdAction_DoNothing.getId()) {
				panelIfItemAlreadyHasAValue.setVisible(false);
				panelItemsPerSku.setVisible(false);
				panelBurnRate.setVisible(false);
			} else {
				panelIfItemAlreadyHasAValue.setVisible(true);
				if (i == rdAction_AssignRelativeToBurnRate.getId()) {
					panelItemsPerSku.setVisible(false);
					panelBurnRate.setVisible(true);
				} else if (i == rdAction_AssignRelativeToMasterSkuItemsPerSku
						.getId()) {
					panelItemsPerSku.setVisible(true);
					panelBurnRate.setVisible(false);
				}
			}
		}

		private void buildGUI() {
			setTitle("Desired Backstock & Display Profile Editor");
			setBounds(100, 100, 723, 641);
			// A null layout means every component is placed by the setBounds calls below, so
			// moving or resizing one needs its coordinates changed by hand.
			contentPanel.setLayout(null);
			setContentPane(contentPanel);

			HBButton btnAdd = new HBButton("Save");
			btnAdd.setFontSize(24);
			btnAdd.setBounds(355, 505, 325, 73);
			contentPanel.add(btnAdd);
			btnAdd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			// Makes Enter trigger save, so pressing Enter runs the same validation and database
			// write as clicking Save.
			getRootPane().setDefaultButton(btnAdd);

			HBButton doneButton = new HBButton("Cancel");
			doneButton.setFontSize(24);
			doneButton.setBounds(19, 505, 325, 73);
			contentPanel.add(doneButton);
			doneButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Routes through the overridden close, which nulls the profile before the
					// dialog shuts, so the caller sees null.
					close();
				}
			});

			rdAction_DoNothing.setBounds(19, 108, 151, 53);
			contentPanel.add(rdAction_DoNothing);

			rdAction_AssignRelativeToMasterSkuItemsPerSku.setBounds(180, 125, 274,
					22);
			contentPanel.add(rdAction_AssignRelativeToMasterSkuItemsPerSku);

			rdAction_AssignRelativeToBurnRate.setBounds(452, 125, 228, 22);
			contentPanel.add(rdAction_AssignRelativeToBurnRate);

			panelItemsPerSku.setBounds(208, 154, 472, 244);
			contentPanel.add(panelItemsPerSku);
			panelItemsPerSku.setLayout(null);
			lblAssignItemsPerSku.setVerticalAlignment(SwingConstants.TOP);

			panelIfItemAlreadyHasAValue.setBounds(208, 409, 274, 85);
			contentPanel.add(panelIfItemAlreadyHasAValue);
			panelIfItemAlreadyHasAValue.setLayout(null);
			rdItemHasValueLeave_0.setBounds(16, 25, 194, 22);
			panelIfItemAlreadyHasAValue.add(rdItemHasValueLeave_0);
			rdItemHasValueReplace_1.setBounds(16, 46, 194, 22);
			panelIfItemAlreadyHasAValue.add(rdItemHasValueReplace_1);

			panelWhichItemsToAdjust.setBounds(492, 409, 188, 85);
			contentPanel.add(panelWhichItemsToAdjust);
			panelWhichItemsToAdjust.setLayout(null);
			rdItemsAdjustSelectedOnly_1.setBounds(16, 46, 159, 22);
			panelWhichItemsToAdjust.add(rdItemsAdjustSelectedOnly_1);
			rdItemsAdjustAll_0.setBounds(16, 25, 159, 22);
			panelWhichItemsToAdjust.add(rdItemsAdjustAll_0);

			panelBurnRate = new HBPanel("", true);
			panelBurnRate.setLayout(null);
			// These bounds are the same as panelItemsPerSku's, so the two panels sit in the same
			// spot and actionClicked toggles which one is visible.
			panelBurnRate.setBounds(208, 154, 472, 244);
			contentPanel.add(panelBurnRate);
			lblAssignBurnRate.setVerticalAlignment(SwingConstants.TOP);
			lblAssignItemsPerSku.setBounds(10, 10, 452, 153);
			panelItemsPerSku.add(lblAssignItemsPerSku);
			lblRuleDesiredBackstock.setBounds(166, 207, 197, 22);
			panelItemsPerSku.add(lblRuleDesiredBackstock);
			lblRuleDesiredDisplay.setBounds(166, 173, 197, 22);
			panelItemsPerSku.add(lblRuleDesiredDisplay);
			HBLabel lblRuleDesiredBackstock_1 = new HBLabel(true, true,
					"Desired Backstock Rule:");
			lblRuleDesiredBackstock_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRuleDesiredBackstock_1.setBounds(10, 207, 146, 22);
			panelItemsPerSku.add(lblRuleDesiredBackstock_1);
			HBLabel lblRuleDesiredDisplay_1 = new HBLabel(true, true,
					"Desired Display Rule:");
			lblRuleDesiredDisplay_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRuleDesiredDisplay_1.setBounds(10, 173, 146, 22);
			panelItemsPerSku.add(lblRuleDesiredDisplay_1);
			btnDesiredBackstockRuleSet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					desiredBackstockRuleSet();
				}
			});
			btnDesiredBackstockRuleSet.setSmallButton();
			btnDesiredBackstockRuleSet.setBounds(386, 207, 41, 23);
			panelItemsPerSku.add(btnDesiredBackstockRuleSet);
			btnDesiredDisplayRuleSet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					desiredDisplayRuleSet();
				}
			});
			btnDesiredDisplayRuleSet.setSmallButton();
			btnDesiredDisplayRuleSet.setBounds(386, 173, 41, 23);
			panelItemsPerSku.add(btnDesiredDisplayRuleSet);
			btnDesiredDisplayRuleClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					desiredDisplayRuleSet(null);
				}
			});
			btnDesiredDisplayRuleClear.setSmallButton();
			btnDesiredDisplayRuleClear.setBounds(437, 173, 25, 23);
			panelItemsPerSku.add(btnDesiredDisplayRuleClear);
			btnDesiredBackstockRuleClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					desiredBackstockRuleSet(null);
				}
			});
			btnDesiredBackstockRuleClear.setSmallButton();
			btnDesiredBackstockRuleClear.setBounds(437, 207, 25, 23);
			panelItemsPerSku.add(btnDesiredBackstockRuleClear);
			lblAssignBurnRate.setBounds(10, 11, 452, 102);
			panelBurnRate.add(lblAssignBurnRate);
			HBLabel lblRuleDesiredDisplay_1_1 = new HBLabel(true, true,
					"How many days of supply do you want?");
			lblRuleDesiredDisplay_1_1.setFontSize(25);
			lblRuleDesiredDisplay_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblRuleDesiredDisplay_1_1.setBounds(10, 135, 443, 40);
			panelBurnRate.add(lblRuleDesiredDisplay_1_1);

			txtDaysSupply = new HBTextField("Days Supply", 0, null, true, false, true);
			txtDaysSupply.setHorizontalAlignment(SwingConstants.CENTER);
			txtDaysSupply.setFont(new Font("Tahoma", Font.PLAIN, 40));
			txtDaysSupply.setBounds(104, 178, 252, 55);
			panelBurnRate.add(txtDaysSupply);
			txtDaysSupply.setColumns(10);

			lblProfileName.setHorizontalAlignment(SwingConstants.RIGHT);
			lblProfileName.setBounds(19, 11, 39, 34);
			contentPanel.add(lblProfileName);
			txtProfileName = new HBTextField("Profile Name");
			txtProfileName.setBounds(64, 14, 614, 31);
			contentPanel.add(txtProfileName);
			txtProfileName.setColumns(10);

			HBLabel lblNewLabel_1 = new HBLabel(
					true,
					"When creating an analytic order, prior to calculations, adjust the Desired Backstock & Display using the following rule:");
			lblNewLabel_1.setBounds(19, 67, 661, 34);
			contentPanel.add(lblNewLabel_1);
			lblDirections.setFont(new Font("Tahoma", Font.PLAIN, 18));
			// Placed at the same position as the profile name field and label. dontSave hides
			// those two and shows this label, so the two never appear together.
			lblDirections.setBounds(19, 11, 661, 53);
			contentPanel.add(lblDirections);
			lblDirections.setFontColorToYellow();
		}

		protected void save() {
			try {

				// The id stays null for a new profile. For an edited profile, the original id is
				// carried into the new object, so updateOrInsert can tell an update from an
				// insert.
				Integer id = null;
				if (profile != null) {
					id = profile.getId();
				}
				String name = txtProfileName.validateString();
				Integer action = bgAction.getSelectedButtonId();
				Integer mathRuleGroupIdBackstock = null;
				Integer mathRuleGroupIdDisplay = null;
				Integer supplyDays = null;
				// Only the field set for the chosen action is filled, and the others stay null.
				// For example, action 2 with "30" typed gives supplyDays 30 and both rule ids
				// null; action 1 takes the ids of the groups held in the two rule labels, and
				// action 0 stores no rules and no days.
				if (action == 1) {
					mathRuleGroupIdBackstock = lblRuleDesiredBackstock
							.getObjectInLabelHBObjectId();
					mathRuleGroupIdDisplay = lblRuleDesiredDisplay
							.getObjectInLabelHBObjectId();
				} else if (action == 2) {
					// Days supply is validated only for the burn rate action, so an invalid value
					// there does not block saving the other actions.
					supplyDays = txtDaysSupply.validateInteger();
				}

				// Builds a new object instead of changing the one passed in. A validation failure
				// earlier in this method leaves the caller's original profile unchanged.
				profile = new DesiredBackstockDisplayProfile(id, name, action,
						mathRuleGroupIdBackstock, mathRuleGroupIdDisplay, supplyDays,
						rdItemHasValueReplace_1.isSelected());

				// When dontSave has been called, the profile is only handed back through
				// getProfile and nothing is written to the database.
				if (save) {
					profile.updateOrInsert(SmokeUtils.getDB());
				}
				selectedOnly = rdItemsAdjustSelectedOnly_1.isSelected();
				setVisible(false);
			} catch (ExceptionSaveProblem e) {
				Utils.showMessageError(e);
			}
		}

		/**
		 * Nulling the profile before the parent close runs is what lets callers treat a null
		 * getProfile as a cancel.
		 */
		protected void close() {
			profile = null;
			super.close();
		}

		/**
		 * Meaningful only after a successful save. It reports whether "Only Selected Items" was
		 * chosen, and that choice is visible only in dontSave mode.
		 */
		public boolean isSelectedOnly() {
			return selectedOnly;
		}

		/**
		 * Returns the newly built profile after a save, null after a cancel, or the profile passed
		 * in if neither has happened yet.
		 */
		public DesiredBackstockDisplayProfile getProfile() {
			return profile;
		}

		/**
		 * True by default. It is read by save and cleared only by dontSave.
		 */
		private boolean save = true;

		/**
		 * Switches the dialog to one-time adjustment mode: the name is hidden and no longer
		 * required, the directions and the which-items choice are shown, and save stops writing to
		 * the database. It must be called before the user presses Save to take effect.
		 */
		public void dontSave() {
			txtProfileName.setVisible(false);
			txtProfileName.setRequireValue(false);
			lblProfileName.setVisible(false);
			lblDirections.setVisible(true);
			panelWhichItemsToAdjust.setVisible(true);
			save = false;
		}
	}
