/*
 * Holds the shared look-and-feel state for the point-of-sale screens as static fields: system
 * colours, fixed Tahoma and Consolas fonts, two fonts loaded from files, and the login button's
 * logo path and two caption font sizes. initialize() fills these once from font files and
 * properties, and getFont and getFontBarcode call it themselves, so the file fonts are loaded on
 * first use. The colour setters, the size increase and decrease methods and setImagePath change
 * only the in-memory values. save() writes them back under the same property keys that
 * initialize() reads.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBLNFSettings {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final Color solvitorTeal = new Color(0, 128, 128);
    private static final Color bluegray = new Color(89, 101, 119);
    private static final Color lightgray = new Color(153, 154, 155);
    /**
     * Set at the end of initialize(). Once it is true, later calls skip all loading, so property
     * changes made afterwards are not reread into these fields.
     */
    private static boolean initComplete = false;
    private static int loginButtonFontSizeLine1 = 35;
    private static int loginButtonFontSizeLine2 = 10;
    /**
     * Stays null until initialize() resolves a logo or setImagePath is called;
     * getImageForLoginButton then substitutes the default logo.
     */
    private static String loginButtonImagePath = null;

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
    public static Font FONT_BUTTONS = FONT_35;
    public static Font FONT_COMBOBOX = FONT_35;
    public static Font FONT_TABLE = new Font(SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 20);
    public static Font FONT_TABLE_BOLD = new Font(SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 20);
    public static Font FONT_TABLE_SMALL = new Font(SYSTEM_FONT_NORMAL, Font.PLAIN, 14);
    public static Font FONT_TABS = new Font(SYSTEM_FONT_NORMAL, Font.BOLD | Font.ITALIC, 36);

    /**
     * Both stay null when their font file cannot be read or parsed, and getFont and getFontBarcode
     * then fall back to Tahoma.
     */
    public static Font FONT_HB = null;
    public static Font FONT_BARCODE = null;
    public static String FONT_FILE_GATWICK = "GATWICK_BOLD.OTF";
    public static String FONT_FILE_GILL_SANS = "GILL SANS ULTRA BOLD.TTF";
    public static String FONT_FILE_BARCODE = "EAN-13.TTF";

    /**
     * Safe to call repeatedly; after the first call it does nothing. Each color keeps its default
     * when its property is missing.
     */
    public static void initialize() {
        if (!initComplete) {
            // Both files are resolved before either is loaded, so a missing file is logged with
            // its absolute path before the createFont call for it fails.
            File fontFileHB = ShareDriveFactory.getFont(FONT_FILE_GATWICK);
            String fontPath = "./data/font/";
            File fontFileBarcode = ShareDriveFactory.getFont(FONT_FILE_BARCODE);

            if (!fontFileBarcode.exists()) {
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("LOOKING FOR FONT AND FAILED!");
                LOGGER.error("        BARCODE FONT        ");
                LOGGER.error(fontFileBarcode.getAbsolutePath());
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("****************************");
            }
            if (!fontFileHB.exists()) {
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("LOOKING FOR FONT AND FAILED!");
                LOGGER.error("          TORO FONT         ");
                LOGGER.error(fontFileHB.getAbsolutePath());
                LOGGER.error("****************************");
                LOGGER.error("****************************");
                LOGGER.error("****************************");
            }
            
            try {
                // The file font is loaded once at 99 points. getFont derives every requested size
                // from this base, so the base size itself is never handed out.
                float size = 99f;
                FONT_HB = Font.createFont(Font.TRUETYPE_FONT, fontFileHB).deriveFont(size);
            } catch (FontFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                LOGGER.error("Could not find SolvitorBAE Font: " + fontFileHB.getAbsolutePath());
            }

            try {
                float size = 13f;
                FONT_BARCODE = Font.createFont(Font.TRUETYPE_FONT, fontFileBarcode).deriveFont(size);
            } catch (FontFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
                LOGGER.error("Could not find SolvitorBAE Barcode Font: " + fontFileBarcode.getAbsolutePath());
            }

            // Each colour keeps its hard-coded default when its property is missing or unreadable.
            SYSTEM_COLOR_ACCENT = loadColor("color_rgb_accent", SYSTEM_COLOR_ACCENT);
            SYSTEM_COLOR_BASE = loadColor("color_rgb_base", SYSTEM_COLOR_BASE);
            SYSTEM_COLOR_PRIMARY = loadColor("color_rgb_primary", SYSTEM_COLOR_PRIMARY);

            try {
                String path = (SMoKEProperties.getStringValue("gui_login_button_logo"));
                // A logo is only looked up when a station is known. Without a station, the error
                // is logged and the path stays null.
                if (null == path || null == SmokeUtils.getStation()) {
                    LOGGER.error("LOGIN BUTTON LOGO PATH NOT FOUND IN PROPERTIES!");
                } else {
                    LOGGER.info("LOGIN BUTTON LOGO PATH: " + path);
                    File loginButtonImage = ShareDriveFactory.getFolder(path);
                    if (null == loginButtonImage) {
                        LOGGER.error("LOGIN BUTTON LOGO PATH NOT RESOLVED!");
                    } else {
                        loginButtonImagePath = loginButtonImage.getAbsolutePath();
                        LOGGER.info("LOGIN BUTTON LOGO PATH RESOLVED: " + loginButtonImagePath);
                    }
                }

            } catch (ExceptionPropertyMissing e) {
                e.printStackTrace();
            }

            // This also runs when the property lookup threw or the path did not resolve. It never
            // runs when no station is set, so the path can still be null after initialize().
            if (null == loginButtonImagePath && null != SmokeUtils.getStation()) {
                // Fall back to the default login logo.
                loginButtonImagePath = (ShareDriveFactory.getFolder("./data/images/misc/toroLogin.png")).getAbsolutePath();
            }

            try {
                SMoKEProperty prop = SMoKEProperties.getProperty("gui_login_button_font_size_line_1");
                if (null != prop) {
                    try {

                        // A value that is not an integer, such as "35px", is silently ignored, and
                        // the current size is kept (35 by default).
                        loginButtonFontSizeLine1 = Integer.parseInt(prop.getValue());
                    } catch (NumberFormatException exception) {

                    }
                }
            } catch (ExceptionPropertyMissing missing) {

            }

            try {
                SMoKEProperty prop = SMoKEProperties.getProperty("gui_login_button_font_size_line_2");
                if (null != prop) {
                    try {
                        loginButtonFontSizeLine2 = Integer.parseInt(prop.getValue());
                    } catch (NumberFormatException exception) {

                    }
                }
            } catch (ExceptionPropertyMissing missing) {

            }

        }
        // This is set outside the check, so it is true after the first call even if every load
        // above failed. Fonts that failed to load are not retried.
        initComplete = true;
    }

    /**
     * Returns defaultColor when the property is missing or its value is not a colour.
     */
    private static Color loadColor(String propertyName, Color defaultColor) {
        // A null from Utils.parseToColor counts as unreadable, so the caller gets its default
        // instead of a null colour.
        try {
            SMoKEProperty prop = SMoKEProperties.getProperty(propertyName);
            if (null != prop) {
                Color c = Utils.parseToColor(prop.getValue());
                if (null != c) {
                    return c;
                }
            }
        } catch (ExceptionPropertyMissing missing) {
        }
        return defaultColor;
    }

    public static String getLoginCaption() {
        String solvitorColor = "black";
        // The base colour counts as dark when its red, green and blue add up to less than 110. The
        // default DARK_GRAY (64, 64, 64) sums to 192 and gets a black "Powered by" line; black (0,
        // 0, 0) sums to 0 and gets white.
        int backgroundRGBTotal = SYSTEM_COLOR_BASE.getRed() + SYSTEM_COLOR_BASE.getGreen() + SYSTEM_COLOR_BASE.getBlue();
        if (backgroundRGBTotal < 110) {
            solvitorColor = "white";
        }
        String caption = "<html><center><span style='font-size:" + loginButtonFontSizeLine1 + "px'>" + "Login to Start Transaction" + "<br><span style='font-size:" + loginButtonFontSizeLine2 + "px'>" + "Click here or press the enter key.<span style='font-size:25px; color:" + solvitorColor + "'><br><br>Powered by " + SMoKEMetaData.getSystemName() + "</html>";
        return caption;
    }

    public static int getFontSizeLine1() {
        return loginButtonFontSizeLine1;
    }

    public static int getFontSizeLine2() {
        return loginButtonFontSizeLine2;
    }

    /**
     * No bound is enforced on these sizes. Each call shifts the size by one pixel, and the value
     * is only persisted by save().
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

    public static ImageIcon getImageForLoginButton() {
        ImageIcon picture = null;
        // Returns null when no station is set, so callers must handle a missing icon.
        if (null != SmokeUtils.getStation()) {
            String logoPath = loginButtonImagePath;
            LOGGER.info(logoPath);
            // The path is still null when no station was set during initialize() but one is set
            // now; the default logo is used then.
            File f = new File(logoPath == null ? "" : logoPath);

            // A null path becomes an empty path, which never exists, so that case falls through to
            // the default logo from the shared drive.
            if (f.exists()) {
                picture = new ImageIcon(f.getAbsolutePath());

            } else {
                picture = ShareDriveFactory.getImageIcon("./data/images/misc/toroLogin.png");
            }
            // ImageIcon reports a negative width or height when its image failed to load, so such
            // an icon is replaced by null rather than returned.
            if (null != picture && (picture.getIconHeight() < 0 || picture.getIconWidth() < 0)) {
                LOGGER.error("System failed to load picture for item. Size was less than zero.  ");
                LOGGER.error("Path: " + loginButtonImagePath);
                LOGGER.error("Path: ./data/images/misc/toroLogin.png");
                picture = null;
            }
        }
        return picture;
    }

    public static void setImagePath(String imagePath) {
        loginButtonImagePath = imagePath;
    }

    public static void setBase(Color backgroundColor) {
        SYSTEM_COLOR_BASE = backgroundColor;
    }

    public static void setAccent(Color accentColor) {
        SYSTEM_COLOR_ACCENT = accentColor;
    }

    public static void setPrimary(Color primaryColor) {
        SYSTEM_COLOR_PRIMARY = primaryColor;
    }

    /**
     * Writes all six values under the keys that initialize() reads, turning the colours into text
     * with Utils.parseToRGB.
     */
    public static void save() {
        SMoKEProperties.setValue("gui_login_button_font_size_line_1", String.valueOf(loginButtonFontSizeLine1));
        SMoKEProperties.setValue("gui_login_button_font_size_line_2", String.valueOf(loginButtonFontSizeLine2));
        SMoKEProperties.setValue("gui_login_button_logo", loginButtonImagePath);
        SMoKEProperties.setValue("color_rgb_base", Utils.parseToRGB(SYSTEM_COLOR_BASE));
        SMoKEProperties.setValue("color_rgb_accent", Utils.parseToRGB(SYSTEM_COLOR_ACCENT));
        SMoKEProperties.setValue("color_rgb_primary", Utils.parseToRGB(SYSTEM_COLOR_PRIMARY));

    }

    /**
     * Calls initialize() so the file font is ready on first use. The Tahoma fallback truncates the
     * size to an int (12.7f gives a 12-point font), while the file font keeps the fraction.
     */
    public static Font getFont(float size) {
        initialize();
        if (null == FONT_HB) {
            int sizeInt = (int) size;
            return new Font("Tahoma", Font.PLAIN, sizeInt);
        } else {
            return FONT_HB.deriveFont(size);
        }
    }

    public static Font getFontBarcode() {
        initialize();
        // Returns the shared instance loaded at 13 points, or a new 13-point Tahoma when loading
        // failed.
        if (null == FONT_BARCODE) {
            return new Font("Tahoma", Font.PLAIN, 13);
        } else {
            return FONT_BARCODE;
        }
    }
}
