/*
 * A button that, when clicked, opens a keyboard, a decimal number pad or an integer number pad
 * dialog, stores what was entered, and passes it to an optional callback tagged with the button's
 * id. Each constructor funnels into setup, which records the prompt, limits and defaults and wires
 * one click listener for a known type. The last entry is kept in a single Object field and read
 * back through typed getters.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackButtonInputDevice;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HBButtonInputDevice extends HBButton {

	/**
	 * Values for type; they pick both the button styling and which dialog a click opens.
	 */
	public static final int KEYBOARD = 0;
	public static final int NUMBER_PAD_DOUBLE = 1;
	public static final int NUMBER_PAD_INTEGER = 2;

	private static final long serialVersionUID = 8227046832687844878L;

	private CallbackButtonInputDevice callback = null;

	/**
	 * Passed to every callback method so that one callback can serve several buttons.
	 */
	private int buttonId = 0;
	private int type = KEYBOARD;

	private String question = null;

	private String defaultText = null;

	/**
	 * Holds the value from the most recent dialog; its runtime class follows type, and it is null
	 * before the first click.
	 */
	private Object result = null;

	private Integer requiredLength = null;

	private Double minValueDouble = null;
	private Double maxValueDouble = null;
	private Double defaultNumberDouble = null;

	private Integer minValueInteger = null;
	private Integer maxValueInteger = null;
	private Integer defaultNumberInteger = null;

	/**
	 * Keyboard
	 * 
	 * @param callback
	 * @param buttonId
	 * @param type
	 * @param question
	 * @param defaultText
	 */
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question, String defaultText) {
		setup(callback, buttonId, type, question, defaultText, null, null, null, null, null, null, null);
	}

	/**
	 * Numpad Double
	 * 
	 * @param callback
	 * @param buttonId
	 * @param type
	 * @param question
	 * @param requiredLength
	 * @param minValue
	 * @param maxValue
	 * @param defaultValue
	 */
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question,
	        Integer requiredLength, Double minValue, Double maxValue, Double defaultValue) {
		// Only the Double limits are filled here, and the Integer ones stay null.
		setup(callback, buttonId, type, question, null, requiredLength, minValue, maxValue, defaultValue, null, null, null);
	}

	/**
	 * Numpad Integer
	 * 
	 * @param callback
	 * @param buttonId
	 * @param type
	 * @param question
	 * @param requiredLength
	 * @param minValue
	 * @param maxValue
	 * @param defaultValue
	 */
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question,
	        Integer requiredLength, Integer minValue, Integer maxValue, Integer defaultValue) {
		setup(callback, buttonId, type, question, null, requiredLength, null, null, null, minValue, maxValue, defaultValue);
	}

	// ==================================================================================================================
	private void setup(CallbackButtonInputDevice callback, int buttonId, int type, String question, String defaultText,
	        Integer requiredLength, Double minValueD, Double maxValueD, Double defaultNumberD, Integer minValueI, Integer maxValueI,
	        Integer defaultNumberI) {

		this.callback = callback;
		this.buttonId = buttonId;
		this.type = type;
		this.question = question;
		this.defaultText = defaultText;

		this.requiredLength = requiredLength;
		this.minValueDouble = minValueD;
		this.maxValueDouble = maxValueD;
		this.defaultNumberDouble = defaultNumberD;

		this.minValueInteger = minValueI;
		this.maxValueInteger = maxValueI;
		this.defaultNumberInteger = defaultNumberI;

		setBorderWidth(0);

		// Only the three type constants get a listener; any other value leaves the button with no
		// click action.
		if (type == KEYBOARD) {
			setButtonTypeKeyboard();

			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					keyboard();
				}
			});

		} else if (type == NUMBER_PAD_DOUBLE) {
			setButtonTypeNumberPad();

			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					numberPadDouble();
				}
			});

		} else if (type == NUMBER_PAD_INTEGER) {
			setButtonTypeNumberPad();

			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					numberPadInteger();
				}
			});
		}
	}

	// ==================================================================================================================

	/**
	 * Override this if you want some logic to occur.
	 * 
	 */
	protected void numberPadDouble() {
		// The argument order differs from the constructor: the default comes right after the
		// question. The entry is read as soon as setVisible returns, and the callback receives it
		// even when it is null.
		DialogDoubleInput d = new DialogDoubleInput(null, question, defaultNumberDouble, requiredLength, minValueDouble, maxValueDouble);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		result = d.getInputtedDouble();

		if (callback != null) {
			callback.setDouble(buttonId, getDouble());
		}
	}

	/**
	 * Override this if you want some logic to occur.
	 * 
	 */
	protected void numberPadInteger() {
		DialogIntegerInput d = new DialogIntegerInput(null, question, requiredLength, minValueInteger, maxValueInteger,
		        defaultNumberInteger);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		// Here the default comes last, matching the constructor's order.
		result = d.getInputtedInteger();

		if (callback != null) {
			callback.setInteger(buttonId, getInteger());
		}
	}

	/**
	 * Override this if you want some logic to occur.
	 * 
	 */
	protected void keyboard() {
		DialogKeyboard d = new DialogKeyboard(null, question, defaultText);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		result = d.getInputtedString();

		if (callback != null) {
			callback.setString(buttonId, getString());
		}
	}

	// ==================================================================================================================

	public Double getDouble() {
		return (Double) result;
	}

	public Integer getInteger() {
		return (Integer) result;
	}

	public String getString() {
		return (String) result;
	}

}
