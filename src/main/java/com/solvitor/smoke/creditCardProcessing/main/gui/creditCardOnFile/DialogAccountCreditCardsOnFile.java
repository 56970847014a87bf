/*
 * Shows the processor-side customer record for one retail or wholesale account in a Swing dialog,
 * with one panel for the card-present credit card account and one for the card-not-present
 * account. The constructor builds the fixed-position layout, sets default button states and then
 * calls load(), which fills the account name and each panel. Each panel's data comes from the
 * database row linking the account to that credit card account, then from Processor calls for the
 * customer, its payment methods and its billing schedules. Each panel's buttons pass their account
 * id constant to shared handlers. The wholesale account, when set, takes precedence over the
 * retail account for the name, the customer type and the id used in every database lookup.
 */
package com.solvitor.smoke.creditCardProcessing.main.gui.creditCardOnFile;

import static com.solvitor.smoke.creditCardProcessing.main.Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
import static com.solvitor.smoke.creditCardProcessing.main.Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog whose two panels use the same handlers and differ only in the credit card account id they
 * pass and the component fields they update.
 */
public class DialogAccountCreditCardsOnFile extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 1852943172201296167L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Either account may be null; when both are set, the wholesale account wins in load(),
	 * getSolvitorBAEId() and getCustomerType().
	 */
	private HBAccount account = null;
	private WholesaleAccount wholesaleAccount = null;

	private HBPanel contentPanel = new HBPanel(new Object());

	private HBLabel lblAccountName = new HBLabel("Account Name");
	private HBButton btnCreateAccount = new HBButton("Create<br>Processor Account");
	private HBButton btnDeleteAccount = new HBButton("Delete<br>Processor Account");
	/**
	 * These placeholder texts stay on screen when load() finds no database row or no customer key
	 * for the panel.
	 */
	private HBLabel lblPaymentsOnFile = new HBLabel("Unknown");
	private HBLabel lblBillingSchedule = new HBLabel("None");
	private HBLabel lblProcessorCustomerId = new HBLabel("Unknown");
	private HBButton btnViewEditBillingSchedules = new HBButton("View & Edit<br>Billing Schedules");
	private HBButton btnViewEditPayments = new HBButton("View & Edit<br>Payment Methods");
	/**
	 * Assigned in setupPanelCardPresent(); panelCNP below is assigned in
	 * setupPanelCardNotPresent().
	 */
	private HBPanel panel;
	private HBButton btnCreateAccountCNP = new HBButton("Create<br>Processor Account");
	private HBButton btnDeleteAccountCNP = new HBButton("Delete<br>Processor Account");
	private HBLabel lblPaymentsOnFileCNP = new HBLabel("Unknown");
	private HBLabel lblBillingScheduleCNP = new HBLabel("None");
	private HBLabel lblProcessorCustomerIdCNP = new HBLabel("Unknown");
	private HBButton btnViewEditBillingSchedulesCNP = new HBButton("View & Edit<br>Billing Schedules");
	private HBButton btnViewEditPaymentsCNP = new HBButton("View & Edit<br>Payment Methods");
	private HBPanel panelCNP;

	/**
	 * Create the dialog.
	 */
	public DialogAccountCreditCardsOnFile(HBUser user, HBAccount account, WholesaleAccount wholesaleAccount) {
		// The order matters: buildGUI() places the components, setupGUI() resets their visibility
		// and enabled state, and load() runs last so that its create/delete swap and enabled
		// view/edit buttons are not overwritten by those defaults.
		super(user);
		this.account = account;
		this.wholesaleAccount = wholesaleAccount;
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI() {
		// Default: create buttons visible, delete buttons hidden, view/edit buttons disabled
		btnCreateAccount.setVisible(true);
		btnCreateAccountCNP.setVisible(true);
		btnDeleteAccount.setVisible(false);
		btnDeleteAccountCNP.setVisible(false);
		btnViewEditPayments.setEnabled(false);
		btnViewEditPaymentsCNP.setEnabled(false);
		btnViewEditBillingSchedules.setEnabled(false);
		btnViewEditBillingSchedulesCNP.setEnabled(false);

		// Hides each create button whose account already has a customer key, so a reset from the
		// defaults above still hides it; buildGUI() also ends with this call, so the database is
		// queried for both accounts twice during construction.
		updateCreateButtons();
	}

	private void updateCreateButtons() {
		updateCreateButton(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, btnCreateAccount);
		updateCreateButton(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, btnCreateAccountCNP);
	}

	/**
	 * The button shows unless a database row exists and holds a non-null customer key: no row
	 * gives visible, a row with a null key gives visible, and a row with a key gives hidden.
	 */
	private void updateCreateButton(Integer creditCardAccountId, HBButton button) {
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		// By default, show the button
		boolean createVisible = true;
		if (ccac != null) {
			// Hide if we have a customer key
			createVisible = (ccac.getCreditCardCustomerKey() == null);
		}

		button.setVisible(createVisible);
	}

	/**
	 * The name shown comes from the wholesale account first, then the account, else "UNKNOWN".
	 * This is the same precedence getSolvitorBAEId and getCustomerType use.
	 */
	private void load() {
		String name = "UNKNOWN";

		if (wholesaleAccount != null) {
			name = wholesaleAccount.toString();
		} else if (account != null) {
			name = account.toString();
		}
		lblAccountName.setText(name);

		// Panel details load off of the CreditCardAccountCustomer from the DB and Processor
		loadPanelDetails(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		loadPanelDetails(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
	}

	/**
	 * Fills one panel, with three outcomes: no row and no connection disables that panel's create
	 * button; a row with a null key changes nothing; a row with a key loads the customer from
	 * Processor and fills the counts.
	 */
	private void loadPanelDetails(Integer creditCardAccountId) {
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		// Check to make sure we have a connection in place
		if (ccac == null) {
			// With no row, only the Processor connection check decides whether the create button
			// stays usable; if it is connected, the row simply does not exist yet and the create
			// button keeps its default state.
			if (!Processor.isConnected(creditCardAccountId, false)) {
				// Log error
				LOGGER.error("No credit card account setup. Credit Card Account Id = " + creditCardAccountId);
				// Disable create buttons
				if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT)) {
					btnCreateAccountCNP.setEnabled(false);
				} else if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
					btnCreateAccount.setEnabled(false);
				}
			} else {
				LOGGER.info("Credit card account found. Credit Card Account Id = " + creditCardAccountId);
			}
		} else {
			// The key may be null if a row was saved before Processor returned a customer; that
			// case falls past the if below and leaves the placeholders.
			String customerKey = ccac.getCreditCardCustomerKey();

			// Components of the panel for this credit card account
			HBLabel labelPaymentsOnFile = null;
			HBLabel labelBillingSchedule = null;
			HBButton buttonViewEditPayments = null;
			HBButton buttonSetupBillingSchedule = null;
			HBButton buttonCreateAccount = null;
			HBLabel labelProcessorCustomerId = null;
			HBButton buttonDeleteAccount = null;

			// Routes the shared logic below to the card-present or card-not-present component
			// fields, so one code path serves both panels.
			if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
				labelPaymentsOnFile = lblPaymentsOnFile;
				buttonViewEditPayments = btnViewEditPayments;
				labelBillingSchedule = lblBillingSchedule;
				buttonSetupBillingSchedule = btnViewEditBillingSchedules;
				buttonCreateAccount = btnCreateAccount;
				labelProcessorCustomerId = lblProcessorCustomerId;
				buttonDeleteAccount = btnDeleteAccount;
			} else if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT)) {
				labelPaymentsOnFile = lblPaymentsOnFileCNP;
				buttonViewEditPayments = btnViewEditPaymentsCNP;
				labelBillingSchedule = lblBillingScheduleCNP;
				buttonSetupBillingSchedule = btnViewEditBillingSchedulesCNP;
				buttonCreateAccount = btnCreateAccountCNP;
				labelProcessorCustomerId = lblProcessorCustomerIdCNP;
				buttonDeleteAccount = btnDeleteAccountCNP;
			}

			// A null key skips all Processor calls, so the labels keep "Unknown" and "None" and
			// the view/edit buttons stay disabled from setupGUI().
			if (customerKey != null) {
				try {
					CCPCustomer customer = Processor.customerGet(creditCardAccountId, customerKey);
					// A missing customer for a known key becomes an ExceptionSmokeBasic so that
					// the outer catch handles it the same way as a failure thrown by customerGet
					// itself.
					if (customer == null) {
						throw new ExceptionSmokeBasic(
								"This account has a Processor Customer Key assigned, but it can't be found on Processor.<br><br>Processor Customer Key: "
										+ customerKey + "<br><br>Contact Support! ERR: CCP-C-3421");
					}

					// The inner catch takes any exception from the payment method or billing
					// schedule calls; it only shows the message, so the panel keeps whatever
					// labels were already set and the key is not cleared.
					try {
						LOGGER.info("Retrieving customer payment methods...");
						List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(creditCardAccountId, customerKey);
						LOGGER.info("Customer " + customerKey + " has " + paymentMethods.size() + " payment methods");
						// The label shows the count, for example "3" for three payment methods,
						// and "0" for an empty list.
						labelPaymentsOnFile.setText(String.valueOf(paymentMethods.size()));
						buttonViewEditPayments.setEnabled(true);

						LOGGER.info("Loading Billing Schedule for Customer Key " + customerKey);
						List<CCPBillingSchedule> billingSchedules = Processor.billingScheduleGet(creditCardAccountId, customerKey);

						// A null list from billingScheduleGet shows "None", while an empty list
						// shows "0".
						if (billingSchedules != null) {
							labelBillingSchedule.setFontSize(35);
							labelBillingSchedule.setText(String.valueOf(billingSchedules.size()));
						} else {
							labelBillingSchedule.setFontSize(35);
							labelBillingSchedule.setText("None");
						}
						buttonSetupBillingSchedule.setEnabled(true);

						// The create/delete swap happens only after the customer, payment methods
						// and schedules have all loaded without an exception.
						buttonCreateAccount.setVisible(false);
						buttonDeleteAccount.setVisible(true);
						labelProcessorCustomerId.setObjectInLabel(customer, true);

					} catch (Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage());
					}

				} catch (ExceptionSmokeBasic e) {
					// Reached when the customer lookup fails or returns null: the key is cleared
					// on this in-memory record only, since nothing here saves it, and the panel's
					// three value labels read "ERROR".
					JOptionPane.showMessageDialog(this, e.getMessage());
					if (ccac != null) {
						ccac.setCreditCardCustomerKey(null);

						labelPaymentsOnFile.setText("ERROR");
						labelBillingSchedule.setText("ERROR");
						labelProcessorCustomerId.setText("ERROR");
					}
				}

			}
		}
	}

	/**
	 * The null layout on the content pane means every component must get explicit bounds, and the
	 * panels use null layouts as well.
	 */
	private void buildGUI() {
		setTitle("Processor Account Details");
		// The 879-pixel height fits the card-present panel at y 96 and the card-not-present panel
		// at y 422, each 315 high, with the close button at y 759.
		setBounds(100, 100, 1015, 879);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 53));
		btnClose.setBounds(24, 759, 961, 65);
		contentPanel.add(btnClose);

		lblAccountName.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccountName.setFont(new Font("Tahoma", Font.PLAIN, 35));
		lblAccountName.setFontSize(55);
		lblAccountName.setBounds(24, 19, 832, 65);
		contentPanel.add(lblAccountName);

		setupPanelCardPresent();

		setupPanelCardNotPresent();

		// Runs before setupGUI() and load(); setupGUI() repeats it after resetting the defaults.
		updateCreateButtons();
	}

	/**
	 * Builds the card-present panel; each listener here passes CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT
	 * so the shared handlers act on that account's row.
	 */
	private void setupPanelCardPresent() {
		panel = new HBPanel("Card Present Account");
		panel.setBounds(23, 96, 962, 315);
		contentPanel.add(panel);
		panel.setLayout(null);

		// Create Account Button
		btnCreateAccount.setBounds(628, 32, 186, 53);
		panel.add(btnCreateAccount);

		btnCreateAccount.setBorderWidth(2);
		btnCreateAccount.setFontSize(18);

		btnCreateAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createProcessorAccount(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		// View/Edit Payments
		btnViewEditPayments.setBorderWidth(2);
		btnViewEditPayments.setFontSize(18);
		btnViewEditPayments.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewEditPayments(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		// Processor Customer
		HBLabel lblProcessorCustomerIdLabel = new HBLabel("Processor Customer Key:");
		lblProcessorCustomerIdLabel.setBounds(10, 32, 392, 53);
		panel.add(lblProcessorCustomerIdLabel);
		lblProcessorCustomerIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorCustomerIdLabel.setFontSize(35);

		// This value label is 540 wide, wider than the other value labels, so a full customer key
		// can be shown beside its caption.
		lblProcessorCustomerId.setBounds(412, 32, 540, 53);
		panel.add(lblProcessorCustomerId);
		lblProcessorCustomerId.setFontSize(35);

		// Payments On File
		HBLabel lblPaymentsOnFileLabel = new HBLabel("Payments on File:");
		lblPaymentsOnFileLabel.setBounds(22, 100, 380, 53);
		panel.add(lblPaymentsOnFileLabel);
		lblPaymentsOnFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentsOnFileLabel.setFontSize(35);

		lblPaymentsOnFile.setBounds(412, 100, 157, 53);
		panel.add(lblPaymentsOnFile);
		lblPaymentsOnFile.setFontSize(35);

		// Billing Schedule
		HBLabel lblBillingScheduleLabel = new HBLabel("Billing Schedule:");
		lblBillingScheduleLabel.setBounds(22, 164, 380, 53);
		panel.add(lblBillingScheduleLabel);
		lblBillingScheduleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingScheduleLabel.setFontSize(35);

		lblBillingSchedule.setBounds(412, 164, 157, 53);
		panel.add(lblBillingSchedule);
		lblBillingSchedule.setFontSize(35);

		// Delete Account Button
		btnDeleteAccount.setBounds(22, 228, 171, 65);
		panel.add(btnDeleteAccount);
		btnDeleteAccount.setBorderWidth(2);
		btnDeleteAccount.setFontSize(18);

		btnDeleteAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteProcessorAccount(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		btnViewEditPayments.setBounds(628, 100, 186, 53);
		panel.add(btnViewEditPayments);

		btnViewEditBillingSchedules.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewEditBillingSchedules(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		btnViewEditBillingSchedules.setFontSize(18);
		btnViewEditBillingSchedules.setBorderWidth(2);
		btnViewEditBillingSchedules.setBounds(628, 164, 186, 53);
		panel.add(btnViewEditBillingSchedules);
	}

	/**
	 * Mirrors setupPanelCardPresent() at y 422, with every listener passing
	 * CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT and every component drawn from the CNP fields.
	 */
	private void setupPanelCardNotPresent() {
		panelCNP = new HBPanel("Card Not Present Account");
		panelCNP.setBounds(23, 422, 962, 315);
		contentPanel.add(panelCNP);
		panelCNP.setLayout(null);

		// Create Account Button
		btnCreateAccountCNP.setBounds(628, 32, 186, 53);
		panelCNP.add(btnCreateAccountCNP);

		btnCreateAccountCNP.setBorderWidth(2);
		btnCreateAccountCNP.setFontSize(18);

		btnCreateAccountCNP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createProcessorAccount(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		// View/Edit Payments
		btnViewEditPaymentsCNP.setBorderWidth(2);
		btnViewEditPaymentsCNP.setFontSize(18);
		btnViewEditPaymentsCNP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewEditPayments(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		// Processor Customer
		HBLabel lblProcessorCustomerIdLabelCNP = new HBLabel("Processor Customer Key:");
		lblProcessorCustomerIdLabelCNP.setBounds(10, 32, 392, 53);
		panelCNP.add(lblProcessorCustomerIdLabelCNP);
		lblProcessorCustomerIdLabelCNP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProcessorCustomerIdLabelCNP.setFontSize(35);

		lblProcessorCustomerIdCNP.setBounds(412, 32, 540, 53);
		panelCNP.add(lblProcessorCustomerIdCNP);
		lblProcessorCustomerIdCNP.setFontSize(35);

		// Payments On File
		HBLabel lblPaymentsOnFileLabelCNP = new HBLabel("Payments on File:");
		lblPaymentsOnFileLabelCNP.setBounds(22, 100, 380, 53);
		panelCNP.add(lblPaymentsOnFileLabelCNP);
		lblPaymentsOnFileLabelCNP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentsOnFileLabelCNP.setFontSize(35);

		lblPaymentsOnFileCNP.setBounds(412, 100, 157, 53);
		panelCNP.add(lblPaymentsOnFileCNP);
		lblPaymentsOnFileCNP.setFontSize(35);

		// Billing Schedule
		HBLabel lblBillingScheduleLabelCNP = new HBLabel("Billing Schedule:");
		lblBillingScheduleLabelCNP.setBounds(22, 164, 380, 53);
		panelCNP.add(lblBillingScheduleLabelCNP);
		lblBillingScheduleLabelCNP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingScheduleLabelCNP.setFontSize(35);

		lblBillingScheduleCNP.setBounds(412, 164, 157, 53);
		panelCNP.add(lblBillingScheduleCNP);
		lblBillingScheduleCNP.setFontSize(35);

		// Delete Account Button
		btnDeleteAccountCNP.setBounds(22, 228, 171, 65);
		panelCNP.add(btnDeleteAccountCNP);
		btnDeleteAccountCNP.setBorderWidth(2);
		btnDeleteAccountCNP.setFontSize(18);

		btnDeleteAccountCNP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteProcessorAccount(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		btnViewEditBillingSchedulesCNP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewEditBillingSchedules(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		btnViewEditPaymentsCNP.setBounds(628, 96, 186, 53);
		panelCNP.add(btnViewEditPaymentsCNP);

		btnViewEditBillingSchedulesCNP.setFontSize(18);
		btnViewEditBillingSchedulesCNP.setBorderWidth(2);
		btnViewEditBillingSchedulesCNP.setBounds(628, 164, 186, 53);
		panelCNP.add(btnViewEditBillingSchedulesCNP);
	}

	/**
	 * Looks up the row by customer type, account id and credit card account id; every caller
	 * treats a null result as "no row for this account yet", and each call goes back to the
	 * database instead of caching.
	 */
	private CreditCardAccountCustomer getCreditCardAccountCustomer(Integer creditCardAccountId) {
		CreditCardAccountCustomer ccac = SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(getCustomerType(), getSolvitorBAEId(),
				creditCardAccountId);
		return ccac;
	}

	/**
	 * @return the id of the wholesale account if set, else of the account, else null
	 */
	private Integer getSolvitorBAEId() {
		// Determine type of object
		Integer solvitorBAEId = null;

		if (wholesaleAccount != null) {
			solvitorBAEId = wholesaleAccount.getId();
		} else if (account != null) {
			solvitorBAEId = account.getId();
		}
		return solvitorBAEId;
	}

	/**
	 * @return 1 for a wholesale account, 0 for an account, else null
	 */
	private Integer getCustomerType() {
		// Determine type of object
		Integer customerType = null;

		if (wholesaleAccount != null) {
			customerType = 1;
		} else if (account != null) {
			customerType = 0;
		}
		return customerType;
	}

	protected void deleteProcessorAccount(Integer creditCardAccountId) {
		getCreditCardAccountCustomer(creditCardAccountId);
		JOptionPane.showMessageDialog(this, "Not available yet.");
	}

	/**
	 * Opens the payment methods dialog only when a database row exists for this account, then
	 * reloads both panels after setVisible returns so that the counts reflect any edits.
	 */
	protected void viewEditPayments(Integer creditCardAccountId) {
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		if (ccac != null) {
			DialogPaymentMethods paymentMethodsDialog = new DialogPaymentMethods(user, ccac);
			paymentMethodsDialog.setLocationRelativeTo(this);
			paymentMethodsDialog.setVisible(true);
			load();
		}
	}

	/**
	 * Same flow as viewEditPayments(), but for billing schedules; with no row the click does
	 * nothing and shows no message.
	 */
	protected void viewEditBillingSchedules(Integer creditCardAccountId) {
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		if (ccac != null) {
			DialogBillingSchedules billingSchedulesDialog = new DialogBillingSchedules(user, ccac);
			billingSchedulesDialog.setLocationRelativeTo(this);
			billingSchedulesDialog.setVisible(true);
			load();
		}
	}

	/**
	 * Sends everything to Processor necessary to create a Customer account on
	 * Processor and then updates Customer Key in SMoKE DB
	 */
	protected void createProcessorAccount(Integer creditCardAccountId) {
		String customerKey = null;
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		// With no row yet, a new record is built in memory with a null key, so customerKey stays
		// null and the Processor add below runs.
		if (ccac == null) {
			ccac = createCreditCardAccountCustomer(creditCardAccountId);
			customerKey = ccac.getCreditCardCustomerKey();
		}

		if (customerKey == null) {
			LOGGER.info("Customer Not Found. Adding Customer to Processor.");
			// Processor.customerAdd returns the new customer key, and a null return is treated as
			// failure, which shows the error message in the else branch.
			customerKey = Processor.customerAdd(creditCardAccountId, ccac);
			if (customerKey != null) {
				HBResults results = null;
				// We should have a new customerKey, update
				ccac.setCreditCardCustomerKey(customerKey);

				// Saving the record with its new key counts as successful only when the results
				// carry a non-null id; only then does the panel swap its create and delete
				// buttons.
				results = ccac.updateOrInsert(SmokeUtils.getDB());

				if (results != null && results.getId() != null) {
					// Display Customer Key to user
					if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
						lblProcessorCustomerId.setText(customerKey);
						btnCreateAccount.setVisible(false);
						btnDeleteAccount.setVisible(true);
					} else if (creditCardAccountId.equals(CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT)) {
						lblProcessorCustomerIdCNP.setText(customerKey);
						btnCreateAccountCNP.setVisible(false);
						btnDeleteAccountCNP.setVisible(true);
					}
					// Reloads both panels so that the payment and billing schedule counts come
					// from Processor for the new customer.
					load();
				}
				LOGGER.info("Updating Account with Processor Customer Number.");
			} else {
				JOptionPane.showMessageDialog(this, "Unable to create Processor Customer. Contact Support! ERR WA-531a");
			}
		}
	}

	private CreditCardAccountCustomer createCreditCardAccountCustomer(Integer creditCardAccountId) {
		// Builds an unsaved record using the same wholesale-first customer type and id as the
		// lookups, with the customer key left null until createProcessorAccount() sets it.
		return new CreditCardAccountCustomer(null, getCustomerType(), getSolvitorBAEId(), null, creditCardAccountId);
	}

}
