/*
 * Builds an analytic reorder for one supplier company at a time in a Swing dialog and can turn it
 * into a purchase order or HTML order files. Picking a company in the combo box runs
 * companySelected, which clears the table and either runs calculate or highlights the Calculate
 * button, depending on the user's auto-load preference. calculate gathers an ItemSkuSales row for
 * each item of each of the company's brands, fills in sales and stock quantities, and asks each
 * row for its order; calculateFinalColumns then totals the order and, while outputFiles is set,
 * writes an HTML file for the company. The loadingData flag is raised around changes the code
 * makes to the table, so the table model listener reacts only to user edits. A bulk export sets
 * outputFiles, selects every company in turn, and then builds a CSV of per-company totals from the
 * written file names.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.Utils;
import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.DatabaseAccessLocal;
import com.solvitor.smoke.common.HTMLEmail;
import com.solvitor.smoke.common.HTMLTable;
import com.solvitor.smoke.common.SMoKEMetaData;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.DesiredDetails;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.QOH;
import com.solvitor.smoke.pos.data.misc.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.KeyValuePair;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.callbacks.CallbackAmbiguousIntervalAdjusted;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyEdit;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSetDesired;
import com.solvitor.smoke.pos.gui.dialogs.report.DialogCompanyReport;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelAmbiguousIntervalSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskSettingItemRankingsForSpecificInterval;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBButton;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBCheckBox;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLNFSettings;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBLabel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBPanel;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;

/**
 * Is the callback target for both the interval selector panel (setAmbiguousInterval) and the table
 * (the doSomething methods and itemAdjusted).
 */
public class DialogAnalyticOrderingItemSku extends SMoKEDialogWithEscape implements CallbackAmbiguousIntervalAdjusted, CallbackHBTableItemAdjusted {

	/**
	 * Methods
	 */
	public static void main(String ...args)	{

		// Opens the dialog with a user taken from SystemAccess and no preselected company.
		DialogAnalyticOrderingItemSku d = new DialogAnalyticOrderingItemSku(SystemAccess.getKosta());
		d.setVisible(true);
	}


	/** Variables **/
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 2914434655418216734L;
	/**
	 * Holds the interval used for item rankings; setAmbiguousInterval replaces it whenever the
	 * selector panel reports a new one.
	 */
	private AmbiguousInterval ambiguousInterval = new AmbiguousInterval("item_ranking_", System.currentTimeMillis());
	/**
	 * Is true only while dumpRecommendedOrders runs; calculateFinalColumns and updateTotalsFile
	 * write nothing unless it is set.
	 */
	private boolean outputFiles = false;
	/**
	 * Taken from the Yes/No answer in dumpRecommendedOrders; when true, a company with zero boxes
	 * to order still gets an HTML file.
	 */
	private boolean writeOutEvenIfNoOrderNeeded = false;
	/**
	 * While true, the table model listener ignores change events, so row updates made by the code
	 * do not re-enter updateTotalsForItem.
	 */
	private boolean loadingData = false;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * buildGUI replaces this instance before any listener is attached, so only the combo created
	 * there is ever shown or listened to.
	 */
	protected JComboBox<Company> cboCompany = new JComboBox<Company>();
	/**
	 * Is null until companySelected runs; companyParametersEdit can replace it with an edited copy
	 * that the combo box does not hold.
	 */
	private Company selectedCompany = null;
	protected JScrollPane spInventoryAddNewCigar = new JScrollPane();
	protected HBTable table;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBButton btnCreatePurchaseOrder = new HBButton("<html><center>Create Purchase Order<br>From Recommended Order</html>");
	private HBButton btnCreateAllAnalyticOrders = new HBButton("<html><center>Create\r\n<br>Analytic<br>Orders</html>");
	private HBLabel lblTotal = new HBLabel(true, false, "");
	/**
	 * Static, so every instance shares the output folder set by the latest dumpRecommendedOrders;
	 * calculateFinalColumns and updateTotalsFile read it only while outputFiles is true.
	 */
	private static File FILE_FOR_OUTPUT_HTML = null;
	/**
	 * Goes into each HTML and CSV file name and is stripped back out of brand names in
	 * updateTotalsFile, so both places must use the same text.
	 */
	private static final String FILENAME_SUFFIX = "-Analytic Order";
	private HBButton btnCalculate = new HBButton("Calculate");
	private final HBLabel lblNewLabel = new HBLabel("<html><center>Click the columns with the borders to edit them. These will be included in the calculation. The last column can be a positive or negative number to adjust the following column 'Total Box Reorder'</html>");
	private final HBButton btnproducecompanyreports = new HBButton("<html><center>Produce<br>Company<br>Reports</html>");
	private HBCheckBox chckbxLoadAllActive = new HBCheckBox("Load All Active Items");
	private HBButton btnCompanyOrderingParameters = new HBButton("<html><center>Edit Company Ordering Parameters</html>");


	/**
	 * Constructor
	 */
	public DialogAnalyticOrderingItemSku(HBUser user)	{

		// Passes a null company, so selectCompany leaves the combo on whatever entry loadCompanies
		// left selected.
		this(user, null);

	}
	public DialogAnalyticOrderingItemSku(HBUser user, Company company)	{

		super(user);
		// Registers the preference key that autoLoadOrHighlightCalculateButton reads later.
		super.addPreference("analytic_order_auto_load");
		// Order matters: buildGUI fills the combo and attaches its listener, so the
		// setSelectedIndex inside selectCompany fires companySelected and loads data.
		buildGUI();
		setup();
		selectCompany(company);

	}


	/**
	 * Finds the combo entry whose id equals the given company's id and selects it. Entries that
	 * are null or have a null id are skipped, and if nothing matches, the selection is left
	 * unchanged.
	 */
	private void selectCompany(Company company) {

		if (company != null) {

			Integer indexToSelect = null;
			for (int i=0; i<cboCompany.getItemCount(); i++) {

				Company c = cboCompany.getItemAt(i);
				if (c != null && c.getId() != null) {

					if (c.getId().equals(company.getId())) {

						indexToSelect = i;
						break;
					}
				}
			}

			if (indexToSelect != null) {

				cboCompany.setSelectedIndex(indexToSelect);
			}
		}
	}


	/**
	 * Setup
	 */
	private void setup() {

		outputFiles = false;

	}


	/**
	 * GUI Stuff
	 */
	@SuppressWarnings("unchecked")
	private void buildGUI()	{

		setTitle("Analytic Sales Order");

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel,BorderLayout.CENTER);
		// Uses a null layout, so every component below is placed by its absolute setBounds values.
		contentPanel.setLayout(null);

		setBounds(0, 0, 1900, 1000);
		{
			cboCompany = new JComboBox<>();
			cboCompany.setFont(HBLNFSettings.FONT_COMBOBOX);
			cboCompany.setBounds(21, 22, 1098, 65);
			contentPanel.add(cboCompany);
		}
		{
			// Builds the table from ItemSkuSales metadata, with this dialog passed as the callback
			// for row selection, clicks and item adjustments.
			table = new HBTable(ItemSkuSales.getMetaData(user, this, ItemSkuSales.VECTOR_ITEM_SKU_SALES));

			// Fires for every model change, including those made by the code; the loadingData
			// check limits the work to user edits.
			table.getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {

					if (!loadingData) {

						int row = e.getFirstRow();
						int column = e.getColumn();
						Object data = table.getModel().getValueAt(row, column);
						ItemSkuSales item = (ItemSkuSales) table.getObject(row);

						double amount = -1;
						try {

							if (data instanceof Double) {

								amount = ((Double) data).doubleValue();

							} else if (data instanceof String) {

								amount = Double.parseDouble((String) data);
							}

							// Only an edit to the manually-added-boxes column changes totals;
							// edits to other columns are left for the next recalculation.
							if (column == ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES) {

								updateTotalsForItem(row);
							}

						} catch (NumberFormatException e1) {
							// updateTotalsForItem sets loadingData to true before it parses the
							// cell. If that parse throws, the exception lands here, and resetting
							// the flag keeps later user edits from being ignored. For example, "3"
							// parses, while "2.5" or a Double shown as "2.0" makes
							// Integer.parseInt throw.
							loadingData = false;
						}
					}
				}
			});
			spInventoryAddNewCigar.setBounds(21, 231, 1851, 600);
			contentPanel.add(spInventoryAddNewCigar);
			spInventoryAddNewCigar.setViewportView(table);
			table.setName("tableInventoryAddNewCigar");
		}
		{

			btnCreatePurchaseOrder.setText("<html><center>Create Purchase Order<br>From Analytic \r\nOrder</html>");
			btnCreatePurchaseOrder.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
			btnCreatePurchaseOrder.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					createPurchaseOrder();
				}
			});
			btnCreatePurchaseOrder.setBounds(1203, 851, 245, 94);
			contentPanel.add(btnCreatePurchaseOrder);
		}

		// Companies are added before the action listener below exists, so filling the combo does
		// not call companySelected.
		loadCompanies();

		cboCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				companySelected();
			}
		});

		HBButton btnSetReorderToZero = new HBButton("<html><center>Set Desired Stock<br>To Zero<br>Below a Given Position</html>\r\n");
		btnSetReorderToZero.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
		btnSetReorderToZero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setDesiredStockToZero();
			}
		});
		btnSetReorderToZero.setBounds(327, 851, 221, 94);
		contentPanel.add(btnSetReorderToZero);

		btnCreateAllAnalyticOrders.setText("<html><center>Output All\r\n<br>Analytic Orders<br>To Files</html>");
		btnCreateAllAnalyticOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dumpRecommendedOrders();
			}
		});
		btnCreateAllAnalyticOrders.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
		btnCreateAllAnalyticOrders.setBounds(789, 851, 221, 94);
		contentPanel.add(btnCreateAllAnalyticOrders);

		// The panel reports a new interval through setAmbiguousInterval on this dialog.
		PanelAmbiguousIntervalSelector panelAmbiguousIntervalSelector = new PanelAmbiguousIntervalSelector(this, "Item Ranking Details", ambiguousInterval);
		panelAmbiguousIntervalSelector.setBounds(1670, 18, 202, 202);
		contentPanel.add(panelAmbiguousIntervalSelector);
		panelAmbiguousIntervalSelector.setLayout(null);

		HBPanel panel_2 = new HBPanel("Analytic Totals");
		panel_2.setBounds(1458, 834, 414, 114);
		contentPanel.add(panel_2);
		panel_2.setLayout(null);

		lblTotal.setBounds(10, 11, 394, 103);
		panel_2.add(lblTotal);
		lblTotal.setHorizontalAlignment(SwingConstants.CENTER);
		lblTotal.setFont(new Font("Tahoma", Font.PLAIN, 36));
		lblNewLabel.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 14));
		lblNewLabel.setForeground(Constants.GREEN);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);


		lblNewLabel.setBounds(520, 135, 738, 36);
		contentPanel.add(lblNewLabel);

		btnproducecompanyreports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				produceCompanyReports();
			}
		});
		btnproducecompanyreports.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 18));
		btnproducecompanyreports.setBounds(558, 851, 221, 94);
		contentPanel.add(btnproducecompanyreports);

		chckbxLoadAllActive.setVerticalAlignment(SwingConstants.TOP);
		chckbxLoadAllActive.setText("<html>Load All Active Items<br>(Even those with no sales)</html>");
		// Toggling the checkbox reruns calculate for the current company.
		chckbxLoadAllActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		});
		chckbxLoadAllActive.setBounds(21, 181, 221, 42);
		contentPanel.add(chckbxLoadAllActive);

		btnCompanyOrderingParameters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				companyParametersEdit();
			}
		});
		btnCompanyOrderingParameters.setBounds(1129, 21, 292, 66);
		contentPanel.add(btnCompanyOrderingParameters);
		btnCompanyOrderingParameters.setFont(new Font("Tahoma", Font.PLAIN, 12));

		btnCalculate.setBounds(1431, 22, 229, 65);
		contentPanel.add(btnCalculate);
		btnCalculate.setFont(new Font("Tahoma", Font.PLAIN, 18));

		{
			HBButton btnsetDesireddisplay = new HBButton("<html><center>Set Desired Stock<br>To Zero<br>Below a Given Position</html>\r\n");
			btnsetDesireddisplay.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDesiredDisplayAndBackstock();
				}
			});
			btnsetDesireddisplay.setText("<html><center>Set Desired<br>Display & Backstock</html>\r\n");
			btnsetDesireddisplay.setFont(new Font("Tahoma", Font.PLAIN, 18));
			btnsetDesireddisplay.setBounds(21, 851, 221, 94);
			contentPanel.add(btnsetDesireddisplay);
		}
		btnCalculate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				calculate();
			}
		});
	}

	/**
	 * Lets the user set desired display and backstock for the selected row. After the editing
	 * dialog closes, non-null details are stored on the row, the row's analytics are recomputed
	 * for selectedCompany, and the order totals are refreshed. Null details leave the row as it
	 * was.
	 */
	protected void setDesiredDisplayAndBackstock() {

		loadingData =true;

		HBObject hbo = table.getSelectedObject();

		if (hbo != null) {

			ItemSkuSales itemSkuSales = (ItemSkuSales) hbo;

			DialogItemSkuSetDesired d = new DialogItemSkuSetDesired(user, itemSkuSales.getItemId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			DesiredDetails desiredDetails = d.getDesiredDetails();

			if (desiredDetails != null) {

				itemSkuSales.setDesiredDetails(desiredDetails);
				itemSkuSales.calculateAnalytics(selectedCompany);
				table.updateSelectedRow(itemSkuSales);
				// calculateFinalColumns clears loadingData on its own way out, so the flag is
				// already false before the final reset below.
				calculateFinalColumns();
			}

		} else {

			JOptionPane.showMessageDialog(this, "Must select a row.");
		}

		loadingData = false;
	}

	/**
	 * Opens the ordering-parameter editor for selectedCompany. A non-null result replaces
	 * selectedCompany, updates the button caption and either recalculates or highlights Calculate.
	 * The combo entry itself is not replaced.
	 */
	protected void companyParametersEdit() {

		if (selectedCompany != null) {

			DialogAnalyticOrderingCompanyParameters d = new DialogAnalyticOrderingCompanyParameters(user, selectedCompany);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Company c = d.getCompany();

			if (c != null) {

				selectedCompany = c;
				setOrderingParameterButton();
				autoLoadOrHighlightCalculateButton();
			}

		} else {

			// No company selected
			JOptionPane.showMessageDialog(this, "Must select a company.");
		}
	}

	/**
	 * Passes selectedCompany as is, which may be null before any company has been selected.
	 */
	protected void produceCompanyReports() {

		DialogCompanyReport d = new DialogCompanyReport(user, selectedCompany);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Removes the files in a folder, the files inside its direct subfolders, those subfolders and
	 * then the folder itself. Deeper levels are not walked, and File.delete returns false rather
	 * than throwing when a directory still has entries.
	 */
	private void emptyFolder(File folder) {

		if (folder.exists()) {

			for (File f : folder.listFiles()) {

				if (f.isDirectory()) {

					for (File f2 : f.listFiles()) {

						f2.delete();
					}

					f.delete();

				} else {

					f.delete();
				}
			}

			folder.delete();
		}
	}
	/**
	 * In the Yes/No/Cancel prompt, Yes includes companies with nothing to order and No leaves them
	 * out. Closing the window returns CLOSED_OPTION, which is neither CANCEL_OPTION nor
	 * YES_OPTION, so it acts as No.
	 */
	protected void dumpRecommendedOrders() {

		int fb = JOptionPane.showConfirmDialog(this, "Do you want to include companies not needing a reorder?", "All companies?", JOptionPane.YES_NO_CANCEL_OPTION);

		if (fb != JOptionPane.CANCEL_OPTION) {

			writeOutEvenIfNoOrderNeeded = (fb == JOptionPane.YES_OPTION);

			Utils.setWaitCursor(this);

			// A timestamped folder name gives each export its own directory under
			// ./analytic_orders.
			String path = "./analytic_orders/" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME.format(new DateTime().getMillis());
			FILE_FOR_OUTPUT_HTML = new File(path + "/orders/");
			// Clears any leftover folder of the same name before mkdirs, so the totals CSV counts
			// only this run's files.
			emptyFolder(FILE_FOR_OUTPUT_HTML);
			FILE_FOR_OUTPUT_HTML.mkdirs();
			outputFiles = true;

			// Writes a short text note at the export root explaining the orders folder.
			Utils.writeString(path + "/readThisFirst.txt", "The files are now being generated wtih your recommended orders.\r\n\r\n" +
					"The 'ORDERS' folder has html files that you can open and print on your computer.\r\n\r\n" +
					"Thanks, Morgan");
			// Opens the export root folder, the parent of the orders folder, in the system file
			// browser.
			Utils.navigateToAFolderInFileSystem(FILE_FOR_OUTPUT_HTML.getParent());

			// Must run while outputFiles is true; it is reset right after, so later selections
			// write nothing.
			loopThroughAllCompanies();

			outputFiles = false;

			Utils.setDefaultCursor(this);
		}
	}

	/**
	 * Stores the new interval, rebuilds item rankings for it in a progress-bar task, then
	 * recalculates so the table uses the new rankings. Any exception is printed, and the table is
	 * left as it was.
	 */
	@Override
	public void setAmbiguousInterval(AmbiguousInterval itemRankingAmbiguousInterval) {

		try {

			ambiguousInterval = itemRankingAmbiguousInterval;

			TaskSettingItemRankingsForSpecificInterval task = new TaskSettingItemRankingsForSpecificInterval(itemRankingAmbiguousInterval.getInterval());
			DialogProgressBar d = new DialogProgressBar(user, task);
			d.setLocationRelativeTo(this);
			d.setVisible(true);

			calculate();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads the company from the combo box rather than selectedCompany. It then builds a purchase
	 * order from every row with a positive total order quantity and opens it in the purchase order
	 * editor.
	 */
	protected void createPurchaseOrder() {

		Company company = (Company)cboCompany.getSelectedItem();

		if (company != null) {

			// Assign the company contact
			int fb = JOptionPane.YES_OPTION;
			DialogCompanyEdit d = null;
			// Repeats until the company has a contact or the user cancels. The prompt uses
			// OK_CANCEL_OPTION, whose OK value equals YES_OPTION, so the comparisons work.
			while (!SmokeUtils.companyHasAContact(company) && fb == JOptionPane.YES_OPTION) {

				fb = JOptionPane.showConfirmDialog(this,
						"<html>No representative on file for " + company.getName() + ".<br><br>Must assign a rep with phone number & service provider or email!<br><br>Click OK to assign a representative.</html>",
						"Assign a representative?",
						JOptionPane.OK_CANCEL_OPTION);

				if (fb == JOptionPane.YES_OPTION) {

					d = new DialogCompanyEdit(user, company);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
					company = d.getCompany();
				}
			}

			// Without at least one rep, the method ends without building an order and shows no
			// further message.
			if (null != company.getReps() && company.getReps().size() > 0) {

				LinkedList<OrderDetails> orderDetails = new LinkedList<>();

				double total = 0;

				for (HBObject hbo : table.getObjects()) {

					ItemSkuSales iss = (ItemSkuSales) hbo;

					if (iss.getTotalOrderQuantity() > 0) {

						// Fetches the full ItemSku for each ordered row, because OrderDetails
						// takes the object and not just its id.
						ItemSku itemSku = db.itemSkuGetFromId(iss.getItemSkuId());
						OrderDetails od = new OrderDetails(null,
								0,
								iss.getItemId(),
								itemSku,
								iss.getBrandId(),
								iss.getPrimaryItemSkuItemsPerSku(),
								iss.getTotalOrderQuantity(),
								iss.getPrimaryItemSkuCost(),
								null,
								null,
								null,
								null,
								null,
								null,
								iss.getItemName(),
								iss.getItemNameShort(),
								iss.getBrandName());

						// The line total comes from OrderDetails; the order total is the sum of
						// these values, not of the table's cost column.
						double lineTotal = od.getTotalAmount();

						orderDetails.add(od);
						total += lineTotal;
					}
				}

				PurchaseOrder po = new PurchaseOrder();
				po.setNotes("Automatic Order");
				po.setCompany(company);
				po.setTotal(total);
				po.setOrderDetails(orderDetails);


				// The editor receives an unsaved PurchaseOrder; what happens to it next depends on
				// that dialog.
				DialogInventoryPurchaseOrderEditor diie = new DialogInventoryPurchaseOrderEditor(user, po, true);
				diie.setLocationRelativeTo(this);
				diie.setVisible(true);
			}

		} else {

			JOptionPane.showMessageDialog(this, "Must select a company.");
		}
	}
	/**
	 * Selects the first combo entry whose name equals the given text. An entry with a null name
	 * throws NullPointerException, which is logged with its index, and the search goes on.
	 */
	private void setComboBox(String item) {

		for (int i=0; i<cboCompany.getItemCount(); i++) {

			Company c = cboCompany.getItemAt(i);

			try {

				if (c.getName().equals(item)) {

					cboCompany.setSelectedIndex(i);
					break;
				}

			} catch (NullPointerException ex) {

				LOGGER.info(i + "   " + c);
			}
		}
	}

	/**
	 * Starts at index 1 to skip the placeholder that loadCompanies puts at index 0. Each selection
	 * fires companySelected, which writes that company's file only when the auto-load preference
	 * is on.
	 */
	private void loopThroughAllCompanies() {

		if (outputFiles == true) {

			for (int i=1; i<cboCompany.getItemCount(); i++) {

				cboCompany.setSelectedIndex(i);
			}

			// Rebuilds the CSV once after the last company, from all the HTML files in the folder.
			updateTotalsFile();
		}
	}
	/**
	 * Sums the per-company totals encoded in the HTML file names and writes them with a grand
	 * total to _ALL-Analytic Order.CSV in the same folder. The totals come from the rounded
	 * integers in the names, not from the table.
	 */
	private void updateTotalsFile() {

		if (outputFiles == true) {

			double total = 0;
			StringBuffer sb = new StringBuffer();
			for (File f : FILE_FOR_OUTPUT_HTML.listFiles()) {

				String name = f.getName();
				// Only ".html" names are read, which are the files calculateFinalColumns writes.
				// The summary file ends in ".CSV", which endsWith(".html") does not match, so the
				// summary is never counted into itself.
				if (name.endsWith(".html")) {

					// The per-company file name is expected to be "<company>-Analytic
					// Order-<rounded total>.html", with the amount after the last dash. For
					// example, "Acme-Analytic Order-1250.html" gives the brand "Acme" and a total
					// of 1250. A name whose tail does not parse makes Double.parseDouble throw
					// NumberFormatException.
					String brand = name.substring(0, name.lastIndexOf("-"));
					// Because the brand is cut at the last dash, a company name that contains
					// dashes keeps them.
					brand = brand.replace(FILENAME_SUFFIX, "");
					String totalString = name.substring(name.lastIndexOf("-") + 1).replace(".html", "");
					double totalForBrand = Double.parseDouble(totalString);
					total += totalForBrand;

					sb.append(brand + "," + totalForBrand + "\n");
				}
			}

			// For files ending in 1250 and 300, the lines read "Acme,1250.0", then the second
			// brand, then "Total,1550.0", since doubles are appended with Java's default
			// formatting.
			sb.append("Total," + total + "\n");
			Utils.writeString(FILE_FOR_OUTPUT_HTML.getAbsolutePath() + "/_ALL" + FILENAME_SUFFIX + ".CSV", sb.toString());
		}
	}

	/** Callbacks **/
	protected void updateTotalsForItem(int row) {

		loadingData = true;

		// Stops any active cell editor first, so the model holds the value just typed before it is
		// read.
		TableCellEditor tce = table.getCellEditor();
		if (null != tce) {
			tce.stopCellEditing();
		}

		DefaultTableModel model = table.getModel();
		ItemSkuSales item = (ItemSkuSales) table.getObject(row);
		// An empty (null) cell counts as zero added boxes.
		int additionalBoxes = 0;

		Object additionalBoxesObj = model.getValueAt(row, ItemSkuSales.COL_MANUALLY_ADDED_ADDITIONAL_BOXES);
		if (additionalBoxesObj != null) {

			additionalBoxes = Integer.parseInt(additionalBoxesObj.toString());
		}

		// The added boxes are applied with selectedCompany, so the row's order figures use that
		// company's parameters.
		item.setManuallyAddedToOrder(selectedCompany, additionalBoxes);

		table.updateRow(row, item);
		updateOrderTotal();

		loadingData = false;
	}

	/**
	 * Sums order cost and order quantity over all rows into the label. For example, rows of 2
	 * boxes costing 50 and 3 boxes costing 30 show "5 @" over 80 formatted with
	 * Constants.CURRENCY. loadingData is left false on return, whatever it was on entry.
	 */
	private void updateOrderTotal() {

		loadingData = true;
		double total = 0;
		int q = 0;
		for (HBObject hbo : table.getObjects()) {

			ItemSkuSales iss = (ItemSkuSales) hbo;
			total += iss.getTotalOrderCost();
			q += iss.getTotalOrderQuantity();
		}

		lblTotal.setText("<center>" + q + " @<br>" + Constants.CURRENCY.format(total));
		loadingData = false;
	}

	/** Brains **/
	protected double calculateFinalColumns() {

		if (cboCompany.getSelectedIndex() > -1) {

			if (checkToEnableCalculateButton()) {

				loadingData = true;
				Company company = (Company) cboCompany.getSelectedItem();


				// Stop editing
				TableCellEditor tce = table.getCellEditor();
				if (null != tce) {
					tce.stopCellEditing();
				}

				// Variables
				int reorderPosition1Percentage = 33;
				int reorderPosition2Percentage = 66;

				try {

					HTMLEmail order = new HTMLEmail();
					Interval averageInterval = company.getAnalyticInterval();
					// Counts both ends of the interval, so an interval exactly 30 days long is
					// described as a 31-day average.
					int days = (int) averageInterval.toDuration().getStandardDays() + 1;
					String intervalString = " based on a " + days + " day average occuring in the interval of " + Constants.TIME_FORMAT_FULL_DATE.format(averageInterval.getStartMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE.format(averageInterval.getEndMillis());

					order.addLineCenter(SmokeUtils.getStore().getName() + " Analytic Order", "h3");
					order.addLineCenter(company.toString(), "h1");
					order.addLineBreak();
					order.addLineCenter("Analytics Provided by " + SMoKEMetaData.getSystemName(), "h7");
					order.addLineCenter("Based on sales between " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(averageInterval.getStartMillis()) + " & " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(averageInterval.getEndMillis()), "h7");
					order.addLineCenter("Generated on " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(System.currentTimeMillis()), "h7");
					order.addLineBreak();
					order.addLineBreak();
					order.addLineBold("Purchase Order Statistics");
					// Purchase order statistics run from the first year of sales up to now for the
					// selected company.
					HTMLTable poStatsTable = SmokeUtils.getPOStatisticsForCompany(SmokeUtils.getFirstYearOfSales(), ((Company)cboCompany.getSelectedItem()).getId());
					order.addTable(poStatsTable);
					order.addLineBreak();
					order.addLineBreak();
					order.addLineBold("Analytic Order");

					int brandWidth = 15;
					int nameWidth = 25;

					// The company's toString value becomes the start of the file name, which
					// updateTotalsFile later reads back as the brand.
					String filename = cboCompany.getSelectedItem().toString() + FILENAME_SUFFIX;

					LinkedList<String> header = new LinkedList<>();
					header.add("Position");
					header.add("Group");
					header.add("Brand");
					header.add("Name");
					header.add("Inventory<br>(Items)");
					header.add("Unit Cost");
					header.add("Quantity");
					header.add("Total");

					// An empty width list is passed to HTMLTable; any column sizing is left to
					// that class.
					LinkedList<Integer> columnWidths = new LinkedList<>();
					int tableWidth = 1100;
					HTMLTable orderTable = new HTMLTable(header, columnWidths, tableWidth);
					LinkedList<String> dontOrderHeader = new LinkedList<>();
					dontOrderHeader.add("Position");
					dontOrderHeader.add("Group");
					dontOrderHeader.add("Brand");
					dontOrderHeader.add("Name");
					dontOrderHeader.add("Inventory<br>(Items)");

					LinkedList<Integer> dontOrderColumnWidths = new LinkedList<>();
					int dontOrderTableWidth = 1100;
					HTMLTable dontOrderTable = new HTMLTable(dontOrderHeader, dontOrderColumnWidths, dontOrderTableWidth);

					int count = 0;
					double total = 0;
					// Rows with a positive order quantity count toward the box count and cost
					// total. All other rows go only to the "don't order" table, and both tables
					// are filled only while outputFiles is set.
					for (HBObject hbo : table.getObjects()) {

						ItemSkuSales iss = (ItemSkuSales) hbo;

						int boxes = iss.getTotalOrderQuantity();

						if (boxes > 0) {

							count += boxes;
							total += iss.getTotalOrderCost();

							if (outputFiles) {

								LinkedList<Object> rowForOrder = iss.getRowForOrder();
								orderTable.addRow(rowForOrder);

								String brandName = iss.getBrandName();
								if (brandName.length() > brandWidth) {

									brandName = brandName.substring(0, brandWidth - 1);
								}

								String itemName = iss.getItemName();
								if (itemName.length() > nameWidth) {

									itemName = itemName.substring(0, nameWidth - 1);
								}
							}

						} else {

							if (outputFiles) {

								LinkedList<Object> rowForOrder = iss.getRowForOrder();
								dontOrderTable.addRow(rowForOrder);

								String brandName = iss.getBrandName();
								if (brandName.length() > brandWidth) {

									brandName = brandName.substring(0, brandWidth - 1);
								}

								String cigarName = iss.getItemName();
								if (cigarName.length() > nameWidth) {

									cigarName = cigarName.substring(0, nameWidth - 1);
								}
							}
						}
					}

					if (outputFiles) {

						// Holds eight cells to match the eight header columns: "Total" falls under
						// Unit Cost, the box count under Quantity and the money total under Total.
						LinkedList<Object> rowForOrder = new LinkedList<>();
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

						// With 33 and 66, this prints "middle 33 - 66%".
						order.addLine("<b>Group 2 -</b> Items in middle " + (reorderPosition2Percentage - reorderPosition1Percentage) + " - " + reorderPosition2Percentage + "% of sales");
						order.addLine("Reordering for next " + company.getOrderIntervalValueGroup2() + " days" + intervalString);
						order.addLineBreak();

						// With 66, this prints "bottom 34%".
						order.addLine("<b>Overstock or Group 3 -</b> Items are in bottom " + (100-reorderPosition2Percentage) + "% of sales");
						order.addLine("Reordering for next " + company.getOrderIntervalValueGroup3() + " days" + intervalString);
						order.addLineBreak();
						order.addPageBreak();
						order.addLineBold("Items Overstock or in a Group not requiring reorder");
						order.addTable(dontOrderTable);

						// A company with no boxes to order gets a file only when the user answered
						// Yes in dumpRecommendedOrders.
						if (count > 0 || writeOutEvenIfNoOrderNeeded) {

							LOGGER.info("Writing out order for " + filename);
							// The name ends in "-" plus the total, rounded by Utils.round to zero
							// places and cast to int, which is the field updateTotalsFile parses
							// back.
							Utils.writeString(FILE_FOR_OUTPUT_HTML.getAbsolutePath() + "/" + filename + "-" + (int) Utils.round(total, 0) + ".html", order.getEmailContent());
						}

						// Rewrites the CSV after every company, so a partial export still has a
						// totals file.
						updateTotalsFile();
					}

					// Replaces the label text that calculate set with the quantity and cost
					// summary.
					updateOrderTotal();
					loadingData = false;

					return total;

				} catch (NumberFormatException ex) {

					JOptionPane.showMessageDialog(this, "<html>Must use a valid information for calculations.<br><br>Check the items/sku value for the Master Sku for the items.");
				}

			} else {

				JOptionPane.showMessageDialog(this, "<html>Must use a valid information for calculations.<br><br>Check any red text boxes.");
			}
		}

		return 0;
	}

	/** Initializations **/
	private void loadCompanies() {

		cboCompany.addItem(Company.getNoCompanySelectedObject());

		for (Company c : db.getCompanies(true)) {

			cboCompany.addItem(c);
		}
	}

	/** Misc **/
	private KeyValuePair getIntervalAndDisplay(LinkedList<Quarter> q) {

		Quarter qStart = q.get(0);
		Quarter qEnd = q.get(q.size()-1);
		Interval interval = new Interval(qStart.getStart(), qEnd.getEnd());
		String display = qStart.getYear() + " - Q" + qStart.getQuarter();

		if (q.size() > 1) {

			display = display + "-Q" + qEnd.getQuarter();
		}

		return new KeyValuePair(interval, display);
	}

	private boolean checkToEnableCalculateButton() {

		boolean success = true;

		return success;
	}

	/**
	 * Hides the parameters button until a company is known, then updates its caption. It clears
	 * the table under loadingData so the clear does not trigger the edit listener, then auto-loads
	 * or highlights Calculate.
	 */
	protected void companySelected() {

		btnCompanyOrderingParameters.setText("<html><center>Edit Company Ordering Parameters</html>");
		btnCompanyOrderingParameters.setVisible(false);

		selectedCompany = (Company) cboCompany.getSelectedItem();

		if (selectedCompany != null) {

			setOrderingParameterButton();
			loadingData = true;
			table.clear();
			loadingData = false;
			autoLoadOrHighlightCalculateButton();

		} else {

			JOptionPane.showMessageDialog(this, "Must select a company.");
		}
	}

	/**
	 * If the user has never set the preference, it defaults to true, so calculation runs right
	 * after selection.
	 */
	private void autoLoadOrHighlightCalculateButton() {

		Boolean autoLoad = user.getPreferenceValueAsBoolean(true, "analytic_order_auto_load");
		if (autoLoad) {

			calculate();

		} else {

			// The red background marks the table as stale until calculate resets it.
			btnCalculate.setBackgroundRed();
		}
	}

	/**
	 * Adds a caption suffix based on ordering type: 2 or below reads "USE ANALYTICS", 3 to 5 reads
	 * "USE ANALYTICS & MEET DESIRED", and 6 to 8 reads "ONLY MEET DESIRED". A type above 8 gets no
	 * suffix; for example, type 4 gives the middle caption. selectedCompany must be non-null.
	 */
	private void setOrderingParameterButton() {

		String param = "";
		if (selectedCompany.getOrderingType() <= 2) {

			param = "<br>USE ANALYTICS";

		} else if (selectedCompany.getOrderingType() <= 5) {

			param = "<br>USE ANALYTICS & MEET DESIRED";

		} else if (selectedCompany.getOrderingType() <= 8) {

			param = "<br>ONLY MEET DESIRED";
		}

		btnCompanyOrderingParameters.setText("<html><center>Edit Company Ordering Parameters" + param + "</html>");
		btnCompanyOrderingParameters.setVisible(true);
	}

	/**
	 * Rebuilds the table for selectedCompany. It collects each brand's ItemSkuSales rows, sets
	 * units sold and the day count over the analytic interval, sorts them and fills in stock data.
	 * Each row then computes its order, and calculateFinalColumns produces the totals. With no
	 * company, the table is just cleared.
	 */
	protected void calculate() {

		loadingData = true;

		Utils.setWaitCursor(this);

		table.clear();

		if (selectedCompany != null) {

			/** Variables **/
			int maxPosition = db.getMaxItemSkuRanking(selectedCompany.useProductTypeForSkuRankings());

			// Ranking cut-offs for the top 33% and 66% of positions
			double reorderPosition1Percentage = 0.33;
			double reorderPosition2Percentage = 0.66;
			// Converts the percentages to ranking cut-offs. For example, a maximum position of 300
			// gives 99 and 198, since the cast truncates.
			int reorderPosition1 = (int) (reorderPosition1Percentage * maxPosition) ;
			int reorderPosition2 = (int) (reorderPosition2Percentage * maxPosition) ;

			// Pull all the brands/items for the selected company
			HashSet<Integer> brands = SMoKEMetaData.getBrandsForCompany(selectedCompany.getId());
			LinkedHashMap<Integer, ItemSkuSales> items = new LinkedHashMap<>();

			if (brands != null) {

				for (int brandId : brands) {

					// Keys are item ids, so when two brands return the same key, putAll keeps the
					// later brand's row.
					LinkedHashMap<Integer, ItemSkuSales> itemsForBrand = db.itemSkuSalesBuildListForBrandId(selectedCompany.useProductTypeForSkuRankings(), brandId, reorderPosition1, reorderPosition2);

					for (ItemSkuSales iss : itemsForBrand.values()) {

						iss.setQuantitySold(db.itemSkuSalesGetTotalSoldForInterval(iss, selectedCompany.getAnalyticInterval()), (Days.daysIn(selectedCompany.getAnalyticInterval()).getDays()));
					}

					items.putAll(itemsForBrand);
				}

				// The order of rows in the table follows Utils.sortByValue, which relies on how
				// ItemSkuSales values compare.
				items = (LinkedHashMap<Integer, ItemSkuSales>) Utils.sortByValue(items);

				double totalPO = 0;
				for (ItemSkuSales iss : items.values()) {

					// On-hand quantity is looked up per item; missing backorder or
					// unreceived-order counts below are treated as zero.
					int qoh = new QOH(iss.getItemId(), null).getQOH();
					int onUnreceivedOrders = 0;
					int onBackOrders = 0;

					// On backorders
					Integer onBackOrdersObject = SmokeUtils.getDB().backordersGetForItemId(iss.getItemId());

					if (onBackOrdersObject != null) {

						onBackOrders = onBackOrdersObject;
					}

					// On POs
					Integer onUnreceivedOrdersObject = SmokeUtils.getDB().onUnreceivedOrdersGetForItemId(iss.getItemId());

					if (onUnreceivedOrdersObject != null) {

						onUnreceivedOrders = onUnreceivedOrdersObject;
					}

					iss.setInventoryData(qoh, onUnreceivedOrders, onBackOrders);
					// calculateAnalytics both updates the row and returns its cost, which is
					// summed here for the label until calculateFinalColumns replaces the text.
					double totalForISS = iss.calculateAnalytics(selectedCompany);
					totalPO += totalForISS;

					table.addRow(iss);
				}

				lblTotal.setText(Constants.CURRENCY.format(totalPO));
			}

			// Runs even when the company has no brands, so the label and any export file reflect
			// an empty order.
			calculateFinalColumns();
		}

		// Clears the red highlight set by autoLoadOrHighlightCalculateButton once data is loaded.
		btnCalculate.setBackgroundToDefault();
		Utils.setDefaultCursor(this);

		loadingData = false;
	}


	protected void setDesiredStockToZero() {

		JOptionPane.showMessageDialog(this, "Not implemented yet.");
	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	/**
	 * Double-clicking a row opens item details for that row's item id.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

		loadingData = true;

		if (selectedObject != null) {

			ItemSkuSales iss = (ItemSkuSales) selectedObject;
			table.viewItemDetails(iss.getItemId());
		}

		loadingData = false;
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}


	/**
	 * Reloads desired details for the adjusted row from SmokeUtils, recomputes its analytics for
	 * selectedCompany and refreshes the totals; with no desired details found, the row stays as it
	 * was.
	 */
	@Override
	public void itemAdjusted(HBItem item, HBObject hbo) {

		loadingData = true;

		if (hbo != null) {

			ItemSkuSales iss = (ItemSkuSales) hbo;

			DesiredDetails desiredDetails = SmokeUtils.getItemDesiredObject(iss.getItemId(), iss.getItemName());

			if (desiredDetails != null) {

				iss.setDesiredDetails(desiredDetails);
				iss.calculateAnalytics(selectedCompany);
				table.updateSelectedRow(iss);
				calculateFinalColumns();
			}
		}

		loadingData = false;
	}

}
