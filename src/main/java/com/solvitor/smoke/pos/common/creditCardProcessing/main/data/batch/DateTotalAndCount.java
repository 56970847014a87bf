/*
 * Carries one date's credit card total amount and transaction count, as held in the sales maps
 * that CreditCardBatchVerification reads for sales, voids and refunds; any field may be null.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch;

import com.solvitor.smoke.pos.common.Constants;

import org.joda.time.DateTime;

/***********************************************************************************************************************
 ** 
 ** Object DateTotalAndCount.
 ** 
 **********************************************************************************************************************/
public class DateTotalAndCount {

  private DateTime dateOfSales = null;
  private Double amount = null;
  private Integer count = null;

  public DateTotalAndCount(DateTime dateOfSales, Double amount, Integer count) {
    this.dateOfSales = dateOfSales;
    this.amount = amount;
    this.count = count;
  }

  public DateTime getDateOfSales() {
    return dateOfSales;
  }

  public Double getAmount() {
    return amount;
  }

  public Integer getCount() {
    return count;
  }

  @Override
  public String toString() {
    // Shows the date, then in brackets the count and the amount in the shared currency format.
    return dateOfSales + " [" + count + " @ " + Constants.CURRENCY.format(amount) + "]";
  }
}
