/*
 * Shows item notes in a table, optionally filtered to one item and to active notes, and lets the
 * user add or edit notes through a separate editor dialog. The constructor, the checkbox and the
 * Set/Clear Item buttons all end in load, which empties the table and refills it from the local
 * database using the current item and checkbox state. Add and edit open the editor, read its
 * result after setVisible returns, and change the table in place without reloading. The table is
 * built with this dialog as its callback, so double clicks start an edit and selection changes set
 * whether the remove button is enabled.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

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

public class DialogItemNotes extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * The database handle is fetched once, when the dialog is constructed, and reused by every
	 * load.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * The current item filter; null means notes for all items are listed. It also supplies the
	 * item id for new notes.
	 */
	private HBItem item = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;
	private HBButton btnLineAdd = new HBButton("+");
	private HBButton btnLineRemove = new HBButton("-");
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private final HBLabel lblItemFilt = new HBLabel("Item Filter: ");
	
	public DialogItemNotes(HBUser user, HBItem item)
	{
		super(user);
		this.item = item;
		setTitle("Item Notes");
		setBounds(100, 100, 1429, 595);
		this.getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is placed by its absolute setBounds values.
		this.contentPanel.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setActionCommand("OK");
		btnClose.setBounds(1209, 481, 204, 74);
		this.contentPanel.add(btnClose);
		
		JScrollPane spAccess = new JScrollPane();
		spAccess.setBounds(20, 53, 1309, 417);
		this.contentPanel.add(spAccess);
		
		// Passing this as the callback routes the table's click and selection events to the
		// methods at the end of this class.
		HBTableMetaData mda = ItemNotes.getMetaData(user, this, ItemNotes.MDI_BASIC);
		this.table = new HBTable(mda);
		spAccess.setViewportView(this.table);
				
		
		this.btnLineAdd.setFontSize(40);
		this.btnLineAdd.setBounds(1339, 53, 74, 74);
		this.contentPanel.add(this.btnLineAdd);
		
		HBButton btnAccessLevelEdit = new HBButton("*");
		btnAccessLevelEdit.setFontSize(40);
		btnAccessLevelEdit.setBounds(1339, 138, 74, 74);
		this.contentPanel.add(btnAccessLevelEdit);
		
		this.btnLineRemove.setFontSize(40);
		this.btnLineRemove.setBounds(1339, 223, 74, 74);
		this.contentPanel.add(this.btnLineRemove);
		
		this.chckbxShowActiveOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		});
		this.chckbxShowActiveOnly.setBounds(20, 468, 204, 23);
		this.contentPanel.add(this.chckbxShowActiveOnly);
		// The checkbox starts selected, so the first load lists only active notes.
		this.chckbxShowActiveOnly.setSelected(true);
		
		this.lblItemFilt.setFontSize(20);
		this.lblItemFilt.setBounds(20, 11, 959, 36);
		this.contentPanel.add(this.lblItemFilt);
		
		HBButton button = new HBButton("Set Item");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemSet();
			}
		});
		button.setBorderWidth(2);
		button.setBounds(989, 11, 165, 31);
		this.contentPanel.add(button);
		
		HBButton button_1 = new HBButton("Clear Item");
		button_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemClear();
			}
		});
		button_1.setBorderWidth(2);
		button_1.setBounds(1164, 11, 165, 31);
		this.contentPanel.add(button_1);
		
		this.btnLineAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemNotesAdd();
			}
		});
		
		btnAccessLevelEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemNotesEdit();
			}
		});
		
		this.btnLineRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemNotesRemove();
			}
		});
		
		// load runs last because it needs the table and the filter label, which are both created
		// above.
		load();
	}
	
	protected void itemClear()
	{
		this.item = null;
		load();
	}
	
	protected void itemSet()
	{
		// The current item's brand is passed to the finder, or null when no item is set.
		Integer lastBrand = null;
		if(this.item!=null) lastBrand = this.item.getBrandId();
		DialogFindItem d = new DialogFindItem(this.user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem newItem = d.getItem();
		// A null result keeps the previous item, but the table is still reloaded.
		if(newItem!=null) this.item = newItem;
		load();
	}
	
	private void load()
	{
		// This local holds only the item id and hides the field of the same name; it stays null
		// when there is no filter.
		Integer item = null;
		if(this.item==null) this.lblItemFilt.setText("Item Filter: NONE");
		else
		{
			this.lblItemFilt.setText("Item Filter: " + this.item.getName());
			item = this.item.getId();
		}
		
		// An unchecked box passes null rather than false for the active filter.
		Boolean active = null;
		if(this.chckbxShowActiveOnly.isSelected()) active = true;
		
		this.table.clear();
		LinkedList<ItemNotes> itemNotes = this.db.itemNotesGet(item, true, active, false, null);
		for(ItemNotes in : itemNotes) this.table.addRow(in);
	}
	
	protected void itemNotesRemove()
	{
		// Only a message is shown; no note is removed.
		JOptionPane.showMessageDialog(this, "Not available quite yet. You can always just set it to inactive. Contact Support if you need this functionality.");
	}
	
	protected void itemNotesEdit()
	{
		HBObject hbo = this.table.getSelectedObject();
		if(hbo!=null)
		{
			// The cast holds because load and itemNotesAdd only ever add ItemNotes rows.
			ItemNotes in = (ItemNotes) hbo;
			DialogItemNoteEditor d = new DialogItemNoteEditor(this.user, in);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemNotes inNew = d.getItemNotes();
			
			// The row is replaced without reloading, so the filters are not applied again: a note
			// set inactive while Show Active Only is checked stays listed until the next load.
			if(inNew!=null) this.table.updateSelectedRow(inNew);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select an Item Note to edit.");
		}
	}
	
	protected void itemNotesAdd()
	{
		ItemNotes itemNotes = new ItemNotes();
		// A new note is tied to the filtered item only when one is set; otherwise its item id is
		// left as the ItemNotes constructor sets it.
		if(this.item!=null) itemNotes.setItemId(this.item.getId());
		
		DialogItemNoteEditor d = new DialogItemNoteEditor(this.user, itemNotes);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ItemNotes in = d.getItemNotes();
	
		if(in!=null)
		{
			// The new note is appended and then selected as the last row, again without a reload.
			this.table.addRow(in);
			Utils.selectLastRow(this.table);
		}
	}
	
	
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo)
	{
		this.itemNotesEdit();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Only the table built with MDI_BASIC metadata changes the button states.
		if(table.getMetaDataIndex()==ItemNotes.MDI_BASIC)
		{
			this.btnLineAdd.setEnabled(true);
			// Remove is enabled only when a row is selected and that row's makeBackgroundGray
			// returns false.
			this.btnLineRemove.setEnabled(selectedObject!=null && !selectedObject.makeBackgroundGray());
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
