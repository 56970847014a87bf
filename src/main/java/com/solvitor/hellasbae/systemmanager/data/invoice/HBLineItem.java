/*
 * Holds one line of an invoice or purchase order and maps it to a database row in a table chosen
 * per instance. createFromRS reads a row, and getQueryBuilder with getPreparedStatement write one
 * back. Both use the same fixed column order, with the id bound last. The setters for cost and
 * price recompute the derived amounts from quantity and discount. getV and getMetaData give the
 * twelve-column view used in tables and in the invoice email. Two static helpers build invoice
 * line items from a purchase-order item or from an InvoiceItem.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * A line item of an invoice or purchase order, stored in the table given by tableName.
 *
 */
public class HBLineItem extends HBObjectDB {

	/**
	 * Class.hashCode is an identity hash, so this index is fixed only for one JVM run and must not
	 * be stored.
	 */
	public static final int MDI_BASIC = HBLineItem.class.hashCode();
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Set per instance, so the same class reads and writes more than one table. The purchase-order
	 * converter sets it to "hbInvoiceLineItem".
	 */
	private String tableName                 = null;
	private Integer itemId                   = null;
	private String description               = null;
	private Double costPerItem               = null;
	private Double costTotal                 = null;
	private Integer quantity                 = null;
	private Double pricePerUnit              = null;
	private String usageUnit                 = null;
	
	private Double subtotal                  = null;
	private Double discountPercentage        = null;
	private Double discountAmount            = null;
	
	private Double totalPreTax               = null;
	
	private Double salesTaxPA                = null;
	private Double salesTaxPhiladelphia      = null;
	
	private Double total                     = null;
	private Double profit                    = null;
	private String notes                     = null;
	private Integer vendorId                 = null;

	/**
	 * Parent record id, written to the pId column. It is null on converted items until setParentId
	 * is called.
	 */
	private Integer pid = null;

	/**
	 * Full constructor.
	 */
	public HBLineItem(Integer id, String tableName, Integer itemId, String description, Double costPerItem, Double costTotal,
			Integer quantity, Double pricePerUnit, String usageUnit, Double subtotal, Double discountPercentage,
			Double discountAmount, Double totalPreTax, Double salesTaxPA, Double salesTaxPhiladelphia,
			Double total, Double profit, String notes,  Integer vendorId,Integer pid){
		super(id);
		
		this.tableName=tableName;
		this.itemId = itemId;
		this.description = description;
		this.costPerItem = costPerItem;
		this.costTotal = costTotal;
		this.quantity = quantity;
		this.pricePerUnit = pricePerUnit;
		this.usageUnit = usageUnit;
		this.subtotal = subtotal;
		this.discountPercentage = discountPercentage;
		this.discountAmount = discountAmount;
		this.totalPreTax = totalPreTax;
		this.salesTaxPA = salesTaxPA;
		this.salesTaxPhiladelphia = salesTaxPhiladelphia;
		
		// just in case we have null sales taxes
		if(this.salesTaxPA==null) {
			this.salesTaxPA=0.0;
		}
		if(this.salesTaxPhiladelphia==null) {
			this.salesTaxPhiladelphia=0.0;
		}
		
		// Only the two tax fields get a default. Every other Double is stored as given, including
		// null, and later arithmetic that unboxes it needs a value.
		this.total = total;
		this.profit = profit;
		this.notes = notes;
		this.vendorId = vendorId;
		this.pid = pid;
	}	

	public void setParentId(Integer pid) {
		this.pid = pid;
	}
	
	/**
	 * Derives costTotal from the current quantity, so quantity must already be set (unboxing null
	 * throws). Example: 2.50 per item times 4 gives 10.00.
	 */
	public void setCostPerItem(Double costPerItem){
		this.costPerItem=costPerItem;
		this.costTotal=Utils.round(costPerItem*this.quantity);
	}

	/**
	 * Recomputes the chain subtotal, pre-tax total, the two taxes, then total, using the stored
	 * quantity and discountAmount; both must be non-null. discountPercentage is not used. Example:
	 * 12.50 times 4 is 50.00. Less a 5.00 discount gives 45.00. PA tax at 6% is 2.70 and
	 * Philadelphia at 2% is 0.90, for a total of 48.60.
	 */
	public void setPricePerUnit(Double pricePerUnit,boolean applyTaxPA,boolean applyTaxPhiladelphia){
		this.pricePerUnit=pricePerUnit;
		subtotal = Utils.round(this.pricePerUnit*quantity);
		totalPreTax = subtotal - this.discountAmount;
		if(applyTaxPA) {
			this.salesTaxPA=Utils.round(totalPreTax*0.06);
		}
		else {
			this.salesTaxPA=0.0;
		}
		
		if(applyTaxPhiladelphia) {
			this.salesTaxPhiladelphia=Utils.round(totalPreTax*0.02);
		}
		else {
			this.salesTaxPhiladelphia=0.0;
		}

		// The sum of rounded parts is not rounded again.
		total = salesTaxPA + salesTaxPhiladelphia + totalPreTax;
	}
	
	public Double getCostTotal() {
		return costTotal;
	}
	public Double getSubtotal() {
		return subtotal;
	}
	
	public Double getTotalPreTax() {
		return totalPreTax;
	}
	
	public Double getSalesTaxPA() {
		return salesTaxPA;
	}

	public Double getSalesTaxPhiladelphia() {
		return salesTaxPhiladelphia;
	}

	public Double getTotal() {
		return total;
	}
	

	public Double getProfit() {
		return profit;
	}
	
	public Double getCostPerItem() {
		return costPerItem;
	}

	public Integer getQuantity() {
		return quantity;
	}
	
	public Integer getVendorId() {
		return vendorId;
	}

	
	@Override
	public Integer getItemId() {
		return itemId;
	}
	
	public String getTableName(){
		return tableName;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getUsageUnit(){
		return usageUnit;
	}
	
	public Double getPricePerUnit(){
		return pricePerUnit;
	}
	
	public Double getDiscountPercentage(){
		return discountPercentage;
	}
	
	public Double getDiscountAmount(){
		return discountAmount;
	}
	
	public String getNotes(){
		return notes;
	}
	

	/**
	 * The bind order must match the column order in getQueryBuilder exactly: seventeen value
	 * parameters, then the id that setIdToPreparedSet binds at the next index. vendorId is not
	 * among them.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps=this.buildPreparedStatement(db, updateOrInsert);

		int i=1;
		// 2 is a delete, which only needs the id
		if(updateOrInsert!=2){
			Utils.psSetParam(ps, i++, itemId);
			Utils.psSetParam(ps, i++, description);
			Utils.psSetParam(ps, i++, costPerItem);
			Utils.psSetParam(ps, i++, costTotal);
			Utils.psSetParam(ps, i++, quantity);
			Utils.psSetParam(ps, i++, pricePerUnit);
			Utils.psSetParam(ps, i++, usageUnit);
			Utils.psSetParam(ps, i++, subtotal);
			Utils.psSetParam(ps, i++, discountPercentage);
			Utils.psSetParam(ps, i++, discountAmount);
			Utils.psSetParam(ps, i++, totalPreTax);
			Utils.psSetParam(ps, i++, salesTaxPA);
			Utils.psSetParam(ps, i++, salesTaxPhiladelphia);
			Utils.psSetParam(ps, i++, total);
			Utils.psSetParam(ps, i++, profit);
			Utils.psSetParam(ps, i++, notes);
			Utils.psSetParam(ps, i++, pid);
		}

		super.setIdToPreparedSet(ps,i, updateOrInsert);
		return ps;
	}

	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb= new QueryBuilderNew(tableName);
		qb.setTableName(tableName);
		qb.addColumn("itemId");
		qb.addColumn("description");
		qb.addColumn("costPerItem");
		qb.addColumn("costTotal");
		qb.addColumn("quantity");
		qb.addColumn("pricePerUnit");
		qb.addColumn("usageUnit");
		qb.addColumn("subtotal");
		qb.addColumn("discountPercentage");
		qb.addColumn("discountAmount");
		qb.addColumn("totalPreTax");
		// The PA tax is stored in the column named salesTax, which createFromRS reads back into
		// salesTaxPA.
		qb.addColumn("salesTax");
		qb.addColumn("salesTaxPhiladelphia");
		qb.addColumn("total");
		qb.addColumn("profit");
		qb.addColumn("notes");
		qb.addColumn("pId");
		qb.setWhereColumn("id");
		return qb;
	}

	@Override
	public String toString() {
		return description;
	}

	/**
	 * Returns twelve entries in the order of the getMetaData columns. The first entry is the item
	 * itself, and its toString gives the description. Reordering either side misaligns the table.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		
		// pricePerUnit is unboxed here and below, so it must be non-null.
		double decimal = Utils.getDecimalInDouble(pricePerUnit);
		String unitPrice = "";
		
		// Pads a one-digit fraction to two places. If the value from Utils.getDecimalInDouble
		// prints as three characters, such as 0.5, a price of 12.5 becomes "12.50". A negative
		// price whose value prints as four characters, such as -0.5, gets the same zero.
		if (String.valueOf(decimal).length() == 3) {
			unitPrice = pricePerUnit + "0";
		} else if (String.valueOf(decimal).length() == 4 && pricePerUnit < 0) {
			unitPrice = pricePerUnit + "0";
		} else {
			unitPrice = String.valueOf(pricePerUnit);
		}
		// The minus sign is stripped and replaced by parentheses below, so -3.5 becomes "-3.50",
		// then "$3.50", then "($3.50)".
		unitPrice = "$" + unitPrice.replaceAll("-", "");
		
		if (pricePerUnit < 0) {
			unitPrice = "(" + unitPrice + ")";
		}
		
		v.addElement(unitPrice);
		
		v.addElement(quantity);
		v.addElement(usageUnit);
		v.addElement(subtotal);
		v.addElement(discountPercentage);
		v.addElement(discountAmount);
		v.addElement(totalPreTax);
		v.addElement(salesTaxPA);
		v.addElement(salesTaxPhiladelphia);
		v.addElement(total);
		// A null note is shown as an empty cell rather than null.
		if(this.notes==null){
			v.addElement("");
		}
		else {
			v.addElement(notes);
		}
		return v;
	}
	

	/**
	 * Given a user, callback and metaDataIndex get the HBTableMetaData.
	 * 
	 * @param user
	 * @param callback 
	 * @param metaDataIndex
	 * @return
	 */
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback, int metaDataIndex){
		// Declares the twelve columns in the same order as the getV entries. The first column has
		// class HBLineItem and holds the item object itself. The table allows one selected row at
		// a time.
		HBTableMetaData data=new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn itemColumn = new HBTableColumn("<html><center>Item<br>Description</html>", HBLineItem.class,null,2,300);
		
		HBTableColumn unitPriceColumn    = new HBTableColumn("<html><center>Unit<br>Price</html>", String.class,null,4,80);
		HBTableColumn quantityColumn     = new HBTableColumn("<html><center>Quantity</html>", Integer.class,null,0,80);
		HBTableColumn unitTypeColumn     = new HBTableColumn("<html><center>Unit<br>Type</html>", String.class,null,0,200);
		HBTableColumn subtotalColumn     = new HBTableColumn("<html><center>Subtotal</html>", Double.class,0,4,80);
		HBTableColumn discountPercentageColumn   = new HBTableColumn("<html><center>Discount<br>Percentage</html>", Double.class,5,0,80);
		HBTableColumn discountAmountColumn       = new HBTableColumn("<html><center>Discount<br>Amount</html>", Double.class,0,4,80);
		HBTableColumn totalPreTaxColumn           = new HBTableColumn("<html><center>Total<br>Pre Tax</html>", Double.class,0,4,80);
		HBTableColumn salesTaxPAColumn           = new HBTableColumn("<html><center>Sales Tax<br>PA</html>", Double.class,0,4,80);
		HBTableColumn salesTaxPhiladelphiaColumn = new HBTableColumn("<html><center>Sales Tax<br>Philly</html>", Double.class,0,4,80);
		HBTableColumn totalColumn         = new HBTableColumn("<html><center>Total</html>", Double.class,0,4,80);
		HBTableColumn notesColumn ;
		notesColumn = new HBTableColumn("<html><center>Notes</html>", String.class,null,2,300);
		
		itemColumn.setAsObjectColumn();
		data.addColumn(itemColumn);
		data.addColumn(unitPriceColumn);
		data.addColumn(quantityColumn);
		data.addColumn(unitTypeColumn);
		data.addColumn(subtotalColumn);
		data.addColumn(discountPercentageColumn);
		data.addColumn(discountAmountColumn);
		data.addColumn(totalPreTaxColumn);
		data.addColumn(salesTaxPAColumn);
		data.addColumn(salesTaxPhiladelphiaColumn);
		data.addColumn(totalColumn);
		data.addColumn(notesColumn);
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}
	
	public void setTableName(String tableName){
		this.tableName=tableName;
	}

	/**
	 * Copies every value into a new item with no id, the "hbInvoiceLineItem" table and no parent.
	 * The caller must set the parent id before saving.
	 */
	public static HBLineItem convertPurchaseOrderItemToInvoiceItem(HBLineItem li) {
		return new HBLineItem(null, "hbInvoiceLineItem", li.getItemId(),li.getDescription(), li.getCostPerItem(),
				 li.getCostTotal(), li.getQuantity(), li.getPricePerUnit(),  li.getUsageUnit(),
				li.getSubtotal(), li.getDiscountPercentage(), li.getDiscountAmount(), li.getTotalPreTax(),  li.getSalesTaxPA(), li.getSalesTaxPhiladelphia(),
				li.getTotal(), li.getProfit(), li.getNotes(), li.getVendorId(),null);
	}

	public static HBLineItem convertInvoiceItemToInvoiceItem(String tableName, Integer storeId,InvoiceItem ii, int quantity, boolean applySalesTaxPhiladelphia,boolean applySalesTaxPA) {
		// Delegates entirely to InvoiceItem.createInvoiceLineItem. The two tax flags are passed in
		// that method's order, PA first, which differs from this method's own parameter order.
		return InvoiceItem.createInvoiceLineItem(tableName,storeId,ii, quantity,applySalesTaxPA,applySalesTaxPhiladelphia);
	}

	public void setNotes(String notes) {
		this.notes=notes;
	}

	public void appendDescription(String text) {
		// String concatenation turns a null description into the text "null" followed by text.
		this.description=this.description+text;
	}

	public void setDescription(String description) {
		this.description=description;
	}

	/**
	 * Reads the same columns that getQueryBuilder writes. vendorId has no column there and comes
	 * back null. The two sales taxes then fall back to 0.0 in the constructor if the row holds
	 * nulls.
	 */
	public static HBLineItem createFromRS(ResultSet rs,String tableName) throws SQLException {
		int id = rs.getInt("id");
		Integer itemId = Utils.resultSetGetInteger(rs, "itemId");
		String description = Utils.resultSetGetString(rs, "description");
		Double costPerItem = Utils.resultSetGetDouble(rs, "costPerItem");
		Double costTotal = Utils.resultSetGetDouble(rs, "costTotal");
		Integer quantity = Utils.resultSetGetInteger(rs, "quantity");
		String usageUnit = Utils.resultSetGetString(rs, "usageUnit");
		Double pricePerUnit = Utils.resultSetGetDouble(rs, "pricePerUnit");
		Double subtotal = Utils.resultSetGetDouble(rs, "subtotal");
		Double discountPercentage = Utils.resultSetGetDouble(rs, "discountPercentage");
		Double discountAmount = Utils.resultSetGetDouble(rs, "discountAmount");
		Double totalPreTax = Utils.resultSetGetDouble(rs, "totalPreTax");
		Double salesTaxPA = Utils.resultSetGetDouble(rs, "salesTax");
		Double salesTaxPhiladelphia = Utils.resultSetGetDouble(rs, "salesTaxPhiladelphia");
		Double total = Utils.resultSetGetDouble(rs, "total");
		Double profit = Utils.resultSetGetDouble(rs, "profit");
		String notes = Utils.resultSetGetString(rs, "notes");
		Integer pid = Utils.resultSetGetInteger(rs, "pid");

		return new HBLineItem(id, tableName, itemId,  description,  costPerItem,  costTotal, quantity,  pricePerUnit,  usageUnit,
				 subtotal,  discountPercentage,  discountAmount,  totalPreTax,  salesTaxPA,  salesTaxPhiladelphia,
				 total,  profit,  notes,  null,pid);
	}

	
}
