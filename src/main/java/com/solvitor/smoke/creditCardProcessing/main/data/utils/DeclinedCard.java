/*
 * Holds the details of one declined card charge as plain values. The last name is taken from the
 * name field.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

public class DeclinedCard {
	String name=null;
	String lastName=null;
	String cardNumber=null;
	String lastFour=null;
	String expiration=null;
	double amount=0;
	int transId=-1;
	public DeclinedCard(String name,String lastFour,String cardNumber,String expiration,double amount,int transId) {
		this.name=name;
		// The last name is the text before the first comma, so "A, B" gives "A" and a name without
		// a comma is used whole. A null name throws.
		lastName=name.split(",")[0];
		this.cardNumber=cardNumber;
		this.lastFour=lastFour;
		this.expiration=expiration;
		this.amount=amount;
		this.transId=transId;
	}
	
	public String getName() {
		return name;
	}
	public String getLastName() {
		return lastName;
	}
	public String getCardNumber() {
		return cardNumber;
	}

	public String getLastFour() {
		return lastFour;
	}
	
	public String getExpiration() {
		return expiration;
	}
	public double getAmount() {
		return amount;
	}
	public int getTransId() {
		return transId;
	}
	
}
