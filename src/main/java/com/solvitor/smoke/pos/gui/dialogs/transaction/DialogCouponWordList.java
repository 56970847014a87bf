/*
 * Shows and maintains the coupon word list of four-letter words held in the database. Construction
 * builds a one-column table and a filter field, shows the add and remove buttons only to users
 * with the matching access, and loads the full list. Each filter edit (through valueUpdated) and
 * each add or remove reloads the table from couponWordListGet. Adding asks for a four-letter word,
 * uppercases it, refuses it when the lookup finds exactly one match, and otherwise inserts it and
 * reloads with that word selected. Closing reloads the rewards program's word list before hiding
 * the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogHBTextfieldInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCouponWordList extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField {
	/**
	 * valueUpdated compares incoming callback ids against this value to recognise events from the
	 * filter field.
	 */
	private static final int TXT_FILTER = "TXT_FILTER".hashCode();

	private static final long serialVersionUID = 1063562865948179301L;
	private HBPanel contentPane;
	
	private HBTextField txtFilter;
	
	private HBButton btnClose;
	private HBTable tableCouponWordList;
	
	private HBLabel lblCouponList = new HBLabel("Coupon Word List");
	private HBButton btnCouponWordListAdd = new HBButton("+");
	private HBButton btnCouponWordListRemove = new HBButton("-");
	
	public DialogCouponWordList(HBUser user){
		super(user);
		
		buildGUI();

		setupGUI();
		
		loadCouponWordList(null);
	}
	
	private void setupGUI() {
		// Both access codes are registered with the dialog before the visibility checks below.
		addAccesses(AC.AC_COUPON_WORDLIST_ADD);
		addAccesses(AC.AC_COUPON_WORDLIST_EDIT);

		// Each button is visible only when SystemAccess grants its code to the user.
		btnCouponWordListAdd.setVisible(SystemAccess.allowed(AC.AC_COUPON_WORDLIST_ADD, user).isTrue());
		btnCouponWordListRemove.setVisible(SystemAccess.allowed(AC.AC_COUPON_WORDLIST_EDIT, user).isTrue());
	}
	
	private void buildGUI(){
		setTitle("Coupon Word List");
		setBounds(0, 0, 717, 1000);
		
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnClose.setBounds(560, 835, 122, 108);
		contentPane.add(btnClose);
		
		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(24, 57, 526, 886);
		contentPane.add(spAccessFunctions);

		LinkedList<HBTableColumn> hbTableColumns = new LinkedList<HBTableColumn>();
		// The single "Word" column is flagged as the object column, and each row is added as an
		// HBObjectString wrapping one word.
		HBTableColumn wordColumn = new HBTableColumn("Word", String.class, null, 0, 30);
		wordColumn.setAsObjectColumn();
		hbTableColumns.add(wordColumn);
		
		HBTableMetaData data = HBTableMetaData.buildMetaData(user, this, hbTableColumns);
		data.setFontSize(30);
		
		tableCouponWordList = new HBTable(data);

		// NOT IMPLEMENTED YET
		JMenuItem menuToggle = new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LOGGER.info(((JMenuItem)e.getSource()).getX() + " " + ((JMenuItem)e.getSource()).getY());
			}
		});
		tableCouponWordList.appendMenuItem(menuToggle);
		
		spAccessFunctions.setViewportView(tableCouponWordList);
		
		StoreNotesGroup.getMetaData(user, this, StoreNotesGroup.MDI_BASIC);
		
		lblCouponList.setFontSize(20);
		lblCouponList.setVerticalAlignment(SwingConstants.TOP);
		lblCouponList.setBounds(24, 21, 431, 25);
		contentPane.add(lblCouponList);
		
		HBLabel lblSearch = new HBLabel("Search");
		lblSearch.setFontSize(20);
		lblSearch.setBounds(410, 21, 62, 23);
		contentPane.add(lblSearch);
		
		txtFilter = new HBTextField("Search Filter", 1, true, false);
		// Caps the filter at four characters, the length of a list word.
		txtFilter.setMax(4);
		txtFilter.setFont(new Font("Tahoma", Font.PLAIN, 20));
		// Registering with TXT_FILTER routes edits of this field to valueUpdated.
		txtFilter.setCallback(TXT_FILTER, this);
		txtFilter.setBounds(482, 22, 68, 23);
		contentPane.add(txtFilter);
		txtFilter.setColumns(10);
		btnCouponWordListRemove.setBounds(626, 57, 56, 56);
		contentPane.add(btnCouponWordListRemove);
		btnCouponWordListRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				couponWordListRemove();
			}
		});
		btnCouponWordListAdd.setText("+");
		btnCouponWordListAdd.setBounds(560, 57, 56, 56);
		contentPane.add(btnCouponWordListAdd);
		btnCouponWordListAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				couponWordListAdd();
			}
		});
	}

	private void loadCouponWordList(String wordToSelect) {
		String filter = txtFilter.getText().trim();
		// A blank filter becomes null, which asks couponWordListGet for the whole list.
		if (filter.length() == 0) {
			filter = null;
		}
		// A filter longer than four characters leaves the table and title unchanged.
		if (filter == null || filter.length() <= 4) {
			tableCouponWordList.clear();
			LinkedList<String> cwl = SmokeUtils.getDB().couponWordListGet(filter);
			// For example, 12 results under filter "AB" give "Coupon Word List [12 Results]
			// [Filter: AB]".
			String title = "Coupon Word List [" + cwl.size() + " Results]";
			if (filter != null) {
				title += " [Filter: " + filter + "]";
			}
			lblCouponList.setText(title);
			
			// Row 0 is selected unless wordToSelect is found; if the word occurs more than once,
			// the last match wins.
			Integer indexToSelect = 0;
			int count = 0;
			for (String word: cwl) {
				if (wordToSelect != null && word.equals(wordToSelect)) {
					indexToSelect = count;
				}
				count++;
				tableCouponWordList.addRow(new HBObjectString(word));
			}
			// Unfiltered, one row is selected; filtered, every shown row is selected.
			if (filter == null) {
				Utils.selectRow(tableCouponWordList, indexToSelect);
			} else {
				tableCouponWordList.selectAll();
			}
		}
	}

	protected void couponWordListAdd() {
		DialogHBTextfieldInput d = new DialogHBTextfieldInput(
			user, 
			"Coupon Word List Entry", 
			null, 
			1, 
			true, 
			false,
			false,
			4,
			4,
			null, 
			null, 
			null,
			"What is the new 4 letter word?",
			true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String word = d.getObjectAsString();
		// A cancelled dialog (null) or a word of any other length is dropped without a message.
		if (word != null && word.length() == 4) {
			// Uppercasing happens before both the lookup and the insert, so "tree" is checked and
			// stored as "TREE".
			word = word.toUpperCase();
			LinkedList<String> cwl = SmokeUtils.getDB().couponWordListGet(word);
			// Only a lookup count of exactly one counts as a duplicate; any other count leads to
			// an insert.
			if (cwl.size() == 1) {
				JOptionPane.showMessageDialog(this, "Already exists in list!");
			} else {
				SmokeUtils.getDB().couponWordListInsert(word);
				// Clearing the filter makes the reload take the unfiltered path, which selects the
				// new word.
				txtFilter.setText("");
				loadCouponWordList(word);
			}
		}
	}

	protected void couponWordListRemove() {
		LinkedList<HBObject> hbos = tableCouponWordList.getSelectedObjects();
		// The prompt states how many rows are selected, for example "delete these 3 words?".
		int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete these " + hbos.size() + " words?", "Delete?", JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION) {
			if (hbos != null) {
				for (HBObject hbo: hbos) {
					HBObjectString word = (HBObjectString)hbo;
					// quotes doubled so the word stays a single SQL string literal
					SmokeUtils.getDB().executeUpdateOrDelete("delete from couponwordlist where word = '" + word.toString().replace("'", "''") + "'");
				}
				// The reload still applies the current filter text; with no filter, row 0 is
				// selected.
				loadCouponWordList(null);
			}
		}
	}

	//---*********************************************
	//---* CALLBACK METHODS
	//---*********************************************
	
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		//---Not used
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject) {
		//--- not used. 
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//---not used
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Remove is enabled only while the table reports a selected object.
		btnCouponWordListRemove.setEnabled(selectedObject != null);
	}

	@Override
	protected void close() {
		// Every close, including the Close button, reloads the rewards word list so that additions
		// and removals take effect, with a wait cursor during the reload.
		Utils.showMessageInformation("Reloading Rewards Program with updates!");
		Utils.setWaitCursor(this);
		RewardsProgramFactory.reloadWordList();
		Utils.setDefaultCursor(this);
		// The dialog is hidden with setVisible(false) rather than through the superclass close.
		setVisible(false);
	}

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// Only filter-field events reload the list; inputValid is not consulted.
		if (id == TXT_FILTER) {
			loadCouponWordList(null);
		}	
	}
}
