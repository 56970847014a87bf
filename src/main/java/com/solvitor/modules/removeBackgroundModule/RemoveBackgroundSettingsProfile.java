/*
 * Holds one saved set of background-removal options and moves it between a database table, a Swing
 * list and code. A row is read back through createFromResultSet, shown through getMetaData and
 * getV, and written through getQueryBuilder plus getPreparedStatement. Those last two must keep
 * their columns and bound values in the same order. The SIZE, FORMAT and TYPE constants serve both
 * as column names and as option keys, and the constants after each one are string values defined
 * for it.
 */
package com.solvitor.modules.removeBackgroundModule;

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

public class RemoveBackgroundSettingsProfile extends HBObjectDB 
{
	/**
	 * Metadata index for this class, taken from the Class object's hash code rather than a fixed
	 * number; getBasicMetaDataIndex hands it out.
	 */
	private static final int MDI_BASIC=RemoveBackgroundSettingsProfile.class.hashCode();
	/**
	 * SIZE, FORMAT and TYPE double as database column names in getQueryBuilder and
	 * createFromResultSet; the constants after each one are the string values defined for that
	 * option.
	 */
	public static final String SIZE="size";
	public static final String SIZE_AUTO="auto";
	public static final String SIZE_FULL="full";
	public static final String SIZE_PREVIEW="preview";
	public static final String FORMAT="format";
	public static final String FORMAT_AUTO="auto";
	public static final String FORMAT_PNG="png";
	public static final String FORMAT_JPG="jpg";
	public static final String TYPE="type";
	public static final String TYPE_AUTO="auto";
	public static final String TYPE_PERSON="person";
	public static final String TYPE_PRODUCT="product";
	public static final String TYPE_CAR="car";
	
	/**
	 * Option fields are nullable objects; nulls reach Utils.psSetParam unchanged, and getDefault
	 * leaves most of them null.
	 */
	private String profileName=null;
	private String size=null;
	private String format=null;
	private String type=null;
	private Boolean crop=null;
	private Boolean addShadow=null;
	private String backgroundImageUrl=null;
	private String backgroundImageFile=null;
	private String color=null;
	private Boolean semiTransparent=null;
	private String notes=null;
	
	/**
	 * Primitive, so it can never be null; it is written to the table but left out of getV.
	 */
	private boolean isDefault=false;
	
	/**
	 * Every argument is stored without checks, and id may be null, as getDefault passes it.
	 */
	public RemoveBackgroundSettingsProfile(Integer id, String profileName, String size, String format, String type, Boolean crop, Boolean addShadow, String backgroundImageUrl, String backgroundImageFile, String color, Boolean semiTransparent, String notes, boolean isDefault)
	{
		super(id);
		this.profileName=profileName;
		this.size=size;
		this.format=format;
		this.type=type;
		this.crop=crop;
		this.addShadow=addShadow;
		this.backgroundImageUrl=backgroundImageUrl;
		this.backgroundImageFile=backgroundImageFile;
		this.color=color;
		this.semiTransparent=semiTransparent;
		this.notes=notes;
		this.isDefault=isDefault;
	}
	
	/**
	 * Gets the statement for the given mode from the base class, then binds from index 1. Outside
	 * mode 2 the twelve fields go to indexes 1 to 12 in exactly the column order of
	 * getQueryBuilder. Adding, removing or reordering a field in one method needs the same change
	 * in the other, or values land in the wrong columns.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps=null;
			
		ps=buildPreparedStatement(db, updateOrInsert);
		int i=1;
		
		// mode 2 binds only the id
		if (updateOrInsert!=2)
		{
			Utils.psSetParam(ps, i++, profileName);
			Utils.psSetParam(ps, i++, size);
			Utils.psSetParam(ps, i++, format);
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, crop);
			Utils.psSetParam(ps, i++, addShadow);
			Utils.psSetParam(ps, i++, backgroundImageUrl);
			Utils.psSetParam(ps, i++, backgroundImageFile);
			Utils.psSetParam(ps, i++, color);
			Utils.psSetParam(ps, i++, semiTransparent);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, isDefault);
		}

		// The base class binds the id last, matching the id where-column added last in
		// getQueryBuilder: at index 13 after the twelve fields, or at index 1 in mode 2, since i
		// was never advanced.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);		
		return ps;
	}
	
	/**
	 * Lists the twelve columns in the same order getPreparedStatement binds them, with id as the
	 * only where-column.
	 */
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb=new QueryBuilderNew("removebackgroundsettingsprofile");
		
		qb.addColumn("profileName");
		qb.addColumn(SIZE);
		qb.addColumn(FORMAT);
		qb.addColumn(TYPE);
		qb.addColumn("crop");
		qb.addColumn("addShadow");
		qb.addColumn("backgroundImageUrl");
		qb.addColumn("backgroundImageFile");
		qb.addColumn("color");
		qb.addColumn("semiTransparent");
		qb.addColumn("notes");
		qb.addColumn("isDefault");
		qb.addWhereColumn("id");
		return qb;
	}
	
	/**
	 * Builds one table row: the object itself first, then eleven fields in declaration order,
	 * without isDefault; metaDataIndex is not read.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v=new Vector<Object>();
				
		v.addElement(this);
		v.addElement(profileName);
		v.addElement(size);
		v.addElement(format);
		v.addElement(type);
		v.addElement(crop);
		v.addElement(addShadow);
		v.addElement(backgroundImageUrl);
		v.addElement(backgroundImageFile);
		v.addElement(color);
		v.addElement(semiTransparent);
		v.addElement(notes);
		return v;
	}
	
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
	/**
	 * Describes the profile list: a single column built with this class and set as an object
	 * column, a 12-point font and single-row selection. The HTML header splits the title over two
	 * centered lines.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data=new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn nameColumn=new HBTableColumn("<html><center>Profile<br>Name</html>", RemoveBackgroundSettingsProfile.class, null,2, 100);
		data.addColumn(nameColumn);
		nameColumn.setAsObjectColumn();
		data.setFontSize(12);		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	/**
	 * Reads every value by column name, so the query's column order does not matter; id uses
	 * getInt, which gives 0 for a SQL NULL.
	 */
	public static RemoveBackgroundSettingsProfile createFromResultSet(ResultSet rs) throws SQLException
	{
	    int id=rs.getInt("id");
	    String profileName=Utils.resultSetGetString(rs, "profileName");
	    String size=Utils.resultSetGetString(rs, SIZE);
	    String format=Utils.resultSetGetString(rs, FORMAT);
	    String type=Utils.resultSetGetString(rs, TYPE);
	    Boolean crop=Utils.resultSetGetBoolean(rs, "crop");
	    Boolean addShadow=Utils.resultSetGetBoolean(rs, "addShadow");
	    String backgroundImageUrl=Utils.resultSetGetString(rs, "backgroundImageUrl");
	    String backgroundImageFile=Utils.resultSetGetString(rs, "backgroundImageFile");
	    String color=Utils.resultSetGetString(rs, "color");
	    Boolean semiTransparent=Utils.resultSetGetBoolean(rs, "semiTransparent");
	    String notes=Utils.resultSetGetString(rs, "notes");
		Boolean isDefault=Utils.resultSetGetBoolean(rs, "isDefault");
	    
	    return new RemoveBackgroundSettingsProfile(id, profileName, size, format, type, crop, addShadow, backgroundImageUrl, backgroundImageFile, color, semiTransparent, notes, isDefault);
	}
	
	/**
	 * Shows the profile by its name, which is null if none was set.
	 */
	public String toString()
	{
		return getProfileName();
	}

	public String getProfileName()
	{
		return profileName;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Boolean getCrop()
	{
		return crop;
	}

	public void setCrop(Boolean crop)
	{
		this.crop = crop;
	}

	public Boolean getAddShadow()
	{
		return addShadow;
	}

	public void setAddShadow(Boolean addShadow)
	{
		this.addShadow = addShadow;
	}

	public String getBackgroundImageUrl()
	{
		return backgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl)
	{
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public String getBackgroundImageFile()
	{
		return backgroundImageFile;
	}

	public void setBackgroundImageFile(String backgroundImageFile)
	{
		this.backgroundImageFile = backgroundImageFile;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public Boolean getSemiTransparent()
	{
		return semiTransparent;
	}

	public void setSemiTransparent(Boolean semiTransparent)
	{
		this.semiTransparent = semiTransparent;
	}

	/**
	 * Builds a profile with a null id named Test: full size, PNG format, semiTransparent false and
	 * isDefault true, with every other option and the notes left null.
	 */
	public static RemoveBackgroundSettingsProfile getDefault()
	{
		String profileName="Test";
	    String size=SIZE_FULL;
	    String format=FORMAT_PNG;
	    String type=null;
	    Boolean crop=null;
	    Boolean addShadow=null;
	    String backgroundImageUrl=null;
	    String backgroundImageFile=null;
	    String color=null;
	    Boolean semiTransparent=false;
	    
		return new RemoveBackgroundSettingsProfile(null, profileName, size, format, type, crop, addShadow, backgroundImageUrl, backgroundImageFile, color, semiTransparent, null, true);
	}
}
