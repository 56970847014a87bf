/*
 * Collects an adjustment amount, a choice of dollar or percentage mode, and a reason, then checks
 * them against a percentage limit and builds a discount tag. The constructor sets the limit, lays
 * out the components, registers the two mode buttons in a group with percentage selected, and runs
 * a label-only validation to show the current limit. OK runs full validation, and only a
 * successful pass hides the dialog, leaving the amount, tag and trimmed reason for the getters.
 * Cancel clears the amount and reason. Percentage amounts are stored as fractions, so an entry of
 * 15 is read back as 0.15.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogDiscount extends SMoKEDialogWithEscape {

	// =====================================================
	// Instance
	// =====================================================
	private static final long serialVersionUID = 6420171609808170897L;

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Result amount: null until a full validation succeeds, and null again after close or after a
	 * label-only pass.
	 */
	private Double discount = null;
	private String discountTag = null;
	/**
	 * Limit in percent units (15 means 15%); an accepted access override replaces it for the rest
	 * of the dialog's life.
	 */
	private Double maxDiscountPercentage = 0.0;
	private LinkedHashMap<Integer, TransactionItem> items = null;
	private String reason = null;

	/**
	 * Requests focus as soon as Swing makes it displayable.
	 */
	private JTextArea txtDiscountReason = new JTextArea() {
		private static final long serialVersionUID = 86609233096495119L;

		public void addNotify() {
			super.addNotify();
			requestFocus();
		}
	};

	private HBTextField txtDiscountAmount = new HBTextField(null, "Adjustment Amount", 3, true,
			false, true) {
		private static final long serialVersionUID = 7945505887653332829L;

		public void addNotify() {
			super.addNotify();
			requestFocus();
		}
	};

	private HBButton okButton = new HBButton("OK");
	private HBButton btnDollars1 = new HBButton("Dollars");
	private HBButton btnPercentage1 = new HBButton("Percentage");
	private HBLabel label = new HBLabel();

	// =====================================================
	// Constructors
	// =====================================================
	public DialogDiscount(HBUser user, LinkedHashMap<Integer, TransactionItem> items, boolean allowDollarDiscount) {
		// Disallows negative amounts, applies the user's own limit, and leaves the reason empty.
		this(user, items, allowDollarDiscount, false, true, null);
	}

	private boolean allowNegative = false;

	public DialogDiscount(HBUser user, LinkedHashMap<Integer, TransactionItem> items, boolean allowDollarDiscount,
			boolean allowNegative, boolean useUserDiscountLimit, String defaultReason) {
		super(user);
		this.allowNegative = allowNegative;

		// Without the user limit the cap is 100%, which also feeds the dollar caps computed in
		// getMax.
		if (useUserDiscountLimit) {
			maxDiscountPercentage = new Double(user.getDiscountLimit());
		} else {
			maxDiscountPercentage = 100d;
		}

		this.items = items;

		// buildGUI must come first because setupButtons registers the mode buttons and writes the
		// limit label.
		buildGUI();
		setupButtons(allowDollarDiscount, defaultReason);
		Utils.requestFocus(txtDiscountAmount);
		Utils.setFocusForWindowOnOpen(this, txtDiscountAmount);
	}

	// =====================================================
	// Helper methods
	// =====================================================

	private void buildGUI() {

		setTitle("Adjustment");
		setBounds(100, 100, 773, 643);
		setContentPane(contentPanel);

		// With no layout manager, every component appears only where its setBounds call places it.
		contentPanel.setLayout(null);

		{
			txtDiscountAmount.setFont(new Font("Tahoma", Font.PLAIN, 65));
			txtDiscountAmount.setHorizontalAlignment(SwingConstants.CENTER);
			txtDiscountAmount.setBounds(234, 22, 238, 88);
			contentPanel.add(txtDiscountAmount);
		}
		{
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.setBounds(380, 420, 347, 150);
			contentPanel.add(okButton);

			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Full validation; the dialog hides only if it produces a discount tag.
					validateInput(false);
				}
			});

			okButton.setActionCommand("OK");
			// Pressing Enter activates OK.
			getRootPane().setDefaultButton(okButton);
		}
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.setBounds(23, 420, 347, 150);
			contentPanel.add(cancelButton);
			cancelButton.setActionCommand("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}

		HBButton btnClear = new HBButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				txtDiscountAmount.setText("");
			}
		});
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnClear.setBounds(194, 3150, 150, 150);
		contentPanel.add(btnClear);

		HBLabel lblDiscountAmount = new HBLabel(true,
				"How much is the adjustment?");
		lblDiscountAmount.setFontSize(28);
		lblDiscountAmount.setBounds(23, 24, 203, 86);
		contentPanel.add(lblDiscountAmount);

		{
			HBLabel lblDiscountReason = new HBLabel();
			lblDiscountReason.setFontSize(28);
			lblDiscountReason.setText("What is the reason for the adjustment?");
			lblDiscountReason.setBounds(23, 178, 528, 51);
			contentPanel.add(lblDiscountReason);
		}

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 228, 704, 181);
		contentPanel.add(scrollPane);

		txtDiscountReason.setFont(new Font("Monospaced", Font.PLAIN, 18));
		scrollPane.setViewportView(txtDiscountReason);

		HBButton button = new HBButton();
		button.setButtonTypeNumberPad();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				numberPad();
			}
		});
		button.setFontSize(20);
		button.setBounds(639, 22, 88, 88);
		contentPanel.add(button);

		txtDiscountAmount.highlightContentsWhenGainingFocusListener();
		Utils.setDefaultButton(okButton);

		btnDollars1.setBounds(482, 22, 150, 42);
		contentPanel.add(btnDollars1);

		btnPercentage1.setBounds(482, 68, 150, 42);
		contentPanel.add(btnPercentage1);

		label.setText("What is the reason for the adjustment?");
		label.setFontSize(20);
		label.setBounds(23, 121, 704, 67);
		label.setFontColorToYellow();
		contentPanel.add(label);
	}

	/**
	 * The button group passes the pressed button's id: 0 for Dollars, 1 for Percentage.
	 */
	private ActionListener typeSelectedListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			typeSelected(((HBButton) event.getSource()).getButtonId());
		}
	};

	/**
	 * Field initializers run in textual order, so the listener above already exists when the group
	 * is built.
	 */
	private HBButtonGroupForHBButtonNew bg = new HBButtonGroupForHBButtonNew(typeSelectedListener, Constants.RED, true);

	private static final String GET_MORE = ".<br>If you need more, then ask someone with a higher access to assist.";

	private void setupButtons(boolean allowDollarDiscount, String defaultReason) {
		try {
			// Ids 0 and 1 also index Constants.AMOUNT_TYPE in getDiscountType; a registration
			// failure is only printed.
			bg.add(0, btnDollars1);
			bg.add(1, btnPercentage1);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}

		btnDollars1.setEnabled(allowDollarDiscount);
		bg.setSwitchedButtonId(1);

		if (defaultReason != null) {
			txtDiscountReason.setText(defaultReason);
		}
		// Label-only pass: shows the limit text without prompting for or committing an amount.
		validateInput(true);
	}

	/**
	 * Resets the text field's accepted range when the mode changes. With negatives allowed the
	 * range is -1,000,000 to Double.MAX_VALUE. Otherwise it is 0 up to getMax, which reads the
	 * group's current id; the parameter only decides whether the dollar explanation is shown.
	 */
	protected void typeSelected(int discountType) {

		if (allowNegative) {
			txtDiscountAmount.setMinDouble(-1000000d);
			txtDiscountAmount.setMaxDouble(Double.MAX_VALUE);
		} else {
			txtDiscountAmount.setMinDouble(0d);
			double max = getMax(discountType == 0);

			txtDiscountAmount.setMaxDouble(max);
		}
		validateInput(true);
	}

	/**
	 * In percentage mode returns the percent limit. In dollar mode it returns the smallest of
	 * limit% times retail over the adjustable items: with a 10% limit and retails 25.00 and 8.00
	 * the candidates are 2.50 and 0.80, so 0.80. If no item is adjustable it stays
	 * Double.MAX_VALUE; with no item map the percent figure is used as dollars; any other id gives
	 * 100.
	 */
	private double getMax(boolean showMessage) {
		double max = 100d;

		int discountType = bg.getSwitchedButtonId();

		if (discountType == 1) {
			max = maxDiscountPercentage;
		} else if (discountType == 0) {

			max = Double.MAX_VALUE;
			String reason = null;

			if (items != null) {
				for (TransactionItem ti : items.values()) {
					if (ti.isDiscountAdjustable(false)) {
						double tempMax = Utils.round(maxDiscountPercentage / 100 * ti.getItemRetail());

						if (tempMax < max) {
							max = tempMax;
							reason = "The limit on a dollar discount is set to " + Constants.CURRENCY.format(max)
									+ ".<br>The retail price is " + Constants.CURRENCY.format(ti.getItemRetail())
									+ " and that amount meets your percentage limit of "
									+ Constants.PERCENTAGE.format(maxDiscountPercentage / 100) + ".";
						}
					}
				}
			} else {
				max = maxDiscountPercentage;
			}

			// The explanation names the item that set the final, lowest cap.
			if (showMessage && reason != null) {
				label.setText(true, reason);
			}
		}
		return max;
	}

	// User whose access is used for manual overrides
	private static final int FIXED_ASSISTANT_USER_ID = 33;

	protected void numberPad() {
		Double currentValue = null;

		// An unparsable amount is ignored and the pad opens with no starting value.
		try {
			currentValue = txtDiscountAmount.validateDouble();
		} catch (ExceptionSaveProblem ex) {
		}

		// The pad is capped by the same limit the current mode would enforce.
		DialogDoubleInput d = new DialogDoubleInput(user, "How much of a discount?", currentValue, null, null,
				getMax(true));

		d.setLocationRelativeTo(this);
		d.setVisible(true);
		discount = d.getInputtedDouble();

		// Only the text is updated; OK reparses it, so the discount set here is not final.
		if (discount != null) {
			txtDiscountAmount.setText(String.valueOf(discount));
		}
	}

	public void close() {
		discount = null;
		reason = null;
		super.close();
	}

	/**
	 * Stores the trimmed reason even when it fails. Example: 10 required characters and "late"
	 * entered gives need = 6. A null requirement skips the minimum, but the 199-character maximum
	 * always applies.
	 */
	private void validateDiscountReason() throws ExceptionSaveProblem {
		reason = txtDiscountReason.getText().trim();

		if (user.getCharsRequiredDiscountReason() != null
				&& reason.length() < user.getCharsRequiredDiscountReason().intValue()) {
			int need = user.getCharsRequiredDiscountReason().intValue() - reason.length();
			String s = "You must provide a reason using " + user.getCharsRequiredDiscountReason()
					+ " characters.<br><br>You need " + need + " more characters." //
					+ "<br><br>Note: This can now be adjusted in your profile.";
			throw new ExceptionSaveProblem(s);
		} else if (reason.length() > 199) { // Only 200 chars
			String s = "Reason must be less than 200 characters." //
					+ "<br><br>You provided " + reason.length() + " characters.";
			throw new ExceptionSaveProblem(s);
		}
	}

	private void validateInput(boolean onlyUpdateLabels) {

		// Cleared first so a tag from an earlier attempt cannot hide the dialog after a failed
		// one.
		discountTag = null;

		String limit = "";
		// Both limit messages are built up front; the selected mode decides which one ends up in
		// the label.
		String limitPercentageMax = "Your max adjustment is "
				+ Constants.PERCENTAGE.format(maxDiscountPercentage / 100) + GET_MORE;

		// The dollar limit is the lowest limit over all adjustable items
		String limitDollarsMax = "Your discount must be between $0.00 and " + Constants.CURRENCY.format(getMax(false))
				+ " [" + Constants.PERCENTAGE.format(maxDiscountPercentage / 100) + "]" + GET_MORE;

		int discountType = bg.getSwitchedButtonId();

		if (discountType == 1) {
			limit = limitPercentageMax;
		} else if (discountType == 0) {
			limit = limitDollarsMax;
		}

		boolean focusToNumber = true;

		// focusToNumber decides where focus returns on failure. It is false only while the reason
		// is checked, so a reason error focuses the reason box, and an amount error focuses the
		// amount field.
		try {
			if (onlyUpdateLabels) {
				// Placeholder amount; only the limit label gets refreshed
				discount = .01;
			} else {
				discount = txtDiscountAmount.validateDouble();
			}

			focusToNumber = false;

			if (!onlyUpdateLabels) {
				validateDiscountReason();
			}

			focusToNumber = true;

			if (discountType == 1) {

				limit = limitPercentageMax;

				if (discount != null) {
					if (discount > maxDiscountPercentage) {
						// An amount above the percent limit needs confirmation. Declining, or a
						// failed user lookup, builds no tag and leaves the dialog open.
						int override = JOptionPane.showConfirmDialog(DialogDiscount.this, "Access Override?",
								"Override?", JOptionPane.YES_NO_OPTION);

						if (override == JOptionPane.YES_OPTION) {
							HBUser userForOverride = SystemAccess.getUser(FIXED_ASSISTANT_USER_ID);

							if (null != userForOverride) {
								// The override user's limit replaces the current one. For example,
								// 20 entered against a 15 limit with an override limit of 25 is
								// accepted as 20.
								maxDiscountPercentage = new Double(userForOverride.getDiscountLimit());

								if (discount > maxDiscountPercentage) {
									limit = userForOverride.getName() + " can only adjustment items up to "
											+ userForOverride.getDiscountLimit()
											+ ".<br>This will be the highest you can set.";

									// Anything still above the new limit is cut down to it.
									discount = maxDiscountPercentage;
								}

								// Converts percent to a fraction rounded to six places, so 12.5
								// becomes 0.125.
								discount = Utils.round(discount / 100, 6);

								discountTag = SmokeUtils.buildDiscountTag(//
										"MANUALLY SET WITH OVERRIDE", // Reason
										user, //
										userForOverride, //
										"%", //
										discount, discount, //
										reason);
							}
						}
					}
					else if (!allowNegative && discount < 0) {
						limit = "Your adjustment must be positive"
								+ Constants.PERCENTAGE.format(maxDiscountPercentage / 100) + ".";
					}

					// COMMIT DOUBLE TO PRECENTAGE
					else {
						// Same percent-to-fraction conversion for an amount within the limit.
						discount = Utils.round(discount / 100, 6);

						discountTag = SmokeUtils.buildDiscountTag(//
								"MANUALLY SET", // Reason
								user, //
								null, //
								"%", //
								discount, discount, //
								reason);
					}
				}

				if (discount != null && discount <= maxDiscountPercentage && discount >= 0) {
				}

			} else if (discountType == 0) {
				// In dollar mode the amount stays in currency units and is compared with the
				// per-item dollar cap from getMax.
				limit = limitDollarsMax;

				if (discount != null) {
					// OVERRIDE dollar discount
					if (discount > getMax(false)) {
						int override = JOptionPane.showConfirmDialog(DialogDiscount.this, "Access Override?",
								"Override?", JOptionPane.YES_NO_OPTION);

						if (override == JOptionPane.YES_OPTION) {
							HBUser userForOverride = SystemAccess.getUser(FIXED_ASSISTANT_USER_ID);

							if (null != userForOverride) {
								// Raising the percent limit also raises the dollar cap, because
								// getMax recomputes it from maxDiscountPercentage.
								maxDiscountPercentage = new Double(userForOverride.getDiscountLimit());

								if (discount > getMax(false)) {
									limit = userForOverride.getName() + " can only discount items up to "
											+ Constants.PERCENTAGE.format(userForOverride.getDiscountLimit())
											+ ", which is " + Constants.CURRENCY.format(getMax(false))
											+ "<br>This will be the highest you can set.";
									// An amount above even the override cap is lowered to that
									// cap.
									discount = getMax(false);
								}

								discountTag = SmokeUtils.buildDiscountTag(//
										"MANUALLY SET WITH OVERRIDE", // Reason
										user, //
										userForOverride, //
										"$", //
										discount, discount, //
										reason);
							}
						}
					}
					else if (!allowNegative && discount < 0) {
						// A rejected negative dollar amount builds no tag, so the dialog stays
						// open.
						JOptionPane.showMessageDialog(DialogDiscount.this, "<html>Your adjustment must be between "
								+ "greater than $0.00.", "Positive Adjustment Only", JOptionPane.OK_OPTION);
					}

					// COMMIT
					else {
						discountTag = SmokeUtils.buildDiscountTag(//
								"MANUALLY SET", // Reason
								user, //
								null, //
								"$", //
								discount, discount, //
								reason);
					}
				}
			}

			Utils.requestFocus(txtDiscountAmount);

			// The dialog hides only on a full OK pass that built a tag.
			if (!onlyUpdateLabels) {
				if (discountTag != null) {
					setVisible(false);
				}
			}

		} catch (ExceptionSaveProblem ex) {

			if (focusToNumber) {
				JOptionPane.showMessageDialog(DialogDiscount.this, ex.getMessage());
				Utils.requestFocus(txtDiscountAmount);
			} else {
				JOptionPane.showMessageDialog(DialogDiscount.this, ex.getMessage());
				Utils.requestFocus(txtDiscountReason);
			}
		}
		// Every path, including errors, ends by replacing the label with the limit text.
		label.setText(true, limit);

		// Drops the placeholder so getDiscountAmount does not report it.
		if (onlyUpdateLabels) {
			discount = null;
		}
	}

	// =====================================================
	// Getters and setters
	// =====================================================
	public String getDiscountTag() {
		return discountTag;
	}

	public Double getDiscountAmount() {
		// A fraction in percentage mode and dollars in dollar mode; null after cancel.
		return discount;
	}

	public String getDiscountType() {
		// Indexed by the selected button id, 0 or 1.
		return Constants.AMOUNT_TYPE[bg.getSwitchedButtonId()];
	}

	public String getDiscountReason() {
		// Trimmed text from the last full validation; null after cancel.
		return reason;
	}
}
