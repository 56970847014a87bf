/*
 * Read-only viewer that lists the items of one product type in a table of brand and item names.
 * For a non-null user the constructor creates the table, runs a first load and makes the Load
 * button the default button, so Enter reloads. Each load clears the table, fills it through a
 * TaskLoadItems run inside a progress dialog, then shows the row count and the type's name in the
 * header label.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadItems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogProductTypeItems extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted {

	private static final long serialVersionUID = 9083640557628923733L;

	/**
	 * Opens the viewer on its own for a fixed system user and a fixed product type constant.
	 */
	public static void main(final String... args) {
		DialogProductTypeItems d = new DialogProductTypeItems(SystemAccess.getKosta(), ProductType.getProductTypeFromId(Constants.PRODUCT_TYPE_ID_CIGARX));
		d.setVisible(true);
	}

	/**
	 * Type whose items are loaded and whose name is shown in the result label.
	 */
	private ProductType productType = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableItems;
	private HBLabel lblResults = new HBLabel("0 Items Loaded");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnSearch = new HBButton("Load");
	private JScrollPane scrollPane = new JScrollPane();

	public DialogProductTypeItems(final HBUser user, final ProductType productType) {
		super(user);

		this.productType = productType;

		buildGUI();
		// Without a user only the layout exists: no table is created, nothing is loaded and no
		// default button is set.
		if (null != user) {
			tableItems = new HBTable(HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME));
			scrollPane.setViewportView(tableItems);

			setupGUI();
			load();
			getRootPane().setDefaultButton(btnSearch);
		}
	}

	private void setupGUI() {
	}

	private void buildGUI() {
		setTitle("Items for Product Type Viewer");
		setBounds(1, 1, 1920, 1000);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose.setBounds(1647, 877, 235, 61);
		contentPanel.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				close();
			}
		});

		scrollPane.setBounds(21, 86, 1616, 852);
		contentPanel.add(scrollPane);

		lblResults.setHorizontalAlignment(SwingConstants.LEFT);
		lblResults.setFontSize(40);
		lblResults.setBounds(21, 26, 1182, 49);
		contentPanel.add(lblResults);

		btnSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				load();
			}
		});
		btnSearch.setBounds(1213, 26, 424, 49);
		contentPanel.add(btnSearch);

	}

	protected void load() {
		// Shorthand used by the constructor and by the Load button.
		load(null);
	}

	/**
	 * Holds the most recent load task; each load replaces it.
	 */
	private TaskLoadItems task = null;

	protected void load(final HashSet<Integer> idsToLoad) {
		// Clearing first stops rows from an earlier load from mixing with the new ones.
		tableItems.clear();
		try {
			task = new TaskLoadItems(tableItems, productType);
			final DialogProgressBar d = new DialogProgressBar(user, task, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			// Runs once the progress dialog's setVisible call returns and uses the rows now in the
			// table; e.g. 42 rows for a type named X give "42 Items Loaded for 'X' Product Type".
			lblResults.setText(tableItems.getRowCount() + " Items Loaded for '" + productType.getName() + "' Product Type");
		} catch (Exception ex) {
			// Any failure while building or running the task shows an error dialog, and the label
			// keeps its earlier text.
			Utils.showMessageError(ex);
		}
	}

	/**
	 * Required by the table, text field and item callbacks; the viewer takes no action on any of
	 * them.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {
	}

	@Override
	public void valueUpdated(final int id, final Object newValue, final boolean inputValid) {
	}

	@Override
	public void itemAdjusted(final HBItem item, final HBObject selectedObject) {
	}
}
