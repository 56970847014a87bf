/*
 * Lists every employee currently clocked in and lets the operator clock out the selected ones
 * together. updateList loads the rows from the local database, selects them all, and closes the
 * dialog when none remain. clockOutEmployees asks DialogClockInOut for one shared clock-out time.
 * For each employee it then collects cash tips, warns about open to-do items and clocks them out
 * through SmokeUtils, and finally reloads the list. The table callbacks are empty, so only the
 * buttons drive the dialog.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.smoke.pos.data.transaction.AutomaticTipCalculator;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogClockedInEmployees extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 5643471893494914926L;

	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Fetched once at construction and reused for every reload.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable table;

	public DialogClockedInEmployees(HBUser user)
	{
		super(user);

		buildGUI();

		// With no user the table stays empty; otherwise the list loads at once, which closes the
		// dialog before it is shown if nobody is clocked in.
		if(user != null)
		{
			updateList();
		}
	}

	private void buildGUI()
	{
		setTitle("Clocked In Employees");
		setBounds(100, 100, 1497, 794);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		{
			// clock out button
			HBButton clockOutButton = new HBButton("<html><center>Clock Out<br>Selected Employees\r\n</html>");
			clockOutButton.setFont(HBLNFSettings.FONT_24);
			clockOutButton.setBounds(750, 626, 719, 120);
			contentPanel.add(clockOutButton);
			clockOutButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					clockOutEmployees();
				}
			});
			clockOutButton.setActionCommand("OK");
			// Clock-out is the default button, so Enter triggers it.
			getRootPane().setDefaultButton(clockOutButton);
		}
		{
			HBButton doneButton = new HBButton("Close");
			doneButton.setFont(HBLNFSettings.FONT_24);
			doneButton.setBounds(20, 626, 720, 120);
			contentPanel.add(doneButton);
			doneButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});
			doneButton.setActionCommand("Cancel");
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(20, 64, 1449, 551);
			contentPanel.add(scrollPane);
			{
				// Rows are EmployeeHours records using the clocked-in column set, with this dialog
				// as the table callback.
				HBTableMetaData data = EmployeeHours.getMetaData(user, this, EmployeeHours.MDI_CLOCKED_IN);
				table = new HBTable(data);
			}
			scrollPane.setViewportView(table);

			HBLabel lblSelectEmployeesTo = new HBLabel("Clocked In Employees");
			lblSelectEmployeesTo.setFont(new Font("Tahoma", Font.PLAIN, 33));
			lblSelectEmployeesTo.setHorizontalAlignment(SwingConstants.CENTER);
			lblSelectEmployeesTo.setBounds(21, 11, 1448, 47);
			contentPanel.add(lblSelectEmployeesTo);
		}
	}

	private void updateList()
	{
		LinkedList<EmployeeHours> employees = null;

		employees = db.getEmployeesClockedIn();

		// Cleared before refilling, so a reload after clocking out shows only those still clocked
		// in.
		table.clear();
		for (EmployeeHours eh : employees)
		{
			table.addRow(eh);
		}

		// All rows start selected, so pressing clock-out without touching the table clocks out
		// everyone listed.
		table.selectAll();

		// An empty list closes the dialog, including after the last employee has been clocked out.
		if (table.getRowCount() == 0)
		{
			close();
		}
	}

	protected void clockOutEmployees()
	{
		LinkedList<EmployeeHours> empsToClockOut = new LinkedList<EmployeeHours>();
		LinkedList<HBUser> users = new LinkedList<HBUser>();

		// Selected rows are cast to EmployeeHours, the type the table was filled with; matching
		// users are looked up by id for the confirmation dialog.
		for (HBObject hbo : table.getSelectedObjects())
		{
			EmployeeHours eh = (EmployeeHours) hbo;

			empsToClockOut.add(eh);
			users.add(SMoKEMetaData.getUserById(eh.getUserId()));
		}

		if (empsToClockOut.size() == 0)
		{
			JOptionPane.showMessageDialog(this, "Must select employees you wish to clock out.");
		}
		else
		{
			// Mode 1 opens the clock-out variant with its later rounding cutoffs; its time is read
			// after setVisible returns, and null means it was cancelled.
			DialogClockInOut dcio = new DialogClockInOut(user, users, 1);
			dcio.setLocationRelativeTo(this);
			dcio.setVisible(true);

			DateTime dt = dcio.getDateTime();

			// On cancel nobody is clocked out, but the list is still reloaded below.
			if (null != dt)
			{
				for (EmployeeHours employeeHours : empsToClockOut)
				{

					// -1 marks tips as not yet entered; when tips are not accepted it becomes 0
					// and the prompt is skipped.
					double cashTips = -1;
					if (!AutomaticTipCalculator.doesAcceptTips())
					{
						cashTips = 0;
					}

					// Re-prompts until a non-negative number parses. "12.50" ends the loop and
					// "-3" repeats it without a message. Text or a cancelled prompt (null) shows
					// the error and asks again.
					while (cashTips < 0)
					{
						String tipsString = JOptionPane.showInputDialog(this, "How much did " + SMoKEMetaData.getUserName(employeeHours.getUserId()) + " make in cash tips?");
						try
						{
							cashTips = Double.parseDouble(tipsString);
						}
						catch (NumberFormatException | NullPointerException ex)
						{
							JOptionPane.showMessageDialog(this, "Must input a valid numerical dollar amount without the dollar sign.");
						}
					}

					// see if this employee has anything that needs to be done
					LinkedHashMap<Integer, ToDoListItem> items = SmokeUtils.getToDoListItems(employeeHours.getUser(), true);

					int toDoListCount = items.size();
					if (toDoListCount > 0)
					{
						DateTime now = new DateTime();

						// Each item counts once, as past due if its date is before now and as
						// upcoming otherwise; two overdue items and one later item produce both
						// sentences.
						int toDoListPastDueCount = 0;
						int toDoListInUpcomingDaysCount = 0;
						for (ToDoListItem item : items.values())
						{
							if (item.getDateToBeCompletedBy().isBefore(now))
							{
								toDoListPastDueCount++;
							}
							else
							{
								toDoListInUpcomingDaysCount++;
							}
						}

						String message = "<html>Please notify " + SMoKEMetaData.getUserName(employeeHours.getUserId()) + " that they have ";
						if (toDoListPastDueCount > 0)
						{
							message += toDoListPastDueCount + " To Do List items due immediately.";
						}
						if (toDoListInUpcomingDaysCount > 0)
						{
							if (toDoListPastDueCount > 0)
							{
								message += "<br><br>They also have another " + toDoListInUpcomingDaysCount + " To Do List items due in the next 7 days.";
							}
							else
							{
								message += toDoListInUpcomingDaysCount + " To Do List items due in the next 7 days.";
							}
						}

						// Informational only; the employee is still clocked out after the message
						// is dismissed.
						JOptionPane.showMessageDialog(this, message, "View To Do List?", JOptionPane.ERROR_MESSAGE);
					}
					// clock them out
					String message = SmokeUtils.clockOutEmployee(employeeHours, dt, "CLOCKED OUT BY " + SMoKEMetaData.getUserName(user.getId()), cashTips);

					// Every selected employee receives the same time dt, and the status text
					// returned by the clock-out call is only logged.
					LOGGER.info(message);
				}
			}

			updateList();
		}
	}

	/**
	 * The table handlers are empty; the selection matters only when the clock-out button reads
	 * getSelectedObjects.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

}
