/*
 * Shows a dialog that links a transaction either to a tax exempt organization (reference type 1)
 * or to a customer account for out-of-state shipping (reference type 0), and collects the shipping
 * address, method, date, tracking number and notes. The constructor builds and resets the widgets,
 * then loadTETD copies a details object into them and stores it in the tetd field. findTEO
 * replaces tetd with a fresh details object whenever a reference is chosen, and selectAddress only
 * puts an Address into lblAddress. setTETD copies the widget values back into tetd and hides the
 * dialog. Callers read the result through getTaxExemptTransactionDetails and wasCleared, and Clear
 * or close drops the details.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogAddressSelect;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog keeps one TaxExemptTransactionDetails in tetd, which is null until a reference is
 * chosen and after any close, and is non-null after a successful Set because setTETD refuses to
 * finish without it.
 */
public class DialogTaxExemptOrganizationForTransaction extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;

	private static final Logger LOGGER = LogManager.getLogger();
	
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Both panels start hidden in setupGUI and are shown by loadTETD once the details resolve to
	 * an organization or an account; nothing in this class hides them again.
	 */
	private HBPanel panelTEO = new HBPanel("Tax Exempt Organization Details", true);
	private HBPanel panelOOS = new HBPanel("Out of State Shipping Details", true);

	/**
	 * lblAddress carries the chosen Address as its label object and getAddressId reads it back, so
	 * the label holds the pending address choice until setTETD copies it into tetd.
	 */
	private HBLabel lblAddress = new HBLabel();
	private TaxExemptTransactionDetails tetd = null;
	/**
	 * Set only by loadTETD from the details' reference account; a lookup that throws leaves the
	 * previous value in place.
	 */
	private HBAccount account = null;
	private JTextArea txtNotes = new JTextArea();
	private HBLabel lblName = new HBLabel("");
	private HBLabel lblNumber = new HBLabel("");
	private JComboBox<String> cboShippingMethod = new JComboBox<String>();
	private HBButton btnSave;
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Shipping Date", null, true, true, false);
	/**
	 * True only after the Clear button, which lets the caller tell Clear apart from other closes
	 * that also null tetd.
	 */
	private boolean cleared = false;
	private JTextField txtTrackingNumber;
	
	/**
	 * buildGUI must run before setupGUI and before the default-details block: it adds the combo
	 * items that setSelectedIndex(0) needs and creates txtTrackingNumber, which the new details
	 * read. With both tetd and account null, loadTETD(null) leaves the panels hidden and tetd null
	 * until Select is used.
	 */
	public DialogTaxExemptOrganizationForTransaction(HBUser user, TaxExemptTransactionDetails tetd, HBAccount account) {
		super(user);
		buildGUI();
		setupGUI();

		// When no details are passed and an account is given, new details of reference type 0
		// (account) are built for that account. The address is
		// the account's default shipping address, or null if none is set or it is not among the
		// account's addresses.
		if (tetd == null && account != null) {
			Integer addressId = null;

			if (addressId == null && account.getDefaultShipping() != null) {
				LinkedHashMap<Integer, Address> addresses = SmokeUtils.getDB().addressGetForReference(true, 0, account.getId());
				Address address = addresses.get(account.getDefaultShipping());
				if (address != null) {
					addressId = address.getId();
				}
			}

			// The widgets still hold the setupGUI defaults here: an empty tracking number and
			// notes, and the method UNKNOWN.
			tetd = new TaxExemptTransactionDetails(null, 0, account.getId(), addressId, panelDateComponent.getDateTime(), txtTrackingNumber.getText().trim(), cboShippingMethod.getSelectedItem().toString(), txtNotes.getText().trim());
		}
		loadTETD(tetd);
	}

	/**
	 * Hides both detail panels and selects the first shipping method, UNKNOWN, relying on the
	 * items that buildGUI has already added.
	 */
	private void setupGUI() {
		panelTEO.setVisible(false);
		panelOOS.setVisible(false);
		cboShippingMethod.setSelectedIndex(0);
		panelDateComponent.setAllowFutureDateTimes();
		
		
	}

	/**
	 * Places every widget at fixed pixel bounds under null layouts, and wires Clear, Set and the
	 * two Select buttons to clear, setTETD, findTEO and selectAddress.
	 */
	private void buildGUI() {
		setTitle("Tax Exempt Transaction Details");
		setBounds(100, 100, 694, 649);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClear = new HBButton("Clear");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		btnClear.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClear.setBounds(378, 553, 152, 48);
		contentPanel.add(btnClear);
		
		HBLabel lblNameLabel = new HBLabel("Name:");
		lblNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameLabel.setBounds(0, 11, 92, 25);
		contentPanel.add(lblNameLabel);
		
		btnSave = new HBButton("Set");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTETD();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSave.setBounds(540, 553, 128, 48);
		contentPanel.add(btnSave);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(82, 354, 586, 188);
		contentPanel.add(scrollPane);
		
		
		scrollPane.setViewportView(txtNotes);
		
		HBLabel lblNotes = new HBLabel("Notes:");
		lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(10, 354, 62, 44);
		contentPanel.add(lblNotes);
		
		
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblName.setHorizontalAlignment(SwingConstants.LEFT);
		lblName.setBounds(102, 11, 453, 25);
		contentPanel.add(lblName);
		
		HBButton btnFind = new HBButton("Select");
		btnFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findTEO();
			}
		});
		btnFind.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnFind.setBounds(576, 11, 92, 33);
		contentPanel.add(btnFind);
		
		panelTEO.setBounds(19, 47, 649, 60);
		contentPanel.add(panelTEO);
		panelTEO.setLayout(null);
		
		HBLabel lblNumberLabel = new HBLabel("Number:");
		lblNumberLabel.setBounds(10, 22, 92, 25);
		panelTEO.add(lblNumberLabel);
		lblNumberLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNumberLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		lblNumber.setBounds(112, 22, 453, 25);
		panelTEO.add(lblNumber);
		lblNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNumber.setHorizontalAlignment(SwingConstants.LEFT);
		
		panelOOS.setBounds(19, 118, 649, 225);
		contentPanel.add(panelOOS);
		panelOOS.setLayout(null);
		
		HBLabel label = new HBLabel("Address:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 20));
		label.setBounds(10, 25, 113, 25);
		panelOOS.add(label);
		
		
		lblAddress.setVerticalAlignment(SwingConstants.TOP);
		lblAddress.setHorizontalAlignment(SwingConstants.LEFT);
		lblAddress.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblAddress.setBounds(133, 25, 404, 106);
		panelOOS.add(lblAddress);
		
		HBButton button = new HBButton("Select");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAddress();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button.setBounds(547, 25, 92, 33);
		panelOOS.add(button);
		
		HBLabel lblMethod = new HBLabel("Method:");
		lblMethod.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMethod.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMethod.setBounds(10, 138, 113, 25);
		panelOOS.add(lblMethod);
		
		HBLabel lblTracking = new HBLabel("Tracking #:");
		lblTracking.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTracking.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTracking.setBounds(10, 185, 113, 25);
		panelOOS.add(lblTracking);
		
		cboShippingMethod.setFont(new Font("Tahoma", Font.PLAIN, 20));
		cboShippingMethod.addItem("UNKNOWN");
		cboShippingMethod.addItem("USPS");
		cboShippingMethod.addItem("UPS");
		cboShippingMethod.addItem("FedEx");
		cboShippingMethod.addItem("Other (specify in notes)");
		cboShippingMethod.setBounds(131, 134, 267, 33);
		panelOOS.add(cboShippingMethod);
		
		txtTrackingNumber = new JTextField();
		txtTrackingNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtTrackingNumber.setBounds(131, 181, 506, 33);
		panelOOS.add(txtTrackingNumber);
		
		panelDateComponent.setBackground(Color.DARK_GRAY);
		panelDateComponent.setBounds(418, 112, 221, 55);
		panelOOS.add(panelDateComponent);
		
		
	}
	
	/**
	 * Opens the address chooser for the current reference so an address can be picked for it. The
	 * chosen address is only placed in lblAddress, and tetd's address id changes later in setTETD,
	 * and only for reference type 0.
	 */
	protected void selectAddress() {
		Integer refType = tetd == null ? null : tetd.getReferenceType();
		Integer refId = tetd == null ? null : tetd.getReferenceId();
		String name = "New Address";
		// If the reference name lookup throws, the chooser keeps the title New Address.
		if (tetd != null) {
			try {
				name = tetd.getReferenceName();
			} catch (ExceptionSmokeBasic e) {
				e.printStackTrace();
			}
		}
		
		// A null tetd gives a null refId, so the user is told to choose a reference first.
		if (null != refId) {
			DialogAddressSelect d = new DialogAddressSelect(user, name, refType, refId, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Address a = d.getAddress();
			if (a != null) {
				lblAddress.setObjectInLabel(a, a.getDisplay());
			}
			
		} else {
			JOptionPane.showMessageDialog(this, "Must select a Tax Exempt Organization or Out of State Customer before you can select an address.");
		}
	}

	/**
	 * Marks the dialog as cleared and closes it, which also drops tetd.
	 */
	protected void clear() {
		cleared = true;
		close();
	}

	/**
	 * Nulls tetd before closing, so after Clear or any other call to close the getter returns
	 * null; setTETD hides the dialog with setVisible(false) instead, which keeps tetd.
	 */
	public void close() {
		tetd = null;
		super.close();
	}

	public boolean wasCleared() {
		return cleared;
	}

	/**
	 * Asks which kind of reference to link, lets the user pick one, and rebuilds tetd from it
	 * using the widgets' current shipping values. Button index 1 (Out of State Shipment) maps to
	 * reference type 0. Index 0 and a dismissed prompt (-1) both map to type 1, the organization
	 * path.
	 */
	protected void findTEO() {
		String[] buttons = {"Tax Exempt Organization", "Out of State Shipment"};
		int rc = JOptionPane.showOptionDialog(this, "Which are you linking to transaction?", "?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
		
		int taxExemptOrOutOfState = 1;
		if (rc == 1) {
			taxExemptOrOutOfState = 0;
		}
		
		TaxExemptOrganization origTEO = null;
		HBAccount origAccount = null;
		Integer origType = null;
		
		// The previous reference is captured so that its address can be kept when the same one is
		// chosen again; lookups that throw leave the originals null.
		if (null != tetd) {
			try {
				origTEO = tetd.getReferenceTaxExemptOrganization();
			} catch (ExceptionSmokeBasic e) {
			}
			
			try {
				origAccount = tetd.getReferenceAccount();
			} catch (ExceptionSmokeBasic e) {
			}
			
			origType = tetd.getReferenceType();
		}
		
		if (taxExemptOrOutOfState == 1) {

			DialogTaxExemptOrganizationManagement d = new DialogTaxExemptOrganizationManagement(user, origTEO, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			TaxExemptOrganization teo = d.getTaxExemptOrganization();
			if (teo != null) {

				Integer addressId = null;
				// Example: the previous details were type 1 for organization 4, and the user picks
				// organization 4 again, so the address in lblAddress is kept. Picking organization
				// 9 instead drops it.
				if (origType != null && origType.equals(1) && origTEO != null && origTEO.getId().equals(teo.getId())) {
					addressId = getAddressId();
				} else {
					lblAddress.setObjectInLabel(null, true);
				}

				tetd = new TaxExemptTransactionDetails(null, 1, teo.getId(), addressId, panelDateComponent.getDateTime(), txtTrackingNumber.getText().trim(), cboShippingMethod.getSelectedItem().toString(), txtNotes.getText().trim());
				loadTETD(tetd);
				
			} else {
				// A cancelled pick drops tetd, so Set then refuses to save; the panels and the
				// address label keep their previous content.
				tetd = null;
				lblName.setText("");
				lblNumber.setText("");
			}
		} else {
			HBAccount a = MiscFunctions.accountFinderSelect(user, origAccount);
			if (a != null) {

				Integer addressId = null;
				// Example: the previous details were type 0 for account 5, with address 12 in the
				// label, and choosing account 5 again keeps 12. Choosing account 7 falls through
				// to its default shipping address, which is used only if
				// addressGetForReference(true, 0, 7) contains it; otherwise the address stays
				// null.
				if (origType != null && origType.equals(0) && origAccount != null && origAccount.getId().equals(a.getId())) {
					addressId = getAddressId();
				}

				if (addressId == null && a.getDefaultShipping() != null) {
					LinkedHashMap<Integer, Address> addresses = SmokeUtils.getDB().addressGetForReference(true, 0, a.getId());
					Address address = addresses.get(a.getDefaultShipping());
					if (address != null) {
						addressId = address.getId();
					}
				}

				tetd = new TaxExemptTransactionDetails(null, 0, a.getId(), addressId, panelDateComponent.getDateTime(), txtTrackingNumber.getText().trim(), cboShippingMethod.getSelectedItem().toString(), txtNotes.getText().trim());
				loadTETD(tetd);
				
			} else {
				tetd = null;
				lblName.setText("");
				lblNumber.setText("");
			}
		}
	}

	/**
	 * Returns the id of the Address held by lblAddress, or null when the label holds nothing or an
	 * object that is not an Address.
	 */
	private Integer getAddressId() {
		Integer addressId = null;
		Object o = lblAddress.getObjectInLabel();
		if (o != null && o instanceof Address) {
			addressId = ((Address)o).getId();
		}
		return addressId;
	}

	/**
	 * Validates the input and copies the widget values into tetd, then hides the dialog without
	 * closing it. Any ExceptionSaveProblem stops the copy at that point, is shown as a message,
	 * and leaves the dialog open.
	 */
	protected void setTETD() {

		try {
			if (null == tetd) {
				throw new ExceptionSaveProblem("Must select an Tax Excempt Organization or Out of State Customer.");
			}

			// Notes and shipping date are written before the address checks, so they stay in tetd
			// even when a later check throws.
			tetd.setNotes(txtNotes.getText().trim());
			tetd.setShippingDate(panelDateComponent.getDateTime());

			// Only type 0, the account path, needs an address, and that address must be in a
			// different state from the store unless an override is granted.
			if (tetd.getReferenceType().equals(0)) {
				// out of state
				Integer addressId = getAddressId();
				if (null == addressId) {
					throw new ExceptionSaveProblem("Must select an address for Out of State Customers");
				}

				boolean addressIsValid = false;

				// check if address is an out of state address
				Address address = SmokeUtils.getDB().addressGetById(addressId);
				Store store = SmokeUtils.getStore();
				if (store.getState().equals(address.getState())) {
					// this is in state
					int override = JOptionPane.showConfirmDialog(this, "<html>The shipping state for this transaction is the same as the store.<br><br>To be tax exempt, you must be shipping out of state.<br><br>Admin Override?</html>", "Admin Override?", JOptionPane.YES_NO_OPTION);
					if (override == JOptionPane.YES_OPTION) {
						// The override counts only when this access check returns a user; a null
						// result, like answering No, empties the address label and rejects the
						// save.
						HBUser u = SystemAccess.getUserDontPromptToClockInOrCheckAnything(13);
						if (u != null) {
							LOGGER.info(u.getName() + " overrided the requirement that a Tax Exempt Shipping State can't match the store state.");
							addressIsValid = true;
						}
					}
					if (!addressIsValid) {
						lblAddress.setObjectInLabel(null, true);
						throw new ExceptionSaveProblem("Choose a new address for this transaction.<br><br>Ensure the state is not the same as this store.");
					} 
				} else {
					addressIsValid = true;
				}
				if (addressIsValid) {
					tetd.setAddressId(addressId);
				}
			}
						

			// getSelectedItem is null when nothing is selected, and the method is then saved as
			// null.
			Object shippingMethodObject = cboShippingMethod.getSelectedItem();
			String shippingMethod = null;
			if (shippingMethodObject != null) {
				shippingMethod = shippingMethodObject.toString();
			}
			tetd.setShippingMethod(shippingMethod);
			tetd.setTrackingNumber(txtTrackingNumber.getText().trim());
			
			setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		
	}
	
	/**
	 * Copies a details object into the widgets and makes it the current tetd; a null argument
	 * changes no widget and just sets tetd to null. The parameter shadows the field, so every read
	 * before the final assignment uses the argument.
	 */
	private void loadTETD(TaxExemptTransactionDetails tetd) {		
		if (tetd != null) {
			
			TaxExemptOrganization teo = null;
			if (null != tetd) {
				try {
					teo = tetd.getReferenceTaxExemptOrganization();
				} catch (ExceptionSmokeBasic e) {
				}
				
				try {
					account = tetd.getReferenceAccount();
				} catch (ExceptionSmokeBasic e) {
				}
			}
			
			// The out-of-state panel is retitled and shown whenever an account resolves, and the
			// organization panel is shown whenever an organization resolves; neither is hidden
			// here.
			if (account != null) {
				panelOOS.setVisible(true);
				panelOOS.setTitle("Shipping Details");
			}
			if (teo != null) {
				panelTEO.setVisible(true);
				lblNumber.setText(teo.getTaxExemptNumber());
			}
			
			txtTrackingNumber.setText(tetd.getTrackingNumber());
			
			// A null method or shipping date leaves the combo or the date panel at its current
			// value rather than resetting it.
			if (tetd.getShippingMethod() != null) {
				cboShippingMethod.setSelectedItem(tetd.getShippingMethod());
			}
			
			if (tetd.getShippingDate() != null) {
				panelDateComponent.setDate(tetd.getShippingDate());
			}
			try {
				lblName.setText(tetd.getReferenceName());
			} catch (ExceptionSmokeBasic e) {
				e.printStackTrace();
			}
						
			// The address label is emptied first, so it shows only the address stored in the
			// details, or nothing when that id is null or not found.
			lblAddress.setObjectInLabel(null, true);
			
			// do this after name is set
			if (tetd.getAddressId() != null) {
				Address a = SmokeUtils.getDB().addressGetById(tetd.getAddressId());
				if (null != a) {
					lblAddress.setObjectInLabel(a, a.getDisplay());
				}
			}
			txtNotes.setText(tetd.getNotes());
		}
		
		this.tetd = tetd;
		
	}

	/**
	 * Returns the details after Set, or null after Clear, after any close, or when no reference
	 * was chosen; the caller reads it once the dialog is hidden.
	 */
	public TaxExemptTransactionDetails getTaxExemptTransactionDetails() {
		return tetd;
	}


}
