/*
 * Styles a check box with the system base and accent colours and a font rebuilt from a name and
 * size whenever either changes. It can also carry an integer id.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import java.awt.Font;

import javax.swing.JCheckBox;

public class HBCheckBox extends JCheckBox {

	private static final long serialVersionUID = -282552180840133664L;
	private String fontName = HBLNFSettings.SYSTEM_FONT_TYPE_SPACED;
	private int fontSize = 12;

	private Integer idForCheckbox = null;

	public HBCheckBox(String text) {
		this(text, false);

	}

	public HBCheckBox(String text, boolean secondaryFont) {
		// The action command keeps the raw label before HTML wrapping, so
		// getSelectedButtonsActionCommands() returns plain text.
		super.setActionCommand(text);
		// Text already containing <html> is kept as is; Cash becomes <html>Cash</html>.
		if (!text.contains("<html>")) {
			text = "<html>" + text + "</html>";
		}
		super.setText(text);
		this.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		this.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		if (secondaryFont) {
			changeToSecondaryFont();
		}
		updateFont();
	}

	/**
	 * Sets only the selection, leaving the default colours and font.
	 */
	public HBCheckBox(boolean selected) {
		this.setSelected(selected);
	}

	private void updateFont() {
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		updateFont();
	}

	public void changeToSecondaryFont() {
		this.fontName = HBLNFSettings.SYSTEM_FONT_NORMAL;
		updateFont();
	}

	public void setIdForCheckbox(Integer idForCheckbox) {
		this.idForCheckbox = idForCheckbox;
	}

	public Integer getIdForCheckbox() {
		return idForCheckbox;
	}

}
