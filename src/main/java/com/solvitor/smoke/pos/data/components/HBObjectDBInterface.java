/*
 * Contract for database-backed objects: a query builder for the table, and a statement prepared
 * and bound for a given mode.
 */
package com.solvitor.smoke.pos.data.components;

import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface HBObjectDBInterface extends HBObjectInterface {
        
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException;
    public QueryBuilderNew getQueryBuilder();

}
