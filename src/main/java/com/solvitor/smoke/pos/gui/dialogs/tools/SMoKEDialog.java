/*
 * Base Swing dialog that decides whether it may be shown from the logged-in user's access rights
 * and adds a Help menu bar the first time it is activated. The overridden hashCode returns a
 * cached access function id looked up from the simple class name, and it also records that id in
 * the window's access set. setVisible uses that id to ask SystemAccess whether the user may open
 * the window, then runs the preference reminder before showing it. Subclasses call addAccesses and
 * addPreference to register extra access ids and preference names, which decide which extra items
 * the Help menu shows. The window listener, and with it the menu bar, is only installed when a
 * user is given at construction.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.hellasbae.issueReport.gui.DialogIssueReportNew;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackUser;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.UserPreference;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogAccessFunctionsForWindow;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogGainAccessForWindow;
import com.solvitor.smoke.pos.gui.dialogs.user.userPreferences.DialogUserPreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMoKEDialog extends JDialog implements CallbackUser {

	private static final long serialVersionUID = -3897302880082020188L;

	protected static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Loaded once when the class is initialised; ImageIcon resolves the relative path against the
	 * process working directory.
	 */
	public static final Image WINDOW_ICON = new ImageIcon("./data/images/misc/SolvitorBAE1.ico").getImage();

	/**
	 * Access function id of this window, resolved lazily from the simple class name.
	 */
	private Integer accessId = null;

	/**
	 * The value is computed once and cached in accessId, so later changes to the access lookup do
	 * not affect this instance; every call also re-registers the id through addAccesses.
	 */
	@Override
	public int hashCode() {

		if (accessId == null) {
			Class<?> classObject = this.getClass();
			String className = "TORO";
			if (classObject != null) {
				className = classObject.getSimpleName();
			}
			if (className != null && className.length() > 0) {
				// The lookup result may be null or 0; both are replaced by the fallback below.
				accessId = SystemAccess.getAccessFunctionIdForString(className);
			}

			// Fallback id when no access function is known for the class name
			if (accessId == null || accessId == 0) {
				accessId = -2060739342;
			}
		}

		// Runs on every call, including the calls made from setVisible, but the LinkedHashSet
		// keeps a single entry for a repeated id.
		addAccesses(accessId);

		return accessId;
	}

	protected boolean menuAdded = false;
	protected HBUser user = null;

	/**
	 * Insertion-ordered and free of duplicates; passed as-is to DialogGainAccessForWindow.
	 */
	private LinkedHashSet<Integer> accessFunctionIds = new LinkedHashSet<>();
	/**
	 * Preference system names that checkPreferences looks up on the user and that
	 * adjustPreferences passes to DialogUserPreferences.
	 */
	private LinkedHashSet<String> userPreferences = new LinkedHashSet<>();

	public void addAccesses(Integer functionId) {
		accessFunctionIds.add(functionId);
		setAccessesMenuVisibleIfNeeded();
	}

	/**
	 * Uses the same simple-name lookup as hashCode but has no fallback for a missing id.
	 */
	public void addAccesses(Class<? extends SMoKEDialog> dialogClass) {
		String simpleName = dialogClass.getSimpleName();
		int functionId = SystemAccess.getAccessFunctionIdForString(simpleName);
		addAccesses(functionId);
	}

	public void addAccesses(ArrayList<Integer> functionIds) {
		accessFunctionIds.addAll(functionIds);
		setAccessesMenuVisibleIfNeeded();
	}

	public void addPreference(String userPreferenceSystemName) {
		userPreferences.add(userPreferenceSystemName);
		setPreferencesMenuVisibleIfNeeded();
	}

	/**
	 * With a null user no icon, close handling or listener is installed, so the Help menu is never
	 * built and the wait cursor set here is not reset by this class.
	 */
	private void setup(final HBUser user, boolean modal) {

		Utils.setWaitCursor(this);
		this.user = user;
		setResizable(false);
		setModal(modal);

		if (!modal) {
			setModalityType(ModalityType.MODELESS);
		}

		if (user != null) {
			setIconImage(WINDOW_ICON);
			// The close button does nothing by itself; the listener below routes it to close(),
			// which subclasses can override.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			wl = new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					try {
						close();
					} catch (Exception err) {
					}
				}

				@Override
				public void windowClosed(WindowEvent e) {
					// NOOP

				}

				// Fires on every activation: the menu is built only once because of menuAdded, and
				// the cursor is reset from the wait cursor set in setup.
				@Override
				public void windowActivated(WindowEvent e) {
					super.windowActivated(e);
					SMoKEDialog.this.windowFullyActivated();
					SMoKEDialog.this.changeCursor();
				}

			};
			addWindowListener(wl);
		}

	}

	protected void changeCursor() {
		Utils.setDefaultCursor(this);
	}

	private WindowListener wl = null;

	/**
	 * Removes the stored adapter first, then every listener still registered, including ones added
	 * by subclasses.
	 */
	public void removeWindowListener() {
		removeWindowListener(wl);
		for (WindowListener wlToRemove : this.getWindowListeners()) {
			removeWindowListener(wlToRemove);
		}
	}

	private void removeMinMaxClose() {
		removeMinMaxClose(this);
	}

	// Walks the component tree and removes the maximize, iconify and close buttons
	private static void removeMinMaxClose(Component comp) {
		String accName = comp.getAccessibleContext().getAccessibleName();
		String accType = comp.getAccessibleContext().getClass().getSimpleName();
		boolean containerSubclass = (comp instanceof Container);
		LOGGER.info(accType + " -> " + accName + " | Container Subclass=" + containerSubclass);

		// Maximize Winodw and Close Window Logo's
		if (comp instanceof AbstractButton) {
			if (accName.equals("Maximize") || accName.equals("Iconify") || accName.equals("Close")) {
				comp.getParent().remove(comp);
			}
		}

		if (comp instanceof Container) {
			for (Component c : ((Container) comp).getComponents()) {
				removeMinMaxClose(c);
			}
		}
	}

	// BEGIN MAIN MENUSTRIP
	private JMenuBar menuBar = new JMenuBar();

	/**
	 * Items added before addMenuBar sit left of the glue, at the left edge; items added afterwards
	 * land to the right of Help.
	 */
	protected void addMenuItem(JMenuItem menuItem) {
		menuItem.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		menuItem.setForeground(Color.WHITE);
		menuItem.setOpaque(true);
		menuBar.add(menuItem);
	}

	/**
	 * Appends below the entries already in Help, with no separator.
	 */
	protected void addMenuItemToHelp(JMenuItem menuItem) {
		menuItem.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		menuItem.setForeground(Color.WHITE);
		menuItem.setOpaque(true);
		help.add(menuItem);
	}

	/**
	 * Example: a height of 900 becomes 934 and keeps its y, while 920 becomes 954, which exceeds
	 * 950, so y moves to 0. The width always grows by 11, and the 34 extra pixels make room for
	 * the bar.
	 */
	protected void windowFullyActivated() {
		if (addMenu && !menuAdded) {
			addMenuBar();
			int y = this.getBounds().y;
			int height = this.getBounds().height + 34;
			if (height > 950) {
				y = 0;
			}
			this.setBounds(this.getBounds().x, y, this.getBounds().width + 11, height);
		}
	}

	private JMenu help = new JMenu("Help");

	/**
	 * The glue added before Help pushes Help to the right end of the bar. Help is enabled only if
	 * the internet check passes at the moment the bar is built.
	 */
	protected void addMenuBar() {
		menuBar.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		menuBar.setOpaque(true);
		menuBar.add(Box.createHorizontalGlue());
		setJMenuBar(menuBar);

		help.setEnabled(SmokeUtils.isConnectedToInternet());
		help.setBackground(Color.BLACK);
		help.setForeground(Color.WHITE);
		help.setOpaque(true);
		help.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		JMenuItem mainHelpItem = createMenuItem("Main Help");
		mainHelpItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openHelpFile("https://help.example/");
			}
		});
		help.add(mainHelpItem);

		JMenuItem miIssueReport = createMenuItem("Report an Issue");
		miIssueReport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				issueReport();
			}
		});
		help.addSeparator();
		help.add(miIssueReport);

		JMenuItem miLockout = createMenuItem("Lock Screen");
		miLockout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lockout();
			}
		});
		help.addSeparator();
		help.add(miLockout);

		mAccessesGain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gainAccess();
			}
		});
		// JMenuItems start out visible, and the visibility checks treat "visible" as "already
		// placed in Help". Hiding the item here arms the check below, which appends it after the
		// entries above.
		mAccessesGain.setVisible(false);

		mAccessesView.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewAccess();
			}
		});
		mAccessesView.setVisible(false);

		// The gain item appears once any access id is registered; the view item appears only for a
		// dev or admin user.
		setAccessesMenuVisibleIfNeeded();

		mPreferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustPreferences();
			}
		});
		mPreferences.setVisible(false);

		setPreferencesMenuVisibleIfNeeded();

		menuBar.add(help);
		// Stops windowFullyActivated from building the bar or resizing the window again.
		menuAdded = true;
	}

	protected void lockout() {
		SmokeUtils.lockout(user);
	}

	private JMenuItem mAccessesGain = createMenuItem("Request Access to Window Functions");
	private JMenuItem mAccessesView = createMenuItem("Adjust Accesses for Window");
	private JMenuItem mPreferences = createMenuItem("Adjust User Preferences for Window");

	/**
	 * Before addMenuBar has run, both items are still visible, so this does nothing. After that,
	 * each item is added at most once, with a separator in front of it.
	 */
	private void setAccessesMenuVisibleIfNeeded() {
		if (!mAccessesGain.isVisible() && accessFunctionIds.size() > 0) {
			mAccessesGain.setVisible(true);
			help.addSeparator();
			help.add(mAccessesGain);
		}
		if (!mAccessesView.isVisible() && (user != null && user.isDevOrAdminUser())) {
			mAccessesView.setVisible(true);
			help.addSeparator();
			help.add(mAccessesView);
		}
	}

	private void setPreferencesMenuVisibleIfNeeded() {
		if (!mPreferences.isVisible() && userPreferences.size() > 0) {
			mPreferences.setVisible(true);
			help.addSeparator();
			help.add(mPreferences);
		}
	}

	/**
	 * The message is shown as soon as the access dialog's setVisible returns.
	 */
	protected void gainAccess() {
		DialogGainAccessForWindow d = new DialogGainAccessForWindow(user, accessFunctionIds);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		JOptionPane.showMessageDialog(this, "Reopen this window to see new accesses.");
	}

	protected void viewAccess() {
		DialogAccessFunctionsForWindow d = new DialogAccessFunctionsForWindow(user, this);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Returns a new set, so callers cannot change the window's own ids. accessId comes first and
	 * collapses with its duplicate from hashCode; it is null if hashCode has not run yet.
	 */
	public LinkedHashSet<Integer> getAccessFunctionIds() {
		LinkedHashSet<Integer> accessFunctionIdsAll = new LinkedHashSet<>();
		accessFunctionIdsAll.add(accessId);
		accessFunctionIdsAll.addAll(accessFunctionIds);
		return accessFunctionIdsAll;
	}

	protected void adjustPreferences() {
		DialogUserPreferences d = new DialogUserPreferences(user, user, userPreferences);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void openHelpFile(String url) {
		Utils.launchWebsite(this, url);
	}

	private JMenuItem createMenuItem(String title) {
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		menuItem.setForeground(Color.WHITE);
		menuItem.setOpaque(true);
		return menuItem;
	}

	/**
	 * The local user comes from SystemAccess for the issue-report class and hides the field. The
	 * report receives this window's access id through hashCode. Any exception from building or
	 * showing the report is shown as a message dialog.
	 */
	protected void issueReport() {

		HBUser user = SystemAccess.getUserDontPromptToClockInOrCheckAnything(DialogIssueReportNew.class);
		if (user != null) {
			try {
				DialogIssueReportNew d = new DialogIssueReportNew(this, false, user, this.hashCode(),
						this.getClass().getSimpleName());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} catch (Exception err) {
				JOptionPane.showMessageDialog(this, err.getMessage());
			}
		}
	}

	// END MAIN MENUSTRIP
	/**
	 * @param parent The owner of the dialog as a JDialog
	 * @param modal  Whether the dialog is modal or not.
	 * @param user   The HBUser which is the logged in user
	 */
	public SMoKEDialog(JDialog parent, boolean modal, HBUser user) {
		super(parent, modal);
		setup(user, modal);
	}

	/**
	 * Dialog without an owner and without a modal parameter; it is set up as modal.
	 * 
	 * @param user The HBUser who is the logged in user
	 */
	public SMoKEDialog(HBUser user) {
		// The super call passes false, but setup(true) then makes the dialog modal.
		super((Frame) null, false);
		setup(user, true);
	}

	/**
	 * When false, windowFullyActivated never builds the menu bar or resizes the window.
	 */
	boolean addMenu = true;

	public SMoKEDialog(HBUser user, boolean addHelpMenuBar) {
		super((Frame) null, false);
		this.addMenu = addHelpMenuBar;
		setup(user, true);
	}

	/**
	 * Hiding goes through the overridden setVisible, whose false branch skips every access check.
	 */
	protected void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Only has an effect if it is called before the first activation, because it works by
	 * pretending the bar was already added.
	 */
	public void setNoMenuBar() {
		menuAdded = true;
	}

	@Override
	public HBUser getUserForDialog() {
		return user;
	}

	/**
	 * Changing the user here does not add the window listener that setup skipped for a null user.
	 */
	public void setUserForDialog(HBUser user) {
		this.user = user;
	}

	/**
	 * With a user, a pending temporary grant for this id is consumed once and shows the window
	 * without the preference reminder. Otherwise SystemAccess decides: a null result registers
	 * that the id needs assigning and leaves the window hidden, and a denied result can still be
	 * overturned by processFailure. Without a user, the window opens only on a dev station, with
	 * all-access, or for a class named DialogLogin.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			final String simpleName = getClass().getSimpleName();
			final String fullName = getClass().getCanonicalName();
			if (user != null) {
				if (user.isTempAccessGranted(hashCode())) {
					user.clearTempAccessGranted();
					super.setVisible(visible);
				} else {
					HBAccess access = SystemAccess.allowed(hashCode(), simpleName, fullName, user);
					if (access == null) {
						HBAccess.needsAccessIdAssigned(simpleName, hashCode());
					} else {
						boolean allow = access.isTrue();
						if (!allow) {
							allow = HBAccess.processFailure(access);
						}
						if (allow) {
							checkPreferences();
							super.setVisible(visible);
						}
					}
				}
			} else {
				if (Utils.isThisStationDev()) {
					super.setVisible(visible);
				} else {
					HBAccess allAccess = SystemAccess.isAllAccess(user, hashCode());
					if (allAccess != null && allAccess.isTrue()) {
						super.setVisible(visible);
					} else if (simpleName.equals("DialogLogin")) {
						super.setVisible(visible);
					} else {
						Utils.showMessageError("WINDOW: " + simpleName + " - NO USER SET - ERR-NU-22");
					}
				}
			}

		} else {
			super.setVisible(visible);
		}
	}

	/**
	 * Example: with 3 registered preferences, one of which has 4 reminders given, the prompt says
	 * "There are 3 User Preferences for this window." and "1 is fairly new." Choosing "No More
	 * Reminders" adds 10 to all three counters. Closing the prompt returns -1 and adds 1, the same
	 * as "Remind Later". Preferences the user lacks are skipped.
	 */
	private void checkPreferences() {
		if (user != null) {
			ArrayList<String> userPrefsNeedingReminders = new ArrayList<>();
			for (String upSystemName : userPreferences) {
				UserPreference up = user.getPreference(upSystemName);
				if (up != null) {
					if (up.getRemindersGiven() < 10) {
						userPrefsNeedingReminders.add(upSystemName);
					}
				}
			}
			if (userPrefsNeedingReminders.size() > 0) {
				String[] buttons = { "View Now", "Remind Later", "No More Reminders" };
				String countText = "";
				String newText = "";
				if (userPreferences.size() == 1) {
					countText = "There is 1 User Preference for this window.";
				} else {
					countText = "There are " + userPreferences.size() + " User Preferences for this window.";
				}

				if (userPrefsNeedingReminders.size() == 1) {
					newText = "1 is fairly new.";
				} else {
					newText = userPrefsNeedingReminders.size() + " are fairly new.";
				}

				int choice = JOptionPane.showOptionDialog(this,
						"<html>" + countText + "<br><br>" + newText + "<br><br>" + "In the future, you can access "
								+ "these and adjust on the<br>" + "fly from the Help menu in the top "
								+ "right of the window.<br><br>" + "What would you like to do now?<br><br>",
						"User Preferences", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons,
						buttons[1]);

				int incrementAmount = 1;
				if (choice == 0) {
					adjustPreferences();
				} else if (choice == 1) {
					// delay
				} else if (choice == 2) {
					incrementAmount = 10;
				}

				for (String systemName : userPreferences) {
					UserPreference up = user.getPreference(systemName);
					if (up != null) {
						up.incrementRemindersGiven(incrementAmount);
					}
				}
			}
		}
	}

	/**
	 * Logs only when SystemAccess treats the current user as a dev; the user may be null.
	 */
	protected void devLog(String message) {
		if (SystemAccess.userIsDev(user)) {
			LOGGER.info(message);
		}
	}
}
