/*
 * Provides a Swing dialog for managing membership discount levels and the product type discounts
 * attached to each level. The left table lists levels, optionally limited to active ones, and the
 * right table shows the discounts of whichever level is selected. Selection events from both
 * tables arrive through the CallbackHBTable callback and enable buttons or reload the discount
 * table. Every discount change is applied to the table first; save() then rebuilds the level's
 * discount map from the table rows and writes it to the database. Level changes are written to the
 * database directly, and removal or reordering refreshes the cached MembershipLevels before
 * reloading the table.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.customers.MembershipLevels;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountsWithMembershipLevel;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog is the callback for both tables, so every handler checks which table fired by
 * comparing its metadata index.
 */
@SuppressWarnings("serial")
public class DialogSetupDiscountLevelsForAccounts extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * The panel uses a null layout, so each component added to it needs explicit bounds to appear.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Set while loadTable rebuilds the tables, so selection events fired by clearing and refilling
	 * rows do not make levelChanged reload discounts or warn about a missing row.
	 */
	private boolean loadingData = false;
	private HBTable tableDiscounts;
	private HBTable tableMemberships;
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
	private DatabaseAccessLocal db;

	/**
	 * Builds the absolute-positioned layout, wires each button to its handler, and enables drag
	 * and drop on the level table so that reordering reaches
	 * doSomethingWhenDragAndDropIsCompletedOnTable. It ends by loading the levels with no
	 * preferred id, so the first row is selected.
	 */
	public DialogSetupDiscountLevelsForAccounts(HBUser user)
	{
		super(user);

		this.db = SmokeUtils.getDB();

		setTitle("Discount Levels");
		setBounds(100, 100, 1428, 686);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1234, 532, 169, 104);
		contentPanel.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(740, 72, 484, 564);
		contentPanel.add(scrollPane);

		tableDiscounts = new HBTable(ProductTypeDiscount.getMetaData(user, this, ProductTypeDiscount.MDI_BASIC));
		scrollPane.setViewportView(tableDiscounts);

		btnEditDiscount = new HBButton("<html><center>Edit<br>Discount</html>");
		btnEditDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEditDiscount.setBounds(1234, 272, 169, 74);
		contentPanel.add(btnEditDiscount);
		btnEditDiscount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				discountEdit();
			}
		});
		btnEditDiscount.setActionCommand("OK");

		btnAddDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddDiscount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				discountAdd();
			}
		});
		btnAddDiscount.setActionCommand("OK");
		btnAddDiscount.setBounds(1234, 72, 169, 74);

		contentPanel.add(btnAddDiscount);
		btnRemoveDiscount.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRemoveDiscount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				discountRemove();
			}
		});
		btnRemoveDiscount.setActionCommand("OK");
		btnRemoveDiscount.setBounds(1234, 357, 169, 74);
		contentPanel.add(btnRemoveDiscount);

		JScrollPane scrollPane_1 = new JScrollPane();

		HBTableMetaData data = Membership.getMetaData(user, this, Membership.MDI_BASIC_ACTIVE);
		data.setDragAndDropEnabled(true);
		tableMemberships = new HBTable(data);
		scrollPane_1.setViewportView(tableMemberships);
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
			public void actionPerformed(ActionEvent e) {
				discountLevelRemove();
			}
		});
		btnRemoveLevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnRemoveLevel.setActionCommand("OK");
		btnRemoveLevel.setBounds(514, 121, 169, 68);
		contentPanel.add(btnRemoveLevel);

		btnEditLevel.addActionListener(new ActionListener() {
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
			public void actionPerformed(ActionEvent e) {
				discountLevelAdd();
			}
		});
		btnaddlevel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnaddlevel.setActionCommand("OK");
		btnaddlevel.setBounds(514, 42, 169, 68);
		contentPanel.add(btnaddlevel);

		btnToggleActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				discountLevelToggleActive();
			}
		});
		btnToggleActive.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnToggleActive.setActionCommand("OK");
		btnToggleActive.setBounds(514, 317, 169, 68);
		contentPanel.add(btnToggleActive);

		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				discountLevelActiveCheckBoxToggled();
			}
		});
		// Selected before the first loadTable call, so the dialog opens showing active levels
		// only.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		chckbxActiveOnly.setBounds(378, 12, 126, 27);
		contentPanel.add(chckbxActiveOnly);

		btnViewAssociatedAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAssociatedAccounts();
			}
		});
		btnViewAssociatedAccounts.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnViewAssociatedAccounts.setActionCommand("OK");
		btnViewAssociatedAccounts.setBounds(514, 482, 169, 104);
		contentPanel.add(btnViewAssociatedAccounts);

		btnAddDiscountOnAllProductTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addDiscountForAllProductTypes();
			}
		});
		btnAddDiscountOnAllProductTypes.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAddDiscountOnAllProductTypes.setActionCommand("OK");
		btnAddDiscountOnAllProductTypes.setBounds(1234, 157, 169, 104);
		contentPanel.add(btnAddDiscountOnAllProductTypes);

		btnClearDiscounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearDiscounts();
			}
		});
		btnClearDiscounts.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClearDiscounts.setActionCommand("OK");
		btnClearDiscounts.setBounds(1234, 442, 169, 74);
		contentPanel.add(btnClearDiscounts);

		HBLabel lbldragDrop = new HBLabel("<html>Drag & Drop Discount Levels to adjust the order they appear in this list and other areas of the system.");
		lbldragDrop.setFontSize(18);
		lbldragDrop.setBounds(20, 592, 484, 44);
		contentPanel.add(lbldragDrop);

		// Runs only after every component exists, because loading selects a row and that selection
		// updates buttons and labels created above.
		loadTable(null);
	}

	/**
	 * Clearing the table and then saving writes an empty discount map for the selected level, so
	 * the removal is persisted and not just shown.
	 */
	protected void clearDiscounts()
	{
		int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to clear all the discounts for this Discount Level?", "Remove?", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION)
		{
			tableDiscounts.clear();
			save();
		}
	}

	/**
	 * Adds one discount of the entered amount to every active product type that is not a system
	 * product type, then saves once after the loop. A product type that already has a matching row
	 * is skipped silently because showMessage is false, so running this twice does not create
	 * duplicates, and existing amounts are left unchanged. A null input ends the method without
	 * changes.
	 */
	protected void addDiscountForAllProductTypes()
	{
		DialogIntegerInput dialog = new DialogIntegerInput(user, "Discount amount?", "What is the discount?", 0, 100);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		Integer discountAmount = dialog.getInputtedInteger();
		if (discountAmount != null)
		{
			for (ProductType pt : ProductType.getProductTypesActiveOnly().values())
			{
				if (!pt.isSystemProductType())
				{
					ProductTypeDiscount ptd = new ProductTypeDiscount(null, pt, 0, discountAmount);
					boolean exists = isProductTypeDiscountAlreadyInTable(ptd, false);
					if (!exists)
					{
						tableDiscounts.addRow(ptd);
					}
				}
			}
			save();
		}
	}

	/**
	 * Passes true so the protected system level can still be inspected. The confirmation appears
	 * only above 100 accounts: 100 accounts opens directly, while 101 asks first.
	 */
	protected void viewAssociatedAccounts()
	{
		Membership m = getSelectedMembership(true);
		if (m != null)
		{
			int countAccounts = SmokeUtils.getDB().getAccountsAssociatedWithMembershipLevelCount(m.getId());
			int answer = JOptionPane.YES_OPTION;
			if (countAccounts > 100)
			{
				answer = JOptionPane.showConfirmDialog(this, "<html>There are " + countAccounts
						+ " accounts associated with this membership.<br><br>This could take a few moments.<br><br>Are you sure you want to load all of these accounts?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
			}
			if (answer == JOptionPane.YES_OPTION)
			{
				DialogAccountsWithMembershipLevel dialog = new DialogAccountsWithMembershipLevel(user, m);
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
			}
		}
	}

	/**
	 * Remembers the selected level's id before reloading so the same level stays selected after
	 * the filter changes. If that level is now filtered out, loadTable falls back to the first
	 * row.
	 */
	protected void discountLevelActiveCheckBoxToggled()
	{
		Integer membershipIdToSelect = null;
		HBObject hbo = tableMemberships.getSelectedObject();
		if (hbo != null)
		{
			Membership m = (Membership) hbo;
			membershipIdToSelect = m.getId();
		}
		loadTable(membershipIdToSelect);
	}

	/**
	 * Refuses protected levels; used by every action that modifies a level or its discounts.
	 */
	private Membership getSelectedMembership()
	{
		return getSelectedMembership(false);
	}

	/**
	 * Returns null without a message when nothing is selected. When a level is flagged by
	 * makeBackgroundGray and allowReturnOfNoneMembership is false, it shows a warning and also
	 * returns null, so callers only need a null check.
	 */
	private Membership getSelectedMembership(boolean allowReturnOfNoneMembership)
	{
		Membership m = null;
		HBObject hbo = tableMemberships.getSelectedObject();
		if (hbo != null)
		{
			m = (Membership) hbo;
			if (!allowReturnOfNoneMembership && m.makeBackgroundGray())
			{
				JOptionPane.showMessageDialog(this, "Cannot edit this membership. It is a system level membership.");
				m = null;
			}
		}
		return m;
	}

	/**
	 * The row is updated in place and not reloaded, so with Active Only checked a level that has
	 * just become inactive stays visible until the next loadTable.
	 */
	protected void discountLevelToggleActive()
	{
		Membership m = getSelectedMembership();
		if (m != null)
		{
			m.setActive(!m.isActive());
			m.updateOrInsert(db);
			tableMemberships.updateSelectedRow(m);
		}
	}

	/**
	 * Confirmation is requested only when the level still has accounts or discounts; an empty
	 * level is deleted immediately.
	 */
	protected void discountLevelRemove()
	{
		Membership m = getSelectedMembership();
		if (m != null)
		{
			int answer = JOptionPane.YES_OPTION;
			int countAccounts = SmokeUtils.getDB().getAccountsAssociatedWithMembershipLevelCount(m.getId());
			// The discount table always shows the selected level's discounts, so its row count is
			// that level's discount count.
			int discounts = tableDiscounts.getModel().getRowCount();
			if (countAccounts > 0 || discounts > 0)
			{
				String message = "<html>There are " + countAccounts + " accounts and " + discounts + " discounts assigned to this membership level.<br><br>Are you sure you want to delete it?<br><br>THIS CAN NOT BE UNDONE!</html>";
				answer = JOptionPane.showConfirmDialog(this, message, "Remove?", JOptionPane.YES_NO_OPTION);
			}
			if (answer == JOptionPane.YES_OPTION)
			{
				// Accounts are moved to level 1 before the level is deleted, so no account is left
				// referring to a level id that no longer exists.
				db.executeUpdateOrDelete("update account set membershiplevel = 1 where membershiplevel = " + m.getId());
				db.deleteDiscountsForMembership(m.getId());
				db.deleteMembershipLevel(m.getId());
				// The cache is reloaded before loadTable, because loadTable reads its rows from
				// MembershipLevels.
				MembershipLevels.reload();
				loadTable(null);
			}
		}
	}

	/**
	 * A cancelled prompt gives null and a blank name trims to length 0; both leave the level
	 * unchanged. The duplicate check receives the level's own id along with the new name.
	 */
	protected void discountLevelEdit()
	{
		Membership m = getSelectedMembership();
		if (m != null)
		{
			String input = JOptionPane.showInputDialog("What is the name for this new level?", m.getName());
			if (input != null)
			{
				input = input.trim();

				if (input.length() > 0)
				{
					if (MembershipLevels.isNameDuplicate(input, m.getId()))
					{
						JOptionPane.showMessageDialog(this, "This name is already used. Please try again.");
					}
					else
					{
						m.setName(input);
						m.updateOrInsert(db);
						tableMemberships.updateSelectedRow(m);
					}
				}
			}
		}
	}

	/**
	 * The new level is stored first and then appended to the table, without reloading the table or
	 * the MembershipLevels cache.
	 */
	protected void discountLevelAdd()
	{
		String input = JOptionPane.showInputDialog("What is the name for this new level?");
		if (input != null)
		{
			input = input.trim();

			if (input.length() > 0)
			{
				if (MembershipLevels.isNameDuplicate(input))
				{
					JOptionPane.showMessageDialog(this, "This name is already used. Please try again.");
				}
				else
				{
					Membership m = new Membership(null, 100, input, new LinkedHashMap<String, ProductTypeDiscount>(), 0.0, 0.0, null, false, true);
					m.updateOrInsert(db);
					tableMemberships.addRow(m);
				}
			}
		}
	}

	/**
	 * Rebuilds both tables from MembershipLevels using the Active Only filter. indexToSelect
	 * counts rows as they are added, so when the levels with ids 1, 5 and 3 are loaded in that
	 * order and membershipIdToSelect is 3, row 2 is selected. An id that is null or not present
	 * leaves index 0.
	 */
	private void loadTable(Integer membershipIdToSelect)
	{
		loadingData = true;

		int indexToSelect = 0;
		int count = 0;

		tableMemberships.clear();
		tableDiscounts.clear();

		for (Membership m : MembershipLevels.getMemberships(chckbxActiveOnly.isSelected()).values())
		{
			if (membershipIdToSelect != null && m.getId().equals(membershipIdToSelect))
			{
				indexToSelect = count;
			}
			tableMemberships.addRow(m);
			count++;
		}

		// Cleared before selecting the row, so the selection made by Utils.selectRow reaches
		// levelChanged and fills the discount table.
		loadingData = false;
		Utils.selectRow(tableMemberships, indexToSelect);
	}

	/**
	 * Replaces the discount rows with the level's own discounts and retitles the label. Although
	 * the variable is named isSystemLevel, it is true for every id except 1, so all modifying
	 * buttons are disabled only for level 1.
	 */
	protected void levelChanged(Membership m)
	{
		if (!loadingData)
		{
			if (m != null)
			{
				tableDiscounts.clear();
				for (ProductTypeDiscount ptd : m.getDiscounts())
				{
					tableDiscounts.addRow(ptd);
				}

				lblDiscounts.setText("Discounts for '" + m.getName() + "'");
				
				boolean isSystemLevel = !m.getId().equals(1);
				
				btnAddDiscount.setEnabled(isSystemLevel);
				btnEditDiscount.setEnabled(isSystemLevel);
				btnRemoveDiscount.setEnabled(isSystemLevel);
				btnRemoveLevel.setEnabled(isSystemLevel);
				btnEditLevel.setEnabled(isSystemLevel);
				btnToggleActive.setEnabled(isSystemLevel);
				btnAddDiscountOnAllProductTypes.setEnabled(isSystemLevel);
				btnClearDiscounts.setEnabled(isSystemLevel);
				
			}
			else
			{
				JOptionPane.showMessageDialog(this, "Must select a row.");
			}
		}
	}

	/**
	 * Opens the editor with null to create a new discount; a null result means nothing was
	 * entered. A duplicate product type and unit type pair is reported to the user and not added.
	 */
	protected void discountAdd()
	{
		DialogSetupDiscountLevelsForAccountEdit dialog = new DialogSetupDiscountLevelsForAccountEdit(user, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		ProductTypeDiscount ptd = dialog.getPTD();

		if (null != ptd)
		{
			boolean exists = isProductTypeDiscountAlreadyInTable(ptd, true);
			if (!exists)
			{
				tableDiscounts.addRow(ptd);
				save();
			}
		}
	}

	/**
	 * Two discounts match when both product type id and unit type are equal. For example, a row
	 * for product type 4 with unit type 0 does not block a new discount for product type 4 with
	 * unit type 1. The first match stops the scan.
	 */
	private boolean isProductTypeDiscountAlreadyInTable(ProductTypeDiscount ptd, boolean showMessage)
	{
		boolean exists = false;
		for (int i = 0; i < tableDiscounts.getRowCount(); i++)
		{
			ProductTypeDiscount ptdInTable = (ProductTypeDiscount) tableDiscounts.getObject(i);
			if (ptdInTable.getProductType().getId().equals(ptd.getProductType().getId()) && ptdInTable.getUnitType() == ptd.getUnitType())
			{
				if (showMessage)
				{
					// UNIT_TYPES is indexed by the unit type value to show its label.
					JOptionPane.showMessageDialog(this, "<html>A discount already exists for this discount level." + "<br><br>Product Type: " + ptd.getProductType().getName() + "<br>Unit Type: " + ProductTypeDiscount.UNIT_TYPES[ptd.getUnitType()] + "</html>");
				}
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * The edited discount replaces the selected row without the duplicate check used when adding,
	 * so an edit can produce the same product type and unit type pair as another row.
	 */
	protected void discountEdit()
	{
		HBObject hbo = tableDiscounts.getSelectedObject();
		if (hbo != null)
		{
			ProductTypeDiscount ptd = (ProductTypeDiscount) hbo;
			DialogSetupDiscountLevelsForAccountEdit dialog = new DialogSetupDiscountLevelsForAccountEdit(user, ptd);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);

			ptd = dialog.getPTD();

			if (null != ptd)
			{
				tableDiscounts.updateSelectedRow(ptd);
				save();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Only the selected row is removed; the remaining rows are saved as the level's complete
	 * discount set.
	 */
	protected void discountRemove()
	{
		HBObject hbo = tableDiscounts.getSelectedObject();
		if (hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a discount.");
		}
		else
		{
			int answer = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this discount?", "Remove?", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION)
			{
				tableDiscounts.removeRowSelected();
				save();
			}
		}
	}

	/**
	 * Rebuilds the level's discount map from the table rows in display order, keyed by getKey. If
	 * two rows share a key, the later row replaces the earlier one. The map is written to the
	 * database and also set on the Membership object, so switching away and back shows the saved
	 * discounts without a reload. Nothing is saved if getSelectedMembership returns null.
	 */
	private void save()
	{
		Membership m = getSelectedMembership();
		if (m != null)
		{
			LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
			for (int i = 0; i < tableDiscounts.getRowCount(); i++)
			{
				ProductTypeDiscount ptdInTable = (ProductTypeDiscount) tableDiscounts.getObject(i);
				discounts.put(ptdInTable.getKey(), ptdInTable);
			}

			db.saveDiscountsForMembership(m.getId(), discounts);
			m.setDiscounts(discounts);
		}
		else
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// A null selection on the level table changes neither the buttons nor the discounts, so
		// the previous level's state remains on screen.
		if (table.getMetaDataIndex() == Membership.MDI_BASIC_ACTIVE)
		{
			if (selectedObject != null)
			{
				Membership m = (Membership) selectedObject;
				// Only levels flagged by makeBackgroundGray lose the edit, remove and toggle
				// actions; viewing accounts is always allowed.
				btnEditLevel.setEnabled(!m.makeBackgroundGray());
				btnRemoveLevel.setEnabled(!m.makeBackgroundGray());
				btnToggleActive.setEnabled(!m.makeBackgroundGray());
				btnViewAssociatedAccounts.setEnabled(true);
				levelChanged(m);
			}
		}
		else if (table.getMetaDataIndex() == ProductTypeDiscount.MDI_BASIC)
		{
			// These four buttons follow the discount row selection, which overrides the state set
			// by levelChanged for the add-all and clear buttons.
			btnEditDiscount.setEnabled(selectedObject != null);
			btnRemoveDiscount.setEnabled(selectedObject != null);
			btnAddDiscountOnAllProductTypes.setEnabled(selectedObject != null);
			btnClearDiscounts.setEnabled(selectedObject != null);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		// Reset all levels, then renumber the memberships in the table's current order
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// Active levels are reset to null and inactive ones to 999 before renumbering, so rows the
		// loop does not reach do not keep outdated positions.
		db.executeUpdateOrDelete("update membershiplevel set level = null where isactive = 1");
		db.executeUpdateOrDelete("update membershiplevel set level = 999 where isactive = 0");
		// Level 1 is pinned to 0 and skipped in the loop, so it always sorts ahead of every
		// numbered level.
		db.executeUpdateOrDelete("update membershiplevel set level = 0 where id = 1");

		Integer selectedMembershipId = null;
		// The selected id is captured before the reload so the same level stays selected
		// afterwards.
		Membership selectedMembership = getSelectedMembership(true);
		if (selectedMembership != null)
		{
			selectedMembershipId = selectedMembership.getId();
		}

		// Numbers every other row from 1 upward in the table's current order; for example, rows
		// for ids 1, 5 and 3 give id 5 the value 1 and id 3 the value 2. When Active Only is
		// cleared, inactive rows are in the table too and are numbered along with the active ones.
		int level = 1;
		for (HBObject hbo : tableMemberships.getObjects())
		{
			Membership m = (Membership) hbo;
			if (!m.getId().equals(1))
			{
				LOGGER.info(level + " -> " + m);
				m.setDisplayOrder(level++);
				m.updateOrInsert(db);
			}
		}

		// The cache must reflect the new order before loadTable reads from it.
		MembershipLevels.reload();
		
		loadTable(selectedMembershipId);
	}
}
