/*
 * Builds and carries the product sent for an item. The item constructor reads the item's per-site
 * online store data through the given WooCommerceAPI, looks up or creates its categories and
 * global attributes on the store, and lists its web images. The no-argument constructor and the
 * setters serve Jackson. The active skus kept in the skus map fix the order of the Quantity
 * options, and the map stays out of the JSON. The constructor never sets status or
 * catalog_visibility, so they stay null and unsent unless a caller sets them.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Image;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A product of the products endpoint. An item goes to the store as a variable product whose sku
 * is the item id; each of its active skus becomes a variation (WC_ProductVariation2) told apart
 * by the Quantity attribute. Null fields are left out of what is sent.
 */
@JsonInclude(Include.NON_NULL)
public class WC_Product {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The store's id for the product; a null id leaves the key out of what is sent.
	 */
	private Long id = null;
	private String name = null;
	private String type = null;
	private String status = null;
	private String catalog_visibility = null;
	private Boolean featured = null;
	private String description = null;
	private String sku = null;
	private Integer menu_order = null;
	private String permalink = null;
	private List<WC_Category> categories = null;
	private List<WC_Image> images = null;
	private List<WC_AttributeProduct> attributes = null;
	/**
	 * Variation ids as the store reports them; the item constructor leaves this null.
	 */
	private List<Long> variations = null;

	/**
	 * The item skus the variations are built from, keyed by item sku id; never sent.
	 */
	@JsonIgnore
	private LinkedHashMap<Integer, ItemSku> skus = null;

	public WC_Product() {
	}

	/**
	 * Builds the product for the item on the site of the given connection: name, description,
	 * featured flag and display order from the item's online store information, the product type
	 * and brand categories (created on the store when missing), the item's web images in their
	 * stored order, and the attributes. inventoryResult is the site's ECommSite.INVENTORY_* code
	 * for the item; the caller sets status and visibility from it.
	 */
	public WC_Product(HBItem item, int inventoryResult, WooCommerceAPI wc) {
		// Every per-site value below is read for this one site id.
		Integer eCommSiteId = wc.getECommSiteId();

		this.id = item.getWooCommerceId(eCommSiteId);
		this.name = item.getOnlineStoreName(eCommSiteId);
		// A null or blank online store name falls back to the item's own name; for example, a name
		// of only spaces is replaced.
		if (this.name == null || this.name.isBlank()) {
			this.name = item.getName();
		}
		this.type = "variable";
		// The item id as text, so item 42 gives sku "42". The line item skus carry the same id
		// before the '|'.
		this.sku = String.valueOf(item.getId());
		this.description = item.getOnlineStoreDescription(eCommSiteId);
		this.featured = item.isOnlineStoreFeaturedItem(eCommSiteId);
		this.menu_order = item.getOnlineStoreDisplayOrder(eCommSiteId);

		LOGGER.info(wc.getECommSite().getName() + " -> PRODUCT [" + item.getId() + "] " + this.name + " - INVENTORY RESULT " + inventoryResult);

		// Inactive skus are skipped. The map keeps the order in which item.getItemSkus() iterates,
		// and the Quantity options below follow that order.
		this.skus = new LinkedHashMap<Integer, ItemSku>();
		for (ItemSku is : item.getItemSkus().values()) {
			if (is.isActive()) {
				this.skus.put(is.getId(), is);
			}
		}

		this.categories = new ArrayList<WC_Category>();
		ProductType productType = item.getProductType();
		// A category is added only when the item has a product type, the site has a parent
		// category for types, and the lookup or creation returns a category; otherwise the product
		// simply lacks it. The brand block below follows the same rules.
		if (productType != null && wc.getCategoryProductType() != null) {
			WC_Category category = wc.productCategoryGetOrCreate(productType.getWooCommerceProfile(eCommSiteId), productType.getName(), wc.getCategoryProductType());
			if (category != null) {
				this.categories.add(category);
			}
		}
		Brand brand = item.getBrand();
		if (brand != null && wc.getCategoryBrand() != null) {
			WC_Category category = wc.productCategoryGetOrCreate(brand.getWooCommerceProfile(eCommSiteId), brand.getName(), wc.getCategoryBrand());
			if (category != null) {
				this.categories.add(category);
			}
		}

		// Same list and order as WooCommerceAPI.updateDatabaseImages pairs the store's reply with.
		this.images = new ArrayList<WC_Image>();
		// A null result leaves images as an empty list, and that empty list is still sent because
		// it is not null.
		LinkedList<HBWebImage> webImages = SmokeUtils.getDB().webImageGet(eCommSiteId, item.getId(), 0, true);
		if (webImages != null) {
			for (HBWebImage webImage : webImages) {
				WC_Image image = new WC_Image();
				// Exactly one of id and src is set for each image, so NON_NULL writes one key per
				// image.
				if (webImage.getWooCommerceId() != null) {
					image.setId(webImage.getWooCommerceId());
				} else {
					image.setSrc(webImage.getUrlWordPressWithWebAddress());
				}
				this.images.add(image);
			}
		}

		this.attributes = new ArrayList<WC_AttributeProduct>();
		// Any ExceptionSmokeBasic from an attribute lookup ends this block. Attributes already
		// added stay, later ones are skipped, and the product is still built.
		try {
			List<String> quantities = new ArrayList<String>();
			for (ItemSku is : this.skus.values()) {
				quantities.add(is.getPackagingTypeWithQuantity());
			}
			// With no active skus, no Quantity attribute is made; for example, three active skus
			// give three options in sku order.
			if (quantities.size() > 0) {
				WC_AttributeGlobal quantity = wc.productAttributeGetOrCreate(WooCommerceAPI.PRODUCT_ATTRIBUTE_QUANTITY);
				this.attributes.add(new WC_AttributeProduct(wc, quantity.getName(), true, quantities, true, quantity.getId()));
			}
			// Zero or negative lengths and ring gauges are skipped just like nulls, while strength
			// is checked only for null.
			if (item.getLength() != null && item.getLength() > 0) {
				addAttribute(wc, WooCommerceAPI.PRODUCT_ATTRIBUTE_LENGTH, String.valueOf(item.getLength()));
			}
			if (item.getRingGauge() != null && item.getRingGauge() > 0) {
				addAttribute(wc, WooCommerceAPI.PRODUCT_ATTRIBUTE_RING_GAUGE, String.valueOf(item.getRingGauge()));
			}
			if (item.getStrengthString() != null) {
				addAttribute(wc, WooCommerceAPI.PRODUCT_ATTRIBUTE_STRENGTH, item.getStrengthString());
			}
		} catch (ExceptionSmokeBasic e) {
			LOGGER.error(wc.getECommSite().getName() + " -> ATTRIBUTES FOR [" + item.getId() + "] " + e.getMessage());
		}
	}

	/**
	 * Gets or creates the global attribute by name, then adds a product attribute with the single
	 * option, using the name and id the store returns. A failure propagates to the constructor's
	 * catch.
	 */
	private void addAttribute(WooCommerceAPI wc, String attributeName, String option) throws ExceptionSmokeBasic {
		WC_AttributeGlobal attribute = wc.productAttributeGetOrCreate(attributeName);
		this.attributes.add(new WC_AttributeProduct(wc, attribute.getName(), option, attribute.getId()));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCatalog_visibility() {
		return catalog_visibility;
	}

	public void setCatalog_visibility(String catalog_visibility) {
		this.catalog_visibility = catalog_visibility;
	}

	public Boolean getFeatured() {
		return featured;
	}

	public void setFeatured(Boolean featured) {
		this.featured = featured;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Integer getMenu_order() {
		return menu_order;
	}

	public void setMenu_order(Integer menu_order) {
		this.menu_order = menu_order;
	}

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}

	public List<WC_Category> getCategories() {
		return categories;
	}

	public void setCategories(List<WC_Category> categories) {
		this.categories = categories;
	}

	public List<WC_Image> getImages() {
		return images;
	}

	public void setImages(List<WC_Image> images) {
		this.images = images;
	}

	public List<WC_AttributeProduct> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<WC_AttributeProduct> attributes) {
		this.attributes = attributes;
	}

	public List<Long> getVariations() {
		return variations;
	}

	public void setVariations(List<Long> variations) {
		this.variations = variations;
	}

	/**
	 * The annotation sits on the accessor as well as on the field, so the map is never written.
	 */
	@JsonIgnore
	public LinkedHashMap<Integer, ItemSku> getSkus() {
		return skus;
	}

	/**
	 * For example, id 7, name Corona and sku 42 print as "[7] Corona (sku 42)"; a product with no
	 * store id shows "[null]".
	 */
	@Override
	public String toString() {
		return "[" + id + "] " + name + " (sku " + sku + ")";
	}
}
