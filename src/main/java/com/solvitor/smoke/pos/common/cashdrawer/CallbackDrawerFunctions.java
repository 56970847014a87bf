/*
 * Declares an empty public interface with no methods.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

public interface CallbackDrawerFunctions {
	
}
