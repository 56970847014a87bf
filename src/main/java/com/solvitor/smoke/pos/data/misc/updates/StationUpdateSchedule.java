/*
 * Represents one scheduled update of a station configuration to a software version, stored as a
 * row of the updateSchedule table through HBObjectDB. createFromResultSet rebuilds an instance
 * from a row, and getPreparedStatement binds the fields in the same column order that
 * getQueryBuilder declares. The Version is loaded lazily by id from the global database and then
 * cached. update records the outcome and saves the row unless dontSave was called first. getV and
 * getMetaData together describe a three-column, single-selection table row.
 */
package com.solvitor.smoke.pos.data.misc.updates;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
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
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class StationUpdateSchedule extends HBObjectDB
{	
	//--------------------------------------------------------------------------
	//Members
	//--------------------------------------------------------------------------
	
	public static final int MDI_BASIC= StationUpdateSchedule.class.hashCode();
	public int getBasicMetaDataIndex()
	{				
		return MDI_BASIC;
	}
	
	private int configId=-1;
	private Integer versionId=null;
	/**
	 * Cache for getVersion; setVersion fills it directly and keeps versionId in step with it.
	 */
	private Version versionObject=null;
	private DateTime whenToUpdate=null;
	private DateTime updatedOn=null;
	private String status=null;
	
	//--------------------------------------------------------------------------
	//Constructors
	//--------------------------------------------------------------------------
		
	public StationUpdateSchedule(Integer id,int configId, Integer versionId, DateTime whenToUpdate, DateTime updatedOn, String status)
	{
		super(id);
		
		this.configId=configId;
		this.versionId=versionId;
		this.whenToUpdate=whenToUpdate;
		this.updatedOn=updatedOn;
		this.status=status;
	}
	
	//--------------------------------------------------------------------------
	//Getters & Setters
	//--------------------------------------------------------------------------
	
	public int getConfigId()
	{
		return configId;
	}

	public Version getVersion()
	{
		// Only a non-null result is cached, so a missing version is looked up in the database
		// again on every call.
		if(versionObject==null)
			versionObject=SmokeUtils.getDatabaseGlobal().versionGet(versionId);
		
		return versionObject;
	}
	
	public Integer getVersionId()
	{
		return versionId;
	}
	
	public void setVersion(Version version)
	{
		versionObject=version;
		// version must be non-null, because its id is read here.
		versionId=version.getId();
	}
	
	public DateTime getWhenToUpdate()
	{
		return whenToUpdate;
	}

	public DateTime getUpdatedOn()
	{
		return updatedOn;
	}
	
	public boolean isAvailable()
	{
		// True only while the row has no completion time and the scheduled time has passed;
		// whenToUpdate must be non-null, which createFromResultSet does not guarantee.
		return updatedOn==null && whenToUpdate.isBefore(System.currentTimeMillis());
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public boolean isTimeToUpdate()
	{
		// Unlike isAvailable, this ignores updatedOn, so it stays true after the update has been
		// recorded.
		return getWhenToUpdate().isBefore(System.currentTimeMillis());
	}
	
	public String getStationTypeNameWithVersion()
	{
		if(getVersion()!=null)
			return SMoKEMetaData.getSystemName()+" v"+getVersion().getVersion();
		
		return SMoKEMetaData.getSystemName()+" [Version Unknown]";
	}
	
	public String getJarToUpdate()
	{
		return "hellasbae";
	}
	
	public String getJarToDownload()
	{
		// For example, a version whose id is 7 gives "hellasbae-7", and an unresolved version
		// gives plain "hellasbae".
		if(getVersion()!=null)
			return getJarToUpdate()+"-"+getVersion().getId();
		else
			return getJarToUpdate();
	}
	
	public String toString()
	{
		// Requires a resolvable version. This text is what the object column of the table
		// displays.
		return getVersion().getVersion();
	}
	
	//--------------------------------------------------------------------------
	//Prepared Statement
	//--------------------------------------------------------------------------
	
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{		
		PreparedStatement ps=buildPreparedStatement(db,updateOrInsert);
		
		int psIndex=1;
		
		// 2 is a delete: only the id is bound
		if(updateOrInsert!=2)
		{
			Utils.psSetParam(ps, psIndex++,getConfigId());
			
			// The raw id is bound, not getVersion(), so saving needs no version lookup and a null
			// id is written as is.
			Utils.psSetParam(ps, psIndex++,versionId);
			Utils.psSetParamAsTimestamp(ps, psIndex++,getWhenToUpdate());
			Utils.psSetParamAsTimestamp(ps, psIndex++,getUpdatedOn());
			Utils.psSetParam(ps, psIndex++,status);
		}
		
		super.setIdToPreparedSet(ps,psIndex,updateOrInsert);
		
		return ps;
	}

	//--------------------------------------------------------------------------
	//Other
	//--------------------------------------------------------------------------
	
	public void update(DateTime updatedOn, String status)
	{
		// When saving is disabled, the in-memory fields stay unchanged as well, not just the
		// database row.
		if(allowSave)
		{
			this.updatedOn=updatedOn;
			this.status=status;
			
			updateOrInsert(SmokeUtils.getDatabaseGlobal());
		}
	}
	
	//--------------------------------------------------------------------------
	//QueryBuilder
	//--------------------------------------------------------------------------
	
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb= new QueryBuilderNew("updateSchedule");
		qb.addColumn("configId");
		qb.addColumn("versionId");
		qb.addColumn("whenToUpdate");
		qb.addColumn("updatedOn");
		qb.addColumn("status");
		
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	public static StationUpdateSchedule createFromResultSet(ResultSet rs) throws SQLException
	{
		int id=rs.getInt("id");
		// JDBC getInt returns 0 for SQL NULL, so a null versionId column arrives here as 0, not
		// null.
		int versionId=rs.getInt("versionId");
		int configId=rs.getInt("configId");
		
		Timestamp whenToUpdateTS=rs.getTimestamp("whenToUpdate");
		Timestamp updatedOnTS=rs.getTimestamp("updatedOn");
		String status=rs.getString("status");
		
		DateTime whenToUpdate=null;
		DateTime updatedOn=null;
		
		// A NULL timestamp column leaves the matching DateTime null.
		if(null!=whenToUpdateTS)
			whenToUpdate=new DateTime(whenToUpdateTS.getTime());
		
		if(null!=updatedOnTS)
			updatedOn=new DateTime(updatedOnTS.getTime());
		
		return new StationUpdateSchedule(id,configId,versionId,whenToUpdate,updatedOn,status);
	}
	
	//--------------------------------------------------------------------------
	//Lookups
	//--------------------------------------------------------------------------
	
	boolean allowSave=true;
	/**
	 * Disables the effects of update() for this instance. Nothing in this class turns saving back
	 * on.
	 */
	public void dontSave()
	{
		allowSave=false;
	}
	
	
	public Vector<Object> getV(int metaDataIndex)
	{	
		Vector<Object> v=new Vector<Object>();
		
		// Element 0 is the object itself, shown through toString in the object column t1. The
		// order here must match the columns in getMetaData.
		v.addElement(this);//0
		// Requires a resolvable version, or this throws a NullPointerException.
		v.addElement(getVersion().getReleaseDate());
		v.addElement(getUpdatedOn());
		
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback,int metaDataIndex)
	{
		HBTableMetaData data= new HBTableMetaData(user, callback,metaDataIndex);
		
		HBTableColumn t1= new HBTableColumn("<html><center>Version<br>Name</html>",String.class,null,2,300);
		HBTableColumn t2= new HBTableColumn("<html><center>Release<br>Date</html>",DateTime.class,72,0,400);
		HBTableColumn t3= new HBTableColumn("<html><center>Updated<br>On</html>",DateTime.class,72,0,400);
		
		t1.setAsObjectColumn();
		
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		
		data.setFontSize(20);
		// Only one schedule row can be selected at a time.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
}
