/*
 * Shows the stored MailChimp lists in a table and lets the user add, edit and remove them through
 * a separate editor dialog. The constructor lays out the components, fills the table from the
 * database through load, then disables edit and remove until the table callback reports a selected
 * row. Add and edit first work out from the current rows whether a MASTER or MEMBERS list exists
 * and which names and list ids are taken. They pass these to DialogSetupMailChimp and, once its
 * setVisible call returns, put its list into the table. Removal asks for confirmation, drops the
 * row, then deletes the record.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.mailchimp.MailChimpList;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupMailChimpLists extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	
	public DialogSetupMailChimpLists(HBUser user) {
		super(user);
		buildGUI();
		// Runs after buildGUI, which has already filled the table, so edit and remove start
		// disabled until a selection event turns them on.
		setupGUI();
	}
	
	private void setupGUI() {
		btnEdit.setEnabled(false);
		btnRemove.setEnabled(false);
	}

	private void buildGUI() {
		setTitle("Mail Chimp Lists");
		setBounds(100, 100, 1327, 408);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed only by its setBounds call, so resizing the
		// dialog does not move or stretch them.
		contentPanel.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(1105, 324, 144, 44);
		contentPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 11, 1239, 302);
		contentPanel.add(scrollPane_1);
		
		// Passing this as the callback routes the table's selection, click and drag events to the
		// doSomethingWhen methods below.
		table = new HBTable(
			MailChimpList.getTableMetaData(
				user, 
				this,
				MailChimpList.MDI_BASIC
			)
		);
		scrollPane_1.setViewportView(table);
		
		HBButton button = new HBButton("+");
		button.setFontSize(30);
		button.setBounds(1259, 11, 47, 44);
		contentPanel.add(button);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addMailChimpList();
			}
		});
		
		btnEdit.setVerticalAlignment(SwingConstants.TOP);
		btnEdit.setFontSize(30);
		btnEdit.setBounds(1259, 66, 47, 44);
		contentPanel.add(btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				editList();
			}
		});
		btnEdit.setActionCommand("OK");
		
		btnRemove.setFontSize(30);
		btnRemove.setBounds(1259, 121, 47, 44);
		contentPanel.add(btnRemove);
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				removeMailChimpList();
			}
		});
		btnRemove.setActionCommand("OK");
		
		load();
	}

	/**
	 * Returns null when no row is selected; the cast holds because load and addMailChimpList only
	 * ever add MailChimpList rows.
	 */
	private MailChimpList getSelected() {
		MailChimpList mcl = null;
		
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			mcl = (MailChimpList) hbo;
		}
		
		return mcl;
	}
	
	protected void editList() {
		MailChimpList list = getSelected();
		
		if (list == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			// The flags handed to the editor are the negations. With one MASTER row in the table,
			// editing that row resets the flag, so true is passed; editing any other row passes
			// false.
			boolean hasMasterAlready = hasTypeAlready("MASTER");
			if (list.getType().equals("MASTER")) {
				hasMasterAlready = false;
			}
			
			boolean hasMemberAlready = hasTypeAlready("MEMBERS");
			if (list.getType().equals("MEMBERS")) {
				hasMemberAlready = false;
			}
			
			// The edited list's own name and id are removed, so the sets hold only the values of
			// the other rows.
			HashSet<String> listNames = getListNames(list.getName());
			HashSet<String> listIds = getListIds(list.getListId());
				
			DialogSetupMailChimp d = new DialogSetupMailChimp(
				user, 
				list, 
				!hasMasterAlready, 
				!hasMemberAlready,
				listNames,
				listIds
			);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// A null result leaves the table unchanged; the replacement goes into whichever row is
			// selected at that moment.
			MailChimpList mcl = d.getList();
			if (mcl != null) {
				table.updateSelectedRow(mcl);
			}
		}
		
	}

	protected void removeMailChimpList() {
		MailChimpList list = getSelected();
		
		if (list == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			int fb = JOptionPane.showConfirmDialog(
				this,
				"Are you sure you want to remove the MailChimp list named '"+list.getName()+"'?",
				"Remove MailChimp List?",
				JOptionPane.YES_NO_OPTION
			);
			
			if (fb == JOptionPane.YES_OPTION) {
				// The row leaves the table before the database delete, and nothing here checks the
				// delete's outcome.
				table.removeSelectedRow();
				list.delete(SmokeUtils.getDB());
			}
		}
	}
	
	/**
	 * Scans every row without stopping early and returns true if any type matches; an empty table
	 * gives false.
	 */
	private boolean hasTypeAlready(String type) {
		boolean hasMasterAlready = false;
		for (HBObject hbo : table.getObjects()) {
			MailChimpList mcl = (MailChimpList) hbo;
			
			if (mcl.getType().equals(type)) {
				hasMasterAlready = true;
			}
		}
		return hasMasterAlready;
	}

	/**
	 * The set collapses duplicate names; a null argument removes nothing, which is how
	 * addMailChimpList gets every name.
	 */
	private HashSet<String> getListNames(String listNameToExclude) {
		HashSet<String> listNames = new HashSet<>();
		
		for (HBObject hbo : table.getObjects()) {
			MailChimpList mcl = (MailChimpList) hbo;
			listNames.add(mcl.getName());
		}
		
		if (null != listNameToExclude) {
			listNames.remove(listNameToExclude);
		}
		
		return listNames;
	}

	private HashSet<String> getListIds(String listIdToExclude) {
		HashSet<String> listIds = new HashSet<>();
		
		for (HBObject hbo : table.getObjects()) {
			MailChimpList mcl = (MailChimpList) hbo;
			listIds.add(mcl.getListId());
		}
		
		if (null != listIdToExclude) {
			listIds.remove(listIdToExclude);
		}
		
		return listIds;
	}
	
	protected void addMailChimpList() {
		boolean hasMasterAlready = hasTypeAlready("MASTER");
		boolean hasMembersAlready = hasTypeAlready("MEMBERS");
		HashSet<String> listNames = getListNames(null);
		HashSet<String> listIds = getListIds(null);
		
		DialogSetupMailChimp d = new DialogSetupMailChimp(
			user, 
			null, 
			!hasMasterAlready, 
			!hasMembersAlready,
			listNames,
			listIds
		);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		// An editor closed without a save (its window or Escape, not Cancel) still holds its new
		// list, which has no id yet: only a saved list joins the table.
		MailChimpList mcl = d.getList();
		if (mcl != null && mcl.getId() != null) {
			table.addRow(mcl);
		}
	}

	private void load() {
		// Clearing first keeps a repeated load from duplicating rows. Rows follow the HashMap's
		// iteration order, not key order.
		table.clear();
		
		HashMap<Integer,MailChimpList> lists = SmokeUtils.getDB().mailchimpListGet();
		for (MailChimpList list : lists.values()) {
			table.addRow(list);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Both buttons simply mirror whether a row is selected, so they switch off again when the
		// selection is cleared.
		btnEdit.setEnabled(selectedObject != null);
		btnRemove.setEnabled(selectedObject != null);
	}

	/**
	 * Clicks, double clicks and drag and drop have no effect in this dialog; all actions go
	 * through the buttons.
	 */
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
