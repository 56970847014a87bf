/*
 * Lets a user pick station configurations from the global database: a store table drives a station
 * table, and filter controls narrow which stations appear. Selecting stores, or changing any of
 * the seven filter controls, calls loadStations, which queries stations for the selected stores
 * and applies the update-status filter in memory; updateLabels then rewrites the counts and a
 * filter summary. Selection events from both tables arrive at doSomethingWhenTableIsSelected,
 * which tells them apart by metadata index. Pressing Add stores the selected station rows and
 * hides the dialog, and the caller reads them through getStationConfigs, which gives null when
 * nothing was selected or the dialog was closed.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogStationSelector extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long				serialVersionUID			= 1820135212637531433L;
	private HBPanel							contentPane;
	private DatabaseAccessGlobal			dbSM						= SmokeUtils.getDatabaseGlobal();
	/**
	 * Result handed to the caller: null until Add is pressed with at least one station row
	 * selected, and set back to null by close and at the start of every Add.
	 */
	private LinkedList<StationConfig>		stationConfigs				= null;
	private HBTable							tableStores;
	private HBTable							tableStations;
	private HBLabel							lblStores					= new HBLabel("Stores");
	private HBLabel							lblStations					= new HBLabel("Stations");
	/**
	 * Keyed by version id, since loadStations looks a station's version up by its current version
	 * id; the constructor replaces this empty map with the database result.
	 */
	private LinkedHashMap<Integer, Version>	versions					= new LinkedHashMap<>();
	private Version							latestVersion				= null;
	private HBCheckBox						chckbxIgnoreMatrixMachines	= new HBCheckBox("Ignore Matrix Machines");
	private HBRadioButton					rdbtnSuspendedOnly			= new HBRadioButton("Suspended Only");
	private HBRadioButton					rdbtnUnsuspendedOnly		= new HBRadioButton("Active Only");
	private HBRadioButton					rdbtnAllSuspendStatus		= new HBRadioButton("All");
	private HBRadioButton					rdbtnUpToDate				= new HBRadioButton("Up to Date Only");
	private HBRadioButton					rdbtnNotUpToDateOnly		= new HBRadioButton("Not Up to Date Only");
	private HBRadioButton					rdbtnAllUpdateStatus		= new HBRadioButton("All");
	private HBPanel							panelSuspendedFilter		= new HBPanel();
	private HBPanel							panelUpdateStatusFilter		= new HBPanel();
	private final HBButton					btnaddstation				= new HBButton("<html><center>Add<br>Station</html>");
	private final HBButton					btnClose					= new HBButton("Close");
	private final HBPanel					panel_1						= new HBPanel();
	private final HBCheckBox				chckbxSolvitorBae				= new HBCheckBox("Solvitor BAE");
	private final HBCheckBox				chckbxSolvitorBaeDashboard	= new HBCheckBox("Solvitor BAE Dashboard");

	/**
	 * Create the dialog.
	 * 
	 * @param _user
	 */
	public DialogStationSelector(HBUser _user)
	{
		super(_user);
		setTitle("Station Selector");
		setBounds(0, 0, 1920, 1052);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout every child needs explicit bounds, so each component below is placed
		// by setBounds in pixels sized for the 1920 by 1052 dialog.
		contentPane.setLayout(null);

		versions = dbSM.versionsGetAll();
		// The newest version is the one with the highest key; with an empty map this stays null.
		latestVersion = versions.isEmpty() ? null : versions.get(Collections.max(versions.keySet()));
		ButtonGroup buttonGroupSuspend = new ButtonGroup();
		ButtonGroup buttonGroupUpdateStatus = new ButtonGroup();

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 33, 1400, 394);
		contentPane.add(scrollPane);

		// The store table is built from Store.MDI_BASIC metadata with this dialog as its callback;
		// that index is how doSomethingWhenTableIsSelected recognises selection changes coming
		// from it.
		tableStores = new HBTable(Store.getMetaData(user, this, Store.MDI_BASIC));
		scrollPane.setViewportView(tableStores);

		lblStores.setBounds(10, 11, 355, 24);
		contentPane.add(lblStores);
		lblStores.setFont(new Font("Tahoma", Font.PLAIN, 18));

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 467, 1871, 403);
		contentPane.add(scrollPane_1);

		// The station table reports selections through this dialog too, under
		// StationConfig.MDI_VERSION_AND_SUS; rows are only ever added by loadStations.
		tableStations = new HBTable(StationConfig.getMetaData(null, this, StationConfig.MDI_VERSION_AND_SUS));
		scrollPane_1.setViewportView(tableStations);

		lblStations.setBounds(10, 438, 1894, 24);
		contentPane.add(lblStations);
		lblStations.setFont(new Font("Tahoma", Font.PLAIN, 18));
		chckbxIgnoreMatrixMachines.setBounds(1427, 24, 215, 24);
		contentPane.add(chckbxIgnoreMatrixMachines);
		panelUpdateStatusFilter.setBounds(1427, 179, 187, 102);

		contentPane.add(panelUpdateStatusFilter);
		panelUpdateStatusFilter.setLayout(null);
		panelUpdateStatusFilter.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Update Available Filter", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		rdbtnUpToDate.setBounds(16, 44, 137, 23);
		panelUpdateStatusFilter.add(rdbtnUpToDate);
		rdbtnNotUpToDateOnly.setBounds(16, 70, 159, 23);

		panelUpdateStatusFilter.add(rdbtnNotUpToDateOnly);
		rdbtnAllUpdateStatus.setBounds(16, 18, 137, 23);
		panelUpdateStatusFilter.add(rdbtnAllUpdateStatus);
		buttonGroupUpdateStatus.add(rdbtnUpToDate);
		buttonGroupUpdateStatus.add(rdbtnNotUpToDateOnly);
		buttonGroupUpdateStatus.add(rdbtnAllUpdateStatus);
		panelSuspendedFilter.setBounds(1427, 65, 176, 102);

		contentPane.add(panelSuspendedFilter);
		panelSuspendedFilter.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Suspended Filter", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panelSuspendedFilter.setLayout(null);
		rdbtnSuspendedOnly.setBounds(16, 44, 137, 23);
		panelSuspendedFilter.add(rdbtnSuspendedOnly);
		rdbtnUnsuspendedOnly.setBounds(16, 70, 137, 23);
		panelSuspendedFilter.add(rdbtnUnsuspendedOnly);
		rdbtnAllSuspendStatus.setBounds(16, 18, 137, 23);
		panelSuspendedFilter.add(rdbtnAllSuspendStatus);
		buttonGroupSuspend.add(rdbtnSuspendedOnly);
		buttonGroupSuspend.add(rdbtnUnsuspendedOnly);
		buttonGroupSuspend.add(rdbtnAllSuspendStatus);
		// Add copies the current station selection into stationConfigs and hides the dialog,
		// without closing it through close, so the selection survives.
		btnaddstation.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setSelectedStations();
			}
		});

		btnaddstation.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnaddstation.setBounds(1618, 881, 263, 109);
		contentPane.add(btnaddstation);
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogStationSelector.this.close();
			}
		});

		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1345, 881, 263, 109);
		contentPane.add(btnClose);
		panel_1.setLayout(null);
		panel_1.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0), 2), "Station Type Filter", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBounds(1427, 292, 187, 80);

		contentPane.add(panel_1);
		// Only the Solvitor BAE type starts checked, so the first station query asks for that type
		// alone unless the dashboard box is also ticked.
		chckbxSolvitorBae.setSelected(true);
		chckbxSolvitorBae.setBounds(16, 20, 139, 23);

		panel_1.add(chckbxSolvitorBae);
		chckbxSolvitorBaeDashboard.setBounds(16, 48, 165, 23);

		panel_1.add(chckbxSolvitorBaeDashboard);
		chckbxSolvitorBae.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		chckbxSolvitorBaeDashboard.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		// Widens the store table's vertical scroll bar to 50 pixels; the height passed is
		// effectively unbounded so the scroll pane still sizes it.
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		// Default filter states must be set before loadStores, because loadStores ends in
		// updateLabels, which reads those states to build the summary text.
		setupListeners();

		// No store is selected after loading, so the station table stays empty until the user
		// picks at least one store.
		loadStores();
	}

	@Override
	protected void close()
	{
		// Discarding the result here means a caller that closes the dialog gets null from
		// getStationConfigs rather than a selection made earlier.
		stationConfigs = null;
		setVisible(false);
	}

	/**
	 * Rebuilds the result from the station table's selected rows, in the order getSelectedObjects
	 * returns them; with no selected rows the result stays null.
	 */
	protected void setSelectedStations()
	{
		stationConfigs = null;
		if (tableStations.getSelectedRowCount() > 0)
		{
			stationConfigs = new LinkedList<StationConfig>();
			for (HBObject hbo : tableStations.getSelectedObjects())
			{
				StationConfig sc = (StationConfig) hbo;
				stationConfigs.add(sc);
			}
		}
		// The dialog is hidden whether or not anything was selected, so callers must check
		// getStationConfigs for null.
		setVisible(false);
	}

	protected void stationsSelected()
	{
		updateLabels();
	}

	/**
	 * Sets the starting filters (active stations only, matrix machines ignored, all update states)
	 * and then attaches a reload listener to each filter control.
	 */
	private void setupListeners()
	{
		rdbtnUnsuspendedOnly.setSelected(true);
		chckbxIgnoreMatrixMachines.setSelected(true);
		rdbtnAllUpdateStatus.setSelected(true);
		chckbxIgnoreMatrixMachines.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnAllUpdateStatus.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnUpToDate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnNotUpToDateOnly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnAllSuspendStatus.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnSuspendedOnly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
		rdbtnUnsuspendedOnly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				loadStations();
			}
		});
	}

	/**
	 * Rebuilds the station table from scratch for the currently selected stores using every filter
	 * control, then refreshes the labels; the table is cleared first, so with no store selected it
	 * ends up empty.
	 */
	protected void loadStations()
	{
		int[] rows = tableStores.getSelectedRows();

		tableStations.clear();
		if (rows.length > 0)
		{
			// With All selected the filter stays empty, so no suspend condition is passed to the
			// query; otherwise it is a fragment such as " suspend = 0".
			String suspendFilter = "";
			if (rdbtnSuspendedOnly.isSelected())
			{
				suspendFilter = " suspend = 1";
			}
			else if (rdbtnUnsuspendedOnly.isSelected())
			{
				suspendFilter = " suspend = 0";
			}

			boolean ignoreMatrixMachine = chckbxIgnoreMatrixMachines.isSelected();
			// Station types are sent as the checkboxes' action commands; if both boxes are
			// unchecked the list is empty, which updateLabels warns will show no stations.
			ArrayList<String> typesToShow = new ArrayList<String>();
			if (chckbxSolvitorBae.isSelected())
			{
				typesToShow.add(chckbxSolvitorBae.getActionCommand());
			}
			if (chckbxSolvitorBaeDashboard.isSelected())
			{
				typesToShow.add(chckbxSolvitorBaeDashboard.getActionCommand());
			}

			// Keyed by store id, so a store appearing twice among the selected objects is queried
			// once, and insertion order follows the selection.
			LinkedHashMap<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
			for (HBObject hbo : tableStores.getSelectedObjects())
			{
				Store store = (Store) hbo;
				stores.put(store.getId(), store);
			}

			LinkedList<StationConfig> stations = SmokeUtils.getDatabaseGlobal().stationConfigGet(stores, suspendFilter, ignoreMatrixMachine, typesToShow, null);

			for (StationConfig sc : stations)
			{
				Version v = versions.get(sc.getCurrentVersionId());
				// The latest update schedule decides the update filter below; it may be null when
				// the station has none.
				StationUpdateSchedule sus = SmokeUtils.getLatestUpdateScheduleForConfig(sc);

				boolean add = false;
				if (rdbtnAllUpdateStatus.isSelected())
				{
					add = true;
				}
				else
				{
					// An update counts as available only when a schedule exists and has no
					// updated-on time; for example a pending schedule is shown under Not Up to
					// Date Only and hidden under Up to Date Only, while a station without a
					// schedule counts as up to date.
					boolean updateAvailable = false;
					if (sus != null && sus.getUpdatedOn() == null)
					{
						updateAvailable = true;
					}

					if (rdbtnNotUpToDateOnly.isSelected() && updateAvailable)
					{
						add = true;
					}
					else if (rdbtnUpToDate.isSelected() && !updateAvailable)
					{
						add = true;
					}
				}
				if (add == true)
				{
					// The up-to-date flag compares the station's current version to the newest
					// one; v is null when the station's version id is not in the map, and such a
					// station counts as not up to date.
					sc.setVersionSUSAndIsUpToDate(v, sus, v != null && latestVersion != null && v.getId().equals(latestVersion.getId()));
					tableStations.addRow(sc);
				}
			}
		}
		updateLabels();
	}

	/**
	 * Fills the store table with every store from the database and refreshes the labels; it is
	 * called once, from the constructor.
	 */
	private void loadStores()
	{
		tableStores.clearSelection();
		for (Store store : dbSM.storeGetAll().values())
		{
			tableStores.addRow(store);
		}
		updateLabels();
	}

	/**
	 * Builds both header labels and the Add button text from the current tables and filter states;
	 * for the defaults the stations label ends with [Suspend Filter: ACTIVE], [Update Available
	 * Filter: ALL], the selected types and [IGNORE MATRIX MACHINE].
	 */
	private void updateLabels()
	{
		String display = "  [Suspend Filter: ";
		if (rdbtnSuspendedOnly.isSelected())
		{
			display += "SUSPENDED] ";
		}
		else if (rdbtnUnsuspendedOnly.isSelected())
		{
			display += "ACTIVE] ";
		}
		else
		{
			display += "ALL] ";
		}

		display += " [Update Available Filter: ";
		if (rdbtnNotUpToDateOnly.isSelected())
		{
			display += "NOT UP TO DATE] ";
		}
		else if (rdbtnUpToDate.isSelected())
		{
			display += "UP TO DATE] ";
		}
		else
		{
			display += "ALL] ";
		}

		ArrayList<String> typesToShow = new ArrayList<String>();
		if (chckbxSolvitorBae.isSelected())
		{
			typesToShow.add(chckbxSolvitorBae.getActionCommand());
		}
		if (chckbxSolvitorBaeDashboard.isSelected())
		{
			typesToShow.add(chckbxSolvitorBaeDashboard.getActionCommand());
		}

		display += " [Station Types Filter: ";
		// The types are joined with commas through Utils.convertCollectionToString; an empty list
		// gets a warning instead, because loadStations would then request no types.
		if (typesToShow.size() > 0)
		{
			String types = Utils.convertCollectionToString(typesToShow, true, ",");
			display += types + "] ";
		}
		else
		{
			display += "NO TYPES SELECTED! NO STATIONS WILL APPEAR!] ";
		}

		if (chckbxIgnoreMatrixMachines.isSelected())
		{
			display += " [IGNORE MATRIX MACHINE]";
		}

		// Counts selected station rows only, so the button and label show, for example, Selected=3
		// and Add 3 Stations after three rows are highlighted.
		int selectedStations = tableStations.getSelectedRows().length;
		lblStations.setText("Stations [Total=" + tableStations.getRowCount() + " | Selected=" + selectedStations + "]" + display);
		lblStores.setText("Stores [Total=" + tableStores.getRowCount() + " | Selected=" + tableStores.getSelectedRows().length + "]");

		btnaddstation.setText("<html><center>Add<br>" + selectedStations + "<br>Stations</html>");
	}

	public LinkedList<StationConfig> getStationConfigs()
	{
		return stationConfigs;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable _table, ListSelectionEvent _event, HBObject _selectedObject, HBObject _selectedCellObject)
	{
		// Both tables share this callback, so the metadata index decides the action: a store
		// selection reloads stations, while a station selection only updates the counts.
		if (_table.getMetaDataIndex() == Store.MDI_BASIC)
		{
			loadStations();
		}
		else if (_table.getMetaDataIndex() == StationConfig.MDI_VERSION_AND_SUS)
		{
			stationsSelected();
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable _table, MouseEvent _mouseEvent, HBObject _selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable _table, MouseEvent _mouseEvent, HBObject _selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable _table)
	{
	}

}
