/*
 * Shows a one-table picker for choosing a single user, filled from the given collection or, when
 * that is null, from SMoKEMetaData.getUsers(). updateList rebuilds the table, dropping users named
 * PANIC and, while Active Only is checked, inactive users. OK or a double-click stores the
 * selected row in userSelected and closes the dialog. Cancel clears it, and getUserForDialog hands
 * back whatever is stored.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogSelectEmployeeSingle extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 2189402984473745513L;
	private final HBPanel	contentPanel	= new HBPanel(new Object());
	private final HBButton	btnOK			= new HBButton("OK");
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	private HBTable table
			= null;
	/**
	 * Stays null unless OK is pressed with a row selected, and getUserForDialog returns this
	 * field.
	 */
	private HBUser userSelected = null;
	/**
	 * The full source list, which updateList filters on every rebuild without ever changing it.
	 */
	private Collection<HBUser> users = new ArrayList<HBUser>();

	@Override
	public HBUser getUserForDialog() { return userSelected; }

	public DialogSelectEmployeeSingle(HBUser user, String question, 
			Collection<HBUser> users)
	{
		super(user);
		if (users == null)
			this.users = SMoKEMetaData.getUsers();
		else
			this.users = users;

		buildGUI(question);
		// Only with a user is Active Only checked and the table filled; otherwise the table stays
		// empty until the box is toggled.
		if (user != null)
		{
			this.chckbxActiveOnly.setSelected(true);
			updateList();
		}
	}

	private void buildGUI(String question)
	{
		this.setTitle("Select Employee");
		this.setBounds(100, 100, 322, 671);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout means every component is placed with absolute setBounds.
		contentPanel.setLayout(null);
		{
			HBLabel lblwhoIsBuilding = new HBLabel("<html><center>"+question+"</html>");
			lblwhoIsBuilding.setFont(new Font("Tahoma", Font.PLAIN, 26));
			lblwhoIsBuilding.setHorizontalAlignment(SwingConstants.CENTER);
			lblwhoIsBuilding.setBounds(11, 11, 295, 72);
			contentPanel.add(lblwhoIsBuilding);
		}
		{
			btnOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					okSelected();
				}
			});
			btnOK.setBounds(164, 585, 140, 45);
			contentPanel.add(btnOK);
		}
		{
			HBButton btnCancel = new HBButton("Cancel");
			btnCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});
			btnCancel.setBounds(11, 585, 140, 45);
			contentPanel.add(btnCancel);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(11, 121, 295, 453);
			contentPanel.add(scrollPane);
			{
				// This dialog is passed as the callback, so a double-click reaches
				// doSomethingWhenTableIsDoubleClicked below.
				table = new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_BASIC));
				scrollPane.setViewportView(table);
			}
		}
		{
			chckbxActiveOnly.setBounds(11, 94, 132, 23);
			contentPanel.add(chckbxActiveOnly);
			chckbxActiveOnly.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateList();
				}
			});
		}
	}
	
	protected void updateList()
	{
		// Clearing first means toggling Active Only never leaves rows from the previous pass.
		table.clear();
		for (HBUser u : users)
			if (!u.getFirstName().equals("PANIC"))
			{
				if (chckbxActiveOnly.isSelected())
				{
					if (u.isActive())
						table.addRow(u);
				}
				else
				{
					table.addRow(u);
				}
			}
	}

	// =================================================================================================================
	// ===						CALLBACKS - BUTTONS
	// =================================================================================================================
	protected void okSelected()
	{
		// With no row selected nothing is stored, yet the dialog still closes.
		if (table.getSelectedRow() > -1)
		{
			userSelected = (HBUser) table.getSelectedObject();
		}
		// Calls super.close so the overridden close, which would clear the choice, is skipped.
		super.close();
	}

	@Override
	protected void close()
	{
		// Cancel clears the choice so the caller gets null.
		userSelected = null;
		super.close();
	}

	// =================================================================================================================
	// ===						CALLBACKS - TABLE
	// =================================================================================================================
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) { }

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double-click selects and confirms in one step.
		okSelected();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(
			HBTable table) { }

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) { }
}
