/*
 * Looks up a single gift card by its exact id, typed or swiped, and shows its values and whether
 * it is active. It can return the card or open the browse and adjust dialogs. Each key release
 * runs loadGCId, which cleans the input and sends the single match or a miss to setGiftCard. The
 * swipe, browse and adjust dialogs also pass their results through setGiftCard, so gc and the
 * status label change together. Select closes the dialog and keeps gc. The overridden close() used
 * by Cancel clears it first, so getSelectedGiftCard() returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.DialogSwipeGiftCard;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogGiftCertificateId extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = 8215874448237912382L;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	/**
	 * This only decides whether the Select button is shown.
	 */
	private boolean useToSelect = false;
	
	private HBPanel contentPane;
	
	private JTextField txtD;
	private HBLabel lblNoGiftCard = new HBLabel("No Gift Card Found.");
	private GiftCard gc = null;
	private HBButton btnSelect;
	private HBButton btnAdjustGiftCard;

	public DialogGiftCertificateId(HBUser user, HBAccount account, boolean useToSelect) {
		super(user);
		this.useToSelect = useToSelect;
		// The order is required: setupGUI uses btnSelect, which buildGUI creates.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		btnSelect.setVisible(useToSelect);
	}

	private void buildGUI() {
		setTitle("Find Gift Card");
		setBounds(100, 100, 589, 479);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		txtD = new JTextField();
		// The lookup is exact-match, so while a partial id is typed the label reads "No Gift Card
		// Found." until the full id is entered.
		txtD.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				loadGCId();
			}
		});

		txtD.setFont(new Font("Tahoma", Font.PLAIN, 39));
		txtD.setBounds(23, 92, 373, 70);
		contentPane.add(txtD);
		txtD.setColumns(10);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(406, 353, 155, 74);
		contentPane.add(btnCancel);
		
		HBButton btnA = new HBButton("Maintenance");
		btnA.setBorderWidth(2);
		btnA.setFont(new Font("Tahoma", Font.PLAIN, 9));
		btnA.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				browseGiftCards();
			}
		});
		btnA.setBounds(406, 92, 155, 27);
		contentPane.add(btnA);
		lblNoGiftCard.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNoGiftCard.setVerticalAlignment(SwingConstants.TOP);
		lblNoGiftCard.setBounds(23, 222, 373, 205);
		contentPane.add(lblNoGiftCard);
		
		btnSelect = new HBButton("Select");
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnSelect.setBounds(408, 265, 153, 74);
		contentPane.add(btnSelect);
		
		btnAdjustGiftCard = new HBButton("Adjust Gift Card");
		btnAdjustGiftCard.setBorderWidth(2);
		btnAdjustGiftCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adjustGiftCard();
			}
		});
		btnAdjustGiftCard.setFont(new Font("Tahoma", Font.PLAIN, 9));
		btnAdjustGiftCard.setBounds(406, 135, 155, 27);
		contentPane.add(btnAdjustGiftCard);
		
		HBButton btnAdjustGiftCard_1 = new HBButton("Swipe Mag Stripe");
		btnAdjustGiftCard_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lookupByMagStripe();
			}
		});
		btnAdjustGiftCard_1.setBounds(23, 176, 373, 35);
		contentPane.add(btnAdjustGiftCard_1);
		
		HBLabel lblNewLabel = new HBLabel(true, "Type in Gift Card number below to lookup a gift card. If you are using the mag stripe to read cards, then click 'Swipe Mag Stripe' button to lookup your card.");
		lblNewLabel.setFontSize(18);
		lblNewLabel.setBounds(23, 11, 540, 70);
		contentPane.add(lblNewLabel);
	}

	protected void lookupByMagStripe() {
		
		DialogSwipeGiftCard swipeDialog = new DialogSwipeGiftCard(user);
		swipeDialog.setLocationRelativeTo(DialogGiftCertificateId.this);
		swipeDialog.setVisible(true);
		
		// If the swipe dialog returns null, setGiftCard clears any card shown before.
		GiftCard swipedGiftCard = swipeDialog.getGiftCard();
		setGiftCard(swipedGiftCard);
	}

	protected void adjustGiftCard() {
		if (gc == null) {
			JOptionPane.showMessageDialog(DialogGiftCertificateId.this, "Must locate a gift card prior to adjusting.");
		} else {
			// Adjusting requires the access check with code 137 to pass for this user.
			HBAccess access = SystemAccess.allowed(137, user);
			if (access.isTrue()) {
				DialogGiftCertificate editDialog = new DialogGiftCertificate(user, gc);
				editDialog.setLocationRelativeTo(DialogGiftCertificateId.this);
				editDialog.setVisible(true);
				// setGiftCard runs first so that gc refers to the edited card before
				// updateOrInsert saves it.
				if (editDialog.getGiftCard() != null) {
					setGiftCard(editDialog.getGiftCard());
					gc.updateOrInsert(db);
				}
			} else {
				JOptionPane.showMessageDialog(DialogGiftCertificateId.this, "Access Denied.");
			}
		}
	}

	protected void ok() {
		// Calls super.close() directly to skip the override below, which would clear the chosen
		// card.
		super.close();
	}

	@Override
	protected void close() {
		// Cancelling clears the result so that the caller sees no card.
		setGiftCard(null);
		super.close();
	}

	protected void browseGiftCards() {
		DialogGiftCertificateFind fgc = new DialogGiftCertificateFind(user, null);
		fgc.setLocationRelativeTo(DialogGiftCertificateId.this);
		fgc.setVisible(true);

		// A cancelled browse returns null and leaves the card currently shown in place.
		if (null != fgc.getSelectedGiftCard()) {
			setGiftCard(fgc.getSelectedGiftCard());
		}
	}

	private void loadGCId() {
		String search = txtD.getText();
		try {
			devLog("mag stripe input = " + search + " [len=" + search.length() + "]");
			search = GiftCard.cleanSwipedInput(search);

			// replace removes every "CR", not just the trailing one. For example, "12CR34CR"
			// becomes "1234".
			if (search.endsWith("CR")) {
				search = search.replace("CR", "");
			}

			devLog("mag stripe input cleaned = " + search + " [len=" + search.length() + "]");
			// All four filter flags are false, so zero-balance, expired and inactive cards are
			// still found.
			LinkedList<GiftCard> giftCards = db.giftCardsGet("select * from giftcertificate where id = ?", search, false, false, false, false);
			// Exactly one hit is shown. Both the duplicate case and the no-match case throw, and
			// the catch below clears the display.
			if (giftCards.size() == 1) {
				setGiftCard(giftCards.get(0));
			} else if (giftCards.size() > 1) {
				throw new ExceptionSmokeBasic("There are multiple Gift Cards with this ID.<br><br>Contact support!", true);
			} else {
				throw new ExceptionSmokeBasic("Unable to find a Gift Card.", true);
			}
		} catch (ExceptionSmokeBasic e) {
			setGiftCard(null);
		}
	}

	private void setGiftCard(GiftCard gc) {
		this.gc = gc;
		if (null != gc) {
			String active = "<br>";
			if (gc.isActive()) {
				active += Utils.makeTextBoldWithColor("ACTIVE", false, Constants.GREEN);
			} else {
				active += Utils.makeTextBoldWithColor("GIFT CARD NOT ACTIVE!", false, Constants.RED);
			}
			// Both dates are dereferenced, so a card without a purchase or expiration date would
			// fail here.
			lblNoGiftCard.setText("<html>Gift Card Located!<br><br>Initial Value: " + Constants.CURRENCY.format(gc.getInitialValue()) + "<br>Current Value: " + Constants.CURRENCY.format(gc.getCurrentValue()) + "<br>Purchase Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(gc.getPurchaseDate().getMillis()) + "<br>Expiration Date: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(gc.getExpirationDate().getMillis()) + active);
			// Writes the canonical id back into the field. setText fires no key events, so this
			// does not start another lookup.
			txtD.setText(gc.getGiftCardId());
		} else {
			// On a miss the typed text stays in the field so the user can keep editing it.
			lblNoGiftCard.setText("No Gift Card Found.");
		}
	}
	
	public GiftCard getSelectedGiftCard() {
		return gc;
	}
}
