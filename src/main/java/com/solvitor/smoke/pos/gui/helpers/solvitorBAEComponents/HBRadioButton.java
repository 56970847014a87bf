/*
 * Creates a radio button with the system base and accent colours and a plain font, and carries an
 * integer id for group lookups. Font name and size are stored in fields and applied together by
 * updateFont whenever either one changes.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.Font;

import javax.swing.JRadioButton;

public class HBRadioButton extends JRadioButton {
	private static final long serialVersionUID = -1850326037968637701L;
	private String fontName = HBLNFSettings.SYSTEM_FONT_TYPE_SPACED;
	private int fontSize = 12;
	private Integer idAssociated = null;

	public HBRadioButton(String text) {
		// Resolves to the (String, boolean, Integer) constructor with the secondary font off.
		this(text, false, null);
	}

	public HBRadioButton(String text, Integer idAssociated) {
		this(text, false, idAssociated);
	}

	public HBRadioButton(boolean addHTML, String text) {
		this(text, false, addHTML, null);
	}

	public HBRadioButton(String text, boolean useSecondaryFont) {
		this(text, useSecondaryFont, false, null);
	}

	public HBRadioButton(String text, boolean useSecondaryFont, Integer idAssociated) {
		this(text, useSecondaryFont, false, idAssociated);
	}

	public HBRadioButton(String text, boolean useSecondaryFont, boolean addHTML, Integer idAssociated) {
		super(text);

		// Wrapping the text in HTML tags lets Swing render it as HTML.
		if (addHTML)
			setText("<html>" + text + "</html>");

		setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);

		if (useSecondaryFont)
			changeToSecondaryFont();

		// Still needed when the secondary font is not used, because the default font has not been
		// applied yet.
		updateFont();

		if (idAssociated != null) {
			this.idAssociated = idAssociated;
		} else {
			// Without an explicit id the text's hash code is used, so two buttons with the same
			// text get the same id. For example, two buttons both labelled "On" would share an id.
			this.idAssociated = text.hashCode();
		}
	}

	private void updateFont() {

		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		updateFont();
	}

	public void changeToSecondaryFont() {
		fontName = HBLNFSettings.SYSTEM_FONT_NORMAL;
		updateFont();
	}

	public void setId(Integer id) {
		this.idAssociated = id;
	}

	public Integer getId() {
		return idAssociated;
	}
}
