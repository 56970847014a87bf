/*
 * Shows a customer-facing dialog for one account and writes the customer's edits back to it. The
 * dialog covers the account name, membership level, Instagram link, anniversary, significant
 * other's birthday, own birthday and parental status. The constructor runs buildGUI to place every
 * widget, setupGUI to get the database handle, lock the birthday and group the parent buttons, and
 * load to fill the widgets from the account. save copies the three date panels and the parent
 * choice onto the account, persists it with updateOrInsert and hides the dialog. completeProfile
 * instead walks the profile items still marked as needed, asks for each through prompts or child
 * dialogs, then persists once.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.IGAccount;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForHBButtonNew;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.customers.AccountProfileComplete;
import com.solvitor.smoke.pos.data.customers.AccountProfileCompleteItem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAddInstagram;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Extends the customer-service dialog base, which supplies the user field and LOGGER used below;
 * the CallbackHBTable methods at the end are implemented empty.
 */
public class DialogAccountInformationCustomerInterface extends SMoKEDialogCustomerService implements CallbackHBTable {
	private static final long serialVersionUID = -8752413891729101767L;

	/**
	 * Loads an account by phone number through the shared database access, opens the dialog for
	 * it, and exits the JVM once setVisible returns.
	 */
	public static void main(String... args) {
		HBAccount account = SmokeUtils.getDB().accountGetByPhoneNumber(6103310013L);
		DialogAccountInformationCustomerInterface dialog = new DialogAccountInformationCustomerInterface(account);
		dialog.setVisible(true);
		System.exit(0);
	}

	/**
	 * Assigned in setupGUI, not here; save and completeProfile pass it to updateOrInsert, so it
	 * must be set before either runs.
	 */
	private DatabaseAccessLocal db = null;
	private HBAccount account = null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private final HBButton btnSave = new HBButton("Save & Close");

	private HBLabel lblAccountName = new HBLabel();
	private HBLabel lblMember = new HBLabel();
	/**
	 * Cached profile-completion state for the account, built and replaced only through
	 * getThingsNeedingDone.
	 */
	private AccountProfileComplete thingsNeedingDone = null;

	private HBPanel panelInstagram = new HBPanel("Instagram");
	private HBButton btnInstagram = new HBButton("Setup<br>Instagram");
	private HBLabel lblInstagram = new HBLabel(true, "<center>Let us know your Instagram!<br>We will follow you and send you rewards coupons when you tag us in cigar pictures!");

	private HBLabel lblResults = new HBLabel("");
	/**
	 * This initial label is replaced by setupInstagramLogo during buildGUI, and only the
	 * replacement is added to the Instagram panel, so later code must go through the field rather
	 * than a saved earlier reference.
	 */
	private JLabel lblProfilePic = new JLabel();
	/**
	 * Stays null when the logo file is missing; loadInstagram then sets a null icon, which leaves
	 * the picture label blank.
	 */
	private ImageIcon instagramLogo = null;

	
	/**
	 * The three date panels are read by save and emptied by removeDate; only the birthday panel
	 * starts disabled.
	 */
	private PanelDateComponent panelDateAnniversary = new PanelDateComponent("Anniversary", null, false, true, false, true);
	
	private PanelDateComponent panelDateSignificantOtherBirthday = new PanelDateComponent("Significant Other Birthday", null, false, true, false, true);
	
	private PanelDateComponent panelDateBirthday = new PanelDateComponent("Birthday", null, false, true, false, true);
	
	private HBButton btnAnniversaryRemove = new HBButton("Clear");
	private HBButton btnSignificantOtherBirthdayRemove = new HBButton("Clear");
	private HBButton btnBirthdayRemove = new HBButton("Clear");
	/**
	 * Placed at the same bounds as btnBirthdayRemove; setupGUI and unlockBirthday always set the
	 * two to opposite visibility, so exactly one fills that slot.
	 */
	private HBButton btnBirthdayUnlock = new HBButton("Unlock");

	private HBButton btnParentMother = new HBButton("I am a mother.");
	private HBButton btnParentFather = new HBButton("I am a father.");
	private HBButton btnParentNo = new HBButton("I am neither.");
	/**
	 * Holds the three parent buttons once setupGUI adds them; load switches one on from the
	 * account's flags and save reads the switched one back.
	 */
	private HBButtonGroupForHBButtonNew groupParent = new HBButtonGroupForHBButtonNew();

	/**
	 * Create the dialog.
	 */
	public DialogAccountInformationCustomerInterface(HBAccount account) {
		super((HBUser) SystemAccess.getSolvitorBAEUser());
		this.account = account;
		// The order matters: load depends on lblProfilePic and instagramLogo, which buildGUI
		// creates, and on the parent buttons already being in groupParent, which setupGUI does.
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI() {
		db = SmokeUtils.getDB();
		// The birthday starts locked: the clear button is hidden, the unlock button shown, and the
		// date panel disabled until unlockBirthday succeeds.
		btnBirthdayRemove.setVisible(false);
		btnBirthdayUnlock.setVisible(!btnBirthdayRemove.isVisible());
		panelDateBirthday.setEnabled(false);

		// Grouping can throw ExceptionSmokeBasic; it is only printed, so the dialog still opens,
		// just without the parent buttons grouped.
		try {
			groupParent.add(btnParentMother);
			groupParent.add(btnParentFather);
			groupParent.add(btnParentNo);
		} catch (ExceptionSmokeBasic e) {
			e.printStackTrace();
		}
	}

	private void load() {
		this.updateButtonGiftRegistry();
		this.lblAccountName.setText(this.account.toString());
		// The account's level number is used as the key into the active levels; a membership level
		// shows its name in green, any other level shows the red prompt text.
		AccountLevel accountLevel = AccountLevels.getActiveAccountLevels().get(this.account.getAccountLevel());
		if (accountLevel.isMembership()) {
			this.lblMember.setText("Membership Level: " + accountLevel.getName());
			this.lblMember.setFontColor(Constants.GREEN);
		} else {
			this.lblMember.setText("Not a Member yet. Ask how and why!");
			this.lblMember.setFontColor(Constants.RED);
		}
		
		if (null != this.account) {
			// Dates go straight to the panels, so an account with no anniversary or birthday shows
			// an empty panel.
			this.panelDateAnniversary.setDate(this.account.getAnniversary());
			this.panelDateSignificantOtherBirthday.setDate(this.account.getImportantDate(AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER));
			this.panelDateBirthday.setDate(this.account.getBirthday());
			// The setup button shows only for a null or empty handle; loadInstagram below decides
			// the same visibility again when the module is allowed.
			this.btnInstagram.setVisible(this.account.getInstagramHandle() == null || this.account.getInstagramHandle().length() == 0);
			// isMother and isFather are Boolean and may be null, which counts as false; mother is
			// tested first, so an account flagged both ways shows as a mother, and one with
			// neither flag set shows "neither".
			if (this.account.isMother() != null && this.account.isMother()) {
				this.groupParent.setSwitchedButtonId(this.btnParentMother);
			} else if (this.account.isFather() != null && this.account.isFather()) {
				this.groupParent.setSwitchedButtonId(this.btnParentFather);
			} else {
				this.groupParent.setSwitchedButtonId(this.btnParentNo);
			}
		}
		loadInstagram();
	}

	private void loadInstagram() {
		// 3 is the Instagram module
		if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(3))) {
			if (this.account != null) {
				// With a handle, the setup prompt is swapped for the result label and profile
				// picture, which overlap the button's area in the panel.
				if (this.account.getInstagramHandle() != null && this.account.getInstagramHandle().length() > 0) {
					this.btnInstagram.setVisible(false);
					this.lblInstagram.setVisible(false);
					this.lblResults.setVisible(true);
					this.lblProfilePic.setVisible(true);

					InstagramModule ig = null;
					// If getting the module fails, the message is shown and ig stays null, so the
					// result label keeps whatever text it had.
					try {
						ig = SmokeUtils.getInstagram();
					} catch (ExceptionSmokeBasic e) {
						JOptionPane.showMessageDialog(this, e.getMessage());
					}

					if (ig != null) {
						// A null result means no account was found for the handle, which shows the
						// not-found text and the plain logo.
						IGAccount iga = ig.getInstagramAccountFromIG(this.account.getInstagramHandle());
						if (iga != null) {
							this.lblResults.setText((String)null, "<center>" + iga.getFullname() + "<br>@" + this.account.getInstagramHandle());

							LOGGER.info(iga.getProfilePicURL());
							// The profile picture is downloaded to a jpg named after the Instagram
							// username, loaded into an ImageIcon and scaled to 150 by 150;
							// ImageIcon loads the image while being constructed, so the file can
							// be deleted right after.
							File icon = Utils.saveImageFromURL("./data/images/instagramProfilePictures/" + iga.getUsername() + ".jpg", iga.getProfilePicURL());
							if (icon != null) {
								ImageIcon picture = new ImageIcon(icon.getAbsolutePath());
								Utils.scaleImage(picture, 150, 150, true);
								this.lblProfilePic.setIcon(picture);
								icon.delete();
							} else {
								// A null file from the download falls back to the plain logo.
								this.lblProfilePic.setIcon(this.instagramLogo);
							}
						} else {
							this.lblResults.setText((String)null, "<center>Could not find an account using<br>@" + this.account.getInstagramHandle());
							this.lblProfilePic.setIcon(this.instagramLogo);
						}
					}
				} else {
					// Without a handle the panel goes back to the setup prompt and button, hiding
					// the result label and picture.
					this.btnInstagram.setVisible(true);
					this.lblInstagram.setVisible(true);
					this.lblResults.setVisible(false);
					this.lblProfilePic.setVisible(false);
				}
			}
		} else {
			// When the module is not allowed, the whole Instagram panel is hidden and no widget
			// inside it is touched.
			this.panelInstagram.setVisible(false);
		}
	}
	
	private void buildGUI() {
		// With a null layout every component sits at absolute pixel bounds; the save button spans
		// x 563 to 1367, the same span as the two panel columns (563 + 397 = 960, 970 + 397 =
		// 1367).
		this.contentPanel.setLayout(null);
		setContentPane(this.contentPanel);
		this.btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				save();
			}
		});
		this.btnSave.setBounds(563, 787, 804, 86);
		contentPanel.add(this.btnSave);
		this.lblAccountName.setBounds(25, 21, 1866, 69);
		contentPanel.add(this.lblAccountName);
		this.lblMember.setVerticalAlignment(SwingConstants.TOP);
		this.lblMember.setText((String)null);
		this.lblMember.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblMember.setFontSize(50);
		this.lblMember.setBounds(25, 101, 1866, 69);
		contentPanel.add(this.lblMember);
		this.lblAccountName.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblAccountName.setVerticalAlignment(SwingConstants.TOP);
		this.lblAccountName.setFontSize(50);
		this.panelInstagram.setLayout(null);
		this.panelInstagram.setBounds(563, 181, 397, 276);
		contentPanel.add(this.panelInstagram);
		this.lblInstagram.setFontSize(18);
		this.lblInstagram.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblInstagram.setBounds(23, 29, 350, 75);
		this.panelInstagram.add(this.lblInstagram);
		this.lblResults.setBounds(10, 29, 377, 80);
		this.panelInstagram.add(this.lblResults);
		this.lblResults.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblResults.setFontSize(30);
		// Must run here because it creates lblProfilePic and adds it to panelInstagram at (123,
		// 105), inside the area the setup button takes; loadInstagram shows one or the other.
		setupInstagramLogo();
		this.btnInstagram.setBounds(23, 105, 350, 150);
		this.panelInstagram.add(this.btnInstagram);
		
		HBPanel pAnniversary = new HBPanel("Anniversary Reminders");
		pAnniversary.setLayout(null);
		pAnniversary.setBounds(970, 181, 397, 276);
		contentPanel.add(pAnniversary);
		
		HBLabel lblInstagram_1 = new HBLabel(true, "<center>We are on your team!<br>Get a reminder text message from us!<br>And, with your permission, we will let your significant other know you have a wish list!"); //$NON-NLS-1$
		lblInstagram_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblInstagram_1.setFontSize(18);
		lblInstagram_1.setBounds(24, 29, 347, 94);
		pAnniversary.add(lblInstagram_1);
		
		// This and the other empty result labels in the reminder panels are local, so nothing
		// after buildGUI can set their text.
		HBLabel lblResults_1 = new HBLabel(""); //$NON-NLS-1$
		lblResults_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblResults_1.setFontSize(30);
		lblResults_1.setBounds(66, 29, 545, 80);
		pAnniversary.add(lblResults_1);
		
		panelDateAnniversary.setBounds(24, 134, 222, 58);
		pAnniversary.add(panelDateAnniversary);
		
		// Each clear button only empties its date panel; the account changes only when save copies
		// the panel value across.
		btnAnniversaryRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeDate(panelDateAnniversary);
			}
		});
		btnAnniversaryRemove.setBounds(256, 152, 117, 28);
		btnAnniversaryRemove.setSmallButton();
		pAnniversary.add(btnAnniversaryRemove);
		
		btnSignificantOtherBirthdayRemove.setBounds(254, 210, 117, 28);
		btnSignificantOtherBirthdayRemove.setSmallButton();
		pAnniversary.add(btnSignificantOtherBirthdayRemove);
		
		btnSignificantOtherBirthdayRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeDate(panelDateSignificantOtherBirthday);
			}
		});
		
		panelDateSignificantOtherBirthday.setBounds(24, 192, 222, 58);
		pAnniversary.add(panelDateSignificantOtherBirthday);
		
		HBPanel pBirthday = new HBPanel("Birthday Coupons");
		pBirthday.setLayout(null);
		pBirthday.setBounds(563, 468, 397, 211);
		contentPanel.add(pBirthday);
		
		HBLabel lblBirthday = new HBLabel(true, "<center>We want to give you a birthday gift!<br>And, with your permission, we will let your significant other know you have a wish list!");
		lblBirthday.setHorizontalAlignment(SwingConstants.CENTER);
		lblBirthday.setFontSize(18);
		lblBirthday.setBounds(24, 29, 347, 71);
		pBirthday.add(lblBirthday);
		
		HBLabel lblResults_1_1 = new HBLabel(""); //$NON-NLS-1$
		lblResults_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblResults_1_1.setFontSize(30);
		lblResults_1_1.setBounds(66, 29, 545, 80);
		pBirthday.add(lblResults_1_1);
		
		panelDateBirthday.setBounds(24, 128, 222, 58);
		pBirthday.add(panelDateBirthday);
		btnBirthdayRemove.setBounds(254, 146, 117, 28);
		pBirthday.add(btnBirthdayRemove);
		// The unlock button enables the locked birthday panel through unlockBirthday.
		this.btnBirthdayUnlock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unlockBirthday();
			}
		});
		this.btnBirthdayUnlock.setBounds(254, 146, 117, 28);
		pBirthday.add(this.btnBirthdayUnlock);
		
		HBPanel pParentStatus = new HBPanel("Parental Status");
		pParentStatus.setLayout(null);
		pParentStatus.setBounds(970, 468, 397, 211);
		contentPanel.add(pParentStatus);
		
		HBLabel lblBirthday_1 = new HBLabel(true, "<center>We want to give you a gift!<br>And, with your permission, we will let your contacts know you have a wish list!"); //$NON-NLS-1$
		lblBirthday_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblBirthday_1.setFontSize(18);
		lblBirthday_1.setBounds(24, 29, 347, 71);
		pParentStatus.add(lblBirthday_1);
		
		HBLabel lblResults_1_1_1 = new HBLabel(""); //$NON-NLS-1$
		lblResults_1_1_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblResults_1_1_1.setFontSize(30);
		lblResults_1_1_1.setBounds(66, 29, 545, 80);
		pParentStatus.add(lblResults_1_1_1);
		
		btnParentFather.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		btnParentFather.setBounds(203, 103, 168, 37);
		pParentStatus.add(btnParentFather);
		btnParentMother.setBounds(24, 103, 169, 37);
		pParentStatus.add(btnParentMother);
		btnParentNo.setBounds(114, 151, 169, 37);
		pParentStatus.add(btnParentNo);
		
		btnBirthdayRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeDate(panelDateBirthday);
			}
		});
		this.btnInstagram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setupInstagram();
			}
		});
		this.btnInstagram.setBackgroundRed();
	}

	protected void save() {
		// Empty date panels pass their null value straight to the account, so a cleared date is
		// stored as cleared. The second argument is -1 here, while completeProfile passes the
		// user's id.
		this.account.setAnniversary(this.panelDateAnniversary.getDateTime(), -1);
		this.account.setBirthday(this.panelDateBirthday.getDateTime(), -1);
		this.account.setBirthdaySpouse(this.panelDateSignificantOtherBirthday.getDateTime(), -1);
		// The group reports the switched button by its hashCode, so each button's hashCode is
		// compared; choosing "neither" stores both flags as false, not null.
		if (this.groupParent.getSwitchedButtonId().equals(this.btnParentFather.hashCode())) {
			this.account.setFather(true);
			this.account.setMother(false);
		} else if (this.groupParent.getSwitchedButtonId().equals(this.btnParentMother.hashCode())){
			this.account.setFather(false);
			this.account.setMother(true);
		} else {
			this.account.setFather(false);
			this.account.setMother(false);
		}
		// The account is persisted through the local database handle, then the dialog is hidden
		// rather than disposed.
		this.account.updateOrInsert(this.db);
		
		this.setVisible(false);
	}
	
	protected void unlockBirthday() {
		// Unlocking happens only when SystemAccess returns a user; with null nothing changes and
		// the birthday stays locked.
		HBUser user = SystemAccess.getUserNoSecurityCheck();
		
		if (user != null) {
			this.btnBirthdayRemove.setVisible(true);
			this.btnBirthdayUnlock.setVisible(!this.btnBirthdayRemove.isVisible());
			this.panelDateBirthday.setEnabled(true);
		}
	}

	protected void removeDate(PanelDateComponent panelDate) {
		// Setting null empties the panel, so save later passes a null date for that field to the
		// account.
		panelDate.setDate(null);
	}
	
	private void setupInstagramLogo() {
		// The relative path resolves against the working directory, so the logo appears only when
		// the program runs from the folder holding data/images/misc.
		File igLogo = new File("./data/images/misc/ig.png");
		if (igLogo.exists()) {
			this.instagramLogo = new ImageIcon(igLogo.getAbsolutePath());
			Utils.scaleImage(this.instagramLogo, 150, 150, true);
			this.lblProfilePic = new JLabel(this.instagramLogo, SwingConstants.CENTER);
		} else {
			this.lblProfilePic = new JLabel();
		}
		this.lblProfilePic.setBounds(123, 105, 150, 150);
		this.panelInstagram.add(this.lblProfilePic);
		
		this.lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	protected void setupInstagram() {
		// After setVisible returns, loadInstagram reads the account's handle again and refreshes
		// the Instagram panel from it.
		DialogAddInstagram addInstagramDialog = new DialogAddInstagram(this.user, this.account);
		addInstagramDialog.setLocationRelativeTo(this);
		addInstagramDialog.setVisible(true);
		loadInstagram();
	}
	
	protected void completeProfile() {
		// Rebuilding first makes the item list match the account's current state; item numbers 8,
		// 1, 2, 3, 4 and 5 ask for Instagram, father, mother, birthday, married and anniversary,
		// and 6 and 7 both open the wish list.
		for (AccountProfileCompleteItem item : this.getThingsNeedingDone(true).getItems()) {
			if (item.isNeeded()) {
				if (item.getItem() == 8) {
					DialogAddInstagram addInstagramDialog = new DialogAddInstagram(this.user, this.account);
					addInstagramDialog.setLocationRelativeTo(this);
					addInstagramDialog.setVisible(true);
					String instagramHandle = addInstagramDialog.getInstagramHandle();
					// The handle is stored only when the dialog returns one, then the Instagram
					// panel is refreshed from it.
					if (instagramHandle != null) { 
						this.account.setInstagramHandle(instagramHandle);
						this.loadInstagram();
					}
				}
				if (item.getItem() == 1) {
					int father = JOptionPane.showConfirmDialog(this, "Are you a father?", "Father?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Cancel, or closing the prompt, returns neither YES nor NO, so the flag keeps
					// its previous value.
					if (father == JOptionPane.YES_OPTION) {
						this.account.setFather(true);
					} else if (father == JOptionPane.NO_OPTION) {
						this.account.setFather(false);
					}
				}
				// The mother prompt uses the father flag as it is at this moment, so a yes given
				// for item 1 earlier in the same pass skips it.
				if ((this.account.isFather() == null || this.account.isFather() == false) && item.getItem() == 2) {
					int mother = JOptionPane.showConfirmDialog(this, "Are you a mother?", "Mother?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (mother == JOptionPane.YES_OPTION) {
						this.account.setMother(true);
					} else if (mother == JOptionPane.NO_OPTION) {
						this.account.setMother(false);
					}
				}
				if (item.getItem() == 3) {
					DialogSelectDateTime birthdayDialog = new DialogSelectDateTime(user, "Birthday?", null, false, true, true, false);
					birthdayDialog.setLocationRelativeTo(this);
					birthdayDialog.setVisible(true);
					DateTime birthday = birthdayDialog.getDateTime();
					if (birthday != null) {
						// Dates entered here are stored with the id of the getSolvitorBAEUser
						// user, whereas save passes -1.
						this.account.setBirthday(birthday, SystemAccess.getSolvitorBAEUser().getId());
					}
				}
				if (item.getItem() == 4) {
					int married = JOptionPane.showConfirmDialog(this, "Are you married?", "Married?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (married == JOptionPane.YES_OPTION) {
						this.account.setMarried(true);
						// A yes to married asks for the anniversary only when none is set yet.
						if (this.account.getAnniversary() == null) {
							DialogSelectDateTime anniversaryDialog = new DialogSelectDateTime(user, "What is your anniversary?", null, false, true, true, false);
							anniversaryDialog.setLocationRelativeTo(this);
							anniversaryDialog.setVisible(true);
							DateTime anniversary = anniversaryDialog.getDateTime();
							if (anniversary != null) {
								this.account.setAnniversary(anniversary, SystemAccess.getSolvitorBAEUser().getId());
							}
						}
					} else if (married == JOptionPane.NO_OPTION) {
						this.account.setMarried(false);
					}
				}
				// If item 4 already set an anniversary earlier in this pass, item 5 asks nothing.
				if (this.account.getAnniversary() == null && item.getItem() == 5) {
					DialogSelectDateTime anniversaryDialog = new DialogSelectDateTime(user, "What is your anniversary?", null, false, true, true, false);
					anniversaryDialog.setLocationRelativeTo(this);
					anniversaryDialog.setVisible(true);
					DateTime anniversary = anniversaryDialog.getDateTime();
					if (anniversary != null) {
						this.account.setAnniversary(anniversary, SystemAccess.getSolvitorBAEUser().getId());
					}
				}
				if (item.getItem() == 6) {
					JOptionPane.showMessageDialog(this, "<html>Add a few items to your Gift Registry.<br><br>We will notify your Registry Recipients on the holidays so we can get you some things you really want!");
					// Items 6 and 7 open the same wish-list dialog and differ only in the message
					// shown first.
					DialogWishList wishListDialog = new DialogWishList(this.user, this.account);
					wishListDialog.setLocationRelativeTo(this);
					wishListDialog.setVisible(true);
				}
				if (item.getItem() == 7) {
					JOptionPane.showMessageDialog(this, "<html>Add a few Registry Recipients so we know who to tell about your Registry!<br><br>Note: If you have Recipients whose names are red on the next screen,<br>then please get them to send 'START'. We can't notify them until they do!");
					DialogWishList wishListDialog = new DialogWishList(this.user, this.account);
					wishListDialog.setLocationRelativeTo(this);
					wishListDialog.setVisible(true);
				}
			}
		}
		// All answers are persisted together after the loop, and the profile state is then rebuilt
		// from the updated account.
		this.account.updateOrInsert(this.db);
		this.updateButtonGiftRegistry();
	}
	
	private AccountProfileComplete getThingsNeedingDone(boolean rebuild) {
		// The first call builds the state even with rebuild false; later false calls return that
		// same object, and any true call replaces it.
		if (rebuild || this.thingsNeedingDone == null) {
			this.thingsNeedingDone = new AccountProfileComplete(this.account);
		}
		return this.thingsNeedingDone;
	}

	private void updateButtonGiftRegistry() {
		// Only rebuilds the cached profile state; no widget is changed here.
		this.getThingsNeedingDone(true);
	}
	
	public HBAccount getAccount() {
		return this.account;
	}

	/**
	 * Table events are accepted and ignored.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent listSelectionEvent, HBObject selectedObject, HBObject selectedCellObject) {}
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
