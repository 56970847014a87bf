/*
 * Models one CRM status row from the crmStatus table. Statuses are split into levels, and each
 * level has its own cached id-keyed map and its own display name read from a property. Rows are
 * read through createFromResultSet, and getPreparedStatement binds the seven column values in
 * getQueryBuilder's column order, followed by the id. The static lookups go through getAll, which
 * caches levels 1 to 3 separately, while getDefault and getHighest force a reload first. Table
 * metadata offers a basic one-column view and a detailed editable view whose columns line up with
 * the cells getV produces. isNotUsed checks for linked profiles and lead stores before a status
 * can be deleted.
 */
package com.solvitor.hellasbae.crm.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBColor;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CRMStatus extends HBObjectDB implements Comparable<CRMStatus>
{
   /**
    * Both indexes come from the class's identity hash code, so they are only meaningful within one
    * run.
    */
   public static final int MDI_BASIC = CRMStatus.class.hashCode();
   public static final int MDI_DETAILED = CRMStatus.class.hashCode() + 1;
   public static final int DEMO_SCHEDULED_ID = 5;
   
   private String name = null;
   private Integer displayOrder = 0;
   private boolean active = true;
   private boolean defaultOption = false;
   private Color backgroundColor = null;
   private Color foregroundColor = null;
   private Integer backgroundRGB = null;
   private Integer foregroundRGB = null;
   /**
    * Selects which of the level caches and level names this status belongs to.
    */
   private int level = 1;
   
   public CRMStatus(Integer id, String name, Integer displayOrder, boolean active, boolean defaultOption,
            Integer backgroundRGB, Integer foregroundRGB, int level)
   {
      super(id);
      this.name = name;
      this.displayOrder = displayOrder;
      this.active = active;
      this.defaultOption = defaultOption;
      this.backgroundRGB = backgroundRGB;
      if (this.backgroundRGB != null)
         this.backgroundColor = new Color(this.backgroundRGB);
      this.foregroundRGB = foregroundRGB;
      if (this.foregroundRGB != null)
         this.foregroundColor = new Color(this.foregroundRGB);
      this.level = level;
   }
   
   @Override
   public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
   {
      PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
      int i = 1;
      // For every mode except 2, the seven column values, including level, are bound in
      // getQueryBuilder's order; in mode 2 only the id is bound, at parameter 1.
      if (updateOrInsert != 2)     
      {
         Utils.psSetParam(ps, i++, name);
         Utils.psSetParam(ps, i++, displayOrder);
         Utils.psSetParam(ps, i++, active);
         Utils.psSetParam(ps, i++, defaultOption);
         Utils.psSetParam(ps, i++, backgroundRGB);
         Utils.psSetParam(ps, i++, foregroundRGB);
         Utils.psSetParam(ps, i++, level);
       }
      super.setIdToPreparedSet(ps, i++, updateOrInsert);
      return ps;
   }
   
   @Override
   public QueryBuilderNew getQueryBuilder()
   {
      QueryBuilderNew qb = new QueryBuilderNew("crmStatus");
      qb.addColumn("name");
      qb.addColumn("displayOrder");
      qb.addColumn("active");
      qb.addColumn("defaultOption");
      qb.addColumn("backgroundRGB");
      qb.addColumn("foregroundRGB");
      qb.addColumn("level");
      qb.addWhereColumn("id");
      return qb;
   }
   
   @Override
   public Vector<Object> getV(int metaDataIndex)
   {
      Vector<Object> v = new Vector<Object>();
      if (metaDataIndex == MDI_BASIC)
      {
          v.addElement(this);
      }
      else if (metaDataIndex == MDI_DETAILED)
      {
         v.addElement(this);
         v.addElement(new HBBoolean(active));
         v.addElement(new HBBoolean(defaultOption));
         v.addElement(new HBColor(backgroundColor));
         v.addElement(new HBColor(foregroundColor));
         v.addElement(level);
      }
      return v;
   }
   
   @Override
   public String toString()
   {
      return name;
   }
   
   @Override
   public int getBasicMetaDataIndex()
   {
      return MDI_BASIC;
   }
   
   public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, int level)
   {
      HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
      // The first column's header is the configurable name for this level, which can trigger a
      // property read or insert through getStatusName.
      HBTableColumn tc0 = new HBTableColumn("<html><center>" + getStatusName(level), CRMStatus.class, null, 2, 250);
      data.addColumn(tc0);
      tc0.setAsObjectColumn();
      if (metaDataIndex == MDI_DETAILED)
      {
         HBTableColumn tcActive = new HBTableColumn("<html><center>Active", HBBoolean.class, null, 0, 50);
         data.addColumn(tcActive);
         HBTableColumn tcDefault = new HBTableColumn("<html><center>Default", HBBoolean.class, null, 0, 50);
         data.addColumn(tcDefault);
         HBTableColumn tcBackground = new HBTableColumn("<html><center>Background", HBColor.class, null, 0, 50);
         data.addColumn(tcBackground);
         HBTableColumn tcForeground = new HBTableColumn("<html><center>Foreground", HBColor.class, null, 0, 50);
         data.addColumn(tcForeground);
         HBTableColumn tcLevel = new HBTableColumn("<html><center>Level", Integer.class, null, 0, 50);
         data.addColumn(tcLevel);
         // Both colour columns take their cell background from the HBColor object, so each cell
         // displays the colour it holds.
         tcBackground.setBackgroundColorForColumnFromObject();
         tcForeground.setBackgroundColorForColumnFromObject();
         data.setDragAndDropEnabled(true);
      }
      // Sorting is turned off in both views, so rows keep the order in which they were supplied.
      data.setSortable(false);
      data.setFontSize(12);
      data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      return data;
   }
   
   public static CRMStatus createFromResultSet(ResultSet rs) throws SQLException
   {
      int id = rs.getInt("id");
      String name = Utils.resultSetGetString(rs, "name");
      Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
      boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
      boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
      Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
      Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");
      Integer level = Utils.resultSetGetInteger(rs, "level");
      return new CRMStatus(id, name, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB, level);
   }
   
   /**
    * Separate caches for levels 1, 2 and 3; any other level has no cache and is fetched on every
    * call.
    */
   private static LinkedHashMap<Integer, CRMStatus> STATUS_1 = null;
   private static LinkedHashMap<Integer, CRMStatus> STATUS_2 = null;
   private static LinkedHashMap<Integer, CRMStatus> STATUS_3 = null;
   
   public static CRMStatus get(int level, Integer status)
   {
      CRMStatus statusObject = null;
      if (status != null)
      {
         LinkedHashMap<Integer, CRMStatus> statuses = getAll(level, false);
         statusObject = statuses.get(status);
      }
      return statusObject;
   }
   
   /**
    * Picks the cache that belongs to the level. On a reload or a cache miss, levels 1 to 3 store a
    * fresh read in their cache, but the map that is returned comes from the final read, which is a
    * different instance from the one cached.
    */
   public static LinkedHashMap<Integer, CRMStatus> getAll(int level, boolean reload)
   {
      LinkedHashMap<Integer, CRMStatus> STATUS = null;
      if (level == 1)
         STATUS = STATUS_1;
      else if (level == 2)
         STATUS = STATUS_2;
      else if (level == 3)
         STATUS = STATUS_3;
      if (reload || (STATUS == null))
      {
         if (level == 1)
         {
            STATUS_1 = SmokeUtils.getDatabaseGlobal().crmStatusGet(level, true);
            STATUS = STATUS_1;
         }
         else if (level == 2)
         {
            STATUS_2 = SmokeUtils.getDatabaseGlobal().crmStatusGet(level, true);
            STATUS = STATUS_2;
         }
         else if (level == 3)
         {
            STATUS_3 = SmokeUtils.getDatabaseGlobal().crmStatusGet(level, true);
            STATUS = STATUS_3;
         }
         STATUS = SmokeUtils.getDatabaseGlobal().crmStatusGet(level, true);
      }
      return STATUS;
   }
   
   /**
    * Reloads the level first and returns the id of the first status flagged default, in map order,
    * or null if none is flagged.
    */
   public static Integer getDefault(int level)
   {
      for (CRMStatus p : getAll(level, true).values())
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
    * Reloads the level and keeps the status with the greatest display order. The strict comparison
    * keeps the first of any tie, so orders 3, 7, 7 give the id of the first 7. Because the scan
    * starts at -1, a level whose orders are all below 0, or that has no statuses, yields null.
    */
   public static Integer getHighest(int level)
   {
      Integer highestId = null;
      Integer highestDisplayOrder = -1;
      for (CRMStatus p : getAll(level, true).values())
      {
         if (p.displayOrder.intValue() > highestDisplayOrder)
         {
            highestId = p.getId();
            highestDisplayOrder = p.displayOrder;
         }
      }
      return highestId;
   }
   
   public boolean isActive()
   {
      return active;
   }
   
   public void setActive(boolean active)
   {
      this.active = active;
   }
   
   public String getStatus()
   {
      return name;
   }
   
   public void setStatus(String status)
   {
      this.name = status;
   }
   
   public Integer getDisplayOrder()
   {
      return displayOrder;
   }
   
   public void setDisplayOrder(Integer displayOrder)
   {
      this.displayOrder = displayOrder;
   }
   
   public boolean isDefaultOption()
   {
      return defaultOption;
   }
   
   public void setDefaultOption(boolean defaultOption)
   {
      this.defaultOption = defaultOption;
   }
   
   public Integer getBackgroundRGB()
   {
      return backgroundRGB;
   }
   
   /**
    * Keeps the RGB value and the Color in step, so that getPreparedStatement and the table cells
    * agree.
    */
   public void setBackgroundRGB(Integer backgroundRGB)
   {
      this.backgroundRGB = backgroundRGB;
      this.backgroundColor = new Color(backgroundRGB);
   }
   
   public Integer getForegroundRGB()
   {
      return foregroundRGB;
   }
   
   public void setForegroundRGB(Integer foregroundRGB)
   {
      this.foregroundRGB = foregroundRGB;
      this.foregroundColor = new Color(foregroundRGB);
   }
   
   /**
    * getRGB includes the alpha byte, so opaque red is stored as -65536 (0xFFFF0000). Reading that
    * value back through new Color(int) drops the alpha byte and gives opaque red again.
    */
   public void setBackgroundColor(Color backgroundColor)
   {
      this.backgroundColor = backgroundColor;
      this.backgroundRGB = backgroundColor.getRGB();
   }
   
   public void setForegroundColor(Color foregroundColor)
   {
      this.foregroundColor = foregroundColor;
      this.foregroundRGB = foregroundColor.getRGB();
   }
   
   /**
    * Collects a line for each status profile and each lead store that references this status id.
    * If there is at least one and a dialog is given, it shows them in an error message. It returns
    * true only when nothing references the status, and passing a null dialog makes the check
    * silent.
    */
   public boolean isNotUsed(DatabaseAccessGlobal dbSM, SMoKEDialogNoSecurity d)
   {
      String s = "";
      LinkedHashMap<Integer, CRMStatusProfile> profiles = dbSM.crmStatusProfileUsingStatus(this.id);
      LinkedHashMap<Integer, CRMLeadStore> stores = dbSM.crmLeadStoreUsingStatus(this.id);
      if (profiles.size() > 0)
      {
         for (CRMStatusProfile p : profiles.values())
         {
            s = s + "Profile: " + p.getName() + "<br>";
         }
      }
      if (stores.size() > 0)
      {
         for (CRMLeadStore p : stores.values())
         {
            s = s + "Store: " + p.getStoreName() + "<br>";
         }
      }
      if ((s.length() > 0) && (d != null))
      {
         String message = "The following profiles/stores are using this status. Must remove associations before deleting.<br><br>" + s;
         Utils.showMessageError(d, message);
      }
      return s.length() == 0;
   }
   
   /**
    * Cached display names for levels 1 to 3, filled on first use by getStatusName.
    */
   private static String STATUS_NAME_1 = null;
   private static String STATUS_NAME_2 = null;
   private static String STATUS_NAME_3 = null;
   
   /**
    * On a cache miss, reads the property STATUS_NAME_<level>, for example STATUS_NAME_2 for level
    * 2. If the property is absent, it creates the property in the CRM group with the default value
    * "STATUS" and uses that value. Levels outside 1 to 3 are never cached, so every call for them
    * goes to the database.
    */
   public static String getStatusName(int level)
   {
      String status = null;
      if (level == 1)
         status = STATUS_NAME_1;
      else if (level == 2)
         status = STATUS_NAME_2;
      else if (level == 3)
         status = STATUS_NAME_3;
      if (status == null)
      {
         status = "STATUS";
         String propName = "STATUS_NAME_" + level;
         DatabaseAccessGlobal support = SmokeUtils.getDatabaseGlobal();
         SMoKEProperty prop = support.propertyGetByName(propName);
         if (prop != null)
            status = prop.getStringValue();
         else
         {
            prop = new SMoKEProperty("CRM", propName, status, "CRM STATUS NAME FOR LEVEL " + level, level, true);
            prop.updateOrInsert(support);
         }
         if (level == 1)
            STATUS_NAME_1 = status;
         else if (level == 2)
            STATUS_NAME_2 = status;
         else if (level == 3)
            STATUS_NAME_3 = status;
      }
      return status;
   }
   
   @Override
   public int compareTo(CRMStatus o)
   {
      // Orders statuses by display order only, so two statuses with equal orders compare as equal,
      // unlike CRMPriority, which breaks ties by name.
      return displayOrder.compareTo(o.displayOrder);
   }
   
   public String getName()
   {
      return name;
   }
   
   /**
    * Searches the cached statuses of the given level for an exact, case-sensitive name match and
    * returns the first hit's id, or null when nothing matches.
    */
   public static Integer getStatusId(int level, String statusToFind)
   {
      LinkedHashMap<Integer, CRMStatus> statuses = getAll(level, false);
      for (CRMStatus status : statuses.values())
      {
         if (status.getName().equals(statusToFind))
            return status.getId();
      }
      return null;
   }
}
