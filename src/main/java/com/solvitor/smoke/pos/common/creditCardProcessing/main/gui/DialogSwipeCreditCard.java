/*
 * Shows a modal, borderless prompt that reads a magnetic-stripe swipe typed in as keystrokes,
 * turns it into a CCPInput and then, depending on the constructor flags, either just stores it,
 * records a payment from processor details entered by hand, or charges it through a progress-bar
 * task. Key releases on the dialog fill a text buffer. Enter runs done(), which parses the buffer
 * with processInput() and passes the result to processCard(). Escape hides the dialog without
 * processing, and F12 opens the manual key-in dialog instead. processCard() fills the cci and
 * payment fields, which callers read through getCreditCardInput() and getPayment() after
 * setVisible(true) returns.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardValidator;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.TaskProcessingCreditCardMagStripeManual;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPManualCreditCardDetails;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogKeyInCreditCard;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPaymentManualCreditCard;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSwipeCreditCard extends SMoKEDialogWithEscape {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2325164132181934812L;
	private final HBPanel mainPanel = new HBPanel(new Object());
	private JTextField inputField;
	private JLabel lblAmount = new JLabel();
	/**
	 * Raw characters collected from key releases; processInput() clears it only when it held at
	 * least one character.
	 */
	private String input = "";
	private JLabel lblCreditCardAccount = new JLabel();
	private JLabel lblError = new JLabel();
	/**
	 * Passed unchanged to the key-in dialog and the processing task; nothing else here reads it.
	 */
	private Integer accountId = null;
	/**
	 * Null makes setupGUI() report that no transaction will be processed. The capture-only
	 * constructor keeps this card-present default.
	 */
	private Integer creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;// using this to decide what accounts, if any, to utilize.
	private double amount = 0;
	/**
	 * Stays null until processCard() builds a payment; Escape and a failed charge leave it as it
	 * was.
	 */
	private PaymentCredit payment = null;
	/**
	 * When true, a full card (not last-four-only) is charged through the processing task, and a
	 * failed manual key-in is offered again. When false, processCard() only stores the input.
	 */
	private boolean sendToProcessor = false;
	private CCPInput cci = null;

	/**
	 * Leaves amount at 0 and sendToProcessor false, so a swipe is only parsed and stored. The
	 * amount label shows a caption instead of a price.
	 */
	public DialogSwipeCreditCard(HBUser user, boolean usingToCaptureOnly) throws ExceptionSaveProblem {
		super(user);
		buildGUI("Capturing Name");
	}

	/**
	 * The fields are assigned before buildGUI() because buildGUI() and setupGUI() read
	 * creditCardAccountId to size the dialog and to name the account.
	 */
	public DialogSwipeCreditCard(Integer creditCardAccountId, double amount, HBUser user, Integer accountId, CCPInput cciPassedIn, boolean sendToProcessor) throws ExceptionSaveProblem {
		super(user);

		this.sendToProcessor = sendToProcessor;
		this.creditCardAccountId = creditCardAccountId;
		this.accountId = accountId;
		this.amount = amount;
		cci = cciPassedIn;

		buildGUI(Constants.CURRENCY.format(amount));
	}

	private void buildGUI(String s) throws ExceptionSaveProblem {
		super.setNoMenuBar();

		// GUI settings and setup
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		setTitle("SWIPE CREDIT CARD");
		setModal(true);
		setBounds(100, 100, 1266, 567);
		// The sandbox warning panel starts at y=382. The 363-pixel height used when the processor
		// reports a connection clips it off, so only the 567-pixel height shows the warning.
		if (Processor.isConnected(creditCardAccountId, false)) {
			setBounds(100, 100, 1266, 363);
		}

		if (SystemAccess.isSMoKEManayunk()) {
		}

		mainPanel.setLayout(null);
		setContentPane(mainPanel);
		mainPanel.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

		/*
		 * lblAmount
		 */
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setForeground(Color.WHITE);
		lblAmount.setText(s);
		lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmount.setFont(new Font("Tahoma", Font.BOLD, 99));
		lblAmount.setBounds(14, 59, 1242, 134);
		lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		mainPanel.add(lblAmount);

		JPanel panelInfo = new JPanel();
		panelInfo.setBounds(14, 185, 1242, 168);
		mainPanel.add(panelInfo);
		panelInfo.setLayout(null);
		panelInfo.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

		JLabel label = new JLabel("Please swipe credit card...");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.BOLD, 35));
		label.setBounds(0, 0, 1242, 40);
		panelInfo.add(label);

		JLabel lblPlaceMagneticStrip = new JLabel("<html><center>\r\n" + "Place magnetic strip towards the LED.\r\n" + "<br>\r\n" + "Press escape to cancel.\r\n" + "<br>\r\n" + "Press F12 to manually key in card.\r\n"
				+ "</html>");
		lblPlaceMagneticStrip.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlaceMagneticStrip.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblPlaceMagneticStrip.setBounds(0, 81, 1242, 87);
		panelInfo.add(lblPlaceMagneticStrip);

		lblError.setHorizontalAlignment(SwingConstants.CENTER);
		lblError.setForeground(Constants.RED);
		lblError.setFont(new Font("Tahoma", Font.BOLD, 24));
		lblError.setBounds(0, 39, 1242, 40);
		panelInfo.add(lblError);

		JPanel panelSandbox = new JPanel();
		panelSandbox.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		panelSandbox.setBounds(12, 382, 1244, 185);
		mainPanel.add(panelSandbox);
		panelSandbox.setLayout(null);

		JLabel lblSandboxProcessing = new JLabel("<html><center>SANDBOX PROCESSING!\r\n" + "<br>\r\n" + "THIS TRANSACTION WILL APPEAR TO PROCESS,\r\n" + "<br>\r\n"
				+ "BUT WILL NOT PROCESS! SYSTEM IN TEST MODE!\r\n" + "</html>\r\n");
		lblSandboxProcessing.setBounds(0, 0, 1244, 183);
		lblSandboxProcessing.setForeground(Constants.RED);
		lblSandboxProcessing.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblSandboxProcessing.setHorizontalAlignment(SwingConstants.CENTER);
		panelSandbox.add(lblSandboxProcessing);

		/*
		 * lblCreditCardAccount
		 */
		lblCreditCardAccount.setVerticalAlignment(SwingConstants.TOP);
		lblCreditCardAccount.setText("Processing via.................");
		lblCreditCardAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblCreditCardAccount.setForeground(Color.WHITE);
		lblCreditCardAccount.setFont(new Font("Tahoma", Font.BOLD, 36));
		lblCreditCardAccount.setBackground(new Color(0, 128, 128));
		lblCreditCardAccount.setBounds(12, 11, 1242, 51);
		mainPanel.add(lblCreditCardAccount);

		inputField = new JTextField() {
			private static final long serialVersionUID = -1264918371895502218L;

			public void addNotify() {
				super.addNotify();
				requestFocus();
			}
		};

		inputField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
			}
		});
		inputField.setFont(new Font("Tahoma", Font.PLAIN, 30));
		inputField.setHorizontalAlignment(SwingConstants.CENTER);
		inputField.setBounds(12, 13, 971, 33);

		JButton okButton = new JButton("OK");
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.setBounds(389, 59, 120, 73);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);

		// card readers act as keyboards, so the swiped track data is collected key by key
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					done();
				}

				// Shift releases carry no printable character, so they are kept out of the buffer.
				// Every other key, including the reader's track characters, is appended.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					escape();
				} else if (e.getKeyCode() == KeyEvent.VK_F12) {
					manuallyKeyInCard();
				} else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
					// do nothing
				} else {
					setInput(getInput() + e.getKeyChar());
				}

			}
		});

		setupGUI();
	}

	/**
	 * An id that names no known account throws out of the constructor, so the dialog is never
	 * built for it.
	 */
	private void setupGUI() throws ExceptionSaveProblem {
		if (creditCardAccountId == null) {
			lblCreditCardAccount.setText("NOT PROCESSING A TRANSACTION WITH THIS CARD!");
		} else {
			CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
			if (cca == null) {
				throw new ExceptionSaveProblem("CREDIT CARD ACCOUNT NOT FOUND! Contact Support! ERR-CCA1241" + " | [id=" + creditCardAccountId + "]");
			} else {
				lblCreditCardAccount.setText("Processing via " + cca.getName() + "...");
			}
		}
	}

	/**
	 * The key-in dialog's result replaces cci even when it is null, so cancelling there leaves
	 * getCreditCardInput() returning null and hides this dialog.
	 */
	protected void manuallyKeyInCard() {
		boolean success = false;

		DialogKeyInCreditCard d = new DialogKeyInCreditCard(user, creditCardAccountId, cci, amount, accountId);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		cci = d.getCreditCardInformation();
		if (null != cci) {
			setVisible(false);
			success = processCard(cci);
			if (!success && sendToProcessor) {
				JOptionPane.showMessageDialog(this, "<html>Failed, please input expiration date and try again.<br><br>Alternatively, press escape key to cancel.");
				// Recurses until processing succeeds or the key-in dialog is cancelled. Without
				// sendToProcessor a failure ends here with no retry.
				manuallyKeyInCard();
			}
		} else {
			setVisible(false);
		}
	}

	/**
	 * processCard(null) returns false without touching any field, so cci and payment keep whatever
	 * they held before.
	 */
	protected void escape() {
		processCard(null);
		setVisible(false);
	}

	/**
	 * Any exception from parsing, including a declined ID check or a too-short expiry field, keeps
	 * the dialog open and shows its message in lblError so the card can be swiped again.
	 */
	protected void done() {
		try {
			CCPInput cci = processInput();
			setVisible(false);

			processCard(cci);
		} catch (Exception e) {
			lblError.setText(e.getMessage());
		}
	}

	private void setInput(String s) {
		this.input = s;
	}

	private String getInput() {
		return this.input;
	}

	/**
	 * The unfiltered buffer is kept as magStripe, then cleaned and split on carets. For example
	 * "%B<number>^<name>^<YYMM...>" yields three parts: number, name and expiry. Any other part
	 * count throws "Card not read.", and so does an empty buffer.
	 */
	private CCPInput processInput() throws Exception {
		String magStripe = input;
		if (this.input.length() > 0) {
			// Keeps letters, digits, caret, percent and slash. Spaces and other punctuation are
			// dropped, so the name field loses its spaces before the length check.
			input = input.replaceAll("[^a-zA-Z0-9^%//]", "");
			String[] parts = input.split("\\^");

			// clear out buffer
			input = "";

			// If we scanned this card and didn't throw an exception there
			// then parts[1] should be the name.
			if (parts.length == 3) {
				// A name field under 10 characters triggers an ID check; any answer other than Yes
				// aborts with an exception that done() shows in lblError.
				if (parts[1].length() < 10) {// probably fraud.
					int confirmResult = JOptionPane.showConfirmDialog(this, "<html>This card might be fraudulent." + "<br><br>" + "Please check ID and ensure that the name on the card"
							+ " matches the name on their ID." + "<br><br>" + "If it doesn't match, then do not accept as form of payment." + "<br><br>"
							+ "If they don't have an ID, then do not accept." + "<br><br>" + "Does it match?" + "</html>", "CHECK ID!", JOptionPane.YES_NO_OPTION);
					if (confirmResult != JOptionPane.YES_OPTION) {
						throw new Exception("Please get another form of payment.");
					}
				}

				// Only the leading "%B" is removed, so "%B4111111111111111" becomes
				// "4111111111111111" before validation.
				String cardNumber = parts[0].replace("%B", "");
				boolean valid = CreditCardValidator.isValid(cardNumber);
				if (valid) {
					// the track stores the expiration as year then month
					String year = parts[2].substring(0, 2);
					String month = parts[2].substring(2, 4);

					// Passed as month then year, so an expiry part that starts "YYMM" becomes
					// "MMYY". The raw magStripe goes along with it.
					return new CCPInput(creditCardAccountId, parts[1], cardNumber, month + year, magStripe, false);
				}
			} else {
				throw new Exception("Card not read.");
			}
		} else {
			throw new Exception("Card not read.");
		}

		// Reached only when the card number fails CreditCardValidator. done() then hides the
		// dialog, and processCard(null) does nothing.
		return null;
	}

	public CCPInput getCreditCardInput() {
		return cci;
	}

	/**
	 * Stores a non-null input in cci first. It then takes one of two paths. Last-four-only input
	 * always succeeds and records processor details entered by hand. Otherwise, with
	 * sendToProcessor set, the card is charged. With neither, it only stores cci and returns
	 * false.
	 */
	private boolean processCard(CCPInput cci) {
		boolean success = false;
		if (cci != null) {
			this.cci = cci;

			if (cci.isLastFourOnly()) {
				success = true;

				long refNum = 0;
				String authCode = null;
				String tranKey = null;
				String batchKey = null;
				// If this dialog returns no details, the payment is still built with refNum 0 and
				// null keys.
				DialogAddPaymentManualCreditCard d = new DialogAddPaymentManualCreditCard(user, cci.getCreditCardAccountId());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				CCPManualCreditCardDetails mccd = d.getManualCreditCardDetails();
				if (null != mccd) {
					refNum = mccd.getRefNum();
					authCode = mccd.getAuthCode();
					tranKey = mccd.getTranKey();
					batchKey = mccd.getBatchKey();
				}
				// This default uses the dialog's own account id. The branches below replace it for
				// the card-present and card-not-present ids, so any other id keeps this retail
				// payment.
				payment = new PaymentCreditRetail(null, null, user.getId(), amount, 0, null, cci.getLastFour(), tranKey, batchKey, refNum, authCode, cci.getEntryMode(), true, this.creditCardAccountId);

				Integer creditCardAccountId = cci.getCreditCardAccountId();
				if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
					payment = new PaymentCreditRetail(null, null, user.getId(), amount, 0, null, cci.getLastFour(), tranKey, batchKey, refNum, authCode, cci.getEntryMode(), true,
							creditCardAccountId);
				} else if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT)) {
					payment = new PaymentCreditCNP(null, null, user.getId(), amount, 0, null, cci.getLastFour(), tranKey, batchKey, refNum, authCode, cci.getEntryMode(), true,
							creditCardAccountId);
				}
			} else if (sendToProcessor) {

				// The wait cursor is set before the task is built and reset only after the
				// progress dialog's setVisible() returns.
				Utils.setWaitCursor(this);

				// build the processing task
				LOGGER.debug("Credit Card Processor - Building Task");

				TaskProcessingCreditCardMagStripeManual task;
				task = new TaskProcessingCreditCardMagStripeManual(cci, amount, accountId);

				LOGGER.debug("Credit Card Processor - Task Built");

				// launch the task to show progress
				LOGGER.debug("Credit Card Processor - Starting Progress Bar");
				DialogProgressBar progressDialog = new DialogProgressBar(user, task);
				LOGGER.debug("Credit Card Processor - Progress Bar Constructed");

				progressDialog.setLocationRelativeTo(this);
				progressDialog.setVisible(true);
				LOGGER.debug("Credit Card Processor - Progress Bar Done");

				Utils.setDefaultCursor(this);

				// The task's results are read only after the progress dialog closes. A null error
				// means the task supplied a reference number that must parse as a long.
				if (task.getError() == null) {
					Long refNum = Long.parseLong(task.getRefNumber());
					String authCode = task.getAuthCode();
					String tranKey = task.getTranKey();
					String batchKey = task.getBatchKey();

					Integer creditCardAccountId = cci.getCreditCardAccountId();
					// success is set only for the two known account ids. Any other id returns
					// false even though the charge went through, and payment keeps its earlier
					// value.
					if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT)) {
						payment = new PaymentCreditRetail(null, null, user.getId(), amount, 0, null, cci.getLastFour(), tranKey, batchKey, refNum, authCode, cci.getEntryMode(), true,
								cci.getCreditCardAccountId());
						success = true;
					} else if (creditCardAccountId.equals(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT)) {
						payment = new PaymentCreditCNP(null, null, user.getId(), amount, 0, null, cci.getLastFour(), tranKey, batchKey, refNum, authCode, cci.getEntryMode(), true,
								cci.getCreditCardAccountId());
						success = true;
					}

					// Each captured signature is linked to the charge through its reference
					// number. This runs for any account id once the task reports no error.
					for (DigitalSignature signature : cci.getDigitalSignatures()) {
						signature.setReferenceId(refNum);
					}
				} else {
					JOptionPane.showMessageDialog(this, task.getError());
				}
			}
		}
		// False for null input, for a task error, or when nothing was sent to the processor.
		return success;
	}

	public PaymentCredit getPayment() {
		return payment;
	}
}
