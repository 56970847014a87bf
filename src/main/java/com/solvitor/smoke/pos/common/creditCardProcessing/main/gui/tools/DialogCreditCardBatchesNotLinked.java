/*
 * Lists credit card batches not yet linked within a date range supplied by the caller, and lets
 * the user pick one by double-clicking it. When a user is given, the constructor builds the
 * layout, creates the table, sets both date panels from the arguments, attaches their callbacks
 * and loads. Each load runs a batch download task, then runs a task that fills the table with
 * unlinked batches for the current range, and changing either date reloads. A double-click stores
 * the selected batch and hides the dialog, after which the caller reads the choice through
 * getBatch.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.threads.TaskDownloadBatches;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCreditCardBatchesNotLinked extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long	serialVersionUID	= 1168701443441815922L;

	private CreditCardAccount creditCardAccount = null;

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardBatchesNotLinked(HBUser user, Integer creditCardAccountId, DateTime start, DateTime end) {
		// Declared field initializers run after this call, so the date panels and scroll pane
		// already exist when buildGUI places them.
		super(user);

		if (user != null) {
			// Header account, taken from Processor only when a user is given.
			creditCardAccount = Processor.getCardPresentAccount();
		}

		buildGUI();

		// Without a user the dialog shows only its empty layout and never loads.
		if (user != null) {
			setupGUI();

			// The start and end arguments become the initial range; later edits by the user
			// replace them on the next load.
			datePanelStart.setDate(start);
			datePanelStart.setCallback(this);
			datePanelEnd.setDate(end);
			datePanelEnd.setCallback(this);

			load(null);
		}
	}

	private void setupGUI() {
		// MDI_BASIC_DETAILED picks the column set; passing this routes the table's double-clicks
		// to selectBatch.
		table = new HBTable(CCPBatchStatus.getMetaData(user, this, CCPBatchStatus.MDI_BASIC_DETAILED));
		spBoth.setViewportView(table);
	}

	/**
	 * Clears and refills the table for the range currently shown in the two date panels.
	 */
	private void load(Integer hbTransactionIdToSelect) {
		table.clear();
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditCardAccount.setObjectInLabel(creditCardAccount, true);

		// download the latest batches before loading the unlinked ones
		TaskDownloadBatches tDownloadBatches = new TaskDownloadBatches();
		DialogProgressBar d = new DialogProgressBar(user, tDownloadBatches);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// Both panel values are read at call time, so a reload after a date edit uses the edited
		// range.
		TaskGettingBatchesUnlinked task = new TaskGettingBatchesUnlinked(table, datePanelStart.getDateTime(), datePanelEnd.getDateTime());
		DialogProgressBar pbd2 = new DialogProgressBar(user, task);
		pbd2.setLocationRelativeTo(this);
		pbd2.setVisible(true);
	}

	private PanelDateComponent	datePanelStart	= new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent	datePanelEnd	= new PanelDateComponent(2, (DateTime) null, true, true, false);

	private HBTable				table;
	private HBPanel				contentPane;
	private JScrollPane			spBoth			= new JScrollPane();
	private HBLabel				lblCreditCardAccount;

	private void buildGUI() {


		setTitle("Credit Card Unlinked Batches");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout the positions given by setBounds are final and do not follow window
		// resizing.
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		datePanelStart.setBounds(24, 11, 221, 61);

		contentPane.add(datePanelStart);
		btnClose.setBounds(24, 902, 1100, 37);
		contentPane.add(btnClose);

		lblCreditCardAccount = new HBLabel("sample titley");
		lblCreditCardAccount.setFontSize(30);
		lblCreditCardAccount.setBounds(486, 21, 1266, 36);
		contentPane.add(lblCreditCardAccount);
		spBoth.setBounds(24, 83, 1728, 808);

		contentPane.add(spBoth);

		datePanelEnd.setBounds(255, 11, 221, 61);
		contentPane.add(datePanelEnd);
		

	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		selectBatch();
	}

	/**
	 * Result for the caller: null until a row is double-clicked, and not reset by later reloads.
	 */
	private CCPBatchStatus batch=null;
	public CCPBatchStatus getBatch() {
		return batch;
	}
	
	/**
	 * The choice is stored before the dialog is hidden, so it is already set when the caller goes
	 * on to call getBatch.
	 */
	private void selectBatch() {
		HBObject hbo = table.getSelectedObject();
		// An empty selection leaves batch unchanged and keeps the dialog open.
		if (hbo == null) {
			Utils.showMessageError("Select a batch.");
		} else {
			batch = (CCPBatchStatus)hbo;
			setVisible(false);			
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Reloads with the current panel values; id and newDateTime are not needed since load
		// reads both panels.
		load(null);		
	}
}
