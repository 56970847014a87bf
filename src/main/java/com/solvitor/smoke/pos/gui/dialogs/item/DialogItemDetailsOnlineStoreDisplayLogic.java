/*
 * Shows a read-only dialog that reports, for one item and a chosen e-commerce site, whether each
 * listing check passes or fails. The constructor settles which item to use (either the object
 * passed in or one fetched by id), builds a fixed-position layout, and then, only when a user is
 * given, fills the site combo and runs load. load runs again whenever the combo fires an action
 * and after the rules dialog returns. Active and sellable results always show once a site is
 * selected. The remaining checks (product type, exclude tags, include tags, QOH) run in sequence,
 * and the first failure leaves every later row blank.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteProductTypeRules;
import com.solvitor.modules.onlineStoreModule.gui.DialogOnlineStoreItemRules;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.SwingConstants;

public class DialogItemDetailsOnlineStoreDisplayLogic  extends SMoKEDialogWithEscape {
	
	
	private static final long serialVersionUID = -485704180819174747L;
	
	/**
	 * Holds the list of sites; whichever site is selected here is the one load evaluates against.
	 */
	private HBComboBox<ECommSite> cboECommSites = new HBComboBox<>("E-Comm Sites");
	
	/**
	 * Set once by the constructor and never replaced; load reads it without checking for null, so
	 * it must be set before load runs.
	 */
	private HBItem item = null;
	
	private HBPanel contentPane;
	private HBButton btnCancel;
	
	private HBLabel lblItemName = new HBLabel("Item Name");
	private HBLabel lblProductType = new HBLabel("");
	
	private HBLabel lblExcludeList = new HBLabel("");
	private HBLabel lblIncludeList = new HBLabel("");
	private HBLabel lblQOH = new HBLabel("");
	/**
	 * This default text is the same text load writes for QOH code 0; load only rewrites this label
	 * for codes 0 and 1, so in other cases it keeps its earlier text.
	 */
	private HBLabel lblQOHNotes = new HBLabel("Using QOH (or user defined QOH)");
	
	private HBLabel lblSellable = new HBLabel("");
	private HBLabel lblActive = new HBLabel("");
	
	/**
	 * Used to fetch the item by id and to look up the item's tag links.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	public DialogItemDetailsOnlineStoreDisplayLogic(HBUser user, Integer itemId) {
		this(user, itemId, null);
	}
	
	/**
	 * Calls item.getId() before delegating, so item must not be null here.
	 */
	public DialogItemDetailsOnlineStoreDisplayLogic(HBUser user, HBItem item) {
		this(user, item.getId(), item);
	}
	
	/**
	 * An item passed in takes precedence over the id; if both are null, item stays null.
	 */
	public DialogItemDetailsOnlineStoreDisplayLogic(HBUser user, Integer itemIdPassedIn, HBItem itemPassedIn) {
		super(user);
		if (itemPassedIn == null) {
			if (itemIdPassedIn != null) {
				this.item = this.db.itemGetFromId(itemIdPassedIn);
			}
		} else {
			this.item = itemPassedIn;
		}
		
		buildGUI();
		
		// Without a user, the combo stays empty and the value labels keep their initial text.
		if (user != null) {
			loadECommSites();
			
			load();
		}
		
		Utils.setDefaultCursor(this);
	}
	
	
	
	/**
	 * Uses a null layout, so every bounds value is absolute: captions sit at x=25 with width 320
	 * and right alignment, values at x=355 with left alignment, and most rows are 57 px apart
	 * (139, 196, 253, 310).
	 */
	private void buildGUI() {
		setBounds(0, 0, 700, 655);
		
		this.contentPane = new HBPanel(new Object());
		setContentPane(this.contentPane);
		this.contentPane.setLayout(null);
		
		this.btnCancel = new HBButton("Close");
		this.btnCancel.setFontSize(25);
		this.btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogItemDetailsOnlineStoreDisplayLogic.this.close();
			}
		});
		this.btnCancel.setBounds(357, 514, 208, 71);
		this.contentPane.add(this.btnCancel);
		
		HBLabel lblProductTypesAllowedLabel = new HBLabel("Product Types Allowed:");
		lblProductTypesAllowedLabel.setBounds(25, 139, 320, 46);
		this.contentPane.add(lblProductTypesAllowedLabel);
		lblProductTypesAllowedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblProductTypesAllowedLabel.setFontSize(30);
		
		HBLabel lblTagExcludeListLabel = new HBLabel("Tag Exclude List:");
		lblTagExcludeListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTagExcludeListLabel.setFontSize(30);
		lblTagExcludeListLabel.setBounds(25, 196, 320, 46);
		this.contentPane.add(lblTagExcludeListLabel);
		
		HBLabel lblTagIncludeListLabel = new HBLabel("Tag Include List:");
		lblTagIncludeListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTagIncludeListLabel.setFontSize(30);
		lblTagIncludeListLabel.setBounds(25, 253, 320, 46);
		this.contentPane.add(lblTagIncludeListLabel);
		
		HBLabel lblQOHRequirementLabel = new HBLabel("QOH Requirement:");
		lblQOHRequirementLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHRequirementLabel.setFontSize(30);
		lblQOHRequirementLabel.setBounds(25, 310, 320, 46);
		this.contentPane.add(lblQOHRequirementLabel);
		
		this.lblItemName.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblItemName.setFontSize(30);
		this.lblItemName.setBounds(10, 82, 657, 46);
		this.contentPane.add(this.lblItemName);
		
		
		this.lblProductType.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblProductType.setFontSize(30);
		this.lblProductType.setBounds(355, 139, 106, 46);
		this.contentPane.add(this.lblProductType);
		
		this.lblExcludeList.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblExcludeList.setFontSize(30);
		this.lblExcludeList.setBounds(355, 196, 106, 46);
		this.contentPane.add(this.lblExcludeList);
		
		this.lblIncludeList.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblIncludeList.setFontSize(30);
		this.lblIncludeList.setBounds(355, 253, 106, 46);
		this.contentPane.add(this.lblIncludeList);
		
		this.lblQOH.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblQOH.setFontSize(30);
		this.lblQOH.setBounds(355, 310, 312, 46);
		this.contentPane.add(this.lblQOH);
		
		HBButton btnViewSettings = new HBButton("View<br>Settings");
		btnViewSettings.setFontSize(25);
		btnViewSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSettings();
			}
		});
		btnViewSettings.setBounds(129, 514, 218, 71);
		this.contentPane.add(btnViewSettings);
		
		HBLabel lblQOHRequirementLabel_1 = new HBLabel("QOH Notes:");
		lblQOHRequirementLabel_1.setVerticalAlignment(SwingConstants.TOP);
		lblQOHRequirementLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHRequirementLabel_1.setFontSize(20);
		lblQOHRequirementLabel_1.setBounds(25, 353, 320, 31);
		this.contentPane.add(lblQOHRequirementLabel_1);
		
		this.lblQOHNotes.setVerticalAlignment(SwingConstants.TOP);
		this.lblQOHNotes.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblQOHNotes.setFontSize(20);
		this.lblQOHNotes.setBounds(356, 353, 311, 31);
		this.contentPane.add(this.lblQOHNotes);
		
		// Each action event from the combo recomputes every row for the newly selected site.
		this.cboECommSites.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		this.cboECommSites.setBounds(25, 22, 635, 58);
		this.contentPane.add(this.cboECommSites);
		
		HBLabel lblQOHRequirementLabel_2 = new HBLabel("Item is Active:");
		lblQOHRequirementLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHRequirementLabel_2.setFontSize(30);
		lblQOHRequirementLabel_2.setBounds(25, 387, 320, 46);
		this.contentPane.add(lblQOHRequirementLabel_2);
		
		this.lblActive.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblActive.setFontSize(30);
		this.lblActive.setBounds(355, 387, 312, 46);
		this.contentPane.add(this.lblActive);
		
		HBLabel lblQOHRequirementLabel_2_1 = new HBLabel("Item is Sellable:");
		lblQOHRequirementLabel_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQOHRequirementLabel_2_1.setFontSize(30);
		lblQOHRequirementLabel_2_1.setBounds(25, 444, 320, 46);
		this.contentPane.add(lblQOHRequirementLabel_2_1);
		
		this.lblSellable.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblSellable.setFontSize(30);
		this.lblSellable.setBounds(355, 444, 312, 46);
		this.contentPane.add(this.lblSellable);
		
	}
	
	/**
	 * Opens the rules dialog for the selected site, then calls load so the rows reflect that
	 * site's rules as they stand when setVisible returns; with nothing selected, it only shows an
	 * error.
	 */
	protected void viewSettings() {
		ECommSite websiteSettings = this.cboECommSites.getSelectedObject();
		if (websiteSettings != null) {
			DialogOnlineStoreItemRules d = new DialogOnlineStoreItemRules(this.user, websiteSettings);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			load();
		} else {
			Utils.showMessageError("Must select an E-Comm Site.");
		}
	}
	
	/**
	 * Replaces the combo contents with all sites from the factory and selects the first one.
	 */
	private void loadECommSites() {
		this.cboECommSites.clear();
		this.cboECommSites.addAll(ECommSiteFactory.getECommSitesAll());
		this.cboECommSites.setSelectedIndex(0);
	}

	/**
	 * Clears every value label and resets every colour before evaluating, so results from a
	 * previously selected site never carry over into this one.
	 */
	protected void load () {
		setTitle(this.item.getTitle());
		this.lblItemName.setText(this.item.getName() );
		
		this.lblProductType.setText("");
		this.lblExcludeList.setText("");
		this.lblIncludeList.setText("");
		this.lblQOH.setText("");
		this.lblSellable.setText("");
		this.lblActive.setText("");
		
		this.lblProductType.setFontColorToDefault();
		this.lblExcludeList.setFontColorToDefault();
		this.lblIncludeList.setFontColorToDefault();
		this.lblQOH.setFontColorToDefault();
		this.lblQOHNotes.setFontColorToDefault();
		this.lblSellable.setFontColorToDefault();
		this.lblActive.setFontColorToDefault();
		
		// With no site selected, only the title and item name are filled in and all rows stay
		// blank.
		ECommSite websiteSettings = this.cboECommSites.getSelectedObject();
		if (websiteSettings != null) {
			// Active and sellable are shown independently of the other checks and do not stop
			// them.
			if (this.item.isActive()) {
				this.lblActive.setText("PASS");
				this.lblActive.setFontColorToGreen();
			} else {
				this.lblActive.setText("FAIL");
				this.lblActive.setFontColorToRed();
			}
			
			if (this.item.isSellable()) {
				this.lblSellable.setText("PASS");
				this.lblSellable.setFontColorToGreen();
			} else {
				this.lblSellable.setText("FAIL");
				this.lblSellable.setFontColorToRed();
			}
			
			// A null result means the site has no rules for this item's product type; the row then
			// shows FAIL and the tag and QOH rows stay blank.
			ECommSiteProductTypeRules productTypeRules = websiteSettings.getProductTypeRules(this.item.getProductTypeId());
			
			if (productTypeRules != null) {
				this.lblProductType.setText("PASS");
				this.lblProductType.setFontColorToGreen();

				// tag links are only looked up when the rules filter on tags
				LinkedHashMap<Integer, TagLink> itemTagLinks = new LinkedHashMap<>();
				if (productTypeRules.hasTagFiltering()) {
					itemTagLinks = this.db.tagLinkGet(0, this.item.getId() );
				}
				
				// Reduces the links to a set of tag ids, so duplicate tags collapse into one; when
				// tag filtering is off, the set is empty.
				HashSet<Integer> itemTags = new HashSet<>();
				for (TagLink tl : itemTagLinks.values()) {
					itemTags.add(tl.getTagId());
				}
				
				// The exclude list is checked first; the include check and the QOH check only run
				// if it passes, so an excluded item shows FAIL on the exclude row and blanks below
				// it.
				if (productTypeRules.checkTaggedItemsToExclude(websiteSettings.getNameShort(), this.item, itemTags)) {
					this.lblExcludeList.setText("PASS");
					this.lblExcludeList.setFontColorToGreen();
					
					if (productTypeRules.checkTaggedItemsToInclude(websiteSettings.getNameShort(), this.item, itemTags)) {
						this.lblIncludeList.setText("PASS");
						this.lblIncludeList.setFontColorToGreen();
						
						// The QOH check returns a code: 0 means pass with the normal QOH note in
						// green, and 1 means pass but listed as out of stock, with a yellow note.
						// For example, code 1 gives lblQOH "PASS" in green and lblQOHNotes
						// "Setting out of stock" in yellow.
						int qohCheck = websiteSettings.checkQOH(productTypeRules, this.item);

						boolean qohCheckPass = false;
						String qohCheckResult = "UNKNOWN";
						if (qohCheck == 0) {
							qohCheckResult = "PASS";
							this.lblQOHNotes.setText("Using QOH (or user defined QOH)");
							this.lblQOHNotes.setFontColorToGreen();
							qohCheckPass = true;
						} else if (qohCheck == 1) {
							qohCheckResult = "PASS";
							this.lblQOHNotes.setText("Setting out of stock");
							this.lblQOHNotes.setFontColorToYellow();
							qohCheckPass = true;
						} else if (qohCheck == 2) {
							// Code 2 leaves qohCheckPass false, so FAIL is shown in red; any other
							// code keeps "UNKNOWN", also in red. In both cases the notes text is
							// not rewritten.
							qohCheckResult = "FAIL";		
						} 
						
						// The result text and its colour are set together here, after all codes
						// are handled, so every branch above only needs to set the flag and the
						// text.
						this.lblQOH.setText(qohCheckResult);	
						if (qohCheckPass) {
							this.lblQOH.setFontColorToGreen();
						} else {
							this.lblQOH.setFontColorToRed();
						}
					} else {
						this.lblIncludeList.setText("FAIL");
						this.lblIncludeList.setFontColorToRed();
					}
				} else {
					this.lblExcludeList.setText("FAIL");
					this.lblExcludeList.setFontColorToRed();
				}
			} else {
				this.lblProductType.setText("FAIL");
				this.lblProductType.setFontColorToRed();
			}
		}
	}
}
