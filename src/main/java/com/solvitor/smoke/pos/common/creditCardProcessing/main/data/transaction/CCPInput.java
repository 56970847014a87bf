/*
 * Collects card data for one processing call from three sources: a swiped or keyed card with a
 * cardholder name and stripe, card-on-file details copied from CCPManualCreditCardDetails, or
 * keyed data with address-verification fields and a card code. Each constructor fills only its own
 * subset of fields and leaves the rest null or at their defaults. update can later overwrite an
 * existing instance with card-on-file details. getEntryMode derives a label from isLastFourOnly
 * and the stripe, and signatures are kept one per reference type.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction;

import com.solvitor.smoke.pos.data.misc.DigitalSignature;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

/**
 * Container for all the various fields needed for different credit card
 * processing functions.
 */
public class CCPInput implements Serializable
{
	/**
	 * Fixed stream id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 5366629112401160216L;

	/**
	 * Labels indexed by the ENTRY_MODE_* constants below, so the array order must match their
	 * values 0 to 3.
	 */
	public static final String[] ENTRY_MODES = new String[] {
			"Manually Keyed [Last 4 Only]", "Manually Keyed", "Mag Stripe",
			"Card on File"
	};

	/** Id of the given credit card account record. */
	private Integer creditCardAccountId = null;
	/**
	 * Display form of the name; the first constructor turns "LAST/FIRST" input into "FIRST LAST",
	 * and update clears it to null.
	 */
	private String cardholderReadableName = null;
	private String cardholderName = null;
	private String cardNumber = null;
	private String cardExpirationDate = null;
	private String magStripe = null;
	private String avsStreet = null;
	private String avsZip = null;
	private String cardCode = null;
	/**
	 * Defaults to true, so the first constructor reports the card as present; update forces it to
	 * false, and the address constructor takes it as given.
	 */
	private boolean cardPhysicallyPresent = true;
	/**
	 * Keyed by each signature's reference type, so at most one signature per type is held.
	 */
	private HashMap<Integer, DigitalSignature> digitalSignatures = new HashMap<Integer, DigitalSignature>();

	/**
	 * When true, cardNumber holds only the last four digits, and getEntryMode reports the
	 * last-four label whether or not a stripe is set.
	 */
	private boolean isLastFourOnly = false;

	public static final int ENTRY_MODE_MANUALLY_KEYED_LAST_FOUR_ONLY = 0;
	private static final int ENTRY_MODE_MANUALLY_KEYED = 1;
	private static final int ENTRY_MODE_MAG_STRIPE = 2;
	public static final int ENTRY_MODE_CARD_ON_FILE = 3;

	/**
	 * Card-on-file fields filled only by update; the other constructors leave them null.
	 */
	private Long refNum = null;
	private String authCode = null;
	private String tranKey = null;
	private String batchKey = null;

	/**
	 * Looks up the label for an ENTRY_MODE_* value; any value outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String getEntryModeString(int entryMode)
	{
		return(ENTRY_MODES[entryMode]);
	}

	/**
	 * Chooses last-four when isLastFourOnly is set, otherwise mag stripe when a stripe is present,
	 * otherwise manually keyed; card on file is never returned here. For example, an instance from
	 * the address constructor has no stripe and is not last-four, so it reports "Manually Keyed".
	 */
	public String getEntryMode() {
		int entryMode = ENTRY_MODE_MANUALLY_KEYED_LAST_FOUR_ONLY;
		if (isLastFourOnly) {
			entryMode = ENTRY_MODE_MANUALLY_KEYED_LAST_FOUR_ONLY;
		} else {
			if (getMagStripe() == null) {
				entryMode = ENTRY_MODE_MANUALLY_KEYED;
			} else { // mag stripe
				entryMode = ENTRY_MODE_MAG_STRIPE;
			}
		}
		return(getEntryModeString(entryMode));
	}

	/**
	 * Constructor. A cardholder name given as "LAST/FIRST" is also kept in
	 * readable "FIRST LAST" form.
	 */
	public CCPInput(Integer creditCardAccountId, String cardholderName,
			String cardNumber, String cardExpirationDate, String magStripe,
			boolean isLastFourOnly) {
		this.creditCardAccountId = creditCardAccountId;
		this.cardholderReadableName = cardholderName;
		// Only a name containing a slash is reordered; otherwise the readable name stays equal to
		// the input, including null.
		if ((null != cardholderName) && cardholderName.contains("/"))
		{
			// Only the first two parts are used, so "SMITH/JOHN" gives "JOHN SMITH" and "A/B/C"
			// gives "B A". split drops trailing empty parts, so "SMITH/" yields one part and
			// becomes "SMITH", while "/" alone yields none and is kept as "/".
			String[] name = cardholderName.split("/");
			if (name.length > 1)
			{
				cardholderReadableName = name[1] + " " + name[0];
			}
			else if (name.length == 1)
			{
				cardholderReadableName = name[0];
			}
			else
			{
				cardholderReadableName = cardholderName;
			}
		}
		this.cardholderName = cardholderName;
		this.cardNumber = cardNumber;
		this.cardExpirationDate = cardExpirationDate;
		this.magStripe = magStripe;
		this.isLastFourOnly = isLastFourOnly;
	}

	/**
	 * Constructor for manually entered card details with a signature.
	 */
	public CCPInput(CCPManualCreditCardDetails manualCreditCardDetails,
			DigitalSignature digitalSignature) {
		// update runs first and sets the card-on-file state; the signature is then added to the
		// map, and a null signature throws NullPointerException when its reference type is read.
		update(manualCreditCardDetails);
		addDigitalSignature(digitalSignature);
	}

	/**
	 * Rewrites this instance as a card-on-file input: the card number becomes the stored last
	 * four, the transaction keys are copied, and name, expiry and stripe are cleared so that
	 * getEntryMode reports last-four. Address fields, card code and existing signatures keep their
	 * current values.
	 */
	public void update(CCPManualCreditCardDetails manualCreditCardDetails)
	{
		this.creditCardAccountId =
				manualCreditCardDetails.getCreditCardAccountId();
		this.cardNumber =
				manualCreditCardDetails.getLastFour();
		this.authCode = manualCreditCardDetails.getAuthCode();
		this.refNum = manualCreditCardDetails.getRefNum();
		this.tranKey = manualCreditCardDetails.getTranKey();
		this.batchKey = manualCreditCardDetails.getBatchKey();
		this.cardPhysicallyPresent = false;
		this.isLastFourOnly = true;
		this.cardholderReadableName = null;
		this.cardholderName = null;
		this.cardExpirationDate = null;
		this.magStripe = null;

	}

	/**
	 * Constructor for keyed card data with address verification fields.
	 */
	public CCPInput(Integer creditCardAccountId, String cardNumber,
			String cardExpirationDate, String avsStreet, String avsZip,
			String cardCode, boolean cardPhysicallyPresent) {
		this.creditCardAccountId = creditCardAccountId;
		this.cardNumber = cardNumber;
		this.cardExpirationDate = cardExpirationDate;
		this.avsStreet = avsStreet;
		this.avsZip = avsZip;
		this.cardCode = cardCode;
		this.cardPhysicallyPresent = cardPhysicallyPresent;
	}

	public boolean isLastFourOnly() {
		return isLastFourOnly;
	}

	public String getCardholderName() {
		return cardholderName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getCardExpirationDate() {
		return cardExpirationDate;
	}

	public void setCardholderName(String cardholderName) {
		this.cardholderName = cardholderName;
	}

	/**
	 * Takes the final four characters of whatever cardNumber holds, so "4111111111111111" gives
	 * "1111" and a stored four-character value comes back whole; null or a value shorter than four
	 * gives null.
	 */
	public String getLastFour() {
		if ((cardNumber != null) && (cardNumber.length() >= 4))
			return (cardNumber.substring(cardNumber.length() - 4,
					cardNumber.length()));
		else
			return (null);
	}

	public String getAvsStreet() {
		return avsStreet;
	}

	public String getAvsZip() {
		return avsZip;
	}

	public String getCardCode() {
		return cardCode;
	}

	@Override
	public String toString() {
		// Lists only the card fields; the account id, signatures and card-on-file keys are left
		// out.
		return "CreditCardInput [cardholderReadableName="
				+ cardholderReadableName
				+ ", cardholderName=" + cardholderName + ", cardNumber="
				+ cardNumber + ", cardExpirationDate=" + cardExpirationDate
				+ ", magStripe=" + magStripe + ", avsStreet=" + avsStreet
				+ ", avsZip=" + avsZip + ", cardCode=" + cardCode
				+ ", cardPhysicallyPresent=" + cardPhysicallyPresent + "]";
	}

	public String getNameReadable()
	{
		return (cardholderReadableName);
	}

	public boolean getCardPresent()
	{
		return (cardPhysicallyPresent);
	}

	public String getMagStripe() {
		return magStripe;
	}

	public void setMagStripe(String magStripe) {
		this.magStripe = magStripe;
	}

	public Integer getCreditCardAccountId() {
		return creditCardAccountId;
	}

	/**
	 * Returns the map's live values view, so later additions show through it, and HashMap does not
	 * fix its iteration order.
	 */
	public Collection<DigitalSignature> getDigitalSignatures() {
		return digitalSignatures.values();
	}

	public void addDigitalSignature(DigitalSignature ds) {
		// A signature whose reference type is already present replaces the earlier one.
		digitalSignatures.put(ds.getReferenceType(), ds);
	}

	public Long getRefNum() {
		return refNum;
	}

	public String getAuthCode() {
		return authCode;
	}

	public String getTranKey() {
		return tranKey;
	}

	public String getBatchKey() {
		return batchKey;
	}
}
