/*
 * Shows a fixed-layout dialog listing the items covered by one commission rule, or by every
 * commission fetched from the database when no rule is given. The constructor stores the rule,
 * builds the widgets and then calls load, which gathers items and fills the table and the header
 * label. Only amount-type commissions add rows. Each of their items is given the computed
 * commission value before being listed, and percent-type commissions contribute nothing. The table
 * callbacks are all empty, so selecting or clicking rows does nothing here.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ItemIdNameCost;
import com.solvitor.smoke.pos.data.transaction.commission.Commission;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionAmount;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionPercent;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCommissionViewMatchingItems extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -3044009905960947827L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBLabel lblNewLabel = new HBLabel("ERROR");
	
	/**
	 * A null value means "show items from all commissions"; the constructor sets it before load
	 * reads it.
	 */
	private Commission commission = null;
	
	public DialogCommissionViewMatchingItems(HBUser user, Commission commission) {	
		super(user);	
		this.commission = commission;
		
		// buildGUI must run before load, because load uses the table that buildGUI creates.
		buildGUI();
		setupGUI();	
		
		load();
	}
	
	private void setupGUI() {
		
	}

	private void buildGUI() {
		setTitle("Items Matching Commission Rule");
		setBounds(1, 1, 832, 900);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(25, 806, 773, 40);
		contentPanel.add(btnCancel);
		
		btnCancel.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();				
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 109, 773, 686);
		contentPanel.add(scrollPane);
	
		// This dialog is passed as the table's callback, so the empty handlers at the bottom
		// receive its selection and click events.
		HBTableMetaData data = ItemIdNameCost.getMetaData(user, this, ItemIdNameCost.MDI_BASIC_WITH_RETAIL_AND_COMMISSION);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(25, 11, 773, 87);		
		lblNewLabel.setFontSize(18);
		contentPanel.add(lblNewLabel);
		
	}
	
	private void load() {
		table.clear();
		
		ArrayList<Commission> comms = new ArrayList<>();
		
		if(commission == null) {
			// Only in this case does the list come from the database; otherwise it holds just the
			// given rule.
			comms = SmokeUtils.getDB().getCommissions(true);
		} else {
			comms.add(commission);
		}
		
		// Keyed by the key from each commission's item map. If two commissions list the same key,
		// put keeps the first position but stores the later item. For example, if both rules list
		// key 5, the row shows the second rule's amount in the place where key 5 first appeared.
		LinkedHashMap<Integer, ItemIdNameCost> items = new LinkedHashMap<>();
		
		// This loop variable hides the field of the same name; the label code after the loop reads
		// the field again.
		for(Commission commission: comms) {
			
			if(commission instanceof CommissionAmount) {
				CommissionAmount comm = (CommissionAmount) commission;
				
				LinkedHashMap<Integer, ItemIdNameCost> itemsForCommission = comm.getItems();
				
				for(Map.Entry<Integer, ItemIdNameCost> c: itemsForCommission.entrySet()) {
					ItemIdNameCost item = c.getValue();					
					// The result of the call with 1 and the item id is stored on the item before
					// it is put into the map.
					double amount = comm.getCommissionResult(1, item.getItemId());					
					item.setCommission(amount);
					
					items.put(c.getKey(), item);					
				}
			}
			
			else if(commission instanceof CommissionPercent) {
				
			}
			
		}	
		
		for(ItemIdNameCost item: items.values()) {
			table.addRow(item);
		}
		
		// Used when no rule was given; otherwise the label shows the rule's description and the
		// items it applies to.
		String lbl = "All Commission Items";
		
		if(commission != null) {
			lbl = commission.getDescription() + "<br>" + commission.getItemDescriptionThatCommissionWillApplyTo();
		}
		
		// The count is taken after every row is added; for example, three items yield "... 3
		// Items".
		lblNewLabel.setText(true, "<center>" + lbl + "<br>" + table.getRowCount() + " Items");
		
	}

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
