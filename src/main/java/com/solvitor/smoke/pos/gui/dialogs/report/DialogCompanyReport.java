/*
 * Lets the user choose one or more active companies from a table, set a date range, item options
 * and a sort order, and then runs CompanyReportGenerator behind a progress dialog. The constructor
 * builds the components, then setupGUI applies defaults, fills the table through updateList and
 * calls companySelected to set the enabled states. Each table selection change calls
 * companySelected again, which enables Generate Reports for at least one company and the
 * comparison option for at least two. productReports reads every option at click time, hands them
 * to the generator and hides this dialog afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.reporting.CompanyReportGenerator;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog to generate reports for one or more selected companies.
 */
public class DialogCompanyReport extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private HBTable tableCompanies = null;
	private HBButton btnGenerateReports = new HBButton("<html><center>Generate<br>Reports</html>"); //$NON-NLS-1$
	private HBCheckBox chckbxProductCompanyComparison = new HBCheckBox("Generate Company Comparison Report"); //$NON-NLS-1$
	private HBCheckBox chckbxActiveItemsOnly = new HBCheckBox("Active Items Only"); //$NON-NLS-1$
	private HBCheckBox chckbxIncludeQoh = new HBCheckBox("<html>Include Quantity On Hand<br>(This is calculated real time<br>and will take longer)</html>");  //$NON-NLS-1$
	private PanelDateComponent panelDateStart = new PanelDateComponent("Start", (DateTime)null, true, true, false); //$NON-NLS-1$
	private PanelDateComponent panelDateEnd = new PanelDateComponent("End", (DateTime)null, true, true, true); //$NON-NLS-1$
	private JComboBox<String> cboSortBy = new JComboBox<String>();
	private final HBLabel lblSortBy = new HBLabel("Sort By:"); //$NON-NLS-1$

	/**
	 * Instantiates a new dialog company report.
	 *
	 * @param user the user
	 * @param company the company
	 */
	public DialogCompanyReport(HBUser user, Company company) {
		super(user);
		buildGUI();
		setupGUI(company);
	}
	
	/**
	 * Setup gui.
	 */
	private void setupGUI(Company company) {
		
		chckbxActiveItemsOnly.setSelected(true);
		
		DateTime now = new DateTime();
		// The default range is the whole current month: day 1 at 00:00 through the last day at
		// 23:59, for example day 30 at 23:59 in a 30-day month; withMaximumValue gives the month's
		// real length, so months of 28 to 31 days all work.
		DateTime start =  new DateTime(now.getYear(), now.getMonthOfYear(), 1, 0, 0);
		
		DateTime lastDayOfMonth = now.dayOfMonth().withMaximumValue();
		DateTime end =  new DateTime(lastDayOfMonth.getYear(), lastDayOfMonth.getMonthOfYear(), lastDayOfMonth.getDayOfMonth(), 23, 59);
		panelDateStart.setDate(start);
		panelDateEnd.setDate(end);
		
		
		// Only each option's position reaches the generator, as the selected index, so index 0 is
		// By Name and index 5 is By Profit Percentage; reordering or inserting options changes
		// which sort each index requests.
		ArrayList<String> options = new ArrayList<String>();
		options.add("By Name"); //$NON-NLS-1$
		options.add("By QOH"); //$NON-NLS-1$
		options.add("By Quantity Sold"); //$NON-NLS-1$
		options.add("By Total Retail"); //$NON-NLS-1$
		options.add("By Total Profit"); //$NON-NLS-1$
		options.add("By Profit Percentage"); //$NON-NLS-1$
		for (String option : options) {
			cboSortBy.addItem(option);
		}
		cboSortBy.setSelectedIndex(0);
		
		btnGenerateReports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				productReports();
			}
		});
		
		// Fills the table and selects the passed company's row; companySelected then sets states
		// for that first selection, so with no preselected company Generate Reports starts
		// disabled.
		updateList(company);
		companySelected();
	}

	/**
	 * Builds the gui.
	 */
	private void buildGUI() {
		setTitle("Company Reports"); //$NON-NLS-1$
		HBPanel contentPane = new HBPanel( new Object());
		setBounds(100, 100, 951, 708);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Close"); //$NON-NLS-1$
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCompanyReport.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28)); //$NON-NLS-1$
		btnClose.setBounds(657, 599, 268, 60);
		contentPane.add(btnClose);
		
		HBLabel lblCompaniesToOrder = new HBLabel("Companies   (Hold CTRL to select multiple companies, or SHIFT to select a group)"); //$NON-NLS-1$
		lblCompaniesToOrder.setBounds(21, 15, 692, 16);
		contentPane.add(lblCompaniesToOrder);
		lblCompaniesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13)); //$NON-NLS-1$
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(21, 35, 624, 624);
		contentPane.add(scrollPane_3);
		
		// Passing this as the callback routes row selection changes to
		// doSomethingWhenTableIsSelected.
		tableCompanies = new HBTable(Company.getTableMetaData(user, this, Company.MDI_BASIC));
		
		scrollPane_3.setViewportView(tableCompanies);
		
		btnGenerateReports.setFont(new Font("Tahoma", Font.PLAIN, 28)); //$NON-NLS-1$
		btnGenerateReports.setBounds(657, 490, 268, 96);
		contentPane.add(btnGenerateReports);
		
		chckbxProductCompanyComparison.setBounds(657, 158, 268, 23);
		contentPane.add(chckbxProductCompanyComparison);
		chckbxActiveItemsOnly.setBounds(657, 184, 221, 23);
		contentPane.add(chckbxActiveItemsOnly);
		
		panelDateStart.setBounds(657, 35, 221, 60);
		contentPane.add(panelDateStart);
		
		panelDateEnd.setBounds(657, 95, 221, 55);
		contentPane.add(panelDateEnd);
		
		chckbxIncludeQoh.setVerticalAlignment(SwingConstants.TOP);
		chckbxIncludeQoh.setBounds(657, 210, 268, 55);
		contentPane.add(chckbxIncludeQoh);
		cboSortBy.setFont(new Font("Tahoma", Font.PLAIN, 14)); //$NON-NLS-1$
		cboSortBy.setBounds(657, 287, 268, 47);
		
		contentPane.add(cboSortBy);
		lblSortBy.setBounds(657, 268, 154, 16);
		
		contentPane.add(lblSortBy);
	}
	
	/**
	 * Company selected.
	 */
	protected void companySelected() {
		List<Company> companies = getSelectedCompanies();
		chckbxProductCompanyComparison.setEnabled(companies.size() > 1);
		btnGenerateReports.setEnabled(companies.size() > 0);
	}
	
	/**
	 * Gets the selected companies.
	 *
	 * @return the selected companies
	 */
	private LinkedList<Company> getSelectedCompanies() {
		LinkedList<Company> companies = new LinkedList<Company>();
		LOGGER.info( companies.size() + " Companies selected"); //$NON-NLS-1$
		// Each selected row is cast to Company, which holds because updateList adds only Company
		// rows.
		for (final HBObject hbo : tableCompanies.getSelectedObjects()) {
			Company c = (Company)hbo;
			LOGGER.info(c.getId() + " - " + c.getName()); //$NON-NLS-1$
			companies.add(c);
		}
		return companies;
	}
	
	/**
	 * Product reports.
	 */
	protected void productReports() {
		
		LinkedList<Company> companies = getSelectedCompanies();
		
		if (companies.size() > 0) {
				boolean includeQOH = chckbxIncludeQoh.isSelected();
				boolean activeOnly = chckbxActiveItemsOnly.isSelected();
				boolean includeAllCompanyComparison = chckbxProductCompanyComparison.isSelected();
				// The comparison is forced off with fewer than two companies, even if its disabled
				// checkbox still shows ticked from an earlier selection.
				if (companies.size() < 2) {
					includeAllCompanyComparison = false;
				}
				int sort = cboSortBy.getSelectedIndex();
				DateTime start = panelDateStart.getDateTime();
				DateTime end = panelDateEnd.getDateTime();
				
				// The wait cursor covers building the generator and showing the progress dialog;
				// the default cursor returns once setVisible has returned.
				Utils.setWaitCursor(this);
				CompanyReportGenerator generator = new CompanyReportGenerator(companies, start, end, includeQOH, activeOnly, sort, includeAllCompanyComparison );
				
				DialogProgressBar progressBar = new DialogProgressBar(user, generator,true);
				progressBar.setLocationRelativeTo(DialogCompanyReport.this);
				progressBar.setVisible(true);
				
				Utils.setDefaultCursor(this);
			}
		// Runs whether or not any company was selected, so the dialog is hidden in both cases.
		setVisible(false );
	}
	
	/**
	 * Fills the companies table with all active companies and selects the given company.
	 */
	private void updateList(Company company) {
		// Cleared first so a repeated call does not duplicate rows.
		tableCompanies.clear();
		Collection<Company> companies = db.getCompaniesOnlyActive();
		Integer rowToSelect = null;
		int counter=0;
		for (Company c : companies) {
			// Companies with id 0 are never listed; counter advances only for rows actually added,
			// so it equals the table row index: with ids 0, 5 and 7 and company 7 passed in, id 0
			// is skipped, 5 lands in row 0 and 7 in row 1, giving rowToSelect 1.
			if( !c.getId().equals(0) ) {
				tableCompanies.addRow(c);
				// A null company, or one not among the active companies, leaves rowToSelect null,
				// so no row is selected.
				if (null != company && c.getId().equals(company.getId())) {
					rowToSelect = counter;
				}
				counter++;
			}
		}
		if ( rowToSelect != null ) {
			Utils.selectRow(tableCompanies, rowToSelect);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject obj, HBObject topLevelObject) {
		// Every selection change re-evaluates which buttons and options are enabled.
		companySelected();
	}

	/**
	 * Clicks and drag and drop have empty handlers; only selection changes affect this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject obj) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject obj) {
		
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
