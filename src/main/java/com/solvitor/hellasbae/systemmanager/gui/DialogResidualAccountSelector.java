/*
 * Shows a Swing dialog that lists residual accounts and can hand the highlighted one back to its
 * caller. The accounts are filtered by processor, account type, a list of chosen stores and a
 * free-text box. Every filter control leads to load. Load clears the table, rebuilds its columns
 * according to the missing-records checkbox, re-queries the global database, attaches each
 * account's store from a cached lookup, and reselects a row. The constructor must build the
 * components, then wire and preset the filters, then load, because load reads those components. In
 * selection mode, done will not close until a row is highlighted, and callers then read
 * getResidualAccount.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

public class DialogResidualAccountSelector extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 2244615060390828258L;

	/**
	 * Result of the dialog, set only by done. It stays null if done never runs, and also when a
	 * non-selection dialog is closed with no row highlighted.
	 */
	private ResidualAccount residualAccount = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Decides the close button's label, what a double-click does, and whether done insists on a
	 * highlighted account.
	 */
	private boolean useForSelection = false;
	private HBButton btnCloseSelect = new HBButton("Close");
	private HBTable table;
	private HBTable tableStores;
	
	private HBRadioButton rdProcessorUSAePay = new HBRadioButton("USAePay");
	private HBRadioButton rdProcessorPaya = new HBRadioButton("Paya");
	private HBRadioButton rdProcessorAll = new HBRadioButton("Both");
	
	private HBRadioButton rdAccountTypeRetail = new HBRadioButton("Retail");
	private HBRadioButton rdAccountTypeCNP = new HBRadioButton("Card Not Present");
	private HBRadioButton rdAccountTypeAll = new HBRadioButton("Both");
	
	private HBButtonGroupForRadioButton groupProcessor = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton groupAccountType = new HBButtonGroupForRadioButton();
	private JTextField txtStoreNameAccountNumberFilter;
	private HBCheckBox cbShowMissingRecords = new HBCheckBox("Show Missing Records");


	/**
	 * The filter arguments preset the radio groups by id: processor 0 is USAePay and 1 is Paya;
	 * account type 1 is Retail and 2 is Card Not Present. A null argument leaves that group on
	 * Both, and storeIdFilter preloads the store table.
	 */
	public DialogResidualAccountSelector(HBUser user, boolean useForSelection,
			Integer processorFilter, Integer accountTypeFilter,
			Collection<Integer> storeIdFilter) {
		super(user);
		this.useForSelection = useForSelection;
		
		buildGUI();
		setupGUI(processorFilter, accountTypeFilter, storeIdFilter);
		load(null);
	}
	
	private void setupGUI(Integer processorFilter, Integer accountTypeFilter,
			Collection<Integer> storeIdFilter) {
		
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load(null);
			}
		};
		
		// The Both buttons get no id here because load only compares the selected id with the Both
		// button's own id to decide "no filter".
		rdProcessorUSAePay.setId(0);
		rdProcessorPaya.setId(1);
	
		rdAccountTypeRetail.setId(1);
		rdAccountTypeCNP.setId(2);
		
		groupProcessor.add(rdProcessorUSAePay);
		groupProcessor.add(rdProcessorPaya);
		groupProcessor.add(rdProcessorAll);
		
		groupAccountType.add(rdAccountTypeRetail);
		groupAccountType.add(rdAccountTypeCNP);
		groupAccountType.add(rdAccountTypeAll);
		
		// Both is selected first, so a null argument leaves that group unfiltered. A non-null
		// argument then overrides the default.
		groupProcessor.setSelectedButtonId(rdProcessorAll.getId());
		groupAccountType.setSelectedButtonId(rdAccountTypeAll.getId());
		
		if(processorFilter != null) groupProcessor.setSelectedButtonId(processorFilter);
		if(accountTypeFilter != null) groupAccountType.setSelectedButtonId(accountTypeFilter);
		
		// Any change of processor or account type reloads the whole table, and the first row is
		// selected afterwards.
		groupProcessor.addActionListenerToAll(al);
		groupAccountType.addActionListenerToAll(al);
		
		// Stores are only added to the table here; the constructor's following load(null) call
		// turns them into the store filter.
		if(storeIdFilter != null && storeIdFilter.size() > 0){
			for(Integer sId : storeIdFilter){
				Store store = SmokeUtils.getDatabaseGlobal().storeGetById(sId);
				tableStores.addRow(store);
			}
		}
		
		if(useForSelection) btnCloseSelect.setText("Select");
		// Set before the first load, so the initial table already uses the missing-record columns.
		cbShowMissingRecords.setSelected(true);
		
		txtStoreNameAccountNumberFilter.requestFocusInWindow();
	} 

	private void buildGUI() {
		setTitle("Residual Account Selector");
		// The content panel uses a null layout, so every component below is placed at fixed pixel
		// bounds.
		setBounds(1, 1, 1510, 924);
		
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		btnCloseSelect.setBounds(1162, 817, 252, 45);
		contentPanel.add(btnCloseSelect);
		
		btnCloseSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				done();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 214, 1391, 592);
		contentPanel.add(scrollPane);
		
		// These starting columns are temporary, because every load rebuilds the table with
		// metadata chosen from the checkbox.
		HBTableMetaData data = ResidualAccount.getMetaData(user, this, ResidualAccount.MDI_BASIC);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		JScrollPane scrollPaneStores = new JScrollPane();
		scrollPaneStores.setBounds(23, 20, 261, 183);
		contentPanel.add(scrollPaneStores);
		
		tableStores = new HBTable(Store.getMetaData(user, this, Store.MDI_BASIC_STATE_AND_NAME_ONLY));
		scrollPaneStores.setViewportView(tableStores);
		
		HBPanel panelAccountType = new HBPanel("Account Type Filter", true);
		panelAccountType.setBounds(349, 93, 346, 62);
		contentPanel.add(panelAccountType);
		panelAccountType.setLayout(null);
		
		rdAccountTypeRetail.setBounds(17, 24, 67, 23);
		panelAccountType.add(rdAccountTypeRetail);
		
		rdAccountTypeCNP.setBounds(105, 24, 137, 23);
		panelAccountType.add(rdAccountTypeCNP);
		
		rdAccountTypeAll.setBounds(259, 24, 67, 23);
		panelAccountType.add(rdAccountTypeAll);
	
		HBButton btnStoreAdd = new HBButton("+");
		btnStoreAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				storeAdd();
			}
		});
		btnStoreAdd.setBounds(294, 20, 45, 45);
		contentPanel.add(btnStoreAdd);
		
		HBButton btnStoreRemove = new HBButton("-");
		btnStoreRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				storeRemove();
			}
		});
		
		btnStoreRemove.setBounds(294, 76, 45, 45);
		contentPanel.add(btnStoreRemove);
		
		HBPanel panel = new HBPanel("Processor Filter", true);
		panel.setLayout(null);
		panel.setBounds(349, 20, 346, 62);
		contentPanel.add(panel);
		
		rdProcessorUSAePay.setBounds(17, 24, 75, 23);
		panel.add(rdProcessorUSAePay);
		
		rdProcessorPaya.setBounds(105, 24, 53, 23);
		panel.add(rdProcessorPaya);
		
		rdProcessorAll.setBounds(179, 24, 53, 23);
		panel.add(rdProcessorAll);
		
		// requestFocusInWindow in setupGUI runs before the dialog is shown. Requesting focus again
		// in addNotify, once the field becomes displayable, is what actually puts the cursor in
		// the search box on opening.
		txtStoreNameAccountNumberFilter = new JTextField(){
			private static final long serialVersionUID = -1264918371895502218L;

			@Override
			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};
		
		// Each key release, including arrow and modifier keys, re-runs the database query with the
		// trimmed text.
		txtStoreNameAccountNumberFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				load(null);
			}
		});
		txtStoreNameAccountNumberFilter.setBounds(1069, 20, 402, 45);
		contentPanel.add(txtStoreNameAccountNumberFilter);
		txtStoreNameAccountNumberFilter.setColumns(10);
		
		HBButton btnAccountAdd = new HBButton("+");
		btnAccountAdd.setBounds(1424, 214, 45, 45);
		contentPanel.add(btnAccountAdd);
		
		HBButton btnAccountRemove = new HBButton("-");
		btnAccountRemove.setBounds(1424, 326, 45, 45);
		contentPanel.add(btnAccountRemove);
				
		HBButton btnAccountEdit = new HBButton("*");
		btnAccountEdit.setBounds(1424, 270, 45, 45);
		contentPanel.add(btnAccountEdit);
		
		cbShowMissingRecords.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load(null);
			}
		});
		cbShowMissingRecords.setBounds(349, 162, 197, 23);
		contentPanel.add(cbShowMissingRecords);
		
		HBButton btnViewResiduals = new HBButton("View Residuals");
		btnViewResiduals.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewResiduals();
			}
		});
		btnViewResiduals.setBounds(23, 817, 338, 45);
		contentPanel.add(btnViewResiduals);
		
		btnAccountAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountAdd();
			}
		});
		
		btnAccountEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountEdit();
			}
		});
		
		btnAccountRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountRemove();
			}
		});
	}

	/**
	 * Does nothing when no account is highlighted. After the residual dialog returns, the table is
	 * reloaded and the same account is reselected by id, so the user keeps their place.
	 */
	protected void viewResiduals() {
		ResidualAccount ra = getSelectedAccount();
		if(ra != null){
			DialogResidualSelector d = new DialogResidualSelector(user, null, ra);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			load(ra.getId());
		}
	}

	/**
	 * The new account is appended to the visible rows without a reload. It therefore appears even
	 * if it does not match the current filters, and it is not given a store from storeLookup the
	 * way load does.
	 */
	protected void accountAdd() {
		DialogResidualAccountEdit d = new DialogResidualAccountEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		if(d.getResidualAccount() != null){
			table.addRow(d.getResidualAccount());
		}
	}

	/**
	 * The edited account replaces the highlighted row in place, with no re-query. If the edit
	 * dialog returns null, the row is left unchanged.
	 */
	protected void accountEdit() {
		ResidualAccount ra = getSelectedAccount();
		if(ra == null){
			Utils.showMessageError("Must select an Account");
		}else{
			DialogResidualAccountEdit d = new DialogResidualAccountEdit(user, ra);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			if(d.getResidualAccount() != null){
				table.updateSelectedRow(d.getResidualAccount());
			}
		}
	}

	protected void accountRemove() {
		Utils.showMessageError("Not implemented yet. NIY3");
	}

	/**
	 * Removing the last store empties the store table, so load then passes a null store filter and
	 * lists accounts for all stores.
	 */
	protected void storeRemove() {
		HBObject hbo = tableStores.getSelectedObject();
		if(hbo != null){
			tableStores.removeSelectedRow();
			load(null);
			
		}else{
			Utils.showMessageError("Must select a row.");
		}
	}

	/**
	 * The chosen store is added to the filter and the table is reloaded at once. Cancelling the
	 * picker (null store) changes nothing.
	 */
	protected void storeAdd() {
		DialogSelectorStore d = new DialogSelectorStore(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Store s = d.getStore();
		if(s != null){
			tableStores.addRow(s);
			load(null);
		}
	}

	/**
	 * Returns null when no row is highlighted. Otherwise it casts the table's selected object to
	 * ResidualAccount.
	 */
	private ResidualAccount getSelectedAccount() {
		ResidualAccount residualAccount = null;
		HBObject hbo = table.getSelectedObject();
		if(hbo != null){
			residualAccount = (ResidualAccount) hbo;
		}
		return residualAccount;
	}
	
	/**
	 * Filled by the first load and never refreshed afterwards. A store missing from this map makes
	 * get return null, and that null is what the account receives through setStore.
	 */
	private LinkedHashMap<Integer, Store> storeLookup = null;
	
	/**
	 * Called with null to select the first row, or with an account id to reselect that account
	 * once the rows are refilled.
	 */
	private void load(Integer idToSelect){
		if(storeLookup == null){
			storeLookup = SmokeUtils.getDatabaseGlobal().storeGetAll();
		}
		table.clear();

		Integer processorFilter = groupProcessor.getSelectedButtonId();
		// Selecting Both is turned into a null filter, which the query receives as "any
		// processor". The account-type group below is handled the same way.
		if(processorFilter != null && processorFilter.equals(rdProcessorAll.getId())){
			processorFilter = null;
		}
		
		Integer accountTypeFilter = groupAccountType.getSelectedButtonId();
		if(accountTypeFilter != null && accountTypeFilter.equals(rdAccountTypeAll.getId())){
			accountTypeFilter = null;
		}
		
		ArrayList<Integer>storeIdFilter = new ArrayList<>();
		for(HBObject hbo : tableStores.getObjects()){
			Store s = (Store) hbo;
			storeIdFilter.add(s.getId());
		}
		// An empty store table becomes null rather than an empty list, so no stores chosen means
		// no store restriction.
		if(storeIdFilter.size() == 0) storeIdFilter = null;
		
		// Trimmed, so a box holding only spaces is passed as an empty string.
		String nameAccountFilter = txtStoreNameAccountNumberFilter.getText().trim();
		
		// The column set depends on the checkbox, which is why the table is rebuilt on every load
		// and not only when the checkbox changes.
		int metaDataIndex = ResidualAccount.MDI_BASIC;
		if(cbShowMissingRecords.isSelected()){
			metaDataIndex = ResidualAccount.MDI_BASIC_WITH_MISSING_RECORD_REPORTING;
		}
		HBTableMetaData data = ResidualAccount.getMetaData(user, this, metaDataIndex);
		table.rebuild(data);
		
		LinkedList<ResidualAccount> residualAccounts = SmokeUtils.getDatabaseGlobal().residualAccountGet(storeIdFilter, processorFilter, accountTypeFilter, nameAccountFilter);
		for(ResidualAccount residual : residualAccounts){
			residual.setStore(storeLookup.get(residual.getStoreId()));
			table.addRow(residual);
		}
		
		// For example, after viewResiduals for account 42 returns, load(42) highlights account 42
		// again if the current filters still include it.
		if(idToSelect == null){
			table.selectFirstRow();
		}else{
			table.selectObjectWithId(idToSelect);
		}
		
	}
	

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * In selection mode a double-click returns the clicked account and closes; otherwise it opens
	 * the account editor.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		if(useForSelection){
			done();
		}else{
			accountEdit();
		}
	}
	
	/**
	 * Outside selection mode the dialog closes even with nothing highlighted, leaving
	 * residualAccount null.
	 */
	private void done(){
		residualAccount = getSelectedAccount();
		if(residualAccount == null && useForSelection){
			Utils.showMessageError("Must select an Account");
		}else{
			super.close();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	
	/**
	 * Meant to be read after the dialog closes. It holds whatever done captured, which may be
	 * null.
	 */
	public ResidualAccount getResidualAccount(){
		return residualAccount;
	}
}
