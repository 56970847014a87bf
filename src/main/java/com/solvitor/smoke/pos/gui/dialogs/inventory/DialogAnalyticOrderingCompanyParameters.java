/*
 * Edits a company's analytic ordering settings through absolutely positioned Swing fields: the
 * analytic interval in days, reorder days and box thresholds for each third of sales, the ordering
 * type, and which sku ranking to use. The constructor snapshots the company's current values, then
 * builds the widgets, fills the validation lists and combo items, and loads the company into them,
 * in that order. Every key release in a text field re-runs validation, which colours bad fields
 * red and, when all pass, writes the values straight into the shared company object. Apply keeps
 * those edits and closes, Save also persists the company first, and Cancel restores the snapshot
 * and drops the company reference.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog builder for setting some company parameters regarding ordering.
 *
 */
public class DialogAnalyticOrderingCompanyParameters extends SMoKEDialogWithEscape {

    private static final Logger LOGGER    = LogManager.getLogger();

    /** The company to be model. */
    private Company                   company                                = null;

    /** The primary layout panel. */
    private HBPanel                   contentPanel                           = new HBPanel(new Object());

    /** Shows the company name. */
    private HBLabel                   lblCompany                             = new HBLabel();

    /** Shows the description for the top-third days & threshold. */
    private HBLabel                   lblTopThird                            = new HBLabel();                  // "Top
                                                                                                               // x/x
                                                                                                               // of
                                                                                                               // Sales
                                                                                                               // -
                                                                                                               // Reorder
                                                                                                               // for
                                                                                                               // x
                                                                                                               // days.
                                                                                                               // If
                                                                                                               // within
                                                                                                               // x% a
                                                                                                               // box,
                                                                                                               // add."
    /** Shows the description for the mid-third days & threshold. */
    private HBLabel                   lblMiddleThird                         = new HBLabel();                  // "Middle
                                                                                                               // x/x
                                                                                                               // of
                                                                                                               // Sales
                                                                                                               // -
                                                                                                               // Reorder
                                                                                                               // for
                                                                                                               // x
                                                                                                               // days.
                                                                                                               // If
                                                                                                               // within
                                                                                                               // x% a
                                                                                                               // box,
                                                                                                               // add."
    /** Shows the description for the bottom-third days & threshold. */
    private HBLabel                   lblBottomThird                         = new HBLabel();                  // "Bottom
                                                                                                               // x/x
                                                                                                               // of
                                                                                                               // Sales
                                                                                                               // -
                                                                                                               // Reorder
                                                                                                               // for
                                                                                                               // x
                                                                                                               // days.
                                                                                                               // If
                                                                                                               // within
                                                                                                               // x% a
                                                                                                               // box,
                                                                                                               // add."
    /** Handles the interval for analytics */
    private HBLabel                   lblInterval                            = new HBLabel("");

    /** The combobox for ordering type. */
    private JComboBox<String>         cboAnalyticType                        = new JComboBox<String>();

    /** Describes the purpose for this dialog. */
    private HBLabel                   lblReorderUsingAverages                = new HBLabel();

    /** This button will only apply to this rendition. */
    private HBButton                  btnApplyOnlyToThisAnalyticOrder        = new HBButton("Apply Only to this Analytic Order");

    /** The list of text days fields. */
    private LinkedList<JTextField>    txtDays                                = new LinkedList<JTextField>();
    /** The list of threshold fields. */
    private LinkedList<JTextField>    txtThresholds                          = new LinkedList<JTextField>();

    /** Text field for the top-third box threshold percentage. */
    private JTextField                txtReorderThreshold1                   = new JTextField();
    /** Text field for the mid-third box threshold percentage. */
    private JTextField                txtReorderThreshold2                   = new JTextField();
    /** Text field for the bot-third box threshold percentage. */
    private JTextField                txtReorderThreshold3                   = new JTextField();

    /** Text field for the days the top-third will calculate for. */
    private JTextField                txtReorderDays1                        = new JTextField();
    /** Text field for the days the mid-third will calculate for. */
    private JTextField                txtReorderDays2                        = new JTextField();
    /** Text field for the days the bot-third will calculate for. */
    private JTextField                txtReorderDays3                        = new JTextField();

    /** Whether to use Smoke Overall or ProductType for sku rankings. */
    private JComboBox<String>         cboSkuRankingToUse                     = new JComboBox<String>();

    /** Text field for the analytic interval. */
    private JTextField                txtIntervalDays                        = new JTextField();

    /** Panel holding the ordering parameters. */
    private HBPanel                   panelAnalyticParameters;
    /**
     * Shown only for the "Just Meet Desired" ordering types; its bounds cover the column of
     * reorder-days fields inside the parameters panel.
     */
    private HBPanel panelDesiredOnly = new HBPanel(0); //desired quants
    /**
     * Shown under the same condition as panelDesiredOnly; its bounds span the sku ranking row of
     * the parameters panel.
     */
    private HBPanel panelDesiredOnly2 = new HBPanel(0); //desired quants help

    /** The company's values when the dialog opened, restored when the dialog is cancelled. */
    private final int                 origOrderingType;
    private final String              origAnalyticIntervalValue;
    private final String              origDays1;
    private final String              origDays2;
    private final String              origDays3;
    private final int                 origThreshold1;
    private final int                 origThreshold2;
    private final int                 origThreshold3;
    /**
     * Restored as a boolean in close, independent of the combo index mapping used when loading and
     * validating.
     */
    private final boolean             origUseProductType;
    /** Whether valid edits have been written to the company. */
    private boolean                   companyEdited                          = false;

    /**
     * Construct the dialog, storing the user and the company.
     *
     * @param user - The user building the order.
     * @param company - the company for this auto-parameters.
     */
    public DialogAnalyticOrderingCompanyParameters(final HBUser user, final Company company) {
        // The snapshot is taken before load and before any key listener can write to the company,
        // so it holds the values as they were when the dialog opened.
        super(user);
        this.company = company;
        origOrderingType = company.getOrderingType();
        origAnalyticIntervalValue = company.getAnalyticIntervalValue();
        origDays1 = company.getOrderIntervalValueGroup1();
        origDays2 = company.getOrderIntervalValueGroup2();
        origDays3 = company.getOrderIntervalValueGroup3();
        origThreshold1 = company.getOrderIntervalThresholdGroup1();
        origThreshold2 = company.getOrderIntervalThresholdGroup2();
        origThreshold3 = company.getOrderIntervalThresholdGroup3();
        origUseProductType = company.useProductTypeForSkuRankings();
        // buildGUI must come first: it replaces txtReorderDays1 with a new instance, and setup
        // then registers whichever instances the fields hold at that moment, so swapping these
        // calls would put the discarded field into the validation list.
        buildGUI();
        // load needs the combo items that setup adds, because setSelectedIndex throws
        // IllegalArgumentException for an index at or past the item count, and on an empty combo
        // every index from 0 upward is past it.
        setup();
        load();
    }

    /** Setup the lists, to make it easier to validate elements, and the combobox items. */
    private void setup() {

        // The interval field is grouped with the three reorder-days fields because all four share
        // the non-negative integer rule in validateCompanyParameters.
        txtDays.add(txtIntervalDays);
        txtDays.add(txtReorderDays1);
        txtDays.add(txtReorderDays2);
        txtDays.add(txtReorderDays3);

        // Thresholds are kept in their own list because they are also capped at 100.
        txtThresholds.add(txtReorderThreshold1);
        txtThresholds.add(txtReorderThreshold2);
        txtThresholds.add(txtReorderThreshold3);

        // Item order is significant: index 0 means Overall and index 1 Product Type, matching the
        // boolean-to-int conversions in load and validateCompanyParameters.
        cboSkuRankingToUse.addItem("Overall");
        cboSkuRankingToUse.addItem("Product Type");

        // Each item's index is the value stored as the company's ordering type, so the nine
        // entries must keep this order: 0 to 2 use analytics, 3 to 5 use analytics and always meet
        // desired, 6 to 8 ignore analytics; within each group the second and third items add Auto
        // Create PO and then Auto Send PO.
        cboAnalyticType.addItem("Use Analytic Ordering");
        cboAnalyticType.addItem("Use Analytic Ordering | Auto Create PO");
        cboAnalyticType.addItem("Use Analytic Ordering | Auto Create PO | Auto Send PO");

        cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired");
        cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired | Auto Create PO");
        cboAnalyticType.addItem("Use Analytic Ordering & Always Meet Desired | Auto Create PO | Auto Send PO");

        // analyticTypeSelected treats index 6 and above as this group, so inserting items before
        // this point would move them across that cutoff.
        cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired");
        cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired | Auto Create PO");
        cboAnalyticType.addItem("Ignore Analytics & Just Meet Desired | Auto Create PO | Auto Send PO");

    }

    /** Load from the company. */
    private void load() {
        lblCompany.setText(company.getName());

        // Overwrites the placeholder 120 days and 100% thresholds set in buildGUI; setting text
        // fires no key events, so loading neither validates nor writes back to the company.
        txtIntervalDays.setText(company.getAnalyticIntervalValue());
        lblInterval.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getStartMillis()) + " - "
                + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getEndMillis()) + ".");
        txtReorderDays1.setText(company.getOrderIntervalValueGroup1());
        txtReorderDays2.setText(company.getOrderIntervalValueGroup2());
        txtReorderDays3.setText(company.getOrderIntervalValueGroup3());

        // Thresholds are ints on the company and are turned into text here, while the days values
        // are already strings.
        txtReorderThreshold1.setText(String.valueOf(company.getOrderIntervalThresholdGroup1()));
        txtReorderThreshold2.setText(String.valueOf(company.getOrderIntervalThresholdGroup2()));
        txtReorderThreshold3.setText(String.valueOf(company.getOrderIntervalThresholdGroup3()));

        // The ordering type is used directly as the combo index, so it must lie between 0 and 8;
        // setSelectedIndex also fires the combo's action listener, which runs analyticTypeSelected
        // so the overlay panels match the loaded type.
        cboAnalyticType.setSelectedIndex(company.getOrderingType());
        // BooleanUtils.toInteger gives 1 for true and 0 for false, selecting Product Type or
        // Overall respectively.
        cboSkuRankingToUse.setSelectedIndex(BooleanUtils.toInteger(company.useProductTypeForSkuRankings()));
    }
    
    /**
     * Indices 6 to 8 are the "Ignore Analytics & Just Meet Desired" variants, which show both
     * overlay panels; indices 0 to 5 hide them. Runs on every action event of the type combo,
     * including those raised by setup and load.
     */
    protected void analyticTypeSelected() {
        panelDesiredOnly.setVisible(cboAnalyticType.getSelectedIndex()>=6);
        panelDesiredOnly2.setVisible(cboAnalyticType.getSelectedIndex()>=6);
    }

    /**
     * Build the GUI.
     */
    private void buildGUI() {

        setTitle("Company Analytic Parameters");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // With a null layout each component is placed solely by its setBounds call; the text
        // fields sit over blank runs of spaces in the description labels, so label text and field
        // bounds have to change together.
        contentPanel.setLayout(null);

        // Child bounds on the content panel are laid out for this fixed 1343 by 839 window size.
        setBounds(100, 100, 1343, 839);

        lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
        lblCompany.setFontSize(45);
        lblCompany.setBounds(10, 11, 1161, 67);
        contentPanel.add(lblCompany);

        lblInterval.setBounds(802, 83, 525, 37);
        contentPanel.add(lblInterval);

        // Sits inside the run of spaces in lblReorderUsingAverages, whose bounds start at x 20 and
        // reach past x 529 on the same row.
        txtIntervalDays.setBounds(529, 81, 69, 41);
        contentPanel.add(txtIntervalDays);
        // Every key release re-validates all fields, so a valid keystroke is written into the
        // company immediately rather than on Apply.
        txtIntervalDays.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        // Placeholder only; load replaces it with the company's value.
        txtIntervalDays.setText("120");
        txtIntervalDays.setHorizontalAlignment(SwingConstants.CENTER);
        txtIntervalDays.setColumns(10);

        lblReorderUsingAverages.setFontSize(30);
        lblReorderUsingAverages.setBounds(20, 80, 781, 42);
        contentPanel.add(lblReorderUsingAverages);
        // The run of spaces leaves room for txtIntervalDays, and the trailing "which is" leads
        // into lblInterval's date range placed to the right.
        lblReorderUsingAverages.setText("Reorder using burn rate from the last          days, which is ");
        lblReorderUsingAverages.setHorizontalAlignment(SwingConstants.LEFT);

        HBLabel lblWhenReordering = new HBLabel("When Reordering...");
        lblWhenReordering.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 30));
        lblWhenReordering.setBounds(21, 160, 295, 45);
        contentPanel.add(lblWhenReordering);
        lblWhenReordering.setHorizontalAlignment(SwingConstants.LEFT);

        /*
         * TODO - Add a relatively complicated combobox for the ordering type so that the user can have all 3 toggles. 1. Hard Options for
         * third-division ordering processing. 2. Use Desired-Units as driver rather than third-division processing. This will essentially ignore the
         * hard numbers and just meet the target. 3. Enable/Disable Auto-Creating PO. Very useful for companies that have multiple routes and 1 company
         * will stock another company... such that your order also includes another order to that company for you. 4. Enable/Disable Auto-Submitting PO.
         * Self explanitory.
         */
        cboAnalyticType.setFont(HBLNFSettings.FONT_COMBOBOX);
        // The type combo's action listener is attached at the end of this method, so it is already
        // live when setup adds items and load selects one.
        cboAnalyticType.setBounds(20, 206, 1293, 55);
        contentPanel.add(cboAnalyticType);

        txtReorderThreshold2.setText("100");
        txtReorderThreshold2.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderThreshold2.setColumns(10);

        txtReorderThreshold1.setText("100");
        txtReorderThreshold1.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderThreshold1.setColumns(10);

        // Apply validates and, if that passes, closes through the superclass without restoring the
        // snapshot, so the edits stay on the company.
        btnApplyOnlyToThisAnalyticOrder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                apply();
            }

        });
        btnApplyOnlyToThisAnalyticOrder.setBounds(827, 619, 486, 48);
        contentPanel.add(btnApplyOnlyToThisAnalyticOrder);

        HBButton btnsaveCompanyparametersForfuture = new HBButton("Save to Company for Future Usage");
        // Save persists the company and then reuses apply, so on success validation runs twice
        // with the same text.
        btnsaveCompanyparametersForfuture.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                save();
            }

        });
        btnsaveCompanyparametersForfuture.setBounds(827, 678, 486, 48);
        contentPanel.add(btnsaveCompanyparametersForfuture);

        HBButton btnCancel = new HBButton("Cancel");
        // Cancel goes through the overridden close, which rolls back any values written during
        // validation.
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                close();
            }

        });
        btnCancel.setBounds(827, 737, 486, 48);
        contentPanel.add(btnCancel);

        // This panel also uses a null layout, so the bounds of its children are relative to it,
        // not to the content panel.
        panelAnalyticParameters = new HBPanel("Ordering Parameters");
        panelAnalyticParameters.setBounds(20, 263, 1293, 338);
        contentPanel.add(panelAnalyticParameters);
        panelAnalyticParameters.setLayout(null);
        // The two overlay panels are added before the labels and fields, giving them the lowest
        // component indexes, which Swing paints on top of the later children their bounds overlap.
        panelDesiredOnly2.setBounds(10, 173, 1261, 84);
        panelAnalyticParameters.add(panelDesiredOnly2);
        
        panelDesiredOnly.setBounds(366, 21, 334, 154);
        panelAnalyticParameters.add(panelDesiredOnly);
        
        lblTopThird.setBounds(85, 35, 1129, 37);
        panelAnalyticParameters.add(lblTopThird);
        lblTopThird.setFontSize(30);
        // The blank runs mark where txtReorderDays1 (x 529) and txtReorderThreshold1 (x 827) are
        // laid over this label; the middle and bottom rows repeat the pattern at y 83 and 131.
        lblTopThird.setText("Top 1/3 of Sales - Reorder for            days. If within            % of a box, add it on.");
        lblTopThird.setHorizontalAlignment(SwingConstants.RIGHT);

        lblMiddleThird.setBounds(85, 83, 1129, 37);
        panelAnalyticParameters.add(lblMiddleThird);
        lblMiddleThird.setFontSize(30);
        lblMiddleThird.setText("Middle 1/3 of Sales - Reorder for            days. If within            % of a box, add it on.");
        lblMiddleThird.setHorizontalAlignment(SwingConstants.RIGHT);

        lblBottomThird.setBounds(74, 131, 1140, 37);
        panelAnalyticParameters.add(lblBottomThird);
        lblBottomThird.setFontSize(30);
        lblBottomThird.setText("Bottom 1/3 of Sales - Reorder for            days. If within            % of a box, add it on.");
        lblBottomThird.setHorizontalAlignment(SwingConstants.RIGHT);
        // A fresh field replaces the one from the field initializer before it is configured and
        // added; since setup runs after this method, the days list holds this new instance.
        txtReorderDays1 = new JTextField();
        txtReorderDays1.setBounds(529, 35, 86, 37);
        panelAnalyticParameters.add(txtReorderDays1);
        txtReorderDays1.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderDays1.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtReorderDays1.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderDays1.setColumns(10);
        // The remaining days and threshold fields each get the same validating key listener as
        // txtReorderDays1.
        txtReorderDays2.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtReorderDays2.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderDays2.setColumns(10);
        txtReorderThreshold1.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtReorderThreshold2.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtIntervalDays.setFont(new Font("Tahoma", Font.PLAIN, 30));
        lblInterval.setHorizontalAlignment(SwingConstants.LEFT);
        lblInterval.setFontSize(30);
        txtReorderDays2.setBounds(529, 83, 86, 37);
        panelAnalyticParameters.add(txtReorderDays2);
        txtReorderDays2.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderDays3.setBounds(529, 131, 86, 37);
        panelAnalyticParameters.add(txtReorderDays3);
        txtReorderDays3.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderDays3.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtReorderDays3.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderDays3.setColumns(10);
        txtReorderThreshold1.setBounds(827, 35, 86, 37);
        panelAnalyticParameters.add(txtReorderThreshold1);
        txtReorderThreshold1.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderThreshold2.setBounds(827, 83, 86, 37);
        panelAnalyticParameters.add(txtReorderThreshold2);
        txtReorderThreshold2.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderThreshold3.setBounds(827, 131, 86, 37);
        panelAnalyticParameters.add(txtReorderThreshold3);
        txtReorderThreshold3.setFont(new Font("Tahoma", Font.PLAIN, 30));
        txtReorderThreshold3.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                validateCompanyParameters();
            }

        });
        txtReorderThreshold3.setHorizontalAlignment(SwingConstants.CENTER);
        txtReorderThreshold3.setColumns(10);

        HBLabel label = new HBLabel();
        label.setText("Use Overall Sku Ranking or Product Type Sku Ranking?");
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFontSize(30);
        label.setBounds(64, 190, 753, 37);
        panelAnalyticParameters.add(label);

        // validateCompanyParameters reads this combo by selected index, not by item text.
        cboSkuRankingToUse.setFont(new Font("Tahoma", Font.PLAIN, 35));
        cboSkuRankingToUse.setBounds(827, 179, 398, 55);
        panelAnalyticParameters.add(cboSkuRankingToUse);

        HBLabel label_2 = new HBLabel();
        label_2.setBounds(20, 268, 1252, 65);
        panelAnalyticParameters.add(label_2);

        label_2.setText("<html>The % you input will determine whether or not a box is added. For example, a  box has 10 items in it. If Analytics determine that you need"
                + " 6 items, then you are at 60% of a box. If you have it set to 70% then it will not be added. Typically you would have a lower percentage for Group 1 and "
                + "higher for Group 2. This will prevent you from adding on a box for a Group 3 item if you only need a small portion of that box to meet your Analytics.</html>");
        label_2.setHorizontalAlignment(SwingConstants.RIGHT);
        label_2.setFontSize(16);
        label_2.setFontColor(Constants.YELLOW);

        HBLabel label_1 = new HBLabel();
        label_1.setText("<html>Auto Create PO and Auto Send PO are not currently implemented. Setting this will not affect anything yet. "
                + "Feel free to set them if you plan to use that in the future.</html>");
        label_1.setFontColor(Constants.RED);
        label_1.setHorizontalAlignment(SwingConstants.RIGHT);
        label_1.setFontSize(38);
        label_1.setBounds(30, 612, 782, 184);
        contentPanel.add(label_1);
        
        // Registered after every component exists; it still fires during setup and load because
        // the constructor runs those afterwards.
        cboAnalyticType.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                analyticTypeSelected();
            }
        });
    }

    /**
     * @return true if all parameter values are valid.
     */
    protected boolean validateCompanyParameters() {
        // Cleared by any failing field; every field is still checked instead of stopping at the
        // first failure, so each bad one gets marked.
        boolean success = true;

        // clear warning colors
        for (final JTextField txtField : txtDays) {
            // Resetting colours first means a field fixed since the last check loses its red
            // marking.
            txtField.setBackground(Color.WHITE);
            txtField.setForeground(Color.BLACK);
        }
        // check for valid values
        for (final JTextField txtField : txtDays) {
            try {
                // Integer.parseInt does not trim, so empty text, padded text or a decimal such as
                // 7.5 throws and marks the field red; 0 passes and -1 is marked red.
                final int i = Integer.parseInt(txtField.getText());
                if (i < 0) {
                    txtField.setBackground(Constants.RED);
                    txtField.setForeground(Color.WHITE);
                    success = false;
                }
            } catch (final NumberFormatException ex) {
                txtField.setBackground(Constants.RED);
                txtField.setForeground(Color.WHITE);
                success = false;
            }
        }

        // clear warning colors
        for (final JTextField txtField : txtThresholds) {
            // Same reset-then-check pattern as for the days fields.
            txtField.setBackground(Color.WHITE);
            txtField.setForeground(Color.BLACK);
        }
        // check for valid values
        for (final JTextField txtField : txtThresholds) {
            try {
                // Allowed range is 0 to 100 inclusive: 100 passes, while 101 and -5 are marked
                // red.
                final int i = Integer.parseInt(txtField.getText());
                if (i < 0 || i > 100) {
                    txtField.setBackground(Constants.RED);
                    txtField.setForeground(Color.WHITE);
                    success = false;
                }
            } catch (final NumberFormatException ex) {
                txtField.setBackground(Constants.RED);
                txtField.setForeground(Color.WHITE);
                success = false;
            }
        }

        // Writes happen only when every field is valid, so the company never receives a partial
        // update; each passing call also sets companyEdited so close knows to roll back.
        if (success) {
            companyEdited = true;
            company.setAutoOrderingType(cboAnalyticType.getSelectedIndex());
            company.setAnalyticIntervalValue(String.valueOf(txtIntervalDays.getText().trim()));
            company.setOrderIntervalValueGroup1(String.valueOf(txtReorderDays1.getText().trim()));
            company.setOrderIntervalValueGroup2(String.valueOf(txtReorderDays2.getText().trim()));
            company.setOrderIntervalValueGroup3(String.valueOf(txtReorderDays3.getText().trim()));
            // These parses cannot fail, because the same text just passed parsing above, and text
            // that parses holds no surrounding spaces, so trim leaves it unchanged.
            company.setOrderIntervalThresholdGroup1(Integer.parseInt(txtReorderThreshold1.getText().trim()));
            company.setOrderIntervalThresholdGroup2(Integer.parseInt(txtReorderThreshold2.getText().trim()));
            company.setOrderIntervalThresholdGroup3(Integer.parseInt(txtReorderThreshold3.getText().trim()));
            company.setAnalyticInterval(null);  //reset the analytic interval so it is rebuilt from the new values.
            // BooleanUtils.toBoolean maps index 1 (Product Type) to true and index 0 (Overall) to
            // false.
            company.setUseProductTypeForSkuRankings(BooleanUtils.toBoolean(cboSkuRankingToUse.getSelectedIndex()));
            // Refreshes the displayed date range from the company's interval after the reset
            // above, so typing a new day count updates the range as the user types.
            lblInterval.setText(
                    Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getStartMillis()) + " - "
                            + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(company.getAnalyticInterval().getEndMillis()) + ".");
        }

        // The type combo stays disabled while any field is invalid and is re-enabled by the next
        // passing check.
        cboAnalyticType.setEnabled(success);

        return success;
    }

    /**
     * Cancel path: undoes every value validation may have written, using the constructor's
     * snapshot, then releases the company and closes.
     */
    @Override
    public void close() {
        if (companyEdited) {
            // Cleared before restoring, so a second close skips the rollback and only closes
            // again.
            companyEdited = false;
            company.setAutoOrderingType(origOrderingType);
            company.setAnalyticIntervalValue(origAnalyticIntervalValue);
            company.setOrderIntervalValueGroup1(origDays1);
            company.setOrderIntervalValueGroup2(origDays2);
            company.setOrderIntervalValueGroup3(origDays3);
            company.setOrderIntervalThresholdGroup1(origThreshold1);
            company.setOrderIntervalThresholdGroup2(origThreshold2);
            company.setOrderIntervalThresholdGroup3(origThreshold3);
            company.setUseProductTypeForSkuRankings(origUseProductType);
            // Cleared in the same way as in validation, so no interval derived from the edited
            // values is left on the company.
            company.setAnalyticInterval(null);
        }
        // After this getCompany returns null, whereas apply and save bypass this method and leave
        // the company in place.
        company = null;
        super.close();
    }

    /** Apply the current parameters to this instance only; do not save. */
    public void apply() {
        // Calls super.close directly so the overridden close, with its rollback and nulling, is
        // skipped and the validated values remain on the company.
        if (validateCompanyParameters()) {
            super.close();
        } else {
            // On failure the dialog stays open, with the invalid fields already marked red by the
            // validation call.
            JOptionPane.showMessageDialog(this, "Please ensure all values are valid.");
        }
    }

    /** Apply the current parameters and save into the company for future usage. */
    public void save() {
        // Validation writes the values into the company before updateOrInsert stores it through
        // SmokeUtils.getDB; apply then validates the same text again and closes.
        if (validateCompanyParameters()) {
            company.updateOrInsert(SmokeUtils.getDB());
            apply();
        } else {
            JOptionPane.showMessageDialog(this, "Please ensure all values are valid.");
        }
    }

    /**
     * Returns the edited company after apply or save, or null once close has run.
     */
    public Company getCompany() {
        return company;
    }

}
