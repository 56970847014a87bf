/*
 * Holds one point-of-sale station's settings: computer name, owning store, station number, cash
 * drawer type, main-station flag, printer names per role, an ordered set of credit card device ids
 * and a share path. It saves them to the "station" table through a query builder whose column
 * order must match the parameter order set in getPreparedStatement. updateOrInsert skips negative
 * ids, rewrites the station's printer rows when given a local database, and then pushes the config
 * through SmokeUtils. The first credit card device id in the set is the default, and device
 * objects are loaded lazily and cached until reset.
 */
package com.solvitor.smoke.pos.data.store.station;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class Station extends HBObjectDB {

    /**
     * The metadata indexes are the class hash code plus 0, 1 and 2, so they differ from each
     * other; toString has no branch for MDI_BASIC_STATION_NAME_AND_COMPUTER_NAME, so that index
     * gets the default "name[computer]" text.
     */
    public static final int
            MDI_BASIC = Station.class.hashCode(),
            MDI_BASIC_STATION_NAME_AND_COMPUTER_NAME = Station.class.hashCode() + 1,
            MDI_BASIC_STATION_ID_STATION_NAME_AND_COMPUTER_NAME = Station.class.hashCode() + 2;

    @Override
    public int getBasicMetaDataIndex() {
        return MDI_BASIC;
    }



    private String computerName = null;
    private Store store = null;
    private String stationName = null;
    private int stationId = -1;
    private String stationDescription = null;
    private boolean mainStation = false;
    private int cashDrawerType = 0;
    private int hidAddressAdjustForUSBCashDrawer = 0;

    private String printerReceipt = null;
    private String printerOnlineOrder = null;
    private String printerMediumLabel = null;
    private String printerSmallLabel = null;
    private String printerHookah = null;
    private String printer8x11 = null;

    /**
     * Insertion order is what matters here: the first element is the default device.
     * getDefaultCCDId, setDefaultCCDId and addCreditCardDevice read this set directly, so it must
     * be non-null before any of them is called.
     */
    private LinkedHashSet<Integer> creditCardDeviceIds = null;

    /**
     * This default only lasts until the constructor runs, because the constructor assigns
     * sharePath unconditionally, even when the argument is null.
     */
    private String sharePath = "c:\\hellasbae\\";

    public Station(Integer id, String computerName, Store store, String stationName,
                   int stationId, String stationDescription, boolean mainStation,
                   LinkedHashSet<Integer> creditCardDeviceIds, String sharePath,
                   int cashDrawerType, int hidAddressAdjustForUSBCashDrawer,

                   String printerReceipt, String printerOnlineOrder,
                   String printerMediumLabel, String printerSmallLabel,
                   String printerHookah, String printer8x11
    ) {
        super(id);
        this.computerName = computerName;
        this.store = store;
        this.stationName = stationName;
        this.stationId = stationId;
        this.stationDescription = stationDescription;
        this.mainStation = mainStation;
        this.creditCardDeviceIds = creditCardDeviceIds;
        this.sharePath = sharePath;
        this.cashDrawerType = cashDrawerType;
        this.hidAddressAdjustForUSBCashDrawer = hidAddressAdjustForUSBCashDrawer;

        this.printerReceipt = printerReceipt;
        this.printerOnlineOrder = printerOnlineOrder;
        this.printerMediumLabel = printerMediumLabel;
        this.printerSmallLabel = printerSmallLabel;
        this.printerHookah = printerHookah;
        this.printer8x11 = printer8x11;
    }

    /**
     * Does nothing until the station has a database id; otherwise it writes the machine's current
     * IP when no address is stored or the stored one differs, so an unchanged address causes no
     * write.
     */
    public void checkIPAddress() {
        if (id != null) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            LOGGER.info("STATION ID TO CHECK IP: " + id);
            StationIPAddress sipa = db.stationIPAddressGet(id);
            String ip = Utils.getIPAddress();
            if (sipa == null || !sipa.getIPAddress().equals(ip)) {
                StationIPAddress sipaUpdated = new StationIPAddress(id, ip);
                sipaUpdated.updateOrInsert(db);
            }
        }
    }

    public String getComputerName() {
        return computerName;
    }

    /**
     * Falls back to the global store and caches it in the field, so later calls, including
     * getStoreId, see that store.
     */
    public Store getStore() {
        if (store == null) {
            store = SmokeUtils.getStore();
        }
        return store;
    }

    /**
     * Reads the field directly, so it returns null if store was never set and getStore has not yet
     * filled it.
     */
    public Integer getStoreId() {
        Integer storeId = null;
        if (store != null) {
            storeId = store.getId();
        }
        return storeId;
    }

    public String getStationName() {
        return stationName;
    }

    public int getStationId() {
        return stationId;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public int getCashDrawerType() {
        return cashDrawerType;
    }

    public String getPrinterMediumLabel() {
        return printerMediumLabel;
    }

    public String getPrinterSmallLabel() {
        return printerSmallLabel;
    }

    public String getPrinterReceipt() {
        return printerReceipt;
    }

    public String getPrinterOnlineOrder() {
        return printerOnlineOrder;
    }

    public String getPrinterHookah() {
        return printerHookah;
    }

    public String getPrinter8x11() {
        return printer8x11;
    }

    public void setPrinterReceipt(String printerReceipt) {
        this.printerReceipt = printerReceipt;
    }

    public void setPrinterOnlineOrder(String printerOnlineOrder) {
        this.printerOnlineOrder = printerOnlineOrder;
    }

    public void setPrinterMediumLabel(String printerMediumLabel) {
        this.printerMediumLabel = printerMediumLabel;
    }

    public void setPrinterSmallLabel(String printerSmallLabel) {
        this.printerSmallLabel = printerSmallLabel;
    }

    public void setPrinterHookah(String printerHookah) {
        this.printerHookah = printerHookah;
    }

    public void setPrinter8x11(String printer8x11) {
        this.printer8x11 = printer8x11;
    }

    public boolean isMainStation() {
        return mainStation;
    }

    public String getStationIdentifyingString() {
        return "Store: " + getStore().getName() + " [id=" + getStore().getId() + "]"
                + " - Station: " + getStationName() + " [id=" + getStationId() + "]"
                + " - Computer Name: " + getComputerName();
    }

    /**
     * The unknown-store line is reached only when both the field and SmokeUtils.getStore() give
     * null.
     */
    public String getStringForIdentifyingStationInTextMessage() {
        String s = "";
        Store store = getStore();
        if (store != null) {
            s += "\nStore: " + getStore().getName() + " [id=" + getStore().getId() + "]";
        } else {
            s += "\nSTORE IS UNKNOWN?!";
        }
        s += "\nStation: " + getStationName() + " [id=" + getStationId() + "]"
                + "\nComputer Name: " + getComputerName()
                + "\nDescription: " + getStationDescription();
        return s;
    }

    /**
     * The row holds only the station object itself, which fills the single object column built in
     * getMetaData.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex) {
        Vector<Object> v = new Vector<>();
        v.add(this);
        return v;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        PreparedStatement ps = null;
        // 1 = update, 0 = insert
        if (updateOrInsert == 1) {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if (updateOrInsert == 0) {
            // The 1 passed here is the value of Statement.RETURN_GENERATED_KEYS, so an insert can
            // report the new id; a mode other than 0 or 1 leaves ps null and the first setter
            // below throws.
            ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), 1);
        }
        // Parameters follow the addColumn order in getQueryBuilder one for one; with ten columns,
        // an update binds the id at index 11 for the where column, and reordering either list
        // alone writes values into the wrong columns.
        int i = 1;
        ps.setString(i++, getComputerName());
        ps.setInt(i++, getStore().getId());
        ps.setString(i++, getStationName());
        ps.setInt(i++, getStationId());
        ps.setString(i++, getStationDescription());
        ps.setInt(i++, getCashDrawerType());
        ps.setInt(i++, getHidAddressAdjustForUSBCashDrawer());
        ps.setBoolean(i++, isMainStation());
        // The device id set and the share path go through Utils.psSetParam instead of typed
        // setters, so any conversion of the set to a column value happens there.
        Utils.psSetParam(ps, i++, creditCardDeviceIds);
        Utils.psSetParam(ps, i++, sharePath);
        if (updateOrInsert == 1) {
            ps.setInt(i++, getId());
        }
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("station");
        qb.addColumn("computerName");
        qb.addColumn("storeId");
        qb.addColumn("stationName");
        qb.addColumn("stationId");
        qb.addColumn("stationDescription");
        qb.addColumn("cashDrawerType");
        qb.addColumn("hidAddressAdjustForUSBCashDrawer");
        qb.addColumn("isMainStationForStore");
        qb.addColumn(DB_FIELD_CREDIT_CARD_DEVICES);
        qb.addColumn("defaultPath");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
        // Negative ids, such as the -1 that setDev assigns, are never written; the caller gets a
        // result carrying that id and two false flags.
        if (id != null && id <= -1) {
            return new HBResults(id, false, false);
        }
        HBResults r = super.updateOrInsert(db);
        if (db instanceof DatabaseAccessLocal) {
            DatabaseAccessLocal dbLocal = (DatabaseAccessLocal) db;
            // Old printer rows for the saved id are deleted before setPrintersForStation writes
            // the current ones, so a removed printer does not linger; this step runs only for a
            // local connector.
            dbLocal.executeUpdateOrDelete("delete from stationprinter where stationid = " + r.getId());
            dbLocal.setPrintersForStation(this);
        }
        // Unlike the printer step, this config refresh runs for every connector type.
        SmokeUtils.updateStationConfig(this);
        return r;
    }

    public static final String DB_FIELD_CREDIT_CARD_DEVICES = "defaultCreditCardDeviceId";

    public int getHidAddressAdjustForUSBCashDrawer() {
        return hidAddressAdjustForUSBCashDrawer;
    }

    public void setHidAddressAdjustForUSBCashDrawer(int hidAddressAdjustForUSBCashDrawer) {
        this.hidAddressAdjustForUSBCashDrawer = hidAddressAdjustForUSBCashDrawer;
    }

    @Override
    public String toString() {
        // Example: with toStringIndex equal to
        // MDI_BASIC_STATION_ID_STATION_NAME_AND_COMPUTER_NAME, id 12 and name "Front", the result
        // is "[12] Front"; a null index falls through to the default format.
        if (toStringIndex != null) {
            if (toStringIndex == MDI_BASIC) {
                return stationName;
            } else if (toStringIndex == MDI_BASIC_STATION_ID_STATION_NAME_AND_COMPUTER_NAME) {
                return "[" + id + "] " + stationName;
            }
        }
        return stationName + "[" + computerName + "]";
    }

    /**
     * Builds a sortable table with one HTML-headed column holding whole Station objects, allowing
     * several stations to be selected at once.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, final int metaDataIndex) {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tcStation = new HBTableColumn("<html><center>Station</html>", Station.class, null, 2, 100);
        tcStation.setAsObjectColumn();
        data.addColumn(tcStation);
        data.setFontSize(12);
        data.setSortable();
        data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return data;
    }

    public String getSharePath() {
        return sharePath;
    }

    public void setSharePath(String sharePathParam) {
        sharePath = sharePathParam;
    }

    /**
     * The drawer type comes from SmokeUtils, not this instance's field. On the main station, the
     * list holds its own id plus every station of type 0 or 1, which can include the main id
     * twice. A non-main station of type 0 or 1 gets null, types 2, 3, 5 and 6 get just their own
     * id, and any other type, for example 4, gets null.
     */
    public ArrayList<Integer> getStationIdsAssociatedWithThisCashDrawer() {
        ArrayList<Integer> stationIds = null;
        int thisStationCashDrawer = SmokeUtils.getCashDrawerType();
        Integer mainStationId = SmokeUtils.getStationIdMain();
        if (mainStationId.equals(id)) {
            stationIds = new ArrayList<>();
            stationIds.add(id);
            LinkedList<Station> stations = SmokeUtils.getDB().stationGetAll();
            // stations of drawer type 0 or 1 are served by the main station's drawer
            for (Station s : stations) {
                if (s.getCashDrawerType() == 0
                        || s.getCashDrawerType() == 1) {
                    stationIds.add(s.getId());
                }
            }

        } else {
            if (thisStationCashDrawer == 0
                    || thisStationCashDrawer == 1) {
                return stationIds;
            } else if (thisStationCashDrawer == 2
                    || thisStationCashDrawer == 3
                    || thisStationCashDrawer == 6
                    || thisStationCashDrawer == 5) {
                stationIds = new ArrayList<>();
                stationIds.add(id);
            }
        }
        return stationIds;
    }

    public void setMainStation(boolean mainStation) {
        this.mainStation = mainStation;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public void setCashDrawerType(int cashDrawerType) {
        this.cashDrawerType = cashDrawerType;
    }

    /**
     * Renames the station and sets id -1, which keeps updateOrInsert from saving it. Drawer type 5
     * makes a non-main station list only itself in getStationIdsAssociatedWithThisCashDrawer. The
     * main flag is cleared unless ConstantsForDevelopment.ACT_LIKE_MAIN_STATION is set.
     */
    public void setDev() {
        stationName += " [DEV]";
        stationId = -1;
        setCashDrawerType(5);
        setId(-1);
        setComputerName(Utils.getComputerName());
        if (!ConstantsForDevelopment.ACT_LIKE_MAIN_STATION) {
            setMainStation(false);
        }
    }

    /**
     * Overwrites all six printer fields from the database, discarding any values set through the
     * setters. The medium and small label printers are read under the "printer_box_label" and
     * "printer_stick_label" keys.
     */
    public void reloadPrinters() {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        this.printerReceipt = db.getPrinter(id, "printer_receipt");
        this.printerOnlineOrder = db.getPrinter(id, "printer_online_order");
        this.printerMediumLabel = db.getPrinter(id, "printer_box_label");
        this.printerSmallLabel = db.getPrinter(id, "printer_stick_label");
        this.printerHookah = db.getPrinter(id, "printer_hookah");
        this.printer8x11 = db.getPrinter(id, "printer_8x11");
    }

    public LinkedHashSet<Integer> getCreditCardDeviceIds() {
        return creditCardDeviceIds;
    }

    public void setCreditCardDeviceIds(LinkedHashSet<Integer> creditCardDeviceIds) {
        this.creditCardDeviceIds = creditCardDeviceIds;
    }

    /**
     * Builds a new set with the given id first; addAll ignores a repeat of that id, so an existing
     * id moves to the front, for example {4, 7, 9} with 7 becomes {7, 4, 9}.
     */
    public void setDefaultCCDId(Integer id) {
        LinkedHashSet<Integer> withNewDefault = new LinkedHashSet<>();
        withNewDefault.add(id);
        withNewDefault.addAll(creditCardDeviceIds);
        creditCardDeviceIds = withNewDefault;
    }

    /**
     * Returns the first id in iteration order, which setDefaultCCDId keeps as the default, or null
     * for an empty set.
     */
    public Integer getDefaultCCDId() {
        if (creditCardDeviceIds.size() > 0) {
            return creditCardDeviceIds.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Cache for getCreditCardDevices; null means not yet loaded, and resetCreditCardDevices sets
     * it back to null.
     */
    LinkedList<CreditCardDevice> ccDevices = null;

    /**
     * Loads devices for the card-present account, filtered by this station's id set, once, and
     * reuses the list until resetCreditCardDevices clears it.
     */
    public LinkedList<CreditCardDevice> getCreditCardDevices() {
        if (ccDevices == null) {
            ccDevices = SmokeUtils.getDB().creditCardDevicesGet(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, true, creditCardDeviceIds);
        }
        return ccDevices;
    }

    public void resetCreditCardDevices() {
        ccDevices = null;
    }

    /**
     * Takes the first device in the loaded list instead of looking up getDefaultCCDId, and returns
     * null when the list is empty.
     */
    public CreditCardDevice getDefaultCCD() {
        CreditCardDevice ccd = null;
        LinkedList<CreditCardDevice> ccds = getCreditCardDevices();
        if (ccds.size() > 0) {
            ccd = ccds.get(0);
        }
        return ccd;
    }

    /**
     * Without makeDefault, an id already in the set keeps its position. The order matters: the set
     * is changed first, then saved, which also rewrites printers and the config. The global
     * station is then reset, and the device cache is cleared so the next call reloads.
     */
    public void addCreditCardDevice(CreditCardDevice ccd, boolean makeDefault) {
        if (makeDefault) {
            setDefaultCCDId(ccd.getId());
        } else {
            creditCardDeviceIds.add(ccd.getId());
        }
        this.updateOrInsert(SmokeUtils.getDB());
        SmokeUtils.resetStation();
        resetCreditCardDevices();
    }

}
