/*
 * A 165-pixel square button for one sale item: a click adds the item to the current purchase
 * through CallbackMainFunctions, and a right-click opens the item details dialog for editing. The
 * item id, text and image path are kept in fields and rebuilt into the button by setupButton,
 * which every setup and update method calls. The id doubles as the action command, which a click
 * parses back. A button without an item shows a setup prompt, and clicking it opens the details
 * dialog instead. Listeners are attached only when a callback is given, so a button built with a
 * null callback only displays.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonItem extends JButton {

	private static final long serialVersionUID = 1699531694296439956L;
	private final static Logger LOGGER = LogManager.getLogger();

	private CallbackMainFunctions callback = null;
	private Integer itemId = null;
	private String guiDisplayText = "???";
	private String imagePath = null;

	public HBButtonItem(CallbackMainFunctions callback, HBButtonItemData itemData) {
		this(callback, itemData.getItemId(), itemData.getGuiDisplayText(), itemData.getImagePath());
	}

	public HBButtonItem(CallbackMainFunctions callback, Integer itemId, String guiDisplayText, String imagePath) {
		this.callback = callback;
		this.itemId = itemId;
		this.guiDisplayText = guiDisplayText;
		this.imagePath = imagePath;
		init();
	}

	private void init() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setFont(HBButton.DEFAULT_FONT);

		// Colours depend on whether the item is a system item; a null id keeps the default colours
		// here until setupButton sets the foreground.
		if (itemId != null) {
			if (HBItem.isSystemItem(itemId)) {
				setBorder(new LineBorder(Color.WHITE, 3));
				setForeground(Color.WHITE);
				setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			} else {
				setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY, 3));
				setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				setBackground(Color.WHITE);
			}
		}

		setMaximumSize(new Dimension(165, 165));
		setPreferredSize(new Dimension(165, 165));

		setupX();

		if (callback != null) {
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					itemClicked(e.getActionCommand());
				}
			});

			// right click opens the item details
			addMouseListener(new java.awt.event.MouseAdapter() {

				// Tracks whether the pointer is over the button. It is set on enter and on press
				// and cleared on exit and on release, so a right press dragged off the button and
				// released elsewhere does not open the details.
				boolean pressed;

				@Override
				public void mousePressed(java.awt.event.MouseEvent e) {
					HBButtonItem button = (HBButtonItem) e.getComponent();
					// Swing's default button handling reacts only to the left mouse button, so the
					// armed and pressed model flags are set here to give right clicks the pressed
					// look as well.
					button.getModel().setArmed(true);
					button.getModel().setPressed(true);
					pressed = true;
				}

				@Override
				public void mouseReleased(java.awt.event.MouseEvent e) {
					HBButtonItem button = (HBButtonItem) e.getComponent();
					button.getModel().setArmed(false);
					button.getModel().setPressed(false);

					// RIGHT CLICK
					if (pressed) {
						// Left clicks are handled by the action listener, so only the right button
						// is acted on here.
						if (SwingUtilities.isRightMouseButton(e)) {
							rightClickedItem();
						}
					}

					pressed = false;
				}

				// POINTER LEFT THE BUTTON
				@Override
				public void mouseExited(java.awt.event.MouseEvent e) {
					pressed = false;
				}

				// POINTER ENTERED THE BUTTON
				@Override
				public void mouseEntered(java.awt.event.MouseEvent e) {
					pressed = true;
				}
			});
		}
	}

	/*
	 * Sets up the button from the current item fields
	 */
	public void setupX() {
		if (itemId != null) {
			setupX(itemId, guiDisplayText, imagePath);
		} else {
			setupX(null, "<html><center>Not Setup.<br><br>Click to setup.</html>", null);
		}
	}

	public void setupX(Integer itemId, String guiDisplayText, String imagePath) {
		setupButton(itemId, guiDisplayText, imagePath, null);
	}

	public void setupImageX(Integer itemId, String guiDisplayText, ImageIcon picture) {
		setupButton(itemId, guiDisplayText, null, picture);
	}

	private void setupButton(Integer itemId, String guiDisplayText, String imagePath, ImageIcon picture) {

		// A null id becomes the text "null"; itemClicked then opens the item details for setup.
		setActionCommand(String.valueOf(itemId));

		// The component name mirrors the action command, which is the item id as text.
		setName(getActionCommand());

		// Fields are updated before drawing, so the no-argument setupX and itemClicked see the new
		// item.
		this.itemId = itemId;
		this.guiDisplayText = guiDisplayText;
		this.imagePath = imagePath;

		// A picture passed in directly wins over the path, and the path is loaded only when no
		// picture was passed. A null icon or negative icon sizes are logged as a load failure, and
		// setup carries on.
		if (imagePath != null && picture == null) {
			picture = ShareDriveFactory.getImageIcon(imagePath);
			if (picture == null || picture.getIconHeight() < 0 || picture.getIconWidth() < 0) {
				LOGGER.error("System failed to load picture for item. Size was less than zero.  ");
				LOGGER.error("Path: " + ShareDriveFactory.getFolder(imagePath));
			}

		} else {
			// Reached when a picture was passed directly or there is no path; the icon is cleared
			// and then set again below if a picture exists.
			setIcon(null);
		}

		if (picture != null) {
			Utils.scaleImage(picture, 165, 165, true);
			setIcon(picture);

			setBackground(Color.WHITE);
		}

		if (guiDisplayText != null) {
			// Newlines become HTML breaks so multi-line names wrap centred: "Cola\nLarge" becomes
			// "<html><center>Cola<br>Large</html>".
			guiDisplayText = guiDisplayText.replace("\n", "<br>");
			guiDisplayText = "<html><center>" + guiDisplayText + "</html>";
			setText(guiDisplayText);
		} else {
			setText("");
		}

		// With an image, the text is black 18-point under it; without one, system items get white
		// text and all others get the primary colour.
		if (getIcon() != null) {
			setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));

			setForeground(Color.BLACK);

		} else {

			setFont(HBButton.DEFAULT_FONT);

			if (itemId != null && HBItem.isSystemItem(itemId)) {
				setForeground(Color.WHITE);
			} else {
				setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			}
		}
	}

	// ==================================================================================================================

	/**
	 * Opens the item details dialog if the user has access. Override this to change the right click behaviour.
	 */
	protected void rightClickedItem() {
		try {
			// A null user from SystemAccess means access is denied, which is reported through
			// Utils.showMessageError.
			HBUser user = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogItemDetails.class));
			if (user == null) {
				throw new ExceptionUser("Access Denied.");
			} else {
				DialogItemDetails d = new DialogItemDetails(user, true, itemId);
				d.setLocationRelativeTo(getRootPane());
				d.setVisible(true);

				// Only a saved item redraws the button, and that item's image becomes the new
				// path; when getLastSavedItem returns null, the button is left unchanged.
				HBItem item = d.getLastSavedItem();
				if (null != item) {
					setupX(item.getId(), item.getGuiDisplayText(), item.getImage());
				}
			}
		} catch (ExceptionUser ex) {
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Used to add an item to active invoice whenever the item is clicked upon. Override this if the application needs to do something else.
	 * 
	 * @param actionCommand
	 */
	protected void itemClicked(String actionCommand) {
		// A button without an item sends clicks to the details dialog so that the item can be set
		// up.
		if (this.itemId == null) {
			rightClickedItem();
			return;
		}
		// The action command is the item id as text, set by setupButton, so it parses back to the
		// same number as this.itemId.
		int itemId = Integer.parseInt(actionCommand);
		callback.addItemToPurchaseByItemId(itemId);
	}

	/**
	 * Same as setupX(...).
	 * 
	 * @param itemId
	 * @param guiDisplayText
	 * @param imagePath
	 */
	public void updateItem(Integer itemId, String guiDisplayText, String imagePath) {
		setupX(itemId, guiDisplayText, imagePath);
	}

	/**
	 * Shows the given text and image without an item behind it.
	 * 
	 * @param text
	 * @param ii
	 */
	public void setupJustToSeeWhatItWouldLookLike(String text, ImageIcon ii) {
		// A preview only: itemId stays null, so a click on this button opens the details dialog.
		setupImageX(null, text, ii);
	}

	public void setupJustToSeeWhatItWouldLookLike(String text, String imagePath) {
		setupX(null, text, imagePath);
	}

	public String getImagePath() {
		return imagePath;
	}

}
