/*
 * Represents one table row: a named first cell followed by one DayInformation cell per column.
 * getV puts the row itself first, so that column shows rowName, and then each stored day in
 * insertion order. getMetaData builds a matching "Day Of Week" column plus one column per given
 * year. The order in which days are added therefore has to follow the order of the years list.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DayInformationRow extends HBObject
{

    private static final Logger LOGGER = LogManager.getLogger();

    public final static int MDI_BASIC = DayInformationRow.class.hashCode();

    /**
     * Null entries are kept as placeholders for empty cells.
     */
    private LinkedList<DayInformation> dayInformations = new LinkedList<DayInformation>();

    private String rowName = "UNKNOWN";

    private Color background = null;

    public DayInformationRow(String rowName, Color background)
    {
        this.rowName = rowName;
        this.background = background;
    }

    public DayInformationRow(String rowName)
    {
        this.rowName = rowName;
    }

    public DayInformationRow(String rowName, Color background, int blackColumnsToCreate)
    {
        this.rowName = rowName;
        this.background = background;
        // Leading nulls shift the later days to the right. With 2, for example, the first two year
        // columns are blank.
        for (int i = 0; i < blackColumnsToCreate; i++)
        {
            dayInformations.add(null);
        }
    }

    public void addDayInformation(DayInformation dayInformation)
    {
        dayInformations.add(dayInformation);
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        Vector<Object> v = new Vector<Object>();
        v.add(this);
        for (DayInformation dayInformation : dayInformations)
        {
            if (dayInformation != null)
            {
                v.add(dayInformation);
            }
            else
            {
                // A null day becomes an empty string cell with a black background.
                HBObjectString hbo = new HBObjectString("");
                hbo.setBackgroundColor(Color.BLACK);
                v.add(hbo);
            }
        }
        return v;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, LinkedList<Integer> years)
    {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>Day Of Week</html>", DayInformationRow.class, null, 2, 100);
        data.addColumn(tc0);

        if (years != null)
        {
            for (Integer y : years)
            {
                // Adds one column per year, in list order, matching the order of cells that getV
                // produces.
                HBTableColumn tc1 = new HBTableColumn("<html><center>" + y + "</html>", DayInformation.class, null, 4, 140);
                // The text colour is taken from each cell object, which for a DayInformation is
                // its getForegroundColor.
                tc1.setForegroundColorForColumnFromObject();
                data.addColumn(tc1);
            }
        }

        // top settings
        tc0.setAsObjectColumn();
        // Cell selection lets a single day cell be picked rather than a whole row.
        data.setCellSelectionEnabled(true);
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    @Override
    public String toString()
    {
        return rowName;
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    @Override
    public Color getBackgroundColor()
    {
        // Returns null when the row was built without a colour.
        return background;
    }

}
