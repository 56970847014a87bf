/*
 * Writes a fixed ASCII-art banner to the log through one static method, with no state beyond the
 * constant lines it prints.
 */
package com.solvitor.smoke.pos.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The bull-head banner written to the log when the program starts and when it has shut down.
 */
public class ToroLogo {

	private static final Logger LOGGER = LogManager.getLogger(ToroLogo.class);

	/**
	 * The doubled backslashes are Java escapes, and each one prints as a single backslash.
	 */
	private static final String[] LOGO = {
			"******************************************************",
			"**                                                  **",
			"**        (__)                          (__)        **",
			"**         \\ \\_________________________/ /          **",
			"**          \\                           /           **",
			"**           |      O             O     |           **",
			"**           |                          |           **",
			"**            \\         ______         /            **",
			"**             \\       ( o  o )       /             **",
			"**              \\_______\\____/_______/              **",
			"**                                                  **",
			"******************************************************"
	};

	public static void print() {
		for (String line : LOGO) {
			// Each line is logged as its own info entry, so every row gets its own log prefix
			// instead of the whole banner being one multi-line message.
			LOGGER.info(line);
		}
	}
}
