/*
 * Represents one discovery method: a named option with a display order, active and default flags,
 * and optional colours, stored in the crmDiscoveryMethod table. Persistence runs through the
 * HBObjectDB hooks, where getQueryBuilder fixes the column order and getPreparedStatement binds
 * values in that same order. Display in HB tables pairs getMetaData with getV for the same
 * metadata index. Static lookups share one LinkedHashMap cache loaded from the global database;
 * get, getDefault and getHighest reload it on every call, while getId(String) reuses it.
 * getStatusName separately caches three status labels read from, or created as, properties.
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

public class CRMDiscoveryMethod extends HBObjectDB implements Comparable<CRMDiscoveryMethod>{
	
	/**
	 * Both indexes come from the class's identity hash and differ by 1, so they are distinct from
	 * each other. Their values can change between JVM runs, so they must not be stored.
	 */
	public static final int MDI_BASIC = CRMDiscoveryMethod.class.hashCode();
	public static final int MDI_DETAILED = CRMDiscoveryMethod.class.hashCode()+1;
	
	private String name = null;
	private Integer displayOrder = 0;
	private boolean active = true;
	private boolean defaultOption = false;
	
	private Color backgroundColor = null;
	private Color foregroundColor = null;
	
	/**
	 * The RGB integers are the persisted form. The Color fields are derived from them and kept in
	 * step by the constructor and the setters.
	 */
	private Integer backgroundRGB = null;
	private Integer foregroundRGB = null;
	
	/**
	 * A null RGB leaves the matching Color null, so table cells get no colour. new Color(int) uses
	 * the low 24 bits with full alpha; for example, 0x008081 becomes Color(0,128,129).
	 */
	public CRMDiscoveryMethod(Integer id, String name, Integer displayOrder, boolean active, 
			boolean defaultOption, Integer backgroundRGB, Integer foregroundRGB){
		super(id);
		this.name = name;
		
		this.displayOrder = displayOrder;
		this.active = active;
		
		this.defaultOption = defaultOption;
		
		this.backgroundRGB = backgroundRGB;
		if(this.backgroundRGB!=null) {
			this.backgroundColor = new Color(this.backgroundRGB);
		}
		
		this.foregroundRGB = foregroundRGB;
		if(this.foregroundRGB!=null) {
			this.foregroundColor = new Color(this.foregroundRGB);
		}
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, final int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

		int i = 1;
		// mode 2 binds only the id
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, name);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, active);
			Utils.psSetParam(ps, i++, defaultOption);
			
			Utils.psSetParam(ps, i++, backgroundRGB);
			Utils.psSetParam(ps, i++, foregroundRGB);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {

		QueryBuilderNew qb = new QueryBuilderNew("crmDiscoveryMethod");
		qb.addColumn("name");
		qb.addColumn("displayOrder");
		qb.addColumn("active");
		qb.addColumn("defaultOption");
		
		qb.addColumn("backgroundRGB");
		qb.addColumn("foregroundRGB");
		
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();

		if (metaDataIndex == CRMDiscoveryMethod.MDI_BASIC) {
			v.addElement(this);

		} else if (metaDataIndex == CRMDiscoveryMethod.MDI_DETAILED) {

			v.addElement(this);
			v.addElement(new HBBoolean(active));
			v.addElement(new HBBoolean(defaultOption));
			
			v.addElement(new HBColor(backgroundColor));
			v.addElement(new HBColor(foregroundColor));
		}
		return v;
	}

	/**
	 * Assume object only has a single text item to display
	 */
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return CRMDiscoveryMethod.MDI_BASIC;
	}
	
	/**
	 * The first column holds the object itself, so it shows toString, the name. Only MDI_DETAILED
	 * adds the flag and colour columns and enables drag and drop. The colour columns take their
	 * cell background from the object's colour. Sorting is turned off for both views.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Discovery Method",CRMDiscoveryMethod.class,null,2, 250);
		data.addColumn(tc0);
		tc0.setAsObjectColumn();
		
		if (metaDataIndex == CRMDiscoveryMethod.MDI_DETAILED) {
			HBTableColumn tcActive = new HBTableColumn("<html><center>Active",HBBoolean.class,null,0, 50);
			data.addColumn(tcActive);
			
			HBTableColumn tcDefault = new HBTableColumn("<html><center>Default",HBBoolean.class,null,0, 50);
			data.addColumn(tcDefault);
			
			HBTableColumn tcBackground = new HBTableColumn("<html><center>Background",HBColor.class,null,0, 50);
			data.addColumn(tcBackground);
			
			HBTableColumn tcForeground = new HBTableColumn("<html><center>Foreground",HBColor.class,null,0, 50);
			data.addColumn(tcForeground);
			
			tcBackground.setBackgroundColorForColumnFromObject();
			tcForeground.setBackgroundColorForColumnFromObject();
			
			data.setDragAndDropEnabled(true);
		}
		
		data.setSortable(false);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		return data;
	}
	

	/**
	 * A null active column reads as true and a null defaultOption as false. A null displayOrder
	 * stays null, which compareTo cannot handle.
	 */
	public static CRMDiscoveryMethod createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String name = Utils.resultSetGetString(rs, "name");
		
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		boolean active  = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean defaultOption  = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
		
		Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
		Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");
		
		return new CRMDiscoveryMethod(id,name,displayOrder,active,defaultOption,backgroundRGB,foregroundRGB);
	}

	/**
	 * Shared cache of every discovery method keyed by id, in the order the database call returns
	 * them. Null means it has not been loaded yet.
	 */
	private static LinkedHashMap<Integer,CRMDiscoveryMethod> OBJECTS = null;
	/**
	 * A null id returns null without touching the database. Any other id reloads the whole map
	 * before the lookup, so each call costs a query.
	 */
	public static CRMDiscoveryMethod get(Integer id) {
		
		CRMDiscoveryMethod object = null;
		
		if(id!=null) {
			
			LinkedHashMap<Integer,CRMDiscoveryMethod> objects = getAll(true);
			object = objects.get(id);
		}
		
		return object;
	}

	public static LinkedHashMap<Integer,CRMDiscoveryMethod> getAll(boolean reload){
		if(reload || OBJECTS==null) {
			
			OBJECTS = SmokeUtils.getDatabaseGlobal().crmDiscoveryMethodGet(true);
		}
		return OBJECTS;
	}
	
	/**
	 * Reloads the cache and returns the id of the first entry, in map order, whose defaultOption
	 * is set. If several are flagged, the earliest one wins; if none are, the result is null.
	 */
	public static Integer getDefault() {
		
		for(CRMDiscoveryMethod p: getAll(true).values()) {
			
			if(p.defaultOption) {
				return 	p.getId();
			}
		}
		
		return null;
	}
	
	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	@Override
	public Color getForegroundColor() {
		return foregroundColor;
	}
	

	/**
	 * Starting from -1 lets any order of 0 or more win, and the strict comparison keeps the
	 * earlier entry on a tie. For example, orders 3, 5 and 5 return the id of the first 5. The
	 * result is null only when the map is empty or every order is below 0.
	 */
	public static Integer getHighest() {

		Integer highestId = null;
		Integer highestDisplayOrder = -1;
		
		for(CRMDiscoveryMethod p: getAll(true).values()) {
			
			if(p.displayOrder>highestDisplayOrder) {
				highestId = p.getId();
				highestDisplayOrder = p.displayOrder;
			}
		}
		
		return highestId;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public Integer getDisplayOrder() {
		return displayOrder;
	}


	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}


	public boolean isDefaultOption() {
		return defaultOption;
	}


	public void setDefaultOption(boolean defaultOption) {
		this.defaultOption = defaultOption;
	}


	public Integer getBackgroundRGB() {
		return backgroundRGB;
	}


	/**
	 * Also rebuilds the Color so the two forms stay paired. The argument must not be null.
	 */
	public void setBackgroundRGB(Integer backgroundRGB) {
		this.backgroundRGB = backgroundRGB;
		this.backgroundColor = new Color(backgroundRGB);
	}


	public Integer getForegroundRGB() {
		return foregroundRGB;
	}


	public void setForegroundRGB(Integer foregroundRGB) {
		this.foregroundRGB = foregroundRGB;
		this.foregroundColor = new Color(foregroundRGB);
	}


	/**
	 * getRGB includes the alpha bits, so an opaque colour is stored as a negative int; for
	 * example, Color(0,128,129) gives 0xFF008081.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.backgroundRGB = this.backgroundColor.getRGB();
	}


	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
		this.foregroundRGB = this.foregroundColor.getRGB();
	}
	

	/**
	 * Lists the name of every lead store filed under this method as HTML lines. A single stored
	 * name is enough to mark the method as in use.
	 */
	public boolean isNotUsed(DatabaseAccessGlobal dbSM, SMoKEDialogNoSecurity d) {
				
		String s = "";
	    		
		// The method is in use if any lead store is filed under it (profiles hold statuses only).
		LinkedHashMap<Integer, CRMLeadStore> stores = dbSM.crmLeadStoreUsingDiscoveryMethod(this.id);
		
		if(stores.size()>0) {
			for(CRMLeadStore p:stores.values()) {
				s+="Store: "+p.getStoreName()+"<br>";
			}
		}
		
		if(s.length()>0 && d!=null) {
			String message = "The following stores are using this discovery method. Must remove associations before deleting.<br><br>"+s;
			Utils.showMessageError(d, message);
		}
		
		// True only when no store refers to this method; the error dialog shows only when d is not
		// null.
		return s.length()==0;
	}
	
	private static String STATUS_NAME_1 = null;
	private static String STATUS_NAME_2 = null;
	private static String STATUS_NAME_3 = null;
	
	/**
	 * Labels for levels 1 to 3 are cached after the first lookup. A missing property is created
	 * with the value "STATUS" and saved, so later calls read it back. Any other level, such as 4,
	 * is never cached, so each call queries the properties and may insert a new one.
	 */
	public static String getStatusName(int level) {
		
		String status = null;
		if(level==1) {
			status = STATUS_NAME_1;
		}else if(level==2) {
			status = STATUS_NAME_2;
		}else if(level==3) {
			status = STATUS_NAME_3;
		}
		
		if(status==null) {
		
			status = "STATUS";
			String propName = "STATUS_NAME_"+level;
			
			DatabaseAccessGlobal support = SmokeUtils.getDatabaseGlobal(); 
			SMoKEProperty prop = support.propertyGetByName(propName);
			if(prop!=null) {
				status = prop.getStringValue();
			}else {
				prop = new SMoKEProperty("CRM", propName, status, "CRM STATUS NAME FOR LEVEL "+level, level, true);
				prop.updateOrInsert(support);
			}
			if(level==1) {
				STATUS_NAME_1 = status;
			}else if(level==2) {
				STATUS_NAME_2 = status;
			}else if(level==3) {
				STATUS_NAME_3 = status;
			}
		}
		
		return status;
	}
	
	
	@Override
	public int compareTo(CRMDiscoveryMethod o) {
		// Orders methods by displayOrder ascending. Both values must be non-null.
		return this.displayOrder.compareTo(o.displayOrder);
	}
	
	/**
	 * Uses the cache without reloading it and matches names exactly, including case. Returns the
	 * first match in map order, or null when no name matches.
	 */
	public static Integer getId(String discoveryMethodToFind) {
		
		LinkedHashMap<Integer, CRMDiscoveryMethod> discoveryMethods = CRMDiscoveryMethod.getAll(false);
		
		for(CRMDiscoveryMethod discoveryMethod: discoveryMethods.values()) {
			
			if(discoveryMethod.getName().equals(discoveryMethodToFind)) {
				return discoveryMethod.getId();
			}
		}
		return null;
	} 
}
