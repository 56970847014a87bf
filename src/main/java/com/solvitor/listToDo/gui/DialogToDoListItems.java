package com.solvitor.listToDo.gui;

import com.solvitor.listToDo.data.ToDoListItem;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogToDoListItems extends SMoKEDialogWithEscape implements
		CallbackHBTable {

	private static final long serialVersionUID = 4905910748055419462L;
	private HBPanel contentPanel = new HBPanel();
	private HBTable tableToDoListItems;
	/**
	 * Replaced by the constructor argument, so rows reflect the caller's list.
	 */
	private LinkedList<ToDoListItem> items = new LinkedList<ToDoListItem>();
	private HBButton btnEditTodoItem = new HBButton("Edit Item");

	public DialogToDoListItems(HBUser user, LinkedList<ToDoListItem> items) {
		super(user);
		this.items = items;

		setTitle("To Do List Items");
		setBounds(10, 10, 1119, 953);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			JScrollPane spToDoListItems = new JScrollPane();
			spToDoListItems.setBounds(10, 11, 1093, 815);
			contentPanel.add(spToDoListItems);
			{
				// This dialog is passed as the table callback, so selection and click events come
				// back here tagged with the table id MDI_BASIC.
				HBTableMetaData data = ToDoListItem.getMetaData(user, this,
						ToDoListItem.MDI_BASIC);
				data.setDragAndDropEnabled(true);
				tableToDoListItems = new HBTable(data);
				spToDoListItems.setViewportView(tableToDoListItems);
			}
		}
		btnEditTodoItem.setBounds(10, 837, 540, 74);
		contentPanel.add(btnEditTodoItem);

		btnEditTodoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editItem();
			}
		});
		btnEditTodoItem.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBButton button = new HBButton("Close");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 18));
		button.setBounds(563, 837, 540, 74);
		contentPanel.add(button);

		// Stays hidden until the first selection event makes it visible.
		btnEditTodoItem.setVisible(false);

		// Must run after the table is created above, since rows are added to it.
		loadItems();
	}

	private void loadItems() {
		for (ToDoListItem tdli : items) {
			tableToDoListItems.addRow(tdli);
		}
	}

	/**
	 * Edit the selected item in the dialog and update its row in the table.
	 */
	protected void editItem() {
		int row = tableToDoListItems.getSelectedRow();
		// A row of -1 means nothing is selected, which only shows a message.
		if (row > -1){
			ToDoListItem tli = (ToDoListItem) tableToDoListItems.getSelectedObject();
			
			// The access level is looked up afresh for each edit, per user and per item's list.
			DialogToDoListItemEdit d = new DialogToDoListItemEdit(user, SmokeUtils.getDB().toDoListGetAccessForUser(user.getId(), tli.getTodoListId()), tli, tli.getTodoListId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// Null here means the edit dialog was closed without saving, so the row is left
			// untouched.
			tli = d.getTodoListItem();
			if (null != tli) {
				tableToDoListItems.updateSelectedRow(tli);
			}
		} else {
			JOptionPane.showMessageDialog(this,
					"Must select a row.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Only selections in the MDI_BASIC table reveal the Edit button.
		if (table.getId() == ToDoListItem.MDI_BASIC) {
			btnEditTodoItem.setVisible(true);
		}
	}

	/**
	 * Single clicks are ignored; selection is handled by the selection callback.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getId() == ToDoListItem.MDI_BASIC){
			editItem();
		}
	}

	/**
	 * Drag and drop is enabled on the table but its completion triggers nothing here.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
