package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.SalaryWeek;
import com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog for admins to view the hours for a user
 */
public class DialogSalaryHours extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableHoursForWeek;
	private PanelDateComponent startDate = new PanelDateComponent(1, new DateTime().minusMonths(1), false, true, false);
	private PanelDateComponent endDate = new PanelDateComponent(2, new DateTime(), false, true, true);
	private JTextField txtAccount;
	/**employee's start date of salary*/
	private HBLabel lblSalaryStartDate = new HBLabel("");
	/**User to view hours for*/
	private HBUser userToView;
	/*** Class to access database*/
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**Shows payroll checks for time period*/
	private HBTable tableChecksForPeriod;
	/** list of hours from db */
	private LinkedList<EmployeeHours> empHours = new LinkedList<EmployeeHours>();
	/**default: Week X Hours*/
	private HBLabel lblWeekXHours = new HBLabel("Week X Hours");
	/**default: salary weeks*/
	private HBLabel lblSalaryWeeks = new HBLabel("Salary Weeks");
	/**Finds user to view*/
	private HBButton btnFindAccount = new HBButton("Find<br>Employee");
	/**Contains all the salary weeks
	 * <KEY,OBJECT> : <PERIOD-WEEK_NUMBER,SalaryWeek>
	 * */
	private LinkedHashMap<String, SalaryWeek> salaryWeeks = new LinkedHashMap<String, SalaryWeek>();
	private HBTable tableWeeks;

	/**
	 * Create the dialog.
	 * @param user user of system
	 */
	public DialogSalaryHours(HBUser user) {
		this(user, null, null, null);
	}

	/**
	 * Create the dialog.
	 * @param user user of system
	 * @param userToView the user to view
	 */
	public DialogSalaryHours(HBUser user, HBUser userToView) {
		this(user, userToView, null, null);
	}

	/**
	 * Create the dialog.
	 * @param user user of system
	 * @param userToView the user to view
	 * @param start start date
	 * @param end end date
	 */
	public DialogSalaryHours(HBUser user, HBUser userToView, DateTime start, DateTime end) {
		super(user);
		if (null != user){
			this.userToView = userToView;
			// With no user to view passed in, a salaried caller is shown their own hours.
			if(this.userToView == null && user.getRateType().equals("SALARY")){
				this.userToView = user;
			}
		}
		buildGUI();
		// Without a caller the GUI is still built, but dates stay at the field defaults and no
		// search runs.
		if (user!=null){
			setupGUI(start, end);
		}
	}

	/**
	 * Sets the date range and the user to view, then searches.
	 * 
	 */
	private void setupGUI(DateTime start, DateTime end){
		if (end == null){
			end = new DateTime();
		}
		if (start == null){
			// When no start is given, it defaults to January 1 of the end date's year at midnight.
			// For example, an end in some year's autumn gives that year's 1 Jan 00:00.
			start = new DateTime(end.getYear(),1,1,0,0);
		}
		startDate.setDate(start);
		endDate.setDate(end);
		
		// The user must be set before search, because search reads userToView.
		setUser(userToView);
		// The Find Employee button shows only when the caller passes access check 139.
		btnFindAccount.setVisible(SystemAccess.allowed(139, user).isTrue());

		search();
	}

	private void buildGUI(){
		setTitle("Salary Payroll");
		setBounds(0, 0, 1920, 1000);

		// The null layout means every child component needs explicit setBounds to appear.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 789, 1346, 155);
		contentPanel.add(scrollPane);

		// Each table's metadata index is what doSomethingWhenTableIsSelected switches on to tell
		// the tables apart.
		tableHoursForWeek = new HBTable(EmployeeHours.getMetaData(user, this, EmployeeHours.MDI_SALARY_HOURS));
		scrollPane.setViewportView(tableHoursForWeek);

		HBPanel panelDate = new HBPanel("Filters", true);
		panelDate.setBounds(21, 21, 1483, 91);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);

		startDate.setBounds(10, 25, 222, 55);
		panelDate.add(startDate);

		endDate.setBounds(240, 25, 222, 55);
		panelDate.add(endDate);

		startDate.setCallback(this);
		endDate.setCallback(this);

		txtAccount = new JTextField();
		txtAccount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAccount.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccount.setBounds(472, 34, 534, 45);
		panelDate.add(txtAccount);
		txtAccount.setColumns(10);
		txtAccount.setEditable(false);

		btnFindAccount.setFontSize(16);
		btnFindAccount.setBorderWidth(2);
		btnFindAccount.setBounds(1016, 35, 152, 45);
		panelDate.add(btnFindAccount);

		lblSalaryStartDate.setFontSize(14);
		lblSalaryStartDate.setBounds(1300, 15, 173, 17);
		panelDate.add(lblSalaryStartDate);

		HBLabel lblSalaryStartDateLabel = new HBLabel("Salary Start Date:");
		lblSalaryStartDateLabel.setFontSize(14);
		lblSalaryStartDateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lblSalaryStartDateLabel.setBounds(1178, 15, 112, 16);
		panelDate.add(lblSalaryStartDateLabel);

		HBLabel lblIfStartDate = new HBLabel("<html>If Start Date is before the Salary Start Date, then the Salary Start Date is used.</html>");
		lblIfStartDate.setFontSize(16);
		lblIfStartDate.setFontColor(Constants.RED);
		lblIfStartDate.setHorizontalAlignment(SwingConstants.LEFT);
		lblIfStartDate.setBounds(1178, 35, 295, 45);
		panelDate.add(lblIfStartDate);

		HBLabel lblAccount = new HBLabel("Employee:");
		lblAccount.setBounds(472, 15, 66, 16);
		panelDate.add(lblAccount);
		lblAccount.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAccount.setHorizontalAlignment(SwingConstants.LEFT);

		btnFindAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findUser();

			}
		});

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1754, 818, 134, 116);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
			}
		});
		okButton.setActionCommand("Close");
		// Close is the default button, so Enter hides the dialog.
		getRootPane().setDefaultButton(okButton);

		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(1514, 147, 228, 787);
		contentPanel.add(scrollPane2);

		tableChecksForPeriod = new HBTable(PayrollCheck.getMetaData(user, this, PayrollCheck.MDI_FOR_EMPLOYEE));
		scrollPane2.setViewportView(tableChecksForPeriod);

		HBLabel lblEmployeeChecks = new HBLabel("Employee Checks");
		lblEmployeeChecks.setBounds(1514, 123, 151, 20);
		contentPanel.add(lblEmployeeChecks);

		HBButton btnLoadCheck = new HBButton("Open<br>Check");
		btnLoadCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadCheck();
			}
		});
		btnLoadCheck.setBounds(1756, 147, 132, 116);
		contentPanel.add(btnLoadCheck);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(21, 147, 1483, 608);
		contentPanel.add(scrollPane_1);

		tableWeeks = new HBTable(SalaryWeek.getMetaData(user, this, SalaryWeek.MDI_BASIC));
		scrollPane_1.setViewportView(tableWeeks);

		lblWeekXHours.setBounds(22, 766, 218, 16);
		contentPanel.add(lblWeekXHours);

		lblSalaryWeeks.setBounds(21, 123, 695, 24);
		contentPanel.add(lblSalaryWeeks);

	}

	/**
	 * When a week is selected in the salary weeks table. This updates the weekly hours table.
	 */
	protected void weekSelected() {
		SalaryWeek sw = (SalaryWeek) tableWeeks.getSelectedObject();
		// The hours table is cleared before refilling, so it only ever shows the selected week.
		tableHoursForWeek.clear();
		// set week number
		lblWeekXHours.setText("Week " + sw.getWeekNumberKey() + " Hours");
		// add rows
		for (EmployeeHours eh : sw.getHours()){
			// Each hours row is stamped with its position in the payroll period before it is
			// added, so the table shows that week number.
			eh.setWeekNum(sw.getWeekNumberInSalaryPeriod());
			tableHoursForWeek.addRow(eh);
		}
	}

	/**
	 * Opens selected payroll check in new dialog
	 */
	protected void loadCheck() {
		HBObject hbo = tableChecksForPeriod.getSelectedObject();
		// Opening a check requires a selected row.
		if (hbo == null){
			Utils.showMessageInformation(this, "Must select a check to view...");
		} else {
			PayrollCheck pc = (PayrollCheck) hbo;
			// The check dialog opens for the check's own user id, looked up by id.
			DialogPayrollViewCheck dpc = new DialogPayrollViewCheck(user,SMoKEMetaData.getUserById(pc.getUserId()),pc.getId());
			dpc.setLocationRelativeTo(this);
			dpc.setVisible(true);
		}
	}

	/**
	 * This method takes a user and shows its information in the display.
	 * @param userToView user to display info about
	 */
	private void setUser(HBUser userToView) {
		// if there is a valid user to view and they are salary
		if(null != userToView && userToView.getRateType().equals("SALARY")){
			txtAccount.setText(userToView.toString());
			HBAccount account = db.getAccountForUser(userToView);
			if (account != null){
				DateTime dt = account.getImportantDate(AccountImportantDate.D_SALARY_START_DATE);
				if (dt != null){
					lblSalaryStartDate.setText(Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(dt.getMillis()));
				} else {
					lblSalaryStartDate.setText("NOT SET!");
				}
			}
			this.userToView = userToView;
		} else {
			txtAccount.setText("");
			lblSalaryStartDate.setText("");
			this.userToView = null;
		}
	}

	/**
	 * finds user in system
	 */
	protected void findUser() {
		ArrayList<HBUser> users = new ArrayList<HBUser>();
		for (HBUser u : SMoKEMetaData.getUsers()){
			// Only salaried users are offered, and the caller is excluded from the list.
			if (u.getRateType().equals("SALARY") && !this.user.getId().equals(u.getId()) ){
				users.add(u);
			}
		}
		DialogSelectEmployeeSingle d = new DialogSelectEmployeeSingle(user,"Select a salaried employee", users);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBUser userToView = d.getUserForDialog();
		// Whatever the dialog returns goes through setUser. A null or non-salaried user clears the
		// fields, and search then leaves the tables empty.
		setUser(userToView);
		search();
	}

	/**
	 * updates hours for user
	 * @param start start User is searching for
	 * @param end end User is searching for
	 */
	private void updateHours(DateTime start, DateTime end) {
		LOGGER.info("START: " + start + " | END: " + end);
		// Every week of every payroll period gets a SalaryWeek, even outside the range. Earlier
		// weeks of a period must exist in the map so getHoursWorkedAlreadyInThisPeriod can look
		// them up.
		LinkedHashMap<Integer, PayrollPeriodWeeks> payrollPeriods = PayrollModule.getPayrollIntervals();
		for (PayrollPeriodWeeks pw : payrollPeriods.values()){
			for (int currentWeekNumberInPeriod = 1; currentWeekNumberInPeriod <= PayrollModule.getWeeksInPayrollPeriod(); currentWeekNumberInPeriod ++){
				HBInterval weekInterval = pw.getWeekInterval(currentWeekNumberInPeriod);
				SalaryWeek week = new SalaryWeek(PayrollModule.getWeeksInPayrollPeriod(),userToView.getHoursExpectedInSalaryPeriod(),weekInterval,pw.getWeekNumber(),currentWeekNumberInPeriod);
				String key = week.getWeekNumberKey();
				// The key is the period and week-in-period pair, so put replaces any entry with
				// the same key. The LinkedHashMap keeps the first insertion order, so table rows
				// follow the order of getPayrollIntervals and then week 1 upward.
				salaryWeeks.put(key,week);
			}
		}
		empHours = db.getEmployeeHoursForDate(start,end,userToView.getId());
		for (EmployeeHours eh : empHours){
			// get period and week in period from date time
			PayrollPeriodWeeks pw = PayrollModule.getPayrollWeekForDate(eh.getDateTime());
			// get week number key
			LOGGER.info(eh.getDateTime());
			String weekNumberKey = pw.getWeekNumberKey(eh.getDateTime());
			// add hours to payroll week
			SalaryWeek week = salaryWeeks.get(weekNumberKey);
			// Hours whose date maps to a week key not built above are skipped, not counted.
			if (week != null){
				week.add(eh);
				// This re-puts the same object under the same key. LinkedHashMap keeps the
				// original position on re-insert, so row order does not change.
				salaryWeeks.put(week.getWeekNumberKey(),week);
			}
		}
		tableWeeks.clear();
		boolean foundSomeHours = false;
		double totalHours = 0.0;
		int successfulPeriod = 0;
		int failedPeriod = 0;
		// add weeks to table
		for (SalaryWeek sw : salaryWeeks.values()){
			// Only weeks lying inside the search range are listed. A week that starts exactly on
			// start is included, a week that ends exactly on end is left out, and so is any week
			// the range covers only in part.
			if (!sw.getWeekInterval().getStart().isBefore(start) && sw.getWeekInterval().getEnd().isBefore(end)){
				// if not found any hours yet and this week has hours, found some hours
				if(!foundSomeHours && sw.getTotalHours() > 0){
					foundSomeHours = true;
				}
				// set hours worked in this payroll period
				double hoursWorkedTowardsPeriod = getHoursWorkedAlreadyInThisPeriod(sw);
				// don't add to table if the week is in the future & set back color
				if (sw.isNotInTheFuture()){
					// set salary and reward for payroll week
					sw.setSalaryAndHoursWorkedTowardsPeriod(hoursWorkedTowardsPeriod, userToView.getRate());
					// add week to table
					tableWeeks.addRow(sw);
					totalHours += sw.getTotalHours();
					// Success and failure are counted once per period, on its last week only, and
					// only when that week is already listed and not in the future.
					if (sw.getWeekNumberInSalaryPeriod() == PayrollModule.getWeeksInPayrollPeriod()){
						if (sw.makeBackgroundGreen()){
							successfulPeriod++;
						} else if (sw.makeBackgroundRed()){
							failedPeriod++;
						}
					}
				}
			}
		}
		// round average
		double averageHoursPerWeek = tableWeeks.getRowCount() > 0 ? Utils.round(totalHours / tableWeeks.getRowCount()) : 0.0;
		lblSalaryWeeks.setText(tableWeeks.getRowCount() + " Salary Weeks with " + totalHours + " Hours | Average Hours/Week: " + averageHoursPerWeek  +  " | Successful Periods: " + successfulPeriod + " | Failed Periods: " + failedPeriod);
		// add payroll checks to table
		LinkedList<PayrollCheck> checks = db.getPayrollChecks(new java.sql.Date(start.getMillis()), new java.sql.Date(end.getMillis()), userToView.getId(), null);
		tableChecksForPeriod.clear();
		for (PayrollCheck pc : checks){
			tableChecksForPeriod.addRow(pc);
		}
	}

	/**
	 * Add up the already worked hours in this salary period
	 * @param sw salary week trying to find number of hours worked in payroll period already
	 * @return hours worked in this period up to this week
	 */
	private double getHoursWorkedAlreadyInThisPeriod(SalaryWeek sw) {
		// Week 1 returns 0. Week 3 sums weeks 1 and 2, and week 4 sums weeks 1 to 3. Any week
		// number above 4 also returns 0.
		double hoursAlreadyWorkedInThisSalaryPeriod = 0.0;
		// add up hours from options of weeks that can come before the week in question
		if (sw.getWeekNumberInSalaryPeriod() != 1){
			if (sw.getWeekNumberInSalaryPeriod() == 2){
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
			} else if (sw.getWeekNumberInSalaryPeriod() == 3){
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-2)).getTotalHours();
			} else if (sw.getWeekNumberInSalaryPeriod() == 4){
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-2)).getTotalHours();
				hoursAlreadyWorkedInThisSalaryPeriod +=
						salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-3)).getTotalHours();
			}
		}
		return hoursAlreadyWorkedInThisSalaryPeriod;
	}

	/**
	 * Searches for database info to display to the user.
	 */
	private void search(){
		// The tables are cleared first, so a missing or non-salaried user ends with empty tables
		// rather than the previous user's data.
		tableWeeks.clear();
		tableChecksForPeriod.clear();
		tableHoursForWeek.clear();
		if (userToView!= null && userToView.getRateType().equals("SALARY")){
			DateTime start = startDate.getDateTime();
			DateTime end = endDate.getDateTime();
			HBAccount account = db.getAccountForUser(userToView);
			// Without an account for the user, the tables stay cleared and no message is shown.
			if (account != null){
				DateTime dt = account.getImportantDate(AccountImportantDate.D_SALARY_START_DATE);
				// With no salary start date there is nothing to anchor the range, so no hours are
				// loaded.
				if (null == dt){
					JOptionPane.showMessageDialog(this, "Must set a salary start date for this employee.");
				} else {
					// The start is clamped to the salary start date, matching the red note shown
					// in the filter panel.
					if (start.isBefore(dt)){
						start = dt;
					}
					// load the hours for the date range
					updateHours(start,end);
				}
			}
		}
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Any change to either date reruns the whole search for the current user.
		search();
	}

	@Override
	/*
	 * Show the hours worked during the payroll week after the payroll week is selected from the tableWeeks.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		// Only the salary weeks table reacts to selection. Selecting a check does nothing until
		// Open Check is pressed.
		if (table.getMetaDataIndex() == SalaryWeek.MDI_BASIC){
			weekSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// DO NOTHING
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// DO NOTHING
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table){
		// DO NOTHING
	}
}
