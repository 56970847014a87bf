/*
 * A Swing dialog for viewing, creating and editing one automated voice message: its name,
 * description, active flag, voice and an ordered list of content rows. The constructor builds the
 * widgets, fills the voice list and then copies the message into them, and that order matters
 * because load() needs the table, the text field and the filled voice list to exist. Content rows
 * are added, edited and removed through a child content dialog. ok() writes every widget back into
 * the shared message and saves it, while close() clears the message so the caller can tell a
 * cancel from a save.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessageContent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -7690473411010113825L;

	/**
	 * The message being edited, shared by load() and ok(); close() sets it to null, so after a
	 * cancel the getter returns null.
	 */
	private TwimlAutomatedVoiceMessage tavm = null;
	
	private HBPanel contentPane;
	private HBTable table;
	private HBTextField txtName;
	private JTextArea txtDescription = new JTextArea();

	private JComboBox<String> cboVoice = new JComboBox<String>();
	private HBCheckBox cbActive = new HBCheckBox("");
	/**
	 * The edit and remove buttons start disabled and are switched on only by the table selection
	 * callback.
	 */
	private HBButton btnContentEdit = new HBButton("*");
	private HBButton btnContentRemove = new HBButton("-");
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnContentAdd = new HBButton("+");
	

	
	/**
	 * <BLOCKQUOTE><PRE>
	 *<B>Notes:</B>
	 * Constructor for a dialog box for the user to view and create new Automated Voice Messages.
	 *</PRE></BLOCKQUOTE>
	 *
	 * @param user <I>{@link HBUser }</I> - User displaying the GUI.
	 * @param tavm <I>{@link TwimlAutomatedVoiceMessage }</I> - Automated Voice Message to edit.
	 */
	public DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageEdit(HBUser user, TwimlAutomatedVoiceMessage tavm) {
		super(user);
        this.tavm = tavm;
        // A null argument means a new record, so a default message is built with no content rows;
        // its voice value 2 becomes the combo index chosen in load(), so VOICES must have at least
        // three entries.
        if(this.tavm == null) {
        	this.tavm = new TwimlAutomatedVoiceMessage(null, "New Automated Voice Message", null, true, 2, new LinkedList<TwimlAutomatedVoiceMessageContent>());
        }
		// buildGUI must run first because it creates the table and the name field that load()
		// writes to.
		buildGUI();
		setupGUI();
		load();
	}
	
	private void setupGUI() {
		// Items are added in VOICES order, so a combo index and the stored voice index mean the
		// same entry; load() and ok() rely on this.
		for(String s: TwimlAutomatedVoiceMessage.VOICES) {
			cboVoice.addItem(Utils.capatalizeFirstLetter(s));
		}
		
	}
	
	/**
	 * Copies the message into the widgets and fills the table with its content rows in list order.
	 */
	private void load() {
		txtName.setObject(this.tavm.getName());
		txtDescription.setText(this.tavm.getDescription());
		cbActive.setSelected(this.tavm.isActive());
		cboVoice.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// setSelectedIndex throws IllegalArgumentException if the stored index is outside the
		// range of the items that setupGUI added.
		cboVoice.setSelectedIndex(this.tavm.getVoice());
		
    	// Clearing first keeps rows from being listed twice if load() is ever run again.
    	table.clear();
    	
    	for(TwimlAutomatedVoiceMessageContent tavmc: this.tavm.getContent()) {
    		table.addRow(tavmc);
    	}

		
    	//If it is a system record, lock it down
		if(this.tavm.isSystem()) {
			txtName.setEnabled(false);
			txtDescription.setEnabled(false);
			cbActive.setEnabled(false);
			cboVoice.setEnabled(false);
			btnContentAdd.setEnabled(false);
			btnContentEdit.setEnabled(false);
			btnContentRemove.setEnabled(false);
			btnSave.setEnabled(false);
			// Save is disabled as well, so a system record can be viewed but not written back from
			// this dialog.
			table.setEnabled(false);
		}
	}
	
	private void buildGUI() {
		setTitle("Automated Voice Message");
		setBounds(100, 100, 827, 770);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBLabel lblCallForwardingTitle = new HBLabel("Automated Voice Message");
		lblCallForwardingTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblCallForwardingTitle.setFontSize(30);
		lblCallForwardingTitle.setBounds(20, 11, 728, 43);
		contentPane.add(lblCallForwardingTitle);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(526, 673, 106, 48);
		contentPane.add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 283, 728, 379);
		contentPane.add(scrollPane);
		// The dialog itself is passed as the table callback, so selection and double-click events
		// come back to the methods below.
		table = new HBTable(TwimlAutomatedVoiceMessageContent.getMetaData(user, this, TwimlAutomatedVoiceMessageContent.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnSave.setBounds(642, 673, 106, 48);
		contentPane.add(btnSave);
		
		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setFontSize(22);
		lblName.setBounds(195, 103, 71, 27);
		contentPane.add(lblName);
		
		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setFontSize(22);
		lblDescription.setBounds(20, 179, 246, 27);
		contentPane.add(lblDescription);
		
		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setFontSize(22);
		lblActive.setBounds(195, 65, 71, 27);
		contentPane.add(lblActive);
		
		HBLabel lblVoice = new HBLabel("Voice");
		lblVoice.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVoice.setFontSize(22);
		lblVoice.setBounds(195, 141, 71, 27);
		contentPane.add(lblVoice);
		
		
		cboVoice.setBounds(276, 141, 133, 27);
		contentPane.add(cboVoice);
		
		cbActive.setBounds(272, 69, 21, 23);
		contentPane.add(cbActive);
		txtName = new HBTextField(null, "Name", 1, true, false, true);
		
		txtName.setBounds(276, 102, 472, 27);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(276, 179, 470, 93);
		contentPane.add(scrollPane_1);
		txtDescription.setLineWrap(true);
		txtDescription.setWrapStyleWord(true);
		scrollPane_1.setViewportView(txtDescription);
		
		
		
		
		btnContentAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contentAdd();;
			}
		});
		btnContentAdd.setBounds(758, 283, 48, 48);
		contentPane.add(btnContentAdd);
		
		
		
		
		btnContentEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contentEdit();
			}
		});
		btnContentEdit.setEnabled(false);
		btnContentEdit.setBounds(758, 342, 48, 48);
		contentPane.add(btnContentEdit);
		
		

		
		btnContentRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contentRemove();
			}
		});
		btnContentRemove.setEnabled(false);
		btnContentRemove.setBounds(758, 401, 48, 48);
		contentPane.add(btnContentRemove);
		
		HBLabel lblNoteDragAnd = new HBLabel(true, "Note: Drag and drop is availabe to reorder the rows. To do this, click on a row to select it. Let go of the mouse button. Click it again and hold the button down while you drag the mouse. Let go of the button when it is where you want it.");
		lblNoteDragAnd.setVerticalAlignment(SwingConstants.TOP);
		lblNoteDragAnd.setBounds(20, 668, 496, 71);
		contentPane.add(lblNoteDragAnd);
		lblNoteDragAnd.setFontColorToYellow();
	}
	
	/**
	 * The content dialog gets null to create a new row; its result is read once setVisible
	 * returns, and a null result adds nothing.
	 */
	protected void contentAdd() {
		DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit d = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		TwimlAutomatedVoiceMessageContent tavmc = d.getTwimlAutomatedVoiceMessageContent();
		if(tavmc != null) {
			table.addRow(tavmc);
		}
	}
	
	protected void contentEdit() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			// Rows were added as TwimlAutomatedVoiceMessageContent objects, so the cast holds for
			// any selected row.
			TwimlAutomatedVoiceMessageContent tavmc = (TwimlAutomatedVoiceMessageContent) hbo;
			DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit d = new DialogVoiceModuleCallForwardingTwilmlAutomatedVoiceMessageContentEdit(user, tavmc);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			TwimlAutomatedVoiceMessageContent tavmcUpdated = d.getTwimlAutomatedVoiceMessageContent();
			if(tavmcUpdated != null) {
				// The edited object replaces the row that is still selected, keeping its position
				// in the list.
				table.updateSelectedRow(tavmcUpdated);
			}
		}
	}
	
	/**
	 * Removal only changes the table; the message itself is not changed until ok() collects the
	 * rows.
	 */
	protected void contentRemove() {
		HBObject hbo = table.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this row?", "Remove?", JOptionPane.YES_NO_OPTION);
			// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so choosing Yes removes the
			// row.
			if(fb == JOptionPane.OK_OPTION) {
				table.removeSelectedRow();
			}
		}
	}
	
	/**
	 * Validates the name, copies each widget into the message, rebuilds the content list from the
	 * table and saves it. If an ExceptionSaveProblem is thrown, the error is shown and the dialog
	 * stays open, but any setters that already ran have changed the message.
	 */
	protected void ok() {
		try {
			String name = txtName.validateString();
			tavm.setName(name);
			tavm.setDescription(txtDescription.getText());
			tavm.setActive(cbActive.isSelected());
			tavm.setVoice(cboVoice.getSelectedIndex());
	
			//gather the content
	    	LinkedList<TwimlAutomatedVoiceMessageContent> content = new LinkedList<TwimlAutomatedVoiceMessageContent>();
	    	// Rows are collected in their current table order, so a drag-and-drop reorder decides
	    	// the order that is saved.
	    	for (HBObject hbo : table.getObjects()) {
	    		TwimlAutomatedVoiceMessageContent tavmc = (TwimlAutomatedVoiceMessageContent) hbo;
	    		content.add(tavmc);
			}
			tavm.setContent(content);
			
			
			tavm.updateOrInsert(SmokeUtils.getDB());
			
			
			// super.close() is called directly so the message is not cleared the way this class's
			// close() clears it, and the caller can still read the saved message.
			super.close();
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		
	}


	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape#close()
	 */
	public void close() {
		// Clearing the message tells the caller that the dialog was cancelled.
		tavm = null;
		super.close();
	}
	
	
	/**
	 * Returns the saved message after ok(), or null after close().
	 */
	public TwimlAutomatedVoiceMessage getTwimlAutomatedVoiceMessage() {
		return tavm;
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSelected(com.solvitor.smoke.pos.data.components.HBTable, javax.swing.event.ListSelectionEvent, com.solvitor.smoke.pos.data.components.HBObject, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Edit and remove are available only while a row is selected, for example when the table
		// has one or more rows and one of them is clicked.
		btnContentEdit.setEnabled(selectedObject != null);
		btnContentRemove.setEnabled(selectedObject != null);
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsDoubleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click runs the same path as the edit button, including the warning when no row
		// is selected.
		contentEdit();
		
	}
	
	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
	 */
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
