/*
 * Lists the credit card statements of the account picked in a combo box, lets the user add, edit
 * or delete one, and shows the mean statement fee percentage of the listed rows. The constructor
 * builds and wires the widgets, fills the combo, then loads. Every path that changes what is shown
 * ends in load: a change of the combo selection, a confirmed delete, or an add or edit dialog that
 * returns a statement. load clears the table, queries the database for the selected account,
 * refills the rows, reselects a statement by id when one is given, and recomputes the average
 * label.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardStatement;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCreditCardStatementViewer extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -3352006173054681305L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Created in buildGUI, so buildGUI has to run before any call to load.
	 */
	private HBTable table;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	/**
	 * The starting text is the same one load writes when the account has no statements.
	 */
	private HBLabel lblAveragePercentage = new HBLabel("Average Percentage: 0%");
	private JComboBox<CreditCardAccount> cboCreditCardAccount = new JComboBox<CreditCardAccount>();

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardStatementViewer(HBUser user) {
		super(user);
		// Order matters: buildGUI creates the table and the combo listener, and setupGUI fills the
		// combo and selects index 0. Only then can load read a selected account. The null argument
		// means no statement is preselected.
		buildGUI();
		setupGUI();
		load(null);
	}

	private void setupGUI() {
		// The all-accounts entry goes first, so index 0, selected below, is the default. load
		// passes its id to the statement query like any other account's.
		cboCreditCardAccount.addItem(CreditCardAccount.getAllCreditCardAccountsObject());

		LinkedHashMap<Integer, CreditCardAccount> ccas = Processor.getCreditCardAccounts();
		for (CreditCardAccount cca : ccas.values()){
			cboCreditCardAccount.addItem(cca);
		}		
		cboCreditCardAccount.setSelectedIndex(0);		
	}

	private void buildGUI() {
		setTitle("Credit Card Statements");
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1780, 848, 109, 99);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogCreditCardStatementViewer.this.close();
			}
		});
		okButton.setActionCommand("OK");

		// Passing this registers the dialog as the table callback. Its handlers at the end of the
		// class are empty, so clicks and selection on the table trigger nothing here.
		HBTableMetaData data = CreditCardStatement.getMetaData(user, this, CreditCardStatement.MDI_BASIC);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 76, 1747, 871);
		contentPanel.add(scrollPane);

		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		HBLabel lblTitle = new HBLabel("Credit Card Statements");
		lblTitle.setBounds(771, 20, 372, 39);
		contentPanel.add(lblTitle);
		lblTitle.setFontSize(32);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);

		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardStatementViewer.this.ccsAdd();
			}
		});
		btnAdd.setBounds(1780, 76, 109, 109);
		contentPanel.add(btnAdd);


		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardStatementViewer.this.ccsEdit();
			}
		});
		btnEdit.setBounds(1780, 196, 109, 109);
		contentPanel.add(btnEdit);


		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardStatementViewer.this.ccsRemove();
			}
		});
		btnRemove.setBounds(1780, 316, 109, 109);
		contentPanel.add(btnRemove);
		
		lblAveragePercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAveragePercentage.setFontSize(32);
		lblAveragePercentage.setBounds(1275, 20, 495, 39);
		contentPanel.add(lblAveragePercentage);
		cboCreditCardAccount.setBounds(23, 11, 642, 59);
		
		contentPanel.add(cboCreditCardAccount);
		// Any change of account reloads the table with no row reselected.
		cboCreditCardAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCreditCardStatementViewer.this.load(null);
			}
		});
	}

	protected void ccsRemove() {
		CreditCardStatement ccs = getSelectedRow();
		if (ccs == null){
			JOptionPane.showMessageDialog(this, "Please select a row.");
		}else{
			String s = "Are you sure you want to delete ";
			// A statement without a date gets a generic prompt instead of a formatted date.
			if (ccs.getDateStatement() != null){
				s += "the statement for " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(ccs.getDateStatement().getMillis()) + "?"; 
			}else{
				s += "this selected statement?";
			}
			int result = JOptionPane.showConfirmDialog(this, s, "Delete?", JOptionPane.YES_NO_OPTION);
			
			if (result == JOptionPane.YES_OPTION){
				// The reload passes no id, since the deleted row no longer exists.
				ccs.delete(SmokeUtils.getDB());
				load(null);
			}
		}
	}

	protected void ccsEdit() {
		CreditCardStatement ccs = getSelectedRow();
		if (ccs == null){
			JOptionPane.showMessageDialog(this, "Please select a row.");
		}else{			
			DialogCreditCardStatementEdit d = new DialogCreditCardStatementEdit(user, ccs);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The edit dialog's result is read right after setVisible returns. A null result skips
			// the reload; otherwise the edited statement is reselected by its id.
			if (d.getCreditCardStatement() != null){
				load(ccs.getId());
			}
		}
	}

	protected void ccsAdd() {
		// A null statement opens the edit dialog for a new entry. When the dialog returns a
		// statement, the reload reselects it by its id.
		DialogCreditCardStatementEdit d = new DialogCreditCardStatementEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if (d.getCreditCardStatement() != null){
			load(d.getCreditCardStatement().getId());
		}
	}

	private CreditCardStatement getSelectedRow() {
		CreditCardStatement ccs = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null){
			// The cast holds because load only ever adds CreditCardStatement rows to this table.
			ccs = (CreditCardStatement)hbo;
		}
		return ccs;
	}

	private void load(Integer idToSelect){
		Integer indexToSelect = null;
		// index counts rows in the order they are added. This matches their table positions
		// because the table is cleared first.
		int index = 0;
		
		double percentage = 0;

		table.clear();
		// The item at the selected index is the current account, or the all-accounts entry at
		// index 0.
		CreditCardAccount cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
		LinkedList<CreditCardStatement> ccss = SmokeUtils.getDB().creditCardStatementsGet(cca.getId(), null, null);

		for (CreditCardStatement ccs : ccss){
			if ((idToSelect != null) && (ccs.getId().equals(idToSelect))){
				indexToSelect = index;
			}
			index++;
			table.addRow(ccs);	
			
			// A null fee percentage adds nothing to the sum but still counts in the divisor below.
			if (ccs.getStatementFeePercentage() != null){
				percentage += ccs.getStatementFeePercentage();
			}
		}

		if (indexToSelect != null){
			Utils.selectRow(table, indexToSelect);
		}
		
		// Example: fees 0.02, 0.03 and null give 0.05 / 3 = 0.016667, which times 100 is 1.6667
		// before it goes to Utils.round with 3. An empty list skips the division, avoiding 0/0,
		// and resets the label.
		if (ccss.size() > 0){
			percentage = percentage / (double)ccss.size();
			lblAveragePercentage.setText("Average Percentage: " + Utils.round(percentage * 100, 3) + "%");
		}else{
			lblAveragePercentage.setText("Average Percentage: 0%");
		}
	}

	/**
	 * CallbackHBTable requires these four handlers, and all of them are empty here. Table
	 * selection is only read later, through getSelectedRow.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {


	}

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
