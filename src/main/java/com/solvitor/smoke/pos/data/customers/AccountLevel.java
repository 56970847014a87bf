/*
 * Holds one customer account level: its display order, name, cost, credit, linked item, membership
 * and active flags, and a map of product-type discounts. A level is saved through getQueryBuilder
 * and getPreparedStatement, whose column and parameter orders must match, and every save reloads
 * the AccountLevels cache. getMetaData and getV pair up by metadata index to show levels in a
 * table, with or without an active column. payMembershipToAccount records a paid membership by
 * writing its line items, a new transaction with an account-credit payment when none is given, and
 * a MembershipPaid row for the month.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class AccountLevel extends HBObjectDB {

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private static final int ID_MEMBERSHIP_HAYAH_MONTHLY_OLD = -10000000;
	private static final int ID_MEMBERSHIP_BEAST_ANNUAL_OLD = -10000001;

	private static final int ID_MEMBERSHIP_HAYAH_MONTHLY_2022 = -10000002;
	private static final int ID_MEMBERSHIP_BEAST_ANNUAL_2022 = -10000003;

	/**
	 * isMembershipAnnual and isMembershipMonthly test an item id against these two lists, so an id
	 * added to a list is recognised there without other changes.
	 */
	private static int[] MEMBERSHIP_ANNUAL = { ID_MEMBERSHIP_BEAST_ANNUAL_OLD, ID_MEMBERSHIP_BEAST_ANNUAL_2022 };
	private static int[] MEMBERSHIP_MONTHLY = { ID_MEMBERSHIP_HAYAH_MONTHLY_OLD, ID_MEMBERSHIP_HAYAH_MONTHLY_2022 };

	/**
	 * Taken from the class's identity hash, so the value can differ between runs and is only
	 * compared with indexes of the same process; MDI_BASIC_ACTIVE is the next integer.
	 */
	public static final int MDI_BASIC = AccountLevel.class.hashCode();
	public static final int MDI_BASIC_ACTIVE = AccountLevel.class.hashCode() + 1;

	public static final int NONE = 1;

	private int displayOrder = 0;
	private String name = null;
	/**
	 * Keyed by the ProductTypeDiscount key, so it holds at most one discount per product and unit
	 * type pair, kept in insertion order.
	 */
	private LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
	private double cost = 0;
	private double credit = 0;
	private Integer itemId = null;
	private boolean isMembership = false;
	private boolean isActive = false;

	public AccountLevel(Integer id, int displayOrder, String name, LinkedHashMap<String, ProductTypeDiscount> discounts,
			double cost, double credit, Integer itemId, boolean isMembership, boolean isActive) {
		super(id);
		this.displayOrder = displayOrder;
		this.name = name;
		// Stores the caller's map itself, so changes made through either reference are seen by
		// both.
		this.discounts = discounts;
		this.cost = cost;
		this.credit = credit;
		this.itemId = itemId;
		this.isMembership = isMembership;
		this.isActive = isActive;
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

	/**
	 * Deactivating also moves the level to display order 999. Reactivating leaves the order as it
	 * is, and toggleActive changes neither.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
		if (isActive == false) {
			this.setDisplayOrder(999);
		}
	}

	public String getName() {
		return name;
	}

	public ProductTypeDiscount getDiscountDiscount(String key) {
		return discounts.get(key);
	}

	/**
	 * Builds the same key that addDiscount stores under, so a lookup finds a discount only when
	 * both types match; an absent key gives null.
	 */
	public ProductTypeDiscount getDiscountDiscount(int productType, int unitType) {
		return discounts.get(ProductTypeDiscount.getKey(productType, unitType));
	}

	/**
	 * A discount whose key already exists replaces the old entry, which keeps its original
	 * position in the map.
	 */
	public void addDiscount(ProductTypeDiscount discount) {
		discounts.put(discount.getKey(), discount);
	}

	public double getCost() {
		return cost;
	}

	public double getCredit() {
		return credit;
	}

	/**
	 * Month is 1 to 12, as Joda's DateTime takes it, and amount prices the membership line. With a
	 * null transactionId a new transaction is created from this single line's totals and paid in
	 * full by an account-credit payment; with a given id the lines are added to that transaction.
	 * In both cases the transaction gets the account id, and the membership line, any credit line
	 * and a MembershipPaid row are written.
	 */
	public static void payMembershipToAccount(HBUser user, Integer transactionId, HBAccount account,
			AccountLevel membership, int month, int year, double amount) {
		DatabaseAccessLocal db = SmokeUtils.getDB();
		TransactionNumbers tn = new TransactionNumbers(false);

		HBItem item = db.itemGetFromId(membership.getItemId());
		ItemSku itemSku = item.getTransactionSku(true);
		// setRetail receives amount, and getRetail() then feeds every price field of the line item
		// built below.
		itemSku.setRetail(0.0, amount);

		TransactionItem transactionItem = new TransactionItem(null, new DateTime(), itemSku.getProductType(db),
				itemSku.getItemId(), "Membership - " + year + "-" + month + " - " + account.toString(), itemSku.getId(),
				itemSku.getItemsPerSku(), itemSku.getRetail(), 1, itemSku.getRetail(), itemSku.getItemsPerSku(), "%", 0.0,
				0.0, itemSku.getRetail(), itemSku.getRetail(), null, 0.0, itemSku.getRetail(), itemSku.getRetail(), null,
				"", user.getId(), 0, transactionId, false, null, null, null, true);

		// tn holds only this one line, so the discount, tax, cost, profit and totals read below
		// are those of the membership line alone.
		tn.addTransactionItem(transactionItem);

		if (transactionId == null) {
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
			String notes = null;
			IDScanResult birthday = null;
			if (account != null) {
				birthday = account.getBirthday(user);
			}
			Integer traceId = null;
			Integer storeId = SmokeUtils.getStoreId();
			Integer stationId = SmokeUtils.getStation().getId();

			Transaction trans = new Transaction(null, new DateTime(), SmokeUtils.getDayForReporting(), status, discountAmount,
					cost, profit, subtotal, tax, roundUpAmount, total, accountId, employeeId, tip, (Double) total, taxExemptId,
					notes, birthday, traceId, storeId, stationId, true, false);

			// Saving first gives the transaction its generated id, which the line item, the
			// payment and every later insert need.
			trans.updateOrInsert(db);
			transactionId = trans.getId();
			// the membership line was made before its transaction existed
			transactionItem.setParentId(transactionId, trans.getTimestamp());

			// The payment covers the whole total, and its type id is looked up by the name
			// "Virtual Gift Card"; insertPaymentAccount then links the saved payment to the
			// account.
			PaymentAccountCredit payment = new PaymentAccountCredit(null, transactionId, user.getId(),
					SMoKEMetaData.getPaymentTypeIDs().get("Virtual Gift Card"), total, account.getId(),
					account.getAccountId());
			payment.updateOrInsert(db);
			LOGGER.info(DateTime.now() + " - T# " + transactionId + " - PAYMENT: Type " + payment.getPaymentType() + " - "
					+ payment.getAmount());
			db.insertPaymentAccount(payment.getId(), payment.getAccountId());
		}

		// When the level carries credit, a second line built from item id -1 is priced at that
		// credit, so a level with credit 20 adds a line of 20 beside the membership line.
		if (membership.getCredit() > 0) {
			HBItem itemAccountIncrease = db.itemGetFromId(-1);
			ItemSku itemSkuAI = itemAccountIncrease.getTransactionSku(true);
			itemSkuAI.setRetail(0.0, membership.getCredit());
			TransactionItem tiAccountIncrease = new TransactionItem(null, new DateTime(), itemSkuAI.getProductType(db),
					itemSkuAI.getItemId(),
					"Account Credit From Membership - " + year + "-" + month + " - " + account.toString(), itemSkuAI.getId(),
					itemSkuAI.getItemsPerSku(), itemSkuAI.getRetail(), 1, itemSkuAI.getRetail(), itemSkuAI.getItemsPerSku(),
					"%", 0.0, 0.0, itemSkuAI.getRetail(), itemSkuAI.getRetail(), null, 0.0, itemSkuAI.getRetail(),
					itemSkuAI.getRetail(), null, "", user.getId(), 0, transactionId, false, null, null, null, true);
			// Inserted before the membership line; both lines point at transactionId, which is the
			// new id when none was passed in.
			db.transactionLineItemInsert(0, tiAccountIncrease, null);
		}

		db.transactionUpdateWithAccountId(transactionId, account.getId());

		db.transactionLineItemInsert(0, transactionItem, null);

		// Marks the paid period as day 1 of the given month at midnight; for example, month 3
		// gives the first day of the third month of that year.
		DateTime dateTime = new DateTime(year, month, 1, 0, 0);
		MembershipPaid mp = new MembershipPaid(null, account.getId(), dateTime, membership.getId(), transactionId, null);
		mp.updateOrInsert(db);
		LOGGER.info(DateTime.now() + membership.getName() + " Membership Paid & Virtual Gift Card - " + account.getFirstName()
				+ " " + account.getLastName() + " - " + account.getId());
	}

	@Override
	public Integer getItemId() {
		return itemId;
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
		isActive = !isActive;
	}

	@Override
	public Vector<Object> getV(int vectorToGet) {

		Vector<Object> v = new Vector<Object>();

		// MDI_BASIC yields one cell and MDI_BASIC_ACTIVE two, matching the columns getMetaData
		// builds for the same index; any other index yields an empty vector.
		if (vectorToGet == MDI_BASIC) {
			v.addElement(this);
		} else if (vectorToGet == MDI_BASIC_ACTIVE) {
			v.addElement(this);
			v.addElement(this.isActive());
		}
		return v;
	}

	/**
	 * Both layouts show the level through toString in an object column. The basic layout allows
	 * multi-interval selection, the active one adds a Boolean column and allows single selection
	 * only, and an unknown index returns null.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {

		if (metaDataIndex == MDI_BASIC) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Level</html>", AccountLevel.class, null, 2, 200);
			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			return data;

		} else if (metaDataIndex == MDI_BASIC_ACTIVE) {

			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Level</html>", AccountLevel.class, null, 2, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Active</html>", Boolean.class, null, 0, 100);

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;

		} else
			return null;
	}

	@Override
	public boolean makeBackgroundGray() {
		// Only the level whose id equals NONE, which is 1, is drawn gray.
		return getId().equals(NONE);
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;

		// 1 = update, 0 = insert
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;

		// Parameters must follow the column order of getQueryBuilder: displayOrder fills the level
		// column, then come name, cost, credit, itemId, isMembership and isActive.
		ps.setInt(i++, this.getDisplayOrder());
		ps.setString(i++, this.getName());
		ps.setDouble(i++, this.getCost());
		ps.setDouble(i++, this.getCredit());
		Utils.psSetParam(ps, i++, this.getItemId());
		ps.setBoolean(i++, this.isMembership());
		ps.setBoolean(i++, this.isActive());

		if (updateOrInsert == 1) {
			// On update the id fills the where parameter after the seven column values, at index
			// 8.
			ps.setInt(i++, this.getId());
		}

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("membershiplevel");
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

		// Reloading after each save keeps the static AccountLevels maps in step with the table,
		// so, for example, a level deactivated here drops out of the active map.
		HBResults r = super.updateOrInsert(db);
		AccountLevels.reload();
		return r;
	}

	public static boolean isMembershipAnnual(int itemId) {
		return Utils.isIntegerInList(MEMBERSHIP_ANNUAL, itemId);
	}

	public static boolean isMembershipMonthly(int itemId) {
		return Utils.isIntegerInList(MEMBERSHIP_MONTHLY, itemId);
	}

	/**
	 * Checks the annual list first, then the monthly list; an id in neither gives false. These
	 * lists hold item ids and are separate from an instance's isMembership flag.
	 */
	public static boolean isMembership(Integer itemId) {
		boolean membership = AccountLevel.isMembershipAnnual(itemId);
		if (membership == false) {
			membership = AccountLevel.isMembershipMonthly(itemId);
		}
		return membership;
	}

	public static DateTime getValidThruForDate(DateTime date) {

		// valid through the end of the month of the given date
		return Utils.getLastDayOfMonth(date, true);
	}

	@Override
	public Color getBackgroundColor() {
		Color c = null;
		// An active level is green when it is a membership and gray otherwise; an inactive level
		// returns null.
		if (this.isActive()) {
			if (isMembership == false) {
				return Constants.GRAY;
			} else {
				return Constants.GREEN;
			}
		}
		return c;
	}

}
