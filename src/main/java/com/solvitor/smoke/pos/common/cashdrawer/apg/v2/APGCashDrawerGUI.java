/*
 * A dialog that walks the user through finding a USB HID cash drawer, opening it, listening for
 * its input reports and sending it two-byte output reports. Start enumerates HID devices and keeps
 * the matching one in cdinfo, and DisplayDrawerInformation derives drawertype and hid from its
 * strings. Open USB sets dev and, for DrawerType.APGUSB554A, starts KeepAlive. Listen registers
 * the input listener through ListenUSB and requests the status, and Open Dwr and Get Status then
 * send single reports. Each step enables the next button because later steps rely on cdinfo, dev
 * and hid. The listener writes ds, and CloseProgram reads it.
 */
package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

import java.awt.Font;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EtchedBorder;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

public class APGCashDrawerGUI extends JDialog {

	private static final long serialVersionUID = 3634105734834851312L;
	private JButton jbtnGetDS;
	private JButton jbtnListenUSB;
	private JButton jbtnOpenDev;
	private JButton jbtnOpenDwr;
	private JButton jbtnStart;
	private JPanel jpnlMain;
	private JScrollPane jscrlpnPgmLog;
	// variables
	private JTextArea jtxtareaPgmLog;
	private JTextField jtxtDrawerStatus;
	private JTextField jtxtDrawerStatusLabel;
	private JTextField jtxtUsrMsg1;
	private JTextField jtxtUsrMsg2;
	private JTextField jtxtUsrMsg3;
	private JTextField jtxtUsrMsg4;
	private JTextField jtxtUsrMsg5;
	/**
	 * Set while the device list is filtered in the Start handler and read by OpenUSBforCashDrawer
	 * to decide whether to open cdinfo.
	 */
	private volatile boolean cashdrawerFound = false;
	private int locX;
	/**
	 * Running operation number written as "*n*" in front of each numbered log entry and
	 * incremented after each such entry.
	 */
	private int opno = 0;
	private final int SPACING = 20;
	/**
	 * Two upper-case hex digits, adjusted by adjustHID, that byte 1 of an input report must equal
	 * before the report changes ds.
	 */
	private String hid;
	/**
	 * Stays null unless DisplayDrawerInformation finds "V034" or "V060" in the manufacturer
	 * string.
	 */
	private Enums.DrawerType drawertype;
	private HidDevice dev;
	private HidDeviceInfo cdinfo = null;
	/**
	 * Starts as UNKNOWN and is assigned only inside the input report listener, so it changes only
	 * after dev has been opened and Listen clicked.
	 */
	private Enums.DrawerStatus ds = Enums.DrawerStatus.UNKNOWN;
	private KeepAlive keepalive;
	private ListenUSB listenusb;

	/**
	 * Class Constructor for UI
	 */
	public APGCashDrawerGUI() {
		// The owner is a new JFrame that is never shown, and the title joins NAME, DESCRIPTION and
		// VERSION with single spaces.
		super(new JFrame(), Enums.ProgramInfo.NAME.getValue() + " " + Enums.ProgramInfo.DESCRIPTION.getValue() + " "
				+ Enums.ProgramInfo.VERSION.getValue());
		PrepareGUI();
	}

	/**
	 * Wait for a 554A drawer to be closed before exiting. If the drawer is left in
	 * open mode, firmware is not able to synchronize properly
	 */
	private void CloseProgram() {
		// The wait applies only to DrawerType.APGUSB554A. ds leaves UNKNOWN only once the listener
		// is registered on an open dev, so the loop cannot reach dev while it is null. On each
		// pass with ds OPEN, the user is asked to close the drawer, a status request (report 0,
		// bytes 00 00) is sent, and a 200 ms pause lets the listener update ds. The loop ends once
		// ds is CLOSED.
		if (drawertype == Enums.DrawerType.APGUSB554A) {
			while (!((ds == Enums.DrawerStatus.UNKNOWN) | (ds == Enums.DrawerStatus.CLOSED))) {
				if (ds == Enums.DrawerStatus.OPEN) {
					JOptionPane.showMessageDialog(null, "To preserve synchronization,"
							+ System.getProperty("line.separator") + "close the drawer." + System.getProperty("line.separator") + " ");
					byte[] data = new byte[] { 0x00, 0x00 };
					dev.setOutputReport((byte) 0x00, data, data.length);
					Snooze(200);
				}
			}
		}
		// Before exiting, the removal listener is set to one that does nothing, so a removal event
		// during shutdown runs no handler code.
		if (dev != null) {
			dev.setDeviceRemovalListener(source -> {

			});
		}
		// Ends the JVM, including the KeepAlive worker, whose loop has no other exit.
		System.exit(0);
	}

	/**
	 * write a new line to the log area
	 * 
	 * @param s the text to write
	 */
	private void log(String s) {
		// Appends the text followed by the platform line separator. logS is used for pieces that a
		// later log call finishes.
		jtxtareaPgmLog.append(s);
		jtxtareaPgmLog.append(System.getProperty("line.separator"));
	}

	/**
	 * write text to the log area without adding a line separator at the end
	 * 
	 * @param s the text to write
	 */
	private void logS(String s) {
		jtxtareaPgmLog.append(s);
	}

	/**
	 * Pause time for sleep, expressed in msec
	 * 
	 * @param delay the number of msec to pause
	 */
	private static void Snooze(int delay) {
		// If the sleep is interrupted, the exception is logged at SEVERE and the method returns
		// early without rethrowing.
		try {
			TimeUnit.MILLISECONDS.sleep(delay);
		} catch (InterruptedException ex) {
			Logger.getLogger(APGCashDrawerGUI.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * main method
	 * 
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		/* Set cross-platform look and feel */
		try {
			// If the cross-platform look and feel can't be set, the error is logged and the
			// default one is kept.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException
				| IllegalAccessException ex) {
			Logger.getLogger(APGCashDrawerGUI.class.getName()).log(Level.SEVERE, null, ex);
		}

		// Start the program
		APGCashDrawerGUI program = new APGCashDrawerGUI();
		program.setVisible(true);
	}

	/**
	 * Prepare the User Interface
	 */
	private void PrepareGUI() {
		// The list is read at indexes 24, 22 and 12, so it needs at least 25 entries or get throws
		// IndexOutOfBoundsException.
		List<Font> FONTS = Data.FONTS_REGU();

		String sSIZE = Enums.ProgramInfo.DESIRED_SIZE.getValue();
		// DESIRED_SIZE must look like "WIDTHxHEIGHT". For example, "800x600" gives X=800 and
		// Y=600. Without an "x", indexOf returns -1 and substring throws.
		int X = Integer.parseInt(sSIZE.substring(0, sSIZE.indexOf("x")));
		int Y = Integer.parseInt(sSIZE.substring(sSIZE.indexOf("x") + 1));
		setSize(X, Y);

		// Centres the dialog by subtracting half its size from the half-screen values. For
		// example, 960 - 800/2 gives x=560.
		setLocation((Data.HALF_SCREENX) - (getWidth() / 2), Data.HALF_SCREENY - getHeight() / 2);

		// Closing the window does nothing by itself, so every close goes through CloseProgram,
		// which can hold the exit until the drawer is closed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				CloseProgram();
			}
		});
		setResizable(false);

		// set up the main panel
		jpnlMain = new JPanel();
		jpnlMain.setBackground(Enums.APGColors.PRIM_BLUE.getValue());
		// With the null layout every component is placed by absolute bounds, and each one is
		// computed from the component above it.
		jpnlMain.setLayout(null);
		jpnlMain.setSize(this.getWidth(), this.getHeight());

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				CloseProgram();
			}
		});

		// program description
		jtxtUsrMsg1 = SwingComponent.createJTextField(Enums.ProgramInfo.DESCRIPTION.getValue(), FONTS.get(24), 0, 20,
				jpnlMain.getWidth(), 40, false);
		jpnlMain.add(jtxtUsrMsg1);

		// user message window
		jtxtUsrMsg2 = SwingComponent.createJTextField(String.valueOf(' '), jtxtUsrMsg1.getFont(), jtxtUsrMsg1.getX(),
				jtxtUsrMsg1.getY() + jtxtUsrMsg1.getHeight(), jtxtUsrMsg1.getWidth(), jtxtUsrMsg1.getHeight(), false);
		// Message rows 2 to 5 copy row 1's font, x, width and height, and each sits directly under
		// the previous row. Rows 3 to 5 are rewritten at each step.
		jpnlMain.add(jtxtUsrMsg2);
		jtxtUsrMsg3 = SwingComponent.createJTextField("Click 'Start' to check the local USB bus for",
				jtxtUsrMsg1.getFont(), jtxtUsrMsg1.getX(), jtxtUsrMsg2.getY() + jtxtUsrMsg2.getHeight(),
				jtxtUsrMsg1.getWidth(), jtxtUsrMsg1.getHeight(), false);
		jpnlMain.add(jtxtUsrMsg3);
		jtxtUsrMsg4 = SwingComponent.createJTextField("an APG Model 554A or 554B USB Cash Drawer", jtxtUsrMsg1.getFont(),
				jtxtUsrMsg1.getX(), jtxtUsrMsg3.getY() + jtxtUsrMsg3.getHeight(), jtxtUsrMsg1.getWidth(),
				jtxtUsrMsg1.getHeight(), false);
		jpnlMain.add(jtxtUsrMsg4);
		jtxtUsrMsg5 = SwingComponent.createJTextField(String.valueOf(' '), jtxtUsrMsg1.getFont(), jtxtUsrMsg1.getX(),
				jtxtUsrMsg4.getY() + jtxtUsrMsg4.getHeight(), jtxtUsrMsg1.getWidth(), jtxtUsrMsg1.getHeight(), false);
		jpnlMain.add(jtxtUsrMsg5);

		// user interface buttons and status
		jbtnStart = SwingComponent.createJButton("Start", SPACING,
				jtxtUsrMsg5.getY() + jtxtUsrMsg5.getHeight() + (2 * SPACING), true, true);
		jbtnStart.addActionListener(e -> {
			jbtnStartActionPerformed();
		});
		jpnlMain.add(jbtnStart);

		// sets the default button to be clicked if the Enter key is received
		getRootPane().setDefaultButton(jbtnStart);

		// open USB device button
		jbtnOpenDev = SwingComponent.createJButton("Open USB", SPACING, jbtnStart.getY() + jbtnStart.getHeight() + SPACING, true,
				false);
		jbtnOpenDev.addActionListener(e -> {
			jbtnOpenUSBActionPerformed();
		});
		jpnlMain.add(jbtnOpenDev);

		// listen button
		jbtnListenUSB = SwingComponent.createJButton("Listen", SPACING, jbtnOpenDev.getY() + jbtnOpenDev.getHeight() + SPACING, true,
				false);
		jbtnListenUSB.addActionListener(e -> {
			jbtnListenUSBActionPerformed();
		});
		jpnlMain.add(jbtnListenUSB);

		// open drawer button
		jbtnOpenDwr = SwingComponent.createJButton("Open Dwr", SPACING, jbtnListenUSB.getY() + jbtnListenUSB.getHeight() + SPACING,
				true, false);
		jbtnOpenDwr.addActionListener(e -> {
			jbtnOpenDwrActionPerformed();
		});
		jpnlMain.add(jbtnOpenDwr);

		// get Drawer Status button
		jbtnGetDS = SwingComponent.createJButton("Get Status", SPACING, jbtnOpenDwr.getY() + jbtnOpenDwr.getHeight() + SPACING,
				true, false);
		jbtnGetDS.addActionListener(e -> {
			jbtnGetDSActionPerformed();
		});
		jpnlMain.add(jbtnGetDS);

		// set up the drawer status label
		jtxtDrawerStatusLabel = SwingComponent.createJTextField("Status:", FONTS.get(22), jbtnGetDS.getX(),
				jbtnGetDS.getY() + jbtnGetDS.getHeight() + SPACING, jbtnStart.getWidth(), jbtnStart.getHeight(), false);
		jtxtDrawerStatusLabel.setHorizontalAlignment(JTextField.LEFT);
		jpnlMain.add(jtxtDrawerStatusLabel);

		// set up the text field
		jtxtDrawerStatus = SwingComponent.createJTextField(ds.toString(), FONTS.get(22), jtxtDrawerStatusLabel.getX(),
				jtxtDrawerStatusLabel.getY() + jtxtDrawerStatusLabel.getHeight() + SPACING, jbtnStart.getWidth(),
				jbtnStart.getHeight(), false);
		jtxtDrawerStatus.setHorizontalAlignment(JTextField.CENTER);
		jpnlMain.add(jtxtDrawerStatus);

		// log of messages area
		jtxtareaPgmLog = new javax.swing.JTextArea();
		jtxtareaPgmLog.setAutoscrolls(true);
		jtxtareaPgmLog.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		jtxtareaPgmLog.setEditable(false);
		jtxtareaPgmLog.setEnabled(true);
		jtxtareaPgmLog.setFocusable(true);
		jtxtareaPgmLog.setFont(FONTS.get(12));
		jtxtareaPgmLog.setLineWrap(true);

		jtxtareaPgmLog.setSize(530, 510);
		// Puts the log area 3*SPACING (60 px) to the right of the button column. For example, a
		// Start button at x=20 that is 100 wide gives locX=180.
		locX = (jbtnStart.getX() + jbtnStart.getWidth()) + (3 * SPACING);
		jtxtareaPgmLog.setLocation(locX, jbtnStart.getY());
		jtxtareaPgmLog.setVisible(true);

		// scroll text area windows
		jscrlpnPgmLog = new javax.swing.JScrollPane(jtxtareaPgmLog);
		jscrlpnPgmLog.setEnabled(true);
		jscrlpnPgmLog.setFocusable(true);
		// The scroll pane takes the text area's bounds because the null layout sizes nothing, and
		// the area becomes the pane's viewport content.
		jscrlpnPgmLog.setLocation(jtxtareaPgmLog.getX(), jtxtareaPgmLog.getY());
		jscrlpnPgmLog.setSize(jtxtareaPgmLog.getWidth(), jtxtareaPgmLog.getHeight());
		jscrlpnPgmLog.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jscrlpnPgmLog.setVisible(true);
		jscrlpnPgmLog.setWheelScrollingEnabled(true);

		jpnlMain.add(jscrlpnPgmLog);

		add(jpnlMain);
		// Enter triggers Start at first. The Start handler later moves the default to Open USB.
		getRootPane().setDefaultButton(jbtnStart);
	}

	/**
	 * Check if there is an APG 554A or 554B USB cash drawer attached.
	 */
	private void jbtnStartActionPerformed() {
		// Disabled right away so enumeration and the found or not-found handling run only once.
		jbtnStart.setEnabled(false);
		// look for a device matching the cash drawer VID and PID
		try {
			List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
			// Matches on both VID and PID. map sets the flag for each match, and forEachOrdered
			// overwrites cdinfo, so with several matches the last one in enumeration order is
			// kept.
			devList.stream()
					.filter(devinfo -> (devinfo.getVendorId() == Enums.CashDrawer.VID.getValue()) & (devinfo.getProductId() == Enums.CashDrawer.PID.getValue()))
					.map(devinfo -> {
						cashdrawerFound = true;
						return devinfo;
					}).forEachOrdered(devinfo -> {
						cdinfo = devinfo;
					});

		} catch (Exception ex) {
			// Any enumeration failure is only logged, which leaves cashdrawerFound false and leads
			// to the not-found path below.
			Logger.getLogger(APGCashDrawerGUI.class.getName()).log(Level.SEVERE, null, ex);
		}

		// When nothing matched, the user is told, and CloseProgram exits without waiting because
		// drawertype is still null.
		if (!cashdrawerFound) {
			log("*" + opno + "*The APG USB Cash Drawer with VID:0x7c5and PID:0x500 was not found");
			opno++;
			jtxtUsrMsg3.setText("Cash Drawer Not Found!");
			jtxtUsrMsg4.setText("Connect an APG Model 554A USB Cash Drawer");
			jtxtUsrMsg5.setText("and restart the program");
			JOptionPane.showMessageDialog(null,
					"The APG Model 554A/554B USB Cash Drawer was not found   " + System.getProperty("line.separator") + " ");
			this.CloseProgram();
		} else { // cash drawer found!
			if (drawertype == Enums.DrawerType.APGUSB554A) {
				log("*" + opno + "*APG Model 554A Cash Drawer Found!");
				opno++;
			} else {
				log("*" + opno + "*APG Model 554B Cash Drawer Found!");
				opno++;
			}
			// Logs the device properties and also sets drawertype and hid, which the later steps
			// depend on.
			DisplayDrawerInformation(cdinfo);
			jtxtUsrMsg3.setText("Cash Drawer Found!");
			jtxtUsrMsg4.setText("HID Properties are shown below");
			jtxtUsrMsg5.setText("Click 'Open USB' to continue . . .");
			// Enables the next step and makes Open USB the Enter default.
			jbtnOpenDev.setEnabled(true);
			getRootPane().setDefaultButton(jbtnOpenDev);
		} // end 'cash drawer found' block
	}

	/**
	 * Display the Drawer Information to the program log
	 * 
	 * @param info
	 */
	private void DisplayDrawerInformation(HidDeviceInfo info) {
		log("*" + opno + "*Cash Drawer Properties:");
		opno++;
		log("- Vendor ID (VID): " + String.format("0x%04X", info.getVendorId()));
		log("- Product ID (PID): " + String.format("0x%04X", info.getProductId()));
		log("- Product: " + info.getProductString());
		log("- Device ID: " + info.getDeviceId());
		log("- Manufacturer: " + info.getManufacturerString());
		// Both manufacturer checks run, so a string containing both markers ends with APGUSB554B.
		// A string with neither leaves drawertype as it was.
		if (info.getManufacturerString().contains("V034")) {
			drawertype = Enums.DrawerType.APGUSB554A;
			log("- USB 554A found!");
		}
		if (info.getManufacturerString().contains("V060")) {
			drawertype = Enums.DrawerType.APGUSB554B;
			log("- USB 554B found!");
		}
		String serialno = info.getSerialNumberString();
		log("- full serialno: " + serialno);
		// need to set the cash drawer # and set the detection of the open and closed
		// responses
		int loc = (serialno.indexOf("HID") + 4);
		// loc skips "HID" plus one more character, and the next two characters are taken. For
		// example, "...HID:0A..." gives "0A". If "HID" is missing, indexOf returns -1, so loc=3
		// and characters 3 and 4 are taken.
		hid = serialno.substring(loc, loc + 2);
		StringBuilder sb = new StringBuilder();
		// Built from the unadjusted value, showing it as text and as its decimal parse. For
		// example, "0A" gives "- HID No.: 0A (hex 0A dec 10)".
		sb.append("- HID No.: ").append(hid).append(' ').append('(').append("hex ").append(hid).append(" dec ")
				.append(Integer.parseInt(hid, 16)).append(')');
		// The two characters are parsed as hex, adjusted by adjustHID and stored again as two
		// upper-case hex digits, the form the listener compares against.
		Integer i = Integer.parseInt(hid, 16);
		i += CashDrawerAPG_USB_554a_HID.adjustHID;
		hid = String.format("%02X", i);
		// The log shows the value read from the serial number, while hid now holds the adjusted
		// form.
		log(sb.toString());
	}

	/**
	 * Open a USB port connection to the cash drawer port
	 */
	private void jbtnOpenUSBActionPerformed() {
		// Disabled so the device is opened only once.
		jbtnOpenDev.setEnabled(false);
		if (OpenUSBforCashDrawer()) {
			log("*" + opno + "*USB bus successfully opened to the cash drawer");
			opno++;

			jtxtUsrMsg3.setText("Cash Drawer Device Opened on USB bus!");
			jtxtUsrMsg4.setText("Click 'Listen' to activate a listener.");
			jtxtUsrMsg5.setText(String.valueOf(' '));
			// Only DrawerType.APGUSB554A gets the periodic status request, and it starts before
			// Listen is enabled.
			if (drawertype == Enums.DrawerType.APGUSB554A) {
				log("*" + opno + "*the 'Keep Alive' thread has been started to best support the 554A "
						+ drawertype.toString());
				opno++;
				jtxtUsrMsg5.setText(String.valueOf("'Keep Alive' started to best support the 554A " + drawertype.toString()));
				keepalive = new KeepAlive();
				// execute runs doInBackground on a SwingWorker thread, so its endless loop does
				// not block the dialog.
				keepalive.execute();
			}
			jbtnListenUSB.setEnabled(true);
		} else {
			log("*" + opno + "*USB device failed to open. Verify connections");
			opno++;
			jtxtUsrMsg3.setText("Cash Drawer Device Failed to Open on USB bus!");
			jtxtUsrMsg4.setText("Verify connections and restart this program.");
			jtxtUsrMsg5.setText(String.valueOf(' '));
		}
	}

	/**
	 * Open the USB connection for HID processing
	 */
	private boolean OpenUSBforCashDrawer() {
		// Returns true only when openDevice succeeds. An IOException shows a dialog and exits, so
		// false comes back only when no drawer was found.
		boolean result = false;
		if (cashdrawerFound) {
			try {
				dev = PureJavaHidApi.openDevice(cdinfo);
				result = true;
			} catch (IOException ex) {
				Logger.getLogger(APGCashDrawerGUI.class.getName()).log(Level.SEVERE, null, ex);
				JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage() + System.getProperty("line.separator")
						+ "Unable to open the cash drawer device." + System.getProperty("line.separator")
						+ "Verify connections and restart this program" + System.getProperty("line.separator") + " ");
				System.exit(0);
			}
		} else {
			log("*" + opno + "*cash drawer not found");
			opno++;
		}
		return result;
	}

	/**
	 * Start a listener for cash drawer events and request the current drawer
	 * status
	 */
	private void jbtnListenUSBActionPerformed() {
		// Disables Listen so only one listener is registered, and enables Open Dwr and Get Status,
		// which need the listener to see replies.
		jbtnListenUSB.setEnabled(false);
		jtxtUsrMsg3.setText("A listener thread started to capture cash drawer events.");
		jtxtUsrMsg4.setText("Open and close the drawer manually or Click 'Open Dwr'");
		jtxtUsrMsg5.setText("or Click 'Get Status' to see an event");
		jbtnOpenDwr.setEnabled(true);
		jbtnGetDS.setEnabled(true);
		log("*" + opno + "*listener started for cash drawer events . . .");
		opno++;
		listenusb = new ListenUSB();
		// The listener is registered on the worker thread. The 150 ms pause gives that time to
		// run, so the reply to the status request below is received.
		listenusb.execute();
		Snooze(150);

		// request the current drawer status
		DrawerStatus();
	}

	/**
	 * Capture the cash Drawer Status
	 */
	private void DrawerStatus() {
		try {
			// The status request is report ID 0 with bytes 00 00, the same report that KeepAlive
			// and Get Status send. If sending throws, the program shows the error and exits.
			byte[] outdata = new byte[] { 0x00, 0x00 };
			dev.setOutputReport((byte) 0x00, outdata, outdata.length);
		} catch (Exception ex) {
			Logger.getLogger(APGCashDrawerGUI.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage() + System.getProperty("line.separator")
					+ "Unable to open the cash drawer device." + System.getProperty("line.separator")
					+ "Verify connections and restart this program" + System.getProperty("line.separator") + " ");
			System.exit(0);
		}
	}

	/**
	 * Open the cash drawer
	 */
	private void jbtnOpenDwrActionPerformed() {
		// Differs from the status request only in the second byte (01). The bytes are logged
		// before sending, and the value returned by setOutputReport is logged as is.
		byte[] data = new byte[] { 0x00, 0x01 };
		log("*" + opno + "*open drawer command sent!");
		opno++;
		logS("->" + data.length + " bytes sent");
		logS(" ReportID: 00");
		logS(" byte[0]: " + String.format("%02X", data[0]));
		log(" byte[1]: " + String.format("%02X", data[1]));
		jtxtUsrMsg3.setText("Open Cash Drawer command sent!");
		jtxtUsrMsg4.setText("Drawer Status reported below");
		jtxtUsrMsg5.setText(String.valueOf(' '));

		int len = dev.setOutputReport((byte) 0x00, data, data.length);
		log("len = " + len);
	}
	// end jbtnOpenDrawer Action

	/**
	 * Get the drawer status USB communication to the cash drawer
	 */
	private void jbtnGetDSActionPerformed() {
		// Sends the same 00 00 status request. The drawer's reply is not read here and only shows
		// up through the ListenUSB listener.
		byte[] data = new byte[] { 0x00, 0x00 };
		log("*" + opno + "*get status command sent!");
		opno++;
		logS("->" + data.length + " bytes sent");
		logS(" ReportID: 00");
		logS(" byte[0]: " + String.format("%02X", data[0]));
		log(" byte[1]: " + String.format("%02X", data[1]));
		jtxtUsrMsg3.setText("Get Status command sent!");
		jtxtUsrMsg4.setText("Drawer Status reported below");
		jtxtUsrMsg5.setText(String.valueOf(' '));

		int len = dev.setOutputReport((byte) 0x00, data, data.length);
		log("len = " + len);
	}
	// end jbtnGetDSActionPerformed Action

	/* ============================ THREADING ========================== */

	/**
	 * A SwingWorker thread that sends a KeepAlive command every 3.5 seconds. It is
	 * started for the 554A only
	 */
	private class KeepAlive extends SwingWorker<Void, Void> {

		@Override
		public Void doInBackground() {
			// r is never cleared, so the report is sent every 3.5 s until System.exit ends the
			// JVM.
			boolean r = true;
			byte[] data = new byte[] { 0x00, 0x00 };
			do {
				int len = dev.setOutputReport((byte) 0x00, data, data.length);
				log("len = " + len);
				Snooze(3500); // 3.5 second
			} while (r);
			return null;
		}
	}

	// end class KeepAlive

	/**
	 * A SwingWorker thread that listens for the APG554 cash drawer events
	 */
	private class ListenUSB extends SwingWorker<Void, Void> {

		@Override
		public Void doInBackground() {
			// doInBackground returns right after registering. The listener stays on dev and runs
			// once for each input report.
			dev.setInputReportListener((source, Id, data, len) -> {
				log("<- Received: " + java.time.LocalDateTime.now());
				logS("<- onInputReport: id ");
				logS(String.format("%02X", Id));
				logS(" ");
				logS("len " + len + " bytes received: ");
				// Hex dump of the first len bytes of the report, each followed by a space.
				for (int i = 0; i < len; i++) {
					logS(String.format("%02X ", data[i]));
				}
				// Bytes are formatted as two upper-case hex digits. A negative byte formats as its
				// unsigned value, for example (byte)0xF0 gives "F0". Only reports whose byte 1
				// equals hid are examined, and byte 0 is compared with the CLOSED and OPENED
				// response codes.
				if (String.format("%02X", data[1]).equals(hid)) {
					if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.CLOSED.getValue())) {
						log("[CLOSED]");
						ds = Enums.DrawerStatus.CLOSED;
					} else if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.OPENED.getValue())) {
						log("[OPEN]");
						ds = Enums.DrawerStatus.OPEN;
					}
					// Runs for every report that matches hid. If byte 0 matched neither code, ds
					// keeps its earlier value and the field shows that value again.
					jtxtDrawerStatus.setText(ds.toString());
				}
			});
			return null;
		}
	}
	// end class ListenUSB
}
