/*
 * Swing button that paints itself from a primary color, an accent color, a border width and a
 * font, and can also act as a two-state switch. Every constructor path ends in init or setup,
 * which applies the font and then picks colors and border from the enabled and secondary flags.
 * setEnabled is overridden to run setup again, so the colors follow the enabled state. The switch
 * state is kept in switched and painted by updateColors, triggered either by a click listener
 * added in setSwitchedButton or by an outside group calling setSwitched. The setButtonType family
 * sets an icon loaded from the share drive or a caption, add/edit/remove symbols and sizes, then
 * runs init again.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButton extends JButton
{
	protected static final Logger LOGGER = LogManager.getLogger();
	
	
	
	private static final long serialVersionUID = 2808662998974530288L;
	public static final int TYPE_ADD = 1; 
	public static final int TYPE_EDIT = 2; 
	public static final int TYPE_REMOVE = 3; 
	
	public static final int TYPE_ADD_MEDIUM = 5; 
	public static final int TYPE_EDIT_MEDIUM = 6; 
	public static final int TYPE_REMOVE_MEDIUM = 7; 
	public static final int TYPE_ADD_LARGE = 8; 
	public static final int TYPE_EDIT_LARGE = 9; 
	public static final int TYPE_REMOVE_LARGE = 10; 

	
	public static final Color SYSTEM_COLOR_BUTTON_USED_TO_TRACK_SWITCHED = HBLNFSettings.SYSTEM_COLOR_BASE;
	public static final Color SYSTEM_COLOR_BUTTON_PRIMARY = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
	public static final Color SYSTEM_COLOR_BUTTON_ACCENT = HBLNFSettings.SYSTEM_COLOR_ACCENT;
	public static final Color SYSTEM_COLOR_BUTTON_MAIN_DISABLED = Color.DARK_GRAY;
	public static final Color SYSTEM_COLOR_BUTTON_ACCENT_DISABLED = Color.BLACK;
	
	public static final int DEFAULT_BORDER_WIDTH = 5;
	private static final int DEFAULT_FONT_SIZE = 20;
	
	public static final Border BORDER_DEFAULT = new LineBorder(SYSTEM_COLOR_BUTTON_ACCENT, DEFAULT_BORDER_WIDTH);
	public static final Border BORDER_BLACK = new LineBorder(Color.BLACK, DEFAULT_BORDER_WIDTH);
	public static final Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, DEFAULT_FONT_SIZE);	
	
	/**
	 * Background for standard buttons, and text and border color for secondary ones;
	 * setSwitchedButton may replace it with the unswitched color.
	 */
	protected Color colorPrimary = new Color(0, 128, 128);
	protected int fontSize = DEFAULT_FONT_SIZE;
	protected int borderWidth = DEFAULT_BORDER_WIDTH;
	protected Color colorAccent = SYSTEM_COLOR_BUTTON_ACCENT;
	protected String fontName = "Tahoma";
	protected boolean secondary = false;
	/**
	 * Holds the text as last set, including any added HTML wrapper.
	 */
	protected String text = "";
	protected Object objectInButton = null;
	/**
	 * Starts as the identity hash code; a button group overwrites it when the button is added.
	 */
	protected Integer buttonId = this.hashCode();
	
	
	public HBButton(Icon icon)
	{
		super(icon);
		init();
	}
	
	public boolean hasIcon()
	{
		return this.getIcon() != null;
	}
	
	public HBButton(Integer buttonType)
	{
		// setButtonType applies text, border and font, and runs init at its end.
		setButtonType(buttonType, null, null);
	}
	
	
	/**
	 * The boolean is never read; it only separates this signature from the (String, String)
	 * constructor.
	 */
	public HBButton(String caption, String sharePathImage, boolean uselessB)
	{
		setButtonType(null, caption, sharePathImage);
	}
	
	public HBButton(String text)
	{
		this(text, DEFAULT_BORDER_WIDTH, false, true, null);
	}
	
	public HBButton(String text, Color backgroundColor)
	{
		this(text, DEFAULT_BORDER_WIDTH, false, true, backgroundColor);
	}
	
	public HBButton(boolean addHTML, String text)
	{
		this(text, DEFAULT_BORDER_WIDTH, false, addHTML, null);
	}
	
	public HBButton(String text, boolean secondary)
	{
		this(text, DEFAULT_BORDER_WIDTH, secondary, true, null);
	}
	
	public HBButton(String text, int borderWidth)
	{
		this(text, borderWidth, false, true, null);
	}
	
	public HBButton(String text, int borderWidth, boolean secondary)
	{
		// Unlike the two-argument form, this one passes false for addHTML, so the text is used as
		// given.
		setup(text, borderWidth, secondary, false, null);
	}
	
	public HBButton(String string, int borderWidth, boolean secondary, boolean addHTML)
	{
		setup(string, borderWidth, secondary, addHTML, null);
	}
	
	public HBButton(String string, int borderWidth, boolean secondary, boolean addHTML, Color backgroundColor)
	{
		setup(string, borderWidth, secondary, addHTML, backgroundColor);
	}
	
	public void setup(String string, int borderWidth, boolean secondary, boolean addHTML, Color backgroundColor)
	{
		this.setText(string, addHTML);
		this.borderWidth = borderWidth;
		this.secondary = secondary;
		// A given color replaces the color used as background: the accent for secondary buttons,
		// the primary color otherwise.
		if(backgroundColor != null)
		{
			if(secondary)
			{
				this.colorAccent = backgroundColor;
			}else
			{
				this.colorPrimary = backgroundColor;
			}
		}
		init();
	}
	
	public HBButton()
	{
		init();
	}
	
	public HBButton(String text, String imagePath)
	{
		this(text);
		
		// The flag is a local constant false, so the image is always looked up. When it loads, the
		// text is cleared and only the icon shows; otherwise the text stays.
		boolean editingGUIinDevMode = false;
		if(!editingGUIinDevMode)
		{
			ImageIcon picture = ShareDriveFactory.getImageIcon(imagePath);
			if(picture != null)
			{
				this.setIcon(picture);
				this.setText("");
			}
		}
	}
	
	public HBButton(String text, ImageIcon picture)
	{
		this(text);
		
		boolean editingGUIinDevMode = false;
		if(!editingGUIinDevMode)
		{
			if(picture != null)
			{
				this.setIcon(picture);
				this.setText("");
			}
		}
	}
	
	@Override
	public void setText(String text)
	{
		setText(text, false);
	}
	
	public void setText(String text, boolean addHTML)
	{
		if(addHTML)
		{
			// Centres the text and lets callers break lines with <br>, as the button type captions
			// do.
			text = "<html><center>" + text + "</html>";
		}
		this.text = text;
		super.setText(this.text);
	}
	
	@Override	//inherited
	public void setFont(Font font)
	{
		// A null font is replaced by one built from the stored name and size. A real font updates
		// the stored name and size, so a later change of just the size or just the name keeps the
		// other.
		if(font != null)
		{
			this.fontSize = font.getSize();
			this.fontName = font.getFontName();
		}else
		{
			font = new Font(this.fontName, Font.PLAIN, this.fontSize);
		}
		super.setFont(font);
	}
	
	public void setFont()
	{
		setFont(new Font(this.fontName, Font.PLAIN, this.fontSize));
	}
	
	public void setFontName(String fontName)
	{
		setFont(new Font(fontName, Font.PLAIN, this.fontSize));
	}
	
	public void setFontSize(int fontSize)
	{
		setFont(new Font(this.fontName, Font.PLAIN, fontSize));
	}
	
	public void setFont(String fontName, int fontSize)
	{
		setFont(new Font(fontName, Font.PLAIN, fontSize));
	}
	
	private void init()
	{
		setup();
		setEnabled(true);
	}
	
	public void setup()
	{
		// Font comes first, then colors. Secondary buttons use the accent as background and the
		// primary color for text and border; standard ones use the reverse, and disabled buttons
		// ignore both. Because the background is repainted here, a switched highlight is replaced
		// until setSwitched runs again.
		setFont();
		if(isEnabled())
		{
			if(this.secondary)
			{
				super.setBackground(this.colorAccent);	//background
				super.setForeground(this.colorPrimary);	//text color
				this.setBorder(new LineBorder(this.colorPrimary, this.borderWidth));
				
			}else
			{
				super.setBackground(this.colorPrimary);	//background
				super.setForeground(this.colorAccent);	//text color
				this.setBorder(new LineBorder(this.colorAccent, this.borderWidth));
			}
		}else
		{
			super.setBackground(SYSTEM_COLOR_BUTTON_MAIN_DISABLED);	//background
			super.setForeground(SYSTEM_COLOR_BUTTON_ACCENT_DISABLED);	//text color
			this.setBorder(new LineBorder(SYSTEM_COLOR_BUTTON_ACCENT_DISABLED, 2));
		}
	}
	
	@Override
	public void setEnabled(boolean b)
	{
		// Running setup after the state change makes the disabled colors appear and go at once.
		super.setEnabled(b);
		setup();
	}
	
	public void setBackgroundToDefault()
	{
		if(this.secondary)
    	{
    		super.setForeground(this.colorPrimary);
    	}else
    	{
    		super.setForeground(this.colorAccent);
    	}
		// The background is colorPrimary for both standard and secondary buttons; only the text
		// color depends on the flag.
		super.setBackground(this.colorPrimary); 
	}
	
	public void setBackgroundGreen()
	{
		if (this.secondary)
		{
			super.setForeground(this.colorPrimary);
		} else
		{
			super.setForeground(this.colorAccent);
		}
		super.setBackground(Constants.COLOR_SELECTED); 
	}
	
	public void setBackgroundYellow()
	{
		super.setForeground(Color.BLACK);
		super.setBackground(Constants.COLOR_NOT_SELECTED_WARNING); 
	}
	/**
	 * shows as error
	 */
	public void setBackgroundRed()
	{
		if (this.secondary)
		{
			super.setForeground(this.colorPrimary);
		} else
		{
			super.setForeground(this.colorAccent);
		}
		super.setBackground(Constants.COLOR_NOT_SELECTED_ERROR); 
	}
	
	private boolean switched = false;
	private boolean switchedButton = false;
	public void setSwitchedButton(Color unswitchedColor, boolean notPartOfAButtonGroup)
	{
		switchedButton = true;
		if(unswitchedColor != null)
		{
			this.colorPrimary = unswitchedColor;
		}
		// Only lone switches toggle themselves on click; a group passes false and sets the states
		// itself.
		if(notPartOfAButtonGroup)	//otherwise button group controls toggle
		{
			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					toggleSwitch();
				}	
			});
		}
	}
	
	protected void toggleSwitch()
	{
		this.setSwitched(!this.isSwitched());
	}
	
	public boolean isSwitched()
	{
		return switched;
	}
	
	public void setSwitched(boolean switched)
	{
		this.switched = switched;
		updateColors();
	}
	
	private void updateColors()
	{
		// A disabled button keeps its disabled colors; the new state is stored but not painted
		// here.
		if(this.isEnabled())
		{
			if(this.secondary)
	    	{
	    		super.setForeground(this.colorPrimary);
	    	}else
	    	{
	    		super.setForeground(this.colorAccent);
	    	}
			
			// Only switch buttons change background: switched shows the selected color, unswitched
			// the primary color.
			if(this.switchedButton)
			{
				if(this.switched)
				{
					super.setBackground(Constants.COLOR_SELECTED); 
				}else
				{
					super.setBackground(this.colorPrimary); 
				}
			}
		}
	}
	
	
	public void setAsStandard()
	{
		this.secondary = false;
		setup();
	}
	
	public void setAsSecondary()
	{
		this.secondary = true;
		setup();
	}
	
	public void setPrimaryColor(Color color)
	{
		colorPrimary = color;
		setup();
	}
	
	public void setAccentColor(Color color)
	{
		colorAccent = color;
		setup();
	}
	
	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
		setup();
	}
	
	public void setSmallButton()
	{
		// setBorderWidth already runs setup, but setFontSize only sets the font, so this last
		// setup repaints with both new values.
		this.setBorderWidth(1);
		this.setFontSize(14);
		setup();
	}
	
	public Object getObjectInButton()
	{
		return objectInButton;
	}

	public void setObjectInButton(Object objectInButton)
	{
		this.objectInButton = objectInButton;
	}

	public Integer getButtonId()
	{
		return buttonId;
	}

	public void setButtonId(Integer buttonId)
	{
		this.buttonId = buttonId;
	}
	
	public void disallowSpaceBarClicking()
	{
		// Maps the space key stroke to an action key with no action bound, so space no longer
		// presses the focused button.
		this.getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "none");
	}
	
	public void setButtonType(Integer buttonType)
	{
		setButtonType(buttonType, null, null);
	}
	
	private void setButtonType(Integer buttonType, String caption, String sharePathPicture)
	{
		setButtonType(buttonType, caption, sharePathPicture, 16);
	}
	
	private void setButtonType(Integer buttonType, String caption, String sharePathPicture, Integer fontSize)
	{
		// Every type starts from border width 2, and the size types then raise it.
		this.borderWidth = 2;
		
		if(null != fontSize)
		{
			this.setFontSize(fontSize.intValue());
		}
		
		// The caption is used only when a picture path is given and the image does not load; with
		// no path the text is left as it was.
		if(sharePathPicture != null)
		{
			ImageIcon ii = ShareDriveFactory.getImageIcon(sharePathPicture);
			if(ii != null)
			{
				this.setIcon(ii);
				this.setText("");
			}else
			{
				this.setText(caption, true);
			}
		}
		
		if(buttonType != null)
		{
			// Every size of a type gets the same symbol; medium and large then both get border 5
			// and font size 25, while small keeps 2 and the passed size.
			if (buttonType == TYPE_ADD || buttonType == TYPE_ADD_MEDIUM || buttonType == TYPE_ADD_LARGE)
			{
				// ADD BUTTON
				this.setText("+");
			} else if (buttonType == TYPE_EDIT || buttonType == TYPE_EDIT_MEDIUM || buttonType == TYPE_EDIT_LARGE)
			{
				// EDIT BUTTON
				this.setText("*");
			} else if (buttonType == TYPE_REMOVE || buttonType == TYPE_REMOVE_MEDIUM || buttonType == TYPE_REMOVE_LARGE)
			{
				// REMOVE BUTTON
				this.setText("-");
			}
			
			
			if(buttonType == TYPE_ADD_MEDIUM || buttonType == TYPE_EDIT_MEDIUM || buttonType == TYPE_REMOVE_MEDIUM)
			{
				//MEDIUM SIZE BUTTON
				this.borderWidth = 5;
				this.setFontSize(25);
			} else if(buttonType == TYPE_ADD_LARGE || buttonType == TYPE_EDIT_LARGE ||buttonType == TYPE_REMOVE_LARGE)
			{
				//LARGE SIZE BUTTON
				this.borderWidth = 5;
				this.setFontSize(25);
			}
		}
		
		// borderWidth was set directly without calling setup, so init is what repaints with the
		// new border and font.
		init();
	}
	
	private void setButtonType(String caption, String sharePathPicture)
	{
		setButtonType(null, caption, sharePathPicture);
	}
	
	
	public void setButtonTypeSettings()
	{
		setButtonType("Settings", "./data/images/misc/settings.png");
	}

	
	
	public void setButtonTypePrintReceipt()
	{
		// Smaller font sizes are passed for the multi-line captions; the <br> tags work because
		// the caption is wrapped in HTML when it is used.
		setButtonType(null, "Print<br>"
						  + "Receipt",  
					       "./data/images/misc/printer.png", 14);
	}
	
	public void setButtonTypePrintPackingList()
	{
		setButtonType(null, "Print<br>"
						  + "Packing<br>"
						  + "List", 
						    "./data/images/misc/printerPackingList.png",
						     12);
	}
	
	
	
	
	public void setButtonTypeNumberPad()
	{
		setButtonType("Number<br>Pad", "./data/images/misc/numberPad.png");
	}
	
	public void setButtonTypeKeyboard()
	{
		setButtonType("Keyboard", "./data/images/misc/keyboard.png");
	}
	
	public void setButtonTypeLock()
	{
		setButtonType("Lock", "./data/images/misc/lockSmall.png");
	}
	
	public void setButtonTypeClipboardCopy()
	{
		this.setSmallButton();
		setButtonType("Copy", "./data/images/misc/clipboard_copy.png");
	}
}
