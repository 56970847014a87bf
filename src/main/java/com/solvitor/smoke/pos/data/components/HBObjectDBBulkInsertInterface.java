/*
 * Contract for binding an object's values into a statement from a given position, returning an
 * int.
 */
package com.solvitor.smoke.pos.data.components;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface HBObjectDBBulkInsertInterface extends HBObjectInterface {
    public int setParamsToPreparedStatement(PreparedStatement ps, int i) throws SQLException;
}
