/*
 * Holds one store's suggested values for a master item's fields as a row of the table
 * masterItemSuggestions, and feeds the same data to a table viewer. getQueryBuilder lists the
 * sixteen columns in exactly the order getPreparedStatement binds them, followed by id as the
 * where column. getV and getMetaData describe the same fifteen viewer columns in matching order.
 * The user and the user display text are looked up on first use and cached, and setHandled sets
 * the flag and persists the row in one step.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class MasterItemSuggestions_OLD extends HBObjectDB
{

	public MasterItemSuggestions_OLD(Integer id)
{
	super(id);
}

//////////////////////////////
///includes for table viewer//
public static final int MDI_BASIC = MasterItemSuggestions_OLD.class.hashCode();
/**
 * getV switches on these two indices. The first gives the full row and the second gives only the
 * object itself.
 */
public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemSuggestions_OLD.class.hashCode() + 1;

////////////////
///DATA TABLE///
////////////////
private	Integer 		masterItemId 			= null;
private Integer			storeId					= null;
private Integer			userId					= null;
private DateTime		dateTime				= null;
private String			name					= null;
private Integer			brandId					= null;
private Integer			itemsPerSku				= null;
private Double			itemCost 				= null;
private Double			markupToMSRP			= null;
private String			manfSku					= null;
private Long			manfBarcode				= null;
private Long			manfBarcodeSingle		= null;
private Integer			manfItemsPerSkuX		= null;
private Long			manfBarcodeX			= null;
/**
 * Stays false until setHandled. It is written as parameter 15 but is not shown in the viewer row.
 */
private boolean			handled					= false;
private String			notes					= null;

//***///***///***//
//  DATABASE STUFF  //
//***///***///***//
@Override
public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
{
	// Parameters must follow the column order of getQueryBuilder: masterItemId at 1 and so on
	// through notes at 16.
	PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
	
	int i = 1;
	
	// For mode 2 no field values are bound, so the id becomes parameter 1. For every other mode it
	// becomes parameter 17.
	if (updateOrInsert != 2)
	{
		Utils.psSetParam(		ps, i++, masterItemId 		);
		Utils.psSetParam(		ps, i++, storeId 			);
		Utils.psSetParam(		ps, i++, userId 			);
		Utils.psSetParamAsTimestamp(		ps, i++, dateTime 			);
		Utils.psSetParam(	ps, i++, name 				);
		Utils.psSetParam(	ps, i++, brandId 			);
		Utils.psSetParam(	ps, i++, itemsPerSku 		);
		Utils.psSetParam(	ps, i++, itemCost 			);
		Utils.psSetParam(	ps, i++, markupToMSRP 		);
		Utils.psSetParam(	ps, i++, manfSku 			);
		Utils.psSetParam(	ps, i++, manfBarcode 		);
		Utils.psSetParam(	ps, i++, manfBarcodeSingle 	);
		Utils.psSetParam(	ps, i++, manfItemsPerSkuX 	);
		Utils.psSetParam(	ps, i++, manfBarcodeX 		);
		Utils.psSetParam(	ps, i++, handled 			);
		Utils.psSetParam(	ps, i++, notes 				);
		
	}
	// The id is bound after all field values, at the next index i holds, which matches the where
	// column coming after the value columns.
	super.setIdToPreparedSet(ps, i++, updateOrInsert);
	return ps;
}

/**
 * Adding, removing or reordering a column here requires the same change in getPreparedStatement,
 * or parameters will bind to the wrong columns.
 */
@Override
public QueryBuilderNew getQueryBuilder()
{
	//FOR SELECT AND CREATE QUERIES//
	QueryBuilderNew qb = new QueryBuilderNew("masterItemSuggestions");
	
	qb.addColumn("masterItemId");
	qb.addColumn("storeId");
	qb.addColumn("userId");
	qb.addColumn("dateTime");
	qb.addColumn("name");
	qb.addColumn("brandId");
	qb.addColumn("itemsPerSku");
	qb.addColumn("itemCost");
	qb.addColumn("markupToMSRP");
	qb.addColumn("manfSku");
	qb.addColumn("manfBarcode");
	qb.addColumn("manfBarcodeSingle");
	qb.addColumn("manfItemsPerSkuX");
	qb.addColumn("manfBarcodeX");
	qb.addColumn("handled");
	qb.addColumn("notes");
	
	qb.addWhereColumn("id");
	return qb;
}

@Override
public Vector<Object> getV(int metaDataIndex)
{
	Vector<Object> v = new Vector<Object>();
	// The fifteen elements line up with columns tc0 to tc14 of getMetaData. Element 0 is this
	// object, and handled and notes are not included.
	if (metaDataIndex == MDI_BASIC)
	{
		v.addElement(	this																			);
		v.addElement(	masterItemId 																	);
		v.addElement(	storeId 																		);
		v.addElement(	userId 																			);
		v.addElement(	dateTime 																		);
		v.addElement(	name 																			);
		v.addElement(	brandId 																		);
		v.addElement(	itemsPerSku 																	);
		v.addElement(	itemCost 																		);
		v.addElement(	markupToMSRP 																	);
		v.addElement(	manfSku 																		);
		v.addElement(	manfBarcode 																	);
		v.addElement(	manfBarcodeSingle 																);
		v.addElement(	manfItemsPerSkuX 																);
		v.addElement(	manfBarcodeX 																	);
	}
	else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
	{
		v.addElement(	this																			);
	}
	return v;
}

@Override
public String toString()
{
	return String.valueOf(id);
}


@Override
public int getBasicMetaDataIndex() { return MDI_BASIC; }

/**
 * Column order must match the MDI_BASIC row of getV, and column 0 holds the object itself.
 */
public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
{
	HBTableMetaData data	= new HBTableMetaData(user, callback, metaDataIndex);
	
	HBTableColumn tc0  = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", 				MasterItemSuggestions_OLD.class,	null,	0,	50);
	HBTableColumn tc1  = new HBTableColumn("<html><center>masterItemId</html>", 	Integer.class,						null,	0,	50);
	HBTableColumn tc2  = new HBTableColumn("<html><center>storeId</html>", 		Integer.class,						null,	0,	50);
	HBTableColumn tc3  = new HBTableColumn("<html><center>userId</html>", 		Integer.class,						null,	0,	50);
	HBTableColumn tc4  = new HBTableColumn("<html><center>dateTime</html>", 	DateTime.class, 					70,	2,	50);
	HBTableColumn tc5  = new HBTableColumn("<html><center>name</html>", 		String.class,						null,	2,	50);
	HBTableColumn tc6  = new HBTableColumn("<html><center>brandId</html>", 		Integer.class,						null,	0,	50);
	HBTableColumn tc7  = new HBTableColumn("<html><center>itemsPerSku</html>", 	Integer.class,						null,	0,	50);
	HBTableColumn tc8  = new HBTableColumn("<html><center>itemCost</html>", 	Double.class,						null,	2,	50);
	HBTableColumn tc9  = new HBTableColumn("<html><center>markupToMSRP</html>", Double.class,						null,	2,	50);
	HBTableColumn tc10 = new HBTableColumn("<html><center>manfSku</html>", 		String.class,						null,	2,	50);
	HBTableColumn tc11 = new HBTableColumn("<html><center>manfBarcode</html>", 	Long.class,							null,	2,	50);
	HBTableColumn tc12 = new HBTableColumn("<html><center>manfBarcodeSingle</html>",Long.class,						null,	2,	50);
	HBTableColumn tc13 = new HBTableColumn("<html><center>manfItemsPerSkuX</html>",	Integer.class,						null,	0,	50);
	HBTableColumn tc14 = new HBTableColumn("<html><center>manfBarcodeX</html>", Long.class,							null,	2,	50);

	data.addColumn(tc0);
	data.addColumn(tc1);
	data.addColumn(tc2);
	data.addColumn(tc3);
	data.addColumn(tc4);
	data.addColumn(tc5);
	data.addColumn(tc6);
	data.addColumn(tc7);
	data.addColumn(tc8);
	data.addColumn(tc9);
	data.addColumn(tc10);
	data.addColumn(tc11);
	data.addColumn(tc12);
	data.addColumn(tc13);
	data.addColumn(tc14);
	
	tc0.setAsObjectColumn();
	data.setFontSize(12);
	
	data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	return data;
}


///////////////////
///USER DEFINED////
///////////////////
public Integer getMasterItemId() { return masterItemId; }
public Integer getStoreId() { return storeId; }
public Integer getUserId() { return userId; }
public DateTime getDateTime() { return dateTime; }
public String getName() { return name; }
public Integer getBrandId() { return brandId;  }
public Integer getItemsPerSku() { return itemsPerSku; }
public Double getItemCost() { return itemCost; }
public Double getMarkupToMSRP() { return markupToMSRP; }
public String getManfSku() { return manfSku; }
public Long getManfBarcode() { return manfBarcode; }
public Long getManfBarcodeSingle() { return manfBarcodeSingle; }
public Integer getManfItemsPerSkuX() { return manfItemsPerSkuX; }
public Long getManfBarcodeX() { return manfBarcodeX; }

/**
 * Checks the same eight fields that check() can clear. manfItemsPerSkuX and manfBarcodeX are not
 * considered.
 */
private boolean anythingNotNull()
{
	return 	(name						!=null)		||
			(brandId					!=null)		||
			(markupToMSRP				!=null)		||
			(itemsPerSku				!=null)		||
			(itemCost					!=null)		||
			(manfSku					!=null)		||
			(manfBarcode				!=null)		||
			(manfBarcodeSingle			!=null);
}

/**
 * Nulls each of the eight fields whose value equals the matching field of mis, so afterwards only
 * the values that differ stay set. A null field in mis never matches, so that field is kept.
 */
private void check(MasterItemSuggestions_OLD mis)
{
	if ((name						!=null) && (name							.equals(mis.getName())))						name					=null;
	if ((brandId					!=null) && (brandId							.equals(mis.getBrandId())))						brandId					=null;
	if ((markupToMSRP				!=null) && (markupToMSRP					.equals(mis.getMarkupToMSRP())))				markupToMSRP			=null;
	if ((itemsPerSku				!=null) && (itemsPerSku						.equals(mis.getItemsPerSku())))					itemsPerSku				=null;
	if ((itemCost					!=null) &&	(itemCost						.equals(mis.getItemCost())))					itemCost				=null;
	if ((manfSku					!=null) &&	(manfSku   						.equals(mis.getManfSku())))						manfSku					=null;
	if ((manfBarcode				!=null) &&	(manfBarcode					.equals(mis.getManfBarcode())))					manfBarcode				=null;
	if ((manfBarcodeSingle			!=null) &&	(manfBarcodeSingle				.equals(mis.getManfBarcodeSingle())))			manfBarcodeSingle		=null;
	
}

private HBUserGlobal user = null;
/**
 * The global lookup runs on the first call and is cached for later calls. It runs again only if it
 * returned null.
 */
public HBUserGlobal getUser()
{
	if (user == null)
		user = SmokeUtils.getDatabaseGlobal().userGet(userId, storeId);
	return user;
}

private String userString = null;
public String getUserString()
{
	if (userString == null)
	{
		HBUserGlobal u = getUser();
		// User id -1 is shown as "SYSTEM UPLOAD", and any other user is shown through its
		// toString. The result is cached.
		if (u.getId() == -1)
			userString = "SYSTEM UPLOAD";
		else
			userString = u.toString();
	}
	return userString;
}

/**
 * The store is fetched by id on every call and is not cached. The result reads like "StoreName
 * [SYSTEM UPLOAD]".
 */
public String getStore()
{
	return SmokeUtils.getDatabaseGlobal().storeGetById(storeId).getName() + " [" + getUserString() + "]";
}

/**
 * The flag is set before updateOrInsert so that the persisted row carries handled as true.
 */
public void setHandled(DatabaseAccessGlobal dbSupport)
{
	handled = true;
	updateOrInsert(dbSupport);
}

public boolean isHandled()
{
	return handled;
}

}
