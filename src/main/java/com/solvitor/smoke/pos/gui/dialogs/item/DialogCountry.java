/*
 * Swing dialog that lists the countries from the local database in an HBTable. The user can add
 * and edit countries here and, when the dialog is built with allowSelection, pick one to return
 * through getCountry. The constructor order is required: initGUI creates the table and buttons,
 * setupGUI sets the close button text and shows or hides Select for the mode, and load fills the
 * rows. Adding and editing both open DialogCountryEdit and read its result as soon as its
 * setVisible(true) returns. The table calls back into this dialog, so the selected row keeps the
 * country field current and a double-click starts an edit.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogCountry extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -2126255580218768284L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private HBButton btnSelect = new HBButton("Select");
	private HBButton btnClose = new HBButton(); // text depends on state
	/**
	 * Holds the most recently selected row, or the row confirmed with Select; cancel resets it to
	 * null, and callers read it through getCountry.
	 */
	private Country country = null;
	private boolean allowSelection = false;
	
	public DialogCountry(HBUser user, boolean allowSelection){
		super(user);
		this.allowSelection = allowSelection;
		initGUI();
		setupGUI();
		load(null);
	}
	
	private void initGUI() {
		setTitle("Country Management");
		setBounds(100, 100, 795, 538);
		
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 22, 584, 454);
		contentPanel.add(scrollPane);
		
		// Passing this dialog as the callback is what routes selection and click events from the
		// table to the doSomethingWhen... methods below.
		table = new HBTable(Country.getMetaData(user,this,Country.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCountry();
			}
		});
		btnAdd.setBounds(617, 22, 64, 64);
		contentPanel.add(btnAdd);
		
		HBButton btnEdit = new HBButton("*");
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editCountry();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnEdit.setBounds(691, 22, 64, 64);
		contentPanel.add(btnEdit);
		
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectCountry();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSelect.setBounds(617, 337, 138, 64);
		contentPanel.add(btnSelect);
		
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(617, 412, 138, 64);
		contentPanel.add(btnClose);
	}

	/**
	 * Clearing country here means a caller that cancels sees null from getCountry even after rows
	 * were selected.
	 */
	protected void cancel() {
		country = null;
		setVisible(false);
	}
	
	private void setupGUI() {
		if (allowSelection) {
			btnClose.setText("Cancel");
			btnSelect.setVisible(true);
		} else {
			btnClose.setText("Close");
			btnSelect.setVisible(false);
		}
	}
	
	/**
	 * In selection mode, a row must be highlighted before the dialog hides with that row kept as
	 * the result; otherwise the button only hides the dialog.
	 */
	protected void selectCountry() {
		if (allowSelection) {
			HBObject hbo = table.getSelectedObject();
			if (hbo == null) {
				JOptionPane.showMessageDialog(this,"Must select a row.");
			} else {
				country = (Country) hbo;
				setVisible(false);
			}
		} else {
			setVisible(false);
		}
	}
	
	public Country getCountry() {
		return country;
	}

	/**
	 * Shared by the edit button and double-click; system countries are refused, and other
	 * countries are edited in DialogCountryEdit.
	 */
	protected void editCountry() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this,"Must select a row.");
		} else {
			Country c = (Country) hbo;
			if (c.isSystemCountry()) {
				JOptionPane.showMessageDialog(this,"<html>This is a country established by "+SMoKEMetaData.getSystemName()+" and is not editable.<br><br>Countries with a gray background are not editable.<br><br>If you know of an update to one of these, then please contact Support.");
			} else {
				DialogCountryEdit d = new DialogCountryEdit(user,c);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// DialogCountryEdit returns null when it was cancelled, so the row is refreshed
				// only after a save.
				c = d.getCountry();
				if (c != null) {
					table.updateSelectedRow(c);
				}
			}
		}
	}

	/**
	 * A new country is registered with SMoKEMetaData as well as added to the table, and the new
	 * last row is then selected.
	 */
	protected void addCountry() {
		DialogCountryEdit d = new DialogCountryEdit(user,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Country c = d.getCountry();
		if (c != null) {
			SMoKEMetaData.addCountry(c);
			table.addRow(c);
			Utils.selectLastRow(table);
		}
	}
	
	/**
	 * Rebuilds every row; countryIdToSelect picks the row to highlight, and the constructor passes
	 * null, which selects row 0.
	 */
	private void load(Integer countryIdToSelect) {
		table.clear();
		// A few countries are listed first; countries without a name are listed last
		int nica = 2;
		int dr = 1;
		int honduras = 13;
		int cuba = 27;
		// Rows are added in this array's order, skipping any id the database did not return.
		int[] countriesAtStart = {cuba, dr, honduras, nica};
		LinkedHashMap<Integer, Country> countries = db.getCountriesInteger();
		LinkedList<Country> countriesToAddAtEnd = new LinkedList<Country>();
		for (int i : countriesAtStart) {
			Country c = countries.get(i);
			if (c != null) {
				table.addRow(c);
				// Removing each pinned country keeps the next loop from adding it a second time.
				countries.remove(i);
			}
		}
		
		for (Country c : countries.values()) {
			// Countries with a null name are held back and appended after all named ones, keeping
			// the map's iteration order within each group.
			if (c.getName() == null) {
				countriesToAddAtEnd.add(c);
			} else {
				table.addRow(c);
			}
		}
		for (Country c : countriesToAddAtEnd) {
			table.addRow(c);
		}
		// Falls back to row 0 when no id is given or no row matches it.
		int index = 0;
		if(countryIdToSelect != null) {
			for (int i=0; i<table.getRowCount();i++) {
				Country c = (Country)table.getValueAt(i, 0);
				if (c.getId().equals(countryIdToSelect)) {
					index = i;
					break;
				}
			}
		}
		Utils.selectRow(table, index);
	}
	
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,ListSelectionEvent e, HBObject selectedObject,HBObject selectedCellObject) {
		if (selectedObject != null) {
			country = (Country)selectedObject;
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,MouseEvent mouseEvent, HBObject selectedObject) {
		editCountry();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
