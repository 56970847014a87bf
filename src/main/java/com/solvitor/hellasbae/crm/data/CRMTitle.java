/*
 * Maps rows of the crmTitle table to objects and back, in the same pattern as the task-type
 * records. createFromResultSet reads a row, getQueryBuilder and getPreparedStatement write one
 * with matching column order, and getV with getMetaData feeds a four-column display table.
 * Instances sort by displayOrder and then by title. The static lookups get, getDefault and getId
 * all read one cached map through getAll(false). That map is loaded from the global database the
 * first time, and again only when a caller passes reload true.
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

import org.apache.commons.lang3.ObjectUtils;

public class CRMTitle extends HBObjectDB implements Comparable<CRMTitle>{
	
	public static final int MDI_BASIC = CRMTitle.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CRMTitle.class.hashCode()+1;
	
	private String title = null;
	private Integer displayOrder = 0;
	private Boolean active = true;
	private boolean defaultOption = false;

	/** For display purposes */
	private Color backgroundColor = null;
	/** For display purposes */
	private Color foregroundColor = null;

	/** Database column - an RGB integer value, see {@link #backgroundColor}. */
	private Integer backgroundRGB = null;
	/** Database column - an RGB integer value, see {@link #foregroundColor}. */
	private Integer foregroundRGB = null;
	
	/**
	 * As with the task type, a null RGB leaves the matching Color null, so getBackgroundColor and
	 * getForegroundColor then return null.
	 */
	public CRMTitle(Integer id, String title, Integer displayOrder, boolean active, boolean defaultOption, Integer backgroundRGB, Integer foregroundRGB) {
		super(id);
		this.title = title;
		this.displayOrder = displayOrder;
		this.active = active;
		this.defaultOption = defaultOption;
		
		this.backgroundRGB = backgroundRGB;
		if (this.backgroundRGB != null) {
			backgroundColor = new Color(this.backgroundRGB);
		}
		this.foregroundRGB = foregroundRGB;
		if (this.foregroundRGB != null) {
			foregroundColor = new Color(this.foregroundRGB);
		}
		
	}



	@Override
	public PreparedStatement getPreparedStatement(Connection connectionDB,	int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(connectionDB, updateOrInsert);
		// Binding order must match getQueryBuilder. The id follows at 7, or at 1 when
		// updateOrInsert is 2 and the column values are skipped.
		int i = 1;
				
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps,i++, title);
			Utils.psSetParam(ps,i++, displayOrder);
			Utils.psSetParam(ps,i++, active);
			Utils.psSetParam(ps,i++, defaultOption);
			Utils.psSetParam(ps,i++, backgroundRGB);
			Utils.psSetParam(ps,i++, foregroundRGB);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("crmTitle");
		qb.addColumn("title");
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
		// Elements 0 to 3 match the columns built in getMetaData. An unknown index returns an
		// empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);// 0
			v.addElement(title);// 1
			v.addElement(displayOrder);// 2
			v.addElement(active);// 3
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		return title;
	}

	@Override
	public int getBasicMetaDataIndex() {return MDI_BASIC;}
	

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback,metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CRMTitle.class,null, 0, 50);// 0
		HBTableColumn tc1 = new HBTableColumn("<html><center>title</html>", String.class,null, 2, 50);// 1
		HBTableColumn tc2 = new HBTableColumn("<html><center>displayOrder</html>", Integer.class,null, 0, 50);// 2
		HBTableColumn tc3 = new HBTableColumn("<html><center>active</html>", Boolean.class,null, 0, 50);// 3
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		// Column 0 holds the CRMTitle object itself from getV, hence its class and the
		// object-column flag.
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}



	public static CRMTitle createFromResultSet(ResultSet rs) throws SQLException {
		// Per JDBC, rs.getInt gives 0 for a SQL NULL id. The other columns are read by name, so
		// the query must return all six.
		int id = rs.getInt("id");
		String title = Utils.resultSetGetString(rs, "title");
		Integer displayOrder = Utils.resultSetGetInteger(rs, "displayOrder");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		boolean defaultOption = Utils.resultSetGetBooleanFalseIfNull(rs, "defaultOption");
		Integer backgroundRGB = Utils.resultSetGetInteger(rs, "backgroundRGB");
		Integer foregroundRGB = Utils.resultSetGetInteger(rs, "foregroundRGB");

		
		return new CRMTitle(id, title, displayOrder, active, defaultOption, backgroundRGB, foregroundRGB);
	}

	private static LinkedHashMap<Integer, CRMTitle> TITLE = null;


	/**
	 * Orders by displayOrder first and uses title only to break ties. For example, (1, Mr) sorts
	 * after (1, Dr) but before (2, Dr), and equal order with equal title compares as 0.
	 */
	@Override
	public int compareTo(CRMTitle o) {
		// A null displayOrder or title sorts before any non-null value.
		int i = ObjectUtils.compare(this.displayOrder, o.displayOrder);
		if (i == 0) {
			i = ObjectUtils.compare(this.title, o.title);
		}
		return i;
	}


	/**
	 * The RGB background color for the row of data.<br>
	 * This is a database value in column "backgroundRGB"
	 * @return
	 */
	@Override
	public Color getBackgroundColor() {return backgroundColor;}
	
	/**
	 * The RGB foreground color for the row of data.<br>
	 * This is a database value in column "foregroundRGB"
	 * @return
	 */
	@Override
	public Color getForegroundColor() {return foregroundColor;}

	public static Integer getDefault() {
		// Returns the first title flagged as default in map order, so with several flagged the
		// earliest loaded wins. Returns null if none is flagged.
		for (CRMTitle p : getAll(false).values()) {
			if (p.defaultOption) {
				return p.getId();
			}
		}
		return null;
	}

	/**
	 * The parameter is a title id, not title text. Null returns null without loading the cache,
	 * and an unknown id also returns null.
	 */
	public static CRMTitle get(Integer title) {
		CRMTitle titleObject = null;
		if (title != null) {
			LinkedHashMap<Integer,CRMTitle> titles = getAll(false);
			titleObject  = titles.get(title);
		}
		return titleObject;
	}

	public static LinkedHashMap<Integer, CRMTitle> getAll(boolean reload) {
		// Passing true always replaces the shared map with a fresh database load. Every lookup in
		// this class passes false and so reuses the existing map.
		if (reload || TITLE == null) {
			TITLE = SmokeUtils.getDatabaseGlobal().crmTitleGet();
		}
		return TITLE;
	}


	public static Integer getId(String titleToFind) {
		LinkedHashMap<Integer,CRMTitle> titles = getAll(false);
		// Uses an exact, case-sensitive String.equals match on the title text. The first match in
		// map order wins, and null means no match.
		for (CRMTitle title : titles.values()) {
			if (title.getTitle().equals(titleToFind)) {
				return title.getId();
			}
		}
		return null;
	}

	public String getTitle() {return title;}
}
