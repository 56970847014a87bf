/*
 * Holds one calendar day as a row of the "dayinformation" table (date, day of week, day of year
 * and weather) and also as a reporting cell that carries that day's sales figures. The cell
 * compares those figures with a previous-year DayInformation. getPreparedStatement binds values in
 * the same column order that getQueryBuilder declares. createFromResultSet reads a row back into a
 * new instance. A setData overload or setAsNoSalesDataAvailable supplies the reporting values.
 * getNumberToUse picks one figure from them, and toString, getToolTip, getGrowthLabel and the
 * colour methods compare that figure with the previous-year day's figure. Event occurrences are
 * loaded from the database on first access and then cached.
 */
package com.solvitor.smoke.pos.data.misc.reporting;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class DayInformation extends HBObjectDB
{

    /**
     * getV compares the requested index against this value, which is derived from the class hash
     * code.
     */
    public final static int MDI_BASIC = DayInformation.class.hashCode();

    /**
     * This is one above MDI_BASIC, so the two indexes never collide.
     */
    public final static int MDI_BASIC_TO_STRING_ONLY = DayInformation.class.hashCode() + 1;

    /**
     * toString matches the label against this text with equals, so any label set to exactly this
     * text is rendered as a no-sales day.
     */
    private final static String NO_SALES_DATA = "NO SALES DATA.";

    private DateTime date = null;

    private Integer dow = null;

    private Integer doy = null;

    private Weather weather = null;

    private Double salesWithTax = null;

    private Double sales = null;

    private Double profit = null;

    private Double comps = null;

    private Double averageTicket = null;

    private Integer ticketCount = null;

    /**
     * These are set by the label/number setData overloads and take precedence over compareOn in
     * getNumberToUse, with the Double checked before the Integer.
     */
    private Integer numberToUseInteger = null;

    private Double numberToUseDouble = null;

    private String label = null;

    private boolean showDate = false;

    private boolean showGrowth = false;

    private boolean showAsterick = false;

    /**
     * This is null until getEventOccurrences first runs, and the cached map is reused afterwards.
     */
    private LinkedHashMap<Integer, EventOccurrence> eos = null;

    private DayInformation previousYearComparison = null;

    /**
     * Selects the figure getNumberToUse reports: 1 sales, 2 salesWithTax, 3 profit, 4
     * averageTicket, 5 ticketCount, 6 comps. Any other value yields 0.
     */
    private int compareOn = 1;

    public DayInformation(Integer id, DateTime date, Integer dow, Integer doy, Weather weather)
    {
        super(id);
        this.date = date;
        this.dow = dow;
        this.doy = doy;
        this.weather = weather;
    }

    /**
     * Derives dow and doy from the date, so date must not be null. The id stays null.
     */
    public DayInformation(DateTime date, Weather weather)
    {
        super(null);
        this.date = date;
        this.dow = date.getDayOfWeek();
        this.doy = date.getDayOfYear();
        this.weather = weather;
    }

    public DayInformation()
    {
        super(null);
    }

    @Override
    public boolean makeTextBold()
    {
        // Calling getEventOccurrences can trigger the lazy database load.
        return getEventOccurrences().size() > 0;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // When updateOrInsert is 2, no parameters are bound at all.
        if (updateOrInsert != 2)
        {
            // Parameters are bound in the same order as the getQueryBuilder columns, and the id
            // for the where column comes last.
            Utils.psSetParamAsDate(ps, i++, date);
            Utils.psSetParam(ps, i++, dow);
            Utils.psSetParam(ps, i++, doy);
            if (weather != null)
            {
                Utils.psSetParam(ps, i++, weather.getTemp());
                Utils.psSetParam(ps, i++, weather.getHumidity());
                Utils.psSetParam(ps, i++, weather.getRain());
                Utils.psSetParam(ps, i++, weather.getSnow());
                ps.setString(i++, weather.getWeatherTypeString());
            }
            else
            {
                // Binds five NULLs so the id still lands at the same parameter position as when
                // weather is present. Rain and snow are typed as INTEGER here.
                ps.setNull(i++, Types.DOUBLE);
                ps.setNull(i++, Types.DOUBLE);
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.INTEGER);
                ps.setNull(i++, Types.VARCHAR);
            }
            super.setIdToPreparedSet(ps, i++, updateOrInsert);
        }
        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder()
    {
        // The order of these columns must match the binding order in getPreparedStatement.
        QueryBuilderNew qb = new QueryBuilderNew("dayinformation");

        qb.addColumn("date");
        qb.addColumn("dow");
        qb.addColumn("doy");
        qb.addColumn("temp");
        qb.addColumn("humidity");
        qb.addColumn("rain");
        qb.addColumn("snow");
        qb.addColumn("weatherReports");

        qb.addWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        Vector<Object> v = new Vector<Object>();
        // Both indexes produce a one-element vector holding this object, so the cell is drawn from
        // toString and the colour methods.
        if (metaDataIndex == MDI_BASIC)
        {
            v.addElement(this);
        }
        else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
        {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString()
    {
        String l = "";
        // Adds the asterisk only when showAsterick is set and the day has at least one event.
        if (showAsterick && getEventOccurrences().size() > 0)
        {
            l += "* ";
        }
        if (label != null)
        {
            // A no-sales day shows only the optional date and the sentinel, with no number and no
            // growth part.
            if (label.equals(NO_SALES_DATA))
            {
                if (showDate && date != null)
                {
                    l += Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + " ";
                }
                return l + NO_SALES_DATA;
            }
            else
            {
                // A normal label is written as "label - ", for example "Mon - ", followed by the
                // number.
                l = label + " - ";
            }
        }

        if (showDate && date != null)
        {
            l += Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + " ";
        }

        int numberToUse = getNumberToUse();
        if (showDate == false && showGrowth == false)
        {
            l += numberToUse;
        }
        else
        {
            // The number is padded to width 6 so that it lines up when a date or a growth part
            // follows.
            l += Utils.padLeftInt(numberToUse, 6, " ");
        }

        if (showGrowth)
        {
            // Adds the growth label in brackets, padded to width 17, for example " [<percent> |
            // $100]".
            l += Utils.padLeft(17, " [" + getGrowthLabel(false) + "]", " ");
        }

        return l;
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // The single DOW column is an object column, so each cell is rendered by DayInformation
        // itself.
        HBTableColumn tc0 = new HBTableColumn("<html><center>DOW</html>", DayInformation.class, null, 0, 50);
        data.addColumn(tc0);

        // top settings
        tc0.setAsObjectColumn();
        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    public static DayInformation createFromResultSet(ResultSet rs) throws SQLException
    {
        int id = rs.getInt("id");
        DateTime date = Utils.resultSetGetDateTimeFromDate(rs, "date");
        Integer dow = Utils.resultSetGetInteger(rs, "dow");
        Integer doy = Utils.resultSetGetInteger(rs, "doy");

        Double temp = Utils.resultSetGetDouble(rs, "temp");
        Double humidity = Utils.resultSetGetDouble(rs, "humidity");

        // Rain and snow are read as Booleans, although getPreparedStatement writes them as INTEGER
        // when weather is missing.
        Boolean rain = Utils.resultSetGetBoolean(rs, "rain");
        Boolean snow = Utils.resultSetGetBoolean(rs, "snow");

        String weatherReports = Utils.resultSetGetString(rs, "weatherReports");
        // A Weather object is built even when every weather column is null.
        Weather weather = new Weather(date, temp, humidity, rain, snow, weatherReports);

        return new DayInformation(id, date, dow, doy, weather);
    }

    public Integer getDow()
    {
        return dow;
    }

    public Integer getDoy()
    {
        return doy;
    }

    public DateTime getDate()
    {
        return date;
    }

    public void setWeather(Weather weather)
    {
        this.weather = weather;
    }

    public void setCompareOn(int compareOn)
    {
        this.compareOn = compareOn;
    }

    /**
     * Marks the day as no-sales but keeps the comparison, so getComparedToDate and the colour
     * methods still work.
     */
    public void setAsNoSalesDataAvailable(DayInformation previousYearComparison)
    {
        this.label = NO_SALES_DATA;
        this.previousYearComparison = previousYearComparison;
    }

    /**
     * After this integer overload, getGrowthLabel prints the raw integer in place of the "$"
     * difference.
     */
    public void setData(String label, int number, DayInformation previousYearComparison)
    {
        this.label = label;
        this.numberToUseInteger = number;
        this.previousYearComparison = previousYearComparison;
    }

    public void setData(String label, double number, DayInformation previousYearComparison)
    {
        this.label = label;
        this.numberToUseDouble = number;
        this.previousYearComparison = previousYearComparison;
    }

    public void setData(Double sales, Double salesWithTax, Double profit, Double comps, Integer ticketCount, Double averageTicket, DayInformation previousYearComparison)
    {
        this.sales = sales;
        this.salesWithTax = salesWithTax;
        this.profit = profit;
        this.comps = comps;
        this.ticketCount = ticketCount;
        this.averageTicket = averageTicket;
        this.previousYearComparison = previousYearComparison;
        // A zero ticket count turns the day into a no-sales day for toString.
        if (ticketCount == 0)
        {
            this.label = NO_SALES_DATA;
        }
    }

    public int getYear()
    {
        return date.getYear();
    }

    /**
     * Computes growth as current divided by previous, minus one. For example, 1100 against 1000
     * gives 1.1 - 1 = 0.1 before rounding. A previous value of 0 returns 1.0 and skips the
     * division.
     */
    private double getGrowthPercentage()
    {
        if (previousYearComparison.getNumberToUse() == 0)
        {
            return 1.0d;
        }

        double num = getNumberToUse();
        double prevNum = previousYearComparison.getNumberToUse();

        // number of times that the sales is over pyear
        double percentage = num / prevNum;

        // minus one.
        percentage = percentage - 1.0d;

        percentage = Utils.round(percentage, 1);

        return percentage;
    }

    /**
     * The chosen value is truncated with intValue, so 1234.99 becomes 1234. A null figure, or a
     * compareOn value with no match, returns 0.
     */
    public int getNumberToUse()
    {
        Double number = null;
        if (numberToUseDouble != null)
        {
            number = numberToUseDouble;
        }
        else if (numberToUseInteger != null)
        {
            number = new Double(numberToUseInteger);
        }
        else if (compareOn == 3)
        {
            number = profit;
        }
        else if (compareOn == 1)
        {
            number = sales;
        }
        else if (compareOn == 2)
        {
            number = salesWithTax;
        }
        else if (compareOn == 6)
        {
            number = comps;
        }
        else if (compareOn == 5)
        {
            number = new Double(ticketCount);
        }
        else if (compareOn == 4)
        {
            number = averageTicket;
        }

        int returnValue = 0;
        if (number != null)
        {
            returnValue = number.intValue();
        }
        return returnValue;
    }

    public Double getSalesWithTax()
    {
        return salesWithTax;
    }

    public void setInformationToShow(boolean showDateParam, boolean showGrowthParam, boolean showAsterick)
    {
        this.showDate = showDateParam;
        this.showGrowth = showGrowthParam;
        this.showAsterick = showAsterick;
    }

    /**
     * Queries the events for the date only once. Without a date, an empty map is cached. The add
     * and remove methods change this cached map.
     */
    public LinkedHashMap<Integer, EventOccurrence> getEventOccurrences()
    {
        if (eos == null)
        {
            if (date != null)
            {
                eos = SmokeUtils.getDB().eventDayOccurrenceForDay(date);
            }
            else
            {
                eos = new LinkedHashMap<Integer, EventOccurrence>();
            }
        }
        return eos;
    }

    public boolean hasEvents()
    {
        LinkedHashMap<Integer, EventOccurrence> eos = getEventOccurrences();
        return eos != null && eos.size() > 0;
    }

    private int getGrowthDifference()
    {
        return getNumberToUse() - previousYearComparison.getNumberToUse();
    }

    /**
     * An equal value counts as growth. Without a comparison, the result is false, so makeTextRed
     * then returns true.
     */
    public boolean isGrowth()
    {
        return previousYearComparison != null && getNumberToUse() >= previousYearComparison.getNumberToUse();
    }

    public boolean isEqual()
    {
        return previousYearComparison != null && getNumberToUse() == previousYearComparison.getNumberToUse();
    }

    public boolean isMakeBold()
    {
        return getEventOccurrences().size() > 0;
    }

    public String getDebug()
    {
        return Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + " | value=" + getNumberToUse() + " | prev year value=" + previousYearComparison.getNumberToUse();
    }

    @Override
    public boolean makeTextGreen()
    {
        return isGrowth();
    }

    @Override
    public boolean makeTextRed()
    {
        return !isGrowth();
    }

    @Override
    public Color getForegroundColor()
    {
        Color c = Color.MAGENTA;
        // Equality is tested first, because isGrowth is also true for equal values. The initial
        // MAGENTA is always replaced by one of the three branches.
        if (isEqual())
        {
            c = Color.BLACK;
        }
        else if (isGrowth())
        {
            c = Constants.GREEN;
        }
        else
        {
            c = Constants.RED;
        }
        return c;
    }

    @Override
    public String getToolTip()
    {
        String l = "";
        if (date != null)
        {
            l += Constants.TIME_FORMAT_FULL_DATE.format(date.getMillis()) + "<br>";
        }
        l += toString();
        l += getGrowthLabel(true);

        return l;
    }

    public Double getAverageTicket()
    {
        return averageTicket;
    }

    public Integer getTicketCount()
    {
        return ticketCount;
    }

    /**
     * Without a comparison, returns "NO DATA.". Otherwise returns the percentage, then either
     * "<br>" headings for the tooltip or a " | " separator, then the difference.
     */
    public String getGrowthLabel(boolean complexDisplay)
    {
        String l = "";
        if (previousYearComparison != null)
        {
            if (complexDisplay)
            {
                l += "<br>Growth/Loss %: ";
            }
            l += Constants.PERCENTAGE.format(getGrowthPercentage());
            if (complexDisplay)
            {
                l += "<br>Growth/Loss $: ";
            }
            else
            {
                l += " | ";
            }
            if (numberToUseInteger != null)
            {
                l += numberToUseInteger;
            }
            else
            {
                l += "$" + getGrowthDifference();
            }
        }
        else
        {
            l = "NO DATA.";
        }
        return l;
    }

    /**
     * Set only through makeStat and reported by makeBackgroundGray.
     */
    private boolean makeBackgroundGray = false;

    public void makeStat()
    {
        makeBackgroundGray = true;
    }

    @Override
    public boolean makeBackgroundGray()
    {
        return makeBackgroundGray;
    }

    /**
     * Returns null when no previous-year comparison has been set.
     */
    public DateTime getComparedToDate()
    {
        DateTime date = null;
        if (previousYearComparison != null)
        {
            date = previousYearComparison.getDate();
        }
        return date;
    }

    /**
     * Keys the entry by the occurrence id, so adding the same id again replaces the earlier entry.
     */
    public void addEventOccurence(EventOccurrence eo)
    {
        getEventOccurrences().put(eo.getId(), eo);
    }

    public void removeEventOccurence(EventOccurrence eo)
    {
        getEventOccurrences().remove(eo.getId());
    }

}
