/*
 * Lets the user pick one Factory or, when multi-select is on, several, from a filterable table
 * that leaves out any ids the caller lists. Each key release in the filter box reloads the table
 * from the database. With a non-empty filter, matching rows are preselected so OK can take them at
 * once. OK copies the selected rows into objectsSelected and only hides the dialog, while Cancel
 * goes through close, which sets the list to null. Callers therefore read getSelectedObjects or
 * getSelectedObject after the dialog closes and treat null as nothing chosen.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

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
import com.solvitor.smoke.pos.data.item.Factory;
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

public class DialogFactorySelector extends SMoKEDialogWithEscape
		implements CallbackHBTable {

	private static final long serialVersionUID = 3146035116353804168L;

	/**
	 * Null until ok succeeds, and set back to null by close.
	 */
	private LinkedList<Factory> objectsSelected = null;
	private boolean allowMultiSelect = false;
	/**
	 * The empty set is replaced by the constructor argument, which may be null; null means no
	 * factory is left off.
	 */
	private HashSet<Integer> idsToLeaveOffList =
		new HashSet<Integer>();

	private JTextField txtFilter;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnOk;
	private HBTable table;
	/**
	 * Visible only in multi-select mode; the constructor sets its visibility together with the
	 * table's selection mode.
	 */
	private HBLabel lblHint =
		new HBLabel(true, "Multiple selection allowed. " + "Hint: Click and drag or hold CTRL.");

	public DialogFactorySelector(HBUser user) {
		// Single selection with no ids left off.
		this(user, false, null);
	}

	public DialogFactorySelector(HBUser user, boolean allowMultiSelect) {
		this(user, allowMultiSelect, null);
	}

	public DialogFactorySelector(HBUser user, boolean allowMultiSelect,
			HashSet<Integer> idsToLeaveOffList) {
		super(user);
		this.allowMultiSelect = allowMultiSelect;
		this.idsToLeaveOffList = idsToLeaveOffList;
		setTitle("Select a Factory");
		setBounds(100, 100, 769, 775);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnOk = new HBButton("OK");
		btnOk.setBounds(388, 650, 349, 64);
		btnOk.setFont(HBLNFSettings.FONT_BUTTONS);
		contentPanel.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		btnOk.setActionCommand("OK");
		btnOk.setEnabled(false);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(29, 137, 708, 502);
		contentPanel.add(scrollPane);

		HBLabel lblTitle = new HBLabel(getTitle());
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(30);
		lblTitle.setBounds(29, 11, 708, 51);
		contentPanel.add(lblTitle);

		HBTableMetaData data =
			Factory.getTableMetaData(user, this, Factory.MDI_BASIC);
		data.setVerticalScrollBarMedium();
		data.setFontSize(22);
		// The selection mode has to be set on the metadata before the HBTable is built from it.
		if (allowMultiSelect) {
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			lblHint.setVisible(true);
		} else {
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lblHint.setVisible(false);
		}
		table = new HBTable(data);
		scrollPane.setViewportView(table);

		final HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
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
		// Every key release runs load, so each keystroke queries the database again with the
		// current filter text.
		txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				load();
			}
		});
		txtFilter.setBounds(68, 90, 278, 36);
		contentPanel.add(txtFilter);
		txtFilter.setColumns(10);

		final HBLabel lblFilter = new HBLabel("Filter");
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
			@Override
			public void actionPerformed(ActionEvent arg0) {
				clearSearch();
			}
		});
		btnClearSearch.setBounds(356, 90, 106, 36);
		contentPanel.add(btnClearSearch);

		HBButton button = new HBButton("Add New Tag");
		button.setFontSize(20);
		button.setBorderWidth(2);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tagNew();
			}
		});
		button.setBounds(559, 90, 178, 36);
		contentPanel.add(button);

		// The first load runs with an empty filter, so no row is preselected and OK stays
		// disabled.
		load();

	}

	protected void tagNew() {
	}

	protected void clearSearch() {
		txtFilter.setText("");
		load();
	}

	/**
	 * Refills the table from the database using the filter text, leaves out the listed ids and
	 * preselects rows when a filter is set.
	 */
	protected void load() {
		// The filter is upper-cased and trimmed, so "  ab " becomes "AB"; a blank filter becomes
		// null and is passed to factoryGetAll that way.
		String filter = txtFilter.getText().toUpperCase().trim();
		if (filter.length() == 0) {
			filter = null;
		}
		table.clear();
		LinkedHashMap<Integer, Factory> data = SmokeUtils.getDB().factoryGetAll(filter);
		for (Factory o : data.values()) {
			boolean add = true;
			// Ids are left out here rather than in the query, so the database still returns those
			// factories but they never reach the table.
			if (null != idsToLeaveOffList && idsToLeaveOffList.contains(o.getId())) {
				add = false;
			}
			if (add) {
				table.addRow(o);
			}
		}
		// With a filter, multi-select mode selects every row shown. Single mode selects the only
		// row when exactly one matches and the first row otherwise, so with three matches only the
		// first is selected.
		if (null != filter) {
			if (allowMultiSelect) {
				Utils.selectAllRows(table);
			} else {
				if (table.getRowCount() == 1) {
					Utils.selectAllRows(table);
				} else {
					Utils.selectFirstRow(table);
				}
			}
		}
	}

	@Override
	protected void close() {
		objectsSelected = null;
		super.close();
	}

	/**
	 * Returns null after a cancel, or when ok never succeeded.
	 */
	public List<Factory> getSelectedObjects() {
		return objectsSelected;
	}

	/**
	 * Gives the first selected factory, which is the only one in single-select mode, or null when
	 * nothing was chosen.
	 */
	public Factory getSelectedObject() {
		Factory objectSelected = null;
		if (null != objectsSelected && objectsSelected.size() > 0) {
			objectSelected = objectsSelected.get(0);
		}
		return objectSelected;
	}

	protected void ok() {
		// Each selected row is cast to Factory, which holds because load adds only Factory objects
		// to this table.
		LinkedList<HBObject> hbos = table.getSelectedObjects();
		if (null != hbos && hbos.size() > 0) {
			objectsSelected = new LinkedList<Factory>();
			for (HBObject hbo : hbos) {
				Factory o = (Factory) hbo;
				objectsSelected.add(o);
			}
			// Hides the dialog instead of calling close, so objectsSelected is still there for the
			// caller.
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// OK is usable only while some row is selected; a cleared selection disables it again.
		btnOk.setEnabled(null != selectedObject);
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click confirms straight away; with nothing selected, ok shows the must-select
		// message instead.
		ok();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
