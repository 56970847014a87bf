/*
 * Shows a dialog that sets two ways of deriving net taxable sales for one sales tax period side by
 * side, and stores the one the user picks as a property. The constructor sets the reporting
 * frequency, lays out the panels, works out the year, quarter and month to show, and then starts a
 * loader task under a progress dialog. getInterval and getQuarter turn the frequency, year,
 * quarter and month fields into the period that is loaded. Choosing Method 2 writes the property
 * and closes the dialog. A date change clears the frequency and loads again.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Read-only comparison dialog. Every text field it builds is non-editable, and the table callbacks
 * are empty, so the only user actions are the two method buttons.
 */
public class DialogSalesTaxReportingMethodSelector extends SMoKEDialog
        implements CallbackHBTable, CallbackRefreshAfterDateChange {

    protected static final Logger LOGGER = LogManager.getLogger();
    protected final static long serialVersionUID = 6677016178847164984L;
    /**
     * Reporting frequency: 1 selects quarterly and 2 selects monthly, as the titles in setupGUI
     * show. Null makes getInterval return a zero-length interval at the current moment. It is an
     * Integer, so the == comparisons unbox it and need it to be non-null, except in getInterval,
     * which checks for null first.
     */
    protected Integer frequencyForSalesTax = null;
    protected boolean writeHeader = true;
    /**
     * When true, getInterval returns the whole year for either frequency instead of a single
     * quarter or month.
     */
    protected boolean annualMode = false;
    protected DatabaseAccessLocal db = SmokeUtils.getDB();
    protected SalesNumbersForPeriod stfp = null;
    protected final HBPanel contentPanel = new HBPanel(new Object());

    /**
     * Divisor shown in the Method 2 formula. It starts as "1.06" and keeps that text until other
     * code sets it.
     */
    protected HBLabel lblTaxRate = new HBLabel("1.06");
    protected JTextField txtSalesTaxCollected1;
    protected JTextField txtNetTaxableMethod2Simple;
    /**
     * Shows how far apart the two net taxable results are. It starts at $0.00.
     */
    protected HBLabel lblNetTaxableDifference = new HBLabel("$0.00");
    protected JTextField txtTotalPayments;
    protected JTextField txtSalesTaxCollected3;
    protected JTextField txtNontaxable2;
    protected JTextField txtNetTaxableMethod1Calculated;

    /**
     * The order of calls matters. buildGUI must create the fields before anything fills them, and
     * setupGUI must set frequency, year and month before search asks getInterval for the period.
     */
    public DialogSalesTaxReportingMethodSelector(HBUser user) throws ExceptionPropertyMissing {
        super(user);

        // Monthly is the default. Because setupGUI is called here with two nulls, the frequency
        // stays monthly and the title becomes the monthly one.
        this.frequencyForSalesTax = 2;
        this.buildGUI();
        this.setupGUI(null, null);

        this.addListeners();

        search();
    }

    /**
     * Hook with an empty body. It runs after the GUI is built, so an override can attach listeners
     * to components that already exist.
     */
    protected void addListeners() {

    }

    /**
     * Sets year, quarter, month, frequency and title. Year and quarter start from today. A given
     * month forces monthly mode and takes its year from the month's start, while quarter keeps
     * today's value. A given quarter forces quarterly mode and sets both year and quarter. If both
     * are given, the month wins.
     */
    protected void setupGUI(Month monthToLoad, Quarter quarterToLoad) {
        // Collect the years from the first sale found in the database up to the
        // current year
        final int firstYear = SmokeUtils.getFirstYearOfSales();
        final int lastYear = new DateTime().getYear();
        ArrayList<String> years = new ArrayList<>();
        for (int y = firstYear; y <= lastYear; y++) {
            years.add(String.valueOf(y));
        }
        String[] yearsArray = new String[years.size()];
        int count = 0;
        for (String y : years) {
            yearsArray[count++] = y;
        }

        // SET THE DEFAULT YEARS TO CURRENT TIME FRAME
        DateTime now = new DateTime();
        // Month name of today in the shared month format. Later it is matched by string against
        // Month.getMonths() to find the month number.
        String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());

        this.year = now.getYear();
        this.quarter = Quarter.getQuarterNumberForDate(now);

        if (monthToLoad != null) {
            this.frequencyForSalesTax = 2;
            // The month comes from the start of the month's interval, formatted the same way as
            // today's month so the string match below works.
            currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
            this.year = monthToLoad.getInterval().getStart().getYear();
        } else if (quarterToLoad != null) {
            this.frequencyForSalesTax = 1;
            this.year = quarterToLoad.getInterval().getStart().getYear();
            this.quarter = quarterToLoad.getQuarter();
        }

        // Reached only with a non-null frequency, since the constructor has already set it and
        // both load branches set it as well.
        if (this.frequencyForSalesTax == 1) {
            this.setTitle("Quartley Sales Tax Reporting");
        } else if (this.frequencyForSalesTax == 2) {
            this.setTitle("Monthly Sales Tax Reporting");
            // Finds the month number by comparing strings. If no entry matches, month keeps its
            // earlier value, which is 0 when this runs from the constructor.
            for (Month monthObjects : Month.getMonths()) {
                if (monthObjects.getMonth().equals(currentMonth)) {
                    this.month = monthObjects.getMonthNum();
                }
            }
        }
    }

    /**
     * These initializers run before the constructor body, so they are only starting values.
     * setupGUI overwrites year and quarter every time, and overwrites month whenever the frequency
     * is monthly.
     */
    int year = new DateTime().getYear();
    int quarter = Quarter.getQuarterNumberForDate(new DateTime());
    int month = 0;

    /**
     * Fixed layout. The content panel and the inner panels use null layouts with absolute bounds,
     * so any change in size or position has to be made by hand in the setBounds calls.
     */
    protected void buildGUI() {
        setBounds(1, 1, 957, 367);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
        this.contentPanel.setLayout(null);

        HBPanel panelNetTaxableCalculations = new HBPanel("Net Taxable Calculations", true, true);
        panelNetTaxableCalculations.setLayout(null);
        panelNetTaxableCalculations.setBounds(21, 22, 906, 300);
        this.contentPanel.add(panelNetTaxableCalculations);

        // Wide explanatory HTML label. HTML text lets the paragraph wrap inside its 697-pixel
        // bounds.
        HBLabel lblNetTaxableCalculationsNotes = new HBLabel(
                "<html>NOTE: Method 1 is the detailed way of calculating Net Taxables. There can be rounding issues with tax since it is calculated at the line item level on a transaction. Method 2 is the simple and more accurate way of calcualting Net Taxables. This method just backs in the amount of tax collected to determine this amount. Method 2 is recommended for reporting. Method 1 and Method 2 will vary. Sometimes one will be higher, and sometimes one will be lower. We just like to show you both manners in detail so you can choose how to proceed. It is recommended to consult your accountant on this.");
        lblNetTaxableCalculationsNotes.setVerticalAlignment(SwingConstants.TOP);
        lblNetTaxableCalculationsNotes.setHorizontalAlignment(SwingConstants.LEFT);
        lblNetTaxableCalculationsNotes.setFontSize(12);
        lblNetTaxableCalculationsNotes.setFontColor(new Color(229, 218, 61));
        lblNetTaxableCalculationsNotes.setBounds(21, 24, 697, 82);
        panelNetTaxableCalculations.add(lblNetTaxableCalculationsNotes);

        // Method 1 row, left to right: Total Payments minus Sales Tax Collected minus Non-Taxable
        // Items equals Net Taxable. For example, 1060.00 - 60.00 - 100.00 = 900.00.
        HBPanel panelNetTaxableMethod1 = new HBPanel("Method 1 Calculation", true);
        panelNetTaxableMethod1.setBounds(21, 106, 699, 82);
        panelNetTaxableCalculations.add(panelNetTaxableMethod1);
        panelNetTaxableMethod1.setLayout(null);

        HBLabel lblTotalPayments = new HBLabel("Total Payments");
        lblTotalPayments.setBounds(10, 21, 146, 17);
        panelNetTaxableMethod1.add(lblTotalPayments);
        lblTotalPayments.setVerticalAlignment(SwingConstants.TOP);
        lblTotalPayments.setHorizontalAlignment(SwingConstants.CENTER);

        HBLabel lblNonTaxables2 = new HBLabel(true, true, "Non-Taxable Items");
        lblNonTaxables2.setBounds(354, 21, 146, 17);
        panelNetTaxableMethod1.add(lblNonTaxables2);
        lblNonTaxables2.setVerticalAlignment(SwingConstants.TOP);
        lblNonTaxables2.setHorizontalAlignment(SwingConstants.CENTER);

        // Field for the non-taxable items, placed third in the Method 1 row at x=354.
        txtNontaxable2 = new JTextField();
        txtNontaxable2.setBounds(354, 43, 146, 27);
        panelNetTaxableMethod1.add(txtNontaxable2);
        txtNontaxable2.setText("0.0");
        txtNontaxable2.setHorizontalAlignment(SwingConstants.RIGHT);
        txtNontaxable2.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtNontaxable2.setEditable(false);
        txtNontaxable2.setColumns(10);

        // Field for the sales tax subtracted in Method 1. It sits second in the row at x=182,
        // between the two minus signs.
        txtSalesTaxCollected3 = new JTextField();
        txtSalesTaxCollected3.setBounds(182, 43, 146, 27);
        panelNetTaxableMethod1.add(txtSalesTaxCollected3);
        txtSalesTaxCollected3.setText("0.0");
        txtSalesTaxCollected3.setHorizontalAlignment(SwingConstants.RIGHT);
        txtSalesTaxCollected3.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtSalesTaxCollected3.setEditable(false);
        txtSalesTaxCollected3.setColumns(10);

        txtTotalPayments = new JTextField();
        txtTotalPayments.setBounds(10, 43, 146, 27);
        panelNetTaxableMethod1.add(txtTotalPayments);
        txtTotalPayments.setText("0.0");
        txtTotalPayments.setHorizontalAlignment(SwingConstants.RIGHT);
        txtTotalPayments.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtTotalPayments.setEditable(false);
        txtTotalPayments.setColumns(10);

        HBLabel labelSignMinus1 = new HBLabel("-");
        labelSignMinus1.setHorizontalAlignment(SwingConstants.CENTER);
        labelSignMinus1.setFontSize(30);
        labelSignMinus1.setFontColor(new Color(181, 29, 34));
        labelSignMinus1.setBounds(156, 43, 26, 27);
        panelNetTaxableMethod1.add(labelSignMinus1);

        HBLabel labelSignMinus2 = new HBLabel("-");
        labelSignMinus2.setHorizontalAlignment(SwingConstants.CENTER);
        labelSignMinus2.setFontSize(30);
        labelSignMinus2.setFontColor(new Color(181, 29, 34));
        labelSignMinus2.setBounds(328, 43, 26, 27);
        panelNetTaxableMethod1.add(labelSignMinus2);

        HBLabel labelSignEquals1 = new HBLabel("=");
        labelSignEquals1.setHorizontalAlignment(SwingConstants.CENTER);
        labelSignEquals1.setFontSize(30);
        labelSignEquals1.setFontColor(new Color(181, 29, 34));
        labelSignEquals1.setBounds(500, 43, 41, 27);
        panelNetTaxableMethod1.add(labelSignEquals1);

        // Method 1 result. It is drawn in the same red as the operator signs so it stands out from
        // the inputs.
        txtNetTaxableMethod1Calculated = new JTextField();
        txtNetTaxableMethod1Calculated.setText("0.0");
        txtNetTaxableMethod1Calculated.setHorizontalAlignment(SwingConstants.RIGHT);
        txtNetTaxableMethod1Calculated.setForeground(new Color(181, 29, 34));
        txtNetTaxableMethod1Calculated.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtNetTaxableMethod1Calculated.setEditable(false);
        txtNetTaxableMethod1Calculated.setColumns(10);
        txtNetTaxableMethod1Calculated.setBounds(541, 43, 146, 27);
        panelNetTaxableMethod1.add(txtNetTaxableMethod1Calculated);

        HBLabel lblNetTaxableMethod1 = new HBLabel("<html><center>Net<br>Taxable</html>");
        lblNetTaxableMethod1.setVerticalAlignment(SwingConstants.BOTTOM);
        // setText replaces the two-line HTML passed to the constructor, so the label shows "Net
        // Taxable" on one line.
        lblNetTaxableMethod1.setText("Net Taxable");
        lblNetTaxableMethod1.setHorizontalAlignment(SwingConstants.CENTER);
        lblNetTaxableMethod1.setFontSize(15);
        lblNetTaxableMethod1.setBounds(541, 19, 146, 20);
        panelNetTaxableMethod1.add(lblNetTaxableMethod1);

        HBLabel lblSalesTaxCollected2 = new HBLabel("Sales Tax Collected");
        lblSalesTaxCollected2.setVerticalAlignment(SwingConstants.BOTTOM);
        lblSalesTaxCollected2.setHorizontalAlignment(SwingConstants.CENTER);
        lblSalesTaxCollected2.setFontSize(15);
        lblSalesTaxCollected2.setBounds(182, 19, 146, 20);
        panelNetTaxableMethod1.add(lblSalesTaxCollected2);

        // Method 2 row, left to right: Sales Tax Collected divided by Total Sales Tax Rate equals
        // Net Taxable. For example, 60.00 / 0.06 = 1000.00.
        HBPanel panelNetTaxableMethod2 = new HBPanel("Method 2 Calculation", true);
        panelNetTaxableMethod2.setBounds(21, 197, 527, 82);
        panelNetTaxableCalculations.add(panelNetTaxableMethod2);
        panelNetTaxableMethod2.setLayout(null);

        HBLabel lblSalesTaxCollected1 = new HBLabel("Sales Tax Collected");
        lblSalesTaxCollected1.setBounds(10, 21, 146, 20);
        panelNetTaxableMethod2.add(lblSalesTaxCollected1);
        lblSalesTaxCollected1.setFontSize(14);
        lblSalesTaxCollected1.setVerticalAlignment(SwingConstants.BOTTOM);
        lblSalesTaxCollected1.setHorizontalAlignment(SwingConstants.CENTER);

        txtSalesTaxCollected1 = new JTextField();
        txtSalesTaxCollected1.setBounds(10, 43, 146, 27);
        panelNetTaxableMethod2.add(txtSalesTaxCollected1);
        txtSalesTaxCollected1.setText("0.0");
        txtSalesTaxCollected1.setHorizontalAlignment(SwingConstants.RIGHT);
        txtSalesTaxCollected1.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtSalesTaxCollected1.setEditable(false);
        txtSalesTaxCollected1.setColumns(10);

        HBLabel lblDivideSign = new HBLabel("/");
        lblDivideSign.setBounds(156, 43, 26, 27);
        panelNetTaxableMethod2.add(lblDivideSign);
        lblDivideSign.setFontSize(30);
        lblDivideSign.setFontColor(Constants.RED);
        lblDivideSign.setVerticalAlignment(SwingConstants.TOP);
        lblDivideSign.setHorizontalAlignment(SwingConstants.CENTER);

        txtNetTaxableMethod2Simple = new JTextField();
        txtNetTaxableMethod2Simple.setBounds(369, 43, 146, 27);
        panelNetTaxableMethod2.add(txtNetTaxableMethod2Simple);
        txtNetTaxableMethod2Simple.setText("0.0");
        txtNetTaxableMethod2Simple.setHorizontalAlignment(SwingConstants.RIGHT);
        txtNetTaxableMethod2Simple.setFont(new Font("Consolas", Font.PLAIN, 25));
        txtNetTaxableMethod2Simple.setEditable(false);
        txtNetTaxableMethod2Simple.setColumns(10);

        HBLabel lblnettaxable = new HBLabel("<html><center>Net<br>Taxable</html>");
        lblnettaxable.setBounds(369, 21, 146, 20);
        panelNetTaxableMethod2.add(lblnettaxable);
        lblnettaxable.setFontSize(14);
        lblnettaxable.setText("Net Taxable");
        lblnettaxable.setVerticalAlignment(SwingConstants.BOTTOM);
        lblnettaxable.setHorizontalAlignment(SwingConstants.CENTER);

        HBLabel lblTaxRate_1 = new HBLabel("Total Sales Tax Rate");
        lblTaxRate_1.setBounds(182, 21, 146, 20);
        panelNetTaxableMethod2.add(lblTaxRate_1);
        lblTaxRate_1.setFontSize(14);
        lblTaxRate_1.setVerticalAlignment(SwingConstants.BOTTOM);
        lblTaxRate_1.setHorizontalAlignment(SwingConstants.CENTER);
        // lblTaxRate is a label, not a text field, so the rate cannot be edited in this dialog
        // either.
        lblTaxRate.setBounds(182, 43, 146, 27);
        panelNetTaxableMethod2.add(lblTaxRate);
        lblTaxRate.setFontSize(25);
        lblTaxRate.setHorizontalAlignment(SwingConstants.CENTER);

        HBLabel lblEqualsSign2 = new HBLabel("=");
        lblEqualsSign2.setBounds(328, 43, 41, 27);
        panelNetTaxableMethod2.add(lblEqualsSign2);
        lblEqualsSign2.setFontSize(30);
        lblEqualsSign2.setFontColor(Constants.RED);
        lblEqualsSign2.setHorizontalAlignment(SwingConstants.CENTER);

        // The Net Taxable Difference label and its value sit on the outer panel at x=740, above
        // the two buttons, not inside either method panel.
        HBLabel lblNetTaxableDifferenceLabel = new HBLabel(true, "Net Taxable<br>Difference");
        lblNetTaxableDifferenceLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        lblNetTaxableDifferenceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lblNetTaxableDifferenceLabel.setFontSize(14);
        lblNetTaxableDifferenceLabel.setBounds(740, 27, 146, 20);
        panelNetTaxableCalculations.add(lblNetTaxableDifferenceLabel);
        lblNetTaxableDifference.setHorizontalAlignment(SwingConstants.CENTER);
        lblNetTaxableDifference.setFontSize(25);
        lblNetTaxableDifference.setBounds(740, 46, 146, 27);
        panelNetTaxableCalculations.add(lblNetTaxableDifference);

        HBButton btnUseMethod1 = new HBButton("Use Method 1");
        // Delegates to method1Clicked, so a subclass can change what Method 1 does without
        // touching the layout.
        btnUseMethod1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                DialogSalesTaxReportingMethodSelector.this.method1Clicked();
            }
        });
        btnUseMethod1.setBounds(724, 116, 162, 72);
        panelNetTaxableCalculations.add(btnUseMethod1);

        HBButton btnUseMethod2 = new HBButton("Use Method 2");
        // Stores the constant exactly as spelled here. Whatever reads the property must compare
        // against the same string.
        btnUseMethod2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                DialogSalesTaxReportingMethodSelector.this.setMethod("SALES_TAX_CALCUATION_METHOD_2");
            }
        });
        btnUseMethod2.setBounds(724, 207, 162, 72);
        panelNetTaxableCalculations.add(btnUseMethod2);
    }

    /**
     * Default Method 1 action. It does not store a method and does not close the dialog. It only
     * shows a message, and subclasses can override it.
     */
    protected void method1Clicked() {
        JOptionPane.showMessageDialog(this, "How did you get in here? Contact Support Immediately.");
    }

    /**
     * Writes the chosen method under the key sales_tax_calculation_method, then closes. The value
     * is stored before close runs, so the choice is kept even though the dialog goes away.
     */
    protected void setMethod(String salesTaxCalcuationMethod) {
        SMoKEProperties.setValue("sales_tax_calculation_method", salesTaxCalcuationMethod);
        super.close();
    }

    /**
     * Hands this dialog to the loader task and shows that task in a progress dialog centred on
     * this one. The task uses the state set before this call, which is why the constructor calls
     * search last.
     */
    protected void search() {
        SalesTaxLoaderTaskForProgressBarForMethodSelector task = new SalesTaxLoaderTaskForProgressBarForMethodSelector(
                this);
        DialogProgressBar d = new DialogProgressBar(this.user, task);

        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Turns the state fields into the period to load. A null frequency gives an interval from now
     * to now. A frequency other than 1 or 2 gives null.
     */
    protected IntervalForPeriod getInterval() {
        if (this.frequencyForSalesTax == null) {
            return new IntervalForPeriod(new DateTime(), new DateTime());
        }

        if (this.frequencyForSalesTax == 1) {
            if (this.annualMode) {
                return new IntervalForPeriod(year);
            } else {
                // Quarterly mode builds its period from getQuarter, which uses the stored quarter
                // number.
                Quarter quarterObject = this.getQuarter();
                return new IntervalForPeriod(quarterObject);
            }
        } else if (this.frequencyForSalesTax == 2) {
            if (this.annualMode) {
                return new IntervalForPeriod(year);
            } else {
                // Monthly mode relies on month holding a month number that setupGUI found. If
                // setupGUI found no match, month is still 0 and is passed through unchanged.
                Month monthObject = Month.getMonth(month, year);
                return new IntervalForPeriod(monthObject);
            }
        }
        return null;
    }

    /**
     * Quarter for the current state. Quarterly mode looks it up by quarter number. Monthly mode
     * takes the quarter that contains the stored month, for example month 5 gives the second
     * quarter of the year. Other frequencies give null, and a null frequency fails on unboxing.
     */
    protected Quarter getQuarter() {
        if (this.frequencyForSalesTax == 1) {
            return Quarter.getQuarterForQuarterNumber(year, quarter);
        } else if (this.frequencyForSalesTax == 2) {
            return Quarter.getQuarterForMonth(year, month);
        }
        return null;
    }

    /**
     * The four table callbacks have empty bodies. They are required by CallbackHBTable, but
     * selection, clicks and drag and drop have no effect here.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
            HBObject selectedCellObject) {
    }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
    }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
    }

    /**
     * Neither id nor newDateTime is read. The method clears the frequency and loads again.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime) {
        // With the frequency null, the next getInterval returns an interval from now to now
        // instead of a month, quarter or year.
        frequencyForSalesTax = null;
        search();
    }
}
