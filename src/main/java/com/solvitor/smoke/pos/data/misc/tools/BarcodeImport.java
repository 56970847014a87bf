/*
 * Represents one comma-separated line of a barcode import file as a row in a table. The
 * constructor reads fields one to five and an optional seventh barcode field, ignoring field zero,
 * and records a parse failure instead of throwing. process then checks the barcode against the
 * database and either inserts it for the row's sku or sets a status flag, and getBackgroundColor
 * turns those flags into the row colour. getV and getMetaData must keep the same six columns in
 * the same order.
 */
package com.solvitor.smoke.pos.data.misc.tools;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class BarcodeImport extends HBObject
{
	/**
	 * Table metadata index taken from the class hash code; getMetaData builds columns only when
	 * handed this value.
	 */
	public static final int MDI_BASIC = BarcodeImport.class.hashCode();

	private String row = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	private String brand = null;
	private String item = null;
	private Integer itemsPerSku = null;
	private Long barcode = null;
	/**
	 * Status flags set by the constructor and by process, and read by getBackgroundColor.
	 */
	private boolean errorInParsing = false;
	private boolean alreadyOnAnotherItem = false;
	private boolean allGood = false;
	private boolean added = false;
	private boolean barcodeNotProvided = false;
	
	public BarcodeImport(String row)
	{
		this.row = row;
		
		String[] split = row.split(",");
	
		// A row with fewer than six fields is flagged as a parse error like a bad number.
		try
		{
			this.itemId = Integer.parseInt(split[1]);
			this.itemSkuId = Integer.parseInt(split[2]);
			this.brand = split[3];
			this.item = split[4];
			this.itemsPerSku = Integer.parseInt(split[5]);
			// Only a row of exactly seven fields supplies a barcode; six fields, or eight or more,
			// leave it null, so process marks the barcode as not provided.
			if(split.length ==7)
			{
				String barcodeString = split[6];
				barcodeString = Utils.numericOnly(barcodeString, "");
				// If the filtered text is not a valid long, the NumberFormatException marks the
				// row as a parse error.
				this.barcode = Long.parseLong(barcodeString);
			}
		} 
		catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) 
		{
			this.errorInParsing = true;
		}

	}
	
	@Override
	public Color getBackgroundColor()
	{
		Color c = null;
		
		// The order sets precedence: missing barcode, then parse error, then conflict, then
		// already present, then added; with no flag set, as before process runs, the colour is
		// null.
		if(this.barcodeNotProvided)
		{
			c = new Color(49, 142, 196);
		}
		else if(this.errorInParsing)
		{
			c = Constants.RED;
		}
		else if(this.alreadyOnAnotherItem)
		{
			c = Constants.YELLOW;
		}
		else if(this.allGood)
		{
			c = Constants.GREEN;
		}
		else if(added)
		{
			c = Constants.GREEN_LIGHT;
		}
		
		return c;
	}
	
	public boolean process(DatabaseAccessLocal db, boolean unlockAndApply)
	{
		// added is cleared on every call, but the other flags are cleared only on the branch that
		// has a barcode.
		this.added = false;
		if(!this.errorInParsing)
		{
			if(this.barcode == null)
			{
				// The barcode never changes after construction, so this flag stays set once
				// raised; rows with parse errors skip every branch and return false.
				this.barcodeNotProvided = true;
			}
			else
			{
				this.alreadyOnAnotherItem = false;
				this.allGood = false;
				this.barcodeNotProvided = false;
				// The first lookup passes the row's sku id.
				boolean exists = db.doesBarcodeExist(this.barcode, this.itemSkuId);
				if(exists)
				{
					if(unlockAndApply)
					{
						// With unlockAndApply, every row holding this barcode is deleted before it
						// is inserted again for this sku, so it ends up attached only here.
						db.executeUpdateOrDelete("delete from itemskubarcode where barcode = "+this.barcode);
						ItemSkuBarcode isb = new ItemSkuBarcode(this.barcode, this.itemSkuId, null);
						isb.updateOrInsert(db);
						this.added = true;
					}
					else
					{
						this.alreadyOnAnotherItem = true;
					}
				}
				else
				{
					// The second lookup passes no sku; a hit means nothing is written and the row
					// is shown as already in place.
					boolean existsOnItemSku = db.doesBarcodeExist(this.barcode, null);
					if(existsOnItemSku)
					{
						this.allGood = true;
					}
					else
					{
						ItemSkuBarcode isb = new ItemSkuBarcode(this.barcode, this.itemSkuId, null);
						isb.updateOrInsert(db);
						this.added = true;
					}
				}
			}
		}
		
		// True only when this call wrote a barcode row.
		return this.added;
	}
	
	@Override
	public String getToolTip()
	{
		if(this.errorInParsing)
		{
			// A row that failed to parse shows its raw text, since its fields may be unset.
			return this.row;
		}
		else
		{
			return this.brand+" - "+this.item+" ["+this.itemsPerSku+"] - Barcode: "+this.barcode;
		}
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
				
		// The first cell is the row object itself; the object column shows it through toString,
		// which gives the item id under the Item Id header.
		v.add(this);
		v.add(this.itemSkuId);
		v.add(this.brand);
		v.add(this.item);
		v.add(this.itemsPerSku);
		v.add(this.barcode);
		
		return v;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return BarcodeImport.MDI_BASIC;
	}

	
	@Override
	public String toString()
	{
		return String.valueOf(itemId);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == BarcodeImport.MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Item Id</html>", BarcodeImport.class, null, 2, 100);
			HBTableColumn t1 = new HBTableColumn("<html><center>Item Sku Id</html>", Integer.class, null, 2, 100);
			HBTableColumn t2 = new HBTableColumn("<html><center>Brand</html>", String.class, null, 2, 500);
			HBTableColumn t3 = new HBTableColumn("<html><center>Name</html>", String.class, null, 2, 500);
			HBTableColumn t4 = new HBTableColumn("<html><center>Items Per Sku</html>", Integer.class, null, 2, 50);
			HBTableColumn t5 = new HBTableColumn("<html><center>Barcode</html>", Long.class, null, 2, 150);

			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);

			data.setFontSize(14);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}

		return null;
	}

	public boolean barcodeIsOnAnotherItem()
	{
		return this.alreadyOnAnotherItem;
	}

	public String getBrandName()
	{
		return this.brand;
	}

	@Override
	public String getItemName()
	{
		return this.item;
	}

	public Long getBarcode()
	{
		return this.barcode;
	}
}
