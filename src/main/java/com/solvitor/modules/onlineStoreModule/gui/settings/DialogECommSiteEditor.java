/*
 * Dialog for creating or editing one ECommSite record. buildGUI lays out labelled fields on an
 * absolutely positioned panel. load copies the given site into the fields or, when none was given,
 * creates an empty ECommSite to fill. save checks the fields in a fixed order, writes every value
 * into the site, persists it through updateOrInsert and closes; the first failed check raises
 * ExceptionSaveProblem, whose message is shown while the dialog stays open. Cancel clears the site
 * reference, so after the dialog closes geteCommSite returns the saved site, or null when
 * cancelled.
 */
package com.solvitor.modules.onlineStoreModule.gui.settings;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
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

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogECommSiteEditor 
extends 
SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 853397070539879771L;
	
	/**
	 * The record being edited; save fills it and close resets it to null, which lets the caller
	 * tell a save from a cancel.
	 */
	private ECommSite eCommSite = null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtWebsiteName;
	/**
	 * Created here and only configured in buildGUI, where setMin(4) and setMax(11) are applied to
	 * it.
	 */
	private HBTextField txtWebsiteNameShort = new HBTextField("Website Name", 1, true);
	private HBTextField txtWebsiteAddress;
	private HBTextField txtWooCommerceSecret;
	private HBTextField txtWooCommerceKey;
	private HBButton btnSave;
	private HBTextField txtWordpressUsername = new HBTextField("Wordpress Username", 1, true);
	private HBTextField txtWordpressPassword = new HBTextField("Wordpress Password", 1, true);
	/**
	 * Holds the site's timestampLogging flag, loaded and saved alongside the text fields.
	 */
	private HBCheckBox cbTimestampLogging = new HBCheckBox("");
	/**
	 * Holds the site's active flag.
	 */
	private HBCheckBox cbActive = new HBCheckBox("");
	
	public DialogECommSiteEditor(HBUser user, ECommSite eCommSite) 
	{
		super(user);

		this.eCommSite = eCommSite;
		
		setTitle("ECommerce Site Editor");

		buildGUI();

		// The fields are filled, and a new ECommSite created, only when a user is given; with no
		// user, eCommSite stays as passed in.
		if(user != null)
		{
			load();
		}
	}
	
	private void buildGUI()
	{
		setBounds(100, 100, 916, 502);
		contentPanel.setLayout(null);
		// The panel replaces the whole content pane and uses null layout, so every component below
		// needs explicit pixel bounds.
		setContentPane(contentPanel);

		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.setBounds(535, 370, 169, 74);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent arg0)
				{
					// Goes through this class's close, which drops eCommSite.
					close();
				}
			});
		}
		{
			btnSave = new HBButton("Save");
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					// The dialog closes itself only after a successful write.
					save();
				}
			});
			btnSave.setActionCommand("OK");
			btnSave.setBounds(714, 370, 169, 74);
			contentPanel.add(btnSave);
		}
		
		HBLabel lblWebsiteAddress = new HBLabel(true, true, "Website Address");
		lblWebsiteAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsiteAddress.setBounds(22, 123, 103, 38);
		contentPanel.add(lblWebsiteAddress);
		
		HBLabel lblWooCommerceKey = new HBLabel(true, true, "WooCommerce Key");
		lblWooCommerceKey.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceKey.setBounds(22, 174, 103, 38);
		contentPanel.add(lblWooCommerceKey);
		
		HBLabel lblWooCommerceSecret = new HBLabel(true, true, "WooCommerce Secret");
		lblWooCommerceSecret.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceSecret.setBounds(22, 223, 103, 38);
		contentPanel.add(lblWooCommerceSecret);
		
		txtWebsiteAddress = new HBTextField("Website Address", 1, true);
		txtWebsiteAddress.setBounds(135, 123, 748, 38);
		contentPanel.add(txtWebsiteAddress);
		txtWebsiteAddress.setRequireValue(true);
		txtWebsiteAddress.setShowMessageBox(false);
		txtWebsiteAddress.setFont(new Font("Consolas", Font.PLAIN, 30));

		txtWooCommerceKey = new HBTextField("WooCommerce Key", 1, true);
		txtWooCommerceKey.setBounds(135, 174, 748, 38);
		contentPanel.add(txtWooCommerceKey);
		txtWooCommerceKey.setRequireValue(true);
		txtWooCommerceKey.setShowMessageBox(false);
		txtWooCommerceKey.setFont(new Font("Consolas", Font.PLAIN, 30));
		
		txtWooCommerceSecret = new HBTextField("WooCommerce Secret", 1, true);
		txtWooCommerceSecret.setBounds(135, 223, 748, 38);
		contentPanel.add(txtWooCommerceSecret);
		txtWooCommerceSecret.setRequireValue(true);
		txtWooCommerceSecret.setShowMessageBox(false);
		txtWooCommerceSecret.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWooCommerceSecret.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWooCommerceSecret.setColumns(10);
	
		HBLabel lblWooCommerceKey_1 = new HBLabel(true, true, "Wordpress Username");
		lblWooCommerceKey_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceKey_1.setBounds(22, 272, 103, 38);
		contentPanel.add(lblWooCommerceKey_1);

		txtWordpressUsername.setShowMessageBox(false);
		txtWordpressUsername.setRequireValue(true);
		txtWordpressUsername.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWordpressUsername.setBounds(135, 272, 748, 38);
		contentPanel.add(txtWordpressUsername);
		
		HBLabel lblWooCommerceSecret_1 = new HBLabel(true, true, "Wordpress Password");
		lblWooCommerceSecret_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceSecret_1.setBounds(22, 321, 103, 38);
		contentPanel.add(lblWooCommerceSecret_1);

		txtWordpressPassword.setShowMessageBox(false);
		txtWordpressPassword.setRequireValue(true);
		txtWordpressPassword.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWordpressPassword.setColumns(10);
		txtWordpressPassword.setBounds(135, 321, 748, 38);
		contentPanel.add(txtWordpressPassword);
		
		HBLabel lblWooCommerceSecret_1_1 = new HBLabel(true, true, "Activate Update Timestamp");
		lblWooCommerceSecret_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceSecret_1_1.setBounds(22, 370, 103, 38);
		contentPanel.add(lblWooCommerceSecret_1_1);
		
		cbTimestampLogging.setBounds(135, 371, 97, 23);
		contentPanel.add(cbTimestampLogging);
		
		txtWebsiteName = new HBTextField("Website Name", 1, true);
		txtWebsiteName.setShowMessageBox(false);
		txtWebsiteName.setRequireValue(true);
		txtWebsiteName.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWebsiteName.setBounds(135, 25, 748, 38);
		contentPanel.add(txtWebsiteName);
		
		HBLabel lblWebsiteAddress_1 = new HBLabel(true, true, "Website Name");
		lblWebsiteAddress_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsiteAddress_1.setBounds(22, 25, 103, 38);
		contentPanel.add(lblWebsiteAddress_1);
		
		HBLabel lblWooCommerceSecret_1_1_1 = new HBLabel(true, true, "Active");
		lblWooCommerceSecret_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWooCommerceSecret_1_1_1.setBounds(22, 419, 103, 23);
		contentPanel.add(lblWooCommerceSecret_1_1_1);
		
		cbActive.setBounds(135, 419, 25, 23);
		contentPanel.add(cbActive);
		
		txtWebsiteNameShort.setShowMessageBox(false);
		txtWebsiteNameShort.setRequireValue(true);
		txtWebsiteNameShort.setMin(4);
		txtWebsiteNameShort.setMax(11);
		txtWebsiteNameShort.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtWebsiteNameShort.setBounds(135, 74, 262, 38);
		contentPanel.add(txtWebsiteNameShort);

		HBLabel lblWebsiteAddress_1_1 = new HBLabel(true, true, "Website Abbreviation");
		lblWebsiteAddress_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsiteAddress_1_1.setBounds(22, 74, 103, 38);
		contentPanel.add(lblWebsiteAddress_1_1);
	}
	
	private void load()
	{
		if(eCommSite != null)
		{
			txtWebsiteName.setText(eCommSite.getName());
			txtWebsiteNameShort.setText(eCommSite.getNameShort());
			txtWebsiteAddress.setText(eCommSite.getWebsiteAddress(false));
			txtWooCommerceSecret.setText(eCommSite.getWooCommerceSecret());
			txtWooCommerceKey.setText(eCommSite.getWooCommerceKey());
			txtWordpressUsername.setText(eCommSite.getWordpressUsername());
			txtWordpressPassword.setText(eCommSite.getWordpressPassword());
			cbTimestampLogging.setSelected(eCommSite.isTimestampLogging());
			cbActive.setSelected(eCommSite.isActive());
		}
		
		else
		{
			// Gives save a target object when the dialog was opened to add a new site.
			eCommSite = new ECommSite();
		}
	}
	
	protected void save() 
	{
		try
		{
			// Clears error colouring left by an earlier failed attempt before checking again; only
			// these five fields are reset.
			txtWebsiteAddress.setColorSchemeValid();
			txtWooCommerceSecret.setColorSchemeValid();
			txtWooCommerceKey.setColorSchemeValid();
			txtWordpressUsername.setColorSchemeValid();
			txtWordpressPassword.setColorSchemeValid();
			
			String websiteAddress = txtWebsiteAddress.validateString();
			
			if(websiteAddress.startsWith("https://") || websiteAddress.startsWith("http://"))
			{
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address should just be the site name. No http:// or www needed. For example: shop.example/'");
			}
	
			if(websiteAddress.startsWith("www"))
			{
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address should just be the site name. No http:// or www needed. For example: shop.example/'");
			}
			
			if(!websiteAddress.endsWith("/"))
			{
				txtWebsiteAddress.setColorSchemeError();
				throw new ExceptionSaveProblem("Website Address must end with '/'");
			}
			
			String wooCommerceSecret = txtWooCommerceSecret.validateString();
			String wooCommerceKey = txtWooCommerceKey.validateString();

			// The secret is checked before the key, so when both are wrong only the secret's
			// message appears; a secret "ck_abc" fails here with "must start with 'cs_'".
			if(!wooCommerceSecret.startsWith("cs_"))
			{
				txtWooCommerceSecret.setColorSchemeError();
				throw new ExceptionSaveProblem(txtWooCommerceSecret.getFieldName() + " must start with 'cs_'");
			}

			if(!wooCommerceKey.startsWith("ck_"))
			{
				txtWooCommerceKey.setColorSchemeError();
				throw new ExceptionSaveProblem(txtWooCommerceKey.getFieldName() + " must start with 'ck_'");
			}

			// These four are read only after the address and WooCommerce checks pass.
			String wordpressUsername = txtWordpressUsername.validateString();
			String wordpressPassword = txtWordpressPassword.validateString();
			String websiteName = txtWebsiteName.validateString();
			String websiteNameShort = txtWebsiteNameShort.validateString();
			
			// Nothing is copied into eCommSite before this point, so any failed check leaves the
			// record as it was.
			eCommSite.setName(websiteName);
			eCommSite.setNameShort(websiteNameShort);
			eCommSite.setWebsiteAddress(websiteAddress);
			eCommSite.setWooCommerceKey(wooCommerceKey);
			eCommSite.setWooCommerceSecret(wooCommerceSecret);
			eCommSite.setWordpressUsername(wordpressUsername);
			eCommSite.setWordpressPassword(wordpressPassword);
			eCommSite.setTimestampLogging(cbTimestampLogging.isSelected());
			eCommSite.setActive(cbActive.isSelected());

			eCommSite.updateOrInsert(SmokeUtils.getDB());
					
			// Calls the parent's close directly rather than this class's override, so eCommSite is
			// kept and geteCommSite returns the saved record.
			super.close();
		}
		
		catch(ExceptionSaveProblem ep)
		{
			// The dialog stays open with any failing address, key or secret field coloured as an
			// error, so the user can correct it and press Save again.
			JOptionPane.showMessageDialog(DialogECommSiteEditor.this, ep.getMessage());
		}
	}
	
	@Override
	protected void close()
	{
		// Dropping the reference marks the dialog as cancelled for callers that read geteCommSite.
		eCommSite = null;
		
		super.close();
	}

	/**
	 * Returns the saved site after Save, or null after Cancel.
	 */
	public ECommSite geteCommSite() 
	{
		return eCommSite;
	}
}
