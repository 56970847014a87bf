/*
 * An opaque table cell label that shows a DayInformation's text in the foreground colour it
 * supplies, with a left default alignment.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellDayInformation extends JLabel {
	private static final long serialVersionUID = -2797861661218055342L;
	
	private Format formatter = null;

	private DayInformation dayInformation = null;
	
	public HBTableCellDayInformation(DayInformation dayInformation, Integer formatIndex, Integer alignment){
		if(alignment == null) alignment = SwingConstants.LEFT;
		setHorizontalAlignment(alignment);
		
		if(formatIndex != null){
			formatter = Utils.getFormatter(formatIndex);
		}
		// dayInformation must not be null; its toString supplies the text.
		setText(dayInformation.toString());
		setOpaque(true);
		setForeground(dayInformation.getForegroundColor());
		// A null background makes the label take its parent's background colour.
		setBackground(null);
	}
	
}
