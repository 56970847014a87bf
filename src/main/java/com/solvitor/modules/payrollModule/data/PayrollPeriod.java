/*
 * Stores one payroll run as a database row (start and end dates, processing user, processed time
 * and free-text notes) and turns it into an emailed payroll request. getQueryBuilder and
 * getPreparedStatement define how the row is saved, while getMetaData and getV describe and fill
 * one row of a single-selection table. sendEmailToPayrollRepresentative loads the period's checks
 * when first needed, splits them into hourly and salaried employees, writes per-employee tables
 * and verification totals into a SMOKEPayrollEmail, and sends only after the user confirms.
 * getChecks, addCheck, the email builder and delete all share one lazily filled checks list, and
 * delete removes the checks before the period row.
 */
package com.solvitor.modules.payrollModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class PayrollPeriod extends HBObjectDB {
    
    private static final Logger LOGGER = LogManager.getLogger();
    
    /**
     * Metadata key for this class's basic table layout, returned by getBasicMetaDataIndex. It is
     * the Class object's hash code, so it is fixed within one run of the program but not
     * guaranteed to be the same across runs.
     */
    public static final int MDI_BASIC = PayrollPeriod.class.hashCode();

    @Override
    public int getBasicMetaDataIndex() {
        return PayrollPeriod.MDI_BASIC;
    }
    
    private static final String FONT_LARGE    = "h5";
    
    private DateTime startDate = null;
    private DateTime endDate = null;
    private Integer userId = null;
    private DateTime processedDate = null;
    private String extraNotes = null;
    
    /**
     * Stays null until getChecks or sendEmailToPayrollRepresentative loads it from the database,
     * or until addCheck creates an empty list. Once it is non-null it is never reloaded.
     */
    private LinkedList<PayrollCheck> checks = null;
    
    public PayrollPeriod(Integer id, DateTime startDate, DateTime endDate, Integer userId,
    DateTime processedDate, String extraNotes) {
        super(id);
        this.startDate = startDate;
        this.endDate = endDate;
        this.userId = userId;
        this.processedDate = processedDate;
        this.extraNotes = extraNotes;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // The five values are bound in the same order as the columns listed in getQueryBuilder,
        // and the id follows them. Reordering one list without the other would bind values to the
        // wrong columns.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int paramIndex = 1;
        // mode 2 only binds the id
        if (updateOrInsert != 2)
        {   Utils.psSetParamAsTimestamp(ps, paramIndex++, startDate);
            Utils.psSetParamAsTimestamp(ps, paramIndex++, endDate);
            Utils.psSetParam(ps, paramIndex++, userId);
            Utils.psSetParamAsTimestamp(ps, paramIndex++, processedDate);
            Utils.psSetParam(ps, paramIndex++, extraNotes);
        }
        // paramIndex is 6 after the five fields, or 1 in mode 2, so the id always takes the slot
        // after whatever was bound.
        super.setIdToPreparedSet(ps, paramIndex++, updateOrInsert);
        return ps;
    }
    
    @Override
    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("payrollperiod");
        qb.addColumn("startDate");
        qb.addColumn("endDate");
        qb.addColumn("userId");
        qb.addColumn("processedDate");
        qb.addColumn("extraNotes");
        qb.setWhereColumn("id");
        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex) {
        // The order of the cells matches the column order added in getMetaData: the period object
        // itself in the id column, then processed date, start, end, and the user resolved from
        // userId.
        Vector<Object> values = new Vector<>();
        values.add(this);
        values.add(this.processedDate);
        values.add(this.startDate);
        values.add(this.endDate);
        values.add(SMoKEMetaData.getUserById(this.userId));
        return values;
    }

    @Override
    public String toString() {
        // Returns only the numeric id, so the object placed in the first table cell prints as its
        // id.
        return String.valueOf(id);
    }
    
    /**
     * Builds five columns in the same order that getV fills them. The id column is typed as
     * PayrollPeriod and flagged as the object column, so selecting a row can return the period
     * itself. Only one row can be selected at a time.
     */
    public static HBTableMetaData getMetaData (HBUser user, CallbackHBTable callback, int metaDataIndex) {

        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex ); 

        HBTableColumn idColumn            = new HBTableColumn("<html><center>Payroll<br>Id</html>",           PayrollPeriod.class, null, 0,  75);
        HBTableColumn processedDateColumn = new HBTableColumn("<html><center>Processed<br>Date & Time</html>",    DateTime.class, 72,   0, 300);
        HBTableColumn startDateColumn     = new HBTableColumn("<html><center>Payroll<br>Start</html>",              DateTime.class, 67,   0, 200);
        HBTableColumn endDateColumn       = new HBTableColumn("<html><center>Payroll<br>End</html>",                DateTime.class, 67,   0, 200);
        HBTableColumn processedByColumn   = new HBTableColumn("<html><center>Processed<br>By</html>",            String.class,   null, 2, 350);

        data.addColumn(idColumn);
        data.addColumn(processedDateColumn);
        data.addColumn(startDateColumn);
        data.addColumn(endDateColumn);
        data.addColumn(processedByColumn);

        idColumn.setAsObjectColumn();

        data.setFontSize(18);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        return data;
    }
    
    /**
     * Returns an HTML status string for the caller to show. It throws ExceptionPropertyMissing
     * when either contact property is absent, and it returns a plain message when the properties
     * exist but their values are null.
     */
    public String sendEmailToPayrollRepresentative() throws ExceptionPropertyMissing {
        LOGGER.info("SENDING PAYROLL ID #" + getId());
        String result = null;
        SMoKEProperty pName = SMoKEProperties.getProperty("payroll_contact_name");
        SMoKEProperty pEmail = SMoKEProperties.getProperty("payroll_contact_email");

        // Loads the checks lazily here as getChecks does, so the email reflects any checks already
        // added in memory instead of reloading them.
        if (this.checks == null) {
            this.checks = SmokeUtils.getDB().getPayrollChecks(getId());
        }

        String name = pName.getValue();
        String emailAddress = pEmail.getValue();

        if ((name != null) && (emailAddress != null)) {
            SMOKEPayrollEmail email = new SMOKEPayrollEmail(new DateTime(), name, emailAddress, getId());
            email.addLine("Internal Payroll Id: PAYROLL-" + getId());
            // The tH* totals add up every hourly entry across all hourly checks, and the tS*
            // totals do the same for salary entries. For example, two hourly entries of 30 and 10
            // hours give tHHours = 40.0.
            double tHHours = 0.0D;
            double tHCashTips = 0.0D;
            double tHCreditTips = 0.0D;
            double tHBonus = 0.0D;
            double tHCommission = 0.0D;
            double tSHours = 0.0D;
            double tSCashTips = 0.0D;
            double tSCreditTips = 0.0D;
            double tSBonus = 0.0D;
            double tSCommission = 0.0D;
            ArrayList<PayrollCheck> hourly = new ArrayList<>();
            ArrayList<PayrollCheck> salary = new ArrayList<>();

            // Each check goes into exactly one list, based on whether its employee is hourly.
            // Every check that is not hourly is treated as salaried.
            for (PayrollCheck pc : this.checks) {
                if (SmokeUtils.isEmployeeHourly(pc.getUserId())) {
                    hourly.add(pc);
                } else {
                    salary.add(pc);
                }
            }

            if (hourly.size() > 0) {
                email.addLine("HOURLY EMPLOYEES", null, Boolean.valueOf(true), "h5", "red");
                for (PayrollCheck pc : hourly) {
                    HBUser user = SMoKEMetaData.getUserById(pc.getUserId());
                    String line = user.toString();
                    email.addLineBold(line);

                    LinkedList<String> header = new LinkedList<String>();
                    header.add("Hourly Rate");
                    header.add("Hours");
                    header.add("Cash Tips");
                    header.add("Credit Tips");
                    header.add("Commission");
                    header.add("Bonus");

                    LinkedList<Integer> colWidths = new LinkedList<Integer>();
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));

                    HTMLTable table = new HTMLTable(header, colWidths, Integer.valueOf(400));

                    // Each entry of the check becomes one table row, and its values are also added
                    // to the hourly totals used later by addTable.
                    for (PayrollCheckEntry pe : pc.getEntries().values()) {
                        LinkedList<Object> row = new LinkedList<Object>();
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getRate())));
                        row.add(String.valueOf(pe.getHours()));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCashTips())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCreditTips())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCommission())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalBonus())));
                        tHHours += pe.getHours();
                        tHCashTips += pe.getTotalCashTips();
                        tHCreditTips += pe.getTotalCreditTips();
                        tHCommission += pe.getTotalCommission();
                        tHBonus += pe.getTotalBonus();

                        table.addRow(row);
                    }

                    email.addTable(table);
                    email.addLineBreak();
                    email.addLineBreak();
                }

            }

            if (salary.size() > 0) {
                email.addLine("SALARY EMPLOYEES", null, Boolean.valueOf(true), "h5", "red");

                for (PayrollCheck pc : salary) {
                    HBUser user = SMoKEMetaData.getUserById(pc.getUserId());
                    String line = user.toString();

                    LinkedList<String> header = new LinkedList<String>();
                    header.add("Salary Rate");
                    header.add("Hours (Memo)");
                    header.add("Cash Tips");
                    header.add("Credit Tips");
                    header.add("Commission");
                    header.add("Bonus");

                    LinkedList<Integer> colWidths = new LinkedList<Integer>();
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));
                    colWidths.add(Integer.valueOf(25));

                    HTMLTable table = new HTMLTable(header, colWidths, Integer.valueOf(400));

                    int hours = 0;
                    for (PayrollCheckEntry pe : pc.getEntries().values()) {
                        LinkedList<Object> row = new LinkedList<Object>();
                        // The salary rate is never printed and shows as "ON FILE". The tips,
                        // commission and bonus columns still show the entry's amounts.
                        row.add("ON FILE");
                        row.add(Integer.valueOf(hours));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCashTips())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCreditTips())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalCommission())));
                        row.add(Constants.CURRENCY.format(Double.valueOf(pe.getTotalBonus())));
                        // tSHours adds the exact double hours of each entry. This total, not the
                        // per-row hours column, is what the verification table reports for salary.
                        tSHours += pe.getHours();
                        tSCashTips += pe.getTotalCashTips();
                        tSCreditTips += pe.getTotalCreditTips();
                        tSCommission += pe.getTotalCommission();
                        tSBonus += pe.getTotalBonus();
                        hours = (int) (hours + pe.getHours());
                        table.addRow(row);
                    }

                    email.addLineBold(line);
                    email.addTable(table);
                    email.addLineBreak();
                    email.addLineBreak();
                }

            }
            // The verification totals come after both employee sections, whether or not either
            // section had any checks. An empty section contributes zeros.
            addTable(email, tHHours, tHCashTips, tHCreditTips, tHCommission, tHBonus, tSHours, tSCashTips, tSCreditTips, tSCommission, tSBonus);
            
            // Notes are added only when they are non-null and non-empty, surrounded by blank lines
            // and shown in bold red.
            if (this.extraNotes != null && this.extraNotes.length() > 0)
            {
                email.addLineBreak();
                email.addLineBreak();
                email.addLineBreak();
                email.addLineBreak();
                email.addLineBold("SPECIAL NOTES:");
                email.addLine(this.extraNotes, null, Boolean.valueOf(true), null, "red");
                email.addLineBreak();
                email.addLineBreak();
                email.addLineBreak();
                email.addLineBreak();
            }
            
            LOGGER.info("ABOUT TO SEND PAYROLL ID #" + getId());
            // confirmSending writes the attachment to disk and opens it before asking, so the user
            // reviews the actual file. Because YES_OPTION and OK_OPTION are both 0 in JOptionPane,
            // answering Yes passes this test.
            int fb = email.confirmSending();
            if (fb == JOptionPane.OK_OPTION) {
                email.send();
                LOGGER.info("SENT PAYROLL ID #" + getId());
                result = "<html>Payroll #" + getId() + " emailed to payroll representative!<br><br>Email on file: " + emailAddress;
                
                // Set only after send() returns in this instance. Cancelling leaves it unchanged.
                this.sent = true;
                
                LOGGER.info("SENT TO: " + emailAddress);
            } else {
                LOGGER.info("PAYROLL ID #" + getId() + " NOT SENT. CANCELED BY USER.");
                result = "<html>Payroll #" + getId() + " was not emailed to payroll representative!";
            }
        } else {
            result = "Payroll contact name and email are not set. Please correct in the Owner Dashboard.";
            LOGGER.info("RESULT: " + result);
        }
        return result;
    }

    /**
     * Builds three rows: hourly, salary, and their column-wise sum. For example, hourly cash tips
     * of 120 and salary cash tips of 30 give a Total cash tips cell of 150 in currency format.
     * Hours are printed with String.valueOf, so 40 hours appears as "40.0".
     */
    private void addTable(SMOKEPayrollEmail email, double tHHours, double tHCashTips, double tHCreditTips, double tHCommission, double tHBonus, double tSHours, double tSCashTips, double tSCreditTips, double tSCommission, double tSBonus)
    {
        LinkedList<String> headerV = new LinkedList<String>();
        headerV.add("Type");
        headerV.add("Total Hours");
        headerV.add("Total Cash Tips");
        headerV.add("Total Credit Tips");
        headerV.add("Total Commission");
        headerV.add("Total Bonus");

        LinkedList<Integer> colWidths = new LinkedList<Integer>();
        colWidths.add(Integer.valueOf(25));
        colWidths.add(Integer.valueOf(25));
        colWidths.add(Integer.valueOf(25));
        colWidths.add(Integer.valueOf(25));
        colWidths.add(Integer.valueOf(25));
        colWidths.add(Integer.valueOf(25));

        HTMLTable tableV = new HTMLTable(headerV, colWidths, Integer.valueOf(400));

        LinkedList<Object> row = new LinkedList<Object>();
        row.add("HOURLY");
        row.add(String.valueOf(tHHours));
        row.add(Constants.CURRENCY.format(Double.valueOf(tHCashTips)));
        row.add(Constants.CURRENCY.format(Double.valueOf(tHCreditTips)));
        row.add(Constants.CURRENCY.format(Double.valueOf(tHCommission)));
        row.add(Constants.CURRENCY.format(Double.valueOf(tHBonus)));
        tableV.addRow(row);

        LinkedList<Object> row2 = new LinkedList<Object>();
        row2.add("Salary");
        row2.add(String.valueOf(tSHours));
        row2.add(Constants.CURRENCY.format(Double.valueOf(tSCashTips)));
        row2.add(Constants.CURRENCY.format(Double.valueOf(tSCreditTips)));
        row2.add(Constants.CURRENCY.format(Double.valueOf(tSCommission)));
        row2.add(Constants.CURRENCY.format(Double.valueOf(tSBonus)));
        tableV.addRow(row2);

        LinkedList<Object> row3 = new LinkedList<Object>();
        row3.add("Total");
        row3.add(String.valueOf(tHHours + tSHours));
        row3.add(Constants.CURRENCY.format(Double.valueOf(tHCashTips + tSCashTips)));
        row3.add(Constants.CURRENCY.format(Double.valueOf(tHCreditTips + tSCreditTips)));
        row3.add(Constants.CURRENCY.format(Double.valueOf(tHCommission + tSCommission)));
        row3.add(Constants.CURRENCY.format(Double.valueOf(tHBonus + tSBonus)));
        tableV.addRow(row3);

        email.addLine("VERIFICATION TOTALS", null, Boolean.valueOf(true), "h5", "red");
        email.addLine("Please memo hours for Salary employees.");
        email.addTable(tableV);
    }
    
    /**
     * Not saved by getPreparedStatement, so it reflects only sends made through this object.
     */
    private boolean sent = false;    
    public boolean isSent() {
        return this.sent;
    }
    
    public DateTime getStartDate()
    {   return this.startDate;
    }

    public DateTime getEndDate()
    {   return this.endDate;
    }

    public Integer getUserId()
    {   return this.userId;
    }

    public DateTime getProcessedDate()
    {   return this.processedDate;
    }

    public String getExtraNotes()
    {   return this.extraNotes;
    }

    /**
     * Queries the database only while checks is null. If addCheck ran first, only the checks added
     * in memory are returned.
     */
    public LinkedList<PayrollCheck> getChecks()
    {   if (this.checks == null)
        {   this.checks = SmokeUtils.getDB().getPayrollChecks(getId());
        }
        return this.checks;
    }

    public void setDates(DateTime start, DateTime end)
    {   this.startDate = start;
        this.endDate = end;
    }
    
    /**
     * Creates an empty list instead of loading stored checks, so calling this before getChecks
     * means later calls see only the checks added here.
     */
    public void addCheck(PayrollCheck payrollCheck)
    {   if (this.checks == null)
        {   this.checks = new LinkedList<>();
        }
        this.checks.add(payrollCheck);
    }
    
    /**
     * getChecks may query the database to find the checks to delete.
     */
    @Override
    public boolean delete(DatabaseAccessConnector db)
    {
        boolean success = true;
        // Checks are deleted first and the loop stops at the first failure; the period row is
        // deleted only if every check deletion succeeded.
        for (PayrollCheck check : getChecks())
        {   success = check.delete(db);
            if (success == false)
            {   break;
            }
        }
        if (success == true)
        {   success = super.delete(db);
        }
        return success;
    }
}
