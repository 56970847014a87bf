package com.solvitor.smoke.pos.common.cashdrawer.apg.v3;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.SolvitorBAECashDrawerSuper;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;

import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

/**
 * A Java driver for the APG Cash Drawer Models 554A and Model 554B.
 */
public class CashDrawerAPG_USB_554a_HIDv3 extends SolvitorBAECashDrawerSuper {

	private static final Logger LOGGER = LogManager.getLogger();

	public static int adjustHID = 0;

	private String details = null;

	private volatile boolean cashdrawerFound = false;
	private String hidAddress;
	private Enumsv3.DrawerType drawertype;
	private HidDevice device;
	private HidDeviceInfo cdinfo = null;
	private boolean initialized = false;

	private Enumsv3.DrawerStatus ds = Enumsv3.DrawerStatus.UNKNOWN;

	private KeepAlive keepalive;
	private ListenUSB listenusb;

	/**
	 * 
	 * Constructor
	 */
	public CashDrawerAPG_USB_554a_HIDv3() {
		super(3);
		// The station's adjustment is stored in the static field, so the last constructed instance
		// sets it for every instance.
		adjustHID = SmokeUtils.getStation().getHidAddressAdjustForUSBCashDrawer();
		log("HID Adjustment set to " + adjustHID);
	}

	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {

		LOGGER.info("Attempting to open drawer");

		try {

			// Output report 0 with payload {0, 1} opens the drawer; {0, 0} is the status request.
			final byte[] data = { 0, 1 };
			log(data.length + " bytes sent");
			log(" ReportID: 00");
			log(" byte[0]: " + String.format("%02X", data[0]));
			log(" byte[1]: " + String.format("%02X", data[1]));
			LOGGER.info("Sending output to open drawer");
			final int len = device.setOutputReport((byte) 0, data, data.length);
			log("RESULT = " + len);
			log("Drawer opened");

			LOGGER.trace("Showing change amount to employee if change is greater than or equalt to 0. Change = "
					+ openDrawerParams.getChange());
			super.showChangeDialog(openDrawerParams);

		} catch (final NullPointerException ex) {
			LOGGER.error("Drawer failed to open");
		}

		super.openDrawer(openDrawerParams);

		return true;
	}

	@Override
	public void drawerClosed() {
		super.drawerClosed();
	}

	@Override
	public boolean init() {

		try {
			final List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();

			// The last matching device in enumeration order ends up in cdinfo; any match sets
			// cashdrawerFound.
			devList.stream()
					.filter(devinfo -> (devinfo.getVendorId() == Enumsv3.CashDrawer.VID.getValue()
							& devinfo.getProductId() == Enumsv3.CashDrawer.PID.getValue()))
					.map(devinfo -> {
						this.cashdrawerFound = true;
						return devinfo;
					}).forEachOrdered(devinfo -> this.cdinfo = devinfo);

		} catch (Exception ex) {
			LOGGER.error(ex);
		}
		if (!this.cashdrawerFound) {
			log("The APG USB Cash Drawer with VID:0x07C5 and PID: 0x0500  was not found");
			disconnect();
		} else {
			// drawertype is still null before setupCashDrawerInformation runs, so this branch
			// always logs the 554B message.
			if (this.drawertype == Enumsv3.DrawerType.APGUSB554A) {
				log("APG Model 554A Cash Drawer Found!");
			} else {
				log("APG Model 554B Cash Drawer Found!");
			}
			setupCashDrawerInformation();
			log(details);
			
			boolean hidInterfaceConnected=false;
			try {
				this.device = PureJavaHidApi.openDevice(this.cdinfo);
				hidInterfaceConnected=true;
			}
			catch(IOException ex){
				LOGGER.error(ex);
				JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage() + System.getProperty("line.separator")
						+ "Unable to open the cash drawer device." + System.getProperty("line.separator")
						+ "Verify connections and restart this program" + System.getProperty("line.separator") + " ");
				System.exit(0);
			}

			if(hidInterfaceConnected) {
			log("Cash Drawer connected via HID API.");

			log("USB bus successfully opened to the APG Cash Drawer");

			// The keep-alive worker runs only for the 554A; drawertype is null when the
			// manufacturer string has neither marker, and the log lines below then show "null".
			if (this.drawertype == Enumsv3.DrawerType.APGUSB554A) {
				log("'Keep Alive' thread has been started to best support the 554A " + this.drawertype.toString()
						+ " Cash Drawer");
				this.keepalive = new KeepAlive();
				this.keepalive.execute();
			}

			log("'Listen USB' thread has been started to best support the 554A " + this.drawertype
					+ " Cash Drawer");
			
			this.listenusb = new ListenUSB();
			this.listenusb.execute();

			try {
				// Short pause so the listener registered by ListenUSB is in place before the
				// status request whose reply it must catch.
				Thread.sleep(150);
			} catch (final InterruptedException e1) {
				e1.printStackTrace();
			}

			// Sends the status request so the first input report sets ds instead of leaving it
			// UNKNOWN.
			DrawerStatus();
			this.initialized = true;
			log("The 554A " + this.drawertype + " Cash Drawer is initilized!");
			log(" ");

			log("USB Devices on this machine...");
			Utils.printUSBDevices();
			log(" ");
			}
			else {
				log("The 554A " + this.drawertype + " Cash Drawer failed to open. Verify connections!");
			}
		}
		return this.initialized;
	}

	/**
	 * Builds the device description, detects the drawer model and derives the
	 * adjusted HID address from the serial number.
	 */
	private void setupCashDrawerInformation() {

		final StringBuffer sb = new StringBuffer();
		sb.append("Cash Drawer Properties:");
		sb.append("\n");
		sb.append("\n");
		sb.append("- Vendor ID (VID): " + String.format("0x%04X", this.cdinfo.getVendorId()));
		sb.append("\n");
		sb.append("- Product ID (PID): " + String.format("0x%04X", this.cdinfo.getProductId()));
		sb.append("\n");
		sb.append("- Product: " + this.cdinfo.getProductString());
		sb.append("\n");
		sb.append("- Device ID: " + this.cdinfo.getDeviceId());
		sb.append("\n");
		sb.append("- Manufacturer: " + this.cdinfo.getManufacturerString());

		// The model comes from a marker in the manufacturer string; if both markers appear, the
		// later check wins and the type is 554B.
		if (this.cdinfo.getManufacturerString().contains("V034")) {
			this.drawertype = Enumsv3.DrawerType.APGUSB554A;
			sb.append("\n");
			sb.append("- USB 554A found!");
		}

		if (this.cdinfo.getManufacturerString().contains("V060")) {
			this.drawertype = Enumsv3.DrawerType.APGUSB554B;
			sb.append("\n");
			sb.append("- USB 554B found!");
		}

		final String serialno = this.cdinfo.getSerialNumberString();
		sb.append("\n");
		sb.append("- full serialno: " + serialno);

		 // The two hex characters four past the start of "HID" in the serial number are taken as
		 // the address, so a serial without "HID" starts at index 3; fewer than two characters
		 // after that point throw.
		 int loc=serialno.indexOf("HID") + 4;
		 this.hidAddress = (serialno.substring(loc, loc + 2));

		 sb.append("\n");
		 sb.append("- HID No.: ").append(hidAddress).append(' ')
		 .append('(').append("hex ").append(hidAddress).append(" dec "+Integer.parseInt(hidAddress, 16)).append(')');

		 sb.append("\n");
		 // The address is read as hex, as the log line above reads it, and written back as two
		 // upper-case hex digits, the form the listener compares against: "0A" with adjustHID 3
		 // becomes "0D".
		 Integer i=  Integer.parseInt(hidAddress, 16);
		 i+=adjustHID;
		 hidAddress = String.format("%02X", i);

		this.details = sb.toString();
	}

	/**
	 * Stops the keep-alive worker of an opened device and closes the device.
	 */
	@Override
	public void disconnect() {
		if (device != null) {
			// Replaces the removal listener with a no-op, ends the keep-alive loop and closes the
			// device, which ends the listener's reports too, then drops the worker references.
			device.setDeviceRemovalListener(source -> {});
			if (this.keepalive != null) {
				this.keepalive.cancel(true);
			}
			device.close();
			this.keepalive = null;
			this.listenusb = null;
		}
	}

	private void log(final String s) {
		LOGGER.info("USB 554A DRAWER -> " + s);
	}

	public String toString() {
		return this.details;
	}

	/**
	 * Requests a status report output of the cash drawer.
	 */
	private void DrawerStatus() {
		try {
			final byte[] outdata = { 0, 0 };
			device.setOutputReport((byte) 0, outdata, outdata.length);
		}
		catch(Exception ex) {
			LOGGER.error(ex);
			JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage() + System.getProperty("line.separator")
					+ "Unable to open the cash drawer device." + System.getProperty("line.separator")
					+ "Verify connections and restart this program" + System.getProperty("line.separator") + " ");
			System.exit(0);
		}
	}

	private void x5_GET_STATUS() {
		final byte[] data = { 0, 0 };
		log("get status command sent!");
		log("->" + data.length + " bytes sent");
		log(" ReportID: 00");
		log(" byte[0]: " + String.format("%02X", data[0]));
		log(" byte[1]: " + String.format("%02X", data[1]));
		this.device.setOutputReport((byte) 0, data, data.length);
	}

	/*
	 * The Keep Alive thread sends a Get Status command every 3.5 seconds to the
	 * cash drawer to keep the USB connection to the APG Cash Drawer active.
	 */

	private class KeepAlive extends SwingWorker<Void, Void> {

		public KeepAlive() {
		}

		@Override
		public Void doInBackground() {

			final boolean r = true;
			// r is constant true, so this loop ends when disconnect cancels the worker, or by an
			// exception.
			while (!isCancelled()) {
				// A new worker sends each status request so a blocked write does not stall this
				// loop; its result is checked after the 3.5 second sleep.
				final KeepAliveTrigger keepAliveTrigger = new KeepAliveTrigger();
				keepAliveTrigger.execute();
				
				try {
					Thread.sleep(3500);
				} catch (final InterruptedException e1) {
					e1.printStackTrace();
				}
		
				if (keepAliveTrigger != null) {
					if (!keepAliveTrigger.isSuccessFul()) {
						LOGGER.debug("DRAWER WAS NOT SUCCESSFUL REPLYING. RESPONSE: "
								+ keepAliveTrigger.getResponse());
					}
				}
				if (!r) {
					break;
				}
			}

			LOGGER.debug("SOMEHOW I FAILED TO KEEP THE DRAWER ALIVE");
			LOGGER.debug("I GIVE UP. THIS DRAWER WANTS TO NOT RESPOND.");
			return null;
		}
	}

	private class KeepAliveTrigger extends SwingWorker<Void, Void> {

		private boolean success = false;
		private Integer response = null;

		public KeepAliveTrigger() {
		}

		@Override
		public Void doInBackground() {
			byte[] data = { 0, 0 };
			this.response = device.setOutputReport((byte) 0, data, data.length);
			this.success = true;
			return null;
		}

		public boolean isSuccessFul() {
			return this.success;
		}

		public Integer getResponse() {
			return this.response;
		}
	}

	private class ListenUSB extends SwingWorker<Void, Void> {

		boolean open = false;

		public ListenUSB() {

		}

		@Override
		public Void doInBackground() {

			device.setInputReportListener((source, Id, data, len) -> {

				// The address byte is compared as two upper-case hex characters against
				// hidAddress, which holds the adjusted address in the same form.
				final String foundAddress = String.format("%02X", data[1]);

				if (foundAddress.equals(hidAddress)) {

					// Only a closed report that follows an open report calls drawerClosed, so
					// repeated closed status replies do not fire it twice.
					if (String.format("%02X", data[0]).equals(Enumsv3.CashDrawerResponse.CLOSED.getValue())) {
						ds = Enumsv3.DrawerStatus.CLOSED;
						if (open == true) {
							open = false;
							drawerClosed();
						}

					} else if (String.format("%02X", data[0]).equals(Enumsv3.CashDrawerResponse.OPENED.getValue())) {
						ds = Enumsv3.DrawerStatus.OPEN;
						open = true;	
					}

				} else {
					log("HID Address: " + hidAddress + " | HID Adjust Property: " + adjustHID + " | HID Address Found by USB Listener:" + foundAddress);
					try
					{
						int hidAddressInt = Integer.parseInt(hidAddress, 16);
						int foundAddressInt = Integer.parseInt(foundAddress, 16);
						// The suggested adjustment is the found address minus the current one,
						// both read as hex; found "1B" and address "15" give 6.
						log("Recommended to set HID Adjust Property to " + (foundAddressInt - hidAddressInt) + " to enable drawer logging.");
					}
					catch(NumberFormatException e) {
						//Ignore
					}
				}
			});
			return null;
		}
	}

	public static void main(final String[] args) {

		final CashDrawerAPG_USB_554a_HIDv3 cd = new CashDrawerAPG_USB_554a_HIDv3();

		int numberTimesToOpen = 4;

		// Set up connection with the drawer
		cd.init();

		try
		{
			Thread.sleep(1000);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// Open the drawer
		 cd.openDrawer(new OpenDrawerParams(null, null, null, null, false));

		try
		{
			Thread.sleep(10000);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		 
		cd.disconnect();

		LOGGER.info("OKAY TO CLOSE");
	}
}
