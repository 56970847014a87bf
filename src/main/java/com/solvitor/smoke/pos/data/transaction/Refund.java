/*
 * Holds one refund together with its refund items and refund payments and saves them to the refund
 * table. Money amounts are negated on construction, so the stored subtotal, tax and total carry
 * the opposite sign of the values passed in. Saving runs through updateOrInsert: the refund row is
 * written first, and its id is then stamped on every item and payment before each is written, with
 * gift card payments also linked to the refund when the connector is a local database.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * object which stores refund info to the refund table, along with its refund items and refund payments
 */
public class Refund extends HBObjectDB
{
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Identity hash of the class object, used only as the key returned by getBasicMetaDataIndex.
	 */
	public static final int MDI_BASIC = Refund.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private Integer storeId = null;
	private Integer stationId = null;
	private DateTime timestamp = null;
	private DateTime dayOfBusiness = null;
	private HBUser user = null;
	private String notes = null;
	private double subtotal = 0.0;
	private double tax = 0.0;
	private double total = 0.0;
	private Integer transactionIdForRefund = null;
	private Integer transactionIdForTransactionBeingRefunded = null;
	private LinkedList<RefundItem> items = new LinkedList<RefundItem>();
	private LinkedList<RefundPayment> payments = new LinkedList<>();

	public Refund(Integer id, Integer storeId, Integer stationId, DateTime timestamp, DateTime dayOfBusiness, HBUser user, String notes, double subtotal, double tax, double total, Integer transactionIdForRefund, Integer transactionIdForTransactionBeingRefunded, LinkedList<RefundItem> items, LinkedList<RefundPayment> payments)
	{
		super(id);

		this.storeId = storeId;
		this.stationId = stationId;
		this.timestamp = timestamp;
		this.dayOfBusiness = dayOfBusiness;
		this.items = items;
		this.payments = payments;
		// Sign flip example: a sale total of 12.50 passed in is kept and later bound as -12.50; a
		// value passed in already negative comes out positive.
		this.subtotal = -1 * subtotal;
		this.tax = -1 * tax;
		this.total = -1 * total;
		this.user = user;
		this.notes = notes;
		this.transactionIdForRefund = transactionIdForRefund;
		this.transactionIdForTransactionBeingRefunded = transactionIdForTransactionBeingRefunded;
	}

	public DateTime getDateTime()
	{
		return timestamp;
	}

	public LinkedList<RefundItem> getItems()
	{
		return items;
	}

	public double getTotal()
	{
		return total;
	}

	public double getSubtotal()
	{
		return subtotal;
	}

	public double getTax()
	{
		return tax;
	}

	public HBUser getUser()
	{
		return user;
	}

	public String getNotes()
	{
		return notes;
	}

	public Integer getTransactionIdForRefund()
	{
		return transactionIdForRefund;
	}

	public Integer getTransactionIdForTransactionBeingRefunded()
	{
		return transactionIdForTransactionBeingRefunded;
	}

	public void setTransactionIdForTransactionBeingRefunded(Integer transactionIdForTransactionBeingRefunded)
	{
		this.transactionIdForTransactionBeingRefunded = transactionIdForTransactionBeingRefunded;
	}

	public LinkedList<RefundPayment> getPayments()
	{
		return payments;
	}

	public void setPayments(LinkedList<RefundPayment> payments)
	{
		this.payments = payments;
	}

	public DateTime getDayOfBusiness()
	{
		return dayOfBusiness;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		return null;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		// 1 selects an UPDATE and 0 an INSERT; the 1 passed to prepareStatement equals
		// Statement.RETURN_GENERATED_KEYS, letting the database hand back the new row id.
		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), 1);
		}

		// Parameters are bound by position and must follow the column order in getQueryBuilder
		// exactly: dateTime, date, userId, notes, subtotal, tax, total, transactionIdForRefund,
		// storeId, stationId.
		int i = 1;

		Utils.psSetParamAsTimestamp(ps, i++, getDateTime());
		Utils.psSetParamAsDate(ps, i++, getDayOfBusiness());
		// The user must not be null here; only its id is stored.
		Utils.psSetParam(ps, i++, user.getId());
		Utils.psSetParam(ps, i++, getNotes());
		Utils.psSetParam(ps, i++, getSubtotal());
		Utils.psSetParam(ps, i++, getTax());
		Utils.psSetParam(ps, i++, getTotal());
		Utils.psSetParam(ps, i++, getTransactionIdForRefund());
		Utils.psSetParam(ps, i++, storeId);
		Utils.psSetParam(ps, i++, stationId);

		// For an update the id fills the WHERE placeholder that follows the ten SET columns.
		if (updateOrInsert == 1)
		{
			Utils.psSetParam(ps, i++, getId());
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("refund");
		qb.addColumn("dateTime");
		qb.addColumn("date");
		qb.addColumn("userId");
		qb.addColumn("notes");
		qb.addColumn("subtotal");
		qb.addColumn("tax");
		qb.addColumn("total");
		qb.addColumn("transactionIdForRefund");
		qb.addColumn("storeId");
		qb.addColumn("stationId");
		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// The refund row is saved before its children because every item and payment needs the
		// refund id taken from r.
		HBResults r = super.updateOrInsert(db);

		for (RefundItem ri : getItems())
		{
			ri.setId(null);// each refund item is inserted as a new row
			ri.setRefundId(r.getId());
			ri.updateOrInsert(db);
		}

		for (RefundPayment rp : getPayments())
		{
			rp.setRefundId(r.getId());
			rp.updateOrInsert(db);
			
			// Only payments whose type string is exactly "Gift Card", and only on a local database
			// connector, get their gift certificate linked to this refund id; other connectors
			// skip that link.
			if (rp.getPaymentTypeString().equals("Gift Card"))
			{
				if (db instanceof DatabaseAccessLocal)
				{
					LOGGER.info("REFUND GC UPDATING");
					((DatabaseAccessLocal) db).updateGiftCertifcateTransactionId(rp.getGiftCertificateId(), r.getId());
					LOGGER.info("REFUND GC UPDATED");
				}
			}
		}

		return r;
	}
}
