/*
 * Represents a store employee as a point-of-sale user record, carrying pay, permission and
 * messaging settings on top of HBUserBase. getQueryBuilder and getPreparedStatement map the record
 * to the "user" table, and createFromResultSet maps a row back into an instance. Saving through
 * updateOrInsert also records a start date for new users, refreshes cached metadata and saves the
 * global user. Table views ask getMetaData for columns and getV for matching row values under the
 * same MDI_* index. Preferences are loaded lazily on first access and cached per instance, and
 * assignPoints credits capped employee discount points for a shift.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import org.joda.time.DateTime;

public class HBUser extends HBUserBase
{
    /**
     * The four display-mode ids come from the class object's identity hash plus offsets 0 to 3, so
     * they differ from each other within a run but can change between JVM runs; compare against
     * these constants rather than stored numbers.
     */
    public static final int MDI_BASIC = HBUser.class.hashCode();
    public static final int MDI_WITH_SEND_REPORTS = HBUser.class.hashCode() + 1;
    public static final int MDI_BASIC_WITH_LEVELS = HBUser.class.hashCode() + 2;
    public static final int MDI_BASIC_WITH_LEVELS_WITH_PASSWORD = HBUser.class.hashCode() + 3;
    public static final String RATE_HOURLY = "HOURLY";
    public static final String RATE_SALARY = "SALARY";
    
    public static final String TEMP_ADMIN = "TEMP_ADMIN";
    
    /**
     * At most one function id is granted temporarily at a time; setting a new one replaces the
     * old, and null means nothing is granted.
     */
    private Integer tempAccessGrantedFunctionId = null;
    
    // general
    private String empId;
    /**
     * Written to the complimit column and read back by createFromResultSet; this class only stores
     * and persists it.
     */
    private double compLimit;
    
    // system
    private String password = null;
    
    private double                      rate                                    = 0d;
    /**
     * HOURLY or SALARY
     */
    private String                      rateType                                = RATE_HOURLY;
    /**
     * Nullable; null is bound and read back as SQL NULL through the Utils helpers instead of being
     * turned into zero.
     */
    private Integer                     weeksInSalaryPeriod                     = null;
    private Double                      hoursExpectedInSalaryPeriod             = null;
    
    private boolean excludeFromCreditCardTips = false;
    
    private boolean sendReports = false;
    private boolean showStatistics = false;
    
    private boolean requireCashAmountToBeProvided = false;
    private boolean requireClockIn = false;
    
    /**
     * These three thresholds are nullable Integers and are saved and loaded without defaults, so
     * null survives a round trip.
     */
    private Integer charsRequiredDiscountReason = null;
    private Integer charsRequiredIncreaseQOH = null;
    private Integer charsRequiredDecreaseQOH = null;
    
    private boolean autoPrintAccessCodes = false;
    private boolean receivesCommission = false;
    
    private int                         discountLimit                           = 0;
    /**
     * -1 marks a user with no linked customer account; updateFromAccount replaces it with the
     * account's id.
     */
    private int                         accountId                               = -1;
    
    /**
     * Only used as the creating user of the start-date record written when a new user is first
     * inserted; users built by createFromResultSet pass null here.
     */
    private Integer userCreatingThisUser = null;
    
    /**
     * Lazy cache keyed by preference system name; stays null until initPreferences first runs,
     * then is reused for the life of this instance.
     */
    private HashMap<String, UserPreference> preferences = null;
    
    public HBUser(HBUserGlobal userGlobal)
    {
        super(userGlobal);
    }

    public HBUser(Integer id, Integer storeId, String empId, String firstName, String lastName, String email, long phoneNumber, String phoneServiceProvider, double compLimit, int accessLevel, String password, boolean sendReports, String rateType, double rate, Integer weeksInSalaryPeriod, Double hoursExpectedInSalaryPeriod, boolean excludeFromCreditCardTips, boolean requireCashAmountToBeProvided, boolean requireClockIn, boolean sendHBInvoices, boolean active, boolean showStatistics, int accountId, int discountLimit, Integer charsRequiredDiscountReason, Integer charsRequiredIncreaseQOH, Integer charsRequiredDecreaseQOH, boolean autoPrintAccessCodes, boolean receivesCommission, Integer userCreatingThisUser)
    {
        // The base class receives the shared identity and contact fields; the rest are kept here
        // and listed in the same order by getPreparedStatement.
        super(id, storeId, firstName, lastName, email, phoneNumber, phoneServiceProvider, accessLevel, sendHBInvoices, active);
        this.empId = empId;
        this.compLimit = compLimit;
        this.accessLevel = accessLevel;
        this.password = password;
        this.rateType = rateType;
        this.rate = rate;
        this.weeksInSalaryPeriod = weeksInSalaryPeriod;
        this.hoursExpectedInSalaryPeriod = hoursExpectedInSalaryPeriod;
        this.excludeFromCreditCardTips = excludeFromCreditCardTips;
        this.requireCashAmountToBeProvided = requireCashAmountToBeProvided;
        this.requireClockIn = requireClockIn;
        this.sendReports = sendReports;
        this.showStatistics = showStatistics;
        this.accountId = accountId;
        this.discountLimit = discountLimit;
        this.charsRequiredDiscountReason = charsRequiredDiscountReason;
        this.charsRequiredIncreaseQOH = charsRequiredIncreaseQOH;
        this.charsRequiredDecreaseQOH = charsRequiredDecreaseQOH;
        this.autoPrintAccessCodes = autoPrintAccessCodes;
        this.receivesCommission = receivesCommission;
        this.userCreatingThisUser = userCreatingThisUser;
    }
    
    public HBUser(HBAccount account, Integer userCreatingThisUser)
    {
        // Starts with a null id and the current store's id, so a later save inserts a new row.
        super(null, SmokeUtils.getStoreId());
        this.userCreatingThisUser = userCreatingThisUser;
        // With no account the user stays unlinked at -1; otherwise names, email, phone and ids are
        // copied from the account.
        if (account != null)
        {
            updateFromAccount(account);
        }
        else
        {
            accountId = -1;
        }
    }
    
    public void updateFromAccount(HBAccount account)
    {
        // Two different account ids are used: the account's row id becomes accountId, while its
        // own account code becomes the employee id.
        accountId = account.getId();
        setEmpId(account.getAccountId());
        setFirstName(account.getFirstName());
        setLastName(account.getLastName());
        setEmail(account.getEmail());
        setPhoneNumber(account.getPhoneNumber());
    }
    
    /**
    * @return Returns the empId.
    */
    public String getEmpId()
    {
        return empId;
    }


    /**
     * @param empId The empId to set.
     */
    public void setEmpId(String empId)
    {
        this.empId = empId;
    }

    /**
     * @return Returns the compLimit.
     */
    public double getCompLimit()
    {
        return compLimit;
    }

    /**
     * @param compLimit The compLimit to set.
     */
    public void setCompLimit(double compLimit)
    {
        this.compLimit = compLimit;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public double getRate()
    {
        return rate;
    }

    public void setRate(double rate)
    {
        this.rate = rate;
    }

    public String getRateType()
    {
        return rateType;
    }

    public void setRateType(String rateType)
    {
        this.rateType = rateType;
    }
    
    /**
     * Returns the raw nullable week count; no default is supplied when it was never set.
     */
    public Integer getWeeksInSalaryPeriodX()
    {
        return weeksInSalaryPeriod;
    }
    
    public void setWeeksInSalaryPeriod(Integer weeksInSalaryPeriod)
    {
        this.weeksInSalaryPeriod = weeksInSalaryPeriod;
    }

    public Double getHoursExpectedInSalaryPeriod()
    {
        return hoursExpectedInSalaryPeriod;
    }
    
    public void setHoursExpectedInSalaryPeriod(Double hoursExpectedInSalaryPeriod)
    {
        this.hoursExpectedInSalaryPeriod = hoursExpectedInSalaryPeriod;
    }
    
    public boolean excludeFromCreditCardTips()
    {
        return excludeFromCreditCardTips;
    }

    public void setExcludeFromCreditCardTips(boolean excludeFromCreditCardTips)
    {
        this.excludeFromCreditCardTips = excludeFromCreditCardTips;
    }
    
    public boolean isRequireCashAmountToBeProvided()
    {
        return requireCashAmountToBeProvided;
    }

    public void setRequireCashAmountToBeProvided(boolean requireCashAmountToBeProvided)
    {
        this.requireCashAmountToBeProvided = requireCashAmountToBeProvided;
    }

    public boolean isRequireClockIn()
    {
        return requireClockIn;
    }

    public void setRequireClockIn(boolean requireClockIn)
    {
        this.requireClockIn = requireClockIn;
    }

    public boolean sendReports()
    {
        return sendReports;
    }

    public void setSendReports(boolean sendReports)
    {
        this.sendReports = sendReports;
    }

    public boolean showStatistics()
    {
        return showStatistics;
    }

    public void setShowStatistics(boolean showStatistics)
    {
        this.showStatistics = showStatistics;
    }

    public int getDiscountLimit()
    {
        return discountLimit;
    }

    public void setDiscountLimit(int discountLimit)
    {
        this.discountLimit = discountLimit;
    }
    
    public int getAccountId()
    {
        return accountId;
    }
    
    @Override
    public Integer getAccountIdInteger()
    {
        return accountId;
    }

    public void setAccountId(int accountId)
    {
        this.accountId = accountId;
    }

    /**
     * Credits discount points for a shift as separate rows, capped so the balance never rises
     * above the configured maximum. Example: 8 hours at 1.5 points per hour gives 12; with 95
     * available and a maximum of 100 that becomes 100 - 95 = 5, so five rows are inserted and 5.0
     * is returned. With 100 already available the result is 0 and one zero row noted "Already at
     * maximum" is written instead.
     */
    public static double assignPoints(int employeeId, int payrollId, double hoursWorked) throws Exception
    {
        DatabaseAccessLocal db = SmokeUtils.getDB();
        int  pointsCurrentlyAvailable = db.getAvailablePointsForUser(employeeId);
        double pointsPerHour = EmployeeDiscountCalculator.getEmployeePointsPerHour();
        int maxAccumulation = EmployeeDiscountCalculator.getEmployeePointsMaxAccumulation();
        // The rounded product is truncated to int, so fractional points are never credited.
        int pointsForShift = (int) Utils.round(Double.valueOf(hoursWorked * pointsPerHour)).doubleValue();
        // Notes begin with the uncapped amount; the capped amount and prior balance are appended
        // below, so each row records both.
        String notes = pointsForShift + " points for shift.";
        
        if ((pointsCurrentlyAvailable + pointsForShift) > maxAccumulation)
        {
            pointsForShift = (maxAccumulation - pointsCurrentlyAvailable);
            // A balance already above the maximum would make the difference negative, so it is
            // clamped to zero and falls into the zero-row branch.
            if (pointsForShift < 0)
            {
                pointsForShift = 0;
            }
        }
        notes += (" Applying " + pointsForShift + ". Previous balance was " + pointsCurrentlyAvailable + ". Max is " + maxAccumulation + ".");
        
        if (pointsForShift > 0)
        {
            // One insert per point, each passing 1 and sharing the same notes, so the point count
            // equals the number of rows written.
            for (int i=0; i< pointsForShift; i++)
            {
                db.insertPointsForShift(employeeId, payrollId, 1, null, notes);
            }
        }
        else
        {
            db.insertPointsForShift(employeeId, payrollId, 0, 0, "Already at maximum");
        }
        
        return pointsForShift;
    }
    
    public boolean isTempAccessGranted(int functionId)
    {
        // Uses equals against the boxed argument, so a match needs the same numeric value rather
        // than the same Integer object.
        return (tempAccessGrantedFunctionId != null && tempAccessGrantedFunctionId.equals(functionId));
    }
    
    public void clearTempAccessGranted()
    {
        tempAccessGrantedFunctionId = null;
    }
    
    public void setTempAccessGranted(Integer functionId)
    {
        tempAccessGrantedFunctionId = functionId;
    }
    
    @Override
    public String toString()
    {
        // Produces text such as "[E12] Ann Lee"; when the last name is null only "[E12] Ann" is
        // shown.
        String s = "[" + empId + "] " + firstName;
        if (lastName != null)
        {
            s+= " " + lastName;
        }
        return s;
    }


    /**
     * Only affects the password column of MDI_BASIC_WITH_LEVELS_WITH_PASSWORD; by default that
     * column is masked.
     */
    private boolean showPassword = false;
    
    public void setShowPassword(boolean showPassword)
    {
        this.showPassword = showPassword;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        // Row values must follow the column order built by getMetaData for the same index; an
        // index matching no mode yields an empty row.
        Vector<Object> v = new Vector<Object>();
        if (metaDataIndex == MDI_BASIC)
        {
            v.addElement(this);
        }
        else if (metaDataIndex == MDI_BASIC_WITH_LEVELS || metaDataIndex == MDI_BASIC_WITH_LEVELS_WITH_PASSWORD)
        {   
            v.addElement(new HBBoolean(Boolean.valueOf(active)));
            v.addElement(this);
            // The access level number is used as the lookup key into SystemAccess's level map to
            // show its name rather than the number.
            v.addElement(SystemAccess.getAccessLevels().get(accessLevel).getName());
            if (metaDataIndex == MDI_BASIC_WITH_LEVELS_WITH_PASSWORD)
            {
                if (showPassword)
                {
                    try
                    {
                        // Only numeric passwords are revealed, left-padded by Utils.padLeftInt to
                        // width 4 with "0"; a non-numeric or null password makes parseInt throw,
                        // so the mask is shown instead.
                        int pwNum = Integer.parseInt(password);
                        v.addElement(Utils.padLeftInt(pwNum, 4, "0"));
                    }
                    catch (NumberFormatException ex)
                    {
                        v.addElement("****");
                    }
                }
                else
                {
                    v.addElement("****");
                }
            }
        }
        else if (metaDataIndex == MDI_WITH_SEND_REPORTS)
        {
            v.addElement(this);
            v.addElement(new HBBoolean(Boolean.valueOf(sendReports)));
        }
        return v;
    }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        // Builds the column layout for one display mode; the columns added here line up one-to-one
        // with the values getV adds for the same index.
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
        if (metaDataIndex == MDI_BASIC)
        {
            // The user column holds the HBUser object itself, so the cell shows its toString text.
            HBTableColumn t0 = new HBTableColumn("User", HBUser.class, null, null, null);
            
            t0.setAsObjectColumn();
            data.setFontSize(12);

            data.addColumn(t0);
        }
        else if (metaDataIndex == MDI_BASIC_WITH_LEVELS || metaDataIndex == MDI_BASIC_WITH_LEVELS_WITH_PASSWORD)
        {
            HBTableColumn t0 = new HBTableColumn("Active", HBBoolean.class, null, Integer.valueOf(0), Integer.valueOf(30));
            HBTableColumn tUser = new HBTableColumn("User", HBUser.class, null, null, Integer.valueOf(300));
            HBTableColumn t1 = new HBTableColumn("Access Level", String.class, null, Integer.valueOf(0), Integer.valueOf(100));
            
            tUser.setAsObjectColumn();
            data.setFontSize(12);

            data.addColumn(t0);
            data.addColumn(tUser);
            data.addColumn(t1);
            
            // The password column is appended last, matching where getV places the masked or
            // padded password.
            if (metaDataIndex == MDI_BASIC_WITH_LEVELS_WITH_PASSWORD)
            {
                HBTableColumn t2 = new HBTableColumn("Password", String.class, null, Integer.valueOf(0), Integer.valueOf(50));
                data.addColumn(t2);
            }

            data.setSortable();
        }
        else if (metaDataIndex == MDI_WITH_SEND_REPORTS)
        {
            // The html prefix lets the header render on two lines, with a blank first line keeping
            // it level with the two-line "Send Reports" header.
            HBTableColumn t0 = new HBTableColumn("<html>&nbsp;<br>User", HBUser.class, null, null, Integer.valueOf(300));
            HBTableColumn t1 = new HBTableColumn("<html><center>Send<br>Reports", HBBoolean.class, null, Integer.valueOf(0), Integer.valueOf(50));
            
            // The flag column takes its background from the row object, which for this class comes
            // from getBackgroundColor.
            t1.setBackgroundColorForColumnFromObject();
            
            t0.setAsObjectColumn();
            data.setSelectionModeSingle();
            data.setFontSize(12);

            data.addColumn(t0);
            data.addColumn(t1);
        }
        return data;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        // Values are bound starting at index 1 in exactly the order of getQueryBuilder's columns;
        // adding or moving a column means changing both methods together.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
        int i = 1;
        // In mode 2 no column values are bound, so setIdToPreparedSet below receives index 1; in
        // other modes the 27 values take indexes 1 to 27 and the id gets 28.
        if (updateOrInsert != 2)
        {
            Utils.psSetParam(ps, i++, getEmpId());
            Utils.psSetParam(ps, i++, getFirstName());
            Utils.psSetParam(ps, i++, getLastName());
            Utils.psSetParam(ps, i++, getEmail());
            Utils.psSetParam(ps, i++, Long.valueOf(getPhoneNumber()));
            Utils.psSetParam(ps, i++, getPhoneServiceProvider());
            Utils.psSetParam(ps, i++, Double.valueOf(getCompLimit()));
            Utils.psSetParam(ps, i++, Integer.valueOf(getAccessLevel()));
            // String.valueOf turns a null password into the text "null" rather than SQL NULL.
            Utils.psSetParam(ps, i++, String.valueOf(getPassword()));
            Utils.psSetParam(ps, i++, Double.valueOf(getRate()));
            Utils.psSetParam(ps, i++, getRateType());
            Utils.psSetParam(ps, i++, getWeeksInSalaryPeriodX());
            Utils.psSetParam(ps, i++, getHoursExpectedInSalaryPeriod());
            Utils.psSetParam(ps, i++, Boolean.valueOf(excludeFromCreditCardTips()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(isRequireCashAmountToBeProvided()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(isRequireClockIn()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(sendHBInvoices()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(isActive()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(sendReports()));
            Utils.psSetParam(ps, i++, Boolean.valueOf(showStatistics()));
            Utils.psSetParam(ps, i++, Integer.valueOf(getAccountId()));
            Utils.psSetParam(ps, i++, Integer.valueOf(discountLimit));
            Utils.psSetParam(ps, i++, charsRequiredDiscountReason);
            Utils.psSetParam(ps, i++, charsRequiredIncreaseQOH);
            Utils.psSetParam(ps, i++, charsRequiredDecreaseQOH);
            Utils.psSetParam(ps, i++, Boolean.valueOf(autoPrintAccessCodes));
            Utils.psSetParam(ps, i++, Boolean.valueOf(receivesCommission));
        }
        // The id goes last because the query builder's where column is id, placed after every
        // listed column.
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }
    
    @Override
    public QueryBuilderNew getQueryBuilder()
    {
        // Column order here defines the parameter order that getPreparedStatement binds; both
        // lists hold 27 columns.
        QueryBuilderNew qb = new QueryBuilderNew("user");
        qb.addColumn("employeeid");
        qb.addColumn("firstname");
        qb.addColumn("lastname");
        qb.addColumn("email");
        qb.addColumn("phonenumber");
        qb.addColumn("phoneserviceprovider");
        qb.addColumn("complimit");
        qb.addColumn("accesslevel");
        qb.addColumn("password");
        qb.addColumn("rate");
        qb.addColumn("rateType");
        qb.addColumn("weeksInSalaryPeriod");
        qb.addColumn("hoursExpectedInSalaryPeriod");
        qb.addColumn("excludefromcreditcardtips");
        qb.addColumn("requireCashAmountToBeProvided");
        qb.addColumn("requireClockIn");
        qb.addColumn("sendHBInvoices");
        qb.addColumn("active");
        qb.addColumn("sendreports");
        qb.addColumn("showstatistics");
        qb.addColumn("accountId");
        qb.addColumn("discountLimit");
        qb.addColumn("charsRequiredDiscountReason");
        qb.addColumn("charsRequiredIncreaseQOH");
        qb.addColumn("charsRequiredDecreaseQOH");
        qb.addColumn("autoPrintAccessCodes");
        qb.addColumn("receivesCommission");

        qb.setWhereColumn("id");
        return qb;
    }
    
    @Override
    public HBResults updateOrInsert(DatabaseAccessConnector db)
    {
        HBResults r = null;
        
        // The base class does the actual write; the follow-up steps run only when it reports
        // success, and the returned result reflects only that write.
        r = super.updateOrInsert(db);
        if (r.successful())
        {
            // A first insert records a start-date entry dated now for the linked account id, which
            // is -1 when no account is linked.
            if (r.isNew())
            {
                AccountImportantDate aid = new AccountImportantDate(null, this.getAccountId(), new DateTime(), AccountImportantDate.D_EMPLOYEE_START_DATE, null, userCreatingThisUser);
                aid.updateOrInsert(db);
            }
            // The metadata cache and the global user record are refreshed on every successful
            // save, not just inserts; the global save goes to the separate global database.
            SMoKEMetaData.userUpdate(this);
            
            HBUserGlobal userGlobal = getGlobalUser();
            userGlobal.updateOrInsert(SmokeUtils.getDatabaseGlobal());
        }
        
        return r;
    }


    public boolean isAdminUser()
    {
        return SystemAccess.userIsAdminUser(this);
    }
    
    public boolean isDev()
    {
        return SystemAccess.userIsDev(this);
    }
    
    public boolean isDevOrAdminUser()
    {
        return SystemAccess.userIsAdminOrDev(this);
    }
    
    /**
     * Loads this user's stored preferences once, then fills in any default missing by system name,
     * saving each created copy so later loads find it. After this runs, preferences is non-null
     * and later calls return at once.
     */
    private void initPreferences()
    {
        if (preferences == null)
        {
            DatabaseAccessLocal db = SmokeUtils.getDB();
            
            preferences = db.userPreferenceGet(id);
            HashMap<String, UserPreference> defaults = UserPreferenceFactory.getDefaults();
            if (defaults != null)
            {
                for (UserPreference up : defaults.values())
                {
                    // Defaults are matched by system name, so a stored preference with the same
                    // name always wins over the default.
                    if (!preferences.containsKey(up.getSystemName()))
                    {
                        UserPreference upForUser = UserPreferenceFactory.createUserPreference(up, this);
                        upForUser.updateOrInsert(db);
                        preferences.put(upForUser.getSystemName(), upForUser);
                    }
                }
            }
        }
    }
    
    /**
     * Returns null when no preference has this system name, including names absent from the
     * defaults.
     */
    public UserPreference getPreference(String userPreferenceName)
    {
        UserPreference up = null;
        
        initPreferences();
        
        if (preferences != null)
        {
            up = preferences.get(userPreferenceName);
        }
        
        return up;
    }
    
    public LinkedList<UserPreference> getPreferences(Integer groupId)
    {
        initPreferences();
        
        LinkedList<UserPreference> prefsByGroup = new LinkedList<>();
        
        for (UserPreference up : preferences.values())
        {
            // The preference's group id is compared with equals, so passing null matches nothing.
            if (up.getGroupId().equals(groupId))
            {
                prefsByGroup.add(up);
            }
        }
        
        return prefsByGroup;
    }
    
    public LinkedList<UserPreference> getPreferences(String filter)
    {
        initPreferences();
        
        LinkedList<UserPreference> prefsByFilter = new LinkedList<>();
        
        for (UserPreference up : preferences.values())
        {
            // String.contains is case-sensitive, and an empty filter matches every preference.
            if (up.getName().contains(filter) || up.getDescription().contains(filter))
            {
                prefsByFilter.add(up);
            }
        }
        
        return prefsByFilter;
    }
    
    /**
     * Matches by system name; results follow the cache map's iteration order, not the order of the
     * given set.
     */
    public LinkedList<UserPreference> getPreferences(LinkedHashSet<String> userPreferencesFilters)
    {
        initPreferences();
        
        LinkedList<UserPreference> prefsByFilter = new LinkedList<>();
        
        for (UserPreference up : preferences.values())
        {
            if (userPreferencesFilters.contains(up.getSystemName()))
            {
                prefsByFilter.add(up);
            }
        }
        
        return prefsByFilter;
    }
    
    public void addPreference(UserPreference userPreference)
    {
        initPreferences();
        
        // Only updates the in-memory cache, replacing any entry with the same system name; nothing
        // is saved here.
        preferences.put(userPreference.getSystemName(), userPreference);
    }
    
    public Integer getPreferenceValueAsInteger(String systemName)
    {
        Integer i = null;
        
        UserPreference up = getPreference(systemName);
        if (up != null)
        {
            i = up.getValueAsInteger();
        }
        
        return i;
    }

    /**
     * When no preference exists the default is returned as is; otherwise the preference converts
     * its own value, falling back to the same default.
     */
    public Boolean getPreferenceValueAsBoolean(boolean defaultIfNull, String systemName)
    {
        Boolean b = defaultIfNull;
        
        UserPreference up = getPreference(systemName);
        if (up != null)
        {
            b = up.getValueAsBoolean(defaultIfNull);
        }
        
        return b;
    }
    
    /**
     * Builds an unsaved pseudo-user with a null id, first name "All Users" and the store name as
     * employee id, for use where a choice covering every user is needed; its account id and
     * creator come from the special user in SystemAccess.
     */
    public static HBUser getAllUser()
    {
        return new HBUser(null, null, SmokeUtils.getStore().getName(), "All Users", null, null, 0, null, 0, 0, null, false, null, 0, null, null, true, false, false, false, true, false, SystemAccess.getSolvitorBAEUser().getId().intValue(), 10, null, null, null, false, false, SystemAccess.getSolvitorBAEUser().getId());
    }

    /**
     * Recognises the pseudo-user by a null id together with the exact first name, so a saved user
     * named "All Users" is not matched.
     */
    public static boolean isAllUser(HBUser user)
    {
        return ((user != null) && (user.getId() == null) && user.getFirstName().equals("All Users"));
    }
    
    public HBAccount getAccount()
    {
        // Looks the account up by accountId, so an unlinked user asks for id -1.
        return SmokeUtils.getDB().accountGetById(getAccountId());
    }
    
    public Integer getCharsRequiredDiscountReason()
    {
        return charsRequiredDiscountReason;
    }

    public void setCharsRequiredDiscountReason(Integer charsRequiredDiscountReason)
    {
        this.charsRequiredDiscountReason = charsRequiredDiscountReason;
    }
    
    public Integer getCharsRequiredIncreaseQOH()
    {
        return charsRequiredIncreaseQOH;
    }

    public void setCharsRequiredIncreaseQOH(Integer charsRequiredIncreaseQOH)
    {
        this.charsRequiredIncreaseQOH = charsRequiredIncreaseQOH;
    }
    
    public Integer getCharsRequiredDecreaseQOH()
    {
        return charsRequiredDecreaseQOH;
    }

    public void setCharsRequiredDecreaseQOH(Integer charsRequiredDecreaseQOH)
    {
        this.charsRequiredDecreaseQOH = charsRequiredDecreaseQOH;
    }
    
    public static HBUser createFromResultSet(ResultSet rs) throws SQLException
    {
        // JDBC getInt, getDouble and getBoolean return 0 or false for SQL NULL, so only the
        // nullable columns go through the Utils helpers.
        int id = rs.getInt("id");
        String empId = rs.getString("employeeId");
        String firstName = rs.getString("firstName");
        String lastName = rs.getString("lastName");
        String email = rs.getString("email");
        long phoneNumber = rs.getLong("phoneNumber");
        String phoneserviceprovider = rs.getString("phoneserviceprovider");
        double compLimit = rs.getDouble("compLimit");
        int accessLevel = rs.getInt("accessLevel");
        String password = rs.getString("password");
        double rate = rs.getDouble("rate");
        String rateType = rs.getString("rateType");
        Integer weeksInSalaryPeriod = Utils.resultSetGetInteger(rs, "weeksInSalaryPeriod");
        Double hoursExpectedInSalaryPeriod = Utils.resultSetGetDouble(rs, "hoursExpectedInSalaryPeriod");
        boolean excludeFromCreditCardTips = rs.getBoolean("excludeFromCreditCardTips");
        boolean requireCashAmountToBeProvided = rs.getBoolean("requireCashAmountToBeProvided");
        boolean requireClockIn = rs.getBoolean("requireClockIn");
        boolean sendHBInvoices = rs.getBoolean("sendHBInvoices");
        boolean active = rs.getBoolean("active");
        boolean sendReports = rs.getBoolean("sendReports");
        boolean showStatistics = rs.getBoolean("showStatistics");
        int accountId = rs.getInt("accountId");
        int discountLimit = rs.getInt("discountLimit");
        Integer charsRequiredDiscountReason = Utils.resultSetGetInteger(rs, "charsRequiredDiscountReason");
        Integer charsRequiredIncreaseQOH = Utils.resultSetGetInteger(rs, "charsRequiredIncreaseQOH");
        Integer charsRequiredDecreaseQOH = Utils.resultSetGetInteger(rs, "charsRequiredDecreaseQOH");
        boolean autoPrintAccessCodes = Utils.resultSetGetBooleanFalseIfNull(rs, "autoPrintAccessCodes");
        boolean receivesCommission = Utils.resultSetGetBooleanFalseIfNull(rs, "receivesCommission");

        // The store id comes from the current store, not from the row.
        Integer storeId = SmokeUtils.getStoreId();
        
        // The creating-user argument is null, so a loaded user does not carry a creator into later
        // saves.
        return new HBUser(Integer.valueOf(id), storeId, empId, firstName, lastName, email, phoneNumber, phoneserviceprovider, compLimit, accessLevel, password, sendReports, rateType, rate, weeksInSalaryPeriod, hoursExpectedInSalaryPeriod, excludeFromCreditCardTips, requireCashAmountToBeProvided, requireClockIn, sendHBInvoices, active, showStatistics, accountId, discountLimit, charsRequiredDiscountReason, charsRequiredIncreaseQOH, charsRequiredDecreaseQOH, autoPrintAccessCodes, receivesCommission, null);
    }

    public boolean autoPrintAccessCodes()
    {
        return autoPrintAccessCodes;
    }

    public void setAutoPrintAccessCodes(boolean autoPrintAccessCodes)
    {
        this.autoPrintAccessCodes = autoPrintAccessCodes;
    }
    
    @Override
    public Color getBackgroundColor()
    {
        // Checks run in priority order: dev is black, then owner purple, then admin green; a dev
        // who is also admin shows black, and any other user gets null.
        Color c = null;
        if (isDev())
        {
            c = Color.BLACK;
        }
        else if (SystemAccess.userIsOwner(this))
        {
            c = Constants.PURPLE;
        }
        else if (isAdminUser())
        {
            c = Constants.GREEN;
        }
        return c;
    }
    
    public HBUser checkToSeeIfAllowMessages(HashSet<String> noExternalMessages)
    {
        // Two gateway addresses are derived for this number, one with the one-character body "3"
        // and one with a generated 200-character code as body, so either form found in the blocked
        // set matches.
        String domainShort = PhoneServiceProviderFactory.getDomainAddressForTextMessage(null, "3", getPhoneServiceProvider());
        String domainLong = PhoneServiceProviderFactory.getDomainAddressForTextMessage(null, Utils.generateCodeAllNumbers(200), getPhoneServiceProvider());
        
        String txt = this.getPhoneNumber() + (domainShort);
        String mms = this.getPhoneNumber() + (domainLong);
        
        if (noExternalMessages.contains(txt) || noExternalMessages.contains(mms))
        {
            // The old provider is captured before being cleared, so the notice can still name it.
            String psp = this.getPhoneServiceProvider();
            // Turning off reports and clearing the provider are saved at once to the local
            // database before the user is notified.
            setSendReports(false);
            setPhoneServiceProvider(null);

            updateOrInsert(SmokeUtils.getDB());
            
            String subject = "TURNING OFF SYSTEM TEXT MESSAGES";
            String message = "We have received 15 undelivered messages from your service provider. As a result, your system text messages have been turned off. Your service provider for '" + phoneNumber + "' was set to '" + psp + "'.";
            
            SmokeUtils.sendMessageInternalFromSystemUser(this, subject, message);
        }
        
        // Returns this user in either case, so calls can be chained over a list of users.
        return this;
    }

    public boolean receivesCommission()
    {
        return receivesCommission;
    }

    public void setReceivesCommission(boolean receivesCommission)
    {
        this.receivesCommission = receivesCommission;
    }
}
