/*
 * Runs at startup to decide whether this station installs its scheduled update, installs it if so,
 * then launches the main program. The constructor checks the station config, this station's latest
 * schedule and, for a non-main station, the main station's schedule. It then downloads and swaps
 * in the new jar, flags the store's issue reports, and runs update queries before stamping the
 * schedule. Each step reports progress on one shared splash screen. Outcomes that finish normally
 * or through a caught exception end in complete(), which starts the batch file and exits.
 */
package com.solvitor.hellasbae.systemmanager.updater;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.SuccessOrError;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.digitalOcean.download.DigitalOceanDownloader;
import com.solvitor.smoke.pos.common.digitalOcean.download.DownloadProfile;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SplashScreen;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class UpdateSystemDO
{
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Created with the object and shared by every status message and by complete(), which marks it
     * finished.
     */
    private SplashScreen splashScreen = new SplashScreen();
    private Station station = null;
    private StationConfig stationConfig=  null;
    /**
     * Stays null unless the config passes its checks. updateJars reads this field, so it only
     * works after the constructor has loaded a schedule.
     */
    private StationUpdateSchedule updateSchedule = null;

    /**
     * All update work happens here, so constructing the object ends the process. Paths that finish
     * normally, throw ExceptionSmokeBasic or throw ExceptionInInitializerError reach complete().
     * Any other exception leaves the constructor without starting the main program.
     */
    public UpdateSystemDO()
    {
        try
        {
            station = SmokeUtils.getStation();
            LOGGER.trace("Station: "+ station);

            stationConfig = SmokeUtils.getDatabaseGlobal().stationConfigGet(station);
            LOGGER.trace("Station Config: "+ stationConfig);

            // The checks run in order: a missing config, then a suspended config, then updates not
            // allowed. The schedule is only looked at when all three pass.
            if (stationConfig == null)
            {
                SmokeUtils.notifyOfSuspendedStation("Could not locate station config. ERR-SC-815");
            }
            else if (stationConfig.isSuspended())
            {
                SmokeUtils.notifyOfSuspendedStation("Station is suspended. ERR-SCS-301");
            }
            else if (!stationConfig.isUpdateAllowed())
            {
                //updates are not allowed for this station, show the reason and exit
                sleepAndUpdate(30000, "Updates disabled for this station! Contact Support!", "Reason: "+ stationConfig.getSuspendedDetails(), splashScreen);
                LOGGER.error("Station Config has updates set to not allowed.");
                // Exits with -1 after the 30-second notice. complete() never runs, so the main
                // program is not started on this station.
                System.exit(-1);
            }
            else
            {
                updateSchedule = SmokeUtils.getLatestUpdateScheduleForStation(null);

                LOGGER.trace("Update Schedule: "+ updateSchedule);

                // A missing schedule becomes an ExceptionSmokeBasic. The catch below shows its
                // message for ten seconds and startup continues. A non-null getUpdatedOn sends
                // control to the up-to-date branch at the end.
                if (updateSchedule == null)
                {
                    LOGGER.error("Contact support. No update schedule available for this station!");
                    throw new ExceptionSmokeBasic("Contact support. No update schedule available for this station!");
                }
                else if (updateSchedule.getUpdatedOn() == null)
                {
                    //station has not updated yet
                    if (updateSchedule.isTimeToUpdate())
                    {
                        // Each path below that does not throw sets this to true, so the install
                        // block runs whenever the main-station check passes.
                        boolean isMainStationOrMainStationUpdated = false;

                        LOGGER.trace("Checking to see if is main station or if main station is updated.");
                        if (station.isMainStation())
                        {
                            LOGGER.trace("This is the main station");
                            isMainStationOrMainStationUpdated = true;
                        }
                        else
                        {
                            LOGGER.trace("This is NOT the main station");

                            //check if main station is updated on, if not then the main station must be updated first
                            Station mainStation = SmokeUtils.getDB().stationGetMain();
                            // A non-main station installs only after the main station's latest
                            // schedule has an updated-on time. Both branches below throw. They
                            // differ only in whether the main station's own update time has
                            // passed, so the message says what the station is waiting for.
                            StationUpdateSchedule mainStationUpdateSchedule = SmokeUtils.getLatestUpdateScheduleForStation(mainStation);

                            if (mainStationUpdateSchedule == null)
                            {
                                LOGGER.error("Contact support. No update schedule available for the main station!");
                                throw new ExceptionSmokeBasic("Contact support. No update schedule available for the main station!");
                            }

                            if (mainStationUpdateSchedule.getUpdatedOn() == null)
                            {
                                if (mainStationUpdateSchedule.isTimeToUpdate())
                                {
                                    LOGGER.trace("Main station needs updated first.");
                                    throw new ExceptionSmokeBasic("Must update Main Station first.<br>Main Station Name: "+ mainStation.getStationName());
                                }
                                else
                                {
                                    LOGGER.trace("Main station needs updated first, but the update is not ready yet.");
                                    throw new ExceptionSmokeBasic("Must update Main Station first, but update not available until "+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(mainStationUpdateSchedule.getWhenToUpdate().getMillis())+"<br>Main Station Name: "+ mainStation.getStationName());
                                }
                            }

                            LOGGER.trace("Main station is up to date.");
                            isMainStationOrMainStationUpdated = true;
                        }

                        LOGGER.trace("Main station is updated = "+ isMainStationOrMainStationUpdated);
                        if (isMainStationOrMainStationUpdated)
                        {
                            //this station can be updated now
                            //JARS
                            LOGGER.trace("Download the new JARs.");
                            // The jar swap comes first. The issue reports and the database are
                            // touched only after this step reports success.
                            boolean success = updateJars();
                            LOGGER.trace("JAR Download Success = "+ success);

                            //Update successfully downloaded
                            sleepAndUpdate(10l, "Update downloaded!", splashScreen);

                            if (!success)
                            {
                                LOGGER.error("Failed to download the JARs");
                                throw new ExceptionSmokeBasic("Failed to update "+ SMoKEMetaData.getSystemName() +". ERROR 13");
                            }

                            //Setting Issue Reports to needs verified for landed on version
                            LOGGER.trace("Updating Issue Reports for store to NEEDS VERIFIED");
                            sleepAndUpdate(10l, "Updating Issue Reports!", splashScreen);
                            // Runs before the database step, so the store's issue reports stay
                            // flagged even if the queries below fail.
                            SmokeUtils.getDatabaseGlobal().issueReportsSetToNeedsVerifiedForStore(station.getStoreId());

                            //DB
                            LOGGER.trace("Updating the database.");
                            DatabaseAccessLocal dbLocal = new DatabaseAccessLocal("Updating Database Version");
                            // Only the main station runs update queries here. On any other station
                            // this call just saves the store record.
                            success = updateDatabase(dbLocal, station.isMainStation(), station.getStore(), updateSchedule.getVersion().getId());

                            if (!success)
                            {
                                LOGGER.error("Failed to update the database");
                                throw new ExceptionSmokeBasic("Failed to update "+ SMoKEMetaData.getSystemName() +" Database. ERROR 14");
                            }

                            // Reached only when both the jar and the database steps succeeded. The
                            // schedule is then stamped with the current time and a success note.
                            LOGGER.trace("Database is updated.");

                            //update finished
                            updateSchedule.update(new DateTime(), "Success!");
                        }
                    }
                    else
                    {
                        //time to update do not allow
                        String m = "Version "+ updateSchedule.getVersion().getVersion() +" will be available after "+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(updateSchedule.getWhenToUpdate().getMillis());
                        LOGGER.trace("Station cannot be updated yet. "+ m);
                        // Shows the version and its release time for five seconds, then falls
                        // through to complete(), which starts the installed version.
                        sleepAndUpdate(5000l, "Station cannot be updated yet.", m, splashScreen);
                    }
                }
                else
                {
                    LOGGER.trace("Station is up to date!");
                    // The schedule already has an updated-on time, so nothing is installed. After
                    // the five-second notice, startup continues.
                    sleepAndUpdate(5000l, "Station is up to date!", splashScreen);
                }
            }
        }
        catch (ExceptionSmokeBasic e)
        {
            //do not block start up if fail to update
            sleepAndUpdate(10000l, e.getMessage(), splashScreen);
        }
        catch (ExceptionInInitializerError e)
        {
            //do not block start up if fail to update
            sleepAndUpdate(10000, "Failed to Update?! "+ e.getMessage(), splashScreen);
            // Caught, like ExceptionSmokeBasic, so a failed class initialisation during the update
            // still lets complete() start the program.
            LOGGER.error(e);
            e.printStackTrace();
        }

        //update complete, start solvitor bae up
        complete();
    }

    /**
     * Downloads the new jars
     * @return false if download fails
     */
    private boolean updateJars()
    {
        // A 500 ms notice is shown as five 100 ms steps.
        sleepAndUpdate(500, "Clearing Previous Updates...", splashScreen);
        HBUser solvitorBaeSystemUser = (HBUser) SystemAccess.getSolvitorBAEUser();

        // Uses the schedule loaded by the constructor.
        return downloadJar(solvitorBaeSystemUser, updateSchedule);
    }

    /**
     * Builds a download profile from the schedule, downloads, and on success swaps the jars
     * through renameJars. The returned value reflects only the download; rename problems are
     * reported to support inside renameJars. UpdateSystemDownloadUpdater also calls this with a
     * placeholder schedule.
     */
    public static boolean downloadJar(HBUser user, StationUpdateSchedule updateSchedule)
    {
        boolean success = true;
        // The profile is kept because the failure message below reads its folder and file.
        DownloadProfile dp = DownloadProfile.buildProfileWithSUS(updateSchedule);

        DigitalOceanDownloader dod = new DigitalOceanDownloader(user, dp);

        if (dod.isSuccess())
        {
            // The path is relative to the working directory. A jar-to-update value of X gives
            // ./X.jar.
            File fileJarToUpdate = new File("./" + updateSchedule.getJarToUpdate() + ".jar");

            boolean canRemoveOldFile = false;
            //before renaming, wait until the old jar can be renamed
            while (!canRemoveOldFile)
            {
                // Renames the file onto its own path and repeats with no pause until renameTo
                // returns true. Only then does the swap begin.
                canRemoveOldFile = fileJarToUpdate.renameTo(fileJarToUpdate);
            }

            //renaming old file to previous, also renames new file to proper name
            renameJars(updateSchedule, false);
        } else
        {
            //could not download from do
            //mark it as failed and notify support that the station couldnt be updated
            updateSchedule.update(null, "Attempted and Failed! "+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()) );
            // On failure the schedule is updated with null as its first argument, where the
            // success path in the constructor passes the current time. The note records the
            // failure time. Support then gets the version, the download folder and file, and the
            // station's identifying text.
            String message = "Station attempting to update, but not able to be found on SVN.\n\n" +
                    "Version: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() + "]\n" +
                    "DO Path: " + dp.getDigitalOceanFolder() + "/" + dp.getDigitalOceanFile() + "\n" +
                    SmokeUtils.getStation().getStringForIdentifyingStationInTextMessage();
            SmokeUtils.sendTextMessageToSupport("COULD NOT FIND UPDATE ON DIGITAL OCEAN", message);

            success = false;
        }

        return success;
    }

    /**
     * Renaming files in jars folder
     * Should not be called until the new jars are downloaded
     */
    public static boolean renameJars(StationUpdateSchedule updateSchedule, boolean isUpdaterJar)
    {
        boolean success = false;

        if (isUpdaterJar)
        {
            //the updater jar is not renamed here
            success = true;
        }
        else
        {
            File fileJarToUpdate = new File("./" + updateSchedule.getJarToUpdate() + ".jar");
            File fileJarToDownload = new File("./" + updateSchedule.getJarToDownload() + ".jar");

            Station station = SmokeUtils.getStation();

            // For ./X.jar, the earlier backup is ./X.jar.PREVIOUS and its temporary spot is
            // ./X.jar.PREVIOUS.TEMP. The earlier backup is moved aside because File.renameTo can
            // fail when the target already exists.
            File previousInstallation = new File(fileJarToUpdate.getParentFile()+"/"+fileJarToUpdate.getName() +".PREVIOUS");
            File previousInstallation2 = new File(previousInstallation.getAbsolutePath() +".TEMP");

            //move the previous installation aside, then rename the current jar to previous installation
            LOGGER.info("RENAMING "+ previousInstallation.getAbsolutePath());
            LOGGER.info("      TO "+ previousInstallation2.getAbsolutePath());
            // The result is only logged, so the swap goes on when there is no earlier backup to
            // move.
            boolean renamingPrevious = previousInstallation.renameTo(previousInstallation2);
            LOGGER.info("  SUCCESS "+ renamingPrevious);

            LOGGER.info("");

            LOGGER.info("RENAMING "+ fileJarToUpdate.getAbsolutePath());
            LOGGER.info("      TO "+ previousInstallation.getAbsolutePath());
            // This is the current jar becoming the backup. If it fails, the else branch puts the
            // earlier backup back and alerts support.
            boolean renamed = fileJarToUpdate.renameTo(previousInstallation);
            LOGGER.info("  SUCCESS "+ renamed);

            if (renamed)
            {
                //original renamed
                renamed = fileJarToDownload.renameTo(fileJarToUpdate);
                // The downloaded jar now holds the current name. The temporary backup is deleted,
                // leaving one PREVIOUS copy.
                if (renamed)
                {
                    //update now complete
                    previousInstallation2.delete();
                    // The station's version id in the global database changes only after the new
                    // jar is in place.
                    SmokeUtils.getDatabaseGlobal().stationVersionUpdate(station, updateSchedule.getVersion().getId() );
                    success = true;
                }
                else
                {
                    //could not rename the new jar, reverting to original jar
                    renamed = previousInstallation.renameTo(fileJarToUpdate);
                    // Puts the old jar back under its own name and the earlier backup back to
                    // PREVIOUS, undoing both moves.
                    previousInstallation2.renameTo(previousInstallation);

                    // If even the old jar cannot be restored, an extra alert goes out. The general
                    // rename-failure alert below is sent in both cases.
                    if (!renamed)
                    {
                        //THIS IS CATASTROPHIC!!!!!
                        //COULD NOT LOAD OLD INSTALLATION EITHER!!!!!!
                        String m = "FAILED TO RENAME "+ previousInstallation.getName() +" BACK TO "+ fileJarToUpdate.getName() +"! THIS IS A SYSTEM FAILURE! CALL IMMEDIATELY!\n" +
                                "\n" +
                                "Version: "+ updateSchedule.getVersion().getVersion() +" [id="+ updateSchedule.getVersion().getId() +"]\n" +
                                "Installation Folder: "+ fileJarToUpdate.getParentFile().getAbsolutePath() +"\n" +
                                "\n" +
                                "Store: "+ station.getStore().getName() +" [id="+ station.getStore().getId() +"]\n" +
                                "Station: "+ station.getStationName() +" [id="+ station.getStationId() +"]\n" +
                                "Computer Name: "+ station.getComputerName() +"\n" +
                                "Description: "+ station.getStationDescription();
                        // Each alert in this method goes to a one-entry recipient set taken from
                        // Constants.
                        LinkedHashSet<String> to = new LinkedHashSet<>();
                        to.add(Constants.KOSTA_CELL_EMAIL_LONG);

                        MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME NEW VERSION", m);
                        SmokeUtils.sendTextMessageToSupport(email);
                    }

                    String message = "Station attempting to update, but failed to rename the new installation.\n\n" +
                            "Version: " + updateSchedule.getVersion().getVersion() + " [id=" + updateSchedule.getVersion().getId() + "]\n" +
                            "Installation Folder: "+ fileJarToUpdate.getParentFile().getAbsolutePath() +"\n" +
                            "New JAR: "+ fileJarToDownload.getName() +"\n" +
                            "\n" +
                            "Store: " + station.getStore().getName() +" [id="+ station.getStore().getId() +"]\n" +
                            "Station: "+ station.getStationName() +" [id="+ station.getStationId() +"]\n" +
                            "Computer Name: " + station.getComputerName() +"\n" +
                            "Description: " + station.getStationDescription();

                    // This alert is sent whether or not the restore above succeeded.
                    LinkedHashSet<String> to = new LinkedHashSet<>();
                    to.add(Constants.KOSTA_CELL_EMAIL_LONG);

                    MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME NEW VERSION", message);
                    SmokeUtils.sendTextMessageToSupport(email);
                }
            }
            else
            {
                //restore the previous installation from the temp file
                previousInstallation2.renameTo(previousInstallation);
                //old jar could not be renamed to previous
                String message = "Station attempting to update, but failed to rename the original installation.\n\n"+
                        "Version: "+ updateSchedule.getVersion().getVersion() +" [id="+ updateSchedule.getVersion().getId() +"]\n"+
                        "Installation Folder: "+ fileJarToUpdate.getParentFile().getAbsolutePath() +"\n"+
                        "\n"+
                        "Store: "+ station.getStore().getName() +" [id="+ station.getStore().getId() +"]\n"+
                        "Station: "+ station.getStationName() +" [id="+ station.getStationId() +"]\n"+
                        "Computer Name: "+ station.getComputerName() +"\n"+
                        "Description: "+ station.getStationDescription();

                LinkedHashSet<String> to = new LinkedHashSet<>();
                to.add(Constants.KOSTA_CELL_EMAIL_LONG);

                MessageExternal email = new MessageExternal(false, to, null, null, "FAILED TO RENAME ORIGINAL JAR", message);
                // Here the current jar was never moved, so restoring the earlier backup is the
                // only undo needed.
                SmokeUtils.sendTextMessageToSupport(email);
            }
        }
        return success;
    }

    /**
     * Counts the update queries not yet executed for the latest version
     * @return null if the update queries could not be downloaded
     */
    public static Integer checkUpdateQueryCount()
    {
        // Stays null when downloading the queries reports a failed save. Otherwise it holds the
        // number of unexecuted queries for the latest version.
        Integer count = null;

        DatabaseAccessLocal db = new DatabaseAccessLocal("GETTING QUERY COUNT!");

        //connect to the global database to find the latest version
        DatabaseAccessGlobal dbSM = DatabaseAccessGlobal.getConnectionToDatabase("UPGRADING LOCAL DB");
        // The latest version is read from the global database through its own connection.
        Version latestVersion = dbSM.versionGetLast(false);

        // Has a side effect: unexecuted rows in the local update-query table are replaced by a
        // fresh download before counting.
        boolean successfulUpdate = downloadUpdateQueriesToLocalDB(db, latestVersion.getId());
        if (successfulUpdate)
        {
            //update query download successfully
            LinkedHashSet<QueryToRunForUpdate> queriesToRun = db.queryToRunForUpdateGetUnexecutedQueries(latestVersion.getId());
            count = queriesToRun.size();
        }

        return count;
    }

    /**
     * Update the local database
     *
     * @return true if all queries ran successfully
     */
    public static boolean updateDatabase(DatabaseAccessLocal db, boolean isMainStation, Store store, int versionId)
    {
        // Stays true when there are no queries, and on non-main stations where no queries run.
        boolean allSuccessful = true;

        if (isMainStation)
        {
            //if its not the main station, then the store database will be updated by the main station first
            boolean successfulUpdate = downloadUpdateQueriesToLocalDB(db, versionId);
            if (successfulUpdate)
            {
                //update query download successfully
                LinkedHashSet<QueryToRunForUpdate> queriesToRun = db.queryToRunForUpdateGetUnexecutedQueries(versionId);

                // After the first failure the loop keeps iterating but skips each body. For
                // example, with queries 101, 102 and 103, a failure on 102 leaves 103 unrun and
                // unmarked.
                for (QueryToRunForUpdate query : queriesToRun)
                {
                    if (allSuccessful)
                    {
                        //if one or more queries have errored, allSuccessfull is false, and no other queries should be ran to ensure errors and failures
                        LOGGER.info(query.getUpdateId() +" -> "+ query.getQuery());

                        boolean proceed = true;
                        // One timestamp per query is passed as both time arguments on success. On
                        // failure the second one is null.
                        Timestamp ts = new Timestamp(System.currentTimeMillis());

                        // For a create-table query, proceed becomes true only when a drop
                        // statement exists and runs successfully.
                        if (query.isCreateTable())
                        {
                            //try to drop table, we'll create it back
                            proceed = false;
                            String dropStatement = query.getDropTableStatement();
                            if (dropStatement != null)
                            {
                                SuccessOrError successfulDrop = db.executeUpdateOrDelete(dropStatement);
                                proceed = successfulDrop.isSuccessful();//will only be false if table cannot be dropped
                            }
                        }

                        // Checked after the create-table step, so for a drop-column query this
                        // result decides proceed. A column that is already gone is marked SUCCESS
                        // without running the query.
                        if (query.isDropColumn())
                        {
                            //try to drop a column
                            KeyValuePair kvp = query.getTableAndColumn();
                            proceed = db.tableHasColumn(kvp);

                            if (!proceed)
                            {
                                //already dropped or error
                                //mark as success
                                db.queryToRunForUpdateUpdateStatus(query.getUpdateId(), ts, ts, "SUCCESS");
                                if (store != null)
                                {
                                    // Recording the update id on the store lets the saved store
                                    // show the last query applied.
                                    store.setDatabaseUpdatedTo(query.getUpdateId());
                                }
                            }
                        }

                        //update or create table
                        if (proceed)
                        {
                            // Runs the query text itself: an update, a create, or a column drop.
                            SuccessOrError success = db.executeUpdateOrDelete(query.getQuery());

                            if (success.isSuccessful())
                            {
                                //success, update status
                                db.queryToRunForUpdateUpdateStatus(query.getUpdateId(), ts, ts, "SUCCESS");
                                if (store != null)
                                {
                                    store.setDatabaseUpdatedTo(query.getUpdateId());
                                }
                            }
                            else
                            {
                                //error on query
                                allSuccessful = false;
                                // The failure status carries the error text. allSuccessful is now
                                // false, so the rest of the queries are skipped.
                                db.queryToRunForUpdateUpdateStatus(query.getUpdateId(), ts, null, "FAILED -> " + success.getError());
                                LOGGER.info("Failed to execute " + query.getUpdateId());
                                LOGGER.info("  Content: " + query.getQuery());
                            }
                        }
                    }
                }
            }
        }

        // The store is saved even after a failure. In the 101/102/103 example it records 101 as
        // the last applied id.
        if (store != null)
        {
            //update station store database status
            store.updateOrInsert(db);
        }

        return allSuccessful;
    }

    /**
     * Removes unexecuted update queries from the local database and downloads new ones
     *
     * @return false if a downloaded query could not be saved
     */
    private static boolean downloadUpdateQueriesToLocalDB(DatabaseAccessLocal db, int versionId)
    {
        boolean success = true;
        success = true;

        //delete all queries that have not executed successfully
        db.executeUpdateOrDelete("delete from updateQueries where (status is null or status != 'SUCCESS') and id > 0");

        //find all queries that are still left
        HashSet<Integer> queries = db.queryToRunForUpdateAlreadyDownloaded();
        // Stays null when no successful queries remain locally, so the global lookup receives null
        // instead of an id list.
        String updateQueriesDownloadedString = null;

        if (queries.size() > 0)
        {
            //ids already downloaded are excluded from the download
            updateQueriesDownloadedString = Utils.convertCollectionToString(queries);
        }

        DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
        // Fetches the version's queries from the global database, leaving out any whose ids
        // already ran successfully here. For example, with 5 and 6 done locally, only other ids
        // come back.
        LinkedList<QueryToRunForUpdate> newQueriesToInsert = dbSupport.queryToRunForUpdateGetAllExceptIdsPassedIn(updateQueriesDownloadedString, versionId);
        for (QueryToRunForUpdate queryToRunForUpdate : newQueriesToInsert)
        {
            LOGGER.info("Saving Query To Run For Update - Update Id #: "+ queryToRunForUpdate.getUpdateId());

            // Clearing the id makes updateOrInsert store a new local row. A null id afterwards
            // means the save failed; the loop still saves the rest and the method returns false.
            queryToRunForUpdate.setId(null);
            queryToRunForUpdate.updateOrInsert(db);
            if (queryToRunForUpdate.getId() == null)
            {
                success = false;
            }
        }

        return success;
    }

    /**
     * @param file
     * @return -1 if doesnt exist or if file == null else returns size of downloaded file
     */
    private long getStatus(String file)
    {
        // Returns -1 for a null name or a missing file, and otherwise the file length. An empty
        // existing file gives 0, which tells it apart from a missing one.
        long size = -1;

        if (file != null)
        {
            File f = new File(file);
            if (f.exists())
            {
                size = f.length();
            }
        }

        return size;
    }

    /**
     * Updating Solvitor Bae - complete - starting Solvitor Bae
     */
    private void complete()
    {
        // The batch name contains a space, so the command below wraps it in quotes.
        String batchToStart = "solvitor bae.bat";

        splashScreen.setComplete();

        // new File(".") prints as ".", so the command is ./"solvitor bae.bat".
        Utils.executeCommandLine(new File(".") + "/\"" + batchToStart+ "\"", true);
        // Exits right after starting the batch file, handing the station over to the main program.
        System.exit(0);
    }

    /**
     * Blocks in 100 ms steps and refreshes the splash before each step, so the real wait is the
     * time rounded up to a multiple of 100 ms. A request of 10 still sleeps once for 100 ms. An
     * interrupt ends the wait early.
     */
    private static void sleepAndUpdate(long milliseconds, String task, String message, boolean showPercent, SplashScreen splashScreen)
    {
        try
        {
            long amount = 100l;
            long totalSlept = 0l;

            while (totalSlept < milliseconds)
            {
                String percentString = "";

                if (showPercent)
                {
                    // The percentage is computed before each sleep, so it never shows 100. For
                    // 5000 ms it shows 0.0%, 2.0% and so on up to 98.0%, with the trailing .0
                    // because the value is a double.
                    double percent = Utils.round(((double) totalSlept / (double) milliseconds * 100), 0);
                    percentString = percent +"%";
                }

                splashScreen.setTaskAndSubTask(task, message, percentString);
                Thread.sleep(amount);
                totalSlept += amount;
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    private static void sleepAndUpdate(long milliseconds, String task, String message, SplashScreen splashScreen)
    {
        // This overload and the one below always pass showPercent as true.
        sleepAndUpdate(milliseconds, task, message, true, splashScreen);
    }

    public static void sleepAndUpdate(long milliseconds, String task, SplashScreen splashScreen)
    {
        // Passes a null sub-message to the splash screen alongside the task text.
        sleepAndUpdate(milliseconds, task, null, true, splashScreen);
    }

}
