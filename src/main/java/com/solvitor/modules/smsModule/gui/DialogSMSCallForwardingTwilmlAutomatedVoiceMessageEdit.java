/*
 * Edits one automated voice message (its name, description, active flag, voice choice and an
 * ordered list of content rows) and saves it to the database. The constructor builds the widgets,
 * fills the voice list and then loads the message into them; that order matters because loading
 * selects a voice by index. The add, edit and remove buttons change only the table rows, through a
 * second dialog. Save copies every field and the rows back into the message and writes it. Cancel
 * clears the held message, so the caller reads null from the getter after cancelling and the saved
 * message after saving.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.dataObjects.TwimlAutomatedVoiceMessage;
import com.solvitor.modules.smsModule.dataObjects.TwimlAutomatedVoiceMessageContent;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers itself as the table's callback, so row selection and double clicks come back to this
 * dialog.
 */
public class DialogSMSCallForwardingTwilmlAutomatedVoiceMessageEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -7690473411010113825L;

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Holds the message being edited until Save or Cancel. After Cancel it is null, which is how
	 * the caller tells the two outcomes apart.
	 */
	private TwimlAutomatedVoiceMessage tavm = null;
	
	private HBPanel contentPane;
	private HBTable table;
	private HBTextField txtName;
	private JTextArea txtDescription = new JTextArea();
    private JComboBox<String> cboVoice = new JComboBox<String>();
    private HBCheckBox cbActive = new HBCheckBox("");

    private HBButton btnContentEdit = new HBButton("*");
	private HBButton btnContentRemove = new HBButton("-");
	private HBButton btnSave = new HBButton("Save");
	private HBButton btnContentAdd = new HBButton("+");

	/**
	 * Create the dialog.
	 */
	public DialogSMSCallForwardingTwilmlAutomatedVoiceMessageEdit(HBUser user, TwimlAutomatedVoiceMessage tavm) {
		super(user);

		this.tavm = tavm;
		// With no message given, a new one is built with a default name and an empty content list.
		// It has no id yet, so saving it goes through updateOrInsert.
		if(this.tavm==null) {
			this.tavm = new TwimlAutomatedVoiceMessage(null, "New Automated Voice Message", null, true,
					2, new LinkedList<TwimlAutomatedVoiceMessageContent>());
		}

		buildGUI();
		setupGUI();
		
        // Runs last because setSelectedIndex in load needs the voice entries that setupGUI adds.
        load();
	}

	private void setupGUI() {
		
		// Entries are added in the order of VOICES and only the selected index is stored, so the
		// displayed order must match that array. The capitalised text is for display only.
		for(String s:TwimlAutomatedVoiceMessage.VOICES) {
			cboVoice.addItem(Utils.capatalizeFirstLetter(s));
		}
		
	}

	private void load() {
		txtName.setObject(tavm.getName());
	    txtDescription.setText(tavm.getDescription());
	    cbActive.setSelected(tavm.isActive());
	    cboVoice.setFont(new Font("Tahoma", Font.PLAIN, 20));
	    // The stored voice is used directly as a combo index. A value below -1 or past the last
	    // entry makes JComboBox throw IllegalArgumentException.
	    cboVoice.setSelectedIndex(tavm.getVoice());

	    // The table is cleared first so rows are never duplicated if the message is loaded again.
	    table.clear();
	    for(TwimlAutomatedVoiceMessageContent tavmc:tavm.getContent()) {
	    	table.addRow(tavmc);
	    }

	    // A system message becomes read-only: every input, the content buttons, Save and the table
	    // are disabled, which leaves only Cancel.
	    if(tavm.isSystem()) {
			txtName.setEnabled(false);
			txtDescription.setEnabled(false);
			cbActive.setEnabled(false);
			cboVoice.setEnabled(false);
			btnContentAdd.setEnabled(false);
			btnContentEdit.setEnabled(false);
			btnContentRemove.setEnabled(false);
			btnSave.setEnabled(false);
			table.setEnabled(false);
	    }
	}

	private void buildGUI() {
		setTitle("Automated Voice Message");
		// The panel has a null layout, so every component below is placed with absolute bounds.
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
		
		// Passing this as the callback routes table events to the doSomethingWhen methods at the
		// end of the class.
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
				contentAdd();
			}
		});
		btnContentAdd.setBounds(758, 283, 48, 48);
		contentPane.add(btnContentAdd);
	
		
		btnContentEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				contentEdit();
			}
		});
		// Edit and Remove start disabled. The selection callback enables them once a row is
		// selected.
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
		
		HBLabel lblNoteDragAnd = new HBLabel(true, "Note: Drag and drop is availabe to reorder the rows. "
				+ "To do this, click on a row to select it. Let go of the mouse button. "
				+ "Click it again and hold the button down while you drag the mouse. "
				+ "Let go of the button when it is where you want it.");
		lblNoteDragAnd.setVerticalAlignment(SwingConstants.TOP);
		lblNoteDragAnd.setBounds(20, 668, 496, 71);
		contentPane.add(lblNoteDragAnd);
		lblNoteDragAnd.setFontColorToYellow();
	}

	protected void contentAdd() {
		// A null content opens the child dialog in create mode. Its result is read right after
		// setVisible returns, and a null result adds no row.
		DialogSMSCallForwardingTwilmlAutomatedVoiceMessageContentEdit d = new DialogSMSCallForwardingTwilmlAutomatedVoiceMessageContentEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		TwimlAutomatedVoiceMessageContent tavmc = d.getTwimlAutomatedVoiceMessageContent();
		if(tavmc!=null) {
			table.addRow(tavmc);
		}
	}

	protected void contentEdit() {
		HBObject hbo = table.getSelectedObject();
		if(hbo==null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			TwimlAutomatedVoiceMessageContent tavmc = (TwimlAutomatedVoiceMessageContent)hbo;
			DialogSMSCallForwardingTwilmlAutomatedVoiceMessageContentEdit d = new DialogSMSCallForwardingTwilmlAutomatedVoiceMessageContentEdit(user, tavmc);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			TwimlAutomatedVoiceMessageContent tavmcUpdated = d.getTwimlAutomatedVoiceMessageContent();
			if(tavmcUpdated!=null) {
				// The returned object replaces the selected row in place, so the row keeps its
				// position in the order.
				table.updateSelectedRow(tavmcUpdated);
			}
		}
	}

	protected void contentRemove() {
		HBObject hbo = table.getSelectedObject();
		if(hbo==null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			// Only an explicit Yes removes the row. No, or closing the prompt, leaves the table
			// unchanged.
			int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this row?","Remove?",JOptionPane.YES_NO_OPTION);
			if(choice==JOptionPane.YES_OPTION) {
				table.removeSelectedRow();
			}
		}
	}

	protected void ok() {
		try {
			// If name validation throws, nothing has been copied yet. If updateOrInsert throws,
			// tavm already holds the edited values in memory but the dialog stays open and shows
			// the message.
			String name = txtName.validateString();
			tavm.setName(name);
			tavm.setDescription(txtDescription.getText());
			tavm.setActive(cbActive.isSelected());
			tavm.setVoice(cboVoice.getSelectedIndex());
			
			// The content list is rebuilt from the table in its current display order, so a
			// drag-and-drop reorder is what gets saved.
			LinkedList<TwimlAutomatedVoiceMessageContent> content = new LinkedList<TwimlAutomatedVoiceMessageContent>();
			for(HBObject hbo:table.getObjects()) {
				TwimlAutomatedVoiceMessageContent tavmc = (TwimlAutomatedVoiceMessageContent)hbo;
				content.add(tavmc);
			}
			tavm.setContent(content);
			
			tavm.updateOrInsert(SmokeUtils.getDB());
			// Calls super.close, not the overridden close, so tavm stays set and the caller can
			// fetch the saved message.
			super.close();
			
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * @see com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape#close()
	 */
	@Override
	public void close() {
		// Clearing tavm marks the dialog as cancelled for getTwimlAutomatedVoiceMessage.
		tavm = null;		
		super.close();
	}

	/**
	 * Returns null after Cancel and the saved message after a successful Save. Before either, it
	 * returns the message under edit.
	 */
	public TwimlAutomatedVoiceMessage getTwimlAutomatedVoiceMessage() {
		return tavm;
	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Both buttons follow the selection: with no row selected, each is turned off again.
		btnContentEdit.setEnabled(selectedObject!=null);
		btnContentRemove.setEnabled(selectedObject!=null);

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double click does the same as the edit button.
		contentEdit();
	}

	/**
	 * Nothing happens on reorder here, because ok reads the row order straight from the table.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
