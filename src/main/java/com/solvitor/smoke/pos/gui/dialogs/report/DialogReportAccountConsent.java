/*
 * Shows counts of account consents for the consent type picked by a pair of radio buttons, in two
 * tables: one overall and one broken down by employee. It also lets the operator delete consents
 * recorded as 'NO' up to a chosen date. The constructor places every component at fixed
 * coordinates, wires both radio buttons and the delete button, then calls load() once. load()
 * rebuilds both tables from two database queries and works out the totals. The delete flow reuses
 * the current radio selection to pick the database column and calls load() again afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountConsentStatistics;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogReportAccountConsent extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -3352006173054681305L;

	/**
	 * The panel uses a null layout, so each child's setBounds call alone decides its position and
	 * size.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());

	private HBTable tableTotals;
	private HBTable tableTotalsByUser;
	/**
	 * Whichever of these two buttons is selected decides both which statistics load() queries and
	 * which column the delete statement filters on.
	 */
	private HBRadioButton rdTextMessageConsent = new HBRadioButton("Text Message Consent");
	private HBRadioButton rdEmailConsent = new HBRadioButton("Email Consent");

	/**
	 * Create the dialog.
	 */
	public DialogReportAccountConsent(HBUser user) {
		super(user);
		setTitle("Account Consents");
		setBounds(100, 100, 464, 870);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(236, 696, 195, 116);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
			okButton.setActionCommand("OK");
		}

		// The dialog passes itself as the table callback, which is why it implements the empty
		// CallbackHBTable methods below.
		HBTableMetaData data = AccountConsentStatistics.getMetaData(user, this, AccountConsentStatistics.MDI_BASIC);
		JScrollPane scrollPaneTotals = new JScrollPane();
		scrollPaneTotals.setBounds(110, 75, 242, 67);
		contentPanel.add(scrollPaneTotals);
		tableTotals = new HBTable(data);
		scrollPaneTotals.setViewportView(tableTotals);

		HBTableMetaData dataByUser = AccountConsentStatistics.getMetaData(user, this,
				AccountConsentStatistics.VECTOR_TOTAL_BY_USER);
		JScrollPane scrollPaneTotalsByUser = new JScrollPane();
		scrollPaneTotalsByUser.setBounds(27, 175, 404, 510);
		contentPanel.add(scrollPaneTotalsByUser);
		tableTotalsByUser = new HBTable(dataByUser);
		scrollPaneTotalsByUser.setViewportView(tableTotalsByUser);

		HBLabel lblTotals = new HBLabel("Totals in SolvitorBAE");
		lblTotals.setBounds(153, 54, 156, 21);
		contentPanel.add(lblTotals);
		lblTotals.setHorizontalAlignment(SwingConstants.CENTER);

		HBLabel lblTotalsByUser = new HBLabel("Totals by Employees");
		lblTotalsByUser.setBounds(27, 153, 404, 21);
		contentPanel.add(lblTotalsByUser);
		lblTotalsByUser.setHorizontalAlignment(SwingConstants.CENTER);

		HBButton btnDeleteAccountConsents = new HBButton(
				"<html><center>Delete<br>Account<br>Consents<br>Set as 'NO'</html>");
		btnDeleteAccountConsents.setBounds(26, 696, 195, 116);
		contentPanel.add(btnDeleteAccountConsents);

		rdTextMessageConsent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		// Starting with text-message consent selected means the first load() shows text
		// statistics.
		rdTextMessageConsent.setSelected(true);
		rdTextMessageConsent.setBounds(72, 18, 177, 23);
		contentPanel.add(rdTextMessageConsent);
		rdEmailConsent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		rdEmailConsent.setBounds(265, 18, 126, 23);
		contentPanel.add(rdEmailConsent);

		btnDeleteAccountConsents.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteAccountConsents();
			}
		});

		// Grouping makes the two choices mutually exclusive, and because one starts selected, the
		// delete flow always finds a selected consent type to map to a column.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdEmailConsent);
		bg.add(rdTextMessageConsent);

		// Runs after the radio selection is set, because load() reads it to build both queries.
		load();
	}

	/**
	 * Clears both tables and refills them, so repeated calls from the radio buttons or after a
	 * delete never duplicate rows.
	 */
	private void load() {
		tableTotals.clear();
		tableTotalsByUser.clear();

		LinkedList<AccountConsentStatistics> statsTotal = SmokeUtils.getDB()
				.accountConsentStatisticsGet(false, rdTextMessageConsent.isSelected(), rdEmailConsent.isSelected());
		// Two passes are needed because every row gets the grand total; for example, rows with
		// counts 30 and 70 both receive a total of 100.
		int statsTotalTotalCount = 0;
		for (AccountConsentStatistics acs : statsTotal) {
			statsTotalTotalCount += acs.getCount();
		}
		for (AccountConsentStatistics acs : statsTotal) {
			acs.setTotal(statsTotalTotalCount);
			tableTotals.addRow(acs);
		}

		// Passing true as the first argument fetches the per-user breakdown, while the earlier
		// call passed false for the overall figures.
		LinkedList<AccountConsentStatistics> statsUser = SmokeUtils.getDB()
				.accountConsentStatisticsGet(true, rdTextMessageConsent.isSelected(), rdEmailConsent.isSelected());
		// Sums counts per user id, so each row carries its own user's total; for example, user 5
		// with rows of 4 and 6 gets 10 on both rows.
		HashMap<Integer, Integer> userTotals = new HashMap<Integer, Integer>();
		for (AccountConsentStatistics acs : statsUser) {
			Integer userTotal = userTotals.get(acs.getUserId());
			if (userTotal == null) {
				userTotal = 0;
			}
			userTotal = userTotal + acs.getCount();
			userTotals.put(acs.getUserId(), userTotal);
		}
		for (AccountConsentStatistics acs : statsUser) {
			acs.setTotal(userTotals.get(acs.getUserId()));
			tableTotalsByUser.addRow(acs);
		}
	}

	/**
	 * The confirmation and the date dialog both have to be accepted; declining either one leaves
	 * the data untouched.
	 */
	protected void deleteAccountConsents() {
		int fb = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to delete Account Consents that are set to 'NO'?", "Delete?",
				JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			JOptionPane.showMessageDialog(this,
					"<html>On the next screen you can choose a date.<br><br>Account consents prior to that date will be deleted.</html>");
			DialogSelectDateTime d = new DialogSelectDateTime(user, new DateTime(), false, true, false, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Read after setVisible returns; a null date means no date was chosen, so nothing is
			// deleted.
			DateTime dt = d.getDateTime();
			if (dt != null) {
				String field = null;
				// Maps the selected radio button to its column name; because email is checked
				// second, it would win if both were ever selected.
				if (rdTextMessageConsent.isSelected()) {
					field = "marketingText";
				}
				if (rdEmailConsent.isSelected()) {
					field = "marketingEmail";
				}

				// Removes rows whose chosen consent column is 0 and whose consent date is at or
				// before the picked moment, formatted as an SQL timestamp.
				SmokeUtils.getDB().executeUpdateOrDelete("delete from accountconsent where "
						+ field + " = 0 and commConsentDate <= '"
						+ Constants.TIME_FORMAT_SQL_TIMESTAMP.format(dt.getMillis()) + "'");
				// Reloads so that both tables reflect the deleted rows.
				load();
			}
		}
	}

	/**
	 * Table events are not used in this report, so these callback methods are empty and selecting
	 * or clicking a row has no effect.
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
}
