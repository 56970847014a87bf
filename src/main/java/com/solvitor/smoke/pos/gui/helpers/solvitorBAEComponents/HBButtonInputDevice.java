/*
 * Turns a button press into a text or number entry: the type chosen at construction decides
 * whether a keyboard, a decimal number pad or an integer number pad dialog opens. Each press shows
 * that dialog near the active window, stores the entered value in one shared result field and,
 * when a callback was given, forwards it with this button's id. The getters then return that
 * stored value cast to the kind the type produces.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyboard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;

public class HBButtonInputDevice extends HBButton{

	/**
	 * Auto gen uid
	 */
	private static final long serialVersionUID = 8227046832687844878L;
	/**
	 * Type codes passed to the constructors; any other value leaves the button with no icon, text
	 * or listener.
	 */
	public static final int KEYBOARD = 0;
	public static final int NUMBER_PAD_DOUBLE = 1;
	public static final int NUMBER_PAD_INTEGER = 2;
	
	private CallbackButtonInputDevice callback = null;
	
	private int buttonId = 0;
	private int type = 0;
	
	private String question = null;
	private String defaultText = null;
	/**
	 * Holds the last value from whichever dialog ran, as a Double, Integer or String depending on
	 * type; it stays null until the button is first pressed.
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
	 * Text-input constructor meant for the KEYBOARD type; all numeric limits and defaults stay
	 * null.
	 */
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question, String defaultText){
		setup(callback, buttonId, type, question, defaultText,null, null, null, null, null, null, null);
	}
	
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question, Integer requiredLength, Double minValueDouble, Double maxValueDouble, Double defaultNumberDouble){
		setup(callback, buttonId, type, question, null, requiredLength, minValueDouble, maxValueDouble, defaultNumberDouble, null, null, null);
	}
	
	public HBButtonInputDevice(CallbackButtonInputDevice callback, int buttonId, int type, String question, Integer requiredLength, Integer minValueInteger, Integer maxValueInteger, Integer defaultNumberInteger){
		setup(callback, buttonId, type, question,null, requiredLength, null,null, null, minValueInteger, maxValueInteger, defaultNumberInteger);
	}
	
	/**
	 * Every constructor passes through here, so the fields read by the dialog methods are all set
	 * before the listener for the chosen type is attached.
	 */
	private void setup(CallbackButtonInputDevice callback, int buttonId, int type, String question, String defaultText, Integer requiredLength, Double minValueDouble, Double maxValueDouble, Double defaultNumberDouble, Integer minValueInteger, Integer maxValueInteger, Integer defaultNumberInteger){
		
		this.callback = callback;
		this.buttonId = buttonId;
		this.type = type;
		this.question = question;
		this.defaultText = defaultText;
		this.requiredLength = requiredLength;
		this.minValueDouble = minValueDouble;
		this.maxValueDouble = maxValueDouble;
		this.defaultNumberDouble = defaultNumberDouble;
		this.minValueInteger = minValueInteger;
		this.maxValueInteger = maxValueInteger;
		this.defaultNumberInteger = defaultNumberInteger;
		
		this.setBorderWidth(0);
		
		if (type == KEYBOARD){
			
			// The path is relative to the process's working directory; when the image is missing
			// the button falls back to a text label.
			File numberPadIcon = new File(".\\data\\images\\misc\\keyboard.png");
			if(numberPadIcon.exists()){
				this.setIcon (new ImageIcon (numberPadIcon.getAbsolutePath())); 
			}else{
				this.setText("Keyboard", true);
			}
			
			this.addActionListener(
					new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							keyboard ();
						}
					}
			);
			
		}else if (type == NUMBER_PAD_DOUBLE){
			
			File numberPadIcon = new File(".\\data\\images\\misc\\numberPad.png");
			if(numberPadIcon.exists()){
				this.setIcon (new ImageIcon (numberPadIcon.getAbsolutePath())); 
			}else{
				this.setText("Number<br>Pad", true);
			}
			
			this.addActionListener(
					new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							numberPadDouble ();
						}
					}
			);
			
		}else if (type == NUMBER_PAD_INTEGER){
			
			File numberPadIcon = new File(".\\data\\images\\misc\\numberPad.png");
			if(numberPadIcon.exists()){
				this.setIcon (new ImageIcon (numberPadIcon.getAbsolutePath())); 
			}else{
				this.setText("Number<br>Pad", true);
			}
			
			this.addActionListener(
					new ActionListener(){
						@Override
						public void actionPerformed(ActionEvent e) {
							numberPadInteger ();
						}
					}
			);
			
		}
	}
	
	protected void numberPadDouble (){
		// DialogDoubleInput takes the default value before the required length, the reverse of the
		// order used for DialogIntegerInput below.
		DialogDoubleInput d = new DialogDoubleInput(null, question, defaultNumberDouble, requiredLength, minValueDouble, maxValueDouble);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		// The value is read once setVisible returns, then passed to the callback together with
		// this button's id so one callback can tell several buttons apart.
		result = d.getInputtedDouble();
		
		if(callback != null){
			callback.setDouble(buttonId, getDouble());
		}
	}
	
	protected void numberPadInteger (){
		DialogIntegerInput d = new DialogIntegerInput(null, question, requiredLength, minValueInteger, maxValueInteger, defaultNumberInteger);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		result = d.getInputtedInteger();
		
		if(callback != null){
			callback.setInteger(buttonId, getInteger());
		}
	}
	
	protected void keyboard (){
		DialogKeyboard d = new DialogKeyboard(null, question, defaultText);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
		result = d.getInputtedString();
		
		if(callback != null){
			callback.setString(buttonId, getString());
		}
	}
	
	/**
	 * Each getter casts the shared result, so only the getter matching this button's type should
	 * be called; the others throw a ClassCastException once a non-null value of another kind is
	 * stored.
	 */
	public Double getDouble(){
		return (Double)result;
	}
	
	public Integer getInteger(){
		return (Integer)result;
	}
	
	public String getString(){
		return (String)result;
	}
}
