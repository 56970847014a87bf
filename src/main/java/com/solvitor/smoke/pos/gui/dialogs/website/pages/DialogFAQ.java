/*
 * Manages website FAQ content with a list of categories on the left and a read-only table of the
 * selected category's FAQs. Selecting a category reloads the table from the website database.
 * Adds, edits and deletes are written to the database at once. Moves only reorder the in-memory
 * list or table until the matching Apply Order button saves each position as a display order. Two
 * helpers set which buttons are enabled from the current selection; the category one also resets
 * the FAQ ones, so both run after every selection change or reorder.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.FAQ;
import com.solvitor.smoke.pos.data.store.FAQCategory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogFAQ extends SMoKEDialogWithEscape {
	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 5643471893494914926L;

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Single database handle for every read and write in this dialog.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDatabaseWebsite(true);
	private DefaultListModel<FAQCategory> modelCategories = new DefaultListModel<FAQCategory>();
	private JList<FAQCategory> listCategories = new JList<FAQCategory>(modelCategories);
	private JTable tableFAQs;
	private String[] columnsFAQ = { "Question", "Answer" };
	/**
	 * Column 0 holds the FAQ object itself rather than text; removeFAQ, applyOrderFAQ and the move
	 * methods cast that cell back to FAQ, so every row must keep that shape.
	 */
	private Class<?>[] classesFAQ = { FAQ.class, String.class };
	private HBButton btnCatAdd = new HBButton("+");
	private HBButton btnCatRemove = new HBButton("-");
	private HBButton btnCatEdit = new HBButton("*");
	private HBButton btnFAQAdd = new HBButton("+");
	private HBButton btnFAQRemove = new HBButton("-");
	private HBButton btnFAQEdit = new HBButton("*");
	/**
	 * Set only while a category move removes and reinserts the selected entry, so catSelected
	 * ignores the selection events this causes and does not reload the FAQ table mid-move.
	 */
	private boolean movingCat = false;
	private boolean movingFAQ = false;
	private HBButton btnMoveUpCat = new HBButton("<html><center>Move<br>Up</html>");
	private HBButton btnMoveDownCat = new HBButton("<html><center>Move<br>Down</html>");
	private HBButton btnMoveUpFAQ = new HBButton("<html><center>Move<br>Up</html>");
	private HBButton btnMoveDownFAQ = new HBButton("<html><center>Move<br>Down</html>");
	private HBButton btnApplyOrderCat = new HBButton("<html><center>Apply<br>Order\r\n</html>");
	private HBButton btnApplyOrderFAQ = new HBButton("<html><center>Apply<br>Order\r\n</html>");
	
	/**
	 * Create the dialog.
	 */
	public DialogFAQ(HBUser user) {
		super(user);
		setTitle("FAQ Management");
		setBounds(100, 100, 1448, 794);

		// Null layout: every component is placed by the absolute bounds set below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		{
			HBLabel lblCategories = new HBLabel("Categories");
			lblCategories.setBounds(12, 13, 306, 16);
			contentPanel.add(lblCategories);
			lblCategories.setFont(new Font("Tahoma", Font.BOLD, 13));
		}
		{
			JScrollPane scrollPaneCategories = new JScrollPane();
			scrollPaneCategories.setBounds(12, 33, 282, 624);
			contentPanel.add(scrollPaneCategories);
			listCategories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			scrollPaneCategories.setViewportView(listCategories);
		}
		{
			btnCatAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnCatAdd.setBounds(12, 668, 86, 86);
			contentPanel.add(btnCatAdd);
		}
		{
			btnCatRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnCatRemove.setBounds(204, 668, 86, 86);
			contentPanel.add(btnCatRemove);
			btnCatRemove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeCategory();
				}
			});
		}
		{
			btnCatEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					editCategory();
				}
			});
			btnCatEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnCatEdit.setBounds(108, 668, 86, 86);
			contentPanel.add(btnCatEdit);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(465, 33, 649, 496);
			contentPanel.add(scrollPane);
			{
				tableFAQs = new JTable();
				tableFAQs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// Cells are never edited in place, so text changes can only come through the edit
				// dialogs.
				tableFAQs.setModel(new DefaultTableModel(new Object[][] {}, columnsFAQ) {
					private static final long serialVersionUID = -2101097290275161678L;
					Class[] columnTypes = classesFAQ;

					public Class<?> getColumnClass(int columnIndex) {
						return columnTypes[columnIndex];
					}

					public boolean isCellEditable(int row, int column) {
						return false;
					}
				});
				tableFAQs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent arg0) {
						adjustMoveFAQButtons();
					}
				});
				tableFAQs.setFillsViewportHeight(true);
				tableFAQs.setFont(HBLNFSettings.FONT_TABLE);
				tableFAQs.setRowHeight(30);
				tableFAQs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent arg0) {
					}
				});
				scrollPane.setViewportView(tableFAQs);
			}
		}
		{
			btnFAQAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addFAQ();
				}
			});
			btnFAQAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnFAQAdd.setBounds(836, 540, 86, 86);
			contentPanel.add(btnFAQAdd);
		}
		{
			btnFAQRemove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeFAQ();
				}
			});
			btnFAQRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnFAQRemove.setEnabled(false);
			btnFAQRemove.setBounds(1028, 540, 86, 86);
			contentPanel.add(btnFAQRemove);
		}
		{
			btnFAQEdit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					editFAQ();
				}
			});
			btnFAQEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnFAQEdit.setEnabled(false);
			btnFAQEdit.setBounds(932, 540, 86, 86);
			contentPanel.add(btnFAQEdit);
		}
		{
			btnMoveUpCat.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					moveUpCategory();
				}
			});
			btnMoveUpCat.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnMoveUpCat.setBounds(304, 31, 118, 86);
			contentPanel.add(btnMoveUpCat);
		}
		{
			btnMoveDownCat.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					moveDownCategory();
				}
			});
			btnMoveDownCat.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnMoveDownCat.setBounds(304, 128, 118, 86);
			contentPanel.add(btnMoveDownCat);
		}
		{
			btnMoveDownFAQ.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					moveDownFAQ();
				}
			});
			btnMoveDownFAQ.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnMoveDownFAQ.setBounds(1124, 128, 118, 86);
			contentPanel.add(btnMoveDownFAQ);
		}
		{
			btnMoveUpFAQ.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					moveUpFAQ();
				}
			});
			btnMoveUpFAQ.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnMoveUpFAQ.setBounds(1124, 33, 118, 86);
			contentPanel.add(btnMoveUpFAQ);
		}
		{
			btnApplyOrderCat.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyOrderCat();
				}
			});
			btnApplyOrderCat.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnApplyOrderCat.setBounds(304, 225, 118, 86);
			contentPanel.add(btnApplyOrderCat);
		}
		{
			btnCatAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addCategory();
				}
			});
		}
		{
			listCategories.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					catSelected();
				}
			});
		}
		{
			btnApplyOrderFAQ.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyOrderFAQ();
				}
			});
			btnApplyOrderFAQ.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnApplyOrderFAQ.setBounds(1124, 225, 118, 86);
			contentPanel.add(btnApplyOrderFAQ);
		}
		
		// These start disabled because nothing is selected yet; loadFAQCategories then sets the
		// remaining buttons through adjustMoveCatButtons.
		btnCatRemove.setEnabled(false);
		btnCatEdit.setEnabled(false);
		btnApplyOrderFAQ.setEnabled(false);
		btnApplyOrderCat.setEnabled(false);
		
		// Loads every category with no selection, leaving the FAQ table empty and the
		// category-dependent buttons disabled.
		loadFAQCategories((FAQCategory)null );
	}
	
	/**
	 * Writes each category's current list position as its display order, updating every category,
	 * not only moved ones. For example, after swapping the first two of three categories the new
	 * sequence is stored as 0, 1, 2. The red highlight set by a move is then cleared.
	 */
	protected void applyOrderCat() {
		for(int i = 0; i < modelCategories.getSize(); i++) {
			FAQCategory c = modelCategories.getElementAt(i);
			c.setDisplayOrder(i);
			db.updateFAQCategory(c);
		}
		btnApplyOrderCat.setBackground(null);
		btnApplyOrderCat.setEnabled(false);
	}

	/**
	 * Needs a selected category that is not the last, which adjustMoveCatButtons enforces by
	 * disabling this button; with 4 categories and index 3 selected, lastRow is 3, so Move Down is
	 * off. The entry is removed, reinserted one place lower and reselected under movingCat, so the
	 * FAQ table keeps its rows.
	 */
	protected void moveDownCategory() {
		movingCat = true;
		int index = listCategories.getSelectedIndex();
		FAQCategory c = listCategories.getSelectedValue();
		modelCategories.removeElementAt(index);
		modelCategories.insertElementAt(c, ++index );
		listCategories.setSelectedIndex(index);
		adjustMoveCatButtons();
		movingCat = false;
		// Marks the new order as unsaved; nothing reaches the database until Apply Order is
		// pressed.
		btnApplyOrderCat.setBackground(Constants.RED);
		btnApplyOrderCat.setEnabled(true);
	}

	/**
	 * Mirror of moveDownCategory; Move Up is disabled on index 0, so the index never drops below 0
	 * here.
	 */
	protected void moveUpCategory() {
		movingCat = true;
		int index = listCategories.getSelectedIndex();
		FAQCategory c = listCategories.getSelectedValue();
		modelCategories.removeElementAt(index);
		modelCategories.insertElementAt(c, --index );
		listCategories.setSelectedIndex(index);
		adjustMoveCatButtons();
		movingCat = false;
		btnApplyOrderCat.setBackground(Constants.RED);
		btnApplyOrderCat.setEnabled(true);
	}
	
	/**
	 * An index of -1 means no selection and disables everything that needs a category. The first
	 * row disables Move Up and the last disables Move Down; with a single category both are off,
	 * since index 0 is also lastRow. The FAQ Apply Order button is reset on every call, so a
	 * pending FAQ reorder loses its highlight whenever the category selection or order changes.
	 */
	private void adjustMoveCatButtons() {
		int index = listCategories.getSelectedIndex();
		btnMoveDownCat.setEnabled(index > -1);
		btnMoveUpCat.setEnabled(index > -1);
		if ( index == 0 ) btnMoveUpCat.setEnabled(false);
		int lastRow = modelCategories.getSize()-1;
		if ( index == lastRow ) btnMoveDownCat.setEnabled(false);
		btnCatRemove.setEnabled(index > -1);
		btnCatEdit.setEnabled(index > -1);
		btnFAQAdd.setEnabled(index > -1);
		btnApplyOrderFAQ.setEnabled(false);
		btnApplyOrderFAQ.setBackground(null);
		adjustMoveFAQButtons();
	}

	/**
	 * Runs only with a category selected, since Edit is enabled only then. A null text leaves the
	 * category untouched; otherwise the name is saved and the list is reloaded with the same
	 * category reselected by id, so the new name shows.
	 */
	protected void editCategory() {
		FAQCategory c = listCategories.getSelectedValue();
		DialogTextInput d = new DialogTextInput(user, "FAQ Category", "What is the name for the category?", c.getCategoryName());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String catName = d.getText();
		if ( catName != null ) {
			c.setCategoryName(catName);
			db.updateFAQCategory(c);
			loadFAQCategories(c);
		}		
	}

	/**
	 * Refills the FAQ table from the database for the selected category, or just clears it when
	 * nothing is selected. Skipped entirely while movingCat is set.
	 */
	protected void catSelected() {
		if ( !movingCat ) {
			DefaultTableModel model = (DefaultTableModel) tableFAQs.getModel();
			model.setRowCount(0);
			FAQCategory c = listCategories.getSelectedValue();
			if ( c != null ) {
				LinkedList<FAQ> faqs = db.getFAQSs(c.getId());
				for ( FAQ faq : faqs ) {
					model.addRow(faq.getV());
				}
			}
			adjustMoveCatButtons();
		}
	}

	/**
	 * Acts on the selected row, whose column 0 holds the FAQ. After the first confirmation a
	 * second one follows whenever the table has rows, which here is at least one. The row leaves
	 * the table before the database delete by id.
	 */
	protected void removeFAQ() {
		DefaultTableModel model = (DefaultTableModel) tableFAQs.getModel();
		FAQ faq = (FAQ)model.getValueAt(tableFAQs.getSelectedRow(), 0);
		if ( faq != null ) {
			int confirmation = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this FAQ?", "Remove FAQ", JOptionPane.YES_NO_OPTION);
			if ( JOptionPane.YES_OPTION == confirmation ) {
				int count = tableFAQs.getRowCount();
				int confirmationFAQs = 0;
				if ( count > 0 ) {
					String message = "<html>There are "+count+" FAQs linked to this category.<br><br>Are you sure you want to delete all of these?</html>";
					confirmationFAQs = JOptionPane.showConfirmDialog(this, message, "Remove FAQs?", JOptionPane.YES_NO_OPTION);
				}
				if ( JOptionPane.YES_OPTION == confirmationFAQs ) {
					model.removeRow(tableFAQs.getSelectedRow());
					db.deleteFAQ(faq.getId());
				}
			}
		}
	}

	/**
	 * The table's row count is the number of FAQs catSelected loaded for this category. When it is
	 * 0, no second question is asked and confirmationFAQs stays 0, which equals
	 * JOptionPane.YES_OPTION. The category is then deleted after the first confirmation alone.
	 */
	protected void removeCategory() {
		FAQCategory c = listCategories.getSelectedValue();
		if ( c != null ) {
			int confirmation = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this FAQ Category?", "Remove Category", JOptionPane.YES_NO_OPTION);
			if ( JOptionPane.YES_OPTION == confirmation ) {
				int count = tableFAQs.getRowCount();
				int confirmationFAQs = 0;
				if ( count > 0 ) {
					String message = "<html>There are "+count+" FAQs linked to this category.<br><br>Are you sure you want to delete all of these?</html>";
					confirmationFAQs = JOptionPane.showConfirmDialog(this, message, "Remove FAQs?", JOptionPane.YES_NO_OPTION);
				}
				if ( JOptionPane.YES_OPTION == confirmationFAQs ) {
					modelCategories.removeElementAt(listCategories.getSelectedIndex());
					DefaultTableModel model = (DefaultTableModel) tableFAQs.getModel();
					// The table is cleared because the category whose FAQs it showed is gone.
					model.setRowCount(0);
					// The category's FAQs go with it.
					db.update("delete from faq where categoryId = ?", c.getId());
					db.update("delete from faqcategory where id = ?", c.getId());
				}
			}
		}
	}

	/**
	 * A new category takes the current list size as its display order, placing it last; with 5
	 * categories it gets 5. The id returned by insertCat is set on the object so loadFAQCategories
	 * can find and select it after reloading.
	 */
	protected void addCategory() {
		DialogTextInput d = new DialogTextInput(user, "FAQ Category", "What is the name for the category?", "");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String catName = d.getText();
		if ( catName != null ) {
			FAQCategory cat = new FAQCategory(null, catName, listCategories.getModel().getSize());
			int id = db.insertCat(cat);
			cat.setId(id);
			loadFAQCategories(cat);
		}			
	}

	/**
	 * Needs a selected category, and btnFAQAdd is enabled only when one is. The editor receives
	 * null, so getFAQ stays null unless the user saves. The new FAQ takes the row count as display
	 * order, so it lands last. It is inserted before its row is added, so the FAQ in the table
	 * carries its database id.
	 */
	protected void addFAQ() {
		DialogFAQEdit d = new DialogFAQEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		FAQ faq = d.getFAQ();
		if ( faq != null ) {
			FAQCategory c = listCategories.getSelectedValue();
			faq.setCategoryId(c.getId());
			faq.setDisplayOrder(tableFAQs.getRowCount());
			int id = db.insertFAQ(faq);
			faq.setId(id);
			DefaultTableModel model = (DefaultTableModel) tableFAQs.getModel();
			model.addRow(faq.getV());
		}
	}

	protected void editFAQ() {
		DefaultTableModel model = (DefaultTableModel) tableFAQs.getModel();
		FAQ faq = (FAQ)model.getValueAt(tableFAQs.getSelectedRow(), 0);
	}

	/**
	 * Rebuilds the list in the order the database returns categories. The entry to select is
	 * matched by id, because the argument is not one of the freshly loaded objects. A null
	 * argument or no match leaves nothing selected, and button states are recalculated either way.
	 */
	private void loadFAQCategories(FAQCategory faqCategoryToSelect) {
		modelCategories.clear();
		LinkedList<FAQCategory> faqCategories = db.getFAQCategories();
		FAQCategory select = null;
		for(FAQCategory c : faqCategories ) {
			modelCategories.addElement(c);
			if ( null != faqCategoryToSelect && c.getId().equals(faqCategoryToSelect.getId())) select = c;
		}
		listCategories.setSelectedValue(select, true);
		adjustMoveCatButtons();
	}

	/**
	 * Saves each row's position as its FAQ's display order, 0 for the top row, across every row of
	 * the current category, then clears the unsaved highlight.
	 */
	protected void applyOrderFAQ() {
		DefaultTableModel modelFAQ = (DefaultTableModel) tableFAQs.getModel();
		for(int i = 0; i < modelFAQ.getRowCount(); i++) {
			FAQ faq = (FAQ)modelFAQ.getValueAt(i, 0);
			faq.setDisplayOrder(i);
			db.updateFAQ(faq);
		}
		btnApplyOrderFAQ.setBackground(null);
		btnApplyOrderFAQ.setEnabled(false);
	}

	/**
	 * Needs a selected row that is not the last, which adjustMoveFAQButtons ensures. The row is
	 * rebuilt from its FAQ via getV one place lower and reselected, so repeated presses keep
	 * moving the same FAQ; for example, row 1 of 4 goes to row 2.
	 */
	protected void moveDownFAQ() {
		movingFAQ = true;
		int index = tableFAQs.getSelectedRow();
		DefaultTableModel modelFAQ = (DefaultTableModel) tableFAQs.getModel();
		FAQ faq = (FAQ)modelFAQ.getValueAt(index, 0);
		modelFAQ.removeRow(index);
		modelFAQ.insertRow(++index, faq.getV());
		tableFAQs.setRowSelectionInterval(index, index);
		adjustMoveFAQButtons();
		movingFAQ = false;
		btnApplyOrderFAQ.setBackground(Constants.RED);
		btnApplyOrderFAQ.setEnabled(true);
	}

	/**
	 * Mirror of moveDownFAQ; Move Up is disabled on row 0.
	 */
	protected void moveUpFAQ() {
		movingFAQ = true;
		int index = tableFAQs.getSelectedRow();
		DefaultTableModel modelFAQ = (DefaultTableModel) tableFAQs.getModel();
		FAQ faq = (FAQ)modelFAQ.getValueAt(index, 0);
		modelFAQ.removeRow(index);
		modelFAQ.insertRow(--index, faq.getV());
		tableFAQs.setRowSelectionInterval(index, index);
		adjustMoveFAQButtons();
		movingFAQ = false;
		btnApplyOrderFAQ.setBackground(Constants.RED);
		btnApplyOrderFAQ.setEnabled(true);
	}

	/**
	 * Same rules as adjustMoveCatButtons, applied to table rows. An empty table gives lastRow -1,
	 * equal to the -1 index, so nothing is enabled.
	 */
	private void adjustMoveFAQButtons() {
		int index = tableFAQs.getSelectedRow();
		btnMoveDownFAQ.setEnabled(index > -1);
		btnMoveUpFAQ.setEnabled(index > -1);
		if ( index == 0 ) btnMoveUpFAQ.setEnabled(false);
		int lastRow = tableFAQs.getRowCount()-1;
		if ( index == lastRow ) btnMoveDownFAQ.setEnabled(false);
		btnFAQRemove.setEnabled(index > -1);
		btnFAQEdit.setEnabled(index > -1);
	}
}
