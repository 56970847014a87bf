/*
 * Modal, undecorated dialog that reads a gift card id and then either creates a new gift card for
 * a given amount or looks up and validates an existing one. The id can come from keystrokes, from
 * a text-input dialog opened by double-clicking the heading, or from a manual-entry dialog.
 * Keystrokes build up in the shared input field until Enter, when done() runs processMagStripe(),
 * which cleans the input and branches on createNew. A successful path stores the card in giftCard
 * and hides the dialog; a failure puts the exception message into the red error label and keeps
 * the dialog open. Callers show the dialog and then read getGiftCard().
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogGiftCardInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogGiftCertificateId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.joda.time.DateTime;

public class DialogSwipeGiftCard extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 2325164132181934812L;

	public static void main(String... args) {
		DialogSwipeGiftCard d = new DialogSwipeGiftCard(SystemAccess.getKosta(),20d,null,true);
		d.setVisible(true);
		LOGGER.info(d.getGiftCard());
	}
	private final JPanel contentPanel = new JPanel();
	private JLabel lblAmount = new JLabel();
	/**
	 * Buffer shared by the key handler, the two input dialogs and processMagStripe. It starts
	 * empty but is set to null after each lookup or failure, which the key handler checks before
	 * appending.
	 */
	private String input = "";
	private JLabel lblError = new JLabel();
	private HBLabel lblNewLabel = new HBLabel("Note: Double click amount to input Gift Card Id or barcode scan the Gift Card.");
	/**
	 * Stays null with the lookup constructor; it is only read on the createNew path, so the
	 * unboxing in the amount check never meets null.
	 */
	private Double amount = null;
	private HBAccount account = null;
	/**
	 * Result read by getGiftCard: set on a successful create, lookup or search, and cleared by
	 * escape.
	 */
	private GiftCard giftCard = null;
	/**
	 * Chooses between creating a card and searching for one; it also decides whether the F12 hint
	 * and the F12 search are offered.
	 */
	private boolean createNew = false;

	private HBButton btnManualEntry = new HBButton("Manual<br>Entry");
	
	/**
	 * Lookup-only constructor: createNew stays false and amount stays null, so the heading shows a
	 * fixed caption instead of a currency amount.
	 */
	public DialogSwipeGiftCard(HBUser u) {
		super(u);
		buildGUI();
		setupGUI();
		lblAmount.setText("Gift Card Lookup");
	}
	
	/**
	 * @param newGC - true = creating new gift card, false = searching
	 */
	public DialogSwipeGiftCard(HBUser user, double amount, HBAccount a, boolean newGC) {
		super(user);
		this.amount = amount;
		this.account = a;
		// These fields must be set before buildGUI, because buildGUI reads createNew when it
		// composes the instruction text.
		this.createNew = newGC;
		buildGUI();
		setupGUI();
		lblAmount.setText(Constants.CURRENCY.format(amount));
	}


	private void setupGUI() {
		btnManualEntry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSwipeGiftCard.this.manualInput();
				
			}
		});
		
		//Set it to visible depending on store setting.
		btnManualEntry.setVisible(SmokeUtils.getStore().allowManualEntryGiftCards());
		
	}

	/**
	 * Replaces whatever was typed with the id from the manual-entry dialog. If that dialog returns
	 * null, done is skipped and this dialog stays open with input null.
	 */
	protected void manualInput() {
		DialogGiftCardInput d = new DialogGiftCardInput(user);				
		d.setLocationRelativeTo(this);
		d.setVisible(true);		
		input = d.getGiftCardId();
		if (input != null) {
			done();
		}
	}


	private void buildGUI(){
		super.setNoMenuBar();

		setType(Window.Type.UTILITY);
		setTitle("SWIPE GIFT CARD");
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		contentPanel.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		setBounds(100, 100, 1266, 332);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setBorder(new LineBorder(Color.BLACK, 10, false));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component is placed by absolute setBounds within the 1266x332
		// window.
		contentPanel.setLayout(null);
		lblAmount.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a click count of exactly two opens the id dialog; single and triple clicks
				// do nothing.
				if (e.getClickCount() == 2) {
					DialogSwipeGiftCard.this.getGiftCardId();
				}
			}
		});
		
		
		lblAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAmount.setForeground(Color.WHITE);
		lblAmount.setHorizontalAlignment(SwingConstants.CENTER);
		lblAmount.setFont(new Font("Tahoma", Font.BOLD, 99));
		lblAmount.setBounds(150, 13, 966, 134);
		lblAmount.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		contentPanel.add(lblAmount);
		
		
		
		lblNewLabel.setFontSize(20);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(12, 300, 1244, 21);
		contentPanel.add(lblNewLabel);
		lblNewLabel.setFontColorToYellow();
		
		JPanel panelInfo = new JPanel();
		panelInfo.setBounds(12, 139, 1242, 168);
		contentPanel.add(panelInfo);
		panelInfo.setLayout(null);
		panelInfo.setBackground(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		
		JLabel label = new JLabel("Please swipe Gift Card...");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.BOLD, 35));
		label.setBounds(0, 0, 1242, 44);
		panelInfo.add(label);
		
		String labelText = "<html><center>Place magnetic strip towards the LED.<br>Press escape to cancel.";
		// The F12 hint is added only when searching, which matches the key handler ignoring F12
		// when createNew is set.
		if(!createNew) {
			labelText+="<br>Press F12 to search for Gift Card.";		
		}
		labelText+="</html>";
		JLabel lblPlaceMagneticStrip = new JLabel(labelText);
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
		panelSandbox.setBounds(10, 336, 1244, 185);
		contentPanel.add(panelSandbox);
		panelSandbox.setLayout(null);
		
		JLabel lblSandboxProcessing = new JLabel("<html><center>SANDBOX PROCESSING!\r\n<br>\r\nTHIS TRANSACTION WILL APPEAR TO PROCESS,\r\n<br>\r\nBUT WILL NOT PROCESS! SYSTEM IN TEST MODE!\r\n</html>\r\n");
		lblSandboxProcessing.setBounds(0, 0, 1244, 183);
		lblSandboxProcessing.setForeground(Constants.RED);
		lblSandboxProcessing.setFont(new Font("Tahoma", Font.PLAIN, 50));
		lblSandboxProcessing.setHorizontalAlignment(SwingConstants.CENTER);
		panelSandbox.add(lblSandboxProcessing);
		

		
		btnManualEntry.setBounds(22, 23, 106, 92);
		contentPanel.add(btnManualEntry);
		
		
		// Each released key other than Shift, Enter, Escape and F12 appends its character to
		// input, and Enter submits the result. Example: releasing 1, 2, 3 and then Enter leaves
		// input as 123 before done runs.
		KeyAdapter ka = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				LOGGER.info("gift card input = "+input);
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					done();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					escape();
				} else if (e.getKeyCode() == KeyEvent.VK_F12) {
					if(!createNew) {
						searchForGiftCard();
					}
				} else if(e.getKeyCode() != KeyEvent.VK_SHIFT) {
					// Input is null after a previous attempt, so the first key starts a fresh
					// string instead of appending to the text null.
					if (getInput() != null) {
						setInput(getInput() + e.getKeyChar());
					} else {
						setInput(String.valueOf(e.getKeyChar()));
					}

				}
			}

		};
		// Registered on both the dialog and the button, so keys still arrive when the manual entry
		// button has focus.
		addKeyListener(ka);
		btnManualEntry.addKeyListener(ka);		
	}
	
	protected void getGiftCardId() {
		
		// The warning is shown on every double-click, before the text input dialog opens.
		Utils.showMessageWarning(this, "This is for scanning the back of a "+SMoKEMetaData.getSystemName()+" Gift Card ONLY!<br><br>"
				+ "If you use a ID you make up or a Gift Card NOT<br>"
				+ "provided by "+SMoKEMetaData.getSystemName()+" then the balance may be lost.");
		
		DialogTextInput d = new DialogTextInput(user, "Gift Card Id","Input the Gift Card Id or scan the barcode on the back.",null,true,false,false,null);
		d.setCloseOnQuestionMark(true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		input = d.getText();
		
		if (input != null) {
			done();
		}
		
	}

	protected void searchForGiftCard() {		
		// Passes the account given at construction to the search dialog.
		DialogGiftCertificateId fgc = new DialogGiftCertificateId(user, account,true);
		fgc.setLocationRelativeTo(this);
		fgc.setVisible(true);
						
		// Any exception raised while validating the selected card shows its message in the error
		// label and leaves the dialog open.
		try {
			giftCard = validateGiftCard(fgc.getSelectedGiftCard());
			setVisible(false);
		} catch (Exception e) {
			lblError.setText(e.getMessage());
		}
	}

	protected void escape(){
		giftCard = null;
		setVisible(false);
	}
	
	/**
	 * A null result without an exception leaves the dialog open with no message. This happens with
	 * empty input, or when a new id is rejected as not unique.
	 */
	protected void done(){
		try {
			giftCard = this.processMagStripe();
			if(giftCard != null) {
				setVisible(false);				
			}
		} catch (ExceptionSmokeBasic e) {
			// Clearing input after a failure means the next swipe starts from empty.
			input = null;
			lblError.setText(e.getMessage());
			LOGGER.error(e.getMessage());		
		}
		
	}	
	
	private void setInput(String s){
		input = s;
		LOGGER.info("INPUT = "+input);

	}
	
	private String getInput(){
		return input;
	}
	

	/**
	 * Returns null when input is null or empty, and also when a new id is rejected. Otherwise it
	 * returns a created or validated card, or throws ExceptionSaveProblem with a message meant for
	 * the error label.
	 */
	private GiftCard processMagStripe() throws ExceptionSmokeBasic {
		GiftCard gc = null;
		if (input != null && input.length() > 0) {
		  
			devLog("mag stripe input = " + input+" [len="+input.length()+"]");
			// The raw and cleaned values are both logged with their lengths, and only the cleaned
			// value is used from here on.
			input = GiftCard.cleanSwipedInput(input);
			devLog("mag stripe input cleaned  = " + input+" [len="+input.length()+"]");

			if(createNew) {
				// The second argument is the negation of the store's allowUseOfOwnGiftCards
				// setting, so the store setting and the id together decide acceptance.
				boolean unique = GiftCard.isValidNewGiftCard(input, !SmokeUtils.getStore().allowUseOfOwnGiftCards());
				if(unique) {
					DateTime purchaseDate = new DateTime();	
					
					// This check runs only after the id is accepted. A zero or negative amount
					// throws; for example, 0.00 gives "Initial value must be greater than zero."
					if(amount <= 0) {
						throw new ExceptionSaveProblem("Initial value must be greater than zero.");
					}
					
					Integer accountId=null;
					String accountIdString=null;
					// With no account, both account ids passed to create stay null.
					if(account!=null) {
						accountIdString = account.getAccountId();
						accountId = account.getId();
					}
					
					gc = GiftCard.create(input,amount,purchaseDate,accountId,accountIdString);
					input = null;
				} else {
					input=null;
				}
				
			} else {
				// The original id is kept because input is cleared right after the query, but the
				// HBGC check below still needs it.
				String searchedId = input;
				// Parameterized query on the id column, using the cleaned input.
				LinkedList<GiftCard>gcs = SmokeUtils.getDB().giftCardsGet("select * from giftcertificate where id = ?", input, false, false, false, false);
				input=null;
				LOGGER.trace(gcs.size()+" Located...");

				for(GiftCard gcLocated:gcs) {
					LOGGER.trace(gcLocated.getId()+" - "+gcLocated.getGiftCardId());

				}
				
				// Exactly one match is required, and zero or several matches both fall to the
				// error branch. Example: no rows with isHBGC true gives the never-activated
				// message; otherwise the message is "Unable to locate Gift Card."
				if(gcs.size() == 1) {
					gc = validateGiftCard(gcs.get(0));
				} else {
					
					//check to see if it is a HBGC.
					boolean isHBGC = GiftCard.isHBGC(searchedId);
					if(isHBGC) {
						throw new ExceptionSaveProblem("This Gift Card has NEVER been activated. A transaction was never done for it.");
					} else {
						throw new ExceptionSaveProblem("Unable to locate Gift Card.");
					}
				}				
			}
		}
		return gc;
	}

	/**
	 * validate that the gift card is active and either not expired or the expiration has been overridden.
	 * @throws ExceptionSaveProblem
	 * @return the GiftCard to confirm that it is valid.
	 */
	private GiftCard validateGiftCard(GiftCard giftCard) throws ExceptionSaveProblem {
		// Inactive cards are rejected outright. An active card that fails isValid asks whether to
		// override the expiry. The override is accepted only on Yes and when
		// SystemAccess.getUser(19) returns a non-null user; otherwise the expired message is
		// thrown with the formatted expiration date.
		if(giftCard.isActive()) {			
			boolean valid = true;
			
			//if the gift card should expire, then test it for that.
			if(!giftCard.isValid()) {
				valid = false;
				int override = JOptionPane.showConfirmDialog(DialogSwipeGiftCard.this, "<html>Sorry! This Gift Card expired on "+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(giftCard.getExpirationDate().getMillis())+"<br><br>Override?","Gift Card Expired!",JOptionPane.YES_NO_OPTION);
				if(override == JOptionPane.YES_OPTION) {
					//need to have valid rights to override.
					HBUser u = SystemAccess.getUser(19);
					if(u != null) {
						valid = true;
					}
				}
			}
			
			if(valid) {
				return giftCard;
			} else {
				throw new ExceptionSaveProblem("Gift Card expired on "+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(giftCard.getExpirationDate().getMillis())+".");
			}
			
		} else {
			throw new ExceptionSaveProblem("Gift Card is not active");
		}
		
	}

	/**
	 * Null until a card is accepted, and null again after escape.
	 */
	public GiftCard getGiftCard() {
		return giftCard;
	}
}
