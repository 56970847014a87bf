/*
 * Models a store coupon and the rules for using it: who may use it, on which dates, hours and
 * weekdays, how many times, the minimum purchase and which items or product types it covers. Rows
 * are built by createFromResultSet and written back through getQueryBuilder and
 * getPreparedStatement, whose column and parameter orders must stay in step. At checkout,
 * isValid(double, HBAccount) throws an ExceptionInvalidCoupon explaining the first failed rule,
 * and itemIsValid decides per transaction item whether the discount applies. isValid() instead
 * gathers every failure into one HBBoolean for table display. getV and getMetaData build matching
 * table rows and columns for each meta-data index.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInvalidCoupon;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class Coupon extends HBObjectDB implements Comparable<Coupon>{

	private static final Logger LOGGER = LogManager.getLogger();
	
	public static final int COUPON_REWARD = 1;
	public static final int COUPON_WELCOME = 2;
	public static final int COUPON_BIRTHDAY = 3;
	
	/**
	 * Discount kinds stored in discountType; each value is also the index of its label in
	 * DISCOUNT_TYPES, so 0 is "Percent", 1 "Amount" and 2 "Discount On Item".
	 */
	public static final int DISCOUNT_TYPE_PERCENT = 0;
	public static final int DISCOUNT_TYPE_AMOUNT = 1;
	public static final int DISCOUNT_TYPE_PERCENT_OFF_ITEM = 2;
	public static final String[] DISCOUNT_TYPES = new String[]{"Percent", "Amount", "Discount On Item"};
	
	/**
	 * Table layout selectors passed to getV and getMetaData. They are computed from the class hash
	 * code when the class loads rather than written as literals, so callers should compare against
	 * these constants; the three values are consecutive.
	 */
	public static final int MDI_BASIC = Coupon.class.hashCode();
	public static final int MDI_BASIC_SHOW_NAME = Coupon.class.hashCode()+1;
	public static final int MDI_BASIC_FOR_ACCOUNT = Coupon.class.hashCode()+2;
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	private String code = null;
	private String couponText = null;
	/**
	 * When accountId is set, only that account may use the coupon; phoneNumber is checked only
	 * when the account did not already match.
	 */
	private Integer accountId = null;
	private Long phoneNumber = null;
	private String description = null;
	/**
	 * Allow and restrict lists read by itemIsValid, which calls size() and contains() on them
	 * without null checks, so they must be non-null there; empty sets mean no rule.
	 */
	private LinkedHashSet<Integer> allowedProductType = new LinkedHashSet<Integer>();
	private LinkedHashSet<Integer> allowedItemIds = new LinkedHashSet<Integer>();
	private LinkedHashSet<Integer> restrictedProductType = new LinkedHashSet<Integer>();
	private LinkedHashSet<Integer> restrictedItemIds = new LinkedHashSet<Integer>();
	private Double discount = null;
	private int discountType = DISCOUNT_TYPE_PERCENT;
	private Double discountMaximum = null;
	private Double requiredTransactionAmount = null;
	/**
	 * Null means unlimited uses (getV shows "UNLIMITED"); zero makes both isValid methods reject
	 * the coupon.
	 */
	private Integer usesRemaining = null;
	private DateTime startDate = null;
	private DateTime expirationDate = null;
	/**
	 * Optional time-of-day window; either end may be null, and both null means any time.
	 */
	private Time startTime = null;
	private Time endTime = null;
	/**
	 * Day names matched against the current day's text name; null means any day.
	 */
	private LinkedHashSet<String> allowedDayOfWeek = null;
	private boolean requirePhoneNumberToUse = true;
	private Integer maxUsesPerPhoneNumber = null;
	private boolean active = true;
	private boolean allowOtherDiscounts = false;


	/**
	 * The sets passed in are stored as given, not copied, so later changes by the caller show up
	 * in this coupon.
	 */
	public Coupon(Integer id, String code, String couponText, Integer accountId, Long phoneNumber, String description, LinkedHashSet<Integer> allowedProductType,
			LinkedHashSet<Integer> allowedItemIds, LinkedHashSet<Integer> restrictedProductType,
			LinkedHashSet<Integer> restrictedItemIds, double discount, int discountType, Double discountMaximum, Double requiredTransactionAmount, Integer usesRemaining, 
			DateTime startDate, DateTime expirationDate, Time startTime, Time endTime,
			LinkedHashSet<String> allowedDayOfWeek, boolean requirePhoneNumberToUse, Integer maxUsesPerPhoneNumber, boolean active, boolean allowOtherDiscounts, String store20Chars) {
		super(id);
		this.code = code;
		this.couponText = couponText;
		this.accountId = accountId;
		this.phoneNumber = phoneNumber;
		this.description = description;
		this.allowedProductType = allowedProductType;
		this.allowedItemIds = allowedItemIds;
		this.restrictedProductType = restrictedProductType;
		this.restrictedItemIds = restrictedItemIds;
		this.discount = discount;
		this.discountType = discountType;
		this.discountMaximum = discountMaximum;
		this.requiredTransactionAmount = requiredTransactionAmount;
		this.usesRemaining = usesRemaining;
		this.startDate = startDate;
		this.expirationDate = expirationDate;
		this.startTime = startTime;
		this.endTime = endTime;
		this.allowedDayOfWeek = allowedDayOfWeek;
		this.requirePhoneNumberToUse = requirePhoneNumberToUse;
		this.maxUsesPerPhoneNumber = maxUsesPerPhoneNumber;
		this.active = active;
		this.allowOtherDiscounts = allowOtherDiscounts;
		
		// Must run after every field is assigned, because the generated text reads discount,
		// discountType, requiredTransactionAmount, discountMaximum and allowedItemIds. An empty
		// string passed as couponText is kept and is not regenerated.
		if(this.couponText == null)
			this.couponText = buildCouponText(store20Chars);
	}
	/**
	 * Leaves every field at its declared default: active, phone number required, percent discount,
	 * and empty item and type sets.
	 */
	public Coupon() {
		super(null);
	}
	public Coupon(String code) {
		super(null);
		this.code = code;
	}

	/**
	 * Either returns true or throws; it never returns false. Checks run in a fixed order (active,
	 * account or phone owner, start date, expiration, remaining uses, weekday and hour window,
	 * minimum amount), so the exception message always names the first rule that fails.
	 */
	public boolean isValid(double transactionAmount, HBAccount account) throws ExceptionInvalidCoupon {
		boolean isValid = false;
		
		if(active) {
			DateTime dt = new DateTime();
			boolean accountMatched = false;
			// An account match here skips the phone-number test below. For example, with accountId
			// 5 and an account whose id is 5, a differing phone number is still accepted.
			if(accountId != null) {
				if(account == null)
					throw new ExceptionInvalidCoupon("This coupon requires is linked to an account.\n\nMust provide the account first.");
				else if(accountId.equals(account.getId()) == false)
					throw new ExceptionInvalidCoupon("Coupon is assigned to a specific account. \n\n"+account.toString()+" is not the correct one!");
				else if(accountId.equals(account.getId())){
					accountMatched = true;
				}
			}

			// Reached when no account is bound, or when the accountId check did not set the flag;
			// a null account is refused only if a phone number is set.
			if(accountMatched == false) {
				if(phoneNumber != null) {
					if(account == null)
						throw new ExceptionInvalidCoupon("This coupon requires a phone number to be used.");
					else if(phoneNumber.equals(account.getPhoneNumber()) == false)
						throw new ExceptionInvalidCoupon("Coupon is assigned to a specific phone number. \n\n"+account.getPhoneNumber()+" does not match!");
				}
			}

			// Both bounds are compared against the current instant, so startDate and
			// expirationDate themselves still count as valid.
			if(null != startDate && dt.isBefore(startDate)) {
				throw new ExceptionInvalidCoupon("Coupon is not valid until " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(startDate.getMillis()));
			}

			if(null != expirationDate && dt.isAfter(expirationDate)) {
				throw new ExceptionInvalidCoupon("Coupon expired on " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(expirationDate.getMillis()));
			}

			// Only exactly zero blocks use; null passes as unlimited.
			if(usesRemaining != null && usesRemaining==0) {
				throw new ExceptionInvalidCoupon("Coupon has reached max uses and is no longer valid.");
			}

			if(isNow() == false) {
				throw new ExceptionInvalidCoupon(getValidTimeUsageMessage(true));
			}
			// A null or non-positive requirement means no minimum. With 20.00 required, 19.99
			// throws and 20.00 passes.
			if(requiredTransactionAmount != null && requiredTransactionAmount>0 && transactionAmount < requiredTransactionAmount) {
				throw new ExceptionInvalidCoupon("Coupon is only valid on transactions of "+Constants.CURRENCY.format(requiredTransactionAmount)+" or more.");
			}

			isValid = true;
		}
		else {
			throw new ExceptionInvalidCoupon("Coupon is set to inactive.");
		}
		return isValid;
	}

	/**
	 * Unlike the throwing overload, every check runs and each failure appends a pipe-delimited
	 * note to the text built from hbb's current string form, so one result can carry several
	 * reasons. The account, phone and minimum-amount checks are not made here.
	 */
	public HBBoolean isValid() {
		HBBoolean hbb = new HBBoolean(true,"");

		if(active == false) {
			hbb.setBoolean(false);
			hbb.setTrueFalseNullStrings(hbb+"|Coupon Inactive|");
		}
		
		DateTime dt = new DateTime();
		
		if(null != startDate && dt.isBefore(startDate)) {
			hbb.setBoolean(false);
			hbb.setTrueFalseNullStrings(hbb+"|Valid on " + Constants.TIME_FORMAT_FULL_DATE.format(startDate.getMillis())+"|");
		}
			
		if(null != expirationDate && dt.isAfter(expirationDate)) {
			hbb.setBoolean(false);
			hbb.setTrueFalseNullStrings(hbb+"|Expired " + Constants.TIME_FORMAT_FULL_DATE.format(expirationDate.getMillis())+"|");
		}
		
		// A non-zero count adds an informational note without changing the boolean.
		if(usesRemaining != null) {
			if(usesRemaining==0) {
				hbb.setBoolean(false);
				hbb.setTrueFalseNullStrings(hbb+"|No Remaining Uses|");
			}
			else {
				hbb.setTrueFalseNullStrings(hbb+"|" + usesRemaining+" Remaining Uses|");
			}
		}
		
		if(isNow() == false) {
			hbb.setBoolean(false);
			hbb.setTrueFalseNullStrings(hbb+getValidTimeUsageMessage(false));
		}
		
		// For a valid coupon with an expiration date, the accumulated notes are replaced by just
		// the expiry text.
		if(hbb.isTrue() && null != expirationDate) {
			hbb.setTrueFalseNullStrings("Expires " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(expirationDate.getMillis()));
		}
		
		return hbb;
	}

	/**
	 * Returns null when no allowed product types are set or every type on the transaction is
	 * allowed; otherwise it returns a message listing the allowed types and the rejected ones.
	 * Example: allowed {1}, transaction {1, 3} gives rejected {3}. Restricted types are not
	 * consulted here.
	 */
	public String warnAboutProductTypesIfNeeded(HashSet<Integer> productTypesOnTransaction) {
		String message = null;
		if(allowedProductType != null && allowedProductType.size()>0) {
			HashSet<Integer> rejected = new HashSet<Integer>();
			// Collects the transaction's product types that are absent from the allowed set; these
			// become the rejected list in the message.
			for(int i : productTypesOnTransaction) {
				if(allowedProductType.contains(i) == false) {
					rejected.add(i);
				}
			}

			if(rejected.size()>0) {
				String allowedString = "";
				if(allowedProductType.size()>0) {
					allowedString = "This coupon is only applicable for ";
					for(int i : allowedProductType)
						allowedString += ProductType.getProductTypeFromId(i).getName()+", ";
					allowedString = Utils.dropLastCommaAddAndToStringList(allowedString);
					allowedString += " items.\n\n";
				}

				String rejectedString = "";
				if(rejected.size()>0) {
					rejectedString = "This coupon will not be applied to ";
					for(int i : rejected)
						rejectedString += ProductType.getProductTypeFromId(i).getName()+", ";
					rejectedString = Utils.dropLastCommaAddAndToStringList(rejectedString);
					rejectedString += " items.";
				}

				message = allowedString + rejectedString;

				if(message.length() == 0) {
					message = null;
				}
			}
		}
		return message;
	}

	/**
	 * Compares the stored names with Joda's day-of-week text for the default locale, so stored
	 * names must match that spelling exactly. A non-null empty set matches no day.
	 */
	private boolean isDOWNow() {
		DateTime dt = new DateTime();
		String dowString = dt.dayOfWeek().getAsText();
		if(allowedDayOfWeek != null)
			return allowedDayOfWeek.contains(dowString);
		return true;
	}
	/**
	 * Both bounds are strict: with start 09:00:00 and end 17:00:00, 12:30:00 passes but 09:00:00
	 * does not. When both are set, start must be earlier than end for any time to pass.
	 */
	private boolean isTimeNow() {
		if(startTime==null && endTime==null)
			return true;
		// The current time is formatted and parsed back so that only the time of day is compared
		// against the stored Time values, without the date.
		Time now = Time.valueOf(Constants.TIME_FORMAT_TIME_24_HOUR_HHMMSS.format(new DateTime().getMillis()));
		if(startTime != null && endTime!=null) {
			return now.after(startTime) && now.before(endTime);
		}
		else if(startTime==null && endTime!=null) {
			return now.before(endTime);
		}
		else if(endTime==null && startTime!=null) {
			return now.after(startTime);
		}
		return false;
	}
	public boolean isNow() {
		return isDOWNow() && isTimeNow();
	}
	/**
	 * Builds text such as "Coupon is only valid after 09:00:00 and before 17:00:00 on" followed by
	 * the day list from getValidDOW. The expiration line is added only when the throwing validator
	 * asks for it.
	 */
	private String getValidTimeUsageMessage(boolean includeExpiration) {
		String message = "Coupon is only valid";

		if(null != startTime) {
			message += " after "+startTime;
		}

		if(null != endTime) {
			if(null != startTime) {
				message += " and";
			}
			message += " before "+endTime;
		}

		if(allowedDayOfWeek != null && allowedDayOfWeek.size()>0) {
			message += " on "+getValidDOW();
		}
		
		message += ".";
		
		if(includeExpiration && null != expirationDate) {
			message += "\n\nExpiration: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(expirationDate.getMillis());
		}
		
		return message;
	}
	
	/**
	 * Seven entries read as "any day of the week"; otherwise the names are joined in stored order
	 * through Utils.dropLastCommaAddAndToStringList.
	 */
	private String getValidDOW() {
		String dow = "";
		if(allowedDayOfWeek != null && allowedDayOfWeek.size()>0) {
			if(allowedDayOfWeek.size() == 7)
				dow = "any day of the week";
			else {
				for(String d : allowedDayOfWeek)
					dow += d+", ";
				dow = Utils.dropLastCommaAddAndToStringList(dow);
			}
		}
		return dow;
	}

	public boolean requiresPhoneNumberToBeUsed() {
		return requirePhoneNumberToUse;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Long getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(Long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public LinkedHashSet<Integer> getAllowedProductType() {
		return allowedProductType;
	}
	public void setAllowedProductType(LinkedHashSet<Integer> allowedProductType) {
		this.allowedProductType = allowedProductType;
	}
	public LinkedHashSet<Integer> getAllowedItemIds() {
		return allowedItemIds;
	}
	public void setAllowedItemIds(LinkedHashSet<Integer> allowedItemIds) {
		this.allowedItemIds = allowedItemIds;
	}
	public LinkedHashSet<Integer> getRestrictedProductType() {
		return restrictedProductType;
	}
	public void setRestrictedProductType(LinkedHashSet<Integer> restrictedProductType) {
		this.restrictedProductType = restrictedProductType;
	}
	public LinkedHashSet<Integer> getRestrictedItemIds() {
		return restrictedItemIds;
	}
	public void setRestrictedItemIds(LinkedHashSet<Integer> restrictedItemIds) {
		this.restrictedItemIds = restrictedItemIds;
	}
	public Double getDiscount() {
		return discount;
	}
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	
	/**
	 * Sets the values before rebuilding the text so generated text reflects them. A non-empty
	 * store20Chars becomes the text instead, and an empty one falls back to generated text.
	 */
	public void setNewCouponValues(double discount, double requiredTransactionAmount, String store20Chars) {
		this.discount = discount;
		this.requiredTransactionAmount = requiredTransactionAmount;
		this.couponText = buildCouponText(store20Chars);
	}
	public int getDiscountType() {
		return discountType;
	}
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}
	public Double getDiscountMaximum() {
		return discountMaximum;
	}
	public void setDiscountMaximum(Double discountMaximum) {
		this.discountMaximum = discountMaximum;
	}
	public Double getRequiredTransactionAmount() {
		return requiredTransactionAmount;
	}
	public void setRequiredTransactionAmount(Double requiredTransactionAmount) {
		this.requiredTransactionAmount = requiredTransactionAmount;
	}
	public Integer getUsesRemaining() {
		return usesRemaining;
	}
	public void setUsesRemaining(Integer usesRemaining) {
		this.usesRemaining = usesRemaining;
	}
	public DateTime getStartDate() {
		return startDate;
	}
	public void setStartDate(DateTime startDate) {
		this.startDate = startDate;
	}
	public DateTime getExpirationDateX() {
		return expirationDate;
	}
	public void setExpirationDate(DateTime expirationDate) {
		this.expirationDate = expirationDate;
	}
	public Time getStartTime() {
		return startTime;
	}
	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}
	public Time getEndTime() {
		return endTime;
	}
	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}
	public LinkedHashSet<String> getAllowedDayOfWeek() {
		return allowedDayOfWeek;
	}
	public void setAllowedDayOfWeek(LinkedHashSet<String> allowedDayOfWeek) {
		this.allowedDayOfWeek = allowedDayOfWeek;
	}

	public void setRequirePhoneNumberToUse(boolean requirePhoneNumberToUse) {
		this.requirePhoneNumberToUse = requirePhoneNumberToUse;

	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean allowOtherDiscounts() {
		return allowOtherDiscounts;
	}

	public void setAllowOtherDiscounts(boolean allowOtherDiscounts) {
		this.allowOtherDiscounts = allowOtherDiscounts;
	}

	/**
	 * An item passes only if it matches an allowed item id or allowed product type; either
	 * restricted list then overrides that. With only restricted lists filled, every item returns
	 * false. With all four lists empty, every item passes, even one whose product type is null.
	 */
	public boolean itemIsValid(TransactionItem ti) {
		boolean success = false;

		Integer productType = ti.getProductType();
		LOGGER.info("item product type = "+productType);
		LOGGER.info("item id = "+ti.getItemId());
		LOGGER.info("item name = "+ti.getItemName());
		LOGGER.info("allowedItemIds = "+allowedItemIds.size()+" - "+(allowedItemIds.contains(ti.getItemId())));
		LOGGER.info("allowedProductType = "+allowedProductType.size()+" - "+(allowedProductType.contains(productType)));
		LOGGER.info("restrictedItemIds = "+restrictedItemIds.size()+" - "+(restrictedItemIds.contains(ti.getItemId())));
		LOGGER.info("restrictedProductType = "+restrictedProductType.size()+" - "+(restrictedProductType.contains(productType)));

		if(allowedItemIds.size() == 0 && allowedProductType.size() == 0 && restrictedItemIds.size() == 0 && restrictedProductType.size() == 0) {
			success = true;
			LOGGER.info("NO RESTRICTIONS SET. COUPON IS GOOD.");
		}
		else if(null != productType) {
			if(allowedItemIds.contains(ti.getItemId()) || allowedProductType.contains(productType)) {
				success = true;
				LOGGER.info("PASSED ALLOWED CHECK");
			}
			// Checked after the allowed test so that a restriction wins when an item appears in
			// both.
			if(restrictedItemIds.contains(ti.getItemId()) || restrictedProductType.contains(productType)) {
				success = false;
				LOGGER.info("PASSED RESTRICTED CHECK");
			}
		}
		else {
			LOGGER.error("COUPON VALIDATION ERROR 34215. NOTIFY SUPPORT.");
		}
		LOGGER.info("RETURN VALUE = "+success);
		return success;
	}
	public String toString() {
		return code;
	}

	public Integer getMaxUsesPerPhoneNumber() {
		return maxUsesPerPhoneNumber;
	}
	public void setMaxUsesPerPhoneNumber(Integer maxUsesPerPhoneNumber) {
		this.maxUsesPerPhoneNumber = maxUsesPerPhoneNumber;
	}
	/**
	 * Short label for the Type column. DISCOUNT_TYPE_PERCENT_OFF_ITEM and unknown types yield an
	 * empty string, and the maximum is shown only for percent coupons with a positive cap.
	 */
	public String getCouponDescription() {
		String s = "";
		if(discountType == DISCOUNT_TYPE_AMOUNT) {
			s = Constants.CURRENCY.format(discount)+" off";
			if(requiredTransactionAmount != null && requiredTransactionAmount>0) {
				s += " ["+Constants.CURRENCY.format(requiredTransactionAmount)+" required]";
			}
		}
		else if(discountType == DISCOUNT_TYPE_PERCENT) {
			s = Constants.PERCENTAGE.format(discount);
			if(discountMaximum != null && discountMaximum>0) {
				s += " [Max value of "+Constants.CURRENCY.format(discountMaximum)+"]";
			}
			if(requiredTransactionAmount != null && requiredTransactionAmount>0) {
				s += " ["+Constants.CURRENCY.format(requiredTransactionAmount)+" required]";
			}
		}
		return s;
	}
	
	/**
	 * Row values must line up one for one with the columns getMetaData adds for the same index:
	 * three for MDI_BASIC_FOR_ACCOUNT, and nine or ten otherwise. The coupon itself is placed in
	 * the code column, where toString shows its code.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC_FOR_ACCOUNT) {
			v.addElement(this);
			v.addElement(couponText);
			v.addElement(this.isValid());
		}
		else {
			v.addElement(active);
			v.addElement(this); // Index 1
			v.addElement(description);
			v.addElement(getCouponDescription());
			v.addElement(requirePhoneNumberToUse);
			if(phoneNumber != null)
				v.addElement(String.valueOf(phoneNumber));
			else
				v.addElement("Anyone");
			// The extra name value is added only for MDI_BASIC_SHOW_NAME, matching the extra
			// column in getMetaData; it is looked up in the database for each row.
			if(MDI_BASIC_SHOW_NAME == metaDataIndex)	{ 
				if(phoneNumber != null)
					v.addElement(SmokeUtils.getDB().accountGetName(phoneNumber));
				else 
					v.addElement("");
			}
			if(usesRemaining != null)
				v.addElement(String.valueOf(usesRemaining));
			else
				v.addElement("UNLIMITED");
			v.addElement(startDate);
			v.addElement(expirationDate);
		}
		return v;
	}

	/**
	 * Defines the columns and their order for each layout, and must be kept in step with getV. The
	 * account layout uses a larger font and a wide Valid column that holds the HBBoolean from
	 * isValid().
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
		if(metaDataIndex == MDI_BASIC_FOR_ACCOUNT) {
			HBTableColumn tCoupon = new HBTableColumn("Coupon Code", Coupon.class, null, 2, 65);
			HBTableColumn tMessage = new HBTableColumn("Description", String.class, null, 2, 300);
			HBTableColumn tValid = new HBTableColumn("<html><center>&nbsp;<br>Valid<br>&nbsp;</html>", HBBoolean.class, null, 2, 230);
			tCoupon.setAsObjectColumn();
			data.addColumn(tCoupon);
			data.addColumn(tMessage);
			data.addColumn(tValid);
			data.setFontSize(20);
		}
		else {
			data.setFontSize(12);
			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>Active<br>&nbsp;</html>", Boolean.class, null, 0, 60);
			HBTableColumn t1 = new HBTableColumn("Coupon Code", Coupon.class, null, 2, 6);
			HBTableColumn t2 = new HBTableColumn("Description", String.class, null, 2, 200);
			HBTableColumn t3 = new HBTableColumn("Type", String.class, null, 2, 200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Require<br>Phone<br>Number</html>", Boolean.class, null, 0, 60);
			HBTableColumn t5 = new HBTableColumn("<html><center>Phone<br>Number</html>", String.class, null, 0, 60);
			HBTableColumn t5a = new HBTableColumn("<html><center>Name</html>", String.class, null, 2, 60);
			HBTableColumn t6 = new HBTableColumn("<html><center>Uses<br>Remaining</html>", String.class, null, 0, 60);
			HBTableColumn t7 = new HBTableColumn("<html><center>Start<br>Date</html>", DateTime.class, 72, 0, 60);
			HBTableColumn t8 = new HBTableColumn("<html><center>End<br>Date</html>", DateTime.class, 72, 0, 60);

			t1.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			// Inserted between the phone and uses columns, the same position getV uses for the
			// name value.
			if(MDI_BASIC_SHOW_NAME == metaDataIndex) {
				data.addColumn(t5a);
			}
			data.addColumn(t6);
			data.addColumn(t7);
			data.addColumn(t8);
		}

		data.setSetAutoCreateRowSorter(true);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}
	/**
	 * Binds parameters in exactly the column order of getQueryBuilder: 23 values, starting at
	 * index 1. Reordering either method without the other writes values into the wrong columns.
	 * The id is then bound by the superclass at the next index.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		// For mode 2, no column values are bound, so the superclass binds the id at index 1.
		if(updateOrInsert != 2) {
			ps.setString(i++, getCode());
			ps.setString(i++, couponText);
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParam(ps, i++, getPhoneNumber());
			ps.setString(i++, getDescription());
			ps.setString(i++, Utils.convertCollectionToString(getAllowedProductType()));
			ps.setString(i++, Utils.convertCollectionToString(getAllowedItemIds()));
			ps.setString(i++, Utils.convertCollectionToString(getRestrictedProductType()));
			ps.setString(i++, Utils.convertCollectionToString(getRestrictedItemIds()));
			Utils.psSetParam(ps, i++, getDiscount());
			Utils.psSetParam(ps, i++, getDiscountMaximum());
			ps.setInt(i++, getDiscountType());
			Utils.psSetParam(ps, i++, getRequiredTransactionAmount());
			Utils.psSetParam(ps, i++, getUsesRemaining());
			Utils.psSetParamAsTimestamp(ps, i++, getStartDate());
			Utils.psSetParamAsTimestamp(ps, i++, getExpirationDateX());
			ps.setTime(i++, getStartTime());
			ps.setTime(i++, getEndTime());
			ps.setString(i++, Utils.convertCollectionToString(getAllowedDayOfWeek()));
			ps.setBoolean(i++, isActive());
			ps.setBoolean(i++, requiresPhoneNumberToBeUsed());
			Utils.psSetParam(ps, i++, getMaxUsesPerPhoneNumber());
			ps.setBoolean(i++, allowOtherDiscounts());
		}
		// After all 23 columns have been bound, i is 24 here.
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("coupon");
		qb.addColumn("code");
		qb.addColumn("couponText");
		qb.addColumn("accountId");
		qb.addColumn("phoneNumber");
		qb.addColumn("description");
		qb.addColumn("allowedProductType");
		qb.addColumn("allowedProductIds");
		qb.addColumn("restrictedProductType");
		qb.addColumn("restrictedProductIds");
		qb.addColumn("discount");
		qb.addColumn("discountMaximum");
		qb.addColumn("discountType");
		qb.addColumn("requiredTransactionAmount");
		qb.addColumn("usesRemaining");
		qb.addColumn("startDate");
		qb.addColumn("expirationDate");
		qb.addColumn("allowedStartTime");
		qb.addColumn("allowedEndTime");
		qb.addColumn("allowedDayOfWeek");
		qb.addColumn("valid");
		qb.addColumn("requirePhoneNumberToUse");
		qb.addColumn("maxUsesPerPhoneNumber");
		qb.addColumn("allowOtherDiscounts");
		qb.setWhereColumn("id");
		return qb;
	}
	/**
	 * Orders coupons by code using case-sensitive String ordering.
	 */
	@Override
	public int compareTo(Coupon o) {
		return code.compareTo(o.getCode());
	}
	/**
	 * Returns HTML fragments separated by <br>, or an empty string when no list has entries. Each
	 * item name comes from a database lookup, and product type ids with no ProductType are skipped
	 * silently.
	 */
	public String getValidForString() {
		String valid = "";
		if(allowedItemIds != null && allowedItemIds.size()>0) {
			valid+="<br>Coupon valid for the following Items: ";
			for(int i : allowedItemIds) {
				valid+="<br>"+SmokeUtils.getDB().getItemName(i,false);
			}
			valid+="<br>";
		}
		if(restrictedItemIds != null && restrictedItemIds.size()>0) {
			valid+="<br>Coupon NOT valid for the following Items: ";
			for(int i : restrictedItemIds) {
				valid+="<br>"+SmokeUtils.getDB().getItemName(i,false);
			}
			valid+="<br>";
		}
		if(allowedProductType != null && allowedProductType.size()>0) {
			valid+="<br>Coupon valid for the following Product Types: ";
			for(int i : allowedProductType) {
				ProductType pt = ProductType.getProductTypeFromId(i);
				if(pt != null)
					valid+="<br>"+pt.getName();
			}
			valid+="<br>";
		}
		if(restrictedProductType != null && restrictedProductType.size()>0) {
			valid+="<br>Coupon NOT valid for the following Product Types: ";
			for(int i : restrictedProductType) {
				ProductType pt = ProductType.getProductTypeFromId(i);
				if(pt != null)
					valid+="<br>"+pt.getName();
			}
			valid+="<br>";
		}
		return valid;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	
	boolean showCustomerName = false;
	
	public void setShowName(boolean showCustomerName) {
		this.showCustomerName = showCustomerName;
	}
	
	@Override
	public Integer getAccountIdInteger() {
		return accountId;
	}
	
	/**
	 * Builds a coupon from the current row of a coupon ResultSet.
	 */
	public static Coupon createFromResultSet(ResultSet rs) throws SQLException {
		// Reads one row by column name; the caller positions the ResultSet. The four list columns
		// are split on commas, and a bad value is reported with the coupon's code in the message.
		int id = rs.getInt("id");
		String codeFromRS = rs.getString("code");
		String couponText = Utils.resultSetGetString(rs, "couponText");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		Long phoneNumber = Utils.resultSetGetLong(rs, "phoneNumber");
		String description = rs.getString("description");
		
		String allowedProductTypeString = rs.getString("allowedProductType");
		LinkedHashSet<Integer> allowedProductType = Utils.convertStringListToLinkedHashSet(allowedProductTypeString, ",", "Invalid value for the \'allowedProductType\' for coupon with code '"+codeFromRS+"'");
		String allowedItemIds = Utils.resultSetGetString(rs, "allowedProductIds");
		LinkedHashSet<Integer> allowedProductIds = Utils.convertStringListToLinkedHashSet(allowedItemIds, ",", "Invalid value for the \'allowedProductIds\' for coupon with code '"+codeFromRS+"'");
		
		String restrictedProductTypeString = rs.getString("restrictedProductType");
		LinkedHashSet<Integer> restrictedProductType = Utils.convertStringListToLinkedHashSet(restrictedProductTypeString, ",", "Invalid value for the \'restrictedProductType\' for coupon with code '"+codeFromRS+"'");
		String restrictedItemIds = rs.getString("restrictedProductIds");
		LinkedHashSet<Integer> restrictedProductIds = Utils.convertStringListToLinkedHashSet(restrictedItemIds, ",", "Invalid value for the \'restrictedProductIds\' for coupon with code '"+codeFromRS+"'");

		Double discount = Utils.resultSetGetDouble(rs, "discount");
		int discountType = rs.getInt("discountType");
		Double discountMaximum = Utils.resultSetGetDouble(rs, "discountMaximum");
		Double requiredTransactionAmount = Utils.resultSetGetDouble(rs, "requiredTransactionAmount");
		Integer usesRemaining = Utils.resultSetGetInteger(rs, "usesRemaining");
		DateTime startDateDT = Utils.resultSetGetDateTimeFromTimestamp(rs, "startDate");
		DateTime expirationDateDT = Utils.resultSetGetDateTimeFromTimestamp(rs, "expirationDate");
		Time startTime = rs.getTime("allowedStartTime");
		Time endTime = rs.getTime("allowedEndTime");
		LinkedHashSet<String> allowedDayOfWeek = null;
		String allowedDayOfWeekString = rs.getString("allowedDayOfWeek");
		allowedDayOfWeek = Utils.convertStringListToStringLinkedHashSet_InputValuesAreCommaSeparated(allowedDayOfWeekString);

		boolean requirePhoneNumberToUse = rs.getBoolean("requirePhoneNumberToUse");
		Integer maxUsesPerPhoneNumber = Utils.resultSetGetInteger(rs, "maxUsesPerPhoneNumber");
		// The stored valid column becomes the coupon's active flag.
		boolean valid = rs.getBoolean("valid");
		boolean allowOtherDiscounts = rs.getBoolean("allowOtherDiscounts");

		// A null store text is passed, so a null couponText column makes the constructor generate
		// the text from the coupon's details.
		return new Coupon(id, codeFromRS, couponText, accountId, phoneNumber, description, allowedProductType, allowedProductIds,
				restrictedProductType, restrictedProductIds, discount, discountType, discountMaximum, requiredTransactionAmount, usesRemaining,
				startDateDT, expirationDateDT, startTime, endTime, allowedDayOfWeek, requirePhoneNumberToUse, maxUsesPerPhoneNumber, valid, allowOtherDiscounts, null);
	}
	
	/**
	 * Store-supplied text wins when non-empty; otherwise the text is generated from the discount
	 * settings.
	 */
	private String buildCouponText(String store20Characters) {
		String couponText = "";
		if(store20Characters != null && store20Characters.length()==0) // empty store text is treated as none
			store20Characters = null;
		if(store20Characters != null) {
			couponText = store20Characters;
		}
		else {
			couponText = generateCouponTextFromCouponDetails();
		}
		
		return couponText;
	}
	
	/**
	 * Builds the customer-facing text from discountType. An unknown type yields an empty string,
	 * and the percent text adds the maximum whenever one is set, even zero.
	 */
	private String generateCouponTextFromCouponDetails() {
		String message = "";
		if(discountType == DISCOUNT_TYPE_AMOUNT) {
			if(getRequiredTransactionAmount() != null && getRequiredTransactionAmount()>0) {
				message+=Constants.CURRENCY.format(getDiscount())+" off a "+Constants.CURRENCY.format(getRequiredTransactionAmount())+" purchase.";
			}
			else {
				message+=Constants.CURRENCY.format(getDiscount())+" off next purchase.";
			}
			
		}
		else if(discountType == DISCOUNT_TYPE_PERCENT) {
			if(getRequiredTransactionAmount() != null && getRequiredTransactionAmount()>0) {
				message+=Constants.PERCENTAGE.format(getDiscount())+" off a "+Constants.CURRENCY.format(getRequiredTransactionAmount())+" purchase.";
			}
			else {
				message+=Constants.PERCENTAGE.format(getDiscount())+" off next purchase.";
			}
			if(getDiscountMaximum() != null) {
				message+=" Max value of "+Constants.CURRENCY.format(getDiscountMaximum())+".";
			}
		}
		else if(discountType == DISCOUNT_TYPE_PERCENT_OFF_ITEM) {
			// Names only the first allowed item in insertion order and counts the rest. With three
			// allowed ids, the text reads "<first item name> or 2 select other items".
			int count = 0;
			if(getAllowedItemIds() != null) {
				count = getAllowedItemIds().size();
			}
			
			String items = "";
			if(count > 0) {
				int itemId = getAllowedItemIds().iterator().next();
				String s = SmokeUtils.getDB().getItemName(itemId, false);
				items = s;
			}
			if(count > 1) {
				items+=" or "+(count-1)+" select other items";
			}
			String amountOff = "Take "+Constants.PERCENTAGE.format(getDiscount())+" off ";
			// A discount of exactly 1 is worded as a free item instead of a percentage.
			if(getDiscount() == 1)
				amountOff = "Claim your FREE ";
			
			message+=amountOff+items;
			
			// Unlike the other types, any non-null requirement is shown here, including zero.
			if(getRequiredTransactionAmount() != null) {
				message+=" when you spend "+Constants.CURRENCY.format(getRequiredTransactionAmount());
			}
			
			message+=".";
		}
		return message;
	}
	
	/**
	 * Null or empty input leaves the current text unchanged. Any other input becomes the text as
	 * given, because buildCouponText returns non-empty store text unchanged.
	 */
	public void setCouponTextForTest(String couponText) {
		if(null != couponText && couponText.length()>0)
			this.couponText = buildCouponText(couponText);
	}
	
	public String getCouponText() {
		return couponText;
	}
}
