/*
 * Lets a user view, create or rename a store notes group and edit its description text in a
 * fixed-layout dialog. The constructor builds the widgets, then applies the edit permission, then
 * loads the group, creating an empty one with no id when none is given. Saving checks the entered
 * name against every group read from the database, writes the name and text back into the same
 * group object, stores it and hides the dialog. A caller then reads the result through the getter.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogStoreNotesGroupEdit extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 1063562865948179301L;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Stays null only until the constructor's load step; after that it always holds an object, and
	 * a null id on that object marks a group not yet stored.
	 */
	private StoreNotesGroup storeNotesGroup = null;
	private HBPanel contentPane;
	private HBButton btnClose;
	private HBButton btnSave = new HBButton("Save");
	private HBTextField txtName;
	private JTextArea txtNotes = new JTextArea();

	/**
	 * The order matters: the text field and notes area must exist before the permission step
	 * touches them, and the load step fills them afterwards.
	 */
	public DialogStoreNotesGroupEdit(HBUser user, StoreNotesGroup storeNotesGroup) {
		super(user);
		this.storeNotesGroup = storeNotesGroup;
		buildGUI();
		setupGUI();
		loadStoreNotesGroup();
	}
	
	private void setupGUI() {
		// Without the edit permission both fields are read-only and Save is hidden, so Close is
		// the only action left.
		boolean allowToEdit = SystemAccess.allowed(AC.AC_STORE_NOTES_GROUP_EDIT, user).isTrue();
		txtName.setEditable(allowToEdit);
		txtNotes.setEditable(allowToEdit);
		btnSave.setVisible(allowToEdit);
	}
	
	private void buildGUI() {
		setTitle("Store Notes Group");
		setBounds(0, 0, 1900, 1000);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With no layout manager, every child is placed by the pixel bounds given below.
		contentPane.setLayout(null);
		
		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				close();
			}
		});
		btnClose.setBounds(1392, 838, 231, 108);
		contentPane.add(btnClose);
		
		final JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				LOGGER.info(((JMenuItem) e.getSource()).getX() +" " + ((JMenuItem) e.getSource()).getY());
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				savePreference();
			}
		});
		btnSave.setBounds(1636, 838, 231, 108);
		contentPane.add(btnSave);
		
		HBLabel lblTitle = new HBLabel("Title:");
		lblTitle.setFontSize(25);
		lblTitle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTitle.setBounds(10, 21, 83, 42);
		contentPane.add(lblTitle);
		
		txtName = new HBTextField("Name", 1, true, true);
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtName.setBounds(103, 21, 973, 42);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		HBLabel label = new HBLabel("Group:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(25);
		label.setBounds(1240, 21, 83, 42);
		contentPane.add(label);
		
		JScrollPane spNotes = new JScrollPane();
		spNotes.setBounds(21, 91, 1846, 736);
		contentPane.add(spNotes);
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtNotes.setLineWrap(true);
		txtNotes.setWrapStyleWord(true);
		
		spNotes.setViewportView(txtNotes);
	}
	
	protected void savePreference() {
		try {
			String name = txtName.validateString();
			
			LinkedHashMap<Integer, StoreNotesGroup> groups = SmokeUtils.getDB().storeNotesGroupGet();
			// Duplicate names are rejected by exact, case-sensitive comparison. A new group is
			// checked against all stored groups. An edited group skips the entry with its own id,
			// so group 5 named Deli can be saved as Deli again but cannot be renamed to the name
			// of group 7.
			for(StoreNotesGroup sng : groups.values()) {
				if(storeNotesGroup.getId() == null) {
					/* New */
					if(name.equals(sng.getName())) {
						throw new ExceptionSaveProblem("There is already a group with this name.");
					}
				} else {
					/* Editing */
					if(!storeNotesGroup.getId().equals(sng.getId())) {
						if(name.equals(sng.getName())) {
							throw new ExceptionSaveProblem("There is already a group with this name.");
						}
					}
				}
			}
			
			// Only reached when no clash was found; the group object is changed in place, so the
			// caller's reference sees the new name and text.
			storeNotesGroup.setName(name);
			storeNotesGroup.setDescription(txtNotes.getText());
			storeNotesGroup.updateOrInsert(SmokeUtils.getDB());
			// The dialog is hidden, not disposed, so the caller can still read the saved group
			// afterwards.
			setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			// On any save problem raised in the block, the message is shown and the dialog stays
			// open with the user's input intact.
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Returns the same instance the dialog edited, including the one created for a new group; it
	 * reflects the form only after a successful save.
	 */
	public StoreNotesGroup getStoreNotesGroup() {
		return storeNotesGroup;
	}
	
	private void loadStoreNotesGroup() {
		if(storeNotesGroup != null) {
			txtName.setText(storeNotesGroup.getName());
			txtNotes.setText(storeNotesGroup.getDescription());
		} else {
			// A group with a null id is what the save step treats as new when checking names.
			storeNotesGroup = new StoreNotesGroup(null, null, null, null, 1000);
		}
	}
}
