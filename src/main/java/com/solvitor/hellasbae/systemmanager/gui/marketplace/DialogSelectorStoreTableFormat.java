/*
 * Lists stores in a table and returns the highlighted one. The user narrows the list with search
 * text, an active-only checkbox and an all/open/closed radio group. Each filter change (a released
 * key in the search field, a checkbox click or a radio click) goes through searchWithString into
 * search. search queries the database again, refills the table, rewrites the heading label with
 * the row count and active filters, and selects the first row. Select stores the highlighted row
 * and hides the dialog, while Cancel or close sets the result to null; double clicks do nothing
 * here.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogSelectorStoreTableFormat extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 7253727140743832571L;

	private Store store = null;

	private HBPanel contentPane;
	private HBButton btnSelect = new HBButton("Select");
	private final JScrollPane scrollPane = new JScrollPane();
	private HBTable table;
	private JTextField textField;
	private HBLabel label = new HBLabel("Store:");
	private HBCheckBox cbActiveOnly = new HBCheckBox("Active Only");
	private HBRadioButton rdAll = new HBRadioButton("All");
	private HBRadioButton rdOpen = new HBRadioButton("Open");
	private HBRadioButton rdClosed = new HBRadioButton("Closed");
	private HBButtonGroupForRadioButton group = new HBButtonGroupForRadioButton();

	public DialogSelectorStoreTableFormat(HBUser user)
	{
		super(user);

		// buildGUI creates table, label and textField, so it must run before setupGUI and before
		// the first search(null), which loads stores with no search text.
		buildGUI();

		setupGUI();

		search(null);

		Utils.highlightContentsWhenGainingFocusListener(textField);

		Utils.setFocusForWindowOnOpen(this, textField);

		Utils.requestFocus(textField);
	}

	private void setupGUI()
	{
		// These ids are what search passes as its open/closed filter: null for All, 0 for Open and
		// 1 for Closed.
		rdAll.setId(null);
		rdOpen.setId(0);
		rdClosed.setId(1);

		group.add(rdAll);
		group.add(rdOpen);
		group.add(rdClosed);
		// All is preselected, so the first search applies no open/closed filter.
		group.setSelectedButton(rdAll);

		group.addActionListenerToAll(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				searchWithString();
			}
		});

		Utils.setDefaultButton(btnSelect);
	}

	/**
	 * searchText is null when there is nothing to match; searchWithString passes trimmed text or
	 * null, never an empty string.
	 */
	private void search(String searchText)
	{
		table.clear();

		Integer openOrClosed = group.getSelectedButtonId();

		// The active-only filter is passed as isSelectedNullIfNotSelected reports the checkbox
		// state. Rows are added in the iteration order of the returned map.
		for (Store s : SmokeUtils.getDatabaseGlobal().storeGetAll(cbActiveOnly.isSelectedNullIfNotSelected(), searchText, openOrClosed).values())
		{
			table.addRow(s);
		}

		// Example: 12 rows, search text main and Open chosen give the label "12 Stores [SEARCH
		// TEXT: main] [OPEN ONLY]".
		String x = table.getRowCount() + " Stores";

		if (searchText != null)
		{
			x += " [SEARCH TEXT: " + searchText + "]";
		}

		// All yields null and skips this block, and any id other than 0 or 1 adds no tag.
		if (openOrClosed != null)
		{
			if (openOrClosed == 0)
			{
				x += " [OPEN ONLY]";
			} else if (openOrClosed == 1)
			{
				x += " [CLOSED ONLY]";
			}
		}

		label.setText(x);

		// Selecting the first row lets Select act on the top result without a click; with no rows
		// there is nothing to select.
		table.selectFirstRow();
	}

	private void buildGUI()
	{
		setTitle("Store Selector");

		setBounds(0, 0, 1206, 817);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(631, 717, 266, 50);
		contentPane.add(btnCancel);

		btnCancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		btnSelect.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				select();
			}
		});
		btnSelect.setBounds(907, 717, 266, 50);
		contentPane.add(btnSelect);

		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setFontSize(18);
		label.setBounds(20, 22, 676, 30);
		contentPane.add(label);

		scrollPane.setBounds(20, 63, 1153, 643);
		contentPane.add(scrollPane);

		table = new HBTable(Store.getMetaData(user, this, Store.MDI_BASIC_STORE_DETAILS_ONLY));
		scrollPane.setViewportView(table);

		textField = new JTextField();
		// Any released key, including arrows or Shift, triggers a full new query.
		textField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				searchWithString();
			}
		});
		textField.setBounds(969, 22, 204, 30);
		contentPane.add(textField);
		textField.setColumns(10);

		HBLabel searchLabel = new HBLabel("Search");
		searchLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		searchLabel.setFontSize(18);
		searchLabel.setBounds(907, 22, 52, 30);
		contentPane.add(searchLabel);

		// Active Only starts ticked, and since this runs before the constructor's first search,
		// the initial list is already filtered to active stores.
		cbActiveOnly.setSelected(true);
		cbActiveOnly.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				searchWithString();
			}
		});
		cbActiveOnly.setBounds(702, 10, 103, 16);
		contentPane.add(cbActiveOnly);

		rdOpen.setBounds(807, 25, 70, 16);
		contentPane.add(rdOpen);

		rdClosed.setBounds(807, 40, 70, 16);
		contentPane.add(rdClosed);

		rdAll.setBounds(807, 10, 70, 16);
		contentPane.add(rdAll);
	}

	/**
	 * Trims the field and turns an empty result into null, so whitespace-only input searches as if
	 * nothing were typed.
	 */
	protected void searchWithString()
	{
		String s = textField.getText().trim();

		if (s.length() == 0)
		{
			s = null;
		}

		search(s);
	}

	@Override
	protected void close()
	{
		// Reset so that a cancel reports no store even after an earlier Select.
		store = null;

		super.close();
	}

	protected void select()
	{
		HBObject hbo = table.getSelectedObject();

		// With no row highlighted, for example after a search that matched nothing, Select returns
		// null just as Cancel does.
		if (hbo == null)
		{
			store = null;
		} else
		{
			store = (Store) hbo;
		}

		this.setVisible(false);
	}

	public Store getStore()
	{
		return store;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	/**
	 * Double clicks are ignored here; a row is chosen only through select.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}
}
