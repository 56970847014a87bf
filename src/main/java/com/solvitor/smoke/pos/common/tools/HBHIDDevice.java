/*
 * Represents a USB HID device both as a stored database record and as a live device on the bus.
 * Records come either from a database row through createFromResultSet or from an enumerated
 * HidDeviceInfo. They are saved through getQueryBuilder and getPreparedStatement, whose column
 * orders must match. They are shown in tables through getMetaData and getV, which add or drop the
 * same ID and Active columns. Identity for equals, compareTo and getKey is the vendor and product
 * id pair alone, and input reports are only dumped if addListener is set before setHidDevice
 * attaches a live handle.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.InputReportListener;

public class HBHIDDevice extends HBObjectDB implements Comparable<HBHIDDevice> {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The three table layout ids are offsets from the class's identity hash code, so they differ
	 * from each other but can change from one JVM run to the next.
	 */
	public static final int MDI_BASIC = HBHIDDevice.class.hashCode();
	public static final int MDI_BASIC_LIST_ALL = HBHIDDevice.class.hashCode() + 2;
	public static final int MDI_BASIC_TO_STRING_ONLY = HBHIDDevice.class.hashCode() + 1;

	private Short productId = null;
	private Short vendorId = null;
	private String manufacturerString = null;
	private String productString = null;
	private String path = null;
	private boolean active = true;
	/**
	 * When true, setHidDevice registers an input report listener on the device it receives.
	 */
	private boolean addListener = false;

	public HBHIDDevice(Integer id, Short productId, Short vendorId, String manufacturerString, String productString, String path, boolean active, boolean addListener) {
		super(id);
		this.productId = productId;
		this.vendorId = vendorId;
		this.manufacturerString = manufacturerString;
		this.productString = productString;
		this.path = path;
		this.active = active;
		this.addListener = addListener;
	}

	/**
	 * Builds an unsaved record with a null id from a device seen on the bus; addListener keeps its
	 * default of false.
	 */
	public HBHIDDevice(HidDeviceInfo info) {
		super(null);
		this.productId = info.getProductId();
		this.vendorId = info.getVendorId();
		this.manufacturerString = info.getManufacturerString();
		this.productString = info.getProductString();
		this.path = info.getPath();
		this.active = true;
	}

	/**
	 * Binds values starting at index 1 in the same order as the columns in getQueryBuilder. For an
	 * updateOrInsert value of 2 only the id is bound, at index 1. Otherwise seven column values
	 * take indexes 1 to 7 and the superclass binds the id at index 8.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, productId);
			Utils.psSetParam(ps, i++, vendorId);
			Utils.psSetParam(ps, i++, manufacturerString);
			Utils.psSetParam(ps, i++, productString);
			Utils.psSetParam(ps, i++, path);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, addListener);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	/**
	 * These column names must stay in step with the binding order in getPreparedStatement and with
	 * the names read in createFromResultSet.
	 */
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("hbhiddevice");
		qb.addColumn("productId");
		qb.addColumn("vendorId");
		qb.addColumn("manufacturerString");
		qb.addColumn("productString");
		qb.addColumn("path");
		qb.addColumn("active");
		qb.addColumn("addListener");
		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * Builds one table row whose cells line up with the columns getMetaData gives for the same
	 * index. MDI_BASIC gives id, product id, vendor id, manufacturer, this object and an active
	 * flag, six cells. MDI_BASIC_LIST_ALL drops the first and last of these and leaves four.
	 * MDI_BASIC_TO_STRING_ONLY gives only this object, and any other index gives an empty vector.
	 */
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_LIST_ALL) {
			if (metaDataIndex != MDI_BASIC_LIST_ALL) {
				v.addElement(this.id);
			}
			v.addElement(this.productId);
			v.addElement(vendorId);
			v.addElement(manufacturerString);
			// The object itself fills the Product column, which displays productString through
			// toString.
			v.addElement(this);
			if (metaDataIndex != MDI_BASIC_LIST_ALL) {
				v.addElement(new HBBoolean(active));
			}
		}

		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	public String toString() {
		return productString;
	}

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Column order mirrors getV, and ID and Active are left out for MDI_BASIC_LIST_ALL. Column tc4
	 * holds the device object itself, which is why it is marked with setAsObjectColumn.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", Integer.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Product Id</html>", Short.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Vendor Id</html>", Short.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Manufacturer</html>", String.class, null, 2, 250);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Product</html>", HBHIDDevice.class, null, 2, 250);
		HBTableColumn tc5 = new HBTableColumn("<html><center>HID Path</html>", String.class, null, 2, 400);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 50);

		if (metaDataIndex != MDI_BASIC_LIST_ALL) {
			data.addColumn(tc0);
		}
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		if (metaDataIndex != MDI_BASIC_LIST_ALL) {
			data.addColumn(tc6);
		}

		tc4.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * A null active column reads as true and a null addListener column as false.
	 */
	public static HBHIDDevice createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Short productId = Utils.resultSetGetShort(rs, "productId");
		Short vendorId = Utils.resultSetGetShort(rs, "vendorId");
		String manufacturerString = Utils.resultSetGetString(rs, "manufacturerString");
		String productString = Utils.resultSetGetString(rs, "productString");
		String path = Utils.resultSetGetString(rs, "path");
		Boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean addListener = Utils.resultSetGetBooleanFalseIfNull(rs, "addListener");

		return new HBHIDDevice(id, productId, vendorId, manufacturerString, productString, path, active.booleanValue(), addListener);
	}

	public Short getProductId() {
		return productId;
	}

	public Short getVendorId() {
		return vendorId;
	}

	public String getManufacturerString() {
		return manufacturerString;
	}

	public String getProductString() {
		return productString;
	}

	public String getPath() {
		return path;
	}

	public Boolean getActive() {
		return active;
	}

	/**
	 * Vendor and product ids print as four upper-case hex digits, so a value of 255 prints as
	 * 0x00FF.
	 */
	public void output() {
		System.out.printf("VID = 0x%04X PID = 0x%04X Manufacturer = %s Product = %s Path = %s\n", getVendorId(), getProductId(), getManufacturerString(), getProductString(), getPath());
	}

	/**
	 * Both ids must be non-null because they are unboxed here.
	 */
	public String getKey() {
		return getKey(getVendorId().shortValue(), getProductId().shortValue());
	}

	/**
	 * Joins the two ids with a bar, so vendor 3118 and product 3041 give "3118|3041".
	 * HBHIDDeviceFinder uses this as its map key.
	 */
	public static String getKey(short vendorId, short productId) {
		return vendorId + "|" + productId;
	}

	/**
	 * Yellow marks any device whose ids match the barcode reader constants in HBHIDDeviceFinder.
	 * Green overrides yellow and marks the saved record whose id equals this station's scanner
	 * property. An unsaved record, or a missing property, never turns green, and every other
	 * device returns null.
	 */
	public Color getBackgroundColor() {
		Color c = null;
		if (vendorId.shortValue() == HBHIDDeviceFinder.HONEYWELL_BARCODE_READER_VENDOR_ID && productId.shortValue() == HBHIDDeviceFinder.HONEYWELL_BARCODE_READER_PRODUCT_ID) {
			c = Constants.YELLOW;
		}

		if (id != null) {
			Integer hidBarcodeReaderId = null;
			try {
				hidBarcodeReaderId = SMoKEProperties.getIntegerValue(HBHIDDeviceFinder.getPropertyNameForStation());
			} catch (ExceptionPropertyMissing e) {
			}

			if (id.equals(hidBarcodeReaderId)) {
				c = Constants.GREEN;
			}
		}
		return c;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private HidDevice hidDevice = null;

	/**
	 * addListener must already be set when this is called; changing it afterwards neither adds nor
	 * removes the listener.
	 */
	public void setHidDevice(HidDevice hidDevice) {
		this.hidDevice = hidDevice;
		if (addListener) {
			hidDevice.setInputReportListener(new InputReportListener() {

				@Override
				public void onInputReport(HidDevice source, byte id, byte[] data, int len) {
					process(id, data, len);
				}

			});
		}
	}

	/**
	 * Prints the report id, the length and the first len bytes as two-digit hex, then logs an
	 * empty line after the printed bytes.
	 */
	protected static void process(byte id, byte[] data, int len) {
		System.out.printf("onInputReport: id %d len %d data ", id, len);
		for (int i = 0; i < len; i++) {
			System.out.printf("%02X ", data[i]);
		}
		LOGGER.info("");
	}

	public HidDevice getHidDevice() {
		return hidDevice;
	}

	/**
	 * Equal devices return 0 early; otherwise devices order by vendor id and then by product id,
	 * which agrees with equals.
	 */
	@Override
	public int compareTo(HBHIDDevice o) {
		if (equals(o)) {
			return 0;
		}
		int c = vendorId.compareTo(o.vendorId);
		return c != 0 ? c : productId.compareTo(o.productId);
	}

	/**
	 * Only the vendor and product ids are compared, so two records with different ids or paths for
	 * the same device model count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof HBHIDDevice) {
			HBHIDDevice hid = (HBHIDDevice) o;
			return productId.equals(hid.productId) && vendorId.equals(hid.vendorId);
		}
		return false;
	}

	public void setAddListener(boolean addListener) {
		this.addListener = addListener;
	}
}
