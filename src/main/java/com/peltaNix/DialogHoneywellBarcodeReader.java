/*
 * Opens a test dialog that prints every HID device to standard output and then looks for one with
 * a fixed vendor and product ID. If that device is found, the label reports success and a listener
 * prints each input report from it as hex bytes. If it is not found, the label says so. The label
 * must be created before buildGUI places it and before setupHID sets its text.
 */
package com.peltaNix;

import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.InputReportListener;
import purejavahidapi.PureJavaHidApi;

public class DialogHoneywellBarcodeReader extends JDialog {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 4222676877400377014L;
	private HBPanel contentPane;

	public static void main(String... args) {
		new DialogHoneywellBarcodeReader().setVisible(true);
	}

	private HBLabel lbl;

	public DialogHoneywellBarcodeReader() {
		lbl = new HBLabel("Testing window");
		buildGUI();
		setupHID();
	}

	private void setupHID() {
		List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
		for (HidDeviceInfo info : devList) {
			System.out.printf("VID = 0x%04X PID = 0x%04X Manufacturer = %s Product = %s Path = %s\n",
					info.getVendorId(), info.getProductId(), info.getManufacturerString(), info.getProductString(),
					info.getPath());
		}
		HidDeviceInfo devInfo = null;
		// Stops at the first device with a matching ID pair, so any later match is ignored.
		for (HidDeviceInfo info : devList) {
			if (info.getVendorId() == 0xc2e && info.getProductId() == 0xbe1) {
				devInfo = info;
				break;
			}
		}
		if (devInfo != null) {
			lbl.setText("Honeywell Barcode Scanner Located!");
			LOGGER.info(devInfo);
			try {
				// If opening the device throws an IOException, only the stack trace is printed and
				// no listener is attached.
				HidDevice dev = PureJavaHidApi.openDevice(devInfo);
				dev.setInputReportListener(new InputReportListener() {
					@Override
					public void onInputReport(HidDevice source, byte id, byte[] data, int len) {
						process(id, data, len);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			lbl.setText("Could not find Honeywell Barcode Scanner.");
		}
	}

	protected void process(byte id, byte[] data, int len) {
		System.out.printf("onInputReport: id %d len %d data ", id, len);
		// Prints only the first len bytes of the report buffer, each as two hex digits, on one
		// line.
		for (int i = 0; i < len; i++) {
			System.out.printf("%02X ", data[i]);
		}
		LOGGER.info("");
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {

		/*
		 * Set dialog settings and add required panels.
		 */
		this.setTitle("TEST DIALOG");
		this.setBounds(0, 0, 888, 340);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every child needs explicit bounds, as the label gets below.
		contentPane.setLayout(null);

		lbl.setBounds(178, 46, 521, 121);
		contentPane.add(lbl);

	}
}
