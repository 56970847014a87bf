/*
 * Shows each imported item beside the system item it maps to, and lets the user map, remove, clear
 * or create items until Save. The constructor fills a non-editable table from the caller's
 * cigarMappings, one row per ExternalCigar. Every action edits the ExternalCigar held in a row and
 * then rebuilds that row from getV() at the same index. After most changes, updateMappingCSV
 * rewrites rowToSystemCigar.csv under importPath and refreshes the mapped, unmapped and removed
 * counters. Removal points a row at one shared placeholder item whose id is null, and save()
 * writes the rows back into cigarMappings for getMappings to return.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.BarcodeFactory;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.initialSetup.data.ExternalCigar;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every action runs from a button or mouse handler on the Swing event thread, so long loops such
 * as the auto matches hold the interface while they run and show the wait cursor meanwhile.
 */
public class DialogMapCigars extends SMoKEDialogWithEscape {
    private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 6331470564399278674L;

	/**
	 * These are column indices into the table model. The ExternalCigar column holds the
	 * ExternalCigar object itself, and every action casts it back from there to read or change the
	 * row's mapping.
	 */
	private static final int COL_ID = 0;
	private static final int COL_BRAND = 1;
	protected static final int COL_EXTERNAL_CIGAR = 2;
	protected static final int COL_MAPPED = 3;
	
	/**
	 * This is the caller's map. It supplies the rows in its iteration order, and save() writes the
	 * rows back into it, so the caller sees the result through the same object.
	 */
	private LinkedHashMap<String, ExternalCigar> cigarMappings = null;
	/**
	 * Keyed by an ExternalCigar's original brand text. It seeds the catalog search and restores
	 * the brand when a mapping is cleared.
	 */
	private HashMap<String, Brand> brandMappings = null;
	/**
	 * Keyed by an ExternalCigar's original product type and read when items are created for
	 * unmapped rows. A missing key makes that creation fail on a null value.
	 */
	private HashMap<String, ProductType> productTypeMappings = null;
	private JTable table = new JTable();
	/**
	 * Placeholder text that the constructor's first updateMappingCSV call replaces with real
	 * counts.
	 */
	private JLabel lblRemoved = new JLabel("Removed = 0000");
	private JLabel lblUnmapped = new JLabel("Unmapped = 0000");
	private JLabel lblMapped = new JLabel("Mapped = 0000");
	/**
	 * Folder that receives rowToSystemCigar.csv on each updateMappingCSV call.
	 */
	private String importPath = null;
	
	/**
	 * Dialog to map imported items to system items.
	 */
	public DialogMapCigars(HBUser user, String importPath, HashMap<String, ProductType> productTypeMappings, HashMap<String, Brand> brandMappings, LinkedHashMap<String, ExternalCigar> cigarMappings) {
		super(user);
		this.importPath = importPath;
		this.productTypeMappings = productTypeMappings;
		this.cigarMappings = cigarMappings;
		this.brandMappings = brandMappings;
		
		setTitle("Brand Mappings");
		setUndecorated(true);
		setBounds(100, 100, 1313, 766);
		// With a null layout, every component below is placed by its setBounds rectangle, so
		// moving a control means editing its numbers.
		getContentPane().setLayout(null);
		{
			JPanel panel = new JPanel();
			panel.setBorder(new LineBorder(new Color(0, 0, 0), 4));
			panel.setBounds(0, 0, 1311, 766);
			getContentPane().add(panel);
			panel.setLayout(null);
			{
				JButton brnSave = new JButton("Save");
				brnSave.setBounds(1074, 706, 224, 47);
				panel.add(brnSave);
				brnSave.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						save();
					}
				});
				brnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
			}
			{
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBounds(12, 13, 1048, 682);
				panel.add(scrollPane);
				{
					// The model starts empty. updateList adds the rows once all controls exist.
					table.setModel(new DefaultTableModel(
						new Object[][] {
						},
						new String[] {
							"ID", "Brand", "Item Name", "Mapped Item"
						}
					) {
						private static final long serialVersionUID = -2630238876363275689L;

						@Override
						public boolean isCellEditable(int row, int column) {
							// No cell is editable, so a row changes only through the buttons, and
							// a double click reaches the mouse listener instead of opening a cell
							// editor.
							return false;
						}
					});
    	            table.getColumnModel().getColumn(COL_ID).setWidth(20);
    	            table.getColumnModel().getColumn(COL_BRAND).setWidth(400);
    	            table.getColumnModel().getColumn(COL_EXTERNAL_CIGAR).setWidth(400);
    	            table.getColumnModel().getColumn(COL_MAPPED).setWidth(400);

    	            scrollPane.setViewportView(table);
					table.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							// A double click runs the same search as the Search Catalog button.
							// The first click of the pair has already selected the row, and
							// search() needs a selected row.
							if (e.getClickCount() == 2) {
								itemSelected();
							}
						}
					});
				}
			}
			// The View Catalog button gets its listener at the end of this block, where it runs
			// manuallyMapCigar.
			JButton btnAssignProductType = new JButton("<html><center>View Catalog</html>");
			btnAssignProductType.setBounds(1071, 161, 224, 41);
			panel.add(btnAssignProductType);
			btnAssignProductType.setFont(new Font("Tahoma", Font.PLAIN, 20));
			{
				JButton btnClearMapping = new JButton("<html><center>Clear Mapping</html>");
				btnClearMapping.setContentAreaFilled(false);
				btnClearMapping.setOpaque(true);
				btnClearMapping.setBackground(new Color(60, 179, 113));
				btnClearMapping.setBounds(1071, 323, 224, 41);
				panel.add(btnClearMapping);
				btnClearMapping.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeMapping();
					}
				});
				btnClearMapping.setFont(new Font("Tahoma", Font.PLAIN, 20));
			}
			{
				JButton btnsearchcatalog  = new JButton("<html><center>Search Catalog\r\n</html>");
				btnsearchcatalog .setBounds(1071, 215, 224, 41);
				panel.add(btnsearchcatalog );
				btnsearchcatalog .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						search();
					}
				});
				btnsearchcatalog .setFont(new Font("Tahoma", Font.PLAIN, 20));
				getRootPane().setDefaultButton(btnsearchcatalog);
			}
			{
				JButton btncreatenewitem  = new JButton("<html><center>Create New Item</html>");
				btncreatenewitem .setBounds(1069, 269, 226, 41);
				panel.add(btncreatenewitem );
				btncreatenewitem .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						createNewItem();;
					}
				});
				btncreatenewitem .setFont(new Font("Tahoma", Font.PLAIN, 20));
			}
			{
				JButton btnremoveitemfrominventory  = new JButton("<html><center>Remove Item<br>From Inventory</html>");
				btnremoveitemfrominventory .setBounds(1071, 377, 224, 59);
				panel.add(btnremoveitemfrominventory );
				btnremoveitemfrominventory .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeItemFromInventory();;
					}
				});
				btnremoveitemfrominventory .setBackground(new Color(250, 128, 114));
				btnremoveitemfrominventory .setContentAreaFilled(false);
				btnremoveitemfrominventory .setOpaque(true);
				btnremoveitemfrominventory .setFont(new Font("Tahoma", Font.PLAIN, 20));
			}
			{
				// The two auto-match buttons sit at the top of the column. Both ask whether to
				// revisit rows that are already mapped.
				JButton btnautoMatchbasedOnskus  = new JButton("<html><center>Auto Match Based On Barcodes\r\n</html>");
				btnautoMatchbasedOnskus.setVerticalAlignment(SwingConstants.TOP);
				btnautoMatchbasedOnskus.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						autoMatchBasedOnSkus();
					}
				});
				btnautoMatchbasedOnskus .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnautoMatchbasedOnskus.setBounds(1072, 17, 224, 59);
				panel.add(btnautoMatchbasedOnskus );
			}
			{
				JButton btncheckduplicates  = new JButton("<html><center>Check<br>Duplicates</html>");
				btncheckduplicates .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						checkDuplicates();;
					}
				});
				btncheckduplicates .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btncheckduplicates.setBounds(1072, 629, 226, 62);
				panel.add(btncheckduplicates );
			}			
			{
				// Marks every row whose name ends in NS as removed. The Clear button beside it
				// returns such removed rows to unmapped.
				JButton btnremoveItemsfromInventoryending   = new JButton("Remove");
				btnremoveItemsfromInventoryending .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeItemsEndingInNS();;
					}
				});
				btnremoveItemsfromInventoryending .setBackground(new Color(250, 128, 114));
				btnremoveItemsfromInventoryending .setContentAreaFilled(false);
				btnremoveItemsfromInventoryending .setOpaque(true);
				btnremoveItemsfromInventoryending .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnremoveItemsfromInventoryending .setContentAreaFilled(false);
				btnremoveItemsfromInventoryending .setBounds(1073, 473, 108, 29);
				panel.add(btnremoveItemsfromInventoryending);
			}
			{
				// Marks rows with a quantity on hand of zero or below as removed. Its Clear button
				// undoes those marks.
				JButton btnremoveItemsfromInventoryqoh  = new JButton("Remove");
				btnremoveItemsfromInventoryqoh .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						removeItemsWithLessThanOneQOH();;
					}
				});
				btnremoveItemsfromInventoryqoh .setBackground(new Color(250, 128, 114));
				btnremoveItemsfromInventoryqoh .setContentAreaFilled(false);
				btnremoveItemsfromInventoryqoh .setOpaque(true);
				btnremoveItemsfromInventoryqoh .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnremoveItemsfromInventoryqoh .setContentAreaFilled(false);
				btnremoveItemsfromInventoryqoh .setBounds(1073, 528, 108, 29);
				panel.add(btnremoveItemsfromInventoryqoh);
			}
			{
				JLabel lblItemsEndingIn  = new JLabel("Items Ending In NS");
				lblItemsEndingIn.setFont(new Font("Tahoma", Font.PLAIN, 18));
				lblItemsEndingIn.setHorizontalAlignment(SwingConstants.CENTER);
				lblItemsEndingIn.setBounds(1071, 449, 224, 22);
				panel.add(lblItemsEndingIn );
			}
			{
				JButton btnClearNS  = new JButton("Clear");
				btnClearNS.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clearNS();;
					}
				});
				btnClearNS .setContentAreaFilled(false);
				btnClearNS .setOpaque(true);
				btnClearNS .setBackground(new Color(60, 179, 113));
				btnClearNS .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnClearNS .setBounds(1190, 473, 108, 29);
				panel.add(btnClearNS );
			}
			{
				JLabel lblQoh  = new JLabel("QOH <= 0");
				lblQoh.setHorizontalAlignment(SwingConstants.CENTER);
				lblQoh.setFont(new Font("Tahoma", Font.PLAIN, 18));
				lblQoh.setBounds(1073, 504, 224, 22);
				panel.add(lblQoh );
			}
			{
				JButton btnClearQOHZero  = new JButton("Clear");
				btnClearQOHZero.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clearQOHZero();;
					}
				});
				btnClearQOHZero .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnClearQOHZero .setContentAreaFilled(false);
				btnClearQOHZero .setOpaque(true);
				btnClearQOHZero .setBackground(new Color(60, 179, 113));
				btnClearQOHZero .setBounds(1190, 528, 108, 29);
				panel.add(btnClearQOHZero );
			}
			{
				lblMapped .setFont(new Font("Tahoma", Font.PLAIN, 39));
				lblMapped .setBounds(12, 691, 303, 62);
				panel.add(lblMapped );
			}
			{
				lblRemoved .setFont(new Font("Tahoma", Font.PLAIN, 39));
				lblRemoved .setBounds(357, 691, 303, 62);
				panel.add(lblRemoved );
			}
			{
				lblUnmapped  .setFont(new Font("Tahoma", Font.PLAIN, 39));
				lblUnmapped  .setBounds(695, 691, 365, 62);
				panel.add(lblUnmapped  );
			}
			{
				JButton btnautoMatchBased  = new JButton("<html><center>Auto Match Based On Name\r\n</html>");
				btnautoMatchBased .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						autoMatchBasedOnName();;
					}
				});
				btnautoMatchBased .setVerticalAlignment(SwingConstants.TOP);
				btnautoMatchBased  .setFont(new Font("Tahoma", Font.PLAIN, 20));
				btnautoMatchBased .setBounds(1071, 89, 224, 59);
				panel.add(btnautoMatchBased );
			}
			{
				JButton btncreateNewItem  = new JButton("<html><center>Create New Item\r\n<br>For All Unmapped</html>");
				btncreateNewItem .addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						createNewItemForAllUnmapped();;
					}
				});
				btncreateNewItem.setFont(new Font("Tahoma", Font.PLAIN, 20));
				btncreateNewItem .setBounds(1072, 564, 226, 59);
				panel.add(btncreateNewItem );
			}
			btnAssignProductType.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					manuallyMapCigar();
				}
			});
		}
		// DefaultTableModel reports Object as every column's class, so this renderer applies to
		// all four columns. It receives the table's previous default renderer.
		table.setDefaultRenderer(Object.class, new TableCellsRendererMappedCigars(table.getDefaultRenderer(Object.class)));
		// The rows must exist before the first CSV write so that the file and the counters reflect
		// the whole import when the dialog opens.
		updateList();
		// Passing -1 selects no row. The CSV file is therefore written once as soon as the dialog
		// is built.
		updateMappingCSV(-1);
		// Builds the placeholder that the removal actions assign. It must exist before any of them
		// runs, because a null placeholder would leave those rows counted as unmapped.
		buildRemoveItem();
	}
	
	/**
	 * Opens the search for the row the double click selected.
	 */
	protected void itemSelected() {
	    LOGGER.info("L");
		search();
	}

	/**
	 * Undoes removal marks on rows whose quantity on hand is zero or below. It uses the same test
	 * as removeItemsWithLessThanOneQOH, so it reverses that action's marks.
	 */
	protected void clearQOHZero() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The row count is read once. Each change removes and reinserts a row at the same index,
		// so the count and the indices stay fixed through the loop.
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (exCigar.getQoh() <= 0) {
				HBItem c = exCigar.getSystemCigar();
				// A row mapped to a stored item, with a non-null id, is kept, and an unmapped row
				// has nothing to clear. Only the removed placeholder, or another item whose id is
				// null, gets past this test.
				if (c == null || c.getId() != null) {
					// only items without an id are cleared
					continue;
				}
				// remove the cigar
				exCigar.setSystemCigar(null);
				// Rebuilding the row at index i refreshes its cells from the changed
				// ExternalCigar. Unlike removeMapping, this leaves the row's brand as it is.
				model.removeRow(i);
				model.insertRow(i, exCigar.getV());
				count++;
			}
		}
		
		// The CSV file and the counters are written once after the loop, not once per row.
		this.updateMappingCSV(-1);
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items cleared.");
	}
	
	/**
	 * Works like clearQOHZero but picks rows by name. The name is upper-cased before the test, so
	 * "Robusto ns" and "ROBUSTO NS" both match, and so does any name ending in letters such as
	 * "Lens".
	 */
	protected void clearNS() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (exCigar.getName().toUpperCase().endsWith("NS")) {
				HBItem c = exCigar.getSystemCigar();
				if (c == null || c.getId() != null) {
					// only items without an id are cleared
					continue;
				}
				// remove the cigar
				exCigar.setSystemCigar(null);
				model.removeRow(i);
				model.insertRow(i, exCigar.getV());
				count++;
			}
		}
		
		this.updateMappingCSV(-1);
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items cleared.");
		
	}
	
	/**
	 * Marks rows with a quantity on hand of zero or below as removed by assigning the placeholder.
	 * YES on the prompt includes rows already mapped. NO, or closing the prompt, returns something
	 * other than YES_OPTION and limits the action to unmapped rows. For example, a row with
	 * quantity 0 that is mapped to a stored item changes only on YES, while an unmapped row with
	 * quantity -2 is marked either way.
	 */
	protected void removeItemsWithLessThanOneQOH() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int removeIfAlreadyMatched = JOptionPane.showConfirmDialog(this, "Remove from inventory if already matched?", "Even if matched?", JOptionPane.YES_NO_OPTION);
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (exCigar.getQoh() <= 0) {
				if (removeIfAlreadyMatched == JOptionPane.YES_OPTION || exCigar.getSystemCigar() == null) {
					// Every marked row points at the same placeholder object. Its null id is what
					// updateMappingCSV counts as removed and writes as -1.
					exCigar.setSystemCigar(REMOVE_FROM_INVENTORY_CIGAR);
					model.removeRow(i);
					model.insertRow(i, exCigar.getV());
					count++;
				}	
			}
		}
		
		this.updateMappingCSV(-1);
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items removed from inventory.");
	}
	
	/**
	 * Uses the same prompt and marking as removeItemsWithLessThanOneQOH, but selects rows with the
	 * case-insensitive NS suffix test that clearNS uses.
	 */
	protected void removeItemsEndingInNS() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int removeIfAlreadyMatched = JOptionPane.showConfirmDialog(this, "Remove from inventory if already matched?", "Even if matched?", JOptionPane.YES_NO_OPTION);
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (exCigar.getName().toUpperCase().endsWith("NS")) {
				if (removeIfAlreadyMatched == JOptionPane.YES_OPTION || exCigar.getSystemCigar() == null) {
					exCigar.setSystemCigar(REMOVE_FROM_INVENTORY_CIGAR);
					model.removeRow(i);
					model.insertRow(i, exCigar.getV());
					count++;
				}	
			}
		}
		
		this.updateMappingCSV(-1);
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items removed from inventory.");
	}

	/**
	 * Looks for the first system item id that two rows both map to. For each system item id, the
	 * map records the ID-column value of the first row seen with it. A second row with the same id
	 * stops the scan, shows a message with both bracketed IDs and the mapped item's name, and
	 * returns false. For example, rows with IDs 3 and 8 both mapped to item 42 give a message
	 * naming [3] and [8].
	 */
	protected boolean checkDuplicates() {
		boolean success = true;
		HashMap<Integer, Integer> map = new HashMap<>();
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for(int i = 0; i < table.getRowCount(); i++) {
			// The ID column is parsed as an int, so every row's ID must be an integer in text
			// form.
			int id = Integer.parseInt(String.valueOf(model.getValueAt(i, COL_ID)));
			int sysCigarId = -1;
			ExternalCigar externalCigar = (ExternalCigar) model.getValueAt(i, COL_EXTERNAL_CIGAR);
			// Each null check guards one step of the chain. Any null along the chain leaves
			// sysCigarId at -1.
			if (null != externalCigar && null != externalCigar.getSystemCigar() && null != externalCigar.getSystemCigar().getId()) {
				sysCigarId = externalCigar.getSystemCigar().getId();
			}
			// Unmapped rows have -1 and are skipped. The removed placeholder has a null id, so it
			// keeps -1 and is skipped too.
			if (sysCigarId > -1) {
				if (map.containsKey(sysCigarId)) {
					table.scrollRectToVisible(new Rectangle(table.getCellRect(map.get(sysCigarId), 0, true)));
					table.setRowSelectionInterval(map.get(sysCigarId), map.get(sysCigarId));
					
					ExternalCigar externalCigarDuplicate = (ExternalCigar) model.getValueAt(map.get(sysCigarId), COL_EXTERNAL_CIGAR);
					JOptionPane.showMessageDialog(this, "Duplicate Mapping Found\n\nItem [" + map.get(sysCigarId) + "] " + externalCigarDuplicate.getName() + "\nItem [" + id + "] " + externalCigar.getName() + "\n\nMapped to: " + externalCigar.getSystemCigar().getName());
					success = false;
					break;
				}
				// Only the first row for each id is recorded, because a repeat breaks out of the
				// loop before it gets here.
				map.put(sysCigarId, id);
			}
		}
		
		// The success message appears only when no duplicate broke the loop. The duplicate case
		// has already shown its own message.
		if (success) {
			JOptionPane.showMessageDialog(this, "No Duplicates!");
		}
		
		return success;
	}
	
	/**
	 * Maps rows by barcode. A row's stick barcode is turned into an ItemSku, and that sku's item
	 * id is looked up as a stored item. YES on the first prompt visits every row; any other answer
	 * visits only unmapped rows.
	 */
	protected void autoMatchBasedOnSkus() {
		int automatchAll = JOptionPane.showConfirmDialog(this, "<html>Do you want to auto match all items, or just those that have not been mapped?<br><br>Click 'YES' for all items, and 'NO' for just those unmapped.</html>", "Auto match all items?", JOptionPane.YES_NO_OPTION);

		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		// Used only in the log lines, and it is one less than the row count.
		int cigarsToMatch = table.getRowCount() - 1;
		LOGGER.info("Auto matching " + cigarsToMatch + " items...");
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (automatchAll == JOptionPane.YES_OPTION || exCigar.getSystemCigar() == null) {
				long sku = exCigar.getBarcodeStick();
				// A barcode of zero or below counts as absent, and the row is skipped.
				if (sku > 0) {
					ItemSku is = BarcodeFactory.itemSkuGetFromBarcodex(sku);
					if (is != null) {
						// now try to grab item from SKU
						HBItem c = db.itemGetFromId(is.getItemId());
						if (c != null) {
							// existing product exists by same Sku as this row
							if (exCigar.getSystemCigar() == null) {
								exCigar.setSystemCigar(c);
								model.removeRow(i);
								model.insertRow(i, exCigar.getV());
								count++;
								LOGGER.info("Auto Match on barcode -> " + i + "/" + total);
								LOGGER.info("  Your item =                      " + exCigar.getName());
								LOGGER.info("  System item matched on barcode = " + c.getName());
								LOGGER.info("");
							} else if (c.getLookupId() > 0) {
								// a previous system cigar is already matched.
								// we MIGHT want to auto match a new one if the barcode is set up differently.
								HBItem sysCigar = exCigar.getSystemCigar();
								// Objects.equals compares the two lookup ids by value. For
								// example, a row marked as removed carries the placeholder's
								// lookup id of -1, so a barcode hit with lookup id 17 differs, and
								// the user is asked whether to replace the removal with that item.
								if (!Objects.equals(sysCigar.getLookupId(), c.getLookupId())) {
									// something is different!
									int fb = JOptionPane.showConfirmDialog(this, "<html>Auto match found a different cigar than you already matched.<br><br>Your item: " + exCigar.getName() + "<br><br>Current mapping: [" + sysCigar.getLookupId() + "] " + sysCigar.getName() + "<br>Suggested mapping: [" + c.getLookupId() + "] " + c.getName() + "<br><br>Click YES to use the new suggested mapping over the existing.</html>", "New mapping available", JOptionPane.YES_NO_OPTION);
									if (fb == JOptionPane.YES_OPTION) {
										exCigar.setSystemCigar(c);
										model.removeRow(i);
										model.insertRow(i, exCigar.getV());
										// Accepted replacements count toward the matched total in
										// the same way as fresh matches.
										count++;
									}
								}
							}
						}
					}
				}
			}
		}
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items matched on sku.");
		
		LOGGER.info("Auto matching of " + cigarsToMatch + " items complete...");
		// The CSV file and the counters update only after the summary dialog is dismissed.
		this.updateMappingCSV(-1);
	}
	
	/**
	 * Shared placeholder assigned to removed rows. It stays null until buildRemoveItem runs at the
	 * end of the constructor. Other methods recognize removed rows by this item's null id, not by
	 * object identity.
	 */
	private HBItem REMOVE_FROM_INVENTORY_CIGAR = null;
	/**
	 * Used as both the name and the receipt name of the placeholder item.
	 */
	public static String REMOVE_FROM_INVENTORY = "**** REMOVED ****";
	
	/**
	 * Marks the selected row as removed. Removing and reinserting the row drops the table
	 * selection, so the index is passed to updateMappingCSV, which selects the row again after
	 * writing the file.
	 */
	protected void removeItemFromInventory() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(index, COL_EXTERNAL_CIGAR);
			exCigar.setSystemCigar(REMOVE_FROM_INVENTORY_CIGAR);
			model.removeRow(index);
			model.insertRow(index, exCigar.getV());
			// save mapping
			this.updateMappingCSV(index);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row");			
		}
	}
	
	/**
	 * Creates and stores a new system item for each unmapped row, then maps the row to it. The
	 * item is built from the row's name, the id of the row's brand and the product type mapped
	 * from the row's original product type. Each unmapped row needs a non-null brand and a product
	 * type key present in productTypeMappings. Otherwise the loop stops with an exception partway
	 * through, and the items created before that point remain.
	 */
	protected void createNewItemForAllUnmapped() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// The loop bound is read on each pass, but the row count does not change because each row
		// is replaced in place.
		for(int i = 0; i < table.getRowCount(); i++) {
			ExternalCigar exCigar = (ExternalCigar) model.getValueAt(i, COL_EXTERNAL_CIGAR);
			if (exCigar.getSystemCigar() == null) {
				
				HBItem cigar = new HBItem();
				
				cigar.setNotes("");
				cigar.setName(exCigar.getName());
				cigar.setBrandId(exCigar.getBrand().getId());
				cigar.setProductType(SmokeUtils.getDB(), productTypeMappings.get(exCigar.getOriginalProductType()).getId());
				cigar.setActive(true);
				cigar.setReprintLabel(true);
				DatabaseAccessLocal db = SmokeUtils.getDB();
				// updateOrInsert writes the new item through the local database before the row is
				// mapped to it.
				cigar.updateOrInsert(db);
				exCigar.setSystemCigar(cigar);
				model.removeRow(i);
				model.insertRow(i, exCigar.getV());
				
				// Logs progress as the row index over the row count.
				LOGGER.info(exCigar.getName() + " - [" + i + "/" + table.getRowCount() + "]");
			}
		}
	}

	protected void createNewItem() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(index, COL_EXTERNAL_CIGAR);
			HBItem c = null;
			if (c != null) {
				DatabaseAccessLocal db = SmokeUtils.getDB();
				c.updateOrInsert(db);
				exCigar.setSystemCigar(c);
				model.removeRow(index);
				model.insertRow(index, exCigar.getV());
				// save mapping
				this.updateMappingCSV(index);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row");			
		}
	}

	// search options remembered between searches
	private boolean searchExact = true;
	/**
	 * Starts true. search() overwrites both options with whatever the user left set in the search
	 * dialog.
	 */
	private boolean searchWithinBrandOnly = true;
	/**
	 * Opens the catalog search for the selected row. The search is seeded with the remembered
	 * options, the system brand mapped from the row's original brand text and the row's search
	 * name. Whatever getCigar returns after setVisible is stored on the row. The dialog's option
	 * states are then copied back so that the next search opens with them.
	 */
	protected void search() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(index, COL_EXTERNAL_CIGAR);
			DialogSearchCigar dsc = new DialogSearchCigar(user, searchExact, searchWithinBrandOnly, brandMappings.get(exCigar.getOriginalBrand()), exCigar.getSearchName());
			dsc.setLocationRelativeTo(this);
			dsc.setVisible(true);
			HBItem c = dsc.getCigar();
			searchExact = dsc.searchExact();
			searchWithinBrandOnly = dsc.searchWithinBrandOnly();
			exCigar.setSystemCigar(c);
			model.removeRow(index);
			model.insertRow(index, exCigar.getV());
			table.setRowSelectionInterval(index, index);
			// save mapping
			this.updateMappingCSV(index);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row");			
		}
	}	
	
	/**
	 * Returns the selected row to unmapped and restores its brand from brandMappings using the
	 * original brand text. A brand that was changed is reset, and a missing key sets the brand to
	 * null.
	 */
	protected void removeMapping() {
		int index = table.getSelectedRow();
		if (index > -1) {
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(index, COL_EXTERNAL_CIGAR);
			exCigar.setSystemCigar(null);
			Brand brand = brandMappings.get(exCigar.getOriginalBrand());
			exCigar.setBrand(brand);
			model.removeRow(index);
			model.insertRow(index, exCigar.getV());
			this.updateMappingCSV(index);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row");			
		}
	}

	/**
	 * Saves the mappings to file.
	 * @param index row to be selected
	 */
	private void updateMappingCSV(int index) {
		
		// Writes one CRLF-terminated line per row: the ID column, the external unique id, the name
		// with each comma changed to '|' so every line keeps four fields, and the system item id
		// or -1. For example, row 5 named "Toro, Maduro" and mapped to item 42 gives "5,<unique
		// id>,Toro| Maduro,42". Unmapped and removed rows both get -1, so the file alone cannot
		// tell them apart; only the counters can.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Each row with a non-null ExternalCigar adds to exactly one of these three counters.
		int mapped = 0;
		int unmapped = 0;
		int removed = 0;
		
		// write external id and internal id to file.
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < table.getRowCount(); i++) {
			int id = Integer.parseInt(String.valueOf(model.getValueAt(i, COL_ID)));
			String exCigarName = "";
			int sysCigarId = -1;
			ExternalCigar externalCigar = (ExternalCigar) model.getValueAt(i, COL_EXTERNAL_CIGAR);
			if (null != externalCigar) {
				exCigarName = externalCigar.getName();
				HBItem sysCigar = externalCigar.getSystemCigar();
				if (sysCigar != null) {
					// A null id, as on the removed placeholder, keeps -1 in the CSV.
					sysCigarId = sysCigar.getId() == null ? -1 : sysCigar.getId();
					
					// A mapped item with a null id counts as removed, which is how
					// REMOVE_FROM_INVENTORY_CIGAR rows are counted.
					if(sysCigar.getId() == null) {
						removed++;
					} else {
						mapped++;
					}
					
				} else {
					unmapped++;
				}
			}

			sb.append(id);
			sb.append(",");
			sb.append(externalCigar.getExternalUniqueId());
			sb.append(",");
			sb.append(exCigarName.replace(",", "|"));
			sb.append(",");
			sb.append(sysCigarId);
			sb.append("\r\n");
		}
		
		// The file is written directly inside importPath, joined with a '/' separator.
		Utils.writeString(importPath + "/rowToSystemCigar.csv", sb.toString());
		
		// An index of -1 leaves the selection as it is. Any other index selects that row again,
		// which the single-row actions need after rebuilding it.
		if (index > -1) {
			table.setRowSelectionInterval(index, index);
		}
		
		lblMapped.setText("Mapped = " + mapped);
		lblUnmapped.setText("Unmapped = " + unmapped);
		lblRemoved.setText("Removed = " + removed);
		
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Follows the same flow as autoMatchBasedOnSkus, but the candidates come from a name search
	 * within the row's brand. A row is matched only when the search returns exactly one item; zero
	 * or several hits leave the row untouched. For example, the search name "Robusto" in a brand
	 * with two Robusto items gives two hits and no match.
	 */
	protected void autoMatchBasedOnName() {
		int automatchAll = JOptionPane.showConfirmDialog(this, "<html>Do you want to auto match all items, or just those that have not been mapped?<br><br>Click 'YES' for all items, and 'NO' for just those unmapped.</html>", "Auto match all items?", JOptionPane.YES_NO_OPTION);

		SmokeUtils.getDB();
		
		int cigarsToMatch = table.getRowCount() - 1;
		LOGGER.info("Auto matching " + cigarsToMatch + " items...");
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int count = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int total = table.getRowCount();
		for(int i = 0; i < total; i++) {
			ExternalCigar exCigar = (ExternalCigar) table.getModel().getValueAt(i, COL_EXTERNAL_CIGAR);
			if (automatchAll == JOptionPane.YES_OPTION || exCigar.getSystemCigar() == null) {
				// The row's brand must be non-null here, because its id limits the search.
				Collection<HBItem> cigars = searchCigar(exCigar.getSearchName(), exCigar.getBrand().getId());
				if (cigars.size() == 1) {
					// found only one. update!
					HBItem c = cigars.iterator().next();
					// As in the barcode match, the else branch needs YES on the first prompt and a
					// positive lookup id on the hit.
					if (exCigar.getSystemCigar() == null) {
						exCigar.setSystemCigar(c);
						model.removeRow(i);
						model.insertRow(i, exCigar.getV());
						count++;
						LOGGER.info("Auto Match on name -> " + i + "/" + total);
						LOGGER.info("  Your item =                      " + exCigar.getName());
						LOGGER.info("  System item matched on name = " + c.getName());
						LOGGER.info("");
					} else if (c.getLookupId() > 0) {
						// a previous system cigar is already matched.
						HBItem sysCigar = exCigar.getSystemCigar();
						if (!Objects.equals(sysCigar.getLookupId(), c.getLookupId())) {
							// something is different!
							int fb = JOptionPane.showConfirmDialog(this, "<html>Auto match found a different cigar than you already matched.<br><br>Your item: " + exCigar.getName() + "<br><br>Current mapping: [" + sysCigar.getLookupId() + "] " + sysCigar.getName() + "<br>Suggested mapping: [" + c.getLookupId() + "] " + c.getName() + "<br><br>Click YES to use the new suggested mapping over the existing.</html>", "New mapping available", JOptionPane.YES_NO_OPTION);
							if (fb == JOptionPane.YES_OPTION) {
								exCigar.setSystemCigar(c);
								model.removeRow(i);
								model.insertRow(i, exCigar.getV());
								count++;
							}
						}
					}
				}
			}
		}
		setCursor(Cursor.getDefaultCursor());
		JOptionPane.showMessageDialog(this, count + " items matched on name.");
		
		LOGGER.info("Auto matching of " + cigarsToMatch + " items complete...");
		this.updateMappingCSV(-1);
	}


	/**
	 * Returns the hits from the local database's item search for this name within brandId, in the
	 * order of the returned LinkedHashMap. Callers only check how many hits there are and take the
	 * first.
	 */
	private Collection<HBItem> searchCigar(String cigarName, int brandId) {
		LinkedHashMap<Integer, HBItem> cigars = new LinkedHashMap<Integer, HBItem>();
		DatabaseAccessLocal db = SmokeUtils.getDB();
		cigars = db.searchItems(false, false, true, false, cigarName, brandId, false);
		return cigars.values();
	}

	/**
	 * Opens the item finder limited to the brand stored in the selected row's Brand column. A null
	 * result leaves the row and the file unchanged; otherwise the row is mapped to the chosen item
	 * and the CSV file is rewritten.
	 */
	protected void manuallyMapCigar() {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		int index = table.getSelectedRow();
		if (index > -1) {
			// The cast relies on the Brand column holding a Brand object, and that brand must be
			// non-null for getId.
			Brand b  = (Brand)model.getValueAt(index, COL_BRAND);
			DialogFindItem d = new DialogFindItem(user, 1, b.getId(), 0);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			HBItem c = d.getItem();
			if (c != null) {
				ExternalCigar exCigar = (ExternalCigar) model.getValueAt(index, COL_EXTERNAL_CIGAR);
				exCigar.setSystemCigar(c);
				model.removeRow(index);
				model.insertRow(index, exCigar.getV());
				// save mapping
				this.updateMappingCSV(index);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row");			
		}
	}
	
	/**
	 * Returns the same map that was given to the constructor. After save() has run, each ID-column
	 * key maps to its row's ExternalCigar.
	 */
	public LinkedHashMap<String, ExternalCigar> getMappings() {
		return cigarMappings;
	}
	
	/**
	 * Offers the duplicate check, but its result does not block the save: duplicates are only
	 * reported, and the save continues.
	 */
	protected void save() {
		int fb = JOptionPane.showConfirmDialog(this, "Do you want to check for duplicates?", "Check for duplicates?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			checkDuplicates();
		}
		
		// populate mappings hash map.
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for(int i = 0; i < table.getRowCount(); i++) {
			String uniqueId = String.valueOf(model.getValueAt(i, COL_ID));
			ExternalCigar externalCigar = (ExternalCigar) model.getValueAt(i, COL_EXTERNAL_CIGAR);
			// Each row's ExternalCigar is stored under its ID-column text. LinkedHashMap.put on an
			// existing key replaces the value and keeps the key's position, so the caller's order
			// survives when the IDs match the original keys.
			cigarMappings.put(uniqueId, externalCigar);
		}
		// Runs only after every row has been written to the map.
		super.close();
	}

	/**
	 * Adds one row per mapping in the map's iteration order, which for a LinkedHashMap is
	 * insertion order. It does not clear the model, so calling it again would add every row a
	 * second time.
	 */
	private void updateList() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (Map.Entry<String, ExternalCigar> entry : cigarMappings.entrySet()) {
			ExternalCigar exCigar = entry.getValue();
			model.addRow(exCigar.getV());
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Builds the placeholder that marks a row as removed. Its null id is the marker:
	 * updateMappingCSV counts such rows as removed and writes -1, checkDuplicates skips them, and
	 * the two clear actions clear them. Its lookup id of -1 means any auto-match hit with a
	 * positive lookup id differs from it and prompts for a replacement.
	 */
	private void buildRemoveItem() {
		// build the placeholder item used for rows removed from inventory
		Integer id = null;
		String name = REMOVE_FROM_INVENTORY;
		int brandId = -1;
		int brandLineId = -1;
		double length = 0;
		int ringGauge = 0;
		LinkedList<Integer> country = new LinkedList<>();
		LinkedList<Integer> filler = new LinkedList<>();
		LinkedList<Integer> binder = new LinkedList<>();
		LinkedList<Integer> wrapper = new LinkedList<>();
		int color = 1;
		int strength = 1;
		int body = 1;
		int shape = 1;
		double rating = 0.0;
		String notes = null;
		Integer itemQOH = null;
		boolean isAllowedToBePurchased = false;
		int productType = 0;
		boolean active = true;
		boolean reprintLabel = true;
		int lookupId = -1;
		int position = 0;
		int positionProductType = 0;
		LinkedList<String> searchTerms = new LinkedList<String>();
		String image = null;
		String receiptName = REMOVE_FROM_INVENTORY;
		String guiDisplayText = null;
		Integer ageRequirement = null;
		Integer masterItemId = null;
		boolean isAvailableOnWebsite = false;
		Boolean eligibleForRewards = null;
		boolean printItemLabelUponReceivingPO = false;
		boolean printItemSkuLabelUponReceivingPO = false;
		Double itemMarkupToMSRP = null;
		Double itemMarkupToRetail = null;
		Integer masterSku = null;
		LinkedHashMap<Integer, ItemSku> skus = new LinkedHashMap<Integer, ItemSku>();
		// The arguments are positional, so the locals above must line up with HBItem's constructor
		// parameters. The unnamed boolean literals are passed directly in their own positions.
		REMOVE_FROM_INVENTORY_CIGAR = new HBItem(
				id, 
				name, 
				length, 
				ringGauge, 
				color, 
				strength, 
				brandId, 
				brandLineId, 
				body, 
				notes, 
				shape, 
				rating, 
				active, 
				productType, 
				reprintLabel,
				printItemSkuLabelUponReceivingPO,
				printItemLabelUponReceivingPO,
				isAllowedToBePurchased,
				position, 
				positionProductType,
				image,
				searchTerms, 
				lookupId, 
				receiptName,
				guiDisplayText,
				ageRequirement, 
				eligibleForRewards,
				itemMarkupToMSRP, 
				itemMarkupToRetail, 
				masterItemId,
				isAvailableOnWebsite, 
				true,
				false,
				true,
				true,
				true,
				false,
				country, 
				filler, 
				binder, 
				wrapper, 
				skus, 
				new LinkedHashMap<Integer, TagLink>(),
				null
				);
	}
}
