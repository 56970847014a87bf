/*
 * Shows and edits the legacy gateway credentials stored on a CreditCardAccount: merchant ID, VT
 * ID, username, password and password hint. The constructor registers the access codes, builds an
 * absolutely positioned form, applies the current user's permissions to it, then fills it from the
 * account. It also looks up the account's gateway contact for the title and the read-only website
 * field. Save copies the fields back into the same account object and writes it to the database;
 * Cancel sets the account to null, which getCreditCardAccount then returns.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContact;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardContactLoader;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogCreditCardContactInformationLegacy extends SMoKEDialogWithEscape
{
	private static final long			serialVersionUID	= 2619851299367849255L;
	/**
	 * Account being edited; save writes into this same object, and cancel replaces the reference
	 * with null.
	 */
	private CreditCardAccount			cca					= null;
	
	private HBPanel						contentPane;
	
	private JTextField					txtGatewayLegacyMerchantId;
	private JTextField					txtGatewayLegacyUsername;
	private JPasswordField				txtGatewayLegacyPassword;
	private JTextField					txtGatewayLegacyPasswordHint;
	/**
	 * Built at field initialisation so applyAccess can hide it; its text, "Show" or "Hide", is the
	 * toggle state that passwordShow reads.
	 */
	private HBButton					btnGatewayLegacyShowPassword	= new HBButton(false, "Show");
	/**
	 * Placeholder text; load replaces it with the gateway name or an unknown marker.
	 */
	private HBLabel						lblTitle						= new HBLabel(true, "<center>Paya Online Account<br>Legacy Information");
	private JTextField					txtGatewayLegacyVTId;
	private JTextField					txtGatewayLegacyWebsite;

	/**
		 * Create the dialog.
		 * @throws ExceptionSmokeBasic 
		 */
	public DialogCreditCardContactInformationLegacy(HBUser user, CreditCardAccount cca) throws ExceptionSmokeBasic
	{
		super(user);
		this.cca = cca;
		// The six access codes are registered with the base dialog before any of them is checked.
		setupAccess();
		// buildGUI must run before applyAccess and load, because both of them use text fields that
		// are only created here.
		buildGUI();
		applyAccess();
		// Throws if cca is null, so the dialog cannot be constructed without an account.
		load();
	}
	
	private void applyAccess()
	{

		// Each permission is resolved once for the dialog's user; the fields stay in this state
		// for the life of the dialog.
		HBAccess hbaGatewayLegacyMerchantIdEdit = SystemAccess.allowed(AC.AC_GATEWAY_MERCHANT_ID_EDIT, user);
		HBAccess hbaGatewayLegacyUsernameEdit = SystemAccess.allowed(AC.AC_GATEWAY_USERNAME_EDIT, user);
		HBAccess hbaGatewayLegacyPasswordView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_VIEW, user);
		HBAccess hbaGatewayLegacyPasswordEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_EDIT, user);
		HBAccess hbaGatewayLegacyPasswordHintView = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_VIEW, user);
		HBAccess hbaGatewayLegacyPasswordHintEdit = SystemAccess.allowed(AC.AC_GATEWAY_PASSWORD_HINT_EDIT, user);

		txtGatewayLegacyMerchantId.setEditable(hbaGatewayLegacyMerchantIdEdit.isTrue());
		txtGatewayLegacyUsername.setEditable(hbaGatewayLegacyUsernameEdit.isTrue());
		// VT ID has no access code of its own and follows the username edit right, overriding the
		// setEditable(false) from buildGUI.
		txtGatewayLegacyVTId.setEditable(hbaGatewayLegacyUsernameEdit.isTrue());

		// Without the view right only the toggle is hidden, so the password field stays visible
		// but masked.
		btnGatewayLegacyShowPassword.setVisible(hbaGatewayLegacyPasswordView.isTrue());
		txtGatewayLegacyPassword.setEditable(hbaGatewayLegacyPasswordEdit.isTrue());

		// The hint field is hidden completely without the view right, but its label still shows.
		txtGatewayLegacyPasswordHint.setVisible(hbaGatewayLegacyPasswordHintView.isTrue());
		txtGatewayLegacyPasswordHint.setEditable(hbaGatewayLegacyPasswordHintEdit.isTrue());
	}

	private void setupAccess()
	{
		super.addAccesses(AC.AC_GATEWAY_MERCHANT_ID_EDIT);
		super.addAccesses(AC.AC_GATEWAY_USERNAME_EDIT);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_VIEW);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_EDIT);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_HINT_VIEW);
		super.addAccesses(AC.AC_GATEWAY_PASSWORD_HINT_EDIT);
	}


	/**
	 * Copies the account values into the fields, then resolves the gateway contact; the website
	 * field is filled only when that lookup succeeds.
	 */
	private void load() throws ExceptionSmokeBasic
	{

		if (cca != null)
		{
			// load values into gui components
			txtGatewayLegacyMerchantId.setText(cca.getGatewayLegacyMerchantId());
			
			txtGatewayLegacyVTId.setText(cca.getGatewayLegacyVTId());
			
			txtGatewayLegacyUsername.setText(cca.getGatewayLegacyUsername());
			txtGatewayLegacyPassword.setText(cca.getGatewayLegacyPassword());
			txtGatewayLegacyPasswordHint.setText(cca.getGatewayLegacyPasswordHint());

			CreditCardContactLoader loader = new CreditCardContactLoader();
			
			// Looks up the gateway by the account's gateway ID; a null result leaves the fallback
			// title and an empty website.
			CreditCardContact ccc = loader.getGateway(cca.getGatewayId());
			lblTitle.setText(true, "<center>UNKNOWN?!<br>Legacy Information");

			if (ccc != null)
			{
				lblTitle.setText(true, "<center>" + ccc.getName() + "<br>Legacy Information");
				txtGatewayLegacyWebsite.setText(ccc.getLegacyWebsite());
				txtGatewayLegacyWebsite.setToolTipText(ccc.getLegacyWebsite());
				
			}
		}
		else
		{
			throw new ExceptionSmokeBasic("Credit Card Account WAS NULL. ERR-14nfa1");
		}

	}

	private void buildGUI()
	{
		setTitle("Credit Card Contact Information - Legacy Sage Info");
		// Fixed size, because the null layout below positions every component by absolute pixel
		// bounds.
		setBounds(1, 1, 552, 485);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();

			}
		});
		btnClose.setBounds(232, 350, 139, 87);
		contentPane.add(btnClose);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		btnSave.setBounds(381, 350, 139, 87);
		contentPane.add(btnSave);

		HBLabel lblGatewayLegacyMerchantId = new HBLabel("Merchant ID:");
		lblGatewayLegacyMerchantId.setBounds(10, 98, 119, 31);
		contentPane.add(lblGatewayLegacyMerchantId);
		lblGatewayLegacyMerchantId.setHorizontalAlignment(SwingConstants.RIGHT);

		txtGatewayLegacyMerchantId = new JTextField();
		txtGatewayLegacyMerchantId.setBounds(139, 98, 303, 31);
		contentPane.add(txtGatewayLegacyMerchantId);
		txtGatewayLegacyMerchantId.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// The cast selects the String overload of setText and starts the field empty until load
		// runs.
		txtGatewayLegacyMerchantId.setText((String) null);

		HBLabel lblGatewayLegacyUsername = new HBLabel("Username:");
		lblGatewayLegacyUsername.setBounds(10, 182, 119, 31);
		contentPane.add(lblGatewayLegacyUsername);
		lblGatewayLegacyUsername.setHorizontalAlignment(SwingConstants.RIGHT);

		txtGatewayLegacyUsername = new JTextField();
		txtGatewayLegacyUsername.setBounds(139, 182, 303, 31);
		contentPane.add(txtGatewayLegacyUsername);
		txtGatewayLegacyUsername.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayLegacyUsername.setText((String) null);

		HBLabel lblGatewayLegacyPassword = new HBLabel("Password:");
		lblGatewayLegacyPassword.setBounds(10, 224, 119, 31);
		contentPane.add(lblGatewayLegacyPassword);
		lblGatewayLegacyPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		
				txtGatewayLegacyPassword = new JPasswordField();
				txtGatewayLegacyPassword.setBounds(139, 224, 303, 31);
				contentPane.add(txtGatewayLegacyPassword);
				txtGatewayLegacyPassword.setFont(new Font("Tahoma", Font.PLAIN, 20));
				txtGatewayLegacyPassword.setText((String) null);
				// Masks with a black circle; passwordShow restores this same character, so both
				// places must match.
				txtGatewayLegacyPassword.setEchoChar('\u25CF');

		HBLabel lblGatewayLegacyPasswordHint = new HBLabel("Password Hint:");
		lblGatewayLegacyPasswordHint.setBounds(10, 266, 119, 31);
		contentPane.add(lblGatewayLegacyPasswordHint);
		lblGatewayLegacyPasswordHint.setHorizontalAlignment(SwingConstants.RIGHT);

		txtGatewayLegacyPasswordHint = new JTextField();
		txtGatewayLegacyPasswordHint.setBounds(139, 266, 303, 31);
		contentPane.add(txtGatewayLegacyPasswordHint);
		txtGatewayLegacyPasswordHint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtGatewayLegacyPasswordHint.setText((String) null);

		
				
		// Only styling and the listener are set here; the bounds and adding to the pane happen
		// further down.
		btnGatewayLegacyShowPassword.setFontSize(13);

		btnGatewayLegacyShowPassword.setBorderWidth(2);

		btnGatewayLegacyShowPassword.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				passwordShow(btnGatewayLegacyShowPassword, txtGatewayLegacyPassword);
			}
		});
		
				
				lblTitle.setVerticalAlignment(SwingConstants.TOP);
						lblTitle.setFontSize(28);
				
						lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
						lblTitle.setBounds(10, 11, 526, 76);
						contentPane.add(lblTitle);
						
						HBLabel lblGatewayLegacyVTId = new HBLabel("VT ID:");
						lblGatewayLegacyVTId.setHorizontalAlignment(SwingConstants.RIGHT);
						lblGatewayLegacyVTId.setBounds(10, 140, 119, 31);
						contentPane.add(lblGatewayLegacyVTId);
						
						txtGatewayLegacyVTId = new JTextField();
						txtGatewayLegacyVTId.setText((String) null);
						txtGatewayLegacyVTId.setFont(new Font("Tahoma", Font.PLAIN, 20));
						// Read-only by default; applyAccess may make it editable.
						txtGatewayLegacyVTId.setEditable(false);
						txtGatewayLegacyVTId.setBounds(139, 140, 303, 31);
						contentPane.add(txtGatewayLegacyVTId);
						btnGatewayLegacyShowPassword.setBounds(452, 224, 63, 31);
						
								contentPane.add(btnGatewayLegacyShowPassword);
								
										txtGatewayLegacyWebsite = new JTextField();
										txtGatewayLegacyWebsite.setFont(new Font("Tahoma", Font.PLAIN, 20));
										// Always read-only; its text comes only from the gateway
										// contact in load and is what launch opens.
										txtGatewayLegacyWebsite.setEditable(false);
										txtGatewayLegacyWebsite.setBounds(139, 308, 303, 31);
										contentPane.add(txtGatewayLegacyWebsite);
										
										HBLabel lblGatewayWebsite = new HBLabel("Legacy Gateway:");
										lblGatewayWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
										lblGatewayWebsite.setBounds(10, 308, 119, 31);
										contentPane.add(lblGatewayWebsite);
										
												
												HBButton btnGatewayLaunchWebsite = new HBButton(false, "Launch");
												btnGatewayLaunchWebsite.addActionListener(new ActionListener() {
													public void actionPerformed(ActionEvent arg0)
													{
														launch();
													}
												});
												btnGatewayLaunchWebsite.setFontSize(13);
												btnGatewayLaunchWebsite.setFontName("");
												btnGatewayLaunchWebsite.setBorderWidth(2);
												btnGatewayLaunchWebsite.setBounds(452, 308, 63, 31);
												contentPane.add(btnGatewayLaunchWebsite);

	}

	/**
	 * Shows the login advice before anything else, then copies the URL to the clipboard even when
	 * it is empty. For example, when no gateway was found the text is "", so the clipboard gets ""
	 * and the error message appears instead of a browser.
	 */
	protected void launch()
	{
		JOptionPane.showMessageDialog(this, "<html>If you are not logged in to the website, then this link will<br>not take you directly to where you are wanting to go.<br><br>Instead, go log in when the website launches. Then come back<br>here and click this button again.<br><br>Once logged in, it will take you to the right page.<br><br>Note: This URL is on your clipboard too. So, once logged in,<br>just CTRL+V into the address bar as an alternative.");

		
		String webSiteURL = txtGatewayLegacyWebsite.getText();
		
		Utils.putStringOnClipboard(webSiteURL);

		// Guards against a website field that load never filled.
		if ( (webSiteURL != null) && (webSiteURL.length() > 0) )
		{
			Utils.launchWebsite(this, webSiteURL);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Could not launch. Notify Support! ERR WEB-32516-b");
		}
	}

	protected void cancel()
	{
		// Discards the reference without touching the account's fields; edits are copied into the
		// account only by save.
		cca = null;

		super.close();
	}

	/**
	 * Assumes cca is non-null; the constructor guarantees this, and cancel closes the dialog after
	 * nulling it. Every field is written back whatever the access rights, including a hidden hint
	 * field, which still holds its loaded text.
	 */
	protected void save()
	{

		cca.setGatewayLegacyMerchantId( txtGatewayLegacyMerchantId.getText() );
		cca.setGatewayLegacyVTId( txtGatewayLegacyVTId.getText() );
		cca.setGatewayLegacyUsername( txtGatewayLegacyUsername.getText() );
		// getPassword returns a char array that String.valueOf turns into a String; only the
		// password is trimmed, so "  abc " is stored as "abc", while the other fields keep their
		// spaces.
		cca.setGatewayLegacyPassword( String.valueOf( txtGatewayLegacyPassword.getPassword() ).trim() );
		cca.setGatewayLegacyPasswordHint( txtGatewayLegacyPasswordHint.getText() );

		// The outcome of the database write is not checked here; the dialog closes right after it.
		cca.updateOrInsert(SmokeUtils.getDB());
		
		super.close();
	}


	/**
	 * Decides by the button's current label: "Show" switches the field to plain text and relabels
	 * it "Hide", and any other label masks the field again.
	 */
	protected void passwordShow( JButton button, JPasswordField txt)
	{
		if( button.getText().equals( "Show" ) )
		{
			button.setText( "Hide" );
			// An echo character of zero makes a JPasswordField display its text unmasked.
			txt.setEchoChar((char) 0);
		}
		else
		{
			button.setText( "Show" );
			txt.setEchoChar('\u25CF');
		}


	}

	/**
	 * Returns null once Cancel has run; after Save it returns the updated account.
	 */
	public CreditCardAccount getCreditCardAccount()
	{
		return cca;
	}

}
