package com.solvitor.modules.backupModule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.LocalS3;
import standin.LocalServers;
import com.solvitor.modules.ModuleTestStore;
import com.solvitor.smoke.pos.ScreenAnswers;
import com.solvitor.smoke.pos.TestDatabases;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackUpdateTitle;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateTitleAndCheckForUpdates;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Backing up the store's database: dumped with the settings' mysqldump, packed with the settings'
 * 7-Zip, uploaded through the AWS SDK to the S3-compatible storage the settings name (its
 * stand-in here), and listed as the backup viewer lists it; and the backup status check.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BackupModuleTest {

	@BeforeAll
	static void setUp() throws Exception {
		ModuleTestStore.create("backup");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	private static String firstExisting(String... paths) {
		return Stream.of(paths).filter(p -> new File(p).exists()).findFirst().orElse(paths[0]);
	}

	@Test
	@Order(1)
	void theStatusCheckWithTheStorageUnsetFindsNoBackupAndStartsOne() throws Exception {
		// the storage's settings unset: the last backup is unknown, as when the storage cannot be reached
		new ThreadBackupCheckStatus(false).run();
		long until = System.currentTimeMillis() + ScreenAnswers.PATIENCE_MS;
		String status = null;
		while (status == null && System.currentTimeMillis() < until) {
			try (Connection c = TestDatabases.root(TestDatabases.localSchema); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("select status from backups where reason = 'No Backup Record' and status = 3")) {
				status = rs.next() ? rs.getString(1) : null;
			}
			Thread.sleep(50);
		}
		// the backup it started stopped at its first step: a fresh store names no MySQL Dump yet
		assertEquals("3", status);
	}

	@Test
	@Order(2)
	void backupIsWrittenUploadedAndListed() throws Exception {
		LocalS3 s3 = LocalServers.startStorage();
		// before the tools' paths are set the backup stops at its first step and is not listed
		BackupModule.backupDatabase("before setup");
		assertTrue(SmokeUtils.getDB().backupsGet(null, new DateTime(), 20).isEmpty());
		assertEquals(3, SmokeUtils.getDB().backupsGet(null, null, null).getFirst().getStatus());

		SMoKEProperties.setValue("backup_database_mysql_dump", firstExisting("/usr/bin/mysqldump", "/usr/bin/mariadb-dump"));
		SMoKEProperties.setValue("backup_database_7zip", firstExisting("/usr/bin/7z", "/usr/bin/7zz", "/usr/bin/7za"));
		BackupModule.backupDatabase("end of day");

		LinkedList<Backup> listed = SmokeUtils.getDB().backupsGet(null, new DateTime(), 20);
		assertEquals(1, listed.size());
		assertTrue(listed.get(0).getFileTag().startsWith("_" + new DateTime().getYear() + "/" + SmokeUtils.getStore().getTag() + "_DB_BACKUP_"));
		String tag = SMoKEProperties.getStringValueNullIfMissingOrEmpty("s3_bucket_0") + "/backups/" + SmokeUtils.getStore().getTag() + "/";
		byte[] latest = s3.objects.get(tag + SmokeUtils.getStore().getTag() + "_DB_BACKUP.solvitor").data;
		assertTrue(latest.length > 100, "latest copy uploaded: " + s3.objects.keySet());
		// a 7-Zip archive
		assertEquals((byte) '7', latest[0]);
		assertEquals((byte) 'z', latest[1]);
		assertTrue(s3.objects.keySet().stream().anyMatch(k -> k.startsWith(tag + "archives/_" + new DateTime().getYear() + "/")));
		assertTrue(SmokeUtils.getStore().getLastBackup() != null);
	}

	@Test
	@Order(3)
	void theTitleNamesTheLastBackupMadeNotALaterFailedAttempt() throws Exception {
		DateTime made = SmokeUtils.getDB().backupsGet(null, null, Backup.STATUS_COMPLETE).getFirst().getDateTime();
		SMoKEProperties.setValue("backup_database_mysql_dump", "/nowhere/mysqldump");
		BackupModule.backupDatabase("after the dump went missing");
		assertEquals(Backup.STATUS_FAILED_TO_FIND_MYSQL, (int) SmokeUtils.getDB().backupsGet(null, null, null).getFirst().getStatus());

		String[] title = new String[1];
		ThreadUpdateTitleAndCheckForUpdates thread = new ThreadUpdateTitleAndCheckForUpdates(new CallbackUpdateTitle() {
			public void updateTitle(boolean forced) {
			}
			public void setTitle(String text) {
				title[0] = text;
			}
			public boolean isFullyLoaded() {
				return true;
			}
			public boolean isTransactionInProcess() {
				return false;
			}
			public void endSession(boolean showLogin) {
			}
		});
		thread.updateTitle(true);
		assertTrue(thread.trigger());
		String shown = "[LAST KNOWN BACKUP: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(made.getMillis()) + "]";
		assertTrue(title[0].contains(shown), title[0]);
	}

	@Test
	@Order(4)
	void thePurgeAtStartKeepsTheArchivedBackupOfAMonthOverAYearAgo() throws Exception {
		// the month's only backup, made thirteen months ago
		SMoKEProperties.setValue("backup_database_mysql_dump", firstExisting("/usr/bin/mysqldump", "/usr/bin/mariadb-dump"));
		DateTimeUtils.setCurrentMillisFixed(new DateTime().minusMonths(13).getMillis());
		try {
			BackupModule.backupDatabase("end of day");
		} finally {
			DateTimeUtils.setCurrentMillisSystem();
		}
		// Main's start runs BackupModule.cleanUp: the recorded backups are checked in the storage
		new TaskForBackupPurge(true).doInBackground();
		Backup old = SmokeUtils.getDB().backupsGet(null, new DateTime().minusYears(1), null).getFirst();
		assertEquals(Backup.STATUS_COMPLETE, (int) old.getStatus());
	}

	@Test
	@Order(5)
	void theDumpIsNotGivenTheDatabasePasswordOnItsCommandLine() throws Exception {
		// the settings' mysqldump, noting the arguments it was started with as a process listing shows them
		File arguments = new File("dump-arguments.txt").getAbsoluteFile();
		File dump = new File("dump-noting-arguments.sh").getAbsoluteFile();
		Files.writeString(dump.toPath(), "#!/bin/sh\necho \"$@\" > \"" + arguments + "\"\nexec \""
				+ firstExisting("/usr/bin/mysqldump", "/usr/bin/mariadb-dump") + "\" \"$@\"\n");
		assertTrue(dump.setExecutable(true));
		SMoKEProperties.setValue("backup_database_mysql_dump", dump.getPath());
		BackupModule.backupDatabase("end of day");

		assertEquals(Backup.STATUS_COMPLETE, (int) SmokeUtils.getDB().backupsGet(null, null, null).getFirst().getStatus());
		String started = Files.readString(arguments.toPath());
		assertTrue(started.contains(TestDatabases.USER), started);
		assertFalse(started.contains(TestDatabases.PASSWORD), started);
	}
}
