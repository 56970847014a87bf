/*
 * Shows a read-only, two-column list of item names and their QOH and asks the user to confirm
 * deactivating all of them. The rows are filled once in the constructor from the given list.
 * Deactivate sets a flag before closing, while Cancel closes without setting it. The caller reads
 * deactivate() after the dialog closes to learn which button was pressed.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class DialogBrandManagementActiveItemsForBrand extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 3282118515109032555L;
	private HBPanel contentPanel;
	private JTable tablePayments;
	/**
	 * Set true only in deactivateClicked, so every other way of closing leaves it false.
	 */
	private boolean deactivate = false;

	public DialogBrandManagementActiveItemsForBrand(HBUser user, ArrayList<HBItem> items) {
		super(user);
		setTitle("Brand Management & Items for Brand");
		setBounds(100, 100, 805, 771);
		contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(20, 85, 761, 582);
		contentPanel.add(scrollPane_1);

		tablePayments = new JTable();
		tablePayments.setModel(new DefaultTableModel(
				new Object[][] {
				},
				new String[] {
						"Name", "<html><center>QOH"
				}
				) {
			private static final long serialVersionUID = 1296135822652050686L;
			Class<?>[] columnTypes = new Class<?>[] {
					String.class, String.class,
				};
			public Class<?> getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			// No cell can be edited, so the table only displays the items.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		tablePayments.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tablePayments.setFillsViewportHeight(true);
		tablePayments.setFont(HBLNFSettings.FONT_30);
		// Row height is the font size plus 10 pixels, so a 30-point font gives 40-pixel rows and
		// the large text is not clipped.
		tablePayments.setRowHeight(tablePayments.getFont().getSize()+10);
		scrollPane_1.setViewportView(tablePayments);

		HBLabel lblDate_1 = new HBLabel("<html>To deactive a brand, you must deactivate all items within the brand"
				+ ", and set their QOH to zero. Are you sure you want to do that?");
		lblDate_1.setFontSize(25);
		
		lblDate_1.setBounds(20, 11, 775, 69);
		contentPanel.add(lblDate_1);
		
		HBButton btnDeactivateAllItems = new HBButton("DEACTIVATE ALL ITEMS");
		btnDeactivateAllItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deactivateClicked();
			}
		});
		btnDeactivateAllItems.setBounds(408, 678, 373, 45);
		contentPanel.add(btnDeactivateAllItems);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(20, 678, 373, 45);
		contentPanel.add(btnCancel);

		tablePayments.getColumnModel().getColumn(0).setPreferredWidth(200);
		// The second column, QOH, is centred with the shared renderer from Utils.
		tablePayments.getColumnModel().getColumn(1).setCellRenderer(Utils.getJTableCellRendererCenter());

		DefaultTableModel model = (DefaultTableModel)tablePayments.getModel();
		// One row is added per item, in list order. An empty list leaves the table empty, and a
		// null list throws NullPointerException here.
		for(HBItem item : items) {
			Vector v = new Vector();
			v.add(item.getItemName());
			v.add(item.getQOH());
			model.addRow(v);
		}
	}

	protected void deactivateClicked() {
		deactivate = true;
		// The flag is set before closing, so the caller sees deactivate() return true.
		super.close();
	}

	/**
	 * true if user clicked on deactivate all items
	 */
	public boolean deactivate() {
		return deactivate;
	}
}
