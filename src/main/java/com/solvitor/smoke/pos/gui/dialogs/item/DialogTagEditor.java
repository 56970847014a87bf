/*
 * Shows a form for editing one Tag's name, description and online-store flag, and writes the
 * changes back into that Tag and the database on Save. The constructor must run buildGUI, setupGUI
 * and load in that order: setupGUI uses the name field that buildGUI creates, and load fills
 * widgets that already exist. The caller reads the result through getTag. It gets the same Tag
 * after a successful save, or null after close(), which Cancel calls.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogTagEditor extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6771933404344632907L;
	/**
	 * Layout is set to null in buildGUI, so every child is placed by its own setBounds rectangle.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Shared with the caller and changed in place by save(). It is set to null by close(), which
	 * is how getTag tells a caller that nothing was saved.
	 */
	private Tag tag = null;
	private HBLabel lblTitle = new HBLabel("<Tag Type>");
	private JTextField txtTagName;
	private JTextArea txtTagDescription = new JTextArea();
	private HBCheckBox cbShowInOnlineStore = new HBCheckBox("");
	private HBLabel lblShowInOnlineStore = new HBLabel(true, true, "Show in<br>Online Store");
	private HBButton btnSave = new HBButton("Save");
	private HBLabel lblTagType = new HBLabel(true, true, "Type");
	private JComboBox<String> cboTagType = new JComboBox<String>();

	public DialogTagEditor(HBUser user, Tag tag) {
		super(user);
		this.tag = tag;
		buildGUI();
		setupGUI();
		load();
	}

	private void setupGUI() {
		for (String tagType : Tag.TAG_TYPES)
			cboTagType.addItem(tagType);

		// The online-store checkbox and its label are shown only for tags whose type index is 0.
		cbShowInOnlineStore.setVisible(tag.getTagType() == 0);
		lblShowInOnlineStore.setVisible(tag.getTagType() == 0);
		
		// A negative id locks the name, description, checkbox and Save button, so such a tag can
		// be viewed but not saved. A null id passes this check.
		if (tag.getId() != null && tag.getId() < 0) {
			txtTagDescription.setEnabled(false);
			txtTagName.setEnabled(false);
			cbShowInOnlineStore.setEnabled(false);
			btnSave.setEnabled(false);
		}
		
		// A null id marks a tag that has not been stored yet. Such a tag shows the type combo and
		// its label instead of the title.
		cboTagType.setVisible(tag.getId() == null);
		lblTagType.setVisible(tag.getId() == null);
		lblTitle.setVisible(tag.getId() != null);
	}

	private void buildGUI() {
		setTitle("Tag Editor");
		setBounds(1, 1, 510, 455);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(35);;
		lblTitle.setBounds(29, 11, 450, 68);
		contentPanel.add(lblTitle);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(108, 345, 180, 53);
		contentPanel.add(btnCancel);

		txtTagName = new JTextField();
		txtTagName.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtTagName.setBounds(108, 90, 371, 36);
		contentPanel.add(txtTagName);
		txtTagName.setColumns(10);

		HBLabel lblTagName = new HBLabel(true, true, "Name");
		lblTagName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTagName.setBounds(29, 90, 69, 20);
		contentPanel.add(lblTagName);
		
		JScrollPane descriptionScrollPane = new JScrollPane();
		descriptionScrollPane.setBounds(108, 136, 371, 161);
		contentPanel.add(descriptionScrollPane);
		
		txtTagDescription.setLineWrap(true);
		txtTagDescription.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(txtTagDescription);
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setFontSize(35);;
		btnSave.setBounds(298, 345, 181, 53);
		contentPanel.add(btnSave);
		
		HBLabel lblTagDescription = new HBLabel(true, true, "Description");
		lblTagDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTagDescription.setBounds(21, 137, 77, 20);
		contentPanel.add(lblTagDescription);
		
		cbShowInOnlineStore.setBounds(108, 304, 25, 23);
		contentPanel.add(cbShowInOnlineStore);
		
		lblShowInOnlineStore.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShowInOnlineStore.setBounds(21, 304, 77, 36);
		contentPanel.add(lblShowInOnlineStore);
		
		cboTagType.setBounds(108, 21, 371, 49);
		contentPanel.add(cboTagType);
		
		lblTagType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTagType.setBounds(29, 21, 69, 20);
		contentPanel.add(lblTagType);
	}

	protected void close() {
		tag = null;
		super.close();
	}

	private void load() {
		// Uses the tag type as an index into Tag.TAG_TYPES. The combo is filled from that same
		// array in the same order, so the selected index matches the type.
		lblTitle.setText(Tag.TAG_TYPES[tag.getTagType()]);
		txtTagName.setText(tag.getTag());
		txtTagDescription.setText(tag.getDescription());
		cbShowInOnlineStore.setSelected(tag.isShowOnWebsite());
		cboTagType.setSelectedIndex(tag.getTagType());		
		cboTagType.setEnabled(false);
	}

	/**
	 * Validates the name, copies the widget values into the shared Tag, and stores it through the
	 * database helper. The dialog is only hidden, not closed, so tag stays non-null for getTag. A
	 * blank or all-space name throws ExceptionSaveProblem, whose message is shown while the dialog
	 * stays open.
	 */
	protected void save() {
		try {
			// Only the name is trimmed. For example, "  Menthol " is stored as "Menthol", while
			// the description is kept exactly as typed.
			String name = txtTagName.getText().trim();
			String description = txtTagDescription.getText();
			if (name.length() == 0) throw new ExceptionSaveProblem("Must provide a tag.");
			tag.setTag(name);
			tag.setDescription(description);
			tag.setShowOnWebsite(cbShowInOnlineStore.isSelected());
			tag.updateOrInsert(SmokeUtils.getDB());
			if (tag.getId() == null)
				tag.setTagType(cboTagType.getSelectedIndex());
			setVisible(false);
		}
		catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	public Tag getTag() {
		return tag;
	}

}
