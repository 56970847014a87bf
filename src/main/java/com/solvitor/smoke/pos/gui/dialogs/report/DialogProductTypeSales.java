/*
 * Shows sales for a date range grouped by product type, beside the same range's totals by payment
 * type, with drill-down, difference viewing and HTML export. The constructor builds the layout,
 * then load fills both tables through SmokeUtils builders. Each builder returns its table's total,
 * and load compares the two totals to decide whether the differences button is shown. The range
 * lives in ambiguousInterval. The date selector panel replaces it through setAmbiguousInterval,
 * which reloads, and the breakout checkbox also reloads. Export and both drill-down dialogs read
 * whatever interval is current.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.TypeSalesPayment;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelAmbiguousIntervalSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogProductTypeSales extends SMoKEDialogWithEscape
		implements CallbackHBTable, CallbackAmbiguousIntervalAdjusted {

	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * Every load, export and drill-down reads this interval, so it must be assigned in buildGUI
	 * before the constructor's first load runs.
	 */
	private AmbiguousInterval ambiguousInterval = null;

	private final HBPanel contentPanel = new HBPanel (new Object());

	private HBTable tableProductType;
	private HBTable tablePayments;
	private PanelAmbiguousIntervalSelector panelDates = null;
	private HBButton btnViewDifferences = new HBButton ("View Differences");
	private HBButton btnViewSalesForProductType = new HBButton ("View Sales<br>for Selected<br>Product Type");

	private HBCheckBox chckbxBreakoutProductTypes = new HBCheckBox ("Breakout Product Types to view taxed portions");

	/**
	 * A null start defaults to the first day of the current month and a null end to the last day
	 * of it. buildGUI must run before load because load needs the tables and the interval it
	 * creates.
	 */
	public DialogProductTypeSales(HBUser user, DateTime start, DateTime end)
	{
		super (user);

		if (start == null) {
			start = Utils.getFirstDateOfCurrentMonth ();
		}
		if (end == null) {
			end = Utils.getLastDayOfCurrentMonthDontSetToEndOfDay ();
		}

		buildGUI (start, end);
		setupGUI ();
		addListeners ();
		load ();
	}

	private void addListeners ()
	{
		// The product type table is built with this flag, so toggling it reloads both tables and
		// recomputes the difference.
		chckbxBreakoutProductTypes.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				load ();
			}

		});
	}

	private void setupGUI ()
	{
	}

	private void buildGUI (DateTime start, DateTime end)
	{
		setTitle ("Product Type Sales & Payment Type Report");
		// The content panel uses no layout manager, so every component below is placed by fixed
		// pixel bounds.
		setBounds (10, 10, 1900, 1000);
		setContentPane (contentPanel);
		contentPanel.setLayout (null);

		HBButton btnCancel = new HBButton ("Close");
		btnCancel.setFont (new Font ("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds (1618, 892, 247, 58);
		contentPanel.add (btnCancel);
		btnCancel.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent arg0)
			{
				close ();
			}
		});

		// The interval starts from the given start and end millis, and the selector panel gets
		// both this instance and this dialog as its callback.
		ambiguousInterval = new AmbiguousInterval ("product_type_sales", "PREVIOUS_SPECIFIC_INTERVAL", 0, 0, null, start.getMillis (), end.getMillis ());
		panelDates = new PanelAmbiguousIntervalSelector (this, "Date Range for Sales", ambiguousInterval);
		panelDates.setSize (202, 202);
		panelDates.setLocation (25, 25);
		contentPanel.add (panelDates);

		HBTableMetaData data = TypeSalesProductType.getMetaData (user, this, TypeSalesProductType.MDI_BASIC_SALES);
		tableProductType = new HBTable (data);

		JScrollPane scrollPane = new JScrollPane ();
		scrollPane.setBounds (237, 25, 1114, 850);
		contentPanel.add (scrollPane);
		scrollPane.setViewportView (tableProductType);

		HBTableMetaData dataPayments = TypeSalesPayment.getMetaData (user, this, TypeSalesPayment.MDI_BASIC);
		tablePayments = new HBTable (dataPayments);

		JScrollPane scrollPanePayments = new JScrollPane ();
		scrollPanePayments.setBounds (1361, 25, 504, 544);
		contentPanel.add (scrollPanePayments);
		scrollPanePayments.setViewportView (tablePayments);

		btnViewDifferences.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				viewDifferences ();
			}
		});
		btnViewDifferences.setBounds (25, 891, 202, 58);
		contentPanel.add (btnViewDifferences);

		btnViewSalesForProductType.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent e) {
				viewSalesForSelectedProductType ();
			}
		});
		btnViewSalesForProductType.setBounds (25, 449, 202, 120);
		contentPanel.add (btnViewSalesForProductType);

		chckbxBreakoutProductTypes.setVerticalAlignment (SwingConstants.TOP);
		chckbxBreakoutProductTypes.setBounds (25, 244, 202, 43);
		contentPanel.add (chckbxBreakoutProductTypes);

		HBButton btnExport = new HBButton ("Export");
		btnExport.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				export ();
			}
		});
		btnExport.setFont (new Font ("Tahoma", Font.PLAIN, 20));
		btnExport.setBounds (1361, 891, 247, 58);
		contentPanel.add (btnExport);

	}

	/**
	 * Nothing happens if no file is chosen. Otherwise the report is built as HTML, written to the
	 * file, and the same content is handed to emailOrPrint.
	 */
	protected void export ()
	{
		File fileToSaveTo = Utils.getHTMLFileToSave ();
		if (fileToSaveTo != null) {

			HBInterval interval = ambiguousInterval.getInterval ();

			HTMLEmail html = new HTMLEmail ();
			String fontSmall = "h7";
			String fontLarge = "h6";
			String title = "Category Sales & Payment Types Report";
			html.addLine (SmokeUtils.getStore ().getName (), 0, true, fontLarge, null);
			html.addLine (title, 0, true, fontLarge, null);
			html.addLine (Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format (interval.getStartMillis ()) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format (interval.getEndMillis ()), 0, false, fontSmall, null);
			html.addLineBreak ();

			html.addLine ("Sales by Product Type", 2, true, fontSmall, null);
			HTMLTable htmlTable  = Utils.buildHTML (tableProductType, false, null);
			html.addTable (htmlTable);
			// The first table's black-and-white setting is passed into the second build, so both
			// tables in the report render alike.
			boolean blackAndWhite = htmlTable.getBlackAndWhite ();

			html.addLineBreak ();
			html.addLineBreak ();

			html.addLine ("Payment Types", 2, true, fontSmall, null);
			HTMLTable htmlTablePayments = Utils.buildHTML (tablePayments, false, blackAndWhite);
			html.addTable (htmlTablePayments);

			html.addLineBreak ();
			html.addLineBreak ();

			html.addLine ("Created on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format ((new DateTime ()).getMillis ()) + " -  by " + user.toString (), 0, false, "h8", null);

			Utils.writeString (fileToSaveTo, html.getEmailContent ());

			Utils.emailOrPrint (user, this, title, title, html.getEmailContent (), null, 0, null);
		}
	}

	/**
	 * When no row is selected the filter stays null and is passed on unchanged. A selected row is
	 * cast on the assumption that this table only holds TypeSalesProductType rows.
	 */
	protected void viewSalesForSelectedProductType ()
	{
		Integer productTypeFilter = null;
		HBObject hbo = tableProductType.getSelectedObject ();
		if (hbo != null) {
			TypeSalesProductType tspt = (TypeSalesProductType)hbo;
			productTypeFilter = tspt.getProductTypeId ();
		}
		DialogReportByBrandAndItem d = new DialogReportByBrandAndItem (user, ambiguousInterval.getInterval ().getStart (), ambiguousInterval.getInterval ().getEnd (), productTypeFilter);
		d.setLocationRelativeTo (this);
		d.setVisible (true);
	}

	protected void viewDifferences ()
	{
		DialogProductTypeSalesViewDifferences d = new DialogProductTypeSalesViewDifferences (user, ambiguousInterval.getInterval ().getStart (), ambiguousInterval.getInterval ().getEnd ());
		d.setLocationRelativeTo (this);
		d.setVisible (true);
	}

	/**
	 * queries the database and loads in the table
	 */
	private void load ()
	{
		Utils.setWaitCursor (this);
		double totalForProductTypes = buildTableProductType ();
		double totalForPayments = buildTablePaymentType ();
		// The difference is payments minus product-type sales, rounded. For example, payments of
		// 1000.00 against sales of 987.50 give 12.50, and the absolute-value test also shows the
		// button for -12.50; only an exact rounded zero hides it.
		double difference = Utils.round (totalForPayments - totalForProductTypes);
		if (Utils.convertToAbsoluteValue (difference) > 0.0) {
			btnViewDifferences.setText ("View Differences<br>" + Constants.CURRENCY.format (difference), true);
			btnViewDifferences.setVisible (true);
		} else {
			btnViewDifferences.setVisible (false);
		}
		Utils.setDefaultCursor (this);
	}

	private double buildTableProductType ()
	{
		// The breakout flag is read at each build, so the checkbox state decides how rows are
		// split.
		return SmokeUtils.buildTableProductType (tableProductType, ambiguousInterval.getInterval (), chckbxBreakoutProductTypes.isSelected ());
	}

	private double buildTablePaymentType ()
	{
		HBInterval interval = ambiguousInterval.getInterval ();
		return SmokeUtils.buildTablePaymentType (tablePayments, interval);
	}

	/**
	 * Table events are not acted on in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected (HBTable table, ListSelectionEvent e, HBObject hbo, HBObject hboCell) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked (HBTable table, MouseEvent e, HBObject hbo) {

	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked (HBTable table, MouseEvent e, HBObject hbo) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	/**
	 * The date selector calls this when the range changes; both tables and the difference button
	 * are rebuilt for the new interval.
	 */
	@Override
	public void setAmbiguousInterval(AmbiguousInterval ambiguousInterval)
	{
		this.ambiguousInterval = ambiguousInterval;
		load ();
	}
}
