/*
 * Constructing an instance only writes a fixed message to standard error.
 */
package com.solvitor.smoke.pos.data.tasks;

public class Updater
{
	public Updater()
	{
		System.err.println("EXITING ERR 342515");
	}
}
