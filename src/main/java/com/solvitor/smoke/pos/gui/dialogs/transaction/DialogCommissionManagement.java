/*
 * Lists commissions in a table and starts create, copy and edit flows through
 * DialogCommissionEdit. load clears the table and refills it from the database, filtered by the
 * active-only box. Each edit flow shows the edit dialog and then reads getCommission, adding or
 * replacing a row only when the result is non-null, which happens only after Save. The table
 * reports selections and double-clicks back through the callback methods, and these enable the
 * edit and copy buttons. Those buttons, the new button and the active-only box are hidden from
 * users who lack commission-modification access.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.commission.Commission;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCommissionManagement extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 7377649633439095753L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBButton btnEdit;
	private HBCheckBox chckbxShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBButton btnNewFromExisting = new HBButton("Copy<br>Existing");
	private HBButton btnNew = new HBButton("+");

	public DialogCommissionManagement(HBUser user) {
		super(user);
		addAccesses(AC.AC_COMMISSION_MODIFICATION);
		buildGUI();
		setupGUI();
		load();
	}

	/**
	 * Edit and copy start disabled until a row is selected. The active-only box starts ticked, so
	 * the first load shows active commissions only. Users without modification access cannot see
	 * the box, so they always get that filtered list.
	 */
	private void setupGUI() {
		btnEdit.setEnabled(false);
		btnNewFromExisting.setEnabled(false);
		chckbxShowActiveOnly.setSelected(true);
		boolean modificationsAllowed = SystemAccess.allowed(AC.AC_COMMISSION_MODIFICATION, user).isTrue();
		chckbxShowActiveOnly.setVisible(modificationsAllowed);
		btnNewFromExisting.setVisible(modificationsAllowed);
		btnEdit.setVisible(modificationsAllowed);
		btnNew.setVisible(modificationsAllowed);
	}

	private void buildGUI() {
		setTitle("Commission Management");
		setBounds(1, 1, 1890, 848);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		{
			HBButton btnCancel = new HBButton("Close");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnCancel.setBounds(1719, 737, 142, 58);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 54, 1679, 741);
		contentPanel.add(scrollPane);
		
		// Passing this dialog as the callback routes the table's selection and double-click events
		// to the methods at the end of this class.
		HBTableMetaData data = Commission.getMetaData(user, this, Commission.MDI_BASIC);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		{
			btnEdit = new HBButton("*");
			btnEdit.setVerticalAlignment(SwingConstants.TOP);
			btnEdit.setFontSize(60);
			btnEdit.setBounds(1795, 229, 66, 66);
			contentPanel.add(btnEdit);
			btnEdit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commissionEdit();
				}
			});
		}
		
		btnNew.setFontSize(50);
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commissionNew();
			}
		});
		btnNew.setBounds(1719, 229, 66, 66);
		contentPanel.add(btnNew);
		
		chckbxShowActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		chckbxShowActiveOnly.setBounds(22, 24, 137, 23);
		contentPanel.add(chckbxShowActiveOnly);
		
		btnNewFromExisting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commissionNewFromExisting();
			}
		});
		btnNewFromExisting.setBounds(1719, 306, 142, 66);
		contentPanel.add(btnNewFromExisting);
		
		HBButton btnViewMatchingItems = new HBButton("View<br>Rule<br>Matching<br>Items");
		btnViewMatchingItems.setBounds(1719, 54, 142, 164);
		contentPanel.add(btnViewMatchingItems);
		
		HBButton btnViewAllCommissionItems = new HBButton("View<br>All<br>Commission<br>Items");
		btnViewAllCommissionItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewAllCommissionItems();
			}
		});
		btnViewAllCommissionItems.setBounds(1719, 449, 142, 164);
		contentPanel.add(btnViewAllCommissionItems);
		
		btnViewMatchingItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewMatchingItems();
			}
		});
	}

	/**
	 * Passing null instead of a commission asks the view dialog for every commission's items.
	 */
	protected void viewAllCommissionItems() {
		DialogCommissionViewMatchingItems d = new DialogCommissionViewMatchingItems(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void viewMatchingItems() {
		// A missing selection is reported with an error message, and no dialog opens.
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Must select a row.");
		} else {
			Commission c = (Commission) hbo;
			DialogCommissionViewMatchingItems d = new DialogCommissionViewMatchingItems(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void commissionNewFromExisting() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			// The copy built from the selected commission is what gets edited, so a save adds it
			// as a new row and the source row stays unchanged.
			Commission cToCopy = (Commission) table.getObject(row);
			Commission cNew = new Commission(cToCopy);
			DialogCommissionEdit d = new DialogCommissionEdit(user, cNew);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Commission cUpdated = d.getCommission();
			if (cUpdated != null) {
				table.addRow(cUpdated);
			}
		}
	}

	protected void commissionNew() {
		DialogCommissionEdit d = new DialogCommissionEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Commission c = d.getCommission();
		if (c != null) {
			table.addRow(c);
		}
	}
	
	protected void commissionEdit() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			// The row index is taken before the dialog opens, and updateRow later replaces that
			// same position with the saved commission.
			Commission c = (Commission) table.getObject(row);
			DialogCommissionEdit d = new DialogCommissionEdit(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Commission cUpdated = d.getCommission();
			if (cUpdated != null) {
				table.updateRow(row, cUpdated);
			}
		}
	}

	private void load() {
		// The table is cleared first so that toggling the active-only box does not add the same
		// commissions twice.
		table.clear();
		ArrayList<Commission> comms = SmokeUtils.getDB().getCommissions(chckbxShowActiveOnly.isSelected());
		for (Commission comm: comms) {
			table.addRow(comm);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Edit and copy are enabled only while a row is selected.
		btnEdit.setEnabled(selectedObject != null);
		btnNewFromExisting.setEnabled(selectedObject != null);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click runs the same edit flow as the edit button.
		commissionEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
