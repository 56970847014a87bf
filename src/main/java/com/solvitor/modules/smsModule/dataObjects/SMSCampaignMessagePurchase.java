/*
 * Builds a thank-you SMS text after a sale for a customer who has opted in, naming the product
 * type that brought in the most money in the transaction. Item totals and quantities are summed
 * per product type id in a map, and the highest total wins. The text is then signed with the staff
 * member's first name and the store name. For a customer who has not opted in, getMessage returns
 * null.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.HashMap;
import java.util.Map;

public class SMSCampaignMessagePurchase {
	private String message = null;
	public SMSCampaignMessagePurchase(HBUser	user,
									  HBAccount	account,
									  Transaction trans){
		/*
		 * 	
		 * SMS AFTER PURCHASE EXAMPLE: 
		 * 
		 * "Hi [Client First Name]! Thank you for your support! We hope you are happy with the [amount] [productTypeName]s! Hope to see you soon, [StaffMember First Name] @ [StoreName]"
		 * 
		 */
		if(account.isOptedIn()){
			
			// Seeds one empty entry per product type from ProductType.getProductTypes(true), so
			// the item loop below finds an entry for each of those types.
			HashMap<Integer,DataForSMSCampaignPurchase> salesByProductType = new HashMap<Integer,DataForSMSCampaignPurchase>();
		
			for(ProductType pt : ProductType.getProductTypes(true).values())
				salesByProductType.put(pt.getId(), new DataForSMSCampaignPurchase());
			
			// Adds each item's quantity and total into its product type's entry. For example, two
			// items of type 4 with quantities 2 and 1 and totals 10.0 and 5.0 give quantity 3 and
			// total 15.0.
			for(TransactionItem ti : trans.getItems()){
				DataForSMSCampaignPurchase data = salesByProductType.get(ti.getProductType());
				data.update(ti.getQuantity(),ti.getTotal());
				salesByProductType.put(ti.getProductType(), data);
			}
			
			Integer mostMoneyMadeOnThisProductType = null;
			// Starting at 0 with a strict greater-than means only a positive total can win. On
			// equal totals, the entry met first in map iteration order is kept.
			double highestRetail = 0;
			for(Map.Entry<Integer,DataForSMSCampaignPurchase> data : salesByProductType.entrySet()){
				if(data.getValue().getTotal() > highestRetail){
					mostMoneyMadeOnThisProductType = data.getKey();
					highestRetail = data.getValue().getTotal();
				}
			}
			
			// This is null when no type had a positive total, which selects the generic purchase
			// wording below.
			DataForSMSCampaignPurchase ptToUse = salesByProductType.get(mostMoneyMadeOnThisProductType);
			message = "Hi " + account.getFirstName() + "! Thank you for your support! ";
			message += "We hope you are happy with the ";
			// no product type made money, or the quantity of it is not specified
			if(ptToUse == null || ptToUse.getQuantity() == 0)
				message += "purchase!";
			else if(ptToUse.getQuantity() == 1)
				message += ProductType.getProductTypeFromId(mostMoneyMadeOnThisProductType).getName().toLowerCase() + "!";
			else if(ptToUse.getQuantity() > 1)
				message += ptToUse.getQuantity() + " " + ProductType.getProductTypeFromId(mostMoneyMadeOnThisProductType).getName().toLowerCase() + "s!";
			
			message += " Hope to see you soon, " + user.getFirstName() + " @ " + SmokeUtils.getStore().getName();
		}
	}

	public String getMessage(){ return message; }
	
	/**
	 * Running sums for one product type, where update adds to the stored values rather than
	 * replacing them.
	 */
	class DataForSMSCampaignPurchase{
		int quantity = 0;
		double total = 0;
		public DataForSMSCampaignPurchase(){}
		public void update(int quantity,double total){
			this.quantity += quantity;
			this.total += total;
		}
		public int getQuantity(){ return quantity; }
		public double getTotal(){ return total; }
		@Override
		public String toString(){
			return "[quantity=" + quantity + ", total=" + total + "]";
		}
	}
}
