/*
 * Renders rows of values as one HTML table with a scoped style block, a header row with percentage
 * widths, and per-cell colour, alignment and optional formatting. Column settings come either from
 * explicit lists or from HBTableMetaData, whose constructor also records hidden columns, formatter
 * indexes and the table id used by addObject. Rows, cell colours and the border choice are
 * collected first and read only when getTable builds the markup.
 */
package com.solvitor.smoke.pos.common.messaging;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.Color;
import java.text.Format;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class HTMLTable {
	protected static final Logger LOGGER = LogManager.getLogger();
	private String title = null;
	private LinkedList<String> header = new LinkedList<String>();
	private Integer tableWidth = null;
	private Integer fontSize = null;
	/**
	 * Each row is a list of cell values in column order; cells past the header's length are still
	 * rendered.
	 */
	private LinkedList<LinkedList<Object>> rows = new LinkedList<LinkedList<Object>>();
	private LinkedList<Integer> columnWidths = new LinkedList<Integer>();
	private LinkedList<Integer> columnAlignments = new LinkedList<Integer>();
	/**
	 * Formatter indexes per column for Utils.getFormatter, filled only by the metadata constructor
	 * when useFormatters is true, so tables from the other constructors never format values.
	 */
	private LinkedList<Integer>columnFormatters = new LinkedList<Integer>();

	/**
	 * Column indexes skipped in both the header and every row; filled only from metadata.
	 */
	private HashSet<Integer> hiddenColumns = new HashSet<Integer>();

	/**
	 * Table id from the metadata, passed to getV by addObject; it stays null for every other
	 * constructor.
	 */
	private Integer MDI_INDEX = null;

	public HTMLTable(LinkedList<String> header, LinkedList<Integer> columnWidths) {
		this(null, header, columnWidths, null, null, null);
	}
	
	public HTMLTable(String title, LinkedList<String> header, LinkedList<Integer> columnWidths) {
		this(title, header, columnWidths, null, null, null);
	}

	public HTMLTable(LinkedList<String> header, LinkedList<Integer> columnWidths, LinkedList<Integer> columnAlignments) {
		this(null, header, columnWidths, columnAlignments, null, null);
	}
	
	/**
	 * Takes the header text as plain text stripped of HTML, and widths and alignments straight
	 * from the table; title, table width and font size stay null.
	 */
	public HTMLTable( HBTable table) {
		this.header = new LinkedList<String>();
		for( int c=0;c<table.getColumnCount();c++){
		this.header.add(Utils.getPlainTextFromHTML(table.getColumnName(c)));
		}
		this.columnWidths = table.getColumnWidths();
		this.columnAlignments = table.getColumnAlignments();
	}

	public HTMLTable(LinkedList<String> header, LinkedList<Integer> columnWidths, Integer tableWidth) {
		this(null, header, columnWidths, null, tableWidth, null);
	}

	public HTMLTable(LinkedList<String> header, Integer tableWidth, Integer fontSize) {
		this(null, header, null, null, tableWidth, fontSize);
	}

	public HTMLTable(String title, LinkedList<String> header, LinkedList<Integer> columnWidths, LinkedList<Integer> columnAlignments, Integer tableWidth, Integer fontSize) {
		this.title = title;
		this.header = header;
		this.tableWidth = tableWidth;
		this.columnWidths = columnWidths;
		this.columnAlignments = columnAlignments;
		this.fontSize = fontSize;

	}
	
	public HTMLTable(HBTableMetaData data, boolean useFormatters , boolean makeTableGrowWithPage) {
		this( null , data, useFormatters,makeTableGrowWithPage );
	}
	
	/**
	 * Table width is the sum of all column widths, hidden ones included; widths 120 and 80 give
	 * 200. makeTableGrowWithPage clears it, so getTable uses 100% instead.
	 */
	public HTMLTable(String title    , HBTableMetaData data    , boolean useFormatters , boolean makeTableGrowWithPage ) {
		this.title = title;	
		header = new LinkedList<String>();
		columnWidths = new LinkedList<Integer>();
		tableWidth =0;
		int index =0;
		for( HBTableColumn col : data.getColumns()){
			header.add(col.getName());
			columnWidths.add(col.getWidth());
			columnAlignments.add(col.getAlignment());
			tableWidth+=col.getWidth();
			if(useFormatters){
				columnFormatters.add(col.getFormatterIndex());
			}
			if(col.isHidden()){
				hiddenColumns.add(index);
			}
			index++;
		}
		if( makeTableGrowWithPage ){
			tableWidth = null;
		}
		MDI_INDEX = data.getTableId();
		

	}



	public int getColumnCount() {
		return header.size();
	}

	public void addRow(LinkedList<Object> row) {
		rows.add(row);
	}
	
	public void addRow(Vector<Object> v) {
		LinkedList<Object> ll = new LinkedList<Object>();
		for( Object o : v ){
			ll.add(o);
		}
		rows.add(ll);
	}
	
	private boolean border = true;
	public void setNoBorder(){
		border = false;
	}

	/**
	 * Suffix of the t-id used in the style selectors and on the table, th and td tags, so tables
	 * in one document need distinct ids to keep their own border rules.
	 */
	private int id = 1;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Builds the markup in one pass: style block, opening table tag, optional title row, header
	 * cells, then each row's cells. Missing column widths are filled in here, which changes
	 * columnWidths for later calls.
	 */
	public String getTable() {
		StringBuffer sb = new StringBuffer();

		sb.append("<head>");
		sb.append("<style>");
		sb.append("table#t" + id + ", th#t" + id + ", td#t" + id + " {");
		if(border){
		sb.append("border: 1px solid black;");
		sb.append("border-collapse: collapse;");
		}else{
			sb.append("border: 1px solid white;");
			sb.append("border-collapse: collapse;");
		}
		sb.append("}");
		sb.append("th, td {");
		sb.append("padding: 5px;");
		sb.append("}");
		sb.append("th {");
		sb.append("text-align: left;");
		sb.append("}");

		sb.append("</style>");

		sb.append("</head>");
		sb.append("<body>");
		sb.append("\r\n");
		if (tableWidth != null) {
			sb.append("<table id=t" + id + " style=\"width:" + tableWidth);
		} else {
			sb.append("<table id=t" + id + " style=\"width:100%");
		}
		if (fontSize != null) {
			sb.append("; font-size:" + fontSize + "%");
		}
		sb.append("\">");
		sb.append("\r\n");
		// Column widths become percentages of their sum: widths 100 and 300 give 25% and 75%. The
		// sum counts every listed width, hidden columns included, and null entries count as 100.
		int defaultColumnWidthIfMissing = 100;
		double totalColumnWidths = 0;
		// With no widths at all, each header gets 100, so n columns share the width equally.
		if (null == columnWidths || columnWidths.size() == 0) {
			columnWidths = new LinkedList<Integer>();
			for (int index = 0; index < header.size(); index++) {
				columnWidths.add(defaultColumnWidthIfMissing);
			}
		}
		for (Integer colW : columnWidths) {
			if (null != colW) {
				totalColumnWidths += colW;
			} else {
				totalColumnWidths += defaultColumnWidthIfMissing;
			}
		}
		sb.append("  <tr>");
		sb.append("\r\n");
		String hexBlack = Utils.convertColorToHex(Color.BLACK);
		String hexWhite = Utils.convertColorToHex(Color.WHITE);
		String headerColor = "background-color:" + hexBlack + ";color:" + hexWhite + ";";
		if (title != null) {
			sb.append("  <tr>");
			sb.append("    <th colspan=\"" + header.size() + "\" bgcolor=\"" + hexBlack + "\"><font color=\"" + hexWhite + "\"><b><center>" + title + "</font></th>");
			sb.append("  </tr>");
		}

		for (int index = 0; index < header.size(); index++) {
			if (!hiddenColumns.contains(index)) {
				Integer columnWidth = defaultColumnWidthIfMissing;
				// A width list shorter than the header falls back to 100 for the extra columns,
				// but those fallbacks are not part of the sum.
				try {
					columnWidth = columnWidths.get(index);
				} catch (IndexOutOfBoundsException e) {
				}
				if (null == columnWidth) {
					columnWidth = defaultColumnWidthIfMissing;
				}
				double colWidthPercentageDouble = Utils.round(((double) columnWidth) / totalColumnWidths * 100, 0);
				int colWidthPercentage = (int) colWidthPercentageDouble;
				String h = header.get(index);
				Integer alignment = null;
				// When alignments are given, the list needs an entry for every column index, since
				// get is called here without a bounds check.
				if (columnAlignments != null) {
					alignment = columnAlignments.get(index);
				}
				if (alignment != null) {
					h = Utils.stringHTML_AddAlignment(alignment, h);
				}
				sb.append("    <th id=t" + id + " style=\"" + headerColor + "width:" + colWidthPercentage + "%\">" + h + "</th>");
				sb.append("\r\n");
			}
		}

		sb.append("  </tr>");
		sb.append("\r\n");
		int rowIndex = 0;
		// Cells run over the row's own size, not the header's, and rowIndex counts every added
		// row, including one from printHeaderAgain, to match the colour keys.
		for (LinkedList<Object> row : rows) {
			sb.append("  <tr>");
			for (int colIndex = 0; colIndex < row.size(); colIndex++) {
				if (!hiddenColumns.contains(colIndex)) {
					String color =  "";
					// Colour keys have the form col|row: column 2 of the fourth row is 2|3. A
					// style attribute is written only when at least one colour is set.
					Integer bgForCell = backgroundColors.get(getKey(colIndex, rowIndex));
					String bgColor = "";
					String fgColor = "";
					if (bgForCell != null) {
						String hex = Utils.convertColorToHex(new Color(bgForCell));
						bgColor = "background-color:" + hex + ";";
					}
					Integer fgForCell = foregroundColors.get(getKey(colIndex, rowIndex));
					if (fgForCell != null) {
						String hex = Utils.convertColorToHex(new Color(fgForCell));
						fgColor = "color:" + hex + ";";
					}
					if (bgColor.length() > 0 || fgColor.length() > 0) {
						color += " style=\"" + bgColor + fgColor + "\"";
					}
					sb.append("\r\n    <td id=t" + id + color + ">");
					String closingTag = null;
					Integer alignment = null;
					if (columnAlignments != null) {
						if (colIndex == 2) {
							LOGGER.info(" -> " + row.get(colIndex));
						}
						alignment = columnAlignments.get(colIndex);
					}
					// Centre and right alignment open a wrapper here and append its closing tag
					// after the value; left alignment adds nothing.
					if (alignment != null) {
						if (alignment.equals((Integer) HTMLEmail.ALIGN_CENTER)) {
							sb.append("<center>");
							closingTag = "</center>";
						} else if (alignment.equals((Integer) HTMLEmail.ALIGN_RIGHT)) {
							sb.append("<P ALIGN=\"right\">");
							closingTag = "</P>";
						} else if (alignment.equals((Integer) HTMLEmail.ALIGN_LEFT)) {
						}
					}
					Integer formatterIndex = null;
					// A formatter is used only when the list has an entry at this column. Joda
					// DateTime values are turned into epoch millis first, and a format that
					// rejects the value prints ERR FORMATTING instead of throwing.
					if(columnFormatters != null && (columnFormatters.size()-1)>=colIndex){
						formatterIndex = columnFormatters.get(colIndex);
					}
					Object o = row.get(colIndex);
					if(formatterIndex!=null){
						if( o!=null){
							try{
							Format f = Utils.getFormatter(formatterIndex);
							if( o instanceof DateTime ){
								o = ((DateTime)o).getMillis();
							}
							sb.append(f.format(o));
							}catch(IllegalArgumentException e){
								sb.append("ERR FORMATTING");
							}
						}else{
							// Null values and unformatted values go through StringBuffer.append,
							// so null shows as the text null.
							sb.append(o);
						}
					}else{
						sb.append(o);
					}
					
					
					if (closingTag != null) {
						sb.append(closingTag);
					}
					sb.append("</td>");
				}
			}
			sb.append("\r\n  </tr>");
			sb.append("\r\n");
			rowIndex++;
		}
		sb.append("</table>");
		sb.append("</body>");
		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Repeats the header names as an ordinary data row, so they get the columns' colours,
	 * alignment and formatters; a formatter that rejects a header string prints ERR FORMATTING.
	 */
	public void printHeaderAgain() {
		LinkedList<Object> headerRow = new LinkedList<Object>();
		for (String c : header) {
			headerRow.add(c);
		}
		addRow(headerRow);

	}

	private HashMap<String, Integer> backgroundColors = new HashMap<String, Integer>();
	private HashMap<String, Integer> foregroundColors = new HashMap<String, Integer>();

	private String getKey(int col, int row) {
		return col + "|" + row;
	}

	/**
	 * A black background also sets white text for that cell; a later setForegroundColor call for
	 * the same cell replaces it.
	 */
	public void setBackgroundColor(Color color, int col, int row) {
		String cell = getKey(col, row);
		backgroundColors.put(cell, color.getRGB());
		if (color.equals(Color.BLACK)) {
			setForegroundColor(Color.WHITE, col, row);
		}

	}

	public void setForegroundColor(Color color, int col, int row) {
		foregroundColors.put(getKey(col, row), color.getRGB());
	}

	/**
	 * The cell string must use the col|row form from getKey, or rendering never matches it.
	 */
	public void setForegroundColor(Color color, String cell) {
		foregroundColors.put(cell, color.getRGB());
	}

	boolean blackAndWhite = true;

	public void setBlackAndWhite(Boolean blackAndWhite) {
		this.blackAndWhite = blackAndWhite;

	}

	public boolean getBlackAndWhite() {
		return blackAndWhite;
	}

	/**
	 * Adds the object's row for this table's metadata id. MDI_INDEX is set only by the metadata
	 * constructors, and unboxing a null to the int parameter throws.
	 */
	public void addObject(HBObject o) {
		this.addRow(o.getV(MDI_INDEX));
	}

}
