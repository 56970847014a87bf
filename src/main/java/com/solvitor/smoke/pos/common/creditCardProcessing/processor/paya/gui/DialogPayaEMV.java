/*
 * Shows a full-screen style dialog while an EMV card payment runs on a terminal, then hands the
 * outcome back through getResult. The constructor lays out fixed-position Swing components, fills
 * in the amount and device, registers itself with the task and starts it. Progress events and
 * updateDisplay calls refresh the labels on the event thread; once the task reports completion,
 * process stores the response and either hides the dialog on approval or switches to an error view
 * with a Close button. After completion the user may instead key the card manually or link an
 * existing transaction, which also store a response and hide the dialog.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.TaskProcessingCreditCardMagStripeManual;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.TaskPayaProcessEMV;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.ProgressBarInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Listens to the task's property changes for progress and is handed to the task through
 * setInterface, so the task can reach updateDisplay, setComplete and getPercentComplete.
 */
public class DialogPayaEMV extends SMoKEDialog implements PropertyChangeListener, ProgressBarInterface {

	private static final long serialVersionUID = -8111521263253666711L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The response the caller reads after the dialog is hidden; process, the manual path and the
	 * link path assign it, and close resets it to null.
	 */
	private EMVPaymentRequestStatusResponse result = null;

	private HBPanel contentPane = new HBPanel(new Object());

	private JProgressBar progressBar;

	private TaskPayaProcessEMV task;
	private HBLabel lblStatusMajor = new HBLabel();
	private HBLabel lblStatusMinor = new HBLabel();
	/**
	 * Static, so one flag is shared by every instance of this dialog; start resets it, while
	 * setComplete and a progress of 100 set it, and it decides whether the manual and link buttons
	 * may run.
	 */
	private static boolean isComplete = false;

	private HBLabel lblAmount = new HBLabel();
	private final HBLabel lblPleaseInsert = new HBLabel();
	private final HBLabel lblF12 = new HBLabel(
			"<html><center>Press CANCEL on device to cancel.</html>");

	private HBButton btnLinkExistingTransaction = new HBButton(
			"Find & Link<br>Existing<br>Transaction");
	private HBButton btnManual = new HBButton("Manual");
	private HBButton btnClose = new HBButton("Close"); // this button will start
														// invisible, and only
														// show when something
														// is wrong, and we need
														// to allow the user to
														// close the dialog.
	private JLabel lblSandbox = new JLabel("<html><center>SANDBOX PROCESSING!"
			+ "<br>THIS TRANSACTION WILL PROCESS!!!!" + "<br>BUT YOU ARE ON A DEV COMPUTER. BE CAREFUL!</html>");

	/**
	 * Order matters: the task must be assigned before buildGUI because buildGUI calls
	 * updateDisplay, setup needs the progress bar that buildGUI creates, and start comes last so
	 * events only arrive once the components exist.
	 */
	public DialogPayaEMV(HBUser user, TaskPayaProcessEMV task) {
		super(user);
		this.task = task;
		buildGUI();
		setup();
		start();
	}

	private void setup() {
		btnManual.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnManual.setForeground(Color.WHITE);

		btnLinkExistingTransaction.setFontSize(19);
		btnLinkExistingTransaction.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnLinkExistingTransaction.setForeground(Color.WHITE);

		btnClose.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnClose.setForeground(Color.WHITE);

		// Gives the task this dialog as its ProgressBarInterface.
		this.task.setInterface(this);

		lblAmount.setText(Constants.CURRENCY.format(task.getAmount()));
		lblPleaseInsert.setText("Please insert credit card chip into " +
				task.getCreditCardDevice().getName());
		progressBar.setString(task.getCreditCardDevice().getName());

		// Stays false when no account matches the device's account id, so the sandbox warning is
		// shown in that case as well as for a non-live account.
		boolean live = false;
		CreditCardAccount cca = Processor.getCreditCardAccountById(task.getCreditCardDevice().getCreditCardAccountId());
		if (cca != null) {
			live = cca.isLive();
		}
		this.lblSandbox.setVisible(!live);
	}

	private void buildGUI() {
		super.setNoMenuBar();
		setType(Window.Type.UTILITY);
		setUndecorated(true);

		setBounds(100, 100, 1152, 583);
		setContentPane(contentPane);

		// A null layout means every component is placed only by its setBounds coordinates; moving
		// or resizing one requires adjusting the others by hand.
		contentPane.setLayout(null);
		contentPane.setBounds(0, 0, 1340, 279);
		contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

		// manually process card button near top right
		{
			btnManual.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					processManuallyKeyInCard();
				}
			});
			btnManual.setBounds(1009, 23, 120, 40);
			contentPane.add(btnManual);
		}

		// center progress bar
		{
			progressBar = new JProgressBar(0, 100); // 0 to 100 progress bar
			progressBar.setStringPainted(true);
			progressBar.setBorder(new LineBorder(Color.WHITE, 4));
			progressBar.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			progressBar.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			progressBar.setFont(new Font("Tahoma", Font.BOLD, 46));
			progressBar.setBounds(22, 477, 1107, 82);
			contentPane.add(progressBar);
		}

		// large text about what is currently happening
		{
			lblStatusMajor.setBounds(22, 198, 1107, 140);
			contentPane.add(lblStatusMajor);
			lblStatusMajor.setHorizontalAlignment(SwingConstants.CENTER);
			lblStatusMajor.setFontSize(46);
			lblStatusMajor.setFontBold();
		}

		// smaller text with additional detail
		{
			lblStatusMinor.setBounds(22, 349, 1107, 40);
			contentPane.add(lblStatusMinor);
			lblStatusMinor.setHorizontalAlignment(SwingConstants.CENTER);
			lblStatusMinor.setFontSize(23);
			lblStatusMinor.setFontBold();

			// The task is already assigned here, so the labels show its current descriptions; off
			// the event thread the refresh is queued instead of run.
			updateDisplay();
		}
		lblPleaseInsert.setHorizontalAlignment(SwingConstants.CENTER);
		lblPleaseInsert.setFontSize(35);
		lblPleaseInsert.setBounds(22, 147, 1107, 40);
		lblPleaseInsert.setFontColor(Color.BLACK);

		contentPane.add(lblPleaseInsert);

		lblF12.setHorizontalAlignment(SwingConstants.CENTER);
		lblF12.setFontSize(24);
		lblF12.setBounds(22, 400, 280, 66);
		lblF12.setFontColor(Color.BLACK);
		contentPane.add(lblF12);

		// close button if user needs to close the transaction.
		{
			btnClose.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});

			// Same bounds as the progress bar, so when process hides the bar this button appears
			// in its place.
			btnClose.setBounds(22, 477, 1107, 82);
			btnClose.setFontSize(30);
			contentPane.add(btnClose);
		}

		{
			lblSandbox.setHorizontalAlignment(SwingConstants.CENTER);
			lblSandbox.setForeground(Constants.RED_DARK);
			lblSandbox.setFont(new Font("Tahoma", Font.BOLD, 19));
			lblSandbox.setBounds(22, 200, 280, 125);
			contentPane.add(lblSandbox);

		}

		{
			HBButton btnSettings = new HBButton("?");
			btnSettings.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					showSettings();
				}
			});
			btnSettings.setBounds(1053, 20, 64, 40);
		}
		// process existing button near top left
		{
			btnLinkExistingTransaction.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					processFindAndLinkExistingTransaction();
				}
			});
			btnLinkExistingTransaction.setBounds(26, 23, 120, 91);
			contentPane.add(btnLinkExistingTransaction);
		}

		{
			lblAmount.setVerticalAlignment(SwingConstants.TOP);
			lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
			lblAmount.setForeground(Color.WHITE);
			lblAmount.setFontButActuallyChangeTheEntireFont(new Font("Tahoma", Font.BOLD, 99));
			lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
			lblAmount.setBounds(22, 11, 1107, 125);
			contentPane.add(lblAmount);
		}
		// Stays hidden until process receives a response that asks for the Close button.
		btnClose.setVisible(false);

		LOGGER.debug("Progress Bar - Constructed");
	}

	private EMVPaymentRequestStatusResponse processCard(CCPInput cci) {
		EMVPaymentRequestStatusResponse emvResult = null; // until we know it's good

		if (cci != null) {
			if (cci.isLastFourOnly()) {
				// TODO: There is a risk here as to whether or not this was successful.

				emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
				emvResult.setComplete(
						PayaConstants.getStatusString("101"), // Assume that the last four card number that was input is correct.
						new PaymentCreditRetail(
								null, null,
								user.getId(), task.getAmount(), 0.0, null,
								cci.getLastFour(), cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(),
								cci.getEntryMode(),
								true,
								cci.getCreditCardAccountId()));
			} else {

				// set the cursor for the parent window to busy
				Utils.setWaitCursor(this);

				LOGGER.debug("Paya - Building Task");
				TaskProcessingCreditCardMagStripeManual t
				= new TaskProcessingCreditCardMagStripeManual(cci, task.getAmount(), task.getAccountId());
				LOGGER.debug("Paya - Task Built");

				LOGGER.debug("Paya - Starting Progress Bar");
				// Create the progress bar and start the logic.
				DialogProgressBar pbd = new DialogProgressBar(user, t);
				LOGGER.debug("Paya - Progress Bar Constructed");
				pbd.setLocationRelativeTo(this);
				pbd.setVisible(true);
				LOGGER.debug("Paya - Progress Bar Done");

				// reset the cursor for the parent window to the default
				Utils.setDefaultCursor(this);

				if (t.getError() == null) {
					emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
					Long refNum = Long.parseLong(t.getRefNumber());
					String authCode = t.getAuthCode();
					String tranKey = t.getTranKey();
					String batchKey = t.getBatchKey();
					emvResult.setComplete(PayaConstants.getStatusString("101"),
							new PaymentCreditRetail(
									null, null,
									user.getId(), task.getAmount(), 0.0, null,
									cci.getLastFour(), tranKey, batchKey, refNum, authCode,
									cci.getEntryMode(),
									true,
									cci.getCreditCardAccountId()));
					for (DigitalSignature ds : cci.getDigitalSignatures()) {
						ds.setReferenceId(refNum);
					}
				} else {
					JOptionPane.showMessageDialog(this, t.getError());
				}
			}
		}
		return emvResult;
	}

	protected void showSettings() {
		JOptionPane.showMessageDialog(this, task.getSettings());
	}

	@Override
	protected void close() {
		result = null;
		setVisible(false);
	}

	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "progress" events are acted on; any other property change is ignored.
		if ("progress" == evt.getPropertyName()) {
			int progress = (Integer) evt.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
			updateDisplay();
			// The flag is cleared on every progress event and set only at 100; for example, 40
			// leaves the dialog open and the buttons blocked, while 100 marks completion and hides
			// the dialog.
			isComplete = false;
			if (progress == 100) {
				isComplete = true;
				setVisible(false);
			}
		}
	}

	public void start() {
		LOGGER.debug("Progress Bar - Starting Task");
		isComplete = false;
		// The bar stays indeterminate until the first progress event, which switches it to a
		// determinate value.
		progressBar.setIndeterminate(true);
		task.addPropertyChangeListener(this);
		task.execute();

		LOGGER.debug("Progress Bar - Task Started");
	}

	private String requestKey = null;

	@Override
	public void updateDisplay() {
		// The task reports from its own thread, and its approval hides this window: hidden from
		// there before the window's show had reached its event loop (a terminal that answers at
		// once), the window stayed up, or in that loop unseen, and the payment never returned.
		// The event thread does it, inside that loop.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::updateDisplay);
			return;
		}
		if (null != task) {
			// This local shadows the field; the field is assigned only when process runs.
			EMVPaymentRequestStatusResponse result = task.getResult();
			String s = "<center>" + task.getMajorTaskDescription();
			lblStatusMajor.setText(true, s);
			lblStatusMinor.setText(true, "<center>" + task.getMinorTaskDescription());

			// setComplete runs before process, so even when process leaves the dialog open with
			// the Close button, the manual and link buttons are already usable.
			if (task.isComplete()) {
				setComplete();
				process(result);
			}
		} else {
			lblStatusMajor.setText("...");
			lblStatusMinor.setText("");
		}
	}

	/**
	 * Three outcomes: a response asking for the Close button turns the view into an error state;
	 * an approved response is logged and the dialog hidden; anything else leaves the dialog open
	 * with the task's last descriptions. An ExceptionProcessing from the approval check is shown
	 * to the user and counts as not approved.
	 */
	private void process(EMVPaymentRequestStatusResponse resultPassedIn) {
		result = resultPassedIn;
		if (result.showCloseButton()) {
			btnClose.setVisible(true);
			progressBar.setVisible(false);
			lblStatusMajor.setFontColorToRedDark();
			lblStatusMinor.setFontColorToRedDark();
		} else {
			boolean approved = false;
			try {
				// Approval is judged against the amount this dialog was created for.
				approved = result.isApproved(task.getAmount());
			} catch (ExceptionProcessing e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			if (approved) {
				// The identifiers are logged before hiding so they are recorded even if the caller
				// drops the response; the bracketed notes give the codes that mean approval.
				LOGGER.info("Transaction API Id = " + resultPassedIn.getRequestKey());
				LOGGER.info("Transaction Id = " + resultPassedIn.getTranKey());
				LOGGER.info("Status = " + resultPassedIn.getStatus() + "   [ 101 is approved]");
				LOGGER.info("Result = " + resultPassedIn.getResult() + "   [1000 is approved]");
				LOGGER.info("Amount = " + resultPassedIn.getAuthAmount());
				LOGGER.info("Auth Code = " + resultPassedIn.getAuthCode());
				setVisible(false);
			}
		}
	}

	/**
	 * Creates the dialog for the given task and sets its bounds.
	 */
	public static void createAndShowGUI(HBUser user, TaskPayaProcessEMV task) {
		DialogPayaEMV p = new DialogPayaEMV(user, task);
		p.setBounds(0, 0, 1000, 1000);
	}

	public boolean isComplete() {
		// Reads the static flag, so it reflects the most recent dialog to change it.
		return this.isComplete;
	}

	@Override
	public void setComplete() {
		this.isComplete = true;
	}

	@Override
	public double getPercentComplete() {
		return 0.0;
	}

	public EMVPaymentRequestStatusResponse getResult() {
		return this.result;
	}

	/**
	 * Runs only once the flag shows the terminal request has ended. A non-null response from
	 * Processor closes the dialog through super.close so the response stays in result; a null
	 * response leaves the dialog open and the label keeps the initial processing message. On
	 * ExceptionProcessing the message is both shown in a popup and written to the minor label, and
	 * result keeps its earlier value.
	 */
	protected void processManuallyKeyInCard() {
		if (isComplete()) {
			String message = "Processing via Manually Keying Card...";
			try {
				// Uses the device's credit card account together with the task's account id and
				// amount.
				this.result = Processor.processManuallyGetResponse(user,
						this.task.getCreditCardDevice().getCreditCardAccountId(),
						this.task.getAccountId(),
						task.getAmount());
				if (result != null) {
					message = "Manual Payment Success | Tran Key: " + result.getTranKey();
					super.close();
				}
			} catch (ExceptionProcessing e) {
				message = e.getMessage();
				JOptionPane.showMessageDialog(this, e.getMessage());
			}

			this.lblStatusMinor.setText("<center>" + message);
		} else {
			JOptionPane.showMessageDialog(this, "Cancel the request on your terminal to be able to use this function.");
		}
	}

	/**
	 * Like the manual path, this runs only after completion. A transaction the user picks becomes
	 * a completed response carrying the task's amount and the selected card's keys and codes, with
	 * the same status code the approval log treats as approved. A null selection, such as a
	 * cancelled search, leaves the dialog and result unchanged.
	 */
	protected void processFindAndLinkExistingTransaction() {
		if (isComplete()) {
			CCPInput cci = SmokeUtils.creditCardFindAndLinkExistingTransaction(this, user,
					this.task.getCreditCardDevice().getCreditCardAccountId());
			if (cci != null) {
				this.result = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
				result.setComplete(
						PayaConstants.getStatusString("101"),
						new PaymentCreditRetail(
								null,
								null, user.getId(),
								this.task.getAmount(), 0.0, null, cci.getLastFour(),
								cci.getTranKey(),
								cci.getBatchKey(),
								cci.getRefNum(),
								cci.getAuthCode(),
								cci.getEntryMode(), true, cci.getCreditCardAccountId()));
				// super.close keeps the response just built, whereas this class's close would
				// reset it to null.
				super.close();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Cancel the request on your terminal to be able to use this function.");
		}
	}
}
