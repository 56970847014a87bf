/*
 * Lists the items one strength/retail grouping holds in an analytic selling build task handed in
 * by the caller. Each radio group carries power-of-two ids, and the sum of the two selected ids is
 * the key passed to the task. Any radio change reloads the table and the item count. When a
 * selling mode is available, the strength labels are rewritten from its thresholds. Editing an
 * item's details copies its new strength into the visible row.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvanced;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAnalyticSellingAssistantGroupingViewer extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTableItemAdjusted {
	private static final long serialVersionUID = 6375560275663629269L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	/**
	 * load dereferences this without a check, so it must be non-null whenever a user is given.
	 */
	private TaskBuildAnalyticSellingAdvanced task = null;
	private HBLabel lblTitle = new HBLabel("Analytic Selling Assistant Groupings");
	private HBRadioButton rdStrengthMild = new HBRadioButton("Mild & Mild/Medium (Also those with UNKNOWN)");
	private HBRadioButton rdStrengthMedium = new HBRadioButton("Medium & Medium/Full");
	private HBRadioButton rdStrengthFull = new HBRadioButton("Full");
	private HBRadioButton rdRetailLow = new HBRadioButton("Low Retail");
	private HBRadioButton rdRetailMid = new HBRadioButton("Medium Retail");
	private HBRadioButton rdRetailHigh = new HBRadioButton("High Retail");
	private HBButtonGroupForRadioButton groupStrength = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton groupRetail = new HBButtonGroupForRadioButton();
	private HBLabel lblTableCount = new HBLabel("0 Items");

	/**
	 * Create the dialog.
	 */
	public DialogAnalyticSellingAssistantGroupingViewer(HBUser user, TaskBuildAnalyticSellingAdvanced task) {
		super(user);
		this.task = task;
		// buildGUI must come first because load fills the table it creates. setupGUI must run
		// before load because it picks the default buttons whose ids form the key.
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
		}
	}

	private void setupGUI() {
		// Strength and retail ids are bit flags; their sum selects a grouping.
		rdStrengthMild.setId(16);
		rdStrengthMedium.setId(32);
		rdStrengthFull.setId(64);
		rdRetailLow.setId(2);
		rdRetailMid.setId(4);
		rdRetailHigh.setId(8);

		groupStrength.add(rdStrengthMild);
		groupStrength.add(rdStrengthMedium);
		groupStrength.add(rdStrengthFull);
		groupRetail.add(rdRetailLow);
		groupRetail.add(rdRetailMid);
		groupRetail.add(rdRetailHigh);

		// The defaults give the key 16 + 2 = 18. Because each id is a distinct bit, every pair has
		// its own sum; for example Medium with High gives 32 + 8 = 40.
		groupStrength.setSelectedButtonId(rdStrengthMild.getId());
		groupRetail.setSelectedButtonId(rdRetailLow.getId());

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		// One shared listener on all six buttons, so any selection change re-queries the task.
		groupStrength.addActionListenerToAll(al);
		groupRetail.addActionListenerToAll(al);

		String mild = "";
		String medium = "";
		String full = "";
		AnalyticSellingMode asm = SmokeUtils.getAnalyticModeSelling();
		// Without a selling mode the hard-coded label texts stay.
		if (asm != null) {
			double mildMax = asm.getLessThanEqualGoesToLow();
			double fullMin = asm.getGreaterThanEqualGoesToHigh();
			for (CigarStrength cs : SMoKEMetaData.getStrengths().values()) {
				// Each strength id is compared against the mode's thresholds, checking mild first.
				// With a low threshold of 2 and a high threshold of 5, ids 1–2 are mild, 3–4
				// medium and 5 and above full.
				if (cs.getId() <= mildMax) {
					mild += cs.getValue() + " | ";
				} else if (cs.getId() >= fullMin) {
					full += cs.getValue() + " | ";
				} else {
					medium += cs.getValue() + " | ";
				}
			}
			// Each call trims the trailing three-character " | " separator left by the loop.
			mild = Utils.stringRemoveCharactersFromEnd(mild, 3);
			medium = Utils.stringRemoveCharactersFromEnd(medium, 3);
			full = Utils.stringRemoveCharactersFromEnd(full, 3);
			rdStrengthMild.setText(mild);
			rdStrengthMedium.setText(medium);
			rdStrengthFull.setText(full);

		}
	}

	private void load() {
		// The outer map is keyed by Double and the inner by Integer. Both levels are flattened
		// into plain rows, in HashMap iteration order rather than any sorted order.
		HashMap<Double, HashMap<Integer, ItemSkuSales>> map = task.getItemsForGroupingAndRetail(groupStrength.getSelectedButtonId() + groupRetail.getSelectedButtonId());
		// The table is cleared before the new grouping's rows are added, so rows never pile up
		// across radio changes.
		table.clear();

		for (Map.Entry<Double, HashMap<Integer, ItemSkuSales>> e : map.entrySet()) {
			LOGGER.info("KEY = " + e.getKey());
			for (Map.Entry<Integer, ItemSkuSales> e2 : e.getValue().entrySet()) {
				LOGGER.info("   " + e2.getKey() + " | " + e.getValue());
				table.addRow(e2.getValue());
			}
		}
		LOGGER.info(map);
		lblTableCount.setText(table.getRowCount() + " Items");
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		setTitle("Analytic Selling Assistant Groupings");
		// No layout manager; every component is placed with absolute pixel bounds.
		setBounds(10, 10, 1028, 845);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(20, 737, 971, 46);
		contentPanel.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 175, 971, 551);
		contentPanel.add(scrollPane);

		// Passing this dialog to the metadata routes table events to the callback methods below,
		// including itemAdjusted.
		HBTableMetaData metadata = ItemSkuSales.getMetaData(user, this, ItemSkuSales.MDI_ITEM_SKU_SALES_RETAIL_STRENGTH);
		table = new HBTable(metadata);
		scrollPane.setViewportView(table);

		lblTitle.setFontSize(30);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(20, 11, 971, 46);
		contentPanel.add(lblTitle);

		rdStrengthMild.setBounds(145, 64, 633, 23);
		contentPanel.add(rdStrengthMild);

		rdStrengthMedium.setBounds(145, 90, 633, 23);
		contentPanel.add(rdStrengthMedium);

		rdStrengthFull.setBounds(145, 117, 633, 23);
		contentPanel.add(rdStrengthFull);

		rdRetailLow.setBounds(20, 64, 123, 23);
		contentPanel.add(rdRetailLow);

		rdRetailMid.setBounds(20, 90, 123, 23);
		contentPanel.add(rdRetailMid);

		rdRetailHigh.setBounds(20, 117, 123, 23);
		contentPanel.add(rdRetailHigh);

		lblTableCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblTableCount.setBounds(20, 151, 110, 23);
		contentPanel.add(lblTableCount);

		HBLabel lblTableCount_1 = new HBLabel(true, "NOTE: Be sure to check all price ranges for any Items with UNKNOWN as the Strength. To update these, right click on the row, then go to Item Details. You can set the strength in the lower left hand corner of the window.");
		lblTableCount_1.setHorizontalAlignment(SwingConstants.LEFT);
		lblTableCount_1.setFontColorToYellow();
		lblTableCount_1.setBounds(311, 140, 680, 34);
		contentPanel.add(lblTableCount_1);
	}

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

	@Override
	public void itemAdjusted(HBItem item, HBObject selectedObject) {
		// Only the strength is copied and the row redrawn. A row whose new strength belongs to
		// another grouping stays visible until the next load.
		if (selectedObject != null && item != null) {
			ItemSkuSales iss = (ItemSkuSales) selectedObject;
			iss.setStrength(item.getStrength());
			table.updateSelectedRow(selectedObject);
		}
	}
}
