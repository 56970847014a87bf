/*
 * Holds one system version as a database row (name, release date, description, prerequisite
 * version id, force-update flag) plus the issue reports and update queries tied to it. Issue
 * reports live in two lazily built maps, one keyed by id in insertion order and one grouped into
 * type buckets 0 to 2. The getters fill these maps from the global database the first time they
 * are read, and the release notes and containment checks go through those getters. updateOrInsert
 * saves the row through the base class, then links the reports and queries to the saved id.
 * isStable runs the pre-release checks with dialogs, and get serves versions from a static map
 * loaded when the class initializes.
 */
package com.solvitor.hellasbae.systemmanager.data;

import com.pelsaTor.ConstantsForDevelopment;
import com.solvitor.hellasbae.issueReport.data.IssueReport;
import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3Bucket;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.user.access.setup.DialogAccessFunctionEdit;

import java.awt.Component;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Version extends HBObjectDB
{
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Table layout selector taken from the class identity hash, so its value can differ between
	 * runs; MDI_BASIC_FOR_STORE is one more, and getV and getMetaData branch on these two.
	 */
	public static final int MDI_BASIC = Version.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	public static final int MDI_BASIC_FOR_STORE = Version.class.hashCode() + 1;

	/**
	 * Shown until a real name is set; it feeds both the release-notes title and the notes file
	 * name.
	 */
	private String version = " UNASSIGNED";
	private DateTime releaseDate = null;
	private String description = null;
	private Integer prereqVersionId = null;
	private boolean forceUpdate = false;
	
	/**
	 * Issue reports grouped by type (0, 1, 2), each bucket keyed by report id; null until loaded
	 * or reset.
	 */
	private LinkedHashMap<Integer, LinkedHashMap<Integer, IssueReport>> irByType = null;
	/**
	 * The same reports keyed by id in the order they were added; the release notes list them in
	 * this order.
	 */
	private LinkedHashMap<Integer, IssueReport> irByOrder = null;
	
	private LinkedHashMap<Integer, QueryToRunForUpdate> queriesToRun = new LinkedHashMap<Integer, QueryToRunForUpdate>();
	
	/**
	 * Counts addIssueReport calls since the last reset; removeIssueReport leaves it unchanged.
	 */
	private int totalIssueReports = 0;
	
	/**
	 * Passes a null id to the base class and keeps the field defaults.
	 */
	public Version()
	{
		super(null);
    }
	public Version(Integer id, String version, DateTime releaseDate, String description, Integer prereqVersionId, boolean forceUpdate)
	{
		super(id);
		this.version = version;
		this.releaseDate = releaseDate;
		this.description = description;
		this.prereqVersionId = prereqVersionId;
		this.forceUpdate = forceUpdate;
    }
    
    public String getVersion() {
        return version;
    }

    public DateTime getReleaseDate() {
        return releaseDate;
    }

    public String getDescription() {
        return description;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setReleaseDate(DateTime releaseDate) {
        this.releaseDate = releaseDate;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    public Integer getPrereqVersionId()
    {
		return prereqVersionId;
	}

	public void setPrereqVersionId(Integer prereqVersionId)
	{
		this.prereqVersionId = prereqVersionId;
	}

	public boolean isForceUpdate()
	{
		return forceUpdate;
	}

	public void setForceUpdate(boolean isForceUpdate)
	{
		this.forceUpdate = isForceUpdate;
	}
    
    @Override
    public String toString()
    {
    	return String.valueOf(id);
    }
    
    /**
     * Stamps the report with this version's id and saves it to the global database before caching
     * it, so every add writes the report, including the adds made while loading.
     */
    public void addIssueReport(IssueReport ir)
    {
    	ir.setReleaseId(getId());
    	ir.updateOrInsert(SmokeUtils.getDatabaseGlobal());
    	
    	// Fresh empty maps are made here without reading the stored reports, unlike in
    	// loadIssueReports.
    	if(irByOrder == null || irByType == null)
    		resetIssueReportMaps();
    	
    	// The report's type must be 0, 1 or 2, the only buckets resetIssueReportMaps creates; any
    	// other type finds no bucket and the put fails.
    	LinkedHashMap<Integer, IssueReport> reportsForType = irByType.get(ir.getType());
    	reportsForType.put(ir.getId(), ir);
    	irByType.put(ir.getType(), reportsForType);
    	
    	irByOrder.put(ir.getId(), ir);
    	
    	totalIssueReports++;
    }
    public LinkedHashMap<Integer, QueryToRunForUpdate> getQueries()
    {
    	return queriesToRun;
    }
    /**
     * Builds plain text with CRLF line ends: a title and subtitle centred in 75 columns, then the
     * release date or a placeholder and the optional description. It ends with either a no-reports
     * line or a per-type summary followed by each report's own text.
     */
    public String getReleaseNotes()
    {
    	StringBuffer sb = new StringBuffer();
    	int i = 75;
    	sb.append(Utils.centerText(i, SMoKEMetaData.getSystemName() + " v" + getVersion()));
    	sb.append("\r\n");
    	sb.append(Utils.centerText(i, "Release Notes"));
    	sb.append("\r\n");
    	sb.append("\r\n");
    	if(getReleaseDate() != null)
    		sb.append(Utils.centerText(i, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(getReleaseDate().getMillis())));
    	else
    		sb.append(Utils.centerText(i, "Release Date Not Yet Set"));
    	
    	String desc = getDescription();
    	if(desc != null && desc.length() > 0)
    		sb.append("\r\n\r\nRelease Description:\r\n" + desc);
    	
    	// Reading the maps here loads the stored reports from the database if they are not loaded
    	// yet.
    	if(getIssueReportsByOrder().size() == 0)
    		sb.append("\r\n\r\nNo Issue Report Linked to this Release.\r\n");
    	else
    	{
    		sb.append("\r\n\r\nIssue Report Summary\r\n");
    		
    		// Buckets come out in the order 0, 1, 2 set by resetIssueReportMaps, and each key
    		// indexes the type name arrays; empty types still print, e.g. a line ending in "- 0
    		// resolved".
    		for(Map.Entry<Integer, LinkedHashMap<Integer, IssueReport>> e : getIssueReports().entrySet())
    			sb.append(IssueReport.TYPES[e.getKey()] + " [" + IssueReport.TYPES_SHORT[e.getKey()] + "] - " + e.getValue().size() + " resolved\r\n");
    		sb.append("\r\n\r\n" + getIssueReportsByOrder().size() + " Issue Reports Resolved:\r\n");
    		
    		for(IssueReport ir : getIssueReportsByOrder().values())
    			sb.append(ir.getReleaseNoteText());
    	}
    	return sb.toString();
    }
    
    public int getTotalIssueReportCount()
    {
    	return totalIssueReports;
    }
    
    public boolean containsIssueReport(int id)
    {
    	// Loads the stored reports from the database when the maps do not exist yet.
    	loadIssueReports(true);
    	return getIssueReportsByOrder().containsKey(id);
    }
    
    public void resetQueries()
    {
    	queriesToRun = new LinkedHashMap<Integer, QueryToRunForUpdate>();
    }
    /**
     * Only the in-memory maps change; nothing is written to the database. The maps must already
     * exist, because this method does not load them.
     */
    public void removeIssueReport(IssueReport ir)
    {
    	LinkedHashMap<Integer, IssueReport> reportsForType = irByType.get(ir.getType());
    	reportsForType.remove(ir.getId());
    	irByType.put(ir.getType(), reportsForType);
    	
    	irByOrder.remove(ir.getId());
    }
    public void addQuery(QueryToRunForUpdate query)
    {
    	queriesToRun.put(query.getId(), query);
    }
    public void removeQuery(QueryToRunForUpdate query)
    {
    	queriesToRun.remove(query.getId());
    }
    
    /**
     * Replaces the whole query map; a later query with the same id overwrites an earlier one.
     */
    public void setQueries(LinkedList<QueryToRunForUpdate> queriesToRun)
    {
    	resetQueries();
    	for(QueryToRunForUpdate query  : queriesToRun)
    		addQuery(query);
    }
    /**
     * Starts from empty maps and re-adds each report, so each one is saved again with this
     * version's id.
     */
    public void setIssueReports(LinkedList<IssueReport> issueReports)
    {
    	resetIssueReportMaps();
    	for(IssueReport ir : issueReports)
    		addIssueReport(ir);
    }
    
    /**
     * Asks the database on every call rather than counting the in-memory map, so queries added but
     * not yet saved are not counted.
     */
    public int getQueryCount()
    {
    	return SmokeUtils.getDatabaseGlobal().queryToRunForUpdateGetAllForVersion(getId()).size();
    }
    
    /**
     * Queries load first, then the issue reports, which addIssueReport writes back to the
     * database.
     */
    public void reloadIssueReportsAndUpdateQueries()
    {
    	setQueries(SmokeUtils.getDatabaseGlobal().queryToRunForUpdateGetAllForVersion(getId()));
    	setIssueReports(SmokeUtils.getDatabaseGlobal().issuesGetAllForVersion(getId()));
    }
    public boolean isReadyForDownload()
    {
    	return null != doesVersionExistInTheDigitalOcean();
    }
    /**
     * Asks the storage bucket for a build under this id. The returned date is that build's date,
     * and null means no build exists, which isReadyForDownload turns into false.
     */
    public DateTime doesVersionExistInTheDigitalOcean()
    {
    	DateTime dt = null;
    	S3Bucket dos = new S3Bucket();
    	dt = dos.doesVersionExist(id);
    	return dt;
    }

    /**
     * Cells follow getMetaData's columns: the object itself, the name and the release date, plus
     * the description only for MDI_BASIC. That gives four cells for MDI_BASIC and three for any
     * other index.
     */
    @Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		
		v.addElement(this);
		v.addElement(version);
		v.addElement(releaseDate);
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(description);
		}
		return v;
	}
    
    /**
     * Returns null for any index other than the two layout constants; the store layout drops the
     * description column.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
    	if(metaDataIndex == MDI_BASIC)
		{
    		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    		
			HBTableColumn t0 = new HBTableColumn("<html><center>Version<br>ID</html>", Version.class, null, 0, 50);
			HBTableColumn t1 = new HBTableColumn("<html><center>Version<br>Name</html>", String.class, null, 2, 300);
			HBTableColumn t2 = new HBTableColumn("<html><center>Release<br>Date</html>", DateTime.class, 72, 0, 400);
			HBTableColumn t3 = new HBTableColumn("<html><center>Description</html>", String.class, null, 2, 1000);
			
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		else if(metaDataIndex == MDI_BASIC_FOR_STORE)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Version<br>ID</html>", Version.class, null, 0, 0);
			HBTableColumn t1 = new HBTableColumn("<html><center>Version<br>Name</html>", String.class, null, 2, 300);
			HBTableColumn t2 = new HBTableColumn("<html><center>Release<br>Date</html>", DateTime.class, 72, 0, 400);
			
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			
			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}
		return null;
	}
    
    /**
     * Writes the notes under ./data/releaseNotes relative to the working directory, creating the
     * folder if needed, then opens the file with the system's default program. The file name joins
     * the version and id, e.g. version 2.1 with id 40 ends in -v2.1-40.txt.
     */
    public void loadReleaseNotes()
    {
    	String notes = getReleaseNotes();
    	File parent = new File("./data/releaseNotes/");
    	parent.mkdirs();
    	File f = new File(parent.getAbsolutePath() + File.separator + "SolvitorBAE-v" + getVersion() + "-" + getId() + ".txt");
    	Utils.writeString(f, notes);
    	Utils.openAFileWithSystemDefaultProgram(f);
    }
    
    /**
     * Runs all the checks first, then shows at most one blocking message for the first failure in
     * this order: missing access functions, flags, release date, bucket build, table sync. Only
     * when none of these fails does it run the table refreshing rules, whose exception makes the
     * result false and is shown to the user.
     */
    public boolean isStable(HBUser user, Component c, boolean checkDigitalOcean, boolean checkFlags, boolean checkReleaseDate)
    {
    	boolean stable = false;
		DateTime buildDate = null;
		String tableSync = SmokeUtils.checkItemIdAndItemSkuIdTableList(SmokeUtils.getDB());
		ArrayList<AccessFunction> functionsNotInSupportDatabase = SystemAccess.checkForAccessFunctions();
		DatabaseAccessGlobal dbSupport = DatabaseAccessGlobal.getConnectionToDatabase("Setting Update to Stations");
		
		if(functionsNotInSupportDatabase.size() > 0)
		{
			String message = "<html>There are " + functionsNotInSupportDatabase.size() + " not in the Support Database." + "<br>" + "<br>" + "Do you want to add them?" + "<br>" + "<br>";
			for(AccessFunction af : functionsNotInSupportDatabase)
				message += af.getName() + "<br>";
			message += "</html>";
			int fb = JOptionPane.showConfirmDialog(c, message, "Insert?", JOptionPane.YES_NO_OPTION);
			// Each inserted function opens its edit dialog in turn. The list is not read again
			// afterwards, so this call still ends unstable even when the user inserted them all.
			if(fb == JOptionPane.YES_OPTION)
			{
				for(AccessFunction af : functionsNotInSupportDatabase)
				{
					dbSupport.accessFunctionInsert(af);
					DialogAccessFunctionEdit d = new DialogAccessFunctionEdit(user, af);
					d.setLocationRelativeTo(c);
					d.setVisible(true);
				}
			}
		}
		LOGGER.info("RELEASE DATE: " + getReleaseDate());
		LOGGER.info("FUNCTIONS NOT IN SUPPORT DATABSE: " + functionsNotInSupportDatabase.size());
		if(checkDigitalOcean)
		{
			buildDate = this.doesVersionExistInTheDigitalOcean();
			if(buildDate == null)
				LOGGER.error("DOES NOT EXIST IN DIGITAL OCEAN!");
			else
			{
				LOGGER.info("EXISTS IN DIGITAL OCEAN!");
				LOGGER.info("BUILD DATE: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(buildDate.getMillis()));
			}
		}
		// a non-empty tableSync holds the out-of-sync report
		LOGGER.info("TABLES IN CODE AND DB IN SYNC: " + (tableSync.length() == 0));
		LOGGER.info("CHECK FLAGS: " + checkFlags);
		boolean flagsGood = true;
		if(checkFlags)
			flagsGood = ConstantsForDevelopment.checkFlags(c);
		if(functionsNotInSupportDatabase.size() > 0)
		{
			JOptionPane.showMessageDialog(c, "All access functions must be in the Support Database before you can release a new update.");
		}
		else if(!flagsGood)
		{
			JOptionPane.showMessageDialog(c, "Fix the flags.");
		}
		else if(checkReleaseDate && getReleaseDate() == null)
		{
			JOptionPane.showMessageDialog(c, "Must set the Release Date before you can select this Version.");
		}
		else if(checkDigitalOcean && buildDate == null)
		{
			JOptionPane.showMessageDialog(c, "Version does not exist in the Digital Ocean.");
		}
		else if(tableSync.length() > 0)
		{
			JOptionPane.showMessageDialog(c, tableSync);
		}
		else
		{
			stable = true;
			
		}
		if(stable)
		{
			try
			{
				SmokeUtils.checkTableRefreshingRules();
			}
			catch (ExceptionSmokeBasic e)
			{
				stable = false;
				LOGGER.error(e.getMessageWithOutHTML());
				Utils.showMessageError(e);
			}
		}
		return stable;
    }
    
    /**
     * Mode 2 binds only the id, from position 1. Any other mode binds the five columns at
     * positions 1 to 5 in getQueryBuilder's order and hands position 6 to setIdToPreparedSet.
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException 
    {
    	PreparedStatement ps = buildPreparedStatement(db,updateOrInsert);
		int i = 1;
		
    	if(updateOrInsert != 2)
    	{
    		Utils.psSetParam(ps, i++, version);
    		Utils.psSetParamAsTimestamp(ps, i++, releaseDate);
    		Utils.psSetParam(ps, i++, description);
    		Utils.psSetParam(ps, i++, prereqVersionId);
    		Utils.psSetParam(ps, i++, forceUpdate);
    	}
        super.setIdToPreparedSet(ps, i, updateOrInsert);
        return ps;
    }
    
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The column order here must match the binding order in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("version");
		qb.addColumn("version");
		qb.addColumn("releaseDate");
		qb.addColumn("description");
		qb.addColumn("prereqVersionId");
		qb.addColumn("forceUpdate");
		
		qb.setWhereColumn("id");
		
		return qb;
	}
	
	/**
	 * Writes only through a DatabaseAccessGlobal; any other connector gets a result with the
	 * current id and both flags false, and nothing is saved. After the row is saved, reports and
	 * queries are linked to the id the save returned rather than to the field.
	 */
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults hbr = new HBResults(id, false, false);
		
		if(db instanceof DatabaseAccessGlobal)
		{
			DatabaseAccessGlobal dbSupport = (DatabaseAccessGlobal)db;
			
			hbr = super.updateOrInsert(dbSupport);
			dbSupport.issueReportsAssignToRelease(hbr.getId(), getIssueReports());
			dbSupport.queriesUpdate(hbr.getId(),getQueries());
		}
		
		return hbr;
	}
	
	public static Integer getSystemVersion()
	{
		return getSystemVersion(null, null);
	}	
	
	/**
	 * Reads the current version id of the store's main station; a null db or storeId falls back to
	 * the global database or the current store.
	 */
	public static Integer getSystemVersion(DatabaseAccessGlobal db, Integer storeId)
	{
		if(db == null)
			db = SmokeUtils.getDatabaseGlobal();
				
		if(storeId == null)
			storeId = SmokeUtils.getStoreId();
		return db.getIntegerResult("select currentVersionId from stationconfig where isMainStation is true and storeId = ?", storeId);
	}

	/**
	 * Loaded once when the class initializes, so the global database must be reachable then.
	 * Versions saved later are absent, and get returns null for them as well as for unknown ids.
	 */
	private static final LinkedHashMap<Integer, Version> versions = SmokeUtils.getDatabaseGlobal().versionsGetAll();

	public static Version get(Integer versionId)
	{
		return versions.get(versionId);
	}

	/**
	 * Maps one row: a SQL NULL release date becomes a null DateTime and a NULL forceUpdate becomes
	 * false.
	 */
	public static Version createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		String versionString = rs.getString("version");
		Timestamp releaseDateTS = rs.getTimestamp("releaseDate");
		if(rs.wasNull())
			releaseDateTS = null;
		String description = rs.getString("description");
		DateTime releaseDate = null;
		if(null != releaseDateTS)
			releaseDate = new DateTime(releaseDateTS.getTime());
		Integer prereqVersionId = Utils.resultSetGetInteger(rs, "prereqVersionId");
		Boolean forceUpdate = Utils.resultSetGetBooleanFalseIfNull(rs, "forceUpdate");
		
		return new Version(id, versionString, releaseDate, description, prereqVersionId, forceUpdate);
	}
	/**
	 * Both getters load the stored reports on first use and return the live maps, so changes made
	 * to them change this version's cache.
	 */
	public LinkedHashMap<Integer, IssueReport> getIssueReportsByOrder()
	{
		loadIssueReports(true);
		return irByOrder;
	}
	public LinkedHashMap<Integer, LinkedHashMap<Integer, IssueReport>> getIssueReports()
	{
		loadIssueReports(true);
		return irByType;
	}
	/**
	 * Also zeroes the report count and creates the three type buckets that addIssueReport relies
	 * on.
	 */
	public void resetIssueReportMaps()
	{
		totalIssueReports = 0;
		irByOrder = new LinkedHashMap<Integer, IssueReport>();
    	irByType = new LinkedHashMap<Integer, LinkedHashMap<Integer, IssueReport>>();
    	
    	irByType.put(0, new LinkedHashMap<Integer, IssueReport>());
    	irByType.put(1, new LinkedHashMap<Integer, IssueReport>());
    	irByType.put(2, new LinkedHashMap<Integer, IssueReport>());
	}

	/**
	 * Does nothing once both maps exist. Otherwise it resets them and, when loadAllConnected is
	 * true (as in every call in this class), adds each stored report for this id through
	 * addIssueReport, which saves it again.
	 */
	private void loadIssueReports(boolean loadAllConnected)
	{
		if(irByOrder == null || irByType == null)
    	{
			resetIssueReportMaps();
        	
			if(loadAllConnected)
			{
	        	LinkedList<IssueReport> issues = SmokeUtils.getDatabaseGlobal().issuesGetAllForVersion(id);
	        	for(IssueReport ir : issues)
	        		addIssueReport(ir);
			}
    	}
	}
}
