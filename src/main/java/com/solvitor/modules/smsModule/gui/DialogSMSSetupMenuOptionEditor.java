/*
 * Edits one SmsMenu option in a form: load copies its fields into the controls, save validates
 * them and writes them back into the same object before calling updateOrInsert, and close drops
 * the object. The actions offered depend on whether the option is on the customer menu or the
 * admin menu. System options lock everything except the active checkbox. The form is filled only
 * when a user is given, and menuOption must not be null, because setupGUI and load dereference it.
 * The action combo box's selected index is stored directly as the action code.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SmsMenu;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSMSSetupMenuOptionEditor extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -8182321293541427386L;

	/**
	 * This is the caller's own object, and save mutates it in place. setActive runs before
	 * validation, so the active flag changes even when save then throws.
	 */
	private SmsMenu menuOption = null;

	private HBPanel contentPane;
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Despite its name, this checkbox holds the option's own active flag, not a list filter.
	 */
	private HBCheckBox cbActiveOnly = new HBCheckBox("Is Active");
	private JTextField txtWord;
	private JTextField txtDescription;
	private HBComboBox<String> cboAction = new HBComboBox<String>("Action");
	private JTextArea txtContent = new JTextArea();


	public DialogSMSSetupMenuOptionEditor(HBUser user, SmsMenu menuOption) {
		super(user);
		this.menuOption = menuOption;
		buildGUI();
		if(user != null)
		{
			setupGUI();
			load();
		}
	}

	private void setupGUI() {

		// If the option is on neither menu, no actions are added to the combo box.
		if(menuOption.isMenuCustomer())
			cboAction.addAll(SmsMenu.MENU_ACTIONS_CUSTOMER);
		else
		if(menuOption.isMenuAdmin())
			cboAction.addAll(SmsMenu.MENU_ACTIONS_ADMIN);

		// For system options the word, description, content and action are disabled, while the
		// active checkbox and Save stay usable.
		if(menuOption.isSystem())
		{
			txtContent.setEnabled(false);
			txtDescription.setEnabled(false);
			txtWord.setEnabled(false);
			cboAction.setEnabled(false);
		}
	}

	private void buildGUI() {

		setTitle("SMS Menu Editor");
		setBounds(100, 100, 742, 535);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(23, 392, 333, 80);
		contentPane.add(btnClose);

		scrollPane.setBounds(23, 210, 681, 171);
		contentPane.add(scrollPane);
		scrollPane.setViewportView(txtContent);

		cbActiveOnly.setBounds(23, 20, 180, 23);
		contentPane.add(cbActiveOnly);

		HBLabel lblNewLabel_1 = new HBLabel(true,true, "Key Word");
		lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1.setBounds(23, 50, 78, 34);
		contentPane.add(lblNewLabel_1);

		HBLabel lblNewLabel_1_1 = new HBLabel(true,true, "Action");
		lblNewLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1_1.setBounds(23, 140, 78, 34);
		contentPane.add(lblNewLabel_1_1);

		HBLabel lblNewLabel_1_1_1 = new HBLabel("Reply to Keyword");
		lblNewLabel_1_1_1.setBounds(23, 185, 150, 23);
		contentPane.add(lblNewLabel_1_1_1);

		HBLabel lblNewLabel_1_1_1_1 = new HBLabel(true,true, "Customer<br>Description");
		lblNewLabel_1_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel_1_1_1_1.setBounds(23, 95, 78, 34);
		contentPane.add(lblNewLabel_1_1_1_1);

		txtWord = new JTextField();
		txtWord.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtWord.setBounds(111, 50, 245, 34);
		contentPane.add(txtWord);
		txtWord.setColumns(10);
		cboAction.setBounds(111, 140, 593, 34);
		contentPane.add(cboAction);

		txtDescription = new JTextField();
		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtDescription.setColumns(10);
		txtDescription.setBounds(111, 95, 593, 34);
		contentPane.add(txtDescription);

		HBButton btnClose_1 = new HBButton("Save");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnClose_1.setBounds(366, 392, 338, 80);
		contentPane.add(btnClose_1);

	}

	protected void save() {

		try {
			menuOption.setActive(cbActiveOnly.isSelected());
			String word = txtWord.getText();
			String description = txtDescription.getText();
			String content = txtContent.getText();

			// Only the first failing check is reported. For example, "HOURS" passes, "STORE HOURS"
			// fails for its space, and "" fails for being empty. The content check applies to
			// every option, not only custom ones.
			if(word.length() == 0 || word.contains(" "))
				throw new ExceptionSaveProblem("WORD must be a single word.");
			else
			if(description.length() == 0 )
				throw new ExceptionSaveProblem("CUSTOMER DESCRIPTION needs a value to tell<br>the customer what information will be<br>received when texting this WORD.");
			else
			if(content.length() == 0 )
				throw new ExceptionSaveProblem("CONTENT to return must be provided for CUSTOM WORDS.");

			// The word is stored upper-cased, so typing "hours" saves "HOURS".
			menuOption.setWord(word.toUpperCase());
			menuOption.setDescription(description);
			menuOption.setContent(content);
			// The selected index is saved as the action, and load selects by getAction(), so the
			// position of each entry in MENU_ACTIONS_CUSTOMER or MENU_ACTIONS_ADMIN is its action
			// code.
			menuOption.setAction(cboAction.getSelectedIndex());
			menuOption.updateOrInsert(SmokeUtils.getDB());
			// Calling super.close() skips this class's close(), so menuOption keeps its reference
			// after a successful save. On ExceptionSaveProblem the dialog stays open and shows the
			// message.
			super.close();
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(ex);

		}
	}

	@Override
	protected void close() {

		menuOption = null;
		super.close();
	}

	private void load() {

		cbActiveOnly.setSelected(menuOption.isActive());
		txtWord.setText(menuOption.getWord());
		txtDescription.setText(menuOption.getDescription());
		// show the reply without the generated "more options" footer
		txtContent.setText(
				menuOption.getContent(null).
				replace("\n\nReply MENU for more options.", "").
				replace("\n\nReply ADMIN for more options.", "").
				strip()
				);
		cboAction.setSelectedIndex(menuOption.getAction());

		// For such options the action is fixed, and the reply text stays editable only when the
		// action code is 5 or 7.
		if(menuOption.makeBackgroundGray())
		{
			txtContent.setEnabled(menuOption.getAction() == 5 || menuOption.getAction() == 7);
			cboAction.setEnabled(false);
		}
	}

	/**
	 * These table callbacks do nothing, since this dialog holds no table.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
