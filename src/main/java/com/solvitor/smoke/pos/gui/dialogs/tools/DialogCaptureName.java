/*
 * Lets the operator capture a customer name from a credit card swipe, an ID scan, typed input, an
 * account, or a reused default. Each source stores the name, derives an upper-case initial with
 * breakDownNameAndGetLastInitial, and hides the dialog; the caller then reads getName,
 * getLastNameInitialFromCreditCard and getAccount. Cancel clears the name so the caller gets null,
 * while Reuse closes without clearing it.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeCreditCard;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogCaptureName extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -138182078646917873L;
	/**
	 * Null means no name was captured; close() resets it to null.
	 */
	private String name = null;
	/**
	 * Set by every capture source, not only the credit card one.
	 */
	private String lastNameInitial = null;
	private HBAccount account = null;
	
	/**
	 * Shown only when a default text is supplied.
	 */
	private HBButton btnReuseName = new HBButton("<html><center>Reuse Existing<br>Sample</html>");
	private HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnUseAccount = new HBButton("<html><center>Use Account<br>None Selected</html>");
	
	
	private final HBPanel contentPanel = new HBPanel(new Object());

	

	/**
	 * buildGUI must run before setupGUI, which resizes and relabels buttons created in buildGUI.
	 */
	public DialogCaptureName(HBUser user, String defaultText, HBAccount account) {
		super(user);		
		this.account = account;
		buildGUI();
		setupGUI(defaultText);
	}

	private void setupGUI(String defaultText) {
		// With a default, name is preset so Reuse can close and keep it; lastNameInitial stays
		// null in that path.
		if (defaultText != null) {
			btnReuseName.setVisible(true);
			name = defaultText;
			btnReuseName.setText("<html><center>Reuse Existing<br>" + name + "</html>");
		}else {
			// Without a default the window shrinks from 942 to 735 high and Cancel moves up into
			// the slot Reuse would use.
			setBounds(100, 100, 1202, 735);
			btnReuseName.setVisible(false);
			btnCancel.setBounds(22, 497, 1154, 191);
		}
		if (account != null) {
			btnUseAccount.setText("<html><center>Use Account<br>" + account.getDisplayString(true) + "</html>");
		}
		

	}

	private void buildGUI() {
		setTitle("Input Name...");
		setBounds(100, 100, 1202, 942);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		HBButton btnNewButton = new HBButton("<html><center>Obtain via<br>Credit Card</html>");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				creditCard();
			}
		});
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnNewButton.setBounds(22, 94, 572, 191);
		contentPanel.add(btnNewButton);

		HBButton btnStateId = new HBButton("<html><center>Obtain via<br>State ID</html>");
		btnStateId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				id();
			}
		});
		btnStateId.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnStateId.setBounds(604, 94, 572, 191);
		contentPanel.add(btnStateId);

		HBButton btnManual = new HBButton("<html><center>Type<br>Name</html>");
		btnManual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manual();
			}
		});
		btnManual.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnManual.setBounds(604, 296, 572, 191);
		contentPanel.add(btnManual);

		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 54));
		btnCancel.setBounds(22, 700, 1154, 191);
		contentPanel.add(btnCancel);

		
		btnReuseName.setForeground(Constants.GREEN);
		btnReuseName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnReuseName.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnReuseName.setBounds(22, 498, 1154, 191);
		contentPanel.add(btnReuseName);

		HBLabel lblWhatIsTheir = new HBLabel("What is their name? ");
		lblWhatIsTheir.setHorizontalAlignment(SwingConstants.CENTER);
		lblWhatIsTheir.setFont(new Font("Tahoma", Font.PLAIN, 61));
		lblWhatIsTheir.setBounds(22, 14, 1153, 67);
		contentPanel.add(lblWhatIsTheir);
		
		
		btnUseAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAccount();
			}
		});
		btnUseAccount.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnUseAccount.setBounds(22, 296, 572, 191);
		contentPanel.add(btnUseAccount);
		

	}

	/**
	 * Clears the name before closing, so the caller sees cancel as null; save() bypasses this to
	 * keep the name.
	 */
	@Override
	protected void close() {
		name = null;
		super.close();
	}

	protected void save() {
		super.close();
	}

	/**
	 * The keyboard opens prefilled with the current name; a null or empty reply keeps the previous
	 * name, and the dialog hides either way.
	 */
	protected void manual() {
		DialogKeyboard keyboard = new DialogKeyboard(user, "What is the last name for this tab?", name);
		keyboard.setLocationRelativeTo(this);
		keyboard.setVisible(true);
		String r = keyboard.getInputtedString();
		if (null != r && r.length() > 0) {
			name = r;
			lastNameInitial = breakDownNameAndGetLastInitial(name);
		}
		this.setVisible(false);

	}
	
	/**
	 * An account passed to the constructor is used without searching; if none exists and the
	 * finder returns null, the dialog stays open.
	 */
	protected void setAccount() {
		if (account == null) {
			HBAccount a = MiscFunctions.accountFinderSelect(user);
			if (a != null) {
				this.account = a;
			}
		}
		if (account != null) {
			name = account.getDisplayString(true);		
			lastNameInitial = breakDownNameAndGetLastInitial(name);
			this.setVisible(false);
		}
	}
	

	/**
	 * Hides even when the scan yields no result, leaving name as it was.
	 */
	protected void id() {
		DialogIDChecker d = new DialogIDChecker(user, null, "Capturing name from ID", "Reading Name...", true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		IDScanResultAndAccount r = d.getScanResultAndAccount();
		if (null != r) {
			if (r.getResult() != null) {
				name = r.getResult().getName();
				lastNameInitial = breakDownNameAndGetLastInitial(name);

			}
		}
		this.setVisible(false);
	}

	/**
	 * An ExceptionSaveProblem from opening the swipe dialog shows a message and keeps this dialog
	 * open; a failure while reading the card is only printed, and the dialog still hides.
	 */
	protected void creditCard() {
		try {
			DialogSwipeCreditCard d = new DialogSwipeCreditCard(user, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			try {
				CCPInput cci = d.getCreditCardInput();
				if (null != cci) {
					name = cci.getNameReadable();
					String nameFromCreditCard = cci.getNameReadable();
					lastNameInitial = breakDownNameAndGetLastInitial(nameFromCreditCard);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.setVisible(false);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), e.getMessage());
		}

	}

	/**
	 * The initial comes from Utils.stringShorten(..., 1) applied to the last space-separated word
	 * when that word is longer than one character, otherwise to the whole name. "Jane Doe" uses
	 * "Doe"; "Ann B" falls back to the whole name because "B" is one character.
	 */
	private String breakDownNameAndGetLastInitial(String name) {
		String initial = null;
		if (name != null && name.length() > 0) {
			initial = Utils.stringShorten(name, 1);
			String[] s = name.split(" ");
			// Needed because a name of only spaces splits into an empty array.
			if (s.length > 0) {
				String lastInit = s[s.length - 1];
				if (lastInit.length() > 1) {
					initial = Utils.stringShorten(lastInit, 1);
				}
			}
		}
		if (initial != null) {
			// Upper-cased; null or empty input returns null.
			initial = initial.toUpperCase();
		}

		return initial;
	}

	/**
	 * Overrides Component.getName, so it returns the captured name rather than a component name.
	 */
	@Override
	public String getName() {
		return name;
	}

	public String getLastNameInitialFromCreditCard() {
		return lastNameInitial;
	}
	
	public HBAccount getAccount() {
		return this.account;
	}

}
