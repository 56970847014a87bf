/*
 * Shows a list of HBObject rows in a table under a title, with one button that closes the dialog;
 * with useForSelection the button reads Select and callers read getSelectedObject after it closes.
 * The constructor only builds the components, using the basic SalesByStation column layout, and
 * loads no rows. Rows appear when a caller invokes setTableData or one of its select-row variants,
 * which rebuild the table with the given column metadata, load the list passed to the constructor
 * and resize the dialog to fit. Of the table callbacks, only a double-click acts, closing the
 * dialog just as the button does.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.transaction.SalesByStation;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogShowHBObject extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 4708570438498141880L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	/**
	 * Kept from the constructor and reloaded on every setTableData call, so changes made to this
	 * list afterwards show on the next call.
	 */
	private LinkedList<HBObject> objects;
	private JScrollPane tablePanel = new JScrollPane();
	private HBLabel lblTitle = new HBLabel("TORO");
	private HBButton btnClose = new HBButton("Close");

	/**
	 * Shared by buildGUI and setTableData so the initial and the fitted layouts use the same title
	 * and button heights.
	 */
	int buttonHeight = 66;
	int titleHeight = 45;

	public DialogShowHBObject(final HBUser user, final String title, final LinkedList<HBObject> objects) {
		this(user, title, objects, false);
	}

	public DialogShowHBObject(final HBUser user, final String title, final LinkedList<HBObject> objects, final boolean useForSelection) {
		super(user);
		this.objects = objects;
		buildGUI(title);
		if (useForSelection) {
			btnClose.setText("Select");
		}
	}

	private void buildGUI(final String title) {
		setTitle(title);
		setBounds(1, 1, 415, 606);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		contentPanel.add(btnClose);

		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				DialogShowHBObject.this.close();
			}
		});

		contentPanel.add(tablePanel);

		final HBTableMetaData data = SalesByStation.getMetaData(user, this, SalesByStation.MDI_BASIC);
		table = new HBTable(data);
		tablePanel.setViewportView(table);

		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setText("<html>" + title + "</html>");
		lblTitle.setFontSize(30);
		lblTitle.setVerticalAlignment(SwingConstants.TOP);
		lblTitle.setBounds(22, 13, 365, titleHeight);
		tablePanel.setBounds(22, 56, 365, 422);
		btnClose.setBounds(22, 489, 365, buttonHeight);

		contentPanel.add(lblTitle);

	}

	private void load(final LinkedList<HBObject> objects) {
		// Clearing first keeps repeated setTableData calls from duplicating rows.
		table.clear();
		for (final HBObject hbo : objects) {
			table.addRow(hbo);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(final HBTable table, final ListSelectionEvent event, final HBObject selectedObject, final HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(final HBTable table, final MouseEvent mouseEvent, final HBObject selectedObject) {
		super.close();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(final HBTable table) {}

	public void setTableDataAndSelectLastRow(final HBTableMetaData metaData) {
		setTableData(metaData);
		table.selectLastRow();
	}

	public void setTableDataAndSelectFirstRow(final HBTableMetaData metaData) {
		setTableData(metaData);
		table.selectFirstRow();
	}

	public void setTableData(final HBTableMetaData data) {
		table.rebuild(data);
		load(objects);

		// Width follows the summed column widths, and the dialog adds 50 pixels to it.
		final int w = data.getColumnWidthsTotal();
		int h = 1000;

		final int otherGuiHeights = 75 + titleHeight + buttonHeight;
		final int objectCount = objects.size() + 1;
		// Each row is budgeted at one and a half table row heights, plus one extra row: 4 objects
		// at row height 20 give 5 × 30 = 150, and with the fixed 75 + 45 + 66 = 186 the estimate
		// is 336.
		final int objectsHeight = objectCount * (int) (table.getRowHeight() * 1.5);
		final int estimatedHeight = otherGuiHeights + objectsHeight;

		// Shrink the dialog to fit the rows, up to the maximum height.
		if (estimatedHeight < h) {
			h = estimatedHeight;
		}

		// Continuing the example, h is 336, so the table gets 336 − 186 + 2 = 152 pixels and the
		// button sits at y 219; once the estimate reaches 1000 the table stays at 816 and scrolls.
		final int tableHeight = (h - otherGuiHeights) + 2;
		final int buttonY = tableHeight + 67;

		setBounds(1, 1, w + 50, h);
		tablePanel.setBounds(22, 56, w, tableHeight);
		lblTitle.setBounds(22, 13, w, titleHeight);
		btnClose.setBounds(22, buttonY, w, buttonHeight);
	}

	/**
	 * Returns the table's current selection, which the select-first and select-last variants set.
	 */
	public HBObject getSelectedObject() {
		return table.getSelectedObject();
	}
}
