/*
 * Shows logged employee hours for a date range in a table, either for one employee or for all,
 * with pay and tip totals for the paid shifts. The constructor lays out the controls, sets the two
 * date panels, registers this dialog as their callback, and ends with a first refresh. Every path
 * that changes the range or the employee goes through refresh. refresh fills tableHours through
 * SmokeUtils.buildTableEmployeeHoursForDate, keeps the returned list in empHours, and then calls
 * updateTotals. userToView and empHours are the state shared between the filter buttons, refresh
 * and the totals; edit and view-check act on the selected table row.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeSingle;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.joda.time.DateTime;

public class DialogEmployeeHours extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable{
	private static final long serialVersionUID = 6677016178847164984L;
	
	/**
	 * Employee filter; null means every employee is listed and the totals labels are left blank.
	 */
	private HBUser userToView = null; 
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableHours;
	private JTextField txtAccount;
	private HBLabel lblHours = new HBLabel("0");
	private HBLabel lblTotal = new HBLabel("0");
	private HBLabel lblCashTips = new HBLabel("0");
	private HBLabel lblCreditTips = new HBLabel("0");
	private HBLabel lblTotalAll = new HBLabel("0");
	private HBLabel lblTotalRate = new HBLabel("0");
	private HBLabel lblCommssion = new HBLabel("0");
	private HBButton btnEdit = new HBButton("Edit");
	private PanelDateComponent panelDateEnd = new PanelDateComponent("Ending Date of Business", (DateTime)null, true, true, true);
	private PanelDateComponent panelDateStart = new PanelDateComponent("Start Date of Business", (DateTime)null, true, true, false);
	/**
	 * List from the last refresh; updateTotals sums this list rather than reading the table, so it
	 * must be replaced before totals are recomputed.
	 */
	private LinkedList<EmployeeHours> empHours = new LinkedList<EmployeeHours>();
	/**
	 * Free amount added to the grand total; it is re-parsed on every key release.
	 */
	private JTextField txtExtra;
	
	public DialogEmployeeHours(HBUser user, HBUser userToView){
		this(user, userToView, null, null);
	}
	
	/**
	 * End is resolved before start because a missing start is derived from it: with end null and
	 * today in March, end becomes now and start becomes 1 January of the same year at 00:00.
	 */
	public DialogEmployeeHours(HBUser user, HBUser userToView, DateTime start, DateTime end){
		super(user);
		setTitle("Hours & Payroll");
		if(end == null){
			end 	= new DateTime();
		}if(start == null){
			start 	= new DateTime(end.getYear(), 1, 1, 0, 0);
		}	
		
		this.userToView = userToView;
		setBounds(1,1, 1900, 1000);
			contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 165, 1855, 708);
		contentPanel.add(scrollPane);
		
		// This dialog is passed as the table callback; the CallbackHBTable methods below are
		// empty, so selection is read on demand instead.
		tableHours = new HBTable(EmployeeHours.getMetaData(user, this, EmployeeHours.MDI_EMPLOYEE_HOURS));
		scrollPane.setViewportView(tableHours);
		
		
		HBPanel panelDate = new HBPanel(0);
		panelDate.setBounds(20, 11, 1855, 150);
		contentPanel.add(panelDate);
		panelDate.setLayout(null);
			
			HBButton searchButton = new HBButton("Refresh");
			searchButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
			searchButton.setBounds(1014, 5, 384, 116);
			panelDate.add(searchButton);
							
			HBPanel panelTotals = new HBPanel(0);
			panelTotals.setBounds(821, 5, 150, 145);
			panelDate.add(panelTotals);
			panelTotals.setLayout(null);
			
			HBLabel lblExtra = new HBLabel("Extra");
			lblExtra.setBounds(0, 76, 68, 14);
			panelTotals.add(lblExtra);
			lblExtra.setFont(new Font("Tahoma", Font.BOLD, 11));
			
			txtExtra = new JTextField();
			txtExtra.setBounds(100, 76, 41, 14);
			panelTotals.add(txtExtra);
			// Each key release except Enter recomputes the totals, so the Total and Total Rate
			// labels track the field as it is typed. Text that does not parse, such as a lone "-",
			// brings up the number warning on that keystroke.
			txtExtra.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent ke){
					if(ke.getKeyCode() != KeyEvent.VK_ENTER){
						updateTotals();
					}
				}
			});
			txtExtra.setFont(HBLNFSettings.FONT_11);
			txtExtra.setHorizontalAlignment(SwingConstants.RIGHT);
			// Starts at "0" so the first updateTotals parses successfully and adds nothing.
			txtExtra.setText("0");
			txtExtra.setColumns(10);
			
			lblCommssion.setBounds(69, 63, 68, 14);
			panelTotals.add(lblCommssion);
			lblCommssion.setHorizontalAlignment(SwingConstants.RIGHT);
			lblCommssion.setFont(new Font("Tahoma", Font.BOLD, 11));
			

		HBLabel lblCommissionCaption = new HBLabel("Commission");
		lblCommissionCaption.setBounds(0, 63, 72, 14);
		panelTotals.add(lblCommissionCaption);
		lblCommissionCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblCreditTipsCaption = new HBLabel("Credit Tips");
		lblCreditTipsCaption.setBounds(0, 49, 68, 14);
		panelTotals.add(lblCreditTipsCaption);
		lblCreditTipsCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblCashTipsCaption = new HBLabel("Cash Tips");
		lblCashTipsCaption.setBounds(0, 35, 68, 14);
		panelTotals.add(lblCashTipsCaption);
		lblCashTipsCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblPaidCaption = new HBLabel("Paid");
		lblPaidCaption.setBounds(0, 21, 46, 14);
		panelTotals.add(lblPaidCaption);
		lblPaidCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		
		lblTotal.setBounds(69, 21, 68, 14);
		panelTotals.add(lblTotal);
		lblTotal.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblCashTips.setBounds(69, 35, 68, 14);
		panelTotals.add(lblCashTips);
		lblCashTips.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblCashTips.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblCreditTips.setBounds(69, 49, 68, 14);
		panelTotals.add(lblCreditTips);
		lblCreditTips.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblCreditTips.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblHoursCaption = new HBLabel("Hours");
		lblHoursCaption.setBounds(0, 10, 46, 14);
		panelTotals.add(lblHoursCaption);
		lblHoursCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		lblHours.setBounds(69, 10, 68, 14);
		panelTotals.add(lblHours);
		lblHours.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblHours.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblTotalCaption = new HBLabel("Total");
		lblTotalCaption.setBounds(0, 88, 46, 14);
		panelTotals.add(lblTotalCaption);
		lblTotalCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
				
		lblTotalAll.setBounds(69, 88, 68, 14);
		panelTotals.add(lblTotalAll);
		lblTotalAll.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTotalAll.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblTotalRate.setBounds(69, 102, 68, 14);
		panelTotals.add(lblTotalRate);
		lblTotalRate.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblTotalRate.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblTotalRateCaption = new HBLabel("Total Rate");
		lblTotalRateCaption.setBounds(0, 102, 68, 14);
		panelTotals.add(lblTotalRateCaption);
		lblTotalRateCaption.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		HBLabel lblPaidNote = new HBLabel(true, "<center>Totals Represent only<br>Shifts that are Paid");
		lblPaidNote.setHorizontalAlignment(SwingConstants.CENTER);
		lblPaidNote.setBounds(0, 116, 141, 28);
		panelTotals.add(lblPaidNote);
		lblPaidNote.setFontColorToYellow();
		lblPaidNote.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		panelDateEnd.setBounds(5, 67, 341, 60);
		panelDate.add(panelDateEnd);
		
		panelDateStart.setBounds(5, 5, 341, 60);
		panelDate.add(panelDateStart);
		
		HBPanel panelEmployeeFilter = new HBPanel("Employee Filter", true, true);
		panelEmployeeFilter.setBounds(356, 5, 455, 115);
		panelDate.add(panelEmployeeFilter);
		panelEmployeeFilter.setLayout(null);
		
		HBButton btnClearAccount = new HBButton("<html>Show All</html>");
		btnClearAccount.setBounds(10, 73, 206, 31);
		panelEmployeeFilter.add(btnClearAccount);
		btnClearAccount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		txtAccount = new JTextField();
		txtAccount.setHorizontalAlignment(SwingConstants.CENTER);
		txtAccount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		// Placeholder text that stays only when the dialog is opened with no employee; otherwise
		// it is replaced by that employee's name further down.
		txtAccount.setText("Sample Employee");
		txtAccount.setBounds(10, 20, 432, 42);
		panelEmployeeFilter.add(txtAccount);
		txtAccount.setColumns(10);
				txtAccount.setEditable(false);
		
		HBButton btnFindAccount = new HBButton("<html>Find Employee</html>");
		btnFindAccount.setBounds(226, 73, 216, 31);
		panelEmployeeFilter.add(btnFindAccount);
		btnFindAccount.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnFindAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				findEmployee();
			}
		});
		
		
		btnClearAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				clearAccount();
			}
		});
		{
			HBButton okButton = new HBButton("Close");
			okButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
			okButton.setBounds(1497, 884, 378, 59);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed( ActionEvent e ){
					setVisible(false);
				}
			});
			okButton.setActionCommand("Close");
			// Enter on the dialog activates Close.
			getRootPane().setDefaultButton(okButton);
		}
		
		
		btnEdit.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				editEntry();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The action command is the same as Close's, but no listener here reads it.
		btnEdit.setActionCommand("Close");
		btnEdit.setBounds(20, 884, 275, 62);
		contentPanel.add(btnEdit);
		
		searchButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				refresh();
			}
		});
		
		if(null != this.userToView){
			txtAccount.setText(this.userToView.getName());
		}
		
		// Find, Show All and Edit are shown only when SystemAccess check 81 passes for the user;
		// without it the view stays on the employee given to the constructor.
		HBAccess access = SystemAccess.allowed(81, user);
		btnFindAccount.setVisible(access.isTrue());
		btnClearAccount.setVisible(access.isTrue());
		btnEdit.setVisible(access.isTrue());

		// Initial dates are set before this dialog becomes their callback. The refresh below runs
		// only after every label and txtExtra exist, since updateTotals writes to them.
		panelDateStart.setDate(start);
		panelDateEnd.setDate(end);
		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		
		HBButton btnLoadCheck = new HBButton("<html><center>View<br>Check</html>\r\n");
		btnLoadCheck.setBounds(1408, 5, 446, 115);
		panelDate.add(btnLoadCheck);
		btnLoadCheck.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		btnLoadCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadCheck();
			}
		});
		
		refresh();
	}

	/**
	 * Reads the EmployeeHours object from model column 1 of the selected row and opens the entry
	 * editor for it. The table is reloaded right after the editor is shown. With no selection
	 * (-1), it only shows a message.
	 */
	protected void editEntry() {
		int row = tableHours.getSelectedRow();
		if(row > -1){
			DefaultTableModel modelHours = tableHours.getModel();
			EmployeeHours eh = (EmployeeHours)modelHours.getValueAt(row, 1);
			DialogPayrollEditEntry d = new DialogPayrollEditEntry(user, eh);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			refresh();
		}else{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	
	/**
	 * Opens the check viewer for the employee of the selected row, looked up by the row's user id
	 * rather than userToView. It passes the row's payment check id so that check can be
	 * preselected; null is passed when the entry has none.
	 */
	protected void loadCheck() {
		HBObject hbo = tableHours.getSelectedObject();
		if(hbo != null){
			EmployeeHours eh = (EmployeeHours)hbo;
			Integer checkEntryToSelect = null;
			if(eh.getCheckIdForPayment() != null){
				checkEntryToSelect = eh.getCheckIdForPayment();
			}
			DialogPayrollViewCheck dpc = new DialogPayrollViewCheck(user, SMoKEMetaData.getUserById(eh.getUserId()), checkEntryToSelect);
			dpc.setLocationRelativeTo(this);
			dpc.setVisible(true);
		}else{
			JOptionPane.showMessageDialog(this, "Must select a row to view the check...");
		}
		
	}

	/**
	 * Offers every user; cancelling returns null, which leaves the current filter and table
	 * untouched.
	 */
	protected void findEmployee(){
		DialogSelectEmployeeSingle d = new DialogSelectEmployeeSingle(user, "Who would you like to view?", SMoKEMetaData.getUsers());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBUser u = d.getUserForDialog();
		if(null != u){
			txtAccount.setText(u.getName());
			userToView = u;
			refresh();
		}
	}
	/**
	 * Drops the filter, so the reload lists all employees and updateTotals blanks the totals.
	 */
	private void clearAccount(){
		txtAccount.setText("");
		userToView = null;
		refresh();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject){}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
		@Override
		public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		refresh();
	}
	
	/**
	 * Builds fresh DateTime values from both panels and passes a null user id when no employee is
	 * selected, which loads hours for all employees.
	 */
	private void refresh(){
		DateTime start = new DateTime(panelDateStart.getDateTime());
		DateTime end = new DateTime(panelDateEnd.getDateTime());
		
		Integer userId = null;
		if(userToView != null){
			userId = userToView.getId();
		}
				
		
		empHours = SmokeUtils.buildTableEmployeeHoursForDate(tableHours, start, end, userId);
		
		updateTotals();
	}
	
	/**
	 * Totals are shown only for a single employee, and only entries with paid() true are summed.
	 * For example, paid shifts of 5h/$50 and 3h/$30 with $10 cash tips and extra 20 give total 90.
	 * The grand total is then 110, and the rate is 110/8 = 13.75.
	 */
	private void updateTotals(){
		if(null == userToView){
			lblHours.setText("");
			lblTotal.setText("");
			lblCashTips.setText("");
			lblCreditTips.setText("");
			lblCommssion.setText("");
			lblTotalAll.setText("");
			lblTotalRate.setText("");
		}else{
			double hours = 0;
			double total = 0;
			double cashTips = 0;
			double creditTips = 0;
			double commission = 0;
			for(EmployeeHours eh: empHours){
				if(eh.paid()){
					hours += eh.getHours();
					total += eh.getPay();
					cashTips += eh.getCashTipsD();
					creditTips += eh.getCreditCardTipsD();
					commission += eh.getCommissionD();				
				}
			}
			
			// Rounding happens before extra is added, so the extra amount is included as typed.
			double totalAll = Utils.round((total + cashTips + creditTips + commission));
			try{
				// Reset to white first, so a field marked red earlier clears as soon as it parses
				// again.
				txtExtra.setBackground(Color.white);
				double extra = Double.parseDouble(txtExtra.getText());
				totalAll += extra;
				
			}catch(NumberFormatException ex){
				JOptionPane.showMessageDialog(this, "This must be a number with no symbols.");
				txtExtra.setBackground(Color.red);
			}

			double totalRate = 0;
			// With no paid hours the rate stays 0 instead of dividing by zero.
			if(hours > 0){
				totalRate = Utils.round((totalAll/hours));
			}
			
			
			// Hours are shown unformatted; only the pay total goes through Utils.round, while tips
			// and commission are formatted as summed.
			lblHours.setText(String.valueOf(hours));
			lblTotal.setText(Constants.CURRENCY.format(Utils.round(total)));
			lblCashTips.setText(Constants.CURRENCY.format(cashTips));
			lblCreditTips.setText(Constants.CURRENCY.format(creditTips));
			lblCommssion.setText(Constants.CURRENCY.format(commission));
			lblTotalAll.setText(Constants.CURRENCY.format(totalAll));
			lblTotalRate.setText(Constants.CURRENCY.format(totalRate));
		}
	}
	
}
