/*
 * A store's subscription to one module, stored in the moduleForStore table and listed in a Swing
 * table. It holds a status code, store and module ids, start and expiration dates, notes and an
 * active flag. getQueryBuilder lists the columns in the same order in which getPreparedStatement
 * binds them, and the id is the where column bound last, so the two methods must change together.
 * A null active value read from the database sends a text message to support and is treated as
 * false. Row colour asks ModuleFactory whether the module may be used: green if it may, red
 * otherwise.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.SmokeUtils;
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
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class ModuleForStore extends HBObjectDB
{
    public static final int MDI_BASIC = ModuleForStore.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = ModuleForStore.class.hashCode() + 1;
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_REQUEST_TURN_ON = 2;
    public static final int STATUS_REQUEST_SHUT_OFF = 3;
    public static final int STATUS_AGREEMENT_NOT_ACCEPTED = 4;
    /**
     * This array is indexed by the status constants above, so its order must stay in line with the
     * values 0 to 4.
     */
    public static final String[] STATUS = new String[]{"Inactive","Active","Turn On Request","Turn Off Request","Agreement Not Accepted"};
    private Integer status = null;
    private Integer storeId = null;
    private Integer moduleId = null;
    private DateTime startDate = null;
    private DateTime expirationDate = null;
    private String notes = null;
    private boolean active = false;

    public ModuleForStore(Integer id, Integer status, Integer storeId, Integer moduleId, DateTime startDate, DateTime expirationDate, String notes,Boolean active)
    {   super(id);
        this.status = status;
        this.storeId = storeId;
        this.moduleId = moduleId;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.notes = notes;
        
        // Only callers passing a boxed null reach this branch. The copy constructor always passes
        // a plain boolean.
        if ( active == null )
        {   SmokeUtils.sendTextMessageToSupport("ACTIVE IS NULL FOR MODULE", "ACTIVE IS NULL FOR MODULE\r\nStore: " + SmokeUtils.getStore().getName() + " [" + SmokeUtils.getStoreId() + "]\r\nModule: " + moduleId);
            this.active = false;
        }
        else
        {   this.active = active;
        }
    }

    /**
     * Copies another record's status, store, dates, notes and active flag onto a different module
     * id, leaving the id null.
     */
    public ModuleForStore(Integer moduleId,ModuleForStore mfs)
    {   this(null, mfs.getStatus(),mfs.getStoreId(),moduleId,mfs.getStartDate(),mfs.getExpirationDate(),mfs.getNotes(),mfs.isActive());
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {   PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // When updateOrInsert is 2, the seven column values are skipped and the id is bound at
        // parameter 1. Otherwise the id is bound at parameter 8, after the columns.
        if ( updateOrInsert != 2 )
        {   Utils.psSetParam(ps, i++, status);
            Utils.psSetParam(ps, i++, storeId);
            Utils.psSetParam(ps, i++, moduleId);
            Utils.psSetParamAsTimestamp(ps, i++, startDate);
            Utils.psSetParamAsTimestamp(ps, i++, expirationDate);
            Utils.psSetParam(ps, i++, notes);
            Utils.psSetParam(ps, i++, active);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder()
    {   QueryBuilderNew qb = new QueryBuilderNew("moduleForStore");
        qb.addColumn("status");
        qb.addColumn("storeId");
        qb.addColumn("moduleId");
        qb.addColumn("startDate");
        qb.addColumn("expirationDate");
        qb.addColumn("notes");
        qb.addColumn("active");
        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {   Vector<Object> v = new Vector<>();
        // MDI_BASIC gives two cells, matching the two columns in getMetaData.
        // MDI_BASIC_TO_STRING_ONLY gives only the object, and any other index gives an empty
        // vector.
        if ( metaDataIndex == MDI_BASIC )
        {   v.addElement(this);
            v.addElement(getStatusString());
        }
        else if ( metaDataIndex == MDI_BASIC_TO_STRING_ONLY )
        {   v.addElement(this);
        }
        return v;
    }

    private Object getStatusString()
    {   String s = "UNKNOWN";
        // A null, negative, or 5-and-above status shows "UNKNOWN". For example, status 2 shows
        // "Turn On Request".
        if ( status != null && status > -1 && status < STATUS.length )
        {   s = STATUS[status]; 
        }
        return s;
    }

    public String toString()
    {   return getName();
    }
    /**
     * For module 3 this gives "[3] " followed by the name ModuleFactory returns for that id.
     */
    public String getName()
    {   return "[" + moduleId + "] " + ModuleFactory.getModuleName(moduleId);
    }
    public int getBasicMetaDataIndex()
    {   return MDI_BASIC;
    }
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {   HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        HBTableColumn tc0 = new HBTableColumn("<html><center>Module Name</html>",ModuleForStore.class,null,SwingConstants.LEFT,300);
        HBTableColumn tc1 = new HBTableColumn("<html><center>Status</html>",String.class,null,SwingConstants.CENTER,50);
        data.addColumn(tc0);
        data.addColumn(tc1);
        tc0.setAsObjectColumn();
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }

    public static ModuleForStore createFromResultSet(ResultSet rs) throws SQLException
    {   int id = rs.getInt("id");
        Integer status = Utils.resultSetGetInteger(rs, "status");
        Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
        Integer moduleId = Utils.resultSetGetInteger(rs, "moduleId");
        DateTime startDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "startDate");
        DateTime expirationDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "expirationDate");
        String notes = Utils.resultSetGetString(rs, "notes");
        Boolean active = Utils.resultSetGetBoolean(rs, "active");
        return new ModuleForStore(id, status, storeId, moduleId,startDate,expirationDate,notes,active);
    }

    public Integer getStatus()
    {   return status;
    }

    public Integer getStoreId()
    {   return storeId;
    }

    public Integer getModuleId()
    {   return moduleId;
    }

    public DateTime getStartDate()
    {   return startDate;
    }

    public DateTime getExpirationDate()
    {   return expirationDate;
    }

    public String getNotes()
    {   return notes;
    }

    public boolean isActive()
    {   return active;
    }

    public void setStatus(Integer status)
    {   this.status = status;
    }

    public void setStartDate(DateTime startDate)
    {   this.startDate = startDate;
    }

    public void setExpirationDate(DateTime expirationDate)
    {   this.expirationDate = expirationDate;
    }

    public void setNotes(String notes)
    {   this.notes = notes;
    }

    public void setActive(boolean active)
    {   this.active = active;
    }

    @Override
    public boolean makeBackgroundRed()
    {
        // Red is always the exact opposite of green, so every row gets exactly one of the two
        // colours.
        return !makeBackgroundGreen();
    }
    
    @Override
    public boolean makeBackgroundGreen()
    {   return ModuleFactory.allowModuleToBeUsed(moduleId);
    }

    /**
     * Each call adds the text followed by two <br> tags. If notes is still null, Java's string
     * joining puts "null" at the start.
     */
    public void appendNotes(String notes)
    {   this.notes += notes + "<br><br>";
    }
}
