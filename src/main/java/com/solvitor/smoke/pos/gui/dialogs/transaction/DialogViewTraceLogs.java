/*
 * Shows trace records from the local database in a table, filtered by a date range, an optional
 * employee, and four check-box filters. Every change to a filter, a date, or the minimum-log-count
 * field goes through refresh into datesWereChanged, which clears the table and queries again. The
 * buttons and table callbacks act on the selected row: they open its details and reload it, toggle
 * its flag and save it, print its log entries, or show its log count. The employee filter is held
 * in userToFilter, which the constructor sets, filterByEmployee replaces and clearFilterEmployee
 * empties.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogViewTraceLogs extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable
{
	private static final long serialVersionUID = -8736366151347911516L;

	/**
	 * One database handle, taken when the dialog is built, serves every query and save in this
	 * dialog.
	 */
	private DatabaseAccessLocal			db								= SmokeUtils.getDB();

	/**
	 * Null means no employee filter; the value goes straight to getTraces on each refresh.
	 */
	private HBUser						userToFilter					= null;

	private HBTable						table							= null;

	// we need dates
	private PanelDateComponent			startPanel						= null;
	private PanelDateComponent			endPanel						= null;

	private HBLabel						lblAccount						= new HBLabel("");

	private HBCheckBox					chckbxUnclosedOnly				= new HBCheckBox(
																				"Unclosed Only");
	private HBCheckBox					chckbxIgnoreAdminUser			= new HBCheckBox(
																				"Ignore Admin Users");
	private HBCheckBox					chckbxShowFlaggedOnly			= new HBCheckBox(
																				"Show Flagged Only");

	/**
	 * Only when this box is selected is the text of txtLogCount read as a minimum number of logs.
	 */
	private HBCheckBox					cbIgnoreWithLessThanXLogs		= new HBCheckBox(
																				"Must have at least this number of logs");

	private HBLabel						lblTraceLogs					= new HBLabel(
																				"Trace Logs: ");
	/**
	 * Holds the minimum log count as free text; buildGUI gives it the default "2".
	 */
	private JTextField					txtLogCount;

	/**
	 * Create the dialog.
	 */
	public DialogViewTraceLogs(HBUser user, DateTime start, DateTime end,
			HBUser userToFilter) // userToFilter can be null to show every employee
	{
		super(user);

		this.userToFilter = userToFilter;

		// buildGUI must run first, because setupGUI and refresh use the date panels and the table
		// that it creates.
		buildGUI();
		// With a null user the components are still built, but no dates are set and no query runs,
		// so the table stays empty.
		if (user != null)
		{
			endPanel.setAllowFutureDateTimes();
			setupGUI(start, end);
		}
	}

	private void setupGUI(DateTime start, DateTime end)
	{
		cbIgnoreWithLessThanXLogs.setProperty(
				"PROPERTY_TRACE_LOGS_IGNORE_THOSE_WITH_X_LOGS",
				true);

		// Defaults are to show only unclosed traces and to skip admin users; the flagged-only box
		// is not selected here.
		chckbxUnclosedOnly.setSelected(true);
		chckbxIgnoreAdminUser.setSelected(true);

		if (userToFilter != null)
		{
			lblAccount.setText(userToFilter.getEmpId());
		}

		// setup end date
		if (end == null)
		{
			end = new DateTime();
		}

		// setup start date
		if (start == null)
		{
			// Missing dates fall back to a one-week window: with both null, end is the current
			// time and start is seven days before it.
			start = end.minusDays(7);
		}

		// set values for panel
		startPanel.setDate(start);
		// The panels report date changes back to datesWereChanged; refresh below then loads the
		// first results directly.
		startPanel.setCallback(this);
		endPanel.setDate(end);
		endPanel.setCallback(this);
		refresh();
	}

	private void buildGUI()
	{
		setTitle("Trace Logs");
		setBounds(1, 1, 1167, 1000);

		HBPanel contentPane = new HBPanel(new Object());
		// Null layout, so every component is placed by the absolute setBounds values below.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(969, 879, 156, 60);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 149, 943, 716);
		contentPane.add(scrollPane);

		// The table's metadata is built with this dialog as callback, which routes selection and
		// double-click events to the overrides at the end.
		table = new HBTable(Trace.getMetaData(user, this, Trace.MDI_BASIC));
		scrollPane.setViewportView(table);

		HBButton btnViewTraceLogs = new HBButton("View<br>Logs");
		btnViewTraceLogs.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnViewTraceLogs.setBounds(973, 167, 152, 107);
		contentPane.add(btnViewTraceLogs);
		btnViewTraceLogs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewTraceLogs();
			}
		});

		HBPanel panel = new HBPanel("Filter by Account/Phone Number", true);
		panel.setLayout(null);
		panel.setBounds(367, 22, 444, 116);
		contentPane.add(panel);

		HBButton btnfilterByemployee = new HBButton(
				"<html><center>Filter by\r\n<br>Employee\r\n</html>");
		btnfilterByemployee.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				filterByEmployee();
			}
		});
		btnfilterByemployee.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnfilterByemployee.setBounds(228, 20, 94, 79);
		panel.add(btnfilterByemployee);

		HBButton btnclearemployee = new HBButton("<html><center>Clear<br>Employee</html>");
		btnclearemployee.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearFilterEmployee();
			}
		});
		btnclearemployee.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnclearemployee.setBounds(337, 20, 94, 79);
		panel.add(btnclearemployee);

		lblAccount.setBounds(10, 20, 208, 79);
		panel.add(lblAccount);
		lblAccount.setVerticalAlignment(SwingConstants.BOTTOM);
		lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccount.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 57));

		// One listener is shared by all four filter check boxes, so toggling any of them reruns
		// the full query.
		ActionListener updateActionListener = new ActionListener()
		{// for filtering
			@Override
			public void actionPerformed(ActionEvent event)
			{
				refresh();
			}
		};

		chckbxUnclosedOnly.addActionListener(updateActionListener);
		chckbxUnclosedOnly.setBounds(817, 28, 160, 23);
		contentPane.add(chckbxUnclosedOnly);

		chckbxIgnoreAdminUser.addActionListener(updateActionListener);
		chckbxIgnoreAdminUser.setBounds(817, 54, 160, 23);
		contentPane.add(chckbxIgnoreAdminUser);

		lblTraceLogs.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblTraceLogs.setBounds(973, 133, 156, 23);
		contentPane.add(lblTraceLogs);

		chckbxShowFlaggedOnly.addActionListener(updateActionListener);
		chckbxShowFlaggedOnly.setBounds(817, 80, 160, 23);
		contentPane.add(chckbxShowFlaggedOnly);

		HBButton btnFlagTraceLog = new HBButton(
				"<html><center>\r\nToggle<br>Flag\r\n<br>on \r\nTrace\r\n \r\nLog\r\n</html>");
		btnFlagTraceLog.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				flagTraceLog();

			}
		});
		btnFlagTraceLog.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnFlagTraceLog.setBounds(973, 403, 152, 107);
		contentPane.add(btnFlagTraceLog);

		startPanel = new PanelDateComponent("Start", null, true, false, false);
		startPanel.setBounds(20, 22, 341, 60);
		contentPane.add(startPanel);

		endPanel = new PanelDateComponent("End", null, true, false, false);
		endPanel.setBounds(20, 83, 341, 55);
		contentPane.add(endPanel);

		HBButton btnPrintTraceLogs = new HBButton("Print<br>Trace<br>Logs");
		btnPrintTraceLogs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				printTraceLog();
			}
		});
		btnPrintTraceLogs.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnPrintTraceLogs.setBounds(973, 285, 152, 107);
		contentPane.add(btnPrintTraceLogs);

		txtLogCount = new JTextField();
		// Each key release reloads the table, so typing "12" runs one query after "1" and another
		// after "12".
		txtLogCount.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				refresh();
			}
		});
		txtLogCount.setText("2");
		txtLogCount.setHorizontalAlignment(SwingConstants.CENTER);
		txtLogCount.setBounds(1106, 111, 22, 20);
		contentPane.add(txtLogCount);
		txtLogCount.setColumns(10);

		cbIgnoreWithLessThanXLogs.addActionListener(updateActionListener);
		Utils.highlightContentsWhenGainingFocusListener(txtLogCount);

		cbIgnoreWithLessThanXLogs.setBounds(817, 110, 285, 23);
		contentPane.add(cbIgnoreWithLessThanXLogs);

		HBLabel lblNewLabel = new HBLabel(
				"Trace Logs are deleted after 1 year. To prevent deletion, flag the message.");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setFontSize(27);
		lblNewLabel.setFontColorToYellow();
		lblNewLabel.setBounds(20, 879, 943, 60);
		contentPane.add(lblNewLabel);

	}

	protected void flagTraceLog()
	{
		// The row is replaced in place rather than reloaded, so with "Show Flagged Only" on, a row
		// unflagged here stays visible until the next refresh.
		HBObject hbo = table.getSelectedObject();
		if (hbo != null)
		{
			Trace t = (Trace) hbo;
			t.flag(!t.isFlagged());
			// The toggled flag is written to the database before the row is redrawn.
			t.updateOrInsert(db);
			table.updateSelectedRow(t);
		} else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void traceSelected(int selectedRow)
	{
		HBObject hbo = table.getSelectedObject();
		if (hbo != null)
		{
			Trace t = (Trace) hbo;
			// The count is read fresh from the database on every selection; it is not cached on
			// the trace.
			int count = db.getTraceLogCount(t.getId());
			lblTraceLogs.setText("Trace Logs: " + count);
		}
	}

	protected void clearFilterEmployee()
	{
		lblAccount.setText("");
		userToFilter = null;
		refresh();
	}

	protected void filterByEmployee()
	{
		// Resolves account to database user id to user; if any step yields null, the current
		// filter and label stay as they were and nothing is shown.
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		if (a != null)
		{
			Integer userId = db.getDatabaseUserIdFromAccountId(a.getId());
			if (userId != null)
			{
				HBUser u = SMoKEMetaData.getUserById(userId);
				if (u != null)
				{
					lblAccount.setText(u.getEmpId());
					userToFilter = u;
					refresh();
				}
			}
		}
	}

	protected void viewTraceLogs()
	{
		HBObject hbo = table.getSelectedObject();
		if (hbo != null)
		{
			Trace t = (Trace) hbo;
			DialogViewTraceDetails d = new DialogViewTraceDetails(user, t);

			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// refresh view
			t = db.getTrace(t.getId());
			table.updateSelectedRow(t);
		} else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void printTraceLog()
	{
		HBObject hbo = table.getSelectedObject();
		if (hbo != null)
		{
			Trace t = (Trace) hbo;
			try
			{
				// Builds a receipt of the trace header followed by one block per log entry, then
				// sends it to the receipt printer.
				LinkedList<TraceLog> logs = db.getTraceLogs(t.getId());

				POSPrinterObject po = new POSPrinterObject();
				po.addLine(0, "Trace Log #" + t.getId());
				// A tab or transaction id of zero or less is printed as absent.
				if (t.getTabId() > 0)
				{
					po.addLine(0, "Tab #" + t.getTabId());
				} else
				{
					po.addLine(0, "No Tab");
				}
				if (t.getTransactionId() > 0)
				{
					po.addLine(0, "Trans #" + t.getTransactionId());
				} else
				{
					po.addLine(0, "No Completed Transation");
				}

				po.addBlankLine();

				po.addLine(0, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE
						.format(t.getDateTime().getMillis()));
				// The user lookup result is used without a null check, both here and for each log
				// entry below.
				po.addLine(0, SMoKEMetaData.getUserById(t.getUser()).toString());
				po.addLine(0, "Closed: " + t.isClosed());
				po.addLine(0, "Flagged: " + t.isFlagged());
				po.addBlankLine();
				po.addBlankLine();
				po.addLine(0, logs.size() + " Log Entries");
				String s, s2;
				for (TraceLog l : logs)
				{
					s = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(l.getTimestamp().getMillis());
					s += " - " + SMoKEMetaData.getUserById(l.getEmployeeId()).getEmpId();
					po.addLine(2, s);
					s2 = "  " + SMoKEMetaData.getTraceLogAction(l.getCode());
					// add more if quantity change or item added
					if (l.getCode() >= TraceLog.CODE_ITEM_ADDED && l.getCode() <= TraceLog.CODE_ITEM_QUANTITY_CHANGED)
					{
						s2 += " - Q=" + l.getQuantity() + " - ID=" + l.getItemId();
					}
					// add more if discount is made
					if (l.getCode() >= TraceLog.CODE_ITEM_DISCOUNTED
							&& l.getCode() <= TraceLog.CODE_ITEM_DISCOUNTED)
					{
						// The discount type picks which amount is appended: "$" and "%" each add
						// one, and any other type adds only the item id.
						if (l.getDiscountType().equals("$"))
						{
							s2 += " - D=" + Constants.CURRENCY
									.format(l.getDiscountDollars());
						} else if (l.getDiscountType().equals("%"))
						{
							s2 += " - D=" + Constants.CURRENCY
									.format(l.getDiscountPercentage());
						}

						s2 += " - ID=" + l.getItemId();
					}
					po.addLine(2, s2);
					// An item id of zero skips the description line; the details line is printed
					// for every entry.
					if (l.getItemId() != 0) // only print a description when an item is set
					{
						po.addLine(2, "  " + l.getDescription());
					}
					po.addLine(2, "  " + l.getDetails());
					po.addBlankLine();
				}
				// Only a missing printer is caught, and the exception's own handle method deals
				// with it.
				po.output();
				ReceiptPrinter.printX(po);
			} catch (ExceptionPrinterMissing e)
			{
				e.handle();
			}

		} else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	private void refresh()
	{
		// Passes placeholder arguments; datesWereChanged ignores both parameters and reads the
		// dates from the two panels.
		datesWereChanged(-1, null);
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		// The table is cleared first, so when start is after end it stays empty and only the
		// message is shown.
		table.clear();

		DateTime start = startPanel.getDateTime();
		DateTime end = endPanel.getDateTime();

		if (start.isAfter(end))
		{
			JOptionPane.showMessageDialog(this, "Start date is after end date.");
		} else
		{
			// Null means no minimum. Text that fails to parse, such as an empty field or "x", also
			// leaves it null, so a selected box with bad text acts as unselected.
			Integer ignoreWithLessThanXLogs = null;
			if (cbIgnoreWithLessThanXLogs.isSelected())
			{
				try
				{
					ignoreWithLessThanXLogs = Integer.parseInt(txtLogCount.getText());
				} catch (NumberFormatException ex)
				{
					// not a number, so no minimum log count
				}
			}

			// All filters are passed together in one query; rows are added in the set's iteration
			// order.
			LinkedHashSet<Trace> traces = db.getTraces(
					start, end, userToFilter, chckbxUnclosedOnly.isSelected(),
					chckbxIgnoreAdminUser.isSelected(),
					chckbxShowFlaggedOnly.isSelected(),
					ignoreWithLessThanXLogs);
			for (Trace t : traces)
			{
				table.addRow(t);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject)
	{
		// Selecting a row updates the log count label for the selected trace.
		traceSelected(table.getSelectedRow());

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject)
	{
		// nothing
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject)
	{
		// A double-click does the same as the View Logs button.
		viewTraceLogs();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		// no drag and drop
	}
}
