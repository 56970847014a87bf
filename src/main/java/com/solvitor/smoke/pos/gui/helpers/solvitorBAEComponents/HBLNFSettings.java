/*
 * Holds the point-of-sale look and feel as shared static state: colors, fonts, and the login
 * button's two font sizes and logo path. initialize reads overrides from SMoKEProperties and loads
 * two font files from ./data/font/. Whenever a property is missing or unusable, or a font file
 * cannot be read, it falls back to the built-in defaults. getFont and getFontBarcode call
 * initialize themselves, so the fonts load lazily on first use. The setters and the
 * increase/decrease methods change values in memory only; save writes the font sizes, logo path
 * and three colors back through SMoKEProperties.setValue.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SMoKEProperty;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//LNF Look and Feel Settings
public class HBLNFSettings {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Built-in palette; only solvitorTeal is used here, as the starting primary color before
	 * properties are read.
	 */
	private static final Color solvitorTeal = new Color(0, 128, 128);
	private static final Color bluegray = new Color(89, 101, 119);
	private static final Color lightgray = new Color(153, 154, 155);

	/**
	 * Set after the first initialize call whatever its outcome, so a font that failed to load is
	 * not retried on later calls.
	 */
	private static boolean initComplete = false;

	/**
	 * Caption line sizes in px; properties replace them in initialize, and the increase/decrease
	 * methods change them by one.
	 */
	private static int loginButtonFontSizeLine1 = 35;
	private static int loginButtonFontSizeLine2 = 10;
	/**
	 * Stays null until initialize picks either a configured logo file that exists or the default
	 * path.
	 */
	private static String loginButtonImagePath = null;

	/**
	 * Public and mutable so components read them directly; initialize and the set methods replace
	 * them.
	 */
	public static Color SYSTEM_COLOR_BASE = Color.DARK_GRAY;
	public static Color SYSTEM_COLOR_ACCENT = Color.WHITE;
	public static Color SYSTEM_COLOR_PRIMARY = solvitorTeal;

	public static String SYSTEM_FONT_NORMAL = "Tahoma";
	public static String SYSTEM_FONT_TYPE_SPACED = "Consolas";

	public static Font FONT_11 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 11);
	public static Font FONT_14 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 14);
	public static Font FONT_18 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 18);
	public static Font FONT_24 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 24);
	public static Font FONT_30 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 30);
	public static Font FONT_35 = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 35);

	/**
	 * Both alias the same Font instance as FONT_35.
	 */
	public static Font FONT_BUTTONS = FONT_35;
	public static Font FONT_COMBOBOX = FONT_35;

	public static Font FONT_TABLE = new Font(SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20);
	public static Font FONT_TABLE_BOLD = new Font(SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20);
	public static Font FONT_TABLE_SMALL = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 14);

	public static Font FONT_TABS = new Font(SYSTEM_FONT_NORMAL, Font.BOLD | Font.ITALIC, 36);

	/**
	 * These stay null when their font file is missing or malformed; getFont and getFontBarcode
	 * then fall back to Tahoma.
	 */
	public static Font FONT_HB = null;
	public static Font FONT_BARCODE = null;

	/**
	 * Can be called repeatedly; only the first call reads properties and font files.
	 */
	public static void initialize() {
		if (!initComplete) {

			String fontPath = "./data/font/";
			String fontHB = fontPath + "GILL SANS ULTRA BOLD.TTF";
			fontHB = fontPath + "GATWICK_BOLD.OTF";
			String fontBarcode = fontPath + "EAN-13.TTF";

			File fontFileHB = new File(fontHB);
			File fontFileBarcode = new File(fontBarcode);
			try {
				// Loaded once at 99pt; getFont derives every other size from this instance.
				float size = 99f;
				FONT_HB = Font.createFont(Font.TRUETYPE_FONT, fontFileHB).deriveFont(size);
			}
			catch (FontFormatException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				// A read failure leaves FONT_HB null and logs the absolute path that was tried.
				LOGGER.error(e.getMessage());
				LOGGER.error("Could not find SolvitorBAE Font: " + fontFileHB.getAbsolutePath());
			}

			try {
				float size = 13f;
				FONT_BARCODE = Font.createFont(Font.TRUETYPE_FONT, fontFileBarcode).deriveFont(size);
			}
			catch (FontFormatException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				LOGGER.error(e.getMessage());
				LOGGER.error("Could not find SolvitorBAE Barcode Font: " + fontFileBarcode.getAbsolutePath());
			}

			// Each color keeps its current value when its property is absent.
			SYSTEM_COLOR_ACCENT = loadColor("color_rgb_accent", SYSTEM_COLOR_ACCENT);
			SYSTEM_COLOR_BASE = loadColor("color_rgb_base", SYSTEM_COLOR_BASE);
			SYSTEM_COLOR_PRIMARY = loadColor("color_rgb_primary", SYSTEM_COLOR_PRIMARY);

			try {
				SMoKEProperty prop = SMoKEProperties.getProperty("gui_login_button_logo");
				if (null != prop) {
					String path = prop.getValue();
					if (null != path) {
						File f = new File(path);
						LOGGER.info("STORE LOGO PATH = " + f.getAbsolutePath());
						// Only a path to an existing file is accepted; otherwise
						// loginButtonImagePath stays null and the default below is used.
						if (f.exists()) {
							loginButtonImagePath = path;
						}
					}
					else {
						LOGGER.error("STORE LOGO PATH NOT FOUND! PROPERTY NAME: gui_login_button_logo");
					}
				}
			}
			catch (ExceptionPropertyMissing missing) {
				// The property is missing; the default is used below.
			}

			// If loginButtonImagePath is still null, no usable logo is configured,
			// so the default logo is set and stored:
			if (loginButtonImagePath == null) {
				loginButtonImagePath = ".\\data\\images\\misc\\toroLogin.png";
				// Writing the default back means save and later reads see a non-empty logo
				// property.
				SMoKEProperties.setValue("gui_login_button_logo", loginButtonImagePath);
			}

			try {
				SMoKEProperty prop = SMoKEProperties.getProperty("gui_login_button_font_size_line_1");
				if (null != prop) {
					try {
						// Example: a value of "abc" throws NumberFormatException and the size
						// stays 35.
						HBLNFSettings.loginButtonFontSizeLine1 = Integer.parseInt(prop.getValue());
					}
					catch (NumberFormatException e) {
						// The parsing of the property value failed.
						// We keep the default value.
					}
				}
			}
			catch (ExceptionPropertyMissing missing) {
				// The property is missing; we keep the default value.
			}

			try {
				SMoKEProperty prop = SMoKEProperties.getProperty("gui_login_button_font_size_line_2");
				if (null != prop) {
					try {
						HBLNFSettings.loginButtonFontSizeLine2 = Integer.parseInt(prop.getValue());
					}
					catch (NumberFormatException e) {
						// The parsing of the property value failed.
						// We keep the default value.
					}
				}
			}
			catch (ExceptionPropertyMissing missing) {
				// The property is missing; we keep the default value.
			}
		}

		initComplete = true;
	}

	// Falls back to the given default when the property is not set.
	private static Color loadColor(String propertyName, Color defaultColor) {
		try {
			SMoKEProperty prop = SMoKEProperties.getProperty(propertyName);
			if (null == prop) {
				return defaultColor;
			}
			return Utils.parseToColor(prop.getValue());
		}
		catch (ExceptionPropertyMissing missing) {
			return defaultColor;
		}
	}

	/**
	 * Builds the HTML caption of the login button: a first line and a smaller
	 * second line in the configured font sizes, followed by a "Powered by" line
	 * that is white on dark backgrounds and black otherwise.
	 * 
	 * @return the HTML caption
	 */
	public static String getLoginCaption() {
		String solvitorColor = "black";
		// Example: Color.DARK_GRAY is 64+64+64 = 192, so the text stays black; pure black sums to
		// 0 and switches it to white.
		int backgroundRGBTotal = SYSTEM_COLOR_BASE.getRed() + SYSTEM_COLOR_BASE.getGreen() + SYSTEM_COLOR_BASE.getBlue();
		//Test if it is too dark.
		if (backgroundRGBTotal < 110) {
			solvitorColor = "white";
		}

		// Sizes are read at call time, so changes from the increase/decrease methods show on the
		// next caption built.
		String caption = "<html><center><span style='font-size:" + loginButtonFontSizeLine1 + "px'>Login to Start Transaction" + "<br><span style='font-size:" + loginButtonFontSizeLine2 + "px'>"
				+ "Click here or press the enter key." + "<span style='font-size:25px; color:" + solvitorColor + "'>" + "<br><br>" + "Powered by " + SMoKEMetaData.getSystemName() + "</html>";
		return caption;
	}

	public static int getFontSizeLine1() {
		return HBLNFSettings.loginButtonFontSizeLine1;
	}

	public static int getFontSizeLine2() {
		return HBLNFSettings.loginButtonFontSizeLine2;
	}

	/**
	 * These four change the size by one px in memory; call save to keep the new value.
	 */
	public static void decreaseFontSizeLine1() {
		loginButtonFontSizeLine1--;
	}

	public static void increaseFontSizeLine1() {
		loginButtonFontSizeLine1++;
	}

	public static void decreaseFontSizeLine2() {
		loginButtonFontSizeLine2--;
	}

	public static void increaseFontSizeLine2() {
		loginButtonFontSizeLine2++;
	}

	public static String getImagePath() {
		return loginButtonImagePath;
	}

	/**
	 * Unlike initialize, this does not check that the file exists.
	 */
	public static void setImagePath(String imagePath) {
		loginButtonImagePath = imagePath;
	}

	public static void setBase(Color backgroundColor) {
		SYSTEM_COLOR_BASE = backgroundColor;
	}

	/**
	 * HBLabel.DEFAULT_FONT_COLOR keeps the accent it captured when HBLabel was loaded and does not
	 * follow this change.
	 */
	public static void setAccent(Color accentColor) {
		SYSTEM_COLOR_ACCENT = accentColor;
	}

	public static void setPrimary(Color primaryColor) {
		SYSTEM_COLOR_PRIMARY = primaryColor;
	}

	/**
	 * Writes all six settings even if unchanged, using the same property names initialize reads.
	 */
	public static void save() {
		SMoKEProperties.setValue("gui_login_button_font_size_line_1", String.valueOf(HBLNFSettings.loginButtonFontSizeLine1));
		SMoKEProperties.setValue("gui_login_button_font_size_line_2", String.valueOf(HBLNFSettings.loginButtonFontSizeLine2));
		SMoKEProperties.setValue("gui_login_button_logo", loginButtonImagePath);

		SMoKEProperties.setValue("color_rgb_base", Utils.parseToRGB(HBLNFSettings.SYSTEM_COLOR_BASE));
		SMoKEProperties.setValue("color_rgb_accent", Utils.parseToRGB(HBLNFSettings.SYSTEM_COLOR_ACCENT));
		SMoKEProperties.setValue("color_rgb_primary", Utils.parseToRGB(HBLNFSettings.SYSTEM_COLOR_PRIMARY));
	}

	public static Font getFont(float size) {
		initialize();
		if (FONT_HB == null) {
			// The size is truncated, for example 24.7f becomes 24.
			int sizeInt = (int) size;
			return new Font("Tahoma", FONT_BARCODE.PLAIN, sizeInt);
		}

		// Derives from the 99pt instance each call, so every caller gets its own Font.
		return FONT_HB.deriveFont(size);
	}

	public static Font getFontBarcode() {
		initialize();
		if (FONT_BARCODE == null) {
			return new Font("Tahoma", Font.PLAIN, 13);
		}
		// Returns the shared 13pt instance, not a copy.
		return FONT_BARCODE;
	}

}
