/*
 * Defines a JLabel whose font, foreground and background live in its own fields and are reapplied
 * together by init. Each style setter stores its value and then calls init, instead of using the
 * JLabel setters directly. setForeground is disabled and setFont(Font) keeps only the size;
 * setFontButActuallyChangeTheEntireFont swaps the whole font. Text can be wrapped in html tags and
 * a right-aligned paragraph, controlled by per-label flags that later setText calls reuse. A label
 * can also carry an object, shown through toString or through a Format chosen by index via
 * Utils.getFormatter.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBLabel extends JLabel {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = 6976323494741462598L;
    /**
     * Captured once when HBLabel is loaded, so HBLNFSettings.initialize must run first for a
     * configured accent to become the default.
     */
    public static final Color DEFAULT_FONT_COLOR = HBLNFSettings.SYSTEM_COLOR_ACCENT;

    private Color foregroundColor = DEFAULT_FONT_COLOR;
    /**
     * null means the label is painted transparent.
     */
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

    public HBLabel(boolean addHTMLTags, String text) {
        // formatText is static because it runs before the instance fields exist; the flags are
        // stored afterwards so later setText calls reuse them.
        super(formatText(addHTMLTags, false, text));
        this.addHTMLTags = addHTMLTags;
        init();
    }

    public HBLabel(boolean addHTMLTags, boolean rightAlign, String text) {
        super(formatText(addHTMLTags, rightAlign, text));
        this.addHTMLTags = addHTMLTags;
        this.rightAlign = rightAlign;
        init();
    }

    public HBLabel(String text, boolean usePrimaryFontColor) {
        super(text);
        // init is not called directly; setFontColor runs it, which applies the primary color with
        // the default font fields.
        setFontColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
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
        setFont(fontName, bold, size);
    }

    public void setFont(String fontName, boolean bold) {
        setFont(fontName, bold, size);
    }

    /**
     * All three values are stored before init rebuilds the font from them.
     */
    public void setFont(String fontName, boolean bold, int size) {
        this.fontName = fontName;
        this.bold = bold;
        this.size = size;
        init();
    }

    // The foreground is controlled through setFontColor and its variants.
    public void setForeground(Color c) {
    }

    public void setFontColor(Color color) {
        this.foregroundColor = color;
        init();
    }

    public void setFontColorToDefault() {
        this.foregroundColor = DEFAULT_FONT_COLOR;
        init();
    }

    public void setFontColorToRed() {
        this.foregroundColor = Constants.RED;
        init();
    }

    public void setFontColorToRedDark() {
        this.foregroundColor = Constants.RED_DARK;
        init();
    }

    public void setFontColorToGreen() {
        this.foregroundColor = Constants.GREEN;
        init();
    }

    public void setFontColorToYellow() {
        this.foregroundColor = Constants.YELLOW;
        init();
    }

    public void setFontColorToSolvitorBAEPrimary() {
        this.foregroundColor = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
        init();
    }

    // Only the size of the given font is applied.
    public void setFont(Font font) {
        // Example: passing Consolas bold 20 keeps the label's current name and weight and only
        // sets size 20.
        setFontSize(font.getSize());
    }

    /**
     * Skips init, but updates the stored fields so a later init rebuilds the same name, size and
     * weight; italic is not kept.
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

    public void setBackground(Color color) {
        this.backgroundColor = color;
        init();
    }

    /**
     * Rebuilds everything from the fields; opaque must be true or Swing would not paint the
     * background color.
     */
    private void init() {
        super.setForeground(foregroundColor);

        if (backgroundColor != null) {
            super.setOpaque(true);
            super.setBackground(backgroundColor);
        } else {
            super.setOpaque(false);
            super.setBackground(null);
        }

        // Only plain or bold is produced, so italic is never applied here.
        int style = Font.PLAIN;
        if (bold) {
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

    /**
     * With setTextWithToString false, displayText is shown as given; otherwise the object's
     * toString is shown unless a formatter is set.
     */
    public void setObjectInLabel(Object objectInLabel, boolean setTextWithToString, String displayText) {
        this.objectInLabel = objectInLabel;
        if (setTextWithToString) {
            if (objectInLabel == null) {
                setText("");
            } else {
                String s = objectInLabel.toString();
                Object value = objectInLabel;
                if (formatter != null) {
                    try {
                        if (value instanceof DateTime) {
                            // A Joda DateTime is passed to the Format as epoch milliseconds, a
                            // Number, rather than as the DateTime object.
                            value = ((DateTime) value).getMillis();
                        }
                        s = formatter.format(value);
                    } catch (IllegalArgumentException ex) {
                        // Format throws IllegalArgumentException for a value type it cannot
                        // handle; the raw value is then shown with a prefix.
                        s = "FORMAT ERROR - " + value.toString();
                    }
                }
                setText(s);
            }
        } else {
            setText(displayText);
        }
    }

    public void setFormatter(Integer formatIndex) {
        // A null index keeps the current formatter rather than clearing it.
        if (formatIndex != null) {
            formatter = Utils.getFormatter(formatIndex);
        }

    }

    public Object getObjectInLabel() {
        return objectInLabel;
    }

    /**
     * No conversion is done: an Integer 5 in the label returns null here.
     */
    public Double getObjectInLabelAsDouble() {
        Double d = null;
        if (objectInLabel != null && objectInLabel instanceof Double) {
            d = (Double) objectInLabel;
        }

        return d;
    }

    public Integer getObjectInLabelAsInteger() {
        Integer i = null;
        if (objectInLabel != null && objectInLabel instanceof Integer) {
            i = (Integer) objectInLabel;
        }

        return i;
    }

    /**
     * Both default to false for labels built without the flag constructors or setText overloads.
     */
    private boolean addHTMLTags = false;
    private boolean rightAlign = false;

    /**
     * Example: rightAlign and addHTMLTags with "Total" give <html><P ALIGN="right">Total</html>.
     */
    private static String formatText(boolean addHTMLTags, boolean rightAlign, String text) {
        if (rightAlign) {
            text = "<P ALIGN=\"right\">" + text;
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

    public void setText(Object o, String text) {
        // Turns html wrapping on and leaves rightAlign as it was.
        addHTMLTags = true;
        setText(text);
    }

    public void setText(String text) {
        // Every text change goes through the stored flags, so plain setText keeps earlier wrapping
        // choices.
        super.setText(formatText(addHTMLTags, rightAlign, text));
    }

    /**
     * These map status schemes to the accent default, red and green.
     */
    public void setColorSchemeValid() {
        setFontColorToDefault();
    }

    public void setColorSchemeError() {
        setFontColorToRed();
    }

    public void setColorSchemeSuccess() {
        setFontColorToGreen();
    }
}
