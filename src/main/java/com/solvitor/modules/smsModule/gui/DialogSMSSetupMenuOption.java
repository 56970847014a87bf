/*
 * Lists the SMS menu options that belong to one menu word in a table and opens an editor dialog to
 * add or change one. The options come from the local database, filtered by an active-only
 * checkbox. load() is the single refresh path: it clears the table and refills it from smsMenuGet.
 * It runs after construction, when the checkbox is toggled, after each editor dialog is shown, and
 * after a drag-and-drop reorder. A reorder writes a new displayOrder for each row straight to the
 * smsmenu table, and closing the dialog calls SmsMenu.reload() first.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SmsMenu;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSMSSetupMenuOption extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -4891031163818399315L;

	public static void main(String... args) {
		// Builds the dialog for the user returned by SystemAccess.getKosta() with the menu word
		// "ADMIN", so the screen can be launched on its own.
		DialogSMSSetupMenuOption d = new DialogSMSSetupMenuOption(SystemAccess.getKosta(), "ADMIN");
		d.setVisible(true);
	}

	/**
	 * The menu every listed option belongs to: it is passed to smsMenuGet and to each new SmsMenu,
	 * so options created here land in this menu.
	 */
	private String menuWord = null;

	private HBPanel contentPane;
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Created only in setupGUI, so it stays null when the constructor receives a null user.
	 */
	private HBTable t;
	private HBCheckBox cbActiveOnly = new HBCheckBox("Show Active Only");
	private HBLabel lblTitle = new HBLabel("SMS Menu Options for Customer");


	/**
	 * buildGUI always lays out the components, but setupGUI and load run only with a user, because
	 * the table metadata needs the user and load needs the table.
	 */
	public DialogSMSSetupMenuOption(HBUser user, String menuWord ) {
		super(user);
		this.menuWord = menuWord ;
		buildGUI();
		if(user != null)
		{
			setupGUI();
			load();
		}
	}

	private void setupGUI() {

		t = new HBTable(SmsMenu.getMetaData(user, this, SmsMenu.MDI_BASIC));
		scrollPane.setViewportView(t);
		// setSelected does not fire the ActionListener, so the constructor's explicit load() does
		// the first fill, with the active-only filter on.
		cbActiveOnly.setSelected(true);
	}

	private void buildGUI() {

		setTitle("SMS Menu Setup");
		setBounds(100, 100, 1482, 720);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component is placed by its absolute setBounds values.
		contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(25, 579, 1417, 80);
		contentPane.add(btnClose);

		scrollPane.setBounds(25, 105, 1332, 333);
		contentPane.add(scrollPane);

		// Toggling the filter re-reads the list at once; when it is unchecked, inactive options
		// are also requested.
		cbActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		cbActiveOnly.setBounds(27, 76, 180, 23);
		contentPane.add(cbActiveOnly);

		HBButton btnAdd = new HBButton(Integer.valueOf(1));
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionNew();
			}
		});
		btnAdd.setBounds(1367, 105, 75, 75);
		contentPane.add(btnAdd);


		HBButton btnEdit  = new HBButton(Integer.valueOf(2));
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionEdit();
			}
		});
		btnEdit.setBounds(1367, 188, 75, 75);
		contentPane.add(btnEdit);

		HBLabel lblNewLabel_1 = new HBLabel(true, "- Drag and drop a row to a new location to adjust the order of your menu."
				+ "<br>- You can also add as many custom WORDS and REPLIES as you want."
				+ "<br>- If you need to adjust your address, voice phone number or website, you can do that by going to DASHBOARD -> SETUP SYSTEM -> SETUP STORE."
				+ "<br>- You can deactivate all menu options if you wish to turn this feature off.");
		lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblNewLabel_1.setBounds(25, 454, 1332, 106);
		contentPane.add(lblNewLabel_1);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(60);
		lblTitle.setBounds(22, 21, 1420, 73);
		contentPane.add(lblTitle);


		lblNewLabel_1.setFontColorToYellow();

	}

	@Override
	protected void close() {

		// SmsMenu.reload() runs before disposal, after any edits and reorders made in this dialog.
		SmsMenu.reload();
		super.close();
	}

	private void load() {

		// The result is a LinkedHashMap, so iterating its values keeps the order smsMenuGet
		// produced. The table is cleared first so that rows from an earlier load are not
		// duplicated.
		LinkedHashMap<String, SmsMenu>menuOptions = SmokeUtils.getDB().smsMenuGet(menuWord, cbActiveOnly.isSelected());
		t.clear();
		for(SmsMenu m:menuOptions.values())
			t.addRow(m);
	}

	private void optionNew() {
		// The new option is created with menuWord so it joins this menu; load() follows
		// setVisible(true) so the list is re-read afterwards.
		DialogSMSSetupMenuOptionEditor d = new DialogSMSSetupMenuOptionEditor(user,new SmsMenu(menuWord));
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		load();
	}

	private void optionEdit() {

		// With no row selected, getSelectedObject gives null, and the user gets an error message
		// instead of the editor.
		HBObject hbo = t.getSelectedObject();
		if(hbo == null)
			Utils.showMessageError("Must select a row.");
		else
		{
			SmsMenu menu = (SmsMenu) hbo;
			DialogSMSSetupMenuOptionEditor d = new DialogSMSSetupMenuOptionEditor(user,menu);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			load();
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click does the same as the Edit button.
		optionEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		// Numbering starts at 1 and follows the table's current row order. For example, if rows A,
		// B and C end up as C, A, B, they get displayOrder 1, 2 and 3 respectively. load() then
		// shows the saved order, and SmsMenu.reload() follows.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// renumber the table's rows in their new table order; rows of other menus and hidden rows keep theirs
		int order = 1;
        for(HBObject hbo:table.getObjects()) {
        	SmsMenu menu = (SmsMenu) hbo;
        	db.executeUpdateOrDelete("update smsmenu set displayOrder = " + order + " where id = " + menu.getId());
        	order++;
        }
        load();
        SmsMenu.reload();
	}
}
