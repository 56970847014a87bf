/*
 * Records a manual bonus or deduction of reward points for one account. The constructor lays out
 * the dialog and then sets up the points field and the account label. addBonusPoints reads an
 * integer, asks for confirmation when it is negative, and saves a RewardsTracking row with the
 * points and the notes. It then has the account's rewards program process rewards, and a save
 * failure is shown while the dialog stays open.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

@SuppressWarnings("ALL")
public class DialogRewardsBonusAdd extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 348262304070114519L;
	private HBAccount account = null;
	private HBPanel contentPane;
	private HBTextField txtPointsReceived = new HBTextField("Bonus Points", 2, true);
	private HBLabel lblAccount = new HBLabel(true,true,"Account Name");
	private JTextArea txtNotes = new JTextArea();

	/**
	 * The account must not be null, because setupGUI calls toString on it.
	 */
	public DialogRewardsBonusAdd(HBUser user, HBAccount account) {
		super(user);
		this.account = account;
		buildGUI();
		setupGUI();
	}
	
	private void setupGUI() {
		txtPointsReceived.setShowMessageBox(false);
		// The field has no lower or upper bound, so negative values are accepted. A value is
		// required.
		txtPointsReceived.setMin(null);
		txtPointsReceived.setMax(null);
		txtPointsReceived.setRequireValue(true);
		lblAccount.setText(account.toString());
	}

	private void buildGUI() {
		setTitle("Add Bonus Reward");
		setBounds(100, 100, 833, 867);
		contentPane = new HBPanel(new Object());

		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                close();
		    }
		});
		btnClose.setBounds(21, 743, 382, 73);
		contentPane.add(btnClose);
		txtPointsReceived.setBounds(150, 22, 93, 30);
		contentPane.add(txtPointsReceived);
		
		HBLabel lblPointsReceivedLabel = new HBLabel(true,true,"Bonus Points");
		lblPointsReceivedLabel.setFontSize(20);
		lblPointsReceivedLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lblPointsReceivedLabel.setBounds(21, 22, 119, 30);
		contentPane.add(lblPointsReceivedLabel);
		
	    JScrollPane scrollPane = new JScrollPane();
	    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(21, 95, 784, 637);
		contentPane.add(scrollPane);
		
		txtNotes.setLineWrap(true);
		txtNotes.setBackground(Constants.COLOR_CONTROL_SHADOW);
		txtNotes.setFont(new Font("Lucida Console", Font.PLAIN, 13));
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
		
		HBLabel label = new HBLabel("Reason");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFontSize(20);
		label.setBounds(21, 63, 119, 30);
		contentPane.add(label);
		
		HBButton button = new HBButton("Add Bonus Points");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addBonusPoints();
			}
		});
		button.setBounds(423, 743, 382, 73);
		contentPane.add(button);
		
		
		lblAccount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccount.setFontSize(20);
		lblAccount.setBounds(307, 22, 498, 30);
		contentPane.add(lblAccount);
	}
	
	/**
	 * Only ExceptionSaveProblem is caught. Any other exception from validation or saving passes to
	 * the caller with the dialog still showing.
	 */
	protected void addBonusPoints() {
		try {
			Integer bonusPoints = txtPointsReceived.validateInteger();
			// Starting at 0 matches JOptionPane.YES_OPTION, so non-negative amounts skip the
			// prompt and are saved directly. For example, 50 is saved at once, while -20 first
			// asks for confirmation.
			int confirmation = 0;
			// The int is widened to double for this comparison. Zero is not negative, so 0 points
			// are saved without a prompt.
			if (bonusPoints.intValue() < 0.0) {
				confirmation = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove reward points from this account?", "Remove rewards?",JOptionPane.YES_NO_OPTION);
			}
			if (confirmation == JOptionPane.YES_OPTION) {
				String notes = txtNotes.getText();
				// The entered points and notes are stored against the account id with the current
				// time. The other arguments are fixed values.
				RewardsTracking rt = new RewardsTracking(null, account.getId(), new DateTime(), 0.0, 2, null, bonusPoints, 1.0, notes);
				rt.updateOrInsert(SmokeUtils.getDB());
				RewardsProgram rp = RewardsProgramFactory.getRewardsProgram(account.getRewardsProgramId());
				// With no program for the account's program id, the tracking row is still saved
				// but nothing is processed.
				if (rp != null) {
					rp.processRewards(this, user, account);
				}
			}
			
			// Also reached when the user answers No to removing points, so the dialog hides
			// without saving anything.
			setVisible(false);
		} catch (ExceptionSaveProblem e) {
			// On a save failure the dialog stays visible, so the user can correct the input and
			// try again.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
