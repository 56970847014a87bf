/*
 * A Swing panel that draws a themed border and background from its fields: title, width, primary,
 * accent and base colours, and the small, secondary and main-panel flags. Constructors and setters
 * change a field, then call init, which applies the small-border sizes and then calls setup to
 * rebuild the border from scratch. The current field values, not the order of calls, decide the
 * look. The panel also holds a string-keyed metadata map and can push an enabled state, a colour
 * or small button size down to its children.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Our panel which contains all of our default settings
 * 
 * 
 * Some default settings:
 * - Border
 * - Accent color
 * 
 *
 */
public class HBPanel extends JPanel {
	protected static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = -6757467883377993122L;

	/* HBLNFSettings are configurable settings in the HBLNFSettings.java file, use those settings to choose default system colors */
	public static final Color SYSTEM_PANEL_COLOR_ACCENT_PRIMARY 		= HBLNFSettings.SYSTEM_COLOR_PRIMARY;
	public static final Color SYSTEM_PANEL_COLOR_BORDER_SECONDARY 	= HBLNFSettings.SYSTEM_COLOR_ACCENT;
	public static final Color SYSTEM_PANEL_COLOR_BACKGROUND 			= HBLNFSettings.SYSTEM_COLOR_BASE;
	
	/* These determine the default look for our panel */
	private static final int BORDER_WIDTH_MAIN_PANEL	 	=	10;
	private static final int BORDER_WIDTH_PANEL = 5;
	private static final int BORDER_WIDTH_SMALL_PANEL = 2;
	private static final int BORDER_FONT_SIZE 		=	18;
	private static final int BORDER_FONT_SIZE_SMALL =	14;
	
	/* Used for a super generic panel */
	private String title = null;
	
	/**
	 * Title font size. init replaces it with 14 whenever smallBorder is set, even when a
	 * constructor passed a different size.
	 */
	private int borderFontSize 	= BORDER_FONT_SIZE;
	protected Color borderFontColor = SYSTEM_PANEL_COLOR_ACCENT_PRIMARY;
	/**
	 * Line width in pixels. setup gives widths 0 and 10 no outer padding and width 2 a top inset
	 * of 7. init forces the width to 2 whenever smallBorder is set, so setBorderWidth has no
	 * lasting effect on a small-border panel.
	 */
	private int borderWidth 		= BORDER_WIDTH_PANEL;
	/**
	 * setup draws the border and title in the primary colour unless the panel is secondary, in
	 * which case it uses accentColor; setBorderColor writes whichever of the two is in use.
	 */
	private Color primaryColor = SYSTEM_PANEL_COLOR_ACCENT_PRIMARY;
	private Color accentColor  = SYSTEM_PANEL_COLOR_BORDER_SECONDARY;
	private Color baseColor    = SYSTEM_PANEL_COLOR_BACKGROUND;
	private boolean smallBorder = false;
	private boolean secondary = false;
	/**
	 * Set only by the Object constructor. When there is no title, it replaces the usual padded
	 * line with a 2-pixel accent line around a 4-pixel line in the border colour.
	 */
	private boolean isMainPanel = false;
	
	/**
	 * Metadata kept for callers; the panel itself never reads it.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public HBPanel(){
		super(true);
		init();
	}
	
	public HBPanel(String title){
		super(true);
		this.title = title;
		init();
	}
	
	/**
	 * Main-panel style: a width of 10 and the isMainPanel flag.
	 */
	public HBPanel(Object isMainPanelForDialog){
		super(true);
		this.borderWidth = BORDER_WIDTH_MAIN_PANEL;
		this.isMainPanel = true;
		init();
	}
	
	public HBPanel(LayoutManager layout, int borderWidth){
		super(layout);
		this.borderWidth = borderWidth;
		init();
	}
	
	public HBPanel(int borderWidth){
		super(true);
		this.borderWidth = borderWidth;
		init();
	}
	
	public HBPanel(int borderWidth, Color borderColor){
		super(true);
		this.borderWidth = borderWidth;
		this.accentColor = borderColor;
		init();
	}
	
	public HBPanel(int borderWidth, Color borderAndBorderFontColor, String title, int titleFontSize){
		super(true);
		this.borderWidth = borderWidth;
		this.accentColor = borderAndBorderFontColor;
		this.title = title;
		this.borderFontSize = titleFontSize;
		init();
	}

	public HBPanel(String title, boolean smallBorder, boolean secondary){
		super(true);
		this.title = title;
		this.secondary = secondary;
		this.smallBorder = smallBorder;
		init();
	}
	
	public HBPanel(String title, boolean smallBorder){
		// The title constructor has already run init, so init runs again here to apply the small
		// sizes after smallBorder is set.
		this(title);
		this.smallBorder = smallBorder;
		init();
	}

	public void setTitle(String title) {
		this.title = title;
		init();
	}
	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		init();
	}
	
	public void setAsSecondary(boolean secondary) {
		this.secondary = secondary;
		init();
	}
	
	public void setAsSecondary() {
		this.setAsSecondary(true);
	}

	public void setAsSmallBorder() {
		this.smallBorder = true;
		init();
	}
	
	public void setBaseColor(Color color) {
		this.baseColor = color;
		init();
	}
	
	/**
	 * Calls setup rather than init, so the small-border sizes are not reapplied; they stay as the
	 * last init left them.
	 */
	public void setPrimaryColor(Color color) {
		this.primaryColor = color;
		setup();
	}
	
	public void setAccentColor(Color color) {
		this.accentColor = color;
		setup();
	}

	/**
	 * Example with the defaults (width 5, no title, not main, not secondary): a 10,2,2,2 empty
	 * padding around a 5-pixel line in the primary colour.
	 */
	public void setup() {
		borderFontColor = primaryColor;
		
		int topInset = 10;
		int otherInsets = 2;
		
		if(isSecondary()) {
			borderFontColor = accentColor;
		}
		
		LineBorder lineBorder = new LineBorder(borderFontColor, borderWidth);
		
		// Width 2, the small-border width, keeps side insets of 2 but uses a top inset of 7.
		if(borderWidth == 0 || borderWidth == 10) {
			topInset = 0;
			otherInsets = 0;
		}else if(borderWidth == 2) {
			topInset = 7;
		}
		
		// A title overrides both other styles: it is centred at the top in Tahoma at
		// borderFontSize, on the same line border, with no outer padding.
		if(title != null) {
			setBorder(new TitledBorder(lineBorder, title, TitledBorder.CENTER, TitledBorder.TOP, new Font("Tahoma",Font.PLAIN,borderFontSize), borderFontColor));
			
		}else{
			// This style ignores borderWidth and uses fixed 2- and 4-pixel lines.
			if(this.isMainPanel) {
				LineBorder outsideBorder = new LineBorder(this.accentColor,2);
				LineBorder insideBorder = new LineBorder(this.borderFontColor,4);
				setBorder(new CompoundBorder(outsideBorder, insideBorder));
			}else{
				setBorder(new CompoundBorder(new EmptyBorder(topInset,otherInsets,otherInsets,otherInsets), lineBorder));
			}
		}
		
		setBackground(baseColor);
		updateUI();
	}
	
	private void init() {
		
		// init runs before setup in the constructors and in most setters, so a small-border panel
		// keeps returning to width 2 and font size 14.
		if(smallBorder) {
			borderFontSize = BORDER_FONT_SIZE_SMALL;
			borderWidth = BORDER_WIDTH_SMALL_PANEL;
		}
		
		setup();
	}

	public boolean isSecondary() {
		return secondary;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
	
	/**
	 * Sets the border color
	 * 
	 * If the panel is secondary, then borderColor
	 * represents the secondary border color else
	 * the primary border color is represented
	 * 
	 * @param borderColor
	 */
	public void setBorderColor(Color borderColor) {
		setBorderColor(borderColor, false);
	}
	
	/**
	 * Sets the border color AND Paints 'all' of the contents of the panel to the same color.
	 * 
	 * If the panel is secondary, then borderColor
	 * represents the secondary border color else
	 * the primary border color is represented
	 * 
	 * @param borderColor
	 */
	public void setBorderColor(Color borderColor, boolean setAllContentsToMatch) {
		// Writes the colour slot that setup currently draws with, so the change shows whichever
		// mode the panel is in.
		if(isSecondary()) {
			this.accentColor = borderColor;
		}else{
			this.primaryColor = borderColor;
		}
		
		if(setAllContentsToMatch) {
			// Children are recoloured before this panel's own border is rebuilt.
			changeContentsColor(this, borderColor);
		}
		init();
	}
	
	public void metaDataSet(String key, Object value) {
		map.put(key, value);
	}
	
	public Object metaDataGet(String key) {
		return map.get(key);
	}
	/**
	 * Returns null both for a missing key and for a value of another type, such as a String stored
	 * under that key.
	 */
	public Integer metaDataGetInteger(String key) {
		Object o = metaDataGet(key);
		Integer i = null;
		if(o != null && o instanceof Integer) {
			i = (Integer)o;
		}
		
		return i;
	}

	public String metaDataGetString(String key) {
		Object o = metaDataGet(key);
		String s = null;
		if(o != null && o instanceof String) {
			s = (String)o;
		}
		
		return s;
	}
	
	public void metaDataReset() {
		map = new HashMap<String, Object>();
	}
	
	/**
	 * Returns true if there are any components in this panel which are visible
	 * @return
	 */
	public boolean containsVisibleComponents() {
		// Checks direct children only. An empty panel returns false, and a visible child panel
		// counts even if everything inside it is hidden.
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * If enabled == true -- This component and all sub components are set to enabled
	 * If enabled == false -- This component and all sub components are set to disabled except for HBLabels which will remain with the same state
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// How deep this reaches depends on the child's type. Nested HBPanels recurse fully, a
		// plain JPanel reaches only its direct children, and a JScrollPane reaches its own
		// children plus one level inside its viewport. HBLabels are only ever enabled here, so
		// disabling leaves their state unchanged.
		for(Component c: getComponents()){
			if(c instanceof HBLabel){
				if(enabled) c.setEnabled(enabled);
			}else{
				c.setEnabled(enabled);
				if(c instanceof HBPanel){
					HBPanel cp = (HBPanel)c;
					cp.setEnabled(enabled);
					
				}else if(c instanceof JScrollPane){
					JScrollPane cp = (JScrollPane)c;
					for(Component c2 : cp.getComponents()){
						if(c2 instanceof HBLabel){
							if(enabled) c2.setEnabled(enabled);
						}else{
							c2.setEnabled(enabled);
							if(c2 instanceof JViewport){
								JViewport viewPort = (JViewport)c2;
								for(Component c3 : viewPort.getComponents()){
									if(c3 instanceof HBTable){
									}
									
									c3.setEnabled(enabled);
									if(c3 instanceof HBTable){
									}
								}
								
							}
						}
					}
				}else if(c instanceof JPanel){
					JPanel cp = (JPanel)c;
					for(Component c2 : cp.getComponents()){
						if(c2 instanceof HBLabel){
							if(enabled) c2.setEnabled(enabled);
						}else{
							c2.setEnabled(enabled);
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * The recursion passes through nested HBPanels, which recolour themselves and their children,
	 * and through scroll-pane viewports. Labels and tables get the colour directly; other
	 * component types are left as they are.
	 */
	private void changeContentsColor(JComponent mainComponent, Color color) {
		setForeground(color);
		for (Component c : mainComponent.getComponents()) {
			if(c instanceof HBPanel){
				HBPanel cP = (HBPanel)c;
				cP.setBorderColor(color, true);
			}else if(c instanceof HBLabel){
				HBLabel cL = (HBLabel)c;
				cL.setFontColor(color);
			}else if(c instanceof HBTable) {
				HBTable cT = (HBTable)c;
				cT.setColor(color);
			}else if(c instanceof JScrollPane){
				JScrollPane cSP = (JScrollPane)c;
				changeContentsColor(cSP.getViewport(), color);
			}
		}
	}

	public void setColorToRed(boolean setAllContentsToMatch) {
		setBorderColor(Constants.RED, setAllContentsToMatch);
	}

	public void setColorToYellow(boolean setAllContentsToMatch) {
		setBorderColor(Constants.YELLOW, setAllContentsToMatch);
	}

	public void setColorToGreen(boolean setAllContentsToMatch) {
		setBorderColor(Constants.GREEN, setAllContentsToMatch);
	}
	
	public void setColorToDefault(boolean setAllContentsToMatch) {
		// Restores the class default for the slot in use: the accent default for a secondary
		// panel, the primary default otherwise.
		if(isSecondary()) {
			setBorderColor(SYSTEM_PANEL_COLOR_BORDER_SECONDARY, setAllContentsToMatch);
		}else{
			setBorderColor(SYSTEM_PANEL_COLOR_ACCENT_PRIMARY, setAllContentsToMatch);
		}
	}

	public void setButtonsToSmall() {
		// Only nested HBPanels are searched, so buttons inside a plain JPanel or a scroll pane
		// keep their size.
		for (Component c : getComponents()) {
			if (c instanceof HBButton) {
				HBButton hbb = (HBButton)c;
				hbb.setSmallButton();
			}else if(c instanceof HBPanel) {
				HBPanel p = (HBPanel)c;
				p.setButtonsToSmall();
			}
		}
		
	}

}
