/*
 * Base for table-backed objects. Saving and deleting hand the object to the database connector,
 * while each subclass supplies a query builder and a getPreparedStatement that binds its fields.
 * buildPreparedStatement turns the builder's SQL into a statement for a given mode, and
 * setIdToPreparedSet then adds the id as the WHERE value for modes 1 and 2. The static
 * createHBObjectDB reads a table's column names, types and defaults and writes Java source for a
 * subclass. In that source the fields, constructor, parameter binding, query builder, row vector,
 * table metadata and result-set factory all follow the same column order. main runs the generator
 * for one table.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HBObjectDB extends HBObject implements HBObjectDBInterface {
    
    
    
    
    
    
    
    
    /**
     * Generator entry point: it cleans the pasted package line and the class and table names, then
     * writes the class for that table.
     */
    public static void main(String...strings) {
        String packageName = "package com.solvitor.modules.smsModule.billing";
        String className = "SmsMDRDetails";
        String tableName = "smsMDRDetails";
        Boolean local = false;


        if (tableName != null) {
            DatabaseAccessConnector db = null;
            // The local flag picks the connector whose schema is read: getDB when true,
            // getDatabaseGlobal otherwise.
            if (local) {
                db = SmokeUtils.getDB();
            } else {
                db = SmokeUtils.getDatabaseGlobal();
            }
            // With these flags no no-argument constructor is generated, and an existing file of
            // the same name is replaced.
            boolean addBlankConstructor = false;
            boolean overwriteIfExists = true;

            // Turns a pasted declaration such as "package a.b;" into "a.b": the keyword and
            // semicolon are removed first, then the surrounding and inner spaces.
            packageName = packageName.replaceAll("package", "");
            packageName = packageName.replaceAll(";", "");
            packageName = packageName.strip();

            packageName = packageName.replaceAll(" ", "").strip();
            className = className.replaceAll(" ", "").strip();
            tableName = tableName.replaceAll(" ", "").strip();

            HBObjectDB.createHBObjectDB(db, tableName, packageName, className, addBlankConstructor, overwriteIfExists);
        }
    }
    
    
    
    public HBObjectDB(Integer id) {
            super(id);
    }
    
    /**
     * Hands this object to the connector's updateOrInsert and returns the connector's HBResults as
     * is.
     */
    public HBResults updateOrInsert(DatabaseAccessConnector db) {
            return db.updateOrInsert(this);
    }

    public boolean delete(DatabaseAccessConnector db) {
            return db.delete(this);
    }
    
    @Override
    public abstract PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException;
    
    @Override
    public abstract QueryBuilderNew getQueryBuilder();
    
    /**
     * Picks the SQL for the mode from the subclass's query builder. Generated subclasses call this
     * first and then bind parameters starting at position 1.
     */
    public PreparedStatement buildPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
            PreparedStatement ps = null;
            // 0 is an insert, which needs the generated keys back
            if (updateOrInsert == 0) {
                        ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
            } else {
                        ps = db.prepareStatement(getQueryBuilder().getStatement(updateOrInsert));
            }
            return ps;
    }
    
    
    
    
    
    
    /**
     * The base version has no tags and returns null, so callers must handle null.
     */
    public LinkedHashMap<Integer, TagLink> getTags() {
        
        
        return null;
    }

    
    
    
    
    /**
     * The base version stores nothing and reports false.
     */
    public boolean addTag(TagLink tagLink) {
        return false;
    }
    
    
    
    
    
    
    /**
     * Binds the id at position i, which callers pass as the slot after the column parameters; this
     * matches the single id WHERE column that generated builders add. The increment stays local
     * and doesn't reach the caller.
     */
    public void setIdToPreparedSet(PreparedStatement ps, int i, int updateOrInsert) throws SQLException {
        // Only modes 1 and 2 carry the id as the WHERE parameter
        if (updateOrInsert == 1 || updateOrInsert == 2) {
            ps.setInt(i++, id);
        }
    }
    
    
    
    
    
    
    
    
    /**
     * Builds the whole class in one buffer in a fixed section order, then writes it under
     * src/main/java for the package. The column maps read at the start drive every section, so all
     * generated members agree on which columns exist and in what order.
     */
    public static void createHBObjectDB(DatabaseAccessConnector db, String tableName, String packageName, String className, boolean addBlankConstructor, boolean overwriteIfExists) {
        
        // This start time is used only for the elapsed-time message after the file is written.
        long start = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer();
        //Create the package line.
        sb.append("package " + packageName + ";");
        sb.append("\r\n");
        sb.append("\r\n");

        //Create imports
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
        sb.append("import com.solvitor.smoke.pos.common.Utils;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.data.user.HBUser;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.data.components.HBObjectDB;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.data.components.HBTableColumn;");
        sb.append("\r\n");
        sb.append("import com.solvitor.smoke.pos.data.components.HBTableMetaData;");
        sb.append("\r\n");
        sb.append("\r\n");


        //Create class header and instance variables.
        sb.append("public class " + className + " extends HBObjectDB {");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("// Created By: Sample Works Inc");
        sb.append("\r\n");
        sb.append("// Created On: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        // The generated metadata indexes come from the class's identity hash, and the second one
        // adds 1 so the two differ. The values can change from run to run, so they are only
        // comparable within one run.
        sb.append("public static final int MDI_BASIC = " + className + ".class.hashCode();");
        sb.append("\r\n");
        sb.append("public static final int MDI_BASIC_TO_STRING_ONLY = " + className + ".class.hashCode() + 1;");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        
        // Both maps are keyed by column name. Their insertion order is the order that every loop
        // below relies on.
        LinkedHashMap<String, String> mapDBType = db.getColumnNameAndType(tableName);
        LinkedHashMap<String, String> mapDefault = db.getColumnNameAndDefault(tableName);
        
        //Map database column types to Java types; unknown types are skipped.
        LinkedHashMap<String, String> mapPOJOType = new LinkedHashMap<>();
        // Columns with a type not listed here get no field, constructor argument or reader, and
        // are also left out of the query builder, parameter binding and row vector below.
        for(Map.Entry<String, String> e : mapDBType.entrySet()) {
            LOGGER.info(e);
            // Type names are compared exactly, so a reported type such as "INT UNSIGNED" matches
            // no branch and the column is dropped.
            if(e.getValue().equals("INT")) {
                mapPOJOType.put(e.getKey(), "Integer");
            } else if(e.getValue().equals("DECIMAL") || e.getValue().equals("DOUBLE")) {
                mapPOJOType.put(e.getKey(), "Double");
            } else if(e.getValue().equals("BIGINT") || e.getValue().equals("BIGINT UNSIGNED")) {
                mapPOJOType.put(e.getKey(), "Long");
            } else if(e.getValue().equals("BIT")) {
                mapPOJOType.put(e.getKey(), "Boolean");
            } else if(e.getValue().equals("VARCHAR") || e.getValue().equals("TEXT")) {
                mapPOJOType.put(e.getKey(), "String");
            } else if(e.getValue().equals("DATE")) {
                mapPOJOType.put(e.getKey(), "DateTime");
            } else if(e.getValue().equals("SMALLINT")) {
                mapPOJOType.put(e.getKey(), "Short");
            } else if(e.getValue().equals("DATETIME") || e.getValue().equals("TIMESTAMP")) {
                mapPOJOType.put(e.getKey(), "DateTime");
            }
        }
        
        // The column default is pasted in verbatim, except that text defaults are quoted, bigint
        // defaults get an L and a current-timestamp default becomes the current time; a missing default gives "null". BIT defaults
        // 1/0 become true/false so they compile as Boolean.
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            // id gets no field of its own because the generated constructor passes it to
            // super(id).
            if(e.getKey().equals("id")) {
                continue;
            }
            String defaultValue = mapDefault.get(e.getKey());
            // Example: a BIT column "active" with default "1" becomes "private Boolean active =
            // true;". Any other BIT default is pasted unchanged.
            if(e.getValue().equals("Boolean") && defaultValue != null) {
                if(defaultValue.equals("1")) {
                    defaultValue = "true";
                } else if(defaultValue.equals("0")) {
                    defaultValue = "false";
                }
            } else if(e.getValue().equals("String") && defaultValue != null) {
                // Backslashes and quotes are escaped before wrapping, so a default of a"b becomes
                // the literal "a\"b".
                defaultValue = "\"" + defaultValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            } else if(e.getValue().equals("Long") && defaultValue != null) {
                defaultValue = defaultValue + "L";
            } else if(e.getValue().equals("DateTime") && defaultValue != null && defaultValue.toUpperCase().startsWith("CURRENT_TIMESTAMP")) {
                defaultValue = "new DateTime()";
            }
            sb.append("private " + e.getValue() + " " + e.getKey() + " = " + defaultValue + ";\r\n" );
        }
        
        sb.append("\r\n");
        sb.append("\r\n");
        
        //Create Blank Constructor
        if(addBlankConstructor) {
            sb.append("public " + className + "(){super(null);}");
            sb.append("\r\n");
            sb.append("\r\n");
        }
        
        //Create constructor
        sb.append("public " + className + "(");
        // The parameters include id and follow the map order. createFromResultSet passes its
        // arguments in this same order.
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            sb.append(e.getValue() + " " + e.getKey() + ", ");
        }
        // Removes the trailing ", " left by the last parameter.
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") {\r\n");
        sb.append("\r\n");
        // id goes to the superclass constructor; the loop below skips it and assigns only the
        // other fields.
        sb.append("super(id);");
        sb.append("\r\n");
        sb.append("\r\n");
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            if(e.getKey().equals("id")) {
                continue;
            }
            sb.append("      this." + e.getKey() + " = " + e.getKey() + ";\r\n");
        }
        sb.append("\r\n");
        sb.append("}");
        
        sb.append("\r\n");

        //Create getPreparedStatement method.
        sb.append("@Override\r\n");
        sb.append("public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {\r\n");
        sb.append("\tPreparedStatement ps = buildPreparedStatement(db, updateOrInsert);\r\n");
        sb.append("\r\n");
        // JDBC parameters are 1-based, so binding starts at 1.
        sb.append("int i = 1;\r\n");
        sb.append("\r\n");
        sb.append("if (updateOrInsert != QueryBuilderNew.DELETE) {\r\n");
        sb.append("\r\n");
        // This loop skips the same columns as the addColumn loop in getQueryBuilder and runs in
        // the same order, so the nth placeholder gets the nth column. Changing one loop without
        // the other would misbind values.
        for(Map.Entry<String, String> e : mapDBType.entrySet()) {
            if(e.getKey().equals("id") || !mapPOJOType.containsKey(e.getKey())) {
                continue;
            }
            if(e.getValue().equals("DATE")) {
                sb.append("Utils.psSetParamAsDate(ps, i++, " + e.getKey() + ");\r\n");
            } else if(e.getValue().equals("DATETIME") || e.getValue().equals("TIMESTAMP")) {
                sb.append("Utils.psSetParamAsTimestamp(ps, i++, " + e.getKey() + ");\r\n");
            } else {
                sb.append("Utils.psSetParam(ps, i++, " + e.getKey() + ");\r\n");
            }
        }        
        sb.append("\r\n");
        sb.append("}");
        sb.append("\r\n");
        // After the column values, the id takes the next position as the WHERE value for modes 1
        // and 2. For DELETE the column block is skipped, so i is still 1 there.
        sb.append("super.setIdToPreparedSet(ps, i++, updateOrInsert);\r\n");
        sb.append("return ps;\r\n");
        sb.append("}\r\n");
        
        //QueryBuilderNew
        sb.append("public QueryBuilderNew getQueryBuilder() {\r\n");
        sb.append("QueryBuilderNew qb = new QueryBuilderNew(\""  + tableName + "\");");
        sb.append("\r\n");
        for(Map.Entry<String, String> e : mapDBType.entrySet()) {
            if(e.getKey().equals("id") || !mapPOJOType.containsKey(e.getKey())) {
                continue;
            }
            sb.append("qb.addColumn(\"" + e.getKey() + "\");\r\n");
        }
        // The single WHERE column is id, which matches the one value that setIdToPreparedSet
        // binds.
        sb.append("qb.addWhereColumn(\"id\");\r\n");
        sb.append("\r\n");
        sb.append("return qb;\r\n");
        sb.append("}\r\n");
        
        //Create getV
        sb.append("\r\n");
        sb.append("@Override\r\n");
        sb.append("\tpublic Vector<Object> getV(int metaDataIndex) {\r\n");
        sb.append("\tVector<Object> v = new Vector<>();\r\n");
        sb.append("if (metaDataIndex == MDI_BASIC) {\r\n");
        // The id slot holds the object itself and the other slots hold field values. Example: for
        // columns id, name, qty the generated vector is [this, name, qty], and an unmapped column
        // leaves no slot.
        for(Map.Entry<String, String> e : mapDBType.entrySet()) {
            if(e.getKey().equals("id")) {
                sb.append("v.addElement(this);\r\n");
                continue;
            }
            if(!mapPOJOType.containsKey(e.getKey())) {
                continue;
            }
            sb.append("v.addElement(" + e.getKey() + ");\r\n");
        }
        // The second index gives a one-element vector containing only the object.
        sb.append("} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {\r\n");
        sb.append("v.addElement(this);\r\n");
        sb.append("} \r\n");
        sb.append("return v;}");
        sb.append("\r\n");
        sb.append("public String toString() {\r\n");
        sb.append("\treturn String.valueOf(id);\r\n");
        sb.append("}\r\n");
        sb.append("\r\n");
        sb.append("@Override\r\n");
        sb.append("public int getBasicMetaDataIndex() {\r\n");
        sb.append("\treturn MDI_BASIC;\r\n");
        sb.append("}\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {\r\n");
        sb.append("\tHBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);\r\n");
        sb.append("\r\n");
        
        
        // count numbers the generated variables tc0, tc1 and so on, and later drives the loop that
        // adds them.
        int count = 0;
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            if(e.getKey().equals("id")) {
                sb.append("HBTableColumn tc" + count++ + " = new HBTableColumn(\"<html><center>&nbsp;<br>Id</html>\", " + className + ".class,\r\n"
                            + "\t\t\t\t\tnull, Utils.ALIGN_CENTER, 50);\r\n");
                continue;
            }
            String align = "LEFT";
            // Boolean and Integer columns are centered and all others are left-aligned. Every
            // column is generated with width 50.
            if(e.getValue().equals("Boolean") || e.getValue().equals("Integer")) {
                align = "CENTER";
            }
            String formatter = "null";
            // The formatter is chosen from the database type because DATE and DATETIME both map to
            // DateTime and differ only in display.
            if(mapDBType.get(e.getKey()).equals("DATE")) {
                formatter = "Utils.FORMAT_DATETIME_DATE_ONLY";
            } else if(mapDBType.get(e.getKey()).equals("DATETIME") || mapDBType.get(e.getKey()).equals("TIMESTAMP")) {
                formatter = "Utils.FORMAT_DATETIME_DATE_AND_TIME_WITH_SECONDS";
            }
            
            sb.append("HBTableColumn tc" + count++ + " = new HBTableColumn(\"<html><center>" + e.getKey() + "</html>\", " + e.getValue() + ".class, " + formatter + ", Utils.ALIGN_" + align + ", 50);\r\n");
        }
        
        sb.append("\r\n");        
        // Columns are added in generation order, which is the same order as the getV vector.
        for(int i = 0; i < count; i++) {
            sb.append("data.addColumn(tc" + i + ");\r\n");
        }
        sb.append("\r\n");        
        // The first generated column is marked as the object column. When id is the first column,
        // this is the slot where getV puts the object itself.
        sb.append("tc0.setAsObjectColumn();\r\n");
        sb.append("\r\n");
        sb.append("data.setFontSize(12);\r\n");
        sb.append("data.setSelectionMode(Utils.TABLE_SELECTION_SINGLE);\r\n");
        sb.append("return data;\r\n");
        sb.append("}\r\n");
        
        //Create createFromResultSet method
        sb.append("\r\n");
        sb.append("public static " + className + " createFromResultSet(ResultSet rs) throws SQLException {\r\n");
        // id is read as an int and autoboxed when passed to the Integer constructor parameter.
        sb.append("\tint id = rs.getInt(\"id\");\r\n");
        sb.append("\r\n");
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            if(e.getKey().equals("id")) {
                continue;
            }
            // The reader method name is built from the Java type. Example: an Integer column qty
            // gives Utils.resultSetGetInteger(rs, "qty"), and a DateTime column from a DATE gives
            // resultSetGetDateTimeFromDate.
            sb.append(e.getValue() + " " + e.getKey() + " = Utils.resultSetGet");
            String type = e.getValue();
            if(e.getValue().equals("DateTime")) {
                String dbType = mapDBType.get(e.getKey());
                if(dbType.equals("DATE")) {
                    type = type + "FromDate";
                } else if(dbType.equals("DATETIME") || dbType.equals("TIMESTAMP")) {
                    type = type + "FromTimestamp";
                }
            }
            sb.append(type + "(rs, \"" + e.getKey() + "\");\r\n");
        }
        sb.append("\r\n");
        sb.append("\r\n");
        // The arguments follow mapPOJOType order, id included, which is exactly the order of the
        // generated constructor's parameters.
        sb.append("return new " + className + "(");
        for(Map.Entry<String, String> e : mapPOJOType.entrySet()) {
            sb.append(e.getKey() + ", ");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");\r\n");
        sb.append("}\r\n");
        sb.append("}\r\n");
        
        
        //WRITE THE FILE
        String folderName = "\\src\\main\\java\\" + packageName.replace(".", "\\") + "\\";
        File f = new File(new File("").getAbsolutePath() + "\\" + folderName + className + ".java");
        // If the file exists and overwriting is off, only a message is logged and nothing is
        // written.
        if(f.exists() && !overwriteIfExists) {
            LOGGER.info("CLASS ALREADY EXISTS!");
        } else {
            Utils.writeString(f, sb.toString());
            LOGGER.info("");
            LOGGER.info("");
            LOGGER.info("NEW CLASS CREATED!");
            LOGGER.info("");
            LOGGER.info("");
            LOGGER.info(f.getAbsolutePath());
            
            // The file is read back only to count its lines for the log message.
            ArrayList<String> lines = Utils.loadFileToArray(f);
            
            LOGGER.info("");
            LOGGER.info("");
            long end = System.currentTimeMillis();
            
            long millis = end - start;
            
            LOGGER.info("YOU JUST WROTE " + lines.size() + " LINES OF CODE IN " + millis + " MILLISECONDS!");
            LOGGER.info("");
            LOGGER.info("");
            LOGGER.info("THAT IS " + (millis / 1000d) + " SECONDS!");
            LOGGER.info("");
            LOGGER.info("");
            LOGGER.info("WTF BRAH!");
        }
    }
}
