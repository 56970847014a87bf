/*
 * Represents one birthday reward tier in the rewardbirthdaytier table. A tier is a spending band
 * with minimum and maximum amounts, plus a regular and an aggressive coupon; each coupon has a
 * discount amount, a discount type and a minimum transaction amount. Persistence follows the same
 * pattern as the other record classes: getQueryBuilder lists the eight data columns,
 * getPreparedStatement binds them in that order with the id last, and createFromResultSet reads
 * them back by name. For display, getV turns each coupon into one readable sentence, so
 * getMetaData's five columns show the band and two coupon descriptions. contains tests whether a
 * spend amount falls in the band.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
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

public class RewardBirthdayTier extends HBObjectDB {

  /**
   * Both keys come from the class object's identity hash, giving per-class indexes that hold only
   * within one running JVM.
   */
  public static final int MDI_BASIC = RewardBirthdayTier.class.hashCode();
  public static final int MDI_BASIC_TO_STRING_ONLY = RewardBirthdayTier.class.hashCode() + 1;

  private Double spendAmountMinimum = null;
  private Double spendAmountMaximum = null;
  /**
   * The regular coupon: discountType 1 means discountAmount is a currency value and any other type
   * means a percentage, applied to a transaction of at least minimumTransactionAmount.
   */
  private Double discountAmount = null;
  private Integer discountType = null;
  private Double minimumTransactionAmount = null;
  /**
   * A second coupon with the same three parts, described separately in the Aggressive Coupon
   * column.
   */
  private Double aggressiveDiscountAmount = null;
  private Double aggressiveMinimumTransactionAmount = null;
  private Integer aggressiveDiscountType = null;

  public RewardBirthdayTier(Integer id, Double spendAmountMinimum, Double spendAmountMaximum, Double discountAmount,
      Integer discountType, Double minimumTransactionAmount, Double aggressiveDiscountAmount,
      Double aggressiveMinimumTransactionAmount, Integer aggressiveDiscountType) {
    super(id);
    this.spendAmountMinimum = spendAmountMinimum;
    this.spendAmountMaximum = spendAmountMaximum;
    this.discountAmount = discountAmount;
    this.discountType = discountType;
    this.minimumTransactionAmount = minimumTransactionAmount;
    this.aggressiveDiscountAmount = aggressiveDiscountAmount;
    this.aggressiveMinimumTransactionAmount = aggressiveMinimumTransactionAmount;
    this.aggressiveDiscountType = aggressiveDiscountType;
  }

  @Override
  public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
    PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
    // Indexes start at 1; with all eight fields bound the id goes to index 9, and in mode 2 to
    // index 1.
    int i = 1;

    // mode 2 binds only the id
    if (updateOrInsert != 2) {
      Utils.psSetParam(ps, i++, spendAmountMinimum);
      Utils.psSetParam(ps, i++, spendAmountMaximum);
      Utils.psSetParam(ps, i++, discountAmount);
      Utils.psSetParam(ps, i++, discountType);
      Utils.psSetParam(ps, i++, minimumTransactionAmount);
      Utils.psSetParam(ps, i++, aggressiveDiscountAmount);
      Utils.psSetParam(ps, i++, aggressiveMinimumTransactionAmount);
      Utils.psSetParam(ps, i++, aggressiveDiscountType);
    }
    super.setIdToPreparedSet(ps, i++, updateOrInsert);
    return ps;
  }

  @Override
  public QueryBuilderNew getQueryBuilder() {
    // The eight column names must stay in the bind order used by getPreparedStatement; the id is
    // the only where column.
    QueryBuilderNew qb = new QueryBuilderNew("rewardbirthdaytier");
    qb.addColumn("spendAmountMinimum");
    qb.addColumn("spendAmountMaximum");
    qb.addColumn("discountAmount");
    qb.addColumn("discountType");
    qb.addColumn("minimumTransactionAmount");
    qb.addColumn("aggressiveDiscountAmount");
    qb.addColumn("aggressiveMinimumTransactionAmount");
    qb.addColumn("aggressiveDiscountType");
    qb.addWhereColumn("id");
    return qb;
  }

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<Object>();
    // The element order here (object, minimum, maximum, regular coupon, aggressive coupon) matches
    // the five columns built in getMetaData; any other index yields an empty vector.
    if (metaDataIndex == MDI_BASIC) {
      v.addElement(this);
      v.addElement(spendAmountMinimum);
      v.addElement(spendAmountMaximum);
      // Example: type 1 with amount 5 and minimum 25 gives the Constants.CURRENCY form of 5, then
      // " off a ", then the currency form of 25 and " minimum transaction"; any other type formats
      // the 5 with Constants.PERCENTAGE instead.
      String s = null;
      // discount type 1 is a currency amount, otherwise a percentage
      if (discountType.intValue() == 1) {
        s = Constants.CURRENCY.format(discountAmount) + " off a "
            + Constants.CURRENCY.format(minimumTransactionAmount) + " minimum transaction";
      } else {
        s = Constants.PERCENTAGE.format(discountAmount) + " off a "
            + Constants.CURRENCY.format(minimumTransactionAmount) + " minimum transaction";
      }
      v.addElement(s);
      String sAgg = null;
      // The aggressive coupon uses its own type when set and otherwise reuses the regular coupon's
      // type; its amount and minimum always come from the aggressive fields.
      Integer aggType = aggressiveDiscountType != null ? aggressiveDiscountType : discountType;
      if (aggType.intValue() == 1) {
        sAgg = Constants.CURRENCY.format(aggressiveDiscountAmount) + " off a "
            + Constants.CURRENCY.format(aggressiveMinimumTransactionAmount) + " minimum transaction";
      } else {
        sAgg = Constants.PERCENTAGE.format(aggressiveDiscountAmount) + " off a "
            + Constants.CURRENCY.format(aggressiveMinimumTransactionAmount) + " minimum transaction";
      }
      v.addElement(sAgg);
    } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }
    return v;
  }

  @Override
  public String toString() {
    return String.valueOf(id);
  }

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  }

  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
    HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
    HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", RewardBirthdayTier.class, null, 0, 100);
    // The two spending columns carry the raw Double bounds, while both coupon columns carry the
    // preformatted strings built by getV.
    HBTableColumn tc1 = new HBTableColumn("<html><center>Minimum<br>Spending</html>", Double.class,
        0, 4, 100);
    HBTableColumn tc2 = new HBTableColumn("<html><center>Maximum<br>Spending</html>", Double.class,
        0, 4, 100);
    HBTableColumn tc3 = new HBTableColumn("<html><center>Regular<br>Coupon</html>", String.class, null, 0, 300);
    HBTableColumn tc4 = new HBTableColumn("<html><center>Aggressive<br>Coupon</html>", String.class, null, 0, 300);
    data.addColumn(tc0);
    data.addColumn(tc1);
    data.addColumn(tc2);
    data.addColumn(tc3);
    data.addColumn(tc4);
    // Column 0 holds the record itself and is hidden, so users see only the spending band and the
    // two coupon sentences.
    tc0.setHidden();
    tc0.setAsObjectColumn();
    data.setFontSize(12);
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return data;
  }

  public static RewardBirthdayTier createFromResultSet(ResultSet rs) throws SQLException {
    // getInt returns 0 for SQL NULL; the other columns are read through the Utils helpers under
    // the same names used in getQueryBuilder.
    int id = rs.getInt("id");
    Double spendAmountMinimum = Utils.resultSetGetDouble(rs, "spendAmountMinimum");
    Double spendAmountMaximum = Utils.resultSetGetDouble(rs, "spendAmountMaximum");
    Double discountAmount = Utils.resultSetGetDouble(rs, "discountAmount");
    Integer discountType = Utils.resultSetGetInteger(rs, "discountType");
    Double minimumTransactionAmount = Utils.resultSetGetDouble(rs, "minimumTransactionAmount");
    Double aggressiveDiscountAmount = Utils.resultSetGetDouble(rs, "aggressiveDiscountAmount");
    Double aggressiveMinimumTransactionAmount = Utils.resultSetGetDouble(rs, "aggressiveMinimumTransactionAmount");
    Integer aggressiveDiscountType = Utils.resultSetGetInteger(rs, "aggressiveDiscountType");
    return new RewardBirthdayTier(id, spendAmountMinimum, spendAmountMaximum, discountAmount, discountType,
        minimumTransactionAmount, aggressiveDiscountAmount, aggressiveMinimumTransactionAmount, aggressiveDiscountType);
  }

  public Double getSpendAmountMinimum() {
    return spendAmountMinimum;
  }

  public void setSpendAmountMinimum(Double spendAmountMinimum) {
    this.spendAmountMinimum = spendAmountMinimum;
  }

  public Double getSpendAmountMaximum() {
    return spendAmountMaximum;
  }

  public void setSpendAmountMaximum(Double spendAmountMaximum) {
    this.spendAmountMaximum = spendAmountMaximum;
  }

  public Double getDiscountAmount() {
    return discountAmount;
  }

  public void setDiscountAmount(Double discountAmount) {
    this.discountAmount = discountAmount;
  }

  public Integer getDiscountType() {
    return discountType;
  }

  public void setDiscountType(Integer discountType) {
    this.discountType = discountType;
  }

  public Double getMinimumTransactionAmount() {
    return minimumTransactionAmount;
  }

  public void setMinimumTransactionAmount(Double minimumTransactionAmount) {
    this.minimumTransactionAmount = minimumTransactionAmount;
  }

  public Double getAggressiveDiscountAmount() {
    return aggressiveDiscountAmount;
  }

  public void setAggressiveDiscountAmount(Double aggressiveDiscountAmount) {
    this.aggressiveDiscountAmount = aggressiveDiscountAmount;
  }

  public Double getAggressiveMinimumTransactionAmount() {
    return aggressiveMinimumTransactionAmount;
  }

  public void setAggressiveMinimumTransactionAmount(Double aggressiveMinimumTransactionAmount) {
    this.aggressiveMinimumTransactionAmount = aggressiveMinimumTransactionAmount;
  }

  public Integer getAggressiveDiscountType() {
    return aggressiveDiscountType;
  }

  public void setAggressiveDiscountType(Integer aggressiveDiscountType) {
    this.aggressiveDiscountType = aggressiveDiscountType;
  }

  public boolean contains(double amount) {
    // The band includes its minimum and excludes its maximum, so adjacent tiers whose maximum
    // equals the next minimum do not overlap: a 100 to 200 tier contains 100 and 199.99 but not
    // 200. The Double bounds are unboxed for the comparison.
    return amount >= spendAmountMinimum && amount < spendAmountMaximum;
  }

}
