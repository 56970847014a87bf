/*
 * Swing dialog for creating, editing and deleting tags and for linking them in bulk to items or to
 * accounts. The combo's selected index is the tag type: 0 for items, 1 for accounts. Changing it
 * swaps which right-hand panel is shown and reloads the tag table from SMoKEMetaData's cached
 * tags, narrowed by the filter box. Selecting a tag fires the table callback, which asks the
 * database for the linked ids, fills the matching table and refreshes the count label. The add
 * controls write TagLink records and append the new row, while tag add, edit and delete update
 * both the tag table and the SMoKEMetaData cache so later loads see the change.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemIdNameCost;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable because every table here is built with this dialog as its callback,
 * so selection events arrive back in doSomethingWhenTableIsSelected.
 */
public class DialogTagApplier extends SMoKEDialogWithEscape implements
	CallbackHBTable {

	private static final long serialVersionUID = -6952242654125361229L;
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Prefix for the count label, set by tagTypeChanged; it stays empty until the combo first
	 * fires.
	 */
	private String taggedLabel = "";
	
	/**
	 * Shows how many rows the selected tag links to, rebuilt by updateLabel.
	 */
	private HBLabel lblTaggedAs = new HBLabel("");

	private JTextField txtFilter;
	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Holds only Tag rows, which is what lets getSelectedTag and the edit and remove handlers cast
	 * the selection to Tag.
	 */
	private HBTable tableTag;
	private HBTable tableItems;
	private HBTable tableAccounts;
	
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	
	/**
	 * The index of each entry is the tag type number, so the order the entries are added in
	 * setupGUI must match Tag.TAG_TYPES and the 0 and 1 checks elsewhere.
	 */
	private JComboBox<String> cboTagType = new JComboBox<String>();
	
	private HBPanel panelItems = new HBPanel("Matching Items", true);
	private HBPanel panelAccounts = new HBPanel("Matching Accounts", true);

	/**
	 * Create the dialog.
	 */
	public DialogTagApplier(HBUser user, int tagType) {
		super(user);
		
		buildGUI();
		// buildGUI must run first, because selecting the type in setupGUI calls tagTypeChanged and
		// load, which need txtFilter, tableTag and both panels to exist.
		setupGUI(tagType);
	}

	private void setupGUI(int tagType) {
		cboTagType.addItem(Tag.TAG_TYPES[0]);
		cboTagType.addItem(Tag.TAG_TYPES[1]);
		// The listener is registered before setSelectedIndex so that this initial selection runs
		// tagTypeChanged and the first load.
		cboTagType.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				tagTypeChanged();
			}});
		
		cboTagType.setSelectedIndex(tagType);
		
		// Edit and remove start disabled; the selection callback enables them only while a tag row
		// is selected.
		btnEdit.setEnabled(false);
		btnRemove.setEnabled(false);
	}
	
	/**
	 * Both panels share the same bounds, so toggling their visibility decides which table the user
	 * sees; the tag list is then reloaded for the new type.
	 */
	protected void tagTypeChanged() {
		int tagType = cboTagType.getSelectedIndex();
		
		if (tagType == 0) {
			taggedLabel = "Items tagged as '";
		} else if (tagType == 1) {
			taggedLabel = "Accounts tagged as '";
		}
		
		panelItems.setVisible(tagType == 0);
		panelAccounts.setVisible(tagType == 1);
		
		load();
	}

	private void buildGUI() {
		setTitle("Bulk Tag Applier");
		this.setBounds(1, 1, 1497, 1000);
		// Null layout: every component below is placed by fixed pixel bounds, so moving one means
		// editing its setBounds numbers.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 433, 688);
		contentPanel.add(scrollPane);

		// Single selection keeps exactly one tag driving the right-hand panel, since the callback
		// loads links for one selected object.
		HBTableMetaData data = Tag
				.getMetaData(user, this, Tag.MDI_BASIC);
		data.setVerticalScrollBarMedium();
		data.setFontSize(22);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableTag = new HBTable(data);
		scrollPane.setViewportView(tableTag);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(1006, 836, 453, 110);
		contentPanel.add(btnCancel);

		txtFilter = new JTextField();
		txtFilter.setFont(new Font("Tahoma", Font.PLAIN, 22));
		// The tag list is reloaded on every key release, so filtering is live as the user types.
		txtFilter.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				load();
			}
		});
		txtFilter.setBounds(68, 90, 278, 36);
		contentPanel.add(txtFilter);
		txtFilter.setColumns(10);

		HBLabel lblFilter = new HBLabel("Filter");
		lblFilter.setBounds(29, 90, 36, 20);
		contentPanel.add(lblFilter);

		HBButton btnClearSearch = new HBButton("Clear");
		btnClearSearch.setFontSize(20);
		btnClearSearch.setBorderWidth(2);
		btnClearSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				clearSearch();
			}
		});
		btnClearSearch.setBounds(356, 90, 106, 36);
		contentPanel.add(btnClearSearch);

		lblTaggedAs.setHorizontalAlignment(SwingConstants.LEFT);
		lblTaggedAs.setFontSize(25);
		lblTaggedAs.setBounds(472, 90, 673, 36);
		contentPanel.add(lblTaggedAs);
		
		HBPanel panel = new HBPanel("Tag Modifications", true);
		panel.setLayout(null);
		panel.setBounds(87, 836, 259, 110);
		contentPanel.add(panel);
		
		btnRemove.setBounds(172, 26, 64, 64);
		panel.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagRemove();
			}
		});
		btnRemove.setFontSize(35);
		btnRemove.setBorderWidth(2);
		
		btnEdit.setBounds(98, 26, 64, 64);
		panel.add(btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagEdit();
			}
		});
		btnEdit.setFontSize(35);
		btnEdit.setBorderWidth(2);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setBounds(24, 26, 64, 64);
		panel.add(btnAdd);
		btnAdd.setFontSize(35);
		btnAdd.setBorderWidth(2);
		
		cboTagType.setBounds(29, 11, 433, 68);
		contentPanel.add(cboTagType);
		
		// Same bounds as panelItems below; only one of the two is visible at a time.
		panelAccounts.setBounds(472, 137, 987, 688);
		contentPanel.add(panelAccounts);
		panelAccounts.setLayout(null);
		
		JScrollPane spAccounts = new JScrollPane();
		spAccounts.setBounds(10, 27, 877, 650);
		panelAccounts.add(spAccounts);
		
		// Built with this dialog as callback too, but the callback ignores tables whose metadata
		// index is not Tag.MDI_BASIC.
		tableAccounts = new HBTable(HBAccount.getMetaData(user, this, 
				HBAccount.MDI_BASIC_NAME_AND_NUMBER));
		spAccounts.setViewportView(tableAccounts);
		
		HBButton btnAddAccount = new HBButton("+");
		btnAddAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accountAddTag();
			}
		});
		btnAddAccount.setBounds(897, 27, 68, 68);
		panelAccounts.add(btnAddAccount);
		
		panelItems.setBounds(472, 137, 987, 688);
		contentPanel.add(panelItems);
		panelItems.setLayout(null);
		
		JScrollPane scrollPaneItems = new JScrollPane();
		scrollPaneItems.setBounds(10, 91, 883, 586);
		panelItems.add(scrollPaneItems);
		
		tableItems = new HBTable(
				ItemIdNameCost.getMetaData(user, this, ItemIdNameCost.MDI_BASIC));
		scrollPaneItems.setViewportView(tableItems);
		
		HBButton btnAddItem = new HBButton("+");
		btnAddItem.setBounds(903, 91, 68, 68);
		panelItems.add(btnAddItem);
		btnAddItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addItemToTag();
			}
		});
		btnAddItem.setFontSize(35);
		btnAddItem.setBorderWidth(2);
		
		HBButton btnRemoveItem = new HBButton("-");
		btnRemoveItem.setBounds(902, 170, 68, 68);
		panelItems.add(btnRemoveItem);
		btnRemoveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeItemFromTag();
			}
		});
		btnRemoveItem.setFontSize(35);
		btnRemoveItem.setBorderWidth(2);
		
		// Barcode quick-add field: a scan counts as finished once the text ends with "[CR]" in any
		// letter case, and only then is the barcode looked up.
		textField = new JTextField();
		textField.setBounds(693, 45, 278, 36);
		panelItems.add(textField);
		textField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				if (textField.getText().toUpperCase().endsWith("[CR]")) {
					addCigarFromBarcode();
				}
			}
		});
		textField.setFont(new Font("Tahoma", Font.PLAIN, 22));
		textField.setColumns(10);
		
		HBLabel lblClickHereAnd = new HBLabel(
				"Click here and scan barcode for quick add:");
		lblClickHereAnd.setBounds(693, 23, 278, 20);
		panelItems.add(lblClickHereAnd);
		
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagAdd();
			}
		});
	} //buildGUI

	/**
	 * Upper-cases first, so a trailing "[cr]" also becomes "[CR]" and is stripped; "abc12[cr] "
	 * comes back as "ABC12". The cleaned text is written back into the field.
	 */
	private String getSearchText() {
		String search = textField.getText().toUpperCase().replace("[CR]", "").trim();
		textField.setText(search);
		return search;
	}

	/**
	 * Brand of the last item picked through DialogFindItem, passed back in so the next search
	 * starts from it; null until the first pick.
	 */
	private Integer lastBrandId = null;
	private JTextField textField; 

	/**
	 * Without a selected tag only a message is shown; otherwise the finder's pick is read once
	 * setVisible returns, and a null pick adds nothing.
	 */
	protected void addItemToTag() {
		Tag tag = getSelectedTag();
		if (tag == null) {
			JOptionPane.showMessageDialog(this, "Must select a Tag.");
		} else {
			DialogFindItem dialogFindItem = new DialogFindItem(user, 1, lastBrandId, 0);
			dialogFindItem.setLocationRelativeTo(this);
			dialogFindItem.setVisible(true);
			
			HBItem item = dialogFindItem.getItem();
			if (null != item) {
				lastBrandId = item.getBrandId();
				
				addItem(item, tag);
			}
		}
		
		// Runs in every branch so the label count matches the table after a row may have been
		// added.
		updateLabel();
	} //addItemToTag

	/**
	 * Same flow as addItemToTag but for accounts, picked through
	 * MiscFunctions.accountFinderSelect.
	 */
	protected void accountAddTag() {
		Tag tag = getSelectedTag();
		if (tag == null) {
			JOptionPane.showMessageDialog(this, "Must select a Tag.");
		} else {
			HBAccount account = MiscFunctions.accountFinderSelect(user);
			if (null != account) {
				addAccount(account, tag);
			}
		}
		
		updateLabel();
	} //accountAddTag

	/**
	 * The field is cleared before the lookup so the next scan starts empty; an unknown barcode or
	 * item id adds nothing and shows no message.
	 */
	protected void addCigarFromBarcode() {
		Tag tag = getSelectedTag();
		if (tag == null) {
			JOptionPane.showMessageDialog(this, "Must select a Tag.");
		} else {
			HBItem item = null;
			try {
				String barcode = getSearchText();
				textField.setText("");
				ItemSku itemSku = BarcodeFactory.itemSkuGetFromBarcode(barcode);
				if (itemSku != null) {
					item = db.itemGetFromId(itemSku.getItemId());
					if (null != item) {
						addItem(item, tag);
					}
				}
			} catch (NumberFormatException e) {}
		}
	}
	
	/**
	 * Returns null when no tag row is selected; callers use that to show "Must select a Tag."
	 * instead of acting.
	 */
	private Tag getSelectedTag() {
		HBObject hbo = tableTag.getSelectedObject();
		if (hbo != null) {
			return (Tag) hbo;
		}
		return null;
	} //getSelectedTag

	/**
	 * item.addTag returns false when the item already carries the link; only a new link is written
	 * to the database and shown in the table.
	 */
	private void addItem(HBItem item, Tag tag) {
		TagLink tagLink = new TagLink(
				null, 
				item.getId(), 
				tag.getId(),
				tag.getTag());
			
		boolean added = item.addTag(tagLink);
		if (added) {
			tagLink.updateOrInsert(db);
			
			// The item is re-read by its id through db.getItems to get an ItemIdNameCost row, the
			// row type the item table was built for.
			HashSet<Integer> itemIds = new HashSet<Integer>();
			itemIds.add(item.getId());
			
			if (itemIds.size() > 0) {
				HashMap<Integer, ItemIdNameCost> items = db.getItems(
						true,
						false,
						null,
						null,
						itemIds,
						true);
				
				for (ItemIdNameCost i : items.values()) {
					tableItems.addRow(i);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Item already has this Tag.");
		}
	} //addItem

	/**
	 * Duplicates are checked against the ids the database links to this tag, not against the table
	 * rows.
	 */
	private void addAccount(HBAccount account, Tag tag) {
		HashSet<Integer> existingIds = db.tagGetIds(tag.getId());
		if (existingIds.contains(account.getId())) {	 
			JOptionPane.showMessageDialog(this, "Account already has this Tag.");
		} else {
			TagLink tagLink = new TagLink(
					null, 
					account.getId(),
					tag.getId(),
					tag.getTag());

			// A null result from updateOrInsert is treated as the link already existing, and then
			// no row is added.
			HBResults hbr = tagLink.updateOrInsert(db);
			if (hbr == null) {
				Utils.showMessageError("Already has this tag.");
			} else {
				tableAccounts.addRow(account);
			}
		}
	} //addAccount

	protected void removeItemFromTag() {
		JOptionPane.showMessageDialog(this, "Not implemented yet. Contact " 
				+ SMoKEMetaData.getSystemName() + " Support for help!");
	} //removeItemFromTag

	/**
	 * When links exist, the confirm text warns with their count; for 3 links it reads "There are 3
	 * objects linked to this tag." before the question.
	 */
	protected void tagRemove() {
		HBObject hbo = tableTag.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		} else {
			Tag tag = (Tag) hbo;
			
			HashSet<Integer> tags = SmokeUtils.getDB().tagGetIds(tag.getId());
			String s = "<html>";
			if (tags.size() > 0) {
				s += "There are " + tags.size() 
						+ " objects linked to this tag.<br><br>";
				s += "Deleting this tag will also delete all links.<br><br>";
			}
			
			s += "Are you sure you want to remove this tag?";
			
            int choice = JOptionPane.showConfirmDialog(this,
					s, "Delete?", JOptionPane.YES_NO_OPTION);
			
			// OK_OPTION and YES_OPTION are both 0 in JOptionPane, so pressing Yes passes. The tag
			// leaves the SMoKEMetaData cache first, then the database, then the table.
			if (choice == JOptionPane.OK_OPTION) {
				SMoKEMetaData.removeTag(tag);				
				tag.delete(SmokeUtils.getDB());
				
				tableTag.removeSelectedRow();
			}
		}
	} //tagRemove

	/**
	 * A null result from the editor means nothing was saved; otherwise the selected row is
	 * replaced and the updated tag goes to SMoKEMetaData.addTag.
	 */
	protected void tagEdit() {
		HBObject hbo = tableTag.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		} else {
			Tag tag = (Tag) hbo;
			DialogTagEditor dialogTagEditor = new DialogTagEditor(user, tag);
			dialogTagEditor.setLocationRelativeTo(this);
			dialogTagEditor.setVisible(true);
			
			Tag tagUpdated = dialogTagEditor.getTag();
			if (tagUpdated != null) {
				tableTag.updateSelectedRow(tagUpdated);
				SMoKEMetaData.addTag(tagUpdated);
			}
		}
	} //tagEdit

	/**
	 * The new tag takes its type from the combo index, so it belongs to the list currently shown.
	 */
	protected void tagAdd() {
		Tag tag = new Tag(
				null,
				null,
				null,
				cboTagType.getSelectedIndex(),
				false);
		
		DialogTagEditor dialogTagEditor = new DialogTagEditor(user, tag);
		dialogTagEditor.setLocationRelativeTo(this);
		dialogTagEditor.setVisible(true);
		
		Tag tagUpdated = dialogTagEditor.getTag();
		if (tagUpdated != null) {
			// Inserted at row 0 so the new tag shows at the top, whatever the filter text is.
			tableTag.insertRow(0, tagUpdated);
			SMoKEMetaData.addTag(tagUpdated);
		}
	} //tagAdd

	protected void clearSearch() {
		txtFilter.setText("");
		load();
	}

	/**
	 * An empty or blank filter becomes null, which turns filtering off. Matching is a
	 * case-insensitive substring test, so "cig" keeps a tag named "Cigars".
	 */
	protected void load() {	
		String filter = txtFilter.getText().toUpperCase().trim();
		
		if (filter.length() == 0) {
			filter = null;
		}
		
		tableTag.clear();

		for (Tag tag : SMoKEMetaData.getTags(cboTagType.getSelectedIndex())) {
			boolean add = true;

			if (filter != null && add) {
				if (! tag.getTag().toUpperCase().contains(filter)) {
					add = false;
				}
			}

			if (add) {
				tableTag.addRow(tag);
			}
		} //for (Tags)
		// Only a filtered load selects a row: one match is selected outright, otherwise the first
		// row is. The selection fires the callback, which loads that tag's links.
		if (filter != null) {
			if (tableTag.getRowCount() == 1) {
				Utils.selectAllRows(tableTag);
			} else {
				Utils.selectFirstRow(tableTag);
			}
		}
	} //load

	/**
	 * Only selections in the tag table count; a null selection empties the item table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == Tag.MDI_BASIC) {
			if (selectedObject != null) {
				loadItemsForTag((Tag) selectedObject);
			} else {
				tableItems.clear();
			}

			btnEdit.setEnabled(selectedObject != null);
			btnRemove.setEnabled(selectedObject != null);
		}
	} //doSomethingWhenTableIsSelected

	/**
	 * Both tables are cleared first so switching tags never mixes in rows from the previous tag.
	 */
	private void loadItemsForTag(Tag tag) {
		tableItems.clear();
		tableAccounts.clear();
		
		HashSet<Integer> ids = db.tagGetIds(tag.getId());
		
		// With no linked ids both queries are skipped, which also avoids building an empty "in ()"
		// list.
		if (ids.size() > 0) {
			if (tag.getTagType() == 0) {
				HashMap<Integer, ItemIdNameCost> items = db.getItems(
						true,
						false,
						null,
						null,
						ids,
						true);
				
				for (ItemIdNameCost item : items.values()) {
					tableItems.addRow(item);
				}
			} else if (tag.getTagType() == 1) {
				// The ids are joined with commas into an IN list, so ids 4 and 9 give "select *
				// from account where id in (4,9)", in whatever order the set yields them.
				LinkedHashMap<Integer, HBAccount> accounts = 
						db.getAccounts("select * from account where id in ("
							+ Utils.convertCollectionToString(ids, ",") + ")", 
						null, 
						null, 
						null);
				
				for (HBAccount hba : accounts.values()) {
					tableAccounts.addRow(hba);
				}
			}
		} //if (records)
		
		updateLabel();
	} //loadItemsForTag

	/**
	 * The count comes from the visible table's row count; three rows for the items tag "Cuban"
	 * show "3 Items tagged as 'Cuban'".
	 */
	private void updateLabel() {
		Tag tag = getSelectedTag();
		if (tag == null) {
			lblTaggedAs.setText("");
		} else {
			int count = 0;
			
			if (tag.getTagType() == 0) {
				count = tableItems.getRowCount();
			} else if (tag.getTagType() == 1) {
				count = tableAccounts.getRowCount();
			} else {
				count = 69696969;
			}
			
			lblTaggedAs.setText(count + " " + taggedLabel
					+ tag.getTag() + "'");
		}
	} //updateLabel

	/**
	 * No action on double click; selection changes are handled in doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	
	}

	/**
	 * No action on single click; selection changes are handled in doSomethingWhenTableIsSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * No action when a drag and drop finishes on a table.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(
			HBTable hBTableReceiving) {}
}
