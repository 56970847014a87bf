/*
 * Shows one reporting day's sales total, weather and recorded events, and compares the total with
 * the average for the same day of the week over an adjustable date range. A caller passes a day in
 * through one of the setValue overloads, all of which end in setValue(Value, LinkedHashMap). That
 * method fills the labels and table, recalculates the shared interval and refreshes the average.
 * Adding or removing events writes to the database and reports back through the
 * CallbackEventAdded. Until a non-null value has been set, the action buttons stay disabled and
 * placeholder text is shown.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.data.callbacks.CallbackEventAdded;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.reporting.Value;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogAmbiguousIntervalViewer;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Also acts as the selection callback for its own events table, so row selection drives the remove
 * button.
 */
public class PanelReportEventOccurrance extends HBPanel implements CallbackHBTable
{
    private static final Logger LOGGER = LogManager.getLogger();
    
    private static final long serialVersionUID = 4083010460436526570L;
    
    /**
     * Day currently displayed; null before the first setValue and after setValue(null).
     * updateAmbiguousInterval, occurenceAdd and viewTransactions all read its date.
     */
    private Value value = null;
    
    /**
     * The initial texts of lblDate and lblAmount are replaced by setupGUI before the panel is
     * shown.
     */
    private HBLabel         lblDate             = new HBLabel("00-00-2000");
    private HBLabel         lblAmount           = new HBLabel("00-00-2000");
    private HBLabel         lblTemp             = new HBLabel("");
    private HBLabel         lblHumidity         = new HBLabel("");
    private HBLabel         lblRain             = new HBLabel("");
    private HBLabel         lblSnow             = new HBLabel("");
    private final HBLabel   lblSnow_1           = new HBLabel("Snow:");
    private final HBLabel   lblRain_1           = new HBLabel("Rain:");
    private final HBLabel   lblHumidity_1       = new HBLabel("Humidity:");
    private final HBLabel   lblTemp_1           = new HBLabel("Temp:");
    private       HBTable tableEvents;
    private       HBButton btnAdjust        = new HBButton("Adjust");
    private       HBButton btnEventAdd      = new HBButton("+");
    private       HBButton btnEventRemove   = new HBButton("-");
    private       HBLabel  lblAverageForDayDOW               = new HBLabel("Select a day");
    private       HBLabel  lblAverageForDayIntervalAndAmount = new HBLabel("with sales.");
    private       HBButton btnTransactions  = new HBButton("Transactions");
    /**
     * Last average computed by updateAmbiguousInterval; it stays 0 until a day with a value has
     * been set.
     */
    private double averageForDOW = 0;
    
    // Interval shown alongside the day-of-week sales average.
    private AmbiguousInterval ambiguousInterval = null;
    
    /**
     * Supplies the owner for dialogs and is told about every event added or removed here.
     */
    private CallbackEventAdded callback = null;
    private HBUser            user      = null;
    
    /**
     * Builds a panel in its empty state with the interval anchored on today's reporting day; the
     * range is re-anchored on the selected day in setValue.
     */
    public PanelReportEventOccurrance(CallbackEventAdded callback, HBUser user, String propertyName)
    {
        super(null, false, true);
        // callback and user must be assigned before buildGUI, because the table metadata is built
        // from user and this.
        this.callback = callback;
        this.user = user;
        
        DateTime today = SmokeUtils.getDayForReporting();
        this.ambiguousInterval = new AmbiguousInterval(propertyName, today.getMillis());
        
        buildGUI();
        setupGUI();
    }
    
    /**
     * Places every component with absolute bounds on a null layout, so moving or resizing one
     * means editing its coordinates by hand.
     */
    private void buildGUI()
    {
        this.setBounds(455, 0, 795, 196);
        setLayout(null);
        
        lblDate.setHorizontalAlignment(SwingConstants.CENTER);
        lblDate.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 18));
        lblDate.setBounds(13, 18, 136, 20);
        add(lblDate);
        
        lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
        lblAmount.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 18));
        lblAmount.setBounds(13, 39, 136, 20);
        add(lblAmount);
        
        lblTemp.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblTemp.setBounds(81, 63, 68, 20);
        add(lblTemp);
        
        lblHumidity.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblHumidity.setBounds(81, 83, 68, 20);
        add(lblHumidity);
        
        lblRain.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblRain.setBounds(81, 103, 68, 20);
        add(lblRain);
        
        lblSnow.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblSnow.setBounds(81, 123, 68, 20);
        add(lblSnow);
        
        lblSnow_1.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblSnow_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblSnow_1.setBounds(13, 123, 58, 20);
        add(lblSnow_1);
        
        lblRain_1.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblRain_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblRain_1.setBounds(13, 103, 58, 20);
        add(lblRain_1);
        
        lblHumidity_1.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblHumidity_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblHumidity_1.setBounds(13, 83, 58, 20);
        add(lblHumidity_1);
        
        lblTemp_1.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 12));
        lblTemp_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblTemp_1.setBounds(13, 63, 58, 20);
        add(lblTemp_1);
        
        btnTransactions.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               viewTransactions();
            }
        });
        btnTransactions.setBounds(17, 147, 136, 32);
        btnTransactions.setEnabled(false);
        btnTransactions.setFontSize(12);
        add(btnTransactions);
        
        // Setup EventOccurences table
        JScrollPane scrollPane_1 = new JScrollPane();
        scrollPane_1.setBounds(161, 68, 538, 111);
        add(scrollPane_1);
        
        // Passing this registers the panel as the table's CallbackHBTable, so selection changes
        // reach doSomethingWhenTableIsSelected.
        tableEvents = new HBTable(EventOccurrence.getMetaData(user, this, EventOccurrence.MDI_BASIC));
        scrollPane_1.setViewportView(tableEvents);
        // The add button is attached here, but its listener, font and bounds are set further down.
        add(btnEventAdd);
        
        btnEventRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                occurrenceRemove();
            }
        });
        btnEventRemove.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 22));
        btnEventRemove.setBounds(709, 130, 65, 49);
        add(btnEventRemove);
        
        lblAverageForDayDOW.setHorizontalAlignment(SwingConstants.CENTER);
        lblAverageForDayDOW.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
        lblAverageForDayDOW.setBounds(161, 18, 538, 20);
        add(lblAverageForDayDOW);
        
        lblAverageForDayIntervalAndAmount.setHorizontalAlignment(SwingConstants.CENTER);
        lblAverageForDayIntervalAndAmount.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
        lblAverageForDayIntervalAndAmount.setBounds(159, 39, 540, 20);
        add(lblAverageForDayIntervalAndAmount);
        
        btnEventAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                occurenceAdd();
            }
        });
        btnEventAdd.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 22));
        btnEventAdd.setBounds(709, 68, 65, 49);
        
        btnAdjust.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                adjustAmbiguousInterval();
            }
        });
        btnAdjust.setFontSize(12);
        btnAdjust.setBounds(709, 22, 65, 37);
        add(btnAdjust);
    }
    
    /**
     * Puts the panel into the same no-data state that clearValue shows. It also hides Adjust, and
     * the later setEnabled calls do not make it visible again.
     */
    void setupGUI()
    {
        this.btnEventAdd.setEnabled(false);
        this.btnEventRemove.setEnabled(false);
        this.btnTransactions.setEnabled(false);
        this.btnAdjust.setEnabled(false);
        this.lblDate.setText("NO DATA");
        this.lblAmount.setText("AVAILABLE");
        this.lblTemp.setText("Unavailable");
        this.lblHumidity.setText("Unavailable");
        this.lblRain.setText("Unavailable");
        this.lblSnow.setText("Unavailable");
        
        this.btnAdjust.setVisible(false);
    }
    
    /**
     * Asks for confirmation before looking at the selection, so "Must select a row." only appears
     * after the user answers Yes.
     */
    protected void occurrenceRemove()
    {
        int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this event?", "Delete?", JOptionPane.YES_NO_OPTION);
        if(fb == JOptionPane.YES_OPTION)
        {
            EventOccurrence eo = getSelectedEventOccurence();
            if(eo != null)
            {
                // Deletes from the database first, then drops the table row, and only then
                // notifies the callback, so listeners see the event already gone.
                eo.delete(SmokeUtils.getDB());
                this.tableEvents.removeSelectedRow();
                this.callback.eventRemoved(eo);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Must select a row.");
            }
        }
    }
    /**
     * Returns null when no row is selected. The cast relies on the table holding only
     * EventOccurrence rows, and this class only ever adds EventOccurrence objects.
     */
    private EventOccurrence getSelectedEventOccurence()
    {
        EventOccurrence eo = null;
        HBObject hbo = this.tableEvents.getSelectedObject();
        if(hbo != null)
        {
            eo = (EventOccurrence) hbo;
        }
        return eo;
    }
    /**
     * Reached through the add button, which is enabled only after setValue received a non-null
     * value, so this.value is set here.
     */
    protected void occurenceAdd()
    {
        if(this.value.getDateTime() != null)
        {
            DialogEventDay d = new DialogEventDay(this.callback.getUserForDialog(), this.value.getDateTime());
            d.setLocationRelativeTo(this);
            d.setVisible(true);
            // The result is read after setVisible returns; a null result leaves the table and
            // callback untouched.
            EventOccurrence eo = d.getEventOccurance(); 
            if(eo != null)
            {
                this.tableEvents.addRow(eo);
                this.callback.eventAdded(eo);
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, "Must select a day with sales data.");
        }
        
        
    }
    /**
     * Wraps the period's total sales as a Value with an empty label and zero second amount. No
     * occurrence map is passed, so events are loaded from the database.
     */
    public void setValue(StoreReportPeriodic tr)
    {
        setValue(new com.solvitor.smoke.pos.data.reporting.Value(tr.getDayForReporting(),"", tr.getTotalSales(), (double) 0, false));
    }
    /**
     * Resets the amount colour to black, undoing the green or red set by updateAmbiguousInterval.
     * It also empties the table and disables every action button but does not change this.value.
     */
    public void clearValue()
    {
        this.lblAmount.setForeground(Color.BLACK);
        this.lblDate.setText("NO DATA");
        this.lblAmount.setText("AVAILABLE");
        this.lblTemp.setText("Unavailable");
        this.lblHumidity.setText("Unavailable");
        this.lblRain.setText("Unavailable");
        this.lblSnow.setText("Unavailable");
        this.lblAverageForDayDOW.setText("Select a day");
        this.lblAverageForDayIntervalAndAmount.setText("with sales.");
        this.btnEventAdd.setEnabled(false);
        this.btnTransactions.setEnabled(false);
        this.btnEventRemove.setEnabled(false);
        this.btnAdjust.setEnabled(false);
        this.tableEvents.clear();
    }
    
    
    /**
     * Needs both the date and the sales total; if either is missing the panel is cleared instead.
     * The day's pre-loaded occurrences are passed on, which skips the database lookup.
     */
    public void setValue(DayInformation di)
    {
        if(di.getDate() != null && di.getSalesWithTax() != null)
        {
            this.setValue(new Value(di.getDate(), "", di.getSalesWithTax().doubleValue(), 0.0, false), di.getEventOccurrences());
        }
        else
        {
            clearValue();
        }
    }
    
    public void setValue(Value value)
    {
        setValue(value, null);
    }
    
    /**
     * Stores the value first because updateAmbiguousInterval and the button handlers read
     * this.value. A null value clears the panel instead of filling it.
     */
    public void setValue(Value value, LinkedHashMap<Integer, EventOccurrence> eos)
    {
        this.value = value;
        if(value != null)
        {
            this.lblDate.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(this.value.getDateTime().getMillis()));
            // A missing amount is shown as zero currency, but it is left out of the green/red
            // comparison in updateAmbiguousInterval.
            if(value.getAmount() == null)
            {
                this.lblAmount.setText(Constants.CURRENCY.format(0));
            }
            else
            {
                this.lblAmount.setText(Constants.CURRENCY.format(value.getAmount()));
            }
            
            // Re-anchors the interval on the selected date before the average is recomputed, so
            // the average always refers to the day being shown.
            this.ambiguousInterval.recalculate(value.getDateTime());
            updateAmbiguousInterval(ambiguousInterval);
            
            // A null map means the caller had no occurrences to hand, so they are queried for that
            // day.
            if(eos == null)
            {
                eos = SmokeUtils.getDB().eventDayOccurrenceForDay(this.value.getDateTime());
            }
            // The table is rebuilt from scratch in the map's iteration order, which for a
            // LinkedHashMap is its insertion order.
            this.tableEvents.clear();
            for(EventOccurrence eo : eos.values())
            {
                this.tableEvents.addRow(eo);
            }
            
            // Get the weather
            Weather w = Utils.buildWeatherForDay(SmokeUtils.getDayForReporting(this.value.getDateTime()));
            
            // With no weather for the day, all four fields fall back to "Unavailable"; a null rain
            // or snow flag on known weather shows "UNKNOWN".
            if(w != null)
            {
                this.lblTemp.setText(w.getTemp() + "\u00b0");
                this.lblHumidity.setText(w.getHumidity() + "%");
                if(w.getRain() != null)
                {
                    // BooleanUtils turns true/false into "yes"/"no", shown upper-case as YES or
                    // NO.
                    this.lblRain.setText(BooleanUtils.toStringYesNo(w.getRain()).toUpperCase());
                }
                else
                {
                   this.lblRain.setText("UNKNOWN");
                }
                if(w.getSnow() != null)
                {
                    this.lblSnow.setText(BooleanUtils.toStringYesNo(w.getSnow()).toUpperCase());
                }
                else
                {
                    this.lblSnow.setText("UNKNOWN");
                }
            }
            else
            {
                this.lblTemp.setText("Unavailable");
                this.lblHumidity.setText("Unavailable");
                this.lblRain.setText("Unavailable");
                this.lblSnow.setText("Unavailable");
            }
            
            // Remove is not enabled here; it follows the table selection instead.
            this.btnEventAdd.setEnabled(true);
            this.btnTransactions.setEnabled(true);
            this.btnAdjust.setEnabled(true);
        }
        else
        {
            clearValue();
        }
    }

    
    /**
     * Lets the user edit the current interval in a dialog. A null result keeps the old interval
     * and average.
     */
    protected void adjustAmbiguousInterval()
    {
        DialogAmbiguousIntervalViewer d = new DialogAmbiguousIntervalViewer(this.callback.getUserForDialog(), "Daily Sales Tag", this.ambiguousInterval);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        AmbiguousInterval di = d.getAmbiguousInterval();
        if(di != null)
        {
            updateAmbiguousInterval(di);
        }
    }
    
    /**
     * Recomputes the day-of-week average and rewrites both average labels; a null interval is
     * ignored. It reads this.value's date, so a value must already be set.
     */
    private void updateAmbiguousInterval(AmbiguousInterval ambiguousInterval)
    {
        if(null != ambiguousInterval)
        {
            this.ambiguousInterval = ambiguousInterval;
            HBInterval interval = ambiguousInterval.getInterval();
            
            // The average is taken for the selected day's day-of-week over the stored interval,
            // the same dates the label shows.
            this.averageForDOW = SmokeUtils.getDB().getAverageAmountForDOW(value.getDateTime().getDayOfWeek(), interval);
            
            String startText = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ambiguousInterval.getInterval().getStart().getMillis());
            String endText   = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ambiguousInterval.getInterval().getEnd().getMillis());
            
            LOGGER.info("Updated interval -> " + startText + " - " + endText + " | Display = " + ambiguousInterval.getDisplay() + " | Average = " + averageForDOW);
            
            // The amount turns green when it meets or beats the average and red when it falls
            // short. For example, 1200 against an average of 1000 is green and 800 is red. A null
            // or negative amount keeps the previous colour.
            if(this.value.getAmount() != null && this.value.getAmount() >= 0)
            {
                if(this.value.getAmount() >= this.averageForDOW)
                {
                    this.lblAmount.setForeground(Constants.GREEN);
                }
                else
                {
                    this.lblAmount.setForeground(Constants.RED);
                }
            }
            
            // With both labels, a Monday reads "Average for Monday's falling between" over "start
            // - end -> average".
            this.lblAverageForDayDOW.setText("Average for " + Utils.getDayOfWeekString(this.value.getDateTime().getDayOfWeek()) + "'s falling between");
            this.lblAverageForDayIntervalAndAmount.setText(startText + " - " + endText + " -> " + Constants.CURRENCY.format(this.averageForDOW));
        }
    }
    
    /**
     * Passes the selected date as both start and end, so the dialog covers just that one day.
     */
    protected void viewTransactions()
    {
        DialogTransactions d = new DialogTransactions(this.callback.getUserForDialog(), this.value.getDateTime(), this.value.getDateTime());
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
    
    /**
     * Returns the cached figure from the last interval update without querying the database.
     */
    public double getAverageForDOW()
    {
        return this.averageForDOW;
    }
    
    /**
     * Counts the table rows, which reflect adds and removes made through this panel since the last
     * setValue.
     */
    public int getEventCount()
    {
        return this.tableEvents.getRowCount();
    }
    
    /**
     * Lets the owner colour the add button, for instance to signal whether the day already has
     * events.
     */
    public void setAddButtonToRed()
    {
        this.btnEventAdd.setBackgroundRed();
    }
    public void setAddButtonToGreen()
    {
        this.btnEventAdd.setBackgroundGreen();
    }
    /**
     * Remove is enabled exactly while a row is selected, and deselecting disables it again.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent lse, HBObject selectedObject, HBObject selectedCellObject)
    {
        this.btnEventRemove.setEnabled(selectedObject == null ? false : true);
        
    }
    /**
     * Single clicks need no handling; selection changes already arrive through
     * doSomethingWhenTableIsSelected.
     */
    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent me, HBObject selectedObject)
    {
        // nothing
    }
    /**
     * Double-clicking a row does not open or edit the event.
     */
    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent me, HBObject selectedObject)
    {
        // nothing
    }
    /**
     * Drag-and-drop on the events table has no effect on the stored occurrences.
     */
    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
        // nothing
    }
}
