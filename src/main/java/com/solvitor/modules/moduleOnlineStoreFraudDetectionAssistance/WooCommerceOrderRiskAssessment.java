/*
 * Holds one stored risk assessment of a WooCommerce order: a score and a text for each of nine
 * checks, free notes, and who cleared it and when. Rows are read with createFromResultSet and
 * written through getQueryBuilder plus getPreparedStatement, which must list the same 25 columns
 * in the same order. getMetaData and getV describe the same data as a 21-column Swing table.
 * Callers reach the checks by id 1 to 9 through getRiskAssessment, getRiskNotes and getToolTip.
 * The IP check is filled lazily: reading its score, its text or the total risk may look up the
 * order, query IP information and save the row, and appendNote, setCleared and
 * updateIpAddressInformation also save the row at once.
 */
package com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance;

import com.solvitor.modules.IPAddressInformationModule.IPAddressInformation;
import com.solvitor.modules.IPAddressInformationModule.IPAddressInformationModule;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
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

public class WooCommerceOrderRiskAssessment extends HBObjectDB {
    /**
     * Identity hash of the Class object, so the number can differ between runs; it only works as
     * an in-process layout key for getV and getMetaData and should not be stored.
     */
    public static final int MDI_BASIC = WooCommerceOrderRiskAssessment.class.hashCode();
    /**
     * Second layout key, one above MDI_BASIC, for which getV yields only the object itself.
     */
    public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
    
    /**
     * Not a column: getQueryBuilder and createFromResultSet skip it, so it starts null on every
     * instance and is computed once by getTotalRisk unless setTotalRisk replaces it.
     */
    private Double totalRisk = null;

    /**
     * Database id of the order; checkIP uses it to load the order, and it is passed on to the IP
     * lookup.
     */
    private Integer wooCommerceOrderId = null;
    /**
     * Each check keeps a Double score and a String text. A null score makes getRiskAssessment fall
     * back to getValueIfNull, and a null text makes getRiskNotes return an error marker.
     */
    private Double riskAVS = null;
    private String riskAVSValue = null;
    private Double riskAddressesMatch = null;
    private String riskAddressesMatchValue = null;
    /**
     * Extra text for check 2, stored and loaded but left out of the table row; it is reached only
     * as that check's tooltip.
     */
    private String riskAddressesMatchAddOnReason = null;
    private Double riskNameMatch = null;
    private String riskNameMatchValue = null;
    private Double riskIdVerification = null;
    private String riskIdVerificationValue = null;
    private Double riskShippingMethod = null;
    private String riskShippingMethodValue = null;
    private Double riskOrderCount = null;
    private String riskOrderCountValue = null;
    private Double riskItemsInTransaction = null;
    private String riskItemsInTransactionValue = null;
    private Double riskCustomerIpAddress = null;
    private String riskCustomerIpAddressValue = null;
    private Double riskWooCommerceAntiFraudScore = null;
    private String riskWooCommerceAntiFraudScoreValue = null;
    /**
     * Tooltip text for check 9, likewise stored but not shown as a table column.
     */
    private String riskWooCommerceAntiFraudScoreTooltip = null;
    private String notes = null;

    /**
     * Set together with notesCleared and dateCleared, only by setCleared.
     */
    private Integer userIdCleared = null;
    private String notesCleared = null;
    /**
     * Holds the moment setCleared ran and is written to the database as a timestamp.
     */
    private DateTime dateCleared = null;

    /**
     * Takes every stored column in table order after the id. totalRisk is left null, so the first
     * getTotalRisk computes it.
     */
    public WooCommerceOrderRiskAssessment(Integer id,
            Integer wooCommerceOrderId,
            Double riskAVS,
            String riskAVSValue,
            Double riskAddressesMatch,
            String riskAddressesMatchValue,
            String riskAddressesMatchAddOnReason,
            Double riskNameMatch,
            String riskNameMatchValue,
            Double riskIdVerification,
            String riskIdVerificationValue,
            Double riskShippingMethod,
            String riskShippingMethodValue,
            Double riskOrderCount,
            String riskOrderCountValue,
            Double riskItemsInTransaction,
            String riskItemsInTransactionValue,
            Double riskCustomerIpAddress,
            String riskCustomerIpAddressValue,
            Double riskWooCommerceAntiFraudScore,
            String riskWooCommerceAntiFraudScoreValue,
            String riskWooCommerceAntiFraudScoreTooltip,
            String notes,
            Integer userIdCleared,
            String notesCleared,
            DateTime dateCleared) {

        super(id);
        
        this.wooCommerceOrderId = wooCommerceOrderId;
        this.riskAVS = riskAVS;
        this.riskAVSValue = riskAVSValue;

        this.riskAddressesMatch = riskAddressesMatch;
        this.riskAddressesMatchValue = riskAddressesMatchValue;
        this.riskAddressesMatchAddOnReason = riskAddressesMatchAddOnReason;

        this.riskNameMatch = riskNameMatch;
        this.riskNameMatchValue = riskNameMatchValue;

        this.riskIdVerification = riskIdVerification;
        this.riskIdVerificationValue = riskIdVerificationValue;

        this.riskShippingMethod = riskShippingMethod;
        this.riskShippingMethodValue = riskShippingMethodValue;

        this.riskOrderCount = riskOrderCount;
        this.riskOrderCountValue = riskOrderCountValue;

        this.riskItemsInTransaction = riskItemsInTransaction;
        this.riskItemsInTransactionValue = riskItemsInTransactionValue;

        this.riskCustomerIpAddress = riskCustomerIpAddress;
        this.riskCustomerIpAddressValue = riskCustomerIpAddressValue;

        this.riskWooCommerceAntiFraudScore = riskWooCommerceAntiFraudScore;
        this.riskWooCommerceAntiFraudScoreValue = riskWooCommerceAntiFraudScoreValue;
        this.riskWooCommerceAntiFraudScoreTooltip = riskWooCommerceAntiFraudScoreTooltip;

        this.notes = notes;

        this.userIdCleared = userIdCleared;
        this.notesCleared = notesCleared;
        this.dateCleared = dateCleared;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int paramIndex = 1;

        if (updateOrInsert != 2) {
            Utils.psSetParam(ps, paramIndex++, wooCommerceOrderId);
            Utils.psSetParam(ps, paramIndex++, riskAVS);
            Utils.psSetParam(ps, paramIndex++, riskAVSValue);
            Utils.psSetParam(ps, paramIndex++, riskAddressesMatch);
            Utils.psSetParam(ps, paramIndex++, riskAddressesMatchValue);
            Utils.psSetParam(ps, paramIndex++, riskAddressesMatchAddOnReason);
            Utils.psSetParam(ps, paramIndex++, riskNameMatch);
            Utils.psSetParam(ps, paramIndex++, riskNameMatchValue);
            Utils.psSetParam(ps, paramIndex++, riskIdVerification);
            Utils.psSetParam(ps, paramIndex++, riskIdVerificationValue);
            Utils.psSetParam(ps, paramIndex++, riskShippingMethod);
            Utils.psSetParam(ps, paramIndex++, riskShippingMethodValue);
            Utils.psSetParam(ps, paramIndex++, riskOrderCount);
            Utils.psSetParam(ps, paramIndex++, riskOrderCountValue);
            Utils.psSetParam(ps, paramIndex++, riskItemsInTransaction);
            Utils.psSetParam(ps, paramIndex++, riskItemsInTransactionValue);
            Utils.psSetParam(ps, paramIndex++, riskCustomerIpAddress);
            Utils.psSetParam(ps, paramIndex++, riskCustomerIpAddressValue);
            Utils.psSetParam(ps, paramIndex++, riskWooCommerceAntiFraudScore);
            Utils.psSetParam(ps, paramIndex++, riskWooCommerceAntiFraudScoreValue);
            Utils.psSetParam(ps, paramIndex++, riskWooCommerceAntiFraudScoreTooltip);
            Utils.psSetParam(ps, paramIndex++, notes);
            Utils.psSetParam(ps, paramIndex++, userIdCleared);
            Utils.psSetParam(ps, paramIndex++, notesCleared);
            // dateCleared is the 25th value, so in modes other than 2 the id lands at index 26.
            Utils.psSetParamAsTimestamp(ps, paramIndex++, dateCleared);
        }

        super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("woocommerceorderriskassessment");

        qb.addColumn("wooCommerceOrderId");
        qb.addColumn("riskAVS");
        qb.addColumn("riskAVSValue");
        qb.addColumn("riskAddressesMatch");
        qb.addColumn("riskAddressesMatchValue");
        qb.addColumn("riskAddressesMatchAddOnReason");
        qb.addColumn("riskNameMatch");
        qb.addColumn("riskNameMatchValue");
        qb.addColumn("riskIdVerification");
        qb.addColumn("riskIdVerificationValue");
        qb.addColumn("riskShippingMethod");
        qb.addColumn("riskShippingMethodValue");
        qb.addColumn("riskOrderCount");
        qb.addColumn("riskOrderCountValue");
        qb.addColumn("riskItemsInTransaction");
        qb.addColumn("riskItemsInTransactionValue");
        qb.addColumn("riskCustomerIpAddress");
        qb.addColumn("riskCustomerIpAddressValue");
        qb.addColumn("riskWooCommerceAntiFraudScore");
        qb.addColumn("riskWooCommerceAntiFraudScoreValue");
        qb.addColumn("riskWooCommerceAntiFraudScoreTooltip");
        qb.addColumn("notes");
        qb.addColumn("userIdCleared");
        qb.addColumn("notesCleared");
        qb.addColumn("dateCleared");

        qb.addWhereColumn("id");

        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<Object>();

        if (metaDataIndex == MDI_BASIC) {
            // The object itself fills the Id column, which getMetaData marks as the object column
            // and which displays through toString.
            v.addElement(this);
            v.addElement(wooCommerceOrderId);
            v.addElement(riskAVS);
            v.addElement(riskAVSValue);
            // riskAddressesMatchAddOnReason, notes and the cleared fields are not part of the row;
            // the add-on reason shows only through getToolTip.
            v.addElement(riskAddressesMatch);
            v.addElement(riskAddressesMatchValue);
            v.addElement(riskNameMatch);
            v.addElement(riskNameMatchValue);
            v.addElement(riskIdVerification);
            v.addElement(riskIdVerificationValue);
            v.addElement(riskShippingMethod);
            v.addElement(riskShippingMethodValue);
            v.addElement(riskOrderCount);
            v.addElement(riskOrderCountValue);
            v.addElement(riskItemsInTransaction);
            v.addElement(riskItemsInTransactionValue);
            v.addElement(riskCustomerIpAddress);
            v.addElement(riskCustomerIpAddressValue);
            v.addElement(riskWooCommerceAntiFraudScore);
            v.addElement(riskWooCommerceAntiFraudScoreValue);
            v.addElement(riskWooCommerceAntiFraudScoreTooltip);
        } else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            v.addElement(this);
        }

        return v;
    }

    @Override
    public String toString() {
        // Shows just the id, which is what the Id column and the MDI_BASIC_TO_STRING_ONLY layout
        // display.
        return String.valueOf(id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    /**
     * Declares the columns for rows made by getV. The class of each column matches the type getV
     * puts at that position: the assessment itself first, Integer for the order id, Double for
     * scores and String for texts.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>",
                WooCommerceOrderRiskAssessment.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>wooCommerceOrderId</html>", Integer.class,
                        null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>riskAVS</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>riskAVSValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>riskAddressesMatch</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>riskAddressesMatchValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc6 = new HBTableColumn("<html><center>riskNameMatch</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc7 = new HBTableColumn("<html><center>riskNameMatchValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc8 = new HBTableColumn("<html><center>riskIdVerification</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc9 = new HBTableColumn("<html><center>riskIdVerificationValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc10 = new HBTableColumn("<html><center>riskShippingMethod</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc11 = new HBTableColumn("<html><center>riskShippingMethodValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc12 = new HBTableColumn("<html><center>riskOrderCount</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc13 = new HBTableColumn("<html><center>riskOrderCountValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc14 = new HBTableColumn("<html><center>riskItemsInTransaction</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc15 = new HBTableColumn("<html><center>riskItemsInTransactionValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc16 = new HBTableColumn("<html><center>riskCustomerIpAddress</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc17 = new HBTableColumn("<html><center>riskCustomerIpAddressValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc18 = new HBTableColumn("<html><center>riskWooCommerceAntiFraudScore</html>", Double.class,
                        null, 2, 50);
        HBTableColumn tc19 = new HBTableColumn("<html><center>riskWooCommerceAntiFraudScoreValue</html>", String.class,
                null, 2, 50);
        HBTableColumn tc20 = new HBTableColumn("<html><center>riskWooCommerceAntiFraudScoreTooltip</html>", String.class,
                null, 2, 50);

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
        data.addColumn(tc17);
        data.addColumn(tc18);
        data.addColumn(tc19);
        data.addColumn(tc20);

        // Marks the first column as the one holding the row object, which is the element getV puts
        // first.
        tc0.setAsObjectColumn();

        data.setFontSize(12);

        // Only one assessment row can be selected at a time.
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    /**
     * Reads the current row into a new instance, using the same column names as getQueryBuilder.
     * The id comes from getInt, which under JDBC yields 0 for an SQL NULL, while the other columns
     * go through Utils helpers that return wrapper types. totalRisk is not stored, so it stays
     * null until getTotalRisk.
     */
    public static WooCommerceOrderRiskAssessment createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        Integer wooCommerceOrderId = Utils.resultSetGetInteger(rs, "wooCommerceOrderId");
        Double riskAVS = Utils.resultSetGetDouble(rs, "riskAVS");
        String riskAVSValue = Utils.resultSetGetString(rs, "riskAVSValue");
        Double riskAddressesMatch = Utils.resultSetGetDouble(rs, "riskAddressesMatch");
        String riskAddressesMatchValue = Utils.resultSetGetString(rs, "riskAddressesMatchValue");
        String riskAddressesMatchAddOnReason = Utils.resultSetGetString(rs, "riskAddressesMatchAddOnReason");
        Double riskNameMatch = Utils.resultSetGetDouble(rs, "riskNameMatch");
        String riskNameMatchValue = Utils.resultSetGetString(rs, "riskNameMatchValue");
        Double riskIdVerification = Utils.resultSetGetDouble(rs, "riskIdVerification");
        String riskIdVerificationValue = Utils.resultSetGetString(rs, "riskIdVerificationValue");
        Double riskShippingMethod = Utils.resultSetGetDouble(rs, "riskShippingMethod");
        String riskShippingMethodValue = Utils.resultSetGetString(rs, "riskShippingMethodValue");
        Double riskOrderCount = Utils.resultSetGetDouble(rs, "riskOrderCount");
        String riskOrderCountValue = Utils.resultSetGetString(rs, "riskOrderCountValue");
        Double riskItemsInTransaction = Utils.resultSetGetDouble(rs, "riskItemsInTransaction");
        String riskItemsInTransactionValue = Utils.resultSetGetString(rs, "riskItemsInTransactionValue");
        Double riskCustomerIpAddress = Utils.resultSetGetDouble(rs, "riskCustomerIpAddress");
        String riskCustomerIpAddressValue = Utils.resultSetGetString(rs, "riskCustomerIpAddressValue");
        Double riskWooCommerceAntiFraudScore = Utils.resultSetGetDouble(rs, "riskWooCommerceAntiFraudScore");
        String riskWooCommerceAntiFraudScoreValue = Utils.resultSetGetString(rs, "riskWooCommerceAntiFraudScoreValue");
        String riskWooCommerceAntiFraudScoreTooltip = Utils.resultSetGetString(rs, "riskWooCommerceAntiFraudScoreTooltip");
        String notes = Utils.resultSetGetString(rs, "notes");
        Integer userIdCleared = Utils.resultSetGetInteger(rs, "userIdCleared");
        String notesCleared = Utils.resultSetGetString(rs, "notesCleared");
        DateTime dateCleared = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCleared");

        return new WooCommerceOrderRiskAssessment(id, wooCommerceOrderId,
                riskAVS, riskAVSValue,
                riskAddressesMatch, riskAddressesMatchValue, riskAddressesMatchAddOnReason,
                riskNameMatch, riskNameMatchValue,
                riskIdVerification, riskIdVerificationValue,
                riskShippingMethod, riskShippingMethodValue,
                riskOrderCount, riskOrderCountValue,
                riskItemsInTransaction, riskItemsInTransactionValue,
                riskCustomerIpAddress, riskCustomerIpAddressValue,
                riskWooCommerceAntiFraudScore, riskWooCommerceAntiFraudScoreValue, riskWooCommerceAntiFraudScoreTooltip,
                notes,
                userIdCleared, notesCleared, dateCleared);
    }

    public String getRiskAddressesMatchAddOnReason() {
        return riskAddressesMatchAddOnReason;
    }

    /**
     * Runs checkIP first, so a missing IP score is fetched and saved before the module computes
     * the total from this assessment. The result is cached in totalRisk, and later calls return it
     * without recomputing, even after a score changes, until setTotalRisk replaces it.
     */
    public Double getTotalRisk() {
        checkIP();
        
        if(totalRisk == null) {
            totalRisk = OnlineStoreFraudDetectionAssistanceModule.calculatedTotalRisk(this);
        }
        return totalRisk;
    }

    /**
     * Passing null clears the cached total, so the next getTotalRisk computes it again.
     */
    public void setTotalRisk(Double totalRisk) {
        this.totalRisk = totalRisk;
    }

    private void checkIP() {
        // Fills in the IP address risk from the order when it has not been stored yet.
        if(riskCustomerIpAddress == null || riskCustomerIpAddressValue == null) {
            // Runs when either the IP score or its text is missing, and loads the order by its
            // database id to get the customer IP.
            WooCommerceOrder wco = SmokeUtils.getDB().wooCommerceOrderGetByDatabaseId(wooCommerceOrderId);

            // With no order, or no IP on it, nothing changes, so every later call that runs
            // checkIP repeats this lookup.
            if(wco != null && wco.getCustomerIpAddress() != null) {
                try {
                    updateIpAddressInformation(wooCommerceOrderId, wco.getCustomerIpAddress());
                } catch (ExceptionSmokeBasic ex) {
                    // A failed update is only printed, and the calling getter then returns
                    // whatever the fields hold, which may still be null.
                    ex.printStackTrace();
                }
            }
        }
    }

    public Integer getWooCommerceOrderId() {
        return wooCommerceOrderId;
    }

    public Double getRiskAVS() {
        return riskAVS;
    }

    public String getRiskAVSValue() {
        return riskAVSValue;
    }

    public Double getRiskAddressesMatch() {
        return riskAddressesMatch;
    }

    public String getRiskAddressesMatchValue() {
        return riskAddressesMatchValue;
    }

    public Double getRiskNameMatch() {
        return riskNameMatch;
    }

    public String getRiskNameMatchValue() {
        return riskNameMatchValue;
    }

    public Double getRiskIdVerification() {
        return riskIdVerification;
    }

    public String getRiskIdVerificationValue() {
        return riskIdVerificationValue;
    }

    public Double getRiskShippingMethod() {
        return riskShippingMethod;
    }

    public String getRiskShippingMethodValue() {
        return riskShippingMethodValue;
    }

    public Double getRiskOrderCount() {
        return riskOrderCount;
    }

    public String getRiskOrderCountValue() {
        return riskOrderCountValue;
    }

    public Double getRiskItemsInTransaction() {
        return riskItemsInTransaction;
    }

    public String getRiskItemsInTransactionValue() {
        return riskItemsInTransactionValue;
    }

    public Double getRiskWooCommerceAntiFraudScore() {
        return riskWooCommerceAntiFraudScore;
    }

    public String getRiskWooCommerceAntiFraudScoreValue() {
        return riskWooCommerceAntiFraudScoreValue;
    }

    public Double getRiskCustomerIpAddress() {
        // Reading the score may load the order, query IP information and write the row, through
        // checkIP.
        checkIP();
        return riskCustomerIpAddress;
    }

    public String getRiskCustomerIpAddressValue() {
        // Same lazy fill as the score getter, so reading the text alone can also cause a lookup
        // and a save.
        checkIP();
        return riskCustomerIpAddressValue;
    }

    public DateTime getDateCleared() {
        return dateCleared;
    }

    public void updateIpAddressInformation(Integer wcOrderId, String ip) throws ExceptionSmokeBasic {
        // Passes null as the registration flag, so the module decides it.
        updateIpAddressInformation(null, wcOrderId, ip);
    }

    /**
     * Sets the IP check either from a lookup or, when not registered, to a fixed 1.0 with an
     * explanatory text, and saves the row in both cases. A null flag is resolved through the
     * module, and if that also gives null the unregistered branch runs.
     */
    public void updateIpAddressInformation(Boolean registered, Integer wcOrderId, String ip) throws ExceptionSmokeBasic {
        if(registered == null) {
            registered = OnlineStoreFraudDetectionAssistanceModule.isRegistered();
        }

        if (registered != null && registered) {
            KeyValuePair kvp = getIpAddressInformation(wcOrderId, ip);

            // The lookup returns the score as key and the location text as value, so both casts
            // rely on getIpAddressInformation putting a Double and a String there.
            this.riskCustomerIpAddressValue = (String)kvp.getValue();
            this.riskCustomerIpAddress = (Double)kvp.getKey();
        } else {
            this.riskCustomerIpAddress = 1.0;
            this.riskCustomerIpAddressValue = "High Risk due to inability to retrieve IP Address. This is a premium feature.";
        }

        // Saving here means checkIP finds both fields set on later reads and stops looking up.
        updateOrInsert(SmokeUtils.getDB());
    }

    /**
     * Starts from score 1.0 with the text IP Address Unknown, which is returned unchanged when ip
     * is null. Otherwise the score comes from the country risk of the lookup result and the text
     * from its location. When the lookup yields nothing, the score stays 1.0 and the text is the
     * IP followed by a line break and an undetermined-location notice.
     */
    public static KeyValuePair getIpAddressInformation(Integer wcOrderId, String ip) throws ExceptionSmokeBasic {
        KeyValuePair kvp = new KeyValuePair((double)1, "IP Address Unknown");

        if(ip != null) {
            IPAddressInformation ipai = IPAddressInformationModule.check(ip, 1, wcOrderId);
            String location = null;

            if(ipai != null) {
                location = ipai.getLocation();
                kvp.setKey(IPAddressInformationModule.getRiskForCountry(ipai));
            } else {
                location = ip + "<br>   LOCATION UNDETERMINED.";
                kvp.setKey((double)1);
            }

            kvp.setValue(location);
        }

        return kvp;
    }

    /**
     * Adds a timestamped entry under the user's name and saves at once. The first note starts the
     * text, and each later one follows a blank line. Example: with notes a, appending b by user U
     * gives a, CRLF CRLF, then [time] U, CRLF, b. A null user throws, because user.toString() is
     * called.
     */
    public void appendNote(HBUser user, String notes) {
        if(this.notes == null) {
            this.notes = "";
        } else {
            this.notes += "\r\n\r\n";
        }

        this.notes += "[" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()) + "] " + user.toString() + "\r\n" + notes;

        updateOrInsert(SmokeUtils.getDB());
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getUserIdCleared() {
        return userIdCleared;
    }

    /**
     * Records who cleared the assessment, with the given note and the current time, and saves
     * straight away; a second call overwrites all three values.
     */
    public void setCleared(Integer userIdCleared, String notesCleared) {
        this.userIdCleared = userIdCleared;
        this.notesCleared = notesCleared;
        this.dateCleared = new DateTime();
        updateOrInsert(SmokeUtils.getDB());
    }

    public String getNotesCleared() {
        return notesCleared;
    }

    // Check ids: 1 AVS, 2 addresses match, 3 name match, 4 id verification, 5 shipping method,
    // 6 order count, 7 items in transaction, 8 customer IP address, 9 WooCommerce anti-fraud score.
    public Double getValueIfNull(int checkId) {
        Double result = null;

        // Checks 1 to 8 count as full risk 1.0 when no score is stored. Check 9 and any unknown id
        // give null, so callers of getRiskAssessment must handle null.
        if(checkId == 1 ||
           checkId == 2 ||
           checkId == 3 ||
           checkId == 4 ||
           checkId == 5 ||
           checkId == 6 ||
           checkId == 7 ||
           checkId == 8) {

            result = 1.0;
        } else if(checkId == 9) {
            result = null;
        }

        return result;
    }

    /**
     * Picks the score for a check id and substitutes getValueIfNull when it is null. Example: with
     * riskAVS null, check 1 gives 1.0; with the anti-fraud score null, check 9 gives null; id 10
     * gives null. Check 8 goes through the IP getter, so it may trigger a lookup and a save.
     */
    public Double getRiskAssessment(int checkId) {
        Double result = null;

        if(checkId == 1) {
            result = getRiskAVS();
        } else if(checkId == 2) {
            result = getRiskAddressesMatch();
        } else if(checkId == 3) {
            result = getRiskNameMatch();
        } else if(checkId == 4) {
            result = getRiskIdVerification();
        } else if(checkId == 5) {
            result = getRiskShippingMethod();
        } else if(checkId == 6) {
            result = getRiskOrderCount();
        } else if(checkId == 7) {
            result = getRiskItemsInTransaction();
        } else if(checkId == 8) {
            result = getRiskCustomerIpAddress();
        } else if(checkId == 9) {
            result = getRiskWooCommerceAntiFraudScore();
        }

        if(result == null) {
            result = getValueIfNull(checkId);
        }

        return result;
    }

    /**
     * Uses the same id mapping for the text of each check. A missing text or an unknown id yields
     * the fixed marker ERROR RA22 instead of null, and check 8 may trigger the IP lookup.
     */
    public String getRiskNotes(int checkId) {
        String result = null;

        if(checkId == 1) {
            result = getRiskAVSValue();
        } else if(checkId == 2) {
            result = getRiskAddressesMatchValue();
        } else if(checkId == 3) {
            result = getRiskNameMatchValue();
        } else if(checkId == 4) {
            result = getRiskIdVerificationValue();
        } else if(checkId == 5) {
            result = getRiskShippingMethodValue();
        } else if(checkId == 6) {
            result = getRiskOrderCountValue();
        } else if(checkId == 7) {
            result = getRiskItemsInTransactionValue();
        } else if(checkId == 8) {
            result = getRiskCustomerIpAddressValue();
        } else if(checkId == 9) {
            result = getRiskWooCommerceAntiFraudScoreValue();
        }

        if(result == null) {
            result = "ERROR RA22";
        }

        return result;
    }

    /**
     * Only checks 2 and 9 have tooltips. Check 2 shows the addresses-match add-on reason, the
     * billing and shipping addresses it compared. Every other id gives null.
     */
    public String getToolTip(int checkId) {
        String result = null;

        if(checkId == 1) {
            result = null;
        } else if(checkId == 2) {
            result = getRiskAddressesMatchAddOnReason();
        } else if(checkId == 3) {
            result = null;
        } else if(checkId == 4) {
            result = null;
        } else if(checkId == 5) {
            result = null;
        } else if(checkId == 6) {
            result = null;
        } else if(checkId == 7) {
            result = null;
        } else if(checkId == 8) {
            result = null;
        } else if(checkId == 9) {
            result = getWooCommerceAntiFraudScoreTooltip();
        }

        return result;
    }

    /**
     * Private accessor, used only by getToolTip for check 9.
     */
    private String getWooCommerceAntiFraudScoreTooltip() {
        return riskWooCommerceAntiFraudScoreTooltip;
    }
}
