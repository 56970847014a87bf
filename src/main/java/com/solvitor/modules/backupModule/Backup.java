/*
 * Backup represents one stored database backup row in the "backups" table, along with the state of
 * the job that produced it. Rows are read with createFromResultSet and written through the
 * inherited updateOrInsert, which uses getQueryBuilder and getPreparedStatement in the same column
 * order. A numeric status indexes STATUSES for table display and for an attached task's progress
 * text, and it decides the row colour in the table that getMetaData lays out and getV fills. The
 * static systemManagerDownloadAndInstallLatest downloads a store's latest backup, unpacks it with
 * 7-Zip and runs an install batch.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.digitalOcean.download.ThreadS3DownloaderS3Inside;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.tools.CommandLineResults;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Backup extends HBObjectDB {

	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Class.hashCode is an identity hash, so this index is stable only within one JVM run;
	 * getBasicMetaDataIndex returns it to identify this table layout at runtime.
	 */
	public static final int MDI_BASIC = Backup.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * Each STATUS_ value is a position in STATUSES, so the values must stay 0 to 22 with no gaps,
	 * and a new status needs its text at the same position.
	 */
	public static final int STATUS_INITIATED = 0;	
	public static final int STATUS_LOCATING_MYSQL = 1;
	public static final int STATUS_LOCATING_7ZIP = 2;
	public static final int STATUS_FAILED_TO_FIND_MYSQL = 3;
	public static final int STATUS_FAILED_TO_FIND_7ZIP = 4;
	public static final int STATUS_DELETING_DUMP = 5;
	public static final int STATUS_FAILED_DELETING_DUMP = 6;
	public static final int STATUS_BUILING_DB_COMMAND = 7;
	public static final int STATUS_FAILED_BUILING_DB_COMMAND = 8;
	public static final int STATUS_DUMPING_DB = 9;
	public static final int STATUS_FAILED_DUMPING_DB = 10;
	public static final int STATUS_DUMP_COMPLETE = 11;
	public static final int STATUS_FAILED_REMOVING_PREVIOUS_DUMP = 12;
	public static final int STATUS_FAILED_REMOVING_PREVIOUS_DUMP_WITH_TIMESTAMP = 13;
	public static final int STATUS_SAVING_DUMP = 14;
	public static final int STATUS_DUPLICATING_DUMP_WITH_TIMESTAMP = 15;
	public static final int STATUS_UPLOADING_DUMP = 16; 
	public static final int STATUS_UPLOADING_TIMESTAMPED_DUMP = 17;
	public static final int STATUS_DELETING_TEMP_FILES = 18;
	public static final int STATUS_SENDING_NOTIFICATION = 19;
	public static final int STATUS_COMPLETE = 20;
	public static final int STATUS_PURGED = 21;
	public static final int STATUS_READY_FOR_PURGE = 22;

	/**
	 * There are 23 entries, one per STATUS_ constant and in the same order; getV and setStatus
	 * read this array by index, so a status outside 0 to 22 throws there.
	 */
	private static final String[] STATUSES = new String[] {"Initiated",
				"Locating Application #1",//LOCATING_MYSQL
				"Locating Application #2", //LOCATING_7ZIP
				"Could not Locate Application #1",	//FAILED_TO_FIND_MYSQL
				"Could not Locate Application #2",	//FAILED_TO_FIND_7ZIP,	
				"Removing Unnecessary Files",			//DELETING_DUMP,	
				"Failed Removing Unnecessary Files",	//FAILED_DELETING_DUMP,	
				"Building Backup Command",				//BUILING_DB_COMMAND	
				"Failed Building Backup Command",		//FAILED_BUILING_DB_COMMAND
				"Downloading Database",					//DUMPING_DB		
				"Database Download Failed",				//FAILED_DUMPING_DB,	
				"Database Download Complete",			//DUMP_COMPLETE	
				"Failed Removing Previous Download",	//FAILED_REMOVING_PREVIOUS_DUMP,	
				"Failed Removing Previous Database Download With Timestamp", //FAILED_REMOVING_PREVIOUS_DUMP_WITH_TIMESTAMP
				"Saving Database Download",				//SAVING_DUMP
				"Duplicating Database Download with Timestamp", //DUPLICATING_DUMP_WITH_TIMESTAMP
				"Uploading Database Download",			//UPLOADING_DUMP,
				"Uploading Database Download with Timestamp", //UPLOADING_TIMESTAMPED_DUMP	
				"Deleting Temp Files",					//DELETING_TEMP_FILES,
				"Sending Notification",					//SENDING_NOTIFICATION
				"Backup Complete",	//COMPLETE,						
				"Purged",								//PURGED
				"Flagged for Purge"}; //READY_FOR_PURGE
	
	private DateTime 	dateTime	= null;
	private String 		fileTag		= null;
	private String		reason		= null;
	/**
	 * status is a boxed Integer; isComplete, the colour checks and the STATUSES lookups unbox it,
	 * so it must hold a value whenever those run.
	 */
	private Integer		status		= STATUS_INITIATED;
	private Integer		versionId	= null;

	public Backup(Integer id, DateTime dateTime, String fileTag, String reason, Integer status, Integer versionId) {
		super(id);
		this.dateTime	= dateTime;
		this.fileTag	= fileTag;
		this.reason		= reason;
		this.status		= status;
		this.versionId	= versionId;
	}

	

	public String getFileTag() {
		return fileTag;
	}

	/**
	 * The cells follow the order of the five columns from getMetaData: time, version text, this
	 * object (shown through toString as the file tag), reason and status text. metaDataIndex is
	 * not consulted, so every index gets this layout.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		v.addElement(this.dateTime);
		v.addElement(getVersion());
		v.addElement(this);
		v.addElement(this.reason);
		v.addElement(STATUSES[this.status]);	
		return v;
	}

	/**
	 * The fallback text is kept when versionId is null or Version.get finds nothing; for versionId
	 * 7 with no match the cell reads "Version Unknown [REF ID: 7]".
	 */
	private String getVersion() {
		String version = "Version Unknown [REF ID: " + versionId + "]";
		if (versionId != null) {
			Version v = Version.get(versionId);
			if (v != null)
				version = v.getVersion();
		}
		return version; 
	}

	@Override
	public String toString() {
		return this.fileTag;
	}



	public void setFileTag(String fileTag) {
		this.fileTag = fileTag;
	}	
	
	public boolean isComplete() {
		return status == STATUS_COMPLETE;
	}

	/**
	 * A status counts as failed only for the seven FAILED_ constants; the purge states are not
	 * among them.
	 */
	@Override
	public boolean makeBackgroundRed() {
		return 	status == STATUS_FAILED_TO_FIND_MYSQL 				||
				status == STATUS_FAILED_TO_FIND_7ZIP 				||
				status == STATUS_FAILED_DELETING_DUMP 				||
				status == STATUS_FAILED_BUILING_DB_COMMAND			||
				status == STATUS_FAILED_DUMPING_DB					||
				status == STATUS_FAILED_REMOVING_PREVIOUS_DUMP		||
				status == STATUS_FAILED_REMOVING_PREVIOUS_DUMP_WITH_TIMESTAMP;
	}

	@Override
	public boolean makeBackgroundGreen() {
		return isComplete();
	}

	/**
	 * Yellow covers everything that is neither complete nor failed, such as in-progress steps and
	 * both purge states; for example STATUS_PURGED (21) is neither green nor red, so it shows
	 * yellow.
	 */
	@Override
	public boolean makeBackgroundYellow() {
		return !makeBackgroundGreen() && !makeBackgroundRed();
	}


	/**
	 * Widths derive from a base of 300: Date 300/4 = 75, Version 300/3 + 50 = 150, File Tag 600,
	 * Reason 300, Status 150. Only File Tag is marked as the object column, matching the Backup
	 * instance that getV puts in that slot.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		int width = 300;
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn t0 = new HBTableColumn("Date", 			DateTime.class, 70, 2, width / 4);
		HBTableColumn t1 = new HBTableColumn("<html><center>Version</html>", String.class, null, 2, width / 3 + 50);
		HBTableColumn t2 = new HBTableColumn("<html><center>File Tag</html>", Backup.class, null, 0, width * 2);
		HBTableColumn t3 = new HBTableColumn("<html><center>Reason</html>", String.class, null, 2, width);
		HBTableColumn t4 = new HBTableColumn("<html><center>Status</html>", String.class, null, 2, width / 2);
		t2.setAsObjectColumn();
		
		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Binding follows getQueryBuilder's column order: dateTime as a timestamp at 1, then
		// fileTag, reason, status and versionId at 2 to 5, which leaves i at 6 for the id; in mode
		// 2 the id goes at 1.
		PreparedStatement ps = this.buildPreparedStatement(db, updateOrInsert);		
		int i = 1;
		// mode 2 only binds the where id
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, 	i++, 	this.dateTime); 
			Utils.psSetParam(ps, 				i++, 	this.fileTag);
			Utils.psSetParam(ps, 				i++, 	this.reason);
			Utils.psSetParam(ps, 				i++, 	this.status);
			Utils.psSetParam(ps, 				i++, 	this.versionId);
		}
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}	
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// This column list, the binding order in getPreparedStatement and the names read in
		// createFromResultSet must change together.
		QueryBuilderNew qb = new QueryBuilderNew("backups");		
		qb.addColumn("dateTime");
		qb.addColumn("fileTag");
		qb.addColumn("reason");
		qb.addColumn("status");
		qb.addColumn("versionId");
		qb.setWhereColumn("id");
		return qb;
	}

	
	/**
	 * This is an optional progress sink for a running job; while it is set, each setStatus call
	 * pushes the new status text to it.
	 */
	private TaskForBackup task = null;


	public void setTask(TaskForBackup task) {
		this.task = task;
	}



	public void setReason(String reason) {
		this.reason = reason;
	}



	public Integer getStatus() {
		return status;
	}



	/**
	 * The value must be one of the STATUS_ constants, because when a task is attached its text is
	 * looked up in STATUSES.
	 */
	public void setStatus(int status) {
		this.status = status;
		if (task != null)
			task.setMinorTaskDescription(STATUSES[status]);
	}
	
	
	
	

	/**
	 * Downloads the store's latest backup archive, unpacks it and installs it, returning null on
	 * success or an HTML-style message with <br> breaks on failure. The archive goes into
	 * c:/hellasbae_<backup tag>, while backup.sql and installBackup.bat are in that folder's
	 * parent, the drive root. If the downloader cannot be created, its message is returned before
	 * any thread starts.
	 */
	public static String systemManagerDownloadAndInstallLatest(Store store) {
		String error = ""; 		
		// mkdirs creates the folder if it is absent; a folder that already exists is fine.
		File downloadTo = new File("c:/hellasbae_" + BackupModule.getBackupTag(store));
		downloadTo.mkdirs();
		Backup backup = BackupModule.getBackupWithExtension(store, false, null);
		ThreadS3DownloaderS3Inside downThread;
		try {
			downThread = new ThreadS3DownloaderS3Inside(BackupModule.getBackupTag(store),
					backup.getFileTag(), downloadTo.getAbsolutePath() ,true);
		} catch (ExceptionSmokeBasic e) {
			return e.getMessageWithOutHTML() + "<br>";
		}
		Thread t = new Thread(downThread);
		t.setName("Downloading Database - " + store.getTag());
		t.start();
		
		// dir is the drive root; every .sql there is deleted while the download runs, so the later
		// rename only meets files that 7-Zip extracts.
		File dir = downloadTo.getParentFile();
		File[] files = dir.listFiles(new FilenameFilter() {			
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".sql");
			}
		});
		for (File f : files)
			f.delete();
		
		// Polls every 500 ms until isComplete returns true; an interrupt is only printed and the
		// wait goes on, so this call blocks for the whole download.
		while (!downThread.isComplete()) {
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
		}
		
		String pathMySQL = "C:/Program Files/MySQL/MySQL Server 8.0/bin/mysql.exe";
		pathMySQL = Utils.surroundWithDoubleQuotes(pathMySQL);
		String path7Zip	 = "C:/Program Files/7-Zip/7z.exe";
		path7Zip = Utils.surroundWithDoubleQuotes(path7Zip);
		String sqlFile		= downloadTo.getParentFile().getAbsolutePath() + "/backup.sql";
		String installBatch	= downloadTo.getParentFile().getAbsolutePath() + "/installBackup.bat";
		
		// 7-Zip's e command extracts without folder paths, -aoa overwrites existing files without
		// asking, and -o sets the output folder, here the drive root; the archive read is the
		// download folder joined with the backup's file tag.
		String unZip = path7Zip + " e " + 
				downloadTo.getAbsolutePath() + "/" + backup.getFileTag() + " -aoa -o" + 
				downloadTo.getParentFile().getAbsolutePath() + "/";

		LOGGER.info("UNPACKAGING DATABASE");
		LOGGER.info(unZip);
		CommandLineResults unpackagingComplete = Utils.executeCommandLineAndWait(unZip);
		if (unpackagingComplete.isSuccess()) {
			File newSQLFiles[] = dir.listFiles(new FilenameFilter() {			
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".sql");
				}
			});
			// Each extracted .sql is renamed to backup.sql, the name the existence check below
			// looks for.
			for (File f : newSQLFiles) {				
				f.renameTo(new File(f.getParentFile().getAbsolutePath() + "/backup.sql"));				
			}
			
			LOGGER.info("UNPACKAGING DATABASE - COMPLETE");
			File sqlFileObject = new File(sqlFile);
			// The install batch runs only when backup.sql exists in the drive root.
			if (sqlFileObject.exists()) {		
				LOGGER.info("INSTALLING DATABASE");
				CommandLineResults installingResults = Utils.executeCommandLineAndWait(installBatch);
				// installingComplete stays null only when the batch succeeds; otherwise it holds
				// the batch's error output.
				String installingComplete = installingResults.isSuccess() ? null
						: String.join("<br>", installingResults.getStdErr()) + "<br>";
				if (installingComplete == null) {
					// null is the success signal to the caller and replaces the empty string the
					// method started with.
					error = null; 
				} else {
					error += "INSTALLING DATABASE - FAILED<br>";
					LOGGER.error("INSTALLING DATABASE - FAILED");
					error += installingComplete;
				}
			} else {
				error += "COULD NOT LOCATED SQL FILE -> " + sqlFile + "<br>";
				LOGGER.error("COULD NOT LOCATED SQL FILE -> " + sqlFile);
			}
			
		} else {
			// The header carries no <br>, so the first error line from 7-Zip follows it directly;
			// each later line ends with <br> and is also logged.
			error += "UNPACKAGING DATABASE - FAILED";
			LOGGER.error("UNPACKAGING DATABASE - FAILED");
			for (String s : unpackagingComplete.getStdErr()) {
				LOGGER.error(s);
				error += s + "<br>";					
			}
		}
		
		return error;
	}
	
	

	/**
	 * Builds a Backup from the current row using id plus the column names from getQueryBuilder; it
	 * does not move the cursor.
	 */
	public static Backup createFromResultSet(ResultSet rs) throws SQLException {
		int id				= rs.getInt("id");
		DateTime dateTime	= Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		String fileTag		= Utils.resultSetGetString(rs, "fileTag");
		String reason		= Utils.resultSetGetString(rs, "reason");
		Integer status		= Utils.resultSetGetInteger(rs, "status");
		Integer versionId	= Utils.resultSetGetInteger(rs, "versionId");
		return new Backup(id, dateTime, fileTag, reason, status, versionId);
	}



	/**
	 * Returns a new DateTime with only the seconds set to 0, so 10:05:30.250 becomes 10:05:00.250;
	 * the stored value is unchanged because Joda DateTime is immutable.
	 */
	public DateTime getDateTime() {		
		return dateTime.secondOfMinute().setCopy(0);
	}
	
	public String getDateString() {
		// Formats the stored time itself, not the minute-truncated copy from getDateTime.
		return Constants.TIME_FORMAT_FULL_DATE.format(this.dateTime.getMillis());
	}



	/**
	 * Compares this backup's full time against the other's minute-truncated time: with this at
	 * 10:05:30 and b at 10:05:10, b becomes 10:05:00, so the result is false.
	 */
	public boolean isBefore(Backup b) {
		return this.dateTime.isBefore(b.getDateTime());
	}



	/**
	 * Status and reason are set before the write so the saved row carries both; setStatus also
	 * updates the text of any attached task.
	 */
	public void setReadyForPurge(DatabaseAccessLocal db, String purgeReason) {
		LOGGER.info("SETTING TO READY FOR PURGE -> " + fileTag);
		this.setStatus(STATUS_READY_FOR_PURGE);
		this.setReason(purgeReason);
		this.updateOrInsert(db);
	}
	



}
