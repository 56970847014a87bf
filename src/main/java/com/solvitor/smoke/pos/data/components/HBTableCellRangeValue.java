/*
 * An opaque table cell label that shows an HBRangeValue, formatted when Utils returns a formatter
 * for the index, with the value's range colour as its background.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Utils;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellRangeValue extends JLabel {
	
	private static final long serialVersionUID = -3193940922054471925L;
	
	private HBRangeValue rv = null;
	private Format formatter = null;
	
	public HBTableCellRangeValue(HBRangeValue rv, Integer formatIndex, Integer alignment) {
		this.rv = rv;
		if(alignment == null) alignment = SwingConstants.LEFT;
		setHorizontalAlignment(alignment);
		
		if(formatIndex != null){
			formatter = Utils.getFormatter(formatIndex);
		}
		
		// rv must not be null. A null formatter from Utils falls back to String.valueOf.
		if(formatter != null){
			setText(formatter.format(rv.getValue()));
		}else{
			setText(String.valueOf(rv.getValue()));
		}
		
		setOpaque(true);
		// The background follows the value's medium and high thresholds through
		// HBRangeValue.getBackgroundColor.
		setColor();
	}
	
	private void setColor() {
		setBackground(rv.getBackgroundColor());
	}


}
