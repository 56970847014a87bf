/*
 * Provides a titled or plain bordered Swing panel whose border, title colour and background are
 * rebuilt from its fields by setup, which every setter reaches directly or through init. The
 * border and title colour come from primaryColor, or from accentColor when the panel is secondary.
 * A small-border flag forces a fixed width and title font size on every init pass. The panel also
 * carries a string-keyed metadata map, and it spreads enabled state and colour changes down to the
 * components it holds.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;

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

public class HBPanel extends JPanel {
	private static final long serialVersionUID = -6757467883377993122L;
	public static final Color SYSTEM_PANEL_COLOR_ACCENT_PRIMARY = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
	public static final Color SYSTEM_PANEL_COLOR_BORDER_SECONDARY = HBLNFSettings.SYSTEM_COLOR_ACCENT;
	public static final Color SYSTEM_PANEL_COLOR_BACKGROUND = HBLNFSettings.SYSTEM_COLOR_BASE;
	private static final int BORDER_WIDTH_MAIN_PANEL = 10;
	private static final int BORDER_WIDTH_PANEL = 5;
	private static final int BORDER_WIDTH_SMALL_PANEL = 2;
	private static final int BORDER_FONT_SIZE = 18;
	private static final int BORDER_FONT_SIZE_SMALL = 14;
	private String title = null;
	private int borderFontSize = BORDER_FONT_SIZE;
	private int borderWidth = BORDER_WIDTH_PANEL;
	private Color primaryColor = SYSTEM_PANEL_COLOR_ACCENT_PRIMARY;
	private Color accentColor = SYSTEM_PANEL_COLOR_BORDER_SECONDARY;
	private Color baseColor = SYSTEM_PANEL_COLOR_BACKGROUND;
	private boolean smallBorder = false;
	private boolean secondary = false;
	private boolean isMainPanel = false;
	/**
	 * Free-form metadata for callers, read back through the typed getters below.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public HBPanel() {
		super(true);
		init();
	}

	public HBPanel(String title) {
		super(true);
		this.title = title;
		init();
	}

	/**
	 * The argument is never read; choosing this overload is what marks the panel as a main panel
	 * with the 10-pixel width.
	 */
	public HBPanel(Object isMainPanelForDialog) {
		super(true);

		this.borderWidth = BORDER_WIDTH_MAIN_PANEL;
		this.isMainPanel = true;
		init();
	}

	public HBPanel(LayoutManager layout, int borderWidth) {
		super(layout);
		this.borderWidth = borderWidth;
		init();
	}

	public HBPanel(int borderWidth) {
		super(true);
		this.borderWidth = borderWidth;
		init();
	}

	public HBPanel(int borderWidth, Color borderColor) {
		super(true);
		this.borderWidth = borderWidth;
		this.accentColor = borderColor;
		init();
	}

	public HBPanel(int borderWidth, Color borderAndBorderFontColor, String title, int titleFontSize) {
		super(true);
		this.borderWidth = borderWidth;
		this.accentColor = borderAndBorderFontColor;
		this.title = title;
		this.borderFontSize = titleFontSize;
		init();
	}

	public HBPanel(String title, boolean smallBorder, boolean secondary) {
		super(true);
		this.title = title;
		this.secondary = secondary;
		this.smallBorder = smallBorder;
		init();
	}

	/**
	 * this(title) already runs init once; the second init applies the small-border width and font
	 * size.
	 */
	public HBPanel(String title, boolean smallBorder) {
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

	public void setAsSecondary() {
		this.secondary = true;
		init();
	}

	public void setAsSmallBorder() {
		smallBorder = true;
		init();
	}

	public void setBaseColor(Color color) {
		baseColor = color;
		init();
	}

	/**
	 * Calls setup instead of init, so a small-border flag is not re-applied here; setup still
	 * reads the current fields.
	 */
	public void setPrimaryColor(Color color) {
		primaryColor = color;
		setup();
	}

	public void setAccentColor(Color color) {
		accentColor = color;
		setup();
	}

	/**
	 * Rebuilds the border from the current fields, so it can be called again after any field
	 * changes. Worked insets: width 5 gives an empty margin of 10 on top and 2 on the other sides,
	 * width 2 gives 7 on top and 2 elsewhere, and width 0 or 10 gives no margin. These insets
	 * apply only to the untitled, non-main border.
	 */
	public void setup() {
		Color borderFontColor = primaryColor;
		int topInset = 10;
		int otherInsets = 2;

		if (isSecondary())
			borderFontColor = accentColor;

		LineBorder lineBorder = new LineBorder(borderFontColor, borderWidth);

		// A width of 10 is also the main-panel width, so a non-main panel given width 10 loses its
		// margin in the same way.
		if (borderWidth == 0 || borderWidth == BORDER_WIDTH_MAIN_PANEL) {
			topInset = 0;
			otherInsets = 0;
		} else if (borderWidth == BORDER_WIDTH_SMALL_PANEL)
			topInset = 7;

		// A title takes precedence over the main-panel layout, and the title text uses the same
		// colour as the line.
		if (title != null) {
			setBorder(new TitledBorder(lineBorder, title, TitledBorder.CENTER, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, borderFontSize), borderFontColor));
		} else {
			// The main-panel border uses fixed widths of 2 and 4 and ignores borderWidth.
			if (isMainPanel) {
				LineBorder outsideBorder = new LineBorder(accentColor, 2);
				LineBorder insideBorder = new LineBorder(borderFontColor, 4);

				setBorder(new CompoundBorder(outsideBorder, insideBorder));
			} else {
				setBorder(new CompoundBorder(new EmptyBorder(topInset, otherInsets, otherInsets, otherInsets), lineBorder));
			}
		}

		setBackground(baseColor);

		updateUI();
	}

	/**
	 * Because this runs on every setter, a small-border panel is reset to width 2 and font size 14
	 * even after setBorderWidth.
	 */
	private void init() {
		if (smallBorder) {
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

	public void setBorderColor(Color borderColor) {
		setBorderColor(borderColor, false);
	}

	/**
	 * Writes whichever of the two colours setup draws with, so the border changes whether or not
	 * the panel is secondary.
	 */
	public void setBorderColor(Color borderColor, boolean setAllContentsToMatch) {
		if (isSecondary()) {
			accentColor = borderColor;
		} else {
			primaryColor = borderColor;
		}

		if (setAllContentsToMatch)
			changeContentsColor(this, borderColor);

		init();
	}

	public void metaDataSet(String key, Object value) {
		map.put(key, value);
	}

	public Object metaDataGet(String key) {
		return map.get(key);
	}

	/**
	 * Returns null when the key is absent or its value is not an Integer; no conversion is tried.
	 */
	public Integer metaDataGetInteger(String key) {
		Object o = metaDataGet(key);
		Integer i = null;

		if (o != null && o instanceof Integer) {
			i = (Integer) o;
		}

		return i;
	}

	public String metaDataGetString(String key) {
		Object o = metaDataGet(key);
		String s = null;

		if (o != null && o instanceof String) {
			s = (String) o;
		}

		return s;
	}

	/**
	 * Swaps in a new map rather than clearing the old one.
	 */
	public void metaDataReset() {
		map = new HashMap<String, Object>();
	}

	/**
	 * Looks only at direct children, not at the contents of nested panels.
	 */
	public boolean containsVisibleComponents() {
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Used to disable components within the Panel when setEnabled(Boolean) is
	 * called. It is a recursive method if the component is another panel type
	 * and also checks if there are components within a jScrollPane
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Nested HBPanels recurse through this override. Scroll panes are walked two levels,
		// through the viewport to its children. Other JPanels get only their direct children set.
		for (Component c : getComponents()) {
			c.setEnabled(enabled);

			if (c instanceof HBPanel) {
				HBPanel cp = (HBPanel) c;
				cp.setEnabled(enabled);
			} else if (c instanceof JScrollPane) {
				JScrollPane cp = (JScrollPane) c;

				for (Component c2 : cp.getComponents()) {
					c2.setEnabled(enabled);

					if (c2 instanceof JViewport) {
						JViewport viewPort = (JViewport) c2;

						for (Component c3 : viewPort.getComponents()) {
							if (c3 instanceof HBTable) {
							}

							c3.setEnabled(enabled);

							if (c3 instanceof HBTable) {
							}
						}
					}
				}
			} else if (c instanceof JPanel) {
				JPanel cp = (JPanel) c;

				for (Component c2 : cp.getComponents()) {
					c2.setEnabled(enabled);
				}
			}
		}
	}

	/**
	 * Nested HBPanels recurse through setBorderColor with the match flag set, and scroll panes
	 * recurse through their viewport. Components of any other type are left unchanged.
	 */
	private void changeContentsColor(JComponent mainComponent, Color color) {
		setForeground(color);

		for (Component c : mainComponent.getComponents()) {
			if (c instanceof HBPanel) {
				HBPanel cP = (HBPanel) c;
				cP.setBorderColor(color, true);
			} else if (c instanceof HBLabel) {
				HBLabel cL = (HBLabel) c;
				cL.setFontColor(color);
			} else if (c instanceof HBTable) {
				HBTable cT = (HBTable) c;
				cT.setColor(color);
			} else if (c instanceof JScrollPane) {
				JScrollPane cSP = (JScrollPane) c;
				changeContentsColor(cSP.getViewport(), color);
			}
		}
	}

	/**
	 * Changes the Border Color to Red.
	 *
	 * @param setAllContentsToMatch changes all the components within the HBPanel to Red if
	 *                              true
	 */
	public void setColorToRed(boolean setAllContentsToMatch) {
		setBorderColor(Constants.RED, setAllContentsToMatch);
	}

	/**
	 * Changes the Border Color to Yellow.
	 *
	 * @param setAllContentsToMatch changes all the components within the HBPanel to Yellow if
	 *                              true
	 */
	public void setColorToYellow(boolean setAllContentsToMatch) {
		setBorderColor(Constants.YELLOW, setAllContentsToMatch);
	}

	/**
	 * Changes the Border Color to Green.
	 *
	 * @param setAllContentsToMatch changes all the components within the HBPanel to Green if
	 *                              true
	 */
	public void setColorToGreen(boolean setAllContentsToMatch) {
		setBorderColor(Constants.GREEN, setAllContentsToMatch);
	}

	/**
	 * Setting the Border color back to Defaults.
	 *
	 * @param setAllContentsToMatch changes all the components within the HBPanel to Default if
	 *                              true
	 */
	public void setColorToDefault(boolean setAllContentsToMatch) {
		// Restores the default that matches the colour setBorderColor writes for this panel type.
		if (isSecondary())
			setBorderColor(SYSTEM_PANEL_COLOR_BORDER_SECONDARY, setAllContentsToMatch);
		else
			setBorderColor(SYSTEM_PANEL_COLOR_ACCENT_PRIMARY, setAllContentsToMatch);
	}
}
