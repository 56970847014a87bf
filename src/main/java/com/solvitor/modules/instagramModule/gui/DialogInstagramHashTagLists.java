/*
 * Lets a user browse the stored Instagram hash tag lists, edit one list's name, active flag,
 * description and tags, and, in selection mode, pick one list for the caller. load() fills the
 * left table from SmokeUtils.getDB(), filtered by the "Active Only" box. Selecting a row calls
 * back into doSomethingWhenTableIsSelected, which fills the detail panel through load(HBObject)
 * and then calls updateButtons. Field edits are written at once by save(). Tag add, edit and
 * remove change the selected HashTagList, persist it with updateOrInsert, and reload its details.
 * select() stores the chosen list for getHashTagList, and close() clears it.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.modules.instagramModule.data.HashTagList;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so both tables report events back to this dialog; the firing table's
 * metadata index tells which table it was.
 */
public class DialogInstagramHashTagLists extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = -8057716199912908148L;

	/**
	 * Opens the dialog on its own in selection mode, using the user from
	 * SystemAccess.getSolvitorBAEUser().
	 */
	public static void main(String... strings) {
		new DialogInstagramHashTagLists((HBUser) SystemAccess.getSolvitorBAEUser(), true).setVisible(true);
	}

	/**
	 * Set only by select() and reset to null by close(), so null from getHashTagList means no list
	 * was chosen.
	 */
	private HashTagList						hashTagList			= null;
	private HBPanel							panelHashTagList	= new HBPanel("Hash Tag List Details");
	private HBLabel							lblHashTags			= new HBLabel("Hash Tags");
	private HBCheckBox						chckbxActiveOnly	= new HBCheckBox("Active Only");
	private HBTable							tableHashTagList;
	private HBButton						btnHashTagListRemove	= new HBButton("-");
	private HBButton						btnHashTagListAdd	= new HBButton("+");
	private HBTable							tableHashTags;
	private JTextField						txtHashTagListName	= new JTextField();
	private HBCheckBox						cbIsActive			= new HBCheckBox("");
	private JTextArea						txtDesciption		= new JTextArea();
	private HBButton						btnHashTagAdd		= new HBButton("+");
	private HBButton						btnHashTagEdit		= new HBButton("*");
	private HBButton						btnHashTagRemove	= new HBButton("-");
	private HBButton						btnSelect			= new HBButton("Select");

	/**
	 * Order matters: buildGUI creates both tables before load() fills one, and updateButtons runs
	 * last, when no row is selected yet, so the details panel starts hidden and the tag buttons
	 * start disabled.
	 */
	public DialogInstagramHashTagLists(HBUser user, boolean useForSelection) {
		super(user);
		buildGUI(useForSelection);
		load();
		updateButtons();
	}

	private void buildGUI(boolean useForSelection) {
		setTitle("Instagram Hash Tags");
		setBounds(1, 1, 1641, 983);
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DialogInstagramHashTagLists.this.close();
			}

		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// With no Select button the Close button spans the full width (1591); otherwise it stops
		// at 806, leaving room for Select at x=836.
		if (useForSelection)
			btnClose.setBounds(20, 862, 806, 67);
		else
			btnClose.setBounds(20, 862, 1591, 67);
		contentPane.add(btnClose);

		if (useForSelection) {
			btnSelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					select();
				}
			});
			btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
			btnSelect.setBounds(836, 862, 774, 67);
			contentPane.add(btnSelect);
		}

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 49, 648, 802);
		contentPane.add(scrollPane);

		// Passing this dialog as the callback routes the table's selection events to
		// doSomethingWhenTableIsSelected.
		HBTableMetaData data = HashTagList.getMetaData(user, this, HashTagList.MDI_BASIC);
		tableHashTagList = new HBTable(data);
		scrollPane.setViewportView(tableHashTagList);

		// Toggling the filter reloads every list from the database, which clears both tables and
		// hides the details panel.
		chckbxActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		chckbxActiveOnly.setBounds(20, 19, 225, 23);
		contentPane.add(chckbxActiveOnly);
		// This default is set before the constructor calls load(), so the first load shows only
		// active lists.
		chckbxActiveOnly.setSelected(true);
		panelHashTagList.setBounds(836, 49, 775, 802);
		contentPane.add(panelHashTagList);
		panelHashTagList.setLayout(null);

		HBLabel lblHashTagListName = new HBLabel("Hash Tag List Name");
		lblHashTagListName.setBounds(22, 35, 127, 35);
		panelHashTagList.add(lblHashTagListName);
		lblHashTagListName.setHorizontalAlignment(SwingConstants.RIGHT);

		// Every key release writes the name straight to the database through save(); the dialog
		// has no separate save step.
		txtHashTagListName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				save();
			}
		});
		txtHashTagListName.setBounds(159, 35, 511, 35);
		panelHashTagList.add(txtHashTagListName);
		txtHashTagListName.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtHashTagListName.setColumns(10);

		JScrollPane scrollPaneHashTags = new JScrollPane();
		scrollPaneHashTags.setBounds(159, 186, 511, 592);
		panelHashTagList.add(scrollPaneHashTags);

		// The tag table holds one HBObjectString per tag string, under the column header "Hash
		// Tag".
		tableHashTags = new HBTable(
				HBObjectString.getMetaData(user, this, HBObjectString.MDI_BASIC, "Hash Tag"));
		scrollPaneHashTags.setViewportView(tableHashTags);

		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(22, 70, 127, 35);
		panelHashTagList.add(lblActive);

		// Clicking the active box also saves the whole list at once.
		cbIsActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		cbIsActive.setSelected(true);
		cbIsActive.setBounds(157, 70, 225, 35);
		panelHashTagList.add(cbIsActive);

		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(22, 105, 127, 35);
		panelHashTagList.add(lblDescription);

		JScrollPane scrollPaneDescription = new JScrollPane();
		scrollPaneDescription.setBounds(159, 105, 511, 70);
		panelHashTagList.add(scrollPaneDescription);

		txtDesciption.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				save();
			}
		});
		scrollPaneDescription.setViewportView(txtDesciption);

		lblHashTags.setVerticalAlignment(SwingConstants.TOP);
		lblHashTags.setHorizontalAlignment(SwingConstants.RIGHT);
		lblHashTags.setBounds(22, 186, 127, 35);
		panelHashTagList.add(lblHashTags);

		btnHashTagAdd.setFontSize(45);
		btnHashTagAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hashTagAdd();
			}
		});
		btnHashTagAdd.setBounds(680, 186, 70, 70);
		panelHashTagList.add(btnHashTagAdd);

		btnHashTagEdit.setFontSize(45);
		btnHashTagEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hashTagEdit();
			}
		});
		btnHashTagEdit.setBounds(680, 267, 70, 70);
		panelHashTagList.add(btnHashTagEdit);

		btnHashTagRemove.setFontSize(45);
		btnHashTagRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hashTagRemove();
			}
		});
		btnHashTagRemove.setBounds(680, 348, 70, 70);
		panelHashTagList.add(btnHashTagRemove);

		// The list add and remove buttons sit between the list table and the details panel.
		btnHashTagListAdd.setFontSize(45);
		btnHashTagListAdd.setBounds(678, 49, 70, 70);
		contentPane.add(btnHashTagListAdd);

		btnHashTagListRemove.setFontSize(45);
		btnHashTagListRemove.setBounds(678, 130, 70, 70);
		contentPane.add(btnHashTagListRemove);

		btnHashTagListAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hashTagListAdd();
			}
		});
		btnHashTagListRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				hashTagListRemove();
			}
		});
	}

	/**
	 * Copies the three detail fields into the selected HashTagList and persists it with
	 * updateOrInsert. An empty name throws ExceptionSaveProblem before any setter runs, and the
	 * catch below shows it as a message. So clearing the last character of the name leaves both
	 * the object and the stored row unchanged, while the text field shows empty.
	 */
	protected void save() {
		try {
			HBObject hboList = tableHashTagList.getSelectedObject();
			if (hboList != null) {
				HashTagList htl = (HashTagList) hboList;
				String name = txtHashTagListName.getText();
				if (name.length() == 0)
					throw new ExceptionSaveProblem("Must have a name for the list.");
				String desc = txtDesciption.getText();
				boolean active = cbIsActive.isSelected();
				htl.setName(name);
				htl.setDescription(desc);
				htl.setActive(active);
				htl.updateOrInsert(SmokeUtils.getDB());
			} else {
				JOptionPane.showMessageDialog(this, "Select a hash tag list.");
			}
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	@Override
	protected void close() {
		hashTagList = null;
		super.close();
	}

	/**
	 * Hides the dialog instead of closing it, so hashTagList keeps the choice for the caller to
	 * read through getHashTagList.
	 */
	private void select() {
		HBObject hbo = tableHashTagList.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Select a list.");
		} else {
			hashTagList = (HashTagList) hbo;
			setVisible(false);
		}
	}

	/**
	 * Hides the details panel and empties both tables before refilling the list table. It does not
	 * call updateButtons itself.
	 */
	private void load() {
		panelHashTagList.setVisible(false);
		Utils.setWaitCursor(this);
		tableHashTagList.clear();
		tableHashTags.clear();
		LinkedList<HashTagList> hashTagLists = SmokeUtils.getDB()
				.instagramHashTagListGet(chckbxActiveOnly.isSelected());
		for (HashTagList htl : hashTagLists)
			tableHashTagList.addRow(htl);
		Utils.setDefaultCursor(this);
	}

	protected void hashTagListRemove() {
		JOptionPane.showMessageDialog(this,
				"Feauture not available yet. Try making the list inactive.");
	}

	/**
	 * Cancelling the prompt returns null and does nothing. A new list starts active, with empty
	 * description fields. It is saved, appended to the table, and selected as the last row so it
	 * can be edited at once.
	 */
	protected void hashTagListAdd() {
		String input = JOptionPane.showInputDialog("What is the name for this list?");
		if (input != null) {
			HashTagList htl = new HashTagList(null, input, "", "", true);
			htl.updateOrInsert(SmokeUtils.getDB());
			tableHashTagList.addRow(htl);
			Utils.selectLastRow(tableHashTagList);
		}
	}

	/**
	 * The row index is captured first because load(htl) clears the tag table. Every selected tag
	 * is removed by its string, the list is saved and reloaded, and the same index is selected
	 * again. For example, with rows 0 to 4 and row 2 removed, the tag that was at row 3 now sits
	 * at index 2 and is selected.
	 */
	protected void hashTagRemove() {
		int				row		= tableHashTags.getSelectedRow();
		HBObject		hboList	= tableHashTagList.getSelectedObject();
		if (hboList != null) {
			LinkedList<HBObject> objects = tableHashTags.getSelectedObjects();
			if (objects != null) {
				int answer = JOptionPane.showConfirmDialog(this,
						"Are you sure you want to remove " + objects.size() + " hashtags?",
						"Remove hash tags from list?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (answer == JOptionPane.YES_OPTION) {
					HashTagList htl = (HashTagList) hboList;
					for (HBObject hbo : objects) {
						HBObjectString hashTag = (HBObjectString) hbo;
						htl.removeHashTag(hashTag.toString());
					}
					htl.updateOrInsert(SmokeUtils.getDB());
					load(htl);
					Utils.selectRow(tableHashTags, row);
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Select a hash tag list.");
		}
	}

	/**
	 * Strips every '#' from the current tag for the prompt's default text, and from the answer,
	 * then stores the answer with one leading '#'. For example, editing "#sunset" shows "sunset",
	 * and typing "#golden#hour" stores "#goldenhour". An answer that is empty after stripping
	 * changes nothing.
	 */
	protected void hashTagEdit() {
		HBObject hboList = tableHashTagList.getSelectedObject();
		if (hboList != null) {
			HBObject hboHT = tableHashTags.getSelectedObject();
			if (hboHT != null) {
				HBObjectString selectedHashTag = (HBObjectString) hboHT;
				String defaultInput = selectedHashTag.toString().replaceAll("#", "");
				String input = JOptionPane.showInputDialog(
						"What is the new hash tag? Note: Do not add the '#' symbol",
						defaultInput);
				if (input != null) {
					input = input.replaceAll("#", "");
					if (input.length() > 0) {
						HashTagList htl = (HashTagList) hboList;
						htl.updateHashTag(selectedHashTag.toString(), "#" + input);
						htl.updateOrInsert(SmokeUtils.getDB());
						load(htl);
						Utils.selectLastRow(tableHashTags);
					}
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, "Select a hash tag list.");
		}
	}

	/**
	 * The cap of 30 is checked against the rows in the tag table, which holds the selected list's
	 * tags, before any prompt appears. With no list selected the table is empty, so the check
	 * passes and the "Select a hash tag list" message shows instead. Input is stripped of '#' as
	 * in hashTagEdit. When addHashTag returns false, the duplicate message shows and nothing is
	 * saved.
	 */
	protected void hashTagAdd() {
		if (tableHashTags.getRowCount() >= 30) {
			JOptionPane.showMessageDialog(this, "Only 30 hash tags allowed per list.");
		} else {
			HBObject hbo = tableHashTagList.getSelectedObject();
			if (hbo != null) {
				String input = JOptionPane
						.showInputDialog("What is the hash tag? Note: Do not add the '#' symbol");
				if (input != null) {
					input = input.replaceAll("#", "");
					if (input.length() > 0) {
						HashTagList htl = (HashTagList) hbo;
						boolean success = htl.addHashTag("#" + input);
						if (success) {
							htl.updateOrInsert(SmokeUtils.getDB());
							load(htl);
							Utils.selectLastRow(tableHashTags);
						} else {
							JOptionPane.showMessageDialog(this,
									"This hash tag is already in the list.");
						}
					}
				}
			} else {
				JOptionPane.showMessageDialog(this, "Select a hash tag list.");
			}
		}
	}

	/**
	 * Enabled states come only from the current selection in each table. The details panel is
	 * visible only while a list is selected. btnSelect is set even when it was never added to the
	 * dialog.
	 */
	private void updateButtons() {
		boolean listSelected = tableHashTagList.getSelectedObject() != null;
		boolean hashTagSelected = tableHashTags.getSelectedObject() != null;
		btnHashTagListRemove.setEnabled(listSelected);
		panelHashTagList.setVisible(listSelected);
		btnHashTagAdd.setEnabled(listSelected);
		btnHashTagEdit.setEnabled(hashTagSelected);
		btnHashTagRemove.setEnabled(hashTagSelected);
		btnSelect.setEnabled(listSelected);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event,
			HBObject selectedObject, HBObject selectedCellObject) {
		// A selection in the list table reloads the details panel. A selection in the tag table
		// only reaches updateButtons below.
		if (table.getMetaDataIndex() == HashTagList.MDI_BASIC) {
			load(selectedObject);
		} else if (table.getMetaDataIndex() == HBObjectString.MDI_BASIC) {
		}
		updateButtons();
	}

	/**
	 * Resets the fields to defaults first, so a null selection leaves an empty form with the
	 * active box ticked. setText fires no key events, so filling the name and description does not
	 * call save().
	 */
	private void load(HBObject selectedObject) {
		tableHashTags.clear();
		txtHashTagListName.setText("");
		txtDesciption.setText("");
		cbIsActive.setSelected(true);
		if (selectedObject != null) {
			HashTagList htl = (HashTagList) selectedObject;
			txtHashTagListName.setText(htl.getName());
			txtDesciption.setText(htl.getDescription());
			cbIsActive.setSelected(htl.isActive());
			for (String ht : htl.getHashTagList()) {
				HBObjectString hashTagObject = new HBObjectString(ht);
				tableHashTags.addRow(hashTagObject);
			}
		}
		// The count is taken after filling the table, for example "12 Hash Tags<br>[MAXIMUM=30]".
		lblHashTags.setText(null, tableHashTags.getRowCount() + " Hash Tags<br>[MAXIMUM=30]");
	}

	/**
	 * Click and drag events are not used by this dialog, but the interface requires these
	 * handlers.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Returns the list chosen with Select, or null if none was chosen or the dialog was closed.
	 */
	public HashTagList getHashTagList() {
		return hashTagList;
	}

}
