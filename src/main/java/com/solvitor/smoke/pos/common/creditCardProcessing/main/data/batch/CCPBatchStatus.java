/*
 * Represents one card-processing batch tied to a credit card account, both as a row of the
 * creditcardbatch table and as a row in an HB table view. The two short constructors build an
 * object with a null id. The full constructor, used by createFromResultSet, rebuilds a stored row
 * with its totals. Storing relies on getQueryBuilder and getPreparedStatement listing the same
 * thirteen columns in the same order. Display relies on getV returning values in the same order as
 * the columns that getMetaData adds for the same index. The type, status and sequence fields live
 * only in memory.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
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

import org.joda.time.DateTime;

public class CCPBatchStatus extends HBObjectDB {

    /**
     * The three indices are consecutive offsets from the class's identity hash code. They differ
     * from each other within one run, but the hash can change between JVM runs, so the values are
     * not fixed numbers.
     */
    public static int MDI_BASIC = CCPBatchStatus.class.hashCode();
    public static int MDI_BASIC_DETAILED = CCPBatchStatus.class.hashCode() + 1;
    public static final int MDI_BASIC_TO_STRING_ONLY = CCPBatchStatus.class.hashCode() + 2;

    public static final String CLOSING = "closing";
    public static final String OPEN = "open";

    private Integer creditCardAccountId = null; // this is the credit card account this batch is tied to.

    /**
     * Set only through setType, and absent from getQueryBuilder, so it is never stored or read
     * back.
     */
    private String type = null;
    private String batchKey = null;
    private String batchRefNum = null;
    private DateTime dateOpen = null;
    private String status = null; // OPEN or CLOSING
    /**
     * Exposed as "scheduled" by setScheduled, getScheduled and the constructors' scheduled
     * argument, but stored as the dateClosed column.
     */
    private DateTime dateClosed = null;
    private Double totalAmount = null;
    private Integer totalCount = null;
    private Double salesAmount = null;
    private Integer salesCount = null;
    private Double voidAmount = null;
    private Integer voidCount = null;
    private Double refundAmount = null;
    private Integer refundCount = null;
    /**
     * Like type, it is not one of the stored columns.
     */
    private String sequence = null;

    /**
     * Takes the status string as given and leaves all totals null.
     */
    public CCPBatchStatus(Integer creditCardAccountId, String batchKey, DateTime opened, String status, DateTime scheduled) {
        super(null);
        this.creditCardAccountId = creditCardAccountId;
        this.batchKey = batchKey;
        this.dateOpen = opened;
        this.status = status;
        this.dateClosed = scheduled;
    }

    /**
     * A numeric status of 1 maps to OPEN, and any other number maps to CLOSING. A null status
     * throws NullPointerException when it is unboxed for the comparison.
     */
    public CCPBatchStatus(Integer creditCardAccountId, Integer batchNum, String batchKey, DateTime opened, Integer status, DateTime scheduled) {
        super(null);

        this.creditCardAccountId = creditCardAccountId;
        // For example, batchNum 42 becomes the reference string "42".
        this.batchRefNum = String.valueOf(batchNum);
        this.batchKey = batchKey;
        if (opened != null) {
            this.dateOpen = opened;
        }

        if (status == 1) {
            this.status = OPEN;
        } else {
            this.status = CLOSING;
        }

        if (scheduled != null) {
            this.dateClosed = scheduled;
        }


    }

    /**
     * This is the only constructor that passes a real id to the superclass. Type, status and
     * sequence stay null.
     */
    public CCPBatchStatus(Integer id, Integer creditCardAccountId, String batchKey, String batchRefNum, DateTime dateOpen, DateTime dateClosed, Double totalAmount, Integer totalCount, Double salesAmount, Integer salesCount, Double refundAmount, Integer refundCount, Double voidAmount, Integer voidCount) {
        super(id);

        this.creditCardAccountId = creditCardAccountId;
        this.batchKey = batchKey;
        this.batchRefNum = batchRefNum;
        this.dateOpen = dateOpen;
        this.dateClosed = dateClosed;
        this.totalAmount = totalAmount;
        this.totalCount = totalCount;
        this.salesAmount = salesAmount;
        this.salesCount = salesCount;
        this.refundAmount = refundAmount;
        this.refundCount = refundCount;
        this.voidAmount = voidAmount;
        this.voidCount = voidCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBatchKey(String batchKey) {
        this.batchKey = batchKey;
    }

    public void setBatchRefNum(String batchRefNum) {
        this.batchRefNum = batchRefNum;
    }

    /**
     * Writes the dateOpen field.
     */
    public void setOpened(DateTime opened) {
        this.dateOpen = opened;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Writes the dateClosed field.
     */
    public void setScheduled(DateTime scheduled) {
        this.dateClosed = scheduled;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setSalesAmount(Double salesAmount) {
        this.salesAmount = salesAmount;
    }

    public void setSalesCount(Integer salesCount) {
        this.salesCount = salesCount;
    }

    /**
     * The "voids" and "refunds" accessors read and write the voidAmount, voidCount, refundAmount
     * and refundCount fields.
     */
    public void setVoidsAmount(Double voidsAmount) {
        this.voidAmount = voidsAmount;
    }

    public void setVoidsCount(Integer voidsCount) {
        this.voidCount = voidsCount;
    }

    public void setRefundsAmount(Double refundsAmount) {
        this.refundAmount = refundsAmount;
    }

    public void setRefundsCount(Integer refundsCount) {
        this.refundCount = refundsCount;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getType() {
        return type;
    }

    public String getBatchKey() {
        return batchKey;
    }

    public String getBatchRefNum() {
        return batchRefNum;
    }

    public DateTime getOpened() {
        return dateOpen;
    }

    public String getStatus() {
        return status;
    }

    public DateTime getScheduled() {
        return dateClosed;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Double getSalesAmount() {
        return salesAmount;
    }

    public Integer getSalesCount() {
        return salesCount;
    }

    public Double getVoidsAmount() {
        return voidAmount;
    }

    public Integer getVoidsCount() {
        return voidCount;
    }

    public Double getRefundsAmount() {
        return refundAmount;
    }

    public Integer getRefundsCount() {
        return refundCount;
    }

    public String getSequence() {
        return sequence;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();


        if (metaDataIndex == MDI_BASIC) {
            v.add(this);
            v.add(batchKey);
        } else if (metaDataIndex == MDI_BASIC_DETAILED) {
            v.addElement(this);
            v.addElement(dateOpen);
            v.addElement(dateClosed);
            v.addElement(totalAmount);
            v.addElement(totalCount);
            v.addElement(salesAmount);
            v.addElement(salesCount);
            v.addElement(refundAmount);
            v.addElement(refundCount);
            v.addElement(voidAmount);
            v.addElement(voidCount);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }
        return v;
    }

    /**
     * Looks up the account by id on every call, so the display name follows the account's current
     * name.
     */
    @Override
    public String toString() {
        return Processor.getCreditCardAccountById(creditCardAccountId).getName();
    }

    /**
     * Every index starts with the credit card account column. MDI_BASIC then adds only the key
     * column. MDI_BASIC_DETAILED adds ten date and total columns. MDI_BASIC_TO_STRING_ONLY adds
     * nothing more and keeps the default font and selection mode.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tcCCA = new HBTableColumn("<html><center>Credit Card<br>Account</html>", CCPBatchStatus.class, null, 2, 350);
        tcCCA.setAsObjectColumn();
        data.addColumn(tcCCA);



        if (metaDataIndex == MDI_BASIC) {
            HBTableColumn tc = new HBTableColumn("<html><center>Status</html>", String.class, null, 2, 350);
            HBTableColumn tKey = new HBTableColumn("<html><center>Key</html>", String.class, null, 0, 200);
            HBTableColumn tc2 = new HBTableColumn("<html><center>Opened</html>", String.class, null, 0, 50);
            HBTableColumn tc3 = new HBTableColumn("<html><center>Scheduled</html>", String.class, null, 0, 50);
            HBTableColumn tc4 = new HBTableColumn("<html><center>Tran<br>Count</html>", Integer.class, null, 0, 50);
            HBTableColumn tc5 = new HBTableColumn("<html><center>Tran<br>Amount</html>", Double.class, null, 0, 50);


            // Only the key column follows the account column, matching the two values that getV
            // returns for MDI_BASIC.
            data.addColumn(tKey);
            data.setFontSize(20);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            return data;
        } else if (metaDataIndex == MDI_BASIC_DETAILED) {

            // The order from dates to sales, refunds and voids matches the eleven values that getV
            // returns for MDI_BASIC_DETAILED.
            HBTableColumn tc2 = new HBTableColumn("<html><center>Date<br>Opened</html>", DateTime.class, 70, 2, 50);
            HBTableColumn tc3 = new HBTableColumn("<html><center>Date<br>Closed</html>", DateTime.class, 70, 2, 50);

            HBTableColumn tc4 = new HBTableColumn("<html><center>Transaction<br>Total</html>", Double.class, 0, 4, 50);
            HBTableColumn tc5 = new HBTableColumn("<html><center>Transaction<br>Count</html>", Integer.class, null, 0, 50);

            HBTableColumn tc6 = new HBTableColumn("<html><center>Total<br>Sales</html>", Double.class, 0, 4, 50);
            HBTableColumn tc7 = new HBTableColumn("<html><center>Sales<br>Count</html>", Integer.class, null, 0, 50);

            HBTableColumn tc8 = new HBTableColumn("<html><center>Total<br>Refunds</html>", Double.class, 0, 4, 50);
            HBTableColumn tc9 = new HBTableColumn("<html><center>Refund<br>Count</html>", Integer.class, null, 0, 50);

            HBTableColumn tc10 = new HBTableColumn("<html><center>Total<br>Voids</html>", Double.class, 0, 4, 50);
            HBTableColumn tc11 = new HBTableColumn("<html><center>Void<br>Count</html>", Integer.class, null, 0, 50);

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
            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }


        return data;

    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }


    public boolean isOpen() {
        // The constant is compared first, so a null status gives false instead of throwing.
        return CCPBatchStatus.OPEN.equals(status);
    }

    /**
     * Copies the eight totals from the account snapshot, overwriting earlier values. The argument
     * must not be null.
     */
    public void setData(CCPCreditCardAccountTotals ccat) {
        setTotalAmount(ccat.getTotal());
        setTotalCount(ccat.getCountTransactions());
        setSalesAmount(ccat.getSales());
        setSalesCount(ccat.getCountSales());
        setVoidsAmount(ccat.getVoids());
        setVoidsCount(ccat.getCountVoids());
        setRefundsAmount(ccat.getRefunds());
        setRefundsCount(ccat.getCountRefunds());
    }


    @Override
    public void log() {
        LOGGER.info("creditCardAccountId -> " + creditCardAccountId);
        LOGGER.info("type -> " + type);
        LOGGER.info("key -> " + batchKey);
        LOGGER.info("batchRefNum -> " + batchRefNum);
        LOGGER.info("opened -> " + dateOpen);
        LOGGER.info("status -> " + status);
        LOGGER.info("scheduled -> " + dateClosed);
        LOGGER.info("totalAmount -> " + totalAmount);
        LOGGER.info("totalCount -> " + totalCount);
        LOGGER.info("salesAmount -> " + salesAmount);
        LOGGER.info("salesCount -> " + salesCount);
        LOGGER.info("voidsAmount -> " + voidAmount);
        LOGGER.info("voidsCount -> " + voidCount);
        LOGGER.info("refundsAmount -> " + refundAmount);
        LOGGER.info("refundsCount -> " + refundCount);

    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, i++, creditCardAccountId);
            Utils.psSetParam(ps, i++, batchKey);
            Utils.psSetParam(ps, i++, batchRefNum);
            Utils.psSetParamAsTimestamp(ps, i++, dateOpen);
            Utils.psSetParamAsTimestamp(ps, i++, dateClosed);
            Utils.psSetParam(ps, i++, totalAmount);
            Utils.psSetParam(ps, i++, totalCount);
            Utils.psSetParam(ps, i++, salesAmount);
            Utils.psSetParam(ps, i++, salesCount);
            Utils.psSetParam(ps, i++, refundAmount);
            Utils.psSetParam(ps, i++, refundCount);
            Utils.psSetParam(ps, i++, voidAmount);
            Utils.psSetParam(ps, i++, voidCount);
        }

        // the id for the where clause is bound last
        super.setIdToPreparedSet(ps, i++, updateOrInsert);

        return ps;

    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // The column list and its order must match the binding order in getPreparedStatement and
        // the reads in createFromResultSet.
        QueryBuilderNew qb = new QueryBuilderNew("creditcardbatch");

        qb.addColumn("creditCardAccountId");
        qb.addColumn("batchKey");
        qb.addColumn("batchRefNum");
        qb.addColumn("dateOpen");
        qb.addColumn("dateClosed");
        qb.addColumn("totalAmount");
        qb.addColumn("totalCount");
        qb.addColumn("salesAmount");
        qb.addColumn("salesCount");
        qb.addColumn("refundAmount");
        qb.addColumn("refundCount");
        qb.addColumn("voidAmount");
        qb.addColumn("voidCount");

        // Used as the row filter that matches the id bound last in getPreparedStatement.
        qb.addWhereColumn("id");

        return qb;
    }

    public static CCPBatchStatus createFromResultSet(ResultSet rs) throws SQLException {
        // JDBC getInt returns 0 for a SQL NULL, so a missing id becomes 0 rather than null.
        Integer id = rs.getInt("id");

        Integer creditCardAccountId = Utils.resultSetGetInteger(rs, "creditCardAccountId");
        String batchKey = Utils.resultSetGetString(rs, "batchKey");
        String batchRefNum = Utils.resultSetGetString(rs, "batchRefNum");
        DateTime dateOpen = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateOpen");
        DateTime dateClosed = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateClosed");
        Double totalAmount = Utils.resultSetGetDouble(rs, "totalAmount");
        Integer totalCount = Utils.resultSetGetInteger(rs, "totalCount");
        Double salesAmount = Utils.resultSetGetDouble(rs, "salesAmount");
        Integer salesCount = Utils.resultSetGetInteger(rs, "salesCount");
        Double refundAmount = Utils.resultSetGetDouble(rs, "refundAmount");
        Integer refundCount = Utils.resultSetGetInteger(rs, "refundCount");
        Double voidAmount = Utils.resultSetGetDouble(rs, "voidAmount");
        Integer voidCount = Utils.resultSetGetInteger(rs, "voidCount");

        // The arguments must keep refunds before voids to fit the full constructor's parameter
        // order.
        return new CCPBatchStatus(id, creditCardAccountId, batchKey, batchRefNum, dateOpen, dateClosed, totalAmount, totalCount, salesAmount, salesCount, refundAmount, refundCount, voidAmount, voidCount);
    }

}
