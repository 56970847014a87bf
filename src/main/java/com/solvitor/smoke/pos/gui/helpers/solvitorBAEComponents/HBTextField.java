package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Format;

import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Text field that converts its text to a typed value per the TYPE_ constants, validates it through
 * Utils and reports each key-release result to an optional callback.
 */
public class HBTextField extends JTextField {
	protected final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = -418583750586445436L;

	public static final int TYPE_STRING  = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_DOUBLE  = 3;
	public static final int TYPE_LONG  	 = 4;
	
	public static final int TYPE_PHONE_NUMBER = 5;
	public static final int TYPE_EMAIL 		  = 6;
	
	public static final int TYPE_BOOLEAN 		  	= 7;
	
	
	private Format formatter 					   = null;										// used to format the displayed object
	private String fieldName 					   = "Field";									// used when displaying / throwing messages
	private Integer min						 	   = null;										// minimum value / length
	private Integer max						  	   = null;										// maximum value / length
	private Double minDouble					   = null;										// minimum double value
	private Double maxDouble					   = null;										// maximum double value
	private Long minLong						   = null;										// minimum long value
	private Long maxLong						   = null;										// maximum long value
	
	private Integer requiredLengthAsString	 	   = null;										// sometimes a string must be a certain length (i.e. a US zip code)
	
	private boolean showMessageBox 	   			   = true;										// when field is invalid (used on save) should we toss a message box?
	private boolean throwError		   			   = true;										// when field is invalid (used on save) and message box is not being displayed, should an error be thrown?
	private boolean requireValue 	   			   = false;										// set to true if a value is required
	private boolean validationIsOn		   		   = false;
	
	private int type 							   = TYPE_STRING;								// default type to String
	private Object object						   = null;										// holds the text as a String, Integer, Double or Long, depending on type
	
	/**
	 * Only the default; the full constructor assigns it again and setCallback replaces it with the
	 * caller's id.
	 */
	private int id								   = hashCode();								// id passed to the callback
	private CallbackHBTextField callback		   = null;
	
	
	public HBTextField()
	{
		this(null, "Field", TYPE_STRING, false, true, false);
	}
	
	
	public HBTextField(int type, boolean validationIsOn)
	{
		this(null, "Field", type, validationIsOn, true, false);
	}
	

	public HBTextField(String fieldName, int type, boolean validationIsOn)
	{
		this(null, fieldName, type, validationIsOn, true, false);
	}
	
	
	public HBTextField(String fieldName, int type, boolean validationIsOn, boolean requireValue)
	{
		this(null, fieldName, type, validationIsOn, false, requireValue);
	}
	

	public HBTextField(Object object, boolean validationIsOn)
	{
		this(object, "Field", TYPE_STRING, validationIsOn, true, false);
	}
	
	
	// is overloaded with more parameters as needed
	public HBTextField(Object object, int type, boolean validationIsOn)
	{
		this(object, "Field", type, validationIsOn, true, false);
	}
	
	
	public HBTextField(Object object, String fieldName, int type, boolean validationIsOn)
	{
		this(object, fieldName, type, validationIsOn, true, false);
	}
	
	/**
	 * Every other constructor ends here, so the rules below apply to all of them.
	 */
	public HBTextField(Object object, String fieldName, int type, boolean validationIsOn, boolean showMessageBox, boolean requireValue)
	{
		id = hashCode();
		this.object 		= object;
		this.fieldName 	 	= fieldName;
		this.type			= type;
		this.showMessageBox = showMessageBox;
		// Email fields never show their own message box, whatever the caller passes.
		if (type == TYPE_EMAIL)
			this.showMessageBox = false;
		
		this.requireValue	= requireValue;
		
		// setText validates, but validationIsOn is still false at this point, so nothing is
		// checked yet.
		if (object != null){
			this.setText(object.toString());
		}
		
		setFontSize(20);
		
		// Set only after the initial text is in place, so the first real check is the explicit one
		// below.
		this.validationIsOn = validationIsOn;
		
		// Key presses are parsed into the object and validated only while validationIsOn is true
		// when the key is released.
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateFieldKeyReleased();
			}
		});
			
		// A failure here is only logged, because a constructor cannot pass a save problem to its
		// caller.
		if (validationIsOn){
			try {
				this.validateField();
			} catch (ExceptionSaveProblem e1) {
				LOGGER.error(e1.getMessage());
			}
		}
		super.addNotify();
		this.requestFocus();
	}
	
	
	// some convenience constructors
	public HBTextField(String fieldName, Double min, Double max, boolean requireValue, boolean showMessageBox, boolean throwError)
	{
		// The bounds and throwError are set after the delegated constructor has already validated,
		// so that first check runs without them.
		this(null, fieldName, TYPE_DOUBLE, true, showMessageBox, requireValue);
		this.minDouble = min;
		this.maxDouble = max;
		this.throwError = throwError;
	}
	
	// some convenience constructors
	public HBTextField(String fieldName, Integer min, Integer max, boolean requireValue, boolean showMessageBox, boolean throwError)
	{
		this(null, fieldName, TYPE_INTEGER, true, showMessageBox, requireValue);
		this.min = min;
		this.max = max;
		this.throwError = throwError;
	}

	// some convenience constructors
	public HBTextField(String fieldName, boolean requireValue, Integer min, Integer max, boolean showMessageBox, boolean throwError)
	{
		this(null, fieldName, TYPE_STRING, true, showMessageBox, requireValue);
		this.min = min;
		this.max = max;
		this.throwError = throwError;
	}
	

	/**
	 * Registering a callback also turns validation on, so key releases start reaching the
	 * callback.
	 */
	public void setCallback(int id, CallbackHBTextField callback)
	{
		this.validationIsOn = true;
		this.id	    = id;
		this.callback   = callback;
	}
	
	
	public int getId()
	{
		return id;
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		this.requestFocus();
	}
	
	/**
	 * Sets the font size for this component, defaults to Font.PLAIN.
	 */
	public void setFontSize(int size)
	{
		super.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, size));
	}
	
	
	/**
	 * Sets the user friendly field name used in feedback to the user during validation
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * If required, sets the expected length of string for this component
	 */
	public void setRequiredLengthAsString(Integer requiredLengthAsString) {
		this.requiredLengthAsString = requiredLengthAsString;
	}
	
	/**
	 * Sets the minimum allowed value for this component
	 */
	public void setMin(Integer min) {
		this.min = min;
	}
	
	/**
	 * Sets the maximum allowed value for this component
	 */
	public void setMax(Integer max) {
		this.max = max;
	}
	
	/**
	 * Sets the minimum allowed double value for this component
	 */
	public void setMinDouble(Double minDouble) {
		this.minDouble = minDouble;
	}
	
	/**
	 * Sets the maximum allowed double value for this component
	 */
	public void setMaxDouble(Double maxDouble) {
		this.maxDouble = maxDouble;
	}
	
	
	/**
	 * If set to false, we expect our parent container to handle the validation messages, usually said parent also validates other objects as well, rolling back any data if needed.
	 */
	public void setShowMessageBox(boolean showMessageBox) {
		this.showMessageBox = showMessageBox;
	}


	/**
	 * If set to true, we throw an exception during validation
	 */
	public void setThrowError(boolean throwError) {
		this.throwError = throwError;
	}


	/**
	 * Most requested fields require a value, but some don't, as in the case of a 'comments' field.  If set to false, a blank value is OK.
	 */
	public void setRequireValue(boolean requireValue) {
		this.requireValue = requireValue;
	}


	/**
	 * Sets this field to one of the TYPE_ data types.
	 */
	public void setType(int type) {
		this.type = type;
	}

	
	/**
	 * Returns the object for this field. It is either a String, an Integer, a Double or a Long, as per this.type.
	 * Returns null if no value set.
	 * (scope is public)
	 */
	public Object getObject()
	{
		return this.object;
	}
	

	/**
	 * Sets the object for this field and displays it, formatted if a formatter is set.
	 */
	public void setObject(Object object)
	{
		this.object = object;
		
		if (object != null) {
			
			Object value = object;
			
			// If there is no formatter, or formatting fails, the plain toString text is shown.
			String s     = this.object.toString(); 
			
			if (formatter != null)
			{
				try
				{
					// The formatter receives the millisecond count as a long rather than the
					// DateTime object.
					if (value instanceof DateTime)
						value = ((DateTime)value).getMillis();
						
					s = formatter.format(value);
				}
				catch (IllegalArgumentException ex)
				{
					// A value the formatter rejects is still shown, prefixed so it stands out,
					// rather than leaving the field empty.
					s = "FORMAT ERROR - " + value.toString();
				}
			}
			
			
			// The override of setText validates again with no callback.
			setText(s);
		}
		else
		{
			setText("");
		}
	}
	
	
	
	@Override
	public void setText(String s) 
	{
	    // Every text change, including programmatic ones, is validated silently; failures are
	    // swallowed and the callback is not called.
	    super.setText(s);
	    try 	{validateField(false);}
	    catch (ExceptionSaveProblem e) {}
	}

	
	/**
	 * Sets the formatter used to display the object of this field
	 * (scope is public)
	 * @param formatIndex
	 */
	public void setFormatter(Integer formatIndex)
	{
		if (formatIndex != null)
			this.formatter = Utils.getFormatter(formatIndex); 
	}
	
	
	/**
	 * Sets this.object from the text, depending on this.type, then validates it and calls the callback.
	 * Does NOT throw a save problem.
	 * (scope is protected)
	 */
	protected void validateFieldKeyReleased()
	{
		if (validationIsOn)
		{
			try
			{
				String s = this.getText();
				setObjectFromText(s);
				validateField(true);
			}
			catch (ExceptionSaveProblem e1)
			{
				// On failure the callback receives a null value flagged invalid, so listeners can
				// react to a bad entry.
				if (this.callback != null)
					this.callback.valueUpdated(id, null, false);
			}
		}
	}

	
	/**
	 * Sets the object without changing the displayed text.
	 * (scope is private)
	 */
	private void setObjectOnly(Object object)
	{
		this.object = object;
	}
	
	
	/**
	 * Text that does not parse for the numeric type is kept as the raw String, for example "12a"
	 * on an integer field, and the validator decides what to do with it.
	 */
	private void setObjectFromText(String s)
	{
		Object o = s;
		try
		{
			if (this.type == TYPE_INTEGER)
				o = Integer.valueOf(s);
			else if (this.type == TYPE_DOUBLE)
				o = Double.valueOf(s);
			else if (this.type == TYPE_LONG)
				o = Long.valueOf(s);
		}
		catch (NumberFormatException nfe)
		{
			//this is ok, validate later
		}
		this.object = o;
	}
	
	
	public Object validateField() throws ExceptionSaveProblem
	{
		return validateField(false);
	}
	
	
	/**
	 * Validates the data depending on this.type and returns the validated value.
	 * If doCallback is set, the callback is called with the result.
	 * The caller can catch the ExceptionSaveProblem and handle it as they wish.
	 */
	public Object validateField(boolean doCallback) throws ExceptionSaveProblem
	{
		
		// TYPE_BOOLEAN and any unknown type are not checked, so they return null, as does any call
		// while validation is off.
		Object o = null;

		if (validationIsOn)
		{
			if (this.type == TYPE_STRING) 
			{
				o = validateString();
			}
			else if (this.type == TYPE_INTEGER)
			{
				o = validateInteger();
			}
			else if (this.type == TYPE_DOUBLE)
			{
				o = validateDouble();
			}
			else if (this.type == TYPE_LONG)
			{
				o = validateLong();
			}
			else if (this.type == TYPE_EMAIL)
			{
				o = validateEmail();
			}
			else if (this.type == TYPE_PHONE_NUMBER)
			{
				o = validatePhoneNumber();
			}
			
			// Reached only when validation did not throw, so the callback is always told the value
			// is valid here.
			if (doCallback && this.callback != null)
				this.callback.valueUpdated(id, o, true);
		}
		
		return o;
	}


	
	public Long validatePhoneNumber() throws ExceptionSaveProblem
	{
		return Utils.validatePhoneNumber(this);
	}
	
	public String validateEmail() throws ExceptionSaveProblem
	{
		return Utils.validateEmail(this);
	}
	
	
	public String validateString() throws ExceptionSaveProblem
	{
		return Utils.validateString(this);
	}
	
	
	public Integer validateInteger() throws ExceptionSaveProblem
	{
		return Utils.validateInteger(this);
	}

	
	public Double validateDouble() throws ExceptionSaveProblem
	{
		return Utils.validateDouble(this);
	}
	
	
	public Long validateLong() throws ExceptionSaveProblem
	{
		return Utils.validateLong(this);
	}
	
	
	
	@Override
	public void setEnabled(boolean b)
	{
		// The super call runs first so that the colour scheme methods read the new enabled state.
		super.setEnabled(b);
		
		// and change fg/bg
		try
		{
			if (validationIsOn)
			{
				Object o = validateField(false);
				// A null result counts as invalid, so the error colours are shown even when no
				// exception was thrown.
				if (o == null) 
					throw new ExceptionSaveProblem("");
			}
			setColorSchemeValid();
		}
		catch (ExceptionSaveProblem e)
		{
			setColorSchemeError();
		}
	}


	
	@Override
	public void setEditable(boolean b)
	{
		// The super call runs first so that the colour scheme methods read the new editable state.
		super.setEditable(b);
		
		// and change fg/bg
		try
		{
			if (validationIsOn)
			{
				Object o = validateField(false);
				if (o == null) 
					throw new ExceptionSaveProblem("");
			}
			setColorSchemeValid();
		}
		catch (ExceptionSaveProblem e)
		{
			setColorSchemeError();
		}
	}
	
	
	
	public void setColorSchemeValid()
	{
		// Disabled or read-only fields get a dark background whatever the validity; only the
		// foreground differs between valid and error.
		if (isEnabled() && isEditable())
		{
			setForeground(Color.black);
			setBackground(Color.white);
		}
		else 
		{
			setBackground(Color.DARK_GRAY);
			setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		}
	}


	public void setColorSchemeError()
	{
		if (isEnabled() && isEditable())
		{
			setForeground(Utils.DATA_BAD_FOREGROUND);
			setBackground(Utils.DATA_BAD_BACKGROUND);
		}
		else 
		{
			setBackground(Color.DARK_GRAY);
			setForeground(Utils.DATA_BAD_BACKGROUND);
		}
			
	}
	
	
	
	public void turnOffAutoValidation()
	{
		this.validationIsOn = false;
	}
	
	
	public void turnOnAutoValidation()
	{
		this.validationIsOn = true;
	}
	

	public boolean isShowingMessageBox()
	{
		return showMessageBox;
	}
	
	
	public String getFieldName() {
		return fieldName;
	}


	public Integer getMin() {
		return min;
	}


	public Integer getMax() {
		return max;
	}


	public Double getMinDouble() {
		return minDouble;
	}


	public Double getMaxDouble() {
		return maxDouble;
	}


	public Long getMinLong() {
		return minLong;
	}


	public Long getMaxLong() {
		return maxLong;
	}


	public Integer getRequiredLengthAsString() {
		return requiredLengthAsString;
	}

	
	public boolean isShowMessageBox() {
		return showMessageBox;
	}


	public boolean isThrowError() {
		return throwError;
	}


	public boolean isRequireValue() {
		return requireValue;
	}


	public boolean isValidationIsOn() {
		return validationIsOn;
	}


	/**
	 * Adds a second key listener on top of the one added by the constructor, and suppresses the
	 * message box so problems are reported silently.
	 */
	public void setLiveValidation()
	{
		this.addKeyListener(keyListener);
		showMessageBox = false;
	}
	

	// validates on every key release and stores the result without changing the text
	private KeyListener keyListener = new KeyListener()
	{

		@Override
		public void keyTyped(KeyEvent keyEvent) {}

		@Override
		public void keyReleased(KeyEvent keyEvent) {
			if (keyEvent.getComponent() instanceof HBTextField)
			{
				HBTextField t = (HBTextField)keyEvent.getComponent();
				try 
				{
					Object o = t.validateField();
					// The text is left as typed; if validation throws, the previous object is kept
					// unchanged.
					setObjectOnly(o);
				}
				catch (ExceptionSaveProblem e) {}
			}
			
		}

		@Override
		public void keyPressed(KeyEvent keyEvent) {}
	};
	
	
}
