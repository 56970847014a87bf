/*
 * Lists the residuals that a database query returns, filtered by processor, account type, chosen
 * stores, an optional residual account and an unlinked-only flag, and returns the rows the user
 * selects. Every filter change funnels into load(), which clears and refills the residual table,
 * puts the previous selection back, and recomputes the grand totals. The selection callback keeps
 * a second set of labels showing totals for the selected rows only. The constructor must build and
 * set up the controls before the first load, because load reads the radio group, the store table
 * and the account label. Callers read getResiduals() after the dialog hides.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualTotals;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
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
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogResidualSelector extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 9121588968170528258L;
	/**
	 * Filled by done() from the selected rows; it stays the empty list created here unless done()
	 * runs.
	 */
	private ArrayList<Residual> residuals = new ArrayList<Residual>();

	/**
	 * Fixed at construction and passed unchanged to every residual and account query.
	 */
	private Integer processor = null;
	private ResidualAccount residualAccount = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBLabel lblTotalProcessed = new HBLabel("Average Percentage: 0%"), lblTotalResidual = new HBLabel("Average Percentage: 0%"), lblTotalResidualPercentage = new HBLabel("Average Percentage: 0%");
	private HBTable tableStores;
	private HBRadioButton rdAccountTypeRetail = new HBRadioButton("Retail"), rdAccountTypeCNP = new HBRadioButton("Card Not Present"), rdAccountTypeAll = new HBRadioButton("Both");
	private HBButtonGroupForRadioButton groupProcessor = new HBButtonGroupForRadioButton(), groupAccountType = new HBButtonGroupForRadioButton();
	private HBLabel lblTotalProcessedSelected = new HBLabel("Average Percentage: 0%"), lblTotalResidualSelected = new HBLabel("Average Percentage: 0%"), lblTotalResidualPercentageSelected = new HBLabel("Average Percentage: 0%");
    /**
     * Holds the chosen residual account object; load() reads the account id from this label rather
     * than from the residualAccount field.
     */
    private HBLabel lblResidualAccountFilter = new HBLabel("");
    private HBCheckBox cbUnlinkedOnly = new HBCheckBox("Only unlinked residuals");
	
	/**
	 * Construction order: the controls are built, then "Both" is selected, then the account filter
	 * is applied, which already runs one load.
	 */
	public DialogResidualSelector(HBUser user, Integer processor, ResidualAccount residualAccount) {
		super(user);
		this.processor = processor;
		buildGUI();
		setupGUI();
		accountSet(residualAccount);
		// A given account turns off the unlinked-only box, which buildGUI checked; the load() that
		// follows repeats the query with the box cleared.
		if (residualAccount != null) {
		    cbUnlinkedOnly.setSelected(false);
		}
		load();
	}
	/**
	 * Gives the grand totals and the selection totals different colours, and hides the selection
	 * totals until rows are selected.
	 */
	private void setupGUI() {
	    lblTotalProcessed.setFontColorToGreen();
	    lblTotalResidual.setFontColorToGreen();
	    lblTotalResidualPercentage.setFontColorToGreen();
	    lblTotalProcessedSelected.setFontColorToYellow();
        lblTotalResidualSelected.setFontColorToYellow();
        lblTotalResidualPercentageSelected.setFontColorToYellow();
        lblTotalProcessedSelected.setVisible(false);
        lblTotalResidualSelected.setVisible(false);
        lblTotalResidualPercentageSelected.setVisible(false);
	    
	    ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        };
        
        // Retail is id 1 and Card Not Present is id 2; "Both" is mapped to null (no account-type
        // filter) in load() and accountSet().
        rdAccountTypeRetail.setId(1);
        rdAccountTypeCNP.setId(2);
        groupAccountType.add(rdAccountTypeRetail);
        groupAccountType.add(rdAccountTypeCNP);
        groupAccountType.add(rdAccountTypeAll);
        // "Both" starts selected, so the first load does not filter by account type.
        groupAccountType.setSelectedButtonId(rdAccountTypeAll.getId());
        
        // Any radio button change reloads the table with the new filter.
        groupProcessor.addActionListenerToAll(al);
        groupAccountType.addActionListenerToAll(al);
	}
	
	/**
	 * Uses absolute positioning, because the layout is null, so every component carries fixed
	 * pixel bounds.
	 */
	private void buildGUI() {
		setTitle("Residual Selector");
		setBounds(1, 1, 1510, 924);
		contentPanel.setLayout(null);

		setContentPane(contentPanel);

		HBButton okButton = new HBButton("Select");
		okButton.setBounds(1219, 817, 252, 45);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    done();
			}
		});
		okButton.setActionCommand("OK");					
		
		HBTableMetaData data = Residual.getMetaData(user, this, Residual.MDI_BASIC);
		// Multiple selection lets the selection totals and the returned list cover several rows.
		data.setSelectionModeMultiple();

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(23, 214, 1448, 592);
		contentPanel.add(scrollPane);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		lblTotalResidualPercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalResidualPercentage.setFontSize(18);
		lblTotalResidualPercentage.setBounds(1200, 51, 271, 24);
		contentPanel.add(lblTotalResidualPercentage);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(23, 20, 261, 183);
		contentPanel.add(scrollPane_1);
		
		// This table only collects stores for the filter; its rows come from the +/- buttons, not
		// from a query.
		tableStores = new HBTable(Store.getMetaData(user, this, Store.MDI_BASIC_STATE_AND_NAME_ONLY));
		scrollPane_1.setViewportView(tableStores);
		
		
		HBPanel panelAccountType = new HBPanel("Account Type Filter", true);
		panelAccountType.setBounds(349, 20, 346, 62);
		contentPanel.add(panelAccountType);
		panelAccountType.setLayout(null);
		
		
		
		rdAccountTypeRetail.setBounds(17, 24, 67, 23);
		panelAccountType.add(rdAccountTypeRetail);
		
		
		rdAccountTypeCNP.setBounds(105, 24, 137, 23);
		panelAccountType.add(rdAccountTypeCNP);
		
		
		rdAccountTypeAll.setBounds(259, 24, 67, 23);
		panelAccountType.add(rdAccountTypeAll);
		
		HBButton btnNewButton = new HBButton("+");
		btnNewButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        storeAdd();
		    }
		});
		btnNewButton.setBounds(294, 20, 45, 45);
		contentPanel.add(btnNewButton);
		
		HBButton btnNewButton_1 = new HBButton("-");
		btnNewButton_1.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        storeRemove();
		    }
		});
		btnNewButton_1.setBounds(294, 76, 45, 45);
		contentPanel.add(btnNewButton_1);
		
		
		
		
		
		
		lblTotalResidual.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalResidual.setFontSize(18);
		lblTotalResidual.setBounds(1200, 31, 271, 24);
		contentPanel.add(lblTotalResidual);
		
		
		
		lblTotalProcessed.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalProcessed.setFontSize(18);
		lblTotalProcessed.setBounds(1200, 11, 271, 24);
		contentPanel.add(lblTotalProcessed);
		
		
		lblTotalProcessedSelected.setText("Total Processed: $0.00");
		lblTotalProcessedSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalProcessedSelected.setFontSize(18);
		lblTotalProcessedSelected.setBounds(1200, 76, 271, 24);
		contentPanel.add(lblTotalProcessedSelected);
		
		
		lblTotalResidualSelected.setText("Total Residual: $0.00");
		lblTotalResidualSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalResidualSelected.setFontSize(18);
		lblTotalResidualSelected.setBounds(1200, 96, 271, 24);
		contentPanel.add(lblTotalResidualSelected);
		
		
		lblTotalResidualPercentageSelected.setText("Residual %: NaN%");
		lblTotalResidualPercentageSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalResidualPercentageSelected.setFontSize(18);
		lblTotalResidualPercentageSelected.setBounds(1200, 116, 271, 24);
		contentPanel.add(lblTotalResidualPercentageSelected);
		
		
		// Checked by default; the constructor clears it when a residual account is given.
		cbUnlinkedOnly.setSelected(true);
		cbUnlinkedOnly.setBounds(349, 92, 212, 29);
		contentPanel.add(cbUnlinkedOnly);
		
		HBPanel panelAccountType_1 = new HBPanel("Account Type Filter", true);
		panelAccountType_1.setLayout(null);
		panelAccountType_1.setBounds(705, 20, 346, 62);
		contentPanel.add(panelAccountType_1);
		
		
		
		
		
		
		
		
		HBButton btnAccountSet = new HBButton("Set");
		btnAccountSet.setSmallButton();
		btnAccountSet.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        accountSet();
		    }
		});
		btnAccountSet.setBounds(218, 21, 78, 30);
		panelAccountType_1.add(btnAccountSet);
		
		
		
		HBButton btnAccountClear = new HBButton("X");
		btnAccountClear.setSmallButton();
		btnAccountClear.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        accountClear();
		    }
		});
		btnAccountClear.setBounds(306, 21, 30, 30);
		panelAccountType_1.add(btnAccountClear);
		
		
		lblResidualAccountFilter.setBounds(10, 21, 198, 30);
		panelAccountType_1.add(lblResidualAccountFilter);
		
		
	}
	/**
	 * Opens the account picker, narrowed by the current account type ("Both" becomes null) and the
	 * listed store ids (none becomes null). The result is read as soon as setVisible returns. A
	 * null result, such as a cancel, leaves the current account filter unchanged.
	 */
	protected void accountSet() {
	    Integer accountType = groupAccountType.getSelectedButtonId();
        if (accountType != null && accountType.equals(rdAccountTypeAll.getId())) {
            accountType = null;
        }
        HashSet<Integer> stores = new HashSet<Integer>();
        for (HBObject hbo : tableStores.getObjects()) {
            Store s = (Store) hbo;
            stores.add(s.getId());
        }
        if (stores.size() == 0) {
            stores = null;
        }
        DialogResidualAccountSelector d = new DialogResidualAccountSelector(user, true, processor, accountType, stores);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        ResidualAccount ra = d.getResidualAccount();
        if (ra != null) {
            accountSet(ra);
        }
    }
    protected void accountClear() {
        accountSet(null);
    }
    /**
     * Both the label and the field are updated, because load() takes the account id from the
     * label. Passing null removes the account filter and reloads.
     */
    protected void accountSet(ResidualAccount residualAccount) {
        this.lblResidualAccountFilter.setObjectInLabel(residualAccount, true);
        this.residualAccount = residualAccount;
        load();
    }
    /**
     * Removes the highlighted store from the filter list and reloads, or shows an error if no row
     * is selected.
     */
    protected void storeRemove() {
        HBObject hbo = tableStores.getSelectedObject();
        if (hbo != null) {
            tableStores.removeSelectedRow();
            load();
        } else {
            Utils.showMessageError("Must select a row.");
        }
    }
    /**
     * Adding the same store twice adds a second row, but load() gathers ids into a set, so the
     * query still receives each id once.
     */
    protected void storeAdd() {
        DialogSelectorStore d = new DialogSelectorStore(user);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        Store s = d.getStore();
        if (s != null) {
            tableStores.addRow(s);
            load();
        }
    }
    private Residual getSelectedRow() {
		Residual residual = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			residual = (Residual) hbo;
		}
		return residual;
	}
	/**
	 * Rebuilds the residual table from the current filters and refreshes the grand totals.
	 */
	private void load() {
		// Captured before clear() so that the same residual can be reselected after the reload if
		// it still matches.
		Integer idToSelect = table.getSelectedObjectId();
		
		// Clearing the table drops the selection, so the selection totals are hidden until the
		// selection callback shows them again.
		lblTotalProcessedSelected.setVisible(false);
		lblTotalResidualSelected.setVisible(false);
		lblTotalResidualPercentageSelected.setVisible(false);
		
		table.clear();
		
		Integer accountType = groupAccountType.getSelectedButtonId();
		if (accountType != null && accountType.equals(rdAccountTypeAll.getId())) {
		    accountType = null;
		}
		
		HashSet<Integer> stores = new HashSet<Integer>();
        for (HBObject hbo : tableStores.getObjects()) {
            Store s = (Store) hbo;
            stores.add(s.getId());
        }
        // An empty store list is sent as null, which means no store filter rather than "no
        // stores".
        if (stores.size() == 0) {
            stores = null;
        }
        
        
		
		
		Integer residualAccountId = lblResidualAccountFilter.getObjectInLabelHBObjectId();
		
		LinkedList<Residual> residuals = SmokeUtils.getDatabaseGlobal().residualGetUnassigned(residualAccountId, stores, processor, accountType, cbUnlinkedOnly.isSelected());
		double totalProcessed = 0, totalResidual = 0;
		
		LinkedHashMap<Integer, Store> storeLookup = SmokeUtils.getDatabaseGlobal().storeGetAll();
		HashMap<String, ResidualTotals> totals = new HashMap<String, ResidualTotals>();
		for (Residual residual : residuals) {
		    // Each residual is given its Store object from a lookup of all stores by id, so the
		    // table can show store data.
		    residual.setStore(storeLookup.get(residual.getStoreId()));
			table.addRow(residual);
			totalProcessed += residual.getProcessed();
			totalResidual += residual.getMyResidual();
			ResidualTotals rt = totals.get(residual.getKey());
			if (rt == null) {
			    rt = new ResidualTotals(residual);
			} else {
			    rt.addResidual(residual);
			}
			totals.put(rt.getKey(), rt);
		}
		table.selectObjectWithId(idToSelect);
		
		
		
		
		// For example, 25.00 residual on 10,000.00 processed gives 0.0025, which is shown as
		// "0.25%". An empty result gives 0/0 = NaN; any ratio that Utils.isValidDouble rejects is
		// shown as 0.
		Double percentage = totalResidual/totalProcessed;
		if (!Utils.isValidDouble(percentage)) {
			percentage = 0D;
		}
		lblTotalProcessed.setText("Total Processed: " + Constants.CURRENCY.format(totalProcessed));
		lblTotalResidual.setText("Total Residual: " + Constants.CURRENCY.format(totalResidual));
		lblTotalResidualPercentage.setText("Residual %: " + Utils.round(percentage * 100, 3) + "%");
	}
	
	
	/**
	 * Sums the rows selected in the residual table, not the table that fired the event, so a
	 * selection in the store table also recomputes from the residuals. The labels appear only when
	 * either sum is positive, so an empty selection or one summing to zero or less hides them.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		//set selected
		double totalProcessed = 0D, totalResidual = 0D;
		for (HBObject hbo : this.table.getSelectedObjects()) {
		    Residual residual = (Residual) hbo;
		    totalProcessed += residual.getProcessed();
		    totalResidual += residual.getMyResidual();
		}
		Double percentage = totalResidual/totalProcessed;
        if (!Utils.isValidDouble(percentage)) {
            percentage = 0D;
        }
        boolean visible = false;
        if (totalProcessed > 0 || totalResidual > 0) {
            visible = true;
        }
        lblTotalProcessedSelected.setVisible(visible);
		lblTotalResidualSelected.setVisible(visible);
		lblTotalResidualPercentageSelected.setVisible(visible);
		lblTotalProcessedSelected.setText("Selected Processed: " + Constants.CURRENCY.format(totalProcessed));
		lblTotalResidualSelected.setText("Selected Residual: " + Constants.CURRENCY.format(totalResidual));
		lblTotalResidualPercentageSelected.setText("Selected Residual %: " + Utils.round(percentage * 100, 3) + "%");
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		done();
	}
	/**
	 * The return list must be built before hiding, because callers read getResiduals() once the
	 * dialog is no longer visible.
	 */
	private void done() {
	    buildResidualsReturnArrayList();
		super.setVisible(false);
	}
	
	/**
	 * Replaces the list with a new one holding the selected rows in the order the table returns
	 * them; with nothing selected it is empty.
	 */
	private void buildResidualsReturnArrayList() {
	    residuals = new ArrayList<Residual>();
        for (HBObject hbo : this.table.getSelectedObjects()) {
            Residual r = (Residual) hbo;
            residuals.add(r);
        }
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	public ArrayList<Residual> getResiduals() {
	    return residuals;
	}
	
}
