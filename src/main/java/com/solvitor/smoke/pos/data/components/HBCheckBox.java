package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBCheckBox extends JCheckBox {

	private static final long serialVersionUID = -282552180840133664L;

	protected static final Logger LOGGER = LogManager.getLogger();
	
	private String fontName = HBLNFSettings.SYSTEM_FONT_TYPE_SPACED;
	private int fontSize = 12;
	private Integer idForCheckbox = null;
	private String propertyName = null;

	
	public HBCheckBox( String text ) {
		this( text, false );
	}
	
	
	public HBCheckBox( String text, boolean useSecondaryFont ) {
		
		super();
		
		//Set the action command for set actions
		super.setActionCommand( text );

		//Wrap the text in html
		if ( !text.contains( "<html>" ) ) {
			text = "<html>" + text + "</html>";
		}
		// The placeholder is used as a regex by replaceAll; it contains no special characters, so
		// it matches literally.
		if ( text.contains( "-- SYSTEM NAME --" ) ) {
			text = text.replaceAll( "-- SYSTEM NAME --", SMoKEMetaData.getSystemName() );
		}

		LOGGER.info( text );
		super.setText( text );

		//Set with a little more color
		setBackground( HBLNFSettings.SYSTEM_COLOR_BASE );
		setForeground( HBLNFSettings.SYSTEM_COLOR_ACCENT );

		//Use secondary font
		if ( useSecondaryFont ) { 
			// The secondary font is applied first, and updateFont() then runs a second time; this
			// is harmless.
			changeToSecondaryFont();
		}
		
		updateFont();
	}
	
	
	/**
	 * Binds the checkbox to a property, selected by default if the property is missing.
	 */
	public void setProperty( String propertyName ) {
		setProperty( propertyName, true );
	}
	
	
	/**
	 * Binds the checkbox to a property and saves it whenever the checkbox is toggled.
	 */
	public void setProperty( String propertyName, boolean defaultValueIfPropertyIsMissing ) {
		this.propertyName = propertyName;

		boolean selected = defaultValueIfPropertyIsMissing;
		Boolean b = SMoKEProperties.getBooleanValueIfMissingNullNoException( this.propertyName );
		if ( null != b ) {
			selected = b;
		}

		setSelected( selected );
		
		// Each call adds another listener, so binding twice saves the property twice on every
		// toggle.
		addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e ) {
				save();
			}
		});
	}


	/**
	 * Saves the data into the system properties.
	 */
	public void save() {
		// When no property is bound, this does nothing.
		if ( this.propertyName != null ) {
			SMoKEProperties.setValue( this.propertyName, Boolean.valueOf( isSelected() ) );
		}
	}
	
	
	/**
	 * This constructor skips the text, colors and font setup done by the text constructors.
	 */
	public HBCheckBox( boolean selected ) {
		super();
		setSelected( selected );	//Boolean Configurations
	}

	
	/**
	 * Updates the current font.
	 */
	private void updateFont() {
		setFont( new Font( fontName, Font.PLAIN, fontSize ) );
	}
	
	
	/**
	 * @param fontSize the fontSize to set
	 */
	public void setFontSize( int fontSize ) {
		this.fontSize = fontSize;
		updateFont();
	}
	
	
	//Secondary font
	public void changeToSecondaryFont() {
		fontName = HBLNFSettings.SYSTEM_FONT_NORMAL;
		updateFont();
	}


	/**
	 * @param idForCheckbox
	 */
	public void setIdForCheckbox( Integer idForCheckbox ) {
		this.idForCheckbox = idForCheckbox;
	}
	
	/**
	 * @return
	 */
	public Integer getIdForCheckbox() {
		return idForCheckbox;
	}

	public void setActionCommand( Integer actionCommand ) {
		super.setActionCommand(  String.valueOf( actionCommand ) );
	}

	/**
	 * Returns the action command as an integer, or null if it is not one.
	 */
	public Integer getActionCommandInteger() {
		Integer acInt = null;
		String ac = super.getActionCommand();
		try {
			// Returns null for a null action command as well, because parseInt throws
			// NumberFormatException on null.
			acInt = Integer.parseInt( ac );
		} catch ( NumberFormatException nfe ) {} //If String is not an int
		return acInt;
	}


	/**
	 * @return
	 */
	public Boolean isSelectedNullIfNotSelected() {
		// Gives null rather than false when unselected, so callers can drop the value instead of
		// storing false.
		Boolean b = null;
		if ( isSelected() ) {
			b = true; 
		}
		return b;
	}

	
}
