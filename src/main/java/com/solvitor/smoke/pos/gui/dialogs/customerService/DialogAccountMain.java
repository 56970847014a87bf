/*
 * Shows a customer's account screen, where a signed-in customer sees their rewards, status,
 * recommendations and Instagram profile, and can reach related dialogs. The constructor always
 * lays out the fixed-position widgets. It then, only for a non-null user, gets the database,
 * builds the Instagram logo label, loads Instagram data, colours the buttons from the profile's
 * completeness, and runs a progress-bar task that fills the labels and bars. Each button opens a
 * modal dialog. Buttons that can change the account then refresh the button states, and some also
 * refresh the Instagram area. The current account and the cached completeness result are shared
 * state that these steps read and replace.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.IGAccount;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.AccountProfileComplete;
import com.solvitor.smoke.pos.data.customers.AccountProfileCompleteItem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAddInstagram;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogSmokeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadCustomerInterfaceForAccount;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogAccountMain extends SMoKEDialogCustomerService {

	private static final long serialVersionUID = 1510262702358226164L;

	/**
	 * Opens the dialog on its own for a fixed account, using the system user from SystemAccess.
	 * The lookup by id replaces the account found by phone number, so only the id lookup takes
	 * effect.
	 */
	public static void main(String... args) {		
		DatabaseAccessLocal db = SmokeUtils.getDB();
		HBUser user = (HBUser) SystemAccess.getSolvitorBAEUser();
		HBAccount account = db.accountGetByPhoneNumber(6103310013L);
		account = db.accountGetById(27);
		DialogAccountMain d = new DialogAccountMain(user, account);
		d.setVisible(true);
	}
	
	/**
	 * Stays null until setupGUI runs, so with a null user the dialog has no database and loads
	 * nothing.
	 */
	private DatabaseAccessLocal db = null;
	/**
	 * Replaced by setupAccount with the account returned from the information dialog, and set to
	 * null by close.
	 */
	private HBAccount account = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private final HBButton btnClose = new HBButton("Sign Out");
	private final HBButton btnCreatePin = new HBButton("Reset PIN");
	private HBButton btnGiftRegistry = new HBButton("View Gift Registry");
	private HBButton btnViewTop10 = new HBButton("View Top 10");
	private HBLabel lblAccountName = new HBLabel();
	private HBLabel lblMember = new HBLabel();
	private JProgressBar progressBarRewards;
	private final HBLabel lblRewardsNote = new HBLabel("Rewards Program not active. Let Store Owner know if you are interested.");
	/**
	 * Cached completeness result for the current account, read and rebuilt through
	 * getThingsNeedingDone.
	 */
	private AccountProfileComplete thingsNeedingDone = null;
	private HBLabel lblResults = new HBLabel("");
	private JLabel lblProfilePic = new JLabel();
	/**
	 * Stays null when the logo file is missing, so the fallback icon calls in loadInstagram then
	 * clear the picture.
	 */
	private ImageIcon instagramLogo = null;
	private HBButton btnSetupAccount = new HBButton("Setup<br>Account");
	private JProgressBar progressBarCigarStatus = new JProgressBar(0,100);
	private HBLabel lblCigarStatus = new HBLabel();
	private HBLabel lblRecommendation = new HBLabel(true, "abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz");
	private HBLabel lblTopItem = new HBLabel(true, "abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz<br>abcdefghijklmnopqrstuvwxyz");
	private HBLabel lblDaysSinceLastVisit = new HBLabel("1 year 2 months 16 days");
	
	/**
	 * Only the layout is built when user is null. The database, Instagram and account data are set
	 * up only for a real user.
	 */
	public DialogAccountMain(HBUser user, HBAccount account) {
		super(user);
		this.account = account;
		long start = System.currentTimeMillis();
		buildGUI();
		if(user != null) {
			// Must run before load because the loading task is handed db, which setupGUI assigns.
			setupGUI();
			load();
		}
		Utils.printHowLongSince("TIME TO CONSTRUCT", start);
	}
	
	private void setupGUI() {
		setupInstagramLogo();
		progressBarRewards.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		db = SmokeUtils.getDB();
	}
	
	/**
	 * Instagram and button states are set before the progress dialog opens, because that dialog is
	 * shown with setVisible and the task fills the remaining labels and bars.
	 */
	private void load() {
		loadInstagram();
		
		updateButtons();
		
		// The task receives the labels and bars themselves, so it writes the account name, status,
		// recommendation, top item, rewards and last-visit values straight into this screen.
		TaskLoadCustomerInterfaceForAccount task = new TaskLoadCustomerInterfaceForAccount(db, account, lblAccountName, lblMember, lblCigarStatus, progressBarCigarStatus, lblDaysSinceLastVisit, lblRecommendation, lblTopItem, lblRewardsNote, progressBarRewards);
		DialogProgressBar d = new DialogProgressBar(user, task);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	private void loadInstagram() {
		// Module 3 is the Instagram module
		if(ModuleFactory.allowModuleToBeUsed(Integer.valueOf(3)) && account != null) {
			// An empty or null handle hides the name label and the picture instead of looking the
			// handle up.
			if(account.getInstagramHandle() != null && account.getInstagramHandle().length() > 0) {
				lblResults.setVisible(true);
				lblProfilePic.setVisible(true);

				InstagramModule ig = null;
				try {
					ig = SmokeUtils.getInstagram();
				} catch(ExceptionSmokeBasic e) {
					// When the module cannot be obtained, the error is shown and ig stays null, so
					// the labels become visible but keep their previous text and icon.
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				if(ig != null) {
					IGAccount iga = ig.getInstagramAccountFromIG(account.getInstagramHandle());
					if(iga != null) {
						lblResults.setText(null, "<center>" + iga.getFullname() + "<br>@" + account.getInstagramHandle());
						LOGGER.info(iga.getProfilePicURL());
						// The picture is saved under the username returned by Instagram, then
						// loaded from that file. The file is deleted once the icon is built and
						// scaled, so downloaded pictures do not pile up in the folder.
						File icon = Utils.saveImageFromURL("./data/images/instagramProfilePictures/" + iga.getUsername() + ".jpg", iga.getProfilePicURL());
						if(icon != null) {
							ImageIcon picture = new ImageIcon(icon.getAbsolutePath());
							// Scales the icon to 150 by 150 to match the label bounds set in
							// setupInstagramLogo.
							Utils.scaleImage(picture, 150, 150, true);
							lblProfilePic.setIcon(picture);
							icon.delete();
						} else {
							// A failed download falls back to the logo. This is null when the logo
							// file was missing, which leaves the label empty.
							lblProfilePic.setIcon(instagramLogo);
						}
					} else {
						lblResults.setText(null, "<center>Could not find an account using<br>@" + account.getInstagramHandle());
						// Revert icon to Instagram Logo
						lblProfilePic.setIcon(instagramLogo);
					}
				}
			}
			else {
				lblResults.setVisible(false);
				lblProfilePic.setVisible(false);
			}
		}
	}

	/**
	 * Uses a null layout, so every component is placed with absolute pixel bounds. The content
	 * spans about 1894 by 1053 pixels. Moving one widget means checking its neighbours by hand,
	 * because nothing reflows.
	 */
	private void buildGUI() {
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		{
			btnCreatePin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					createPin();
				}
			});
		}
		
		lblResults.setVerticalAlignment(SwingConstants.BOTTOM);
		lblResults.setBounds(25, 182, 150, 48);
		contentPanel.add(lblResults);
		lblResults.setHorizontalAlignment(SwingConstants.CENTER);
		// The PIN button sits directly under the setup button (y 773 plus height 86 leaves an 11
		// pixel gap to y 870), at the right edge beside the order button.
		btnCreatePin.setBounds(1771, 870, 122, 86);
		contentPanel.add(btnCreatePin);
		
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});

		// The sign-out button runs the full width along the bottom. Its listener calls the
		// overridden close, which first clears the account.
		btnClose.setBounds(25, 967, 1868, 86);
		contentPanel.add(btnClose);
		
		lblAccountName.setBounds(185, 21, 1708, 129);
		contentPanel.add(lblAccountName);
				
		btnGiftRegistry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewWishlist();
			}
		});
		btnGiftRegistry.setFontSize(30);
		btnGiftRegistry.setBounds(1277, 588, 616, 106);
		contentPanel.add(btnGiftRegistry);
		
		btnViewTop10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				viewTop10();
			}
		});
		btnViewTop10.setFontSize(30);
		
		btnViewTop10.setBounds(25, 870, 616, 86);
		contentPanel.add(btnViewTop10);
		
		lblMember.setVerticalAlignment(SwingConstants.TOP);
		lblMember.setText((String) null);
		lblMember.setHorizontalAlignment(SwingConstants.CENTER);
		lblMember.setFontSize(100);
		lblMember.setBounds(185, 161, 1709, 129);
		contentPanel.add(lblMember);
		lblAccountName.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccountName.setVerticalAlignment(SwingConstants.TOP);
		lblAccountName.setFontSize(100);
		
		HBPanel panel = new HBPanel("Rewards Program");		
		panel.setBounds(25, 301, 1869, 131);
		contentPanel.add(panel);
		panel.setLayout(null);			
		lblRewardsNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblRewardsNote.setBounds(21, 28, 1826, 23);
		panel.add(lblRewardsNote);
		
		// Created here, not at the field, so setupGUI must run after buildGUI to set its
		// foreground colour.
		progressBarRewards = new JProgressBar(0, 100);
		progressBarRewards.setBounds(21, 56, 1826, 56);
		panel.add(progressBarRewards);
		progressBarRewards.setBackground(Color.WHITE);
		// Both bars use a 0 to 100 range with painted text in a 46 point bold font, so the loading
		// task's values show as a percentage string inside the bar.
		progressBarRewards.setFont(new Font("Tahoma", Font.BOLD, 46));
		progressBarRewards.setStringPainted(true);
		progressBarRewards.setIndeterminate(false);
		btnSetupAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAccount();
			}
		});
		btnSetupAccount.setBounds(1771, 773, 122, 86);
		
		contentPanel.add(btnSetupAccount);
		
		HBPanel panelCigars = new HBPanel("SMoKING Status");
		panelCigars.setLayout(null);
		panelCigars.setBounds(25, 446, 1869, 131);
		contentPanel.add(panelCigars);
		
		lblCigarStatus.setHorizontalAlignment(SwingConstants.CENTER);
		lblCigarStatus.setBounds(21, 28, 1826, 23);
		panelCigars.add(lblCigarStatus);
		progressBarCigarStatus.setStringPainted(true);
		progressBarCigarStatus.setIndeterminate(false);
		progressBarCigarStatus.setFont(new Font("Tahoma", Font.BOLD, 46));
		progressBarCigarStatus.setBackground(Color.WHITE);
		progressBarCigarStatus.setBounds(21, 56, 1826, 56);
		panelCigars.add(progressBarCigarStatus);
		
		HBPanel panelRecommendation = new HBPanel("SMoKE Recommendations");
		panelRecommendation.setLayout(null);
		panelRecommendation.setBounds(25, 588, 616, 267);
		contentPanel.add(panelRecommendation);
		
		lblDaysSinceLastVisit.setHorizontalAlignment(SwingConstants.CENTER);
		lblDaysSinceLastVisit.setFontSize(20);
		lblDaysSinceLastVisit.setBounds(20, 31, 574, 26);
		panelRecommendation.add(lblDaysSinceLastVisit);
		
		lblRecommendation.setFontSize(20);
		lblRecommendation.setBounds(20, 54, 574, 100);
		panelRecommendation.add(lblRecommendation);
		
		lblTopItem.setBounds(20, 156, 574, 100);
		panelRecommendation.add(lblTopItem);
		lblTopItem.setFontSize(20);
		
		// Created locally and never kept in a field, so updateButtons cannot change its state.
		HBButton btnOrderItems = new HBButton("Order<br>Items");
		btnOrderItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildOrder();
			}
		});
		btnOrderItems.setBounds(1277, 773, 484, 183);
		contentPanel.add(btnOrderItems);
	}
	
	protected void buildOrder() {
		// Opens the order dialog for the current account as the system user from SystemAccess, not
		// the dialog's own user, and passes null as its third argument.
		DialogBuildOrder d = new DialogBuildOrder((HBUser) SystemAccess.getSolvitorBAEUser(), getAccount(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * The information dialog is modal, so getAccount is read only after it closes. The returned
	 * account then replaces the field before the buttons and Instagram area are refreshed from it.
	 */
	protected void setupAccount() {
		// Set Account information
		
		DialogAccountInformationCustomerInterface d = new DialogAccountInformationCustomerInterface(account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		account = d.getAccount();
		updateButtons();
		loadInstagram();
	}

	/**
	 * Replaces the label created at the field with a new one and adds that one to the panel. This
	 * happens only when setupGUI runs, so with a null user no picture label is on screen.
	 */
	private void setupInstagramLogo() {		
		int dim = 150;
		
		File igLogo = new File("./data/images/misc/ig.png");
		if(igLogo.exists()) {
			instagramLogo = new ImageIcon(igLogo.getAbsolutePath());
			Utils.scaleImage(instagramLogo, dim, dim, true);
			lblProfilePic = new JLabel(instagramLogo, SwingConstants.CENTER);
		}
		else {
			lblProfilePic = new JLabel();
		}
		
		// Places the picture in the top-left 150 pixel square, above lblResults at y 182.
		lblProfilePic.setBounds(25, 21, dim, dim);
		contentPanel.add(lblProfilePic);
		lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);
	}




	/**
	 * Walks the freshly rebuilt list of items in its own order and handles each needed item by
	 * number. One pass can ask several questions. The account is saved once at the end, even if
	 * every prompt was cancelled.
	 */
	protected void completeProfile() {
		
		// Passing true rebuilds the completeness result, so it reflects the account as it is now
		// and not an earlier cached state.
		for(AccountProfileCompleteItem item : getThingsNeedingDone(true).getItems()) {
			if(item.isNeeded()) {
				if(item.getItem() == 8) {
					DialogAddInstagram d = new DialogAddInstagram(user, account);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					// A null handle, such as from a cancelled dialog, leaves the account and the
					// Instagram area unchanged.
					String instagramHandle = d.getInstagramHandle();
					if(instagramHandle != null) {
						account.setInstagramHandle(instagramHandle);
						loadInstagram();
					}
				}
				if(item.getItem() == 1) {
					// Cancel leaves the father flag as it was. Only Yes or No set it.
					int father = JOptionPane.showConfirmDialog(this, "Are you a father?", "Father?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (father == JOptionPane.YES_OPTION) {
						account.setFather(true);
					} else if (father == JOptionPane.NO_OPTION) {
						account.setFather(false);
					}
				}
				// The mother question is skipped once the account is marked as a father. For
				// example, a Yes to item 1 earlier in the same pass means item 2 is never asked.
				if(item.getItem() == 2 && (account.isFather() == null || !account.isFather())) {
					int mother = JOptionPane.showConfirmDialog(this, "Are you a mother?", "Mother?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (mother == JOptionPane.YES_OPTION) {
						account.setMother(true);
					} else if (mother == JOptionPane.NO_OPTION) {
						account.setMother(false);
					}
				}
				if(item.getItem() == 3) {
					DialogSelectDateTime d = new DialogSelectDateTime(user, "Birthday?", null, false, true, true, false);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					DateTime birthday = d.getDateTime();
					if(birthday != null)
						account.setBirthday(birthday, SystemAccess.getSolvitorBAEUser().getId());
				}
				if(item.getItem() == 4) {
					int married = JOptionPane.showConfirmDialog(this, "Are you married?", "Married?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (married == JOptionPane.YES_OPTION) {
						account.setMarried(true);
						// Asks for the anniversary only if none is stored. A date chosen here
						// makes item 5 skip its own prompt later in the same pass.
						if(account.getAnniversary() == null) {
							DialogSelectDateTime d = new DialogSelectDateTime(user, "What is your anniversary?", null, false, true, true, false);
							d.setLocationRelativeTo(this);
							d.setVisible(true);
							DateTime anniversary = d.getDateTime();
							if(anniversary != null)
								account.setAnniversary(anniversary, SystemAccess.getSolvitorBAEUser().getId());
						}
					} else if (married == JOptionPane.NO_OPTION) {
						account.setMarried(false);
					}
				}
				// Skips the prompt when an anniversary already exists, including one set by item 4
				// moments before.
				if(account.getAnniversary() == null && item.getItem() == 5) {
					DialogSelectDateTime d = new DialogSelectDateTime(user, "What is your anniversary?", null, false, true, true, false);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					DateTime anniversary = d.getDateTime();
					if(anniversary != null)
						account.setAnniversary(anniversary, SystemAccess.getSolvitorBAEUser().getId());				
				}
				// Items 6 and 7 open the same wish list dialog, each with a different message
				// first.
				if(item.getItem() == 6) {
					JOptionPane.showMessageDialog(this, "<html>Add a few items to your Gift Registry.<br><br>We will notify your Registry Recipients on the holidays so we can get you some things you really want!");
					DialogWishList d = new DialogWishList(user, account);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				}
				if(item.getItem() == 7) {
					JOptionPane.showMessageDialog(this, "<html>Add a few Registry Recipients so we know who to tell about your Registry!<br><br>Note: If you have Recipients whose names are red on the next screen,<br>then please get them to send 'START'. We can't notify them until they do!");
					DialogWishList d = new DialogWishList(user, account);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				}
			}
		}
		// Saves all answers in one write, then refreshes the buttons so their colours and
		// completeness text match the saved account.
		account.updateOrInsert(db);
		updateButtons();
	}
	
	/**
	 * Returns the cached result unless rebuild is true or nothing is cached. Every caller in this
	 * class passes true, so each call builds a new result.
	 */
	private AccountProfileComplete getThingsNeedingDone(boolean rebuild) {
		if(rebuild || thingsNeedingDone == null)
			thingsNeedingDone = new AccountProfileComplete(account);
		return thingsNeedingDone;
	}

	private void updateButtons() {
		// This local result also replaces the cached field through getThingsNeedingDone.
		AccountProfileComplete thingsNeedingDone = getThingsNeedingDone(true);
		
		if(thingsNeedingDone.isGiftRegistryComplete())
			btnGiftRegistry.setSelected(true);
		else
			btnGiftRegistry.setBackgroundRed();
			
		// Top 10 is enabled only when no required information is missing, and its label explains
		// the lock while disabled.
		btnViewTop10.setEnabled(!thingsNeedingDone.needRequiredInformation());
		if(btnViewTop10.isEnabled())
			btnViewTop10.setText("View Top 10");
		else
			btnViewTop10.setText("View Top 10<br>Must Complete Profile First!", true);

		// Only turns the button red. Nothing here resets its colour after the profile becomes
		// complete.
		if(thingsNeedingDone.needRequiredInformation())
			btnSetupAccount.setBackgroundRed();
		btnSetupAccount.setText("Complete Profile<br>" + thingsNeedingDone.getCompleteness(), true);
	}

	protected void viewTop10() {
		DialogSmokeList d = new DialogSmokeList(user, account, false, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewWishlist() {
		DialogWishList d = new DialogWishList(user, account);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Refreshes the buttons after the modal wish list closes, so a completed gift registry is
		// marked as selected.
		updateButtons();
	}

	protected void createPin() {
		// Shown as the system user and not positioned relative to this dialog, unlike the other
		// dialogs opened here.
		DialogAccountCreatePIN d = new DialogAccountCreatePIN((HBUser) SystemAccess.getSolvitorBAEUser());
		d.setVisible(true);
	}

	@Override
	protected void close() {
		// Clears the account before the parent closes, so getAccount returns null afterwards.
		account = null;
		super.close();
	}

	public HBAccount getAccount() {
		return account;
	}
	
}
