/*
 * Shows a sales report over a date range, grouped three ways (product type, brand and item), each
 * in its own tab, and lets the user set or clear target QOH on selected items. The constructor
 * builds the widgets first. Only when a user is given does it load the filters and run the first
 * report. Each filter control, rank choice, checkbox and date change calls refresh. refresh runs
 * the sales loader into the three tables, updates the counts label, then works out which active
 * items have no sales from the item table it just filled.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForBrand;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesForProductType;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogLocalItemBrowser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskReportSalesLoader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * The table callbacks are implemented with empty bodies, so selecting or clicking rows here does
 * nothing beyond the table's own behaviour.
 */
public class DialogReportByBrandAndItem extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable
{
	private static final long serialVersionUID = -3352006173054681305L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent("Start", (DateTime) null, true, true, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent("End", (DateTime) null, true, true, true);
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	private HBTable tableSalesItem = null;
	private HBTable tableSalesBrand = null;
	private HBTable tableSalesProductType = null;
	/**
	 * The first entry is the all-types object from ProductType, followed by the active product
	 * types.
	 */
	private HBComboBox<ProductType> cboProductTypes = new HBComboBox<ProductType>("Product Type");
	/**
	 * After each refresh this button holds the set of active item ids that have no sales, and its
	 * caption shows how many there are.
	 */
	private HBButton btnViewItemsWithNoSales = new HBButton("View Active Items<br>With No Sales for Period");
	private HBLabel lblCounts = new HBLabel("0 Product Types | 0 Brands | 0 Items");
	private HBRadioButton rdRankProfit = new HBRadioButton("Profit");
	private HBRadioButton rdRankNumberSold = new HBRadioButton("Number Sold");
	private HBRadioButton rdRankRetail = new HBRadioButton("Retail");
	private HBRadioButton rdRankCost = new HBRadioButton("Cost");
	private HBCheckBox cbShowQOH = new HBCheckBox("Show QOH");
	private HBCheckBox cbShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBButton btnSetTargetQOH = new HBButton("Set Target QOH");
	/**
	 * The ids of the selected button are read by refresh and passed to the loader as the rank
	 * choice.
	 */
	private HBButtonGroupForRadioButton groupRank = new HBButtonGroupForRadioButton();

	/**
	 * A null user still builds the window but leaves it unfilled: the dates, the type list and the
	 * report are all skipped.
	 */
	public DialogReportByBrandAndItem(HBUser MDIPassedIn, DateTime start, DateTime end, Integer productTypeFilter)
	{
		super(MDIPassedIn);
		// buildGUI must run first because it creates the three tables that refresh fills and
		// reads.
		buildGUI();
		if (MDIPassedIn != null)
		{
			setupGUI(start, end, productTypeFilter);
			refresh();
		}
	}

	private void setupGUI(DateTime start, DateTime end, Integer productTypeFilter)
	{
		btnSetTargetQOH.setVisible(false);
		
		// Button ids are the rank field codes passed to the sales loader
		rdRankProfit.setId(3);
		rdRankNumberSold.setId(0);
		rdRankRetail.setId(2);
		rdRankCost.setId(1);
		
		groupRank.add(rdRankProfit);
		groupRank.add(rdRankNumberSold);
		groupRank.add(rdRankRetail);
		groupRank.add(rdRankCost);
		// This selects Number Sold, whose id is set to 0 above.
		groupRank.setSelectedButtonId(0);
		groupRank.addActionListenerToAll(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}	
		});
		
		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);
		DateTime now = new DateTime();
		// With no dates given, the range defaults to one month back from now through now.
		if (start == null)
		{
			panelDateComponentStart.setDate(now.minusMonths(1));
		}
		else
		{
			panelDateComponentStart.setDate(start);
		}
		if (end == null)
		{
			panelDateComponentEnd.setDate(now);
		}
		else
		{
			panelDateComponentEnd.setDate(end);
		}
		cboProductTypes.addItem(ProductType.getAllProductTypeObject());
		for (ProductType pt : ProductType.getProductTypesActiveOnly().values())
		{
			cboProductTypes.addItem(pt);
		}
		// The listener is attached only after the initial selection is made, so choosing the
		// passed-in filter does not start a refresh ahead of the constructor's own call.
		cboProductTypes.setSelectedHBObjectId(productTypeFilter);
		cboProductTypes.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});
	}

	/**
	 * Reads the current dates, product type, rank, QOH and active-only settings and reloads all
	 * three tables from them.
	 */
	private void refresh()
	{
		Utils.setWaitCursor(this);
		DateTime start = panelDateComponentStart.getDateTime();
		DateTime end = panelDateComponentEnd.getDateTime();
		ProductType pt = cboProductTypes.getSelectedObject();

		// The item table's columns depend on Show QOH, so it is rebuilt with or without the QOH
		// columns before the loader fills it.
		if (cbShowQOH.isSelected())
		{
			tableSalesItem.rebuild(ItemSalesWithBrandAndCompany.getMetaData(user, this, ItemSalesWithBrandAndCompany.MDI_WITHOUT_COMPANY_WITH_QOH));
		}
		else
		{
			tableSalesItem.rebuild(ItemSalesWithBrandAndCompany.getMetaData(user, this, ItemSalesWithBrandAndCompany.MDI_WITHOUT_COMPANY));
		}
		TaskReportSalesLoader task = new TaskReportSalesLoader(tableSalesProductType, 
												  			   tableSalesBrand, 
												  			   tableSalesItem, 
												  			   start, 
												  			   end, 
												  			   pt,
												  			   groupRank.getSelectedButtonId(),
												  			   cbShowQOH.isSelected(),
												  			   cbShowActiveOnly.isSelected());
		// The loader task runs through the progress bar dialog, and the count label and the
		// no-sales set are computed afterwards from the tables it produced.
		DialogProgressBar d = new DialogProgressBar(user, task, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// Two rows are taken off each table's row count, so an item table of 12 rows shows as 10
		// Items.
		lblCounts.setText((tableSalesProductType.getRowCount() - 2) + " Product Types" + " | " + (tableSalesBrand.getRowCount() - 2) + " Brands" + " | " + (tableSalesItem.getRowCount() - 2) + " Items");

		// This must follow the load, because it subtracts the item table's current rows from the
		// active items.
		loadActiveItemsNoSales();
		
		Utils.setDefaultCursor(this);
	}

	/**
	 * Nothing is changed unless at least one item row is selected and the user confirms. After the
	 * update the table reloads only if the user agrees.
	 */
	protected void clearTargetQOH()
	{
		if (tableSalesItem.getSelectedRowCount() == 0)
		{
			Utils.showMessageError("Must select at least one row.");
		}
		else
		{
			LinkedList<Integer> ids = tableSalesItem.getSelectedObjectIds();
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Clear?", "Are you sure you want to clear the Target QOH for the " + ids.size() + " items?"))
			{
				String query = "update cigar set targetInventory = null where id in " + Utils.convertCollectionToStringForQuery(ids);
				SmokeUtils.getDB().executeUpdateOrDelete(query);
				
				if (Utils.getUserResponseYesTrueOrNoFalse(this, "Refresh?", "Do you want to reload the table with the new targets?"))
				{
					refresh();
				}
			}
		}
	}

	/**
	 * Asks for one integer and writes it as the target to every selected item row. If the input
	 * dialog gives back null, nothing is written.
	 */
	protected void setTargetQOH()
	{
		if (tableSalesItem.getSelectedRowCount() == 0)
		{
			Utils.showMessageError("Must select at least one row.");
		}
		else
		{
			DialogIntegerInput d = new DialogIntegerInput(user, "What is the target QOH?", 0, null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			if (i != null)
			{
				LinkedList<Integer> ids = tableSalesItem.getSelectedObjectIds();
				String query = "update cigar set targetInventory = " + i + " where id in " + Utils.convertCollectionToStringForQuery(ids);
				
				SmokeUtils.getDB().executeUpdateOrDelete(query);
				
				if (Utils.getUserResponseYesTrueOrNoFalse(this, "Refresh?", "Do you want to reload the table with the new targets?"))
				{
					refresh();
				}
			}
		}
	}

	/**
	 * Uses the id set that loadActiveItemsNoSales last stored in the button, and opens the item
	 * browser on those ids once the user confirms.
	 */
	protected void viewActiveItemsNoSales()
	{
		HashSet<Integer> idsWithNoSales = (HashSet<Integer>) btnViewItemsWithNoSales.getObjectInButton();
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "", "Load " + idsWithNoSales.size() + " Items with No Sales?"))
		{
			DialogLocalItemBrowser d = new DialogLocalItemBrowser(user, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME_ACTIVE_SELLABLE_QOH, null, idsWithNoSales);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	
	/**
	 * Works out the no-sales set as all active item ids above 0 minus the ids present in the item
	 * table. For example, if active ids are 5, 7 and 9 and the table holds 5 and 9, the set is {7}
	 * and the button reads "View 1 Active Items with No Sales".
	 */
	protected void loadActiveItemsNoSales()
	{
		ProductType pt = cboProductTypes.getSelectedObject();
		Integer productTypeId = pt.getId();
		String q = "select id from cigar where id > 0 and active = 1";
		// A selected type whose id is null adds no type condition, so active items of every type
		// are counted.
		if (productTypeId != null)
		{
			q += " and productType = " + productTypeId;
		}
		HashSet<Integer> allIds = SmokeUtils.getDB().getIds(q);
		for (Integer id : tableSalesItem.getIdsFromObjects())
		{
			// Rows whose object id is null are skipped and take nothing out of the set.
			if (id != null)
			{
				allIds.remove(id);
			}
		}

		btnViewItemsWithNoSales.setObjectInButton(allIds);
		btnViewItemsWithNoSales.setText("View " + allIds.size() + " Active Items with No Sales");
		// Each id left in the set is logged.
		for (Integer id : allIds)
		{
			LOGGER.info("Item with No Sales -> " + id);
		}
	}

	/**
	 * Both date panels use this callback, and the id is ignored, so a change to either date
	 * reloads the whole report.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		refresh();
	}

	/**
	 * Lays out every control with absolute bounds, because the content panel and the item tab
	 * panel both use null layouts.
	 */
	private void buildGUI()
	{
		setTitle("Sales by Product Type, Item and Brand");

		setBounds(10, 10, 1886, 891);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setFont(new Font("Dialog", Font.PLAIN, 28));

			okButton.setBounds(1671, 800, 193, 45);
			contentPanel.add(okButton);

			okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					close();
				}
			});
			okButton.setActionCommand("OK");
		}
		panelDateComponentStart.setBounds(21, 11, 221, 55);

		contentPanel.add(panelDateComponentStart);
		panelDateComponentEnd.setBounds(252, 11, 221, 55);

		contentPanel.add(panelDateComponentEnd);
		tabbedPane.setBounds(21, 77, 1843, 712);
		contentPanel.add(tabbedPane);
		// The type and brand tabs show their tables directly in scroll panes. The item tab wraps
		// its scroll pane in a panel so the target QOH buttons can sit under the table.
		JScrollPane spProductType = new JScrollPane();
		tableSalesProductType = new HBTable(ItemSalesForProductType.getMetaData(user, this, ItemSalesForProductType.MDI_BASIC));
		spProductType.setViewportView(tableSalesProductType);

		JScrollPane spBrand = new JScrollPane();
		tableSalesBrand = new HBTable(ItemSalesForBrand.getMetaData(user, this, ItemSalesForBrand.MDI_WITHOUT_COMPANY));
		spBrand.setViewportView(tableSalesBrand);

		JScrollPane spItem = new JScrollPane();
		spItem.setLocation(0, 0);
		spItem.setSize(1838, 636);
		tableSalesItem = new HBTable(ItemSalesWithBrandAndCompany.getMetaData(user, this, ItemSalesWithBrandAndCompany.MDI_WITHOUT_COMPANY));
		spItem.setViewportView(tableSalesItem);
		
		JPanel p = new JPanel();
		p.setLayout(null);
		p.add(spItem);

		tabbedPane.addTab("By Product Type", null, spProductType, null);
		tabbedPane.addTab("By Brand", null, spBrand, null);
		tabbedPane.addTab("By Item", null, p, null);
		
		// This button starts hidden. showQOHClicked shows it only while Show QOH is ticked,
		// whereas the clear button below is always shown.
		btnSetTargetQOH.setBounds(0, 639, 276, 45);
		p.add(btnSetTargetQOH);
		btnSetTargetQOH.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setTargetQOH();
			}
		});
		btnSetTargetQOH.setFont(new Font("Dialog", Font.PLAIN, 28));
		btnSetTargetQOH.setActionCommand("OK");
		
		HBButton btnSetTargetQOH_1 = new HBButton("Clear Target QOH");
		btnSetTargetQOH_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearTargetQOH();
			}
		});
		btnSetTargetQOH_1.setFont(new Font("Dialog", Font.PLAIN, 28));
		btnSetTargetQOH_1.setActionCommand("OK");
		btnSetTargetQOH_1.setBounds(286, 639, 276, 45);
		p.add(btnSetTargetQOH_1);
		
		// The last column is toggled twice. With the standard Swing sorter, the first toggle sorts
		// ascending and the second flips it to descending. The brand and item tables get this
		// treatment, but the product type table does not.
		tableSalesBrand.getRowSorter().toggleSortOrder(tableSalesBrand.getColumnCount() - 1);
		tableSalesBrand.getRowSorter().toggleSortOrder(tableSalesBrand.getColumnCount() - 1);
		tableSalesItem.getRowSorter().toggleSortOrder(tableSalesItem.getColumnCount() - 1);
		tableSalesItem.getRowSorter().toggleSortOrder(tableSalesItem.getColumnCount() - 1);
		HBPanel panel = new HBPanel("Product Type Filter", true);
		panel.setBounds(483, 11, 191, 55);
		contentPanel.add(panel);
		panel.setLayout(null);
		cboProductTypes.setBounds(10, 18, 170, 25);
		panel.add(cboProductTypes);
		cboProductTypes.setFont(new Font("Tahoma", Font.PLAIN, 14));
		btnViewItemsWithNoSales.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewActiveItemsNoSales();
			}
		});
		
		btnViewItemsWithNoSales.setFont(new Font("Dialog", Font.PLAIN, 28));
		btnViewItemsWithNoSales.setActionCommand("OK");
		btnViewItemsWithNoSales.setBounds(684, 21, 496, 45);
		contentPanel.add(btnViewItemsWithNoSales);
		lblCounts.setBounds(21, 802, 896, 39);
		contentPanel.add(lblCounts);
		
		HBPanel panel_1 = new HBPanel("Rank by Field", true);
		panel_1.setBounds(1196, 11, 193, 78);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		rdRankNumberSold.setBounds(10, 22, 103, 23);
		panel_1.add(rdRankNumberSold);
		rdRankRetail.setBounds(10, 48, 103, 23);
		panel_1.add(rdRankRetail);
		rdRankProfit.setBounds(115, 48, 69, 23);
		panel_1.add(rdRankProfit);
		
		rdRankCost.setBounds(115, 22, 69, 23);
		panel_1.add(rdRankCost);
		// Show QOH goes through showQOHClicked so that the target button's visibility follows the
		// checkbox before the reload.
		cbShowQOH.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showQOHClicked();
			}
		});
		
		cbShowQOH.setBounds(1395, 21, 82, 23);
		contentPanel.add(cbShowQOH);
		cbShowActiveOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});
		
		cbShowActiveOnly.setBounds(1395, 43, 146, 23);
		contentPanel.add(cbShowActiveOnly);
	}

	/**
	 * The Set Target QOH button is visible exactly when Show QOH is ticked. The item table is then
	 * rebuilt with matching columns.
	 */
	protected void showQOHClicked()
	{
		btnSetTargetQOH.setVisible(cbShowQOH.isSelected());
		refresh();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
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

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}
}
