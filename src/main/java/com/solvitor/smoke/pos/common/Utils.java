package com.solvitor.smoke.pos.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.CommandLineResults;
import com.solvitor.smoke.pos.common.tools.HBHIDDeviceFinder;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.common.tools.LatLong;
import com.solvitor.smoke.pos.common.tools.NumberStatistics;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.common.weather.WeatherLookup;
import com.solvitor.smoke.pos.common.weather.WeatherType;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.components.helpers.SelectAllTextFocusAdapter;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import okhttp3.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.ReadableInterval;
import org.joda.time.format.DateTimeFormat;
import org.jsoup.Jsoup;

/**
 * The program's general helper class: dialogs and window helpers, HTML text builders, string,
 * number, currency, phone and date formatting (joda-time), the JDBC helpers the database classes
 * bind and read values with, file and command line helpers, and collection / JSON / XML
 * conversions. Everything here is static and keeps no state of its own.
 */
public final class Utils {

	private static final Logger LOGGER = LogManager.getLogger(Utils.class);

	private Utils() {
	}

	// ***************************************************************************
	// CONSTANTS
	// ***************************************************************************

	public static final String NEWLINE = System.lineSeparator();

	/**
	 * Colours of a field that holds invalid data (see HBTextField.setColorSchemeError).
	 */
	public static final Color DATA_BAD_BACKGROUND = Constants.RED;
	public static final Color DATA_BAD_FOREGROUND = Color.WHITE;

	/**
	 * Text colours for HTML, as 0xRRGGBB values, for htmlFormatColor(String, int).
	 */
	public static final int COLORS_GREEN = Constants.GREEN.getRGB() & 0xFFFFFF;
	public static final int COLORS_BLUE = Constants.BLUE.getRGB() & 0xFFFFFF;
	public static final int COLORS_RED = Constants.RED.getRGB() & 0xFFFFFF;
	public static final int COLORS_PURPLE = Constants.PURPLE.getRGB() & 0xFFFFFF;
	/**
	 * getRGB holds alpha in the top byte, 0xFF for an opaque colour. Masking leaves 0xRRGGBB, so
	 * COLORS_BLACK is 0.
	 */
	public static final int COLORS_BLACK = Color.BLACK.getRGB() & 0xFFFFFF;

	/**
	 * okhttp media types for request bodies, with the charset stated.
	 */
	public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");
	public static final MediaType MEDIA_TYPE_XML = MediaType.get("application/xml; charset=utf-8");

	/**
	 * Formatter indexes, as stored with table columns, labels and the HB value objects; see
	 * getFormatter(Integer).
	 */
	public static final int FORMAT_CURRENCY = 0;
	public static final int FORMAT_NUMBER = 1;
	public static final int FORMAT_PERCENTAGE = 2;
	public static final int FORMAT_PERCENTAGE_2_DECIMALS = 3;
	public static final int FORMAT_PERCENTAGE_3_DECIMALS = 4;
	public static final int FORMAT_PERCENTAGE_1_DECIMAL = 5;
	public static final int FORMAT_PERCENTAGE_4_DECIMALS = 6;
	public static final int FORMAT_IMAGE = 7;
	public static final int FORMAT_DECIMAL_2 = 8;
	public static final int FORMAT_DATETIME_DATE_ONLY = 67;
	public static final int FORMAT_DATETIME_TIME_ONLY = 69;
	public static final int FORMAT_DATETIME_DATE_AND_TIME = 70;
	public static final int FORMAT_DATETIME_DATE_AND_TIME_AM_PM = 72;
	public static final int FORMAT_DATETIME_DAY_OF_WEEK = 73;
	public static final int FORMAT_DATETIME_DATE_AND_TIME_WITH_SECONDS = 74;

	/**
	 * Width in characters of a line of receipt paper.
	 */
	private static final int RECEIPT_LINE_WIDTH = 44;

	/**
	 * Longest text of one SMS message segment.
	 */
	private static final int SMS_MAX_LENGTH = 160;

	/**
	 * Settings naming the outside services some helpers call. Each must be set (for a test run, to
	 * a server on this machine); without one the helper calls nothing and returns null.
	 */
	public static final String PROPERTY_URL_PUBLIC_IP = "url_public_ip";
	public static final String PROPERTY_URL_GEOCODE = "url_geocode";
	public static final String PROPERTY_URL_WEATHER = "url_weather";
	public static final String PROPERTY_WEATHER_APP_ID = "weather_app_id";

	/**
	 * DC stands in alphabetical place among the states; the five territories come last.
	 */
	private static final String[] STATES = new String[] { "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL",
			"GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV",
			"NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA",
			"WV", "WI", "WY", "AS", "GU", "MP", "PR", "VI" };

	/**
	 * A single shared SecureRandom; SecureRandom is thread-safe, so every helper draws from it.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	// ***************************************************************************
	// MESSAGES AND QUESTIONS
	// ***************************************************************************

	private static Component parentOrActiveWindow(Component c) {
		if (c != null) {
			return c;
		}
		try {
			return SmokeUtils.getActiveWindow();
		} catch (RuntimeException e) {
			// A failing active-window lookup must not stop a message. With a null parent,
			// JOptionPane uses its default frame, centred on the screen.
			return null;
		}
	}

	/**
	 * Messages are written with HTML line breaks; JOptionPane renders them only inside html tags.
	 */
	private static String asHTML(String message) {
		if (message == null) {
			// A null message shows an empty box rather than "null".
			return "";
		}
		// The check ignores case and leading blanks, so text already wrapped is not wrapped twice.
		if (message.trim().toLowerCase().startsWith("<html>")) {
			return message;
		}
		return "<html>" + message + "</html>";
	}

	private static void showMessage(Component c, String title, String message, int messageType) {
		final Component parent = parentOrActiveWindow(c);
		final String m = asHTML(message);
		// Logged before the headless check, so the messages of a run without a screen still reach
		// the log.
		LOGGER.info("MESSAGE [" + title + "] " + message);
		// Without a screen, JOptionPane would throw HeadlessException, so the message goes only to
		// the log.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		// invokeAndWait must not be called on the event thread itself, where it throws an Error,
		// so in that case the box is shown directly.
		if (SwingUtilities.isEventDispatchThread()) {
			JOptionPane.showMessageDialog(parent, m, title, messageType);
			return;
		}
		// A box asked for by a background thread (the mail's failure, a report not sent) is shown
		// by the event thread and waited for here. Shown from its own thread, the window it is
		// attached to closing on the event thread at that moment (the login answered, the payment
		// window done) hid it before its show reached its event loop: that thread then waited for
		// good, and so did the register action whose dialog the event thread was serving.
		try {
			SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(parent, m, title, messageType));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The dialog's own failure is logged with its cause, and the caller carries on.
			LOGGER.error(e.getMessage(), e.getCause());
		}
	}

	public static void showMessageInformation(String message) {
		showMessageInformation(null, message, "Information");
	}

	public static void showMessageInformation(Component c, String message) {
		showMessageInformation(c, message, "Information");
	}

	public static void showMessageInformation(Component c, String message, String title) {
		showMessage(c, title, message, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessageWarning(Component c, String message) {
		showMessageWarning(c, "Warning", message);
	}

	public static void showMessageWarning(Component c, String title, String message) {
		showMessage(c, title, message, JOptionPane.WARNING_MESSAGE);
	}

	public static void showMessageError(String message) {
		showMessageError(null, "Error", message);
	}

	public static void showMessageError(String title, String message) {
		showMessageError(null, title, message);
	}

	public static void showMessageError(Component c, String message) {
		showMessageError(c, "Error", message);
	}

	public static void showMessageError(Component c, String title, String message) {
		LOGGER.error(title + ": " + message);
		showMessage(c, title, message, JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageError(Exception e) {
		showMessageError(null, e);
	}

	/**
	 * The exception's own message is shown; ExceptionSmokeBasic already wraps it in html tags.
	 */
	public static void showMessageError(Component c, Exception e) {
		LOGGER.error(e.getMessage(), e);
		String message = e.getMessage();
		// An exception without a message shows its class name, e.g. NullPointerException.
		if (message == null) {
			message = e.getClass().getSimpleName();
		}
		showMessage(c, "Error", message, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the JOptionPane answer: YES_OPTION (0), NO_OPTION (1) or CLOSED_OPTION (-1).
	 */
	public static int getUserResponseYesOrNo(Component c, String title, String message) {
		return JOptionPane.showConfirmDialog(parentOrActiveWindow(c), asHTML(message), title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * True only for an explicit Yes; No and closing the window give false.
	 */
	public static boolean getUserResponseYesTrueOrNoFalse(Component c, String title, String message) {
		return getUserResponseYesOrNo(c, title, message) == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows one button per entry and returns the index of the button clicked, or -1 when the window
	 * is closed.
	 */
	public static int getUserResponseCustom(Component c, String title, String message, String[] buttons,
			Integer defaultButton) {
		Object initial = null;
		// An index outside the buttons means no default, not an error.
		if (defaultButton != null && defaultButton >= 0 && defaultButton < buttons.length) {
			initial = buttons[defaultButton];
		}
		return JOptionPane.showOptionDialog(parentOrActiveWindow(c), asHTML(message), title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, buttons, initial);
	}

	public static int getUserResponseCustom(Component c, String title, String message, ArrayList<String> buttons,
			Integer defaultButton) {
		return getUserResponseCustom(c, title, message, buttons.toArray(new String[0]), defaultButton);
	}

	/**
	 * The keys are the button texts; returns the object of the button clicked, or null when the
	 * window is closed.
	 */
	public static HBObject getUserResponseCustom(Component c, String title, String message,
			LinkedHashMap<String, HBObject> buttons, Integer defaultButton) {
		// A LinkedHashMap keeps insertion order, so the button index is also the index into the
		// keys.
		ArrayList<String> keys = new ArrayList<String>(buttons.keySet());
		int choice = getUserResponseCustom(c, title, message, keys, defaultButton);
		// Closing the window (-1), or any index outside the keys, gives null.
		if (choice < 0 || choice >= keys.size()) {
			return null;
		}
		return buttons.get(keys.get(choice));
	}

	/**
	 * Returns the text typed, or null when cancelled.
	 */
	public static String getUserResponseText(Component c, String message, String defaultText) {
		Object o = JOptionPane.showInputDialog(parentOrActiveWindow(c), asHTML(message), "Input",
				JOptionPane.QUESTION_MESSAGE, null, null, defaultText);
		// A confirmed empty text gives "", while cancelling gives null.
		return o == null ? null : o.toString();
	}

	/**
	 * Asks for a number on the touch number pad (DialogDoubleInput). Returns null when cancelled,
	 * and when zero is typed but not allowed.
	 */
	public static Double getUserResponseDouble(HBUser user, Component c, String question, boolean allowZero,
			Integer requiredLengthAsAString, Double defaultValue, Double minValue, Double maxValue) {
		DialogDoubleInput d = new DialogDoubleInput(user, question, defaultValue, requiredLengthAsAString, minValue,
				maxValue);
		d.setLocationRelativeTo(parentOrActiveWindow(c));
		d.setVisible(true);
		Double value = d.getInputtedDouble();
		// A refused zero shows its own message, then returns null just like a cancel, so the
		// caller cannot tell the two apart.
		if (value != null && !allowZero && value == 0.0) {
			showMessageError(c, "Zero is not allowed here.");
			value = null;
		}
		return value;
	}

	// ***************************************************************************
	// WINDOWS, CURSORS, FOCUS AND LOOK
	// ***************************************************************************

	/**
	 * The program's window icon, the same image the dialogs use.
	 */
	public static Image getSystemIcon() {
		return SMoKEDialog.WINDOW_ICON;
	}

	public static void setIcon(Window w) {
		w.setIconImage(getSystemIcon());
	}

	public static void setWaitCursor() {
		setWaitCursor(parentOrActiveWindow(null));
	}

	public static void setWaitCursor(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public static void setDefaultCursor() {
		setDefaultCursor(parentOrActiveWindow(null));
	}

	public static void setDefaultCursor(Component c) {
		if (c != null) {
			c.setCursor(Cursor.getDefaultCursor());
		}
	}

	public static void centerOnScreen(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Math.max keeps a window larger than the screen at the top left, with its title bar
		// visible.
		w.setLocation(Math.max(0, (screen.width - w.getWidth()) / 2), Math.max(0, (screen.height - w.getHeight()) / 2));
	}

	/**
	 * Moves the window to the middle of the screen's width and keeps its vertical position.
	 */
	public static void centerOnScreenHorizontally(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		w.setLocation(Math.max(0, (screen.width - w.getWidth()) / 2), w.getY());
	}

	/**
	 * Makes the button the one Enter presses in its window; a button not yet placed in a window
	 * becomes the default once it is.
	 */
	public static void setDefaultButton(final JButton button) {
		JRootPane root = SwingUtilities.getRootPane(button);
		if (root != null) {
			root.setDefaultButton(button);
		} else {
			button.addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(HierarchyEvent e) {
					JRootPane r = SwingUtilities.getRootPane(button);
					if (r != null) {
						r.setDefaultButton(button);
						// The listener removes itself once a root pane is found, so moving the
						// button later leaves the default as it was set.
						button.removeHierarchyListener(this);
					}
				}
			});
		}
	}

	/**
	 * Gives the component the focus as soon as the window opens.
	 */
	public static void setFocusForWindowOnOpen(Window w, final Component c) {
		w.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// windowOpened fires only when the window is first shown.
				c.requestFocusInWindow();
			}
		});
	}

	public static void requestFocus(final JComponent c) {
		// invokeLater lets pending events such as showing and layout run first; asked earlier, the
		// component may not yet be able to take the focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				c.requestFocusInWindow();
			}
		});
	}

	/**
	 * Selects the whole text when the field gains the focus, so typing replaces it.
	 */
	public static void highlightContentsWhenGainingFocusListener(JTextComponent c) {
		c.addFocusListener(new SelectAllTextFocusAdapter(c));
	}

	/**
	 * Returns the same field, made focusable and selecting its text on focus.
	 */
	public static JTextField createFocusableTextField(JTextField txt) {
		txt.setFocusable(true);
		highlightContentsWhenGainingFocusListener(txt);
		return txt;
	}

	/**
	 * Gives a password field the program's colours and font.
	 */
	public static void solvitorBAEifyInputComponent(JTextField c) {
		c.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		c.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		c.setCaretColor(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		c.setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY, 2));
		c.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Colours an input: the program's colours for good data, the bad-data colours otherwise.
	 */
	public static void solvitorBAEifyInputComponentGoodBadData(JTextField c, boolean good) {
		if (good) {
			solvitorBAEifyInputComponent(c);
		} else {
			c.setBackground(DATA_BAD_BACKGROUND);
			c.setForeground(DATA_BAD_FOREGROUND);
			c.setCaretColor(DATA_BAD_FOREGROUND);
			c.setBorder(new LineBorder(DATA_BAD_FOREGROUND, 2));
		}
	}

	public static void solvitorBAEifyJMenuBar(JMenuBar menuBar) {
		menuBar.setOpaque(true);
		menuBar.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		menuBar.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		menuBar.setBorder(new LineBorder(HBLNFSettings.SYSTEM_COLOR_PRIMARY, 1));
	}

	/**
	 * Colours the menu and every item in it.
	 */
	public static void solvitorBAEifyJMenu(JMenu menu) {
		menu.setOpaque(true);
		menu.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		menu.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				// Sub-menus are coloured the same way, recursively.
				solvitorBAEifyJMenu((JMenu) c);
			} else if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				jc.setOpaque(true);
				jc.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
				jc.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
			}
		}
	}

	/**
	 * Table colours and header look of the program; the cells keep the renderers the table sets.
	 */
	public static void solvitorBAEifyJTable(JTable table) {
		table.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		table.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		table.setGridColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		table.setSelectionBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		table.setSelectionForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		// The table fills the whole viewport height, so the base colour shows below the last row.
		table.setFillsViewportHeight(true);
		JTableHeader header = table.getTableHeader();
		if (header != null) {
			header.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			header.setForeground(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		}
	}

	public static DefaultTableCellRenderer getJTableCellRendererCenter() {
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		return r;
	}

	public static DefaultTableCellRenderer getJTableCellRendererRight() {
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.RIGHT);
		return r;
	}

	// ***************************************************************************
	// TABLE SELECTION
	// ***************************************************************************

	private static void scrollToRow(JTable table, int row) {
		// Rows out of range are ignored, so callers need no check; column 0's rectangle is enough
		// to bring the row into view.
		if (row >= 0 && row < table.getRowCount()) {
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	public static void selectFirstRow(JTable table) {
		selectRow(table, 0, false);
	}

	public static void selectLastRow(JTable table) {
		selectRow(table, table.getRowCount() - 1, false);
	}

	public static void selectAllRows(JTable table) {
		// An empty table has nothing to select, and setRowSelectionInterval(0, -1) would throw.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, table.getRowCount() - 1);
		}
	}

	public static void selectRow(JTable table, Integer row) {
		selectRow(table, row, false);
	}

	/**
	 * Selects a view row and scrolls to it; rows outside the table are ignored.
	 */
	public static void selectRow(JTable table, Integer row, boolean keepExistingHighlights) {
		if (row == null || row < 0 || row >= table.getRowCount()) {
			return;
		}
		if (keepExistingHighlights) {
			table.addRowSelectionInterval(row, row);
		} else {
			table.setRowSelectionInterval(row, row);
		}
		scrollToRow(table, row);
	}

	/**
	 * Selects one cell.
	 */
	public static void selectRow(JTable table, Integer row, Integer column) {
		if (row == null || row < 0 || row >= table.getRowCount()) {
			return;
		}
		int col = column == null ? 0 : column;
		// A column outside the table falls back to column 0.
		if (col < 0 || col >= table.getColumnCount()) {
			col = 0;
		}
		// With toggle and extend both false, changeSelection selects just this cell, as a click
		// would.
		table.changeSelection(row, col, false, false);
		scrollToRow(table, row);
	}

	public static void selectRows(JTable table, int[] rows) {
		// The selection is cleared first, even when rows is null or empty.
		table.clearSelection();
		if (rows == null) {
			return;
		}
		for (int row : rows) {
			if (row >= 0 && row < table.getRowCount()) {
				table.addRowSelectionInterval(row, row);
			}
		}
		if (rows.length > 0) {
			// The view scrolls to the first index as passed, not to the lowest.
			scrollToRow(table, rows[0]);
		}
	}

	public static void unselectRow(JTable table, int row) {
		if (row >= 0 && row < table.getRowCount()) {
			table.removeRowSelectionInterval(row, row);
		}
	}

	private static void removeViewRow(JTable table, int row) {
		// HBTable removes its own rows. Any other table must have a DefaultTableModel, and the
		// view row is converted to its model row.
		if (table instanceof HBTable) {
			((HBTable) table).removeRow(row);
		} else {
			((DefaultTableModel) table.getModel()).removeRow(table.convertRowIndexToModel(row));
		}
	}

	/**
	 * Removes the row and selects the row that takes its place, or the new last row.
	 */
	public static void removeRowAndSelectNewRow(JTable table, Integer row) {
		if (row == null || row < 0 || row >= table.getRowCount()) {
			return;
		}
		removeViewRow(table, row);
		// After the last row is removed, the row before it is now the last and gets selected; an
		// emptied table gives -1, which selectRow ignores.
		selectRow(table, Math.min(row, table.getRowCount() - 1), false);
	}

	/**
	 * Removes the rows, highest first so the lower indexes stay valid, then selects the row that
	 * takes the place of the lowest one removed.
	 */
	public static void removeRowsAndSelectNewRow(JTable table, int[] rows) {
		if (rows == null || rows.length == 0) {
			return;
		}
		int lowest = Integer.MAX_VALUE;
		for (int row : sortIntegerDescending(rows)) {
			if (row >= 0 && row < table.getRowCount()) {
				removeViewRow(table, row);
				lowest = Math.min(lowest, row);
			}
		}
		if (lowest != Integer.MAX_VALUE) {
			// When the rows removed were at the end, the new last row is selected.
			selectRow(table, Math.min(lowest, table.getRowCount() - 1), false);
		}
	}

	/**
	 * Copy of the array sorted from highest to lowest.
	 */
	public static int[] sortIntegerDescending(int[] values) {
		// The caller's array is cloned, so an array such as the table's own getSelectedRows result
		// is left as it was.
		int[] sorted = values.clone();
		Arrays.sort(sorted);
		// Arrays.sort of an int[] takes no comparator, so the ascending result is reversed in
		// place.
		for (int i = 0, j = sorted.length - 1; i < j; i++, j--) {
			int t = sorted[i];
			sorted[i] = sorted[j];
			sorted[j] = t;
		}
		return sorted;
	}

	public static int[] sortIntegerDescendingPrimitives(int[] values) {
		return sortIntegerDescending(values);
	}

	// ***************************************************************************
	// HTML TEXT
	// ***************************************************************************

	public static String convertColorToHex(Color c) {
		// Alpha is dropped; only red, green and blue appear, as #RRGGBB.
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}

	public static String makeTextBoldWithColor(String text, boolean bold, Color color) {
		return "<html>" + makeTextBoldWithColorDontAddHTMLTags(text, bold, color, false) + "</html>";
	}

	/**
	 * @param size HTML font size (1 to 7), or null to keep the size
	 * @param color text colour, or null to keep the colour
	 */
	public static String makeTextBoldWithColor(String text, Integer size, boolean bold, Color color, boolean center) {
		String s = makeTextBoldWithColorDontAddHTMLTags(text, bold, color, center);
		if (size != null) {
			s = "<font size=\"" + size + "\">" + s + "</font>";
		}
		return "<html>" + s + "</html>";
	}

	public static String makeTextBoldWithColorDontAddHTMLTags(String text, boolean bold, Color color, boolean center) {
		String s = text;
		if (bold) {
			s = "<b>" + s + "</b>";
		}
		if (color != null) {
			s = "<font color=\"" + convertColorToHex(color) + "\">" + s + "</font>";
		}
		if (center) {
			s = "<center>" + s + "</center>";
		}
		return s;
	}

	/**
	 * A null flag leaves the text as it is.
	 */
	public static String htmlFormatBold(String content, Boolean bold) {
		if (bold != null && bold) {
			return "<b>" + content + "</b>";
		}
		return content;
	}

	/**
	 * Wraps the text in the size tag given, e.g. "h1" or "p"; null leaves it as it is.
	 */
	public static String htmlFormatTextSize(String content, String sizeTag) {
		if (sizeTag == null || sizeTag.isEmpty()) {
			return content;
		}
		return "<" + sizeTag + ">" + content + "</" + sizeTag + ">";
	}

	/**
	 * The colour is any HTML colour value ("red", "#FF0000"); null leaves the text as it is.
	 */
	public static String htmlFormatColor(String content, String color) {
		if (color == null || color.isEmpty()) {
			return content;
		}
		return "<font color=\"" + color + "\">" + content + "</font>";
	}

	/**
	 * @param rgb colour as 0xRRGGBB, e.g. one of the COLORS_ constants
	 */
	public static String htmlFormatColor(String content, int rgb) {
		// Masking drops the alpha byte that Color.getRGB sets, and %06X keeps leading zeros, so
		// 0x00A000 gives "#00A000".
		return htmlFormatColor(content, String.format("#%06X", rgb & 0xFFFFFF));
	}

	/**
	 * Alignment as SwingConstants / HTMLEmail: CENTER (0), LEFT (2), RIGHT (4); null or left leaves
	 * the text as it is.
	 */
	public static String htmlFormatAlignment(String content, Integer alignment) {
		if (alignment == null) {
			return content;
		}
		// LEFT and any other value leave the text as it is.
		if (alignment == SwingConstants.CENTER) {
			return "<center>" + content + "</center>";
		} else if (alignment == SwingConstants.RIGHT) {
			return "<div style=\"text-align:right\">" + content + "</div>";
		}
		return content;
	}

	public static String stringHTML_AddAlignment(Integer alignment, String content) {
		return htmlFormatAlignment(content, alignment);
	}

	public static String wrapHTMLBold(String s) {
		return "<html><b>" + s + "</b></html>";
	}

	public static String wrapHTMLCenter(String s) {
		return "<html><center>" + s + "</center></html>";
	}

	/**
	 * Pads with non-breaking spaces, which HTML does not collapse.
	 */
	public static String padRightHTML(int length, String s) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		// Only the characters of s are counted, tags included: "ab" padded to 5 gets three &nbsp;.
		for (int i = (s == null ? 0 : s.length()); i < length; i++) {
			sb.append("&nbsp;");
		}
		return sb.toString();
	}

	/**
	 * The text a browser would show, with line breaks and tags turned into single spaces.
	 */
	public static String getPlainTextFromHTML(String html) {
		if (html == null) {
			return null;
		}
		// Jsoup also collapses runs of whitespace into one space and trims the ends.
		return Jsoup.parse(html).text();
	}

	// ***************************************************************************
	// TABLE EXPORT
	// ***************************************************************************

	/**
	 * Builds an HTML table of the rows as the table shows them (view order), with the column
	 * formatters applied.
	 *
	 * @param makeTableGrowWithPage true for a table as wide as the page, false for the column widths
	 * @param blackAndWhite false keeps the row colours of the table; null asks the user
	 */
	public static HTMLTable buildHTML(HBTable table, boolean makeTableGrowWithPage, Boolean blackAndWhite) {
		if (blackAndWhite == null) {
			// With null, the user is asked before anything is built, and the answer holds for the
			// whole table.
			blackAndWhite = getUserResponseYesTrueOrNoFalse(table, "Black & White?",
					"Do you want the table in black and white?<br><br>Choose No to keep the colours of the rows.");
		}
		HTMLTable h = new HTMLTable(table.getTableMetaData(), true, makeTableGrowWithPage);
		h.setBlackAndWhite(blackAndWhite);
		Integer objectColumn = table.getTableMetaData().getColumnForObject();
		// Rows go in view order, with sorting and filtering applied, while their values are read
		// from the model row; every model column is included.
		for (int row = 0; row < table.getRowCount(); row++) {
			int modelRow = table.convertRowIndexToModel(row);
			LinkedList<Object> values = new LinkedList<Object>();
			for (int col = 0; col < table.getModel().getColumnCount(); col++) {
				values.add(table.getModel().getValueAt(modelRow, col));
			}
			h.addRow(values);
			// The row index passed to the colour setters is the view row, which is also the index
			// of the row just added to h.
			if (!blackAndWhite && objectColumn != null) {
				Object o = table.getModel().getValueAt(modelRow, objectColumn);
				if (o instanceof HBObject) {
					HBObject hbo = (HBObject) o;
					for (int col = 0; col < values.size(); col++) {
						// Colours come from the HBObject in the table's object column; a null
						// colour keeps the HTML table's default.
						if (hbo.getBackgroundColor() != null) {
							h.setBackgroundColor(hbo.getBackgroundColor(), col, row);
						}
						if (hbo.getForegroundColor() != null) {
							h.setForegroundColor(hbo.getForegroundColor(), col, row);
						}
					}
				}
			}
		}
		return h;
	}

	/**
	 * The cells of one row, each formatted with its column's formatter where one is set.
	 */
	public static LinkedList<Object> exportHTML(Vector<Object> row, HBTableMetaData data) {
		LinkedList<Object> cells = new LinkedList<Object>();
		int col = 0;
		for (HBTableColumn column : data.getColumns()) {
			// A row shorter than the column list gets null for its missing cells, and those stay
			// empty.
			Object o = col < row.size() ? row.get(col) : null;
			cells.add(formatValue(column.getFormatterIndex(), o));
			col++;
		}
		return cells;
	}

	private static Object formatValue(Integer formatterIndex, Object o) {
		if (o == null || formatterIndex == null) {
			return o;
		}
		Format f = getFormatter(formatterIndex);
		if (f == null) {
			return o;
		}
		try {
			// SimpleDateFormat formats a Date or a Number, not a joda DateTime, so a DateTime is
			// passed as epoch milliseconds.
			if (o instanceof DateTime) {
				return f.format(((DateTime) o).getMillis());
			}
			return f.format(o);
		} catch (IllegalArgumentException e) {
			// A value the formatter cannot take, such as text under a currency column, is shown
			// unformatted.
			return o;
		}
	}

	/**
	 * Writes the table as HTML to the temp folder and, if asked, opens it.
	 */
	public static File exportHTML(HBTable table, boolean makeTableGrowWithPage, boolean open) {
		HTMLTable h = buildHTML(table, makeTableGrowWithPage, false);
		return exportHTML("<html>" + h.getTable() + "</html>", open);
	}

	/**
	 * Writes the HTML to the temp folder and, if asked, opens it in the browser.
	 */
	public static File exportHTML(String html, boolean open) {
		// The time stamp in the name gives each export its own file.
		File f = new File("./data/temp/Export-"
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".html");
		// The file is opened only if it was written.
		if (writeString(f, html) && open) {
			openAFileWithSystemDefaultProgram(f);
		}
		return f;
	}

	public static File exportCSV(HBTable table, boolean open) {
		return exportCSV(table, table.getTableMetaData().getColumnFormatters(), open);
	}

	/**
	 * Writes the rows as the table shows them to a CSV file in the temp folder, each value formatted
	 * with its column's formatter; hidden columns are left out.
	 *
	 * @param formatters formatter index by column index
	 */
	public static File exportCSV(HBTable table, HashMap<Integer, Integer> formatters, boolean open) {
		HBTableMetaData data = table.getTableMetaData();
		StringBuilder sb = new StringBuilder();
		LinkedList<String> header = new LinkedList<String>();
		for (int col = 0; col < table.getColumnCount(); col++) {
			// Hidden columns are left out of both the header and the rows, so the two stay
			// aligned.
			if (!data.isColumnHidden(col)) {
				header.add(csvValue(getPlainTextFromHTML(table.getColumnName(col))));
			}
		}
		// Lines end in CRLF, as CSV (RFC 4180) uses.
		sb.append(String.join(",", header)).append("\r\n");
		for (int row = 0; row < table.getRowCount(); row++) {
			int modelRow = table.convertRowIndexToModel(row);
			LinkedList<String> cells = new LinkedList<String>();
			for (int col = 0; col < table.getColumnCount(); col++) {
				if (data.isColumnHidden(col)) {
					continue;
				}
				Integer formatter = formatters == null ? null : formatters.get(col);
				Object o = formatValue(formatter, table.getModel().getValueAt(modelRow, col));
				String s = o == null ? "" : o.toString();
				// An HTML cell is reduced to its plain text.
				if (s.toLowerCase().startsWith("<html>")) {
					s = getPlainTextFromHTML(s);
				}
				cells.add(csvValue(s));
			}
			sb.append(String.join(",", cells)).append("\r\n");
		}
		File f = new File("./data/temp/Export-"
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".csv");
		if (writeString(f, sb.toString()) && open) {
			openAFileWithSystemDefaultProgram(f);
		}
		return f;
	}

	public static String csvValue(String s) {
		if (s == null) {
			return "";
		}
		// A value is quoted only when it needs to be, and inner quotes are doubled: a"b becomes
		// "a""b".
		if (s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}

	/**
	 * The table as CSV text: the column names, then one line per row as shown.
	 */
	public static String convertTableToString(HBTable table) {
		StringBuilder sb = new StringBuilder();
		HashMap<Integer, Integer> formatters = table.getTableMetaData().getColumnFormatters();
		LinkedList<String> header = new LinkedList<String>();
		for (int col = 0; col < table.getColumnCount(); col++) {
			header.add(csvValue(getPlainTextFromHTML(table.getColumnName(col))));
		}
		sb.append(String.join(",", header)).append("\r\n");
		for (int row = 0; row < table.getRowCount(); row++) {
			LinkedList<String> cells = new LinkedList<String>();
			for (int col = 0; col < table.getColumnCount(); col++) {
				Object o = formatValue(formatters.get(col), table.getValueAt(row, col));
				String s = o == null ? "" : o.toString();
				if (s.toLowerCase().startsWith("<html>")) {
					s = getPlainTextFromHTML(s);
				}
				cells.add(csvValue(s));
			}
			sb.append(String.join(",", cells)).append("\r\n");
		}
		return sb.toString();
	}

	// ***************************************************************************
	// E-MAIL, PRINTING AND BROWSER HAND-OFFS
	// ***************************************************************************

	/**
	 * Opens the e-mail program of this computer with a new message to the addresses given.
	 */
	public static void email(Component c, LinkedList<String> to, String subject, String body) {
		try {
			StringBuilder uri = new StringBuilder("mailto:");
			// The addresses are joined as given, without encoding.
			uri.append(String.join(",", to));
			LinkedList<String> params = new LinkedList<String>();
			if (subject != null) {
				params.add("subject=" + encodeMailtoPart(subject));
			}
			if (body != null) {
				params.add("body=" + encodeMailtoPart(body));
			}
			if (!params.isEmpty()) {
				uri.append("?").append(String.join("&", params));
			}
			Desktop.getDesktop().mail(new URI(uri.toString()));
		} catch (IOException | URISyntaxException | UnsupportedOperationException e) {
			// UnsupportedOperationException comes on a system without a desktop mail handler.
			LOGGER.error("Could not open the e-mail program", e);
			showMessageError(c, "Could not open the e-mail program of this computer.<br><br>" + e.getMessage());
		}
	}

	private static String encodeMailtoPart(String s) {
		// URLEncoder writes form encoding, with a space as "+", but mailto needs %20. A "+" in the
		// text has already become %2B, so only spaces change: "a b+c" gives "a%20b%2Bc".
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * Opens the view / e-mail / print window for the content.
	 *
	 * @param fileType 0 HTML, 1 CSV, anything else text
	 * @param emails preset recipients, or null
	 */
	public static void emailOrPrint(HBUser user, Component c, String title, String subject, String content,
			String fileName, int fileType, ArrayList<EmailPreference> emails) {
		DialogEmailOrPrint d = new DialogEmailOrPrint(user, title, subject, content, fileName, fileType, emails);
		d.setLocationRelativeTo(parentOrActiveWindow(c));
		d.setVisible(true);
	}

	/**
	 * The rows become the lines of the content.
	 */
	public static void emailOrPrint(HBUser user, Component c, String title, String subject, LinkedList<String> rows,
			String fileName, int fileType) {
		emailOrPrint(user, c, title, subject, String.join("\r\n", rows), fileName, fileType, null);
	}

	public static void emailOrPrint(HBUser user, Component c, String title, String subject, HTMLEmail email,
			String fileName, ArrayList<EmailPreference> emails) {
		emailOrPrint(user, c, title, subject, email.getEmailContent(), fileName, Constants.FILE_TYPE_HTML, emails);
	}

	public static void emailOrPrint(HBUser user, Component c, String title, HTMLEmail email) {
		emailOrPrint(user, c, title, title, email, null, null);
	}

	public static void launchWebsite(Component c, String url) {
		launchWebsite(c, url, false);
	}

	/**
	 * Opens the address in the browser of this computer.
	 *
	 * @param fullAddress true when the address already carries its scheme; otherwise https:// is
	 *        added where it is missing
	 */
	public static void launchWebsite(Component c, String url, boolean fullAddress) {
		String address = url == null ? "" : url.trim();
		if (!fullAddress && !address.matches("(?i)^[a-z][a-z0-9+.-]*:.*")) {
			address = "https://" + address;
		}
		try {
			Desktop.getDesktop().browse(new URI(address));
		} catch (IOException | URISyntaxException | UnsupportedOperationException e) {
			LOGGER.error("Could not open " + address, e);
			showMessageError(c, "Could not open the browser for:<br>" + address);
		}
	}

	public static void searchGoogle(String text) {
		launchWebsite(null, "https://www.google.com/search?q=" + URLEncoder.encode(text, StandardCharsets.UTF_8), true);
	}

	// ***************************************************************************
	// FILES
	// ***************************************************************************

	public static FileNameExtensionFilter buildFilter(String description, String... extensions) {
		return new FileNameExtensionFilter(description, extensions);
	}

	public static FileNameExtensionFilter buildFilterCSV() {
		return buildFilter("CSV Files", "csv");
	}

	private static JFileChooser fileChooser(String title, String startPath) {
		// A null start path opens the working folder.
		JFileChooser fc = new JFileChooser(startPath == null ? "." : startPath);
		fc.setDialogTitle(title);
		return fc;
	}

	public static File fileChooseSelectFile(Component c, String title, String startPath) {
		return fileChooseSelectFile(c, title, startPath, (FileNameExtensionFilter) null);
	}

	/**
	 * Returns the file picked, or null when cancelled.
	 */
	public static File fileChooseSelectFile(Component c, String title, String startPath, FileNameExtensionFilter filter) {
		JFileChooser fc = fileChooser(title, startPath);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (filter != null) {
			fc.setFileFilter(filter);
		}
		if (fc.showOpenDialog(parentOrActiveWindow(c)) == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		}
		return null;
	}

	/**
	 * @param filters extension by description, one filter each; the first is selected
	 */
	public static File fileChooseSelectFile(Component c, String title, String startPath,
			LinkedHashMap<String, String> filters) {
		JFileChooser fc = fileChooser(title, startPath);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileNameExtensionFilter first = null;
		for (Map.Entry<String, String> e : filters.entrySet()) {
			FileNameExtensionFilter f = new FileNameExtensionFilter(e.getKey(), e.getValue());
			fc.addChoosableFileFilter(f);
			// The first entry, in the LinkedHashMap's insertion order, is the filter shown at
			// first.
			if (first == null) {
				first = f;
			}
		}
		if (first != null) {
			fc.setFileFilter(first);
		}
		if (fc.showOpenDialog(parentOrActiveWindow(c)) == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		}
		return null;
	}

	public static File fileChooseSelectFolder(Component c, String title, String startPath) {
		JFileChooser fc = fileChooser(title, startPath);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// With no "All Files" filter, only folders can be picked.
		fc.setAcceptAllFileFilterUsed(false);
		if (fc.showOpenDialog(parentOrActiveWindow(c)) == JFileChooser.APPROVE_OPTION) {
			return fc.getSelectedFile();
		}
		return null;
	}

	/**
	 * Returns the file to save to, or null when cancelled. The filter's first extension is added
	 * to a name typed without one.
	 */
	public static File fileChooseSaveFile(Component c, String title, String startPath, FileNameExtensionFilter filter,
			String defaultFileName) {
		JFileChooser fc = fileChooser(title, startPath);
		if (filter != null) {
			fc.setFileFilter(filter);
		}
		if (defaultFileName != null) {
			// The default name is placed in the chooser's start folder.
			fc.setSelectedFile(new File(fc.getCurrentDirectory(), defaultFileName));
		}
		if (fc.showSaveDialog(parentOrActiveWindow(c)) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File f = fc.getSelectedFile();
		// The extension is added only when the name has none: "report" becomes "report.html",
		// while "report.txt" stays as it is.
		if (filter != null && filter.getExtensions().length > 0 && getFileExtension(f).isEmpty()) {
			f = new File(f.getAbsolutePath() + "." + filter.getExtensions()[0]);
		}
		return f;
	}

	public static File getHTMLFileToSave() {
		return fileChooseSaveFile(null, "Save as...", "./data/temp", buildFilter("HTML Files", "html", "htm"), null);
	}

	/**
	 * Asks whether to open the file just written, open its folder, or leave it.
	 */
	public static void handleFile(File f) {
		if (f == null) {
			return;
		}
		String[] buttons = new String[] { "Open File", "Open Folder", "Done" };
		// The buttons are 0 to 2. Choosing Done, or closing the box (-1), leaves the file alone.
		int choice = getUserResponseCustom(null, "File Saved", "Saved to:<br>" + f.getAbsolutePath(), buttons, 0);
		if (choice == 0) {
			openAFileWithSystemDefaultProgram(f);
		} else if (choice == 1) {
			// getAbsoluteFile comes first so that a relative name still has a parent folder.
			navigateToAFolderInFileSystem(f.getAbsoluteFile().getParent());
		}
	}

	public static void openAFileWithSystemDefaultProgram(String path) {
		openAFileWithSystemDefaultProgram(new File(path));
	}

	public static void openAFileWithSystemDefaultProgram(File f) {
		try {
			Desktop.getDesktop().open(f);
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
			// Desktop.open also throws IllegalArgumentException when the file does not exist.
			LOGGER.error("Could not open " + f.getAbsolutePath(), e);
			showMessageError("Could not open the file:<br>" + f.getAbsolutePath());
		}
	}

	public static void navigateToAFolderInFileSystem(String folder) {
		openAFileWithSystemDefaultProgram(new File(folder));
	}

	/**
	 * The extension without its dot, lower case; empty when the name has none.
	 */
	public static String getFileExtension(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// "archive.tar.gz" gives "gz", "name." gives "", and ".bashrc" gives "bashrc".
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}

	public static DateTime getFileModifiedDate(File f) {
		return new DateTime(f.lastModified());
	}

	public static byte[] getBytesForFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static String cleanFilename(String name) {
		return cleanStringOfInvalidFilenameSymbols(name);
	}

	/**
	 * Replaces the characters Windows does not allow in a file name with "_".
	 */
	public static String cleanStringOfInvalidFilenameSymbols(String name) {
		if (name == null) {
			return null;
		}
		// CR, LF and tab are replaced as well, and surrounding blanks are trimmed afterwards.
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}

	public static String loadFileToString(File f) {
		return loadFileToString(f, true);
	}

	/**
	 * @param keepLineBreaks false joins the lines with nothing between them
	 * @return the text, or null when the file cannot be read
	 */
	public static String loadFileToString(File f, boolean keepLineBreaks) {
		ArrayList<String> lines = loadFileToArray(f);
		if (lines == null) {
			return null;
		}
		return String.join(keepLineBreaks ? NEWLINE : "", lines);
	}

	public static ArrayList<String> loadFileToArray(String path) {
		return loadFileToArray(new File(path));
	}

	/**
	 * The lines of the file, or null when it cannot be read.
	 */
	public static ArrayList<String> loadFileToArray(File f) {
		try {
			return new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
		} catch (MalformedInputException e) {
			// A file that is not valid UTF-8 is read again as ISO-8859-1, which maps every byte to
			// a character and so never fails to decode.
			try {
				return new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1));
			} catch (IOException e2) {
				LOGGER.error("Could not read " + f.getAbsolutePath(), e2);
			}
		} catch (IOException e) {
			LOGGER.error("Could not read " + f.getAbsolutePath(), e);
		}
		return null;
	}

	/**
	 * Reads a CSV file (quoted values may hold commas, quotes and line breaks). Every row gets at
	 * least minimumColumns values, missing ones empty, so column indexes can be read safely.
	 */
	public static LinkedList<String[]> loadCSV(File f, int minimumColumns) {
		return loadCSV(f, minimumColumns, null);
	}

	public static LinkedList<String[]> loadCSV(File f, int minimumColumns, TaskForProgressBar task) {
		LinkedList<String[]> rows = new LinkedList<String[]>();
		// Lines come back joined with the system's line separator, so a break inside a quoted
		// value holds NEWLINE whatever the file used.
		String text = loadFileToString(f, true);
		if (text == null) {
			return rows;
		}
		// A UTF-8 byte order mark at the start would otherwise end up in the first header value.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		ArrayList<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (quoted) {
				if (ch == '"') {
					// Inside quotes, a doubled quote is one literal quote and a single quote ends
					// the quoted part.
					if (i + 1 < length && text.charAt(i + 1) == '"') {
						value.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					value.append(ch);
				}
			} else if (ch == '"') {
				// A quote starts quoting anywhere in a value, so a"b,c"d reads as the single value
				// ab,cd.
				quoted = true;
			} else if (ch == ',') {
				values.add(value.toString());
				value.setLength(0);
			} else if (ch == '\r' || ch == '\n') {
				// CRLF counts as one line end, so Windows files give no empty rows between lines.
				if (ch == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') {
					i++;
				}
				values.add(value.toString());
				value.setLength(0);
				addCSVRow(rows, values, minimumColumns);
				values = new ArrayList<String>();
				// Progress is reported every 1000 rows.
				if (task != null && rows.size() % 1000 == 0) {
					task.setMinorTaskDescription("Loaded " + rows.size() + " lines");
				}
			} else {
				value.append(ch);
			}
		}
		// The last line has no line break after it, so it is added here unless it is empty; "a,b,"
		// still gets its empty third value.
		if (value.length() > 0 || !values.isEmpty()) {
			values.add(value.toString());
			addCSVRow(rows, values, minimumColumns);
		}
		return rows;
	}

	private static void addCSVRow(LinkedList<String[]> rows, ArrayList<String> values, int minimumColumns) {
		// An empty line yields one empty value and is skipped.
		if (values.size() == 1 && values.get(0).isEmpty()) {
			return;
		}
		// Short rows are padded up to minimumColumns; longer rows keep all their values.
		while (values.size() < minimumColumns) {
			values.add("");
		}
		rows.add(values.toArray(new String[0]));
	}

	/**
	 * Splits one CSV line into its values; quoted values may hold commas and doubled quotes.
	 */
	public static LinkedList<String> splitThisCSV(String line) {
		LinkedList<String> values = new LinkedList<String>();
		if (line == null) {
			return values;
		}
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted) {
				if (ch == '"') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						value.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					value.append(ch);
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				values.add(value.toString());
				value.setLength(0);
			} else {
				value.append(ch);
			}
		}
		// The value after the last comma is always added: "a," gives [a, ""], and an empty line
		// gives [""].
		values.add(value.toString());
		return values;
	}

	public static boolean writeString(String path, String content) {
		return writeString(new File(path), content);
	}

	/**
	 * Writes the text, creating missing folders. Returns false when it could not be written.
	 */
	public static boolean writeString(File f, String content) {
		try {
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null) {
				// A false from mkdirs is ignored; a folder that cannot be made shows up as the
				// write's IOException.
				parent.mkdirs();
			}
			// Files.write replaces an existing file, and null content writes an empty file.
			Files.write(f.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			LOGGER.error("Could not write " + f.getAbsolutePath(), e);
			return false;
		}
	}

	public static boolean writeCollection(String path, Collection<String> lines) {
		return writeCollection(new File(path), lines);
	}

	/**
	 * Writes one line per entry.
	 */
	public static boolean writeCollection(File f, Collection<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Every line, the last one included, ends in CRLF.
			sb.append(line).append("\r\n");
		}
		return writeString(f, sb.toString());
	}

	public static void writeStringToFileAndOpenFile(File f, String content) {
		if (writeString(f, content)) {
			openAFileWithSystemDefaultProgram(f);
		}
	}

	public static void writeStringToTempFolderAndOpenFile(String fileName, String content) {
		writeStringToFileAndOpenFile(new File("./data/temp/" + cleanStringOfInvalidFilenameSymbols(fileName)), content);
	}

	/**
	 * Writes the lines to a text file in the temp folder, named after the title, and opens it.
	 */
	public static void writeStringAndOpenFile(String title, LinkedList<String> lines) {
		writeStringToTempFolderAndOpenFile(title + " "
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".txt",
				String.join("\r\n", lines));
	}

	/**
	 * Writes the text to the temp folder and opens it, e.g. a web address to copy.
	 */
	public static void writeAndShowText(String fileName, String text) {
		writeStringToTempFolderAndOpenFile(fileName, text);
	}

	public static void saveSerializedObject(Object o, String path) throws IOException {
		File f = new File(path);
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// try-with-resources closes the file even when writeObject fails.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(o);
		}
	}

	public static Object loadSerializedObject(String path) throws IOException, ClassNotFoundException {
		return loadSerialisedObject(new File(path));
	}

	public static Object loadSerialisedObject(File f) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		}
	}

	/**
	 * A copy of the object and everything it holds, made by serialising it.
	 */
	public static Object deepCopy(Serializable o) throws IOException, ClassNotFoundException {
		// Every object reachable from o must be Serializable; otherwise writeObject throws
		// NotSerializableException, an IOException.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return in.readObject();
		}
	}

	// ***************************************************************************
	// IMAGES AND WEB
	// ***************************************************************************

	/**
	 * Scales the image to fit the size; keepAspectRatio keeps its proportions inside that box.
	 */
	public static ImageIcon scaleImage(ImageIcon icon, Integer width, Integer height, boolean keepAspectRatio) {
		// An icon not yet loaded has no size and is returned as it is.
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return icon;
		}
		int w = width;
		int h = height;
		if (keepAspectRatio) {
			// Fitting 400 × 200 into 100 × 100 gives scale 0.25 and 100 × 50; Math.max keeps each
			// side at least 1 pixel.
			double scale = Math.min((double) width / icon.getIconWidth(), (double) height / icon.getIconHeight());
			w = Math.max(1, (int) Math.round(icon.getIconWidth() * scale));
			h = Math.max(1, (int) Math.round(icon.getIconHeight() * scale));
		}
		return new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
	}

	/**
	 * True when the image file exists, or for a web address, when it answers with the image.
	 */
	public static boolean doesImageExist(String pathOrURL) {
		if (pathOrURL == null || pathOrURL.trim().isEmpty()) {
			return false;
		}
		if (pathOrURL.toLowerCase().startsWith("http://") || pathOrURL.toLowerCase().startsWith("https://")) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(pathOrURL).openConnection();
				// HEAD asks for the headers only, so the image is not downloaded. The 5-second
				// timeouts keep an unreachable server from stalling the caller.
				con.setRequestMethod("HEAD");
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				int code = con.getResponseCode();
				con.disconnect();
				// Only a 2xx answer counts as the image existing.
				return code >= 200 && code < 300;
			} catch (IOException | IllegalArgumentException e) {
				LOGGER.info("Image not reachable: " + pathOrURL);
				return false;
			}
		}
		return new File(pathOrURL).exists();
	}

	/**
	 * Downloads the file at the address to the path. Returns the file, or null when it failed.
	 */
	public static File saveImageFromURL(String path, String url) {
		File f = new File(path);
		try {
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			try (InputStream in = con.getInputStream()) {
				// REPLACE_EXISTING overwrites a file already at the path.
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return f;
		} catch (IOException | IllegalArgumentException e) {
			LOGGER.error("Could not save " + url + " to " + path, e);
			return null;
		}
	}

	/**
	 * The body of the page at the address, or null when it cannot be read.
	 */
	public static String getStringFromURL(String url) {
		if (url == null) {
			return null;
		}
		try {
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			try (InputStream in = con.getInputStream()) {
				// The page is read as UTF-8 whatever charset the server names.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			// Logged at info only, because every caller here treats null as "unknown".
			LOGGER.info("Could not read " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Encodes the text for use as one part of a web address.
	 */
	public static String encodeSpecialURLCharacters(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	public static String encodeSpecialXMLCharacters(String s) {
		return StringEscapeUtils.escapeXml10(s);
	}

	/**
	 * Escapes the characters that would end or break a JSON string value.
	 */
	public static String cleanJSONChars(String s) {
		if (s == null) {
			return null;
		}
		return StringEscapeUtils.escapeJson(s);
	}

	// ***************************************************************************
	// FORMATTERS, NUMBERS AND CURRENCY
	// ***************************************************************************

	/**
	 * The java.text formatter for a formatter index (see the FORMAT_ constants). Date formatters
	 * take epoch milliseconds. Image columns are drawn, not formatted: their format only gives the
	 * image's description as text. Returns null for an unknown index.
	 */
	public static Format getFormatter(Integer formatIndex) {
		if (formatIndex == null) {
			return null;
		}
		// Each call builds a new formatter. DecimalFormat and SimpleDateFormat are not
		// thread-safe, and callers may change the one they get.
		switch (formatIndex) {
		case FORMAT_CURRENCY:
			// 1234.5 gives "$1,234.50".
			return NumberFormat.getCurrencyInstance(Locale.US);
		case FORMAT_NUMBER:
			// Up to two decimals, with none shown when they are zero: 1234.567 gives "1,234.57"
			// and 1234.0 gives "1,234".
			return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_PERCENTAGE:
			// No decimals, rounded half-even, so 0.125 gives "12%".
			return NumberFormat.getPercentInstance(Locale.US);
		case FORMAT_PERCENTAGE_2_DECIMALS:
			return new DecimalFormat("#,##0.00%", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_PERCENTAGE_3_DECIMALS:
			return new DecimalFormat("#,##0.000%", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_PERCENTAGE_1_DECIMAL:
			return new DecimalFormat("#,##0.0%", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_PERCENTAGE_4_DECIMALS:
			// Up to four decimals: 0.123456 gives "12.3456%", and 0.5 gives "50%".
			return new DecimalFormat("#,##0.####%", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_IMAGE:
			return new ImageDescriptionFormat();
		case FORMAT_DECIMAL_2:
			return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		case FORMAT_DATETIME_DATE_ONLY:
			// The date patterns use the JVM's default time zone and locale, and the day names of
			// EEEE come from that locale as well.
			return new SimpleDateFormat("MM/dd/yyyy");
		case FORMAT_DATETIME_TIME_ONLY:
			return new SimpleDateFormat("h:mm a");
		case FORMAT_DATETIME_DATE_AND_TIME:
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		case FORMAT_DATETIME_DATE_AND_TIME_AM_PM:
			return new SimpleDateFormat("MM/dd/yyyy h:mm a");
		case FORMAT_DATETIME_DAY_OF_WEEK:
			return new SimpleDateFormat("EEEE");
		case FORMAT_DATETIME_DATE_AND_TIME_WITH_SECONDS:
			// hh is the 12-hour clock padded to two digits, shown with seconds and AM/PM.
			return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		default:
			return null;
		}
	}

	/**
	 * Text of an image cell: the image's description (its file for an image loaded from one),
	 * or the value's own text for anything else.
	 */
	private static final class ImageDescriptionFormat extends Format {
		private static final long serialVersionUID = 1L;

		@Override
		public StringBuffer format(Object o, StringBuffer toAppendTo, FieldPosition pos) {
			if (o instanceof ImageIcon) {
				String d = ((ImageIcon) o).getDescription();
				return toAppendTo.append(d == null ? "" : d);
			}
			return toAppendTo.append(String.valueOf(o));
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			// Parsing takes the whole text as it is, so parseObject(String) never fails on an
			// image column.
			pos.setIndex(source.length());
			return source;
		}
	}

	/**
	 * The value formatted with the formatter of the index, or as plain text if it has none.
	 */
	public static String formatObject(int formatIndex, Object o) {
		if (o == null) {
			return "";
		}
		Object formatted = formatValue(formatIndex, o);
		// When the formatter refuses the value's type, the value's own text is used.
		return String.valueOf(formatted);
	}

	/**
	 * @param value a fraction: 0.125 gives "12.50%" with 2 decimals
	 */
	public static String formatPercentage(int decimals, double value) {
		// The minimum and maximum decimals are set equal, so 2 decimals always shows two: 0.5
		// gives "50.00%".
		NumberFormat f = NumberFormat.getPercentInstance(Locale.US);
		f.setMinimumFractionDigits(decimals);
		f.setMaximumFractionDigits(decimals);
		return f.format(value);
	}

	/**
	 * e.g. 1234567.5 gives "1,234,567.5" and 1234 gives "1,234".
	 */
	public static String formatNumberWithCommas(double value) {
		return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static Double round(double value) {
		// Two places, the precision of money.
		return Double.valueOf(round(value, 2));
	}

	/**
	 * Rounds half up to the number of decimal places.
	 */
	public static double round(double value, int places) {
		// NaN and the infinities have no BigDecimal form, so they are returned unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// BigDecimal.valueOf works from the double's shortest text, so 2.675 rounds to 2.68; new
		// BigDecimal(2.675) would hold 2.67499… and give 2.67.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	public static Double round(Double value) {
		return value == null ? null : round(value.doubleValue(), 2);
	}

	public static Double round(Double value, int places) {
		return value == null ? null : round(value.doubleValue(), places);
	}

	/**
	 * A currency amount rounded up to the next penny once it is a 100th of a penny or more over it,
	 * e.g. 2.0301 gives 2.04 and 2.03 stays 2.03 (negative amounts mirror positive ones).
	 */
	public static double roundUpCurrency(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// Rounding first to 4 places half up stops float noise such as 2.0300000001 from counting.
		// UP then rounds away from zero, so -2.0301 gives -2.04.
		return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).setScale(2, RoundingMode.UP).doubleValue();
	}

	public static double roundUpToQuarter(double value) {
		// 12.10 gives 12.25; an exact quarter stays as it is.
		return value + getAmountToAddToRoundUpToNearestQuarter(value);
	}

	public static double getAmountToAddToRoundUpToNearestQuarter(double value) {
		return getAmountToAddToRoundUpToNearest(value, 25);
	}

	public static double getAmountToAddToRoundUpToNearestNickel(double value) {
		return getAmountToAddToRoundUpToNearest(value, 5);
	}

	private static double getAmountToAddToRoundUpToNearest(double value, int pennies) {
		// The work is done in whole pennies to avoid float remainders. 12.10 is 1210 pennies, and
		// 1210 mod 25 = 10, so 0.15 is added for 12.25. floorMod keeps negatives working: -12.10
		// gets 0.10.
		long cents = Math.round(value * 100);
		long remainder = Math.floorMod(cents, (long) pennies);
		if (remainder == 0) {
			return 0.0;
		}
		return round((pennies - remainder) / 100.0, 2);
	}

	/**
	 * The amount rounded up to the next multiple of the increment, e.g. 5 and 12.10 give 15.
	 */
	public static double getDoubleRoundedToNextIncrement(Integer increment, double value) {
		if (increment == null || increment <= 0) {
			return value;
		}
		// Rounding the quotient to 6 places first keeps a float tail from adding a whole step.
		// 15.000000000000002 / 5 is 3.0000000000000004, whose ceiling would give 20 instead of 15.
		return Math.ceil(round(value / increment, 6)) * increment;
	}

	/**
	 * The cents of an amount as a fraction, e.g. 12.37 gives 0.37.
	 */
	public static double getDecimalInDouble(double value) {
		// The cast truncates toward zero, so -12.37 gives -0.37. Rounding removes the float tail,
		// since 12.37 - 12 is 0.3699999….
		return round(value - (long) value, 2);
	}

	public static int doubleRoundAndGetIntegerPortion(double value) {
		return (int) Math.round(value);
	}

	public static double convertToAbsoluteValue(double value) {
		return Math.abs(value);
	}

	public static Integer convertToAbsoluteValue(Integer value) {
		return value == null ? null : Math.abs(value);
	}

	/**
	 * The last digit of the amount in pennies, e.g. 12.99 gives 9.
	 */
	public static int lastDigit(Double value) {
		if (value == null) {
			return 0;
		}
		// Taken from the rounded number of pennies, so 12.99 held as 12.98999… still gives 9.
		return (int) Math.floorMod(Math.round(value * 100), 10L);
	}

	/**
	 * Pennies (as dollars) to add so the amount ends in the digit, e.g. 5 and 12.32 give 0.03.
	 */
	public static double getPenniesToAddToEndIn(Integer lastDigit, double value) {
		if (lastDigit == null) {
			return 0.0;
		}
		int current = lastDigit(value);
		// Between 0 and 9 pennies; 12.35 needs none to end in 5.
		return round(Math.floorMod(lastDigit - current, 10) / 100.0, 2);
	}

	/**
	 * Pennies (as a negative amount) to take off so the amount ends in the digit, e.g. 5 and 12.32
	 * give -0.07.
	 */
	public static double getPenniesToRemoveToEndIn(Integer lastDigit, double value) {
		if (lastDigit == null) {
			return 0.0;
		}
		int current = lastDigit(value);
		// Never more than 9 pennies; an amount already ending in the digit needs none.
		return -round(Math.floorMod(current - lastDigit, 10) / 100.0, 2);
	}

	/**
	 * Of the two digit endings given, finds the one reached by adding the fewest pennies. Returns
	 * the ending (key) with the amount to add in dollars (value), or null without an amount.
	 */
	public static KeyValuePair getPenniesToAddToEndInTwoDigits(int[] endings, Double value) {
		if (value == null || endings == null || endings.length == 0) {
			return null;
		}
		// Only the cents matter, 0 to 99; floorMod keeps them non-negative for negative amounts.
		int cents = (int) Math.floorMod(Math.round(value * 100), 100L);
		Integer best = null;
		int bestAdd = Integer.MAX_VALUE;
		for (int ending : endings) {
			// Pennies needed to reach each ending, wrapping past 99: with cents 60, ending 49
			// needs 89 and ending 99 needs 39, so 99 wins with 0.39. On a tie, the ending listed
			// first wins.
			int add = Math.floorMod(ending - cents, 100);
			if (add < bestAdd) {
				bestAdd = add;
				best = ending;
			}
		}
		return new KeyValuePair(best, round(bestAdd / 100.0, 2));
	}

	/**
	 * Reads an amount as shown by Constants.CURRENCY, e.g. "$1,234.50" or "($5.00)" for -5.
	 */
	public static double convertCurrencyToDouble(String s) throws ExceptionSmokeBasic {
		return convertCurrencyToDouble(s, false);
	}

	public static double convertCurrencyToDouble(String s, boolean showError) throws ExceptionSmokeBasic {
		String text = s == null ? "" : s.trim();
		boolean negative = false;
		if (text.startsWith("(") && text.endsWith(")")) {
			// "($5.00)" is the accounting form of -5. A minus inside the brackets flips the sign
			// again, so "(-5)" reads as 5.
			negative = true;
			text = text.substring(1, text.length() - 1);
		}
		if (text.startsWith("-")) {
			negative = !negative;
			text = text.substring(1);
		}
		text = text.replace("$", "").replace(",", "").trim();
		// A minus after the dollar sign, as in "$-5.00", is caught here once the "$" is gone.
		if (text.startsWith("-")) {
			negative = !negative;
			text = text.substring(1);
		}
		try {
			double d = Double.parseDouble(text);
			return negative ? -d : d;
		} catch (NumberFormatException e) {
			String message = "'" + s + "' is not a valid amount.";
			if (showError) {
				showMessageError(message);
			}
			// The exception is thrown whether or not the message was shown.
			throw new ExceptionSmokeBasic(message);
		}
	}

	/**
	 * False for null, NaN and the infinities.
	 */
	public static boolean isValidDouble(Double d) {
		return d != null && !Double.isNaN(d) && !Double.isInfinite(d);
	}

	public static boolean isEven(int i) {
		return i % 2 == 0;
	}

	public static boolean isLeapYear(int year) {
		// 2000 is a leap year and 1900 is not.
		return new GregorianCalendar().isLeapYear(year);
	}

	public static boolean isIntegerInList(int[] list, int i) {
		if (list == null) {
			return false;
		}
		for (int value : list) {
			if (value == i) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPalindrome(BigInteger number) {
		String s = number.toString();
		return s.equals(reverseString(s));
	}

	/**
	 * A random whole number from min to max, both included.
	 */
	public static int generateRandomNumber(int min, int max) {
		if (max < min) {
			int t = min;
			min = max;
			max = t;
		}
		// Both ends are included: 1 and 6 give nextInt(6) + 1, a value from 1 to 6. Reversed
		// bounds are swapped first.
		return min + RANDOM.nextInt(max - min + 1);
	}

	/**
	 * A random whole number from 0 to max - 1.
	 */
	public static int generateRandomNumber(int max) {
		// A max of 0 or below gives 0 instead of nextInt's exception.
		return max <= 0 ? 0 : RANDOM.nextInt(max);
	}

	public static NumberStatistics getStatisticsInteger(ArrayList<Integer> values) {
		if (values == null || values.isEmpty()) {
			// An empty or null list gives all zeros rather than an error.
			return new NumberStatistics(0, 0, 0.0, 0, 0);
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		int sum = 0;
		for (Integer i : values) {
			// A null entry counts as 0 and still counts toward the average's divisor.
			int v = i == null ? 0 : i;
			min = Math.min(min, v);
			max = Math.max(max, v);
			sum += v;
		}
		return new NumberStatistics(min, max, (double) sum / values.size(), sum, values.size());
	}

	public static NumberStatistics getStatisticsDouble(ArrayList<Double> values) {
		if (values == null || values.isEmpty()) {
			return new NumberStatistics(0.0, 0.0, 0.0, 0.0, 0);
		}
		double min = Double.MAX_VALUE;
		// Double.MIN_VALUE is the smallest positive double, so the maximum starts at -MAX_VALUE;
		// that way a list of only negatives still finds its maximum.
		double max = -Double.MAX_VALUE;
		double sum = 0;
		for (Double d : values) {
			double v = d == null ? 0.0 : d;
			min = Math.min(min, v);
			max = Math.max(max, v);
			sum += v;
		}
		return new NumberStatistics(min, max, sum / values.size(), sum, values.size());
	}

	/**
	 * The average, 0 for an empty list.
	 */
	public static double averageList(ArrayList<Double> values) {
		return getStatisticsDouble(values).getAvgDoubleValue();
	}

	public static double listIntegerAverage(ArrayList<Integer> values) {
		return getStatisticsInteger(values).getAvgDoubleValue();
	}

	public static int listIntegerGetMax(ArrayList<Integer> values) {
		return getStatisticsInteger(values).getMaxIntValue();
	}

	public static int listIntegerGetMin(ArrayList<Integer> values) {
		return getStatisticsInteger(values).getMinIntValue();
	}

	/**
	 * The value for the key; a missing or null value gives 0 when zeroIfMissing, else NaN.
	 */
	public static double getDoubleFromMap(Integer key, HashMap<Integer, Double> map, boolean zeroIfMissing) {
		Double d = map == null ? null : map.get(key);
		if (d == null) {
			return zeroIfMissing ? 0.0 : Double.NaN;
		}
		return d;
	}

	// ***************************************************************************
	// PHONE NUMBERS
	// ***************************************************************************

	/**
	 * The digits of a phone number only.
	 */
	public static String cleanPhoneNumber(String s) {
		return numericOnly(s, "");
	}

	/**
	 * The ten digit number as a Long, dropping a leading country code 1; null when it has no ten
	 * digits.
	 */
	public static Long formatPhoneNumberToLong(String s) {
		String digits = cleanPhoneNumber(s);
		if (digits == null) {
			return null;
		}
		// "1 (215) 555-0100" gives 2155550100; fewer or more digits give null.
		if (digits.length() == 11 && digits.startsWith("1")) {
			digits = digits.substring(1);
		}
		if (digits.length() != 10) {
			return null;
		}
		return Long.valueOf(digits);
	}

	/**
	 * Ten digits as 215-555-0100; anything else is returned as it was given.
	 */
	public static String formatPhoneNumber(String s) {
		if (s == null) {
			return "";
		}
		String digits = cleanPhoneNumber(s);
		// A country code 1 in front of eleven digits is dropped before the length check.
		if (digits.length() == 11 && digits.startsWith("1")) {
			digits = digits.substring(1);
		}
		if (digits.length() != 10) {
			return s;
		}
		return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	public static String formatPhoneNumber(Long number) {
		// A number of fewer than ten digits, having lost its leading zeros, comes back
		// unformatted.
		return number == null ? "" : formatPhoneNumber(String.valueOf(number));
	}

	// ***************************************************************************
	// STRINGS
	// ***************************************************************************

	/**
	 * Keeps letters, digits and the characters in allowed.
	 */
	public static String alphaNumericOnly(String s, String allowed) {
		return keepOnly(s, allowed, true, false);
	}

	/**
	 * Keeps digits and the characters in allowed.
	 */
	public static String numericOnly(String s, String allowed) {
		return keepOnly(s, allowed, false, false);
	}

	public static String numericOnlyWithDecimals(String s, String allowed) {
		return keepOnly(s, allowed, false, true);
	}

	private static String keepOnly(String s, String allowed, boolean letters, boolean decimals) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Character.isLetter accepts letters of any alphabet (é, ß), while digits are ASCII 0
			// to 9 only. With decimals, every '.' and '-' is kept wherever it stands.
			if ((c >= '0' && c <= '9') || (letters && Character.isLetter(c)) || (decimals && (c == '.' || c == '-'))
					|| (allowed != null && allowed.indexOf(c) >= 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isAllNumeric(String s) {
		// An empty text is not numeric. Only ASCII digits count; a sign or a decimal point fails.
		return s != null && !s.isEmpty() && s.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	public static String capatalizeFirstLetter(String s) {
		if (s == null || s.isEmpty()) {
			return s;
		}
		// Only the first character changes; the rest keeps its case.
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static String reverseString(String s) {
		return s == null ? null : new StringBuilder(s).reverse().toString();
	}

	public static String surroundWithDoubleQuotes(String s) {
		return "\"" + s + "\"";
	}

	public static String stringRemoveLastCharacter(String s) {
		return stringRemoveCharactersFromEnd(s, 1);
	}

	public static String stringRemoveCharactersFromEnd(String s, int count) {
		if (s == null) {
			return null;
		}
		// A count larger than the text leaves "".
		return s.substring(0, Math.max(0, s.length() - count));
	}

	public static String stringGetFirstCharacters(String s, int count) {
		return stringShorten(s, count);
	}

	/**
	 * The first characters of the text, up to the length given.
	 */
	public static String stringShorten(String s, int length) {
		if (s == null || s.length() <= length) {
			return s;
		}
		return s.substring(0, Math.max(0, length));
	}

	/**
	 * Shortens to the length given, the ending included, e.g. "..." for cut text.
	 */
	public static String stringShorten(String s, int length, String ending) {
		if (s == null || s.length() <= length) {
			return s;
		}
		String end = ending == null ? "" : ending;
		// The ending counts toward the length: "Hello world" with 8 and "..." gives "Hello...".
		return s.substring(0, Math.max(0, length - end.length())) + end;
	}

	public static String getLastXCharsOfString(String s, int count) {
		if (s == null || s.length() <= count) {
			return s;
		}
		return s.substring(s.length() - count);
	}

	public static String getLastXCharsOfLongAsString(Long l, int count) {
		return l == null ? "" : getLastXCharsOfString(String.valueOf(l), count);
	}

	/**
	 * Hides all but the last four characters, e.g. for keys in a log.
	 */
	public static String mask(String s) {
		if (s == null) {
			return null;
		}
		// At most half the text shows, and never more than four characters: "abcdefgh" gives
		// "****efgh", "abc" gives "**c", and an empty text stays empty.
		int visible = Math.min(4, s.length() / 2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length() - visible; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - visible)).toString();
	}

	/**
	 * Pads on the left with the pad text up to the length; longer text is left as it is.
	 */
	public static String padLeft(int length, String s, String pad) {
		String text = s == null ? "" : s;
		if (pad == null || pad.isEmpty()) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		// With a multi-character pad the result can pass the length: "x" padded to 5 with "abc"
		// gives "abcabcx".
		while (sb.length() + text.length() < length) {
			sb.append(pad);
		}
		return sb.append(text).toString();
	}

	/**
	 * The value as text, padded on the left with spaces.
	 */
	public static String padLeft(int length, Object o) {
		return padLeft(length, o == null ? "" : o.toString(), " ");
	}

	public static String padRight(int length, String s) {
		return padRight(length, s, " ");
	}

	public static String padRight(int length, String s, String pad) {
		StringBuilder sb = new StringBuilder(s == null ? "" : s);
		if (pad == null || pad.isEmpty()) {
			return sb.toString();
		}
		while (sb.length() < length) {
			sb.append(pad);
		}
		return sb.toString();
	}

	/**
	 * Zero-padded, e.g. 7 with length 3 gives "007".
	 */
	public static String padLeftInt(Integer i, int length) {
		return padLeftInt(i, length, "0");
	}

	public static String padLeftInt(Integer i, int length, String pad) {
		return padLeft(length, String.valueOf(i), pad);
	}

	public static String padLeftLong(Long l, int length) {
		return padLeft(length, String.valueOf(l), "0");
	}

	/**
	 * The number with exactly the decimals given, e.g. 1.5, 2 and "0" give "1.50".
	 */
	public static String padRightDouble(double d, int decimals, String pad) {
		// BigDecimal.valueOf works from the double's shortest text, so 1.005 with 2 decimals gives
		// "1.01". toPlainString never uses exponent form such as 1E+3.
		String s = BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
		if (decimals <= 0) {
			return s;
		}
		int dot = s.indexOf('.');
		return padRight(dot + 1 + decimals, s, pad);
	}

	/**
	 * Centers the text in the width with spaces; longer text is returned as it is.
	 */
	public static String centerText(int width, String s) {
		String text = s == null ? "" : s;
		if (text.length() >= width) {
			return text;
		}
		// The odd extra space goes on the right: "abc" in 10 gives 3 spaces, abc, then 4 spaces.
		int left = (width - text.length()) / 2;
		return padRight(width, padLeft(left + text.length(), text, " "), " ");
	}

	public static String centerForReceipt(String s) {
		return centerText(RECEIPT_LINE_WIDTH, s);
	}

	private static String align(String line, int width, Integer alignment) {
		if (alignment == null) {
			return line;
		}
		if (alignment == SwingConstants.CENTER) {
			return centerText(width, line);
		} else if (alignment == SwingConstants.RIGHT) {
			return padLeft(width, line, " ");
		}
		return line;
	}

	/**
	 * Cuts the text into lines of the width and aligns them (SwingConstants CENTER, LEFT, RIGHT).
	 */
	public static LinkedList<String> splitText(int width, String text, int alignment) {
		LinkedList<String> lines = new LinkedList<String>();
		if (text == null) {
			return lines;
		}
		// The -1 limit keeps trailing empty strings, so blank lines at the end of the text are
		// kept too.
		for (String paragraph : text.split("\\r?\\n", -1)) {
			if (paragraph.isEmpty()) {
				lines.add(align("", width, alignment));
			}
			// The text is cut every width characters, even mid-word; splitTextByWords cuts at word
			// boundaries instead.
			for (int i = 0; i < paragraph.length(); i += width) {
				lines.add(align(paragraph.substring(i, Math.min(paragraph.length(), i + width)), width, alignment));
			}
		}
		return lines;
	}

	public static LinkedList<String> splitTextByWords(String text, int width) {
		return splitTextByWords(text, width, null);
	}

	/**
	 * Wraps the text at word boundaries into lines no longer than the width (a longer word is cut)
	 * and aligns them, if an alignment is given.
	 */
	public static LinkedList<String> splitTextByWords(String text, int width, Integer alignment) {
		LinkedList<String> lines = new LinkedList<String>();
		if (text == null) {
			return lines;
		}
		for (String paragraph : text.split("\\r?\\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.trim().split("\\s+")) {
				if (word.isEmpty()) {
					continue;
				}
				// A word longer than the width is cut into width-long pieces, each on its own
				// line; the rest joins the following words.
				while (word.length() > width) {
					if (line.length() > 0) {
						lines.add(align(line.toString(), width, alignment));
						line.setLength(0);
					}
					lines.add(align(word.substring(0, width), width, alignment));
					word = word.substring(width);
				}
				// The "+ 1" is the space before the word, so a line never goes past the width.
				if (line.length() > 0 && line.length() + 1 + word.length() > width) {
					lines.add(align(line.toString(), width, alignment));
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			// Every paragraph ends with its last line, so an empty paragraph gives an empty line
			// and blank lines are kept.
			lines.add(align(line.toString(), width, alignment));
		}
		return lines;
	}

	public static LinkedList<String> splitTextByWordsForReceiptPaperHowToAlign(String text, int alignment) {
		return splitTextByWords(text, RECEIPT_LINE_WIDTH, alignment);
	}

	public static String splitTextByWordsAddHTML_BR(String text, int width) {
		return String.join("<br>", splitTextByWords(text, width));
	}

	/**
	 * Splits a text message into parts that each fit one SMS.
	 */
	public static LinkedList<String> splitTextForSMS(String text) {
		LinkedList<String> parts = new LinkedList<String>();
		if (text == null) {
			return parts;
		}
		StringBuilder part = new StringBuilder();
		for (String line : text.split("\\r?\\n", -1)) {
			// Each line is wrapped at 160 first, so no piece is longer than a whole part.
			for (String piece : splitTextByWords(line, SMS_MAX_LENGTH)) {
				// Lines are joined inside a part with "\n", which counts as one character toward
				// the 160.
				int extra = part.length() == 0 ? 0 : 1;
				if (part.length() + extra + piece.length() > SMS_MAX_LENGTH) {
					parts.add(part.toString());
					part.setLength(0);
					extra = 0;
				}
				if (extra > 0) {
					part.append('\n');
				}
				part.append(piece);
			}
		}
		if (part.length() > 0) {
			parts.add(part.toString());
		}
		return parts;
	}

	public static String[] convertStringToLines(String text, int width) {
		return splitTextByWords(text, width).toArray(new String[0]);
	}

	public static LinkedList<String> convertStringToLinkedList(String text, int width) {
		return splitTextByWords(text, width);
	}

	/**
	 * The lines of the text.
	 */
	public static ArrayList<String> convertStringToArrayList(String text) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text != null) {
			// Without a limit, split drops trailing empty lines; an empty text still gives one
			// empty line.
			lines.addAll(Arrays.asList(text.split("\\r?\\n")));
		}
		return lines;
	}

	/**
	 * The lines that start with the prefix, each ending in a line break.
	 */
	public static String getLinesStartingWith(String prefix, String text) {
		StringBuilder sb = new StringBuilder();
		for (String line : convertStringToArrayList(text)) {
			if (line.startsWith(prefix)) {
				sb.append(line).append("\r\n");
			}
		}
		return sb.toString();
	}

	public static String getLinesNotStartingWith(String prefix, String text) {
		StringBuilder sb = new StringBuilder();
		for (String line : convertStringToArrayList(text)) {
			if (!line.startsWith(prefix)) {
				sb.append(line).append("\r\n");
			}
		}
		return sb.toString();
	}

	/**
	 * The tagged lines of the text, those starting with #.
	 */
	public static String getTagsInText(String text) {
		return getLinesStartingWith("#", text);
	}

	public static String changeLastCommaToAndSign(String s) {
		if (s == null) {
			return null;
		}
		int i = s.lastIndexOf(',');
		if (i < 0) {
			return s;
		}
		// "A, B, C" gives "A, B & C"; the space after the comma is kept.
		return s.substring(0, i) + " &" + s.substring(i + 1);
	}

	/**
	 * "A, B, C, " becomes "A, B and C".
	 */
	public static String dropLastCommaAddAndToStringList(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		if (t.endsWith(",")) {
			t = t.substring(0, t.length() - 1);
		}
		int i = t.lastIndexOf(',');
		if (i < 0) {
			return t;
		}
		return t.substring(0, i) + " and" + t.substring(i + 1);
	}

	/**
	 * How often the text contains the part (not overlapping).
	 */
	public static int getNumberOfTimesAStringAppears(String text, String part) {
		// Matches do not overlap, so "aaa" holds "aa" once.
		if (text == null || part == null || part.isEmpty()) {
			return 0;
		}
		return StringUtils.countMatches(text, part);
	}

	public static int getHowManyTimesAStringOccursInAnotherString(String text, String part) {
		return getNumberOfTimesAStringAppears(text, part);
	}

	public static int countStringOccurencesInString(String part, String text) {
		return getNumberOfTimesAStringAppears(text, part);
	}

	public static int getIndexInArray(String s, String[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (Objects.equals(array[i], s)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The next column-style name: null gives A, A gives B, Z gives AA, AZ gives BA.
	 */
	public static String getNextLetterInAlphabet(String s, boolean upperCase) {
		String next;
		if (s == null || s.isEmpty() || !s.matches("[A-Za-z]+")) {
			next = "A";
		} else {
			char[] chars = s.toUpperCase().toCharArray();
			int i = chars.length - 1;
			// This works like counting in base 26: trailing Zs roll over to A and carry left, and
			// all Zs add a new A in front, so ZZ gives AAA. Text that is not all letters starts
			// again at A.
			while (i >= 0 && chars[i] == 'Z') {
				chars[i] = 'A';
				i--;
			}
			if (i < 0) {
				next = "A" + new String(chars);
			} else {
				chars[i]++;
				next = new String(chars);
			}
		}
		return upperCase ? next : next.toLowerCase();
	}

	/**
	 * The characters of the text that are not on a US keyboard (outside printable ASCII).
	 */
	public static String getNonKeyboardChars(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (char c : s.toCharArray()) {
				// Tabs and line breaks count as keyboard characters; every other character below
				// space or above ~ is collected.
				if ((c < 32 || c > 126) && c != '\n' && c != '\r' && c != '\t') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public static String getStringForUnicodeDecimal(int codePoint) {
		// A code point above 0xFFFF gives two chars, a surrogate pair.
		return new String(Character.toChars(codePoint));
	}

	public static String getStringFromExceptionStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static String convertIntToOrdinal(int i) {
		int mod100 = i % 100;
		String suffix;
		// 11, 12 and 13, and likewise 111 to 113, take "th": 11th, 21st, 112th.
		if (mod100 >= 11 && mod100 <= 13) {
			suffix = "th";
		} else {
			switch (i % 10) {
			case 1:
				suffix = "st";
				break;
			case 2:
				suffix = "nd";
				break;
			case 3:
				suffix = "rd";
				break;
			default:
				suffix = "th";
			}
		}
		return i + suffix;
	}

	// ***************************************************************************
	// CODES
	// ***************************************************************************

	/**
	 * A random code of the length, drawn from the characters given.
	 */
	public static String generateCode(String characters, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// characters must not be empty, or nextInt(0) throws IllegalArgumentException.
			// SecureRandom keeps a code from being predicted from earlier ones.
			sb.append(characters.charAt(RANDOM.nextInt(characters.length())));
		}
		return sb.toString();
	}

	public static String generateCodeAllNumbers(int length) {
		return generateCode("0123456789", length);
	}

	public static String generateCodeLettersAndNumbers(int length) {
		// I, O, 0 and 1 are left out as the easiest to misread, leaving 32 characters; 4
		// characters give 32^4 = 1,048,576 codes.
		return generateCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", length);
	}

	/**
	 * A code of random letters then random digits, after the prefix if one is given, e.g.
	 * "BG-QHT-482".
	 */
	public static String generateCouponCode(String prefix, int letters, int numbers) {
		String code = generateCode("ABCDEFGHJKLMNPQRSTUVWXYZ", letters) + "-" + generateCodeAllNumbers(numbers);
		return prefix == null || prefix.isEmpty() ? code : prefix + "-" + code;
	}

	/**
	 * A one-time code for a request to support, e.g. "K7QM-2XHD-9PWA".
	 */
	public static String generateLicenseCode() {
		// Three blocks of 4 from 32 characters give 32^12 = 2^60, about 1.15 × 10^18 codes.
		return generateCodeLettersAndNumbers(4) + "-" + generateCodeLettersAndNumbers(4) + "-"
				+ generateCodeLettersAndNumbers(4);
	}

	/**
	 * A new unique id for a payment request to a card processor.
	 */
	public static String getNewTransactionApiId() {
		// A version 4 UUID: 122 random bits in the 36-character form with dashes.
		return UUID.randomUUID().toString();
	}

	// ***************************************************************************
	// VALIDATION OF INPUT FIELDS
	// ***************************************************************************

	/** The range a value must be in, from the bounds the field has (either may be unset). */
	private static String rangeMessage(Object min, Object max, String unit) {
		if (min == null) {
			// At least one bound is set whenever this is called, since a value can only be out of
			// range of a bound that exists.
			return "Must be at most " + max + unit + ".";
		}
		if (max == null) {
			return "Must be at least " + min + unit + ".";
		}
		return "Must be from " + min + " to " + max + unit + ".";
	}

	private static ExceptionSaveProblem fieldProblem(HBTextField field, String message) {
		// The field takes the error colours before the message box opens, so the user can see
		// which field is meant.
		field.setColorSchemeError();
		String m = field.getFieldName() + ": " + message;
		if (field.isShowMessageBox()) {
			showMessageError(field, m);
		}
		// The exception is returned, not thrown, so callers write "throw fieldProblem(...)" and
		// the compiler sees that branch end.
		return new ExceptionSaveProblem(m);
	}

	/**
	 * The text, or null when empty (an error if a value is required). Marks the field valid or in
	 * error.
	 */
	public static String validateString(HBTextField field) throws ExceptionSaveProblem {
		String s = field.getText();
		// Blank text counts as no value.
		if (s != null && s.trim().isEmpty()) {
			s = null;
		}
		if (s == null) {
			if (field.isRequireValue() && field.isThrowError()) {
				throw fieldProblem(field, "A value is required.");
			}
			field.setColorSchemeValid();
			return null;
		}
		// a text's required length is its least length (a receipt name of 4 to 8 characters, a list
		// of two-digit endings, a serial number of at least one character)
		Integer required = field.getRequiredLengthAsString();
		if (required != null && s.length() < required) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "Must be at least " + required + " characters long.");
			}
			// Without throwError a failing value is refused quietly: null comes back and the field
			// keeps its colours.
			return null;
		}
		// a text field's min and max are its length limits
		if ((field.getMin() != null && s.length() < field.getMin()) || (field.getMax() != null && s.length() > field.getMax())) {
			if (field.isThrowError()) {
				throw fieldProblem(field, rangeMessage(field.getMin(), field.getMax(), " characters long"));
			}
			return null;
		}
		field.setColorSchemeValid();
		return s;
	}

	public static Integer validateInteger(HBTextField field, boolean log) throws ExceptionSaveProblem {
		String s = validateNumberText(field);
		if (s == null) {
			return null;
		}
		try {
			// Integer.valueOf accepts a sign but no separators or decimals: "-5" parses, while
			// "1,000" and "2.5" do not.
			Integer i = Integer.valueOf(s);
			if ((field.getMin() != null && i < field.getMin()) || (field.getMax() != null && i > field.getMax())) {
				if (log) {
					LOGGER.info(field.getFieldName() + " | " + i + " is outside " + field.getMin() + " to " + field.getMax());
				}
				if (field.isThrowError()) {
					throw fieldProblem(field, rangeMessage(field.getMin(), field.getMax(), ""));
				}
				return null;
			}
			field.setColorSchemeValid();
			if (log) {
				LOGGER.info(field.getFieldName() + " | valid integer " + i);
			}
			return i;
		} catch (NumberFormatException e) {
			if (log) {
				LOGGER.info(field.getFieldName() + " | not an integer: " + s);
			}
			if (field.isThrowError()) {
				throw fieldProblem(field, "'" + s + "' is not a whole number.");
			}
			return null;
		}
	}

	public static Double validateDouble(HBTextField field) throws ExceptionSaveProblem {
		String s = validateNumberText(field);
		if (s == null) {
			return null;
		}
		try {
			// $, commas and % are stripped before parsing: "$1,234.50" gives 1234.5, and "12%"
			// gives 12.0, not 0.12.
			Double d = Double.valueOf(s.replace("$", "").replace(",", "").replace("%", ""));
			if ((field.getMinDouble() != null && d < field.getMinDouble())
					|| (field.getMaxDouble() != null && d > field.getMaxDouble())) {
				if (field.isThrowError()) {
					throw fieldProblem(field, rangeMessage(field.getMinDouble(), field.getMaxDouble(), ""));
				}
				return null;
			}
			field.setColorSchemeValid();
			return d;
		} catch (NumberFormatException e) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "'" + s + "' is not a number.");
			}
			return null;
		}
	}

	public static Long validateLong(HBTextField field) throws ExceptionSaveProblem {
		String s = validateNumberText(field);
		if (s == null) {
			return null;
		}
		try {
			Long l = Long.valueOf(s);
			if ((field.getMinLong() != null && l < field.getMinLong()) || (field.getMaxLong() != null && l > field.getMaxLong())) {
				if (field.isThrowError()) {
					throw fieldProblem(field, "Must be from " + field.getMinLong() + " to " + field.getMaxLong() + ".");
				}
				return null;
			}
			field.setColorSchemeValid();
			return l;
		} catch (NumberFormatException e) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "'" + s + "' is not a whole number.");
			}
			return null;
		}
	}

	/**
	 * The trimmed text of a number field, or null when empty (an error if a value is required).
	 */
	private static String validateNumberText(HBTextField field) throws ExceptionSaveProblem {
		String s = field.getText() == null ? "" : field.getText().trim();
		if (s.isEmpty()) {
			if (field.isRequireValue() && field.isThrowError()) {
				throw fieldProblem(field, "A value is required.");
			}
			field.setColorSchemeValid();
			return null;
		}
		Integer required = field.getRequiredLengthAsString();
		// For number fields the required length must match exactly, unlike validateString, where
		// it is a least length.
		if (required != null && s.length() != required) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "Must be " + required + " digits long.");
			}
			return null;
		}
		return s;
	}

	/**
	 * A ten digit phone number as a Long; with requireDashes it must be typed as 215-555-0100.
	 */
	public static Long validatePhoneNumber(HBTextField field, boolean requireDashes) throws ExceptionSaveProblem {
		String s = field.getText() == null ? "" : field.getText().trim();
		if (s.isEmpty()) {
			if (field.isRequireValue() && field.isThrowError()) {
				throw fieldProblem(field, "A phone number is required.");
			}
			field.setColorSchemeValid();
			return null;
		}
		// Without requireDashes, any text holding ten digits, or eleven starting with 1, is
		// accepted: (215) 555-0100 gives 2155550100.
		if (requireDashes && !s.matches("\\d{3}-\\d{3}-\\d{4}")) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "Phone number must be in the form 555-555-5555.");
			}
			return null;
		}
		Long l = formatPhoneNumberToLong(s);
		if (l == null) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "'" + s + "' is not a ten digit phone number.");
			}
			return null;
		}
		field.setColorSchemeValid();
		return l;
	}

	public static String validateEmail(HBTextField field) throws ExceptionSaveProblem {
		String s = field.getText() == null ? "" : field.getText().trim();
		if (s.isEmpty()) {
			if (field.isRequireValue() && field.isThrowError()) {
				throw fieldProblem(field, "An e-mail address is required.");
			}
			field.setColorSchemeValid();
			return null;
		}
		if (!validateEmail(s)) {
			if (field.isThrowError()) {
				throw fieldProblem(field, "'" + s + "' is not a valid e-mail address.");
			}
			return null;
		}
		field.setColorSchemeValid();
		return s;
	}

	public static boolean validateEmail(String email) {
		return email != null && email.trim().matches("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	/**
	 * An employer identification number has nine digits (12-3456789).
	 */
	public static void validateEIN(String ein) throws ExceptionSaveProblem {
		// The dash is optional, so 12-3456789 and 123456789 both pass; surrounding blanks are
		// ignored.
		if (ein == null || !ein.trim().matches("\\d{2}-?\\d{7}")) {
			throw new ExceptionSaveProblem("The Tax EIN must have 9 digits, e.g. 12-3456789.");
		}
	}

	// ***************************************************************************
	// DATES (joda-time)
	// ***************************************************************************

	public static DateTime getStartOfDayForDate(DateTime dt) {
		return dt == null ? null : dt.withTimeAtStartOfDay();
	}

	public static DateTime getStartOfDayForDate(int year, int month, int day) {
		// The fields are read in the JVM's default time zone; an impossible day such as February
		// 30 throws IllegalFieldValueException.
		return new DateTime(year, month, day, 0, 0, 0, 0);
	}

	/**
	 * 23:59:59 of the day; whole seconds, so a TIMESTAMP column stores it unchanged.
	 */
	public static DateTime getEndOfDayForDate(DateTime dt) {
		return dt == null ? null : dt.withTime(23, 59, 59, 0);
	}

	public static DateTime getEndOfDayForDate(int year, int month, int day) {
		return new DateTime(year, month, day, 23, 59, 59, 0);
	}

	public static DateTime getStartOfDayForToday() {
		return getStartOfDayForDate(DateTime.now());
	}

	public static DateTime getEndOfDayForToday() {
		return getEndOfDayForDate(DateTime.now());
	}

	public static DateTime getFirstDateOfMonth(DateTime dt) {
		return dt.withDayOfMonth(1).withTimeAtStartOfDay();
	}

	public static DateTime getFirstDateOfMonth(int year, int month) {
		return getStartOfDayForDate(year, month, 1);
	}

	public static DateTime getFirstDateOfCurrentMonth() {
		return getFirstDateOfMonth(DateTime.now());
	}

	/**
	 * The last day of the month of the date, at 23:59:59 when setToEndOfDay, else at the same time
	 * of day.
	 */
	public static DateTime getLastDayOfMonth(DateTime dt, boolean setToEndOfDay) {
		// no date, no last day (a member who never paid: HBAccount.getV shows "NO ENTRIES")
		if (dt == null) {
			return null;
		}
		// withMaximumValue keeps dt's time of day and gives day 28 to 31 by month and leap year.
		DateTime last = dt.dayOfMonth().withMaximumValue();
		return setToEndOfDay ? getEndOfDayForDate(last) : last;
	}

	public static DateTime getLastDayOfMonthDontSetToEndOfDay(DateTime dt) {
		return getLastDayOfMonth(dt, false);
	}

	public static DateTime getLastDayOfCurrentMonth(boolean setToEndOfDay) {
		return getLastDayOfMonth(DateTime.now(), setToEndOfDay);
	}

	public static DateTime getLastDayOfCurrentMonthDontSetToEndOfDay() {
		return getLastDayOfMonth(DateTime.now(), false);
	}

	public static DateTime getFirstDateOfYear(int year) {
		return getStartOfDayForDate(year, 1, 1);
	}

	public static DateTime getLastDateOfYear(int year) {
		return getEndOfDayForDate(year, 12, 31);
	}

	public static HBInterval getIntervalForYear(int year) {
		return Month.getInterval(year, -1);
	}

	public static HBInterval getIntervalForCurrentYear() {
		return getIntervalForYear(DateTime.now().getYear());
	}

	/**
	 * From the same moment the number of months ago until now.
	 */
	public static HBInterval getIntervalForLastXMonths(int months) {
		DateTime now = DateTime.now();
		// minusMonths keeps the time of day and clamps the day, so the 31st less one month lands
		// on the last day of the shorter month.
		return new HBInterval(now.minusMonths(months), now);
	}

	/**
	 * The description of a year period, in the style of Month.getDescriptionForMonth: "2021".
	 */
	public static String getDescriptionForYear(int year) {
		return String.valueOf(year);
	}

	public static String getDescriptionForCurrentYear() {
		return getDescriptionForYear(DateTime.now().getYear());
	}

	/**
	 * The first Monday of the year, at the start of the day.
	 */
	public static DateTime getFirstMonday(int year) {
		DateTime dt = getFirstDateOfYear(year);
		// At most six steps; the 1st itself is returned when it is a Monday.
		while (dt.getDayOfWeek() != DateTimeConstants.MONDAY) {
			dt = dt.plusDays(1);
		}
		return dt;
	}

	/**
	 * The next date on the day of the week (joda: 1 Monday to 7 Sunday).
	 *
	 * @param dt the date to start from, null for now
	 * @param includeThisDay true to return the date itself when it already is on that day
	 * @param setToEndOfDay true for 23:59:59 of the day found, else the time of dt
	 */
	public static DateTime getNextDayOfWeek(DateTime dt, int dayOfWeek, boolean includeThisDay, boolean setToEndOfDay) {
		DateTime d = dt == null ? DateTime.now() : dt;
		// Without includeThisDay the result is always 1 to 7 days after dt; with it, dt itself
		// when it already falls on that day.
		if (!includeThisDay || d.getDayOfWeek() != dayOfWeek) {
			d = d.plusDays(1);
			while (d.getDayOfWeek() != dayOfWeek) {
				d = d.plusDays(1);
			}
		}
		return setToEndOfDay ? getEndOfDayForDate(d) : d;
	}

	/**
	 * The previous date on the day of the week; see getNextDayOfWeek.
	 */
	public static DateTime getPreviousDayOfWeek(DateTime dt, int dayOfWeek, boolean includeThisDay, boolean setToEndOfDay) {
		DateTime d = dt == null ? DateTime.now() : dt;
		if (!includeThisDay || d.getDayOfWeek() != dayOfWeek) {
			d = d.minusDays(1);
			while (d.getDayOfWeek() != dayOfWeek) {
				d = d.minusDays(1);
			}
		}
		return setToEndOfDay ? getEndOfDayForDate(d) : d;
	}

	/**
	 * Whole days from start to end; negative when end is before start.
	 */
	public static int getDaysBetween(DateTime start, DateTime end) {
		// joda counts whole days between the two instants, time of day included: 10:00 to 09:00
		// the next day is 0.
		return Days.daysBetween(start, end).getDays();
	}

	/**
	 * Whole days from the date until now, e.g. 45 for a date 45 days ago.
	 */
	public static int getDaysComparedToToday(DateTime dt) {
		// Counted the same way as getDaysBetween, so a date earlier today gives 0 and a future
		// date gives a negative number.
		return Days.daysBetween(dt, DateTime.now()).getDays();
	}

	/**
	 * Whole minutes from start to end; negative when end is before start.
	 */
	public static int minutesBetweenDates(DateTime start, DateTime end) {
		return Minutes.minutesBetween(start, end).getMinutes();
	}

	/**
	 * Day name for the joda day of the week, 1 Monday to 7 Sunday.
	 */
	public static String getDayOfWeekString(Integer dayOfWeek) {
		if (dayOfWeek == null || dayOfWeek < 1 || dayOfWeek > 7) {
			return "UNKNOWN";
		}
		// Any week serves here; only the name of the day is read.
		return new DateTime().withDayOfWeek(dayOfWeek).dayOfWeek().getAsText(Locale.US);
	}

	public static String formatDate(SimpleDateFormat format, DateTime dt) {
		if (dt == null) {
			return "";
		}
		// SimpleDateFormat keeps its working state in the instance and is not thread-safe, so a
		// shared format is locked for each use.
		synchronized (format) {
			return format.format(dt.getMillis());
		}
	}

	/**
	 * Reads the text with the format; null when it does not match.
	 */
	public static DateTime parseDateTime(SimpleDateFormat format, String s) {
		if (s == null) {
			return null;
		}
		try {
			// Locked as in formatDate, because the same format instance may be shared between
			// threads.
			synchronized (format) {
				return new DateTime(format.parse(s.trim()).getTime());
			}
		} catch (ParseException e) {
			LOGGER.info("Could not read the date '" + s + "' as " + format.toPattern());
			return null;
		}
	}

	/**
	 * Reads a date from an ID card (AAMVA): MMDDCCYY or CCYYMMDD, or MMDDYY. A two digit year of a
	 * birthday is taken in the past, of an expiration in this century. Null when it cannot be read.
	 */
	public static DateTime getDateFromString(String s, boolean isBirthday) {
		// numericOnly drops the separators, so 01/15/2024 reads as 01152024.
		String digits = numericOnly(s, "");
		if (digits == null) {
			return null;
		}
		int year;
		int month;
		int day;
		try {
			if (digits.length() == 8) {
				int firstFour = Integer.parseInt(digits.substring(0, 4));
				// Eight digits are read as CCYYMMDD when the first four exceed 1800 and the next
				// two are a month (20240115). Otherwise they are read as MMDDCCYY (01152024),
				// whose first four, 0115, are below 1800.
				if (firstFour > 1800 && Integer.parseInt(digits.substring(4, 6)) <= 12) {
					year = firstFour;
					month = Integer.parseInt(digits.substring(4, 6));
					day = Integer.parseInt(digits.substring(6, 8));
				} else {
					month = Integer.parseInt(digits.substring(0, 2));
					day = Integer.parseInt(digits.substring(2, 4));
					year = Integer.parseInt(digits.substring(4, 8));
				}
			} else if (digits.length() == 6) {
				month = Integer.parseInt(digits.substring(0, 2));
				day = Integer.parseInt(digits.substring(2, 4));
				int yy = Integer.parseInt(digits.substring(4, 6));
				// Six digits take the current century, so 90 becomes 2090. For a birthday that
				// lands in the future, a century is taken off, giving 1990.
				int century = (DateTime.now().getYear() / 100) * 100;
				year = century + yy;
				if (isBirthday && year > DateTime.now().getYear()) {
					year -= 100;
				}
			} else {
				return null;
			}
			// An impossible month or day (13, or 31 in a 30-day month) makes joda throw, which is
			// caught below and gives null.
			return new DateTime(year, month, day, 0, 0, 0, 0);
		} catch (IllegalArgumentException e) {
			LOGGER.info("Could not read the date '" + s + "'");
			return null;
		}
	}

	/**
	 * Reads the value in the column with the joda pattern; null when the column is empty.
	 *
	 * @throws IllegalArgumentException when the text does not match the pattern
	 */
	public static DateTime getDateTime(String[] columns, int column, String pattern) {
		String s = getString(columns, column);
		if (s == null) {
			return null;
		}
		return DateTimeFormat.forPattern(pattern).parseDateTime(s);
	}

	/**
	 * Seconds since 1970 as a date.
	 */
	public static DateTime unixTimeToDateTime(Integer seconds) {
		// 1000L makes the product a long. In int, seconds * 1000 overflows past 2,147,483 seconds,
		// about 24.8 days.
		return seconds == null ? null : new DateTime(seconds * 1000L);
	}

	/**
	 * A date as it is read aloud: "today at 10 AM", "tomorrow at 9:30 AM" or "Monday, January 5 at
	 * 10 AM".
	 */
	public static String getFormattedForReadabilityDate(DateTime dt) {
		if (dt == null) {
			return "";
		}
		// A whole hour drops the minutes: 10:00 gives "10 AM", and 9:30 gives "9:30 AM".
		String time = dt.getMinuteOfHour() == 0 ? DateTimeFormat.forPattern("h a").withLocale(Locale.US).print(dt)
				: DateTimeFormat.forPattern("h:mm a").withLocale(Locale.US).print(dt);
		LocalDate day = dt.toLocalDate();
		LocalDate today = LocalDate.now();
		// Days are compared as local dates, so any time tomorrow counts as tomorrow. Yesterday and
		// every other day get the weekday and date.
		if (day.equals(today)) {
			return "today at " + time;
		} else if (day.equals(today.plusDays(1))) {
			return "tomorrow at " + time;
		}
		return DateTimeFormat.forPattern("EEEE, MMMM d").withLocale(Locale.US).print(dt) + " at " + time;
	}

	public static void logInterval(ReadableInterval interval) {
		if (interval == null) {
			LOGGER.info("INTERVAL: null");
			return;
		}
		LOGGER.info("INTERVAL: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(interval.getStartMillis())
				+ " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(interval.getEndMillis()));
	}

	/**
	 * Logs the milliseconds passed since the start time (System.currentTimeMillis()).
	 */
	public static void printHowLongSince(String label, long start) {
		LOGGER.info(label + " - " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * The weather of a reporting day, built from the weather stored with that day's transactions:
	 * the average temperature and humidity, rain or snow if any transaction had it, and every
	 * weather type seen. Null when no transaction of the day has weather.
	 */
	public static Weather buildWeatherForDay(DateTime dayForReporting) {
		if (dayForReporting == null) {
			return null;
		}
		String query = "select avg(temp), avg(humidity), max(rain), max(snow) from " + QueryConstants.TABLE_TRANSACTION
				+ " where date = ? and temp is not null";
		String queryTypes = "select weatherReports from " + QueryConstants.TABLE_TRANSACTION
				+ " where date = ? and weatherReports is not null and weatherReports <> ''";
		Connection db = SmokeUtils.getDB().getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Weather weather = null;
		try {
			ps = db.prepareStatement(query);
			// The day is bound as an SQL DATE.
			psSetParamAsDate(ps, 1, dayForReporting);
			rs = ps.executeQuery();
			Double temp = null;
			Double humidity = null;
			Boolean rain = null;
			Boolean snow = null;
			// An aggregate query always returns one row. Over no matching rows every column is
			// NULL, so temp stays null and no Weather is built.
			if (rs.next()) {
				temp = resultSetGetDouble(rs, 1);
				humidity = resultSetGetDouble(rs, 2);
				Integer r = resultSetGetInteger(rs, 3);
				Integer sn = resultSetGetInteger(rs, 4);
				// max() over the stored flags is above 0 as soon as any transaction of the day had
				// rain or snow.
				rain = r == null ? null : r > 0;
				snow = sn == null ? null : sn > 0;
			}
			// The first statement is closed before ps and rs are reused for the second query. The
			// finally block then closes whatever is open at the end; closing twice does nothing
			// under JDBC.
			rs.close();
			ps.close();
			if (temp != null) {
				LinkedHashSet<String> types = new LinkedHashSet<String>();
				ps = db.prepareStatement(queryTypes);
				psSetParamAsDate(ps, 1, dayForReporting);
				rs = ps.executeQuery();
				while (rs.next()) {
					// The stored types are "|"-separated; the LinkedHashSet keeps each type once,
					// in the order first seen.
					types.addAll(convertStringListToStringLinkedHashSet(rs.getString(1), "|"));
				}
				// humidity may be null here, and round(Double, int) passes a null through.
				weather = new Weather(dayForReporting, round(temp, 1), round(humidity, 1), rain, snow,
						String.join("|", types));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != ps) {
				try {
					ps.close();
					ps = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.close();
					rs = null;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return weather;
	}

	// ***************************************************************************
	// VALUES FROM ARRAYS OF COLUMNS
	// ***************************************************************************

	/**
	 * The trimmed value of the column, or null when it is missing or empty.
	 */
	public static String getString(String[] columns, int column) {
		if (columns == null || column < 0 || column >= columns.length || columns[column] == null) {
			return null;
		}
		String s = columns[column].trim();
		return s.isEmpty() ? null : s;
	}

	public static Integer getInteger(String[] columns, int column) {
		String s = getString(columns, column);
		// Text that is not a number throws NumberFormatException; an empty column gives null.
		return s == null ? null : Integer.valueOf(s);
	}

	public static Long getLong(String[] columns, int column) {
		String s = getString(columns, column);
		return s == null ? null : Long.valueOf(s);
	}

	/**
	 * @param errorMessage logged with the text when it is not a number
	 * @return the number, or null when the text is empty or no number
	 */
	public static Double parseDouble(String s, String errorMessage) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			// Surrounding blanks are ignored, and "1e3" and "NaN" also parse as doubles.
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			LOGGER.error(errorMessage + " [" + s + "]");
			return null;
		}
	}

	/**
	 * @param errorMessage logged with the text when it is not a whole number
	 */
	public static Integer parseInteger(String s, String errorMessage) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			LOGGER.error(errorMessage + " [" + s + "]");
			return null;
		}
	}

	// ***************************************************************************
	// JDBC: BINDING VALUES (null binds SQL NULL)
	// ***************************************************************************

	public static void psSetParam(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Short value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.SMALLINT);
		} else {
			ps.setShort(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Double value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.DOUBLE);
		} else {
			ps.setDouble(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Boolean value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BOOLEAN);
		} else {
			ps.setBoolean(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, Timestamp value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.TIMESTAMP);
		} else {
			ps.setTimestamp(index, value);
		}
	}

	public static void psSetParam(PreparedStatement ps, int index, java.sql.Date value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.DATE);
		} else {
			ps.setDate(index, value);
		}
	}

	/**
	 * Binds the numbers as a comma separated list, the way such columns are stored and read back
	 * with resultSetGetLinkedHashSetInteger.
	 */
	public static void psSetParam(PreparedStatement ps, int index, Collection<Integer> values) throws SQLException {
		if (values == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			// The list is stored as "4,9" with no spaces. An empty collection binds an empty
			// string, not NULL.
			ps.setString(index, convertCollectionToString(values, ","));
		}
	}

	public static void psSetParamAsDate(PreparedStatement ps, int index, DateTime value) throws SQLException {
		psSetParam(ps, index, value == null ? null : new java.sql.Date(value.getMillis()));
	}

	public static void psSetParamAsDate(PreparedStatement ps, int index, java.time.LocalDate value) throws SQLException {
		psSetParam(ps, index, value == null ? null : java.sql.Date.valueOf(value));
	}

	public static void psSetParamAsDate(PreparedStatement ps, int index, LocalDateTime value) throws SQLException {
		// The time of day is dropped; only the date is bound.
		psSetParam(ps, index, value == null ? null : java.sql.Date.valueOf(value.toLocalDate()));
	}

	public static void psSetParamAsTimestamp(PreparedStatement ps, int index, DateTime value) throws SQLException {
		psSetParam(ps, index, value == null ? null : new Timestamp(value.getMillis()));
	}

	public static void psSetParamAsTimestamp(PreparedStatement ps, int index, java.time.LocalDate value) throws SQLException {
		// A LocalDate binds as midnight at the start of that day.
		psSetParam(ps, index, value == null ? null : Timestamp.valueOf(value.atStartOfDay()));
	}

	public static void psSetParamAsTimestamp(PreparedStatement ps, int index, LocalDateTime value) throws SQLException {
		psSetParam(ps, index, value == null ? null : Timestamp.valueOf(value));
	}

	// ***************************************************************************
	// JDBC: READING VALUES (SQL NULL reads as null unless the name says otherwise)
	// ***************************************************************************

	public static String resultSetGetString(ResultSet rs, String column) throws SQLException {
		return rs.getString(column);
	}

	public static String resultSetGetString(ResultSet rs, int column) throws SQLException {
		return rs.getString(column);
	}

	public static Integer resultSetGetInteger(ResultSet rs, String column) throws SQLException {
		int i = rs.getInt(column);
		// getInt returns 0 for SQL NULL, so wasNull must be asked right after it, before another
		// column is read, to tell NULL from a stored 0.
		return rs.wasNull() ? null : i;
	}

	public static Integer resultSetGetInteger(ResultSet rs, int column) throws SQLException {
		int i = rs.getInt(column);
		return rs.wasNull() ? null : i;
	}

	public static int resultSetGetIntegerZeroIfNull(ResultSet rs, String column) throws SQLException {
		// This relies on getInt returning 0 for SQL NULL.
		return rs.getInt(column);
	}

	public static Long resultSetGetLong(ResultSet rs, String column) throws SQLException {
		long l = rs.getLong(column);
		return rs.wasNull() ? null : l;
	}

	public static Long resultSetGetLong(ResultSet rs, int column) throws SQLException {
		long l = rs.getLong(column);
		return rs.wasNull() ? null : l;
	}

	public static Short resultSetGetShort(ResultSet rs, String column) throws SQLException {
		short s = rs.getShort(column);
		return rs.wasNull() ? null : s;
	}

	public static Double resultSetGetDouble(ResultSet rs, String column) throws SQLException {
		double d = rs.getDouble(column);
		return rs.wasNull() ? null : d;
	}

	public static Double resultSetGetDouble(ResultSet rs, int column) throws SQLException {
		double d = rs.getDouble(column);
		return rs.wasNull() ? null : d;
	}

	public static double resultSetGetDoubleZeroIfNull(ResultSet rs, String column) throws SQLException {
		// getDouble likewise reads SQL NULL as 0.0.
		return rs.getDouble(column);
	}

	public static Boolean resultSetGetBoolean(ResultSet rs, String column) throws SQLException {
		boolean b = rs.getBoolean(column);
		return rs.wasNull() ? null : b;
	}

	public static Boolean resultSetGetBoolean(ResultSet rs, int column) throws SQLException {
		boolean b = rs.getBoolean(column);
		return rs.wasNull() ? null : b;
	}

	public static boolean resultSetGetBooleanFalseIfNull(ResultSet rs, String column) throws SQLException {
		Boolean b = resultSetGetBoolean(rs, column);
		return b != null && b;
	}

	public static boolean resultSetGetBooleanTrueIfNull(ResultSet rs, String column) throws SQLException {
		Boolean b = resultSetGetBoolean(rs, column);
		return b == null || b;
	}

	public static Timestamp resultSetGetTimestamp(ResultSet rs, String column) throws SQLException {
		return rs.getTimestamp(column);
	}

	public static DateTime resultSetGetDateTimeFromTimestamp(ResultSet rs, String column) throws SQLException {
		Timestamp ts = rs.getTimestamp(column);
		return ts == null ? null : new DateTime(ts.getTime());
	}

	public static DateTime resultSetGetDateTimeFromTimestamp(ResultSet rs, int column) throws SQLException {
		Timestamp ts = rs.getTimestamp(column);
		return ts == null ? null : new DateTime(ts.getTime());
	}

	/**
	 * A DATE column as the start of that day.
	 */
	public static DateTime resultSetGetDateTimeFromDate(ResultSet rs, String column) throws SQLException {
		java.sql.Date d = rs.getDate(column);
		// withTimeAtStartOfDay drops whatever time part the driver gives the date, so two readings
		// of the same date compare equal.
		return d == null ? null : new DateTime(d.getTime()).withTimeAtStartOfDay();
	}

	public static DateTime resultSetGetDateTimeFromDate(ResultSet rs, int column) throws SQLException {
		java.sql.Date d = rs.getDate(column);
		return d == null ? null : new DateTime(d.getTime()).withTimeAtStartOfDay();
	}

	/**
	 * A comma separated list of numbers; SQL NULL gives an empty set when emptyIfNull, else null.
	 */
	public static LinkedHashSet<Integer> resultSetGetLinkedHashSetInteger(ResultSet rs, String column, boolean emptyIfNull)
			throws SQLException {
		String s = rs.getString(column);
		if (s == null) {
			return emptyIfNull ? new LinkedHashSet<Integer>() : null;
		}
		// Parts that are not numbers are logged and dropped.
		return convertStringListToIntegerLinkedHashSet(s, ",");
	}

	// ***************************************************************************
	// COLLECTIONS
	// ***************************************************************************

	public static String convertCollectionToString(Collection<?> values) {
		return convertCollectionToString(values, false, ",");
	}

	public static String convertCollectionToString(Collection<?> values, String separator) {
		return convertCollectionToString(values, false, separator);
	}

	/**
	 * Joins the values with the separator, e.g. 4,9 for an SQL "in" list.
	 *
	 * @param singleQuotes true to put each value in single quotes, for a list of SQL texts
	 */
	public static String convertCollectionToString(Collection<?> values, boolean singleQuotes, String separator) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : values) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			if (singleQuotes) {
				// Single quotes inside a value are doubled, the SQL escape: O'Brien gives
				// 'O''Brien'.
				sb.append("'").append(String.valueOf(o).replace("'", "''")).append("'");
			} else {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	/**
	 * The numbers as an SQL list in brackets, e.g. (4,9); an empty collection gives (NULL), which
	 * matches no row.
	 */
	public static String convertCollectionToStringForQuery(Collection<Integer> values) {
		// SQL has no empty "in ()" list. x in (NULL) is never true, so the query stays valid and
		// matches nothing.
		if (values == null || values.isEmpty()) {
			return "(NULL)";
		}
		return "(" + convertCollectionToString(values, ",") + ")";
	}

	/**
	 * The texts as a readable list: "A, B, C".
	 */
	public static String convertCollectionToStringList(Collection<String> values) {
		return convertCollectionToString(values, ", ");
	}

	public static String convertArrayOfIntegersToString(int[] values) {
		return convertCollectionToString(convertPrimitiveArrayToCollection(values), ",");
	}

	public static String convertArrayOfStringsToString(String[] values) {
		return values == null ? "" : String.join(",", values);
	}

	public static int[] convertIntegerCollectionToPrimitiveArray(Collection<Integer> values) {
		int[] array = new int[values.size()];
		int i = 0;
		for (Integer v : values) {
			array[i++] = v;
		}
		return array;
	}

	public static ArrayList<Integer> convertPrimitiveArrayToCollection(int[] values) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (values != null) {
			for (int v : values) {
				list.add(v);
			}
		}
		return list;
	}

	public static Integer convertObjectToInteger(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Number) {
			// A Number is truncated, so 2.9 gives 2. Text must be a whole number: "2.9" throws
			// NumberFormatException.
			return ((Number) o).intValue();
		}
		String s = o.toString().trim();
		return s.isEmpty() ? null : Integer.valueOf(s);
	}

	public static String convertObjectToStringEmptyStringIfNull(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * The numbers of a separated list, e.g. "4,9"; empty parts and parts that are no number are
	 * left out.
	 */
	public static LinkedHashSet<Integer> convertStringListToIntegerLinkedHashSet(String s, String separator) {
		return convertStringListToLinkedHashSet(s, separator, "Not a number in the list '" + s + "'");
	}

	/**
	 * @param errorMessage logged for a part that is no number
	 */
	public static LinkedHashSet<Integer> convertStringListToLinkedHashSet(String s, String separator, String errorMessage) {
		LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
		for (String part : convertStringListToStringLinkedHashSet(s, separator)) {
			try {
				set.add(Integer.valueOf(part));
			} catch (NumberFormatException e) {
				LOGGER.error(errorMessage + " [" + part + "]");
			}
		}
		return set;
	}

	/**
	 * The trimmed, non-empty parts of a separated list, in order and without repeats.
	 */
	public static LinkedHashSet<String> convertStringListToStringLinkedHashSet(String s, String separator) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		if (s != null) {
			// split takes a regular expression; Pattern.quote makes "|" and "." literal
			// separators. For example, "4, 9,,4" gives {4, 9}.
			for (String part : s.split(Pattern.quote(separator))) {
				if (!part.trim().isEmpty()) {
					set.add(part.trim());
				}
			}
		}
		return set;
	}

	/**
	 * Null when nothing is listed (a coupon stored without days then allows every day).
	 */
	public static LinkedHashSet<String> convertStringListToStringLinkedHashSet_InputValuesAreCommaSeparated(String s) {
		if (s == null || s.trim().isEmpty()) {
			// Null rather than an empty set, so callers can tell "nothing listed" apart from a
			// list.
			return null;
		}
		return convertStringListToStringLinkedHashSet(s, ",");
	}

	public static Object getLastObjectInCollection(Collection<?> values) {
		Object last = null;
		for (Object o : values) {
			last = o;
		}
		return last;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareObjects(Object a, Object b) {
		if (a == b) {
			return 0;
		}
		// Nulls come first in ascending order and last when reversed.
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		// Values of the same class compare naturally. Mixed classes fall back to their text
		// compared case-insensitively, so Integer 10 and Long 9 compare as "10" before "9".
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		// The mirrored case is negated, so the order comes out the same whichever argument is
		// first.
		if (b instanceof Comparable && b.getClass().isInstance(a)) {
			return -((Comparable) b).compareTo(a);
		}
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}

	public static ArrayList<String> sortArrayList(ArrayList<String> list, boolean descending) {
		ArrayList<String> sorted = new ArrayList<String>(list);
		// Natural String order is case-sensitive: every upper-case letter sorts before every
		// lower-case one.
		sorted.sort(descending ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder());
		return sorted;
	}

	/**
	 * A sorted copy in natural order (compareTo of the elements), as a LinkedList.
	 */
	public static <T> LinkedList<T> sortArrayListOrLinkedList(List<T> list) {
		LinkedList<T> sorted = new LinkedList<T>(list);
		// compareObjects lets lists that mix types or hold nulls still sort.
		sorted.sort(Utils::compareObjects);
		return sorted;
	}

	public static <T> LinkedList<T> sortLinkedList(LinkedList<T> list, boolean descending) {
		LinkedList<T> sorted = new LinkedList<T>(list);
		Comparator<T> c = Utils::compareObjects;
		sorted.sort(descending ? c.reversed() : c);
		return sorted;
	}

	/**
	 * The entries sorted by key, in a LinkedHashMap that keeps that order.
	 */
	public static <K, V> LinkedHashMap<K, V> sortByKey(Map<K, V> map) {
		return sortEntries(map, Map.Entry.comparingByKey(Utils::compareObjects));
	}

	public static <K, V> LinkedHashMap<K, V> sortByKeyReversed(Map<K, V> map) {
		Comparator<Map.Entry<K, V>> c = Map.Entry.comparingByKey(Utils::compareObjects);
		return sortEntries(map, c.reversed());
	}

	public static <K, V> LinkedHashMap<K, V> sortByValue(Map<K, V> map) {
		return sortEntries(map, Map.Entry.comparingByValue(Utils::compareObjects));
	}

	public static <K, V> LinkedHashMap<K, V> sortByValueDescending(Map<K, V> map) {
		Comparator<Map.Entry<K, V>> c = Map.Entry.comparingByValue(Utils::compareObjects);
		return sortEntries(map, c.reversed());
	}

	private static <K, V> LinkedHashMap<K, V> sortEntries(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
		ArrayList<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		entries.sort(comparator);
		LinkedHashMap<K, V> sorted = new LinkedHashMap<K, V>();
		// The LinkedHashMap keeps insertion order, which here is the sorted order.
		for (Map.Entry<K, V> e : entries) {
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	/**
	 * The values sorted, in a LinkedHashSet that keeps that order.
	 */
	public static <T> LinkedHashSet<T> sortByKey(Set<T> set) {
		ArrayList<T> list = new ArrayList<T>(set);
		list.sort(Utils::compareObjects);
		return new LinkedHashSet<T>(list);
	}

	// ***************************************************************************
	// JSON AND XML
	// ***************************************************************************

	/**
	 * The object as JSON (Jackson); null when it cannot be written.
	 */
	public static String getJSON(Object o) {
		try {
			return new ObjectMapper().writeValueAsString(o);
		} catch (JsonProcessingException e) {
			LOGGER.error("Could not write JSON for " + o, e);
			return null;
		}
	}

	public static JsonObject getJsonObject(String json) {
		// Gson throws IllegalStateException for valid JSON that is not an object, and
		// JsonSyntaxException for text that is not JSON.
		return JsonParser.parseString(json).getAsJsonObject();
	}

	public static String toXml(Object o) throws JAXBException {
		Marshaller m = JAXBContext.newInstance(o.getClass()).createMarshaller();
		// Unformatted output puts the XML on one line without indentation.
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		StringWriter sw = new StringWriter();
		m.marshal(o, sw);
		return sw.toString();
	}

	/**
	 * Reads the XML into the class. External entities are not resolved.
	 */
	public static <T> T fromXml(String xml, Class<T> c) throws JAXBException, XMLStreamException {
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(xml));
		try {
			Unmarshaller u = JAXBContext.newInstance(c).createUnmarshaller();
			return u.unmarshal(reader, c).getValue();
		} finally {
			// The stream reader is closed even when unmarshalling fails.
			reader.close();
		}
	}

	// ***************************************************************************
	// CLIPBOARD
	// ***************************************************************************

	public static void putStringOnClipboard(String s) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
	}

	/**
	 * The text on the clipboard, or null when it holds none.
	 */
	public static String getStringFromClipboard() {
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				// IllegalStateException comes when another program holds the clipboard at that
				// moment; it gives null, like an empty clipboard.
				return (String) cb.getData(DataFlavor.stringFlavor);
			}
		} catch (UnsupportedFlavorException | IOException | IllegalStateException e) {
			LOGGER.error("Could not read the clipboard", e);
		}
		return null;
	}

	// ***************************************************************************
	// COMBO BOXES
	// ***************************************************************************

	public static void loadStatesToComboBox(JComboBox<String> cbo) {
		for (String s : STATES) {
			cbo.addItem(s);
		}
	}

	/**
	 * The country names an Address holds, the United States (Address.USA) first.
	 */
	public static void loadCountriesToComboBox(JComboBox<String> cbo) {
		cbo.addItem("United States of America");
		TreeMap<String, String> byName = new TreeMap<String, String>();
		for (String code : Locale.getISOCountries()) {
			if (!code.equals("US")) {
				// The TreeMap sorts the rest by English name; US is skipped here because it was
				// added first above.
				byName.put(new Locale("", code).getDisplayCountry(Locale.US), code);
			}
		}
		for (String name : byName.keySet()) {
			cbo.addItem(name);
		}
	}

	// ***************************************************************************
	// COLOURS
	// ***************************************************************************

	public static int convertColorToRGB(Color c) {
		return c.getRGB();
	}

	/**
	 * "r,g,b", as stored in the colour settings and read back by parseToColor.
	 */
	public static String parseToRGB(Color c) {
		if (c == null) {
			return null;
		}
		// Alpha is not stored, so a colour comes back unchanged through parseToColor only if it is
		// opaque.
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * Reads "r,g,b" (or a #RRGGBB value); null when it is neither.
	 */
	public static Color parseToColor(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String t = s.trim();
		try {
			if (t.startsWith("#")) {
				// Color.decode reads the hex digits after "#", as in "#FF8000".
				return Color.decode(t);
			}
			String[] parts = t.split(",");
			if (parts.length == 3) {
				// Color's constructor refuses a part outside 0 to 255 with
				// IllegalArgumentException. That is caught below along with NumberFormatException,
				// a subclass, so "256,0,0" and "a,b,c" both give null.
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
						Integer.parseInt(parts[2].trim()));
			}
		} catch (IllegalArgumentException e) {
			LOGGER.error("Not a colour: " + s);
		}
		return null;
	}

	/**
	 * The name of a standard AWT colour, else its r,g,b values.
	 */
	public static String getNameOfColor(Color c) {
		if (c == null) {
			return "null";
		}
		for (Field f : Color.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class
					&& f.getName().equals(f.getName().toUpperCase())) {
				try {
					if (c.equals(f.get(null))) {
						return f.getName();
					}
				} catch (IllegalAccessException e) {
					// public constants are always readable
				}
			}
		}
		return "RGB(" + parseToRGB(c) + ")";
	}

	public static void printColor(Color c) {
		LOGGER.info("COLOR: " + getNameOfColor(c));
	}

	// ***************************************************************************
	// LOGGING
	// ***************************************************************************

	/**
	 * Logs the title and then each entry of the map on its own line.
	 */
	public static void p(Logger logger, String title, Map<String, String> map) {
		logger.info(title);
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				logger.info("  " + e.getKey() + " = " + e.getValue());
			}
		}
	}

	// ***************************************************************************
	// THIS COMPUTER, THE NETWORK AND OUTSIDE SERVICES
	// ***************************************************************************

	/**
	 * Whether this station is a developer's machine. It is not, on any machine: nothing turns it
	 * on, so every check it guards (the licence check among them) stays in force.
	 */
	public static boolean isThisStationDev() {
		return false;
	}

	public static String getComputerName() {
		// COMPUTERNAME is set on Windows and HOSTNAME by many Unix shells. Either may be missing,
		// so the name lookup is the last resort, and the result is null when all three fail.
		String name = System.getenv("COMPUTERNAME");
		if (name == null || name.isEmpty()) {
			name = System.getenv("HOSTNAME");
		}
		if (name == null || name.isEmpty()) {
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				LOGGER.error("Could not read the computer name", e);
			}
		}
		return name;
	}

	/**
	 * The IPv4 address of this computer on the local network.
	 */
	public static String getIPAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				// Down, loopback and virtual interfaces are skipped; the first IPv4 address among
				// the rest wins.
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress a = addresses.nextElement();
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a.getHostAddress();
					}
				}
			}
			// With no such address, the result is the address the host name resolves to, which may
			// be the loopback one.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			LOGGER.error("Could not read the IP address", e);
			return null;
		}
	}

	/**
	 * The address this network is seen under from outside, asked of the service the setting
	 * url_public_ip names (it answers with the address as text). Null when unset or unreachable.
	 */
	public static String getIPAddressPublic() {
		// A missing setting and an empty one both count as unset.
		String url = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_PUBLIC_IP);
		if (url == null) {
			LOGGER.info("No " + PROPERTY_URL_PUBLIC_IP + " set; public IP address unknown.");
			return null;
		}
		String s = getStringFromURL(url);
		// Blanks and a trailing line break around the answer are trimmed off.
		return s == null ? null : s.trim();
	}

	/**
	 * The hardware address of the first network card, as 00-1A-2B-3C-4D-5E.
	 */
	public static String getMacAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			ArrayList<NetworkInterface> list = interfaces == null ? new ArrayList<NetworkInterface>()
					: Collections.list(interfaces);
			// Sorting by interface index makes the same card come first on every call, instead of
			// depending on the order the system lists interfaces in.
			list.sort(Comparator.comparingInt(NetworkInterface::getIndex));
			for (NetworkInterface ni : list) {
				// Interfaces that are down still count here, unlike in getIPAddress.
				if (ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						// %02X prints a byte unsigned, so -1 gives FF and 0x1A gives 1A.
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					return sb.toString();
				}
			}
		} catch (SocketException e) {
			LOGGER.error("Could not read the MAC address", e);
		}
		return null;
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().contains("win");
	}

	/**
	 * The first value line of a "wmic" query on Windows, or the content of a DMI file elsewhere.
	 */
	private static String getHardwareValue(String wmicCommand, String dmiFile) {
		if (isWindows()) {
			CommandLineResults r = executeCommandLineAndWait(wmicCommand);
			LinkedList<String> out = r.getStdOut();
			// wmic prints a header line first, so the value is the first non-blank line after
			// index 0.
			for (int i = 1; i < out.size(); i++) {
				if (!out.get(i).trim().isEmpty()) {
					return out.get(i).trim();
				}
			}
			return null;
		}
		File f = new File(dmiFile);
		// DMI files such as product_serial are often readable by root only; an unreadable file
		// gives null, not an error.
		if (f.canRead()) {
			String s = loadFileToString(f, false);
			return s == null ? null : s.trim();
		}
		return null;
	}

	public static String getComputerModel() {
		return getHardwareValue("wmic computersystem get model", "/sys/class/dmi/id/product_name");
	}

	public static String getSerialNumber() {
		return getHardwareValue("wmic bios get serialnumber", "/sys/class/dmi/id/product_serial");
	}

	/**
	 * Whether the host answers within two seconds.
	 */
	public static boolean ping(String host) {
		try {
			// isReachable uses an ICMP echo where allowed and otherwise a TCP connection to the
			// echo port; 2000 ms is the timeout.
			return InetAddress.getByName(host).isReachable(2000);
		} catch (IOException e) {
			LOGGER.info("Could not reach " + host + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Lists the USB HID devices attached to this computer in the log.
	 */
	public static void printUSBDevices() {
		HBHIDDeviceFinder finder = new HBHIDDeviceFinder();
		LOGGER.info(finder.getAll().size() + " USB HID devices found.");
	}

	/**
	 * Latitude and longitude of the address, from the geocoding service the setting url_geocode
	 * names (structured search answered with a JSON list of places holding "lat" and "lon"). Null
	 * when unset, unreachable or not found.
	 */
	public static LatLong getLatLongFromAddress(String street, String city, String state, String zip) {
		String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_GEOCODE);
		if (base == null) {
			LOGGER.info("No " + PROPERTY_URL_GEOCODE + " set; cannot look up the address.");
			return null;
		}
		// The base may already carry a query string, in which case the parameters start with "&".
		// Each part is URL-encoded, with a space written as %20.
		String url = base + (base.contains("?") ? "&" : "?") + "format=json&limit=1&country=us" + "&street="
				+ encodeSpecialURLCharacters(street) + "&city=" + encodeSpecialURLCharacters(city) + "&state="
				+ encodeSpecialURLCharacters(state) + "&postalcode=" + encodeSpecialURLCharacters(zip);
		String json = getStringFromURL(url);
		if (json == null) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(json);
			JsonObject place = null;
			// The answer is a list of places, and limit=1 keeps it to the best match. A single
			// object is accepted as well.
			if (e.isJsonArray() && e.getAsJsonArray().size() > 0) {
				place = e.getAsJsonArray().get(0).getAsJsonObject();
			} else if (e.isJsonObject()) {
				place = e.getAsJsonObject();
			}
			if (place != null && place.has("lat") && place.has("lon")) {
				return new LatLong(place.get("lat").getAsString(), place.get("lon").getAsString());
			}
		} catch (RuntimeException ex) {
			// A malformed answer (not JSON, a missing field, a lat that is no text) is logged with
			// its text and gives null.
			LOGGER.error("Could not read the geocoding answer: " + json, ex);
		}
		return null;
	}

	public static Weather getWeatherOfLatLong(LatLong ll) {
		if (ll == null) {
			return null;
		}
		return getWeatherOfLatLong(ll.getLat(), ll.getLon());
	}

	/**
	 * The current weather at the place from the weather service the setting url_weather names
	 * (base address like Weather.BASE_URL, with the key in weather_app_id), in Fahrenheit. Null
	 * when unset or unreachable.
	 */
	public static Weather getWeatherOfLatLong(String lat, String lon) {
		String base = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_URL_WEATHER);
		if (base == null || lat == null || lon == null) {
			LOGGER.info("No " + PROPERTY_URL_WEATHER + " set or no location; weather unknown.");
			return null;
		}
		String appId = SMoKEProperties.getStringValueNullIfMissingOrEmpty(PROPERTY_WEATHER_APP_ID);
		// units=imperial asks for Fahrenheit. The key is left off when weather_app_id is unset.
		String url = base + (base.endsWith("/") ? "" : "/") + "weather?lat=" + encodeSpecialURLCharacters(lat.trim())
				+ "&lon=" + encodeSpecialURLCharacters(lon.trim()) + "&units=imperial"
				+ (appId == null ? "" : "&appid=" + encodeSpecialURLCharacters(appId));
		String json = getStringFromURL(url);
		if (json == null) {
			return null;
		}
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			JsonObject main = o.getAsJsonObject("main");
			Double temp = main != null && main.has("temp") ? main.get("temp").getAsDouble() : null;
			Double humidity = main != null && main.has("humidity") ? main.get("humidity").getAsDouble() : null;
			ArrayList<WeatherType> types = new ArrayList<WeatherType>();
			if (o.has("weather")) {
				for (JsonElement w : o.getAsJsonArray("weather")) {
					// Each entry's numeric id is looked up in WeatherLookup. Ids it does not know
					// are logged and left out rather than treated as errors.
					int id = w.getAsJsonObject().get("id").getAsInt();
					WeatherType wt = WeatherLookup.weatherTypes.get(id);
					if (wt != null) {
						types.add(wt);
					} else {
						LOGGER.info("Unknown weather type " + id);
					}
				}
			}
			return new Weather(temp, humidity, types);
		} catch (RuntimeException ex) {
			LOGGER.error("Could not read the weather answer: " + json, ex);
			return null;
		}
	}

	// ***************************************************************************
	// COMMAND LINE
	// ***************************************************************************

	private static List<String> shellCommand(String command) {
		// Going through the shell lets the command use pipes, redirects and built-in commands; the
		// whole text is one argument to cmd /c or sh -c.
		if (isWindows()) {
			return Arrays.asList("cmd.exe", "/c", command);
		}
		return Arrays.asList("sh", "-c", command);
	}

	/**
	 * Starts a batch file or shell command and does not wait for it.
	 *
	 * @param ownWindow true to run it in a window of its own (Windows "start"), so it goes on
	 *        after this program exits
	 */
	public static void executeCommandLine(String command, boolean ownWindow) {
		List<String> cmd;
		if (isWindows() && ownWindow) {
			// Windows start takes its first quoted argument as the window title. The empty ""
			// fills that role, so a quoted command path is run rather than used as the title.
			cmd = Arrays.asList("cmd.exe", "/c", "start", "\"\"", command);
		} else {
			cmd = shellCommand(command);
		}
		try {
			LOGGER.info("EXECUTING: " + command);
			// inheritIO sends the child's output to this program's console. Nothing here reads the
			// child's pipes, so they cannot fill up and stall it.
			new ProcessBuilder(cmd).inheritIO().start();
		} catch (IOException e) {
			LOGGER.error("Could not execute " + command, e);
		}
	}

	/**
	 * Runs the command through the shell, waits for it, and returns what it printed; success
	 * means exit code 0.
	 */
	public static CommandLineResults executeCommandLineAndWait(String command) {
		try {
			LOGGER.info("EXECUTING AND WAITING: " + command);
			Process p = new ProcessBuilder(shellCommand(command)).start();
			StreamCollector out = new StreamCollector(p.getInputStream());
			StreamCollector err = new StreamCollector(p.getErrorStream());
			// Both streams are drained on their own threads before waitFor. A process that writes
			// more than its pipe can buffer would otherwise block on its output, and waitFor would
			// never return.
			out.start();
			err.start();
			int exit = p.waitFor();
			// The joins come after waitFor, so the collected text holds everything the process
			// wrote before it exited.
			out.join();
			err.join();
			return new CommandLineResults(exit == 0, new BufferedReader(new StringReader(out.getText())),
					new BufferedReader(new StringReader(err.getText())));
		} catch (IOException e) {
			LOGGER.error("Could not execute " + command, e);
			// When the process cannot start, the standard output reader is null and the error
			// output holds the exception's message.
			return new CommandLineResults(false, null, new BufferedReader(new StringReader(String.valueOf(e.getMessage()))));
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller's thread still sees that it was
			// interrupted.
			Thread.currentThread().interrupt();
			return new CommandLineResults(false, null, null);
		}
	}

	/**
	 * Starts a program directly (not through the shell) and does not wait; a quoted part may
	 * hold spaces.
	 */
	public static void executeCommandLineNonBatch(String command) {
		ArrayList<String> parts = new ArrayList<String>();
		// Each part is either a quoted run with its quotes dropped or a run of non-blank
		// characters: "My Tool.exe" /s gives [My Tool.exe, /s]. A quoted part cannot hold a quote
		// of its own.
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
		while (m.find()) {
			parts.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		if (parts.isEmpty()) {
			return;
		}
		try {
			LOGGER.info("EXECUTING: " + command);
			new ProcessBuilder(parts).start();
		} catch (IOException e) {
			LOGGER.error("Could not execute " + command, e);
		}
	}

	/**
	 * Reads a process stream to its end while the process runs, so the process never blocks on a
	 * full pipe.
	 */
	private static final class StreamCollector extends Thread {
		private final InputStream in;
		private final StringBuilder text = new StringBuilder();

		StreamCollector(InputStream in) {
			this.in = in;
			// A daemon thread never keeps the JVM running, even if the process' stream stays open.
			setDaemon(true);
		}

		@Override
		public void run() {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
				String line;
				while ((line = r.readLine()) != null) {
					text.append(line).append('\n');
				}
			} catch (IOException e) {
				LOGGER.error("Could not read process output", e);
			}
		}

		String getText() {
			return text.toString();
		}
	}

	// ***************************************************************************
	// CLASSES OF THE PROGRAM
	// ***************************************************************************

	/**
	 * The name of the main class this program was started with.
	 */
	public static String getClassThatStartedApplication() {
		// This looks for the thread named main whose bottom stack frame is a main method; that
		// frame's class is the one the JVM started.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = e.getValue();
			if ("main".equals(e.getKey().getName()) && stack.length > 0
					&& "main".equals(stack[stack.length - 1].getMethodName())) {
				return stack[stack.length - 1].getClassName();
			}
		}
		// The main thread may already have ended, since a Swing program often returns from main
		// after opening its window. In that case sun.java.command names the start class, or for
		// java -jar the jar path, whose manifest gives the Main-Class.
		String command = System.getProperty("sun.java.command", "").trim();
		String first = command.isEmpty() ? "" : command.split("\\s+")[0];
		if (first.toLowerCase().endsWith(".jar")) {
			try (JarFile jar = new JarFile(first)) {
				Manifest mf = jar.getManifest();
				if (mf != null) {
					return mf.getMainAttributes().getValue("Main-Class");
				}
			} catch (IOException ex) {
				LOGGER.error("Could not read " + first, ex);
			}
		}
		return first;
	}

	/**
	 * The classes of the package (and, if recursive, its sub-packages) whose simple name starts with
	 * the prefix, from the folders and jars of the class path. Nested classes are left out.
	 */
	public static ArrayList<Class<?>> getClasses(String packageName, String simpleNamePrefix, boolean recursive)
			throws ClassNotFoundException, IOException {
		// The context class loader sees the running program's classes; Utils' own loader is the
		// fallback when the thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Utils.class.getClassLoader();
		}
		String path = packageName.replace('.', '/');
		TreeSet<String> names = new TreeSet<String>();
		// There is one URL for each class path entry that holds the package, whether a folder or a
		// jar.
		Enumeration<URL> resources = loader.getResources(path);
		while (resources.hasMoreElements()) {
			URL url = resources.nextElement();
			if ("file".equals(url.getProtocol())) {
				try {
					Path dir = Paths.get(url.toURI());
					try (java.util.stream.Stream<Path> files = recursive ? Files.walk(dir) : Files.list(dir)) {
						// Each .class file under the folder becomes a class name. Its path
						// relative to the package folder loses ".class" (6 characters) and its
						// slashes become dots, so sub/Foo.class under com.x gives com.x.sub.Foo.
						// Without recursion, Files.list sees only the package folder itself.
						files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
							String rel = dir.relativize(p).toString().replace(File.separatorChar, '/');
							names.add(packageName + "." + rel.substring(0, rel.length() - 6).replace('/', '.'));
						});
					}
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			} else if ("jar".equals(url.getProtocol())) {
				// The jar URL points at the package inside the jar, but getJarFile opens the whole
				// jar, so every entry is scanned and filtered by the package path.
				JarURLConnection con = (JarURLConnection) url.openConnection();
				try (JarFile jar = con.getJarFile()) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String entry = entries.nextElement().getName();
						if (entry.startsWith(path + "/") && entry.endsWith(".class")) {
							String rest = entry.substring(path.length() + 1);
							// Without recursion, an entry whose remaining path still holds a "/"
							// belongs to a sub-package and is skipped.
							if (recursive || !rest.contains("/")) {
								names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
							}
						}
					}
				}
			}
		}
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			String simple = name.substring(name.lastIndexOf('.') + 1);
			// A "$" in the simple name marks a nested or anonymous class. The TreeSet has already
			// sorted the names and dropped a class found in both a folder and a jar.
			if (simple.contains("$") || (simpleNamePrefix != null && !simple.startsWith(simpleNamePrefix))) {
				continue;
			}
			// With initialize false the class is loaded but its static initialisers do not run, so
			// listing classes changes no program state.
			classes.add(Class.forName(name, false, loader));
		}
		return classes;
	}

	/**
	 * The access function id of a window, as SystemAccess reckons it.
	 */
	public static int getAccessFunctionId(Class<? extends SMoKEDialog> c) {
		return SystemAccess.getAccessFunctionId(c);
	}
}
