/*
 * Contract for objects saved through a QueryBuilder: each supplies its query definition and a
 * prepared statement for a given operation code.
 */
package com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents;

import com.solvitor.smoke.database.QueryBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface HBObjectDBInterface extends HBObjectInterface {

	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException;;
	public QueryBuilder getQueryBuilder();
}
