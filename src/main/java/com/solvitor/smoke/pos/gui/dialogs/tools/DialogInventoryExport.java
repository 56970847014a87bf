/*
 * Builds an inventory price list as an HTML file from choices made in this dialog. The choices are
 * product types, optional brands, a minimum QOH, box and stick discount fractions, four tag
 * filters and a QOH column toggle. The Export button runs export(), which reads and validates
 * those inputs. It then hands them to dump(), which loads items per product type, filters them by
 * tags and QOH, and writes one table per type. The file is saved under ./data/temp and opened with
 * the system's default program. Both tables call back into this dialog on selection, and that is
 * what enables their remove buttons.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.messaging.HTMLTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.PanelTag;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Acts as the CallbackHBTable for both its product-type table and its brand table, and tells them
 * apart by each table's metadata index.
 */
public class DialogInventoryExport extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 7073729169595887172L;
	private HBPanel contentPane;
	private HBTable table;
	private HBButton btnProductTypeRemove;
	private HBButton btnBrandRemove;
	/**
	 * Created in buildGUI rather than the constructor, so it stays null until buildGUI has run.
	 */
	private HBTextField txtQOH;
	private HBTextField txtStickDiscount;
	private HBTextField txtBoxDiscount;
	private PanelTag tagNoBoxDiscount;
	private PanelTag tagNoStickDiscount;
	private PanelTag tagDontExport;
	private PanelTag tagOnlyExport;
	private HBCheckBox chckbxIncludeQohOn;
	private HBTable tableBrands;

	public DialogInventoryExport(HBUser user) {
		super(user);
		this.contentPane = new HBPanel(new Object());
		this.btnProductTypeRemove = new HBButton("-");
		this.btnBrandRemove = new HBButton("-");
		// Both discount fields hold a fraction of retail, used in dump as retail times fraction,
		// so 0.1 means ten percent off.
		this.txtStickDiscount =  new HBTextField("Stick Discount", 0D, 1D, false, false, true);
		this.txtBoxDiscount =  new HBTextField("Box Discount", 0D, 1D, false, false, true);
		this.tagNoBoxDiscount = new PanelTag(this.user, 0);
		this.tagNoStickDiscount = new PanelTag(this.user, 0);
		this.tagDontExport = new PanelTag(this.user, 0);
		this.tagOnlyExport = new PanelTag(this.user, 0);
		this.chckbxIncludeQohOn = new HBCheckBox("Include QOH on report");

		// buildGUI must run before setupGUI, because setupGUI calls txtQOH, which only exists once
		// buildGUI has created it.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		// These four tag panels only hold a tag selection that dump reads through getTagsInTable;
		// the selection is not written to the database.
		this.tagNoBoxDiscount.doNotUpdateDatabase();
		this.tagNoStickDiscount.doNotUpdateDatabase();
		this.tagDontExport.doNotUpdateDatabase();
		this.tagOnlyExport.doNotUpdateDatabase();
		
		// The return values are discarded, and any ExceptionSaveProblem thrown here is caught and
		// ignored.
		try {
			this.txtQOH.validateInteger();
			this.txtStickDiscount.validateDouble();
			this.txtBoxDiscount.validateDouble();
		} catch (ExceptionSaveProblem e) {}
	}

	private void buildGUI() {
		setTitle("Inventory Dump");
		setBounds(1, 1, 1339, 831);
		setContentPane(this.contentPane);
		// With the layout manager set to null, every component below is placed by its own
		// setBounds call.
		this.contentPane.setLayout(null);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 38, 295, 359);
		this.contentPane.add(scrollPane);
		// MDI_NAME_ONLY is the index that doSomethingWhenTableIsSelected checks to recognise this
		// table, and passing this registers the dialog as its callback.
		this.table = new HBTable(ProductType.getMetaData(this.user, this, ProductType.MDI_NAME_ONLY));
		scrollPane.setViewportView(this.table);
		HBButton btnProductTypeAdd = new HBButton("+");
		btnProductTypeAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addProductType();
			}
		});
		btnProductTypeAdd.setBounds(329, 38, 65, 65);
		this.contentPane.add(btnProductTypeAdd);
		this.btnProductTypeRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeProductType();
			}
		});
		// Stays disabled until a row is selected, when the selection callback enables it.
		this.btnProductTypeRemove.setEnabled(false);
		this.btnProductTypeRemove.setBounds(329, 114, 65, 65);
		this.contentPane.add(this.btnProductTypeRemove);
		HBLabel lblProductTypesTo = new HBLabel("Product Types to Export");
		lblProductTypesTo.setBounds(24, 11, 295, 26);
		this.contentPane.add(lblProductTypesTo);
		HBLabel lblMustHaveAtleast = new HBLabel("Must have at least this QOH");
		lblMustHaveAtleast.setBounds(808, 38, 172, 26);
		this.contentPane.add(lblMustHaveAtleast);
		HBLabel lblLeaveBlankIf = new HBLabel(true, "Leave blank if you want all active items exported");
		lblLeaveBlankIf.setBounds(808, 65, 164, 35);
		this.contentPane.add(lblLeaveBlankIf);
		this.txtQOH = new HBTextField(null, "QOH", 2, true, false, false);
		this.txtQOH.setBounds(981, 38, 133, 65);
		this.contentPane.add(this.txtQOH);
		this.txtQOH.setColumns(10);
		this.txtBoxDiscount.setColumns(10);
		this.txtBoxDiscount.setBounds(981, 114, 133, 65);
		this.contentPane.add(this.txtBoxDiscount);
		HBLabel lblDefaultBoxDiscount = new HBLabel("Must have at least this QOH");
		lblDefaultBoxDiscount.setText("Default Box Discount");
		lblDefaultBoxDiscount.setBounds(808, 114, 172, 26);
		this.contentPane.add(lblDefaultBoxDiscount);
		HBLabel lblDefaultStickDiscount = new HBLabel("Must have at least this QOH");
		lblDefaultStickDiscount.setText("Default Stick Discount");
		lblDefaultStickDiscount.setBounds(808, 314, 172, 26);
		this.contentPane.add(lblDefaultStickDiscount);
		this.txtStickDiscount.setColumns(10);
		this.txtStickDiscount.setBounds(981, 314, 133, 65);
		this.contentPane.add(this.txtStickDiscount);
		HBButton btnExport = new HBButton("Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		btnExport.setBounds(24, 713, 1282, 65);
		this.contentPane.add(btnExport);
		this.tagNoBoxDiscount.setBounds(981, 190, 325, 113);
		this.contentPane.add(this.tagNoBoxDiscount);
		HBLabel lblNoBoxDiscount = new HBLabel(true, true, "No Box Discount if  Item has This Tag");
		lblNoBoxDiscount.setBounds(808, 200, 164, 42);
		this.contentPane.add(lblNoBoxDiscount);
		HBLabel lblNoStickDiscount = new HBLabel(true, true, "No Stick Discount if  Item has This Tag");
		lblNoStickDiscount.setBounds(808, 400, 164, 42);
		this.contentPane.add(lblNoStickDiscount);
		this.tagNoStickDiscount.setBounds(981, 390, 325, 113);
		this.contentPane.add(this.tagNoStickDiscount);
		this.tagDontExport.setBounds(24, 439, 325, 113);
		this.contentPane.add(this.tagDontExport);
		HBLabel lblDontExportTag = new HBLabel(true, "Don't Export Items with this Tag");
		lblDontExportTag.setHorizontalAlignment(SwingConstants.CENTER);
		lblDontExportTag.setBounds(24, 408, 295, 42);
		this.contentPane.add(lblDontExportTag);
		this.tagOnlyExport.setBounds(24, 589, 325, 113);
		this.contentPane.add(this.tagOnlyExport);
		HBLabel lblOnlyExportTag = new HBLabel(true, "Item must have this Tag to be exported");
		lblOnlyExportTag.setHorizontalAlignment(SwingConstants.CENTER);
		lblOnlyExportTag.setBounds(24, 563, 325, 26);
		this.contentPane.add(lblOnlyExportTag);
		this.chckbxIncludeQohOn.setBounds(808, 529, 185, 26);
		this.contentPane.add(this.chckbxIncludeQohOn);
		HBLabel lblNote = new HBLabel(true, "Note: This will add about 4 seconds per item that will be loaded, so be patient. If you are using this for the website or customers, then you might not want QOH displayed since someone could calculate your total inventory amount.");
		lblNote.setFontColorToYellow();
		lblNote.setBounds(829, 554, 477, 51);
		this.contentPane.add(lblNote);
		JScrollPane scrollPaneBrands = new JScrollPane();
		scrollPaneBrands.setBounds(414, 38, 295, 359);
		this.contentPane.add(scrollPaneBrands);
		// MDI_BASIC is how the selection callback tells this brand table apart from the
		// product-type table.
		this.tableBrands = new HBTable(Brand.getMetaData(this.user, this, Brand.MDI_BASIC, true));
		scrollPaneBrands.setViewportView(this.tableBrands);
		HBButton btnBrandAdd = new HBButton("+");
		btnBrandAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				brandAdd();
			}
		});
		btnBrandAdd.setBounds(719, 38, 65, 65);
		this.contentPane.add(btnBrandAdd);
		this.btnBrandRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				brandRemove();
			}
		});
		this.btnBrandRemove.setEnabled(false);
		this.btnBrandRemove.setBounds(719, 114, 65, 65);
		this.contentPane.add(this.btnBrandRemove);
		HBLabel lblBrandsToExport = new HBLabel("Brands to Export");
		lblBrandsToExport.setBounds(414, 11, 295, 26);
		this.contentPane.add(lblBrandsToExport);
		
		lblLeaveBlankIf.setFontColorToYellow();
	}

	/**
	 * Turns the form into arguments for dump; any ExceptionSaveProblem from a check or a validate
	 * call is shown to the user, and in that case nothing is exported.
	 */
	protected void export() {
		try {
			LinkedList<HBObject> productTypeObjects = this.table.getObjects();
			ArrayList<ProductType> productTypes = new ArrayList<ProductType>();
			// At least one product type is required, because dump writes one section per product
			// type.
			if (productTypeObjects == null || productTypeObjects.size() == 0) {
				throw new ExceptionSaveProblem("Must add at least one product type.");
			}
			for (HBObject hbo : productTypeObjects) {
				productTypes.add((ProductType) hbo);
			}

			LinkedList<HBObject> brandObjects = this.tableBrands.getObjects();
			// Stays null when no brand is listed, and that null is what itemsLoad receives as its
			// brand argument.
			ArrayList<Integer> brandIds = null;
			if (brandObjects != null && brandObjects.size() > 0) {
				brandIds = new ArrayList<>();
				for (HBObject hbo : brandObjects) {
					brandIds.add(((Brand) hbo).getId());
				}
			}
			
			// Each value can be null; in dump a null qoh turns off the QOH filter, and a null
			// discount leaves out that discount's column pair.
			Integer qoh = this.txtQOH.validateInteger();
			Double stickDiscount = this.txtStickDiscount.validateDouble();
			Double boxDiscount = this.txtBoxDiscount.validateDouble();
			
			// The stick discount goes in as transactionSkuDiscount and the box discount as
			// masterSkuDiscount, matching the single-unit and box SKUs in dump.
			dump(productTypes, brandIds, stickDiscount, boxDiscount, qoh);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	/**
	 * Builds two column layouts, where the cigar one adds Length and Ring Gauge after Name. It
	 * then fills each product type's rows in exactly the order the columns were appended, so
	 * header, widths and row cells must change together.
	 */
	private void dump(ArrayList<ProductType> productTypes, ArrayList<Integer> brandIds, Double transactionSkuDiscount, Double masterSkuDiscount, Integer qoh) {
		Utils.setWaitCursor(this);
		HTMLEmail html = new HTMLEmail();
		html.addLine(SmokeUtils.getStore().getName(), 0, true, "h3", null);
		html.addLine("Inventory", 0, true, "h3", null);
		html.addLineBreak();
		html.addLineBreak();
		html.addLine("Call us at " + SmokeUtils.getStore().getStorePhoneNumber() + " to place an order.", null, true, "h4", null);
		html.addLineBreak();
		html.addLineBreak();
		// Header names and column widths are parallel lists and must keep the same length and
		// order.
		LinkedList<String> header = new LinkedList<>();
		LinkedList<Integer> columnWidths = new LinkedList<>();
		header.add("Item Id");
		header.add("Brand");
		header.add("Name");
		header.add("Items/Box");
		header.add("Box Retail");
		columnWidths.add(100);
		columnWidths.add(300);
		columnWidths.add(300);
		columnWidths.add(100);
		columnWidths.add(100);
		LinkedList<String> headerCigar = new LinkedList<>();
		LinkedList<Integer> columnWidthsCigar = new LinkedList<>();
		headerCigar.add("Item Id");
		headerCigar.add("Brand");
		headerCigar.add("Name");
		headerCigar.add("Length");
		headerCigar.add("Ring Gauge");
		headerCigar.add("Items/Box");
		headerCigar.add("Box Retail");
		columnWidthsCigar.add(100);
		columnWidthsCigar.add(300);
		columnWidthsCigar.add(300);
		columnWidthsCigar.add(100);
		columnWidthsCigar.add(100);
		columnWidthsCigar.add(100);
		columnWidthsCigar.add(100);
		// A null box discount leaves out both box discount columns, and the row code below also
		// skips those cells.
		if (masterSkuDiscount != null) {
			header.add("Box Discount");
			header.add("Discounted Box Total");
			headerCigar.add("Box Discount");
			headerCigar.add("Discounted Box Total");
			columnWidths.add(100);
			columnWidths.add(100);
			columnWidthsCigar.add(100);
			columnWidthsCigar.add(100);
		}
		header.add("Single Retail");
		columnWidths.add(100);
		headerCigar.add("Single Retail");
		columnWidthsCigar.add(100);
		if (transactionSkuDiscount != null) {
			header.add("Single Discount");
			header.add("Discounted Single Total");
			headerCigar.add("Single Discount");
			headerCigar.add("Discounted Single Total");
			columnWidths.add(100);
			columnWidths.add(100);
			columnWidthsCigar.add(100);
			columnWidthsCigar.add(100);
		}
		// The QOH column is appended last, and the row code adds its cell last for the same
		// reason.
		if (this.chckbxIncludeQohOn.isSelected()) {
			header.add("QOH");
			headerCigar.add("QOH");
			columnWidths.add(100);
			columnWidthsCigar.add(100);
		}
		
		// Each map is keyed by tag id, and only the keys are used when matching an item's tags.
		LinkedHashMap<Integer, String> tagsDontExport = this.tagDontExport.getTagsInTable();
		LinkedHashMap<Integer, String> tagsOnlyExport = this.tagOnlyExport.getTagsInTable();
		LinkedHashMap<Integer, String> tagsNoStickDiscount = this.tagNoStickDiscount.getTagsInTable();
		LinkedHashMap<Integer, String> tagsNoBoxDiscount = this.tagNoBoxDiscount.getTagsInTable();
		
		for (ProductType productType : productTypes) {
			html.addLine(productType.getName() + " Inventory", 0, true, "h5", null);

			// Loads the items for one product type, passing the brand id list or null from export.
			LinkedHashMap<Integer, HBItem> items = SmokeUtils.getDB().itemsLoad(productType.getId(), brandIds, true, null, null, false, null);
			HTMLTable table = null;
			// Cigar types use the wider layout, and the row code below checks isCigar again to add
			// the two matching cells.
			if (ProductType.isCigar(productType)) {
				table = new HTMLTable(headerCigar, columnWidthsCigar);
			} else {
				table = new HTMLTable(header, columnWidths);
			}
			
			for (HBItem item : items.values()) {
				LinkedHashMap<Integer, TagLink> itemTagLinks = new LinkedHashMap<>();
				// Tag links are fetched per item only when at least one tag filter has entries;
				// otherwise the empty map leaves itemTags empty.
				if (tagsDontExport.size() > 0 || tagsOnlyExport.size() > 0 || tagsNoStickDiscount.size() > 0 || tagsNoBoxDiscount.size() > 0) {
					itemTagLinks = SmokeUtils.getDB().tagLinkGet(0, item.getId());
				}
				HashSet<Integer> itemTags = new HashSet<>();
				for (TagLink tl : itemTagLinks.values()) {
					itemTags.add(tl.getTagId());
				}
				
				boolean include = true;
				// Any one of the item's tags that appears in the don't-export list excludes the
				// item.
				if (include && tagsDontExport.size() > 0) {
					for (Integer tagId : itemTags) {
						if (tagsDontExport.containsKey(tagId)) {
							include = false;
						}
					}
				}
				
				// When an only-export list exists, the item is excluded unless at least one of its
				// tags is in that list; an item with no tags is therefore dropped.
				if (include && tagsOnlyExport.size() > 0) {
					include = false;
					for (Integer tagId : itemTags) {
						if (tagsOnlyExport.containsKey(tagId)) {
							include = true;
						}
					}
				}
				
				// With a minimum of 5, an item with QOH 5 is kept, while QOH 4 or a null QOH drops
				// it.
				if (include && qoh != null) {
					if (item.getQOH() != null && item.getQOH() >= qoh) {
						include = true;
					} else {
						include = false;
					}
				}
				
				if (include) {
					LinkedList<Object> row = new LinkedList<>();
					row.add(item.getId());
					row.add(item.getBrandName());
					row.add(item.getName());
					// Blank strings stand in for a missing length or ring gauge, so the row keeps
					// the cigar column count.
					if (ProductType.isCigar(productType)) {
						if (item.getLength() != null) {
							row.add(item.getLength());
						} else {
							row.add("");
						}
						if (item.getRingGauge() != null) {
							row.add(item.getRingGauge());
						} else {
							row.add("");
						}
					}
					ItemSku masterSku = item.getMasterSku();
					// Blanks for items per box and box retail, plus two more when the box discount
					// columns exist, keep later cells under the right headers.
					if (masterSku == null) {
						row.add("");
						row.add("");
						if (masterSkuDiscount != null) {
							row.add("");
							row.add("");
						}
					} else {
						row.add(masterSku.getItemsPerSku());
						row.add(Constants.CURRENCY.format(masterSku.getRetail()));

						if (masterSkuDiscount != null) {
							boolean discountAvailable = true;
							// A single matching no-box-discount tag removes the discount for this
							// item.
							if (tagsNoBoxDiscount.size() > 0) {
								for (Integer tagId : itemTags) {
									if (tagsNoBoxDiscount.containsKey(tagId)) {
										discountAvailable = false;
									}
								}
							}
							if (discountAvailable) {
								// A box retail of 50.00 at 0.1 gives a discount of 5.00, so the
								// cells show the percentage of 0.1 and 45.00.
								double discount = masterSku.getRetail() * masterSkuDiscount;
								row.add(Constants.PERCENTAGE.format(masterSkuDiscount));
								row.add(Constants.CURRENCY.format(masterSku.getRetail() - discount));
							} else {
								// A tagged item still fills both discount columns, showing zero
								// percent and its full retail as the total.
								row.add(Constants.PERCENTAGE.format(0D));
								row.add(Constants.CURRENCY.format(masterSku.getRetail()));
							}
						}
					}

					ItemSku transactionSku = item.getTransactionSku(true);
					// One blank for single retail, plus two more when the single discount columns
					// exist.
					if (transactionSku == null) {
						row.add("");
						if (transactionSkuDiscount != null) {
							row.add("");
							row.add("");
						}
					} else {
						row.add(Constants.CURRENCY.format(transactionSku.getRetail()));

						if (transactionSkuDiscount != null) {
							boolean discountAvailable = true;
							// A single matching no-stick-discount tag removes the discount for
							// this item.
							if (tagsNoStickDiscount.size() > 0) {
								for (Integer tagId : itemTags) {
									if (tagsNoStickDiscount.containsKey(tagId)) {
										discountAvailable = false;
									}
								}
							}
							if (discountAvailable) {
								// A single retail of 8.00 at 0.25 gives a discount of 2.00, so the
								// cells show the percentage of 0.25 and 6.00.
								double discount = transactionSku.getRetail() * transactionSkuDiscount;
								row.add(Constants.PERCENTAGE.format(transactionSkuDiscount));
								row.add(Constants.CURRENCY.format(transactionSku.getRetail() - discount));
							} else {
								row.add(Constants.PERCENTAGE.format(0D));
								row.add(Constants.CURRENCY.format(transactionSku.getRetail()));
							}
						}
					}
					
					// The checkbox is read again here and must agree with the header built above,
					// so the QOH cell lines up with the QOH column.
					if (this.chckbxIncludeQohOn.isSelected()) {
						row.add(item.getQOH());
					}
					
					table.addRow(row);
				}
			}

			html.addTable(table);
			html.addLineBreak();
			html.addLineBreak();
		}
		// The file name carries the current time formatted for file names, so each export writes a
		// new file in ./data/temp.
		File f = new File("./data/temp/inventory-"+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_FOR_FILE_NAME.format(System.currentTimeMillis()) + ".html");
		Utils.writeString(f, html.getEmailContent(false));
		// The wait cursor is reset before the file is opened in the system's default program.
		Utils.setDefaultCursor(this);
		Utils.openAFileWithSystemDefaultProgram(f);
	}

	/**
	 * Removes the selected product types only after the user confirms; with nothing selected, a
	 * message is shown instead.
	 */
	protected void removeProductType() {
		LinkedList<HBObject> selected = this.table.getSelectedObjects();
		if (selected == null || selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a Product Type.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove these " + selected.size() + " product types?");
			// Only OK_OPTION removes the rows; any other answer leaves the table unchanged.
			if (fb == JOptionPane.OK_OPTION) {
				this.table.removeRowsSelected();
			}
		}
	}

	/**
	 * Reads getProductTypes once setVisible returns and appends each type as a row; a null list
	 * adds nothing.
	 */
	protected void addProductType() {
		DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(this.user, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		List<ProductType> pts = d.getProductTypes();
		if (pts != null) {
			for (ProductType pt : pts) {
				this.table.addRow(pt);
			}
		}
	}
	
	/**
	 * Removes the selected brands only after the user confirms; with nothing selected, a message
	 * is shown instead.
	 */
	protected void brandRemove() {
		LinkedList<HBObject> selected = this.tableBrands.getSelectedObjects();
		if (selected == null || selected.size() == 0) {
			JOptionPane.showMessageDialog(this, "Must select a Brand.");
		} else {
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove these " + selected.size() + " brands?");
			if (fb == JOptionPane.OK_OPTION) {
				this.tableBrands.removeRowsSelected();
			}
		}
	}

	/**
	 * Reads getSelectedBrands once setVisible returns and appends each brand as a row; a null list
	 * adds nothing.
	 */
	protected void brandAdd() {
		DialogBrandSelect d = new DialogBrandSelect(this.user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		List<Brand> brands = d.getSelectedBrands();
		if (brands != null) {
			for (Brand b : brands) {
				this.tableBrands.addRow(b);
			}
		}
	}

	/**
	 * Enables the remove button of whichever table fired the event, and disables it when the
	 * selection becomes null.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		if (table.getMetaDataIndex() == ProductType.MDI_NAME_ONLY) {
			this.btnProductTypeRemove.setEnabled(selectedObject != null);
		} else if (table.getMetaDataIndex() == Brand.MDI_BASIC) {
			this.btnBrandRemove.setEnabled(selectedObject != null);
		}
	}

	/**
	 * Clicks, double clicks and drag-and-drop on either table do nothing here; these handlers are
	 * empty because CallbackHBTable requires them.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
