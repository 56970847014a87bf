/*
 * Shows, for one retail or wholesale account, whether it has a customer at the card-present and
 * card-not-present payment processors, with counts of stored payment methods and billing schedules
 * for each. The constructor builds both panels, then setupGUI resets the buttons and load queries
 * the local database and the Processor for each account id. Local CreditCardAccountCustomer rows,
 * looked up by customer type and account id, decide whether a panel shows its full-size create
 * button or its details. The create and view buttons each act on one account id, and the view
 * actions and a successful create call load again to refresh both panels.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.creditCardOnFile;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPBillingSchedule;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class DialogAccountCreditCardsOnFile extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 1852943172201296167L;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnCreateAccount = new HBButton("Create<br>RETAIL<br>Processor Account");
	/**
	 * When both accounts are set, wholesaleAccount wins for the displayed name, the customer type
	 * and the id used in every lookup.
	 */
	private HBAccount account = null;
	private WholesaleAccount wholesaleAccount = null;
	private HBLabel lblAccountName = new HBLabel("Account Name");
	private HBButton btnDeleteAccount = new HBButton("Delete<br>Processor Account");
	/**
	 * Detail widgets come in pairs, one per panel; loadPanelDetails picks the set matching the
	 * account id, so a widget added to one panel needs its twin and a branch there.
	 */
	private HBLabel lblPaymentsOnFile = new HBLabel("Unknown");
	private HBLabel lblBillingSchedule = new HBLabel("None");
	private HBLabel lblProcessorCustomerId = new HBLabel("Unknown");
	private HBPanel panel;
	private HBButton btnCreateAccountCNP = new HBButton("Create<br>CARD NOT PRESENT<br>Processor Account");
	private HBButton btnDeleteAccountCNP = new HBButton("Delete<br>Processor Account");
	private HBLabel lblPaymentsOnFileCNP = new HBLabel("Unknown");
	private HBLabel lblBillingScheduleCNP = new HBLabel("None");
	private HBLabel lblProcessorCustomerIdCNP = new HBLabel("Unknown");
	private HBButton btnViewEditBillingSchedules = new HBButton("View & Edit<br>Billing Schedules");
	private HBButton btnViewEditPayments = new HBButton("View & Edit<br>Payment Methods");
	private HBButton btnViewEditPaymentsCNP = new HBButton("View & Edit<br>Payment Methods");
	private HBButton btnViewEditBillingSchedulesCNP = new HBButton("View & Edit<br>Billing Schedules");
	private HBPanel panelCNP;
	private HBLabel lblProcessorCustomerIdLabelCNP = new HBLabel("Processor Customer Key:");
	private HBLabel lblProcessorCustomerIdLabel = new HBLabel("Processor Customer Key:");

	/**
	 * buildGUI always runs, but setupGUI and load run only with a non-null user, so a dialog built
	 * without a user shows the layout with default labels and makes no processor calls.
	 */
	public DialogAccountCreditCardsOnFile(HBUser user, HBAccount account, WholesaleAccount wholesaleAccount)
	{
		super(user);
		this.account = account;
		this.wholesaleAccount = wholesaleAccount;
		buildGUI();
		if (user != null)
		{
			setupGUI();
			load();
		}
	}

	/**
	 * Resets both panels to the no-customer state before load: create buttons shown, delete
	 * hidden, view buttons disabled. updateCreateButtons then hides create where a key already
	 * exists, and loadPanelDetails re-enables what applies.
	 */
	private void setupGUI()
	{
		btnCreateAccount.setVisible(true);
		btnCreateAccountCNP.setVisible(true);

		btnDeleteAccount.setVisible(false);
		btnDeleteAccountCNP.setVisible(false);

		btnViewEditPayments.setEnabled(false);
		btnViewEditPaymentsCNP.setEnabled(false);

		btnViewEditBillingSchedules.setEnabled(false);
		btnViewEditBillingSchedulesCNP.setEnabled(false);

		updateCreateButtons();

		// The processor customer key and its caption are shown only to users SystemAccess treats
		// as developers; the key is still loaded into the label for everyone.
		boolean show = SystemAccess.userIsDev(user);

		lblProcessorCustomerId.setVisible(show);
		lblProcessorCustomerIdCNP.setVisible(show);
		lblProcessorCustomerIdLabel.setVisible(show);
		lblProcessorCustomerIdLabelCNP.setVisible(show);
	}

	private void updateCreateButtons()
	{
		updateCreateButton(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, btnCreateAccount);
		updateCreateButton(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, btnCreateAccountCNP);
	}

	/**
	 * The create button stays visible when no local row exists or the row has no customer key. A
	 * row holding a key for the card-present id, for example, hides btnCreateAccount, and since
	 * that button covers the panel, hiding it exposes the detail widgets beneath.
	 */
	private void updateCreateButton(Integer creditCardAccountId, HBButton button)
	{
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);
		boolean createVisible = true;
		if (ccac != null)
		{
			createVisible = ccac.getCreditCardCustomerKey() == null;
		}
		button.setVisible(createVisible);
	}

	private void load()
	{
		// wholesaleAccount is checked first; with neither account set the label reads UNKNOWN.
		String name = "UNKNOWN";
		if (wholesaleAccount != null)
		{
			name = wholesaleAccount.toString();
		} else if (account != null)
		{
			name = account.toString();
		}
		lblAccountName.setText(name);

		// A null account id constant means that processor isn't configured, so the create button
		// is left visible but disabled instead of being queried.
		if (Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT != null)
		{
			loadPanelDetails(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
		} else
		{
			btnCreateAccount.setVisible(true);
			btnCreateAccount.setEnabled(false);
		}

		if (Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT != null)
		{
			loadPanelDetails(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
		} else
		{
			btnCreateAccountCNP.setVisible(true);
			btnCreateAccountCNP.setEnabled(false);
		}
	}

	/**
	 * Fills one panel from the local row and live processor data. Without a local row it disables
	 * the create button only when the processor reports no connection; otherwise it leaves the
	 * panel as setupGUI set it, so the create button stays usable.
	 */
	private void loadPanelDetails(Integer creditCardAccountId)
	{
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);
		if (ccac == null)
		{
			if (creditCardAccountId != null && !Processor.isConnected(creditCardAccountId, false))
			{
				LOGGER.error("No credit card account setup. Credit Card Account Id = " + creditCardAccountId);

				if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT))
				{
					btnCreateAccountCNP.setEnabled(false);
				} else if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT))
				{
					btnCreateAccount.setEnabled(false);
				}
			} else
			{
				LOGGER.info("Credit card account found. Credit Card Account Id = " + creditCardAccountId);
			}
		} else
		{
			String customerKey = ccac.getCreditCardCustomerKey();
			
			HBLabel labelPaymentsOnFile = null;
			HBLabel labelBillingSchedule = null;
			HBButton buttonViewEditPayments = null;
			HBButton buttonSetupBillingSchedule = null;
			HBButton buttonCreateAccount = null;
			HBLabel labelProcessorCustomerId = null;
			HBButton buttonDeleteAccount = null;
			
			// The id is matched against both constants to pick the panel's widget set; load passes
			// only one of those two ids.
			if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT))
			{
				labelPaymentsOnFile = lblPaymentsOnFile;
				buttonViewEditPayments = btnViewEditPayments;
				labelBillingSchedule = lblBillingSchedule;
				buttonSetupBillingSchedule = btnViewEditBillingSchedules;
				buttonCreateAccount = btnCreateAccount;
				labelProcessorCustomerId = lblProcessorCustomerId;
				buttonDeleteAccount = btnDeleteAccount;
			} else if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT))
			{
				labelPaymentsOnFile = lblPaymentsOnFileCNP;
				buttonViewEditPayments = btnViewEditPaymentsCNP;
				labelBillingSchedule = lblBillingScheduleCNP;
				buttonSetupBillingSchedule = btnViewEditBillingSchedulesCNP;
				buttonCreateAccount = btnCreateAccountCNP;
				labelProcessorCustomerId = lblProcessorCustomerIdCNP;
				buttonDeleteAccount = btnDeleteAccountCNP;
			}

			// A row without a key means no processor customer yet: nothing is fetched and the
			// labels keep their default text.
			if (customerKey != null)
			{
				try
				{
					CCPCustomer customer = Processor.customerGet(creditCardAccountId, customerKey);
					// A missing remote customer becomes ExceptionSmokeBasic so it reaches the
					// outer handler, which unlinks the stale key; the throw sits outside the inner
					// try so the generic handler there can't swallow it.
					if (customer == null)
					{
						throw new ExceptionSmokeBasic("This account has a Processor Customer Key assigned, but it can't be found on Processor." +
								"<br><br>Processor Customer Key: " + customerKey +
								"<br><br>Contact Support! " +
								"ERR: CCP-C-3421");
					}

					// Failures while loading payment methods or schedules are caught here and only
					// reported, so the local row and its key are kept, and widgets updated before
					// the failure keep their new state.
					try
					{
						LOGGER.info("Retrieving customer payment methods...");

						List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(creditCardAccountId, customerKey);

						LOGGER.info("Customer " + customerKey + " has " + paymentMethods.size() + " payment methods");

						labelPaymentsOnFile.setText(String.valueOf(paymentMethods.size()));
						buttonViewEditPayments.setEnabled(true);

						// Billing Schedule
						LOGGER.info("Loading Billing Schedule for Customer Key " + customerKey);
						List<CCPBillingSchedule> billingSchedules = Processor.billingScheduleGet(creditCardAccountId, customerKey);

						// A null list shows None while a list shows its size, so an empty list
						// reads 0 and two schedules read 2.
						if (billingSchedules != null)
						{
							labelBillingSchedule.setFontSize(35);
							labelBillingSchedule.setText(String.valueOf(billingSchedules.size()));
						} else
						{
							labelBillingSchedule.setFontSize(35);
							labelBillingSchedule.setText("None");
						}
						buttonSetupBillingSchedule.setEnabled(true);

						// Processor Customer ID
						buttonCreateAccount.setVisible(false);
						// Hiding the create button, which spans the panel, uncovers the detail
						// widgets; the delete button appears in its place.
						buttonDeleteAccount.setVisible(true);

						labelProcessorCustomerId.setObjectInLabel(customer, true);
					} catch (Exception e)
					{
						JOptionPane.showMessageDialog(this, e.getMessage());
					}
				} catch (ExceptionSmokeBasic e)
				{
					// Reached when customerGet fails with ExceptionSmokeBasic or returns null. The
					// user sees the message, the key is cleared and the local row deleted, so a
					// later create starts from a new row.
					JOptionPane.showMessageDialog(this, e.getMessage());

					if (ccac != null)
					{
						ccac.setCreditCardCustomerKey(null);
						ccac.delete(SmokeUtils.getDB());

						labelPaymentsOnFile.setText("ERROR");
						labelBillingSchedule.setText("ERROR");
						labelProcessorCustomerId.setText("ERROR");

						// Which create button reappears is chosen from the stored account's retail
						// flag, not from the id passed in.
						CreditCardAccount cca = Processor.getCreditCardAccountById(ccac.getCreditCardAccountId());

						if (cca.isRetailAccount())
						{
							btnCreateAccount.setVisible(true);
						} else
						{
							btnCreateAccountCNP.setVisible(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI()
	{
		// The content pane uses absolute positioning, so every widget below needs explicit bounds;
		// the two account panels sit stacked between the name label and the Close button.
		setTitle("Credit Card Accounts - Payments & Billing Schedules");
		setBounds(100, 100, 907, 663);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		{
			HBButton btnClose = new HBButton("Close");
			btnClose.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					close();
				}
			});

			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 53));
			btnClose.setBounds(24, 537, 843, 65);
			contentPanel.add(btnClose);
		}

		lblAccountName.setHorizontalAlignment(SwingConstants.CENTER);
		lblAccountName.setFont(new Font("Tahoma", Font.PLAIN, 35));
		lblAccountName.setFontSize(55);
		lblAccountName.setBounds(24, 19, 843, 65);
		contentPanel.add(lblAccountName);

		setupPanelCardPresent();
		setupPanelCardNotPresent();

		// This runs even when the constructor got a null user, so the local database is queried
		// for both account ids during construction.
		updateCreateButtons();
	}

	private void setupPanelCardPresent()
	{
		panel = new HBPanel("Card Present Account");
		panel.setBounds(24, 96, 843, 211);
		contentPanel.add(panel);
		panel.setLayout(null);

		btnViewEditPayments.setBorderWidth(2);
		btnViewEditPayments.setFontSize(18);

		// The create button fills almost the whole panel and overlaps the detail labels and
		// buttons; only its visibility decides which of the two views the user sees.
		btnCreateAccount.setBounds(23, 22, 796, 171);
		panel.add(btnCreateAccount);

		HBLabel lblBillingScheduleLabel = new HBLabel("Billing Schedule:");
		lblBillingScheduleLabel.setBounds(27, 90, 380, 53);
		panel.add(lblBillingScheduleLabel);
		lblBillingScheduleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingScheduleLabel.setFontSize(35);
		lblProcessorCustomerIdLabel.setBounds(427, 138, 215, 31);
		panel.add(lblProcessorCustomerIdLabel);
		lblProcessorCustomerIdLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lblProcessorCustomerIdLabel.setFontSize(18);

		HBLabel lblPaymentsOnFileLabel = new HBLabel("Payments on File:");
		lblPaymentsOnFileLabel.setBounds(27, 26, 380, 53);
		panel.add(lblPaymentsOnFileLabel);
		lblPaymentsOnFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentsOnFileLabel.setFontSize(35);
		btnViewEditPayments.setBorderWidth(2);
		btnViewEditPayments.setFontSize(18);
		btnViewEditPayments.setBounds(633, 26, 186, 53);
		panel.add(btnViewEditPayments);
		lblProcessorCustomerId.setBounds(427, 162, 392, 31);
		panel.add(lblProcessorCustomerId);
		lblProcessorCustomerId.setFontSize(25);

		lblBillingSchedule.setBounds(417, 90, 157, 53);
		panel.add(lblBillingSchedule);
		lblBillingSchedule.setFontSize(35);
		lblPaymentsOnFile.setBounds(417, 26, 157, 53);
		panel.add(lblPaymentsOnFile);
		lblPaymentsOnFile.setFontSize(35);

		btnDeleteAccount.setBounds(27, 138, 171, 53);
		panel.add(btnDeleteAccount);
		btnDeleteAccount.setBorderWidth(2);
		btnDeleteAccount.setFontSize(18);
		btnCreateAccount.setBorderWidth(2);
		btnCreateAccount.setFontSize(18);
		// Each button here is wired to the card-present account id; the not-present panel repeats
		// this wiring with the other id.
		btnCreateAccount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createProcessorAccount(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		btnViewEditBillingSchedules.setFontSize(18);
		btnViewEditBillingSchedules.setBorderWidth(2);
		btnViewEditBillingSchedules.setBounds(633, 90, 186, 53);
		panel.add(btnViewEditBillingSchedules);

		btnViewEditBillingSchedules.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				billingSchedulesView(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		btnDeleteAccount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteProcessorAccount(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});

		btnViewEditPayments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				paymentsView(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT);
			}
		});
	}

	private void setupPanelCardNotPresent()
	{
		panelCNP = new HBPanel("Card Not Present Account");
		panelCNP.setBounds(24, 318, 843, 211);
		contentPanel.add(panelCNP);
		panelCNP.setLayout(null);

		btnViewEditPaymentsCNP.setBorderWidth(2);
		btnViewEditPaymentsCNP.setFontSize(18);

		btnCreateAccountCNP.setBounds(23, 22, 796, 171);
		panelCNP.add(btnCreateAccountCNP);
		btnCreateAccountCNP.setBorderWidth(2);
		btnCreateAccountCNP.setFontSize(18);
		btnCreateAccountCNP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createProcessorAccount(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		lblProcessorCustomerIdLabelCNP.setBounds(427, 138, 215, 31);
		panelCNP.add(lblProcessorCustomerIdLabelCNP);
		lblProcessorCustomerIdLabelCNP.setHorizontalAlignment(SwingConstants.LEFT);
		lblProcessorCustomerIdLabelCNP.setFontSize(18);


		lblProcessorCustomerIdCNP.setBounds(427, 162, 392, 31);
		panelCNP.add(lblProcessorCustomerIdCNP);
		lblProcessorCustomerIdCNP.setFontSize(25);

		HBLabel lblPaymentsOnFileLabelCNP = new HBLabel("Payments on File:");
		lblPaymentsOnFileLabelCNP.setBounds(27, 26, 380, 53);
		panelCNP.add(lblPaymentsOnFileLabelCNP);
		lblPaymentsOnFileLabelCNP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentsOnFileLabelCNP.setFontSize(35);

		lblPaymentsOnFileCNP.setBounds(417, 26, 157, 53);
		panelCNP.add(lblPaymentsOnFileCNP);
		lblPaymentsOnFileCNP.setFontSize(35);

		HBLabel lblBillingScheduleLabelCNP = new HBLabel("Billing Schedule:");
		lblBillingScheduleLabelCNP.setBounds(27, 90, 380, 53);
		panelCNP.add(lblBillingScheduleLabelCNP);
		lblBillingScheduleLabelCNP.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBillingScheduleLabelCNP.setFontSize(35);

		lblBillingScheduleCNP.setBounds(417, 90, 157, 53);
		panelCNP.add(lblBillingScheduleCNP);
		lblBillingScheduleCNP.setFontSize(35);

		btnDeleteAccountCNP.setBounds(27, 137, 171, 55);
		panelCNP.add(btnDeleteAccountCNP);
		btnDeleteAccountCNP.setBorderWidth(2);
		btnDeleteAccountCNP.setFontSize(18);
		btnDeleteAccountCNP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteProcessorAccount(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});


		btnViewEditPaymentsCNP.setBounds(633, 22, 186, 53);
		panelCNP.add(btnViewEditPaymentsCNP);
		btnViewEditBillingSchedulesCNP.setFontSize(18);
		btnViewEditBillingSchedulesCNP.setBorderWidth(2);
		
		btnViewEditBillingSchedulesCNP.setBounds(633, 90, 186, 53);
		panelCNP.add(btnViewEditBillingSchedulesCNP);

		btnViewEditPaymentsCNP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				paymentsView(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});

		btnViewEditBillingSchedulesCNP.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				billingSchedulesView(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT);
			}
		});
	}

	/**
	 * Looks up the local link between this account and one processor account by customer type,
	 * account id and processor account id; callers treat a null result as no processor customer.
	 */
	private CreditCardAccountCustomer getCreditCardAccountCustomer(Integer creditCardAccountId)
	{
		return SmokeUtils.getDB().creditCardAccountCustomerGetSpecifically(getCustomerType(), getSolvitorBAEId(), null, creditCardAccountId);
	}

	private Integer getSolvitorBAEId()
	{
		Integer solvitorBAEId = null;
		if (wholesaleAccount != null)
		{
			solvitorBAEId = wholesaleAccount.getId();
		} else if (account != null)
		{
			solvitorBAEId = account.getId();
		}
		return solvitorBAEId;
	}

	/**
	 * Maps the account kind to the stored customer type: 1 for wholesale, 0 for retail, null when
	 * neither account was given, in which case lookups run with a null type and id.
	 */
	private Integer getCustomerType()
	{
		Integer customerType = null;
		if (wholesaleAccount != null)
		{
			// wholesale
			customerType = 1;
		} else if (account != null)
		{
			// retail
			customerType = 0;
		}
		return customerType;
	}

	protected void deleteProcessorAccount(Integer creditCardAccountId)
	{
		getCreditCardAccountCustomer(creditCardAccountId);
		
		JOptionPane.showMessageDialog(this, "Not available yet.");
		
	}

	/**
	 * Does nothing without a local row. The detail dialog gets that row, and load runs after
	 * setVisible returns so the counts reflect any edits.
	 */
	protected void paymentsView(Integer creditCardAccountId)
	{
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);
		if (ccac != null)
		{
			DialogPaymentMethods dialog = new DialogPaymentMethods(user, ccac);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			load();
		}
	}

	/**
	 * Same flow as paymentsView, opening the billing schedule dialog for the row of the given
	 * account id.
	 */
	protected void billingSchedulesView(Integer creditCardAccountId)
	{
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);
		if (ccac != null)
		{
			DialogBillingSchedules dialog = new DialogBillingSchedules(user, ccac);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			load();
		}
	}

	/**
	 * customerKey is read only from a freshly made row, which has none, so when a row already
	 * exists the key stays null as well and Processor.customerAdd runs in both cases.
	 */
	protected void createProcessorAccount(Integer creditCardAccountId)
	{
		String customerKey = null;

		// Does it exist already?
		CreditCardAccountCustomer ccac = getCreditCardAccountCustomer(creditCardAccountId);

		if (ccac == null)
		{
			ccac = createCreditCardAccountCustomer(creditCardAccountId);
			customerKey = ccac.getCreditCardCustomerKey();
		}

		if (customerKey == null)
		{
			LOGGER.info("Customer Not Found. Adding Customer to Processor.");

			// A null return from customerAdd means no processor customer was created and leads to
			// the error message below; nothing is saved in that case.
			customerKey = Processor.customerAdd(creditCardAccountId, ccac);

			if (customerKey != null)
			{
				HBResults results = null;

				// account created
				ccac.setCreditCardCustomerKey(customerKey);
				// The new key is written with updateOrInsert, which also inserts a row made just
				// above; success is judged by the result carrying an id.
				results = ccac.updateOrInsert(SmokeUtils.getDB());

				if (results != null && results.getId() != null)
				{
					// updated account with processor customer key
					if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT))
					{
						lblProcessorCustomerId.setText(customerKey);
						btnCreateAccount.setVisible(false);
						btnDeleteAccount.setVisible(true);
					} else if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT))
					{
						lblProcessorCustomerIdCNP.setText(customerKey);
						btnCreateAccountCNP.setVisible(false);
						btnDeleteAccountCNP.setVisible(true);
					}

					// load then re-reads both panels, filling in the counts for the new customer.
					load();
				}
				LOGGER.info("Updating Account with Processor Customer Number.");
			} else
			{
				JOptionPane.showMessageDialog(this, "Unable to create Processor Customer. Contact Support! ERR WA-531a");
			}
		}
	}

	/**
	 * The row exists only in memory here; it reaches the database in createProcessorAccount once a
	 * processor key has been stored on it.
	 */
	private CreditCardAccountCustomer createCreditCardAccountCustomer(Integer creditCardAccountId)
	{
		return new CreditCardAccountCustomer(null, getCustomerType(), getSolvitorBAEId(), null, creditCardAccountId);
	}

}
