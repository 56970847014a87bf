/*
 * Holds one credit-card account record: its type, gateway and processor credentials, five
 * general-purpose input slots whose meaning depends on the gateway id, and flags for live and
 * active state, validity dates, timeout and batch closing. Rows are read through
 * createFromResultSet and written through getQueryBuilder together with getPreparedStatement,
 * which list the same thirty columns in the same order and finish with the id. Table views combine
 * getMetaData, which defines the columns, with getV, which supplies one row's values in matching
 * order. New accounts come from createNew or from parseFromEmail, which also saves a terminal
 * device and reloads the Processor cache. sendDetailsToRepAndSupport turns the stored values into
 * a plain-text summary, puts it on the clipboard and emails it.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.USAePayCreditCardAccount;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JOptionPane;

import org.joda.time.DateTime;

/**
 * Almost every field is a nullable wrapper, so methods that index arrays or call equals on type,
 * gatewayId or processingMethod require those values to be set; only closeBatchAtDrawerClose is a
 * primitive and can never be null.
 */
public class CreditCardAccount extends HBObjectDB
{
	/**
	 * Both indexes come from the identity hash of the Class object, so their numeric value can
	 * differ from one JVM run to the next; compare them only within a running process and never
	 * store them.
	 */
	public static final int MDI_BASIC = CreditCardAccount.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CreditCardAccount.class.hashCode() + 1;

	/**
	 * Prefixes that parseFromEmail looks for at the start of each trimmed line of pasted text; the
	 * trailing colon is part of the match, so "User ID" without a colon is not recognised.
	 */
	private static final String LABEL_MERCHANT_ACCOUNT = "Merchant Account:";
	private static final String LABEL_LOCATION_ADMIN_USERNAME = "Location Admin Username:";
	private static final String LABEL_LOCATION_ID = "Location ID:";
	private static final String LABEL_DBA_NAME = "DBA Name:";
	private static final String LABEL_PRODUCTION_ID = "Production IDs:";
	private static final String LABEL_USER_ID = "User ID:";
	private static final String LABEL_USER_API_KEY = "User API Key:";
	private static final String LABEL_USER_HASH_KEY = "User Hash Key:";
	private static final String LABEL_TERMINAL_ID = "Terminal ID:";
	private static final String LABEL_SERIAL_NUMBER = "Serial Number:";

	private Integer type = 0;
	private String name = null;
	private String description = null;
	/**
	 * The input slots have no fixed meaning: for gateway id 1, parseFromEmail fills input1 to
	 * input5 with user id, user API key, location id, production id and user hash key, and
	 * getSettings labels input1 and input2 differently for gateway 0.
	 */
	private String input1 = null;
	private String input2 = null;
	private String input3 = null;
	private String input4 = null;
	private String input5 = null;
	private Integer processingMethod = 1;
	private Boolean live = true;
	private DateTime start = null;
	private DateTime end = null;
	private Boolean active = null;

	/**
	 * gatewayId chooses the branch in getSettings, hasVitals, sendDetailsToRepAndSupport and
	 * createNew, and is used directly as an index into CreditCardProcessingConstants.GATEWAYS.
	 */
	private Integer gatewayId = null;
	private String gatewayMerchantId = null;
	private String gatewayUsername = null;
	private String gatewayPassword = null;
	private String gatewayPasswordHint = null;
	private String gatewayLegacyMerchantId = null;
	private String gatewayLegacyVTId = null;
	private String gatewayLegacyUsername = null;
	private String gatewayLegacyPassword = null;
	private String gatewayLegacyPasswordHint = null;

	private Integer processorId = null;
	private String processorMerchantId = null;
	private String processorUsername = null;
	private String processorPassword = null;
	private String processorPasswordHint = null;

	/**
	 * Null here means no timeout was chosen yet; getTimeout replaces it with the default on first
	 * read and keeps that value.
	 */
	private Integer timeout = null;
	private boolean closeBatchAtDrawerClose = false;

	/**
	 * Stores every argument as given, with no checks or defaults, so nulls passed in remain null
	 * until a lazy getter such as getTimeout or isActive replaces them.
	 */
	public CreditCardAccount(
			Integer id,
			Integer type,
			String name,
			String description,
			String input1,
			String input2,
			String input3,
			String input4,
			String input5,
			Integer processingMethod,
			Boolean live,
			DateTime start,
			DateTime end,
			Boolean active,

			Integer gatewayId,
			String gatewayMerchantId,
			String gatewayUsername,
			String gatewayPassword,
			String gatewayPasswordHint,
			String gatewayLegacyMerchantId,
			String gatewayLegacyVTId,
			String gatewayLegacyUsername,
			String gatewayLegacyPassword,
			String gatewayLegacyPasswordHint,

			Integer processorId,
			String processorMerchantId,
			String processorUsername,
			String processorPassword,
			String processorPasswordHint,

			Integer timeout,
			boolean closeBatchAtDrawerClose)
	{
		super(id);
		this.type = type;
		this.name = name;
		this.description = description;
		this.input1 = input1;
		this.input2 = input2;
		this.input3 = input3;
		this.input4 = input4;
		this.input5 = input5;
		this.processingMethod = processingMethod;
		this.live = live;
		this.start = start;
		this.end = end;
		this.active = active;

		this.gatewayId = gatewayId;
		this.gatewayMerchantId = gatewayMerchantId;
		this.gatewayUsername = gatewayUsername;
		this.gatewayPassword = gatewayPassword;
		this.gatewayPasswordHint = gatewayPasswordHint;
		this.gatewayLegacyMerchantId = gatewayLegacyMerchantId;
		this.gatewayLegacyVTId = gatewayLegacyVTId;
		this.gatewayLegacyUsername = gatewayLegacyUsername;
		this.gatewayLegacyPassword = gatewayLegacyPassword;
		this.gatewayLegacyPasswordHint = gatewayLegacyPasswordHint;

		this.processorId = processorId;
		this.processorMerchantId = processorMerchantId;
		this.processorUsername = processorUsername;
		this.processorPassword = processorPassword;
		this.processorPasswordHint = processorPasswordHint;

		this.timeout = timeout;
		this.closeBatchAtDrawerClose = closeBatchAtDrawerClose;
	}

	/**
	 * Copies field by field through the getters, which has side effects on the source: getTimeout
	 * writes the default timeout into a source whose timeout was null, so both objects end up with
	 * DEFAULT_TIMEOUT, and isLive unboxes live, so a source with null live throws a
	 * NullPointerException.
	 */
	public CreditCardAccount(CreditCardAccount cca)
	{
		super(cca.getId());
		type = cca.getType();
		name = cca.getName();
		description = cca.getDescription();
		input1 = cca.getInput1();
		input2 = cca.getInput2();
		input3 = cca.getInput3();
		input4 = cca.getInput4();
		input5 = cca.getInput5();
		processingMethod = cca.getProcessingMethod();
		live = cca.isLive();
		start = cca.getStart();
		end = cca.getEnd();
		active = cca.getActive();

		gatewayId = cca.getGatewayId();
		gatewayMerchantId = cca.getGatewayMerchantId();
		gatewayUsername = cca.getGatewayUsername();
		gatewayPassword = cca.getGatewayPassword();
		gatewayPasswordHint = cca.getGatewayPasswordHint();
		gatewayLegacyMerchantId = cca.getGatewayLegacyMerchantId();
		gatewayLegacyVTId = cca.getGatewayLegacyVTId();
		gatewayLegacyUsername = cca.getGatewayLegacyUsername();
		gatewayLegacyPassword = cca.getGatewayLegacyPassword();
		gatewayLegacyPasswordHint = cca.getGatewayLegacyPasswordHint();

		processorId = cca.getProcessorId();
		processorMerchantId = cca.getProcessorMerchantId();
		processorUsername = cca.getProcessorUsername();
		processorPassword = cca.getProcessorPassword();
		processorPasswordHint = cca.getProcessorPasswordHint();

		timeout = cca.getTimeout();
		closeBatchAtDrawerClose = cca.isCloseBatchAtDrawerClose();
	}

	@Override
	public PreparedStatement getPreparedStatement(
			Connection db,
			int updateOrInsert) throws SQLException
	{
		// When updateOrInsert is 2, the statement comes back with nothing bound; for any other
		// value all columns and then the id are bound below.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;

		if (updateOrInsert != 2)
		{
			// Bind order must match the column order in getQueryBuilder: type is parameter 1,
			// closeBatchAtDrawerClose parameter 30. Any column added, removed or moved has to
			// change in both places.
			Utils.psSetParam(ps, i++, this.type);
			Utils.psSetParam(ps, i++, this.name);
			Utils.psSetParam(ps, i++, this.description);
			Utils.psSetParam(ps, i++, this.input1);
			Utils.psSetParam(ps, i++, this.input2);
			Utils.psSetParam(ps, i++, this.input3);
			Utils.psSetParam(ps, i++, this.input4);
			Utils.psSetParam(ps, i++, this.input5);
			Utils.psSetParam(ps, i++, this.processingMethod);
			Utils.psSetParam(ps, i++, this.live);
			// Dates are bound as timestamps, and createFromResultSet reads the same columns back
			// through the matching timestamp helper.
			Utils.psSetParamAsTimestamp(ps, i++, this.start);
			Utils.psSetParamAsTimestamp(ps, i++, this.end);
			Utils.psSetParam(ps, i++, this.active);

			Utils.psSetParam(ps, i++, this.gatewayId);
			Utils.psSetParam(ps, i++, this.gatewayMerchantId);
			Utils.psSetParam(ps, i++, this.gatewayUsername);
			Utils.psSetParam(ps, i++, this.gatewayPassword);
			Utils.psSetParam(ps, i++, this.gatewayPasswordHint);
			Utils.psSetParam(ps, i++, this.gatewayLegacyMerchantId);
			Utils.psSetParam(ps, i++, this.gatewayLegacyVTId);
			Utils.psSetParam(ps, i++, this.gatewayLegacyUsername);
			Utils.psSetParam(ps, i++, this.gatewayLegacyPassword);
			Utils.psSetParam(ps, i++, this.gatewayLegacyPasswordHint);

			Utils.psSetParam(ps, i++, this.processorId);
			Utils.psSetParam(ps, i++, this.processorMerchantId);
			Utils.psSetParam(ps, i++, this.processorUsername);
			Utils.psSetParam(ps, i++, this.processorPassword);
			Utils.psSetParam(ps, i++, this.processorPasswordHint);

			Utils.psSetParam(ps, i++, this.timeout);
			Utils.psSetParam(ps, i++, Boolean.valueOf(this.closeBatchAtDrawerClose));

			// The id takes the next free position, parameter 31, after the thirty data columns,
			// which lines up with the single where column "id" in getQueryBuilder.
			super.setIdToPreparedSet(ps, i++, updateOrInsert);
		}
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// The columns are added in the same order that getPreparedStatement binds them and that
		// createFromResultSet reads them by name.
		QueryBuilderNew qb = new QueryBuilderNew("creditcardaccount");
		qb.addColumn("type");
		qb.addColumn("name");
		qb.addColumn("description");
		qb.addColumn("input1");
		qb.addColumn("input2");
		qb.addColumn("input3");
		qb.addColumn("input4");
		qb.addColumn("input5");
		qb.addColumn("processingMethod");
		qb.addColumn("live");
		qb.addColumn("start");
		qb.addColumn("end");
		qb.addColumn("active");

		qb.addColumn("gatewayId");
		qb.addColumn("gatewayMerchantId");
		qb.addColumn("gatewayUsername");
		qb.addColumn("gatewayPassword");
		qb.addColumn("gatewayPasswordHint");
		qb.addColumn("gatewayLegacyMerchantId");
		qb.addColumn("gatewayLegacyVTId");
		qb.addColumn("gatewayLegacyUsername");
		qb.addColumn("gatewayLegacyPassword");
		qb.addColumn("gatewayLegacyPasswordHint");

		qb.addColumn("processorId");
		qb.addColumn("processorMerchantId");
		qb.addColumn("processorUsername");
		qb.addColumn("processorPassword");
		qb.addColumn("processorPasswordHint");

		qb.addColumn("timeout");
		qb.addColumn("closeBatchAtDrawerClose");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		// For MDI_BASIC the six values match the columns added in getMetaData: gateway name, type
		// name, the account itself, processing method name, active, live. Building them indexes
		// three constant arrays, so gatewayId, type and processingMethod must be non-null and
		// within range. An unrecognised index returns an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(CreditCardProcessingConstants.GATEWAYS[gatewayId]);
			v.addElement(CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[type]);
			v.addElement(this);
			v.addElement(CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS[processingMethod]);
			v.addElement(new HBBoolean(active));
			v.addElement(new HBBoolean(live));
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			// The only cell is the object, so the table shows the result of toString.
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString()
	{
		// Appends the gateway merchant id in brackets when it is non-empty: name "Main" with id
		// "123" gives "Main [123]", and a null or empty id gives "Main [MERCH ID UNKNOWN]".
		String merchantId = " [MERCH ID UNKNOWN]";
		if (gatewayMerchantId != null && gatewayMerchantId.length() > 0)
		{
			merchantId = " [" + gatewayMerchantId + "]";
		}
		return name + merchantId;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return CreditCardAccount.MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The Active column is added before the Live column, matching the order in which getV adds
		// active and then live; swapping either list alone would put each value under the wrong
		// heading.
		HBTableColumn tcGateway = new HBTableColumn("<html><center>Credit<br>Card<br>Gateway</html>", String.class, null, 2, 200);
		HBTableColumn tcType = new HBTableColumn("<html><center>Type</html>", String.class, null, 0, 200);
		HBTableColumn tcObject = new HBTableColumn("<html><center>Credit<br>Card<br>Account</html>", CreditCardAccount.class, null, 2, 500);
		HBTableColumn tcProcessingMethod = new HBTableColumn("<html><center>Processing<br>Method</html>", Integer.class, null, 0, 200);
		HBTableColumn tcLive = new HBTableColumn("<html><center>Live</html>", HBBoolean.class, null, 0, 50);
		HBTableColumn tcActive = new HBTableColumn("<html><center>Active</html>", HBBoolean.class, null, 0, 50);

		data.addColumn(tcGateway);
		data.addColumn(tcType);
		data.addColumn(tcObject);
		data.addColumn(tcProcessingMethod);
		data.addColumn(tcActive);
		data.addColumn(tcLive);

		tcLive.isSetBackgroundColorFromObject();
		tcActive.isSetBackgroundColorFromObject();
		tcObject.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public static CreditCardAccount createFromResultSet(ResultSet rs) throws SQLException
	{
		// The id is read with getInt, which returns 0 for SQL NULL, while all other columns go
		// through helpers that return wrapper types or strings.
		int id = rs.getInt("id");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		String name = Utils.resultSetGetString(rs, "name");
		String description = Utils.resultSetGetString(rs, "description");
		String input1 = Utils.resultSetGetString(rs, "input1");
		String input2 = Utils.resultSetGetString(rs, "input2");
		String input3 = Utils.resultSetGetString(rs, "input3");
		String input4 = Utils.resultSetGetString(rs, "input4");
		String input5 = Utils.resultSetGetString(rs, "input5");
		Integer processingMethod = Utils.resultSetGetInteger(rs, "processingMethod");
		Boolean live = Utils.resultSetGetBoolean(rs, "live");
		DateTime start = Utils.resultSetGetDateTimeFromTimestamp(rs, "start");
		DateTime end = Utils.resultSetGetDateTimeFromTimestamp(rs, "end");
		Boolean active = Utils.resultSetGetBoolean(rs, "active");

		Integer gatewayId = Utils.resultSetGetInteger(rs, "gatewayId");
		String gatewayMerchantId = Utils.resultSetGetString(rs, "gatewayMerchantId");
		String gatewayUsername = Utils.resultSetGetString(rs, "gatewayUsername");
		String gatewayPassword = Utils.resultSetGetString(rs, "gatewayPassword");
		String gatewayPasswordHint = Utils.resultSetGetString(rs, "gatewayPasswordHint");
		String gatewayLegacyMerchantId = Utils.resultSetGetString(rs, "gatewayLegacyMerchantId");
		String gatewayLegacyVTId = Utils.resultSetGetString(rs, "gatewayLegacyVTId");
		String gatewayLegacyUsername = Utils.resultSetGetString(rs, "gatewayLegacyUsername");
		String gatewayLegacyPassword = Utils.resultSetGetString(rs, "gatewayLegacyPassword");
		String gatewayLegacyPasswordHint = Utils.resultSetGetString(rs, "gatewayLegacyPasswordHint");

		Integer processorId = Utils.resultSetGetInteger(rs, "processorId");
		String processorMerchantId = Utils.resultSetGetString(rs, "processorMerchantId");
		String processorUsername = Utils.resultSetGetString(rs, "processorUsername");
		String processorPassword = Utils.resultSetGetString(rs, "processorPassword");
		String processorPasswordHint = Utils.resultSetGetString(rs, "processorPasswordHint");

		Integer timeout = Utils.resultSetGetInteger(rs, "timeout");
		// The flag is read into a primitive, which matches the primitive field and constructor
		// parameter.
		boolean closeBatchAtDrawerClose = Utils.resultSetGetBooleanFalseIfNull(rs, "closeBatchAtDrawerClose");

		return new CreditCardAccount(
				id,
				type,
				name,
				description,
				input1, input2, input3, input4, input5,
				processingMethod,
				live,
				start,
				end,
				active,

				gatewayId, gatewayMerchantId, gatewayUsername, gatewayPassword, gatewayPasswordHint,
				gatewayLegacyMerchantId, gatewayLegacyVTId, gatewayLegacyUsername, gatewayLegacyPassword, gatewayLegacyPasswordHint,

				processorId, processorMerchantId, processorUsername, processorPassword, processorPasswordHint,
				timeout,
				closeBatchAtDrawerClose);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Integer getType()
	{
		return type;
	}

	public static String getName(Integer creditCardAccountId)
	{
		// Returns the placeholder "<<< UNKNOWN >>>" when the Processor lookup finds no account for
		// the id, including when the id is null.
		String name = "<<< UNKNOWN >>>";
		CreditCardAccount cca = Processor.getCreditCardAccountById(creditCardAccountId);
		if (cca != null)
		{
			name = cca.getName();
		}
		return name;
	}

	public static CreditCardAccount getAllCreditCardAccountsObject()
	{
		// Builds an unsaved account with a null id and no gateway that acts as an "all accounts"
		// entry. Its toString is "All Credit Card Accounts [MERCH ID UNKNOWN]" because no merchant
		// id is set.
		Integer id = null;
		Integer type = 0;
		String name = "All Credit Card Accounts";
		String description = "All Credit Card Accounts";
		String input1 = null;
		String input2 = null;
		String input3 = null;
		String input4 = null;
		String input5 = null;
		Integer processingMethod = null;
		Boolean live = true;
		// The start date is set one hundred years before the current time.
		DateTime start = new DateTime().minusYears(100);
		DateTime end = null;
		Boolean active = true;
		Integer gatewayId = null;
		String gatewayMerchantId = null;
		String gatewayUsername = null;
		String gatewayPassword = null;
		String gatewayPasswordHint = null;
		String gatewayLegacyMerchantId = null;
		String gatewayLegacyVTId = null;
		String gatewayLegacyUsername = null;
		String gatewayLegacyPassword = null;
		String gatewayLegacyPasswordHint = null;
		Integer processorId = null;
		String processorMerchantId = null;
		String processorUsername = null;
		String processorPassword = null;
		String processorPasswordHint = null;
		Integer timeout = 45;
		boolean closeBatchAtDrawerClose = false;
		return new CreditCardAccount(
				id,
				type,
				name,
				description,
				input1, input2, input3, input4, input5,
				processingMethod,
				live,
				start,
				end,
				active,
				gatewayId, gatewayMerchantId, gatewayUsername, gatewayPassword, gatewayPasswordHint,
				gatewayLegacyMerchantId, gatewayLegacyVTId, gatewayLegacyUsername, gatewayLegacyPassword, gatewayLegacyPasswordHint,
				processorId, processorMerchantId, processorUsername, processorPassword, processorPasswordHint,
				timeout,
				closeBatchAtDrawerClose);
	}

	public String getInput1()
	{
		return input1;
	}

	public void setInput1(String input1)
	{
		this.input1 = input1;
	}

	public Boolean getLive()
	{
		return live;
	}

	public DateTime getStart()
	{
		return start;
	}

	public DateTime getEnd()
	{
		return end;
	}

	public String getInput2()
	{
		return input2;
	}

	public void setInput2(String input2)
	{
		this.input2 = input2;
	}

	public String getInput3()
	{
		return input3;
	}

	public void setInput3(String input3)
	{
		this.input3 = input3;
	}

	public String getInput4()
	{
		return input4;
	}

	public void setInput4(String input4)
	{
		this.input4 = input4;
	}

	public String getInput5()
	{
		return input5;
	}

	public void setInput5(String input5)
	{
		this.input5 = input5;
	}

	public String getTypeString()
	{
		// Uses type directly as an array index, so type 0, 1 and 2 each map to a fixed entry and a
		// null type throws.
		return CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[type];
	}

	public String getSettings()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Name -> " + name + "<br>");
		sb.append("Type -> " + getTypeString() + "<br>");
		sb.append("Live -> " + live + "<br>");
		sb.append("Active -> " + active + "<br>");
		sb.append("Start Date -> " + start + "<br>");
		sb.append("End Date -> " + end + "<br>");

		// Gateway 0 shows input1 and input2 as an API key and pin, gateway 1 shows input1 to
		// input4 under the labels that parseFromEmail fills, and any other or null gateway lists
		// the raw inputs. input5 is not shown in any branch. Both named branches index the
		// processing-method array, so processingMethod must be set for them.
		if (gatewayId != null && gatewayId.equals(0))
		{
			sb.append("API Key -> " + input1 + "<br>");

			// Only a null pin gets the placeholder text; an empty string is printed as it is.
			if (input2 == null)
			{
				sb.append("API Pin -> NO PIN PROVIDED<br>");
			}
			else
			{
				sb.append("API Pin -> " + input2 + "<br>");
			}

			sb.append("Processing Method -> " + CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS[processingMethod] + "<br>");
		}
		else if (gatewayId != null && gatewayId.equals(1))
		{
			sb.append("User Id -> " + input1 + "<br>");
			sb.append("User API Key -> " + input2 + "<br>");
			sb.append("Location Id -> " + input3 + "<br>");
			sb.append("Product Transaction Id -> " + input4 + "<br>");
			sb.append("Processing Method -> " + CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS[processingMethod] + "<br>");
		}
		else
		{
			sb.append("Input 1 -> " + input1 + "<br>");
			sb.append("Input 2 -> " + input2 + "<br>");
			sb.append("Input 3 -> " + input3 + "<br>");
			sb.append("Input 4 -> " + input4 + "<br>");
		}

		return sb.toString();
	}

	public boolean isLive()
	{
		// Unlike getLive, this unboxes the field, so it throws when live is null.
		return live;
	}

	public String getGatewayMerchantId()
	{
		return gatewayMerchantId;
	}

	public void setGatewayMerchantId(String gatewayMerchantId)
	{
		this.gatewayMerchantId = gatewayMerchantId;
	}

	public String getGatewayUsername()
	{
		return gatewayUsername;
	}

	public void setGatewayUsername(String gatewayUsername)
	{
		this.gatewayUsername = gatewayUsername;
	}

	public String getGatewayPassword()
	{
		return gatewayPassword;
	}

	public void setGatewayPassword(String gatewayPassword)
	{
		this.gatewayPassword = gatewayPassword;
	}

	public String getGatewayPasswordHint()
	{
		return gatewayPasswordHint;
	}

	public void setGatewayPasswordHint(String gatewayPasswordHint)
	{
		this.gatewayPasswordHint = gatewayPasswordHint;
	}

	public String getGatewayLegacyMerchantId()
	{
		return gatewayLegacyMerchantId;
	}

	public void setGatewayLegacyMerchantId(String gatewayLegacyMerchantId)
	{
		this.gatewayLegacyMerchantId = gatewayLegacyMerchantId;
	}

	public String getGatewayLegacyVTId()
	{
		return gatewayLegacyVTId;
	}

	public void setGatewayLegacyVTId(String gatewayLegacyVTId)
	{
		this.gatewayLegacyVTId = gatewayLegacyVTId;
	}

	public String getGatewayLegacyUsername()
	{
		return gatewayLegacyUsername;
	}

	public void setGatewayLegacyUsername(String gatewayLegacyUsername)
	{
		this.gatewayLegacyUsername = gatewayLegacyUsername;
	}

	public String getGatewayLegacyPassword()
	{
		return gatewayLegacyPassword;
	}

	public void setGatewayLegacyPassword(String gatewayLegacyPassword)
	{
		this.gatewayLegacyPassword = gatewayLegacyPassword;
	}

	public String getGatewayLegacyPasswordHint()
	{
		return gatewayLegacyPasswordHint;
	}

	public void setGatewayLegacyPasswordHint(String gatewayLegacyPasswordHint)
	{
		this.gatewayLegacyPasswordHint = gatewayLegacyPasswordHint;
	}

	public Integer getProcessorId()
	{
		return processorId;
	}

	public void setProcessorId(Integer processorId)
	{
		this.processorId = processorId;
	}

	public String getProcessorMerchantId()
	{
		return processorMerchantId;
	}

	public void setProcessorMerchantId(String processorMerchantId)
	{
		this.processorMerchantId = processorMerchantId;
	}

	public String getProcessorUsername()
	{
		return processorUsername;
	}

	public void setProcessorUsername(String processorUsername)
	{
		this.processorUsername = processorUsername;
	}

	public String getProcessorPassword()
	{
		return processorPassword;
	}

	public void setProcessorPassword(String processorPassword)
	{
		this.processorPassword = processorPassword;
	}

	public String getProcessorPasswordHint()
	{
		return processorPasswordHint;
	}

	public void setProcessorPasswordHint(String processorPasswordHint)
	{
		this.processorPasswordHint = processorPasswordHint;
	}

	public Integer getTimeout()
	{
		// Writes the default into the field on first read, so a later save stores the default.
		// getPreparedStatement reads the field directly, so an account saved before any getTimeout
		// call stores null.
		if (timeout == null)
		{
			timeout = CreditCardProcessingConstants.DEFAULT_TIMEOUT;
		}
		return timeout;
	}

	public void setTimeout(Integer timeout)
	{
		this.timeout = timeout;
	}

	public boolean isRetailAccount()
	{
		// Type 1 is retail, 2 is card not present and 0 is sandbox. All three call equals on
		// getType(), so a null type throws a NullPointerException.
		return (this.getType().equals(1));
	}

	public boolean isCardNotPresentAccount()
	{
		return (this.getType().equals(2));
	}

	public boolean isSandbox()
	{
		return (this.getType().equals(0));
	}

	public String getGatewayName()
	{
		// Indexes GATEWAYS with the unboxed id, so a null gatewayId throws, as does an id outside
		// the array.
		return CreditCardProcessingConstants.GATEWAYS[gatewayId];
	}

	public Integer getGatewayId()
	{
		return gatewayId;
	}

	public void setGatewayId(Integer gatewayId)
	{
		this.gatewayId = gatewayId;
	}

	public boolean hasVitals()
	{
		// Gateways 0 and 1 both need only input1 and input2 to be non-null, and empty strings pass
		// the check. Any other gateway, or a null gateway, returns false.
		if (gatewayId != null && gatewayId.equals(0))
		{
			return (input1 != null && input2 != null);
		}
		else if (gatewayId != null && gatewayId.equals(1))
		{
			return (input1 != null && input2 != null);
		}
		return false;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Boolean getActive()
	{
		return active;
	}

	public boolean isActive()
	{
		// Treats a null flag as inactive and writes false back into the field, so after this call
		// getActive also returns false rather than null.
		if (active == null)
		{
			active = false;
		}
		return active;
	}

	public void setActive(Boolean active)
	{
		this.active = active;
	}

	public Integer getProcessingMethod()
	{
		return processingMethod;
	}

	public void setProcessingMethod(Integer processingMethod)
	{
		this.processingMethod = processingMethod;
	}

	public boolean isCloseBatchAtDrawerClose()
	{
		return closeBatchAtDrawerClose;
	}

	public void setCloseBatchAtDrawerClose(boolean closeBatchAtDrawerClose)
	{
		this.closeBatchAtDrawerClose = closeBatchAtDrawerClose;
	}

	/**
	 * These static defaults return null or false. Static methods are hidden rather than
	 * overridden, so a same-named method in a subclass only runs when that subclass is named at
	 * the call site.
	 */
	public static String getTitle()
	{
		return null;
	}

	public static String getInput1Label()
	{
		return null;
	}

	public static String getInput2Label()
	{
		return null;
	}

	public static String getInput3Label()
	{
		return null;
	}

	public static String getInput4Label()
	{
		return null;
	}

	public static String getInput5Label()
	{
		return null;
	}

	public static boolean allowBatchClosingSelection()
	{
		return false;
	}

	public static String getHelpInput4(Component c, HBUser user, CreditCardAccount cca)
	{
		// Always shows the same message dialog, centred on the given component, and returns null;
		// the user and account arguments are not read.
		JOptionPane.showMessageDialog(c, "There is no help available for this field. Please contact support if you need a hand.");
		return null;
	}

	public void sendDetailsToRepAndSupport(HBUser user, LinkedList<String> emails, boolean sendPassword)
	{
		// Nothing is built, copied or sent while offline; the method returns silently.
		if (SmokeUtils.isConnectedToInternet())
		{
			// Adds a fixed address to the caller's own list, so the list grows by one on each call
			// and that address receives a copy along with the others.
			emails.add(Constants.KOSTA_CELL_EMAIL_LONG);
			String subject = "Toro - " + SmokeUtils.getStore().getName() + " - Credit Card Account Information";
			String body = "TORO Credit Card Information<br>" + SmokeUtils.getStore().getName() + "<br>";

			// Only type 1 is reported as retail; every other type, including sandbox type 0, is
			// reported as card not present.
			if (isRetailAccount())
			{
				body = body + "<br>Type: Card Present/Retail<br>";
			}
			else
			{
				body = body + "<br>Type: Card Not Present/Online/Mail Order<br>";
			}

			// Calls equals on getGatewayId(), so gatewayId must be non-null here. Gateway 0 and 1
			// details are read through their gateway-specific wrapper classes, built from this
			// account, and gateway 2 adds only its label.
			if (getGatewayId().equals(0))
			{
				USAePayCreditCardAccount usaepay = new USAePayCreditCardAccount(this);
				body = body + "<br>Gateway: USAePay";

				if (usaepay.getAPIKey() != null)
				{
					// Gateway-specific keys are always passed through Utils.mask, regardless of
					// sendPassword.
					body = body + "<br>USAePay API Key: " + Utils.mask(usaepay.getAPIKey());
				}
			}
			else if (getGatewayId().equals(1))
			{
				body = body + "<br>Gateway: Paya Connect";
				PayaCreditCardAccount paya = new PayaCreditCardAccount(this);
				if (paya.getDeveloperId() != null)
				{
					body = body + "<br>Paya Developer Id: " + paya.getDeveloperId();
				}
				if (paya.getLocationId() != null)
				{
					body = body + "<br>Paya Location Id: " + paya.getLocationId();
				}
				if (paya.getUserId() != null)
				{
					body = body + "<br>Paya User Id: " + paya.getUserId();
				}
				if (paya.getUserApiKey() != null)
				{
					body = body + "<br>Paya User API Key: " + Utils.mask(paya.getUserApiKey());
				}
				if (paya.getUserHashKey() != null)
				{
					body = body + "<br>Paya User Hash Key: " + Utils.mask(paya.getUserHashKey());
				}
			}
			else if (getGatewayId().equals(2))
			{
				body = body + "<br>Gateway: Standalone";
			}

			if (getGatewayMerchantId() != null)
			{
				body = body + "<br>Gateway Merchant Id: " + this.getGatewayMerchantId();
			}

			if (getGatewayUsername() != null)
			{
				body = body + "<br>Gateway Username: " + this.getGatewayUsername();
			}

			if (this.getGatewayPassword() != null)
			{
				// Only the gateway password and the legacy gateway password depend on
				// sendPassword: true includes them as stored, false masks them. The password hints
				// are always included as stored.
				if (sendPassword)
				{
					body = body + "<br>Gateway Password: " + this.getGatewayPassword();
				}
				else
				{
					body = body + "<br>Gateway Password: " + Utils.mask(this.getGatewayPassword());
				}
			}

			if (this.getGatewayPasswordHint() != null)
			{
				body = body + "<br>Gateway Password Hint: " + this.getGatewayPasswordHint();
			}

			if (this.getGatewayLegacyMerchantId() != null)
			{
				body = body + "<br>Gateway Legacy Merchant Id: " + this.getGatewayLegacyMerchantId();
			}

			if (this.getGatewayLegacyUsername() != null)
			{
				body = body + "<br>Gateway Legacy Username: " + this.getGatewayLegacyUsername();
			}

			if (this.getGatewayLegacyPassword() != null)
			{
				if (sendPassword)
				{
					body = body + "<br>Gateway Legacy Password: " + this.getGatewayLegacyPassword();
				}
				else
				{
					body = body + "<br>Gateway Legacy Password: " + Utils.mask(this.getGatewayLegacyPassword());
				}
			}

			if (this.getGatewayLegacyPasswordHint() != null)
			{
				body = body + "<br>Gateway Legacy Password Hint: " + this.getGatewayLegacyPasswordHint();
			}

			if (this.getGatewayLegacyVTId() != null)
			{
				body = body + "<br>Gateway Legacy VT Id: " + this.getGatewayLegacyVTId();
			}

			// Loads the terminals linked to this account's id; the count heading appears only when
			// at least one device is found, and each device is then listed on its own line.
			LinkedList<CreditCardDevice> devices = SmokeUtils.getDB().creditCardDevicesGet(getId(), true, null);
			if (devices.size() > 0)
			{
				body = body + "<br><br>Terminals [" + devices.size() + "]:";
			}
			for (CreditCardDevice device : devices)
			{
				body = body + "<br>" + device.getName() + " [" + device.getDeviceKey() + "]";
			}

			// The processor section is collected separately so that it, and its preceding blank
			// line, appear only when a processor merchant id or username is present.
			String processor = "";
			if (getProcessorMerchantId() != null)
			{
				processor = processor + "<br>Processor Merchant Id: " + this.getProcessorMerchantId();
			}

			if (getProcessorUsername() != null)
			{
				processor = processor + "<br>Processor Username: " + this.getProcessorUsername();
			}

			if (processor.length() > 0)
			{
				body = body + "<br>" + processor;
			}

			body = body + "<br><br>User Sending Information: <br>" + user.getName() + "<br>"
					+ user.getPhoneNumber() + "<br>"
					+ user.getEmail();

			// Assumes an owner exists; the owner's name, phone and email are read without a null
			// check.
			HBUser owner = SystemAccess.getOwner();
			body = body + "<br><br>Store Owner: <br>" + owner.getName() + "<br>"
					+ owner.getPhoneNumber() + "<br>"
					+ owner.getEmail();

			// The body is built with <br> markers and converted to CRLF line breaks here, so the
			// clipboard copy and every email get plain text.
			body = body.replaceAll("<br>", "\r\n");
			Utils.putStringOnClipboard(body);

			// Sends one message per address, each with a single recipient, so recipients do not
			// see each other's addresses. The subject and body are the same for all of them.
			for (String toContact : emails)
			{
				LOGGER.info("Sending message to: " + toContact);
				LinkedHashSet<String> to = new LinkedHashSet<String>();
				to.add(toContact);

				MessageExternal email = new MessageExternal(false, to, null,
						null, subject, body);
				email.setSessionToUse(-6);
				SmokeUtils.sendEmail(email);
			}
		}
	}

	public boolean isPaya()
	{
		// Both checks call equals on getGatewayId(), so they throw when gatewayId is null; isPaya
		// is true for gateway id 1 and isUSAePay for gateway id 0.
		return this.getGatewayId().equals(1);
	}

	public boolean isUSAePay()
	{
		return this.getGatewayId().equals(0);
	}

	public static CreditCardAccount parseFromEmail(HBUser user)
	{
		CreditCardAccount cca = null;
		// The pasted text is read from the dialog after setVisible(true) returns.
		DialogTextInput d = new DialogTextInput(user, "Paste in contents from Processor Email",
				"Paste in contents from Processor Email", "", true, false, false, null);
		d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
		d.setVisible(true);

		String serialNumber = null;
		String terminalId = null;
		String userHashKey = null;
		String userAPIKey = null;
		String userId = null;
		String productionId = null;
		String dbaName = null;
		String locationId = null;
		String adminUserName = null;
		String merchantAccount = null;

		String s = d.getText();
		// Null or empty text skips parsing and saving entirely, and the method returns null.
		if (s != null && s.length() > 0)
		{
			ArrayList<String> lines = Utils.convertStringToArrayList(s);
			for (String line : lines)
			{
				// Each line is trimmed before matching and then checked against the label prefixes
				// in turn; none of the prefixes starts another, so a line matches at most one.
				// When a label appears on several lines, the last one wins, and a label that never
				// appears leaves its value null.
				line = line.strip();
				if (line.startsWith(LABEL_MERCHANT_ACCOUNT))
				{
					// The label is removed and the remainder trimmed: "  Merchant Account: 12345 "
					// is stripped to "Merchant Account: 12345" and stored as "12345".
					merchantAccount = line.replace(LABEL_MERCHANT_ACCOUNT, "").strip();
				}
				else if (line.startsWith(LABEL_LOCATION_ADMIN_USERNAME))
				{
					adminUserName = line.replace(LABEL_LOCATION_ADMIN_USERNAME, "").strip();
				}
				else if (line.startsWith(LABEL_LOCATION_ID))
				{
					locationId = line.replace(LABEL_LOCATION_ID, "").strip();
				}
				else if (line.startsWith(LABEL_DBA_NAME))
				{
					dbaName = line;
				}
				else if (line.startsWith(LABEL_PRODUCTION_ID))
				{
					productionId = line.replace(LABEL_PRODUCTION_ID, "").strip();
				}
				else if (line.startsWith(LABEL_USER_ID))
				{
					userId = line.replace(LABEL_USER_ID, "").strip();
				}
				else if (line.startsWith(LABEL_USER_API_KEY))
				{
					userAPIKey = line.replace(LABEL_USER_API_KEY, "").strip();
				}
				else if (line.startsWith(LABEL_USER_HASH_KEY))
				{
					userHashKey = line.replace(LABEL_USER_HASH_KEY, "").strip();
				}
				else if (line.startsWith(LABEL_TERMINAL_ID))
				{
					terminalId = line.replace(LABEL_TERMINAL_ID, "").strip();
				}
				else if (line.startsWith(LABEL_SERIAL_NUMBER))
				{
					serialNumber = line.replace(LABEL_SERIAL_NUMBER, "").strip();
				}
			}

			// retail account on the Paya gateway
			cca = CreditCardAccount.createNew(1, 1);
			// Fields not set below keep the values from createNew: processing method 1, live,
			// start date of now and the default timeout until setTimeout(45) replaces it.
			cca.setName(SmokeUtils.getStore().getName() + " - Retail");
			cca.setDescription(dbaName);
			cca.setGatewayMerchantId(merchantAccount);
			cca.setGatewayUsername(adminUserName);
			cca.setActive(true);
			cca.setCloseBatchAtDrawerClose(false);
			cca.setInput1(userId);
			cca.setInput2(userAPIKey);
			cca.setInput3(locationId);
			cca.setInput4(productionId);
			cca.setInput5(userHashKey);
			cca.setTimeout(45);
			// The account is saved before the device is built so that cca.getId(), passed to the
			// device below, is read after the save.
			cca.updateOrInsert(SmokeUtils.getDB());

			// The device stores the parsed terminal id and serial number, either of which is null
			// when its label was missing from the text.
			CreditCardDevice ccd = new CreditCardDevice(null,
					SmokeUtils.getStore().getName() + " Terminal", "", "", terminalId, serialNumber,
					cca.getId(), true, DateTime.now(), null);
			ccd.updateOrInsert(SmokeUtils.getDB());

			// Reload runs after both rows are written, so lookups through Processor, such as
			// getName(Integer), can see the new account.
			Processor.reload();
		}

		return cca;
	}

	public static CreditCardAccount createNew(Integer creditCardAccountType, Integer gatewayId)
	{
		// A null gatewayId returns null without building anything. Otherwise the new account is
		// unsaved, with a null id, live and active set, a start date of now and the default
		// timeout.
		if (gatewayId != null)
		{
			// Every gateway except 2 starts with processing method 1; gateway 2 starts with 0.
			int processingMethod = 1;

			// standalone gateway
			if (gatewayId.intValue() == 2)
			{
				processingMethod = 0;
			}

			return new CreditCardAccount(
					null,
					creditCardAccountType,
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					processingMethod,
					true,
					new DateTime(),
					null,
					true,

					gatewayId,
					null, null, null, null,
					null, null, null, null,
					null,

					null,
					null, null, null,
					null,

					CreditCardProcessingConstants.DEFAULT_TIMEOUT,
					false);
		}
		return null;
	}
}
