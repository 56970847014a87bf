/*
 * Models one CRM priority row from the crmPriority table: a name, display order, active and
 * default flags, and optional background and foreground colours kept both as RGB integers and as
 * Color objects. createFromResultSet builds instances from query rows. getPreparedStatement binds
 * values in the same order that getQueryBuilder lists its columns, so the two must change
 * together. A static map keyed by id caches every priority from the global database: get and
 * getPriorityId fill it on first use, and getDefault always reloads it. Instances show in tables
 * as a single object column and sort by display order, then by name.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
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

public class CRMPriority extends HBObjectDB implements Comparable<CRMPriority>
{
   /**
    * Both indexes come from the class's identity hash code, so they differ between runs; compare
    * them only within one run and never store them.
    */
   public static final int MDI_BASIC = CRMPriority.class.hashCode();
   public static final int MDI_BASIC_TO_STRING_ONLY = CRMPriority.class.hashCode() + 1;
   public static final int ID_ON_FIRE = 5;
   
   private String priority = null;
   private Integer displayOrder = 0;
   private boolean active = true;
   private boolean defaultOption = false;
   private Color backgroundColor = null;
   private Color foregroundColor = null;
   private Integer backgroundRGB = null;
   private Integer foregroundRGB = null;
   
   /**
    * A null RGB leaves its Color null; otherwise new Color(int) reads the low 24 bits as opaque
    * RGB, so 0xFF0000 becomes opaque red.
    */
   public CRMPriority(Integer id, String priority, Integer displayOrder, boolean active, boolean defaultOption,
            Integer backgroundRGB, Integer foregroundRGB)
   {
      super(id);
      this.priority = priority;
      this.displayOrder = displayOrder;
      this.active = active;
      this.defaultOption = defaultOption;
      this.backgroundRGB = backgroundRGB;
      if (this.backgroundRGB != null)
         this.backgroundColor = new Color(this.backgroundRGB);
      this.foregroundRGB = foregroundRGB;
      if (this.foregroundRGB != null)
         this.foregroundColor = new Color(this.foregroundRGB);
   }
   
   @Override
   public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
   {
      PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
      int i = 1;
      // For every mode except 2, the six column values are bound first, in getQueryBuilder's
      // column order; in mode 2 only the id is bound, so it takes parameter 1.
      if (updateOrInsert != 2)     
      {
         Utils.psSetParam(ps, i++, priority);
         Utils.psSetParam(ps, i++, displayOrder);
         Utils.psSetParam(ps, i++, active);
         Utils.psSetParam(ps, i++, defaultOption);
         Utils.psSetParam(ps, i++, backgroundRGB);
         Utils.psSetParam(ps, i++, foregroundRGB);
      }
      // The id goes after the column values, matching the single where column on id.
      super.setIdToPreparedSet(ps, i++, updateOrInsert);
      return ps;
   }
   
   @Override
   public QueryBuilderNew getQueryBuilder()
   {
      QueryBuilderNew qb = new QueryBuilderNew("crmPriority");
      qb.addColumn("priority");
      qb.addColumn("displayOrder");
      qb.addColumn("active");
      qb.addColumn("defaultOption");
      qb.addColumn("backgroundRGB");
      qb.addColumn("foregroundRGB");
      qb.addWhereColumn("id");
      return qb;
   }
   
   @Override
   public Vector<Object> getV(int metaDataIndex)
   {
      // Both indexes produce the same one-cell row holding this object, which renders through
      // toString.
      Vector<Object> v = new Vector<Object>();
      if (metaDataIndex == MDI_BASIC)
      {
         v.addElement(this);
      }
      else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
      {
         v.addElement(this);
      }
      return v;
   }
   
   @Override
   public String toString()
   {
      return priority;
   }
   
   @Override
   public int getBasicMetaDataIndex()
   {
      return MDI_BASIC;
   }
   
   public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
   {
      HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
      // The one column holds the CRMPriority object itself, so the cell shows the priority name
      // and keeps the object for callbacks.
      HBTableColumn tc0 = new HBTableColumn("<html><center>Priority ", CRMPriority.class, null, 2, 50);
      data.addColumn(tc0);
      tc0.setAsObjectColumn();
      data.setFontSize(12);
      data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      return data;
   }
   
   public static CRMPriority createFromResultSet(ResultSet rs) throws SQLException
   {
      int id = rs.getInt("id");
      String priority = Utils.resultSetGetString(rs, "priority");
      Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
      // A null active column counts as active, while a null defaultOption counts as not default.
      boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
      boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
      Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
      Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");
      return new CRMPriority(id, priority, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB);
   }
   
   /**
    * Cache of all priorities keyed by id, filled lazily by getAll and kept in the database's
    * iteration order.
    */
   private static LinkedHashMap<Integer, CRMPriority> PRIORITY = null;
   
   /**
    * A null id returns null without touching the cache; an unknown id also returns null.
    */
   public static CRMPriority get(Integer priority)
   {
      CRMPriority priorityObject = null;
      if (priority != null)
      {
         LinkedHashMap<Integer, CRMPriority> priorities = getAll(false);
         priorityObject = priorities.get(priority);
      }
      return priorityObject;
   }
   
   /**
    * With reload false, a cache that is already filled is returned unchanged; with reload true,
    * the cache is replaced by a fresh database read.
    */
   public static LinkedHashMap<Integer, CRMPriority> getAll(boolean reload)
   {
      if (reload || (PRIORITY == null))
         PRIORITY = SmokeUtils.getDatabaseGlobal().crmPriorityGet();
      return PRIORITY;
   }
   
   /**
    * Reloads the cache first and then returns the id of the first priority flagged default, in map
    * order; if none is flagged, it returns null.
    */
   public static Integer getDefault()
   {
      for (CRMPriority p : getAll(true).values())
      {
         if (p.defaultOption)
            return p.getId();
      }
      return null;
   }
   
   @Override
   public Color getBackgroundColor()
   {
      return backgroundColor;
   }
   
   @Override
   public Color getForegroundColor()
   {
      return foregroundColor;
   }
   
   /**
    * Searches the cached priorities for an exact, case-sensitive name match and returns the first
    * hit's id, or null when nothing matches.
    */
   public static Integer getPriorityId(String priorityToFind)
   {
      LinkedHashMap<Integer, CRMPriority> priorities = getAll(false);
      for (CRMPriority p : priorities.values())
      {
         if (p.getName().equals(priorityToFind))
            return p.getId();
      }
      return null;
   }
   
   private String getName()
   {
      return priority;
   }
   
   @Override
   public int compareTo(CRMPriority o)
   {
      // Ties on display order fall back to the name: two priorities at order 1 named "High" and
      // "Low" sort "High" first.
      Integer c = displayOrder.compareTo(o.displayOrder);
      if (c == 0)
         c = priority.compareTo(o.priority);
      return c;
   }
}
