/*
 * A three-button chooser that produces a Tab: the user either creates a new tab or picks an
 * existing open one, and the result is read back through getSelectedTab. Creating a tab chains
 * several prompts (name, then seat, then card), and each one is shown only if the one before it
 * gave an answer. The child prompts are available only on some setups, and their results are read
 * after each setVisible(true) call returns. A successful create or select hides this dialog, and
 * Cancel closes it.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.floorplan.DialogFloorplan;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogCaptureName;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogTabMovingItemsOptions extends SMoKEDialogWithEscape {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 8215874448237912382L;

	private boolean reloadTabsRequired = false;

	/**
	 * These birthday values are passed unchanged into the constructor of any newly created tab.
	 * Selecting an existing tab ignores them.
	 */
	private Date birthday = null;
	private String birthdayAcquiredBy = null;
	private Integer birthdayAcquiredByUser = null;

	private JPanel contentPane;

	/**
	 * Holds null until a create or select succeeds. Pressing Cancel leaves it as it was, so a
	 * fresh dialog that is cancelled returns null.
	 */
	private Tab tab = null;

	/**
	 * Create the dialog.
	 */
	public DialogTabMovingItemsOptions(HBUser user, Date birthday, String birthdayAcquiredBy, Integer birthdayAcquiredByUser) {

		super(user);

		this.birthday = birthday;
		this.birthdayAcquiredBy = birthdayAcquiredBy;
		this.birthdayAcquiredByUser = birthdayAcquiredByUser;

		setTitle("Choose Option");

		setBounds(100, 100, 387, 466);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, every button uses fixed bounds. The three 131-pixel-high buttons sit
		// at y = 11, 153 and 295, leaving an 11-pixel gap between each.
		contentPane.setLayout(null);

		JButton btnCreateNewTab = new JButton("Create New Tab");
		btnCreateNewTab.setFont(new Font("Tahoma", Font.PLAIN, 38));
		btnCreateNewTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewTab();
			}
		});
		btnCreateNewTab.setBounds(10, 11, 361, 131);
		contentPane.add(btnCreateNewTab);

		JButton btnSelectExistingTab = new JButton("Select Existing Tab");
		btnSelectExistingTab.setFont(new Font("Tahoma", Font.PLAIN, 38));
		btnSelectExistingTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectExistingTab();
			}
		});
		btnSelectExistingTab.setBounds(10, 153, 361, 131);
		contentPane.add(btnSelectExistingTab);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 38));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(10, 295, 361, 131);
		contentPane.add(btnCancel);

	}

	/**
	 * Gathers the tab's name, account, seat and card from child dialogs. It then saves the tab,
	 * writes two trace log entries and hides this dialog.
	 */
	protected void createNewTab() {

		DialogCaptureName captureNameDialog = new DialogCaptureName(this.user, null, null);

		captureNameDialog.setLocationRelativeTo(DialogTabMovingItemsOptions.this);
		captureNameDialog.setVisible(true);

		String tabName = captureNameDialog.getName();
		String tabCardFiledUnder = captureNameDialog.getLastNameInitialFromCreditCard();
		String tabLocation = null;
		String tabCard = null;
		HBAccount account = captureNameDialog.getAccount();
		Integer accountId = null;
		// An account is optional, so accountId stays null when none was chosen.
		if (account != null) {
			accountId = account.getId();
		}

		// A null name means name capture was abandoned. Nothing is saved and this dialog stays
		// open.
		if (null != tabName) {

			boolean properDataProvided = true;

			if (DialogFloorplan.isAvailable()) {
				
				// The flag is reset to false before each optional prompt and restored only when
				// that prompt returns a value. A cancelled seat choice therefore also skips the
				// card prompt.
				properDataProvided = false;
				DialogFloorplan floorplanDialog = new DialogFloorplan(user, "");
				floorplanDialog.setLocationRelativeTo(DialogTabMovingItemsOptions.this);
				floorplanDialog.setVisible(true);

				tabLocation = floorplanDialog.getSeatSelection();

				if (tabLocation != null) {
					properDataProvided = true;
				}
			}

			if (properDataProvided && DialogGetCreditCardDescription.isAvailable()) {

				properDataProvided = false;
				DialogGetCreditCardDescription creditCardDialog = new DialogGetCreditCardDescription(user, null);
				creditCardDialog.setLocationRelativeTo(DialogTabMovingItemsOptions.this);
				creditCardDialog.setVisible(true);
				CreditCardDescription creditCard = creditCardDialog.getCreditCard();

				if (creditCard != null) {
					tabCard = creditCard.getCardName();
					properDataProvided = true;
				}
			}

			// Only open the tab when the seat and card dialogs were not cancelled
			if (properDataProvided) {
				Trace trace = new Trace(user.getId());

				tab = new Tab(
						null,
						accountId,
						user.getId(),
						user.getEmpId(),
						tabName,
						tabLocation,
						tabCard,
						tabCardFiledUnder,
						0.0,
						new DateTime(),
						birthday,
						birthdayAcquiredBy,
						birthdayAcquiredByUser,
						trace.getId(),
						null
						);
				// The tab is stored before logging because the second log message includes
				// tab.getId().
				tab.updateOrInsert(SmokeUtils.getDB());

				TraceLog.create(trace.getId(), 128, user.getId(), null, null, tabCardFiledUnder, null, tabLocation, null, null, null, null, tabCard);
				TraceLog.createTabStarted(trace.getId(), user.getId(), "Tab created - ID =" + tab.getId());
				
				// The dialog is hidden rather than disposed, so the caller can still read
				// getSelectedTab afterwards.
				setVisible(false);
			}
		}
	}

	/**
	 * Loads the open tabs from the database and shows them on the floorplan for picking. If the
	 * pick is cancelled, this dialog stays open and any earlier tab is kept.
	 */
	protected void selectExistingTab() {

		DialogFloorplan floorplanDialog = new DialogFloorplan(user, SmokeUtils.getDB().loadOpenTabWithDetails(null, true, false, false), true, null);
		floorplanDialog.setLocationRelativeTo(DialogTabMovingItemsOptions.this);
		floorplanDialog.setVisible(true);

		Tab tempTab = floorplanDialog.getSelectedTab();

		if (tempTab != null) {
			tab = tempTab;
			setVisible(false);
		}
	}

	/**
	 * Returns the tab created or picked most recently, or null if neither has happened.
	 */
	public Tab getSelectedTab() {
		return tab;
	}
}
