/*
 * Shows a dialog with one button for each discount type in the metadata and remembers which one
 * the user picked. Each button carries the type's key as its action command and shows the type's
 * value as its label. A click stores that key and closes the dialog; Cancel closes it and leaves
 * the choice null. Callers read the result through getDiscountType once the dialog has closed.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction.discount;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogChooseDiscountType extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -2198967469983362261L;
	private final JPanel contentPanel = new JPanel();
	private JPanel panelDiscountTypes = new JPanel();
	/**
	 * Stays null unless a type button is clicked, so null means the dialog closed without a
	 * choice.
	 */
	private String discountType = null;
	private final JButton btnCancel = new JButton("Cancel");

	public DialogChooseDiscountType(HBUser user) {
		super(user);
		setTitle("Discount Types");
		setBounds(100, 100, 564, 582);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every child below is placed by absolute setBounds.
		contentPanel.setLayout(null);

		panelDiscountTypes.setBounds(11, 51, 527, 425);
		contentPanel.add(panelDiscountTypes);
		
		JLabel lblDiscount = new JLabel("Which type of discount?");
		lblDiscount.setFont(new Font("Tahoma", Font.PLAIN, 26));
		lblDiscount.setHorizontalAlignment(SwingConstants.CENTER);
		lblDiscount.setBounds(11, 11, 527, 35);
		contentPanel.add(lblDiscount);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		
		btnCancel.setBounds(11, 487, 527, 45);
		contentPanel.add(btnCancel);
		
		
		
		loadDiscountTypes();
	}

	private void loadDiscountTypes() {
		// HashMap iteration order is unspecified, so the button order is not tied to any order in
		// the metadata.
		HashMap<String, String> discountTypes = SMoKEMetaData.getDiscountTypes();
		for (Map.Entry<String, String> d : discountTypes.entrySet()) {
			// The html wrapper lets long labels wrap and stay centred inside the button.
			JButton button = new JButton("<html><center>" + d.getValue() + "</html>");
			button.setActionCommand(d.getKey());
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					typeClicked(e.getActionCommand());
				}
			});
			// The panel keeps JPanel's default FlowLayout, so this preferred width, close to the
			// panel's 527 pixels, puts one button on each row.
			button.setPreferredSize(new Dimension(500, 85));
			panelDiscountTypes.add(button);
		}
	}

	/**
	 * Stores the clicked key before closing, so getDiscountType returns it afterwards.
	 */
	protected void typeClicked(String actionCommand) {
		discountType = actionCommand;
		super.close();
	}

	public String getDiscountType() {
		return discountType;
	}

}
