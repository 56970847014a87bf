/*
 * Shows a window that runs an EMV chip payment on a card terminal and hands the outcome back
 * through getResult. The constructor builds the layout, disables the fallback buttons and starts
 * two worker threads. ThreadPayaProcessEMVv2 runs the terminal request and
 * ThreadPayaProcessEMVTimer counts elapsed time, and both report back through update, updateTimer
 * and done. The field result is the shared outcome. Paths that end in a payment hide the window
 * with super.close() so result survives, while this class's close() clears it. Manual keying and
 * linking an existing transaction run only once the terminal thread reports complete.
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
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.CallbackPayaProcessEMVv2;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.PayaPaymentParams;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.ThreadPayaProcessEMVTimer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.gui.tasks.ThreadPayaProcessEMVv2;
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Acts both as the payment window and as the callback target of its two worker threads, so the
 * callback methods below are entered from code outside the event thread's normal button handling.
 */
public class DialogPayaEMVv2 extends SMoKEDialog implements CallbackPayaProcessEMVv2 {
	private static final long serialVersionUID = -8111521263253666711L;
	/**
	 * Created in start(), so it is null only while the constructor is still running. isComplete
	 * and showSettings treat null as "no terminal request".
	 */
	private ThreadPayaProcessEMVv2 threadPaya = null;
	private ThreadPayaProcessEMVTimer threadTimer = null;
	/**
	 * The outcome read by getResult once the window is hidden. A null value means no payment was
	 * taken: close() and cancelEverything leave it null.
	 */
	private EMVPaymentRequestStatusResponse result = null;

	private HBPanel contentPane = new HBPanel(new Object());
	
	private HBLabel lblStatusMajor = new HBLabel(true, "Loading Terminal<br>Let's make money!");
	private HBLabel lblStatusMinor = new HBLabel(true, "Loading Terminal<br>Let's make money!");
	private HBLabel lblTimer = new HBLabel("Starting Timer...");
	private HBLabel lblAmount = new HBLabel();
	private final HBLabel lblPleaseInsert = new HBLabel();
	private HBButton btnLinkExistingTransaction = new HBButton("Find & Link<br>Existing<br>Transaction");
	private HBButton btnManual = new HBButton("Manual");
	private HBButton btnClose = new HBButton("Close");
	/**
	 * Not touched by enableAndShowButtons, so it stays usable while the terminal request is still
	 * running and gives the only on-screen way out in that state.
	 */
	private HBButton btnTerminalIsLockedUp = new HBButton("Click Here<br>if Terminal is<br>Not Responding");

	/**
	 * The warning is shown for every account that is not confirmed live, which includes the case
	 * where no account is found for the device.
	 */
	private JLabel lblSandbox = new JLabel("<html><center>SANDBOX PROCESSING!<br>THIS TRANSACTION WILL PROCESS!!!!<br>BUT YOU ARE ON A DEV COMPUTER. BE CAREFUL!</html>");
	
	private PayaPaymentParams payaPaymentParams = null;

	/**
	 * The order matters. setup() needs the components that buildGUI() creates, and start() must
	 * come last because its threads may call update or done at once.
	 */
	public DialogPayaEMVv2(HBUser user, PayaPaymentParams payaPaymentParams) {
		super(user);
		this.payaPaymentParams = payaPaymentParams;
		buildGUI();
		setup();
		start();
	}
	
	/**
	 * Disables the fallback buttons before the threads start, so manual keying or linking cannot
	 * run alongside a pending terminal request.
	 */
	private void setup() {
		enableAndShowButtons(false);
		
		lblAmount.setText(Constants.CURRENCY.format(payaPaymentParams.getAmount()));
		lblPleaseInsert.setText("Please insert credit card chip into " + payaPaymentParams.getCreditCardDevice().getName());
		
		// Starts as false, so a device whose account id does not resolve to a CreditCardAccount
		// still gets the sandbox warning.
		boolean live = false;
		CreditCardAccount cca = Processor.getCreditCardAccountById(payaPaymentParams.getCreditCardDevice().getCreditCardAccountId());
		if (cca != null) {
			live = cca.isLive();
		}
		lblSandbox.setVisible(!live);
		
		btnTerminalIsLockedUp.setFontSize(14);
	}	

	/**
	 * Uses absolute positioning throughout, so every component's place comes only from its
	 * setBounds call. Moving or resizing one means checking for overlap by hand.
	 */
	private void buildGUI() {
		super.setNoMenuBar();
		super.setType(Window.Type.UTILITY);
		setUndecorated(true);
		setBounds(100, 100, 1152, 545);
		setContentPane(contentPane);
		// With a null layout, nothing is laid out automatically. For example, lblSandbox at x 22
		// to 302, y 200 to 325 sits over the left part of lblStatusMajor at y 198 to 311.
		contentPane.setLayout(null);
 
		contentPane.setBounds(0, 0, 1340, 279);
        contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
        
		btnManual.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processManuallyKeyInCard();
			}
		});
		btnManual.setBounds(948, 23, 181, 40);
		contentPane.add(btnManual);

		contentPane.add(lblStatusMajor);
		lblStatusMajor.setBounds(22, 198, 1107, 113);
		lblStatusMajor.setHorizontalAlignment (SwingConstants.CENTER);
		lblStatusMajor.setFontSize(46);
		lblStatusMajor.setFontBold();
		
		contentPane.add(lblStatusMinor);
		lblStatusMinor.setBounds(22, 322, 1107, 67);
		lblStatusMinor.setHorizontalAlignment (SwingConstants.CENTER);
		lblStatusMinor.setFontSize(23);
		lblStatusMinor.setFontBold();

		lblPleaseInsert.setHorizontalAlignment(SwingConstants.CENTER);
		lblPleaseInsert.setFontSize(35);
		lblPleaseInsert.setBounds(22, 147, 1107, 40);
		lblPleaseInsert.setFontColor(Color.BLACK);	 
		contentPane.add(lblPleaseInsert);
		
		btnClose.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(22, 439, 1107, 82);
		btnClose.setFontSize(30);
		contentPane.add(btnClose);
		
		lblSandbox.setHorizontalAlignment(SwingConstants.CENTER);
		lblSandbox.setForeground(Constants.RED_DARK);
		lblSandbox.setFont(new Font("Tahoma", Font.BOLD, 19));
		lblSandbox.setBounds(22, 200, 280, 125);		
		
		contentPane.add(lblSandbox);

		HBButton btnSettings = new HBButton("?");
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSettings();
			}
		});
		btnSettings.setBounds(1053, 20, 64, 40);
		
		btnLinkExistingTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processFindAndLinkExistingTransaction();
			}
		});
		btnLinkExistingTransaction.setBounds(26, 23, 181, 91);
		contentPane.add(btnLinkExistingTransaction);
		
		lblTimer.setHorizontalAlignment(SwingConstants.CENTER); 
		lblTimer.setFontSize(23);  
		lblTimer.setBounds(22, 400, 1107, 40);
		contentPane.add(lblTimer);
		
		btnLinkExistingTransaction.setFontSize(19);

		btnTerminalIsLockedUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelEverything();
			}
		});
		btnTerminalIsLockedUp.setBounds(948, 74, 181, 62);
		contentPane.add(btnTerminalIsLockedUp);
		
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmount.setForeground(Color.WHITE);
		lblAmount.setFontButActuallyChangeTheEntireFont(new Font("Tahoma", Font.BOLD, 99));
		lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		lblAmount.setBounds(22, 11, 1107, 125); 
		contentPane.add(lblAmount);
		
		// invisible label in the bottom right corner: right-click cancels everything
		JLabel lblNewLabel = new JLabel("");
		lblNewLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					cancelEverything();
				}
			}
		});
		// Placed so that it ends exactly at the window's corner: 1106 + 46 = 1152 wide and 505 +
		// 40 = 545 high, matching the setBounds of the dialog.
		lblNewLabel.setBounds(1106, 505, 46, 40);
		contentPane.add(lblNewLabel);
		
		LOGGER.debug("Progress Bar - Constructed");
	}
	
	private EMVPaymentRequestStatusResponse processCard(CCPInput cci) {
		EMVPaymentRequestStatusResponse emvResult = null;
		if (cci != null) {
			if (cci.isLastFourOnly()) {
				emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
				emvResult.setComplete(
						PayaConstants.getStatusString("101"), 
						new PaymentCreditRetail(
								null, 
								null, 
								user.getId(), 
								payaPaymentParams.getAmount(), 
								0, 
								null, 
								cci.getLastFour(), 
								cci.getTranKey(), 
								cci.getBatchKey(), 
								cci.getRefNum(), 
								cci.getAuthCode(), 
								cci.getEntryMode(), 
								true,
								cci.getCreditCardAccountId()
						)
				);
			} else {
				Utils.setWaitCursor(this);
				LOGGER.debug("Paya - Building payaPaymentParams");
				TaskProcessingCreditCardMagStripeManual t = new TaskProcessingCreditCardMagStripeManual(cci, payaPaymentParams.getAmount(), payaPaymentParams.getAccountId());
				LOGGER.debug("Paya - payaPaymentParams Built");
				LOGGER.debug("Paya - Starting Progress Bar");
				DialogProgressBar pbd = new DialogProgressBar(user, t);
				LOGGER.debug("Paya - Progress Bar Constructed");
				pbd.setLocationRelativeTo(this);

				pbd.setVisible(true);
				LOGGER.debug("Paya - Progress Bar Done");
				Utils.setDefaultCursor(this);

				if (t.getError() == null) {
					emvResult = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
					Long refNum = Long.parseLong(t.getRefNumber());
					String authCode = t.getAuthCode();
					String tranKey = t.getTranKey();
					String batchKey = t.getBatchKey();
					emvResult.setComplete(
							PayaConstants.getStatusString("101"), 
							new PaymentCreditRetail(
									null, 
									null, 
									user.getId(), 
									payaPaymentParams.getAmount(), 
									0, 
									null, 
									cci.getLastFour(), 
									tranKey, 
									batchKey, 
									refNum, 
									authCode, 
									cci.getEntryMode(), 
									true,
									cci.getCreditCardAccountId()
							)
					);
					for (DigitalSignature ds : cci.getDigitalSignatures()) {
						ds.setReferenceId(refNum);
					}
				} else {
					JOptionPane.showMessageDialog(this,  t.getError());				
				}
			}
		}
		return emvResult;
	}
	
	/**
	 * Shows whatever settings text the terminal thread reports, or a fixed message if start() has
	 * not yet created that thread.
	 */
	protected void showSettings() {
		if (threadPaya != null) {
			Utils.showMessageInformation(threadPaya.getSettings());
		} else {
			Utils.showMessageInformation("Cannot load settings.");			
		}
	}

	/**
	 * Clears result before hiding, so a caller reading getResult after the user presses Close sees
	 * null and treats the payment as not taken.
	 */
	@Override
    protected void close() {		
		result = null;
		setVisible(false);
	}

	/**
	 * t1 runs the terminal request and t2 the timer. t1 is kept so cancelEverything can interrupt
	 * it.
	 */
	Thread t1 = null;
	Thread t2 = null;
	/**
	 * Both threads get a constant name prefix, which makes them easy to pick out in thread dumps.
	 * The timer is started after the payment thread, and both run at the same time.
	 */
	public void start() {
		LOGGER.debug("Progress Bar - Starting payaPaymentParams");
		threadPaya = new ThreadPayaProcessEMVv2(this, payaPaymentParams);
		t1 = new Thread(threadPaya);
		t1.setName("*********" + "thread_paya_process_emv_v2");
		t1.start();
		threadTimer = new ThreadPayaProcessEMVTimer(this);
		t2 = new Thread(threadTimer);

		t2.setName("*********" + "thread_paya_process_emv_timer");
		t2.start();

		// Marks the "not responding" button in red from the start, since it stays enabled through
		// the whole request.
		btnTerminalIsLockedUp.setBackground(Constants.RED_DARK);
		LOGGER.debug("Progress Bar - payaPaymentParams Started");
	}
	
	private void process(EMVPaymentRequestStatusResponse resultPassedIn) {
		result = resultPassedIn;
		if (result.showCloseButton()) {
			btnClose.setVisible(true);
			lblStatusMajor.setFontColorToRedDark();
			lblStatusMinor.setFontColorToRedDark();
		} else {
			boolean approved = false;
			try {
				approved = result.isApproved(payaPaymentParams.getAmount());
			} catch (ExceptionProcessing e) {
				JOptionPane.showMessageDialog(this,  e.getMessage());
			}
			if (approved) {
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
	 * Reports true when no terminal thread exists, so the fallbacks are refused only while a
	 * created request is still outstanding.
	 */
	public boolean  isComplete() {
		if (threadPaya != null) {
			return threadPaya.isComplete();
		}
		return true;
	}

	/**
	 * Read by the caller after the window is hidden. A non-null value only comes from done, manual
	 * keying or linking an existing transaction.
	 */
	public EMVPaymentRequestStatusResponse getResult() {
		return result;
	}
	
	/**
	 * Allowed only when the terminal request has finished, which avoids a second charge path while
	 * the terminal may still take the card.
	 */
	protected void processManuallyKeyInCard() {
		if (isComplete()) {
			String message = "Processing via Manually Keying Card...";
			try {
				// Overwrites result with whatever the manual flow returns, even null, so a
				// cancelled manual entry leaves no earlier result behind.
				result = Processor.processManuallyGetResponse(
						this.user, 
						payaPaymentParams.getCreditCardDevice().getCreditCardAccountId(), 
						payaPaymentParams.getAccountId(), 
						payaPaymentParams.getAmount()
				);
				// Only a non-null response closes the window. super.close() is used so the
				// override above does not wipe the result just set.
				if (result != null) {
					message = "Manual Payment Success | Tran Key: " + result.getTranKey();
					super.close();
				}
			} catch (ExceptionProcessing e) {
				message = e.getMessage();
				JOptionPane.showMessageDialog(this,  e.getMessage());
			}
			// The label shows the outcome: the success text with the tran key, the exception text,
			// or the starting text if the manual flow returned null.
			lblStatusMinor.setText("<center>" + message);
		} else {
			JOptionPane.showMessageDialog(this, "Cancel the request on your terminal to be able to use this function.");
		}
	}
	
	/**
	 * Lets the operator attach a transaction already made outside this window. As with manual
	 * keying, it is refused while the terminal request is still pending.
	 */
	protected void processFindAndLinkExistingTransaction() {
		if (isComplete()) {
			CCPInput cci = SmokeUtils.creditCardFindAndLinkExistingTransaction(this, user, payaPaymentParams.getCreditCardDevice().getCreditCardAccountId());
			if (cci != null) {
				result = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
				// Builds a completed response with the status string for "101", the code the log
				// lines here label as approved. The amount comes from this payment's parameters,
				// not from the linked transaction.
				result.setComplete(
						PayaConstants.getStatusString("101"), 
								new PaymentCreditRetail(
										null, 
										null, 
										user.getId(), 
										payaPaymentParams.getAmount(), 
										0, 
										null, 
										cci.getLastFour(), 
										cci.getTranKey(), 
										cci.getBatchKey(), 
										cci.getRefNum(), 
										cci.getAuthCode(), 
										cci.getEntryMode(), 
										true,
										cci.getCreditCardAccountId()
								)
						);
				// super.close() hides the window without the override's reset, so the linked
				// result reaches the caller.
				super.close();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Cancel the request on your terminal to be able to use this function.");
		}
	}
	
	/**
	 * Called by the worker thread with two HTML fragments. Each is prefixed with a center tag so
	 * the text is centered inside the wide labels.
	 */
	@Override
	public void update(String line1, String line2) {
		lblStatusMajor.setText(true, "<center>" + line1);
		lblStatusMinor.setText(true, "<center>" + line2);
	}
	
	/**
	 * Gives a way out when the terminal hangs. It stops the local threads and closes with result
	 * set to null, even though the terminal may still have approved the charge, which is why the
	 * long warning follows.
	 */
	protected void cancelEverything() {
		if (Utils.getUserResponseYesTrueOrNoFalse(this, "Cancel?", "Prior to us canceling within TORO, be sure to have customer remove their card.<br><br>This will help prevent double charges.<br><br>Proceed to cancel?")) {
			// Interrupts the payment thread rather than waiting for it. Whether the terminal
			// request itself stops depends on how that thread reacts to the interrupt.
			t1.interrupt();
			threadTimer.stop();
			// Uses this class's close(), so getResult returns null afterwards.
			close();
			Utils.showMessageError(
					"THIS IS IMPORTANT! PLEASE READ!" +
					"<br><br>" +
					"You just bypassed the system to close the credit card payment window." +
					"<br><br>" +
					"This will allow you to try to connect to the terminal again." +  
					"<br><br>" +
					"That said, there is a slight chance that previous request at the terminal succeeded." + 
					"<br><br>" +
					"Highly recommend logging into https://merchant-portal.example and checking to see if the payment went through." + 
					"<br><br>" +
					"Also, you need to cancel the request on the terminal." + 
					"<br><br>" +
					"If it is locked up, press the YELLOW and # key at the same time." + 
					"<br><br>" + 
					"Do not recommend unplugging it. Unplugging can mark the terminal as 'tampered', which renders it dead."
			);
			// also triggered by right-clicking lblNewLabel in the bottom right hand corner
		}
	}
	
	/**
	 * Runs once the terminal thread finishes. It stops the timer first so the elapsed-time label
	 * freezes at the final count, then reads the thread's result and logs it.
	 */
	@Override
	public void done() {	
		// Called on the payment thread, and an approval hides this window: hidden from there
		// before the window's show had reached its event loop (a terminal that answers at once),
		// the window stayed up, or in that loop unseen, and the payment never returned. The event
		// thread does it, inside that loop.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::done);
			return;
		}
		LOGGER.info("");
		threadTimer.stop();
		result = threadPaya.getResult();
		log(result);
		LOGGER.info("");

		// A response that asks for the close button is a failure. The fallback buttons are enabled
		// so the operator can retry by other means, and the labels are recolored to flag the
		// error.
		if (result.showCloseButton()) {
			enableAndShowButtons(true);
			lblStatusMajor.setFontColorToRedDark();
			lblStatusMinor.setFontColorToYellow();
			
			Integer errorCode = result.getExceptionErrorCode();
			LOGGER.info("errorCode = " + errorCode);
			LOGGER.info("result.getError() = " + result.getError());
			LOGGER.info(" result.getException() = " + result.getException());
			LOGGER.info("major = " + result.getMajor());
			LOGGER.info("minor = " + result.getMinor());
			
			// Three error codes get their own wording. For example, the code 846245 shows the
			// response's own major and minor text unchanged, while any other code, or no code,
			// adds "Payment NOT Received!" to the minor line.
			if (errorCode != null) {
				if (errorCode == 846243) {
					update("Cardholder Canceled transaction!<br>Payment NOT Received!", "Payment Still Needed!");
				} else if (errorCode == 846244) { // terminal is already busy
					update("Terminal is already waiting for a payment!<br>Press CANCEL or X on terminal!", 
							"Previous Transaction might still be clearing out. Check Terminal for 'Powered by Paya'.<br>Try again in a few seconds...");
				} else if (errorCode == 846245) {
					update(result.getMajor(), result.getMinor());
				} else {
					update(result.getMajor(), result.getMinor() + "<br>Payment NOT Received!");
				}
			} else {
				update(result.getMajor(), result.getMinor() + "<br>Payment NOT Received!");
			}
		} else {
			// With no close button requested, approval is checked against the requested amount. A
			// processing exception shows an error and enables the fallbacks, and approved stays
			// false so the window stays open.
			boolean approved = false;
			try {
				approved = result.isApproved(payaPaymentParams.getAmount());
			} catch (ExceptionProcessing e) {
				Utils.showMessageError(e);
				enableAndShowButtons(true);
			}
			// super.close() keeps result, so the caller receives the approved response.
			if (approved) {
				super.close();
			}
		}
	}
	
	/**
	 * Passing false disables the three fallback buttons and turns the close button's text into an
	 * instruction to cancel on the terminal. Passing true restores their colors and the "Close"
	 * text.
	 */
	private void enableAndShowButtons(boolean enable) {
		btnClose.setEnabled(enable);
		btnLinkExistingTransaction.setEnabled(enable);
		btnManual.setEnabled(enable);
		if (enable) {
			btnManual.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			btnManual.setForeground(Color.WHITE);
			btnLinkExistingTransaction.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			btnLinkExistingTransaction.setForeground(Color.WHITE);
			btnClose.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
			btnClose.setForeground(Color.WHITE);
			btnClose.setText("Close");
		} else {
			btnClose.setText("Press CANCEL or X on Terminal to Cancel Transaction");
		}
	}
	
	
	/**
	 * Writes the identifying fields of the final response to the info log. done calls it for every
	 * outcome, approved or not.
	 */
	private void log(EMVPaymentRequestStatusResponse result) {
		LOGGER.info("Transaction API Id = " + result.getRequestKey());
		LOGGER.info("Transaction Id = " + result.getTranKey());
		LOGGER.info("Status = " + result.getStatus() + "   [ 101 is approved]");
		LOGGER.info("Result = " + result.getResult() + "   [1000 is approved]");
		LOGGER.info("Amount = " + result.getAuthAmount());
		LOGGER.info("Auth Code = " + result.getAuthCode());
	}

	/**
	 * Called by the timer thread with the elapsed seconds. For example, 42 shows "Processing for
	 * 42 Seconds".
	 */
	@Override
	public void updateTimer(long seconds) {
		lblTimer.setText("Processing for " + seconds + " Seconds");
	}
}
