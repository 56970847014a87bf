/*
 * Builds a dialog that lists station configurations in a read-only ten-column table, with a
 * version picker above it and a column of buttons beside it. The constructor places every
 * component at fixed pixel positions, then fills the picker from the global database with an All
 * Versions entry first, and finally calls loadStationConfigs. Close is the one button whose
 * handler acts: it delegates to the inherited close.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.Version;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.store.station.StationConfig;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class DialogStationUpdateScheduleViewer extends SMoKEDialogWithEscape
{

	private static final long	serialVersionUID	= -3376621267403033394L;

	/*
	 * Data Stuff
	 */
	private DatabaseAccessGlobal					dbSM			= SmokeUtils.getDatabaseGlobal();

	/*
	 * GUI STUFF
	 */
	private JComboBox<Version>						cboVersion		= new JComboBox<Version>();
	/**
	 * Holds the same formatter object as Constants, not a copy, so it shares that object's pattern
	 * and state.
	 */
	private static final SimpleDateFormat			DATE_FORMAT		= Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE;
	/**
	 * Index 7 is the When to Allow Update column in columnsStations.
	 */
	private static final int						COLUMN_DATE		= 7;
	private static final int						COLUMN_ID		= 0;

	private JPanel									contentPane;
	private JTable									tableStations;

	/**
	 * HTML headers let a title wrap over two or three centred lines; the non-breaking space pads
	 * the first header to three lines like its neighbours.
	 */
	private String[]								columnsStations	= { "<html><center>Config<br>ID<br>&nbsp;</html>", "<html><center>Store<br>ID</html>", "<html><center>Station<br>ID</html>", "<html><center>Description</html>", "<html><center>Type</html>", "<html><center>Version ID</html>", "<html><center>Version<br>Name</html>", "<html><center>When to<br>Allow Update</html>", "<html><center>Updated<br>On</html>", "Status" };
	/**
	 * Ten classes for ten column names: one per column in columnsStations, including the last
	 * column, "Status".
	 */
	private Class<?>[]								classesStations	= { Integer.class, Integer.class, Integer.class, StationConfig.class, String.class, Integer.class, String.class, String.class, String.class, String.class };

	private JButton									btnAddVersion;
	private JButton									btnEditVersion;
	private JButton									btnClose;
	private JButton									btnSetUpdates;
	private JButton									btnSetDateToImmediate;
	private JButton									btnChooseDateandTime;

	/**
	 * Create the dialog.
	 * 
	 * @param _user
	 */
	public DialogStationUpdateScheduleViewer(HBUser _user)
	{
		super(_user);

		setTitle("Station Config Update Schedule Viewer");
		setBounds(100, 100, 1700, 737);
		getContentPane().setLayout(new BorderLayout());
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 74, 1537, 624);
		contentPane.add(scrollPane);

		tableStations = new JTable();
		tableStations.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// The anonymous model starts with no rows and takes the column names from columnsStations,
		// so columnsStations and classesStations must stay the same length and order.
		tableStations.setModel(new DefaultTableModel(new Object[][] {}, columnsStations)
		{
			private static final long	serialVersionUID	= -2101097290275161678L;
			Class<?>[]					columnTypes			= classesStations;

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				// JTable chooses each column's default renderer from this class, for example
				// right-aligned numbers for the Integer id columns.
				return columnTypes[columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Every cell is read-only, so rows can be selected but never edited in place.
				return false;
			}
		});
		// Only columns 0 to 7 get a preferred width; Updated On and Status keep the default width.
		tableStations.getColumnModel().getColumn(COLUMN_ID).setPreferredWidth(50);
		tableStations.getColumnModel().getColumn(1).setPreferredWidth(50);
		tableStations.getColumnModel().getColumn(2).setPreferredWidth(50);
		tableStations.getColumnModel().getColumn(3).setPreferredWidth(400);
		tableStations.getColumnModel().getColumn(4).setPreferredWidth(325);
		tableStations.getColumnModel().getColumn(5).setPreferredWidth(50);
		tableStations.getColumnModel().getColumn(6).setPreferredWidth(400);
		tableStations.getColumnModel().getColumn(7).setPreferredWidth(400);
		tableStations.setFillsViewportHeight(true);
		tableStations.setFont(HBLNFSettings.FONT_TABLE);
		// A 30 pixel row height leaves room for the larger table font set on the line above.
		tableStations.setRowHeight(30);

		tableStations.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{

			}
		});
		scrollPane.setViewportView(tableStations);

		btnAddVersion = new JButton("<html><center>Add<br>Station<br>Config</html>");
		btnAddVersion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		btnAddVersion.setBounds(1557, 11, 127, 74);
		contentPane.add(btnAddVersion);

		btnEditVersion = new JButton("<html><center>Remove<br>Station<br>Config</html>");
		btnEditVersion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		btnEditVersion.setBounds(1557, 96, 127, 74);
		contentPane.add(btnEditVersion);

		btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Delegates to the inherited close method of the base dialog.
				close();
			}
		});
		btnClose.setBounds(1557, 624, 127, 74);
		contentPane.add(btnClose);

		btnSetUpdates = new JButton("Set Updates");
		btnSetUpdates.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		btnSetUpdates.setBounds(1557, 539, 127, 74);
		contentPane.add(btnSetUpdates);

		btnSetDateToImmediate = new JButton("<html><center>Set Date<br>To Immediate</html>");
		btnSetDateToImmediate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		btnSetDateToImmediate.setBounds(1557, 211, 127, 74);
		contentPane.add(btnSetDateToImmediate);

		btnChooseDateandTime = new JButton("<html><center>Choose Date<br>and Time</html>");
		btnChooseDateandTime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		btnChooseDateandTime.setBounds(1557, 296, 127, 74);
		contentPane.add(btnChooseDateandTime);

		cboVersion.setBounds(104, 11, 624, 52);
		contentPane.add(cboVersion);

		JLabel lblVersion = new JLabel("Version");
		lblVersion.setBounds(10, 11, 84, 14);
		contentPane.add(lblVersion);
		// Versions are loaded before station configs so the picker is filled when the table
		// contents are requested.
		loadVersions();
		loadStationConfigs();
	}

	private void loadStationConfigs()
	{

	}

	private void loadVersions()
	{
		// The placeholder has a null id and is added first, making it the initially selected
		// entry; real versions follow it.
		Version ALL_VERSIONS = new Version(null, "All Versions", null, null, null, false);
		cboVersion.addItem(ALL_VERSIONS);
		// The map is a LinkedHashMap, so versions appear in the picker in the order the database
		// call returned them.
		LinkedHashMap<Integer, Version> versions = dbSM.versionsGetAll();
		for (Version v : versions.values())
		{
			cboVersion.addItem(v);
		}
	}
}
