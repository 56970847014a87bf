/*
 * Shows a company's backorder lines in a table and lets the user pick the ones to return to the
 * caller. The constructor builds the dialog and fills the table through updateList, which reloads
 * from the database whenever the checkbox changes. The add button or a double-click stores the
 * chosen OrderDetails and closes the dialog. The caller then reads them with getOrderDetails,
 * which stays null if the dialog was cancelled.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogBackorders extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 5643471893494914926L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBCheckBox chckbxOnlyShowThoseUnfulfilled = new HBCheckBox("Only show those still on backorder");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private LinkedList<OrderDetails> ods = null;
	
	/**
	 * Create the dialog.
	 */
	public DialogBackorders(HBUser user, Company company, LinkedHashSet<Integer> itemsToLoad, boolean allowMultipleSelection) {
		super(user);
		setTitle("Backorders");
		setBounds(100, 100, 1244, 684);
		
		// With a null layout, every component is placed only by its setBounds call.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		String buttonName = "Add Selected Item";
		if(allowMultipleSelection)
			buttonName = buttonName + "s";
		HBButton btnAdd = new HBButton(buttonName);
		btnAdd.setFont(HBLNFSettings.FONT_24);
		btnAdd.setBounds(966, 559, 250, 73);
		contentPanel.add(btnAdd);
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem();
			}
		});
		btnAdd.setActionCommand("OK");
		// Pressing Enter triggers the add button.
		getRootPane().setDefaultButton(btnAdd);

		HBButton doneButton = new HBButton("Cancel");
		doneButton.setFont(HBLNFSettings.FONT_24);
		doneButton.setBounds(706, 559, 250, 73);
		contentPanel.add(doneButton);
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		doneButton.setActionCommand("Cancel");
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 67, 1195, 481);
		contentPanel.add(scrollPane);
		
		// The table holds OrderDetails rows, which is why the selected objects can be cast back to
		// OrderDetails later. Without multiple selection, only one row can be chosen.
		HBTableMetaData data = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BACKORDER);
		if(!allowMultipleSelection)
			data.setSelectionModeSingle();
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		HBLabel lblBackorders = new HBLabel("Backorders");
		lblBackorders.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblBackorders.setHorizontalAlignment(SwingConstants.CENTER);
		lblBackorders.setBounds(340, 34, 557, 22);
		contentPanel.add(lblBackorders);
		
		HBLabel lblCompany = new HBLabel(company.getName());
		lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompany.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblCompany.setBounds(21, 11, 1195, 22);
		contentPanel.add(lblCompany);
		
		HBLabel lblNoteYouCan = new HBLabel("<html>Note: You can select multiple backorders<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;to be added to the Purchase Order.</html>");
		lblNoteYouCan.setFontName("Consolas");
		lblNoteYouCan.setFontSize(28);
		lblNoteYouCan.setBounds(55, 559, 614, 73);
		contentPanel.add(lblNoteYouCan);
		
		chckbxOnlyShowThoseUnfulfilled.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e){updateList(company, itemsToLoad);}});
		chckbxOnlyShowThoseUnfulfilled.setBounds(21, 37, 270, 23);
		contentPanel.add(chckbxOnlyShowThoseUnfulfilled);
		// The box starts checked, so the first load shows only lines still on backorder. Toggling
		// it reloads the table with the same company and item filter.
		chckbxOnlyShowThoseUnfulfilled.setSelected(true);
		
		updateList(company, itemsToLoad);
		
	}
	
	/**
	 * The constructor has already filled the table, so a caller can check this before showing the
	 * dialog and skip it when it has no rows.
	 */
	public boolean availableBackorders() {
		return table.getRowCount() > 0;
	}
	
	/**
	 * The table is cleared first, so repeated reloads never duplicate rows. A null company leaves
	 * the table empty. A null itemsToLoad shows every backorder, while a non-null set keeps only
	 * rows whose item id it contains, so an empty set shows none.
	 */
	private void updateList(Company company, LinkedHashSet<Integer> itemsToLoad) {
		table.clear();
		if(company != null) {
			LinkedHashMap<Integer, OrderDetails> backorders = db.backordersGetForCompany(company.getId(), chckbxOnlyShowThoseUnfulfilled.isSelected());
			for(OrderDetails bo : backorders.values()) {
				if(itemsToLoad != null) {
					if(itemsToLoad != null && itemsToLoad.contains(bo.getItemId()))
						table.addRow(bo);
				}else
					table.addRow(bo);
			}
		}
	}
	
	/**
	 * A new list replaces any earlier result, and the dialog closes only when at least one row is
	 * selected; otherwise the user is asked to select a row.
	 */
	protected void addItem() {
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if(hbos != null && hbos.size() > 0) {
			ods = new LinkedList<>();
			for(HBObject hbo : hbos) {
				OrderDetails od = (OrderDetails)hbo;
				ods.add(od);
			}
			super.close();
		}else
			JOptionPane.showMessageDialog(this, "Must select a row.");
	}
	
	public LinkedList<OrderDetails> getOrderDetails() {
		return ods;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	/**
	 * A double-click returns just the clicked row, even when multiple selection is allowed, and
	 * closes the dialog.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if(selectedObject != null) {
			OrderDetails od = (OrderDetails)selectedObject;
			ods = new LinkedList<>();
			ods.add(od);
			super.close();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

}
