package com.solvitor.smoke.pos.gui.dialogs.tools;

/**
 * Lets a notes dialog hand its text back to whoever opened it.
 */
public interface CallbackNotes {
	
	
	/**
	 * Is a function which you pass to this class which will be called
	 * automatically by this class so that you can access this data 
	 * from your class like a callback...
	 */
	void saveText(String textContents);

}
