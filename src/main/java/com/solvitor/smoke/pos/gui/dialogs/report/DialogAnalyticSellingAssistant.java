/*
 * Shows the latest analytic selling recommendations in a table, one row per recommendation. The
 * constructor always builds the fixed-pixel layout. Only when a user is given does it style the
 * settings button, fill the table from the last compiled results behind a progress dialog, and set
 * the title labels from the current selling mode. The Refresh, Settings and grouping actions run a
 * full rebuild task that is kept in a field and reused. Marking an item as not recommendable first
 * writes to the database, then updates either that task or the selected row.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSalesRecommendationRow;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvanced;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticSellingAdvancedLoadLastCompiled;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogAnalyticSellingAssistant extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTableItemAdjusted {
	/**
	 * Full build task; it stays null until refresh runs. While it is null, removeItem edits the
	 * selected row directly instead of passing the removal to the task.
	 */
	private TaskBuildAnalyticSellingAdvanced t = null;
	private static final long serialVersionUID = -1773123736680710010L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBLabel lblTitle = new HBLabel("Analytic Selling Assistant");
	private HBLabel lblTitleDate = new HBLabel();
	private HBLabel lblTitleCompiledDate = new HBLabel();
	private HBButton btnSettings = new HBButton("Settings");
	private HBButton btnRefresh = new HBButton("Refresh");

	public DialogAnalyticSellingAssistant(HBUser user) {
		super(user);
		buildGUI();
		// With a null user only the empty layout is built: no button styling, no data load and no
		// stale-data warning.
		if (user != null) {
			setupGUI();
			load();
		}
	}

	private void setupGUI() {
		btnSettings.setButtonTypeSettings();
	}

	private void load() {
		// Load the last compiled results into the table.
		DatabaseAccessLocal db = SmokeUtils.getDB();
		// This task fills the table from the last compiled results; it does not recompute them.
		TaskBuildAnalyticSellingAdvancedLoadLastCompiled taskLastCompiled = new TaskBuildAnalyticSellingAdvancedLoadLastCompiled(db, table);
		DialogProgressBar d = new DialogProgressBar(user, taskLastCompiled);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Stored only after the progress dialog has been shown, so printToReceiptPrinter can later
		// fetch this same task through SmokeUtils.
		SmokeUtils.setTaskBuildAnalyticSellingAdvancedLoadLastCompiled(taskLastCompiled);

		// Update title.
		boolean warnUserDataIsOld = updateTitle(db);
		// The green Refresh button points the user to the rebuild; refresh() sets it back to the
		// default colour.
		if (warnUserDataIsOld) {
			Utils.showMessageWarning(this, "Your data is out of date.<br>Please click refresh rebuild the Selling Assistant.");
			btnRefresh.setBackgroundGreen();
		}
	}

	/**
	 * With true, the cached task is dropped and always rebuilt. With false, a build runs only when
	 * none exists yet. Example: the first "View Items In Grouping" click builds t, and later
	 * clicks reuse it.
	 */
	private void refresh(boolean reloadEverying) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		if (reloadEverying) {
			t = null;
		}

		// Load all compiled data.
		if (t == null) {
			t = new TaskBuildAnalyticSellingAdvanced(db, table);
			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}

		// Update title.
		updateTitle(db);
		LOGGER.info(table.getRowCount());
		btnRefresh.setBackgroundToDefault();
	}

	/**
	 * Reads the current selling mode from SmokeUtils, fills both subtitle labels (the compiled-on
	 * label gets the mode's colour) and returns the mode's refresh-needed flag for load to act on.
	 */
	private boolean updateTitle(DatabaseAccessLocal db) {
		boolean refreshNeeded = false;
		AnalyticSellingMode sellingMode = SmokeUtils.getAnalyticModeSelling();
		String title = sellingMode.getTitle();
		lblTitleDate.setText(true, title);

		String compiledOn = sellingMode.getCompiledOn();
		Color compiledOnColor = sellingMode.getCompiledOnColor();
		refreshNeeded = sellingMode.isRefreshNeeded();

		lblTitleCompiledDate.setText(true, compiledOn);
		lblTitleCompiledDate.setFontColor(compiledOnColor);
		return refreshNeeded;
	}

	/**
	 * Create the dialog.
	 */
	private void buildGUI() {
		setTitle("Analytic Selling Assistant");
		// The content panel has no layout manager, so every component below is placed with
		// absolute setBounds pixels; resizing the dialog means moving them by hand.
		setBounds(10, 10, 1900, 601);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(1704, 451, 158, 88);
		contentPanel.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 190, 1842, 250);
		contentPanel.add(scrollPane);

		// This dialog is passed into the metadata so table events reach its CallbackHBTable and
		// item-adjusted methods. Cell selection lets doSomethingWhenTableIsSelected see the single
		// ItemSkuSales under the clicked cell rather than only the whole row.
		HBTableMetaData metadata = ItemSkuSalesRecommendationRow.getMetaData(user, this, ItemSkuSalesRecommendationRow.MDI_BASIC);
		metadata.setCellSelectionEnabled(true);
		table = new HBTable(metadata);
		scrollPane.setViewportView(table);

		// Despite its variable name, this button runs export.
		HBButton btnCancel_1 = new HBButton("Print/Email");
		btnCancel_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnCancel_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel_1.setBounds(584, 451, 158, 88);
		contentPanel.add(btnCancel_1);

		lblTitle.setFontSize(30);
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setBounds(20, 11, 1842, 46);
		contentPanel.add(lblTitle);

		lblTitleDate.setFontSize(30);
		lblTitleDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitleDate.setBounds(20, 68, 1842, 46);
		contentPanel.add(lblTitleDate);

		btnRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Refresh button always forces a full rebuild.
				refresh(true);
			}
		});
		btnRefresh.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnRefresh.setBounds(20, 451, 158, 88);
		contentPanel.add(btnRefresh);

		btnSettings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settings();
			}
		});
		btnSettings.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSettings.setBounds(1774, 11, 88, 88);
		contentPanel.add(btnSettings);

		lblTitleCompiledDate.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitleCompiledDate.setFontSize(30);
		lblTitleCompiledDate.setBounds(20, 125, 1842, 46);
		contentPanel.add(lblTitleCompiledDate);

		HBButton btnRefresh_1 = new HBButton("View Items<br>In Grouping");
		btnRefresh_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewItemsInGrouping();
			}
		});
		btnRefresh_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnRefresh_1.setBounds(188, 451, 286, 88);
		contentPanel.add(btnRefresh_1);

		HBButton btnCancel_1_1 = new HBButton("Print to Receipt Printer");
		btnCancel_1_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				printToReceiptPrinter();
			}
		});
		btnCancel_1_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel_1_1.setBounds(853, 451, 269, 88);
		contentPanel.add(btnCancel_1_1);
	}

	/**
	 * Prints through the last-compiled task that load stored in SmokeUtils, not through the full
	 * build task t.
	 */
	protected void printToReceiptPrinter() {
		TaskBuildAnalyticSellingAdvancedLoadLastCompiled t = SmokeUtils.getTaskBuildAnalyticSellingAdvancedLoadLastCompiled(user);
		t.print(user);
	}

	protected void viewItemsInGrouping() {
		// Load all compiled data.
		refresh(false);
		DialogAnalyticSellingAssistantGroupingViewer d = new DialogAnalyticSellingAssistantGroupingViewer(user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void settings() {
		DialogAnalyticSellingModes d = new DialogAnalyticSellingModes(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// Refresh is offered only when the modes dialog reports that something changed; closing it
		// unchanged leaves the table as it is.
		if (d.isModified()) {
			boolean refresh = Utils.getUserResponseYesTrueOrNoFalse(this, "Refresh?", "Changes were made that will impact these results<br><br>Refresh the Selling Analytics?");
			if (refresh) {
				refresh(true);
			}
		}

	}

	/**
	 * Builds an HTML document from the title labels, a compile-time line and the whole table, then
	 * hands it to Utils.emailOrPrint so the user can choose to email or print it.
	 */
	protected void export() {
		HTMLEmail email = new HTMLEmail();
		email.addLine(lblTitle.getText(), 0, true, "h7", null);
		email.addLine(lblTitleDate.getText(), 0, true, "h7", null);

		String s = "Matrix Issues. Contact Support. Err6922.";
		DateTime compiledOn = SMoKEProperties.getDateTimeValue("PROPERTY_ANALYTIC_SELLING_RECOMMENDATION_TIMESTAMP");
		// The compile timestamp comes from a stored property. When that property is missing, the
		// error text set above is kept instead.
		if (compiledOn != null) {
			s = "Matrix Compiled on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(compiledOn.getMillis());
		}
		email.addLine(s, 0, true, "p", null);
		email.addLineBreak();
		email.addBlankLine();
		email.addTable(table);

		String title = lblTitle.getText();
		String subject = lblTitle.getText() + " - " + lblTitleDate.getText();
		// The file name uses the reporting day from SmokeUtils, not the compile timestamp.
		String filename = "AnalyticsSales-" + Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(SmokeUtils.getDayForReporting().getMillis());
		int fileType = 0;
		Utils.emailOrPrint(user, this, title, subject, email.getEmailContent(false), filename, fileType, null);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Only a selected cell holding an ItemSkuSales produces a menu entry; selecting any other
		// cell leaves the table's appended menu unchanged.
		if (selectedCellObject != null && selectedCellObject instanceof ItemSkuSales) {
			ItemSkuSales iss = (ItemSkuSales) selectedCellObject;
			if (iss != null) {
				LOGGER.info(iss);
				JMenuItem menu = new JMenuItem(iss.getItemName() + " - Set as NOT Recommendable");
				// The item id travels as the action-command string, and markAsNotRecommnedable
				// parses it back to an int.
				menu.setActionCommand(String.valueOf(iss.getItemId()));
				menu.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						markAsNotRecommnedable(e);
					}
				});
				table.clearAndSetAppendMenuItem(menu);
			}
		}
	}

	protected void markAsNotRecommnedable(ActionEvent e) {
		int itemId = Integer.parseInt(e.getActionCommand());
		// A null row makes removeItem fall back to the table's currently selected row.
		removeItem(itemId, null);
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
		if (selectedObject != null && item != null) {
			// The cast assumes the adjusted object is a recommendation row, which holds because
			// this table is built from ItemSkuSalesRecommendationRow metadata.
			ItemSkuSalesRecommendationRow issrr = (ItemSkuSalesRecommendationRow) selectedObject;
			// An item that is still recommendable only has its data refreshed in place. An item
			// that has lost the flag goes through the same removal path as the menu action.
			if (item.isRecommendable()) {
				issrr.updateIss(item);
				table.updateSelectedRow(issrr);
			} else {
				removeItem(item.getId(), issrr);
			}
		}
	}

	private void removeItem(Integer itemId, ItemSkuSalesRecommendationRow issrr) {
		// The database update always runs first, whichever branch below then updates the display.
		SmokeUtils.getDB().executeUpdateOrDelete("update cigar set recommendable = 0 where id = ?", itemId);
		// Without a full build task, the item is taken out of the row itself and the user may
		// choose a rebuild to get a replacement. Declining only redraws the row with one item
		// fewer.
		if (t == null) {
			if (issrr == null) {
				issrr = getSelectedISSRR();
			}

			if (issrr == null) {
				// Reached when no row was passed in and none is selected; the database change
				// above has still been made.
				Utils.showMessageError("ERR-ISSRR-141");
			} else {
				issrr.removeIss(itemId);
				boolean fb = Utils.getUserResponseYesTrueOrNoFalse(this, "Refresh?", "Do you want the Analytic Selling Assistant to replace this item with a new one?<br><br>This may take a few minutes.");
				if (fb) {
					refresh(true);
				} else {
					table.updateSelectedRow(issrr);
				}
			}
		} else {
			// With a build task present, the removal goes to it and the row is left untouched
			// here.
			t.removeItem(itemId);
		}

	}

	/**
	 * Returns null when no row is selected; otherwise casts the selection, relying on this table
	 * holding only recommendation rows.
	 */
	private ItemSkuSalesRecommendationRow getSelectedISSRR() {
		ItemSkuSalesRecommendationRow issrr = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			issrr = (ItemSkuSalesRecommendationRow) hbo;
		}
		return issrr;
	}
}
