/*
 * Lets a user pick station configurations, give each one an update time for a single version, and
 * save those times as station update schedules. The constructor builds the widgets, loads the
 * given configurations into the table with the version set on each, and dates every row with the
 * current time. The buttons add stations through a selector dialog, remove the selected rows, and
 * date the selected rows either now or with a time the user chooses. The Set Updates button saves
 * nothing until every row has a date. It then writes one schedule per row and groups the rows by
 * store into store schedule objects, each built with that store's users. Table selection events
 * enable the immediate-date button only while a row is selected.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.updates.StationUpdateSchedule;
import com.solvitor.smoke.pos.data.misc.updates.StoreUpdateSchedule;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogStationConfigUpdater extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -3376621267403033394L;
	
	private final static Logger LOGGER		= LogManager.getLogger();
	/**
	 * Database access is fetched once per dialog and used only when the updates are saved.
	 */
	private DatabaseAccessGlobal		dbGlobal		=SmokeUtils.getDatabaseGlobal();
	/**
	 * This is the version set on each listed station and used in each schedule. setUpdates reads
	 * its id, so it must be non-null by then.
	 */
	private Version version =null;
	
	
	private HBPanel contentPane;
	private HBTable tableStations;
	private HBButton btnAddVersion;
	private HBButton btnEditVersion;
	private HBButton btnClose;
	private HBButton btnSetUpdates;
	private HBButton btnSetDateToImmediate;
	private HBButton btnChooseDateandTime;
	
	/**
	 * The order matters: buildGUI creates tableStations before rows are loaded. Passing true
	 * selects every row, so the dialog opens with all stations dated now and all rows selected.
	 */
	public DialogStationConfigUpdater(HBUser user, LinkedList<StationConfig> stationConfigs, Version version)
	{
		super(user);
		this.version=version;
		buildGUI();
		
		loadStationConfigs(stationConfigs);
		
		setDateToImmedateForAll(true);
		
	}

	
	private void buildGUI()
	{
		setTitle("Station Config Updater");
		setBounds(100,100,1418,776);
		// With a null layout, each component is placed by its own setBounds call.
		contentPane=new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane scrollPane=new JScrollPane();
		scrollPane.setBounds(20,22,1205,702);
		contentPane.add(scrollPane);
		
		// Passing this as the callback sends selection events to doSomethingWhenTableIsSelected.
		tableStations=new HBTable(StationConfig.getMetaData(user,this,StationConfig.MDI_VERSION));
		scrollPane.setViewportView(tableStations);
		
		btnAddVersion=new HBButton("<html><center>Add<br>Station<br>Config</html>");
		btnAddVersion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addStationConfig();
			}
		});
		btnAddVersion.setBounds(1235,22,152,93);
		contentPane.add(btnAddVersion);
		
		btnEditVersion=new HBButton("<html><center>Remove<br>Station<br>Config</html>");
		btnEditVersion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeStationConfig();
			}
		});
		btnEditVersion.setBounds(1235,126,152,100);
		contentPane.add(btnEditVersion);
		
		btnClose=new HBButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		btnClose.setBounds(1235,624,152,100);
		contentPane.add(btnClose);
		
		btnSetUpdates=new HBButton("Set Updates");
		btnSetUpdates.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setUpdates();
			}
		});
		btnSetUpdates.setBounds(1235,513,152,100);
		contentPane.add(btnSetUpdates);
		
		btnSetDateToImmediate=new HBButton("<html><center>Set Date<br>To Immediate</html>");
		btnSetDateToImmediate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passing false means that when nothing is selected, the user is asked whether to
				// apply the date to all stations.
				setDateToImmedateForAll(false);
			}
		});
		btnSetDateToImmediate.setBounds(1235,258,152,100);
		contentPane.add(btnSetDateToImmediate);
		
		btnChooseDateandTime=new HBButton("<html><center>Choose Date<br>and Time</html>");
		btnChooseDateandTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choseDateAndTime();
			}
		});
		btnChooseDateandTime.setBounds(1235,369,152,100);
		contentPane.add(btnChooseDateandTime);
		
	}
	
	

	/**
	 * The first pass builds one schedule per dated row and records the index of each row without a
	 * date. For example, if rows 0 and 2 are dated and row 1 is not, the list holds [1]: nothing
	 * is saved, and row 1 is selected so the user can see it.
	 */
	protected void setUpdates()
	{
		ArrayList<Integer> rowsMissingDate=new ArrayList<Integer>();
		LinkedList<StationUpdateSchedule> schedules=new LinkedList<StationUpdateSchedule>();
		// i counts rows in the order getObjects returns them, and those counts are later used as
		// table selection indices.
		int i=0;
		for (HBObject hbo:tableStations.getObjects())
		{
			StationConfig sc=(StationConfig)hbo;
			if (sc.getWhenToUpdate()!=null)
			{
				StationUpdateSchedule sus=new StationUpdateSchedule(null,sc.getId(),version.getId(),sc.getWhenToUpdate(),null,null);
				schedules.add(sus);
			}
			else
			{
				rowsMissingDate.add(i);
			}
			i++;
		}
		
		if (rowsMissingDate.size()>0)
		{
			// highlight the stations that still need a date
			ListSelectionModel selectionModel=tableStations.getSelectionModel();
			selectionModel.clearSelection();
			for (Integer row:rowsMissingDate)
			{
				// Each index is added as its own one-row interval, so rows that are not next to
				// each other are selected together.
				selectionModel.addSelectionInterval(row, row);
			}
			JOptionPane.showMessageDialog(this,"There are stations without dates set.\n\nThese dates must be set first.");
		}
		else
		{
			HashMap<Integer,StoreUpdateSchedule> storeUpdater=new HashMap<Integer,StoreUpdateSchedule>();
			for (StationUpdateSchedule sus:schedules)
			{
				sus.updateOrInsert(dbGlobal);
				// The configuration is read back from the database to get its store id, instead of
				// using the object from the table row.
				StationConfig sc=dbGlobal.stationConfigGet(sus.getConfigId());
				int storeId=sc.getStoreId();
				StoreUpdateSchedule storeUpdateSchedule=storeUpdater.get(storeId);
				// The first station of a store creates that store's schedule, with the store's
				// users keyed by getKey. Later stations in the same store reuse it. For example,
				// three stations in store 5 give one store schedule with three addStation calls.
				if (storeUpdateSchedule==null)
				{
					LinkedHashMap<Integer,HBUserGlobal>users=dbGlobal.userGetAll(storeId, true, -1);
					LinkedHashMap<String,HBUserGlobal>userMap=new LinkedHashMap<String,HBUserGlobal>();
					for (HBUserGlobal user:users.values())
					{
						// If two users share a key, the later one replaces the earlier one in the
						// map.
						userMap.put(user.getKey(),user);
					}
					storeUpdateSchedule=new StoreUpdateSchedule(storeId,version,userMap);
				}
				storeUpdateSchedule.addStation(sc.toString(), sus.getWhenToUpdate());
				storeUpdater.put(storeId,storeUpdateSchedule);
			}
			
			// This runs once, after every station schedule has been written.
			dbGlobal.issueReportsSetToNowAvailableForVersionId(version.getId());
			JOptionPane.showMessageDialog(this,schedules.size()+" stations scheduled!");
			// The dialog is hidden only on success. When dates are missing it stays open.
			setVisible(false);
		}
		
	}

	protected void choseDateAndTime()
	{
		DialogSelectDateTime d=new DialogSelectDateTime(user,new DateTime(),true,false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// If the result is null, setDate shows "No date selected" and no row changes.
		DateTime dt=d.getDateTime();
		setDate(dt,false);
	}
	
	
	
	/**
	 * Sets dt on each selected row's configuration and then passes it back through updateRow so
	 * the table shows the new time. When autoSetToAll is true, every row is selected first without
	 * asking, and the selection stays that way afterwards.
	 */
	private void setDate(DateTime dt,boolean autoSetToAll)
	{
		if (dt!=null)
		{
			if (autoSetToAll)
			{
				tableStations.selectAll();
			}
			else if (tableStations.getSelectedRowCount()==0)
			{
				int fb=JOptionPane.showConfirmDialog(this,"No stations selected.\n\nDo you want it set for all stations?","All?",JOptionPane.YES_NO_OPTION);
				// On No, or if the prompt is closed, the selection stays empty and no row is
				// changed.
				if (fb==JOptionPane.YES_OPTION)
				{
					tableStations.selectAll();
				}
			}
			
			int[] rows=tableStations.getSelectedRows();
			for (int i=0;i<rows.length;i++)
			{
				// The row index from getSelectedRows is used directly to fetch that row's
				// configuration.
				StationConfig sc=(StationConfig)tableStations.getObject(rows[i]);
				sc.setWhenToUpdate(dt);
				tableStations.updateRow(rows[i],sc);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this,"No date selected.");
		}
	}


	protected void setDateToImmedateForAll(boolean autoSetToAll)
	{
		// The time is taken once, so every affected row gets exactly the same instant.
		DateTime dt=new DateTime();
		setDate(dt,autoSetToAll);
	}


	protected void stationSelected()
	{
		// getSelectedRow returns -1 when no row is selected, which disables the button.
		btnSetDateToImmediate.setEnabled(tableStations.getSelectedRow()>-1);
	}


	protected void removeStationConfig()
	{
		// Every selected row is removed in one call, not only the first.
		int count=tableStations.getSelectedRowCount();
		if (count>0)
		{
			tableStations.removeSelectedRows();
		}
		else
		{
			JOptionPane.showMessageDialog(this,"Must select a station.");
		}
		
	}


	protected void addStationConfig()
	{
		DialogStationSelector d=new DialogStationSelector(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result skips the add entirely. An empty list is still added and reported as
		// "Added 0 Stations!".
		LinkedList<StationConfig> stationsToAdd=d.getStationConfigs();
		if (null!=stationsToAdd)
		{
			addStations(stationsToAdd);
			JOptionPane.showMessageDialog(this, "Added "+stationsToAdd.size()+" Stations!");
		}
		
	}
	
	private void loadStationConfigs(LinkedList<StationConfig>stationsToAdd)
	{
		// Clearing first means the given list replaces whatever rows the table held.
		tableStations.clear();
		addStations(stationsToAdd);
	}
	
	private void addStations(LinkedList<StationConfig> stationsToAdd)
	{
		for (StationConfig sc:stationsToAdd)
		{
			// The version is set on each configuration object before it goes into the table, which
			// changes the caller's objects too.
			sc.setVersion(version);
			tableStations.addRow(sc);
		}
	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent event,HBObject selectedObject,HBObject selectedCellObject)
	{
		// Selection is the only table event this dialog acts on. The other callbacks are empty.
		stationSelected();
	}



	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject){}
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent,HBObject selectedObject){}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
    {
    }

}
