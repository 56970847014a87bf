/*
 * Lists every tax exempt organization read from the database and lets the user edit one, create
 * one, view transactions, or pick one to hand back to the caller. The list selection drives the
 * shared teo field and the enabled state of the buttons through teoSelected. After each add or
 * edit, updateList rebuilds the list from the database and reselects the entry whose id matches.
 * When built with useToSelectATEO, the Select button hides the dialog with teo holding the chosen
 * entry, which getTaxExemptOrganization returns.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactions;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogTaxExemptOrganizationManagement extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = -5152792502078393608L;
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Returns whatever teo holds: the chosen organization after Select, or whatever the latest
	 * selection change, add or edit left there, which can be null.
	 */
	public TaxExemptOrganization getTaxExemptOrganization(){
		return teo;
	}

	private HBPanel contentPanel = new HBPanel(new Object());
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private DefaultListModel<TaxExemptOrganization> modelTEO = new DefaultListModel<TaxExemptOrganization>();
	private JList<TaxExemptOrganization> listTEO = new JList<TaxExemptOrganization>(modelTEO);
	private DefaultListModel<TaxExemptOrganization> modelOOS = new DefaultListModel<TaxExemptOrganization>();
	private HBButton btnEdit = new HBButton("Edit");
	private HBButton btnSelect = new HBButton("Select");
	private HBButton btnTransactionsSelectedTEO = new HBButton("<html><center>View<br>Transactions<br>For Selected TEO/OOS</html>");
	/**
	 * Follows the current list selection; teoSelected, editTEO, selectTEO and updateList all
	 * overwrite it.
	 */
	private TaxExemptOrganization teo = null;
	/**
	 * Action commands that viewTransactions branches on to choose between the selected row and
	 * every organization.
	 */
	private static final String SELECTED_TEO = "SELECTED_TEO";
	private static final String ALL_TEOS = "ALL_TEOS";
	private final HBLabel lblNewLabel = new HBLabel(true, "Note: Out Of State Customers have been merged into the regular accounts. "
			+ "Add the account to a transaction, then Make Tax Exempt and select an address. The rest is handled. Search '1234569999' to find those OOS Customers that didn't have a phone number associated with them. ");
	
	public DialogTaxExemptOrganizationManagement(HBUser user, TaxExemptOrganization teo, boolean useToSelectATEO) {
		super(user);
		setTitle("Tax Exempt Organization Management");
		setBounds(100, 100, 1227, 703);
		setContentPane(contentPanel);
		// The null layout means every component below is placed by its absolute bounds.
		contentPanel.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1013, 598, 192, 60);
		getContentPane().add(btnClose);
		
		HBButton btnAdd = new HBButton("New");
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnAdd.setBounds(1013, 118, 192, 52);
		contentPanel.add(btnAdd);
		
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editTEO();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Edit starts disabled and teoSelected enables it only while a list row is selected; the
		// same holds for Select and the selected-transactions button.
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1013, 181, 192, 52);
		contentPanel.add(btnEdit);
		
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(1013, 525, 192, 60);
		contentPanel.add(btnSelect);
		
		HBButton btnTransactionsAllTEOs = new HBButton("<html><center>View<br>Transactions<br>For All TEOs & OOS</html>");
		btnTransactionsAllTEOs.setActionCommand(ALL_TEOS);
		btnTransactionsAllTEOs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTransactions(e.getActionCommand());
			}
		});
		btnTransactionsAllTEOs.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnTransactionsAllTEOs.setBounds(1013, 275, 192, 78);
		contentPanel.add(btnTransactionsAllTEOs);
		
		btnTransactionsSelectedTEO.setActionCommand(SELECTED_TEO);
		btnTransactionsSelectedTEO.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewTransactions(e.getActionCommand());
			}
		});
		btnTransactionsSelectedTEO.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnTransactionsSelectedTEO.setEnabled(false);
		btnTransactionsSelectedTEO.setBounds(1013, 364, 192, 78);
		contentPanel.add(btnTransactionsSelectedTEO);
		lblNewLabel.setFontSize(26);
		
		lblNewLabel.setBounds(20, 11, 1185, 96);
		lblNewLabel.setFontColorToYellow();
		
		contentPanel.add(lblNewLabel);
		
		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(20, 118, 969, 540);
		contentPanel.add(scrollPane_3);
		listTEO.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		scrollPane_3.setViewportView(listTEO);
		
		listTEO.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {teoSelected();}
		});
		
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {addTEO();}
		});
		btnSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {selectTEO();}
		});
		// Select shows only when the dialog is used to pick an organization for the caller.
		btnSelect.setVisible(useToSelectATEO);
		// Loads the list and preselects the passed organization by id, then teoSelected syncs teo
		// and the buttons with that selection; if no row matches, teo ends null and the buttons
		// stay disabled.
		updateList(teo);
		teoSelected();
	}
	
	/**
	 * Opens transactions from one year ago up to now, using the all-organizations constant for
	 * ALL_TEOS or the selected row otherwise; with no row selected, nothing opens.
	 */
	protected void viewTransactions(String actionCommand) {
		TaxExemptOrganization teo = null;
		if(actionCommand.equals(ALL_TEOS)) {teo = Constants.ALL_TAX_EXEMPT_ORGS;}
		else{
			TaxExemptOrganization selected = listTEO.getSelectedValue();
			if(selected != null) teo = selected;
		}
		if(teo != null){
			DialogTransactions d = new DialogTransactions(user, new DateTime().minusYears(1), new DateTime(), null, teo);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * The edit dialog works on the selected object; once its setVisible call returns, the list is
	 * reloaded from the database and the same id reselected, so saved changes show up.
	 */
	protected void editTEO() {
		teo = listTEO.getSelectedValue();
		DialogTaxExemptOutOfStateEdit d = new DialogTaxExemptOutOfStateEdit(this.user, teo);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateList(teo);
	}

	protected void teoSelected() {
		teo = listTEO.getSelectedValue();
		btnEdit.setEnabled(teo != null);
		btnSelect.setEnabled(teo != null);
		btnTransactionsSelectedTEO.setEnabled(teo != null);
	}

	/**
	 * Passing null makes the edit dialog start a new organization; afterwards the returned object
	 * is selected only if its id matches a loaded row, as it does once a save has assigned one.
	 */
	protected void addTEO() {
		DialogTaxExemptOutOfStateEdit d = new DialogTaxExemptOutOfStateEdit(this.user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		updateList(d.getTaxExemptOrganization());
	}

	/**
	 * Hides the dialog, leaving teo as the chosen entry for getTaxExemptOrganization.
	 */
	protected void selectTEO() {
		teo = listTEO.getSelectedValue();
		setVisible(false);
	}

	/**
	 * Clears the models, refills modelTEO with every organization from the database, and remembers
	 * the row whose id equals the argument's; a null argument selects nothing.
	 */
	private void updateList(TaxExemptOrganization taxExemptOrganizationToSelect) {
		teo = taxExemptOrganizationToSelect;
		modelTEO.clear();
		modelOOS.clear();
		LinkedList<TaxExemptOrganization> teos = db.taxExemptOrganizationGetAll();
		TaxExemptOrganization select = null;
		JList<TaxExemptOrganization> list = null;
		for(TaxExemptOrganization teo : teos){
			modelTEO.addElement(teo);
			// Matching by id lets an organization passed in from elsewhere select the loaded row
			// that stands for it.
			if(null != taxExemptOrganizationToSelect && teo.getId().equals(taxExemptOrganizationToSelect.getId())){
				select = teo;
				list = listTEO;
			}
		}
		
		// The true argument also scrolls the list so the selected row is visible.
		if(select != null && list != null) list.setSelectedValue(select, true);
	}
}
