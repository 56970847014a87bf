/*
 * Keeps an ordered list of buttons and reads or changes their selection and visibility in bulk.
 * Buttons are matched by action command, by that command parsed as an integer, or by the
 * HBCheckBox id. Unlike a Swing ButtonGroup, it enforces no single selection: each setter only
 * turns matching buttons on, and clearing the rest is a separate, optional first step. Methods
 * that work by id cast every button they visit to HBCheckBox, so those groups must hold only
 * HBCheckBox instances.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.AbstractButton;

public class HBCheckboxGroup {

	private ArrayList<AbstractButton> group = new ArrayList<AbstractButton>();
	

	public void add( AbstractButton button ) {
		group.add( button );
	}


	/**
	 * Returns the live list itself, so changes made by the caller alter the group.
	 */
	public ArrayList<AbstractButton> getButtons() {
		return group;
	}
	
	
	public ArrayList<AbstractButton> getSelectedButtons() {
		ArrayList<AbstractButton> selectedButtons = new ArrayList<AbstractButton>();
		for ( AbstractButton button : group ) {
			if ( button.isSelected() ) {
				selectedButtons.add( button );
			}
		}
		return selectedButtons;
	}

	
	/**
	 * A selected HBCheckBox adds its parsed command, or null when the command is not numeric;
	 * other buttons with non-numeric commands are left out. Plain buttons selected with commands
	 * "4" and "x" give [4].
	 */
	public ArrayList<Integer> getSelectedButtonsActionCommandsAsIntegers() {
		ArrayList<Integer> selectedButtons = new ArrayList<Integer>();
		for ( AbstractButton button : group ) {
			if ( button.isSelected() ) {

				//If we are using a HBCheckbox
				if ( button instanceof HBCheckBox ) {
					selectedButtons.add( ((HBCheckBox)button).getActionCommandInteger() );
				} else {

					Integer acInt = null;
					try {
						acInt = Integer.parseInt( button.getActionCommand() );
						if ( null!=acInt ) {
							selectedButtons.add( acInt );
						}
					} catch ( NumberFormatException nfe ) {
						//Just don't add the int value if it is not an int
					}
				}
			}
		}
		return selectedButtons;
	}


	/**
	 * @return the selectedButtons
	 */
	public LinkedHashSet<String> getSelectedButtonsActionCommands() {
		// The set drops repeated commands and keeps group order; AbstractButton falls back to the
		// button text when no action command was set.
		LinkedHashSet<String> selectedButtons = new LinkedHashSet<String>();
		for ( AbstractButton button : group ) {
			if ( button.isSelected() ) {
				selectedButtons.add( button.getActionCommand() );
			}
		}
		return selectedButtons;
	}

	
	public LinkedHashSet<Integer> getSelectedButtonIds() {
		LinkedHashSet<Integer> selectedButtons = new LinkedHashSet<Integer>();
		for ( AbstractButton button : group ) {
			if ( button.isSelected() ) {
				HBCheckBox hbCB = (HBCheckBox)button;
				selectedButtons.add( hbCB.getIdForCheckbox() );
			}
		}
		return selectedButtons;
	}

	
	
	public void addActionListenerToAll( ActionListener al ) {
		for ( AbstractButton button : group ) {
			button.addActionListener( al );
		}
	}

	
	public void setSelectedOnAll( boolean select ) {
		for ( AbstractButton button : group ) {
			button.setSelected( select );
		}
	}

	
	public void setVisibleOnAll( boolean visible ) {
		for ( AbstractButton button : group ) {
			button.setVisible( visible );
		}
	}


	/**
	 * @param actionCommandIntegers
	 * @param setOthersToUnselected 
	 */
	public void setSelected( ArrayList<Integer> actionCommandIntegers, boolean setOthersToUnselected ) {
		// Each wanted value scans every button, so a value that matches several buttons selects
		// all of them. With commands "3", "7" and "x" and values [7], only "7" is selected and "x"
		// is skipped.
		if ( setOthersToUnselected ) {
			setSelectedOnAll( false );
		}

		for ( Integer s : actionCommandIntegers ) {
			for ( AbstractButton button : group ) {
				try {
					Integer actionCommandAsInteger = Integer.parseInt( button.getActionCommand() );
					if ( actionCommandAsInteger.equals( s ) ) {
						button.setSelected( true );
					}
				} catch ( NumberFormatException nfe ) {}	//Do nothing if we can't parse the int value
			}
		}
	}


	/**
	 * Selects every box whose id equals buttonId and leaves the others untouched; a null buttonId
	 * selects nothing, because boxes with null ids are skipped.
	 */
	public void setSelectedButtonId( Integer buttonId ) {
		for ( AbstractButton button : group ) {

			HBCheckBox cb = (HBCheckBox)button;
			if ( cb.getIdForCheckbox() != null &&
				 cb.getIdForCheckbox().equals( buttonId ) ) {
				cb.setSelected( true );
			}

		}
	}


	/**
	 * @param buttonId
	 * @return
	 */
	public HBCheckBox getButton( int buttonId ) {

		// Returns the first box with that id, or null if none matches.
		for ( AbstractButton button : group ) {

			HBCheckBox cb = (HBCheckBox)button;
			if ( cb.getIdForCheckbox() != null &&
					cb.getIdForCheckbox().equals( buttonId ) ) {
				return cb;
			}

		}

		return null;
	}


	/**
	 * @param actionCommandStrings
	 */
	public void setSelected( String[] actionCommandStrings, boolean setOthersToUnselected ) {
		
		if ( setOthersToUnselected ) {
			setSelectedOnAll( false );
		}
		
		// A null array still allows the clearing step above, which leaves nothing selected.
		if ( null!=actionCommandStrings ) {
			for ( String s : actionCommandStrings ) {
				for ( AbstractButton button : group ) {
					if ( button.getActionCommand().equals( s ) ) {
						button.setSelected( true );
					}
				}
			}
		}
	}


	public void setVisible( HashSet<String> typesToShow, boolean setOthersToInvisible ) {

		if ( setOthersToInvisible ) {
			setVisibleOnAll( false );
		}

		//Show items
		for ( String s : typesToShow ) {
			for ( AbstractButton button : group ) {
				if ( button.getActionCommand().equals( s ) ) {
					button.setVisible( true );
				}
			}
		}

	}


}
