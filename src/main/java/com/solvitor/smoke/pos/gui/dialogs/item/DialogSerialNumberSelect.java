/*
 * Shows serialized items from the local database in a table, filtered by brand, item, free text
 * and sold state, and lets the user pick one or, in browse mode, only add and edit them. The
 * constructor builds a fixed-pixel layout, applies the starting filters and runs search(). Every
 * filter change (brand or item Set/Clear, a released key in the text box, a checkbox toggle) calls
 * search() again, which reloads the whole table. ok() stores the chosen row in serializedItem and
 * cancel() clears it, so the caller reads getSerializedItem() after the dialog closes and gets
 * null when nothing was accepted.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSerialNumberSelect extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2914434655418216734L;

	private HBPanel contentPanel = new HBPanel();
	private HBButton btnOk = new HBButton("Select<br>Serial Number");
	private HBButton btnCancel = new HBButton("Cancel");
	/**
	 * Result of the dialog. It is null until ok() assigns the selected row, which happens before
	 * the sold check, and cancel() resets it to null.
	 */
	private SerializedItem serializedItem = null;
	private HBLabel lblBrandFilter = new HBLabel(true, true, "Brand Filter");
	private HBLabel lblItemFilter = new HBLabel("Item Filter");
	private Brand brandFilter = null;
	private HBItem itemFilter = null;
	/**
	 * When true, ok() refuses any row whose transaction id is non-null, since such a row counts as
	 * sold.
	 */
	private boolean onlyAllowSelectionOnItemsNotSold = true;
	/**
	 * True gives picking mode, where OK is shown and a double click accepts. False gives browse
	 * mode, where OK is hidden, Cancel becomes Close and a double click opens the editor.
	 */
	private boolean useToSelect = true;
	private HBTable table;
	private JTextField txtSearch;
	private HBLabel lblResultsCount = new HBLabel("0 Results");
	private HBCheckBox chckbxShowSold = new HBCheckBox("Show Sold");
	private HBCheckBox chckbxShowNotSold = new HBCheckBox("Show Not Sold");
	private HBButton btnItemSet = new HBButton("Set");
	private HBButton btnItemClear = new HBButton("Clear");
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnAdd = new HBButton("+");

	/**
	 * buildGUI() must run first, because the filter setters write to labels and search() reads
	 * txtSearch and the table, all of which it creates.
	 */
	public DialogSerialNumberSelect(HBUser user, Brand brandFilter, HBItem itemFilter, boolean onlyAllowSelectionOnItemsNotSold, boolean useToSelect) {
		super(user);
		this.brandFilter = brandFilter;
		this.itemFilter = itemFilter;
		this.onlyAllowSelectionOnItemsNotSold = onlyAllowSelectionOnItemsNotSold;
		this.useToSelect = useToSelect;
		buildGUI();
		// The item filter is applied after the brand, so a brand found for the item replaces the
		// brandFilter argument.
		setBrandFilter(brandFilter);
		setItemFilter(itemFilter);
		// Default checkbox state (not sold only) makes the first search pass soldFilter = false.
		chckbxShowSold.setSelected(false);
		chckbxShowNotSold.setSelected(true);
		if (!useToSelect) {
			btnOk.setVisible(false);
			// In browse mode Cancel takes over OK's exact bounds, so the hidden OK leaves no gap.
			btnCancel.setBounds(1541, 872, 363, 88);
			btnCancel.setText("Close");
		}
		// Stays disabled until the table selection callback sees a selected row.
		btnEdit.setEnabled(false);
		search();
		if (useToSelect) {
			Utils.setDefaultButton(btnOk);
		} else {
			Utils.setDefaultButton(btnCancel);
		}
	}

	/**
	 * Creates an item prefilled with the current item filter id and passes the brand filter id to
	 * the editor. A non-null result is inserted at row 0 and selected without re-running search(),
	 * so it shows even if it does not match the filters, until the next search.
	 */
	protected void serializedItemNew() {
		Integer itemId = null;
		if (this.itemFilter != null) {
			itemId = this.itemFilter.getId();
		}
		Integer brandId = null;
		if (this.brandFilter != null) {
			brandId = this.brandFilter.getId();
		}
		SerializedItem serializedItem = new SerializedItem(itemId);
		DialogSerializedItemEdit d = new DialogSerializedItemEdit(user, brandId, serializedItem);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (null != d.getSerializedItem()) {
			table.insertRow(0, d.getSerializedItem());
			lblResultsCount.setText(table.getRowCount() + " Results");
			Utils.selectFirstRow(table);
			btnAdd.setBackgroundToDefault();
		}
	}

	/**
	 * Edits the selected row in place, passing a null brand id. A null result from the editor
	 * leaves the row unchanged.
	 */
	protected void serializedItemEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			SerializedItem serializedItem = (SerializedItem) hbo;
			DialogSerializedItemEdit d = new DialogSerializedItemEdit(user, null, serializedItem);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (null != d.getSerializedItem()) {
				table.updateSelectedRow(d.getSerializedItem());
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a Serialized Item.");
		}
	}

	/**
	 * The item finder is limited to the current brand id when a brand filter is set. Choosing an
	 * item can also change the brand filter through setItemFilter(), and a cancelled finder leaves
	 * both filters and the table as they were.
	 */
	protected void itemSet() {
		Integer brandId = null;
		if (brandFilter != null) {
			brandId = brandFilter.getId();
		}
		DialogFindItem d = new DialogFindItem(this.user, 1, brandId, 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem item = d.getItem();
		if (item != null) {
			setItemFilter(item);
			search();
		}
	}

	/**
	 * Choosing a brand does not clear the item filter, so an item from another brand can stay in
	 * effect alongside it.
	 */
	protected void brandSet() {
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getSelectedBrand();
		if (b != null) {
			setBrandFilter(b);
			search();
		}
	}

	/**
	 * Looks up the item's brand in SMoKEMetaData's brand map. If that map has no brand for the id,
	 * the brand filter is left as it was. Passing null resets only the item label and leaves the
	 * brand alone. Only labels and fields change here, so callers must run search() afterwards.
	 */
	private void setItemFilter(HBItem itemFilter) {
		this.itemFilter = itemFilter;
		if (this.itemFilter != null) {
			lblItemFilter.setText("Item: " + this.itemFilter.getName());
			Brand b = SMoKEMetaData.getBrands().get(itemFilter.getBrandId());
			if (b != null) {
				setBrandFilter(b);
			}
		} else {
			lblItemFilter.setText("Item: ALL ITEMS");
		}
	}

	/**
	 * Sets only the field and the label text. Callers run search() themselves.
	 */
	private void setBrandFilter(Brand brandFilter) {
		this.brandFilter = brandFilter;
		if (this.brandFilter != null) {
			lblBrandFilter.setText("Brand: " + this.brandFilter.getName());
		} else {
			lblBrandFilter.setText("Brand: ALL BRANDS");
		}
	}

	/**
	 * Uses a null layout with absolute pixel bounds sized for the 1920 x 1000 window set below, so
	 * moving any control means editing its setBounds call.
	 */
	private void buildGUI() {
		setTitle("View Serialized Items");
		setBounds(1, 1, 1920, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		btnOk.setBounds(1541, 872, 363, 88);
		btnOk.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnOk.setActionCommand("OK");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(1172, 872, 357, 88);
		contentPanel.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 101, 1803, 760);
		contentPanel.add(scrollPane);
		// Passing this as the callback routes the table's selection and click events to the
		// doSomethingWhen... methods at the end of the class.
		table = new HBTable(SerializedItem.getMetaData(user, this, SerializedItem.MDI_BASIC));
		scrollPane.setViewportView(table);

		HBLabel lblNewLabel = new HBLabel(true, true, "Text<br>Filter");
		lblNewLabel.setBounds(1499, 14, 40, 45);
		contentPanel.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		txtSearch = new JTextField();
		txtSearch.setBounds(1547, 11, 357, 48);
		contentPanel.add(txtSearch);
		// Each key release, including arrow keys, runs a full database query.
		txtSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				search();
			}
		});
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtSearch.setColumns(10);

		lblBrandFilter.setFontSize(30);
		lblBrandFilter.setHorizontalAlignment(SwingConstants.LEFT);
		lblBrandFilter.setBounds(10, 14, 515, 45);
		contentPanel.add(lblBrandFilter);

		lblItemFilter.setHorizontalAlignment(SwingConstants.LEFT);
		lblItemFilter.setFontSize(30);
		lblItemFilter.setBounds(636, 14, 769, 45);
		contentPanel.add(lblItemFilter);

		lblResultsCount.setFontSize(18);
		lblResultsCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblResultsCount.setBounds(10, 70, 328, 27);
		contentPanel.add(lblResultsCount);

		chckbxShowSold.setBounds(1541, 66, 95, 23);
		contentPanel.add(chckbxShowSold);

		chckbxShowNotSold.setBounds(1663, 66, 125, 23);
		contentPanel.add(chckbxShowNotSold);
		chckbxShowSold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				search();
			}
		});
		chckbxShowNotSold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				search();
			}
		});

		HBButton btnBrandSet = new HBButton("Set");
		btnBrandSet.setFontSize(12);
		btnBrandSet.setBorderWidth(1);
		btnBrandSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				brandSet();
			}
		});
		btnBrandSet.setBounds(537, 14, 62, 23);
		contentPanel.add(btnBrandSet);

		HBButton btnBrandClear = new HBButton("Clear");
		btnBrandClear.setFontSize(12);
		btnBrandClear.setBorderWidth(1);
		btnBrandClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the brand also clears the item, because an item filter would otherwise
				// set its brand again.
				setBrandFilter(null);
				setItemFilter(null);
				search();
			}
		});
		btnBrandClear.setBounds(537, 46, 62, 23);
		contentPanel.add(btnBrandClear);
		btnItemSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemSet();
			}
		});
		btnItemSet.setFontSize(12);
		btnItemSet.setBorderWidth(1);
		btnItemSet.setBounds(1415, 14, 62, 23);
		contentPanel.add(btnItemSet);
		btnItemClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setItemFilter(null);
				search();
			}
		});
		btnItemClear.setFontSize(12);
		btnItemClear.setBorderWidth(1);
		btnItemClear.setBounds(1415, 46, 62, 23);
		contentPanel.add(btnItemClear);

		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serializedItemNew();
			}
		});
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnAdd.setBounds(1823, 101, 81, 81);
		contentPanel.add(btnAdd);

		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serializedItemEdit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnEdit.setBounds(1823, 193, 81, 81);
		contentPanel.add(btnEdit);
	}

	/**
	 * Turns the UI state into nullable filters. Blank or whitespace-only text becomes null, and a
	 * missing brand or item gives a null id. It then replaces every table row with the query
	 * result.
	 */
	protected void search() {
		Utils.setWaitCursor(this);
		DatabaseAccessLocal db = SmokeUtils.getDB();
		String filterText = txtSearch.getText().trim();
		if (filterText.length() == 0) {
			filterText = null;
		}
		Integer brandIdFilter = null;
		if (brandFilter != null) {
			brandIdFilter = brandFilter.getId();
		}
		Integer itemIdFilter = null;
		if (itemFilter != null) {
			itemIdFilter = itemFilter.getId();
		}
		Boolean soldFilter = null;
		// Sold state filter: only Not Sold ticked gives false, only Sold ticked gives true, and
		// both or neither ticked leaves it null. For example, the starting state (Sold off, Not
		// Sold on) sends false.
		if ((chckbxShowNotSold.isSelected()) && (!chckbxShowSold.isSelected())) {
			soldFilter = false;
		} else if ((!chckbxShowNotSold.isSelected()) && (chckbxShowSold.isSelected())) {
			soldFilter = true;
		}
		LinkedList<SerializedItem> items = db.serializedItemGet(brandIdFilter, itemIdFilter, filterText, soldFilter);
		// Clearing drops the previous selection and any rows added by serializedItemNew() that
		// don't match the filters.
		table.clear();
		for (SerializedItem item : items) {
			table.addRow(item);
		}
		lblResultsCount.setText(table.getRowCount() + " Results");
		Utils.selectFirstRow(table);
		// An empty result turns Add green to point the user at creating one.
		if (table.getRowCount() == 0) {
			btnAdd.setBackgroundGreen();
		} else {
			btnAdd.setBackgroundToDefault();
		}
		Utils.setDefaultCursor(this);
		getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * Nulls the result so the caller can tell a cancel from a selection.
	 */
	protected void cancel() {
		serializedItem = null;
		super.close();
	}

	/**
	 * With no row selected, nothing happens and no message is shown. The exception is thrown and
	 * caught locally only to show its message, and the dialog stays open so the user can choose
	 * again.
	 */
	protected void ok() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			try {
				serializedItem = (SerializedItem) hbo;
				if ((onlyAllowSelectionOnItemsNotSold) && (serializedItem.getTransactionId() != null)) {
					throw new ExceptionSaveProblem("Must select an item not yet sold.");
				} else {
					super.close();
				}
			} catch (ExceptionSaveProblem ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		}
	}

	public SerializedItem getSerializedItem() {
		return serializedItem;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Edit is enabled only while a row is selected, but OK turns green on every selection
		// event, even one that leaves no row selected.
		btnEdit.setEnabled(selectedObject != null);
		btnOk.setBackgroundGreen();
	}

	/**
	 * Required by CallbackHBTable; single clicks need no action here.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * A double click follows the mode: it edits in browse mode and acts like OK in picking mode,
	 * sold check included.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (!useToSelect) {
			serializedItemEdit();
		} else {
			ok();
		}
	}

	/**
	 * Required by CallbackHBTable; this table does not react to drag and drop.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
