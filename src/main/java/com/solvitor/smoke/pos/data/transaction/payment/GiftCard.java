/*
 * Represents a gift card record: its id, values, dates, account link and active flag. It writes
 * itself to either the regular gift card table or the on-tab table, and supplies a row for table
 * display. Static helpers check whether a raw card number is in an accepted format (isHBGC), turn
 * magnetic-stripe reads into card ids (cleanSwipedInput, cleanId), reject ids that already exist
 * (isValidNewGiftCard), and build new cards whose expiration year is capped at MAX_YEAR (create,
 * getExpirationDateForNewGiftCard). getPreparedStatement binds parameters in the order
 * getQueryBuilder lists its columns, so the two must change together.
 */
package com.solvitor.smoke.pos.data.transaction.payment;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class GiftCard extends HBObjectDB {
	/**
	 * Identifies the basic table layout; it comes from the class's identity hash, so it is not a
	 * fixed number from one run to the next.
	 */
	public static final int MDI_BASIC = GiftCard.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	// database tables
	private String giftCertificateId = null;
	private String personalNote = null;
	/**
	 * create sets initialValue and currentValue to the same amount, but only initialValue is bound
	 * by getPreparedStatement.
	 */
	private double initialValue = 0d;
	private double currentValue = 0d;
	private DateTime purchaseDate = null;
	private DateTime expirationDate = null;
	private Integer transactionId = null;
	private Integer accountId;
	/**
	 * Display text for the Associated Account column; getV reads it, and it is not bound to any
	 * saved column.
	 */
	private String accountIdString;
	private boolean active = true;
	private String notes = null;
	
	/**
	 * counter is passed to the superclass as the record id; create passes null for a card that has
	 * not been saved yet.
	 */
	public GiftCard(Integer counter, String giftCertificateId, String personalNote, double initialValue, double currentValue, Integer accountId, String accountIdString, DateTime purchaseDate, DateTime expirationDate, Integer transactionId, boolean active, String notes) {
		super(counter);
		this.giftCertificateId = giftCertificateId;
		this.personalNote = personalNote;
		this.initialValue = initialValue;
		this.currentValue = currentValue;
		this.accountId = accountId;
		this.accountIdString = accountIdString;
		this.purchaseDate = purchaseDate;
		this.expirationDate = expirationDate;
		this.transactionId = transactionId;
		this.active = active;
		this.notes = notes;
	}

	public String getGiftCardId() {
		return giftCertificateId;
	}

	public String getPersonalNote() {
		return personalNote;
	}

	public double getInitialValue() {
		return initialValue;
	}
	
	public double getCurrentValue() {
		return currentValue;
	}
	
	public Integer getAccountId() {
		return accountId;
	}

	/**
	 * Compares against now plus one day, so a card that expires within the next 24 hours already
	 * counts as invalid.
	 */
	public boolean isValid() {
		DateTime tomorrow = new DateTime().plusDays(1);
		return tomorrow.isBefore(expirationDate);
	}

	public String toString() {
		return giftCertificateId;
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public DateTime getPurchaseDate() {
		return purchaseDate;
	}

	public DateTime getExpirationDate() {
		return expirationDate;
	}
	
	public Integer getTransactionId() {
		return transactionId;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void setExpirationDate(DateTime expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * An updateOrInsert of 1 prepares an UPDATE and 0 prepares an INSERT that returns generated
	 * keys. Parameters 1 to 9 follow the column order in getQueryBuilder, so reordering either
	 * side binds values to the wrong columns.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {

		PreparedStatement ps = null;
		if(updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		}
		else if(updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i=1;
		ps.setString(i++, getGiftCardId());
		ps.setString(i++, getPersonalNote());
		ps.setDouble(i++, getInitialValue());
		Utils.psSetParam(ps, i++, getAccountId());
		Utils.psSetParamAsTimestamp(ps, i++, getPurchaseDate());
		Utils.psSetParamAsTimestamp(ps, i++, getExpirationDate());
		Utils.psSetParam(ps, i++, getTransactionId());
		Utils.psSetParam(ps, i++, getNotes());
		Utils.psSetParam(ps, i++, isActive());

		if(updateOrInsert == 1) {
			Utils.psSetParam(ps, i++, getId()); // for the WHERE clause (must come AFTER the 'SET')
		}
		
		return ps;
	}
				
	/**
	 * Chooses the table name in getQueryBuilder; it is not one of the saved columns.
	 */
	private boolean onTab = false;
	// latest year a gift card may expire in
	private static final int MAX_YEAR = 2037;
	public boolean isOnTab() {
		return onTab;
	}
	public void setOnTab(boolean onTab) {
		this.onTab = onTab;
	}
	
	
	/**
	 * The same object saves to giftCertificate, or to giftCertificateontab when onTab is set, so
	 * setOnTab must be called before updateOrInsert. The card id goes into the id column, while
	 * updates match rows on counter.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		String tableName = "giftCertificate";
		if(isOnTab()) {
			tableName += "ontab";
		}
		QueryBuilderNew qb = new QueryBuilderNew(tableName);
		qb.addColumn("id");
		qb.addColumn("personalNote");
		qb.addColumn("initialValue");
		qb.addColumn("accountId");
		qb.addColumn("purchaseDate");
		qb.addColumn("expirationDate");
		qb.addColumn("transactionId");
		qb.addColumn("notes");
		qb.addColumn("active");
		qb.setWhereColumn("counter");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		return db.updateOrInsert(this);
	}
	@Override
	public Vector<Object> getV(int vectorToGet) {
		Vector<Object> row = new Vector<Object>();
		row.add(active);
		row.add(this);
		row.add(initialValue);
		row.add(currentValue);
		row.add(purchaseDate);
		row.add(expirationDate);
		row.add(accountIdString);
		return row;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		HBTableColumn activeColumn = new HBTableColumn("Active", Boolean.class, null, 0, 100);
		HBTableColumn giftCardIdColumn = new HBTableColumn("Gift Card ID", GiftCard.class, null, 2, 500);
		HBTableColumn initialValueColumn = new HBTableColumn("Initial Value", Double.class, 0, 4, 150);
		HBTableColumn currentValueColumn = new HBTableColumn("Current Value", Double.class, 0, 4, 150);
		HBTableColumn purchaseDateColumn = new HBTableColumn("Purchase Date", DateTime.class, 72, 0, 300);
		HBTableColumn expirationDateColumn = new HBTableColumn("Expiration Date", DateTime.class, 72, 0, 300);
		HBTableColumn accountColumn = new HBTableColumn("Associated Account", String.class, null, 2, 400);
		giftCardIdColumn.setAsObjectColumn();
		
		// Columns are added in the same order in which getV fills a row.
		data.addColumn(activeColumn);
		data.addColumn(giftCardIdColumn);
		data.addColumn(initialValueColumn);
		data.addColumn(currentValueColumn);
		data.addColumn(purchaseDateColumn);
		data.addColumn(expirationDateColumn);
		data.addColumn(accountColumn);

		// table row preferences
		data.setFontSize(20);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		data.setSetAutoCreateRowSorter(true);
		
		return data;
	}

	
	// silver gift cards have this format
	private static final String SAMPLE_SILVER = "%HBGC-0000-0000-0000-0150?";
	
	// store gift cards have this format; the store id sits at positions 2-4
	private static final String SAMPLE_PP = "210041001";

	/**
	 * isHBGC and cleanSwipedInput compare input against these two lengths.
	 */
	private static final int GIFT_CARD_LENGTH_SILVER = SAMPLE_SILVER.length();
	private static final int GIFT_CARD_LENGTH_PP = SAMPLE_PP.length();
	/**
	 * A card in the silver format is accepted on its prefix and exact length alone. Any other
	 * input needs a known store id and at least five characters. Characters 2 to 4 must then equal
	 * the store id padded to three characters, and the length must equal SAMPLE_PP's. For example,
	 * if padLeftInt turns store 12 into "012", a nine-character input with "012" at index 2
	 * passes. If that check fails, stores 3, 37 and 62 each fall back to their own prefix and
	 * length rule.
	 */
	public static boolean isHBGC(String input) {
		boolean hb = false;
		
		boolean silverCard = input.startsWith("%HBGC-") && input.length() == GIFT_CARD_LENGTH_SILVER;
		if(!silverCard) {
			// otherwise check for a store gift card
			Integer storeId = SmokeUtils.getStoreId();
			// With no store id, every non-silver input returns false.
			if(storeId != null && input.length() >= 5) {
				
				// the store id is taken from positions 2-4 of the card number
				String storeIdStringFirstTest = Utils.padLeftInt(storeId, 3);
				// Input shorter than 5 characters never reaches here, so the substring is safe.
				String storeIdFromCardFirstTest = input.substring(2, 5);
				
				LOGGER.info("STORE ID = " + storeIdStringFirstTest);
				LOGGER.info("STORE ID FROM CARD = " + storeIdFromCardFirstTest);
				LOGGER.info("INPUT LENGTH RECEIVED = " + input.length());
				LOGGER.info("INPUT LENGTH EXPECTED = " + GIFT_CARD_LENGTH_PP);
				
				hb = storeIdStringFirstTest.equals(storeIdFromCardFirstTest) && input.length() == GIFT_CARD_LENGTH_PP;
				
				// MAKE AN EXCEPTION FOR SOME STORES
				if(!hb) {
					// Store 3 accepts any input of five or more characters that starts with 20217,
					// whatever its length.
					if(storeId == 3) {
						if(input.startsWith("20217")) {
							hb = true;
						}
					}
					else if(storeId == 37) {
						// These values are only logged; the test below compares against a fixed
						// "220".
						String storeIdStringX = Utils.padLeftInt(storeId, 3);
						String storeIdFromCardX = input.substring(2, 5);
						LOGGER.info("storeId = " + storeIdStringX);
						LOGGER.info("storeIdFromCard = " + storeIdFromCardX);
						LOGGER.info("input.length() = " + input.length());
						
						// Store 37 needs "220" at characters 2 to 4 and exactly 11 characters.
						hb = storeIdFromCardX.equals("220") && input.length() == 11;
					}
					else if(storeId == 62) {
						// Input here is at least 5 characters long.
						String firstFour = input.substring(0, 4);
						LOGGER.info("storeId = " + storeId);
						LOGGER.info("firstFour = " + firstFour);
						LOGGER.info("input.length() = " + input.length());
						
						// Store 62 needs exactly 8 characters starting with 2306.
						hb = firstFour.equals("2306") && input.length() == 8;
					}
				}
				
			}
		}
		else { // is a silver card
			hb = true;
		}
		
		return hb;
	}
	
	/**
	 * Checks whether the gift card has already been issued or is already on a tab.
	 * @param id the gift card id
	 * @param onlyTOROCards only check cards recognized by {@link #isHBGC(String)}
	 * @return true if the card was checked and can be issued
	 * @throws ExceptionSmokeBasic if the card was already issued or is on a tab
	 */
	public static boolean isValidNewGiftCard(String id, boolean onlyTOROCards) throws ExceptionSmokeBasic {
		boolean valid = false;
		
		// Starts true, so every id is looked up when onlyTOROCards is false. When it is true and
		// isHBGC rejects the id, the method returns false without touching the database.
		boolean checkForUniqueness = true;
		if(onlyTOROCards) {
			checkForUniqueness = GiftCard.isHBGC(id);
		}
		
		if(checkForUniqueness) {
			// first make sure that the gift card hasn't already been issued
			LinkedList<GiftCard> giftCards = SmokeUtils.getDB().giftCardsGet("select * from giftcertificate where id = ?", id, false, false, false, false);
			// Any match by id in giftcertificate throws before the tab lookup runs; the method
			// returns true only when both lookups come back empty.
			if(giftCards.size() > 0) {
				throw new ExceptionSmokeBasic("Gift Card has already been issued.");
			}
			else {
				valid = true;
			}
			
			// also make sure that the gift card isn't on a tab
			if(valid) {
				// This second lookup passes true; a non-null result is reported as the card
				// already being on a tab.
				GiftCard giftCardOnTab = SmokeUtils.getDB().giftCardsGetById(id, true);
				if(giftCardOnTab != null) {
					throw new ExceptionSmokeBasic("Gift Card is already on a tab.");
				}
				else {
					valid = true;
				}
			}
		}

		return valid;
	}

	public void appendNotes(String appendedNotes) {
		// create starts notes as "", so the first appended note follows a leading newline.
		notes += "\n" + appendedNotes;
	}

	public String getCleanId() {
		return GiftCard.cleanId(giftCertificateId);
	}
	
	/**
	 * Removes every % and ?, so SAMPLE_SILVER would lose its leading % and trailing ?. replaceAll
	 * takes a regex, which is why ? is escaped.
	 */
	public static String cleanId(String giftCardId) {
		return giftCardId.replaceAll("%", "").replaceAll("\\?", "");
	}

	/**
	 * The steps run in order. A trailing [CR] is cut first so that the error endings behind it can
	 * be seen. Those endings then throw, and a trailing ;E? is dropped before the characters are
	 * filtered.
	 */
	public static String cleanSwipedInput(String input) throws ExceptionSmokeBasic {
		if(input.endsWith("[CR]")) {
			input = Utils.stringRemoveCharactersFromEnd(input, 4);
		}
		if(input.endsWith("%E?") || input.endsWith("%E?;E?")) {
			throw new ExceptionSmokeBasic("Error reading magnetic stripe on card.");
		}
		if(input.endsWith(";E?")) {
			input = Utils.stringRemoveCharactersFromEnd(input, 3);
		}
		// Removes every character except letters, digits, ^, -, %, ? and /; input left empty by
		// this throws.
		input = input.replaceAll("[^a-zA-Z0-9^\\-%?//]", "");
		if(input.length() == 0) {
			throw new ExceptionSmokeBasic("Error reading magnetic stripe on card.");
		}
		// Input exactly as long as the silver format keeps its % and ? so that isHBGC can still
		// match its prefix; input of any other length goes through cleanId.
		if(input.length() != GIFT_CARD_LENGTH_SILVER) {
			input = cleanId(input);
		}
		
		// store 75 keeps only 16 characters after the first one
		if(SmokeUtils.getStore().getId().equals(75)) {
			// Keeps the 16 characters after the first one, so a 20-character read loses one
			// character at the front and three at the end.
			if(input.length() > 16) {
				input = input.substring(1, 17);
			}
		}
		
		return input;
	}

	/**
	 * Starts from getMaxYearsToExpire, lets the gift_certificate_default_years_to_expire property
	 * replace that default, adds the years to now, then caps the year at MAX_YEAR. A missing
	 * property keeps the default. A non-numeric value throws, and create then uses its own
	 * fallback. For example, a property value of 50 produces a year far past MAX_YEAR, which the
	 * loop lowers one year at a time to 2037.
	 */
	public static DateTime getExpirationDateForNewGiftCard() throws ExceptionSmokeBasic {
		
		DateTime expirationDate = null;
		int yearsToExpire = getMaxYearsToExpire();
		
		try {
			
			SMoKEProperty prop = SMoKEProperties.getProperty("gift_certificate_default_years_to_expire");
			if(null != prop) {
				try {
					yearsToExpire = Integer.parseInt(prop.getValue());
				} catch (NumberFormatException ex) {
					
					throw new ExceptionSmokeBasic(
							"Value for default years until expiration is invalid.<br><br>" +
							"Value: " + prop.getValue() + "<br><br>" +
							"Defaulting to expire in " + MAX_YEAR + ". " +
							"Adjust the expiration date and fix this as soon as possible.");
				}
			}
		} catch (ExceptionPropertyMissing missing) {
			// DO NOTHING
		}
		
		// Counts from the current moment, not from any purchase date.
		expirationDate = new DateTime().plusYears(yearsToExpire);

		// cap the expiration year at MAX_YEAR
		while(expirationDate.getYear() > MAX_YEAR) {
			expirationDate = expirationDate.minusYears(1); // keep removing years until it's under the limit
		};
		
		return expirationDate;
	}
	
	/**
	 * The number of years from the current year to MAX_YEAR; it is zero once the current year
	 * equals MAX_YEAR.
	 */
	public static int getMaxYearsToExpire() {
		int thisYear = DateTime.now().getYear();
		int maxYearsToExpire = MAX_YEAR - thisYear;
		return maxYearsToExpire;
	}

	/**
	 * The new card has a null counter, so it is unsaved, both values equal amount, it is active,
	 * and its notes are empty. The expiration comes from getExpirationDateForNewGiftCard. If that
	 * throws on a bad property value, the card expires ten years from now, capped at MAX_YEAR by
	 * the same loop.
	 */
	public static GiftCard create(String giftCardID, double amount, DateTime purchaseDate, Integer accountId, String accountIdString) {
		DateTime expirationDate = purchaseDate.plusYears(5);
		try {
			expirationDate = getExpirationDateForNewGiftCard();
		} catch (ExceptionSmokeBasic e) {
			expirationDate = new DateTime().plusYears(10);
			while(expirationDate.getYear() > MAX_YEAR) {
				expirationDate = expirationDate.minusYears(1); // keep removing years until it's under the limit
			};
		}
		GiftCard gc = new GiftCard(null, giftCardID, null, amount, amount, accountId, accountIdString, purchaseDate, expirationDate, null, true, "");
		return gc;
	}

	/**
	 * Same as the five-argument create, with no account id and no account display text.
	 */
	public static GiftCard create(String giftCardID, double amount, DateTime purchaseDate) {
		GiftCard gc = create(giftCardID, amount, purchaseDate, null, null);
		return gc;
	}
}
