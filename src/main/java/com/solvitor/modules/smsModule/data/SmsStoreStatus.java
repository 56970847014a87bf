/*
 * Holds one row of the smsStoreStatus table: a store's SMS permissions, its messages-per-second
 * allotment, its campaign sending progress and its registration identifiers. The row can be
 * written to SQL, read back from a result set and shown in a Swing table. getQueryBuilder names
 * the columns and getPreparedStatement binds the fields in that same order, with the id bound last
 * through the base class; createFromResultSet reads the same columns back. getMetaData defines the
 * table columns and getV supplies one row in that column order, with the object itself in the
 * hidden first column. Most mutators write the row at once through updateOrInsert on the global
 * database access, while the campaign-progress setters change memory only.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import javax.swing.ListSelectionModel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Persistence goes through the base class's updateOrInsert, which relies on the column list from
 * getQueryBuilder and the bindings from getPreparedStatement staying aligned.
 */
public class SmsStoreStatus extends HBObjectDB {

    /**
     * Class.hashCode is an identity hash, so this value can differ between JVM runs; compare it
     * only within one run and never store it.
     */
    public static final int MDI_BASIC = SmsStoreStatus.class.hashCode();
    /**
     * Derived as MDI_BASIC + 1 so the two indexes differ, and getV tells them apart by exact
     * equality.
     */
    public static final int MDI_BASIC_TO_STRING_ONLY = SmsStoreStatus.class.hashCode() +1;

    public static final String TABLE_NAME = "smsStoreStatus";

    private Integer storeId = null;
    private String storeState = null;
    private String storeName = null;
    private boolean allowedSendingMessage = false;
    private boolean allowedSendingCampaign = false;
    /**
     * A new status starts at 1.0 unless a constructor or setter replaces it;
     * toggleAllowSMSCampaign and setCampaignSendingComplete later move it to fixed values.
     */
    private Double mpsAllotted = 1.0;
    private boolean campaignCurrentlySending = false;
    private Integer campaignMessagesCount = null;
    private Integer campaignMessagesSent = null;
    private boolean bwRegistrationComplete = false;
    private Long bwPhoneNumber = null;
    private Integer bwSiteId = null;
    private Integer bwLocationId = null;
    private String bwTCR_CampaignRegistryId = null;
    private String bwTCR_BrandId = null;
    private String toroApiKey = null;
    private Boolean legacyCampaignSent = null;
    private Boolean bulkCellProviderLookupComplete = null;

    /**
     * Builds a status for a store that has no row yet: the id is null, and only the store's id,
     * state and name are copied, so every flag starts false and mpsAllotted starts at 1.0.
     */
    public SmsStoreStatus(Store store){
        super(null);
        this.storeId = store.getId();
        this.storeState = store.getState();
        this.storeName = store.getName();
    }

    /**
     * Carries only the registration fields. storeState, storeName and the permission flags keep
     * their defaults, so writing this object would store those defaults.
     */
    public SmsStoreStatus(Integer storeId, boolean bwRegistrationComplete, Long bwPhoneNumber, Integer bwSiteId, Integer bwLocationId, String bwTCR_CampaignRegistryId, String bwTCR_BrandId){
        super(null);
        this.storeId = storeId;
        this.bwRegistrationComplete = bwRegistrationComplete;
        this.bwPhoneNumber = bwPhoneNumber;
        this.bwSiteId = bwSiteId;
        this.bwLocationId = bwLocationId;
        this.bwTCR_CampaignRegistryId = bwTCR_CampaignRegistryId;
        this.bwTCR_BrandId = bwTCR_BrandId;
    }

    /**
     * Full constructor used by createFromResultSet. The Boolean arguments for the primitive flags
     * are unboxed on the call.
     */
    public SmsStoreStatus(Integer id, Integer storeId, String storeState, String storeName, boolean allowedSendingMessage, boolean allowedSendingCampaign, Double mpsAllotted,
                           boolean campaignCurrentlySending, Integer campaignMessagesCount, Integer campaignMessagesSent, boolean bwRegistrationComplete,
                           Long bwPhoneNumber, Integer bwSiteId, Integer bwLocationId, String bwTCR_CampaignRegistryId, String bwTCR_BrandId, String toroApiKey, Boolean bulkCellProviderLookupComplete, Boolean legacyCampaignSent) {
        super(id);
        this.storeId = storeId;
        this.storeState = storeState;
        this.storeName = storeName;
        this.allowedSendingMessage = allowedSendingMessage;
        this.allowedSendingCampaign = allowedSendingCampaign;
        this.mpsAllotted = mpsAllotted;
        this.campaignCurrentlySending = campaignCurrentlySending;
        this.campaignMessagesCount = campaignMessagesCount;
        this.campaignMessagesSent = campaignMessagesSent;
        this.bwRegistrationComplete = bwRegistrationComplete;
        this.bwPhoneNumber = bwPhoneNumber;
        this.bwSiteId = bwSiteId;
        this.bwLocationId = bwLocationId;
        this.bwTCR_CampaignRegistryId = bwTCR_CampaignRegistryId;
        this.bwTCR_BrandId = bwTCR_BrandId;
        this.toroApiKey = toroApiKey;
        this.bulkCellProviderLookupComplete = bulkCellProviderLookupComplete;
        this.legacyCampaignSent = legacyCampaignSent;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // Each bound value must follow the column order added in getQueryBuilder, or values land
        // in the wrong columns.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        // 2 = delete: only the id is bound
        if(updateOrInsert != 2) {
            // For insert or update, the 18 fields take parameters 1 through 18, and the id then
            // goes to parameter 19.
            Utils.psSetParam(ps, i++, storeId);
            Utils.psSetParam(ps, i++, storeState);
            Utils.psSetParam(ps, i++, storeName);
            Utils.psSetParam(ps, i++, allowedSendingMessage);
            Utils.psSetParam(ps, i++, allowedSendingCampaign);
            Utils.psSetParam(ps, i++, mpsAllotted);
            Utils.psSetParam(ps, i++, campaignCurrentlySending);
            Utils.psSetParam(ps, i++, campaignMessagesCount);
            Utils.psSetParam(ps, i++, campaignMessagesSent);
            Utils.psSetParam(ps, i++, bwRegistrationComplete);
            Utils.psSetParam(ps, i++, bwPhoneNumber);
            Utils.psSetParam(ps, i++, bwSiteId);
            Utils.psSetParam(ps, i++, bwLocationId);
            Utils.psSetParam(ps, i++, bwTCR_CampaignRegistryId);
            Utils.psSetParam(ps, i++, bwTCR_BrandId);
            Utils.psSetParam(ps, i++, toroApiKey);
            Utils.psSetParam(ps, i++, bulkCellProviderLookupComplete);
            Utils.psSetParam(ps, i++, legacyCampaignSent);
        }
        // Binds the id at the current index. For a delete no fields were bound, so i is still 1
        // and the id takes parameter 1, matching the single where column.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        // The column order here is the contract getPreparedStatement and createFromResultSet
        // follow; a new column must be added in all three places.
        QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);

        qb.addColumn("storeId");
        qb.addColumn("storeState");
        qb.addColumn("storeName");
        qb.addColumn("allowedSendingMessage");
        qb.addColumn("allowedSendingCampaign");
        qb.addColumn("mpsAllotted");
        qb.addColumn("campaignCurrentlySending");
        qb.addColumn("campaignMessagesCount");
        qb.addColumn("campaignMessagesSent");
        qb.addColumn("bwRegistrationComplete");
        qb.addColumn("bwPhoneNumber");
        qb.addColumn("bwSiteId");
        qb.addColumn("bwLocationId");
        qb.addColumn("bwTCR_CampaignRegistryId");
        qb.addColumn("bwTCR_BrandId");
        qb.addColumn("toroApiKey");
        qb.addColumn("bulkCellProviderLookupComplete");
        qb.addColumn("legacyCampaignSent");

        // Updates and deletes select the row by its own id, not by storeId.
        qb.addWhereColumn("id");

        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        // Produces 19 values in the exact order of the 19 columns from getMetaData; brand id comes
        // before campaign registry id here, unlike in the SQL column order.
        if(metaDataIndex == MDI_BASIC){
            v.addElement(this);
            v.addElement(storeId);
            // Calling the getter instead of the field means rendering a row with no state may
            // query the store and write this row to the database.
            v.addElement(getStoreState());
            v.addElement(storeName);
            v.addElement(new HBBoolean((this.allowedSendingMessage)));
            v.addElement(new HBBoolean(allowedSendingCampaign));
            v.addElement(mpsAllotted);
            v.addElement(new HBBoolean(campaignCurrentlySending));
            v.addElement(campaignMessagesCount);
            v.addElement(campaignMessagesSent);
            v.addElement(new HBBoolean(bwRegistrationComplete));
            // The raw number is stored as a Long; the table shows the formatted String, which fits
            // the String column type.
            v.addElement(Utils.formatPhoneNumber(bwPhoneNumber));
            v.addElement(bwSiteId);
            v.addElement(bwLocationId);
            v.addElement(bwTCR_BrandId);
            v.addElement(bwTCR_CampaignRegistryId);
            // Shows only whether a key exists, so the key itself never reaches the table.
            v.addElement(new HBBoolean(toroApiKey != null));
            v.addElement(new HBBoolean(bulkCellProviderLookupComplete));
            v.addElement(new HBBoolean(legacyCampaignSent));
        }
        else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
            // Only the object itself is supplied, so the table shows it through toString.
            v.addElement(this);
        }

        return v;
    }

    // Lazily fills in a missing state from the store record and persists it
    private String getStoreState() {
        // The lookup and write happen only when the state is null. If the store is not found, the
        // state stays null and the next call tries again.
        if(storeState == null){
            DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
            Store store = dbG.storeGetById(storeId);
            if(store != null){
                storeState = store.getState();
                // Persists the filled-in state so later loads find it without another store
                // lookup.
                updateOrInsert(dbG);
            }
        }
        return storeState;
    }

    @Override
    public String toString() {
        // Returns the database id, so an unsaved object shows as "null".
        return String.valueOf(id);
    }

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // Column 0 holds the SmsStoreStatus object itself, matching the first element of getV, so
        // a selected row can be mapped back to its object.
        final HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>Id</html>", SmsStoreStatus.class, null, 0, 30);
        final HBTableColumn tc1 = new HBTableColumn("<html><center>Store<br>Id</html>", Integer.class, null, 0, 30);
        final HBTableColumn tc1a = new HBTableColumn("<html><center>Store<br>State</html>", String.class, null, 0, 30);
        final HBTableColumn tc2 = new HBTableColumn("<html><center>Store<br>Name</html>", String.class, null, 2, 200);
        final HBTableColumn tc3 = new HBTableColumn("<html><center>Allowed<br>SMS</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc4 = new HBTableColumn("<html><center>Allowed<br>Campaign</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc5 = new HBTableColumn("<html><center>MPS</html>", Integer.class, null, 0, 50);
        final HBTableColumn tc6 = new HBTableColumn("<html><center>Campaign<br>Currently<br>Sending</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc7 = new HBTableColumn("<html><center>Campaign<br>Messages<br>Count</html>", Integer.class, null, 0, 50);
        final HBTableColumn tc8 = new HBTableColumn("<html><center>Campaign<br>Messages<br>Sent</html>", Integer.class, null, 0, 50);
        final HBTableColumn tc9 = new HBTableColumn("<html><center>BW<br>Registration<br>Complete</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc10 = new HBTableColumn("<html><center>BW<br>Phone<br>Number</html>", String.class, null, 0, 50);
        final HBTableColumn tc11 = new HBTableColumn("<html><center>BW<br>Site<br>Id</html>", Integer.class, null, 0, 50);
        final HBTableColumn tc12 = new HBTableColumn("<html><center>BW<br>Location<br>Id</html>", Integer.class, null, 0, 50);
        final HBTableColumn tc13 = new HBTableColumn("<html><center>BW TCR<br>Brand<br>Id</html>", String.class, null, 0, 50);
        final HBTableColumn tc14 = new HBTableColumn("<html><center>BW TCR<br>Campaign<br>Registry Id</html>", String.class, null, 0, 50);
        final HBTableColumn tc15 = new HBTableColumn("<html><center>Has<br>TORO<br>Api Key</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc16 = new HBTableColumn("<html><center>Bulk Cell<br>Provider<br>Complete</html>", HBBoolean.class, null, 0, 50);
        final HBTableColumn tc17 = new HBTableColumn("<html><center>Legacy<br>Sent</html>", HBBoolean.class, null, 0, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc1a);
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

        // The object column is hidden: it exists for selection, not for display.
        tc0.setHidden();
        tc0.setAsObjectColumn();

        data.setSortable();
        data.setFontSize(12);
        // Single selection means a user acts on one store status at a time.
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    /**
     * Reads the columns named in getQueryBuilder plus the id, by name, so the SELECT must return
     * all of them.
     */
    public static SmsStoreStatus createFromResultSet(ResultSet rs) throws SQLException {
        int id = rs.getInt("id");
        Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
        String storeState = Utils.resultSetGetString(rs, "storeState");
        String storeName = Utils.resultSetGetString(rs, "storeName");
        Boolean allowedSendingMessage = Utils.resultSetGetBoolean(rs, "allowedSendingMessage");
        Boolean allowedSendingCampaign = Utils.resultSetGetBoolean(rs, "allowedSendingCampaign");
        Double mpsAllotted = Utils.resultSetGetDouble(rs, "mpsAllotted");
        Boolean campaignCurrentlySending = Utils.resultSetGetBoolean(rs, "campaignCurrentlySending");
        Integer campaignMessagesCount = Utils.resultSetGetInteger(rs, "campaignMessagesCount");
        Integer campaignMessagesSent = Utils.resultSetGetInteger(rs, "campaignMessagesSent");
        Boolean bwRegistrationComplete = Utils.resultSetGetBoolean(rs, "bwRegistrationComplete");
        Long bwPhoneNumber = Utils.resultSetGetLong(rs, "bwPhoneNumber");
        Integer bwSiteId = Utils.resultSetGetInteger(rs, "bwSiteId");
        Integer bwLocationId = Utils.resultSetGetInteger(rs, "bwLocationId");
        String bwTCR_CampaignRegistryId = Utils.resultSetGetString(rs, "bwTCR_CampaignRegistryId");
        String bwTCR_BrandId = Utils.resultSetGetString(rs, "bwTCR_BrandId");
        String toroApiKey = Utils.resultSetGetString(rs, "toroApiKey");
        Boolean bulkCellProviderLookupComplete = Utils.resultSetGetBoolean(rs, "bulkCellProviderLookupComplete");
        Boolean legacyCampaignSent = Utils.resultSetGetBoolean(rs, "legacyCampaignSent");

        // Argument order must match the full constructor's parameters, which differs from the SQL
        // column order for the last two flags.
        return new SmsStoreStatus(id, storeId, storeState, storeName, allowedSendingMessage, allowedSendingCampaign, mpsAllotted,
                campaignCurrentlySending, campaignMessagesCount, campaignMessagesSent, bwRegistrationComplete,
                bwPhoneNumber, bwSiteId, bwLocationId, bwTCR_CampaignRegistryId, bwTCR_BrandId, toroApiKey, bulkCellProviderLookupComplete, legacyCampaignSent);
    }

    public Integer getStoreId() {
        return this.storeId;
    }

    /**
     * Copies the six registration values from the registered-store record, overwriting whatever
     * was held before, including with nulls.
     */
    public void updateRegistration(SmsRegisteredStore smsRegisteredStore) {

        this.bwRegistrationComplete = smsRegisteredStore.isNumberLinked();
        this.bwPhoneNumber = smsRegisteredStore.getBwPhoneNumber();
        this.bwSiteId = smsRegisteredStore.getBwSiteId();
        this.bwLocationId = smsRegisteredStore.getBwLocationId();
        this.bwTCR_CampaignRegistryId = smsRegisteredStore.getBwCampaignRegistryId();
        this.bwTCR_BrandId = smsRegisteredStore.getBwTCR_BrandId();

        // Saved at once, so the registration change is persisted without a separate call.
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    public boolean isAllowedSendingCampaign() {
        return allowedSendingCampaign;
    }

    public boolean isAllowedSendingMessage() {
        return allowedSendingMessage;
    }

    public boolean isRegistrationComplete() {
        return bwRegistrationComplete;
    }

    public boolean isToroApiKeyAssigned() {
        // Any non-null key counts as assigned; no check is made on its content.
        return toroApiKey != null;
    }

    public String getToroApiKey() {
        return toroApiKey;
    }

    /**
     * Saves immediately; getMPS reads this value back from the table by storeId.
     */
    public void setMPS(double mpsAllotted) {
        this.mpsAllotted = mpsAllotted;
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    public void toggleAllowSMS() {
        allowedSendingMessage = !allowedSendingMessage;
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    /**
     * Flips the campaign permission. With adjustMPS true, enabling sets MPS to 5.0 and disabling
     * sets it to 0.5; with adjustMPS false the current MPS, for example 1.0, is kept.
     */
    public void toggleAllowSMSCampaign(boolean adjustMPS) {
        allowedSendingCampaign = !allowedSendingCampaign;
        if(adjustMPS) {
            if (allowedSendingCampaign) {
                mpsAllotted = 5.0;
            }
            else {
                mpsAllotted = 0.5;
            }
        }
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    public void generateToroApiKey(String code) {
        // A key is generated and saved only when the code matches this literal; any other code
        // does nothing, and a null code throws NullPointerException.
        if(code.equals("22")) {
            toroApiKey = SmokeUtils.generateToroApiKey();
            updateOrInsert(SmokeUtils.getDatabaseGlobal());
        }
    }

    /**
     * Marks sending as started and records the total, but does not persist, so the caller must
     * save the row. campaignMessagesSent is left unchanged.
     */
    public void setCampaignCurrentlySending(Integer messageCount) {
        campaignCurrentlySending = true;
        campaignMessagesCount = messageCount;
    }

    public void legacyCampaignSent(boolean sent) {
        legacyCampaignSent = sent;
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    /**
     * True only once the notification was recorded as sent; a status that never recorded it
     * (null) counts as not sent.
     */
    public boolean isLegacyCampaignSent() {
        return legacyCampaignSent != null && legacyCampaignSent;
    }

    public void bulkCellProviderLookupComplete(boolean bulkCellProviderLookupComplete) {
        this.bulkCellProviderLookupComplete = bulkCellProviderLookupComplete;
        updateOrInsert(SmokeUtils.getDatabaseGlobal());
    }

    /**
     * Reads straight from the table by storeId, so it returns the stored value rather than any
     * unsaved change on an object in memory.
     */
    public static Double getMPS(Integer storeId) {
        return SmokeUtils.getDatabaseGlobal().getDoubleResult("select mpsAllotted from smsStoreStatus where storeId = ?", storeId);
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Sets all three progress fields together without persisting; saving is up to the caller.
     */
    public void setCampaignCurrentlySending(boolean campaignCurrentlySending, Integer campaignMessagesCount, Integer campaignMessagesSent) {
        this.campaignCurrentlySending = campaignCurrentlySending;
        this.campaignMessagesCount = campaignMessagesCount;
        this.campaignMessagesSent = campaignMessagesSent;
    }

    /**
     * Ends a campaign by revoking campaign permission, dropping MPS to 0.5 and clearing progress
     * counts to null, then saves through the given database access instead of the global one.
     */
    public void setCampaignSendingComplete(DatabaseAccessGlobal dbG) {
        this.allowedSendingCampaign = false;
        this.mpsAllotted = 0.5;
        this.campaignCurrentlySending = false;
        this.campaignMessagesCount = null;
        this.campaignMessagesSent = null;
        updateOrInsert(dbG);
    }
}
