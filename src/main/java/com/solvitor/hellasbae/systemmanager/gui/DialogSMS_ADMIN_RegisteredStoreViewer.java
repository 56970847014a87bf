/*
 * Shows the SMS-registered stores in a table, filtered by three radio buttons: number linked,
 * number not linked, or everyone. Each radio button, the edit button, a double-click on a row and
 * a date-change callback all reload the table through load(). The radio ids encode the filter as
 * 1, 0 or null, and load() turns them back into a Boolean for the database query. The table is
 * created only in setupGUI, so load() depends on that having run.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;

public class DialogSMS_ADMIN_RegisteredStoreViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -5927000331402404212L;
	private HBPanel contentPane;
	
	/**
	 * Opens the viewer stand-alone with a fixed system user.
	 */
	public static void main(String... args) {
		new DialogSMS_ADMIN_RegisteredStoreViewer(SystemAccess.getKosta()).setVisible(true);
	}
	private DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
	private HBTable table;
	private HBButtonGroupForRadioButton bgNumberLinked = new HBButtonGroupForRadioButton();
	private HBRadioButton rdNumberLinkedTrue = new HBRadioButton("Number Linked"), rdNumberLinkedFalse = new HBRadioButton("Number Not Linked"), rdNumberLinkedAll = new HBRadioButton("Everyone");
	private HBLabel lblCustomerList = new HBLabel("SMS Registered Stores");
	private HBButton btnEdit = new HBButton("*");
	private JScrollPane spTable = new JScrollPane();

	public DialogSMS_ADMIN_RegisteredStoreViewer(HBUser user) {
		super(user);
		buildGUI();
		// Without a user, the table is never created and no load runs, so only the empty frame is
		// built.
		if (user != null) {
			setupGUI();
		}
	}
	
	
	private void buildGUI() {
		setTitle("SMS Registered Stores");
		setBounds(0, 0, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		
		
		spTable.setBounds(22, 87, 1836, 849);
		contentPane.add(spTable);
		
		
		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lblCustomerList.setBounds(22, 11, 907, 83);
		contentPane.add(lblCustomerList);
		
		
		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				campaignEdit();
			}});
		btnEdit.setFontSize(50);
		btnEdit.setBorderWidth(2);
		btnEdit.setBounds(1787, 13, 71, 71);
		contentPane.add(btnEdit);
		
		
		HBButton button = new HBButton("Close");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}});
		button.setBorderWidth(2);
		button.setBounds(1625, 11, 152, 71);
		contentPane.add(button);
		
		
		rdNumberLinkedTrue.setBounds(979, 21, 184, 23);
		contentPane.add(rdNumberLinkedTrue);
		
		
		rdNumberLinkedFalse.setBounds(979, 47, 184, 23);
		contentPane.add(rdNumberLinkedFalse);
		
		
		rdNumberLinkedAll.setBounds(1224, 21, 164, 23);
		contentPane.add(rdNumberLinkedAll);
		rdNumberLinkedAll.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        load();
		    }
		});
		rdNumberLinkedFalse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });
		rdNumberLinkedTrue.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        });

		
	}

	/**
	 * Rebuilds the table's columns from fresh metadata and then refills the rows.
	 */
	protected void campaignEdit() {
		table.rebuild(SmsRegisteredStore.getMetaData(user, this, SmsRegisteredStore.MDI_BASIC));
		load();
	}
	/**
	 * The ids come from BooleanUtils: true becomes 1 and false becomes 0. "Everyone" keeps a null
	 * id, so the initial selection means no filter.
	 */
	private void setupGUI() {
		rdNumberLinkedAll.setId(null);
		rdNumberLinkedTrue.setId(BooleanUtils.toIntegerObject(true));
		rdNumberLinkedFalse.setId(BooleanUtils.toIntegerObject(false));
		
		bgNumberLinked.add(rdNumberLinkedTrue);
		bgNumberLinked.add(rdNumberLinkedFalse);
		bgNumberLinked.add(rdNumberLinkedAll);
		rdNumberLinkedAll.setSelected(true);
		
		
		
		table = new HBTable(SmsRegisteredStore.getMetaData(user, this, SmsRegisteredStore.MDI_BASIC));
		spTable.setViewportView(table);
		load();
	}
	/**
	 * Returns the selected rows as registered stores. With no selection, it shows an error and
	 * returns an empty list, never null.
	 */
	private ArrayList<SmsRegisteredStore> getSmsRegisteredStores() {
		ArrayList<SmsRegisteredStore> srss = new ArrayList<SmsRegisteredStore>();
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if (hbos != null && hbos.size() != 0) {
			for (HBObject hbo : hbos) {
				SmsRegisteredStore srs = (SmsRegisteredStore) hbo;
				srss.add(srs);
			}
		} else {
			Utils.showMessageError("Must select a row.");
		}
		return srss;
	}
	/**
	 * Converts the selected radio id back to a filter: 1 gives TRUE, 0 gives FALSE, and null
	 * leaves the filter null so all stores are fetched. Rows are added in the map's iteration
	 * order, which a HashMap does not define.
	 */
	private void load() {
		table.clear();

		Boolean numberLinkedFilter = null;
		Integer numberLinked = bgNumberLinked.getSelectedButtonId();
		if (numberLinked != null) {
			numberLinkedFilter = BooleanUtils.toBooleanObject(numberLinked);
		}
		HashMap<Integer, SmsRegisteredStore> srss = dbG.smsRegisteredStoreGetAll(numberLinkedFilter);
		for (SmsRegisteredStore srs : srss.values()) {
			table.addRow(srs);
		}
		
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	/**
	 * Double-clicking a row rebuilds and reloads the table through campaignEdit().
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {campaignEdit();	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}


	/**
	 * Any date change reloads the table; the id and the new date are not used.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		load();
	}
}
