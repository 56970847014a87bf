/*
 * Subclass of ColorUtil that declares no members of its own.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.data.components.helpers.ColorUtil;

public class HBColorUtil extends ColorUtil {
	
}
