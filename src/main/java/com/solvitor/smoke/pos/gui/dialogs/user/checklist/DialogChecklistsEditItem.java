/*
 * Edits one checklist item in a dialog. The constructor keeps the caller's CheckListItem and, when
 * a user is given, fills the controls from it and hides the order field. OK copies the controls
 * back into that same object and saves it with updateOrInsert, while Cancel closes without saving.
 * The caller reads the object back through getChecklistItem.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.checklist;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class DialogChecklistsEditItem extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -7580657038366789027L;
	private HBPanel contentPane;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private CheckListItem item = null;
	private JComboBox<String> cboDOW = new JComboBox<String>();
	private JComboBox<String> cboOpenClose = new JComboBox<String>();
	private JTextArea txtCheckListItem = new JTextArea();
	private HBCheckBox chckbxActive = new HBCheckBox("Active");
	private HBLabel lblText = new HBLabel("Text (0/200 characters)");
	private HBLabel lblDOW;
	private JTextField txtOrder;
	private HBLabel lblOrder = new HBLabel("Order");
	
	/**
	 * With a non-null user the order field is hidden but still filled by setItem, so save keeps
	 * the item's existing order. With a null user the field starts empty, and save rejects it
	 * until a number is typed.
	 */
	public DialogChecklistsEditItem(HBUser user, CheckListItem item) {
		super(user);
		this.item = item;
		buildGUI();

		if (user != null) {
			this.txtOrder.setVisible(false);
			this.lblOrder.setVisible(false);
			setItem();
		}
	}

	private void buildGUI() {
		setBounds(100, 100, 1127, 554);
		this.contentPane = new HBPanel(new Object());
		setContentPane(this.contentPane);
		this.contentPane.setLayout(null);
		this.cboDOW.setFont(new Font("Tahoma", Font.PLAIN, 24));
		this.cboDOW.setBounds(133, 22, 857, 49);
		this.contentPane.add(this.cboDOW);

		this.lblDOW = new HBLabel("Day of week");
		this.lblDOW.setHorizontalAlignment(SwingConstants.TRAILING);
		this.lblDOW.setBounds(26, 22, 97, 23);
		this.contentPane.add(this.lblDOW);
		this.cboDOW.setModel(new DefaultComboBoxModel<String>(new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" }));
		this.cboDOW.setSelectedIndex(0);
		this.cboOpenClose.setFont(new Font("Tahoma", Font.PLAIN, 24));
		this.cboOpenClose.setModel(new DefaultComboBoxModel<String>(new String[] { "Open", "Close" }));
		this.cboOpenClose.setSelectedIndex(0);
		this.cboOpenClose.setBounds(133, 82, 430, 49);
		this.contentPane.add(this.cboOpenClose);
		HBLabel lblOpencloseboth = new HBLabel("Open or Close");
		lblOpencloseboth.setHorizontalAlignment(SwingConstants.TRAILING);
		lblOpencloseboth.setBounds(26, 82, 97, 23);
		this.contentPane.add(lblOpencloseboth);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBounds(26, 244, 857, 226);
		this.contentPane.add(scrollPane);
		this.txtCheckListItem.setWrapStyleWord(true);
		this.txtCheckListItem.setLineWrap(true);
		// Refreshes the counter on each key release. It counts the raw text, including the leading
		// and trailing spaces that save trims, so "  abc " shows 6 while only 3 characters are
		// saved.
		this.txtCheckListItem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				updateTextLengthCounter();
			}
		});
		this.txtCheckListItem.setFont(new Font("Lucida Console", Font.PLAIN, 23));
		scrollPane.setViewportView(this.txtCheckListItem);
		this.contentPane.add(this.chckbxActive);
		this.chckbxActive.setBounds(26, 477, 97, 23);

		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnOk.setBounds(893, 287, 199, 86);
		this.contentPane.add(btnOk);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setBounds(893, 384, 199, 86);
		this.contentPane.add(btnCancel);

		this.txtOrder = new JTextField();
		this.txtOrder.setFont(new Font("Tahoma", Font.PLAIN, 24));
		this.txtOrder.setBounds(133, 143, 139, 49);
		this.contentPane.add(this.txtOrder);
		this.txtOrder.setColumns(10);
		
		this.lblOrder.setHorizontalAlignment(SwingConstants.TRAILING);
		this.lblOrder.setBounds(26, 153, 97, 23);
		this.contentPane.add(this.lblOrder);
		this.cboDOW.setSelectedIndex(0);
		this.cboOpenClose.setSelectedIndex(0);
		this.lblText.setBounds(26, 220, 405, 23);
		this.contentPane.add(this.lblText);
	}

	protected void updateTextLengthCounter() {
		lblText.setText("Text (" + txtCheckListItem.getText().length() + "/200 characters)");
	}

	/**
	 * Day, Open/Close and order are written into the item before the text is checked, so when a
	 * later check fails the item object already carries those values even though nothing was
	 * saved. Any failure is shown in a message and the dialog stays open; the dialog saves and
	 * closes only when every check passes.
	 */
	protected void save() {
		try {
			this.item.setDow((String) cboDOW.getSelectedItem());
			this.item.setOpenClose((String) cboOpenClose.getSelectedItem());
			try {
				// A non-number such as "abc" and a value such as 0 or -2 both produce the same
				// message.
				int order = Integer.parseInt(this.txtOrder.getText());
				if (order < 1) {
					throw new Exception("Order must be a valid number greater than zero.");
				}
				this.item.setOrderInList(order);
			} catch (NumberFormatException ex) {
				throw new Exception("Order must be a valid number greater than zero.");
			}

			// The limits apply to the trimmed text: blank or whitespace-only text is rejected, and
			// so is anything over 200 characters, such as 201.
			String itemText = this.txtCheckListItem.getText().trim();
			if (itemText.length() == 0) {
				throw new Exception("Must provide text for the check list item.");
			}
			if (itemText.length() > 200) {
				throw new Exception("Text must only be up to 200 characeters.");
			}
			this.item.setText(itemText);
			this.item.setActive(this.chckbxActive.isSelected());
			this.item.updateOrInsert(this.db);
			close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}

	/**
	 * Returns the same object passed to the constructor, so the caller sees any changes save made
	 * to it.
	 */
	public CheckListItem getChecklistItem() {
		return this.item;
	}

	/**
	 * JComboBox ignores setSelectedItem for a value that is not in a non-editable list, so an
	 * unknown day or Open/Close value leaves the Sunday or Open default selected.
	 */
	private void setItem() {
		if (this.item != null) {
			this.cboDOW.setSelectedItem(this.item.getDow());
			this.cboOpenClose.setSelectedItem(this.item.getOpenClose());
			this.txtOrder.setText(String.valueOf(this.item.getOrderInList()));
			this.txtCheckListItem.setText(item.getText());
			this.chckbxActive.setSelected(this.item.isActive());
			updateTextLengthCounter();
		}
	}
}
