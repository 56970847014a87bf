/*
 * Read-only record of one module row: its names, invoice prefix, description, active flag and a
 * map of sub-modules. It is shown in a Swing table through the HBObjectDB metadata hooks.
 * createFromResultSet reads the columns and then asks the database for the sub-modules with the
 * same id, so loading each module makes one more lookup. getPreparedStatement and getQueryBuilder
 * both return null, so this type provides no statement for writing itself back. The table has a
 * single object column, which renders the module through toString.
 */
package com.solvitor.modules;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class Module extends HBObjectDB
{
    /**
     * These indexes come from the class's runtime hash code, and the sub-modules index is that
     * value plus one. They only tell metadata layouts apart within a running program and are not
     * fixed numbers to store.
     */
    public static final int MDI_BASIC = Module.class.hashCode();
    public static final int MDI_BASIC_SUB_MODULES = Module.class.hashCode() + 1;
    private String moduleName = null;
    private String moduleDisplayName = null;
    private String invoicePrefix = null;
    private String description = null;
    private boolean active = false;
    
    /**
     * The constructor overwrites this with the map it is given. That map is held by reference, so
     * later changes made by the caller show up here.
     */
    private HashMap<Integer,Module> subModules = new HashMap<>();
    
    public Module(Integer id, String moduleName, String moduleDisplayName, String invoicePrefix, String description, boolean active, HashMap<Integer, Module> temp)
    {   super(id);
        this.moduleName = moduleName;
        this.moduleDisplayName = moduleDisplayName;
        this.invoicePrefix = invoicePrefix;
        this.description = description;
        this.active = active;
        this.subModules = temp;
    }

    public String getModuleName()
    {   return moduleName;
    }

    public String getModuleDisplayName()
    {   return moduleDisplayName;
    }

    public String getInvoicePrefix()
    {   return invoicePrefix;
    }

    public String getDescription()
    {   return description;
    }

    public boolean isActive()
    {   return active;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {   return null;
    }

    @Override
    public QueryBuilderNew getQueryBuilder()
    {   return null;
    }

    @Override
    public int getBasicMetaDataIndex()
    {   return MDI_BASIC;
    }

    public static Module createFromResultSet(DatabaseAccessGlobal db, ResultSet rs) throws SQLException
    {   Integer id = Utils.resultSetGetInteger(rs, "id");
        String moduleName = Utils.resultSetGetString(rs, "moduleName");
        String moduleDisplayName = Utils.resultSetGetString(rs, "moduleDisplayName");
        String invoicePrefix = Utils.resultSetGetString(rs, "invoicePrefix");
        String description = Utils.resultSetGetString(rs, "description");
        boolean active = Utils.resultSetGetBoolean(rs, "active");
        // One extra database call per module row, using the id just read.
        HashMap<Integer,Module> subModules = db.getSubModules(id);
        return new Module(id, moduleName, moduleDisplayName, invoicePrefix, description, active,subModules);
    }

    public HashMap<Integer, Module> getSubModules()
    {   return subModules;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {   Vector<Object> v = new Vector<>();
        // Every metadata index gives the same single cell, the module itself, which matches the
        // one object column in getMetaData.
        v.add(this);
        return v;
    }
    
    
    /**
     * This type holds no pricing, so it always reports "UNKNOWN".
     */
    public String getModuleFees()
    {   return "UNKNOWN";
    }
    
    /**
     * For example, id 7 with display name "Payroll" gives "[7] Payroll".
     */
    public String toString()
    {   return "[" + id + "] " + moduleDisplayName;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {   HBTableMetaData data = new HBTableMetaData(user,callback, metaDataIndex);
        // The column is typed as Module and marked as an object column, so the cell holds the
        // Module itself and displays its toString text.
        HBTableColumn t0 = new HBTableColumn("<html><center>Module</html>",Module.class,null,SwingConstants.LEFT,200);
        data.addColumn(t0);
        t0.setAsObjectColumn();
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return data;
    }
}
