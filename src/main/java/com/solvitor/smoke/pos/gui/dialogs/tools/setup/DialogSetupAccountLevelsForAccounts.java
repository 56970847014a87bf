/*
 * Swing dialog for maintaining account levels (titled "Discount Levels") and the product-type
 * discounts of each level. The left table lists levels, filtered by the Active Only box. Selecting
 * a level reaches this class through the table callback, and levelChanged then fills the right
 * table with that level's discounts. Every discount change edits the right table first, and save()
 * then rebuilds the level's discount map from the table rows and writes it to the database. The
 * loadingData flag stops selection events from loading discounts while loadTable refills the
 * tables. Drag-and-drop renumbers the display order, and closing reloads the shared AccountLevels
 * cache.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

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
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountsWithAccountLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Both tables are built with this dialog as their callback, so selection events from either one
 * arrive in doSomethingWhenTableIsSelected, which tells them apart by metadata index.
 */
public class DialogSetupAccountLevelsForAccounts extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * The panel uses a null layout, so every component below is placed by absolute setBounds
	 * coordinates.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Set only while loadTable clears and refills the tables, so levelChanged ignores the
	 * selection events fired during the rebuild.
	 */
	private boolean loadingData = false;
	private HBTable tableDiscounts;
	private HBTable tableAccountLevels;
	private HBButton btnClose;
	private HBButton btnEditDiscount;
	private HBButton btnAddDiscount = new HBButton("<html><center>Add<br>Discount</html>");
	private HBButton btnRemoveDiscount = new HBButton("<html><center>Remove<br>Discount</html>");
	private HBButton btnRemoveLevel = new HBButton("<html><center>Remove<br>Level</html>");
	private HBButton btnEditLevel = new HBButton("<html><center>Edit<br>Level<br>Name</html>");
	private HBButton btnToggleActive = new HBButton("<html><center>Toggle<br>Active</html>");
	private HBButton btnViewAssociatedAccounts = new HBButton("<html><center>View<br>Associated<br>Accounts</html>");
	private HBButton btnAddDiscountOnAllProductTypes = new HBButton("<html><center>Add Discount<br>On All<br>Product Types</html>");
	private HBButton btnClearDiscounts = new HBButton("<html><center>Clear<br>Discounts</html>");
	private HBLabel lblDiscounts = new HBLabel("Discounts");
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	/**
	 * Shared database handle used by most methods; a few methods fetch SmokeUtils.getDB() again
	 * instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * Create the dialog.
	 */
	public DialogSetupAccountLevelsForAccounts(HBUser user) {
		super(user);
		setTitle("Discount Levels");
		setBounds(100, 100, 1428, 686);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1234, 532, 169, 104);
		contentPanel.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(740, 72, 484, 564);
		contentPanel.add(scrollPane);

		// Passing this as the callback makes discount row selection switch the discount buttons on
		// and off.
		tableDiscounts = new HBTable(ProductTypeDiscount.getMetaData(user, this, ProductTypeDiscount.MDI_BASIC));
		scrollPane.setViewportView(tableDiscounts);

		btnEditDiscount = new HBButton("<html><center>Edit<br>Discount</html>");
		btnEditDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEditDiscount.setBounds(1234, 272, 169, 74);
		contentPanel.add(btnEditDiscount);
		btnEditDiscount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountEdit();
			}
		});
		btnEditDiscount.setActionCommand("OK");

		btnAddDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddDiscount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountAdd();
			}
		});
		btnAddDiscount.setActionCommand("OK");
		btnAddDiscount.setBounds(1234, 72, 169, 74);
		contentPanel.add(btnAddDiscount);

		btnRemoveDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRemoveDiscount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountRemove();
			}
		});
		btnRemoveDiscount.setActionCommand("OK");
		btnRemoveDiscount.setBounds(1234, 357, 169, 74);
		contentPanel.add(btnRemoveDiscount);

		JScrollPane scrollPane_1 = new JScrollPane();
		HBTableMetaData data = AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC_ACTIVE);
		// Enabling drag-and-drop on the level table causes
		// doSomethingWhenDragAndDropIsCompletedOnTable to run after each reorder.
		data.setDragAndDropEnabled(true);
		tableAccountLevels = new HBTable(data);
		scrollPane_1.setViewportView(tableAccountLevels);
		scrollPane_1.setBounds(20, 42, 484, 544);
		contentPanel.add(scrollPane_1);

		HBLabel lblDiscountLevels = new HBLabel("Discount Levels");
		lblDiscountLevels.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblDiscountLevels.setBounds(20, 11, 263, 32);
		contentPanel.add(lblDiscountLevels);

		lblDiscounts.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblDiscounts.setBounds(740, 42, 484, 32);
		contentPanel.add(lblDiscounts);

		btnRemoveLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountLevelRemove();
			}
		});
		btnRemoveLevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRemoveLevel.setActionCommand("OK");
		btnRemoveLevel.setBounds(514, 121, 169, 68);
		contentPanel.add(btnRemoveLevel);

		btnEditLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountLevelEdit();
			}
		});
		btnEditLevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEditLevel.setActionCommand("OK");
		btnEditLevel.setBounds(514, 200, 169, 106);
		contentPanel.add(btnEditLevel);

		HBButton btnaddlevel = new HBButton("<html><center>Add<br>Level\r\n</html>");
		btnaddlevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountLevelAdd();
			}
		});
		btnaddlevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnaddlevel.setActionCommand("OK");
		btnaddlevel.setBounds(514, 42, 169, 68);
		contentPanel.add(btnaddlevel);

		btnToggleActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountLevelToggleActive();
			}
		});
		btnToggleActive.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnToggleActive.setActionCommand("OK");
		btnToggleActive.setBounds(514, 317, 169, 68);
		contentPanel.add(btnToggleActive);

		chckbxActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				discountLevelActiveCheckBoxToggled();
			}
		});
		// Selected at start, so the first loadTable call lists only active levels.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(378, 12, 126, 27);
		contentPanel.add(chckbxActiveOnly);

		btnViewAssociatedAccounts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewAssociatedAccounts();
			}
		});
		btnViewAssociatedAccounts.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewAssociatedAccounts.setActionCommand("OK");
		btnViewAssociatedAccounts.setBounds(514, 482, 169, 104);
		contentPanel.add(btnViewAssociatedAccounts);

		btnAddDiscountOnAllProductTypes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addDiscountForAllProductTypes();
			}
		});
		btnAddDiscountOnAllProductTypes.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddDiscountOnAllProductTypes.setActionCommand("OK");
		btnAddDiscountOnAllProductTypes.setBounds(1234, 157, 169, 104);
		contentPanel.add(btnAddDiscountOnAllProductTypes);

		btnClearDiscounts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearDiscounts();
			}
		});
		btnClearDiscounts.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClearDiscounts.setActionCommand("OK");
		btnClearDiscounts.setBounds(1234, 442, 169, 74);
		contentPanel.add(btnClearDiscounts);

		HBLabel lbldragDrop = new HBLabel("<html>Drag & Drop Discount Levels to adjust the order they appear in this list and other areas "
				+ "of the system.");
		lbldragDrop.setFontSize(18);
		lbldragDrop.setBounds(20, 592, 484, 44);
		contentPanel.add(lbldragDrop);

		// Runs after every component exists, because loadTable selects the first row and the
		// resulting selection event touches the buttons and the discount table.
		loadTable(null);
	}

	@Override
	protected void close() {
		// Reloads the cache before closing so other screens see level names, active flags, order
		// and discounts changed here.
		AccountLevels.reload();
		super.close();
	}

	protected void clearDiscounts() {
		// After YES the table is emptied and save() writes an empty discount map for the selected
		// level.
		int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear all the discounts for this Discount Level?",
				"Remove?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			tableDiscounts.clear();
			save();
		}
	}

	/**
	 * Asks for a value from 0 to 100 and adds one discount built from it for each active,
	 * non-system product type. Types that already have a discount with the same product type and
	 * unit type are skipped silently, since showMessage is false. For example, with active types A
	 * and B and A already listed, only B is added. save() then runs once for the whole batch.
	 */
	protected void addDiscountForAllProductTypes() {
		DialogIntegerInput d = new DialogIntegerInput(user, "Discount amount?", "What is the discount?", 0, 100);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer i = d.getInputtedInteger();
		// A null result leaves the table and database unchanged.
		if (i != null) {
			for (ProductType pt : ProductType.getProductTypesActiveOnly().values()) {
				if (!pt.isSystemProductType()) {
					ProductTypeDiscount ptd = new ProductTypeDiscount(null, pt, 0, i);
					boolean exists = isProductTypeDiscountAlreadyInTable(ptd, false);
					if (!exists) {
						tableDiscounts.addRow(ptd);
					}
				}
			}
			save();
		}
	}

	protected void viewAssociatedAccounts() {
		// Passing true lets the level that other actions reject still be viewed.
		AccountLevel m = getSelectedAccountLevel(true);
		if (m != null) {
			int countAccounts = SmokeUtils.getDB().getAccountsAssociatedWithAccountLevelCount(m.getId());
			// fb starts at 0, the value of JOptionPane.YES_OPTION, so the accounts dialog opens
			// without asking for 100 accounts or fewer. At 101 or more the user must confirm.
			int fb = 0;
			if (countAccounts > 100) {
				fb = JOptionPane.showConfirmDialog(this, "<html>There are " + countAccounts + " accounts associated with this Account Level.<br><br>"
						+ "This could take a few moments.<br><br>Are you sure you want to load all of these accounts?</html>", "Are you sure?",
						JOptionPane.YES_NO_OPTION);
			}

			if (fb == JOptionPane.YES_OPTION) {
				DialogAccountsWithAccountLevel d = new DialogAccountsWithAccountLevel(user, m);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Remembers the selected level's id so loadTable can select it again under the new filter. If
	 * the filter hides it, row 0 is selected instead.
	 */
	protected void discountLevelActiveCheckBoxToggled() {
		Integer accountLevelIdToSelect = null;
		HBObject hbo = tableAccountLevels.getSelectedObject();
		if (hbo != null) {
			AccountLevel m = (AccountLevel) hbo;
			accountLevelIdToSelect = m.getId();
		}
		loadTable(accountLevelIdToSelect);
	}

	private AccountLevel getSelectedAccountLevel() {
		return getSelectedAccountLevel(false);
	}

	/**
	 * With allowReturnOfNoneAccountLevel false, a level whose makeBackgroundGray() is true is
	 * refused with a message and null is returned, so callers simply do nothing.
	 */
	private AccountLevel getSelectedAccountLevel(boolean allowReturnOfNoneAccountLevel) {
		AccountLevel m = null;

		HBObject hbo = tableAccountLevels.getSelectedObject();
		if (hbo != null) {
			m = (AccountLevel) hbo;

			if (!allowReturnOfNoneAccountLevel && m.makeBackgroundGray()) {
				JOptionPane.showMessageDialog(this, "Cannot edit this Account Level. It is a System Account Level.");
				m = null;
			}
		}

		return m;
	}

	/**
	 * Flips the active flag, saves it and redraws the row in place. The row stays visible under
	 * Active Only until the next loadTable.
	 */
	protected void discountLevelToggleActive() {
		AccountLevel m = getSelectedAccountLevel();
		if (m != null) {
			m.setActive(!m.isActive());
			m.updateOrInsert(db);
			tableAccountLevels.updateSelectedRow(m);
		}
	}

	/**
	 * The discount count comes from the right table, which holds the selected level's discounts
	 * that levelChanged loaded.
	 */
	protected void discountLevelRemove() {
		AccountLevel m = getSelectedAccountLevel();
		if (m != null) {
			// As in viewAssociatedAccounts, fb = 0 equals YES_OPTION, so a level with no accounts
			// and no discounts is deleted without a confirmation.
			int fb = 0;
			int countAccounts = SmokeUtils.getDB().getAccountsAssociatedWithAccountLevelCount(m.getId());
			int discounts = tableDiscounts.getModel().getRowCount();

			if (countAccounts > 0 || discounts > 0) {
				String s = "<html>There are " + countAccounts + " accounts and " + discounts + " discounts assigned to this Account Level.<br><br>"
						+ "Are you sure you want to delete it?<br><br>"
						+ "THIS CAN NOT BE UNDONE!</html>";
				fb = JOptionPane.showConfirmDialog(this, s, "Remove?", JOptionPane.YES_NO_OPTION);
			}

			if (fb == JOptionPane.YES_OPTION) {
				/*
				 * move associated accounts to level 1, then delete the level and its discounts
				 */
				db.executeUpdateOrDelete("update account set membershiplevel = 1 where membershiplevel = " + m.getId());
				db.deleteDiscountsForMembership(m.getId());
				db.deleteMembershipLevel(m.getId());
				// The cache is reloaded before the tables are rebuilt, and loadTable(null) then
				// selects the first row because the deleted level is gone.
				AccountLevels.reload();
				loadTable(null);
			}
		}
	}

	/**
	 * Renames the selected level. Cancelling returns null and a blank entry is ignored. The
	 * duplicate check excludes this level's own id, so saving the unchanged name is allowed.
	 */
	protected void discountLevelEdit() {
		AccountLevel m = getSelectedAccountLevel();
		if (m != null) {
			String input = JOptionPane.showInputDialog("What is the name for this new level?", m.getName());

			if (input != null) {
				input = input.trim();
				if (input.length() > 0) {
					if (AccountLevels.isNameDuplicate(input, m.getId())) {
						JOptionPane.showMessageDialog(this, "This name is already used. Please try again.");
					} else {
						m.setName(input);
						m.updateOrInsert(db);
						tableAccountLevels.updateSelectedRow(m);
					}
				}
			}
		}
	}

	/**
	 * Creates an active level with an empty discount map after the same null, blank and duplicate
	 * checks. The new level is saved and then appended to the end of the table without a reload.
	 */
	protected void discountLevelAdd() {
		String input = JOptionPane.showInputDialog("What is the name for this new level?");

		if (input != null) {
			input = input.trim();
			if (input.length() > 0) {
				if (AccountLevels.isNameDuplicate(input)) {
					JOptionPane.showMessageDialog(this, "This name is already used. Please try again.");
				} else {
					AccountLevel m = new AccountLevel(null, 100, input, new LinkedHashMap<String, ProductTypeDiscount>(), 0.0, 0.0, null, false, true);
					m.updateOrInsert(db);
					tableAccountLevels.addRow(m);
				}
			}
		}
	}

	/**
	 * Rebuilds both tables from the AccountLevels cache and selects the requested level by
	 * position. count is the row index of each level as it is added, so ids [1, 5, 7] with 7
	 * requested give index 2. A null or missing id leaves index 0.
	 */
	private void loadTable(Integer accountLevelIdToSelect) {
		loadingData = true;

		int indexToSelect = 0;
		int count = 0;

		tableAccountLevels.clear();
		tableDiscounts.clear();

		for (AccountLevel m : AccountLevels.getAccountLevels(chckbxActiveOnly.isSelected()).values()) {
			if (accountLevelIdToSelect != null) {
				if (m.getId().equals(accountLevelIdToSelect)) {
					indexToSelect = count;
				}
			}

			tableAccountLevels.addRow(m);
			count++;
		}

		// The flag is cleared before selectRow so the selection it fires reaches levelChanged and
		// loads the discounts.
		loadingData = false;

		Utils.selectRow(tableAccountLevels, indexToSelect);
	}

	/**
	 * Replaces the discount table with the given level's discounts and retitles the label. It is
	 * ignored while loadingData is set.
	 */
	protected void levelChanged(AccountLevel m) {
		if (!loadingData) {
			if (m != null) {
				tableDiscounts.clear();

				for (ProductTypeDiscount ptd : m.getDiscounts()) {
					tableDiscounts.addRow(ptd);
				}

				lblDiscounts.setText("Discounts for '" + m.getName() + "'");

				/*
				 * the id = 1 level cannot adjust discounts.
				 */
				boolean isSystemLevel = !m.getId().equals(1);
				// The flag is true for every id except 1, so these eight buttons are enabled on
				// every level but that one.
				btnAddDiscount.setEnabled(isSystemLevel);
				btnEditDiscount.setEnabled(isSystemLevel);
				btnRemoveDiscount.setEnabled(isSystemLevel);
				btnRemoveLevel.setEnabled(isSystemLevel);
				btnEditLevel.setEnabled(isSystemLevel);
				btnToggleActive.setEnabled(isSystemLevel);
				btnAddDiscountOnAllProductTypes.setEnabled(isSystemLevel);
				btnClearDiscounts.setEnabled(isSystemLevel);
			} else {
				JOptionPane.showMessageDialog(this, "Must select a row.");
			}
		}
	}

	/**
	 * Opens the discount editor with null to create a discount. A null result, meaning nothing was
	 * returned, adds nothing. A duplicate product type and unit type pair shows a message and is
	 * not saved.
	 */
	protected void discountAdd() {
		DialogSetupDiscountLevelsForAccountEdit d = new DialogSetupDiscountLevelsForAccountEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		ProductTypeDiscount ptd = d.getPTD();
		if (null != ptd) {
			boolean exists = isProductTypeDiscountAlreadyInTable(ptd, true);
			if (!exists) {
				tableDiscounts.addRow(ptd);
				save();
			}
		}
	}

	/**
	 * @return true if the table contains a discount for the same product type and unit type as the one you passed
	 */
	private boolean isProductTypeDiscountAlreadyInTable(ProductTypeDiscount ptd, boolean showMessage) {
		// Linear scan matching on product type id and unit type. The message uses the unit type as
		// an index into ProductTypeDiscount.UNIT_TYPES.
		boolean exists = false;
		for (int i = 0; i < tableDiscounts.getRowCount(); i++) {
			ProductTypeDiscount ptdInTable = (ProductTypeDiscount) tableDiscounts.getObject(i);

			if (ptdInTable.getProductType().getId().equals(ptd.getProductType().getId()) &&
				ptdInTable.getUnitType() == ptd.getUnitType()) {
				if (showMessage) {
					JOptionPane.showMessageDialog(this, "<html>A discount already exists for this discount level.<br><br>"
							+ "Product Type: " + ptd.getProductType().getName() + "<br>"
							+ "Unit Type: " + ProductTypeDiscount.UNIT_TYPES[ptd.getUnitType()] + "</html>");
				}
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Replaces the selected row with whatever the editor returns and saves. This path does not run
	 * the duplicate check.
	 */
	protected void discountEdit() {
		HBObject hbo = tableDiscounts.getSelectedObject();
		if (hbo != null) {
			ProductTypeDiscount ptd = (ProductTypeDiscount) hbo;
			DialogSetupDiscountLevelsForAccountEdit d = new DialogSetupDiscountLevelsForAccountEdit(user, ptd);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			ptd = d.getPTD();
			if (null != ptd) {
				tableDiscounts.updateSelectedRow(ptd);
				save();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void discountRemove() {
		HBObject hbo = tableDiscounts.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a discount.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this discount?", "Remove?",
					JOptionPane.YES_NO_OPTION);
			// The row is removed only after YES, and save() then persists the shortened list.
			if (fb == JOptionPane.YES_OPTION) {
				tableDiscounts.removeRowSelected();
				save();
			}
		}
	}

	/**
	 * Rebuilds the discount map from the table rows in display order, keyed by getKey(). A later
	 * row with the same key overwrites an earlier one. The map is written to the database and also
	 * set on the in-memory level, so selecting that level again shows the new discounts. If
	 * getSelectedAccountLevel refuses the level, only a message is shown.
	 */
	private void save() {
		AccountLevel al = getSelectedAccountLevel();
		if (al != null) {
			LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<>();
			for (int i = 0; i < tableDiscounts.getRowCount(); i++) {
				ProductTypeDiscount ptdInTable = (ProductTypeDiscount) tableDiscounts.getObject(i);
				discounts.put(ptdInTable.getKey(), ptdInTable);
			}

			db.saveDiscountsForAccountLevel(al.getId(), discounts);
			al.setDiscounts(discounts);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// The level branch sets the edit, remove and toggle buttons first. It then calls
		// levelChanged, which disables the same buttons and more for id 1, so its settings win for
		// that level.
		if (table.getMetaDataIndex() == AccountLevel.MDI_BASIC_ACTIVE) {
			if (selectedObject != null) {
				AccountLevel m = (AccountLevel) selectedObject;
				btnEditLevel.setEnabled(!m.makeBackgroundGray());
				btnRemoveLevel.setEnabled(!m.makeBackgroundGray());
				btnToggleActive.setEnabled(!m.makeBackgroundGray());
				btnViewAssociatedAccounts.setEnabled(true);
				levelChanged(m);
			}
		} else if (table.getMetaDataIndex() == ProductTypeDiscount.MDI_BASIC) {
			// Edit, remove, add-on-all and clear are enabled only while a discount row is
			// selected.
			btnEditDiscount.setEnabled(selectedObject != null);
			btnRemoveDiscount.setEnabled(selectedObject != null);
			btnAddDiscountOnAllProductTypes.setEnabled(selectedObject != null);
			btnClearDiscounts.setEnabled(selectedObject != null);
		}
	}

	/**
	 * Single and double clicks are not used by this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// This local handle hides the db field inside this method.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// These updates reset the level column before renumbering: null for active levels, 999 for
		// inactive ones and 0 for id 1.
		db.executeUpdateOrDelete("update membershiplevel set level = null where isactive = 1");
		db.executeUpdateOrDelete("update membershiplevel set level = 999 where isactive = 0");
		db.executeUpdateOrDelete("update membershiplevel set level = 0 where id = 1");

		Integer selectedAccountLevelId = null;
		// Passing true remembers the selected id even for a refused level, without showing a
		// message.
		AccountLevel selectedAccountLevel = getSelectedAccountLevel(true);
		if (selectedAccountLevel != null)
			selectedAccountLevelId = selectedAccountLevel.getId();

		// Numbers levels in their new table order starting at 1, skipping id 1. Rows [1, 7, 5]
		// give level 7 order 1 and level 5 order 2. Each level is saved one at a time.
		int level = 1;
		for (HBObject hbo : tableAccountLevels.getObjects()) {
			AccountLevel m = (AccountLevel) hbo;
			if (!m.getId().equals(1)) {	// skip the none level
				LOGGER.info(level + " -> " + m);
				m.setDisplayOrder(level++);
				m.updateOrInsert(db);
			}
		}

		// Reloading the cache and then the table shows the saved order and keeps the same level
		// selected.
		AccountLevels.reload();
		loadTable(selectedAccountLevelId);
	}
}
