/*
 * Lets a user choose, for one store report type, how each data section of that report is sent (as
 * content, as an attachment, or both) and which account levels feed its important contacts
 * section. The constructor builds a fixed pixel layout in buildGUI. Only when a user is given does
 * setupGUI hand each check box pair its property names from StoreReport and load the stored
 * account level ids into the table. Each add or remove writes the table's full id list back
 * through StoreReport.setImportantAccounts, so there is no separate save step, and Close only
 * closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.reporting.StoreReport;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogMembershipSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so the dialog can pass itself as the callback target when the table's
 * metadata is built in buildGUI; all four callbacks at the end are empty.
 */
public class DialogStoreReportSettingsForEachPeriod extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 5551183240683164826L;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Check boxes come in pairs, one "content" and one "attachment" box per report section, and
	 * setupGUI gives each pair the property names for its section and the current report type.
	 */
	private HBCheckBox cbAsContentSalesByProductType = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentSalesByProductType = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentSalesByPaymentType = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentSalesByPaymentType = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentPurchaseOrders = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentPurchaseOrders = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentPayroll = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentPayroll = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentHumidors = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentHumidors = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentDiscounts = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentDiscounts = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentAccountImportantDates = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentAccountImportantDates = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentAccountImportantDatesImportantPeople = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentAccountImportantDatesImportantPeople = new HBCheckBox("Send As Attachment");
	private HBCheckBox cbAsContentNewAccounts = new HBCheckBox("Send As Content");
	private HBCheckBox cbAsAttachmentNewAccounts = new HBCheckBox("Send As Attachment");
	private final JScrollPane scrollPane = new JScrollPane();
	private HBTable table;
	private HBLabel lblTitle = new HBLabel("Period Settings");
	/**
	 * The default 5 is always replaced by the constructor argument. The value indexes
	 * StoreReport.REPORT_STRINGS for the title and keys every property name and the important
	 * accounts list, so it must be a valid index there.
	 */
	private int reportType = 5;
	/**
	 * Create the dialog.
	 */
	public DialogStoreReportSettingsForEachPeriod(HBUser user, int reportType) {
		super(user);
		this.reportType = reportType;
		// buildGUI has to run first, because it creates the table that setupGUI fills with rows.
		buildGUI();
		// With a null user the layout is still built, but no check box gets a property name and
		// the table stays empty.
		if (user != null) {
			setupGUI();
		}
	}
	/**
	 * Bind the check boxes to the report properties and fill the important accounts table.
	 */
	private void setupGUI() {
		lblTitle.setText(StoreReport.REPORT_STRINGS[reportType] + " Settings");
		// Each call passes its section's data type number, and these numbers do not follow the
		// panel order: payroll uses 0 and account important dates uses 1, while the sales sections
		// use 2 and 3.
		setProperty(cbAsContentSalesByProductType, cbAsAttachmentSalesByProductType, 2, reportType);
		setProperty(cbAsContentSalesByPaymentType, cbAsAttachmentSalesByPaymentType, 3, reportType);
		setProperty(cbAsContentPurchaseOrders, cbAsAttachmentPurchaseOrders, 4, reportType);
		setProperty(cbAsContentPayroll, cbAsAttachmentPayroll, 0, reportType);
		setProperty(cbAsContentHumidors, cbAsAttachmentHumidors, 6, reportType);
		setProperty(cbAsContentDiscounts, cbAsAttachmentDiscounts, 5, reportType);
		setProperty(cbAsContentAccountImportantDates, cbAsAttachmentAccountImportantDates, 1, reportType);
		setProperty(cbAsContentAccountImportantDatesImportantPeople, cbAsAttachmentAccountImportantDatesImportantPeople, 7, reportType);
		setProperty(cbAsContentNewAccounts, cbAsAttachmentNewAccounts, 8, reportType);
		// Stored ids are turned into AccountLevel rows through AccountLevels.getAccountLevel and
		// added in the order the list returns them.
		LinkedList<Integer> accountLevelsForImportantAccountTable = StoreReport.getImportantAccounts(reportType);
		for (Integer i: accountLevelsForImportantAccountTable) {
			table.addRow(AccountLevels.getAccountLevel(i));
		}
	}
	/**
	 * Set the report properties 
	 * @param cbAsContent The cbAsContent
	 * @param cbAsAttachment The cbAsAttachment
	 * @param dataType The type of data
	 * @param reportType The type of report
	 */
	private void setProperty(HBCheckBox cbAsContent, HBCheckBox cbAsAttachment, int dataType, int reportType) {
		// The property name depends on both data type and report type, so the same section has
		// separate settings for each report type; both boxes get true as the second argument.
		cbAsContent.setProperty(StoreReport.getPropertyNameAddToContent(dataType, reportType), true);
		cbAsAttachment.setProperty(StoreReport.getPropertyNameAddAsAttachment(dataType, reportType), true);
	}
	/**
	 * Remove the selected account levels from the table after the user confirms.
	 */
	protected void accountLevelRemove() {
		// Acts on every selected row at once, and the confirmation message shows how many were
		// selected.
		LinkedList<HBObject> hbo = table.getSelectedObjects();
		// A null or empty selection only shows an error; nothing is removed or stored.
		if (hbo == null || hbo.size() == 0) {
			Utils.showMessageError("Must select at least one discount level.");
		} else if (Utils.getUserResponseYesTrueOrNoFalse(this, "Remove?", "Are you sure you want to remove the " + hbo.size() + " types of Account from the report?")) {
			// Rows go only after a yes answer, and the stored list is then rewritten from what
			// remains in the table.
			table.removeSelectedRows();
			updateImportantAccounts();
		}
	}
	/**
	 * Allow user to add a membership level to the table.  If the user closes or cancels dialog, 
	 * no rows are added.
	 */
	protected void accountLevelAdd() {
		// The selector receives the ids already in the table along with the user.
		DialogMembershipSelector d = new DialogMembershipSelector(user, table.getIdsFromObjects());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The result is read as soon as setVisible returns.
		AccountLevel dl = d.getSelectedDiscountLevel();
		// Null means nothing was chosen, so the table and the stored list stay as they were.
		if (dl != null) {
			table.addRow(dl);
			updateImportantAccounts();
		}
	}
	/**
	 * Update the important accounts.
	 */
	private void updateImportantAccounts() {
		// Replaces the stored list with every id now in the table rather than applying only the
		// last change, so the stored list always mirrors the table after an edit.
		StoreReport.setImportantAccounts(reportType, table.getIdsFromObjects());
	}
	/**
	 * Build the GUI.
	 */
	private void buildGUI() {
		setTitle("Store Report Settings for Period");
		// The dialog is 717 by 544 pixels with a null layout, so every child needs the explicit
		// bounds set below; moving or resizing one panel means adjusting its neighbours by hand.
		setBounds(1, 1, 717, 544);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// The full-width Close button sits below the left column at y 437, one 59-pixel step after
		// the last section panel.
		btnClose.setBounds(26, 437, 653, 48);
		contentPanel.add(btnClose);
		
		lblTitle.setFontSize(50);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(26, 11, 653, 61);
		contentPanel.add(lblTitle);
		
		// Left column panels are 48 pixels high with an 11-pixel gap, so their y values step by
		// 59: 83, 142, 201, 260, 319, 378.
		HBPanel pSalesByProductType = new HBPanel("Sales by Product Type", true, true);
		pSalesByProductType.setBounds(26, 83, 310, 48);
		contentPanel.add(pSalesByProductType);
		pSalesByProductType.setLayout(null);
		
		// Within every section panel the content box sits at x 10 (width 140) and the attachment
		// box at x 148 (width 156), both at y 18.
		cbAsContentSalesByProductType.setBounds(10, 18, 140, 23);
		pSalesByProductType.add(cbAsContentSalesByProductType);
		cbAsAttachmentSalesByProductType.setBounds(148, 18, 156, 23);
		pSalesByProductType.add(cbAsAttachmentSalesByProductType);
		
		HBPanel pSalesByPaymentType = new HBPanel("Sales By Payment Type", true, true);
		pSalesByPaymentType.setLayout(null);
		pSalesByPaymentType.setBounds(26, 142, 310, 48);
		contentPanel.add(pSalesByPaymentType);
		
		cbAsContentSalesByPaymentType.setBounds(10, 18, 140, 23);
		pSalesByPaymentType.add(cbAsContentSalesByPaymentType);
		cbAsAttachmentSalesByPaymentType.setBounds(148, 18, 156, 23);
		pSalesByPaymentType.add(cbAsAttachmentSalesByPaymentType);
		
		HBPanel pPurchaseOrders = new HBPanel("Purchase Orders", true, true);
		pPurchaseOrders.setLayout(null);
		pPurchaseOrders.setBounds(26, 201, 310, 48);
		contentPanel.add(pPurchaseOrders);
		
		cbAsContentPurchaseOrders.setBounds(10, 18, 140, 23);
		pPurchaseOrders.add(cbAsContentPurchaseOrders);
		cbAsAttachmentPurchaseOrders.setBounds(148, 18, 156, 23);
		pPurchaseOrders.add(cbAsAttachmentPurchaseOrders);
		
		HBPanel pPayroll = new HBPanel("Payroll", true, true);
		pPayroll.setLayout(null);
		pPayroll.setBounds(26, 260, 310, 48);
		contentPanel.add(pPayroll);
		
		cbAsContentPayroll.setBounds(10, 18, 140, 23);
		pPayroll.add(cbAsContentPayroll);
		cbAsAttachmentPayroll.setBounds(148, 18, 156, 23);
		pPayroll.add(cbAsAttachmentPayroll);
		
		HBPanel pHumidors = new HBPanel("Humidors", true, true);
		pHumidors.setLayout(null);
		pHumidors.setBounds(26, 319, 310, 48);
		contentPanel.add(pHumidors);
		
		cbAsContentHumidors.setBounds(10, 18, 140, 23);
		pHumidors.add(cbAsContentHumidors);
		cbAsAttachmentHumidors.setBounds(148, 18, 156, 23);
		pHumidors.add(cbAsAttachmentHumidors);
		
		HBPanel pDiscounts = new HBPanel("Discounts", true, true);
		pDiscounts.setLayout(null);
		pDiscounts.setBounds(26, 378, 310, 48);
		contentPanel.add(pDiscounts);
		
		cbAsContentDiscounts.setBounds(10, 18, 140, 23);
		pDiscounts.add(cbAsContentDiscounts);
		cbAsAttachmentDiscounts.setBounds(148, 18, 156, 23);
		pDiscounts.add(cbAsAttachmentDiscounts);
		
		// This right column panel is 284 pixels tall so it can hold the nested Important Contacts
		// panel with its table and buttons.
		HBPanel pAccountImportantDates = new HBPanel("Account Important Dates", true, true);
		pAccountImportantDates.setLayout(null);
		pAccountImportantDates.setBounds(346, 142, 333, 284);
		contentPanel.add(pAccountImportantDates);
		
		cbAsContentAccountImportantDates.setBounds(10, 18, 140, 23);
		pAccountImportantDates.add(cbAsContentAccountImportantDates);
		cbAsAttachmentAccountImportantDates.setBounds(148, 18, 156, 23);
		pAccountImportantDates.add(cbAsAttachmentAccountImportantDates);
		
		// Nested inside the important dates panel, just under that panel's own check box row at y
		// 48.
		HBPanel pAccountImportantDates_1 = new HBPanel("Important Contacts Report", true, false);
		pAccountImportantDates_1.setBounds(10, 48, 310, 225);
		pAccountImportantDates.add(pAccountImportantDates_1);
		pAccountImportantDates_1.setLayout(null);
		
		cbAsContentAccountImportantDatesImportantPeople.setBounds(10, 18, 140, 23);
		pAccountImportantDates_1.add(cbAsContentAccountImportantDatesImportantPeople);
		cbAsAttachmentAccountImportantDatesImportantPeople.setBounds(148, 18, 156, 23);
		pAccountImportantDates_1.add(cbAsAttachmentAccountImportantDatesImportantPeople);
		
		// The table's scroll area leaves room on its right for the add and remove buttons at x
		// 264.
		scrollPane.setBounds(10, 48, 244, 166);
		pAccountImportantDates_1.add(scrollPane);
		
		// The table field is assigned only here, so it is null until buildGUI has run, and the
		// metadata call receives this dialog as the table callback.
		table = new HBTable(AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBButton btnAccountLevelAdd = new HBButton(Integer.valueOf(1));
		// The add button calls accountLevelAdd, which opens the membership selector and stores the
		// new list.
		btnAccountLevelAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountLevelAdd();
			}
		});
		btnAccountLevelAdd.setBounds(264, 48, 36, 38);
		pAccountImportantDates_1.add(btnAccountLevelAdd);
		
		HBButton btnAccountLevelRemove = new HBButton(Integer.valueOf(3));
		// The remove button calls accountLevelRemove, which asks for confirmation before deleting
		// the selected rows.
		btnAccountLevelRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accountLevelRemove();
			}
		});
		btnAccountLevelRemove.setBounds(264, 97, 36, 38);
		pAccountImportantDates_1.add(btnAccountLevelRemove);
		
		// The New Accounts panel starts the right column at y 83, level with the first left column
		// panel.
		HBPanel pSalesByProductType_1 = new HBPanel("New Accounts", true, true);
		pSalesByProductType_1.setLayout(null);
		pSalesByProductType_1.setBounds(346, 83, 310, 48);
		contentPanel.add(pSalesByProductType_1);
		
		cbAsContentNewAccounts.setBounds(10, 18, 140, 23);
		pSalesByProductType_1.add(cbAsContentNewAccounts);
		cbAsAttachmentNewAccounts.setBounds(148, 18, 156, 23);
		pSalesByProductType_1.add(cbAsAttachmentNewAccounts);
	}
	/**
	 * The table is only read when a row is added or removed, through getSelectedObjects and
	 * getIdsFromObjects, so selection events need no handling.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Does nothing
	}
	/**
	 * Single clicks need no handling, since removal acts on the current selection.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Does nothing		
	}
	/**
	 * Double clicks do nothing, so rows cannot be opened or edited from this table.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// Does nothing
	}
	/**
	 * Drag and drop changes are not written back to StoreReport; only add and remove call
	 * updateImportantAccounts.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Does nothing
	}
}
