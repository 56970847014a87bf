package com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WC_Fraud_Failed_Rules;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceFraudFailedRule;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static-only holder of the online store fraud checks. Each order gets one risk assessment: a
 * score from 0 (no risk) to 1 (high risk) for each of the nine checks, combined into one total
 * with the check weights kept in SMoKEProperties under keys built by getCheckWeightPropertyName.
 */
public class OnlineStoreFraudDetectionAssistanceModule {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Module id used for the registration check.
	 */
	public static final int MODULE_ONLINE_STORE_FRAUD_DETECTION_ASSISTANCE = 14;

	/**
	 * Indexed by check id; WooCommerceOrderRiskAssessment keeps the scores of checks 1 to 9. Entry 0
	 * is the overall rating and carries no weight.
	 */
	public static final String[] CHECKS = {
		"Overall Risk",
		"AVS Result",
		"Billing/Shipping Address Match",
		"Name Match",
		"ID Verification",
		"Shipping Method",
		"Order Count",
		"Items in Transaction",
		"Customer IP Address",
		"WooCommerce Anti-Fraud Score"
	};

	/**
	 * Weight of each check when nothing is stored; they add up to 1.00.
	 */
	private static final double[] DEFAULT_WEIGHTS = {0.0, 0.15, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.15};

	/**
	 * A total risk above RISK_MEDIUM shows yellow and needs to be accepted; above RISK_HIGH it shows
	 * red and warns.
	 */
	private static final double RISK_MEDIUM = 0.35;
	/**
	 * Warnings and acceptance use strict greater-than, so a total of exactly 0.35 stays green and
	 * exactly 0.65 stays yellow.
	 */
	private static final double RISK_HIGH = 0.65;

	/**
	 * Null until load builds it; keyed by check id in CHECKS order.
	 */
	private static LinkedHashMap<Integer, OnlineStoreFraudDetectionAssistanceCheck> checks = null;

	/**
	 * Keyed by the rule's lookup (the id the store's anti-fraud plugin gives it).
	 */
	private static HashMap<String, WooCommerceFraudFailedRule> fraudFailedRules = null;

	private OnlineStoreFraudDetectionAssistanceModule() {
	}

	public static boolean isRegistered() {
		return ModuleFactory.allowModuleToBeUsed(MODULE_ONLINE_STORE_FRAUD_DETECTION_ASSISTANCE);
	}

	/**
	 * Runs of anything but letters and digits become one underscore. Renaming an entry of CHECKS
	 * changes its key, so its stored weight is no longer found and the default is written under
	 * the new key.
	 */
	public static String getCheckWeightPropertyName(int checkIndex) {
		// Example: 2 -> "fraud_check_weight_billing_shipping_address_match".
		return "fraud_check_weight_" + CHECKS[checkIndex].toLowerCase().replaceAll("[^a-z0-9]+", "_");
	}

	/**
	 * Built once, on first use. A check with no stored weight gets its default, and that default is
	 * written back so later reads find it.
	 */
	private static void load() {
		if (checks == null) {
			checks = new LinkedHashMap<Integer, OnlineStoreFraudDetectionAssistanceCheck>();
			for (int i = 0; i < CHECKS.length; i++) {
				String propName = getCheckWeightPropertyName(i);
				Double weight = DEFAULT_WEIGHTS[i];
				// Entry 0 never reads or writes a property and always keeps weight 0.0.
				if (i != 0) {
					try {
						weight = SMoKEProperties.getDoubleValue(propName);
					} catch (ExceptionPropertyMissing e) {
						// Only a missing property is written back; a stored value is used as it
						// is, with no range check.
						SMoKEProperties.setValue(propName, weight);
					}
					// A null read falls back to the default, but this fallback is not written
					// back.
					if (weight == null) {
						weight = DEFAULT_WEIGHTS[i];
					}
				}
				checks.put(i, new OnlineStoreFraudDetectionAssistanceCheck(i, weight));
			}
		}
	}

	public static Collection<OnlineStoreFraudDetectionAssistanceCheck> getChecks() {
		load();
		return checks.values();
	}

	/**
	 * The weight is stored in the check, the properties and the map, so all three stay in step.
	 */
	public static void updateCheckWeight(OnlineStoreFraudDetectionAssistanceCheck check, double weight) {
		load();
		// The check object is changed in place, and the map entry is then replaced by the passed
		// check.
		check.setWeight(weight);
		String propName = getCheckWeightPropertyName(check.getCheck());
		SMoKEProperties.setValue(propName, Double.valueOf(weight));
		checks.put(check.getCheck(), check);
		LOGGER.info(propName + " = " + weight);
	}

	private static double getWeight(int checkIndex) {
		load();
		OnlineStoreFraudDetectionAssistanceCheck check = checks.get(checkIndex);
		// A check missing from the map or without a weight counts as weight 0.
		double weight = 0.0;
		if (check != null && check.getWeight() != null) {
			weight = check.getWeight();
		}
		return weight;
	}

	/**
	 * Weighted average of the check scores. A check without a score (the anti-fraud score of a
	 * store without that plugin) is left out together with its weight, so for example scores of
	 * 1.0 and 0.0 with weights 0.15 and 0.10 give 0.6.
	 */
	public static double calculatedTotalRisk(WooCommerceOrderRiskAssessment riskAssessment) {
		double total = 0.0;
		double weightUsed = 0.0;
		if (riskAssessment != null) {
			// Starts at 1 so the overall entry never counts towards its own total.
			for (int checkId = 1; checkId < CHECKS.length; checkId++) {
				Double risk = riskAssessment.getRiskAssessment(checkId);
				double weight = getWeight(checkId);
				if (risk != null) {
					total += risk * weight;
					weightUsed += weight;
				}
			}
		}
		// With no scored check, or only checks of weight 0, the total is 1.0, the highest risk.
		if (weightUsed > 0) {
			total = total / weightUsed;
		} else {
			total = 1.0;
		}
		return Utils.round(total);
	}

	public static double getRiskMedium() {
		return RISK_MEDIUM;
	}

	public static double getRiskHigh() {
		return RISK_HIGH;
	}

	/**
	 * Same bounds as HBRangeValue: up to medium is green, up to high is yellow, above is red.
	 */
	public static Color getRiskColor(double risk) {
		Color color = Constants.RED;
		// NaN fails both tests and shows red.
		if (risk <= RISK_MEDIUM) {
			color = Constants.GREEN;
		} else if (risk <= RISK_HIGH) {
			color = Constants.YELLOW;
		}
		return color;
	}

	/**
	 * A missing risk keeps the label's default colour.
	 */
	public static Color getRiskColor(Double risk) {
		if (risk == null) {
			return HBLabel.DEFAULT_FONT_COLOR;
		}
		return getRiskColor(risk.doubleValue());
	}

	/**
	 * Null when the risk needs no warning.
	 */
	public static String getWarningMessage(double risk) {
		String message = null;
		// Strictly above RISK_HIGH, which is also where getRiskColor turns red.
		if (risk > RISK_HIGH) {
			message = "<html>HIGH RISK ORDER - " + Constants.PERCENTAGE.format(risk) + "<br><br>"
					+ "Verify the customer and the payment before this order is filled.";
		}
		return message;
	}

	public static boolean requireRiskAcceptance(Double totalRisk) {
		// A missing total always needs acceptance.
		return totalRisk == null || totalRisk > RISK_MEDIUM;
	}

	/**
	 * Shows the check's score with its weight on the label and returns the score the label is
	 * coloured by: the score itself, or 0 when the check carries no weight, or null when there is
	 * no score.
	 */
	public static Double format(HBLabel lblRisk, Double risk, int checkId) {
		double weight = getWeight(checkId);
		String riskString = "Unknown";
		Double weightedRisk = null;
		if (risk != null) {
			riskString = Constants.PERCENTAGE.format(risk);
			// A check of weight 0 returns 0 whatever its score, so colouring by the returned value
			// gives green.
			weightedRisk = weight > 0 ? risk : 0.0;
		}
		lblRisk.setText(true, riskString + "<br>Weight " + Constants.PERCENTAGE.format(weight));
		return weightedRisk;
	}

	/**
	 * The order's stored assessment, or a new one built from the order and saved when there is
	 * none yet (storeNotes then become its notes).
	 */
	public static WooCommerceOrderRiskAssessment check(WooCommerceOrder order, HBUser userCalculatingRisk, String storeNotes) {
		WooCommerceOrderRiskAssessment riskAssessment = null;
		// An order without an id is neither looked up nor assessed; null is returned.
		if (order != null && order.getId() != null) {
			DatabaseAccessLocal db = SmokeUtils.getDB();
			riskAssessment = db.wooCommerceOrderRiskAssessmentGet(order.getId());
			// Once saved, an assessment is returned as it was stored; later changes to the order
			// do not rescore its checks.
			if (riskAssessment == null) {
				riskAssessment = assess(db, order, storeNotes);
				riskAssessment.updateOrInsert(db);
				LOGGER.info("ORDER #" + order.getWooCommerceId() + " RISK ASSESSED -> " + Constants.PERCENTAGE.format(riskAssessment.getTotalRisk())
						+ (userCalculatingRisk == null ? "" : " [" + userCalculatingRisk.toString() + "]"));
			}
		}
		return riskAssessment;
	}

	private static WooCommerceOrderRiskAssessment assess(DatabaseAccessLocal db, WooCommerceOrder order, String storeNotes) {
		// A missing id gives a null address, which checks 2 and 3 report as unknown or as no
		// billing name.
		Address billing = order.getBillingId() == null ? null : db.addressGetById(order.getBillingId());
		Address shipping = order.getShippingId() == null ? null : db.addressGetById(order.getShippingId());

		// 1 - AVS
		KeyValuePair avs = checkAVS(order.getAvsCode());

		// 2 - billing and shipping address
		Double riskAddressesMatch = order.isBillingShippingMatch() ? 0.0 : 1.0;
		String riskAddressesMatchValue = order.isBillingShippingMatch() ? "Billing and shipping addresses match." : "Billing and shipping addresses differ.";
		String riskAddressesMatchAddOnReason = "Billing: " + (billing == null ? "Unknown" : billing.getDisplay()) + "<br>Shipping: "
				+ (shipping == null ? "Unknown" : shipping.getDisplay());

		// 3 - name on card
		KeyValuePair name = checkName(order.getNameOnCard(), billing);

		// 4 - id verification of the account
		Double riskIdVerification = 1.0;
		String riskIdVerificationValue = "NEEDS VERIFIED! No ID scan or employee verified birthday on file.";
		HBAccount account = order.getAccountId() == null ? null : db.accountGetById(order.getAccountId());
		// Without an account, or with no first ID scan or verified birthday on it, the score stays
		// 1.0.
		if (account == null) {
			riskIdVerificationValue = "NEEDS VERIFIED! No account for this order.";
		} else if (account.getIDScansAndEmployeeVerifiedBirthdaysFirstScan() != null) {
			riskIdVerification = 0.0;
			riskIdVerificationValue = "ID verified for " + account.toString() + ".";
		}

		// 5 - shipping method
		Double riskShippingMethod = 1.0;
		String riskShippingMethodValue = "Unknown shipping method.";
		WooCommerceShippingMethod wcsh = order.getShippingMethod() == null ? null : OnlineStoreUtils.getShippingMethod(order.getShippingMethod());
		if (wcsh != null && wcsh.getType() != null) {
			// Pickup scores 0, shipping 0.5, and any other type or unknown method 1.0.
			if (wcsh.getType().intValue() == WooCommerceShippingMethod.TYPE_PICKUP) {
				riskShippingMethod = 0.0;
				riskShippingMethodValue = wcsh.getDisplayText() + " - picked up in store.";
			} else if (wcsh.getType().intValue() == WooCommerceShippingMethod.TYPE_SHIPPING) {
				riskShippingMethod = 0.5;
				riskShippingMethodValue = wcsh.getDisplayText() + " - shipped.";
			} else {
				riskShippingMethodValue = wcsh.getDisplayText() + " - unknown type.";
			}
		}

		// 6 - completed orders of the account before this one
		Double riskOrderCount = 1.0;
		String riskOrderCountValue = "No account for this order.";
		if (order.getAccountId() != null) {
			// Only completed orders of the same account count, and this order is left out: 0 gives
			// 1.0, 1 or 2 give 0.5, 3 or more give 0.
			Integer count = db.getIntegerResult("select count(*) from woocommerceorder where accountId = ? and id <> ? and status = "
					+ WC_Constants.ORDER_STATUS_WOO_COMPLETED, order.getAccountId(), order.getId());
			if (count == null) {
				count = 0;
			}
			if (count >= 3) {
				riskOrderCount = 0.0;
			} else if (count >= 1) {
				riskOrderCount = 0.5;
			}
			riskOrderCountValue = count + " completed online order" + (count == 1 ? "" : "s") + " before this one.";
		}

		// 7 - items on the order (the shipping line is not an item)
		int items = 0;
		LinkedList<TransactionItem> transactionItems = db.onlineStoreItemsGet(order.getId());
		if (transactionItems != null) {
			for (TransactionItem ti : transactionItems) {
				// A line with a null item id is counted. Lines add their SKU quantity, so a single
				// line of 4 counts as 4 items.
				if (ti.getItemId() == null || ti.getItemId() != -108) {
					items += ti.getItemSkuQuantity();
				}
			}
		}
		Double riskItemsInTransaction = 1.0;
		// Up to 2 items score 0, 3 to 5 score 0.25, 6 to 10 score 0.5, and more than 10 score 1.0.
		if (items <= 2) {
			riskItemsInTransaction = 0.0;
		} else if (items <= 5) {
			riskItemsInTransaction = 0.25;
		} else if (items <= 10) {
			riskItemsInTransaction = 0.5;
		}
		String riskItemsInTransactionValue = items + " item" + (items == 1 ? "" : "s") + " on the order.";

		// 8 - where the customer's IP address is
		Double riskCustomerIpAddress = null;
		String riskCustomerIpAddressValue = null;
		// Only a registered store looks the address up. A failed lookup leaves score and text
		// null, so calculatedTotalRisk leaves the check out; an unregistered store always scores
		// 1.0.
		if (isRegistered()) {
			try {
				KeyValuePair ip = WooCommerceOrderRiskAssessment.getIpAddressInformation(order.getId(), order.getCustomerIpAddress());
				riskCustomerIpAddress = (Double) ip.getKey();
				riskCustomerIpAddressValue = (String) ip.getValue();
			} catch (ExceptionSmokeBasic e) {
				LOGGER.error(e.getMessage());
			}
		} else {
			riskCustomerIpAddress = 1.0;
			riskCustomerIpAddressValue = "High Risk due to inability to retrieve IP Address. This is a premium feature.";
		}

		// 9 - the store's anti-fraud plugin (stored already turned into risk points)
		Double riskWooCommerceAntiFraudScore = null;
		String riskWooCommerceAntiFraudScoreValue = "No anti-fraud score from the online store.";
		String riskWooCommerceAntiFraudScoreTooltip = null;
		if (order.getFraudScore() != null) {
			// The plugin score is clamped to 0..100 and scaled, so 37 gives 0.37 and 140 gives
			// 1.0.
			riskWooCommerceAntiFraudScore = Utils.round(Math.min(100, Math.max(0, order.getFraudScore())) / 100.0);
			riskWooCommerceAntiFraudScoreValue = "Score " + order.getFraudScore() + " | Attempts "
					+ (order.getFraudAttempts() == null ? 0 : order.getFraudAttempts());
			riskWooCommerceAntiFraudScoreTooltip = getFraudFailedRulesDisplay(order.getFraudFailedRules());
		}

		// Arguments have to follow the constructor's order: score and text for each check, with an
		// extra note for checks 2 and 9, then storeNotes.
		return new WooCommerceOrderRiskAssessment(null, order.getId(),
				(Double) avs.getKey(), (String) avs.getValue(),
				riskAddressesMatch, riskAddressesMatchValue, riskAddressesMatchAddOnReason,
				(Double) name.getKey(), (String) name.getValue(),
				riskIdVerification, riskIdVerificationValue,
				riskShippingMethod, riskShippingMethodValue,
				riskOrderCount, riskOrderCountValue,
				riskItemsInTransaction, riskItemsInTransactionValue,
				riskCustomerIpAddress, riskCustomerIpAddressValue,
				riskWooCommerceAntiFraudScore, riskWooCommerceAntiFraudScoreValue, riskWooCommerceAntiFraudScoreTooltip,
				storeNotes,
				null, null, null);
	}

	/**
	 * Reads either a three letter street/zip/ZIP+4 result such as "YYN" or "NYZ", or a one letter
	 * AVS code. Both street and zip matching is 0, one of them 0.5, neither or no result 1.
	 */
	private static KeyValuePair checkAVS(String avsCode) {
		KeyValuePair kvp = new KeyValuePair(1.0, "AVS result unknown.");
		// Null, blank or "UNK" keeps 1.0 with "AVS result unknown.".
		if (avsCode != null && avsCode.trim().length() > 0 && !avsCode.equals("UNK")) {
			String code = avsCode.trim().toUpperCase();
			Double risk = null;
			// The three letter form applies only when both of the first two letters are Y or N,
			// and the third letter is ignored, so "NYZ" is a zip-only match at 0.5. Any other
			// code, including other three letter ones, is read by its first letter alone.
			if (code.length() == 3 && (code.charAt(0) == 'Y' || code.charAt(0) == 'N') && (code.charAt(1) == 'Y' || code.charAt(1) == 'N')) {
				boolean street = code.charAt(0) == 'Y';
				boolean zip = code.charAt(1) == 'Y';
				risk = street && zip ? 0.0 : (street || zip ? 0.5 : 1.0);
			} else {
				switch (code.charAt(0)) {
					case 'Y':
					case 'X':
					case 'D':
					case 'F':
					case 'M':
						risk = 0.0;
						break;
					case 'A':
					case 'B':
					case 'Z':
					case 'W':
					case 'P':
						risk = 0.5;
						break;
					default:
						risk = 1.0;
				}
			}
			String value = "AVS " + code + " - ";
			// risk is a boxed Double; comparing it with 0.0 unboxes it, so the test compares
			// values.
			if (risk == 0.0) {
				value += "street and zip match.";
			} else if (risk == 0.5) {
				value += "partial match.";
			} else {
				value += "no match or not available.";
			}
			kvp = new KeyValuePair(risk, value);
		}
		return kvp;
	}

	/**
	 * Compares the name on the card with the billing name, ignoring case and punctuation: the same
	 * name is 0, the same last name 0.5, anything else 1.
	 */
	private static KeyValuePair checkName(String nameOnCard, Address billing) {
		KeyValuePair kvp = new KeyValuePair(1.0, "Name on card unknown.");
		if (nameOnCard != null && nameOnCard.trim().length() > 0) {
			String billingName = billing == null ? null : billing.getName();
			if (billingName == null || billingName.trim().length() == 0) {
				kvp = new KeyValuePair(1.0, "Card: " + nameOnCard + " | No billing name.");
			} else {
				String card = cleanName(nameOnCard);
				String bill = cleanName(billingName);
				// The last name is the word after the final space, and a one-word name is its own
				// last name. For example, "J. Smith" and "John Smith" clean to "j smith" and "john
				// smith", share "smith", and score 0.5.
				String cardLast = card.contains(" ") ? card.substring(card.lastIndexOf(' ') + 1) : card;
				String billLast = bill.contains(" ") ? bill.substring(bill.lastIndexOf(' ') + 1) : bill;
				double risk = 1.0;
				if (card.equals(bill)) {
					risk = 0.0;
				} else if (cardLast.length() > 0 && cardLast.equals(billLast)) {
					risk = 0.5;
				}
				kvp = new KeyValuePair(risk, "Card: " + nameOnCard + " | Billing: " + billingName);
			}
		}
		return kvp;
	}

	private static String cleanName(String name) {
		// Only a to z and spaces remain, so digits and accented letters are dropped and
		// "O'Brien-Lee" becomes "obrienlee".
		return name.toLowerCase().replaceAll("[^a-z ]", "").replaceAll("\\s+", " ").trim();
	}

	private static String getFraudFailedRulesDisplay(String failedRules) {
		String s = null;
		if (failedRules != null && failedRules.length() > 0) {
			s = "";
			// Lookups are split on "|". A lookup with no stored rule or display is shown as it is,
			// and every line ends in "<br>".
			for (String lookup : failedRules.split("\\|")) {
				if (lookup.equals(WooCommerceFraudFailedRule.PASSED_ALL)) {
					s += "Passed all rules<br>";
				} else {
					WooCommerceFraudFailedRule rule = getFraudFailedRule(lookup);
					s += (rule == null || rule.getDisplay() == null ? lookup : rule.getDisplay()) + "<br>";
				}
			}
		}
		return s;
	}

	private static void loadFraudFailedRules() {
		// Loaded once from the database; later rules reach this map only through
		// addFraudFailedRule.
		if (fraudFailedRules == null) {
			fraudFailedRules = new HashMap<String, WooCommerceFraudFailedRule>();
			LinkedHashMap<Integer, WooCommerceFraudFailedRule> rules = SmokeUtils.getDB().wooCommerceFraudFailedRulesGet();
			if (rules != null) {
				for (WooCommerceFraudFailedRule rule : rules.values()) {
					fraudFailedRules.put(rule.getLookup(), rule);
				}
			}
		}
	}

	/**
	 * The stored rule with this lookup, or null.
	 */
	public static WooCommerceFraudFailedRule getFraudFailedRule(String lookup) {
		loadFraudFailedRules();
		return fraudFailedRules.get(lookup);
	}

	/**
	 * Stores a rule first seen on an order. Its weight is the plugin's fail points as a fraction,
	 * e.g. "40" gives 0.4.
	 */
	public static WooCommerceFraudFailedRule addFraudFailedRule(WC_Fraud_Failed_Rules rule) {
		loadFraudFailedRules();
		Double weight = null;
		if (rule.getFail_points() != null) {
			try {
				weight = Utils.round(Double.parseDouble(rule.getFail_points()) / 100.0);
			} catch (NumberFormatException e) {
				LOGGER.error("Fail points not a number for rule " + rule.getId() + ": " + rule.getFail_points());
			}
		}
		// The rule is stored even when its fail points are missing or not a number; its weight is
		// then null. It is saved before it goes into the map, so the map holds the object that was
		// saved.
		WooCommerceFraudFailedRule ruleObj = new WooCommerceFraudFailedRule(null, rule.getId(), rule.getTitle(), weight);
		ruleObj.updateOrInsert(SmokeUtils.getDB());
		fraudFailedRules.put(ruleObj.getLookup(), ruleObj);
		return ruleObj;
	}
}
