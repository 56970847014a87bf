/*
 * Asks whether a returned item is resellable and why it is being returned, then decides whether
 * the return may go ahead. An item that is not resellable needs a non-empty reason. If the user
 * fails access check 49, someone must also confirm a manager override through
 * SystemAccess.getUser(49). When all checks pass, the dialog hides itself, and the caller reads
 * isAllowable, isResellable and getReason.
 */
package com.solvitor.modules.moduleLayaway.gui.guiFromRefunds;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.HBAccess;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogLayawayReasons extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 4788203673321434407L;
	
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Becomes true only on the OK paths that hide the dialog. Every rejected or declined path
	 * leaves it false.
	 */
	private boolean allowable = false;
	private boolean resellable = false;
	/**
	 * Stays null until OK is pressed with one of the radio buttons selected. After that it holds
	 * the trimmed text from the text area.
	 */
	private String reason = null;
	
	private HBPanel contentPane;
	/**
	 * Both radio buttons are put into one ButtonGroup further down, so at most one can be
	 * selected. Neither is selected when the dialog opens.
	 */
	private HBRadioButton rdbtnResellableNo = new HBRadioButton("No");
	private HBRadioButton rdbtnResellableYes = new HBRadioButton("Yes");
	private JTextArea txtReason = new JTextArea();

	/**
	 * Create the dialog.
	 */
	public DialogLayawayReasons(HBUser user, TransactionItem ti) {
		super(user);
		setTitle("Return Details");
		setBounds(100, 100, 525, 443);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				okSelected();
			}
		});
		btnOk.setBounds(267, 327, 235, 70);
		contentPane.add(btnOk);
		
		HBLabel lblNewLabel = new HBLabel("<html><center>\r\n"
				+ "If this item is not resellable, \r\n"
				+ "then it is not returnable.<br>\r\n"
				+ "Managers can override, but \r\n"
				+ "will be responsible for item<br>\r\n"
				+ "if a good reason is not provided.\r\n"
				+ "</html>\r\n");
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setForeground(Color.RED);
		lblNewLabel.setBounds(22, 83, 480, 61);
		contentPane.add(lblNewLabel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 146, 480, 167);
		contentPane.add(scrollPane);
		
		scrollPane.setViewportView(txtReason);
		ButtonGroup bg = new ButtonGroup();
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setBounds(22, 327, 235, 70);
		contentPane.add(btnCancel);
		
		HBLabel lblItem = new HBLabel();
		lblItem.setHorizontalAlignment(SwingConstants.CENTER);
		lblItem.setText("Item Name");
		// A null item is allowed and is shown as an unknown item instead of failing.
		if (null != ti) {
		lblItem.setText("Item: " + ti.getBrandName() + 
				" - " + ti.getItemName());
		} else {
			lblItem.setText("Item: UNKNOWN ITEM");
		}
		lblItem.setBounds(22, 11, 480, 25);
		contentPane.add(lblItem);
		
		// Puts the cursor in the reason box when the window opens, so the user can type straight
		// away.
		Utils.setFocusForWindowOnOpen(this, txtReason);
		
		HBLabel lblIsItemResellable = new HBLabel("Is item resellable?");
		lblIsItemResellable.setBounds(22, 45, 111, 14);
		contentPane.add(lblIsItemResellable);
		
		rdbtnResellableYes.setBounds(139, 43, 53, 18);
		contentPane.add(rdbtnResellableYes);
		bg.add(rdbtnResellableYes);
		
		rdbtnResellableNo.setBounds(194, 43, 63, 18);
		contentPane.add(rdbtnResellableNo);
		bg.add(rdbtnResellableNo);
	}

	private void okSelected() {
		// If neither option is chosen, the user gets a message and no field changes.
		if (!rdbtnResellableNo.isSelected() && !rdbtnResellableYes.isSelected()) {
			JOptionPane.showMessageDialog(this, "Must select whether item is resellable or not.");
		} else {
			// Both fields are assigned before validation, so they may hold values even when a
			// later check keeps the dialog open.
			resellable = rdbtnResellableYes.isSelected();
			reason = txtReason.getText().trim();
			
			// Because the text is trimmed, a reason of only spaces becomes "" and is rejected for
			// an item that is not resellable.
			if (!resellable && reason.length() == 0) {
				JOptionPane.showMessageDialog(this, "Must provide a reason for returning an item that is not resellable!");
			} else {
				// The access check runs on every valid OK, but its result only matters when the
				// item is not resellable. A resellable item goes straight to the else branch.
				HBAccess access = SystemAccess.allowed(49, user);
				if (!resellable && !access.isTrue()) {
					int input = JOptionPane.showConfirmDialog(this, 
							"<html>Requires a manager to return an item that is not resellable."
							+ "<br><br>"
							+ "Manager Override?"
							+ "</html>", 
							"Manager Override?",
							JOptionPane.YES_NO_OPTION);
					
					// 0 is the Yes answer of a Yes/No dialog. Choosing No or closing the prompt
					// leaves allowable false and keeps this dialog open.
					if (input == 0) { // YES
						HBUser userOverride = SystemAccess.getUser(49);
						// A non-null user counts as the manager override. The user object itself
						// is not kept, and a null result leaves the dialog open.
						if (userOverride != null) {
							allowable = true;
							// process the return
							setVisible(false);
						} else {
							// don't allow return
						}
					} else {
						// don't allow return
					}
				} else {
					// Reached when the item is resellable or the current user passes access check
					// 49.
					allowable = true;
					// process the return
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Read by the caller after the dialog hides. It is true only when one of the accepting
	 * branches in okSelected ran.
	 */
	public boolean isAllowable() {
		return allowable;
	}
	
	public boolean isResellable() {
		return resellable;
	}
	
	public String getReason() {
		return reason;
	}
}
