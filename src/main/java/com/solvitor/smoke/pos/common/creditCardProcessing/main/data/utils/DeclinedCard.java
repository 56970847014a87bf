/*
 * Holds one declined card's holder name, surname, card number, last four digits, expiration,
 * amount and transaction id; the constructor sets them and getters read them.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

public class DeclinedCard {

    String name = null;
    String lastName = null;
    String cardNumber = null;
    String lastFour = null;
    String expiration = null;
    double amount = 0.0;
    int transId = -1;

    public DeclinedCard(String name, String lastFour, String cardNumber, String expiration, double amount,
            int transId) {
        super();
        this.name = name;
        // The surname is the text before the first comma: "Doe, Jane" gives "Doe", and a name with
        // no comma is used whole; the name must be non-null.
        this.lastName = name.split(",")[0];
        this.cardNumber = cardNumber;
        this.lastFour = lastFour;
        this.expiration = expiration;
        this.amount = amount;
        this.transId = transId;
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
