/*
 * An opaque table cell label that shows an HBBoolean and takes its background from the value. The
 * text can be formatted by a Utils formatter chosen by index.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;

import java.text.Format;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HBTableCellBoolean extends JLabel {
	private static final long serialVersionUID = -2797861661218055342L;
	
	private Format formatter = null;

	private HBBoolean hbb = null;
	
	public HBTableCellBoolean(HBBoolean hbb, Integer formatIndex, Integer alignment){
		this.hbb = hbb;
		
		setOpaque(true);
		// The colour is set before the formatter, so a format failure still leaves the background.
		// A null hbb gets yellow, and an empty text when no formatter is set.
		setColor();
		
		// A null alignment defaults to left.
		if(alignment == null) alignment = SwingConstants.LEFT;
		setHorizontalAlignment(alignment);
		
		if(formatIndex != null){
			formatter = Utils.getFormatter(formatIndex);
		}
		
		// A null index, or a null formatter returned by Utils, falls back to plain toString text.
		if(formatter != null){
			String formattedValue = null;
			try{
				// Index 0 treats the value's text as a number; unparseable text prints a stack
				// trace and leaves the cell text null. Other indices format the string itself, and
				// a formatter that rejects it throws IllegalArgumentException, which also leaves
				// the text null.
				if(formatIndex.intValue() == 0){
					try {
						Double d = Double.parseDouble(hbb.toString());
						formattedValue = formatter.format(d);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
				}else{
					formattedValue = formatter.format(hbb.toString());
				}
		    }
		    catch(IllegalArgumentException ex){
		    	ex.printStackTrace();
		    }
			
			setText(formattedValue);
		}else{
			setText(hbb == null ? "" : hbb.toString());
		}
		setOpaque(true);
	}
	
	
	private void setColor(){
		if(hbb == null){
			setBackground(Constants.YELLOW);
		}else{
			setBackground(hbb.getBackgroundColor());
		}
		
	}

}
