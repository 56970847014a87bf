/*
 * Shows the stored discounts in a read-only table, filtered by the Active Only check box, and lets
 * the user add, edit or remove one. load clears the table model and refills it from the local
 * database. Toggling the check box, removing a promotion and returning from an editor each end in
 * load, so the table follows the database after every change. Adding first asks for a type in a
 * chooser dialog and builds a new Discount of that type. Editing takes the selected row's
 * Discount, and openEditor picks one of four editor dialogs by the discount's type.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.discount;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountFlatDiscount;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBrandBuyXGetX;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBuySpecificGetSpecificCigars;
import com.solvitor.smoke.pos.gui.dialogs.transaction.discount.types.DialogDiscountsBuySpecificGetSpecificSameCigars;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the promotions (discounts applied automatically by their rules) and opens the editor of
 * each one's type to add or change it.
 */
public class DialogPromotions extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -6201684416823359377L;

	/**
	 * The panel uses a null layout, so every child below is placed only by its absolute setBounds
	 * rectangle.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");
	/**
	 * getSelectedDiscount casts column 0 to Discount, so the row arrays built by getV must hold
	 * the Discount object itself in that first column.
	 */
	private DefaultTableModel model = new DefaultTableModel(new Object[][] {},
			new String[] { "Id", "Name", "Type", "Start Time", "End Time", "Days", "Value 1", "Value 2", "Value 3", "Active" }) {
		private static final long serialVersionUID = 1L;

		// No cell is editable, so a double click selects the row and reaches the mouse listener
		// instead of starting an in-cell edit.
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable table = new JTable(model);

	public DialogPromotions(HBUser user) {
		super(user);
		setTitle("Promotions");
		setBounds(100, 100, 1200, 640);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		// The list opens showing active promotions only; the load call at the end of the
		// constructor reads this state.
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		chckbxActiveOnly.setBounds(20, 15, 200, 30);
		contentPanel.add(chckbxActiveOnly);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFont(HBLNFSettings.FONT_TABLE_SMALL);
		table.setRowHeight(28);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click opens the same editor as the * button; a single click only
				// selects the row.
				if (e.getClickCount() == 2) {
					promotionEdit();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBounds(20, 55, 1010, 530);
		contentPanel.add(scrollPane);

		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				promotionAdd();
			}
		});
		btnAdd.setBounds(1045, 55, 130, 70);
		contentPanel.add(btnAdd);

		HBButton btnEdit = new HBButton("*");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				promotionEdit();
			}
		});
		btnEdit.setBounds(1045, 135, 130, 70);
		contentPanel.add(btnEdit);

		HBButton btnRemove = new HBButton("-");
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				promotionRemove();
			}
		});
		btnRemove.setBounds(1045, 215, 130, 70);
		contentPanel.add(btnRemove);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1045, 515, 130, 70);
		contentPanel.add(btnClose);

		// The table is filled once, after all components exist.
		load();
	}

	private void load() {
		// Rows are cleared first; otherwise each reload would append a second copy of every
		// promotion.
		model.setRowCount(0);
		// Rows follow the iteration order of the map the database returns.
		for (Discount d : db.discountsGet(chckbxActiveOnly.isSelected()).values()) {
			model.addRow(d.getV(Discount.MDI_BASIC));
		}
	}

	private Discount getSelectedDiscount() {
		int row = table.getSelectedRow();
		// A selected row of -1 gives null. Otherwise the view index is converted to a model index,
		// so the right Discount is read even if the table is sorted.
		return row < 0 ? null : (Discount) model.getValueAt(table.convertRowIndexToModel(row), 0);
	}

	protected void promotionAdd() {
		DialogChooseDiscountType d = new DialogChooseDiscountType(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null type means the chooser closed without a choice, and no editor opens.
		String type = d.getDiscountType();
		if (type != null) {
			openEditor(new Discount(type));
		}
	}

	protected void promotionEdit() {
		Discount discount = getSelectedDiscount();
		if (discount == null) {
			JOptionPane.showMessageDialog(this, "Must select a promotion.");
		} else {
			openEditor(discount);
		}
	}

	protected void promotionRemove() {
		Discount discount = getSelectedDiscount();
		if (discount == null) {
			JOptionPane.showMessageDialog(this, "Must select a promotion.");
		} else if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove '" + discount.getName() + "'?", "Remove?",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// The promotion is deleted by its id, and then the list is reloaded so its row
			// disappears.
			db.discountDelete(discount.getId());
			load();
		}
	}

	/**
	 * Opens the editor of the promotion's type, which saves it; the list is then reloaded.
	 */
	private void openEditor(Discount discount) {
		// The editor stays null for any type other than the four matched below, and that case ends
		// in the message instead of a dialog.
		SMoKEDialogWithEscape editor = null;
		String type = discount.getType();
		if (Discount.DISCOUNT_TYPE_BUY_X_GET_X_BY_BRAND.equals(type)) {
			editor = new DialogDiscountsBrandBuyXGetX(user, discount);
		} else if (Discount.DISCOUNT_TYPE_BUY_SPECIFIC_CIGARS_X_GET_SPECIFIC_CIGARS_X.equals(type)) {
			editor = new DialogDiscountsBuySpecificGetSpecificCigars(user, discount);
		} else if (Discount.DISCOUNT_TYPE_BUY_SPECIFIC_CIGARS_X_GET_SAME_SPECIFIC_CIGARS_X.equals(type)) {
			editor = new DialogDiscountsBuySpecificGetSpecificSameCigars(user, discount);
		} else if (Discount.DISCOUNT_TYPE_PERCENT_IF.equals(type)) {
			// Promotions of the percent-if type are edited in the flat discount dialog.
			editor = new DialogDiscountFlatDiscount(user, discount);
		}
		if (editor == null) {
			JOptionPane.showMessageDialog(this, "There is no editor for promotions of type " + type + ".");
		} else {
			editor.setLocationRelativeTo(this);
			editor.setVisible(true);
			// The list is reloaded after setVisible returns, so whatever the editor saved shows
			// up. This step is skipped when no editor exists for the type.
			load();
		}
	}
}
