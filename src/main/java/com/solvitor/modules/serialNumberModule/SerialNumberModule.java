/*
 * Holds the module number 5 used for the serial number module.
 */
package com.solvitor.modules.serialNumberModule;

public class SerialNumberModule 
{	
	public static final int MODULE_SERIAL_NUMBER=5;
}
