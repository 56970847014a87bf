/*
 * Records a tip adjustment that failed on a card transaction, and persists it to the failedtip
 * table through the HBObjectDB base class. getQueryBuilder names the columns and
 * getPreparedStatement binds the fields in that same order, then lets the base class bind the id.
 * createFromResultSet rebuilds an object from a row. getMetaData and getV describe and fill a
 * five-column Swing table. send composes a text report that includes the running total of lost
 * tips, logs it and messages support.
 */
package com.solvitor.smoke.pos.data.store;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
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
import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.DateTime;

public class FailedTip extends HBObjectDB {

	/**
	 * Both layout keys come from the class hash and differ from each other by one. getV compares
	 * against them to choose the row shape.
	 */
	public static final int	MDI_BASIC								= FailedTip.class.hashCode();
	public static final int	MDI_BASIC_TO_STRING_ONLY	= FailedTip.class.hashCode() + 1;

	private Integer					storeId										= null;
	private String					transactionId							= null;
	private String					lastFour									= null;
	/**
	 * Defaults to the moment of construction for a new failure. The constructor that takes an id
	 * overwrites it with the stored value.
	 */
	private DateTime				failedOn									= DateTime.now();
	private Double					transactionAmount					= null;
	private Double					amount										= null;
	private String					information								= null;
	private String					error											= null;

	public FailedTip(Integer storeId, String transactionId, String lastFour, Double transactionAmount, Double amount, String information, String error) {
		// Starts without an id, unlike the constructor below that rebuilds a record from the
		// database.
		super(null);
		this.storeId = storeId;
		this.transactionId = transactionId;
		this.lastFour = lastFour;
		this.transactionAmount = transactionAmount;
		this.amount = amount;
		this.information = information;
		this.error = error;
	}

	public FailedTip(Integer id, Integer storeId, String transactionId, String lastFour, DateTime failedOn, Double transactionAmount, Double amount, String information, String error) {
		super(id);
		this.storeId = storeId;
		this.transactionId = transactionId;
		this.lastFour = lastFour;
		this.failedOn = failedOn;
		this.transactionAmount = transactionAmount;
		this.amount = amount;
		this.information = information;
		this.error = error;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		// JDBC parameter indexes start at 1.
		int i = 1;
		// In mode 2 no column values are bound. In every other mode all eight fields are bound in
		// the order getQueryBuilder lists its columns, so the two lists must stay in step.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, transactionId);
			Utils.psSetParam(ps, i++, lastFour);
			Utils.psSetParamAsTimestamp(ps, i++, failedOn);
			Utils.psSetParam(ps, i++, transactionAmount);
			Utils.psSetParam(ps, i++, amount);
			Utils.psSetParam(ps, i++, information);
			Utils.psSetParam(ps, i++, error);
		}

		// i is 9 here after the eight fields, or 1 in mode 2. Either way the id is bound after any
		// column values.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("failedtip");
		qb.addColumn("storeId");
		qb.addColumn("transactionId");
		qb.addColumn("lastFour");
		qb.addColumn("failedOn");
		qb.addColumn("transactionAmount");
		qb.addColumn("amount");
		qb.addColumn("information");
		qb.addColumn("error");
		// The id is the only where column, so the statement targets a single row.
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if (metaDataIndex == MDI_BASIC) {
			// The object itself fills the first cell. getMetaData marks that column as the object
			// column, and toString shows the id there.
			v.addElement(this);
			v.addElement(storeId);
			v.addElement(failedOn);
			v.addElement(amount);
			v.addElement(error);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		final HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc1 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", FailedTip.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>storeId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>failedOn</html>", DateTime.class, 70, DefaultTableCellRenderer.LEFT, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>amount</html>", Double.class, null, DefaultTableCellRenderer.LEFT, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>error</html>", String.class, null, DefaultTableCellRenderer.LEFT, 50);

		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);

		// Only the first column is marked as holding the row object, matching the first cell getV
		// adds.
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static FailedTip createFromResultSet(ResultSet rs) throws SQLException {
		// Read with getInt, so a SQL NULL id comes back as 0. The other columns go through Utils
		// helpers and keep their boxed types.
		int id = rs.getInt("id");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		String transactionId = Utils.resultSetGetString(rs, "transactionId");
		String lastFour = Utils.resultSetGetString(rs, "lastFour");
		DateTime failedOn = Utils.resultSetGetDateTimeFromTimestamp(rs, "failedOn");
		Double transactionAmount = Utils.resultSetGetDouble(rs, "transactionAmount");
		Double amount = Utils.resultSetGetDouble(rs, "amount");
		String information = Utils.resultSetGetString(rs, "information");
		String error = Utils.resultSetGetString(rs, "error");

		return new FailedTip(id, storeId, transactionId, lastFour, failedOn, transactionAmount, amount, information, error);
	}

	public static final String[] KNOWN_NON_ADJUSTABLE_VALUES = { "Pin Verified" };

	public void send(DatabaseAccessLocal dbLocal) {
		Store store = SmokeUtils.getStore();
		String s = "TIP ADJUST FAILED\r\n";
		s += "Store: " + store.getName() + "\r\n";
		s += "Attempted On: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(failedOn.getMillis()) + "\r\n";
		s += "Transaction Id: " + transactionId + "\r\n";
		s += "Last Four: " + lastFour + "\r\n";
		s += "Orig Amount: " + Constants.CURRENCY.format(transactionAmount) + "\r\n";
		s += "Tip Lost: " + Constants.CURRENCY.format(amount) + "\r\n";
		s += "Info:\r\n" + information + "\r\n";
		// Sums every row in the table. The total includes this failure only if it was stored
		// before send is called.
		Double totalLost = dbLocal.getDoubleResult("select sum(amount) from failedtip", null);
		// Left out when the query returns null, as a SQL sum does over an empty table.
		if (totalLost != null) {
			s += "\r\nTotal Lost: " + Constants.CURRENCY.format(totalLost);
		}
		// The error text always ends the message, after the total line when there is one.
		s += "\r\n" + error;
		// Logged before sending, so the report reaches the log even if sending the text message
		// fails.
		LOGGER.info(s);
		SmokeUtils.sendTextMessageToSupportAndMitch("PAYA TIP ERROR", s);
	}
}
