/*
 * Builds a fixed-size main-menu button for one product type from a GuiMenuProductType. The
 * constructor copies the data's image and name, then init calls setup. setup restyles the whole
 * button from the stored data: font, colors, size, action command, an icon loaded from the data's
 * image path, and an HTML caption. updateGuiMenu swaps in new data and runs setup again.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.data.item.GuiMenuProductType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main menu button for a product type.
 */
public class HBButtonMainMenuProductType extends JButton {

	private static final long serialVersionUID = 4463519604627012943L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Read by every styling step in setup, so it must be set before setup runs.
	 */
	private GuiMenuProductType guiData = null;
	
	
	/**
	 * Creates the button from the given menu data.
	 */
	public HBButtonMainMenuProductType( GuiMenuProductType guiData ) {
		super();
		
		//Set values
		if ( null != guiData ) {
			this.guiData = guiData;
			if ( null != this.guiData.getImage() ) {
				super.setIcon( this.guiData.getImage() );
			}
			if ( null != this.guiData.getName() ) {
				// Provisional: setup, called next through init, always replaces this text and
				// clears the icon when the data has no image path.
				super.setText( this.guiData.getName() );
			}
		}

		init();
	}
	
	
	/**
	 * Applies the configuration and registers the action listener.
	 */
	private void init() {

		//Add formatting
		setup();

		//Set as enabled
		setEnabled( true );
		
		addActionListener( new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e ) {
				//Intentionally does nothing
			}
		});
		
	}
	

	/**
	 * Sets the current configurations.
	 */
	public void setup() {

		//Alignment Configurations
		setHorizontalTextPosition( SwingConstants.CENTER );
		setVerticalTextPosition( SwingConstants.BOTTOM );

		//Text Configurations
		setFont( new Font( HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, guiData.getFontSize() ) );

		//Border
		setBorder( new LineBorder( Color.BLACK, 5 ) );
		
		//Default Color Palette
		setForeground( guiData.getFontColor() );
		setBackground( guiData.getBackgroundColor() );

		//Set name
		setName( String.valueOf( guiData.getName() ) );
		
		//Action command
		setActionCommand( guiData.getActionCommand() );
		
		//Sizing Configurations
		setMaximumSize( new Dimension( 165, 165 ) );
		setPreferredSize( new Dimension( 165, 165 ) );

		//Load image from the configured path
		String imagePath = guiData.getImagePath();	
		if ( imagePath != null ) {
			
			File icon = new File( imagePath );
			LOGGER.debug( "Loading icon for " + guiData.getCaptionForButton() );

			if ( !( icon.exists() ) ) {
				LOGGER.error( "System failed to load picture for item @ " + icon.getAbsolutePath() );
				//Retry one directory up
				LOGGER.error( "Updating the path to not go up a directory" );
				// Rewrites every "./" to "../", so "./images/a.png" becomes "../images/a.png"; the
				// second check is only logged, and the icon is built from this path either way.
				imagePath = imagePath.replace( "./", "../" );
				icon = new File( imagePath );

				if ( !( icon.exists() ) ) {
					LOGGER.error( "System failed to load picture for item @ " + icon.getAbsolutePath() );
				} else {
					LOGGER.trace( "Located the picture @ " + icon.getAbsolutePath() );
				}

			} else {
				LOGGER.trace( "Located the picture @ " + icon.getAbsolutePath() );
			}

			// Set chosen picture
			ImageIcon picture = new ImageIcon( icon.getAbsolutePath() );

			int height = picture.getIconHeight();
			int width = picture.getIconWidth();

			// ImageIcon reports a negative size when the image did not load; the button then keeps
			// its earlier icon and the data's background, otherwise the background turns white.
			if ( height < 0 || width < 0 ) {
				LOGGER.error( "System failed to load picture for item. Size was less than zero.  " );
				LOGGER.error( "Path: " + icon.getAbsolutePath() );
			} else {
				setIcon( picture );
				setBackground( Color.WHITE );
			}

		} else {
			setIcon( null );
		}
		

		//Set text
		String html = guiData.getCaptionForButton();
		if ( null!=html ) {
			html = html.replace( "\n", "<br>" );
			// A caption "Cola\nZero" becomes "<html><center>Cola<br>Zero</html>", shown as two
			// centred lines.
			html = "<html><center>" + html + "</html>";
			setText( html );
		} else {
			setText( "" );
		}

	}


	/**
	 * @param guiData
	 */
	public void updateGuiMenu( GuiMenuProductType guiData ) {
		// setup adds no listeners, so repeated updates only restyle the button and keep the single
		// listener from init.
		this.guiData = guiData;
		setup();
	}
}
