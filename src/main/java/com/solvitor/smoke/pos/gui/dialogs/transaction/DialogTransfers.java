/*
 * Lists transfers from the database for a date range and a draft or completed filter, and opens
 * DialogTransferEditor to view, look up by id, create or copy one. The constructor fills in
 * missing dates, then buildGUI creates the table and controls, initGUI sets the dates and the
 * filter group, and updateTransfers loads the first list. The order matters because initGUI and
 * updateTransfers use components that buildGUI creates. Later loads go through refreshTransfers,
 * which reads the two date panels. Editing a date only turns the Refresh button red, through
 * datesWereChanged, until a refresh runs.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.Transfer;
import com.solvitor.smoke.pos.data.transaction.TransferItemTemplate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

	public class DialogTransfers extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
		/////////LOGGER/////////
		private static final Logger LOGGER = LogManager.getLogger();


		private static final long serialVersionUID = 6677016178847164984L;
		/**
		 * One database access object, taken when the dialog is built and shared by every query
		 * below.
		 */
		private DatabaseAccessLocal db = SmokeUtils.getDB();
		
		//GUI
		private final HBPanel contentPanel = new HBPanel(new Object());
		private HBTable table;
		/**
		 * Both pickers begin at the current time; initGUI then overwrites them with the
		 * constructor's dates.
		 */
		private PanelDateComponent startPanel = new PanelDateComponent("Start", new DateTime(), true, false, false);
		private PanelDateComponent endPanel = new PanelDateComponent("End", new DateTime(), true, false, true);
		private HBPanel panelDateRange;
		private final HBButton btnViewTransfer = new HBButton("View Transfer");
		private HBButton btnRefresh = new HBButton("<html><center>Refresh<br>Transfers</html>");
		private HBRadioButton rdbtnShowDraftsOnly = new HBRadioButton("Show Drafts Only");
		private HBRadioButton rdbtnShowCompletedOnly = new HBRadioButton("Show Completed Only");
		private HBRadioButton rdbtnShowAll = new HBRadioButton("Show All");


		/**
		 * Create the dialog.
		 */
		public DialogTransfers(HBUser user, DateTime start, DateTime end) {
			super(user);
			// A null start means from the first day of sales, and a null end means the end of
			// today.
			if(start == null)
				start = SmokeUtils.getFirstDayOfSales();
			if(end == null)
				end = Utils.getEndOfDayForToday();
			
			buildGUI();
			initGUI(start, end);
			updateTransfers(start,end);
		}

		


		private void buildGUI() {
			setTitle("Transfer List");
			setBounds(100, 100, 1829, 925);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(contentPanel, BorderLayout.CENTER);
			contentPanel.setLayout(null);
			
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(26, 120, 1564, 751);
			contentPanel.add(scrollPane);
			
			// This dialog is handed to the table metadata along with the user; it implements
			// CallbackHBTable, whose handlers are at the end of the class.
			HBTableMetaData data = Transfer.getMetaData(user, this, Transfer.MDI_BASIC);
			table = new HBTable(data);
			scrollPane.setViewportView(table);
			
			HBPanel panelParameters = new HBPanel(0);
			panelParameters.setBounds(26, 21, 1572, 93);
			contentPanel.add(panelParameters);
			panelParameters.setLayout(null);
			btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 30));
			
			btnRefresh.setBounds(1217, 4, 345, 83);
			panelParameters.add(btnRefresh);
			// Each filter reloads at once when clicked, using the dates currently in the panels,
			// including edits not yet refreshed.
			rdbtnShowAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshTransfers();
				}
			});
			
			rdbtnShowAll.setBounds(746, 56, 169, 23);
			panelParameters.add(rdbtnShowAll);
			rdbtnShowDraftsOnly.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshTransfers();
				}
			});
			
			rdbtnShowDraftsOnly.setBounds(746, 30, 169, 23);
			panelParameters.add(rdbtnShowDraftsOnly);
			rdbtnShowCompletedOnly.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshTransfers();
				}
			});
			rdbtnShowCompletedOnly.setBounds(746, 4, 169, 23);
			panelParameters.add(rdbtnShowCompletedOnly);
			
			panelDateRange = new HBPanel("Filter by Date Range", true);
			panelDateRange.setBounds(0, 0, 705, 87);
			panelParameters.add(panelDateRange);
			panelDateRange.setLayout(null);
			
			
			startPanel.setBounds(10, 21, 343, 55);
			panelDateRange.add(startPanel);
			// Registering this dialog is what lets date edits reach datesWereChanged.
			startPanel.setCallback(this);
			endPanel.setBounds(353, 21, 343, 55);
			panelDateRange.add(endPanel);
			endPanel.setCallback(this);
			
			
			btnViewTransfer.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnViewTransfer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewTransfer();
				}
			});
			
			btnViewTransfer.setBounds(1600, 120, 200, 71);
			contentPanel.add(btnViewTransfer);
			
			
			
			HBButton cancelButton = new HBButton("Close");
			cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
			cancelButton.setBounds(1600, 778, 200, 93);
			contentPanel.add(cancelButton);
			
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();  
				}
			});
			cancelButton.setActionCommand("Cancel");
			
			
			
			
			
			HBButton btnFindTransactionBy = new HBButton("<html><center>Find Transfer<br>By Transfer ID</html>");
			btnFindTransactionBy.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					loadTransferByID();
				}
			});
			btnFindTransactionBy.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnFindTransactionBy.setBounds(1600, 26, 200, 83);
			contentPanel.add(btnFindTransactionBy);
			
			HBButton button = new HBButton("<html><center>Create<br>New Transfer</html>");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					createNewTransfer();
				}

			});
			button.setFont(new Font("Tahoma", Font.PLAIN, 18));
			button.setBounds(1600, 202, 200, 71);
			contentPanel.add(button);
			
			HBButton btncreatenewTransferusingSelectedtransferas  = new HBButton("<html><center>Create<br>New Transfer</html>");
			btncreatenewTransferusingSelectedtransferas.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					duplicateTransfer();
				}

			});
			btncreatenewTransferusingSelectedtransferas.setText("<html><center>Create<br>New Transfer<br>Using Selected<br>Transfer<br>As A Template</html>");
			btncreatenewTransferusingSelectedtransferas.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btncreatenewTransferusingSelectedtransferas.setBounds(1600, 284, 200, 144);
			contentPanel.add(btncreatenewTransferusingSelectedtransferas);
			
			
			btnRefresh.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					refreshTransfers();
				}
			});
		}




	protected void duplicateTransfer() {
		// A row must be selected; otherwise only a message is shown.
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			Transfer transferForTemplate = (Transfer) table.getSelectedObject();
			// Re-reads the transfer by id with the true flag before its items are copied, rather
			// than copying the row object as it stands.
			transferForTemplate = db.transferGetForId(transferForTemplate.getId(), true);
			
			// The copy starts from null and empty values, the current user and the current time,
			// so nothing but the items comes from the template.
			Transfer newTransfer = new Transfer(null, "", user, new DateTime(), "", null, null, 0.0, 1, false);
			
			// Each from item keeps its brand, name, packaging, ids, cost, retail, quantity and
			// type; the fourth argument is reset to null and the last to -1, the same values a
			// newly chosen sku gets.
			for(TransferItemTemplate tit : transferForTemplate.getFromItemsByItemSku().values()) {
				TransferItemTemplate newTit = new TransferItemTemplate(
						tit.getBrandName(), 
						tit.getItemName(), 
						tit.getPackagingTypeWithQuantity(), 
						null, 
						tit.getItemId(), 
						tit.getItemSkuId(), 
						tit.getItemCost(), 
						tit.getItemRetail(), 
						tit.getItemQuantity(), 
						tit.getTypeOfTransferItem(),
						-1);
				newTransfer.addFromItem(newTit);
			}

			TransferItemTemplate toItemTemplate = transferForTemplate.getToItem();
			// The to item is optional: a template without one yields a copy without one.
			if(toItemTemplate != null) {
				TransferItemTemplate newToTit = new TransferItemTemplate(
						toItemTemplate.getBrandName(), 
						toItemTemplate.getItemName(), 
						toItemTemplate.getPackagingTypeWithQuantity(), 
						null, 
						toItemTemplate.getItemId(), 
						toItemTemplate.getItemSkuId(), 
						toItemTemplate.getItemCost(), 
						toItemTemplate.getItemRetail(), 
						toItemTemplate.getItemQuantity(), 
						toItemTemplate.getTypeOfTransferItem(),
						-1);
				newTransfer.setToItem(newToTit);
			}

			DialogTransferEditor d = new DialogTransferEditor(user, newTransfer);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Reloads the whole list because the editor may have stored a new transfer; only the
			// copy was handed to the editor, never the template.
			refreshTransfers();
		}
	}

	protected void createNewTransfer() {
		DialogTransferEditor d = new DialogTransferEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The editor gets null instead of a transfer; the list is reloaded once the editor closes.
		refreshTransfers();
	}



		private void initGUI(DateTime start, DateTime end) {
			
			endPanel.setDate(end);
			startPanel.setDate(start);
			
			// Grouping makes the three filters mutually exclusive. setSelected does not fire the
			// action listeners, so no reload runs here; the constructor loads the list next.
			ButtonGroup bg = new ButtonGroup();
			bg.add(rdbtnShowAll);
			bg.add(rdbtnShowCompletedOnly);
			bg.add(rdbtnShowDraftsOnly);
			rdbtnShowAll.setSelected(true);
			
			// The date range panel is shown only when the user passes this SystemAccess check.
			// When it is hidden, its dates from the constructor still drive every query.
			panelDateRange.setVisible(SystemAccess.allowed(89, user).isTrue());
		}





		protected void loadTransferByID() {
			DialogIntegerInput d = new DialogIntegerInput(user, "What is the transfer number?");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer i = d.getInputtedInteger();
			// A null result does nothing; an unknown number gets a message instead of an editor.
			if(i != null) {
				Transfer trans = db.transferGetForId(i, true);
				if(null != trans) {
					DialogTransferEditor d2 = new DialogTransferEditor(user, trans);
					d2.setLocationRelativeTo(this);
					// The list is not reloaded after this editor closes, so edits appear in the
					// table only after the next refresh.
					d2.setVisible(true);
				} else {
					JOptionPane.showMessageDialog(this, "Could not find transfer #" + i);
				}
			}
		}

		protected void viewTransfer() {
			int row = table.getSelectedRow();
			if(row < 0)
				JOptionPane.showMessageDialog(this, "Must select a row.");
			else {
				Transfer transfer = (Transfer) table.getSelectedObject();
				// Loads the transfer by id before editing, then again after the editor closes, so
				// the selected row shows saved changes without reloading the whole list.
				transfer = db.transferGetForId(transfer.getId(), true);
				
				DialogTransferEditor d = new DialogTransferEditor(user, transfer);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				transfer = db.transferGetForId(transfer.getId(), true);
				table.updateSelectedRow(transfer);
			}
		}





		private void updateTransfers(DateTime start, DateTime end) {
			// Null shows all, true completed only and false drafts only; if none of the three is
			// selected, it also stays null.
			Boolean statusToShow = null;
			if(rdbtnShowCompletedOnly.isSelected())
				statusToShow = true;
			else if(rdbtnShowDraftsOnly.isSelected())
				statusToShow = false;
			// Clears first, so each call replaces the rows instead of appending to them; rows keep
			// the order the query returns.
			table.clear();
			LinkedList<Transfer> transfers = db.transferGet(start, end, false, statusToShow);
			for(Transfer transfer : transfers)
				table.addRow(transfer);
		}





		@Override
		public void datesWereChanged(int id, DateTime newDateTime) {
			// Only flags the Refresh button, whichever picker changed; the new dates take effect
			// on the next refreshTransfers call.
			btnRefresh.setBackgroundRed();
		}
		
		
	private void refreshTransfers() {
		// The wait cursor covers the query; resetting the button colour clears the flag set by
		// datesWereChanged.
		Utils.setWaitCursor(this);
		btnRefresh.setBackgroundToDefault();
		DateTime start = startPanel.getDateTime();
		DateTime end = endPanel.getDateTime();
		updateTransfers(start, end);
		Utils.setDefaultCursor(this);
	}
		

		/* (non-Javadoc)
		 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSelected(com.solvitor.smoke.pos.data.components.HBTable, javax.swing.event.ListSelectionEvent, com.solvitor.smoke.pos.data.components.HBObject, com.solvitor.smoke.pos.data.components.HBObject)
		 */
		@Override
		public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
				HBObject selectedCellObject) {
			
		}





		/* (non-Javadoc)
		 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsDoubleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
		 */
		@Override
		public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
			// Double-clicking a row acts like the View Transfer button, including its row check.
			viewTransfer();
		}


		/* (non-Javadoc)
		 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
		 */
		@Override
		public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
			
		}


		/* (non-Javadoc)
		 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
		 */
		@Override
		public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
				HBObject selectedObject) {
			
		}

	}
