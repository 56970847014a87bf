/*
 * Builds a fixed-size square JButton showing one hookah flavor's name and image, or a red
 * placeholder with white text labelled with a not-set marker when no flavor is given.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HookahFlavor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonHookahFlavor extends JButton{
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Auto gen uid
	 */
	private static final long serialVersionUID = 8917925823921453303L;
	
	// Flavor id
	private int id = 0;
	// HookahFlavor flavor
	private HookahFlavor flavor;

	// String for not set button
	private String NOT_SET = "n/a";
	
	public final static int HOOKAH_BUTTON_SIZE = 150;
	
	/**
	 * The id is kept separately from any flavor and is not derived from it; a button built this
	 * way starts with the placeholder look.
	 */
	public HBButtonHookahFlavor (int id) {
		setFlavor(null);
		this.id = id;		
	}
	
	/**
	 * The flavor must not be null here, since its name is read before setFlavor runs.
	 */
	public HBButtonHookahFlavor (HookahFlavor flavor, int id) {
		super(flavor.getFlavor());
		setFlavor(flavor);
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public HookahFlavor getFlavor() {
		return flavor;
	}

	public void setFlavor(HookahFlavor flavor) {
		this.flavor = flavor;
		if(flavor != null) {
			setText(flavor.getFlavor());
			setActionCommand(flavor.getFlavor());
			
			// Longer names get smaller text: a 30-character name exceeds 25 but not 80, so it is
			// drawn at 19.
			int fontSize = 22;
			if(flavor.getFlavor().length() > 80) {
				fontSize = 16;
			}else if(flavor.getFlavor().length() > 25) {
				fontSize = 19;
			}
			
			SmokeUtils.setupButton(
					String.valueOf(flavor.getId()), 
					flavor.getFlavor(), 
					flavor.getImage(), 
					fontSize, 
					null, 
					null, 
					null, 
					HOOKAH_BUTTON_SIZE, 
					HOOKAH_BUTTON_SIZE, 
					this, 
					false
			);
			setForeground(HBButton.SYSTEM_COLOR_BUTTON_ACCENT);
		}else{
			setText(NOT_SET);
			setActionCommand(NOT_SET);
			
			SmokeUtils.setupButton(
					NOT_SET, 
					NOT_SET, 
					null, 
					null, 
					null, 
					null, 
					null, 
					HOOKAH_BUTTON_SIZE, 
					HOOKAH_BUTTON_SIZE, 
					this, 
					false
			);
			
			this.setBackground(Constants.RED);
			this.setForeground(Color.WHITE);
		}	
	}
	
	/**
	 * Keeps the current font's name and style and changes only its size.
	 */
	public void setFontSize(int fontSize){
		Font f = this.getFont();
		this.setFont(new Font(f.getName(),f.getStyle(),fontSize));
		LOGGER.info (this.getFont());
	}
}
