/*
 * Builds a Swing dialog for analytic ordering: the user picks a vendor company, a build task fills
 * a table of per-item sales rows behind a modal progress bar, and the user can adjust manual boxes
 * and desired stock, see order totals, turn the rows into a purchase order, or write one HTML
 * order file per company. Choosing a company runs companySelected, then
 * autoLoadOrHighlightCalculateButton, then calculate, which runs the task and then
 * calculateFinalColumns to total the rows and, in file mode, write the files. The loadingData flag
 * is set around programmatic table changes so the table listener does not react to them. The
 * outputFiles flag turns on the file-writing path only while dumpRecommendedOrders steps through
 * every company. poFromTask carries the last task's purchase order into createPurchaseOrder.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory.analyticOrdering;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.misc.reporting.ItemGroupings;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.inventory.DialogInventoryPurchaseOrderEditor;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyEdit;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSetDesired;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCompanyReport;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelAmbiguousIntervalSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrder;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskBuildAnalyticOrderAdvanced;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskSettingItemRankingsForSpecificInterval;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.joda.time.DateTime;

/**
 * The dialog is also the callback for the interval selector (setAmbiguousInterval) and for its own
 * table (click, double click and item-adjusted events), so those components call back into the
 * methods below.
 */
public class DialogAnalyticOrderingItemSku extends SMoKEDialogWithEscape implements CallbackAmbiguousIntervalAdjusted, CallbackHBTableItemAdjusted {

	private static final long serialVersionUID = 2914434655418216734L;


	/**
	 * Opens the dialog preloaded with the company whose id is 4, so the dialog can be run without
	 * the rest of the application.
	 */
	public static final void main(String... args) {

		//USE THIS TO TEST DIALOG INDEPENDENTLY

		int otherCompanyId = 83;
		int companyId = 4;

		HBUser user = SystemAccess.getKosta();
		Company company  = SmokeUtils.getDB().getCompany(companyId);

		DialogAnalyticOrderingItemSku d = new DialogAnalyticOrderingItemSku(user, company);

		d.setVisible(true);
	}


	private HBLabel lblModeName = new HBLabel("");
	private HBLabel lblModeLevel = new HBLabel("");
	private HBLabel lblRankings = new HBLabel("");

	/**
	 * The item-ranking interval most recently chosen in the selector panel; setup replaces this
	 * null in normal mode.
	 */
	private AmbiguousInterval ambiguousInterval = null;
	/**
	 * True only while dumpRecommendedOrders runs. It makes every company selection calculate and
	 * makes calculateFinalColumns build and write the HTML order.
	 */
	private boolean outputFiles = false;
	/**
	 * Set from the Yes/No answer in dumpRecommendedOrders; when true, companies whose order comes
	 * to zero boxes still get a file.
	 */
	private boolean writeOutEvenIfNoOrderNeeded = false;
	/**
	 * Set around every programmatic table change so the table-model listener ignores edits that
	 * the dialog made itself.
	 */
	private boolean loadingData = false;

	//GUI
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * buildGUI replaces this combo with a new one. loadCompanies then puts the no-company
	 * placeholder at index 0, and getSelectedCompany and loopThroughAllCompanies depend on that
	 * placement.
	 */
	protected JComboBox<Company> cboCompany = new JComboBox<Company>();
	protected JScrollPane spInventoryAddNewCigar = new JScrollPane();
	protected HBTable table;

	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBButton btnCreatePurchaseOrder = new HBButton("Create Purchase Order<br>From Analytic<br>Order");

	private HBButton btnCreateAllAnalyticOrders = new HBButton("Output All<br>Analytic Orders<br>To Files");

	private HBLabel lblTotal = new HBLabel(true, false, "");


	/**
	 * Static, so one output folder is shared by all instances. dumpRecommendedOrders sets it, and
	 * calculateFinalColumns and updateTotalsFile write into it.
	 */
	private static File FILE_FOR_OUTPUT_HTML = null;
	/**
	 * Appended to the company name in each order file name, and stripped again when
	 * updateTotalsFile parses those names.
	 */
	private static final String FILENAME_SUFFIX = "-Analytic Order";
	private HBButton btnCalculate = new HBButton("Calculate");
	private final HBLabel lblNewLabel = new HBLabel(true, "Double click the cells with a green border to add or remove boxes from the Analytic Order.");
	private final HBButton btnproducecompanyreports = new HBButton("Produce<br>Company<br>Reports");
	private HBCheckBox chckbxLoadAllActive = new HBCheckBox("Load All Active Items (Even those with no sales)");
	private HBButton btnSettings = new HBButton("Settings");
	private HBButton btnViewCompanyNotes = new HBButton("View<br>Company<br>Notes");
	private HBComboBox<CompanyAnalyticOrderMode> cboMode = new HBComboBox<CompanyAnalyticOrderMode>("Analytic Order Mode");
	private HBLabel lblCount = new HBLabel("");
	private HBButton btnModeView = new HBButton("View");


	/**
	 * Create the dialog.
	 * @param user 
	 */
	public DialogAnalyticOrderingItemSku(HBUser user) {
		
		this(user, null);
		
	}
	
	
	/**
	 * Chooses which branch setup runs: true loads the mode combo from the database, false uses the
	 * interval selector and hides the mode controls.
	 */
	boolean DEV_MODE = false;
	/**
	 * buildGUI has to run before setup, because setup fills cboCompany and cboMode, whose
	 * components and company listener buildGUI creates. selectCompany then preselects the given
	 * company, which fires the company listener; a null company leaves the placeholder selected.
	 */
	public DialogAnalyticOrderingItemSku(HBUser user, Company company) {
		super(user);

		buildGUI();
		setup();

		//PRELOAD THE COMPANY IF ONE IS PROVIDED
		selectCompany(company);

	}


	/**
	 * Marks the mode picked in cboMode as the default while loadingData is set, then refreshes the
	 * mode labels and either recalculates or highlights the Calculate button.
	 */
	protected void modeChanged() {
		
		setCurrentAnalyticMode(getSelectedCompany());
		
		loadingData = true;
		CompanyAnalyticOrderMode mode = cboMode.getItemAt(cboMode.getSelectedIndex());	
		mode.makeDefaultMode();
		
		loadingData = false;
		
		
		autoLoadOrHighlightCalculateButton();

		
	}

	/**
	 * Matches by id rather than by object, so a Company loaded separately from the combo entries
	 * still matches. If no entry matches, the selection stays as it is; if one does, setting the
	 * index fires companySelected.
	 */
	private void selectCompany(Company company) {
		
		if(company != null) {

			Integer indexToSelect = null;
			for(int i = 0; i < cboCompany.getItemCount(); i++) {
				Company c = cboCompany.getItemAt(i);
				if(c != null) {
					if(c.getId() != null && c.getId().equals(company.getId())) {
						indexToSelect = i;
						break;
					}
				}
			}
			if(indexToSelect != null) {
				cboCompany.setSelectedIndex(indexToSelect);

			}
			
			return;
			
		}

	}


	/**
	 * Scans every mode, so when several are marked default the last one scanned wins. If none is
	 * marked and there is exactly one mode, that mode is made default and its id is returned; with
	 * zero modes, or several unmarked ones, the result is null.
	 */
	private Integer getDefault() {

		Integer defaultId = null;		

			for (CompanyAnalyticOrderMode mode : cboMode.getObjects()) {

				if(mode.isDefaultMode()) {
					defaultId = mode.getId();					
				}

			}

				//a single mode becomes the default when none is marked
				if(defaultId == null && cboMode.getItemCount() == 1) {

					CompanyAnalyticOrderMode mode = cboMode.getItemAt(0);
					
					mode.makeDefaultMode();
					defaultId = mode.getId();

				}

		return defaultId;



	}

	/**
	 * Configures the dialog after buildGUI. Both branches end by attaching the mode listener and
	 * loading the companies, so the company combo is filled last.
	 */
	private void setup() {

		lblNewLabel.setFontColorToGreen();


		if(DEV_MODE) {

			Utils.showMessageInformation("DEV MODE. CONTACT SUPPORT! DEV-22");

			Integer id = null;

			// In dev mode, getSelectedObjectId throws when nothing usable is selected; the
			// fallback is the default mode's id.
			try {

				id = cboMode.getSelectedObjectId();

			}catch (ExceptionSaveProblem e1) {

				Integer defaultId = getDefault();

				if(id == null) {
					id = defaultId;
				}
			}

			// Reloads every mode from the database, then reselects the earlier id so the user's
			// choice survives the refresh.
			cboMode.clear();

				LinkedHashMap<Integer, CompanyAnalyticOrderMode> modes = SmokeUtils.getDB().companyAnalyticOrderModeGetAll();
				for (CompanyAnalyticOrderMode mode : modes.values()) {			
					cboMode.addItem(mode);			
				}

			cboMode.setSelectedHBObjectId(id);
			
			
			cboMode.setVisible(true);

		}else {
			
			// Registers the auto-load preference that autoLoadOrHighlightCalculateButton reads,
			// where it defaults to true.
			super.addPreference("analytic_order_auto_load");
			
			
			// Starts the ranking interval at the current time. The selector panel built below gets
			// this dialog as its callback and reports changes through setAmbiguousInterval.
			ambiguousInterval = new AmbiguousInterval("item_ranking_", System.currentTimeMillis());
			outputFiles = false;


			cboCompany.setFont(HBLNFSettings.FONT_COMBOBOX);



			new PanelAmbiguousIntervalSelector(this, "Item Ranking Details", ambiguousInterval);

			btnSettings.setButtonTypeSettings();

			cboMode.setVisible(false);
			btnModeView.setVisible(false);

		}


		cboMode.addActionListener( new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 

				modeChanged();

			} 
		} );		

		loadCompanies();

	}


	/**
	 * Create the GUI
	 */
	private void buildGUI() {

		this.setTitle("Analytic Purchase Order");

		contentPanel.setLayout( null );



		this.setContentPane(contentPanel);

		this.setBounds(0, 0, 1900, 1000);

		cboCompany = new JComboBox<Company>();
		cboCompany.setBounds(21, 22, 1098, 65);
		contentPanel.add(cboCompany);

		//PURCHASE ORDER
		table = new HBTable(ItemSkuSales.getMetaData(user, this, ItemSkuSales.MDI_ITEM_SKU_SALES));

		// Reacts only to user edits of the manually added boxes column. The loadingData check
		// stops updateTotalsForItem's own row update from calling this listener again.
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {

				if( !loadingData && table.tableIsAvailableForExternalListeners()) {

					int column = e.getColumn();

					if( column == ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES) { //only edits of the manually added boxes count

						// The event gives a model row. It is turned into a view row here because
						// updateTotalsForItem expects a view index and converts it back to a model
						// index itself.
						int row = table.convertRowIndexToView(e.getFirstRow());

						LOGGER.info("ROW COUNT -> " + table.getRowCount());
						LOGGER.info("ROW EDITED -> " + e.getFirstRow());
						LOGGER.info("ROW convertRowIndexToModel -> " + table.convertRowIndexToModel(e.getFirstRow()));
						LOGGER.info("ROW convertRowIndexToView -> " + row);


						Object data = table.getModel().getValueAt(row, column);

						ItemSkuSales item = (ItemSkuSales) table.getObject(row);

						LOGGER.info(item.getItemName());

						Integer amount = 0;

						try {

							if(data instanceof Integer) {

								amount = (Integer) data;

							}else if (data instanceof Double) {

								amount = ((Double) data).intValue();

							}else if(data instanceof String) {


								amount = Integer.parseInt((String) data);
							}

						}catch (NumberFormatException ex) {

						}

						//recalculate the row and the order total
						updateTotalsForItem(row);

					}

				}

			}

		});

		spInventoryAddNewCigar.setBounds( 21, 231, 1851, 600);
		contentPanel.add( spInventoryAddNewCigar);
		spInventoryAddNewCigar.setViewportView(table);
		table.setName("tableInventoryAddNewCigar");



		btnCreatePurchaseOrder.setFontSize( 18 );

		btnCreatePurchaseOrder.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				createPurchaseOrder();
			}
		} );

		btnCreatePurchaseOrder.setBounds(1203, 851, 245, 94);
		contentPanel.add(btnCreatePurchaseOrder);



		cboCompany.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 ) {
				companySelected();
			}
		} );

		HBButton btnSetDesiredDefaults = new HBButton("Set Desired Stock<br>Defaults");
		btnSetDesiredDefaults.setFontSize( 18 );
		btnSetDesiredDefaults.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent arg0 ) {
				setDesiredStockDefaults();
			}
		});
		btnSetDesiredDefaults.setBounds(327, 851, 221, 94);
		contentPanel.add(btnSetDesiredDefaults);


		btnCreateAllAnalyticOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				dumpRecommendedOrders();

			}
		});
		btnCreateAllAnalyticOrders.setFontSize(18);
		btnCreateAllAnalyticOrders.setBounds(789, 851, 221, 94);
		contentPanel.add(btnCreateAllAnalyticOrders);


		HBPanel panelAnalyticTotals = new HBPanel( "Analytic Totals" );
		panelAnalyticTotals.setBounds(1458, 834, 414, 114);
		contentPanel.add(panelAnalyticTotals);
		panelAnalyticTotals.setLayout( null );
		lblTotal.setBounds(10, 11, 394, 103);
		panelAnalyticTotals.add(lblTotal);
		lblTotal.setHorizontalAlignment( HBLabel.CENTER );
		lblTotal.setFontSize( 36 );
		lblNewLabel.setFontSize(14);
		lblNewLabel.setForeground(Constants.GREEN);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(1403, 196, 296, 34);

		contentPanel.add(lblNewLabel);
		btnproducecompanyreports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				produceCompanyReports();
			}
		});
		btnproducecompanyreports.setFontSize(18);
		btnproducecompanyreports.setBounds(558, 851, 221, 94);
		contentPanel.add(btnproducecompanyreports);

		chckbxLoadAllActive.setVerticalAlignment(SwingConstants.TOP);
		// Each toggle of the checkbox reruns calculate, which clears and rebuilds the table.
		chckbxLoadAllActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

					calculate();

			}
		});
		chckbxLoadAllActive.setBounds(21, 94, 414, 22);
		contentPanel.add(chckbxLoadAllActive);



		//SETTINGS
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

					companyParametersEdit();

			}
		});
		btnSettings.setBounds(1709, 22, 163, 50);

		// An icon button keeps the same right edge: 1709 + 163 and 1822 + 50 both come to 1872.
		if(btnSettings.hasIcon()) {
			btnSettings.setBounds(1822, 22, 50, 50);

		}

		contentPanel.add(btnSettings);
		btnSettings.setFontSize(12);



		btnCalculate.setBounds(1709, 84, 163, 137);
		contentPanel.add(btnCalculate);
		btnCalculate.setFontSize(18);



		HBButton btnsetDesireddisplay = new HBButton("Set Desired<br>Display & Backstock");

		btnsetDesireddisplay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				setDesiredDisplayAndBackstock();

			}
		});
		btnsetDesireddisplay.setFontSize(18);
		btnsetDesireddisplay.setBounds(21, 851, 221, 94);
		contentPanel.add(btnsetDesireddisplay);

		lblCount.setFontSize(14);
		lblCount.setBounds(21, 204, 461, 26);
		contentPanel.add(lblCount);
		
		
		btnCalculate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {		

				calculate();

			}
		});
		




		lblModeLevel.setVerticalAlignment(SwingConstants.TOP);
		lblModeLevel.setHorizontalAlignment(SwingConstants.LEFT);
		
				lblModeLevel.setBounds(1304, 23, 568, 25);
				contentPanel.add(lblModeLevel);
				lblModeLevel.setFontColorToGreen();
				lblModeLevel.setFontSize(16);
		
		
				lblModeName.setVerticalAlignment(SwingConstants.TOP);
				lblModeName.setHorizontalAlignment(SwingConstants.LEFT);
		lblModeName.setBounds(1304, 50, 395, 42);
		contentPanel.add(lblModeName);
		lblModeName.setFontColorToGreen();
		lblModeName.setFontSize(16);

		HBLabel lblCurrentMode = new HBLabel("");
		lblCurrentMode.setVerticalAlignment(SwingConstants.TOP);
		
				lblCurrentMode.setText("Current Analytic Mode:");
				lblCurrentMode.setHorizontalAlignment(SwingConstants.RIGHT);
				lblCurrentMode.setFontSize(16);
		
				lblCurrentMode.setBounds(1129, 23, 170, 25);
				contentPanel.add(lblCurrentMode);
		
				
				HBLabel lblAnalyticLevel = new HBLabel("");
				lblAnalyticLevel.setVerticalAlignment(SwingConstants.TOP);
				
						lblAnalyticLevel.setText("Analytic Level:");
						lblAnalyticLevel.setHorizontalAlignment(SwingConstants.RIGHT);
						lblAnalyticLevel.setFontSize(16);
				
						lblAnalyticLevel.setBounds(1129, 50, 170, 25);
						contentPanel.add(lblAnalyticLevel);
						cboMode.setFont(new Font("Tahoma", Font.BOLD, 11));
						
						
								cboMode.setBounds(1139, 84, 322, 22);
								contentPanel.add(cboMode);
								
								btnModeView.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										
										viewMode();
										
									}
								});
								btnModeView.setSmallButton();

								btnModeView.setBounds(1471, 84, 63, 22);
								contentPanel.add(btnModeView);
						
						
						lblRankings.setFont(new Font("Consolas", Font.PLAIN, 14));
						lblRankings.setBounds(21, 124, 1678, 75);
						contentPanel.add(lblRankings);
						btnViewCompanyNotes.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								
								viewCompanyNotes(false);
								
							}
						});
						btnViewCompanyNotes.setFontSize(14);
						btnViewCompanyNotes.setBounds(1020, 851, 173, 94);
						contentPanel.add(btnViewCompanyNotes);

	}


	/**
	 * With checkForNotes true, the user is asked only when the company has notes, and the notes
	 * open only on a yes. With false, the notes open straight away. A null company does nothing.
	 */
	private void viewCompanyNotes(boolean checkForNotes) {
		
		Company company = getSelectedCompany();
		
		if(company != null) {

			if(checkForNotes) {
				
				boolean viewNotes = company.hasNotesX() && Utils.getUserResponseYesTrueOrNoFalse(this, "View Notes?",
						"This company has some notes attached.<br><br>Do you want to view them?");

				if(viewNotes) {

					company.viewNotesX(this, user);

				}
				
			}else {
				
				company.viewNotesX(this, user);
				
			}

		}

	}


	/**
	 * Opens the mode editor on whatever mode cboMode has selected.
	 */
	protected void viewMode() {

		CompanyAnalyticOrderMode mode = cboMode.getSelectedObject();

		DialogAnalyticOrderingOrderModeEditor d = new DialogAnalyticOrderingOrderModeEditor(user, mode);		
		d.setLocationRelativeTo(this);		
		d.setVisible(true);

	}

	/**
	 * Opens the desired-stock editor for the selected row's item. If it returns details, the row's
	 * analytics are recomputed by the advanced or the original method, the row is redrawn and the
	 * totals are rebuilt. loadingData stays set throughout so the row update does not reach the
	 * table listener.
	 */
	protected void setDesiredDisplayAndBackstock() {

		loadingData = true;

		HBObject hbo = table.getSelectedObject();
		if(hbo != null) {
			ItemSkuSales itemSkuSales = (ItemSkuSales) hbo;

			DialogItemSkuSetDesired d = new DialogItemSkuSetDesired(user, itemSkuSales.getItemId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			DesiredDetails desiredDetails = d.getDesiredDetails();
			if(desiredDetails != null) {
				
				itemSkuSales.setDesiredDetails(desiredDetails);			

				if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
					
					itemSkuSales.calculateAnalyticsAdvanced();
					
				}else {
					
					itemSkuSales.calculateAnalyticsOriginal(getSelectedCompany());
					
				}

				table.updateSelectedRow(itemSkuSales);
				
				calculateFinalColumns();

			}

		}else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

		loadingData = false;

	}

	/**
	 * Fills the mode labels. In advanced mode the name comes from the global default mode, and an
	 * error is shown if none is set. Otherwise the company's ordering type picks the name: 1 or 2
	 * gives USE ANALYTICS, 4 gives USE ANALYTICS & MEET DESIRED, 7 gives ONLY MEET DESIRED, and
	 * any type above 8 keeps the prompt text.
	 */
	private void setCurrentAnalyticMode(Company company) {
		String modeLevel = "SMART ORDERING MODE";
		
		String modeName = "SELECT A COMPANY TO ADJUST";
		
		LOGGER.info("XXX");
		
		if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
			
			modeLevel = "ARTIFICIAL INTELLIGENCE LEARNING MODE";
		
			CompanyAnalyticOrderMode caom = CompanyAnalyticOrderMode.getDefault();
			
			if(caom != null) {
				modeName = caom.getName();
			}else {
				modeName = "NOT SET YET.";
				
				Utils.showMessageError("Must select the default mode for AI mode.");
			}
			
		}else if(company != null) {

			if(company.getOrderingType() <= 2) {

				modeName = "USE ANALYTICS";

			}else if(company.getOrderingType() <= 5) {

				modeName = "USE ANALYTICS & MEET DESIRED";

			}else if(company.getOrderingType() <= 8) {

				modeName = "ONLY MEET DESIRED";

			}

		}

		modeLevel = SMoKEMetaData.getSystemName() + " - " + modeLevel;

		lblModeLevel.setText(modeLevel);
		lblModeName.setText(true, modeName);


		Integer companyId = null;
		if(company != null) {
			companyId = company.getId();
		}

		// Groupings are reset before the reorder group text is built, so the text follows the
		// current mode; with no company, the id passed is null.
		ItemGroupings.resetMode();

		String reorderGroupString = ItemGroupings.getReorderGroupString(companyId, Constants.PRODUCT_TYPE_ID_CIGARX);

		lblRankings.setText(true, reorderGroupString);

	}


	/**
	 * The settings dialog is modal, so the labels are refreshed and the auto-load check runs only
	 * after it closes.
	 */
	protected void companyParametersEdit() {

		DialogAnalyticOrderingOrderModeSettings d = new DialogAnalyticOrderingOrderModeSettings(user, getSelectedCompany());
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		setCurrentAnalyticMode(getSelectedCompany());

		autoLoadOrHighlightCalculateButton();


	}

	protected void produceCompanyReports() {

		DialogCompanyReport d = new DialogCompanyReport(user, getSelectedCompany());
		d.setLocationRelativeTo(this);
		d.setVisible(true);

	}


	//deletes the folder, its files and the files of its direct subfolders
	private void emptyFolder(File folder) {

		if(folder.exists()) {

			for(File f : folder.listFiles()) {

				if(f.isDirectory()) {

					for (File f2 : f.listFiles()) {
						f2.delete();
					}

					f.delete();

				}else {

					f.delete();

				}

			}


			folder.delete();

		}


	}


	/**
	 * Yes includes companies that need no order, No leaves them out, and Cancel does nothing.
	 * Closing the prompt returns a value other than CANCEL_OPTION, so it runs the same as No.
	 */
	protected void dumpRecommendedOrders() {

		int response = JOptionPane.showConfirmDialog( this, "Do you want to include companies not needing a reorder?", "All companies?", JOptionPane.YES_NO_CANCEL_OPTION );

		if( response != JOptionPane.CANCEL_OPTION) {

			writeOutEvenIfNoOrderNeeded = response == JOptionPane.YES_OPTION;


			Utils.setWaitCursor(this);


			// Each run writes into a new folder named from the formatted current date and time,
			// with the order files in its orders subfolder.
			String path = "./analytic_orders/" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(new DateTime().getMillis());

			FILE_FOR_OUTPUT_HTML = new File(path + "/orders/");

			emptyFolder(FILE_FOR_OUTPUT_HTML);

			//create directories (if not created yet)
			FILE_FOR_OUTPUT_HTML.mkdirs();		

			outputFiles = true;


			Utils.writeString(path + "/readThisFirst.txt", "" +
					"The files are now being generated wtih your recommended orders.<br>" +
					"The 'ORDERS' folder has html files that you can open and print on your computer.<br>" +
					"Thanks, Jordan");

			// Opens the timestamped folder in the system file browser before the files are
			// generated.
			Utils.navigateToAFolderInFileSystem(FILE_FOR_OUTPUT_HTML.getParent());


			// Runs while outputFiles is true, so each company selection calculates and writes its
			// file.
			loopThroughAllCompanies();

			outputFiles = false;	

			Utils.setDefaultCursor(this);

		}


	}


	/**
	 * Called by the interval selector. It stores the interval, recomputes item rankings for it in
	 * a modal progress dialog, and then recalculates the table. Any exception is printed and
	 * swallowed, so the table keeps its earlier contents.
	 */
	@Override
	public void setAmbiguousInterval(AmbiguousInterval itemRankingAmbiguousInterval) {

		try {

			this.ambiguousInterval = itemRankingAmbiguousInterval;

			TaskSettingItemRankingsForSpecificInterval task = new TaskSettingItemRankingsForSpecificInterval(itemRankingAmbiguousInterval.getInterval());

			//pass to the progress bar
			DialogProgressBar d = new DialogProgressBar(user, task);

			d.setLocationRelativeTo(this);
			d.setVisible(true);

			calculate();


		}catch(Exception e) {			
			e.printStackTrace();			
		}

	}


	/**
	 * Works from the combo's raw selection, not getSelectedCompany, so the placeholder counts as a
	 * selection here.
	 */
	protected void createPurchaseOrder() {
		
		Company company = (Company) cboCompany.getSelectedItem();
		if(company != null) {

			int response = 0;
			// Keeps asking while the company has no contact. A yes opens the company editor and
			// continues with the edited company it returns; a no leaves the loop.
			while( !SmokeUtils.companyHasAContact(company)) {
			

				response = Utils.getUserResponseYesOrNo(this, "Assign a representative?",
						"No representative on file for " + company.getName() + ".<br><br>" +
								"To do a Purchase Order, we must have a representative and their email.<br><br>" + 
								"Would you like to assign a representative?");

				if(response == JOptionPane.YES_OPTION) {

					//spawn a new dialog to edit the contacts...
					DialogCompanyEdit d = new DialogCompanyEdit(user, company);
					d.setLocationRelativeTo(this);
					d.setVisible(true);

					company = d.getCompany();

				}else {
					
					break;
				}
				

			}

			// With no reps on file, the method ends without a message or a purchase order.
			if(null == company.getReps() || company.getReps().size() <= 0) {

				//no representative, so no purchase order
				
			}else {
				
				
			LinkedList<OrderDetails> orderDetails = new LinkedList<>();
			double total = 0.0;
			// Only rows with a positive order quantity become order lines. Each line uses the
			// row's primary SKU count and cost, is adjusted against the company and SKU, and adds
			// its total amount to the purchase order total.
			for(HBObject hbo : table.getObjects()) {
								
				ItemSkuSales iss = (ItemSkuSales) hbo;

				if(iss.getTotalOrderQuantity() > 0) {

				
					ItemSku itemSku = db.itemSkuGetFromId(iss.getItemSkuId());

					OrderDetails od = new OrderDetails(null, 0, iss.getItemId(), itemSku.getManfSku(), itemSku, iss.getBrandId(), iss.getPrimaryItemSkuItemsPerSku(), iss.getTotalOrderQuantity(), iss.getPrimaryItemSkuCost(), null, null, null, null, null, null, iss.getItemName(), iss.getItemNameShort(), iss.getBrandName());
				
					od.adjust(db, company, itemSku);

					double lineTotal = od.getTotalAmount();
					orderDetails.add(od);
					total = total + lineTotal;

				}

			}


			PurchaseOrder po = new PurchaseOrder();
			
			// The notes come from the purchase order built by the last calculate; "Automatic
			// Order" is used when there is none.
			if(poFromTask != null) {
			
				po.setNotes(poFromTask.getNotes());
				
			}else {
				
				po.setNotes("Automatic Order");
				
			}
			
			
			po.setVendorCompanyWholesaleAccount(company);
			po.setTotal(total);
			po.setOrderDetails(orderDetails);


			//edit the PO
			DialogInventoryPurchaseOrderEditor diie = new DialogInventoryPurchaseOrderEditor(user, po, true);
			diie.setLocationRelativeTo(this);
			diie.setVisible(true);


			}


		}else {
			JOptionPane.showMessageDialog(this, "Must select a company.");
		}

	}



	//HELPER METHODS
	//COMBOBOX
	private void setComboBox(String item) {

		for(int i = 0; i < cboCompany.getItemCount(); i++) {
			Company c = cboCompany.getItemAt(i);

			try {
				
			if(c.getName().equals(item)) { 
				cboCompany.setSelectedIndex(i);
				return;
			}
			
		} catch (NullPointerException ex) {
			
			LOGGER.info(i + "   " + c);

		}

		}


	}


	/**
	 * Starts at index 1 so the placeholder at index 0 is never selected. Each selection calculates
	 * through the company listener and writes that company's file before the combined totals file
	 * is rebuilt.
	 */
	private void loopThroughAllCompanies() {


		if(outputFiles) {

			for(int i = 1; i < cboCompany.getItemCount(); i++) {		
				cboCompany.setSelectedIndex(i);
			}

			updateTotalsFile();

		}


	}

	/**
	 * Builds the "_ALL" summary from the per-company file names of the form "<company>-Analytic
	 * Order-<total>.<ext>", one "name,total" line each plus a grand total. For example,
	 * "Acme-Analytic Order-1250.html" gives "Acme,1250.0".
	 */
	private void updateTotalsFile() {

		if(outputFiles) {

			double total = 0;

			StringBuffer sb = new StringBuffer();

			for(File f : FILE_FOR_OUTPUT_HTML.listFiles()) {

				String name = f.getName();

				// Only ".html" names are summed; these are the order files written by
				// calculateFinalColumns. The summary itself ends in ".CSV", so it is never counted.
				if(name.endsWith(".html")) {

					String brand = Utils.stringShorten(name, name.lastIndexOf("-"));
					brand = brand.replace(FILENAME_SUFFIX, "");

					// The total is the text after the last dash, so a company name that itself
					// contains dashes still parses.
					String totalString = name.substring(name.lastIndexOf("-") + 1).replace(".html", "");

					double totalForBrand = Double.parseDouble(totalString);

					total = total + totalForBrand;

					sb.append(brand + "," + totalForBrand + "\n");

				}

			}

			sb.append("Total" + "," + total + "\n");

			// The summary file is rewritten in full each time, so it always lists the order files
			// present when it is called.
			Utils.writeString(FILE_FOR_OUTPUT_HTML.getAbsolutePath() + "/_ALL" + FILENAME_SUFFIX + ".CSV", sb.toString());

		}

	}



	/**
	 * Takes a view row index. Stopping the cell editor first puts the typed value into the model
	 * before it is read. A null cell counts as 0 boxes, and a value that is not an integer throws
	 * NumberFormatException out of this method.
	 */
	protected void updateTotalsForItem(int row) {


					loadingData = true;
			
			TableCellEditor tce = table.getCellEditor();
			if(null != tce) {
				tce.stopCellEditing();
			}

		DefaultTableModel model = table.getModel();
		
		ItemSkuSales item = (ItemSkuSales) table.getObject(row);

		int additionalBoxes = 0;
		
		Object additionalBoxesObj = model.getValueAt(table.convertRowIndexToModel(row), ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES);
		if(additionalBoxesObj != null) {
			additionalBoxes = Integer.parseInt(additionalBoxesObj.toString()); 
		}

		// The manual box count goes through the same advanced-or-original switch as the analytics,
		// so the row's order quantity and cost are recomputed by the matching method.
		if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
			
			item.setManuallyAddedToOrderAdvanced(additionalBoxes);
			
		}else {
			
			item.setManuallyAddedToOrderOriginal(getSelectedCompany(), additionalBoxes);

		}
		
		table.updateRow(row, item);
		
		updateOrderTotal();

		loadingData = false;

	}


	//HELPER METHODS
	private void updateOrderTotal() {
		
		LOGGER.info("UPDATING TOTAL");
		
		loadingData = true;
		
		double total = 0.0;
		total = 0.0;
		int q = 0;
		for(HBObject hbo : table.getObjects()) {
			
			ItemSkuSales iss = (ItemSkuSales) hbo;
			total = total + iss.getTotalOrderCost();
			
			q = q + iss.getTotalOrderQuantity();
			
		}
		
		lblTotal.setText(true, "<center>" + q + " @<br>" + Constants.CURRENCY.format(total));
		
		loadingData = false;
		
		LOGGER.info("TOTAL UPDATED | " + q + " @ " + Constants.CURRENCY.format(total));

	}


	/**
	 * The purchase order from the last successful calculate; createPurchaseOrder reads only its
	 * notes.
	 */
	PurchaseOrder poFromTask = null;
	/**
	 * The table is cleared first, so with no valid company (the placeholder has id -1) the table
	 * is left empty. The build task fills the table while the modal progress dialog is open, and
	 * the results are read only after it closes.
	 */
	protected void calculate() {

		loadingData = true;

		Utils.setWaitCursor(this);

		table.clear();

		Company selectedCompany = getSelectedCompany();
		
		if(selectedCompany != null && selectedCompany.getId() != null && selectedCompany.getId() > -1) {
			
			// The global ordering mode is passed only to the advanced task.
			CompanyAnalyticOrderMode mode = SmokeUtils.getAnalyticModeOrdering();
			
			ItemGroupings.resetMode();
			String reorderGroupString = ItemGroupings.getReorderGroupString(selectedCompany.getId(), Constants.PRODUCT_TYPE_ID_CIGARX);

			lblRankings.setText(true, reorderGroupString);
			
			DialogProgressBar d;

			TaskBuildAnalyticOrderAdvanced taskAnalyticOrderUpgraded = null;
			TaskBuildAnalyticOrder taskAnalyticOrder = null;
			
			if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
				
				taskAnalyticOrderUpgraded = new TaskBuildAnalyticOrderAdvanced(db, selectedCompany, table, false, mode, null, null, null);
				
				//pass to the progress bar
				 d = new DialogProgressBar(user, taskAnalyticOrderUpgraded, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				LOGGER.info("DONE WAITING FOR PROGRESS BAR -> " + taskAnalyticOrderUpgraded.getProgressPercentage());
				
			}else {
				taskAnalyticOrder = new TaskBuildAnalyticOrder(db, selectedCompany, table, false, null, null, null);
				 d = new DialogProgressBar(user, taskAnalyticOrder, true);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				
			}
			

			lblCount.setText(table.getRowCount() + " Items Loaded...");

			if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
				// This task total is shown first, but calculateFinalColumns ends with
				// updateOrderTotal, which replaces it with the quantity and cost summed from the
				// table.
				lblTotal.setText(Constants.CURRENCY.format(taskAnalyticOrderUpgraded.getAnalyticTotalDollars()));
				
				poFromTask = taskAnalyticOrderUpgraded.getPurchaseOrder();
				
			}else {
				lblTotal.setText(Constants.CURRENCY.format(taskAnalyticOrder.getAnalyticTotalDollars()));
				
				poFromTask = taskAnalyticOrder.getPurchaseOrder();
			}
			
			
			calculateFinalColumns();
			
		}

		btnCalculate.setBackgroundToDefault();

		Utils.setDefaultCursor(this);

		loadingData = false;


	}

	
	/**
	 * Returns the summed cost of rows with a positive order quantity, or 0 when nothing is
	 * selected or a number fails to parse. Outside file mode it only totals the rows; in file mode
	 * it also builds the HTML order and writes it.
	 */
	protected double calculateFinalColumns() {


		checkForMissingDesired();


		if(cboCompany.getSelectedIndex() > -1 ) {



			if(checkToEnableCalculateButton()) {

								loadingData = true;

				Company company = (Company) cboCompany.getSelectedItem();

				TableCellEditor tce = table.getCellEditor();
				if(null != tce) {
					tce.stopCellEditing();
				}

				int reorderPosition1Percentage = 33;
				int reorderPosition2Percentage = 66;


				try{
					//write out to the file.
					HTMLEmail order = new HTMLEmail();

					HBInterval averageInterval = company.getAnalyticInterval();
					// Adds 1 so both end days count; an interval lasting 89 whole days reads as a
					// 90 day average.
					int days = (int) averageInterval.toDuration().getStandardDays() + 1;
					String intervalString = " based on a " + days + " day average occuring in the interval of " + Constants.TIME_FORMAT_FULL_DATE.format(averageInterval.getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(averageInterval.getEndMillis());


					if(outputFiles) {

						order.addLineCenter(SmokeUtils.getStore().getName() + " Analytic Order", "h3");						
						order.addLineCenter(company.toString() , "h1");

						order.addLineBreak();


						order.addLineCenter("Analytics Provided by " + SMoKEMetaData.getSystemName(), "h7");
						order.addLineCenter("Based on sales between " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(averageInterval.getStartMillis()) + " & " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(averageInterval.getEndMillis()), "h7");
						order.addLineCenter("Generated on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()), "h7");

						order.addLineBreak();
						order.addLineBreak();


						order.addLineBold("Purchase Order Statistics");
						
						HTMLTable poStatsTable = SmokeUtils.getPOStatisticsForCompany(SmokeUtils.getFirstYearOfSales(), ((Company) cboCompany.getSelectedItem()).getId());
						order.addTable(poStatsTable);
						
						order.addLineBreak();
						order.addLineBreak();
						order.addLineBold("Analytic Order");

					}

					String filename = cboCompany.getSelectedItem().toString() + FILENAME_SUFFIX;	

					int brandNameWidth = 15;
					int itemNameWidth = 25;

					LinkedList<String> header = new LinkedList<String>();
					header.add("Position");					
					header.add("Group");
					header.add("Brand");
					header.add("Name");
					header.add("Inventory<br>(Items)");
					header.add("Unit Cost");
					header.add("Quantity");
					header.add("Total");

					LinkedList<Integer> columnWidths = new LinkedList<Integer>();

					int tableWidth = 1100;
					
					HTMLTable orderTable = new HTMLTable(header, columnWidths, tableWidth);


					LinkedList<String> dontOrderHeader = new LinkedList<String>();
					dontOrderHeader.add("Position");
					dontOrderHeader.add("Group");
					dontOrderHeader.add("Brand");
					dontOrderHeader.add("Name");
					dontOrderHeader.add("Inventory<br>(Items)");

					LinkedList<Integer> dontOrderColumnWidths = new LinkedList<Integer>();
					
					int dontOrderTableWidth = 1100;

					HTMLTable dontOrderTable = new HTMLTable(dontOrderHeader, dontOrderColumnWidths, dontOrderTableWidth);

					int count = 0;
					double total = 0;

					for(HBObject hbo : table.getObjects()) {

						ItemSkuSales iss = (ItemSkuSales) hbo;

						int boxes = iss.getTotalOrderQuantity();

						// Rows with boxes go to the order table and add to the box count and cost
						// total; all other rows go to the table of items not reordered.
						if(boxes > 0) {

							count = count + boxes;

							total = total + iss.getTotalOrderCost();

							if(outputFiles) {

								LinkedList<Object> rowForOrder = iss.getRowForOrder();
								orderTable.addRow(rowForOrder);							

								String brandName = iss.getBrandName();
								brandName = Utils.stringShorten(brandName, brandNameWidth);

								String itemName = iss.getItemName();
								itemName = Utils.stringShorten(itemName, itemNameWidth);

							}


						}else {


							if(outputFiles) {
								LinkedList<Object> rowForOrder = iss.getRowForOrder();
								dontOrderTable.addRow(rowForOrder);							

								String brandName = iss.getBrandName();
								brandName = Utils.stringShorten(brandName, brandNameWidth);

								String itemName = iss.getItemName();
								itemName = Utils.stringShorten(itemName, itemNameWidth);

							}

						}

					}


					if(outputFiles) {

						LinkedList<Object> rowForOrder = new LinkedList<Object>();
						rowForOrder.add("");
						rowForOrder.add("");					
						rowForOrder.add("");
						rowForOrder.add("");
						rowForOrder.add("");
						rowForOrder.add("Total");
						rowForOrder.add(count);
						rowForOrder.add(Constants.CURRENCY.format(total));
						orderTable.addRow(rowForOrder);


						order.addTable(orderTable);

						order.addLineBreak();
						order.addLineBreak();
						order.addLineBreak();
						order.addLine("<b>Group 1 -</b> Items in top " + reorderPosition1Percentage + "% of sales");						
						order.addLine("Reordering for next " + company.getOrderIntervalValueGroup1() + " days" + intervalString);
						order.addLineBreak();
						// With 33 and 66 this prints "middle 33 - 66%", and the third group line
						// prints 34%.
						order.addLine("<b>Group 2 -</b> Items in middle " + (reorderPosition2Percentage - reorderPosition1Percentage) + " - " + reorderPosition2Percentage + "% of sales");
						order.addLine("Reordering for next " + company.getOrderIntervalValueGroup2() + " days" + intervalString);
						order.addLineBreak();
						order.addLine("<b>Overstock or Group 3 -</b> Items are in bottom " + (100 - reorderPosition2Percentage) + "% of sales");
						order.addLine("Reordering for next " + company.getOrderIntervalValueGroup3() + " days" + intervalString);
						order.addLineBreak();

						
						
						order.addPageBreak();

						order.addLineBold("Items Overstock or in a Group not requiring reorder");


						order.addTable(dontOrderTable);

						
						// The file is named "<company>-Analytic Order-<total rounded to 0
						// decimals>.html", which updateTotalsFile parses back.
						if(count > 0 || writeOutEvenIfNoOrderNeeded) {
							
							LOGGER.info("Writing out order for " + filename);
							
							Utils.writeString(FILE_FOR_OUTPUT_HTML.getAbsolutePath() + "/" + filename + "-" + (int) Utils.round(total, 0) +  ".html", order.getEmailContent());
							
						}
						

						updateTotalsFile();

					}

					updateOrderTotal();

					loadingData = false;
					return total;

				}catch(NumberFormatException ex) {

					JOptionPane.showMessageDialog(this, "Must use a valid information for calculations.<br>Check the items/sku value for the Master Sku for the items.");
					return 0;

				}

			}else {

				JOptionPane.showMessageDialog(this, "Must use a valid information for calculations.<br>Check any red text boxes.");
			}

		}
		
		return 0;

	}

	
	/**
	 * Runs only in original mode. It counts rows that have sales (burn rate above 0) but a desired
	 * total of 0 and shows one warning with that count; for example, 3 such rows give "There are 3
	 * items...".
	 */
	private void checkForMissingDesired() {
		
		if( SMoKEMetaData.useAdvancedAnalyticOrdering()) {
			
			//do nothing
			
		}else {
			
			int count = 0;
			
			for(HBObject hbo : table.getObjects()) {
				
				ItemSkuSales itemSkuSales = (ItemSkuSales) hbo;
				
				if(itemSkuSales.getDesiredDetails().getDesiredTotal() == 0 && itemSkuSales.getBurnRate() > 0) {
					count++;
				}
				
			}
			
			if(count > 0) {
				
				Utils.showMessageWarning(this, "There are " + count + " items without Desired Backstock and Desired Display values.<br>"
						+ "<br>Analytics are more accurate when you set these."
						+ "<br>"
						+ "<br>For a quick option, select 'Set Desired Stock Defaults' below and do it based on the burnrate for all items.");
				
			}
			
		}

	}

	//HELPER METHODS
	private void loadCompanies() {

		cboCompany.addItem(Company.getNoCompanySelectedObject());
		for(Company c: db.getCompaniesOnlyActiveAndAutoAnalytic().values()) {
			cboCompany.addItem(c);
		}	


	}

	//NOT USED
	private KeyValuePair getIntervalAndDisplay(LinkedList<Quarter> q) {

		Quarter qStart = q.get(0);
		Quarter qEnd = q.get(q.size() - 1);

		HBInterval interval = new HBInterval(qStart.getStart(), qEnd.getEnd());

		String display = qStart.getYear() + " - Q" + qStart.getQuarter();
		if(q.size() > 1) {
			display = display + "-Q" + qEnd.getQuarter();
		}

		return new KeyValuePair(interval, display);


	}



	/**
	 * Returns true in every case, so calculateFinalColumns always goes past this check.
	 */
	private boolean checkToEnableCalculateButton() {

		return true;

	}




	/**
	 * The placeholder's id of -1 is turned into null, so callers test for null to mean no company.
	 */
	private Company getSelectedCompany() {
		Company c = (Company) cboCompany.getSelectedItem();
		if(c.getId().equals(-1)) {
			c = null;
		}

		return c;
	}
	
	
	
	/**
	 * The table is cleared under loadingData before the auto-load check, so an old company's rows
	 * never stay beside the new company's labels. The notes prompt and the missing-brand warning
	 * appear after any automatic calculation.
	 */
	protected void companySelected() {

		setCurrentAnalyticMode(getSelectedCompany());

		loadingData = true;
		table.clear();
		loadingData = false;
		
		autoLoadOrHighlightCalculateButton();

		Company company = getSelectedCompany();

		if(company != null) {

			if(company.hasNotesX()) {
				btnViewCompanyNotes.setBackgroundGreen();
			}else {
				btnViewCompanyNotes.setBackgroundToDefault();
			}

			viewCompanyNotes(true);

			if(company.getActiveBrandCount() == 0) {
				
				Utils.showMessageWarning(this, "No Brands are linked to this company."
						+ "<br>"
						+ "<br>Go to the DASHBOARD and Manage Vendor Companies and link atleast one Brand to this company to do Analytic Ordering.");

			} 

		}

	}


	/**
	 * Auto-load defaults to true. When outputFiles is set, calculate runs whatever the preference
	 * says, so the batch export never stops at the red button. With no company, the Calculate
	 * button is disabled.
	 */
	private void autoLoadOrHighlightCalculateButton() {
		
		Boolean autoLoad = user.getPreferenceValueAsBoolean(true, "analytic_order_auto_load");

		Company c = getSelectedCompany();
		LOGGER.info("Company Selected -> " + c);

		if(c != null) {

			btnCalculate.setEnabled(true);

			if(autoLoad || outputFiles) {

				calculate();

			}else {

			btnCalculate.setBackgroundRed();
			
			}
						
		}else {

			btnCalculate.setEnabled(false);

		}


	}
	
	
	/**
	 * An empty table is taken to mean no company has been loaded. The choice between selected rows
	 * and all rows comes from the profile dialog.
	 */
	protected void setDesiredStockDefaults() {

		if(table.getRowCount() == 0) {
			Utils.showMessageError("Must select a company.");
		}else {

			DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor d = new DialogAnalyticOrderingDesiredBackstockDisplayProfileEditor(user, null); 

			d.dontSave();

			d.setLocationRelativeTo(this);
			d.setVisible(true);

			DesiredBackstockDisplayProfile profile = d.getProfile();
			boolean selectedItemsOnly = d.isSelectedOnly();

			//true or false will determine if its all rows or the selected ones...
			setDesiredDefaults(profile, selectedItemsOnly);

		}

	}


	//action 0 does nothing, 1 assigns relative to items per sku, 2 assigns from the burn rate
	private void setDesiredDefaults(DesiredBackstockDisplayProfile profile, boolean selectedItemsOnly) {

		if(profile != null) {

			LOGGER.info("Setting Desired via DesiredBackstockDisplayProfile ID " + profile.toString());

			if(profile.getAction().intValue() != 0) {

				LinkedHashMap<Integer, HBObject> objects = table.getObjects(selectedItemsOnly);
				LOGGER.info("Selected Only: " + selectedItemsOnly + " | Item Count: " + objects.size());

				if(objects.size() == 0) {
					
					Utils.showMessageInformation("No rows are selected.");

				}else {

					if(profile.getAction().intValue() == 1) {

						assignRelativeToItemsPerSku(objects, profile);

					}else if(profile.getAction().intValue() == 2) {

						assignDesiredFromBurnRate(objects, profile);

					}					

					calculate();

				}

			}
		}

	}


	/**
	 * Copies the rows in map order into a list for the profile to update.
	 */
	private void assignRelativeToItemsPerSku(LinkedHashMap<Integer, HBObject> objects, DesiredBackstockDisplayProfile profile) {

		ArrayList<ItemSkuSales> sales = new ArrayList<ItemSkuSales>();
		for(Map.Entry<Integer, HBObject> entry : objects.entrySet()) {

			ItemSkuSales itemSkuSales = (ItemSkuSales) entry.getValue();
			sales.add(itemSkuSales);

		}
		profile.assignRelativeToItemsPerSku(sales);

	}

	/**
	 * Copies the rows in map order into a list so the profile can set desired values from each
	 * row's burn rate.
	 */
	private void assignDesiredFromBurnRate(LinkedHashMap<Integer, HBObject> objects, DesiredBackstockDisplayProfile profile) {

		ArrayList<ItemSkuSales> sales = new ArrayList<ItemSkuSales>();
		for(Map.Entry<Integer, HBObject> entry : objects.entrySet()) {

			ItemSkuSales itemSkuSales = (ItemSkuSales) entry.getValue();
			sales.add(itemSkuSales);

		}
		profile.assignDesiredFromBurnRate(sales);

	}


	//table methods
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {


	}


	/**
	 * Opens the item details for the double-clicked row under loadingData, so table changes made
	 * meanwhile do not reach the table listener.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
		loadingData = true;

		if(selectedObject != null) {

			ItemSkuSales iss = (ItemSkuSales) selectedObject;
			table.viewItemDetails(iss.getItemId());
			
		}

		loadingData = false;

	}


	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}

	
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}


	/**
	 * Called after an item is edited from the table. It reloads the item's desired details by id
	 * and name, recomputes that row's analytics by the active method, redraws the selected row and
	 * rebuilds the totals; null details leave the row unchanged.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject hbo) {
		
		loadingData = true;

		if(hbo != null) {

			ItemSkuSales iss = (ItemSkuSales) hbo;

			DesiredDetails desiredDetails = SmokeUtils.getItemDesiredObject(iss.getItemId(), iss.getItemName());

			if(desiredDetails != null) {

				iss.setDesiredDetails(desiredDetails);			

				if(SMoKEMetaData.useAdvancedAnalyticOrdering()) {
					
					iss.calculateAnalyticsAdvanced();
					
				}else {
					
					iss.calculateAnalyticsOriginal(getSelectedCompany());
					
				}

				table.updateSelectedRow(iss);
				
				calculateFinalColumns();

			}

		}
		
		loadingData = false;


	}

}
