/*
 * Renders one sellable item as a 165-pixel square touch button and routes clicks for it. The
 * constructor stores the item and callback, init() picks border and colours from the item's system
 * flag and calls setup(), which derives the action command, icon, HTML text and font from the item
 * or shows a placeholder. A left click passes the item id through itemClicked() to the callback. A
 * right click, or any click on the placeholder, opens the item details dialog, and when that
 * dialog saves, updateItem() swaps the item in and runs setup() again.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonItem extends JButton {

	private static final long serialVersionUID = 1699531694296439956L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Null marks the placeholder button, so itemClicked() opens the setup dialog instead of adding
	 * a purchase.
	 */
	private HBItem item = null;

	/**
	 * With a null callback, init() attaches no listeners, so the button shows the item but ignores
	 * clicks.
	 */
	private CallbackMainFunctions callback = null;

	public HBButtonItem(HBItem item, CallbackMainFunctions callback) {
		this.item = item;
		this.callback = callback;

		init();
	}

	private void init() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setFont(HBButton.DEFAULT_FONT);

		if (item != null) {
			if (item.isSystemItem()) {
				setBorder(new LineBorder(Color.WHITE, 3));
				setForeground(Color.WHITE);
				setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			} else {
				setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY,
						3));
				setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				setBackground(Color.WHITE);
			}
		}

		setMaximumSize(new Dimension(165, 165));
		setPreferredSize(new Dimension(165, 165));

		setup();

		if (callback != null) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					itemClicked(e.getActionCommand());
				}
			});
			// Swing's default button handling reacts to the left button only, so this listener
			// arms and presses the model itself to give right presses the same pressed look.
			addMouseListener(new MouseAdapter() {
				boolean pressed;

				@Override
				public void mousePressed(MouseEvent e) {
					HBButtonItem button = (HBButtonItem) e.getComponent();
					button.getModel().setArmed(true);
					button.getModel().setPressed(true);
					pressed = true;

				}

				@Override
				public void mouseReleased(MouseEvent e) {
					HBButtonItem button = (HBButtonItem) e.getComponent();
					button.getModel().setArmed(false);
					button.getModel().setPressed(false);
					// The flag is cleared on exit and set again on entry, so a right press dragged
					// off the button and released outside opens no dialog.
					if (pressed && SwingUtilities.isRightMouseButton(e)) {
						rightClickedItem();
					}
					pressed = false;
				}

				@Override
				public void mouseExited(MouseEvent e) {
					pressed = false;
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					pressed = true;
				}

			});
		}

	}

	public void setup() {

		if (item != null) {
			setup(item.getId(), item.getGuiDisplayText(), item.getImage());
		} else {
			setup(null, "<html><center>Not Setup.<br><br>Click to setup.</html>", null);
		}
	}

	/**
	 * A null itemId becomes the action command "null", which itemClicked() takes as the
	 * placeholder.
	 */
	public void setup(Integer itemId, String text, String imagePath) {
		setActionCommand(String.valueOf(itemId));
		setName(String.valueOf(itemId));
		if (imagePath != null) {
			File icon = new File(imagePath);
			LOGGER.debug("Loading icon for " + text);

			if (!icon.exists()) {
				LOGGER.error("System failed to load picture for item @ " + icon.getAbsolutePath());
				LOGGER.error("Updating the path to not go up a directory");
				// Retries once relative to the parent directory, e.g. ./images/a.png becomes
				// ../images/a.png; every ./ in the path is replaced.
				icon = new File(imagePath.replace("./", "../"));
				if (!icon.exists()) {
					LOGGER.error("System failed to load picture for item @ " + icon.getAbsolutePath());
				} else {
					LOGGER.trace("Located the picture @ " + icon.getAbsolutePath());
				}
			} else {
				LOGGER.trace("Located the picture @ " + icon.getAbsolutePath());
			}
			ImageIcon picture = new ImageIcon(icon.getAbsolutePath());

			// ImageIcon reports a negative size when the file could not be read, so only a loaded
			// picture replaces the icon and turns the background white.
			if (picture.getIconHeight() >= 0 && picture.getIconWidth() >= 0) {
				setIcon(picture);
				setBackground(Color.WHITE);
			} else {
				LOGGER.error("System failed to load picture for item. Size was less than zero.  ");
				LOGGER.error("Path: " + icon.getAbsolutePath());
			}
		} else {
			setIcon(null);
		}
		if (text != null) {
			// Newlines become HTML breaks so multi-line names wrap centred, e.g. Maduro\nRobusto
			// gives <html><center>Maduro<br>Robusto</html>.
			text = text.replace("\n", "<br>");
			text = "<html><center>" + text + "</html>";
			setText(text);
		} else {
			setText("");
		}

		// Text under a picture is black at 18 points; without one the colour follows the system
		// flag as in init().
		if (getIcon() != null) {
			setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
			setForeground(Color.BLACK);
		} else {
			setFont(HBButton.DEFAULT_FONT);
			if (item != null && item.isSystemItem()) {
				setForeground(Color.WHITE);
			} else {
				setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			}
		}
	}

	/**
	 * Needs a user with access to DialogItemDetails. The dialog is modal, so getLastSavedItem() is
	 * read only after it closes. If nothing was saved, it returns null and the button is left
	 * unchanged. With no item the dialog starts a new one, to set up the placeholder.
	 */
	protected void rightClickedItem() {
		try {
			HBUser user = SmokeUtils.getUser(getRootPane(), Utils.getAccessFunctionId(DialogItemDetails.class));
			if (user != null) {
				DialogItemDetails d = new DialogItemDetails(user, true, item == null ? null : item.getId());
				d.setLocationRelativeTo(getRootPane());
				d.setVisible(true);
				HBItem c = d.getLastSavedItem();
				if (null != c) {
					updateItem(c);
				}
			} else {
				JOptionPane.showMessageDialog(this, "Access Denied.");
			}
		} catch (ExceptionUser ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * The placeholder, whose action command is "null", opens the item details to set it up.
	 */
	protected void itemClicked(String actionCommand) {
		if (item == null) {
			rightClickedItem();
			return;
		}

		// The command was set from the item id in setup(), e.g. id 42 gives "42" and a purchase of
		// item 42; the item field itself is not read here.
		int cigarId = Integer.parseInt(actionCommand);

		callback.addItemToPurchaseByItemId(cigarId);

	}

	public void updateItem(HBItem item) {
		// Only setup() runs again, so the border chosen in init() stays from the first item, while
		// the text colour is recomputed.
		this.item = item;

		setup();
	}

	/**
	 * Previews text and a picture with a null id, so name and action command become "null" while
	 * the current item is kept for the colour choice.
	 */
	public void setupJustToSeeWhatItWouldLookLike(String text, String imagePath) {

		setup(null, text, imagePath);

	}
}
