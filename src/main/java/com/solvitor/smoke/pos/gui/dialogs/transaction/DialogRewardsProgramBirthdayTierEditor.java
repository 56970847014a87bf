/*
 * Edits one birthday reward tier: a yearly spending range, a regular coupon and an "aggressive"
 * coupon for customers who have been inactive for a given number of days. The constructor lays out
 * fixed-position components, fills both combo boxes with their two entries and sets minimums, then
 * loads the tier's values, so load relies on the combos already having entries. Percent discounts
 * are kept on the tier as fractions and shown as whole percentages. OK validates every field,
 * writes the values back into the same tier object, persists it and closes, while Cancel clears
 * the held tier.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.RewardBirthdayTier;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public class DialogRewardsProgramBirthdayTierEditor extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 8215874448237912382L;

	private HBPanel contentPane = new HBPanel(new Object());

	/**
	 * The caller's tier, changed in place by save; set to null when the dialog is closed through
	 * the overridden close, so getRewardBirthdayTier tells a saved edit from a cancelled one.
	 */
	private RewardBirthdayTier rewardBirthdayTier = null; 
	private HBTextField txtSpendAmountMinimum = new HBTextField(null, "Minimum Annual Spending", 3, true, false, true);
	private HBTextField txtSpendAmountMaximum = new HBTextField(null, "Maximum Annual Spending", 3, true, false, true);
		
	private HBTextField txtDiscountAmount = new HBTextField(null, "Reward Discount Amount", 3, true, false, true);
	private HBTextField txtMinimumTransactionAmount = new HBTextField(null, "Reward Minimum Purchase", 3, true, false, true);
	/**
	 * Index 0 is "Percent" and index 1 is "Amount"; these indices are stored directly as the
	 * tier's discount type, so reordering the model would change what saved data means.
	 */
	private JComboBox<String> cboDiscountType = new JComboBox<String>();
	
	private HBTextField txtDiscountAmountAggressive = new HBTextField(null, "Aggressive Reward Discount Amount", 3, true, false, true);
	private HBTextField txtMinimumTransactionAmountAggressive = new HBTextField(null, "Aggressive Reward Minimum Purchase", 3, true, false, true);
	private JComboBox<String> cboDiscountTypeAggressive = new JComboBox<String>();
	/**
	 * The XX text is replaced in setupGUI with the day count passed to the constructor.
	 */
	private HBLabel lblAggressive = new HBLabel("If customer has not done a transaction in XX days...");

	
	/**
	 * buildGUI must run before load so the combo listeners exist when load selects an index.
	 * JComboBox fires its action listeners on setSelectedIndex, so loading runs typeChanged and
	 * hides one of the two unit labels for each coupon.
	 */
	public DialogRewardsProgramBirthdayTierEditor(HBUser user, Integer aggressiveDayTrigger, RewardBirthdayTier rewardBirthdayTier)
	{
		super(user);

		this.rewardBirthdayTier = rewardBirthdayTier;
		
		buildGUI();
		setupGUI(aggressiveDayTrigger);
		
		load();
	}
	
	/**
	 * Gives each combo its two-entry model and sets zero minimums. The discount maximum is set
	 * only in typeChanged, because it depends on the chosen type.
	 */
	private void setupGUI(Integer aggressiveDayTrigger)
	{
		cboDiscountType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboDiscountType.setModel(new DefaultComboBoxModel<String>(new String[] {"Percent", "Amount"}));

		cboDiscountTypeAggressive.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboDiscountTypeAggressive.setModel(new DefaultComboBoxModel<String>(new String[] {"Percent", "Amount"}));

		// A null day count is shown as the text "null".
		lblAggressive.setText("If customer has not done a transaction in " + aggressiveDayTrigger + " days...");
		
		txtSpendAmountMinimum.setMinDouble(0.00);
		txtSpendAmountMaximum.setMinDouble(0.00);
				
		txtDiscountAmount.setMinDouble(0.00);
		txtMinimumTransactionAmount.setMinDouble(0.00);
		
		txtDiscountAmountAggressive.setMinDouble(0.00);
		txtMinimumTransactionAmountAggressive.setMinDouble(0.00);		
	}
	
	private void buildGUI()
	{
		setTitle("Setup Birthday Tiered Rewards Program");
		setBounds(100, 100, 674, 591);
		setContentPane(contentPane);
		// With no layout manager, every component below needs explicit setBounds to appear.
		contentPane.setLayout(null);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				save();
			}
		});
		btnOk.setBounds(511, 489, 136, 48);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		btnCancel.setBounds(365, 489, 136, 48);
		contentPane.add(btnCancel);
		
		txtSpendAmountMinimum.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtSpendAmountMinimum.setBounds(140, 21, 117, 42);
		contentPane.add(txtSpendAmountMinimum);
		txtSpendAmountMinimum.setColumns(10);
		
		txtSpendAmountMaximum.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtSpendAmountMaximum.setBounds(140, 74, 117, 42);
		contentPane.add(txtSpendAmountMaximum);
		txtSpendAmountMaximum.setColumns(10);
		
		HBLabel lblSpendAmountMinimum = new HBLabel(true, true, "Spend Amount<br>Minimum");
		lblSpendAmountMinimum.setBounds(24, 21, 106, 42);
		contentPane.add(lblSpendAmountMinimum);
		lblSpendAmountMinimum.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblSpendAmountMaximum = new HBLabel(true, true, "Spend Amount<br>Maximum");
		lblSpendAmountMaximum.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSpendAmountMaximum.setBounds(24, 74, 106, 42);
		contentPane.add(lblSpendAmountMaximum);

		Utils.setDefaultButton(btnOk);
		
		HBPanel panel = new HBPanel("Reward Coupon", true);
		panel.setLayout(null);
		panel.setBounds(24, 127, 623, 144);
		contentPane.add(panel);
		
		txtDiscountAmount.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtDiscountAmount.setColumns(10);
		txtDiscountAmount.setBounds(16, 84, 103, 42);
		panel.add(txtDiscountAmount);

		txtMinimumTransactionAmount.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtMinimumTransactionAmount.setColumns(10);
		txtMinimumTransactionAmount.setBounds(229, 84, 114, 42);
		panel.add(txtMinimumTransactionAmount);
		
		HBLabel lblOffA_1 = new HBLabel("off a $");
		lblOffA_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_1.setFontSize(25);
		lblOffA_1.setBounds(151, 83, 79, 42);
		panel.add(lblOffA_1);

		HBLabel lblMinimumPurchase_2 = new HBLabel("minimum purchase");
		lblMinimumPurchase_2.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinimumPurchase_2.setFontSize(25);
		lblMinimumPurchase_2.setBounds(353, 83, 221, 42);
		panel.add(lblMinimumPurchase_2);
		
		cboDiscountType.setBounds(182, 30, 123, 42);
		panel.add(cboDiscountType);

		HBLabel lblOffA_1_1 = new HBLabel("Coupon Type");
		lblOffA_1_1.setFontSize(25);
		lblOffA_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_1_1.setBounds(16, 31, 156, 42);
		panel.add(lblOffA_1_1);
		
		// The % label sits just right of the discount field, and the $ label sits at the field's
		// percent-mode x position. typeChanged shows only one of them and moves the field so they
		// do not overlap.
		HBLabel lblPercent = new HBLabel("%");
		lblPercent.setHorizontalAlignment(SwingConstants.LEFT);
		lblPercent.setFontSize(25);
		lblPercent.setBounds(120, 83, 26, 42);
		panel.add(lblPercent);

		HBLabel lblAmount = new HBLabel("$");
		lblAmount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAmount.setFontSize(25);
		lblAmount.setBounds(16, 84, 26, 42);
		panel.add(lblAmount);

		// The aggressive panel uses the same layout as the regular one but shifted down about 54
		// pixels, which is why its typeChanged call passes y 137 instead of 82.
		HBPanel panelAggressive = new HBPanel("Aggressive Reward Coupon", true);

		HBLabel lblPercentAgg = new HBLabel("%");
		lblPercentAgg.setHorizontalAlignment(SwingConstants.LEFT);
		lblPercentAgg.setFontSize(25);
		lblPercentAgg.setBounds(120, 137, 26, 42);
		panelAggressive.add(lblPercentAgg);

		HBLabel lblAmountAgg = new HBLabel("$");
		lblAmountAgg.setHorizontalAlignment(SwingConstants.LEFT);
		lblAmountAgg.setFontSize(25);
		lblAmountAgg.setBounds(16, 138, 26, 42);
		panelAggressive.add(lblAmountAgg);
		
		cboDiscountType.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The field is first placed at y 84, but after the first type change it sits at y
				// 82 in either mode.
				typeChanged(cboDiscountType, txtDiscountAmount, lblPercent, lblAmount, 82);
			}
		});

		panelAggressive.setLayout(null);
		panelAggressive.setBounds(24, 282, 623, 196);
		contentPane.add(panelAggressive);
		
		txtDiscountAmountAggressive.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtDiscountAmountAggressive.setColumns(10);
		txtDiscountAmountAggressive.setBounds(16, 138, 103, 42);
		panelAggressive.add(txtDiscountAmountAggressive);
		
		txtMinimumTransactionAmountAggressive.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtMinimumTransactionAmountAggressive.setColumns(10);
		txtMinimumTransactionAmountAggressive.setBounds(229, 138, 114, 42);
		panelAggressive.add(txtMinimumTransactionAmountAggressive);
		
		HBLabel lblOffA_2 = new HBLabel("off a $");
		lblOffA_2.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_2.setFontSize(25);
		lblOffA_2.setBounds(151, 137, 79, 42);
		panelAggressive.add(lblOffA_2);

		HBLabel lblMinimumPurchase_1 = new HBLabel("minimum purchase");
		lblMinimumPurchase_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinimumPurchase_1.setFontSize(25);
		lblMinimumPurchase_1.setBounds(353, 137, 221, 42);
		panelAggressive.add(lblMinimumPurchase_1);
		
		cboDiscountTypeAggressive.setBounds(182, 78, 123, 42);
		panelAggressive.add(cboDiscountTypeAggressive);
		
		lblAggressive.setHorizontalAlignment(SwingConstants.LEFT);
		lblAggressive.setFontSize(25);
		lblAggressive.setBounds(16, 25, 633, 42);
		panelAggressive.add(lblAggressive);

		HBLabel lblOffA_1_1_1 = new HBLabel("Coupon Type");
		lblOffA_1_1_1.setFontSize(25);
		lblOffA_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_1_1_1.setBounds(16, 78, 156, 42);
		panelAggressive.add(lblOffA_1_1_1);

		cboDiscountTypeAggressive.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				typeChanged(cboDiscountTypeAggressive, txtDiscountAmountAggressive, lblPercentAgg, lblAmountAgg, 137);
			}
		});		
	}
	
	/**
	 * Index 0 (Percent) caps the field at 100 and keeps it at x 16 next to the % label. Index 1
	 * (Amount) removes the cap and moves the field 22 pixels right to x 38, clearing the $ label.
	 * Any other index leaves the field and labels unchanged. The zero minimum is set again on each
	 * call.
	 */
	protected void typeChanged(JComboBox<String> cbo, HBTextField txt, HBLabel percent, HBLabel amount, int y) 
	{
		txt.setMinDouble(0.00);
		if (cbo.getSelectedIndex() == 0)
		{
			amount.setVisible(false);
			percent.setVisible(true);
			txt.setMaxDouble(100.00);
			txt.setBounds(16, y, 103, 42);
		}
		else if (cbo.getSelectedIndex() == 1)
		{
			amount.setVisible(true);
			percent.setVisible(false);
			txt.setMaxDouble(null);
			txt.setBounds(38, y, 103, 42);
		}
	}

	/**
	 * Needs a non-null tier. For percent tiers, the stored fraction is scaled back to a whole
	 * number for display: for example, 0.15 with type 0 is shown as 15, and a value like 0.155 is
	 * rounded to 16. The choice of scaling follows the tier's stored type, not the combo.
	 */
	private void load()
	{
		txtSpendAmountMaximum.setObject(rewardBirthdayTier.getSpendAmountMaximum());
		txtSpendAmountMinimum.setObject(rewardBirthdayTier.getSpendAmountMinimum());

		cboDiscountType.setSelectedIndex(rewardBirthdayTier.getDiscountType());
		
		txtMinimumTransactionAmount.setObject(rewardBirthdayTier.getMinimumTransactionAmount());

		cboDiscountTypeAggressive.setSelectedIndex(rewardBirthdayTier.getAggressiveDiscountType());
		
		txtMinimumTransactionAmountAggressive.setObject(rewardBirthdayTier.getAggressiveMinimumTransactionAmount());

		if (rewardBirthdayTier.getDiscountType() == 0)
			txtDiscountAmount.setObject(Utils.round(rewardBirthdayTier.getDiscountAmount() * 100.00, 0));
		else
			txtDiscountAmount.setObject(rewardBirthdayTier.getDiscountAmount());
		
		if (rewardBirthdayTier.getAggressiveDiscountType() == 0)
			txtDiscountAmountAggressive.setObject(Utils.round(rewardBirthdayTier.getAggressiveDiscountAmount() * 100.00, 0));
		else
			txtDiscountAmountAggressive.setObject(rewardBirthdayTier.getAggressiveDiscountAmount());
	}
	
	/**
	 * Every field is validated before anything is written to the tier. A validation failure leaves
	 * the tier untouched and the dialog open with an error shown. If updateOrInsert itself throws,
	 * the setters have already changed the tier, but the dialog stays open.
	 */
	private void save()
	{
		try
		{
			Double spendAmountMinimum = txtSpendAmountMinimum.validateDouble();
			Double spendAmountMaximum = txtSpendAmountMaximum.validateDouble();

			Integer discountType = cboDiscountType.getSelectedIndex();			
			Double discountAmount = txtDiscountAmount.validateDouble();
			// The percent entry is turned back into a fraction, so entering 15 stores 0.15 (after
			// Utils.round). An Amount entry such as 5 is stored as 5.
			if (discountType == 0)
				discountAmount = Utils.round(discountAmount / 100.000);
			
			Double minimumTransactionAmount = txtMinimumTransactionAmount.validateDouble();
			
			// The aggressive coupon follows the same conversion as the regular coupon, but it uses
			// its own combo to decide whether the value is a percent or an amount.
			Integer aggressiveDiscountType = cboDiscountTypeAggressive.getSelectedIndex();			
			Double aggressiveDiscountAmount = txtDiscountAmountAggressive.validateDouble();
			if (aggressiveDiscountType == 0)
				aggressiveDiscountAmount = Utils.round(aggressiveDiscountAmount / 100.000);
			
			Double aggressiveMinimumTransactionAmount = txtMinimumTransactionAmountAggressive.validateDouble();

			rewardBirthdayTier.setSpendAmountMinimum(spendAmountMinimum);
			rewardBirthdayTier.setSpendAmountMaximum(spendAmountMaximum);
			rewardBirthdayTier.setDiscountAmount(discountAmount);
			rewardBirthdayTier.setDiscountType(discountType);
			rewardBirthdayTier.setMinimumTransactionAmount(minimumTransactionAmount);
			rewardBirthdayTier.setAggressiveDiscountAmount(aggressiveDiscountAmount);
			rewardBirthdayTier.setAggressiveMinimumTransactionAmount(aggressiveMinimumTransactionAmount);
			rewardBirthdayTier.setAggressiveDiscountType(aggressiveDiscountType);

			// Persists through the shared database handle. This is the only point where edits
			// reach storage; the earlier setters only change the in-memory object.
			rewardBirthdayTier.updateOrInsert(SmokeUtils.getDB());
			
			// Calls the parent's close directly, skipping this class's override, so the saved tier
			// stays available to getRewardBirthdayTier.
			super.close();
		}
		catch (ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}
	}

	/**
	 * Cancel comes through here. Clearing the tier first makes getRewardBirthdayTier return null,
	 * though any changes already written into the object by a failed save remain on the caller's
	 * reference.
	 */
	@Override protected void close()
	{
		rewardBirthdayTier = null;
		
		super.close();
	}
	
	/**
	 * Returns the edited tier after a successful OK, or null after the overridden close has run.
	 */
	public RewardBirthdayTier getRewardBirthdayTier()
	{
		return rewardBirthdayTier;
	}
}
