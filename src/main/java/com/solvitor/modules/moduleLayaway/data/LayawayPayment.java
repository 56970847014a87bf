/*
 * Declares an empty layaway payment type with no fields or behavior.
 */
package com.solvitor.modules.moduleLayaway.data;

public class LayawayPayment {
}
