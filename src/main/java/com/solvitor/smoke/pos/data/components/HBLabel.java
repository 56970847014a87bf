package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * A JLabel whose color, background and font are kept in its own fields and reapplied by init().
 * Direct Swing setters are redirected or ignored, so a look-and-feel reset cannot override them.
 */
public class HBLabel extends JLabel {

	protected static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 6976323494741462598L;
	public static final Color DEFAULT_FONT_COLOR = Color.WHITE;
	private Color foregroundColor = Color.WHITE;
	private Color backgroundColor = null;
	private String fontName = HBLNFSettings.SYSTEM_FONT_NORMAL;
	private boolean bold = false;
	private int size = 14;
	private Format formatter = null;
	private Object objectInLabel = null;

	public HBLabel() {
		super();
		init();
	}

	public HBLabel(String text) {
		super(text);
		init();
	}

	/*
	 * The text is formatted before it is handed to the super constructor.
	 */
	public HBLabel(boolean addHTMLTags, String text) {
		// formatText is static because the super constructor call has to come before any field is
		// assigned. The flags are stored afterwards so that later setText calls format the text
		// the same way.
		super(formatText(addHTMLTags, false, false, text));
		this.addHTMLTags = addHTMLTags;
		init();
	}

	public HBLabel(boolean addHTMLTags, boolean rightAlign, String text) {
		super(formatText(addHTMLTags, rightAlign, false, text));
		this.addHTMLTags = addHTMLTags;
		this.rightAlign = rightAlign;
		init();
	}

	/**
	 *
	 * @param text                Display text to the user
	 * @param usePrimaryFontColor Not evaluated; the primary color is always
	 *                            applied.
	 */
	public HBLabel(String text, boolean usePrimaryFontColor) {
		// init() is not called here. The label keeps the JLabel default font until a later setter
		// runs; setFontColor below does call init().
		super(text);
		this.setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
	}

	public HBLabel(Icon image) {
		super(image);
		init();
	}

	public HBLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		init();
	}

	public HBLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		init();
	}

	public HBLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		init();
	}

	public void setFontName(String fontName) {
		// Each setter stores its value and then rebuilds the font from name, bold and size, so
		// only the value given changes.
		setFont(fontName, this.bold, this.size);
	}

	public void setFont(String fontName, boolean bold) {
		setFont(fontName, bold, this.size);
	}

	public void setFont(String fontName, boolean bold, int size) {
		this.fontName = fontName;
		this.bold = bold;
		this.size = size;
		init();
	}

	/*
	 * Ignored on purpose; the font color is set through setFontColor.
	 */
	@Override
	public void setForeground(Color c) {
	}

	public void setFontColor(Color color) {
		foregroundColor = color;
		init();
	}

	public void setFontColorToDefault() {
		foregroundColor = DEFAULT_FONT_COLOR;
		init();
	}

	public void setFontColorToRed() {
		foregroundColor = Constants.RED;
		init();
	}

	public void setFontColorToRedDark() {
		foregroundColor = Constants.RED_DARK;
		init();
	}

	public void setFontColorToGreen() {
		foregroundColor = Constants.GREEN;
		init();
	}

	public void setFontColorToYellow() {
		foregroundColor = Constants.YELLOW;
		init();
	}

	public void setFontColorToSolvitorBAEPrimary() {
		this.foregroundColor = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
		init();
	}

	@Override
	public void setFont(Font font) {
		// Only the size of the given font is kept; its name and style are dropped. Swing calls
		// this during UI setup, so the label's own font fields stay in charge.
		setFontSize(font.getSize());
	}

	/*
	 * Replaces the whole font, unlike setFont(Font), which only takes the size,
	 * and keeps name, size and style in sync.
	 */
	public void setFontButActuallyChangeTheEntireFont(Font font) {
		super.setFont(font);
		this.fontName = font.getName();
		this.size = font.getSize();
		this.bold = font.isBold();
	}

	public void setFontSize(int size) {
		this.size = size;
		init();
	}

	@Override
	public void setBackground(Color color) {
		backgroundColor = color;
		init();
	}

	/**
	 * Reapplies all stored styling through the super setters, which avoids the overrides that
	 * ignore or intercept these calls. A null background makes the label transparent. Bold is the
	 * only style applied, so italic is lost.
	 */
	private void init() {
		if (null == this.foregroundColor) {
			super.setForeground(DEFAULT_FONT_COLOR);
		} else {
			super.setForeground(foregroundColor);
		}
		if (null != backgroundColor) {
			super.setOpaque(true);
			super.setBackground(backgroundColor);
		} else {
			super.setOpaque(false);
			super.setBackground(null);
		}
		int style = Font.PLAIN;
		if (this.bold) {
			style = Font.BOLD;
		}
		super.setFont(new Font(fontName, style, size));
	}

	public void setFontBold() {
		bold = true;
		init();
	}

	public void setObjectInLabel(Object objectInLabel, boolean setTextWithToString) {
		setObjectInLabel(objectInLabel, setTextWithToString, null);
	}

	public void setObjectInLabel(Object objectInLabel, String displayText) {
		setObjectInLabel(objectInLabel, false, displayText);
	}

	private Integer toStringIndex = null;

	public void setToStringIndex(Integer toStringIndex) {
		this.toStringIndex = toStringIndex;
	}

	/**
	 * When setTextWithToString is false, the object is stored and displayText is shown with HTML
	 * tags added. A DateTime is turned into epoch milliseconds first, because java.text formatters
	 * do not accept Joda types.
	 */
	public void setObjectInLabel(Object objectInLabel, boolean setTextWithToString, String displayText) {
		this.objectInLabel = objectInLabel;
		if (setTextWithToString) {
			if (null == objectInLabel) {
				this.setText("");
			} else {
				String s = objectInLabel.toString();
				if (objectInLabel instanceof HBObject) {
					s = ((HBObject) objectInLabel).toStringForIndex(this.toStringIndex);
				}
				Object value = objectInLabel;
				if (null != this.formatter) {
					try {
						if (value instanceof DateTime) {
							value = ((DateTime) value).getMillis();
						}
						s = this.formatter.format(value);
					} catch (IllegalArgumentException ex) {
						s = "FORMAT ERROR 1 - " + value.toString();
					}
				}
				this.setText(s);
			}
		} else {
			this.setText(true, displayText);
		}
	}

	/**
	 * Passing null keeps the current formatter; it never clears it.
	 */
	public void setFormatter(Integer formatIndex) {
		if (null != formatIndex) {
			this.formatter = Utils.getFormatter(formatIndex);
		}
	}

	public Object getObjectInLabel() {
		return objectInLabel;
	}

	/*
	 * Returns the ID of the object in the label if it is an HBObject, otherwise
	 * null.
	 */
	public Integer getObjectInLabelHBObjectId() {
		HBObject hbo = getObjectInLabelAsHBObject();
		Integer id = null;

		if (null != hbo) {
			id = hbo.getId();
		}

		return id;
	}

	/*
	 * Gets our label as an HBObject. If this is null, it returns null. If it is not
	 * null, and it is an HBObject, it returns the HBObject. If it is not null, and
	 * is NOT an HBObject, it also returns null.
	 */
	public HBObject getObjectInLabelAsHBObject() {
		HBObject hbo = null;
		if (null != objectInLabel) {
			if (objectInLabel instanceof HBObject) {
				hbo = (HBObject) objectInLabel;
			}
		}
		return hbo;
	}

	/*
	 * Gets our label as a Double if it is not null and an instance of Double. Else,
	 * it returns null.
	 */
	public Double getObjectInLabelAsDouble() {
		Double d = null;
		if (objectInLabel != null && objectInLabel instanceof Double) {
			d = (Double) objectInLabel;
		}
		return d;
	}

	/*
	 * Gets our label as an Integer if it is not null and an instance of Integer.
	 * Else, it returns null.
	 */
	public Integer getObjectInLabelAsInteger() {
		Integer i = null;
		if (objectInLabel != null && objectInLabel instanceof Integer) {
			i = (Integer) objectInLabel;
		}
		return i;
	}

	private boolean addHTMLTags = false;
	private boolean rightAlign = false;
	private boolean centerAlign = false;

	/**
	 * Right alignment takes priority over centering. The alignment tag is added before the html
	 * wrapper, so it ends up inside it.
	 */
	private static String formatText(boolean addHTMLTags, boolean rightAlign, boolean centerAlign, String text) {
		if (rightAlign) {
			text = "<P ALIGN=\"right\">" + text;
		} else if (centerAlign) {
			text = "<center>" + text;
		}
		if (addHTMLTags) {
			text = "<html>" + text + "</html>";
		}
		return text;
	}

	public void setText(boolean addHTMLTags, boolean rightAlign, String text) {
		this.addHTMLTags = addHTMLTags;
		this.rightAlign = rightAlign;
		setText(text);
	}

	public void setText(boolean addHTMLTags, String text) {
		this.addHTMLTags = addHTMLTags;
		setText(text);
	}

	/**
	 * The object argument is not used. This overload always turns HTML tags on.
	 */
	public void setText(Object o, String text) {
		this.addHTMLTags = true;
		setText(text);
	}

	@Override
	public void setText(String text) {
		// Every setText call, including the ones Swing makes itself, goes through the stored
		// alignment and HTML flags.
		String t = formatText(addHTMLTags, rightAlign, centerAlign, text);
		super.setText(t);
	}

	public void setColorSchemeValid() {
		setFontColorToDefault();
	}

	public void setColorSchemeError() {
		setFontColorToRed();
	}

	public void setColorSchemeSuccess() {
		setFontColorToGreen();
	}

	/**
	 * Affects only later setText calls; the current text is not formatted again.
	 */
	public void centerText() {
		this.addHTMLTags = true;
		centerAlign = true;
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

}
