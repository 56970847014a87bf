/*
 * Lets the operator turn a customer's loyalty points into coupons, sent either as several coupons
 * or merged into one. refresh works out how many points exceed the program's maximum and must be
 * converted, and how many remain available. On the first run it also fills the extra-points field
 * with the largest whole multiple of points-per-reward that fits. updateTotalPointsToConvert adds
 * the forced and extra points, rounds down to whole rewards and sets the coupon count, which
 * setupButtons uses to show, enable and caption the two send buttons. The forced amount and coupon
 * count live inside their labels and are read back later, and each edit of the field reruns
 * refresh.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardInformation;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogRewardsProgramConvertPoints extends SMoKEDialogWithEscape
		implements CallbackHBTextField {

	/**
	 * Account, reward state and program come from the caller and are never reassigned; the
	 * calculations read points from rewardInformation and conversion rules from rewardsProgram.
	 */
	private HBAccount account = null;
	private RewardInformation rewardInformation = null;
	private RewardsProgram rewardsProgram = null;
	private static final long serialVersionUID = 6677016178847164984L;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblCurrentPoints = new HBLabel("<Current Points>");
	private HBLabel lblCustomer = new HBLabel("<Customer>");

	private HBLabel lblMaxAccumulation = new HBLabel("");
	private HBLabel lblMustAssign = new HBLabel("<MUST ASSIGN>");
	private HBLabel lblTotalPointsToConvert = new HBLabel("<TOTAL POINTS>");
	private HBLabel lblTotalCouponsToCreate = new HBLabel("<TOTAL COUPONS>");
	private HBLabel lblIncrementsOf = new HBLabel("");
	private HBLabel lblAvailable = new HBLabel("");
	/**
	 * The only input: points beyond the forced amount that the operator also wants converted.
	 */
	private HBTextField txtAdditionalPoints = new HBTextField("Additional Points to Convert", 0, null, true, false, true);
	/**
	 * Wired to sendOneCoupon, which merges every coupon into one; its caption is replaced in
	 * setupButtons when the discount type is 1.
	 */
	private HBButton btnSendOneCoupon = new HBButton("Add<br>Bonus<br>Points");
	private HBButton btnSendXCoupons = new HBButton("Send<br>X<br>Coupons");
	
	/**
	 * Create the dialog.
	 */
	public DialogRewardsProgramConvertPoints(HBUser user, HBAccount accountFilter, RewardInformation rewardInformation, RewardsProgram rewardsProgram) {
		super(user);
		this.account = accountFilter;
		this.rewardInformation = rewardInformation;
		this.rewardsProgram = rewardsProgram;
		// Layout comes first, then captions and the field callback, then the first calculation;
		// the three fields must already be set because refresh and setupButtons read them.
		buildGUI();
		setupGUI();
		refresh(true);
	}

	private void refresh(boolean initializing) {
		Utils.setWaitCursor(this);
		int currentPoints = rewardInformation.getCurrentPoints();
		int mustAssign = 0;
		
		Integer maxAccumulation = rewardsProgram.getMaxAccumulationOfPoints();
		if (maxAccumulation != null) {
			lblMaxAccumulation.setText(true, "<center>Max Accumulation is " + maxAccumulation + " Points");
			// Points over the maximum must be converted now. For example, 1250 current points with
			// a 1000 maximum gives 250, while 800 current gives -200, which is clamped to 0.
			mustAssign = currentPoints - maxAccumulation;
			if (mustAssign < 0) {
				mustAssign = 0;
			}
		}
		else {
			// Without a maximum nothing is forced, so mustAssign stays 0 and all current points
			// are available.
			lblMaxAccumulation.setText(true, "<center>Max Accumulation of Points is Not Set");
		}
		
		// Available is what the operator may add on top of the forced amount: 1250 minus 250 gives
		// 1000.
		int available = currentPoints - mustAssign;
		lblAvailable.setText(true, "<center>" + available + "<br>Available" );
		txtAdditionalPoints.setMax(available);
		
		// Stored in the label as an object, not just as text, because updateTotalPointsToConvert
		// reads it back from there.
		lblMustAssign.setObjectInLabel(mustAssign, true);

		lblCurrentPoints.setHorizontalAlignment(SwingConstants.CENTER);
		lblCurrentPoints.setText(currentPoints + " Loyalty Rewards Points");

		// Only the first run sets a default; later runs keep whatever the operator typed.
		if (initializing) {
			int pointsNeeded = rewardsProgram.getPointsNeededForReward();
			int additionalPoints = 0;
			// Counts up in steps of points-per-reward until it passes available, then steps back
			// once. With 1000 available and 300 per reward it reaches 1200 and settles on 900;
			// with exactly 900 it also reaches 1200 and settles on 900. A negative available skips
			// the loop and leaves 0. The loop relies on a positive points-per-reward value.
			while (additionalPoints <= available) {
				additionalPoints += pointsNeeded;
			}
			if (additionalPoints > 0) {
				additionalPoints -= pointsNeeded; // so we don't go over
			}
			txtAdditionalPoints.setObject(additionalPoints);
		}

		updateTotalPointsToConvert();

		Utils.setDefaultCursor(this);
	}

	protected void updateTotalPointsToConvert() {
		// Falls back to 0 when the label holds no integer.
		Integer mustAssign = lblMustAssign.getObjectInLabelAsInteger();
		if (mustAssign == null) {
			mustAssign = 0;
		}
		
		int totalToConvertInitial = mustAssign;
		int additionalPointsInputted = 0;
		
		// A non-integer or otherwise rejected entry leaves the extra points at 0 instead of
		// stopping the update.
		try {
			additionalPointsInputted = txtAdditionalPoints.validateInteger();
		} catch (ExceptionSaveProblem e) { /* invalid input counts as no additional points */}
		
		totalToConvertInitial += additionalPointsInputted;
		
		// for display
		int pointsNeeded = rewardsProgram.getPointsNeededForReward();
		int totalToConvert = 0;
		// Uses the same step-up-then-back rounding as refresh to find the largest multiple not
		// above the combined total. For example, 250 forced plus 900 extra is 1150, which at 300
		// per reward shows 900.
		while (totalToConvert <= totalToConvertInitial) {
			totalToConvert += pointsNeeded;
		}
		if (totalToConvert > 0) {
			totalToConvert -= pointsNeeded; // so we don't go over
		}
		
		// Integer division keeps whole coupons only: 1150 / 300 is 3, matching the 900 shown
		// above.
		int totalCouponsToCreate = totalToConvertInitial / rewardsProgram.getPointsNeededForReward();
		
		// Both values go into the labels as objects; processCoupons later reads the coupon count
		// back from lblTotalCouponsToCreate.
		lblTotalPointsToConvert.setObjectInLabel(totalToConvert, true);
		lblTotalCouponsToCreate.setObjectInLabel(totalCouponsToCreate, true);
		
		setupButtons(totalCouponsToCreate);
	}

	private void setupButtons(int totalCouponsToCreate) {
		// Both buttons start hidden and disabled, so a count of 0 leaves neither usable.
		btnSendXCoupons.setVisible(false);
		btnSendOneCoupon.setVisible(false);
		btnSendXCoupons.setEnabled(false);
		btnSendOneCoupon.setEnabled(false);
		
		if (totalCouponsToCreate > 0) {
			// The several-coupons choice is shown only for two or more coupons; the single-coupon
			// button shows for any positive count.
			if (totalCouponsToCreate > 1) {
				btnSendXCoupons.setVisible(true);
			}
			btnSendOneCoupon.setVisible(true);
			// The buttons are enabled only while the field holds a valid integer, even though a
			// count is already displayed.
			try {
				txtAdditionalPoints.validateInteger();
				btnSendXCoupons.setEnabled(true);
				btnSendOneCoupon.setEnabled(true);
			} catch (ExceptionSaveProblem e) {
			}
			
			// Fetches coupons only to price the two choices; the coupons actually sent are fetched
			// again in processCoupons. The list is expected to hold at least one coupon.
			ArrayList<Coupon> couponsForCalculations = rewardsProgram.getCoupons(account, totalCouponsToCreate);
			Coupon firstCoupon = couponsForCalculations.get(0);
			// Captions are rewritten only when the first coupon's discount type is 1; otherwise
			// the buttons keep their earlier text.
			if (firstCoupon.getDiscountType() == 1) {
				double requiredTransactionAmount = 0;
				double discount = 0;
				// Sums discounts and required purchase amounts over every coupon, skipping a null
				// requirement, to describe the combined coupon. For example, three coupons of 5.00
				// off 50.00 give 15.00 off 150.00.
				for (Coupon c : couponsForCalculations) {
					if (c.getRequiredTransactionAmount() != null) {
						requiredTransactionAmount += c.getRequiredTransactionAmount();
					}
					discount += c.getDiscount();
				}
				String option1 = couponsForCalculations.size() + " Coupons<br><br>" +
						 		 "Each Coupon:<br>" + Constants.CURRENCY.format(firstCoupon.getDiscount()) + " off";
				if (firstCoupon.getRequiredTransactionAmount() != null) {
					option1 += " a " + Constants.CURRENCY.format(firstCoupon.getRequiredTransactionAmount()) + " purchase";
				}
				String option2 = "1 Coupon<br><br>" +
		 		 				 "Combined Coupon:<br>" + Constants.CURRENCY.format(Double.valueOf(discount)) + " off";
				if (firstCoupon.getRequiredTransactionAmount() != null) {
					option2 += " a " + Constants.CURRENCY.format(Double.valueOf(requiredTransactionAmount)) + " purchase";
				}
				btnSendXCoupons.setText(option1, true);
				// The X button also carries the coupon count as its object.
				btnSendXCoupons.setObjectInButton(totalCouponsToCreate);
				btnSendOneCoupon.setText(option2, true);
			}
		}
	}
	
	ArrayList<Coupon> coupons = null;
	
	protected void sendOneCoupon() {
		processCoupons(true);
	}

	protected void sendXCoupons() {
		processCoupons(false);
	}
	
	private void processCoupons(boolean combine) {
		// The count comes from the label set by updateTotalPointsToConvert, so it matches what the
		// operator saw.
		Integer totalCouponsToCreate = lblTotalCouponsToCreate.getObjectInLabelAsInteger();
		ArrayList<Coupon> coupons = rewardsProgram.getCoupons(account, totalCouponsToCreate);
		// Kept before merging, because the merged list has size 1 and the original count is needed
		// to scale points below.
		int originalCouponCount = coupons.size(); // so we can adjust the points later
		if (combine) {
			// merge all coupons into the first one
			Coupon firstCoupon = coupons.get(0);
			double requiredTransactionAmount = 0;
			double discount = 0;
			for (Coupon c : coupons) {
				if (c.getRequiredTransactionAmount() != null) {
					requiredTransactionAmount += c.getRequiredTransactionAmount();
				}
				discount += c.getDiscount();
			}
			coupons = new ArrayList<>();
			firstCoupon.setNewCouponValues(discount, requiredTransactionAmount, rewardsProgram.getRewardCouponText());
			coupons.add(firstCoupon);
		} 

		int pointsUsedPerCoupon = rewardsProgram.getPointsNeededForReward();
		// A merged coupon carries the points of all the coupons it replaced. Three coupons at 300
		// points become one at 900, so points per coupon times coupon count is 900 either way. A
		// single original coupon keeps the plain rate.
		if (originalCouponCount > 1 && coupons.size() == 1) {
			// multiple coupons were put into a single coupon
			pointsUsedPerCoupon = pointsUsedPerCoupon * originalCouponCount;
		}
		
		// sendCoupons returns how many coupons were sent; here the value is only logged.
		int sent = rewardsProgram.sendCoupons(this, new DateTime(), account, pointsUsedPerCoupon, coupons);
		LOGGER.info("Coupons => " + coupons.size());
		LOGGER.info("   Sent => " + sent);
		
		// Closes the dialog whatever count was sent.
		super.close();
	}

	private void setupGUI() {
		lblCustomer.setHorizontalAlignment(SwingConstants.CENTER);
		// The customer caption is the account's toString.
		lblCustomer.setText(account.toString());
		
		txtAdditionalPoints.setHorizontalAlignment(SwingConstants.CENTER);
		// Registers this dialog so that edits to the field reach valueUpdated.
		txtAdditionalPoints.setCallback(this);
		
		lblMaxAccumulation.setFontColorToYellow();
		lblAvailable.setFontColorToYellow();
		lblIncrementsOf.setFontColorToYellow();
		lblIncrementsOf.setText(true, "<center>Increments of<br>" + rewardsProgram.getPointsNeededForReward() + " Points");

	}

	private void buildGUI() {
		setTitle("Loyalty Rewards Program - Issue Coupon");
		setBounds(1, 1, 723, 522);
		setContentPane(contentPanel);
		// Uses absolute positioning, so every control below sets its own bounds.
		contentPanel.setLayout(null);
		
		lblCurrentPoints.setFontSize(25);
		lblCurrentPoints.setBounds(22, 111, 661, 30);
		contentPanel.add(lblCurrentPoints);
		
		btnSendXCoupons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendXCoupons();
			}
		});
		btnSendXCoupons.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSendXCoupons.setBounds(22, 342, 325, 117);
		contentPanel.add(btnSendXCoupons);
		
		// The labels from here form the row "must convert + additional = total = coupons", with an
		// explanation label above each value.
		HBLabel lblMustAssignLabel = new HBLabel(true, "<center>Points that Must<br>be Converted Now");
		lblMustAssignLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssignLabel.setFontSize(18);
		lblMustAssignLabel.setBounds(22, 169, 146, 44);
		contentPanel.add(lblMustAssignLabel);
		
		lblMustAssign.setFontSize(35);
		lblMustAssign.setBounds(32, 224, 128, 44);
		contentPanel.add(lblMustAssign);
		
		lblMaxAccumulation.setFontSize(18);
		lblMaxAccumulation.setBounds(22, 271, 146, 60);
		contentPanel.add(lblMaxAccumulation);
		
		lblCustomer.setFontSize(35);
		lblCustomer.setBounds(22, 60, 661, 44);
		contentPanel.add(lblCustomer);
		
		txtAdditionalPoints.setBounds(235, 224, 81, 44);
		contentPanel.add(txtAdditionalPoints);
		txtAdditionalPoints.setColumns(10);
		
		HBLabel lblMustAssignLabel_1 = new HBLabel(true, "<center>Additional Points<br>to Convert");
		lblMustAssignLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssignLabel_1.setFontSize(18);
		lblMustAssignLabel_1.setBounds(202, 169, 146, 44);
		contentPanel.add(lblMustAssignLabel_1);
		
		HBLabel lblMustAssign_1 = new HBLabel("+");
		lblMustAssign_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssign_1.setFontSize(35);
		lblMustAssign_1.setBounds(170, 224, 30, 44);
		contentPanel.add(lblMustAssign_1);
		
		HBLabel lblMustAssignLabel_1_1 = new HBLabel(true, "<center>Total Points<br>to Convert");
		lblMustAssignLabel_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssignLabel_1_1.setFontSize(18);
		lblMustAssignLabel_1_1.setBounds(381, 169, 146, 44);
		contentPanel.add(lblMustAssignLabel_1_1);
		
		HBLabel lblMustAssign_1_1 = new HBLabel("=");
		lblMustAssign_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssign_1_1.setFontSize(35);
		lblMustAssign_1_1.setBounds(347, 224, 30, 44);
		contentPanel.add(lblMustAssign_1_1);
		
		lblTotalPointsToConvert.setText("0");
		lblTotalPointsToConvert.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotalPointsToConvert.setFontSize(35);
		lblTotalPointsToConvert.setBounds(381, 224, 146, 44);
		contentPanel.add(lblTotalPointsToConvert);
		lblMustAssign.setHorizontalAlignment(SwingConstants.CENTER);
		
		lblAvailable.setFontSize(18);
		lblAvailable.setBounds(202, 271, 146, 60);
		contentPanel.add(lblAvailable);
		lblAvailable.setVerticalAlignment(SwingConstants.TOP);
		lblAvailable.setHorizontalAlignment(SwingConstants.CENTER);
		
		HBLabel lblCustomer_1 = new HBLabel("Loyalty Rewards Points Converter");
		lblCustomer_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblCustomer_1.setFontSize(35);
		lblCustomer_1.setBounds(22, 21, 661, 44);
		contentPanel.add(lblCustomer_1);
		
		HBLabel lblMustAssignLabel_1_1_1 = new HBLabel(true, "<center>Total Coupons<br>to Create");
		lblMustAssignLabel_1_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssignLabel_1_1_1.setFontSize(18);
		lblMustAssignLabel_1_1_1.setBounds(537, 169, 146, 44);
		contentPanel.add(lblMustAssignLabel_1_1_1);
		
		lblTotalCouponsToCreate.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotalCouponsToCreate.setFontSize(35);
		lblTotalCouponsToCreate.setBounds(537, 224, 146, 44);
		contentPanel.add(lblTotalCouponsToCreate);
		
		HBLabel lblMustAssign_1_1_1 = new HBLabel("=");
		lblMustAssign_1_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMustAssign_1_1_1.setFontSize(35);
		lblMustAssign_1_1_1.setBounds(509, 224, 36, 44);
		contentPanel.add(lblMustAssign_1_1_1);
		
		lblIncrementsOf.setVerticalAlignment(SwingConstants.TOP);
		lblIncrementsOf.setHorizontalAlignment(SwingConstants.CENTER);
		lblIncrementsOf.setFontSize(18);
		lblIncrementsOf.setBounds(381, 271, 146, 60);
		contentPanel.add(lblIncrementsOf);
		btnSendOneCoupon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendOneCoupon();
			}
		});
		btnSendOneCoupon.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSendOneCoupon.setBounds(357, 342, 325, 117);
		contentPanel.add(btnSendOneCoupon);
	}


	/**
	 * Passing false keeps the operator's typed value instead of resetting it to the default
	 * multiple.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// recalculate everything on each change
		refresh(false);
	}

}
