/*
 * A Swing dialog for viewing and editing the online store connection settings: website address,
 * WooCommerce key and secret, WordPress username and password, and a timestamp flag. The
 * constructor places every control at a fixed position and then calls load, which fills the
 * controls from the static WebsiteSettings getters. The Save button runs save, which checks the
 * fields in a fixed order. On the first failure it colours that field as an error and shows the
 * message in a dialog. WebsiteSettings is written, and the dialog closed, only after every check
 * passes. Cancel calls close and never touches WebsiteSettings.
 */
package com.solvitor.modules.onlineStoreModule.gui.settings;

import com.solvitor.modules.onlineStoreModule.common.WebsiteSettings;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogWebsiteAdvancedSettings extends SMoKEDialogWithEscape{

	private static final long serialVersionUID = 853397070539879771L;
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * The constructor gives this panel a null layout, so each child added to it must get explicit
	 * bounds or it will have no size and not show.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtWebsiteAddress;
	private HBTextField txtWooCommerceSecret;
	private HBTextField txtWooCommerceKey;
	private HBButton btnSave;
	/**
	 * Unlike the other three text fields, the WordPress fields are created here at declaration, so
	 * the constructor only configures and places them.
	 */
	private HBTextField txtWordpressUsername = new HBTextField("Wordpress Username", 1, true);
	private HBTextField txtWordpressPassword = new HBTextField("Wordpress Password", 1, true);
	/**
	 * The checkbox has no text of its own; its caption is the separate label placed to its left.
	 */
	private HBCheckBox cbTimestampLogging = new HBCheckBox("");
	
	/**
	 * Opens the dialog on its own, outside the rest of the application, for the user returned by
	 * SystemAccess.getKosta().
	 */
	public static void main(String...args) {
		DialogWebsiteAdvancedSettings d = new DialogWebsiteAdvancedSettings(SystemAccess.getKosta());
		d.setVisible(true);
	}
	
	public DialogWebsiteAdvancedSettings(HBUser user) {
		super(user);
		
		setTitle("Website Advanced Settings");
		setBounds(100, 100, 916, 541);
		// With no layout manager, every setBounds call below sets the final pixel position and
		// size of its control.
		contentPanel.setLayout(null);
		
		setContentPane(contentPanel);
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setBounds(536, 414, 169, 74);
			contentPanel.add(btnCancel);
			
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					close();
				}
			});
		}
		{
			btnSave = new HBButton("Save");
			btnSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			btnSave.setActionCommand("OK");
			btnSave.setBounds(715, 414, 169, 74);
			contentPanel.add(btnSave);
		}
		{
			HBLabel lblWebsiteAddress = new HBLabel(true, true, "Website Address");
			lblWebsiteAddress.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWebsiteAddress.setBounds(23, 25, 103, 38);
			contentPanel.add(lblWebsiteAddress);
		}
		{
			HBLabel lblWooCommerceKey = new HBLabel(true, true, "WooCommerce Key");
			lblWooCommerceKey.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWooCommerceKey.setBounds(23, 76, 103, 38);
			contentPanel.add(lblWooCommerceKey);
		}
		{
			HBLabel lblWooCommerceSecret = new HBLabel(true, true, "WooCommerce Secret");
			lblWooCommerceSecret.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWooCommerceSecret.setBounds(23, 125, 103, 38);
			contentPanel.add(lblWooCommerceSecret);
		}
		{
			txtWebsiteAddress = new HBTextField("Website Address", 1, true);
			txtWebsiteAddress.setBounds(136, 25, 748, 38);
			contentPanel.add(txtWebsiteAddress);
			txtWebsiteAddress.setRequireValue(true);
			txtWebsiteAddress.setShowMessageBox(false);
			txtWebsiteAddress.setFont(new Font("Consolas", Font.PLAIN, 30));
		}
		{
			txtWooCommerceKey = new HBTextField("WooCommerce Key", 1, true);
			txtWooCommerceKey.setBounds(136, 76, 748, 38);
			contentPanel.add(txtWooCommerceKey);
			txtWooCommerceKey.setRequireValue(true);
			txtWooCommerceKey.setShowMessageBox(false);
			txtWooCommerceKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		}
		{
			txtWooCommerceSecret = new HBTextField("WooCommerce Secret", 1, true);
			txtWooCommerceSecret.setBounds(136, 125, 748, 38);
			contentPanel.add(txtWooCommerceSecret);
			txtWooCommerceSecret.setRequireValue(true);
			txtWooCommerceSecret.setShowMessageBox(false);
			txtWooCommerceSecret.setFont(new Font("Consolas", Font.PLAIN, 30));
			txtWooCommerceSecret.setFont(new Font("Consolas", Font.PLAIN, 30));
			txtWooCommerceSecret.setColumns(10);
		}
		{
			HBLabel lblWooCommerceKey_1 = new HBLabel(true, true, "Wordpress Username");
			lblWooCommerceKey_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWooCommerceKey_1.setBounds(23, 174, 103, 38);
			contentPanel.add(lblWooCommerceKey_1);
		}
		{
			txtWordpressUsername.setShowMessageBox(false);
			txtWordpressUsername.setRequireValue(true);
			txtWordpressUsername.setFont(new Font("Consolas", Font.PLAIN, 30));
			txtWordpressUsername.setBounds(136, 174, 748, 38);
			contentPanel.add(txtWordpressUsername);
		}
		{
			HBLabel lblWooCommerceSecret_1 = new HBLabel(true, true, "Wordpress Password");
			lblWooCommerceSecret_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWooCommerceSecret_1.setBounds(23, 223, 103, 38);
			contentPanel.add(lblWooCommerceSecret_1);
		}
		{
			txtWordpressPassword.setShowMessageBox(false);
			txtWordpressPassword.setRequireValue(true);
			txtWordpressPassword.setFont(new Font("Consolas", Font.PLAIN, 30));
			txtWordpressPassword.setColumns(10);
			txtWordpressPassword.setBounds(136, 223, 748, 38);
			contentPanel.add(txtWordpressPassword);
		}
		{
			HBLabel lblWooCommerceSecret_1_1 = new HBLabel(true, true, "Activate Update Timestamp");
			lblWooCommerceSecret_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
			lblWooCommerceSecret_1_1.setBounds(23, 272, 103, 38);
			contentPanel.add(lblWooCommerceSecret_1_1);
		}
		{
			cbTimestampLogging.setBounds(136, 273, 97, 23);
			contentPanel.add(cbTimestampLogging);
		}
		
		// Must stay last in the constructor. Before their blocks run, txtWebsiteAddress,
		// txtWooCommerceKey and txtWooCommerceSecret are still null, so an earlier call would
		// throw a NullPointerException.
		load();
	}
	
	private void load() {
		txtWebsiteAddress.setText(WebsiteSettings.getWebsiteAddress(false));
		txtWooCommerceSecret.setText(WebsiteSettings.getWooCommerceSecret());
		txtWooCommerceKey.setText(WebsiteSettings.getWooCommerceKey());
		txtWordpressUsername.setText(WebsiteSettings.getWordpressUsername());
		txtWordpressPassword.setText(WebsiteSettings.getWordpressPassword());
		cbTimestampLogging.setSelected(WebsiteSettings.getTimestampLogging());
	}
	
	protected void save() {
		try {
			// Resets all five fields to the valid colours before checking. Otherwise a field
			// flagged on an earlier failed attempt would stay in error colours after being
			// corrected.
			txtWebsiteAddress.setColorSchemeValid();
			txtWooCommerceSecret.setColorSchemeValid();
			txtWooCommerceKey.setColorSchemeValid();
			txtWordpressUsername.setColorSchemeValid();
			txtWordpressPassword.setColorSchemeValid();
		
			String websiteAddress = txtWebsiteAddress.validateString();
			if(websiteAddress.startsWith("http://") || websiteAddress.startsWith("https://")) {
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address should just be the site name. No http:// or www needed. For example: shopname.example/'");
			}
			
			if(websiteAddress.startsWith("www")) {
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address should just be the site name. No http:// or www needed. For example: shopname.example/'");
			}
			
			if(!websiteAddress.endsWith("/")) {
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address must end with '/'");
			}
			
			// Both values are read before either prefix is checked. If both are wrong, only the
			// secret's error is shown, because its check comes first.
			String wooCommerceSecret = txtWooCommerceSecret.validateString();
			String wooCommerceKey = txtWooCommerceKey.validateString();
			
			if(!wooCommerceSecret.startsWith("cs_")) {
				txtWooCommerceSecret.setColorSchemeError();
				throw new ExceptionSaveProblem(txtWooCommerceSecret.getFieldName() + " must start with 'cs_'");
			}
			
			if(!wooCommerceKey.startsWith("ck_")) {
				txtWooCommerceKey.setColorSchemeError();
				throw new ExceptionSaveProblem(txtWooCommerceKey.getFieldName() + " must start with 'ck_'");
			}
			
			// The username and password only go through validateString; no format rule is applied
			// to them.
			String wordpressUsername = txtWordpressUsername.validateString();
			String wordpressPassword = txtWordpressPassword.validateString();
			
			// No setter is reached unless every check above passed, so a failed save leaves all
			// six stored values as they were.
			WebsiteSettings.setWebsiteAddress(websiteAddress);
			WebsiteSettings.setWooCommerceKey(wooCommerceKey);
			WebsiteSettings.setWooCommerceSecret(wooCommerceSecret);
			WebsiteSettings.setWordpressUsername(wordpressUsername);
			WebsiteSettings.setWordpressPassword(wordpressPassword);
			WebsiteSettings.setTimestampLogging(cbTimestampLogging.isSelected());
			// The dialog closes only on this path. Any failure jumps to the catch and leaves it
			// open with the entered values intact.
			super.close();
		}catch(ExceptionSaveProblem e) {
			// Whatever ExceptionSaveProblem reaches here is shown with this dialog as its parent.
			// The user can then correct the field still marked in error colours and press Save
			// again.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
}
