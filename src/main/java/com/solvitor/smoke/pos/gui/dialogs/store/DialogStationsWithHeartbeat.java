/*
 * Lists stations that still report a heartbeat and lets the user clear those heartbeats. The list
 * passed to the constructor fills the table; Refresh reloads it from the database for this
 * dialog's station id, and whenever the table ends up empty the dialog hides itself, which
 * allStationsCleared reports to the caller. Killing a selection goes ahead directly when no
 * selected station's last heartbeat was under two minutes ago; otherwise it needs either a dev
 * user, when a pending update has database queries, or an admin override. Killing sets each
 * selected station's heartbeat to null in the database and reloads the list.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.StationWithHeartbeat;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogStationsWithHeartbeat extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -3352006173054681305L;
	/**
	 * Starts with two line breaks so it can be appended to the end of the HTML messages below.
	 */
	private static final String HOW_TO_SHUT_DOWN = "<br><br>If these stations do not have " + SMoKEMetaData.getSystemName() + " running then<br>just start it back up and shut down properly by clicking<br>the X in the top right hand corner.";
	/**
	 * Station id passed to the database query in refresh.
	 */
	private Integer stationId = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Starts disabled; doSomethingWhenTableIsSelected enables it only while rows are selected.
	 */
	private HBButton btnKillSelectedStations = new HBButton("<html><center>Kill<br>Selected<br>Stations</html>");

	private HBTable table;

	/**
	 * Create the dialog.
	 */
	public DialogStationsWithHeartbeat(HBUser user, Integer stationId, LinkedList<StationWithHeartbeat> stations)
	{
		super(user);
		this.stationId = stationId;
		this.buildGUI();
		this.reloadTable(stations);
	}

	private void reloadTable(LinkedList<StationWithHeartbeat> stations)
	{
		this.table.clear();
		if(stations != null)
		{
			for(StationWithHeartbeat swh : stations)
			{
				this.table.addRow(swh);
			}
		}

		//If there are no stations, then this is no longer needed.
		if(this.table.getRowCount() == 0)
		{
			// The table is left empty, so allStationsCleared returns true from here on.
			this.setVisible(false);
		}
	}

	private void buildGUI()
	{
		this.setTitle("Stations with Heartbeat");

		this.setBounds(1, 1, 1920, 1000);

		this.contentPanel.setLayout(null);
		this.setContentPane(this.contentPanel);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(24, 842, 1866, 105);
			this.contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					close();
				}
			});
			okButton.setActionCommand("OK");
		}

		HBTableMetaData data = StationWithHeartbeat.getMetaData(this.user, this, StationWithHeartbeat.MDI_BASIC);

		HBLabel lblStationsWithHeartbeat = new HBLabel("Stations with Heartbeat");
		lblStationsWithHeartbeat.setBounds(24, 11, 1706, 70);
		this.contentPanel.add(lblStationsWithHeartbeat);
		lblStationsWithHeartbeat.setFontSize(60);
		lblStationsWithHeartbeat.setHorizontalAlignment(SwingConstants.CENTER);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 206, 1706, 613);
		this.contentPanel.add(scrollPane);

		this.table = new HBTable(data);
		scrollPane.setViewportView(this.table);

		HBButton btnRefresh = new HBButton("Refresh");
		btnRefresh.setBounds(1740, 206, 150, 116);
		this.contentPanel.add(btnRefresh);

		HBLabel label = new HBLabel(true, "Please shutdown " + SMoKEMetaData.getSystemName() + " on these stations. If " + SMoKEMetaData.getSystemName() + "  is not running, then these stations might have been shut down improperly. Please start them back up, and shut them down using the X in the top right hand corner.");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(34);
		label.setBounds(24, 80, 1706, 108);
		this.contentPanel.add(label);
		label.setFontColor(Constants.RED);

		this.btnKillSelectedStations.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				killSelectedStations();
			}
		});
		this.btnKillSelectedStations.setBounds(1740, 333, 150, 116);
		this.contentPanel.add(this.btnKillSelectedStations);

		btnRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});
		this.btnKillSelectedStations.setEnabled(false);
	}

	/**
	 * Checks to see if it is okay to shutdown the selected stations.
	 * 
	 * Makes sure the station has not recorded a heartbeat in the last minute or so, and makes sure a database update isn't necessary.
	 */
	protected void killSelectedStations()
	{
		// Starts true, so when no selected station has a recent heartbeat the try block completes
		// and the stations are killed with no prompt.
		boolean killSelected = true;
		try
		{
			LinkedList<HBObject> hbos = this.table.getSelectedObjects();
			for(HBObject hbo : hbos)
			{
				StationWithHeartbeat swh = (StationWithHeartbeat)hbo;
				// A last heartbeat 0 or 1 minutes ago blocks the kill; 2 minutes or more passes.
				// The first blocked station ends the loop, and the catch block decides whether an
				// override is allowed.
				if(swh.getMinutesSinceLastHeartbeat() < 2)
				{
					killSelected = false;
					throw new Exception("You can only kill stations that have a heartbeat that hasn't been registered in the last minute.");
				}
			}
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
			StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForStation(null);
			// up to date (no schedule, or the last one installed): no database changes pending
			Version v = sus == null || sus.getUpdatedOn() != null ? null : sus.getVersion();
			// A pending update with database queries lets only dev users through, without a
			// prompt; everyone else sees the shutdown instructions and nothing is killed.
			if(v != null && v.getQueryCount() > 0)
			{
				if(SystemAccess.userIsDev(this.user))
				{
					killSelected = true;
				}
				else
				{
					JOptionPane.showMessageDialog(this, "<html>This update has database changes.<br><br>You must shut down " + SMoKEMetaData.getSystemName() + " properly on all machines." + HOW_TO_SHUT_DOWN);
				}
			}
			else
			{
				// Without such an update, an admin override is offered; the kill proceeds only if
				// the user answers Yes and the user returned by the prompt is an admin, and
				// otherwise killSelected stays false.
				int fb = JOptionPane.showConfirmDialog(this, "<html>Admin User Override?<br><br>This is not recommended and can cause sync issues.<br><br>It is recommended to shut them down properly.<br><br>" + HOW_TO_SHUT_DOWN + "<br><br>Do you still want to do a Admin User Override?", "Admin User Override?", JOptionPane.YES_NO_OPTION);
				if(fb == JOptionPane.YES_OPTION)
				{
					HBUser potentialAdminUser = SystemAccess.getUserDontPromptToClockInOrCheckAnything(36);
					if(potentialAdminUser != null && potentialAdminUser.isAdminUser())
					{
						JOptionPane.showMessageDialog(this, "<html>Killing all selected stations.<br><br>These stations might resend their heartbeat if " + SMoKEMetaData.getSystemName() + " is still running.<br><br>So hurry and close this window to complete the update.</html>");
						killSelected = true;
					}
				}
			}
		}

		if(killSelected)
		{
			// The selection is read again here because the earlier list exists only inside the try
			// block.
			LinkedList<HBObject> hbos = this.table.getSelectedObjects();
			for(HBObject hbo : hbos)
			{
				StationWithHeartbeat swh = (StationWithHeartbeat)hbo;
				// Uses the station id the row carries; the refresh that follows reloads the list
				// from the database and can hide the dialog if it comes back empty.
				SmokeUtils.getDB().executeUpdateOrDelete("update station set heartbeat = null where id = " + swh.getStationId());
			}
			this.refresh();
		}
	}

	private void refresh()
	{
		LinkedList<StationWithHeartbeat> stations = SmokeUtils.getDB().checkToSeeIfOtherStationsHaveAHeartbeat(this.stationId);
		this.reloadTable(stations);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Enables the kill button only while at least one row is selected.
		this.btnKillSelectedStations.setEnabled(table.getSelectedRowCount() > 0);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	/**
	 * @return True if all stations have been cleared, otherwise false.
	 */
	public boolean allStationsCleared()
	{
		// A row count of zero is the same condition under which reloadTable hides the dialog.
		return this.table.getRowCount() == 0;
	}
}
