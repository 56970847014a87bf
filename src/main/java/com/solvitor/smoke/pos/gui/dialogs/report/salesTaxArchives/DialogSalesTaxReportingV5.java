/*
 * Builds and drives a Swing dialog that reports sales tax for a chosen month, quarter, year or
 * custom date range, and also shows cash sales against recorded bank deposits. Every period
 * control ends in search(), which asks getInterval() for the period selected by the shared
 * frequencyForSalesTax and annualMode fields. search() then runs a loader task behind a progress
 * dialog that fills the three tables, and copies the task's cash figures into the text fields.
 * Construction must run buildGUI, then setupGUI, then setupTables, then addListeners and finally
 * one search, so that the initial control values are set before any listener exists. The other
 * buttons open helper dialogs, write an HTML export, or save the True/Actual reporting choice to a
 * property.
 */
package com.solvitor.smoke.pos.gui.dialogs.report.salesTaxArchives;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.dateHelpers.Month;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCurrencyWithDescriptionAndPercentage;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.SalesNumbersForPeriod;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCostOfItemsSoldForRangeAndProductTypes;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Uses absolute layout throughout. It answers the three tables' callbacks and the two date panels'
 * change callback, so editing a date switches the dialog into custom range mode.
 */
@SuppressWarnings("unused")
public class DialogSalesTaxReportingV5 extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
    private static final long serialVersionUID = 6357132227738058567L;
    
    /**
     * Opens the dialog on its own, for a user obtained from SystemAccess, and does the full setup
     * and first search because that user is passed to the constructor.
     */
    public static void main(String...args)
    {
        DialogSalesTaxReportingV5 d = new DialogSalesTaxReportingV5(SystemAccess.getKosta());
        d.setVisible(true);
    }
    
    /**
     * Chosen in setupGUI from the frequency ("Monthly" or "Quarterly Sales Tax Reporting"), set as
     * the window title, and used as the prefix when math() appends a number to the title.
     */
    private String TITLE = "";
    /**
     * Shown by showExplanantion(); the placeholder tag is replaced with the system name in the
     * constructor, and only when a user is given.
     */
    private String EXPLANATION = "When calculating Sales Tax, <SYSTEM_NAME> calculates the amount of tax for each transaction line item instead of doing it on the overall transaction. "
            + "This allows a very fine-tuned amount of calculation on the tax. Given that different items have Sales Tax and others might not, this also prevents any rounding "
            + "issues that could happen. In addition, if the tax calculated is 3.1 cents, we will always round up to the next penny, so 4 cents. This happens rarely, but "
            + "ultimately it happens. Every POS system has a method of handling this, and we decided to implement the most granular solution, but then also provide you with "
            + "both numbers so that you can make your own decision of which number you would like to use.<br><br>"
            + "After all the transactions are done, we can go back and look at the sales from a very high level and calculate the overall tax at that time. The first step is to "
            + "figure out the 'True Net Taxable' Sales. This is a calculation of all the items you sold that would receive this tax. Taking that number, we can apply the tax "
            + "amount to the overall total. This removes all the rounding that occurs at the time of the transaction. The result is the 'True Tax Amount'.<br><br>"
            + "That said, we did collect a different amount. This number is shown in the 'Actual Collected Tax Amount' column. Then working backwards, we can figure out what the "
            + "number is that you would need to report to your tax agency for them to come up with the same number that we calculated. That is the 'Net Taxable to Report for "
            + "Collected Tax'.<br><br>"
            + "Finally, the difference between the 'True Net Taxable Sales' and 'Net Taxable to Report for Collected Tax' is shown in the last column, 'Over/Under Collected Amount'. Some states "
            + "require you to report this as well.<br><br>"
            + "You can pick how you want to pay taxes for your store. It is suggested to show your accountant your tax calculations as well as this explanation to get advice on which "
            + "to choose. Whichever you choose to use, can be selected in the 'Net Taxable Sales Reporting' panel. This will highlight the columns in GREEN, and then also only show "
            + "those numbers when using the 'Simple View'. The 'Simple View' is the window your employees will see when they check the Sales Tax screen. Only the owners receive all "
            + "this data.";
    private Integer frequencyForSalesTax = null; //1 = quarterly, 2 = monthly, null = custom date range
    private boolean annualMode = false; //this tracks if we are viewing 12 months at a time or one month at a time. This applies to both monthly and quarterly.
    /**
     * Root pane with a null layout; every child is placed with setBounds in buildGUI.
     */
    private final HBPanel contentPanel = new HBPanel(new Object());
    /**
     * Gets its year list model only in quarterly mode (setupGUI); the editor text field is made
     * non-editable, so the year changes only through the arrows.
     */
    private JSpinner spinnerYearQuarterly = new JSpinner();
    private HBButtonGroupForRadioButton groupQuarters = new HBButtonGroupForRadioButton();
    private HBRadioButton btnQ1 = new HBRadioButton("Quarter 1");
    private HBRadioButton btnQ2 = new HBRadioButton("Quarter 2");
    private HBRadioButton btnQ3 = new HBRadioButton("Quarter 3");
    private HBRadioButton btnQ4 = new HBRadioButton("Quarter 4");
    /**
     * Gets its year list model only in monthly mode. Its values are Strings, which is why
     * getInterval and getQuarter parse getValue().toString().
     */
    private JSpinner spinnerYearMonthly = new JSpinner();
    private JComboBox<Month> cboMonth = new JComboBox<Month>();
    private HBLabel lblMonth = new HBLabel("Month");
    private final JScrollPane scrollPaneBankDeposits = new JScrollPane();
    /**
     * Built in setupTables, not at field initialisation, because its metadata needs the user and
     * this dialog as callback.
     */
    private HBTable tableBankDeposits;
    /**
     * The three cash fields are read-only displays. search() overwrites them with the loaded cash
     * sales, bank deposits and amount still to deposit.
     */
    private JTextField txtCashNeedToDeposit;
    private JTextField txtDepositedCash;
    private JTextField txtSalesCash;
    private HBPanel pCash = new HBPanel(0);
    private HBButton btnOtherTaxes = new HBButton("Pay Other Special Taxes");
    private HBLabel lblCopySalesTaxNote = new HBLabel();
    private HBPanel panelMonthly = new HBPanel("Monthly Sales Tax", true, true);
    private HBPanel panelQuarterly = new HBPanel("Quarterly Sales Tax", true, true);
    /**
     * The annual and period buttons come in pairs per panel, and exactly one button of each pair
     * is enabled at a time. The period buttons' captions are replaced with "View Monthly" and
     * "View Quarterly" in buildGUI.
     */
    private HBButton btnViewAnnualMonthly = new HBButton("View Annual Report");
    private HBButton btnViewMonthly = new HBButton("View Annual Report");
    private HBButton btnViewAnnualQuarterly = new HBButton("View Annual Report");
    private HBButton btnViewQuarterly = new HBButton("View Annual Report");
    /**
     * Custom range start and end pickers. They are editable only on a dev station (buildGUI), and
     * a change reports back through datesWereChanged.
     */
    private PanelDateComponent panelDateStart = new PanelDateComponent(1, (DateTime)null, true, true, false);
    private PanelDateComponent panelDateEnd = new PanelDateComponent(2, (DateTime)null, true, true, true);
    /**
     * Loaded by the search task together with tableCalculations and tableBankDeposits;
     * updateAllRows on it repaints the reporting column highlight.
     */
    private HBTable tableSalesTax;
    private HBTable tableCalculations;
    /**
     * Button ids are set in setupGUI: True is 0 and Actual is 1. These ids are what the reporting
     * property stores.
     */
    private HBRadioButton rdReportingActual = new HBRadioButton("Use Actual Numbers For Reporting");
    private HBRadioButton rdReportingTrue = new HBRadioButton("Use True Numbers for Reporting");
    private HBButtonGroupForRadioButton groupReporting = new HBButtonGroupForRadioButton();
    private JScrollPane spSalesTax = new JScrollPane();
    private JScrollPane spPaymentsToNetSales = new JScrollPane();
    
    /**
     * Opens in monthly mode on the current month.
     */
    public DialogSalesTaxReportingV5(HBUser user)
    {
        this(user, null, null);
    }
    
    /**
     * A non-null monthToLoad opens that month. Otherwise a non-null quarterToLoad opens that
     * quarter. With both null the current month is shown. With a null user only the empty layout
     * is built: no tables, listeners or data load.
     */
    public DialogSalesTaxReportingV5(HBUser user, Month monthToLoad, Quarter quarterToLoad)
    {
        super(user);
        // Monthly is the default; setupGUI switches it to 1 when only a quarter is passed.
        this.frequencyForSalesTax = 2;
        buildGUI();
        if(user != null)
        {
            // replaceAll takes a regular expression, but the tag contains no regex metacharacters,
            // so it matches literally.
            this.EXPLANATION = this.EXPLANATION.replaceAll("<SYSTEM_NAME>", SMoKEMetaData.getSystemName());
            // Order matters: setupGUI sets the spinners, combo and radio selection before
            // addListeners, so those initial changes do not each fire search(). The listeners are
            // added after setupTables because netTaxableSalesReportingChanged needs tableSalesTax.
            setupGUI(monthToLoad, quarterToLoad);
            setupTables();
            addListeners();
            
            //fill in missing product types on transaction line items
            SmokeUtils.getDB().executeUpdateOrDelete("update transactionlineitem set producttypeid = (select producttype from cigar where id = transactionlineitem.itemid) where producttypeid is null");
            
            // One explicit load after the listeners exist. It runs after the product type backfill
            // so the loaded figures see the filled-in product types.
            search();
        }
    }
    
    /**
     * Each table is built from its type's metadata with this dialog as callback and placed into
     * its scroll pane created in buildGUI.
     */
    private void setupTables()
    {
        this.tableBankDeposits = new HBTable(CashHandlingEntry.getMetaData(user, this, CashHandlingEntry.MDI_BASIC));
        this.scrollPaneBankDeposits.setViewportView(this.tableBankDeposits);
        
        this.tableSalesTax = new HBTable(TaxNumbers.getMetaData(user, this, TaxNumbers.MDI_DOUG));
        this.spSalesTax.setViewportView(this.tableSalesTax);
        
        this.tableCalculations = new HBTable(HBCurrencyWithDescriptionAndPercentage.getMetaData(user, this, HBCurrencyWithDescriptionAndPercentage.MDI_BASIC));
        this.spPaymentsToNetSales.setViewportView(this.tableCalculations);
    }
    
    private void addListeners()
    {
        // Every period control reloads through search(): the year spinners, the month combo and
        // every quarter radio button. There is no debounce, so each arrow click on a spinner runs
        // a full load.
        this.spinnerYearMonthly.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                search();
            }
        });
        this.cboMonth.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                search();
            }
        });
        this.spinnerYearQuarterly.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent arg0)
            {
                search();
            }
        });
        this.groupQuarters.addActionListenerToAll(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                search();
            }
        });
        // Changing True vs Actual does not reload data. It only saves the choice and repaints the
        // sales tax table.
        this.groupReporting.addActionListenerToAll(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                netTaxableSalesReportingChanged();
            }
        });
    }
    
    /**
     * Adds the quarter buttons to their group, builds the year list, picks the period to preselect
     * from the arguments or the current date, and shows the monthly or quarterly panel. It then
     * restores the True/Actual choice from properties.
     */
    private void setupGUI(Month monthToLoad, Quarter quarterToLoad)
    {
        //Quarters
        this.groupQuarters.add(this.btnQ1);
        this.groupQuarters.add(this.btnQ2);
        this.groupQuarters.add(this.btnQ3);
        this.groupQuarters.add(this.btnQ4);
        
        // The year list runs from the first year with sales through the current year inclusive.
        // For example, a first sales year three years back gives four entries, the newest last.
        int firstYear = SmokeUtils.getFirstYearOfSales();
        int lastYear = new DateTime().getYear();
        ArrayList<String> years = new ArrayList<String>();
        for(int y = firstYear; y <= lastYear; y++) { years.add(String.valueOf(y)); }
        // SpinnerListModel is given a String array, so the list is copied into one.
        String[] yearsArray = new String[years.size()];
        int count = 0;
        for(String y : years) { yearsArray[count++] = y; }
        
        DateTime now = new DateTime();        
        // Formatted with the same month format used to compare against Month.getMonth() below, so
        // the match is by formatted month name.
        String currentMonth = Constants.TIME_FORMAT_MONTH.format(now.getMillis());
        int year = now.getYear();
        int quarter = Quarter.getQuarterNumberForDate(now);
        
        if(monthToLoad != null)
        {
            // A requested month forces monthly mode and takes both its month and year; the quarter
            // stays the current one but is unused in monthly mode.
            this.frequencyForSalesTax = 2;
            currentMonth = Constants.TIME_FORMAT_MONTH.format(monthToLoad.getInterval().getStartMillis());
            year = monthToLoad.getInterval().getStart().getYear();
        }
        else if(quarterToLoad != null)
        {
            // A requested quarter is applied only when no month was given, because monthToLoad is
            // checked first.
            this.frequencyForSalesTax = 1;
            year = quarterToLoad.getInterval().getStart().getYear();
            quarter = quarterToLoad.getQuarter();
        }
        
        if(this.frequencyForSalesTax.intValue() == 1)
        {
            this.panelQuarterly.setVisible(true);
            this.panelMonthly.setVisible(false);
            this.TITLE = "Quarterly Sales Tax Reporting";
            
            // The year is set as a String to match the list elements. A year outside the list,
            // such as one before the first sales year, would be rejected by the model.
            this.spinnerYearQuarterly.setModel(new SpinnerListModel(yearsArray));
            String yearQuarterly = String.valueOf(year);
            this.spinnerYearQuarterly.setValue(yearQuarterly);
            
            //This selects the quarter dynamically
            if(quarter == 1) { this.btnQ1.setSelected(true); }
            else if(quarter == 2) { this.btnQ2.setSelected(true); }
            else if(quarter == 3) { this.btnQ3.setSelected(true); }
            else if(quarter == 4) { this.btnQ4.setSelected(true); }
            
        }
        else if(this.frequencyForSalesTax.intValue() == 2)
        {
            this.panelQuarterly.setVisible(false);
            this.panelMonthly.setVisible(true);
            
            this.TITLE = "Monthly Sales Tax Reporting";
            
            // Stays 0 (the first month) when no month matches currentMonth.
            int monthToSelect = 0;
            for(Month m : Month.getMonths())
            {
                this.cboMonth.addItem(m);
                // The combo index is month number minus one, so month 3 selects index 2, assuming
                // getMonths lists the months in calendar order.
                if(m.getMonth().equals(currentMonth)) { monthToSelect = m.getMonthNum() - 1; }
            }
            
            this.spinnerYearMonthly.setModel(new SpinnerListModel(yearsArray));
            this.spinnerYearMonthly.setValue(String.valueOf(year));
            // The combo is filled only in this branch, so in quarterly mode it stays empty.
            this.cboMonth.setSelectedIndex(monthToSelect);
        }
        
        // Net Taxable Sales Reporting
        this.setTitle(this.TITLE);
        // Actual is selected first as a default; the stored property value below can replace it.
        this.rdReportingActual.setSelected(true);
        this.rdReportingTrue.setId(0);
        this.rdReportingActual.setId(1);
        this.groupReporting.add(this.rdReportingActual);
        this.groupReporting.add(this.rdReportingTrue);
        
        // A missing property counts as true, so by default Actual is selected.
        boolean useActual = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS");
        // toInteger maps true to 1 and false to 0, which matches the ids above: true selects
        // Actual (id 1) and false selects True (id 0).
        int select = BooleanUtils.toInteger(useActual);
        // Runs before addListeners, so restoring the choice does not write the property back.
        this.groupReporting.setSelectedButtonId(select, true);
    }
    
    /**
     * Saves the selected button id (0 for True, 1 for Actual) under the same property that
     * setupGUI reads, so the choice persists for later openings.
     */
    private void netTaxableSalesReportingChanged()
    {
        SMoKEProperties.setValue("PROPERTY_SALES_TAX_NET_TAXABLE_USE_ACTUAL_NUMBERS", this.groupReporting.getSelectedButtonId());
        this.tableSalesTax.updateAllRows(); //This repaints the table and highlights the column
    }

    /**
     * Lays out every component with absolute bounds and wires each button to its handler. The
     * period, reporting and table listeners are added later in addListeners.
     */
    private void buildGUI()
    {
        this.setBounds(1, 1, 1462, 975);
        this.contentPanel.setLayout(null);
        setContentPane(this.contentPanel);
        
        HBPanel panelDate = new HBPanel(0);
        panelDate.setBounds(15, 41, 396, 194);
        this.contentPanel.add(panelDate);
        panelDate.setLayout(null);
        
        this.panelMonthly.setBounds(0, 0, 396, 186);
        panelDate.add(this.panelMonthly);
        this.panelMonthly.setLayout(null);
        
        HBLabel lblYearMonthly = new HBLabel("Year");
        lblYearMonthly.setHorizontalAlignment(SwingConstants.RIGHT);
        lblYearMonthly.setBounds(10, 19, 46, 21);
        this.panelMonthly.add(lblYearMonthly);
        
        this.spinnerYearMonthly.setFont(new Font("Consolas", Font.PLAIN, 25));
        this.spinnerYearMonthly.setBounds(64, 19, 117, 42);
        this.panelMonthly.add(this.spinnerYearMonthly);
        ((DefaultEditor)this.spinnerYearMonthly.getEditor()).getTextField().setEditable(false);
        
        this.lblMonth.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lblMonth.setBounds(10, 71, 46, 21);
        this.panelMonthly.add(this.lblMonth);
        
        this.cboMonth.setFont(new Font("Consolas", Font.PLAIN, 25));
        this.cboMonth.setBounds(64, 72, 268, 55);
        this.panelMonthly.add(this.cboMonth);
        
        // Switches to the whole year in the spinner. Disabling the month combo and this button
        // shows that the month is ignored while annualMode is set.
        this.btnViewAnnualMonthly.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cboMonth.setEnabled(false);
                btnViewAnnualMonthly.setEnabled(false);
                btnViewMonthly.setEnabled(true);
                // annualMode is shared by both panels; getInterval uses it to return the whole
                // year instead of the month or quarter.
                annualMode = true;
                search();
            }
        });
        this.btnViewAnnualMonthly.setFontSize(18);
        this.btnViewAnnualMonthly.setBounds(148, 138, 184, 37);
        this.panelMonthly.add(this.btnViewAnnualMonthly);
        
        // Returns to a single month: it re-enables the combo and flips which button of the pair is
        // enabled, then reloads.
        this.btnViewMonthly.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cboMonth.setEnabled(true);
                btnViewAnnualMonthly.setEnabled(true);
                btnViewMonthly.setEnabled(false);
                annualMode = false;
                search();
            }
        });
        // Starts disabled because the dialog opens in single period mode.
        this.btnViewMonthly.setEnabled(false);
        this.btnViewMonthly.setText("View Monthly");
        this.btnViewMonthly.setFontSize(18);
        this.btnViewMonthly.setBounds(10, 138, 128, 37);
        this.panelMonthly.add(this.btnViewMonthly);
        
        this.panelQuarterly.setBounds(0, 0, 386, 186);
        panelDate.add(this.panelQuarterly);
        this.panelQuarterly.setLayout(null);
        
        HBLabel lblYear = new HBLabel("Year");
        lblYear.setBounds(10, 23, 46, 21);
        this.panelQuarterly.add(lblYear);
        
        this.spinnerYearQuarterly.setFont(new Font("Consolas", Font.PLAIN, 25));
        this.spinnerYearQuarterly.setBounds(49, 22, 117, 42);
        this.panelQuarterly.add(this.spinnerYearQuarterly);
        
        this.btnQ1.setBounds(49, 71, 101, 25);
        this.panelQuarterly.add(this.btnQ1);
        this.btnQ2.setBounds(49, 101, 101, 25);
        this.panelQuarterly.add(this.btnQ2);
        this.btnQ3.setBounds(181, 71, 101, 25);
        this.panelQuarterly.add(this.btnQ3);
        this.btnQ4.setBounds(181, 101, 101, 25);
        this.panelQuarterly.add(this.btnQ4);
        
        // Quarterly counterpart of the annual toggle: it disables all four quarter buttons so the
        // selected quarter cannot change while the year is shown.
        this.btnViewAnnualQuarterly.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                btnQ1.setEnabled(false);
                btnQ2.setEnabled(false);
                btnQ3.setEnabled(false);
                btnQ4.setEnabled(false);
                btnViewAnnualQuarterly.setEnabled(false);
                btnViewQuarterly.setEnabled(true);
                annualMode = true;
                search();
            }
        });
        this.btnViewAnnualQuarterly.setFontSize(18);
        this.btnViewAnnualQuarterly.setBounds(148, 129, 184, 46);
        this.panelQuarterly.add(this.btnViewAnnualQuarterly);
        
        // Re-enables the quarter buttons and reloads for the selected quarter.
        this.btnViewQuarterly.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                btnQ1.setEnabled(true);
                btnQ2.setEnabled(true);
                btnQ3.setEnabled(true);
                btnQ4.setEnabled(true);
                btnViewAnnualQuarterly.setEnabled(true);
                btnViewQuarterly.setEnabled(false);
                annualMode = false;
                search();
            }
        });
        this.btnViewQuarterly.setText("View Quarterly");
        this.btnViewQuarterly.setFontSize(18);
        this.btnViewQuarterly.setEnabled(false);
        this.btnViewQuarterly.setBounds(10, 129, 128, 46);
        this.panelQuarterly.add(this.btnViewQuarterly);
        ((DefaultEditor)this.spinnerYearQuarterly.getEditor()).getTextField().setEditable(false);
        
        // Despite the name, this button closes the dialog through close().
        HBButton okButton = new HBButton("Close");
        okButton.setBounds(1146, 852, 278, 62);
        this.contentPanel.add(okButton);
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                close();
            }
        });
        okButton.setActionCommand("OK");
        
        this.btnOtherTaxes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                payOtherTaxes();
            }
        });
        this.btnOtherTaxes.setBounds(1099, 51, 325, 62);
        this.contentPanel.add(this.btnOtherTaxes);
        
        // Shows cash sales minus deposited cash equals cash still to deposit, plus the deposits
        // table. The note below says these figures are for display only.
        HBPanel panelCashDeposited = new HBPanel("Cash Deposits For Period", true, true);
        panelCashDeposited.setBounds(15, 237, 627, 185);
        this.contentPanel.add(panelCashDeposited);
        panelCashDeposited.setLayout(null);
        
        this.pCash.setBounds(10, 18, 392, 104);
        panelCashDeposited.add(this.pCash);
        this.pCash.setLayout(null);
        
        HBLabel lblCashSales = new HBLabel("Cash Sales");
        lblCashSales.setHorizontalAlignment(SwingConstants.CENTER);
        lblCashSales.setBounds(10, 6, 102, 17);
        this.pCash.add(lblCashSales);
        
        HBLabel lblDepositedCash = new HBLabel("Deposited Cash");
        lblDepositedCash.setHorizontalAlignment(SwingConstants.CENTER);
        lblDepositedCash.setBounds(138, 6, 102, 17);
        this.pCash.add(lblDepositedCash);
        
        HBLabel lblNeedToDeposit = new HBLabel("Need to Deposit");
        lblNeedToDeposit.setHorizontalAlignment(SwingConstants.CENTER);
        lblNeedToDeposit.setBounds(281, 6, 102, 17);
        this.pCash.add(lblNeedToDeposit);
        
        // All three cash fields start at "0.0" and show raw double text from String.valueOf once
        // search() has run.
        this.txtCashNeedToDeposit = new JTextField();
        this.txtCashNeedToDeposit.setHorizontalAlignment(SwingConstants.RIGHT);
        this.txtCashNeedToDeposit.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.txtCashNeedToDeposit.setText("0.0");
        this.txtCashNeedToDeposit.setEditable(false);
        this.txtCashNeedToDeposit.setColumns(10);
        this.txtCashNeedToDeposit.setBounds(281, 28, 102, 28);
        this.pCash.add(this.txtCashNeedToDeposit);
        
        this.txtDepositedCash = new JTextField();
        this.txtDepositedCash.setHorizontalAlignment(SwingConstants.RIGHT);
        this.txtDepositedCash.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.txtDepositedCash.setText("0.0");
        this.txtDepositedCash.setEditable(false);
        this.txtDepositedCash.setColumns(10);
        this.txtDepositedCash.setBounds(138, 28, 102, 28);
        this.pCash.add(this.txtDepositedCash);
        
        this.txtSalesCash = new JTextField();
        this.txtSalesCash.setHorizontalAlignment(SwingConstants.RIGHT);
        this.txtSalesCash.setFont(new Font("Tahoma", Font.PLAIN, 18));
        this.txtSalesCash.setText("0.0");
        this.txtSalesCash.setEditable(false);
        this.txtSalesCash.setColumns(10);
        this.txtSalesCash.setBounds(10, 28, 102, 28);
        this.pCash.add(this.txtSalesCash);
        
        HBLabel lblMinus = new HBLabel("-");
        lblMinus.setFontSize(30);
        lblMinus.setHorizontalAlignment(SwingConstants.CENTER);
        lblMinus.setFontColor(new Color(181, 29, 34));
        lblMinus.setBounds(112, 28, 26, 28);
        this.pCash.add(lblMinus);
        
        HBLabel lblEquals = new HBLabel("=");
        lblEquals.setFontSize(30);
        lblEquals.setHorizontalAlignment(SwingConstants.CENTER);
        lblEquals.setFontColor(new Color(181, 29, 34));
        lblEquals.setBounds(240, 28, 41, 28);
        this.pCash.add(lblEquals);
        
        // Records a deposit for the current interval, then reloads so the deposit table and cash
        // fields update.
        HBButton btnRecordDeposit = new HBButton("Record Deposit");
        btnRecordDeposit.setBounds(10, 67, 373, 38);
        this.pCash.add(btnRecordDeposit);
        btnRecordDeposit.setFontSize(18);
        btnRecordDeposit.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                recordBankDeposit();
            }
        });
        
        HBLabel lblCashDepositsNote = new HBLabel("<html>NOTE: This panel is just to show you the cash you recorded deposited to the bank. This should not be used in any calculations " + 
                "for determining your Sales Tax owed.");
        lblCashDepositsNote.setVerticalAlignment(SwingConstants.TOP);
        lblCashDepositsNote.setBounds(20, 129, 374, 45);
        panelCashDeposited.add(lblCashDepositsNote);
        lblCashDepositsNote.setHorizontalAlignment(SwingConstants.LEFT);
        lblCashDepositsNote.setFontColor(Constants.YELLOW);
        lblCashDepositsNote.setFontSize(12);
        
        this.scrollPaneBankDeposits.setBounds(404, 29, 212, 145);
        panelCashDeposited.add(this.scrollPaneBankDeposits);
        
        // Placed and styled here, but its text is not set anywhere in this file.
        this.lblCopySalesTaxNote.setBounds(15, 852, 617, 55);
        this.contentPanel.add(this.lblCopySalesTaxNote);
        this.lblCopySalesTaxNote.setVerticalAlignment(SwingConstants.BOTTOM);
        this.lblCopySalesTaxNote.setHorizontalAlignment(SwingConstants.CENTER);
        this.lblCopySalesTaxNote.setFontSize(15);
        
        HBPanel panelSalesTaxCollected = new HBPanel("Sales Tax Collected", true, true);
        panelSalesTaxCollected.setLayout(null);
        panelSalesTaxCollected.setBounds(15, 647, 1409, 194);
        this.contentPanel.add(panelSalesTaxCollected);
        this.spSalesTax.setBounds(18, 22, 1381, 160);
        panelSalesTaxCollected.add(this.spSalesTax);
        
        this.panelDateStart.setBounds(421, 41, 221, 55);
        this.contentPanel.add(this.panelDateStart);
        this.panelDateEnd.setBounds(421, 101, 221, 55);
        this.contentPanel.add(this.panelDateEnd);
        
        // The custom date pickers can be adjusted only when Utils reports a dev station, so on
        // other stations datesWereChanged is not reached by editing them.
        this.panelDateStart.setAdjustable(Utils.isThisStationDev());
        this.panelDateEnd.setAdjustable(Utils.isThisStationDev());
        
        // Registering this dialog means any date edit calls datesWereChanged and switches to
        // custom range mode.
        this.panelDateStart.setCallback(this);
        this.panelDateEnd.setCallback(this);
        
        HBButton btnViewTransactionsForSelectedPeriod = new HBButton("View Transactions<br>for Selected Period");
        btnViewTransactionsForSelectedPeriod.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                viewAllTransactions();
            }
        });
        btnViewTransactionsForSelectedPeriod.setFontSize(18);
        btnViewTransactionsForSelectedPeriod.setBounds(425, 164, 213, 62);
        this.contentPanel.add(btnViewTransactionsForSelectedPeriod);
        
        HBButton btnExport = new HBButton("Export");
        btnExport.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                salesTaxExport();
            }
        });
        btnExport.setBounds(1099, 124, 325, 62);
        this.contentPanel.add(btnExport);
        
        // An empty label that opens math() only on a double click.
        HBLabel lblMathTrigger = new HBLabel("");
        lblMathTrigger.addMouseListener(new MouseListener()
        {
            @Override public void mouseReleased(MouseEvent e) { }
            @Override public void mousePressed(MouseEvent e) { }
            @Override public void mouseExited(MouseEvent e) { }
            @Override public void mouseEntered(MouseEvent e) { }
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2) { math(); }
            }
        });
        lblMathTrigger.setBounds(1700, 0, 9, 12);
        this.contentPanel.add(lblMathTrigger);
        
        HBLabel lblSalesTaxIs = new HBLabel("SALES TAX IS A WORK IN PROGRESS AND NOT COMPLETE. CHECK YOUR BANK STATEMENT AND ACCOUNTANT TO ENSURE YOU ARE PAYING PROPER AMOUNTS.");
        lblSalesTaxIs.setFont(new Font("Tahoma", Font.BOLD, 14));
        lblSalesTaxIs.setFontSize(16);
        lblSalesTaxIs.setFontColor(Color.RED);
        lblSalesTaxIs.setHorizontalAlignment(SwingConstants.CENTER);
        lblSalesTaxIs.setBounds(21, 11, 1327, 29);
        this.contentPanel.add(lblSalesTaxIs);
        
        HBPanel panelCalculations = new HBPanel("Calculations", true, true);
        panelCalculations.setLayout(null);
        panelCalculations.setBounds(652, 41, 437, 595);
        this.contentPanel.add(panelCalculations);
        this.spPaymentsToNetSales.setBounds(18, 22, 405, 560);
        panelCalculations.add(this.spPaymentsToNetSales);
        
        HBPanel panelNetTaxableReporting = new HBPanel("Net Taxable Sales Reporting", true, true);
        panelNetTaxableReporting.setLayout(null);
        panelNetTaxableReporting.setBounds(15, 433, 627, 203);
        this.contentPanel.add(panelNetTaxableReporting);
        this.rdReportingActual.setBounds(21, 20, 265, 23);
        panelNetTaxableReporting.add(this.rdReportingActual);
        this.rdReportingTrue.setBounds(21, 44, 265, 23);
        panelNetTaxableReporting.add(this.rdReportingTrue);
        
        // Created with the "Close" caption, but setText below replaces it and the handler opens
        // the simple view.
        HBButton btnViewSimpleView = new HBButton("Close");
        btnViewSimpleView.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                viewSimpleView();
            }
        });
        btnViewSimpleView.setText("View Simple View");
        btnViewSimpleView.setActionCommand("OK");
        btnViewSimpleView.setBounds(292, 20, 314, 35);
        panelNetTaxableReporting.add(btnViewSimpleView);
        
        HBButton btnWhatIsTrueVsActual = new HBButton("What is TRUE vs ACTUAL?");
        btnWhatIsTrueVsActual.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showExplanantion();
            }
        });
        btnWhatIsTrueVsActual.setBounds(21, 67, 585, 49);
        panelNetTaxableReporting.add(btnWhatIsTrueVsActual);
        
        HBLabel lblSimpleViewNote = new HBLabel("<html>NOTE: Any user that is NOT an Admin User will see the Simple View for Sales Tax. Your selection of True or Actual Net Taxable Numbers "
                + "are the numbers displayed in the Simple View.");
        lblSimpleViewNote.setVerticalAlignment(SwingConstants.TOP);
        lblSimpleViewNote.setHorizontalAlignment(SwingConstants.LEFT);
        lblSimpleViewNote.setFontSize(20);
        lblSimpleViewNote.setFontColor(new Color(229, 218, 61));
        lblSimpleViewNote.setBounds(21, 123, 585, 75);
        panelNetTaxableReporting.add(lblSimpleViewNote);
        
        HBButton btnViewTaxRules = new HBButton("View<br>Tax Rules");
        btnViewTaxRules.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                viewTaxRules();
            }
        });
        btnViewTaxRules.setBounds(923, 852, 213, 62);
        this.contentPanel.add(btnViewTaxRules);
    }

    /**
     * Builds the tax rules text from fixed lines separated by CRLF with blank lines between them,
     * and shows it in a text dialog centred on this one.
     */
    protected void viewTaxRules()
    {
        String s = "";
        s += "- Tax is calculated at the transaction line item and rounded up at the transaction line item. Once rounded, each line is added up to calculate the total.\r\n";
        s += "\r\n";
        s += "- All tax amounts are rounded up if they are over a 100th of a penny. For example, if the tax amount is a total of $2.0301, that gets rounded up to the next penny, so it would be $2.04.\r\n";
        s += "\r\n";
        s += "- A transaction with a partial comp does not get a tax exemption, not even for the portion of the partial comp.\r\n";
        s += "\r\n";
        s += "- Transactions that are FULLY comped are exempt from tax.\r\n";
        s += "\r\n";
        s += "- When a 'Customer Discount' is added it's own line, it is removed from the Gross Sales for that transaction, which means there is no payment. Given that, they are not in these calculations "+
                "since we start our calculations with the total payments received. Coupons are handled the exact same way.\r\n";
        s += "\r\n";
        DialogTextInput d = new DialogTextInput(user, "TAX RULES", "TAX RULES", s, false, false, false, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }

    /**
     * Shows EXPLANATION, with the system name already filled in by the constructor when a user was
     * given.
     */
    protected void showExplanantion()
    {
        DialogTextInput d2 = new DialogTextInput(user, "Sales Tax - True vs. Actual Explanation", "Sales Tax<br>True vs. Actual Explanation", EXPLANATION, false, false, false, null);
        d2.setLocationRelativeTo(this);
        d2.setVisible(true);
    }

    /**
     * Opens the simple view dialog with the month of the current interval and no quarter.
     */
    private void viewSimpleView()
    {
        IntervalForPeriod ifp = getInterval();
        DialogSalesTaxReportingV4Simple d = new DialogSalesTaxReportingV4Simple(user, ifp.getMonth(), null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
    
    /**
     * Opens the transactions for the current interval, and after that dialog's setVisible returns
     * it reloads the tables and cash figures.
     */
    private void viewAllTransactions()
    {
        IntervalForPeriod ifp = getInterval();
        DialogTransactions d = new DialogTransactions(user, ifp.getStart(), ifp.getEnd());
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        this.search();
    }
    
    /**
     * Passes the current interval to SmokeUtils.depositCashSales, then reloads so the new deposit
     * shows in the table and in the cash fields.
     */
    private void recordBankDeposit()
    {
        IntervalForPeriod ifp = getInterval();
        SmokeUtils.depositCashSales(user, this, ifp, null);
        search();
    }

    /**
     * The wait cursor stays on while the cost-of-items dialog is built and shown, and is restored
     * once its setVisible returns.
     */
    private void payOtherTaxes()
    {
        Utils.setWaitCursor(this);
        DialogCostOfItemsSoldForRangeAndProductTypes d = new DialogCostOfItemsSoldForRangeAndProductTypes(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Utils.setDefaultCursor(this);
    }
    
    /**
     * close() is the handler wired to the Close button.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void close()
    {
        this.dispose();
        this.setVisible(false);
    }
    
    /**
     * The loader task receives the interval and the three tables, which it fills. The progress
     * dialog runs it, and the cash fields are read from the task's SalesNumbersForPeriod once
     * setVisible returns.
     */
    private void search()
    {
        TaskSalesTaxLoaderTaskForProgressBarV4 task = new TaskSalesTaxLoaderTaskForProgressBarV4(true, getInterval(), this.tableCalculations, this.tableSalesTax, this.tableBankDeposits);
        DialogProgressBar d = new DialogProgressBar(this.user, task);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        
        SalesNumbersForPeriod snfp = task.getSalesNumbersForPeriod();
        this.txtCashNeedToDeposit.setText(String.valueOf(snfp.getCashNeedToDeposit()));
        this.txtDepositedCash.setText(String.valueOf(snfp.getCashTotalBankDeposits()));
        this.txtSalesCash.setText(String.valueOf(snfp.getCash()));
    }
    
    /**
     * Prompts for a number p in a small dialog. If one is entered, it tries to show gross times
     * p/100, rounded, after TITLE in the window title.
     */
    private void math()
    {
        DialogDoubleInput d = new DialogDoubleInput(this.user, "ERR", null, 0, 0.0, null);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Double p = d.getInputtedDouble();
        if(p != null)
        {
            String s = "";
            try
            {
                double gross = Double.parseDouble(s);
                gross = Utils.round(gross * (p / 100));
                this.setTitle(this.TITLE + " " + Utils.formatNumberWithCommas(gross));
            }
            catch(NumberFormatException e) { }
        }
    }

    /**
     * Writes an HTML report of the current interval with one row per day, a bold totals row and a
     * creation time stamp. It saves the report under ./data/reports and opens it with the system's
     * default program.
     */
    private void salesTaxExport()
    {
        Utils.setWaitCursor(this);
        IntervalForPeriod ifp = getInterval();
        // day advances one day per row and the loop stops at end.
        DateTime day = ifp.getStart();
        DateTime end = ifp.getEnd();
        
        HTMLEmail html = new HTMLEmail();
        Store s = SmokeUtils.getStore();
        html.addLine(s.getName(), 0, false, null, null);
        html.addLine(s.getStreetAddress(), 0, false, null, null);
        html.addLine(s.getCityState() + " " + s.getZip(), 0, false, null, null);
        html.addLineBreak();
        html.addLineBreak();
        html.addLine("Sales Tax Reporting", 0, false, null, null);
        html.addLine(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getStart().getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format(ifp.getEnd().getMillis()), 0, false, null, null);
        html.addLineBreak();
        html.addLineBreak();
        html.addLineBreak();
        // The header, width and alignment lists are parallel, one entry per column, in the order
        // Date, Transaction Count, Sales, Sales Tax Collected.
        LinkedList<String> header = new LinkedList<String>();
        LinkedList<Integer> columnWidths = new LinkedList<Integer>();
        LinkedList<Integer> columnAlignments = new LinkedList<Integer>();
        header.add("Date");
        header.add("Transaction Count");
        header.add("Sales");
        header.add("Sales Tax Collected");
        columnWidths.add(200);
        columnWidths.add(200);
        columnWidths.add(200);
        columnWidths.add(200);
        columnAlignments.add(2); //Date
        columnAlignments.add(0); //Transaction Count
        columnAlignments.add(4); //Sales
        columnAlignments.add(4); //Sales Tax Collected
        HTMLTable t = new HTMLTable(header, columnWidths, columnAlignments);
        // Running totals for the bold last row; they are summed from the same daily numbers that
        // the rows show.
        int tTransCount = 0;
        double tSales = 0.0;
        double tTax = 0.0;
        // A day gets a row only while its start is before end. For example, a start at the
        // beginning of day 1 and an end late on day 3 give rows for days 1, 2 and 3. plusDays
        // keeps the time of day, so the start's time carries to every step.
        while(day.isBefore(end))
        {
            // Each row queries its own whole-day interval, from the start of the day through its
            // end, rather than reusing the report interval.
            DateTime dateStart = Utils.getStartOfDayForDate(day);
            DateTime dateEnd = Utils.getEndOfDayForDate(day);
            IntervalForPeriod dayInterval = new IntervalForPeriod(dateStart, dateEnd);
            LOGGER.info(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
            SalesNumbersForPeriod dailyNumbers = new SalesNumbersForPeriod(dayInterval);
            LinkedList<Object> row = new LinkedList<Object>();
            row.add(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dateStart.getMillis()));
            row.add(dailyNumbers.getTransactionCount());
            row.add(Constants.CURRENCY.format(dailyNumbers.getTotalSales()));
            row.add(Constants.CURRENCY.format(dailyNumbers.getTax()));
            tTransCount += dailyNumbers.getTransactionCount();
            tSales += dailyNumbers.getTotalSales();
            tTax += dailyNumbers.getTax();
            t.addRow(row);
            day = day.plusDays(1);
        }
        // The totals row wraps each value in bold tags and formats the currency sums like the
        // daily cells.
        LinkedList<Object> row = new LinkedList<Object>();
        row.add("<b>Totals</b>");
        row.add("<b>" + tTransCount + "</b>");
        row.add("<b>" + Constants.CURRENCY.format(tSales) + "</b>");
        row.add("<b>" + Constants.CURRENCY.format(tTax) + "</b>");
        t.addRow(row);
        html.addTable(t);
        html.addLineBreak();
        html.addLineBreak();
        html.addLine("Report Creation Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()));
        
        // The current millisecond time in the file name gives each export its own file.
        File file = new File("./data/reports/SalesTaxReport-" + System.currentTimeMillis() + ".html");
        Utils.writeString(file, html.getEmailContent(false));
        Utils.setDefaultCursor(this);
        Utils.openAFileWithSystemDefaultProgram(file);
    }
    
    /**
     * Resolves the period that every load and action works on. A null frequency uses the two date
     * panels; 1 gives a quarter or its year; 2 gives a month or its year. The year is chosen when
     * annualMode is set, and null is returned for any other frequency.
     */
    private IntervalForPeriod getInterval()
    {
        if(this.frequencyForSalesTax == null)
        {
            return new IntervalForPeriod(this.panelDateStart.getDateTime(), this.panelDateEnd.getDateTime());
        }
        else if(this.frequencyForSalesTax.intValue() == 1)
        {
            // The spinner holds Strings, so the year is parsed back from the value's text.
            int year = Integer.parseInt(this.spinnerYearQuarterly.getValue().toString());
            if(this.annualMode)
            {
                return new IntervalForPeriod(year);
            }
            else 
            {
                Quarter quarter = getQuarter();
                return new IntervalForPeriod(quarter); 
            }
        }
        else if(this.frequencyForSalesTax.intValue() == 2)
        {
            int year = Integer.parseInt(this.spinnerYearMonthly.getValue().toString());
            if(this.annualMode)
            {
                return new IntervalForPeriod(year);
            }
            else 
            { 
                // The combo item supplies only the month number; the year comes from the spinner
                // and Month.getMonth rebuilds the month for it.
                Month monthFromComboBox = (Month)this.cboMonth.getSelectedItem();
                Month month = Month.getMonth(monthFromComboBox.getMonthNum(), year);
                return new IntervalForPeriod(month); 
            }
        }
        return null;
    }
    
    /**
     * Returns the selected quarter in quarterly mode, or the quarter containing the selected month
     * in monthly mode, using the year from the matching spinner.
     */
    private Quarter getQuarter()
    {
        if(this.frequencyForSalesTax.intValue() == 1)
        {
            // Stays 0 when no quarter button is selected, and 0 is then passed to
            // getQuarterForQuarterNumber.
            int q = 0;
            if(this.btnQ1.isSelected()) { q = 1; }
            else if(this.btnQ2.isSelected()) { q = 2; }
            else if(this.btnQ3.isSelected()) { q = 3; }
            else if(this.btnQ4.isSelected()) { q = 4; }
            int year = Integer.parseInt(this.spinnerYearQuarterly.getValue().toString());
            return Quarter.getQuarterForQuarterNumber(year, q);
        }
        else if(this.frequencyForSalesTax.intValue() == 2)
        {
            int year = Integer.parseInt(this.spinnerYearMonthly.getValue().toString());
            Month month = (Month)this.cboMonth.getSelectedItem();
            return Quarter.getQuarterForMonth(year, month.getMonthNum());
        }
        // Reached for any frequency other than 1 or 2.
        return null;
    }

    /**
     * Selection, clicks and drag-and-drop on any of the three tables do nothing in this dialog.
     */
    @Override
    public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) { }

    @Override
    public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

    @Override
    public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

    @Override
    public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
    
    /**
     * Any change on either date panel, whatever its id or new value, switches to custom range mode
     * and reloads.
     */
    @Override
    public void datesWereChanged(int id, DateTime newDateTime)
    {
        // A null frequency makes getInterval read the two date panels, and both period panels are
        // hidden because their controls no longer decide the period.
        this.frequencyForSalesTax = null;
        this.panelMonthly.setVisible(false);
        this.panelQuarterly.setVisible(false);
        this.search();
    }
}
