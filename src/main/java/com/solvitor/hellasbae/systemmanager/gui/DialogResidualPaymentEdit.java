/*
 * Swing dialog that edits one residual payment and manages the residual statement rows linked to
 * it. The constructor builds the components, fills the processor list and wires the date
 * callbacks, then copies the payment's values into the fields and fills both tables. Save copies
 * the fields back into the shared residualPayment object and writes it to the database. The add
 * actions save first so the payment has an id before new or existing residuals are linked to it.
 * Date edits fill in missing start or end dates and can push the end date onto every listed
 * residual. loadTable rebuilds the residual table, the running total label and the per-processor
 * totals table.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualPayment;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualTotals;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogResidualPaymentEdit extends SMoKEDialogWithEscape implements
		CallbackRefreshAfterDateChange, CallbackHBTable {

	/**
	 * Captured once at construction and used for residual writes; other methods call
	 * SmokeUtils.getDatabaseGlobal() directly, so both paths reach the same global database
	 * object.
	 */
	private DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();

	private static final long serialVersionUID = -7363034047136500435L;

	/**
	 * Shared state for every method; close() sets it to null but save(true) only hides the window,
	 * so a caller reading getResidualPayment() afterwards gets null after Close and the saved
	 * object after Save.
	 */
	private ResidualPayment residualPayment = null;
	private final HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * The selected index doubles as the processor id; setupGUI adds two gateways at indexes 0 and
	 * 1, then the UNKNOWN placeholder last.
	 */
	private JComboBox<String> cboProcessor = new JComboBox<String>();
	private HBTextField txtAmount = new HBTextField(null, "Payment Amount", 3,
			true, false, true);
	private HBTextField txtReferenceNumber = new HBTextField(null,
			"Payment Reference Number", 1, false, false, false);

	private PanelDateComponent dateDeposit = new PanelDateComponent(
			"Deposit Date", null, true, true, false);
	/**
	 * Start and end panels get ids 1 and 2, and setupGUI gives the deposit panel id 3, but
	 * datesWereChanged ignores the id.
	 */
	private PanelDateComponent dateStart = new PanelDateComponent(
			1, null, true, true, false);
	private PanelDateComponent dateEnd = new PanelDateComponent(
			2, null, true, true, false);
	private PanelDateComponent dateReference = new PanelDateComponent(
			"Reference Date", null, true, true, false);

	private HBTable tableResiduals;
	private HBButton btnAdd = new HBButton("+");
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");

	private HBTable tableTotals;
	private HBLabel lblTotalResidual = new HBLabel("");

	public DialogResidualPaymentEdit(HBUser user,
			ResidualPayment residualPayment) {
		super(user);

		this.residualPayment = residualPayment;

		// buildGUI must run before load because loadTable and validateDates read the tables it
		// creates, and setupGUI must fill the combo before load selects an index in it.
		buildGUI();
		setupGUI();

		load();

	}

	private void load() {

		// The stored processor id is used directly as the combo index; when it is null the UNKNOWN
		// entry preselected in setupGUI stays selected.
		if (residualPayment.getProcessorId() != null) {
			cboProcessor.setSelectedIndex(residualPayment.getProcessorId());
		}
		dateDeposit.setDate(residualPayment.getDepositDate());
		dateStart.setDate(residualPayment.getStart());
		dateEnd.setDate(residualPayment.getEnd());
		txtAmount.setObject(residualPayment.getAmount());
		dateReference.setDate(residualPayment.getReferenceDateTime());
		txtReferenceNumber.setObject(residualPayment.getReferenceNumber());

		// No row to reselect on the first fill; for a payment with no id yet, loadTable leaves
		// both tables empty.
		loadTable(null);

	}

	private void setupGUI() {
		lblTotalResidual.setFontSize(20);
		cboProcessor.addItem(CreditCardProcessingConstants.GATEWAYS[0]);
		cboProcessor.addItem(CreditCardProcessingConstants.GATEWAYS[1]);
		// UNKNOWN is added last and preselected, so a new payment starts without a processor and
		// getProcessorId rejects it until one is chosen.
		cboProcessor.addItem("UNKNOWN");
		cboProcessor.setSelectedIndex(cboProcessor.getItemCount() - 1);

		dateDeposit.setIdForDatePanel(3);
		// All three date panels report changes to datesWereChanged.
		dateDeposit.setCallback(this);
		dateEnd.setCallback(this);
		dateStart.setCallback(this);

		// The listener is added after the items, so filling and preselecting the list above does
		// not trigger processorChanged.
		cboProcessor.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				processorChanged();
			}
		});

	}

	/**
	 * Writes the choice into the in-memory payment only, not the database, so setStartEndDefaults
	 * sees the new processor; picking UNKNOWN shows an error and leaves the previous id in place.
	 */
	protected void processorChanged() {
		try {
			Integer processorId = getProcessorId();
			residualPayment.setProcessorId(processorId);

		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

	}

	/**
	 * An end date before the start date always throws; a missing start or end only throws when
	 * throwException is true and the residual table has rows, so while editing only the ordering
	 * is checked.
	 */
	private void validateDates(boolean throwException)
			throws ExceptionSaveProblem {

		DateTime start = dateStart.getDateTime();
		DateTime end = dateEnd.getDateTime();
		dateDeposit.getDateTime();

		if (start != null && end != null && end.isBefore(start)) {
			throw new ExceptionSaveProblem("End date must be after start date.");
		}

		// For example, saving with one listed residual and no start date throws "Start date is not
		// set." before anything is copied.
		if (tableResiduals.getRowCount() > 0) {
			if (start == null && throwException) {
				throw new ExceptionSaveProblem("Start date is not set.");
			} else if (end == null && throwException) {
				throw new ExceptionSaveProblem("End date is not set.");
			}

		}

	}

	/**
	 * Returns true only after updateOrInsert finishes; any ExceptionSaveProblem is shown in a
	 * message box, the dialog stays open and false is returned, so callers only go on when the
	 * payment is stored.
	 */
	protected boolean save(boolean closeWindow) {
		boolean success = false;
		try {
			// Validation runs before any setter, so a bad date range leaves the payment untouched;
			// a processor or amount error later can still leave the dates already copied into the
			// object but not stored.
			validateDates(true);
			DateTime depositDate = dateDeposit.getDateTime();
			residualPayment.setDepositDate(depositDate);

			DateTime startDate = dateStart.getDateTime();
			residualPayment.setStart(startDate);

			DateTime endDate = dateEnd.getDateTime();
			residualPayment.setEnd(endDate);

			Integer processorId = getProcessorId();
			residualPayment.setProcessorId(processorId);
			residualPayment.setAmount(txtAmount.validateDouble());
			residualPayment.setReferenceDateTime(dateReference.getDateTime());
			residualPayment.setReferenceNumber(txtReferenceNumber
					.validateString());

			// The add actions read residualPayment.getId() after this call to link residuals to
			// the payment.
			residualPayment.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			success = true;
			if (closeWindow) {
				this.setVisible(false);
			}
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		return success;
	}

	/**
	 * Maps the combo index to a processor id: with items gateway 0, gateway 1 and UNKNOWN the
	 * count is 3, so index 2 throws and index 0 returns 0.
	 */
	private Integer getProcessorId() throws ExceptionSaveProblem {
		Integer processorId = cboProcessor.getSelectedIndex();
		// The last entry is the "UNKNOWN" placeholder
		if (processorId == cboProcessor.getItemCount() - 1) {
			throw new ExceptionSaveProblem("Must select a processor.");
		}
		return processorId;
	}

	private void buildGUI() {
		setTitle("Residual Payment Editor");
		setBounds(100, 100, 1370, 563);

		JScrollPane scrollPaneResiduals = new JScrollPane();
		JScrollPane scrollPaneTotals = new JScrollPane();

		// Null layout: every component below is placed by absolute pixel bounds, so moving one
		// means editing its setBounds call.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");

		btnClose.setBounds(837, 433, 243, 67);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}

		});
		btnClose.setActionCommand("OK");

		txtAmount.setHorizontalAlignment(SwingConstants.LEFT);
		txtAmount.setBounds(144, 140, 134, 39);

		contentPanel.add(txtAmount);

		HBLabel lblPaymentAmount = new HBLabel("Payment Amount:");
		lblPaymentAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentAmount.setBounds(15, 140, 119, 39);
		contentPanel.add(lblPaymentAmount);

		dateDeposit.setBounds(25, 25, 220, 55);

		contentPanel.add(dateDeposit);
		HBButton okButton = new HBButton("Save");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				save(true);

			}
		});

		okButton.setActionCommand("OK");

		okButton.setBounds(1090, 433, 243, 67);
		contentPanel.add(okButton);

		HBLabel lblProcessor = new HBLabel("Processor:");
		lblProcessor.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessor.setBounds(25, 90, 109, 39);
		contentPanel.add(lblProcessor);

		cboProcessor.setBounds(144, 90, 377, 39);
		contentPanel.add(cboProcessor);

		dateStart.setBounds(255, 25, 220, 55);

		contentPanel.add(dateStart);

		dateEnd.setBounds(485, 25, 220, 55);

		contentPanel.add(dateEnd);

		scrollPaneResiduals.setBounds(15, 244, 1198, 178);
		contentPanel.add(scrollPaneResiduals);
		// The residual table is created here and must exist before load, validateDates or
		// setStartEndDefaults touch it.
		tableResiduals = new HBTable(Residual.getMetaData(user, this,
				Residual.MDI_BASIC));
		scrollPaneResiduals.setViewportView(tableResiduals);

		btnAdd.setBounds(1223, 244, 50, 50);
		contentPanel.add(btnAdd);
		btnEdit.setBounds(1223, 305, 50, 50);
		contentPanel.add(btnEdit);

		btnRemove.setBounds(1223, 366, 50, 50);
		contentPanel.add(btnRemove);
		scrollPaneTotals.setBounds(727, 35, 560, 144);
		contentPanel.add(scrollPaneTotals);
		tableTotals = new HBTable(ResidualTotals.getMetaData(user, this,
				ResidualTotals.MDI_BASIC));
		scrollPaneTotals.setViewportView(tableTotals);

		HBLabel lblStoreResidualTotal = new HBLabel(true, true,
				"Store<br>Residual Total:");
		lblStoreResidualTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreResidualTotal.setBounds(15, 190, 119, 39);
		contentPanel.add(lblStoreResidualTotal);

		lblTotalResidual.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalResidual.setBounds(144, 190, 377, 39);
		contentPanel.add(lblTotalResidual);

		// Links residuals that already exist to this payment through residualAddExisting.
		HBButton btnAddExisting = new HBButton("+!");
		btnAddExisting.setBounds(1283, 244, 50, 50);
		contentPanel.add(btnAddExisting);

		txtReferenceNumber.setHorizontalAlignment(SwingConstants.LEFT);
		txtReferenceNumber.setBounds(568, 140, 134, 39);
		contentPanel.add(txtReferenceNumber);

		HBLabel lblPaymentReferenceNumber = new HBLabel(
				"Payment Reference Number:");
		lblPaymentReferenceNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentReferenceNumber.setBounds(332, 140, 226, 39);
		contentPanel.add(lblPaymentReferenceNumber);
		dateReference.setBounds(485, 178, 220, 55);

		contentPanel.add(dateReference);

		// Adds a negative amount for a chosen account through residualAddMiscAmountNegative.
		HBButton btnAddMiscNegative = new HBButton("+<br>$?");
		btnAddMiscNegative.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				residualAddMiscAmountNegative();
			}
		});
		btnAddMiscNegative.setBounds(1283, 305, 50, 50);
		contentPanel.add(btnAddMiscNegative);

		btnAddExisting.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				residualAddExisting();
			}
		});

		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				residualAdd();
			}
		});

		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				residualEdit();
			}
		});

		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				residualRemove();
			}
		});

	}

	@Override
	protected void close() {
		residualPayment = null;
		super.close();
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		setStartEndDefaults();
		try {
			validateDates(false);
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
	}

	/**
	 * Missing dates are filled only when at least one of start or end is null, from the other one
	 * or, if both are null, from the deposit date.
	 */
	private void setStartEndDefaults() {
		DateTime start = dateStart.getDateTime();
		DateTime end = dateEnd.getDateTime();
		DateTime deposit = dateDeposit.getDateTime();

		if (start == null || end == null) {
			// With only a start date, the end becomes the last day of that start's month; with
			// only an end, the start becomes the first day of the end's month.
			if (start != null) {
				if (end == null) {
					dateEnd.setDate(Utils
							.getLastDayOfMonthDontSetToEndOfDay(start));
				}
			} else if (end != null) {
				if (start == null) {
					dateStart.setDate(Utils.getFirstDateOfMonth(end));
				}
			} else if (deposit != null) {
				// Derive the statement month from the deposit date; processor 0 pays two months behind
				int monthsBack = 1;
				if (Integer.valueOf(0).equals(residualPayment.getProcessorId())) {
					monthsBack = 2;
				}
				DateTime month = deposit.minusMonths(monthsBack);
				dateStart.setDate(Utils.getFirstDateOfMonth(month));
				dateEnd.setDate(Utils
						.getLastDayOfMonthDontSetToEndOfDay(month));
			}
		}

		// Whenever an end date exists, even if unchanged, the user is asked; Yes overwrites the
		// datetime of every listed residual and stores each at once, independent of the Save
		// button.
		if (dateEnd.getDateTime() != null) {

			if (Utils
					.getUserResponseYesTrueOrNoFalse(this,
							"Update Store Entries with End Date?",
							"Update Store Entries with End Date?")) {
				LOGGER.info("Setting " + dateEnd.getDateTime());

				for (HBObject hbo : tableResiduals.getObjects()) {
					Residual r = (Residual) hbo;
					r.setDatetime(dateEnd.getDateTime());
					r.updateOrInsert(dbSupport);
				}
			}

		}

	}

	/**
	 * Saves without closing so the payment has an id, then lets the user pick residuals for the
	 * same processor; each chosen residual is moved to this payment and stored immediately before
	 * the table reloads.
	 */
	protected void residualAddExisting() {
		try {
			boolean success = save(false);
			if (success) {
				DialogResidualSelector d = new DialogResidualSelector(user,
						getProcessorId(), null);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ArrayList<Residual> residuals = d.getResiduals();
				if (residuals != null) {
					for (Residual r : residuals) {
						r.setResidualPaymentId(residualPayment.getId());
						r.updateOrInsert(dbSupport);

					}
					loadTable(null);
				}

			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}

	}

	/**
	 * Deletes the selected residual straight from the database after confirmation; the prompt
	 * names the statement date when the residual has one.
	 */
	protected void residualRemove() {
		Residual residual = getSelectedRow();
		if (residual == null) {
			JOptionPane.showMessageDialog(this, "Please select a row.");
		} else {
			String s = "Are you sure you want to delete ";
			if (residual.getDatetime() != null) {
				s += "the statement for "
						+ Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES
								.format(residual.getDatetime().getMillis())
						+ "?";
			} else {
				s += "this selected statement?";
			}

			int response = Utils.getUserResponseYesOrNo(this, s, "Delete?");

			// Only a response of 0 deletes; any other answer leaves the row.
			if (response == 0) {
				residual.delete(SmokeUtils.getDatabaseGlobal());
				loadTable(null);
			}
		}

	}

	/**
	 * The edit dialog handles storing; a non-null result triggers a reload that reselects the
	 * edited row by id.
	 */
	protected void residualEdit() {
		Residual residual = getSelectedRow();
		if (residual == null) {
			JOptionPane.showMessageDialog(this, "Please select a row.");
		} else {

			DialogResidualEdit d = new DialogResidualEdit(user, residual);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getResidual() != null) {
				loadTable(d.getResidual().getId());
			}
		}

	}

	/**
	 * Saves first so the payment has an id and an end date, then creates a residual for the chosen
	 * account dated at the payment end.
	 */
	protected void residualAddMiscAmountNegative() {
		boolean success = save(false);
		if (success) {
			DateTime dt = residualPayment.getEnd();

			DialogResidualAccountSelector d = new DialogResidualAccountSelector(
					user, true, residualPayment.getProcessorId(), null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ResidualAccount ra = d.getResidualAccount();
			if (ra != null) {
				Integer residualAccountId = ra.getId();

				Residual newResidual = new Residual(null, dt, null, null, null,
						null, null, null, residualPayment.getId(),
						residualAccountId);

				DialogDoubleInput d2 = new DialogDoubleInput(user,
						"How much?", Double.valueOf(0.0), null);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
				Double val = d2.getInputtedDouble();

				// The entered amount is stored negated with processed set to 0.0: entering 25.0
				// stores -25.0; a null input discards the new residual without storing it.
				if (val != null) {
					newResidual.setProcessed(0.0);
					newResidual.setTotalResidual(val * -1.0);
					newResidual.updateOrInsert(dbSupport);
					loadTable(newResidual.getId());
				}

			}
		}

	}

	/**
	 * Same setup as the negative amount path, but the new residual goes to DialogResidualEdit,
	 * which decides whether it is stored; a non-null result reloads and selects it by id.
	 */
	protected void residualAdd() {
		boolean success = save(false);
		if (success) {
			DateTime dt = residualPayment.getEnd();

			DialogResidualAccountSelector d = new DialogResidualAccountSelector(
					user, true, residualPayment.getProcessorId(), null, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ResidualAccount ra = d.getResidualAccount();
			if (ra != null) {
				Integer residualAccountId = ra.getId();

				Residual newResidual = new Residual(null, dt, null, null, null,
						null, null, null, residualPayment.getId(),
						residualAccountId);

				DialogResidualEdit d2 = new DialogResidualEdit(user, newResidual);
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);

				if (d2.getResidual() != null) {
					loadTable(d2.getResidual().getId());
				}
			}
		}

	}

	/**
	 * Returns null when no row is selected, which the edit and remove actions turn into a prompt.
	 */
	private Residual getSelectedRow() {
		Residual residual = null;
		HBObject hbo = tableResiduals.getSelectedObject();
		if (hbo != null) {
			residual = (Residual) hbo;
		}
		return residual;
	}

	/**
	 * Skips everything while the payment has no id, so the tables are neither cleared nor refilled
	 * for an unsaved payment.
	 */
	private void loadTable(Integer idToSelect) {

		HashMap<String, ResidualTotals> totals = new HashMap<>();

		if (residualPayment.getId() != null) {

			Integer processor = null;
			Integer accountType = null;
			HashSet<Integer> stores = null;
			Integer indexToSelect = null;

			int index = 0;
			tableResiduals.clear();

			// Passes null store, processor and account-type arguments together with this payment's
			// id.
			LinkedList<Residual> residuals = SmokeUtils.getDatabaseGlobal()
					.residualGetForPaymentId(stores, processor, accountType,
							residualPayment.getId());

			double totalResidual = 0;

			LinkedHashMap<Integer, Store> storeLookup = SmokeUtils
					.getDatabaseGlobal().storeGetAll();
			// index counts rows in the order they are added, so indexToSelect matches the table
			// row of the residual whose id equals idToSelect.
			for (Residual residual : residuals) {
				if (idToSelect != null) {
					if (residual.getId().equals(idToSelect)) {
						indexToSelect = index;

					}
				}
				index++;
				residual.setStore(storeLookup.get(residual.getStoreId()));
				tableResiduals.addRow(residual);
				// The label total is the sum of getMyResidual over every listed residual.
				totalResidual += residual.getMyResidual();
				// Groups residuals by key: the first residual with a key starts a ResidualTotals,
				// later ones are added to it.
				ResidualTotals rt = totals.get(residual.getKey());
				if (rt == null) {
					rt = new ResidualTotals(residual);
				} else {
					rt.addResidual(residual);
				}
				totals.put(rt.getKey(), rt);
			}

			if (indexToSelect != null) {
				Utils.selectRow(tableResiduals, indexToSelect);
			}
			lblTotalResidual.setText(Constants.CURRENCY
					.format(totalResidual));

			tableTotals.clear();
			// Looks up the groups keyed by this payment's processor with type 1 and type 2; each
			// is shown if present, and a combined row is added only when both exist.
			String keyRetail = ResidualTotals.buildKey(
					residualPayment.getProcessorId().intValue(), 1);
			String keyCNP = ResidualTotals.buildKey(
					residualPayment.getProcessorId().intValue(), 2);
			ResidualTotals rtRetail = totals.get(keyRetail);
			ResidualTotals rtCNP = totals.get(keyCNP);
			ResidualTotals rtProcessor = null;

			if (rtRetail != null || rtCNP != null) {
				if (rtRetail != null) {
					tableTotals.addRow(rtRetail);
				}
				if (rtCNP != null) {
					tableTotals.addRow(rtCNP);
				}

				if (rtCNP != null && rtRetail != null) {
					rtProcessor = new ResidualTotals(rtCNP, rtRetail);
					tableTotals.addRow(rtProcessor);
				}
			}
		}
	}

	public ResidualPayment getResidualPayment() {
		return residualPayment;
	}

	/**
	 * The table callbacks do nothing, so selecting or clicking rows acts only through the buttons.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
