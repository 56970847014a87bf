/*
 * Backs up the local database by running an external MySQL dump and 7-Zip, uploads the archives to
 * an S3 bucket, and keeps a local table of Backup records in line with what the bucket holds. Most
 * entry points first call init, which fills the shared paidBackups flag once. backupDatabase
 * allows one run at a time through tryStartBackup and backingUpComplete, and writes a rising
 * status number onto its Backup record at each step. cleanUpArchives moves loose archive keys into
 * per-year folders. purgeArchives and checkFiles mark old records for purge, keeping each month's
 * first and last backup, and check that recent records still exist in the bucket.
 */
package com.solvitor.modules.backupModule;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBInvoice;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;
import com.solvitor.smoke.pos.common.digitalOcean.main.S3Bucket;
import com.solvitor.smoke.pos.common.digitalOcean.upload.S3BucketUploader;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.CommandLineResults;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.store.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * All members are static, so the flags and the cached time below are shared by every thread that
 * runs a backup, a check or a purge through this class.
 */
public class BackupModule {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Module id passed to ModuleFactory for the permission check and the module name, and to the
     * invoice lookup in init.
     */
    public static final int MODULE_BACKUP = 1;
    /**
     * Appended to the backup tag to form the root of every archive key, e.g.
     * "backups/<tag>/archives".
     */
    private static final String ARCHIVES = "/archives";

    /**
     * A boxed Boolean so that null can mean init has not run yet. backupDatabase does not read
     * this field; it re-reads the permission into a local of the same name on each run.
     */
    private static Boolean paidBackups = null;
    /**
     * Cached time of the newest backup. getLastBackup replaces it only when online, and
     * getLastKnownBackup fills it lazily when it is null.
     */
    private static DateTime lastBackup = null;

    /**
     * Runs its checks only while paidBackups is null, so after the first call each later call
     * returns at once.
     */
    private static void init () {
        if (paidBackups == null) {
            // Set to false before any check, so a start without internet still counts as
            // initialised and leaves the flag false for the rest of the process.
            paidBackups = false;
            if (SmokeUtils.isConnectedToInternet()) {
                paidBackups = ModuleFactory.allowModuleToBeUsed(MODULE_BACKUP);
                if (paidBackups){
                    HBInvoice invoice = SmokeUtils.getDatabaseGlobal().invoiceGetLastForStore(SmokeUtils.getStoreId(), MODULE_BACKUP);

                    // With no invoice, the candidate start is the later of a fixed floor date and
                    // the first day of sales (now, if sales have none), moved to the first day of
                    // its month; e.g. first sales in the middle of a month give the first of that
                    // month.
                    if (invoice == null) {
                        DateTime dt = new DateTime(2019, 3,1, 0, 0, 0);
                        DateTime firstDate = SmokeUtils.getFirstDayOfSales(false);
                        if (firstDate == null) {
                            firstDate = new DateTime();
                        }

                        if (firstDate.isAfter(dt)) {
                            dt = firstDate;
                        }

                        dt = Utils.getFirstDateOfMonth(dt);
                    } else {
                        // With an invoice, its end is pushed to the end of that day, then moved
                        // one more day on when that moment is not after now.
                        DateTime endingDateOfLastInvoice = invoice.getEndDateTime();
                        endingDateOfLastInvoice = Utils.getEndOfDayForDate(endingDateOfLastInvoice);

                        if (!endingDateOfLastInvoice.isAfter(new DateTime())) {
                            endingDateOfLastInvoice = endingDateOfLastInvoice.plusDays(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns at once. The status check runs on its own thread and gets the flag as init left it.
     */
    public static void backupCheckIfNeeded(){
        init();

        ThreadBackupCheckStatus checkStatusThread = new ThreadBackupCheckStatus(paidBackups);
        Thread backupThread = new Thread(checkStatusThread);
        backupThread.setName(ThreadBackupCheckStatus.NAME);
        backupThread.start();
    }

    /**
     * Undated form: gives "backups/<storeTag>", the folder the undated archive is uploaded into
     * and the base of the archives root.
     */
    public static String getBackupTag (Store store) {
        return getBackupTag_DO_NOT_USE_ONLY_FOR_SYSTEM_MANAGER(null, store);
    }

    /**
     * A non-null dateTime puts a timestamp folder between "backups/" and the store tag, giving
     * "backups/<time>/<tag>". A null dateTime gives the undated tag. The init call does not change
     * the result.
     */
    public static String getBackupTag_DO_NOT_USE_ONLY_FOR_SYSTEM_MANAGER (DateTime dateTime, Store store) {
        init();
        String tag = "backups/";
        if (dateTime != null) {
            tag += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_FOR_FILE_NAME.format(dateTime.getMillis()) + "/";
        }
        tag += store.getTag();

        return tag;
    }

    /**
     * Works in two phases. When online, archive keys still lying directly under the archives root
     * are parsed for their time, matched to a Backup record (one is created if none is found) and
     * moved into a "_<year>" folder. The second phase runs even offline and gives the same year
     * prefix to stored records whose file tag still starts with the store tag.
     */
    public static void cleanUpArchives(Store store){

        DatabaseAccessLocal db = SmokeUtils.getDB();

        init();
        if (SmokeUtils.isConnectedToInternet()){

            S3Bucket dos = new S3Bucket();
            String root = getBackupTag(store) + ARCHIVES;
            LOGGER.info("LOOPING THROUGH ROOT -> " + root);
            LinkedHashSet<String> hash = dos.loopThruBucket(root, false, false);

            DateTime oneYearAgo = Utils.getFirstDateOfMonth(Utils.getFirstDateOfCurrentMonth().minusYears(1));
            LOGGER.info("oneYearAgo = " + oneYearAgo);

            for (String currentPathAndKey : hash) {
                // Only keys directly under root whose name starts with the store tag pass. Keys
                // already moved into a "_<year>" folder begin with root + "/_" and are skipped.
                if (currentPathAndKey.startsWith(root + "/" + store.getTag())){
                    // Strips the root and every slash, so
                    // "backups/T1/archives/T1_DB_BACKUP_<time>.solvitor" gives
                    // "T1_DB_BACKUP_<time>.solvitor".
                    String fileName = currentPathAndKey.replaceAll(root,"").replaceAll("/", "");
                    // replaceAll takes regular expressions, so the dot in ".solvitor" matches any
                    // character, and any regex characters in root or the store tag are read as
                    // patterns.
                    String dateString = currentPathAndKey.replaceAll(root,"").replaceAll("/" + store.getTag(), "").replaceAll("_DB_BACKUP_", "").replaceAll(".solvitor", "");
                    // A name whose time part holds non-digits at the fixed positions throws
                    // NumberFormatException. The catch below then leaves that key where it is, and
                    // its record is not touched.
                    try {
                        DateTime dt = getDateTimeFromFileName(dateString);
                        // Archived files move into a per-year folder, so a file keyed
                        // "<tag>_DB_BACKUP_<time>.solvitor" becomes
                        // "_<year>/<tag>_DB_BACKUP_<time>.solvitor".
                        String newKey = "_" + dt.getYear() + "/" + fileName;
                        // Removes the bare file name from the full key and appends the
                        // year-prefixed one, e.g. "backups/T1/archives/" +
                        // "_<year>/T1_DB_BACKUP_<time>.solvitor".
                        String newPathAndKey = currentPathAndKey.replaceAll(fileName, "") + newKey;

                        // The record may be stored under the bare name, from before the move, or
                        // under the full new key, so both lookups are tried in that order.
                        Backup b = db.backupsGet(fileName);
                        if (b == null) {
                            b = db.backupsGet(newPathAndKey);
                        }

                        if (b == null){
                            // The arguments are id, time, file tag, reason, status and version id,
                            // in the same order getBackupWithExtension uses. A null id lets
                            // updateOrInsert insert a new row. Status 20 is the value a completed
                            // backup ends on.
                            b = new Backup(null, dt, fileName, "Unknown", 20, null);
                            b.updateOrInsert(db);
                        }

                        // The record's tag is rewritten before the object is moved, so the record
                        // and the bucket agree once fileMove succeeds.
                        b.setFileTag(newKey);
                        b.updateOrInsert(db);

                        dos.fileMove(currentPathAndKey, newPathAndKey);

                        LOGGER.info("MOVING ------> " + currentPathAndKey + " -> " + newPathAndKey);
                    } catch (NumberFormatException nfe){

                    }

                }
            }
        }

        // Record tags that still begin with the store tag have not had the "_<year>/" prefix yet.
        // They get it from the record's own time, the same rule used for the moved keys above.
        LinkedList<Backup> backups = db.backupsGet(null, null, 20);
        for (Backup backup : backups) {
            if (backup.getFileTag().startsWith(store.getTag())){
                String newKey = "_" + backup.getDateTime().getYear() + "/" + backup.getFileTag();
                backup.setFileTag(newKey);
                backup.updateOrInsert(db);
            }
        }
    }

    /**
     * Reads fixed character positions: year at 0-3, month at 5-6, day at 8-9, hour at 11-12 and
     * minute at 13-14. Positions 4, 7 and 10 are separators and are skipped, and anything after
     * position 14 is ignored. The text must therefore look like "YYYY?MM?DD?HHmm". The result is
     * in the default time zone with zero seconds.
     */
    private static DateTime getDateTimeFromFileName (String dateString) {
        int year = Integer.parseInt(dateString.substring(0, 4));
        int month = Integer.parseInt(dateString.substring(5, 7));
        int day = Integer.parseInt(dateString.substring(8, 10));
        int hour = Integer.parseInt(dateString.substring(11, 13));
        int min = Integer.parseInt(dateString.substring(13, 15));
        return new DateTime(year, month, day, hour, min);
    }

    /**
     * Does nothing when offline. Otherwise it lists every key under the store's archives root and
     * hands them to checkFiles.
     */
    public static void purgeArchives(Store store){

        init();
        if (SmokeUtils.isConnectedToInternet()){
            S3Bucket dos = new S3Bucket();
            String root = getBackupTag(store) + ARCHIVES;
            LOGGER.info("LOOPING THROUGH ROOT -> " + root);
            LinkedHashSet<String> hash = dos.loopThruBucket(root, false, false);

            checkFiles(root, store, hash);
        }
    }

    /**
     * Works in three steps. It builds the first/last-per-month map, walks the listed keys so that
     * each parseable key has a record and old ones are marked for purge, then checks every recent
     * record against the bucket. It needs at least one stored backup, because
     * buildFirstLastBackupsMap starts from the year of the first one.
     */
    public static void checkFiles(String root, Store store, LinkedHashSet<String> hash) {

        // Built once before the loop, so each purge decision is a map lookup rather than a
        // database query.
        HashMap<String, KeyValuePair> firstLastBackups = buildFirstLastBackupsMap();

        S3Bucket dos = new S3Bucket();

        DatabaseAccessLocal db = SmokeUtils.getDB();

        init();

        DateTime oneYearAgo = Utils.getFirstDateOfMonth(Utils.getFirstDateOfCurrentMonth().minusYears(1));
        String storeTag = store.getTag();
        String purgeReason = "Older than 1 year - Not first or last day of month";

        LOGGER.info("oneYearAgo = " + oneYearAgo);

        for (String currentPathAndKey : hash) {

            if (currentPathAndKey.startsWith(root)){
                // Removes the root and the slash after it, leaving the key's path below root,
                // which is also the file tag the record is stored under.
                String fileTag = currentPathAndKey.replaceAll(root,"").substring(1);
                String dateString = fileTag;
                // The tag, root, prefix and extension are stripped to leave the time text. A key
                // still inside a year or month folder keeps that folder in front, so parsing at
                // the fixed positions fails and the catch below skips it.
                dateString = dateString.replaceAll(storeTag, "");
                dateString = dateString.replaceAll(root, "");
                dateString = dateString.replaceAll("_DB_BACKUP_", "");
                dateString = dateString.replaceAll(".solvitor", "");
                dateString = dateString.replaceAll(store.getTag(), "");

                try {
                    DateTime dt = getDateTimeFromFileName(dateString);

                    // A bucket object with no record gets one, with status 20 and a reason marking
                    // it as created afterwards, so the purge rule can judge it by id.
                    Backup b = db.backupsGet(fileTag);
                    if (b == null){
                        b = new Backup(null, dt, fileTag, "Created by Backup Module - RETRO", 20, null);
                        b.updateOrInsert(db);
                    }

                    // setReadyForPurge only marks the record with the reason. Deleting the stored
                    // object is not done here.
                    if (purge(oneYearAgo, b, firstLastBackups)){
                        b.setReadyForPurge(db, purgeReason);
                    }
                } catch (NumberFormatException ex) {

                }
            }
        }

        //Make sure the recorded backups of the last year still exist in the bucket
        LinkedList<Backup> backups = db.backupsGet(null, oneYearAgo, null);
        for (Backup b : backups) {
            // Records without a file tag are skipped, because backupExists splits the tag to build
            // the bucket path.
            if (b.getFileTag() != null) {
                if (backupExists(dos, store, b)) {
                    LOGGER.info("backup exists");
                    // The status is rewritten only when it is not already 20, with a null status
                    // counting as different. This avoids a database write for every healthy record
                    // on each pass.
                    if (b.getStatus() == null || !b.getStatus().equals(20)) {
                        b.setStatus(20);
                        b.setReason("System Backup");
                        b.updateOrInsert(db);
                    }
                } else {
                    //backup does not exist - set for purging
                    b.setReadyForPurge(db, "BACKUP FAILED");
                    LOGGER.info("backup does not exist");
                }
            }
        }
    }

    /**
     * Returns true only when the backup is older than purgeDate and its id is neither the first
     * nor the last id stored for its year and month. A month missing from the map keeps its
     * backups. The key has no zero padding: a backup in March gives "<year>-3", matching the key
     * written in buildFirstLastBackupsMap.
     */
    private static boolean purge(DateTime purgeDate, Backup b, HashMap<String, KeyValuePair> firstLastBackups) {
        boolean purge = false;

        if (b.getDateTime().isBefore(purgeDate)){
            String key = b.getDateTime().getYear() + "-" + b.getDateTime().getMonthOfYear();
            KeyValuePair kvp = firstLastBackups.get(key);
            if (kvp == null) {
                return purge;
            }
            // The pair holds the first backup id of the month as its key and the last as its
            // value, both boxed Integers.
            int minId = (Integer)kvp.getKey();
            int maxId = (Integer)kvp.getValue();
            if (minId != b.getId() && maxId != b.getId()){
                purge = true;
            }
        }

        return purge;
    }

    /**
     * Queries every month from January of the first backup's year through December of the current
     * year, twelve queries per year. Months with no backups return null and are left out of the
     * map.
     */
    private static HashMap<String, KeyValuePair> buildFirstLastBackupsMap() {
        HashMap<String, KeyValuePair> map = new HashMap<>();
        DatabaseAccessLocal db = SmokeUtils.getDB();
        Backup firstBackup = db.backupsGetFirst();
        int year = firstBackup.getDateTime().getYear();
        DateTime now = DateTime.now();

        for(int y = year; y <= now.getYear(); y++){
            for(int m = 1; m <= 12; m++){
                KeyValuePair kvp = db.backupsGetFirstAndLast(y, m);
                if (kvp != null){
                    map.put(y + "-" + m, kvp);
                }
            }
        }

        return map;
    }

    /**
     * Null arguments fall back to a new bucket client and the current store. The file tag is split
     * at its first slash into the folder, such as "_<year>", and the file name.
     */
    private static boolean backupExists (S3Bucket dos, Store store, Backup b) {
        if (dos == null) {
            dos = new S3Bucket();
        }

        if (store == null) {
            store = SmokeUtils.getStore();
        }

        String fileTag = b.getFileTag();
        int indexOfSlash = fileTag.indexOf("/");
        String path = "backups/" + store.getTag() + "/archives/" + Utils.stringShorten(fileTag, indexOfSlash );
        String fileName = fileTag.substring(indexOfSlash + 1);
        String monthString = Utils.padLeft(2, String.valueOf(b.getDateTime().getMonthOfYear()), "0");
        // The month subfolder is checked first; e.g. a backup taken in March looks in
        // ".../archives/_<year>/03", where backupDatabase uploads dated archives. The year folder
        // is checked second, which is where cleanUpArchives moves older keys.
        return dos.doesObjectExist(path + "/" + monthString, fileName) || dos.doesObjectExist(path, fileName);
    }

    public static DateTime getLastBackup(Store store) {
        init();

        if (SmokeUtils.isConnectedToInternet()) {
            // When online, the cached value is replaced by the newest local record of a backup
            // made, or null if there is none. When offline, the last cached value is returned
            // unchanged.
            lastBackup = null;
            Backup b = SmokeUtils.getDB().backupsGetLast();
            if (b != null) {
                lastBackup = b.getDateTime();
            }
        }

        return lastBackup;
    }

    /**
     * Builds a record that is not yet stored: null id, status 0, the given reason, and the store's
     * version id when the global database has one. It returns null when offline, so callers must
     * be online.
     */
    public static Backup getBackupWithExtension(Store store, boolean includeDate, String reason) {
        init();
        if (SmokeUtils.isConnectedToInternet()) {
            DateTime dateTime = new DateTime();
            String backupFilename = getBackupFilename(store);
            if (includeDate){
                // Dated names look like "_<year>/<tag>_DB_BACKUP_<time>.solvitor". Undated names are
                // "<tag>_DB_BACKUP.solvitor". The year prefix makes the local temp path include a
                // subfolder.
                backupFilename = "_" + dateTime.getYear() + "/" + backupFilename + "_" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(dateTime.getMillis());
            }

            backupFilename += ".solvitor";

            Integer versionId = null;
            DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
            if (dbSM != null) {
                Version v = dbSM.versionGetVersionForStore(store.getId());
                if (v != null){
                    versionId = v.getId();
                }
            }

            // The record's time is the same dateTime that named the file, so the time parsed back
            // from the name agrees with the record to the minute.
            return new Backup(null, dateTime, backupFilename, reason, 0, versionId);
        }
        return null;
    }

    /**
     * The shared base name for the SQL dump, the undated archive and the dated archive in
     * backupDatabase.
     */
    public static String getBackupFilename(Store store) {
        init();
        return store.getTag() + "_DB_BACKUP";
    }

    /**
     * Volatile because isBackupInProgress reads it without a lock, and backingUpComplete and the
     * offline branch clear it without one. Setting it goes only through the synchronized
     * tryStartBackup.
     */
    private static volatile boolean backupInProgress = false;

    /**
     * An atomic test-and-set: when two threads race, only one sees false and gets true back. The
     * other is refused until the flag is cleared.
     */
    private static synchronized boolean tryStartBackup() {
        if (backupInProgress) {
            return false;
        }
        backupInProgress = true;
        return true;
    }

    /**
     * The cached time is refreshed before the flag is cleared, so a new run cannot start while the
     * reload is still going.
     */
    public static void backingUpComplete () {
        getLastBackup(SmokeUtils.getStore());
        backupInProgress = false;
    }

    public static boolean isBackupInProgress() {
        return backupInProgress;
    }

    /**
     * The thread's reason text carries the request id, e.g. "System Request ID #42". The request
     * object is also passed on.
     */
    public static void backupDatabaseInSeparateThread(BackupRequest backupRequest){
        init();
        ThreadBackup threadBackupDatabase = new ThreadBackup("System Request ID #" + backupRequest.getId(), backupRequest);
        Thread backupThread = new Thread(threadBackupDatabase);
        backupThread.setName(ThreadBackup.NAME);
        backupThread.start();
    }

    public static void backupDatabaseInSeparateThread(String backupReason){
        init();
        ThreadBackup threadBackupDatabase = new ThreadBackup(backupReason);
        Thread backupThread = new Thread(threadBackupDatabase);
        backupThread.setName(ThreadBackup.NAME);
        backupThread.start();
    }


    public static void backupDatabase(String reason) {
        backupDatabase(reason, null);
    }

    /**
     * A refused start only logs, and the flag stays held by the run already in progress. Online
     * runs always end in backingUpComplete, which releases the flag. Offline runs clear it
     * directly and create no record.
     */
    public static void backupDatabase(String reason, TaskForBackup task) {
        init();

        if (!tryStartBackup()) {
            LOGGER.info("BACKUP IS IN PROGRESS!");
        } else if (SmokeUtils.isConnectedToInternet()) {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            Store store = SmokeUtils.getStore();

            // The dated record is stored before any check, so a run that fails early still leaves
            // a row whose status shows the last step reached.
            Backup backupWithDate = getBackupWithExtension(store, true, reason);
            backupWithDate.setTask(task);
            backupWithDate.updateOrInsert(db);

            // Re-read on every run and shadowing the field. It only decides the extra logging and
            // the completion notice. The dump, archive and upload steps run either way.
            boolean paidBackups = ModuleFactory.allowModuleToBeUsed(MODULE_BACKUP);

            if (paidBackups) {
                LOGGER.info("BACK UP STARTED");
                if (task != null) {
                    task.setMinorTaskDescription("Starting...");
                }
            }

            try {
                //First let's verify that we have all of the OS specific dependencies
                backupWithDate.setStatus(1);
                backupWithDate.updateOrInsert(db);
                String pathMySQLDump = SMoKEProperties.getStringValue("backup_database_mysql_dump");
                backupWithDate.setStatus(2);
                backupWithDate.updateOrInsert(db);
                String path7Zip = SMoKEProperties.getStringValue("backup_database_7zip");

                if (paidBackups) {
                    LOGGER.trace("pathMySQLDump = " + pathMySQLDump);
                    LOGGER.trace("path7Zip = " + path7Zip);
                }

                // A null path or a missing file stops the run with status 3 (dump tool) or 4
                // (7-Zip). The thrown exception is only logged by the catch at the end.
                if (pathMySQLDump == null || (pathMySQLDump != null && !new File(pathMySQLDump).exists())) {
                    backupWithDate.setStatus(3);
                    backupWithDate.updateOrInsert(db);
                    throw new ExceptionSmokeBasic("Could not find MySQL Dump. Path=" + pathMySQLDump);
                }
                if (path7Zip == null || (path7Zip != null && !new File(path7Zip).exists())) {
                    backupWithDate.setStatus(4);
                    backupWithDate.updateOrInsert(db);
                    throw new ExceptionSmokeBasic("Could not find 7Zip. Path=" + path7Zip);
                }

                backupWithDate.setStatus(5);
                backupWithDate.updateOrInsert(db);

                String backupPath = "./data/temp/";
                new File(backupPath).mkdirs();

                String backupFilename = getBackupFilename(store);

                if (paidBackups) {
                    LOGGER.trace("backupFilename = " + backupFilename);
                }

                // e.g. "./data/temp/<tag>_DB_BACKUP.sql", relative to the process's working
                // directory.
                String sqlFilePath = backupPath + backupFilename + ".sql";

                if (paidBackups) {
                    LOGGER.trace("sqlFilePath = " + sqlFilePath);
                }

                File sqlFile = new File(sqlFilePath);
                // Starts true so that having no earlier dump counts as cleared. A leftover dump
                // that cannot be deleted stops the run with status 6.
                boolean sqlFileDeleted = true;

                if (sqlFile.exists()) {
                    if (paidBackups) {
                        LOGGER.trace("sqlFile.exists() = " + sqlFile.exists());
                    }
                    sqlFileDeleted = sqlFile.delete();
                }

                if (paidBackups) {
                    LOGGER.trace("sqlFileDeleted = " + sqlFileDeleted);
                }

                if (!sqlFileDeleted) {
                    backupWithDate.setStatus(6);
                    backupWithDate.updateOrInsert(db);
                    throw new ExceptionSmokeBasic("Could not delete sql file dump. Path = " + sqlFile.getAbsolutePath());
                } else {
                    backupWithDate.setStatus(7);
                    backupWithDate.updateOrInsert(db);

                    // The leading and trailing spaces keep the host flag separate from the
                    // neighbouring arguments when the command is joined. A port in the setting
                    // (host:port, as the connection URL takes it) goes to the dump as -P.
                    String host = " -h" + DatabaseProperties.getMainStationIpAddress().replace(":", " -P") + " ";
                    String schema = DatabaseProperties.getSchema();
                    String un = DatabaseProperties.getUn();
                    String pw = DatabaseProperties.getPw();
                    // The password goes to the dump in an options file only this user can read, so
                    // it is not on the command line where other users and process listings see it.
                    File passwordFile;
                    try {
                        passwordFile = Files.createTempFile("backup", ".cnf").toFile();
                        // Backslashes are escaped before quotes so the quoted value reads back as
                        // written; e.g. a password a"b is written as a\"b. The file is deleted
                        // right after the dump exits.
                        Files.writeString(passwordFile.toPath(), "[client]\npassword=\"" + pw.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n");
                    } catch (IOException e) {
                        backupWithDate.setStatus(8);
                        backupWithDate.updateOrInsert(db);
                        throw new ExceptionSmokeBasic("Could not write the options file for MySQL Dump: " + e.getMessage());
                    }
                    // mysqldump honours --defaults-extra-file only as the first option, so it
                    // follows the program path directly.
                    String commandBackup = "\"" + pathMySQLDump + "\" --defaults-extra-file=\"" + passwordFile.getAbsolutePath() + "\"" + host + " -u" + un + " --result-file=\"" + sqlFilePath + "\" " + schema;

                    backupWithDate.setStatus(9);
                    if (paidBackups) {
                        LOGGER.info("BACKUP STATUS SET -> DUMPING DB");
                    }
                    backupWithDate.updateOrInsert(db);
                    if (paidBackups) {
                        LOGGER.info("BACKUP RECORD SAVED");
                    }

                    if (paidBackups) {
                        LOGGER.trace("commandBackup = " + commandBackup); // holds no password
                        LOGGER.info("BACK UP GETTING LATEST");
                    }

                    // Blocks until the dump process exits. A failed result ends the run with
                    // status 10, and the options file is already gone either way.
                    CommandLineResults sqlFileCreated = Utils.executeCommandLineAndWait(commandBackup);
                    passwordFile.delete();

                    if (paidBackups) {
                        LOGGER.trace("sqlFileCreated = " + sqlFileCreated);
                        LOGGER.info("BACK UP SPLITTING");
                    }

                    if (sqlFileCreated.isSuccess()) {
                        backupWithDate.setStatus(11);
                        backupWithDate.updateOrInsert(db);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (paidBackups) {
                            LOGGER.trace("Done sleeping...");
                        }

                        // This record is never saved; only its undated file tag is used, to name
                        // the archive that is uploaded under the same name on every run.
                        Backup backupWithoutDate = getBackupWithExtension(store, false, reason);

                        File zipFile = new File(backupPath + backupWithoutDate.getFileTag());
                        if (paidBackups) {
                            LOGGER.trace("zipFile = " + zipFile);
                        }
                        // The dated tag starts with "_<year>/", so this archive sits in a year
                        // subfolder of the temp directory.
                        File zipFileDated = new File(backupPath + backupWithDate.getFileTag());
                        if (paidBackups) {
                            LOGGER.trace("zipFileDated = " + zipFileDated);
                        }
                        // Archives left by an earlier run are deleted first, because 7-Zip's "a"
                        // command adds to an existing archive. Failure gives status 12 for the
                        // undated archive or 13 for the dated one.
                        boolean zipFileDeleted = true;
                        if (zipFile.exists()) {
                            if (paidBackups) {
                                LOGGER.trace("zipFile.exists() = " + zipFile.exists());
                            }
                            zipFileDeleted = zipFile.delete();
                        }
                        if (paidBackups) {
                            LOGGER.trace("zipFileDeleted = " + zipFileDeleted);
                        }

                        if (zipFileDeleted) {
                            boolean zipFileDatedDeleted = true;
                            if (zipFileDated.exists()) {
                                if (paidBackups) {
                                    LOGGER.trace("zipFileDated.exists() = " + zipFileDated.exists());
                                }
                                zipFileDatedDeleted = zipFileDated.delete();
                            }

                            if (paidBackups) {
                                LOGGER.trace("zipFileDatedDeleted = " + zipFileDatedDeleted);
                            }
                            if (zipFileDatedDeleted) {

                                backupWithDate.setStatus(14);
                                backupWithDate.updateOrInsert(db);

                                // Both archives are built from the same dump. The exit results of
                                // the 7-Zip commands are not checked, and the existence lines
                                // below are only logged.
                                String command7Zip = "\"" + path7Zip + "\" a -t7z \"" + zipFile.getAbsolutePath() + "\" \"" + sqlFilePath + "\"";
                                if (paidBackups) {
                                    LOGGER.trace("command7Zip = " + command7Zip);
                                    LOGGER.trace("command7Zip starting...");
                                }

                                Utils.executeCommandLineAndWait(command7Zip);

                                if (paidBackups) {
                                    LOGGER.trace("command7Zip executed...");
                                }

                                backupWithDate.setStatus(15);
                                backupWithDate.updateOrInsert(db);

                                String command7ZipDated = "\"" + path7Zip + "\" a -t7z \"" + zipFileDated.getAbsolutePath() + "\" \"" + sqlFilePath + "\"";
                                if (paidBackups) {
                                    LOGGER.trace("command7Zip = " + command7ZipDated);
                                    LOGGER.trace("command7Zip starting...");
                                }

                                Utils.executeCommandLineAndWait(command7ZipDated);

                                LOGGER.debug("zipFile Exists:" + zipFile.exists() + " | Location: " + zipFile.getAbsolutePath());
                                LOGGER.debug("zipFile Exists:" + zipFileDated.exists() + " | Location: " + zipFileDated.getAbsolutePath());

                                // The dump is removed once both archives exist, and the flag is
                                // reused to hold that result.
                                sqlFileDeleted = false;
                                if (sqlFile.exists()) {
                                    sqlFileDeleted = sqlFile.delete();
                                }

                                backupWithDate.setStatus(16);
                                backupWithDate.updateOrInsert(db);
                                S3BucketUploader s3 = new S3BucketUploader();
                                String tag = getBackupTag(store);

                                try {
                                    // An upload failure texts support and the run carries on, so
                                    // the status still moves forward past 17 and 18.
                                    s3.upload(tag, zipFile.getAbsolutePath());
                                } catch (ExceptionSmokeBasic e) {
                                    LOGGER.error(e.getMessage());
                                    SmokeUtils.sendTextMessageToSupport("BACKUP FAILED", store.getName() + "\r\nBackup Failed!");
                                }

                                backupWithDate.setStatus(17);
                                backupWithDate.updateOrInsert(db);

                                try {
                                    int month = DateTime.now().getMonthOfYear();
                                    String monthString = Utils.padLeft(2, String.valueOf(month), "0");

                                    // The dated archive goes under "archives/_<year>/<MM>", built
                                    // from the current time; backupExists looks for it there
                                    // first.
                                    s3.upload(tag + ARCHIVES +
                                            "/_" + DateTime.now().getYear() + "/" + monthString, zipFileDated.getAbsolutePath());
                                } catch (ExceptionSmokeBasic e) {
                                    LOGGER.error(e.getMessage());
                                    SmokeUtils.sendTextMessageToSupport("BACKUP FAILED", store.getName() + "\r\nBackup Failed!");
                                }

                                backupWithDate.setStatus(18);
                                backupWithDate.updateOrInsert(db);

                                //Now let's remove the local zip files
                                zipFile.delete();
                                zipFileDated.delete();

                                store.setLastBackup(new DateTime());
                                store.updateOrInsert(db);

                                if (paidBackups) {
                                    String message = "\n" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format((new DateTime()).getMillis()) +
                                            "\nDatabase Backup Completed";

                                    if (reason != null && reason.length() > 0) {
                                        message += "\nBackup Reason: " + reason;
                                    }
                                    // Status 19 and the user notice happen only for paid backups.
                                    // Every run that reaches this block ends on status 20.
                                    backupWithDate.setStatus(19);
                                    backupWithDate.updateOrInsert(db);
                                    SmokeUtils.sendMessageToUsersAsText("backup_notice", "System Backup Notice", message);
                                }
                                backupWithDate.setStatus(20);
                                backupWithDate.updateOrInsert(db);
                            } else {
                                backupWithDate.setStatus(13);
                                backupWithDate.updateOrInsert(db);
                            }
                        } else {
                            backupWithDate.setStatus(12);
                            backupWithDate.updateOrInsert(db);
                        }
                    } else {
                        backupWithDate.setStatus(10);
                        backupWithDate.updateOrInsert(db);
                    }
                }
            } catch (ExceptionPropertyMissing e) {
                // Shares status 8 with a failure to write the options file.
                backupWithDate.setStatus(8);
                backupWithDate.updateOrInsert(db);
                LOGGER.info(e);


            } catch (com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic esb) {
                LOGGER.info(esb);
            }


            if (paidBackups) {
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
                LOGGER.info("****                          ****");
                LOGGER.info("****                          ****");
                LOGGER.info("****     BACK UP COMPLETE     ****");
                LOGGER.info("****                          ****");
                LOGGER.info("****                          ****");
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
                LOGGER.info("**********************************");
            }
            // Runs after every outcome on the online path, success or failure, and reloads the
            // in-memory last-backup time from the records (the last backup made).
            backingUpComplete();

            try {
                // The three-second pause comes after the flag is released, so it holds up only
                // this caller, not the next backup.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            LOGGER.info("CAN'T BACKUP DUE TO NO INTERNET CONNECTION");
            // No record was created on this path and the cached time is left unchanged.
            backupInProgress = false;
        }
    }

    public static void main(String... args) {
        // Runs one backup on the calling thread with the reason "TEST".
        backupDatabase("TEST");
    }

    public static String getModuleName() {
        return ModuleFactory.getModuleName(MODULE_BACKUP);
    }

    /**
     * The purge runs on a thread named "BACKUP PURGING" and this call returns at once. forcePurge
     * is passed to the task unchanged.
     */
    public static void cleanUp(boolean forcePurge) {

        TaskForBackupPurge t = new TaskForBackupPurge(forcePurge);
        Thread thread = new Thread(t);
        thread.setName("BACKUP PURGING");
        thread.start();
    }

    /**
     * A non-null cache is returned without a database query. When the cache is null and the system
     * is offline, getLastBackup returns the same null.
     */
    public static DateTime getLastKnownBackup() {
        if (lastBackup == null){
            lastBackup = BackupModule.getLastBackup(SmokeUtils.getStore());
        }

        return lastBackup;
    }

    public static void checkForBackupRequests() {
        // Asks the global database for a pending request for this store. When one exists, it
        // starts a backup thread that carries the request.
        BackupRequest backupRequest = SmokeUtils.getDatabaseGlobal().getBackupRequestForStore();
        if (backupRequest != null) {
            backupDatabaseInSeparateThread(backupRequest);
        }
    }
}
