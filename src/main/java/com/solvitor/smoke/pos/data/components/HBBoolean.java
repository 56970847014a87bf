/*
 * Wraps a nullable Boolean as a table cell value that shows as text and as a background color.
 * toString picks one of three strings for true, false or null: the defaults, strings passed in, or
 * all three set to objectForDisplay's text. getBackgroundColor picks one of three colors the same
 * way, and the flip flag swaps the true and false colors. The delegating constructors all end in
 * the four-argument one, and those taking explicit strings apply them afterwards, so explicit
 * strings win over objectForDisplay text. compareTo orders by value first and then by the
 * displayed text.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;

import java.awt.Color;
import java.util.Vector;

import org.apache.commons.lang3.BooleanUtils;

public class HBBoolean extends HBObject implements Comparable<HBBoolean>
{
	/**
	 * Derived from the identity hash of the class object, so it stays fixed within one JVM run but
	 * is not a stable stored value.
	 */
	public static final int MDI_BASIC = HBBoolean.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	protected Boolean b = null;	
	//if used this text will be the output instead of TRUE or FALSE
	//works best with FlipRedAndGreen
	protected Object objectForDisplay = null;
	private boolean flipRedAndGreen = false; 
	
	//initialized with default values
	private String trueString = BooleanUtils.toStringYesNo(true).toUpperCase();
	private String falseString = BooleanUtils.toStringYesNo(false).toUpperCase();
	private String nullString = "??";
	
	public HBBoolean(Boolean b)
	{
		this(b, null, false, false);
	}
	
	public HBBoolean(Boolean b, String trueString, String falseString, String nullString)
	{
		// objectForDisplay is null here, so the true flag has no effect and the strings come only
		// from the call below.
		this(b, null, true, false);
		setTrueFalseNullStrings(trueString, falseString, nullString);
	}
	
	public HBBoolean(Boolean b, Object objectForDisplay)
	{
		this(b, objectForDisplay, true, false);
	}
	
	public HBBoolean(Boolean b, Object objectForDisplay, boolean flipRedAndGreen)
	{
		this(b, objectForDisplay, true, flipRedAndGreen);
	}
	
	public HBBoolean(Boolean b, Object objectForDisplay, boolean flipRedAndGreen, String trueString, String falseString, String nullString)
	{
		this(b, objectForDisplay, true, flipRedAndGreen);
		setTrueFalseNullStrings(trueString, falseString, nullString);
	}
	
	public HBBoolean(Boolean b, boolean flipRedAndGreen, String trueString, String falseString, String nullString)
	{
		this(b, null, true, flipRedAndGreen);
		setTrueFalseNullStrings(trueString, falseString, nullString);
	}
	
	public HBBoolean(Boolean b, Object objectForDisplay, Boolean useObjectToStringDisplay, boolean flipRedAndGreen)
	{
		this.b = b;	
		this.objectForDisplay = objectForDisplay;
		this.flipRedAndGreen = flipRedAndGreen;
		// When the flag is set and an object is given, all three strings become the same text, so
		// the text no longer shows the value and only the color tells true from false.
		if (useObjectToStringDisplay && (objectForDisplay != null))
		{
			this.trueString = objectForDisplay.toString();
			this.falseString = objectForDisplay.toString();
			this.nullString = objectForDisplay.toString();
		}
	}
	
	public void setTrueFalseNullStrings(String string)
	{
		this.trueString = string;
		this.falseString = string;
		this.nullString = string;
	}
	
	public void setTrueFalseNullStrings(String trueString, String falseString, String nullString)
	{
		this.trueString = trueString;
		this.falseString = falseString;
		this.nullString = nullString;
	}
	
	public boolean getBoolean(boolean defaultIfNull)
	{
		// A null value returns defaultIfNull rather than being unboxed.
		if (this.b == null)
		{
			return defaultIfNull;
		}
		return this.b;
	}
	
	public Boolean isTrue()
	{
		return this.b;
	}
	
	public boolean isNull()
	{
		return this.b == null;
	}
	
	public void setBoolean(Boolean b)
	{
		this.b = b;
	}
	
	public void toggle()
	{
		// A null value counts as false here, so the first toggle of an unset value gives true.
		if(this.b == null)
		{
			this.b = true;
		}else
		{
			this.b = !this.b;
		}
	}
	
	@Override
	public int compareTo(HBBoolean o)
	{
		// Non-null values sort before null ones, and a null argument sorts before this; e.g.
		// this.b=true with o.b=null gives -1.
		int result = 0;
		if(o == null)
		{
			result = 1;
		}else if(o.b == null && this.b == null)
		{
			result = 0;
		}else if(o.b == null)
		{
			result = -1;
		}else if(this.b == null)
		{
			result = 1;
		}else if(this.b.equals(o.b))
		{
			// Equal values fall back to the displayed strings, so two true cells with different
			// labels still get a definite order.
			result = this.toString().compareTo(o.toString());
		}else
		{
			// Boolean ordering puts false before true.
			result = this.b.compareTo(o.b);
		}
		return result;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// The metadata index is not read; the cell always contributes just itself.
		Vector<Object> v = new Vector<>();
		v.add(this);
		return v;
	}
	
	@Override
	public String toString()
	{
		if(this.b == null)
		{
			return this.nullString;
		}else if (this.b)
		{
			return this.trueString;
		}else
		{
			return this.falseString;
		}
	}
	
	public void flipRedAndGreen()
	{
		this.flipRedAndGreen = true;
	}
	
	private Color nullColor = Constants.YELLOW;
	public void setNullColor(Color c)
	{
		this.nullColor = c;
	}
	
	private Color falseColor = Constants.RED;
	private Color trueColor = Constants.GREEN;
	
	public void setFalseColor(Color color)
	{
		this.falseColor = color;
	}
	
	public void setTrueColor(Color color)
	{
		this.trueColor = color;
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// A null value keeps nullColor; flipping only swaps which of the other two colors true and
		// false get, e.g. a flipped true shows falseColor, red by default.
		Color c = this.nullColor;
		if(this.b != null)
		{
			if(this.flipRedAndGreen)
			{
				if(this.b)
				{
					c = this.falseColor;
				}else
				{
					c = this.trueColor;
				}
			}else
			{
				if(this.b)
				{
					c = this.trueColor;
				}else
				{
					c = this.falseColor;
				}
			}
		}
		return c;
	}
}
