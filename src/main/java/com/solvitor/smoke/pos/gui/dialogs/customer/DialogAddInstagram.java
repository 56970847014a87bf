/*
 * Lets staff look up an Instagram handle, preview the matching profile and store the handle on a
 * customer account. The constructor builds a fixed-position layout, hides Search when the
 * Instagram module cannot be obtained, and then calls load() to preview any handle already on the
 * account. Search asks for a handle with setHandle(), cleans it, and previews it with search().
 * Save looks the handle up again before saveAccountAndClose() persists it. Clear persists an empty
 * handle, and Cancel sets the handle to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.instagramModule.data.IGAccount;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogAddInstagram extends SMoKEDialogWithEscape {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = -6094607997362750897L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JLabel lblProfilePic = new JLabel();
	private HBAccount account = null;
	/**
	 * Current handle: the account's stored handle at start, "" after clear(), and null after
	 * close().
	 */
	private String lastSearchedHandle = "";
	private HBLabel lblResults = new HBLabel("");
	/**
	 * Stays null if the logo file is missing, so the fallbacks in search() then show no icon.
	 */
	private ImageIcon instagramLogo = null;
	/**
	 * Create the dialog.
	 */
	public DialogAddInstagram(HBUser user, HBAccount account) {
		super(user);
		this.account = account;
		// With no account the dialog still works, but saving only hides it.
		if(account!=null){
			lastSearchedHandle = account.getInstagramHandle();
		}
		setUndecorated(true);
		
		super.setNoMenuBar();
		setBounds(100, 100, 605, 711);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBLabel lblType = new HBLabel("Instagram Handle");
		lblType.setFontSize(45);
		lblType.setHorizontalAlignment(SwingConstants.CENTER);
		lblType.setBounds(26, 23, 545, 61);
		contentPanel.add(lblType);
		
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.setBounds(26, 561, 268, 90);
			contentPanel.add(cancelButton);
			cancelButton.setFont(HBLNFSettings.FONT_24);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			cancelButton.setActionCommand("Cancel");
		}
		{
			HBButton okButton = new HBButton("Save Instagram");
			okButton.setBounds(304, 561, 267, 90);
			contentPanel.add(okButton);
			okButton.setFont(HBLNFSettings.FONT_24);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			getRootPane().setDefaultButton(okButton);
		}
		
		lblResults.setHorizontalAlignment(SwingConstants.CENTER);
		lblResults.setFontSize(30);
		lblResults.setBounds(26, 196, 545, 80);
		contentPanel.add(lblResults);
		
		HBButton btnSearch = new HBButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setHandle();
			}
		});
		btnSearch.setBounds(26, 95, 545, 90);
		contentPanel.add(btnSearch);
		
		File igLogo = new File("./data/images/misc/ig.png");
		if(igLogo.exists()){
			instagramLogo = new ImageIcon(igLogo.getAbsolutePath());
			Utils.scaleImage(instagramLogo, 150, 150, true);
			// Replaces the label created at declaration; this must happen before it is added to
			// the panel below.
			lblProfilePic = new JLabel(instagramLogo, JLabel.CENTER);
		}else{
			lblProfilePic = new JLabel();
		}
		
		lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);
		lblProfilePic.setBounds(224, 287, 150, 150);
		contentPanel.add(lblProfilePic);
		Utils.setDefaultButton(btnSearch);
		
		HBButton button = new HBButton("Clear Instagram Handle From Account");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 24));
		button.setBounds(26, 448, 545, 90);
		contentPanel.add(button);
		
		// A failure here is ignored and only hides Search, while save() and search() report the
		// same failure in a message box.
		InstagramModule ig = null;
		try{
			ig = SmokeUtils.getInstagram();
		}catch(ExceptionSmokeBasic ese){
		}
		btnSearch.setVisible(ig!=null);
		
		// Called last because search() writes into lblResults and lblProfilePic, which must
		// already exist.
		load();
		
	}
	
	/**
	 * Persists the empty handle at once instead of waiting for Save, so the account's handle is
	 * blanked.
	 */
	protected void clear() {
		lastSearchedHandle = "";
		saveAccountAndClose();
	}

	private void saveAccountAndClose(){
		if (account != null) {
			account.setInstagramHandle(lastSearchedHandle);
			account.updateOrInsert(SmokeUtils.getDB());
		}
		// Hides rather than disposes, so the caller can still read getInstagramHandle().
		setVisible(false);
	}
	
	protected void setHandle() {
		// The keyboard is prefilled with the current handle, and a null result leaves everything
		// unchanged.
		DialogKeyboard d = new DialogKeyboard(user, "What is your Instagram Handle?", lastSearchedHandle);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String input = d.getInputtedString();
		if (input != null) {
			// Removes spaces and '@' so a typed name matches the stored form, e.g. " @my shop "
			// becomes "myshop".
			lastSearchedHandle = input.trim();
			lastSearchedHandle = lastSearchedHandle.replaceAll(" ", "");
			lastSearchedHandle = lastSearchedHandle.replaceAll("@", "");
			search();
		}
	}
	
	private void search(){
		InstagramModule ig = null;
		try{
			ig = SmokeUtils.getInstagram();
		}catch(ExceptionSmokeBasic ese){
			JOptionPane.showMessageDialog(this, ese.getMessage());
		}
		if (ig!=null) {
			IGAccount iga = ig.getInstagramAccountFromIG(lastSearchedHandle);
			if (iga != null) {
				lblResults.setText(null,"<center>" + iga.getFullname() + "<br>@" + lastSearchedHandle);
				LOGGER.info(iga.getProfilePicURL());
				// The picture is saved under the account's username, loaded, scaled to 150x150 and
				// then deleted. A failed download falls back to the logo.
				File icon = Utils.saveImageFromURL("./data/images/instagramProfilePictures/" + iga.getUsername() + ".jpg",
						iga.getProfilePicURL());
				if(icon!=null){
					ImageIcon picture = new ImageIcon(icon.getAbsolutePath());
					Utils.scaleImage(picture, 150, 150, true);
					lblProfilePic.setIcon(picture);
					icon.delete();
				}else{
					lblProfilePic.setIcon(instagramLogo);
				}
			} else {
				lblResults.setText(null,"<center>Could not find an account using<br>@" + lastSearchedHandle);
				lblProfilePic.setIcon(instagramLogo);
			}
		}
	}
	
	private void load() {
		if(lastSearchedHandle !=null && lastSearchedHandle.length()>0){
			search();
		}
	}
	
	/**
	 * The handle is looked up again, so a handle that was previewed but is no longer found is
	 * refused and not saved.
	 */
	protected void save() {
		if(lastSearchedHandle !=null && lastSearchedHandle.length()>0){
			InstagramModule ig = null;
			try{
				ig = SmokeUtils.getInstagram();
			}catch(ExceptionSmokeBasic ese){
				JOptionPane.showMessageDialog(this, ese.getMessage());
			}
			if (ig!=null) {
				IGAccount iga = ig.getInstagramAccountFromIG(lastSearchedHandle);
				if (iga != null) {
					saveAccountAndClose();
				} else {
					JOptionPane.showMessageDialog(this, "No account could be found with the handle '" + lastSearchedHandle + "!");
				}
			}
		}else{
			JOptionPane.showMessageDialog(this, "Must find your account to save it.");
		}
		
	}
	
	@Override
	protected void close(){
		// After Cancel, getInstagramHandle() returns null, unlike after save or clear.
		this.lastSearchedHandle = null;
		super.close();
	}
	
	public String getInstagramHandle(){
		return lastSearchedHandle;
	}
}
