/*
 * Runs a dialog in which a customer or staff member builds a table of CustomerOrderItem rows and
 * prints them as a CustomerOrder. Items come from several sources: barcode, id or name search in
 * txtSearchName, an inventory-location code in txtSearchInventory, the cigar locator, the
 * top-items list, the employee item finder, and clicks on the search results table. Each path that
 * finds an item ends in addItemToCustomerOrder(HBItem, ItemSku). The adding flag is shared by that
 * method, the key listener and the search-table click handler, and it holds off new searches and
 * adds while an add is running. printCustomerOrder can attach an account through findAccount and
 * setAccount, prints, shows a membership or rewards message, and closes the dialog only when
 * printing succeeded.
 */
package com.solvitor.smoke.pos.gui.dialogs.customerService;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackButtonInputDevice;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonInputDevice;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.CustomerOrder;
import com.solvitor.smoke.pos.data.customers.CustomerOrderItem;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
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

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogBuildOrder extends SMoKEDialogCustomerService implements CallbackHBTable, CallbackButtonInputDevice {

	private static final long serialVersionUID = -3442415809621491039L;
	
	/**
	 * Trimmed search text must reach this many characters before a key release triggers a search;
	 * the same number is shown in both hint labels.
	 */
	public static final int MINIMUM_CHARS_TO_SEARCH = 3;

	/**
	 * Fetched once when the dialog is created and used by the search, lookup and location methods;
	 * the single-click handler calls SmokeUtils.getDB() directly instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Null until one is passed in or chosen through findAccount. After construction it is changed
	 * only through setAccount, so the title label stays in step with it.
	 */
	private HBAccount account = null;
	
	/**
	 * Brand of the last item picked in the employee item finder, handed to the next
	 * DialogFindItem; null before the first pick.
	 */
	private Integer lastBrand = null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private JTextField txtSearchName;
	
	private HBButton btnRemoveItem = new HBButton("Remove<br>Item");
	private HBButton btnChangeQuantity = new HBButton("Change<br>Quantity");

	private HBTable tableSearch;

	private HBLabel lblSearchResults = new HBLabel("Input at least "+MINIMUM_CHARS_TO_SEARCH+" characters above to search...");
	private HBLabel lblTitle = new HBLabel("New Customer Order");
	private HBButton btnPrintOrder = new HBButton("Print Customer Order");
	
	/**
	 * buildGUI always runs, but setupGUI and the initial add only run when user is non-null. A
	 * given itemSku becomes the first order row through the ItemSku overload.
	 */
	public DialogBuildOrder(HBUser user, HBAccount account, ItemSku itemSku) {
		super(user);
		this.account = account;
		buildGUI();
		if(user!=null) {
			setupGUI();
			if(itemSku!=null) {
				addItemToCustomerOrder(itemSku);
			}
		}
	}

	/**
	 * Depends on buildGUI having created txtSearchInventory and both tables. Calling setAccount
	 * here sets the title from the account the constructor stored.
	 */
	private void setupGUI() {
		txtSearchInventory.requestFocus();
		setAccount(account);
		tableSearch.dontAddItemMenus();
		table.dontAddItemMenus();
		btnPrintOrder.setBackgroundGreen();
	}

	/**
	 * The content panel and the add-items panel use a null layout, so every component needs
	 * explicit pixel bounds.
	 */
	private void buildGUI() {
		setTitle("Build Customer Order");
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBButton cancelButton = super.getCancelButton();
		cancelButton.setBounds(1289, 967, 604, 86);
		contentPanel.add(cancelButton);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 97, 1476, 848);
		contentPanel.add(scrollPane);

		// This dialog is the callback for both tables, and the single-click handler tells them
		// apart by their metadata index: MDI_BASIC here, MDI_BRAND_NAME_AND_ITEM_NAME for the
		// search table.
		table = new HBTable(CustomerOrderItem.getMetaData(user, this, CustomerOrderItem.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBPanel panelAddItems = new HBPanel("Add Items to Customer Order");
		panelAddItems.setBounds(1511, 87, 382, 858);
		contentPanel.add(panelAddItems);
		panelAddItems.setLayout(null);
		btnRemoveItem.setBounds(22, 749, 338, 86);
		panelAddItems.add(btnRemoveItem);

		btnChangeQuantity.setBounds(22, 652, 338, 86);
		panelAddItems.add(btnChangeQuantity);
		
		// The anonymous subclass asks for focus as soon as the field is added to a displayable
		// hierarchy.
		txtSearchName = new JTextField(){
			private static final long serialVersionUID = -9006808566904295128L;
			public void addNotify() {
			    super.addNotify();
			    requestFocus();
			  }
		};
		txtSearchName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtSearchName.setBounds(22, 221, 253, 45);
		panelAddItems.add(txtSearchName);
		txtSearchName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				// Skipped while an add is in progress. Otherwise each release clears and hides old
				// results before deciding whether to search again. Text ending in the literal [CR]
				// marker runs the full search, which includes the item-id lookup. Other text of
				// three or more trimmed characters searches with searchWhileTyping set, which
				// skips the id lookup. Example: while typing "123", the third release runs a name
				// search; only Enter or a [CR] ending tries it as item id 123.
				if(!adding) {
					tableSearch.clear();
					tableSearch.setVisible(false);
					lblSearchResults.setText("Input at least "+MINIMUM_CHARS_TO_SEARCH+" characters above to search...");
					// this is if the barcode scanner sends a return, just process the search
					if(txtSearchName.getText().endsWith("[CR]") || txtSearchName.getText().endsWith("[cr]")) {
						processSearchText();
					}
					else if(txtSearchName.getText().trim().length()>=MINIMUM_CHARS_TO_SEARCH) {
						searchWhileTyping = true;
						processSearchText();
						searchWhileTyping = false;
					}
				}
			}
		});
		// Enter runs processSearchText with searchWhileTyping false, so numeric input is also
		// tried as an item id.
		txtSearchName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processSearchText();
			}
		});
		
		// Enter here runs the inventory-location lookup. The field itself is declared further
		// down, next to the adding flag.
		txtSearchInventory = new JTextField(){
			private static final long serialVersionUID = 5250211360654066370L;
			public void addNotify() {
			    super.addNotify();
			    requestFocus();
			  }
		};
		txtSearchInventory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processSearchInventory();
			}
		});
		Utils.highlightContentsWhenGainingFocusListener(txtSearchName);
		Utils.highlightContentsWhenGainingFocusListener(txtSearchInventory);
		txtSearchInventory.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtSearchInventory.setBounds(22, 49, 338, 45);
		panelAddItems.add(txtSearchInventory);
		
		HBLabel lblBarcodeHint = new HBLabel(true,"Click here to scan barcode<br>or search to find items ("+MINIMUM_CHARS_TO_SEARCH+" character minimum)");
		lblBarcodeHint.setBounds(22, 175, 338, 45);
		panelAddItems.add(lblBarcodeHint);
		
		JScrollPane scrollPaneSearch = new JScrollPane();
		scrollPaneSearch.setBounds(22, 302, 338, 242);
		panelAddItems.add(scrollPaneSearch);
		
		// Single-clicking a row of this table adds that item to the order; see
		// doSomethingWhenTableIsSingleClicked.
		tableSearch = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME));
		scrollPaneSearch.setViewportView(tableSearch);
		
		lblSearchResults.setBounds(22, 276, 300, 23);
		panelAddItems.add(lblSearchResults);
		
		HBButton btnAddFromTopItems = new HBButton("Add From Top Items");
		btnAddFromTopItems.setBounds(22, 555, 338, 86);
		panelAddItems.add(btnAddFromTopItems);
		
		// Text entered through this button comes back in setString, which fills txtSearchName and
		// runs the same search as pressing Enter.
		HBButtonInputDevice btnItemNameInput = new HBButtonInputDevice(this,1,0,"What is the item name?","");
		btnItemNameInput.setBounds(285, 221, 75, 45);
		panelAddItems.add(btnItemNameInput);
		
		HBLabel lblInventoryLocationHint = new HBLabel("Input Inventory Location and hit Enter");
		lblInventoryLocationHint.setBounds(22, 25, 272, 23);
		panelAddItems.add(lblInventoryLocationHint);
		
		HBButton btnCigarLocator = new HBButton("Use Cigar Locator");
		btnCigarLocator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cigarLocator();
			}
		});
		btnCigarLocator.setBounds(22, 105, 338, 59);
		panelAddItems.add(btnCigarLocator);
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(60);
		lblTitle.setBounds(25, 11, 1476, 75);
		contentPanel.add(lblTitle);
		
		HBButton btnEmployeeFindItem = new HBButton("Employee Find Item");
		btnEmployeeFindItem.setBounds(25, 967, 338, 86);
		contentPanel.add(btnEmployeeFindItem);
		
		btnPrintOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printCustomerOrder();
			}
		});
		btnPrintOrder.setBounds(941, 967, 338, 86);
		contentPanel.add(btnPrintOrder);
		/*
		 * Listeners
		 */
		


		btnEmployeeFindItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				itemFinder();
			}
		});

		btnAddFromTopItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addFromTopItems();
			}
		});

		btnChangeQuantity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeQuantity();
			}
		});

		btnRemoveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				removeItem();
			}
		});

	}
	
	/**
	 * getItemSelected is read right after setVisible returns; a null selection adds nothing.
	 */
	protected void cigarLocator() {
		DialogCigarDetails dialog = new DialogCigarDetails(user, true);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		ItemSku selectedSku = dialog.getItemSelected();
		
		if(selectedSku!=null) {
			addItemToCustomerOrder(selectedSku);
		}
	}

	/**
	 * An empty table only shows a warning. With no account, the user may look one up; if there is
	 * still none, a typed name is required. An empty name is treated like a cancel, so nothing is
	 * printed. With an account, its toString (index 1, set in setAccount) names the order.
	 */
	protected void printCustomerOrder() {
		if(table.getRowCount()==0) {
			Utils.showMessageWarning(this, "No items added to the order!");
		}
		else {
			String nameForOrder = null;
			
			if(account==null && Utils.getUserResponseYesTrueOrNoFalse(this, "Add an account?", "Do you want to add an account to this order?")) {
				findAccount();
			}
			
			if(account==null) {
				nameForOrder = Utils.getUserResponseText(this, "Name for order?", null);
				if(nameForOrder!=null && nameForOrder.length()==0) {
					nameForOrder=null;
				}
			}
			else {
				nameForOrder = account.toString();
			}
			
			if(nameForOrder!=null) {
				boolean printed = false;
				LinkedList<CustomerOrderItem> items = new LinkedList<CustomerOrderItem>();
				// Every row is cast to CustomerOrderItem, because addItemToCustomerOrder is the
				// only code that adds rows to this table.
				for(HBObject hbo : table.getObjects()) {
					items.add((CustomerOrderItem)hbo);
				}
				// This is the acting user, which findAccount may have replaced with the employee
				// who looked up the account.
				Integer employeeId = user.getId();
				Integer accountId = null;
				
				if(account!=null) {
					accountId = account.getId();
				}
				
				CustomerOrder order = new CustomerOrder(null,employeeId, nameForOrder, accountId, new DateTime(), null, 0, items);
				
				// printed turns true only if both print calls return without throwing. Any
				// exception is swallowed and leaves printed false, so the rows stay and the dialog
				// stays open for another attempt. The customer message below is shown either way.
				try {
					order.print(db, user);
					order.print(db, user);
					printed=true;
				} catch (Exception ignore) {
					
				}
				
				// Three message paths: members get a thanks, loyalty accounts get ID-scan
				// guidance, and everyone else gets the rewards pitch.
				if(order.isMember()) {
					Utils.showMessageInformation("Thank you for being a Member of "+SmokeUtils.getStore().getName()+"!");
				}
				else if(order.isLoyalty()) {
					// In the ID-scan case, one warning is chosen: no birthday on file, age at or
					// below the carding age, or scans that are sufficient yet still flagged, which
					// also texts support. Otherwise the scan is too old. The loyalty information
					// message follows in every case. Example: if getAgeRequireCarding returns 25,
					// a 25-year-old gets the must-be warning and a 26-year-old moves on to the
					// scan check.
					if(order.needsIDScan()) {
						if(account.getBirthday()==null) {
							Utils.showMessageWarning(this,"We don't have a birthday on file for you!<br><br>Please have your ID ready to complete the transaction.<br><br>We will add your ID to your account to make this faster next time.");
						}
						else {
							int age = account.getAge();
							if(age<=SMoKEMetaData.getAgeRequireCarding()) {
								Utils.showMessageWarning(this,"Sorry, must be "+SMoKEMetaData.getAgeRequireCarding()+" to use your birthday on your account.<br><br>Please have your ID ready to complete the transaction.");
								
							}
							else if(account.iDScansAreSufficient()) {
								Utils.showMessageWarning(this,"We will need your ID to complete this transaction.");
								SmokeUtils.sendTextMessageToSupport("ID Scan Required on Customer Interface",account.getPhoneNumber()+" requires an ID scan. Not sure why. Error 34159.");
							}
							else {
								Utils.showMessageWarning(this,"We will need your ID to complete this transaction.<br><br>We have your birthday on file, but it has been a while since we have scanned it.");
							}
						}
						Utils.showMessageInformation("Thank you for being part of our Loyalty Program!<br><br>We will need your ID to scan to complete the transaction.<br><br>Either we don't have a birthday on file for you or you are "+SMoKEMetaData.getAgeRequireCarding()+" or younger, so your ID is required for age restricted purchases.<br><br>");
					}
					else {
						Utils.showMessageInformation("Thank you for being part of our Loyalty Program!<br><br>Your birthday is on file and valid!");
					
					}
				}
				else {
					// Both offer strings stay empty when there is no account or no rewards program
					// for it, and the join line is added only when at least one is non-empty.
					// Example: a program with an active welcome coupon and an order total of 42
					// gives the 42-points question, the coupon question and the join line.
					String rewardsProgram = "";
					String welcomeCoupon = "";
					String join = "";
					RewardsProgram rp=null;
					if(account!=null) {
						rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
					}
					if(rp!=null) {
						rewardsProgram = "Do you want "+order.getTotalInt()+" Loyalty Points too?<br><br>";
						if(rp.isWelcomeCouponActive()) {
							welcomeCoupon = "Do you also want "+Constants.CURRENCY.format(rp.getWelcomeCouponAmountDiscount())+" off of your next "+Constants.CURRENCY.format(rp.getWelcomeCouponAmountMinimumPurchase())+" purchase?<br><br>"; 
						}
					}
					
					String staffName = user.getFirstName();
					String staffNameForRewards = user.getFirstName();
					// When the acting user is the one returned by
					// SystemAccess.getSolvitorBAEUser(), the message names a generic staff member
					// instead of that user's first name.
					HBUser hbUser = (HBUser)SystemAccess.getSolvitorBAEUser();
					if(hbUser.isSameUser(user)) {
						staffNameForRewards = "the staff member who is closing out your order";
						staffName = "A staff member";
					}
					
					if(rewardsProgram.length()>0 || welcomeCoupon.length()>0) {
						join = "You can get both of these for free just by giving "+staffNameForRewards+"<br> your cell number at the start of the transaction!";
					}
					// The count is the number of rows, not the total quantity; three rows of five
					// each reads "3 cigars".
					Utils.showMessageInformation(staffName+" is grabbing your "+table.getRowCount()+" cigars!<br><br>"+rewardsProgram+welcomeCoupon+join+"<br><br>Side note, we are going to need to scan your ID.<br><br>Please get that ready!<br><br>Great chat! Talk soon...Sam");
				}
			
				// The rows are cleared and the dialog closed only after a successful print.
				if(printed) {
					table.clear();
					super.close();
				}
			}
		}
		
	}

	/**
	 * Response 0 (Employee) asks for a user without a security check. If one is returned, it
	 * becomes this dialog's user from then on, which also changes the employee id on a printed
	 * order. Any other response opens the customer lookup, whose result, possibly null, goes to
	 * setAccount.
	 */
	private void findAccount() {
		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Employee");
		buttons.add("Customer");
		int response = Utils.getUserResponseCustom(this, "Who?", "Who is looking up the account?", buttons, 0);
		if(response==0) {
			HBUser userForOrder = SystemAccess.getUserNoSecurityCheck();
			if(userForOrder!=null) {
				this.user = userForOrder;
				HBAccount foundAccount = MiscFunctions.accountFinderSelectHideSensitive(user);
				setAccount(foundAccount);
			}
		}
		else {
			DialogAccountLookup dialog = new DialogAccountLookup(user);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			setAccount(dialog.getAccount());
		}
	}

	/**
	 * Null resets the title to "New Customer Order". For a real account, toString index 1 is set
	 * first, so both the title and a later order name use that form.
	 */
	private void setAccount(HBAccount account) {
		this.account = account;
		
		String title = "New Customer Order";
		if(this.account!=null) {
			this.account.setToStringIndex(1);
			title = "Order for "+account.toString();
		}
		
		lblTitle.setText(true,title);
	}

	/**
	 * Top items need an account, so findAccount is offered first; if none is chosen, nothing
	 * happens.
	 */
	protected void addFromTopItems() {
		if(account==null) {
			findAccount();
		}
		if(account!=null) {
			DialogSmokeList dialog = new DialogSmokeList(this.user, account, false,true);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			HBItem item = dialog.getSelectedItem();
			if(item!=null) {
				addItemToCustomerOrder(item);
			}
		}
		
	}

	/**
	 * Input is tried first as a barcode, then as a numeric item id (not while still typing), and
	 * only then as a name search whose results fill the search table.
	 */
	protected void processSearchText() {
		Utils.setWaitCursor(this);
		String input = txtSearchName.getText().trim();
		
		// addCigarFromBarcode upper-cases the text and strips the [CR] marker itself, so a
		// scanner's trailing marker still matches.
		HBItem foundItem = addCigarFromBarcode(input);
		if(foundItem==null && !searchWhileTyping) {
			try {
				// check if this is an item id
				Integer itemId = Integer.parseInt(input);
				foundItem = db.itemGetFromId(itemId);
			}
			catch(NumberFormatException ignore) { /* ignore */ }			
		}
		// Results are appended without clearing tableSearch here; clearing happens in the key
		// listener.
		if(foundItem==null) {
			// this is a search, otherwise continue to add the item
			LinkedList<HBItem> items = search(input);
			lblSearchResults.setText("Found "+items.size()+" items...");
			tableSearch.setVisible(true);
			for(HBItem item : items) {
				tableSearch.addRow(item);
			}		
		}
		else {
			addItemToCustomerOrder(foundItem);
		}
		Utils.setDefaultCursor(this);
		txtSearchName.grabFocus();
	}

	/**
	 * Text that is not a barcode is read as a dash-separated location code. Three parts mean
	 * location-column-row, two mean location-row, and one means row alone. Example: "A-3-2" looks
	 * up A, 3 and 2 separately, while "A-2" leaves the column null. Input that splits into zero or
	 * more than three parts, such as "-" or "A-1-2-3", raises an error.
	 */
	protected void processSearchInventory() {
		Utils.setWaitCursor(this);
		try {
			String input = txtSearchInventory.getText().trim();
			HBItem foundItem = addCigarFromBarcode(input);
			if(foundItem==null) {
				// this search is the inventory name. Split it apart.
				String[] locations = input.split("-");
				InventoryLocation ilLocation = null;
				InventoryLocation ilColumn = null;
				InventoryLocation ilRow = null;
				if(locations.length==3) {
					ilLocation = getLocation(locations[0]);
					ilColumn = getLocation(locations[1]);
					ilRow = getLocation(locations[2]);
				}
				else if(locations.length==2) {
					ilLocation = getLocation(locations[0]);
					ilRow = getLocation(locations[1]);
				}
				else if(locations.length==1) {
					ilRow = getLocation(locations[0]);
				}
				else {
					throw new ExceptionSmokeBasic("We are confused by this -> '"+input+"'");
				}
				// If no location part resolved, the location id falls back to the column's linked
				// id, then the row's, so a lone row code still supplies a location id.
				Integer locationId=null,rowId=null,columnId=null;
				if(ilLocation!=null) {
					locationId=ilLocation.getId();
				}
				if(ilColumn!=null) {
					columnId=ilColumn.getId();
					if(locationId==null) {
						locationId=ilColumn.getLinkedId();
					}
				}
				if(ilRow!=null) {
					rowId=ilRow.getId();
					if(locationId==null) {
						locationId=ilRow.getLinkedId();
					}
				}
				// Fails when none of the parts matched exactly one inventory location.
				if(locationId==null && columnId==null && rowId==null) {
					throw new ExceptionSmokeBasic("No Inventory Locations found with the short or long name of '"+input+"'");
				}
				

				
				
				// Exactly one sku must sit at the resolved location. Zero or several raise an
				// error that lists the resolved parts, for example "Location: ...<br>Row: ...".
				LinkedHashMap<Integer, InventoryLocationForItemSku> itemSkus = db.inventoryLocationGetItemSkus(locationId, columnId, rowId);
				// build response for error message
				String il = "";
				if(ilLocation!=null) {
					il += "Location: "+ilLocation.getNameLong()+"<br>";
				}
				if(ilColumn!=null) {
					il += "Column: "+ilColumn.getNameLong()+"<br>";
				}
				if(ilRow!=null) {
					il += "Row: "+ilRow.getNameLong()+"<br>";
				}
				
				if(itemSkus.size()==0) {
					throw new ExceptionSmokeBasic("No items have been identified with the inputted location.<br><br>"+il);
				}
				
				else if(itemSkus.size()!=1) {
					throw new ExceptionSmokeBasic(itemSkus.size()+" items have been identified with the inputted location.<br><br>This is not supported. Only locations with a single item can be added this way.<br><br>"+il);
				}

				LOGGER.info("Found Item Skus -> "+itemSkus);
				// The field is cleared only after a location-based add, so a failing code stays in
				// place to be corrected.
				InventoryLocationForItemSku ilfis = itemSkus.values().iterator().next();
				HBItem item = ilfis.getItem();
				ItemSku itemSku = db.itemSkuGetFromId(ilfis.getItemSkuId());
				addItemToCustomerOrder(item, itemSku);
				txtSearchInventory.setText("");

			}
			else {
				addItemToCustomerOrder(foundItem);
			}
		} catch (ExceptionSmokeBasic e) {
			Utils.showMessageError(e);
		}
		Utils.setDefaultCursor(this);
		txtSearchInventory.grabFocus();
	}

	/**
	 * Tries the name in one filter position of inventoryLocationGet, then in the other if nothing
	 * matched. It returns null unless exactly one location matches, so an ambiguous name counts as
	 * not found.
	 */
	private InventoryLocation getLocation(String name) {
		InventoryLocation il = null;
		LinkedList<InventoryLocation> ils = db.inventoryLocationGet(null, null, 0, true, name, null);
		if(ils.size()==0) {
			ils = db.inventoryLocationGet(null, null, 0, true, null, name);
		}
		if(ils.size()==1) {
			il = ils.get(0);
		}
		return il;
	}
	
	
	/**
	 * True only while addItemToCustomerOrder runs, including while its confirm dialog is open. The
	 * key listener and the search-table click handler check it.
	 */
	boolean adding = false;
	/**
	 * Set only around the search triggered by a key release.
	 */
	private boolean searchWhileTyping = false;
	private JTextField txtSearchInventory;
	
	private void addItemToCustomerOrder(HBItem item) {
		addItemToCustomerOrder(item,null);
	}

	private void addItemToCustomerOrder(ItemSku itemSku) {
		addItemToCustomerOrder(itemSku.getItem(),itemSku);
	}

	/**
	 * Without a sku, the item's transaction sku is used. The quantity is that sku's items per sku,
	 * or 1 when there is no sku; a 20-count sku adds 20. An existing row is found by item id, so
	 * the same item in another sku offers to add q more to that row instead of adding a second
	 * row. Declining changes nothing.
	 */
	private void addItemToCustomerOrder(HBItem item,ItemSku itemSku) {
		adding = true;
		if(itemSku==null) {
			itemSku = item.getTransactionSku(true);
		}

		Integer q=1;
		if(itemSku!=null) {
			q = itemSku.getItemsPerSku();
		}
		
		// The search selection and name field are cleared even if the user then declines the extra
		// quantity.
		tableSearch.clearSelection();
		txtSearchName.setText("");
		HBObject hbo = table.getObjectWithItemId(item.getId());
		CustomerOrderItem coi = null;
		if(hbo!=null) {
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Add "+q+" more?", "This item is already on your Customer Order.<br><br>Add "+q+" more?")) {
				coi = (CustomerOrderItem)hbo;
				if(coi!=null) {
					coi.addMoreQuantity(q);
					table.updateRow(table.getRowWithItemId(coi.getItemId()), coi);
				}				
			}

		}
		else {
			coi = new CustomerOrderItem(item,itemSku);
			table.addRow(coi);	
			table.selectLastRow();
		}
		txtSearchName.requestFocus();
		adding=false;
	}

	/**
	 * An empty string returns an empty list without querying the database.
	 */
	private LinkedList<HBItem> search(String search) {
		LinkedList<HBItem> items = new LinkedList<HBItem>();

		if(search.length()>0) {
			LinkedHashMap<Integer, HBItem> cigars = db.searchItems(true,false,false,search.trim(), null,true);

			items.addAll(cigars.values());
		}
		return items;
	}

	/**
	 * Returns null when no sku matches. All [CR] markers are removed, but only when the
	 * upper-cased text ends with one. A NumberFormatException from BarcodeFactory counts as no
	 * match. The item, not the sku, is returned, so its transaction sku is chosen later.
	 */
	protected HBItem addCigarFromBarcode(String input) {
		HBItem item = null;
		try {
			input = input.toUpperCase();
			if(input.endsWith("[CR]")) {
				input = input.replace("[CR]", "");
			}
			
			ItemSku selectedSku = BarcodeFactory.itemSkuGetFromBarcode(input);
			if(selectedSku!=null) {
				item = db.itemGetFromId(selectedSku.getItemId());
			}
			
		}
		catch (NumberFormatException ignore) { /* ignore */ }
		return item;
	}

	/**
	 * Removes the selected row only after a Yes; with no selection it only shows a message.
	 */
	protected void removeItem() {
		HBObject hbo = table.getSelectedObject();
		if(null != hbo) {
			CustomerOrderItem wli = (CustomerOrderItem) hbo;
			int response = JOptionPane.showConfirmDialog(
					this,
					"Are you sure you want to remove this item?" + "\n\n" + "Item Name: " + wli.getItemName(),
					"Remove Item?", JOptionPane.YES_NO_OPTION);
			if(response == JOptionPane.YES_OPTION) {
				table.removeSelectedRow();
			}
		} else
			JOptionPane.showMessageDialog(this, "Must select a row.");
	}

	/**
	 * The integer from the dialog goes to setQuantity as returned. The row is then refreshed once
	 * through the selection and once through the row found by the item's id.
	 */
	private void changeQuantity() {
		HBObject hbo = table.getSelectedObject();
		if(null != hbo) {
			CustomerOrderItem wli = (CustomerOrderItem) hbo;

			DialogIntegerInput dialog = new DialogIntegerInput(user,"How many does the customer want?");
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			Integer q = dialog.getInputtedInteger();

			wli.setQuantity(q);
			table.updateSelectedRow(wli);

			table.updateRow(table.getRowWithId(wli.getId()), wli);
		} else
			JOptionPane.showMessageDialog(this, "Must select a row.");
	}

	/**
	 * Runs only after the operator confirms an employee is present and SystemAccess returns a user
	 * with access to DialogFindItem. The picked item's brand is kept for the next search.
	 */
	protected void itemFinder() {

		int response = JOptionPane.showConfirmDialog(
				this,
				"<html>This function is only for employees to assist.<br><br>Is an employee available?</html>",
				"Employee Available?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if(response == JOptionPane.YES_OPTION) {
			HBUser userForFindingItem = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogFindItem.class));
			if(userForFindingItem != null) {
				DialogFindItem dialog = new DialogFindItem(userForFindingItem, 1, lastBrand, null, 0);
				dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				dialog.setVisible(true);
				HBItem c = dialog.getItem();
				if(null != c) {
					this.lastBrand = c.getBrandId();
					addItemToCustomerOrder(c);
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
		// Every selection change empties the extra context-menu items; a single click on an order
		// row rebuilds them.
		table.clearAndSetAppendMenuItems(new LinkedList<JMenuItem>());
		
	}
	
	/*
	 * Right clicking and allow the user to change the item sku
	 * 
	 * The only way a row can change the items is if they belong to the same item
	 * 
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// For an order row, there is one menu entry per sku of the row's item. The sku id travels
		// in the action command and is parsed back when the entry is chosen. The entry for the
		// row's current sku is disabled. Example: a row on the single sku of an item that also has
		// a 5-pack sku shows the 5-pack entry enabled and the single entry disabled.
		if(table.getMetaDataIndex() == CustomerOrderItem.MDI_BASIC) {
			btnRemoveItem.setEnabled(selectedObject!=null);
			btnChangeQuantity.setEnabled(selectedObject!=null);
			if(selectedObject instanceof CustomerOrderItem) {
				CustomerOrderItem coi = (CustomerOrderItem)selectedObject;
				LinkedHashMap<Integer, ItemSku> skus = SmokeUtils.getDB().itemSkusGetForItemId(coi.getItemId(), true);
				LinkedList<JMenuItem> appendMenuItems = new LinkedList<JMenuItem>();
				for(ItemSku sku : skus.values()) {
					String menuName = "Change to "+sku.getPackagingTypeWithQuantity();
					JMenuItem menuChangeQuantityToItemSku = new JMenuItem(menuName);
					menuChangeQuantityToItemSku.setActionCommand(String.valueOf(sku.getItemSkuId()));
					menuChangeQuantityToItemSku.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							changeItemSku(Integer.parseInt(e.getActionCommand()));
						}					
					});

					if(sku.getItemSkuId()==coi.getItemSkuId()) {
						menuChangeQuantityToItemSku.setEnabled(false);
					}
					appendMenuItems.add(menuChangeQuantityToItemSku);				
				}
				table.clearAndSetAppendMenuItems(appendMenuItems);
			}	
		}
		else if(table.getMetaDataIndex() == HBItem.MDI_BRAND_NAME_AND_ITEM_NAME) {
			// add the item
			if(!adding && selectedObject!=null) {
				addItemToCustomerOrder((HBItem)selectedObject);
			}
		}
		
	}

	/** 
	 * Change to a different sku on selected item
	 * @param newItemSkuId
	 */
	protected void changeItemSku(int newItemSkuId) {
		HBObject hbo = table.getSelectedObject();
		if(hbo==null) {
			Utils.showMessageError("Must select an item.");
		}
		else {
			CustomerOrderItem coi = (CustomerOrderItem)hbo;
			// An unknown sku id leaves the row unchanged; otherwise the row takes the new sku and
			// is redrawn.
			ItemSku is = db.itemSkuGetFromId(newItemSkuId);
			if(is!=null) {
				coi.changeItemSku(is);
				table.updateSelectedRow(coi);
			}
		}
		
	}

	/**
	 * Double clicks do nothing in either table.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
	




	/**
	 * The numeric input callbacks are empty; only setString acts.
	 */
	@Override
	public void setDouble(int buttonId, Double doubleValue) { }

	@Override
	public void setInteger(int buttonId, Integer integerValue) { }

	@Override
	public void setString(int buttonId, String stringValue) {
		// A null value is ignored. Anything else replaces the name field and runs the same search
		// as pressing Enter.
		if(null != stringValue) {
			txtSearchName.setText(stringValue);
			processSearchText();
			txtSearchName.grabFocus();
		}
	}

}
