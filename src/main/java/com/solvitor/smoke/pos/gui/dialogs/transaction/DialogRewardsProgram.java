/*
 * Swing dialog that edits one loyalty rewards program and the customer-data question settings,
 * loading current values into absolutely positioned controls and writing them back on OK. The
 * constructor runs buildGUI, then, when a user is given, setupTables, setupGUI, loadRewardsProgram
 * and updateCouponText. That order matters: buildGUI creates the reward minimum purchase field
 * that setupGUI attaches a listener to, and loading fills the item table that setupTables builds.
 * The coupon-type combo drives typeChanged, which switches labels, limits and the item list, while
 * edits to the reward coupon fields refresh a sample SMS through updateCouponText. okSelected
 * validates the form, stores a new RewardsProgram, reloads the factory and saves the customer-data
 * flags; cancel clears the program so getRewardsProgram returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramCustomerData;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so the coupon item table can report its events back to this dialog;
 * the callback bodies at the end of the class are empty.
 */
public class DialogRewardsProgram extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 8215874448237912382L;
	/**
	 * Program being edited. A null passed in means a new program, which loadRewardsProgram
	 * replaces with a fresh RewardsProgram. After OK it holds the stored object and after Cancel
	 * it is null again, which is how callers of getRewardsProgram tell the two outcomes apart.
	 */
	private RewardsProgram rewardsProgram = null;
	/**
	 * Local database handle taken once at construction; okSelected writes the program through it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTextField txtName = new HBTextField("Rewards Program Name", true, 3, null, false, true);
	private HBCheckBox cbActive = new HBCheckBox(
			"Rewards Program is Active");
	private HBCheckBox cbAutomaticallySendAllCoupons = new HBCheckBox(
			"Automatically Send Coupons (if not selected, the user can pick if they want the coupons now or save for later)");
	private HBTextField txtMaxAccumulationOfPoints = new HBTextField("Max Points Accumulation", 1, (Integer) null, false,
			false, true);
	private HBLabel lblType = new HBLabel(true, true, "Points Needed<br>For Reward");
	private HBTextField txtPointsNeededForReward = new HBTextField("Points Needed for Reward", 1, null, true, false,
			true);
	private HBTextField txtPointsMultiplier = new HBTextField("Points Multiplier", 0.1, null, true, false, true);
	private HBCheckBox cbAllowRewardsOnDiscountedItems = new HBCheckBox("Allow Rewards on Discounted Items");
	private HBCheckBox cbRequireTextConsentForRewards = new HBCheckBox(
			"Require Text Message Consent to join Loyalty Rewards Program");
	private HBCheckBox cbRequireEmailConsentForRewards = new HBCheckBox("Require Email to join Loyalty Rewards Program");

	/**
	 * Welcome coupon fields are read-only until cbWelcomeRewardActive is checked (see
	 * toggleWelcomeText).
	 */
	private HBTextField txtWelcomeCodeAmountDiscount = new HBTextField("Welcome reward discount amount", 0.01, null,
			true, false, true);
	private HBTextField txtWelcomeCodeAmountMinimumPurchase = new HBTextField("Welcome reward minimum purchase", 0.01,
			null, true, false, true);
	private HBTextField txtDaysWelcomeRewardIsValidFor = new HBTextField("Days until welcome reward expires", 1, null,
			true, false, true);
	private HBTextField txtRewardCodeAmountDiscount = new HBTextField("Reward discount amount", 0.01, null, true, false,
			true);
	/**
	 * Stays null until buildGUI creates it, so anything that touches it (setupGUI's key listener,
	 * updateCouponText, okSelected) must run after buildGUI.
	 */
	private HBTextField txtRewardCodeAmountMinimumPurchase = null;
	private HBTextField txtDaysRewardIsValidFor = new HBTextField("Days until reward expires", 1, null, false, false,
			true);
	private HBCheckBox cbWelcomeRewardActive = new HBCheckBox("Send Welcome Reward Coupon");
	private HBCheckBox cbWelcomeRewardSendAsMMS = new HBCheckBox("Send as MMS");
	
	/**
	 * Customer data controls map one to one onto RewardsProgramCustomerData settings, not onto
	 * fields of the rewards program.
	 */
	private HBCheckBox cbCustomerDataModuleActive = new HBCheckBox("Customer Data Module is Active");
	private HBTextField txtDaysBetweenQuestions = new HBTextField("Days Between Questions", 1, null, true, false, true);
	private HBCheckBox cbCustomerDataModuleBirthday = new HBCheckBox("Ask For Birthday");
	private HBCheckBox cbCustomerDataModuleAnniversary = new HBCheckBox("Ask For Anniversary");
	private HBCheckBox cbCustomerDataModuleSpouseBirthday = new HBCheckBox("If customer has an anniversary, then ask for spouse's birthday" );
	private HBCheckBox cbCustomerDataModuleMotherFather = new HBCheckBox("Ask if Mother or Father" );
	private HBCheckBox cbCustomerDataModuleInstagram = new HBCheckBox("Ask for Instagram Handle" );


	/**
	 * Both start-day combos get id 0 for Today and id 1 for Tomorrow in setupGUI; loading and
	 * saving go through those ids, not the display text.
	 */
	private HBComboBox<HBObjectString> cboRewardCouponStartDays = new HBComboBox<>("Rewards Coupon Start Days");
	private HBComboBox<HBObjectString> cboWelcomeCouponStartDays = new HBComboBox<>("Welcome Coupon Start Days");

	/**
	 * Holds ids 0, 1 and 2, added in that order, so index and id are equal. loadRewardsProgram
	 * selects by index while typeChanged and okSelected read ids, and the two agree only while
	 * that order is kept.
	 */
	private HBComboBox<HBObjectString> cboDiscountType = new HBComboBox<>("Coupon Type");
	/**
	 * Switched between "% off" and "off" by typeChanged.
	 */
	private HBLabel lblPercentOffOrOff = new HBLabel("% off");
	/**
	 * Dollar sign in front of the amount; shown only for the dollar coupon type (id 1).
	 */
	private HBLabel lblAmount = new HBLabel("$");
	private HBLabel lblMinimumPurchase = new HBLabel(true, true, "Minimum Purchase<br>Required To Use");

	/**
	 * Created in setupTables, which runs only when a user is present; it lists the items that an
	 * item-specific coupon (type 2) applies to.
	 */
	private HBTable tableRewardCouponItems;
	private HBButton btnRewardsCouponItemAdd = new HBButton(5);
	private HBButton btnRewardsCouponItemRemove = new HBButton(7);
	private JTextArea txtCouponText = new JTextArea();
	private HBLabel lblCouponTextExample = new HBLabel("Example SMS: ");
	private HBLabel lblItemsGettingDiscount = new HBLabel("Items Receiving this Discount");
	private JScrollPane scrollPane = new JScrollPane();
	private HBLabel lblRewardCodeMaxDiscountValue = new HBLabel(true, true, "Maximum Dollar<br>Value of Coupon");
	/**
	 * Visible only to dev users after construction; typeChanged also shows or hides it as the
	 * coupon type changes.
	 */
	private HBTextField txtRewardCouponDiscountMaximum = new HBTextField("Maximum Dollar Value of Coupon", 0.01,
			(Double) null, false, false, true);
	/**
	 * Decides whether the reward coupon is sent as MMS; saved as the program's sendAsMMS value.
	 */
	private HBCheckBox cbSendAsMMS = new HBCheckBox("Send as MMS");

	/**
	 * buildGUI always runs. The remaining setup needs a user, because the table metadata and the
	 * sample text both read from the user and its account.
	 */
	public DialogRewardsProgram(HBUser user, RewardsProgram rewardsProgram) {
		super(user);
		this.rewardsProgram = rewardsProgram;
		
		buildGUI();
		if (user != null && user != null) {
			// setupTables must run before loadRewardsProgram so item rows have a table to go into.
			// setupGUI must run after buildGUI so the minimum purchase field exists when its
			// listener is attached.
			setupTables();
			setupGUI();
			loadRewardsProgram();
			updateCouponText();
			// Runs last, so dev status, and not whatever typeChanged set while loading, decides
			// whether the maximum dollar value controls show.
			lblRewardCodeMaxDiscountValue.setVisible(user.isDev());
			txtRewardCouponDiscountMaximum.setVisible(user.isDev());
		}
	}

	/**
	 * Builds the item table with brand-and-item-name columns, passing this dialog as its callback,
	 * and places it in the scroll pane laid out by buildGUI.
	 */
	private void setupTables() {
		tableRewardCouponItems = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME));
		scrollPane.setViewportView(tableRewardCouponItems);
	}

	/**
	 * Fills the combos and wires listeners so the sample coupon text follows the reward fields as
	 * they change.
	 */
	private void setupGUI() {
		cboRewardCouponStartDays.addItem(new HBObjectString(0, "Today"));
		cboRewardCouponStartDays.addItem(new HBObjectString(1, "Tomorrow"));
		cboWelcomeCouponStartDays.addItem(new HBObjectString(0, "Today"));
		cboWelcomeCouponStartDays.addItem(new HBObjectString(1, "Tomorrow"));
		cboDiscountType.addItem(new HBObjectString(0, Coupon.DISCOUNT_TYPES[0]));
		cboDiscountType.addItem(new HBObjectString(1, Coupon.DISCOUNT_TYPES[1]));
		cboDiscountType.addItem(new HBObjectString(2, Coupon.DISCOUNT_TYPES[2]));
		
		cboRewardCouponStartDays.setfontSize(19);
		cboWelcomeCouponStartDays.setfontSize(19);
		cboDiscountType.setfontSize(19);

		// Key releases are used rather than presses, so the field text already includes the typed
		// character when updateCouponText reads it.
		txtCouponText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCouponText();
			}
		});
		txtRewardCodeAmountDiscount.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCouponText();
			}
		});
		txtRewardCodeAmountMinimumPurchase.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCouponText();
			}
		});
		txtDaysRewardIsValidFor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCouponText();
			}
		});
		txtRewardCouponDiscountMaximum.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateCouponText();
			}
		});
		
		// A change of reward start day refreshes the sample text; the welcome start-day combo gets
		// no listener here.
		cboRewardCouponStartDays.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateCouponText();
			}
		});
		// A change of coupon type reconfigures the reward panel. The controls are passed in as
		// arguments rather than read from fields inside typeChanged.
		cboDiscountType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				typeChanged(cboDiscountType, txtRewardCodeAmountDiscount, lblPercentOffOrOff, lblAmount, txtRewardCodeAmountMinimumPurchase, tableRewardCouponItems, btnRewardsCouponItemAdd, btnRewardsCouponItemRemove);
			}
		});
	}

	/**
	 * First resets the panel to the percent layout with the item list hidden, then applies the
	 * branch for the selected type, and finally refreshes the sample. Example: choosing type 2
	 * with an empty item table shows the list and turns the add button red, prompting for at least
	 * one item, which okSelected also requires.
	 */
	protected void typeChanged(HBComboBox<HBObjectString> cbo, HBTextField txt, HBLabel lblPercentOrDollar, HBLabel amount,
			HBTextField txtMinimumPurchase, HBTable table, HBButton btnAdd, HBButton btnRemove) {
		txtMinimumPurchase.setVisible(true);
		table.setVisible(false);
		btnAdd.setVisible(false);
		btnRemove.setVisible(false);
		
		lblItemsGettingDiscount.setVisible(false);
		scrollPane.setVisible(false);

		lblPercentOrDollar.setText("% off");
		
		// Negative discounts are rejected for every type; only the upper limit differs by type.
		txt.setMinDouble(0.0);
		lblRewardCodeMaxDiscountValue.setVisible(false);
		txtRewardCouponDiscountMaximum.setVisible(false);
		// Type 0 is a percent off, capped at 100. It forces automatic sending of coupons, clears
		// and disables the max points accumulation field, and shows the maximum dollar value
		// controls.
		if (cbo.getSelectedIndex() == 0) {
			amount.setVisible(false);
			txt.setMaxDouble(100.0);
			cbAutomaticallySendAllCoupons.setSelected(true);
			cbAutomaticallySendAllCoupons.setEnabled(false);
			txtMaxAccumulationOfPoints.setText("");
			txtMaxAccumulationOfPoints.setEnabled(false);
			lblRewardCodeMaxDiscountValue.setVisible(true);
			txtRewardCouponDiscountMaximum.setVisible(true);
			
		} else if (cbo.getSelectedIndex() == 1) {
			cbAutomaticallySendAllCoupons.setEnabled(true);
			txtMaxAccumulationOfPoints.setEnabled(true);
			lblPercentOrDollar.setText("off");
			amount.setVisible(true);
			txt.setMaxDouble(null);
		} else if (cbo.getSelectedHBObjectId() == 2) {
			cbAutomaticallySendAllCoupons.setSelected(true);
			cbAutomaticallySendAllCoupons.setEnabled(false);
			txtMaxAccumulationOfPoints.setText("");
			txtMaxAccumulationOfPoints.setEnabled(false);
			
			lblItemsGettingDiscount.setVisible(true);
			amount.setVisible(false);
			txt.setMaxDouble(100.0);
			table.setVisible(true);
			scrollPane.setVisible(true);
			btnAdd.setVisible(true);
			btnRemove.setVisible(true);
			// A red add button marks an item coupon that still has no items; it returns to normal
			// once rows exist.
			if (table.getRowCount() == 0) {
				btnAdd.setBackgroundRed();
			} else {
				btnAdd.setBackgroundToDefault();
			}
		}
		updateCouponText();
	}

	/**
	 * Validates the reward fields, then shows a sample SMS that RewardsProgramFactory builds from
	 * the account's rewards program coupon and the typed custom message, followed by SMSModule's
	 * segment string for that text. Any ExceptionSaveProblem from validation replaces the sample
	 * with a prompt to fix errors, so invalid input does not break the keystroke listeners.
	 */
	private void updateCouponText() {
		try {

			LinkedList<String> wordList = new LinkedList<String>();
			wordList.add("JUMP");
			wordList.add("HIGH");

			// Called for its validation: a bad minimum purchase throws and is handled by the catch
			// below.
			txtRewardCodeAmountMinimumPurchase.validateDouble();

			LinkedHashSet<Integer> itemIds = null;

			if (cboDiscountType.getSelectedHBObjectId() == 2) {
				itemIds = new LinkedHashSet<>();
				for (Integer i : tableRewardCouponItems.getIdsFromObjects()) {
					itemIds.add(i);
				}
			}

			Double amount = txtRewardCodeAmountDiscount.validateDouble();
			Integer type = cboDiscountType.getSelectedHBObjectId();
			// A percent entry for types 0 and 2, such as 15, becomes 0.15; type 1 dollar amounts
			// stay as typed.
			if (type != 1) {
				amount = amount / 100.0;
			}

			// The sample uses the program that the account currently points to, looked up through
			// the factory.
			RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(user.getAccount().getRewardsProgramId());
			Coupon c = RewardsProgramFactory.getCouponForAccount(rp, user.getAccount());
			String text = RewardsProgramFactory.getSampleTextForCoupon(user.getAccount(), c, txtCouponText.getText());
			
			lblCouponTextExample.setText(true, "Example SMS Coupon: " + text + " " + SMSModule.getSegmentString(text, false));

		} catch (ExceptionSaveProblem e) {
			lblCouponTextExample.setText(true, "Fix errors to view sample...");
		}
	}

	/**
	 * Lays out every control with absolute bounds on null layouts; with no layout manager, a
	 * component added without setBounds has zero size and does not show. It also creates the
	 * reward minimum purchase field and the OK and Cancel buttons.
	 */
	private void buildGUI() {
		setTitle("Setup Rewards Program");
		setBounds(100, 100, 1226, 949);
		this.setContentPane(contentPane);
		contentPane.setLayout(null);

		// OK goes through okSelected, which closes the dialog only after a successful save.
		HBButton btnOk = new HBButton("OK");
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okSelected();
			}
		});
		btnOk.setBounds(1053, 841, 136, 48);
		contentPane.add(btnOk);

		// Cancel clears the program before closing.
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setBounds(907, 841, 136, 48);
		contentPane.add(btnCancel);

		cbActive.setHorizontalAlignment(SwingConstants.LEFT);
		cbActive.setVerticalAlignment(SwingConstants.TOP);
		cbActive.setBounds(23, 92, 202, 20);
		contentPane.add(cbActive);

		cbAllowRewardsOnDiscountedItems.setHorizontalAlignment(SwingConstants.LEFT);
		cbAllowRewardsOnDiscountedItems.setVerticalAlignment(SwingConstants.TOP);
		cbAllowRewardsOnDiscountedItems.setBounds(23, 115, 284, 20);
		contentPane.add(cbAllowRewardsOnDiscountedItems);

		txtPointsNeededForReward.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtPointsNeededForReward.setBounds(299, 200, 117, 42);
		contentPane.add(txtPointsNeededForReward);
		txtPointsNeededForReward.setColumns(10);

		txtPointsMultiplier.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtPointsMultiplier.setBounds(70, 200, 117, 42);
		contentPane.add(txtPointsMultiplier);
		txtPointsMultiplier.setColumns(10);

		lblType.setBounds(197, 200, 92, 42);
		contentPane.add(lblType);
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblPointsMultiplier = new HBLabel(true, true, "Points<br>Per $");
		lblPointsMultiplier.setVerticalAlignment(SwingConstants.TOP);
		lblPointsMultiplier.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPointsMultiplier.setBounds(23, 200, 37, 42);
		contentPane.add(lblPointsMultiplier);

		Utils.setDefaultButton(btnOk);

		// Welcome coupon panel: a fixed dollar amount off a minimum purchase, valid for a number
		// of days. okSelected always saves it as type 1.
		HBPanel panelWelcome = new HBPanel("Welcome Coupon", true);
		panelWelcome.setLayout(null);
		panelWelcome.setBounds(611, 253, 578, 176);
		contentPane.add(panelWelcome);

		cboWelcomeCouponStartDays.setBounds(287, 114, 115, 42);
		panelWelcome.add(cboWelcomeCouponStartDays);

		HBLabel label4 = new HBLabel(true, true, "$");
		label4.setFontSize(25);
		label4.setHorizontalAlignment(SwingConstants.LEFT);
		label4.setBounds(23, 61, 19, 42);
		panelWelcome.add(label4);

		txtWelcomeCodeAmountDiscount.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtWelcomeCodeAmountDiscount.setColumns(10);
		txtWelcomeCodeAmountDiscount.setBounds(42, 61, 103, 42);
		panelWelcome.add(txtWelcomeCodeAmountDiscount);

		txtWelcomeCodeAmountMinimumPurchase.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtWelcomeCodeAmountMinimumPurchase.setColumns(10);
		txtWelcomeCodeAmountMinimumPurchase.setBounds(234, 61, 103, 42);
		panelWelcome.add(txtWelcomeCodeAmountMinimumPurchase);

		// The placeholder "00" stays if the loaded program has no welcome expiry, because
		// loadRewardsProgram sets this field only for a non-null value.
		txtDaysWelcomeRewardIsValidFor.setText("00");
		txtDaysWelcomeRewardIsValidFor.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtDaysWelcomeRewardIsValidFor.setColumns(10);
		txtDaysWelcomeRewardIsValidFor.setBounds(449, 113, 46, 42);
		panelWelcome.add(txtDaysWelcomeRewardIsValidFor);

		HBLabel label_2 = new HBLabel("off a $");
		label_2.setHorizontalAlignment(SwingConstants.LEFT);
		label_2.setFontSize(25);
		label_2.setBounds(155, 60, 79, 42);
		panelWelcome.add(label_2);

		HBLabel label_3 = new HBLabel("minimum purchase");
		label_3.setHorizontalAlignment(SwingConstants.LEFT);
		label_3.setFontSize(25);
		label_3.setBounds(345, 60, 221, 42);
		panelWelcome.add(label_3);

		HBLabel label_1 = new HBLabel("Coupon is valid starting tomorrow for");
		label_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1.setFontSize(25);
		label_1.setBounds(23, 114, 421, 42);
		panelWelcome.add(label_1);

		HBLabel label_4 = new HBLabel("days");
		label_4.setBounds(505, 112, 58, 42);
		panelWelcome.add(label_4);
		label_4.setHorizontalAlignment(SwingConstants.LEFT);
		label_4.setFontSize(25);

		// Ticking or clearing the checkbox switches whether the welcome fields can be edited.
		cbWelcomeRewardActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleWelcomeText();
			}
		});
		// Starts unchecked; loadRewardsProgram then sets the stored value and calls
		// toggleWelcomeText to match.
		cbWelcomeRewardActive.setSelected(false);
		cbWelcomeRewardActive.setBounds(23, 30, 212, 23);
		panelWelcome.add(cbWelcomeRewardActive);
		
		cbWelcomeRewardSendAsMMS.setBounds(460, 32, 103, 21);
		panelWelcome.add(cbWelcomeRewardSendAsMMS);
		
		cbRequireTextConsentForRewards.setBounds(23, 138, 460, 23);
		contentPane.add(cbRequireTextConsentForRewards);
		
		cbRequireEmailConsentForRewards.setBounds(23, 164, 351, 23);
		contentPane.add(cbRequireEmailConsentForRewards);

		// Reward coupon panel holding the type, amount, minimum purchase, optional maximum dollar
		// value, item list, custom message and sample text.
		HBPanel panel = new HBPanel("Reward Coupon", true);
		panel.setLayout(null);
		panel.setBounds(23, 253, 578, 440);
		contentPane.add(panel);

		cboRewardCouponStartDays.setBounds(274, 331, 146, 42);
		panel.add(cboRewardCouponStartDays);

		txtRewardCodeAmountDiscount.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtRewardCodeAmountDiscount.setColumns(10);
		txtRewardCodeAmountDiscount.setBounds(32, 78, 66, 42);
		panel.add(txtRewardCodeAmountDiscount);

		// Created here rather than at its declaration, so it exists only after buildGUI has run.
		txtRewardCodeAmountMinimumPurchase = new HBTextField("Reward minimum purchase", 0.01, null, false, false, true);
		txtRewardCodeAmountMinimumPurchase.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtRewardCodeAmountMinimumPurchase.setColumns(10);
		txtRewardCodeAmountMinimumPurchase.setBounds(457, 78, 109, 42);
		panel.add(txtRewardCodeAmountMinimumPurchase);

		txtDaysRewardIsValidFor.setHorizontalAlignment(SwingConstants.CENTER);
		txtDaysRewardIsValidFor.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtDaysRewardIsValidFor.setColumns(10);
		txtDaysRewardIsValidFor.setBounds(457, 331, 46, 42);
		panel.add(txtDaysRewardIsValidFor);

		HBLabel label_8 = new HBLabel("Coupon is valid starting");
		label_8.setHorizontalAlignment(SwingConstants.LEFT);
		label_8.setFontSize(25);
		label_8.setBounds(10, 331, 446, 42);
		panel.add(label_8);

		HBLabel label_9 = new HBLabel("days");
		label_9.setHorizontalAlignment(SwingConstants.LEFT);
		label_9.setFontSize(25);
		label_9.setBounds(508, 331, 58, 42);
		panel.add(label_9);

		lblMinimumPurchase.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinimumPurchase.setFontSize(18);
		lblMinimumPurchase.setBounds(300, 78, 156, 42);
		panel.add(lblMinimumPurchase);

		HBLabel lblOffA_1_1 = new HBLabel("Coupon Type");
		lblOffA_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_1_1.setFontSize(25);
		lblOffA_1_1.setBounds(10, 25, 156, 42);
		panel.add(lblOffA_1_1);

		lblAmount.setHorizontalAlignment(SwingConstants.LEFT);
		lblAmount.setFontSize(25);
		lblAmount.setBounds(10, 78, 26, 42);
		panel.add(lblAmount);

		HBLabel label_8_2 = new HBLabel("for");
		label_8_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_8_2.setFontSize(25);
		label_8_2.setBounds(418, 331, 38, 42);
		panel.add(label_8_2);

		cboDiscountType.setBounds(165, 25, 401, 42);
		panel.add(cboDiscountType);

		// Scroll pane for the item table; typeChanged shows it only for item coupons.
		scrollPane.setBounds(10, 203, 302, 120);
		panel.add(scrollPane);

		// The add and remove buttons edit the item table, and each refreshes the sample
		// afterwards.
		btnRewardsCouponItemAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemAdd(tableRewardCouponItems);
			}
		});
		btnRewardsCouponItemAdd.setBounds(322, 203, 38, 42);
		panel.add(btnRewardsCouponItemAdd);

		btnRewardsCouponItemRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemRemove(tableRewardCouponItems);
			}
		});
		btnRewardsCouponItemRemove.setBounds(322, 256, 38, 42);
		panel.add(btnRewardsCouponItemRemove);
		// scrollPane_1 is a field initialized at its declaration, so it already exists here even
		// though it is declared further down the class.
		scrollPane_1.setBounds(370, 203, 198, 119);

		panel.add(scrollPane_1);

		// The custom coupon message area wraps at word boundaries; okSelected trims its text
		// before saving.
		txtCouponText.setWrapStyleWord(true);
		txtCouponText.setLineWrap(true);
		txtCouponText.setFont(new Font("Consolas", Font.PLAIN, 20));
		scrollPane_1.setViewportView(txtCouponText);

		lblCouponTextExample.setVerticalAlignment(SwingConstants.TOP);
		lblCouponTextExample.setHorizontalAlignment(SwingConstants.LEFT);
		// Sample SMS label, rewritten by updateCouponText.
		lblCouponTextExample.setBounds(10, 373, 556, 53);
		lblCouponTextExample.setFontColorToYellow();
		panel.add(lblCouponTextExample);

		HBLabel lblNewLabel = new HBLabel("Custom Coupon Message");
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setBounds(370, 184, 198, 21);
		panel.add(lblNewLabel);
		lblItemsGettingDiscount.setVerticalAlignment(SwingConstants.TOP);
		lblItemsGettingDiscount.setFontColorToYellow();
		lblItemsGettingDiscount.setBounds(10, 184, 198, 21);
		panel.add(lblItemsGettingDiscount);
		lblRewardCodeMaxDiscountValue.setHorizontalAlignment(SwingConstants.LEFT);
		lblRewardCodeMaxDiscountValue.setFontSize(18);
		lblRewardCodeMaxDiscountValue.setBounds(274, 131, 182, 42);
		
		panel.add(lblRewardCodeMaxDiscountValue);
		txtRewardCouponDiscountMaximum.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtRewardCouponDiscountMaximum.setColumns(10);
		txtRewardCouponDiscountMaximum.setBounds(457, 131, 109, 42);
		
		panel.add(txtRewardCouponDiscountMaximum);
		lblPercentOffOrOff.setHorizontalAlignment(SwingConstants.LEFT);
		lblPercentOffOrOff.setFontSize(25);
		lblPercentOffOrOff.setBounds(101, 77, 73, 42);
		
		panel.add(lblPercentOffOrOff);
		cbSendAsMMS.setBounds(10, 156, 103, 21);
		
		panel.add(cbSendAsMMS);
		
		// Customer data panel: its settings are saved to RewardsProgramCustomerData, not to the
		// rewards program.
		HBPanel panel_1 = new HBPanel("Gather Customer Data", true);
		panel_1.setLayout(null);
		panel_1.setBounds(611, 440, 578, 253);
		
		contentPane.add(panel_1);
		
		// Each question-mark button shows the help text for its question id: 0 birthday, 1
		// anniversary, 2 spouse birthday, 3 mother or father, 6 Instagram.
		HBButton btnQuestionInstagram = new HBButton("?");
		btnQuestionInstagram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(6);
			}
		});
		btnQuestionInstagram.setSmallButton();
		btnQuestionInstagram.setBounds(213, 218, 21, 20);
		
		panel_1.add(btnQuestionInstagram);
		cbCustomerDataModuleActive.setHorizontalAlignment(SwingConstants.LEFT);
		cbCustomerDataModuleActive.setBounds(20, 66, 243, 20);
		
		panel_1.add(cbCustomerDataModuleActive);
		HBLabel label_8_1 = new HBLabel(true, false, "This module will ask customers questions on each visit so we can build a profile on them for future marketing campaigns and demographics. ");
		label_8_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_8_1.setBounds(19, 21, 549, 38);
		
		panel_1.add(label_8_1);
		
		// The run of blanks in this text leaves room for txtDaysBetweenQuestions, which is placed
		// over it at x 54.
		HBLabel label_8_1_1 = new HBLabel("Wait                  days in between questions so that you aren't bothering the customer.");
		label_8_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_8_1_1.setBounds(20, 93, 549, 20);
		
		panel_1.add(label_8_1_1);
		
		txtDaysBetweenQuestions.setHorizontalAlignment(SwingConstants.CENTER);
		txtDaysBetweenQuestions.setFont(new Font("Tahoma", Font.PLAIN, 14));
		txtDaysBetweenQuestions.setColumns(10);
		txtDaysBetweenQuestions.setBounds(54, 93, 61, 20);
		
		panel_1.add(txtDaysBetweenQuestions);
		cbCustomerDataModuleBirthday.setHorizontalAlignment(SwingConstants.LEFT);
		cbCustomerDataModuleBirthday.setBounds(20, 126, 137, 20);
		
		panel_1.add(cbCustomerDataModuleBirthday);
		cbCustomerDataModuleAnniversary.setHorizontalAlignment(SwingConstants.LEFT);
		
		cbCustomerDataModuleAnniversary.setBounds(20, 149, 159, 20);
		
		panel_1.add(cbCustomerDataModuleAnniversary);
		cbCustomerDataModuleSpouseBirthday.setHorizontalAlignment(SwingConstants.LEFT);
		cbCustomerDataModuleSpouseBirthday.setBounds(20, 172, 459, 20);
		
		panel_1.add(cbCustomerDataModuleSpouseBirthday);
		cbCustomerDataModuleMotherFather.setHorizontalAlignment(SwingConstants.LEFT);
		cbCustomerDataModuleMotherFather.setBounds(20, 195, 192, 20);
		
		panel_1.add(cbCustomerDataModuleMotherFather);
		cbCustomerDataModuleInstagram.setHorizontalAlignment(SwingConstants.LEFT);
		cbCustomerDataModuleInstagram.setBounds(20, 218, 194, 20);
		
		panel_1.add(cbCustomerDataModuleInstagram);
		HBButton btnQuestionBirthday = new HBButton("?");
		btnQuestionBirthday.setSmallButton();
		btnQuestionBirthday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(0);
			}
		});
		btnQuestionBirthday.setBounds(162, 126, 21, 20);
		
		panel_1.add(btnQuestionBirthday);
		HBButton btnQuestionAnniv = new HBButton("?");
		btnQuestionAnniv.setSmallButton();
		btnQuestionAnniv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(1);
			}
		});
		btnQuestionAnniv.setBounds(183, 149, 21, 20);
		
		panel_1.add(btnQuestionAnniv);
		HBButton btnQuestionSpouseBirthday = new HBButton("?");
		btnQuestionSpouseBirthday.setSmallButton();
		btnQuestionSpouseBirthday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(2);
			}
		});
		btnQuestionSpouseBirthday.setBounds(483, 172, 21, 20);
		
		panel_1.add(btnQuestionSpouseBirthday);
		HBButton btnQuestionMotherFather = new HBButton("?");
		btnQuestionMotherFather.setSmallButton();
		btnQuestionMotherFather.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showHelp(3);
			}
		});
		btnQuestionMotherFather.setBounds(213, 195, 21, 20);
		
		panel_1.add(btnQuestionMotherFather);
		cbAutomaticallySendAllCoupons.setVerticalAlignment(SwingConstants.TOP);
		cbAutomaticallySendAllCoupons.setHorizontalAlignment(SwingConstants.LEFT);
		// Placed at the top level rather than in the reward panel, yet typeChanged locks it for
		// types 0 and 2.
		cbAutomaticallySendAllCoupons.setBounds(611, 115, 235, 66);
		
		contentPane.add(cbAutomaticallySendAllCoupons);
		HBLabel lblType_1 = new HBLabel(true, true, "Max Points<br>Accumulation");
		lblType_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType_1.setBounds(854, 119, 92, 42);
		
		contentPane.add(lblType_1);
		txtMaxAccumulationOfPoints.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtMaxAccumulationOfPoints.setColumns(10);
		txtMaxAccumulationOfPoints.setBounds(956, 119, 117, 42);
		
		contentPane.add(txtMaxAccumulationOfPoints);
		
		HBLabel lblOffA_1_1_1 = new HBLabel("Name");
		lblOffA_1_1_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblOffA_1_1_1.setFontSize(25);
		lblOffA_1_1_1.setBounds(23, 40, 156, 42);
		
		contentPane.add(lblOffA_1_1_1);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtName.setBounds(105, 43, 968, 42);
		
		contentPane.add(txtName);
	}

	/**
	 * Drops the selected row and refreshes the sample. The table is a parameter, so the method is
	 * not tied to one particular table.
	 */
	protected void itemRemove(HBTable table) {
		table.removeSelectedRow();
		updateCouponText();
	}

	/**
	 * Opens DialogFindItem with the brand used last, then appends each non-null item it returns
	 * and refreshes the sample. lastBrand is updated only when at least one item comes back, so an
	 * empty pick keeps the previous brand.
	 */
	protected void itemAdd(HBTable table) {
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		for (HBItem c : d.getItems()) {
			lastBrand = d.getSelectedBrandId();
			if (c != null) {
				table.addRow(c);
			}
		}		
		updateCouponText();
	}
	
	/**
	 * Looks up the explanation for a customer data question by its id and shows it in an
	 * information box.
	 */
	protected void showHelp(int questionId) {
		Utils.showMessageInformation(this, RewardsProgramCustomerData.getMessage(questionId));
	}

	/**
	 * When no welcome coupon is sent, the welcome amount, minimum and expiry fields become
	 * read-only and the MMS box is disabled. Their values remain, and okSelected still validates
	 * and saves them.
	 */
	protected void toggleWelcomeText() {
		boolean sendingWelcomeText = cbWelcomeRewardActive.isSelected();
		txtWelcomeCodeAmountDiscount.setEditable(sendingWelcomeText);
		txtWelcomeCodeAmountMinimumPurchase.setEditable(sendingWelcomeText);
		txtDaysWelcomeRewardIsValidFor.setEditable(sendingWelcomeText);
		cbWelcomeRewardSendAsMMS.setEnabled(sendingWelcomeText);
	}

	/**
	 * Brand id last chosen in DialogFindItem; null until the first pick.
	 */
	private Integer lastBrand = null;	
    private final JScrollPane scrollPane_1 = new JScrollPane();

	/**
	 * Copies the program into the controls, converting stored fractions into percentages. It then
	 * loads the customer data settings, which come from RewardsProgramCustomerData rather than
	 * from the program.
	 */
	private void loadRewardsProgram() {
		// A missing program becomes a fresh RewardsProgram, so a new program is edited from its
		// default values and okSelected can still read its id and default flag.
		if (rewardsProgram == null) {
			rewardsProgram = new RewardsProgram();
		}		
		if (rewardsProgram != null) {

			txtName.setText(rewardsProgram.getName());
			cbSendAsMMS.setSelected(rewardsProgram.sendAsMMS());
			cbActive.setSelected(rewardsProgram.isActive());
			txtPointsNeededForReward.setText(String.valueOf(rewardsProgram.getPointsNeededForReward()));
			txtPointsMultiplier.setText(String.valueOf(rewardsProgram.getPointsMultiplier()));
			cbAllowRewardsOnDiscountedItems.setSelected(rewardsProgram.isAllowRewardsOnDiscountedItems());
			cbRequireEmailConsentForRewards.setSelected(rewardsProgram.isRequireEmailConsentForRewards());
			cbRequireTextConsentForRewards.setSelected(rewardsProgram.isRequireTextConsentForRewards());
			cbAutomaticallySendAllCoupons.setSelected(rewardsProgram.isAutomaticallySendAllCoupons());
			
			// With no stored limit, the field defaults to three times the points needed; for
			// example, 100 points needed shows 300.
			Integer maxPointsAccumulation = rewardsProgram.getMaxAccumulationOfPoints();
			if (maxPointsAccumulation == null) {
				maxPointsAccumulation = rewardsProgram.getPointsNeededForReward() * 3;
			}
			txtMaxAccumulationOfPoints.setObject(maxPointsAccumulation);
			// The type is chosen by index, while the start days below are chosen by id.
			cboDiscountType.setSelectedIndex(rewardsProgram.getRewardCouponDiscountType());
			cboRewardCouponStartDays.setSelectedHBObjectId(rewardsProgram.getRewardCouponStartDays());

			Double rewardCouponAmountDiscount = rewardsProgram.getRewardCouponAmountDiscount();
			// Percent types (0 and 2) are stored as fractions and shown as percentages, e.g. 0.15
			// shows as 15. okSelected divides by 100 to reverse this.
			if (rewardsProgram.getRewardCouponDiscountType() == 0 || rewardsProgram.getRewardCouponDiscountType() == 2) {
				rewardCouponAmountDiscount = (rewardCouponAmountDiscount * 100.0);
			}
			txtRewardCodeAmountDiscount.setObject(rewardCouponAmountDiscount);
			if (rewardsProgram.getRewardCouponDiscountMaximum() != null) {
				txtRewardCouponDiscountMaximum.setText(String.valueOf(rewardsProgram.getRewardCouponDiscountMaximum()));
			}
			
			if (rewardsProgram.getRewardCouponAmountMinimumPurchase() != null) {
				txtRewardCodeAmountMinimumPurchase.setText(String.valueOf(rewardsProgram.getRewardCouponAmountMinimumPurchase()));
			}
			if (rewardsProgram.getRewardCouponDaysUntilExpires() != null) {
				txtDaysRewardIsValidFor.setText(String.valueOf(rewardsProgram.getRewardCouponDaysUntilExpires()));
			}
			// Item ids become table rows only for item coupons, each looked up in the local
			// database; for other types the set is not used.
			LinkedHashSet<Integer> ids = rewardsProgram.getRewardCouponItemId();
			if (rewardsProgram.getRewardCouponDiscountType() == 2) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				for (Integer id : ids) {
					HBItem hbi = db.itemGetFromId(id);
					tableRewardCouponItems.addRow(hbi);
				}
			}

			txtCouponText.setText(rewardsProgram.getRewardCouponText());

			cboWelcomeCouponStartDays.setSelectedHBObjectId(rewardsProgram.getWelcomeCouponStartDays());
			cbWelcomeRewardActive.setSelected(rewardsProgram.isWelcomeCouponActive());
			cbWelcomeRewardSendAsMMS.setSelected(rewardsProgram.isWelcomeCouponSendAsMMS());
			
			txtWelcomeCodeAmountDiscount.setText(String.valueOf(rewardsProgram.getWelcomeCouponAmountDiscount()));

			if (rewardsProgram.getWelcomeCouponAmountMinimumPurchase() != null) {
				txtWelcomeCodeAmountMinimumPurchase.setText(String.valueOf(rewardsProgram.getWelcomeCouponAmountMinimumPurchase()));
			}
			if (rewardsProgram.getWelcomeCouponDaysUntilExpires() != null) {
				txtDaysWelcomeRewardIsValidFor.setText(String.valueOf(rewardsProgram.getWelcomeCouponDaysUntilExpires()));
			}
			// Applies the welcome checkbox state to the welcome fields once they have been filled.
			toggleWelcomeText();
		}

		// Customer data settings are read from static accessors and do not depend on which program
		// is being edited.
		cbCustomerDataModuleActive.setSelected(RewardsProgramCustomerData.isActive());
		cbCustomerDataModuleBirthday.setSelected(RewardsProgramCustomerData.askForBirthday());
		cbCustomerDataModuleAnniversary.setSelected(RewardsProgramCustomerData.askForAnniversary());
		cbCustomerDataModuleSpouseBirthday.setSelected(RewardsProgramCustomerData.askForSpouseBirthday());
		cbCustomerDataModuleMotherFather.setSelected(RewardsProgramCustomerData.askForMotherFather());
		cbCustomerDataModuleInstagram.setSelected(RewardsProgramCustomerData.askForInstagram());
		txtDaysBetweenQuestions.setObject(RewardsProgramCustomerData.getDaysBetweenQuestions());

	}

	/**
	 * Reads and validates each control; the first ExceptionSaveProblem stops the save, shows an
	 * error and leaves the dialog open. On success it stores a new RewardsProgram built from the
	 * form, reloads the factory, writes the customer data settings and closes.
	 */
	private void okSelected() {
		try {
			boolean active = cbActive.isSelected();
			boolean sendAsMMS = cbSendAsMMS.isSelected();
			boolean allowRewardsOnDiscountedItems = cbAllowRewardsOnDiscountedItems.isSelected();
			Integer pointsNeededForReward = txtPointsNeededForReward.validateInteger();
			Double pointsMultiplier = txtPointsMultiplier.validateDouble();
			boolean requireTextConsentForRewards = cbRequireTextConsentForRewards.isSelected();
			boolean requireEmailConsentForRewards = cbRequireEmailConsentForRewards.isSelected();
			boolean automaticallySendAllCoupons = cbAutomaticallySendAllCoupons.isSelected();
			Integer maxAccumulationOfPoints = txtMaxAccumulationOfPoints.validateInteger();
			Integer rewardsCouponDiscountType = cboDiscountType.getSelectedHBObjectId();
			Integer rewardCouponStartDays = cboRewardCouponStartDays.getSelectedObjectId();
			Integer rewardCouponDaysUntilExpires = txtDaysRewardIsValidFor.validateInteger();
			Double rewardCouponAmountDiscount = txtRewardCodeAmountDiscount.validateDouble();
			Double rewardCouponDiscountMaximum = txtRewardCouponDiscountMaximum.validateDouble();
			Double rewardCouponAmountMinimumPurchase = txtRewardCodeAmountMinimumPurchase.validateDouble();
			String rewardCouponItemId = null;
			// An item coupon needs at least one item. The ids are joined with commas, so items 12
			// and 40 give "12,40".
			if (rewardsCouponDiscountType.equals(2)) {
				if (tableRewardCouponItems.getRowCount() == 0) {
					throw new ExceptionSaveProblem("Must select at least one item for the coupon.");
				}
				rewardCouponItemId = Utils.convertCollectionToString(tableRewardCouponItems.getIdsFromObjects(), ",");
			}

			// Percent entries go back to fractions, so 15 becomes 0.15 for types 0 and 2; type 1
			// dollar amounts are kept as entered.
			if (rewardsCouponDiscountType != 1) {
				rewardCouponAmountDiscount = rewardCouponAmountDiscount / 100.0;
			}
			String rewardCouponText = txtCouponText.getText().trim();

			// The welcome coupon is always a dollar discount (type 1), with no item list and no
			// custom text.
			Integer welcomeCouponDiscountType = 1;
			Integer welcomeCouponStartDays = cboWelcomeCouponStartDays.getSelectedObjectId();
			Integer welcomeCouponDaysUntilExpires = txtDaysWelcomeRewardIsValidFor.validateInteger();
			Double welcomeCouponAmountDiscount = txtWelcomeCodeAmountDiscount.validateDouble();
			Double welcomeCouponAmountMinimumPurchase = txtWelcomeCodeAmountMinimumPurchase.validateDouble();
			String welcomeCouponItemId = null;
			String welcomeCouponText = null;

			boolean welcomeCouponActive = cbWelcomeRewardActive.isSelected();
			boolean welcomeCouponSendAsMMS = cbWelcomeRewardSendAsMMS.isSelected();

			// Carries over the loaded program's id and default flag; every other value comes from
			// the form.
			rewardsProgram = new RewardsProgram(rewardsProgram.getId(), txtName.validateString(), active, sendAsMMS,
					pointsNeededForReward, pointsMultiplier, allowRewardsOnDiscountedItems, requireEmailConsentForRewards,
					requireTextConsentForRewards, automaticallySendAllCoupons, maxAccumulationOfPoints,
					rewardsCouponDiscountType, rewardCouponStartDays, rewardCouponDaysUntilExpires,
					rewardCouponAmountDiscount, rewardCouponDiscountMaximum, rewardCouponAmountMinimumPurchase, rewardCouponItemId,
					rewardCouponText, welcomeCouponActive, welcomeCouponSendAsMMS, welcomeCouponDiscountType,
					welcomeCouponStartDays, welcomeCouponDaysUntilExpires, welcomeCouponAmountDiscount,
					welcomeCouponAmountMinimumPurchase, welcomeCouponItemId, welcomeCouponText,
					rewardsProgram.isDefault());
			rewardsProgram.updateOrInsert(db);

			// Reloads the factory's programs so later lookups, including the sample text, use the
			// saved values.
			RewardsProgramFactory.reloadRewardsProgram();
			
			// Customer data settings are written after the program has been stored, so a bad
			// days-between-questions value is reported only after the program is already saved.
			RewardsProgramCustomerData.setActive(cbCustomerDataModuleActive.isSelected());
			Integer daysBetweenQuestions = txtDaysBetweenQuestions.validateInteger();
			RewardsProgramCustomerData.setDaysBetweenQuestions(daysBetweenQuestions);
			RewardsProgramCustomerData.setAskForBirthday(cbCustomerDataModuleBirthday.isSelected());
			RewardsProgramCustomerData.setAskForAnniversary(cbCustomerDataModuleAnniversary.isSelected());
			RewardsProgramCustomerData.setAskForSpouseBirthday(cbCustomerDataModuleSpouseBirthday.isSelected());
			RewardsProgramCustomerData.setAskForMotherFather(cbCustomerDataModuleMotherFather.isSelected());
			RewardsProgramCustomerData.setAskForInstagram(cbCustomerDataModuleInstagram.isSelected());

			
			// Reached only on success; a caught error leaves the dialog open for correction.
			super.close();

		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Discards the edits and nulls the program so getRewardsProgram signals that nothing was
	 * saved.
	 */
	protected void cancel() {
		rewardsProgram = null;
		super.close();
	}

	/**
	 * Returns null after Cancel and the stored program after OK.
	 */
	public RewardsProgram getRewardsProgram() {
		return rewardsProgram;
	}

	/**
	 * Table callbacks required by CallbackHBTable; the coupon item table needs no reaction to
	 * selection, clicks or drag and drop, so all four are empty.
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
