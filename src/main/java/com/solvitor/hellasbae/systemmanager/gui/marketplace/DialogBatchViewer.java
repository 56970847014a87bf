package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatch;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatchEntry;
import com.solvitor.hellasbae.systemmanager.data.invoice.StoreMappings;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Viewer for one payment batch, listing its entries and letting the user set the cleared date,
 * link an entry's name and email to a store, or mark an entry declined.
 */
public class DialogBatchViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = 7995685397492891474L;
	private HBPaymentBatch batch = null;
	private HBPanel contentPane;
	private HBTable tableBatches;
	private HBLabel lblId = new HBLabel("ID");
	private HBLabel lblReference = new HBLabel("Reference");
	private HBLabel lblDateSettled = new HBLabel("Date Settled");
	private HBLabel lblAmount = new HBLabel("Amount");
	private HBLabel lblType = new HBLabel("Type");
	private HBLabel lblTransactionCount = new HBLabel("Transaction Count");
	private PanelDateComponent datePanel = new PanelDateComponent("Cleared Date", null, false, true, false);
	private HBLabel lblCleared = new HBLabel(true, "Note: Can't set the batch as cleared until all the payments are mapped to a store.");
	private HBLabel lblAmountCleared = new HBLabel("NOT CLEARED");
	private HBLabel lblGainLoss = new HBLabel("NOT CLEARED");
	private JScrollPane spTableInvoices = new JScrollPane();

	public DialogBatchViewer(HBUser user, HBPaymentBatch batch) {
		super(user);
		buildGUI();
		// With a null user only the layout is built, so batch, the table and the date callback
		// stay unset and the dialog shows placeholder text.
		if(user != null) {
			
			this.batch = batch;
			// The callback is registered before load(), so the setDate call in load() can reach
			// datesWereChanged; the loading flag stops that from re-entering load().
			datePanel.setCallback(this);
			datePanel.setAllowFutureDateTimes();
			
			HBTableMetaData metaDataPayments = HBPaymentBatchEntry.getMetaData(user, this, HBPaymentBatchEntry.MDI_BASIC);
			metaDataPayments.setSelectionModeMultiple();
			tableBatches = new HBTable(metaDataPayments);
			
			spTableInvoices.setViewportView(tableBatches);
			load();
		}
	}


	private void buildGUI() {
		
		setTitle("Paya Virtual Terminal - Batch Viewer");
		setBounds(1, 1, 1616, 396);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1349, 285, 224, 48);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		spTableInvoices.setBounds(23, 114, 1550, 160);
		contentPane.add(spTableInvoices);
		
		HBLabel label = new HBLabel(true, true, "Batch Id:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(79, 13, 65, 25);
		contentPane.add(label);
		
		HBLabel label_1 = new HBLabel(true, true, "Paya Reference:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(38, 38, 106, 25);
		contentPane.add(label_1);
		
		HBLabel label_2 = new HBLabel(true, true, "Date Settled:");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(23, 63, 121, 25);
		contentPane.add(label_2);
		
		
		lblId.setBounds(154, 13, 160, 25);
		contentPane.add(lblId);
		lblReference.setBounds(154, 38, 160, 25);
		contentPane.add(lblReference);
		lblDateSettled.setBounds(154, 63, 160, 25);
		contentPane.add(lblDateSettled);
		lblAmount.setBounds(548, 13, 340, 25);
		
		contentPane.add(lblAmount);
		lblType.setBounds(368, 13, 84, 25);
		
		contentPane.add(lblType);
		lblTransactionCount.setBounds(23, 88, 178, 25);
		
		contentPane.add(lblTransactionCount);
		
		HBLabel label_2_1 = new HBLabel(true, true, "Amount:");
		label_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2_1.setBounds(473, 13, 65, 25);
		contentPane.add(label_2_1);
		
		HBLabel label_2_1_1 = new HBLabel(true, true, "Type:");
		label_2_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2_1_1.setBounds(293, 13, 65, 25);
		contentPane.add(label_2_1_1);
		datePanel.setBounds(816, 13, 224, 55);
		
		contentPane.add(datePanel);
		lblCleared.setBounds(1041, 18, 258, 50);
		
		contentPane.add(lblCleared);
		
		HBLabel label_2_1_2 = new HBLabel(true, true, "Cleared Amount:");
		label_2_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2_1_2.setBounds(435, 38, 103, 25);
		contentPane.add(label_2_1_2);
		lblAmountCleared.setBounds(548, 38, 106, 25);
		
		contentPane.add(lblAmountCleared);
		lblGainLoss.setBounds(548, 63, 106, 25);
		
		contentPane.add(lblGainLoss);
		
		HBLabel label_2_1_2_1 = new HBLabel(true, true, "Gain/Loss:");
		label_2_1_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2_1_2_1.setBounds(435, 63, 103, 25);
		contentPane.add(label_2_1_2_1);
		
		HBButton btnCancel_1 = new HBButton("Link Contact to Store");
		btnCancel_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				linkContactToStore();
			}
		});
		btnCancel_1.setBounds(23, 285, 224, 48);
		contentPane.add(btnCancel_1);
		
		HBButton btnCancel_2 = new HBButton("Set Payment As Declined");
		btnCancel_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPaymentDeclined();
			}
		});
		btnCancel_2.setBounds(557, 285, 348, 48);
		contentPane.add(btnCancel_2);
		
		lblCleared.setFontColorToYellow();
	}


	protected void setPaymentDeclined() {
		HBObject hbo = tableBatches.getSelectedObject();
		if(hbo == null) {
			Utils.showMessageError("Select a payment.");
		} else {
			HBPaymentBatchEntry e = (HBPaymentBatchEntry) hbo;
			// setDeclined returns the batch to keep, so the field is replaced before the amounts
			// are redrawn from it.
			batch = e.setDeclined(user, batch);
			setBatchAmounts();
			tableBatches.updateSelectedRow(e);
		}
	}


	private void setBatchAmounts() {
		lblAmount.setText(batch.getAmountString());
		if(batch.getAmountCleared() != null) {
			lblAmountCleared.setText(Constants.CURRENCY.format(batch.getAmountCleared()));
			// Gain/loss is measured against the amount without card fees, not the displayed
			// amount. With 1000.00 without fees cleared as 985.50, the label shows -14.50 in red.
			double gainLoss = batch.getAmountCleared() - batch.getAmountWithoutCCFees();
			// An exact zero keeps whatever colour the label had before.
			if(gainLoss > 0.0) {
				lblGainLoss.setFontColorToGreen();
			} else if(gainLoss < 0.0) {
				lblGainLoss.setFontColorToRed();
			}
			lblGainLoss.setText(Constants.CURRENCY.format(gainLoss));
		} else {
			lblAmountCleared.setText("NOT CLEARED");
			lblGainLoss.setText("NOT CLEARED");
		}
	}


	/**
	 * Saves two mappings, the upper-cased name and the upper-cased email, both pointing at the
	 * chosen store. The entry itself is not remapped here; the message sends the user back to the
	 * previous screen for that.
	 */
	protected void linkContactToStore() {		
		HBObject hbo = tableBatches.getSelectedObject();
		if(hbo == null) {
			Utils.showMessageError("Select a payment.");
		} else {
			HBPaymentBatchEntry e = (HBPaymentBatchEntry) hbo;
			DialogSelectorStoreTableFormat d = new DialogSelectorStoreTableFormat(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Store store = d.getStore();
			// A null store means the selector closed without a choice, and nothing is saved.
			if(store != null) {
				StoreMappings smName = new StoreMappings(null, e.getName().toUpperCase(), store.getId());
				StoreMappings smEmail = new StoreMappings(null, e.getEmail().toUpperCase(), store.getId());
				smName.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				smEmail.updateOrInsert(SmokeUtils.getDatabaseGlobal());
				Utils.showMessageInformation("Name and Email linked to Store.<br><br>Go to the previous screen to have the payment mapped to the store.");
			}
		}
	}
	
	/**
	 * Guards load() against re-entry while it is running, since setDate inside it can fire the
	 * date callback.
	 */
	private boolean loading = false;
	
	private void load() {
		if(!loading) {
			loading = true;
			tableBatches.clear();
			
			// The cleared note stays visible while any entry has no payment id. A batch with no
			// entries counts as all mapped.
			boolean allMapped = true;
			for(HBPaymentBatchEntry b : batch.getEntries().values()) {
				tableBatches.addRow(b);
				if(b.getHbPaymentId() == null) {
					allMapped = false;
				}
			}
			// This only shows or hides the note; datesWereChanged does not check allMapped.
			lblCleared.setVisible(!allMapped);
			datePanel.setDate(batch.getDateCleared());
			tableBatches.selectFirstRow();
			
			lblId.setText("HB-BATCH-" + batch.getId());
			lblReference.setText(batch.getReference());
			// getDateSettled() must be non-null here, or getMillis() fails.
			lblDateSettled.setText(Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE_NO_SECONDS.format(batch.getDateSettled().getMillis()));
			setBatchAmounts();
			lblType.setText(batch.getBatchTypeString());
			lblTransactionCount.setText(batch.getTransCount() + " Transactions");
			// The flag is not reset if any step above throws, and later loads would then be
			// skipped.
			loading = false;
		}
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


	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		try {
			// A null date, such as the clear done after a refused confirmation, is ignored, so
			// clearing the field never reaches the batch.
			if(newDateTime != null) {
				boolean process = true;
				Double amountCleared = batch.getAmount();
				// Only credit batches ask for a bank amount; any other batch clears at its full
				// getAmount().
				if(batch.isCredit()) {
					DialogDoubleInput d = new DialogDoubleInput(user, "What was the cleared amount to the bank?", 0.0, null);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					// A cancelled input gives null, which skips the tolerance check and leaves
					// the batch uncleared.
					amountCleared = d.getInputtedDouble();
					process = amountCleared != null;
					if(amountCleared != null) {
						// ask for confirmation when the cleared amount differs from the batch by more than 1%
						double lessBatch = batch.getAmountWithoutCCFees();
						double min = lessBatch - (lessBatch * 0.01);
						double max = lessBatch + (lessBatch * 0.01);

						if(amountCleared < min ||
								amountCleared > max) {
							process = Utils.getUserResponseYesTrueOrNoFalse(d, "?", 
									"Batch Amount: " + Constants.CURRENCY.format(batch.getAmount()) + 
									"<br>Cleared Amount: " + Constants.CURRENCY.format(amountCleared) + 
									"<br><br>Are you sure?");
						}
					} 
				} 
				if(process) {
					batch.setDateCleared(newDateTime, amountCleared);
					load();
				} else {
					// Declining resets the picker to empty, and the resulting callback with null
					// does nothing.
					datePanel.setDate(null);
				}
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}
}
