/*
 * A Swing dialog for editing one credit card account and listing its card devices. The constructor
 * lays out the fixed-position widgets, then, when a user is given, applies role-based visibility,
 * builds the device table and fills every field from the account through load. load relabels or
 * hides the five gateway inputs according to the account's gateway id and reloads the device rows
 * from the database. save copies the fields back onto the same account object, stores it and
 * closes. Cancel clears the account, so getCreditCardAccount returns the saved account after Save
 * and null after Cancel.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device.DialogCreditCardDevicesEditor;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogCreditCardProcessorSettingsEditor extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 3329940821750963054L;

	protected static final Logger LOGGER = LogManager.getLogger();

	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The account being edited; load and parseFromEmail replace it and save writes into it, so
	 * callers read the result through getCreditCardAccount.
	 */
	private CreditCardAccount cca = null;
	private HBPanel pCreditCardDevices;
	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active");
	/**
	 * Stays null when the dialog is built without a user, because the constructor creates it only
	 * in that branch.
	 */
	private HBTable table;

	/**
	 * Generic gateway inputs whose labels, visibility and required-ness come from Processor for
	 * the account's gateway id.
	 */
	private JTextField txtInput1;
	private JTextField txtInput2;
	private JTextField txtInput3;
	private JTextField txtInput4;
	private JTextField txtInput5;

	private JComboBox<String> cboProcessingMethod = new JComboBox<String>();

	private HBButton btnDeviceEdit = new HBButton("*");
	private HBButton btnDeviceAdd = new HBButton("+");

	private HBLabel lblDefaultProcessingMethod = new HBLabel(true, true, "Default<br>Processing<br>Method");

	private HBLabel lblInput1 = new HBLabel(true, true, "Input<br>1");
	private HBLabel lblInput2 = new HBLabel(true, true, "Input<br>2");
	private HBLabel lblInput3 = new HBLabel(true, true, "Input<br>3");
	private HBLabel lblInput4 = new HBLabel(true, true, "Input<br>4");
	private HBLabel lblInput5 = new HBLabel(true, true, "Input<br>5");
	private HBButton btnHelp4 = new HBButton("?");

	private HBLabel lblTimeout = new HBLabel(true, true, "Timeout<br>in Seconds");
	private HBLabel lblName = new HBLabel(true, true, "Name");
	private HBLabel lblDescription = new HBLabel(true, true, "Description");
	private JTextField txtName;
	private JTextArea txtDescription = new JTextArea();
	private HBCheckBox cbActive = new HBCheckBox("");
	private HBTextField txtTimeout;
	private HBLabel lblCloseBatchAtDrawerClose = new HBLabel(true, true, "Close CC Batch<br>with Cash<br>Drawer Closing ");
	private HBCheckBox cbCloseBatchAtDrawerClose = new HBCheckBox("");
	private HBPanel pVitalSettings = new HBPanel("Vital Settings - BE CAREFUL! YOU CAN CAUSE MAJOR ISSUES HERE.",true);
	private HBPanel panel = new HBPanel("Basic Settings",true);
	private HBCheckBox cbUsePayaV2 = new HBCheckBox("");
	private HBLabel lblUsePayaV2 = new HBLabel(true, true, "Use V2");
	private JTextField txtMerchantId;
	private JTextField txtUsername;
	private JScrollPane scrollPane = new JScrollPane();
	private HBButton btnParseFromEmail = new HBButton("Parse From Processor Email");

	/**
	 * The order matters: buildGUI must create the text fields before setupGUI enables them, and
	 * load needs the table, so it runs last. With a null user nothing is filled and the table is
	 * never created.
	 */
	public DialogCreditCardProcessorSettingsEditor(HBUser user, CreditCardAccount cca) {
		super(user);
		this.cca = cca;

		buildGUI();

		if (null != user) {
			setupGUI();

			table = new HBTable(CreditCardDevice.getMetaData(user, this, CreditCardDevice.MDI_BASIC));
			scrollPane.setViewportView(table);
			load(this.cca);
		}
	}

	/**
	 * Applies role rules: developer-only fields are shown or enabled only for developers, and the
	 * account-level inputs are enabled for developers or admins. load runs afterwards and sets the
	 * batch-closing checkbox's visibility from the gateway id, which replaces the developer-only
	 * setting made here.
	 */
	private void setupGUI() {
		cbUsePayaV2.setVisible(user.isDev());
		lblUsePayaV2.setVisible(user.isDev());
		
		cboProcessingMethod.setEnabled(user.isDev());
		lblTimeout.setVisible(user.isDev());
		txtTimeout.setVisible(user.isDev());
		cbCloseBatchAtDrawerClose.setVisible(user.isDev());
		lblCloseBatchAtDrawerClose.setVisible(user.isDev());

		cbActive.setEnabled(user.isDevOrAdminUser());
		txtInput1.setEnabled(user.isDevOrAdminUser());
		txtInput2.setEnabled(user.isDevOrAdminUser());
		txtInput3.setEnabled(user.isDevOrAdminUser());
		txtInput4.setEnabled(user.isDevOrAdminUser());
		txtInput5.setEnabled(user.isDevOrAdminUser());

		chckbxOnlyShowActive.setBounds(16, 24, 143, 22);
		pCreditCardDevices.add(chckbxOnlyShowActive);
		// Toggling the filter reloads the whole account view, which re-queries the devices with
		// the new active-only flag.
		chckbxOnlyShowActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				load(cca);
			}
		});
		// setSelected does not fire action events, so this does not call load while the table is
		// still null.
		chckbxOnlyShowActive.setSelected(true);

		for(String processingMethod : CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS) {
			cboProcessingMethod.addItem(processingMethod);
		}

		// Index 0 is only a placeholder; load overwrites it with the account's stored processing
		// method.
		cboProcessingMethod.setSelectedIndex(0);
		
		btnDeviceEdit.setEnabled(false);

		pVitalSettings.setColorToYellow(false);
		
		cbUsePayaV2.setProperty("PAYA_USE_V2_PROCESSING", false);
		
		// The email parser is offered only to developers or admins on an account that is already
		// saved, retail and Paya.
		btnParseFromEmail.setVisible(user.isDevOrAdminUser() && cca.getId() != null && cca.isRetailAccount() && cca.isPaya());
	}

	/**
	 * Places every component at absolute pixel bounds, because each panel uses a null layout.
	 * Listeners registered here call methods that rely on fields created later in setupGUI and the
	 * constructor. That works only because the buttons cannot be pressed until the constructor has
	 * finished.
	 */
	private void buildGUI() {
		setTitle("Credit Card Account Editor");
		setBounds(1, 1, 1214, 652);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		pCreditCardDevices = new HBPanel("Credit Card Devices", true);
		pCreditCardDevices.setBounds(16, 375, 556, 220);
		contentPanel.add(pCreditCardDevices);
		pCreditCardDevices.setLayout(null);

		scrollPane.setBounds(20, 53, 434, 149);
		pCreditCardDevices.add(scrollPane);

		btnDeviceAdd.setBounds(464, 53, 71, 71);
		pCreditCardDevices.add(btnDeviceAdd);
		btnDeviceAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				creditCardDeviceNew();
			}
		});
		btnDeviceAdd.setFontSize(40);
		btnDeviceAdd.setBorderWidth(2);

		btnDeviceEdit.setBounds(464, 131, 71, 71);
		pCreditCardDevices.add(btnDeviceEdit);
		btnDeviceEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				creditCardDeviceEdit();
			}
		});
		btnDeviceEdit.setFontSize(50);
		btnDeviceEdit.setBorderWidth(2);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFontSize(20);
		btnSave.setBorderWidth(2);
		btnSave.setBounds(887, 544, 294, 51);
		contentPanel.add(btnSave);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				close();
			}
		});
		btnCancel.setFontSize(20);
		btnCancel.setBorderWidth(2);
		btnCancel.setBounds(582, 544, 295, 51);
		contentPanel.add(btnCancel);

		pVitalSettings.setBounds(582, 17, 599, 347);
		contentPanel.add(pVitalSettings);
		pVitalSettings.setLayout(null);

		lblInput1.setBounds(11, 29, 95, 32);
		pVitalSettings.add(lblInput1);
		lblInput1.setVerticalAlignment(SwingConstants.TOP);
		lblInput1.setHorizontalAlignment(SwingConstants.RIGHT);

		txtInput1 = new JTextField();
		txtInput1.setBounds(116, 29, 456, 32);
		pVitalSettings.add(txtInput1);
		txtInput1.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInput1.setColumns(10);

		lblInput2.setBounds(10, 71, 95, 33);
		pVitalSettings.add(lblInput2);
		lblInput2.setVerticalAlignment(SwingConstants.TOP);
		lblInput2.setHorizontalAlignment(SwingConstants.RIGHT);

		txtInput2 = new JTextField();
		txtInput2.setBounds(116, 71, 456, 32);
		pVitalSettings.add(txtInput2);
		txtInput2.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInput2.setColumns(10);

		lblInput3.setBounds(10, 114, 95, 33);
		pVitalSettings.add(lblInput3);
		lblInput3.setVerticalAlignment(SwingConstants.TOP);
		lblInput3.setHorizontalAlignment(SwingConstants.RIGHT);

		txtInput3 = new JTextField();
		txtInput3.setBounds(116, 114, 456, 32);
		pVitalSettings.add(txtInput3);
		txtInput3.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInput3.setColumns(10);

		lblInput4.setBounds(10, 157, 95, 33);
		pVitalSettings.add(lblInput4);
		lblInput4.setVerticalAlignment(SwingConstants.TOP);
		lblInput4.setHorizontalAlignment(SwingConstants.RIGHT);

		txtInput4 = new JTextField();
		txtInput4.setBounds(116, 157, 413, 32);
		pVitalSettings.add(txtInput4);
		// Narrower than the other inputs, leaving room for the help button placed to its right at
		// x 539.
		txtInput4.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInput4.setColumns(10);

		lblTimeout.setBounds(10, 243, 95, 33);
		pVitalSettings.add(lblTimeout);
		lblTimeout.setVerticalAlignment(SwingConstants.TOP);
		lblTimeout.setHorizontalAlignment(SwingConstants.RIGHT);

		// Timeout field given 45 as its initial object; load replaces it with the account's own
		// timeout.
		txtTimeout = new HBTextField("Timeout in Seconds", Integer.valueOf(45), null, true, false, true);
		txtTimeout.setBounds(116, 241, 456, 32);
		pVitalSettings.add(txtTimeout);
		txtTimeout.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtTimeout.setColumns(10);

		lblCloseBatchAtDrawerClose.setBounds(10, 287, 95, 51);
		pVitalSettings.add(lblCloseBatchAtDrawerClose);
		lblCloseBatchAtDrawerClose.setVerticalAlignment(SwingConstants.TOP);
		lblCloseBatchAtDrawerClose.setHorizontalAlignment(SwingConstants.RIGHT);

		cbCloseBatchAtDrawerClose.setBounds(116, 304, 21, 23);
		pVitalSettings.add(cbCloseBatchAtDrawerClose);

		txtInput5 = new JTextField();
		txtInput5.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtInput5.setColumns(10);
		txtInput5.setBounds(116, 198, 456, 32);
		pVitalSettings.add(txtInput5);

		lblInput5.setVerticalAlignment(SwingConstants.TOP);
		lblInput5.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInput5.setBounds(10, 198, 95, 33);
		pVitalSettings.add(lblInput5);

		btnHelp4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				help4();
			}
		});
		btnHelp4.setBounds(539, 157, 33, 32);
		pVitalSettings.add(btnHelp4);

		panel.setBounds(16, 17, 556, 347);
		contentPanel.add(panel);
		panel.setLayout(null);

		txtName = new JTextField();
		txtName.setBounds(90, 55, 445, 32);
		panel.add(txtName);
		txtName.setColumns(10);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(90, 98, 445, 83);
		panel.add(scrollPane_1);

		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		scrollPane_1.setViewportView(txtDescription);

		cbActive.setBounds(90, 25, 21, 23);
		panel.add(cbActive);

		lblDescription.setBounds(10, 98, 70, 32);
		panel.add(lblDescription);
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);

		lblName.setBounds(10, 55, 70, 32);
		panel.add(lblName);
		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);

		HBLabel lblNewLabel_1 = new HBLabel(true, true, "Is Active");
		lblNewLabel_1.setBounds(10, 25, 70, 23);
		panel.add(lblNewLabel_1);
		lblNewLabel_1.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);

		lblDefaultProcessingMethod.setBounds(10, 283, 70, 51);
		panel.add(lblDefaultProcessingMethod);
		lblDefaultProcessingMethod.setVerticalAlignment(SwingConstants.TOP);
		lblDefaultProcessingMethod.setHorizontalAlignment(SwingConstants.RIGHT);

		cbUsePayaV2.setBounds(514, 21, 21, 23);
		panel.add(cbUsePayaV2);

		lblUsePayaV2.setVerticalAlignment(SwingConstants.TOP);
		lblUsePayaV2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUsePayaV2.setBounds(434, 21, 70, 23);
		panel.add(lblUsePayaV2);

		HBLabel lblName_1 = new HBLabel(true, true, "Merchant ID");
		lblName_1.setVerticalAlignment(SwingConstants.TOP);
		lblName_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName_1.setBounds(10, 192, 70, 32);
		panel.add(lblName_1);

		txtMerchantId = new JTextField();
		txtMerchantId.setColumns(10);
		txtMerchantId.setBounds(90, 192, 445, 32);
		panel.add(txtMerchantId);

		HBLabel lblName_2 = new HBLabel(true, true, "Username");
		lblName_2.setVerticalAlignment(SwingConstants.TOP);
		lblName_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName_2.setBounds(10, 235, 70, 32);
		panel.add(lblName_2);

		txtUsername = new JTextField();
		txtUsername.setColumns(10);
		txtUsername.setBounds(90, 235, 445, 32);
		panel.add(txtUsername);

		cboProcessingMethod.setBounds(90, 278, 445, 56);
		panel.add(cboProcessingMethod);
		
		btnParseFromEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parseFromEmail();
			}
		});
		btnParseFromEmail.setFontSize(20);
		btnParseFromEmail.setBorderWidth(2);
		btnParseFromEmail.setBounds(582, 375, 599, 51);
		contentPanel.add(btnParseFromEmail);

	}

	/**
	 * Runs only for an account that already has an id. A non-null parsed account replaces the
	 * current one entirely and is redisplayed through load, while a null result leaves the dialog
	 * untouched.
	 */
	protected void parseFromEmail() {
		if(cca.getId() != null) {
			CreditCardAccount ccaNew = CreditCardAccount.parseFromEmail(user);
			
			if(null != ccaNew) {
				cca = ccaNew;
				load(cca);
			}
		}
	}

	/**
	 * Shows gateway-specific help for the fourth input through Processor, passing the current
	 * account.
	 */
	protected void help4() {
		Processor.getHelpInput4(this, user, cca);
	}

	/**
	 * Opens the device editor on the selected row and reads its result once setVisible returns. A
	 * non-null device replaces the selected row in place, and null means nothing was saved, so the
	 * row is left as is.
	 */
	protected void creditCardDeviceEdit() {
		HBObject hbo = table.getSelectedObject();
		if (null != hbo) {
			CreditCardDevice ccd = (CreditCardDevice) hbo;

			DialogCreditCardDevicesEditor d = new DialogCreditCardDevicesEditor(user, ccd, cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			CreditCardDevice ccdEdited = d.getCreditCardDevice();
			if (null != ccdEdited) {
				table.updateSelectedRow(ccdEdited);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Devices need a saved account with an id to attach to, so an unsaved account gets a message
	 * instead of the editor. A device returned by the editor is appended to the table without
	 * reloading from the database.
	 */
	protected void creditCardDeviceNew() {
		if (cca != null && cca.getId() != null) {
			DialogCreditCardDevicesEditor d = new DialogCreditCardDevicesEditor(user, null, cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			CreditCardDevice ccdCreated = d.getCreditCardDevice();
			if (null != ccdCreated) {
				table.addRow(ccdCreated);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must save this account prior to adding devices.");
		}
	}

	/**
	 * Repopulates every widget from the given account and stores it as the current one. It is
	 * called on construction, on filter toggles and after email parsing.
	 */
	private void load(CreditCardAccount ccaParam) {
		this.cca = ccaParam;
		LOGGER.info("Credit Card Account -> " + cca);

		Integer gatewayId = cca.getGatewayId();
		// Whether the batch-closing checkbox can be changed depends on Processor's rule for this
		// gateway id.
		cbCloseBatchAtDrawerClose.setEnabled(Processor.allowBatchClosingSelection(gatewayId));

		boolean enabled = SystemAccess.userIsAdminOrDev(user);
		pVitalSettings.setEnabled(enabled);

		if (null != cca) {
			txtName.setText(cca.getName());
			txtDescription.setText(cca.getDescription());
			txtUsername.setText(cca.getGatewayUsername());
			txtMerchantId.setText(cca.getGatewayMerchantId());
			// setVisible on the batch-closing controls below hides them for gateway id 1. For
			// example, an account with gateway id 1 shows neither the checkbox nor its label,
			// whatever its stored flag.
			txtTimeout.setObject(cca.getTimeout());
			cbActive.setSelected(cca.getActive());
			cbCloseBatchAtDrawerClose.setSelected(cca.isCloseBatchAtDrawerClose());
			cbCloseBatchAtDrawerClose.setVisible(cca.getGatewayId().intValue() != 1);
			lblCloseBatchAtDrawerClose.setVisible(cca.getGatewayId().intValue() != 1);

			this.setTitle(Processor.getTitle(cca.getGatewayId()));

			// Processor returns a label per gateway for each input, and a null label hides that
			// input and its help button. That hidden state is also what makes save skip the field.
			setupInput(lblInput1, txtInput1, null, Processor.getInput1Label(cca.getGatewayId()), cca.getInput1());
			setupInput(lblInput2, txtInput2, null, Processor.getInput2Label(cca.getGatewayId()), cca.getInput2());
			setupInput(lblInput3, txtInput3, null, Processor.getInput3Label(cca.getGatewayId()), cca.getInput3());
			setupInput(lblInput4, txtInput4, btnHelp4, Processor.getInput4Label(cca.getGatewayId()), cca.getInput4());
			setupInput(lblInput5, txtInput5, null, Processor.getInput5Label(cca.getGatewayId()), cca.getInput5());

			// Rows are cleared first so repeated loads, such as filter toggles, do not duplicate
			// devices. Unsaved accounts show an empty table.
			table.clear();
			if (cca.getId() != null) {
				LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(cca.getId(), chckbxOnlyShowActive.isSelected(), null);
				for (CreditCardDevice ccd : creditCardDevices) {
					table.addRow(ccd);
				}
			}
			
			// The stored processing method is used directly as the combo index, matching save,
			// which stores getSelectedIndex. A NumberFormatException raised here leaves the
			// previous selection in place.
			try {
				cboProcessingMethod.setSelectedIndex(cca.getProcessingMethod());
			} catch(NumberFormatException e) {
				// We do nothing.
			}
		}

		// Gateway id 2 hides the vital settings panel, the device list and the processing method
		// selector together.
		boolean notStandalone = cca.getGatewayId().intValue() != 2;
		boolean visible = cca != null && notStandalone;

		pVitalSettings.setVisible(notStandalone);
		pCreditCardDevices.setVisible(visible);
		lblDefaultProcessingMethod.setVisible(visible);
		cboProcessingMethod.setVisible(visible);

		// Card-not-present accounts never show the device list or processing method, even when the
		// gateway check above would show them.
		if (null != cca && cca.isCardNotPresentAccount()) {
			pCreditCardDevices.setVisible(false);
			lblDefaultProcessingMethod.setVisible(false);
			cboProcessingMethod.setVisible(false);
		}
	}

	/**
	 * Either hides the label, field and optional button together, or shows them with the given
	 * label text and value. A hidden field keeps whatever text it had, but getInput ignores hidden
	 * fields, so that stale text is never saved.
	 */
	private void setupInput(HBLabel lbl, JTextField txt, HBButton btn, String labelText, String value) {
		if (null == labelText) {
			lbl.setVisible(false);
			txt.setVisible(false);
			if (null != btn) {
				btn.setVisible(false);
			}
		} else {
			lbl.setVisible(true);
			lbl.setText(true, true, labelText);
			txt.setVisible(true);
			txt.setText(value);
			if (null != btn) {
				btn.setVisible(true);
			}
		}
	}

	/**
	 * Clearing the account makes getCreditCardAccount return null after Cancel or Escape, so
	 * callers can tell that nothing was saved.
	 */
	@Override
	protected void close() {
		cca = null;
		super.close();
	}

	/**
	 * Validates and copies the form onto the current account, stores it and closes. Any
	 * ExceptionSaveProblem is shown to the user and keeps the dialog open. Setters that ran before
	 * the failure have already changed the account object, though the database write has not
	 * happened.
	 */
	protected void save() {
		try {
			if (null == cca) {
				throw new ExceptionSaveProblem("Credit Card Account is NULL. Contact Support! ERR-CCA-1531");
			}

			String name = txtName.getText().trim();
			if (name.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a name.");
			}

			cca.setName(name);
			cca.setDescription(txtDescription.getText().trim());
			// strip removes Unicode whitespace, while trim used for name and description removes
			// only characters up to U+0020.
			cca.setGatewayMerchantId(txtMerchantId.getText().strip());
			cca.setGatewayUsername(txtUsername.getText().strip());

			// Active is set before the inputs are read because each getInput call uses
			// cca.isActive() to decide whether a blank input is an error.
			cca.setActive(cbActive.isSelected());
			cca.setCloseBatchAtDrawerClose(cbCloseBatchAtDrawerClose.isSelected());

			cca.setInput1(getInput(cca.isActive(), Processor.getInput1Label(cca.getGatewayId()), txtInput1));
			cca.setInput2(getInput(cca.isActive(), Processor.getInput2Label(cca.getGatewayId()), txtInput2));
			cca.setInput3(getInput(cca.isActive(), Processor.getInput3Label(cca.getGatewayId()), txtInput3));
			cca.setInput4(getInput(cca.isActive(), Processor.getInput4Label(cca.getGatewayId()), txtInput4));
			cca.setInput5(getInput(cca.isActive(), Processor.getInput5Label(cca.getGatewayId()), txtInput5));

			cca.setTimeout(txtTimeout.validateInteger());
			// The selected index is saved as the processing method, the same number load uses to
			// restore the selection.
			cca.setProcessingMethod(cboProcessingMethod.getSelectedIndex());

			cca.updateOrInsert(SmokeUtils.getDB());
			
			// BooleanUtils.toBoolean treats 0 as false and any other number as true. For example,
			// index 0 turns EMV off and index 1 turns it on.
			SMoKEMetaData.setEMVActivated(BooleanUtils.toBoolean(cca.getProcessingMethod()));

			// super.close is used instead of this class's close so the saved account is kept for
			// getCreditCardAccount.
			super.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Returns null for a hidden field or one left blank after trimming. A blank visible field is
	 * an error only for an active account, and the message uses the label with its line breaks
	 * replaced by spaces. For example, a blank field labelled "Input<br>4" gives "Input 4 is
	 * required.".
	 */
	private String getInput(boolean active, String description, JTextField txt) throws ExceptionSaveProblem {
		String s = null;

		if (txt.isVisible()) {
			s = txt.getText().trim();

			if (s.length() == 0) {
				s = null;
			}

			if (null == s && active) {
				throw new ExceptionSaveProblem(description.replaceAll("<br>", " ") + " is required.");
			}
		}

		return s;
	}

	/**
	 * Edit is allowed only while a row is selected and the account is saved. A deselection or an
	 * unsaved account disables the button.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		btnDeviceEdit.setEnabled((null != selectedObject && cca.getId() != null));
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	/**
	 * Double-click opens the same editor as the edit button. It does not check the button's
	 * enabled state, only that a row is selected.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		creditCardDeviceEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	/**
	 * Holds the saved account after Save, null after Cancel, and the account passed in while the
	 * dialog is still open.
	 */
	public CreditCardAccount getCreditCardAccount() {
		return cca;
	}
}
