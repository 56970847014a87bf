/*
 * Displays one date, or one date and time, in a titled inner panel with an Adjust button and an
 * optional Clear button. Adjust opens DialogSelectDateTime seeded with the current value, or with
 * now when unset. A confirmed choice is stored, redisplayed and reported to the optional callback
 * with the panel's id, and Clear reports null the same way. In date-only mode the stored value is
 * snapped to the start or end of its day, depending on ifDateOnlyUseEndOfDay, whenever it is set
 * or redrawn. Showing or hiding either button widens or narrows the inner panel by a fixed amount.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.TitledBorder;

import org.joda.time.DateTime;

/**
 * A visual component to show and adjust a date/time
 */
public class PanelDateComponent extends HBPanel {
    private static final long serialVersionUID = -8377548700560153517L;

    /**
     * Only switched on by useExactSeconds(), and passed through to the date dialog.
     */
    private boolean useExactSeconds = false;

    /**
     * clearable and adjustable mirror the buttons' visibility, so the setters resize the panel
     * only when the value actually changes.
     */
    private boolean clearable = false;
    private final HBButton btnClear = new HBButton("Clear", 2);

    private boolean adjustable = true;
    private final HBButton btnAdjust = new HBButton("Adjust", 2);

    private DateTime dateTime = null;

    private boolean allMinutes = false;
    private boolean dateOnly = true;
    private boolean ifDateOnlyUseEndOfDay = false;

    /**
     * Placeholder text until setDate() replaces it at the end of the constructor.
     */
    private final HBLabel lblDateTime = new HBLabel("12/31/2016 88:88:88 PM");
    private final HBPanel panel;

    private CallbackRefreshAfterDateChange callback = null;
    /**
     * Sent with every change so one callback can tell several panels apart; it is the START or END
     * constant, the title's hashCode, or a value given to setIdForDatePanel.
     */
    private int idForDatePanel = 0;

    public static final int UNKNOWN = 0;
    public static final int START = 1;
    public static final int END = 2;
    /**
     * Indexed by UNKNOWN, START and END; UNKNOWN gives a null title, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPE_STRINGS = new String[] {null, "Start Date", "End Date"};

    private boolean allowFutureDateTimes = false;
    public void setAllowFutureDateTimes() {
        allowFutureDateTimes = true;
    } 

    public void setAllowFutureDateTimes(boolean allowFutureDateTimes) {
        this.allowFutureDateTimes = allowFutureDateTimes;
    } 


    private int width = 336;
    private int height = 54;


    public void setCallback(CallbackRefreshAfterDateChange callback) {
        this.callback = callback;
    }

    public PanelDateComponent(int unknownStartEnd, DateTime dateTime, boolean allMinutes, boolean dateOnly, boolean ifDateOnlyUseEndOfDay) {
        // The delegate first derives the id from the title's hash, and this line then replaces it
        // with the type constant, so START gives id 1 and UNKNOWN gives 0.
        this(TYPE_STRINGS[unknownStartEnd], dateTime, allMinutes, dateOnly, ifDateOnlyUseEndOfDay, false);
        idForDatePanel = unknownStartEnd;
    }

    public PanelDateComponent(String dateString, DateTime dateTime, boolean allMinutes, boolean dateOnly, boolean ifDateOnlyUseEndOfDay) {
        this(dateString, dateTime, allMinutes, dateOnly, ifDateOnlyUseEndOfDay, false);
    }

    public PanelDateComponent(String dateString, DateTime dateTime, boolean allMinutes, boolean dateOnly, boolean ifDateOnlyUseEndOfDay, boolean subPanel) {
        super(0, HBLNFSettings.SYSTEM_COLOR_PRIMARY);

        // For a new instance the id is still 0 here, so any non-null title makes its hashCode the
        // id.
        if (idForDatePanel == UNKNOWN && dateString != null) {
            idForDatePanel = dateString.hashCode();
        }

        this.dateTime = dateTime;

        // A null date stays null and displays as "Not set yet."; a date-only value is snapped to
        // its day boundary.
        if (dateTime != null) {
            if (dateOnly) {
                if (ifDateOnlyUseEndOfDay) {
                    this.dateTime = Utils.getEndOfDayForDate(dateTime);
                } else {
                    this.dateTime = Utils.getStartOfDayForDate(dateTime);
                }
            }
        }

        this.allMinutes = allMinutes;
        this.dateOnly = dateOnly;
        this.ifDateOnlyUseEndOfDay = ifDateOnlyUseEndOfDay;

        dateOnly = true;
        if (dateOnly) {
            width = 218;
        }

        setBounds(0, 0, 342, 54);
        setLayout(null);

        panel = new HBPanel(dateString, true, false);
        panel.setBounds(0, 0, 341, 56);
        add(panel);
        panel.setLayout(null);

        btnAdjust.setBounds(249, 18, 79, 25);
        panel.add(btnAdjust);
        btnAdjust.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dateTimeAdjust();
            }
        });
        btnAdjust.setFontSize(14);

        lblDateTime.setBounds(20, 21, 220, 22);
        panel.add(lblDateTime);
        lblDateTime.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 18));

        if (subPanel) {
            panel.setAsSecondary();
            super.setAsSecondary();
        }

        // Placed to the right of Adjust and hidden until setClearable(true).
        btnClear.setBounds(335, 18, 79, 25);
        panel.add(btnClear);
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dateTimeClear();
            }
        });
        btnClear.setFontSize(14);
        btnClear.setVisible(false);

        setDate();
    }

    public void setBorderWidth(int borderWidth) {
        panel.setBorderWidth(borderWidth);
    }


    protected void dateTimeAdjust() {
        // With no value yet, the dialog starts at the current time, snapped to the day boundary in
        // date-only mode.
        DateTime defaultDateTime = dateTime;
        if (defaultDateTime == null) {
            defaultDateTime = new DateTime();
            
            if (dateOnly) {
                if (ifDateOnlyUseEndOfDay) {
                    defaultDateTime = Utils.getEndOfDayForDate(defaultDateTime);
                } else {
                    defaultDateTime = Utils.getStartOfDayForDate(defaultDateTime);
                }
            }
        }

        DialogSelectDateTime dialog = new DialogSelectDateTime(null, defaultDateTime, allMinutes, dateOnly, !ifDateOnlyUseEndOfDay, false, allowFutureDateTimes, useExactSeconds);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        DateTime newDateTime = dialog.getDateTime();
        // A null result leaves the value unchanged and the callback is not called.
        if (newDateTime != null) {
            dateTime = newDateTime;
            setDate();
            if (null != callback) {
                callback.datesWereChanged(idForDatePanel, newDateTime);
            }
        }
    }

    public void setIdForDatePanel(int idForDatePanel) {
        this.idForDatePanel = idForDatePanel;
    }

    public int getIdForDatePanel() {
        return idForDatePanel;
    }

    private void setDate() {
        // Date-only mode uses a compact layout: the label narrows to 109 pixels and Adjust moves
        // left beside it.
        if (dateOnly) {
            lblDateTime.setBounds(20, 21, 109, 22);
            btnAdjust.setBounds(126, 18, 79, 25);
            panel.setBounds(0, 0, width, height);
        }

        if (dateTime != null) {
            if (dateOnly) {
                lblDateTime.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateTime.getMillis()));
            } else {
                lblDateTime.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(dateTime.getMillis()));
            }

            // The label is formatted first and the stored value snapped afterwards, so values from
            // setDate(DateTime) or the dialog are normalized on each redraw.
            if (dateOnly) {
                if (ifDateOnlyUseEndOfDay) {
                    dateTime = Utils.getEndOfDayForDate(dateTime);
                } else {
                    dateTime = Utils.getStartOfDayForDate(dateTime);
                }
            }
        } else {
            lblDateTime.setText("Not set yet.");
        }
    }

    /**
     * Checks to make sure the date is filled out.  If not, it throws an ExceptionSaveProblem
     * @return the date/time
     * @throws ExceptionSaveProblem 
     */
    public DateTime getDateTimeRequired() throws ExceptionSaveProblem {
        // A null value is reported with the panel title, e.g. "Start Date must be set." for a
        // panel titled "Start Date".
        if (dateTime == null) {
            throw new ExceptionSaveProblem(getTitle() + " must be set.");
        }

        return dateTime;
    }

    private String getTitle() {
        // Relies on the inner panel's border being a TitledBorder; any other border type makes
        // this cast throw ClassCastException.
        TitledBorder tb = (TitledBorder) panel.getBorder();

        return tb.getTitle();
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDate(DateTime date) {
        this.dateTime = date;

        setDate();
    }

    public void setEnabled(boolean enabled) {
        // Only the Adjust button and the label colour change; the Clear button keeps its state.
        btnAdjust.setEnabled(enabled);

        if (enabled) {
            lblDateTime.setFontColor(HBLNFSettings.SYSTEM_COLOR_ACCENT);
        } else {
            lblDateTime.setFontColor(Color.BLACK);
        }
    }

    public void setError() {
        lblDateTime.setFontColor(Constants.RED);
        btnAdjust.setBackgroundRed();
    }

    public void clearError() {
        lblDateTime.setFontColor(HBLNFSettings.SYSTEM_COLOR_ACCENT);
        btnAdjust.setBackgroundToDefault();
    }

    public void setAdjustable(boolean adjustable) {
        // The width changes by 96 only on a real change, so repeated calls do not add up; e.g.
        // hiding Adjust on a 218-wide panel leaves it 122 wide.
        if (this.adjustable != adjustable) {
            this.adjustable = adjustable;

            btnAdjust.setVisible(adjustable);

            int x = panel.getWidth();
            int magicNumber = 96;
            if (adjustable) {
                x += magicNumber;
            } else {
                x -= magicNumber;
            }

            panel.setSize(x, panel.getHeight());

            panel.validate();
            panel.repaint();
        }
    }

    public String getDateTimeString() {
        String s = "UNKNOWN";

        // A null value gives "UNKNOWN"; otherwise only the date part is formatted, with slashes.
        if (getDateTime() != null) {
            s = Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(getDateTime().getMillis());
        }

        return s;
    }

    public String toString() {
        return getDateTimeString();
    }

    protected void dateTimeClear() {
        // Reports null to the callback so listeners see that the value was removed.
        dateTime = null;

        setDate();
        
        if (null != callback) {
            callback.datesWereChanged(idForDatePanel, dateTime);
        }
    }

    public void setClearable(boolean clearable) {
        if (this.clearable != clearable) {
            this.clearable = clearable;
            
            btnClear.setVisible(clearable);
            // Clear needs Adjust visible too, so this may first add 96: a 122-wide panel without
            // Adjust grows to 218, then by 86 to 304.
            if (clearable) {
                setAdjustable(true);
            }

            int x = panel.getWidth();
            int magicNumber = 86;
            if (clearable) {
                x += magicNumber;
            } else {
                x -= magicNumber;
            }

            panel.setSize(x, panel.getHeight());

            panel.validate();
            panel.repaint();
        }
    }

    public void useExactSeconds() {
        this.useExactSeconds = true;
    }
}
