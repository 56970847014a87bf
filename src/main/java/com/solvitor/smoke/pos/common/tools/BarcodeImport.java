/*
 * Holds one comma-separated row of a barcode import as a table row. The constructor parses the
 * fields, and process checks the barcode against the database and may assign it through
 * BarcodeFactory. The flags process sets choose the row colour. getV and getMetaData must stay in
 * step, because each vector element fills the column at the same position.
 */
package com.solvitor.smoke.pos.common.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class BarcodeImport extends HBObject {

	public static final int MDI_BASIC = BarcodeImport.class.hashCode();

	private String row = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	private String brand = null;
	private String item = null;
	private Integer itemsPerSku = null;
	private Long barcode = null;

	private boolean errorInParsing = false;
	private boolean alreadyOnAnotherItem = false;
	private boolean allGood = false;
	private boolean added = false;
	private boolean barcodeNotProvided = false;

	public BarcodeImport( String row ){
		this.row = row;

		// Field 0 is never read and fields 1 to 5 are required. Field 6, the barcode, is read only
		// when the row has exactly seven fields, so a six-field row parses with a null barcode.
		// Example: "x,12,34,Acme,Gum,10,0123" gives itemId 12, itemSkuId 34, itemsPerSku 10,
		// barcode 123.
		String[] split = row.split(",");

		try {
			itemId = Integer.parseInt( split[1] );
			itemSkuId = Integer.parseInt( split[2] );
			brand = split[3];
			item = split[4];
			itemsPerSku = Integer.parseInt( split[5] );
			if( split.length == 7 ) {
				String barcodeString = split[6];
				barcodeString = Utils.numericOnly(barcodeString, "");
				barcode = Long.parseLong( barcodeString );
			}			
		}
		catch( NumberFormatException | ArrayIndexOutOfBoundsException ex ){
			// A missing field or a non-numeric value leaves the later fields unset, and process
			// then skips the row.
			errorInParsing = true;;
		}		

	}
	
	
	@Override
	public Color getBackgroundColor() {
		// The first matching flag wins, so a row with no barcode shows blue. The result is null
		// when no flag is set, such as a parsed row before process runs.
		Color c = null;
		if( barcodeNotProvided ) {
			c = new Color(49, 142, 196);
		}
		else if( errorInParsing ) {
			c = Constants.RED;
		}
		else if( alreadyOnAnotherItem ) {
			c = Constants.YELLOW;
		}
		else if( allGood ) {
			c = Constants.GREEN;
		}
		else if( added ) {
			c = Constants.GREEN_LIGHT;

		}
		return c;
	}


	public boolean process( DatabaseAccessLocal db, Integer userId, boolean unlockAndApply ) {
		// Flags are reset on each call, so a row flagged yellow can be run again with
		// unlockAndApply. errorInParsing is never cleared, so a bad row keeps returning false.
		added = false;
		if( !errorInParsing ) {
			if( barcode == null ) {
				barcodeNotProvided = true;
			}
			else {
				alreadyOnAnotherItem = false;
				allGood = false;
				barcodeNotProvided = false;

				// This lookup includes the target item SKU. When it finds the barcode, the row is
				// reassigned only if asked, and otherwise just flagged.
				boolean exists = db.doesBarcodeExistAlready( barcode, itemSkuId );
				if( exists ) {
					if( unlockAndApply ) {
						BarcodeFactory.setBarcodeToNewItemSku( userId, barcode, itemSkuId, true );
						added = true;
					}
					else {
						alreadyOnAnotherItem = true;	
					}
				}
				else {
					// This lookup passes no SKU. A hit marks the row as fine, and only a miss
					// assigns the barcode.
					boolean existsOnItemSku = db.doesBarcodeExistAlready( barcode, null );
					//We need to check to see it's not already on THIS Item. If it is already on the item, then we're all good!
					if( existsOnItemSku ) {
						allGood = true;
					}
					else {
						BarcodeFactory.setBarcodeToNewItemSku( userId, barcode, itemSkuId, true );
						added = true;
					}
				}
			}
		}
		// True only when this call wrote the barcode to the item SKU.
		return added;
	}


	@Override
	public String getToolTip() {
		if( errorInParsing ) {
			// A row that failed to parse may lack fields, so the raw text is shown instead.
			return row;
		}
		return brand+" - "+item+" ["+itemsPerSku+"] - Barcode: "+barcode;
	}

	
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// The row itself fills the first column, which is an object column and shows itemId
		// through toString.
		v.add( this );
		v.add( itemSkuId );
		v.add( brand );
		v.add( item );
		v.add( itemsPerSku );
		v.add( barcode );
		return v;
	}
	
	
	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}

	
	@Override
	public String toString(){
		return String.valueOf( this.itemId );
	}

	

	public static HBTableMetaData getMetaData( HBUser user, CallbackHBTable callback, int metaDataIndex ) {

		// Only MDI_BASIC is known, and any other index yields null.
		if( metaDataIndex == MDI_BASIC ) {
			HBTableMetaData data = new HBTableMetaData( user, callback, metaDataIndex );
			HBTableColumn t0 = new HBTableColumn("<html><center>Item Id</html>", BarcodeImport.class, null, 2, 100 );
			HBTableColumn t1 = new HBTableColumn("<html><center>Item Sku Id</html>", Integer.class, null, 2, 100 );			
			HBTableColumn t2 = new HBTableColumn("<html><center>Brand</html>", String.class, null, 2, 500 );
			HBTableColumn t3 = new HBTableColumn("<html><center>Name</html>", String.class, null, 2, 500 );
			HBTableColumn t4 = new HBTableColumn("<html><center>Items Per Sku</html>", Integer.class, null, 2, 50 );
			HBTableColumn t5 = new HBTableColumn("<html><center>Barcode</html>", Long.class, null, 2, 150 );
			
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.setFontSize(14);
			data.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			return data;
		}
		return null;
	}


	public boolean barcodeIsOnAnotherItem() {
		return alreadyOnAnotherItem;
	}


	public String getBrandName() {
		return brand;
	}


	@Override
	public String getItemName() {
		return item;
	}

	public Long getBarcode() {
		return barcode;
	}

}
