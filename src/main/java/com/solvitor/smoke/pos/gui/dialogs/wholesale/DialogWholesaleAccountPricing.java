/*
 * Shows the pricing rows that apply to one wholesale account in a table and lets the user add,
 * edit or delete them. The constructor builds a fixed-position layout, fills the account combo
 * box, loads the table, and only then attaches the combo listener that reloads the table on each
 * change. load appends three separately sorted groups: the account's own rows, its parent's rows,
 * and the rows stored under id -1. Add and edit open DialogWholesaleAccountPricingEdit and read
 * its result once setVisible returns. Closing reloads the pricing factory from the database.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricing;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricingFactory;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogWholesaleAccountPricing extends SMoKEDialogWithEscape implements CallbackHBTable{

	
	private static final long serialVersionUID = 3146035116353804168L;
	private JComboBox<WholesaleAccount> cboWholesaleAccount;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	
	private HBButton btnRemove = new HBButton("-");

	public DialogWholesaleAccountPricing(HBUser user, WholesaleAccount wa)
	{
		super(user);
		buildGUI();

		setupGUI(wa);

		load(null);
		
		// Registering the listener after setupGUI means the selection changes made while filling
		// the combo do not each trigger a reload.
		cboWholesaleAccount.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						load(null);
					}
				});
	}

	/**
	 * Adds every account from getWholesaleAccounts(true) in map order and remembers the position
	 * whose id equals wa's id. If wa is null or not found, the combo keeps the selection Swing
	 * gave it when the first item was added.
	 */
	private void setupGUI(WholesaleAccount wa) {
		LinkedHashMap<Integer, WholesaleAccount> was = SmokeUtils.getDB().getWholesaleAccounts(true);
		Integer indexToSelect = null;
		int index = 0;
		for(WholesaleAccount a : was.values())
		{
			cboWholesaleAccount.addItem(a);
			if(wa != null)
			{
				if(a.getId().equals(wa.getId()))
				{
					indexToSelect = index;
				}
			}
			index++;
		}
		if(indexToSelect != null)
		{
			cboWholesaleAccount.setSelectedIndex(indexToSelect);
		}
		
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI()
	{
		setTitle("Wholesale Account Pricing");
		setBounds(1, 1, 1900, 1000);
		// A null layout places every component by its setBounds values inside the 1900 by 1000
		// window.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 1774, 728);
		contentPanel.add(scrollPane);
		
		HBLabel lblTitle = new HBLabel(getTitle());
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(29, 11, 1839, 51);
		contentPanel.add(lblTitle);
		
		// The dialog itself is passed in; it is the CallbackHBTable whose click and selection
		// handlers are at the end of the class.
		HBTableMetaData data = WholesaleAccountPricing.getTableMetaData(user, this, WholesaleAccountPricing.MDI_BASIC);
		data.setVerticalScrollBarMedium();
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(1454, 876, 349, 70);
		contentPanel.add(btnCancel);
		
		cboWholesaleAccount = new JComboBox<>();
		cboWholesaleAccount.setFont(new Font("Tahoma", Font.PLAIN, 22));
		cboWholesaleAccount.setBounds(68, 90, 775, 36);
		contentPanel.add(cboWholesaleAccount);
		
		HBLabel lblFilter = new HBLabel("Filter");
		lblFilter.setBounds(29, 90, 36, 20);
		contentPanel.add(lblFilter);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBorderWidth(2);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				wholesalePricingNew();
			}
		});
		btnAdd.setBounds(1813, 137, 55, 55);
		contentPanel.add(btnAdd);
		
		btnEdit.setFontSize(35);
		btnEdit.setBorderWidth(2);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				wholesalePricingEdit();
			}
		});
		
		btnEdit.setBounds(1813, 205, 55, 55);
		contentPanel.add(btnEdit);
		
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				wholesalePricingRemove();
			}
		});
		btnRemove.setFontSize(35);
		btnRemove.setBorderWidth(2);
		btnRemove.setBounds(1813, 271, 55, 55);
		contentPanel.add(btnRemove);
	}

	@Override
	protected void close()
	{
		// Reloading the factory on close refreshes its pricing data from the database after edits
		// made here.
		WholesaleAccountPricingFactory.reload(SmokeUtils.getDB());
		super.close();
	}

	/**
	 * Acts only on the single object from getSelectedObject. After confirmation the row is deleted
	 * from the database and dropped from the table directly, without a full reload.
	 */
	protected void wholesalePricingRemove() 
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this Wholesale Pricing?",
					"Delete?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION)
			{
				WholesaleAccountPricing wap = (WholesaleAccountPricing)hbo;
				wap.delete(SmokeUtils.getDB());
				table.removeSelectedRow();
			}
		}
	}

	protected void wholesalePricingNew() 
	{
		// The new pricing is created for whichever account the combo currently shows.
		WholesaleAccount wa = cboWholesaleAccount.getItemAt(cboWholesaleAccount.getSelectedIndex());
		DialogWholesaleAccountPricingEdit d = new DialogWholesaleAccountPricingEdit(user, wa);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// A null result leaves the table unchanged. Otherwise the table is rebuilt and the saved
		// row is selected by its id.
		WholesaleAccountPricing wap = d.getWholesaleAccountPricing();
	    if(wap != null)
	    {
	    	load(wap.getId());
	    }
	}
	protected void wholesalePricingEdit() 
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			WholesaleAccountPricing wap = (WholesaleAccountPricing)hbo;
			DialogWholesaleAccountPricingEdit d = new DialogWholesaleAccountPricingEdit(user, wap);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
	
			// The edited pricing may move to a different group or position after the reload, so it
			// is found again by id rather than by row index.
			wap = d.getWholesaleAccountPricing();
		    if(wap != null)
		    {
		    	load(wap.getId());
		    }
		}
	}

	/**
	 * Rebuilds the table from scratch for the combo's account. Example: an account with id 5 and
	 * parent 2 shows rows for 5, then rows for 2, then rows for -1. The account whose id is -1
	 * skips its own lookup, and a null or -1 parent skips the parent lookup.
	 */
	protected void load(Integer idToSelect) 
	{
		Utils.setWaitCursor(this);
		WholesaleAccount wa = cboWholesaleAccount.getItemAt(cboWholesaleAccount.getSelectedIndex());
		table.clear();
		LinkedHashMap<Integer, WholesaleAccountPricing> wholesaleAccountPricing;
		if(!wa.getId().equals(-1))
		{
			wholesaleAccountPricing = SmokeUtils.getDB().wholesaleAccountPricingGetAll(
					wa.getId(), false, null);			
			sortAndPutInTable(wholesaleAccountPricing);
		}
		if(wa.getParentId() != null && !wa.getParentId().equals(-1))
		{
			wholesaleAccountPricing = SmokeUtils.getDB().wholesaleAccountPricingGetAll(
					wa.getParentId(), false, null);
			sortAndPutInTable(wholesaleAccountPricing);
		}
		wholesaleAccountPricing = SmokeUtils.getDB().wholesaleAccountPricingGetAll(
				-1, false, null);
		
		sortAndPutInTable(wholesaleAccountPricing);
		
		// Defaults to the first row. With a null idToSelect, equals never matches, so row 0 stays
		// selected. An empty table passes null to selectRow.
		Integer indexToSelect = null;
		if(table.getRowCount() > 0)
		{
			indexToSelect = 0;
		}
		// The loop does not stop at a match, so if ids repeat across groups the last matching row
		// wins.
		for(int i = 0; i < table.getRowCount(); i++)
		{
			WholesaleAccountPricing wap = (WholesaleAccountPricing)table.getObject(i);
			if(wap.getId().equals(idToSelect))
			{
				indexToSelect = i;
			}
		}
		table.selectRow(indexToSelect, false);
		Utils.setDefaultCursor(this);
	}

	/**
	 * Each group is sorted on its own, so rows from the account, the parent and -1 never
	 * interleave.
	 */
	private void sortAndPutInTable(
			LinkedHashMap<Integer, WholesaleAccountPricing> wholesaleAccountPricing) 
	{
		wholesaleAccountPricing = Utils.sortByValue(wholesaleAccountPricing);
		for(WholesaleAccountPricing o : wholesaleAccountPricing.values())
		{
			table.addRow(o);
		}
	}
	
	/**
	 * Selection events need no handling; button state follows single clicks instead.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) 
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) 
	{
		// Edit and remove start enabled and are switched only here, by whether the click landed on
		// a row object.
		btnEdit.setEnabled(selectedObject != null);
		btnRemove.setEnabled(selectedObject != null);		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) 
	{
		// A double click opens the editor for the selected row, the same as pressing the edit
		// button.
		wholesalePricingEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
	}
}
