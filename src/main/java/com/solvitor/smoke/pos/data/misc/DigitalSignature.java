/*
 * Models a recorded acknowledgement: who signed, when, from which computer and IP address, and
 * which warning text they agreed to, stored in the digitalsignature table. The static arrays are
 * index-aligned: MESSAGES and TITLES follow the REFERENCE_TYPE_ values, and REQUIRED_RESPONSES
 * follows the TYPE_ values. Saving goes through getQueryBuilder and getPreparedStatement, whose
 * column and parameter orders must stay in step. createFromResultSet reads a row back by the same
 * column names. getV and getMetaData together describe an eight-column table view.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;

import org.joda.time.DateTime;

public class DigitalSignature extends HBObjectDB {

	/**
	 * Derived from the class's hash code, which Java does not keep stable between runs, so compare
	 * it only against this constant and never store it. MDI_BASIC_TO_STRING_ONLY is simply the
	 * next integer, so the two indexes differ.
	 */
	public static final int MDI_BASIC = DigitalSignature.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = DigitalSignature.class.hashCode() + 1;

	private DateTime dateSigned = null;
	private Integer storeId = null;
	private Integer userId = null;
	private String signature = null;
	private Integer referenceType = null;
	private Long referenceId = null;
	private String ipAddress = null;
	private String computerName = null;
	private String title = null;
	private String agreement = null;

	/**
	 * Response kinds; each value is the index of its expected text in REQUIRED_RESPONSES, e.g.
	 * TYPE_UNDERSTAND (1) maps to "YES".
	 */
	public static final int TYPE_ACCEPT = 0;
	public static final int TYPE_UNDERSTAND = 1;
	public static final int TYPE_USER_PASSWORD = 2;
	public static final String REQUIRED_RESPONSE_I_ACCEPT = "I ACCEPT";
	public static final String REQUIRED_RESPONSE_UNDERSTAND = "YES";
	public static final String REQUIRED_RESPONSE_PASSWORD = "USER PASSWORD";
	/**
	 * Order must follow the TYPE_ constants above, since those values index this array.
	 */
	public static final String[] REQUIRED_RESPONSES = new String[] { REQUIRED_RESPONSE_I_ACCEPT,
			REQUIRED_RESPONSE_UNDERSTAND, REQUIRED_RESPONSE_PASSWORD };

	/**
	 * Closing prompts; the full warning texts below end with the same sentences, so each warning
	 * asks for a response listed in REQUIRED_RESPONSES.
	 */
	public static final String MESSAGE_I_ACCEPT = "<br><br>Do you still want to accept the risk and assume the responsibility? If so, type 'I ACCEPT'.";
	public static final String MESSAGE_DO_YOU_UNDERSTAND = "<br><br>Do you understand the above message? If so, type 'YES'.";

	// Reference types stored with a signature
	public static final int REFERENCE_TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV = 0;
	/**
	 * These values also index TITLES and MESSAGES, so
	 * MESSAGES[REFERENCE_TYPE_LAST_FOUR_DOESNT_PROCESS] is the last-four warning.
	 */
	public static final int REFERENCE_TYPE_LAST_FOUR_DOESNT_PROCESS = 1;
	public static final KeyValuePair TYPE_LAST_FOUR_DOESNT_PROCESS = new KeyValuePair(REFERENCE_TYPE_LAST_FOUR_DOESNT_PROCESS, 1);
	public static final KeyValuePair TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV = new KeyValuePair(REFERENCE_TYPE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, 2);

	/**
	 * Built once when the class is initialized, so the system name from SMoKEMetaData is fixed at
	 * that moment. The text asks for 'I ACCEPT', which matches TYPE_ACCEPT.
	 */
	public static final String MESSAGE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV
    = "<html>Processing a card MANUALLY is not recommended. Your risk of a charge "
        + "back increases when you do not use EMV. It is highly recommended to provide "
        + "the AVS and CVV information when doing these transactions as that will help (not prevent) "
        + "a chargeback. <br><br>Example Retail Co. is not responsible for 'Card Not Present' transactions on "
        + "your 'Card Present/Retail' account.<br><br>Card not present transactions are subject to "
        + "Mastercard Rules and Regulations 9.2.1. This applies to all types of credit cards. "
        + "If you would like to accept 'Card Not Present' transactions within "
        + SMoKEMetaData.getSystemName() + " then you must register an additional 'Card Not Present' credit card account with "
        + "MCC 5993-T." + "<br><br>This will also be required if you use the " + 
            SMoKEMetaData.getSystemName() + " Online Store. This will protect you from losing your credit card processing abilities. If you are caught "
        + "doing 'Card Not Present' transactions with your Retail Credit Card Account, then you "
        + "may lose your ability to process credit cards as well as heavy fines. Getting a second "
        + "'Card Not Present' account will help protect you from this happening. It is serious "
        + "and this is something you should consider. Go to your main window and click Help -> Help with Credit Card "
        + "Issues to get the contact information for your reseller. They can assist with this."
        + "<br><br>Do you still want to accept the risk and assume the responsibility? If so, type 'I ACCEPT'.";

	/**
	 * Asks for 'YES', matching TYPE_UNDERSTAND. Like the previous message, it is assembled at
	 * class initialization.
	 */
	public static final String MESSAGE_LAST_FOUR_DOESNT_PROCESS = "<html>INPUTTING THE LAST FOUR OF A CARD WILL NOT PROCESS A PAYMENT!!!<br><br>"
			+ "Inputting last four should only be used for when you have already<br>"
			+ "processed this card on the USAePay website. This function is only so that<br>"
			+ "you can record the transaction into " + SMoKEMetaData.getSystemName() + ".<br><br>"
			+ "Again, this function will NOT process a payment<br><br>"
			+ "Do you understand the above message? If so, type 'YES'.";

	/**
	 * Keys rather than display text: each entry is the constant name of the message at the same
	 * index in MESSAGES, and both arrays are ordered by REFERENCE_TYPE_ value.
	 */
	public static final String[] TITLES = { "MESSAGE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV",
			"MESSAGE_LAST_FOUR_DOESNT_PROCESS" };
	public static final String[] MESSAGES = { MESSAGE_CARD_PRESENT_ACCOUNT_BYPASSING_EMV, 
			MESSAGE_LAST_FOUR_DOESNT_PROCESS };


	/**
	 * Stores every argument as given, with no checks, and any of them may be null.
	 * createFromResultSet uses this constructor to rebuild stored rows.
	 */
	public DigitalSignature(Integer id, DateTime dateSigned, Integer storeId, Integer userId, String signature,
			Integer referenceType, Long referenceId, String ipAddress, String computerName, String title,
			String agreement) {
		super(id);
		this.dateSigned = dateSigned;
		this.storeId = storeId;
		this.userId = userId;
		this.signature = signature;
		this.referenceType = referenceType;
		this.referenceId = referenceId;
		this.ipAddress = ipAddress;
		this.computerName = computerName;
		this.title = title;
		this.agreement = agreement;

	}

	/**
	 * Parameter order must match the column order in getQueryBuilder, with the id bound last for
	 * the WHERE clause. When updateOrInsert is 2 only the id is bound, at index 1.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// The ten column values take indexes 1 to 10, so i reaches 11 for the id. Changing a
		// column in getQueryBuilder means changing this list at the same position.
		int i = 1;
		if (updateOrInsert != 2) {
			Utils.psSetParamAsTimestamp(ps, i++, dateSigned);
			Utils.psSetParam(ps, i++, storeId);
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, signature);
			Utils.psSetParam(ps, i++, referenceType);
			Utils.psSetParam(ps, i++, referenceId);
			Utils.psSetParam(ps, i++, ipAddress);
			Utils.psSetParam(ps, i++, computerName);
			Utils.psSetParam(ps, i++, title);
			Utils.psSetParam(ps, i++, agreement);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The column order here fixes the parameter order used by getPreparedStatement; id is the
		// only WHERE column.
		QueryBuilderNew qb = new QueryBuilderNew("digitalsignature");
		qb.addColumn("dateSigned");
		qb.addColumn("storeId");
		qb.addColumn("userId");
		qb.addColumn("signature");
		qb.addColumn("referenceType");
		qb.addColumn("referenceId");
		qb.addColumn("ipAddress");
		qb.addColumn("computerName");
		qb.addColumn("title");
		qb.addColumn("agreement");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		// For MDI_BASIC, the eight values line up one-to-one with the eight columns added in
		// getMetaData; storeId, title and agreement are not shown. The user id is turned into a
		// user object through SMoKEMetaData. Any index other than the two known ones yields an
		// empty vector.
		if (metaDataIndex == MDI_BASIC) {
			v.addElement(this);
			v.addElement(dateSigned);
			v.addElement(SMoKEMetaData.getUserById(userId));
			v.addElement(signature);
			v.addElement(referenceType);
			v.addElement(referenceId);
			v.addElement(ipAddress);
			v.addElement(computerName);
		} else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			// Only the object itself, whose toString supplies the display text.
			v.addElement(this);
		}
		return v;
	}
	
	@Override
	public String toString() {
		// Shown in the object column of the table; for example, id 42 renders as "Digital
		// Signature Id #42".
		return "Digital Signature Id #" + id;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		// Columns are added in the same order getV fills an MDI_BASIC row. The first column holds
		// the DigitalSignature itself and is marked as the object column. Only one row can be
		// selected at a time.
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", DigitalSignature.class, null, 0,
				50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Timestamp</html>", DateTime.class, 70,
				2, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>User</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>Digital<br>Signature</html>", String.class, null,
				2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>Reference<br>Type</html>", Integer.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>Reference<br>Id</html>", Integer.class, null, 0, 50);
		HBTableColumn tc6 = new HBTableColumn("<html><center>IP<br>Address</html>", String.class, null,
				2, 50);
		HBTableColumn tc7 = new HBTableColumn("<html><center>Computer<br>Name</html>", String.class, null,
				2, 50);

		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		data.addColumn(tc6);
		data.addColumn(tc7);
		tc0.setAsObjectColumn();
		data.setFontSize(12);
		data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static DigitalSignature createFromResultSet(ResultSet rs) throws SQLException {
		// getInt returns 0 when the id is SQL NULL. The other columns are read through Utils
		// helpers under the same names that getQueryBuilder writes.
		int id = rs.getInt("id");
		DateTime dateSigned = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateSigned");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		String signature = Utils.resultSetGetString(rs, "signature");
		Integer referenceType = Utils.resultSetGetInteger(rs, "referenceType");
		Long referenceId = Utils.resultSetGetLong(rs, "referenceId");
		String ipAddress = Utils.resultSetGetString(rs, "ipAddress");
		String computerName = Utils.resultSetGetString(rs, "computerName");
		String title = Utils.resultSetGetString(rs, "title");
		String agreement = Utils.resultSetGetString(rs, "agreement");

		return new DigitalSignature(id, dateSigned, storeId, userId, signature, referenceType, referenceId, ipAddress,
				computerName, title, agreement);
	}

	/**
	 * Saves at once: every call hands the object to updateOrInsert with the connection from
	 * SmokeUtils.getDB, rather than waiting for a later save.
	 */
	public void setReferenceId(Long referenceId) {
		this.referenceId = referenceId;
		updateOrInsert(SmokeUtils.getDB());
	}

	public Integer getReferenceType() {
		return referenceType;
	}

}
