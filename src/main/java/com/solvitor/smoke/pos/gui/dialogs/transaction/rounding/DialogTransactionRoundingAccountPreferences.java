/*
 * Edits an account's change-rounding preferences in a dialog with separate cash and credit
 * columns. For each payment side, one button group picks the amount to round up to, and another
 * picks where the rounded amount goes: the customer's virtual gift card or a charity account read
 * from properties. The constructor builds the layout, then gives each button a numeric id and
 * groups it, then selects the account's stored ids. This order matters because selection works
 * through the ids assigned in setupGUI. Save copies the four selected ids back onto the account,
 * writes it to the database and closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.rounding;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogTransactionRoundingAccountPreferences extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -3499704158074694970L;

	
	/**
	 * The account being edited; save mutates this same object and getAccount hands it back.
	 */
	private HBAccount account = null;

	private HBLabel lblTitle = new HBLabel("NOT SETUP YET.");

	private HBButton btnRoundingNoneCash = new HBButton("Don't Round Up");
	private HBButton btnRounding1Cash  = new HBButton("Round to<br>Next $1");
	private HBButton btnRounding5Cash  = new HBButton("Round to<br>Next $5");
	private HBButton btnRounding10Cash  = new HBButton("Round to<br>Next $10");
	private HBButton btnRounding20Cash  = new HBButton("Round to<br>Next $20");
	
	private HBButton btnRoundingVirtualGiftCardCustomerCash  = new HBButton("Customer<br>Virtual<br>Gift Card");
	/**
	 * Field initializers run in textual order, so this calls getCharityName before the charityName
	 * and charityAccountId initializers further down have run.
	 */
	private HBButton btnRoundingVirtualGiftCardCharityCash  = new HBButton(getCharityName());

	private HBButton btnRoundingNoneCredit = new HBButton("Don't Round Up");
	private HBButton btnRounding1Credit  = new HBButton("Round to<br>Next $1");
	private HBButton btnRounding5Credit  = new HBButton("Round to<br>Next $5");
	private HBButton btnRounding10Credit  = new HBButton("Round to<br>Next $10");
	private HBButton btnRounding20Credit  = new HBButton("Round to<br>Next $20");
	
	private HBButton btnRoundingVirtualGiftCardCustomerCredit  = new HBButton("Customer<br>Virtual<br>Gift Card");
	/**
	 * Reuses the name cached by the previous initializer.
	 */
	private HBButton btnRoundingVirtualGiftCardCharityCredit  = new HBButton(getCharityName());
	
	private Color c = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
	private HBButtonGroupForHBButtonNew bgRoundToAmountCash = new HBButtonGroupForHBButtonNew("Round to Amount - Cash", null, c, true);
	private HBButtonGroupForHBButtonNew bgMethodCash = new HBButtonGroupForHBButtonNew("Method - Cash", null, c, true);
	private HBButtonGroupForHBButtonNew bgRoundToAmountCredit = new HBButtonGroupForHBButtonNew("Round to Amount - Credit", null, c, true);
	private HBButtonGroupForHBButtonNew bgMethodCredit = new HBButtonGroupForHBButtonNew("Method - Credit", null, c, true); 
	
	private final HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Font size for the Cash and Credit headings; fontSizeApplyToAndButtons is used for the "Apply
	 * amount to..." labels and the group font sizes.
	 */
	private int fontSizeCashCredit = 30;
	private int fontSizeApplyToAndButtons = 18;

	public DialogTransactionRoundingAccountPreferences(HBUser user, HBAccount account) throws ExceptionSmokeBasic {
		super(user);
		this.account = account;
		// Checked before any GUI work, because setupGUI, load and getCharityName's caller chain
		// all depend on a real account.
		if (account == null)
			throw new ExceptionSmokeBasic("Failed to load account!");
		// The explicit null initializers of charityName and charityAccountId ran after the button
		// initializers and cleared the cached values, so this call looks the charity account up
		// again.
		getCharityName();
		buildGUI();
		setupGUI();
		load();
	}
	
	
	private void setupGUI() throws ExceptionSmokeBasic {
		// Runs after buildGUI has created and placed every button, so only ids, grouping,
		// visibility and default selections are set here.
		lblTitle.setText(true, "<center>" + account.toString() + "<br>Transaction Settings");
		
		
		// These ids double as the stored preference values: 0 means no rounding, and 1, 5, 10 and
		// 20 are the dollar step shown on each button.
		btnRoundingNoneCash.setButtonId(0);
		btnRounding1Cash.setButtonId(1);
		btnRounding5Cash.setButtonId(5);
		btnRounding10Cash.setButtonId(10);
		btnRounding20Cash.setButtonId(20);
		
		// In the method groups, id 1 is the customer's gift card and id 0 is the charity.
		btnRoundingVirtualGiftCardCustomerCash.setButtonId(1);
		btnRoundingVirtualGiftCardCharityCash.setButtonId(0);
		
		bgRoundToAmountCash.add(btnRounding1Cash);
		bgRoundToAmountCash.add(btnRounding5Cash);
		bgRoundToAmountCash.add(btnRounding10Cash);
		bgRoundToAmountCash.add(btnRounding20Cash);
		
		bgMethodCash.add(btnRoundingVirtualGiftCardCustomerCash);
		bgMethodCash.add(btnRoundingVirtualGiftCardCharityCash);
		
		
		
		btnRoundingNoneCredit.setButtonId(0);
		btnRounding1Credit.setButtonId(1);
		btnRounding5Credit.setButtonId(5);
		btnRounding10Credit.setButtonId(10);
		btnRounding20Credit.setButtonId(20);
		
		btnRoundingVirtualGiftCardCustomerCredit.setButtonId(1);
		btnRoundingVirtualGiftCardCharityCredit.setButtonId(0);
		
		bgRoundToAmountCredit.add(btnRounding1Credit);
		bgRoundToAmountCredit.add(btnRounding5Credit);
		bgRoundToAmountCredit.add(btnRounding10Credit);
		bgRoundToAmountCredit.add(btnRounding20Credit);
		
		bgMethodCredit.add(btnRoundingVirtualGiftCardCustomerCredit);
		bgMethodCredit.add(btnRoundingVirtualGiftCardCharityCredit);
		
		
		
		// When rounding is enforced for a payment type, the Don't Round Up button is hidden and
		// left out of its group, so that group offers only 1, 5, 10 and 20.
		if (enforceRounding(SMoKEMetaData.getPaymentTypeIDs().get("Cash"))) {
			btnRoundingNoneCash.setVisible(false);
		}else {
			btnRoundingNoneCash.setVisible(true);
			bgRoundToAmountCash.add(btnRoundingNoneCash);
		}
		
		if (enforceRounding(SMoKEMetaData.getPaymentTypeIDs().get("Credit Card [Retail]"))) {
			btnRoundingNoneCredit.setVisible(false);
		}else {
			btnRoundingNoneCredit.setVisible(true);
			bgRoundToAmountCredit.add(btnRoundingNoneCredit);
		}
		
		
		// Defaults of $1 and the customer gift card; load then replaces them with the account's
		// stored ids.
		bgRoundToAmountCash.setSwitchedButtonId(Integer.valueOf(1), false);
		bgMethodCash.setSwitchedButtonId(Integer.valueOf(1), false);
		
		bgRoundToAmountCredit.setSwitchedButtonId(Integer.valueOf(1), false);
		bgMethodCredit.setSwitchedButtonId(Integer.valueOf(1), false);
		
		
		bgRoundToAmountCash.setFontSize(fontSizeApplyToAndButtons);
		bgMethodCash.setFontSize(fontSizeApplyToAndButtons);
		
		bgRoundToAmountCredit.setFontSize(fontSizeApplyToAndButtons);
		bgMethodCredit.setFontSize(fontSizeApplyToAndButtons);
	}
	
	private void load() {
		// Each stored value is matched against the button ids set in setupGUI, so load must run
		// after it.
		bgRoundToAmountCash.setSwitchedButtonId(account.getRoundingPreferenceRoundToAmountCash(), false);
		bgMethodCash.setSwitchedButtonId(account.getRoundingPreferenceMethodCash(), false);
		
		bgRoundToAmountCredit.setSwitchedButtonId(account.getRoundingPreferenceRoundToAmountCredit(), false);
		bgMethodCredit.setSwitchedButtonId(account.getRoundingPreferenceMethodCredit(), false);
	}
	
	/**
	 * Maps a payment type id to its enforcement property. The cash id reads
	 * round_change_enforce_cash, and any other id, including the retail credit card id, reads
	 * round_change_enforce_credit.
	 */
	private boolean enforceRounding(int paymentType) {
		String property = "round_change_enforce_credit";
		// The map value unboxes to int here, so the ids are compared by value, not by reference.
		if (paymentType == SMoKEMetaData.getPaymentTypeIDs().get("Cash"))
			property = "round_change_enforce_cash";
		return SMoKEProperties.getBooleanValueFalseIfMissing(property);
	}
	
	
	private String charityName = null;
	private Integer charityAccountId = null;
	/**
	 * Resolves the charity's display name and caches it in charityName. The account id comes from
	 * the round_change_account property, and the name is that account's first name. If the
	 * property is missing or no account has that id, the name stays null, and the lookup runs
	 * again on the next call.
	 */
	private String getCharityName() {
		if(charityName == null) {
			HBAccount charityAccount = null;
			try {
				charityAccountId = SMoKEProperties.getIntegerValue("round_change_account");
				charityAccount = SmokeUtils.getDB().accountGetById(charityAccountId);
				if (charityAccount != null) {
					charityName = charityAccount.getFirstName();
				}
			}catch(ExceptionPropertyMissing epm) {
				// no charity account configured
			}
		}
		return charityName;
	}
	
	private void buildGUI() {
		setTitle("Round Change & Apply to Virtual Gift Card");
		setBounds(1, 1, 719, 727);
		// In this absolute layout, the cash column starts at x 17 and the credit column at x 431.
		// Each column is 264 wide: two 127-wide buttons with a 10 pixel gap between them.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		
		HBLabel lblCash = new HBLabel("Cash");
		lblCash.setVerticalAlignment(SwingConstants.TOP);
		lblCash.setHorizontalAlignment(SwingConstants.CENTER);
		lblCash.setFontSize(fontSizeCashCredit);
		lblCash.setBounds(17, 143, 264, 54);
		contentPane.add(lblCash);
		
		
		btnRoundingNoneCash.setBounds(17, 354, 264, 49);
		contentPane.add(btnRoundingNoneCash);
		
		
		btnRounding1Cash.setBounds(17, 208, 127, 62);
		contentPane.add(btnRounding1Cash);
		
		
		btnRounding5Cash.setBounds(154, 208, 127, 62);
		contentPane.add(btnRounding5Cash);
		
		
		btnRounding10Cash.setBounds(17, 281, 127, 62);
		contentPane.add(btnRounding10Cash);
		
		
		btnRounding20Cash.setBounds(154, 281, 127, 62);
		contentPane.add(btnRounding20Cash);
		
		
		
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(45);
		// The title spans both columns, from x 17 to 695, and is 121 high to fit its two html
		// lines at size 45.
		lblTitle.setBounds(17, 11, 678, 121);
		contentPane.add(lblTitle);
		
		HBLabel lblCredit = new HBLabel("Credit");
		lblCredit.setFontSize(fontSizeCashCredit);
		lblCredit.setVerticalAlignment(SwingConstants.TOP);
		lblCredit.setHorizontalAlignment(SwingConstants.CENTER);
		lblCredit.setBounds(431, 143, 264, 54);
		contentPane.add(lblCredit);
		
		
		btnRoundingVirtualGiftCardCustomerCash.setFontSize(18);
		btnRoundingVirtualGiftCardCustomerCash.setBounds(17, 465, 127, 107);
		contentPane.add(btnRoundingVirtualGiftCardCustomerCash);
		
		
		btnRoundingVirtualGiftCardCharityCash.setBounds(154, 465, 127, 107);
		contentPane.add(btnRoundingVirtualGiftCardCharityCash);
		
		
		HBLabel lblApplyCash = new HBLabel("Apply amount to...");
		lblApplyCash.setFontSize(fontSizeApplyToAndButtons);
		lblApplyCash.setBounds(17, 435, 264, 29);
		contentPane.add(lblApplyCash);
		
		
		btnRoundingNoneCredit.setBounds(431, 354, 264, 49);
		contentPane.add(btnRoundingNoneCredit);
		
		
		btnRounding1Credit.setBounds(431, 208, 127, 62);
		contentPane.add(btnRounding1Credit);
		
		
		btnRounding5Credit.setBounds(568, 208, 127, 62);
		contentPane.add(btnRounding5Credit);
		
		
		btnRounding10Credit.setBounds(431, 281, 127, 62);
		contentPane.add(btnRounding10Credit);
		
		
		btnRounding20Credit.setBounds(568, 281, 127, 62);
		contentPane.add(btnRounding20Credit);
		
		
		btnRoundingVirtualGiftCardCustomerCredit.setBounds(431, 465, 127, 107);
		contentPane.add(btnRoundingVirtualGiftCardCustomerCredit);
		
		
		btnRoundingVirtualGiftCardCharityCredit.setBounds(568, 465, 127, 107);
		contentPane.add(btnRoundingVirtualGiftCardCharityCredit);
		
		
		HBLabel lblApplyCredit = new HBLabel("Apply amount to...");
		lblApplyCredit.setFontSize(fontSizeApplyToAndButtons);
		lblApplyCredit.setBounds(431, 435, 264, 29);
		contentPane.add(lblApplyCredit);
		
		HBButton btnSavePreferences = new HBButton("Save Preferences");
		// Nothing is written to the account until this button is pressed; closing the dialog any
		// other way leaves the account unchanged.
		btnSavePreferences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSavePreferences.setBounds(17, 605, 678, 54);
		contentPane.add(btnSavePreferences);
		
		
		
	}
	
	protected void save() {
		// Each group's selected button id is stored as is; for example, choosing Round to Next $5
		// for cash stores 5.
		account.setRoundingPreferenceMethodCash(bgMethodCash.getSwitchedButtonId());
		account.setRoundingPreferenceMethodCredit(bgMethodCredit.getSwitchedButtonId());
		account.setRoundingPreferenceRoundToAmountCash(bgRoundToAmountCash.getSwitchedButtonId());
		account.setRoundingPreferenceRoundToAmountCredit(bgRoundToAmountCredit.getSwitchedButtonId());
		
		LOGGER.info("account.getRoundingPreferenceMethodCash = " + account.getRoundingPreferenceMethodCash());
		LOGGER.info("bgMethodCash.getSwitchedButtonId() = " + bgMethodCash.getSwitchedButtonId());
		System.out.println("account.getRoundingPreferenceMethodCredit = " + account.getRoundingPreferenceMethodCredit());
		LOGGER.info("bgMethodCredit.getSwitchedButtonId() = " + bgMethodCredit.getSwitchedButtonId());
		
		// Writes the account through the shared database handle; the dialog closes only after this
		// call returns.
		account.updateOrInsert(SmokeUtils.getDB());
		close();
	}
	
	/**
	 * Returns the account passed to the constructor, carrying any values save copied into it.
	 */
	public HBAccount getAccount() {
		return account;
	}

}
