/*
 * Holds one sending rule for an ExternalEmail: which kind of mail (one of the TYPE constants) goes
 * to the contact and how it is sent. It is stored in externalemailstosend, with externalEmailId
 * linking it to its parent. The parent's save deletes and recreates these rows, setting
 * externalEmailId before each save. getV and getMetaData give a two-column table of type and send
 * mode.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ExternalEmailsToSend extends HBObjectDB
{
	/**
	 * Derived from the class's identity hash code, so it can differ between runs.
	 */
	public static int MDI_BASIC = ExternalEmailsToSend.class.hashCode ();
	
	@Override
	public int getBasicMetaDataIndex ()
	{
		return MDI_BASIC;
	}
	
	public static final String TYPE_EMAILS = "General Emails";
	public static final String TYPE_PURCHASE_ORDERS = "Purchase Orders";
	public static final String TYPE_INVOICES = "Invoices";
	public static final String TYPE_PAYROLL = "Payroll";
	
	/**
	 * The four types in alphabetical order of their text, which differs from declaration order.
	 */
	public static final String [] TYPES =
		{
			TYPE_EMAILS,
			TYPE_INVOICES,
			TYPE_PAYROLL,
			TYPE_PURCHASE_ORDERS,
		};
	
	/**
	 * The parent's save overwrites this with its own id before each rule is stored.
	 */
	private Integer externalEmailId = null;
	private String type = null;
	private String howToSend = null;
	
	public ExternalEmailsToSend (Integer id, Integer externalEmailId, String type, String howToSend)
	{
		super (id);
		this.externalEmailId = externalEmailId;
		this.type = type;
		this.howToSend = howToSend;
	}
	
	@Override
	public String toString ()
	{
		// Table rows put the object itself in the type column, so this text is what is shown
		// there.
		return type;
	}

	@Override
	public Vector <Object> getV (int metaDataIndex)
	{
		Vector <Object> v = new Vector <Object> ();
		v.addElement (this);
		v.addElement (howToSend);
		return v;
	}
	

	@Override
	public PreparedStatement getPreparedStatement (Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement (getQueryBuilder ().getUpdateStatement ());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement (getQueryBuilder ().getInsertStatement (), Statement.RETURN_GENERATED_KEYS);
		}
		
		// Binds externalEmailId, type and howToSend in getQueryBuilder's column order; an update
		// adds the id as the fourth parameter.
		int i = 1;
		Utils.psSetParam (ps, i++, externalEmailId);
		Utils.psSetParam (ps, i++, type);
		Utils.psSetParam (ps, i++, howToSend);
		
		if (updateOrInsert == 1)
		{
			ps.setInt (i++, getId ());
		}
		
		return ps;	
	}
	
	@Override
	public QueryBuilder getQueryBuilder ()
	{
		QueryBuilder qb = new QueryBuilder ("externalemailstosend");
		qb.addColumn ("externalEmailId");
		qb.addColumn ("type");
		qb.addColumn ("howToSend");
		qb.addWhereColumn ("id");
		return qb;
	}
	
	public void setExternalEmailId (Integer externalEmailId)
	{
		this.externalEmailId = externalEmailId;
	}
	
	public Integer getExternalEmailId ()
	{
		return externalEmailId;
	}

	public String getType ()
	{
		return type;
	}

	public String getHowToSend ()
	{
		return howToSend;
	}
	
	public void setType (String type)
	{
		this.type = type;
	}

	public void setHowToSend (String howToSend)
	{
		this.howToSend = howToSend;
	}
	
	public static HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		// Only the basic index has a layout; any other index returns null, so callers must check
		// for it.
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData (user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn ("<html><center>Email<br>Type", ExternalEmailsToSend.class, null, 2, 300);
			HBTableColumn t1 = new HBTableColumn ("<html><center>How to<br>Send</html>", String.class, null, 0, 300);
			
			t0.setAsObjectColumn ();
			
			data.addColumn (t0);
			data.addColumn (t1);
			
			
			data.setFontSize (20);
			data.setSelectionMode (0);
			
			return data;
		}
		else
		{
			return null;
		}
	}
	
	public static String getPropertyNameForType (String type, String propertySuffix)
	{
		// Spaces become underscores, the result is lowercased and the suffix is appended as given.
		// For example, "Purchase Orders" with suffix "_to" gives "purchase_orders_to".
		String propName = type.replaceAll (" ", "_").toLowerCase () + propertySuffix;
		LOGGER.info ("PROP NAME GENERATED = " + propName);
		return propName;
	}
}
