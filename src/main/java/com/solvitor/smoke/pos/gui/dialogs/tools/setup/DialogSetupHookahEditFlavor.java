/*
 * Shows one hookah flavor for editing. Brand and flavor are display-only, the active flag can be
 * toggled, and the upcharge item can be changed. The constructor builds the widgets and then fills
 * them from the flavor it was given. Choosing an upcharge item writes the item id straight onto
 * that flavor object. Save copies the active checkbox onto the flavor and hides the dialog, while
 * Cancel drops the reference. After the modal dialog closes, the caller reads getHookahFlavor,
 * where null means cancelled, and saves the result itself; this class does no database write.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogSetupHookahEditFlavor extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -8736366151347911516L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private Integer lastBrand = null;
	private JTextField txtFlavor;
	private JTextField txtBrand;
	private JTextField txtUpchargeItem;
	private JTextField txtUpchargeAmount;
	/**
	 * This is the caller's own object, not a copy held here, so upcharge changes land on it at
	 * once. Cancel only nulls this field and does not undo them.
	 */
	private HookahFlavor hookahFlavor = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBCheckBox cbActive = new HBCheckBox("");

	/**
	 * buildGUI must run before setupGUI, because setupGUI writes into the text fields and checkbox
	 * that buildGUI creates; the reverse order would hit null fields.
	 */
	public DialogSetupHookahEditFlavor(HBUser user, HookahFlavor hookahFlavor) {
		super(user);
		this.hookahFlavor = hookahFlavor;
		buildGUI();
		setupGUI();
	}

	/**
	 * Fills the widgets from the flavor. The upcharge fields are filled only when the flavor has
	 * an upcharge item id; otherwise they stay empty.
	 */
	private void setupGUI() {
		txtBrand.setText(hookahFlavor.getBrand());
		txtFlavor.setText(hookahFlavor.getFlavor());
		cbActive.setSelected(hookahFlavor.isActive());
		Integer upchargeItemId = hookahFlavor.getUpchargeItemId();
		if (upchargeItemId != null) {
			HBItem item = db.itemGetFromId(upchargeItemId);
			if (item != null) {
				txtUpchargeItem.setText(item.getName());
				// The amount shown is the item's master SKU retail price per item, passed through
				// the shared currency formatter.
				txtUpchargeAmount.setText(Constants.CURRENCY.format(item.getMasterSku().getRetailPerItem()));
			} else {
				// The stored id points at no item, so it is reset to none. That change sits only on
				// the in-memory flavor and is saved only if the caller persists it after Save.
				JOptionPane.showMessageDialog(this, "Could not load the upcharge item. Please reset!");
				hookahFlavor.setUpchargeItemId(null);
			}
		}
	}

	/**
	 * The content panel has no layout manager, so every component is placed by its absolute
	 * bounds. Moving one means editing its setBounds values.
	 */
	private void buildGUI() {
		setTitle("Hookah Flavor Setup");
		setBounds(1, 1, 642, 388);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				canceled();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(493, 282, 130, 60);
		contentPanel.add(btnClose);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(353, 282, 130, 60);
		contentPanel.add(btnSave);

		HBLabel lblHookahBrand = new HBLabel("Hookah Flavor");
		lblHookahBrand.setVerticalAlignment(SwingConstants.TOP);
		lblHookahBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHookahBrand.setBounds(12, 71, 103, 23);
		contentPanel.add(lblHookahBrand);

		txtFlavor = new JTextField();
		// Brand and flavor come from the linked item and can't be typed over here. Only the active
		// flag and the upcharge item are editable.
		txtFlavor.setEditable(false);
		txtFlavor.setBounds(125, 68, 498, 50);
		contentPanel.add(txtFlavor);
		txtFlavor.setColumns(10);

		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(69, 130, 46, 14);
		contentPanel.add(lblActive);

		cbActive.setBounds(121, 125, 28, 23);
		contentPanel.add(cbActive);

		HBLabel lblHookahBrand_1 = new HBLabel("Hookah Brand");
		lblHookahBrand_1.setVerticalAlignment(SwingConstants.TOP);
		lblHookahBrand_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHookahBrand_1.setBounds(10, 14, 103, 23);
		contentPanel.add(lblHookahBrand_1);

		txtBrand = new JTextField();
		txtBrand.setEditable(false);
		txtBrand.setText((String) null);
		txtBrand.setColumns(10);
		txtBrand.setBounds(125, 11, 498, 50);
		contentPanel.add(txtBrand);
		
		txtUpchargeItem = new JTextField();
		txtUpchargeItem.setEditable(false);
		txtUpchargeItem.setText((String) null);
		txtUpchargeItem.setColumns(10);
		txtUpchargeItem.setBounds(125, 155, 498, 50);
		contentPanel.add(txtUpchargeItem);
		
		HBLabel lblUpchargeItem = new HBLabel("Upcharge Item");
		lblUpchargeItem.setVerticalAlignment(SwingConstants.TOP);
		lblUpchargeItem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpchargeItem.setBounds(12, 155, 103, 23);
		contentPanel.add(lblUpchargeItem);
		
		HBLabel lblUpchargeAmount = new HBLabel(true, true, "Upcharge Amount");
		lblUpchargeAmount.setVerticalAlignment(SwingConstants.TOP);
		lblUpchargeAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUpchargeAmount.setBounds(12, 217, 103, 47);
		contentPanel.add(lblUpchargeAmount);
		
		txtUpchargeAmount = new JTextField();
		txtUpchargeAmount.setEditable(false);
		txtUpchargeAmount.setText((String) null);
		txtUpchargeAmount.setColumns(10);
		txtUpchargeAmount.setBounds(125, 214, 121, 50);
		contentPanel.add(txtUpchargeAmount);
		
		HBButton btnchangeupcharge = new HBButton("<html><center>Change<br>Upcharge</html>\r\n");
		btnchangeupcharge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeUpchargeItem();
			}
		});
		btnchangeupcharge.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnchangeupcharge.setBounds(125, 282, 130, 60);
		contentPanel.add(btnchangeupcharge);
	}

	/**
	 * Nulling the field is how the caller learns of a cancel. Any upcharge id already set by
	 * changeUpchargeItem stays on the caller's object in memory.
	 */
	protected void canceled() {
		hookahFlavor = null;
		setVisible(false);
	}

	/**
	 * Opens the item finder modally and reads the picked item once it closes. A pick replaces the
	 * upcharge id, name and formatted price.
	 */
	protected void changeUpchargeItem() {
		DialogFindItem d2 = new DialogFindItem(user, 1, lastBrand, 1);
		d2.setLocationRelativeTo(this);
		d2.setVisible(true);
		HBItem upchargeItem = d2.getItem();
		if(upchargeItem != null){
			hookahFlavor.setUpchargeItemId(upchargeItem.getId());
			txtUpchargeItem.setText(upchargeItem.getName());
			txtUpchargeAmount.setText(Constants.CURRENCY.format(upchargeItem.getMasterSku().getRetailPerItem()));
		} else {
			hookahFlavor.setUpchargeItemId(null);
			txtUpchargeItem.setText("");
			txtUpchargeAmount.setText("$0.00");
		}	
	}

	/**
	 * Only the active flag is copied at this point; the upcharge id was already set when it was
	 * chosen. Hiding the modal dialog returns control to the caller, which persists the flavor.
	 */
	protected void save() {
		hookahFlavor.setActive(cbActive.isSelected());
		setVisible(false);
	}

	/**
	 * Returns null after Cancel; after Save it returns the same object passed to the constructor.
	 */
	public HookahFlavor getHookahFlavor() {
		return hookahFlavor;
	}
}
