/*
 * Shows the top-level Instagram menu. Four buttons each open another dialog for the same user,
 * centred on this one: accounts followed, settings, scheduled posts and hash tag list editing.
 * Close ends the menu. A new dialog is built on each click, so no state is kept between openings.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogInstagramMain extends SMoKEDialogWithEscape {
	private static final long	serialVersionUID	= 5643471893494914926L;

	private HBPanel						contentPane;
	private HBButton							btnViewThoseYouFollow	= new HBButton("View Those You Follow");

	/**
	 * The content pane uses a null layout, so every component is placed by its fixed bounds.
	 */
	public DialogInstagramMain(HBUser user) {
		super(user);
		setTitle("Instagram");
		setBounds(100, 100, 840, 463);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		btnViewThoseYouFollow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnViewThoseYouFollow();
			}
		});
		btnViewThoseYouFollow.setBounds(25, 115, 254, 68);
		contentPane.add(btnViewThoseYouFollow);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(25, 340, 782, 68);
		contentPane.add(btnClose);
		
		HBButton btnSettings = new HBButton("Settings");
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSettings();
			}
		});
		btnSettings.setBounds(553, 115, 254, 68);
		contentPane.add(btnSettings);
		
		HBLabel lblInstagramModule = new HBLabel("Instagram Module");
		lblInstagramModule.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstagramModule.setBounds(25, 11, 782, 95);
		contentPane.add(lblInstagramModule);
		// The title label gets a 45-point font from HBLNFSettings.getFont.
		lblInstagramModule.setFontButActuallyChangeTheEntireFont(HBLNFSettings.getFont(45.0F));
		
		HBButton btnScheduledPosts = new HBButton("Schedule Posts");
		btnScheduledPosts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduleAPost();
			}
		});
		btnScheduledPosts.setBounds(25, 261, 254, 68);
		contentPane.add(btnScheduledPosts);
		
		HBButton btnBuildHashTagLists = new HBButton("Build Hash Tag Lists");
		btnBuildHashTagLists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildHashTagLists();
			}
		});
		btnBuildHashTagLists.setBounds(289, 261, 254, 68);
		contentPane.add(btnBuildHashTagLists);
	}

	/**
	 * Opens the hash tag dialog in editing mode (false), so it has no Select button and its
	 * getHashTagList result is not read here.
	 */
	protected void buildHashTagLists() {
		DialogInstagramHashTagLists dialog = new DialogInstagramHashTagLists(user, false);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Builds a new scheduled-posts dialog on each click, centred on this menu.
	 */
	protected void scheduleAPost() {
		DialogInstagramScheduledPosts	dialog	= new DialogInstagramScheduledPosts(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	protected void viewSettings() {
		DialogInstagramSetup dialog = new DialogInstagramSetup(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	/**
	 * Named like the button; it opens the dialog listing the accounts the user follows.
	 */
	protected void btnViewThoseYouFollow() {
		DialogInstagramViewAccountsIFollow dialog = new DialogInstagramViewAccountsIFollow(user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
