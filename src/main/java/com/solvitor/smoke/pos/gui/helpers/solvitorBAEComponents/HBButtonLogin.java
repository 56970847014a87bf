/*
 * Builds the large login button from HBLNFSettings: a 100-point caption in the accent colour on
 * the primary colour, with a picture below it when an image path is configured. setup() does all
 * the styling and can be called again to pick up changed settings or colours.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonLogin extends JButton {

	private static final long serialVersionUID = 409313356361312605L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Read only by setup(), so the setters below take effect on the next setup() call.
	 */
	private Color accentColor = HBButton.SYSTEM_COLOR_BUTTON_ACCENT;
	private Color primaryColor = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;

	public HBButtonLogin() {

		setup();

	}

	public void setup() {
		// Used only in the log message; the button text is fetched from the settings again below.
		String caption = HBLNFSettings.getLoginCaption();

		// Called from the constructor, when the size is still 0x0, so the preferred and maximum
		// sizes are only pinned when setup() runs again after layout.
		if (getWidth() > 0 && getHeight() > 0) {
			setMaximumSize(new Dimension(getWidth(), getHeight()));
			setPreferredSize(new Dimension(getWidth(), getHeight()));
		}

		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, java.awt.Font.PLAIN,
				100));
		setBorder(new LineBorder(accentColor, 5));
		setForeground(accentColor);
		setBackground(primaryColor);
		setText(HBLNFSettings.getLoginCaption());

		if (HBLNFSettings.getImagePath() != null) {
			File icon = new File(HBLNFSettings.getImagePath());
			LOGGER.debug("Loading icon for " + caption);

			if (!icon.exists()) {
				LOGGER.error(
						"System failed to load picture for item @ "
								+ icon.getAbsolutePath());
				LOGGER.error("Updating the path to not go up a directory");
				// Falls back once to the parent directory, e.g. ./logo.png becomes ../logo.png.
				icon = new File(HBLNFSettings.getImagePath().replace("./",
						"../"));
				if (!icon.exists()) {
					LOGGER.error(
							"System failed to load picture for item @ "
									+ icon.getAbsolutePath());
				} else {
					LOGGER.trace("Located the picture @ "
							+ icon.getAbsolutePath());
				}
			} else {
				LOGGER.trace("Located the picture @ " + icon.getAbsolutePath());
			}
			ImageIcon picture = new ImageIcon(icon.getAbsolutePath());

			// A negative size means the picture failed to load, and the icon is then left as it
			// was.
			if (picture.getIconHeight() >= 0 && picture.getIconWidth() >= 0) {
				setIcon(picture);
			} else {
				LOGGER.error("System failed to load picture for item. Size was less than zero.  ");
				LOGGER.error("Path: " + icon.getAbsolutePath());
			}
		} else {
			// No configured path clears any icon from an earlier setup() call.
			setIcon(null);
		}
	}

	public void setAccentColor(Color accentColor) {
		this.accentColor = accentColor;
	}

	public void setPrimaryColor(Color primaryColor) {
		this.primaryColor = primaryColor;
	}
}
