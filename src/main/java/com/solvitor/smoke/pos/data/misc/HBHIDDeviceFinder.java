package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

/**
 * Builds a snapshot of every attached HID device at construction, keyed by each device's own key;
 * devices with equal keys overwrite earlier ones, so the last one enumerated wins.
 */
public class HBHIDDeviceFinder {
	private HashMap<String, HBHIDDevice>	map	= new HashMap<String, HBHIDDevice>();

	/**
	 * Vendor and product ids are compared against the short values returned by HidDeviceInfo, so
	 * they are declared as short to match.
	 */
	public static final short HONEYWELL_BARCODE_READER_VENDOR_ID = 3118;
	public static final short HONEYWELL_BARCODE_READER_PRODUCT_ID = 3041;

	public HBHIDDeviceFinder() {
		List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
		for (HidDeviceInfo info: devList) {
			HBHIDDevice hid = new HBHIDDevice(info);
			hid.output();
			map.put(hid.getKey(), hid);
		}
	}

	/**
	 * Finds the given USB device by searching for the vendorId and productId. If both are matched, then it will return the
	 * first match.
	 */
	public static HidDeviceInfo findDevice(short vendorId, short productId) {
		// Stays null when nothing attached matches, and callers must handle that null.
		HidDeviceInfo returnVal = null;
		// Enumerates again on every call instead of using a constructor snapshot, so a device
		// plugged in after startup can still be found.
		List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();
		for (HidDeviceInfo info: devList) {
			if (info.getVendorId() == vendorId && info.getProductId() == productId) {
				returnVal = info;
				break;
			}
		}

		return returnVal;
	}

	public HashMap<String, HBHIDDevice> getAll() {
		// Returns the live map itself, so a caller's changes alter this finder's contents.
		return map;
	}
	
	/**
	 * Will return the barcode reader for this station. If one does not exist, one will be set to null.
	 */
	public static HBHIDDevice getHIDBarcodeReader() {
		return getHIDDevice(getPropertyNameForStation());
	}

	public static String getPropertyNameForStation() {
		// Each station keeps its own property, e.g. station database id 7 gives
		// "hid_barcode_scanner_id_7".
		return "hid_barcode_scanner_id_" + SmokeUtils.getStationDatabaseId();
	}

	/**
	 * Will return the device with the given property name. If this does not exist, or an error occurs, then null will be
	 * returned.
	 */
	public static HBHIDDevice getHIDDevice(String propertyName) {
		HBHIDDevice hbHIDDevice = null;
		Integer hidBarcodeReaderId = null;
		try {
			// A missing property is treated the same as an unset one and leaves the id null, so no
			// device is looked up.
			hidBarcodeReaderId = SMoKEProperties.getIntegerValue(propertyName);
		}
		catch (ExceptionPropertyMissing epm) {
		}

		if (hidBarcodeReaderId != null) {

			// The stored record gives the vendor and product ids to search for; it does not give a
			// handle to an open device.
			hbHIDDevice = SmokeUtils.getDB().HBHIDDeviceGet(hidBarcodeReaderId);

			if (hbHIDDevice != null) {
				HidDeviceInfo devInfo = findDevice(hbHIDDevice.getVendorId(), hbHIDDevice.getProductId());
				if (devInfo != null) {
					System.out.println(devInfo);

					try {
						// When opening fails, the stack trace is printed and the record is still
						// returned without a HidDevice, so a non-null result does not mean the
						// device is open.
						HidDevice hidDevice = PureJavaHidApi.openDevice(devInfo);
						hbHIDDevice.setHidDevice(hidDevice);
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return hbHIDDevice;
	}
}
