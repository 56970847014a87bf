/*
 * Shows one button per credit card description stored in the local database and records which one
 * the user picks, so the caller can read it from getCreditCard once the dialog has closed. The
 * constructor lays out fixed-position controls and then calls loadCards, which builds the card
 * buttons, fills the name-to-card map and marks the tab's current card. A card button, a typed
 * description or the reuse button sets creditCard and then closes through super.close. Cancel goes
 * through the overridden close, which clears creditCard first, so a null result means nothing was
 * chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogGetCreditCardDescription extends SMoKEDialogWithEscape {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 5643471893494914926L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBPanel panelCards = new HBPanel();
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBButton btnCancel = new HBButton("Cancel");
	/**
	 * Result handed back to the caller; it is set only just before a selection closes the dialog
	 * and is reset to null by the overridden close.
	 */
	private CreditCardDescription creditCard = null;
	/**
	 * Keyed by card name, which is also each button's action command, so cardClicked can look a
	 * card up from the clicked button; a later card with a duplicate name replaces the earlier
	 * entry.
	 */
	private HashMap<String, CreditCardDescription> cards = new HashMap<String, CreditCardDescription>();
	private final HBButton btnReuseCard = new HBButton("<html>Reuse Card<br></html>");
	/**
	 * Name of the card already on the tab, or null; it decides which button is highlighted and
	 * whether the reuse button is enabled.
	 */
	private String currentCard = null;

	public DialogGetCreditCardDescription(HBUser user, String currentCard) {
		super(user);
		this.currentCard = currentCard;
		setTitle("Credit Card Selector for Tab");
		setBounds(100, 100, 1207, 650);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnCancel.setBounds(609, 489, 294, 101);
			contentPanel.add(btnCancel);
		}
		{
			btnReuseCard.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnReuseCard.setBounds(309, 489, 290, 101);
			btnReuseCard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					reuseClicked();
				}
			});
			contentPanel.add(btnReuseCard);
		}

		HBButton button = new HBButton("Setup");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setup();
			}
		});
		button.setBorderWidth(2);
		button.setFont(new Font("Tahoma", Font.PLAIN, 18));
		button.setBounds(1077, 11, 94, 33);
		contentPanel.add(button);

		HBLabel lblwhoIsBuilding = new HBLabel("Which card are they using?");
		lblwhoIsBuilding.setFont(new Font("Tahoma", Font.PLAIN, 26));
		lblwhoIsBuilding.setHorizontalAlignment(SwingConstants.CENTER);
		lblwhoIsBuilding.setBounds(21, 11, 1150, 48);
		contentPanel.add(lblwhoIsBuilding);

		panelCards.setBounds(22, 55, 1149, 423);
		contentPanel.add(panelCards);

		// Must run last, because it adds buttons to panelCards and sets the state and label of
		// btnReuseCard, both of which are created above.
		loadCards();

	}

	protected void setup()
	{
		// Edits made in this dialog are not shown here, because the card buttons are built only
		// once, by loadCards in the constructor.
		DialogAddCreditCardDescriptions d = new DialogAddCreditCardDescriptions(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		JOptionPane.showMessageDialog(this, "Next time you load this window you will see your changes.");
	}

	protected void reuseClicked()
	{
		// Wraps the current name in a new description and calls super.close directly, so the
		// overridden close does not wipe the result.
		this.creditCard = new CreditCardDescription(currentCard);
		super.close();
	}

	private void loadCards() {
		// Uses the same query as isAvailable, so the buttons match what that check counted.
		LinkedList<CreditCardDescription> cardList = db.getCreditCardDescriptions(true);
		boolean buttonFound = false;
		Border greenBorder = new LineBorder(Color.GREEN, 4);
		HBButton otherButton = null;

		for (CreditCardDescription card : cardList) {

			// create the next card button
			HBButton button;

			// A card with a picture path gets an image button; if the image cannot be loaded, the
			// path is logged and a text button with the card name is used instead.
			if (card.getCardPicture() != null) {
				ImageIcon picture = ShareDriveFactory.getImageIcon(card.getCardPicture());
				if (picture == null) {
					LOGGER.error(card.getCardName() + " -> Path: " + card.getCardPicture());
					button = new HBButton("<html><center>" + card.getCardName() + "</html>");
				} else {
					button = new HBButton(picture);
				}
			}
			else {
				button = new HBButton("<html><center>" + card.getCardName() + "</html>", card.getCardColor());
			}

			// setup so the text is readable
			if (button.getBackground() == HBLNFSettings.SYSTEM_COLOR_BASE) {
				button.setForeground(Color.WHITE);
			} else {
				button.setForeground(Color.BLACK);
			}

			button.setBorderWidth(1);

			// Matches on the exact card name; a match gets a 4-pixel green border and sets
			// buttonFound, which stops the fallback highlight below.
			if (currentCard != null) {
				// if card is mean to be highlighted, highlight
				if (card.getCardName().equals(currentCard)) {
					button.setBorder(greenBorder);
					buttonFound = true;
				}
			}

			button.setActionCommand(card.getCardName());
			cards.put(card.getCardName(), card);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cardClicked(e.getActionCommand());
				}
			});

			// find the 'other' button
			if (card.getCardName().equals("Provide<br>Description"))
				otherButton = button;

			button.setPreferredSize(new Dimension(136, 85));

			panelCards.add(button);
		}

		// if we still haven't found the associated button
		// then this card is not a pre-defined card.
		// Auto select 'other' button

		if (this.currentCard != null) {
			// The reuse button shows the current name on a second line, for example "Reuse Card"
			// then "Blue Visa".
			btnReuseCard.setEnabled(true);
			btnReuseCard.setSelected(true);
			btnReuseCard.setText("<html><center>Reuse Card<br>" + currentCard + "</html>");
			btnReuseCard.setActionCommand(currentCard);

			// For example, if currentCard is "Blue Visa" and no stored card has that name, the
			// "Provide<br>Description" button gets the green border, if that button exists.
			if (buttonFound == false) {
				// if 'other' option found, set it as selected.
				if (otherButton != null) {
					otherButton.setBorder(greenBorder);
					buttonFound = true;
				}
			}
		} else {
			btnReuseCard.setEnabled(false);
		}
	}

	protected void cardClicked(String actionCommand) {
		if (actionCommand.equals("Provide<br>Description")) {
			String description = "";
			// Re-prompts while the answer is the empty literal. Whitespace-only input is turned
			// back into that literal so it asks again, while Cancel returns null and ends the
			// loop.
			while (description == "") {
				// The prompt is prefilled with the tab's current card name.
				description = JOptionPane.showInputDialog(this, "Describe the card", this.currentCard);
				if (description != null && description.trim().length() == 0) {
					description = "";
				}
			}
			if (description != null) {
				creditCard = new CreditCardDescription(description);
			}
		} else {
			creditCard = cards.get(actionCommand);
		}

		// The dialog stays open when nothing was chosen, for example after Cancel in the
		// description prompt.
		if (creditCard != null)
			super.close();
	}

	@Override
	protected void close() {
		creditCard = null;
		super.close();
	}

	public CreditCardDescription getCreditCard() {
		return creditCard;
	}

	/**
	 * Queries the database on every call and returns true when at least one description is stored.
	 */
	public static boolean isAvailable() {
		return (SmokeUtils.getDB().getCreditCardDescriptions(true).size() > 0);
	}

}
