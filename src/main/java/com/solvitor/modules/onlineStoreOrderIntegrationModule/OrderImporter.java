/*
 * Imports online store orders fetched from WooCommerce into the local POS database. importOrders
 * walks a batch and passes each order to importOrder, which either refreshes the status of an
 * order already stored or builds a new one through buildWooCommerceOrder, then saves it and counts
 * it when it is flagged red or yellow. buildWooCommerceOrder finds or creates the customer account
 * through getAccountForOrder and matches addresses. It gathers payment and fraud details from
 * order metadata or the card processor, saves the order, and rewrites its line items through
 * buildTransactionItems. resyncOrder deletes a stored order and its risk assessment, fetches the
 * order again, and reimports it while carrying over the store notes, store status and risk notes.
 */
package com.solvitor.modules.onlineStoreOrderIntegrationModule;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Billing;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_MetaData;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Shipping;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_CouponLines;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Fraud_Failed_Rules;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_LineItems;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Order;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_ShippingLines;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceCoupon;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceFraudFailedRule;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * This class handles importing orders, this class is separated to really
 * separate all the order functionality.
 */
public class OrderImporter
{
	private final static Logger LOGGER = LogManager.getLogger();
	/**
	 * Entry point that does no work beyond logging a completion line.
	 */
	public static void main(String... args)
	{

		LOGGER.info("DONE!");
	}


	/**
	 * Set while importOrders walks a batch, so a call that arrives during a batch imports nothing
	 * and returns 0.
	 */
	private static boolean importing = false;
	/**
	 * Returns how many orders need attention. When the gate below fails, nothing is imported and
	 * the size of the map is returned, so every passed order counts; for example, 5 orders give 5.
	 * When the gate passes, only orders flagged by importOrder count; for example, 5 orders with 2
	 * flagged give 2. A null map gives 0 in both cases.
	 */
	public static int importOrders(WooCommerceAPI woo, HashMap<Long, WC_Order> orders)
	{
		LOGGER.info("Importing Orders");
		int ordersNeedingAttention = orders != null ? orders.size() : 0;
		// Both the module check and the sync-station check must hold before anything is written to
		// the database.
		boolean saveOrderInformationToDatabase = ModuleFactory.allowModuleToBeUsed(10);
		boolean syncStation = SmokeUtils.isSyncStation();
		boolean proceed = saveOrderInformationToDatabase && syncStation;

		if (proceed)
		{
			// The count is restarted here because from now on each order adds its own 0 or 1 from
			// importOrder.
			ordersNeedingAttention = 0;
			if (!importing)
			{
				importing = true;
				LOGGER.info("IMPORTING ORDERS");
				if (orders != null) //just to add some cushion here
				{
					DatabaseAccessLocal db = SmokeUtils.getDB(); //we will only interact with the db at moments of need
					for (WC_Order order : orders.values())
					{
						// Each order is imported as the system user with no store notes, store
						// status, risk notes or import note, so an order that is already stored
						// only has its Woo status refreshed.
						ordersNeedingAttention += importOrder(woo, db, order, null, null, null, (HBUser) SystemAccess.getSolvitorBAEUser(), null);
						LOGGER.info("NEW ORDER IMPORTED. TOTAL ORDERS NEEDING ATTENTION = " + ordersNeedingAttention);
					}
				}
				importing = false;
			}
		}
		else{

			// These lines log each flag so the log shows which condition blocked the import.
			LOGGER.info("  saveOrderInformationToDatabase = "  +saveOrderInformationToDatabase);
			LOGGER.info("  syncStation = "  +syncStation);
			LOGGER.info("  saveOrderInformationToDatabase && syncStation = "  +(saveOrderInformationToDatabase && syncStation));
			LOGGER.info("  ConstantsForDevelopment.ALLOW_DEV_MACHINES_TO_IMPORT_ONLINE_ORDERS = "  +false);
			LOGGER.info("NOT IMPORTING TO DATABASE FOR ONE OF THE REASON ABOVE.");
		}

	
		return ordersNeedingAttention;
	}


	/**
	 * Looks up the stored order by its WooCommerce id. If there is none, a full build runs, which
	 * also saves the order and its line items. Either way, the non-null overrides are then applied
	 * and the order is saved again. Returns 1 when the saved order is flagged red or yellow,
	 * otherwise 0, which importOrders adds up.
	 */
	public static int importOrder(WooCommerceAPI woo,  DatabaseAccessLocal db,  WC_Order order, String storeNotes, String storeNotesOnRisk, Integer statusStore, HBUser userImporting, String importStoreNote){
		Utils.setWaitCursor();
		int ordersNeedingAttention = 0;
		Long wooCommerceId = order.getId();
		WooCommerceOrder wco =  SmokeUtils.getDB().wooCommerceOrderGet(wooCommerceId);
	
		if(wco == null)
		{
			LOGGER.info("Building Woo Commerce Order #" + order.getId());
			wco = buildWooCommerceOrder(db, woo, order, storeNotesOnRisk, userImporting, importStoreNote);
		}
		else
		{
			LOGGER.info("Woo Commerce Order #" + order.getId() +" retrieved from database");

			// For an order already stored, only the Woo status is refreshed; line items, account,
			// payment and fraud fields are left as they were. resyncOrder deletes the order first
			// so that this method takes the build path instead.
			wco.setStatusWoo(OnlineStoreUtils.getStatusInteger(order.getStatus()));

		}	
		Utils.setWaitCursor(); //this becomes necessary as background threads might have changed this back
		if(null != storeNotes)
		{
			// resyncOrder uses this to put back the notes the order had before it was deleted and
			// rebuilt.
			wco.setStoreNotes_ONLY_USE_IN_THE_IMPORT_OF_A_ORDER_ALREADY_IMPORTED_ONCE(storeNotes);
		}
		if(statusStore != null)
			wco.setStatusStore(statusStore);

		// Saved again even right after a fresh build, so the notes and status overrides above are
		// stored.
		wco.updateOrInsert(db);

		if(wco.makeBackgroundRed() || wco.makeBackgroundYellow())
			ordersNeedingAttention++;


		Utils.setDefaultCursor();

		return ordersNeedingAttention;
	}
	/**
	 * Builds and saves a WooCommerceOrder from a fetched order. The steps run in this order:
	 * dates, account and addresses, totals, payment details, fraud metadata, save, line items,
	 * shipping tags, new-order handling, and finally the risk assessment. The save before
	 * buildTransactionItems gives the order the database row that its items are attached to.
	 */
	@SuppressWarnings("unused")
	public static WooCommerceOrder buildWooCommerceOrder(DatabaseAccessLocal db, WooCommerceAPI woo, WC_Order order, String storeNotesOnRisk, HBUser userImporting, String importStoreNote) 	{
		Utils.setWaitCursor();

		// The placeholder is replaced with a field label to build the error text given to each
		// parse call, such as "Could not parse Total for Order Id #42".
		String errorMessage =  "Could not parse <VARIABLE_NAME> for Order Id #" + order.getId();

		Integer status = OnlineStoreUtils.getStatusInteger(order.getStatus());
		WooCommerceOrder wco = new WooCommerceOrder(woo.getECommSiteId(), order.getId(), status);

		wco.setStatusWoo(OnlineStoreUtils.getStatusInteger(order.getStatus()));
		long dateCreatedMillis =order.getDate_created().getTime();
		DateTime dateCreated = new DateTime(dateCreatedMillis);
		long dateModifiedMillis =order.getDate_modified().getTime();
		DateTime dateModified = new DateTime(dateModifiedMillis);
		// Both dates are shifted by the configured hour offset. For example, an order created at
		// 14:00 with an offset of -5 is stored as created at 09:00.
		dateCreated = dateCreated.plusHours(SMoKEMetaData.getWooCommerceTimeOffset());
		dateModified = dateModified.plusHours(SMoKEMetaData.getWooCommerceTimeOffset());
		LOGGER.info("Woo Order Id #" + order.getId() + " -> Date Created Adjusted = " + dateCreated);
		LOGGER.info("Woo Order Id #" + order.getId() + " -> Date Modified Adjusted = " + dateModified);
		wco.setDateCreated(dateCreated);
		wco.setDateModified(dateModified);
		WC_Billing billing = order.getBilling();
		WC_Shipping shipping = order.getShipping();

		// The account comes from the WooCommerce customer id, from the billing phone number, or is
		// newly created.
		HBAccount account = getAccountForOrder(order);


		boolean billingShippingMatch = false;
		/**************************************************************
		 * Because I do not have reliable HBAccount, addresses this
		 * draws a lot of errors and is prone to problems at this stage.
		 * Therefore, reliable try and check in place.
		 *************************************************************/
		if(account != null)
		{ //find billing and shipping addresses closest to matches at hand.
			LinkedHashMap<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
			wco.setAccountId(account.getId());
			// Loads the account's addresses keyed by address id, which is the same id that the
			// account's default billing and shipping fields hold.
			addresses = db.addressGetForReference(true, 0, account.getId());
			Address hbBilling = null, hbShipping = null;
			// A default address is kept only if it still matches the order's address; otherwise it
			// is cleared so the search below can replace it.
			if(account.getDefaultBilling() != null )
			{
				hbBilling = addresses.get(account.getDefaultBilling());
				if(!hbBilling.isSame(billing))
				{
					hbBilling = null;
				}
			}

			if(account.getDefaultShipping() != null)
			{
				hbShipping = addresses.get(account.getDefaultShipping());

				if(!hbShipping.isSame(shipping))
				{
					hbShipping = null;
				}
			}
			// Because of the else-if, each address fills at most one role. An address that matches
			// both billing and shipping fills only billing, and shipping is then filled further
			// down by reusing the billing address.
			if(hbBilling ==null || hbShipping == null) //you keep looping
				for(Address address: addresses.values())
				{
					if(hbBilling == null && address.isSame(billing))
						hbBilling = address;
					else if (hbShipping == null && address.isSame(shipping)) //this needs to be nested
						hbShipping = address;

				}
			if(hbBilling == null)
			{
				// When no stored address matches, one is made from the Woo billing data, and its
				// id becomes the order's billing id.
				hbBilling = Address.createFromWooBilling(account.getId(), billing);
			}
			if(hbShipping == null)
			{
				// Reusing the billing object gives both roles the same address id instead of
				// creating a second, identical address.
				if(hbBilling.isSame(shipping)) {
					hbShipping = hbBilling;
				}
				else {
					hbShipping = Address.createFromWooShipping(account.getId(), shipping);
				}
			}
			// The account is written back only when one of its default address ids changed.
			boolean saveAccount = false;
			if(!hbBilling.getId().equals(account.getDefaultBilling()))
			{
				account.setDefaultBilling(hbBilling.getId());
				saveAccount = true;
			}
			if(!hbShipping.getId().equals(account.getDefaultShipping()))
			{
				account.setDefaultShipping(hbShipping.getId());
				saveAccount = true;
			}
			if(saveAccount)
			{
				account.updateOrInsert(db);
			}

			wco.setBillingId(hbBilling.getId());
			wco.setShippingId(hbShipping.getId());
			if(hbBilling.isSame(hbShipping))
			{
				billingShippingMatch = true; //just to mark it as an iSame for filtering and other purposes later.
			}
			try
			{
				// The property is a comma-separated list of zip codes, each compared by exact
				// string match with the shipping zip and with no trimming. So "12345, 23456"
				// yields " 23456", which never matches "23456". A match adds tag -7 to the
				// account, and no match adds tag -8. When the property is missing, no tag is
				// added.
				String zipCodes = SMoKEProperties.getStringValue("order_integration_local_zip_codes");
				String[] zipCodesArray = zipCodes.split(",");
				if(zipCodesArray.length >0)
				{
					boolean local = false;
					for(String zip : zipCodesArray)
					{
						if(zip.equals(hbShipping.getZip()))
							local = true;
					}
					if(local)
					{
						TagLink tl = new TagLink(null, account.getId(), -7, null);
						tl.updateOrInsert(db);
					}
					else
					{
						TagLink tl = new TagLink(null, account.getId(), -8, null);
						tl.updateOrInsert(db);
					}
				}
			}
			catch (ExceptionPropertyMissing epm)
			{
			}

		}

		/****************************************************
		 * Allows all needed values to be stored in WooCommerceOrder list.
		 */
		String totalTaxError = errorMessage.replaceAll("<VARIABLE_NAME>", "Total Tax");
		wco.setTotalTax(Utils.parseDouble(order.getTotal_tax(), totalTaxError));
		wco.setTotal(Utils.parseDouble(order.getTotal(), errorMessage.replaceAll("<VARIABLE_NAME>", "Total")));
		String paymentMethodString = order.getPayment_method();
		// The gateway name from Woo is mapped to the integer code stored on the order.
		int paymentMethod =OnlineStoreUtils.getPaymentInteger(paymentMethodString);
		wco.setPaymentMethod(paymentMethod);					
		wco.setPaymentTransactionId(order.getTransaction_id());
		wco.setCustomerIpAddress(order.getCustomer_ip_address());
		// These defaults stay on the order for any field that neither the Sage metadata nor the
		// processor record supplies.
		String avsCode = "UNK", nameOnCard  = "UNKNOWN", transactionKey = null, authCode = null, lastFour = "0000";
		//TODO should CCTO to get the avs codes from the transactions gone to process?	
		metaLookup: try{
			String paymentTransactionId = wco.getPaymentTransactionId();
			// For Sage payments, the details come from a JSON object stored in the _sageresult
			// metadata entry, and each field is read only when its key is present.
			if(order.getPayment_method().equals("sagepaymentsusaapi"))
			{
				for(WC_MetaData meta: order.getMeta_data())
				{
					if(meta.getKey().equals("_sageresult"))
					{
						JsonObject obj = new JsonParser().parse(meta.getValue()).getAsJsonObject();
						JsonElement eRef = obj.get("reference");
						if(eRef != null)
							transactionKey = eRef.getAsString();
						JsonElement codeRef = obj.get("code");
						if(codeRef != null)
						{
							authCode = codeRef.getAsString();
						}
						JsonElement avsRef = obj.get("avsResult");
						if(avsRef != null)
						{
							avsCode = avsRef.getAsString();
						}
						JsonElement cardNumberRef = obj.get("Card Number");
						if(cardNumberRef != null)
						{
							String s = cardNumberRef.getAsString();
							// The last four characters are kept only when the value has at least
							// four characters; for example, "************1234" gives "1234".
							if(s.length() > 3)
								lastFour = s.substring(s.length() - 4,s.length() );
						}

						// On the Sage path, the card name is set to null instead of being left as
						// "UNKNOWN".
						nameOnCard = null;
						//check on name observed Transactions here.
						//also make sure to search through the metadata here, just like the fraud detection info
						break metaLookup; //only the first sage result is used
					}
				}
			}
			else
			{
				// For other gateways, the processor's card-not-present record for this transaction
				// id is used, and each non-empty field replaces its default.
				CCPCreditCardTransactionObject ccto = Processor.getTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, paymentTransactionId);
				if(ccto != null)
				{
					if(ccto.getAvsCode() != null && ccto.getAvsCode().length() >0)
						avsCode = ccto.getAvsCode();	
					if(ccto.getNameOnCard() != null && ccto.getNameOnCard().length() >0)
						nameOnCard = ccto.getNameOnCard();
					if(ccto.getTranKey() != null && ccto.getTranKey().length() >0)
						transactionKey = ccto.getTranKey();
					if(ccto.getAuthCode() != null && ccto.getAuthCode().length() >0)
						authCode = ccto.getAuthCode();
					if(ccto.getLastFour() != null && ccto.getLastFour().length() >0)
						lastFour = ccto.getLastFour();
				}
			}

		}
		catch(NumberFormatException nfe)   //illegal wooCommerceTransaction.
		{	}
		//look up the meta data here. metadata is hidden field with that it store some of our data
		//the rule that triggered it - wc_af_failed_rules [{"id":"171","title":"multi_credit_cards_same_name","fail_points":"40"}]
		//the score - wc_af_score |

		Integer fraudAttempts = null, fraudScore = null;

		ArrayList<String> fraudRulesTriggered = new ArrayList<String>();
		// A second pass over all metadata collects the fraud attempts, the score and the failed
		// rules. Every entry is logged.
		for(WC_MetaData meta: order.getMeta_data())
		{
			LOGGER.info(meta.getId() + " | " + meta.getKey() + " | " + meta.getValue());
			if(meta.getKey().equals("_wmfo_fraud_attempts"))
			{
				LOGGER.info(meta.getId() + " | " + meta.getKey() + " | " + meta.getValue());
				// The value must be a JSON number or a numeric string for getAsInt to succeed.
				fraudAttempts  = new JsonParser().parse(meta.getValue()).getAsInt();
			}
			else if (meta.getKey().equals("wc_af_score"))
			{
				fraudScore = new JsonParser().parse(meta.getValue()).getAsInt();
				// The stored score is inverted, so a stored 30 becomes 70.
				fraudScore = 100 - fraudScore;
			}
			else if (meta.getKey().equals("wc_af_failed_rules"))
			{
				String fraud = meta.getValue();
				LOGGER.info("fraud = "  +fraud);

				// Each array element is read with getAsString, so each one must be a JSON string
				// whose text is itself a rule object. Unknown properties are ignored, and a single
				// value is accepted where an array is expected.
				JsonArray jsonArray = new JsonParser().parse(meta.getValue()).getAsJsonArray();
				ObjectMapper om = new ObjectMapper();
				om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				om.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
				for(int i=0; i<jsonArray.size(); i++)
				{
					try {
						WC_Fraud_Failed_Rules rule = om.readValue(jsonArray.get(i).getAsString(), new TypeReference<WC_Fraud_Failed_Rules>() {});
						// A rule id not yet known to the fraud module is registered with it. The
						// id is added to the list whether or not it was new.
						WooCommerceFraudFailedRule ruleObj = OnlineStoreFraudDetectionAssistanceModule.getFraudFailedRule(rule.getId());
						if(ruleObj == null)
							ruleObj = OnlineStoreFraudDetectionAssistanceModule.addFraudFailedRule(rule);
						fraudRulesTriggered.add(rule.getId());
					} catch (JsonMappingException e) {
						// A rule that fails to map is printed and skipped, and the remaining rules
						// are still read.
						e.printStackTrace();
					} catch (JsonProcessingException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// When a score is present, missing attempts become 0, and an empty rule list is recorded
		// as "passed_all".
		if (fraudScore != null) //only start to worry about the fraud attempt
		{
			//if you get past a fraud score, set the fraud attempts to 0 and the fraud failed rules to passed 
			if (fraudAttempts == null)
				fraudAttempts = 0;
			if (fraudRulesTriggered.size() == 0)
			{
				fraudRulesTriggered.add("passed_all"); //if they've passed all the score checks then goto it
			}		
		}

		// The rule ids are joined with "|"; for example, ids 171 and 205 give "171|205".
		String fraudFailedRules = Utils.convertCollectionToString(fraudRulesTriggered, "|");
		wco.setFraudAttempts(fraudAttempts);
		wco.setFraudScore(fraudScore); //Woo stores it backwards
		wco.setFraudFailedRules(fraudFailedRules);
		wco.setBillingShippingMatch(billingShippingMatch);
		wco.setAvsCode(avsCode);
		wco.setNameOnCard(nameOnCard);
		wco.setTransactionKey(transactionKey);
		wco.setAuthCode(authCode);
		wco.setLastFour(lastFour);
		wco.setCustomerNotes(order.getCustomer_note());
		//WooCommerceOrder object constructed

		if(wco.getStatusWoo().equals(3))
		{
			wco.setStatusStore(5);
		}

		wco.appendNote(userImporting, importStoreNote);

		// The refund list is fetched here, but its result is not used.
		order.getRefunds();//TODO add a call to this

		// The result is kept so that the steps below can tell whether this save inserted a new
		// row.
		HBResults hbr = wco.updateOrInsert(db);
		try {
			// A line-item failure is shown in a dialog and the build goes on. Items that parsed
			// have already been saved by then.
			buildTransactionItems(woo, order, wco);
		} catch (ExceptionSmokeBasic e) {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Issues with Order #" + order.getId() + "<br><br>" + e.getMessageWithOutHTML() + "<br><br>" + "Contact Support! ERR-OI-351");
		}

		//add a tag here to say if it was a pickup versus a local delivery versus a mail shipment. 
		WooCommerceShippingMethod wcsh =  OnlineStoreUtils.getShippingMethod(wco.getShippingMethod());
		if(wcsh!=null)
		{
		if(2 == wcsh.getType().intValue())
		{
			TagLink tl = new TagLink(null, account.getId(), -6, null);
			tl.updateOrInsert(db);
		}
		else if (1 == wcsh.getType().intValue())
		{
			TagLink tl = new TagLink(null, account.getId(), -5, null);
			tl.updateOrInsert(db);
		}
		}

		// Only for a newly inserted row: Woo status 1 or 3 creates a POS transaction, and status 1
		// also prints the order. A failed transaction save is only printed, and printing still
		// runs.
		if(hbr.isNew())
		{
			if(wco.getStatusWoo().equals(1) || wco.getStatusWoo().equals(3))
			{
				try {
					wco.createTransaction();	//create the transaction and have it sit dangling in the POS
				} catch (ExceptionSaveProblem e) {
					e.printStackTrace();
				}
				if(wco.getStatusWoo().equals(1)) //only orders in this status are auto-printed
				{
					// Printing happens unless the property exists and is false.
					Boolean autoPrint = true; //is a default value
					try {
						autoPrint = SMoKEProperties.getBooleanValue("order_integration_auto_print_new_orders");
					} catch (ExceptionPropertyMissing e) {
						/*Must have had a problem but that's okay, it will auto-print by default*/
					}

					if(autoPrint)					
					{
						wco.print(null);
					}
				}
			}
		}

		Utils.setWaitCursor();
		// The risk assessment is fetched last, once the order's fields are filled in. Risk notes
		// carried over by resyncOrder are passed through here.
		wco.getRiskAssessment((HBUser) SystemAccess.getSolvitorBAEUser(), storeNotesOnRisk); 
		Utils.setDefaultCursor();

		return wco;
	}


	/**
	 * Finds the account by WooCommerce customer id, then by billing phone number, and otherwise
	 * creates it. A new account gets tag -4 and may be sent a welcome SMS. A found account that
	 * lacks a Woo customer id gets the order's id stored on it.
	 */
	private static HBAccount getAccountForOrder(WC_Order order) {
		//first step is find the account
		HBAccount account = null;
		account = SmokeUtils.getDB().accountGetByWooCommerceId(order.getCustomer_id());
		if(account == null)
		{
			//create new HBAccount then - at least so that I can start calling them
			WC_Billing billing = order.getBilling();
			Long phoneNumber = null;
			try
			{
				String phoneNumberString = billing.getPhone();
				//keep only the last 10 digits of longer numbers
				phoneNumberString = Utils.numericOnly(phoneNumberString, "");
				if(phoneNumberString.length() > 10)
				{
					LOGGER.info("LONG NUMBER: " + phoneNumberString);
					phoneNumberString = phoneNumberString.substring(phoneNumberString.length()-10, phoneNumberString.length());
					LOGGER.info("SHORTENED: " +phoneNumberString);
				}
				phoneNumber = Long.parseLong(phoneNumberString);
			}
			catch(NumberFormatException nfe)
			{

			}

			if(phoneNumber != null)
			{
				account = SmokeUtils.getDB().accountGetByPhoneNumber(phoneNumber);	//check if we find them. it is possible we might not with different Woo creation accounts
			}
			if(account != null)
			{
				LOGGER.info("FOUND HB ACCOUNT FOR WOOCOMMERCE ORDER BY PHONE NUMBER [" + phoneNumber + "]");
			}
			else
			{
				LOGGER.info("CREATING NEW HB ACCOUNT FOR WOOCOMMERCE ORDER");
				String firstName = billing.getFirst_name();
				String lastName = billing.getLast_name();
				// With no usable phone number, String.valueOf turns the null into the text "null"
				// when building the id.
				String accountId = HBAccount.updateId(firstName, lastName, String.valueOf(phoneNumber));
				account = new HBAccount(null, 
						accountId, 
						firstName, 
						lastName, 
						billing.getEmail(), 
						phoneNumber,
						true, -2);
				account.setNotes("Created with Online Store Order #" + order.getId());
				account.updateOrInsert(SmokeUtils.getDB());
				TagLink tl = new TagLink(null, account.getId(), -4, null);
				tl.updateOrInsert(SmokeUtils.getDB());

				//send the welcome message to the user.
				boolean sendSMS = true; //is a default value
				try 
				{
					// The SMS is sent unless the property exists and is false. It goes only to
					// orders whose status is unknown or below 4.
					sendSMS = SMoKEProperties.getBooleanValue("order_integration_send_sms_to_new_customers");
				} 	
				catch (ExceptionPropertyMissing e) 	
				{
					/*Must have had a problem but that's okay, it will send by default*/
				}

				if(sendSMS)					
				{
					Integer status = OnlineStoreUtils.getStatusInteger(order.getStatus());
					if(status == null || status < 4)
					{
						SmokeUtils.sendWelcomeTextOnlineCustomer((HBUser) SystemAccess.getOnlineStoreUser(), account);
					}
				}
			}
		}
		else
		{
			LOGGER.info("FOUND HB ACCOUNT FOR WOOCOMMERCE ORDER BY WOOCOMMERCE CUSTOMER ID [" + order.getCustomer_id() + "]");
		}

		LOGGER.info("HB ACCOUNT = " + account.toString() + " | WOO ORDER NAME " + order.getBilling().getFirst_name() +" "+ order.getBilling().getLast_name());
		// A customer id of 0 or less is never copied onto the account.
		if(account != null && account.getWooCommerceId() == null && order.getCustomer_id()>0)	//import the Woo Commerce ID from the order
		{
			account.setWooCommerceId(order.getCustomer_id());
			account.updateOrInsert(SmokeUtils.getDB());
		}

		return account;
	}


	/**
	 * Rebuilds an order's stored line items from the fetched order: coupons first, then product
	 * lines, then one item for each shipping line. The order is saved, its old items in table 4
	 * are deleted, orphaned tax rows are removed, and the new items are inserted. Product lines
	 * that fail are collected, and they are thrown as one exception only after the good items are
	 * inserted.
	 */
	public static LinkedList<TransactionItem> buildTransactionItems(WooCommerceAPI woo, WC_Order order, WooCommerceOrder wco) 
			throws ExceptionSmokeBasic{
		String errorMessage =  "Could not parse <VARIABLE_NAME> for Order Id #" + order.getId();

		LinkedList<TransactionItem> transactionItems = new LinkedList<TransactionItem>();
		// Coupon notes are cleared before the coupons are added again, so running this twice does
		// not repeat them. They are filled before the product lines because each product line is
		// given getCouponNotes.
		wco.setCouponNotes(""); 
		wco.setDateModified(new DateTime(order.getDate_modified().getTime()));
		/****************************************************
		 * Adds Coupon List
		 ***************************************************/
		DatabaseAccessLocal db = SmokeUtils.getDB();
		for (WC_CouponLines coupon : order.getCoupon_lines())
		{
			WooCommerceCoupon wcc = new WooCommerceCoupon(woo, coupon);
			wco.addCoupon(wcc.toString());
		}

	
		String exception = "";
		/****************************************************
		 * Adds Lines Item List
		 ***************************************************/					
		for (WC_LineItems lineItem : order.getLine_items())
		{
			try
			{
				TransactionItem ti = TransactionItem.createTransactionItem(
						wco.getWooCommerceId(), 
						wco.getDateCreated(), 
						wco.getCouponNotes(), 
						lineItem);

				transactionItems.add(ti);
			}
			catch (ExceptionSmokeBasic e)
			{
				// Errors are joined with "<br>" for display as HTML.
				exception += e.getMessageWithOutHTML() + "<br>";
			}
		}

		for (WC_ShippingLines shippingLine : order.getShipping_lines())
		{
			// Each shipping line overwrites the method, so with several lines the last one wins.
			wco.setShippingMethod(OnlineStoreUtils.getShippingMethod(shippingLine.getMethod_id()).getId());

			// Each shipping line becomes an item built from the sku of item -108, with its name
			// and retail price taken from the line.
			HBItem item = db.itemGetFromId(-108);
			ItemSku sku = item.getTransactionSku(true);
			String totalTaxError = errorMessage.replaceAll("<VARIABLE_NAME>", "Shipping Tax");
			Double tax = Utils.parseDouble(shippingLine.getTotal_tax(), totalTaxError);
			boolean taxExempt = false;
			// A tax of exactly 0 marks the item tax exempt. A null or unparsable tax leaves it
			// taxable.
			if(tax !=null && tax == 0) //if tax paid is zero, then it must be tax exempt
				taxExempt = true;
			TransactionItem tiShipping = TransactionItem.createTransactionItem(sku, -2, taxExempt, null);

			Double shippingTotal = Utils.parseDouble(shippingLine.getTotal(), errorMessage.replaceAll("<VARIABLE_NAME>", "Shipping Line Id #" + shippingLine.getId()));
			// For example, a line titled "Flat rate" with a total of 5 becomes "SHIPPING - Flat
			// rate" followed by 5 in the currency format.
			String shippingName = "SHIPPING - " + shippingLine.getMethod_title() + " " + Constants.CURRENCY.format(shippingTotal);
			tiShipping.setItemName(shippingName);
			tiShipping.setSalesEmployeeId(-2);
			tiShipping.setItemSkuRetail(shippingTotal);
			transactionItems.add(tiShipping);
		}


		// Saving first makes sure the order has the id that the delete and the inserts below rely
		// on.
		wco.updateOrInsert(db);
		//next step is to rebuild the TransactionLineItems in all their glory!
		String query = "delete  from " + QueryConstants.TRANSACTION_ITEM_TABLES[4];
		query += " where pId = " + wco.getId();
		db.executeUpdateOrDelete(query);

		// Deleting the items above can leave tax rows pointing at items that no longer exist; this
		// removes them.
		String query2 = "delete FROM woocommerceorderlineitemtax where transactionlineitemid not in (select id from woocommerceorderlineitem)";
		db.executeUpdateOrDelete(query2);

		for(TransactionItem ti: transactionItems)
		{
			// Each item is tied to the order's id and creation date before it is inserted into
			// table 4.
			ti.setParentId(wco.getId(), wco.getDateCreated());
			db.transactionLineItemInsert(4, ti, null);
		}

		if(exception.length() >0)
		{
			throw new ExceptionSmokeBasic(exception);
		}

		return transactionItems;
	}



	/**
	 * Captures the order's store notes and store status and the notes on its risk assessment, then
	 * deletes the order and its assessment. It fetches the order from the store again and calls
	 * importOrder. With no stored order left, importOrder takes the full build path, and the
	 * captured values are applied to the rebuilt order.
	 */
	public static void resyncOrder(DatabaseAccessLocal db, WooCommerceAPI woo, WooCommerceOrder wco, HBUser user) {
		Utils.setWaitCursor(SmokeUtils.getActiveWindow());

		//burn the wooCommerceOrder here, as well as its risk assessment
		Long wooCommerceId = wco.getWooCommerceId();
		String storeNotes = wco.getStoreNotes();
		Integer storeStatus = wco.getStatusStore();

		wco.delete(db);
		// The risk assessment is read from the in-memory order after the delete, so its notes can
		// still be captured before the assessment itself is deleted.
		WooCommerceOrderRiskAssessment wcora = wco.getRiskAssessment((HBUser) SystemAccess.getSolvitorBAEUser(), null);
		String storeNotesOnRisk = wcora.getNotes(); //store notes human readable
		wcora.delete(db);

		WC_Order wcoNew = woo.ordersGetById(wooCommerceId);

		importOrder(woo, db, wcoNew, storeNotes, storeNotesOnRisk, storeStatus, user, "Order synced with Online Store");
	
		Utils.setDefaultCursor(SmokeUtils.getActiveWindow());
	}
}
