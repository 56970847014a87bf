/*
 * A Swing text field that keeps a typed value in `object` alongside its text, checks that text
 * with the Utils validators and recolors itself to show whether the value is valid. Every
 * constructor funnels into the six-argument one, which fills the text from the object, installs a
 * key-release listener and, if validation is on, validates once. On each key release with
 * validation on, the text is parsed into `object` for numeric types, then validated with a
 * callback. A failure is reported to the callback as a null value with false. setText, setEnabled
 * and setEditable each re-run validation, and the last two pick the valid or error color scheme.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Format;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HBTextField extends JTextField {
	protected final static Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = -418583750586445436L;
	/**
	 * Type codes choose the validator in validateField. TYPE_BOOLEAN matches no branch there, so
	 * validation for it yields null.
	 */
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_LONG = 4;
	public static final int TYPE_PHONE_NUMBER = 5;
	public static final int TYPE_EMAIL = 6;
	public static final int TYPE_BOOLEAN = 7;

	private Format formatter = null;
	private String fieldName = "Field";
	private Integer min = null;
	private Integer max = null;
	private Double minDouble = null;
	private Double maxDouble = null;
	private Long minLong = null;
	private Long maxLong = null;
	/**
	 * Length rule, limits and flags below have no effect inside this class; the Utils validators
	 * are handed the field itself and can read them through the getters.
	 */
	private Integer requiredLengthAsString = null;
	private boolean showMessageBox = true;
	private boolean throwError = true;
	private boolean requireValue = false;
	private boolean validationIsOn = false;
	private int type = TYPE_STRING;
	/**
	 * Current value: whatever was set, a number parsed from the text, or the raw text when parsing
	 * fails.
	 */
	private Object object = null;
	/**
	 * Default id for callbacks; setCallback(int, ...) can replace it with a caller-chosen one.
	 */
	private int id = this.hashCode();

	private CallbackHBTextField callback = null;

	public HBTextField() {
		this(null, "Field", TYPE_STRING, false, true, false);
	}

	// constructor with type
	public HBTextField(int type, boolean validationIsOn) {
		this(null, "Field", type, validationIsOn, true, false);
	}

	// constructor with name
	public HBTextField(String fieldName, int type, boolean validationIsOn) {
		this(null, fieldName, type, validationIsOn, true, false);
	}

	// constructor with name and type
	public HBTextField(String fieldName, int type, boolean validationIsOn, boolean requireValue) {
		this(null, fieldName, type, validationIsOn, false, requireValue);
	}

	// object only
	public HBTextField(Object object, boolean validationIsOn) {
		this(object, "Field", TYPE_STRING, validationIsOn, true, false);
	}

	// object with type
	public HBTextField(Object object, int type, boolean validationIsOn) {
		this(object, "Field", type, validationIsOn, true, false);
	}

	// object with name and type
	public HBTextField(Object object, String fieldName, int type, boolean validationIsOn) {
		this(object, fieldName, type, validationIsOn, true, false);
	}

	/**
	 * Master constructor. TYPE_EMAIL always forces showMessageBox to false, whatever the argument
	 * says.
	 */
	public HBTextField(Object object, String fieldName, int type, boolean validationIsOn, boolean showMessageBox,
			boolean requireValue) {
		super();
		id = hashCode();
		this.object = object;
		this.fieldName = fieldName;
		this.type = type;
		this.showMessageBox = showMessageBox;
		if (type == TYPE_EMAIL) {
			this.showMessageBox = false;
		}
		this.requireValue = requireValue;
		if (object != null) {
			// validationIsOn is still false at this point, so the validation inside setText does
			// nothing during construction.
			this.setText(object.toString());
		}
		this.setFontSize(20);

		this.validationIsOn = validationIsOn;
		// Every instance gets this listener; setLiveValidation can add a second, separate one.
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				HBTextField.this.validateFieldKeyReleased();
			}
		});

		// The result and any failure of this first check are discarded; it only runs the validator
		// once up front.
		if (validationIsOn) {
			try {
				validateField();
			} catch (ExceptionSaveProblem e) {
			}
		}
		super.addNotify();
		this.requestFocus();
	}

	// TYPE_DOUBLE
	public HBTextField(String fieldNameForTypeDouble, Double min, Double max, boolean requireValue, boolean showMessageBox,
			boolean throwError) {
		// Limits are assigned after the delegated constructor has already validated, so that first
		// check ran without them.
		this(null, fieldNameForTypeDouble, TYPE_DOUBLE, true, showMessageBox, requireValue);
		minDouble = min;
		maxDouble = max;
		this.throwError = throwError;
	}

	// TYPE_LONG
	public HBTextField(String fieldNameForTypeLong, Long min, Long max, boolean requireValue, boolean showMessageBox, boolean throwError) {
		this(null, fieldNameForTypeLong, TYPE_LONG, true, showMessageBox, requireValue);

		minLong = min;
		maxLong = max;
		this.throwError = throwError;
	}

	// TYPE_STRING
	public HBTextField(String fieldNameForTypeString) {
		// Required, no message box, and validation errors thrown.
		this(null, fieldNameForTypeString, TYPE_STRING, true, false, true);
		throwError = true;
	}

	// TYPE_STRING
	public HBTextField(String fieldNameForTypeString, boolean requireValue) {
		this(null, fieldNameForTypeString, TYPE_STRING, true, false, requireValue);
		throwError = true;
	}

	// TYPE_INTEGER
	public HBTextField(String fieldNameForTypeInteger, Integer min, Integer max) {
		// Delegates with requireValue true, showMessageBox false and throwError true.
		this(fieldNameForTypeInteger, min, max, true, false, true);
	}

	// TYPE_INTEGER
	public HBTextField(String fieldNameForTypeInteger, Integer min, Integer max, boolean requireValue, boolean showMessageBox,
			boolean throwError) {
		this(null, fieldNameForTypeInteger, TYPE_INTEGER, true, showMessageBox, requireValue);
		this.min = min;
		this.max = max;
		this.throwError = throwError;
	}

	// TYPE_STRING
	public HBTextField(String fieldNameForTypeString, boolean requireValue, Integer min, Integer max, boolean showMessageBox,
			boolean throwError) {
		// Here min and max are set on a string field; what they limit is decided by
		// Utils.validateString.
		this(null, fieldNameForTypeString, TYPE_STRING, true, showMessageBox, requireValue);
		this.min = min;
		this.max = max;
		this.throwError = throwError;
	}

	/**
	 * Registering a callback also switches validation on. The given id is the one passed back in
	 * valueUpdated.
	 */
	public void setCallback(int id, CallbackHBTextField callback) {
		this.validationIsOn = true;
		this.id = id;
		this.callback = callback;
	}

	public void setCallback(CallbackHBTextField callback) {
		this.validationIsOn = true;
		this.id = this.hashCode();
		this.callback = callback;
	}

	public int getId() {
		return this.id;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		this.requestFocus();
	}

	public void setFontSize(int size) {
		// Keeps the current font family but always resets the style to plain.
		super.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, size));
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setRequiredLengthAsString(Integer requiredLengthAsString) {
		this.requiredLengthAsString = requiredLengthAsString;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public void setMinDouble(Double minDouble) {
		this.minDouble = minDouble;
	}

	public void setMaxDouble(Double maxDouble) {
		this.maxDouble = maxDouble;
	}

	public void setMinLong(Long minLong) {
		this.minLong = minLong;
	}

	public void setMaxLong(Long maxLong) {
		this.maxLong = maxLong;
	}

	public void setShowMessageBox(boolean showMessageBox) {
		this.showMessageBox = showMessageBox;
	}

	public void setThrowError(boolean throwError) {
		this.throwError = throwError;
	}

	public void setRequireValue(boolean requireValue) {
		this.requireValue = requireValue;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Shows a new value, using the formatter when one is set. DateTime values are first turned
	 * into epoch millis, for example for a date formatter. If the formatter rejects the value, the
	 * text becomes an error marker followed by the raw value.
	 */
	public void setObject(Object object) {
		this.object = object;
		if (object != null) {
			Object value = object;
			String s = this.object.toString();
			if (this.formatter != null) {
				try {
					if (value instanceof DateTime) {
						value = ((DateTime) value).getMillis();
					}
					s = this.formatter.format(value);
				} catch (IllegalArgumentException ex) {
					s = "FORMAT ERROR 3 - " + value.toString();
				}
			}
			this.setText(s);
		} else {
			this.setText("");
		}
	}

	@Override
	public void setText(String s) {
		super.setText(s);
		if (s != null) {
			this.setCaretPosition(s.length());
		}
		try {
			validateField(false);
		} catch (ExceptionSaveProblem e) {
		}
	}

	/**
	 * A null index leaves any earlier formatter in place.
	 */
	public void setFormatter(Integer formatIndex) {
		if (formatIndex != null) {
			this.formatter = Utils.getFormatter(formatIndex);
		}
	}

	/**
	 * Runs from the constructor's key listener. It parses first so that `object` matches the text
	 * before validation, then validates with the callback.
	 */
	protected void validateFieldKeyReleased() {
		if (this.validationIsOn) {
			try {
				String s = this.getText();
				this.setObjectFromText(s);
				this.validateField(true);
			} catch (ExceptionSaveProblem e1) {
				if (this.callback != null) {
					this.callback.valueUpdated(this.id, null, false);
				}
			}
		}
	}

	private void setObjectOnly(Object object) {
		this.object = object;
	}

	/**
	 * Parsing only happens for the three numeric types. On a NumberFormatException, `object` holds
	 * the raw string, for example "12a" stays a String in an integer field.
	 */
	private void setObjectFromText(String s) {
		Object o = s;
		try {
			if (type == TYPE_INTEGER) {
				o = Integer.valueOf(s);
			} else if (type == TYPE_DOUBLE) {
				o = Double.valueOf(s);
			} else if (type == TYPE_LONG) {
				o = Long.valueOf(s);
			}
		} catch (NumberFormatException e) {
		}
		this.object = o;
	}

	public Object validateField() throws ExceptionSaveProblem {
		return validateField(false);
	}

	/**
	 * Dispatches on type. When the callback flag is set and a callback exists, the callback gets
	 * (id, result, true) even when the result is null.
	 */
	public Object validateField(boolean doCallback) throws ExceptionSaveProblem {
		Object o = null;
		if (this.validationIsOn) {
			if (type == TYPE_STRING) {
				o = validateString();
			} else if (type == TYPE_INTEGER) {
				o = validateInteger();
			} else if (type == TYPE_DOUBLE) {
				o = validateDouble();
			} else if (type == TYPE_LONG) {
				o = validateLong();
			} else if (type == TYPE_EMAIL) {
				o = validateEmail();
			} else if (type == TYPE_PHONE_NUMBER) {
				o = validatePhoneNumber();
			}
			if (doCallback && this.callback != null) {
				this.callback.valueUpdated(this.id, o, true);
			}
		}
		return o;
	}

	public Long validatePhoneNumber() throws ExceptionSaveProblem {
		// When auto-clean is on, non-digits are stripped before validating. For example "555-12
		// 34" becomes "5551234" and is written back.
		if (autoClean) {
			String txt = this.getText();
			txt = Utils.numericOnly(txt, "");
			// setText validates again, so only update when cleaning changed something
			if (txt != null && !txt.equals(this.getText())) {
				this.setText(txt);
			}
		}
		return Utils.validatePhoneNumber(this, requireDashes);
	}

	public String validateEmail() throws ExceptionSaveProblem {
		return Utils.validateEmail(this);
	}

	public String validateString() throws ExceptionSaveProblem {
		return Utils.validateString(this);
	}

	/**
	 * Only the integer validator receives this flag.
	 */
	boolean logEverthing = false;

	public void logValidation() {
		logEverthing = true;
	}

	public Integer validateInteger() throws ExceptionSaveProblem {
		return Utils.validateInteger(this, logEverthing);
	}

	public Double validateDouble() throws ExceptionSaveProblem {
		return Utils.validateDouble(this);
	}

	public Long validateLong() throws ExceptionSaveProblem {
		return Utils.validateLong(this);
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		try {
			if (this.validationIsOn) {
				Object o = validateField(false);
				if (o == null) {
					throw new ExceptionSaveProblem("");
				}
			}
			this.setColorSchemeValid();
		} catch (ExceptionSaveProblem e1) {
			this.setColorSchemeError();
		}
	}

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		try {
			if (this.validationIsOn) {
				Object o = validateField(false);
				if (o == null) {
					throw new ExceptionSaveProblem("");
				}
			}
			this.setColorSchemeValid();
		} catch (ExceptionSaveProblem e1) {
			this.setColorSchemeError();
		}
	}

	/**
	 * Colors the caller chose, kept so the valid scheme can restore them after an error scheme.
	 */
	private Color colorForeground = null;
	private Color colorBackground = null;

	@Override
	public void setForeground(Color colorForeground) {
		
		if (this.loggingColors) {
			LOGGER.info(this.fieldName + " | " + "Current Foreground = " + Utils.getNameOfColor(this.getForeground())
					+ " | New Foreground = " + Utils.getNameOfColor(colorForeground) + " | Value = " + this.getText());
		}
		this.colorForeground = colorForeground;
		super.setForeground(this.colorForeground);
		logColors();
	}

	@Override
	public void setBackground(Color colorBackground) {
		if (this.loggingColors) {
			LOGGER.info(this.fieldName + " | " + "Current Background = " + Utils.getNameOfColor(this.getBackground())
					+ " | New Background = " + Utils.getNameOfColor(colorBackground) + " | Value = " + this.getText());
		}
		this.colorBackground = colorBackground;
		super.setBackground(this.colorBackground);
		if (colorBackground != null) {
			if (colorBackground.equals(Constants.RED) || colorBackground.equals(Constants.YELLOW)
					|| colorBackground.equals(Constants.GREEN)) {
				this.setForeground(Color.WHITE);
			}
		}
		logColors();
	}

	boolean loggingColors = false;

	public void turnOnColorLogging() {
		this.loggingColors = true;
	}

	private void logColors() {
		if (this.loggingColors) {
			LOGGER.info(this.fieldName + " | " + "Background = " + Utils.getNameOfColor(this.colorBackground) + " | "
					+ "Foreground = " + Utils.getNameOfColor(this.colorForeground) + " | Value = " + this.getText());
		}
	}

	/**
	 * Uses the super setters so the remembered colors are not overwritten. When nothing is
	 * remembered, it falls back to black on white when editable, or the primary color on dark gray
	 * when disabled or read-only. The border always takes the resulting foreground color.
	 */
	public void setColorSchemeValid() {
		if (this.isEnabled() && this.isEditable()) {
			if (this.colorForeground != null) {
				super.setForeground(this.colorForeground);
			} else {
				super.setForeground(Color.BLACK);
			}
			if (this.colorBackground != null) {
				super.setBackground(this.colorBackground);
			} else {
				super.setBackground(Color.WHITE);
			}
		} else {
			// Disabled or read-only
			if (this.colorForeground != null) {
				super.setForeground(this.colorForeground);
			} else {
				super.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			}
			if (this.colorBackground != null) {
				super.setBackground(this.colorBackground);
			} else {
				super.setBackground(Color.DARK_GRAY);
			}
		}
		super.setBorder(new LineBorder(this.getForeground(), 1));
		logColors();
	}

	/**
	 * Leaves the remembered colors untouched, so a later setColorSchemeValid brings the caller's
	 * colors back.
	 */
	public void setColorSchemeError() {
		if (this.isEnabled() && this.isEditable()) {
			super.setForeground(Utils.DATA_BAD_FOREGROUND);
			super.setBackground(Utils.DATA_BAD_BACKGROUND);
		} else {
			super.setBackground(Color.DARK_GRAY);
			super.setForeground(Utils.DATA_BAD_BACKGROUND);
		}
		super.setBorder(new LineBorder(this.getForeground(), 1));
		logColors();
	}

	public void turnOffAutoValidation() {
		validationIsOn = false;
	}

	public void turnOnAutoValidation() {
		validationIsOn = true;
	}

	public boolean isShowingMessageBox() {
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
	 * Adds a listener that validates without the callback on each key release, and turns message
	 * boxes off.
	 */
	public void setLiveValidation() {
		this.addKeyListener(keyListener );
		this.showMessageBox = false;
	}

	private KeyListener keyListener = new KeyListener() {
		
		@Override
		public void keyTyped(KeyEvent e) {
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
			// The component is cast only after the type check, but the result is stored on this
			// field.
			if (e.getComponent() instanceof HBTextField) {
				HBTextField t =  (HBTextField) e.getComponent();
				try {
					Object o = t.validateField();
					// When validation fails, nothing is stored and `object` keeps its previous
					// value.
					HBTextField.this.setObjectOnly(o);
				} catch (ExceptionSaveProblem e1) {
				}
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
		}
	};


	/**
	 * Returns null unless `object` is an HBObject; the instanceof check alone already rules out
	 * null.
	 */
	public Integer getObjectInLabelHBObjectId() {
		Integer id = null;
		if (object != null && object instanceof HBObject) {
			HBObject hbo = (HBObject) this.object;
			id = hbo.getId();
		}
		return id;
	}

	public void highlightContentsWhenGainingFocusListener() {
		this.addFocusListener(new SelectAllTextFocusAdapter(this));
	}

	private boolean autoClean = false;
	/**
	 * Once set, auto-clean stays on; nothing in this class turns it off.
	 */
	public void setAutoClean() {
		autoClean = true;
		
	}

	private boolean requireDashes = false;
	
	/**
	 * Passed to Utils.validatePhoneNumber on every phone validation.
	 */
	public void setRequireDashes() {
		requireDashes = true;
	}

	/**
	 * Compares the validated string, not the raw text. A validation failure or a null result gives
	 * false.
	 */
	public boolean isValue(String value) {
		boolean isValue = false;
		String s = null;
		try {
			s = this.validateString();
		} catch (ExceptionSaveProblem e) {
		}
		if (s != null && s.equals(value)) {
			isValue = true;
		}
		return isValue;
	}	
	
	/**
	 * Red marks a match and green a mismatch, the opposite of isValue(value, changeBackground).
	 */
	public boolean redIfValue(String value) {
		boolean isValue = isValue(value);
		if (isValue) {
			this.setBackground(Constants.RED);
		} else {
			this.setBackground(Constants.GREEN);
		}
		return isValue;
	}
	
	/**
	 * Green marks a match and red a mismatch. Any listed background also forces a white
	 * foreground.
	 */
	public boolean isValue(String value, boolean changeBackground) {
		boolean isValue = isValue(value);
		if (isValue) {
			this.setBackground(Constants.GREEN);
		} else {
			this.setBackground(Constants.RED);
		}
		return isValue;
	}
	
	/**
	 * True only when validateString returns non-null without throwing. This holds whatever the
	 * field's type is.
	 */
	public boolean hasValue() {
		boolean hasValue = false;
		String s = null;
		try {
			s = this.validateString();
		} catch (ExceptionSaveProblem e) {
		}
		if (s != null) {
			hasValue = true;
		}		
		return hasValue;
	}

	/**
	 * Colors the field green when it has a value and red otherwise, then returns the result of a
	 * fresh hasValue check.
	 */
	public boolean hasValue(boolean changeBackground) {
		boolean hasValue = hasValue();
		if (hasValue) {
			this.setBackground(Constants.GREEN);
		} else {
			this.setBackground(Constants.RED);
		}
		return hasValue();
	}	
}
