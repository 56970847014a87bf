/*
 * Renders Swing table cells by building a new component on every call, so no cell's look carries
 * over to the next one. HBRangeValue and HBBoolean values get their own components and only a
 * border. Any other value becomes a JLabel. Its text comes from the configured Format, after
 * dates, HBDouble and HBInteger are unwrapped, or else from toString. For labels, setColorNew
 * picks colors from the row's HBObject when the table is an HBTable, and the caller then adds
 * selection borders and the font. Font size, alignment, format and the color flags are fixed at
 * construction and shared by every call.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 9057541243706655155L;

	protected static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Thickness of the top and bottom lines drawn by getBorder.
	 */
	private static final int borderWidth = 2;

	/**
	 * Applied to every component this renderer builds, overriding the table font; the constructor
	 * takes an int, so it is never null after construction.
	 */
	private Integer fontSize = null;
	/**
	 * Stays LEFT unless the constructor receives a non-null alignment.
	 */
	private Integer alignment = SwingConstants.LEFT;

	/**
	 * Non-null only when a formatIndex was given and Utils.getFormatter returned a Format; it
	 * decides which of the two value branches runs.
	 */
	private Format formatter = null;
	/**
	 * Also passed to the range and boolean cell components, which get null when no index was
	 * given.
	 */
	private Integer formatIndex = null;

	/**
	 * When either of these flags is set, setColorNew reads colors from the object at the cell
	 * instead of the row's object.
	 */
	private boolean setBackgroundForColumnFromObject = false;
	private boolean setForegroundForColumnFromObject = false;
	/**
	 * When true, the selected row's first column and the selected cell get a border in the text
	 * color.
	 */
	private boolean cellSelectionEnabled = false;

	public HBTableCellRenderer(int fontSize, Integer alignment, Integer formatIndex, boolean setBackgroundForColumnFromObject, boolean setForegroundForColumnFromObject, boolean cellSelectionEnabled) {
		this.fontSize = fontSize;

		if (alignment != null) {
			this.alignment = alignment;
		}

		if (formatIndex != null) {

			// Both fields are set together, but the branch taken per cell depends only on whether
			// the returned formatter is non-null.
			formatter = Utils.getFormatter(formatIndex);

			this.formatIndex = formatIndex;

		}

		this.setBackgroundForColumnFromObject = setBackgroundForColumnFromObject;
		this.setForegroundForColumnFromObject = setForegroundForColumnFromObject;

		this.cellSelectionEnabled = cellSelectionEnabled;

	}

	@Override
	public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Stays empty when value is null, so a null cell renders as a blank label.
		String s = "";

		JLabel component = null;

		if (value != null) {

			if (formatter != null) {
				try {

					// Range and boolean values skip text formatting entirely and get a dedicated
					// component with the configured font.
					if (value instanceof HBRangeValue) {

						HBRangeValue rv = (HBRangeValue) value;

						component = new HBTableCellRangeValue(rv, formatIndex, alignment);
						component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));

					} else if (value instanceof HBBoolean) {

						HBBoolean hbBoolean = (HBBoolean) value;

						component = new HBTableCellBoolean(hbBoolean, this.formatIndex, this.alignment);
						component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));

					} else {

						boolean aboutToFormat = true;
						// Preset error text covers every case that skips formatting. For example,
						// an HBInteger whose getInteger returns null leaves value null, so the
						// label shows this text built from the original HBInteger.
						s = "FORMAT ERROR 2 - " + value;

						// Dates become epoch milliseconds so the Format receives a Number, which
						// java.text date formats accept as a millisecond instant.
						if (value instanceof DateTime) {
							value = ((DateTime) value).getMillis();
						}

						if (value instanceof HBDateTime) {
							value = ((HBDateTime) value).getMillis();
						}

						if (value instanceof HBDouble) {

							HBDouble hbd = (HBDouble) value;

							// A null inner double shows the HBDouble's own toString and is never
							// passed to the formatter.
							if (hbd.getDouble() == null) {

								s = hbd.toString();
								aboutToFormat = false;
							} else {

								value = hbd.getDouble();
							}
						}

						// These checks are separate ifs, not else-ifs, so each one tests the value
						// left by the previous unwrapping.
						if (value instanceof HBInteger) {

							value = ((HBInteger) value).getInteger();

						}

						if (value != null && aboutToFormat) {
							s = formatter.format(value);

						}

					}

				} catch (IllegalArgumentException e) {
					// Format.format throws IllegalArgumentException for a type it cannot handle,
					// for example a String given to a number format; the text then shows the
					// possibly unwrapped value.
					s = "FORMAT ERROR 2 - " + value;

				}

			} else {
				// No format was specified for this column

				if (value instanceof HBRangeValue) {

					HBRangeValue rv = (HBRangeValue) value;

					component = new HBTableCellRangeValue(rv, this.formatIndex, this.alignment);
					component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));

				} else if (value instanceof HBBoolean) {

					HBBoolean hbBoolean = (HBBoolean) value;

					component = new HBTableCellBoolean(hbBoolean, this.formatIndex, this.alignment);
					component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));

				} else if (value instanceof Boolean) {

					// EQUIVALENT OF "HBBoolean"

					s = BooleanUtils.toStringYesNo((Boolean) value).toUpperCase();

				} else if (this.formatIndex != null && this.formatIndex == 7) {
					// Do nothing

				} else {

					// Reached for any other value when no formatter exists; the branch just above
					// leaves the text empty when formatIndex is 7.
					s = value.toString();
				}

			}

		}

		// Dedicated components get only a border: the base color when selected, otherwise the
		// HBObject's background color or white. They skip the color, selection-border and font
		// steps below.
		if (component != null) {

			if (isSelected) {
				component.setBorder(getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
			} else {
				if (value instanceof HBObject) {
					HBObject hbo = (HBObject) value;
					component.setBorder(getBorder(hbo.getBackgroundColor(), borderWidth));
				} else {
					component.setBorder(getBorder(Color.WHITE, borderWidth));
				}
			}

		} else {

			// The label path: text from above, with the constructor's alignment.
			component = new JLabel(s, alignment);

			// An icon value is shown as the image with no text.
			if (value instanceof ImageIcon) {
				if (value != null) {
					component.setIcon((ImageIcon) value);
					component.setText("");
					component.setBackground(Color.BLACK);
					component.setForeground(Color.BLACK);

				} else {
					component.setText("No Image Specified");
					component.setBackground(Color.BLACK);
					component.setForeground(Color.BLACK);
				}

			} else {
				setColorNew(table, row, column, isSelected, value, component);

			}

			// The selection border uses the text color chosen above. Plain black text, for example
			// on an unselected default row, gets SYSTEM_COLOR_PRIMARY instead.
			Color lineColor = component.getForeground();

			if (lineColor == null || lineColor.equals(Color.BLACK)) {

				lineColor = HBLNFSettings.SYSTEM_COLOR_PRIMARY;

			}

			// This runs after setColorNew, so these borders replace any editable or selection
			// border it set.
			if (cellSelectionEnabled) {
				if (row == table.getSelectedRow() && column == 0) {
					component.setBorder(getBorder(lineColor, borderWidth));

				} else if (row == table.getSelectedRow() && column == table.getSelectedColumn()) {
					component.setBorder(getBorder(lineColor, borderWidth));
				}

			}

			boolean bold = false;

			if (value != null && value instanceof HBObject) {

				HBObject hbo = (HBObject) value;

				bold = hbo.makeTextBold();

			}

			// The font is set last because setColorNew had set the table's font; this keeps
			// fontSize, and bold applies only when the HBObject asks for it.
			if (bold) {

				component.setFont(new Font(HBLNFSettings.FONT_TABLE_BOLD.getName(), HBLNFSettings.FONT_TABLE_BOLD.getStyle(), fontSize));

			} else {

				component.setFont(new Font(HBLNFSettings.FONT_TABLE.getName(), HBLNFSettings.FONT_TABLE.getStyle(), fontSize));
			}

		}

		return component;

	}

	// Top and bottom lines only
	private Border getBorder(Color lineColor, int width) {
		// Matte border with lines only on top and bottom, each borderWidth thick, and no left or
		// right edge.
		return BorderFactory.createMatteBorder(borderWidth, 0, borderWidth, 0, lineColor);
	}

	/**
	 * Sets font, opacity and colors for a label cell. A disabled table gets gray; an HBTable gets
	 * colors from its HBObject; any other table gets black on white.
	 */
	private void setColorNew(JTable table, int row, int column, boolean isSelected, Object value, JLabel component) {

		component.setFont(table.getFont());
		component.setOpaque(true);

		if (!table.isEnabled()) {
			component.setBackground(Color.LIGHT_GRAY);
			component.setForeground(Color.DARK_GRAY);

			// Option for selected
			if (table.getSelectedRow() == row) {
				// In a disabled table the row at getSelectedRow keeps the primary color even
				// though the other cells are gray.
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);

			}

		}

		else if (table instanceof HBTable) {

			// Get the row item for the specified parameters
			HBTable hbTable = (HBTable) table;
			// The row's object drives colors by default; the column flags switch to the object in
			// this exact cell.
			HBObject item = hbTable.getObject(row); // Row, not column

			if (setBackgroundForColumnFromObject || setForegroundForColumnFromObject) {
				// Specifically look at object at this column
				item = hbTable.getObjectAt(row, column);

			}

			// Editable cells get a green top/bottom line when unselected and the base color when
			// selected.
			if (hbTable.getModel().isCellEditable(row, column)) {

				if (isSelected) {
					component.setBorder(getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				} else {
					component.setBorder(getBorder(Constants.GREEN, borderWidth));
				}
			}

			// Boolean cells keep a white border when not selected
			if (component instanceof HBTableCellBoolean) {
				if (isSelected) {
					component.setBorder(getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				} else {
					component.setBorder(getBorder(Color.WHITE, borderWidth));
				}
			}

			// With no object there is nothing to read colors from, so the cell uses black on
			// white.
			if (item == null) {

				component.setBackground(Color.WHITE);
				component.setForeground(Color.BLACK);

				if (isSelected) {
					component.setBorder(getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				}
			} else {

				if (value instanceof DayInformation) {

					DayInformation information = (DayInformation) value;

				}

				// Colors stay null unless the HBObject asks for a change
				Color fg = null;
				Color bg = null;

				if (isSelected) {
					component.setBorder(getBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));
				}

				if (item != null) {
					// Foreground priority, first match wins: the column-flag color, green text,
					// red text, then the object's own foreground.
					if (setForegroundForColumnFromObject && item.getForegroundColor() != null) {
						fg = item.getForegroundColor();
					} else if (item.makeTextGreen()) {
						fg = Constants.GREEN;
					} else if (item.makeTextRed()) {
						fg = Constants.RED;
					} else if (item.getForegroundColor() != null) {
						fg = item.getForegroundColor();
					}

					// Background priority: the column-flag color, gray, green, yellow, red, then
					// the object's own background.
					if (setBackgroundForColumnFromObject && item.getBackgroundColor() != null) {
						bg = item.getBackgroundColor();
					} else if (item.makeBackgroundGray()) {
						bg = Color.LIGHT_GRAY;
					} else if (item.makeBackgroundGreen()) {
						bg = Constants.GREEN;
					} else if (item.makeBackgroundYellow()) {
						bg = Constants.YELLOW;
					} else if (item.makeBackgroundRed()) {
						bg = Constants.RED;
					} else if (item.getBackgroundColor() != null) {
						bg = item.getBackgroundColor();
					}

				}

				// CHANGE FCOLOR TO A CONTRAST COLOR TO BACKGROUND IF NONE IS
				// SET BY USER
				if (bg != null && fg == null) {
					// When only a background was chosen and HBColorUtil.isDark reports it dark,
					// the text becomes white so it stays readable.
					if (HBColorUtil.isDark(bg)) {

						fg = Color.WHITE;

					}
				}

				// CHANGE BG TO NOT NULL
				if (bg == null) {

					bg = Color.WHITE;

				}

				// CHANGE FCOLOR TO NOT NULL
				if (fg == null) {

					fg = Color.BLACK;

				}

				// Keep black text readable on black or red backgrounds
				if ((bg.equals(Color.BLACK) || bg.equals(Color.RED)) && fg.equals(Color.BLACK)) {
					// Only default black text is changed; a color the object chose is kept.
					fg = Color.WHITE;

				}

				if (isSelected) {

					// Selection replaces every object color, so selected rows look the same
					// whatever their data.
					bg = HBLNFSettings.SYSTEM_COLOR_PRIMARY;
					fg = Color.WHITE;

				}

				// FINALLY SET THE USER SELECTED OR DEFAULT COLORS
				component.setBackground(bg);
				component.setForeground(fg);

			}

		} else {
			// Tables that are not HBTable have no per-row objects, so these cells always use black
			// on white.
			component.setBackground(Color.WHITE);
			component.setForeground(Color.BLACK);
		}

	}

	/**
	 * Sets both colors from the row object; the first matching rule wins, and a selected cell
	 * always gets the primary color with light gray text. Black backgrounds get white text. Green
	 * and red backgrounds get white text. Other backgrounds get black text.
	 */
	private void setComponentColorOriginal(JLabel component, HBObject item, boolean isSelected) {

		if (item.getBackgroundColor() != null) {
			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(item.getBackgroundColor());
				if (item.getBackgroundColor().equals(Color.BLACK)) {
					component.setForeground(Color.WHITE);
				} else {
					component.setForeground(Color.BLACK);
				}
			}

		} else if (setBackgroundForColumnFromObject && item.getBackgroundColor() != null) {

			if (isSelected) {
				component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				component.setForeground(Color.LIGHT_GRAY);
			} else {
				component.setBackground(item.getBackgroundColor());
				if (item.getBackgroundColor().equals(Color.BLACK)) {
					component.setForeground(Color.WHITE);
				} else {
					component.setForeground(Color.BLACK);

				}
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

	// Set the colors of the row depending on the value of the object for that
	// table row
	private void setColorsOriginal(JTable table, int row, int column, boolean isSelected, Object value, JLabel component) {

		// Sets colors like setColorNew, but uses full line borders on all four sides instead of
		// top and bottom lines, and hands color choice to setComponentColorOriginal.
		if (value instanceof ImageIcon) {
			if (value != null) {
				component.setIcon((ImageIcon) value);
				component.setText("");
				component.setBackground(Color.BLACK);
				component.setForeground(Color.BLACK);

			} else {
				component.setText("No Image Specified");
				component.setBackground(Color.BLACK);
				component.setForeground(Color.BLACK);
			}

		} else {
			// ****************** MAIN COLOR SETTING LOGIC

			component.setFont(table.getFont());

			component.setOpaque(true); // set color

			if (table.isEnabled() == false) {
				component.setBackground(Color.LIGHT_GRAY);
				component.setForeground(Color.DARK_GRAY);

				if (isSelected) {
					if (table instanceof HBTable) {

						// Get the row item for the specified parameters
						HBTable hbTable = (HBTable) table;
						// In a disabled table, a selected HBTable row still takes its object's
						// colors through setComponentColorOriginal.
						HBObject item = hbTable.getObject(row); // Row, not
																// column

						setComponentColorOriginal(component, item, isSelected);

					} else {

						component.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
						component.setForeground(Color.LIGHT_GRAY);

					}

				}

			}

			else if (table instanceof HBTable) {

				// Get the row item for the specified parameters
				HBTable hbTable = (HBTable) table;
				HBObject item = hbTable.getObject(row); // Row, not column

				if (hbTable.getModel().isCellEditable(row, column)) {

					// Editable cells are outlined in the base color on all four sides.
					component.setBorder(BorderFactory.createLineBorder(HBLNFSettings.SYSTEM_COLOR_BASE, borderWidth));

				}

				// Boolean cells keep a white border
				if (component instanceof HBTableCellBoolean) {
					component.setBorder(BorderFactory.createLineBorder(Color.WHITE, borderWidth));
				}

				if (item == null) {

					component.setBackground(Color.WHITE);
					component.setForeground(Color.BLACK);
				} else {

					if (value instanceof DayInformation) {

						DayInformation information = (DayInformation) value;

					}
					setComponentColorOriginal(component, item, isSelected);

				}
			}

			else {
				component.setBackground(Color.WHITE);
				component.setForeground(Color.BLACK);
			}

		}
	}

}
