package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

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

public class CashDrawerAPG_USB_554a_HID extends SolvitorBAECashDrawerSuper {

	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Useful in when HID address needs to be adjusted by one or two from what the API is returning
	 * within this app for HID address
	 */
	public static int adjustHID = 0;
		
	private String details = null;

	private volatile boolean cashdrawerFound = false;
	
	/**
	 * Drawer HID Address. An assigned number shown only when an APG cash drawer responds back.
	 */
	private String hidAddress;
	
	/**
	 * Drawer Type. (550A,550B,5AP.........) first three digits. (POT,RJ11,USB.....) last item 
	 */
	private Enums.DrawerType drawertype;

	private HidDevice device;
	private HidDeviceInfo cdinfo = null;

	private boolean initialized = false;

	private Enums.DrawerStatus ds = Enums.DrawerStatus.UNKNOWN;
	
	/**
	 * Will need to keep thread alive for the APG drawer or else the drawer will automatically
	 * lose communication and communication must be obtained again
	 */
	private KeepAlive keepalive;
	
	/**
	 * Starts a SwingWorker to listen for communication incoming from the POS to the USB Drawer
	 */
	private ListenUSB listenusb;
	

	public CashDrawerAPG_USB_554a_HID() {
		super(3);
		adjustHID = SmokeUtils.getStation().getHidAddressAdjustForUSBCashDrawer();
	}

	@Override
	public boolean init() {

		try {
			List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
			// When several devices match the VID and PID, forEachOrdered leaves cdinfo on the last
			// one.
			devList.stream()
					.filter(devinfo -> devinfo.getVendorId() == Enums.CashDrawer.VID.getValue() & 
									   devinfo.getProductId() == Enums.CashDrawer.PID.getValue())
					.map(devinfo -> {cashdrawerFound = true; return devinfo; })
					.forEachOrdered(devinfo -> cdinfo = devinfo);
		} catch (Exception ex) {
			LOGGER.error(ex);
		}
		
		// The flag is set inside the stream, so an enumeration exception before any match leaves
		// it false.
		if (!cashdrawerFound) {
			log("The APG USB Cash Drawer with VID:0x7c5"
					+ "and PID:0x500 was not found");

			// device is still null at this point, so this call does nothing.
			disconnect();
		} else {

			// Determines the drawer type, so it must run before the type is checked
			setupCashDrawerInformation();

			// A manufacturer string holding neither "V034" nor "V060" leaves drawertype null,
			// which reports 554B here.
			if (drawertype == Enums.DrawerType.APGUSB554A) {
				log("APG Model 554A Cash Drawer Found!");
			} else {
				log("APG Model 554B Cash Drawer Found!");
			}
			
			log(details);

			boolean hidInterfaceConnected = false;
			
			try {
				/*
				 * KEY LINE! DO NOT FORGET! Will allow communication to occur between system and
				 * hid interface!	
				 */
				device = PureJavaHidApi.openDevice(cdinfo);
				hidInterfaceConnected = true;		
			} catch (IOException ex) {
				LOGGER.error(ex);
				
		        JOptionPane.showMessageDialog(null, 
		        		"Message: "+ ex.getMessage() + System.getProperty("line.separator") + 
		        		"Unable to open the cash drawer device."+ System.getProperty("line.separator") +
		        		"Verify connections and restart this program" + System.getProperty("line.separator") + " ");						
		        
		        // A failure to open the device ends the whole program, so the else branch below is
		        // never reached.
		        System.exit(0);

			}

			if (hidInterfaceConnected) {
				
				log("Cash Drawer connected via HID API.");
				log("USB bus successfully opened to the APG Cash Drawer");
				
				if (drawertype == Enums.DrawerType.APGUSB554A) {
					log("'Keep Alive' thread has been started to best support the 554A " + this.drawertype.toString()
						+ " Cash Drawer");
					
					// Calls a SwingWorker to keep the drawer alive when it seems to go out of comms
					keepalive = new KeepAlive();
					// Only the 554A gets the keep-alive loop; the 554B relies on the listener
					// alone.
					keepalive.execute();
				}

				//Starts a SwingWorker to listen in on incoming hid comms
				log("'Listen USB' thread has been started to best support the 554A " + this.drawertype
					+ " Cash Drawer");				
				listenusb = new ListenUSB();
				listenusb.execute();

				// Short pause so the listener is in place before the status request is sent
				try {
					// The listener is registered on a worker thread, so this pause gives it time
					// to be in place before the status request is sent; otherwise the first reply
					// could be missed.
					Thread.sleep(150);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// The reply arrives through ListenUSB and sets ds; this call does not wait for it.
				DrawerStatus();
				
				initialized = true;
				
				log("The 554A " + this.drawertype + " Cash Drawer is initilized!");
				log(" ");
				log("USB Devices on this machine...");
				Utils.printUSBDevices();
				log(" ");
				
			} else {
				log("The 554A " + this.drawertype.toString() + " Cash Drawer failed to open. Verify connections!");
				
			}
		}
		
	return initialized;
		
	}
	
	private void setupCashDrawerInformation(){
		
        StringBuffer sb = new StringBuffer("");
      
        sb.append("Cash Drawer Properties:");
        sb.append("\n");
        sb.append("\n");
        sb.append("- Vendor ID (VID): " + String.format("0x%04X", cdinfo.getVendorId()));
        sb.append("\n");
        sb.append("- Product ID (PID): " +  String.format("0x%04X", cdinfo.getProductId()));
        sb.append("\n");
        sb.append("- Product: " +       cdinfo.getProductString());
        sb.append("\n");
        sb.append("- Device ID: " +       cdinfo.getDeviceId());
        sb.append("\n");
        sb.append("- Manufacturer: " +  cdinfo.getManufacturerString());

        if (cdinfo.getManufacturerString().contains("V034")){
            this.drawertype = Enums.DrawerType.APGUSB554A;
            sb.append("\n");
            sb.append("- USB 554A found!");
        }
        
        if (cdinfo.getManufacturerString().contains("V060")){
            this.drawertype = Enums.DrawerType.APGUSB554B;
            sb.append("\n");
            sb.append("- USB 554B found!");
        }
        
        //The serialno holds the HID address that is compared against the incoming data packets.
        String serialno = cdinfo.getSerialNumberString(); 
        sb.append("\n");
        sb.append("- full serialno: " + serialno);
        
        //The two characters following "HID " in the serial number are the HID address.
        int loc = serialno.indexOf("HID") + 4;
        hidAddress = serialno.substring(loc,loc+2);
        
        sb.append("\n");
        sb.append("- HID No.: ").append(hidAddress)
                .append(' ').append('(').append("hex ").append(
        hidAddress).append(" dec ")
                .append(Integer.parseInt(hidAddress, 16)).append(')');           
        sb.append("\n");
        // Parsed as hex, as shown in the line above; e.g. "05" with adjustHID 1 becomes "06".
        Integer i = Integer.parseInt(hidAddress, 16);
        i = i + CashDrawerAPG_USB_554a_HID.adjustHID;
        // Formatted as two hex digits to match the "%02X" string the listener compares against.
        hidAddress = String.format("%02X", i);
        
        details = sb.toString();
}	

	@Override
	public void disconnect (){
		// Guards against a null device when init failed before opening.
		if (device != null) { //keep null pointer exception from happending
			device.setDeviceRemovalListener(source -> {
				
			});
			
			//Stop the threads!
			keepalive = null;
			listenusb = null;
		}		
	}
		
	private void log(String s) {
		LOGGER.info("USB 554A DRAWER -> " + s);
	}
	
	@Override
	public String toString() {
		return details;
	}

	private void DrawerStatus() {

		try {

			//The status is always zero. Status of the device is sent back in the incoming message
			byte[] outdata = { 0, (byte) 0 };
			// Report ID 0 with two zero bytes requests status; any failure exits the program.
			device.setOutputReport((byte) 0, outdata, outdata.length);

		}catch (Exception ex) {
			
			LOGGER.error(ex);
			
			JOptionPane.showMessageDialog(null, 
					"Message: "+ ex.getMessage() + System.getProperty("line.separator") + 
					"Unable to open the cash drawer device."+ System.getProperty("line.separator") +
					"Verify connections and restart this program" + System.getProperty("line.separator") + " ");						

			System.exit(0);
			
		}
		
	}	
	

	private void x5_GET_STATUS() {
		byte[] data = new byte[2];

		data[0] = (byte) 0;
		data[1] = (byte) 0;

		log("get status command sent!");
		log("->" + data.length + " bytes sent");
		log(" ReportID: " + "00");
		log(" byte[0]: " + String.format("%02X", data[0]));
		log(" byte[1]: " + String.format("%02X", data[1]));

		device.setOutputReport((byte) 0, data, data.length);

	}


	private class KeepAlive extends SwingWorker<Void, Void> {

		@Override
		public Void doInBackground() {

			boolean r = true;
			
			// r is never cleared, so this loop runs until the process ends and the log lines after
			// it are never reached.
			do {
				KeepAliveTrigger keepAliveTrigger = new KeepAliveTrigger();
				keepAliveTrigger.execute();
				try {
					// A status report is sent every 3.5 seconds to hold the connection open.
					Thread.sleep(3500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (keepAliveTrigger != null) {
					// Each trigger runs on its own worker thread; success is read after 3.5
					// seconds without synchronization, so a slow write is logged as a failure.
					if (!keepAliveTrigger.isSuccessFul()) {
						LOGGER.debug("DRAWER WAS NOT SUCCESSFUL REPLYING. RESPONSE: " + keepAliveTrigger.getResponse());
					}
				}

			} while (r);

			LOGGER.debug("SOMEHOW I FAILED TO KEEP THE DRAWER ALIVE");
			LOGGER.debug("I GIVE UP. THIS DRAWER WANTS TO NOT RESPOND.");
			return null;
		}
	}

	private class KeepAliveTrigger extends SwingWorker<Void, Void> {

		private boolean success = false;
		private Integer response = null;

		@Override
		public Void doInBackground() {

			byte[] data = new byte[2];

			data[0] = (byte) 0;
			data[1] = (byte) 0;
			response = device.setOutputReport((byte) 0, data, data.length);
			success = true;
			return null;
		}

		public boolean isSuccessFul() {
			return success;
		}

		public Integer getResponse() {
			return response;
		}
	}

	private class ListenUSB extends SwingWorker<Void, Void> {

		boolean open = false;
		
		public ListenUSB() {

		}

		@Override
		public Void doInBackground() {

			// This only registers a callback and returns at once; reports are then handled on the
			// HID library's thread.
			device.setInputReportListener((HidDevice source, byte Id, byte[] data, int len) -> {
			
			//The same hidaddress is sent with every comms that occurs. Make sure the correct
			//address is being used before acting on the data.
			
			String foundAddress = String.format("%02X", data[1]);
			
			if (foundAddress.equals(hidAddress)) {
				
				//Fairly predictable data posting below: Sensor off is closed, sensor on is open
				if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.CLOSED.getValue())) {

					ds = Enums.DrawerStatus.CLOSED;
					
					// drawerClosed fires only on an open-to-closed change, so repeated CLOSED
					// reports, or the first report at startup, do not raise it.
					if (open) {
						open = false;
						drawerClosed();
					}
							
				} else if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.OPENED.getValue())) {

					ds = Enums.DrawerStatus.OPEN;
					open = true;
				}
				
			} else {
				
				log("HID Address: " + hidAddress + " | HID Adjust Property: " + adjustHID 
								+ " | HID Address Found by USB Listener:" + foundAddress);				
				
				try {
					// Both addresses are read as hex, as hidAddress is adjusted.
					int hidAddressInt = Integer.parseInt(hidAddress, 16);
					int foundAddressInt = Integer.parseInt(foundAddress, 16);	
					// For example, hidAddress "05" and found "06" suggests an adjust of 1.
					log("Recommended to set HID Adjust Property to " + (foundAddressInt - hidAddressInt) + " to enable drawer logging.");
				} catch (NumberFormatException nfe) {}
				
			}
		});
			
		
		return null;
		}
	
	} //ENDS ListenUSB CLASS
	
	@Override
	public boolean openDrawer(OpenDrawerParams openDrawerParams) {

		LOGGER.info("Attempting to open drawer");
		try {
			byte[] data = new byte[2];

			data[0] = (byte) 0;
			// Second byte 1 is the open command; 0 in the same position requests status.
			data[1] = (byte) 1;

			log(data.length + " bytes sent");
			log(" ReportID: " + "00");
			log(" byte[0]: " + String.format("%02X", data[0]));
			log(" byte[1]: " + String.format("%02X", data[1]));
			LOGGER.info("Sending output to open drawer");
			
			int len = -1;
			
			len = device.setOutputReport((byte) 0, data, data.length);
			 
			 log("RESULT = " + len);						
			 log("Drawer opened");
			 
			 LOGGER.trace("Showing change amount to employee if change is greater than or equalt to 0. Change = " + openDrawerParams.getChange());
			 super.showChangeDialog(openDrawerParams);

		} catch (NullPointerException npe) {

			LOGGER.error("Drawer failed to open");
			
		}

		super.openDrawer(openDrawerParams);
		return true;
	}
	
	@Override public void drawerClosed(){

		super.drawerClosed();
	}
	
	public static void main(String[] args) {

		CashDrawerAPG_USB_554a_HID cd = new CashDrawerAPG_USB_554a_HID();
		
		// This value is never used; the drawer opens once.
		int numberTimesToOpen = 4;
		
		cd.init();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		cd.openDrawer(new OpenDrawerParams(null, null, null, null, false));
		
		//Go into another listening mode to test drawer going out in different scenarios i.e. register comms
		//returning to correct state without it doing anything funny.
		try {
			// Keeps the process alive for ten seconds so open and close reports can be logged.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		cd.disconnect();
		
		LOGGER.info("OKAY TO CLOSE");

	}
}
