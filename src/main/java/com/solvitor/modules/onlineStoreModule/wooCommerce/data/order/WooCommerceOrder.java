/*
 * Holds one online-store order as a row in the local database, with the store's own status, a
 * local store-workflow status, payment and card details, and fraud-risk results. getQueryBuilder,
 * getPreparedStatement and createFromResultSet must list the same 32 columns in the same order.
 * getMetaData and getV build a table view together, and getBackgroundColor and getToolTip share
 * reasonForColor to explain a row's color. createTransaction turns an order that is in sync with
 * the store into a local sale with its items and one payment. Several getters fetch missing data
 * from the store API or the database and save the order as a side effect.
 */
package com.solvitor.modules.onlineStoreModule.wooCommerce.data.order;

import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.OnlineStoreFraudDetectionAssistanceModule;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.common.OnlineStoreUtils;
import com.solvitor.modules.onlineStoreModule.common.WC_Constants;
import com.solvitor.modules.onlineStoreModule.wooCommerce.WooCommerceAPI;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptItem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptPackingList;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBRangeValue;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditOnline;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * The inherited id is the local primary key. wooCommerceId is a separate number, and it is the one
 * used for API lookups and the admin link.
 */
public class WooCommerceOrder extends HBObjectDB{
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Both indexes come from the class's hash code, so their numbers hold only within one JVM run.
	 * Compare against these constants and never store the raw values. MDI_BASIC_SIMPLE is
	 * MDI_BASIC plus one, so the two never collide.
	 */
	public final static int MDI_BASIC = WooCommerceOrder.class.hashCode();
	public static final int MDI_BASIC_SIMPLE = WooCommerceOrder.class.hashCode() + 1;
	
	private Integer eCommSiteId = null;
	private Long wooCommerceId = null;
	/**
	 * Used as an array index into WC_Constants.STATUS in getV, so it must be a valid index there.
	 * It is also compared with the ORDER_STATUS_WOO_* constants.
	 */
	private Integer statusWoo = null;
	private DateTime dateCreated = null;
	private DateTime dateModified = null;
	private Integer accountId = null;
	private String customerNotes = null;
	private String storeNotes = null;
	private String couponNotes = null;
	private Integer billingId= null;
	private Integer shippingId = null;
	private Integer shippingMethod = null;
	private Double totalTax = null;
	private Double total = null;
	private Integer paymentMethod = null;
	private String paymentTransactionId = null;
	private DateTime datePaid = null;
	private DateTime dateCompleted = null;
	
	/**
	 * Starts at 0 for orders made with the three-argument constructor. getV looks it up in the
	 * store-status map and shows UNKNOWN when there is no entry.
	 */
	private Integer statusStore = 0;
	
	/**
	 * The local sale built by createTransaction. It stays null until then and is reset to null
	 * when that method deletes an older sale.
	 */
	private Integer transactionId = null;
	private String authCode = null;
	private String avsCode = null;
	private String nameOnCard = null;
	private boolean billingShippingMatch = false;
	/**
	 * When set, createTransaction records a card payment under this key and registers the new sale
	 * id with the processor. paymentTransactionId is used only when this is null.
	 */
	private String transactionKey = null;
	private String batchKey = null;
	private String customerIpAddress = null;
	/**
	 * Cached total risk. A null value makes getRiskLevel run a full assessment and save the order.
	 */
	private Double riskLevel = null;
	private String lastFour = null;
	
	/**
	 * These three values are only stored and loaded here, through the column list and the
	 * result-set reader.
	 */
	private Integer fraudAttempts = null;
	private Integer fraudScore = null;
	private String fraudFailedRules = null;
	
	
	/**
	 * Builds a new, unsaved order: the id passed up is null, statusStore stays 0,
	 * billingShippingMatch stays false, and every other field stays null.
	 */
	public WooCommerceOrder(Integer eCommSiteId, Long wooCommerceId, Integer statusWoo){
		super(null);
		this.eCommSiteId = eCommSiteId;
		this.wooCommerceId = wooCommerceId;
		this.statusWoo = statusWoo;
	}
	
	/**
	 * Called by createFromResultSet. storeStatus is the fifth argument, right after statusWoo,
	 * while in the column list it comes after dateCompleted, so keep the two orders apart when
	 * adding fields.
	 */
	public WooCommerceOrder(Integer id,	Integer eCommSiteId, Long wooCommerceId, Integer statusWoo, Integer storeStatus, DateTime dateCreated, DateTime dateModified, Integer accountId, 
			String customerNotes, String storeNotes, String couponNotes, Integer billingId, Integer shippingId, Integer shippingMethod, 
			Double totalTax, Double total, Integer paymentMethod, String paymentTransactionId, DateTime datePaid, DateTime dateCompleted,
			Integer transactionId, String authCode, String lastFour, String avsCode, boolean billingShippingMatch, String transactionKey, String batchKey, String nameOnCard, String customerIpAddress,
			Double riskLevel, Integer fraudAttempts, Integer fraudScore, String fraudFailedRules){
		super(id);
		
		this.eCommSiteId = eCommSiteId;
		this.wooCommerceId = wooCommerceId;
		this.statusWoo = statusWoo;
		this.dateCreated = dateCreated;
		this.dateModified = dateModified;
		this.accountId = accountId;
		this.customerNotes = customerNotes;
		this.storeNotes = storeNotes;
		this.couponNotes = couponNotes;
		this.billingId = billingId;
		this.shippingId = shippingId;
		this.shippingMethod = shippingMethod;
		this.totalTax = totalTax;
		this.total = total;
		this.paymentMethod = paymentMethod;
		this.paymentTransactionId = paymentTransactionId;
		this.datePaid = datePaid;
		this.dateCompleted = dateCompleted;
		
		this.statusStore = storeStatus;
		
		this.transactionId = transactionId;
		this.authCode = authCode;
		this.lastFour = lastFour;
		this.avsCode = avsCode;
		this.billingShippingMatch = billingShippingMatch;
		this.transactionKey = transactionKey;
		this.batchKey = batchKey;
		this.nameOnCard = nameOnCard;
		this.customerIpAddress = customerIpAddress;
		this.riskLevel = riskLevel;
		this.fraudAttempts = fraudAttempts;
		this.fraudScore = fraudScore;
		this.fraudFailedRules = fraudFailedRules;
	}

	
	HashMap<String, String> fraudFailedRulesMap = new HashMap<>();

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
		
		// The statement comes from the base class, built from getQueryBuilder. Its placeholders
		// follow that column list, so the bind order below must match it.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		// JDBC parameter indexes start at 1.
		int i = 1;
		
		// 2 = delete, which only needs the id
		if(updateOrInsert != 2) {
			// These 32 binds follow addColumn one for one: eCommSiteId is 1, storeStatus is 19 and
			// fraudFailedRules is 32. Adding a field means adding it in the same place in
			// getQueryBuilder, createFromResultSet and the full constructor.
			Utils.psSetParam(ps, i++, eCommSiteId);
			Utils.psSetParam(ps, i++, wooCommerceId);
			Utils.psSetParam(ps, i++, statusWoo);
			// DateTime values are bound as timestamps, matching resultSetGetDateTimeFromTimestamp
			// when read back.
			Utils.psSetParamAsTimestamp(ps, i++, dateCreated);
			Utils.psSetParamAsTimestamp(ps, i++, dateModified);
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParam(ps, i++, customerNotes);
			Utils.psSetParam(ps, i++, storeNotes);
			Utils.psSetParam(ps, i++, couponNotes);
			Utils.psSetParam(ps, i++, billingId);
			Utils.psSetParam(ps, i++, shippingId);
			Utils.psSetParam(ps, i++, shippingMethod);
			Utils.psSetParam(ps, i++, totalTax);
			Utils.psSetParam(ps, i++, total);
			Utils.psSetParam(ps, i++, paymentMethod);
			Utils.psSetParam(ps, i++, paymentTransactionId);
			Utils.psSetParamAsTimestamp(ps, i++, datePaid);
			Utils.psSetParamAsTimestamp(ps, i++, dateCompleted);
			Utils.psSetParam(ps, i++, statusStore);
			Utils.psSetParam(ps, i++, transactionId);
			Utils.psSetParam(ps, i++, authCode);
			Utils.psSetParam(ps, i++, lastFour);
			Utils.psSetParam(ps, i++, avsCode);
			// The primitive flag is boxed so that the generic setter receives an object.
			Utils.psSetParam(ps, i++, Boolean.valueOf(billingShippingMatch));
			Utils.psSetParam(ps, i++, transactionKey);
			Utils.psSetParam(ps, i++, batchKey);
			Utils.psSetParam(ps, i++, nameOnCard);
			Utils.psSetParam(ps, i++, customerIpAddress);
			Utils.psSetParam(ps, i++, riskLevel);
			Utils.psSetParam(ps, i++, fraudAttempts);
			Utils.psSetParam(ps, i++, fraudScore);
			Utils.psSetParam(ps, i++, fraudFailedRules);
		}
		
		
		
		// After an insert or update has bound all 32 columns, i is 33, so the id takes the next
		// parameter. For a delete nothing was bound, so it takes parameter 1.
		setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder(){
		// The column "status" holds statusWoo and "storeStatus" holds statusStore. The field and
		// column names differ, so match them by position.
		QueryBuilderNew qb = new QueryBuilderNew("woocommerceorder");
		qb.addColumn("eCommSiteId");
		qb.addColumn("wooCommerceId");
		qb.addColumn("status");
		qb.addColumn("dateCreated");
		qb.addColumn("dateModified");
		qb.addColumn("accountId");
		qb.addColumn("customerNotes");
		qb.addColumn("storeNotes");
		qb.addColumn("couponNotes");
		qb.addColumn("billingId");
		qb.addColumn("shippingId");
		qb.addColumn("shippingMethod");
		qb.addColumn("totalTax");
		qb.addColumn("total");
		qb.addColumn("paymentMethod");
		qb.addColumn("paymentTransactionId");
		qb.addColumn("datePaid");
		qb.addColumn("dateCompleted");
		qb.addColumn("storeStatus");
		qb.addColumn("transactionId");
		qb.addColumn("authCode");
		qb.addColumn("lastFour");
		qb.addColumn("avsCode");
		qb.addColumn("billingShippingMatch");
		qb.addColumn("transactionKey");
		qb.addColumn("batchKey");
		qb.addColumn("nameOnCard");
		qb.addColumn("customerIpAddress");
		qb.addColumn("riskLevel");
		qb.addColumn("fraudAttempts");
		qb.addColumn("fraudScore");
		qb.addColumn("fraudFailedRules");
		
		// The id is the key that updates and deletes filter on.
		qb.addWhereColumn("id");
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex){
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		
		// Looks up the site on every call to get its short name. An unknown eCommSiteId fails
		// here.
		v.addElement(ECommSiteFactory.getECommSiteById(eCommSiteId).getNameShort());
		
		v.addElement(wooCommerceId);
		v.addElement(transactionId);
		// statusWoo is used directly as an array index. For example, a status of 2 shows the
		// upper-cased text at STATUS[2].
		v.addElement(WC_Constants.STATUS[statusWoo].toUpperCase());
		
		// The store-status map is read from the database for every row built.
		LinkedHashMap<Integer, WooCommerceStoreStatus> storeStatuses = SmokeUtils.getDB().wooCommerceStoreStatusGet();
		WooCommerceStoreStatus storeStatus = storeStatuses.get(statusStore);
		String statusToDisplay = "UNKNOWN";
		if (storeStatus != null) {
			statusToDisplay = storeStatus.toString();
		}
		v.addElement(statusToDisplay);
		
		v.addElement(dateCreated);
		
		// Only the full view adds these ten values, in the order of columns tc4 through tc17 in
		// getMetaData.
		if(metaDataIndex == MDI_BASIC){
			HBAccount hba = getAccount();
			// Three nulls hold the phone and name positions when no account is found, so the later
			// values stay under the right columns.
			if(hba != null){
				v.addElement(hba.getPhoneNumber());
				v.addElement(hba.getFirstName());
				v.addElement(hba.getLastName());
			}else{
				v.addElement(null);
				v.addElement(null);
				v.addElement(null);
			}
			
			// A null shipping method shows UNKNOWN instead of looking up the method.
			if(shippingMethod != null){
				WooCommerceShippingMethod wcsh = OnlineStoreUtils.getShippingMethod(shippingMethod);
				v.addElement(wcsh.getDisplayText());
			}else{
				v.addElement("UNKNOWN");
			}
			
			v.addElement(total);
			v.addElement(datePaid);
			v.addElement(dateCompleted);
			v.addElement(customerNotes);
			v.addElement(storeNotes);
			
			// Computes the risk with the system user, which may assess and save the order the
			// first time it is shown. The value is wrapped with the module's medium and high
			// thresholds for range display.
			v.addElement(new HBRangeValue(getRiskLevel((HBUser)SystemAccess.getSolvitorBAEUser(),null), OnlineStoreFraudDetectionAssistanceModule.getRiskMedium(),OnlineStoreFraudDetectionAssistanceModule.getRiskHigh()));
		
		}
			
		return v;
	}
	
	/**
	 * Runs a full assessment only when no risk is cached. After that it returns the stored value
	 * without asking the fraud module again.
	 */
	private Double getRiskLevel(HBUser user, String storeNotes) {
		if(riskLevel == null) {
			riskLevel = this.getRiskAssessment(user, storeNotes).getTotalRisk();
			// Saving here means later loads read the stored riskLevel and skip the assessment.
			this.updateOrInsert(SmokeUtils.getDB());
		}
		return riskLevel;
	}

	public Integer getFraudAttempts() {
		return fraudAttempts;
	}

	public void setFraudAttempts(Integer fraudAttempts) {
		this.fraudAttempts = fraudAttempts;
	}

	public Integer getFraudScore() {
		return fraudScore;
	}

	public void setFraudScore(Integer fraudScore) {
		this.fraudScore = fraudScore;
	}

	public String getFraudFailedRules() {
		return fraudFailedRules;
	}

	public void setFraudFailedRules(String fraudFailedRules) {
		this.fraudFailedRules = fraudFailedRules;
	}
	@Override
	public boolean makeBackgroundGray(){
		return false;
	}

	/**
	 * Written by getBackgroundColor and read by getToolTip, so the tooltip explains the color from
	 * the most recent color check.
	 */
	String reasonForColor = null;
	
	@Override
	public Color getBackgroundColor(){
		
		// Cleared first so that a row whose rules no longer match does not keep an old reason.
		reasonForColor = null;
		
		// The rules are tried in order and the first match wins. For example, an order with no
		// local sale and a store status of processing is magenta, even if it also lacks a payment
		// method.
		if(transactionId == null && (getStatusWoo().equals(WC_Constants.ORDER_STATUS_WOO_PROCESSING) || getStatusWoo().equals(WC_Constants.ORDER_STATUS_WOO_COMPLETED))){
			reasonForColor = "Missing transaction in " + SMoKEMetaData.getSystemName() + " and Online Store Status is marked as 'Processing' or 'Completed'.";
			return Color.MAGENTA;
		}else if ((transactionId != null) && !(getStatusWoo().equals(WC_Constants.ORDER_STATUS_WOO_PROCESSING)) && !(getStatusWoo().equals(WC_Constants.ORDER_STATUS_WOO_COMPLETED))) {
			reasonForColor = "Has a transaction in " + SMoKEMetaData.getSystemName() + " and Online Store Status is NOT marked as 'Processing' or 'Completed'.";
			return Color.MAGENTA;
		}else if(total != null && total > 0.0 && paymentMethod == null && statusIsCanceledRefundedFailedOrTrash() == false){
			reasonForColor = "Missing payment method in " + SMoKEMetaData.getSystemName() + " and has a total of " + Constants.CURRENCY.format(total) + ".";
			return Constants.RED;
		}else if(statusWoo == WC_Constants.ORDER_STATUS_WOO_PROCESSING && statusStore == WC_Constants.ORDER_STATUS_STORE_RECEIVED){
			reasonForColor = "Online Store Status is marked as 'Processing' and Store Status is marked as 'Received'" +
						"<br><br>New Order that hasn't received an updated Store Status.";
				
			return Constants.RED;
		}else if(statusWoo == WC_Constants.ORDER_STATUS_WOO_ON_HOLD || statusStore == WC_Constants.ORDER_STATUS_STORE_READY_FOR_SHIPPING || 
				statusStore == WC_Constants.ORDER_STATUS_STORE_READY_FOR_DELIVERY || statusStore == WC_Constants.ORDER_STATUS_STORE_COMMUNICATING_WITH_CUSTOMER || statusStore == WC_Constants.ORDER_STATUS_STORE_PACKING){
			
			reasonForColor = "Online Store Status is marked as 'On Hold' or Store Status is marked as 'Ready for Shipping', 'Ready for Delivery', 'Communicating with Customer', or 'Packing'.";
			
			return Constants.YELLOW;
		} else if(statusStore == WC_Constants.ORDER_STATUS_STORE_READY_FOR_PICKUP){
			return Constants.GREEN;
		}
		// When no rule matches, null is returned and reasonForColor stays null.
		return null;
	}
	
	/**
	 * Used only to keep these end states out of the missing-payment rule.
	 */
	private boolean statusIsCanceledRefundedFailedOrTrash(){
		return statusWoo == WC_Constants.ORDER_STATUS_WOO_CANCELLED ||
									statusWoo == WC_Constants.ORDER_STATUS_WOO_REFUNDED ||
									statusWoo == WC_Constants.ORDER_STATUS_WOO_FAILED ||
									statusWoo == WC_Constants.ORDER_STATUS_WOO_TRASH;
	}
	
	/**
	 * Filled by getAccount or setAccount. setAccount lets a caller supply the account without a
	 * database read.
	 */
	private HBAccount account = null;
	public HBAccount getAccount(){
		// While the account stays null, for example because no account has this id, each call
		// queries the database again and logs an error.
		if(account == null){
			account = SmokeUtils.getDB().accountGetById(accountId);
			if(account == null){
				LOGGER.error("CAN'T FIND ACCOUNT WITH ID OF " + accountId);
			}
		}
		return account;
	}
	
	@Override
	public String toString(){
		// Gives the local id, not the WooCommerce id.
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	/**
	 * Columns are added in the same order getV adds values for the same metadataIndex. The first
	 * seven are common to both views.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		HBTableColumn tc0 = new HBTableColumn("<html><center>Northwind<br>Id</html>", WooCommerceOrder.class, null, 0, 50);
		HBTableColumn tc0a = new HBTableColumn("<html><center>eComm<br>Site</html>", String.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>WooCommerce<br>Id</html>", Long.class, null, 0, 50);
		HBTableColumn tc1a = new HBTableColumn("<html><center>Transaction<br>Id</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Online Store<br>Status</html>", String.class, null, 0, 50);
		HBTableColumn tc2a = new HBTableColumn("<html><center>Store<br>Status</html>", String.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Order<br>Date</html>", DateTime.class, 70, 0, 130);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Account<br>Phone Number</html>", Long.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>First<br>Name</html>", String.class, null, 2, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>Last<br>Name</html>", String.class, null, 2, 50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>Shipping<br>Method</html>", String.class, null, 0, 50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>Total</html>", Double.class, 0, 4, 50);
		HBTableColumn tc13 = new HBTableColumn("<html><center>Date<br>Paid</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc14 = new HBTableColumn("<html><center>Date<br>Completed</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc15 = new HBTableColumn("<html><center>Customer<br>Notes</html>", String.class, null, 2, 50);
		HBTableColumn tc16 = new HBTableColumn("<html><center>Store<br>Notes</html>", String.class, null, 2, 50);
		HBTableColumn tc17 = new HBTableColumn("<html><center>Risk<br>Assessment</html>", HBRangeValue.class, 2, 0, 50);
		
		// The first column holds the order object itself, matching the this that getV adds first,
		// and is hidden from view.
		tc0.setHidden();
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		// Single selection is the default. Only the full view switches to multiple selection and a
		// sortable layout.
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.addColumn(tc0);
		data.addColumn(tc0a);
		data.addColumn(tc1);
		data.addColumn(tc1a);
		data.addColumn(tc2);
		data.addColumn(tc2a);
		data.addColumn(tc3);
		
		if(metaDataIndex == MDI_BASIC){
			data.addColumn(tc4);
			data.addColumn(tc5);
			data.addColumn(tc6);
			data.addColumn(tc8);
			data.addColumn(tc10);
			data.addColumn(tc13);
			data.addColumn(tc14);
			data.addColumn(tc15);
			data.addColumn(tc16);
			data.addColumn(tc17);
			data.setSetAutoCreateRowSorter(true);
			data.setSelectionModeMultiple();
		}
		
		return data;
	}
	
	public static WooCommerceOrder createFromResultSet(ResultSet rs) throws SQLException{
		// rs.getInt gives 0 for a SQL NULL, while the Utils readers below give null for the
		// nullable fields.
		int id = rs.getInt("id");
		
		Integer eCommSiteId = Utils.resultSetGetInteger(rs, "eCommSiteId");
		Long wooCommerceId = Utils.resultSetGetLong(rs, "wooCommerceId");
		Integer status = Utils.resultSetGetInteger(rs, "status");
		Integer storeStatus = Utils.resultSetGetInteger(rs, "storeStatus");
		DateTime dateCreated = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCreated");
		DateTime dateModified = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateModified");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		String customerNotes = Utils.resultSetGetString(rs, "customerNotes");
		String storeNotes = Utils.resultSetGetString(rs, "storeNotes");
		String couponNotes = Utils.resultSetGetString(rs, "couponNotes");
		Integer billingId = Utils.resultSetGetInteger(rs, "billingId");
		Integer shippingId = Utils.resultSetGetInteger(rs, "shippingId");
		Integer shippingMethod = Utils.resultSetGetInteger(rs, "shippingMethod");
		Double totalTax = Utils.resultSetGetDouble(rs, "totalTax");
		Double total = Utils.resultSetGetDouble(rs, "total");
		Integer paymentMethod = Utils.resultSetGetInteger(rs, "paymentMethod");
		String paymentTransactionId = Utils.resultSetGetString(rs, "paymentTransactionId");
		DateTime datePaid = Utils.resultSetGetDateTimeFromTimestamp(rs, "datePaid");
		DateTime dateCompleted = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCompleted");
		
		Integer transactionId = Utils.resultSetGetInteger(rs, "transactionId");
		String authCode = Utils.resultSetGetString(rs, "authCode");
		String lastFour = Utils.resultSetGetString(rs, "lastFour");
		String avsCode = Utils.resultSetGetString(rs, "avsCode");
		// A NULL in this column reads as false, matching the primitive field's default.
		boolean billingShippingMatch = Utils.resultSetGetBooleanFalseIfNull(rs, "billingShippingMatch");
		String transactionKey = Utils.resultSetGetString(rs, "transactionKey");
		String batchKey = Utils.resultSetGetString(rs, "batchKey");
		String nameOnCard = Utils.resultSetGetString(rs, "nameOnCard");
		String customerIpAddress = Utils.resultSetGetString(rs, "customerIpAddress");
		Double riskLevel = Utils.resultSetGetDouble(rs, "riskLevel");
		Integer fraudAttempts = Utils.resultSetGetInteger(rs, "fraudAttempts");
		Integer fraudScore = Utils.resultSetGetInteger(rs, "fraudScore");
		String fraudFailedRules = Utils.resultSetGetString(rs, "fraudFailedRules");
		
		// The storeStatus read above is passed fifth, right after status, to fit the full
		// constructor.
		return new WooCommerceOrder(id,	eCommSiteId, wooCommerceId, status, storeStatus, dateCreated, dateModified, accountId, customerNotes, storeNotes, couponNotes, 
				billingId, shippingId, shippingMethod, totalTax, total, paymentMethod, paymentTransactionId, datePaid,
				dateCompleted, transactionId, authCode, lastFour, avsCode, billingShippingMatch, transactionKey, batchKey, nameOnCard, customerIpAddress, riskLevel, fraudAttempts, fraudScore, fraudFailedRules);
	}

	public Long getWooCommerceId() {
		return wooCommerceId;
	}

	public void setWooCommerceId(Long wooCommerceId) {
		this.wooCommerceId = wooCommerceId;
	}

	public Integer getStatusWoo() {
		return statusWoo;
	}

	public void setStatusWoo(Integer statusWoo) {
		this.statusWoo = statusWoo;
	}

	public String getStoreNotes() {
		return storeNotes;
	}
	
	/**
	 * Does nothing for null or empty notes. Otherwise each entry is "[time] user", a CRLF, and the
	 * text, with entries separated by a blank line. Example: with no prior notes, adding "Called"
	 * gives "[time] Bob\r\nCalled". user must not be null.
	 */
	public void appendNote(HBUser user, String notes){
		if(notes != null && notes.length() > 0){
			if(storeNotes == null){
				storeNotes = "";
			}else{
				storeNotes += "\r\n\r\n";
			}
			// The time is the current system time, formatted for people to read.
			storeNotes += "[" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(System.currentTimeMillis()) + "] " + user.toString() + "\r\n" + notes;
		}
	}
	
	/**
	 * Puts the incoming text before the notes already held instead of after them. Example:
	 * existing "B" and incoming "A" give "A\r\n\r\nB". Null or empty input leaves the notes
	 * unchanged.
	 */
	public void setStoreNotes_ONLY_USE_IN_THE_IMPORT_OF_A_ORDER_ALREADY_IMPORTED_ONCE(String notes) {
		if (notes != null && notes.length() > 0) {
			if (storeNotes == null) {
				storeNotes = notes;
			} else {
				storeNotes = notes + "\r\n\r\n" + storeNotes;
			}
		}
	}

	public Integer getStatusStore() {
		return statusStore;
	}

	public void setStatusStore(Integer statusStore) {
		this.statusStore = statusStore;
	}

	public void setAccount(HBAccount account) {
		this.account = account;
	}

	public DateTime getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(DateTime dateCreated) {
		this.dateCreated = dateCreated;
	}

	public DateTime getDateModified() {
		return dateModified;
	}

	public void setDateModified(DateTime dateModified) {
		this.dateModified = dateModified;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public String getCustomerNotes() {
		return customerNotes;
	}

	public void setCustomerNotes(String customerNotes) {
		this.customerNotes = customerNotes;
	}

	public Integer getBillingId() {
		return billingId;
	}

	public void setBillingId(Integer billingId) {
		this.billingId = billingId;
	}

	public Integer getShippingId() {
		return shippingId;
	}

	public void setShippingId(Integer shippingId) {
		this.shippingId = shippingId;
	}

	public Integer getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(Integer shippingMethod) {
		this.shippingMethod = shippingMethod;
	}

	public Double getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(Double totalTax) {
		this.totalTax = totalTax;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public Integer getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Integer paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentTransactionId() {
		return paymentTransactionId;
	}

	public void setPaymentTransactionId(String paymentTransactionId) {
		this.paymentTransactionId = paymentTransactionId;
	}

	public DateTime getDatePaid() {
		return datePaid;
	}

	public void setDatePaid(DateTime datePaid) {
		this.datePaid = datePaid;
	}

	public DateTime getDateCompleted() {
		return dateCompleted;
	}

	public void setDateCompleted(DateTime dateCompleted) {
		this.dateCompleted = dateCompleted;
	}

	/**
	 * Joins coupon notes with a blank line. Example: from null, adding "X" gives "X", and then
	 * adding "Y" gives "X\r\n\r\nY".
	 */
	public void addCoupon(String couponNote) {
		if(couponNotes == null){
			couponNotes = "";
		}
		if(couponNotes.length() > 0){
			couponNotes += "\r\n\r\n";
		}
		couponNotes += couponNote;
	}

	public String getCouponNotes() {
		return couponNotes;
	}

	public void setCouponNotes(String couponNotes) {
		this.couponNotes = couponNotes;
	}

	/**
	 * Builds the address of this order's edit page in the store admin from the site's website
	 * address and the WooCommerce id, not the local id.
	 */
	public String getLink() {
		return ECommSiteFactory.getECommSiteById(eCommSiteId).getWebsiteAddress(true) + "/wp-admin/post.php?post=" + wooCommerceId + "&action=edit";
	}
	
	/**
	 * Once cleared, the flag cannot be set back in this class, so getTransactionId returns null
	 * for the rest of the object's life.
	 */
	private boolean allowTransactionToBeOpenedViaRightClick = true;
	public void dontAllowTransactionToBeOpenedViaRightClick() {
		allowTransactionToBeOpenedViaRightClick = false;
	}
	
	@Override
	public Integer getTransactionId() {
		if(allowTransactionToBeOpenedViaRightClick) {
			return transactionId;
		}else {
			return null;
		}
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public String getAuthCode() {
		return authCode;
	}
	
	/**
	 * Gives the same value as getTransactionKey.
	 */
	public String getTranKey(){
		return transactionKey;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAvsCode() {
		// May call the store API and the card processor, and save the order, before it returns.
		checkFields();
		return avsCode;
	}

	public void setAvsCode(String avsCode) {
		this.avsCode = avsCode;
	}

	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}
	
	public String getNameOnCard(){
		checkFields();
		return nameOnCard;
	}

	public boolean isBillingShippingMatch() {
		return billingShippingMatch;
	}

	public void setBillingShippingMatch(boolean billingShippingMatch) {
		this.billingShippingMatch = billingShippingMatch;
	}

	public String getTransactionKey() {
		return transactionKey;
	}

	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}

	public String getCustomerIpAddress() {
		
		checkFields();
		return customerIpAddress;
	}

	// Fills in missing card/AVS details and the customer IP from the online store and card processor
	private void checkFields() {
		
		// Runs only while at least one of the three fields is missing. Each call tries again if
		// the store or processor still lacks the data.
		if(customerIpAddress == null || avsCode == null || nameOnCard == null){
			
			ECommSite eCommSite = ECommSiteFactory.getECommSiteById(eCommSiteId);
			WooCommerceAPI api = new WooCommerceAPI(eCommSite, false, false, false);
			WC_Order wcOrder = api.ordersGetById(getWooCommerceId());
			
			if(wcOrder != null){
				boolean updated = false;
				
				if(avsCode == null || nameOnCard == null){					
					try{
						// The store's transaction id is read as the processor reference number. If
						// it is null or not numeric, parseLong throws and the card lookup is
						// skipped, with no error shown.
						Long refNum = Long.parseLong(wcOrder.getTransaction_id());
						
						CCPCreditCardTransactionObject ccto = Processor.getTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT, refNum);
						if(ccto != null){
							// Both fields are overwritten from the processor record, even a field
							// that was already set.
							avsCode = ccto.getAvsCode();
							nameOnCard = ccto.getNameOnCard();
							updated = true;
						}
					}catch(NumberFormatException e){}
				}
				
				// Takes the store's value as it is and marks the order for saving.
				if(customerIpAddress == null){
					customerIpAddress = wcOrder.getCustomer_ip_address();
					updated = true;
				}
				
				// Saves only when a value was filled in, so a second call with everything set
				// costs no request.
				if(updated){
					updateOrInsert(SmokeUtils.getDB());
				}
				
			}
		}
	}

	public void setCustomerIpAddress(String customerIpAddress) {
		this.customerIpAddress = customerIpAddress;
	}
	
	public void print(HBUser user){
		// The items come from the locally stored order lines keyed by the local id, not from a new
		// fetch from the store.
		LinkedList<TransactionItem> items = SmokeUtils.getDB().onlineStoreItemsGet(getId());
		WooCommerceShippingMethod shippingMethod = OnlineStoreUtils.getShippingMethod(getShippingMethod());
		Address shippingAddress = null;
		shippingAddress = SmokeUtils.getDB().addressGetById(getShippingId());
		
		LinkedList<ReceiptItem> receiptItems = new LinkedList<ReceiptItem>();
		for(TransactionItem item : items){
			receiptItems.add(new ReceiptItem(item));
		}
		
		ReceiptPackingList r = new ReceiptPackingList(getDateCreated(), SmokeUtils.getDB().getAccountWithDetails(accountId), getWooCommerceId(), shippingMethod.getType(), shippingMethod.getDisplayText(), shippingAddress, receiptItems, customerNotes, user);
		
		// A missing printer is handled through the exception's own handle(false) and is not passed
		// on to the caller.
		try {
			ReceiptPrinter.printX(r);
		} catch (ExceptionPrinterMissing e) {
			e.handle(false);
		}
		
	}
	
	public void createTransaction() throws ExceptionSaveProblem{
		
		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		ECommSite eCommSite = ECommSiteFactory.getECommSiteById(eCommSiteId);
		WooCommerceAPI woo = new WooCommerceAPI(eCommSite, false, false);
		// Fetches the live order so that its modified date can be checked before any local records
		// are written.
		WC_Order orderWoo = woo.ordersGetById(getWooCommerceId());
		
		if(orderWoo == null) {
			throw new ExceptionSaveProblem("Could not locate order on WooCommerce. Order Id #" + getWooCommerceId());
		}
		
		DateTime dateModifiedOnWoo = new DateTime(orderWoo.getDate_modified().getTime());
		
		// Builds the sale only when the stored modified date equals the store's, which means the
		// local copy is in sync. Otherwise it throws the message below and writes nothing.
		if(getDateModified() != null && getDateModified().equals(dateModifiedOnWoo)){
			// An earlier sale is deleted first, so running this twice replaces the sale instead of
			// adding a second one.
			if(transactionId != null){
				db.deleteTransaction(transactionId, 0);
				transactionId = null;
			}
			
			LinkedList<TransactionItem> items = SmokeUtils.getDB().onlineStoreItemsGet(getId());
			
			Integer taxExemptId = null;
			
			// A tax of exactly 0 creates a tax-exempt record tied to the account and shipping
			// address, and that record's id goes on the sale. A null tax skips this step.
			if(getTotalTax() != null && getTotalTax() == 0.0) {
				TaxExemptTransactionDetails tetd = new TaxExemptTransactionDetails(null, 0, accountId, getShippingId(), null, null, null, null);
				tetd.updateOrInsert(db);
				taxExemptId = tetd.getId();
			}
			
			Integer status = 0;
			// The same value is later used as the user id on the payment.
			Integer employeeId = -2;
			double tip = 0.0;
			double totalWithTip = getTotal();
			String notes = null;
			Integer storeId = SmokeUtils.getStoreId();
			Integer stationId = SmokeUtils.getStation().getId();
			
			// Example: line discounts of 2.50 and 1.25 add up to 3.75, which is then rounded.
			double discount = 0.0;
			for(TransactionItem item: items){
				discount += item.getDiscountDollars();
			}
			discount = Utils.round(discount);
			
			double tax = getTotalTax();
			double roundUpAmount = 0.0;
			double cost = 0.0;
			double profit = 0.0;
			double subtotal = 0.0;
			// Cost, profit and subtotal start at 0 because they are added up only while items are
			// copied below. The sale is saved first to get its id.
			Transaction trans = new Transaction(null, getDateCreated(), getDateCreated(), status, discount, cost, profit, subtotal, tax, roundUpAmount, 
					total, getAccountId(), employeeId, tip, totalWithTip, taxExemptId, notes, null, null, storeId, stationId, true, true);
			trans.updateOrInsert(db);
			
			setTransactionId(trans.getId());
			
			// Each item is re-parented to the new sale and its id cleared, so the insert creates a
			// new line instead of changing the order's own line.
			for(TransactionItem item: items){
				item.setParentId(trans.getId(), trans.getTimestamp());
				item.setId(null);
				
				db.transactionLineItemInsert(0, item, item.getSerializedItem());
				SmokeUtils.onlineStoreItemSync(null, item.getItemId(), 3,"Order #" + getWooCommerceId());
				
				cost += item.getCost();
				profit += item.getProfit();
				subtotal += item.getTotal();
			}
			
			
			// The second save stores the totals. Example: items with costs of 4 and 6 give a cost
			// of 10.
			trans.setCostProfitTotal(cost, profit, subtotal);
			trans.updateOrInsert(db);
			
			double amount = getTotal();
			
			String entryMode = "ONLINE STORE";
			// Only one payment is recorded, for the full order total. The transactionKey path
			// comes first, then paymentTransactionId, and otherwise a cash payment. Example: with
			// neither key set, a 40.00 order gets a 40.00 cash payment.
			if(transactionKey != null){
				
				Integer id = null;
				Integer transactionId = trans.getId();
				int userId = employeeId;
				double tipAmount = 0.0;
				Integer tipInputtedByUserId = null;
				String tranKey = transactionKey;
				Long refNum = null;
				boolean isSignatureRequired = false;
				Integer creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
				
				PaymentCreditOnline payment = new PaymentCreditOnline(id, transactionId, userId, amount, tipAmount, tipInputtedByUserId, lastFour, tranKey, batchKey, refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId);
				payment.updateOrInsert(db);
				
				LOGGER.trace("Inserting credit payment -> Paya Tran Id = " + payment.getTranKey() + " | Last Four = " + payment.getCreditCardLastFour() + " | Tranaction Payment Id = " + payment.getId());
				
				// After the payment row is saved, the same payment object is passed to
				// insertPaymentCreditDebit.
				db.insertPaymentCreditDebit(payment);
				
				LOGGER.trace("Setting transaction ID to Paya backend - Paya Trans Id  = " + payment.getTranKey() + " | Last Four = " + payment.getCreditCardLastFour() + " | Transction ID = " + trans.getId());
				
				// A processor error is shown to the user and not rethrown, so the sale and payment
				// already written stay in place.
				try {
					Processor.setTransactionId(payment.getCreditCardAccountId(), payment.getTranKey(), trans.getId());
				} catch (ExceptionSmokeBasic e) {
					Utils.showMessageError(e);
				}
	
			}else if(paymentTransactionId != null){
				
				Integer id = null;
				Integer transactionId = trans.getId();
				int userId = employeeId;
				double tipAmount = 0.0;
				Integer tipInputtedByUserId = null;
				String tranKey = paymentTransactionId;
				Long refNum = null;
				boolean isSignatureRequired = false;
				Integer creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
				
				PaymentCreditOnline payment = new PaymentCreditOnline(id, transactionId, userId, amount, tipAmount, tipInputtedByUserId, lastFour, tranKey, batchKey, refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId);
				payment.updateOrInsert(db);
				
				LOGGER.trace("Inserting credit payment -> USAePay Tran Key = " + payment.getTranKey() + " | USAePay Ref Num = " + payment.getRefNum() + " | Last Four = " + payment.getCreditCardLastFour() + " | Tranaction Payment Id = " + payment.getId());
				
				db.insertPaymentCreditDebit(payment);
			}else{
				PaymentCash payment = new PaymentCash(null, trans.getId(), employeeId, amount);
				payment.updateOrInsert(db);
				LOGGER.trace("Inserting cash payment -> " + amount + " | Tranaction Payment Id = " + payment.getId());
			}
			
			
			
			// Saves the order so that the new transactionId is stored.
			updateOrInsert(db);
			
		}else{
			throw new ExceptionSaveProblem("The order was adjusted on the website and not in sync with your system.<br><br>Must sync prior to marking as complete.");
		}
	}

	public void setLastFour(String lastFour) {
		this.lastFour = lastFour;
	}
	
	@Override
	public boolean delete(DatabaseAccessConnector db) {
		
		// The sale is deleted only through a local database connection, and only while
		// getTransactionId returns an id.
		if(getTransactionId() != null &&  db instanceof DatabaseAccessLocal) {
			((DatabaseAccessLocal)db).deleteTransaction(getTransactionId(), 0);
		}
		
		// Removes this order's line items by parent id from the table at index 4 of the item-table
		// list.
		String query = "delete from " + QueryConstants.TRANSACTION_ITEM_TABLES[4];
		query += " where pId = " + getId();
		
		
		db.executeUpdateOrDelete(query);
		
		// Clears tax rows whose line item no longer exists, across all orders and not only this
		// one, so it has to run after the line items are deleted.
		String query2 = "delete FROM woocommerceorderlineitemtax where transactionlineitemid not in (select id from woocommerceorderlineitem)";
		db.executeUpdateOrDelete(query2);
		
		// The order row itself is removed last, and the base class's result is returned.
		return super.delete(db);
	}
	
	/**
	 * Holds the latest assessment. Each getRiskAssessment call replaces it.
	 */
	private WooCommerceOrderRiskAssessment wooCommerceOrderRiskAssessment = null;
	
	/**
	 * Asks the fraud module for a new assessment on every call. riskLevel is updated and the order
	 * saved only when the total risk differs. A null assessment leaves riskLevel as it was.
	 */
	public WooCommerceOrderRiskAssessment getRiskAssessment(HBUser userCalculatingRisk, String storeNotes) {
		wooCommerceOrderRiskAssessment = OnlineStoreFraudDetectionAssistanceModule.check(this,userCalculatingRisk,storeNotes);
		
		if(wooCommerceOrderRiskAssessment != null) {
			Double newRiskLevel = wooCommerceOrderRiskAssessment.getTotalRisk();
			if(newRiskLevel.equals(riskLevel) == false) {
				riskLevel = newRiskLevel;
				this.updateOrInsert(SmokeUtils.getDB());
			}
		}
		
		return wooCommerceOrderRiskAssessment;
	}
	
	/**
	 * Keeps the notes from the current assessment, deletes that assessment, and builds a new one
	 * carrying those notes. Then it appends a line recording the new risk as a percentage.
	 */
	public WooCommerceOrderRiskAssessment recalculateRisk(HBUser user){
		WooCommerceOrderRiskAssessment result = null;
		WooCommerceOrderRiskAssessment wooCommerceOrderRiskAssessmentToDelete = getRiskAssessment(user, null);
		if(wooCommerceOrderRiskAssessmentToDelete == null) {
			return null;
		}
		// The notes are read before the delete so that they carry over to the new assessment.
		String storeNotes = wooCommerceOrderRiskAssessmentToDelete.getNotes();
		boolean deleted = wooCommerceOrderRiskAssessmentToDelete.delete(SmokeUtils.getDB());
		if(deleted){
			wooCommerceOrderRiskAssessmentToDelete = null;
			result = getRiskAssessment(user, storeNotes);
			this.updateOrInsert(SmokeUtils.getDB());
		}
		// If the delete fails or no new assessment is returned, result is null and is returned as is.
		if(result == null) {
			return null;
		}
		// Setting the notes again makes sure the returned assessment holds the old notes before
		// the recalculation line is added.
		result.setNotes(storeNotes);
		result.appendNote(user, "Risk Recalculated -> " + Constants.PERCENTAGE.format(result.getTotalRisk()));
		return result;
	}

	public void setRiskAssessment(
			WooCommerceOrderRiskAssessment wooCommerceOrderRiskAssessment) {
		// Only replaces the cached assessment. The next getRiskAssessment call overwrites it with
		// a new check.
		this.wooCommerceOrderRiskAssessment = wooCommerceOrderRiskAssessment;
		
	}
	
	@Override
	public String getToolTip(){
		String s = "Online Store Order #" + id;
		if(reasonForColor != null){
			s += "<br><br>Reason for Background Color:<br>" + reasonForColor;
		}
		// Empty note strings are left out, just like null ones, so no empty heading appears.
		if(getCustomerNotes() != null && getCustomerNotes().length() > 0){
			s += "<br><br>Customer Notes:<br>" + getCustomerNotes().replace("\r\n", "<br>");
		}
		if(getStoreNotes() != null && getStoreNotes().length() > 0){
			s += "<br><br>Store Notes:<br>" + getStoreNotes().replace("\r\n", "<br>");
		}
		return s;
	}

	public Integer getECommSiteId() {
		return eCommSiteId;
	}
}
