/*
 * Shows the recorded IP addresses of stations, filtered by a station list on the left. The
 * constructor always lays out both tables; only when a user is given does it fill the station
 * list, select the requested station and load the address table. refresh is the single loader: it
 * reads the selected station ids, falls back to every listed station when nothing is selected,
 * queries the database and replaces all rows. The selection callback and the All Stations button
 * both call it.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationIPAddress;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogStationIPAddressViewer extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 2940210261734626082L;
	/**
	 * Database handle taken once, when the dialog is created, and used by every query here.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBTable tableStations;

	public DialogStationIPAddressViewer(HBUser user, Integer stationId)
	{
		super(user);
		this.buildGUI();
		// With a null user, only the empty layout is built; no stations or addresses are loaded.
		if(user != null)
		{
			this.initGUI(stationId);
			this.refresh();
		}
	}

	private void buildGUI()
	{
		this.setTitle("Station IP Address Viewer");
		this.setBounds(1, 1, 1900, 1000);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		this.contentPanel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(396, 115, 1267, 816);
		this.contentPanel.add(scrollPane);

		HBTableMetaData data = StationIPAddress.getMetaData(this.user, this, StationIPAddress.MDI_BASIC);
		this.table = new HBTable(data);
		scrollPane.setViewportView(this.table);

		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cancelButton.setBounds(1673, 848, 188, 83);
		this.contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				DialogStationIPAddressViewer.this.close();
			}
		});
		cancelButton.setActionCommand("Cancel");

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(28, 115, 346, 290);
		this.contentPanel.add(scrollPane_1);
		this.tableStations = new HBTable(Station.getMetaData(this.user, this, Station.MDI_BASIC));
		scrollPane_1.setViewportView(this.tableStations);

		HBButton btnAllStations = new HBButton("All Stations");
		btnAllStations.setBounds(28, 416, 346, 64);
		this.contentPanel.add(btnAllStations);

		HBLabel lblNewLabel = new HBLabel("Station IP Address History");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setFontSize(40);
		lblNewLabel.setBounds(28, 11, 1833, 93);
		this.contentPanel.add(lblNewLabel);
		btnAllStations.setSmallButton();

		btnAllStations.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// With the selection cleared, refresh falls back to every listed station, so the
				// address table shows all of them.
				tableStations.clearSelection();
				refresh();
			}
		});
	}

	protected void refresh()
	{
		LinkedList<Integer> stationsToInclude = this.tableStations.getSelectedObjectIds();
		if(stationsToInclude == null || stationsToInclude.size() == 0)
		{
			// Only stations present in the list are used, so stations left out by initGUI
			// (negative ids for non-dev users and stations) are never queried.
			stationsToInclude = this.tableStations.getIdsFromObjects();
		}
		LinkedList<StationIPAddress> ips = this.db.stationIPAddressGet(stationsToInclude);
		// Old rows are removed first, so each refresh shows only the current result.
		this.table.clear();
		for(StationIPAddress ip : ips)
		{
			this.table.addRow(ip);
		}
	}

	private void initGUI(Integer stationId)
	{
		boolean userIsDev = SystemAccess.userIsDev(this.user);
		boolean stationIsDev = Utils.isThisStationDev();
		boolean dev = userIsDev || stationIsDev;
		for(Station s : this.db.stationGetAll())
		{
			// Stations with negative ids are listed only when the user or this station is a dev
			// one; ids of 0 and above are always listed.
			if(dev || s.getId() >= 0)
			{
				s.setToStringIndex(Station.MDI_BASIC);
				this.tableStations.addRow(s);
			}
		}

		// Preselects the station passed in; the refresh that follows in the constructor then loads
		// its addresses.
		this.tableStations.selectObjectWithId(stationId);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		this.refresh();
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}
}
