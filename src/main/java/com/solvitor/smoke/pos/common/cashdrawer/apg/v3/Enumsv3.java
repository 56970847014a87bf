package com.solvitor.smoke.pos.common.cashdrawer.apg.v3;

import java.awt.Color;

/**
 * A central location for all the static enumerations in the entire program.
 */
public class Enumsv3
{

	/**
	 * Primary APG colors used in the program.
	 */
	public enum APGColors 
	{
		PRIM_BLUE(new Color(0, 34, 74)), 
		PRIM_ORANGE(new Color(221, 130, 30)), 
		SECO_BLUE(new Color(6, 107, 127)), 
		SECO_GRAY(new Color(191, 191, 191)), 
		SECO_BLACK(new Color(0, 0, 0));

		private final Color item;

		APGColors(Color color)
		{
			this.item = color;
		}

		Color getValue()
		{
			return this.item;
		}
	}
	
	
	/**
	 * Constants for identifying the cash drawer without userinput
	 */
	public enum CashDrawer
	{
		/**
		 * Matched against HidDeviceInfo IDs as shorts; both values fit below 0x8000, so the
		 * comparison with getVendorId and getProductId holds without sign issues.
		 */
		PID((short) 0x0500), 
		VID((short) 0x07C5);

		private final short item;

		CashDrawer(short value)
		{
			this.item = value;
		}

		public short getValue()
		{
			return this.item;
		}
	}

	/**
	 * Responses of the cash drawer from status reports.
	 */
	public enum CashDrawerResponse 
	{
		/**
		 * Two-character upper-case hex strings, compared with the first byte of an input report
		 * formatted with "%02X".
		 */
		CLOSED("02"), 
		OPENED("01");

		private final String item;

		CashDrawerResponse(String value)
		{
			this.item = value;
		}

		String getValue()
		{
			return this.item;
		}
	}

	/**
	 * Current status of the cash drawer.
	 */
	public enum DrawerStatus
	{
		/**
		 * UNKNOWN holds until the first status report with a matching address arrives.
		 */
		CLOSED, OPEN, UNKNOWN
	}

	/**
	 * List of supported drawers.
	 */
	public enum DrawerType 
	{
		APGUSB554A, APGUSB554B
	}

	/**
	 * Various program information constants.
	 */
	public enum ProgramInfo
	{
		/**
		 * Plain strings for display; JAVA_JDK is read from the running JVM when the enum class
		 * loads.
		 */
		DESIRED_SIZE("800x860"), 
		JAVA_JDK("Java JDK v" + System.getProperty("java.version")), 
		DESCRIPTION("Model 554A/554B USB Testing Application"), 
		JAR_FILE("apgcashdrawer_m16i175.jar"), 
		NAME("M-16I-175"),
		VERSION("Ver 1.3.3.2 [2018-03-15]");

		private final String item;

		ProgramInfo(String value)
		{
			this.item = value;
		}

		String getValue()
		{
			return this.item;
		}
	}

}
