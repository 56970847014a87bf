/*
 * Represents one report of damaged stock: who reported it and when, which item sku and how many,
 * the issue text, and whether and how a company compensated for it. Instances come either from
 * database rows through createFromResultSet or from an empty start for a user, which setItem and
 * the setters then fill. The item name and brand are looked up by item id and cached in mapOfData
 * rather than stored with the report. getV turns an instance into one table row whose eleven
 * values line up, in order, with the eleven columns built by getMetaData. printDamagedItemSlip
 * writes the same data onto a receipt and sends it to the receipt printer.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.POSPrinterObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class HBDamagedItem extends HBObject {

	/**
	 * Taken from the Class object's hash code, so the value stays fixed during one run of the
	 * program but is not a constant across runs.
	 */
	public static final int MDI_BASIC = HBDamagedItem.class.hashCode();
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	/**
	 * These values double as indexes into COMPENSATION_TYPES; for example, COMPENSATION_TYPE_SWAG,
	 * which is 2, selects the label "Swag".
	 */
	public static final int COMPENSATION_TYPE_SWAP_INVENTORY = 0;
	public static final int COMPENSATION_TYPE_CREDIT = 1;
	public static final int COMPENSATION_TYPE_SWAG = 2;
	public static final int COMPENSATION_TYPE_OTHER = 3;
	
	/**
	 * The order of these labels must match the index constants above.
	 */
	public static final String[] COMPENSATION_TYPES = { "Swap Inventory", "Credit", "Swag", "Other" };
	
	/**
	 * A userId of -1 means no user has been assigned; the constructor for an empty report replaces
	 * it with the given user's id.
	 */
	private int userId = -1;
	private DateTime dateTime = null;
	private Integer itemId = null;
	private Integer itemSkuId = null;
	/**
	 * Multiplies a sku count into a unit count; it is 0 until setItem or the full constructor
	 * supplies it.
	 */
	private int itemsPerSku = 0;
	private int itemSkuPackagingType = -1;
	private double itemSkuCost = 0;
	private int itemSkuQuantity = 0;
	/**
	 * The number of single units, not skus; setItemSkuQuantity keeps it equal to itemSkuQuantity *
	 * itemsPerSku.
	 */
	private int quantity = 1;
	private String issue = null;
	private boolean compensated = false;
	private DateTime compensationDate = null;
	private Company compensationCompany = null;
	/**
	 * Boxed so that null can mean the compensation type or amount has not been recorded.
	 */
	private Integer compensationType = null;
	private Double compensationAmount = null;
	private String compensationNotes = null;
	
	// derived from the item id, not stored with the damaged item
	private HashMap<String, String> mapOfData = null;
	
	/**
	 * Takes every value as given, so quantity is not recomputed from itemSkuQuantity and
	 * itemsPerSku here.
	 */
	public HBDamagedItem(Integer id, int userId, DateTime dateTime, Integer itemId, Integer itemSkuId, int itemsPerSku,
			int itemSkuPackagingType, double itemSkuCost, int itemSkuQuantity, int quantity, String issue, boolean compensated,
			DateTime compensationDate, Company compensationCompany, Integer compensationType, Double compensationAmount, String compensationNotes) {
		super(id);
		
		this.userId = userId;
		this.dateTime = dateTime;
		this.itemId = itemId;
		this.itemSkuId = itemSkuId;
		this.itemsPerSku = itemsPerSku;
		this.itemSkuPackagingType = itemSkuPackagingType;
		this.itemSkuCost = itemSkuCost;
		this.itemSkuQuantity = itemSkuQuantity;
		this.quantity = quantity;
		this.issue = issue;
		this.compensated = compensated;
		this.compensationDate = compensationDate;
		this.compensationCompany = compensationCompany;
		if ( compensationType != null )
			this.compensationType = compensationType;
		if ( compensationAmount != null )
			this.compensationAmount = compensationAmount;
		this.compensationNotes = compensationNotes;
		
		// Fetches the item and brand names now whenever itemId is known, so getV and the print
		// slip have them without a later lookup.
		loadMapOfData();
	}
	
	// Empty Bad Item
	public HBDamagedItem(HBUser user) {
		// The id is null and no item is set, so getItemName, getBrandId and getBrandName return
		// null until setItem is called.
		super(null);
		userId = user.getId();
		dateTime = new DateTime();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public Integer getItemId() {
		return itemId;
	}

	@Override
	public Integer getItemSkuId() {
		return itemSkuId;
	}

	public int getItemSkuQuantity() {
		return itemSkuQuantity;
	}

	/**
	 * Also recomputes the unit quantity; for example, 3 skus with 12 items per sku give a quantity
	 * of 36. Call this after setItem has set itemsPerSku, because setItem assigns itemSkuQuantity
	 * directly and leaves quantity untouched.
	 */
	public void setItemSkuQuantity(int itemSkuQuantity) {
		this.itemSkuQuantity = itemSkuQuantity;
		quantity = itemSkuQuantity * itemsPerSku;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public boolean isCompensated() {
		return compensated;
	}

	public void setCompensated(boolean compensated) {
		this.compensated = compensated;
	}

	public DateTime getCompensationDate() {
		return compensationDate;
	}

	public void setCompensationDate(DateTime compensationDate) {
		this.compensationDate = compensationDate;
	}

	public Company getCompensationCompany() {
		return compensationCompany;
	}

	public void setCompensationCompany(Company compensationCompany) {
		this.compensationCompany = compensationCompany;
	}

	public Integer getCompensationType() {
		return compensationType;
	}

	/**
	 * Takes a primitive, so a recorded type cannot be set back to null through this setter.
	 */
	public void setCompensationType(int compensationType) {
		this.compensationType = compensationType;
	}

	public Double getCompensationAmount() {
		return compensationAmount;
	}

	public void setCompensationAmount(double compensationAmount) {
		this.compensationAmount = compensationAmount;
	}

	public String getCompensationNotes() {
		return compensationNotes;
	}

	public void setCompensationNotes(String compensationNotes) {
		this.compensationNotes = compensationNotes;
	}
	
	/**
	 * Queries at most once while the lookup succeeds; if itemId is null or the lookup returns
	 * null, mapOfData stays null and the next call tries again.
	 */
	private void loadMapOfData() {
		if ( mapOfData == null && itemId != null )
			mapOfData = SmokeUtils.getDB().getItemNameAndBrandNameBrandId(itemId);
	}
	
	@Override
	public String getItemName() {
		loadMapOfData();
		if ( mapOfData != null )
			return mapOfData.get(Constants.FIELD_ITEM_NAME);
		else
			return null;
	}
	
	/**
	 * Parses the string kept in the map; setItem stores String.valueOf(brandId), so the value
	 * round-trips. Integer.parseInt throws NumberFormatException if the map has no brand id.
	 */
	public Integer getBrandId() {
		loadMapOfData();
		if ( mapOfData != null )
			return Integer.parseInt(mapOfData.get(Constants.FIELD_BRAND_ID));
		else
			return null;
	}
	
	public String getBrandName() {
		loadMapOfData();
		if ( mapOfData != null )
			return mapOfData.get(Constants.FIELD_BRAND_NAME);
		else
			return null;
	}
	
	/**
	 * Fills the cache from the arguments instead of querying, and resets the sku count to 1. The
	 * brand name is read from SMoKEMetaData.getBrands() using brandId, so that brand must be
	 * present there.
	 */
	public void setItem(ItemSku itemSku, int brandId, String itemName) {
		itemId = itemSku.getItemId();
		itemSkuId = itemSku.getItemSkuId();
		itemSkuQuantity = 1;
		itemSkuPackagingType = itemSku.getPackagingType();
		itemsPerSku = itemSku.getItemsPerSku();
		itemSkuCost = itemSku.getCost();
		mapOfData = new HashMap<String, String>();
		mapOfData.put(Constants.FIELD_ITEM_NAME, itemName);
		mapOfData.put(Constants.FIELD_BRAND_ID, String.valueOf(brandId));
		mapOfData.put(Constants.FIELD_BRAND_NAME, SMoKEMetaData.getBrands().get(brandId).getName());
	}
	
	/**
	 * Cost per sku times sku quantity, e.g. 4.50 * 3 = 13.50 after rounding.
	 */
	public double getTotal() {
		return Utils.round(itemSkuCost * itemSkuQuantity);
	}
	
	@Override
	public String toString() {
		return "HBBadItem [id=" + id + "]";
	}
	
	/**
	 * The first element is the object itself, which feeds the ID column marked as an object
	 * column. The element order must stay in step with the column order in getMetaData.
	 * Compensated is emitted as the text YES or NO to match that column's String class.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(SMoKEMetaData.getUserById(userId));
		v.addElement(dateTime);
		v.addElement(itemId);
		v.addElement(itemSkuId);
		v.addElement(getBrandName());
		v.addElement(getItemName());
		v.addElement(getPackagingTypeWithQuantity());
		v.addElement(quantity);
		v.addElement(getTotal());
		if ( compensated )
			v.addElement("YES");
		else
			v.addElement("NO");
		
		return v;
	}
	
	@Override
	public String getPackagingTypeWithQuantity() {
		// Looks up the label for the packaging type code and appends the items per sku; for
		// example, label L with 10 items per sku gives "L (10)".
		return ItemSkuPackagingType.getPackagingTypes().get(itemSkuPackagingType) + " (" + getItemsPerSku() + ")";
	}

	/**
	 * The columns are added in the same order that getV fills its vector, so adding, removing or
	 * moving a column means changing both methods together.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn idColumn = new HBTableColumn("ID", HBDamagedItem.class, null, 0, 1);
		HBTableColumn salesPersonColumn = new HBTableColumn("Sales Person", HBUser.class, null, null, 120);
		HBTableColumn dateOfIssueColumn = new HBTableColumn("Date of Issue", DateTime.class, 70, 2, 175);
		HBTableColumn itemIdColumn = new HBTableColumn("Item ID", Integer.class, null, 0, 120);
		HBTableColumn itemSkuIdColumn = new HBTableColumn("Item Sku ID", Integer.class, null, 0, 120);
		HBTableColumn brandColumn = new HBTableColumn("Brand", String.class, null, null, 500);
		HBTableColumn itemColumn = new HBTableColumn("Item", String.class, null, null, 500);
		HBTableColumn itemSkuColumn = new HBTableColumn("Item Sku", String.class, null, null, 150);
		HBTableColumn quantityColumn = new HBTableColumn("Quantity", Integer.class, null, 0, 80);
		HBTableColumn valueColumn = new HBTableColumn("Value", Double.class, 0, 4, 150);
		HBTableColumn compensatedColumn = new HBTableColumn("Compensated", String.class, null, 0, 80);
		
		// Lets the ID column hold the HBDamagedItem itself, so a selected row can be mapped back
		// to its object.
		idColumn.setAsObjectColumn();
		
		data.addColumn(idColumn);
		data.addColumn(salesPersonColumn);
		data.addColumn(dateOfIssueColumn);
		data.addColumn(itemIdColumn);
		data.addColumn(itemSkuIdColumn);
		data.addColumn(brandColumn);
		data.addColumn(itemColumn);
		data.addColumn(itemSkuColumn);
		data.addColumn(quantityColumn);
		data.addColumn(valueColumn);
		data.addColumn(compensatedColumn);
		
		// Allows several non-adjacent rows to be selected at once.
		data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return data;
	}
	
	/**
	 * The report needs a date, a user known to SMoKEMetaData and a compensation company, because
	 * each of these is dereferenced directly while the slip is built.
	 */
	public static void printDamagedItemSlip(HBDamagedItem damagedItem) {
		POSPrinterObject po = new POSPrinterObject();
		
		po.addLine(0, "DAMAGED ITEM");
		po.addLine(0, "Damaged ID: " + damagedItem.getId());
		po.addLine(0, "Reported On: " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(damagedItem.getDateTime().getMillis()));
		po.addLine(0, "Reported By: " + SMoKEMetaData.getUserById(damagedItem.getUserId()).toString());
		po.addBlankLine();
		
		po.addLine(0, "Company:" + damagedItem.getCompensationCompany().getName());
		po.addLine(0, damagedItem.getBrandName());
		po.addLine(0, damagedItem.getItemName());
		po.addLine(0, damagedItem.getPackagingTypeWithQuantity());
		po.addLine(0, "Item ID:" + damagedItem.getItemId() + " | Item Sku ID:" + damagedItem.getItemSkuId());
		po.addBlankLine();
		
		po.addLine(0, "Sku Quantity: " + damagedItem.getItemSkuQuantity());
		// Prints both the per-sku cost and the sku-based total; Total Items is the unit quantity,
		// which can differ from Sku Quantity.
		po.addLine(0, "Sku Cost: " + Constants.CURRENCY.format(damagedItem.getItemSkuCost()));
		po.addLine(0, "Total Items: " + damagedItem.getQuantity());
		po.addLine(0, "Total Cost: " + Constants.CURRENCY.format(damagedItem.getTotal()));
		po.addBlankLine();
		
		po.addLine(0, "Details:");
		po.addLine(0, damagedItem.getIssue());
		
		// Only a missing printer is caught and handled here through the exception's own handle
		// method; other failures propagate to the caller.
		try {
			ReceiptPrinter.printX(po);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}

	public int getQuantity() {
		return quantity;
	}

	public int getItemSkuPackagingType() {
		return itemSkuPackagingType;
	}

	public double getItemSkuCost() {
		return itemSkuCost;
	}

	public int getItemsPerSku() {
		return itemsPerSku;
	}
	
	/**
	 * Reads each column by name. The compensation company is stored as an id and resolved through
	 * db.getCompany only when that id is present. Because itemIdFromRs is an int, the constructor
	 * always has an item id and runs the name and brand lookup for every row built.
	 */
	public static HBDamagedItem createFromResultSet(ResultSet rs, DatabaseAccessLocal db) throws SQLException {
		int id = Utils.resultSetGetInteger(rs, "id");
		int userId = Utils.resultSetGetInteger(rs, "userId");
		DateTime dateTime = Utils.resultSetGetDateTimeFromTimestamp(rs, "datetime");
		int itemIdFromRs = Utils.resultSetGetInteger(rs, "itemId");
		int itemSkuIdFromRs = Utils.resultSetGetInteger(rs, "itemSkuId");
		int itemsPerSku = Utils.resultSetGetInteger(rs, "itemsPerSku");
		int itemSkuPackagingType = Utils.resultSetGetInteger(rs, "itemSkuPackagingType");
		double itemSkuCost = Utils.resultSetGetDouble(rs, "itemSkuCost");
		int skuQuantity = Utils.resultSetGetInteger(rs, "skuQuantity");
		int quantity = Utils.resultSetGetInteger(rs, "quantity");
		String issue = Utils.resultSetGetString(rs, "issue");
		boolean compensated = Utils.resultSetGetBooleanFalseIfNull(rs, "compensated");
		DateTime compensationDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "compensationDate");
		Company compensationCompany = null;
		Integer compensationCompanyId = Utils.resultSetGetInteger(rs, "compensationCompany");
		if ( compensationCompanyId != null )
			compensationCompany = db.getCompany(compensationCompanyId);
		Integer compensationType = Utils.resultSetGetInteger(rs, "compensationType");
		Double compensationAmount = Utils.resultSetGetDouble(rs, "compensationAmount");
		String compensationNotes = Utils.resultSetGetString(rs, "compensationNotes");
		
		return new HBDamagedItem(id, userId, dateTime, itemIdFromRs, itemSkuIdFromRs, itemsPerSku, itemSkuPackagingType, itemSkuCost,
				skuQuantity, quantity, issue, compensated, compensationDate, compensationCompany, compensationType, compensationAmount, compensationNotes);
	}
}
