/*
 * Dialog base that shows through plain JDialog.setVisible with no user or access checks. setup
 * makes it unresizable, sets the icon, and routes the window close button to close(); the Escape
 * binding in createRootPane goes to close() as well. hashCode still derives a cached access id
 * from the simple class name, but unlike SMoKEDialog it records nothing.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedHashSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SMoKEDialogNoSecurity extends JDialog {

	private static final long serialVersionUID = -6873570131330136119L;

	protected static final Logger LOGGER = LogManager.getLogger();

	public static final Image WINDOW_ICON = new ImageIcon("./data/images/misc/SolvitorBAE1.ico").getImage();

	/**
	 * Access function id of this window, resolved lazily from the simple class name.
	 */
	private Integer accessId = null;

	/**
	 * Same derivation and fallback as SMoKEDialog.hashCode, without the call to addAccesses.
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
				accessId = SystemAccess.getAccessFunctionIdForString(className);
			}

			// Fallback id when no access function is known for the class name
			if (accessId == null || accessId == 0) {
				accessId = -2060739342;
			}
		}

		return accessId;
	}

	private LinkedHashSet<String> userPreferences = new LinkedHashSet<>();

	public void addPreference(String userPreferenceSystemName) {
		userPreferences.add(userPreferenceSystemName);
		setPreferencesMenuVisibleIfNeeded();
	}

	/**
	 * Unlike SMoKEDialog, always installs the icon and the close handling, because no user decides
	 * it.
	 */
	private void setup(boolean modal) {

		Utils.setWaitCursor(this);
		setResizable(false);
		setModal(modal);

		if (!modal) {
			setModalityType(ModalityType.MODELESS);
		}

		setIconImage(WINDOW_ICON);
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

			// Resets the wait cursor set in setup each time the window is activated.
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				SMoKEDialogNoSecurity.this.changeCursor();
			}

		};
		addWindowListener(wl);

	}

	protected void changeCursor() {
		Utils.setDefaultCursor(this);
	}

	private WindowListener wl = null;

	/**
	 * Removes the stored adapter, then every remaining listener, including any added elsewhere.
	 */
	public void removeWindowListener() {
		removeWindowListener(wl);
		for (WindowListener wlToRemove : this.getWindowListeners()) {
			removeWindowListener(wlToRemove);
		}
	}

	// BEGIN MAIN MENUSTRIP
	private JMenuBar menuBar = new JMenuBar();

	/**
	 * Styles the item with the base colour before adding it to this class's menu bar.
	 */
	protected void addMenuItem(JMenuItem menuItem) {
		menuItem.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		menuItem.setForeground(Color.WHITE);
		menuItem.setOpaque(true);
		menuBar.add(menuItem);
	}

	private JMenuItem mPreferences = createMenuItem("Adjust User Preferences for Window");

	private void setPreferencesMenuVisibleIfNeeded() {
		if (!mPreferences.isVisible() && userPreferences.size() > 0) {
			mPreferences.setVisible(true);
		}
	}

	private JMenuItem createMenuItem(String title) {
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		menuItem.setForeground(Color.WHITE);
		menuItem.setOpaque(true);
		return menuItem;
	}

	// END MAIN MENUSTRIP
	/**
	 * @param parent The owner of the dialog as a JDialog
	 * @param modal  Whether the dialog is modal or not.
	 */
	public SMoKEDialogNoSecurity(JDialog parent, boolean modal) {
		super(parent, modal);
		setup(modal);
	}

	/**
	 * Dialog without an owner and without a modal parameter; it is set up as modal.
	 */
	public SMoKEDialogNoSecurity() {
		// The super call passes false; setup(true) then makes the dialog modal.
		super((Frame) null, false);
		setup(true);
	}

	boolean addMenu = true;

	public SMoKEDialogNoSecurity(boolean addHelpMenuBar) {
		super((Frame) null, false);
		this.addMenu = addHelpMenuBar;
		setup(true);
	}

	/**
	 * Shared by the close button and the Escape key.
	 */
	protected void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * JDialog calls this while its own constructor runs, before this class's fields are set. The
	 * listener only reaches close() when the key is pressed. WHEN_IN_FOCUSED_WINDOW makes Escape
	 * work whichever component has focus.
	 */
	@Override
	protected JRootPane createRootPane() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				SMoKEDialogNoSecurity.this.close();
			}
		};
		JRootPane rootPane = new JRootPane();
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
