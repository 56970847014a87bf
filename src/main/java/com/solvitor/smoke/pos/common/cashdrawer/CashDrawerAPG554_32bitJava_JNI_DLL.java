/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvitor.smoke.pos.common.cashdrawer;

public class CashDrawerAPG554_32bitJava_JNI_DLL {

}
