/*
 * Represents a membership level (display order, name, per-product-type discounts, cost, credit,
 * linked item and flags) that can be shown in tables and saved to the membershiplevel table.
 * getQueryBuilder names the columns and getPreparedStatement binds values in that same order,
 * while updateOrInsert saves through the parent class and then reloads the MembershipLevels cache
 * so lookups see the change. payMembershipToAccount records a membership payment for an account
 * and month, creating a transaction and payment when none is given, adding line items, and logging
 * the paid month.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Membership extends HBObjectDB{
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Metadata indexes come from the class hash code, so MDI_BASIC_ACTIVE is always one above
	 * MDI_BASIC and the two stay distinct; getV and getMetaData switch on them.
	 */
	public static final int MDI_BASIC = Membership.class.hashCode();
	public static final int MDI_BASIC_ACTIVE = Membership.class.hashCode()+1;
	
	/**
	 * Id of the level that makeBackgroundGray shows in gray.
	 */
	public static final int NONE = 1;
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private int displayOrder = 0;
	private String name = null;
	/**
	 * Keyed by the ProductTypeDiscount key, so adding a discount whose key already exists replaces
	 * the earlier one; insertion order is kept.
	 */
	private LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
	private double cost = 0;
	private double credit = 0;
	
	private Integer itemId = null;
	private boolean isMembership = false;
	
	private boolean isActive = false;
	
	public Membership(Integer id, int displayOrder, String name, LinkedHashMap<String, ProductTypeDiscount> discounts, double cost, double credit, Integer itemId, boolean isMembership, boolean isActive) {
		super(id);
		this.displayOrder = displayOrder;
		this.name=name;
		this.discounts=discounts;
		this.cost=cost;
		this.credit=credit;
		this.itemId=itemId;
		this.isMembership = isMembership;
		this.isActive=isActive;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
		
		// Deactivating moves the level to display order 999, but reactivating leaves that order in
		// place.
		if (!isActive) {
			this.setDisplayOrder(999);
		}
	}

	public String getName() {
		return name;
	}
	
	public ProductTypeDiscount getDiscountDiscount(String key) {
		return this.discounts.get(key);
	}
	
	public ProductTypeDiscount getDiscountDiscount(int productType, int unitType) {
		// Builds the same key ProductTypeDiscount uses, so it finds the same entries as the string
		// overload; returns null when no discount exists for that pair.
		return this.discounts.get(ProductTypeDiscount.getKey(productType, unitType));
	}

	public void addDiscount(ProductTypeDiscount discount) {
		this.discounts.put(discount.getKey(), discount);
	}
	
	public double getCost() {
		return cost;
	}

	public double getCredit() {
		return credit;
	}
	
	/**
	 * account and user must be non-null because their ids and text are read on every path, and the
	 * membership's item id must resolve to an item. month is 1-based, since it goes straight into
	 * the Joda DateTime constructor below.
	 */
	public static void payMembershipToAccount(HBUser user, Integer transactionId, HBAccount account, Membership membership, int month, int year, double amount) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		TransactionNumbers tn = new TransactionNumbers(false);
				
		/* MAKE TRANSACTION FOR ACCOUNT */ 
		HBItem item = db.itemGetFromId(membership.getItemId());
		
		ItemSku itemSku = item.getTransactionSku(true);
		// The sku's retail is overridden with the amount passed in, so the line charges that
		// amount instead of the item's stored price.
		itemSku.setRetail(0.0, amount);
		
		// The description reads as Membership - year-month - account with the month unpadded, so
		// month 3 shows as 3. The line carries the transactionId given by the caller, which is
		// null when a new transaction is about to be created.
		TransactionItem transactionItem = new TransactionItem(
				null,
				new DateTime(), itemSku.getProductType(db),
				itemSku.getItemId(),
				"Membership - "+year+"-"+month+" - "+account.toString(),
				itemSku.getId(),
				itemSku.getItemsPerSku(),
				itemSku.getRetail(),
				1,
				itemSku.getRetail(),
				itemSku.getItemsPerSku(),
				"%",
				0.0,
				0.0,
				itemSku.getRetail(), itemSku.getRetail(),
				null,
				0.0,
				itemSku.getRetail(),
				itemSku.getRetail(),
				null,
				"",
				user.getId(),
				0,
				transactionId,
				false,
				null,
				null, null,
				true);

		// Adding the item lets TransactionNumbers compute the discount, tax, cost, profit,
		// subtotal, round-up and total that seed a new transaction.
		tn.addTransactionItem(transactionItem);
		
		/* MAKE TRANSACTION AND PAYMENT IF NO EXISTING TRANS */ 
		if (transactionId==null) {
			// Reached only when no transaction was given: the totals computed above build a new
			// transaction, which is inserted so its generated id can be used for the payment and
			// the later inserts.
			Integer status = 0;
			double discountAmount = tn.getDiscount();
			double tax = tn.getSalesTax();
			Integer accountId = account.getId();
			Integer employeeId = user.getId();
			double cost = tn.getCost();
			double profit = tn.getProfit();
			double subtotal = tn.getSubTotal();
			double roundUpAmount = tn.getRoundUpAmount();
			double tip = 0;
			double total = tn.getTotal();
			Integer taxExemptId = null;
			String notes=null;
			IDScanResult birthday=null;
			if (account!=null) {
				birthday = account.getBirthday(user);
			}
			Integer traceId=null;
			Integer storeId = SmokeUtils.getStoreId();
			Integer stationId = SmokeUtils.getStation().getId();
			
			Transaction trans = new Transaction(
					null,
					new DateTime(),
					SmokeUtils.getDayForReporting(),
					status,
					discountAmount,
					cost,
					profit,
					subtotal,
					tax,
					roundUpAmount,
					total,
					accountId,
					employeeId,
					tip,
					total,
					taxExemptId,
					notes,
					birthday,
					traceId,
					storeId,
					stationId,
					true,
					false
					);
			
			trans.updateOrInsert(db);
			// From here on transactionId refers to the newly inserted row.
			transactionId = trans.getId();
			
			/* MAKE PAYMENT */ 
			PaymentAccountCredit payment =  new PaymentAccountCredit(
					null,
					transactionId,
					user.getId(),
					SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"),
					total,
					account.getId(),
					account.getAccountId());

			// The payment covers the full total, is tied to the account, and uses the payment type
			// id looked up by the name Virtual Gift Card; it is saved first so its id exists for
			// insertPaymentAccount.
			payment.updateOrInsert(db);
			
			LOGGER.info(DateTime.now()+" - T# "+transactionId+" - PAYMENT: Type "+payment.getPaymentType()+" - "+payment.getAmount());
			db.insertPaymentAccount(payment.getId(), payment.getAccountId());
		}
		
		// A positive credit adds a separate line for item id -1, priced at the credit amount, to
		// the same transaction; zero or negative credit adds nothing.
		if (membership.getCredit()>0) {
			HBItem itemAccountIncrease = db.itemGetFromId(-1);
			
			ItemSku itemSkuAI = itemAccountIncrease.getTransactionSku(true);
			itemSkuAI.setRetail(0.0, membership.getCredit());
			
			TransactionItem tiAccountIncrease = new TransactionItem(
					null,
					new DateTime(), itemSkuAI.getProductType(db),
					itemSkuAI.getItemId(),
					"Account Credit From Membership - "+year+"-"+month+" - "+account.toString(),
					itemSkuAI.getId(),
					itemSkuAI.getItemsPerSku(),
					itemSkuAI.getRetail(),
					1,
					itemSkuAI.getRetail(),
					itemSkuAI.getItemsPerSku(),
					"%",
					0.0,
					0.0,
					itemSkuAI.getRetail(), itemSkuAI.getRetail(),
					null,
					0.0,
					itemSkuAI.getRetail(),
					itemSkuAI.getRetail(),
					null,
					"",
					user.getId(),
					0,
					transactionId,
					false,
					null,
					null, null,
					true);

			// This credit line is inserted before the membership line below.
			db.transactionLineItemInsert(0, tiAccountIncrease, null);
		}
		
		// Runs for both new and existing transactions, so a transaction passed in by the caller is
		// also linked to the account.
		db.transactionUpdateWithAccountId(transactionId, account.getId());
		db.transactionLineItemInsert(0, transactionItem, null);
		
		// The paid month is stored as midnight on the first day of that month in the default time
		// zone, e.g. month 3 gives the first of March of the given year.
		DateTime dateTime = new DateTime(year,month,1,0,0);
		
		db.insertMembershipPaidItem(account.getId(),new java.sql.Date(dateTime.getMillis()), membership.getId(), transactionId, null);
		LOGGER.info(DateTime.now()+membership.getName()+" Membership Paid & Virtual Gift Card - "+account.getFirstName()+" "+account.getLastName()+" - "+account.getId());
	}

	@Override
	public Integer getItemId() {
		return this.itemId;
	}
	
	public boolean isMembership() {
		return isMembership;
	}

	public void setMembership(boolean isMembership) {
		this.isMembership = isMembership;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public Collection<ProductTypeDiscount> getDiscounts() {
		return discounts.values();
	}
	
	public LinkedHashMap<String, ProductTypeDiscount> getDiscountsMap() {
		return discounts;
	}

	public void setDiscounts(LinkedHashMap<String, ProductTypeDiscount> discounts) {
		this.discounts = discounts;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void toggleActive() {
		this.isActive=!this.isActive;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<Object>();
		
		// Values must line up with the columns from getMetaData: one object column for MDI_BASIC,
		// plus the active flag for MDI_BASIC_ACTIVE; any other index yields an empty vector.
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this);
		}else if (vectorToGet == MDI_BASIC_ACTIVE) {
			v.addElement(this);
			v.addElement(isActive());
		}
		return v;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Returns null for any index other than the two defined ones; the basic layout allows
		// selecting several rows, while the active layout allows only one.
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Level</html>", Membership.class, null, 2, 200);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			return data;
		}else if (metaDataIndex == MDI_BASIC_ACTIVE) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			
			HBTableColumn t0 = new HBTableColumn("<html><center>Level</html>", Membership.class, null, 2, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 100);
			t0.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			return data;
		}else {
			return null;
		}
	}

	@Override
	public boolean makeBackgroundGray() {
		// Only the level whose id equals NONE (1) is grayed; id must be non-null here.
		return this.id.equals(Membership.NONE);
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		
		// Only 1 (update) and 0 (insert) are handled; inserts ask for generated keys so the new id
		// can be read back.
		if (updateOrInsert==1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}else if (updateOrInsert==0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		
		int i = 1;
		
		// Parameters are bound in the column order from getQueryBuilder, so displayOrder fills the
		// level column.
		ps.setInt(i++, getDisplayOrder());
		ps.setString(i++, getName());
		ps.setDouble(i++, getCost());
		ps.setDouble(i++, getCredit());
		Utils.psSetParam(ps, i++, getItemId());
		ps.setBoolean(i++, isMembership());
		ps.setBoolean(i++, isActive());
		
		// For updates the id is bound last, for the id where clause.
		if (updateOrInsert==1) ps.setInt(i++, getId());
		
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("membershiplevel");
		
		// Changing or reordering these columns needs the same change in the binding order of
		// getPreparedStatement.
		qb.addColumn("level");
		qb.addColumn("name");
		qb.addColumn("cost");
		qb.addColumn("credit");
		qb.addColumn("itemId");
		qb.addColumn("isMembership");
		qb.addColumn("isActive");
		
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		HBResults r = super.updateOrInsert(db);
		
		// Clears and refills the shared level cache after every save, whatever the result, so both
		// the all and active maps reflect the change.
		MembershipLevels.reload();
		
		return r;
	}

}
