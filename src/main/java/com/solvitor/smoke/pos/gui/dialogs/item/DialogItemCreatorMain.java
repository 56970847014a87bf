/*
 * Acts as a hub for starting item creation. Each button opens a specialised creator dialog: from
 * scratch, from a template item, bulk pipe tobacco, automatic or manual retail, or the developer
 * CSV importer. After a child dialog closes, any item it created is remembered together with its
 * brand, so the next template search starts from that brand. The constructor builds the layout
 * first and then checks access right 94, throwing when it is denied. The bulk pipe and CSV buttons
 * are shown only for tobacco stores and for developers respectively.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.aaaMainMethods.MainFunctionsTS;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.setup.DialogItemImporterLocalDatabase;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DialogItemCreatorMain extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = -1529651852238241906L;

	/**
	 * Set only through setLastBrand with a non-null item, so it keeps the most recent successful
	 * creation; callers read it through getLastCreatedItem.
	 */
	private HBItem lastCreatedItem = null;

	private HBButton btnNewBulkPipe = new HBButton("New<br>Bulk Pipe Tobacco");

	private HBButton btnClose = new HBButton("Close");
	private HBButton btnCSVImport = new HBButton("CSV<br>Import");

	private HBPanel panelRetailAuto = new HBPanel("Automatically Set Retail", false, true);
	private HBPanel panelRetailManual = new HBPanel("Manually Set Retail", false, true);

	public DialogItemCreatorMain(HBUser user, Brand brand) throws ExceptionSmokeBasic {
		super(user);
		this.brand = brand;

		// The layout is built before the access check, so callers must handle ExceptionSmokeBasic
		// from this constructor when the user lacks the right.
		buildGUI();

		// 94: access right for creating items
		if (SystemAccess.checkAndProcessFailure(94, user)) {
			// Setup runs only for a non-null user; otherwise the title, panel colours and
			// conditional button visibility stay as buildGUI left them.
			if (user != null) {
				setupGUI();

				// The button is only shown to developers, and csvImportItemsTool checks the user's
				// developer status again when it is clicked.
				btnCSVImport.setVisible(SystemAccess.userIsDev(user));
			}
		} else
			throw new ExceptionSmokeBasic("User doesn't have access to create a new item.");
	}

	private void setupGUI() {

		panelRetailAuto.setColorToGreen(false);
		panelRetailManual.setColorToRed(false);

		setTitle(SMoKEMetaData.getSystemName() + " Item Creator");

		// Bulk pipe tobacco creation is offered only when the store's industry is tobacco.
		btnNewBulkPipe.setVisible(SmokeUtils.getStore().isIndustryTobacco());
	}

	/**
	 * Hides the dialog through setVisible(false); lastCreatedItem stays readable afterwards
	 * through getLastCreatedItem.
	 */
	protected void cancel() {
		setVisible(false);
	}

	private void buildGUI() {
		setBounds(100, 100, 976, 585);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(484, 453, 452, 70);
		contentPanel.add(btnClose);

		HBButton btnNewButton = new HBButton("Create New Item");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemFromScratch();
			}
		});
		btnNewButton.setBounds(22, 22, 452, 114);
		contentPanel.add(btnNewButton);

		HBButton btnCreateNewItemfrom = new HBButton("Create New Item<br>Using Another Item<br>As Template");
		btnCreateNewItemfrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemLikeAnother();
			}
		});
		btnCreateNewItemfrom.setBounds(484, 22, 452, 114);
		contentPanel.add(btnCreateNewItemfrom);

		btnNewBulkPipe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newPipeTobacco();
			}
		});
		btnNewBulkPipe.setBounds(22, 453, 221, 70);
		contentPanel.add(btnNewBulkPipe);

		btnCSVImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				csvImportItemsTool();
			}
		});
		btnCSVImport.setBounds(253, 453, 221, 70);
		contentPanel.add(btnCSVImport);

		panelRetailAuto.setBounds(22, 147, 452, 295);
		contentPanel.add(panelRetailAuto);
		panelRetailAuto.setLayout(null);

		HBButton btnAutomaticCaseSingle = new HBButton("Purchase By The Case<br>Sell Individually");
		btnAutomaticCaseSingle.setBounds(22, 32, 406, 114);
		panelRetailAuto.add(btnAutomaticCaseSingle);

		HBButton btnAutomaticSingleSingle = new HBButton("Purchase Individually<br>Sell Individually");
		btnAutomaticSingleSingle.setBounds(22, 157, 406, 114);
		panelRetailAuto.add(btnAutomaticSingleSingle);
		// The flag tells the creator whether the item is bought by the case (true) or individually
		// (false); both buttons in this panel sell individually.
		btnAutomaticSingleSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemAutoSetRetail(false);
			}
		});
		btnAutomaticCaseSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemAutoSetRetail(true);
			}
		});

		panelRetailManual.setLayout(null);
		panelRetailManual.setBounds(484, 147, 452, 295);
		contentPanel.add(panelRetailManual);

		HBButton btnManualCaseSingle = new HBButton("Purchase By The Case<br>Sell Individually");
		btnManualCaseSingle.setBounds(23, 32, 408, 114);
		panelRetailManual.add(btnManualCaseSingle);

		HBButton btnManualSingleSingle = new HBButton("Purchase Individually<br>Sell Individually");
		btnManualSingleSingle.setBounds(23, 157, 408, 114);
		panelRetailManual.add(btnManualSingleSingle);
		// Same true/false meaning as the automatic panel, but it opens the creator in which the
		// user sets the retail price.
		btnManualSingleSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemManuallyRetail(false);
			}
		});
		btnManualCaseSingle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newItemManuallyRetail(true);
			}
		});
	}

	/**
	 * Developers get the local database importer dialog; everyone else only sees an information
	 * message.
	 */
	protected void csvImportItemsTool() {

		if (user.isDev()) {
			DialogItemImporterLocalDatabase d = new DialogItemImporterLocalDatabase(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			Utils.showMessageInformation("This is almost done...<br><br>If you have a CSV file for a company,<br>please contact Support, and we can<br>import it for you.");
		}
	}

	/**
	 * The user first picks a template item, with the search preselecting the last brand when one
	 * is known. A cancelled pick or a cancelled name prompt (null) ends without creating anything.
	 * The name prompt defaults to the template's name followed by a marker. The new item is copied
	 * from the template under the trimmed name, remembered, and then opened in the item details
	 * view.
	 */
	protected void newItemLikeAnother() {
		DialogFindItem d = new DialogFindItem(user, 1, getLastBrandId(), 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		HBItem createLikeThis = d.getItem();
		if (createLikeThis == null)
			return;

		String feedback = Utils.getUserResponseText(this, "What is the name for this new item?",
				createLikeThis.getName() + " [NEW ITEM]");

		if (feedback != null) {
			Utils.setWaitCursor(this);
			HBItem newItem = createLikeThis.createItemLikeThisItem(SmokeUtils.getDB(), feedback.trim());

			// remember the new item and its brand
			setLastBrand(newItem);

			// open item dialog
			MainFunctionsTS.viewItemDetails(user, this, newItem.getId());
		}

	}

	/**
	 * Starts as the brand passed to the constructor, which may be null, and is replaced by the
	 * brand of each item created here, so consecutive creations default to the same brand.
	 */
	private Brand brand = null;

	protected void newItemFromScratch() {
		// Passes the current brand so the new item starts out under the last used brand.
		HBItem newItem = MiscFunctions.createNewItem(this, SmokeUtils.getDB(), user, brand);
		setLastBrand(newItem);
	}

	/**
	 * Returns null when no brand is known yet, which the find dialog receives as its brand filter.
	 */
	private Integer getLastBrandId() {
		Integer lastBrandId = null;
		if (brand != null)
			lastBrandId = brand.getId();

		return lastBrandId;
	}

	/**
	 * A null item is ignored, so a cancelled creation keeps the previous item and brand.
	 */
	private void setLastBrand(HBItem item) {
		if (item != null) {
			lastCreatedItem = item;
			brand = item.getBrand();
		}
	}

	/**
	 * The child dialog is shown first; a null created item afterwards means nothing was created
	 * and no message appears.
	 */
	protected void newItemAutoSetRetail(boolean buyByCaseSellIndividually) {
		DialogItemCreator_ItemGeneric d = new DialogItemCreator_ItemGeneric(user, buyByCaseSellIndividually);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		HBItem item = d.getCreatedItem();
		if (item != null) {
			setLastBrand(item);
			Utils.showMessageInformation(item.getName() + " Was Created!");
		}
	}

	protected void newItemManuallyRetail(boolean buyByCaseSellIndividually) {

		DialogItemCreator_ItemGenericManuallySetRetail d = new DialogItemCreator_ItemGenericManuallySetRetail(user,
				buyByCaseSellIndividually);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		HBItem item = d.getCreatedItem();
		if (item != null) {
			setLastBrand(item);
			Utils.showMessageInformation(item.getName() + " Was Created!");
		}
	}

	protected void newPipeTobacco() {
		DialogItemCreator_PipeTobacco d = new DialogItemCreator_PipeTobacco(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		HBItem item = d.getCreatedItem();
		if (item != null) {
			setLastBrand(item);
			Utils.showMessageInformation(item.getName() + " Was Created!");
		}

	}

	public HBItem getLastCreatedItem() {
		return lastCreatedItem;
	}
}
