/*
 * Finishes installing a downloaded update: a progress-bar task asks UpdateStatusChecker whether
 * the station may update, then swaps the downloaded jar in place of the current one while keeping
 * a backup. On the main station it also marks issue reports and runs the version's database
 * queries before the schedule is stamped as done. doInBackground runs these steps in order, and
 * each step's boolean result from renameJars, updateDatabase and downloadQueries gates the next.
 * Unless an exception is thrown first, it then starts the application's batch file and exits the
 * JVM.
 */
package com.solvitor.hellasbae.systemmanager.updater;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class FinalizeInstall extends TaskForProgressBar {

	private static final Logger LOGGER = LogManager.getLogger();


	/**
	 * Standalone entry point that builds the task and shows it in a progress dialog owned by the
	 * system user, centred on the active window.
	 */
	public static void main(String... args) {
		FinalizeInstall task = new FinalizeInstall();
		DialogProgressBar d = new DialogProgressBar(SystemAccess.getSystemUserWithoutDatabase(), task);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);
	}

    public FinalizeInstall() {
        super("Installing " + SMoKEMetaData.getSystemName());
    }

    /**
     * A null status from the checker means the install may go ahead, and any non-null status is
     * shown as the reason it is blocked. Because startSolvitorBAE calls System.exit, setComplete
     * and the return are reached only when an exception skips the relaunch; every exception is
     * caught and printed here.
     */
    @Override
    public Void doInBackground() {
    	setProgressBarValue(0);
    	try {
    		Utils.getClassThatStartedApplication();
    		Station station = SmokeUtils.getStation();

    		// The latest schedule is looked up with a null station argument; the same schedule
    		// object is used for the checks, the rename and the final stamp.
    		StationUpdateSchedule updateSchedule = SmokeUtils.getLatestUpdateScheduleForStation(null);
    		UpdateStatus status = UpdateStatusChecker.isUpdateReady(this, updateSchedule);

    		if (status != null) {
    			setMajorAndMinorTaskDescription(status.getLine1(), status.getLine2());
    		}else {
    			setMinorTaskDescription("Ready for installation...");
    			// The download is expected in the working directory as getJarToDownload plus
    			// ".jar", e.g. "app-2" gives ./app-2.jar.
    			File versionedJar = new File("./" + updateSchedule.getJarToDownload() + ".jar");
    			if (!versionedJar.exists()) {
    				setMajorAndMinorTaskDescription("Could not find download.", "Try running update from " + SMoKEMetaData.getSystemName() + " again");
    			}else {
    				LOGGER.trace("Rename the new JARs.");
    				setMajorAndMinorTaskDescription(SMoKEMetaData.getSystemName() + " Update", "Installing Update!");
    				
    				boolean success = renameJars(updateSchedule);
    				LOGGER.trace("JAR Rename Success = " + success);
    				if (success) {
    					setMajorAndMinorTaskDescription(SMoKEMetaData.getSystemName() + " Update", "Update Installed!");
    					
    					// Only the main station marks issue reports and updates the database;
    					// other stations stamp the schedule as soon as the jars are swapped.
    					boolean isMainStation = station.isMainStation();
    					if (isMainStation) {
    						LOGGER.trace("Updating Issue Reports for store to NEEDS VERIFIED");
    						setMinorTaskDescription("Updating Issue Reports!");
    						SmokeUtils.getDatabaseGlobal().issueReportsSetToNeedsVerifiedForStore(station.getStoreId());
    						    					
        					LOGGER.trace("Updating the database.");
        					DatabaseAccessLocal dbLocal = new DatabaseAccessLocal("Updating Database Version");
        					// If this fails, setUpdateComplete is skipped, so updatedOn stays null
        					// and UpdateStatusChecker will offer the same schedule again.
        					success = updateDatabase(dbLocal, isMainStation, station.getStore(), updateSchedule.getVersion().getId());
        					if (!success) {
        						LOGGER.error("Failed to update the database");
        						setMinorTaskDescription("Failed to update " + SMoKEMetaData.getSystemName() + " Database. ERROR 14");
        					}else {
        						LOGGER.trace("Database is updated.");
        						setUpdateComplete(updateSchedule);
        					}
    					}else {
    						setUpdateComplete(updateSchedule);
    					}
    					
    				}else {
    					LOGGER.error("Failed to rename the JARs");
    					setMinorTaskDescription("Failed to update " + SMoKEMetaData.getSystemName() + ". ERROR 13");
    				}
    			}
    		}
    		// Reached on every path that throws no exception, including a blocked or failed
    		// install, so the application is always relaunched after the checks.
    		checkForFilesToDownload();
    		
    		//Short wait
    		try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
    		startSolvitorBAE();
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	setComplete();
        return null;
    }

    private void checkForFilesToDownload() {
    	String folder = "hellasbae";
    }

	/**
	 * Stamping updatedOn is what makes UpdateStatusChecker report "Station is up to date." on
	 * later runs.
	 */
	private void setUpdateComplete(StationUpdateSchedule updateSchedule) {
		updateSchedule.update(new DateTime(), "Success!");
	}
    
    /**
     * Set once the failure page has been opened, so the 3-second retry loop in renameJars opens it
     * only once per task instance.
     */
    private boolean launched = false;
	/**
	 * Swaps jars in this order: wait until the current jar can be renamed, move the old
	 * X.jar.PREVIOUS to X.jar.PREVIOUS.TEMP, move X.jar to X.jar.PREVIOUS, then move the download
	 * to X.jar. With getJarToUpdate "app" and getJarToDownload "app-2", ./app.jar becomes
	 * ./app.jar.PREVIOUS and ./app-2.jar becomes ./app.jar. Returns true only when the new jar is
	 * in place and the station's version is recorded globally; each failure path rolls back what
	 * it can and messages support.
	 */
	private boolean renameJars(StationUpdateSchedule updateSchedule) {
		boolean success = false;
		
		
        String majorTask = "Installing " + SMoKEMetaData.getSystemName();
        setMajorTaskDescription(majorTask);

        File solvitorBAEJar = new File("./" + updateSchedule.getJarToUpdate() + ".jar");
        if (solvitorBAEJar.exists()) {
            setMinorTaskDescription("Backing up previous version...");

			// Renaming the jar onto itself fails while another process still holds it open
			boolean canRemoveOldFile = false;
			// This loop has no limit: it blocks until the jar can be renamed, retrying every 3
			// seconds.
			while (!canRemoveOldFile) {
				canRemoveOldFile = solvitorBAEJar.renameTo(solvitorBAEJar);
				if (!canRemoveOldFile) {
					if (!launched) {
						setMajorAndMinorTaskDescription(SMoKEMetaData.getSystemName() + " is still running somewhere...", "Please visit www.pos-updates.example/updatefailed");
						Utils.launchWebsite(SmokeUtils.getActiveWindow(), "https://www.pos-updates.example/updatefailed");
						launched = true;
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
        }

        setMajorTaskDescription(majorTask);
        File solvitorBAEJarVersionedNewDownload = new File("./" + updateSchedule.getJarToDownload() + ".jar");

		Station station = SmokeUtils.getStation();

		setMinorTaskDescription("Backing up previous version....");
        // The backup sits next to the current jar, with ".PREVIOUS" appended to the full file
        // name.
        File previousInstallation = new File(solvitorBAEJar.getParentFile() + "/" + solvitorBAEJar.getName() + ".PREVIOUS");
        File previousInstallation2 = new File(previousInstallation.getAbsolutePath() + ".TEMP");

        //Delete the file.
        if (previousInstallation2.exists()) {previousInstallation2.delete();}
        
        
        LOGGER.info("RENAMING " + previousInstallation.getAbsolutePath());
        LOGGER.info("      TO " + previousInstallation2.getAbsolutePath());
        setMinorTaskDescription("Backing up previous version.....");
        // The result is only logged; when no earlier backup exists this returns false and the
        // install carries on.
        boolean renamingPrevious = previousInstallation.renameTo(previousInstallation2);
        LOGGER.info("  SUCCESS " + renamingPrevious);
        LOGGER.info("");
        
        
        
		setMinorTaskDescription("Backing up previous version......");
		boolean renamed = false;
        
		if (solvitorBAEJar.exists()) {
			LOGGER.info("RENAMING " + solvitorBAEJar.getAbsolutePath());
			LOGGER.info("      TO " + previousInstallation.getAbsolutePath());
			renamed = solvitorBAEJar.renameTo(previousInstallation);
			LOGGER.info("  SUCCESS " + renamed);
			setMinorTaskDescription("Backing up previous version.......");
		}else {
			// With no current jar there is nothing to back up, so the install goes straight to
			// placing the new jar.
			renamed = true;
		}

		if (renamed) {
			setMinorTaskDescription("Installing new version...");
			// The new jar takes the current jar's name in the working directory, so the batch
			// launcher picks it up.
			renamed = solvitorBAEJarVersionedNewDownload.renameTo(new File("./" + solvitorBAEJar.getName()));
			
	        if (renamed) {
	        	setMinorTaskDescription("Install almost done...");
				// The older backup is dropped only once the new jar is in place; the .PREVIOUS
				// copy made by this run stays as the rollback copy.
				previousInstallation2.delete();
				SmokeUtils.getDatabaseGlobal().stationVersionUpdate(station, updateSchedule.getVersion().getId());
				success = true;
	        }else {
	        	setMinorTaskDescription("Install failed...");
	        	renamed = false;
	        	
	        	// Rollback order matters: .PREVIOUS must be moved back to the jar name first,
	        	// which frees that name for the TEMP copy below.
	        	if (previousInstallation.exists()) {
	        		renamed = previousInstallation.renameTo(solvitorBAEJar);
	        	}
	        	if (previousInstallation2.exists()) {
	        		previousInstallation2.renameTo(previousInstallation);
	        	}
	        	
	        	// When the original cannot be restored, nothing remains under the expected jar
	        	// name, so a separate alert goes to the support address.
	        	if (!renamed) {
        			setMajorAndMinorTaskDescription("Install failed...", "Call Support Immediately!");
	        		String message = ""
	        				+ "FAILED TO RENAME " + previousInstallation.getName() + " BACK TO " + solvitorBAEJar.getName() + "! THIS IS A SYSTEM FAILURE! CALL IMMEDIATELY!"
	        				+ "\n"
	        				+ "\nVersion: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() +"]"
	        				+ "\nInstallation Folder: " + solvitorBAEJar.getParentFile().getAbsolutePath()
	        				+ "\n"
	        				+ "\nStore: " + station.getStore().getName() + " [id=" + station.getStore().getId() +"]"
	        				+ "\nStation: " + station.getStationName() + " [id=" + station.getStationId() +"]"
	        				+ "\nComputer Name: " + station.getComputerName()
	        				+ "\nDescription: " + station.getStationDescription()
	        				;
	        		LinkedHashSet<String> to = new LinkedHashSet<>();
	        		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
	        		MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME NEW VERSION", message);
	        		
	        		SmokeUtils.sendTextMessageToSupport(email);
	        	}
	        	
	        	

        		// This message is sent whenever the new jar could not be placed, in addition to
        		// the alert above when the restore also failed.
        		String message = "Station attempting to update, but failed to rename the new installation."
        				+ "\n"
        				+ "\nVersion: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() +"]"
        				+ "\nInstallation Folder: " + solvitorBAEJar.getParentFile().getAbsolutePath()
        				+ "\nNew JAR: " + solvitorBAEJarVersionedNewDownload.getName()
        				+ "\n"
        				+ "\nStore: " + station.getStore().getName() + " [id=" + station.getStore().getId() +"]"
        				+ "\nStation: " + station.getStationName() + " [id=" + station.getStationId() +"]"
        				+ "\nComputer Name: " + station.getComputerName()
        				+ "\nDescription: " + station.getStationDescription()
        				;
        		LinkedHashSet<String> to = new LinkedHashSet<>();
        		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
        		MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME NEW VERSION", message);
        		
        		SmokeUtils.sendTextMessageToSupport(email);
	        }
		}else {
			// The current jar could not be moved, so only the older backup is returned to
			// .PREVIOUS; success stays false.
			previousInstallation2.renameTo(previousInstallation);

    		String message = "Station attempting to update, but failed to rename the original installation."
    				+ "\n"
    				+ "\nVersion: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() +"]"
    				+ "\nInstallation Folder: " + solvitorBAEJar.getParentFile().getAbsolutePath()
    				+ "\n"
    				+ "\nStore: " + station.getStore().getName() + " [id=" + station.getStore().getId() +"]"
    				+ "\nStation: " + station.getStationName() + " [id=" + station.getStationId() +"]"
    				+ "\nComputer Name: " + station.getComputerName()
    				+ "\nDescription: " + station.getStationDescription()
    				;
    		LinkedHashSet<String> to = new LinkedHashSet<>();
    		to.add(Constants.KOSTA_CELL_EMAIL_LONG);
    		MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME ORIGINAL JAR", message);
    		
    		SmokeUtils.sendTextMessageToSupport(email);
		}
		
		return success;
	}

	/**
	 * For the main station, queries are downloaded and then run in the order the local database
	 * returns them. After the first failure the later queries are skipped, although the loop keeps
	 * iterating. A false result from downloadQueries skips execution without changing the return
	 * value. The store is saved on every call, including for non-main stations.
	 */
	private boolean updateDatabase(DatabaseAccessLocal db, boolean isMainStation, Store store, int versionId) {
		boolean allSuccessful = true;
		setMinorTaskDescription("Updating Database");
		if (isMainStation) {
			boolean successfulUpdate = downloadQueries(db, versionId);
			if (successfulUpdate) {
				LinkedHashSet<QueryToRunForUpdate> queriesToRun = db.queryToRunForUpdateGetUnexecutedQueries(versionId);
			    for (QueryToRunForUpdate query : queriesToRun) {
			    	if (allSuccessful) {
				        // One timestamp serves as both start and end on success; a failure records
				        // the start only, with a null end.
				        Timestamp ts = new Timestamp(System.currentTimeMillis());
						setMinorTaskDescription("Updating Database -> Executing Update #" + query.getUpdateId());
			    		LOGGER.info("  Content: " + query.getQuery());
			    		SuccessOrError success = db.executeUpdateOrDelete(query.getQuery());
			    		if (success.isSuccessful()) {
			    			db.queryToRunForUpdateUpdateStatus(query.getUpdateId(), ts, ts, "SUCCESS");
			    			// The store keeps the id of the last update that ran successfully; it
			    			// is persisted by updateOrInsert below.
			    			store.setDatabaseUpdatedTo(query.getUpdateId());
			    		}else {
			    			allSuccessful = false;
				    		db.queryToRunForUpdateUpdateStatus(query.getUpdateId(), ts, null, "FAILED -> " + success.getError());
				    		LOGGER.info("Failed to execute " + query.getUpdateId());
				    		
							setMinorTaskDescription("Database Update Failure -> Update #" + query.getUpdateId());
							
							try {
								// The 6-second pause keeps the failure text on screen before the
								// task moves on.
								Thread.sleep(6000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    		}
			    	}
			    }
			}
		}
		// Saved even after a failure, so the recorded database version matches the last query that
		// succeeded.
		store.updateOrInsert(db);
		if (allSuccessful) {
			setMinorTaskDescription("Database Update Complete!");
		}
		return allSuccessful;
	}
	
	

	/**
	 * Sends the ids already held locally (null when there are none) to the global database, which
	 * returns this version's queries that are not yet downloaded. Each one is inserted locally. A
	 * failed insert marks the result false, but the remaining queries are still inserted.
	 */
	private static boolean downloadQueries(DatabaseAccessLocal db, int versionId) {
		boolean success = true;
		//Get query IDs already downloaded
		HashSet<Integer> queries = db.queryToRunForUpdateAlreadyDownloaded();
		String updateQueriesDownloadedString = null;
		if (queries.size() > 0) {
			updateQueriesDownloadedString = Utils.convertCollectionToString(queries);
		}
		
		//get new queries to insert into this SYSTEM
		DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
		LinkedList<QueryToRunForUpdate> newQueriesToInsert = dbSupport.queryToRunForUpdateGetAllExceptIdsPassedIn(updateQueriesDownloadedString, versionId);

		for (QueryToRunForUpdate queryToRunForUpdate : newQueriesToInsert) {
			// Clearing the id makes updateOrInsert store the query as a new local row; an id still
			// null afterwards is treated as a failed insert.
			queryToRunForUpdate.setId(null);
			queryToRunForUpdate.updateOrInsert(db);
			if (queryToRunForUpdate.getId() == null) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * The batch name contains a space, so it is quoted in the command line; System.exit then ends
	 * this process, and nothing after this call runs.
	 */
	private void startSolvitorBAE() {
		String batchToStart = "solvitor bae.bat";
		Utils.executeCommandLine(new File(".") + "/\"" + batchToStart + "\"", true);

		System.exit(0);
	}

}
