/*
 * A Swing dialog for editing the Instagram module settings: an active flag, the login credentials,
 * and a rule to unfollow accounts after a buffer of days, all kept as SMoKE properties. The
 * constructor builds an absolute-layout form, links the active checkbox to its property, and then
 * loads the stored values into the fields. Save validates every field, looks up or creates each
 * property, writes them, and closes the dialog only if no ExceptionSaveProblem was thrown. Test
 * builds an Instagram4j client from the entered credentials and reports the login status without
 * writing any property.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import org.brunocvcunha.instagram4j.Instagram4j;
import org.brunocvcunha.instagram4j.requests.payload.InstagramLoginResult;

public class DialogInstagramSetup extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = -3111944199685210169L;
	private HBPanel contentPane;
	private HBButton btnCancel;
	private HBTextField txtUsername = new HBTextField("Username", true, 1, null, false, true);
	private JPasswordField txtPasswordField;
	private HBButton btnShowPassword = new HBButton("Show");
	private HBTextField txtUnfollowDayBuffer = new HBTextField("Number of Days to Follow Before Unfollowing", 1, null, true, false, true);
	private HBCheckBox chckbxUnfollowAccountsThat = new HBCheckBox("Unfollow accounts that don't follow me");
	private HBCheckBox cbActive = new HBCheckBox("Instagram Module is Active");

	public DialogInstagramSetup(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		// Loading runs last so that stored values replace the placeholder text set while building,
		// for example the "sampleuser" username. A missing property keeps that placeholder and
		// shows a message.
		load();
	}
	
	private void setupGUI()
	{
		// Links the checkbox to the instagram_active key. Its value is written later by
		// cbActive.save() in save().
		this.cbActive.setProperty("instagram_active", false);
	}

	private void buildGUI()
	{
		setTitle("Instagram Setup");
		setBounds(100, 100, 758, 376);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component is placed only by its setBounds call. Resizing or
		// moving a field means editing those coordinates by hand.
		contentPane.setLayout(null);
		
		btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				close();
			}
		});
		btnCancel.setBounds(455, 242, 127, 74);
		contentPane.add(btnCancel);
		
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				save();
			}
		});
		btnSave.setBounds(592, 242, 127, 74);
		contentPane.add(btnSave);
		
		txtUsername.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtUsername.setText("sampleuser");
		txtUsername.setBounds(91, 52, 491, 37);
		contentPane.add(txtUsername);
		txtUsername.setColumns(10);
		
		txtPasswordField = new JPasswordField();
		txtPasswordField.setBounds(91, 100, 491, 37);
		// getContentPane() returns the contentPane set above, so the password field lands on the
		// same panel as the other fields.
		getContentPane().add(txtPasswordField);
		txtPasswordField.setFont(new Font("Tahoma", Font.PLAIN, 25));
		// passwordShow restores this same echo character when hiding, so the two characters must
		// stay identical.
		txtPasswordField.setEchoChar('\u25CF');
		
		btnShowPassword.setBounds(592, 100, 127, 37);
		getContentPane().add(btnShowPassword);		
		
		HBLabel lblUsername = new HBLabel("Username");
		lblUsername.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUsername.setBounds(20, 52, 61, 37);
		contentPane.add(lblUsername);
		
		HBLabel lblPassword = new HBLabel("Password");
		lblPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPassword.setBounds(20, 100, 61, 37);
		contentPane.add(lblPassword);
		
		chckbxUnfollowAccountsThat.setBounds(91, 165, 304, 23);
		contentPane.add(chckbxUnfollowAccountsThat);
		
		HBLabel lblNumberOfDays = new HBLabel("Number of Days to Follow Before Unfollowing"); 
		lblNumberOfDays.setBounds(120, 195, 286, 37);
		contentPane.add(lblNumberOfDays);
		
		
		txtUnfollowDayBuffer.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtUnfollowDayBuffer.setColumns(10);
		txtUnfollowDayBuffer.setBounds(401, 191, 54, 37);
		contentPane.add(txtUnfollowDayBuffer);
		
		HBButton button = new HBButton("Test Login Credentials");
		button.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent event) 
			{
				test();
			}
		});
		button.setBounds(20, 242, 286, 74);
		contentPane.add(button);
		
		this.cbActive.setBounds(20, 22, 214, 23);
		contentPane.add(this.cbActive);
		
		this.btnShowPassword.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) 
			{
				passwordShow(btnShowPassword, txtPasswordField);
			}});
	}

	private void load() 
	{
		try 
		{
			// Each property is read in its own try block, so one missing key only shows a message
			// and the remaining keys still load.
			String username = SMoKEProperties.getStringValue("instagram_username");
			this.txtUsername.setText(username);
		} 
		catch (ExceptionPropertyMissing e2) 
		{
			JOptionPane.showMessageDialog(this, e2.getMessage());
		}
		
		try {
			String password = SMoKEProperties.getStringValue("instagram_password");
			this.txtPasswordField.setText(password);
		} catch (ExceptionPropertyMissing e2) 
		{
			JOptionPane.showMessageDialog(this, e2.getMessage());
		}
		
		try 
		{
			Boolean unfollowThoseNotFollowingYou = SMoKEProperties.getBooleanValue("instagram_unfollow_those_not_following_you");
			// A property that is present but has a null value leaves the unfollow option
			// unchecked.
			if (unfollowThoseNotFollowingYou != null)
			{
				this.chckbxUnfollowAccountsThat.setSelected(unfollowThoseNotFollowingYou);
			}
			else
			{
				this.chckbxUnfollowAccountsThat.setSelected(false);
			}
		} 
		catch (ExceptionPropertyMissing e2) 
		{
			JOptionPane.showMessageDialog(this, e2.getMessage());
		}
		
		try 
		{
			Integer dayBuffer = SMoKEProperties.getIntegerValue("instagram_unfollow_those_not_following_you_day_buffer");
			if (dayBuffer != null)
			{
				// A null stored buffer falls through to the default of 30 shown in the else
				// branch.
				this.txtUnfollowDayBuffer.setText(String.valueOf(dayBuffer));
			}
			else
			{
				this.txtUnfollowDayBuffer.setText("30");
			}
		} 
		catch (ExceptionPropertyMissing e2) 
		{
			JOptionPane.showMessageDialog(this, e2.getMessage());
		}
	}
	
	private void test()
	{
		try 
		{
			String username = getUsername();
			String password = getPassword();
			// The wait cursor is set only after both fields pass validation. A validation failure
			// goes straight to the catch block.
			Utils.setWaitCursor(this);
			
			Instagram4j instagram = Instagram4j.builder().username(username).password(password).build();
			if (instagram != null)
			{
				// The client's setup() must run before login(). The login call blocks this thread
				// until Instagram answers.
				instagram.setup();
				try {
					InstagramLoginResult loginResult = instagram.login();
					Utils.setDefaultCursor(this);
					
					// Only the status string "ok" counts as success. Any other status shows the
					// server's message, and the <html> prefix lets the <br> tags split the dialog
					// text into lines.
					if (loginResult.getStatus().equals("ok"))
					{
						JOptionPane.showMessageDialog(this, "Successful Login!");
					}
					else
					{
						JOptionPane.showMessageDialog(this, "<html>Login Unsuccessful!<br><br>" + loginResult.getMessage());
					}
					
				} catch (IOException e) 
				{
					Utils.setDefaultCursor(this);
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
			}
		} 
		catch (ExceptionSaveProblem e) 
		{
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e.getMessage());
		}	
		
		// The cursor is reset here as well, so the path where build() returns null also ends with
		// the default cursor.
		Utils.setDefaultCursor(this);
	}
	
	protected void save() 
	{
		// The active flag is saved before any field is validated. It is stored even when a later
		// check fails and the dialog stays open.
		this.cbActive.save();
		
		SMoKEProperty propUsername = null;
		try
		{
			try {
				// Each of the four properties is fetched if it exists or created under the
				// "Instagram" group with a null value. The setValue calls below fill in that value
				// either way.
				propUsername = SMoKEProperties.getProperty("instagram_username");
			} catch (ExceptionPropertyMissing ex) 
			{
				propUsername = new SMoKEProperty("Instagram", "instagram_username", null, "Instagram Username", 0, true);
			}
			
			SMoKEProperty propPassword = null;
			try {
				propPassword = SMoKEProperties.getProperty("instagram_password");
			} catch (ExceptionPropertyMissing ex) 
			{
				propPassword = new SMoKEProperty("Instagram", "instagram_password", null, "Instagram Password", 1, true);
			}
			
			SMoKEProperty propUnfollow = null;
			try {
				propUnfollow = SMoKEProperties.getProperty("instagram_unfollow_those_not_following_you");
			} catch (ExceptionPropertyMissing ex) 
			{
				propUnfollow = new SMoKEProperty("Instagram", "instagram_unfollow_those_not_following_you", null, "Instagram - Unfollow those people that don\\'t follow you", 2, true);
			}
			
			SMoKEProperty propUnfollowDayBuffer = null;
			try {
				propUnfollowDayBuffer = SMoKEProperties.getProperty("instagram_unfollow_those_not_following_you_day_buffer");
			} catch (ExceptionPropertyMissing ex) 
			{
				propUnfollowDayBuffer = new SMoKEProperty("Instagram", "instagram_unfollow_those_not_following_you_day_buffer", null, "Instagram - Buffer of days to wait before you unfollow this person", 3, true);
			}
			
			String username = getUsername();
			String password = getPassword();
			
			// The day buffer is required only when unfollowing is enabled. With the box unchecked,
			// an empty buffer field does not fail validation here.
			this.txtUnfollowDayBuffer.setRequireValue(chckbxUnfollowAccountsThat.isSelected());
			Integer dayBuffer = this.txtUnfollowDayBuffer.validateInteger();
			boolean unfollowAccounts = this.chckbxUnfollowAccountsThat.isSelected();
			
			// Every value is validated before any setValue call. A bad username, password or
			// buffer therefore changes none of these four properties.
			propUsername.setValue(username);
			propPassword.setValue(password);
			propUnfollow.setValue(unfollowAccounts);
			propUnfollowDayBuffer.setValue(dayBuffer);
			
			// The properties are written one after another. The dialog closes only after all four
			// calls return.
			SMoKEProperties.updateOrInsertProperty(propUsername, true);			
			SMoKEProperties.updateOrInsertProperty(propPassword, true);
			SMoKEProperties.updateOrInsertProperty(propUnfollow, true);
			SMoKEProperties.updateOrInsertProperty(propUnfollowDayBuffer, true);
			
			super.close();
		}
		catch (ExceptionSaveProblem ex)
		{
			// On a validation failure the message is shown and the dialog stays open, so the user
			// can correct the field and save again.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	private String getUsername() throws ExceptionSaveProblem
	{
		return this.txtUsername.validateString();
	}
	
	private String getPassword() throws ExceptionSaveProblem
	{
		// The password is trimmed, so one made only of spaces is rejected, and "  pw " is saved
		// and tested as "pw".
		String pw = String.valueOf(this.txtPasswordField.getPassword()).trim();
		if (pw.length() == 0) throw new ExceptionSaveProblem("Must provide a Password.");
		return pw;
	}
	
	protected void passwordShow(HBButton button, JPasswordField txt) 
	{
		// The button's own text holds the toggle state. "Show" means the password is masked now,
		// so a click reveals it and relabels the button "Hide".
		if (button.getText().equals("Show")) 
		{
			button.setText("Hide");
			// An echo char of 0 shows the password as plain text
			txt.setEchoChar((char) 0);
		} 
		else 
		{
			button.setText("Show");
			txt.setEchoChar('\u25CF');
		}
	}
	
}
