/*
 * A customer-facing gift registry dialog for one account. It lists the account's wish list items
 * and registry recipients in tables and keeps both in sync with the database. Construction builds
 * the GUI first, then refreshes the system-generated items from the account's yearly stats before
 * loading recipients and items. Items can come from a barcode, item id or text search, the
 * top-items list, an employee item finder, or the on-screen input device. All of these funnel into
 * addItemToWishList, which either offers to add more to an existing row or inserts a new
 * WishListItem and selects it. Table callbacks enable the item buttons and add clicked search
 * results.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackButtonInputDevice;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonInputDevice;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.SmokeListItemModel;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.customers.WishListRecipient;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogSmokeList;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogWishList extends SMoKEDialogCustomerService implements CallbackHBTable, CallbackButtonInputDevice{

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 6677016178847164984L;
	
	/**
	 * Trimmed length the search field must reach before a keystroke starts a search.
	 */
	protected static final int MINIMUM_CHARS_TO_SEARCH = 3;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBAccount account = null;
	/**
	 * Brand of the last item picked in the employee item finder; it is handed to the next
	 * DialogFindItem and stays null until one item has been found there.
	 */
	private Integer lastBrand = null;
	/**
	 * Set only around keystroke-driven searches. While it is true, processSearchText skips the
	 * item-id lookup, so a partly typed number is text-searched instead of matched to an id.
	 */
	private boolean searchWhileTyping = false;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBLabel lblCustomerName = new HBLabel("Customer Name");
	private HBCheckBox chckbxOnlyShowThoseNeeded = new HBCheckBox("Only show those still needed");
	private JTextField txtSearchField;
	private HBButton btnRemoveItem = new HBButton("Remove<br>Item");
	private HBButton btnChangeQuantity = new HBButton("Change<br>Quantity");
	private HBTable tableSearchResults;
	private HBLabel lblSearchResults = new HBLabel("Input at least 3 characters above to search...");
	private HBLabel lblRecipientCount = new HBLabel("0 Recipients");
	private HBTable tableRecipients;
	
	
	public DialogWishList(HBUser user, HBAccount account) {
		// The superclass receives the user from SystemAccess, and the user later passed to table
		// metadata and child dialogs comes from there.
		super((HBUser) SystemAccess.getSolvitorBAEUser());
		this.account = account;
		// buildGUI must run first, because setupGUI fills the tables and labels it creates.
		buildGUI();
		setupGUI();
	}
	private void setupGUI() {
		
		//now update the system generated wish list items
		SmokeListItemModel model = account.getStatsForYear(true, true, false);
		// System-generated items are refreshed in the database before loadWishList reads them, so
		// the first table load already includes them.
		WishListItem.updateSystemGeneratedItemsForAccount(db, model, this.account.getId());
		
		loadRecipients();
		loadWishList();

	}


	private void buildGUI() {
		
		setTitle("Wish List");
		// With a null layout, every component below is placed by its absolute bounds.
		contentPanel.setLayout(null);
		this.setContentPane(contentPanel);
		contentPanel.add(super.getCloseButton());
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 97, 1144, 848);
		contentPanel.add(scrollPane);
		
		HBLabel lblWishList = new HBLabel("Gift Registry");
		
		this.table = new HBTable(WishListItem.getMetaData(user, this, WishListItem.MDI_BASIC));
		scrollPane.setViewportView(this.table);
		
		

		lblCustomerName.setHorizontalAlignment(SwingConstants.CENTER);
		lblCustomerName.setFont(new Font("Tahoma", Font.PLAIN, 42));
		lblCustomerName.setBounds(25, 11, 1868, 45);
		contentPanel.add(lblCustomerName);
		
		lblWishList.setHorizontalAlignment(SwingConstants.CENTER);
		lblWishList.setFont(new Font("Tahoma", Font.PLAIN, 27));
		lblWishList.setBounds(25, 56, 1868, 33);
		contentPanel.add(lblWishList);
		
		// The account must be non-null; its toString is what the heading shows.
		lblCustomerName.setText(account.toString());
		
		// Starting selected means the first load hides items with nothing still needed. Each
		// toggle reloads the whole list from the database.
		chckbxOnlyShowThoseNeeded.setSelected(true);
		chckbxOnlyShowThoseNeeded.setBounds(25, 67, 233, 23);
		chckbxOnlyShowThoseNeeded.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				loadWishList();
				
			}
			
		});
		contentPanel.add(chckbxOnlyShowThoseNeeded);
		
		HBPanel panelAddItems = new HBPanel("Add Items to Your Registry");
		panelAddItems.setBounds(1179, 87, 382, 858);
		contentPanel.add(panelAddItems);
		panelAddItems.setLayout(null);
		
		
		HBButton btnadditem = new HBButton("Employee Find Item");
		btnadditem.setBounds(22, 488, 338, 86);
		panelAddItems.add(btnadditem);
		
		
		btnRemoveItem.setBounds(22, 749, 338, 86);
		panelAddItems.add(btnRemoveItem);
		
		btnChangeQuantity.setBounds(22, 652, 338, 86);
		panelAddItems.add(btnChangeQuantity);
		
		txtSearchField = new JTextField() {

			private static final long serialVersionUID = -9006808566904295128L;

			@Override
			public void addNotify() {
			    // Requesting focus once the field becomes displayable lets a scanner or keyboard
			    // type into it as soon as the dialog opens.
			    super.addNotify();
			    requestFocus();
			}
		};
		txtSearchField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtSearchField.setBounds(22, 57, 253, 45);
		panelAddItems.add(txtSearchField);
		
		txtSearchField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				
				//assume we cleared the table
				tableSearchResults.clear();
				tableSearchResults.setVisible(false);
				lblSearchResults.setText("Input at least " + MINIMUM_CHARS_TO_SEARCH + " characters above to search...");
				
				// The delimiter check comes before the length check, so a scanned string ending in
				// [CR] is processed with searchWhileTyping false. That means the item-id lookup is
				// still tried.
				if(txtSearchField.getText().endsWith("[CR]") || txtSearchField.getText().endsWith("[cr]")) {
					processSearchText();
				}else if(txtSearchField.getText().trim().length() >= MINIMUM_CHARS_TO_SEARCH) {
					searchWhileTyping = true;
					processSearchText();
					searchWhileTyping = false;
				}
				
			}
		});
		txtSearchField.setColumns(10);
		Utils.highlightContentsWhenGainingFocusListener(txtSearchField);
		
		HBLabel lblClickInText = new HBLabel("Search to add item...");
		lblClickInText.setText("Search to add item (" + MINIMUM_CHARS_TO_SEARCH + " character minimum)");
		lblClickInText.setBounds(22, 33, 272, 23);
		panelAddItems.add(lblClickInText);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(22, 138, 338, 242);
		panelAddItems.add(scrollPane_1);
		
		tableSearchResults = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_ITEM_NAME_ONLY));
		scrollPane_1.setViewportView(tableSearchResults);
		
		lblSearchResults.setBounds(22, 112, 300, 23);
		panelAddItems.add(lblSearchResults);
		
		HBButton button = new HBButton("Add From Top Items");
		button.setBounds(22, 391, 338, 86);
		panelAddItems.add(button);
		
		// On-screen input button with id 1. The text it collects arrives in setString.
		HBButtonInputDevice button_1 = new HBButtonInputDevice(this, 1, 0, 
				"What is the item name?", "");
		button_1.setBounds(285, 57, 75, 45);
		panelAddItems.add(button_1);
		
		button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				addFromTopItems();
				
			}
		});
		
		tableSearchResults.clear();
		tableSearchResults.setVisible(false);
		// Enter runs the full search here. The key release that follows then reaches keyReleased,
		// which clears the results and, if three or more characters remain, searches again in
		// while-typing mode.
		txtSearchField.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				
				processSearchText();
				
			}
			
		});
		txtSearchField.requestFocus();
		

		
		
		this.btnChangeQuantity.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				changeQuantity();
				
			}
		});
		
		this.btnRemoveItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {

				removeItem();
				
			}
		});

		
		btnadditem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				itemFinder();
				
			}
		});
		
		
		HBPanel panelRecipient = new HBPanel("Add People to Your Registry");
		panelRecipient.setBounds(1571, 87, 323, 858);
		contentPanel.add(panelRecipient);
		panelRecipient.setLayout(null);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(21, 205, 281, 534);
		panelRecipient.add(scrollPane_2);
		
		// Recipient rows use their own metadata, so the shared table callbacks can tell this table
		// apart by its metadata index.
		HBTableMetaData data = WishListRecipient.getMetaData(user, this, WishListRecipient.MDI_BASIC);
		tableRecipients = new HBTable(data);
		scrollPane_2.setViewportView(tableRecipients);
		
		
		HBLabel lblFinallyAWay = new HBLabel(true, "Finally, a way to get exactly what you want for the holidays! "
				+ "We will send your recipients a notification on all your major holidays to let them know that you have tems "
				+ "in your Registry that you hope they come and get for you!");
		lblFinallyAWay.setBounds(21, 29, 281, 103);
		panelRecipient.add(lblFinallyAWay);
		
		lblRecipientCount.setFontSize(40);
		lblRecipientCount.setHorizontalAlignment(SwingConstants.CENTER);
		lblRecipientCount.setBounds(21, 143, 281, 57);
		panelRecipient.add(lblRecipientCount);
		
		HBButton btnRecipientAdd = new HBButton("Add");
		btnRecipientAdd.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				recipientAdd();
				
			}
		});
		btnRecipientAdd.setFontSize(21);
		btnRecipientAdd.setBorderWidth(2);
		btnRecipientAdd.setBounds(21, 750, 87, 86);
		panelRecipient.add(btnRecipientAdd);
		
		HBButton btnRecipientEdit = new HBButton("Edit");
		btnRecipientEdit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				recipientEdit();
				
				
			}
		});
		btnRecipientEdit.setFontSize(21);
		btnRecipientEdit.setBorderWidth(2);
		btnRecipientEdit.setBounds(118, 750, 87, 86);
		panelRecipient.add(btnRecipientEdit);
		
		HBButton btnRecipientRemove = new HBButton("Remove");
		btnRecipientRemove.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				recipientRemove();
				
			}
		});
		btnRecipientRemove.setFontSize(21);
		btnRecipientRemove.setBorderWidth(2);
		btnRecipientRemove.setBounds(215, 750, 87, 86);
		panelRecipient.add(btnRecipientRemove);
		

		
	}
	
	protected void recipientRemove() {
		
		// The recipient is deleted from the database at once, with no confirmation. The row and
		// the count label are then updated to match.
		HBObject hbo = this.tableRecipients.getSelectedObject();
		if(hbo == null) {
			
			JOptionPane.showMessageDialog(this, "Must select a recipient.");
		}else {
			
			WishListRecipient wlr = (WishListRecipient)hbo;
			db.executeUpdateOrDelete("delete from wishlistrecipient where id = " + wlr.getId());
			tableRecipients.removeSelectedRow();
			this.updateRecipientLabel();
		}
		
		
		
	}

	protected void recipientEdit() {
		
		// The result is read right after setVisible returns. A null result leaves the selected row
		// as it was.
		HBObject hbo = this.tableRecipients.getSelectedObject();
		if(hbo == null) {
			
			JOptionPane.showMessageDialog(this, "Must select a recipient.");
		}else {
			
			WishListRecipient wlr = (WishListRecipient)hbo;
			DialogWishListRecipient d = new DialogWishListRecipient(super.user, account, wlr);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			wlr = d.getWishListRecipient();
			if(wlr != null) {
				
				tableRecipients.updateSelectedRow(wlr);
			}
			
		}
		
	}

	protected void recipientAdd() {
		
		// Passing null asks DialogWishListRecipient for a new recipient. The row and count change
		// only when it returns one.
		DialogWishListRecipient d = new DialogWishListRecipient(super.user, account, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		WishListRecipient wlr = d.getWishListRecipient();
		if(wlr != null) {
			
			this.tableRecipients.addRow(wlr);

			this.updateRecipientLabel();
		}
		
	}
	
	/**
	 * The count label is green when any recipient exists and red at zero. It is recomputed from
	 * the table rows, so call it after every add or remove.
	 */
	private void updateRecipientLabel() {
		
		int count = tableRecipients.getRowCount();
		lblRecipientCount.setText(count + " Recipients");
		if(count > 0) {
			
			lblRecipientCount.setFontColor(Constants.GREEN);
		}else {
			
			lblRecipientCount.setFontColor(Constants.RED);
		}
		
	}

	/**
	 * Clears the table and reloads it from the database, so repeated calls never duplicate rows.
	 */
	private void loadRecipients() {
		
		tableRecipients.clear();
		LinkedList<WishListRecipient> recipients = db.registryRecipientsGet(account.getId());
		for(WishListRecipient wlr : recipients) {
			
			tableRecipients.addRow(wlr);
			
		}
		
		this.updateRecipientLabel();
		
	}

	protected void addFromTopItems() {
		
		// The chosen item goes through addItemToWishList, so duplicates get the same add-more
		// prompt as searched items.
		DialogSmokeList d = new DialogSmokeList(user, account, false, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		HBItem item = d.getSelectedItem();
		if(item != null) {
			
			this.addItemToWishList(item);
		}
		
	}

	/**
	 * Resolution order is barcode first, then numeric item id (except while typing), then text
	 * search. A single resolved item is added straight to the wish list. For example, pressing
	 * Enter on "123" tries barcode, then id 123, then the text search, while typing "123" skips
	 * the id step.
	 */
	protected void processSearchText() {
		
		Utils.setWaitCursor(this);
		
		String input = txtSearchField.getText().trim();
		
		//try as barcode
		HBItem c = this.addCigarFromBarcode(input);
		
		//try as an id
		if(c == null && !searchWhileTyping) {
			
			try {
				
				// A non-numeric input throws here and leaves c null, which sends the input on to
				// the text search.
				Integer itemId = Integer.parseInt(input);
				c = db.itemGetFromId(itemId);
			}catch(NumberFormatException nfe) {
				//do nothing; meaning, this will get searched in the search method below
			}//end of try
		}
		
		//search
		if(c == null) {
		
			LinkedList<HBItem> items = search(input);
			// Rows are appended here; clearing is left to the keyReleased handler.
			lblSearchResults.setText("Found " + items.size() + " items...");
			tableSearchResults.setVisible(true);
			
			for(HBItem item : items) {
				
				tableSearchResults.addRow(item);
			}
		}else {
			
			//add item to wishlist
			addItemToWishList(c);
			
		}
		
		Utils.setDefaultCursor(this);
		// Focus returns to the field so the next scan or keystroke goes into it.
		txtSearchField.grabFocus();
		
	}
	
	private void addItemToWishList(HBItem item) {
		
		// The field is cleared before the duplicate check, so the prompt that may follow starts
		// from an empty search box.
		txtSearchField.setText("");
		boolean alreadyOnWishList = checkWishListForItem(item);
		
		if(!alreadyOnWishList) {
			
			// The starting quantity is the master SKU's items-per-SKU, or 1 when there is no
			// master SKU. For example, a master SKU of 20 per SKU gives a new row with quantity
			// 20.
			ItemSku is = item.getMasterSku();
			Integer q = 1;
			if(is != null) {
				
				q = is.getItemsPerSku();
			}
			
			// A null id makes updateOrInsert insert a new row for this account, stamped with the
			// current time.
			WishListItem wli = new WishListItem(null, item.getId(), item.getName(), q,
					0, new DateTime(), account.getId(), false);
			
			wli.updateOrInsert(db);
			// A non-null id after saving is taken as success; only then is the row shown and
			// selected.
			if(null != wli.getId()) {
				
				addAndSelect(wli);
			}else {
				
				JOptionPane.showMessageDialog(this, "Failed to add wish list item.");
			}
		}
		
		txtSearchField.requestFocus();
		
	}

	private void addAndSelect(WishListItem wli) {

		table.addRow(wli);
		select(wli);
		
	}
	
	/**
	 * Finds the row by id with a linear scan of the table objects; the last match wins. Nothing is
	 * selected if the id is absent.
	 */
	private void select(WishListItem wli) {
	
		int index = 0;
		Integer indexToSelect = null;
		for(HBObject hbo : table.getObjects()) {
			
			if(hbo.getId().equals(wli.getId())) {
				
				indexToSelect = index;
			}
			
			index++;
		}
		
		if(indexToSelect != null) {
			
			Utils.selectRow(table, indexToSelect);
		}
		
	}

	/**
	 * Only rows currently in the table are checked. With the needed-only filter on, an item hidden
	 * from the table counts as absent and gets a new row.
	 */
	private boolean checkWishListForItem(HBItem c) {
		
		boolean foundIt = false;
		int index = 0;
		Integer indexToSelect = null;
		for(HBObject hbo : table.getObjects()) {
			
			WishListItem wli = (WishListItem)hbo;
			if(wli.getItemId().equals(c.getId())) {
				
				foundIt = true;
				indexToSelect = index;
			}
			
			index++;
		}
		
		// The method returns true whenever a match exists, even if the user answers No, so the
		// caller never inserts a duplicate row.
		if(foundIt) {
			
			int fb = JOptionPane.showConfirmDialog(this, "<html>This item is already on your wish list.<br><br>Would you like to add more?</html>", "Add more?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				
				WishListItem wli = (WishListItem)table.getObject(indexToSelect);
				if(wli != null) {
					
					// Uses the same per-SKU quantity rule as a new row. That amount is passed to
					// addMoreQuantity, then the row is saved and redrawn in place.
					ItemSku is = c.getMasterSku();
					Integer q = 1;
					if(is != null) {
						
						q = is.getItemsPerSku();
					}
					
					wli.addMoreQuantity(q);
					wli.updateOrInsert(db);
					table.updateRow(indexToSelect, wli);
				
					
				}
				
				select(wli);
			}
			
		}
		
		
		return foundIt;
		
	}

	private LinkedList<HBItem> search(String search){
		
		// An empty search returns an empty list without querying. Results keep the order of the
		// LinkedHashMap from searchItems.
		LinkedList<HBItem> items = new LinkedList<>();
		if(search.length()>0) {
			
			LinkedHashMap<Integer, HBItem> cigars = db.searchItems(true, false, false, search.trim(), null, true);
			items.addAll(cigars.values());
		}
		
		return items;
	}

	//supports a normal upc and also a full sku [CR] upc barcode with [CR] delimiters (note: contains a lowercase version too)
	protected HBItem addCigarFromBarcode(String input) {

		// Upper-casing is used only to spot the delimiter. Without one, the upper-cased text
		// itself is what gets parsed as a barcode.
		HBItem item = null;
		
		try {
			
			input = input.toUpperCase();
			if(input.endsWith("[CR]")) {
				
				// Rebuilds from the raw field text, not the upper-cased input, removing both the
				// "[CR]" and "[cr]" delimiters so any other lowercase letters keep their case
				// before barcode parsing.
				input = txtSearchField.getText().replace("[CR]", "").replace("[cr]", "");
			}
			
			// A null SKU means the text is not a known barcode, so the item stays null and the
			// caller moves on.
			ItemSku is = BarcodeFactory.itemSkuGetFromBarcode(input);
			if(is != null) {

				item = db.itemGetFromId(is.getItemId());
			}//end of if we found a sku from the barcode
			
		}catch(NumberFormatException e) {
			// do nothing
		}//end of try
		
		return item;
		
	}
	
	protected void removeItem() {
		
		HBObject hbo = table.getSelectedObject();
		if(null != hbo) {
			
			WishListItem wli = (WishListItem)hbo;
			// After confirmation the item is deleted from the database first, and then its row is
			// removed from the table.
			int fb = JOptionPane.showConfirmDialog(this, 
					"Are you sure you want to remove this wish list item?\n\nItem Name: " + wli.getItemName(), "Remove Item?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				
				db.removeWishListItem(wli.getId());
				table.removeSelectedRow();
			}
			
		}else {
			
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}

	private void changeQuantity() {
		
		HBObject hbo = table.getSelectedObject();
		if(null != hbo) {
			
			WishListItem wli = (WishListItem)hbo;
			
			// The dialog's answer is read right after setVisible returns.
			DialogIntegerInput d = new DialogIntegerInput(user, "How many are desired?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer q = d.getInputtedInteger();
			
			// The entered value is stored as given; if the input dialog returned none, nothing
			// changes.
			if(q != null) {
				wli.setQuantity(q);
				wli.updateOrInsert(db);
				table.updateSelectedRow(wli);
				// The selection is set again after the row update, so the same item stays
				// highlighted.
				select(wli);
			}
			
		}else {
			
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}

	protected void itemFinder() {
		
		// The finder only opens after someone confirms an employee is present.
		int fb = JOptionPane.showConfirmDialog(this, 
				 "<html>This function is only for employees to assist.<br><br>Is an employee available?</html>"
				 	, "Employee Available?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(fb == JOptionPane.YES_OPTION) {
			
			// The finder runs as the user SystemAccess returns for DialogFindItem's access
			// function. If that user is null, nothing happens.
			HBUser userForFindingItem = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogFindItem.class));
			if(userForFindingItem != null) {
		
				DialogFindItem dialog = new DialogFindItem(userForFindingItem, 1, this.lastBrand, null, 0);
				// DISPOSE_ON_CLOSE frees the finder once it closes, and its chosen item is read
				// afterwards.
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
				
				HBItem c = dialog.getItem();
				
				if(null != c) {
					
					// The brand is remembered only when an item is actually chosen.
					lastBrand = c.getBrandId();
					this.addItemToWishList(c);
					
				}
			}
		}
		
	}

	private void loadWishList() {
		
		Utils.setWaitCursor(this);
		// Clears and refetches every item for the account. When the checkbox is selected, only
		// items whose needed count is above zero get a row.
		table.clear();
		ArrayList<WishListItem> items = db.getWishListItems(account.getId());
		for(WishListItem wli : items) {
			
			if(chckbxOnlyShowThoseNeeded.isSelected()) {
				
				//only add if we still need some
				if(wli.getNeeded().intValue()>0) {
					
					table.addRow(wli);
				}
			}else {
				
				table.addRow(wli);
			}
			
		}

		//perform default sort
		table.getRowSorter().toggleSortOrder(table.getColumnCount()-1);
		table.getRowSorter().toggleSortOrder(table.getColumnCount()-1);
		
		Utils.setDefaultCursor(this);
		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable hbtable, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
		// One callback serves all three tables, so it branches on the table's metadata index. The
		// remove and quantity buttons are enabled only while a wish list row is selected.
		if(hbtable.getMetaDataIndex() == WishListItem.MDI_BASIC) {
			
			btnRemoveItem.setEnabled(selectedObject != null);
			btnChangeQuantity.setEnabled(selectedObject != null);
			
		}
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable hbtable, MouseEvent mouseEvent, HBObject selectedObject) {
		
		// One click on a search result adds it at once, including the add-more prompt if it is
		// already listed.
		if(hbtable.getMetaDataIndex() == HBItem.MDI_ITEM_NAME_ONLY) {
			
			if(selectedObject != null) {
				
				addItemToWishList((HBItem)selectedObject);
			}
			
		}

		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable hbtable, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable hbtable) {
		
	}
	

	@Override
	public void setDouble(int buttonId, Double doubleValue) {
		
	}

	@Override
	public void setInteger(int buttonId, Integer integerValue) {
		
	}
	
	
	@Override
	public void setString(int buttonId, String stringValue) {
		
		// Text from the input device is put in the field and run through the full search.
		// searchWhileTyping is false here, so the id lookup applies. A null value changes nothing.
		if(null != stringValue) {
			txtSearchField.setText(stringValue);
			processSearchText();
			txtSearchField.grabFocus();
		}
		
	}
}
