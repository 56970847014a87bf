/*
 * Finds HID devices on the bus and connects the station's configured barcode scanner record to its
 * live device. getHIDDevice reads a database id from a property and loads that record. It then
 * looks for a connected device with the same vendor and product ids and opens it onto the record.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.PureJavaHidApi;

public class HBHIDDeviceFinder {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Enumerates connected devices into the map keyed by getKey. Devices that share vendor and
	 * product ids collapse into one entry, the last one enumerated.
	 */
	public HBHIDDeviceFinder() {
		List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();

		for (HidDeviceInfo info : devList) {
			HBHIDDevice hid = new HBHIDDevice(info);
			hid.output();
			map.put(hid.getKey(), hid);
		}
	}

	/**
	 * Returns the first connected device that matches both ids, or null when none is connected.
	 */
	public static HidDeviceInfo findDevice(short vendorId, short productId) {
		List<HidDeviceInfo> devList = PureJavaHidApi.enumerateDevices();

		for (HidDeviceInfo info : devList) {
			if (info.getVendorId() == vendorId && info.getProductId() == productId) {
				return info;
			}
		}
		return null;
	}

	private HashMap<String, HBHIDDevice> map = new HashMap<String, HBHIDDevice>();

	public HashMap<String, HBHIDDevice> getAll() {
		return map;
	}

	public static final short HONEYWELL_BARCODE_READER_VENDOR_ID = 3118;
	public static final short HONEYWELL_BARCODE_READER_PRODUCT_ID = 3041;

	public static HBHIDDevice getHIDBarcodeReader() {
		return getHIDDevice(getPropertyNameForStation());
	}

	/**
	 * The name ends in the station's database id, so each station keeps its own scanner setting.
	 */
	public static String getPropertyNameForStation() {
		return "hid_barcode_scanner_id_" + SmokeUtils.getStationDatabaseId();
	}

	/**
	 * Returns null if the property is missing or no record has that id. If the device is not
	 * connected or cannot be opened, the record is still returned, but its getHidDevice stays
	 * null.
	 */
	public static HBHIDDevice getHIDDevice(String propertyName) {
		HBHIDDevice hbHIDDevice = null;
		{
			Integer hidBarcodeReaderId = null;
			try {
				hidBarcodeReaderId = SMoKEProperties.getIntegerValue(propertyName);
			} catch (ExceptionPropertyMissing e) {
			}
			if (hidBarcodeReaderId != null) {
				hbHIDDevice = SmokeUtils.getDB().HBHIDDeviceGet(hidBarcodeReaderId);
				if (hbHIDDevice != null) {
					HidDeviceInfo devInfo = HBHIDDeviceFinder.findDevice(hbHIDDevice.getVendorId(), hbHIDDevice.getProductId());
					if (devInfo != null) {
						LOGGER.info(devInfo);
						try {
							HidDevice hidDevice = PureJavaHidApi.openDevice(devInfo);
							hbHIDDevice.setHidDevice(hidDevice);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return hbHIDDevice;
	}
}
