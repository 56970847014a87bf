/*
 * Edits one credit card account and its devices in a dialog. The constructor lays out
 * fixed-position panels, wires the listeners and then loads the account into the fields. Which
 * gateway inputs appear depends on the label texts Processor returns for the account's gateway id.
 * The devices table is filled from the database and updated in place by the device editor dialog.
 * Save copies the fields back into the same account object, writes it through the database, sets
 * the EMV flag from the processing method and closes; Cancel instead clears the account, so
 * callers reading it afterward can tell the two apart.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.device.DialogCreditCardDevicesEditor;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBCheckBox;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTextField;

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

/**
 * The instance is handed to the device table's metadata and implements the table callback, so row
 * selection and double clicks on devices come back to the handlers at the end of the class.
 */
public class DialogCreditCardProcessorSettingsEditor extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 3329940821750963054L;

	protected static final Logger LOGGER = LogManager.getLogger();
	
	private HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * Account being edited, mutated in place by save. close sets it to null, which is how
	 * getCreditCardAccount distinguishes a cancel from a save.
	 */
	private CreditCardAccount cca = null;
	
	private HBPanel pCreditCardDevices;

	/**
	 * Drives the active-only flag of the device query in load; every toggle reloads the whole
	 * account view, not just the table.
	 */
	private HBCheckBox chckbxOnlyShowActive = new HBCheckBox("Only Show Active");
	
	private HBTable table;

	private JTextField txtInput1;

	private JTextField txtInput2;

	private JTextField txtInput3;

	private JTextField txtInput4;

	private JTextField txtInput5;
	
	private JComboBox<String> cboProcessingMethod = new JComboBox<>();

	private HBButton btnDeviceEdit = new HBButton("*");

	private HBButton btnDeviceAdd = new HBButton("+");

	private HBLabel lblDefaultProcessingMethod = new HBLabel(true, true, "Default<br>Processing<br>Method");

	private HBLabel lblInput1 = new HBLabel(true, true, "Input<br>1");

	private HBLabel lblInput2 = new HBLabel(true, true, "Input<br>2");

	private HBLabel lblInput3 = new HBLabel(true, true, "Input<br>3");

	private HBLabel lblInput4 = new HBLabel(true, true, "Input<br>4");

	private HBLabel lblInput5 = new HBLabel(true, true, "Input<br>5");

	private HBButton btnHelp4 = new HBButton("?");

	private HBLabel lblName = new HBLabel(true, true, "Name");

	private HBLabel lblDescription = new HBLabel(true, true, "Description");

	private JTextField txtName;

	private JTextArea txtDescription = new JTextArea();

	private HBCheckBox cbActive = new HBCheckBox("");

	private HBTextField txtTimeout;

	private HBLabel lblCloseBatchAtDrawerClose = new HBLabel(true, true, "Close CC Batch<br>with Cash<br>Drawer Closing ");

	private HBCheckBox cbCloseBatchAtDrawerClose = new HBCheckBox("");

	/**
	 * Holds the gateway-specific inputs, the timeout and the batch option. load enables it only
	 * for master or dev users and hides it for gateway id 2.
	 */
	private HBPanel pVitalSettings = new HBPanel("Vital Settings - BE CAREFUL! YOU CAN CAUSE MAJOR ISSUES HERE.", true);

	private HBPanel panel = new HBPanel("Basic Settings", true);

	/**
	 * Create the dialog.
	 */
	public DialogCreditCardProcessorSettingsEditor(HBUser user, CreditCardAccount cca) {
		super(user);
		this.cca = cca;
		// Order matters: buildGUI creates pCreditCardDevices and the table, which setupGUI and
		// load both use. setupGUI also sets the active-only checkbox that load reads when querying
		// devices.
		buildGUI();
		setupGUI();
		load(this.cca);
	}

	private void setupGUI() {
		chckbxOnlyShowActive.setBounds(16, 24, 143, 22);
		this.pCreditCardDevices.add(chckbxOnlyShowActive);
		chckbxOnlyShowActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				load(DialogCreditCardProcessorSettingsEditor.this.cca);
			}
		});
		// Set after the listener is attached. Swing's setSelected does not fire ActionListeners,
		// so this does not trigger a load before the constructor's own call.
		chckbxOnlyShowActive.setSelected(true);
		
		for(String processingMethod: CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS) {
			this.cboProcessingMethod.addItem(processingMethod);
		}
		this.cboProcessingMethod.setBounds(90, 239, 445, 56);
		this.panel.add(this.cboProcessingMethod);
		// Placeholder selection only; load replaces it with the account's stored method index.
		this.cboProcessingMethod.setSelectedIndex(0);
		
		// Starts disabled until doSomethingWhenTableIsSelected sees a selected row on an account
		// that has an id.
		this.btnDeviceEdit.setEnabled(false);
		this.pVitalSettings.setColorToYellow(false);
	}

	/**
	 * Build the GUI.
	 * 
	 */
	private void buildGUI() {
		setTitle("Credit Card Account Editor");
		setBounds(1, 1, 1209, 615);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		this.pCreditCardDevices = new HBPanel("Credit Card Devices", true);
		this.pCreditCardDevices.setBounds(16, 346, 556, 220);
		contentPanel.add(pCreditCardDevices);
		this.pCreditCardDevices.setLayout(null);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 53, 434, 149);
		this.pCreditCardDevices.add(scrollPane);
		
		// Passing this registers the dialog as the table's callback for selection and click
		// events.
		this.table = new HBTable(CreditCardDevice.getMetaData(user, this, CreditCardDevice.MDI_BASIC));
		scrollPane.setViewportView(this.table);
		this.btnDeviceAdd.setBounds(464, 53, 71, 71);
		pCreditCardDevices.add(this.btnDeviceAdd);
		this.btnDeviceAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				creditCardDeviceNew();
			}
		});
		this.btnDeviceAdd.setFontSize(40);
		this.btnDeviceAdd.setBorderWidth(2);
		this.btnDeviceEdit.setBounds(464, 131, 71, 71);
		pCreditCardDevices.add(this.btnDeviceEdit);
		this.btnDeviceEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				creditCardDeviceEdit();
			}
		});
		this.btnDeviceEdit.setFontSize(50);
		this.btnDeviceEdit.setBorderWidth(2);
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
			
		});
		btnSave.setFontSize(20);
		btnSave.setBorderWidth(2);
		btnSave.setBounds(1009, 515, 172, 51);
		contentPanel.add(btnSave);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
			
		});
		btnCancel.setFontSize(20);
		btnCancel.setBorderWidth(2);
		btnCancel.setBounds(827, 515, 172, 51);
		contentPanel.add(btnCancel);
		
		this.pVitalSettings.setBounds(582, 17, 599, 347);
		this.contentPanel.add(pVitalSettings);
		this.pVitalSettings.setLayout(null);
		
		this.lblInput1.setBounds(11, 29, 95, 32);
		this.pVitalSettings.add(lblInput1);
		this.lblInput1.setVerticalAlignment(SwingConstants.TOP);
		this.lblInput1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtInput1 = new JTextField();
		this.txtInput1.setBounds(116, 29, 456, 32);
		this.pVitalSettings.add(txtInput1);
		this.txtInput1.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtInput1.setColumns(10);
		
		this.lblInput2.setBounds(10, 71, 95, 33);
		this.pVitalSettings.add(lblInput2);
		this.lblInput2.setVerticalAlignment(SwingConstants.TOP);
		this.lblInput2.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtInput2 = new JTextField();
		this.txtInput2.setBounds(116, 71, 456, 32);
		this.pVitalSettings.add(txtInput2);
		this.txtInput2.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtInput2.setColumns(10);
		
		this.lblInput3.setBounds(10, 114, 95, 33);
		this.pVitalSettings.add(lblInput3);
		this.lblInput3.setVerticalAlignment(SwingConstants.TOP);
		this.lblInput3.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtInput3 = new JTextField();
		this.txtInput3.setBounds(116, 114, 456, 32);
		this.pVitalSettings.add(txtInput3);
		this.txtInput3.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtInput3.setColumns(10);
		
		this.lblInput4.setBounds(10, 157, 95, 33);
		this.pVitalSettings.add(lblInput4);
		this.lblInput4.setVerticalAlignment(SwingConstants.TOP);
		this.lblInput4.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtInput4 = new JTextField();
		this.txtInput4.setBounds(116, 157, 413, 32);
		this.pVitalSettings.add(txtInput4);
		this.txtInput4.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtInput4.setColumns(10);
		
		HBLabel lblTimeout = new HBLabel(true, true, "Timeout<br>in Seconds");
		lblTimeout.setBounds(10, 243, 95, 33);
		this.pVitalSettings.add(lblTimeout);
		lblTimeout.setVerticalAlignment(SwingConstants.TOP);
		lblTimeout.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.txtTimeout = new HBTextField("Timeout in Seconds", 45, null, true, false, true);
		this.txtTimeout.setBounds(116, 241, 456, 32);
		this.pVitalSettings.add(txtTimeout);
		this.txtTimeout.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtTimeout.setColumns(10);
		this.lblCloseBatchAtDrawerClose.setBounds(10, 287, 95, 51);
		this.pVitalSettings.add(lblCloseBatchAtDrawerClose);
		this.lblCloseBatchAtDrawerClose.setVerticalAlignment(SwingConstants.TOP);
		this.lblCloseBatchAtDrawerClose.setHorizontalAlignment(SwingConstants.RIGHT);
		this.cbCloseBatchAtDrawerClose.setBounds(116, 304, 21, 23);
		this.pVitalSettings.add(cbCloseBatchAtDrawerClose);
		this.txtInput5 = new JTextField();
		this.txtInput5.setFont(new Font("Tahoma", Font.PLAIN, 21));
		this.txtInput5.setColumns(10);
		this.txtInput5.setBounds(116, 198, 456, 32);
		this.pVitalSettings.add(txtInput5);
		this.lblInput5.setVerticalAlignment(SwingConstants.TOP);
		this.lblInput5.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblInput5.setBounds(10, 198, 95, 33);
		this.pVitalSettings.add(lblInput5);
		// The help button sits next to input 4 and is shown or hidden together with it by
		// setupInput.
		this.btnHelp4.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				help4();
			}
		});
		
		this.btnHelp4.setBounds(539, 157, 33, 32);
		this.pVitalSettings.add(btnHelp4);
		
		
		this.panel.setBounds(16, 17, 556, 318);
		this.contentPanel.add(panel);
		this.panel.setLayout(null);
		this.txtName = new JTextField();
		this.txtName.setBounds(90, 55, 445, 32);
		this.panel.add(txtName);
		this.txtName.setColumns(10);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(90, 98, 445, 130);
		this.panel.add(scrollPane_1);
		
		this.txtDescription.setLineWrap(true);
		this.txtDescription.setWrapStyleWord(true);
		scrollPane_1.setViewportView(this.txtDescription);
		
		this.cbActive.setBounds(90, 25, 21, 23);
		this.panel.add(cbActive);
		this.lblDescription.setBounds(10, 98, 70, 32);
		this.panel.add(this.lblDescription);
		this.lblDescription.setVerticalAlignment(SwingConstants.TOP);
		this.lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		
		this.lblName.setBounds(10, 55, 70, 32);
		this.panel.add(lblName);
		this.lblName.setVerticalAlignment(SwingConstants.TOP);
		this.lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblNewLabel_1 = new HBLabel(true, true, "Is Active");
		lblNewLabel_1.setBounds(10, 25, 70, 23);
		this.panel.add(lblNewLabel_1);
		lblNewLabel_1.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblDefaultProcessingMethod.setBounds(10, 244, 70, 51);
		panel.add(lblDefaultProcessingMethod);
		lblDefaultProcessingMethod.setVerticalAlignment(SwingConstants.TOP);
		lblDefaultProcessingMethod.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	protected void help4() {
		Processor.getHelpInput4(this, user, this.cca);
	}

	protected void creditCardDeviceEdit() {
		// Reached from the edit button and from a double click. The row is replaced only when the
		// device editor hands back a non-null device after setVisible returns; otherwise the row
		// stays as it was.
		HBObject hbo = this.table.getSelectedObject();
		if(null != hbo) {
			CreditCardDevice ccd = (CreditCardDevice) hbo;
			DialogCreditCardDevicesEditor d = new DialogCreditCardDevicesEditor(this.user, ccd, this.cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			CreditCardDevice ccdEdited = d.getCreditCardDevice();
			if(null != ccdEdited) {
				this.table.updateSelectedRow(ccdEdited);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	protected void creditCardDeviceNew() {
		// Devices are created against the account's id, so an account without one gets a message
		// telling the user to save it first.
		if(this.cca != null && this.cca.getId() != null) {
			DialogCreditCardDevicesEditor d = new DialogCreditCardDevicesEditor(this.user, null, this.cca);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			CreditCardDevice ccdCreated = d.getCreditCardDevice();
			if(null != ccdCreated) {
				this.table.addRow(ccdCreated);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must save this account prior to adding devices.");
		}
	}

	private void load(CreditCardAccount ccaParam) {
		this.cca = ccaParam;
		LOGGER.info("Credit Card Account -> " + this.cca);
		Integer gatewayId = cca.getGatewayId();
		// Whether the batch-closing option may be changed depends on the gateway, as decided by
		// Processor.
		this.cbCloseBatchAtDrawerClose.setEnabled(Processor.allowBatchClosingSelection(gatewayId));
		
		// Vital settings are editable only for master or dev users; other users still see them
		// unless the gateway hides the panel below.
		boolean enabled = SystemAccess.userIsMasterOrDev(this.user);
		this.pVitalSettings.setEnabled(enabled );
		
		if(this.cca != null) {
			this.txtName.setText(this.cca.getName());
			this.txtDescription.setText(this.cca.getDescription());
			this.txtTimeout.setObject(this.cca.getTimeout());

			this.cbActive.setSelected(this.cca.getActive());
			this.cbCloseBatchAtDrawerClose.setSelected(this.cca.isCloseBatchAtDrawerClose());
			// Gateway id 1 hides both the batch-closing checkbox and its label, though the stored
			// value is still loaded and saved.
			this.cbCloseBatchAtDrawerClose.setVisible(this.cca.getGatewayId().intValue() != 1);
			this.lblCloseBatchAtDrawerClose.setVisible(this.cca.getGatewayId().intValue() != 1);

			this.setTitle(Processor.getTitle(this.cca.getGatewayId()));
			// A null label from Processor hides that input. Hidden inputs are later saved as null
			// by getInput, so each gateway's set of labels decides which inputs persist.
			setupInput(this.lblInput1, this.txtInput1, null, Processor.getInput1Label(this.cca.getGatewayId()), this.cca.getInput1());
			setupInput(this.lblInput2, this.txtInput2, null, Processor.getInput2Label(this.cca.getGatewayId()), this.cca.getInput2());
			setupInput(this.lblInput3, this.txtInput3, null, Processor.getInput3Label(this.cca.getGatewayId()), this.cca.getInput3());
			setupInput(this.lblInput4, this.txtInput4, this.btnHelp4, Processor.getInput4Label(this.cca.getGatewayId()), this.cca.getInput4());
			setupInput(this.lblInput5, this.txtInput5, null, Processor.getInput5Label(this.cca.getGatewayId()), this.cca.getInput5());

			// Cleared first so that toggling the active-only filter replaces the rows instead of
			// appending duplicates. Unsaved accounts end with an empty table.
			this.table.clear();
			if(this.cca.getId() != null) {
				LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(this.cca.getId(), this.chckbxOnlyShowActive.isSelected(), null);
				for(CreditCardDevice ccd : creditCardDevices) {
					this.table.addRow(ccd);
				}
			}
				
			try {
			// The stored processing method is used directly as the combo index. Entry order in
			// CREDIT_CARD_PROCESSING_METHODS must therefore match the stored values, because save
			// writes the index back the same way.
			this.cboProcessingMethod.setSelectedIndex(this.cca.getProcessingMethod());
			} catch(NumberFormatException e) {
				
			}
			
		}
		// Gateway id 2 hides the vital settings panel. The devices panel and the processing method
		// selector also show only for gateways other than 2.
		boolean notStandalone = this.cca.getGatewayId().intValue() != 2;
		boolean visible = cca != null && notStandalone;
		this.pVitalSettings.setVisible(notStandalone);
		this.pCreditCardDevices.setVisible(visible);
		this.lblDefaultProcessingMethod.setVisible(visible);
		this.cboProcessingMethod.setVisible(visible);
		
		// A card-not-present account overrides the visibility chosen above and hides the devices
		// and the processing method for every gateway.
		if(this.cca != null && this.cca.isCardNotPresentAccount()) {
			this.pCreditCardDevices.setVisible(false);
			this.lblDefaultProcessingMethod.setVisible(false);
			this.cboProcessingMethod.setVisible(false);
		}
	}

	/**
	 * With a null label text, the label, field and optional help button are hidden and the field
	 * keeps whatever text it had. Otherwise all three are shown, the label gets the gateway's
	 * text, which may contain <br> breaks, and the field gets the stored value, which may be null.
	 */
	private void setupInput(HBLabel lbl, JTextField txt, HBButton btn, String labelText, String value) {
		if(labelText == null) {
			lbl.setVisible(false);
			txt.setVisible(false);
			if(btn != null) {
				btn.setVisible(false);
			}
		} else {
			lbl.setVisible(true);
			lbl.setText(true, true, labelText);
			txt.setVisible(true);
			txt.setText(value);
			if(btn != null) {
				btn.setVisible(true);
			}
		}
	}

	@Override
	protected void close() {
		// After Cancel, getCreditCardAccount returns null. save calls super.close instead, so a
		// saved account stays readable.
		this.cca = null;
		super.close();
	}
	
	/**
	 * Any ExceptionSaveProblem is shown in a message box and leaves the dialog open. Fields copied
	 * onto the account before the failing check stay changed on the object but are not written to
	 * the database.
	 */
	protected void save() {
		try {
			if(this.cca == null) {
				throw new ExceptionSaveProblem("Credit Card Account is NULL. Contact Support! ERR-CCA-1531");
			}

			// Compile name
			String name = this.txtName.getText().trim();
			// Whitespace-only names fail too, since the text is trimmed first; for example "   "
			// becomes an empty string.
			if(name.length() == 0) {
				throw new ExceptionSaveProblem("Must provide a name.");
			}
			this.cca.setName(name);

			this.cca.setDescription(this.txtDescription.getText().trim());
			this.cca.setActive(this.cbActive.isSelected());
			this.cca.setCloseBatchAtDrawerClose(this.cbCloseBatchAtDrawerClose.isSelected());
			
			// Compile fields. They change based on the gateway.
			this.cca.setInput1(getInput(this.cca.isActive(), Processor.getInput1Label(this.cca.getGatewayId()), this.txtInput1));
			this.cca.setInput2(getInput(this.cca.isActive(), Processor.getInput2Label(this.cca.getGatewayId()), this.txtInput2));
			this.cca.setInput3(getInput(this.cca.isActive(), Processor.getInput3Label(this.cca.getGatewayId()), this.txtInput3));
			this.cca.setInput4(getInput(this.cca.isActive(), Processor.getInput4Label(this.cca.getGatewayId()), this.txtInput4));
			this.cca.setInput5(getInput(this.cca.isActive(), Processor.getInput5Label(this.cca.getGatewayId()), this.txtInput5));
			this.cca.setTimeout(this.txtTimeout.validateInteger());
			// Mirrors load: the selected combo index is stored as the processing method.
			this.cca.setProcessingMethod(this.cboProcessingMethod.getSelectedIndex());
			// The database write happens before the EMV flag is changed, so a failure in the steps
			// above leaves both untouched.
			this.cca.updateOrInsert(SmokeUtils.getDB());
			// BooleanUtils.toBoolean(int) is true for any non-zero value, so index 0 turns EMV off
			// and every other method turns it on.
			SMoKEMetaData.setEMVActivated(BooleanUtils.toBoolean(this.cca.getProcessingMethod().intValue()));
			super.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Returns null for a hidden field and for blank text, so no empty strings are ever stored. A
	 * blank visible field on an active account throws, with <br> in the label replaced by spaces;
	 * for example "A<br>B" gives "A B is required."
	 */
	private String getInput(boolean active, String description, JTextField txt) throws ExceptionSaveProblem {
		String s = null;
		if(txt.isVisible()) {
			s = txt.getText().trim();
			if(s.length() == 0) {
				s = null;
			}
			if(s == null && active) {
				throw new ExceptionSaveProblem(description.replaceAll("<br>", " ") + " is required.");
			}
		}
		return s;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject) {
		// Editing needs both a selected row and an account with an id. A null selectedObject, such
		// as after the table is cleared, disables the button again.
		this.btnDeviceEdit.setEnabled(selectedObject != null && this.cca.getId() != null);
	}
	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	
	/**
	 * Opens the same editor as the edit button; single clicks and drag-and-drop need no handling
	 * here.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		creditCardDeviceEdit();
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	/**
	 * Returns the account passed in, mutated and written after a successful save, or null after
	 * Cancel.
	 */
	public CreditCardAccount getCreditCardAccount() {
		return cca;
	}
	
}
