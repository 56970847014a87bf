/*
 * Base for table objects that can also be batch-inserted. It adds to HBObjectDB an abstract method
 * that binds this object's values from a given parameter position and returns an int.
 */
package com.solvitor.smoke.pos.data.components;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class HBObjectDBBulkInsert extends HBObjectDB implements HBObjectDBBulkInsertInterface {
            
        public HBObjectDBBulkInsert(Integer id) {
                    super(id);
        }
        
        @Override
        public abstract int setParamsToPreparedStatement(PreparedStatement ps, int i) throws SQLException;
}
