/*
 * Contract for objects shown in tables: getV gives a row vector for a metadata index.
 */
package com.solvitor.smoke.pos.data.components;

import java.util.Vector;

public interface HBObjectInterface {
    public Vector<Object> getV(int metaDataIndex);

    public Object getObjectForHBTableToReturnWhenMenuItemIsEmbeddedInTableMetaData();
}
