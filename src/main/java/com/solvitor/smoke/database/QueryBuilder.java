package com.solvitor.smoke.database;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates Statement string for updates or inserts
 * 
 * Example : UPDATE cigar SET bla = ?, bla3 = ? where bla4 = ?
 *
 */
public class QueryBuilder
{

	private static final Logger	LOGGER			= LogManager.getLogger();

	public static final int	INSERT			= 0;
	public static final int	UPDATE			= 1;
	public static final int	DELETE			= 2;

	private String	 				tableName 		= null;
	private LinkedList<String> 		columnNames		= new LinkedList<String>();
	private LinkedList<String> 		whereColumns	= new LinkedList<String>();

	public QueryBuilder(String tableName)
	{
		this.tableName = tableName;
	}

	public void addColumn(String columnName)
	{
		this.columnNames.add(columnName);
	}

	public void setWhereColumn(String whereColumn)
	{
		this.addWhereColumn(whereColumn);
	}

	public void addWhereColumn(String whereColumn)
	{
		this.whereColumns.add(whereColumn);
	}

	/**
	 * UPDATE users SET client_id = ?, seller = ?, date = ? where id = ? and name = ?
	 * 
	 * @return the statement, or null if no where column is set
	 */
	public String getUpdateStatement()
	{
		if(this.whereColumns.size() == 0)
		{
			LOGGER.error("NO WHERE COLUMN SET FOR QUERY BUILDER FOR " + this.tableName);
			return null;
		}
		// Columns and where columns are both joined in insertion order, so placeholder binding
		// must follow the same order.
		String q = "UPDATE " + tableName + " SET ";
		for (String c : this.columnNames)
		{
			q = q + c + " = ?, ";
		}
		// Strips the trailing ", "; with no columns this cuts "SET " to "SE" and the statement is
		// malformed.
		q = q.substring(0, q.length() - 2);
		// now add the where clause
		if (this.whereColumns.size() > 0)
		{
			q = q + " where ";
			for (String w : this.whereColumns)
			{
				q = q + w + " = ? and ";
			}
		}
		// Strips the trailing " and " (5 chars); safe only because the early return guarantees a
		// where clause exists.
		q = q.substring(0, q.length() - 5);
		return q;
	}

	/**
	 * INSERT INTO cigar (col1, col2, col3) VALUES (?, ?, ?)
	 * 
	 * @return the statement
	 */
	public String getInsertStatement()
	{
		// An empty column list makes the substring cut into the table name, so at least one column
		// is needed.
		String q = "INSERT INTO " + tableName + " (";
		for (String c : this.columnNames)
		{
			q = q + c + ", ";
		}
		q = q.substring(0, q.length() - 2);
		q = q + ") VALUES (";
		for (String c : this.columnNames)
		{
			// One "?" per column, e.g. 3 columns give "VALUES (?, ?, ?)".
			q = q + "?, ";
		}
		// remove last 2 chars, comma character and whitespace
		q = q.substring(0, q.length() - 2);
		q = q + ")";
		return q;
	}

	/**
	 * Any code other than INSERT, UPDATE or DELETE yields null, as do update and delete without
	 * where columns.
	 */
	public String getStatement(int updateOrInsert)
	{
		if(updateOrInsert == UPDATE)
			return this.getUpdateStatement();
		else if(updateOrInsert == INSERT)
			return this.getInsertStatement();
		else if(updateOrInsert == DELETE)
			return this.getDeleteStatement();
		else
			return null;
	}

	//	DELETE FROM cars WHERE name = ?
	public String getDeleteStatement()
	{
		if(this.whereColumns.size() == 0)
		{
			LOGGER.error("NO WHERE COLUMN SET FOR QUERY BUILDER FOR " + this.tableName);
			return null;
		}
		String q = "delete from " + tableName;
		// now add the where clause
		if (this.whereColumns.size() > 0)
		{
			q = q + " where ";
			for (String w : this.whereColumns)
			{
				q = q + w + " = ? and ";
			}
		}
		// Same 5-char trim as the update statement; names are concatenated unquoted, so they must
		// be valid identifiers.
		q = q.substring(0, q.length() - 5);
		return q;
	}
	
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return this.tableName;
	}
}
