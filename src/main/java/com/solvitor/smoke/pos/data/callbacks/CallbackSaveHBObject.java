/*
 * Saves an object and returns an Integer result.
 */
package com.solvitor.smoke.pos.data.callbacks;

public interface CallbackSaveHBObject {

	Integer save();

}
