/*
 * Presents a full-screen customer login form where a shopper types the last four digits of a phone
 * number and a four-digit PIN. buildGUI lays out fixed-position components and attaches key
 * listeners, and every key release in either field re-runs checkForAccount. That method highlights
 * incomplete fields, and once both hold four characters it queries the database for a matching
 * account. A match that is opted in, either already or after DialogAccountGetOptedIn, hides the
 * dialog and leaves the record for getAccount; closing clears it.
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
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class DialogAccountLookup extends SMoKEDialogCustomerService
{

	/* ************************************************************************
	 * Instance Variables
	 * ***********************************************************************/

	private static final long serialVersionUID = 1510262702358226164L;

	private static final String CLEAR = "Clear";
	private static final String BACKSPACE = "<";

	/**
	 * Fetched once per dialog and used both for the phone lookup and for reloading an account
	 * after the opt-in dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private final HBPanel contentPanel = new HBPanel(new Object());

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
	/**
	 * Overriding addNotify makes the PIN field request focus as soon as it joins a displayable
	 * component hierarchy.
	 */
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

	/**
	 * Holds the account only while the current entries match one; it is reset on every check and
	 * cleared on close.
	 */
	private HBAccount account = null;
	private final HBButton btnClose = new HBButton("Close");
	private final HBLabel lblNewLabel = new HBLabel("Last Four of Your Phone Number");
	private final HBLabel lblYourPinNumber = new HBLabel("Your PIN Number");
	private final HBLabel lblPinHelp = new HBLabel("If you don't have a PIN number yet or forgot yours, please have an employee help you out!");
	private HBLabel lblTitle = new HBLabel("Customer Login");

	/* ************************************************************************
	 * Constructor(s)
	 * ***********************************************************************/
	public DialogAccountLookup(HBUser user)
	{
		super(user);

		buildGUI();

		// With a null user the layout is still built, but initial focus and label colours are not
		// applied.
		if (user != null)
		{
			this.setupGUI();
		}
	}

	private void setupGUI()
	{
		Utils.requestFocus(txtPhoneNumber);
		Utils.setFocusForWindowOnOpen(this, txtPhoneNumber);
		lblPinHelp.setFontColorToYellow();
		lblTitle.setFontColorToSolvitorBAEPrimary();
	}

	private void buildGUI()
	{

		// A null layout means the setBounds calls below place every component at absolute pixel
		// positions.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(25, 967, 1868, 86);

		// Add the button to the panel
		contentPanel.add(btnClose);

		txtPhoneNumber = new JTextField();
		txtPhoneNumber.setBounds(1028, 293, 273, 104);
		contentPanel.add(txtPhoneNumber);
		txtPhoneNumber.setHorizontalAlignment(SwingConstants.CENTER);
		txtPhoneNumber.setFont(new Font("Consolas", Font.PLAIN, 99));
		txtPhoneNumber.setColumns(10);
		// The field starts in the same state that checkForAccount gives a field without four
		// characters.
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
		txtPIN.setBounds(1028, 427, 273, 104);
		contentPanel.add(txtPIN);
		txtPIN.setHorizontalAlignment(SwingConstants.CENTER);
		txtPIN.setFont(new Font("Consolas", Font.PLAIN, 120));
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setFontSize(50);
		lblNewLabel.setBounds(271, 293, 747, 104);
		contentPanel.add(lblNewLabel);
		lblYourPinNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblYourPinNumber.setFontSize(50);
		lblYourPinNumber.setBounds(438, 426, 580, 104);
		contentPanel.add(lblYourPinNumber);
		lblPinHelp.setHorizontalAlignment(SwingConstants.CENTER);
		lblPinHelp.setFontSize(30);
		lblPinHelp.setBounds(25, 677, 1868, 104);
		contentPanel.add(lblPinHelp);
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(200);
		lblTitle.setBounds(25, 24, 1868, 243);
		contentPanel.add(lblTitle);
		// Tab order runs phone, PIN, then Close.
		contentPanel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] { txtPhoneNumber, txtPIN, btnClose }));

		// Must run after the text fields are assigned so the listeners attach to the components
		// actually added to the panel.
		setupButtons();
	}

	@Override
	protected void close()
	{
		// Clearing first means a caller reading getAccount after the Close button sees null rather
		// than a partial match.
		this.account = null;

		super.close();
	}

	private void setupButtons()
	{
		txtPhoneNumber.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Any key release, including arrow or Tab keys, re-runs the whole check, so the
				// lookup fires as soon as the fourth character lands.
				DialogAccountLookup.this.checkForAccount(txtPhoneNumber);
			}

		});

		txtPIN.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				DialogAccountLookup.this.checkForAccount(txtPIN);
			}

		});

	}

	private void checkForAccount(JTextField txtBox)
	{
		// Reset so a match never survives an edit to either field.
		this.account = null;
		String phoneValue = txtPhoneNumber.getText();
		char[] passwordChars = txtPIN.getPassword();
		String pinValue = String.valueOf(passwordChars);

		// Both fields are marked with true first, and the branches below then set false on
		// whichever entries are incomplete.
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, true);
		Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, true);

		// For example, phone "1234" with PIN "12" skips this branch and takes the next one, which
		// marks only the PIN field and moves focus there.
		if (phoneValue.length() != 4 && pinValue.length() != 4)
		{
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
		}
		else if (phoneValue.length() == 4 && pinValue.length() != 4)
		{
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPIN, false);
			txtPIN.requestFocus();
		}
		else if (phoneValue.length() != 4 && pinValue.length() == 4)
		{
			Utils.solvitorBAEifyInputComponentGoodBadData(txtPhoneNumber, false);
			txtPhoneNumber.requestFocus();
		}
		else if (phoneValue.length() == 4 && pinValue.length() == 4)
		{
			// look up accounts by the phone value and pick the one whose PIN
			// matches.
			phoneValue = Utils.numericOnly(phoneValue, "");

			// Column name handed to db.getAccount as the lookup key.
			String field = "lastFourPhoneNumber";

			try
			{
				// only query when the phone value is numeric
				Long.parseLong(phoneValue);
				// Several accounts can share the same last four digits, so the PIN picks between
				// them and the first account with a matching PIN wins.
				LinkedList<HBAccount> accountList = db.getAccount(field, phoneValue);
				for (HBAccount a : accountList)
				{
					// Accounts without a PIN can never match.
					if (a.getPin() != null && a.getPin().equals(pinValue))
					{
						this.account = a;
						break;
					}
				}
			}
			catch (NumberFormatException ex)
			{
			}

			// A failed numeric parse or a missing PIN match both leave account null and lead to
			// the not-found message.
			if (account != null)
			{
				if (account.isOptedIn())
				{
					// Hiding rather than closing keeps account set so the caller can read it.
					setVisible(false);
				}
				else
				{
					// Get account opted in.
					DialogAccountGetOptedIn getOptedIn = new DialogAccountGetOptedIn(this.account);
					getOptedIn.setVisible(true);

					// look-up the account and see if customer has opted in
					account = db.accountGetById(this.account.getId());
					// Reloading by id picks up any opt-in change recorded while
					// DialogAccountGetOptedIn was shown.
					if (!account.isOptedIn())
					{
						// clear the entered credentials
						JOptionPane.showMessageDialog(this, "<html>Unable to access features until we have electronic " + "consent to send you text messages.</html>");

						// The reloaded account stays assigned until the next key release resets
						// it.
						txtPhoneNumber.setText("");
						txtPIN.setText("");
					}
					else
					{
						setVisible(false);
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, "<html>Account could not be found.<br><br>Ask an employee " + "for assistance.</html>");
			}
		}
	}

	/**
	 * Returns null unless the last check found a PIN match and the dialog was not closed
	 * afterwards.
	 */
	public HBAccount getAccount()
	{
		return account;
	}
}
