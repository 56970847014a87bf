/*
 * Builds a thank-you SMS text for one customer purchase that names the product type earning the
 * most money in the transaction. The constructor does all the work. It totals quantity and money
 * per product type across the transaction items and picks the highest-earning type. It then
 * formats the greeting with the account's first name, the user's first name and the store name,
 * and getMessage returns the result.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Map;

public class SMSCampaignMessagePurchase {
	private String message=null;
	
	/**
	 * Running totals for one product type; update adds to both counts, so one instance accumulates
	 * every item of that type.
	 */
	class DataForSMSCampaignPurchase {
		int quantity=0;
		double total=0;
		
		public DataForSMSCampaignPurchase() {}
		public void update(int quantity, double total) {
			this.quantity+=quantity;
			this.total+=total;
		}
		public int getQuantity() {
			return quantity;
		}
		public double getTotal() {
			return total;
		}
		
		@Override
		public String toString() {
			return "[quantity="+quantity+", total="+total+"]";
		}
	}
	
	public SMSCampaignMessagePurchase(HBUser user, HBAccount account, Transaction trans) {
		
		// For an account that is not opted in, the constructor returns here and getMessage stays
		// null.
		if (account.isOptedIn()==false) return;
		HashMap<Integer,DataForSMSCampaignPurchase> salesByProductType = new HashMap<Integer, DataForSMSCampaignPurchase>();
		
		// Every product type from getProductTypes(true) starts at zero, so types absent from the
		// transaction keep a total of 0 and cannot win below.
		for (ProductType pt : ProductType.getProductTypes(true).values()) {
			salesByProductType.put(pt.getId(), new DataForSMSCampaignPurchase());
		}
		
		for (TransactionItem ti : trans.getItems()) {
			DataForSMSCampaignPurchase data = salesByProductType.get(ti.getProductType());
			data.update(ti.getQuantity(), ti.getTotal());
			salesByProductType.put(ti.getProductType(), data);
		}
		
		// pick the product type that brought in the most money
		Integer mostMoneyMadeOnThisProductType=null;
		double highestRetail=0;
		// Only a total strictly above the best so far wins, so a tie keeps whichever entry HashMap
		// iteration reaches first. With a type named Shirt at 2 items for 20.00 and another type
		// at 1 item for 3.00, Shirt wins and the text reads "...with the 2 shirts!".
		for (Map.Entry<Integer, DataForSMSCampaignPurchase> data : salesByProductType.entrySet()) {
			if (data.getValue().getTotal()>highestRetail) {
				mostMoneyMadeOnThisProductType=data.getKey();
				highestRetail=data.getValue().getTotal();
			}
		}

		// If no type had a positive total the key is still null, get returns null and the text
		// falls back to "purchase!".
		DataForSMSCampaignPurchase ptToUse=salesByProductType.get(mostMoneyMadeOnThisProductType);
		message = "Hi "+account.getFirstName()+"! Thank you for your support! ";
		message+="We hope you are happy with the ";
		if (ptToUse==null || ptToUse.getQuantity()==0) {
			message+="purchase!";
		} else  {
			if (ptToUse.getQuantity()==1) {
				message+=ProductType.getProductTypeFromId(mostMoneyMadeOnThisProductType).getName().toLowerCase()+"!";
			} else  if (ptToUse.getQuantity()>1) {
				message+= ptToUse.getQuantity()+" "+ProductType.getProductTypeFromId(mostMoneyMadeOnThisProductType).getName().toLowerCase()+"s!";
			}
		}
		message+=" Hope to see you soon, "+user.getFirstName()+" @ "+SmokeUtils.getStore().getName();
	}
	
	public String getMessage() {
		return message;
	}
}
