/*
 * Lets a table model move one row from fromIndex to toIndex.
 */
package com.solvitor.smoke.pos.data.components;

public interface HBTableReorderableInterface {

	void reorder(int fromIndex,int toIndex);
}
