package com.solvitor.modules.removeBackgroundModule;

import com.solvitor.modules.ModuleBaseBilling;

/**
 * Billing of the remove background module; the base class bills the plan's items, the per-call
 * item counted from the billable rows of removebackgroundcall.
 */
public class RemoveBackgroundModuleBilling extends ModuleBaseBilling {

	public RemoveBackgroundModuleBilling() {
		// Bills module 13, the same id used to check the licence of each call.
		super(RemoveBackgroundCallHB.MODULE_REMOVE_BACKGROUND);
	}
}
