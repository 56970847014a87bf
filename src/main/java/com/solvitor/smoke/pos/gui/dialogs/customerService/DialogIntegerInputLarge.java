/*
 * Shows a large on-screen keypad that collects the last four digits of a customer's phone number
 * and a four-digit PIN, then looks up the matching account in the local database. Keypad presses
 * and typed keys both lead to checkForAccount, which reads both fields together, marks them good
 * or bad, moves focus to whichever still needs digits and runs the lookup once both hold four
 * characters. A match that is opted in hides the dialog; otherwise an opt-in dialog is shown and
 * the account is reread. Callers read the result with getAccount once the dialog hides; close
 * resets it to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class DialogIntegerInputLarge extends SMoKEDialogCustomerService
{

	private static final long serialVersionUID = -3259088322182389985L;
	/**
	 * Both labels double as action commands; handlers compare getActionCommand() against these to
	 * tell Clear and backspace apart from digit buttons.
	 */
	private final static String CLEAR = "Clear";
	private final static String BACKSPACE = "<";
	/**
	 * Used both for the account lookup and for rereading an account after the opt-in dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBLabel lblTitle = new HBLabel("");
	private JTextField txtPhoneNumber = new JTextField()
	{

		private static final long serialVersionUID = -6964557854013667053L;

		@Override
		public void addNotify()
		{
			super.addNotify();
			requestFocus();
		}
	};
	private JPasswordField txtPIN = new JPasswordField()
	{

		private static final long serialVersionUID = 8217227062038269542L;

		@Override
		public void addNotify()
		{
			super.addNotify();
			requestFocus();
		}
	};
	private final HBButton btnPN1 = new HBButton(false, "1");
	private final HBButton btnPN2 = new HBButton(false, "2");
	private final HBButton btnPN3 = new HBButton(false, "3");
	private final HBButton btnPN4 = new HBButton(false, "4");
	private final HBButton btnPN5 = new HBButton(false, "5");
	private final HBButton btnPN6 = new HBButton(false, "6");
	private final HBButton btnPN7 = new HBButton(false, "7");
	private final HBButton btnPN8 = new HBButton(false, "8");
	private final HBButton btnPN9 = new HBButton(false, "9");
	private final HBButton btnPN0 = new HBButton(false, "0");
	private final HBButton btnPNClear = new HBButton(false, CLEAR);
	private final HBButton btnPNBackspace = new HBButton(false, BACKSPACE);
	/**
	 * Keypad buttons in wiring order; enableAll toggles only the digit buttons in this list.
	 */
	private ArrayList<HBButton> buttonsPN = new ArrayList<HBButton>();
	private ArrayList<HBButton> buttonsPin = new ArrayList<HBButton>();
	/**
	 * Result of the latest lookup; set back to null at the start of every check and by close.
	 */
	private HBAccount account = null;
	private final HBButton btnClose = new HBButton("Close");

	/**
	 * Create the dialog.
	 */
	public DialogIntegerInputLarge(HBUser user, String question)
	{
		super(user);
		buildGUI();
		// With a null user the focus setup and the question text are skipped, so the title stays
		// blank.
		if(user != null)
		{
			setupGUI();
			lblTitle.setText(question);
		}
	}

	private void setupGUI() {
		// this is here so that when you open the window,
		// the initial focus is set in the field that allows user input as quickly as possible.
		Utils.requestFocus(txtPhoneNumber);
		Utils.setFocusForWindowOnOpen(this, txtPhoneNumber);
	}

	private void buildGUI() 
	{
		// With no layout manager every component is placed by setBounds; the keypad is a grid of
		// 150-pixel squares with columns at x 25, 185, 345 and rows at y 271, 432, 593, 754.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(25, 915, 470, 86);
		contentPanel.add(btnClose);
		
		txtPhoneNumber = new JTextField();
		txtPhoneNumber.setBounds(125, 154, 273, 104);
		contentPanel.add(txtPhoneNumber);
		txtPhoneNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtPhoneNumber.setFont(new Font("Consolas", Font.PLAIN, 99));
		txtPhoneNumber.setColumns(10);
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
		
		btnPN1.setBounds(25, 271, 150, 150);
		contentPanel.add(btnPN1);
		btnPN1.setFontSize(100);
		
		btnPN2.setBounds(185, 271, 150, 150);
		contentPanel.add(btnPN2);
		btnPN2.setFontSize(100);
		
		btnPN3.setBounds(345, 271, 150, 150);
		contentPanel.add(btnPN3);
		btnPN3.setFontSize(100);
		
		btnPN4.setBounds(25, 432, 150, 150);
		contentPanel.add(btnPN4);
		btnPN4.setFontSize(100);
		
		btnPN5.setBounds(185, 432, 150, 150);
		contentPanel.add(btnPN5);
		btnPN5.setFontSize(100);
		
		btnPN6.setBounds(345, 432, 150, 150);
		contentPanel.add(btnPN6);
		btnPN6.setFontSize(100);
		
		btnPN7.setBounds(25, 593, 150, 150);
		contentPanel.add(btnPN7);
		btnPN7.setFontSize(100);
		
		btnPN8.setBounds(185, 593, 150, 150);
		contentPanel.add(btnPN8);
		btnPN8.setFontSize(100);
		
		btnPN9.setBounds(345, 593, 150, 150);
		contentPanel.add(btnPN9);
		btnPN9.setFontSize(100);
		
		btnPN0.setBounds(185, 754, 150, 150);
		contentPanel.add(btnPN0);
		btnPN0.setFontSize(100);
		
		btnPNClear.setBounds(25, 754, 150, 150);
		contentPanel.add(btnPNClear);
		btnPNClear.setFontSize(50);
		
		btnPNBackspace.setBounds(345, 754, 150, 150);
		contentPanel.add(btnPNBackspace);
		btnPNBackspace.setFontSize(70);
		
		txtPIN.setBounds(125, 154, 273, 104);
		contentPanel.add(txtPIN);
		txtPIN.setHorizontalAlignment(SwingConstants.CENTER);
		txtPIN.setFont(new Font("Consolas", Font.PLAIN, 120));
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
		
		lblTitle.setBounds(10, 11, 503, 133);
		contentPanel.add(lblTitle);

		// traversal order
		contentPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{txtPhoneNumber, txtPIN, btnClose}));
		
		// Must run after txtPhoneNumber is reassigned above, so its key listener and the keypad
		// target the field that is actually in the panel.
		setupButtons();
	}
	
	@Override protected void close()
	{
		// Clearing first means a caller sees a null account when the dialog is dismissed without a
		// completed match.
		this.account = null;
		super.close();
	}

	private void setupButtons()
	{
		// Both fields start empty, so there is nothing to delete yet.
		btnPNBackspace.setEnabled(false);
		// Typed keys bypass doThangs and go straight to the check, so the coloring, focus moves
		// and lookup also follow keyboard entry.
		txtPhoneNumber.addKeyListener(new KeyAdapter()
		{
			@Override public void keyReleased(KeyEvent e) {
				checkForAccount(buttonsPN, txtPhoneNumber, btnPNBackspace);
			}		
		});
		txtPIN.addKeyListener(new KeyAdapter()
		{
			@Override public void keyReleased(KeyEvent e) {
				checkForAccount(buttonsPin, txtPIN, btnPNBackspace);
			}		
		});
		buttonsPN.add(btnPN1);
		buttonsPN.add(btnPN2);
		buttonsPN.add(btnPN3);
		buttonsPN.add(btnPN4);
		buttonsPN.add(btnPN5);
		buttonsPN.add(btnPN6);
		buttonsPN.add(btnPN7);
		buttonsPN.add(btnPN8);
		buttonsPN.add(btnPN9);
		buttonsPN.add(btnPN0);
		buttonsPN.add(btnPNClear);
		buttonsPN.add(btnPNBackspace);
		
		for(final HBButton button : buttonsPN)
		{
			button.addActionListener(new ActionListener()
			{		
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Keypad input goes to the PIN once the phone field holds four characters,
					// except that backspace on an empty PIN edits the phone field instead; e.g.
					// phone "1234", PIN empty: "5" makes the PIN "5", while "<" turns the phone
					// into "123".
					JTextField box = txtPhoneNumber.getText().length() == 4
							&& (txtPIN.getPassword().length > 0 || !button.getActionCommand().equals(BACKSPACE)) ? txtPIN : txtPhoneNumber;
					doThangs(button, buttonsPN, box, btnPNBackspace);
				}
			});
		}
		
		for(final HBButton button : buttonsPin)
		{
			button.addActionListener(new ActionListener()
			{		
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doThangs(button, buttonsPin, txtPIN, btnPNBackspace);
				}
			});
		}
	}

	/**
	 * Applies one keypad press to txtBox: Clear empties it, backspace drops the last character if
	 * any, and a digit is appended only while the box holds fewer than 5 characters; it then
	 * rechecks the fields and returns focus to the box.
	 */
	protected void doThangs(HBButton b, 
							ArrayList<HBButton> buttons, 
							JTextField txtBox,
							HBButton backspaceButton)
	{
		if(b.getActionCommand().equals(CLEAR))
		{
			txtBox.setText("");
		}
		else if(b.getActionCommand().equals(BACKSPACE))
		{
			String s = txtBox.getText();
			if(s.length() > 0) 
				txtBox.setText(Utils.stringRemoveLastCharacter(s));
		}
		else if(txtBox.getText().length() < 5)
			txtBox.setText(txtBox.getText() + b.getActionCommand());

		checkForAccount(buttons, txtBox, backspaceButton);
		Utils.requestFocus(txtBox);
	}

	private void checkForAccount(ArrayList<HBButton> buttons, 
								 JTextField txtBox, 
								 HBButton backspaceButton) 
	{
		// disable all the buttons after 4 numbers entered
		if(txtBox.getText().length() == 4)
			enableAll(buttons, false);
		else
			enableAll(buttons, true);
		
		// Backspace is enabled exactly when the box just edited has something to delete.
		backspaceButton.setEnabled(txtBox.getText().length() > 0);
		
		
		// check for account
		account = null;
		// Both fields are always read, whichever box triggered the check; each is first marked
		// good, then the branches below mark bad any field that is not yet four characters long.
		String phoneNumber = txtPhoneNumber.getText();
		char [] input = txtPIN.getPassword();
		String pin = String.valueOf(input);
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, true);
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, true);
		if(phoneNumber.length() != 4 && pin.length() != 4)
		{
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
		}
		else if(phoneNumber.length() == 4 && pin.length() != 4)
		{
			// Overrides the disable done above, so digits stay usable for typing the PIN after the
			// phone field fills.
			enableAll(buttons, true);
			backspaceButton.setEnabled(true);
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
			txtPIN.requestFocus();
		}
		else if(phoneNumber.length() != 4 && pin.length() == 4)
		{
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
			txtPhoneNumber.requestFocus();
		}
		else if(phoneNumber.length() == 4 && pin.length() == 4) // valid input in both boxes
		{
			phoneNumber = Utils.numericOnly(phoneNumber, "");
			String field = "lastFourPhoneNumber";
			try
			{
				// Acts as a gate: an unparsable or empty result throws, the exception is
				// swallowed, account stays null, and the not-found message is shown.
				Long.parseLong(phoneNumber);
				LinkedList<HBAccount> results = db.getAccount(field, phoneNumber);
				// Several accounts can share the same last four digits; the first whose stored PIN
				// equals the entered one is taken, and a null PIN never matches.
				for(HBAccount a : results)
				{
					if(a.getPin() != null && a.getPin().equals(pin))
					{
						account = a;
						break;
					}
				}
			}
			catch(NumberFormatException ex) 
			{
			}
			
			// we found the account
			if(account != null)
			{
				// dialog force opt in if applicable
				if(account.isOptedIn())
				{
					setVisible(false);
				}
				else // account exists, not opted in
				{
					DialogAccountGetOptedIn optInDialog = new DialogAccountGetOptedIn(account);
					optInDialog.setVisible(true);
					// Reloaded by id so the opt-in check reads what the database holds after the
					// opt-in dialog.
					account = db.accountGetById(account.getId());
					if(!account.isOptedIn())
					{
						JOptionPane.showMessageDialog(this,
	    										  "<html>Unable to access features until we have electronic consent to send you text messages.</html>");
						// clear entered values
						txtPhoneNumber.setText("");
						// Both fields are emptied so the customer has to enter the digits again.
						txtPIN.setText("");
					}
					else
						setVisible(false);
				}
			}

			else
			{
				// Also reached when no account has those four digits or none has a matching PIN.
				JOptionPane.showMessageDialog(this,
						"<html>Account could not be found.<br><br>Ask an employee for assistance.</html>");
			}
		}
	}

	protected void enableAll(ArrayList<HBButton> buttons, boolean b)
	{
		for(HBButton b1 : buttons)
		{
			// Clear and backspace are skipped here; their enabled state is handled separately.
			if(!b1.getActionCommand().equals(CLEAR) && !b1.getActionCommand().equals(BACKSPACE))
				b1.setEnabled(b);
		}
	}

	public HBAccount getAccount()
	{
		// Null until a lookup succeeds, and again after close or a fresh check.
		return account;
	}

}
