/*
 * Lets the user pick item SKUs for a transfer from a list built by one of three queries. The
 * constructor's method value chooses both the heading from
 * DialogTransferEditor.ADD_ITEM_TITLE_ARRAY and the query: 0 runs a TaskGetItems with no cutoff
 * date, 1 asks for a number of days to look back, and 2 asks for a date. Each query first asks
 * whether to load quantity on hand, then runs behind a progress dialog, and loadItems fills the
 * table. The add button turns the selected rows into TransferItemTemplate objects, which the
 * caller reads through getItems.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ItemIdItemSkuIdNameCostRetailQOH;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.transaction.TransferItemTemplate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskGetItems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogTransferEditorAddItemSku extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 8215874448237912382L;
	private static final Logger LOGGER = LogManager.getLogger();
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * This stays null until the add button runs with a selection. Each such click replaces it with
	 * a fresh list, so getItems returns only the latest selection.
	 */
	private LinkedList<TransferItemTemplate> items = null;
	private int method;
	/**
	 * May be null. It is passed unchanged to every TaskGetItems query.
	 */
	private Integer productType = null;

	private HBPanel contentPanel;

	private HBTable tableQuickItems;
	/**
	 * The constructor's call to populateTable replaces this initial text.
	 */
	private HBLabel lblType = new HBLabel("Bottom");

	/**
	 * Create the dialog.
	 */
	public DialogTransferEditorAddItemSku(HBUser user, int method, Integer productType)
	{
		super(user);

		this.method = method;
		this.productType = productType;

		setTitle("Item Sku Finder");
		setBounds(5, 5, 870, 639);
		contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(625, 482, 169, 75);
		contentPanel.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 88, 809, 277);
		contentPanel.add(scrollPane);

		HBTableMetaData data = ItemIdItemSkuIdNameCostRetailQOH.getMetaData(user, this, ItemIdItemSkuIdNameCostRetailQOH.MDI_BASIC);
		tableQuickItems = new HBTable(data);
		scrollPane.setViewportView(tableQuickItems);

		HBButton btnQuickItemsAddItemsToFromTable = new HBButton("<html><center>Add Selected Items to From<br>Items Table Below it</html>");
		btnQuickItemsAddItemsToFromTable.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				quickItemsAddItemsToFromTable();
			}
		});
		btnQuickItemsAddItemsToFromTable.setBounds(493, 376, 337, 75);
		contentPanel.add(btnQuickItemsAddItemsToFromTable);
		
		lblType.setBounds(21, 11, 809, 64);
		contentPanel.add(lblType);

		// Populate table
		populateTable(method);
	}

	private void populateTable(int method)
	{
		// The title lookup runs before the branch, so a method outside the array's range throws
		// here. In-range values other than 0, 1 and 2 set the title but leave the table empty.
		lblType.setText(DialogTransferEditor.ADD_ITEM_TITLE_ARRAY[method]);
		if (method == 0)
		{
			quickItemsPopulateItemRankingInBottomThird();
		}
		else if (method == 2)
		{
			quickItemsPopulateNotSoldSinceSpecificDate();
		}
		else if (method == 1)
		{
			quickItemsPopulateNotSoldInLastXDays();
		}
	}

	protected void quickItemsPopulateNotSoldSinceSpecificDate()
	{
		// Get date
		Quarter q = Quarter.getCurrentQuarter();
		// The picker opens on the start of the current quarter.
		DialogSelectDateTime d = new DialogSelectDateTime(user, q.getStart(), false, true, true, false);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null date reaches populateWithItemsNotSoldSinceSpecificDate, which then does nothing.
		DateTime sinceDate = d.getDateTime();
		populateWithItemsNotSoldSinceSpecificDate(sinceDate);
	}

	protected void quickItemsPopulateNotSoldInLastXDays()
	{
		// Get date
		DialogIntegerInput d = new DialogIntegerInput(user, "How many days do you want to look back?");
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		Integer i = d.getInputtedInteger();
		// A null input skips the query. Otherwise an input of 30, for example, makes the cutoff
		// now minus 30 days.
		if (i != null)
		{
			DateTime sinceDate = new DateTime().minusDays(i);
			populateWithItemsNotSoldSinceSpecificDate(sinceDate);
		}
	}

	private void populateWithItemsNotSoldSinceSpecificDate(DateTime sinceDate)
	{
		if (sinceDate != null)
		{
			// The prompt offers Yes, No and Cancel: Yes loads quantity on hand, No skips it, and
			// Cancel stops. Closing the prompt returns CLOSED_OPTION, not CANCEL_OPTION, so the
			// query still runs without quantity on hand.
			int fb = JOptionPane.showConfirmDialog(this, "Do you want to load the Quantity on Hand for these items?");
			if (fb != JOptionPane.CANCEL_OPTION)
			{
				boolean loadQOH = (fb == JOptionPane.YES_OPTION);
				TaskGetItems task = new TaskGetItems(productType, 1, loadQOH, sinceDate);
				DialogProgressBar dV = new DialogProgressBar(user, task, false);
				dV.setLocationRelativeTo(this);
				dV.setVisible(true);
				// The items are read once setVisible returns, which relies on the progress dialog
				// having finished the task.
				LinkedList<ItemIdItemSkuIdNameCostRetailQOH> items = task.getItems();
				loadItems(items);
			}
		}
	}

	protected void quickItemsPopulateItemRankingInBottomThird()
	{
		int fb = JOptionPane.showConfirmDialog(this, "Do you want to load the Quantity on Hand for these items?");
		if (fb != JOptionPane.CANCEL_OPTION)
		{
			boolean loadQOH = (fb == JOptionPane.YES_OPTION);
			// The prompt is handled as in the date queries, but this TaskGetItems takes no cutoff
			// date.
			TaskGetItems task = new TaskGetItems(productType, 0, loadQOH);
			DialogProgressBar dV = new DialogProgressBar(user, task, false);
			dV.setLocationRelativeTo(this);
			dV.setVisible(true);
			LinkedList<ItemIdItemSkuIdNameCostRetailQOH> items = task.getItems();
			loadItems(items);
		}
	}

	private void loadItems(LinkedList<ItemIdItemSkuIdNameCostRetailQOH> items)
	{
		// The table is cleared first, so each query replaces the previous rows rather than adding
		// to them.
		tableQuickItems.clear();
		for (ItemIdItemSkuIdNameCostRetailQOH item : items)
		{
			tableQuickItems.addRow(item);
		}
	}

	protected void quickItemsAddItemsToFromTable()
	{
		LinkedList<HBObject> objects = tableQuickItems.getSelectedObjects();
		// An empty selection leaves items as it was.
		if (objects.size() == 0)
		{
			JOptionPane.showMessageDialog(this, "Must select at least one item.");
		}
		else
		{
			items = new LinkedList<>();
			for (HBObject o : objects)
			{
				ItemIdItemSkuIdNameCostRetailQOH i = (ItemIdItemSkuIdNameCostRetailQOH) o;
				// Brand, name, packaging, ids, cost and retail are copied from the row, and the
				// remaining arguments are the same for every template.
				TransferItemTemplate item = new TransferItemTemplate(i.getBrandName(), i.getItemName(), i.getPackagingTypeWithQuantity(), null, i.getItemId(), i.getItemSkuId(), i.getItemCost(), i.getItemRetail(), 1, 1, -1);
				items.add(item);
			}
		}
	}

	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// This uses the table's current selection rather than the selectedObject argument, and it
		// opens that item's details by item id.
		ItemIdItemSkuIdNameCostRetailQOH ti = (ItemIdItemSkuIdNameCostRetailQOH) table.getSelectedObject();
		table.viewItemDetails(ti.getItemId());
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	public LinkedList<TransferItemTemplate> getItems()
	{
		// This is null if the add button was never used with a selection. Closing with Cancel does
		// not clear an earlier selection.
		return items;
	}
}
