/*
 * Fixed-amount-per-unit commission rule. value is the amount per unit, value2 is an optional
 * discount-percentage threshold, and value3 is an optional amount used when a line's discount
 * exceeds that threshold. getCommTotals checks the transaction time against the rule's window,
 * then passes each line item to getCommissionResult. That method matches the item by product type,
 * brand, brand line or item id and multiplies the quantity by the chosen amount. The per-item
 * overloads do the same matching for a bare item without discount handling, and product types are
 * looked up through a map kept on the rule across calls.
 */
package com.solvitor.smoke.pos.data.transaction.commission;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemIdNameCost;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.joda.time.DateTime;

public class CommissionAmount extends Commission {

	/**
	 * Item id to product type id, loaded lazily from the transactions seen and then reused
	 * for this rule object.
	 */
	private HashMap<Integer, Integer> productTypes = null;

	/**
	 * The parameter names give each value its role here, and they go straight into value, value2
	 * and value3.
	 */
	public CommissionAmount(Integer id, String type, Integer idForCommission, Integer idForCommissionType, Double percent, Double discountThreshold, Double amountIfAboveDiscountThreshold,
		boolean active, DateTime start, DateTime end) {
		super(id, type, idForCommission, idForCommissionType, percent, discountThreshold, amountIfAboveDiscountThreshold, active, start, end);
	}

	/**
	 * Logs the rule's description. When the transaction timestamp is outside the rule's window, an
	 * empty CommTotals is returned. Line items that yield null are left out.
	 */
	@Override
	public CommTotals getCommTotals(Transaction t) {
		CommTotals ct = new CommTotals();
		LOGGER.info(getDescription());
		if (validForTimestamp(t.getTimestamp())) {
			for (TransactionItem tli : t.getItems()) {
				CommissionResult cr = getCommissionResult(t, tli);
				if (cr != null) {
					ct.add(cr);
				}
			}
		} else {
			LOGGER.info("  Rule not applied due to start and end times for commission rule.");
		}

		return ct;
	}

	/**
	 * The product type lookup can return null for an item missing from the map, and that counts as
	 * no match. The brand, brand line and item checks call equals on the line item's id, so those
	 * ids must be non-null. An id type outside 0 to 3 matches nothing and gives null.
	 */
	private CommissionResult getCommissionResult(Transaction t, TransactionItem tli) {
		CommissionResult cr = null;
		boolean process = false;
		if (idForCommissionType == ID_TYPE_PRODUCT_TYPE) {
			Integer productTypeForTLI = getProductTypeForItemId(t, tli.getItemId());

			if (productTypeForTLI != null && productTypeForTLI.equals(idForCommission)) {
				process = true;
				LOGGER.info("  Evaluating " + tli.getQuantity() + " " + tli.getItemName() + " | Product Type Id = " + productTypeForTLI + " | Discount % = " + tli.getDiscountPercentage());
			}
		} else if (idForCommissionType == ID_TYPE_BRAND) {
			process = tli.getBrandId().equals(idForCommission);
			LOGGER.info("  Evaluating " + tli.getQuantity() + " " + tli.getItemName() + " | Brand Id = " + tli.getBrandId() + " | Discount % = " + tli.getDiscountPercentage());
		} else if (idForCommissionType == ID_TYPE_BRAND_LINE) {
			process = tli.getBrandLineId().equals(idForCommission);
			LOGGER.info("  Evaluating " + tli.getQuantity() + " " + tli.getItemName() + " | Brand Line Id = " + tli.getBrandLineId() + " | Discount % = " + tli.getDiscountPercentage());
		} else if (idForCommissionType == ID_TYPE_ITEM) {
			process = tli.getItemId().equals(idForCommission);
			LOGGER.info("  Evaluating " + tli.getQuantity() + " " + tli.getItemName() + " | Item Id = " + tli.getItemId() + " | Discount % = " + tli.getDiscountPercentage());
		}

		if (process) {
			// With no threshold, or a discount at or below it, the per-unit amount applies:
			// quantity 3 at 1.50 with threshold 10 and discount 10 gives 4.50. Above the threshold
			// value3 applies if set, so discount 15 with value3 0.50 gives 1.50. If value3 is
			// null, no result is made.
			if (getDiscountThreshold() == null || tli.getDiscountPercentage() <= getDiscountThreshold()) {
				LOGGER.info("    Under discount threshold, applying " + getAmount() + " to " + tli.getQuantity() + " items");
				double commission = tli.getQuantity() * getAmount();
				cr = new CommissionResult(null, tli.getDateTime(), t.getId(), tli.getId(), commission, id);
			} else if (getAmountIfAboveDiscountThreshold() != null) {
				LOGGER.info("    Over discount threshold, applying " + getAmountIfAboveDiscountThreshold() + " to " + tli.getQuantity() + " items");
				double commission = tli.getQuantity() * getAmountIfAboveDiscountThreshold();
				cr = new CommissionResult(null, tli.getDateTime(), t.getId(), tli.getId(), commission, id);
			}
		}
		return cr;
	}

	/**
	 * Loads the item by id and delegates to the HBItem overload, which returns zero for a null
	 * item.
	 */
	public double getCommissionResult(int numberOfItems, Integer itemId) {
		HBItem item = SmokeUtils.getDB().itemGetFromId(itemId);
		return getCommissionResult(numberOfItems, item);
	}

	/**
	 * Matches the same way as the line-item version, but reads the product type straight from the
	 * item and always uses value. It ignores discount thresholds, so 4 items at 2.00 give 8.00. A
	 * null item, an unmatched item or an unknown id type gives 0.
	 */
	public double getCommissionResult(int numberOfItems, HBItem item) {
		double commission = 0;
		boolean process = false;
		if (item != null) {
			if (idForCommissionType == ID_TYPE_PRODUCT_TYPE) {
				Integer productTypeForTLI = item.getProductTypeId();
				if (productTypeForTLI != null && productTypeForTLI.equals(idForCommission)) {
					process = true;
					LOGGER.info("  Evaluating " + item.getItemName() + " | Product Type Id = " + productTypeForTLI);
				}
			} else if (idForCommissionType == ID_TYPE_BRAND) {
				process = item.getBrandId().equals(idForCommission);
				LOGGER.info("  Evaluating " + item.getItemName() + " | Brand Id = " + item.getBrandId());
			} else if (idForCommissionType == ID_TYPE_BRAND_LINE) {
				process = item.getBrandLineId().equals(idForCommission);
				LOGGER.info("  Evaluating  " + item.getItemName() + " | Brand Line Id = " + item.getBrandLineId());
			} else if (idForCommissionType == ID_TYPE_ITEM) {
				process = item.getItemId().equals(idForCommission);
				LOGGER.info("  Evaluating " + item.getItemName() + " | Item Id = " + item.getItemId());
			}

			if (process) {
				commission = numberOfItems * getAmount();
			}
		}
		return commission;
	}

	/**
	 * The map is filled from the first transaction's items and extended with a later
	 * transaction's items when an item is not yet known.
	 */
	private Integer getProductTypeForItemId(Transaction t, Integer itemId) {
		// All of the transaction's items are fetched in one call, so later lookups for the same
		// transaction hit the map. An item id missing from the returned map causes a fresh fetch
		// each time it is looked up.
		if (productTypes == null) {
			productTypes = SmokeUtils.getDB().getProductTypesForItems(t.getItems());
		} else if (!productTypes.containsKey(itemId)) {
			productTypes.putAll(SmokeUtils.getDB().getProductTypesForItems(t.getItems()));
		}
		return productTypes.get(itemId);
	}

	private Double getAmount() {
		return value;
	}

	private Double getDiscountThreshold() {
		return value2;
	}

	private Double getAmountIfAboveDiscountThreshold() {
		return value3;
	}

	/**
	 * Builds a label from the target. Product type and brand names come from in-memory lookups,
	 * items come from the database, and brand lines show only the raw id. A missing name puts
	 * ERROR! after the opening quote.
	 */
	@Override
	public String getItemDescriptionThatCommissionWillApplyTo() {
		String s = "";

		if (idForCommissionType == ID_TYPE_PRODUCT_TYPE) {
			s += "Product Type -> '";
			ProductType pt = ProductType.getProductTypeFromId(idForCommission);
			if (pt != null) {
				s += pt.getName() + "'";
			} else {
				s += "ERROR!";
			}
		} else if (idForCommissionType == ID_TYPE_BRAND) {
			s += "Brand -> '";
			Brand b = SMoKEMetaData.getBrands().get(idForCommission);
			if (b != null) {
				s += b.getName() + "'";
			} else {
				s += "ERROR!";
			}
		} else if (idForCommissionType == ID_TYPE_BRAND_LINE) {
			s += "brand line id of " + idForCommission;
		} else if (idForCommissionType == ID_TYPE_ITEM) {
			HBItem item = SmokeUtils.getDB().itemGetFromId(idForCommission);
			if (item != null) {
				s += "Item -> '" + item.getName() + "'";
			} else {
				s += "ERROR!";
			}

		}
		return s;
	}

	/**
	 * Formats the per-unit amount, then adds the threshold clause only when value2 is set. The
	 * fallback clause is added only when value3 is set, and each clause is added independently of
	 * the other.
	 */
	@Override
	public String getDescription() {
		String s = Constants.CURRENCY.format(getAmount()) + " commission";
		if (getDiscountThreshold() != null) {
			s += " as long as the discount is less than " + Constants.PERCENTAGE.format(getDiscountThreshold());
		}
		if (getAmountIfAboveDiscountThreshold() != null) {
			s += ", otherwise a commission of " + Constants.CURRENCY.format(getAmountIfAboveDiscountThreshold());
		}
		return s;
	}

	/**
	 * Builds at most one filter set, chosen by the id type, holding idForCommission; the other
	 * filters stay null. All three go to the database query with active-only on and pricing off.
	 */
	public LinkedHashMap<Integer, ItemIdNameCost> getItems() {
		LinkedHashMap<Integer, ItemIdNameCost> items = null;
		boolean activeOnly = true;
		boolean hasPricing = false;
		HashSet<Integer> productTypesFilter = null;
		HashSet<Integer> brandsFilter = null;
		HashSet<Integer> itemIdsFilter = null;
		if (idForCommissionType == ID_TYPE_PRODUCT_TYPE) {
			productTypesFilter = new HashSet<Integer>();
			productTypesFilter.add(idForCommission);
		} else if (idForCommissionType == ID_TYPE_BRAND) {
			brandsFilter = new HashSet<Integer>();
			brandsFilter.add(idForCommission);
		} else if (idForCommissionType == ID_TYPE_BRAND_LINE) {
			// no filter is applied for brand lines
		} else if (idForCommissionType == ID_TYPE_ITEM) {
			itemIdsFilter = new HashSet<Integer>();
			itemIdsFilter.add(idForCommission);
		}
		items = SmokeUtils.getDB().getItems(activeOnly, hasPricing, productTypesFilter, brandsFilter, itemIdsFilter, true);
		return items;
	}

}
