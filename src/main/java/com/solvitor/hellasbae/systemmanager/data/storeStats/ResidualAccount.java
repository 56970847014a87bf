/*
 * Models one residual account: a store, a processor, an account type and an account number, saved
 * to the residAccount table and shown as one row of a Swing table. Database writes bind the fields
 * in the same order that getQueryBuilder lists the columns. A row comes from getV, and each cell
 * lines up with a column built by getMetaData. The residuals for the account are loaded once and
 * kept. In the missing-record layout they give the First Residual cell, and a red row when a month
 * is absent. getV records which layout was rendered, and getBackgroundColor reads that record, so
 * getV must run first for red to show.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;

public class ResidualAccount extends HBObjectDB {
	/*
	 * META DATA INDEXES
	 */
	public static final int MDI_BASIC = ResidualAccount.class.hashCode();
	/**
	 * Both indexes come from the class hash code, so each value changes from run to run, and the
	 * second is always the first plus one; only equality with these constants is ever tested.
	 */
	public static final int MDI_BASIC_WITH_MISSING_RECORD_REPORTING = ResidualAccount.class.hashCode() + 1;

	/*
	 * VARIABLES
	 */
	private String alias = null;
	private DateTime start = null;
	private DateTime end = null;
	/**
	 * setStore overwrites this with the given store's id, so the two stay matched when a store
	 * object is assigned.
	 */
	private Integer storeId = null;
	private Integer processorId = null;
	private Integer accountTypeId = null;
	private String accountNumber = null;
	private String notes = null;
	private boolean active = true;

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param alias
	 * @param start
	 * @param end
	 * @param storeId
	 * @param processorId
	 * @param accountTypeId
	 * @param accountNumber
	 * @param notes
	 * @param active
	 */
	public ResidualAccount(Integer id, String alias, DateTime start, DateTime end, Integer storeId, Integer processorId,
			Integer accountTypeId, String accountNumber, String notes, boolean active) {
		super(id);
		this.alias = alias;
		this.start = start;
		this.end = end;
		this.storeId = storeId;
		this.processorId = processorId;
		this.accountTypeId = accountTypeId;
		this.accountNumber = accountNumber;
		this.notes = notes;
		this.active = active;
	}

	/**
	 * Constructor
	 */
	public ResidualAccount() {
		super(null);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Fields are bound at positions 1 to 9 in the same order as the columns in
		// getQueryBuilder, and the id comes last to fill the where column; when updateOrInsert is
		// 2 only the id is bound, at position 1.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);

		int i = 1;

		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, this.alias);
			Utils.psSetParamAsDate(ps, i++, this.start);
			Utils.psSetParamAsDate(ps, i++, this.end);
			Utils.psSetParam(ps, i++, this.storeId);
			Utils.psSetParam(ps, i++, this.processorId);
			Utils.psSetParam(ps, i++, this.accountTypeId);
			Utils.psSetParam(ps, i++, this.accountNumber);
			Utils.psSetParam(ps, i++, this.notes);
			Utils.psSetParam(ps, i++, Boolean.valueOf(this.active));
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Adding, removing or reordering a column here needs the same change to the binding
		// sequence in getPreparedStatement, or values land in the wrong columns.
		QueryBuilderNew qb = new QueryBuilderNew("residAccount");
		qb.addColumn("alias");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("storeId");
		qb.addColumn("processorId");
		qb.addColumn("accountTypeId");
		qb.addColumn("accountNumber");
		qb.addColumn("notes");
		qb.addColumn("active");

		qb.addWhereColumn("id");
		return qb;
	}

	/**
	 * getV writes this field and getBackgroundColor reads it, so row colouring follows the layout
	 * that was last rendered; until getV runs it holds the basic index and no missing-record check
	 * happens.
	 */
	int metaDataIndex = MDI_BASIC;

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		this.metaDataIndex = metaDataIndex;

		// Cells are added in the same order as the columns from getMetaData: id, alias, store,
		// processor, account type, account number, active, and then first residual only in the
		// missing-record layout.
		Vector<Object> v = new Vector<Object>();

		v.addElement(this.id);
		v.addElement(this.alias);
		// The account itself fills the Store column, which is marked as an object column, so the
		// cell shows toString: the store name, or the account number when there is no store.
		v.addElement(this);
		// Processor and account type ids index constant arrays directly; a null id gives an empty
		// cell and an id past the array end throws.
		v.addElement(this.getProcessorId() == null ? null
				: CreditCardProcessingConstants.GATEWAYS[this.getProcessorId()]);
		v.addElement(this.accountTypeId == null ? null
				: CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[this.accountTypeId]);
		v.addElement(this.accountNumber);
		v.addElement(new HBBoolean(Boolean.valueOf(this.active)));
		// This extra cell matches the extra column that getMetaData adds only for this same index;
		// the two checks must agree, or the row and the header differ in width.
		if (metaDataIndex == MDI_BASIC_WITH_MISSING_RECORD_REPORTING) {
			v.addElement(getFirstDate());
		}

		return v;
	}

	/*
	 * RESIDUALS
	 */
	private LinkedList<Residual> residuals = null;

	/*
	 * FIRST DATE
	 */
	private DateTime firstDate = null;

	/**
	 * Gets the first residual date (taken from the last residual in the list)
	 */
	private DateTime getFirstDate() {
		// The date is kept once found; with no residuals it stays null, the cell is empty, and
		// each later call looks at the list again.
		if (firstDate == null) {
			LinkedList<Residual> residuals = this.getResiduals();
			if (residuals.size() > 0) {
				// The last element is taken as the earliest, which relies on the list running from
				// newest to oldest, the same order checkForMissing assumes as it steps back month
				// by month.
				Residual r = residuals.get(residuals.size() - 1);
				firstDate = r.getDatetime();
			}
		}
		return firstDate;
	}

	/**
	 * Gets the residuals linked list, loading it on first use
	 */
	public LinkedList<Residual> getResiduals() {
		// The list is read from the global database on first use and then reused, so residuals
		// added later are not seen by this instance.
		if (residuals == null)
			residuals = SmokeUtils.getDatabaseGlobal().residualGetForResidualAccountId(this.id);
		return residuals;
	}

	@Override
	public Color getBackgroundColor() {
		// Red for missing months takes priority over gray for inactive accounts, and because of
		// the short-circuit checkForMissing, with its database read, only runs in the
		// missing-record layout.
		Color c = null;

		/**
		 * MISSING RECORDS
		 */
		if (metaDataIndex == MDI_BASIC_WITH_MISSING_RECORD_REPORTING && checkForMissing())
			c = Constants.RED;

		/**
		 * Inactive Records
		 */
		else if (!active) {
			c = Constants.GRAY;
		}

		return c;
	}

	/**
	 * Null means not yet checked; after the first check it holds the result, so later repaints do
	 * not walk the residuals again.
	 */
	Boolean missing = null;

	/**
	 * Check for missing months between consecutive residuals.
	 */
	private boolean checkForMissing() {
		if (this.id == 1)
			LOGGER.info("CHECKING OUT RESIDUAL ACCOUNT -> [" + this.id + "] " + this);

		/*
		 * CHECK FOR MISSING
		 */
		if (missing == null) {

			LOGGER.info("CHECKING OUT RESIDUAL ACCOUNT -> [" + this.id + "] " + this);

			// The first residual with a date sets the starting month; residuals with no date
			// before it are skipped, and each later one must fall in the same month or the month
			// just before the last accepted one.
			int lastMonth = -1;
			int lastYear = -1;

			for (Residual r : this.getResiduals()) {
				/**
				 * FIRST TIME THROUGH
				 */
				if (lastMonth == -1) {
					if (r.getDatetime() != null) {
						LOGGER.info("[" + this.id + "] " + r.getDatetime());
						lastMonth = r.getDatetime().getMonthOfYear();
						lastYear = r.getDatetime().getYear();
					}
				}
				/**
				 * NEXT TIMES THROUGH
				 */
				else {
					// For example, a previous residual in March 2024 makes February 2024 the
					// expected month; a second March 2024 residual also passes, but January 2024
					// fails because February was skipped.
					int expectedMonth = lastMonth - 1;
					int expectedYear = lastYear;

					/**
					 * CROSSING YEARS
					 */
					if (expectedMonth == 0) {
						// When the previous month is January, month 0 becomes December of the year
						// before, so January 2024 expects December 2023.
						expectedMonth = 12;
						expectedYear--;
					}

					/**
					 * MISSING DATE FOUND!
					 */
					if (r.getDatetime() == null || !((r.getDatetime().getMonthOfYear() == expectedMonth
							&& r.getDatetime().getYear() == expectedYear)
							|| (r.getDatetime().getMonthOfYear() == lastMonth && r.getDatetime().getYear() == lastYear))) {
						// A later residual with no date, or one that is neither the same month nor
						// the month before, ends the walk at once with the result cached as true.
						LOGGER.error("[" + this.id + "] " + expectedMonth + "-" + expectedYear + " -> "
								+ r.getDatetime());
						missing = true;
						return missing;
					} else {
						LOGGER.info("[" + this.id + "] " + expectedMonth + "-" + expectedYear + " -> "
								+ r.getDatetime());
						// Only accepted residuals move the tracked month and year forward.
						lastMonth = r.getDatetime().getMonthOfYear();
						lastYear = r.getDatetime().getYear();
					}

				}
			}

			/**
			 * NO MISSING DATES FOUND!
			 */
			missing = false;
		}

		// An empty list, a single residual, or a list whose only dated residual is the first, all
		// leave missing as false.
		return missing;
	}

	@Override
	public String toString() {
		String s = "";

		// getStore can query the database the first time, so building this text for an account
		// that has a storeId may cost a lookup.
		Store store = this.getStore();

		if (store != null) {
			s += store.getName();
		} else {
			s += this.accountNumber;
		}

		if (!active) {
			s += " [INACTIVE]";
		}

		return s;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// The seven fixed columns match the fixed cells from getV in order; the First Residual
		// date column is added only for the missing-record index, just as getV adds its cell.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", Integer.class, null,
				Integer.valueOf(0), Integer.valueOf(50));
		HBTableColumn tcAlias = new HBTableColumn("<html><center>Alias</html>", String.class, null, Integer.valueOf(2),
				Integer.valueOf(400));
		HBTableColumn tc1 = new HBTableColumn("<html><center>Store</html>", ResidualAccount.class, null,
				Integer.valueOf(2), Integer.valueOf(400));
		HBTableColumn tc2 = new HBTableColumn("<html><center>Processor</html>", String.class, null, Integer.valueOf(0),
				Integer.valueOf(150));
		HBTableColumn tc3 = new HBTableColumn("<html><center>Account<br>Type</html>", String.class, null,
				Integer.valueOf(0), Integer.valueOf(150));
		HBTableColumn tc4 = new HBTableColumn("<html><center>Account<br>Number</html>", String.class, null,
				Integer.valueOf(2), Integer.valueOf(150));
		HBTableColumn tcActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null,
				Integer.valueOf(0), Integer.valueOf(30));
		tcActive.setBackgroundColorForColumnFromObject();

		data.addColumn(tc0);
		data.addColumn(tcAlias);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tcActive);

		if (metaDataIndex == MDI_BASIC_WITH_MISSING_RECORD_REPORTING) {
			HBTableColumn tcFirstDate = new HBTableColumn("<html><center>First<br>Residual</html>", DateTime.class,
					Integer.valueOf(67), Integer.valueOf(0), Integer.valueOf(150));
			data.addColumn(tcFirstDate);
		}

		// The Store column holds the ResidualAccount object rather than a string, which is what
		// getV puts in that cell.
		tc1.setAsObjectColumn();
		data.setFontSize(12);
		data.setSetAutoCreateRowSorter(true);
		data.setSelectionModeMultiple();

		return data;
	}

	public static ResidualAccount createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String alias = Utils.resultSetGetString(rs, "alias");
		DateTime start = Utils.resultSetGetDateTimeFromDate(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromDate(rs, "end");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		Integer processorId = Utils.resultSetGetInteger(rs, "processorId");
		Integer accountTypeId = Utils.resultSetGetInteger(rs, "accountTypeId");
		String accountNumber = Utils.resultSetGetString(rs, "accountNumber");
		String notes = Utils.resultSetGetString(rs, "notes");
		// An active value of null in the database is read as true.
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");

		ResidualAccount ra = new ResidualAccount(id, alias, start, end, storeId, processorId, accountTypeId,
				accountNumber, notes, active);

		// A blank or missing alias is replaced on load by buildAlias, which may look up the store;
		// the built alias is only kept in memory until the record is saved.
		if (alias == null || alias.length() == 0) {
			alias = ra.buildAlias();
			ra.setAlias(alias);
		}

		return ra;
	}

	/**
	 * This does not clear a store that getStore has already cached, so getStore keeps returning
	 * that earlier store.
	 */
	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}

	public void setProcessorId(Integer processorId) {
		this.processorId = processorId;
	}

	public void setAccountTypeId(Integer accountTypeId) {
		this.accountTypeId = accountTypeId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public Integer getStoreId() {
		return storeId;
	}

	public Integer getProcessorId() {
		return processorId;
	}

	public Integer getAccountTypeId() {
		return accountTypeId;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	private Store store = null;

	public void setStore(Store store) {
		this.store = store;
		if (this.store != null)
			this.storeId = this.store.getId();
	}

	public Store getStore() {
		// The store is looked up by id on first use and then kept; with no storeId this returns
		// null every time.
		if (store == null && storeId != null)
			store = SmokeUtils.getDatabaseGlobal().storeGetById(storeId);
		return store;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public DateTime getStart() {
		return start;
	}

	public void setStart(DateTime start) {
		this.start = start;
	}

	public DateTime getEnd() {
		return end;
	}

	public void setEnd(DateTime end) {
		this.end = end;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Builds an alias from the store name (or account number) and the short account type name
	 */
	public String buildAlias() {
		// The result is the store name, or the account number when there is no store, then " - ",
		// then the short account type name, giving for example "<store name> - <short type>".
		String s = "";

		Store store = this.getStore();

		if (store != null) {
			s += store.getName();
		} else {
			s += this.accountNumber;
		}

		s += " - ";

		// The account type id is used directly as the array index.
		s += CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES_SHORT[accountTypeId];
		
		return s;
	}
}
