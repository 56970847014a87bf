package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps one switched button per group, keyed by an Integer ID that must be unique within the
 * group; duplicates are rejected in add.
 */
public class HBButtonGroupForHBButtonNew {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	// A map of buttons to their IDs
	private HashMap<Integer, HBButton> buttons = new HashMap<Integer, HBButton>();
	
	// Action listener to listen for any button being pressed
	private ActionListener listener = null;
	
	// The color a button is set to when it is added to group
	private Color unselectedColor = Constants.RED;
	
	// Should a button be switched on when it is added to the group?
	private boolean selectButtonAsAdded = false;
	
	// The groups id (unique within the POS instance)
	private String groupName = System.currentTimeMillis()+Utils.generateCouponCode("BG", 3, 3);
	
	/**
	 * Respond to any button being clicked, switch it on and switch off all others in this group
	 */
	private ActionListener listenerUpdate = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// The cast assumes only HBButton instances carry this listener, which holds because
			// addListeners is the only place it is attached.
			HBButton buttonClicked = (HBButton) e.getSource();
			updateOtherButtons(buttonClicked);
			writeStatus();
		}
	};
	
	//Private vars
	private Integer fontSize = null;
	
	public HBButtonGroupForHBButtonNew(){
		this(null, null, null, true);
	}
	
	public HBButtonGroupForHBButtonNew(ActionListener listener, Color unselectedColor, boolean selectButtonAsAdded){
		this(null, listener, unselectedColor, selectButtonAsAdded);
	}
	
	/**
	 * Any argument may be null; a null groupName replaces the generated default, so error messages
	 * then show "null" for the group.
	 */
	public HBButtonGroupForHBButtonNew(String groupName, ActionListener listener, Color unselectedColor, boolean selectButtonAsAdded){
		this.groupName = groupName;
		this.listener = listener;
		this.unselectedColor = unselectedColor;
		this.selectButtonAsAdded = selectButtonAsAdded;
	}
	
	protected void writeStatus(){
		LOGGER.debug("");
		LOGGER.debug("");
		LOGGER.debug("");
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			LOGGER.debug(button.getText() + " => SWITCHED = " +button.isSwitched());
		}
		LOGGER.debug("");
		LOGGER.debug("");
		LOGGER.debug("");
	}
	
	/**
	 * Add the generic action listener and this group's specific action listener to this button
	 * @param button
	 */
	private void addListeners(HBButton button){
		// The caller's listener is attached before listenerUpdate, so it runs first and may still
		// see the old switch state.
		if(listener != null){
			button.addActionListener(listener);
		}
		button.addActionListener(listenerUpdate);
	}
	
	/**
	 * Add this button to the group, if the button has an ID set, use it, if not, add it setting it's const ID
	 * @param button
	 */
	public void add(HBButton button) throws ExceptionSmokeBasic{
		add(button.getButtonId(), button);
	}
	
	/**
	 * Add this button to the group, if the passed ID is not null use it, otherwise derive the ID from the button's text
	 * @param buttonId
	 * @param button
	 */
	public void add(Integer buttonId, HBButton button) throws ExceptionSmokeBasic{
		
		// If an ID was passed, use it to keep consistent with how the user
		// wants the buttons numbered
		if(buttonId != null){
			button.setButtonId(buttonId);
		}else{ // No ID passed, derive one from the button's text
			// Buttons with equal text get equal hash IDs and the second is rejected as a
			// duplicate; a null text throws here.
			buttonId = button.getText().hashCode();
			button.setButtonId(buttonId);
		}
			
		
		// Make sure ID is not in use in this group
		if(buttons.containsKey(buttonId)){
			// Thrown before any listener or color is applied, so a rejected button is left
			// unmodified apart from its ID.
			throw new ExceptionSmokeBasic("BUTTON ALREADY EXISTS IN GROUP WITH THIS ID.<br><br>"+groupName+"<br><br>"+button.getText()+"[id="+button.getButtonId()+"]");
		}
		
		// Does the group force the font size?
		if(fontSize != null){
			button.setFontSize(fontSize);
		}
		
		// Add the listeners to the button
		this.addListeners(button);
		
		// Set the unselected color of the button based on the groups wishes
		button.setSwitchedButton(this.unselectedColor, false);
		
		// Does the group deem that the passed button should be selected?
		// if so unselect all others
		if(selectButtonAsAdded){
			// updateOtherButtons iterates only buttons already in the map, so the new button must
			// be switched before it is put in the map.
			button.setSwitched(true);
			updateOtherButtons(button);
		}
		
		// Add passed button to group's HashMap
		buttons.put(button.getButtonId(), button);
	}
	
	/**
	 * To be called whenever a button is clicked, unselects all other buttons in this group
	 * @param button
	 */
	protected  void updateOtherButtons(HBButton button){
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton hbButton = iterator.next();
			// If it's not the button that was just pressed set it to unselected state
			if(button.hashCode() != hbButton.hashCode()){
				hbButton.setSwitched(false);
			}			
		}
		
		button.setSwitched(true);
	}
	
	/**
	 * Get the button that is switched on
	 * @return
	 */
	private HBButton getSwitchedButton(){
		// If several buttons are switched, the last one in HashMap iteration order wins, and that
		// order is unspecified.
		HBButton b = null;
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			if(button.isSwitched()){
				b = button;
			}
		}
		return b;
	}
	
	/**
	 * Get the ID of the switched button
	 * @return
	 */
	public Integer getSwitchedButtonId(){
		Integer id = null;
		HBButton b = getSwitchedButton();
		if(b != null){
			id = b.getButtonId();
		}
		return id;
	}
	
	/**
	 * Set the ID of the button to be switched on
	 * @param idToSwitch
	 * @return
	 */
	public HBButton setSwitchedButtonId(Integer idToSwitch){
		return setSwitchedButtonId(idToSwitch, true);
	}
	
	public HBButton setSwitchedButtonId(Integer idToSwitch, boolean switchLowestIdIfNotFound){
		HBButton b = null;
		
		// Does passed ID match any button?
		if(idToSwitch != null){
			b = buttons.get(idToSwitch);
		}
		
		// did we find the button?
		if(b == null && switchLowestIdIfNotFound){
			// Button not found so select the one with the lowest ID
			Integer lowestId = Integer.MAX_VALUE;
			Iterator<Map.Entry<Integer, HBButton>> iterator = buttons.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<Integer, HBButton> e = iterator.next();
				if(e.getKey() <= lowestId){
					lowestId = e.getKey();
					b = e.getValue();
				}
			}
		}
		
		if(b != null){
			b.setSwitched(true);
			this.updateOtherButtons(b);
		}
		
		return b;		
	}
	
	/**
	 * Add the passed action listener to all buttons
	 * @param al
	 */
	public void addActionListenerToAll(ActionListener al){
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			button.addActionListener(al);
		}
	}	
	
	/**
	 * Select all this objects buttons should be enabled/disabled
	 * @param enabled
	 */
	public void setEnabled(boolean enabled){
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			button.setEnabled(enabled);
		}
	}
	
	/**
	 * Check if all this objects buttons are enabled
	 * @return
	 */
	public boolean areAllEnabled(){
		boolean allEnabled = true;
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			if(!button.isEnabled()){
				allEnabled = false;
				break;
			}			
		}
		return allEnabled;
	}
	
	/**
	 * Turn off switch state for passed button
	 * @param button
	 */
	public void clearSwitch(HBButton button){
		button.setSwitched(false);
	}
	
	/**
	 * clear the switch and set the color to red
	 * @param button
	 */
	public void clearSwitchAndSetError(HBButton button){
		button.setSwitched(false);
		button.setBackgroundRed();
	}
	
	/**
	 * Turn off switch state on all buttons
	 */
	public void clearAllSwitched(){
		Iterator<HBButton> iterator = buttons.values().iterator();
		while(iterator.hasNext()){
			HBButton button = iterator.next();
			button.setSwitched(false);
		}
	}
	
	/**
	 * A null size only stops future adds from forcing a size; fonts already applied stay as they
	 * are.
	 */
	public void setFontSize(Integer fontSizeParam){
		this.fontSize = fontSizeParam;
		if(this.fontSize != null){
			Iterator<HBButton> iterator = buttons.values().iterator();
			while(iterator.hasNext()){
				HBButton button = iterator.next();
				button.setFontSize(this.fontSize);
			}
		}
	}
	
}
