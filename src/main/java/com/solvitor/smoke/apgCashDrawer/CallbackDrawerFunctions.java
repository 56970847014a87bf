package com.solvitor.smoke.apgCashDrawer;

/**
 * An interface dealing with callback cash drawer functions.
 */
public interface CallbackDrawerFunctions {
}
