/*
 * Builds a fixed-size setup window that groups buttons into titled panels, where each button opens
 * a separate configuration dialog for the same user. The constructor lays out and wires every
 * button through buildGUI before it sets the title. Most handlers follow one pattern: build the
 * child dialog with the current user, centre it over this window and show it. A few handlers first
 * check the user with SystemAccess. The store, station, printer and tax handlers reload
 * SMoKEMetaData once the child's setVisible call returns, and the admin-user handler rewrites its
 * own button label with the chosen user.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAccountInformation;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductType;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogNotifications;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStation;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStoreHours;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogBarcodeImportTool;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogHIDLocator;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.user.access.DialogSetupAccessLevels;
import com.solvitor.smoke.pos.gui.dialogs.user.checklist.DialogChecklists;
import com.solvitor.smoke.pos.gui.dialogs.wholesale.DialogWholesaleModuleSettings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Every launcher passes the inherited user field to the dialog it opens, so each child screen acts
 * for the same user this window was built for.
 */
public class DialogSetup extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -5043562585273050568L;

	private HBButton btnClose = new HBButton("Close");
	/**
	 * Buttons and panels held as fields are created when the object is built, and buildGUI only
	 * sizes, places and wires them; buttons needed only inside buildGUI are locals there instead.
	 */
	private final HBButton btnSetStationInformation = new HBButton("Setup Station Information");
	private final HBButton btnSetupTaxInformation = new HBButton("Setup Pricing Stucture<br>& Tax Information");
	private final HBButton btnSetupPrinter = new HBButton("Setup Printer");
	/**
	 * Kept as a field rather than a local because setAdminUser rewrites this button's text after a
	 * user is found or created.
	 */
	private final HBButton btnSetupAdminUser = new HBButton("Setup Admin User");
	private final HBButton btnSetupMailchimp = new HBButton("Setup Mailchimp");
	private final HBButton btnSetupMessageSessions = new HBButton("Setup<br>Store Email");
	private final HBButton btnsetupdailyOpenclosechecklist = new HBButton("Setup Daily<br>Open/Close Checklist");
	private final HBPanel panelStoreInformation = new HBPanel("Store Information", true);
	private final HBPanel panelTransactionInformation = new HBPanel("Transaction Information", true);
	private final HBPanel panelPOSInformation = new HBPanel("POS Information", true);
	private final HBPanel panelCommunicationsInformation = new HBPanel("Communications Information", true);
	private final HBButton btnSetupStoreHours = new HBButton("Setup Store Hours");
	private final HBPanel panelHookahConfiguration = new HBPanel("Hookah Configuration", true);
	private final HBButton btnSetupHookahConfiguration = new HBButton("Setup Hookah Configuration");
	private final HBButton btnLoginButton = new HBButton("Setup Login Button");
	private final HBButton btnSetupReturns = new HBButton("Setup Returns");
	private final HBButton btnSetupHumidors = new HBButton("Setup Controlled<br>Climate Environments");
	private final HBPanel panelEmployeeTasks = new HBPanel("Employee Tasks", true);
	private final HBButton btnSetupNotifications = new HBButton("Setup<br>Notifications");
	private final HBButton btnSetupProductTypes = new HBButton("Setup Product Types");
	private final HBButton btnsetupTextMessagesto = new HBButton("Setup Text Messages<br>To Be Sent From System");

	/**
	 * The layout is built before the title is set. With a null user the window is still laid out
	 * and every button is wired, but setupGUI is skipped, so no system-name title is set.
	 */
	public DialogSetup(HBUser user) {
		super(user);

		buildGUI();

		if (user != null) {
			setupGUI();
		}
	}

	private void setupGUI() {
		// The title is the system name followed by " - Setup", so a system name of "POS" gives
		// "POS - Setup".
		setTitle(SMoKEMetaData.getSystemName() + " - Setup");
	}

	private void buildGUI() {

		// Uses absolute layout throughout: the window is 1900x1000 at (1,1), and every panel and
		// button is placed by explicit pixel bounds, so resizing one element means moving its
		// neighbours by hand.
		setBounds(1, 1, 1900, 1000);

		// A new HBPanel becomes the content pane, and its null layout means each child's setBounds
		// call is the only thing that positions it.
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);
		contentPane.setLayout(null);

		// The panels form four columns 334 px wide at x=12, 356, 700 and 1044, which leaves a 10
		// px gap between columns. The buttons inside are 315 wide at x=10 and are stacked in rows
		// about 71 px apart (24, 95, 166, 237 and so on).
		panelStoreInformation.setBounds(12, 11, 334, 517);
		contentPane.add(panelStoreInformation);
		// The height of 517 fits seven buttons: the last one starts at y=441 and, being 57 high,
		// ends at 498, inside the panel.
		panelStoreInformation.setLayout(null);

		HBButton btnSetStoreInformation = new HBButton("Setup Store Information");
		btnSetStoreInformation.setFontSize(16);
		btnSetStoreInformation.setBounds(10, 24, 315, 60);
		panelStoreInformation.add(btnSetStoreInformation);

		btnSetStationInformation.setFontSize(16);
		btnSetStationInformation.setBounds(10, 95, 315, 60);
		panelStoreInformation.add(btnSetStationInformation);

		btnSetupAdminUser.setFontSize(16);
		btnSetupAdminUser.setBounds(10, 166, 315, 60);
		panelStoreInformation.add(btnSetupAdminUser);

		btnSetupStoreHours.setFontSize(16);
		btnSetupStoreHours.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupStoreHours();
			}
		});
		btnSetupStoreHours.setBounds(10, 237, 315, 57);
		panelStoreInformation.add(btnSetupStoreHours);

		btnSetupHumidors.setFontSize(16);
		btnSetupHumidors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupHumidors();
			}
		});
		btnSetupHumidors.setBounds(10, 305, 315, 57);
		panelStoreInformation.add(btnSetupHumidors);

		HBButton btnSetupAccess = new HBButton("Setup Access");
		btnSetupAccess.setFontSize(16);
		btnSetupAccess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAccess();
			}
		});
		btnSetupAccess.setBounds(10, 373, 315, 57);
		panelStoreInformation.add(btnSetupAccess);

		HBButton btnSetupSharedrive = new HBButton("Setup<br>Share Drive");
		btnSetupSharedrive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupSharedrive();
			}
		});
		btnSetupSharedrive.setFontSize(16);
		btnSetupSharedrive.setBounds(10, 441, 315, 57);
		panelStoreInformation.add(btnSetupSharedrive);

		panelTransactionInformation.setLayout(null);
		// This panel is taller (593) so it fits eight rows; the wholesale button starts at 518 and
		// ends at 578. Its buttons are created in a different order from the one on screen,
		// because only the y values decide placement, putting Transactions at 24 and Product Types
		// at 95 at the top.
		panelTransactionInformation.setBounds(700, 11, 334, 593);
		contentPane.add(panelTransactionInformation);

		HBButton btnSetupAgeVerification = new HBButton("Setup Age Verification");
		btnSetupAgeVerification.setFontSize(16);
		btnSetupAgeVerification.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupAgeVerification();
			}
		});
		btnSetupAgeVerification.setBounds(10, 166, 315, 60);
		panelTransactionInformation.add(btnSetupAgeVerification);

		btnSetupTaxInformation.setFontSize(16);
		btnSetupTaxInformation.setBounds(10, 237, 315, 60);
		panelTransactionInformation.add(btnSetupTaxInformation);

		HBButton btnSetupCreditCards = new HBButton("<html><center>Setup<br>Cash Drawer & Credit Cards</html>");
		btnSetupCreditCards.setFontSize(16);
		btnSetupCreditCards.setBounds(10, 308, 315, 60);
		panelTransactionInformation.add(btnSetupCreditCards);

		btnSetupReturns.setFontSize(16);
		btnSetupReturns.setBounds(10, 379, 315, 60);
		panelTransactionInformation.add(btnSetupReturns);

		HBButton btnSetupGiftCertificates = new HBButton("Setup Gift Cards");
		btnSetupGiftCertificates.setFontSize(16);
		btnSetupGiftCertificates.setBounds(10, 447, 315, 60);
		panelTransactionInformation.add(btnSetupGiftCertificates);

		btnSetupProductTypes.setFontSize(16);
		btnSetupProductTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupProductTypes();
			}
		});
		btnSetupProductTypes.setBounds(10, 95, 315, 60);
		panelTransactionInformation.add(btnSetupProductTypes);

		HBButton btnSetupTransactions = new HBButton("<html><center>Setup<br>Transactions, Tabs, Tips & Items</html>");
		btnSetupTransactions.setFontSize(16);
		btnSetupTransactions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupTransactions();
			}
		});
		btnSetupTransactions.setBounds(10, 24, 315, 60);
		panelTransactionInformation.add(btnSetupTransactions);

		HBButton btnSetupWholesaleModule = new HBButton("Setup Wholesale Module");
		btnSetupWholesaleModule.setFontSize(16);
		btnSetupWholesaleModule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupWholesaleModule();
			}
		});
		btnSetupWholesaleModule.setBounds(10, 518, 315, 60);
		panelTransactionInformation.add(btnSetupWholesaleModule);
		// These listeners are attached after their buttons were added to the panel. Order is
		// irrelevant because every listener is registered before the constructor returns, and so
		// before anything can be clicked.
		btnSetupGiftCertificates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupGiftCertificates();
			}
		});
		btnSetupReturns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupReturns();
			}
		});
		btnSetupCreditCards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupCreditCards();
			}
		});
		btnSetupTaxInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setTaxInformation();
			}
		});

		panelPOSInformation.setLayout(null);
		// A height of 308 fits the rows at 24, 166 and 237; no button here uses the 95 row, so one
		// can be placed there without moving the others.
		panelPOSInformation.setBounds(356, 11, 334, 308);
		contentPane.add(panelPOSInformation);

		btnSetupPrinter.setFontSize(16);
		btnSetupPrinter.setBounds(10, 24, 315, 60);
		panelPOSInformation.add(btnSetupPrinter);

		btnLoginButton.setFontSize(16);
		btnLoginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupLoginButton();
			}
		});
		btnLoginButton.setBounds(10, 166, 315, 60);
		panelPOSInformation.add(btnLoginButton);

		HBButton btnsetupLogging = new HBButton("<html><center>Setup Logging</html>");
		btnsetupLogging.setFontSize(16);
		btnsetupLogging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupLogging();
			}
		});
		btnsetupLogging.setBounds(10, 237, 315, 60);
		panelPOSInformation.add(btnsetupLogging);

		panelCommunicationsInformation.setLayout(null);
		// A height of 380 fits five rows; the panic-contacts button at 308 ends at 368.
		panelCommunicationsInformation.setBounds(1044, 11, 334, 380);
		contentPane.add(panelCommunicationsInformation);

		btnSetupMailchimp.setFontSize(16);
		btnSetupMailchimp.setBounds(10, 24, 315, 60);
		panelCommunicationsInformation.add(btnSetupMailchimp);

		btnSetupMessageSessions.setFontSize(16);
		btnSetupMessageSessions.setBounds(10, 95, 315, 60);
		panelCommunicationsInformation.add(btnSetupMessageSessions);

		btnsetupTextMessagesto.setFontSize(16);
		btnsetupTextMessagesto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupMessageTypes();
			}
		});
		btnsetupTextMessagesto.setBounds(10, 166, 315, 60);
		panelCommunicationsInformation.add(btnsetupTextMessagesto);

		HBButton btnSetupPurchaseOrderEmails = new HBButton("<html><center>Setup Store Emails<br>For Purchase Orders</html>");
		btnSetupPurchaseOrderEmails.setFontSize(16);
		btnSetupPurchaseOrderEmails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupEmailsForPurchaseOrders();
			}
		});
		btnSetupPurchaseOrderEmails.setBounds(10, 237, 315, 60);
		panelCommunicationsInformation.add(btnSetupPurchaseOrderEmails);
		
		HBButton btnSetupPanicAlertContacts = new HBButton("<html><center>Setup<br>Panic Alert Contacts</html>");
		btnSetupPanicAlertContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupPanicAlertContacts();
			}
		});
		btnSetupPanicAlertContacts.setFontSize(16);
		btnSetupPanicAlertContacts.setBounds(10, 308, 315, 60);
		panelCommunicationsInformation.add(btnSetupPanicAlertContacts);

		// The close button spans almost the full width, from x=23 to x=1868, along the bottom
		// edge.
		btnClose.setBounds(23, 887, 1845, 60);
		contentPane.add(btnClose);
		// Gets an explicit 28-point Tahoma font through setFont instead of setFontSize, which
		// makes it larger than the 16-point buttons elsewhere.
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));

		panelHookahConfiguration.setLayout(null);
		// The single-button panels are 96 high and stack under the communications column: hookah
		// at 459 and updater settings at 563, with no overlap (459+96=555).
		panelHookahConfiguration.setBounds(1044, 459, 334, 96);
		contentPane.add(panelHookahConfiguration);

		btnSetupHookahConfiguration.setFontSize(16);
		btnSetupHookahConfiguration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupHookahConfiguration();
			}
		});
		btnSetupHookahConfiguration.setBounds(10, 25, 315, 60);
		panelHookahConfiguration.add(btnSetupHookahConfiguration);

		panelEmployeeTasks.setLayout(null);
		panelEmployeeTasks.setBounds(356, 330, 334, 158);
		contentPane.add(panelEmployeeTasks);

		btnsetupdailyOpenclosechecklist.setFontSize(16);
		btnsetupdailyOpenclosechecklist.setBounds(10, 22, 315, 57);
		panelEmployeeTasks.add(btnsetupdailyOpenclosechecklist);

		btnSetupNotifications.setFontSize(16);
		btnSetupNotifications.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupNotifications();
			}
		});
		btnSetupNotifications.setBounds(10, 90, 315, 57);
		panelEmployeeTasks.add(btnSetupNotifications);

		HBPanel panelSetupReceipts = new HBPanel("Setup Receipts", true);
		panelSetupReceipts.setLayout(null);
		// Sits under the store column, whose panel ends at 11+517=528, and holds one 60-high
		// button at y=25.
		panelSetupReceipts.setBounds(12, 570, 334, 96);
		contentPane.add(panelSetupReceipts);

		HBButton btnSetupReceipts = new HBButton("Setup Receipts");
		btnSetupReceipts.setFontSize(16);
		btnSetupReceipts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupReceipts();
			}
		});
		btnSetupReceipts.setBounds(10, 25, 315, 60);
		panelSetupReceipts.add(btnSetupReceipts);

		HBPanel panelSetupUpdaterSettings = new HBPanel("Setup Updater Settings", true);
		panelSetupUpdaterSettings.setLayout(null);
		panelSetupUpdaterSettings.setBounds(1044, 563, 334, 96);
		contentPane.add(panelSetupUpdaterSettings);

		HBButton btnSetupUpdaterSettings = new HBButton("Setup Updater Settings");
		btnSetupUpdaterSettings.setFontSize(16);
		btnSetupUpdaterSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupUpdaterSettings();
			}
		});
		btnSetupUpdaterSettings.setBounds(10, 25, 315, 60);
		panelSetupUpdaterSettings.add(btnSetupUpdaterSettings);

		HBButton btnBarcodeImportTool = new HBButton("Barcode Import Tool");
		btnBarcodeImportTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				barcodeImportTool();
			}
		});
		btnBarcodeImportTool.setFontSize(16);
		// Placed directly on the content pane at x=1553, outside any panel; its right edge
		// (1553+315=1868) lines up with the right end of the close button.
		btnBarcodeImportTool.setBounds(1553, 25, 315, 60);
		contentPane.add(btnBarcodeImportTool);

		HBButton btnSetupHIDDevices = new HBButton("Setup HID Devices");
		btnSetupHIDDevices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupHIDDevices();
			}
		});
		btnSetupHIDDevices.setFontSize(16);
		// Also sits outside any panel, at the bottom left; it ends at 816+60=876, just above the
		// close button at 887.
		btnSetupHIDDevices.setBounds(23, 816, 315, 60);
		contentPane.add(btnSetupHIDDevices);

		HBPanel panelImportTools = new HBPanel("Import Tools", true);
		panelImportTools.setLayout(null);
		// Placed under the employee-tasks panel, which ends at 330+158=488, so the two do not
		// overlap.
		panelImportTools.setBounds(356, 499, 334, 167);
		contentPane.add(panelImportTools);

		HBButton btnImportContacts = new HBButton("Import Contacts");
		btnImportContacts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				importContacts();
			}
		});
		btnImportContacts.setFontSize(16);
		btnImportContacts.setBounds(10, 25, 315, 60);
		panelImportTools.add(btnImportContacts);

		HBButton btnImportGiftCards = new HBButton("Import Gift Cards");
		btnImportGiftCards.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importGiftCards();
			}
		});
		btnImportGiftCards.setFontSize(16);
		btnImportGiftCards.setBounds(10, 96, 315, 60);
		panelImportTools.add(btnImportGiftCards);
		// The listeners for the field buttons declared at the top are wired here as a batch; each
		// one only forwards to its handler method below.
		btnsetupdailyOpenclosechecklist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				openCloseChecklist();
			}
		});
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnSetupMessageSessions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setupMessageSessions();
			}
		});
		btnSetupMailchimp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupMailchimp();
			}
		});
		btnSetupPrinter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupPrinter();
			}
		});
		btnSetupAdminUser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAdminUser();
			}
		});
		btnSetStationInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setStationInformation();
			}
		});
		btnSetStoreInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStoreInformation();
			}
		});
	}

	/**
	 * Shares the launcher pattern used throughout: a child dialog is built for the current user,
	 * centred on this window and shown. Nothing is read back from it afterwards, and no access
	 * check is made here.
	 */
	protected void setupPanicAlertContacts() {
		DialogSetupPanicContacts d = new DialogSetupPanicContacts(user);
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void importContacts() {
		DialogContactImporter d = new DialogContactImporter(user);
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void importGiftCards() {
		DialogImportGiftCards d = new DialogImportGiftCards(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupHIDDevices() {
		DialogHIDLocator d = new DialogHIDLocator(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void barcodeImportTool() {
		DialogBarcodeImportTool d = new DialogBarcodeImportTool(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupSharedrive() {
		DialogSetupShareDrive d = new DialogSetupShareDrive(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupWholesaleModule() {
		DialogWholesaleModuleSettings d = new DialogWholesaleModuleSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupEmailsForPurchaseOrders() {
		DialogExternalEmailManagement d = new DialogExternalEmailManagement(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupUpdaterSettings() {
		DialogSetupUpdater d = new DialogSetupUpdater(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupReceipts() {
		DialogSetupReceipt d = new DialogSetupReceipt(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupTransactions() {
		DialogSetupTransactions d = new DialogSetupTransactions(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupAccess() {
		DialogSetupAccessLevels d = new DialogSetupAccessLevels(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupMessageTypes() {
		// The refusal message appears only when both checks fail; the user passes if they are
		// either an admin or a dev. The tax screen makes the same decision with the single
		// userIsAdminOrDev call.
		if (!SystemAccess.userIsAdminUser(user) && !SystemAccess.userIsDev(user)) {
			JOptionPane.showMessageDialog(this, "Only the Admin User can access these functions.");
		} else {
			DialogSetupMessageTypes d = new DialogSetupMessageTypes(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void setupMessageSessions() {
		// Delegates the whole task to a shared helper, handing it this dialog and the user; no
		// access check is made in this class.
		MiscFunctions.setupMessageSessions(this, user);
	}

	protected void setupLogging() {
		DialogSetupLogging d = new DialogSetupLogging(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupProductTypes() {
		DialogProductType d = new DialogProductType(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupNotifications() {
		DialogNotifications d = new DialogNotifications(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupHumidors() {
		DialogSetupHumidor d = new DialogSetupHumidor(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupAgeVerification() {
		DialogSetupAgeVerification d = new DialogSetupAgeVerification(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupGiftCertificates() {
		DialogSetupGiftCertificates d = new DialogSetupGiftCertificates(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupReturns() {
		DialogSetupReturns d = new DialogSetupReturns(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupLoginButton() {
		// Setting up the login button is handled by the colours dialog.
		DialogSetupColors d = new DialogSetupColors(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupHookahConfiguration() {
		DialogSetupHookahBackend d = new DialogSetupHookahBackend(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupStoreHours() {
		DialogSetupStoreHours d = new DialogSetupStoreHours(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void openCloseChecklist() {
		DialogChecklists d = new DialogChecklists(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupCreditCards() {
		DialogSetupCashDrawerAndCreditCardAndReceipts d = new DialogSetupCashDrawerAndCreditCardAndReceipts(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void setupMailchimp() {
		// Follows the plain launcher pattern; unlike the printer and store handlers, it reloads no
		// metadata afterwards.
		DialogSetupMailChimpLists d = new DialogSetupMailChimpLists(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

	}

	/**
	 * Only dev users get past the guard, so admin users are refused here, unlike on the
	 * message-type and tax screens. The method then either finds an existing account or creates a
	 * new user, and shows the result in the button label.
	 */
	protected void setAdminUser() {
		if (!SystemAccess.userIsDev(user)) {
			JOptionPane.showMessageDialog(this, "Only Support can access these functions.");
		} else {

			String userStringVersionOfId = null;
			String userString = null;
			// Any answer other than Yes, including closing the prompt, skips the search and goes
			// straight to the new-account path.
			int confirmResult = JOptionPane.showConfirmDialog(this, "Find an existing user?", "Existing user?",
					JOptionPane.YES_NO_OPTION);
			if (confirmResult == JOptionPane.YES_OPTION) {
				HBAccount account = MiscFunctions.accountFinderSelect(user);
				if (account != null) {
					// The id and the display string are set together. For an account with id 42
					// the string becomes "[42] " followed by the first and last names.
					userStringVersionOfId = account.getAccountId();
					userString = "[" + userStringVersionOfId + "] " + account.getFirstName() + " "
							+ account.getLastName();
				}
			}
			// This path is reached both when Yes was not chosen and when the search returned no
			// account, so cancelling the search does not end the flow but opens the new-account
			// screen instead.
			if (userStringVersionOfId == null) {
				// No existing user chosen: support enters a new account, and the screen saves the
				// new user made from it (its access level is set there)
				DialogAccountInformation accountDialog = new DialogAccountInformation(user, null, true);
				accountDialog.setLocationRelativeTo(this);
				accountDialog.setVisible(true);
				HBUser dialogUser = accountDialog.getUserForAccount();
				// The screen saves the new user as it opens (so it has a database id) and hands
				// back none when cancelled, which leaves the label unchanged.
				if (dialogUser != null && dialogUser.getId() != null) {
					// The user's employee id is its account's id, which the existing-account path
					// shows.
					userStringVersionOfId = dialogUser.getEmpId();
					// Uses the same "[id] first last" shape as the existing-account path, so the
					// label looks the same whichever path supplied the user.
					userString = "[" + userStringVersionOfId + "] " + dialogUser.getFirstName() + " "
							+ dialogUser.getLastName();
				}
			}

			// The label changes only when one of the two paths produced an id. Because userString
			// is always assigned together with the id, it is non-null here. With id 42 the text
			// becomes two centred lines: "Setup Admin User" and "[42] first last".
			if (userStringVersionOfId != null)
				btnSetupAdminUser.setText("<html><center>Setup Admin User<br>" + userString + "</html>");

		}
	}

	protected void setupPrinter() {
		DialogSetupPrinter d = new DialogSetupPrinter(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The reload always runs once setVisible returns. It reflects the printer dialog's changes
		// only if that dialog is modal and so blocks until it is closed.
		SMoKEMetaData.reload();
	}

	protected void setTaxInformation() {
		// Admins and devs both pass. The metadata reload sits inside the permitted branch, so a
		// refused user triggers no reload.
		if (SystemAccess.userIsAdminOrDev(user)) {
			DialogSetupPricingAndTax d = new DialogSetupPricingAndTax(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			SMoKEMetaData.reload();
		} else {
			JOptionPane.showMessageDialog(this, "Only the Admin Users can update this information.");
		}
	}

	protected void setStationInformation() {
		// Opens on the station that SmokeUtils reports as current.
		DialogSetupStation d = new DialogSetupStation(user, SmokeUtils.getStation());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Station station = d.getStation();
		// Reloads metadata only when the dialog hands back a station; a null result skips the
		// reload.
		if (station != null) {
			SMoKEMetaData.reload();
		}
	}

	protected void setStoreInformation() {
		// The store variable first holds the current store passed into the dialog and is then
		// reused for the dialog's result.
		Store store = SmokeUtils.getStore();
		DialogSetupStore d = new DialogSetupStore(user, store);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		store = d.getStore();
		// A null result from the dialog skips the reload, the same rule used for the station
		// above.
		if (store != null) {
			SMoKEMetaData.reload();
		}
	}
}
