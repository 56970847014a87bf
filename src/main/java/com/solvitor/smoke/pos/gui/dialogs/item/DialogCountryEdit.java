/*
 * Modal-style editor for a single Country's abbreviation and name, used both to create a new
 * country and to change an existing one. load fills the fields and fixes the target object, Save
 * writes the validated text into that object and stores it through the local database, and Cancel
 * clears the result. Callers learn the outcome from getCountry: null means the edit was cancelled,
 * otherwise they get the saved object.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogCountryEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Never null while the dialog is open, because load always assigns it; close sets it to null
	 * to signal a cancel.
	 */
	private Country country = null;
	private HBTextField txtAbbreviation = new HBTextField("Country abbreviation",true,2,6,false,true);
	private HBTextField txtName = new HBTextField("Country name", true, 2, null, false, true);
	private HBButton btnSave;

	public DialogCountryEdit(HBUser user, Country country) {
		super(user);
		buildGUI();
		load(country);
	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		setTitle("Company Information");
		setBounds(100, 100, 715, 231);
		getContentPane().setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCountryEdit.this.close();
			}
		});
		btnClose.setBounds(421, 132, 128, 48);
		contentPane.add(btnClose);
		
		HBLabel lblAbbreviation = new HBLabel(true,true,"Abbreviation");
		lblAbbreviation.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAbbreviation.setBounds(10, 22, 86, 14);
		contentPane.add(lblAbbreviation);
		
		
		txtAbbreviation.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAbbreviation.setColumns(10);
		txtAbbreviation.setBounds(106, 22, 581, 44);
		contentPane.add(txtAbbreviation);
		
		HBLabel lblName = new HBLabel(true,true,"Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(32, 77, 63, 14);
		contentPane.add(lblName);
		
		
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setColumns(10);
		txtName.setBounds(105, 77, 582, 44);
		contentPane.add(txtName);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveCompany();
			}
		});
		btnSave.setBounds(559, 132, 128, 48);
		contentPane.add(btnSave);
		
		
	}
	
	@Override
	protected void close() {
		// Nulling country is how the calling dialog tells a cancel apart from a save.
		country = null;
		setVisible(false);
	}
	

	/**
	 * Takes both validated strings, copies them into the country and calls updateOrInsert. Any
	 * ExceptionSaveProblem thrown inside the try is shown to the user and the dialog stays open,
	 * so the caller only continues after a successful save or a cancel.
	 */
	protected void saveCompany() {
		try {
			String abbv = txtAbbreviation.validateString();
			String name = txtName.validateString();
			// When editing, this changes the same Country instance the caller passed in, not a
			// copy.
			country.setAbbv(abbv);
			country.setName(name);
			country.updateOrInsert(db);
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this,e.getMessage());
		}
	}

	/**
	 * An existing country is edited in place and its values are shown in the fields.
	 */
	private void load(Country c) {
		if (c != null) {
			txtAbbreviation.setText(c.getAbbv());
			txtName.setText(c.getName());
			country = c;
		} else {
			// A blank country with a null id gives saveCompany a target object, so new and
			// existing countries use the same save path.
			country = new Country(null, "", "", false);
		}
	}
	

	public Country getCountry() {
		return country;
	}
}
