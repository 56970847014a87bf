/*
 * Edits a support plan in a Swing dialog. The constructor takes an existing plan, or builds a
 * blank one tied to the given module, and fills the name, description, two choice lists, active
 * flag and an item table from it. When the plan already has an id, its stored items are loaded
 * into the table. Rows added with the plus button stay only in the table until Save, which checks
 * the form, copies every field and every table row back into the same plan object and writes it
 * with updateOrInsert before closing. The Close button clears the plan and module references, so a
 * caller reading getSupportPlan afterwards gets the saved plan after Save and null after Close.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.hellasbae.systemmanager.data.invoice.InvoiceItem;
import com.solvitor.modules.Module;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSolvitorBAESupportPlanEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4082653081982050887L;

	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Database handle fetched once per dialog; it loads the plan's stored items and is passed to
	 * updateOrInsert on save.
	 */
	private DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();
	private Module m = null;
	
	/**
	 * The plan being edited: save mutates this same instance, getSupportPlan hands it back, and
	 * close sets it to null.
	 */
	private HBSupportPlan sp = null;
	
	private HBPanel contentPane;

	private JComboBox<String> cboBillingFrequency = new JComboBox<>();
	private JComboBox<String> cboWhenToCreate = new JComboBox<>();
	private HBCheckBox cbActive = new HBCheckBox("");
	private JTextArea txtDescription = new JTextArea();
	private HBTable tableSupportPlanInvoiceItems;
	private JTextField txtName;

	public DialogSolvitorBAESupportPlanEdit(HBUser user, Module m, HBSupportPlan supportPlan) {
		super(user);
		this.m = m;
		// A missing plan becomes a blank one with a null id, empty name and description, index 0
		// for both choice lists, active set and no items, tied to the module's id, so m must be
		// non-null here.
		if (supportPlan == null) {
			Integer billingFrequency = 0;
			Integer whenToCreateInvoice = 0;
			supportPlan = new HBSupportPlan(null, "", "", this.m.getId(), billingFrequency, whenToCreateInvoice, true, new LinkedList<HBSupportPlanInvoiceItem>());
		}
		this.sp = supportPlan;
		// Order matters: buildGUI creates the fields and table, and setupGUI fills the two combo
		// boxes. Only then can loadSupportPlan select an index in them, since
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index beyond the
		// list's size, including index 0 on an empty list.
		buildGUI();
		setupGUI();
		loadSupportPlan();
	}

	private void setupGUI() {
		// Combo entries come straight from the plan's arrays in order, so a selected index is the
		// same number stored on the plan.
		for (String bf : HBSupportPlan.BILLING_FREQUENCY) {
			this.cboBillingFrequency.addItem(bf);
		}
		for (String wtci : HBSupportPlan.WHEN_TO_CREATE_INVOICE) {
			this.cboWhenToCreate.addItem(wtci);
		}
	}
	
	@Override
	protected void close() {
		// Dropping the references makes getSupportPlan and getModule return null once the dialog
		// is closed this way; save calls super.close directly to keep them.
		this.sp = null;
		this.m = null;
		super.close();
	}
	
	private void buildGUI() {
		setTitle("SolvitorBAE Support Plan Editor");
		setBounds(1, 1, 836, 837);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With no layout manager, every component below is placed only by the absolute pixel
		// bounds it is given.
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(418, 736, 155, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(125, 344, 613, 381);
		contentPane.add(scrollPane_2);

		this.tableSupportPlanInvoiceItems = new HBTable(HBSupportPlanInvoiceItem.getMetaData(user, this, HBSupportPlanInvoiceItem.MDI_BASIC));
		scrollPane_2.setViewportView(this.tableSupportPlanInvoiceItems);

		cboBillingFrequency.setBounds(125, 203, 393, 42);
		contentPane.add(cboBillingFrequency);

		cboWhenToCreate.setBounds(125, 256, 393, 42);
		contentPane.add(cboWhenToCreate);

		cbActive.setBounds(125, 309, 68, 24);
		contentPane.add(cbActive);
		cbActive.setHorizontalAlignment(SwingConstants.LEFT);

		// Each label here is built with placeholder text that setText replaces right after.
		HBLabel lblDescription_1 = new HBLabel(true, true, "Support<br>Plans");
		lblDescription_1.setBounds(47, 68, 68, 20);
		contentPane.add(lblDescription_1);
		lblDescription_1.setText("Description");
		lblDescription_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblBillingFrequency_1 = new HBLabel(true, true, "Support<br>Plans");
		lblBillingFrequency_1.setBounds(10, 203, 105, 24);
		contentPane.add(lblBillingFrequency_1);
		lblBillingFrequency_1.setText("Billing Frequency");
		lblBillingFrequency_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblWhenToCreate_1 = new HBLabel(true, true, "Support<br>Plans");
		lblWhenToCreate_1.setBounds(10, 256, 102, 42);
		contentPane.add(lblWhenToCreate_1);
		lblWhenToCreate_1.setText("When To Create Invoice");
		lblWhenToCreate_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblActive_1 = new HBLabel(true, true, "Support<br>Plans");
		lblActive_1.setBounds(47, 309, 68, 24);
		contentPane.add(lblActive_1);
		lblActive_1.setText("Active");
		lblActive_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblActive_1_1 = new HBLabel(true, true, "Support<br>Plans");
		lblActive_1_1.setBounds(47, 344, 68, 24);
		contentPane.add(lblActive_1_1);
		lblActive_1_1.setText("Items");
		lblActive_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(125, 68, 613, 130);
		contentPane.add(scrollPane_3);
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		scrollPane_3.setViewportView(txtDescription);

		HBLabel lblDescription_1_1 = new HBLabel(true, true, "Name");
		lblDescription_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription_1_1.setBounds(47, 22, 68, 20);
		contentPane.add(lblDescription_1_1);

		txtName = new JTextField();
		txtName.setBounds(125, 22, 613, 35);
		contentPane.add(txtName);
		txtName.setColumns(10);

		HBButton btnCancel_1 = new HBButton("Save");
		// Save closes the dialog only when every check in save passes; otherwise it stays open
		// with a message.
		btnCancel_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnCancel_1.setBounds(583, 736, 155, 50);
		contentPane.add(btnCancel_1);
		

		HBButton btnAdd = new HBButton("+");
		btnAdd.setBounds(748, 344, 60, 60);
		contentPane.add(btnAdd);
		
		HBButton btnEdit = new HBButton("*");
		btnEdit.setBounds(748, 415, 60, 60);
		contentPane.add(btnEdit);
		
		HBButton btnDelete = new HBButton("-");
		btnDelete.setBounds(748, 486, 60, 60);
		contentPane.add(btnDelete);
		
		

		
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemAdd();
			}
		});
		
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemEdit();
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemDelete();
			}
		});
	}

	protected void itemDelete() {
		JOptionPane.showMessageDialog(this, "Not quite available yet.");
	}

	protected void itemEdit() {
		JOptionPane.showMessageDialog(this, "Not quite available yet.");
	}

	protected void itemAdd() {
		// Adding runs three prompts in turn: pick an invoice item, enter a quantity, then choose
		// the usage month. A null item or a null quantity ends the flow with nothing added.
		DialogSelectorItem dialog = new DialogSelectorItem(this.user);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		InvoiceItem item = dialog.getItem();
		if (item != null) {
			DialogIntegerInput quantityDialog = new DialogIntegerInput(this.user, "How many?");
			quantityDialog.setLocationRelativeTo(this);
			quantityDialog.setVisible(true);
			Integer quantity = quantityDialog.getInputtedInteger();
			if (quantity != null) {
				ArrayList<String> buttons = new ArrayList<>();
				buttons.add("Current Month Usage");
				buttons.add("Previous Month Usage");
				// previousMonth starts true, so a choice outside 0 and 1 keeps previous month
				// usage.
				boolean previousMonth = true;
				int choice = Utils.getUserResponseCustom(this, "?", "What date range is applied for this item?", buttons, 0);
				// 0 = current month usage, 1 = previous month usage
				if (choice == 0 || choice == 1) {
					// toBoolean treats any non-zero int as true, so choice 1 gives true and choice
					// 0 gives false.
					previousMonth = BooleanUtils.toBoolean(choice);
				}
				// The new row has a null id, an empty string field and the active flag set. It
				// takes the plan's id, which is still null for a plan never saved, and it exists
				// only in the table until save collects it.
				HBSupportPlanInvoiceItem spii = new HBSupportPlanInvoiceItem(null, item.getId(), quantity, "", previousMonth, true, this.sp.getId());
				this.tableSupportPlanInvoiceItems.addRow(spii);
			}
		}
	}

	protected void save() {
		try {
			String name = this.txtName.getText().trim();
			// Both texts are trimmed before the length check, so "  ab " fails with length 2 and
			// "abc" passes.
			if (name.length() < 3) {
				throw new ExceptionSaveProblem("Must provide a decent name.");
			}
			String desc = this.txtDescription.getText().trim();
			if (desc.length() < 3) {
				throw new ExceptionSaveProblem("Must provide a decent description.");
			}
			// Index 0 is refused as well as -1 for no selection. A blank plan, which starts at
			// index 0, cannot be saved until both lists are changed, and any saved value is 1 or
			// more.
			int billingFrequency = this.cboBillingFrequency.getSelectedIndex();
			if (billingFrequency < 1) {
				throw new ExceptionSaveProblem("Must select a billing frequency.");
			}
			int whenToCreateInvoice = this.cboWhenToCreate.getSelectedIndex();
			if (whenToCreateInvoice < 1) {
				throw new ExceptionSaveProblem("Must select a when to create invoice.");
			}
			// Fields are copied onto the plan only after all four checks pass, so a refused save
			// leaves the plan untouched.
			sp.setName(name);
			sp.setDescription(desc);
			sp.setBillingFrequency(billingFrequency);
			sp.setWhenToCreateInvoice(whenToCreateInvoice);
			sp.setActive(this.cbActive.isSelected());
			// Every table row, not just the selected ones, becomes the plan's item list and
			// replaces the list it had. The cast expects the table to hold only
			// HBSupportPlanInvoiceItem rows.
			LinkedList<HBSupportPlanInvoiceItem> invoiceItems = new LinkedList<>();
			for (HBObject hbo : this.tableSupportPlanInvoiceItems.getObjects()) {
				HBSupportPlanInvoiceItem spii = (HBSupportPlanInvoiceItem)hbo;
				invoiceItems.add(spii);
			}
			sp.setInvoiceItems(invoiceItems);
			sp.updateOrInsert(this.dbSM);
			// super.close rather than close keeps sp and m set, so the caller can read the saved
			// plan.
			super.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	public Module getModule() {
		return this.m;
	}
	
	public HBSupportPlan getSupportPlan() {
		return this.sp;
	}

	private void loadSupportPlan() {
		// The table is cleared first so a reload cannot duplicate rows.
		this.tableSupportPlanInvoiceItems.clear();
		this.txtName.setText(this.sp.getName());
		this.cboBillingFrequency.setSelectedIndex(this.sp.getBillingFrequency());
		this.cboWhenToCreate.setSelectedIndex(this.sp.getWhenToCreateInvoice());
		this.cbActive.setSelected(this.sp.isActive());
		this.txtDescription.setText(this.sp.getDescription());
		LOGGER.info("SUPPORT PLAN -> [" + this.sp.getId() + "] " + this.sp.getName());
		// Only a plan with an id has stored items to fetch; a new plan keeps an empty table.
		if (this.sp.getId() != null) {
			LinkedList<HBSupportPlanInvoiceItem> iis = this.dbSM.hbSupportPlanInvoiceItemsGet(this.sp.getId());
			for (HBSupportPlanInvoiceItem ii : iis) {
				this.tableSupportPlanInvoiceItems.addRow(ii);
				LOGGER.info("SUPPORT PLAN INVOICE ITEM -> [" + ii.getId() + "] " + ii.toString());
			}
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Selection events arrive here, but neither branch does anything, so selecting a row has
		// no effect in this dialog.
		if (table.getMetaDataIndex() == Module.MDI_BASIC) {

		}
		else if (table.getMetaDataIndex() == HBSupportPlan.MDI_BASIC) {

		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
