/*
 * Builds and runs one multi-row INSERT for a table. Callers add column names and objects.
 * getInsertStatement writes one group of placeholders per object, and getPreparedStatement lets
 * each object bind its own values, passing the next parameter index from one object to the next.
 * process prepares on the connector's connection, executes, counts the generated keys and closes
 * the statement and result set.
 */
package com.solvitor.smoke.pos.common.database.helpers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.data.components.HBObjectDBBulkInsert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

public class QueryBuilderBulkInsert {

	private String tableName = null;
	private LinkedList<String> columnNames = new LinkedList<String>();
	private LinkedList<HBObjectDBBulkInsert> objects = new LinkedList<HBObjectDBBulkInsert>();
	
	public QueryBuilderBulkInsert(final String tableName) {
		this.tableName = tableName;
	}

	public void addColumn(final String columnName) {
		columnNames.add(columnName);
	}

	/**
	 * Columns a, b and two objects give "INSERT INTO t (a, b) VALUES  (?, ?),  (?, ?)". Each loop
	 * trims the trailing ", " it leaves behind.
	 */
	public String getInsertStatement() {
		String q = "INSERT INTO " + tableName + " (";

		for (String c : columnNames) {
			q += c + ", ";
		}

		q = Utils.stringRemoveCharactersFromEnd(q, 2);
		q += ") VALUES ";
		for (HBObjectDBBulkInsert hbo : objects) {
			q += " (";
			for (String c : columnNames) {
				q += "?, ";
			}
			q = Utils.stringRemoveCharactersFromEnd(q, 2);
			q += "), ";
		}
		q = Utils.stringRemoveCharactersFromEnd(q, 2);
		return q;
	}

	/**
	 * Each object gets the next free 1-based index and returns the one after its last bound value.
	 * Each object must bind one value per column to stay aligned with its placeholder group.
	 * RETURN_GENERATED_KEYS is what lets process read keys back.
	 */
	public PreparedStatement getPreparedStatement(final Connection db) throws SQLException {
		PreparedStatement ps = db.prepareStatement(getInsertStatement(),
				Statement.RETURN_GENERATED_KEYS);
		int i = 1;
		for (HBObjectDBBulkInsert hbo : objects) {
			i = hbo.setParamsToPreparedStatement(ps, i);
		}
		
		return ps;
	}

	public void addObject(final HBObjectDBBulkInsert o) {
		objects.add(o);
	}

	/**
	 * Returns the number of generated keys read back, not the update count. An SQLException during
	 * execution is printed and rethrown to the caller.
	 */
	public int process(final DatabaseAccessConnector db) throws SQLException {
        int result = 0;
        // Preparing and binding happen before the try, so an SQLException there reaches the caller
        // without being printed.
        PreparedStatement ps = getPreparedStatement(db.getConnection());
        ResultSet rs = null;
        try {
               ps.execute();
               rs = ps.getGeneratedKeys();
               while(rs.next()) {
            	   result++;
               }
        } catch (SQLException e) {
               e.printStackTrace();
               throw e;
        } finally {
               // Each close failure is only printed. One failing close does not stop the other or
               // change what process returns or throws.
               if (null != ps) {
                      try {
                            ps.close();
                            ps = null;
                     } catch (SQLException e) {
                            e.printStackTrace();
                     }
               }
               if (null != rs) {
                      try {
                            rs.close();
                            rs = null;
                     } catch (SQLException e) {
                            e.printStackTrace();
                     }
               }
        }

        return result;
 }
	
}
