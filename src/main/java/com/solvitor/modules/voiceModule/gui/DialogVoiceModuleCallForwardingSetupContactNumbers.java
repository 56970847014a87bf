/*
 * Shows the call forwarding contacts in a table and edits the settings that go with them: the ring
 * timeout and which automated voice message plays before and after the numbers ring. The
 * constructor builds the widgets, sets their first state and then calls loadCF, which fills the
 * table and the count label and reads the three settings into the text field and the two combo
 * boxes. When a setting is missing, a default is stored. Add, edit and remove open a child dialog
 * or ask for confirmation, then change the table in place. Save writes the three settings back and
 * closes the dialog.
 */
package com.solvitor.modules.voiceModule.gui;

import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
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
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Also acts as the table's callback, so row selection and double clicks on tableCF come back here
 * to drive the edit and remove buttons.
 */
public class DialogVoiceModuleCallForwardingSetupContactNumbers extends SMoKEDialogWithEscape implements CallbackHBTable{
	private static final long serialVersionUID = -5460932345095062483L;
	
	/**
	 * Uses a null layout, so every child is placed by its own setBounds call in buildGUI.
	 */
	private HBPanel contentPane;
	/**
	 * Created in buildGUI rather than at declaration because its metadata needs this dialog as the
	 * callback, so buildGUI must run before loadCF or updateCountLabel use it.
	 */
	private HBTable tableCF;
	private HBLabel lblCallForwardingTitle = new HBLabel();
	private HBCheckBox chckbxCFOnlyShowActive = new HBCheckBox("Only Show Active");
	private HBLabel lblPhoneNumbers = new HBLabel("Call Fowarding Phone Numbers");
	/**
	 * Starts disabled in setupGUI and is turned on only while a table row is selected.
	 */
	private HBButton btnCFEdit = new HBButton("*");
	private HBButton btnCFRemove = new HBButton("-");
	private final HBLabel lblOnlyRingThe = new HBLabel("Only ring the numbers above for ");
	private final HBLabel lblSeconds = new HBLabel("seconds.");
	private final HBLabel lblAfterRingingThe = new HBLabel("After ringing the numbers, play this message to the caller:");
	/**
	 * Created in buildGUI; loadCF fills it with the stored timeout, and save reads it back through
	 * validateInteger.
	 */
	private HBTextField txtTimeout;
	/**
	 * After loadCF, index 0 holds the say-nothing entry and the database messages follow in map
	 * order.
	 */
	private JComboBox<TwimlAutomatedVoiceMessage> cboAVMPost = new JComboBox<>();
	private JComboBox<TwimlAutomatedVoiceMessage> cboAVMPrecall = new JComboBox<>();
	
	/**
	 * Steps run in a fixed order: widgets must exist before setupGUI changes them, and the
	 * checkbox must be selected before loadCF so the first query uses the active-only filter.
	 */
	public DialogVoiceModuleCallForwardingSetupContactNumbers(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		addListeners();
		loadCF();
	}
	
	private void addListeners() {
		chckbxCFOnlyShowActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadCF();
			}
		});
	}

	private void setupGUI() {
		btnCFEdit.setEnabled(false);
		btnCFRemove.setEnabled(false);
		
		chckbxCFOnlyShowActive.setSelected(true);
	}

	/**
	 * Clears and refills the table from the database on each call, so toggling the checkbox swaps
	 * the whole row set instead of filtering in memory.
	 */
	private void loadCF() {
		tableCF.clear();

		// The checkbox state is passed straight to the query; true asks for active contacts only.
		LinkedList<CallForwardingContact> numbers = SmokeUtils.getDB().callForwardingContactGet(chckbxCFOnlyShowActive.isSelected());
		for(CallForwardingContact cfc : numbers){
			tableCF.addRow(cfc);
		}
		updateCountLabel();
		
		Integer timeout = null;
		Integer avmIdPreDial = null;
		Integer avmIdPost = null;
		
		// A missing timeout setting is seeded with 13 seconds and stored at once, so later opens
		// read it back instead of hitting this branch again.
		try {
			timeout = SMoKEProperties.getProperty("twilio_call_forwarding_timeout").getIntegerValue();
		}catch(ExceptionPropertyMissing ex) {
			try {
				timeout = 13;
				SMoKEProperty sp = new SMoKEProperty("Module - Voice", "twilio_call_forwarding_timeout", timeout.toString(), "The timeout for call forwarding.", 0, true);
				SMoKEProperties.updateOrInsertProperty(sp, true);
			} catch (NumberFormatException ex2) {
				ex2.printStackTrace();
			} 
		}
		
		// Same pattern for the pre-dial message id, seeded with -2 when absent.
		try {
			avmIdPreDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message_pre_dial").getIntegerValue();
		}catch(ExceptionPropertyMissing ex) {
			try {
				avmIdPreDial = -2;
				SMoKEProperty sp = new SMoKEProperty("Module - Voice", "twilio_call_fowarding_post_automated_voice_message_pre_dial", avmIdPreDial.toString(), "The message to play after a call times out.", 0, true);
				SMoKEProperties.updateOrInsertProperty(sp, true);
			} catch (NumberFormatException ex2) {
				ex2.printStackTrace();
			} 
		}
		
		// Same pattern for the post message id, seeded with -2 when absent.
		try {
			avmIdPost = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message").getIntegerValue();
		}catch(ExceptionPropertyMissing ex) {
			try {
				avmIdPost = -2;
				SMoKEProperty sp = new SMoKEProperty("Module - Voice", "twilio_call_fowarding_post_automated_voice_message", avmIdPost.toString(), "The message to play after a call times out.", 0, true);
				SMoKEProperties.updateOrInsertProperty(sp, true);
			} catch (NumberFormatException ex2) {
				ex2.printStackTrace();
			} 
		}
		
		txtTimeout.setObject(timeout);
		
		// Both combo boxes are rebuilt from this one map, so they list the same messages in the
		// same order.
		LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> avms = SmokeUtils.getDB().twimlAutomatedVoiceMessageGet(true);
		Integer indexToSelectPost = null;
		cboAVMPost.removeAllItems();
		// -100 marks the "say nothing" entry
		cboAVMPost.addItem(new TwimlAutomatedVoiceMessage(-100, "<<< SAY NOTHING >>>", null, true, 2, null));
		// Starts at 1 because index 0 is taken by the say-nothing entry. For example, if the
		// stored id matches the third message in the map, countPost is 3 at that point and index 3
		// is selected.
		int countPost = 1;
		for(TwimlAutomatedVoiceMessage avm : avms.values()) {
			cboAVMPost.addItem(avm);
			if(avmIdPost != null && avmIdPost.equals(avm.getId())) {
				indexToSelectPost = countPost;
			}
			countPost++;
		}
		// When no message id matches the stored one (such as a seeded -2, or a message left out of
		// the query), the say-nothing entry at index 0 is selected.
		if(indexToSelectPost != null) {
			cboAVMPost.setSelectedIndex(indexToSelectPost);
		}else {
			cboAVMPost.setSelectedIndex(0);
		}
		
		// Mirrors the post-message loop for the pre-dial box, using avmIdPreDial for the match.
		Integer indexToSelectPre = null;
		cboAVMPrecall.removeAllItems();
		cboAVMPrecall.addItem(new TwimlAutomatedVoiceMessage(-100, "<<< SAY NOTHING >>>", null, true, 2, null));
		int countPre = 1;
		for(TwimlAutomatedVoiceMessage avm : avms.values()) {
			cboAVMPrecall.addItem(avm);
			if(avmIdPreDial != null && avmIdPreDial.equals(avm.getId())) {
				indexToSelectPre = countPre;
			}
			countPre++;
		}
		if(indexToSelectPre != null) {
			cboAVMPrecall.setSelectedIndex(indexToSelectPre);
		}else {
			cboAVMPrecall.setSelectedIndex(0);
		}
	}
	
	/**
	 * Counts active contacts only among the rows now in the table. For example, 3 rows with 2
	 * active gives "[Active Count = 2 | Total = 3]". With the active-only filter on, the two
	 * numbers reflect only what the query returned.
	 */
	private void updateCountLabel() {
		int activeCount = 0;
		for(HBObject hbo : tableCF.getObjects()) {
			CallForwardingContact cfc = (CallForwardingContact) hbo;
			if(cfc.isActive()) activeCount++;
		}
		
		int rowCount = 0;
		if(tableCF != null)rowCount = tableCF.getRowCount();
		
		lblPhoneNumbers.setText("Call Fowarding Phone Numbers [Active Count = " + activeCount + " | Total = " + rowCount + "]");
	}

	private void buildGUI() {
		setTitle("Phone Numbers for Call Forwarding");
		setBounds(1, 10, 842, 787);
		// Absolute positioning follows from the null layout, so moving or resizing any widget
		// means editing its bounds by hand.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		lblCallForwardingTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblCallForwardingTitle.setFontSize(30);
		lblCallForwardingTitle.setText("Call Forwarding Numbers");
		lblCallForwardingTitle.setBounds(25, 24, 728, 43);
		contentPane.add(lblCallForwardingTitle);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(589, 664, 106, 68);
		contentPane.add(btnClose);
		
				
		lblPhoneNumbers.setHorizontalAlignment(SwingConstants.LEFT);
		lblPhoneNumbers.setBounds(25, 77, 456, 25);
		contentPane.add(lblPhoneNumbers);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 100, 728, 262);
		contentPane.add(scrollPane);
		
		// Passing this as the callback links table events to the doSomethingWhen methods below.
		tableCF = new HBTable(CallForwardingContact.getMetaData(this.user, this, CallForwardingContact.MDI_BASIC));
		scrollPane.setViewportView(tableCF);
		
		chckbxCFOnlyShowActive.setBounds(616, 74, 137, 22);
		contentPane.add(chckbxCFOnlyShowActive);
		
		HBButton btnCFAdd = new HBButton("+");
		btnCFAdd.setFontSize(14);
		btnCFAdd.setBorderWidth(2);
		btnCFAdd.setBounds(763, 100, 48, 48);
		contentPane.add(btnCFAdd);
		
		
		btnCFEdit.setFontSize(14);
		btnCFEdit.setBorderWidth(2);
		btnCFEdit.setBounds(763, 159, 48, 48);
		contentPane.add(btnCFEdit);
		
		
		btnCFRemove.setFontSize(14);
		btnCFRemove.setBorderWidth(2);
		btnCFRemove.setBounds(763, 218, 48, 48);
		contentPane.add(btnCFRemove);
		
		HBLabel label = new HBLabel(true, "Note: If a user is active they will be added to the list of numbers to for "
				+"the caller to be forwarded to. "
				+ "The exception is if you have them set to only receive calls if they are clocked in. Those that are GREEN above will be the ones that receive the calls. RED will not receive the calls based on being active or not clocked in. "
				+ "There is no max on the active numbers. However, only 10 numbers will be added to call forwarding. "
				+ "Recommend to set some to only be added when clocked in.");
		
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBounds(25, 363, 728, 91);
		label.setFontColorToYellow();
		contentPane.add(label);
		
		
		lblOnlyRingThe.setBounds(25, 535, 209, 25);
		contentPane.add(lblOnlyRingThe);
		
		lblSeconds.setBounds(301, 535, 193, 25);
		contentPane.add(lblSeconds);
		

		lblAfterRingingThe.setBounds(25, 571, 360, 25);
		contentPane.add(lblAfterRingingThe);
		
		HBLabel label_1 = new HBLabel(true, "Note: You will want to set the timeout to occur prior to a voicemail picking up if your numbers have personal voicemail boxes. If there is not a person voicemail box, then it is okay to "
				+ "let the Caller go to voicemail. If not, it is recommended to set the timeout before any voicemail picks up and then have an Automated Voice Message spoken to the Caller and tell them that they can "
				+ "send you a text message.");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setFontColorToYellow();
		label_1.setHorizontalAlignment(SwingConstants.LEFT);
		label_1.setBounds(25, 641, 545, 91);
		contentPane.add(label_1);
		
		// Built here so it exists before loadCF calls setObject on it.
		txtTimeout = new HBTextField("Timeout for ringing numbers", 2, true, false);
		txtTimeout.setBounds(236, 535, 55, 25);
		contentPane.add(txtTimeout);
		txtTimeout.setColumns(10);
		
		cboAVMPost.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboAVMPost.setBounds(50, 600, 520, 30);
		contentPane.add(cboAVMPost);
		
		HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		button.setBounds(705, 664, 106, 68);
		contentPane.add(button);
		
		cboAVMPrecall.setFont(new Font("Tahoma", Font.PLAIN, 16));
		cboAVMPrecall.setBounds(50, 494, 520, 30);
		contentPane.add(cboAVMPrecall);
		
		HBLabel lblAfterRingingThe_1 = new HBLabel("Before ringing the numbers, play this message to the caller:");
		lblAfterRingingThe_1.setBounds(25, 465, 360, 25);
		contentPane.add(lblAfterRingingThe_1);
		
		
		
		//Listeners
		btnCFAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cfAdd();
			}
		});
		
		btnCFEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cfEdit();
			}
		});
		
		btnCFRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				cfRemove();
			}
		});
		
		chckbxCFOnlyShowActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				loadCF();
			}
		});
		
		
	}

	/**
	 * Reads and checks all input first, then fetches or creates the three setting objects, and
	 * stores them only after that. An ExceptionSaveProblem from anywhere in the outer try, whether
	 * from validation or from storing, shows its message and leaves the dialog open with the input
	 * intact.
	 */
	protected void save() {
		try {
			Integer timeout = txtTimeout.validateInteger();
			
			
			Integer avmIdPost = null;
			Integer avmIdPreDial = null;
			
			TwimlAutomatedVoiceMessage avm = null;
			// A selection of -1 means nothing is selected, and avmIdPost stays null. The
			// say-nothing entry also leaves it null, so null is what gets stored for no message.
			if(cboAVMPost.getSelectedIndex() > -1) {
				avm = cboAVMPost.getItemAt(cboAVMPost.getSelectedIndex());
				if(avm.getId() != -100) {
					avmIdPost = avm.getId();
				}
				
			}
			
			// Reuses avm for the pre-dial box under the same rules as the post box.
			if(cboAVMPrecall.getSelectedIndex() > -1) {
				avm = cboAVMPrecall.getItemAt(cboAVMPrecall.getSelectedIndex());
				if(avm.getId() != -100) {
					avmIdPreDial = avm.getId();
				}
				
			}
			
			SMoKEProperty pTimeout = null;
			SMoKEProperty pAVMIdPost = null;
			SMoKEProperty pAVMIdPreDial = null;
			try {

				// An existing setting gets the new value here; a newly created one in the catch
				// branch starts with an empty value string.
				pTimeout = SMoKEProperties.getProperty("twilio_call_forwarding_timeout");
				pTimeout.setValue(timeout);
			}catch(ExceptionPropertyMissing ex) {
				try {
					pTimeout = new SMoKEProperty("Module - Voice", "twilio_call_forwarding_timeout", "", "The timeout for call forwarding.", 0, true);
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} 
			}
			
			try {

				pAVMIdPost = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message");
				pAVMIdPost.setValue(avmIdPost);
			}catch(ExceptionPropertyMissing ex) {
				try {
					pAVMIdPost = new SMoKEProperty("Module - Voice", "twilio_call_fowarding_post_automated_voice_message", "", "The Automated Voice Message to play if no one answers.", 0, true);
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} 
			}
			
			try {

				pAVMIdPreDial = SMoKEProperties.getProperty("twilio_call_fowarding_post_automated_voice_message_pre_dial");
				pAVMIdPreDial.setValue(avmIdPreDial);
			}catch(ExceptionPropertyMissing ex) {
				try {
					pAVMIdPreDial = new SMoKEProperty("Module - Voice", "twilio_call_fowarding_post_automated_voice_message_pre_dial", "", "The Automated Voice Message to play if no one answers.", 0, true);
				} catch (NumberFormatException ex2) {
					ex2.printStackTrace();
				} 
			}
			
			// All three settings are written before super.close(), so closing happens only when
			// every update finished without throwing.
			SMoKEProperties.updateOrInsertProperty(pTimeout, true);
			SMoKEProperties.updateOrInsertProperty(pAVMIdPreDial, true);
			SMoKEProperties.updateOrInsertProperty(pAVMIdPost, true);
			
			super.close();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Opens the edit dialog with no contact and reads its result after setVisible returns. A null
	 * result adds nothing; a new contact is inserted at row 0, so it shows at the top whatever the
	 * current filter is.
	 */
	protected void cfAdd() {
		DialogVoiceModuleCallForwardingEdit d = new DialogVoiceModuleCallForwardingEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		if(d.getCallForwardingContact() != null){
			tableCF.insertRow(0, d.getCallForwardingContact());
			updateCountLabel();
		}
	}

	/**
	 * Needs a selected row; otherwise it only shows a message. A non-null result from the edit
	 * dialog replaces the selected row in place instead of reloading the table.
	 */
	protected void cfEdit() {
		HBObject hbo = tableCF.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			CallForwardingContact cfc = (CallForwardingContact) hbo;
			DialogVoiceModuleCallForwardingEdit d = new DialogVoiceModuleCallForwardingEdit(user, cfc);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if(d.getCallForwardingContact() != null){
				tableCF.updateSelectedRow(d.getCallForwardingContact());
				updateCountLabel();
			}
		}
	}

	/**
	 * Deletes from the database before removing the table row, and only after the user answers
	 * Yes. Any other answer, including closing the prompt, keeps the contact.
	 */
	protected void cfRemove() {
		HBObject hbo = tableCF.getSelectedObject();
		if(hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}else {
			CallForwardingContact cfc = (CallForwardingContact) hbo;
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete '" + cfc.getName() + "' @ " + cfc.getPhoneNumber() + " from call forwarding?", "Remove?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION){
				cfc.delete(SmokeUtils.getDB());
				tableCF.removeSelectedRow();
				updateCountLabel();
			}
		}
	}

	/**
	 * Enables edit and remove exactly while a row is selected, which keeps cfEdit and cfRemove
	 * from being reached by button with an empty selection.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		boolean enable = selectedObject != null;
		btnCFEdit.setEnabled(enable);
		btnCFRemove.setEnabled(enable);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Double-clicking a row takes the same path as the edit button, including the must-select
	 * check.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		cfEdit();
	}
	
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
