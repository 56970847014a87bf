/*
 * Swing dialog that searches for local numbers by area code and buys the one the user picks. Enter
 * in the area code field, or the Search button, runs search, which clears the table and disables
 * Purchase before filling rows. Selecting a row enables Purchase through the table callback. The
 * Purchase button or a double-click runs purchase, which asks for confirmation, buys through
 * TW_VoiceModule, reloads the module's numbers and closes on success. The dialog is itself the
 * table's callback.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.TW_VoiceModule;
import com.solvitor.modules.voiceModule.data.VoiceAvailablePhoneNumber;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSolvitorBAEModuleOutage;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.twilio.base.ResourceSet;
import com.twilio.exception.ApiException;
import com.twilio.rest.api.v2010.account.availablephonenumbercountry.Local;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog to buy a phone number for the voice module: numbers available in an area code are
 * listed, and the selected one is bought and added to the module's message service.
 */
public class DialogVoiceModulePurchaseNumber extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4512083766250391208L;
	private HBPanel contentPane;
	private HBTextField txtAreaCode = new HBTextField("Area Code", HBTextField.TYPE_INTEGER, true, true);
	/**
	 * Field initializers run after the super(user) call, so the inherited user is read at that
	 * point. The table is given this dialog as its callback, which is why the class implements
	 * CallbackHBTable.
	 */
	private HBTable table = new HBTable(VoiceAvailablePhoneNumber.getMetaData(user, this, VoiceAvailablePhoneNumber.MDI_BASIC));
	private JScrollPane spTable = new JScrollPane();
	private HBButton btnPurchase = new HBButton("Purchase");

	/**
	 * @param user User displaying the GUI.
	 */
	public DialogVoiceModulePurchaseNumber(HBUser user) {
		super(user);

		// buildGUI places txtAreaCode, table and btnPurchase; their initializers have already run
		// before this body, so those components exist here.
		buildGUI();
	}

	/**
	 * Lists the numbers the provider offers in the area code typed in.
	 */
	protected void search() {
		// Clearing the table and disabling Purchase first keeps a row from an earlier area code
		// from being bought once a new search starts.
		table.clear();
		btnPurchase.setEnabled(false);
		try {
			Integer areaCode = txtAreaCode.validateInteger();
			ResourceSet<Local> numbers = TW_VoiceModule.searchForPhoneNumbers(areaCode);
			// Counted during the loop, so a null result and an empty one both end at 0 and show
			// the warning below.
			int count = 0;
			if (numbers != null) {
				for (Local local : numbers) {
					table.addRow(new VoiceAvailablePhoneNumber(local.getPhoneNumber()));
					count++;
				}
			}
			if (count == 0) {
				Utils.showMessageWarning(this, "No phone numbers are available for area code " + areaCode + ".");
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		} catch (ApiException e) {
			// A refusal by the provider is shown by its message text only.
			Utils.showMessageError(e.getMessage());
		}
	}

	/**
	 * Buys the selected number after the user confirms, then closes.
	 */
	protected void purchase() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageWarning(this, "Select a phone number first.");
		} else {
			VoiceAvailablePhoneNumber number = (VoiceAvailablePhoneNumber) hbo;
			// Nothing is bought unless the user answers yes; answering no leaves the dialog open
			// with the row still selected.
			if (Utils.getUserResponseYesTrueOrNoFalse(this, "Purchase?", "Buy " + number + " for the Voice Module?")) {
				try {
					String newNumber = TW_VoiceModule.phoneNumberPurchaseAndAttachToMessageServiceDO_NOT_PURCHASEX(number);
					// A null return is reported to the user as bought but not linked, and the
					// dialog stays open.
					if (newNumber != null) {
						// Reloaded before the message and the close, so the module's number list
						// already holds the new number afterwards.
						TW_VoiceModule.reloadNumbers();
						Utils.showMessageInformation("Phone number " + newNumber + " was added to the Voice Module.");
						close();
					} else {
						Utils.showMessageError("The phone number was bought, but could not be linked to the message service. Contact Support!");
					}
				} catch (ExceptionSolvitorBAEModuleOutage | ExceptionSmokeBasic e) {
					// On an outage or another module error, an error is shown and the dialog stays
					// open.
					Utils.showMessageError(e);
				}
			}
		}
	}

	/**
	 * Create the frame.
	 */
	private void buildGUI() {
		setTitle("Purchase Phone Number");
		setBounds(100, 100, 700, 800);
		// Absolute layout: every component below is placed by setBounds in a 700 by 800 window, so
		// moving one means editing its coordinates.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBLabel lblAreaCode = new HBLabel("Area Code:");
		lblAreaCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAreaCode.setBounds(25, 24, 120, 40);
		contentPane.add(lblAreaCode);

		txtAreaCode.setBounds(155, 24, 120, 40);
		txtAreaCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		contentPane.add(txtAreaCode);

		HBButton btnSearch = new HBButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		});
		btnSearch.setBounds(285, 24, 120, 40);
		contentPane.add(btnSearch);

		spTable.setViewportView(table);
		spTable.setBounds(25, 80, 634, 580);
		contentPane.add(spTable);

		// Starts disabled; only doSomethingWhenTableIsSelected turns it on, once a row is
		// selected.
		btnPurchase.setEnabled(false);
		btnPurchase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				purchase();
			}
		});
		btnPurchase.setBounds(25, 680, 150, 60);
		contentPane.add(btnPurchase);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(509, 680, 150, 60);
		contentPane.add(btnClose);
	}

	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Follows the selection: enabled when the event carries a row, disabled when it carries
		// none.
		btnPurchase.setEnabled(selectedObject != null);
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click buys directly, still through the confirmation in purchase; the Purchase
		// button's enabled state is not checked here.
		purchase();
	}

	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
