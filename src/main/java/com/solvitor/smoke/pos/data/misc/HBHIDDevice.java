/*
 * Describes a USB HID device by vendor id, product id, manufacturer, product text and path. It is
 * built either from a live HidDeviceInfo or from an hbhiddevice row, and saved back to that table.
 * Devices are ordered and compared by the vendor and product pair, and getKey gives the same pair
 * as text. getV and getMetaData lay devices out in one of three table views, and
 * getBackgroundColor marks the station's configured barcode reader. When a live HidDevice is
 * attached with the listener flag set, its input reports are printed to standard output.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SMoKEProperties;
import com.solvitor.smoke.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBBoolean;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import purejavahidapi.HidDevice;
import purejavahidapi.HidDeviceInfo;
import purejavahidapi.InputReportListener;

/**
 * Something to get information about USB HID devices
 */
public class HBHIDDevice extends HBObjectDB implements Comparable <HBHIDDevice>
{
	private static final Logger LOGGER = LogManager.getLogger ();
	
	/**
	 * View keys come from the class's identity hash code with offsets 0, +2 and +1. They differ
	 * from each other within a run but not necessarily across runs.
	 */
	public static final int MDI_BASIC = HBHIDDevice.class.hashCode ();
	public static final int MDI_BASIC_LIST_ALL = HBHIDDevice.class.hashCode () + 2;
	public static final int MDI_BASIC_TO_STRING_ONLY = HBHIDDevice.class.hashCode () + 1;
	
	private Short productId = null;
	private Short vendorId = null;
	private String manufacturerString = null;
	private String productString = null;
	private String path = null;
	/**
	 * A device built from a HidDeviceInfo starts active with no listener. addListener must be set
	 * before setHidDevice for reports to be handled.
	 */
	private boolean active = true;
	private boolean addListener = false;
	
	public HBHIDDevice (Integer id, Short productId, Short vendorId, String manufacturerString, String productString, String path, boolean active, boolean addListener)
	{
		super (id);
		this.productId = productId;
		this.vendorId = vendorId;
		this.manufacturerString = manufacturerString;
		this.productString = productString;
		this.path = path;
		this.active = active;
		this.addListener = addListener;
	}
	
	/**
	 * A device found on the bus, not yet saved: the id is null.
	 */
	public HBHIDDevice (HidDeviceInfo info)
	{
		super (null);
		this.productId = info.getProductId ();
		this.vendorId = info.getVendorId ();
		this.manufacturerString = info.getManufacturerString ();
		this.productString = info.getProductString ();
		this.path = info.getPath ();
		this.active = true;
	}
	
	@Override
	public PreparedStatement getPreparedStatement (Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement (db, updateOrInsert);
		
		// Mode 2 binds no column values, so the inherited helper gets index 1. Otherwise the seven
		// columns go in getQueryBuilder's order and the helper gets index 8.
		int i = 1;
		// 2 = remove: only the id is set
		if (updateOrInsert != 2)
		{
			Utils.psSetParam (ps, i++, productId);
			Utils.psSetParam (ps, i++, vendorId);
			Utils.psSetParam (ps, i++, manufacturerString);
			Utils.psSetParam (ps, i++, productString);
			Utils.psSetParam (ps, i++, path);
			Utils.psSetParam (ps, i++, active);
			Utils.psSetParam (ps, i++, addListener);
		}
		
		super.setIdToPreparedSet (ps, i++, updateOrInsert);
		
		return ps;	
	}

	@Override
	public QueryBuilder getQueryBuilder ()
	{
		QueryBuilder qb = new QueryBuilder ("hbhiddevice");
		
		qb.addColumn ("productId");
		qb.addColumn ("vendorId");
		qb.addColumn ("manufacturerString");
		qb.addColumn ("productString");
		qb.addColumn ("path");
		qb.addColumn ("active");
		qb.addColumn ("addListener");
		
		qb.addWhereColumn ("id");
		return qb;
	}
	
	@Override
	public Vector <Object> getV (int metaDataIndex)
	{
		Vector <Object> v = new Vector <Object> ();
		// MDI_BASIC gives id, product id, vendor id, manufacturer, the object (shown by its
		// product text) and an active flag. MDI_BASIC_LIST_ALL drops the id and active flag,
		// MDI_BASIC_TO_STRING_ONLY gives the object alone, and any other index gives an empty row.
		if (metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_LIST_ALL)
		{
			if (metaDataIndex != MDI_BASIC_LIST_ALL)
			{
				v.addElement (id);
			}
			v.addElement (productId);
			v.addElement (vendorId);
			v.addElement (manufacturerString);
			v.addElement (this);
			if (metaDataIndex != MDI_BASIC_LIST_ALL)
			{
				v.addElement (new HBBoolean (active));
			}
			
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement (this);
		}
		return v;
	}
	
	@Override
	public String toString ()
	{
		return productString;
	}
	
	@Override
	public int getBasicMetaDataIndex ()
	{
		return MDI_BASIC;
	}
	
	public static HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData (user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn ("<html><center>&nbsp;<br>ID</html>", Integer.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn ("<html><center>Product Id</html>", Short.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn ("<html><center>Vendor Id</html>", Short.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn ("<html><center>Manufacturer</html>", String.class, null, 2, 250);
		HBTableColumn tc4 = new HBTableColumn ("<html><center>Product</html>", HBHIDDevice.class, null, 2, 250);
		HBTableColumn tc5 = new HBTableColumn ("<html><center>HID Path</html>", String.class, null, 2, 400);
		HBTableColumn tc6 = new HBTableColumn ("<html><center>Active</html>", HBBoolean.class, null, 0, 50);

		// Dropping the ID and Active columns for the list-all view keeps the columns in step with
		// getV.
		if (metaDataIndex != MDI_BASIC_LIST_ALL)
		{
			data.addColumn (tc0);
		}
		data.addColumn (tc1);
		data.addColumn (tc2);
		data.addColumn (tc3);
		data.addColumn (tc4);

		if (metaDataIndex != MDI_BASIC_LIST_ALL)
		{
			data.addColumn (tc6);
		}

		tc4.setAsObjectColumn ();
		

		data.setFontSize (12);
		data.setSelectionMode (0);
		
		return data;
	}
	
	public static HBHIDDevice createFromResultSet (ResultSet rs) throws SQLException
	{
		// getInt yields 0 for a NULL id, so the device gets a non-null id here.
		int id = rs.getInt ("id");
		
		Short productId = Utils.resultSetGetShort (rs, "productId");
		Short vendorId = Utils.resultSetGetShort (rs, "vendorId");
		String manufacturerString = Utils.resultSetGetString (rs, "manufacturerString");
		String productString = Utils.resultSetGetString (rs, "productString");
		String path = Utils.resultSetGetString (rs, "path");
		Boolean active = Utils.resultSetGetBooleanTrueIfNull (rs, "active");
		boolean addListener = Utils.resultSetGetBooleanFalseIfNull (rs, "addListener");

		return new HBHIDDevice (id, productId, vendorId, manufacturerString, productString, path, active.booleanValue (), addListener);
	}

	public Short getProductId ()
	{
		return productId;
	}

	public Short getVendorId ()
	{
		return vendorId;
	}

	public String getManufacturerString ()
	{
		return manufacturerString;
	}
	
	public String getProductString ()
	{
		return productString;
	}
	
	public String getPath ()
	{
		return path;
	}
	
	public Boolean getActive ()
	{
		return active;
	}

	public void output ()
	{
	    // %04X prints shorts as unsigned hex; for example, a vendor id of -1 prints as FFFF.
	    System.out.printf ("VID = 0x%04X PID = 0x%04X Manufacturer = %s Product = %s Path = %s\n", getVendorId (), getProductId (), getManufacturerString (), getProductString (), getPath ());
	}
	
	public String getKey ()
	{
		return getKey (getVendorId ().shortValue (), getProductId ().shortValue ());
	}

	public static String getKey (short vendorId, short productId)
	{
		// Joined with "|" in signed decimal. For example, vendor 5 and product 7 give "5|7", and
		// an id above 32767 held in a short appears negative.
		return vendorId + "|" + productId;
	}
	
	@Override
	public Color getBackgroundColor ()
	{
		Color c = null;
		// This particular vendor/product id pair is shown in yellow
		if (vendorId.shortValue () == 3118 && productId.shortValue () == 3041)
		{
			c = Constants.YELLOW;
		}
		// The active barcode reader for this station will be GREEN
		// If there is no active barcode reader for this station, there will not be a property, and this will be null
		if (id != null)
		{
			Integer hidBarcodeReaderId = null;
			try
			{
				hidBarcodeReaderId = SMoKEProperties.getIntegerValue (HBHIDDeviceFinder.getPropertyNameForStation ());
			}
			catch (ExceptionPropertyMissing e)
			{
			}
			// Green overrides the yellow set above. Unsaved devices with a null id are never
			// green, and a missing property makes this comparison false.
			if (id.equals (hidBarcodeReaderId))
			{
				c = Constants.GREEN;
			}
		}
		return c;
	}

	public void setActive (boolean active)
	{
		this.active = active;
	}
	
	/**
	 * Live handle from the HID library; it is not saved to the database.
	 */
	private HidDevice hidDevice = null;
	public void setHidDevice (HidDevice hidDevice)
	{
		this.hidDevice = hidDevice;
		// The listener is attached only if addListener is already true when the device is set;
		// changing the flag later does not add or remove it.
		if (addListener)
		{
		    hidDevice.setInputReportListener
		    (
		        new InputReportListener ()
		        {
		            @Override
		            public void onInputReport (HidDevice source, byte id, byte[] data, int len)
		            {
		            	HBHIDDevice.process (id, data, len);
		            }
		        }
		    );
		}
	}
	
	/**
	 * Prints the report id, the length and the first len bytes in hex. For example, id 0, len 2
	 * and bytes 0x1A, -1 print "onInputReport: id 0 len 2 data 1A FF ".
	 */
	protected static void process (byte id, byte [] data, int len)
	{
        System.out.printf ("onInputReport: id %d len %d data ", id, len);
        for (int i = 0; i < len; i++)
        {
            System.out.printf ("%02X ", data [i]);
        }
        System.out.println ();
	}
	
	public HidDevice getHidDevice ()
	{
		return hidDevice;
	}

	@Override
	public int compareTo (HBHIDDevice o)
	{
		// Compared by vendor and product id (see equals), not by database id
		int c = Short.compare (vendorId.shortValue (), o.vendorId.shortValue ());
		if (c != 0)
		{
			return c;
		}
		// Short.compare uses signed order, so ids above 32767 sort before small ones.
		return Short.compare (productId.shortValue (), o.productId.shortValue ());
	}


	@Override
	public boolean equals (Object o)
	{
		if (o instanceof HBHIDDevice)
		{
			HBHIDDevice hid = (HBHIDDevice) o;
			// Matches compareTo: the database id, names and path are ignored, so a stored device
			// equals the live device with the same pair.
			return productId.equals (hid.productId) && vendorId.equals (hid.vendorId);
		}
		return false;
	}

	public void setAddListener (boolean addListener)
	{
		this.addListener = addListener;
	}
}
