package com.solvitor.modules.onlineStoreModule.common;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration for one online store site: connection credentials, an active flag and per product
 * type rules keyed by product type id. Instances persist to the woocommercesite table.
 */
public class ECommSite extends HBObjectDB {

	public static final int MDI_BASIC = ECommSite.class.hashCode();
	public static final String TABLE_NAME = "woocommercesite";

    private final Logger LOGGER = LogManager.getLogger();

	public static final int INVENTORY_ON_SITE_WITH_AVAILABLE_QOH = 0;
	public static final int INVENTORY_LEAVE_ON_SITE_MARK_OUT_OF_STOCK = 1;
	public static final int INVENTORY_HIDE_ON_SITE = 2;

	/**
	 * Labels are indexed by the INVENTORY_* constants, so the order here must match 0, 1 and 2.
	 */
	public static final String[] INVENTORY_OPTIONS = new String[] {
		"PUBLIC - USE ITEM QOH",
		"PUBLIC - OUT OF STOCK",
		"PRIVATE"
	};

	private String nameShort = null;
	private String name = null;
	private String websiteAddress = null;
	private String wooCommerceKey = null;
	private String wooCommerceSecret = null;
	private String wordpressUsername = null;
	private String wordpressPassword = null;
	private boolean active = true;

	private boolean timestampLogging = false;

	// Product types allowed are stored, if none are set then ALL are allowed
	private HashMap<Integer, ECommSiteProductTypeRules> productTypeRules;
	// Key is Product Type ID

	public ECommSite() {
		super(null);
	}

	public ECommSite(
			Integer id,
			String nameShort,
			String name,
			String websiteAddress,
			String wooCommerceKey, String wooCommerceSecret,
			String wordpressUsername,
			String wordpressPassword,
			HashSet<Integer> productTypes, // Product types allowed are stored, if none are set then ALL are allowed
			HashSet<Integer> brandIds,
			Integer qohRequired,
			Set<Integer> tagsToExclude,
			Set<Integer> tagsToInclude,
			boolean timestampLogging,
			boolean sellSingles,
			boolean sellXPack,
			Integer inventoryUnderQOHThreshold,
			Integer inventoryZeroQOH,
			boolean active
			) {
		super(id);
		this.nameShort = nameShort;
		this.name = name;
		this.websiteAddress = websiteAddress;
		this.wooCommerceKey = wooCommerceKey;
		this.wooCommerceSecret = wooCommerceSecret;
		this.wordpressUsername = wordpressUsername;
		this.wordpressPassword = wordpressPassword;
		this.timestampLogging = timestampLogging;
		this.active = active;

		// The rules field is always null when the constructor runs, so stored rules are loaded for
		// this id every time; with a null id the lookup is still made.
		if(productTypeRules == null || productTypeRules.size() == 0) {
			productTypeRules = SmokeUtils.getDB().eCommSiteProductTypeRulesGet(id);
		}

		// If no rules are stored yet, one rule per listed product type is built from the flat
		// site-wide settings and saved straight away. Loading a site from a result set can
		// therefore write to the database. productTypes must not be null here.
		if(productTypeRules.size() == 0 && productTypes.size() > 0) {
			for(Integer productTypeId : productTypes) {
				ECommSiteProductTypeRules ptr = new ECommSiteProductTypeRules(
						null,
						productTypeId,
						id,
						qohRequired,
						tagsToExclude,
						tagsToInclude,
						inventoryUnderQOHThreshold,
						inventoryZeroQOH,
						sellSingles,
						sellXPack
						);
				ptr.updateOrInsert(SmokeUtils.getDB());
				productTypeRules.put(productTypeId, ptr);
			}
		}
	}


	/**
	 * The stored address holds no scheme; https is always the one prefixed, never http.
	 */
	public String getWebsiteAddress(boolean addHTTP) {
		if(addHTTP) {
			return "https://"+websiteAddress;
		}else {
			return websiteAddress;
		}
	}

	/**
	 * replaceAll treats the site address as a regular expression, so dots in it match any
	 * character. A null url is returned unchanged.
	 */
	public String cleanAddress(String url) {
		String webAddress = getWebsiteAddress(false);

		if(url != null) {
			url = url.replaceAll(webAddress, "");
			url = url.replaceAll("http://", "");
			url = url.replaceAll("https://", "");
			if(url.startsWith("www.")) {
				url = url.substring(4);
			}
		}

		return url;
	}

	/**
	 * Because cleanAddress has already removed the site address, the contains test is normally
	 * false and the address is prefixed again. A null permalink produces the address followed by
	 * "null".
	 */
	public String getFullWebsiteAddress(String permalink) {
		permalink = cleanAddress(permalink);
		String webAddress = getWebsiteAddress(false);

		if(permalink == null || !permalink.contains(webAddress)) {
			permalink = webAddress+""+permalink;
		}

		return permalink;
	}

	/**
	 * All five credential fields and the rules map must be non-null. Empty strings still count as
	 * configured.
	 */
	public boolean isConfigured() {
		boolean configured = true;
		if(this.websiteAddress == null) {
			configured = false;
		}
		if(this.wooCommerceKey == null) {
			configured = false;
		}
		if(this.wooCommerceSecret == null) {
			configured = false;
		}
		if(this.wordpressUsername == null) {
			configured = false;
		}
		if(this.wordpressPassword == null) {
			configured = false;
		}

		if(this.productTypeRules == null) {
			configured = false;
		}

		return configured;
	}

	/**
	 * When no rules are loaded, or the map is empty, every product type is allowed; otherwise only
	 * types that have a rule are allowed.
	 */
	public boolean allowProductTypeOnWebsite(ProductType productType) {
		boolean add = true;
		if(this.productTypeRules != null) {
			if(this.productTypeRules.size() > 0) {
				add = (this.productTypeRules.containsKey(productType.getId()));
			}
		}

		return add;
	}


	// 1 - Leave on site, should be marked as out of stock, but leave on there,
	//     regardless of stock number (Referred to as SOLD OUT)
	// 2 - hide and set private if it is already on there
	// 0 - IF sellable, active and has qoh, put on the site
	//     and mark qoh

	public int allowItemOnWebsite(HBItem item) {
		int result = INVENTORY_ON_SITE_WITH_AVAILABLE_QOH;

        LOGGER.info("CHECKING TO SEE IF ITEM IS ELIGIBLE FOR WEBSITE. Site: " + this.getNameShort() +" | Item: ["+item.getId()+"] "+item.getName());
		result = INVENTORY_ON_SITE_WITH_AVAILABLE_QOH;

		//======================================================================
		// Set allow on site as the same setting as the product page setting
		//======================================================================
		if(item.getOnlineStoreConfigurationDisplay(id).equals(1)) {
			result = INVENTORY_ON_SITE_WITH_AVAILABLE_QOH;
		}
		//======================================================================
		// If the item should be set as hidden, then set the result as hidden from this checking
		//======================================================================
		else if(item.getOnlineStoreConfigurationDisplay(id).equals(2)) {
			result = INVENTORY_HIDE_ON_SITE;
		}
		//======================================================================
		// If the item is not set to 1 or 2, then just check using default rules
		//======================================================================
		else if(item.getOnlineStoreConfigurationDisplay(id).equals(0)) {

			if(item.isActive() && item.isSellable()) {

				LOGGER.info(getNameShort() +" | SELLABLE & ACTIVE");


				// Unlike allowProductTypeOnWebsite, an empty rules map here means no type is
				// allowed, and the item ends up hidden.
				ECommSiteProductTypeRules ptr = productTypeRules.get(item.getProductTypeId());

				boolean add = (ptr != null);

				if(add) {
					LOGGER.info(getNameShort() +" | MATCHES PRODUCT TYPE ALLOWED");
				} else {
					LOGGER.info(getNameShort() +" | DOES NOT MATCH PRODUCT TYPE ALLOWED");
				}

				if(add) {

					// First to speed up queries, check the site to see if this product type has tag rules, get these if we have them
					// Not needed if we are not filtering otherwise

					LinkedHashMap<Integer, TagLink> itemTagLinks = new LinkedHashMap<>();
					// Tag links are loaded only when the rule filters on tags. Otherwise the empty
					// set is passed to the tag checks, which must then accept it.
					if(ptr.hasTagFiltering()) {
						itemTagLinks= SmokeUtils.getDB().tagLinkGet(0, item.getId());
					}

					HashSet<Integer> itemTags = new HashSet<>();
					for(TagLink tl : itemTagLinks.values()) {
						itemTags.add(tl.getTagId());
					}

					//Check for Tagged Items to Exclude for this site+productType
					if(add) {
						add = checkTaggedItemsToExclude(ptr, item, itemTags);
						if(add) {
							LOGGER.info(getNameShort() +" | DOES NOT CONTAIN A TAG ON THE EXCLUDE LIST");
						} else {
							LOGGER.info(getNameShort() +" | CONTAINS A TAG ON THE EXCLUDE LIST");
						}
					}

					//Check for Tagged Items to Include for this site+productType
					if(add) {
						add = checkTaggedItemsToInclude(ptr, item, itemTags);
						if(add) {
							LOGGER.info(getNameShort() +" | DOES NOT CONTAIN A TAG ON THE INCLUDE LIST");
						} else {
							LOGGER.info(getNameShort() +" | CONTAINS A TAG ON THE INCLUDE LIST");
						}
					}
				}

				// If we are here, we know that we want to somehow add to the site,
				// The only thing is that we need to determine how and in what manor,
				// This is for adding inventory in not more or less than we can sell.
				if(add) {
					result = checkQOH(ptr, item);
				}else {
					result = INVENTORY_HIDE_ON_SITE;
				}

			}else {
				result = INVENTORY_HIDE_ON_SITE;
			}

		}

		// Any code other than 0, 1 or 2, for example an unknown display setting that skipped every
		// branch, falls to the last branch and becomes hidden.
		if(result == INVENTORY_ON_SITE_WITH_AVAILABLE_QOH) {
			LOGGER.info(getNameShort()+" | SETTING PUBLIC USING QOH (or user defined QOH). Item: ["+item.getId()+"] "+item.getName());
		}else if(result == INVENTORY_LEAVE_ON_SITE_MARK_OUT_OF_STOCK) {
			LOGGER.info(getNameShort()+" | SETTING PUBLIC BUT OUT OF STOCK. Item: ["+item.getId()+"] "+item.getName());
		}else if(result == INVENTORY_HIDE_ON_SITE) {
			LOGGER.info("SETTING PRIVATE OR NOT ADDING IF NEW. Item: ["+item.getId()+"] "+item.getName());
		}else {
			result = INVENTORY_HIDE_ON_SITE;
			LOGGER.info(getNameShort() +" | NOT ELIGIBLE FOR WEBSITE. Item: ["+item.getId()+"] "+item.getName());
		}

		return result;
	}

	/**
	 * Picks a code from the quantity on hand. A minimum set on the rule decides the outcome; with
	 * no minimum, only exactly zero triggers the zero-stock setting. A null item QOH counts as 0.
	 */
	public int checkQOH(ECommSiteProductTypeRules ptr, HBItem item) {
		int result = INVENTORY_HIDE_ON_SITE;

		Integer qoh = item.getQOH();
		if(qoh == null) {qoh = 0;}

		LOGGER.info("ITEM QOH -> " + qoh);

		// Item SKU QOH
		// In the case of a mix inventory, this will help make sure we are not out of stock in
		// the case that our SPRITE qoh is 0, but ORANGE qoh is 3
		ItemSku transactionSku = item.getTransactionSku(true);
		// The master SKU is used when the transaction SKU does not load. If both are null, the raw
		// item QOH is used.
		if(null == transactionSku) {
			transactionSku = item.getMasterSku();
			LOGGER.info("ITEM SKU QOH (USING MASTER, TRANSACTION SKU FAILED TO LOAD)");
		} else {
			LOGGER.info("ITEM SKU QOH (USING TRANSACTION SKU AS EXPECTED)");
		}
		if(null != transactionSku) {
			// The SKU value replaces the item QOH, which is passed in as its fallback.
			qoh = transactionSku.getOnlineStoreQOH(this.id, qoh, item.getProductType());
			LOGGER.info("ITEM SKU QOH -> " + qoh);
		}

		if(ptr.getQohRequired() != null) {
			LOGGER.info("WEBSITE SETTINGS - QOH REQUIREMENT FOR PRODUCT TYPE -> "+ptr.getQohRequired());

			// This test is inclusive. With a required value of 3, a QOH of 3 is published and a
			// QOH of 2 takes the under-threshold setting.
			if(qoh >= ptr.getQohRequired()) {
				LOGGER.info("ITEM QOH MEETS REQUIREMENT FOR PRODUCT TYPE -> " + qoh);
				result = INVENTORY_ON_SITE_WITH_AVAILABLE_QOH;
			} else {
				LOGGER.info("ITEM QOH DID NOT MEET REQUIREMENT FOR PRODUCT TYPE -> " + qoh);
				// The rule value is auto-unboxed into an int; a null threshold setting would throw
				// here.
				result = getInventoryUnderQOHThreshold(ptr);
			}
		} else {
			result = INVENTORY_ON_SITE_WITH_AVAILABLE_QOH;
			// A negative QOH is not zero, so it is published using the real quantity.
			if(qoh == 0) {
				result = getInventoryZeroQOH(ptr);
				LOGGER.info("NO QOH REQUIREMENT, AND QOH IS ZERO, USING SETTING FOR RESULT OF FUNCTION");
			} else {
				LOGGER.info("NO QOH REQUIREMENT, QOH IS NOT REQUIRED AND ABOVE ZERO...USING REAL QOH");
			}
		}

		LOGGER.info("RESULT -> " + result);

		return result;
	}

	// 1) Explicit Tagged Items - To-Exclude: Exclude items tagged with these tags
	// For example, your ecommerce platform can't sell a specific product because it contains a specific ingredient, or your ecommerce platform doesn't support shipping anything that is dangerous
	public boolean checkTaggedItemsToExclude(ECommSiteProductTypeRules ptr, HBItem item, HashSet<Integer> itemTags) {
		// A null rule always rejects the item, for both the exclude and the include checks.
		return (ptr != null && ptr.checkTaggedItemsToExclude(this.nameShort, item, itemTags));
	}

	// 2) Explicit Tagged Items - To-Include: Only include items tagged with these tags. No other items are included.
	// For example, you only want to sell specific items on your ecommerce platform, like all apparel items
	public boolean checkTaggedItemsToInclude(ECommSiteProductTypeRules ptr, HBItem item, HashSet<Integer> itemTags) {
		return (ptr != null && ptr.checkTaggedItemsToInclude(this.nameShort, item, itemTags));
	}

	// When restock the <size>unit QOH goes to zero, but if there are Singles at <unit>size_value, should they be sold?
	public boolean isSellSingles(ECommSiteProductTypeRules ptr) {
		return (ptr != null && ptr.isSellSingles());
	}

	// When restock the Singles QOH goes to zero, but if there are X-Packs at <unit>size_value available, should they be sold?
	public boolean isSellXPack(ECommSiteProductTypeRules ptr) {
		return (ptr != null && ptr.isSellXPack());
	}

	public String getWebsiteAddress() {
		return this.websiteAddress;
	}

	public void setWebsiteAddress(String websiteAddress) {
		this.websiteAddress = websiteAddress;
	}

	public String getWooCommerceKey() {
		return wooCommerceKey;
	}

	public void setWooCommerceKey(String wooCommerceKey) {
		this.wooCommerceKey = wooCommerceKey;
	}

	public String getWooCommerceSecret() {
		return wooCommerceSecret;
	}

	public void setWooCommerceSecret(String wooCommerceSecret) {
		this.wooCommerceSecret = wooCommerceSecret;
	}

	public String getWordpressUsername() {
		return wordpressUsername;
	}

	public void setWordpressUsername(String wordpressUsername) {
		this.wordpressUsername = wordpressUsername;
	}

	public String getWordpressPassword() {
		return wordpressPassword;
	}

	public void setWordpressPassword(String wordpressPassword) {
		this.wordpressPassword = wordpressPassword;
	}

	public boolean isTimestampLogging() {
		return timestampLogging;
	}

	public void setTimestampLogging(boolean timestampLogging) {
		this.timestampLogging = timestampLogging;
	}

	public Integer getInventoryUnderQOHThreshold(ECommSiteProductTypeRules ptr) {
		return ptr.getInventoryUnderQOHThreshold();
	}

	public Integer getInventoryZeroQOH(ECommSiteProductTypeRules ptr) {
		return ptr.getInventoryZeroQOH();
	}

	@Override
	public String toString() {
		return this.nameShort;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();

		v.addElement(new HBBoolean(this.active));
		v.addElement(this.id);
		v.addElement(this);
		v.addElement(this.name);
		v.addElement(getWebsiteAddress(true));
		return v;
	}

	public static HBTableMetaData getMetaData(
			HBUser user,
			CallbackHBTable callback,
			int metaDataIndex
			) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn t0 = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn t1 = new HBTableColumn("<html><center>ID</html>",   Integer.class, null, 0, 50);
		HBTableColumn t2 = new HBTableColumn("<html><center>Site Short Name", ECommSite.class, null, 2, 300);
		HBTableColumn t3 = new HBTableColumn("<html><center>Site Name", String.class, null, 2, 300);
		HBTableColumn t4 = new HBTableColumn("<html><center>Site URL", String.class, null, 2, 300);
		t2.setAsObjectColumn();

		data.addColumn(t0);
		data.addColumn(t1);
		data.addColumn(t2);
		data.addColumn(t3);
		data.addColumn(t4);

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSetAutoCreateRowSorter(true);

		return data;
	}

	@Override
	public PreparedStatement getPreparedStatement(
			Connection db,
			int updateOrInsert) throws SQLException {

		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		// Mode 2 binds only the id. Every other mode binds the nine columns in the same order as
		// getQueryBuilder, then the id.
		if(updateOrInsert != 2){
			Utils.psSetParam(ps, i++, this.nameShort);
			Utils.psSetParam(ps, i++, this.name);
			Utils.psSetParam(ps, i++, this.websiteAddress);
			Utils.psSetParam(ps, i++, this.wooCommerceKey);
			Utils.psSetParam(ps, i++, this.wooCommerceSecret);
			Utils.psSetParam(ps, i++, this.wordpressUsername);
			Utils.psSetParam(ps, i++, this.wordpressPassword);
			Utils.psSetParam(ps, i++, this.timestampLogging);
			Utils.psSetParam(ps, i++, this.active);
		}

		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME);

		// Column order must stay in step with the parameter order in getPreparedStatement.
		qb.addColumn("nameShort");
		qb.addColumn("name");
		qb.addColumn("websiteAddress");
		qb.addColumn("wooCommerceKey");
		qb.addColumn("wooCommerceSecret");
		qb.addColumn("wordpressUsername");
		qb.addColumn("wordpressPassword");
		qb.addColumn("timestampLogging");
		qb.addColumn("active");

		qb.addWhereColumn("id");

		return qb;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public String getNameShort() {
		return nameShort;
	}

	public void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public static ECommSite createFromResultSet(ResultSet rs) throws SQLException {
		ECommSite ecs = null;
		Integer id = Utils.resultSetGetInteger(rs, "id");
		String nameShort = Utils.resultSetGetString(rs,"nameShort");
		String name = Utils.resultSetGetString(rs,"name");
		String websiteAddress = Utils.resultSetGetString(rs,"websiteAddress");
		String wooCommerceKey = Utils.resultSetGetString(rs,"wooCommerceKey");
		String wooCommerceSecret = Utils.resultSetGetString(rs,"wooCommerceSecret");
		String wordpressUsername = Utils.resultSetGetString(rs,"wordpressUsername");
		String wordpressPassword = Utils.resultSetGetString(rs,"wordpressPassword");
		// These rule-related values are passed only to seed rules for a site that has none. Once
		// rules exist, the stored rules are used instead.
		LinkedHashSet<Integer> productTypes = Utils.resultSetGetLinkedHashSetInteger(rs, "productTypes", true); // Product types allowed are stored, if none are set then ALL are allowed
		LinkedHashSet<Integer> brandIds = Utils.resultSetGetLinkedHashSetInteger(rs, "brandIds", true);
		Integer qohRequired = Utils.resultSetGetInteger(rs,"qohRequired");
		LinkedHashSet<Integer> tagsToExclude = Utils.resultSetGetLinkedHashSetInteger(rs, "tagsToExclude", true);
		LinkedHashSet<Integer> tagsToInclude = Utils.resultSetGetLinkedHashSetInteger(rs, "tagsToInclude", true);
		boolean timestampLogging = Utils.resultSetGetBooleanFalseIfNull(rs, "timestampLogging");
		boolean sellSingles = Utils.resultSetGetBooleanFalseIfNull(rs, "sellSingles");
		boolean sellXPack = Utils.resultSetGetBooleanFalseIfNull(rs, "sellXPack");
		Integer inventoryUnderQOHThreshold = Utils.resultSetGetInteger(rs,"inventoryUnderQOHThreshold");
		Integer inventoryZeroQOH = Utils.resultSetGetInteger(rs,"inventoryZeroQOH");
		// A null active column means the site is active, while null booleans elsewhere read as
		// false.
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");

		ecs = new ECommSite(
				id,
				nameShort,
				name,
				websiteAddress,
				wooCommerceKey,
				wooCommerceSecret,
				wordpressUsername,
				wordpressPassword,
				productTypes,
				brandIds,
				qohRequired,
				tagsToExclude,
				tagsToInclude,
				timestampLogging,
				sellSingles,
				sellXPack,
				inventoryUnderQOHThreshold,
				inventoryZeroQOH,
				active
				);

		return ecs;

	}

	public ECommSiteProductTypeRules getProductTypeRules(Integer productTypeId) {
		return productTypeRules.get(productTypeId);
	}

	public HashMap<Integer, ECommSiteProductTypeRules>  getProductTypeRules() {
		return productTypeRules;
	}

	/**
	 * Removing the rule from the map before deleting it makes the emptied map allow every type in
	 * allowProductTypeOnWebsite.
	 */
	public void removeProductTypeRules(ECommSiteProductTypeRules ptr) {
		productTypeRules.remove(ptr.getProductTypeId());
		ptr.delete(SmokeUtils.getDB());
	}
}
