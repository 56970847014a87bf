/*
 * A dialog that lists active item SKUs, filtered by whether they have a barcode, and lets the user
 * refresh, filter, remove rows and attach a barcode to a selected SKU. Construction places the
 * controls at fixed positions, then, when a user is supplied, groups the three radio buttons so
 * that the selected button's id is the barcode filter, and runs a first load. Every load clears
 * the table and hands it to a loading task, together with the filter and any brand stored in the
 * results label. The task runs behind a progress dialog, and the label is then rewritten with the
 * row count. The label-printing helpers format one SKU for the box, stick or medium printers; the
 * print and brand buttons start hidden.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterBox;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTableItemAdjusted;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcodeSimple;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskLoadBarcodes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Every callback method from these interfaces is left empty, so the table only displays rows and
 * is read on demand through getSelectedObject.
 */
public class DialogBarcodeViewer extends SMoKEDialogWithEscape 
implements  CallbackHBTable, CallbackHBTextField, CallbackHBTableItemAdjusted {

	private static final long serialVersionUID = 5692123263361634603L;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableItems;
	/**
	 * Besides showing the result count, this label holds the selected brand as its attached
	 * object, and each load reads it back through getSelectedBrand.
	 */
	private HBLabel lblResults = new HBLabel("0 Items Needing Reprinted");
	private HBButton btnClose = new HBButton("Close");
	private HBButton btnSearch = new HBButton("Refresh");
	private HBButton btnRemoveSelectedRows = new HBButton("Remove Selected Rows");
	private HBButton btnPrintLabels = new HBButton("Print Labels");
	private HBRadioButton rdShowThoseWithBarcodes;
	private HBRadioButton rdShowThoseWithoutBarcodes;
	private HBRadioButton rdShowAll;
	private HBButtonGroupForRadioButton rdGroupLinked = new HBButtonGroupForRadioButton();
	private HBButton btnSetBrand = new HBButton("Set Brand");
	
	/**
	 * buildGUI always runs so that the components exist. Grouping the filters, the first load and
	 * making Enter trigger Refresh happen only with a non-null user; with a null user the radio
	 * buttons stay ungrouped and the table stays empty.
	 */
	public DialogBarcodeViewer(HBUser user){
		super(user);
		buildGUI();
		if (user != null) {
			setupGUI();
			load();
			this.getRootPane().setDefaultButton(btnSearch);
		}
	}

	/**
	 * One listener is shared by all three radio buttons, so changing the filter reloads the table
	 * at once.
	 */
	private ActionListener alLoad = null;
	private void setupGUI() {
		
		alLoad = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		
		rdGroupLinked.add(rdShowThoseWithBarcodes);
		rdGroupLinked.add(rdShowThoseWithoutBarcodes);
		rdGroupLinked.add(rdShowAll);
		// the selected button's id is the barcode filter; null shows everything
		rdShowThoseWithBarcodes.setId(BooleanUtils.toIntegerObject(true));
		// With Apache Commons Lang, true maps to Integer 1 and false to 0, so the three ids are 1,
		// 0 and null.
		rdShowThoseWithoutBarcodes.setId(BooleanUtils.toIntegerObject(false));
		rdShowAll.setId(null);
		
		rdGroupLinked.addActionListenerToAll(alLoad);
		// The default filter is "with barcodes"; the constructor's own load call supplies the
		// first rows.
		rdGroupLinked.setSelectedButton(rdShowThoseWithBarcodes);
		
		// Both buttons are built and wired in buildGUI but start hidden, so selectBrand and print
		// can only be reached if they are made visible again.
		btnSetBrand.setVisible(false);
		btnPrintLabels.setVisible(false);
		
	}

	private void buildGUI() {
		setTitle("Barcode Tool");
		setBounds(1, 1, 1920, 1000);
		// With a null layout, every child is placed by setBounds against the fixed 1920x1000
		// window.
		contentPanel.setLayout(null);
		setContentPane(this.contentPanel);
		
		btnClose.setBounds(1647, 877, 235, 61);
		contentPanel.add(this.btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 86, 1616, 852);
		contentPanel.add(scrollPane);
		
		// Columns come from the basic metadata set of ItemForPrintingBarcodeSimple, so the rows
		// are of that type, which barcodeAdd relies on when it casts the selection.
		tableItems= new HBTable(
				ItemForPrintingBarcodeSimple.getMetaData(this.user, this, ItemForPrintingBarcodeSimple.MDI_BASIC));
		scrollPane.setViewportView(tableItems);
		
		lblResults.setHorizontalAlignment(SwingConstants.LEFT);
		lblResults.setFontSize(40);
		lblResults.setBounds(21, 26, 1182, 49);
		contentPanel.add(lblResults);
		
		btnSearch.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		btnSearch.setBounds(1445, 26, 192, 49);
		contentPanel.add(btnSearch);
		
		btnRemoveSelectedRows.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		btnRemoveSelectedRows.setBounds(1647, 801, 235, 65);
		contentPanel.add(btnRemoveSelectedRows);
		
		btnPrintLabels.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				print();
			}});
		btnPrintLabels.setBounds(1647, 659, 235, 65);
		contentPanel.add(btnPrintLabels);
		
		rdShowThoseWithBarcodes = new HBRadioButton("Only show items with barcodes");
		rdShowThoseWithBarcodes.setBounds(1647, 26, 235, 23);
		contentPanel.add(rdShowThoseWithBarcodes);
		
		rdShowThoseWithoutBarcodes = new HBRadioButton("Only show without barcodes");
		rdShowThoseWithoutBarcodes.setBounds(1647, 52, 235, 23);
		contentPanel.add(rdShowThoseWithoutBarcodes);
		
		rdShowAll = new HBRadioButton("Show all");
		rdShowAll.setBounds(1647, 78, 235, 23);
		contentPanel.add(rdShowAll);
		
		btnSetBrand.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				selectBrand();
		}});
		btnSetBrand.setBounds(1033, 26, 170, 49);
		contentPanel.add(btnSetBrand);
		
		HBButton btnAddBarcode = new HBButton("Add Barcode");
		btnAddBarcode.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				barcodeAdd();
		}});
		btnAddBarcode.setBounds(1647, 108, 235, 65);
		contentPanel.add(btnAddBarcode);
		
	}

	/**
	 * Needs a selected row. It opens the add-barcode dialog for that row's SKU id, and only when
	 * the dialog yields a barcode does it copy the barcode text into the row object and redraw
	 * that single row.
	 */
	protected void barcodeAdd() {
		HBObject hbo = tableItems.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Must select an Item Sku.");
		} else {
			ItemForPrintingBarcodeSimple i = (ItemForPrintingBarcodeSimple) hbo;
			
			DialogItemSkuBarcodeAdd d = new DialogItemSkuBarcodeAdd(user, i.getItemSkuId(), null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The result is read after setVisible returns; a null result leaves the row unchanged.
			ItemSkuBarcode isb = d.getItemSkuBarcode();
			if (isb != null) {
				i.setBarcode(isb.getBarcode());
				tableItems.updateSelectedRow(i);
			}
		}
	}

	/**
	 * Only the table rows are removed here, so a later load, which rebuilds the table, can show
	 * them again.
	 */
	protected void removeSelected() {
		tableItems.removeSelectedRows();
	}

	/**
	 * Used by the Refresh button, the radio listener and setBrand; it passes null for idsToLoad.
	 */
	protected void load() {
		load(null);
	}
	private TaskLoadBarcodes task = null;
	@SuppressWarnings("boxing")
	protected void load(HashSet<Integer> idsToLoad) {
		// Because the table is cleared first, a failed load leaves an empty table rather than
		// stale rows.
		tableItems.clear();
		try {
			Integer brandId = null;
			Brand brand = getSelectedBrand();
			if (brand != null) {
				brandId = brand.getId();
			}
			// 1 means with barcodes, 0 means without, and null means all, matching the ids set in
			// setupGUI.
			Integer selected = rdGroupLinked.getSelectedButtonId();
			// The task fills tableItems itself and is kept in the task field. The row count below
			// is read only after the progress dialog's setVisible returns.
			task = new TaskLoadBarcodes(tableItems, selected, brandId);
			DialogProgressBar d = new DialogProgressBar(user, task, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			String suffix = " With & Without Barcodes";
			// Example: choosing "Only show without barcodes" gives 0, which is not the id for
			// true, so with 37 rows the label reads "37 Active Item Skus Without Barcodes".
			if (selected != null) {
				if (selected == BooleanUtils.toIntegerObject(true)) {
					suffix = " With Barcodes";
				} else {
					suffix = " Without Barcodes";
				}
			}
			lblResults.setText(tableItems.getRowCount() + " Active Item Skus" + suffix);
		} catch (Exception ex) {
			Utils.showMessageError(ex);
		}
	}

	/**
	 * These callbacks are required by the implemented interfaces and do nothing here.
	 */
	@Override public void doSomethingWhenTableIsSelected(
			HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {}
	@Override public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
	@Override public void valueUpdated(int id, Object newValue, boolean inputValid) {}
	@Override public void itemAdjusted(HBItem item, HBObject selectedObject) {}

	/**
	 * Shows a notice instead of printing; the button that calls this is hidden in setupGUI.
	 */
	protected void print() {
		Utils.showMessageInformation(
				"We are almost done with this...<br><br>"
				+ "Let us know you want it, "
				+ "and we will make it more of a priority.<br><br>"
				+ "Just reference 'BULK BARCODE PRINTER MODULE' on your "
					+ "WhatsApp Thread. ERR-BPP-25");
	}
	
	/**
	 * Builds a medium label showing the brand name, or "BRAND UNKNOWN" when the item has no brand
	 * id. Cigars also get strength, first country, length and ring gauge, while other items print
	 * with these left null. Nothing is printed when is is null.
	 */
	@SuppressWarnings("boxing")
	protected void printLabelsMediumWithMetaData(
			HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
		if (is != null) {
			
			Integer brandId = item.getBrandId();
			String brandName = "";
			if (brandId == null) {
				brandName = "BRAND UNKNOWN";
			} else {
				brandName = SMoKEMetaData.getBrands().get(brandId).getName();
			}
			
			Double length = null;
			Integer ringGauge = null;
			String strength = null;
			String country = null;
			if (item.isCigar()) {
				CigarStrength cs = SMoKEMetaData.getStrengths().get(item.getStrength()); 
				// A strength whose id is 1 is left off the label, so strength stays null.
				if (cs.getId() != 1) {
					strength = cs.getValue();
				}
				// Only the first country in the item's list is used; an id missing from the lookup
				// leaves country null.
				if (item.getCountry().size() > 0) {
					Country c = SMoKEMetaData.getCountriesInteger().get(item.getCountry().get(0));
					if (c != null) {
						country = c.getName();
					}
				}
				length = item.getLength();
				ringGauge = item.getRingGauge();
			}

			ItemSkuBarcode barcode = is.getPrintableBarcode();
			LabelPrinterMediumWithMetaData.printLabel(
					brandName, item.getNameShort(), barcode, 
					length, ringGauge, is.getRetail(), strength, country, quantity);
		}
	}
	
	/**
	 * Prints a box label for the SKU's printable barcode, and is skipped when the SKU or its
	 * barcode is null.
	 */
	@SuppressWarnings("boxing")
	protected void printLaabelsMediumBarcode(
			HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
		if (is != null) {
			ItemSkuBarcode barcode = is.getPrintableBarcode();
			if (barcode != null) {
				LabelPrinterBox.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));
			}
		}
	}
	
	/**
	 * Works like the box variant but sends the label to the stick printer.
	 */
	@SuppressWarnings("boxing")
	protected void printLabelsSmallWithBarcode(
			HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
		if (is != null) {
			ItemSkuBarcode barcode = is.getPrintableBarcode();
			if (barcode != null) {
				LabelPrinterStick.printLabel(new ItemForPrintingBarcode(item, is, barcode, quantity));
			}
		}
	}
	
	/**
	 * Prints a price-only stick label. The discount applies only when is is the item's master SKU,
	 * the product type enables it for labels, the discount is positive, and the SKU holds at least
	 * the minimum number of items. Example: retail 20.00 with a discount of 0.15 gives 20.00 ×
	 * 0.85 = 17.00, which is then passed through Utils.round.
	 */
	@SuppressWarnings("boxing")
	protected void printLabelsSmallWithPricing(
			HBItem item, ItemSku is, int quantity, boolean createPrintableBarcodeIfItDoesntHaveOne) {
		if (is != null) {
			ItemSku masterItemSku = item.getMasterSku();
			double pricing = is.getRetail();
			if (masterItemSku.getItemSkuId().equals(is.getItemSkuId())) {
				ProductType pt = item.getProductType();
				if (pt.isAutoDiscountOnMasterSkuApplyWhenPrintingLabels()
						&& pt.getAutoDiscountForMasterSku() != null
						&& pt.getAutoDiscountForMasterSku() > 0
						&& is.getItemsPerSku() >= pt.getAutoDiscountMasterSkuItemsPerSkuMinimum()) {
					pricing = (double)Utils.round(pricing * (1 - pt.getAutoDiscountForMasterSku()));
				}
			}
			LabelPrinterStick.printLabel(pricing, item.getNameShort(), quantity);
		}
	}

	/**
	 * Opens the brand picker. A chosen brand is stored and triggers a reload, while a null result
	 * keeps the current brand; either way the result is returned.
	 */
	protected Brand selectBrand() {
		DialogBrandSelectUpdated d = new DialogBrandSelectUpdated(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Brand b = d.getBrand();
		if (b != null) {
			setBrand(b);
		}
		return b;
	}
	
	/**
	 * Attaches b to the results label, with its name or "All Brands" as the display text, and
	 * reloads only when b is non-null.
	 */
	private void setBrand(Brand b) {
		String displayText = "All Brands";
		if (b != null) {
			displayText = b.getName();
		}
		lblResults.setObjectInLabel(b, false, displayText);
		boolean brandIsSet = (b != null);
		if (brandIsSet) {
			load();
		}
	}

	/**
	 * The cast relies on the label holding only a Brand or null; setBrand is the only writer shown
	 * here.
	 */
	private Brand getSelectedBrand() {
		return (Brand)lblResults.getObjectInLabel();
	}
}
