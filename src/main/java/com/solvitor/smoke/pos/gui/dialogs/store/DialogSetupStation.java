/*
 * A Swing dialog that creates or edits one point-of-sale station: its computer name, station name,
 * ID, description, main-station flag, cash drawer type, USB HID adjustment and the credit card
 * devices linked to it. Construction builds the layout, fills the drawer-type list, then loads the
 * fields from the given station or fills defaults for a new one. Saving builds a fresh Station
 * from the fields, writes it with updateOrInsert, then reloads the shared station and drawer setup
 * in SmokeUtils. Testing the drawer and scanning for a HID adjustment both save first, so the code
 * under test reads the values on screen.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.cashdrawer.SolvitorBAECashDrawerSuper;
import com.solvitor.smoke.pos.common.cashdrawer.OpenDrawerParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.device.DialogCreditCardDevices;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogSetupPrinter;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashSet;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupStation extends SMoKEDialogWithEscape implements CallbackHBTextField, CallbackHBTable{

	private static final long serialVersionUID = 5862381005127954483L;

	/**
	 * The store the station belongs to; it is passed into every Station built by saveStation and
	 * cleared in close.
	 */
	private Store store = null;

	/**
	 * Null until a station is saved or passed in; actions that need a database ID refuse to run
	 * while it is null.
	 */
	private Station station = null;
	private HBButton btnSave = new HBButton("Save");
	private JTextField txtStationName;
	private JTextArea txtStationDescription = new JTextArea();
	private HBTextField txtStationId = new HBTextField("Station ID", -100, 1000000, true, false, true);
	private JTextField txtComputerName;
	private HBCheckBox chckbxMainStationForStore = new HBCheckBox("Main Station For Store");

	/**
	 * Accepts 0 to 99 and defaults to 25; getCode reads it, but updateButtons always keeps it
	 * hidden.
	 */
	private HBTextField txtCode = new HBTextField("Code", 0, 99, true, false, true);
	private HBButton btnTestOpenDrawer = new HBButton("Test Open Drawer");

	private JComboBox<String> cboCashDrawerType = new JComboBox<String>();

	/**
	 * The field's name hashed to an int, used as the callback ID so valueUpdated can tell this
	 * text field's events from any others.
	 */
	private static final int USD_HID_ADJUSTMENT_TEXTBOX = "USD_HID_ADJUSTMENT_TEXTBOX".hashCode();
	/**
	 * Range -100 to 100; each edit triggers valueUpdated and then validateHIDAdjustment.
	 */
	private HBTextField txtUSBHIDAdjustment = new HBTextField("USB HID Adjustment", -100, 100, true, false, true);
	private HBTable tableDevices = null;

	/**
	 * @return the station
	 */
	public Station getStation() {
		return station;
	}

	/**
	 * Create the dialog.
	 */
	public DialogSetupStation(HBUser user, Station station) {
		super(user);

		this.station = station;
		if (station != null) {
			store = station.getStore();
		}
		else {
			store = SmokeUtils.getStore();
		}

		go();
	}

	/**
	 * Create the dialog.
	 */
	public DialogSetupStation(HBUser user, Store store) {
		super(user);

		this.store = store;

		go();
	}

	/**
	 * The order matters: setupGUI must fill the combo box before setStation calls
	 * setSelectedIndex, which Swing rejects for an index past the last item. The last line then
	 * replaces any stored computer name with this machine's name.
	 */
	private void go() {
		initGUI();

		setupGUI();

		setStation();

		txtComputerName.setText(Utils.getComputerName());
	}

	private void initGUI() {
		setTitle("Station Management");
		setBounds(100, 100, 1092, 725);
		// The layout is null, so every component below is placed by absolute setBounds
		// coordinates.
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(665, 450, 192, 60);
		contentPane.add(btnClose);

		btnSave.setBounds(867, 450, 192, 60);
		contentPane.add(btnSave);

		txtStationName = new JTextField();
		txtStationName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtStationName.setBounds(122, 69, 937, 33);
		contentPane.add(txtStationName);
		txtStationName.setColumns(10);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(122, 157, 937, 107);
		contentPane.add(scrollPane);

		scrollPane.setViewportView(txtStationDescription);

		HBLabel lblStoreName = new HBLabel("<html><P ALIGN=\"right\">Station<br>Name\r\n</html>");
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(11, 69, 101, 33);
		contentPane.add(lblStoreName);

		HBLabel lblStationDescription = new HBLabel("<html><P ALIGN=\"right\">Station<br>Description\r\n</html>");
		lblStationDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStationDescription.setBounds(13, 157, 99, 33);
		contentPane.add(lblStationDescription);

		txtStationId.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtStationId.setColumns(10);
		txtStationId.setBounds(122, 113, 101, 33);
		contentPane.add(txtStationId);

		HBLabel lblstationid = new HBLabel("<html><P ALIGN=\"right\">Station<br>ID\r\n\r\n</html>");
		lblstationid.setHorizontalAlignment(SwingConstants.RIGHT);
		lblstationid.setBounds(11, 113, 101, 33);
		contentPane.add(lblstationid);

		txtComputerName = new JTextField();
		txtComputerName.setEditable(false);
		txtComputerName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtComputerName.setColumns(10);
		txtComputerName.setBounds(121, 25, 937, 33);
		contentPane.add(txtComputerName);

		HBLabel lblcomputername = new HBLabel("<html><P ALIGN=\"right\">Computer<br>Name\r\n</html>");
		lblcomputername.setHorizontalAlignment(SwingConstants.RIGHT);
		lblcomputername.setBounds(11, 25, 100, 33);
		contentPane.add(lblcomputername);

		chckbxMainStationForStore.setFont(new Font("Consolas", Font.PLAIN, 22));
		chckbxMainStationForStore.setBounds(229, 109, 830, 41);
		contentPane.add(chckbxMainStationForStore);

		HBLabel label = new HBLabel("<html><P ALIGN=\"right\">Cash<br>Drawer</html>");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(11, 275, 101, 33);
		contentPane.add(label);

		cboCashDrawerType.setBounds(122, 275, 735, 33);
		contentPane.add(cboCashDrawerType);
		cboCashDrawerType.setFont(new Font("Tahoma", Font.PLAIN, 30));

		btnTestOpenDrawer.setBounds(867, 275, 192, 33);
		contentPane.add(btnTestOpenDrawer);
		btnTestOpenDrawer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testOpenDrawer();
			}
		});
		btnTestOpenDrawer.setFontSize(16);
		btnTestOpenDrawer.setBorderWidth(1);
		txtCode.setBounds(743, 328, 33, 23);
		contentPane.add(txtCode);
		txtCode.setText("25");
		txtCode.setColumns(10);

		Utils.highlightContentsWhenGainingFocusListener(txtCode);

		HBLabel label_1 = new HBLabel("<html><P ALIGN=\"right\">USB HID<br>Adjustment</html>");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(11, 319, 101, 33);
		contentPane.add(label_1);

		txtUSBHIDAdjustment.setCallback(USD_HID_ADJUSTMENT_TEXTBOX, this);
		txtUSBHIDAdjustment.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtUSBHIDAdjustment.setColumns(10);
		txtUSBHIDAdjustment.setBounds(122, 319, 53, 33);
		contentPane.add(txtUSBHIDAdjustment);

		HBLabel label_2 = new HBLabel(true, true, "Credit<br>Card Devices<br>For Station");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(11, 362, 101, 77);
		contentPane.add(label_2);

		HBButton btnSetDefaultDevice = new HBButton("Set Default Device");
		btnSetDefaultDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDefaultDevice();
			}
		});
		btnSetDefaultDevice.setFontSize(16);
		btnSetDefaultDevice.setBorderWidth(2);
		btnSetDefaultDevice.setBounds(808, 362, 192, 33);
		contentPane.add(btnSetDefaultDevice);

		HBButton btnSetDefaultDevice_1 = new HBButton("Scan For USB Drawer");
		btnSetDefaultDevice_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				scanForDrawer();
			}
		});
		btnSetDefaultDevice_1.setFontSize(16);
		btnSetDefaultDevice_1.setBorderWidth(2);
		btnSetDefaultDevice_1.setBounds(185, 319, 192, 33);
		contentPane.add(btnSetDefaultDevice_1);

		HBButton btnClose_1 = new HBButton("View IP Address History");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewIPAddressHistory();
			}
		});
		btnClose_1.setBounds(122, 450, 296, 60);
		contentPane.add(btnClose_1);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(122, 362, 633, 77);
		contentPane.add(scrollPane_1);

		// The table's columns come from CreditCardDevice metadata in its basic-with-default form;
		// this dialog is passed as the table callback.
		tableDevices = new HBTable(CreditCardDevice.getMetaData(user, this, CreditCardDevice.MDI_BASIC_WITH_DEFAULT));
		scrollPane_1.setViewportView(tableDevices);


		HBButton btnCCDAdd = new HBButton(1);
		btnCCDAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ccdAdd();
			}
		});
		btnCCDAdd.setBounds(765, 362, 33, 33);
		contentPane.add(btnCCDAdd);

		HBButton btnCCDRemove = new HBButton(3);
		btnCCDRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ccdRemove();
			}
		});
		btnCCDRemove.setBounds(765, 406, 33, 33);
		contentPane.add(btnCCDRemove);

		// Registered last, so the setSelectedIndex calls in setStation also fire it and refresh
		// button visibility.
		cboCashDrawerType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateButtons();
			}
		});

		// Only the Save button passes true, which shows the restart notice and hides the dialog;
		// test and scan saves keep the dialog open.
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveStation(true);
			}
		});

	}
	
	/**
	 * Needs the station's database ID, so an unsaved station only gets a message.
	 */
	protected void viewIPAddressHistory() {
	    if (station == null) {
	        JOptionPane.showMessageDialog(this, "Must save station before setting this up.");
	        return;
	    }
	    DialogStationIPAddressViewer d = new DialogStationIPAddressViewer(user, station.getId());
	    d.setLocationRelativeTo(this);
	    d.setVisible(true);
	}

	/**
	 * Asks for a range, then tries each value as the HID adjustment, saving and test-opening the
	 * drawer each time. For example, lowest -2 and highest 2 try -2, -1, 0, 1, 2 and stop at the
	 * first value that opens it. That value is left in the field and already saved.
	 */
	protected void scanForDrawer() {
		DialogIntegerInput d = new DialogIntegerInput(user, "HID Adjustment", "What is the lowest number you want to try?", -1000, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer start = d.getInputtedInteger();


		if (start != null) {
			// The highest prompt takes start + 1 as its bound, so with a lowest of 5 the prompt is
			// bounded by 6.
			d = new DialogIntegerInput(user, "HID Adjustment", "What is the highest number you want to try?", start + 1, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Integer end = d.getInputtedInteger();

			if (end != null) {
				if (start > end) {
					Utils.showMessageError("Lowest must be less than highest.");
					return;
				}

				for (int i = start ; i <= end ; i++) {
					LOGGER.info("TESTING HID ADJUSTMENT OF " + i);
					txtUSBHIDAdjustment.setText(String.valueOf(i));
					// Saving before each attempt makes the new adjustment part of the station
					// record that the drawer setup reads.
					saveStation(false);

					boolean opened = testOpenDrawer();
					if (opened) {
						Utils.showMessageInformation("Opened with '" + i + "' as the HID Adjustment.");
						break;
					}

				}
			}
		}
	}

	/**
	 * Only removes the row from the table; saveStation later rebuilds the station's device list
	 * from the table's IDs.
	 */
	protected void ccdRemove() {
		HBObject hbo = tableDevices.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Must select a Credit Card Device to remove.");
		}
		else {
			tableDevices.removeSelectedRow();
		}
	}

	/**
	 * The picker is opened for the card-present account. A chosen device is added to the station
	 * object right away and the table is rebuilt from the station's list.
	 */
	protected void ccdAdd() {
		if (station == null) {
			JOptionPane.showMessageDialog(this, "Must save station before setting this up.");
			return;
		}

		DialogCreditCardDevices d = new DialogCreditCardDevices(user, Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		CreditCardDevice ccd = d.getCreditCardDevice();
		if (ccd != null) {
			station.addCreditCardDevice(ccd, true);

			loadCreditCardDevices();
		}
	}

	/**
	 * Stores the selected row's ID as the default and passes the resulting device to the global
	 * metadata, then redraws the table.
	 */
	protected void setDefaultDevice() {
		if (station == null) {
			JOptionPane.showMessageDialog(this, "Must save station before setting this up.");
		}
		else {
			HBObject hbo = tableDevices.getSelectedObject();
			if (hbo == null) {
				Utils.showMessageError("Must select a Credit Card Device to set as Default.");
			}
			else {
				station.setDefaultCCDId(hbo.getId());

				SMoKEMetaData.setDefaultCreditCardDeviceForStation(false, station.getDefaultCCD());

				loadCreditCardDevices();
			}
		}
	}

	/**
	 * Runs on each edit of the adjustment field. Only when the selected index is 3 or 6 is the
	 * value set on the station and the drawer re-set with it. A missing station or an invalid
	 * number turns the field red and shows the message.
	 */
	protected void validateHIDAdjustment() {
		try {
			if (station == null) {
				throw new ExceptionSaveProblem("Must save station before setting this up.");
			}

			// Indices are zero-based, while setupGUI labels items from 1, so index 3 is the item
			// shown as "4 - ...".
			int type = this.cboCashDrawerType.getSelectedIndex();
			// only these drawer types use the USB HID adjustment
			if (type == 3 || type == 6) {
				int adjustment = txtUSBHIDAdjustment.validateInteger();

				station.setHidAddressAdjustForUSBCashDrawer(adjustment);

				SmokeUtils.resetStation();
				SmokeUtils.setupCashDrawer(null, type);
			}
		} catch (ExceptionSaveProblem e) {
			txtUSBHIDAdjustment.setColorSchemeError();
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Returns true only if drawer setup and the open call both succeed; scanForDrawer relies on
	 * that result to stop.
	 */
	protected boolean testOpenDrawer() {
		// Cleared first so a red background always reflects the latest attempt.
		btnTestOpenDrawer.setBackgroundToDefault();

		int type = this.cboCashDrawerType.getSelectedIndex();

		// Saves without closing, so the drawer is set up from the type and adjustment currently on
		// screen.
		saveStation(false);

		Utils.setWaitCursor(this);
		boolean setup = SmokeUtils.setupCashDrawer(null, type);
		Utils.setDefaultCursor(this);
		if (setup) {
			// Opens the drawer with test parameters: the note text and the two amounts only serve
			// as a test call.
			setup = SmokeUtils.openDrawer(new OpenDrawerParams(user, "Testing 1, 2, 3", 100.0, .42, false));
		}
		if (!setup) {
			btnTestOpenDrawer.setBackgroundRed();

			// For index 2 a failure with no receipt printer set on the station offers to open
			// printer setup.
			if (type == 2) {
				String printerName = SmokeUtils.getStation().getPrinterReceipt();
				if (printerName == null) {
					checkToSetupPrinter("<html>The receipt printer for this station is not setup.<br><br>Would you like to set it up?</html>");
				}
			}
		}

		return setup;
	}

	/**
	 * The test button is shown only for indices 2, 3, 6 and 7, the ones testOpenDrawer handles
	 * specially or the HID adjustment applies to.
	 */
	protected void updateButtons() {
		int type = this.cboCashDrawerType.getSelectedIndex();

		this.btnTestOpenDrawer.setVisible(type == 3 || type == 6 || type == 7 || type == 2);
		this.txtCode.setVisible(false);
	}

	/**
	 * Returns an empty array when the code field is blank or invalid, otherwise five bytes with
	 * the field's value as the fourth. Callers test for length 5 before printing. The 0 to 99
	 * range fits in a byte without wrapping; 25 becomes 0x19.
	 */
	private byte[] getCode() {
		byte[] open = new byte[0];

		try {
			Integer c = txtCode.validateInteger();
			if (c == null) {
				return open;
			}

			byte cByte = (byte)c.intValue();
			// ESC p: cash drawer kick command
			open = new byte[] {0x1b, 0x70, 0x00, cByte, (byte)0xfa};
			for (byte b : open) {
				LOGGER.info(b);
			}
			LOGGER.info("");
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

		return open;
	}

	/**
	 * Sends the raw code bytes to the system's default print service; AUTOSENSE lets the service
	 * take the bytes as they are. Print errors are only logged.
	 */
	protected void testNoPrint2() {
		byte[] open = getCode();
		if (open.length != 5) {
			return;
		}

		PrintService pservice = PrintServiceLookup.lookupDefaultPrintService();

		DocPrintJob job = pservice.createPrintJob();

		DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		Doc doc = new SimpleDoc(open, flavor, null);


		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		try {
			job.print(doc, attributes);
		} catch (PrintException ex) {
			LOGGER.info(ex.getMessage());
		}

	}

	/**
	 * Delegates to ReceiptPrinter and shows any exception's message in a dialog.
	 */
	protected void testPrint3() {
		try {
			ReceiptPrinter.openDrawer();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Same byte job as testNoPrint2, but aimed at the station's receipt printer by name; it does
	 * nothing if none is set.
	 */
	protected void testNoPrint1() {
		byte[] open = getCode();
		if (open.length != 5) {
			return;
		}

		String printerName = SmokeUtils.getStation().getPrinterReceipt();
		if (printerName == null) {
			return;
		}

		DocPrintJob job = PrinterFunctions.getPrinterJob(printerName);

		DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		Doc doc = new SimpleDoc(open, flavor, null);


		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		try {
			job.print(doc, attributes);
		} catch (PrintException ex) {
			LOGGER.info(ex.getMessage());
		}

	}

	/**
	 * Requires a non-null station. The table is rebuilt in the station's own order, and the first
	 * device is marked default for this station. For example, devices [7, 3] make 7 the default.
	 */
	private void loadCreditCardDevices() {
		tableDevices.clear();
		boolean firstEntry = true;
		String s = "";
		for (CreditCardDevice ccd : station.getCreditCardDevices()) {
			LOGGER.info("[" + ccd.getId() + "] " + ccd.getName());
			if (firstEntry) {
				ccd.setDefaultForThisStation();
				firstEntry = false;
			}
			tableDevices.addRow(ccd);
		}
	}

	/**
	 * The adjustment defaults to "0" and is replaced only when an existing station supplies its
	 * own value.
	 */
	private void setStation() {
		this.txtUSBHIDAdjustment.setText("0");

		if (this.station != null) {
			this.txtComputerName.setText(this.station.getComputerName());
			this.txtStationName.setText(this.station.getStationName());
			this.txtStationId.setText(String.valueOf(this.station.getStationId()));
			this.txtStationDescription.setText(this.station.getStationDescription());
			this.chckbxMainStationForStore.setSelected(this.station.isMainStation());
			this.cboCashDrawerType.setSelectedIndex(this.station.getCashDrawerType());
			this.txtUSBHIDAdjustment.setText(String.valueOf(this.station.getHidAddressAdjustForUSBCashDrawer()));

			loadCreditCardDevices();
		}

		// CHECK TO SEE IF THE MAIN STATION HAS BEEN SETUP
		Station mainStation = SmokeUtils.getStationMain();
		// When another station is already main, the box is locked and labeled with that station's
		// name, so a store keeps one main station.
		if (mainStation != null) {
			// MAIN STATION EXISTS - MAKE SURE THIS IS NOT THE MAIN STATION
			if (this.station == null || (!this.station.getId().equals(mainStation.getId())) ) {
				this.chckbxMainStationForStore.setEnabled(false);
				this.chckbxMainStationForStore.setText("Main Station For Store -> " + mainStation.getStationName());
			}

		}

		// New-station defaults follow.
		if (this.station == null) {
			Integer stationId = null;

			// Finds the lowest free station ID from 1 upward: with IDs 1, 2 and 4 taken, it stops
			// at 3.
			int index = 1;
			while (stationId == null) {
				Station station = SmokeUtils.getDB().stationGetByStationId(index);
				if (station == null) {
					stationId = index;
				}

				index++;
			}

			this.txtStationId.setText(String.valueOf(stationId));

			// SEE IF A MAIN STATION EXISTS
			boolean mainExists = false;
			// Scans every station; if none is main, the new one is preselected as main. The box is
			// disabled either way.
			for (Station stationInDB : SmokeUtils.getDB().stationGetAll()) {
				if (stationInDB.isMainStation()) {
					mainExists = true;
				}
			}

			this.chckbxMainStationForStore.setEnabled(false);
			this.chckbxMainStationForStore.setSelected(!mainExists);	// IF THERE'S NO MAIN STATION ENABLED THEN THIS IS THE MAIN.

			String computerName = Utils.getComputerName();
			txtComputerName.setText(computerName);
			txtStationName.setText(computerName);
			txtStationDescription.setText(computerName);

			// A new station starts on index 5, the item labeled "6 - ...".
			cboCashDrawerType.setSelectedIndex(5);
		}

		// WE CANNOT EDIT THE ID
		this.txtStationId.setEnabled(false);

		updateButtons();
	}


	private void setupGUI() {
		// Labels start at 1 while the stored drawer type is the zero-based index, so label and
		// saved value differ by one.
		int index = 1;
		for (String type : SolvitorBAECashDrawerSuper.CASH_DRAWER_TYPES) {
			this.cboCashDrawerType.addItem(index + " - " + type);

			index++;
		}
	}

	/**
	 * Builds a new Station from the fields rather than changing the old one. Printer names and
	 * share path carry over from the existing station, and a new station gets the working
	 * directory plus a separator as its share path. The device IDs come from the table, in table
	 * order.
	 */
	protected void saveStation(boolean closeWindow) {
		try {
			Utils.setWaitCursor(this);

			DatabaseAccessLocal db = SmokeUtils.getDB();

			Integer id = null;
			String printerReceipt = null;
			String printerOnlineOrder = null;
			String printerBoxLabel = null;
			String printerStickLabel = null;
			String printerHookah = null;
			String printer8x11 = null;
			LinkedHashSet<Integer> creditCardDeviceIds = tableDevices.getIdsFromObjectsAsLinkedHashSet();
			String defaultPath = new File("").getAbsolutePath() + File.separator;

			if (station != null) {
				id = station.getId();
				printerReceipt = station.getPrinterReceipt();
				printerOnlineOrder = station.getPrinterOnlineOrder();
				printerBoxLabel = station.getPrinterMediumLabel();
				printerStickLabel = station.getPrinterSmallLabel();
				printerHookah = station.getPrinterHookah();
				printer8x11 = station.getPrinter8x11();
				defaultPath = station.getSharePath();
			}

			String computerName = txtComputerName.getText();
			String stationName = txtStationName.getText();
			// validateInteger signals bad input with ExceptionSaveProblem, which skips the rest of
			// the save and shows the message.
			int stationId = txtStationId.validateInteger();
			String stationDescription = txtStationDescription.getText();
			boolean mainStation = chckbxMainStationForStore.isSelected();
			int cashDrawerType = cboCashDrawerType.getSelectedIndex();

			// SET UP THE CASH DRAWER BEFORE SAVING STATION
			if (cashDrawerType != SmokeUtils.getCashDrawerType()) {
				SmokeUtils.setupCashDrawer(null, cashDrawerType);
			}

			int adjustment = txtUSBHIDAdjustment.validateInteger();

			// Only a first save, where no database ID exists yet, may prompt for printer setup.
			boolean checkPrinters = (id == null);

			// The field is replaced before updateOrInsert runs, so if the write throws, the dialog
			// already holds the new object.
			this.station = new Station(id, 
					computerName,
					store,
					stationName, 
					stationId, 
					stationDescription, 
					mainStation, 
					creditCardDeviceIds, 
					defaultPath, 
					cashDrawerType,
					adjustment,
					printerReceipt,
					printerOnlineOrder,
					printerBoxLabel,
					printerStickLabel,
					printerHookah,
					printer8x11
					);
			this.station.updateOrInsert(db);

			// UPDATE THE SMOKE DATA
			SmokeUtils.resetStation();
			SmokeUtils.setupCashDrawer(null, cashDrawerType);

			if (checkPrinters && this.station.getPrinterReceipt() == null) {
				checkToSetupPrinter("Do you want to setup the printers for this station?");
			}

			Utils.setDefaultCursor(this);

			if (closeWindow) {
				JOptionPane.showMessageDialog(this, "Must restart " + SMoKEMetaData.getSystemName() + " to pickup any changes.");
				setVisible(false);
			}

		} catch (ExceptionSaveProblem e) {
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Opens printer setup only on a Yes answer.
	 */
	private void checkToSetupPrinter(String message) {
		int fb = JOptionPane.showConfirmDialog(this, message, "Setup printers?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {

			DialogSetupPrinter d = new DialogSetupPrinter(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	/**
	 * Drops the store reference, then lets the parent handle the close.
	 */
	@Override
	protected void close() {
		store = null;

		super.close();
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == USD_HID_ADJUSTMENT_TEXTBOX) {
			validateHIDAdjustment();
		}
	}

	/**
	 * The table's selection is read directly by the device buttons, so table events need no
	 * handling here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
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

}
