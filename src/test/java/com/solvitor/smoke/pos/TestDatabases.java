package com.solvitor.smoke.pos;

import com.solvitor.smoke.pos.common.database.helpers.DatabaseProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Test support: fresh copies of the program's database (src/main/resources/database/schema.sql) and
 * of the global-database stand-in (stubs/global-db/schema.sql) on the local MariaDB (127.0.0.1:3306,
 * administered as root with an empty password), and the ./data settings that point the program at
 * them, written the way start.sh writes them. Surefire runs each test class in its own JVM with
 * target/test-work-N (one for each of the JVMs side by side) as the working directory, so ./data
 * there belongs to the class that runs.
 */
public final class TestDatabases {

	public static final String HOST = "127.0.0.1:3306";
	public static final String USER = "pos_test";
	public static final String PASSWORD = "pos_test_pw";

	/**
	 * Maven's basedir is used when it is set; the working directory is target/test-work-N, so the
	 * schema paths cannot be taken from it.
	 */
	private static final Path BASE = Path.of(System.getProperty("basedir", System.getProperty("user.dir")));

	public static String localSchema;
	public static String globalSchema;

	private TestDatabases() {
	}

	/**
	 * Creates both databases under names of their own, writes ./data/hb.properties for them and loads
	 * the settings through DatabaseProperties, as Main does.
	 */
	public static void create(String name) throws IOException, SQLException {
		// a random part too: classes with the same name, or two runs at once, may start in the same millisecond
		String suffix = name.toLowerCase() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000000);
		// For example, create("VoiceGui") gives pos_test_voicegui_<millis>_<0 to 999999>. The
		// names go into the SQL unquoted, so the name given must be a plain identifier.
		localSchema = "pos_test_" + suffix;
		globalSchema = "global_test_" + suffix;
		try (Connection c = root(""); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE DATABASE " + localSchema);
			s.executeUpdate("CREATE DATABASE " + globalSchema);
			for (String host : new String[] { "localhost", "127.0.0.1" }) {
				s.executeUpdate("CREATE USER IF NOT EXISTS '" + USER + "'@'" + host + "' IDENTIFIED BY '" + PASSWORD + "'");
				s.executeUpdate("GRANT ALL ON `" + localSchema + "`.* TO '" + USER + "'@'" + host + "'");
				s.executeUpdate("GRANT ALL ON `" + globalSchema + "`.* TO '" + USER + "'@'" + host + "'");
				// the driver reads a stored procedure's parameters from its definition (as start.sh grants)
				s.executeUpdate("GRANT SELECT ON mysql.proc TO '" + USER + "'@'" + host + "'");
			}
		}
		load(localSchema, BASE.resolve("src/main/resources/database/schema.sql"));
		load(globalSchema, BASE.resolve("stubs/global-db/schema.sql"));

		File data = new File("./data");
		// The old settings are deleted, so nothing of a class run earlier in this directory is
		// loaded.
		FileUtils.deleteDirectory(data);
		data.mkdirs();
		Files.writeString(new File(data, "hb.properties").toPath(),
				"pos_database_ip=" + HOST + "\n"
				+ "pos_database_schema=" + localSchema + "\n"
				+ "pos_database_username=" + USER + "\n"
				+ "pos_database_password=" + PASSWORD + "\n"
				+ "global_database_ip=" + HOST + "\n"
				+ "global_database_schema=" + globalSchema + "\n"
				+ "global_database_username=" + USER + "\n"
				+ "global_database_password=" + PASSWORD + "\n", StandardCharsets.UTF_8);
		// Loaded only after the file is written, since the settings are read from it.
		DatabaseProperties.load(null);
	}

	/** Drops both databases. */
	public static void drop() throws SQLException {
		try (Connection c = root(""); Statement s = c.createStatement()) {
			// IF EXISTS lets the drop run even if create stopped part-way.
			s.executeUpdate("DROP DATABASE IF EXISTS " + localSchema);
			s.executeUpdate("DROP DATABASE IF EXISTS " + globalSchema);
		}
	}

	/** A root connection to the given database ("" for none), for a test's own setup and checks. */
	public static Connection root(String schema) throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + schema, "root", "");
	}

	/** Runs a script on the given database the way the mysql client does. */
	public static void load(String schema, Path script) throws IOException, SQLException {
		try (Connection c = root(schema); Statement s = c.createStatement()) {
			for (String statement : splitScript(Files.readString(script, StandardCharsets.UTF_8))) {
				s.execute(statement);
			}
		}
	}

	/**
	 * Splits a script as the mysql client does: "--" comment lines are dropped, and a "DELIMITER x"
	 * line changes the statement terminator (for the stored procedures).
	 */
	public static List<String> splitScript(String script) {
		List<String> statements = new ArrayList<String>();
		String delimiter = ";";
		StringBuilder current = new StringBuilder();
		for (String line : script.split("\n")) {
			String trimmed = line.strip();
			// Only whole-line comments are dropped; a "--" after code on a line stays in the
			// statement.
			if (trimmed.startsWith("--") || trimmed.length() == 0) {
				continue;
			}
			if (trimmed.toUpperCase().startsWith("DELIMITER ")) {
				// The delimiter stays in force until the next DELIMITER line.
				delimiter = trimmed.substring("DELIMITER ".length()).strip();
				continue;
			}
			current.append(line).append("\n");
			// A statement ends at a line that ends with the delimiter, and the delimiter is cut
			// off: with DELIMITER $$, a line ending END$$ closes the statement as ...END. A
			// delimiter in the middle of a line does not split, and text after the last delimiter
			// is never run.
			if (trimmed.endsWith(delimiter)) {
				String statement = current.toString().strip();
				statements.add(statement.substring(0, statement.length() - delimiter.length()));
				current = new StringBuilder();
			}
		}
		return statements;
	}
}
