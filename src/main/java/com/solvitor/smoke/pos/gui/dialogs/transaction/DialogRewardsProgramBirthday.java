/*
 * Builds and runs a Swing dialog that edits the birthday rewards program settings and its list of
 * spending tiers. The constructor lays out fixed-position components, then, when a user is given,
 * creates the tier table and fills fields and rows from RewardsBirthdayProgram and the database
 * tier list. The add and edit buttons open DialogRewardsProgramBirthdayTierEditor with the trigger
 * value read from its field, then reload the table and select the tier it returns. Closing first
 * checks that the tiers chain from $0.00 up to at least $500,000 with no gaps, then writes the
 * settings into a new RewardsBirthdayProgram before the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.modules.smsModule.data.SMSRewardCoupon;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardBirthdayTier;
import com.solvitor.smoke.pos.data.customers.RewardsBirthdayProgram;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.text.WordUtils;

/**
 * Acts as its own table callback, but all four callback methods are empty, so row clicks and
 * selections trigger nothing here.
 */
public class DialogRewardsProgramBirthday extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = -9013595908730417644L;
	private final HBPanel contentPanel;
	
	/**
	 * Created only in setupGUI, so it stays null when the constructor gets a null user; load,
	 * tierEdit, addTier and validateAmounts all use it.
	 */
	private HBTable tableEntries;
	
	private HBTextField txtAggressiveTrigger;
	/**
	 * The checkboxes are created at declaration, because field initializers run before the
	 * constructor body and buildGUI needs them in order to position them.
	 */
	private HBCheckBox cbActive = new HBCheckBox("");
	private HBCheckBox cbSendAsMMS = new HBCheckBox("");
	private HBTextField txtStore20Characters;
	private JScrollPane scrollPane;
	
	public DialogRewardsProgramBirthday(HBUser user) {
		super(user);		
		contentPanel = new HBPanel(new Object());
		// Created before buildGUI, which sets its font and bounds.
		txtStore20Characters = new HBTextField("Store 20 Characters", false, null, 20, false, true);
		// Created here so buildGUI can place it on the panel and setupGUI can later put the table
		// inside it.
		scrollPane = new JScrollPane();

		// Order matters: buildGUI adds the scroll pane, setupGUI puts the table in it, and load
		// must come last because it clears and fills that table.
		buildGUI();
		if (user != null) {
			setupGUI();
			// A null id means no row is selected after loading.
			load(null);
		}
	}
	
	private void setupGUI() {
		// Passing this registers the dialog as the table's callback; MDI_BASIC chooses which tier
		// columns are shown.
		HBTableMetaData data = RewardBirthdayTier.getMetaData(user, this, RewardBirthdayTier.MDI_BASIC);
		tableEntries = new HBTable(data);
		scrollPane.setViewportView(tableEntries);
	}
	
	private void buildGUI() {
		setTitle("Rewards Tracking");
		setBounds(1, 1, 1003, 548);
		
		setContentPane(contentPanel);
		// With a null layout, each component must be sized and placed by its own setBounds call.
		contentPanel.setLayout(null);
		{
			HBButton btnCancel = new HBButton("Close");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnCancel.setBounds(695, 475, 195, 54);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
		}
		
		scrollPane.setBounds(25, 235, 865, 229);
		contentPanel.add(scrollPane);
		
		HBLabel label = new HBLabel("Tiered Birthday Rewards Program");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFontSize(40);
		label.setBounds(25, 17, 944, 55);
		contentPanel.add(label);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTier();
			}
		});
		btnAdd.setBounds(900, 235, 69, 69);
		contentPanel.add(btnAdd);
		
		HBButton btnEdit = new HBButton("*");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tierEdit();
			}
		});
		btnEdit.setBounds(900, 315, 69, 69);
		contentPanel.add(btnEdit);
		
		HBButton btnRemove = new HBButton("-");
		btnRemove.setBounds(900, 395, 69, 69);
		contentPanel.add(btnRemove);
		
		// The minimum of 0 is set here; validateInteger is what later rejects a missing or bad
		// value.
		txtAggressiveTrigger = new HBTextField(null, "Aggressive Days Trigger", 2, true, false, true);
		txtAggressiveTrigger.setHorizontalAlignment(SwingConstants.CENTER);
		txtAggressiveTrigger.setMin(0);
		txtAggressiveTrigger.setBounds(789, 170, 101, 54);
		contentPanel.add(txtAggressiveTrigger);
		txtAggressiveTrigger.setColumns(10);
		
		HBLabel label_1 = new HBLabel(true, true, "Aggressive<br>Days Trigger");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFontSize(20);
		label_1.setBounds(653, 170, 123, 53);
		contentPanel.add(label_1);
		
		HBLabel label_1_1 = new HBLabel(true, true, "Active");
		label_1_1.setFontSize(20);
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(25, 74, 123, 30);
		contentPanel.add(label_1_1);
		cbActive.setBounds(157, 74, 25, 30);
		
		contentPanel.add(cbActive);
		txtStore20Characters.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtStore20Characters.setBounds(158, 153, 247, 30);
		
		contentPanel.add(txtStore20Characters);
		
		HBLabel label_1_2 = new HBLabel(true, true, "20 Characters");
		label_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_2.setFontSize(20);
		label_1_2.setBounds(25, 137, 123, 54);
		contentPanel.add(label_1_2);
		
		HBButton btnAdd_1 = new HBButton("View Sample Coupon");
		btnAdd_1.setSmallButton();
		btnAdd_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSampleCoupon();
			}
		});
		btnAdd_1.setBounds(155, 194, 250, 30);
		contentPanel.add(btnAdd_1);
		
		// The MMS box calls updateSMSInformation on each click.
		cbSendAsMMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSMSInformation();
			}
		});
		cbSendAsMMS.setBounds(157, 111, 25, 30);
		
		contentPanel.add(cbSendAsMMS);
		
		HBLabel label_1_1_1 = new HBLabel(true, true, "Send as MMS");
		label_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1_1.setFontSize(20);
		label_1_1_1.setBounds(25, 111, 123, 30);
		contentPanel.add(label_1_1_1);
	}
	
	protected void updateSMSInformation() {
	}

	/**
	 * Builds the preview from the owner's account and the current MMS checkbox, not the saved
	 * value, so the sample changes as soon as the box is toggled.
	 */
	protected void viewSampleCoupon() {
		HBAccount a = SystemAccess.getOwner().getAccount();
		//Load the infrmation into the data
		RewardsBirthdayProgram rbp = new RewardsBirthdayProgram();
		Coupon c = rbp.getBirthdayCoupon(a);
		
		SMSRewardCoupon rewardCoupon = new SMSRewardCoupon(a, c, cbSendAsMMS.isSelected());
		String s = rewardCoupon.getMessage();
		// Wraps at 40 columns with <br> breaks, and the true flag also splits words longer than 40
		// characters.
		s = WordUtils.wrap(s, 40, "<br>", true);
		Utils.showMessageInformation(s);
	}
	
	/**
	 * Edits the selected tier and reloads the table on the edited tier's id.
	 */
	protected void tierEdit() {
		Integer aggressiveDaysTrigger = null;
		
		try {
			//Load the object
			aggressiveDaysTrigger = txtAggressiveTrigger.validateInteger();
			
			HBObject hbo = tableEntries.getSelectedObject();
			if (hbo == null) {
				Utils.showMessageError("Must select a row.");
			}
			else {
				RewardBirthdayTier rewardBirthdayTier = (RewardBirthdayTier)hbo;
				
				DialogRewardsProgramBirthdayTierEditor d = new DialogRewardsProgramBirthdayTierEditor(user, aggressiveDaysTrigger, rewardBirthdayTier);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
				// Read after setVisible returns; on null the table is left unchanged.
				rewardBirthdayTier = d.getRewardBirthdayTier();
				if (rewardBirthdayTier != null) {
					load(rewardBirthdayTier.getId());
				}
			}
		}
		catch (ExceptionSaveProblem e) {
			// Any ExceptionSaveProblem from the try block is reported as a missing trigger.
			Utils.showMessageError("Must set the Agressive Days Trigger.");
		}
	}
	
	protected void addTier() {
		Integer aggressiveDaysTrigger = null;
		
		try {
			//Load the object
			aggressiveDaysTrigger = txtAggressiveTrigger.validateInteger();
			
			// A blank tier with a null id and all amounts at zero, for the editor to fill in.
			RewardBirthdayTier rewardBirthdayTier = new RewardBirthdayTier(null, 0.0, 0.0, 0.0, 0, 0.0, 0.0, 0.0, 0);
			
			DialogRewardsProgramBirthdayTierEditor d = new DialogRewardsProgramBirthdayTierEditor(user, aggressiveDaysTrigger, rewardBirthdayTier);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			rewardBirthdayTier = d.getRewardBirthdayTier();
			if (rewardBirthdayTier != null) {
				// Reloading from the database and selecting the returned id puts the new row in
				// its stored position.
				load(rewardBirthdayTier.getId());
			}
		}
		catch (ExceptionSaveProblem e) {
			Utils.showMessageError("Must set the Agressive Days Trigger.");
		}
	}
	
	////////////////////////////////////////////////////////////
	///                  Callback Interface                  ///
	////////////////////////////////////////////////////////////
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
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
	
	/**
	 * Refreshes the checkboxes, text fields and table from the current program settings and stored
	 * tiers.
	 */
	private void load(Integer idToSelect) {
		RewardsBirthdayProgram rbp = new RewardsBirthdayProgram();
		
		//Load the data
		cbActive.setSelected(rbp.isActive());
		cbSendAsMMS.setSelected(rbp.isSendAsMMS());
		txtAggressiveTrigger.setObject(rbp.getAggressiveTriggerDays());
		txtStore20Characters.setObject(rbp.getStore20characters());

		//Load the table
		tableEntries.clear();
		
		// Counts rows so the tier matching idToSelect can be selected by its position.
		int count = 0;
		Integer indexToSelect = null;
		// Rows are added in the map's iteration order, which validateAmounts later treats as
		// lowest to highest tier.
		LinkedHashMap<Integer, RewardBirthdayTier> rbts = SmokeUtils.getDB().rewardBirthdayTierGet();
		for (RewardBirthdayTier rbt : rbts.values()) {
			// For example, with tiers stored as ids 7, 3, 9 and idToSelect 9, indexToSelect
			// becomes 2; it stays null when idToSelect is null or not found.
			if ((idToSelect != null) && (rbt.getId().equals(idToSelect))) {
				indexToSelect = count;
			}
			tableEntries.addRow(rbt);
			count++;
		}
		
		Utils.selectRow(tableEntries, indexToSelect);
	}
	
	/**
	 * Used by the Close button and by the escape handling of the base class; the dialog stays open
	 * unless the tiers and both fields pass validation.
	 */
	@Override
	protected void close() {
		//Verify there are no gaps
		if (validateAmounts()) {	
				
			try {
				//Save the values back
				RewardsBirthdayProgram rbp = new RewardsBirthdayProgram();
				
				rbp.setActive(cbActive.isSelected());
				rbp.setSendAsMMS(cbSendAsMMS.isSelected());
				// validateInteger and validateString throw ExceptionSaveProblem on bad input,
				// which skips super.close and shows the error.
				rbp.setAggressiveTriggerDays(txtAggressiveTrigger.validateInteger());
				rbp.setStore20characters(txtStore20Characters.validateString());
				
				// When Active is unchecked, the user is asked once and their answer replaces the
				// checkbox value.
				if (!rbp.isActive()) {
					boolean activate = Utils.getUserResponseYesTrueOrNoFalse(this, "Activate?", "The Birthday Rewards Program is not active.<br><br>Do you want it to be active?");
					rbp.setActive(activate);
				}
				
				super.close();
			}
			catch (ExceptionSaveProblem e1) {
				Utils.showMessageError(e1);
			}
		}
	}

	//Verify the fields.
	private boolean validateAmounts() {
		// Checks the rows in table order and shows the first problem found; it returns false after
		// any error and true only when every check passes.
		boolean success = false;
		try {
			Double lastMinimum = null;
			Double lastMaximum = null;
			
			// For example, rows 0–100, 100–250, 250–500000 pass; 0–100 then 120–250 fails with a
			// missing $100.00 minimum.
			for (HBObject hbo : tableEntries.getObjects()) {
				RewardBirthdayTier rbt = (RewardBirthdayTier)hbo;
				
				// lastMinimum is null only for the first row, which must start at or below $0.00.
				if (lastMinimum == null) {
					if (rbt.getSpendAmountMinimum() > 0.00) {
						throw new ExceptionSaveProblem("The first (lowest) tier of customers, must have a minimum spending " + 
								"of $0.00." + 
								"<br><br>" + 
								"Please set the Minimum Spending for the first row to $0.00.");
					}
				}
				else {
					// Double.equals compares exactly, so a minimum of 100.01 after a maximum of
					// 100.00 counts as a gap.
					if (!rbt.getSpendAmountMinimum().equals(lastMaximum)) {
						throw new ExceptionSaveProblem("Each tier needs to work together so there are no gaps between the Minimum and Maximum Spending." + 
								"<br><br>" + 
								"You are missing a row that Minimum Spending of " + Constants.CURRENCY.format(lastMaximum) + ".");
					}
				}
				
				//Set the new values for checking the next one.
				lastMinimum = rbt.getSpendAmountMinimum();
				lastMaximum = rbt.getSpendAmountMaximum();
			}
			
			//We've got to the end. check it's at a high value
			if (lastMaximum == null || lastMaximum < 500000) {
				throw new ExceptionSaveProblem("Edit your last entry and set it to $500,000 for your spending maximum." + 
						"<br>" + 
						"This will ensure that high spending accounts get included.");
			}

			
			success = true;
		}
		catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}	
		
		return success;
	}
	
}
