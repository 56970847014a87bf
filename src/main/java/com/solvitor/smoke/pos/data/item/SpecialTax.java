/*
 * Models a configurable extra tax that is either a flat amount per item or a fraction of an item's
 * retail or wholesale price. It is limited by optional per-item price bounds, a per-item cap and a
 * set of excluded product type ids. calculate works out the tax and an HTML explanation for one
 * item SKU and wraps both in a SpecialTaxResult. getMetaData and getV describe and fill one row of
 * a Swing table. getQueryBuilder and getPreparedStatement bind the fields to the specialtax table
 * in one fixed column order, and saving through updateOrInsert also triggers a reload of taxes in
 * SMoKEMetaData.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SpecialTax extends HBObjectDB implements Serializable
{
	private static final long serialVersionUID = -104854828027895369L;

	/**
	 * Identity hash of the class object, so the index is only meaningful within one run; getV and
	 * getMetaData answer only for this value.
	 */
	public static final int MDI_BASIC = SpecialTax.class.hashCode();

	/**
	 * Shared instance with a null id, listed as "No Special Tax Selected". It is of flat type with
	 * no amount, excludes no product types, and starts 100 years before the class was loaded.
	 */
	public static final SpecialTax ALL_PURCHASE_ORDERS_OBJECT = new SpecialTax(null, "No Special Tax Selected", 2, null,
		null, null, null, null, null, new HashSet<Integer>(), new DateTime().minusYears(100), null, true, null);

	public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private String name = null;
	private Integer frequency = 0;
	/**
	 * 1 means a percentage of the chosen price and 2 a flat amount per item, as branched on in
	 * calculate and getDisplayableDescription. Any other value makes calculate return 9999.99 for
	 * an unrestricted product type.
	 */
	private Integer type = 1;
	/**
	 * For percentage taxes this is a fraction multiplied directly by the price: 0.07 on a 10.00
	 * item gives 0.70, and formatPercentage shows it as 7%.
	 */
	private Double amount = 0d;
	
	/**
	 * 1 taxes the retail price and 2 the wholesale cost.
	 */
	private Integer applyToType = 1;
	/**
	 * Inclusive per-item price bounds; null means no bound on that side, and a price equal to a
	 * bound still qualifies.
	 */
	private Double itemAmountMin = null;
	private Double itemAmountMax = null;
	/**
	 * Upper limit on the tax per item, applied before multiplying by the item count; null means no
	 * cap.
	 */
	private Double capAmount = null;

	/**
	 * Ids of product types that are NOT taxed, so an empty set taxes every product type. Saved as
	 * one comma-separated string.
	 */
	private HashSet<Integer> productTypesRestricted = new HashSet<Integer>();

	private DateTime startDate = null;
	private DateTime endDate = null;
	private boolean active = true;
	private String notes = null;

	public SpecialTax(Integer id, String name, Integer frequency, Integer type, Double amount,
		Integer applyToType, Double itemAmountMin, Double itemAmountMax, Double capAmount,
		HashSet<Integer> productTypesRestricted,
		DateTime startDate, DateTime endDate, boolean active, String notes)
	{
		super(id);

		this.name = name;
		this.frequency = frequency;
		this.type = type;
		this.amount = amount;
		this.applyToType = applyToType;
		this.itemAmountMin = itemAmountMin;
		this.itemAmountMax = itemAmountMax;
		this.capAmount = capAmount;
		this.productTypesRestricted = productTypesRestricted;
		this.startDate = startDate;
		this.endDate = endDate;
		this.active = active;
		this.notes = notes;
	}
	
	/**
	 * True when the product type's id is absent from the restricted set; the same test as
	 * appliesToProductType, but taking the ProductType itself.
	 */
	public boolean applyToProductType(ProductType productType)
	{
		return (productTypesRestricted.contains(productType.getId()) == false);
	}
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public Integer getFrequency() { return frequency; }
	public void setFrequency(Integer frequency) { this.frequency = frequency; }

	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }

	public Double getAmount() { return amount; }
	public void setAmount(Double amount) { this.amount = amount; }
	
	public Integer getApplyToType() { return applyToType; }
	public void setApplyToType(Integer applyToType) { this.applyToType = applyToType; }

	public DateTime getStartDate() { return startDate; }
	public void setStartDate(DateTime startDate) { this.startDate = startDate; }

	public DateTime getEndDate() { return endDate; }
	public void setEndDate(DateTime endDate) { this.endDate = endDate; }

	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }

	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }

	public Double getCapAmount() { return capAmount; }
	public void setCapAmount(Double capAmount) { this.capAmount = capAmount; }

	public Double getItemAmountMin() { return itemAmountMin; }
	public Double getItemAmountMax() { return itemAmountMax; }

	public HashSet<Integer> getProductTypesRestricted() { return productTypesRestricted; }
	
	/**
	 * Builds one readable sentence for the Description column from the same codes calculate uses.
	 * For example, type 1, amount 0.1, applyToType 1, min 5, no max and cap 2 give "Apply
	 * 10.00000% to the retail price. Only apply when the item retail price is greater than or
	 * equal to 5.00. The tax is capped at 2.00", with money in Constants.CURRENCY format. Unknown
	 * type or applyToType codes leave their part blank.
	 */
	public String getDisplayableDescription()
	{
		String s = "Apply ";
		if(type == 2) { s += Constants.CURRENCY.format(amount); }
		else if(type == 1) { s += formatPercentage(amount); }
		s += " to the ";
		String applyToString = "";
		if(applyToType == 2) { applyToString = "wholesale cost"; }
		else if(applyToType == 1) { applyToString = "retail price"; }
		s += applyToString + ". ";
		// At most one of the three range sentences is added, chosen by which bounds are set; with
		// neither bound set, no range sentence appears.
		if(itemAmountMin != null && itemAmountMax == null)
		{
			s += "Only apply when the item " + applyToString + " is greater than or equal to "
				+ Constants.CURRENCY.format(itemAmountMin) + ". ";
		}
		else if(itemAmountMax != null && itemAmountMin == null)
		{
			s += "Only apply when the item " + applyToString + " is less than or equal to "
				+ Constants.CURRENCY.format(itemAmountMax) + ". ";
		}
		else if(itemAmountMin != null && itemAmountMax != null)
		{
			s += "Only apply when the item " + applyToString + " is greater than or equal to "
				+ Constants.CURRENCY.format(itemAmountMin) + " and less than or equal to "
				+ Constants.CURRENCY.format(itemAmountMax) + ". ";
		}
		if(capAmount != null)
		{
			s += "The tax is capped at " + Constants.CURRENCY.format(capAmount);
		}
		return s;
	}
	
	public String toString() { return name; }
	
	/**
	 * Values must stay in the same order as the five columns added in getMetaData: active flag,
	 * this object, description, taxed count, not-taxed count.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(active);
			v.addElement(this);
			v.addElement(getDisplayableDescription());
			
			// The taxed count is the size of ProductType.getProductTypes(true) minus the number of
			// restricted ids: 10 types with 3 restricted shows 7 and 3. The restricted ids are
			// counted as they are, without matching them against that list.
			int allProductTypes = ProductType.getProductTypes(true).size();
			
			int NOT_gettingTaxCount = productTypesRestricted.size();
			int gettingTaxCount = (allProductTypes - NOT_gettingTaxCount);
			v.addElement(gettingTaxCount);
			v.addElement(NOT_gettingTaxCount);
		}
		else { v.addElement("WRONG CONFIG"); }
		return v;
	}

	/**
	 * Returns null for any index other than MDI_BASIC. Column order here must match the element
	 * order in getV, and t0 is the object column because this object is the second element.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn tActive = new HBTableColumn("<html><center>Is<br>Active",
				Boolean.class, null, 0, 50);
			
			HBTableColumn t0 = new HBTableColumn("Special Tax",
				SpecialTax.class, null, 0, 200);
			HBTableColumn t1 = new HBTableColumn("Description",
				String.class, null, 2, 1500);
			HBTableColumn t3 = new HBTableColumn("<html><center>Taxed<br>Product Types",
				Integer.class, null, 0, 100);
			HBTableColumn t4 = new HBTableColumn("<html><center>NOT Taxed<br>Product Types",
				Integer.class, null, 0, 100);
			
			t0.setAsObjectColumn();
			data.addColumn(tActive);
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t3);
			data.addColumn(t4);
			
			
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	/**
	 * Binds fields in exactly the column order of getQueryBuilder, starting at parameter 1; for an
	 * update, the id is bound last to fill the where column. Adding or moving a column means
	 * changing both methods together. Inserts request generated keys so the new id can be read
	 * back.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1) { ps = db.prepareStatement(getQueryBuilder().getUpdateStatement()); }
		else if(updateOrInsert == 0) { ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS); }

		int i = 1;
		Utils.psSetParam(ps, i++, name);
		Utils.psSetParam(ps, i++, frequency);
		Utils.psSetParam(ps, i++, type);
		Utils.psSetParam(ps, i++, amount);
		Utils.psSetParam(ps, i++, applyToType);
		Utils.psSetParam(ps, i++, itemAmountMin);
		Utils.psSetParam(ps, i++, itemAmountMax);
		Utils.psSetParam(ps, i++, capAmount);
		
		// The restricted ids are joined with commas into one text column, in HashSet iteration
		// order.
		Utils.psSetParam(ps, i++, Utils.convertCollectionToString(productTypesRestricted, ","));
		
		Utils.psSetParamAsTimestamp(ps, i++, startDate);
		Utils.psSetParamAsTimestamp(ps, i++, endDate);
		
		Utils.psSetParam(ps, i++, active);

		Utils.psSetParam(ps, i++, notes);

		if(updateOrInsert == 1) { ps.setInt(i++, getId()); }
		
		return ps;
	}

	public QueryBuilderNew getQueryBuilder()
	{
		// A fresh builder is made on each call, and its thirteen columns must match the binding
		// order in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew("specialtax");

		qb.addColumn("name");
		qb.addColumn("frequency");
		qb.addColumn("type");
		qb.addColumn("amount");
		
		qb.addColumn("applyToType");
		qb.addColumn("itemAmountMin");
		qb.addColumn("itemAmountMax");
		qb.addColumn("capAmount");
		
		qb.addColumn("productTypesRestricted");
		
		qb.addColumn("startDate");
		qb.addColumn("endDate");
		
		qb.addColumn("active");
		
		qb.addColumn("notes");

		qb.setWhereColumn("id");

		return qb;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		// The reload runs after every save whatever the outcome held in hbr, which is then passed
		// back unchanged.
		HBResults hbr = super.updateOrInsert(db);
		SMoKEMetaData.reloadTaxes();
		return hbr;
	}

	/**
	 * Works out the tax for one item SKU and explains each step in HTML as the branches run. The
	 * SKU value is divided by itemsPerSku to get a per-item price, which must be above zero and
	 * within the inclusive bounds. The per-item tax is then capped and multiplied back by the item
	 * count. The amount stays null when the product type is restricted, the per-item price is zero
	 * or less, or a bound fails.
	 */
	public SpecialTaxResult calculate(ProductType productType,
		Integer itemsPerSku, Double costSKU, Double retailSKU)
	{
		Double taxAmount = null;
		String reason = "'" + (Utils.encodeSpecialXMLCharacters(name)) + "' Special Tax is ";
		// Line break plus indent placed between explanation steps, since the reason is shown as
		// HTML.
		String newLine = "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		if(productTypesRestricted.contains(productType.getId()) == false) // only apply if this product type is not restricted
		{
			reason += ("applied to items of '" + productType.getName() + "' product type." + newLine);
			if(type == 2) // DOLLAR AMOUNT
			{
				reason += ("The tax is " + Constants.CURRENCY.format(amount) + " per item."
					+ newLine + "This Item Sku has " + itemsPerSku + " items." + newLine);
				Double valueToApplyTaxTo = null;
				String typePricing = null;
				// An applyToType other than 1 or 2 leaves valueToApplyTaxTo null, which leads to
				// the 9999.99 result below instead of a null amount.
				if(applyToType == 1)
				{
					typePricing = "retail";
					valueToApplyTaxTo = retailSKU;
				} else if(applyToType == 2)
				{
					typePricing = "wholesale";
					valueToApplyTaxTo = costSKU;
				} else 
				{
					reason += " ERROR CONTACT SUPPORT! ";
				}
				if(valueToApplyTaxTo != null)
				{
					// A count of 1 or less uses the SKU value as the per-item value, so a count of
					// 0 never reaches the division. For example, retail 12.00 for 4 items gives a
					// per-item 3.00, and the bounds are checked against that.
					if(itemsPerSku > 1)
					{
						valueToApplyTaxTo = Utils.round(valueToApplyTaxTo / itemsPerSku);
						reason += ("This Item Sku has " + itemsPerSku 
							+ " items. For this calculation, the per item " + typePricing + " is used, which is "
							+ Constants.CURRENCY.format(valueToApplyTaxTo) + "." + newLine);
					}
					// A per-item price of zero or less is never taxed, even when no minimum is
					// set.
					if(valueToApplyTaxTo <= 0d)
					{
						reason += "The " + typePricing + " is less than or equal zero, so NO TAX is applied." + newLine;
					} else
					{
						// now check if this item is eligible
						boolean applyTax = true;
						// Both bounds are checked, and each appends its own line even after the
						// first has failed.
						if(itemAmountMin != null)
						{
							if(valueToApplyTaxTo < itemAmountMin)
							{
								applyTax = false;
								reason += "The " + typePricing + " is under the minimum of " + Constants.CURRENCY.format(itemAmountMin) + "." + newLine;
							} else
							{
								reason += "The " + typePricing + " is over the minimum of " + Constants.CURRENCY.format(itemAmountMin) + "." + newLine;
							}
						}
						if(itemAmountMax != null)
						{
							if(valueToApplyTaxTo > itemAmountMax)
							{
								applyTax = false;
								reason += "The " + typePricing + " is over the maximum of " + Constants.CURRENCY.format(itemAmountMax) + "." + newLine;
							} else
							{
								reason += "The " + typePricing + " is under the maximum of " + Constants.CURRENCY.format(itemAmountMax) + "." + newLine;
							}
						}
						
						if(applyTax)
						{
							// A flat tax scales with the item count and does not depend on price;
							// e.g. 0.50 times 4 items gives 2.00, and the cap is checked against
							// the per-item tax.
							double calcTax = amount;
							taxAmount = Utils.round(calcTax);
							// now compare to caps
							if(capAmount != null && taxAmount > capAmount)
							{
								taxAmount = capAmount;
								reason += "There is a cap on this tax of " + Constants.CURRENCY.format(capAmount) + " and it was applied." + newLine;
								
							}
							reason += "The tax per item is " + Constants.CURRENCY.format(taxAmount) + "." + newLine;
							if(itemsPerSku > 1)
							{
								// The cap here limits the per-item tax, as in the percentage branch.
								taxAmount = Utils.round(taxAmount * itemsPerSku);
								reason += ("There are " + itemsPerSku + " items in this Item Sku. The total tax is " + Constants.CURRENCY.format(taxAmount) + "." + newLine);
							}
						}
					}
				} else
				{
					// Reached when applyToType is not 1 or 2, or when the chosen SKU value was
					// passed as null.
					taxAmount = 9999.99d;
				}
				
				
			} else if(type == 1) // PERCENTAGE
			{
				reason += "The tax is " + formatPercentage(amount) + " on the ";
				Double valueToApplyTaxTo = null;
				String typePricing = null;
				if(applyToType == 1)
				{
					typePricing = "retail";
					valueToApplyTaxTo = retailSKU;
				} else if(applyToType == 2)
				{
					typePricing = "wholesale";
					valueToApplyTaxTo = costSKU;
				} else 
				{
					reason += " ERROR CONTACT SUPPORT! ";
				}
				if(valueToApplyTaxTo != null)
				{
					reason += typePricing + " value of the Item Sku, which is " + Constants.CURRENCY.format(valueToApplyTaxTo) + "."  + newLine;
					// Same per-item split as the flat branch, so bounds and caps always see a
					// per-item price.
					if(itemsPerSku > 1)
					{
						valueToApplyTaxTo = Utils.round(valueToApplyTaxTo / itemsPerSku);
						reason += ("This Item Sku has " + itemsPerSku 
							+ " items. For this calculation, the per item " + typePricing + " is used, which is "
							+ Constants.CURRENCY.format(valueToApplyTaxTo) + "." + newLine);
					}
					if(valueToApplyTaxTo <= 0d)
					{
						reason += "The " + typePricing + " is less than or equal zero, so NO TAX is applied." + newLine;
					} else
					{
						// now check if this item is eligible
						boolean applyTax = true;
						if(itemAmountMin != null)
						{
							if(valueToApplyTaxTo < itemAmountMin)
							{
								applyTax = false;
								reason += "The " + typePricing + " is under the minimum of " + Constants.CURRENCY.format(itemAmountMin) + "." + newLine;
							} else
							{
								reason += "The " + typePricing + " is over the minimum of " + Constants.CURRENCY.format(itemAmountMin) + "." + newLine;
							}
						}
						if(itemAmountMax != null)
						{
							if(valueToApplyTaxTo > itemAmountMax)
							{
								applyTax = false;
								reason += "The " + typePricing + " is over the maximum of " + Constants.CURRENCY.format(itemAmountMax) + "." + newLine;
							} else
							{
								reason += "The " + typePricing + " is under the maximum of " + Constants.CURRENCY.format(itemAmountMax) + "." + newLine;
							}
						}
						
						if(applyTax)
						{
							// For example, rate 0.10 on a per-item retail of 6.00 gives 0.60 per
							// item, and with 4 items the SKU total is 2.40.
							double calcTax = (amount * valueToApplyTaxTo);
							taxAmount = Utils.round(calcTax);
							// now compare to caps
							if(capAmount != null && taxAmount > capAmount)
							{
								// As in the flat branch, here the cap limits the per-item tax,
								// and the result is then multiplied by itemsPerSku, so the SKU
								// total can be larger than the cap.
								taxAmount = capAmount;
								reason += "There is a cap on this tax of " + Constants.CURRENCY.format(capAmount) + " and it was applied." + newLine; 
							}
							reason += "The tax per item is " + Constants.CURRENCY.format(taxAmount) + "." + newLine;
							if(itemsPerSku > 1)
							{
								taxAmount = Utils.round(taxAmount * itemsPerSku);
								reason += ("There are " + itemsPerSku + " items in this Item Sku. The total tax is " + Constants.CURRENCY.format(taxAmount) + "." + newLine);
							}
						}
					}
				} else
				{
					// Same result as the flat branch when no price could be chosen.
					taxAmount = 9999.99d;
				}
				
			} else
			{
				// Type codes other than 1 and 2 also give 9999.99, skipping every price check.
				taxAmount = 9999.99d;
			}
			// The closing line of the reason reports either the final amount or that a requirement
			// was not met.
			if(taxAmount != null)
			{
				reason += "The applied tax amount is " + Constants.CURRENCY.format(taxAmount) + "." + newLine;
			} else
			{
				reason += "No tax applied due to not meeting the requirements for this tax." + newLine;
			}
		} else
		{
			// Restricted product types end here with a null amount and a one-line reason.
			reason += ("NOT applied to items of '" + productType.getName() + "' product type." + "<br>");
		}
		
		return new SpecialTaxResult(this, taxAmount, reason);
	}
	
	/**
	 * Treats amount as a fraction and formats it in the default locale's percent style with at
	 * least five decimals, so 0.075 becomes 7.50000% in an English locale. Null gives a
	 * placeholder text.
	 */
	public static String formatPercentage(Double amount)
	{
		String s = "???.??%";
		if(amount != null)
		{
			NumberFormat numberFormat = NumberFormat.getPercentInstance();
			numberFormat.setMinimumFractionDigits(5);
			s = numberFormat.format(amount);
		}
		return s;
	}
	
	/**
	 * Adds an id to the exclusion set, and a duplicate id leaves the set unchanged. Once
	 * getProductTypes has built its cached set, this does not change it.
	 */
	public void addProductTypeRestricted(Integer productTypeId)
	{
		productTypesRestricted.add(productTypeId);
	}
	
	public boolean appliesToProductType(Integer productTypeId)
	{
		return (productTypesRestricted.contains(productTypeId) == false);
	}
	
	private HashSet<Integer> productTypes = null;
	/**
	 * Returns the ids of active product types that are not restricted. Unlike the counts in getV,
	 * restricted ids are matched against the listed types here.
	 */
	public HashSet<Integer> getProductTypes()
	{
		// cached on first call, so product types must be loaded before this runs
		if(productTypes == null)
		{
			productTypes = new HashSet<Integer>();
			for(ProductType pt : ProductType.getProductTypesActiveOnly().values())
			{
				if(productTypesRestricted.contains(pt.getId()) == false) { productTypes.add(pt.getId()); }
			}
		}
		return productTypes;
	}
}
