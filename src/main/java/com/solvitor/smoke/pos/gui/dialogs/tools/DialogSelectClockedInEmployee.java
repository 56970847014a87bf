/*
 * Shows one large button per entry in an id-to-name map and asks the user to pick an employee. The
 * constructor builds the fixed layout first, then stores the map and turns each entry into a
 * button whose action command carries the numeric id. Clicking a button looks the user up by id. A
 * match closes the dialog and getEmployee returns it, while a failed lookup leaves the dialog open
 * with a message. Cancel closes the dialog and leaves getEmployee returning null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogSelectClockedInEmployee extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;

	private final HBPanel contentPanel	= new HBPanel(new Object());
	private HBPanel panelEmployees		= new HBPanel();
	private HBUser selectedEmployee		= null;
	private final HBButton btnCancel	= new HBButton("Cancel");
	
	/**
	 * Keys are user ids and values are the names shown on the buttons. Because this is a HashMap,
	 * the buttons follow hash order, not insertion or alphabetical order.
	 */
	private HashMap<Integer, String> employees = new HashMap<>();
	
	private DateTime employeesClockedInAtThisTimeStart	= null;
	private DateTime employeesClockedInAtThisTimeEnd	= null;
	
	public DialogSelectClockedInEmployee(HBUser user, String question, HashMap<Integer, String> employees) {
	    this(user, question, employees, null, null);
	}
	
	
	/**
	 * buildGUI needs only the question. loadEmployees has to run after the map is assigned,
	 * because it reads the employees field.
	 */
	public DialogSelectClockedInEmployee(HBUser user, String question, HashMap<Integer, String> employees, 
			DateTime employeesClockedInAtThisTimeStart, DateTime employeesClockedInAtThisTimeEnd) 
	{
		super(user);
		buildGUI(question);
		this.employees							= employees;
		this.employeesClockedInAtThisTimeStart	= employeesClockedInAtThisTimeStart;
		this.employeesClockedInAtThisTimeEnd	= employeesClockedInAtThisTimeEnd;
		loadEmployees();
	}
		
	private void buildGUI(String question)
	{
		setTitle("Clocked In Employees");
		setBounds(100, 100, 575, 1000);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		panelEmployees.setBounds(21, 94, 527, 800);
		panelEmployees.setAsSecondary();
		contentPanel.add(panelEmployees);
		
		JLabel lblwhoIsBuilding = new JLabel("<html><center>" + question + "</html>");
		lblwhoIsBuilding.setForeground(Color.WHITE);
		lblwhoIsBuilding.setFont(new Font("Tahoma", Font.PLAIN, 26));
		lblwhoIsBuilding.setHorizontalAlignment(SwingConstants.CENTER);
		lblwhoIsBuilding.setBounds(11, 11, 548, 72);
		contentPanel.add(lblwhoIsBuilding);
		
		btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DialogSelectClockedInEmployee.this.close();
            }
        });
		btnCancel.setBounds(21, 904, 527, 45);
		contentPanel.add(btnCancel);
	}
	
	/**
	 * A null map produces no buttons, which leaves only Cancel.
	 */
	private void loadEmployees()
	{
		if (null != employees)
		{
		    Set<Map.Entry<Integer, String>> set = employees.entrySet();
		    for (Map.Entry<Integer, String> entry : set)
		    {
		    	HBButton button = new HBButton("<html><center>" + entry.getValue() + "</html>");
		    	button.setFont(new Font("Tahoma", Font.PLAIN, 33));
		    	// The id travels through the button's action command as text, so one shared
		    	// listener body can tell the buttons apart.
		    	button.setActionCommand(String.valueOf(entry.getKey()));
		    	button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							userClicked(Integer.parseInt(e.getActionCommand()));
						}
						catch (NumberFormatException ex)
						{
							System.err.println("THIS SHOULD NEVER HAPPEN. CONTACT SUPPORT. DialogSelectClockedInEmployee.<USER BUTTON>.actionPerformed()");
						}
					}
				});
		    	button.setPreferredSize(new Dimension(500, 85));
		    	panelEmployees.add(button);
		    }
		}
	}
	
	/**
	 * When the lookup returns null, selectedEmployee is null and the dialog stays open, so the
	 * user can choose again or cancel.
	 */
	protected void userClicked(int userId)
	{
		selectedEmployee = SMoKEMetaData.getUserById(userId);
		if (selectedEmployee != null)
		{
			super.close();
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Can't find employee with ID of " + userId);
		}
	}
	
	/**
	 * Returns null unless the dialog closed after a successful lookup in userClicked.
	 */
	public HBUser getEmployee()
	{
		return this.selectedEmployee;
	}
}
