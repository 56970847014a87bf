/*
 * Shows the call forwarding contacts of one TwimlCallForwarding in a table, with a title that
 * states how many there are, and lets the user confirm or cancel. The caller reads isConfirmed
 * after the dialog closes to learn which button ended it. The table callbacks are all empty, so
 * selecting, clicking or dragging rows triggers nothing.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.modules.voiceModule.data.TwimlCallForwarding;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogVoiceModuleCallForwardingContactsViewThoseReceiving extends SMoKEDialogWithEscape implements CallbackHBTable{
	
	// ============================================
	//           Variables / Declarations
	// ============================================
	private static final long serialVersionUID = -7690473411010113825L;
	/**
	 * Only confirm sets this to true; Cancel and escape leave it false.
	 */
	private boolean confirm = false;	
	private HBPanel contentPane;
	private HBTable table;	
	private HBLabel lblCallForwardingTitle = new HBLabel();
		
	// ============================================
	//                  Constructor
	// ============================================
	public DialogVoiceModuleCallForwardingContactsViewThoseReceiving(HBUser user, TwimlCallForwarding tcf){
		super(user);		
		// The table is created inside buildGUI, so loadTable must come after it.
		buildGUI();		
		loadTable(tcf);		
	}	

	// ============================================
	//            Private / Protected Mtd
	// ============================================
	private void loadTable(TwimlCallForwarding tcf) {
		// The title counts the rows after loading; for example, three contacts give "3 Phone
		// Numbers for Call Forwarding".
		table.clear();
		for (CallForwardingContact cfc : tcf.getCallForwardingContacts()) {
			table.addRow(cfc);
		}
		lblCallForwardingTitle.setText(table.getRowCount() + " Phone Numbers for Call Forwarding");
	}

	private void buildGUI(){					
		setTitle("Phone Numbers for Call Forwarding");

		setBounds(100, 100, 774, 429);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
				
		
		
		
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
		btnClose.setBounds(526, 333, 106, 48);
		contentPane.add(btnClose);
		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 60, 728, 262);		
		contentPane.add(scrollPane);
		
		// Passes this dialog as the table callback, which is why the empty handler methods below
		// must exist; MDI_BASIC picks the column layout.
		table = new HBTable(CallForwardingContact.getMetaData(user, this, CallForwardingContact.MDI_BASIC));		
		
		scrollPane.setViewportView(table);
				
		HBButton btnOk = new HBButton("Confirm");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		btnOk.setBounds(642, 333, 106, 48);
		contentPane.add(btnOk);		
	}
	

	/**
	 * The flag is set before closing so that isConfirmed already reports true once the dialog
	 * returns.
	 */
	protected void confirm() {
		
		confirm = true;	
		super.close();		
	}

	// ============================================
	//            Public Mtd + Getter/Setter
	// ============================================
	public boolean isConfirmed() {
		return confirm;
	}

	/**
	 * Left empty: the table is for viewing only, and row events do nothing here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent evt, HBObject selectedObject, HBObject selectedCellObject) {		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent evt, HBObject selectedObject) {		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent evt, HBObject selectedObject) {		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {		
	}
}
