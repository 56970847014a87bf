/*
 * Adds nothing to HBButton; its empty no-argument constructor only runs HBButton's default
 * constructor.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonSelection extends HBButton {

	private static final Logger LOGGER = LogManager.getLogger();

	public HBButtonSelection() {
	}
}
