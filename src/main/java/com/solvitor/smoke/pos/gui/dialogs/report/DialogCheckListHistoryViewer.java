/*
 * Shows checklist history records in a table and reloads them whenever a filter changes: the start
 * and end date panels, the Open and Close checkboxes, the four action checkboxes, or the employee
 * picked through the account finder. Every change runs through datesWereChanged, which clears the
 * table, turns the current widget state into query arguments where null means "no filter", and
 * adds each record returned by the local database. The chosen employee is kept in userToFilter and
 * shown by its employee id in lblAccount. The constructor must run buildGUI before setupGUI,
 * because setupGUI configures the date panels that buildGUI creates.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBCheckboxGroup;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListHistory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Dialog to review the checklist history, filtered by date range, employee, open/close and action.
 */
public class DialogCheckListHistoryViewer extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	/** The database. */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/** Only show history for this user - if null, no user filter is applied. */
	private HBUser userToFilter = null;
	/** The table. */
	private HBTable table = null;
	/** The start date time. */
	private PanelDateComponent startPanel = null;
	/** The end date time. */
	private PanelDateComponent endPanel = null;
	/**
	 * Shows the employee id of userToFilter, and is emptied when the employee filter is cleared.
	 */
	private HBLabel lblAccount = new HBLabel(""); //$NON-NLS-1$
	/**
	 * Open and Close together form one filter: with both or neither ticked no open/close value is
	 * sent, and with one ticked only that kind is queried.
	 */
	private HBCheckBox cbOpen = new HBCheckBox("Open"); //$NON-NLS-1$
	private HBCheckBox cbClose = new HBCheckBox("Close"); //$NON-NLS-1$
	private HBCheckBox cbIgnored = new HBCheckBox("IGNORED"); //$NON-NLS-1$
	private HBCheckBox cbAccepted = new HBCheckBox("ACCEPTED"); //$NON-NLS-1$
	private HBCheckBox cbProactive = new HBCheckBox("PROACTIVE"); //$NON-NLS-1$
	private HBCheckBox cbAutomaticAtOpenDrawer = new HBCheckBox("AUTOMATIC AT OPEN DRAWER"); //$NON-NLS-1$
	/**
	 * Holds the four action checkboxes once setupGUI adds them; its selected action commands
	 * become the action filter, and datesWereChanged reads a count of exactly 4 as "all selected",
	 * so adding or removing an action checkbox means changing that number too.
	 */
	private HBCheckboxGroup groupAction = new HBCheckboxGroup();
	/**
	 * Instantiates a new checklist history viewer.
	 */
	public DialogCheckListHistoryViewer(HBUser user, DateTime start, DateTime end, HBUser userToFilter) {
		super(user);
		this.userToFilter = userToFilter;
		// Components are created first so that setupGUI finds the date panels and table already
		// built.
		buildGUI();
		// With a null user the dialog is only laid out: no defaults, listeners or first query are
		// set up, so toggling filters would not reload anything.
		if (user != null) {
			endPanel.setAllowFutureDateTimes();
			setupGUI(start, end);
		}
	}


	
	private void setupGUI(DateTime start, DateTime end) {
		cbOpen.setSelected(true);
		cbClose.setSelected(true);
		if (userToFilter != null) {
			lblAccount.setText( userToFilter.getEmpId() );	
		}
		// A null end becomes now and a null start becomes seven days before that end, so passing
		// both as null shows the last week, and passing only an end shows the week before it.
		if (end == null) {
			end = new DateTime();
		}
		if (start == null) {
			start = end.minusDays(7);
		}
		
		startPanel.setDate(start);
		startPanel.setCallback(this);
		endPanel.setDate(end);
		endPanel.setCallback(this);
		
		// One shared listener, so any checkbox toggle reruns the whole query with every current
		// filter.
		ActionListener updateActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refresh();
			}
		};
		
		cbOpen.addActionListener(updateActionListener);
		cbClose.addActionListener(updateActionListener);
		
		groupAction.add(cbIgnored);
		groupAction.add(cbAccepted);
		groupAction.add(cbProactive);
		groupAction.add(cbAutomaticAtOpenDrawer);
		// All four actions start ticked, which datesWereChanged reads as no action filter.
		groupAction.setSelectedOnAll(true);
		groupAction.addActionListenerToAll(updateActionListener);
		
		refresh();
	}

	/**
	 * Builds the GUI.
	 */
	private void buildGUI() {
		setTitle("Checklist History"); 
		setBounds(1, 1, 1167, 1000); 
		HBPanel contentPane = new HBPanel( new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close"); 
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				DialogCheckListHistoryViewer.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28)); 
		btnClose.setBounds(973, 879, 152, 60);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 149, 943, 790);
		contentPane.add(scrollPane);
		
		// Columns come from CheckListHistory metadata, and table events go to this dialog's
		// CallbackHBTable methods, all of which have empty bodies.
		table = new HBTable(CheckListHistory.getMetaData(user, this, CheckListHistory.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBPanel panel = new HBPanel("Filter by Account/Phone Number", true); //$NON-NLS-1$
		panel.setLayout(null);
		panel.setBounds(367, 22, 444, 116);
		contentPane.add(panel);
		
		HBButton btnfilterByemployee = new HBButton("<html><center>Filter by\r\n<br>Employee\r\n</html>"); //$NON-NLS-1$
		btnfilterByemployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				filterByEmployee();
			}
		});
		btnfilterByemployee.setFont(new Font("Tahoma", Font.PLAIN, 16)); //$NON-NLS-1$
		btnfilterByemployee.setBounds(228, 20, 94, 79);
		panel.add(btnfilterByemployee);
		
		HBButton btnclearemployee = new HBButton("<html><center>Clear<br>Employee</html>"); //$NON-NLS-1$
		btnclearemployee.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearFilterEmployee();
			}
		});
		btnclearemployee.setFont(new Font("Tahoma", Font.PLAIN, 16)); //$NON-NLS-1$
		btnclearemployee.setBounds(337, 20, 94, 79);
		panel.add(btnclearemployee);
		
		lblAccount.setBounds(10, 20, 208, 79);
		panel.add(lblAccount);
		lblAccount.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccount.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 57));
		
		startPanel = new PanelDateComponent("Start", null, true, false, false); //$NON-NLS-1$
		startPanel.setBounds(20, 22, 341, 60);
		contentPane.add(startPanel);
		
		endPanel = new PanelDateComponent("End", null, true, false, false); //$NON-NLS-1$
		endPanel.setBounds(20, 83, 341, 55);
		contentPane.add(endPanel);
		
		HBPanel panel_1 = new HBPanel("Open & Close Filter", true); //$NON-NLS-1$
		panel_1.setLayout(null);
		panel_1.setBounds(821, 22, 156, 41);
		contentPane.add(panel_1);
		cbClose.setBounds(88, 15, 62, 19);
		
		panel_1.add(cbClose);
		cbOpen.setBounds(16, 15, 65, 19);
		
		panel_1.add(cbOpen);
		
		HBPanel panel_12 = new HBPanel("Action Filter", true); //$NON-NLS-1$
		panel_12.setLayout(null);
		panel_12.setBounds(821, 65, 309, 73);
		contentPane.add(panel_12);
		
		cbIgnored.setBounds(16, 15, 75, 23);
		panel_12.add(cbIgnored);
		cbAccepted.setBounds(16, 41, 81, 23);
		panel_12.add(cbAccepted);
		
		cbProactive.setBounds(111, 15, 120, 23);
		panel_12.add(cbProactive);
		cbAutomaticAtOpenDrawer.setBounds(111, 41, 193, 23);
		panel_12.add(cbAutomaticAtOpenDrawer);
		
	}



	/**
	 * Drops the employee filter and reloads, so rows for every employee return within the other
	 * filters.
	 */
	protected void clearFilterEmployee() {
		lblAccount.setText( "" ); //$NON-NLS-1$
		userToFilter  = null;
		refresh();
	}

	/**
	 * Lets the user pick an account and filters the history by the matching employee.
	 */
	protected void filterByEmployee() {
		// The account is mapped to a user in two lookups: account id to database user id, then
		// that id to an HBUser from SMoKEMetaData; if the finder returns null or either lookup
		// yields null, the current filter and table stay unchanged.
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null) {
			// Get the user Db Id
			Integer userId = db.getDatabaseUserIdFromAccountId(a.getId());
			if (userId != null) {
				HBUser foundUser = SMoKEMetaData.getUserById(userId);
				if (foundUser != null) {
					lblAccount.setText( foundUser.getEmpId() );
					userToFilter = foundUser;
					refresh();
				}
			}
		}
	}
	
	/**
	 * The arguments are ignored by datesWereChanged, which reads both date panels directly, so
	 * this reloads with whatever the widgets currently hold.
	 */
	private void refresh() {
		datesWereChanged(-1, null);
	}



	@Override
	public void datesWereChanged(int datePanelId, DateTime startDate) {
		// Cleared before validation, so an invalid range leaves an empty table rather than the
		// previous rows.
		table.clear();
		DateTime start = startPanel.getDateTime();
		DateTime end = endPanel.getDateTime();
		// A start equal to the end passes; only a start strictly after the end is rejected, with
		// an error message and no query.
		if (start.isAfter(end) ) {
			Utils.showMessageError(this, "Start date is after end date."); //$NON-NLS-1$
		} else {
		
			String openClose = null;
			// Example: Open ticked and Close not gives "open"; both ticked, or neither ticked,
			// leaves null, so neither case filters by open/close.
			if ( !cbOpen.isSelected() || !cbClose.isSelected()) {
				if (cbOpen.isSelected()) {
					openClose = "open"; //$NON-NLS-1$
				} else if (cbClose.isSelected()) {
					openClose = "close"; //$NON-NLS-1$
				}
			}
			
			Integer userId = null;
			if (userToFilter != null) {
				userId = userToFilter.getId();
			}
		
			// All actions selected means no action filter
			LinkedHashSet<String> actions = groupAction.getSelectedButtonsActionCommands();
			// If no action is ticked, an empty set is passed on rather than null.
			if (actions.size() == 4) {
				actions = null;
			}
			HashMap<Integer, CheckListHistory> clhs = db.checkListHistory(userId, start, end, openClose, actions);
			// Rows are added in the map's iteration order; this loop does no sorting.
			for (CheckListHistory clh : clhs.values()) {
				table.addRow(clh);
			}
		}
	}

	/**
	 * Selection, clicks and drag and drop on the table have empty handlers, so interacting with a
	 * history row changes nothing here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject cellObject) {
		
	}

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
