/*
 * A fixed-size square button that shows one HookahFlavor, using the flavor text as its label and
 * action command, or a red "n/a" placeholder when no flavor is set. setFlavor does all the styling
 * through SmokeUtils.setupButton, so both constructors and later flavor changes produce the same
 * look.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.HookahFlavor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonHookahFlavor extends JButton {

	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 8917925823921453303L;

	private int id = 0;
	private HookahFlavor flavor;
	/**
	 * Used as label, action command and setup text for the empty state, so action listeners see
	 * this command when no flavor is assigned.
	 */
	private String NOT_SET = "n/a";
	
	public static final int HOOKAH_BUTTON_SIZE = 150;

	public HBButtonHookahFlavor(int id) {
		setFlavor(null);
		this.id = id;
	}

	public HBButtonHookahFlavor(HookahFlavor flavor, int id) {
		// flavor must be non-null here, because its text is read before setFlavor runs.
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
		if (flavor != null) {
			setText(flavor.getFlavor());
			setActionCommand(flavor.getFlavor());
			
			// Longer names get smaller text: over 80 characters gives 16, 26 to 80 gives 19, and
			// anything shorter gives 22, so a 30-character name gets 19.
			int fontSize = 22;
			if (flavor.getFlavor().length() > 80) {
				fontSize = 16;
			} else if (flavor.getFlavor().length() > 25) {
				fontSize = 19;
			}
			
			SmokeUtils.setupButton(String.valueOf(flavor.getId()), flavor.getFlavor(), flavor.getImage(), fontSize,
					null, null, null, HOOKAH_BUTTON_SIZE, HOOKAH_BUTTON_SIZE, this, false);
			setForeground(HBButton.SYSTEM_COLOR_BUTTON_ACCENT);
		} else {
			setText(NOT_SET);
			setActionCommand(NOT_SET);
			SmokeUtils.setupButton(NOT_SET, NOT_SET, null, null, null, null, null, HOOKAH_BUTTON_SIZE, HOOKAH_BUTTON_SIZE, this, false);
			setBackground(Constants.RED);
			setForeground(Color.WHITE);
		}
	}
	
	public void setFontSize(int fontSize) {
		Font f = getFont();
		setFont(new Font(f.getName(), f.getStyle(), fontSize));
		LOGGER.info(getFont());
	}
}
