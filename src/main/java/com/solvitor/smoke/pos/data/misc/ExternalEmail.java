/*
 * Holds an outside email contact (names, address, three send modes, description, active flag) and
 * a list of per-type sending rules, and maps it to the externalemail table and to table rows.
 * getQueryBuilder names the columns, getPreparedStatement binds the fields in that same order, and
 * updateOrInsert saves the row through the inherited save and then rewrites the child
 * ExternalEmailsToSend rows under the id that save returned. For each metadata index, getV and
 * getMetaData must agree column for column.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

public class ExternalEmail extends HBObjectDB
{
	/**
	 * Table layout keys come from the class's identity hash code, and the +1 keeps the two keys
	 * apart. The values can differ between runs, so they are only compared in memory.
	 */
	public static final int MDI_BASIC = ExternalEmail.class.hashCode ();
	
	public static final int MDI_BASIC_PURCHASE_ORDER_AND_INVOICE = ExternalEmail.class.hashCode () + 1;
	
	@Override
	public int getBasicMetaDataIndex ()
	{
		return MDI_BASIC;
	}
	
	
	private String firstName = null;
	private String lastName = null;
	
	private String email = null;
	
	/**
	 * Send modes start as "TO". The no-argument constructor keeps these defaults, while the full
	 * constructor overwrites them, with null if given null.
	 */
	private String howToSendEmails = "TO";
	private String howToSendPurchaseOrders = "TO";
	private String howToSendInvoices = "TO";
	
	
	private String description = null;
	
	private boolean active = false;
	
	/**
	 * Child rules saved by updateOrInsert. The full constructor replaces this empty list with the
	 * one passed in.
	 */
	private LinkedList <ExternalEmailsToSend> externalEmailsToSend = new LinkedList <ExternalEmailsToSend> ();
	
	public ExternalEmail (Integer id, String firstName, String lastName, String email, String howToSendEmails, String howToSendPurchaseOrders, String howToSendInvoices, String description, boolean active, LinkedList <ExternalEmailsToSend> externalEmailsToSend)
	{
		super (id);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.howToSendEmails = howToSendEmails;
		this.howToSendPurchaseOrders = howToSendPurchaseOrders;
		this.howToSendInvoices = howToSendInvoices;
		this.description = description;
		this.active = active;
		this.externalEmailsToSend = externalEmailsToSend;
	}
	
	/**
	 * Builds an unsaved contact with a null id, all defaults and an empty rule list.
	 */
	public ExternalEmail ()
	{
		super (null);
	}
	

	public String getFirstName ()
	{
		return firstName;
	}

	public void setFirstName (String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName ()
	{
		return lastName;
	}

	public void setLastName (String lastName)
	{
		this.lastName = lastName;
	}

	public String getEmail ()
	{
		return email;
	}

	public void setEmail (String email)
	{
		this.email = email;
	}
	
	public String getHowToSendEmail ()
	{
		return howToSendEmails;
	}
	
	public void setHowToSendEmail (String howToSendEmails)
	{
		this.howToSendEmails = howToSendEmails;
	}
	
	public String getHowToSendPurchaseOrders ()
	{
		return howToSendPurchaseOrders;
	}

	public void setHowToSendPurchaseOrders (String howToSendPurchaseOrders)
	{
		this.howToSendPurchaseOrders = howToSendPurchaseOrders;
	}

	public String getHowToSendInvoices ()
	{
		return howToSendInvoices;
	}

	public void setHowToSendInvoices (String howToSendInvoices)
	{
		this.howToSendInvoices = howToSendInvoices;
	}

	public String getDescription ()
	{
		return description;
	}

	public void setDescription (String description)
	{
		this.description = description;
	}

	public boolean isActive ()
	{
		return active;
	}

	public void setActive (boolean active)
	{
		this.active = active;
	}

	/**
	 * The email column in getV holds the object itself, so what this returns is the text shown in
	 * that cell.
	 */
	@Override
	public String toString ()
	{
		return email;
	}
	
	public LinkedList <ExternalEmailsToSend> getExternalEmailsToSend ()
	{
		return externalEmailsToSend;
	}

	public void setExternalEmailsToSend (LinkedList <ExternalEmailsToSend> externalEmailsToSend)
	{
		this.externalEmailsToSend = externalEmailsToSend;
	}

	@Override
	public Vector <Object> getV (int metaDataIndex)
	{
		Vector<Object> v = new Vector <Object> ();
		v.addElement (firstName);
		v.addElement (lastName);
		v.addElement (this);
		
		// Row values must line up with getMetaData. Both start with first name, last name and the
		// object, then add the active flag or a how-to-send summary; any other index gives just
		// the three.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement (active);
		}
		else if (metaDataIndex == MDI_BASIC_PURCHASE_ORDER_AND_INVOICE)
		{
			// Joins the how-to-send values of purchase-order rules only. For example, rules TO and
			// CC give "|TO| CC| ", and no such rule gives "|".
			String s = "|";
			for (ExternalEmailsToSend eets: getExternalEmailsToSend ())
			{
				if (eets.getType ().equals (ExternalEmailsToSend.TYPE_PURCHASE_ORDERS))
				{
					s += eets.getHowToSend () + "| ";
				}
			}
			v.addElement (s);
		}
		
		return v;
	}
	
	public static HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData (user, callback, metaDataIndex);
		
		HBTableColumn t0 = new HBTableColumn ("<html><center>First<br>Name", String.class, null, 2, 300);
		HBTableColumn t1 = new HBTableColumn ("<html><center>Last<br>Name", String.class, null, 2, 300);
		HBTableColumn t2 = new HBTableColumn ("<html><center>Email<br>Address", ExternalEmail.class, null, 2, 300);
		
		HBTableColumn tActive = new HBTableColumn ("Active", Boolean.class, null, 0, 100);
		HBTableColumn tHowToSend = new HBTableColumn ("<html><center>How<br>To Send", String.class, null, 0, 200);
		
		t2.setAsObjectColumn ();
		
		data.addColumn (t0);
		data.addColumn (t1);
		data.addColumn (t2);
		
		// Index-specific fifth column, mirroring getV; any other index leaves three columns.
		if (metaDataIndex == MDI_BASIC)
		{
			data.addColumn (tActive);
		}
		else if (metaDataIndex == MDI_BASIC_PURCHASE_ORDER_AND_INVOICE)
		{
			data.addColumn (tHowToSend);
		}
		
		data.setFontSize (20);
		data.setSelectionMode (0);
		
		return data;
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
			// The insert asks for generated keys so the new row's id can be read from the
			// statement.
			ps = db.prepareStatement (getQueryBuilder ().getInsertStatement (), Statement.RETURN_GENERATED_KEYS);
		}
		
		// Parameters follow the column order in getQueryBuilder; for an update, the id is bound
		// last, as the ninth parameter after the eight columns.
		int i = 1;
		Utils.psSetParam (ps, i++, firstName);
		Utils.psSetParam (ps, i++, lastName);
		Utils.psSetParam (ps, i++, email);
		Utils.psSetParam (ps, i++, howToSendEmails);
		Utils.psSetParam (ps, i++, howToSendPurchaseOrders);
		Utils.psSetParam (ps, i++, howToSendInvoices);
		Utils.psSetParam (ps, i++, description);
		Utils.psSetParam (ps, i++, active);
		
		if (updateOrInsert == 1)
		{
			ps.setInt (i++, getId ());
		}
		
		return ps;	
	}
	
	@Override
	public QueryBuilder getQueryBuilder ()
	{
		QueryBuilder qb = new QueryBuilder ("externalemail");
		qb.addColumn ("firstName");
		qb.addColumn ("lastName");
		qb.addColumn ("email");
		qb.addColumn ("howToSendEmails");
		qb.addColumn ("howToSendPurchaseOrders");
		qb.addColumn ("howToSendInvoices");
		qb.addColumn ("description");
		qb.addColumn ("active");
		qb.setWhereColumn ("id");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert (DatabaseAccessConnector db)
	{
		// The parent row is saved first because the child rows need its id.
		HBResults hbr = super.updateOrInsert (db);
		
		// Save the ExternalEmailsToSend as well: delete all old ones for this ExternalEmail and recreate them.
		db.executeUpdateOrDelete ("delete from externalemailstosend where externalEmailId = " + hbr.getId ());
		for (ExternalEmailsToSend eets: externalEmailsToSend)
		{
			eets.setExternalEmailId (hbr.getId ());
			eets.updateOrInsert (db);
		}
		return hbr;
	}
}
