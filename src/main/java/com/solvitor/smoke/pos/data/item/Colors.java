/*
 * Declares an empty class with no fields or methods.
 */
package com.solvitor.smoke.pos.data.item;

public class Colors {
}
