package com.solvitor.modules.onlineStoreModule.wooCommerce.data.products;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.WooCommerceItemSkuInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A variation of a variable product (products/<id>/variations endpoint): one item sku, with the
 * sku "<item id>|<item sku id>", its online store price and stock, and its Quantity attribute
 * option. Null fields are left out of what is sent.
 */
@JsonInclude(Include.NON_NULL)
public class WC_ProductVariation2 {

	/**
	 * Logs the variation's site and sku when the Quantity attribute cannot be fetched or created.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	private Long id = null;
	private String sku = null;
	private String description = null;
	private String status = null;
	private Boolean purchasable = null;
	private Integer menu_order = null;
	private String regular_price = null;
	private Boolean manage_stock = null;
	private Integer stock_quantity = null;
	private String stock_status = null;
	private List<Attribute> attributes = null;

	public WC_ProductVariation2() {
	}

	/**
	 * Builds the variation of the item sku for the site of the given connection. The price is the
	 * sku's customer-facing price run through its online store pricing setting. With
	 * INVENTORY_ON_SITE_WITH_AVAILABLE_QOH the stock is the sku's online store QOH (not managed
	 * when the sku has no QOH rule); any other inventoryResult leaves it out of stock.
	 */
	public WC_ProductVariation2(WooCommerceAPI wc, HBItem item, ItemSku is, int inventoryResult) {
		Integer eCommSiteId = wc.getECommSiteId();
		WooCommerceItemSkuInformation wcisi = is.getWooCommerceItemSkuInformation(eCommSiteId);

		this.id = wcisi.getWooCommerceId();
		// Item id, then item sku id, joined by "|". For example, item 12 with sku 3 gives "12|3".
		this.sku = item.getId() + "|" + is.getId();
		this.description = is.getPackagingTypeWithQuantity();

		// Only exactly 1 counts as displayed. Null or any other value makes the variation private
		// and not purchasable. Integer.valueOf(1).equals also handles null.
		boolean display = Integer.valueOf(1).equals(wcisi.getOnlineStoreConfigurationDisplay());
		this.status = display ? "publish" : "private";
		this.purchasable = display;

		Double retail = wcisi.getOnlineStoreRetailPrice(is.getItemSkuPricingForCustomerFacing(item), item.getProductType());
		if (retail != null) {
			// Locale.US keeps a dot as the decimal separator whatever the default locale is, e.g.
			// 4.5 becomes "4.50". A null retail price leaves regular_price out of the JSON.
			this.regular_price = String.format(Locale.US, "%.2f", retail);
		}

		if (inventoryResult == ECommSite.INVENTORY_ON_SITE_WITH_AVAILABLE_QOH) {
			int qoh = is.getOnlineStoreQOH(eCommSiteId, item.getQOH(), item.getProductType());
			// Integer.MAX_VALUE is taken as no limit, so stock is not managed and the variation
			// always shows in stock.
			if (qoh == Integer.MAX_VALUE) {
				this.manage_stock = false;
				this.stock_status = "instock";
			} else {
				this.manage_stock = true;
				this.stock_quantity = qoh;
				// A zero or negative QOH is sent as out of stock, with its quantity.
				this.stock_status = qoh > 0 ? "instock" : "outofstock";
			}
		} else {
			// Any other inventory setting still manages stock, but forces it to 0 and out of
			// stock.
			this.manage_stock = true;
			this.stock_quantity = 0;
			this.stock_status = "outofstock";
		}

		this.attributes = new ArrayList<Attribute>();
		// The list is created before the try. If the attribute lookup fails, the variation is
		// still built and sent with no attributes.
		try {
			WC_AttributeGlobal quantity = wc.productAttributeGetOrCreate(WooCommerceAPI.PRODUCT_ATTRIBUTE_QUANTITY);
			// The option is the same text as description.
			this.attributes.add(new Attribute(quantity.getName(), quantity.getId(), this.description));
		} catch (ExceptionSmokeBasic e) {
			LOGGER.error(wc.getECommSite().getName() + " -> VARIATION " + this.sku + " " + e.getMessage());
		}
	}

	/**
	 * A variation's attribute names the one option of the product attribute it stands for.
	 */
	@JsonInclude(Include.NON_NULL)
	public static class Attribute extends WC_AttributeProductBase {

		private String option = null;

		public Attribute() {
		}

		public Attribute(String name, Long id, String option) {
			super(name, id);
			this.option = option;
		}

		public String getOption() {
			return option;
		}

		public void setOption(String option) {
			this.option = option;
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getPurchasable() {
		return purchasable;
	}

	public void setPurchasable(Boolean purchasable) {
		this.purchasable = purchasable;
	}

	public Integer getMenu_order() {
		return menu_order;
	}

	public void setMenu_order(Integer menu_order) {
		this.menu_order = menu_order;
	}

	public String getRegular_price() {
		return regular_price;
	}

	public void setRegular_price(String regular_price) {
		this.regular_price = regular_price;
	}

	public Boolean getManage_stock() {
		return manage_stock;
	}

	public void setManage_stock(Boolean manage_stock) {
		this.manage_stock = manage_stock;
	}

	public Integer getStock_quantity() {
		return stock_quantity;
	}

	public void setStock_quantity(Integer stock_quantity) {
		this.stock_quantity = stock_quantity;
	}

	public String getStock_status() {
		return stock_status;
	}

	public void setStock_status(String stock_status) {
		this.stock_status = stock_status;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}
}
