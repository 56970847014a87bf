/*
 * Swing dialog for editing a receipt band: its name, active flag, linked item and the ordered
 * lines it prints. The line table is the working copy: each add, edit, remove or drag-and-drop
 * changes the table first, then sortRows copies the rows back into the band, and that also runs
 * before printing and saving. The constructor places every control at fixed bounds, wires each
 * button to a handler method, and ends with load(), which fills the table and fields from the
 * band. Save checks the lines and name, writes through updateOrInsert and hides the dialog,
 * keeping the band; Close hides it with the band set to null. As the table's callback, the dialog
 * enables the remove button on selection changes and resyncs the band after a drag.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBandLine;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBImagePanel;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable because the table metadata is built with this dialog as its callback,
 * so selection, click and drag events on the line table arrive in the doSomething methods at the
 * end.
 */
public class DialogReceiptBandEditor extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;

	/**
	 * Standalone launcher: uses the user with id 0 and the band stored for one fixed item id, or a
	 * new band named "NEW BAND" for that item when the database returns none.
	 */
	public static void main(String... args) {
		HBUser user = SMoKEMetaData.getUserById(0);
		Integer itemId = 10005623;
		ReceiptBand rb = SmokeUtils.getDB().receiptBandGetForItemId(itemId);
		if (rb == null) {
			rb = new ReceiptBand("NEW BAND", itemId);
		}
		DialogReceiptBandEditor d = new DialogReceiptBandEditor(user, rb);
		d.setVisible(true);
	}

	/**
	 * Stays non-null from the constructor until close() sets it to null, which lets a caller of
	 * getReceiptBand tell a save from a cancel.
	 */
	private ReceiptBand receiptBand = null;

	/**
	 * Local database used for item lookups and, in save(), for writing the band.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table = null;
	private HBButton btnLineAdd = new HBButton("+");
	private HBButton btnLineRemove = new HBButton("-");
	private JTextField txtName;
	private HBCheckBox chckbxActive = new HBCheckBox("Active");
	/**
	 * Shows the linked item's name, and stays empty when there is no item id or the stored id no
	 * longer resolves to an item.
	 */
	private HBLabel lblNewLabel = new HBLabel("");
	/**
	 * Both item-based buttons are fields because load, itemSet and itemClear enable them only
	 * while the band has an item id.
	 */
	private HBButton btnAddItemName = new HBButton("Add Item Name");
	private HBButton btnAddBrandName = new HBButton("Add Brand Name");

	/**
	 * Create the dialog.
	 */
	public DialogReceiptBandEditor(HBUser user, ReceiptBand receiptBand) {
		super(user);
		this.receiptBand = receiptBand;
		if (this.receiptBand == null) {
			this.receiptBand = new ReceiptBand();
		}

		setTitle("Receipt Band");
		setBounds(100, 100, 1077, 808);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child below is positioned only by its setBounds call.
		contentPanel.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		btnClose.setBounds(559, 686, 241, 74);
		contentPanel.add(btnClose);

		JScrollPane spAccess = new JScrollPane();
		spAccess.setBounds(20, 91, 529, 584);
		contentPanel.add(spAccess);

		// MDI_BASIC is the metadata index that doSomethingWhenTableIsSelected checks before it
		// toggles the add and remove buttons.
		HBTableMetaData data = ReceiptBandLine.getMetaData(user, this, ReceiptBandLine.MDI_BASIC);
		table = new HBTable(data);
		spAccess.setViewportView(table);

		btnLineAdd.setFontSize(40);
		btnLineAdd.setBounds(559, 91, 74, 74);
		contentPanel.add(btnLineAdd);

		// The "*" button opens the selected line in the line editor, the same action as
		// double-clicking a row.
		HBButton btnAccessLevelEdit = new HBButton("*");
		btnAccessLevelEdit.setFontSize(40);
		btnAccessLevelEdit.setBounds(643, 91, 74, 74);
		contentPanel.add(btnAccessLevelEdit);

		btnLineRemove.setFontSize(40);
		btnLineRemove.setBounds(727, 91, 74, 74);
		contentPanel.add(btnLineRemove);

		txtName = new JTextField();
		txtName.setBounds(86, 11, 463, 35);
		txtName.setFont(new Font("Consolas", Font.PLAIN, 20));
		contentPanel.add(txtName);
		txtName.setColumns(10);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.setBounds(810, 686, 241, 74);
		contentPanel.add(btnSave);

		chckbxActive.setBounds(20, 686, 67, 23);
		contentPanel.add(chckbxActive);

		HBButton btnAddStoreLogo = new HBButton("Add Store Logo");
		btnAddStoreLogo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddLogo();
			}
		});
		btnAddStoreLogo.setFontSize(18);
		btnAddStoreLogo.setBounds(559, 176, 242, 74);
		contentPanel.add(btnAddStoreLogo);

		HBButton btnAddBlankLine = new HBButton("Add Blank Line");
		btnAddBlankLine.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddBlank();
			}
		});
		btnAddBlankLine.setFontSize(18);
		btnAddBlankLine.setBounds(559, 261, 242, 74);
		contentPanel.add(btnAddBlankLine);

		HBButton btnPrint = new HBButton("");
		btnPrint.setButtonTypePrintReceipt();
		btnPrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testPrint();
			}
		});
		btnPrint.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnPrint.setBounds(559, 601, 242, 74);
		contentPanel.add(btnPrint);

		HBButton btnAddStoreName = new HBButton("Add Store Name");
		btnAddStoreName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddStoreName();
			}
		});
		btnAddStoreName.setFontSize(18);
		btnAddStoreName.setBounds(559, 346, 242, 74);
		contentPanel.add(btnAddStoreName);

		HBButton btnAddInstagramHandle = new HBButton("Add Instagram Handle");
		btnAddInstagramHandle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddInstagramHandle();
			}
		});
		btnAddInstagramHandle.setFontSize(18);
		btnAddInstagramHandle.setBounds(559, 431, 242, 74);
		contentPanel.add(btnAddInstagramHandle);

		HBButton btnAddWebsite = new HBButton("Add Website");
		btnAddWebsite.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddWebsite();
			}
		});
		btnAddWebsite.setFontSize(18);
		btnAddWebsite.setBounds(559, 516, 242, 74);
		contentPanel.add(btnAddWebsite);

		HBLabel lblName = new HBLabel("Name:");
		lblName.setFont(new Font("Consolas", Font.PLAIN, 20));
		lblName.setBounds(20, 16, 67, 19);
		contentPanel.add(lblName);

		HBLabel lblItem = new HBLabel("Item:");
		lblItem.setFont(new Font("Consolas", Font.PLAIN, 20));
		lblItem.setBounds(20, 61, 52, 19);
		contentPanel.add(lblItem);

		
		lblNewLabel.setFont(new Font("Consolas", Font.PLAIN, 20));
		lblNewLabel.setBounds(79, 53, 470, 35);
		contentPanel.add(lblNewLabel);
		
		
		btnAddItemName.setFontSize(18);
		btnAddItemName.setBounds(811, 261, 242, 74);
		contentPanel.add(btnAddItemName);

		
		btnAddBrandName.setFontSize(18);
		btnAddBrandName.setBounds(811, 176, 242, 74);
		contentPanel.add(btnAddBrandName);

		
		HBButton btnSetItem = new HBButton("Set Item");
		btnSetItem.setBorderWidth(2);
		btnSetItem.setFontSize(14);
		btnSetItem.setBounds(558, 53, 242, 27);
		contentPanel.add(btnSetItem);
		
		HBButton btnClearItem = new HBButton("Clear Item");
		btnClearItem.setFontSize(14);
		btnClearItem.setBorderWidth(2);
		btnClearItem.setBounds(809, 53, 242, 27);
		contentPanel.add(btnClearItem);
		
		HBButton btnImportNewImage = new HBButton("Import New Image");
		btnImportNewImage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importNewImage();
			}
		});
		btnImportNewImage.setFontSize(18);
		btnImportNewImage.setBounds(810, 346, 242, 74);
		contentPanel.add(btnImportNewImage);
		
		btnSetItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemSet();
			}
		});
		
		btnClearItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				itemClear();
			}
		});
		
		btnAddBrandName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddBrandName();
			}
		});

		btnAddItemName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAddItemName();
			}
		});

		
		btnLineAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineAdd();
			}
		});
		btnAccessLevelEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineEdit();
			}
		});
		btnLineRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lineRemove();
			}
		});
		
		// receiptLogoPanel is declared below the constructor, but field initializers run before
		// the constructor body, so it already exists here.
		receiptLogoPanel.setBounds(827, 429, 211, 130);
		contentPanel.add(receiptLogoPanel);

		
		// load() must come last, since it fills the table, text field, checkbox, label and item
		// buttons created above.
		load();
	}

	/**
	 * Preview of the band's custom image; it starts with no path until load or importNewImage sets
	 * one.
	 */
	private HBImagePanel receiptLogoPanel = new HBImagePanel(null);
		
	/**
	 * Shows the width rule, then asks ShareDriveFactory to add an image to the shared path. A null
	 * result, such as a cancelled choice, changes nothing; otherwise the preview shows the file
	 * and a line with text "<IMAGE>" carrying the panel's image path is appended like any other
	 * line.
	 */
	protected void importNewImage() {
		JOptionPane.showMessageDialog(this, "Image must be 200 pixels in width and whatever height you want.");
		String file = ShareDriveFactory.addImageToSharedPath(this);
		if (null != file) {
			receiptLogoPanel.setImagePath(file);
			// Paints the components at once so the new preview appears before the line is added.
			paintComponents(getGraphics());
			ReceiptBandLine rbl = new ReceiptBandLine("<IMAGE>", receiptLogoPanel.getImagePath());
			addReceiptBandLine(rbl);			
		}
	}

	/**
	 * Only changes the band in memory; the cleared item id reaches the database only when Save is
	 * pressed.
	 */
	protected void itemClear() {
		receiptBand.setItemId(null);
		lblNewLabel.setText("");
		btnAddItemName.setEnabled(false);
		btnAddBrandName.setEnabled(false);
	}

	/**
	 * Passes the brand of the current item, or null when there is no item or it no longer
	 * resolves, to the item finder. If the finder returns no item, the band, label and buttons are
	 * left as they were.
	 */
	protected void itemSet() {
		Integer lastBrand = null;
		if (receiptBand.getItemId() != null) {
			// A stored item id that no longer resolves leaves the finder unfiltered.
			HBItem item = db.itemGetFromId(receiptBand.getItemId());
			if (item != null) {
				lastBrand = item.getBrandId();
			}
		}
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem newItem = d.getItem();
		if (newItem != null) {
			receiptBand.setItemId(newItem.getId());
			lblNewLabel.setText(newItem.getName());
			btnAddItemName.setEnabled(true);
			btnAddBrandName.setEnabled(true);
		}
	}

	/**
	 * sortRows runs first so the printout follows the current table order, unsaved edits included.
	 * A null quantity from the input dialog prints nothing.
	 */
	protected void testPrint() {
		sortRows();
		DialogIntegerInput d = new DialogIntegerInput(user, "How many do you want to print?", null, 1, null, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer quantity = d.getInputtedInteger();
		if (quantity != null) {			
			receiptBand.print(this, quantity);
		}
	}

	/**
	 * Runs its checks in order: sync the lines, checkLastLine (which receives this dialog), then
	 * the trimmed name, so "   " becomes "" and fails. Any ExceptionSaveProblem thrown in the try
	 * block is shown as a message and leaves the dialog open; only a full pass reaches
	 * updateOrInsert and hides the dialog with the band kept.
	 */
	protected void save() {
		try {
			sortRows();
			if (receiptBand.checkLastLine(this)) {
				String name = txtName.getText().trim();
				if (name.length() == 0) {
					throw new ExceptionSaveProblem("Must input a name");
				}
				receiptBand.setReceiptBandName(name);
				receiptBand.setActive(chckbxActive.isSelected());
				receiptBand.updateOrInsert(db);
				setVisible(false);
			}
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Hides the dialog without writing anything; because the band is nulled, getReceiptBand
	 * afterwards returns null.
	 */
	@Override
	public void close() {
		receiptBand = null;
		setVisible(false);
	}

	/**
	 * Returns the saved band after Save, and null after Close.
	 */
	public ReceiptBand getReceiptBand() {
		return receiptBand;
	}

	/**
	 * The confirmation reports the selected row count; on yes the rows are removed through Utils,
	 * which also selects a new row, and the band is resynced.
	 */
	protected void lineRemove() {
		int rows = table.getSelectedRowCount();
		int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the " + rows + " highlighted rows?",
				"Are you sure?", JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION) {
			Utils.removeRowsAndSelectNewRow(table, table.getSelectedRows());
			sortRows();
		}
	}

	/**
	 * The line editor returns null on cancel, which leaves the row unchanged; sortRows runs in
	 * both cases. With no selected row only a message is shown.
	 */
	protected void lineEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			ReceiptBandLine rbl = (ReceiptBandLine) hbo;
			DialogReceiptBandLineEditor d = new DialogReceiptBandLineEditor(user, rbl);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ReceiptBandLine rblNew = d.getReceiptBandLine();
			if (rblNew != null) {
				table.updateSelectedRow(rblNew);
			}
			sortRows();
		} else {
			JOptionPane.showMessageDialog(this, "Must select an Access Level to edit.");
		}
	}



	/**
	 * Appends a line holding the linked item's current name; nothing is added when the band has no
	 * item id or the id no longer resolves.
	 */
	protected void lineAddItemName() {
		if (receiptBand.getItemId() != null) {
			HBItem item = db.itemGetFromId(receiptBand.getItemId());
			if (item != null) {
				ReceiptBandLine rbl = new ReceiptBandLine(item.getName(), 0);
				addReceiptBandLine(rbl);
			}
		}
	}

	/**
	 * Resolves the item's brand through the brand map in SMoKEMetaData; a missing item or brand
	 * adds nothing.
	 */
	protected void lineAddBrandName() {
		if (receiptBand.getItemId() != null) {
			HBItem item = db.itemGetFromId(receiptBand.getItemId());
			if (item != null) {
				Brand brand = SMoKEMetaData.getBrands().get(item.getBrandId());
				if (brand != null) {
					ReceiptBandLine rbl = new ReceiptBandLine(brand.getName(), 0);
					addReceiptBandLine(rbl);
				}
			}
		}
	}

	/**
	 * This and the next four handlers append a prebuilt line from a ReceiptBandLine factory
	 * method.
	 */
	protected void lineAddBlank() {
		ReceiptBandLine rbl = ReceiptBandLine.getBlankLine();
		addReceiptBandLine(rbl);
	}

	protected void lineAddLogo() {
		ReceiptBandLine rbl = ReceiptBandLine.getStoreLogo();
		addReceiptBandLine(rbl);
	}

	protected void lineAddWebsite() {
		ReceiptBandLine rbl = ReceiptBandLine.getWebsite();
		addReceiptBandLine(rbl);
	}

	protected void lineAddInstagramHandle() {
		ReceiptBandLine rbl = ReceiptBandLine.getInstagramHandle();
		addReceiptBandLine(rbl);
	}

	protected void lineAddStoreName() {
		ReceiptBandLine rbl = ReceiptBandLine.getStoreName();
		addReceiptBandLine(rbl);
	}

	/**
	 * Opens the line editor with null for a new line; a cancelled editor returns null, which
	 * addReceiptBandLine ignores.
	 */
	protected void lineAdd() {
		DialogReceiptBandLineEditor d = new DialogReceiptBandLineEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ReceiptBandLine rbl = d.getReceiptBandLine();
		addReceiptBandLine(rbl);
	}

	/**
	 * Every addition goes through here: the row is appended at the end and selected so the edit
	 * and remove buttons act on it, and the band is resynced. A null line is ignored.
	 */
	private void addReceiptBandLine(ReceiptBandLine rbl) {
		if (rbl != null) {
			table.addRow(rbl);
			Utils.selectLastRow(table);
			sortRows();
		}
	}

	/**
	 * Does not reorder anything: it rebuilds the band's line list in table row order, so after a
	 * drag leaves rows A, C, B the band holds lines A, C, B. Each row is cast to ReceiptBandLine,
	 * so the table holds only lines.
	 */
	private void sortRows() {
		LinkedList<HBObject> hbos = table.getObjects();
		LinkedList<ReceiptBandLine> lines = new LinkedList<ReceiptBandLine>();
		for (HBObject hbo : hbos) {
			ReceiptBandLine rbl = (ReceiptBandLine) hbo;
			lines.add(rbl);
		}
		receiptBand.setLines(lines);
	}

	/**
	 * Rebuilds the table from the band's lines in stored order. Each custom image line sets the
	 * preview from its absolute shared-folder path, so with several such lines the last one is
	 * shown. The item buttons are enabled only when an item id is stored.
	 */
	private void load() {
		table.clear();
		for (ReceiptBandLine line : receiptBand.getLines()) {
			table.addRow(line);
			if (line.isCustomImage()) {
				receiptLogoPanel.setImagePath(ShareDriveFactory.getFolder(line.getImagePath()).getAbsolutePath());
				paintComponents(getGraphics());
			}
			
		}
		txtName.setText(receiptBand.getReceiptBandName());
		chckbxActive.setSelected(receiptBand.isActive());
		if (receiptBand.getItemId() != null) {
			// A stored item id that no longer resolves leaves the label empty.
			HBItem item = db.itemGetFromId(receiptBand.getItemId());
			if (item != null) {
				lblNewLabel.setText(item.getName());
			}
		}
		btnAddItemName.setEnabled(receiptBand.getItemId() != null);
		btnAddBrandName.setEnabled(receiptBand.getItemId() != null);
	}

	

	/**
	 * Runs on each selection change of the line table and only acts for the MDI_BASIC metadata
	 * index.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Rows drawn with a grey background cannot be removed, and neither can an empty selection.
		// A line is always added at the end, so adding needs no selection.
		if (table.getMetaDataIndex() == ReceiptBandLine.MDI_BASIC) {			
			btnLineAdd.setEnabled(true);
			btnLineRemove.setEnabled(selectedObject != null && !selectedObject.makeBackgroundGray());
		}
	}

	/**
	 * Double-clicking a row does the same as the "*" button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo) {
		lineEdit();
	}

	/**
	 * A drag-and-drop changes only the table order, so the band's lines are rebuilt here to match
	 * it.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		sortRows();
	}

	/**
	 * Single clicks need no handling; button state follows from the selection callback above.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

}
