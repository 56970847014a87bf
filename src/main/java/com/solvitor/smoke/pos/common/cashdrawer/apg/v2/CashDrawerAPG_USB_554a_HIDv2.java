/*
 * Drives a USB HID cash drawer through purejavahidapi. init enumerates HID devices and keeps the
 * last one whose vendor and product IDs match the CashDrawer constants. It opens that device and
 * derives the drawer type and a two-digit hex address from its manufacturer and serial strings. A
 * ListenUSB worker then installs an input-report listener that tracks open and closed state by
 * matching that address, and for the APGUSB554A type a KeepAlive worker sends an empty report
 * about every 3.5 seconds. openDrawer, the status request and the workers all use the device
 * field, so init must succeed before them; disconnect stops the workers and reconnectDrawer chains
 * disconnect and init.
 */
package com.solvitor.smoke.pos.common.cashdrawer.apg.v2;

import com.solvitor.smoke.pos.common.SmokeUtils;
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

public class CashDrawerAPG_USB_554a_HIDv2 extends SolvitorBAECashDrawerSuper {
    
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Static, so it is shared by all instances; each constructor overwrites it, and
     * setupCashDrawerInformation adds it to the address parsed from the serial number.
     */
    public static int adjustHID = 0;

    /**
     * Built by setupCashDrawerInformation and returned by toString, so it stays null until init
     * has found a drawer.
     */
    private String details = null;
    /**
     * Volatile because it is set from the stream lambda in init; it is reset at the start of each
     * init, so a later init takes the "not found" branch if the drawer has gone.
     */
    private volatile boolean cashdrawerFound = false;
    /**
     * First holds the two characters that follow "HID" and one more character in the serial
     * number, then the adjusted value as two-digit uppercase hex, which the input listener
     * compares with the second report byte.
     */
    private String hidAddress;

    /* Info of the found drawer and the opened HID device */
    private HidDeviceInfo cdinfo = null;
    /**
     * Never set back to null here, so after one successful open every later disconnect runs its
     * shutdown branch.
     */
    private HidDevice device;

    /**
     * Set only when the manufacturer string contains one of the two markers; otherwise it keeps
     * the value from an earlier init, or null on the first.
     */
    private Enums.DrawerType drawertype;
    private boolean initialized = false;
    /**
     * Written by the input-report callback as reports arrive; stays UNKNOWN until the first report
     * with the expected address.
     */
    private Enums.DrawerStatus ds = Enums.DrawerStatus.UNKNOWN;

    private KeepAlive keepalive;    // Prevents drawer from turning off
    private ListenUSB listenusb;  // Listens for drawer open or close events

    public CashDrawerAPG_USB_554a_HIDv2() {
        super(6);
        
        // Read per instance from the station configuration but stored in the static field, so the
        // newest instance's value applies everywhere.
        adjustHID = SmokeUtils.getStation().getHidAddressAdjustForUSBCashDrawer();
    }

    /**
     * Sends the open command on a worker, blocks the caller for one second, then checks the
     * worker's flag. If the flag is still false, because sending threw or because the worker has
     * not finished yet, it calls reconnectDrawer(true), which re-initializes and sends the command
     * again. It then shows the change dialog and calls the superclass, and it returns true in
     * every case.
     */
    @Override
    public boolean openDrawer(OpenDrawerParams openDrawerParams) {
        
        OpenDrawerTrigger openDrawerTrigger = new OpenDrawerTrigger();
        openDrawerTrigger.execute();
        
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if(openDrawerTrigger != null && !openDrawerTrigger.isSuccessFul()) {
            reconnectDrawer(true);
        }
        
        LOGGER.trace("Showing change amount to employee if change is greater than or equalt to 0. Change = " + openDrawerParams.getChange());
        super.showChangeDialog(openDrawerParams);
        
        super.openDrawer(openDrawerParams);
        
        return true;
    }

    @Override
    public void drawerClosed() {
        super.drawerClosed();
    }

    /**
     * Returns true only after the device is opened, the workers are started and a status request
     * is sent. With no matching device it calls disconnect and returns false. A failure to open
     * the device shows a dialog and ends the program instead of returning.
     */
    @Override
    public boolean init() {
        
        initialized = false; // Assume false until proven otherwise
        cashdrawerFound = false;
        // Clearing the device info means a search that finds nothing carries no earlier drawer's
        // data forward.
        cdinfo = null;
        
        LOGGER.info("USB 554A DRAWER TEST -> Initializing drawer");
        
        try {
            List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
            // The non-short-circuit & evaluates both comparisons and gives the same result as &&
            // here. Every match sets cashdrawerFound, and forEachOrdered assigns each match in
            // turn, so with two matching drawers cdinfo ends as the last one listed.
            devList.stream().filter((devinfo) -> (devinfo.getVendorId() == Enums.CashDrawer.VID.getValue() & devinfo.getProductId() == Enums.CashDrawer.PID.getValue())).map((devinfo) -> {
                cashdrawerFound = true;
                return devinfo;
            }).forEachOrdered((devinfo) -> {
                cdinfo = devinfo;
            });

        } catch (Exception ex) {
            // An enumeration failure is only logged; cashdrawerFound stays false, so the not-found
            // branch runs.
            LOGGER.error(ex);
        }

        if (!cashdrawerFound) {
            LOGGER.info("USB 554A DRAWER TEST -> The APG USB Cash Drawer with VID:0x7c5and PID:0x500 was not found");
            // When a device was opened earlier, this also stops the workers left from that
            // session.
            disconnect();
        } else {
            // drawertype still holds the previous init's value here, since it is set only in the
            // call below; on the first run it is null and the second message is logged.
            if (drawertype == Enums.DrawerType.APGUSB554A) {
                LOGGER.info("USB 554A DRAWER TEST -> APG Model 554A Cash Drawer Found!");
            } else {
                LOGGER.info("USB 554A DRAWER TEST -> APG Model 554B Cash Drawer Found!");
            }

            // Must run before the workers start, because the type it sets decides whether
            // KeepAlive runs and the address it sets is what the listener matches.
            setupCashDrawerInformation();
            LOGGER.info("USB 554A DRAWER TEST -> " + details);

            boolean hidInterfaceConnected = false;
            
            try {
                device = PureJavaHidApi.openDevice(cdinfo);
                hidInterfaceConnected = true;
            } catch (IOException ex) {
                LOGGER.error(ex);
                JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage()
                        + System.getProperty("line.separator")
                        + "Unable to open the cash drawer device."
                        + System.getProperty("line.separator")
                        + "Verify connections and restart this program"
                        + System.getProperty("line.separator")
                        + " ");
                // Status 0 ends the whole JVM after the dialog is closed, so this path never
                // returns to the caller.
                System.exit(0);
            }

            if (hidInterfaceConnected) {
                LOGGER.info("USB 554A DRAWER TEST -> Cash Drawer connected via HID API.");
                LOGGER.info("USB 554A DRAWER TEST -> USB bus successfully opened to the APG Cash Drawer");
                
                if(drawertype == Enums.DrawerType.APGUSB554A) {
                    // Only the 554A gets keep-alive pings.
                    LOGGER.info("USB 554A DRAWER TEST -> 'Keep Alive' thread has been started to best support the 554A " + drawertype.toString() + " Cash Drawer");
                    keepalive = new KeepAlive();
                    keepalive.execute();                
                }
                
                LOGGER.info("USB 554A DRAWER TEST -> 'Listen USB' thread has been started to best support the 554A " + drawertype + " Cash Drawer");
                listenusb = new ListenUSB();
                listenusb.execute();
                
                // give some time for listenusb to receive a status code
                try {
                    // The listener is registered on a worker thread, so without this pause the
                    // reply to the status request could arrive before the listener exists.
                    Thread.sleep(150);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                
                // The reply comes back through the input listener and sets ds; nothing is returned
                // here.
                DrawerStatus(); //get the status of the drawer.
                
                initialized = true;
                LOGGER.info("USB 554A DRAWER TEST -> The 554A " + drawertype + " Cash Drawer is initilized!");
            } else {
                LOGGER.info("USB 554A DRAWER TEST -> The 554A " + drawertype.toString() + " Cash Drawer failed to open. Verify connections!");
            }
        }
        
        LOGGER.info("USB 554A DRAWER TEST -> initialized = " + initialized);

        return initialized;
    }

    /**
     * Builds the details text, chooses drawertype from the manufacturer string and derives
     * hidAddress from the serial number. The text is logged before the adjustment, so the log
     * shows the raw address.
     */
    private void setupCashDrawerInformation() {
        StringBuffer sb = new StringBuffer();
        sb.append("Cash Drawer Properties:");
        sb.append("\n");
        sb.append("\n");
        // Zero-padded to four hex digits, e.g. a vendor ID of 1989 prints as 0x07C5.
        sb.append("- Vendor ID (VID): " + String.format("0x%04X", cdinfo.getVendorId()));
        sb.append("\n");
        sb.append("- Product ID (PID): " + String.format("0x%04X", cdinfo.getProductId()));
        sb.append("\n");

        sb.append("- Product: " + cdinfo.getProductString());
        sb.append("\n");
        sb.append("- Device ID: " + cdinfo.getDeviceId());
        sb.append("\n");

        // Next check the Manufacturer to see which drawer type was found
        sb.append("- Manufacturer: " + cdinfo.getManufacturerString());

        //APG USB Cash Drawer found.
        //Set DrawerType
        if (cdinfo.getManufacturerString().contains("V034")) {
            drawertype = Enums.DrawerType.APGUSB554A;
            sb.append("\n");
            sb.append("- USB 554A found!");
        }

        // The two marker checks are independent; a string containing both ends as APGUSB554B
        // because this check runs second.
        if (cdinfo.getManufacturerString().contains("V060")) {
            drawertype = Enums.DrawerType.APGUSB554B;
            sb.append("\n");
            sb.append("- USB 554B found!");
        }

        // Find the HID Device address using the Serial Number
        String serialno = cdinfo.getSerialNumberString();
        sb.append("\n");
        sb.append("- full serialno: " + serialno);

        // The +4 skips "HID" and one following character, e.g. serial "ABCHID 07XY" gives loc 7
        // and hidAddress "07". Without "HID", indexOf gives -1 and loc is 3. A serial shorter than
        // loc + 2 makes substring throw, and nothing here catches it.
        int loc = serialno.indexOf("HID") + 4;
        hidAddress = serialno.substring(loc, loc + 2);
        sb.append("\n");
        sb.append("- HID No.: ");
        sb.append(hidAddress);
        // HID number in different bases
        sb.append(' ');
        sb.append('(');
        sb.append("hex ");
        sb.append(hidAddress);
        sb.append(" dec ");
        try {
            // Shows the address read as hex for logging; the adjusted address below is parsed
            // the same way.
            sb.append(Integer.parseInt(hidAddress, 16));
        } catch(NumberFormatException ex) {
            LOGGER.debug("Could not parse hidAddress, 16. Value = " + hidAddress);
        }
        sb.append(')');
        sb.append("\n");
        
        LOGGER.trace(sb.toString());
        
        try {
            // Hex parse plus adjustHID, e.g. "07" with adjust 2 becomes "09"; the result is
            // written as a two-digit uppercase hex string, the form ListenUSB compares against.
            Integer i = Integer.parseInt(hidAddress, 16);
            i = i + adjustHID;
            // %02X pads to at least two digits only. A sum above 0xFF gives three digits, and a
            // negative sum gives eight, e.g. 0x07 with adjust -8 gives FFFFFFFF. Neither form can
            // equal a single formatted report byte. If the parse fails, the raw substring is kept.
            hidAddress = String.format("%02X", i);
        } catch(NumberFormatException ex) {
            LOGGER.debug("Could not parse hidAddress. Value = " + hidAddress);
        }

        details = sb.toString();
    }

    /**
     * Acts only once a device has been opened. It swaps the removal listener for a no-op and asks
     * KeepAlive to stop. It then waits, cancels both workers with interruption, waits again and
     * drops the worker references.
     */
    @Override
    public void disconnect() {
        
        LOGGER.info("USB 554A DRAWER TEST -> Disconnecting drawer");
        
        if(device != null) {
            // replace the removal listener with a no-op
            device.setDeviceRemovalListener(source -> {});

            if (keepalive != null) {
                keepalive.stop(); //set boolean to false to prevent infinite while loop
            }
            
            try {
                // Gives the KeepAlive loop time to finish its current 500 ms step and see the
                // cleared flag before cancel(true) interrupts it.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(keepalive != null) {
                keepalive.cancel(true);
            }
            if(listenusb != null) {
                // ListenUSB's doInBackground has already returned after registering the listener,
                // so cancelling it leaves the input listener in place.
                listenusb.cancel(true);
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        
            keepalive = null;
            listenusb = null;
        }
    }

    @Override
    public String toString() {
        return details;
    }

    /**
     * Forces FW to update status of Cash Drawer so that Listener Callback can
     * identify it and log data
     */
    private void DrawerStatus() {
        // Sends report ID 0 with two zero bytes, the same payload as the keep-alive, to make the
        // drawer report its state. Any exception shows a dialog and ends the program.
        try {
            byte[] outdata = {0, 0};
            device.setOutputReport((byte) 0, outdata, outdata.length);
        }catch(Exception ex) {
            LOGGER.error(ex);
            JOptionPane.showMessageDialog(null, "Message: " + ex.getMessage()
                    + System.getProperty("line.separator")
                    + "Unable to open the cash drawer device."
                    + System.getProperty("line.separator")
                    + "Verify connections and restart this program"
                    + System.getProperty("line.separator")
                    + " ");
            System.exit(0);
        }
    }

    /* 
     * Get Status Command which should work for both 554A and 554B drawers
     * It does not return a status
     */
    private void x5_GET_STATUS() {
        // Set initial values of all bits to 0 -- only checking a single report ID, but more than one can be used
        byte[] data = {0, 0};

        LOGGER.info("USB 554A DRAWER TEST -> get status command sent!");
        LOGGER.info("USB 554A DRAWER TEST -> ->" + data.length + " bytes sent");
        LOGGER.info("USB 554A DRAWER TEST ->  ReportID: 00");
        LOGGER.info("USB 554A DRAWER TEST ->  byte[0]: " + String.format("%02X", data[0]));
        LOGGER.info("USB 554A DRAWER TEST ->  byte[1]: " + String.format("%02X", data[1]));

        // Same report as DrawerStatus; the returned int is dropped and exceptions are not caught
        // here.
        device.setOutputReport((byte) 0, data, data.length);
    }

    // Prevent internal USB Drawer from going into power save mode.
    private class KeepAlive extends SwingWorker<Void, Void> {
        
        /**
         * Cleared by stop() from the disconnecting thread, or by the loop itself after a failed
         * ping.
         */
        boolean doThangs = true;

        @Override
        public Void doInBackground() {            
            // Each round starts a ping worker, then sleeps seven 500 ms steps, 3.5 s in total,
            // while the flag stays set, so after stop() a round ends within about half a second.
            // An interrupt from cancel(true) is printed and the loop moves on to its next step.
            while(doThangs) {
                KeepAliveTrigger keepAliveTrigger = new KeepAliveTrigger();
                keepAliveTrigger.execute();
                
                // Wait in short steps so a stop request is noticed quickly
                for(int i = 0; i < 7; i++) {
                    if(doThangs) {
                        // Keep this at 500 !!!
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                
                // A ping that still has not set success after 3.5 s counts as failed. The worker
                // then calls reconnectDrawer(false), whose init starts a new KeepAlive for the
                // APGUSB554A type, and this loop ends.
                if(doThangs && keepAliveTrigger != null && !keepAliveTrigger.isSuccessFul()) {
                    LOGGER.debug("DRAWER WAS NOT SUCCESSFUL REPLYING. RESPONSE: " + keepAliveTrigger.getResponse());
                    
                    reconnectDrawer(false);
                    
                    doThangs = false;
                }
            }
            
            return null;
        }
        
        public void stop() {
            doThangs = false;
        }
    }
    
    /**
     * Sends one two-zero-byte report on its own worker thread. success becomes true only when
     * setOutputReport returns; an exception ends doInBackground, SwingWorker keeps it, and success
     * stays false.
     */
    private class KeepAliveTrigger extends SwingWorker<Void, Void> {
        
        private boolean success = false;
        private Integer response = null;

        @Override
        public Void doInBackground() {
            byte[] data = {0, 0};
            response = device.setOutputReport((byte) 0, data, data.length);  //This method is used to send USB commands to the drawer
            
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
    
    /**
     * Sends report ID 0 with {0, 1}. Only a NullPointerException, as when device was never opened,
     * is caught and logged. SwingWorker keeps any other exception, and in both cases success stays
     * false, which openDrawer treats as a failed open.
     */
    private class OpenDrawerTrigger extends SwingWorker<Void, Void> {
        
        private boolean success = false;
        private Integer response = null;

        @Override
        public Void doInBackground() {
            LOGGER.info("Attempting to open drawer");
            
            try {
                byte[] data = {0, 1};  // The second value should be {0, 1} to open the drawer
                LOGGER.info("USB 554A DRAWER TEST -> " + data.length + " bytes sent");
                LOGGER.info("USB 554A DRAWER TEST ->  ReportID: 00");
                LOGGER.info("USB 554A DRAWER TEST ->  byte[0]: " + String.format("%02X", data[0]));
                LOGGER.info("USB 554A DRAWER TEST ->  byte[1]: " + String.format("%02X", data[1]));
                
                LOGGER.info("Sending output to open drawer");
                response = device.setOutputReport((byte) 0, data, data.length);//This method is used to send USB commands to the drawer
                LOGGER.info("USB 554A DRAWER TEST -> RESULT = " + response);
                
                LOGGER.info("USB 554A DRAWER TEST -> Drawer opened");
                
                success = true;
                
            } catch (java.lang.NullPointerException ex) {
                LOGGER.error("Drawer failed to open");
            }
            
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
        
        /**
         * True once an OPENED report has been seen, so drawerClosed runs once per open-to-closed
         * transition and not on the first or repeated CLOSED reports.
         */
        boolean open = false;
        
        @Override
        public Void doInBackground() {
            // Only registers the callback and returns, so the worker finishes at once while the
            // callback keeps firing for each input report.
            device.setInputReportListener(
                
            (HidDevice source, byte Id, byte[] data, int len) -> {
                // The second byte carries the reporting drawer's address and the first its state.
                // Both are formatted as two-digit uppercase hex and compared as strings, e.g. byte
                // 0x02 becomes "02", which Enums maps to CLOSED.
                String foundAddress = String.format("%02X", data[1]);
                if(foundAddress.equals(hidAddress)) {
                    //drawer is closed
                    if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.CLOSED.getValue())) {
                        ds = Enums.DrawerStatus.CLOSED;
                        if(open) {
                            open = false;
                            drawerClosed();
                        }
                    } //drawer is open 
                    else if (String.format("%02X", data[0]).equals(Enums.CashDrawerResponse.OPENED.getValue())) {
                        ds = Enums.DrawerStatus.OPEN;
                        open = true;
                    }
                } else {
                    LOGGER.info("USB 554A DRAWER TEST -> HID Address: " + hidAddress + " | HID Adjust Property: " + adjustHID + " | HID Address Found by USB Listener:" + foundAddress);
                    try {
                        // e.g. an expected "07" and a reported "09" give a suggested adjust of 2.
                        int hidAddressInt = Integer.parseInt(hidAddress, 16);
                        int foundAddressInt = Integer.parseInt(foundAddress, 16);
                        // The suggested adjustment is the numeric difference between the reported
                        // and expected addresses.
                        LOGGER.info("USB 554A DRAWER TEST -> Recommended to set HID Adjust Property to " + (foundAddressInt - hidAddressInt) + " to enable drawer logging.");
                    } catch(NumberFormatException ex) {
                        // do nothing here.
                    }
                }
            });
            return null;
        }
    }

    public static void main(String[] args) {
        // Manual check: it initializes, opens the drawer once, waits ten seconds so listener
        // output can appear, then disconnects.
        CashDrawerAPG_USB_554a_HIDv2 cd = new CashDrawerAPG_USB_554a_HIDv2();
        
        int numberTimesToOpen = 4;
        
        cd.init();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cd.openDrawer(new OpenDrawerParams(null, null, null, null, false));

        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        cd.disconnect();
        
        LOGGER.info("OKAY TO CLOSE");
    }

    /**
     * Runs disconnect and then init on the calling thread, so it blocks for at least 1.5 s when a
     * device was open. init's result is ignored, so a requested reopen is sent even when no drawer
     * was found, and that worker's result is never checked.
     */
    public void reconnectDrawer(boolean attemptToOpenDrawer) {
        LOGGER.trace("USB 554A DRAWER TEST -> Starting reconnect processes");
        
        disconnect();
        init();
        
        if(attemptToOpenDrawer) {
            LOGGER.trace("USB 554A DRAWER TEST -> Attempting to open drawer again");
            OpenDrawerTrigger openDrawerTrigger = new OpenDrawerTrigger();
            openDrawerTrigger.execute();
        }
    }
}
