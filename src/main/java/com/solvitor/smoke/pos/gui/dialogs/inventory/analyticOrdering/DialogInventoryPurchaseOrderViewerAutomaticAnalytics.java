/*
 * Shows the automatically generated analytic and budget purchase orders, lets the user regenerate
 * them through a progress-bar task, inspect one order's lines and totals, and convert, delete or
 * stop them. Construction builds the widgets, fills the company combo, then either regenerates
 * budget orders at once (when allocations are given) or loads the existing orders. loadPOs is the
 * central refresh: it reads orders for the combo's company, refills tablePO, recomputes the
 * overall statistics and restores the previous selection. Selections in tablePO come back through
 * the CallbackHBTable methods into poSelected, which fills the details panel; the dataLoading flag
 * silences that path while a reload is in progress.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.CallbackBuildAnalyticOrderAllCompanies;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrder;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrderAllCompanies;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrderAllCompaniesAdvanced;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Passes itself to both tables as their event callback and to the build tasks, which can hand each
 * newly built order back through addPurchaseOrder.
 */
public class DialogInventoryPurchaseOrderViewerAutomaticAnalytics extends SMoKEDialogWithEscape implements
		CallbackRefreshAfterDateChange, CallbackHBTable, CallbackBuildAnalyticOrderAllCompanies {

	private static final long serialVersionUID = 5643471893494914926L;
	/**
	 * Always true; passed to both build tasks and to every deletePurchaseOrder call in this
	 * dialog.
	 */
	private static final boolean analyticPurchaseOrder = true;
	private HBLabel lblModeName = new HBLabel("");
	private HBLabel lblModeLevel = new HBLabel("");
	private HBPanel contentPane = new HBPanel(new Object());

	/**
	 * True only inside loadPOs, so the selection events that clear and addRow may fire do not
	 * rebuild the details panel for half-loaded data.
	 */
	private boolean dataLoading = false;

	private HBButton btnRegenerate = new HBButton("Regenerate<br>Automatic<br>Analytic Orders");
	/**
	 * Set only by selectPurchaseOrder just before the dialog hides itself; a caller reads it
	 * afterwards through getSelectedPurchaseOrder and gets null if the dialog was closed any other
	 * way.
	 */
	private OrderSuperClass selectedPurchaseOrder = null;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable tablePO;
	private HBTable tableOrderDetails;

	private JTextPane txtNotes = new JTextPane();
	private JComboBox<Company> cboCompany = new JComboBox<Company>();

	private HBButton btnCovertPurchaseOrder;
	private HBLabel lblCompany;
	private HBLabel lblTotal;
	private HBLabel lblShipping;
	private HBLabel lblShippingPercentage;
	private HBLabel lblODShippingPercentage;
	private HBLabel lblODShipping;
	private HBLabel lblODItems;
	private HBLabel lblODTotal;
	private HBLabel lblCompanyInvoiceId = new HBLabel("000000000");
	private HBLabel lblStatus = new HBLabel("ANALYTIC");
	private HBLabel lblPONumber = new HBLabel("PO-00000");

	private JScrollPane spNotes;
	private HBPanel panelOverallStats;
	private HBButton btnViewAnalyticOrder = new HBButton("View Anayltic Order");
	private HBButton btnDeletePurchaseOrder;
	private HBButton btnSelectPurchaseOrder;
	private HBButton btnTurnOffAnalytics = new HBButton(
			"Turn Off<br>Automatic<br>Analytic Orders for<br>Selected Company");
	private HBLabel lblCount;
	/**
	 * When non-null the dialog works on budget orders: the constructor regenerates at once, the
	 * map's keys choose the companies, and type and status switch to the budget values. It is
	 * never reset, so the Regenerate button also takes the budget path afterwards.
	 */
	private HashMap<Company, Double> allocations = null;

	/**
	 * Opens in analytic mode with no allocations, so the existing orders are loaded rather than
	 * regenerated.
	 */
	public DialogInventoryPurchaseOrderViewerAutomaticAnalytics(HBUser user, Company company) {
		this(user, company, null);
	}

	/**
	 * buildGUI must run first because setupGUI, the sorter and both load paths use the tables,
	 * labels and combo it creates. With a null user only the widgets are built and no data is
	 * read.
	 */
	public DialogInventoryPurchaseOrderViewerAutomaticAnalytics(HBUser user, Company company,
			HashMap<Company, Double> allocations) {
		super(user);
		buildGUI();
		if (user != null) {
			setupGUI(company);

			buildSorterByName();

			this.allocations = allocations;
			if (this.allocations != null) {
				regenerateOrders();
			} else {
				loadPOs();
			}
		}
	}

	/**
	 * Column index 1 becomes the default sort; loadPOs calls tablePO.sort after every refill so
	 * this order is kept.
	 */
	private void buildSorterByName() {
		tablePO.setDefaultSortColumn(1);
	}

	/**
	 * Combo position 0 holds the all-companies object and the active auto-analytic companies
	 * follow in the map's iteration order, which is why index starts at 1. If the requested
	 * company is the third one returned, index is 3 when it matches and that entry is preselected.
	 */
	private void setupGUI(Company company) {
		cboCompany.addItem(Company.getAllCompanyObject());
		int index = 1;
		int indexToSelect = 0;
		for (Company c : db.getCompaniesOnlyActiveAndAutoAnalytic().values()) {
			cboCompany.addItem(c);
			if (company != null && c.getId().equals(company.getId())) {
				indexToSelect = index;
			}
			index++;
		}
		// The selection is made before the listener is attached, so it does not trigger loadPOs;
		// the constructor performs the first load itself.
		cboCompany.setSelectedIndex(indexToSelect);

		cboCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadPOs();
			}
		});

		btnCovertPurchaseOrder.setVisible(true);

		setCurrentAnalyticMode(getSelectedCompany());
	}

	/**
	 * Fills the two mode labels. In advanced mode the company is ignored and the global default
	 * mode is shown, with an error message if none is set. Otherwise the company's ordering type
	 * picks the text by range: up to 2, 3 to 5, 6 to 8; a type above 8 or a null company keeps the
	 * prompt text. Example: ordering type 4 gives "USE ANALYTICS & MEET DESIRED".
	 */
	private void setCurrentAnalyticMode(Company company) {
		String modeLevel = "SMART ORDERING MODE";
		String modeName = "SELECT A COMPANY TO ADJUST";

		if (SMoKEMetaData.useAdvancedAnalyticOrdering()) {
			modeLevel = "ARTIFICIAL INTELLIGENCE LEARNING MODE";

			CompanyAnalyticOrderMode caom = CompanyAnalyticOrderMode.getDefault();

			if (caom != null) {
				modeName = caom.getName();
			} else {
				modeName = "NOT SET YET.";
				Utils.showMessageError("Must select the default mode for AI mode.");
			}

		} else {
			if (company != null) {
				if (company.getOrderingType() <= 2) {
					modeName = "USE ANALYTICS & IGNORE DESIRED";
				} else if (company.getOrderingType() <= 5) {
					modeName = "USE ANALYTICS & MEET DESIRED";
				} else if (company.getOrderingType() <= 8) {
					modeName = "ONLY MEET DESIRED";
				}
			}
		}
		modeLevel = SMoKEMetaData.getSystemName() + " - " + modeLevel;
		lblModeLevel.setText(modeLevel);
		lblModeName.setText(modeName);
	}

	/**
	 * Re-reads the default mode on each regeneration and enables the Regenerate button only when
	 * one exists, so the button state follows that setting.
	 */
	private CompanyAnalyticOrderMode getCurrentAnaylticMode() {
		CompanyAnalyticOrderMode mode = CompanyAnalyticOrderMode.getDefault();
		btnRegenerate.setEnabled(mode != null);
		return mode;
	}

	/**
	 * Build the dialog.
	 */
	private void buildGUI() {
		this.setTitle("Automatically Generated Analytic Orders Viewer");
		setBounds(0, 0, 1920, 1000);

		getContentPane().setLayout(new BorderLayout());
		// The dialog's own panel replaces the content pane and has a null layout, so every
		// component added below must be placed with setBounds at fixed pixel coordinates inside
		// the 1920 by 1000 window.
		setContentPane(contentPane);
		this.contentPane.setLayout(null);

		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(1305, 845, 573, 95);
		this.contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setActionCommand("OK");
		// As the default button, Close also responds to Enter.
		getRootPane().setDefaultButton(btnClose);

		HBPanel panelOrderDetails = new HBPanel("Analytic Purchase Order Details", true, false);
		panelOrderDetails.setBounds(840, 86, 1038, 635);
		contentPane.add(panelOrderDetails);
		panelOrderDetails.setLayout(null);

		// The details table uses the basic column set and reports its events to this dialog; its
		// metadata index is how the callbacks tell it apart from tablePO.
		HBTableMetaData dataBoxes = OrderDetails.getTableMetaData(user, this, OrderDetails.MDI_BASIC);
		dataBoxes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		dataBoxes.setFontSize(14);

		tableOrderDetails = new HBTable(dataBoxes);
		tableOrderDetails.setFillsViewportHeight(true);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 58, 1018, 275);
		panelOrderDetails.add(scrollPane_1);
		scrollPane_1.setViewportView(tableOrderDetails);

		HBLabel lblNotesLabel = new HBLabel("Notes");
		lblNotesLabel.setBounds(10, 343, 530, 14);
		panelOrderDetails.add(lblNotesLabel);

		lblCompany = new HBLabel("Company");
		lblCompany.setFontSize(18);
		lblCompany.setHorizontalAlignment(SwingConstants.CENTER);
		lblCompany.setVerticalAlignment(SwingConstants.BOTTOM);
		lblCompany.setBounds(10, 31, 1018, 25);
		panelOrderDetails.add(lblCompany);

		// Shown by setupGUI; enabled only while poSelected has an order in the details panel.
		btnCovertPurchaseOrder = new HBButton("Convert to Purchase Order");
		btnCovertPurchaseOrder.setBounds(732, 544, 296, 82);
		panelOrderDetails.add(btnCovertPurchaseOrder);

		lblODShippingPercentage = new HBLabel("Shipping Percentage = 0.0%");
		lblODShippingPercentage.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShippingPercentage.setBounds(10, 515, 244, 18);
		panelOrderDetails.add(lblODShippingPercentage);

		lblODShipping = new HBLabel("Shipping = $0.00");
		lblODShipping.setHorizontalAlignment(SwingConstants.LEFT);
		lblODShipping.setBounds(10, 478, 224, 18);
		panelOrderDetails.add(lblODShipping);

		lblODItems = new HBLabel("Total = $0.00");
		lblODItems.setHorizontalAlignment(SwingConstants.LEFT);
		lblODItems.setBounds(10, 462, 160, 18);
		panelOrderDetails.add(lblODItems);

		btnCovertPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				convertToPurchaseOrder();
			}
		});

		lblODTotal = new HBLabel("Total = $0.00");
		lblODTotal.setHorizontalAlignment(SwingConstants.LEFT);
		lblODTotal.setBounds(10, 497, 160, 18);
		panelOrderDetails.add(lblODTotal);

		lblCompanyInvoiceId.setVerticalAlignment(SwingConstants.TOP);
		lblCompanyInvoiceId.setHorizontalAlignment(SwingConstants.LEFT);
		lblCompanyInvoiceId.setBounds(950, 21, 78, 25);
		panelOrderDetails.add(lblCompanyInvoiceId);

		spNotes = new JScrollPane();
		spNotes.setBounds(10, 361, 1018, 98);
		panelOrderDetails.add(spNotes);

		spNotes.setViewportView(txtNotes);
		txtNotes.setFont(new Font("Tahoma", Font.PLAIN, 16));
		txtNotes.setEditable(false);

		lblStatus.setVerticalAlignment(SwingConstants.TOP);
		lblStatus.setBounds(61, 21, 95, 25);
		panelOrderDetails.add(lblStatus);

		HBLabel label = new HBLabel("Status: ");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setBounds(10, 21, 53, 25);
		panelOrderDetails.add(label);

		HBLabel label_1 = new HBLabel("Company Invoice ID:");
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(809, 21, 131, 25);
		panelOrderDetails.add(label_1);

		lblPONumber.setVerticalAlignment(SwingConstants.TOP);
		lblPONumber.setHorizontalAlignment(SwingConstants.CENTER);
		lblPONumber.setFontSize(18);
		lblPONumber.setBounds(10, 15, 1018, 25);
		panelOrderDetails.add(lblPONumber);

		// Stores the selected row's order and hides the dialog, for callers that read
		// getSelectedPurchaseOrder afterwards.
		btnSelectPurchaseOrder = new HBButton("Select<br>Purchase Order");
		btnSelectPurchaseOrder.setBackground(Constants.COLOR_SELECTED);
		btnSelectPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectPurchaseOrder();
			}
		});
		btnSelectPurchaseOrder.setBounds(732, 544, 296, 82);
		panelOrderDetails.add(btnSelectPurchaseOrder);

		btnDeletePurchaseOrder = new HBButton("Delete<br>Analytic Purchase Order");
		btnDeletePurchaseOrder.setBounds(10, 544, 296, 82);
		panelOrderDetails.add(btnDeletePurchaseOrder);

		btnViewAnalyticOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewAnalytic();
			}
		});
		btnViewAnalyticOrder.setActionCommand("OK");
		btnViewAnalyticOrder.setBounds(316, 544, 406, 82);
		panelOrderDetails.add(btnViewAnalyticOrder);
		btnDeletePurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deletePurchaseOrder();
			}
		});

		panelOverallStats = new HBPanel("Overall PO Statistics", true, false);
		panelOverallStats.setBounds(26, 838, 223, 102);
		contentPane.add(panelOverallStats);
		panelOverallStats.setLayout(null);

		lblShippingPercentage = new HBLabel();
		lblShippingPercentage.setBounds(10, 73, 203, 18);
		panelOverallStats.add(lblShippingPercentage);
		lblShippingPercentage.setHorizontalAlignment(SwingConstants.LEFT);

		lblShipping = new HBLabel();
		lblShipping.setBounds(10, 52, 203, 18);
		panelOverallStats.add(lblShipping);
		lblShipping.setHorizontalAlignment(SwingConstants.LEFT);

		lblTotal = new HBLabel();
		lblTotal.setBounds(10, 34, 160, 16);
		panelOverallStats.add(lblTotal);
		lblTotal.setHorizontalAlignment(SwingConstants.LEFT);

		lblCount = new HBLabel();
		lblCount.setHorizontalAlignment(SwingConstants.LEFT);
		lblCount.setBounds(10, 15, 160, 16);
		panelOverallStats.add(lblCount);

		// Added to tablePO's menu; viewPO routes through the double-click handler, which converts
		// the selected order.
		JMenuItem miViewPO = new JMenuItem("View PO");
		miViewPO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewPO();
			}
		});

		// With an icon the button becomes a 50-pixel square moved right so its right edge stays at
		// x = 1878 (1789 + 89 and 1828 + 50 both give 1878).
		HBButton btnSettings = new HBButton();
		btnSettings.setButtonTypeSettings();
		btnSettings.setFontSize(12);
		btnSettings.setBounds(1789, 22, 89, 50);
		if (btnSettings.hasIcon()) {
			btnSettings.setBounds(1828, 22, 50, 50);
		}
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				settings();
			}
		});
		contentPane.add(btnSettings);

		// Replaces the combo created by the field initializer, so setupGUI fills and listens to
		// this instance; anything touching cboCompany must run after buildGUI.
		cboCompany = new JComboBox<Company>();
		cboCompany.setBounds(26, 25, 794, 49);
		contentPane.add(cboCompany);

		JScrollPane spTablePO = new JScrollPane();
		spTablePO.setBounds(24, 85, 796, 749);
		contentPane.add(spTablePO);

		// Uses the analytic column set; its metadata index lets the table callbacks tell this
		// table apart from tableOrderDetails.
		tablePO = new HBTable(OrderSuperClass.getMetaData(user, this, OrderSuperClass.MDI_ANALYTIC));
		tablePO.appendMenuItem(miViewPO);
		tablePO.setFillsViewportHeight(true);
		spTablePO.setViewportView(tablePO);

		this.btnRegenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				regenerateOrders();
			}
		});
		this.btnRegenerate.setActionCommand("OK");
		this.btnRegenerate.setBounds(259, 845, 561, 95);
		this.contentPane.add(this.btnRegenerate);

		btnTurnOffAnalytics.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				turnOffAnalyticsForSelectedCompany();
			}
		});
		// Stays hidden until updateTurnOffAnalyticsButton finds a company on the selected order.
		btnTurnOffAnalytics.setVisible(false);
		btnTurnOffAnalytics.setFontSize(16);
		btnTurnOffAnalytics.setBounds(840, 845, 210, 95);
		contentPane.add(btnTurnOffAnalytics);

		lblModeLevel.setHorizontalAlignment(SwingConstants.LEFT);
		lblModeLevel.setBounds(1055, 22, 629, 25);
		contentPane.add(lblModeLevel);
		lblModeLevel.setFontColorToGreen();
		lblModeLevel.setFontSize(20);

		lblModeName.setHorizontalAlignment(SwingConstants.LEFT);
		lblModeName.setBounds(1055, 50, 629, 25);
		contentPane.add(lblModeName);
		lblModeName.setFontColorToGreen();
		lblModeName.setFontSize(20);

		HBLabel lblMode_1 = new HBLabel("");
		lblMode_1.setText("Current Analytic Mode:");
		lblMode_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMode_1.setFontSize(20);
		lblMode_1.setBounds(840, 22, 203, 25);
		contentPane.add(lblMode_1);

		HBLabel lblMode_1_1 = new HBLabel("");
		lblMode_1_1.setText("Analytic Level:");
		lblMode_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMode_1_1.setFontSize(20);
		lblMode_1_1.setBounds(840, 50, 205, 25);
		contentPane.add(lblMode_1_1);
		// Widens the order list's vertical scrollbar to 50 pixels; the height argument is left
		// unbounded.
		spTablePO.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
	}

	/**
	 * Passes the selected order's company, or null when no row is selected, without showing an
	 * error.
	 */
	protected void viewAnalytic() {
		Company c = getCompanyFromSelectedPurchaseOrder(false);
		DialogAnalyticOrderingItemSku d = new DialogAnalyticOrderingItemSku(user, c);
		d.setLocationRelativeTo(getParent());
		d.setVisible(true);
	}

	/**
	 * Chooses the companies, asks for confirmation in analytic mode, clears the list, runs a build
	 * task in a progress dialog and reloads when the chosen path requires it. With a single
	 * company selected in the combo, no reload is flagged, so the list only shows rows the task
	 * hands back through addPurchaseOrder.
	 */
	protected void regenerateOrders() {
		SmokeUtils.cleanupBrandsAndCompanies(this, null, null);
		LinkedHashMap<Integer, Company> companies = new LinkedHashMap<Integer, Company>();

		boolean deleteAnalyticOrderForCompaniesNotInList = false;
		boolean reloadAll = false;
		// order type and status for analytic orders
		Integer type = 4;
		String status = "ANALYTIC";

		if (allocations == null) {
			// REGENERATE ANALYTIC ORDERS
			if (cboCompany.getSelectedIndex() == 0) {
				// ALL COMPANIES
				int fb = 0;
				// The question is asked only when rows are selected; with no selection fb stays 0
				// and all companies are used.
				int selectedCount = tablePO.getSelectedRowCount();
				if (selectedCount > 0) {
					String[] buttons = {"All Companies", "Selected Companies Only"};
					fb = Utils.getUserResponseCustom(this, "Which rows?",
							"Which companies do you want to regenerate orders for?", buttons, 0);
				}

				if (fb == 0) {
					// ALL COMPANIES
					companies = db.getCompaniesOnlyActiveAndAutoAnalytic();
					deleteAnalyticOrderForCompaniesNotInList = true;
				} else {
					// Each row is cast to PurchaseOrder; keying the LinkedHashMap by company id
					// collapses several orders of one company into a single entry.
					for (HBObject hbo : tablePO.getObjects(true).values()) {
						PurchaseOrder po = (PurchaseOrder) hbo;
						Company c = po.getC();
						companies.put(c.getId(), c);
					}
					// The table was cleared before the task ran, so a full reload is needed to
					// show orders of the companies that were not regenerated.
					reloadAll = true;
				}
			} else {
				// ONLY SELECTED COMPANY
				Company c = getSelectedCompany();
				companies.put(c.getId(), c);
			}
		} else {
			// REGENERATE BUDGET ORDERS
			type = 5;
			status = "BUDGET";
			deleteAnalyticOrderForCompaniesNotInList = true;
			reloadAll = true;
			// ONLY SELECTED COMPANIES
			for (Company c : allocations.keySet()) {
				// Allocation keys with a null company or null id are skipped.
				if (c != null && c.getId() != null) {
					companies.put(c.getId(), c);
				}
			}
		}

		boolean proceed = false;
		CompanyAnalyticOrderMode mode = getCurrentAnaylticMode();
		// With one company the question names it; with more it gives a count, e.g. three companies
		// produce "Regenerate Analytic Orders for 3 companies?". An empty company set leaves
		// proceed false, so nothing runs.
		if (allocations == null) {
			if (companies.size() > 0) {
				Company c = companies.values().iterator().next();
				String s = c.getName() + "?";
				if (companies.size() > 1) {
					s = companies.size() + " companies?";
				}
				s = s + "<br><br>This will not regenerate budget orders.";
				int fb2 = Utils.getUserResponseYesOrNo(this, "Are you sure?", "Regenerate Analytic Orders for " + s);
				// A response of 0 is treated as consent, the same convention every yes/no prompt
				// in this dialog uses.
				if (fb2 == 0) {
					proceed = true;
				}
			}
		} else {
			// budget orders always use a fixed mode
			proceed = true;
			mode = SmokeUtils.getDB().companyAnaltyicOrderModeGetById(-6, true);
		}
		LOGGER.info("**********************************************");
		LOGGER.info("************* MODE FOR ANALYTICS *************");
		LOGGER.info("************* " + (mode != null ? mode.getName() : null) + " *************");
		LOGGER.info("**********************************************");

		// The list and overall labels are cleared first so rows arriving through addPurchaseOrder
		// build the totals from zero.
		if (proceed) {
			Utils.setWaitCursor(this);
			tablePO.clear();
			resetFields();
			lblCount.setText("Count = 0");
			lblTotal.setText("");
			lblShipping.setText("");
			lblShippingPercentage.setText("");
			TaskForProgressBar t = null;
			// The advanced task receives the allocations and the chosen mode; the basic task gets
			// no mode and a fixed 100.0 instead.
			if (SMoKEMetaData.useAdvancedAnalyticOrdering()) {
				t = new TaskBuildAnalyticOrderAllCompaniesAdvanced(deleteAnalyticOrderForCompaniesNotInList, companies,
						allocations, mode, type, status, analyticPurchaseOrder, this);
			} else {
				t = new TaskBuildAnalyticOrderAllCompanies(deleteAnalyticOrderForCompaniesNotInList,
						analyticPurchaseOrder, companies, 100.0, type, status, this);
			}
			t.setLogTaskUpdates(false);
			t.setShowPercentage(true);
			DialogProgressBar d = new DialogProgressBar(user, t, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// One second after the progress dialog's setVisible returns, the task is checked; the
			// reload happens only when it reports done and reloadAll was set.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (t.isDone() && reloadAll) {
				tablePO.clear();
				loadPOs();
			}
			Utils.setDefaultCursor(this);
		}
	}

	@Override
	public void addPurchaseOrder(PurchaseOrder po) {
		tablePO.addRow(po);
		updateStats();
	}

	/**
	 * The mode labels are refreshed once setVisible on the settings dialog returns, to show any
	 * change made there.
	 */
	protected void settings() {
		DialogAnalyticOrderingOrderModeSettings d = new DialogAnalyticOrderingOrderModeSettings(user,
				getSelectedCompany());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		setCurrentAnalyticMode(getSelectedCompany());
	}

	protected void viewPO() {
		// The double-click handler uses only the table argument, so the null event and object are
		// enough; for tablePO it converts the selected order.
		doSomethingWhenTableIsDoubleClicked(tablePO, null, null);
	}

	protected void selectPurchaseOrder() {
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "No Purchase Order is selected.");
		} else {
			selectedPurchaseOrder = (OrderSuperClass) tablePO.getObject(row);
			setVisible(false);
		}
	}

	public OrderSuperClass getSelectedPurchaseOrder() {
		return selectedPurchaseOrder;
	}

	/**
	 * The row index is captured before the reload; because the deleted order's id is gone, the row
	 * now sitting at that index is selected instead. Only PurchaseOrder instances are deleted, but
	 * the list is reloaded either way.
	 */
	protected void deletePurchaseOrder() {
		int fb = Utils.getUserResponseYesOrNo(this, "Delete?",
				"Are you sure you want to delete this Automatically Generated Purchase Order?");
		if (fb == 0) {
			int rowIndex = tablePO.getSelectedRow();
			OrderSuperClass order = (OrderSuperClass) tablePO.getSelectedObject();
			if (order instanceof PurchaseOrder) {
				db.deletePurchaseOrder(order.getId(), analyticPurchaseOrder);
			}
			loadPOs();
			tablePO.selectRow(rowIndex, false);
		}
	}

	/**
	 * Counts purchases and sales of the order's items since the order's inventory date and offers
	 * a rebuild if either is positive. The resulting order is then saved as a new pending order
	 * and opened in the editor, and the analytic order is deleted only if the editor returns a
	 * saved order.
	 */
	protected void convertToPurchaseOrder() {
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			Utils.showMessageInformation(this, "No Purchase Order is selected.");
		} else {
			PurchaseOrder po = (PurchaseOrder) tablePO.getObject(row);
			LOGGER.info("Converting Analytic PO #" + po.getId() + " True PO");

			int purchasesCount = 0;
			for (OrderDetails od : po.getOrderDetails()) {
				// Sums itemsPerUnit times quantity over order lines of orders received after the
				// order's inventory date; a null result (no matching rows) adds nothing. One query
				// runs per detail line here and another per line for sales.
				String q = "select sum(itemsPerUnit*quantity) from orderdetails, purchaseorder where purchaseorder.id = parentid and dateOrderReceived > ? and itemId = ?";
				Integer purchasesCountForItem = db.getIntegerResult(q, po.getDateToUseForCalculatingInventory(),
						od.getItemId(), true);
				if (purchasesCountForItem != null) {
					purchasesCount += purchasesCountForItem;
				}
			}

			int salesCount = 0;
			for (OrderDetails od : po.getOrderDetails()) {
				String q = "select sum(quantity) from transactionlineitem where dateTime > ? and itemId = ?";
				Integer salesCountForItem = db.getIntegerResult(q, po.getDateToUseForCalculatingInventory(),
						od.getItemId(), true);
				if (salesCountForItem != null) {
					salesCount += salesCountForItem;
				}
			}

			// Starts at 1, so with no sales and no purchases there is no prompt and no rebuild;
			// only a yes answer (0) rebuilds.
			int fb = 1;
			if (salesCount > 0 || purchasesCount > 0) {
				String s = "";
				if (salesCount > 0) {
					s = s + "There have been " + salesCount
							+ " items sold to customers since this Analytic Purchase Order was created.<br>";
				}
				if (purchasesCount > 0) {
					s = s + "There have been " + purchasesCount
							+ " items purchased from vendors since this Analytic Purchase Order was created.<br>";
				}
				s = s + "<br>Would you like to update the Analytic Order before converting it?";
				fb = Utils.getUserResponseYesOrNo(this, "Rebuild?", s);
			}

			if (fb == 0) {
				TaskBuildAnalyticOrder t = new TaskBuildAnalyticOrder(po.getC(), true, null, null);
				t.setShowPercentage(true);
				DialogProgressBar d = new DialogProgressBar(user, t, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				// The rebuilt order replaces the old one and can be null when the rebuild produces
				// no order.
				po = t.getPurchaseOrder();
			}

			if (po == null) {
				Utils.showMessageWarning(this, "Regenerating the Analytic Order resulted in no longer needing product.");
			} else {
				// The analytic id is kept before setId(null), which makes updateOrInsert store the
				// order as a new record with type 0 and status PENDING and no dates.
				int analyticPOId = po.getId();
				po.setType(0);
				po.setStatus("PENDING");
				po.setDateOrderPlaced(null);
				po.setDateOrderReceived(null);
				po.setDateToUseForCalculatingInventory(null);
				po.setId(null);
				po.updateOrInsert(db);

				DialogInventoryPurchaseOrderEditor dii = new DialogInventoryPurchaseOrderEditor(user, po, false);
				dii.setLocationRelativeTo(this);
				dii.setVisible(true);
				PurchaseOrder poSaved = dii.getPurchaseOrder();

				if (poSaved != null) {
					db.deletePurchaseOrder(analyticPOId, analyticPurchaseOrder);
				} else {
					// Without a save in the editor, the analytic id is put back on the in-memory
					// object; the reload below reads the list from the database again either way.
					po.setId(analyticPOId);
				}
				LOGGER.info("SELECTING ID = " + tablePO.getSelectedObjectId());
				LOGGER.info("SELECTING ID = " + analyticPOId);
			}
			loadPOs();
		}
	}

	/**
	 * Returns null when no row is selected, showing an error only if asked to.
	 */
	private Company getCompanyFromSelectedPurchaseOrder(boolean showErrorMessageIfNoneSelected) {
		Company c = null;
		int row = tablePO.getSelectedRow();
		if (row < 0) {
			if (showErrorMessageIfNoneSelected) {
				Utils.showMessageError("Must select an Analytic Order.");
			}
		} else {
			OrderSuperClass order = (OrderSuperClass) tablePO.getObject(row);
			c = order.getC();
		}
		return c;
	}

	/**
	 * Clears the company's auto-generate flag, saves it, deletes its automatic orders with status
	 * ANALYTIC and reloads the list before confirming.
	 */
	protected void turnOffAnalyticsForSelectedCompany() {
		Company c = getCompanyFromSelectedPurchaseOrder(true);
		if (c != null) {
			c.setAutoGenerateAnalyticOrders(false);
			c.updateOrInsert(db);
			c.deleteAutomaticAnalyticOrders("ANALYTIC");
			loadPOs();
			Utils.showMessageInformation(c.getName() + " will no longer have Automatic Analytic Orders generated.");
		}
	}

	/**
	 * Ignored during loadPOs. Detail lines are re-read from the database for purchase orders and
	 * replace the order's own list before the totals are summed. The four detail labels change
	 * only when items is positive, otherwise the reset texts stay. Example: items 200.00 and
	 * shipping 15.00 give total 215.00 and a shipping percentage of 7.5.
	 */
	protected void poSelected() {
		if (!this.dataLoading) {
			resetFields();
			int row = tablePO.getSelectedRow();
			if (row < 0) {
				resetFields();
			} else {
				OrderSuperClass order = (OrderSuperClass) tablePO.getObject(row);
				updateTurnOffAnalyticsButton();
				btnCovertPurchaseOrder.setEnabled(true);
				btnDeletePurchaseOrder.setEnabled(true);

				btnViewAnalyticOrder.setEnabled(true);

				txtNotes.setText(order.getNotes());
				lblCompany.setText(order.getCompanyOrWholesaleAccount().getName());
				try {
					if (order instanceof PurchaseOrder) {
						PurchaseOrder po = (PurchaseOrder) order;
						lblCompanyInvoiceId.setText(po.getCompanyInvoiceId());
						order.setOrderDetails(db.orderDetailsGetForParentId(4, po.getId()));
					}
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}
				lblPONumber.setText(order.toString());
				lblStatus.setText(order.getStatus());

				double items = 0;
				double shipping = 0;
				for (OrderDetails od : order.getOrderDetails()) {
					tableOrderDetails.addRow(od);
					// item id -103 is the estimated shipping line
					if (od.getItemId().intValue() == -103) {
						shipping += od.getTotalAmount();
					} else {
						items += od.getTotalAmount();
					}
				}

				double total = shipping + items;
				if (items > 0) {

					lblODItems.setText("Items = " + Constants.CURRENCY.format(Utils.round(items)));
					lblODShipping.setText("Estimated Shipping = " + Constants.CURRENCY.format(shipping));
					lblODTotal.setText("Total = " + Constants.CURRENCY.format(total));
					lblODShippingPercentage
							.setText("Shipping Percentage = " + Utils.round(100 * (shipping / items)) + "%");
				}
			}
		}
	}

	/**
	 * Names shorter than 20 characters get an extra line break, so a short name still yields the
	 * same number of text lines on the button as a long one.
	 */
	private void updateTurnOffAnalyticsButton() {
		Company c = getCompanyFromSelectedPurchaseOrder(false);
		btnTurnOffAnalytics.setVisible(c != null);

		if (c != null) {
			String s = c.getName();
			if (s.length() < 20) {
				s = s + "<br>";
			}
			btnTurnOffAnalytics.setText(s + "<br>Turn Off<br>Automatic Analytic Orders", true);
		}
	}

	/**
	 * Remembers the selected id before clearing, then refills the table from the database. Entries
	 * that are not PurchaseOrder are skipped. dataLoading is turned off before sort and
	 * selectObjectWithId, so re-selecting the remembered order does fill the details panel.
	 */
	private void loadPOs() {
		dataLoading = true;
		setCurrentAnalyticMode(getSelectedCompany());
		Integer idToSelect = tablePO.getSelectedObjectId();
		LOGGER.info("SELECTING ID = " + idToSelect);
		resetFields();
		lblCount.setText("Count = 0");
		lblTotal.setText("Total = $0.00");
		lblShipping.setText("Estimated Shipping = $0.00");
		lblShippingPercentage.setText("Shipping Percentage = $0.00");
		tablePO.clear();
		ArrayList<String> statusFilter = new ArrayList<String>();
		statusFilter.add("ANALYTIC");
		statusFilter.add("BUDGET");

		LinkedList<OrderSuperClass> pos = new LinkedList<OrderSuperClass>();
		LOGGER.info(pos.size() + " Located...");
		pos.addAll(getPurchaseOrdersForCompany());
		LOGGER.info(pos.size() + " Located...");
		double total = 0;
		double shipping = 0;

		int count = 0;
		StringBuffer sb = new StringBuffer();
		for (OrderSuperClass o : pos) {
			count++;
			// Logs progress every 50th order, e.g. at 50, 100 and 150.
			if ((count % 50) == 0) {
				LOGGER.info(" Loading PO " + o.getId() + " -> " + count + "/" + pos.size());
			}
			if (o instanceof PurchaseOrder) {
				PurchaseOrder po = (PurchaseOrder) o;
				tablePO.addRow(po);
				sb.append(po.getId() + ",");
				total += po.getTotal();
				shipping += po.getTotalShipping();

				// Shows running totals while rows are added, once the total is positive; the final
				// updateStats call recomputes them from the table.
				if (total > 0) {
					updateStats(total, shipping);
				}
			}
		}

		updateStats();
		dataLoading = false;
		LOGGER.info(" Loading complete - TABLE = " + tablePO.getRowCount() + " | MAP = " + pos.size()
				+ " | SELECTING ID = " + idToSelect);
		tablePO.sort();
		tablePO.selectObjectWithId(idToSelect);

	}

	private void updateStats() {
		updateStats(null, null);
	}

	/**
	 * With either argument null, totals are recomputed from all rows, each cast to PurchaseOrder.
	 * Example: total 1000.00 and shipping 50.00 give a shipping percentage of 5.0. The turn-off
	 * button is refreshed too, since rows may have changed.
	 */
	private void updateStats(Double total, Double shipping) {
		if (total == null || shipping == null) {
			total = 0.0;
			shipping = 0.0;
			for (HBObject hbo : tablePO.getObjects()) {
				PurchaseOrder po = (PurchaseOrder) hbo;
				total += po.getTotal();
				shipping += po.getTotalShipping();
			}
		}

		lblCount.setText("Count = " + tablePO.getRowCount());
		lblTotal.setText("Total = " + Constants.CURRENCY.format(Utils.round(total)));
		lblShipping.setText("Estimated Shipping = " + Constants.CURRENCY.format(shipping));
		lblShippingPercentage.setText("Shipping Percentage = " + Utils.round(100 * (shipping / total)) + "%");
		updateTurnOffAnalyticsButton();
	}

	/**
	 * Returns null for the all-companies entry, which callers treat as no company filter.
	 */
	private Company getSelectedCompany() {
		Company c = (Company) cboCompany.getSelectedItem();
		// id -1 is the "all companies" entry
		if (c.getId().equals(-1)) {
			c = null;
		}
		return c;
	}

	/**
	 * A null company id asks for every company's orders; only the statuses ANALYTIC and BUDGET are
	 * requested.
	 */
	private LinkedList<OrderSuperClass> getPurchaseOrdersForCompany() {
		Integer companyId = null;
		Company c = getSelectedCompany();
		if (c != null) {
			companyId = c.getId();
		}

		ArrayList<String> statuses = new ArrayList<String>();
		statuses.add("ANALYTIC");
		statuses.add("BUDGET");
		if (c != null) {
			LOGGER.info("Company to load: " + c.getId() + " -> " + c.getName());
		} else {
			LOGGER.info("Company to load: All Companies");
		}
		LOGGER.info("Status to load: " + statuses);
		return db.getPurchaseOrdersAndReturns(companyId, statuses, null, null,
				"dateOrderReceived", "dateReturned", true);
	}

	/**
	 * Empties the details panel and disables the per-order buttons; the turn-off button's
	 * visibility then follows whatever row is still selected.
	 */
	private void resetFields() {
		tableOrderDetails.clear();
		txtNotes.setText("");
		btnCovertPurchaseOrder.setEnabled(false);
		btnDeletePurchaseOrder.setEnabled(false);
		btnViewAnalyticOrder.setEnabled(false);
		lblCompany.setText("");
		lblCompanyInvoiceId.setText("");
		lblPONumber.setText("");
		lblStatus.setText("");
		lblODItems.setText("Items = $0.00");
		lblODShipping.setText("Estimated Shipping = $0.00");
		lblODShippingPercentage.setText("Shipping Percentage = 0.00%");
		lblODTotal.setText("Total = $0.00");

		updateTurnOffAnalyticsButton();
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		LOGGER.info("Loading Analytic Purchase Orders");
		loadPOs();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == tablePO.getMetaDataIndex()) {
			poSelected();
			LOGGER.info("SELECTED ID -> " + selectedObject.getId() + " | " + table.getSelectedObjectId());
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == tableOrderDetails.getMetaDataIndex()) {
			OrderDetails od = (OrderDetails) table.getSelectedObject();
			if (od != null) {
				table.viewItemDetails(od.getItemId());
			}
		} else if (table.getMetaDataIndex() == tablePO.getMetaDataIndex()) {
			convertToPurchaseOrder();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
