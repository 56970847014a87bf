/*
 * Edits an existing Brand, or creates a new one, in a dialog with absolute positioning. The
 * constructor lays out the components, hooks up the markup-field callbacks and then calls
 * loadBrand. loadBrand either fills the fields from the given brand or, when given null, asks for
 * a name and either adopts a matching brand or builds a new unsaved one. Saving copies the fields
 * into the brand, writes it, rebuilds its company links from the companies table and refreshes
 * SMoKEMetaData. Adding brand lines, adding or removing companies and changing the active state go
 * straight to the database, and each first goes through isSaved so the brand has an id.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.common.tools.dataScraper.UpdateCigarsForBrand;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonItem;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogBrandEdit extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackHBTextField
{
	private static final long serialVersionUID = 8048519987324053500L;

	/**
	 * Callback ids come from the hash codes of fixed strings. valueUpdated compares the id it
	 * receives against these two to tell which markup field changed, so the two hashes must
	 * differ.
	 */
	private static final int MARKUP_TO_MSRP = "MARKUP TO MSRP".hashCode();
	private static final int MARKUP_TO_RETAIL = "MARKUP TO RETAIL".hashCode();

	/**
	 * Fetched once per dialog; every read and write below goes through this connection.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Null here means "create a new brand". loadBrand replaces it with a found brand or a new one,
	 * and later methods use it without a null check.
	 */
	private Brand brand = null; 
	private HBPanel contentPane = new HBPanel(new Object()); 
	private HBTextField txtName = new HBTextField("Name for Brand", true, Integer.valueOf(3), Integer.valueOf(100), false, true);
	/**
	 * Uses ReceiptMainClass.ITEM_NAME_LENGTH, the same length loadBrand cuts a new brand's name to
	 * when it fills in the short name.
	 */
	private HBTextField txtNameShort = new HBTextField("Short Name for Brand", true, Integer.valueOf(3), Integer.valueOf(ReceiptMainClass.ITEM_NAME_LENGTH), false, true);
	private HBButton btnSave; // This button has an action listener
	private HBTable tableBrandLines;
	private HBCheckBox chckbxActiveBrand = new HBCheckBox("Active");
	private HBButton btnBrandLineAdd = new HBButton("+"); // This button has an action listener
	private HBButton btnBrandLineRemove = new HBButton("-");
	private HBButton btnCompanyRemove = new HBButton("-");
	private HBButton btnCompanyAdd = new HBButton("+");
	private HBLabel lblMarkupMSRP = new HBLabel("No Markup");
	private HBLabel lblMarkupStore = new HBLabel("No Markup");
	/**
	 * Markups are fractions of cost: markupAdjusted displays the value times 100 as a percent, so
	 * 0.25 means 25%.
	 */
	private HBTextField txtMarkupMSRP = new HBTextField("Markup MSRP", Double.valueOf(-100), null, false, false, true);
	private HBTextField txtMarkupRetail = new HBTextField("Markup Retail", Double.valueOf(-100), null, false, false, true);
	private HBTable tableCompanies;
	private HBButton btnDownloadCigars = new HBButton("Download Cigars");
	/**
	 * Logo preview. Clicking it opens the same image picker as the Set Image button, and
	 * setupButton redraws it.
	 */
	private HBButtonItem btnGUIAppearanceButton = new HBButtonItem(null, null, null, null); // This button has an action listener

	/**
	 * Create the dialog.
	 */
	public DialogBrandEdit(HBUser user, Brand brand)
	{
		super(user);
		this.brand = brand;
		
		// The order matters: buildGUI creates both tables, which loadBrand fills, and it sets the
		// title from the brand passed in before loadBrand can replace that brand.
		buildGUI();
		setupGUI();
		
		loadBrand();
	}
	
	private void setupGUI() 
	{
		txtMarkupRetail.setCallback(MARKUP_TO_RETAIL, this); 
		txtMarkupMSRP.setCallback(MARKUP_TO_MSRP, this);
		
		// The cigar download button is shown only to users for whom isDev() is true.
		btnDownloadCigars.setVisible(user.isDev());
	}

	private void buildGUI()
	{
		// For example, a brand named Foo with id 12 gives "Brand Information Foo [12]", an unsaved
		// one gives "Brand Information Foo [NOT SAVED YET!]", and a null brand leaves just "Brand
		// Information".
		String title = "Brand Information";
		if (brand != null)
		{
			title += " " + brand.getName();
			if (brand.getId() == null)
			{
				title += " [NOT SAVED YET!]";
			}
			else
			{
				title += " [" + brand.getId() + "]";
			}
		}
		setTitle(title);
		
		setBounds(100, 100, 1055, 709);
		// With a null layout every component relies on its explicit setBounds, so resizing the
		// dialog does not rearrange anything.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	close();
		    }});
		
		txtNameShort.setBounds(83, 139, 672, 44);
		contentPane.add(txtNameShort);
		btnClose.setBounds(753, 601, 128, 48);
		contentPane.add(btnClose);
		
		HBLabel lblName = new HBLabel("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(0, 22, 73, 14);
		contentPane.add(lblName);
		
		txtName.setBounds(83, 22, 672, 44);
		contentPane.add(txtName);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	// Save from the button checks for company links and hides the dialog on success;
		    	// isSaved calls the same method with both flags off.
		    	saveBrand(true, true);
		    }});
		
		btnSave.setBounds(893, 601, 128, 48);
		contentPane.add(btnSave);
		
		HBLabel lblNameChangeWarning = new HBLabel("<html><center>It is not recommended to change the name of the brand. If you "
				+ "wish for it to appear differently, then change the alias. If you change "
				+ "the name, then it might not receive automatic updates when new items "
				+ "are available.</html>");
		
		lblNameChangeWarning.setFontSize(16);
		// This replaces the text given to the constructor above, so only this message is ever
		// shown.
		lblNameChangeWarning.setText("<html><center>If you are editing a CIGAR BRAND, then careful adjusting the name at all. If you "
				+ "change the name, then it might not receive automatic updates when new items "
				+ "are available.</html>");
		lblNameChangeWarning.setHorizontalAlignment(SwingConstants.CENTER);
		lblNameChangeWarning.setFontColor(Constants.YELLOW);
		lblNameChangeWarning.setBounds(82, 71, 673, 57);
		contentPane.add(lblNameChangeWarning);
		
		// The checkbox text is cleared because the separate "Active" label placed to its left
		// carries the caption.
		chckbxActiveBrand.setText("");
		chckbxActiveBrand.setBounds(92, 182, 30, 37);
		contentPane.add(chckbxActiveBrand);
		
		HBPanel spBrandLines = new HBPanel("Brand Lines (ex. Undercrown & KFC for Drew Estate)", true);
		spBrandLines.setLayout(null);
		spBrandLines.setBounds(20, 232, 491, 163);
		contentPane.add(spBrandLines);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(15, 26, 402, 119);
		spBrandLines.add(scrollPane);
		
		// Both tables are built with an MDI_BASIC index. doSomethingWhenTableIsSelected tells them
		// apart by getMetaDataIndex, so BrandLine.MDI_BASIC and Company.MDI_BASIC must hold
		// different values.
		HBTableMetaData brandLineMetaData = BrandLine.getTableMetaData(user, this, BrandLine.MDI_BASIC);
		brandLineMetaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableBrandLines = new HBTable(brandLineMetaData);
		scrollPane.setViewportView(tableBrandLines);
		
		btnBrandLineAdd.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	addBrandLine();
		    }});
		
		btnBrandLineAdd.setBounds(427, 26, 54, 54);
		spBrandLines.add(btnBrandLineAdd);  
		
		btnBrandLineRemove.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	removeBrandLine(); 
		    }});
		
		// Starts disabled; the selection callbacks enable it once a row is picked.
		btnBrandLineRemove.setEnabled(false);
		btnBrandLineRemove.setBounds(427, 91, 54, 54);
		spBrandLines.add(btnBrandLineRemove);
		
		HBPanel spCompanies = new HBPanel("Companies to order from", true);
		spCompanies.setLayout(null);
		spCompanies.setBounds(521, 232, 500, 163);
		contentPane.add(spCompanies);
		
		JScrollPane scrollPaneCompanies = new JScrollPane();
		scrollPaneCompanies.setBounds(15, 26, 411, 119);
		spCompanies.add(scrollPaneCompanies);
		
		HBTableMetaData companyMetaData = Company.getTableMetaData(user, this, Company.MDI_BASIC);
		companyMetaData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableCompanies = new HBTable(companyMetaData);
		scrollPaneCompanies.setViewportView(tableCompanies);
		
		// Same as the brand line remove button: it stays disabled until a company row is selected.
		btnCompanyRemove.setEnabled(false);
		btnCompanyRemove.setBounds(436, 91, 54, 54);
		spCompanies.add(btnCompanyRemove);
		btnCompanyRemove.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	companyRemove(); 
		    }});
				
		btnCompanyAdd.setBounds(436, 26, 54, 54);
		spCompanies.add(btnCompanyAdd);
		btnCompanyAdd.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	companyAdd();
		    }});
		
		HBPanel spMarkups = new HBPanel("Markup for Brand", true);
		spMarkups.setLayout(null);
		spMarkups.setBounds(151, 406, 736, 184);
		contentPane.add(spMarkups);
		
		txtMarkupMSRP.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtMarkupMSRP.setBounds(13, 45, 178, 56);
		spMarkups.add(txtMarkupMSRP);
		
		lblMarkupMSRP.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupMSRP.setBounds(201, 45, 164, 73);
		spMarkups.add(lblMarkupMSRP);

		lblMarkupStore.setVerticalAlignment(SwingConstants.TOP);
		lblMarkupStore.setBounds(562, 45, 164, 73);
		spMarkups.add(lblMarkupStore);
		
		txtMarkupRetail.setFont(new Font("Tahoma", Font.PLAIN, 35));
		txtMarkupRetail.setColumns(10);
		txtMarkupRetail.setBounds(374, 45, 178, 56);
		spMarkups.add(txtMarkupRetail);

		HBLabel lblMarkupToMsrp = new HBLabel("Markup to MSRP");
		lblMarkupToMsrp.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToMsrp.setBounds(13, 20, 178, 24);
		spMarkups.add(lblMarkupToMsrp);
		
		HBLabel lblMarkupToStore = new HBLabel("Markup to Store Pricing");
		lblMarkupToStore.setHorizontalAlignment(SwingConstants.CENTER);
		lblMarkupToStore.setBounds(374, 20, 178, 24);
		spMarkups.add(lblMarkupToStore);
		
		// The markup is applied to cost, not derived from gross profit; markupAdjusted computes
		// retail as cost plus cost times markup.
		HBLabel lblMarkupNote = new HBLabel("<html>NOTE: Some companies use Gross Profit (GP) as the calculation for the markup. This system does not use Gross Profit. To find the value to use, just double the gross profit.</html>");
		lblMarkupNote.setForeground(Color.RED);
		lblMarkupNote.setBounds(13, 129, 713, 45);
		spMarkups.add(lblMarkupNote);
	
		HBLabel lblActive = new HBLabel("Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(20, 182, 63, 37);
		contentPane.add(lblActive);
		
		// Only visible for developers
		btnDownloadCigars.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	updateCigars();
		    }});
		btnDownloadCigars.setBounds(20, 601, 214, 48);
		contentPane.add(btnDownloadCigars);
		
		btnGUIAppearanceButton.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	findImage();
		    }});
		btnGUIAppearanceButton.setBounds(765, 40, 165, 165);
		contentPane.add(btnGUIAppearanceButton);
		
		HBLabel lblPreviewHere = new HBLabel("Brand Logo");
		lblPreviewHere.setVerticalAlignment(SwingConstants.TOP);
		lblPreviewHere.setHorizontalAlignment(SwingConstants.CENTER);
		lblPreviewHere.setFontSize(14);
		lblPreviewHere.setBounds(765, 22, 165, 19);
		contentPane.add(lblPreviewHere);
		
		HBButton btnSetImage = new HBButton("<html><center>Set<br>Image</html>", 2);
		btnSetImage.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	findImage();
		    }});
		btnSetImage.setFontSize(14);
		btnSetImage.setBounds(940, 40, 81, 52);
		contentPane.add(btnSetImage);
		
		HBButton btnClearImage = new HBButton("<html><center>Clear<br>Image</html>", 2);
		btnClearImage.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) {
		    	clearImage();
		    }});
		btnClearImage.setFontSize(14);
		btnClearImage.setBounds(940, 103, 81, 52);
				contentPane.add(btnClearImage);
		
		HBLabel lblShortName = new HBLabel(true, true, "Short<br>Name");
		lblShortName.setVerticalAlignment(SwingConstants.TOP);
		lblShortName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblShortName.setBounds(10, 139, 63, 44);
		contentPane.add(lblShortName);
	}

	/**
	 * The key passed here must match one of the literals that markupAdjusted tests for.
	 */
	protected void updateMarkupStorePricing() 
	{
		markupAdjusted("markupToRetail");
	}

	protected void updateMarkupMSRP() 
	{
		markupAdjusted("markupToMSRP");
	}

	protected void findImage() 
	{
		Utils.showMessageInformation("Brand Images should be 165 pixels in width and height.<br><br>Larger images are just centered on the button.");
		// Only the first value the map's iterator returns is used; HashMap order is not defined,
		// so if several images come back, which one is picked is not fixed. An empty map or a null
		// entry returns without touching the button.
		HashMap<Integer, HBWebImage> allImages = SmokeUtils.saveImageBrand(null, brand);
		HBWebImage webImage = null; 
		if (allImages.size() > 0)
		{
			webImage = allImages.values().iterator().next();
		}
		
		if (webImage == null)
		{
			return;
		}
		
		try 
		{
			LOGGER.info(webImage.getPathForUpload());
			String file = webImage.getPathForUpload();
			// If the file is not found, the stack trace is printed and the button keeps its
			// previous look.
			ImageIcon icon = ShareDriveFactory.getImageIcon(file);
			setupButton(icon);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	protected void clearImage() 
	{
		setupButton(null);
	}
	
	/**
	 * With no icon, the button shows the brand's stored name as centered HTML, with newlines
	 * turned into line breaks; with an icon, the text is empty. Only the button changes here;
	 * nothing in this method writes to the brand.
	 */
	private void setupButton(ImageIcon icon)
	{
		String text = "";
		if (icon == null)
		{
			text = brand.getName().replace("\n", "<br>");
			text = "<html><center>" + text + "</html>";
		}
		btnGUIAppearanceButton.setupJustToSeeWhatItWouldLookLike(text, icon);
	}

	protected void saveBrand(boolean checkCompanyLinks, boolean closeWhenComplete)
	{
		try 
		{
			// Each validate call throws on invalid input, and the catch below shows its message.
			// Fields already copied into the brand before a failure stay changed in memory; for
			// example, a bad short name still leaves the new name set.
			String name = txtName.validateString();
			brand.setName(name);
			String shortName = txtNameShort.validateString();
			brand.setReceiptName(shortName);
		
			Double markupToMSRP = txtMarkupMSRP.validateDouble(); 
			brand.setMarkupToMSRP(markupToMSRP);
			Double markupToStorePricing = txtMarkupRetail.validateDouble();
			brand.setMarkupToRetail(markupToStorePricing);
			
			brand.setActive(chckbxActiveBrand.isSelected());
						
			// Runs only for a brand that already has an id, before the brand is written and before
			// the loop below inserts one link per table row; a new brand has no id and therefore
			// no links yet.
			if (brand.getId() != null)
			{
				db.removeCompanyBrandLink(null, brand.getId());
			}
			
			// The link inserts below and the check in isSaved both read brand.getId() after this
			// call, so for a new brand they depend on this write giving it an id.
			brand.updateOrInsert(db); 
			
			// Verify company links
			if (tableCompanies.getRowCount() == 0 && checkCompanyLinks)
			{
				int fb = JOptionPane.showConfirmDialog(this, "<html>There are no companies selected to order this brand from.<br><br>" + 
						"This will make building Purchase Orders more difficult.<br><br>" + 
						"It is recommended to select all the companies you can order this brand from.<br><br>Would you like to do that now?", 
						"No Companies Found", JOptionPane.YES_NO_OPTION);
				
				if (fb == JOptionPane.YES_OPTION)
				{
					throw new ExceptionSaveProblem("Click 'Add' in the company panel.");
				}
			}
			else
			{
				for (HBObject hbo : tableCompanies.getObjects())
				{
					Company c = (Company) hbo;
					db.insertBrandToCompanyLink(brand.getId(), c.getId());
				}
			}
			
			// Update local
			SMoKEMetaData.updateBrand(brand);
			
			if (closeWhenComplete)
			{
				// Hides the dialog rather than disposing it, so whoever holds the dialog can still
				// call getBrand afterward.
				setVisible(false);
			}
			
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private void loadBrand()
	{
		if (brand != null)
		{
			txtName.setText(brand.getName());
			txtNameShort.setText(brand.getReceiptName());
			// getBrandImage may give null, in which case setupButton falls back to the brand name
			// as text.
			setupButton(brand.getBrandImage(null));
			
			chckbxActiveBrand.setSelected(brand.isActive());
			
			// Both tables are cleared before they are refilled, so the recursive loadBrand call
			// below cannot leave duplicate rows.
			ArrayList<Company> companies = db.getCompaniesForBrand(brand.getId());
			tableCompanies.clear();
			for (Company c : companies)
			{
				tableCompanies.addRow(c);
			}
			
			LinkedList<BrandLine> brandLines = db.getBrandLines(brand.getId());
			tableBrandLines.clear();
			for (BrandLine bl : brandLines)
			{
				tableBrandLines.addRow(bl);
			}
			
			// Either branch puts the stored markup into the field; a null markup leaves the field
			// empty.
			if (brand.getMarkupToMSRP() != null)
			{
				txtMarkupMSRP.setObject(brand.getMarkupToMSRP());
			}
			else
			{
				txtMarkupMSRP.setObject(null);
			}
			
			if (brand.getMarkupToRetail() != null)
			{
				txtMarkupRetail.setObject(brand.getMarkupToRetail());
			}
			else
			{
				txtMarkupRetail.setObject(null);
			}
						
			// The preview labels are redrawn explicitly from the loaded values, so they match the
			// fields before the user types anything.
			markupAdjusted("markupToMSRP");
			markupAdjusted("markupToRetail");
		}
		else
		{
			try 
			{		
				// Cancelling the prompt yields null, which is passed on to searchBrand and setText
				// unchanged.
				String name = JOptionPane.showInputDialog(this, "What is the brand name?");
				Brand foundBrand = SmokeUtils.searchBrand(name);
				
				if (foundBrand != null)
				{
					int fb = JOptionPane.showConfirmDialog(this, "This is already an existing Brand. Do you want to use it instead?", "Brand Found", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.YES_OPTION)
					{
						// Loading the found brand fills every field through the non-null branch.
						// The exception that follows only jumps past the new-brand setup and is
						// swallowed by the empty catch.
						brand = foundBrand;
						loadBrand();
						throw new Exception("Existing brand loaded.");
					}
				}
				
				// Reached when no brand matched or the user declined the match, so a second brand
				// with the same name can be created here.
				txtName.setText(name);
				txtNameShort.setText(Utils.stringShorten(name, ReceiptMainClass.ITEM_NAME_LENGTH));
				chckbxActiveBrand.setSelected(true);
				
				// The new brand has no id, starts active, and uses the same shortened name as the
				// field; it exists only in memory until it is saved.
				brand = new Brand(null, null, name, Utils.stringShorten(name, ReceiptMainClass.ITEM_NAME_LENGTH), null, 
						null, null, true, name, null);
			} catch (Exception e) {
			}
		}
		
		// The values and any ExceptionSaveProblem are thrown away; only the effect that validation
		// has on the fields themselves remains.
		try
		{
			txtMarkupMSRP.validateDouble();
			txtMarkupRetail.validateDouble();
		} catch (ExceptionSaveProblem problem)
		{
			
		}
	}

	public Brand getBrand()
	{
		return brand;
	}
	
	/**
	 * Brand Line
	 */
	protected void brandLineSelected() 
	{
		// setEnabled runs only when a row is selected, so this can enable the button but never
		// disables it.
		HBObject brandLine = tableBrandLines.getSelectedObject(); 
		if (brandLine != null)
		{
			btnBrandLineRemove.setEnabled(brandLine != null);
		}
	}
	
	protected void addBrandLine() 
	{
		if (isSaved(" adding Brand Line"))
		{
			String lineName = JOptionPane.showInputDialog(this, "What is the Brand Line?");
			
			if (null != lineName)
			{
				// A cancelled prompt (null) and a blank or whitespace-only name are both ignored.
				// A valid line is written to the database at once, not when Save is pressed.
				lineName = lineName.trim();
				if (lineName.length() > 0)
				{
					BrandLine brandLine = new BrandLine(null, lineName, brand.getId(), null, null);
					brandLine.updateOrInsert(db);
				
					tableBrandLines.addRow(brandLine);
				}
			}
		}
	}

	protected void companyRemove() 
	{
		if (isSaved("removing a Company"))
		{
			HBObject hbo = tableCompanies.getSelectedObject();
			if (hbo != null)
			{
				Company c = (Company) hbo;
				
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the ability to order items from '" + c.getName() + "'?", 
						"Remove Company", JOptionPane.YES_NO_OPTION);
				
				if (fb == JOptionPane.YES_OPTION)
				{
					// The link is deleted immediately, so Cancel on the dialog does not undo it.
					db.removeCompanyBrandLink(c.getId(), brand.getId());
					
					tableCompanies.removeSelectedRow();
				}
			}
		}
	}

	private void companyAdd() 
	{	
		if (isSaved("adding a Company"))
		{
			DialogCompanyManagement d = new DialogCompanyManagement(user, null, true);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null company means nothing was chosen. An inactive company is reactivated and
			// saved before it is linked. Nothing here checks whether the company is already in the
			// table, so picking it again adds a second row.
			Company c = d.getCompany();
			
			if (null != c)
			{
				if (!c.isActive())
				{
					c.setActive(true);
					c.updateOrInsert(db);
				}
				
				db.insertBrandToCompanyLink(brand.getId(), c.getId());
				
				tableCompanies.addRow(c);
			}
		}
	}
	
	private boolean isSaved(String task)
	{
		// Only an unsaved brand prompts. Yes saves without the company check and without closing
		// the dialog. The method then returns true only if the brand now has an id, so a save that
		// fails validation, or a No answer, returns false and the caller does nothing.
		if (brand.getId() == null)
		{
			int fb = JOptionPane.showConfirmDialog(this, "<html>New brand must be saved prior to " + task + ".<br><br>Save?", "Save?", JOptionPane.YES_NO_OPTION);
			
			if (fb == JOptionPane.YES_OPTION)
			{
				saveBrand(false, false);
			}
		}
		
		return brand.getId() != null;
	}
	
	protected void companySelected()
	{
		// Unlike brandLineSelected, this sets the enabled state both ways from the current
		// selection.
		btnCompanyRemove.setEnabled(tableCompanies.getSelectedObject() != null);
	}
	
	protected void removeBrandLine() 
	{
		HBObject hbo = tableBrandLines.getSelectedObject();
		if (hbo != null)
		{
			BrandLine brandLine = (BrandLine) hbo;
			
			int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this brand line?", "Remove Brand Line?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION)
			{
				// Deleted from the database immediately; no isSaved check is needed, since a row
				// can only exist for a brand that has an id.
				db.removeBrandLine(brandLine);
				tableBrandLines.removeSelectedRow();
			}
		}
	}
	
	protected void setBrandActive()
	{
		if (isSaved("adjusting active"))
		{
			// setItemsToInactive is set only when the user agrees to deactivate items that still
			// have stock. deactivateBrand is cleared only when the user declines, and then the
			// checkbox is ticked again.
			boolean setItemsToInactive = false; 
			boolean deactivateBrand = true; 
			
			ArrayList<HBItem> items = new ArrayList<>();
			if (!chckbxActiveBrand.isSelected())
			{
				// Check to see if there are any active items with this brand that still have a QOH
				Utils.setWaitCursor(this);
				// The query text is built from brand.getId(), which isSaved has just made
				// non-null. Any nonzero QOH counts, including negative values, so such items are
				// also listed for zeroing.
				HashSet<Integer> itemIds = db.getIds("select id from cigar where cigar.active = 1 and brandId = " + brand.getId());
				for (Integer itemId : itemIds)
				{
					HBItem item = db.itemGetFromId(itemId);
					int qoh = item.getQOH();
					if (qoh != 0)
					{
						items.add(item);
					}
				}
				
				// The cursor is restored before the modal list opens, so the user does not see a
				// wait cursor while deciding.
				Utils.setDefaultCursor(this);
				
				if (items.size() > 0)
				{
					DialogBrandManagementActiveItemsForBrand d = new DialogBrandManagementActiveItemsForBrand(user, items);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				
					if (d.deactivate())
					{
						setItemsToInactive = true;
					}
					else
					{
						deactivateBrand = false;
						chckbxActiveBrand.setSelected(true);
					}
				}
			}
			
			// When the checkbox is ticked, this block only writes active = true; the item handling
			// runs only for a confirmed deactivation.
			if (deactivateBrand)
			{
				brand.setActive(chckbxActiveBrand.isSelected());
				
				db.setBrandActive(brand.getId(), chckbxActiveBrand.isSelected()); 
			
				// Deactivate the remaining items and zero out their stock in a new inventory
				if (setItemsToInactive)
				{
					Utils.setWaitCursor(this);
					
					// One inventory record holds the entries for every item that is zeroed out. It
					// is written first so that inventory.getId() is available to each entry.
					Inventory inventory = new Inventory(user.getId(), "Deactivated Brand - " + brand.getName() + " [ID=" + brand.getId() + "]");
					inventory.updateOrInsert(db);
					
					for (HBItem item : items)
					{
						item.setActive(false); 
						item.setDoInventory(false);
						item.setInventoryComplete(false);
						
						// The entry records the old count, the new count of 0 and the change; for
						// example, a QOH of 7 gives (7, 0, -7) and a QOH of -2 gives (-2, 0, 2).
						int originalTotal = item.getQOH();
						int difference = 0 - originalTotal;
											
						db.itemSetInventoryComplete(item.getItemId()); 

						InventoryEntry inventoryEntry = new InventoryEntry(null, item.getId(), inventory.getId(), 
								originalTotal, 0, difference);
						inventoryEntry.updateOrInsert(db);

						item.updateOrInsert(db); 
						
						// The item's SKUs are deactivated through a direct update keyed by item
						// id, after the item itself has been saved.
						db.executeUpdateOrDelete("update itemSku set active = 0 where itemid = " + item.getItemId());
					}
					
					Utils.setDefaultCursor(this);
				}
				// after the items: a brand that still has active items is kept active
				SMoKEMetaData.updateBrand(brand);
			}
		}
	}

	/**
	 * Rounds the entered fraction to 5 places and previews it on a cost of $5.00. For example, 0.5
	 * shows 50% with a markup of $2.50 and a retail of $7.50. An empty field returns null and
	 * shows "No Brand Markup". Invalid input returns null, shows "INVALID VALUE!" and switches the
	 * label to the error scheme.
	 */
	protected Double markupAdjusted(String field) 
	{
		Double markup = null;
		HBTextField txtField = null;
		HBLabel label = null;
		if (field.equals("markupToMSRP"))
		{
			txtField = txtMarkupMSRP;
			label = lblMarkupMSRP;
		}
		else if (field.equals("markupToRetail"))
		{
			txtField = txtMarkupRetail;
			label = lblMarkupStore;
		}
		
		// The label is reset to the valid scheme first, so a previous error look disappears once
		// the input parses.
		label.setColorSchemeValid();
		label.setText("No Brand Markup");
		// Try to set the value to a double
		try 
		{
			markup = txtField.validateDouble();
			if (markup != null)
			{
				markup = Utils.round(markup, 5);
				
				label.setText("<html>" + Utils.round(markup * 100, 3) + "%" + 
						"<br>Item Cost = $5.00" + 
						"<br>Item Markup = " + Constants.CURRENCY.format(5.0 * (double) markup) + 
						"<br>Item Retail = " + Constants.CURRENCY.format(5.0 * (double) markup + 5.0) + 
						"</html>");
			}
		} catch (ExceptionSaveProblem e) 
		{
			label.setText("INVALID VALUE!");
			label.setColorSchemeError();
		}
		
		return markup;
	}
	
	private void updateCigars()
	{
		Utils.setWaitCursor(this);
		try 
		{
			// Uses the brand's stored name, not the text in the name field, so unsaved name edits
			// do not affect what is downloaded.
			int newCigars = UpdateCigarsForBrand.downloadAndInsertAnyNewCigars(true, brand.getName(), user);
			// The cursor is reset before either message box on both the success and the error
			// path, so the dialog is not left with a wait cursor.
			Utils.setDefaultCursor(this);
			JOptionPane.showMessageDialog(this, "Downloaded " + newCigars + " new cigars.");
			
		} catch (ExceptionSmokeBasic e)
		{
			Utils.setDefaultCursor(this);
			Utils.showMessageError(e);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, 
			HBObject selectedObject, HBObject selectedCellObject) {
		// Only enables a remove button, for whichever table fired; clearing a selection leaves the
		// buttons as they are.
		if (selectedObject != null)
		{
			if (table.getMetaDataIndex() == BrandLine.MDI_BASIC)
			{
				btnBrandLineRemove.setEnabled(true);
			}
			else if (table.getMetaDataIndex() == Company.MDI_BASIC)
			{
				btnCompanyRemove.setEnabled(true);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, 
			HBObject selectedObject) 
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, 
			HBObject selectedObject) 
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
	}

	/**
	 * newValue and inputValid are ignored, because markupAdjusted reads and validates the field
	 * itself.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) 
	{
		if (id == MARKUP_TO_MSRP)
		{
			updateMarkupMSRP(); 
		}
		else if (id == MARKUP_TO_RETAIL)
		{
			updateMarkupStorePricing();
		}
	}

}
