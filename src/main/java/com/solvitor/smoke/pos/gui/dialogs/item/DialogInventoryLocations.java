/*
 * Shows the inventory locations of one inventory type in a left-hand table and, for the selected
 * location, a grid whose columns and rows are child locations with item counts or names in each
 * cell. Changing the inventory type or the active filter calls refresh, which reloads the
 * top-level locations. Selecting a location fires the table callback, which calls
 * loadRowsAndColumns to rebuild the grid from the database. The editConfiguration flag shows the
 * add and edit controls and turns double-clicks and drag-and-drop into configuration edits. The
 * selectionMode flag, set when an inventory type is passed in, makes a double-click on a cell
 * record that slot in ilis for getSelection and close the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogShowHBObject;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable because both tables are built from metadata given this dialog, so
 * table selection, double-click and drag-and-drop events come back to the doSomething methods
 * below.
 */
public class DialogInventoryLocations extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long				serialVersionUID				= 5678586953893050017L;
	private HBPanel							contentPane;
	private HBButton						btnClose;
	private HBTable							tableLocations;
	private HBTable							tableRowsColumns;
	private HBLabel							lblLocationDescription			= new HBLabel("Location Description:");
	private HBCheckBox						cbActive						= new HBCheckBox("Show Active Only");
	private HBLabel							lblInventoryLocations			= new HBLabel("");
	private HBButton						btnLocationRemove				= new HBButton("-");
	private HBButton						btnLocationEdit					= new HBButton("*");
	private HBButton						btnLocationAdd					= new HBButton("+");
	private HBButton						btnRowColumnRemove				= new HBButton("-");
	private HBButton						btnRowColumnEdit				= new HBButton("*");
	private HBButton						btnRowColumnAdd					= new HBButton("+");
	private HBButton						btnEditConfiguration			= new HBButton("Edit Configuation");
	private JComboBox<String>				cboInventoryType				= new JComboBox<String>();
	/**
	 * When true, the configuration buttons are visible, header clicks edit columns, double-clicks
	 * edit instead of opening cell contents, and drag-and-drop saves a new display order.
	 */
	private boolean							editConfiguration				= false;
	/**
	 * Set only by setupGUI when an inventory type is passed in; a double-click on a grid cell then
	 * records that slot and closes the dialog instead of editing.
	 */
	private boolean							selectionMode					= false;
	private Integer							lastBrand						= null;
	private HBButton						btnRowColumnAddBulk				= new HBButton("Add<br>Bulk");
	/**
	 * Holds the slot picked in selection mode; it stays null until a cell is double-clicked there,
	 * and getSelection returns it.
	 */
	private InventoryLocationForItemSku		ilis							= null;
	/**
	 * These checkboxes and radio buttons are read into setDisplayOptions on every location added
	 * to either table, so they control how cell contents are rendered.
	 */
	private HBCheckBox						cbShowItemNames					= new HBCheckBox("Show Item Names");
	private HBCheckBox						cbShowBrandNames				= new HBCheckBox("Show Brand Names");
	private HBCheckBox						cbShowPackaging					= new HBCheckBox("Show Item Sku Packaging");
	private HBRadioButton					rdItemNameFull					= new HBRadioButton("Full Item Name");
	private HBRadioButton					rdItemNameShort					= new HBRadioButton("Short Item Name");
	private HBRadioButton					rdBrandNameFull					= new HBRadioButton("Full Brand Name");
	private HBRadioButton					rdBrandNameShort				= new HBRadioButton("Short Brand Name");
	private HBRadioButton					rdPackagingFull					= new HBRadioButton("Full Item Sku Packaging");
	private HBRadioButton					rdPackagingShort				= new HBRadioButton("Short Item Sku Packaging");
	private HBButtonGroupForRadioButton		groupItemName					= new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton		groupBrandName					= new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton		groupPackaging					= new HBButtonGroupForRadioButton();

	/**
	 * Opens the dialog for browsing and editing, with no fixed inventory type.
	 */
	public DialogInventoryLocations(HBUser userParam)
	{
		this(userParam, null);
	}

	/**
	 * Passing an inventory type fixes the combo to that index and turns on selection mode; null
	 * lets the user pick the type and edit the configuration.
	 */
	public DialogInventoryLocations(HBUser userParam, Integer inventoryTypeParam)
	{
		super(userParam);

		// The components are built before the user check, so the dialog can still be shown when
		// user is null, but without listeners, combo items or data.
		buildGUI();
		if (user != null)
		{
			setupGUI(inventoryTypeParam);
			addListeners();
			// Sets the initial button visibility; with edit mode off, showMessages shows nothing
			// here.
			editConfiguration(false);

			if (inventoryTypeParam == null)
			{
				// Try backstock first, then display, and fall back to backstock if neither has locations
				cboInventoryType.setSelectedIndex(1);
				// The combo listener added in addListeners runs refresh synchronously on
				// setSelectedIndex, so the row count here already reflects the newly loaded
				// inventory type.
				if (tableLocations.getRowCount() == 0)
				{
					cboInventoryType.setSelectedIndex(0);
					if (tableLocations.getRowCount() == 0)
					{
						cboInventoryType.setSelectedIndex(1);
						JOptionPane.showMessageDialog(this, "Must first add a location. Click 'Edit Configuration' in the top right to get started.");
					}
				}
			}
			else
			{
				// The parameter is used directly as a combo index, so it must be a valid position
				// in InventoryLocation.INVENTORY_TYPES.
				cboInventoryType.setSelectedIndex(inventoryTypeParam);
			}
		}
	}

	/**
	 * Sets the mode, relabels the toggle button, and shows the active filter and all add, edit and
	 * remove buttons only while editing. It then calls showMessages so the setup hints appear when
	 * editing starts.
	 */
	protected void editConfiguration(boolean b)
	{
		this.editConfiguration = b;

		if (editConfiguration)
		{
			btnEditConfiguration.setText("Lock Configuration");
		}
		else
		{
			btnEditConfiguration.setText("Edit Configuration");
		}

		cbActive.setVisible(editConfiguration);
		btnLocationRemove.setVisible(editConfiguration);
		btnLocationEdit.setVisible(editConfiguration);
		btnLocationAdd.setVisible(editConfiguration);
		btnRowColumnRemove.setVisible(editConfiguration);
		btnRowColumnEdit.setVisible(editConfiguration);
		btnRowColumnAdd.setVisible(editConfiguration);
		btnRowColumnAddBulk.setVisible(editConfiguration);

		showMessages();
	}

	/**
	 * Wires the listeners that depend on the GUI state set by setupGUI. One shared listener
	 * re-renders the tables whenever any name checkbox or radio group changes.
	 */
	private void addListeners()
	{
		ActionListener al = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showNamesClicked();
			}
		};
		cbActive.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh(null, null);
			}
		});
		// Header clicks map to a column location through getColumn; outside edit mode they are
		// ignored.
		tableRowsColumns.getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (editConfiguration)
				{
					editColumn(getColumn(e));
				}
			}
		});
		cboInventoryType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh(null, null);
			}
		});
		btnRowColumnAddBulk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addColumnOrRowInBulk();
			}
		});
		cbShowItemNames.addActionListener(al);
		cbShowBrandNames.addActionListener(al);
		cbShowPackaging.addActionListener(al);
		groupItemName.addActionListenerToAll(al);
		groupBrandName.addActionListenerToAll(al);
		groupPackaging.addActionListenerToAll(al);
	}

	/**
	 * Sets the defaults: item and brand names shown in short form, packaging hidden, and only
	 * active locations listed. It also fills the combo, whose selected index is used as the
	 * inventory type id in every query and new location.
	 */
	private void setupGUI(Integer inventoryTypeParam)
	{
		cbShowItemNames.setSelected(true);
		cbShowBrandNames.setSelected(true);
		cbShowPackaging.setSelected(false);
		groupItemName.add(rdItemNameFull);
		groupItemName.add(rdItemNameShort);
		groupBrandName.add(rdBrandNameFull);
		groupBrandName.add(rdBrandNameShort);
		groupPackaging.add(rdPackagingFull);
		groupPackaging.add(rdPackagingShort);
		groupItemName.setSelectedButton(rdItemNameShort);
		groupBrandName.setSelectedButton(rdBrandNameShort);
		groupPackaging.setSelectedButton(rdPackagingShort);

		cbActive.setSelected(true);
		// The combo index order follows INVENTORY_TYPES; refresh logs index 0 as display and 1 as
		// backstock.
		for (String inventoryType : InventoryLocation.INVENTORY_TYPES)
		{
			cboInventoryType.addItem(inventoryType);
		}

		// A fixed inventory type locks the combo and hides the configuration toggle, so selection
		// mode never enters edit mode.
		if (inventoryTypeParam != null)
		{
			cboInventoryType.setEnabled(false);
			btnEditConfiguration.setVisible(false);
			selectionMode = true;
		}
	}

	/**
	 * Lays out every component with absolute pixel bounds on a null layout sized for a 1900 by
	 * 1000 window, and attaches the button actions.
	 */
	private void buildGUI()
	{
		setTitle("Inventory Locations");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.setFontSize(16);
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(1493, 899, 379, 50);
		contentPane.add(btnClose);

		JScrollPane spRowsColumns = new JScrollPane();
		spRowsColumns.setBounds(149, 129, 1723, 756);
		contentPane.add(spRowsColumns);

		// Runs before setupGUI ticks Show Item Names, so this first grid uses the
		// quantity-per-location metadata with no location columns; refresh later rebuilds it.
		tableRowsColumns = new HBTable(getDataRowsAndColumns(null));
		tableRowsColumns.setCellSelectionEnabled(true);
		spRowsColumns.setViewportView(tableRowsColumns);

		JScrollPane spLocations = new JScrollPane();
		spLocations.setBounds(20, 89, 119, 491);
		contentPane.add(spLocations);

		// The left table lists only top-level locations and reports its events to this dialog.
		HBTableMetaData dataFunctionGroups = InventoryLocation.getMetaData(user, this, InventoryLocation.MDI_BASIC_LOCATIONS, null);
		tableLocations = new HBTable(dataFunctionGroups);
		spLocations.setViewportView(tableLocations);

		lblInventoryLocations.setFontSize(20);
		lblInventoryLocations.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryLocations.setBounds(149, 89, 865, 29);
		contentPane.add(lblInventoryLocations);

		lblLocationDescription.setFont(new Font("Tahoma", Font.PLAIN, 10));
		lblLocationDescription.setVerticalAlignment(SwingConstants.TOP);
		lblLocationDescription.setFontSize(11);
		lblLocationDescription.setBounds(20, 635, 112, 304);
		contentPane.add(lblLocationDescription);

		btnRowColumnAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addColumnOrRow();
			}
		});
		btnRowColumnAdd.setVerticalAlignment(SwingConstants.BOTTOM);
		btnRowColumnAdd.setFontSize(60);
		btnRowColumnAdd.setBounds(1570, 16, 68, 68);
		contentPane.add(btnRowColumnAdd);

		btnRowColumnEdit.setVerticalAlignment(SwingConstants.TOP);
		btnRowColumnEdit.setFontSize(60);
		btnRowColumnEdit.setBounds(1648, 16, 68, 68);
		contentPane.add(btnRowColumnEdit);
		btnRowColumnEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				rowEdit(getSelectedInventoryLocationRow());
			}
		});
		btnRowColumnRemove.setFontSize(60);
		btnRowColumnRemove.setBounds(1726, 16, 68, 68);
		contentPane.add(btnRowColumnRemove);
		btnRowColumnRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				locationRemove();
			}
		});

		btnLocationAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Type 0 adds a top-level location rather than a column or row.
				locationAdd(0);
			}
		});

		btnLocationAdd.setBorderWidth(1);
		btnLocationAdd.setFontSize(14);
		btnLocationAdd.setBounds(20, 591, 33, 33);
		contentPane.add(btnLocationAdd);

		btnLocationEdit.setBorderWidth(1);
		btnLocationEdit.setFontSize(14);
		btnLocationEdit.setBounds(63, 591, 33, 33);
		btnLocationEdit.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				locationEdit();
			}
		});
		contentPane.add(btnLocationEdit);

		btnLocationRemove.setBorderWidth(1);
		btnLocationRemove.setFontSize(14);
		btnLocationRemove.setBounds(106, 591, 33, 33);
		contentPane.add(btnLocationRemove);

		HBLabel lblInventoryType = new HBLabel("Rows & Columns");
		lblInventoryType.setText("Inventory Type");
		lblInventoryType.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryType.setFontSize(20);
		lblInventoryType.setBounds(20, 24, 146, 25);
		contentPane.add(lblInventoryType);
		cbActive.setBounds(20, 56, 146, 23);

		contentPane.add(cbActive);

		btnEditConfiguration.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Toggles between edit and locked mode; the button text is updated inside
				// editConfiguration.
				editConfiguration(!editConfiguration);
			}
		});
		btnEditConfiguration.setFontSize(20);
		btnEditConfiguration.setBounds(1254, 16, 306, 68);
		contentPane.add(btnEditConfiguration);

		cboInventoryType.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboInventoryType.setBounds(165, 20, 271, 30);
		contentPane.add(cboInventoryType);

		btnRowColumnAddBulk.setBounds(1804, 16, 68, 68);
		contentPane.add(btnRowColumnAddBulk);
		cbShowItemNames.setBounds(613, 10, 155, 23);
		contentPane.add(cbShowItemNames);
		cbShowBrandNames.setBounds(446, 10, 155, 23);
		contentPane.add(cbShowBrandNames);
		rdItemNameFull.setBounds(628, 34, 139, 16);
		contentPane.add(rdItemNameFull);
		rdItemNameShort.setBounds(628, 49, 139, 16);
		contentPane.add(rdItemNameShort);
		rdBrandNameShort.setBounds(461, 49, 140, 16);
		contentPane.add(rdBrandNameShort);
		rdBrandNameFull.setBounds(461, 34, 140, 16);
		contentPane.add(rdBrandNameFull);

		cbShowPackaging.setBounds(770, 10, 194, 23);
		contentPane.add(cbShowPackaging);
		rdPackagingFull.setBounds(792, 34, 194, 16);
		contentPane.add(rdPackagingFull);
		rdPackagingShort.setBounds(792, 49, 194, 16);
		contentPane.add(rdPackagingShort);
		
		HBButton btnEditConfiguration_1 = new HBButton("Quick Edit<br>Location");
		btnEditConfiguration_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quickEditLocation();
			}
		});
		btnEditConfiguration_1.setFontSize(20);
		btnEditConfiguration_1.setBounds(1125, 16, 119, 68);
		contentPane.add(btnEditConfiguration_1);
		
		HBButton btnEditConfiguration_1_1 = new HBButton("Clear Items from Locations");
		btnEditConfiguration_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearItemsFromLocations();
			}
		});
		btnEditConfiguration_1_1.setFontSize(20);
		btnEditConfiguration_1_1.setBounds(149, 899, 313, 50);
		contentPane.add(btnEditConfiguration_1_1);
		
		HBButton btnEditConfiguration_1_2 = new HBButton(true,"Quick Edit<br>Item");
		btnEditConfiguration_1_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quickEditItem();
			}
		});
		btnEditConfiguration_1_2.setFontSize(20);
		btnEditConfiguration_1_2.setBounds(996, 16, 119, 68);
		contentPane.add(btnEditConfiguration_1_2);
		btnLocationRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				locationRemove();
			}
		});
		
	}
	/**
	 * Lets the user choose one of the items stored in the selected grid cell and opens the item
	 * locator tool with it preselected. If no row is selected or the cell has no item list, the
	 * tool opens with a null name and id.
	 */
	protected void quickEditItem()
	{
		InventoryLocation il = getSelectedInventoryLocationRow();
		Integer itemSkuId = null;
		String itemName = null;
		if(il!=null)
		{
			// Grid column 0 holds the row label, so the selected grid column minus 1 is the index
			// of the location column in the row's per-column item lists.
			ArrayList<Integer> itemIds = il.getItemIds(tableRowsColumns.getSelectedColumn()-1);
			DatabaseAccessLocal db = SmokeUtils.getDB();
			if(itemIds!=null)
			{
				LinkedList<HBObject> objects = new LinkedList<HBObject>();
				for(Integer i:itemIds)
				{
					HBObjectString o = new HBObjectString(i, il.getNameForItem(db, i));
					objects.add(o);
				}
				// The entry with a null id lets the user continue without choosing, which leaves
				// itemSkuId null and skips the name lookup.
				HBObjectString other = new HBObjectString(null,"***** None of the above. I will set it in the next window. *****");
				other.makeBackgroundGray();
				objects.add(other);
				DialogShowHBObject d = new DialogShowHBObject(user, "Which Item do you want to Quick Edit?",objects,true);
				HBTableMetaData data = HBObjectString.getMetaData(user, d, HBObjectString.MDI_BASIC, "Items");
				data.setColumnWidth(0, 600);
				d.setTableDataAndSelectFirstRow(data);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBObject hbo = d.getSelectedObject();
				LOGGER.info(hbo.toString());
				itemSkuId = hbo.getId();
				if(itemSkuId!=null)
				{
					HBItem item = db.itemGetFromItemSkuId(itemSkuId);
					if(item!=null)
					{
						itemName = item.getBrandAndItemNameTwoLines();
					}
				}
			}
		}
		DialogInventoryLocationItemLocatorTool d = new DialogInventoryLocationItemLocatorTool(user,itemName,itemSkuId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Refresh only when the locator tool reports changes, because refresh clears and reloads
		// both tables.
		if(d.wereChangesMade())
		{
			refresh(null,null);
		}
	}

	protected void quickEditLocation()
	{
		DialogInventoryLocationLocatorTool d = new DialogInventoryLocationLocatorTool(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Enables each radio group only while its checkbox is ticked. The selected location and grid
	 * row ids are captured before refresh clears both tables, so the selection can be restored
	 * afterwards.
	 */
	protected void showNamesClicked()
	{
		groupItemName.setEnabled(cbShowItemNames.isSelected());
		groupBrandName.setEnabled(cbShowBrandNames.isSelected());
		groupPackaging.setEnabled(cbShowPackaging.isSelected());
		InventoryLocation ilLocation = getSelectedInventoryLocation();
		InventoryLocation ilRow =getSelectedInventoryLocationRow();
		Integer locationIdToSelect = null; 
		Integer rowColumnIdToSelect = null;
		if(ilLocation!=null) locationIdToSelect = ilLocation.getId();
		if(ilRow!=null) rowColumnIdToSelect = ilRow.getId();
		refresh(locationIdToSelect,rowColumnIdToSelect);
	}

	/**
	 * A grid with one column has only the row-label column and no location columns, and rows need
	 * at least one column, so the first add is forced to be a column.
	 */
	protected void addColumnOrRow()
	{
		if (tableRowsColumns.getColumnCount() == 1)
		{
			JOptionPane.showMessageDialog(this, "<html>First, we will add your first column.<br><br>After you add a column you can begin to add rows.");
			locationAdd(1);
		}
		else
		{
			String[] buttons = new String[2];
			buttons[0] = "Column";
			buttons[1] = "Row";
			int rc = -1;
			// JOptionPane returns -1 when the prompt is closed without a choice, so the loop asks
			// again until Column or Row is picked.
			while (rc == -1)
			{
				rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Which would you like to add?", "Edit?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
						buttons[1]);
				if (rc == 0)
				{
					locationAdd(1);
				}
				else if (rc == 1)
				{
					locationAdd(2);
				}
			}
		}
	}

	/**
	 * With a null argument it edits the selected grid row. A non-null result from the edit dialog
	 * replaces that row in place; a null result leaves the table unchanged.
	 */
	protected void rowEdit(InventoryLocation row)
	{
		if (row == null)
		{
			row = getSelectedInventoryLocationRow();
		}
		if (row != null)
		{
			DialogInventoryLocationEdit d = new DialogInventoryLocationEdit(user, row);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			row = d.getInventoryLocation();
			if (row != null)
			{
				tableRowsColumns.updateSelectedRow(row);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void locationRemove()
	{
		JOptionPane.showMessageDialog(this, "Not available quite yet.");
	}

	/**
	 * Edits the selected top-level location. Display options are applied again before the row is
	 * replaced, so the new object renders like its neighbours.
	 */
	protected void locationEdit()
	{
		InventoryLocation il = getSelectedInventoryLocation();
		if (il != null)
		{
			DialogInventoryLocationEdit d = new DialogInventoryLocationEdit(user, il);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			il = d.getInventoryLocation();
			if(il!=null)
			{
				il.setDisplayOptions(rdItemNameShort.isSelected(), cbShowBrandNames.isSelected(), rdBrandNameShort.isSelected(), cbShowPackaging.isSelected(), rdPackagingShort.isSelected());
				tableLocations.updateSelectedRow(il);
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	// typeId: 0 = location, 1 = column, 2 = row
	protected void locationAdd(int typeId)
	{
		Integer idToSelectLocation = null;
		Integer idToSelectRowColumn = null;
		Integer linkId = null;
		Integer displayOrder = null;
		if (typeId != 0)
		{
			InventoryLocation location = getSelectedInventoryLocation();
			linkId = location.getId();
			idToSelectLocation = linkId;
		}
		// The display order is the current count, which places the new entry last: with 3
		// locations listed, the new one gets order 3. For columns the count includes the row-label
		// column, so a grid with 2 location columns gives order 3.
		if(typeId == 0)
		{
			displayOrder = tableLocations.getRowCount();
		}
		else if(typeId == 1)
		{
			displayOrder = tableRowsColumns.getColumnCount();
		}
		else if(typeId == 2)
		{
			displayOrder = tableRowsColumns.getRowCount();
		}
		// The inventory type comes from the combo index, so the new entry belongs to the type
		// currently shown.
		InventoryLocation il = new InventoryLocation(null, "", "", "", typeId, linkId, true, cboInventoryType.getSelectedIndex(),displayOrder);
		DialogInventoryLocationEdit d = new DialogInventoryLocationEdit(user, il);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		il = d.getInventoryLocation();
		if(il!=null) 
		{
			il.setDisplayOptions(rdItemNameShort.isSelected(), cbShowBrandNames.isSelected(), rdBrandNameShort.isSelected(), cbShowPackaging.isSelected(), rdPackagingShort.isSelected());
			
			if (il.getTypeId() != 0)
			{
				idToSelectRowColumn = il.getId();
			}

			// A new location is appended and selected. A new column changes the grid structure, so
			// the grid is rebuilt from the database. A new row is simply appended.
			if (il.getTypeId() == 0)
			{
				tableLocations.addRow(il);
				tableLocations.selectLastRow();
			}
			else if (typeId == 1)
			{
				loadRowsAndColumns();
			}
			else if (typeId == 2)
			{
				tableRowsColumns.addRow(il);
				tableRowsColumns.selectLastRow();
			}
		}
	}

	/**
	 * Both tables hold InventoryLocation objects, so the cast holds; null means nothing is
	 * selected.
	 */
	private InventoryLocation getSelectedInventoryLocation()
	{
		InventoryLocation il = null;
		HBObject hbo = tableLocations.getSelectedObject();
		if (hbo != null)
		{
			il = (InventoryLocation) hbo;
		}
		return il;
	}

	private InventoryLocation getSelectedInventoryLocationRow()
	{
		InventoryLocation il = null;
		HBObject hbo = tableRowsColumns.getSelectedObject();
		if (hbo != null)
		{
			il = (InventoryLocation) hbo;
		}
		return il;
	}
	
	/**
	 * Asks for confirmation twice. The second prompt shows how many item entries will go, totalled
	 * over every cell list: cells with 2 and 3 ids give 5. Only then are the location's contents
	 * cleared and the grid reloaded.
	 */
	protected void clearItemsFromLocations()
	{
		if (getSelectedInventoryLocation() == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a location.");
		}
		else if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?","Are you sure you want to remove all the items in this Location?"))
		{
			InventoryLocation il = getSelectedInventoryLocation();
			HashMap<String,ArrayList<Integer>> items = SmokeUtils.getDB().inventoryLocationGetItemSkuIds(il);
			int i=0;
			for(ArrayList<Integer> list:items.values())
			{
				i+=list.size();
			}
			LOGGER.info("REMOVING "+i+" items from Location "+il.getId());
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?","This would remove "+i+" items from the location.<br><br>Are you positive?<br>This cannot be undone."))
			{
				SmokeUtils.getDB().inventoryLocationClearContents(il.getId(),null,null);
				loadRowsAndColumns();
			}
		}
	}

	/**
	 * Reloads the top-level locations for the selected inventory type and active filter and tries
	 * to keep the current selection. A null location id defaults to the selected location, and a
	 * null column defaults to the grid's selected column.
	 */
	private void refresh(Integer locationIdToSelect, Integer columnToSelect)
	{
		LOGGER.info("DISPLAY = 0");
		LOGGER.info("BACKSTOCK = 1");
		LOGGER.info("SELECTED = " + cboInventoryType.getSelectedIndex());
		if (locationIdToSelect == null)
		{
			InventoryLocation il = getSelectedInventoryLocation();
			if (il != null)
			{
				locationIdToSelect = il.getId();
			}
		}
		if (columnToSelect == null)
		{
			columnToSelect = tableRowsColumns.getSelectedColumn();
		}

		// The grid is reset to no location columns; it is filled again by loadRowsAndColumns when
		// a location becomes selected.
		tableRowsColumns.clear();
		tableRowsColumns.rebuild(this.getDataRowsAndColumns(null));

		tableLocations.clear();

		LinkedList<InventoryLocation> inventoryLocations = SmokeUtils.getDB().inventoryLocationGet(0, null, cboInventoryType.getSelectedIndex(),
				cbActive.isSelected(), null, null);
		// The first location is the default choice, replaced by the one whose id matches: if id 7
		// sits at index 2, row 2 is selected. An empty list leaves nothing to select.
		Integer rowToSelect = null;
		if (inventoryLocations.size() > 0)
		{
			rowToSelect = 0;
		}
		int i = 0;
		for (InventoryLocation inventoryLocation : inventoryLocations)
		{
			inventoryLocation.setDisplayOptions(rdItemNameShort.isSelected(), cbShowBrandNames.isSelected(), rdBrandNameShort.isSelected(), cbShowPackaging.isSelected(), rdPackagingShort.isSelected());
			tableLocations.addRow(inventoryLocation);
			if (locationIdToSelect != null && locationIdToSelect.equals(inventoryLocation.getId()))
			{
				rowToSelect = i;
			}
			i++;
		}
		tableLocations.updateUI();
		Utils.selectRow(tableLocations, rowToSelect, columnToSelect);
		updateButtons();
	}

	/**
	 * Fills the grid for the selected location. It loads that location's columns (type 1) and rows
	 * (type 2), rebuilds the grid with one header per column, and gives each row a count and id
	 * list per column. With no location selected, the grid is left empty and the heading is blank.
	 */
	private void loadRowsAndColumns()
	{
		Utils.setWaitCursor(this);

		InventoryLocation location = getSelectedInventoryLocation();
		tableRowsColumns.clear();
		lblInventoryLocations.setText("");
		if (location != null)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			LinkedList<InventoryLocation> inventoryColumns = db.inventoryLocationGet(1, location.getId(), cboInventoryType.getSelectedIndex(),
					cbActive.isSelected(), null, null);
			LinkedList<InventoryLocation> inventoryRows = db.inventoryLocationGet(2, location.getId(), cboInventoryType.getSelectedIndex(), cbActive.isSelected(), null,
					null);
			tableRowsColumns.rebuild(this.getDataRowsAndColumns(inventoryColumns));
			// Item sku ids come back keyed by buildKey of a column id and a row id, one list per
			// occupied cell.
			HashMap<String, ArrayList<Integer>> itemsInLocation = db.inventoryLocationGetItemSkuIds(location);
			for (InventoryLocation row : inventoryRows)
			{
				row.setColumnCount(inventoryColumns.size());
				// Counts are added in column order, so a row's nth count matches grid column n+1.
				// If column A holds 3 ids for this row and column B has no key, the row gets 3
				// with its ids, then 0 with null.
				for (InventoryLocation inventoryColumn : inventoryColumns)
				{
					String key = InventoryLocationForItemSku.buildKey(inventoryColumn.getId(), row.getId());
					ArrayList<Integer> ids = itemsInLocation.get(key);
					int count = 0;
					if (ids != null)
					{
						count = ids.size();
					}
					row.addItemCount(count, ids);
				}
				row.setDisplayOptions(rdItemNameShort.isSelected(), cbShowBrandNames.isSelected(), rdBrandNameShort.isSelected(), cbShowPackaging.isSelected(), rdPackagingShort.isSelected());
				tableRowsColumns.addRow(row);
			}
			int rowCount = inventoryRows.size();
			int columnCount = inventoryColumns.size();
			lblInventoryLocations.setText(true, location.getNameLong() + " Configuration [" + columnCount + " Columns & " + rowCount + " Rows]");
		}

		Utils.setDefaultCursor(this);
		updateButtons();
	}

	/**
	 * Picks the item-names metadata when Show Item Names is ticked and the quantity metadata
	 * otherwise. Drag-and-drop is enabled for both, but drops are saved only in the quantity
	 * layout.
	 */
	private HBTableMetaData getDataRowsAndColumns(LinkedList<InventoryLocation> inventoryColumns)
	{
		int metaDataIndex = InventoryLocation.MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION;
		if (cbShowItemNames.isSelected())
		{
			metaDataIndex = InventoryLocation.MDI_BASIC_ROWS_AND_COLUMNS_SHOW_ITEM_NAMES;
		}
		HBTableMetaData dataRowsAndColumns = InventoryLocation.getMetaData(user, this, metaDataIndex, inventoryColumns);
		dataRowsAndColumns.setDragAndDropEnabled(true);
		return dataRowsAndColumns;
	}

	/**
	 * Edits a column location and refreshes with the current location kept selected; a null column
	 * or a null dialog result does nothing.
	 */
	protected void editColumn(InventoryLocation il)
	{
		if (il != null)
		{
			DialogInventoryLocationEdit d = new DialogInventoryLocationEdit(user, il);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			il = d.getInventoryLocation();
			if(il!=null)
			{
				refresh(getSelectedInventoryLocation().getId(),null);
			}
		}
	}

	/**
	 * Finds the column location under a header click. It strips HTML from the header text, queries
	 * the selected location's columns again, and matches on short name. It returns null when no
	 * location is selected or no short name matches, as with the row-label column; if two columns
	 * share a short name, the first one returned wins.
	 */
	private InventoryLocation getColumn(final MouseEvent e)
	{
		InventoryLocation ilColumn = null;
		int col = tableRowsColumns.columnAtPoint(e.getPoint());
		String name = Utils.getPlainTextFromHTML(tableRowsColumns.getColumnName(col));
		InventoryLocation location = getSelectedInventoryLocation();
		if (location != null)
		{
			LinkedList<InventoryLocation> inventoryColumns = SmokeUtils.getDB().inventoryLocationGet(1, location.getId(), cboInventoryType.getSelectedIndex(),
					cbActive.isSelected(), null, null);

			i: for (InventoryLocation il : inventoryColumns)
			{
				if (il.getNameShort().equals(name))
				{
					ilColumn = il;
					break i;
				}
			}
		}
		return ilColumn;
	}

	/**
	 * In edit mode with the quantity grid, each object is numbered from 0 in its new table order
	 * and saved: dragging to C, A, B stores orders 0, 1 and 2. The tables are then reloaded from
	 * the database.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		if (editConfiguration && table.getMetaDataIndex() == InventoryLocation.MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION)
		{
			int i = 0;
			for (HBObject hbo : table.getObjects())
			{
				InventoryLocation il = (InventoryLocation) hbo;
				il.setDisplayOrder(i++);
				il.updateOrInsert(SmokeUtils.getDB());
			}
			refresh(null,null);
		}
	}

	/**
	 * Only selection changes in the locations table matter. Either mode reloads the grid; outside
	 * selection mode the setup hints are also checked.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		if (table.getMetaDataIndex() == InventoryLocation.MDI_BASIC_LOCATIONS)
		{
			if(selectionMode)
			{
				loadRowsAndColumns();
			}
			else if (table.getMetaDataIndex() == InventoryLocation.MDI_BASIC_LOCATIONS)
			{
				loadRowsAndColumns();
				showMessages();
			}
		}
	}

	/**
	 * Shows at most one setup hint, and only in edit mode when no locations exist or one is
	 * selected. The checks run in order: no locations, then only the row-label column, then no
	 * rows.
	 */
	private void showMessages()
	{
		if (editConfiguration)
		{
			if (tableLocations.getRowCount() == 0 || tableLocations.getSelectedObject() != null)
			{
				if (tableLocations.getRowCount() == 0)
				{
					JOptionPane.showMessageDialog(this, "Now we need to create a location. Click the '+' button next to the table on the left.");
				}
				else if (tableRowsColumns.getColumnCount() == 1)
				{
					JOptionPane.showMessageDialog(this, "Now we need to create a Column. Click the '+' button next to the table on the right.");
				}
				else if (tableRowsColumns.getRowCount() == 0)
				{
					JOptionPane.showMessageDialog(this, "Now we need to create a Row. Click the '+' button next to the table on the right.");
				}
				updateButtons();
			}
		}
	}

	/**
	 * Location-level actions need a selected location; row edit and remove need a selected grid
	 * row.
	 */
	private void updateButtons()
	{
		btnLocationEdit.setEnabled(tableLocations.getSelectedObject() != null);
		btnLocationRemove.setEnabled(tableLocations.getSelectedObject() != null);
		btnRowColumnAdd.setEnabled(tableLocations.getSelectedObject() != null);
		btnRowColumnAddBulk.setEnabled(tableLocations.getSelectedObject() != null);

		btnRowColumnEdit.setEnabled(tableRowsColumns.getSelectedObject() != null);
		btnRowColumnRemove.setEnabled(tableRowsColumns.getSelectedObject() != null);
	}

	/**
	 * Returns null unless a cell was double-clicked in selection mode.
	 */
	public InventoryLocationForItemSku getSelection()
	{
		return ilis;
	}

	/**
	 * Double-clicks act by mode. Selection mode records a grid cell, edit mode edits a location,
	 * row or column, and browse mode opens the item list of a cell.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		if (selectionMode)
		{
			if (table.getMetaDataIndex() != InventoryLocation.MDI_BASIC_LOCATIONS)
			{
				InventoryLocation ilLocation = this.getSelectedInventoryLocation();
				InventoryLocation ilRow = this.getSelectedInventoryLocationRow();
				InventoryLocation ilColumn = getColumn(mouseEvent);
				// The slot needs a location, a grid row and a column under the pointer; a click on
				// the row-label column finds no column and does nothing.
				if (ilLocation != null && ilRow != null && ilColumn != null)
				{
					ilis = new InventoryLocationForItemSku(null, null, ilLocation.getInventoryType(), ilLocation.getId(), ilColumn.getId(), ilRow.getId(), true, null);
					String l = ilis.getInventoryLocation();
					JOptionPane.showMessageDialog(this, "Item Sku set to " + l + ".");
					close();
				}
			}
		}
		else if (editConfiguration)
		{
			if (table.getMetaDataIndex() == InventoryLocation.MDI_BASIC_LOCATIONS)
			{
				locationEdit();
			}
			else if (table.getMetaDataIndex() == InventoryLocation.MDI_BASIC_ROWS_AND_COLUMNS_QUANITY_PER_LOCATION)
			{
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				LOGGER.info(row + " " + col);
				// Column 0 is the row label, so a double-click there can only mean the row.
				if (col == 0)
				{
					rowEdit(null);
				}
				else
				{
					String[] buttons = new String[3];
					buttons[0] = "Column";
					buttons[1] = "Row";
					buttons[2] = "Cancel";
					int rc = -1;
					// Cancel returns 2 and ends the loop; closing the prompt returns -1 and asks
					// again.
					while (rc == -1)
					{
						rc = JOptionPane.showOptionDialog(SmokeUtils.getActiveWindow(), "Which would you like to edit?", "Edit?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons,
								buttons[1]);
						if (rc == 0)
						{
							InventoryLocation il = getColumn(mouseEvent);
							editColumn(il);
						}
						else if (rc == 1)
						{
							rowEdit(null);
						}
					}
				}
			}
		}
		else
		{
			InventoryLocation ilLocation = this.getSelectedInventoryLocation();
			InventoryLocation ilRow = this.getSelectedInventoryLocationRow();
			InventoryLocation ilColumn = getColumn(mouseEvent);
			if (ilRow != null && ilColumn != null && ilLocation != null)
			{
				DialogInventoryLocationItemSkuList d = new DialogInventoryLocationItemSkuList(user, ilLocation, ilColumn, ilRow);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// Refresh only if the item list dialog reports a change, passing the location and
				// row ids so the selection can be restored.
				if (d.wasAltered())
				{
					refresh(ilLocation.getId(), ilRow.getId());
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject)
	{

	}

	/**
	 * Adds a chosen number of lettered columns and then numbered rows to the selected location,
	 * saving each at once. The grid is reloaded at the end in every case, including when no
	 * location was selected.
	 */
	protected void addColumnOrRowInBulk()
	{
		InventoryLocation il = getSelectedInventoryLocation();
		if (il != null)
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// The input dialog is given 0 and 1000 as its bounds; a null answer skips adding
			// columns, but the rows prompt still follows.
			DialogIntegerInput dCols = new DialogIntegerInput(user, "How many columns would you like to add?", 0, 1000, null);
			dCols.setLocationRelativeTo(this);
			dCols.setVisible(true);
			Integer cols = dCols.getInputtedInteger();
			if (cols != null)
			{
				int currentColCount = tableRowsColumns.getColumnCount();
				String name = null;
				for (int i = 0; i < cols; i++)
				{
					InventoryLocation col = null;
					// Keep trying the next letter until a name is accepted
					while (col == null)
					{
						// The letter sequence starts again from null on each call, so letters
						// already in use are passed over when checkNames or the save throws
						// ExceptionSaveProblem.
						name = Utils.getNextLetterInAlphabet(name,true);
						// The column count includes the row-label column: with label plus 2
						// columns, adding 2 gives display orders 4 and 5.
						col = new InventoryLocation(null, name, name, "", 1, il.getId(), true, il.getInventoryType(), i+currentColCount+1);
						try
						{
							InventoryLocation.checkNames(col,name, name);
							col.updateOrInsert(db);
						}
						catch (ExceptionSaveProblem e)
						{
							col = null;
							LOGGER.error("Could not create column with name -> "+name);
						}
					}
				}
			}
			DialogIntegerInput dRows = new DialogIntegerInput(user, "How many rows would you like to add?", 0, 1000, null);
			dRows.setLocationRelativeTo(this);
			dRows.setVisible(true);
			Integer rows = dRows.getInputtedInteger();
			if (rows != null)
			{
				// Row names start after the current row count and advance on every attempt, so
				// rejected numbers are skipped. With 4 rows, the first try is named 5; the counter
				// then becomes 6, so its display order is 7.
				int currentRowCount = tableRowsColumns.getRowCount() + 1;
				for (int i = 0; i < rows; i++)
				{
					InventoryLocation row = null;
					while (row == null)
					{
						String name = String.valueOf(currentRowCount++);
						row = new InventoryLocation(null, name, name, "", 2, il.getId(), true, il.getInventoryType(), currentRowCount+1);
						try
						{
							InventoryLocation.checkNames(row,name,name);
							row.updateOrInsert(db);
						}
						catch (ExceptionSaveProblem e)
						{
							row = null;
							LOGGER.error("Could not create column with name -> "+name);
						}
					}
				}
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a location.");
		}
		loadRowsAndColumns();

	}
}
