/*
 * Lists processed-notification records from the database for one notification, or for all
 * notifications when it is null, limited to a date range and optionally to one user. The start and
 * end date panels and the user filter each lead to load, which updates the heading, reads both
 * dates fresh, clears the table and refills it from the query. The constructor builds the layout
 * first. Only when a user is given does it set the range to the past month ending now, register
 * this dialog as the date callback, and do the first load.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.NotificationProcessed;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogNotificationsViewStatus extends SMoKEDialogWithEscape implements CallbackHBTable,CallbackRefreshAfterDateChange

{
	private final static Logger	LOGGER					= LogManager.getLogger();
	private static final long	serialVersionUID		= 6420171609808170897L;

	/**
	 * Shown in the filter label whenever userToFilter is null, including at startup.
	 */
	private static final String	NO_USER_FILTER="No User Filter";
	
	/**
	 * Null means all notifications: it is passed to the query as is and turns the heading into ALL
	 * NOTIFICATIONS.
	 */
	private Notification notification=null;
	
	/**
	 * Null means no user filter. Only userSet assigns it and only userClear resets it, and both
	 * reload afterwards.
	 */
	private HBUser userToFilter=null;
	
	private HBLabel lblNotification=new HBLabel("Notification: ");
	
	private PanelDateComponent	panelDateEnd			= new PanelDateComponent(2,
																null, true, false, true);
	private PanelDateComponent	panelDateStart			= new PanelDateComponent(1,
			null, true, false, false);

	private HBLabel lblUserFilter=new HBLabel(NO_USER_FILTER);
	private HBTable table;
	
	public DialogNotificationsViewStatus(HBUser user,Notification notification)
	{
		super(user);
		this.notification=notification;
		// The GUI must be built before any date is set or load runs, because load uses the table
		// and labels created there.
		buildGUI();
		
		if (user != null)
		{
			DateTime end=new DateTime();
			// Joda clamps the day of month, so on the 31st, one month back lands on the last day
			// of a shorter previous month.
			DateTime start=end.minusMonths(1);
			panelDateStart.setDate(start);
			panelDateEnd.setDate(end);
			// The callbacks are registered only after both dates are set, so setting the initial
			// range cannot trigger a load against a half-set range.
			panelDateStart.setCallback(this);
			panelDateEnd.setCallback(this);
			load();
		}
	}
	
	private void buildGUI()
	{
		setBounds(100, 100, 1169, 900);
		setTitle("Notification Status");
		HBPanel panel = new HBPanel(new Object());
		panel.setLayout(null);
		this.setContentPane(panel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 133, 1118, 653);
		panel.add(scrollPane);
		
		// This dialog is passed as the table callback, but all of its table handlers are empty.
		table = new HBTable(NotificationProcessed.getMetaData(user, this,NotificationProcessed.MDI_BASIC));
		scrollPane.setViewportView(table);
				
		//**********************************************************************************
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(22, 797, 1118, 55);
		panel.add(btnClose);
		//**********************************************************************************
		
		panelDateStart.setBackground(Color.DARK_GRAY);
		panelDateStart.setBounds(22, 68, 343, 55);
		panel.add(panelDateStart);

		panelDateEnd.setBounds(375, 68, 350, 55);
		panel.add(panelDateEnd);
		
		
		HBPanel panel_1 = new HBPanel("User Filter",true);
		panel_1.setBounds(724, 68, 416, 57);
		panel.add(panel_1);
		panel_1.setLayout(null);
		
		
		lblUserFilter.setFontSize(22);
		lblUserFilter.setBounds(10, 15, 224, 35);
		panel_1.add(lblUserFilter);
		
		HBButton btnSetUser = new HBButton("Set");
		btnSetUser.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				userSet();
			}
		});
		btnSetUser.setFontSize(14);
		btnSetUser.setBorderWidth(2);
		btnSetUser.setBounds(236, 18, 79, 25);
		panel_1.add(btnSetUser);
		
		HBButton btnClearUser = new HBButton("Clear");
		btnClearUser.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				userClear();
			}
		});
		btnClearUser.setFontSize(14);
		btnClearUser.setBorderWidth(2);
		btnClearUser.setBounds(325, 18, 79, 25);
		panel_1.add(btnClearUser);
		
		lblNotification.setFontSize(30);
		lblNotification.setBounds(22, 11, 1118, 57);
		panel.add(lblNotification);
	}
	

	protected void userClear() 
	{
		userToFilter=null;
		lblUserFilter.setText(NO_USER_FILTER);
		load();
	}

	/**
	 * The selector is capped at one employee, and the filter changes only when exactly one user
	 * comes back. A null or empty result leaves both the filter and the table unchanged.
	 */
	protected void userSet() 
	{
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user,null,false,new LinkedHashMap<String, HBUserGlobal>(), new LinkedHashMap<String, HBUserGlobal>(), "Select a user to use as a filter");
		d.setMaxEmployees(1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		LinkedHashSet<HBUser> users=d.getUsersLocal();
		if (users!=null && users.size()==1)
		{
			userToFilter=users.iterator().next();
			lblUserFilter.setText(userToFilter.getName());
			load();
		}
	}

	protected void newTimedNotification()
	{
		DialogNotificationEdit d = new DialogNotificationEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		Notification t = d.getTimedNotification();
		if (null != t)
		{
			load();
		}

	}

	/**
	 * Both dates are read from the panels on every call rather than cached, so whichever path
	 * triggered the reload, the query uses the range currently shown.
	 */
	private void load()
	{
		if (notification!=null)
			lblNotification.setText("Notification: "+notification.getName());
		else
			lblNotification.setText("Notification: ALL NOTIFICATIONS");
		
		DateTime start=panelDateStart.getDateTime();
		DateTime end=panelDateEnd.getDateTime();
		
		table.clear();
		// Rows are added in the LinkedHashSet's iteration order, which keeps the order the query
		// produced them in.
		LinkedHashSet<NotificationProcessed> nps=SmokeUtils.getDB().getNotificationProcessed(notification,userToFilter,start,end);
		for (NotificationProcessed np : nps)
		    table.addRow(np);
	}


	/**
	 * No table interaction does anything in this view; these handlers exist only to satisfy
	 * CallbackHBTable.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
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
	 * Both the panel id and the new date are ignored, so a change on either panel reloads the same
	 * way, with load reading both dates again.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) 
	{
		load();
	}
}
