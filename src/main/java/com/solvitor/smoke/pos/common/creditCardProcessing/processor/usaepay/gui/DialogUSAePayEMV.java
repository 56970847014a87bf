/*
 * Runs one EMV card payment on a USAePay terminal inside an undecorated, fixed-layout Swing dialog
 * and exposes the outcome through getResult. The constructor lays out the components, then start
 * builds a TaskUSAePayProcessEMV for the chosen device, registers the dialog as its property
 * listener and executes it. Each "progress" event refreshes the labels through updateDisplay, and
 * once the task reports completion process decides whether to offer Close, hide on approval, or
 * show a manual success. The Manual and Find & Link buttons first cancel the pending device
 * request through cancelRequest and go on only when cancelConfirmed is set, storing their own
 * response in emvResultManualInput, which getResult prefers over the device result.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.CreditCardProcessorUSAePay;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.EMVPaymentRequestStatusResponse;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPPaymentStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.ExceptionProcessing;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.gui.tasks.TaskUSAePayProcessEMV;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.ProgressBarInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.LinkedList;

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
	 * Device response kept by process; close() clears it, so leaving through the Close button
	 * makes getResult return null unless a keyed or linked response exists.
	 */
	private EMVPaymentRequestStatusResponse result = null;
	/**
	 * Response from keying or linking; once non-null, getResult returns it and process shows the
	 * success in green instead of judging the device result.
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
	 * Set when progress reaches 100, when stopTask finishes, or through setComplete, and read by
	 * callers through isComplete().
	 */
	private boolean isComplete = false;
	private HBLabel lblAmount = new HBLabel();
	private final HBLabel lblPleaseInsert = new HBLabel();
	private final HBLabel lblF12 = new HBLabel("<html><center>Press CANCEL on device to cancel.</html>");
	private HBButton btnCancel = new HBButton("Cancel");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnManual = new HBButton("Manual");
	private HBButton btnLinkExistingTransaction = new HBButton("Find & Link<br>Existing<br>Transaction");
	private JLabel lblSandbox = new JLabel("<html><center>SANDBOX PROCESSING!<br>THIS TRANSACTION WILL PROCESS!!!!<br>BUT YOU ARE ON A DEV COMPUTER. BE CAREFUL!</html>");

  /**
   * Order matters: buildGUI creates the progress bar and labels that setup styles and that start
   * writes into through setupGUIFromTask.
   */
  public DialogUSAePayEMV(HBUser user, CreditCardProcessorUSAePay creditCardProcessorUSAePay, CreditCardAccount cca, Integer accountId, Double amount) {
    super(user);
    buildGUI();
    setup();
    start(creditCardProcessorUSAePay, cca, accountId, amount);
  }

  private void setup() {

  	btnClose.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
  	btnClose.setForeground(Color.WHITE);
  	btnCancel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
  	btnCancel.setForeground(Color.WHITE);
  	btnManual.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
  	btnManual.setForeground(Color.WHITE);
  	btnLinkExistingTransaction.setFontSize(19);
  	btnLinkExistingTransaction.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
  	btnLinkExistingTransaction.setForeground(Color.WHITE);
  	lblStatusTimestamp.setFontColorToYellow();
	}

	private void buildGUI() {
  	super.setNoMenuBar();
    setType(Type.UTILITY);
  	setUndecorated(true);

    // Null layout with absolute bounds; the Close button later gets the progress bar's exact
    // rectangle (22, 477, 1107, 82), so it takes the bar's place when process hides the bar.
    setBounds(100, 100, 1152, 613);
    setContentPane(contentPane);
    contentPane.setLayout(null);
    
    contentPane.setBounds(0, 0, 1340, 279);
    contentPane.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);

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

    // The task does not exist yet, so this call only fills in the "..." placeholder and a
    // timestamp.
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
    	public void actionPerformed(ActionEvent arg0) {
    		showSettings();
    	}
    });
  	btnSettings.setBounds(1053, 20, 64, 40);
    
  	btnManual.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent arg0) {
    		processManuallyKeyInCard();
    	}
    });
  	btnManual.setBounds(1009, 23, 120, 40);
    contentPane.add(btnManual);
    
  	btnLinkExistingTransaction.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent arg0) {
    		processFindAndLinkExistingTransaction();
    	}
    });
  	btnLinkExistingTransaction.setBounds(23, 23, 120, 91);
    contentPane.add(btnLinkExistingTransaction);
    
  	btnCancel.addActionListener(new ActionListener() {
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

    // Close stays hidden until cancelRequest or process reveals it.
    btnClose.setVisible(false);

    LOGGER.info("Progress Bar - Constructed");
  }

  /**
   * Holds the reason passed to cancelRequest; processManuallyKeyInCard later overwrites it with
   * the outcome, and process shows it under "Completed!" when a manual response exists.
   */
  private String cancelMessage = null;
  /**
   * Outcome of the last cancelRequest; the manual and link paths return early while it is false.
   */
  private boolean cancelConfirmed = false;
	protected void cancelRequest(String cancelMessage) {
	  this.cancelMessage = cancelMessage;
	  // Nothing can still be charged on the device when no request was sent or the request has
	  // already ended (failed, timed out, declined), so keying or linking may go on then.
	  cancelConfirmed = task.getRequestKey() == null || task.isComplete();
	  Utils.setWaitCursor(this);
	  LOGGER.info("Sending cancel to device...");
	  CCPPaymentStatus psr = null;
	  int attempts = 0;
	  if (task.getRequestKey() != null) {
	    // attempts is incremented before each call and checked with <= 10, so at most 11 cancel
	    // calls are made; the loop ends at the first non-null response.
	    while (psr == null && attempts <= 10) {
	      try {
          attempts++;
	      	//cancel command
          psr = task.cancel(cancelMessage, task.getRequestKey());
          LOGGER.info("ATTEMPT LIMIT: 10 | ATTEMPT #" + attempts);
          LOGGER.info("PAYMENT STATUS RESPONSE: " + psr);
	        if (psr != null) {
	          //DONE
	          boolean canceled = psr.getStatus().equals("canceled") || psr.getStatus().equals("transaction canceled");
	          if (canceled) {
	            cancelConfirmed = true;
	            btnCancel.setVisible(false);
	            btnManual.setVisible(false);
	            btnLinkExistingTransaction.setVisible(false);
	            lblPleaseInsert.setVisible(false);
	            lblF12.setVisible(false);
	            // psr is non-null here, so continue ends the loop.
	            continue;
	          } else {
	            //advance to close
	            btnCancel.setVisible(false);
	            btnClose.setVisible(true);
	            continue;
	          }
	        } else {
	          //try again
	          try {
	            // A null response waits half a second before the next attempt.
	            Thread.sleep(500);
	          } catch (InterruptedException e) {
	            e.printStackTrace();
	          }
	          continue;
	        }
	      } catch (ExceptionSmokeBasic | IOException e) {
	        e.printStackTrace();
	      }
	    }
	  }
	  // The cursor is restored whether or not any attempt got a response.
	  Utils.setDefaultCursor(this);
	}

	/**
	 * Cancels the device request, then lets the user pick an already processed transaction on the
	 * same device account and wraps it as a completed response for the task's amount.
	 */
	protected void processFindAndLinkExistingTransaction() {
	  String message = "Processing via linking existing transaction...";
  	cancelRequest(message);
  	if (!cancelConfirmed) {
  		return;
  	}

	  // try to lookup the existing transaction
	  CCPInput cci = SmokeUtils.creditCardFindAndLinkExistingTransaction(this, user, task.getCreditCardDevice().getCreditCardAccountId());
    if (cci != null) {
	  	  emvResultManualInput = new EMVPaymentRequestStatusResponse(cci.getCreditCardAccountId());
	  	  // Marked complete with status "transaction complete", using the card, key, batch,
	  	  // reference and auth fields of the found transaction.
	  	  emvResultManualInput.setComplete("transaction complete", new PaymentCreditRetail(
          null,
          null,
          user.getId(),
          task.getAmount(),
          0.0,
          null,
          cci.getLastFour(),
          cci.getTranKey(),
          cci.getBatchKey(),
          cci.getRefNum(),
          cci.getAuthCode(),
          cci.getEntryMode(),
          true,
          cci.getCreditCardAccountId()
        ));
	  	  // Calls the superclass close, not this class's close(), which would clear result and
	  	  // only hide the dialog.
	  	  super.close();
		}
    
	}

	/**
	 * Cancels the device request, then takes a manually keyed payment for the same device account,
	 * customer account and amount.
	 */
	protected void processManuallyKeyInCard() {
	  String message = "Processing via Manually Keying Card...";
	  cancelRequest(message);
	  if (!cancelConfirmed) {
	  	return;
	  }

	  try {
	  	emvResultManualInput = Processor.processManuallyGetResponse(user, task.getCreditCardDevice().getCreditCardAccountId(), task.getAccountId(), task.getAmount());
	  	// A null response leaves the dialog open and the message still holds the cancel reason.
	  	if (emvResultManualInput != null) {
	  		message = "Manual Payment Success | Tran Key: " + emvResultManualInput.getTranKey();
	  		super.close();
			}
    } catch (ExceptionProcessing e) {
    	// The failure text replaces the cancel reason so process can show it.
    	message = e.getMessage();
        JOptionPane.showMessageDialog(this, e.getMessage());
    }

	  // Stored after the attempt so process shows the outcome; a success with tran key K puts
	  // "Manual Payment Success | Tran Key: K" under "Completed!".
	  this.cancelMessage = message;
	}

	protected void showSettings() {
    // Shows whatever text the task returns for its settings in a message box.
    JOptionPane.showMessageDialog(this, task.getSettings());
	}

	/**
	 * Clearing result makes getResult return null afterwards unless a manual response was stored.
	 */
	protected void close() {
    result = null;
    setVisible(false);
	}

	/**
	 * Asks the task to cancel, then polls once a second until it reports complete, blocking the
	 * calling thread, before marking the dialog complete and hiding it.
	 */
	protected void stopTask() {
		Utils.setWaitCursor(this);
    task.cancel();
    // Wait for inner loop to catch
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
    // Only "progress" events are handled; any other property change is ignored.
    if ("progress" == evt.getPropertyName()) {
      int progress = (Integer) evt.getNewValue();
      // The first progress event ends the indeterminate animation started in start.
      progressBar.setIndeterminate(false);
      progressBar.setValue(progress);
      updateDisplay();
      // Reaching 100 hides the dialog whatever the outcome; the caller then reads getResult.
      if (progress == 100) {
        isComplete = true;
        setVisible(false);
      }
    }
  }

  public void start(CreditCardProcessorUSAePay creditCardProcessorUSAePay, CreditCardAccount cca, Integer accountId, Double amount) {
    buildProcessingTask(creditCardProcessorUSAePay, cca, accountId, amount);
    setupGUIFromTask();

    try {
      LOGGER.info("Progress Bar - Starting Task");
      // The bar animates without a value until the task sends its first progress event.
      progressBar.setIndeterminate(true);
      LOGGER.info("Progress Bar - Stage 1 Complete");
      
      // The listener is registered before execute so no early progress event is missed.
      task.addPropertyChangeListener(this);
      LOGGER.info("Progress Bar - Stage 2 Complete");
      task.debug();
      task.execute();
      task.debug();
      LOGGER.info("Progress Bar - Stage 3 Complete");
      LOGGER.info("Progress Bar - Task Started");
      
    } catch (Exception ex) {
      ex.printStackTrace();
      LOGGER.error(ex);
    }
	}

	private void setupGUIFromTask() {
    lblAmount.setText(Constants.CURRENCY.format(task.getAmount()));
    CreditCardDevice ccd = task.getCreditCardDevice();
  	// The account is looked up again from the task's device, since in the sandbox case that device
  	// may belong to a different account than the default.
  	USAePayCreditCardAccount cca = new USAePayCreditCardAccount(Processor.getCreditCardAccountById(ccd.getCreditCardAccountId()));
  	lblPleaseInsert.setText("Please insert credit card chip into " + ccd.getName());
  	progressBar.setString(ccd.getName());

  	boolean live = false;
  	if (cca != null) {
  		live = cca.isLive();
  	}
  	// The sandbox warning shows whenever the account does not report itself live.
  	lblSandbox.setVisible(!live);
	}

	/**
	 * Picks the device and creates the task; the station's default device is used unless the
	 * passed account is a sandbox.
	 */
	private void buildProcessingTask(CreditCardProcessorUSAePay creditCardProcessorUSAePay, CreditCardAccount cca, Integer accountId, Double amount) {
  	LOGGER.info("Building Task - Stage 1");
		
    CreditCardDevice defaultDevice = SMoKEMetaData.getDefaultCreditCardDeviceForStation();

    // on a sandbox account, use the account's own device instead of the station default
    if (cca.isSandbox()) {
    	LOGGER.info("Building Task - Stage SANDBOX!");
    	// This modal warning blocks until acknowledged, before any task exists.
    	JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>WARNING: THIS IS PROCESSING ON SANDBOX<br><br>This is being processed as a test transaction.<br><br>Contact Support if you are seeing this and do not proceed.<br><br>You will not get money from the card.");
  		LinkedHashSet<Integer> ccds = new LinkedHashSet<>();
  		ccds.add(-1);
  		LinkedList<CreditCardDevice> devices = SmokeUtils.getDB().creditCardDevicesGet(cca.getId(), true, ccds);
  		// An empty device list keeps the station default.
  		if (devices.size() > 0) {
  			defaultDevice = devices.get(0);
			}
		}
  	LOGGER.info("Building Task - Stage 2");
    task = new TaskUSAePayProcessEMV(creditCardProcessorUSAePay, defaultDevice, accountId, amount);
    // Hands the task this dialog as its ProgressBarInterface.
    task.setInterface(this);
  	LOGGER.info("Building Task - Complete!");
	}

  /**
   * Request key from the most recent task result seen by updateDisplay.
   */
  private String requestKey = null;
  @Override
	public void updateDisplay() {
    if (null != task) {
      EMVPaymentRequestStatusResponse result = task.getResult();
      if (result != null) {
    	  requestKey = result.getRequestKey();
      	// Cancel is shown only while a device request is outstanding and the result is not asking
      	// for Close; a request key with showCloseButton false makes it visible.
      	if (requestKey != null && !result.showCloseButton()) {
      		btnCancel.setVisible(true);
      	} else {
      		btnCancel.setVisible(false);
      	}
      }

      String s;
      s = "<center>" + task.getMajorTaskDescription();
      lblStatusMajor.setText(true, s);
      lblStatusMinor.setText(true, "<center>" + task.getMinorTaskDescription());
    	lblStatusTimestamp.setText(true, "<center>Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
      // process runs on every refresh after the task reports complete, so it may run more than
      // once.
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
  	// The manual branch is taken only when the device result is not waiting for a different result
  	// and a keyed or linked response exists; the device result is then not stored.
  	if (!resultPassedIn.waitForDifferentResult() && emvResultManualInput != null) {
    		// manual success
    		btnClose.setVisible(true);
    		progressBar.setVisible(false);

     		// A non-null cancelMessage means the manual or link path ran, and its text replaces
     		// the response's own major and minor lines.
     		if (cancelMessage != null) {
	  	    lblStatusMajor.setText("<center>Completed!");
     		  lblStatusMinor.setText("<center>" + cancelMessage);
					lblStatusTimestamp.setText(true, "<center>Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
	    	} else {
	  	    lblStatusMajor.setText("<center>" + emvResultManualInput.getMajor());
	  	    lblStatusMinor.setText("<center>" + emvResultManualInput.getMinor());
					lblStatusTimestamp.setText(true, "<center>Last Status Update<br>" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(System.currentTimeMillis()));
	      }
    		lblStatusMajor.setFontColorToGreen();
    		lblStatusMinor.setFontColorToGreen();
    		lblStatusTimestamp.setFontColorToGreen();
    	} else {
	  	  result = resultPassedIn;

		    // A result asking for Close is shown in dark red, with the Close button replacing the
		    // bar.
		    if (result.showCloseButton()) {
		    	btnClose.setVisible(true);
		    	progressBar.setVisible(false);
		    	lblStatusMajor.setFontColorToRedDark();
		    	lblStatusMinor.setFontColorToRedDark();
		    	lblStatusTimestamp.setFontColorToRedDark();
		    } else {
		    	boolean approved = false;
		      try {
						// Approval is checked against the task's amount; an exception shows its
						// message and leaves approved false, so the dialog stays open.
						approved = result.isApproved(task.getAmount());
					} catch (ExceptionProcessing e) {
						//fail
				    JOptionPane.showMessageDialog(this, e.getMessage());
					}	
		      
		      if (approved) {
		        // An approved result hides the dialog with result holding the device response.
		        setVisible(false);
		      }
		    }
	  	}
	}

  /**
   * A keyed or linked response takes priority over the device result.
   */
  public EMVPaymentRequestStatusResponse getResult() {
  	if (emvResultManualInput != null) {
  		return emvResultManualInput;
		}
    return result;
  }

	public boolean isComplete() {
    return isComplete;
	}
	
	public void setComplete() {
		isComplete = true;
	}
	
	/**
	 * Always 0; the bar's value comes from the task's progress events instead.
	 */
	public double getPercentComplete() {
		return 0;
	}
}
