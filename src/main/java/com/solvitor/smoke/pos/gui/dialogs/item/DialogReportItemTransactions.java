/*
 * Reports the transactions that contain one chosen item within a start/end date range, showing
 * them in a table along with transaction and item counts. An item can be set in three ways: by the
 * constructor, by typing an item ID, or by picking one in DialogFindItem. Each of these goes
 * through setItem, which fills the labels and calls refresh. refresh reads both date panels,
 * queries the database and rebuilds the table and counters. The date panels call datesWereChanged,
 * which refreshes only once an item is known.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogReportItemTransactions extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {
	
	private static final long serialVersionUID = -2748812806867049920L;
	
	private HBItem item = null;
	/**
	 * The database access object is fetched once when the dialog is created, and it is used for
	 * item, transaction and account lookups.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private final HBPanel contentPanel;
	
	private HBTable tableTransactions;
	private HBLabel lblTransactionCount;
	private HBLabel lblItemCount;
	private HBLabel lblItem;
	private HBLabel lblBrand;
	private HBLabel lblItemSku;
	private PanelDateComponent startPanel = null;
	private PanelDateComponent endPanel = null;

	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public DialogReportItemTransactions(HBUser user, DateTime start, DateTime end, HBItem item) {
		super(user);
		// The labels are created before buildGUI because buildGUI positions them and adds them to
		// panels.
		this.contentPanel = new HBPanel(new Object());
		this.lblTransactionCount = new HBLabel("Transaction Count: ");
		this.lblItemCount = new HBLabel("Item Count: ");
		this.lblItem = new HBLabel("Item");
		this.lblBrand = new HBLabel("Brand");
		this.lblItemSku = new HBLabel("Item Sku");
		this.item = item;
		
		buildGUI();
		
		// With a null user, the dialog is built but the dates are left unset and nothing is
		// loaded.
		if (user != null) {
			startPanel.setDate(start);
			endPanel.setDate(end);
			// The dates must be set before setItem, because setItem calls refresh, which reads
			// both date panels.
			setItem(item);
		}
	}

	
	private void buildGUI(){
		setTitle("Item Transactions");
		setBounds(0, 0, 1374, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JScrollPane scrollPane2 = new JScrollPane();
		scrollPane2.setBounds(10, 275, 1336, 593);
		contentPanel.add(scrollPane2);
		
		HBTableMetaData data = TransactionItem.getMetaData(user, this, TransactionItem.MDI_BASIC);
		tableTransactions = new HBTable(data);
		scrollPane2.setViewportView(tableTransactions);
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.CENTER);
		lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblBrand.setBounds(10, 13, 793, 40);
		contentPanel.add(lblBrand);
		lblItemSku.setBounds(10, 91, 793, 40);
		
		contentPanel.add(lblItemSku);
		lblItemSku.setVerticalAlignment(SwingConstants.TOP);
		lblItemSku.setHorizontalAlignment(SwingConstants.CENTER);
		lblItemSku.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblItem.setBounds(10, 56, 793, 40);
		
		contentPanel.add(lblItem);
		{
			HBButton okButton = new HBButton("Close");
			okButton.setBounds(10, 879, 924, 80);
			contentPanel.add(okButton);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			okButton.setActionCommand("OK");
			// Making Close the default button means that pressing Enter closes the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		HBButton btnfindCigarbyId = new HBButton("<html><center>Find Item<br>by ID</html>");
		
		btnfindCigarbyId.setBounds(806, 17, 128, 57);
		contentPanel.add(btnfindCigarbyId);
		btnfindCigarbyId.setFont(new Font("Tahoma", Font.PLAIN, 18));

		HBButton btnselectcigar = new HBButton("<html><center>Select<br>Item</html>");
		btnselectcigar.setBounds(806, 85, 128, 57);
		contentPanel.add(btnselectcigar);
		btnselectcigar.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		startPanel = new PanelDateComponent("Start", null, true, false, false);
		startPanel.setBounds(10, 145, 344, 57);
		contentPanel.add(startPanel);
		// Changing either date calls datesWereChanged on this dialog.
		startPanel.setCallback(this);
		
		endPanel = new PanelDateComponent("End", null, true, false, false);
		endPanel.setBounds(10, 209, 344, 64);
		contentPanel.add(endPanel);
		endPanel.setCallback(this);
		
		
		HBPanel panelStats = new HBPanel("Transaction Statistics", true, false);
		panelStats.setBounds(364, 145, 292, 119);
		contentPanel.add(panelStats);
		panelStats.setLayout(null);
		lblTransactionCount.setVerticalAlignment(SwingConstants.TOP);
		lblTransactionCount.setBounds(10, 27, 272, 30);
		panelStats.add(lblTransactionCount);
		lblTransactionCount.setFontSize(20);
		lblTransactionCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemCount.setBounds(10, 68, 272, 30);
		panelStats.add(lblItemCount);
		lblItemCount.setFontSize(20);
		lblItemCount.setHorizontalAlignment(SwingConstants.LEFT);
		
		btnselectcigar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				chooseItemSku();
			}
		});
		
		btnfindCigarbyId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				findItemSkuByItemId();
			}
		});
	}
	
	protected void findItemSkuByItemId() {
		// A null answer means the prompt was cancelled, and nothing changes.
		String input = JOptionPane.showInputDialog(this, "What is the ID?");
		
		if (input != null) {
			try{
				
				// The input is trimmed, so " 42 " parses as 42; non-numeric text falls through to
				// the NumberFormatException message.
				HBItem item = db.itemGetFromId(Integer.parseInt(input.trim()));
				if(item!=null){
					setItem(item);
				} else {
					JOptionPane.showMessageDialog(this, "No item was located.");
				}
			} catch(NumberFormatException ex){
				JOptionPane.showMessageDialog(this, "ID must be a number");
			}
		}	
	}

	protected void chooseItemSku() {
		DialogFindItem dialog = new DialogFindItem(user, 1, null, 0);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// The item is read right after setVisible returns; a null result keeps the current item
		// and data.
		HBItem item = dialog.getItem();
		
		if(item != null){
			setItem(item);
		}
	}

	private void setItem(HBItem item) {
		if(null!=item){
			
			// The brand name is looked up by the item's brand id in the cached brand map. The SKU
			// label is cleared because the report covers the whole item.
			lblBrand.setText(SMoKEMetaData.getBrands().get(item.getBrandId()).getName());
			lblItem.setText(item.getItemName());
			lblItemSku.setText("");
			
			this.item = item;
			setTitle("Transactions For "+item.getItemName()+" [Item Id: "+item.getItemId()+"]");
			
			refresh();	
		}
	}

	/**
	 * Refresh the display and get the data from the database again. 
	 */
	private void refresh() {
		// The wait cursor stays on for the database query and the table rebuild, and it is reset
		// at the end.
		Utils.setWaitCursor(this);
		DateTime start = startPanel.getDateTime();
		DateTime end = endPanel.getDateTime();
		// The end is moved to the end of its day, so transactions made during the chosen end date
		// are included.
		end = Utils.getEndOfDayForDate(end);
		
		LOGGER.info("Loading transactions... [Date Range="+Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(start.getMillis())+" - "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(end.getMillis())+"]");
		
		long s = System.currentTimeMillis();
		
		LOGGER.info("Starting");
		LinkedList<Transaction> transactions = db.loadTransactionsForItemSku(null, start, end, null, item.getItemId(), true, false);
		LOGGER.info("Transactions Received "+(System.currentTimeMillis()-s)+"ms");
		s = System.currentTimeMillis();
		
		// Discounts and sales are summed and rounded, but they are only logged and not shown in
		// the dialog.
		double discounts = 0;
		double sales = 0;
		
		// The table is emptied first, so each refresh replaces the rows instead of adding to them.
		tableTransactions.clear();

		
		int count = 0;
		int itemCount = 0;
		HashMap<Integer, String> userStrings = new HashMap<Integer, String>();

		for(Transaction t: transactions){
			
			// Each row shows the transaction's first item, because the query was filtered by this
			// item's id.
			TransactionItem ti = t.getItems().getFirst();
			
			String userString = userStrings.get(t.getEmployeeId());
			// An employee id with no matching user is shown as <UNKNOWN>.
			if(null == userString){
				HBUser u = SMoKEMetaData.getUserById(t.getEmployeeId());
				if(u != null){
					userString = u.toString();
				} else {
					userString = "<UNKNOWN>";
				}
			}	
			// The account's display name is looked up once for each transaction, and together with
			// the user string it is stored on the row item for display.
			String accountDisplayName = db.accountGetName(t.getAccountIdInteger(), false);
			
			ti.setAccountAndUserString(accountDisplayName, userString);
			
			tableTransactions.addRow(ti);
			
			discounts += t.getDiscount();	
			
			// Account increases and memberships are left out of the sales total but still counted.
			if(!t.isAccountIncreaseOrMembership()){
				sales += t.getTotal();
			}
			
			count++;
			// Item Count adds up quantities. For example, two transactions with quantities 3 and 2
			// give Transaction Count 2 and Item Count 5.
			itemCount+=ti.getQuantity();
			
		}
		
		discounts = Utils.round(discounts);
		sales = Utils.round(sales);
		
		LOGGER.info("Loaded to table "+(System.currentTimeMillis()-s)+"ms");
		s = System.currentTimeMillis();

		// Because every loop pass increments count, the two numbers logged here are always equal.
		LOGGER.info("Match Date Range="+transactions.size()+"  Match Payment Filter="+count+"  Discounts="+discounts+"  Sales="+sales);
		
		lblTransactionCount.setText("Transaction Count: "+count);
		lblItemCount.setText("Item Count: "+itemCount);

		Utils.setDefaultCursor(this);
		
	}
	
	/**
	 * The id of the panel that changed is ignored, so a change to either date reloads the whole
	 * range.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// nothing to load until an item has been chosen
		if (item != null) {
			refresh();
		}

	}
	

	/**
	 * These table callbacks are empty, so the rows can be viewed but nothing happens on selection,
	 * clicks or drag and drop.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
