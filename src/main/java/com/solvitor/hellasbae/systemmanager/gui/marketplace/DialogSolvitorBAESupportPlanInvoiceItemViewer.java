/*
 * Lets the user pick one or more existing support plan invoice items from a list of all items
 * loaded from the database. The items are read once, cached, and re-filtered into the table on
 * each key release in the name field. Save gathers the selected rows into a list and closes only
 * when at least one row is chosen. The caller then reads that list with
 * getSupportPlanInvoiceItems, which returns null after Close.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlan;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBSupportPlanInvoiceItem;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSolvitorBAESupportPlanInvoiceItemViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4082653081982050887L;

	private static final Logger LOGGER = LogManager.getLogger();
	
	private DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();

	/**
	 * Result list: null until a successful save, and reset to null by close.
	 */
	private ArrayList<HBSupportPlanInvoiceItem> spiis = null;
	
	private HBPanel contentPane;

	/**
	 * Held as fields so the constructor and the selection callback can toggle them.
	 */
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnDelete = new HBButton("-");
	
	private HBTable tableSupportPlanInvoiceItems;
	private JTextField txtName;

	public DialogSolvitorBAESupportPlanInvoiceItemViewer(HBUser user) {
		super(user);
		buildGUI();
		// buildGUI must run first, because loading needs the table and the name field.
		loadSupportPlanInvoiceItems();
		// Edit and delete start disabled; only the selection callback can enable them.
		this.btnEdit.setEnabled(false);
		this.btnDelete.setEnabled(false);
	}

	private void buildGUI() {
		setTitle("SolvitorBAE Support Plan Invoice Item Viewer");
		setBounds(1, 1, 836, 837);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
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
		scrollPane_2.setBounds(125, 95, 613, 625);
		contentPane.add(scrollPane_2);
		HBTableMetaData data = HBSupportPlanInvoiceItem.getMetaData(user, this, HBSupportPlanInvoiceItem.MDI_BASIC);
		// Multiple selection lets save return several items at once.
		data.setSelectionModeMultiple();
		this.tableSupportPlanInvoiceItems = new HBTable(data);
		scrollPane_2.setViewportView(this.tableSupportPlanInvoiceItems);

		HBLabel lblActive_1_1 = new HBLabel(true, true, "Invoice Items");
		lblActive_1_1.setBounds(10, 95, 105, 24);
		contentPane.add(lblActive_1_1);
		lblActive_1_1.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblDescription_1_1 = new HBLabel(true, true, "Name");
		lblDescription_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription_1_1.setBounds(47, 22, 68, 20);
		contentPane.add(lblDescription_1_1);

		txtName = new JTextField();
		// Filtering runs on every key release, even for keys that leave the text unchanged, and
		// each time clears and refills the table from the cache.
		this.txtName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				loadSupportPlanInvoiceItems();
			}
		});
		txtName.setBounds(125, 22, 613, 35);
		contentPane.add(txtName);
		txtName.setColumns(10);

		HBButton btnCancel_1 = new HBButton("Save");
		btnCancel_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnCancel_1.setBounds(583, 736, 155, 50);
		contentPane.add(btnCancel_1);
		

		HBButton btnAdd = new HBButton("+");
		btnAdd.setBounds(748, 95, 60, 60);
		contentPane.add(btnAdd);
		
		btnEdit.setBounds(748, 166, 60, 60);
		contentPane.add(btnEdit);
		
		btnDelete.setBounds(748, 237, 60, 60);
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
		HBSupportPlanInvoiceItem spii = null;
	}

	protected void save() {
		this.spiis = new ArrayList<>();
		// Only the selected rows are taken, skipping null entries; the other rows in the table are
		// ignored.
		for (HBObject hbo : this.tableSupportPlanInvoiceItems.getSelectedObjects()) {
			if (hbo != null) {
				this.spiis.add((HBSupportPlanInvoiceItem)hbo);
			}
		}
		// super.close keeps spiis for the caller, while an empty selection keeps the dialog open
		// with a prompt.
		if (this.spiis.size() > 0) {
			super.close();
		}
		else{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	@Override
	protected void close() {
		// Clearing spiis lets a caller tell Close from Save, since getSupportPlanInvoiceItems then
		// returns null.
		this.spiis = null;
		super.close();
	}

	/**
	 * Cache of the loaded items, where null means not yet loaded. It is never reloaded while the
	 * dialog lives, so later database changes are not shown.
	 */
	private LinkedList<HBSupportPlanInvoiceItem> iis = null;
	
	private void loadSupportPlanInvoiceItems() {
		this.tableSupportPlanInvoiceItems.clear();
		// The text is not trimmed, so a single space counts as a search term; only a truly empty
		// field shows every item.
		String search = this.txtName.getText();
		if (search.length() == 0) {
			search = null;
		}
		// items are loaded from the database once and then filtered locally
		if (this.iis == null) {
			this.iis = this.dbSM.hbSupportPlanInvoiceItemsGet(null);
		}
		for (HBSupportPlanInvoiceItem ii : this.iis) {
			if (search != null) {
				// An item is shown when its invoice item matches the search text, and each added
				// row is the cached object itself.
				if (ii.getInvoiceItem().matches(search)) {
					this.tableSupportPlanInvoiceItems.addRow(ii);
				}
			}
			else {
				this.tableSupportPlanInvoiceItems.addRow(ii);
			}
			// Logging runs for every cached item, whether it is shown or filtered out.
			LOGGER.info("SUPPORT PLAN INVOICE ITEM -> [" + ii.getId() + "] " + ii.toString());
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == HBSupportPlan.MDI_BASIC) {
			// A null selection disables edit and delete, and any selected row enables both.
			this.btnEdit.setEnabled(selectedObject != null);
			this.btnDelete.setEnabled(selectedObject != null);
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

	/**
	 * Returns the rows chosen at Save, or null if the dialog was closed with Close or has not been
	 * saved.
	 */
	public ArrayList<HBSupportPlanInvoiceItem> getSupportPlanInvoiceItems() {
		return this.spiis;
	}
}
