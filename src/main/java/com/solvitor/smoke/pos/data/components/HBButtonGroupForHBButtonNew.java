/*
 * Keeps a set of HBButtons keyed by integer id and makes them behave like a radio group: clicking
 * one switches it on and the others off. add registers each button with an optional shared
 * listener plus an internal listener that calls updateOtherButtons on every click. Callers read or
 * set the switched button by id, and can enable, clear or resize all buttons at once. The id
 * becomes both the map key and the button's own id, so ids must be unique within a group.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBButtonGroupForHBButtonNew
{
	private static final Logger LOGGER = LogManager.getLogger();
	
	private HashMap<Integer, HBButton> buttons = new HashMap<Integer, HBButton>();
	private ActionListener listener = null;
	private Color unselectedColor = Constants.RED;
	private boolean selectButtonAsAdded = false;
	private String groupName = System.currentTimeMillis() + 
								Utils.generateCouponCode("BG", 3, 3);
	
	private ActionListener listenerUpdate = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Casts the event source, so the update listener assumes it is attached only to
			// HBButtons.
			HBButton buttonClicked = (HBButton)e.getSource();
			updateOtherButtons(buttonClicked);
		}
	};
	
	private Integer fontSize = null;
	
	public HBButtonGroupForHBButtonNew()
	{
		this(null, null, null, true);
	}
	
	public HBButtonGroupForHBButtonNew(ActionListener listener, Color unselectedColor, boolean selectButtonAsAdded)
	{
		this(null, listener, unselectedColor, selectButtonAsAdded);
	}
	
	public HBButtonGroupForHBButtonNew(String groupName, ActionListener listener, Color unselectedColor, boolean selectButtonAsAdded)
	{
		// The four-argument constructor overwrites the field defaults, so the no-argument path
		// leaves groupName, listener and unselectedColor null. A null color keeps each button's
		// own primary color.
		this.groupName = groupName;
		this.listener = listener;
		this.unselectedColor = unselectedColor;
		this.selectButtonAsAdded = selectButtonAsAdded;
	}
	
	protected void writeStatus()
	{
		LOGGER.debug("");
		LOGGER.debug("");
		for(HBButton button : buttons.values())
		{
			LOGGER.debug(button.getText() + " => SWITCHED = " + button.isSwitched());
		}
	}
	
	private void addListeners(HBButton button)
	{
		if(listener != null)
		{
			button.addActionListener(listener);
		}
		button.addActionListener(listenerUpdate);
	}
	
	public void add(HBButton button) throws ExceptionSmokeBasic
	{
		add(button.getButtonId(), button);
	}
	
	public void add(Integer buttonId, HBButton button) throws ExceptionSmokeBasic
	{
		// The given id, or the text's hash code when none is given, is written onto the button
		// before the duplicate check, so a rejected button still carries the new id. E.g. two
		// buttons both labelled "Cash" with null ids get the same key, and the second one throws.
		if(buttonId != null)
		{
			button.setButtonId(buttonId);
		}else
		{
			buttonId = button.getText().hashCode();	//should produce same hash code each time.
			button.setButtonId(buttonId);
		}
		
		if(buttons.containsKey(buttonId))
		{
			throw new ExceptionSmokeBasic("BUTTON ALREADY EXISTS IN GROUP WITH THIS ID." + 
												"<br><br>" +
												groupName +
												"<br><br>" +
												button.getText() + "[id=" + button.getButtonId() + "]");
		}
		
		if(this.fontSize != null)
		{
			button.setFontSize(this.fontSize);
		}
		
		addListeners(button);
		// false means the button adds no toggle listener of its own; the group's update listener
		// does the switching.
		button.setSwitchedButton(this.unselectedColor, false); //is part of a button group!
		// The new button is not in the map yet, so updateOtherButtons turns off the existing ones
		// and then turns this one on; with this flag, the last button added ends up switched.
		if(selectButtonAsAdded)
		{
			button.setSwitched(true);
			updateOtherButtons(button);
		}
		buttons.put(button.getButtonId(), button);
	}
	
	protected void updateOtherButtons(HBButton button)
	{
		for(HBButton hbButton : buttons.values())
		{
			// HBButton does not override hashCode, so this compares identity and leaves only the
			// given button on.
			if(button.hashCode() != hbButton.hashCode())
			{
				hbButton.setSwitched(false);
			}
		}
		button.setSwitched(true);
	}
	
	public HBButton getSwitchedButton()
	{
		HBButton b = null;
		// If several buttons are switched, the one returned is the last in HashMap iteration
		// order, which is not insertion order.
		for (HBButton button : buttons.values())
		{
			if (button.isSwitched())
			{
				b = button;
			}
		}
		return b;
	}
	
	public Integer getSwitchedButtonId()
	{
		Integer id = null;
		HBButton b = getSwitchedButton();
		if(b != null)
		{
			id = b.getButtonId();
		}	
		return id;
	}
	
	public void setSwitchedButtonId(HBButton button)
	{
		setSwitchedButtonId(button.getButtonId());
	}
	/**
	 * if id does not exist, it defaults onto the lowest. and returns the default button
	 * @param idToSwitch
	 * @return
	 */
	public HBButton setSwitchedButtonId(Integer idToSwitch)
	{
		return setSwitchedButtonId(idToSwitch, true);
	}
	
	public HBButton setSwitchedButtonId(Integer idToSwitch, boolean switchLowestIdIfNotFound)
	{
		//set per id
		HBButton b = null;
		
		if(idToSwitch != null)
		{
			b = buttons.get(idToSwitch);
		}
		
		if(b == null && switchLowestIdIfNotFound)
		{
			// Picks the smallest key; with ids 7, 3 and -12 (text hashes can be negative) it
			// switches -12. An empty group, or a missing id with the flag off, returns null and
			// changes nothing.
			Integer lowestId = Integer.MAX_VALUE;
			//Select Lowest Id otherwise
			for(Map.Entry<Integer, HBButton> e : buttons.entrySet())
			{
				if(e.getKey() <= lowestId)
				{
					lowestId = e.getKey();
					b = e.getValue();
				}
			}
		}
		
		if(b != null)
		{
			b.setSwitched(true);
			updateOtherButtons(b);
		}
		
		return b;
	}
	
	public void unswitchAll()
	{
		for(HBButton button : buttons.values())
		{
			button.setSwitched(false);
		}
	}

	public void addActionListenerToAll(ActionListener al, boolean beforeUpdateListenerIsCalled)
	{
		for(HBButton button : buttons.values())
		{
			// Removing and re-adding the update listener registers it after al; without the flag,
			// al is simply appended after it.
			if(beforeUpdateListenerIsCalled)
			{
				button.removeActionListener(this.listenerUpdate);
			}
			button.addActionListener(al);
			if(beforeUpdateListenerIsCalled)
			{
				button.addActionListener(this.listenerUpdate);
			}
		}
	}

	public void setEnabled(boolean enabled)
	{
		for(HBButton button : buttons.values())
		{
			button.setEnabled(enabled);
		}
	}
	
	public boolean areAllEnabled()
	{
		// An empty group counts as all enabled.
		boolean allEnabled = true;
		for(HBButton button : buttons.values())
		{
			if(!button.isEnabled())
			{
				allEnabled = false;
				break;
			}
		}
		return allEnabled;
	}
	
	public void clearSwitch(HBButton button)
	{
		button.setSwitched(false);
	}
	
	public void clearSwitchAndSetError(HBButton button)
	{
		button.setSwitched(false);
		// setSwitched repaints with the unswitched color, so the red background has to be set
		// after it to stay.
		button.setBackgroundRed();
	}
	
	public void clearAllSwitched()
	{
		for (HBButton button : buttons.values())
		{
			button.setSwitched(false);
		}
	}
	public void setFontSize(Integer fontSize)
	{
		this.fontSize = fontSize;
		// The size is also kept for buttons added later; null stops that but leaves the current
		// fonts as they are.
		if(this.fontSize != null)
		{
			for(HBButton button : buttons.values())
			{
				button.setFontSize(this.fontSize);
			}
		}
	}
	
	public void log()
	{
		HBButton bs = getSwitchedButton();
		if(bs != null)
		{
			LOGGER.info("SWITCHED BUTTON: " + bs.getText() + "| ID: " + bs.getButtonId() + " | Selected: " + bs.isSwitched());
		}else
		{
			LOGGER.info("NO SWITCHED BUTTON!");
		}
		
		for(HBButton button : buttons.values())
		{
			LOGGER.info(button.getText() + "| ID: " + button.getButtonId() + " | Selected: " + button.isSwitched());
		}
	}
}
