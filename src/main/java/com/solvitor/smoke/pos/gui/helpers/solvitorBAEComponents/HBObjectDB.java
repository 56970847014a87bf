/*
 * Gives database-backed table objects shared save and delete calls and a statement builder, and
 * generates new subclasses from a table's schema. updateOrInsert and delete pass the object to the
 * connector, while subclasses implement getPreparedStatement by calling buildPreparedStatement,
 * binding their column values in the same order as getQueryBuilder's columns, and finishing with
 * setIdToPreparedSet so the id fills the trailing where slot. createHBObjectDB reads a table's
 * column names, types and defaults from the connector, writes Java source that follows that same
 * pattern into a StringBuffer, and saves it under the working directory's source tree.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.misc.TagLink;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public abstract class HBObjectDB extends HBObject implements HBObjectDBInterface {

	public HBObjectDB(Integer id) {
		super(id);
	}

	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults results = db.updateOrInsert(this);

		return results;
	}

	public boolean delete(DatabaseAccessConnector db) {
		return db.delete(this);
	}

	@Override
	public abstract PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException;

	@Override
	public abstract QueryBuilder getQueryBuilder();

	// 1 = update, 0 = insert, 2 = delete
	public PreparedStatement buildPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		// Any code other than 0, 1 or 2 leaves ps null, and null is returned. Insert asks the
		// driver to return generated keys so the new row's id can be read back after execution.
		PreparedStatement ps = null;

		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		} else if (updateOrInsert == 2) {
			ps = db.prepareStatement(getQueryBuilder().getDeleteStatement());
		}

		return ps;
	}

	/**
	 * Defaults with no tag support: getTags gives null and addTag reports false.
	 */
	public LinkedHashMap<Integer, TagLink> getTags() {
		return null;
	}

	public boolean addTag(TagLink tagLink) {
		return false;
	}

	/**
	 * For update (1) and delete (2), binds id at index i, which must be the slot after the last
	 * column parameter; insert binds nothing because the id is generated. Example: with columns
	 * name and price, update binds 1 and 2 and then id at 3, while delete skips the columns and
	 * binds id at 1.
	 */
	public void setIdToPreparedSet(PreparedStatement ps, int i, int updateOrInsert) throws SQLException {
		if (updateOrInsert == 1 || updateOrInsert == 2) {
			ps.setInt(i++, id);
		}
	}

	public static void main(String... args) {

		String packageName = "com.solvitor.hellasbae.systemmanager.data.storeStats";
		String className = "Residual";
		String tableName = "resid";

		if (tableName != null) {

			SmokeUtils.getDB();

			boolean addBlankConstructor = false;
			int indexMultiplier = 1;

		}
	}

	public static void createHBObjectDB(DatabaseAccessConnector db, String tableName, String packageName,
			String className, boolean addBlankConstructor, boolean overwriteIfExists) {

		long start = System.currentTimeMillis();

		StringBuffer sb = new StringBuffer();

		sb.append("package " + packageName + ";");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("import java.sql.Connection;");
		sb.append("import java.sql.PreparedStatement;");
		sb.append("\r\n");
		sb.append("import java.sql.ResultSet;");
		sb.append("\r\n");
		sb.append("import java.sql.SQLException;");
		sb.append("\r\n");
		sb.append("import java.sql.Timestamp;");
		sb.append("\r\n");
		sb.append("import java.util.Vector;");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("import org.apache.logging.log4j.LogManager;");
		sb.append("\r\n");
		sb.append("import org.apache.logging.log4j.Logger;");
		sb.append("\r\n");
		sb.append("import org.joda.time.DateTime;");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("import com.solvitor.Utils;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.database.QueryBuilder;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.pos.data.user.HBUser;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;");
		sb.append("\r\n");
		sb.append("import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("public class " + className + " extends HBObjectDB {");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("// Created By: Example Software Co.");
		sb.append("\r\n");
		sb.append("// Created On: "
				+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");

		// Metadata index constants in the generated class come from its class hash code, with the
		// to-string-only variant set one above it.
		sb.append("public static final int MDI_BASIC = " + className + ".class.hashCode();");
		sb.append("\r\n");
		sb.append("public static final int MDI_BASIC_TO_STRING_ONLY = " + className + ".class.hashCode() + 1;");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("\r\n");

		// Both maps keep the table's column order, and every loop below depends on that order so
		// that parameter bindings, query columns, constructor parameters and readers line up.
		LinkedHashMap<String, String> mapDBType = db.getColumnNameAndType(tableName);
		LinkedHashMap<String, String> mapDefault = db.getColumnNameAndDefault(tableName);

		LinkedHashMap<String, String> mapPOJOType = new LinkedHashMap<String, String>();

		// Maps SQL type names to Java wrapper types; DATE, DATETIME and TIMESTAMP all become
		// DateTime. A column whose type is not listed is left out of mapPOJOType, so it gets no
		// field, constructor parameter or reader.
		for (Entry<String, String> e : mapDBType.entrySet()) {
			if (e.getValue().equals("INT")) {
				mapPOJOType.put(e.getKey(), "Integer");
			} else if (e.getValue().equals("DECIMAL") || e.getValue().equals("DOUBLE")) {
				mapPOJOType.put(e.getKey(), "Double");
			} else if (e.getValue().equals("BIGINT") || e.getValue().equals("BIGINT UNSIGNED")) {
				mapPOJOType.put(e.getKey(), "Long");
			} else if (e.getValue().equals("BIT")) {
				mapPOJOType.put(e.getKey(), "Boolean");
			} else if (e.getValue().equals("VARCHAR") || e.getValue().equals("TEXT")) {
				mapPOJOType.put(e.getKey(), "String");
			} else if (e.getValue().equals("DATE")) {
				mapPOJOType.put(e.getKey(), "DateTime");
			} else if (e.getValue().equals("SMALLINT")) {
				mapPOJOType.put(e.getKey(), "Short");
			} else if (e.getValue().equals("DATETIME") || e.getValue().equals("TIMESTAMP")) {
				mapPOJOType.put(e.getKey(), "DateTime");
			}
		}

		for (Entry<String, String> e : mapPOJOType.entrySet()) {

			if (e.getKey().equals("id")) {
				continue;
			}

			// Turns the column default into a Java literal. BIT 1 or 0 becomes true or false; text
			// is quoted with backslashes, quotes and line breaks escaped (a"b becomes "a\"b"); a
			// BIGINT 5 becomes 5L; a date default becomes new DateTime() only if it starts with
			// CURRENT_TIMESTAMP, otherwise null. Other types are copied unchanged, and a missing
			// default is written as null.
			String defaultValue = mapDefault.get(e.getKey());

			if (e.getValue().equals("Boolean") && defaultValue != null) {

				if (defaultValue.equals("1")) {
					defaultValue = "true";
				} else if (defaultValue.equals("0")) {
					defaultValue = "false";
				}

			} else if (e.getValue().equals("String") && defaultValue != null) {
				defaultValue = "\"" + defaultValue.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r")
						.replace("\n", "\\n") + "\"";
			} else if (e.getValue().equals("Long") && defaultValue != null) {
				defaultValue = defaultValue + "L";
			} else if (e.getValue().equals("DateTime") && defaultValue != null) {
				defaultValue = defaultValue.toUpperCase().startsWith("CURRENT_TIMESTAMP") ? "new DateTime()" : "null";
			}

			sb.append("private " + e.getValue() + " " + e.getKey() + " = " + defaultValue + ";\r\n");
		}

		sb.append("\r\n");
		sb.append("\r\n");
			
		if (addBlankConstructor) {
			sb.append("public " + className + "(){super(null);}");
			sb.append("\r\n");
			sb.append("\r\n");
		}
			
			
		// The constructor takes every mapped column, id included, in table order, hands id to
		// super and assigns the rest to fields.
		sb.append("public " + className + "(");

		for (Entry<String, String> e : mapPOJOType.entrySet()) {
			sb.append(e.getValue() + " " + e.getKey() + ", ");
		}

		// Removes the trailing ", " left after the last parameter; the argument list in
		// createFromResultSet is trimmed the same way.
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") {\r\n");
		sb.append("\r\n");
		sb.append("super(id);");
		sb.append("\r\n");
		sb.append("\r\n");

		for (Entry<String, String> e : mapPOJOType.entrySet()) {
			if (!e.getKey().equals("id")) {
				sb.append("      this." + e.getKey() + " = " + e.getKey() + ";\r\n");
			}
		}

		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");

		sb.append("@Override\r\n");
		sb.append(
				"public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {\r\n");
		sb.append("\tPreparedStatement ps = buildPreparedStatement(db, updateOrInsert);");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("int i = 1;");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("if (updateOrInsert != QueryBuilder.DELETE) {");
		sb.append("\r\n");
		sb.append("\r\n");

		// Values are bound in mapDBType order with id skipped, the same order in which
		// getQueryBuilder adds its columns below, so changing only one of the two loops misaligns
		// the placeholders. DATE columns use the date setter and DATETIME or TIMESTAMP columns the
		// timestamp setter.
		for (Entry<String, String> e : mapDBType.entrySet()) {
			if (e.getKey().equals("id")) {
				continue;
			}

			if (e.getValue().equals("DATE")) {
				sb.append("Utils.psSetParamAsDate(ps, i++, " + e.getKey() + ");\r\n");
			} else if (e.getValue().equals("DATETIME") || e.getValue().equals("TIMESTAMP")) {
				sb.append("Utils.psSetParamAsTimestamp(ps, i++, " + e.getKey() + ");\r\n");
			} else {
				sb.append("Utils.psSetParam(ps, i++, " + e.getKey() + ");\r\n");
			}
		}

		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");
		// The id is bound after all column values, matching the single where column id added to
		// the query builder.
		sb.append("super.setIdToPreparedSet(ps, i++, updateOrInsert);");
		sb.append("\r\n");
		sb.append("return ps;");
		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");

		sb.append("public QueryBuilder getQueryBuilder() {");
		sb.append("\r\n");
		// The generated query always uses the lowercased table name.
		sb.append("QueryBuilder qb = new QueryBuilder(\"" + tableName.toLowerCase() + "\");");
		sb.append("\r\n");

		for (Entry<String, String> e : mapDBType.entrySet()) {
			if (e.getKey().equals("id")) {
				continue;
			}
			sb.append("qb.addColumn(\"" + e.getKey() + "\");\r\n");
		}

		sb.append("qb.addWhereColumn(\"id\");");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("return qb;");
		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");
		sb.append("\r\n");
		
		
		sb.append("@Override\r\n");
		sb.append("\tpublic Vector<Object> getV(int metaDataIndex) {\r\n");
		
		sb.append("\tVector<Object> v = new Vector<>();\r\n");
		// For MDI_BASIC the id cell holds the object itself and the other cells hold the field
		// values in table order; MDI_BASIC_TO_STRING_ONLY yields just the object.
		sb.append("if (metaDataIndex == MDI_BASIC) {\r\n");
		
		for (Entry<String, String> e : mapDBType.entrySet()) {
			if (e.getKey().equals("id")) {
				sb.append("v.addElement(this);\r\n");
			} else {
			sb.append("v.addElement(" + e.getKey() + ");\r\n");
			}
		}
		
		sb.append("} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {\r\n");
		sb.append("v.addElement(this);\r\n");
		sb.append("} \r\n");
		sb.append("return v;}");

		sb.append("\r\n");

		sb.append("public String toString() {");
		sb.append("\r\n");
		sb.append("\treturn String.valueOf(id);");
		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");
		sb.append("\r\n");
		
		sb.append("@Override\r\n");
		sb.append("public int getBasicMetaDataIndex() {\r\n");
		sb.append("\treturn MDI_BASIC;\r\n");
		sb.append("}\r\n");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {");
		sb.append("\r\n");
		sb.append("\tHBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);");
		sb.append("\r\n");
		sb.append("\r\n");

		int count = 0;

		// Writes one column definition per mapped column, named tc0, tc1 and so on; count ends as
		// the number of columns, so the loop below registers each one. Boolean and Integer columns
		// are centered and others left-aligned; DATE columns get a date-only formatter, and
		// DATETIME or TIMESTAMP columns a formatter with seconds.
		for (Entry<String, String> e : mapPOJOType.entrySet()) {

			if (e.getKey().equals("id")) {
				sb.append("HBTableColumn tc" + count++ + " = new HBTableColumn(\"<html><center>&nbsp;<br>Id</html>\", "
						+ className + ".class,\r\n" + "\t\t\t\t\tnull, Utils.ALIGN_CENTER, 50);\r\n");
			} else {

				String align = "LEFT";

				if (e.getValue().equals("Boolean") || e.getValue().equals("Integer")) {
					align = "CENTER";
				}

				String formatter = "null";

				if (mapDBType.get(e.getKey()).equals("DATE")) {
					formatter = "Utils.FORMAT_DATETIME_DATE_ONLY";
				} else if (mapDBType.get(e.getKey()).equals("DATETIME") || mapDBType.get(e.getKey()).equals("TIMESTAMP")) {
					formatter = "Utils.FORMAT_DATETIME_DATE_AND_TIME_WITH_SECONDS";
				}

				sb.append("HBTableColumn tc" + count++ + " = new HBTableColumn(\"<html><center>" + e.getKey()
						+ "</html>\", " + e.getValue() + ".class, " + formatter + ", Utils.ALIGN_" + align + ", 50);\r\n");
			}
		}

		sb.append("\r\n");

		for (int i = 0; i < count; i++) {
			sb.append("data.addColumn(tc" + i + ");\r\n");
		}

		sb.append("\r\n");
		// tc0 is the first mapped column in table order, and it is marked as the column that holds
		// the object.
		sb.append("tc0.setAsObjectColumn();");
		sb.append("\r\n");
		sb.append("\r\n");
		sb.append("data.setFontSize(12);");
		sb.append("\r\n");
		sb.append("data.setSelectionMode(Utils.TABLE_SELECTION_SINGLE);");
		sb.append("\r\n");
		sb.append("return data;");
		sb.append("\r\n");
		sb.append("}");
		sb.append("\r\n");
		sb.append("\r\n");

		sb.append("public static " + className + " createFromResultSet(ResultSet rs) throws SQLException {");
		sb.append("\r\n");
		sb.append("\tint id = rs.getInt(\"id\");");
		sb.append("\r\n");
		sb.append("\r\n");

		for (Entry<String, String> e : mapPOJOType.entrySet()) {
			if (e.getKey().equals("id")) {
				continue;
			}

			// Each reader is Utils.resultSetGet plus the Java type name, and DateTime gets
			// FromDate or FromTimestamp added according to the SQL type. For example, a TIMESTAMP
			// column created_at yields DateTime created_at =
			// Utils.resultSetGetDateTimeFromTimestamp(rs, "created_at").
			sb.append(e.getValue() + " " + e.getKey() + " = Utils.resultSetGet");

			String type = e.getValue();

			if (e.getValue().equals("DateTime")) {
				String dbType = mapDBType.get(e.getKey());

				if (dbType.equals("DATE")) {
					type += "FromDate";
				} else if (dbType.equals("DATETIME") || dbType.equals("TIMESTAMP")) {
					type += "FromTimestamp";
				}
			}

			sb.append(type + "(rs, \"" + e.getKey() + "\");\r\n");
		}

		sb.append("\r\n");

		sb.append("\r\n");
		// Arguments follow mapPOJOType order, including the int id read first, so they match the
		// constructor's parameters one for one.
		sb.append("return new " + className + "(");

		for (Entry<String, String> e : mapPOJOType.entrySet()) {
			sb.append(e.getKey() + ", ");
		}

		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append(");\r\n");

		sb.append("}");
		sb.append("\r\n");

		sb.append("}");
		sb.append("\r\n");

		// Builds the path with backslash separators under the working directory: package a.b and
		// class C give <cwd>\\src\main\java\a\b\C.java.
		String folderName = "\\src\\main\\java\\" + packageName.replace(".", "\\") + "\\";

		File f = new File(new File("").getAbsolutePath() + "\\" + folderName + className + ".java");

		// An existing file is kept unless overwriteIfExists is set; in that case only a message is
		// printed.
		if (f.exists() && !overwriteIfExists) {
			System.out.println("CLASS ALREADY EXISTS!");
		} else {
			Utils.writeString(f, sb.toString());

			System.out.println("");
			System.out.println("");
			System.out.println("NEW CLASS CREATED!");
			System.out.println("");
			System.out.println("");
			System.out.println(f.getAbsolutePath());

			// Reloads the written file to count its lines for the report. The elapsed time runs
			// from the start of generation, so 1500 ms is printed as 1.5 seconds.
			ArrayList<String> lines = Utils.loadFileToArray(f);

			System.out.println("");
			System.out.println("");
			long end = System.currentTimeMillis();
			long millis = end - start;
			System.out.println("YOU JUST WROTE " + lines.size() + " LINES OF CODE IN " + millis + " MILLISECONDS!");
			System.out.println("");
			System.out.println("");
			System.out.println("THAT IS " + (double) millis / 1000 + " SECONDS!");
			System.out.println("");
			System.out.println("");
			System.out.println("WTF BRAH!");
		}
	}
}
