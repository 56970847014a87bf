package com.solvitor.smoke.apgCashDrawer;

/**
 * Kept for the deprecated APG USB 554A 32-bit Java JNI DLL cash drawer type.
 * It has no behaviour of its own.
 */
public class CashDrawerAPG554_32bitJava_JNI_DLL {
}
