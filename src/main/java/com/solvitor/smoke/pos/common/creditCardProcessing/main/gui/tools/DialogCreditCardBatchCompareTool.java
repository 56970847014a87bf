/*
 * Shows credit card batch verification rows for a date range and lets the user link a verification
 * row to a batch. The constructor builds a fixed-position layout. When a user is given, it then
 * creates the table, sets the range from the first day of the current month to now, and calls
 * load. load first runs a batch download task, then runs a task that fills the table for the
 * range, applying the Ignore Matches checkbox. Date edits and checkbox toggles call load again.
 * Double-clicking a row opens DialogCreditCardBatchesNotLinked for a two-week window from the
 * row's sales date, and a batch picked there is stored on the row and saved to the database.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.tools;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CreditCardBatchVerification;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.threads.TaskDownloadBatches;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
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

public class DialogCreditCardBatchCompareTool extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange  {
	private static final long	serialVersionUID	= -8485803173529683579L;

	/**
	 * Opens the dialog on its own with a user from SystemAccess, so the full constructor path,
	 * including the first load, runs.
	 */
	public static void main(String... args) {
		DialogCreditCardBatchCompareTool d = new DialogCreditCardBatchCompareTool(SystemAccess.getKosta());
		d.setVisible(true);
	}

	/**
	 * Account shown in the header label; its id also bounds the unlinked-batch dialog opened by
	 * linkBatch. Stays null when no user is given.
	 */
	private CreditCardAccount creditCardAccount = null;

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardBatchCompareTool(HBUser user) {
		// Field initializers such as the date panels, scroll pane and checkbox run after this call
		// and before buildGUI, so buildGUI can place them even though they are declared further
		// down.
		super(user);

		if (user != null) {
			creditCardAccount = Processor.getCardPresentAccount();
		}

		buildGUI();

		// Without a user only the bare layout exists: table stays null, no date callbacks are
		// attached and nothing is loaded.
		if (user != null) {
			setupGUI();

			DateTime start = Utils.getFirstDateOfCurrentMonth();
			DateTime end = DateTime.now();

			// The callbacks are attached only after the initial dates are set, and the first load
			// is then made explicitly.
			datePanelStart.setDate(start);
			datePanelStart.setCallback(this);
			datePanelEnd.setDate(end);
			datePanelEnd.setCallback(this);

			load();
		}
	}

	private void setupGUI() {
		// MDI_BASIC picks the column set; passing this routes the table's selection and click
		// events to the CallbackHBTable methods below.
		table = new HBTable(CreditCardBatchVerification.getMetaData(user, this, CreditCardBatchVerification.MDI_BASIC));
		spBoth.setViewportView(table);
	}

	/**
	 * Clears and refills the table from scratch on every call, whether it comes from the
	 * constructor, a date change or the checkbox.
	 */
	private void load() {
		table.clear();
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditCardAccount.setObjectInLabel(creditCardAccount, true);

		// download the latest batches before loading the verifications
		TaskDownloadBatches tDownloadBatches = new TaskDownloadBatches();
		DialogProgressBar d = new DialogProgressBar(user, tDownloadBatches);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// The range and the Ignore Matches flag are read at call time, so each reload reflects
		// whatever the controls show now.
		TaskGettingBatchVerificationsForRange task = new TaskGettingBatchVerificationsForRange(table, datePanelStart.getDateTime(), datePanelEnd.getDateTime(), cbIgnoreMatches.isSelected());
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


		setTitle("Credit Card Batch Validation Tool");
		setBounds(1, 1, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout every component below keeps the exact position given by setBounds,
		// and resizing the dialog does not move them.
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

		// The placeholder text is replaced by the account each time load runs.
		lblCreditCardAccount = new HBLabel("sample titley");
		lblCreditCardAccount.setFontSize(30);
		lblCreditCardAccount.setBounds(486, 21, 1266, 36);
		contentPane.add(lblCreditCardAccount);
		spBoth.setBounds(24, 83, 1728, 808);

		contentPane.add(spBoth);

		datePanelEnd.setBounds(255, 11, 221, 61);
		contentPane.add(datePanelEnd);
		
		// Toggling the checkbox reruns the whole load, including the batch download.
		cbIgnoreMatches.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		cbIgnoreMatches.setBounds(1629, 53, 123, 23);
		contentPane.add(cbIgnoreMatches);
	}
	
	private HBCheckBox cbIgnoreMatches = new HBCheckBox("Ignore Matches");

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		linkBatch();
	}

	/**
	 * The picker window runs from the row's sales date to 14 days after it; for example, sales on
	 * day 3 give a window of day 3 to day 17.
	 */
	private void linkBatch() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Select a batch.");
		} else {
			CreditCardBatchVerification ccbv = (CreditCardBatchVerification)hbo;
			DialogCreditCardBatchesNotLinked d = new DialogCreditCardBatchesNotLinked(user, creditCardAccount.getId(), ccbv.getDateOfSales(), ccbv.getDateOfSales().plusDays(14));
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// getBatch is read as soon as setVisible returns; it is null unless a row was
			// double-clicked in that dialog, and then nothing is saved.
			CCPBatchStatus b = d.getBatch();
			if (b != null) {
				// link the chosen batch to the selected verification row
				ccbv.setBatch(b);
				// Writes the new link through the shared database connection so it survives a
				// reload.
				ccbv.updateOrInsert(SmokeUtils.getDB());
			}
			
			// The row is redrawn even when no batch was chosen.
			table.updateSelectedRow(ccbv);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// Either date panel triggers a full reload; id and newDateTime are not needed because load
		// reads both panels itself.
		load();		
	}
}
