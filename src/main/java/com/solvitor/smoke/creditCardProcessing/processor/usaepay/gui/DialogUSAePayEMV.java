/*
 * Runs a card payment on a card-reader device and shows its progress in an undecorated full-window
 * dialog. The constructor stores the task, builds the layout, reads the device and account from
 * the task, then executes the task. The task reports back through "progress" property events and
 * through the ProgressBarInterface methods, both of which refresh the labels from the task's
 * current result. The operator can cancel, key a card manually or link an existing transaction;
 * the manual paths first cancel the device request, and their outcome is kept apart from the
 * device result. Callers read the outcome through getResult after the dialog is hidden.
 */
package com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.processor.usaepay.gui.tasks.TaskUSAePayProcessEMV;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.ProgressBarInterface;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogUSAePayEMV extends SMoKEDialog implements PropertyChangeListener, ProgressBarInterface {
	private static final long serialVersionUID = -8111521263253666711L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Device result kept by process() once the task completes; close() sets it back to null.
	 */
	private EMVPaymentRequestStatusResponse result = null;
	/**
	 * Outcome of the manual-key or link-existing path; while it is set, process() shows a success
	 * display and getResult returns it.
	 */
	private EMVPaymentRequestStatusResponse emvResultManualInput = null;
	private HBPanel contentPane = new HBPanel(new Object());
	private JProgressBar progressBar;
	private TaskUSAePayProcessEMV task;
	private HBLabel lblStatusMajor = new HBLabel();
	private HBLabel lblStatusMinor = new HBLabel();
	private HBLabel lblStatusTimestamp = new HBLabel();
	private HBLabel lblKeys = new HBLabel();
	/**
	 * This flag belongs to each instance of this dialog and is set once its own task completes.
	 */
	private boolean isComplete = false;
	private HBLabel lblAmount = new HBLabel();
	private final HBLabel lblPleaseInsert = new HBLabel();
	private final HBLabel lblF12 = new HBLabel("<html><center>Press CANCEL on device to cancel.</html>");
	private HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnManual = new HBButton("Manual");
	private HBButton btnLinkExistingTransaction = new HBButton("Find & Link<br>Existing<br>Transaction");
	private JLabel lblSandbox = new JLabel("<html><center>SANDBOX PROCESSING!" + "<br>THIS TRANSACTION WILL PROCESS!!!!" + "<br>BUT YOU ARE ON A DEV COMPUTER. BE CAREFUL!</html>");

	/**
	 * The order matters: buildGUI creates the progress bar that setup writes the device name into,
	 * and start must come last so that events from the task find a finished layout.
	 */
	public DialogUSAePayEMV(HBUser user, TaskUSAePayProcessEMV task) {
		super(user);
		this.task = task;
		buildGUI();
		setup();
		start();
	}

	private void setup() {
		/* Buttons */
		btnClose.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnClose.setForeground(Color.WHITE);
		btnCancel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnCancel.setForeground(Color.WHITE);
		btnManual.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnManual.setForeground(Color.WHITE);
		btnLinkExistingTransaction.setFontSize(19);
		btnLinkExistingTransaction.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		btnLinkExistingTransaction.setForeground(Color.WHITE);
		// Registers this dialog with the task as its ProgressBarInterface, so the task can reach
		// updateDisplay and setComplete.
		task.setInterface(this);
		lblAmount.setText(Constants.CURRENCY.format(task.getAmount()));
		CreditCardDevice ccd = task.getCreditCardDevice();
		USAePayCreditCardAccount cca = new USAePayCreditCardAccount(Processor.getCreditCardAccountById(ccd.getCreditCardAccountId()));
		lblPleaseInsert.setText("Please insert credit card chip into " + ccd.getName());
		progressBar.setString(ccd.getName());
		boolean live = false;
		if (cca != null) {
			live = cca.isLive();
		}
		// The sandbox warning shows whenever the account is not live, including when the live flag
		// was never read.
		lblSandbox.setVisible(!live);
		lblStatusTimestamp.setFontColorToYellow();
		lblKeys.setFontColor(Color.BLACK);
		// The API and device keys are shown masked to their last characters, so the operator can
		// confirm which account and terminal are in use without the keys being readable.
		lblKeys.setText(true, "AK-" + com.solvitor.smoke.pos.common.Utils.mask(cca.getAPIKey())
				+ "<br>DK-" + com.solvitor.smoke.pos.common.Utils.mask(ccd.getDeviceKey()));
	}

	/**
	 * Create the dialog.
	 */

	private void buildGUI() {
		super.setNoMenuBar();
		setType(Window.Type.UTILITY);
		setUndecorated(true);
		setBounds(100, 100, 1152, 613);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		contentPane.setBounds(0, 0, 1340, 279);
		contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		// The bar and btnClose share the same bounds; each path that shows Close also hides the
		// bar, so the two swap in one place.
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		progressBar.setBorder(new LineBorder(Color.WHITE, 4));
		progressBar.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		progressBar.setForeground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		progressBar.setFont(new Font("Tahoma", Font.BOLD, 46));
		progressBar.setBounds(22, 477, 1107, 82);
		contentPane.add(progressBar);
		lblStatusMajor.setBounds(22, 198, 1107, 140);
		contentPane.add(lblStatusMajor);
		lblStatusMajor.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatusMajor.setFontSize(46);
		lblStatusMajor.setFontBold();
		lblStatusMinor.setBounds(22, 349, 1107, 40);
		contentPane.add(lblStatusMinor);
		lblStatusMinor.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatusMinor.setFontSize(23);
		lblStatusMinor.setFontBold();
		// The task field is already set, so this first refresh fills the status labels from the
		// task before setup runs.
		updateDisplay();
		lblPleaseInsert.setHorizontalAlignment(SwingConstants.CENTER);
		lblPleaseInsert.setFontSize(35);
		lblPleaseInsert.setBounds(22, 147, 1107, 40);
		lblPleaseInsert.setFontColor(Color.BLACK);
		contentPane.add(lblPleaseInsert);
		lblF12.setHorizontalAlignment(SwingConstants.CENTER);
		lblF12.setFontSize(24);
		lblF12.setBounds(22, 413, 280, 53);
		lblF12.setFontColor(Color.BLACK);
		contentPane.add(lblF12);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnClose.setBounds(22, 477, 1107, 82);
		btnClose.setFontSize(30);
		contentPane.add(btnClose);
		lblSandbox.setHorizontalAlignment(SwingConstants.CENTER);
		lblSandbox.setForeground(Constants.RED_DARK);
		lblSandbox.setFont(new Font("Tahoma", Font.BOLD, 19));
		lblSandbox.setBounds(22, 185, 280, 125);
		contentPane.add(lblSandbox);
		HBButton btnSettings = new HBButton("?");
		btnSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showSettings();
			}
		});
		btnSettings.setBounds(1053, 20, 64, 40);
		btnManual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processManuallyKeyInCard();
			}
		});
		btnManual.setBounds(1009, 23, 120, 40);
		contentPane.add(btnManual);
		btnLinkExistingTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processFindAndLinkExistingTransaction();
			}

		});
		btnLinkExistingTransaction.setBounds(23, 23, 120, 91);
		contentPane.add(btnLinkExistingTransaction);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cancelRequest(null);
			}
		});
		btnCancel.setBounds(410, 413, 332, 53);
		contentPane.add(btnCancel);
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmount.setForeground(Color.WHITE);
		lblAmount.setFontButActuallyChangeTheEntireFont(new Font("Tahoma", Font.BOLD, 99));
		lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblAmount.setBounds(22, 11, 1107, 125);
		contentPane.add(lblAmount);
		lblStatusTimestamp.setHorizontalAlignment(SwingConstants.CENTER);
		lblStatusTimestamp.setFontSize(24);
		lblStatusTimestamp.setBounds(752, 413, 377, 53);
		contentPane.add(lblStatusTimestamp);
		lblKeys.setFontSize(16);
		lblKeys.setBounds(22, 562, 537, 51);
		contentPane.add(lblKeys);
		btnClose.setVisible(false);
		LOGGER.debug("Progress Bar - Constructed");
	}

	/**
	 * Text from the last cancel or manual path; process() shows it as the minor status line in
	 * place of the manual result's own text.
	 */
	private String cancelMessage = null;
	/**
	 * Set only when the device confirms the cancel; the manual paths refuse to go on unless this
	 * or task completion holds.
	 */
	private boolean requestCanceled = false;

	protected void cancelRequest(String cancelMessage) {
		this.cancelMessage = cancelMessage;
		Utils.setWaitCursor(this);
		LOGGER.info("Sending cancel to device...");
		CCPPaymentStatus psr = null;
		int attempts = 0;
		// With no request key on the task nothing is sent to the device, and requestCanceled keeps
		// its earlier value.
		if (task.getRequestKey() != null) {
			/* Make sure we successfully cancel the request on the device */
			while (psr == null && attempts <= 10) { /* Retry limit */
				// The loop stops at the first non-null status, so with attempts starting at 0 and
				// tested before the increment there are at most eleven cancel calls. A thrown
				// exception leaves psr null and retries at once, with no pause; only a null reply
				// waits 500 ms.
				try {
					attempts++;
					psr = task.cancel(cancelMessage, task.getRequestKey());
					LOGGER.info("ATTEMPT LIMIT: 10 | ATTEMPT #" + attempts);
					LOGGER.info("PAYMENT STATUS RESPONSE: " + psr);
					if (psr != null) {
						// Only the exact statuses "canceled" and "transaction canceled" count as
						// confirmed; any other reply ends the retries but leaves the request
						// unconfirmed, so Close is offered instead.
						boolean canceled = psr.getStatus().equals("canceled") || psr.getStatus().equals("transaction canceled");
						if (canceled) {
							// A confirmed cancel hides every control that could start another
							// request or prompt for the card.
							requestCanceled = true;
							btnCancel.setVisible(false);
							btnManual.setVisible(false);
							btnLinkExistingTransaction.setVisible(false);
							lblPleaseInsert.setVisible(false);
							lblF12.setVisible(false);
						} else {
							btnCancel.setVisible(false);
							btnClose.setVisible(true);
						}
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (ExceptionSmokeBasic | IOException e) {
					e.printStackTrace();
				}
			}
		}
		/* End Make sure we successfully cancel the request on the device */
		Utils.setDefaultCursor(this);
	}

	protected void processFindAndLinkExistingTransaction() {
		// The device request must be cancelled first; if it were not, the card on the device could
		// be charged as well as the linked transaction.
		cancelRequest("Processing via linking existing transaction...");
		if (!requestCanceled && !task.isComplete()) {
			JOptionPane.showMessageDialog(this, "The request on the device could not be confirmed as cancelled. Please try again.");
			return;
		}
		// A null return from the search leaves the dialog open with the device request already
		// cancelled.
		CCPInput cci = SmokeUtils.creditCardFindAndLinkExistingTransaction(this, user, task.getCreditCardDevice().getCreditCardAccountId());
		if (cci != null) {
			emvResultManualInput = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
			// The linked transaction is recorded as a completed payment for the task's amount,
			// with 0.0 as the second amount and the card details copied from the found
			// transaction.
			emvResultManualInput.setComplete("transaction complete", new PaymentCreditDebit(null, null, user.getId(), task.getAmount(), 0.0, null, cci.getLastFour(), cci.getTranKey(), cci.getBatchKey(), cci.getRefNum(), cci.getAuthCode(), cci.getEntryMode(), true, cci.getCreditCardAccountId()));
			// This calls the parent's close rather than the override in this class, so the stored
			// device result is not set back to null here.
			super.close();
		}
	}

	protected void processManuallyKeyInCard() {
		String message = "Processing via Manually Keying Card...";
		// The message passed here is stored as cancelMessage and then replaced below with the
		// outcome of the keyed payment.
		cancelRequest(message);
		if (!requestCanceled && !task.isComplete()) {
			JOptionPane.showMessageDialog(this, "The request on the device could not be confirmed as cancelled. Please try again.");
			return;
		}
		try {
			emvResultManualInput = Processor.processManuallyGetResponse(user, task.getCreditCardDevice().getCreditCardAccountId(), task.getAccountId(), task.getAmount());
			if (emvResultManualInput != null) {
				// On success the transaction key goes into the text that process() later shows
				// under "Completed!", for example "Manual Payment Success | Tran Key: " followed
				// by the key.
				message = "Manual Payment Success | Tran Key: " + emvResultManualInput.getTranKey();
				super.close();
			}
		} catch (ExceptionProcessing e) {
			message = e.getMessage();
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		// This runs on every path, so a failure message also becomes the text process() shows.
		cancelMessage = message;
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
	 * Blocks the calling thread, polling once a second until the task reports completion, then
	 * marks this dialog complete and hides it.
	 */
	protected void stopTask() {
		Utils.setWaitCursor(this);
		task.cancel();
		while (!task.isComplete()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		isComplete = true;
		Utils.setDefaultCursor(this);
		setVisible(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress" == evt.getPropertyName()) {
			// The bar stays indeterminate from start() until the first progress event, then
			// switches to showing the reported value.
			int progress = (Integer) evt.getNewValue();
			progressBar.setIndeterminate(false);
			progressBar.setValue(progress);
			updateDisplay();
			// A value of exactly 100 ends the dialog; smaller values only refresh the display.
			if (progress == 100) {
				isComplete = true;
				setVisible(false);
			}
		}
	}

	public void start() {
		LOGGER.debug("Progress Bar - Starting Task");
		progressBar.setIndeterminate(true);
		// The listener is added before execute so that no progress event from the running task is
		// missed.
		task.addPropertyChangeListener(this);
		task.execute();
		LOGGER.debug("Progress Bar - Task Started");
	}

	/**
	 * Request key copied from the latest task result each time the display refreshes.
	 */
	private String requestKey = null;

	@Override
	public void updateDisplay() {
		if (null != task) {
			// This local shadows the field; the field is set only inside process().
			EMVPaymentRequestStatusResponse result = task.getResult();
			if (result != null) {
				requestKey = result.getRequestKey();
				// Cancel stays visible only while a device request exists and the result does not
				// call for the Close button, for example before the request key arrives or after a
				// failure.
				if (requestKey != null && result.showCloseButton() == false) {
					btnCancel.setVisible(true);
				} else {
					btnCancel.setVisible(false);
				}
			}
			String s = "<center>" + task.getMajorTaskDescription();
			lblStatusMajor.setText(true, s);
			lblStatusMinor.setText(true, "<center>" + task.getMinorTaskDescription());
			lblStatusTimestamp.setText(true, "<center>Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
			// Completion is checked on every refresh, so the final display is chosen here no
			// matter which event triggered it.
			if (task.isComplete()) {
				process(result);
			}
		} else {
			lblStatusMajor.setText("...");
			lblStatusMinor.setText("");
			lblStatusTimestamp.setText(true, "<center>Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
		}
	}

	private void process(EMVPaymentRequestStatusResponse resultPassedIn) {
		// The success display is used only when the device result is no longer waiting and a
		// manual or linked result exists; the device result is then not stored.
		if (!resultPassedIn.waitForDifferentResult() && emvResultManualInput != null) {
			btnClose.setVisible(true);
			progressBar.setVisible(false);
			// A message left by a cancel or manual path is shown in place of the manual result's
			// own major and minor text.
			if (cancelMessage != null) {
				lblStatusMajor.setText("<center>" + "Completed!");
				lblStatusMinor.setText("<center>" + cancelMessage);
				String s = "Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis());
				lblStatusTimestamp.setText(true, "<center>" + s);
			} else {
				lblStatusMajor.setText("<center>" + emvResultManualInput.getMajor());
				lblStatusMinor.setText("<center>" + emvResultManualInput.getMinor());
				String s = "Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis());
				lblStatusTimestamp.setText(true, "<center>" + s);
			}
			lblStatusMajor.setFontColorToGreen();
			lblStatusMinor.setFontColorToGreen();
			lblStatusTimestamp.setFontColorToGreen();
		} else {
			// The device result is kept so getResult can return it when no manual result exists.
			result = resultPassedIn;
			// A result that calls for Close is treated as final failure: the bar gives way to
			// Close and all three status lines turn dark red.
			if (result.showCloseButton()) {
				btnClose.setVisible(true);
				progressBar.setVisible(false);
				lblStatusMajor.setFontColorToRedDark();
				lblStatusMinor.setFontColorToRedDark();
				lblStatusTimestamp.setFontColorToRedDark();
			} else {
				boolean approved = false;
				try {
					// Approval is checked against the task's amount; if the check throws, the
					// message is shown and the dialog stays open.
					approved = result.isApproved(task.getAmount());
				} catch (ExceptionProcessing e) {
					JOptionPane.showMessageDialog(this, e.getMessage());
				}
				if (approved) {
					setVisible(false);
				}
			}
		}
	}

	public EMVPaymentRequestStatusResponse getResult() { /* A manually obtained result takes precedence */
		if (emvResultManualInput != null) {
			return emvResultManualInput;
		}
		return result;
	}

	public static void createAndShowGUI(HBUser user, TaskUSAePayProcessEMV task) {
		DialogUSAePayEMV p = new DialogUSAePayEMV(user, task);
		// The dialog is built, its task started, and it is then made visible.
		p.setBounds(0, 0, 1000, 1000);
		p.setVisible(true);
	}

	public boolean isComplete() {
		// True once progress reaches 100, stopTask finishes or the task calls setComplete.
		return isComplete;
	}

	@Override
	public void setComplete() {
		isComplete = true;
	}
}
