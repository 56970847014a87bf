/*
 * Creates or edits one credit card device record and writes it to the database. The constructor
 * stores the device and account, lays out the fields, and fills the account combo box and labels
 * from the account. It then loads the device into the fields, creating a blank active device when
 * none was given. Save checks the required fields, copies every field back onto the device, stores
 * it with updateOrInsert and hides the dialog. Cancel clears the device instead, so a caller
 * reading getCreditCardDevice after the dialog hides gets null when nothing was saved.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogCreditCardDevicesEditor extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -5460932345095062483L;
	
	/**
	 * Null on entry means a new device. load replaces null with a fresh device, and close sets it
	 * back to null.
	 */
	private CreditCardDevice creditCardDevice = null;
	/**
	 * When non-null, this limits the combo box to this single account and picks the processor name
	 * shown in the device-name label. When null, every known account is offered.
	 */
	private CreditCardAccount creditCardAccount = null;
	
	private HBPanel contentPane;
	private JTextField txtName;
	private JTextField txtNameCCP;
	private JTextField txtDeviceKey;
	private JTextField txtSerialNumber;
	private JTextArea txtDescription = new JTextArea();
	
	private HBCheckBox chckbxActive = new HBCheckBox("");
	private JComboBox<CreditCardAccount> cboCreditCardAccount = new JComboBox<CreditCardAccount>();
	
	/**
	 * Both date panels are editable only for developer users, as set in setupGUI. For everyone
	 * else they show the loaded dates, which save still copies back onto the device.
	 */
	private PanelDateComponent dateActive = new PanelDateComponent("Active Date", null, true, false, false);
	private PanelDateComponent dateInactive = new PanelDateComponent("Deactive Date", null, true, false, false);

	private HBLabel lblCCPDeviceName = new HBLabel(true, true, "CCP<br>Device Name");
	
	/**
	 * Create the dialog.
	 */
	public DialogCreditCardDevicesEditor(HBUser user, CreditCardDevice creditCardDevice, CreditCardAccount creditCardAccount) {
		super(user);
		this.creditCardDevice = creditCardDevice;
		this.creditCardAccount = creditCardAccount;
		// setupGUI must follow buildGUI and come before load, because it fills the combo box that
		// load searches for the device's account.
		buildGUI();
		setupGUI();
		load();
	}

	private void load() {
		// A new device is seeded as active from now, with no inactive date, and tied to the passed
		// account. So when no device is given, the account must not be null.
		if(creditCardDevice == null) creditCardDevice = new CreditCardDevice(null, "", "", "", "", "", creditCardAccount.getId(), true, DateTime.now(), null);
		try {
			chckbxActive.setSelected(creditCardDevice.isActive());
			txtName.setText(creditCardDevice.getName());
			txtNameCCP.setText(creditCardDevice.getNameCCP());
			txtDeviceKey.setText(creditCardDevice.getDeviceKey());
			txtDescription.setText(creditCardDevice.getDescription());
			
			txtSerialNumber.setText(creditCardDevice.getSerialNumber());
			
			// The index defaults to 0, so a device whose account id is not in the list shows the
			// first account. For example, with items of ids 4 and 7 and a device on account 9, the
			// account with id 4 is selected.
			int index = 0;
			for(int i = 0; i < cboCreditCardAccount.getItemCount(); i++) {
				CreditCardAccount cca = cboCreditCardAccount.getItemAt(i);
				if(cca.getId().equals(creditCardDevice.getCreditCardAccountId())) {
					index = i;
					break;
				}
			}
			// With an empty combo box the count is 0, so 0 < 0 is false and no selection is
			// attempted; setSelectedIndex would otherwise reject index 0.
			if(index < cboCreditCardAccount.getItemCount()) cboCreditCardAccount.setSelectedIndex(index);
			
			dateActive.setDate(creditCardDevice.getDateActive());
			dateInactive.setDate(creditCardDevice.getDateInactive());
		} catch (Exception e) {}
	}
	
	private void setupGUI() {
		// Paya is checked before USAePay. If neither applies, the label keeps the default CCP text
		// from its field initializer.
		if(creditCardAccount != null && creditCardAccount.isPaya()) {
			lblCCPDeviceName.setText(true, true, "Paya<br>Device Name");
		} else if(creditCardAccount != null && creditCardAccount.isUSAePay()) {
			lblCCPDeviceName.setText(true, true, "USAePay<br>Device Name");
		}
		cboCreditCardAccount.setFont(new Font("Tahoma", Font.PLAIN, 21));
		cboCreditCardAccount.removeAllItems();
		if(creditCardAccount == null) {
			// Adds every account from Processor.getCreditCardAccounts in the map's iteration
			// order, which a HashMap does not define.
			HashMap<Integer, CreditCardAccount> ccas = Processor.getCreditCardAccounts();
			for(CreditCardAccount cca: ccas.values()) {
				cboCreditCardAccount.addItem(cca);
			}
		} else {
			cboCreditCardAccount.addItem(creditCardAccount);
		}
		dateActive.setEnabled(user.isDev());
		dateInactive.setEnabled(user.isDev());
	}

	private void buildGUI() {
		setTitle("Credit Card Device Editor");
		setBounds(100, 100, 630, 687);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, each component is placed by its own bounds inside the 630 by 687
		// window.
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(365, 573, 106, 56);
		contentPane.add(btnClose);
		
		HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		button.setBounds(481, 573, 106, 56);
		contentPane.add(button);
		
		HBLabel label = new HBLabel(true, true, "Friendly Toro<br>Device Name");
		label.setBounds(10, 223, 90, 33);
		contentPane.add(label);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtName = new JTextField();
		txtName.setBounds(111, 223, 476, 32);
		contentPane.add(txtName);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtName.setColumns(10);
		
		HBLabel label_1 = new HBLabel("Device Key");
		label_1.setBounds(27, 310, 74, 31);
		contentPane.add(label_1);
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtDeviceKey = new JTextField();
		txtDeviceKey.setBounds(111, 309, 476, 32);
		contentPane.add(txtDeviceKey);
		txtDeviceKey.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtDeviceKey.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(112, 395, 475, 167);
		contentPane.add(scrollPane);
		
		scrollPane.setViewportView(txtDescription);
		
		HBLabel label_2 = new HBLabel("Description");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(27, 398, 74, 41);
		contentPane.add(label_2);
		
		chckbxActive.setBounds(107, 14, 28, 26);
		contentPane.add(chckbxActive);
		
		HBLabel label_3 = new HBLabel(true, true, "Credit Card Account");
		label_3.setVerticalAlignment(SwingConstants.TOP);
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(26, 179, 74, 33);
		contentPane.add(label_3);
		
		cboCreditCardAccount.setBounds(111, 179, 476, 33);
		contentPane.add(cboCreditCardAccount);
		
		HBLabel label_4 = new HBLabel("Active");
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(26, 13, 74, 26);
		contentPane.add(label_4);
		
		HBLabel label_1_1 = new HBLabel("Serial Number");
		label_1_1.setVerticalAlignment(SwingConstants.TOP);
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(10, 353, 90, 31);
		contentPane.add(label_1_1);
		
		txtSerialNumber = new JTextField();
		txtSerialNumber.setText((String) null);
		txtSerialNumber.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtSerialNumber.setColumns(10);
		txtSerialNumber.setBounds(110, 352, 477, 32);
		contentPane.add(txtSerialNumber);
		
		
		lblCCPDeviceName.setVerticalAlignment(SwingConstants.TOP);
		lblCCPDeviceName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCCPDeviceName.setBounds(11, 268, 90, 31);
		contentPane.add(lblCCPDeviceName);
		
		txtNameCCP = new JTextField();
		txtNameCCP.setText((String) null);
		txtNameCCP.setFont(new Font("Tahoma", Font.PLAIN, 21));
		txtNameCCP.setColumns(10);
		txtNameCCP.setBounds(111, 267, 476, 32);
		contentPane.add(txtNameCCP);
		
		dateActive.setBounds(111, 47, 340, 55);
		contentPane.add(dateActive);
		
		dateInactive.setBounds(111, 113, 340, 55);
		contentPane.add(dateInactive);
	}

	protected void save() {
		try {
			String name = txtName.getText();
			// The three required fields are checked before any setter runs. A blank name, device
			// key or serial number therefore leaves the device untouched and keeps the dialog open
			// with the message. The CCP name and the description may be empty.
			if(name.length() == 0) throw new ExceptionSaveProblem("Must provide a Toro Friendly Device Name.");
			String nameCCP = txtNameCCP.getText();
			String deviceKey = txtDeviceKey.getText();
			if(deviceKey.length() == 0) throw new ExceptionSaveProblem("Must provide a Device Key.");
			
			String serialNumber = txtSerialNumber.getText();
			if(serialNumber.length() == 0) throw new ExceptionSaveProblem("Must provide a Serial Number.");
			String description = txtDescription.getText();
			
			creditCardDevice.setName(name);
			creditCardDevice.setNameCCP(nameCCP);
			creditCardDevice.setSerialNumber(serialNumber);
			creditCardDevice.setDeviceKey(deviceKey);
			creditCardDevice.setDescription(description);
			
			creditCardDevice.setActive(chckbxActive.isSelected());
			
			creditCardDevice.setDateActive(dateActive.getDateTime());
			creditCardDevice.setDateInactive(dateInactive.getDateTime());
			
			// This check runs after the setters above. If it fails, the device object in memory
			// already holds the typed values, but nothing has been written to the database.
			if(cboCreditCardAccount.getSelectedIndex() < 0) throw new ExceptionSaveProblem("Must select a credit card account.");
			CreditCardAccount cca = cboCreditCardAccount.getItemAt(cboCreditCardAccount.getSelectedIndex());
			creditCardDevice.setCreditCardAccountId(cca.getId());
			// Persists the device through the database from SmokeUtils.getDB. The dialog is hidden
			// only if this call returns without throwing.
			creditCardDevice.updateOrInsert(SmokeUtils.getDB());
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			// Shows the problem's message and leaves the dialog open so the user can correct the
			// fields.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	public CreditCardDevice getCreditCardDevice() {
		// Returns the saved device after Save, or null after Cancel.
		return creditCardDevice;
	}
	
	@Override
	protected void close() {
		// Discarding the device, including one created by load, tells the caller that nothing was
		// saved.
		creditCardDevice = null;
		setVisible(false);
	}

}
