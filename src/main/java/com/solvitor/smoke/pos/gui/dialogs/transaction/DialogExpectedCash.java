/*
 * Opens a dialog holding a single table whose four columns are headed Currency, Previous Closing,
 * Moved To Bank and Expected, and which has no rows. The constructor sizes the window, adds a
 * shaded content panel with 5-pixel padding and absolute positioning, places the table at fixed
 * bounds, and finally calls applyAccountDiscounts.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class DialogExpectedCash  extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 8728584383284484927L;
	private final JPanel contentPanel = new JPanel();
	private JTable table;
	public DialogExpectedCash(HBUser user) {
		super(user);
		
		setTitle("Add payment method...");
		setBounds(100, 100, 614, 700);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Constants.COLOR_CONTROL_SHADOW);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		table = new JTable();
		// Headers use HTML line breaks to split across two lines; the non-breaking space before
		// Currency's break gives it a blank first line, so it matches the other two-line headers.
		table.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"<html>&nbsp;<br>Currency</html>", "<html>Previous<br>Closing</html>", "<html>Moved<br>To Bank</html>", "Expected"
			}
		));
		table.setBounds(12, 13, 572, 69);
		contentPanel.add(table);
		
		this.applyAccountDiscounts();
	}
	
	//	 ----------------------------------------------
	//	 PRIVATE METHODS
	//	 ----------------------------------------------
	private void applyAccountDiscounts() {
	}
}
