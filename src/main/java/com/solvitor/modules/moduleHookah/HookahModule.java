/*
 * Holds the hookah module's numeric identifier as a shared constant.
 */
package com.solvitor.modules.moduleHookah;

public class HookahModule {
	public static final int MODULE_HOOKAH = 6;
}
