/*
 * Builds a JButton styled from a primary colour, an accent colour, a border width and a font. Most
 * setters store a field and then call setup, which restyles the button: normal buttons take the
 * primary colour as background, secondary buttons swap the two roles, and disabled buttons use
 * fixed dark colours. A switched mode shows a selected background through setSwitched, toggled
 * either by the button's own listener or by the caller. The button also carries a caller-defined
 * object and an id.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButton extends JButton {
	private static final long serialVersionUID = 2808662998974530288L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Types for the int constructor; any other value leaves the button without text or icon.
	 */
	public static final int TYPE_SETTINGS = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_EDIT = 2;
    public static final int TYPE_REMOVE = 3;
	public static final Color SYSTEM_COLOR_BUTTON_USED_TO_TRACK_SWITCHED = HBLNFSettings.SYSTEM_COLOR_BASE;
	public static final Color SYSTEM_COLOR_BUTTON_PRIMARY = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
	public static final Color SYSTEM_COLOR_BUTTON_ACCENT = HBLNFSettings.SYSTEM_COLOR_ACCENT;
	public static final Color SYSTEM_COLOR_BUTTON_MAIN_DISABLED = Color.DARK_GRAY;
	public static final Color SYSTEM_COLOR_BUTTON_ACCENT_DISABLED = Color.BLACK;
	public static final int DEFAULT_BORDER_WIDTH = 5;
	private static final int DEFAULT_FONT_SIZE = 22;
	/**
	 * Shared border instances; setup builds its own LineBorder from the current fields instead.
	 */
	public static final Border BORDER_DEFAULT = new LineBorder(SYSTEM_COLOR_BUTTON_ACCENT, DEFAULT_BORDER_WIDTH);
	public static final Border BORDER_BLACK = new LineBorder(Color.BLACK, DEFAULT_BORDER_WIDTH);
	public static final Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, DEFAULT_FONT_SIZE);

	
	protected Color colorPrimary = SYSTEM_COLOR_BUTTON_PRIMARY;
	protected int fontSize = DEFAULT_FONT_SIZE;
	protected int borderWidth = DEFAULT_BORDER_WIDTH;
	protected Color colorAccent = SYSTEM_COLOR_BUTTON_ACCENT;
	protected String fontName = "Tahoma";
	protected boolean secondary = false;
	/**
	 * Holds the text exactly as passed to the superclass, including any HTML wrapper.
	 */
	protected String text = "";
	protected Object objectInButton = null;
	/**
	 * Defaults to this button's hashCode at construction; setButtonId replaces it.
	 */
	protected Integer buttonId = hashCode();
	
	public HBButton(Icon icon) {
		super(icon);
		init();
	}

	public boolean hasIcon() {
		return this.getIcon() != null;
	}
	
	/**
	 * Type buttons use a thinner border (2) and a smaller font (16) than the defaults.
	 */
	public HBButton(int buttonType) {
		borderWidth = 2;
		fontSize = 16;
		
		if(buttonType == TYPE_SETTINGS) {
			// The relative path resolves against the working directory; if the file is missing,
			// the button falls back to the text "Settings".
			File f = new File("./data/images/misc/settings.png");
			if (f.exists()) {
				setIcon(new ImageIcon(f.getAbsolutePath()));
				setText("");
			}else {
				setText("Settings");
			}
		}else if (buttonType == TYPE_ADD){
			setText("+");
		}else if (buttonType == TYPE_EDIT){
			setText("*");
		}else if (buttonType == TYPE_REMOVE){
			setText("-");
		}

		init();
	}
	/**
	 * The single-text constructors default to HTML wrapping, but the (text, borderWidth,
	 * secondary) form passes false.
	 */
	public HBButton(String text) {
		this(text, DEFAULT_BORDER_WIDTH, false, true, null);
	}
	public HBButton(String text, Color backgroundColor) {
		this(text, DEFAULT_BORDER_WIDTH, false, true, backgroundColor);
	}
	public HBButton(boolean addHTML, String text) {
		this(text, DEFAULT_BORDER_WIDTH, false, addHTML, null);
	}
	public HBButton(String text, boolean secondary) {
		this(text, DEFAULT_BORDER_WIDTH, secondary, true, null);
	}
	public HBButton(String text, int borderWidth) {
		this(text, borderWidth, false, true, null);
	}
	public HBButton(String text, int borderWidth, boolean secondary) {
		setup(text, borderWidth, secondary, false, null);
	}
	
	public HBButton(String text, int borderWidth, boolean secondary, boolean addHTML) {
		setup(text, borderWidth, secondary, addHTML, null);
	}
	public HBButton(String text, int borderWidth, boolean secondary, boolean addHTML, Color backgroundColor) {
		setup(text, borderWidth, secondary, addHTML, backgroundColor);
	}
	/**
	 * A custom background replaces the colour that setup paints as background: the accent colour
	 * for secondary buttons and the primary colour otherwise. For example, ("OK", 5, false, true,
	 * RED) gives a red background with accent text, and a null colour keeps the defaults.
	 */
	public void setup(String text, int borderWidth, boolean secondary, boolean addHTML, Color backgroundColor) {
		setText(text, addHTML);
		this.borderWidth = borderWidth;
		this.secondary = secondary;
		if (backgroundColor != null) {
			if(secondary) {
				colorAccent = backgroundColor;
			}else{
				colorPrimary = backgroundColor;
			}
		}
		init();
	}
	public HBButton() {
		init();
	}
	@Override
	public void setText(String text) {
		setText(text, false);
	}
	
	public void setText(String text,boolean addHTML) {
		if (addHTML) {
			// For example, "Pay" becomes "<html><center>Pay</html>", which centres multi-line
			// text.
			text = "<html><center>" + text + "</html>";
		}
		this.text = text;
		super.setText(this.text);
	}
	
	/**
	 * A non-null font's name and size are remembered so setup reapplies them. Its style is not
	 * remembered: setup always rebuilds a plain font.
	 */
	public void setFont(Font font) {
		if(font != null) {
			fontSize = font.getSize();
			fontName = font.getFontName();
		}else {
			// A null font is replaced by a plain font from the stored name and size.
			font = new Font(fontName, Font.PLAIN, fontSize);
		}
		super.setFont(font);
	}
	
	public void setFont() {
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}
	
	/**
	 * Goes through setFont(Font), which also stores the new name, so the change survives the next
	 * setup.
	 */
	public void setFontName(String fontName) {
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}
	
	public void setFontSize(int fontSize) {
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}
	
	public void setFont(String fontName, int fontSize) {
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}
	
	/**
	 * setEnabled calls setup again, so the styling runs twice during construction.
	 */
	private void init() {
		setup();
		setEnabled(true);
	}
	

	
	/**
	 * setup ignores the switched state, so restyling a switched button, for example through
	 * setEnabled or setPrimaryColor, shows the primary background until setSwitched is called
	 * again.
	 */
	public void setup() {
		setFont();
		if(isEnabled()) {
			if(secondary) {
				setBackground(colorAccent);
				setForeground(colorPrimary);
				setBorder(new LineBorder(colorPrimary, borderWidth));
			}else {
				setBackground(colorPrimary);
				setForeground(colorAccent);
				setBorder(new LineBorder(colorAccent, borderWidth));
			}
		}else {
			super.setBackground(SYSTEM_COLOR_BUTTON_MAIN_DISABLED);
			setForeground(SYSTEM_COLOR_BUTTON_ACCENT_DISABLED);
			setBorder(new LineBorder(SYSTEM_COLOR_BUTTON_ACCENT_DISABLED, 2));
		}
	}
	
	/**
	 * Every enable or disable restyles the button, so the disabled colours appear immediately.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setup();
	}
	/**
	 * Uses the primary colour as background whether or not the button is secondary, while the
	 * foreground follows the same role as in setup.
	 */
	public void setBackgroundToDefault() {
		if(secondary) {
			setForeground(colorPrimary);
		}else {
			setForeground(colorAccent);
		}
		super.setBackground(colorPrimary);
	}
	
	public void setBackgroundGreen() {
		if(secondary) {
			setForeground(colorPrimary);
		}else {
			setForeground(colorAccent);
		}
		super.setBackground(Constants.COLOR_SELECTED);
	}
	
	/**
	 * Uses black text instead of the role colour.
	 */
	public void setBackgroundYellow() {
		setForeground(Color.BLACK);
		super.setBackground(Constants.COLOR_NOT_SELECTED_WARNING);
	}
	
	public void setBackgroundRed() {
		if(secondary) {
			setForeground(colorPrimary);
		}else {
			setForeground(colorAccent);
		}
		super.setBackground(Constants.COLOR_NOT_SELECTED_ERROR);
	}

	
	/**
	 * switched is the toggled state; switchedButton gates whether updateColors repaints the
	 * background.
	 */
	private boolean switched = false;
	private boolean switchedButton = false;
	/**
	 * Each call with true adds another toggling listener, so this must be called once; two
	 * listeners would toggle twice per click and leave the state unchanged.
	 */
	public void setSwitchedButton(Color unswitchedColor, boolean notPartOfAButtonGroup) {
		switchedButton = true;
		if(unswitchedColor != null) {
			// The unswitched colour becomes the primary colour, which also changes the text colour
			// of secondary buttons.
			colorPrimary = unswitchedColor;
		}
		if (notPartOfAButtonGroup) {
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					toggleSwitch();
				}});
		}
	}
	
	protected void toggleSwitch() {
		setSwitched(!isSwitched());
	}

	public boolean isSwitched() {
		return switched;
	}

	/**
	 * The state is stored even for buttons not set up as switched, but their background does not
	 * change.
	 */
	public void setSwitched(boolean switched) {
		this.switched = switched;
		updateColors();
	}
	
	/**
	 * A disabled button keeps its disabled colours, and re-enabling runs setup, which does not
	 * show the switched background.
	 */
	private void updateColors() {
		if (isEnabled()) {
			if(secondary) {
				setForeground(colorPrimary);
			}else {
				setForeground(colorAccent);
			}
			if (switchedButton) {
				if (switched) {
					setBackground(Constants.COLOR_SELECTED);
				}else {
					setBackground(colorPrimary);
				}
			}
		}
	}

	/**
	 * Each of these setters restyles the button at once through setup.
	 */
	public void setAsStandard() {
		secondary = false;
		setup();
	}

	public void setAsSecondary() {
		secondary = true;
		setup();
	}
	public void setPrimaryColor(Color color) {
		colorPrimary = color;
		setup();
	}
	public void setAccentColor(Color color) {
		colorAccent = color;
		setup();
	}

	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		setup();
	}

	/**
	 * The button only stores this object for callers and never reads it itself.
	 */
	public Object getObjectInButton() {
		return objectInButton;
	}

	public void setObjectInButton(Object objectInButton) {
		this.objectInButton = objectInButton;
	}

	public Integer getButtonId() {
		return buttonId;
	}

	public void setButtonId(Integer buttonId) {
		this.buttonId = buttonId;
	}

	/**
	 * Stops the space bar from clicking this button.
	 */
	public void disallowSpaceBarClicking() {
		// Binds SPACE in the focused input map to an action name with no action registered, so the
		// key does nothing.
		getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "none");
	}
}
