/*
 * A large login button with a thick accent-coloured border, accent text on the primary background,
 * and the caption and image from HBLNFSettings.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class HBButtonLogin extends JButton {

	private static final long serialVersionUID = 409313356361312605L;

	private Color accentColor = HBButton.SYSTEM_COLOR_BUTTON_ACCENT;
	private Color primaryColor = HBButton.SYSTEM_COLOR_BUTTON_PRIMARY;

	public HBButtonLogin() {
		setup();
	}

	public void setup() {
		// In the constructor the button has no size yet, so this is skipped; calling setup again
		// after layout pins the current size as both preferred and maximum.
		if (getWidth() > 0 && getHeight() > 0) {
			setMaximumSize(new Dimension(getWidth(), getHeight()));
			setPreferredSize(new Dimension(getWidth(), getHeight()));
		}
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 100));
		setBorder(new LineBorder(accentColor, 5));
		setForeground(accentColor);
		setBackground(primaryColor);
		
		boolean editingGUIinDevMode = false;
		if (!editingGUIinDevMode) {
			setText(HBLNFSettings.getLoginCaption());
			setIcon(HBLNFSettings.getImageForLoginButton());
		}
		
	}

	/**
	 * The colour setters only store the value; the new colour shows after setup is called again.
	 */
	public void setAccentColor(Color accentColor) {
		this.accentColor = accentColor;
	}

	public void setPrimaryColor(Color primaryColor) {
		this.primaryColor = primaryColor;
	}

}
