/*
 * Lists the cached tags of one type, lets the user filter and pick one or several, and returns the
 * picks through getTags or getTag. The list comes from the SMoKEMetaData cache, minus any ids in
 * tagsToLeaveOffList. The add, edit and remove buttons open DialogTagEditor or delete a tag, and
 * then update both the table row and that cache. Selecting rows enables the OK, edit and remove
 * buttons, and a double-click acts like OK. The constructor builds the widgets before load() fills
 * the table, because load reads txtFilter and tableTag.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogTagSelector extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -6952242654125361229L;
	/**
	 * Stays null until ok() fills it with the selected tags, and is set back to null by close(). A
	 * null value tells the caller the user cancelled.
	 */
	private LinkedList<Tag> tags = null;
	private int tagType = 0;
	private boolean allowMultiSelect = false;
	/**
	 * Keyed by tag id. Any tag whose id is a key here is left out of the list. The constructor may
	 * replace this map with null, and load() checks for that.
	 */
	private LinkedHashMap<Integer, TagLink> tagsToLeaveOffList = new LinkedHashMap<Integer, TagLink>();
	
	private JTextField txtFilter;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnOk;
	private HBTable tableTag;

	private HBLabel lblHint = new HBLabel(true, "Multiple selection allowed. Hint: Click and drag or hold CTRL.");
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	
	public DialogTagSelector(HBUser user, int tagType) {
		this(user, false, tagType, null);
	}

	public DialogTagSelector(HBUser user, boolean allowMultiSelect, int tagType) {
		this(user, allowMultiSelect, tagType, null);
	}

	public DialogTagSelector(HBUser user, boolean allowMultiSelect, int tagType, LinkedHashMap<Integer,TagLink> tagsToLeaveOffList) {
		super(user);
		this.allowMultiSelect = allowMultiSelect;
		this.tagType = tagType;
		this.tagsToLeaveOffList = tagsToLeaveOffList;
		buildGUI();
		setupGUI();
		load();
	}
	
	private void setupGUI() {
		btnEdit.setEnabled(false);
		btnRemove.setEnabled(false);
	}

	private void buildGUI() {
		setTitle("Select a Tag");
		setBounds(100, 100, 789, 777);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnOk = new HBButton("OK");
		btnOk.setBounds(388, 650, 365, 64);
		btnOk.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnOk.setActionCommand("OK");
		btnOk.setEnabled(false);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 646, 502);
		contentPanel.add(scrollPane);

		HBLabel lblTitle = new HBLabel(Tag.TAG_TYPES[tagType]);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(29, 11, 708, 51);
		contentPanel.add(lblTitle);

		// The selection mode chosen here is the only thing that controls single versus multiple
		// picking. The hint label is shown only in multi-select mode.
		HBTableMetaData data = Tag.getMetaData(this.user, this, Tag.MDI_BASIC);
		data.setVerticalScrollBarMedium();
		data.setFontSize(22);
		if (allowMultiSelect) {
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			lblHint.setVisible(true);
		}
		else {
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lblHint.setVisible(false);
		}
		tableTag = new HBTable(data);
		scrollPane.setViewportView(tableTag);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 35));
		btnCancel.setActionCommand("OK");
		btnCancel.setBounds(29, 650, 349, 64);
		contentPanel.add(btnCancel);

		Utils.setDefaultButton(btnOk);
		
		txtFilter = new JTextField();
		txtFilter.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Rebuilds the list on every key release, so the filter is applied as the user
				// types.
				load();
			}
		});
		txtFilter.setBounds(68, 90, 278, 36);
		
		contentPanel.add(txtFilter);
		txtFilter.setColumns(10);
		
		HBLabel lblFilter = new HBLabel("Filter");
		lblFilter.setBounds(29, 90, 36, 20);
		contentPanel.add(lblFilter);
		
		lblHint.setHorizontalAlignment(SwingConstants.CENTER);
		lblHint.setBounds(29, 53, 708, 36);
		lblHint.setFontColorToYellow();
		contentPanel.add(lblHint);	
		
		HBButton btnClearSearch = new HBButton("Clear");
		btnClearSearch.setFontSize(20);
		btnClearSearch.setBorderWidth(2);
		btnClearSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearSearch();
			}
		});
		btnClearSearch.setBounds(356, 90, 106, 36);
		contentPanel.add(btnClearSearch);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBorderWidth(2);
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagAdd();
			}
		});
		btnAdd.setBounds(685, 137, 68, 68);
		contentPanel.add(btnAdd);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagEdit();
			}
		});
		
		btnEdit.setFontSize(35);
		btnEdit.setBorderWidth(2);
		btnEdit.setBounds(685, 216, 68, 68);
		contentPanel.add(btnEdit);
		
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagRemove();
			}
		});
		btnRemove.setFontSize(35);
		btnRemove.setBorderWidth(2);
		btnRemove.setBounds(685, 295, 68, 68);
		contentPanel.add(btnRemove);
	}

	/**
	 * Asks for confirmation, then removes the selected tag from the metadata cache, deletes it
	 * from the database, and drops its row. The confirmation text also mentions the link count
	 * when tagGetIds returns a non-empty set for the tag's id.
	 */
	protected void tagRemove() {
		HBObject hbo = tableTag.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		else {
			Tag tag = (Tag)hbo;
			HashSet<Integer> tags = SmokeUtils.getDB().tagGetIds(tag.getId());
			String s = "<html>";
			if (tags.size() > 0)
				s += "There are " + tags.size() + " objects linked to this tag." +
					 "<br><br>" + 
					 "Deleting this tag will also delete all links." + 
					 "<br><br>";
			s += "Are you sure you want to remove this tag?";
			int fb = JOptionPane.showConfirmDialog(this, s, "Delete?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				SMoKEMetaData.removeTag(tag);
				tag.delete(SmokeUtils.getDB());
				tableTag.removeSelectedRow();
			}
		}
	}

	protected void tagEdit() {
		HBObject hbo = tableTag.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		else {
			Tag tag = (Tag)hbo;
			DialogTagEditor d = new DialogTagEditor(user, tag);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null here means the editor went through close(), for example by Cancel. Otherwise
			// the same Tag was saved, so the row and the cache are refreshed.
			Tag tagUpdated = d.getTag();
			if (tagUpdated != null) {
				tableTag.updateSelectedRow(tagUpdated);
				SMoKEMetaData.addTag(tagUpdated);
			}
		}
	}

	protected void tagAdd() {
		// All fields are null apart from the type and the false flag. The null id makes the editor
		// show its type combo and treat the tag as not yet stored.
		Tag tag = new Tag(null, null, null, tagType, false);
		DialogTagEditor d = new DialogTagEditor(user, tag);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Tag tagUpdated = d.getTag();
		if (tagUpdated != null) {
			// A saved new tag goes to the top of the table rather than being sorted in.
			tableTag.insertRow(0, tagUpdated);
			SMoKEMetaData.addTag(tagUpdated);
		}
	}

	protected void clearSearch() {
		txtFilter.setText("");
		load();
	}

	/**
	 * Refills the table from the cache, keeping tags that are not in tagsToLeaveOffList and that
	 * contain the filter, ignoring case. For example, the filter " cab" becomes "CAB", which
	 * matches the tag "Cabin" through "CABIN". A blank filter becomes null and keeps every tag.
	 * When a filter is active, multi-select mode selects every match. Single-select mode selects
	 * the only row when there is one, and the first row otherwise.
	 */
	protected void load() {
		String filter = txtFilter.getText().toUpperCase().trim();
		if (filter.length() == 0)
			filter = null;

		tableTag.clear();
		for (Tag tag : SMoKEMetaData.getTags(tagType)) {
			boolean add = true;
			if (tagsToLeaveOffList != null && tagsToLeaveOffList.containsKey(tag.getId()))
				add = false;
			if (filter != null && add) {
				if (!tag.getTag().toUpperCase().contains(filter))
					add = false;
			}
			if (add)
				tableTag.addRow(tag);
		}

		if (filter != null) {
			if (allowMultiSelect)
				Utils.selectAllRows(tableTag);
			else {
				if (tableTag.getRowCount() == 1)
					Utils.selectAllRows(tableTag);
				else
					Utils.selectFirstRow(tableTag);
			}
		}
	}

	protected void close() {
		this.tags = null;
		super.close();
	}

	public List<Tag> getTags() {
		return tags;
	}
	
	/**
	 * Returns the first selected tag in single-pick use, or null when nothing was confirmed.
	 */
	public Tag getTag() {
		Tag tag = null;
		if (this.tags != null && this.tags.size() > 0)
			tag = this.tags.get(0);
		return tag;
	}

	/**
	 * The <code>OK</code> button was selected, so get data and close the
	 * dialog.
	 */
	protected void ok() {
		// Only a non-empty selection is accepted. The dialog is then hidden rather than closed, so
		// tags keeps the picks for the caller.
		LinkedList<HBObject> hbos = tableTag.getSelectedObjects();
		if (null != hbos && hbos.size() > 0) {
			tags = new LinkedList<Tag>();
			for (HBObject hbo : hbos) {
				Tag tag = (Tag)hbo;
				tags.add(tag);
			}
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a tag.");
		}
	}

	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo) {
	}

	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbo) {
		ok();
	}

	/**
	 * The OK, edit and remove buttons follow whether a row is selected, and setupGUI starts edit
	 * and remove disabled.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject hbo, HBObject selectedCellObject) {
		btnOk.setEnabled(hbo != null);
		btnEdit.setEnabled(hbo != null);
		btnRemove.setEnabled(hbo != null);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {		
	}
}
