/*
 * Records one manual opening of a cash drawer in the drawerstatus table: when it opened, who
 * opened it and why, and, once closed, when it closed and for how many seconds. The short
 * constructor starts a new record and takes the store and station from SmokeUtils; the full
 * constructor rebuilds a stored one. setClosed derives secondsOpen from the open time.
 * getQueryBuilder and getPreparedStatement must list the columns in the same order.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class ManualDrawerOpened extends HBObjectDB {

	public static final int MDI_BASIC = ManualDrawerOpened.class.hashCode();
	public int getBasicMetaDataIndex() { return MDI_BASIC; }
	
	private Timestamp openedTimeStamp = null;
    private Timestamp closedTimeStamp = null;
    private int userId = -1;
    private Long secondsOpen = null;
    private String reason = null;
    private Integer storeId = null;
    private Integer stationId = null;

    /**
     * For a new opening, id stays null, and closedTimeStamp and secondsOpen remain null until
     * setClosed is called.
     */
    public ManualDrawerOpened(Timestamp openedTimeStamp, int userId, String reason) {
    	super(null);
        this.openedTimeStamp = openedTimeStamp;
        this.userId = userId;
        this.reason = reason;
        storeId = SmokeUtils.getStoreId();
        stationId = SmokeUtils.getStationDatabaseId();
    }

    public ManualDrawerOpened(Integer id, Timestamp openedTimeStamp, Timestamp closedTimeStamp, int userId, Long secondsOpen, String reason, Integer storeId, Integer stationId) {
    	super(id);
        this.openedTimeStamp = openedTimeStamp;
        this.closedTimeStamp = closedTimeStamp;
        this.userId = userId;
        this.secondsOpen = secondsOpen;
        this.reason = reason;
        this.storeId = storeId;
        this.stationId = stationId;
    }

    
    public Timestamp getOpenedTime() {
    	return openedTimeStamp;
    }
    
    public String getReason() {
    	return reason;
    }
    
    public int getUserId() {
    	return userId;
    }
    
    public Timestamp getClosedTime() {
    	return closedTimeStamp;
    }
    
    /**
     * Uses the current clock as the close time, then derives the duration. Calling it again moves
     * the close time and recomputes the duration.
     */
    public void setClosed() {
    	closedTimeStamp = new Timestamp(System.currentTimeMillis());
    	calculateSecondsOpened();
    }
    
    private void calculateSecondsOpened() {
    	// Skips the calculation if either time is missing, leaving secondsOpen unchanged. Integer
    	// division drops the remainder: opened at 10:00:00.000 and closed at 10:02:30.900 gives
    	// 150900 ms / 1000 = 150 seconds.
    	if (openedTimeStamp != null && closedTimeStamp != null) {
    		secondsOpen = (closedTimeStamp.getTime() - openedTimeStamp.getTime()) / 1000;
    	}
    }

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
        if (updateOrInsert == 1) {
            ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
        } else if (updateOrInsert == 0) {
        	ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
        }
        // Binds the seven columns at indexes 1 to 7 in getQueryBuilder order; only an update adds
        // the id at index 8 for the WHERE clause.
        int i = 1;
        Utils.psSetParam(ps, i++, openedTimeStamp);
        Utils.psSetParam(ps, i++, closedTimeStamp);
        Utils.psSetParam(ps, i++, secondsOpen);
        // userId is boxed so it goes through the same helper as the other values.
        Utils.psSetParam(ps, i++, Integer.valueOf(userId));
        Utils.psSetParam(ps, i++, reason);
        ps.setInt(i++, storeId);
        ps.setInt(i++, stationId);
        if (updateOrInsert == 1) {
        	 Utils.psSetParam(ps, i++, getId());
        }
       
        return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("drawerstatus");
        qb.addColumn("openedTimeStamp");
        qb.addColumn("closedTimeStamp");
        qb.addColumn("secondsOpen");
        qb.addColumn("userId");
        qb.addColumn("reason");
        qb.addColumn("storeId");
        qb.addColumn("stationId");
        // id is used only as the WHERE column of the update statement.
        qb.setWhereColumn("id");
        return qb;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}
}
