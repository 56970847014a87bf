/*
 * Holds one day's credit card verification record: the day's sales, refund and void totals and
 * counts, the linked card batch, deposit details and a verified flag, stored in the
 * creditcardbatchverification table. create returns the stored record for a date or builds one
 * from the day's sales queries and saves it, while createFromResultSet rebuilds one from a row.
 * getBatch links a processor batch lazily, by id or by searching on date and amount, and saves the
 * link. getV supplies one table row whose order must match getMetaData, and getPreparedStatement
 * binds values in the column order of getQueryBuilder.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

/***********************************************************************************************************************
 ** 
 ** Object CreditCardBatchVerification.
 ** 
 **********************************************************************************************************************/
public class CreditCardBatchVerification extends HBObjectDB {

  // MetaData Indicies.
  public static final int MDI_BASIC = CreditCardBatchVerification.class.hashCode();
  /**
   * The two indices are adjacent values based on the class hash code; getV builds the full row for
   * MDI_BASIC and a row holding only this object for this index.
   */
  public static final int MDI_BASIC_TO_STRING_ONLY = CreditCardBatchVerification.class.hashCode() + 1;

  // Database Columns.
  private DateTime dateOfSales = null;
  /**
   * The sales, refund and void fields start at zero so setData can still compute totals when a
   * category has no data; totalAmount and totalCount stay null until setData runs or a stored row
   * supplies them.
   */
  private Double totalAmount = null;
  private Integer totalCount = null;
  private Double salesAmount = 0d;
  private Integer salesCount = 0;
  private Double refundAmount = 0d;
  private Integer refundCount = 0;
  private Double voidAmount = 0d;
  private Integer voidCount = 0;
  private Integer batchId = null;
  private DateTime dateDeposit = null;
  private Double amountDeposit = null;
  private Boolean verified = false;
  private Integer userId = null;
  private String notes = null;

  /***************************************************************************
   ** 
   ** Returns the stored verification for the date, or creates and saves a new one.
   ** 
   ***************************************************************************/
  public static CreditCardBatchVerification create(DateTime dateOfSales, DatabaseAccessLocal db) {
    // The lookup uses the date as passed, while a newly built record stores the start of that day.
    CreditCardBatchVerification ccbv = db.creditCardBatchVerificationGet(dateOfSales);
    if (ccbv == null) {
      // The private constructor saves the new record through updateOrInsert before it is returned.
      ccbv = new CreditCardBatchVerification(dateOfSales, db);
    }
    return ccbv;
  }

  /***************************************************************************
   ** 
   ** Builds the verification from the day's credit card sales and saves it.
   ** 
   ***************************************************************************/
  private CreditCardBatchVerification(DateTime dateOfSales, DatabaseAccessLocal db) {
    super(null);
    // The three sales maps below are looked up with this exact value, so their keys must match the
    // normalised date; a lookup that finds nothing leaves that category at zero.
    this.dateOfSales = Utils.getStartOfDayForDate(dateOfSales);
    
    // The two flags select the kind: false,false for sales, true,false for voids and false,true
    // for refunds, matching the variable each result goes into.
    LinkedHashMap<DateTime, DateTotalAndCount> ccSales = db.creditCardSalesGet(false, false, this.dateOfSales);
    LinkedHashMap<DateTime, DateTotalAndCount> ccVoids = db.creditCardSalesGet(true, false, this.dateOfSales);
    LinkedHashMap<DateTime, DateTotalAndCount> ccRefunds = db.creditCardSalesGet(false, true, this.dateOfSales);
    
    // Gather sales Data info.
    setData(ccSales.get(this.dateOfSales), ccVoids.get(this.dateOfSales), ccRefunds.get(this.dateOfSales));
    // Every record built by this constructor is written to the database at once.
    updateOrInsert(db);
  }

  @Override
  public void log() {
    // Logs only the figures computed by setData; batch, deposit and verification fields are left
    // out.
    LOGGER.info("dateOfSales: "+dateOfSales);
    LOGGER.info("totalAmount: "+totalAmount);
    LOGGER.info("totalCount: "+totalCount);
    LOGGER.info("salesAmount: "+salesAmount);
    LOGGER.info("salesCount: "+salesCount);
    LOGGER.info("refundAmount: "+refundAmount);
    LOGGER.info("refundCount: "+refundCount);
    LOGGER.info("voidAmount: "+voidAmount);
    LOGGER.info("voidCount: "+voidCount);
  }

  /**
   * Unlike the private constructor, this one neither normalises the date nor saves the record.
   */
  public CreditCardBatchVerification(DateTime dateOfSales, DateTotalAndCount sales, DateTotalAndCount voids, DateTotalAndCount refunds) {
    super(null);
    this.dateOfSales = dateOfSales;
    setData(sales, voids, refunds);
  }

  /***************************************************************************
   ** 
   ** Method set data.
   ** 
   ***************************************************************************/
  private void setData(DateTotalAndCount sales, DateTotalAndCount voids, DateTotalAndCount refunds) {
    // A null argument keeps that category's current value, zero on a fresh record, so days without
    // a category still give numeric totals.
    if (sales != null) {
      salesAmount = sales.getAmount();
      salesCount = sales.getCount();
    }

    if (voids != null) {
      voidAmount = voids.getAmount();
      voidCount = voids.getCount();
    }

    if (refunds != null) {
      refundAmount = refunds.getAmount();
      refundCount = refunds.getCount();
    }

    // Voids are counted but not added to the amount, and refunds are subtracted: sales 500.00 in
    // 10, refunds 50.00 in 2 and voids 20.00 in 1 give totalAmount 450.00 and totalCount 13.
    totalAmount = salesAmount - refundAmount;
    totalCount = salesCount + refundCount + voidCount;
  }

  public CreditCardBatchVerification(Integer id, DateTime dateOfSales, Double totalAmount, Integer totalCount, Double salesAmount,
      Integer salesCount, Double refundAmount, Integer refundCount, Double voidAmount, Integer voidCount, Integer batchId, DateTime dateDeposit,
      Double amountDeposit, Boolean verified, Integer userId, String notes) {
    // Used when loading a stored row; every value is taken as given, including nulls.
    super(id);
    this.dateOfSales = dateOfSales;
    this.totalAmount = totalAmount;
    this.totalCount = totalCount;
    this.salesAmount = salesAmount;
    this.salesCount = salesCount;
    this.refundAmount = refundAmount;
    this.refundCount = refundCount;
    this.voidAmount = voidAmount;
    this.voidCount = voidCount;
    this.batchId = batchId;
    this.dateDeposit = dateDeposit;
    this.amountDeposit = amountDeposit;
    this.verified = verified;
    this.userId = userId;
    this.notes = notes;
  }

  /***************************************************************************
   ** 
   ** Method for creating prepared statement.
   ** 
   ***************************************************************************/
  @Override
  public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
    PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
    int i = 1;
    // When updateOrInsert is 2 no column values are bound and the id goes to parameter 1;
    // otherwise the fifteen values fill parameters 1 to 15 in getQueryBuilder's order and the id
    // is handed over at 16.
    if (updateOrInsert != 2) {
      // dateOfSales is written as a date and dateDeposit as a timestamp, matching how
      // createFromResultSet reads them back.
      Utils.psSetParamAsDate(ps, i++, dateOfSales);
      Utils.psSetParam(ps, i++, totalAmount);
      Utils.psSetParam(ps, i++, totalCount);
      Utils.psSetParam(ps, i++, salesAmount);
      Utils.psSetParam(ps, i++, salesCount);
      Utils.psSetParam(ps, i++, refundAmount);
      Utils.psSetParam(ps, i++, refundCount);
      Utils.psSetParam(ps, i++, voidAmount);
      Utils.psSetParam(ps, i++, voidCount);
      Utils.psSetParam(ps, i++, batchId);
      Utils.psSetParamAsTimestamp(ps, i++, dateDeposit);
      Utils.psSetParam(ps, i++, amountDeposit);
      Utils.psSetParam(ps, i++, verified);
      Utils.psSetParam(ps, i++, userId);
      Utils.psSetParam(ps, i++, notes);
    }
    super.setIdToPreparedSet(ps, i++, updateOrInsert);
    return ps;
  }

  /***************************************************************************
   ** 
   ** Method for creating query builder.
   ** 
   ***************************************************************************/
  @Override
  public QueryBuilderNew getQueryBuilder() {
    QueryBuilderNew qb = new QueryBuilderNew("creditcardbatchverification");
    // Column order here fixes the parameter order in getPreparedStatement; adding or moving a
    // column needs the same change there, and a new column also needs reading in
    // createFromResultSet.
    qb.addColumn("dateOfSales");
    qb.addColumn("totalAmount");
    qb.addColumn("totalCount");
    qb.addColumn("salesAmount");
    qb.addColumn("salesCount");
    qb.addColumn("refundAmount");
    qb.addColumn("refundCount");
    qb.addColumn("voidAmount");
    qb.addColumn("voidCount");
    qb.addColumn("batchId");
    qb.addColumn("dateDeposit");
    qb.addColumn("amountDeposit");
    qb.addColumn("verified");
    qb.addColumn("userId");
    qb.addColumn("notes");
    // The id is the only where column, so updates target a single record.
    qb.addWhereColumn("id");
    return qb;
  }

  /***************************************************************************
   ** 
   ** Method for getting data. 
   ** 
   ***************************************************************************/
  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<Object>();

    // The element order must line up with the seventeen columns built in getMetaData; the first
    // element is the object itself, for the hidden object column.
    if (metaDataIndex == MDI_BASIC) {
      v.addElement(this);
      v.addElement(dateOfSales);
      v.addElement(totalAmount);
      v.addElement(totalCount);
      v.addElement(salesAmount);
      v.addElement(salesCount);
      v.addElement(refundAmount);
      v.addElement(refundCount);
      v.addElement(voidAmount);
      v.addElement(voidCount);
      // Batch located reflects only whether batchId is set, without loading the batch.
      v.addElement(new HBBoolean(batchId != null));

      // Both calls go through getBatch, which may search the database and save a newly found link;
      // once one call links a batch, the other uses the cached one.
      Boolean batchMatches = batchMatches();
      KeyValuePair kvp = getBatchDifferenceString();
      HBBoolean b = new HBBoolean(batchMatches, "Matches [Batch " + batchId + "]", kvp.getKeyAsString(), "Not Linked");
      // The colour picked in getBatchDifferenceString, red or purple, is used for the false state.
      b.setFalseColor(kvp.getValueAsColor());
      v.addElement(b);

      v.addElement(dateDeposit);
      v.addElement(amountDeposit);
      v.addElement(new HBBoolean(verified));
      // The verifying user is resolved from userId for display.
      v.addElement(SMoKEMetaData.getUserById(userId));
      v.addElement(notes);
    }
    else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }

    return v;
  }

  /***************************************************************************
   ** 
   ** Describes the difference to the linked batch and the colour to show it in.
   ** 
   ***************************************************************************/
  private KeyValuePair getBatchDifferenceString() {

    // These defaults stand when no batch can be linked: the text asks whether the batch differs
    // and the colour is red.
    String s = "Batch Differs?";
    Color c = Constants.RED;

    CCPBatchStatus b = getBatch(null);
    if (b != null) {

      s = "[Batch=" + Constants.CURRENCY.format(b.getTotalAmount()) + "] ";

      // diff is batch total minus record total: a batch of 440.00 against 450.00 gives -10.00,
      // labelled Missing and left red, and 460.00 gives 10.00, labelled Extra in purple. A
      // difference of zero also takes the Extra branch.
      double diff = b.getTotalAmount() - totalAmount;
      if (diff < 0) {
        s += " [Missing ";
      }
      else {
        s += " [Extra ";
        c = Constants.PURPLE;
      }

      s += Constants.CURRENCY.format(diff) + "]";
    }

    return new KeyValuePair(s, c);
  }

  public Boolean batchMatches() {
    // Returns null when no batch can be linked, giving callers three states: no batch, equal and
    // not equal.
    Boolean matches = null;
    LOGGER.info("CHECKING.");
    // Don't run if we're unlinked.
    CCPBatchStatus b = getBatch(null);
    if (b != null) {
      // Compares the two Double values with equals, so they must be exactly the same value, such
      // as 450.0 and 450.0; a null record total gives false.
      matches = b.getTotalAmount().equals(totalAmount);
    }
    return matches;
  }

  /***************************************************************************
   ** 
   ** Method for turning object into a string. 
   ** 
   ***************************************************************************/
  @Override
  public String toString() {
    // For a record built with a null id, the text is null.
    return String.valueOf(id);
  }

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  }

  /***************************************************************************
   ** 
   ** Builds the table columns for showing verifications.
   ** 
   ***************************************************************************/
  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
    // Columns are added in the same order as the values in getV.
    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

    HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CreditCardBatchVerification.class, null, 0, 50);
    HBTableColumn tc1 = new HBTableColumn("<html><center>Sales<br>Date</html>", DateTime.class, 67, 2, 50);
    HBTableColumn tc2 = new HBTableColumn("<html><center>Total<br>Transactions</html>", Double.class, 0, 4, 50);
    HBTableColumn tc3 = new HBTableColumn("<html><center>Transaction<br>Count</html>", Integer.class, null, 0, 50);

    HBTableColumn tc4 = new HBTableColumn("<html><center>Sales<br>Total</html>", Double.class, 0, 4, 50);
    HBTableColumn tc5 = new HBTableColumn("<html><center>Sales<br>Count</html>", Integer.class, null, 0, 50);

    HBTableColumn tc6 = new HBTableColumn("<html><center>Refund<br>Total</html>", Double.class, 0, 4, 50);
    HBTableColumn tc7 = new HBTableColumn("<html><center>Refund<br>Count</html>", Integer.class, null, 0, 50);

    HBTableColumn tc8 = new HBTableColumn("<html><center>Void<br>Total</html>", Double.class, 0, 4, 50);
    HBTableColumn tc9 = new HBTableColumn("<html><center>Void<br>Count</html>", Integer.class, null, 0, 50);

    HBTableColumn tc10 = new HBTableColumn("<html><center>Batch<br>Located</html>", HBBoolean.class, null, 0, 50);
    HBTableColumn tc11 = new HBTableColumn("<html><center>Batch<br>Matches</html>", HBBoolean.class, null, 0, 400);

    HBTableColumn tc12 = new HBTableColumn("<html><center>Batch<br>Deposited</html>", DateTime.class, 70, 2, 50);
    HBTableColumn tc13 = new HBTableColumn("<html><center>Deposit<br>Amount</html>", Double.class, null, 4, 50);
    HBTableColumn tc14 = new HBTableColumn("<html><center>Verified</html>", HBBoolean.class, null, 0, 50);
    HBTableColumn tc15 = new HBTableColumn("<html><center>Verified<br>By</html>", HBUser.class, null, 0, 50);
    HBTableColumn tc16 = new HBTableColumn("<html><center>Notes</html>", String.class, null, 2, 50);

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
    data.addColumn(tc15);
    data.addColumn(tc16);

    // tc0 receives the object itself from getV, so it is hidden and marked as the object column.
    tc0.setHidden();
    tc0.setAsObjectColumn();
    data.setFontSize(12);
    // Single selection limits the table to one verification at a time.
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    return data;
  }

  /***************************************************************************
   ** 
   ** Creates a verification from the current row of the result set.
   ** 
   ***************************************************************************/
  public static CreditCardBatchVerification createFromResultSet(ResultSet rs) throws SQLException {
    // Each column is read by name, so the names must match those in getQueryBuilder; dateOfSales
    // is read as a date and dateDeposit as a timestamp.
    int id = rs.getInt("id");
    DateTime dateOfSales = Utils.resultSetGetDateTimeFromDate(rs, "dateOfSales");
    Double totalAmount = Utils.resultSetGetDouble(rs, "totalAmount");
    Integer totalCount = Utils.resultSetGetInteger(rs, "totalCount");
    Double salesAmount = Utils.resultSetGetDouble(rs, "salesAmount");
    Integer salesCount = Utils.resultSetGetInteger(rs, "salesCount");
    Double refundAmount = Utils.resultSetGetDouble(rs, "refundAmount");
    Integer refundCount = Utils.resultSetGetInteger(rs, "refundCount");
    Double voidAmount = Utils.resultSetGetDouble(rs, "voidAmount");
    Integer voidCount = Utils.resultSetGetInteger(rs, "voidCount");
    Integer batchId = Utils.resultSetGetInteger(rs, "batchId");
    DateTime dateDeposit = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateDeposit");
    Double amountDeposit = Utils.resultSetGetDouble(rs, "amountDeposit");
    Boolean verified = Utils.resultSetGetBoolean(rs, "verified");
    Integer userId = Utils.resultSetGetInteger(rs, "userId");
    String notes = Utils.resultSetGetString(rs, "notes");

    return new CreditCardBatchVerification(id, dateOfSales, totalAmount, totalCount, salesAmount, salesCount, refundAmount, refundCount, voidAmount,
        voidCount, batchId, dateDeposit, amountDeposit, verified, userId, notes);
  }

  /***************************************************************************
   ** 
   ** Method for getting variable dateOfSales.
   ** 
   ***************************************************************************/
  public DateTime getDateOfSales() {
    return dateOfSales;
  }

  /***************************************************************************
   ** 
   ** Method for getting variable totalAmount.
   ** 
   ***************************************************************************/
  public Double getTotalAmount() {
    return totalAmount;
  }

  /***************************************************************************
   ** 
   ** Method for getting variable totalCount.
   ** 
   ***************************************************************************/
  public Integer getTotalCount() {
    return totalCount;
  }

  /***************************************************************************
   ** 
   ** Method for getting variable batch Id.
   ** 
   ***************************************************************************/
  public Integer getBatchId() {
    return batchId;
  }

  /***************************************************************************
   ** 
   ** Method for setting Batch Id.
   ** 
   ***************************************************************************/
  public void setBatchId(Integer batchId) {
    // Changes only the id; a batch already cached by getBatch is kept and returned until the
    // object is rebuilt.
    this.batchId = batchId;
  }

  // Cached linked batch.
  private CCPBatchStatus batch = null;

  /***************************************************************************
   ** 
   ** Method for getting variable batch; links a matching batch if none is set.
   ** 
   ***************************************************************************/
  public CCPBatchStatus getBatch(DatabaseAccessLocal db) {

    // Once a batch is cached it is returned without any query; only a null cache leads to a
    // lookup.
    if (batch == null) {

      if (db == null) {
        // A null db falls back to the shared connection from SmokeUtils, which is how getV,
        // batchMatches and getBatchDifferenceString call it.
        db = SmokeUtils.getDB();
      }

      if (batchId != null) {

        // A stored batchId is loaded directly; if that lookup returns null, the next call tries
        // again.
        batch = db.creditCardBatchGetById(batchId);

      }
      else {

        // The first search covers the sales day to fourteen days later, passing this record's
        // totalAmount; exactly one result links it and saves the new batchId, while zero or
        // several leave it unlinked.
        LinkedHashMap<Integer, CCPBatchStatus> batches = db.creditCardBatchGet(getDateOfSales(), getDateOfSales().plusDays(14), getTotalAmount());
        if (batches.size() == 1) {
          CCPBatchStatus b = batches.values().iterator().next();
          setBatch(b);
          updateOrInsert(db);
        }

        // The second search is used only when nothing was linked above, and links a single batch on
        // the sales day.
        batches = db.creditCardBatchGet(getDateOfSales(), Utils.getEndOfDayForDate(getDateOfSales()), null);
        // Example: with no batchId, if the amount search finds two batches and the sales-day
        // search finds one, that single sales-day batch is linked and saved.
        if (batch == null && batches.size() == 1) {
          CCPBatchStatus b = batches.values().iterator().next();
          setBatch(b);
          updateOrInsert(db);
        }

      }

    }

    return batch;
  }

  /***************************************************************************
   ** 
   ** Method for setting variable batch.
   ** 
   ***************************************************************************/
  public void setBatch(CCPBatchStatus b) {
    // b must not be null; id and cached object are set together so batchId and batch stay in step.
    // setBatch itself does not save, and getBatch calls updateOrInsert after it.
    batchId = b.getId();
    batch = b;
  }
}
