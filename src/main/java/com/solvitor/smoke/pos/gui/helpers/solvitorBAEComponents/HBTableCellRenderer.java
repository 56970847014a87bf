/*
 * Renders each JTable cell as a newly created JLabel. getTableCellRendererComponent turns the
 * value into formatted text or a specialised label, then either gives that label a border directly
 * or sends a plain label through setColorNew for colours, borders and a final font. The settings
 * given to the constructor (font size, alignment, formatter, whether colours come from the cell's
 * object instead of the row's, and cell-selection mode) are read on every call and never changed
 * afterwards. Colours come from the HBObject the HBTable returns for the row or cell, picked in a
 * fixed order of flags. setColorsOriginal and setComponentColorOriginal hold a second mapping with
 * its own order of priority.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.pos.data.report.DayInformation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * This gui class renders column cells in a table. It differs from the default
 * one by applying the column formatter and the colors of the row objects.
 */
public class HBTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 9057541243706655155L;
	/**
	 * Thickness in pixels of the top and bottom lines that getBorder draws.
	 */
	private static final int borderWidth = 2;
	/**
	 * Always set from the constructor's int argument, so it is never null once built. Every font
	 * made here keeps the table font's name and style but uses this size.
	 */
	private Integer fontSize = null;
	private Integer alignment = DefaultTableCellRenderer.LEFT;
	/**
	 * Looked up only in the constructor, so a null formatIndex always leaves this null and sends
	 * values down the unformatted branch.
	 */
	private Format formatter = null;
	private Integer formatIndex = null;
	/**
	 * When either flag is true, setColorNew reads the object at (row, column) instead of the row's
	 * object. Its own colour then wins over the green, red, gray and yellow flags.
	 */
	private boolean setBackgroundForColumnFromObject = false;
	private boolean setForegroundForColumnFromObject = false;
	/**
	 * When true, the selected row's first column and the selected cell get a line border in the
	 * text colour.
	 */
	private boolean cellSelectionEnabled = false;

	/**
	 * Sets all of the basic components for the default JTable cell renderer, including
	 * internal formatting classes and objects that will help populate the table.
	 * @param fontSize, integer that represents the font size of text
	 * @param alignment DefaultTableCellRenderer.LEFT, CENTER, RIGHT, LEADING, OR TRAILING
	 * @param formatIndex the desired format index for this column from Utils class
	 * @param setBackgroundForColumnFromObject boolean value indicating whether or not to set
	 * the background color for this column from a HBObject class
	 */
	public HBTableCellRenderer(int fontSize, Integer alignment, Integer formatIndex,
			boolean setBackgroundForColumnFromObject, boolean setForegroundForColumnFromObject,
			boolean cellSelectionEnabled) {
		this.fontSize = fontSize;
		// set the alignment
		if (alignment != null)
			this.alignment = alignment;
		// set the formatter
		if (formatIndex != null) {
			this.formatter = Utils.getFormatter(formatIndex);
			this.formatIndex = formatIndex;
		}
		this.setBackgroundForColumnFromObject = setBackgroundForColumnFromObject;
		this.setForegroundForColumnFromObject = setForegroundForColumnFromObject;
		this.cellSelectionEnabled = cellSelectionEnabled;
	}

	/**
	 * A null value gives an empty plain label. HBRangeValue and HBBoolean get their own label
	 * classes whether or not a formatter exists. Other values are run through the formatter when
	 * there is one; otherwise they are shown as YES/NO or through toString.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// format the cell
		String text = "";
		JLabel component = null;
		if (value != null) {
			if (this.formatter != null) {
				try {
					// Specialised labels get the font here and only a border below. They never
					// pass through setColorNew.
					if (value instanceof HBRangeValue) {
						HBRangeValue rv = (HBRangeValue)value;
						component = new HBTableCellRangeValue(rv, formatIndex, alignment);
						component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
					} else if (value instanceof HBBoolean) {
						HBBoolean booleanValue = (HBBoolean)value;
						component = new HBTableCellBoolean(booleanValue, formatIndex, alignment);
						component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
					} else {
						// DateFormat can format a Number as epoch millis but cannot format a Joda
						// DateTime, so converting first lets date columns accept DateTime values.
						if (value instanceof DateTime) {
							// convert the joda DateTime to millis for the text formatter
							value = ((DateTime)value).getMillis();
						}
						// Format.format throws IllegalArgumentException when the value's type
						// doesn't suit the formatter. The catch below then shows "FORMAT ERROR - "
						// and the value, so a mismatched column still renders.
						text = this.formatter.format(value);
					}
				} catch (IllegalArgumentException ex) { text = "FORMAT ERROR - " + value.toString(); }
			} else {
				if (value instanceof HBRangeValue) {
					HBRangeValue rv = (HBRangeValue)value;
					component = new HBTableCellRangeValue(rv, formatIndex, alignment);
					component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
				} else if (value instanceof HBBoolean) {
					HBBoolean booleanValue = (HBBoolean)value;
					component = new HBTableCellBoolean(booleanValue, formatIndex, alignment);
					component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
				} else if (value instanceof Boolean) {
					// BooleanUtils gives "yes" or "no", so TRUE shows as YES and FALSE as NO.
					text = BooleanUtils.toStringYesNo((Boolean)value).toUpperCase();
				} else if (formatIndex == null || formatIndex != 7) {
					// format index 7 leaves the cell text empty
					text = value.toString();
				}
			}
		}
		// set the color of the cell
		if (component != null) {
			// Selected cells get base-colour lines. Otherwise the lines use the value's own
			// background colour when it is an HBObject, or white.
			if (isSelected)
				component.setBorder(this.getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
			else if (value instanceof HBObject)
				component.setBorder(this.getBorder(((HBObject)value).getBackgroundColor(), borderWidth));
			else
				component.setBorder(this.getBorder(Color.WHITE, borderWidth));
		} else {
			component = new JLabel(text, this.alignment);
			// For an icon the text is cleared and both colours are set to black. setColorNew is
			// skipped, so no opacity or table font is applied here.
			if (value instanceof ImageIcon) {
				if (value != null) {
					component.setIcon((ImageIcon)value);
					component.setText("");
					component.setBackground(Color.BLACK);
				    component.setForeground(Color.BLACK);
				} else {
					component.setText("No Image Specified");
					component.setBackground(Color.BLACK);
				    component.setForeground(Color.BLACK);
				}
			} else {
				this.setColorNew(table, row, column, isSelected, value, component);
			}
			// The selection lines follow the text colour chosen above, with black or unset
			// replaced by the primary colour. A row with red text gets red lines, while black text
			// gets primary-coloured lines.
			Color lineColor = component.getForeground();
			if (lineColor == null || lineColor.equals(Color.BLACK))
				lineColor = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
			// Row 3 selected with column 2 selected puts lines on cells (3,0) and (3,2). This
			// replaces any border setColorNew gave those cells.
			if (this.cellSelectionEnabled) {
				if (row == table.getSelectedRow() && column == 0)
					component.setBorder(this.getBorder(lineColor, borderWidth));
				else if (row == table.getSelectedRow() && column == table.getSelectedColumn())
					component.setBorder(this.getBorder(lineColor, borderWidth));
			}
			
			// The font is set last, so it overrides the table font set in setColorNew. Bold
			// applies only when the value itself is an HBObject asking for it.
			boolean bold = false;
			if (value != null) {
				if (value instanceof HBObject) {
					HBObject hbo = (HBObject)value;
					bold = hbo.makeTextBold();
				}
			}
			if (bold)
				component.setFont(new Font(HBLNFSettings.FONT_TABLE_BOLD.getName(), HBLNFSettings.FONT_TABLE_BOLD.getStyle(), fontSize));
			else
				component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
		}
		return component;
	}

	/**
	 * A matte border with zero left and right insets, so cells in a row join into one continuous
	 * top and bottom line.
	 */
	private Border getBorder(Color lineColor, int width) {
		return BorderFactory.createMatteBorder(borderWidth, 0, borderWidth, 0, lineColor);
	}

	/**
	 * Order matters because later steps overwrite earlier borders and colours. A disabled table
	 * gets gray; an HBTable gets an edit border, then a boolean border, then colours from its
	 * object; any other table gets white with black text.
	 */
	private void setColorNew(JTable table, int row, int column, boolean isSelected, Object value, JLabel component) {
		component.setFont(table.getFont());
		component.setOpaque(true);
		if (!table.isEnabled()) {
			// If the table is disabled ...
			component.setBackground(Color.LIGHT_GRAY);
			component.setForeground(Color.DARK_GRAY);
		} else if (table instanceof HBTable) {
			// If the table is an instance of a HB table, get the object at the desired point and set the color
			HBTable hbTable = (HBTable)table;
			HBObject item = hbTable.getObject(row);
			if (this.setBackgroundForColumnFromObject || this.setForegroundForColumnFromObject)
				item = hbTable.getObjectAt(row, column);
			// Editable cells are outlined in green, or in the base colour when selected, to mark
			// them as editable.
			if (hbTable.getModel().isCellEditable(row, column)) {
				if (isSelected)
					component.setBorder(this.getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				else
					component.setBorder(this.getBorder(Constants.GREEN, borderWidth));
			}
			if (component instanceof HBTableCellBoolean) {
				// on booleans, don't make the border green on edit like all other cells
				if (isSelected)
					component.setBorder(this.getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				else
					component.setBorder(this.getBorder(Color.WHITE, borderWidth));
			}
			// With no object for the row, the cell falls back to white with black text, keeping
			// only the selection border.
			if (item == null) {
				// if the item is null, use a white background and black text
				component.setBackground(Color.WHITE);
				component.setForeground(Color.BLACK);
				if (isSelected)
					component.setBorder(this.getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
			} else {
				Color fg = null;
				Color bg = null;
				if (value instanceof DayInformation) {
					DayInformation information = (DayInformation)value;
				}
				if (isSelected)
					component.setBorder(this.getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				if (item != null) {
					// Text colour priority: the column object's colour when that flag is set, then
					// green, then red, then the object's colour. With flags off, makeTextRed true
					// and a blue foreground, the text is red.
					if (this.setForegroundForColumnFromObject && item.getForegroundColor() != null)
						fg = item.getForegroundColor();
					else if (item.makeTextGreen()) fg = Constants.GREEN;
					else if (item.makeTextRed()) fg = Constants.RED;
					else if (item.getForegroundColor() != null) fg = item.getForegroundColor();
					// Background priority: the column object's colour when that flag is set, then
					// gray, green, yellow, red, then the object's colour. Anything left unset
					// becomes white below.
					if (this.setBackgroundForColumnFromObject && item.getBackgroundColor() != null)
						bg = item.getBackgroundColor();
					else if (item.makeBackgroundGray()) bg = Color.LIGHT_GRAY;
					else if (item.makeBackgroundGreen()) bg = Constants.GREEN;
					else if (item.makeBackgroundYellow()) bg = Constants.YELLOW;
					else if (item.makeBackgroundRed()) bg = Constants.RED;
					else if (item.getBackgroundColor() != null) bg = item.getBackgroundColor();
				}
				if (bg == null) bg = Color.WHITE;
				if (fg == null) fg = Color.BLACK;
				// Black text would be hard to read on black or red, so a Color.BLACK background
				// forces white text even when the object named blue.
				if (bg.equals(Color.BLACK) || bg.equals(Color.RED))
					fg = Color.WHITE;
				// Selection overrides every object colour, so selected rows always look the same:
				// primary background with white text.
				if (isSelected) {
					bg = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
					fg = Color.WHITE;
				}
				// set the colors
				component.setBackground(bg);
				component.setForeground(fg);
			}
		} else {
			// by default, use a white background and black text
			component.setBackground(Color.WHITE);
			component.setForeground(Color.BLACK);
		}
	}

	/**
	 * The first matching branch wins. A selected cell gets the primary background with light gray
	 * text in every branch except the final fallback, which uses white text.
	 */
	private void setComponentColorOriginal(JLabel component, HBObject item, boolean isSelected) {
		// set the colors taking into consideration the item background
		if (item.getBackgroundColor() != null ) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(item.getBackgroundColor());
				if (item.getBackgroundColor().equals(Color.BLACK))
					component.setForeground(Color.WHITE);
				else
					component.setForeground(Color.BLACK);
			}
		} else if (this.setBackgroundForColumnFromObject && item.getBackgroundColor() != null) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(item.getBackgroundColor());
				if (item.getBackgroundColor().equals(Color.BLACK))
					component.setForeground(Color.WHITE);
				else
					component.setForeground(Color.BLACK);
			}
		} else if (item.makeBackgroundGray()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Color.LIGHT_GRAY);
				component.setForeground(Color.BLACK);
			}
		} else if (item.makeBackgroundGreen()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Constants.GREEN);
				component.setForeground(Color.WHITE);
			}
		} else if (item.makeBackgroundYellow()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Constants.YELLOW);
				component.setForeground(Color.BLACK);
			}
		} else if (item.makeBackgroundRed()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Constants.RED);
				component.setForeground(Color.WHITE);
			}
		} else if (item.makeTextGreen()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Color.WHITE);
				component.setForeground(Constants.GREEN);
			}
		} else if (item.makeTextRed()) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(Color.WHITE);
				component.setForeground(Color.RED);
			}
		} else if (isSelected) {
			component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			component.setForeground(Color.WHITE);
		} else {
			component.setBackground(Color.WHITE);
			component.setForeground(Color.BLACK);
		}
	}
	/**
	 * Follows the same steps as setColorNew, but it handles icons itself and uses four-sided line
	 * borders. It reads only the row's object and leaves colours to setComponentColorOriginal.
	 */
	private void setColorsOriginal(JTable table, int row, int column, boolean isSelected, Object value, JLabel component) {
		if (value instanceof ImageIcon) {
			if (value != null) {
				component.setIcon((ImageIcon)value);
			    component.setText("");
			    component.setBackground(Color.BLACK);
			    component.setForeground(Color.BLACK);
			} else {
				component.setText("No Image Specified");
			    component.setBackground(Color.BLACK);
			    component.setForeground(Color.BLACK);
			}
		} else {
			component.setFont(table.getFont());
			component.setOpaque(true);
			if (!table.isEnabled()) {
				// If the table is disabled ...
				component.setBackground(Color.LIGHT_GRAY);
				component.setForeground(Color.DARK_GRAY);
			} else if (table instanceof HBTable) {
				// If the table is an instance of a HB table, get the object at the desired point and set the color
				HBTable hbTable = (HBTable)table;
				HBObject item = hbTable.getObject(row);
				// Editable cells get a base-colour line border whether or not they are selected. A
				// boolean label then replaces it with white.
				if (hbTable.getModel().isCellEditable(row, column))
					component.setBorder(BorderFactory.createLineBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				if (component instanceof HBTableCellBoolean)
					component.setBorder(BorderFactory.createLineBorder(Color.WHITE, borderWidth));
				if (item == null) {
					// if the item is null, use a white background and black text
					component.setBackground(Color.WHITE);
					component.setForeground(Color.BLACK);
				} else {
					this.setComponentColorOriginal(component, item, isSelected);
				}
			} else {
				// by default, use a white background and black text
				component.setBackground(Color.WHITE);
				component.setForeground(Color.BLACK);
			}
		}
	}
}
