/*
 * Displays one rewards-tracking entry: transaction amount, points received or used, points
 * multiplier and notes. It is given either the entry itself or a transaction id, in which case the
 * entry is fetched from the local database. The layout is built first, then loadRewardsTracking
 * fills each value or a "No Reward Information Available." placeholder. The entry type drives the
 * display: type 0 is tied to a transaction, showing amount, multiplier and a button that opens
 * that transaction, while type 1 relabels the points as used.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class DialogRewardsViewer extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 348262304070114519L;
	/**
	 * Set only when loadRewardsTracking receives a non-null entry; viewTransaction reads it.
	 */
	private RewardsTracking rewardsTracking = null;
	private HBPanel contentPane;
	private HBLabel lblAmount = new HBLabel("Transaction Amount");
	private HBLabel lblPointMultiplierLabel = new HBLabel("Points Multiplier:");
	private HBLabel lblAmountLabel = new HBLabel("Transaction Amount:");
	private HBLabel lblPointsReceivedUsedLabel = new HBLabel("Points Received:");
	/**
	 * Holds points received or, for type 1 entries, points used, depending on the label text
	 * beside it.
	 */
	private HBLabel lblPointsReceivedUsed = new HBLabel("Points Received");
	private HBLabel lblPointMultiplier = new HBLabel("Points Multiplier");
	private JTextArea txtNotes = new JTextArea();
	private HBButton btnViewTransaction = new HBButton("View<br>Transaction");

	public DialogRewardsViewer(HBUser user,Integer transactionId) {
		this(user,null,transactionId);
	}
	
	public DialogRewardsViewer(HBUser user,RewardsTracking rewardsTracking) {
		this(user,rewardsTracking,null);
	}
	
	/**
	 * Lays out the components first, then fills them from the entry or the transaction lookup.
	 */
	public DialogRewardsViewer(HBUser user,RewardsTracking rewardsTracking, Integer transactionId) {
		super(user);
		buildGUI();
		setupGUI(rewardsTracking, transactionId);
		
	}

	private void setupGUI(RewardsTracking rewardsTracking, Integer transactionId){
		// The database is queried only when no entry was passed and a transaction id was; if both
		// are null, or the lookup returns null, every field shows the placeholder.
		if(null == rewardsTracking && transactionId != null){
			DatabaseAccessLocal db = SmokeUtils.getDB();
			rewardsTracking = db.getRewardInformationForTransaction(transactionId);
		}
		loadRewardsTracking(rewardsTracking);
	}
	
	private void buildGUI() {
		setTitle("View Rewards");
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
		btnClose.setBounds(21, 743, 784, 73);
		contentPane.add(btnClose);
		
		lblPointsReceivedUsed.setFontSize(20);
		lblPointsReceivedUsed.setBounds(222, 50, 360, 25);
		contentPane.add(lblPointsReceivedUsed);
		
		lblPointMultiplier.setFontSize(20);
		lblPointMultiplier.setBounds(222, 86, 360, 25);
		contentPane.add(lblPointMultiplier);
		

		lblPointMultiplierLabel.setFontSize(20);
		lblPointMultiplierLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPointMultiplierLabel.setBounds(21, 86, 191, 25);
		contentPane.add(lblPointMultiplierLabel);
		
		
		lblPointsReceivedUsedLabel.setFontSize(20);
		lblPointsReceivedUsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPointsReceivedUsedLabel.setBounds(21, 50, 191, 25);
		contentPane.add(lblPointsReceivedUsedLabel);
		

		lblAmountLabel.setFontSize(20);
		lblAmountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmountLabel.setBounds(21, 14, 191, 25);
		contentPane.add(lblAmountLabel);

		lblAmount.setFontSize(20);
		lblAmount.setBounds(222, 14, 360, 25);
		contentPane.add(lblAmount);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(21, 124, 784, 608);
		contentPane.add(scrollPane);

		txtNotes.setBackground(SystemColor.control);
		txtNotes.setEditable(false);
		txtNotes.setFont(new Font("Lucida Console", Font.PLAIN, 13));
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
		
		btnViewTransaction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewTransaction();
			}
		});
		btnViewTransaction.setBounds(608, 19, 191, 92);
		contentPane.add(btnViewTransaction);
	}

	/**
	 * Reached only through the button, which loadRewardsTracking shows only for a non-null type 0
	 * entry, so rewardsTracking is set whenever this runs.
	 */
	protected void viewTransaction() {
		Integer transId = null;
		// type 0 entries reference a transaction
		if(rewardsTracking.getType() == 0){
			transId = rewardsTracking.getReferenceId();
			transId = rewardsTracking.getReferenceId();
			Transaction trans = SmokeUtils.getTransactionById(transId);
			// A reference id with no matching transaction produces the RT-171 error message
			// instead of the viewer.
			if(trans == null){
				JOptionPane.showMessageDialog(this, "Unable to locate transaction. Contact Support! ERR: RT-171");
			}else{
				DialogTransactionViewer d = new DialogTransactionViewer(user, trans);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			}
		}
	}

	/**
	 * Every value starts null and stays null when no entry is given, so each field independently
	 * falls back to the placeholder text.
	 */
	private void loadRewardsTracking(RewardsTracking rewardsTracking){
		Double amount  = null;
		Integer pointsReceived  = null;
		Double pointsMultiplier  = null;
		String notes = null;
		if(rewardsTracking != null){
			this.rewardsTracking = rewardsTracking;
			amount = rewardsTracking.getAmount();
			pointsReceived = rewardsTracking.getPointsReceived();
			pointsMultiplier = rewardsTracking.getPointsMultiplier();
			notes = rewardsTracking.getNotes();
			btnViewTransaction.setVisible(rewardsTracking.getType() == 0);
		}else{
			btnViewTransaction.setVisible(false);
		}
		
		if(amount != null){
			// The Double goes through String.valueOf and back through parseDouble, which yields
			// the same value, and is then formatted by Constants.CURRENCY.
			lblAmount.setText(Constants.CURRENCY.format(Double.parseDouble(String.valueOf(amount))));
		}else{
			lblAmount.setText("No Reward Information Available.");
		}

		if(pointsReceived != null){
			lblPointsReceivedUsed.setText(pointsReceived.toString());
		}else{
			lblPointsReceivedUsed.setText("No Reward Information Available.");
		}
		
		if(pointsMultiplier!= null){
			lblPointMultiplier.setText(pointsMultiplier.toString());
		}else{
			lblPointMultiplier.setText("No Reward Information Available.");
		}
		
		if(notes!= null){
			txtNotes.setText(notes.toString());
		}else{
			txtNotes.setText("No Reward Information Available.");
		}

		// type 1 entries record points that were used
		if(rewardsTracking != null && rewardsTracking.getType() == 1){
			lblPointsReceivedUsedLabel.setText("Points Used:");
		}
		
		// Defaults to true with no entry, so the amount and multiplier rows stay visible showing
		// placeholders. For a type 1 entry it becomes false: the amount and multiplier rows are
		// hidden and only "Points Used:" and the notes remain.
		boolean isTransaction = true;
		if(rewardsTracking != null){
			isTransaction = rewardsTracking.getType() == 0;
		}
		
		lblPointMultiplierLabel.setVisible(isTransaction);
		lblAmountLabel.setVisible(isTransaction);
		lblPointMultiplier.setVisible(isTransaction);
		lblAmount.setVisible(isTransaction);
		
	}



}
