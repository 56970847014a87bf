/*
 * A standalone developer tool that turns a pipe-delimited description of API fields into source
 * for a Jackson-annotated POJO and writes that source to the log rather than to a file. Each input
 * line is read as name|type|notes: the notes supply defaults and nested class names, and typeMap
 * translates the API type into a Java type. The result still needs its constructor, getters and
 * setters added by hand, as the final appended line says.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.tools;

import com.solvitor.smoke.pos.common.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WC_POJO_Builder {
	private final static Logger LOGGER = LogManager.getLogger();

	
	public static void main(String...strings) {
		new WC_POJO_Builder("WC_Order", "C:\\Users\\user\\Desktop\\wcdata.csv");
	}
	
	public WC_POJO_Builder(String className, String filename) {
		StringBuffer sb = new StringBuffer();

		sb.append("package com.solvitor.modules.websiteModule.wooCommerce.data.order;");sb.append("\r\n");sb.append("\r\n");
		sb.append("import java.sql.Timestamp;");sb.append("\r\n");
		sb.append("import java.util.List;");sb.append("\r\n");
		sb.append("import com.fasterxml.jackson.annotation.JsonInclude;");sb.append("\r\n");
		sb.append("import com.fasterxml.jackson.annotation.JsonInclude.Include;");sb.append("\r\n");
		sb.append("import org.apache.logging.log4j.LogManager;");sb.append("\r\n");
		sb.append("import org.apache.logging.log4j.Logger;");sb.append("\r\n");
		sb.append("import com.solvitor.modules.websiteModule.wooCommerce.data.common.*;");sb.append("\r\n");sb.append("\r\n");
		sb.append("@JsonInclude(Include.NON_NULL)");sb.append("\r\n");
		sb.append("public class " + className + " {");sb.append("\r\n");sb.append("\r\n");
		
		sb.append("private static final Logger LOGGER = LogManager.getLogger();");sb.append("\r\n");sb.append("\r\n");

		HashMap<String, String> typeMap = new HashMap<String, String>();
		typeMap.put("integer", "Integer");
		typeMap.put("long", "Long");
		typeMap.put("boolean", "boolean");
		typeMap.put("bool", "boolean");
		typeMap.put("string", "String");
		typeMap.put("date-time", "Timestamp");
		typeMap.put("object", "Object");
		typeMap.put("array", "List<?>");
		

		// Each line needs at least three pipe-separated parts, or the split indexing below throws.
		ArrayList<String> lines = Utils.loadFileToArray(new File(filename));
		String[] split;
		
		for(String line : lines){
			split = line.split("\\|");
			String fieldName = split[0];
			String fieldType = split[1];
			String notes = split[2];
			
			if(fieldName.equals("tax_lines")) {
				LOGGER.info(fieldName);
			}
			
			String defaultValue = "null";
			if(notes.indexOf("Default is ")>-1) {
				// 11 is the length of "Default is ", and the last character is dropped, so
				// "Default is pending." yields pending, which a string field then quotes as
				// "pending".
				defaultValue = notes.substring(notes.indexOf("Default is ") + 11, notes.length() - 1);
			} else if(fieldType.equals("boolean")) {
				defaultValue = "false";
			}
			
			if(!defaultValue.equals("null") && fieldType.equals("string"))
				defaultValue = "\"" + defaultValue + "\"";
			
			if(fieldName.equals("id") || fieldName.equals("parent"))
				fieldType = "long";
			
			if(
					(notes.endsWith("properties") || notes.endsWith("propertiesREAD-ONLY")) && 
					(fieldType.equals("array") ||fieldType.equals("object"))
			) {
				// Nested types come from the text after the last " - ", with " properties" and
				// READ-ONLY removed and each word capitalized behind WC_; an array noted "... -
				// Line items properties" becomes List<WC_LineItems>.
				int start = notes.lastIndexOf(" - ");
				String subclass = notes.substring(start + 3);
				subclass = subclass.replaceAll(" properties", "");
				subclass = subclass.replaceAll("READ-ONLY", "");
				boolean arrayType = false;
				if(fieldType.equals("array")) {
					arrayType = true;
					fieldType = "List<";
				} else {
					fieldType = "";
				}
				fieldType = fieldType + "WC_";
				
				String[] subclassSplit = subclass.split(" ");
				for(String scs : subclassSplit) {
					fieldType = fieldType + Utils.capatalizeFirstLetter(scs);
				}
				if(arrayType)
					fieldType = fieldType + ">";
				
				// Maps the generated name to itself so the lookup below returns it; a type absent
				// from typeMap prints as null.
				typeMap.put(fieldType, fieldType);
			}
			
			sb.append("private " + typeMap.get(fieldType) + " " + fieldName + " = " + defaultValue + "; //" + notes );sb.append("\r\n");
			
		}
		sb.append("\r\n");
		
		sb.append("public " + className + "() {}");
		
		sb.append("}");sb.append("\r\n");sb.append("\r\n");
		sb.append("Create a constructor using all fields and the getters and setters");
		LOGGER.info(sb.toString());
	
	}
}
