/*
 * Lets a user gather unpaid employee shifts into per-employee payroll checks and send them as one
 * payroll period to a representative. Shift data is loaded once into in-memory maps. It is shown
 * in an employee table that filters an hours table, and moved shift by shift into PayrollCheck
 * rows as the user assigns it. Nothing is written until doPayroll saves the PayrollPeriod, marks
 * each check paid and emails it. A separate salary view groups one salaried employee's shifts into
 * SalaryWeek rows per payroll period, and paySalaryAsHourly moves a chosen week back into the
 * hourly flow.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.PayrollCheckEntry;
import com.solvitor.modules.payrollModule.data.PayrollPeriod;
import com.solvitor.modules.payrollModule.data.SalaryWeek;
import com.solvitor.modules.payrollModule.data.employeeDiscount.PayrollPeriodWeeks;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

/**
 * Acts as the CallbackHBTable for its own HBTables, so their selection and click events arrive in
 * the doSomethingWhen methods near the end, told apart by metadata index.
 */
public class DialogPayrollAssignPayrollType extends SMoKEDialogWithEscape implements
                CallbackHBTable {

    private static final long serialVersionUID = 5643471893494914926L;

    /**
     * Backs the single-selection salary employee list and is refilled by
     * loadSalaryEmployeesToList.
     */
    private DefaultListModel<HBUser> modelFilterSalaryEmployees = new DefaultListModel<HBUser>();
    private JList<HBUser> listFilterSalaryEmployees = new JList<HBUser>(modelFilterSalaryEmployees);
	private HBPanel contentPane;
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Shifts still waiting to be assigned, keyed by EmployeeHours id. Entries leave the map when
	 * addPayroll assigns them, and enter it from paySalaryAsHourly or an edit.
	 */
	private LinkedHashMap<Integer,EmployeeHours> hourlyHours = new LinkedHashMap<Integer,EmployeeHours>();
	/**
	 * Salary shifts as fetched in load. This map is only read, to find the salary employees and
	 * each one's earliest shift, and assigning shifts never removes entries from it.
	 */
	private LinkedHashMap<Integer,EmployeeHours> unpaidSalaryHours = new LinkedHashMap<Integer,EmployeeHours>();

	/**
	 * Every shift of the viewed salary employee from their earliest unpaid salary shift up to now,
	 * replaced on each loadEmployeeHoursSalarys call.
	 */
	private LinkedList<EmployeeHours> allSalaryHoursForPeriod = new LinkedList<EmployeeHours>();

	/**
	 * Employees owning a shift in hourlyHours, rebuilt together with the employee table. A HashSet
	 * gives no fixed order, so the table's default sort column decides the order on screen.
	 */
	private HashSet<HBUser> users = new HashSet<HBUser>();
	private HashSet<HBUser> salaryEmployees = new HashSet<HBUser>();
	private HBTable tableHoursHourly;
	private HBTable tablePayroll;
	private HBTable tableEmployees;
	private HBButton btnCheckPay = new HBButton("Assign<br>Selected<br>to Next Payroll");
	private HBTable tablePaychecks;
	private JTable tableHoursSalary; //this is a salary table for the week, including hours
	/**
	 * Placeholder text that weekSelected overwrites with the chosen week's key.
	 */
	private HBLabel lblWeekXHours = new HBLabel("Week X Hours");
	private HBButton btnEditSelectedEntry = new HBButton("Edit<br>Selected<br>Entry");
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Payroll Date", null, true, true, false);
	private JTextArea txtExtraNotes = new JTextArea();
	private HBLabel lblUnassignedShifts = new HBLabel("0 Unassigned Hours");
	private HBLabel lblAssignedShifts = new HBLabel("0 Assigned Shifts");
	private JScrollPane spPaychecks = new JScrollPane();
	private JScrollPane spPayroll = new JScrollPane();
	private JScrollPane spHousHourly = new JScrollPane();
	private JScrollPane spEmployees = new JScrollPane();
	private JScrollPane spHoursSalary = new JScrollPane();

	/**
	 * Builds the layout first. The tables and the data are only created when a user is given,
	 * because each HBTable's metadata is built for that user.
	 */
	public DialogPayrollAssignPayrollType(final HBUser user) {
		super(user);
		setupGUI();
		if (user != null) {
			buildTables();
			load();
		}
	}

	/**
	 * Each table is made from its type's MDI_BASIC metadata with this dialog as callback.
	 * buildSalaryTable must come last because it attaches a listener to tableHoursHourly.
	 */
	private void buildTables() {
		tableHoursHourly = new HBTable(EmployeeHours.getMetaData(user, this,
				EmployeeHours.MDI_BASIC));
		spHousHourly.setViewportView(tableHoursHourly);

		tableEmployees = new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_BASIC));
		spEmployees.setViewportView(tableEmployees);
		tablePayroll = new HBTable(PayrollCheck.getMetaData(user, this,
				PayrollCheck.MDI_BASIC));
		spPayroll.setViewportView(tablePayroll);

		tablePaychecks = new HBTable(SalaryWeek.getMetaData(user, this,
				SalaryWeek.MDI_BASIC));
		spPaychecks.setViewportView(tablePaychecks);

		buildSalaryTable();
	}

	/**
	 * Fills the maps from the database, then the employee table and the salary list. Selecting
	 * every employee at the end lets the selection callback fill the hours table with all
	 * unassigned shifts.
	 */
	private void load() {
		panelDateComponent.setAllowFutureDateTimes();
		// hourlyHours holds the "HOURLY" result with the "SALARY" result merged over it by id, so
		// salary shifts can be assigned like hourly ones. unpaidSalaryHours is its own fetch of
		// the "SALARY" result, so later removals from hourlyHours do not touch it.
		hourlyHours = db.getEmployeeHoursForAssigningPaymentTypes("HOURLY");
		hourlyHours.putAll(db.getEmployeeHoursForAssigningPaymentTypes("SALARY"));
		unpaidSalaryHours = db.getEmployeeHoursForAssigningPaymentTypes("SALARY");
		loadHourlyEmployeesToList();
		loadSalaryEmployeesToList();
		tableEmployees.setDefaultSortColumn(0);
		tableEmployees.selectAll();

		try {
			// A missing payroll_default_extra_note property just leaves the note empty. The wrap
			// settings sit inside the try, so they are applied only when the property exists.
			final String extraNote = SMoKEProperties.getProperty("payroll_default_extra_note").getStringValueEmptyStringIfNull();
			txtExtraNotes.setWrapStyleWord(true);
			txtExtraNotes.setLineWrap(true);
			txtExtraNotes.setText(extraNote);
		}catch (ExceptionPropertyMissing e) {}
	}

	/**
	 * Uses absolute layout throughout: every panel has a null layout and every component has fixed
	 * bounds sized for the 1900 by 1000 window.
	 */
	private void setupGUI() {
		setTitle("Assign and Send Payroll");
		setBounds(1, 1, 1900, 1000);

		contentPane = new HBPanel( new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		tabbedPane.setBounds(12, 13, 1860, 947);
		contentPane.add(tabbedPane);



		HBPanel panelHourly = new HBPanel(0);
		tabbedPane.addTab("Hourly Employees", null, panelHourly, null);
		panelHourly.setLayout(null);
		spHousHourly.setBounds(301, 30, 1272, 458);
		panelHourly.add(spHousHourly);

		btnCheckPay.setBounds(1583, 13, 262, 126);
		panelHourly.add(btnCheckPay);
		btnCheckPay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPayroll();
			}
		});
		btnCheckPay.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Both action buttons start disabled; toggleButtons enables them once a shift row is
		// selected.
		btnCheckPay.setEnabled(false);

		HBLabel lblSelectEmployeesTo = new HBLabel("Select Employees to view unpaid hours");
		lblSelectEmployeesTo.setBounds(14, 11, 277, 19);
		panelHourly.add(lblSelectEmployeesTo);

		spEmployees.setBounds(14, 30, 277, 458);
		panelHourly.add(spEmployees);

		btnEditSelectedEntry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSelectedEntry();
			}
		});
		btnEditSelectedEntry.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnEditSelectedEntry.setEnabled(false);
		btnEditSelectedEntry.setBounds(1583, 362, 262, 126);
		panelHourly.add(btnEditSelectedEntry);

		HBPanel pPayrollInformation = new HBPanel("Payroll Information", true);
		pPayrollInformation.setBounds(14, 498, 1831, 410);
		panelHourly.add(pPayrollInformation);
		pPayrollInformation.setLayout(null);

		panelDateComponent.setBounds(18, 22, 221, 55);
		pPayrollInformation.add(panelDateComponent);

		final HBPanel pExtraNote = new HBPanel("Extra Note to Representative", true);
		pExtraNote.setBounds(21, 88, 461, 298);
		pPayrollInformation.add(pExtraNote);
		pExtraNote.setLayout(null);

		final JScrollPane scrollPaneExtraNote = new JScrollPane();
		scrollPaneExtraNote.setBounds(10, 21, 441, 266);
		pExtraNote.add(scrollPaneExtraNote);
		scrollPaneExtraNote.setViewportView(txtExtraNotes);

		spPayroll.setBounds(492, 47, 1135, 352);
		pPayrollInformation.add(spPayroll);

		final HBButton okButton = new HBButton("Send<br>Payroll<br>to Rep");
		okButton.setBounds(1637, 22, 184, 184);
		pPayrollInformation.add(okButton);
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				doPayroll();
			}
		});
		okButton.setActionCommand("OK");
		// Pressing Enter in the dialog triggers the send button, that is, doPayroll.
		getRootPane().setDefaultButton(okButton);

		final HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(1637, 217, 184, 184);
		pPayrollInformation.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setActionCommand("Cancel");

		lblAssignedShifts.setBounds(492, 22, 277, 19);
		pPayrollInformation.add(lblAssignedShifts);

		HBLabel lblResetWarning = new HBLabel(true, true, "If you need to reset this Payroll session because you accidentally assigned hours, then just close and reopen this window.");
		lblResetWarning.setHorizontalAlignment(SwingConstants.RIGHT);
		lblResetWarning.setFontColorToYellow();
		lblResetWarning.setBounds(850, 22, 777, 19);
		pPayrollInformation.add(lblResetWarning);

		lblUnassignedShifts.setBounds(301, 11, 277, 19);
		panelHourly.add(lblUnassignedShifts);

		// Holds the salary employee filter list, the SalaryWeek table above and the chosen week's
		// shifts below.
		HBPanel panelSalary = new HBPanel();
		panelSalary.setLayout(null);
		spPaychecks.setBounds(12, 200, 948, 212);
		panelSalary.add(spPaychecks);

		HBLabel lblSalaryWeeks = new HBLabel("Salary Weeks");
		lblSalaryWeeks.setBounds(12, 182, 151, 14);
		panelSalary.add(lblSalaryWeeks);

		lblWeekXHours.setBounds(12, 425, 218, 16);
		panelSalary.add(lblWeekXHours);

		spHoursSalary.setBounds(12, 441, 948, 162);
		panelSalary.add(spHoursSalary);

		HBLabel lblSelectEmployeesToShow = new HBLabel("Select Employees to show above");
		lblSelectEmployeesToShow.setBounds(12, 13, 212, 14);
		panelSalary.add(lblSelectEmployeesToShow);

		// Each selection change rebuilds the salary weeks for the newly chosen employee.
		listFilterSalaryEmployees.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                loadEmployeeHoursSalarys();
            }
        });
		listFilterSalaryEmployees.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		listFilterSalaryEmployees.setBounds(15, 31, 210, 138);
		panelSalary.add(listFilterSalaryEmployees);
		listFilterSalaryEmployees.setSelectedIndices(new int[]{});

		HBButton btnPayAsHourly = new HBButton("Pay as Hourly");
		btnPayAsHourly.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				paySalaryAsHourly();
			}
		});
		btnPayAsHourly.setBounds(972, 441, 275, 162);
		panelSalary.add(btnPayAsHourly);
	}

	/**
	 * Works only when exactly one shift is selected. After the edit dialog returns, the shift is
	 * read back by id. If it no longer exists, the row and the map entry are dropped. Otherwise
	 * the fresh copy replaces both and the employee table is rebuilt, since its employees come
	 * from hourlyHours.
	 */
	protected void editSelectedEntry() {

		if (tableHoursHourly.getSelectedRowCount() == 1) {
			EmployeeHours hours = (EmployeeHours)tableHoursHourly.getSelectedObject();
			Integer id = hours.getId();
			DialogPayrollEditEntry dialogEditEntry = new DialogPayrollEditEntry(user,hours);
			dialogEditEntry.setLocationRelativeTo(this);
			dialogEditEntry.setVisible(true);
			hours = db.getEmployeeHoursById(id);
			if (hours == null) {
				hourlyHours.remove(id);
				tableHoursHourly.removeSelectedRow();
			} else {
				tableHoursHourly.updateSelectedRow(hours);
				hourlyHours.put(hours.getId(), hours);
				loadHourlyEmployeesToList();
			}
		} else if (tableHoursHourly.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this,"Must select a row.");
		} else {
			JOptionPane.showMessageDialog(this,"Must select a single row.");
		}


	}

	/**
	 * Moves the selected salary week out of the week table and into the hourly flow. The hourly
	 * table is cleared and given only that week's shifts, which are also put into hourlyHours so
	 * that addPayroll can remove them later. The view then switches to the first tab with all rows
	 * selected, ready for assigning.
	 */
	protected void paySalaryAsHourly() {
		int selectedRow = tablePaychecks.getSelectedRow();
		DefaultTableModel modelHours = (DefaultTableModel)tableHoursSalary.getModel();
		// The chosen week's shift list is cleared as well, because its week row is about to be
		// removed.
		modelHours.setNumRows(0);
		tableHoursSalary.removeAll();
		if (selectedRow > -1) {
			SalaryWeek sw = ((SalaryWeek)tablePaychecks.getValueAt(selectedRow, 0));
			DefaultTableModel modelWeeks = tablePaychecks.getModel();
			modelWeeks.removeRow(selectedRow);
			tableHoursHourly.clear();
			for (EmployeeHours eh : sw.getHours()) {
				tableHoursHourly.addRow(eh);
				hourlyHours.put(eh.getId(),eh);
			}
			tabbedPane.setSelectedIndex(0);
			tableHoursHourly.setRowSelectionInterval(0, tableHoursHourly.getRowCount() - 1); // select all
			lblUnassignedShifts.setText(tableHoursHourly.getRowCount() + " Unassigned Shifts");

			toggleButtons();
		}
	}

	/**
	 * Shows the selected week's shifts in the salary hours table below the weeks, which stay
	 * listed. Each shift is tagged with its week number within the salary period before being
	 * shown, one value per column of the hours table.
	 */
	protected void weekSelected() {
		SalaryWeek sw = (SalaryWeek)tablePaychecks.getSelectedObject();
		DefaultTableModel modelHours = (DefaultTableModel)tableHoursSalary.getModel();
		modelHours.setNumRows(0);

		lblWeekXHours.setText("Week " + sw.getWeekNumberKey() + " Hours");

		for (EmployeeHours eh : sw.getHours()) {
			eh.setWeekNum(sw.getWeekNumberInSalaryPeriod());
			// Fifteen values for the fifteen columns set up in buildSalaryTable; the CC Tips Paid
			// column gets null.
			modelHours.addRow(new Object[] { sw.getWeekNumberInSalaryPeriod(), eh, eh.getDateTime().dayOfWeek().getAsText(),
					String.valueOf(eh.getUserId()), Utils.formatDate(Constants.TIME_FORMAT_TIME_AM_PM, eh.getClockIn()),
					Utils.formatDate(Constants.TIME_FORMAT_TIME_AM_PM, eh.getClockOut()), eh.getHours(), eh.paid() ? "YES" : "NO",
					eh.getPaidType(), Utils.formatDate(Constants.TIME_FORMAT_FULL_DATE, eh.getPaidDate()), eh.getCashTipsD(),
					eh.getCreditCardTipsD(), null, eh.getCommissionD(), eh.getCalculatedTotal() });
		}
	}

	/**
	 * Assigns every selected shift to its employee's payroll check. The selection is copied into a
	 * list first because loadEmployeeHoursHourly, run inside the loop, clears and refills the
	 * hours table, and the selection with it.
	 */
	protected void addPayroll() {
		ArrayList<EmployeeHours> eh = new ArrayList<EmployeeHours>();
		for (HBObject hbo : tableHoursHourly.getSelectedObjects()) {
			EmployeeHours hours = (EmployeeHours)hbo;
			eh.add(hours);
		}
		for (EmployeeHours hours : eh) {
			if (null != hours) {
				// Either the check already in tablePayroll for this employee or a new one, which
				// updatePayroll then adds as a row.
				PayrollCheck payrollCheck = getPayrollForUser(hours.getUserId());
				payrollCheck.addEmployeeHours(hours);
				updatePayroll(payrollCheck);
				hourlyHours.remove(hours.getId());
				// An employee whose last unassigned shift was just taken drops out of the employee
				// table here.
				loadHourlyEmployeesToList();
			}
			loadEmployeeHoursHourly();
			lblUnassignedShifts.setText(tableHoursHourly.getRowCount() + " Unassigned Shifts");

		}

	}

	/**
	 * Puts the check into tablePayroll and refreshes the assigned count. One pass finds the row
	 * for the same employee and totals the shifts of every check entry in the table. A check that
	 * is already in the table is counted there with its new shifts, because getPayrollForUser
	 * returns that same object. Example: checks with 3 and 2 shifts plus a new check with 1 shift
	 * give 6 Assigned Shifts.
	 */
	private void updatePayroll(final PayrollCheck payroll) {
		Integer index = null;
		int assignedShifts = 0;
		for (int i = 0; i < tablePayroll.getRowCount(); i++) {
			PayrollCheck p = (PayrollCheck)tablePayroll.getObject(i);
			if (p.getUserId() == payroll.getUserId()) {
				index = i;
			}
			for (PayrollCheckEntry pce: p.getEntries().values()) {
				assignedShifts+=pce.getEmployeeHours().size();
			}
		}
		if (index == null) {
			tablePayroll.addRow(payroll);
			// a new check was not yet in the table, so count its shifts too
			for (PayrollCheckEntry pce: payroll.getEntries().values()) {
				assignedShifts+=pce.getEmployeeHours().size();
			}
		} else {
			tablePayroll.updateRow(index, payroll);
		}
		lblAssignedShifts.setText(assignedShifts + " Assigned Shifts");

	}

	/**
	 * Returns the last check in tablePayroll for the employee, or else a new unsaved check with no
	 * id, dated now. The new check is not in the table until updatePayroll adds it.
	 */
	private PayrollCheck getPayrollForUser(final Integer userId) {
		PayrollCheck pc = new PayrollCheck(null, userId, new DateTime(), null);
		for (HBObject hbo : tablePayroll.getObjects()) {
			PayrollCheck pInTable = (PayrollCheck)hbo;
			if (pInTable.getUserId() == userId) {
				pc = pInTable;
			}
		}
		return pc;
	}

	/**
	 * Rebuilds the employee table from the owners of the shifts in hourlyHours and reselects the
	 * employees that were selected before. indicesToSelect has one slot per row, holding the row
	 * index if that employee was selected and -1 otherwise. Example: with rows A, B, C and only B
	 * selected before, it is {-1, 1, -1}.
	 */
	private void loadHourlyEmployeesToList(){

		ArrayList<HBUser> selectedUsers = new ArrayList<HBUser>();
		for (HBObject hbo : tableEmployees.getSelectedObjects()) {
			selectedUsers.add(((HBUser)hbo));
		}
		users = new HashSet<HBUser>();
		tableEmployees.clear();
		for (EmployeeHours eh : hourlyHours.values()) {
			users.add(SMoKEMetaData.getUserById(eh.getUserId()));
		}
		int index = 0;
		int[] indicesToSelect = new int[users.size()];
		for (int i = 0; i < indicesToSelect.length; i++) indicesToSelect[i] = -1;
		for (HBUser u : users) {
			tableEmployees.addRow(u);
			users.add(u);
			if (selectedUsers.contains(u)) {
				indicesToSelect[index] = index;
			}
			index++;
		}
		Utils.selectRows(tableEmployees,indicesToSelect);
	}

	/**
	 * Fills the salary list with each employee who owns a shift in unpaidSalaryHours and selects
	 * the first one. That selection already fires the list listener; the direct call after it
	 * loads the weeks again. When the list is empty, no value is selected and the call does
	 * nothing.
	 */
	private void loadSalaryEmployeesToList() {
		salaryEmployees = new HashSet<HBUser>();
		modelFilterSalaryEmployees.clear();
		for (EmployeeHours eh : unpaidSalaryHours.values()) {
			salaryEmployees.add(SMoKEMetaData.getUserById(eh.getUserId()));
		}
		for (HBUser e :  salaryEmployees) {
			modelFilterSalaryEmployees.addElement(e);
		}
		if (listFilterSalaryEmployees.getModel().getSize() > 0) listFilterSalaryEmployees.setSelectedIndex(0);

		loadEmployeeHoursSalarys();
	}

	/**
	 * Every SalaryWeek built so far, keyed by week number key. It is not cleared between calls.
	 * Each load replaces the entry for every key the payroll intervals produce, so
	 * getHoursWorkedAlreadyInThisPeriod can look up any earlier week of a period.
	 */
	LinkedHashMap<String, SalaryWeek> salaryWeeks = new LinkedHashMap<String,SalaryWeek>();

	/**
	 * For the selected salary employee, builds one SalaryWeek per week of every payroll period,
	 * fills the weeks with the employee's shifts, and lists the weeks in range in tablePaychecks.
	 */
	private void loadEmployeeHoursSalarys() {
		HBObject hbo = listFilterSalaryEmployees.getSelectedValue();
		if (hbo != null) {
			HBUser userToView = (HBUser)hbo;
			((DefaultTableModel)tableHoursSalary.getModel()).setNumRows(0);
			// start begins at now and moves back to this employee's earliest unpaid salary shift;
			// end stays at now.
			DateTime start = new DateTime();
			DateTime end = new DateTime();
			for (EmployeeHours eh : unpaidSalaryHours.values()) {
				if (userToView.getId().equals(eh.getUserId())) {
					//get earliest date.
					if (eh.getDateTime().isBefore(start.getMillis())) {
						start = eh.getDateTime();
					}
				}
			}
			LinkedHashMap<Integer, PayrollPeriodWeeks> payrollPeriods = PayrollModule.getPayrollIntervals();
			for (PayrollPeriodWeeks pw : payrollPeriods.values()) {
				// The number of weeks per period comes from PayrollModule, and each week's
				// interval from its PayrollPeriodWeeks.
				for (int currentWeekNumberInPeriod = 1; currentWeekNumberInPeriod <= PayrollModule.getWeeksInPayrollPeriod(); currentWeekNumberInPeriod++) {
					HBInterval weekInterval = pw.getWeekInterval(currentWeekNumberInPeriod);
					SalaryWeek week = new SalaryWeek(PayrollModule.getWeeksInPayrollPeriod(), userToView.getHoursExpectedInSalaryPeriod(),weekInterval,pw.getWeekNumber(),currentWeekNumberInPeriod);
					String key =  week.getWeekNumberKey();
					salaryWeeks.put(key, week);
				}
			}

			// The shifts are fetched again from the database by date range and user, rather than
			// taken from unpaidSalaryHours.
			allSalaryHoursForPeriod=db.getEmployeeHoursForDate(start,end,userToView.getId());
			for (EmployeeHours eh : allSalaryHoursForPeriod) {

				PayrollPeriodWeeks pw = PayrollModule.getPayrollWeekForDate(eh.getDateTime());
				LOGGER.info(eh.getDateTime());
				String weekNumberKey = pw.getWeekNumberKey(eh.getDateTime());
				// Shifts whose week key has no SalaryWeek in the map are skipped.
				SalaryWeek week = salaryWeeks.get(weekNumberKey);
				if (week != null) {
					week.add(eh);
					salaryWeeks.put(week.getWeekNumberKey(),week);
				}
			}

			tablePaychecks.clear();
			//ok now we have all the shit for each week, add them to the table.
			boolean foundSomeHours = false;
			for (SalaryWeek sw : salaryWeeks.values()) {
				// Only weeks ending after the earliest unpaid shift and before now are listed.
				if (sw.getWeekInterval().getEnd().isAfter(start) && sw.getWeekInterval().getEnd().isBefore(end)) {
					if (!foundSomeHours && sw.getTotalHours() > 0) {
						//we just did the first week of the ones we have data for.
						foundSomeHours = true;
					}
					// A week's salary depends on the hours already worked in the earlier weeks of
					// the same period, which are read from salaryWeeks.
					double hoursWorkedTowardsPeriod = getHoursWorkedAlreadyInThisPeriod(sw);
					if (sw.isNotInTheFuture()) {
						sw.setSalaryAndHoursWorkedTowardsPeriod(hoursWorkedTowardsPeriod,userToView.getRate());
						tablePaychecks.addRow(sw);

						// Only the last week of a period gets a background color check: green is
						// tried first, and red only when green is declined.
						if (sw.getWeekNumberInSalaryPeriod() == PayrollModule.getWeeksInPayrollPeriod()) {
							if (sw.makeBackgroundGreen()) {
								// its great.  just keep it green.
							} else if (sw.makeBackgroundRed()) {
								//it's over time! =(
							}

						}
					}
				}
			}

		}
	}

	/**
	 * Sums the total hours of the weeks before sw in the same period, looked up by period number
	 * and week number key. Example: for week 3 it adds weeks 2 and 1. Week 1 and any week past 4
	 * give 0. The earlier weeks must already be in salaryWeeks, which loadEmployeeHoursSalarys
	 * ensures by building every week of every period first.
	 */
	private double getHoursWorkedAlreadyInThisPeriod(final SalaryWeek sw) {
		double hoursAlreadyWorkedInThisSalaryPeriod = 0;
		if (sw.getWeekNumberInSalaryPeriod() == 1) {
			//first week we cant possibly have worked any other weeks this period
		} else if (sw.getWeekNumberInSalaryPeriod() == 2) {
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
		} else if (sw.getWeekNumberInSalaryPeriod() == 3) {
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-2)).getTotalHours();
		} else if (sw.getWeekNumberInSalaryPeriod() == 4) {
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-1)).getTotalHours();
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-2)).getTotalHours();
			hoursAlreadyWorkedInThisSalaryPeriod+= salaryWeeks.get(SalaryWeek.getWeekNumberKey(sw.getPeriodNumber(), sw.getWeekNumberInSalaryPeriod()-3)).getTotalHours();
		}
		return hoursAlreadyWorkedInThisSalaryPeriod;
	}


	/**
	 * Shows the shifts in hourlyHours owned by the employees selected in the employee table,
	 * matched through the user looked up for each shift, and updates the unassigned count.
	 */
	private void loadEmployeeHoursHourly() {
		HashSet<HBUser> selectedEmployees = new HashSet<HBUser>();
		for (HBObject hbo : tableEmployees.getSelectedObjects()) {
			selectedEmployees.add((HBUser)hbo);
		}

		tableHoursHourly.clear();
		for (EmployeeHours eh : hourlyHours.values()) {
			if (selectedEmployees.contains(SMoKEMetaData.getUserById(eh.getUserId()))) {
				tableHoursHourly.addRow(eh);
			}
		}
		lblUnassignedShifts.setText(tableHoursHourly.getRowCount() + " Unassigned Shifts");


	}
	/**
	 * Both buttons follow whether any shift row is selected. This runs from the hours selection
	 * listener and after paySalaryAsHourly.
	 */
	private void toggleButtons() {
		this.btnCheckPay.setEnabled(tableHoursHourly.getSelectedRow() >= 0);
		this.btnEditSelectedEntry.setEnabled(tableHoursHourly.getSelectedRow() >= 0);
	}


	/**
	 * Sends the assigned checks as one payroll period. When the employee table still has rows,
	 * some shifts are unassigned and the user must confirm. confirmResult starts at 0, which is
	 * JOptionPane.YES_OPTION, so with every shift assigned it proceeds without asking. An empty
	 * payroll table forces NO_OPTION.
	 */
	protected void doPayroll() {
		int confirmResult = 0;
		if (tableEmployees.getRowCount() > 0) {
			confirmResult = JOptionPane.showConfirmDialog(this, "<html>There are " + tableHoursHourly.getRowCount() + " shifts not assigned to this Payroll.<br><br>Just double check that you didn't want to assign them to this payroll cycle.<br><br>Do you want to proceed without assigning them?","Unassigned Hours!",JOptionPane.YES_NO_OPTION );
		}
		if (tablePayroll.getRowCount() == 0) {
			confirmResult = JOptionPane.NO_OPTION;
			JOptionPane.showMessageDialog(this, "No hours are assigned yet.");
		}

		if (confirmResult == JOptionPane.YES_OPTION) {
			DateTime paidDate = panelDateComponent.getDateTime();
			if (paidDate == null) {
				JOptionPane.showMessageDialog(this, "Must select the payroll date.");
			} else {
				Utils.showMessageInformation(this, "Your browser is about to pop up and show you the email you are about to send.<br><br>Confirm it looks right, and then come back here.");
				PayrollPeriod pp = new PayrollPeriod(null,null, null, user.getId(), paidDate ,txtExtraNotes.getText());
				// The period is saved first so that setPaid can write its id into each check.
				HBResults  hbr=  pp.updateOrInsert(SmokeUtils.getDB()); // will have an ID now if it is inserted initially.

				// start begins at now and end ten years back, so the checks' earliest and latest
				// entry dates move them; the loop widens them to cover all checks.
				DateTime start = new DateTime();
				DateTime end = new DateTime().minusYears(10);
				for (HBObject hbo : this.tablePayroll.getObjects()) {
					PayrollCheck payrollCheck = (PayrollCheck)hbo;
					payrollCheck.setPaid(hbr.getId(),paidDate);
					if (payrollCheck.getEntryEarliest().isBefore(start)) {
						start = payrollCheck.getEntryEarliest();
					}
					if (payrollCheck.getEntryLatest().isAfter(end)) {
						end = payrollCheck.getEntryLatest();
					}
					pp.addCheck(payrollCheck);
				}
				pp.setDates(start, end);
				try {
					String result = pp.sendEmailToPayrollRepresentative();
					// The period is saved a second time only when isSent reports that the email
					// went out.
					if (pp.isSent()) {
						pp.updateOrInsert(SmokeUtils.getDB());
					}
					if (result != null && result.length() > 0) {
						JOptionPane.showMessageDialog(this, result);
					}
				} catch (ExceptionPropertyMissing e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				// The dialog hides after any send attempt, including when a property is missing.
				setVisible(false);
			}
		}
	}
	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event,
			final HBObject selectedObject, final HBObject selectedCellObject) {

		// Changing the employee selection refilters the hours table.
		if (table.getMetaDataIndex() == HBUser.MDI_BASIC) {
			loadEmployeeHoursHourly();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent,
			final HBObject selectedObject) {
		// Clicking a salary week shows its shifts.
		if (table.getMetaDataIndex() == SalaryWeek.MDI_BASIC) {
			weekSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent,
			final HBObject selectedObject) {
		// Double-clicking a shift opens its edit dialog, the same as the Edit button.
		if (table.getMetaDataIndex() == EmployeeHours.MDI_BASIC) {
			editSelectedEntry();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {

	}



	/**
	 * The salary hours table is a plain JTable with a read-only DefaultTableModel. Its column
	 * classes make JTable render Week and Hours as numbers.
	 */
	private void buildSalaryTable() {
		tableHoursSalary = new JTable();
		this.tableHoursSalary.setModel(new DefaultTableModel(
	                        new Object[][] { },

	                        new String[] { "Week", "Date", "Day of Week", "Emp ID",
	                                        "Clock In", "Clock Out", "Hours", "Paid",
	                                        "Payment Method", "Paid Date",
	                                        "Cash Tips", "Credit Tips",
	                                        "CC Tips Paid", "Commission", "Total", }) {


	                        private static final long serialVersionUID = 2960673912646591564L;
	                        Class[] columnTypes = new Class[] { Integer.class, Object.class, String.class,
	                                        String.class, String.class, String.class,
	                                        Double.class, String.class, String.class,
	                                        String.class, String.class, String.class,
	                                        String.class, String.class, String.class };

	                        @Override
	                        public Class<?> getColumnClass(final int columnIndex) {
	                                return columnTypes[columnIndex];
	                        }

	                        @Override
	                        public boolean isCellEditable(final int row, final int column) {
	                                return false;
	                        }
	        });

		spHoursSalary.setViewportView(tableHoursSalary);
		tableHoursSalary.getColumnModel().getColumn(0).setPreferredWidth(80);
		tableHoursSalary.getColumnModel().getColumn(1).setPreferredWidth(80);
		tableHoursSalary.getColumnModel().getColumn(2).setPreferredWidth(60);
		tableHoursSalary.getColumnModel().getColumn(5).setPreferredWidth(60);
		tableHoursSalary.getColumnModel().getColumn(6).setPreferredWidth(60);
		tableHoursSalary.getColumnModel().getColumn(8).setPreferredWidth(40);
		tableHoursSalary.getColumnModel().getColumn(10).setPreferredWidth(80);

		// Widens the hours table's vertical scroll bar to 50 pixels. The listener added here is
		// why this method must run after tableHoursHourly exists.
		spHousHourly.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		tableHoursHourly.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				toggleButtons();

			}
		});

	}
}
