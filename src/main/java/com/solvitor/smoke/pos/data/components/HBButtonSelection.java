/*
 * Subclass of HBButton that declares only its own logger and adds no behaviour.
 */
package com.solvitor.smoke.pos.data.components;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonSelection extends HBButton {

	private static final Logger LOGGER = LogManager.getLogger();
	
}
