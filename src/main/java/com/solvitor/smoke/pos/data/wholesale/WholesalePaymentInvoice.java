/*
 * Links a wholesale payment to an invoice with an allocated amount, the id of the employee who
 * made the link, and notes. It is stored in the "wholesalepaymentinvoice" table, with parameters
 * bound in the same order as the builder's columns. WholesalePayment.getLinks loads these records
 * and sums their amounts to work out how much of a payment is allotted. For display it supplies a
 * four-column row and the matching table metadata.
 */
package com.solvitor.smoke.pos.data.wholesale;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WholesalePaymentInvoice extends HBObjectDB {

	private static final Logger LOGGER = LogManager.getLogger();

	public static final int MDI_BASIC = WholesalePaymentInvoice.class.hashCode();

	private Integer wholesalePaymentId = null;
	private Integer invoiceId = null;
	private Double amount = null;
	private Integer employeeId = null;
	private String notes = null;

	/**
	 * The amount is summed by WholesalePayment.getAllotted, so its sign must be opposite to the
	 * payment amount for the payment to balance.
	 */
	public WholesalePaymentInvoice(Integer id, Integer wholesalePaymentId, Integer invoiceId, Double amount, Integer employeeId, String notes) {
		super(id);
		this.wholesalePaymentId = wholesalePaymentId;
		this.invoiceId = invoiceId;
		this.amount = amount;
		this.employeeId = employeeId;
		this.notes = notes;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);
		// After the five fields the id lands at index 6, or at index 1 when only the id is bound.
		int i = 1;

		// 2 = delete: only the id is bound
		if (updateOrInsert != 2) {

			// The binding order must match the addColumn order in getQueryBuilder.
			Utils.psSetParam(ps, i++, wholesalePaymentId);
			Utils.psSetParam(ps, i++, invoiceId);
			Utils.psSetParam(ps, i++, amount);
			Utils.psSetParam(ps, i++, employeeId);
			Utils.psSetParam(ps, i++, notes);

		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("wholesalepaymentinvoice");

		qb.addColumn("wholesalePaymentId");
		qb.addColumn("invoiceId");
		qb.addColumn("amount");
		qb.addColumn("employeeId");
		qb.addColumn("notes");

		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		// Any other index yields an empty vector, which fits none of the four columns.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(amount);
			// Resolves the employee id to a user object for the "Linked By" column.
			v.addElement(SMoKEMetaData.getUserById(employeeId));
			// The Notes column is Boolean, so it shows only whether notes exist: true when they
			// are non-null and non-empty, not the text.
			v.addElement(notes != null && notes.length() > 0);
		}

		return v;
	}

	@Override
	public String toString() {
		// An invoice id of -1 marks the initial balance entry; any other id, such as 42, shows as
		// the ORDER_TYPES[2] prefix followed by "42". invoiceId must be non-null here.
		if (invoiceId.equals(-1)) {
			return "Initial Balance";
		} else {
			return Constants.ORDER_TYPES[2] + invoiceId;
		}
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Unlike WholesalePayment.getMetaData, this method builds the metadata for any index it is
		// given.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>Invoice<br>Id</html>", WholesalePaymentInvoice.class, null, 0,
				100);

		HBTableColumn tc3 = new HBTableColumn("<html><center>Allocated<br>Amount</html>", Double.class, 0,
				4, 100);

		HBTableColumn tc4 = new HBTableColumn("<html><center>Linked By</html>", String.class, null, 0, 300);

		HBTableColumn tc5 = new HBTableColumn("<html><center>Notes</html>", Boolean.class, null, 0, 40);

		data.addColumn(tc0);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);

		// Column 0 holds the link object, which is displayed through toString.
		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	public static WholesalePaymentInvoice createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer wholesalePaymentId = Utils.resultSetGetInteger(rs, "wholesalePaymentId");
		Integer invoiceId = Utils.resultSetGetInteger(rs, "invoiceId");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		Integer employeeId = Utils.resultSetGetInteger(rs, "employeeId");
		String notes = Utils.resultSetGetString(rs, "notes");

		return new WholesalePaymentInvoice(id, wholesalePaymentId, invoiceId, amount, employeeId, notes);
	}

	public Double getAmount() {
		return amount;
	}

	public Integer getInvoiceId() {
		return invoiceId;
	}

}
