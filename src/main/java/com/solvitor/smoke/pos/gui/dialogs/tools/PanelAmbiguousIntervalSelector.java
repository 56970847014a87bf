/*
 * Shows one AmbiguousInterval in a small bordered panel: its description, its display text and,
 * when it resolves to a concrete interval, its start and end dates. The button opens
 * DialogAmbiguousIntervalSelector seeded with the current interval. A non-null choice replaces the
 * field, refreshes the labels, is passed to the callback and may then be saved. Intervals tagged
 * "item_ranking_" get an extra warning before the change and, when saved, are also stored in
 * SMoKEMetaData as the item-ranking interval.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelAmbiguousIntervalSelector extends HBPanel {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final long serialVersionUID = -7159227925563727695L;

    /**
     * Supplies the user for the selector dialog and receives each interval the user picks.
     */
    private CallbackAmbiguousIntervalAdjusted callback = null;

    /**
     * The interval currently shown; only a non-null selection replaces it.
     */
    private AmbiguousInterval ambiguousInterval = null;

    private HBLabel lblBasedOn = new HBLabel("Based on specific interval.");
    private HBLabel lblDisplay = new HBLabel("Interval Description");

    private HBLabel lblStart = new HBLabel("");
    private HBLabel lblEnd = new HBLabel("");


    public PanelAmbiguousIntervalSelector(CallbackAmbiguousIntervalAdjusted callback, String title, AmbiguousInterval ambiguousInterval) {
        this.callback = callback;
        this.ambiguousInterval = ambiguousInterval;

        setTitle(title);

        // Null layout: every child below is placed with fixed pixel bounds.
        setLayout(null);

        lblBasedOn.setBounds(10, 24, 182, 21);
        add(lblBasedOn);
        lblBasedOn.setHorizontalAlignment(SwingConstants.CENTER);
        lblBasedOn.setFontSize(15);

        lblDisplay.setBounds(10, 43, 182, 21);
        add(lblDisplay);
        lblDisplay.setHorizontalAlignment(SwingConstants.CENTER);
        lblDisplay.setFontSize(15);

        HBLabel lblStartLabel = new HBLabel("Start:");
        lblStartLabel.setBounds(20, 66, 40, 21);
        add(lblStartLabel);
        lblStartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblStartLabel.setFontSize(15);
        
        HBLabel lblEndLabel = new HBLabel("End:");
        lblEndLabel.setBounds(20, 88, 40, 21);
        add(lblEndLabel);
        lblEndLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblEndLabel.setFontSize(15);

        // The HTML caption breaks over three lines and ends with the panel title.
        HBButton btnsetsalespositions = new HBButton("<html><center>Set Custom<br>Interval for<br>" + title + "</html>");
        btnsetsalespositions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomInterval();
            }
        });
        btnsetsalespositions.setBounds(15, 113, 173, 75);
        add(btnsetsalespositions);
        btnsetsalespositions.setFontSize(16);

        lblStart.setBounds(70, 66, 127, 21);
        add(lblStart);
        lblStart.setFontSize(15);

        lblEnd.setBounds(70, 88, 127, 21);
        add(lblEnd);
        lblEnd.setFontSize(15);

        setAsSmallBorder();
        setAsSecondary();

        // Any exception here, including one caused by a null interval argument, is printed and
        // shown in a message box; the panel is still built, and labels not yet set keep their
        // placeholder text.
        try {
            HBInterval interval = ambiguousInterval.getInterval();
            // With no concrete interval the start and end labels stay empty.
            if (interval != null) {
                lblStart.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getStartMillis()));
                lblEnd.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(interval.getEndMillis()));
            }

            LOGGER.info("Item Ranking Interval Type = " + ambiguousInterval.getType());

            lblBasedOn.setText(ambiguousInterval.getDisplayDescription());
            lblDisplay.setText(ambiguousInterval.getDisplay());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /* Make the interval settable by user */
    protected void setCustomInterval() {
        // Defaults to YES, so intervals with any other tag skip the confirmation and go straight
        // to the selector.
        int option = JOptionPane.YES_OPTION;

        if ("item_ranking_".equals(ambiguousInterval.getTagForAmbiguousInterval())) {
            option = JOptionPane.showConfirmDialog(this,
                    "<html>Changing the interval will cause the system to fully recalculate Item Rankings based"
                    + "<br>on this new interval. This can take a while because it must look at every item for that"
                    + "<br>date range. It is recommended to kick this off at the close of business and let it run"
                    + "<br>overnight and it will be ready for you the following day."
                    + "<br><br>Do you want to continue with this change?",
                    "Are you sure?", JOptionPane.YES_NO_OPTION);
        }

        if (option == JOptionPane.YES_OPTION) {
            DialogAmbiguousIntervalSelector dialog = new DialogAmbiguousIntervalSelector(callback.getUserForDialog(), ambiguousInterval);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // Read after setVisible returns; null means nothing was chosen, and the panel is left
            // as it was.
            AmbiguousInterval selectedInterval = dialog.getInterval();

            if (selectedInterval != null) {
                Utils.setWaitCursor(this);
                
                try {
                    HBInterval i = selectedInterval.getInterval();
                    // The field is replaced before formatting; with no concrete interval the start
                    // and end labels are cleared.
                    ambiguousInterval = selectedInterval;
                    lblStart.setText(i == null ? "" : Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(i.getStartMillis()));
                    lblEnd.setText(i == null ? "" : Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(i.getEndMillis()));
                    lblBasedOn.setText(selectedInterval.getDisplayDescription());
                    lblDisplay.setText(selectedInterval.getDisplay());

                    // The callback is told before the save prompt, so it gets the new interval
                    // even when the user declines to save it.
                    callback.setAmbiguousInterval(ambiguousInterval);

                    saveIntervalForFutureUse(ambiguousInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            }
        }

        // Outside both if blocks, so the cursor is reset whether the dialog was cancelled, a
        // selection was applied or an exception was caught.
        Utils.setDefaultCursor(this);
    }


    /**
     * Answering NO leaves the interval applied to this panel and the callback but unsaved.
     */
    private void saveIntervalForFutureUse(AmbiguousInterval interval) {
        int option = JOptionPane.showConfirmDialog(this,
                "<html>Do you want to save this interval to be used for future days?<br><br>"
                        + "Click 'NO' if you are just tinkering around with different scenarios.</html>",
                "Save", JOptionPane.YES_NO_OPTION);

        if (option == JOptionPane.YES_OPTION) {
            interval.save();

            // Only item-ranking intervals also update the shared metadata value.
            if (interval.getTagForAmbiguousInterval().equals("item_ranking_")) {
                SMoKEMetaData.setItemRankingInterval(interval);
            }
        }
    }


    /**
     * Returns the constructor's interval until the user picks another.
     */
    public AmbiguousInterval getAmbiguousInterval() {
        return ambiguousInterval;
    }
}
