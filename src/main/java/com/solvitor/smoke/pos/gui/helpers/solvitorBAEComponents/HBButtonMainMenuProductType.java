/*
 * Shows one product-type entry of the main menu as a 165-pixel square button styled entirely from
 * a GuiMenuProductType. The constructor applies the entry's icon and name, then init() runs
 * setup(), which sets font size and colours, name, action command, picture and HTML caption from
 * the same data. updateGuiMenu() swaps the data and runs setup() again.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.pos.data.item.GuiMenuProductType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonMainMenuProductType extends JButton {

	private static final long serialVersionUID = 4463519604627012943L;

	private static final Logger LOGGER = LogManager.getLogger();

	private GuiMenuProductType guiData = null;

	public HBButtonMainMenuProductType(GuiMenuProductType guiData) {
		if (guiData != null) {
			this.guiData = guiData;
			// These values are overwritten by setup(): the text always, and the icon unless an
			// image path is set but fails to load.
			if (this.guiData.getImage() != null) {
				super.setIcon(this.guiData.getImage());
			}
			if (this.guiData.getName() != null) {
				super.setText(this.guiData.getName());
			}
		}
		init();
	}

	private void init() {
		// setup() reads guiData without a null check, so a non-null entry must be given.
		setup();
		setEnabled(true);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

	}

	public void setup() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, java.awt.Font.PLAIN, guiData.getFontSize()));

		setBorder(new LineBorder(Color.BLACK, 5));

		setForeground(guiData.getFontColor());
		setBackground(guiData.getBackgroundColor());
		// A null name becomes the string "null".
		setName(String.valueOf(guiData.getName()));
		setActionCommand(guiData.getActionCommand());

		setMaximumSize(new Dimension(165, 165));
		setPreferredSize(new Dimension(165, 165));

		String imagePath = guiData.getImagePath();
		if (imagePath != null) {
			File icon = new File(imagePath);
			LOGGER.debug("Loading icon for " + guiData.getCaptionForButton());

			if (!icon.exists()) {
				LOGGER.error("System failed to load picture for item @ " + icon.getAbsolutePath());
				LOGGER.error("Updating the path to not go up a directory");
				// One retry with every ./ turned into ../, e.g. ./menu/cigars.png becomes
				// ../menu/cigars.png.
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

			// A loaded picture turns the background white, overriding the entry's own background
			// colour.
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
		// Newlines in the caption become <br> so it wraps centred; a null caption leaves the
		// button blank.
		String html = guiData.getCaptionForButton();
		if (html != null) {
			html = html.replace("\n", "<br>");
			html = "<html><center>" + html + "</html>";
			setText(html);
		} else {
			setText("");
		}
	}

	public void updateGuiMenu(GuiMenuProductType guiData) {
		this.guiData = guiData;
		setup();
	}
}
