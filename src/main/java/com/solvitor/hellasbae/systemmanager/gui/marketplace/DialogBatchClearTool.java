/*
 * Lists payment batches settled in a chosen date range, shows cleared and uncleared totals with a
 * per-month average, and offers three actions on the listed batches. mapPayments links unmapped
 * batch entries to payments, processBankStatement reads a bank CSV and marks batches cleared by
 * matching amounts, and batchViewer opens one batch. load is the shared refresh: the date panels,
 * the hide-cleared checkbox and a successful mapping all call it. A loading flag keeps nested load
 * calls from running. The database handle, table, default dates and date callbacks are only set up
 * when the constructor gets a non-null user, and load relies on them.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatch;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBPaymentBatchEntry;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DialogBatchClearTool extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange
{
	private static final long serialVersionUID = -290901012889196798L;
	/**
	 * Stays null unless the constructor receives a non-null user; load and mapPayments both call
	 * through it.
	 */
	private DatabaseAccessGlobal dbG = null;
	private HBPanel contentPane;
	private HBTable tableInvoices;
	private HBButton btnMapPayments = new HBButton("Map Payments");
	private HBCheckBox cbHideClearedBatches = new HBCheckBox("Hide Cleared Batches");
	private HBLabel lblUncleared = new HBLabel("");
	private HBLabel lblCleared = new HBLabel("");
	private HBLabel lblAverage = new HBLabel("");
	private JScrollPane spTableInvoices = new JScrollPane();
	private PanelDateComponent endPanel = new PanelDateComponent(2, (DateTime) null, true, true, true);
	private PanelDateComponent startPanel = new PanelDateComponent(1, (DateTime) null, true, true, false);

	public DialogBatchClearTool(HBUser user)
	{
		super(user);
		buildGUI();
		
		if (user != null)
		{
			dbG = SmokeUtils.getDatabaseGlobal();
			cbHideClearedBatches.setProperty("HIDE_CLEARED_BATCHES", true);
			setupTables();
			// The default range starts two months back and has an open end (null), which load
			// later replaces with the current time for the average.
			startPanel.setDate(DateTime.now().minusMonths(2));
			endPanel.setDate(null);
			// Callbacks are registered after the default dates are set, and the first load is then
			// called explicitly.
			startPanel.setCallback(this);
			endPanel.setCallback(this);
			load();
		}
	}

	private void setupTables()
	{
		HBTableMetaData metaDataPayments = HBPaymentBatch.getMetaData(user, this, HBPaymentBatch.MDI_BASIC);
		// Multiple selection is enabled on the metadata before the table is built from it.
		metaDataPayments.setSelectionModeMultiple();
		tableInvoices = new HBTable(metaDataPayments);
		spTableInvoices.setViewportView(tableInvoices);
	}
	
	private void buildGUI()
	{
		setTitle("Paya Virtual Terminal - Batch Clearing Tool");
		setBounds(1, 1, 1057, 876);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(860, 758, 152, 50);
		contentPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		
		spTableInvoices.setBounds(23, 131, 989, 616);
		contentPane.add(spTableInvoices);
		
		HBButton btnCancel_1 = new HBButton("View Batch");
		btnCancel_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				batchViewer();
			}
		});
		
		btnCancel_1.setBounds(566, 758, 152, 50);
		contentPane.add(btnCancel_1);
		
		btnMapPayments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mapPayments();
			}
		});
		
		btnMapPayments.setBounds(23, 758, 232, 50);
		contentPane.add(btnMapPayments);
		
		HBButton btnCancel_1_1 = new HBButton("Process Bank Statement");
		btnCancel_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				processBankStatement();
			}
		});
		
		btnCancel_1_1.setBounds(265, 758, 152, 50);
		contentPane.add(btnCancel_1_1);
		
		cbHideClearedBatches.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		});
		
		cbHideClearedBatches.setBounds(23, 40, 171, 23);
		contentPane.add(cbHideClearedBatches);
		
		lblUncleared.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUncleared.setBounds(814, 10, 198, 20);
		contentPane.add(lblUncleared);
		
		lblCleared.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCleared.setBounds(814, 30, 198, 20);
		contentPane.add(lblCleared);
		
		lblAverage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAverage.setBounds(814, 65, 198, 20);
		contentPane.add(lblAverage);
		
		HBLabel label = new HBLabel("Paya Connect Batches Needing Cleared");
		label.setFontSize(30);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setBounds(23, 11, 1001, 50);
		contentPane.add(label);
		endPanel.setBounds(254, 65, 221, 55);
		contentPane.add(endPanel);
		
		startPanel.setBounds(23, 65, 221, 55);
		contentPane.add(startPanel);
	}

	protected void processBankStatement()
	{
		File f = Utils.fileChooseSaveFile(this, "Find Bank Statement", "c:\\users\\Example User\\Downloads\\", Utils.buildFilterCSV(), null);
		
		// A null file means the chooser returned without a file, so nothing is read or changed.
		if (f != null)
		{
			LinkedList<String[]> rows = Utils.loadCSV(f, 10);
			boolean atleastOneCleared = false;
			
			for(String[] row : rows) //Date,Date that posted,ABA,Description,Amount,Cumulative Amount
			{
				// Only rows whose description column (index 3) starts with this literal prefix are
				// treated as batch deposits; the posted date (index 1) and amount (index 4) are
				// taken from those rows.
				if (row[3].startsWith("PAYA             REPAYMENT"))
				{
					String dateString = row[1];
					String amountString = row[4];
					DateTime dateTime = Utils.parseDateTime(Constants.TIME_FORMAT_CITIZENS_BANK, dateString);
					Double amount = Double.parseDouble(amountString);
					boolean success = updateUnclearedBatch(dateTime, amount);
					
					if (success)
					{
						atleastOneCleared = true;
					}
				}
			}
			
			// Rows are redrawn once, after the whole file, and only if at least one batch was
			// marked cleared.
			if (atleastOneCleared)
			{
				tableInvoices.updateAllRows();
			}
		}
	}

	/**
	 * Clears a batch only when exactly one loaded uncleared row has the same amount; with no match nothing
	 * happens, and with several an error is shown and none is cleared.
	 */
	private boolean updateUnclearedBatch(DateTime dateTime, Double amount)
	{
		boolean success = false;
		ArrayList<HBPaymentBatch> potentialBatches = new ArrayList<HBPaymentBatch>();
		
		// Only batches currently loaded in the table are candidates, so a batch outside the date
		// range, or hidden by the checkbox, is never matched. Example: with two uncleared rows of
		// 125.50, a deposit of 125.50 shows "2 Batches found..." and clears neither.
		for (HBObject hbo : tableInvoices.getObjects())
		{
			HBPaymentBatch batch = (HBPaymentBatch)hbo;

			// Already-cleared batches are skipped, and the amount must be exactly equal as a
			// Double, with no rounding tolerance.
			if (batch.getDateCleared() == null && batch.getAmount().equals(amount))
			{
				potentialBatches.add(batch);
			}
		}
		
		if (potentialBatches.size() == 1)
		{
			HBPaymentBatch batch = potentialBatches.get(0);
			
			try
			{
				success = true;
				batch.setDateCleared(dateTime, amount);
			}
			catch (ExceptionSaveProblem e)
			{
				Utils.showMessageError(e);
			}
		}
		else if (potentialBatches.size() > 1)
		{
			Utils.showMessageError(potentialBatches.size() + " Batches found with amount of " + Constants.CURRENCY.format(amount));
		}
		
		return success;
	}

	protected void mapPayments()
	{
		int matched = 0;
		// The create-payments choice is asked once and applied to every batch in the loop.
		boolean createNewPayments = Utils.getUserResponseYesTrueOrNoFalse(this, "?", "Do you want to create payments if they don't exist?");
		StringBuffer sb = new StringBuffer();
		
		for (HBObject hbo : tableInvoices.getObjects())
		{
			HBPaymentBatch batch = (HBPaymentBatch)hbo;
			
			// Only batches that still have unmapped entries are matched; the return values are
			// summed into the count shown to the user.
			if (batch.getUnmappedCount() > 0)
			{
				matched += batch.match(dbG, createNewPayments);
				sb.append(batch.getMatchingErrors());
			}
		}
		
		Utils.showMessageInformation(matched + " Payments were linked to the Batches.");
		
		// Matching errors from all batches are collected and both written to a temp file and
		// shown, only when at least one batch reported any.
		if (sb.toString().length() > 0)
		{
			Utils.writeStringToTempFolderAndOpenFile("UNMATCHED_TRANSACTIONS.TXT", sb.toString());
			Utils.showMessageInformation(sb.toString());
		}
		
		// The table is reloaded only when something was linked, which also updates the totals and
		// the Map Payments button state.
		if (matched > 0)
		{
			load();
		}
	}

	protected void batchViewer()
	{
		HBObject hbo = tableInvoices.getSelectedObject();

		if (hbo == null)
		{
			Utils.showMessageError("Must select a row.");
		}
		else
		{
			HBPaymentBatch b = (HBPaymentBatch)hbo;
			DialogBatchViewer d = new DialogBatchViewer(user, b);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// After setVisible returns, the row is redrawn from the same batch object so the table
			// shows its current state.
			tableInvoices.updateSelectedRow(b);
		}
	}
	
	/**
	 * Guards against nested calls: a load requested while one is running is ignored rather than
	 * queued.
	 */
	private boolean loading = false;
	
	private void load()
	{
		if (!loading)
		{
			loading = true;
			tableInvoices.clear();
			DateTime start = startPanel.getDateTime();
			DateTime end = endPanel.getDateTime();
			
			LinkedHashMap<String, HBPaymentBatch> batches = dbG.hbPaymentBatchGetAll(start, end, cbHideClearedBatches.isSelected());
			
			// The batch ids referenced by these entries are gathered so that, when cleared batches
			// are shown, their batches are added even if they fall outside the date range.
			LinkedHashMap<Integer, HBPaymentBatchEntry> entries = dbG.hbPaymentBatchEntryGetAll(null, true);
			
			ArrayList<Integer> ids = new ArrayList<Integer>();
			
			for (HBPaymentBatchEntry pbe : entries.values())
			{
				ids.add(pbe.getHbPaymentBatchId());
			}
			
			if (ids.size() > 0 && !cbHideClearedBatches.isSelected())
			{
				// putAll adds these batches to the ranged result; an entry with the same key
				// replaces the one already present.
				batches.putAll(dbG.hbPaymentBatchGetWithIds(ids));
			}
			
			boolean mappingNeeded = false;
			double cleared = 0;
			double uncleared = 0;
			
			DateTime firstBatch = new DateTime();
			
			// start and end are widened to cover every listed settled date, so the averaging
			// period includes batches added from the id lookup.
			for (HBPaymentBatch b : batches.values())
			{
				if (b.getDateSettled().isBefore(start))
				{
					start = b.getDateSettled();
				}
				
				if (b.getDateSettled().isAfter(end))
				{
					end = b.getDateSettled();
				}
				
				tableInvoices.addRow(b);
				
				if (b.getUnmappedCount() > 0)
				{
					mappingNeeded = true;
				}
				
				if (b.getDateCleared() == null)
				{
					uncleared += b.getAmountWithoutCCFees();
				}
				else
				{
					cleared += b.getAmountWithoutCCFees();
				}
				
				// firstBatch starts at the current time and ends as the earliest settled date
				// among the listed batches.
				if (b.getDateSettled().isBefore(firstBatch))
				{
					firstBatch = b.getDateSettled();
				}
			}
			
			tableInvoices.selectFirstRow();
			
			if (end == null)
			{
				end = DateTime.now();
			}
			
			// Because start was already widened to the earliest settled date, this sets start to
			// that date whenever batches exist. Example: default start 60 days ago, earliest batch
			// settled 45 days ago, so start becomes 45 days ago.
			if (start.isBefore(firstBatch))
			{
				start = firstBatch;
			}
			
			// A month is taken as 30 days. Example: 45 days with totals of 3000 gives months = 1.5
			// and an average of 2000 per month.
			int days = Days.daysBetween(start, end).getDays();
			double months = days / 30.0;
			double total = cleared + uncleared;
			double average = Utils.round(total / months);
			lblCleared.setText("Cleared Total = " + Constants.CURRENCY.format(cleared));
			lblUncleared.setText("Uncleared Total = " + Constants.CURRENCY.format(uncleared));
			lblAverage.setText("Average/Month = " + Constants.CURRENCY.format(average));
			// The cleared total is hidden while cleared batches are hidden, since it would not
			// match the listed rows.
			lblCleared.setVisible(!cbHideClearedBatches.isSelected());
			// Mapping is enabled only when some listed batch has unmapped entries.
			btnMapPayments.setEnabled(mappingNeeded);
			loading = false;
		}
	}

	// CALLBACK METHODS //
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		batchViewer();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
		// Any change to either date panel reloads the whole list; the panel id and new date are
		// not used, since load reads both panels directly.
		load();
	}
}
