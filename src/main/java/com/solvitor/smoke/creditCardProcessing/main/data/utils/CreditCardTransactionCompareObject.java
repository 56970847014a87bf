/*
 * Pairs one credit card transaction as recorded locally with the same transaction as reported by
 * the processor, and decides whether the two agree. An object starts from explicit local values,
 * from a wholesale payment, or from processor data alone, and processor details can be added later
 * through setProcessorDetails. getV builds one table row and getMetaData builds the matching
 * columns for three views: both sides, processor side only, and local side only. The two methods
 * must keep the same column order. isMatched compares totals, keys and auth codes, and
 * statusAreGood allows status wording that differs by gateway.
 */
package com.solvitor.smoke.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.transaction.CCPCreditCardTransactionObject;
import com.solvitor.smoke.creditCardProcessing.processor.paya.restAPI.interfacing.PayaConstants;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBBoolean;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class CreditCardTransactionCompareObject extends HBObject implements Comparable<CreditCardTransactionCompareObject> {

	private static final Logger LOGGER = LogManager.getLogger();
	// Unique Meta Data IDs
	public static final int MDI_BASIC_BOTH = CreditCardTransactionCompareObject.class.hashCode();
	/**
	 * The +1 and +2 offsets keep the three view ids apart from MDI_BASIC_BOTH and from each other,
	 * so getV and getMetaData can switch on them.
	 */
	public static final int MDI_BASIC_MISSING_IN_SOLVITOR_BAE = CreditCardTransactionCompareObject.class.hashCode()+1;
	public static final int MDI_BASIC_MISSING_IN_BATCH = CreditCardTransactionCompareObject.class.hashCode()+2;
	
	/**
	 * The plain text is compared against processor statuses; the HTML version below holds the same
	 * words split over two lines for a table cell.
	 */
	private static final String STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT="Authorized (Pending Settlement)";
	private static final String STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT_FORMATTED="<html>Authorized<br>(Pending Settlement)</html>";
	
	// Basic Object Data
	private Integer creditCardAccountId = null;
	private org.joda.time.DateTime hbDateTime = null;
	private Integer hbTransactionId = null;
	private Integer hbPaymentId = null;
	private String hbTranKey = null;
	private String hbBatchKey = null;
	private String hbAuthCode = null;
	private String hbStatus = null;
	private Double hbAmountSubtotal = null;
	private Double hbTipAmount = null;
	private Double hbTotal = null;
	private String processorTranKey = null;
	private String processorBatchKey = null;
	private String processorAuthCode = null;
	private String processorStatus = null;
	private Double processorAmountSubtotal = null;
	private Double processorAmountTip = null;
	private Double processorAmountTotal = null;
	private String processorCustomerKey = null;

	/**
	 * Only local fields are filled here; processor fields stay null until setProcessorDetails
	 * runs. hbAmount and hbTipAmount are unboxed for the sum, so both must be non-null; for
	 * example, 10.0 and 2.5 give hbTotal 12.5.
	 */
	public CreditCardTransactionCompareObject(Integer creditCardAccountId, DateTime hbDateTime, Integer hbTransactionId, Integer hbPaymentId, String hbTranKey, String hbBatchKey, String hbAuthCode, String hbStatus, Double hbAmount, Double hbTipAmount) {
		this.creditCardAccountId = creditCardAccountId;
		this.hbDateTime = hbDateTime;
		this.hbTransactionId = hbTransactionId;
		this.hbPaymentId = hbPaymentId;
		this.hbTranKey = hbTranKey;
		this.hbBatchKey = hbBatchKey;
		this.hbAuthCode = hbAuthCode;
		this.hbStatus = hbStatus;
		this.hbAmountSubtotal = hbAmount;
		this.hbTipAmount = hbTipAmount;
		this.hbTotal = hbAmount + hbTipAmount;
	}
	
	public Integer getCreditCardAccountId() {
		return creditCardAccountId;
	}
	
	/**
	 * Set only by the wholesale constructor; getV then shows the id as "WHOLESALE-" followed by
	 * the id.
	 */
	private boolean isWholesale=false;
	
	/**
	 * Both the transaction id and the payment id come from the wholesale payment id. The status is
	 * fixed as "Sale" so that it can pass statusAreGood against the processor's wording.
	 */
	public CreditCardTransactionCompareObject(WholesalePayment wp) {
		creditCardAccountId=wp.getCreditCardAccountId();
		isWholesale=true;
		hbDateTime = wp.getDate();
		hbTransactionId = wp.getId();
		hbPaymentId = wp.getId();
		hbTranKey = wp.getTranKey();
		hbBatchKey = wp.getBatchKey();
		hbStatus = "Sale";
		// The sign is flipped, so a wholesale amount of -25.0 gives a subtotal and total of 25.0
		// with no tip.
		hbAmountSubtotal = -1.0*wp.getAmount();
		hbTipAmount = 0.0;
		hbTotal = hbAmountSubtotal + hbTipAmount;
		
		// The auth code is taken from the "[AC-...]" part of the payment notes
		String authCode = null;
		String notes = wp.getNotes();
		// Trace for notes "[AC-123] [Processor Transaction ID: 789]": removing spaces gives
		// "[AC-123][ProcessorTransactionID:789]", the rename gives "[AC-123][RN-789]", dropping
		// "]" gives "[AC-123[RN-789", and splitting on "[" yields "", "AC-123" and "RN-789", so
		// the auth code is "123".
		notes=notes.replaceAll(" ","");
		notes=notes.replaceAll("ProcessorTransactionID:","RN-");
		notes=notes.replaceAll("\\]","");
		String[] s = notes.split("\\[");
		for(String ss : s) {
			System.out.println(ss);
			// If several pieces start with "AC-", the last one wins. If none does, the auth code
			// stays null and isMatched can never be true.
			if(ss.startsWith("AC-")) {
				authCode=ss.substring(3);
			}
		}
		hbAuthCode = authCode;
		
		
	}
	
	/**
	 * Local fields stay null, so hbTotal is null and such a row never counts as matched.
	 */
	public CreditCardTransactionCompareObject(CCPCreditCardTransactionObject ccto) {
		setProcessorDetails(ccto);
	}
	/**
	 * A null argument leaves the object unchanged. Otherwise the account id and hbDateTime are
	 * overwritten with the processor's values, which changes sorting, toString and the account
	 * that statusAreGood looks up.
	 */
	public void setProcessorDetails(CCPCreditCardTransactionObject ccto) {
		if(ccto!=null) {
			creditCardAccountId=ccto.getCreditCardAccountId();
			hbDateTime =ccto.getDate();
			processorTranKey = ccto.getTranKey();
			processorBatchKey = ccto.getBatchKey();
			processorAuthCode = ccto.getAuthCode();
			processorStatus = ccto.getStatus();
			processorAmountTotal = ccto.getAmountWithTip();
			
			processorAmountSubtotal = ccto.getAmount();
			processorAmountTip = ccto.getTip();
			
			processorCustomerKey = ccto.getCustomerKey();
		}
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<>();
		v.add(this);
		if(metaDataIndex==MDI_BASIC_BOTH) {
			if(isWholesale) {
				v.add("WHOLESALE-"+hbTransactionId);
			}
			else {
				v.add(hbTransactionId);
			}
			v.add(processorBatchKey);
			v.add(hbTranKey);
			v.add(hbAuthCode);
			v.add(hbTotal);
			v.add(hbStatus);
			v.add(processorStatus);
			// This calls isMatched, so the first row build computes and caches the match result.
			v.add(new HBBoolean(isMatched()));
		}
		else if(metaDataIndex == MDI_BASIC_MISSING_IN_SOLVITOR_BAE) {
			v.add(processorBatchKey);
			v.add(processorTranKey);
			v.add(processorAuthCode);
			v.add(processorAmountTotal);
			v.add(processorStatus);
		}
		else if(metaDataIndex == MDI_BASIC_MISSING_IN_BATCH) {
			if(isWholesale) {
				v.add("WHOLESALE-"+hbTransactionId);
			}
			else {
				v.add(hbTransactionId);
			}
			v.add(hbBatchKey);
			v.add(hbTranKey);
			v.add(hbTotal);
			v.add(hbStatus);
		}
		return v;
	}

	private Boolean matched=null;
	/**
	 * The result is cached on first call and never recomputed, so it goes stale if
	 * setProcessorDetails runs afterwards. Totals, transaction keys and auth codes must all be
	 * non-null and equal. The Double totals are compared after rounding to whole cents, so
	 * binary rounding in the local sum does not prevent a match.
	 */
	public Boolean isMatched() {
		if(matched==null) {
			boolean m = false;
			// Example of the cent rounding: 12.5 and 12.4999999 both become 1250 and match.
			// Because of short-circuit evaluation, statusAreGood and its account lookup run only
			// after every earlier check passes.
			if(hbTotal!=null 
					&& processorAmountTotal!=null
					&& Math.round(hbTotal*100)==Math.round(processorAmountTotal*100)
					&& hbTranKey!=null	
					&& processorTranKey!=null	
					&& hbTranKey.equals(processorTranKey)
					&& hbAuthCode!=null
					&& processorAuthCode!=null
					&& hbAuthCode.equals(processorAuthCode)
					&& hbStatus!=null
					&& processorStatus!=null
					&& statusAreGood()
					) {
				m=true;
			}
			matched=m;
		}
		return matched;
	}

	@Override
	public String toString() {
		// Requires hbDateTime to be non-null.
		return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(hbDateTime.getMillis());
	}

	/**
	 * Returns null for an unknown index, so callers must check the result. The columns for each
	 * view are added in the same order that getV fills its values.
	 */
	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {

		HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);

		HBTableColumn tObject = new HBTableColumn("<html><center>Transaction<br>Timestamp</html>",CreditCardTransactionCompareObject.class,null,2,180);
		HBTableColumn tHBTransId = new HBTableColumn("<html><center>SolvitorBAE<br>Trans Id</html>",String.class,null,0,100);
		HBTableColumn tTranKey = new HBTableColumn("<html><center>Processor<br>Tran Key</html>",String.class,null,0,150);
		HBTableColumn tBatchKey = new HBTableColumn("<html><center>Processor<br>Batch Key</html>",String.class,null,0,150);
		HBTableColumn tAuthCode = new HBTableColumn("<html><center>Processor<br>Auth Code</html>",String.class,null,0,80);
		HBTableColumn tAmount =new HBTableColumn("<html><center>Amount</html>",Double.class,0,4,100);
		HBTableColumn tHBStatus =new HBTableColumn("<html><center>HellasBAE<br>Status</html>",String.class,null,0,300);
		HBTableColumn tProcessStatus =new HBTableColumn("<html><center>Processor<br>Status</html>",String.class,null,0,300);
		HBTableColumn tMatched =new HBTableColumn("<html><center>Matched</html>",HBBoolean.class,null,0,50);
		
		// The first column holds the object itself, matching the v.add(this) at the start of getV.
		tObject.setAsObjectColumn();

		data.addColumn(tObject);
		if(metaDataIndex==MDI_BASIC_BOTH) {
			data.addColumn(tHBTransId);
			data.addColumn(tBatchKey);
			data.addColumn(tTranKey);
			data.addColumn(tAuthCode);
			data.addColumn(tAmount);
			data.addColumn(tHBStatus);
			data.addColumn(tProcessStatus);
			data.addColumn(tMatched);
		}
		else if(metaDataIndex==MDI_BASIC_MISSING_IN_SOLVITOR_BAE) {
			data.addColumn(tBatchKey);
			data.addColumn(tTranKey);
			data.addColumn(tAuthCode);
			data.addColumn(tAmount);
			data.addColumn(tProcessStatus);
		}
		else if(metaDataIndex == MDI_BASIC_MISSING_IN_BATCH) {
			data.addColumn(tHBTransId);
			data.addColumn(tBatchKey);
			data.addColumn(tTranKey);
			data.addColumn(tAmount);
			data.addColumn(tHBStatus);
		}
		else {
			data=null;
		}
		
		if(data!=null) {
			data.setFontSize(16);

			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		return data;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC_BOTH;
	}

	@Override
	public int compareTo(CreditCardTransactionCompareObject o) {
		// Sorts chronologically by hbDateTime, which must be non-null on both objects.
		return this.hbDateTime.compareTo(o.hbDateTime);
	}
	public DateTime getHbDateTime() {
		return hbDateTime;
	}
	public Integer getHbTransactionId() {
		return hbTransactionId;
	}
	public Integer getHbPaymentId() {
		return hbPaymentId;
	}
	public String getHbAuthCode() {
		return hbAuthCode;
	}
	public String getHbStatus() {
		return hbStatus;
	}
	public Double getHbAmountSubtotal() {
		return hbAmountSubtotal;
	}
	public Double getHbAmountTip() {
		return hbTipAmount;
	}
	public Double getHbAmountTotal() {
		return hbTotal;
	}
	public String getProcessorAuthCode() {
		return processorAuthCode;
	}
	public String getProcessorStatus() {
		return processorStatus;
	}
	public Double getProcessorAmountTotal() {
		return processorAmountTotal;
	}
	/**
	 * Returns the cached value, which is null until isMatched has been called at least once.
	 */
	public Boolean getMatched() {
		return matched;
	}
	public String getHbTranKey() {
		return hbTranKey;
	}
	public String getProcessorTranKey() {
		return processorTranKey;
	}
	
	/**
	 * An exact status match is accepted first. Otherwise the account's gateway id decides the
	 * accepted wording: gateway 1 needs "Sale" against the Paya status string for code "101", and
	 * gateway 0 needs "Sale" against "Settled" or the pending-settlement text. Any other gateway
	 * id gives false. The account lookup result is used without a null check.
	 */
	public boolean statusAreGood() {
		boolean statusMatched = false;
		
		if(hbStatus!=null && processorStatus!=null) {
			statusMatched = hbStatus.equals(processorStatus);
			if(!statusMatched)
			{
				// A "Sale" counts as matched when the gateway reports it as approved or settled
				CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
				
				if(cca.getGatewayId().equals(1)) {
					statusMatched=hbStatus.equals("Sale") && processorStatus.equals(PayaConstants.getStatusString("101"));
				}
				else if(cca.getGatewayId().equals(0)) {
					statusMatched=hbStatus.equals("Sale") && (processorStatus.equals("Settled") || processorStatus.equals(STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT));
				}
			}
		}
		
		return statusMatched;
	}
	/**
	 * Swaps only the pending-settlement status for its two-line HTML form. Other values, including
	 * null, are returned unchanged.
	 */
	public  String getProcessorStatusFormatted() {
		String status = getProcessorStatus();
		if(status!=null && status.equals(STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT)) {
			status=STATUS_PROCESSOR_AUTHORIZED_PENDING_SETTLEMENT_FORMATTED;
		}
		return status;
	}
	public Double getProcessorAmountSubtotal() {
		return processorAmountSubtotal;
	}
	public Double getProcessorAmountTip() {
		return processorAmountTip;
	}
	public String getHBBatchKey() {
		return hbBatchKey;
	}

	public String getProcessorCustomerKey() {
		return processorCustomerKey;
	}
}
