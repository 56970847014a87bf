package com.solvitor.smoke.pos.common.database.connection;

import com.solvitor.hellasbae.issueReport.data.QueryToRunForUpdate;
import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.listToDo.data.ToDoUser;
import com.solvitor.modules.backupModule.Backup;
import com.solvitor.modules.instagramModule.data.HashTagList;
import com.solvitor.modules.instagramModule.data.IGAccount;
import com.solvitor.modules.instagramModule.data.IGFriendshipStatus;
import com.solvitor.modules.instagramModule.data.InstagramScheduledPost;
import com.solvitor.modules.moduleOnlineStoreFraudDetectionAssistance.WooCommerceOrderRiskAssessment;
import com.solvitor.modules.onlineStoreModule.common.ECommSite;
import com.solvitor.modules.onlineStoreModule.common.ECommSiteProductTypeRules;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceFraudFailedRule;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceOrder;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceShippingMethod;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.order.WooCommerceStoreStatus;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceCategory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemMapping;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceItemSync;
import com.solvitor.modules.payrollModule.data.EmployeeHours;
import com.solvitor.modules.payrollModule.data.PayrollCheck;
import com.solvitor.modules.payrollModule.data.PayrollCheckEntry;
import com.solvitor.modules.payrollModule.data.PayrollPeriod;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundSettingsProfile;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SMSCampaignAuto;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.modules.smsModule.data.SMSConsent;
import com.solvitor.modules.smsModule.data.SmsMenu;
import com.solvitor.modules.smsModule.data.api.CellProviderLookup;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.modules.smsModule.data.api.ToroSmsMessage;
import com.solvitor.modules.smsModule.data.twilSMS;
import com.solvitor.modules.smsModule.dataObjects.SMS;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageService;
import com.solvitor.modules.smsModule.dataObjects.SMSMessageServicePhoneNumber;
import com.solvitor.modules.voiceModule.data.CallForwardingActions;
import com.solvitor.modules.voiceModule.data.CallForwardingContact;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessage;
import com.solvitor.modules.voiceModule.data.TwimlAutomatedVoiceMessageContent;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CCPBatchStatus;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.CreditCardBatchVerification;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.batch.DateTotalAndCount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardStatement;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardTransactionCompareObject;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderParam;
import com.solvitor.smoke.pos.common.database.helpers.QueryConstants;
import com.solvitor.smoke.pos.common.database.helpers.ReportQuery;
import com.solvitor.smoke.pos.common.database.helpers.ReportQueryGroup;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimpList;
import com.solvitor.smoke.pos.common.math.MathRule;
import com.solvitor.smoke.pos.common.math.MathRuleGroup;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.MessageExternal;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.printer.labels.LabelDimensions;
import com.solvitor.smoke.pos.common.printer.receiptCigarBand.ReceiptBand;
import com.solvitor.smoke.pos.common.properties.SMoKEPropertyGroup;
import com.solvitor.smoke.pos.common.tools.HBHIDDevice;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.common.tools.YoutubeVideo;
import com.solvitor.smoke.pos.common.weather.Weather;
import com.solvitor.smoke.pos.common.weather.WeatherType;
import com.solvitor.smoke.pos.data.components.HBButtonItemData;
import com.solvitor.smoke.pos.data.components.HBInteger;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBObjectDatabaseResults;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.customers.AccountConsentStatistics;
import com.solvitor.smoke.pos.data.customers.AccountData;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountSales;
import com.solvitor.smoke.pos.data.customers.AccountWithItemsOnHold;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.Membership;
import com.solvitor.smoke.pos.data.customers.MembershipPaid;
import com.solvitor.smoke.pos.data.customers.RewardBirthdayTier;
import com.solvitor.smoke.pos.data.customers.RewardInformation;
import com.solvitor.smoke.pos.data.customers.RewardsProgram;
import com.solvitor.smoke.pos.data.customers.RewardsTotal;
import com.solvitor.smoke.pos.data.customers.RewardsTracking;
import com.solvitor.smoke.pos.data.customers.SmokeListBrand;
import com.solvitor.smoke.pos.data.customers.SmokeListItem;
import com.solvitor.smoke.pos.data.customers.WishListItem;
import com.solvitor.smoke.pos.data.customers.WishListRecipient;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderMode;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticOrderModeCompanySpecific;
import com.solvitor.smoke.pos.data.inventory.CompanyAnalyticParameters;
import com.solvitor.smoke.pos.data.inventory.CompanyPricing;
import com.solvitor.smoke.pos.data.inventory.ConsumableInventory;
import com.solvitor.smoke.pos.data.inventory.ConsumableNonInventoryItem;
import com.solvitor.smoke.pos.data.inventory.Inventory;
import com.solvitor.smoke.pos.data.inventory.InventoryEntry;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.BrandLine;
import com.solvitor.smoke.pos.data.item.CigarBody;
import com.solvitor.smoke.pos.data.item.CigarColor;
import com.solvitor.smoke.pos.data.item.CigarShape;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.item.Country;
import com.solvitor.smoke.pos.data.item.CustomRoundingProfile;
import com.solvitor.smoke.pos.data.item.Factory;
import com.solvitor.smoke.pos.data.item.GuiMenuProductType;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemInventoryNumbers;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.item.HookahFlavor;
import com.solvitor.smoke.pos.data.item.HookahFlavorHouse;
import com.solvitor.smoke.pos.data.item.HookahStatus;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.item.InventoryLocationForItemSku;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcode;
import com.solvitor.smoke.pos.data.item.ItemForPrintingBarcodeSimple;
import com.solvitor.smoke.pos.data.item.ItemIdNameCost;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.item.ItemReorderAlert;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcodeHistory;
import com.solvitor.smoke.pos.data.item.ItemSkuMarkup;
import com.solvitor.smoke.pos.data.item.ItemSkuPackagingType;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.item.ProductTypeMetaData;
import com.solvitor.smoke.pos.data.item.SalesTax;
import com.solvitor.smoke.pos.data.item.SerializedItem;
import com.solvitor.smoke.pos.data.item.SpecialTax;
import com.solvitor.smoke.pos.data.item.TransactionDifferences;
import com.solvitor.smoke.pos.data.item.TypeSales;
import com.solvitor.smoke.pos.data.item.TypeSalesProductType;
import com.solvitor.smoke.pos.data.item.WooCommerceItemInformation;
import com.solvitor.smoke.pos.data.item.WooCommerceItemSkuInformation;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.misc.DesiredBackstockDisplayProfile;
import com.solvitor.smoke.pos.data.misc.Notification;
import com.solvitor.smoke.pos.data.misc.NotificationProcessed;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProvider;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListHistory;
import com.solvitor.smoke.pos.data.misc.checklist.CheckListItem;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachmentVersion;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalMessageGroup;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.humidor.HumidorStats;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.AccountBirthdayMethod;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IdVerification;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoList;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListAccessLevel;
import com.solvitor.smoke.pos.data.misc.listToDo.data.ToDoListItem;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardForUser;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItem;
import com.solvitor.smoke.pos.data.misc.reporting.DayInformation;
import com.solvitor.smoke.pos.data.misc.reporting.DayReport;
import com.solvitor.smoke.pos.data.misc.reporting.EmployeeSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemGroupings;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSales;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSalesWithBrandAndCompany;
import com.solvitor.smoke.pos.data.misc.reporting.ItemSkuSales;
import com.solvitor.smoke.pos.data.misc.reporting.TopCustomer;
import com.solvitor.smoke.pos.data.misc.security.AdminPasswordOverride;
import com.solvitor.smoke.pos.data.misc.survey.SurveyOption;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResult;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResultStatistics;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.ordering.CompanyPayment;
import com.solvitor.smoke.pos.data.ordering.OrderDetails;
import com.solvitor.smoke.pos.data.ordering.OrderSuperClass;
import com.solvitor.smoke.pos.data.ordering.PurchaseOrder;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.RepInteractionTimeAllotment;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.ordering.Return;
import com.solvitor.smoke.pos.data.reporting.DailySales;
import com.solvitor.smoke.pos.data.reporting.DailySalesAverageTransactionAndTransactionCount;
import com.solvitor.smoke.pos.data.reporting.EventOccurrence;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.ItemRanking;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingEntry;
import com.solvitor.smoke.pos.data.reporting.PeriodRankingForItem;
import com.solvitor.smoke.pos.data.reporting.ReorderGroup;
import com.solvitor.smoke.pos.data.reporting.SalesForBrand;
import com.solvitor.smoke.pos.data.reporting.SalesForItem;
import com.solvitor.smoke.pos.data.reporting.UserSales;
import com.solvitor.smoke.pos.data.store.FAQ;
import com.solvitor.smoke.pos.data.store.FAQCategory;
import com.solvitor.smoke.pos.data.store.notes.SpecialStoreHours;
import com.solvitor.smoke.pos.data.store.notes.StoreNotes;
import com.solvitor.smoke.pos.data.store.notes.StoreNotesGroup;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.store.station.StationIPAddress;
import com.solvitor.smoke.pos.data.store.station.StationWithHeartbeat;
import com.solvitor.smoke.pos.data.transaction.CashHandlingEntry;
import com.solvitor.smoke.pos.data.transaction.CreditCardReceipts;
import com.solvitor.smoke.pos.data.transaction.CreditCardTransaction;
import com.solvitor.smoke.pos.data.transaction.Discount;
import com.solvitor.smoke.pos.data.transaction.DrawerOpenCloseInformation;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.transaction.ItemsSkusSold;
import com.solvitor.smoke.pos.data.transaction.ManuallyKeyedBirthdayData;
import com.solvitor.smoke.pos.data.transaction.ProductTypesSold;
import com.solvitor.smoke.pos.data.transaction.SafeTransaction;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.transaction.TaxExemptOrganization;
import com.solvitor.smoke.pos.data.transaction.TaxExemptTransactionDetails;
import com.solvitor.smoke.pos.data.transaction.TaxNumbers;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasic;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemBasicWithDiscount;
import com.solvitor.smoke.pos.data.transaction.TransactionLineItemTax;
import com.solvitor.smoke.pos.data.transaction.TransactionSimple;
import com.solvitor.smoke.pos.data.transaction.Transfer;
import com.solvitor.smoke.pos.data.transaction.TransferItemTemplate;
import com.solvitor.smoke.pos.data.transaction.TransferStatistics;
import com.solvitor.smoke.pos.data.transaction.commission.Commission;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionEntry;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionEntryToTransaction;
import com.solvitor.smoke.pos.data.transaction.commission.CommissionResult;
import com.solvitor.smoke.pos.data.transaction.payment.GiftCard;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCash;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditDebit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditOnline;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentPayroll;
import com.solvitor.smoke.pos.data.transaction.payment.TransactionPaymentDiscountOrFee;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.AccessRequest;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountItemSales;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricing;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoiceWithPayments;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.data.wholesale.WholesalePaymentInvoice;
import com.solvitor.smoke.pos.gui.dialogs.report.salesTax.TaskSalesTaxLoaderTaskForProgressBarV5;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogBirthdayInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskForProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.website.data.Image;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItemLocalInformation;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.ReadableInterval;
import org.joda.time.Years;

/**
 * The store's local database: every table the program keeps for the store (items, inventory,
 * transactions, accounts, users, stations ...), reached through the connection and helpers of
 * DatabaseAccessConnector. Like the connector, each method catches SQLException, logs it and
 * returns its default value (null, false, 0 or an empty collection).
 */
public class DatabaseAccessLocal extends DatabaseAccessConnector {

	private static final Logger LOGGER = LogManager.getLogger(DatabaseAccessLocal.class);

	public DatabaseAccessLocal(String callingFunction) throws java.lang.ExceptionInInitializerError {
		super(callingFunction);
	}

	public DatabaseAccessLocal(String callingFunction, DatabaseCredentials dc) throws java.lang.ExceptionInInitializerError {
		super(callingFunction, dc);
	}

	/**
	 * Reads one row of a result set into an object.
	 */
	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * Binds the values to the placeholders in order. A collection or object array binds each of
	 * its elements in turn (for "in (...)" lists built with placeholders() and nested Filter
	 * values), a DateTime is bound as a timestamp, a stream as binary data and null as SQL NULL.
	 */
	private int setParams(PreparedStatement ps, int i, Object... params) throws SQLException {
		if (params == null) {
			return i;
		}
		for (Object o : params) {
			if (o instanceof Collection) {
				for (Object element : (Collection<?>) o) {
					i = setParams(ps, i, element);
				}
			} else if (o instanceof Object[]) {
				i = setParams(ps, i, (Object[]) o);
			} else if (o == null) {
				ps.setNull(i++, Types.NULL);
			} else if (o instanceof Integer) {
				ps.setInt(i++, (Integer) o);
			} else if (o instanceof Long) {
				ps.setLong(i++, (Long) o);
			} else if (o instanceof Double) {
				ps.setDouble(i++, (Double) o);
			} else if (o instanceof Float) {
				ps.setFloat(i++, (Float) o);
			} else if (o instanceof Short) {
				ps.setShort(i++, (Short) o);
			} else if (o instanceof Boolean) {
				ps.setBoolean(i++, (Boolean) o);
			} else if (o instanceof String) {
				ps.setString(i++, (String) o);
			} else if (o instanceof Timestamp) {
				ps.setTimestamp(i++, (Timestamp) o);
			} else if (o instanceof Date) {
				ps.setDate(i++, (Date) o);
			} else if (o instanceof java.sql.Time) {
				ps.setTime(i++, (java.sql.Time) o);
			} else if (o instanceof java.io.InputStream) {
				ps.setBinaryStream(i++, (java.io.InputStream) o);
			} else if (o instanceof DateTime) {
				ps.setTimestamp(i++, new Timestamp(((DateTime) o).getMillis()));
			} else if (o instanceof java.util.Date) {
				ps.setTimestamp(i++, new Timestamp(((java.util.Date) o).getTime()));
			} else {
				ps.setObject(i++, o);
			}
		}
		return i;
	}

	/**
	 * A DateTime bound as a date only, for the date columns.
	 */
	private static Date asDate(DateTime dateTime) {
		return dateTime == null ? null : new Date(dateTime.getMillis());
	}

	/**
	 * "?, ?, ?" with one placeholder for each element, for an "in (...)" list.
	 */
	private static String placeholders(Collection<?> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.length() == 0 ? "null" : sb.toString();
	}

	private void close(PreparedStatement ps, ResultSet rs) {
		if (null != rs) {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (null != ps) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every row of the query, read by the reader, in the order the query returns them.
	 */
	private <T> LinkedList<T> queryList(String query, RowReader<T> reader, Object... params) {
		LinkedList<T> list = new LinkedList<T>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query);
			setParams(ps, 1, params);
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(reader.read(rs));
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return list;
	}

	/**
	 * The rows of a select built by a QueryBuilderNew, which binds its own parameters.
	 */
	private <T> LinkedList<T> queryList(QueryBuilderNew qb, RowReader<T> reader) {
		LinkedList<T> list = new LinkedList<T>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = qb.getSelectStatement(db);
			rs = ps.executeQuery();
			while (rs.next()) {
				list.add(reader.read(rs));
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + ps);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return list;
	}

	/**
	 * The first row of the query read by the reader, or null when there is none.
	 */
	private <T> T queryOne(String query, RowReader<T> reader, Object... params) {
		T result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query);
			setParams(ps, 1, params);
			rs = ps.executeQuery();
			if (rs.next()) {
				result = reader.read(rs);
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return result;
	}

	/**
	 * The rows of the query keyed by the id the key reader returns, in query order.
	 */
	private <T> LinkedHashMap<Integer, T> queryMap(String query, RowReader<Integer> keyReader, RowReader<T> reader, Object... params) {
		LinkedHashMap<Integer, T> map = new LinkedHashMap<Integer, T>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query);
			setParams(ps, 1, params);
			rs = ps.executeQuery();
			while (rs.next()) {
				map.put(keyReader.read(rs), reader.read(rs));
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return map;
	}

	/**
	 * The rows of the query keyed by their "id" column.
	 */
	private <T> LinkedHashMap<Integer, T> queryMapById(String query, RowReader<T> reader, Object... params) {
		return queryMap(query, rs -> rs.getInt("id"), reader, params);
	}

	private Integer queryInteger(String query, Object... params) {
		return queryOne(query, rs -> Utils.resultSetGetInteger(rs, 1), params);
	}

	private int queryIntegerZeroIfNull(String query, Object... params) {
		Integer i = queryInteger(query, params);
		return i == null ? 0 : i;
	}

	private Long queryLong(String query, Object... params) {
		return queryOne(query, rs -> {
			long l = rs.getLong(1);
			return rs.wasNull() ? null : l;
		}, params);
	}

	private Double queryDouble(String query, Object... params) {
		return queryOne(query, rs -> Utils.resultSetGetDouble(rs, 1), params);
	}

	private double queryDoubleZeroIfNull(String query, Object... params) {
		Double d = queryDouble(query, params);
		return d == null ? 0.0 : d;
	}

	private String queryString(String query, Object... params) {
		return queryOne(query, rs -> rs.getString(1), params);
	}

	private Boolean queryBoolean(String query, Object... params) {
		return queryOne(query, rs -> Utils.resultSetGetBoolean(rs, 1), params);
	}

	private DateTime queryDateTime(String query, Object... params) {
		return queryOne(query, rs -> Utils.resultSetGetDateTimeFromTimestamp(rs, 1), params);
	}

	private boolean queryExists(String query, Object... params) {
		return queryOne(query, rs -> Boolean.TRUE, params) != null;
	}

	private LinkedList<Integer> queryIntegerList(String query, Object... params) {
		return queryList(query, rs -> Utils.resultSetGetInteger(rs, 1), params);
	}

	private HashSet<Integer> queryIntegerSet(String query, Object... params) {
		return new HashSet<Integer>(queryIntegerList(query, params));
	}

	private LinkedHashSet<Integer> queryIntegerLinkedSet(String query, Object... params) {
		return new LinkedHashSet<Integer>(queryIntegerList(query, params));
	}

	/**
	 * Runs an insert, update or delete with the values bound to its placeholders (see setParams).
	 * Returns the update count, or -1 when the statement failed.
	 */
	public int update(String query, Object... params) {
		int count = -1;
		PreparedStatement ps = null;
		try {
			ps = db.prepareStatement(query);
			setParams(ps, 1, params);
			count = ps.executeUpdate();
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, null);
		}
		return count;
	}

	/**
	 * Runs an insert and returns the generated id, or null when the insert failed.
	 */
	private Integer insert(String query, Object... params) {
		Integer id = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			setParams(ps, 1, params);
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return id;
	}

	/**
	 * Saves the row through updateOrInsert and returns its id, or null when the save failed.
	 */
	private Integer save(HBObjectDB hbo) {
		HBResults r = updateOrInsert(hbo);
		return r == null ? null : r.getId();
	}

	/**
	 * Builds "a = ? and b = ?" style filters: each non-null value adds its condition and value.
	 */
	private static class Filter {
		private final StringBuilder where = new StringBuilder();
		private final LinkedList<Object> values = new LinkedList<Object>();

		Filter add(String condition, Object... conditionValues) {
			where.append(where.length() == 0 ? " where " : " and ").append(condition);
			for (Object o : conditionValues) {
				values.add(o);
			}
			return this;
		}

		Filter addIf(boolean test, String condition, Object... conditionValues) {
			if (test) {
				add(condition, conditionValues);
			}
			return this;
		}

		Filter addIfNotNull(Object value, String condition) {
			if (value != null) {
				add(condition, value);
			}
			return this;
		}

		String where() {
			return where.toString();
		}

		Object[] values() {
			return values.toArray();
		}
	}

	// ------------------------------------------------------------------------------------------
	// ITEMS, ITEM SKUS AND BARCODES
	// ------------------------------------------------------------------------------------------

	/**
	 * Builds an item from a row of the cigar table (alone or joined), with its origin countries,
	 * its skus and, when loadDetails is set, its tags.
	 */
	private HBItem itemCreateFromResultSet(ResultSet rs, boolean loadDetails) throws SQLException {
		Integer id = Utils.resultSetGetInteger(rs, "cigar.id");
		String name = Utils.resultSetGetString(rs, "cigar.name");
		Double length = Utils.resultSetGetDouble(rs, "cigar.length");
		Integer ringGauge = Utils.resultSetGetInteger(rs, "cigar.ringGauge");
		Integer color = Utils.resultSetGetInteger(rs, "cigar.color");
		Integer strength = Utils.resultSetGetInteger(rs, "cigar.strength");
		Integer brandId = Utils.resultSetGetInteger(rs, "cigar.brandId");
		Integer brandLineId = Utils.resultSetGetInteger(rs, "cigar.brandLineId");
		Integer body = Utils.resultSetGetInteger(rs, "cigar.body");
		String notes = Utils.resultSetGetString(rs, "cigar.notes");
		Integer shape = Utils.resultSetGetInteger(rs, "cigar.shape");
		Double rating = Utils.resultSetGetDouble(rs, "cigar.rating");
		boolean active = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.active");
		Integer productTypeId = Utils.resultSetGetInteger(rs, "cigar.productType");
		boolean reprintLabel = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.reprintLabel");
		boolean onReceivingPOPrintItemSkuLabels = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.onReceivingPOPrintItemSkuLabels");
		boolean onReceivingPOPrintIndividualItemLabels = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.onReceivingPOPrintIndividualItemLabels");
		boolean isAllowedToBePurchased = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.isAllowedToBePurchased");
		Integer position = Utils.resultSetGetInteger(rs, "cigar.position");
		Integer positionProductType = Utils.resultSetGetInteger(rs, "cigar.positionProductType");
		String image = Utils.resultSetGetString(rs, "cigar.image");
		LinkedList<String> searchTerms = new LinkedList<String>();
		String searchTermsString = Utils.resultSetGetString(rs, "cigar.searchTerms");
		if (searchTermsString != null) {
			for (String term : searchTermsString.split(" ")) {
				if (term.length() > 0) {
					searchTerms.add(term);
				}
			}
		}
		Integer lookupId = Utils.resultSetGetInteger(rs, "cigar.lookupId");
		String receiptName = Utils.resultSetGetString(rs, "cigar.receiptName");
		String guiDisplayText = Utils.resultSetGetString(rs, "cigar.guiDisplayText");
		Integer ageRequirement = Utils.resultSetGetInteger(rs, "cigar.ageRequirement");
		Boolean eligibleForRewards = Utils.resultSetGetBoolean(rs, "cigar.eligibleForRewards");
		Double markupToMSRP = Utils.resultSetGetDouble(rs, "cigar.markupToMSRP");
		Double markupToRetail = Utils.resultSetGetDouble(rs, "cigar.markupToRetail");
		Integer masterItemId = Utils.resultSetGetInteger(rs, "cigar.masterItemId");
		boolean availableOnWebsite = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.availableOnWebsite");
		boolean doInventory = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.doInventory");
		boolean inventoryComplete = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.inventoryComplete");
		boolean sellable = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.sellable");
		boolean recommendable = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.recommendable");
		boolean doAnalytics = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.doAnalytics");
		boolean provideCostRetailAtTransaction = Utils.resultSetGetBooleanFalseIfNull(rs, "cigar.provideCostRetailAtTransaction");
		String transactionNote = Utils.resultSetGetString(rs, "cigar.transactionNote");

		LinkedList<Integer> country = queryIntegerList(QueryConstants.Q_GET_COUNTRY, id);
		LinkedList<Integer> filler = queryIntegerList(QueryConstants.Q_GET_FILLER, id);
		LinkedList<Integer> binder = queryIntegerList(QueryConstants.Q_GET_BINDER, id);
		LinkedList<Integer> wrapper = queryIntegerList(QueryConstants.Q_GET_WRAPPER, id);
		LinkedHashMap<Integer, ItemSku> itemSkus = itemSkusGetForItemId(id, false, name, receiptName);
		LinkedHashMap<Integer, TagLink> tags = new LinkedHashMap<Integer, TagLink>();
		if (loadDetails) {
			tags = tagLinkGet(0, id);
		}

		return new HBItem(id, name, length, ringGauge, color, strength, brandId, brandLineId, body, notes, shape, rating, active,
				productTypeId, reprintLabel, onReceivingPOPrintItemSkuLabels, onReceivingPOPrintIndividualItemLabels, isAllowedToBePurchased,
				position, positionProductType, image, searchTerms, lookupId, receiptName, guiDisplayText, ageRequirement, eligibleForRewards,
				markupToMSRP, markupToRetail, masterItemId, availableOnWebsite, doInventory, inventoryComplete, sellable, recommendable,
				doAnalytics, provideCostRetailAtTransaction, country, filler, binder, wrapper, itemSkus, tags, transactionNote);
	}

	private LinkedHashMap<Integer, HBItem> itemsGet(String query, boolean loadDetails, Object... params) {
		LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
		for (HBItem item : queryList(query, rs -> itemCreateFromResultSet(rs, loadDetails), params)) {
			items.put(item.getId(), item);
		}
		return items;
	}

	private LinkedHashMap<Integer, HBItem> itemsGet(QueryBuilderNew qb, boolean loadDetails) {
		LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
		for (HBItem item : queryList(qb, rs -> itemCreateFromResultSet(rs, loadDetails))) {
			items.put(item.getId(), item);
		}
		return items;
	}

	public HBItem itemGetFromId(Integer itemId) {
		return queryOne(QueryConstants.Q_GET_ITEM_FROM_ID, rs -> itemCreateFromResultSet(rs, true), itemId);
	}

	/**
	 * The first item the given query (one placeholder for param1 and, when not null, one for
	 * param2) returns.
	 */
	public HBItem itemGet(String query, Object param1, Object param2) {
		if (param2 == null) {
			return queryOne(query, rs -> itemCreateFromResultSet(rs, true), param1);
		}
		return queryOne(query, rs -> itemCreateFromResultSet(rs, true), param1, param2);
	}

	public HBItem itemGet(QueryBuilderNew qb) {
		LinkedList<HBItem> items = queryList(qb, rs -> itemCreateFromResultSet(rs, true));
		return items.isEmpty() ? null : items.getFirst();
	}

	public HBItem itemGetFromItemSkuId(Integer itemSkuId) {
		return queryOne("select cigar.* from cigar, itemsku where cigar.id = itemsku.itemId and itemsku.id = ?",
				rs -> itemCreateFromResultSet(rs, true), itemSkuId);
	}

	/**
	 * Items of a product type and/or brand. doInventory and inventoryComplete filter only when
	 * not null; loadDetails also loads the tags of each item.
	 */
	public LinkedHashMap<Integer, HBItem> itemsLoad(Integer productTypeId, Integer brandId, boolean activeOnly, Boolean doInventory,
			Boolean inventoryComplete, boolean loadDetails) {
		ArrayList<Integer> brandIds = new ArrayList<Integer>();
		if (brandId != null) {
			brandIds.add(brandId);
		}
		return itemsLoad(productTypeId, brandIds, activeOnly, doInventory, inventoryComplete, loadDetails, null);
	}

	/**
	 * Items of a product type and/or brands. doInventory and inventoryComplete filter only when not
	 * null; loadDetails also loads the tags of each item; with an online store site only the items
	 * set up for that site.
	 */
	public LinkedHashMap<Integer, HBItem> itemsLoad(Integer productTypeId, Collection<Integer> brandIds, boolean activeOnly, Boolean doInventory,
			Boolean inventoryComplete, boolean loadDetails, Integer siteId) {
		Filter f = new Filter();
		f.addIfNotNull(productTypeId, "cigar.productType = ?");
		f.addIf(brandIds != null && !brandIds.isEmpty(), "cigar.brandId in (" + (brandIds == null ? "" : placeholders(brandIds)) + ")", brandIds);
		f.addIf(activeOnly, "cigar.active = 1");
		f.addIfNotNull(doInventory, "cigar.doInventory = ?");
		f.addIfNotNull(inventoryComplete, "cigar.inventoryComplete = ?");
		f.addIfNotNull(siteId, "cigar.id in (select itemId from woocommerceiteminformation where siteId = ?)");
		return itemsGet("select cigar.* from cigar left join brand on cigar.brandId = brand.id" + f.where() + " order by brand.name, cigar.name",
				loadDetails, f.values());
	}

	public LinkedHashMap<Integer, HBItem> searchItems(boolean activeOnly, boolean inactiveOnly, boolean exactMatch, String text, Integer brandId,
			boolean onlySellable) {
		return itemsGet(HBItem.getQueryBuilderForParams(activeOnly, inactiveOnly, exactMatch, text, brandId, null, onlySellable, null), false);
	}

	/**
	 * Like searchItems, where containsAllWords chooses whether every word of the text must match
	 * or any of them.
	 */
	public LinkedHashMap<Integer, HBItem> searchItems(boolean activeOnly, boolean inactiveOnly, boolean containsAllWords, boolean exactMatch,
			String text, Integer brandId, boolean onlySellable) {
		QueryBuilderNew qb = HBItem.getQueryBuilderForParams(activeOnly, inactiveOnly, exactMatch, null, brandId, null, onlySellable, null);
		if (text != null) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("cigar.name");
			fields.add("cigar.receiptName");
			fields.add("brand.name");
			fields.add("cigar.searchTerms");
			qb.addParamSearch(fields, text, containsAllWords, exactMatch);
		}
		return itemsGet(qb, false);
	}

	/**
	 * Loads the items matching the params and search text, reporting the progress to the task.
	 * Stops early when the task is canceled.
	 */
	public LinkedHashMap<Integer, HBItem> searchItems(boolean loadDetails, LinkedList<QueryBuilderParam> params, boolean exactMatch, String text,
			TaskForProgressBar task, Integer itemCount) {
		LinkedHashMap<Integer, HBItem> items = new LinkedHashMap<Integer, HBItem>();
		QueryBuilderNew qb = HBItem.getQueryBuilderForParams(params, exactMatch, text);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = qb.getSelectStatement(db);
			rs = ps.executeQuery();
			int count = 0;
			while (rs.next()) {
				if (task != null && task.wasCanceled()) {
					break;
				}
				HBItem item = itemCreateFromResultSet(rs, loadDetails);
				items.put(item.getId(), item);
				count++;
				if (task != null && itemCount != null && itemCount > 0) {
					task.setProgressBarValueKeepUnder100(count, itemCount);
				}
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + ps);
			e.printStackTrace();
		} finally {
			close(ps, rs);
		}
		return items;
	}

	public Integer searchItemsGetCountOnly(LinkedList<QueryBuilderParam> params, boolean exactMatch, String text) {
		QueryBuilderNew qb = HBItem.getQueryBuilderForParams(params, exactMatch, text);
		qb.addColumn("count(*)");
		qb.setOrderBy("");
		LinkedList<Integer> counts = queryList(qb, rs -> rs.getInt(1));
		return counts.isEmpty() ? 0 : counts.getFirst();
	}

	public LinkedHashMap<Integer, HBItem> searchItemsByBrand(Integer brandId) {
		return itemsLoad(null, brandId, true, null, null, false);
	}

	public LinkedHashMap<Integer, HBItem> searchItemsByProductType(Integer productTypeId) {
		return itemsLoad(productTypeId, null, true, null, null, false);
	}

	/**
	 * The item whose sku carries this manufacturer sku.
	 */
	public HBItem itemSkuGetFromManfSku(String manfSku) {
		return queryOne("select cigar.* from cigar, itemsku where cigar.id = itemsku.itemId and itemsku.manfSku = ?",
				rs -> itemCreateFromResultSet(rs, true), manfSku);
	}

	/**
	 * Deletes the item with its skus, their barcodes and the item's origin countries.
	 */
	public void deleteItem(HBItem item) {
		Integer itemId = item.getId();
		update("delete from itemskubarcode where itemSkuId in (select id from itemsku where itemId = ?)", itemId);
		update("delete from itemsku where itemId = ?", itemId);
		update("delete from cigarcountry where cigarId = ?", itemId);
		update("delete from cigarfiller where cigarId = ?", itemId);
		update("delete from cigarbinder where cigarId = ?", itemId);
		update("delete from cigarwrapper where cigarId = ?", itemId);
		update("delete from taglink where linkId = ? and tagId in (select id from tag where tagType = 0)", itemId);
		update("delete from cigar where id = ?", itemId);
	}

	public void setItemActive(Integer itemId) {
		update("update cigar set active = 1 where id = ?", itemId);
	}

	public void setItemDoInventory(Integer itemId) {
		update("update cigar set doInventory = 1, inventoryComplete = 0 where id = ?", itemId);
	}

	/**
	 * Sets markupToMSRP or markupToRetail of the item; any other field name is refused.
	 */
	public void setItemMarkup(String field, int itemId, Double markup) {
		if (QueryConstants.FIELD_MARKUP_TO_MSRP.equals(field) || QueryConstants.FIELD_MARKUP_TO_RETAIL.equals(field)) {
			update("update cigar set " + field + " = ? where id = ?", markup, itemId);
		} else {
			LOGGER.error("Not a markup field: " + field);
		}
	}

	/**
	 * Stores the sales rank of the item, within its product type when one is given, otherwise over
	 * all products.
	 */
	public void setItemPosition(Integer position, int itemId, Integer productType) {
		if (productType == null) {
			update("update cigar set position = ? where id = ?", position, itemId);
		} else {
			update("update cigar set positionProductType = ? where id = ?", position, itemId);
		}
	}

	public void setItemPositionsToNull() {
		update("update cigar set position = null, positionProductType = null");
	}

	public void itemSetInventoryComplete(Integer itemId) {
		itemSetInventoryComplete(itemId, true);
	}

	/**
	 * Marks the item's count as done. With doInventory false the item also stops being
	 * inventoried.
	 */
	public void itemSetInventoryComplete(Integer itemId, boolean doInventory) {
		update("update cigar set inventoryComplete = 1, doInventory = ? where id = ?", doInventory, itemId);
	}

	public boolean itemGetBooleanData(String field, Integer itemId) {
		Boolean b = queryBoolean("select " + field + " from cigar where id = ?", itemId);
		return b != null && b;
	}

	/**
	 * The item's integer fields that skus and transaction lines read (TransactionItem.DATA_INTEGER_FIELDS:
	 * brandId, brandLineId, productType, ageRequirement), by column name; null columns are left out.
	 */
	public HashMap<String, Integer> itemGetIntegerData(Integer itemId) {
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		queryOne("select " + String.join(", ", TransactionItem.DATA_INTEGER_FIELDS) + " from cigar where id = ?", rs -> {
			for (String field : TransactionItem.DATA_INTEGER_FIELDS) {
				Integer value = Utils.resultSetGetInteger(rs, field);
				if (value != null) {
					map.put(field, value);
				}
			}
			return map;
		}, itemId);
		return map;
	}

	public Integer itemGetProductType(Integer itemId) {
		return queryInteger("select productType from cigar where id = ?", itemId);
	}

	public String itemGetTransactionNote(Integer itemId) {
		return queryString("select transactionNote from cigar where id = ?", itemId);
	}

	public boolean itemIsActive(Integer itemId) {
		return queryExists("select id from cigar where id = ? and active = 1", itemId);
	}

	public boolean checkToSeeIfItemIsActive(Integer itemId) {
		return itemIsActive(itemId);
	}

	public boolean checkToSeeIfItemIsSellable(Integer itemId) {
		return queryExists("select id from cigar where id = ? and sellable = 1", itemId);
	}

	/**
	 * True when the item is one whose amount and details are gathered at the time of sale (listed
	 * in itemneedinginformation), so it may be added with no price set.
	 */
	public boolean isItemNeedingInformation(Integer itemId) {
		return queryExists("select itemId from itemneedinginformation where itemId = ?", itemId);
	}

	/**
	 * The buttons of the active, sellable items of a product type for the given brands.
	 */
	public LinkedList<HBButtonItemData> itemDataGet(Integer productTypeId, Set<Integer> brandIds) {
		if (brandIds == null || brandIds.isEmpty()) {
			return new LinkedList<HBButtonItemData>();
		}
		return queryList("select id, guiDisplayText, image from cigar where productType = ? and active = 1 and sellable = 1 and brandId in ("
				+ placeholders(brandIds) + ") order by name",
				rs -> new HBButtonItemData(rs.getInt("id"), rs.getString("guiDisplayText"), rs.getString("image")), productTypeId, brandIds);
	}

	/**
	 * Notes for an item (or the general notes when generalOnly is false and itemId is null).
	 * printOnPurchase and active filter when not null; a date leaves out the expired notes and those
	 * outside their hours.
	 */
	public LinkedList<ItemNotes> itemNotesGet(Integer itemId, boolean forItem, Boolean active, Boolean printOnPurchase, DateTime dateTime) {
		Filter f = new Filter();
		if (forItem) {
			f.add("itemId = ?", itemId);
		} else {
			f.add("itemId is null");
		}
		f.addIfNotNull(active, "active = ?");
		if (printOnPurchase != null && printOnPurchase) {
			f.add("printOnPurchase = 1");
		}
		if (dateTime != null) {
			f.add("(expirationDate is null or expirationDate >= ?)", asDate(dateTime));
			f.add("(startHour is null or startHour <= ?)", dateTime.getHourOfDay());
			f.add("(endHour is null or endHour >= ?)", dateTime.getHourOfDay());
		}
		return queryList("select * from itemnotes" + f.where() + " order by id", rs -> new ItemNotes(rs.getInt("id"), rs.getString("name"),
				Utils.resultSetGetInteger(rs, "itemId"), Utils.resultSetGetInteger(rs, "itemSkuId"), rs.getString("author"), rs.getString("notes"),
				Utils.resultSetGetDouble(rs, "rating"), Utils.resultSetGetInteger(rs, "startHour"), Utils.resultSetGetInteger(rs, "endHour"),
				Utils.resultSetGetDateTimeFromDate(rs, "expirationDate"), rs.getBoolean("printOnPurchase"), rs.getBoolean("active")), f.values());
	}

	public LinkedList<ItemReorderAlert> itemReorderAlertsGet(Integer itemId, Boolean active, Boolean buildPO) {
		Filter f = new Filter();
		f.addIfNotNull(itemId, "itemreorderalert.itemId = ?");
		f.addIfNotNull(active, "itemreorderalert.active = ?");
		f.addIfNotNull(buildPO, "itemreorderalert.buildPO = ?");
		return queryList("select itemreorderalert.*, cigar.name, brand.name from itemreorderalert left join cigar on itemreorderalert.itemId = cigar.id"
				+ " left join brand on cigar.brandId = brand.id" + f.where() + " order by brand.name, cigar.name",
				rs -> new ItemReorderAlert(rs.getInt("itemreorderalert.id"), rs.getInt("itemreorderalert.itemId"), rs.getString("brand.name"),
						rs.getString("cigar.name"), rs.getInt("quantity"), rs.getString("message"), rs.getString("itemreorderalert.notes"),
						rs.getBoolean("itemreorderalert.active"), Utils.resultSetGetDateTimeFromTimestamp(rs, "alertLastSent"),
						rs.getBoolean("sendText"), rs.getBoolean("sendSystemMessage"), rs.getBoolean("sendEmail"), rs.getBoolean("buildPO"),
						rs.getBoolean("sendPO"), Utils.resultSetGetInteger(rs, "poItemSkuId"), Utils.resultSetGetInteger(rs, "poQuantity"),
						Utils.resultSetGetInteger(rs, "poCompanyId"), rs.getString("poNotes")), f.values());
	}

	/**
	 * Quantity and total sold in the interval per item of the non taxable or the taxable items.
	 */
	public LinkedList<TypeSales> itemSalesGet(HBInterval interval, boolean taxable) {
		return queryList("select cigar.id, cigar.name, sum(transactionlineitem.quantity) as q, sum(transactionlineitem.total) as t"
				+ " from transactionlineitem, transaction, cigar where transactionlineitem.pId = transaction.id and transactionlineitem.itemId = cigar.id"
				+ " and transaction.date >= ? and transaction.date <= ? and transactionlineitem.taxExempt = ?"
				+ " group by cigar.id, cigar.name order by cigar.name",
				rs -> new TypeSales(rs.getInt("id"), rs.getString("name"), rs.getInt("q"), rs.getDouble("t")),
				new Timestamp(interval.getStartMillis()), new Timestamp(interval.getEndMillis()), !taxable);
	}

	public ItemSkuBarcode itemSkuBarcodeGet(Long barcode, Integer itemSkuIdToIgnore) {
		if (itemSkuIdToIgnore == null) {
			return queryOne("select * from itemskubarcode where barcode = ?", rs -> ItemSkuBarcode.createFromResultSet(rs), barcode);
		}
		return queryOne("select * from itemskubarcode where barcode = ? and itemSkuId != ?", rs -> ItemSkuBarcode.createFromResultSet(rs), barcode,
				itemSkuIdToIgnore);
	}

	public HashMap<Long, ItemSkuBarcode> itemSkuBarcodesGetForItemSku(Integer itemSkuId) {
		HashMap<Long, ItemSkuBarcode> map = new HashMap<Long, ItemSkuBarcode>();
		for (ItemSkuBarcode isb : queryList("select * from itemskubarcode where itemSkuId = ?", rs -> ItemSkuBarcode.createFromResultSet(rs), itemSkuId)) {
			map.put(isb.getBarcode(), isb);
		}
		return map;
	}

	/**
	 * True when the barcode is on another item sku than the given one; with no item sku given,
	 * true when the barcode is on any item sku.
	 */
	public boolean doesBarcodeExistAlready(Long barcode, Integer itemSkuId) {
		return itemSkuBarcodeGet(barcode, itemSkuId) != null;
	}

	public ItemSku barcodeFactoryItemSkuGetFromBarcode(Long barcode) {
		Integer itemSkuId = queryInteger(QueryConstants.Q_ITEM_SKU_GET_ID_FROM_BARCODE, barcode);
		return itemSkuId == null ? null : itemSkuGetFromId(itemSkuId);
	}

	public LinkedList<ItemSkuBarcodeHistory> itemSkuBarcodeHistoryGet(DateTime start, DateTime end, Integer userId, Integer modificationType,
			Long barcode, Integer itemId, Integer itemSkuId) {
		Filter f = new Filter();
		f.addIfNotNull(start, "itemskubarcodehistory.dateTime >= ?");
		f.addIfNotNull(end, "itemskubarcodehistory.dateTime <= ?");
		f.addIfNotNull(userId, "itemskubarcodehistory.userId = ?");
		f.addIfNotNull(modificationType, "itemskubarcodehistory.modification = ?");
		f.addIfNotNull(barcode, "itemskubarcodehistory.barcode = ?");
		f.addIfNotNull(itemId, "cigar.id = ?");
		f.addIfNotNull(itemSkuId, "itemskubarcodehistory.itemSkuId = ?");
		return queryList("select * from itemskubarcodehistory left join itemsku on itemskubarcodehistory.itemSkuId = itemsku.id"
				+ " left join cigar on itemsku.itemId = cigar.id left join brand on cigar.brandId = brand.id" + f.where()
				+ " order by itemskubarcodehistory.dateTime desc", rs -> ItemSkuBarcodeHistory.createFromResultSet(rs), f.values());
	}

	public ItemSku itemSkuGetFromId(Integer itemSkuId) {
		return queryOne("select * from itemsku where id = ?", rs -> ItemSku.createFromResultSet(this, rs), itemSkuId);
	}

	public LinkedHashMap<Integer, ItemSku> itemSkusGetForItemId(Integer itemId, boolean activeOnly) {
		return itemSkusGetForItemId(itemId, activeOnly, null, null);
	}

	public LinkedHashMap<Integer, ItemSku> itemSkusGetForItemId(Integer itemId, boolean activeOnly, String itemName, String itemNameShort) {
		String q = "select * from itemsku where itemId = ?" + (activeOnly ? " and active = 1" : "") + " order by itemsPerSku, id";
		return queryMapById(q, rs -> ItemSku.createFromResultSet(this, rs, itemName, itemNameShort), itemId);
	}

	public LinkedHashMap<Integer, ItemSku> itemSkusGetForItem(HBItem item) {
		return itemSkusGetForItemId(item.getId(), false, item.getName(), item.getNameShort());
	}

	/**
	 * The item skus the given query returns; its one placeholder takes param.
	 */
	public LinkedHashMap<Integer, ItemSku> itemSkusGetWithQuery(String query, Integer param) {
		return queryMap(query, rs -> rs.getInt("itemSku.id"), rs -> ItemSku.createFromResultSet(this, rs), param);
	}

	/**
	 * The markups of the item skus the query returns (itemsku joined to cigar, brand and
	 * productType), limited to one brand when one is given, grouped by item.
	 */
	public LinkedHashMap<Integer, LinkedList<ItemSkuMarkup>> itemSkuGetByBrandWithQuery(String query, Integer brandId) {
		LinkedHashMap<Integer, LinkedList<ItemSkuMarkup>> map = new LinkedHashMap<Integer, LinkedList<ItemSkuMarkup>>();
		String q = query;
		LinkedList<ItemSkuMarkup> markups;
		if (brandId != null) {
			int orderBy = q.toLowerCase().lastIndexOf(" order by ");
			String condition = " and brand.id = ? ";
			q = orderBy < 0 ? q + condition : q.substring(0, orderBy) + condition + q.substring(orderBy);
			markups = queryList(q, rs -> ItemSkuMarkup.createFromResultSet(rs), brandId);
		} else {
			markups = queryList(q, rs -> ItemSkuMarkup.createFromResultSet(rs));
		}
		for (ItemSkuMarkup ism : markups) {
			map.computeIfAbsent(ism.getItemId(), k -> new LinkedList<ItemSkuMarkup>()).add(ism);
		}
		return map;
	}

	public void itemSkuUpdateDesiredBackstockAndDisplay(Integer itemSkuId, double desiredBackstock, double desiredDisplay) {
		update("update itemsku set desiredBackstock = ?, desiredDisplay = ? where id = ?", desiredBackstock, desiredDisplay, itemSkuId);
	}

	/**
	 * The average cost per item calculated last on or before the date.
	 */
	public Double itemStatsGetCost(Integer itemId, DateTime dateTime) {
		return queryDouble("select averageCost from itemstats where itemId = ? and dateTime <= ? order by dateTime desc limit 1", itemId, dateTime);
	}

	public void itemStatsInsert(Integer itemId, DateTime dateTime, int qoh, double averageCost, Double retail, Double profitPercentage) {
		update("insert into itemstats (itemId, dateTime, qoh, averageCost, retail, profitPercentage) values (?, ?, ?, ?, ?, ?)", itemId, dateTime,
				qoh, averageCost, retail, profitPercentage);
	}

	/**
	 * Name of the item: its receipt name when shortName is set and there is one, otherwise its
	 * name.
	 */
	public String getItemName(Integer itemId, boolean shortName) {
		return queryOne("select name, receiptName from cigar where id = ?", rs -> {
			String receiptName = rs.getString("receiptName");
			return shortName && receiptName != null && receiptName.length() > 0 ? receiptName : rs.getString("name");
		}, itemId);
	}

	/**
	 * Item name, short name, brand name, brand id and product type id of the item under the
	 * Constants.FIELD_... keys. Empty when there is no such item.
	 */
	public HashMap<String, String> getItemNameAndBrandNameBrandId(Integer itemId) {
		HashMap<String, String> map = queryOne("select cigar.name, cigar.receiptName, cigar.productType, brand.id, brand.name from cigar"
				+ " left join brand on cigar.brandId = brand.id where cigar.id = ?", rs -> {
					HashMap<String, String> values = new HashMap<String, String>();
					values.put(Constants.FIELD_ITEM_NAME, rs.getString("cigar.name"));
					String receiptName = rs.getString("cigar.receiptName");
					values.put(Constants.FIELD_ITEM_NAME_SHORT, receiptName == null || receiptName.length() == 0 ? rs.getString("cigar.name") : receiptName);
					values.put(Constants.FIELD_BRAND_NAME, rs.getString("brand.name"));
					values.put(Constants.FIELD_BRAND_ID, rs.getString("brand.id"));
					values.put(Constants.FIELD_PRODUCT_TYPE_ID, rs.getString("cigar.productType"));
					return values;
				}, itemId);
		return map == null ? new HashMap<String, String>() : map;
	}

	/**
	 * "Brand Item Packaging" for an item sku, with the parts and their short forms as asked.
	 */
	public String getBrandNameAndItemNameForSkuId(Integer itemSkuId, boolean useShortItemName, boolean outputBrandName, boolean useShortBrandName,
			boolean outputItemSkuPackaging, boolean useShortItemSkuPackaging) {
		return queryOne("select cigar.name, cigar.receiptName, brand.name, brand.receiptName, itemsku.itemsPerSku, itemsku.packagingTypeId"
				+ " from itemsku left join cigar on itemsku.itemId = cigar.id left join brand on cigar.brandId = brand.id where itemsku.id = ?", rs -> {
					String s = "";
					if (outputBrandName) {
						String brand = rs.getString("brand.name");
						String abbreviation = rs.getString("brand.receiptName");
						s += (useShortBrandName && abbreviation != null && abbreviation.length() > 0 ? abbreviation : brand) + " ";
					}
					String receiptName = rs.getString("cigar.receiptName");
					s += useShortItemName && receiptName != null && receiptName.length() > 0 ? receiptName : rs.getString("cigar.name");
					if (outputItemSkuPackaging) {
						s += " " + ItemSku.getPackagingTypeWithQuantity(rs.getInt("itemsku.packagingTypeId"), rs.getInt("itemsku.itemsPerSku"));
					}
					return s.trim();
				}, itemSkuId);
	}

	/**
	 * Id, name, cost and retail per item of the master sku for the items passing the filters.
	 * withPricing keeps only items whose master sku has a cost or retail; withTransactionRetail
	 * also reads the retail per item of the sku sold by the single item.
	 */
	public LinkedHashMap<Integer, ItemIdNameCost> getItems(boolean activeOnly, boolean withPricing, Collection<Integer> productTypes,
			Collection<Integer> brandIds, Collection<Integer> itemIds, boolean withTransactionRetail) {
		Filter f = new Filter();
		f.add("itemsku.masterSku = 1");
		f.addIf(activeOnly, "cigar.active = 1");
		f.addIf(withPricing, "(itemsku.cost > 0 or itemsku.retail > 0)");
		f.addIf(productTypes != null && !productTypes.isEmpty(), "cigar.productType in (" + (productTypes == null ? "" : placeholders(productTypes)) + ")",
				productTypes);
		f.addIf(brandIds != null && !brandIds.isEmpty(), "cigar.brandId in (" + (brandIds == null ? "" : placeholders(brandIds)) + ")", brandIds);
		f.addIf(itemIds != null && !itemIds.isEmpty(), "cigar.id in (" + (itemIds == null ? "" : placeholders(itemIds)) + ")", itemIds);
		return queryMap("select cigar.id, producttype.productType, brand.name, cigar.name, itemsku.cost, itemsku.specialTax, itemsku.retail,"
				+ " itemsku.itemsPerSku, (select retail / itemsPerSku from itemsku ts where ts.itemId = cigar.id and ts.active = 1 and ts.itemsPerSku = 1 limit 1) as tr"
				+ " from cigar join itemsku on itemsku.itemId = cigar.id left join brand on cigar.brandId = brand.id"
				+ " left join producttype on cigar.productType = producttype.id" + f.where() + " order by brand.name, cigar.name",
				rs -> rs.getInt("cigar.id"), rs -> {
					int perSku = Math.max(1, rs.getInt("itemsku.itemsPerSku"));
					return new ItemIdNameCost(rs.getInt("cigar.id"), rs.getString("producttype.productType"), rs.getString("brand.name"),
							rs.getString("cigar.name"), rs.getDouble("itemsku.cost") / perSku, rs.getDouble("itemsku.specialTax") / perSku,
							rs.getDouble("itemsku.retail") / perSku, withTransactionRetail ? Utils.resultSetGetDouble(rs, "tr") : null);
				}, f.values());
	}

	/**
	 * Item skus and their barcodes as the given query (itemSku joined to cigar, brand and, when
	 * used, itemskubarcode) returns them, keyed by item sku and barcode.
	 */
	public LinkedHashMap<String, ItemForPrintingBarcodeSimple> getItemsWithBarcodes(String query) {
		LinkedHashMap<String, ItemForPrintingBarcodeSimple> map = new LinkedHashMap<String, ItemForPrintingBarcodeSimple>();
		for (ItemForPrintingBarcodeSimple i : queryList(query, rs -> ItemForPrintingBarcodeSimple.createFromResultSet(rs))) {
			map.put(i.getKey(), i);
		}
		return map;
	}

	public Integer getItemsPerSkuForMasterSku(Integer itemId) {
		return queryInteger("select itemsPerSku from itemsku where itemId = ? and masterSku = 1", itemId);
	}

	/**
	 * Cost per item of the item's master sku.
	 */
	public Double getCostFromMasterSkuForItem(Integer itemId) {
		return queryDouble("select cost / itemsPerSku from itemsku where itemId = ? and masterSku = 1 and itemsPerSku > 0", itemId);
	}

	/**
	 * Ids of the active items, leaving out the given brands, of one product type when given.
	 */
	public HashSet<Integer> getAllActiveItems(ArrayList<Integer> brandsToIgnore, Integer productType) {
		Filter f = new Filter();
		f.add("active = 1");
		f.addIf(brandsToIgnore != null && !brandsToIgnore.isEmpty(),
				"brandId not in (" + (brandsToIgnore == null ? "" : placeholders(brandsToIgnore)) + ")", brandsToIgnore);
		f.addIfNotNull(productType, "productType = ?");
		return queryIntegerSet("select id from cigar" + f.where(), f.values());
	}

	public Integer getItemCountForBrand(boolean activeOnly, Integer brandId, Integer productType) {
		Filter f = new Filter();
		f.add("brandId = ?", brandId);
		f.addIf(activeOnly, "active = 1");
		f.addIfNotNull(productType, "productType = ?");
		return queryIntegerZeroIfNull("select count(*) from cigar" + f.where(), f.values());
	}

	/**
	 * Number of item skus of the brands the company carries.
	 */
	public Integer getItemCountForCompany(Integer companyId, boolean activeOnly) {
		return queryIntegerZeroIfNull("select count(*) from itemsku, cigar where itemsku.itemId = cigar.id and cigar.brandId in"
				+ " (select brandId from companybrand where companyId = ?)" + (activeOnly ? " and itemsku.active = 1 and cigar.active = 1" : ""),
				companyId);
	}

	public int getItemCountThatNeedInventoried(Integer brandId, boolean ignoreThoseCompleted) {
		return queryIntegerZeroIfNull("select count(*) from cigar where brandId = ? and doInventory = 1"
				+ (ignoreThoseCompleted ? " and inventoryComplete = 0" : ""), brandId);
	}

	public Collection<Integer> getItemIdsForBrand(Integer brandId, boolean activeOnly) {
		return queryIntegerList("select id from cigar where brandId = ?" + (activeOnly ? " and active = 1" : "") + " order by name", brandId);
	}

	public ArrayList<Integer> getItemIdsForBrandForOnlineStore(Integer brandId) {
		return new ArrayList<Integer>(queryIntegerList("select id from cigar where brandId = ? and availableOnWebsite = 1", brandId));
	}

	public LinkedList<Integer> getItemIdsForBrandLine(Integer brandLineId) {
		return queryIntegerList("select id from cigar where brandLineId = ? order by name", brandLineId);
	}

	public Collection<Integer> getItemIdsForProductType(Integer productTypeId, boolean activeOnly) {
		return queryIntegerList("select id from cigar where productType = ?" + (activeOnly ? " and active = 1" : "") + " order by name", productTypeId);
	}

	public HBItemInventoryNumbers getInventoryNumberObject(Integer itemId) {
		return queryOne("select id, name, active, doInventory, inventoryComplete from cigar where id = ?",
				rs -> new HBItemInventoryNumbers(rs.getInt("id"), rs.getString("name"), rs.getBoolean("active"), rs.getBoolean("doInventory"),
						rs.getBoolean("inventoryComplete"), null), itemId);
	}

	/**
	 * The inventory numbers of the items the query (its one placeholder takes the brand id)
	 * returns.
	 */
	public LinkedHashMap<Integer, HBItemInventoryNumbers> getInventoryNumberObjects(String query, Integer brandId) {
		return queryMapById(query, rs -> new HBItemInventoryNumbers(rs.getInt("id"), rs.getString("name"), rs.getBoolean("active"),
				rs.getBoolean("doInventory"), rs.getBoolean("inventoryComplete"), null), brandId);
	}

	public LinkedList<SerializedItem> serializedItemGet(Integer brandId, Integer itemId, String filterText, Boolean sold) {
		Filter f = new Filter();
		f.addIfNotNull(brandId, "cigar.brandId = ?");
		f.addIfNotNull(itemId, "serializeditem.itemId = ?");
		if (filterText != null && filterText.length() > 0) {
			f.add("concat_ws(' ', serializeditem.serialNumber, cigar.name, brand.name, serializeditem.notes) like ?", "%" + filterText + "%");
		}
		if (sold != null) {
			f.add(sold ? "serializeditem.dateSold is not null" : "serializeditem.dateSold is null");
		}
		return queryList("select * from serializeditem left join cigar on serializeditem.itemId = cigar.id left join brand on cigar.brandId = brand.id"
				+ f.where() + " order by brand.name, cigar.name, serializeditem.serialNumber", rs -> SerializedItem.createFromResultSet(rs), f.values());
	}

	/**
	 * The serialized item sold on the line item of the given transaction type.
	 */
	public SerializedItem serializedItemLoadByTransactionLineItemId(int transactionType, Integer transactionLineItemId, Integer transactionId) {
		Filter f = new Filter();
		f.add("serializeditem.transactionType = ?", transactionType);
		f.add("serializeditem.transactionLineItemId = ?", transactionLineItemId);
		f.addIfNotNull(transactionId, "serializeditem.transactionId = ?");
		return queryOne("select * from serializeditem left join cigar on serializeditem.itemId = cigar.id left join brand on cigar.brandId = brand.id"
				+ f.where(), rs -> SerializedItem.createFromResultSet(rs), f.values());
	}

	private static final String Q_MASTER_ITEM_LOCAL_INFORMATION = "select cigar.masterItemId, cigar.id as itemId, itemsku.id as itemSkuId,"
			+ " cigar.active, itemsku.cost / itemsku.itemsPerSku as cost from cigar left join itemsku on itemsku.itemId = cigar.id and itemsku.masterSku = 1"
			+ " where cigar.masterItemId ";

	public MasterItemLocalInformation masterItemLocalInformationGet(Integer masterItemId) {
		return queryOne(Q_MASTER_ITEM_LOCAL_INFORMATION + "= ?", rs -> MasterItemLocalInformation.createFromResultSet(rs), masterItemId);
	}

	public HashMap<Integer, MasterItemLocalInformation> masterItemLocalInformationGet(ArrayList<Integer> masterItemIds) {
		HashMap<Integer, MasterItemLocalInformation> map = new HashMap<Integer, MasterItemLocalInformation>();
		if (masterItemIds == null || masterItemIds.isEmpty()) {
			return map;
		}
		for (MasterItemLocalInformation mili : queryList(Q_MASTER_ITEM_LOCAL_INFORMATION + "in (" + placeholders(masterItemIds) + ")",
				rs -> MasterItemLocalInformation.createFromResultSet(rs), masterItemIds)) {
			map.put(mili.getMasterItemId(), mili);
		}
		return map;
	}

	// ------------------------------------------------------------------------------------------
	// ITEM META DATA: SHAPES, COLORS, COUNTRIES, PRODUCT TYPES, PACKAGING, TAGS, LABELS
	// ------------------------------------------------------------------------------------------

	public HashMap<Integer, CigarShape> getShapes() {
		return queryMapById(QueryConstants.Q_GET_SHAPES + " order by value", rs -> new CigarShape(rs.getInt("id"), rs.getString("value")));
	}

	public LinkedHashMap<Integer, CigarStrength> getStrengths() {
		return queryMapById(QueryConstants.Q_GET_STRENGTHS + " order by id", rs -> new CigarStrength(rs.getInt("id"), rs.getString("value")));
	}

	public LinkedHashMap<Integer, CigarBody> getBodies() {
		return queryMapById(QueryConstants.Q_GET_BODIES + " order by id", rs -> new CigarBody(rs.getInt("id"), rs.getString("value")));
	}

	public HashMap<Integer, CigarColor> getColors() {
		return queryMapById(QueryConstants.Q_GET_COLORS + " order by value", rs -> new CigarColor(rs.getInt("id"), rs.getString("value")));
	}

	private Country countryCreateFromResultSet(ResultSet rs) throws SQLException {
		return new Country(rs.getInt("id"), rs.getString("abbreviation"), rs.getString("name"), rs.getBoolean("systemCountry"));
	}

	public LinkedHashMap<Integer, Country> getCountriesInteger() {
		return queryMapById(QueryConstants.Q_GET_COUNTRIES, rs -> countryCreateFromResultSet(rs));
	}

	/**
	 * Countries by abbreviation.
	 */
	public HashMap<String, Country> getCountriesString() {
		HashMap<String, Country> map = new HashMap<String, Country>();
		for (Country c : queryList(QueryConstants.Q_GET_COUNTRIES, rs -> countryCreateFromResultSet(rs))) {
			map.put(c.getAbbv(), c);
		}
		return map;
	}

	/**
	 * Phone services and their text message gateways, by name.
	 */
	public LinkedHashMap<String, PhoneServiceProvider> getServiceProviders() {
		LinkedHashMap<String, PhoneServiceProvider> map = new LinkedHashMap<String, PhoneServiceProvider>();
		for (PhoneServiceProvider psp : queryList("select * from phoneserviceprovider order by phoneServiceProvider", rs -> PhoneServiceProvider.createFromResultSet(rs))) {
			map.put(psp.getName(), psp);
		}
		return map;
	}

	public HashMap<Integer, WeatherType> getWeatherTypes() {
		return queryMapById("select * from weathertype order by id", rs -> new WeatherType(rs.getInt("id"), rs.getString("type"), rs.getString("description"),
				rs.getString("image")));
	}

	/**
	 * Payment type names by id.
	 */
	public HashMap<Integer, String> getPaymentTypes() {
		return queryMapById("select id, method from transactionpaymenttype order by id", rs -> rs.getString("method"));
	}

	/**
	 * Descriptions of the discount types, by type.
	 */
	public HashMap<String, String> getDiscountTypes() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (KeyValuePair kvp : queryList("select type, description from discounttype order by type", rs -> new KeyValuePair(rs.getString("type"),
				rs.getString("description")))) {
			map.put((String) kvp.getKey(), (String) kvp.getValue());
		}
		return map;
	}

	private GuiMenuProductType guiMenuProductTypeGet(Integer guiDataId) {
		if (guiDataId == null) {
			return null;
		}
		return queryOne("select * from guidata where id = ?", rs -> new GuiMenuProductType(rs.getInt("id"), rs.getString("name"), rs.getInt("guiType"),
				rs.getInt("displayOrder"), rs.getBoolean("visible"), rs.getString("imagePath"), Utils.resultSetGetInteger(rs, "backgroundColor"),
				Utils.resultSetGetInteger(rs, "fontColor"), Utils.resultSetGetInteger(rs, "fontSize"), rs.getBoolean("showNameOnButton")), guiDataId);
	}

	/**
	 * Product types by id, with their menu buttons.
	 */
	public LinkedHashMap<Integer, ProductType> getProductTypes() {
		return queryMapById("select * from productType order by productType", rs -> new ProductType(rs.getInt("id"), Utils.resultSetGetLong(rs, "wooCommerceId"),
				rs.getBoolean("active"), rs.getString("productType"), Utils.resultSetGetInteger(rs, "ageRequirement"), rs.getBoolean("returnable"),
				rs.getDouble("markupToMSRP"), rs.getDouble("markupToRetail"), rs.getDouble("defaultMaxDiscount"), rs.getBoolean("eligibleForRewards"),
				Utils.resultSetGetDouble(rs, "autoDiscountMasterSku"), Utils.resultSetGetDouble(rs, "autoDiscountMasterSkuOnline"),
				rs.getBoolean("autoDiscountMasterSkuOnlineMarkAsOnSale"), Utils.resultSetGetInteger(rs, "autoDiscountMasterSkuItemsPerSkuMinimum"),
				rs.getBoolean("autoDiscountOnMasterSkuApplyWhenPrintingLabels"), guiMenuProductTypeGet(Utils.resultSetGetInteger(rs, "guiDataId")),
				rs.getBoolean("recordSerialNumber"), Utils.resultSetGetInteger(rs, "onlineStoreConfigurationRetailPricing"),
				Utils.resultSetGetInteger(rs, "onlineStoreConfigurationQOH"), Utils.resultSetGetDouble(rs, "onlineStoreConfigurationRetailPricingDiscount"),
				Utils.resultSetGetInteger(rs, "onlineStoreConfigurationQOHManualSetQOH"), Utils.resultSetGetInteger(rs, "productTypeMetaDataProfile")));
	}

	/**
	 * Product type ids in the order of their menu buttons.
	 */
	public LinkedList<Integer> productTypesOrderedByGuiDataGet(boolean activeOnly) {
		return queryIntegerList("select productType.id from productType left join guidata on productType.guiDataId = guidata.id"
				+ (activeOnly ? " where productType.active = 1" : "") + " order by guidata.displayOrder, productType.productType");
	}

	/**
	 * Product type of each item of the line items, by item id.
	 */
	public HashMap<Integer, Integer> getProductTypesForItems(LinkedList<TransactionItem> items) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		LinkedHashSet<Integer> itemIds = new LinkedHashSet<Integer>();
		for (TransactionItem ti : items) {
			if (ti.getItemId() != null) {
				itemIds.add(ti.getItemId());
			}
		}
		if (itemIds.isEmpty()) {
			return map;
		}
		for (KeyValuePair kvp : queryList("select id, productType from cigar where id in (" + placeholders(itemIds) + ")",
				rs -> new KeyValuePair(rs.getInt("id"), Utils.resultSetGetInteger(rs, "productType")), itemIds)) {
			map.put((Integer) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	public LinkedHashMap<Integer, ProductTypeMetaData> productTypeMetaDataLoad(Boolean activeOnly, Integer productTypeId, String filter) {
		Filter f = new Filter();
		f.addIfNotNull(activeOnly, "active = ?");
		f.addIfNotNull(productTypeId, "productTypeId = ?");
		if (filter != null && filter.length() > 0) {
			f.add("concat_ws(' ', name, description) like concat('%', ?, '%')", filter);
		}
		return queryMapById("select * from ProductTypeMetaData" + f.where() + " order by sortOrder, name", rs -> ProductTypeMetaData.createFromResultSet(rs),
				f.values());
	}

	public LinkedHashMap<Integer, ItemSkuPackagingType> packagingTypesGetAll() {
		return queryMapById("select * from itemskupackagingtype order by displayOrder, description", rs -> ItemSkuPackagingType.createFromResultSet(rs));
	}

	/**
	 * Number of item skus of each packaging type, by type id.
	 */
	public HashMap<Integer, Integer> packagingTypesGetCounts() {
		return queryMap("select packagingTypeId, count(*) as c from itemsku group by packagingTypeId", rs -> rs.getInt("packagingTypeId"), rs -> rs.getInt("c"));
	}

	public String getPackagingTypeWithQuantity(Integer itemSkuId) {
		return queryOne("select packagingTypeId, itemsPerSku from itemsku where id = ?",
				rs -> ItemSku.getPackagingTypeWithQuantity(Utils.resultSetGetInteger(rs, "packagingTypeId"), Utils.resultSetGetInteger(rs, "itemsPerSku")), itemSkuId);
	}

	public Integer getMasterSkuForItem(Integer itemId) {
		return queryInteger("select id from itemsku where itemId = ? and masterSku = 1 order by id limit 1", itemId);
	}

	public DateTime getFirstSaleForItem(int itemId) {
		return queryDateTime("select min(transaction.dateTime) from transaction join transactionlineitem on transactionlineitem.pId = transaction.id"
				+ " where transactionlineitem.itemId = ?", itemId);
	}

	/**
	 * Links to the item on each online store site, by site id.
	 */
	public LinkedHashMap<Integer, String> getPermalinkForItemId(Integer itemId) {
		return queryMap("select siteId, permalink from woocommerceiteminformation where itemId = ? and permalink is not null", rs -> rs.getInt("siteId"),
				rs -> rs.getString("permalink"), itemId);
	}

	public HashMap<Integer, LabelDimensions> getLabelDimensions() {
		return queryMapById("select * from labeldimensions order by id", rs -> LabelDimensions.createFromResultSet(rs));
	}

	public LinkedHashMap<Integer, CustomRoundingProfile> customRoundingProfileGetAll() {
		return queryMapById("select * from customRoundingProfile order by level, levelId, lastNumber", rs -> CustomRoundingProfile.createFromResultSet(rs));
	}

	public LinkedList<CreditCardDescription> getCreditCardDescriptions(boolean activeOnly) {
		return queryList("select * from creditcarddescription" + (activeOnly ? " where active = 1" : "") + " order by sortorder, name",
				rs -> new CreditCardDescription(rs.getInt("id"), rs.getString("name"), rs.getString("picturelocation"),
						new Color(rs.getInt("r"), rs.getInt("g"), rs.getInt("b")), rs.getInt("sortorder"), rs.getBoolean("active")));
	}

	/**
	 * Tags of a tag type (0 items, 1 accounts, 4 wholesale accounts, 5 inventory entries), by id.
	 */
	public LinkedHashMap<Integer, Tag> tagGetAll(int tagType) {
		return queryMapById("select * from tag where tagType = ? order by tag", rs -> Tag.createFromResultSet(rs), tagType);
	}

	public Tag tagGetForId(Integer tagId) {
		return queryOne("select * from tag where id = ?", rs -> Tag.createFromResultSet(rs), tagId);
	}

	/**
	 * Ids of the objects carrying the tag.
	 */
	public HashSet<Integer> tagGetIds(Integer tagId) {
		return queryIntegerSet("select linkId from taglink where tagId = ?", tagId);
	}

	/**
	 * Tags linked to the object of the tag type, by link id.
	 */
	public LinkedHashMap<Integer, TagLink> tagLinkGet(int tagType, Integer linkId) {
		return queryMap("select taglink.id, taglink.linkId, taglink.tagId, tag.tag from taglink join tag on taglink.tagId = tag.id where tag.tagType = ? and taglink.linkId = ? order by tag.tag",
				rs -> rs.getInt("taglink.tagId"), rs -> TagLink.createFromResultSet(rs, true), tagType, linkId);
	}

	public TagLink tagLinkGetSpecific(Integer linkId, Integer tagId) {
		return queryOne("select taglink.id, taglink.linkId, taglink.tagId, tag.tag from taglink join tag on taglink.tagId = tag.id where taglink.linkId = ? and taglink.tagId = ?",
				rs -> TagLink.createFromResultSet(rs, true), linkId, tagId);
	}

	// ------------------------------------------------------------------------------------------
	// BRANDS, BRAND LINES, COMPANIES, FACTORIES AND REPRESENTATIVES
	// ------------------------------------------------------------------------------------------

	public Brand getBrand(Integer brandId) {
		return queryOne("select * from brand where id = ?", rs -> Brand.createFromResultSet(rs), brandId);
	}

	/**
	 * The local brand linked to the master brand; one is created from the master brand when no
	 * local brand is linked yet.
	 */
	public Brand getBrand(MasterBrand masterBrand) {
		Brand b = queryOne("select * from brand where masterBrandId = ?", rs -> Brand.createFromResultSet(rs), masterBrand.getId());
		if (b == null) {
			b = new Brand(masterBrand);
			updateOrInsert(b);
		}
		return b;
	}

	public Brand brandsGetByExactName(String brandName) {
		return queryOne("select * from brand where name = ?", rs -> Brand.createFromResultSet(rs), brandName);
	}

	/**
	 * Brands whose name (or receipt name) matches the search text, all words or any of them, or the
	 * whole text exactly.
	 */
	public LinkedHashMap<Integer, Brand> brandsSearch(String text, boolean containsAllOfSearchText, boolean exactMatch, boolean onlyWithActiveItems) {
		QueryBuilderNew qb = new QueryBuilderNew("brand");
		if (onlyWithActiveItems) {
			qb.addParam("brand.id in (select distinct brandId from cigar where active = 1)");
		}
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("brand.name");
		fields.add("brand.receiptName");
		qb.addParamSearch(fields, text, containsAllOfSearchText, exactMatch);
		qb.setOrderBy("brand.name");
		LinkedHashMap<Integer, Brand> brands = new LinkedHashMap<Integer, Brand>();
		for (Brand b : queryList(qb, rs -> Brand.createFromResultSet(rs))) {
			brands.put(b.getId(), b);
		}
		return brands;
	}

	public LinkedList<Brand> searchBrands(boolean activeOnly, boolean onlyWithActiveItems, String filter, boolean exactMatch) {
		QueryBuilderNew qb = new QueryBuilderNew("brand");
		if (activeOnly) {
			qb.addParam("brand.active = 1");
		}
		if (onlyWithActiveItems) {
			qb.addParam("brand.id in (select distinct brandId from cigar where active = 1)");
		}
		if (filter != null && filter.length() > 0) {
			qb.addParamSearch("brand.name", filter, true, exactMatch);
		}
		qb.setOrderBy("brand.name");
		return queryList(qb, rs -> Brand.createFromResultSet(rs));
	}

	public void setBrandActive(Integer brandId, boolean active) {
		update("update brand set active = ? where id = ?", active, brandId);
	}

	public int getBrandIdForItemId(Integer itemId) {
		return queryIntegerZeroIfNull("select brandId from cigar where id = ?", itemId);
	}

	public ArrayList<Integer> getBrandIdsForProductType(Integer productTypeId) {
		return new ArrayList<Integer>(queryIntegerList("select distinct cigar.brandId from cigar, brand where cigar.brandId = brand.id and cigar.productType = ? order by brand.name",
				productTypeId));
	}

	public ArrayList<Integer> getBrandIdsForProductTypeWithActiveAndSellableItemsX(Integer productTypeId) {
		return new ArrayList<Integer>(queryIntegerList("select distinct cigar.brandId from cigar, brand where cigar.brandId = brand.id and cigar.productType = ?"
				+ " and cigar.active = 1 and cigar.sellable = 1 order by brand.name", productTypeId));
	}

	public ArrayList<Integer> getBrandIdsForProductTypeWithActiveAndSellableItemsX(Collection<Integer> productTypeIds) {
		if (productTypeIds == null || productTypeIds.isEmpty()) {
			return new ArrayList<Integer>();
		}
		return new ArrayList<Integer>(queryIntegerList("select distinct cigar.brandId from cigar, brand where cigar.brandId = brand.id and cigar.productType in ("
				+ placeholders(productTypeIds) + ") and cigar.active = 1 and cigar.sellable = 1 order by brand.name", productTypeIds));
	}

	/**
	 * Names of the brands with active items that no company carries.
	 */
	public LinkedList<String> getUnassignedBrands() {
		return queryList("select name from brand where id in (select brandId from cigar where active = 1)"
				+ " and id not in (select brandId from companybrand) order by name", rs -> rs.getString("name"));
	}

	public BrandLine getBrandLine(Integer brandLineId) {
		return queryOne("select * from brandLine where id = ?", rs -> BrandLine.createFromResultSet(rs), brandLineId);
	}

	public Integer getBrandLineForItemId(Integer itemId) {
		return queryInteger("select brandLineId from cigar where id = ?", itemId);
	}

	/**
	 * Brand lines of a brand, or of every brand when brandId is null.
	 */
	public LinkedList<BrandLine> getBrandLines(Integer brandId) {
		if (brandId == null) {
			return queryList("select * from brandLine order by lineName", rs -> BrandLine.createFromResultSet(rs));
		}
		return queryList("select * from brandLine where brandId = ? order by lineName", rs -> BrandLine.createFromResultSet(rs), brandId);
	}

	/**
	 * Deletes the brand line and unlinks its items.
	 */
	public void removeBrandLine(BrandLine brandLine) {
		update("update cigar set brandLineId = null where brandLineId = ?", brandLine.getId());
		delete(brandLine);
	}

	public HashSet<Integer> getBrandsForCompany(Integer companyId) {
		return queryIntegerSet("select brandId from companybrand where companyId = ?", companyId);
	}

	/**
	 * Brand ids carried by each company, by company id.
	 */
	public HashMap<Integer, HashSet<Integer>> getAllCompanyBrandLinks() {
		HashMap<Integer, HashSet<Integer>> map = new HashMap<Integer, HashSet<Integer>>();
		for (KeyValuePair kvp : queryList("select companyId, brandId from companybrand", rs -> new KeyValuePair(rs.getInt("companyId"), rs.getInt("brandId")))) {
			map.computeIfAbsent((Integer) kvp.getKey(), k -> new HashSet<Integer>()).add((Integer) kvp.getValue());
		}
		return map;
	}

	/**
	 * The company carrying each brand, by brand id (the lowest company id when several do).
	 */
	public HashMap<Integer, Integer> getCompanyForBrands() {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (KeyValuePair kvp : queryList("select brandId, min(companyId) as companyId from companybrand group by brandId",
				rs -> new KeyValuePair(rs.getInt("brandId"), rs.getInt("companyId")))) {
			map.put((Integer) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	public void insertBrandToCompanyLink(Integer brandId, Integer companyId) {
		if (!queryExists("select companyId from companybrand where companyId = ? and brandId = ?", companyId, brandId)) {
			update("insert into companybrand (companyId, brandId) values (?, ?)", companyId, brandId);
		}
	}

	/**
	 * Removes the link of a company and a brand; a null company or brand removes all the links of
	 * the other.
	 */
	public void removeCompanyBrandLink(Integer companyId, Integer brandId) {
		Filter f = new Filter();
		f.addIfNotNull(companyId, "companyId = ?");
		f.addIfNotNull(brandId, "brandId = ?");
		if (f.values().length > 0) {
			update("delete from companybrand" + f.where(), f.values());
		}
	}

	private LinkedList<Company> companiesGet(String where, Object... params) {
		return queryList("select * from company" + where + " order by name", rs -> Company.createFromResultSet(this, rs), params);
	}

	public Company getCompany(Integer companyId) {
		return queryOne("select * from company where id = ?", rs -> Company.createFromResultSet(this, rs), companyId);
	}

	/**
	 * Companies, active ones only when asked, and only those generating analytic orders when
	 * autoAnalyticOnly is set.
	 */
	public LinkedList<Company> getCompanies(boolean activeOnly, boolean autoAnalyticOnly) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		f.addIf(autoAnalyticOnly, "(autoGenerateAnalyticOrders = 1 or autoGenerateAnalyticOrders is null)");
		return companiesGet(f.where(), f.values());
	}

	public LinkedHashMap<Integer, Company> getCompaniesMap(boolean activeOnly, boolean autoAnalyticOnly, String name) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		f.addIf(autoAnalyticOnly, "(autoGenerateAnalyticOrders = 1 or autoGenerateAnalyticOrders is null)");
		f.addIfNotNull(name, "name = ?");
		LinkedHashMap<Integer, Company> map = new LinkedHashMap<Integer, Company>();
		for (Company c : companiesGet(f.where(), f.values())) {
			map.put(c.getId(), c);
		}
		return map;
	}

	public LinkedList<Company> getCompaniesOnlyActive() {
		return getCompanies(true, false);
	}

	public LinkedHashMap<Integer, Company> getCompaniesOnlyActiveMap() {
		return getCompaniesMap(true, false, null);
	}

	public LinkedHashMap<Integer, Company> getCompaniesOnlyActiveAndAutoAnalytic() {
		return getCompaniesMap(true, true, null);
	}

	public ArrayList<Company> getCompaniesForBrand(Integer brandId) {
		return new ArrayList<Company>(companiesGet(" where id in (select companyId from companybrand where brandId = ?)", brandId));
	}

	/**
	 * Companies with backorders, only those still unfulfilled when asked.
	 */
	public LinkedList<Company> getCompaniesWithBackorders(boolean onlyUnfulfilled) {
		return companiesGet(" where id in (select companyId from backorders" + (onlyUnfulfilled ? " where fulfilledOnPurchaseOrderId is null" : "") + ")");
	}

	public HashSet<Integer> companyGetIncludeTradeShow() {
		return queryIntegerSet("select id from company where includeTradeShow = 1 or includeTradeShow is null");
	}

	public void removeCompany(Integer companyId) {
		update("delete from company where id = ?", companyId);
	}

	public LinkedHashMap<Integer, Factory> factoryGetAll(String filter) {
		if (filter == null || filter.length() == 0) {
			return queryMapById("select * from factory order by name", rs -> Factory.createFromResultSet(rs));
		}
		return queryMapById("select * from factory where concat_ws(' ', name, location, description) like ? order by name",
				rs -> Factory.createFromResultSet(rs), "%" + filter + "%");
	}

	/**
	 * Representatives of a type (2 wholesale account, 3 company ...) linked to the given company or
	 * account, or all of that type when companyId is null.
	 */
	public LinkedHashMap<Integer, Representative> getRepresentative(int type, Integer companyId) {
		if (companyId == null) {
			return queryMapById("select * from representative where type = ? order by lastname, firstname", rs -> Representative.createFromResultSet(rs),
					type);
		}
		return queryMapById("select * from representative where type = ? and id in (select representativeId from representativecompany"
				+ " where type = ? and companyId = ?) order by lastname, firstname", rs -> Representative.createFromResultSet(rs), type, type, companyId);
	}

	public Representative representativeGetById(Integer representativeId) {
		return queryOne("select * from representative where id = ?", rs -> Representative.createFromResultSet(rs), representativeId);
	}

	/**
	 * Representatives of a type matching the search in name, phone numbers or email. A non-null
	 * linkedToACompany keeps only those linked (or not linked) to a company.
	 */
	public LinkedHashMap<Integer, Representative> representativesGet(int type, String search, Boolean linkedToACompany, boolean activeOnly) {
		Filter f = new Filter();
		f.add("type = ?", type);
		if (search != null && search.length() > 0) {
			f.add("concat_ws(' ', firstname, lastname, phonecell, phoneoffice, email) like ?", "%" + search + "%");
		}
		if (linkedToACompany != null) {
			f.add("id " + (linkedToACompany ? "in" : "not in") + " (select representativeId from representativecompany where type = ?)", type);
		}
		f.addIf(activeOnly, "active = 1");
		return queryMapById("select * from representative" + f.where() + " order by lastname, firstname", rs -> Representative.createFromResultSet(rs),
				f.values());
	}

	public void removeRepresentative(Integer representativeId) {
		update("delete from representative where id = ?", representativeId);
	}

	public void insertRepresentativeToCompanyLink(int type, Integer companyId, Integer representativeId) {
		update("insert into representativecompany (type, companyId, representativeId) values (?, ?, ?)", type, companyId, representativeId);
	}

	/**
	 * Removes the representative links of a type for a company, or for a representative when
	 * companyId is null.
	 */
	public void removeAllRepresentativeToCompanyLink(int type, Integer companyId, Integer representativeId) {
		Filter f = new Filter();
		f.add("type = ?", type);
		f.addIfNotNull(companyId, "companyId = ?");
		f.addIfNotNull(representativeId, "representativeId = ?");
		update("delete from representativecompany" + f.where(), f.values());
	}

	public LinkedHashMap<Integer, Company> getCompaniesForRepresentative(Integer representativeId) {
		LinkedHashMap<Integer, Company> map = new LinkedHashMap<Integer, Company>();
		for (Company c : companiesGet(" where id in (select companyId from representativecompany where type = 3 and representativeId = ?)", representativeId)) {
			map.put(c.getId(), c);
		}
		return map;
	}

	/**
	 * Interactions with representatives in the period, for one representative and/or company,
	 * of one type, worth at least the minimum amount when these are given.
	 */
	public LinkedList<RepInteraction> repInteractionsGet(Company company, Representative rep, DateTime start, DateTime end, Integer type,
			Double minimumAmount) {
		Filter f = new Filter();
		f.addIfNotNull(rep == null ? null : rep.getId(), "repId = ?");
		if (company != null) {
			f.add("id in (select repContactId from repcontacttimeallotment where companyId = ?)", company.getId());
		}
		f.addIfNotNull(start, "startTimestamp >= ?");
		f.addIfNotNull(end, "startTimestamp <= ?");
		f.addIfNotNull(type, "type = ?");
		f.addIfNotNull(minimumAmount, "dollarValue >= ?");
		return queryList("select * from repcontact" + f.where() + " order by startTimestamp", rs -> RepInteraction.createFromResultSet(rs), f.values());
	}

	public LinkedHashMap<Integer, RepInteractionTimeAllotment> repInteractionTimeAllotmentGetInMapUsingCompanyIdAsKey(Integer repContactId,
			Integer companyId) {
		Filter f = new Filter();
		f.add("repContactId = ?", repContactId);
		f.addIfNotNull(companyId, "companyId = ?");
		return queryMap("select * from repcontacttimeallotment" + f.where(), rs -> rs.getInt("companyId"),
				rs -> RepInteractionTimeAllotment.createFromResultSet(rs), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// PURCHASE ORDERS, RETURNS, ORDER DETAILS, BACKORDERS AND COMPANY PAYMENTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Table of the order details of an order type: 0 purchase orders, 1 returns, 2 wholesale
	 * invoices, 3 backorders, 4 and 5 analytic orders (as OrderDetails.getQueryBuilder).
	 */
	private static String orderDetailsTable(int type) {
		switch (type) {
		case 1:
			return "orderreturndetails";
		case 2:
			return "invoicedetails";
		case 3:
			return "backorders";
		case 4:
		case 5:
			return "analyticOrderDetails";
		default:
			return "orderDetails";
		}
	}

	/**
	 * Table of the orders holding the details of an order type.
	 */
	private static String orderTable(int type) {
		switch (type) {
		case 1:
			return "orderreturn";
		case 2:
			return "invoice";
		case 4:
		case 5:
			return "analyticpurchaseorder";
		default:
			return "purchaseorder";
		}
	}

	/**
	 * The date column of the orders of an order type that counts for inventory.
	 */
	private static String orderDateColumn(int type) {
		switch (type) {
		case 1:
			return "dateReturned";
		case 2:
			return "invoicedDate";
		default:
			return "dateOrderReceived";
		}
	}

	private OrderDetails orderDetailsCreateFromResultSet(int type, ResultSet rs) throws SQLException {
		Integer itemSkuId = Utils.resultSetGetInteger(rs, "d.itemSkuId");
		ItemSku itemSku = itemSkuId == null ? null : itemSkuGetFromId(itemSkuId);
		OrderDetails od = new OrderDetails(rs.getInt("d.id"), type, Utils.resultSetGetInteger(rs, "d.itemId"), itemSku == null ? null : itemSku.getManfSku(),
				itemSku, Utils.resultSetGetInteger(rs, "cigar.brandId"), rs.getInt("d.itemsPerUnit"), rs.getInt("d.quantity"),
				rs.getDouble("d.originalCostPerUnit"), rs.getString("d.adjustmentType"), Utils.resultSetGetDouble(rs, "d.adjustmentDollars"),
				Utils.resultSetGetDouble(rs, "d.adjustmentPercentage"), rs.getString("d.adjustmentReason"), Utils.resultSetGetDouble(rs, "d.costPerUnit"),
				Utils.resultSetGetInteger(rs, "d.parentId"), rs.getString("cigar.name"), rs.getString("cigar.receiptName"), rs.getString("brand.name"));
		if (type == 3) {
			od.setCompanyId(Utils.resultSetGetInteger(rs, "d.companyId"));
			od.setBackorderDetails(Utils.resultSetGetInteger(rs, "d.createdOnPurchaseOrderId"), Utils.resultSetGetInteger(rs, "d.fulfilledOnPurchaseOrderId"));
		}
		return od;
	}

	private String orderDetailsSelect(int type) {
		return "select d.*, cigar.brandId, cigar.name, cigar.receiptName, brand.name from " + orderDetailsTable(type) + " d"
				+ " left join cigar on d.itemId = cigar.id left join brand on cigar.brandId = brand.id";
	}

	public LinkedList<OrderDetails> orderDetailsGetForParentId(int type, Integer parentId) throws ExceptionSmokeBasic {
		return queryList(orderDetailsSelect(type) + " where d.parentId = ? order by d.id", rs -> orderDetailsCreateFromResultSet(type, rs), parentId);
	}

	/**
	 * Order details of an order type for an order, item and/or item sku. The order statuses in
	 * statusesDateRequired count only when the order's date is in the period (its start only when
	 * useStartDate is set); those in statusesNoDate count whatever the date.
	 */
	public LinkedList<OrderDetails> orderDetailsGet(int type, Integer parentId, Integer itemId, Integer itemSkuId, DateTime start, DateTime end,
			boolean useStartDate, LinkedHashSet<String> statusesDateRequired, LinkedHashSet<String> statusesNoDate, boolean newestFirst)
			throws ExceptionSmokeBasic {
		String date = "o." + orderDateColumn(type);
		Filter f = new Filter();
		f.addIfNotNull(parentId, "d.parentId = ?");
		f.addIfNotNull(itemId, "d.itemId = ?");
		f.addIfNotNull(itemSkuId, "d.itemSkuId = ?");
		String statusCondition = "";
		LinkedList<Object> statusValues = new LinkedList<Object>();
		if (statusesDateRequired != null && !statusesDateRequired.isEmpty()) {
			statusCondition = "(o.status in (" + placeholders(statusesDateRequired) + ")";
			statusValues.addAll(statusesDateRequired);
			if (useStartDate && start != null) {
				statusCondition += " and " + date + " >= ?";
				statusValues.add(start);
			}
			if (end != null) {
				statusCondition += " and " + date + " <= ?";
				statusValues.add(end);
			}
			statusCondition += ")";
		}
		if (statusesNoDate != null && !statusesNoDate.isEmpty()) {
			statusCondition += (statusCondition.length() > 0 ? " or " : "") + "o.status in (" + placeholders(statusesNoDate) + ")";
			statusValues.addAll(statusesNoDate);
		}
		if (statusCondition.length() > 0) {
			f.add("(" + statusCondition + ")", statusValues);
		}
		return queryList(orderDetailsSelect(type) + " join " + orderTable(type) + " o on d.parentId = o.id" + f.where() + " order by " + date
				+ (newestFirst ? " desc" : "") + ", d.id", rs -> orderDetailsCreateFromResultSet(type, rs), f.values());
	}

	/**
	 * Number of items (units times items per unit) of the item on orders of the type with one of the
	 * statuses, in the period when one is given.
	 */
	public int getOrderDetailsQuantityTotalForSpecificItem(int type, DateTime start, DateTime end, Integer itemId, ArrayList<String> statuses)
			throws ExceptionSmokeBasic {
		String date = "o." + orderDateColumn(type);
		Filter f = new Filter();
		f.add("d.itemId = ?", itemId);
		f.addIf(statuses != null && !statuses.isEmpty(), "o.status in (" + (statuses == null ? "" : placeholders(statuses)) + ")", statuses);
		f.addIfNotNull(start, date + " >= ?");
		f.addIfNotNull(end, date + " <= ?");
		return queryIntegerZeroIfNull("select sum(d.quantity * d.itemsPerUnit) from " + orderDetailsTable(type) + " d join " + orderTable(type)
				+ " o on d.parentId = o.id" + f.where(), f.values());
	}

	/**
	 * Number of items of the item on purchase orders with the status, placed since the date when
	 * one is given.
	 */
	public int countOnPurchaseOrders(Integer itemId, DateTime since, String status) {
		Filter f = new Filter();
		f.add("d.itemId = ?", itemId);
		f.add("o.status = ?", status);
		f.addIfNotNull(asDate(since), "o.dateOrderPlaced >= ?");
		return queryIntegerZeroIfNull("select sum(d.quantity * d.itemsPerUnit) from orderDetails d join purchaseorder o on d.parentId = o.id" + f.where(),
				f.values());
	}

	/**
	 * Items of the item on purchase orders not received yet.
	 */
	public Integer onUnreceivedOrdersGetForItemId(Integer itemId) {
		return queryInteger("select sum(d.quantity * d.itemsPerUnit) from orderDetails d join purchaseorder o on d.parentId = o.id"
				+ " where d.itemId = ? and o.status in (?, ?)", itemId, PurchaseOrder.STATUS_ORDER_ORDERED, PurchaseOrder.STATUS_ORDER_PENDING);
	}

	public PurchaseOrder getPurchaseOrderById(Integer purchaseOrderId) {
		return queryOne("select * from purchaseorder where id = ?", rs -> PurchaseOrder.createFromResultSet(this, rs, false), purchaseOrderId);
	}

	public Return getReturnById(Integer returnId) {
		return queryOne("select * from orderreturn where id = ?", rs -> Return.createFromResultSet(this, rs), returnId);
	}

	/**
	 * Purchase orders (analytic ones when analytic is set) and returns of a company, or of all
	 * companies, with one of the statuses, dated in the period by the given date columns. A
	 * purchase order not received yet has no date there: it comes after any start, so it is
	 * listed where the period has no end.
	 */
	public LinkedList<OrderSuperClass> getPurchaseOrdersAndReturns(Integer companyId, ArrayList<String> statuses, DateTime start, DateTime end,
			String purchaseOrderDateColumn, String returnDateColumn, boolean analytic) {
		LinkedList<OrderSuperClass> orders = new LinkedList<OrderSuperClass>();
		Filter f = new Filter();
		f.addIfNotNull(companyId, "companyId = ?");
		f.addIf(statuses != null && !statuses.isEmpty(), "status in (" + (statuses == null ? "" : placeholders(statuses)) + ")", statuses);
		String where = f.where();
		LinkedList<Object> values = new LinkedList<Object>(Arrays.asList(f.values()));
		String poWhere = where;
		LinkedList<Object> poValues = new LinkedList<Object>(values);
		if (start != null) {
			poWhere += (poWhere.length() == 0 ? " where " : " and ") + "(" + purchaseOrderDateColumn + " >= ? or " + purchaseOrderDateColumn + " is null)";
			poValues.add(start);
		}
		if (end != null) {
			poWhere += (poWhere.length() == 0 ? " where " : " and ") + purchaseOrderDateColumn + " <= ?";
			poValues.add(end);
		}
		orders.addAll(queryList("select * from " + (analytic ? "analyticpurchaseorder" : "purchaseorder") + poWhere + " order by " + purchaseOrderDateColumn,
				rs -> PurchaseOrder.createFromResultSet(this, rs, analytic), poValues.toArray()));
		if (!analytic) {
			String returnWhere = where;
			LinkedList<Object> returnValues = new LinkedList<Object>(values);
			if (start != null) {
				returnWhere += (returnWhere.length() == 0 ? " where " : " and ") + returnDateColumn + " >= ?";
				returnValues.add(start);
			}
			if (end != null) {
				returnWhere += (returnWhere.length() == 0 ? " where " : " and ") + returnDateColumn + " <= ?";
				returnValues.add(end);
			}
			orders.addAll(queryList("select * from orderreturn" + returnWhere + " order by " + returnDateColumn, rs -> Return.createFromResultSet(this, rs),
					returnValues.toArray()));
		}
		return orders;
	}

	public int purchaseOrderGetCountForPeriod(DateTime start, DateTime end) {
		return queryIntegerZeroIfNull("select count(*) from purchaseorder where dateOrderReceived >= ? and dateOrderReceived <= ?", start, end);
	}

	/**
	 * Deletes the purchase order (analytic one when asked) with its order details.
	 */
	public void deletePurchaseOrder(Integer purchaseOrderId, boolean analytic) {
		deleteOrderDetailsForPurchaseOrder(purchaseOrderId, analytic);
		update("delete from " + (analytic ? "analyticpurchaseorder" : "purchaseorder") + " where id = ?", purchaseOrderId);
	}

	public void deleteOrderDetailsForPurchaseOrder(Integer purchaseOrderId, boolean analytic) {
		update("delete from " + (analytic ? "analyticOrderDetails" : "orderDetails") + " where parentId = ?", purchaseOrderId);
	}

	public void deleteOrderReturn(Integer returnId) {
		deleteOrderDetailsForOrderReturn(returnId);
		update("delete from orderreturn where id = ?", returnId);
	}

	public void deleteOrderDetailsForOrderReturn(Integer returnId) {
		update("delete from orderreturndetails where parentId = ?", returnId);
	}

	public void deleteOrderDetailsForInvoice(Integer invoiceId) {
		update("delete from invoicedetails where parentId = ?", invoiceId);
	}

	/**
	 * Shipping (the manufacturer shipping item) charged on the purchase orders.
	 */
	public double getShippingForPurchaseOrders(ArrayList<Integer> purchaseOrderIds) {
		if (purchaseOrderIds == null || purchaseOrderIds.isEmpty()) {
			return 0.0;
		}
		return queryDoubleZeroIfNull("select sum(totalCost) from orderDetails where itemId = ? and parentId in (" + placeholders(purchaseOrderIds) + ")",
				Constants.ID_MANUFACTURER_SHIPPING, purchaseOrderIds);
	}

	private double purchaseOrderDetailsTotal(DateTime start, DateTime end, Integer companyId, Integer itemId) {
		Filter f = new Filter();
		f.addIfNotNull(itemId, "d.itemId = ?");
		f.add("o.status in (?, ?)", PurchaseOrder.STATUS_ORDER_RECEIVED, PurchaseOrder.STATUS_ORDER_VERIFIED);
		f.addIfNotNull(start, "o.dateOrderReceived >= ?");
		f.addIfNotNull(end, "o.dateOrderReceived <= ?");
		f.addIfNotNull(companyId, "o.companyId = ?");
		return queryDoubleZeroIfNull("select sum(d.totalCost) from orderDetails d join purchaseorder o on d.parentId = o.id" + f.where(), f.values());
	}

	public double getShippingForPurchaseOrders(DateTime start, DateTime end, Integer companyId) {
		return purchaseOrderDetailsTotal(start, end, companyId, Constants.ID_MANUFACTURER_SHIPPING);
	}

	/**
	 * Discounts (the discount item, -102) on the received purchase orders of the company.
	 */
	public double getDiscountsForPurchaseOrders(DateTime start, DateTime end, Integer companyId) {
		return purchaseOrderDetailsTotal(start, end, companyId, -102);
	}

	/**
	 * Total of the received purchase orders of the company in the period, of one item when given.
	 */
	public double getTotalForPurchaseOrders(DateTime start, DateTime end, Integer companyId, Integer itemId) {
		return purchaseOrderDetailsTotal(start, end, companyId, itemId);
	}

	/**
	 * Labels to print for the purchase order: with labelType 0 one per unit for the item skus of the
	 * items printing sku labels, with labelType 1 one per item for the items printing individual
	 * labels (on their single item sku).
	 */
	public LinkedList<ItemForPrintingBarcode> getItemsNeedingBarcodesForPO(Integer purchaseOrderId, int labelType) {
		LinkedList<ItemForPrintingBarcode> items = new LinkedList<ItemForPrintingBarcode>();
		String flag = labelType == 0 ? "onReceivingPOPrintItemSkuLabels" : "onReceivingPOPrintIndividualItemLabels";
		LinkedList<KeyValuePair> rows = queryList("select d.itemId, d.itemSkuId, sum(d.quantity) as q, sum(d.quantity * d.itemsPerUnit) as items"
				+ " from orderDetails d join cigar on d.itemId = cigar.id where d.parentId = ? and cigar." + flag + " = 1 group by d.itemId, d.itemSkuId",
				rs -> new KeyValuePair(new int[] { rs.getInt("itemId"), rs.getInt("itemSkuId") }, labelType == 0 ? rs.getInt("q") : rs.getInt("items")),
				purchaseOrderId);
		for (KeyValuePair kvp : rows) {
			int[] ids = (int[]) kvp.getKey();
			HBItem item = itemGetFromId(ids[0]);
			if (item == null) {
				continue;
			}
			ItemSku itemSku = null;
			if (labelType == 0) {
				itemSku = item.getItemSkus().get(ids[1]);
			} else {
				for (ItemSku is : item.getItemSkus().values()) {
					if (is.isActive() && is.getItemsPerSku() == 1) {
						itemSku = is;
					}
				}
			}
			if (itemSku == null) {
				continue;
			}
			ItemSkuBarcode barcode = null;
			for (ItemSkuBarcode isb : itemSkuBarcodesGetForItemSku(itemSku.getId()).values()) {
				barcode = isb;
				break;
			}
			items.add(new ItemForPrintingBarcode(item, itemSku, barcode, (Integer) kvp.getValue()));
		}
		return items;
	}

	/**
	 * Backorders of a company, keyed by id, only the unfulfilled ones when asked.
	 */
	public LinkedHashMap<Integer, OrderDetails> backordersGetForCompany(Integer companyId, boolean onlyUnfulfilled) {
		LinkedHashMap<Integer, OrderDetails> map = new LinkedHashMap<Integer, OrderDetails>();
		for (OrderDetails od : queryList(orderDetailsSelect(3) + " where d.companyId = ?" + (onlyUnfulfilled ? " and d.fulfilledOnPurchaseOrderId is null" : "")
				+ " order by brand.name, cigar.name", rs -> orderDetailsCreateFromResultSet(3, rs), companyId)) {
			map.put(od.getId(), od);
		}
		return map;
	}

	/**
	 * Items of the item still on backorder.
	 */
	public Integer backordersGetForItemId(Integer itemId) {
		return queryInteger("select sum(quantity * itemsPerUnit) from backorders where itemId = ? and fulfilledOnPurchaseOrderId is null", itemId);
	}

	/**
	 * Backorders created on or fulfilled by the purchase order.
	 */
	public LinkedList<OrderDetails> backordersGetForPurchaseOrder(Integer purchaseOrderId) {
		return queryList(orderDetailsSelect(3) + " where d.createdOnPurchaseOrderId = ? or d.fulfilledOnPurchaseOrderId = ? order by d.id",
				rs -> orderDetailsCreateFromResultSet(3, rs), purchaseOrderId, purchaseOrderId);
	}

	/**
	 * Units on backorder by backorder id for the company's item, only unfulfilled ones when asked.
	 */
	public HashMap<Integer, Integer> getBackorderByItemId(Integer companyId, Integer itemId, boolean onlyUnfulfilled) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (KeyValuePair kvp : queryList("select id, quantity from backorders where companyId = ? and itemId = ?"
				+ (onlyUnfulfilled ? " and fulfilledOnPurchaseOrderId is null" : "") + " order by id", rs -> new KeyValuePair(rs.getInt("id"), rs.getInt("quantity")),
				companyId, itemId)) {
			map.put((Integer) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	private CompanyPayment companyPaymentCreateFromResultSet(ResultSet rs) throws SQLException {
		return new CompanyPayment(rs.getInt("id"), rs.getInt("companyId"), Utils.resultSetGetInteger(rs, "orderType"), Utils.resultSetGetInteger(rs, "orderId"),
				rs.getInt("paymentType"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getDouble("amount"), rs.getString("referenceNumber"),
				rs.getString("notes"), rs.getInt("userId"), rs.getString("log"));
	}

	/**
	 * Saves the payment (insert when it has no id) and returns its id.
	 */
	public int companyPaymentUpdateOrInsert(CompanyPayment payment) {
		KeyValuePair order = payment.getOrder();
		if (payment.getId() == null) {
			Integer id = insert("insert into companypayment (companyId, orderType, orderId, paymentType, dateTime, amount, referenceNumber, notes, userId, log)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", payment.getCompanyId(), order.getKey(), order.getValue(), payment.getPaymentType(),
					payment.getDateTime(), payment.getAmount(), payment.getReferenceNumber(), payment.getNotes(), payment.getUserId(), payment.getLog());
			return id == null ? -1 : id;
		}
		update("update companypayment set companyId = ?, orderType = ?, orderId = ?, paymentType = ?, dateTime = ?, amount = ?, referenceNumber = ?,"
				+ " notes = ?, userId = ?, log = ? where id = ?", payment.getCompanyId(), order.getKey(), order.getValue(), payment.getPaymentType(),
				payment.getDateTime(), payment.getAmount(), payment.getReferenceNumber(), payment.getNotes(), payment.getUserId(), payment.getLog(),
				payment.getId());
		return payment.getId();
	}

	public void companyPaymentUpdateLog(Integer companyPaymentId, String log) {
		update("update companypayment set log = ? where id = ?", log, companyPaymentId);
	}

	public void companyPaymentDelete(Integer companyPaymentId) {
		update("delete from companypayment where id = ?", companyPaymentId);
	}

	public LinkedList<CompanyPayment> orderPaymentsAll() {
		return queryList("select * from companypayment order by dateTime desc", rs -> companyPaymentCreateFromResultSet(rs));
	}

	public LinkedList<CompanyPayment> orderPaymentsForCompany(Integer companyId) {
		return queryList("select * from companypayment where companyId = ? order by dateTime desc", rs -> companyPaymentCreateFromResultSet(rs), companyId);
	}

	public LinkedList<CompanyPayment> orderPaymentsForOrder(int orderType, Integer orderId) {
		return queryList("select * from companypayment where orderType = ? and orderId = ? order by dateTime desc", rs -> companyPaymentCreateFromResultSet(rs),
				orderType, orderId);
	}

	// ------------------------------------------------------------------------------------------
	// INVENTORY COUNTS, DAMAGED ITEMS, CONSUMABLES, TRANSFERS AND LOCATIONS
	// ------------------------------------------------------------------------------------------

	/**
	 * Inventory counts in the period, only those that counted the item when one is given.
	 */
	public LinkedList<Inventory> getInventory(DateTime start, DateTime end, Integer itemId) {
		// datetime holds whole seconds, so a start within a second (QOH passes the starting count's
		// time + 1 ms) begins at the next second; the driver drops the milliseconds on this server
		if (start != null && start.getMillisOfSecond() > 0) {
			start = start.withMillisOfSecond(0).plusSeconds(1);
		}
		Filter f = new Filter().add("datetime >= ? and datetime <= ?", start, end);
		f.addIfNotNull(itemId, "id in (select inventoryId from inventoryitem where itemId = ?)");
		return queryList("select * from inventory" + f.where() + " order by datetime", rs -> Inventory.createFromResultSet(rs), f.values());
	}

	/**
	 * The last inventory count of the item, on or before the date when one is given.
	 */
	public Inventory getLastInventoryEntryForItem(Integer itemId, DateTime before) {
		Filter f = new Filter();
		f.add("id in (select inventoryId from inventoryitem where itemId = ?)", itemId);
		f.addIfNotNull(before, "datetime <= ?");
		Inventory inventory = queryOne("select * from inventory" + f.where() + " order by datetime desc, id desc limit 1", rs -> Inventory.createFromResultSet(rs), f.values());
		// the item's entry comes with it (QOH reads its count through getInventoryEntryForItem)
		if (inventory != null) {
			inventory.setEntriesUsingItemIdAsKey(getInventoryEntries(inventory.getId(), itemId));
		}
		return inventory;
	}

	public HashMap<Integer, InventoryEntry> getInventoryEntries(Integer inventoryId, Integer itemId) {
		return getInventoryEntries(inventoryId, itemId, null);
	}

	/**
	 * Entries of an inventory count keyed by item id, of one item when given and of the items with
	 * one of the tags when tag ids are given.
	 */
	public HashMap<Integer, InventoryEntry> getInventoryEntries(Integer inventoryId, Integer itemId, HashSet<Integer> tagIds) {
		Filter f = new Filter();
		f.add("inventoryId = ?", inventoryId);
		f.addIfNotNull(itemId, "itemId = ?");
		f.addIf(tagIds != null && !tagIds.isEmpty(), "itemId in (select linkId from taglink where tagId in (" + (tagIds == null ? "" : placeholders(tagIds)) + "))",
				tagIds);
		LinkedHashMap<Integer, InventoryEntry> map = new LinkedHashMap<Integer, InventoryEntry>();
		for (InventoryEntry ie : queryList("select * from inventoryitem" + f.where() + " order by id", rs -> InventoryEntry.createFromResultSet(rs), f.values())) {
			map.put(ie.getItemId(), ie);
		}
		return map;
	}

	/**
	 * Items of the item returned by customers as resellable in the period.
	 */
	public int getCustomerReturnsForSpecificItems(DateTime start, DateTime end, Integer itemId) {
		return queryIntegerZeroIfNull("select sum(refundItem.quantity * coalesce(itemsku.itemsPerSku, 1)) from refundItem join refund on refundItem.refundId = refund.id"
				+ " left join itemsku on refundItem.itemSkuId = itemsku.id where refundItem.itemId = ? and refundItem.isResellable = 1"
				+ " and refund.dateTime >= ? and refund.dateTime <= ?", itemId, start, end);
	}

	/**
	 * Net items of the item moved by the completed sku transfers in the period (added to the new
	 * item sku, taken from the old ones).
	 */
	public int getSkuTransfers(DateTime start, DateTime end, Integer itemId) {
		return queryIntegerZeroIfNull("select sum((case when transferitem.typeOfTransferItem = 0 then 1 else -1 end) * transferitem.itemQuantity"
				+ " * coalesce(itemsku.itemsPerSku, 1) * transfer.transferCount) from transferitem join transfer on transferitem.transferId = transfer.id"
				+ " left join itemsku on transferitem.itemSkuId = itemsku.id where transferitem.itemId = ? and transfer.complete = 1"
				+ " and transfer.dateTime >= ? and transfer.dateTime <= ?", itemId, start, end);
	}

	/**
	 * Items of the item put on accounts in the period and not paid for yet.
	 */
	public int getAccountItemsUnpaid(DateTime start, DateTime end, Integer itemId) {
		return queryIntegerZeroIfNull("select sum(quantity * coalesce(itemSkuItemsPerSku, 1)) from accountitem where itemId = ? and dateTime >= ? and dateTime <= ?"
				+ " and datePaid is null", itemId, start, end);
	}

	public LinkedList<HBDamagedItem> damagedItemGet(Company company, Integer itemId, String searchText) {
		Filter f = new Filter();
		if (company != null) {
			f.add("cigar.brandId in (select brandId from companybrand where companyId = ?)", company.getId());
		}
		f.addIfNotNull(itemId, "damageditem.itemId = ?");
		if (searchText != null && searchText.length() > 0) {
			f.add("concat_ws(' ', brand.name, cigar.name, damageditem.issue) like ?", "%" + searchText + "%");
		}
		return queryList("select damageditem.* from damageditem left join cigar on damageditem.itemId = cigar.id left join brand on cigar.brandId = brand.id"
				+ f.where() + " order by damageditem.datetime desc", rs -> HBDamagedItem.createFromResultSet(rs, this), f.values());
	}

	/**
	 * Saves the damaged item (insert when it has no id) and returns its id.
	 */
	public int damagedItemUpdateOrInsert(HBDamagedItem di) {
		Integer companyId = di.getCompensationCompany() == null ? null : di.getCompensationCompany().getId();
		Object[] values = { di.getUserId(), di.getDateTime(), di.getItemId(), di.getItemSkuId(), di.getItemsPerSku(), di.getItemSkuPackagingType(),
				di.getItemSkuCost(), di.getItemSkuQuantity(), di.getQuantity(), di.getIssue(), di.isCompensated(), di.getCompensationDate(), companyId,
				di.getCompensationType(), di.getCompensationAmount(), di.getCompensationNotes() };
		String columns = "userId = ?, datetime = ?, itemId = ?, itemSkuId = ?, itemsPerSku = ?, itemSkuPackagingType = ?, itemSkuCost = ?, skuQuantity = ?,"
				+ " quantity = ?, issue = ?, compensated = ?, compensationDate = ?, compensationCompany = ?, compensationType = ?, compensationAmount = ?,"
				+ " compensationNotes = ?";
		if (di.getId() == null) {
			Integer id = insert("insert into damageditem set " + columns, values);
			return id == null ? -1 : id;
		}
		update("update damageditem set " + columns + " where id = ?", values, di.getId());
		return di.getId();
	}

	public void damagedItemDelete(Integer damagedItemId) {
		update("delete from damageditem where id = ?", damagedItemId);
	}

	public int damagedItemsGetCountForItemIdAndDateRange(DateTime start, DateTime end, Integer itemId) {
		return queryIntegerZeroIfNull("select sum(quantity) from damageditem where itemId = ? and datetime >= ? and datetime <= ?", itemId, start, end);
	}

	/**
	 * Consumables with their items, active ones only when asked, and only those due now when
	 * onlyDueNow is set.
	 */
	public LinkedHashSet<ConsumableInventory> getConsumableInventory(boolean activeOnly, boolean onlyDueNow) {
		LinkedHashSet<ConsumableInventory> set = new LinkedHashSet<ConsumableInventory>();
		for (ConsumableInventory ci : queryList("select * from consumableinventory" + (activeOnly ? " where active = 1" : "") + " order by name", rs -> {
			// no days stored stays null: the checklist is due on any day (ConsumableInventory.isNow)
			LinkedHashSet<String> dow = null;
			String dowString = rs.getString("dow");
			if (dowString != null) {
				for (String d : dowString.split(",")) {
					if (d.trim().length() > 0) {
						if (dow == null) {
							dow = new LinkedHashSet<String>();
						}
						dow.add(d.trim());
					}
				}
			}
			return new ConsumableInventory(rs.getInt("id"), rs.getString("name"), dow, rs.getInt("weeklyFrequency"), rs.getInt("dom"),
					Utils.resultSetGetDateTimeFromTimestamp(rs, "lastInventoried"), rs.getBoolean("active"));
		})) {
			for (ConsumableNonInventoryItem item : queryList("select * from consumablenoninventoryitem where consumableInventoryId = ? order by id",
					rs -> new ConsumableNonInventoryItem(rs.getString("name"), rs.getDouble("quantityDesired"), rs.getString("unitType")), ci.getId())) {
				ci.addItem(item);
			}
			if (!onlyDueNow || ci.isNow()) {
				set.add(ci);
			}
		}
		return set;
	}

	public void updateConsumableInventory(Integer consumableInventoryId, DateTime lastInventoried) {
		update("update consumableinventory set lastInventoried = ? where id = ?", lastInventoried, consumableInventoryId);
	}

	public void removeConsumableInventory(Integer consumableInventoryId) {
		update("delete from consumablenoninventoryitem where consumableInventoryId = ?", consumableInventoryId);
		update("delete from consumableinventory where id = ?", consumableInventoryId);
	}

	private TransferItemTemplate transferItemCreateFromResultSet(ResultSet rs) throws SQLException {
		return new TransferItemTemplate(rs.getString("brand.name"), rs.getString("cigar.name"),
				ItemSku.getPackagingTypeWithQuantity(Utils.resultSetGetInteger(rs, "itemsku.packagingTypeId"), Utils.resultSetGetInteger(rs, "itemsku.itemsPerSku")),
				rs.getInt("transferitem.id"), Utils.resultSetGetInteger(rs, "transferitem.itemId"), Utils.resultSetGetInteger(rs, "transferitem.itemSkuId"),
				rs.getDouble("transferitem.itemCost"), rs.getDouble("transferitem.itemRetail"), rs.getInt("transferitem.itemQuantity"),
				rs.getInt("transferitem.typeOfTransferItem"), rs.getInt("transferitem.transferId"));
	}

	/**
	 * A transfer, with its items when loadItems is set, otherwise with its stored totals.
	 */
	private Transfer transferCreateFromResultSet(ResultSet rs, boolean loadItems) throws SQLException {
		int id = rs.getInt("id");
		HBUser user = SMoKEMetaData.getUserById(Utils.resultSetGetInteger(rs, "userId"));
		if (loadItems) {
			LinkedHashMap<Integer, TransferItemTemplate> fromItems = new LinkedHashMap<Integer, TransferItemTemplate>();
			TransferItemTemplate toItem = null;
			for (TransferItemTemplate tit : queryList("select * from transferitem left join itemsku on transferitem.itemSkuId = itemsku.id"
					+ " left join cigar on transferitem.itemId = cigar.id left join brand on cigar.brandId = brand.id where transferitem.transferId = ?"
					+ " order by transferitem.id", rs2 -> transferItemCreateFromResultSet(rs2), id)) {
				if (tit.getTypeOfTransferItem() == 0) {
					toItem = tit;
				} else {
					fromItems.put(tit.getItemSkuId(), tit);
				}
			}
			return new Transfer(id, rs.getString("name"), user, Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getString("notes"), fromItems, toItem,
					rs.getInt("transferCount"), rs.getBoolean("complete"));
		}
		TransferStatistics fromStats = new TransferStatistics(1, rs.getInt("fromQuantity"), rs.getDouble("fromCost"), rs.getDouble("fromRetail"));
		TransferStatistics toStats = new TransferStatistics(0, rs.getInt("toQuantity"), rs.getDouble("toCost"), rs.getDouble("toRetail"));
		return new Transfer(id, rs.getString("name"), user, Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getString("notes"), fromStats, toStats,
				rs.getDouble("profitChange"), rs.getInt("transferCount"), rs.getBoolean("complete"));
	}

	public LinkedList<Transfer> transferGet(DateTime start, DateTime end, boolean loadItems, Boolean complete) {
		Filter f = new Filter();
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		f.addIfNotNull(complete, "complete = ?");
		return queryList("select * from transfer" + f.where() + " order by dateTime desc", rs -> transferCreateFromResultSet(rs, loadItems), f.values());
	}

	public Transfer transferGetForId(Integer transferId, boolean loadItems) {
		return queryOne("select * from transfer where id = ?", rs -> transferCreateFromResultSet(rs, loadItems), transferId);
	}

	/**
	 * Saves the transfer with its totals and replaces its items; returns its id.
	 */
	public int transferUpdateOrInsert(Transfer transfer) {
		TransferStatistics from = transfer.getFromStats();
		TransferStatistics to = transfer.getToStats();
		Object[] values = { transfer.getName(), transfer.getUser() == null ? null : transfer.getUser().getId(), transfer.getDateTime(), transfer.getNotes(),
				transfer.getTransferCount(), transfer.isComplete(), transfer.getProfitChange(), from == null ? 0 : from.getQuantity(),
				from == null ? 0.0 : from.getCost(), from == null ? 0.0 : from.getRetail(), to == null ? 0 : to.getQuantity(), to == null ? 0.0 : to.getCost(),
				to == null ? 0.0 : to.getRetail() };
		String columns = "name = ?, userId = ?, dateTime = ?, notes = ?, transferCount = ?, complete = ?, profitChange = ?, fromQuantity = ?, fromCost = ?,"
				+ " fromRetail = ?, toQuantity = ?, toCost = ?, toRetail = ?";
		Integer id = transfer.getId();
		if (id == null) {
			id = insert("insert into transfer set " + columns, values);
			if (id == null) {
				return -1;
			}
		} else {
			update("update transfer set " + columns + " where id = ?", values, id);
		}
		update("delete from transferitem where transferId = ?", id);
		LinkedList<TransferItemTemplate> items = new LinkedList<TransferItemTemplate>(transfer.getFromItemsByItemSku().values());
		if (transfer.getToItem() != null) {
			items.add(transfer.getToItem());
		}
		for (TransferItemTemplate tit : items) {
			update("insert into transferitem (transferId, itemId, itemSkuId, itemCost, itemRetail, itemQuantity, typeOfTransferItem) values (?, ?, ?, ?, ?, ?, ?)",
					id, tit.getItemId(), tit.getItemSkuId(), tit.getItemCost(), tit.getItemRetail(), Math.abs(tit.getItemQuantity()), tit.getTypeOfTransferItem());
		}
		return id;
	}

	public LinkedList<DesiredBackstockDisplayProfile> desiredBackstockDisplayProfileGetAll() {
		return queryList("select * from desiredbackstockdisplayprofile order by name", rs -> DesiredBackstockDisplayProfile.createFromResultSet(rs));
	}

	public DesiredBackstockDisplayProfile desiredBackstockDisplayProfileGetById(Integer profileId) {
		return queryOne("select * from desiredbackstockdisplayprofile where id = ?", rs -> DesiredBackstockDisplayProfile.createFromResultSet(rs), profileId);
	}

	/**
	 * The profile that leaves the desired backstock and display alone.
	 */
	public DesiredBackstockDisplayProfile desiredBackstockDisplayProfileGetDoNothing() {
		return queryOne("select * from desiredbackstockdisplayprofile where action = ? order by id limit 1",
				rs -> DesiredBackstockDisplayProfile.createFromResultSet(rs), DesiredBackstockDisplayProfile.ACTION_DO_NOTHING);
	}

	public InventoryLocation inventoryLocationGet(Integer inventoryLocationId) {
		return queryOne("select * from inventorylocation where id = ?", rs -> InventoryLocation.createFromResultSet(rs), inventoryLocationId);
	}

	/**
	 * Locations (type 0), columns (1) or rows (2) of an inventory type, linked to a location when
	 * given, matching a short or long name when given.
	 */
	public LinkedList<InventoryLocation> inventoryLocationGet(Integer typeId, Integer linkedId, Integer inventoryType, boolean activeOnly, String nameShort,
			String nameLong) {
		Filter f = new Filter();
		f.addIfNotNull(typeId, "typeId = ?");
		f.addIfNotNull(linkedId, "linkedId = ?");
		f.addIfNotNull(inventoryType, "inventoryType = ?");
		f.addIf(activeOnly, "active = 1");
		f.addIfNotNull(nameShort, "nameShort = ?");
		f.addIfNotNull(nameLong, "nameLong = ?");
		return queryList("select * from inventorylocation" + f.where() + " order by displayOrder, nameShort", rs -> InventoryLocation.createFromResultSet(rs),
				f.values());
	}

	/**
	 * Item sku ids in each cell of the location, by InventoryLocationForItemSku.buildKey(column,
	 * row).
	 */
	public HashMap<String, ArrayList<Integer>> inventoryLocationGetItemSkuIds(InventoryLocation location) {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		for (InventoryLocationForItemSku il : queryList("select * from inventorylocationforitemsku where locationId = ? and active = 1",
				rs -> InventoryLocationForItemSku.createFromResultSet(rs), location.getId())) {
			map.computeIfAbsent(InventoryLocationForItemSku.buildKey(il.getColumnId(), il.getRowId()), k -> new ArrayList<Integer>()).add(il.getItemSkuId());
		}
		return map;
	}

	public LinkedHashMap<Integer, InventoryLocationForItemSku> inventoryLocationGetItemSkus(Integer locationId, Integer columnId, Integer rowId) {
		Filter f = new Filter();
		f.add("locationId = ?", locationId);
		f.addIfNotNull(columnId, "columnId = ?");
		f.addIfNotNull(rowId, "rowId = ?");
		f.add("active = 1");
		return queryMapById("select * from inventorylocationforitemsku" + f.where() + " order by id", rs -> InventoryLocationForItemSku.createFromResultSet(rs),
				f.values());
	}

	public ArrayList<InventoryLocationForItemSku> inventoryLocationsForItemSku(Integer itemSkuId, Integer inventoryType) {
		return new ArrayList<InventoryLocationForItemSku>(queryList("select * from inventorylocationforitemsku where itemSkuId = ? and inventoryType = ?"
				+ " and active = 1 order by id", rs -> InventoryLocationForItemSku.createFromResultSet(rs), itemSkuId, inventoryType));
	}

	/**
	 * Backstock locations of the item skus on the purchase order, by item id (the order lines look
	 * them up by their item).
	 */
	public LinkedHashMap<Integer, InventoryLocationForItemSku> inventoryLocationsGetBackstockForPurchaseOrder(Integer purchaseOrderId) {
		return queryMap("select l.*, s.itemId as skuItemId from inventorylocationforitemsku l join itemsku s on s.id = l.itemSkuId where l.inventoryType = ?"
				+ " and l.active = 1 and l.itemSkuId in (select itemSkuId from orderDetails where parentId = ?) order by l.id", rs -> rs.getInt("skuItemId"),
				rs -> InventoryLocationForItemSku.createFromResultSet(rs), InventoryLocation.INVENTORY_TYPE_BACKSTOCK, purchaseOrderId);
	}

	public void inventoryLocationClearContents(InventoryLocationForItemSku item) {
		update("delete from inventorylocationforitemsku where id = ?", item.getId());
	}

	/**
	 * Removes the item skus from a location, from one of its cells when column and row are given.
	 */
	public void inventoryLocationClearContents(Integer locationId, Integer columnId, Integer rowId) {
		Filter f = new Filter();
		f.add("locationId = ?", locationId);
		f.addIfNotNull(columnId, "columnId = ?");
		f.addIfNotNull(rowId, "rowId = ?");
		update("delete from inventorylocationforitemsku" + f.where(), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// COMPANY PRICING AND ANALYTIC ORDERING
	// ------------------------------------------------------------------------------------------

	/**
	 * Pricing rules of a company (all companies when companyId is null), of one indicator type when
	 * given.
	 */
	public LinkedHashMap<Integer, CompanyPricing> companyPricingGetAll(Integer companyId, boolean allCompanies, Integer indicatorType) {
		Filter f = new Filter();
		if (!allCompanies || companyId != null) {
			f.add("companyId = ?", companyId);
		}
		f.addIfNotNull(indicatorType, "indicatorType = ?");
		return queryMapById("select * from companypricing" + f.where() + " order by companyId, indicatorType, id", rs -> CompanyPricing.createFromResultSet(rs),
				f.values());
	}

	public LinkedHashMap<Integer, CompanyAnalyticOrderMode> companyAnalyticOrderModeGetAll() {
		return queryMapById("select * from companyanalyticordermode order by name", rs -> CompanyAnalyticOrderMode.createFromResultSet(rs));
	}

	/**
	 * The order mode; with orDefault, the default mode when there is no such mode.
	 */
	public CompanyAnalyticOrderMode companyAnaltyicOrderModeGetById(Integer modeId, boolean orDefault) {
		CompanyAnalyticOrderMode mode = queryOne("select * from companyanalyticordermode where id = ?", rs -> CompanyAnalyticOrderMode.createFromResultSet(rs),
				modeId);
		if (mode == null && orDefault) {
			mode = queryOne("select * from companyanalyticordermode where defaultMode = 1 order by id limit 1",
					rs -> CompanyAnalyticOrderMode.createFromResultSet(rs));
		}
		return mode;
	}

	private static final String Q_WHERE_USES_PARAMETERS = " where companyAnalyticParameterDefaultsGroup1 = ? or companyAnalyticParameterDefaultsGroup2 = ?"
			+ " or companyAnalyticParameterDefaultsGroup3 = ?";

	public LinkedHashMap<Integer, CompanyAnalyticOrderMode> companyAnaltyicOrderModeGetAllUsingParameterId(Integer parameterId) {
		return queryMapById("select * from companyanalyticordermode" + Q_WHERE_USES_PARAMETERS + " order by name",
				rs -> CompanyAnalyticOrderMode.createFromResultSet(rs), parameterId, parameterId, parameterId);
	}

	public LinkedHashMap<Integer, CompanyAnalyticOrderModeCompanySpecific> companyAnalyticOrderModeCompanySpecificGetAllUsingParameterId(Integer parameterId) {
		return queryMapById("select * from companyanalyticordermodecompanyspecific" + Q_WHERE_USES_PARAMETERS + " order by id",
				rs -> CompanyAnalyticOrderModeCompanySpecific.createFromResultSet(rs), parameterId, parameterId, parameterId);
	}

	/**
	 * Company specific overrides of the order mode, by company id.
	 */
	public LinkedHashMap<Integer, CompanyAnalyticOrderModeCompanySpecific> companyAnalyticOrderModeCompanySpecificGetOverridesForMode(Integer modeId) {
		return queryMap("select * from companyanalyticordermodecompanyspecific where companyAnalyticOrderModeId = ? order by id", rs -> rs.getInt("companyId"),
				rs -> CompanyAnalyticOrderModeCompanySpecific.createFromResultSet(rs), modeId);
	}

	/**
	 * The analytic parameters with the given ids, or all of them when ids is null.
	 */
	public LinkedHashMap<Integer, CompanyAnalyticParameters> companyAnalyticParametersGet(Collection<Integer> ids) {
		if (ids == null) {
			return queryMapById("select * from companyanalyticparameters order by name", rs -> CompanyAnalyticParameters.createFromResultSet(rs));
		}
		if (ids.isEmpty()) {
			return new LinkedHashMap<Integer, CompanyAnalyticParameters>();
		}
		return queryMapById("select * from companyanalyticparameters where id in (" + placeholders(ids) + ") order by name",
				rs -> CompanyAnalyticParameters.createFromResultSet(rs), ids);
	}

	public LinkedHashMap<Integer, AnalyticSellingMode> analyticSellingModesGetAll() {
		return queryMapById("select * from analyticsellingmode order by description", rs -> AnalyticSellingMode.createFromResultSet(rs));
	}

	public AnalyticSellingMode analyticSellingModesGetDefault() {
		return queryOne("select * from analyticsellingmode where defaultMode = 1 order by id limit 1", rs -> AnalyticSellingMode.createFromResultSet(rs));
	}

	// ------------------------------------------------------------------------------------------
	// TRANSACTIONS, LINE ITEMS AND THEIR TAXES
	// ------------------------------------------------------------------------------------------

	/**
	 * Builds a transaction from a row of the transaction table of the table index (0 transactions,
	 * 1 voided, 5 layaways). Tips come from the card payments of the transaction.
	 */
	private Transaction transactionCreateFromResultSet(int tableIndex, ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		DateTime timestamp = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime");
		DateTime birthdayDate = Utils.resultSetGetDateTimeFromDate(rs, "birthday");
		IDScanResult birthday = null;
		if (birthdayDate != null) {
			int age = timestamp == null ? 0 : Years.yearsBetween(birthdayDate, timestamp).getYears();
			birthday = new IDScanResult(null, null, null, null, null, birthdayDate, null, age, rs.getString("birthdayAcquiredBy"),
					Utils.resultSetGetInteger(rs, "birthdayAcquiredByUser"));
		}
		double total = rs.getDouble("total");
		double tip = queryDoubleZeroIfNull("select sum(paymentcreditcard.tipAmount) from paymentcreditcard, transactionpayment"
				+ " where paymentcreditcard.transactionpaymentId = transactionpayment.id and transactionpayment.transactionId = ?", id);
		return new Transaction(tableIndex, id, timestamp, Utils.resultSetGetDateTimeFromDate(rs, "date"), rs.getInt("status"), rs.getDouble("discount"),
				rs.getDouble("cost"), rs.getDouble("profit"), rs.getDouble("subtotal"), rs.getDouble("tax"), rs.getDouble("roundUpAmount"), total,
				Utils.resultSetGetInteger(rs, "accountid"), rs.getInt("employeeId"), tip, Utils.round(total + tip), Utils.resultSetGetInteger(rs, "taxExemptId"),
				rs.getString("notes"), birthday, Utils.resultSetGetInteger(rs, "traceid"), Utils.resultSetGetInteger(rs, "storeId"),
				Utils.resultSetGetInteger(rs, "stationId"), rs.getBoolean("updated"), rs.getBoolean("takeout"));
	}

	/**
	 * The latest transactions of the interval, newest first, as "id | time | total" lines.
	 */
	public LinkedList<String> transactionGet(HBInterval interval, Integer limit) {
		return queryList("select id, dateTime, total from transaction where dateTime >= ? and dateTime <= ? order by dateTime desc"
				+ (limit != null && limit > 0 ? " limit " + limit : ""), rs -> "#" + rs.getInt("id") + " | "
						+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(rs.getTimestamp("dateTime").getTime()) + " | "
						+ Constants.CURRENCY.format(rs.getDouble("total")), interval.getStart(), interval.getEnd());
	}

	public LinkedList<TransactionSimple> transactionSimpleGet(QueryBuilderNew qb) {
		return queryList(qb, rs -> TransactionSimple.createFromResultSet(rs));
	}

	/**
	 * Transactions with a line item of the item (within the period and for the account when
	 * given), newest first, with their items and, when loadPayments is set, their payments.
	 */
	public LinkedList<Transaction> loadTransactionsForItemSku(HBAccount account, DateTime start, DateTime end, Integer itemSkuId, Integer itemId,
			boolean loadItems) {
		return loadTransactionsForItemSku(account, start, end, itemSkuId, itemId, loadItems, false);
	}

	public LinkedList<Transaction> loadTransactionsForItemSku(HBAccount account, DateTime start, DateTime end, Integer itemSkuId, Integer itemId,
			boolean loadItems, boolean loadPayments) {
		Filter f = new Filter();
		f.addIfNotNull(account == null ? null : account.getId(), "accountid = ?");
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		Filter items = new Filter();
		items.addIfNotNull(itemSkuId, "itemSkuId = ?");
		items.addIfNotNull(itemId, "itemId = ?");
		f.add("id in (select pId from transactionlineitem" + items.where() + ")", items.values());
		LinkedList<Transaction> transactions = queryList("select * from transaction" + f.where() + " order by dateTime desc",
				rs -> transactionCreateFromResultSet(0, rs), f.values());
		for (Transaction t : transactions) {
			// the item's own lines: the callers read the first line as the item's line
			Filter lines = new Filter().add("pId = ?", t.getId());
			lines.addIfNotNull(itemSkuId, "itemSkuId = ?");
			lines.addIfNotNull(itemId, "itemId = ?");
			t.setItems(queryList("select * from transactionlineitem" + lines.where() + " order by id", rs -> transactionItemCreateFromResultSet(0, rs), lines.values()));
			if (loadPayments) {
				t.setPayments(getPayments(t.getId(), 0));
			}
		}
		return transactions;
	}

	public DateTime getDateForTransaction(Integer transactionId) {
		return queryDateTime("select dateTime from transaction where id = ?", transactionId);
	}

	public void transactionUpdateWithAccountId(Integer transactionId, Integer accountId) {
		update("update transaction set accountid = ? where id = ?", accountId, transactionId);
	}

	public void transactionUpdateWithNotes(Integer transactionId, String notes) {
		update("update transaction set notes = ? where id = ?", notes, transactionId);
	}

	public void updateTransactionSetTaxExemptId(Integer transactionId, Integer taxExemptId) {
		update("update transaction set taxExemptId = ? where id = ?", taxExemptId, transactionId);
	}

	/**
	 * Deletes the transaction of the table index with its line items, their taxes and its
	 * payments.
	 */
	public void deleteTransaction(Integer transactionId, int tableIndex) {
		String items = QueryConstants.TRANSACTION_ITEM_TABLES[tableIndex];
		update("delete from " + QueryConstants.TRANSACTION_ITEM_TAX_TABLES[tableIndex] + " where transactionLineItemId in (select id from " + items
				+ " where pId = ?)", transactionId);
		update("delete from " + items + " where pId = ?", transactionId);
		update("delete from paymentcreditcard where transactionpaymentId in (select id from transactionpayment where transactionId = ?)", transactionId);
		update("delete from paymentcomp where transactionpaymentId in (select id from transactionpayment where transactionId = ?)", transactionId);
		update("delete from paymentcompstore where transactionpaymentId in (select id from transactionpayment where transactionId = ?)", transactionId);
		update("delete from paymentgiftcertificate where transactionpaymentId in (select id from transactionpayment where transactionId = ?)", transactionId);
		update(QueryConstants.Q_DELETE_ACCOUNT_PAYMENT, transactionId);
		update("delete from paymentmisc where transactionpaymentId in (select id from transactionpayment where transactionId = ?)", transactionId);
		update(QueryConstants.Q_DELETE_TRANSATION_PAYMENT, transactionId);
		String table = QueryConstants.TRANSACTION_TABLES[tableIndex];
		if (table.length() > 0) {
			update("delete from " + table + " where id = ?", transactionId);
		}
	}

	/**
	 * Moves the transaction with its line items and their taxes to the voided tables, noting who
	 * voided it, when and why. Payments stay linked to the transaction id.
	 */
	public void voidTransaction(Transaction trans, Integer userId, Timestamp timestamp, String reason) {
		Integer id = trans.getId();
		String notes = (trans.getNotes() == null ? "" : trans.getNotes() + "\n") + "VOIDED " + timestamp + " by user #" + userId + ": " + reason;
		update("insert into transactionvoided (" + TRANSACTION_COPY_COLUMNS + ") select " + TRANSACTION_COPY_COLUMNS + " from transaction where id = ?", id);
		update("update transactionvoided set status = ?, notes = ?, voidedBy = ?, voidedDateTime = ?, voidReason = ? where id = ?", Transaction.STATUS_VOIDED,
				notes, userId, timestamp, reason, id);
		update("insert into transactionlineitemvoided (" + LINE_ITEM_COPY_COLUMNS + ") select " + LINE_ITEM_COPY_COLUMNS + " from transactionlineitem where pId = ?", id);
		update("insert into transactionlineitemvoidedtax (" + LINE_ITEM_TAX_COPY_COLUMNS + ") select " + LINE_ITEM_TAX_COPY_COLUMNS
				+ " from transactionlineitemtax where transactionLineItemId in (select id from transactionlineitem where pId = ?)", id);
		update("delete from transactionlineitemtax where transactionLineItemId in (select id from transactionlineitem where pId = ?)", id);
		update(QueryConstants.Q_DELETE_TRANSACTION_LINE_ITEM, id);
		update(QueryConstants.Q_DELETE_TRANSACTION, id);
	}

	/**
	 * Line items of a transaction, tab, account, online order or layaway (by table index), with
	 * their taxes.
	 */
	public LinkedList<TransactionItem> transactionItemsGet(int tableIndex, Integer parentId) {
		return queryList("select * from " + QueryConstants.TRANSACTION_ITEM_TABLES[tableIndex] + " where pId = ? order by id",
				rs -> transactionItemCreateFromResultSet(tableIndex, rs), parentId);
	}

	private TransactionItem transactionItemCreateFromResultSet(int tableIndex, ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		TransactionItem ti = new TransactionItem(id, Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), Utils.resultSetGetInteger(rs, "productTypeId"),
				Utils.resultSetGetInteger(rs, "itemId"), rs.getString("itemName"), Utils.resultSetGetInteger(rs, "itemSkuId"),
				Utils.resultSetGetInteger(rs, "itemSkuItemsPerSku"), Utils.resultSetGetDouble(rs, "itemSkuRetail"), Utils.resultSetGetInteger(rs, "itemSkuQuantity"),
				rs.getDouble("itemRetail"), rs.getInt("quantity"), rs.getString("discountType"), Utils.resultSetGetDouble(rs, "discountPercentage"),
				Utils.resultSetGetDouble(rs, "discountAmount"), Utils.resultSetGetDouble(rs, "cost"), Utils.resultSetGetDouble(rs, "costForTaxCalculation"),
				Utils.resultSetGetDouble(rs, "profit"), Utils.resultSetGetDouble(rs, "total"), Utils.resultSetGetDouble(rs, "salesTax"),
				Utils.resultSetGetDouble(rs, "totalWithTax"), rs.getString("discountReason"), rs.getString("notes"), rs.getInt("salesEmployeeId"),
				rs.getInt("pointsUsed"), Utils.resultSetGetInteger(rs, "pId"), rs.getBoolean("taxExempt"), transactionLineItemTaxGet(tableIndex, id), null,
				Utils.resultSetGetInteger(rs, "itemType"), rs.getBoolean("updated"));
		if (tableIndex == QueryConstants.TABLE_ACCOUNT_TRANSACTION_ID) {
			ti.setAccountItemAsUnpaid(rs.getTimestamp("datePaid") == null);
		}
		return ti;
	}

	private static final String LINE_ITEM_COLUMNS = "pId = ?, dateTime = ?, productTypeId = ?, itemId = ?, itemName = ?, itemSkuId = ?,"
			+ " itemSkuItemsPerSku = ?, itemSkuRetail = ?, itemSkuQuantity = ?, itemRetail = ?, quantity = ?, discountType = ?, discountPercentage = ?,"
			+ " discountAmount = ?, cost = ?, costForTaxCalculation = ?, profit = ?, total = ?, salesTax = ?, totalWithTax = ?, discountReason = ?, notes = ?,"
			+ " salesEmployeeId = ?, pointsUsed = ?, taxExempt = ?, itemType = ?, updated = ?";

	/** Columns copied when a transaction, its line items and their taxes move to the voided tables. */
	private static final String TRANSACTION_COPY_COLUMNS = "id, dateTime, discount, cost, profit, subtotal, tax, roundUpAmount, total, accountid, date, employeeId,"
			+ " birthday, birthdayAcquiredBy, birthdayAcquiredByUser, temp, humidity, rain, snow, weatherReports, status, traceid, taxExemptId, storeId, stationId,"
			+ " updated, takeout, notes";
	private static final String LINE_ITEM_COPY_COLUMNS = "id, " + LINE_ITEM_COLUMNS.replace(" = ?", "");
	private static final String LINE_ITEM_TAX_COPY_COLUMNS = "id, transactionLineItemId, taxId, numberOfItems, productType, amountForCalculation, taxToCompound,"
			+ " taxAmount";

	private Object[] lineItemValues(TransactionItem ti) {
		return new Object[] { ti.getParentId(), ti.getDateTime(), ti.getProductType(), ti.getItemId(), ti.getItemName(), ti.getItemSkuId(),
				ti.getItemSkuItemsPerSku(), ti.getItemSkuRetail(), ti.getItemSkuQuantity(), ti.getItemRetail(), ti.getQuantity(), ti.getDiscountType(),
				ti.getDiscountPercentage(), ti.getDiscountDollars(), ti.getCost(), ti.getCostForTaxCalculation(), ti.getProfit(), ti.getTotal(),
				ti.getSalesTaxTotal(), ti.getTotalWithTax(), ti.getDiscountReason(), ti.getNotes(), ti.getSalesEmployeeId(), ti.getPointsUsed(),
				ti.isTaxExempt(), ti.getItemType(), ti.isUpdated() };
	}

	/**
	 * Writes the taxes of the line item into the tax table of the table index, replacing any taxes
	 * stored for it.
	 */
	private void transactionLineItemTaxSave(int tableIndex, int lineItemId, TransactionItem ti) {
		update("delete from " + QueryConstants.TRANSACTION_ITEM_TAX_TABLES[tableIndex] + " where transactionLineItemId = ?", lineItemId);
		LinkedHashMap<Integer, TransactionLineItemTax> taxes = ti.getSalesTax(this);
		if (taxes != null) {
			for (TransactionLineItemTax tlit : taxes.values()) {
				tlit.setId(null);
				tlit.setTransactionLineItemId(lineItemId);
				tlit.setTableIndex(tableIndex);
				updateOrInsert(tlit);
			}
		}
	}

	/**
	 * Inserts the line item into the line item table of the table index with its taxes, links the
	 * serialized item to it when one is given and returns the new id (-1 when the insert failed).
	 */
	public int transactionLineItemInsert(int tableIndex, TransactionItem ti, SerializedItem serializedItem) {
		Integer id = insert("insert into " + QueryConstants.TRANSACTION_ITEM_TABLES[tableIndex] + " set " + LINE_ITEM_COLUMNS, lineItemValues(ti));
		if (id == null) {
			return -1;
		}
		transactionLineItemTaxSave(tableIndex, id, ti);
		ti.setId(id);
		if (serializedItem != null && serializedItem.getId() != null) {
			update("update serializeditem set transactionType = ?, transactionId = ?, transactionLineItemId = ?, dateSold = ? where id = ?", tableIndex,
					ti.getParentId(), id, ti.getDateTime(), serializedItem.getId());
		}
		return id;
	}

	public void transactionLineItemUpdate(TransactionItem ti, int tableIndex) {
		update("update " + QueryConstants.TRANSACTION_ITEM_TABLES[tableIndex] + " set " + LINE_ITEM_COLUMNS + " where id = ?", lineItemValues(ti), ti.getId());
		transactionLineItemTaxSave(tableIndex, ti.getId(), ti);
	}

	public LinkedHashMap<Integer, TransactionLineItemTax> transactionLineItemTaxGet(int tableIndex, Integer lineItemId) {
		return queryMap("select * from " + QueryConstants.TRANSACTION_ITEM_TAX_TABLES[tableIndex] + " where transactionLineItemId = ? order by id",
				rs -> rs.getInt("taxId"), rs -> TransactionLineItemTax.createFromResultSet(rs), lineItemId);
	}

	public void transactionItemUpdateNameAndDateTime(Integer lineItemId, String itemName, DateTime dateTime) {
		update("update transactionlineitem set itemName = ?, dateTime = ? where id = ?", itemName, dateTime, lineItemId);
	}

	/**
	 * Loads the line items of the period into the task's table, whatToLoad as the task's LOAD_
	 * codes: 1 the gift cards (items -1 and -2), 2 the out of state (tax exempt) transactions, 3 the
	 * fully comped ones; 0 everything else, and 4 of that the items that did not get the sales tax.
	 */
	public void transactionItemsLoad(TaskSalesTaxLoaderTaskForProgressBarV5 task, DateTime start, DateTime end, SalesTax salesTax, int whatToLoad,
			HashSet<Integer> idsOutOfState, HashSet<Integer> idsFullyComped) {
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", start);
		f.add("transaction.dateTime <= ?", end);
		LinkedHashSet<Integer> excluded = new LinkedHashSet<Integer>();
		if (idsOutOfState != null) {
			excluded.addAll(idsOutOfState);
		}
		if (idsFullyComped != null) {
			excluded.addAll(idsFullyComped);
		}
		if (whatToLoad == TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_GIFT_CARDS) {
			f.add("transactionlineitem.itemId in (-1, -2)");
		} else if (whatToLoad == TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_OOS || whatToLoad == TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_COMPED) {
			HashSet<Integer> ids = whatToLoad == TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_OOS ? idsOutOfState : idsFullyComped;
			f.add(ids == null || ids.isEmpty() ? "1 = 0" : "transaction.id in (" + placeholders(ids) + ")", ids == null ? new HashSet<Integer>() : ids);
		} else {
			f.add("transactionlineitem.itemId not in (-1, -2)");
			f.addIf(!excluded.isEmpty(), "transaction.id not in (" + placeholders(excluded) + ")", excluded);
			if (whatToLoad == TaskSalesTaxLoaderTaskForProgressBarV5.LOAD_ALL_WITHOUT_SALES_TAX && salesTax != null) {
				f.add("transactionlineitem.id not in (select transactionLineItemId from transactionlineitemtax where taxId = ? and taxAmount > 0)", salesTax.getId());
			}
		}
		LinkedList<TransactionItem> items = queryList("select transactionlineitem.* from transactionlineitem join transaction on transactionlineitem.pId = transaction.id"
				+ f.where() + " order by transaction.dateTime, transactionlineitem.id", rs -> transactionItemCreateFromResultSet(0, rs), f.values());
		task.clearTable();
		int count = 0;
		for (TransactionItem ti : items) {
			task.addToTable(ti);
			task.setProgressBarValueKeepUnder100(++count, items.size());
		}
	}

	/**
	 * Transactions of the interval whose total differs from the payments received.
	 */
	public LinkedList<TransactionDifferences> transactionDifferencesGet(HBInterval interval) {
		return queryList("select transaction.id, transaction.dateTime, transaction.total, (select coalesce(sum(amount), 0) from transactionpayment"
				+ " where transactionpayment.transactionId = transaction.id) as paid from transaction where transaction.dateTime >= ? and transaction.dateTime <= ?"
				+ " order by transaction.dateTime", rs -> new TransactionDifferences(rs.getInt("id"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"),
						rs.getDouble("total"), rs.getDouble("paid")), interval.getStart(), interval.getEnd());
	}

	/**
	 * Number of take out (key 1) and stay (key 0) transactions of the account in the period.
	 */
	public HashMap<Integer, Integer> getTakeOutStayTransactionForAccount(Integer accountId, DateTime start, DateTime end) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (KeyValuePair kvp : queryList("select takeout, count(*) as c from transaction where accountid = ? and dateTime >= ? and dateTime <= ? group by takeout",
				rs -> new KeyValuePair(rs.getBoolean("takeout") ? 1 : 0, rs.getInt("c")), accountId, start, end)) {
			map.put((Integer) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	/**
	 * Discount and fee rules applied to payment types, by id; active ones only when asked.
	 */
	public HashMap<Integer, TransactionPaymentDiscountOrFee> transactionPaymentDiscountOrFee(boolean activeOnly) {
		return queryMapById("select * from transactionpaymentdiscountorfee" + (activeOnly ? " where active = 1" : "") + " order by id",
				rs -> TransactionPaymentDiscountOrFee.createFromResultSet(rs));
	}

	// ------------------------------------------------------------------------------------------
	// PAYMENTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Builds a payment of the right kind from a transactionpayment row joined to its detail tables
	 * (as paymentsSelect does).
	 */
	private Payment paymentCreateFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("tp.id");
		Integer transactionId = Utils.resultSetGetInteger(rs, "tp.transactionId");
		int userId = rs.getInt("tp.userId");
		int paymentType = rs.getInt("tp.paymentMethod");
		double amount = rs.getDouble("tp.amount");
		String typeName = SMoKEMetaData.getPaymentTypes().get(paymentType);
		if (rs.getObject("cc.transactionpaymentId") != null) {
			double tip = rs.getDouble("cc.tipAmount");
			Integer tipUser = Utils.resultSetGetInteger(rs, "cc.tipInputtedByUserId");
			String lastFour = rs.getString("cc.creditCardLastFour");
			String tranKey = rs.getString("cc.tranKey");
			String batchKey = rs.getString("cc.batchKey");
			Long refNum = Utils.resultSetGetLong(rs, "cc.refNum");
			String authCode = rs.getString("cc.authCode");
			String entryMode = rs.getString("cc.entryMode");
			boolean signature = rs.getBoolean("cc.isSignatureRequired");
			Integer account = Utils.resultSetGetInteger(rs, "cc.creditCardAccountId");
			if ("Credit Card [CNP]".equals(typeName) || "Credit Card On File [CNP]".equals(typeName)) {
				return new PaymentCreditCNP(id, transactionId, userId, amount, tip, tipUser, lastFour, tranKey, batchKey, refNum, authCode, entryMode, signature,
						account);
			} else if ("Credit Card [Online]".equals(typeName)) {
				return new PaymentCreditOnline(id, transactionId, userId, amount, tip, tipUser, lastFour, tranKey, batchKey, refNum, authCode, entryMode, signature,
						account);
			} else if (typeName != null && typeName.startsWith("CC/Deb")) {
				return new PaymentCreditDebit(id, typeName, transactionId, userId, amount, tip, tipUser, lastFour, tranKey, batchKey, refNum, authCode, entryMode,
						signature, account);
			} else if ("Credit Card [Retail]".equals(typeName)) {
				return new PaymentCreditRetail(id, transactionId, userId, amount, tip, tipUser, lastFour, tranKey, batchKey, refNum, authCode, entryMode, signature,
						account);
			}
			return new PaymentCredit(id, typeName, transactionId, userId, amount, tip, tipUser, lastFour, tranKey, batchKey, refNum, authCode, entryMode, signature,
					account);
		}
		if (rs.getObject("comp.transactionpaymentId") != null) {
			return new PaymentComplimentary(id, transactionId, rs.getInt("comp.userId"), paymentType, amount, rs.getString("comp.notes"));
		}
		if (rs.getObject("compstore.transactionpaymentId") != null) {
			return new PaymentComplimentary(id, transactionId, rs.getInt("compstore.userId"), paymentType, amount, rs.getString("compstore.notes"));
		}
		if (rs.getObject("gc.transactionpaymentId") != null) {
			return new PaymentGiftCertificate(id, transactionId, userId, rs.getString("gc.giftcertificateId"), amount);
		}
		if (rs.getObject("acc.transactionpaymentId") != null) {
			int accountId = rs.getInt("acc.accountid");
			return new PaymentAccountCredit(id, transactionId, userId, paymentType, amount, accountId, accountGetName(accountId, false));
		}
		if (rs.getObject("misc.transactionpaymentId") != null) {
			return new PaymentOther(id, transactionId, userId, paymentType, amount, Utils.resultSetGetDateTimeFromDate(rs, "misc.dateOfPayment"),
					rs.getString("misc.refNum"), rs.getString("misc.notes"));
		}
		if ("Payroll".equals(typeName)) {
			return new PaymentPayroll(id, transactionId, userId, paymentType, amount);
		}
		// a payment without a detail row keeps its own type
		Payment payment = new PaymentCash(id, transactionId, userId, amount);
		payment.setPaymentType(paymentType);
		return payment;
	}

	private static final String Q_PAYMENTS = "select * from transactionpayment tp left join paymentcreditcard cc on cc.transactionpaymentId = tp.id"
			+ " left join paymentcomp comp on comp.transactionpaymentId = tp.id left join paymentcompstore compstore on compstore.transactionpaymentId = tp.id"
			+ " left join paymentgiftcertificate gc on gc.transactionpaymentId = tp.id left join paymentaccount acc on acc.transactionpaymentId = tp.id"
			+ " left join paymentmisc misc on misc.transactionpaymentId = tp.id";

	/**
	 * Payments of the transaction grouped by payment type.
	 */
	public LinkedHashMap<Integer, LinkedList<Payment>> getPayments(Integer transactionId, int tableIndex) {
		LinkedHashMap<Integer, LinkedList<Payment>> map = new LinkedHashMap<Integer, LinkedList<Payment>>();
		for (Payment p : queryList(Q_PAYMENTS + " where tp.transactionId = ? order by tp.id", rs -> paymentCreateFromResultSet(rs), transactionId)) {
			map.computeIfAbsent(p.getPaymentType(), k -> new LinkedList<Payment>()).add(p);
		}
		return map;
	}

	/**
	 * Total received per payment type on the business day, of the given stations when given.
	 */
	public LinkedHashMap<Integer, Double> getPaymentsForDay(DateTime dayForReporting, ArrayList<Integer> stationIds) {
		Filter f = new Filter();
		f.add("transaction.date = ?", asDate(dayForReporting));
		f.addIf(stationIds != null && !stationIds.isEmpty(), "transaction.stationId in (" + (stationIds == null ? "" : placeholders(stationIds)) + ")", stationIds);
		LinkedHashMap<Integer, Double> map = new LinkedHashMap<Integer, Double>();
		for (KeyValuePair kvp : queryList("select transactionpayment.paymentMethod, sum(transactionpayment.amount) as total from transactionpayment"
				+ " join transaction on transactionpayment.transactionId = transaction.id" + f.where() + " group by transactionpayment.paymentMethod"
				+ " order by transactionpayment.paymentMethod", rs -> new KeyValuePair(rs.getInt("paymentMethod"), rs.getDouble("total")), f.values())) {
			map.put((Integer) kvp.getKey(), (Double) kvp.getValue());
		}
		return map;
	}

	/**
	 * Amounts already refunded from the transaction's payments, keyed like the refund payment pool
	 * ("payment type" or "payment type|gift card / account").
	 */
	public HashMap<String, Double> getPaymentsOnRefundsForTransactionId(Integer transactionId) {
		HashMap<String, Double> map = new HashMap<String, Double>();
		for (KeyValuePair kvp : queryList("select refundpayment.paymentType, refundpayment.giftCertificateId, refundpayment.accountId, sum(refundpayment.paymentAmount) as total"
				+ " from refundpayment join refund on refundpayment.refundId = refund.id where refund.transactionIdForRefund = ?"
				+ " group by refundpayment.paymentType, refundpayment.giftCertificateId, refundpayment.accountId", rs -> {
					String key = String.valueOf(rs.getInt("paymentType"));
					if (rs.getString("giftCertificateId") != null) {
						key += "|" + rs.getString("giftCertificateId");
					} else if (rs.getObject("accountId") != null) {
						key += "|" + rs.getInt("accountId");
					}
					return new KeyValuePair(key, rs.getDouble("total"));
				}, transactionId)) {
			map.put((String) kvp.getKey(), (Double) kvp.getValue());
		}
		return map;
	}

	public void deleteTransactionPayment(Integer transactionPaymentId) {
		update("delete from paymentcreditcard where transactionpaymentId = ?", transactionPaymentId);
		update("delete from paymentcomp where transactionpaymentId = ?", transactionPaymentId);
		update("delete from paymentcompstore where transactionpaymentId = ?", transactionPaymentId);
		update("delete from paymentgiftcertificate where transactionpaymentId = ?", transactionPaymentId);
		update("delete from paymentaccount where transactionpaymentId = ?", transactionPaymentId);
		update("delete from paymentmisc where transactionpaymentId = ?", transactionPaymentId);
		update("delete from transactionpayment where id = ?", transactionPaymentId);
	}

	public void insertPaymentAccount(Integer transactionPaymentId, int accountId) {
		update(QueryConstants.Q_INSERT_PAYMENT_ACCOUNT, transactionPaymentId, accountId);
	}

	/**
	 * Records who a comp payment is for: the store comp table for "Comp Store" payments, the
	 * employee comp table otherwise.
	 */
	public void insertPaymentComp(Integer transactionPaymentId, Integer userId, String notes, Integer paymentType) {
		boolean store = paymentType != null && paymentType.equals(SMoKEMetaData.getPaymentTypeIDs().get("Comp Store"));
		update(store ? QueryConstants.Q_INSERT_PAYMENT_COMP_STORE : QueryConstants.Q_INSERT_PAYMENT_COMP_EMPLOYEE, transactionPaymentId, userId, notes);
	}

	public void insertPaymentGiftCertificate(Integer transactionPaymentId, String giftCertificateId) {
		update(QueryConstants.Q_INSERT_PAYMENT_GIFT_CERTIFICATE, transactionPaymentId, giftCertificateId);
	}

	public void insertPaymentOther(Integer transactionPaymentId, PaymentOther payment) {
		update(QueryConstants.Q_INSERT_PAYMENT_MISC, transactionPaymentId, payment.getRefNum(), asDate(payment.getDateOfPayment()), payment.getNotes());
	}

	private static final String Q_INSERT_PAYMENT_CREDIT_CARD = "insert into paymentcreditcard (transactionpaymentId, tipAmount, tipInputtedByUserId,"
			+ " creditCardLastFour, tranKey, batchKey, refNum, authCode, entryMode, isSignatureRequired, creditCardAccountId) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Stores the card details (tip, last four, processor keys) of a saved card payment.
	 */
	public void insertPaymentCreditDebit(PaymentCredit payment) {
		update(Q_INSERT_PAYMENT_CREDIT_CARD, payment.getId(), payment.getTipAmount(), payment.getTipInputtedByUserId(), payment.getCreditCardLastFour(),
				payment.getTranKey(), payment.getBatchKey(), payment.getRefNum(), payment.getAuthCode(), payment.getEntryMode(), payment.isSignatureRequired(),
				payment.getCreditCardAccountId());
	}

	public void insertPaymentCreditDebit(PaymentCreditDebit payment) {
		update(Q_INSERT_PAYMENT_CREDIT_CARD, payment.getId(), payment.getTipAmount(), payment.getTipInputtedByUserId(), payment.getCreditCardLastFour(),
				payment.getTranKey(), payment.getBatchKey(), payment.getRefNum(), payment.getAuthCode(), payment.getEntryMode(), payment.isSignatureRequired(),
				payment.getCreditCardAccountId());
	}

	/**
	 * Fills in the processor details of a card payment found later on the processor and returns the
	 * payment as now stored.
	 */
	public PaymentCreditRetail updateCreditCardProcessorDetails(int creditCardAccountId, PaymentCreditRetail payment, Integer transactionId, String batchKey,
			String tranKey, String authCode, String refNum) {
		Long ref = null;
		try {
			ref = refNum == null || refNum.length() == 0 ? null : Long.parseLong(refNum);
		} catch (NumberFormatException e) {
			LOGGER.error("Reference number is not a number: " + refNum);
		}
		update("update paymentcreditcard set creditCardAccountId = ?, batchKey = ?, tranKey = ?, authCode = ?, refNum = ? where transactionpaymentId = ?",
				creditCardAccountId, batchKey, tranKey, authCode, ref, payment.getId());
		Payment p = queryOne(Q_PAYMENTS + " where tp.id = ?", rs -> paymentCreateFromResultSet(rs), payment.getId());
		return p instanceof PaymentCreditRetail ? (PaymentCreditRetail) p : payment;
	}

	public PaymentCreditRetail updateLast4(PaymentCreditRetail payment, String lastFour) {
		update("update paymentcreditcard set creditCardLastFour = ? where transactionpaymentId = ?", lastFour, payment.getId());
		Payment p = queryOne(Q_PAYMENTS + " where tp.id = ?", rs -> paymentCreateFromResultSet(rs), payment.getId());
		return p instanceof PaymentCreditRetail ? (PaymentCreditRetail) p : payment;
	}

	public void updateTip(int transactionPaymentId, Double tip, Integer userId) {
		update("update paymentcreditcard set tipAmount = ?, tipInputtedByUserId = ? where transactionpaymentId = ?", tip, userId, transactionPaymentId);
	}

	/**
	 * Lowers the complimentary balance left to the user.
	 */
	public void decreaseComp(double amount, Integer userId) {
		update(QueryConstants.Q_DECREASE_COMP, amount, userId);
	}

	/**
	 * Card payments of the business day with their tips.
	 */
	public LinkedList<CreditCardTransaction> loadCreditCardTransactions(DateTime dayForReporting) {
		return queryList("select cc.*, tp.transactionId, tp.amount, transaction.dateTime from paymentcreditcard cc join transactionpayment tp"
				+ " on cc.transactionpaymentId = tp.id join transaction on tp.transactionId = transaction.id where transaction.date = ? order by transaction.dateTime",
				rs -> {
					Long refNum = Utils.resultSetGetLong(rs, "cc.refNum");
					return new CreditCardTransaction(rs.getInt("cc.creditCardAccountId"), rs.getInt("tp.transactionId"), rs.getInt("cc.transactionpaymentId"),
							rs.getString("cc.tranKey"), refNum == null ? 0L : refNum, Utils.resultSetGetDateTimeFromTimestamp(rs, "transaction.dateTime"),
							rs.getString("cc.creditCardLastFour"), rs.getDouble("tp.amount"), rs.getDouble("cc.tipAmount"),
							Utils.resultSetGetInteger(rs, "cc.tipInputtedByUserId"));
				}, asDate(dayForReporting));
	}

	/**
	 * Tips on card payments of the business day.
	 */
	public double loadTipTotalTransactions(Date dayForReporting) {
		return queryDoubleZeroIfNull("select sum(cc.tipAmount) from paymentcreditcard cc join transactionpayment tp on cc.transactionpaymentId = tp.id"
				+ " join transaction on tp.transactionId = transaction.id where transaction.date = ?", dayForReporting);
	}

	// ------------------------------------------------------------------------------------------
	// TABS, GIFT CARDS AND HOOKAHS
	// ------------------------------------------------------------------------------------------

	private Tab tabCreateFromResultSet(ResultSet rs) throws SQLException {
		Integer empId = Utils.resultSetGetInteger(rs, "empId");
		Tab tab = new Tab(rs.getInt("id"), Utils.resultSetGetInteger(rs, "accountId"), empId, null, rs.getString("name"),
				rs.getString("location"), rs.getString("card"), rs.getString("cardFiledUnder"), rs.getDouble("total"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "date"), rs.getDate("birthday"), rs.getString("birthdayAcquiredby"),
				Utils.resultSetGetInteger(rs, "birthdayAcquiredByUser"), Utils.resultSetGetInteger(rs, "traceId"), rs.getString("notes"));
		// the owner's employee code, as the register gives its own tabs
		if (empId != null) {
			tab.setEmpId(empId);
		}
		return tab;
	}

	/**
	 * The open tabs (or the one tab given), with their items, payments and hookahs as asked.
	 */
	public LinkedList<Tab> loadOpenTabWithDetails(Integer tabId, boolean loadItems, boolean loadPayments, boolean loadHookahs) {
		LinkedList<Tab> tabs;
		if (tabId == null) {
			tabs = queryList(QueryConstants.Q_SELECT_TABS + "where closed = 0 order by name", rs -> tabCreateFromResultSet(rs));
		} else {
			tabs = queryList(QueryConstants.Q_SELECT_TABS + "where closed = 0 and id = ?", rs -> tabCreateFromResultSet(rs), tabId);
		}
		for (Tab tab : tabs) {
			if (loadItems) {
				LinkedList<TransactionItem> items = transactionItemsGet(QueryConstants.TABLE_TAB_ID, tab.getId());
				if (loadHookahs) {
					for (TransactionItem ti : items) {
						HookahStatus hs = queryOne("select * from hookahstatus where tabItemId = ?", rs -> HookahStatus.createFromResultSet(rs), ti.getId());
						if (hs != null) {
							ti.setHookahStatus(hs);
						}
					}
				}
				tab.setItems(items);
			}
			if (loadPayments) {
				tab.setPayments(tabPaymentsGet(tab.getId()));
			} else {
				tab.setPaymentCount(queryIntegerZeroIfNull(QueryConstants.Q_SELECT_TAB_PAYMENTS_COUNT, tab.getId()));
			}
		}
		return tabs;
	}

	/**
	 * The payments stored with the tab; a payment that cannot be read back comes back as null.
	 */
	private LinkedList<Payment> tabPaymentsGet(Integer tabId) {
		return queryList(QueryConstants.Q_SELECT_TAB_PAYMENTS, rs -> {
			byte[] bytes = rs.getBytes("tabpayment");
			if (bytes == null) {
				return null;
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
				return (Payment) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				LOGGER.error("Could not read payment of tab #" + tabId + ": " + e.getMessage());
				return null;
			}
		}, tabId);
	}

	/**
	 * Stores the payment with the tab (serialized) until the tab is closed.
	 */
	public void insertTabPayment(Integer tabId, Payment payment) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(payment);
		} catch (IOException e) {
			LOGGER.error("Could not store payment of tab #" + tabId + ": " + e.getMessage());
			return;
		}
		update(QueryConstants.Q_INSERT_TAB_PAYMENT, tabId, bytes.toByteArray());
	}

	public void deleteTabItems(Integer tabId) {
		update("delete from " + QueryConstants.TABLE_TAB_ITEM_TAX + " where transactionLineItemId in (select id from tabitem where pId = ?)", tabId);
		update(QueryConstants.Q_DELETE_TAB_ITEMS, tabId);
	}

	public void deleteTabPayments(Integer tabId) {
		update(QueryConstants.Q_DELETE_TAB_PAYMENTS, tabId);
	}

	public void deleteTab(Tab tab) {
		deleteTabItems(tab.getId());
		deleteTabPayments(tab.getId());
		update("delete from tab where id = ?", tab.getId());
	}

	public void changeTabOwner(Integer tabId, Integer employeeId) {
		update(QueryConstants.Q_CHANGE_TAB_OWNER, employeeId, tabId);
	}

	/**
	 * Closes the tab to the transaction it was paid with.
	 */
	public void closeTab(Integer tabId, Integer transactionId) {
		update("update tab set closed = 1, transactionId = ?, dateClosed = ? where id = ?", transactionId, new DateTime(), tabId);
		deleteTabItems(tabId);
		deleteTabPayments(tabId);
	}

	/**
	 * Closes the tab without a transaction (the transaction was canceled).
	 */
	public void closeTabIllegally(Integer tabId) {
		update("update tab set closed = 1, closedIllegally = 1, dateClosed = ? where id = ?", new DateTime(), tabId);
		deleteTabItems(tabId);
		deleteTabPayments(tabId);
	}

	/**
	 * Closes the tab onto the account, renaming it as given.
	 */
	public void closeTabToAccount(Integer tabId, int accountId, String name) {
		update("update tab set closed = 1, accountId = ?, name = ?, dateClosed = ? where id = ?", accountId, name, new DateTime(), tabId);
		deleteTabItems(tabId);
		deleteTabPayments(tabId);
	}

	/**
	 * Units of the item on open tabs.
	 */
	public int tabItemCount(int itemId) {
		return queryIntegerZeroIfNull("select sum(tabitem.quantity) from tabitem join tab on tabitem.pId = tab.id where tab.closed = 0 and tabitem.itemId = ?",
				itemId);
	}

	public double getOpenTabTotal() {
		return queryDoubleZeroIfNull("select sum(total) from tab where closed = 0");
	}

	/** Trace.createFromResultSet reads "trace.id" and "user.id", so traces are read joined to their user. */
	private static final String TRACE_SELECT = "select * from trace left join user on trace.employeeId = user.id";

	public Trace getTraceForTab(Integer tabId) {
		return queryOne(TRACE_SELECT + " where trace.tabId = ? order by trace.id desc limit 1", rs -> Trace.createFromResultSet(rs), tabId);
	}

	private GiftCard giftCardCreateFromResultSet(ResultSet rs, boolean onTab) throws SQLException {
		String id = rs.getString("id");
		double initialValue = rs.getDouble("initialValue");
		double used = onTab ? 0.0 : queryDoubleZeroIfNull("select sum(transactionpayment.amount) from paymentgiftcertificate, transactionpayment"
				+ " where paymentgiftcertificate.transactionpaymentId = transactionpayment.id and paymentgiftcertificate.giftcertificateId = ?", id);
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		GiftCard gc = new GiftCard(rs.getInt("counter"), id, rs.getString("personalNote"), initialValue, Utils.round(initialValue - used), accountId,
				accountId == null ? null : accountGetName(accountId, false), Utils.resultSetGetDateTimeFromTimestamp(rs, "purchaseDate"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "expirationDate"), Utils.resultSetGetInteger(rs, "transactionId"), rs.getBoolean("active"),
				rs.getString("notes"));
		// read from either table, the card saves to the main one unless the caller puts it on a tab
		return gc;
	}

	/**
	 * The gift cards the query (one placeholder, for the value) returns, leaving out those with no
	 * balance, expired or inactive ones as asked; inactiveOnly keeps the inactive cards only.
	 */
	public LinkedList<GiftCard> giftCardsGet(String query, Object value, boolean ignoreZeroBalance, boolean ignoreExpired, boolean activeOnly,
			boolean inactiveOnly) {
		LinkedList<GiftCard> cards = new LinkedList<GiftCard>();
		DateTime now = new DateTime();
		for (GiftCard gc : queryList(query, rs -> giftCardCreateFromResultSet(rs, false), value)) {
			if (ignoreZeroBalance && gc.getCurrentValue() <= 0) {
				continue;
			}
			if (ignoreExpired && gc.getExpirationDate() != null && gc.getExpirationDate().isBefore(now)) {
				continue;
			}
			if (activeOnly && !gc.isActive()) {
				continue;
			}
			if (inactiveOnly && gc.isActive()) {
				continue;
			}
			cards.add(gc);
		}
		return cards;
	}

	/**
	 * The gift card with the id, from the cards still on tabs when onTab is set.
	 */
	public GiftCard giftCardsGetById(String giftCardId, boolean onTab) {
		return queryOne(onTab ? QueryConstants.Q_GET_GIFT_CERTIFICATE_ON_TAB_FOR_ID_EXACT : QueryConstants.Q_GET_GIFT_CARD_FOR_ID_EXACT,
				rs -> giftCardCreateFromResultSet(rs, onTab), giftCardId);
	}

	public void deleteGiftCardFromOnTabTable(String giftCardId) {
		update("delete from giftcertificateontab where id = ?", giftCardId);
	}

	public void updateGiftCertifcateTransactionId(String giftCardId, Integer transactionId) {
		update("update giftcertificate set transactionId = ? where id = ?", transactionId, giftCardId);
	}

	/**
	 * Transactions the gift card paid for.
	 */
	public LinkedList<TransactionSimple> giftCardGetPurchases(String giftCardId) {
		return queryList("select transaction.* from transaction where id in (select transactionpayment.transactionId from transactionpayment, paymentgiftcertificate"
				+ " where paymentgiftcertificate.transactionpaymentId = transactionpayment.id and paymentgiftcertificate.giftcertificateId = ?) order by dateTime",
				rs -> TransactionSimple.createFromResultSet(rs), giftCardId);
	}

	/**
	 * Hookahs on open tabs.
	 */
	public ArrayList<HookahStatus> hookahStatusGetWithOpenTabs() {
		return new ArrayList<HookahStatus>(queryList(QueryConstants.Q_GET_HOOKAH_TAB_ITEMS, rs -> HookahStatus.createFromResultSet(rs)));
	}

	/**
	 * Changes the coal count of the hookah by the given amount.
	 */
	public void hookahStatusSetCoalCount(HookahStatus hookahStatus, int change) {
		if (hookahStatus != null && hookahStatus.getId() != null) {
			update("update hookahstatus set coalCount = coalCount + ? where id = ?", change, hookahStatus.getId());
		}
	}

	// ------------------------------------------------------------------------------------------
	// TRACES
	// ------------------------------------------------------------------------------------------

	public Trace getTrace(Integer traceId) {
		return queryOne(TRACE_SELECT + " where trace.id = ?", rs -> Trace.createFromResultSet(rs), traceId);
	}

	public Trace getTraceForTransaction(Integer transactionId) {
		return queryOne(TRACE_SELECT + " where trace.transactionId = ? order by trace.id desc limit 1", rs -> Trace.createFromResultSet(rs), transactionId);
	}

	public int getTraceLogCount(Integer traceId) {
		return queryIntegerZeroIfNull("select count(*) from tracelog where traceId = ?", traceId);
	}

	public LinkedList<TraceLog> getTraceLogs(Integer traceId) {
		return queryList("select * from tracelog where traceId = ? order by dateTime, id", rs -> TraceLog.createFromResultSet(rs), traceId);
	}

	/**
	 * Traces of the period, of the user when given, only unclosed or flagged ones when asked,
	 * without those of admin users when asked, with at least the number of logs given.
	 */
	public LinkedHashSet<Trace> getTraces(DateTime start, DateTime end, HBUser user, boolean unclosedOnly, boolean ignoreAdminUsers, boolean flaggedOnly,
			Integer minimumLogCount) {
		Filter f = new Filter();
		f.addIfNotNull(start, "trace.timestamp >= ?");
		f.addIfNotNull(end, "trace.timestamp <= ?");
		f.addIfNotNull(user == null ? null : user.getId(), "trace.employeeId = ?");
		f.addIf(unclosedOnly, "coalesce(trace.closed, 0) = 0");
		f.addIf(ignoreAdminUsers, "coalesce(user.accesslevel, 0) <> ?", AccessLevel.ACCESS_LEVEL_ADMIN_USER);
		f.addIf(flaggedOnly, "coalesce(trace.flagged, 1) = 1");
		f.addIfNotNull(minimumLogCount, "(select count(*) from tracelog where tracelog.traceId = trace.id) >= ?");
		return new LinkedHashSet<Trace>(queryList(TRACE_SELECT + f.where() + " order by trace.timestamp desc", rs -> Trace.createFromResultSet(rs), f.values()));
	}

	public void traceClose(Integer traceId) {
		update("update trace set closed = 1 where id = ?", traceId);
	}

	public void traceUpdateTotal(Integer traceId, Double total) {
		update("update trace set total = ? where id = ?", total, traceId);
	}

	/**
	 * Links the trace to a transaction or tab: field is transactionId or tabId.
	 */
	public void updateTrace(Integer traceId, String field, Integer value) {
		if ("transactionId".equals(field) || "tabId".equals(field)) {
			update("update trace set " + field + " = ? where id = ?", value, traceId);
		} else {
			LOGGER.error("Not a trace link field: " + field);
		}
	}

	// ------------------------------------------------------------------------------------------
	// ACCOUNT ITEMS (ITEMS PUT ON AN ACCOUNT) AND TAX EXEMPTIONS
	// ------------------------------------------------------------------------------------------

	/**
	 * Items put on the account, only those not paid yet when asked.
	 */
	public LinkedList<TransactionItem> accountTransactionItemsGet(Integer accountId, boolean unpaidOnly) {
		return queryList("select * from accountitem where pId = ?" + (unpaidOnly ? " and datePaid is null" : "") + " order by dateTime",
				rs -> transactionItemCreateFromResultSet(QueryConstants.TABLE_ACCOUNT_TRANSACTION_ID, rs), accountId);
	}

	/**
	 * Marks the account item as paid by the transaction's line item.
	 */
	public void updateAccountUnpaidItem(Integer accountItemId, Timestamp datePaid, Integer transactionId, int transactionLineItemId) {
		update("update accountitem set datePaid = ?, paidTransactionId = ?, paidTransactionLineItemId = ? where id = ?", datePaid, transactionId,
				transactionLineItemId, accountItemId);
	}

	private TaxExemptOrganization taxExemptOrganizationCreateFromResultSet(ResultSet rs) throws SQLException {
		return new TaxExemptOrganization(rs.getInt("id"), rs.getString("name"), rs.getString("taxExemptNumber"), rs.getString("contactName"),
				Utils.resultSetGetLong(rs, "phone"), rs.getString("notes"), rs.getInt("taxExemptOrOutOfState"));
	}

	public LinkedList<TaxExemptOrganization> taxExemptOrganizationGetAll() {
		return queryList("select * from taxexemptorganization order by name", rs -> taxExemptOrganizationCreateFromResultSet(rs));
	}

	public TaxExemptOrganization taxExemptOrganizationGetForId(Integer id) {
		return queryOne("select * from taxexemptorganization where id = ?", rs -> taxExemptOrganizationCreateFromResultSet(rs), id);
	}

	/**
	 * Saves the organization (insert when it has no id) and returns its id.
	 */
	public Integer updateOrInsertTaxExemptOrganization(TaxExemptOrganization teo) {
		Object[] values = { teo.getName(), teo.getTaxExemptNumber(), teo.getContactName(), teo.getPhone(), teo.getNotes(),
				teo.isTaxExemptOrganizationDELETE_ME_AFTER_VERSION_240() ? 1 : 0 };
		String columns = "name = ?, taxExemptNumber = ?, contactName = ?, phone = ?, notes = ?, taxExemptOrOutOfState = ?";
		if (teo.getId() == null) {
			return insert("insert into taxexemptorganization set " + columns, values);
		}
		update("update taxexemptorganization set " + columns + " where id = ?", values, teo.getId());
		return teo.getId();
	}

	public TaxExemptTransactionDetails taxExemptTransactionDetailsGetForId(Integer id) {
		return queryOne("select * from taxexempttransactiondetails where id = ?", rs -> TaxExemptTransactionDetails.createFromResultSet(rs), id);
	}

	/**
	 * Total of the tax exempt transactions of the period.
	 */
	public double taxExemptTransactionTotal(IntervalForPeriod ifp) {
		return queryDoubleZeroIfNull("select sum(total) from transaction where taxExemptId is not null and dateTime >= ? and dateTime <= ?", ifp.getStart(),
				ifp.getEnd());
	}

	// ------------------------------------------------------------------------------------------
	// ACCOUNTS, ACCOUNT LEVELS, DISCOUNTS, ADDRESSES AND IMPORTANT DATES
	// ------------------------------------------------------------------------------------------

	public HBAccount accountGetById(Integer accountId) {
		return queryOne(QueryConstants.Q_GET_ACCOUNT_WITH_DETAILS_BY_DATABASE_ID, rs -> HBAccount.createFromResultSet(this, rs), accountId);
	}

	public HBAccount getAccountById(Integer accountId) {
		return accountGetById(accountId);
	}

	public HBAccount getAccountWithDetails(Integer accountId) {
		return accountGetById(accountId);
	}

	public HBAccount accountGetByPhoneNumber(Long phoneNumber) {
		return queryOne(QueryConstants.Q_GET_ACCOUNT_WITH_DETAILS_BY_PHONE_NUMBER, rs -> HBAccount.createFromResultSet(this, rs), phoneNumber);
	}

	public HBAccount getAccountByPhoneNumber(Long phoneNumber) {
		return accountGetByPhoneNumber(phoneNumber);
	}

	/**
	 * Accounts whose field (a column or an expression such as QueryConstants.ACCOUNT_FIELD_FULL_NAME)
	 * equals the value.
	 */
	public LinkedList<HBAccount> getAccount(String field, Object value) {
		return queryList(QueryConstants.Q_GET_ACCOUNTS + " where " + field + " = ? order by lastName, firstName", rs -> HBAccount.createFromResultSet(this, rs),
				value);
	}

	/**
	 * Accounts whose field contains the text (all accounts when field is null), active ones only
	 * when asked.
	 */
	public LinkedList<HBAccount> getAccount(String field, String text, boolean activeOnly) {
		Filter f = new Filter();
		if (field != null) {
			f.add(field + " like concat('%', ?, '%')", text);
		}
		f.addIf(activeOnly, "isActive = 1");
		return queryList(QueryConstants.Q_GET_ACCOUNTS + f.where() + " order by lastName, firstName", rs -> HBAccount.createFromResultSet(this, rs), f.values());
	}

	/**
	 * Accounts the query returns with its parameters, narrowed by the extra conditions and ordered
	 * by the columns given.
	 */
	public LinkedHashMap<Integer, HBAccount> getAccounts(String query, Object[] params, ArrayList<String> conditions, String[] orderBy) {
		String q = query;
		if (conditions != null) {
			for (String condition : conditions) {
				q += (q.toLowerCase().contains(" where ") ? " and " : " where ") + condition;
			}
		}
		if (orderBy != null && orderBy.length > 0) {
			q += " order by " + String.join(", ", orderBy);
		}
		return queryMapById(q, rs -> HBAccount.createFromResultSet(this, rs), params == null ? new Object[0] : params);
	}

	public LinkedHashMap<Integer, HBAccount> getAccounts(Collection<Integer> accountIds) {
		if (accountIds == null || accountIds.isEmpty()) {
			return new LinkedHashMap<Integer, HBAccount>();
		}
		LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>(accountIds);
		ids.remove(null);
		return queryMapById("select * from account where id in (" + placeholders(ids) + ")", rs -> HBAccount.createFromResultSet(this, rs), ids);
	}

	/**
	 * Display name of the account, with its account number when withNumber is set.
	 */
	private static String fullName(ResultSet rs) throws SQLException {
		String first = rs.getString("firstName");
		String last = rs.getString("lastName");
		return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
	}

	public String accountGetName(Integer accountId, boolean withNumber) {
		if (accountId == null) {
			return null;
		}
		return queryOne("select firstName, lastName, accountId from account where id = ?", rs -> {
			String name = fullName(rs);
			return withNumber ? name + " [" + rs.getString("accountId") + "]" : name;
		}, accountId);
	}

	public String accountGetName(Long phoneNumber) {
		return queryOne("select firstName, lastName from account where phoneNumber = ?",
				rs -> fullName(rs), phoneNumber);
	}

	/**
	 * Id (key) and name (value) of the account with the phone number.
	 */
	public KeyValuePair XaccountGetIdAndNameForPhoneNumber(Long phoneNumber) {
		return queryOne("select id, firstName, lastName from account where phoneNumber = ? order by id limit 1", rs -> new KeyValuePair(rs.getInt("id"),
				fullName(rs)), phoneNumber);
	}

	/**
	 * Name (1), phone number (2) and account (discount) level (3) of the account; an empty map when
	 * there is no such account.
	 */
	public HashMap<Integer, Object> getAccountNameAndNumber(Integer accountId) {
		HashMap<Integer, Object> map = queryOne("select firstName, lastName, phoneNumber, membershipLevel from account where id = ?", rs -> {
			HashMap<Integer, Object> m = new HashMap<Integer, Object>();
			m.put(1, fullName(rs));
			m.put(2, Utils.resultSetGetLong(rs, "phoneNumber"));
			m.put(3, Utils.resultSetGetInteger(rs, "membershipLevel"));
			return m;
		}, accountId);
		return map == null ? new HashMap<Integer, Object>() : map;
	}

	public DateTime accountGetLastTransaction(Integer accountId) {
		return queryDateTime("select max(dateTime) from transaction where accountid = ?", accountId);
	}

	public DateTime getFirstSaleForAccount(Integer accountId) {
		return queryDateTime("select min(dateTime) from transaction where accountid = ?", accountId);
	}

	public double accountGetTotalSales(Integer accountId, DateTime start, DateTime end) {
		return queryDoubleZeroIfNull("select sum(total) from transaction where accountid = ? and dateTime >= ? and dateTime <= ?", accountId, start, end);
	}

	/**
	 * Average spent per transaction by the account since the date, on cigars only when asked.
	 */
	public Double getAverageForAccount(Integer accountId, boolean cigarsOnly, DateTime since) {
		if (cigarsOnly) {
			return queryDouble("select sum(transactionlineitem.total) / count(distinct transaction.id) from transaction join transactionlineitem"
					+ " on transactionlineitem.pId = transaction.id where transaction.accountid = ? and transaction.dateTime >= ? and transactionlineitem.productTypeId = 1",
					accountId, since);
		}
		return queryDouble("select avg(total) from transaction where accountid = ? and dateTime >= ?", accountId, since);
	}

	/**
	 * Transactions, items bought and spending of each account that bought one of the items in the
	 * period, biggest spenders first.
	 */
	public LinkedList<AccountSales> accountSales(LinkedList<Integer> itemIds, DateTime start, DateTime end) {
		if (itemIds == null || itemIds.isEmpty()) {
			return new LinkedList<AccountSales>();
		}
		return queryList("select transaction.accountid, sum(transactionlineitem.quantity) as c, sum(transactionlineitem.total) as retail,"
				+ " sum(transactionlineitem.profit) as profit from transactionlineitem join transaction on transactionlineitem.pId = transaction.id"
				+ " where transaction.accountid is not null and transaction.dateTime >= ? and transaction.dateTime <= ? and transactionlineitem.itemId in ("
				+ placeholders(itemIds) + ") group by transaction.accountid order by retail desc", rs -> new AccountSales(rs.getInt("accountid"), rs.getInt("c"),
						rs.getDouble("retail"), rs.getDouble("profit")), start, end, itemIds);
	}

	/**
	 * The account linked to the user.
	 */
	public HBAccount getAccountForUser(HBUser user) {
		return queryOne("select account.* from account, user where user.accountId = account.id and user.id = ?", rs -> HBAccount.createFromResultSet(this, rs),
				user.getId());
	}

	public Integer getDatabaseIdForAccount(Integer userId) {
		return queryInteger("select accountId from user where id = ?", userId);
	}

	public Integer getDatabaseUserIdFromAccountId(Integer accountId) {
		return queryInteger("select id from user where accountId = ? order by id limit 1", accountId);
	}

	public HBUser getUserForAccount(HBAccount account) {
		return queryOne("select * from user where accountId = ? order by id limit 1", rs -> HBUser.createFromResultSet(rs), account.getId());
	}

	/**
	 * Ids of the accounts the user opened in the interval (their account open dates).
	 */
	public ArrayList<Integer> getAccountCountForUser(Integer userId, HBInterval interval) {
		return new ArrayList<Integer>(queryIntegerList("select accountId from accountImportantDate where name = ? and addedByUserId = ? and date >= ? and date <= ?",
				AccountImportantDate.D_ACCOUNT_OPEN_DATE, userId, asDate(interval.getStart()), asDate(interval.getEnd())));
	}

	/**
	 * Account of each transaction, by transaction id.
	 */
	public HashMap<Integer, Integer> getAccountIdsForTransactions(ArrayList<Integer> transactionIds) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		if (transactionIds == null || transactionIds.isEmpty()) {
			return map;
		}
		for (KeyValuePair kvp : queryList("select id, accountid from transaction where accountid is not null and id in (" + placeholders(transactionIds) + ")",
				rs -> new KeyValuePair(rs.getInt("id"), rs.getInt("accountid")), transactionIds)) {
			map.put((Integer) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	public LinkedList<Integer> getAccountIdsAssociatedWithAccountLevel(Integer accountLevelId) {
		return queryIntegerList("select id from account where membershipLevel = ? order by id", accountLevelId);
	}

	public int getAccountsAssociatedWithAccountLevelCount(Integer accountLevelId) {
		return queryIntegerZeroIfNull("select count(*) from account where membershipLevel = ?", accountLevelId);
	}

	public LinkedList<HBAccount> getAccountsAssociatedWithMembershipLevel(Integer accountLevelId) {
		return queryList("select * from account where membershipLevel = ? order by lastName, firstName", rs -> HBAccount.createFromResultSet(this, rs),
				accountLevelId);
	}

	public LinkedHashMap<Integer, HBAccount> getAccountsForMembershipLevels(LinkedList<Integer> accountLevelIds) {
		if (accountLevelIds == null || accountLevelIds.isEmpty()) {
			return new LinkedHashMap<Integer, HBAccount>();
		}
		return queryMapById(QueryConstants.Q_GET_ACCOUNTS_FOR_ACCOUNT_ID_START + placeholders(accountLevelIds) + QueryConstants.Q_GET_ACCOUNTS_FOR_ACCOUNT_ID_END
				+ " order by lastName, firstName", rs -> HBAccount.createFromResultSet(this, rs), accountLevelIds);
	}

	public LinkedList<HBAccount> getAccountsWithAnEmail() {
		return queryList("select * from account where email is not null and email like '%@%' and isActive = 1 order by lastName, firstName",
				rs -> HBAccount.createFromResultSet(this, rs));
	}

	/**
	 * Accounts to announce on arrival, by phone number.
	 */
	public LinkedHashMap<Long, HBAccount> getAccountsWithNotifications() {
		LinkedHashMap<Long, HBAccount> map = new LinkedHashMap<Long, HBAccount>();
		for (HBAccount a : queryList("select * from account where notifyOnArrival = 1 order by lastName, firstName", rs -> HBAccount.createFromResultSet(this, rs))) {
			map.put(a.getPhoneNumber(), a);
		}
		return map;
	}

	/**
	 * Accounts with items put on the account and not paid for yet, with the count and total.
	 */
	public LinkedList<AccountWithItemsOnHold> getAccountsWithItemsOnHold() {
		return queryList("select account.id, account.firstName, account.lastName, account.phoneNumber, sum(accountitem.total) as total, sum(accountitem.quantity) as c"
				+ " from accountitem join account on accountitem.pId = account.id where accountitem.datePaid is null group by account.id, account.firstName,"
				+ " account.lastName, account.phoneNumber order by account.lastName, account.firstName", rs -> new AccountWithItemsOnHold(rs.getInt("id"),
						rs.getString("firstName"), rs.getString("lastName"), Utils.resultSetGetLong(rs, "phoneNumber"), rs.getDouble("total"), rs.getInt("c")));
	}

	/**
	 * Accounts that accepted (or refused) text messages, or that gave an email address, counted in
	 * total or per user who opened the account.
	 */
	public LinkedList<AccountConsentStatistics> accountConsentStatisticsGet(boolean perUser, boolean textMessages, boolean email) {
		String accepted = textMessages || !email ? "coalesce(account.smsConsentToReceive, 0)" : "(account.email is not null and account.email like '%@%')";
		String q = "select " + accepted + " as accepted, " + (perUser ? "aid.addedByUserId" : "null") + " as userId, count(*) as c from account"
				+ (perUser ? " left join accountImportantDate aid on aid.accountId = account.id and aid.name = ?" : "") + " group by " + accepted
				+ (perUser ? ", aid.addedByUserId" : "");
		return queryList(q, rs -> new AccountConsentStatistics(rs.getBoolean("accepted"),
				rs.getObject("userId") == null ? null : SMoKEMetaData.getUserById(rs.getInt("userId")), rs.getInt("c")),
				perUser ? new Object[] { AccountImportantDate.D_ACCOUNT_OPEN_DATE } : new Object[0]);
	}

	public HashMap<Integer, AccountData> accountDataGetForAccountId(Integer accountId) {
		return queryMapById("select * from accountdata where accountId = ? order by ts", rs -> AccountData.createFromResultSet(rs), accountId);
	}

	/**
	 * Number of times the account's age was checked by an ID scan or an employee.
	 */
	public int getAccountScannedOrVerifiedByEmployeeCount(Integer accountId) {
		return queryIntegerZeroIfNull("select count(*) from accountbirthdayscans where accountId = ?", accountId);
	}

	/**
	 * Number of transactions of the account whose birthday was keyed in by hand and matches it.
	 */
	public int getAccountManuallyInputtedCount(DateTime birthday, Integer accountId) {
		return queryIntegerZeroIfNull("select count(*) from transaction where accountid = ? and birthday = ? and birthdayAcquiredBy = ?", accountId,
				asDate(birthday), DialogBirthdayInput.TYPE_MANUAL);
	}

	private AccountBirthdayMethod idScanOrVerificationGet(Integer accountId, String order) {
		return queryOne("select * from (select ? as type, userId, scannedTimestamp as d from accountbirthdayscans where accountId = ?"
				+ " union all select ? as type, userId, dateStored as d from idverification where accountId = ?) x order by d " + order + " limit 1",
				rs -> new AccountBirthdayMethod(rs.getInt("type"), new KeyValuePair(rs.getInt("userId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "d"))),
				AccountBirthdayMethod.TYPE_ID_SCAN, accountId, AccountBirthdayMethod.TYPE_EMPLOYEE_AGE_VERIFICATION, accountId);
	}

	public AccountBirthdayMethod getIDScanOrEmployeeVerificationDateGetFirst(Integer accountId) {
		return idScanOrVerificationGet(accountId, "asc");
	}

	public AccountBirthdayMethod getIDScanOrEmployeeVerificationDateGetLast(Integer accountId) {
		return idScanOrVerificationGet(accountId, "desc");
	}

	/**
	 * Birthdays entered on transactions of the business days from start to end in one of the ways
	 * given (e.g. "Manually Keyed"), of one account when given, ordered by the employee who
	 * entered them, then time.
	 */
	public ArrayList<ManuallyKeyedBirthdayData> getManuallyKeyedBirthdayTransactions(DateTime start, DateTime end, ArrayList<String> types, Integer accountId) {
		Filter f = new Filter();
		f.addIfNotNull(asDate(start), "date >= ?");
		f.addIfNotNull(asDate(end), "date <= ?");
		f.add("birthday is not null");
		f.addIf(types != null && !types.isEmpty(), "birthdayAcquiredBy in (" + (types == null ? "" : placeholders(types)) + ")", types);
		f.addIfNotNull(accountId, "accountid = ?");
		return new ArrayList<ManuallyKeyedBirthdayData>(queryList("select id, dateTime, birthday, birthdayAcquiredBy,"
				+ " coalesce(birthdayAcquiredByUser, employeeId) as userId from transaction" + f.where() + " order by userId, dateTime",
				rs -> new ManuallyKeyedBirthdayData(Utils.resultSetGetDateTimeFromDate(rs, "birthday"), rs.getString("birthdayAcquiredBy"), rs.getInt("id"),
						Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getInt("userId")), f.values()));
	}

	public int getTransactionCountNoAccount(DateTime start, DateTime end) {
		return queryIntegerZeroIfNull("select count(*) from transaction where accountid is null and dateTime >= ? and dateTime <= ?", start, end);
	}

	public int getTransactionCountHasAccount(DateTime start, DateTime end) {
		return queryIntegerZeroIfNull("select count(*) from transaction where accountid is not null and dateTime >= ? and dateTime <= ?", start, end);
	}

	/**
	 * Discounts of the account by product type and unit (ProductTypeDiscount.getKey).
	 */
	public LinkedHashMap<String, ProductTypeDiscount> getDiscounts(int accountId) {
		LinkedHashMap<String, ProductTypeDiscount> map = new LinkedHashMap<String, ProductTypeDiscount>();
		for (ProductTypeDiscount ptd : queryList(QueryConstants.Q_GET_DISCOUNTS_FOR_ACCOUNT, rs -> productTypeDiscountCreate(rs, accountId), accountId)) {
			if (ptd != null) {
				map.put(ptd.getKey(), ptd);
			}
		}
		return map;
	}

	private ProductTypeDiscount productTypeDiscountCreate(ResultSet rs, Integer accountId) throws SQLException {
		ProductType pt = ProductType.getProductTypeFromId(rs.getInt("productType"));
		if (pt == null) {
			return null;
		}
		return new ProductTypeDiscount(accountId, pt, rs.getInt("unitType"), rs.getInt("discountLevel"));
	}

	/**
	 * Discounts of an account level, by ProductTypeDiscount.getKey.
	 */
	private LinkedHashMap<String, ProductTypeDiscount> accountLevelDiscountsGet(Integer accountLevelId) {
		LinkedHashMap<String, ProductTypeDiscount> map = new LinkedHashMap<String, ProductTypeDiscount>();
		for (ProductTypeDiscount ptd : queryList(QueryConstants.Q_GET_MEMBERSHIP_DISCOUNTS, rs -> productTypeDiscountCreate(rs, null), accountLevelId)) {
			if (ptd != null) {
				map.put(ptd.getKey(), ptd);
			}
		}
		return map;
	}

	public LinkedHashMap<Integer, AccountLevel> getAccountLevels() {
		return queryMapById(QueryConstants.Q_GET_MEMBERSHIPS, rs -> new AccountLevel(rs.getInt("id"), rs.getInt("level"), rs.getString("name"),
				accountLevelDiscountsGet(rs.getInt("id")), rs.getDouble("cost"), rs.getDouble("credit"), Utils.resultSetGetInteger(rs, "itemId"),
				rs.getBoolean("isMembership"), rs.getBoolean("isActive")));
	}

	/**
	 * Replaces the discounts of the account level.
	 */
	public void saveDiscountsForAccountLevel(Integer accountLevelId, LinkedHashMap<String, ProductTypeDiscount> discounts) {
		deleteDiscountsForMembership(accountLevelId);
		for (ProductTypeDiscount ptd : discounts.values()) {
			update(QueryConstants.Q_MEMBERSHIP_DISCOUNT_INSERT, accountLevelId, ptd.getProductType().getId(), ptd.getUnitType(), ptd.getDiscount());
		}
	}

	public void saveDiscountsForMembership(Integer accountLevelId, LinkedHashMap<String, ProductTypeDiscount> discounts) {
		saveDiscountsForAccountLevel(accountLevelId, discounts);
	}

	public void deleteDiscountsForMembership(Integer accountLevelId) {
		update("delete from membershipdiscount where membershipId = ?", accountLevelId);
	}

	public void deleteMembershipLevel(Integer accountLevelId) {
		update("delete from membershiplevel where id = ?", accountLevelId);
	}

	public LinkedList<MembershipPaid> membershipPaidGetForAccount(Integer accountId) {
		return queryList("select * from membershippaid where accountId = ? order by date", rs -> MembershipPaid.createFromResultSet(rs), accountId);
	}

	/**
	 * The first month the account paid membership for, or null when never.
	 */
	public DateTime membershipPaidGetFirstMonthForAccount(Integer accountId) {
		return queryOne("select date from membershippaid where accountId = ? order by date limit 1", rs -> Utils.resultSetGetDateTimeFromDate(rs, "date"),
				accountId);
	}

	/**
	 * The last month the account paid membership for, or null when never.
	 */
	public DateTime membershipPaidGetLastMonthForAccount(Integer accountId) {
		return queryOne("select date from membershippaid where accountId = ? order by date desc limit 1", rs -> Utils.resultSetGetDateTimeFromDate(rs, "date"),
				accountId);
	}

	public void insertMembershipPaidItem(Integer accountId, Date date, Integer membershipLevel, Integer transactionId, String note) {
		update("insert into membershippaid (accountId, date, membershipLevel, transactionId, note) values (?, ?, ?, ?, ?)", accountId, date, membershipLevel,
				transactionId, note);
	}

	public Address addressGetById(Integer addressId) {
		return queryOne("select * from address where id = ?", rs -> Address.createFromResultSet(rs), addressId);
	}

	/**
	 * Addresses of an account (0), wholesale account (2) ... by id, active ones only when asked.
	 */
	public LinkedHashMap<Integer, Address> addressGetForReference(Boolean activeOnly, Integer referenceType, Integer referenceId) {
		Filter f = new Filter();
		f.add("referenceType = ?", referenceType);
		f.add("referenceId = ?", referenceId);
		f.addIf(activeOnly != null && activeOnly, "active = 1");
		return queryMapById("select * from address" + f.where() + " order by id", rs -> Address.createFromResultSet(rs), f.values());
	}

	/**
	 * Number of online orders and tax exempt transactions using the address.
	 */
	public Integer getCountForAddressId(Integer addressId) {
		return queryIntegerZeroIfNull("select (select count(*) from woocommerceorder where shippingId = ? or billingId = ?)"
				+ " + (select count(*) from taxexempttransactiondetails where addressId = ?)", addressId, addressId, addressId);
	}

	public LinkedHashMap<Integer, AccountImportantDate> getAccountImportantDates(Integer accountId) {
		return queryMapById("select * from accountImportantDate where accountId = ? order by month(date), day(date)",
				rs -> AccountImportantDate.createFromResultSet(rs), accountId);
	}

	/**
	 * Important dates of a campaign type (AccountImportantDate.CAMPAIGN_TYPES) falling on the day
	 * the given months and days from today.
	 */
	public LinkedHashMap<Integer, AccountImportantDate> getAccountImportantDates(int campaignType, int monthsFromToday, int daysFromToday) {
		DateTime day = new DateTime().plusMonths(monthsFromToday).plusDays(daysFromToday);
		return queryMapById("select * from accountImportantDate where name = ? and month(date) = ? and day(date) = ? order by accountId",
				rs -> AccountImportantDate.createFromResultSet(rs), AccountImportantDate.CAMPAIGN_TYPES[campaignType], day.getMonthOfYear(), day.getDayOfMonth());
	}

	/**
	 * The account's ID verification by id, account or confirmation number; validOnly leaves out
	 * expired ones, latest the newest first.
	 */
	public IdVerification idVerificationGet(Integer id, Integer accountId, Integer confirmationNumber, boolean validOnly, boolean latest) {
		Filter f = new Filter();
		f.addIfNotNull(id, "id = ?");
		f.addIfNotNull(accountId, "accountId = ?");
		f.addIfNotNull(confirmationNumber, "confirmationNumber = ?");
		f.addIf(validOnly, "(dateExpiration is null or dateExpiration >= ?)", asDate(new DateTime()));
		return queryOne("select * from idverification" + f.where() + " order by dateStored " + (latest ? "desc" : "asc") + " limit 1",
				rs -> IdVerification.createFromResultSet(rs), f.values());
	}

	public LinkedHashMap<Integer, IdVerification> idVerificationGetAll(Integer accountId, boolean validOnly) {
		Filter f = new Filter();
		f.addIfNotNull(accountId, "accountId = ?");
		f.addIf(validOnly, "(dateExpiration is null or dateExpiration >= ?)", asDate(new DateTime()));
		return queryMapById("select * from idverification" + f.where() + " order by dateStored desc", rs -> IdVerification.createFromResultSet(rs), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// COUPONS, REWARDS, PUNCHCARDS, WISH LISTS AND SMOKE LISTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Coupons matching the code and description (parts of them), with at least the uses remaining
	 * given. With an account, the account's coupons, plus those for anyone when includeGeneral is
	 * set; hideExpired leaves out the expired ones.
	 */
	public LinkedHashSet<Coupon> getCoupon(String code, String description, Integer usesRemaining, Integer accountId, boolean includeGeneral,
			boolean hideExpired, String orderBy) {
		Filter f = new Filter();
		if (code != null && code.length() > 0) {
			f.add("code like concat('%', ?, '%')", code);
		}
		if (description != null && description.length() > 0) {
			f.add("description like concat('%', ?, '%')", description);
		}
		f.addIfNotNull(usesRemaining, "usesRemaining >= ?");
		if (accountId != null) {
			f.add(includeGeneral ? "(accountId = ? or accountId is null)" : "accountId = ?", accountId);
		}
		f.addIf(hideExpired, "(expirationDate is null or expirationDate >= ?)", new DateTime());
		String order = orderBy == null || orderBy.length() == 0 ? "id desc" : orderBy;
		return new LinkedHashSet<Coupon>(queryList("select * from coupon" + f.where() + " order by " + order, rs -> Coupon.createFromResultSet(rs), f.values()));
	}

	public Coupon getCouponFromExactCode(String code) {
		return queryOne("select * from coupon where code = ?", rs -> Coupon.createFromResultSet(rs), code);
	}

	/**
	 * Number (key) and total discount (value) of the coupons the account used in the period.
	 */
	public KeyValuePair getCouponUsage(DateTime start, DateTime end, Integer accountId) {
		KeyValuePair kvp = queryOne("select count(*) as c, coalesce(sum(-transactionlineitem.total), 0) as t from transactionlineitem join transaction"
				+ " on transactionlineitem.pId = transaction.id where transaction.accountid = ? and transaction.dateTime >= ? and transaction.dateTime <= ?"
				+ " and transactionlineitem.notes in (select code from coupon)", rs -> new KeyValuePair(rs.getInt("c"), rs.getDouble("t")), accountId, start, end);
		return kvp == null ? new KeyValuePair(0, 0.0) : kvp;
	}

	/**
	 * Words for coupon codes, those containing the filter when one is given.
	 */
	public LinkedList<String> couponWordListGet(String filter) {
		if (filter == null || filter.length() == 0) {
			return queryList("select word from couponwordlist order by word", rs -> rs.getString("word"));
		}
		return queryList("select word from couponwordlist where word like concat('%', ?, '%') order by word", rs -> rs.getString("word"), filter);
	}

	public void couponWordListInsert(String word) {
		update("insert into couponwordlist (word) values (?)", word);
	}

	public LinkedHashMap<Integer, RewardsProgram> rewardsProgramLoad() {
		return queryMapById("select * from RewardProgram order by name", rs -> RewardsProgram.createFromResultSet(rs));
	}

	public LinkedHashMap<Integer, RewardBirthdayTier> rewardBirthdayTierGet() {
		return queryMapById("select * from rewardbirthdaytier order by spendAmountMinimum", rs -> RewardBirthdayTier.createFromResultSet(rs));
	}

	private RewardsTracking rewardsTrackingCreateFromResultSet(ResultSet rs) throws SQLException {
		return new RewardsTracking(rs.getInt("id"), rs.getInt("accountId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "date"),
				Utils.resultSetGetDouble(rs, "amount"), rs.getInt("type"), Utils.resultSetGetInteger(rs, "referenceId"), rs.getInt("pointsReceived"),
				rs.getDouble("pointMultiplier"), rs.getString("notes"));
	}

	/**
	 * Reward tracking rows of the account (all accounts when null), in the period and of the types
	 * when given.
	 */
	public LinkedList<RewardsTracking> rewardTrackingGet(Integer accountId, DateTime start, DateTime end, ArrayList<Integer> types) {
		Filter f = new Filter();
		f.addIfNotNull(accountId, "accountId = ?");
		f.addIfNotNull(start, "date >= ?");
		f.addIfNotNull(end, "date <= ?");
		f.addIf(types != null && !types.isEmpty(), "type in (" + (types == null ? "" : placeholders(types)) + ")", types);
		return queryList("select * from rewardtracking" + f.where() + " order by date", rs -> rewardsTrackingCreateFromResultSet(rs), f.values());
	}

	/**
	 * The reward row of a transaction (the latest when several), or null.
	 */
	public RewardsTracking getRewardInformationForTransaction(Integer transactionId) {
		return queryOne("select * from rewardtracking where type = ? and referenceId = ? order by date desc, id desc limit 1", rs -> rewardsTrackingCreateFromResultSet(rs),
				RewardsProgram.TYPE_TRANSACTION, transactionId);
	}

	/**
	 * Current points, the tracking rows (when loadTracking is set) and the totals of the account's
	 * rewards.
	 */
	public RewardInformation rewardsInformationGet(RewardsProgram program, Integer accountId, DateTime start, DateTime end, ArrayList<Integer> types,
			boolean loadTracking) {
		int currentPoints = queryIntegerZeroIfNull("select sum(pointsReceived) from rewardtracking where accountId = ?", accountId);
		Integer totalPointsReceived = queryIntegerZeroIfNull("select sum(pointsReceived) from rewardtracking where accountId = ? and pointsReceived > 0", accountId);
		Integer totalRewards = queryIntegerZeroIfNull("select count(*) from rewardtracking where accountId = ? and type = ?", accountId, RewardsProgram.TYPE_REWARD);
		LinkedList<RewardsTracking> tracking = loadTracking ? rewardTrackingGet(accountId, start, end, types) : new LinkedList<RewardsTracking>();
		return new RewardInformation(program, currentPoints, tracking, totalPointsReceived, totalRewards);
	}

	/**
	 * Accounts holding reward points, most points first.
	 */
	public LinkedList<RewardsTotal> rewardsTotalGet(HBTable table) {
		return queryList("select account.id, account.firstName, account.lastName, account.phoneNumber, sum(rewardtracking.pointsReceived) as points"
				+ " from rewardtracking join account on rewardtracking.accountId = account.id group by account.id, account.firstName, account.lastName,"
				+ " account.phoneNumber having sum(rewardtracking.pointsReceived) > 0 order by points desc", rs -> new RewardsTotal(rs.getString("firstName"),
						rs.getString("lastName"), Utils.resultSetGetLong(rs, "phoneNumber"), rs.getInt("id"), rs.getInt("points")));
	}

	public HashMap<Integer, PunchcardItem> punchcardGetItems(int punchcardId) {
		return queryMapById("select * from promopunchcarditem where promopunchcardid = ? order by id", rs -> PunchcardItem.createFromResultSet(rs), punchcardId);
	}

	/**
	 * Punchcards running in the period (overlapping it, by day), active ones only when asked.
	 */
	public ArrayList<Punchcard> punchcardsLoad(DateTime start, DateTime end, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(end, "(start is null or date(start) <= date(?))");
		f.addIfNotNull(start, "(end is null or date(end) >= date(?))");
		f.addIf(activeOnly, "(active = 1 or active is null)");
		return new ArrayList<Punchcard>(queryList("select * from promopunchcard" + f.where() + " order by name", rs -> Punchcard.createFromResultSet(this, rs),
				f.values()));
	}

	/**
	 * Saves a new punchcard item and returns its id.
	 */
	public int insertPunchcardItem(PunchcardItem item) {
		Integer id = insert("insert into promopunchcarditem (promopunchcardid, entryType, entryId, quantity) values (?, ?, ?, ?)", item.getPunchCardId(),
				item.getEntryType(), item.getEntryId(), item.getQuantity());
		return id == null ? -1 : id;
	}

	public void punchcardEntryInsert(Integer punchcardItemId, Integer accountId, Integer transactionId, Integer itemId, double cost) {
		update("insert into promopunchcarditementry (promopunchcarditemid, accountId, transactionId, itemId, cost) values (?, ?, ?, ?, ?)", punchcardItemId,
				accountId, transactionId, itemId, cost);
	}

	public Integer punchcardEntryGetCount(PunchcardItem item) {
		return queryIntegerZeroIfNull("select count(*) from promopunchcarditementry where promopunchcarditemid = ?", item.getId());
	}

	/**
	 * The account's entries on the punchcards, one PunchcardForUser per punchcard with entries.
	 */
	public Collection<PunchcardForUser> loadPunchcardsForUsers(Integer accountId, List<Punchcard> punchcards) {
		LinkedHashMap<Integer, PunchcardForUser> map = new LinkedHashMap<Integer, PunchcardForUser>();
		HBAccount account = accountGetById(accountId);
		for (Punchcard pc : punchcards) {
			PunchcardForUser pfu = new PunchcardForUser(pc.getName(), pc.getId(), account);
			pfu.setPunchCard(pc);
			for (int[] entry : queryList("select e.id, e.promopunchcarditemid, e.transactionId, e.itemId from promopunchcarditementry e join promopunchcarditem i"
					+ " on e.promopunchcarditemid = i.id where i.promopunchcardid = ? and e.accountId = ? order by e.id",
					rs -> new int[] { rs.getInt("promopunchcarditemid"), rs.getInt("id"), rs.getInt("transactionId"), rs.getInt("itemId") }, pc.getId(), accountId)) {
				Double cost = queryDouble("select cost from promopunchcarditementry where id = ?", entry[1]);
				pfu.addEntry(entry[0], entry[1], entry[2], entry[3], cost == null ? 0.0 : cost);
				map.put(pc.getId(), pfu);
			}
		}
		return map.values();
	}

	public ArrayList<WishListItem> getWishListItems(Integer accountId) {
		return getWishListItems(accountId, null, null);
	}

	/**
	 * Wish list of the account, for one item and only system generated or customer ones when asked.
	 */
	public ArrayList<WishListItem> getWishListItems(Integer accountId, Integer itemId, Boolean systemGenerated) {
		Filter f = new Filter();
		f.add("accountId = ?", accountId);
		f.addIfNotNull(itemId, "itemId = ?");
		f.addIfNotNull(systemGenerated, "systemGenerated = ?");
		return new ArrayList<WishListItem>(queryList("select * from wishlist" + f.where() + " order by dateAdded", rs -> WishListItem.createFromResultSet(rs),
				f.values()));
	}

	public void removeWishListItem(Integer wishListId) {
		update("delete from wishlistpurchase where wishListId = ?", wishListId);
		update("delete from wishlist where id = ?", wishListId);
	}

	public void insertWishListPurchase(Integer wishListId, int quantity, double total, Integer transactionId, DateTime dateTime) {
		update("insert into wishlistpurchase (wishListId, quantity, total, transactionId, dateTime) values (?, ?, ?, ?, ?)", wishListId, quantity, total,
				transactionId, dateTime);
	}

	/**
	 * Units bought (key) and their total (value) off wish lists, in the interval and/or for one wish
	 * list entry.
	 */
	public KeyValuePair getWishListItemPurchaseStats(HBInterval interval, Integer wishListId) {
		Filter f = new Filter();
		f.addIfNotNull(interval == null ? null : interval.getStart(), "dateTime >= ?");
		f.addIfNotNull(interval == null ? null : interval.getEnd(), "dateTime <= ?");
		f.addIfNotNull(wishListId, "wishListId = ?");
		KeyValuePair kvp = queryOne("select coalesce(sum(quantity), 0) as q, coalesce(sum(total), 0) as t from wishlistpurchase" + f.where(),
				rs -> new KeyValuePair(rs.getInt("q"), rs.getDouble("t")), f.values());
		return kvp == null ? new KeyValuePair(0, 0.0) : kvp;
	}

	public LinkedList<WishListRecipient> registryRecipientsGet(Integer accountId) {
		return queryList("select * from wishlistrecipient where accountId = ? order by lastName, firstName", rs -> WishListRecipient.createFromResultSet(rs),
				accountId);
	}

	/**
	 * What the account bought in the period per item (top spending first, at most limit items),
	 * of the product types when given.
	 */
	public LinkedList<SmokeListItem> getSmokeListItems(Integer accountId, DateTime start, DateTime end, Integer limit, ArrayList<Integer> productTypeIds,
			boolean activeOnly, boolean sellableOnly) {
		Filter f = new Filter();
		f.add("transaction.accountid = ?", accountId);
		f.addIfNotNull(start, "transaction.dateTime >= ?");
		f.addIfNotNull(end, "transaction.dateTime <= ?");
		f.addIf(productTypeIds != null && !productTypeIds.isEmpty(),
				"cigar.productType in (" + (productTypeIds == null ? "" : placeholders(productTypeIds)) + ")", productTypeIds);
		f.addIf(activeOnly, "cigar.active = 1");
		f.addIf(sellableOnly, "cigar.sellable = 1");
		return queryList("select cigar.id as itemId, brand.name as brandName, cigar.name as itemName, sum(tli.quantity) as quantity, sum(tli.total) as totalSpent,"
				+ " sum(coalesce(tli.discountAmount, 0)) as totalDiscount, min(transaction.dateTime) as firstTime, max(transaction.dateTime) as lastTime,"
				+ " datediff(now(), max(transaction.dateTime)) as daysSinceLastTime from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " join cigar on tli.itemId = cigar.id left join brand on cigar.brandId = brand.id" + f.where()
				+ " group by cigar.id, brand.name, cigar.name order by totalSpent desc" + (limit != null && limit > 0 ? " limit " + limit : ""),
				rs -> SmokeListItem.createFromResultSet(rs), f.values());
	}

	/**
	 * What the account bought in the period per brand, of the product types when given.
	 */
	public ArrayList<SmokeListBrand> getSmokeListBrands(Integer accountId, DateTime start, DateTime end, ArrayList<Integer> productTypeIds) {
		Filter f = new Filter();
		f.add("transaction.accountid = ?", accountId);
		f.addIfNotNull(start, "transaction.dateTime >= ?");
		f.addIfNotNull(end, "transaction.dateTime <= ?");
		f.addIf(productTypeIds != null && !productTypeIds.isEmpty(),
				"cigar.productType in (" + (productTypeIds == null ? "" : placeholders(productTypeIds)) + ")", productTypeIds);
		return new ArrayList<SmokeListBrand>(queryList("select brand.id, brand.name, sum(tli.quantity) as q, sum(tli.total) / sum(tli.quantity) as retail,"
				+ " min(transaction.dateTime) as firstTime, max(transaction.dateTime) as lastTime, datediff(now(), max(transaction.dateTime)) as days"
				+ " from transactionlineitem tli join transaction on tli.pId = transaction.id join cigar on tli.itemId = cigar.id join brand on cigar.brandId = brand.id"
				+ f.where() + " group by brand.id, brand.name order by q desc", rs -> new SmokeListBrand(rs.getInt("id"), rs.getString("name"), rs.getInt("q"),
						rs.getDouble("retail"), Utils.resultSetGetDateTimeFromTimestamp(rs, "firstTime"), Utils.resultSetGetDateTimeFromTimestamp(rs, "lastTime"),
						rs.getInt("days")), f.values()));
	}

	/**
	 * The last time the account bought anything, or the item when one is given.
	 */
	public DateTime getLastTimePurchased(Integer accountId, Integer itemId) {
		if (itemId == null) {
			return queryDateTime("select max(dateTime) from transaction where accountid = ?", accountId);
		}
		return queryDateTime("select max(transaction.dateTime) from transaction join transactionlineitem on transactionlineitem.pId = transaction.id"
				+ " where transaction.accountid = ? and transactionlineitem.itemId = ?", accountId, itemId);
	}

	// ------------------------------------------------------------------------------------------
	// USERS, ACCESS, EMPLOYEE HOURS, PAYROLL, COMMISSIONS AND EMPLOYEE POINTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Users of the store, active ones only when asked, by id.
	 */
	public LinkedHashMap<Integer, HBUser> usersGetAll(boolean activeOnly) {
		return queryMapById("select * from user" + (activeOnly ? " where active = 1" : "") + " order by lastName, firstName", rs -> HBUser.createFromResultSet(rs));
	}

	/**
	 * Users of an access level (all levels when null), active ones only when asked.
	 */
	public LinkedHashMap<Integer, HBUser> usersGetAll(AccessLevel accessLevel, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(accessLevel == null ? null : accessLevel.getId(), "accessLevel = ?");
		f.addIf(activeOnly, "active = 1");
		return queryMapById("select * from user" + f.where() + " order by lastName, firstName", rs -> HBUser.createFromResultSet(rs), f.values());
	}

	/**
	 * Access levels by id (the value a user's access level holds), in level order.
	 */
	public LinkedHashMap<Integer, AccessLevel> accessLevelsGetAll() {
		return queryMapById("select * from accesslevels order by accessLevel", rs -> new AccessLevel(rs.getInt("id"),
				rs.getInt("accessLevel"), rs.getString("accessName"), rs.getInt("maxDiscount"), rs.getString("notes")));
	}

	public String accessFunctionGetName(Integer functionId) {
		return queryString("select name from accessfunctions where id = ?", functionId);
	}

	/**
	 * Group name (key) and function name (value) of the access function.
	 */
	public KeyValuePair accessLevelFunctionGetNameForId(int functionId) {
		return queryOne("select accessfunctiongroups.groupName, accessfunctions.name from accessfunctions left join accessfunctiongroups"
				+ " on accessfunctiongroups.id = accessfunctions.accessFunctionGroupId where accessfunctions.id = ?",
				rs -> new KeyValuePair(rs.getString("groupName"), rs.getString("name")), functionId);
	}

	public LinkedHashMap<Integer, AccessFunction> accessFunctionsGetByGroupId(Integer groupId) {
		return accessFunctionsGet(groupId);
	}

	public LinkedHashMap<Integer, AccessFunction> accessFunctionsGetByFilter(String filter) {
		return accessFunctionsGet(filter);
	}

	/**
	 * Ids of the access functions of a group.
	 */
	public HashSet<Integer> loadAccessFunctionIdsForGroupId(int groupId) {
		return queryIntegerSet("select id from accessfunctions where accessFunctionGroupId = ?", groupId);
	}

	/**
	 * Ids of the functions an access level has by default.
	 */
	public HashSet<Integer> accessLevelFunctionsGetForAccessId(Integer accessLevelId) {
		return queryIntegerSet("select functionId from accesslevelfunctions where accessLevelId = ?", accessLevelId);
	}

	/**
	 * The access levels having the function by default.
	 */
	public HashSet<Integer> accessLevelFunctionsGetForFunctionId(int functionId) {
		return queryIntegerSet("select accessLevelId from accesslevelfunctions where functionId = ?", functionId);
	}

	public void accessLevelFunctionsInsert(int accessLevelId, int functionId) {
		if (!queryExists("select functionId from accesslevelfunctions where accessLevelId = ? and functionId = ?", accessLevelId, functionId)) {
			update("insert into accesslevelfunctions (accessLevelId, functionId) values (?, ?)", accessLevelId, functionId);
		}
	}

	public void accessLevelFunctionsDelete(int accessLevelId, int functionId) {
		update("delete from accesslevelfunctions where accessLevelId = ? and functionId = ?", accessLevelId, functionId);
	}

	public void accessLevelFunctionsDeleteAll(Integer accessLevelId) {
		update("delete from accesslevelfunctions where accessLevelId = ?", accessLevelId);
	}

	private AccessRequest accessRequestCreateFromResultSet(ResultSet rs) throws SQLException {
		return new AccessRequest(rs.getInt("id"), rs.getString("accessKey"), rs.getInt("functionId"), rs.getInt("accessLevelToReceiveAccess"),
				rs.getInt("userIdThatRequested"), rs.getString("reason"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateRequested"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateProcessed"), Utils.resultSetGetInteger(rs, "userIdThatProcessed"),
				Utils.resultSetGetBoolean(rs, "result"), rs.getString("resultReason"));
	}

	public AccessRequest accessRequestGet(String accessKey) {
		return queryOne("select * from accessfunctionrequest where accessKey = ?", rs -> accessRequestCreateFromResultSet(rs), accessKey);
	}

	/**
	 * The open request of the user for the function at the access level, if any.
	 */
	public AccessRequest accessRequestGet(Integer userId, int accessLevel, int functionId) {
		return queryOne("select * from accessfunctionrequest where userIdThatRequested = ? and accessLevelToReceiveAccess = ? and functionId = ?"
				+ " and dateProcessed is null order by id desc limit 1", rs -> accessRequestCreateFromResultSet(rs), userId, accessLevel, functionId);
	}

	/**
	 * Requests matching the text (in reason or key), of the user when given, with the unprocessed,
	 * rejected and accepted ones as asked.
	 */
	public ArrayList<AccessRequest> accessRequestGet(String filter, Integer userId, boolean unprocessed, boolean rejected, boolean accepted) {
		Filter f = new Filter();
		if (filter != null) {
			f.add("concat_ws(' ', accessKey, reason, resultReason) like concat('%', ?, '%')", filter);
		}
		f.addIfNotNull(userId, "userIdThatRequested = ?");
		LinkedList<String> states = new LinkedList<String>();
		if (unprocessed) {
			states.add("dateProcessed is null");
		}
		if (rejected) {
			states.add("(dateProcessed is not null and result = 0)");
		}
		if (accepted) {
			states.add("(dateProcessed is not null and result = 1)");
		}
		f.add(states.isEmpty() ? "1 = 0" : "(" + String.join(" or ", states) + ")");
		return new ArrayList<AccessRequest>(queryList("select * from accessfunctionrequest" + f.where() + " order by dateRequested desc",
				rs -> accessRequestCreateFromResultSet(rs), f.values()));
	}

	/**
	 * The latest override issued with the PIN, used or not (the login screens refuse and log a
	 * second use).
	 */
	public AdminPasswordOverride adminPasswordOverrideGetFromPassword(String password) {
		return queryOne("select * from adminpasswordrequests where password = ? order by id desc limit 1",
				rs -> new AdminPasswordOverride(rs.getInt("id"), Utils.resultSetGetInteger(rs, "password"), rs.getString("requestedReason"),
						Utils.resultSetGetInteger(rs, "requestedUserId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "requestedDate"),
						Utils.resultSetGetInteger(rs, "requestedFunctionId"), rs.getString("usedReason"), Utils.resultSetGetInteger(rs, "usedUserId"),
						Utils.resultSetGetDateTimeFromTimestamp(rs, "usedDate"), Utils.resultSetGetInteger(rs, "usedFunctionId"), Utils.resultSetGetBoolean(rs, "validUse"),
						rs.getString("notes")), password);
	}

	/**
	 * PINs of the overrides not used yet.
	 */
	public HashSet<Integer> getAllPasswords() {
		return queryIntegerSet("select password from adminpasswordrequests where usedDate is null");
	}

	private EmployeeHours employeeHoursCreateFromResultSet(ResultSet rs) throws SQLException {
		return new EmployeeHours(rs.getInt("id"), Utils.resultSetGetInteger(rs, "employeeId"), Utils.resultSetGetDateTimeFromDate(rs, "date"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "clockIn"), Utils.resultSetGetDateTimeFromTimestamp(rs, "clockOut"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "clockInTimestamp"), Utils.resultSetGetDateTimeFromTimestamp(rs, "ClockOutTimestamp"),
				rs.getString("notesClockIn"), rs.getString("notesClockOut"), rs.getBoolean("deleted"), Utils.resultSetGetDouble(rs, "hours"),
				Utils.resultSetGetDouble(rs, "rate"), rs.getString("paidType"), Utils.resultSetGetDateTimeFromDate(rs, "paidDate"),
				Utils.resultSetGetDouble(rs, "paidAmount"), Utils.resultSetGetDouble(rs, "creditCardTips"), Utils.resultSetGetDouble(rs, "cashTips"),
				Utils.resultSetGetInteger(rs, "checkEntryId"), Utils.resultSetGetInteger(rs, "creditCardTipsPaidOnCheckId"), Utils.resultSetGetDouble(rs, "commission"));
	}

	private static final String Q_PAYROLL = "select * from " + QueryConstants.TABLE_PAYROLL;

	public EmployeeHours getEmployeeHoursById(Integer id) {
		return queryOne(Q_PAYROLL + " where id = ?", rs -> employeeHoursCreateFromResultSet(rs), id);
	}

	/**
	 * How many employees are clocked in (not yet clocked out).
	 */
	public int checkIfEmployeesAreClockedIn() {
		return queryIntegerZeroIfNull("select count(distinct employeeId) from " + QueryConstants.TABLE_PAYROLL + " where clockOut is null and deleted = 0 and clockIn is not null");
	}

	public boolean isEmployeeClockedIn(Integer userId) {
		return queryExists(Q_PAYROLL + " where employeeId = ? and clockOut is null and deleted = 0 and clockIn is not null", userId);
	}

	public LinkedList<EmployeeHours> getEmployeesClockedIn() {
		return queryList(Q_PAYROLL + " where clockOut is null and deleted = 0 and clockIn is not null order by clockIn", rs -> employeeHoursCreateFromResultSet(rs));
	}

	/**
	 * Shifts started today, only those already ended when asked.
	 */
	public LinkedList<EmployeeHours> getEmployeesClockedInToday(boolean onlyClockedOut) {
		return queryList(Q_PAYROLL + " where clockIn >= ? and deleted = 0" + (onlyClockedOut ? " and clockOut is not null" : "") + " order by clockIn",
				rs -> employeeHoursCreateFromResultSet(rs), new DateTime().withTimeAtStartOfDay());
	}

	/**
	 * Shifts of the business days in the period, of one user when given.
	 */
	public LinkedList<EmployeeHours> getEmployeeHoursForDate(DateTime start, DateTime end, Integer userId) {
		Filter f = new Filter();
		f.add("date >= ?", asDate(start));
		f.add("date <= ?", asDate(end));
		f.add("deleted = 0");
		f.addIfNotNull(userId, "employeeId = ?");
		return queryList(Q_PAYROLL + f.where() + " order by clockIn", rs -> employeeHoursCreateFromResultSet(rs), f.values());
	}

	/**
	 * Shifts running at the moment, of one user when given.
	 */
	public LinkedList<EmployeeHours> getEmployeeHoursForDateTime(DateTime dateTime, Integer userId) {
		Filter f = new Filter();
		f.add("clockIn <= ?", dateTime);
		f.add("(clockOut is null or clockOut >= ?)", dateTime);
		f.add("deleted = 0");
		f.addIfNotNull(userId, "employeeId = ?");
		return queryList(Q_PAYROLL + f.where() + " order by clockIn", rs -> employeeHoursCreateFromResultSet(rs), f.values());
	}

	/**
	 * Finished shifts of the users paid by the rate type (HOURLY, SALARY) not assigned a pay type
	 * yet, by id.
	 */
	public LinkedHashMap<Integer, EmployeeHours> getEmployeeHoursForAssigningPaymentTypes(String rateType) {
		return queryMapById("select payroll.* from payroll join user on payroll.employeeId = user.id where user.rateType = ? and payroll.paidType is null"
				+ " and payroll.clockOut is not null and payroll.deleted = 0 order by payroll.clockIn", rs -> employeeHoursCreateFromResultSet(rs), rateType);
	}

	/**
	 * Hours worked (key) and amount paid (value) by the user in the period.
	 */
	public KeyValuePair getEmployeeHoursTotal(DateTime start, DateTime end, Integer userId) {
		KeyValuePair kvp = queryOne("select coalesce(sum(hours), 0) as h, coalesce(sum(paidAmount), 0) as p from payroll where employeeId = ? and date >= ?"
				+ " and date <= ? and deleted = 0", rs -> new KeyValuePair(rs.getDouble("h"), rs.getDouble("p")), userId, asDate(start), asDate(end));
		return kvp == null ? new KeyValuePair(0.0, 0.0) : kvp;
	}

	/**
	 * Marks the shift as deleted.
	 */
	public void payrollDelete(Integer id) {
		update("update payroll set deleted = 1 where id = ?", id);
	}

	public LinkedList<PayrollPeriod> getPayrollPeriods(DateTime start, DateTime end) {
		return queryList("select * from payrollperiod where startDate <= ? and endDate >= ? order by startDate desc", rs -> new PayrollPeriod(rs.getInt("id"),
				Utils.resultSetGetDateTimeFromDate(rs, "startDate"), Utils.resultSetGetDateTimeFromDate(rs, "endDate"), Utils.resultSetGetInteger(rs, "userId"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "processedDate"), rs.getString("extraNotes")), asDate(end), asDate(start));
	}

	private PayrollCheck payrollCheckCreateFromResultSet(ResultSet rs) throws SQLException {
		return new PayrollCheck(rs.getInt("id"), Utils.resultSetGetInteger(rs, "employeeId"), Utils.resultSetGetDateTimeFromDate(rs, "date"),
				Utils.resultSetGetInteger(rs, "payrollPeriodId"));
	}

	public LinkedList<PayrollCheck> getPayrollChecks(Integer payrollPeriodId) {
		return queryList("select * from payrollcheck where payrollPeriodId = ? order by date", rs -> payrollCheckCreateFromResultSet(rs), payrollPeriodId);
	}

	/**
	 * Checks dated in the period, of the user and payroll period when given.
	 */
	public LinkedList<PayrollCheck> getPayrollChecks(Date start, Date end, Integer userId, Integer payrollPeriodId) {
		Filter f = new Filter();
		f.add("date >= ?", start);
		f.add("date <= ?", end);
		f.addIfNotNull(userId, "employeeId = ?");
		f.addIfNotNull(payrollPeriodId, "payrollPeriodId = ?");
		return queryList("select * from payrollcheck" + f.where() + " order by date desc", rs -> payrollCheckCreateFromResultSet(rs), f.values());
	}

	/**
	 * The entries of the payroll check by hourly rate.
	 */
	public LinkedHashMap<Double, PayrollCheckEntry> getPayrollCheckEntries(PayrollCheck check) {
		LinkedHashMap<Double, PayrollCheckEntry> map = new LinkedHashMap<Double, PayrollCheckEntry>();
		for (PayrollCheckEntry e : queryList("select * from payrollcheckentry where payrollCheckId = ? order by id", rs -> new PayrollCheckEntry(rs.getInt("id"),
				rs.getInt("payrollCheckId"), Utils.resultSetGetDouble(rs, "rate"), Utils.resultSetGetDouble(rs, "hours"), Utils.resultSetGetDouble(rs, "cashTips"),
				Utils.resultSetGetDouble(rs, "creditTips"), Utils.resultSetGetDouble(rs, "bonus"), Utils.resultSetGetDouble(rs, "commission"),
				SmokeUtils.isEmployeeHourly(check.getUserId())), check.getId())) {
			map.put(e.getRate(), e);
		}
		return map;
	}

	public ArrayList<Commission> getCommissions(boolean activeOnly) {
		return new ArrayList<Commission>(queryList("select * from commission" + (activeOnly ? " where active = 1" : "") + " order by id",
				rs -> Commission.createFromResultSet(rs)));
	}

	public ArrayList<CommissionEntry> commissionEntriesGet(Integer commissionResultId) {
		return new ArrayList<CommissionEntry>(queryList("select * from commissionentry where commissionResultId = ? order by id",
				rs -> CommissionEntry.createFromResultSet(rs), commissionResultId));
	}

	/**
	 * Commission entries of the user for the business day, with their transaction and line item.
	 */
	public LinkedList<CommissionEntryToTransaction> commissionEntriesGetForDayForUser(Integer userId, DateTime day) {
		return queryList("select commissionentry.*, commissionresult.transactionId, commissionresult.transactionLineItemId from commissionentry"
				+ " join commissionresult on commissionentry.commissionResultId = commissionresult.id join transaction on commissionresult.transactionId = transaction.id"
				+ " where commissionentry.employeeId = ? and transaction.date = ? order by commissionresult.dateTime",
				rs -> new CommissionEntryToTransaction(CommissionEntry.createFromResultSet(rs), Utils.resultSetGetInteger(rs, "transactionId"),
						Utils.resultSetGetInteger(rs, "transactionLineItemId")), userId, asDate(day));
	}

	/**
	 * Commission earned by the user on sales made during the shift.
	 */
	public double commissionGetForShift(Integer userId, DateTime start, DateTime end) {
		return queryDoubleZeroIfNull("select sum(commissionentry.commission) from commissionentry join commissionresult"
				+ " on commissionentry.commissionResultId = commissionresult.id where commissionentry.employeeId = ? and commissionresult.dateTime >= ?"
				+ " and commissionresult.dateTime <= ?", userId, start, end == null ? new DateTime() : end);
	}

	public Double commissionGetForTransaction(Integer transactionId) {
		return queryDouble("select sum(commission) from commissionresult where transactionId = ?", transactionId);
	}

	public CommissionResult commissionResultGetForTransactionLineItem(Integer lineItemId) {
		return queryOne("select * from commissionresult where transactionLineItemId = ? order by id desc limit 1", rs -> CommissionResult.createFromResultSet(rs),
				lineItemId);
	}

	/**
	 * Points the employee still has to spend.
	 */
	public int getAvailablePointsForUser(int employeeId) {
		return queryIntegerZeroIfNull("select sum(points) from employeepoints where employeeId = ? and transactionLineItemId is null", employeeId);
	}

	/**
	 * Records points earned on a shift (one row per point); a non-null line item marks the row as
	 * already spent there.
	 */
	public void insertPointsForShift(int employeeId, int payrollId, int points, Integer transactionLineItemId, String notes) {
		update("insert into employeepoints (employeeId, payrollId, points, transactionLineItemId, notes, dateTime) values (?, ?, ?, ?, ?, ?)", employeeId,
				payrollId, points, transactionLineItemId, notes, new DateTime());
	}

	/**
	 * Spends the points used on the line item from the employee's oldest unspent points.
	 */
	public void applyEmployeePoints(Integer employeeId, int transactionLineItemId) {
		int pointsUsed = queryIntegerZeroIfNull("select pointsUsed from transactionlineitem where id = ?", transactionLineItemId);
		if (pointsUsed > 0) {
			update("update employeepoints set transactionLineItemId = ? where employeeId = ? and transactionLineItemId is null and points > 0 order by id limit "
					+ pointsUsed, transactionLineItemId, employeeId);
		}
	}

	public LinkedList<EmployeeDiscount> getEmployeeDiscounts() {
		return queryList("select * from employeeDiscounts order by id", rs -> EmployeeDiscount.createFromResultSet(rs));
	}

	/**
	 * The employee's list of items to try: all, those not tried yet or those not reviewed yet,
	 * not tried yet or tried in the period (the date is when it was smoked) and of the company's
	 * brands when given, ordered as asked.
	 */
	public LinkedList<EmployeeSmokeList> getEmployeeSmokeList(Integer employeeId, boolean all, boolean notTried, boolean notReviewed, DateTime start,
			DateTime end, Company company, String orderBy, String direction) {
		Filter f = new Filter();
		f.add("employeesmokelist.employeeId = ?", employeeId);
		f.addIf(notTried, "employeesmokelist.transactionid is null");
		f.addIf(notReviewed, "employeesmokelist.transactionid is not null and (employeesmokelist.review is null or employeesmokelist.review = '')");
		f.addIfNotNull(start, "(employeesmokelist.datetime is null or employeesmokelist.datetime >= ?)");
		f.addIfNotNull(end, "(employeesmokelist.datetime is null or employeesmokelist.datetime <= ?)");
		if (company != null) {
			f.add("cigar.brandId in (select brandId from companybrand where companyId = ?)", company.getId());
		}
		String order = ("dateTime".equalsIgnoreCase(orderBy) ? "employeesmokelist.datetime" : "employeesmokelist.priority")
				+ ("desc".equalsIgnoreCase(direction) ? " desc" : "");
		return queryList("select employeesmokelist.*, brand.name as brandName, cigar.name as itemName from employeesmokelist left join cigar on employeesmokelist.itemId = cigar.id"
				+ " left join brand on cigar.brandId = brand.id" + f.where() + " order by "
				+ order, rs -> EmployeeSmokeList.createFromResultSet(rs), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// WHOLESALE ACCOUNTS, INVOICES AND PAYMENTS
	// ------------------------------------------------------------------------------------------

	public WholesaleAccount getWholesaleAccount(Integer wholesaleAccountId) {
		return queryOne("select * from wholesaleaccount where id = ?", rs -> WholesaleAccount.createFromResultSet(this, rs), wholesaleAccountId);
	}

	public LinkedHashMap<Integer, WholesaleAccount> getWholesaleAccounts(boolean activeOnly) {
		return getWholesaleAccounts(activeOnly, null, null, null, null);
	}

	/**
	 * Wholesale accounts, active ones only when asked, matching the search, of the sales rep, only
	 * parent accounts (or only the others) when parentOnly is given, under the parent when given.
	 */
	public LinkedHashMap<Integer, WholesaleAccount> getWholesaleAccounts(boolean activeOnly, String search, Integer repUserId, Boolean parentOnly,
			Integer parentId) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		if (search != null && search.length() > 0) {
			f.add("concat_ws(' ', name, officeContactFirstName, officeContactLastName, email, city) like concat('%', ?, '%')", search);
		}
		f.addIfNotNull(repUserId, "wholesaleRep = ?");
		if (parentOnly != null) {
			f.add(parentOnly ? "accountType = ?" : "(accountType is null or accountType != ?)", WholesaleAccount.ACCOUNT_TYPE_PARENT);
		}
		f.addIfNotNull(parentId, "parentId = ?");
		return queryMapById("select * from wholesaleaccount" + f.where() + " order by name", rs -> WholesaleAccount.createFromResultSet(this, rs), f.values());
	}

	public LinkedList<WholesaleAccount> getWholesaleAccounts(boolean activeOnly, String search, Integer repUserId, boolean parentOnly) {
		return new LinkedList<WholesaleAccount>(getWholesaleAccounts(activeOnly, search, repUserId, Boolean.valueOf(parentOnly), null).values());
	}

	public LinkedHashMap<Integer, WholesaleAccount> getWholesaleAccountsForParentId(Integer parentId) {
		return getWholesaleAccounts(false, null, null, null, parentId);
	}

	public double wholesaleAccountGetTotalInitialBalances() {
		return queryDoubleZeroIfNull("select sum(initialBalance) from wholesaleaccount");
	}

	private WholesaleInvoice wholesaleInvoiceCreateFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		double total = rs.getDouble("total");
		double paid = queryDoubleZeroIfNull("select sum(amount) from wholesalepaymentinvoice where invoiceId = ?", id);
		Integer wholesaleAccountId = Utils.resultSetGetInteger(rs, "wholesaleAccountId");
		return new WholesaleInvoice(id, Utils.resultSetGetInteger(rs, "empId"), wholesaleAccountId,
				wholesaleAccountId == null ? null : getWholesaleAccount(wholesaleAccountId), Utils.resultSetGetDateTimeFromTimestamp(rs, "date"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "orderedDate"), Utils.resultSetGetDateTimeFromTimestamp(rs, "invoicedDate"), rs.getString("notes"), total,
				rs.getString("status"), paid >= total && total > 0);
	}

	public WholesaleInvoice getInvoice(Integer invoiceId) {
		return queryOne("select * from invoice where id = ?", rs -> wholesaleInvoiceCreateFromResultSet(rs), invoiceId);
	}

	/**
	 * Invoices of the account (all accounts when null) with the statuses when given, invoiced in the
	 * period when given; those without an invoice date are kept when asked.
	 */
	public LinkedHashMap<Integer, WholesaleInvoice> getInvoices(Integer wholesaleAccountId, Collection<String> statuses, DateTime start, DateTime end,
			boolean includeThoseWithoutAnInvoiceDate) {
		Filter f = new Filter();
		f.addIfNotNull(wholesaleAccountId, "wholesaleAccountId = ?");
		f.addIf(statuses != null && !statuses.isEmpty(), "status in (" + (statuses == null ? "" : placeholders(statuses)) + ")", statuses);
		if (start != null || end != null) {
			String dates = "";
			LinkedList<Object> values = new LinkedList<Object>();
			if (start != null) {
				dates += "invoicedDate >= ?";
				values.add(start);
			}
			if (end != null) {
				dates += (dates.length() > 0 ? " and " : "") + "invoicedDate <= ?";
				values.add(end);
			}
			f.add("((" + dates + ")" + (includeThoseWithoutAnInvoiceDate ? " or invoicedDate is null" : "") + ")", values);
		}
		return queryMapById("select * from invoice" + f.where() + " order by invoicedDate, id", rs -> wholesaleInvoiceCreateFromResultSet(rs), f.values());
	}

	/**
	 * Total of the account's invoices with the statuses invoiced in the period.
	 */
	public double getInvoiceTotal(Integer wholesaleAccountId, ArrayList<String> statuses, DateTime start, DateTime end) {
		Filter f = new Filter();
		f.addIfNotNull(wholesaleAccountId, "wholesaleAccountId = ?");
		f.addIf(statuses != null && !statuses.isEmpty(), "status in (" + (statuses == null ? "" : placeholders(statuses)) + ")", statuses);
		f.addIfNotNull(start, "invoicedDate >= ?");
		f.addIfNotNull(end, "invoicedDate <= ?");
		return queryDoubleZeroIfNull("select sum(total) from invoice" + f.where(), f.values());
	}

	/**
	 * The account's invoices (with the status and ids when given) with their totals, by id; the
	 * payments are added by getInvoicePaymentLinks.
	 */
	public LinkedHashMap<Integer, WholesaleInvoiceWithPayments> getWholesaleInvoiceWithPayments(WholesaleAccount account, String status, HashSet<Integer> invoiceIds) {
		Filter f = new Filter();
		f.add("wholesaleAccountId = ?", account.getId());
		f.addIfNotNull(status, "status = ?");
		f.addIf(invoiceIds != null && !invoiceIds.isEmpty(), "id in (" + (invoiceIds == null ? "" : placeholders(invoiceIds)) + ")", invoiceIds);
		return queryMapById("select * from invoice" + f.where() + " order by invoicedDate, id", rs -> new WholesaleInvoiceWithPayments(rs.getInt("id"),
				rs.getDouble("total"), rs.getString("status")), f.values());
	}

	/**
	 * Adds to the invoices (by id, -1 being the initial balance) the payments of the account linked
	 * to them.
	 */
	public LinkedHashMap<Integer, WholesaleInvoiceWithPayments> getInvoicePaymentLinks(Integer wholesaleAccountId,
			LinkedHashMap<Integer, WholesaleInvoiceWithPayments> invoices) {
		for (Object[] row : queryList("select wholesalepaymentinvoice.invoiceId, wholesalepaymentinvoice.wholesalePaymentId, wholesalepaymentinvoice.amount"
				+ " from wholesalepaymentinvoice join wholesalepayment on wholesalepaymentinvoice.wholesalePaymentId = wholesalepayment.id"
				+ " where wholesalepayment.wholesaleaccountid = ?", rs -> new Object[] { rs.getInt("invoiceId"), rs.getInt("wholesalePaymentId"), rs.getDouble("amount") },
				wholesaleAccountId)) {
			WholesaleInvoiceWithPayments wiwp = invoices.get((Integer) row[0]);
			if (wiwp != null) {
				wiwp.addPayment((Integer) row[1], (Double) row[2]);
			}
		}
		return invoices;
	}

	/**
	 * Links between payments and invoices (the link with the id, of a payment and/or invoice when
	 * given), in id order.
	 */
	public LinkedList<WholesalePaymentInvoice> getInvoicePaymentLinks(Integer id, Integer wholesalePaymentId, Integer invoiceId) {
		Filter f = new Filter();
		f.addIfNotNull(id, "id = ?");
		f.addIfNotNull(wholesalePaymentId, "wholesalePaymentId = ?");
		f.addIfNotNull(invoiceId, "invoiceId = ?");
		return queryList("select * from wholesalepaymentinvoice" + f.where() + " order by id", rs -> WholesalePaymentInvoice.createFromResultSet(rs), f.values());
	}

	public void wholesaleInvoiceSetPaid(Integer invoiceId) {
		update("update invoice set status = ? where id = ?", PurchaseOrder.STATUS_INVOICE_PAID, invoiceId);
	}

	public void wholesaleInvoiceSetPartiallyPaid(Integer invoiceId) {
		update("update invoice set status = ? where id = ?", PurchaseOrder.STATUS_INVOICE_PARTIAL_PAYMENT, invoiceId);
	}

	public WholesalePayment wholesaleAccountGetPaymentById(Integer paymentId) {
		return queryOne("select * from wholesalepayment where id = ?", rs -> WholesalePayment.createFromResultSet(rs), paymentId);
	}

	/**
	 * Payments of the account (all accounts when null) in the period, of the payment type and card
	 * account when given; onlyCards keeps the card payments.
	 */
	public LinkedList<WholesalePayment> wholesaleAccountGetPayments(WholesaleAccount account, DateTime start, DateTime end, Integer paymentType,
			Integer creditCardAccountId, boolean onlyCards) {
		Filter f = new Filter();
		f.addIfNotNull(account == null ? null : account.getId(), "wholesaleaccountid = ?");
		f.addIfNotNull(start, "date >= ?");
		f.addIfNotNull(end, "date <= ?");
		f.addIfNotNull(paymentType, "paymenttype = ?");
		f.addIfNotNull(creditCardAccountId, "creditCardAccountId = ?");
		f.addIf(onlyCards, "creditCardAccountId is not null");
		return queryList("select * from wholesalepayment" + f.where() + " order by date", rs -> WholesalePayment.createFromResultSet(rs), f.values());
	}

	/**
	 * Total paid by the account (all accounts when null) in the period, of the payment type when
	 * given.
	 */
	public double wholesaleAccountGetPaymentsTotal(Integer wholesaleAccountId, DateTime start, DateTime end, Integer paymentType) {
		Filter f = new Filter();
		f.addIfNotNull(wholesaleAccountId, "wholesaleaccountid = ?");
		f.addIfNotNull(start, "date >= ?");
		f.addIfNotNull(end, "date <= ?");
		f.addIfNotNull(paymentType, "paymenttype = ?");
		return queryDoubleZeroIfNull("select sum(amount) from wholesalepayment" + f.where(), f.values());
	}

	/**
	 * Purchase orders received from the account's company in the period, as payments traded
	 * against the account.
	 */
	public LinkedList<WholesalePayment> wholesaleAccountTradesGetPOs(WholesaleAccount account, DateTime start, DateTime end) {
		LinkedList<WholesalePayment> trades = new LinkedList<WholesalePayment>();
		if (account.getCompanyIdUsedForPurchaseOrders() == null) {
			return trades;
		}
		ArrayList<String> statuses = new ArrayList<String>();
		statuses.add(PurchaseOrder.STATUS_ORDER_RECEIVED);
		statuses.add(PurchaseOrder.STATUS_ORDER_VERIFIED);
		for (OrderSuperClass o : getPurchaseOrdersAndReturns(account.getCompanyIdUsedForPurchaseOrders(), statuses, start, end, "dateOrderReceived", "dateReturned",
				false)) {
			if (o instanceof PurchaseOrder) {
				trades.add(new WholesalePayment(o, account));
			}
		}
		return trades;
	}

	public double wholesaleAccountTradesGetTotal(Integer companyId, DateTime start, DateTime end) {
		if (companyId == null) {
			return 0.0;
		}
		return purchaseOrderDetailsTotal(start, end, companyId, null);
	}

	/**
	 * What the accounts (all when none are given) bought of the items (all when none are given)
	 * on their invoices of the period, by "account_item".
	 */
	public LinkedHashMap<String, WholesaleAccountItemSales> wholesaleAccountItemSalesGet(LinkedList<Integer> itemIds, LinkedList<Integer> accountIds, DateTime start,
			DateTime end) {
		LinkedHashMap<String, WholesaleAccountItemSales> map = new LinkedHashMap<String, WholesaleAccountItemSales>();
		Filter f = new Filter();
		f.addIf(itemIds != null && !itemIds.isEmpty(), "d.itemId in (" + (itemIds == null ? "" : placeholders(itemIds)) + ")", itemIds);
		f.addIf(accountIds != null && !accountIds.isEmpty(), "o.wholesaleAccountId in (" + (accountIds == null ? "" : placeholders(accountIds)) + ")", accountIds);
		f.addIfNotNull(start, "o.invoicedDate >= ?");
		f.addIfNotNull(end, "o.invoicedDate <= ?");
		for (Object[] row : queryList(orderDetailsSelect(2) + " join invoice o on d.parentId = o.id" + f.where() + " order by o.wholesaleAccountId, d.itemId",
				rs -> new Object[] { rs.getInt("o.wholesaleAccountId"), orderDetailsCreateFromResultSet(2, rs) }, f.values())) {
			OrderDetails od = (OrderDetails) row[1];
			map.computeIfAbsent(row[0] + "_" + od.getItemId(), k -> new WholesaleAccountItemSales((Integer) row[0], od.getItemId())).add(od);
		}
		return map;
	}

	/**
	 * Pricing rules of the account (all accounts when null and allAccounts is set), of one
	 * indicator type when given.
	 */
	public LinkedHashMap<Integer, WholesaleAccountPricing> wholesaleAccountPricingGetAll(Integer wholesaleAccountId, boolean allAccounts, Integer indicatorType) {
		Filter f = new Filter();
		if (!allAccounts || wholesaleAccountId != null) {
			f.add("wholesaleAccountId = ?", wholesaleAccountId);
		}
		f.addIfNotNull(indicatorType, "indicatorType = ?");
		return queryMapById("select * from wholesaleaccountpricing" + f.where() + " order by wholesaleAccountId, indicatorType, id",
				rs -> WholesaleAccountPricing.createFromResultSet(rs), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// CREDIT CARD ACCOUNTS, DEVICES, CUSTOMERS, BATCHES AND STATEMENTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Card processor accounts, of a type when given, active ones only when asked, by id.
	 */
	public LinkedHashMap<Integer, CreditCardAccount> creditCardAccountGetAll(Integer id, Integer type, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(id, "id = ?");
		f.addIfNotNull(type, "type = ?");
		f.addIf(activeOnly, "active = 1");
		return queryMapById("select * from creditcardaccount" + f.where() + " order by id", rs -> CreditCardAccount.createFromResultSet(rs), f.values());
	}

	/**
	 * Cards on file of a customer (type 0 account, 1 wholesale account), of the key and processor
	 * account when given.
	 */
	public ArrayList<CreditCardAccountCustomer> creditCardAccountCustomerGet(Integer customerType, Integer customerId, String customerKey, Integer creditCardAccountId) {
		Filter f = new Filter();
		f.addIfNotNull(customerType, "customerType = ?");
		f.addIfNotNull(customerId, "hellasbaeid = ?");
		f.addIfNotNull(customerKey, "creditCardCustomerKey = ?");
		f.addIfNotNull(creditCardAccountId, "creditcardaccountid = ?");
		return new ArrayList<CreditCardAccountCustomer>(queryList("select * from creditcardaccountcustomer" + f.where() + " order by id",
				rs -> CreditCardAccountCustomer.createFromResultSet(rs), f.values()));
	}

	public CreditCardAccountCustomer creditCardAccountCustomerGetSpecifically(Integer customerType, Integer customerId, String customerKey,
			Integer creditCardAccountId) {
		ArrayList<CreditCardAccountCustomer> list = creditCardAccountCustomerGet(customerType, customerId, customerKey, creditCardAccountId);
		return list.isEmpty() ? null : list.get(0);
	}

	public CreditCardAccountCustomer creditCardAccountCustomerGetByCreditCardCustomerKey(String customerKey) {
		return creditCardAccountCustomerGetSpecifically(null, null, customerKey, null);
	}

	private static final String Q_CREDIT_CARD_DEVICE = "select * from creditcarddevice";

	/**
	 * Devices of the processor account, active ones only when asked, limited to the ids when given.
	 */
	public LinkedList<CreditCardDevice> creditCardDevicesGet(Integer creditCardAccountId, boolean activeOnly, Collection<Integer> deviceIds) {
		Filter f = new Filter();
		f.addIfNotNull(creditCardAccountId, "creditCardAccountId = ?");
		f.addIf(activeOnly, "active = 1");
		if (deviceIds != null) {
			f.add(deviceIds.isEmpty() ? "1 = 0" : "id in (" + placeholders(deviceIds) + ")", deviceIds);
		}
		return queryList(Q_CREDIT_CARD_DEVICE + f.where() + " order by name", rs -> CreditCardDevice.createFromResultSet(rs), f.values());
	}

	public CreditCardDevice creditCardDeviceGetById(Integer creditCardAccountId, Integer deviceId) {
		return queryOne(Q_CREDIT_CARD_DEVICE + " where creditCardAccountId = ? and id = ?", rs -> CreditCardDevice.createFromResultSet(rs), creditCardAccountId,
				deviceId);
	}

	/**
	 * The first active device set as the station's default; none while no station is set up.
	 */
	public CreditCardDevice creditCardDevicesGetDefaultForStation(Station station) {
		LinkedHashSet<Integer> ids = station == null ? null : station.getCreditCardDeviceIds();
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		for (Integer id : ids) {
			CreditCardDevice ccd = queryOne(Q_CREDIT_CARD_DEVICE + " where id = ? and active = 1", rs -> CreditCardDevice.createFromResultSet(rs), id);
			if (ccd != null) {
				return ccd;
			}
		}
		return null;
	}

	public LinkedList<CreditCardStatement> creditCardStatementsGet(Integer creditCardAccountId, DateTime start, DateTime end) {
		Filter f = new Filter();
		f.addIfNotNull(creditCardAccountId, "creditCardAccountId = ?");
		f.addIfNotNull(start, "dateStatement >= ?");
		f.addIfNotNull(end, "dateStatement <= ?");
		return queryList("select * from creditcardstatement" + f.where() + " order by dateStatement desc", rs -> CreditCardStatement.createFromResultSet(rs),
				f.values());
	}

	public CCPBatchStatus creditCardBatchGetById(Integer batchId) {
		return queryOne("select * from creditcardbatch where id = ?", rs -> CCPBatchStatus.createFromResultSet(rs), batchId);
	}

	/**
	 * Batches closed in the period, of the total when given, by id.
	 */
	public LinkedHashMap<Integer, CCPBatchStatus> creditCardBatchGet(DateTime start, DateTime end, Double totalAmount) {
		Filter f = new Filter();
		f.add("dateClosed >= ?", start);
		f.add("dateClosed <= ?", end);
		f.addIfNotNull(totalAmount, "totalAmount = ?");
		return queryMapById("select * from creditcardbatch" + f.where() + " order by dateClosed", rs -> CCPBatchStatus.createFromResultSet(rs), f.values());
	}

	/**
	 * Batches closed in the period that no batch verification points to.
	 */
	public LinkedHashMap<Integer, CCPBatchStatus> creditCardBatchGetUnlinked(DateTime start, DateTime end) {
		return queryMapById("select * from creditcardbatch where dateClosed >= ? and dateClosed <= ? and id not in (select batchId from creditcardbatchverification"
				+ " where batchId is not null) order by dateClosed", rs -> CCPBatchStatus.createFromResultSet(rs), start, end);
	}

	/**
	 * Opening date of the first batch.
	 */
	public DateTime creditCardBatchGetFirst() {
		return queryDateTime("select min(dateOpen) from creditcardbatch");
	}

	public CreditCardBatchVerification creditCardBatchVerificationGet(DateTime dateOfSales) {
		return queryOne("select * from creditcardbatchverification where dateOfSales = ?", rs -> CreditCardBatchVerification.createFromResultSet(rs),
				asDate(dateOfSales));
	}

	public LinkedHashMap<DateTime, CreditCardBatchVerification> creditCardBatchVerificationGet(DateTime start, DateTime end) {
		return creditCardBatchVerificationGet(start, end, false);
	}

	/**
	 * Batch verifications of the business days of the period, by day; with unverifiedOnly the
	 * ones not verified yet.
	 */
	public LinkedHashMap<DateTime, CreditCardBatchVerification> creditCardBatchVerificationGet(DateTime start, DateTime end, boolean unverifiedOnly) {
		LinkedHashMap<DateTime, CreditCardBatchVerification> map = new LinkedHashMap<DateTime, CreditCardBatchVerification>();
		for (CreditCardBatchVerification ccbv : queryList("select * from creditcardbatchverification where dateOfSales >= ? and dateOfSales <= ?"
				+ (unverifiedOnly ? " and (verified is null or verified = 0)" : "") + " order by dateOfSales", rs -> CreditCardBatchVerification.createFromResultSet(rs),
				asDate(start), asDate(end))) {
			map.put(ccbv.getDateOfSales(), ccbv);
		}
		return map;
	}

	/**
	 * Card sales (voided ones or refunds when asked) of the business day, by day.
	 */
	public LinkedHashMap<DateTime, DateTotalAndCount> creditCardSalesGet(boolean voids, boolean refunds, DateTime day) {
		LinkedHashMap<DateTime, DateTotalAndCount> map = new LinkedHashMap<DateTime, DateTotalAndCount>();
		String q;
		if (refunds) {
			q = "select refund.date as d, sum(refundpayment.amount) as t, count(*) as c from refundpayment join refund on refundpayment.refundId = refund.id"
					+ " join transactionpaymenttype on refundpayment.paymentType = transactionpaymenttype.id where transactionpaymenttype.method like 'Credit Card%'"
					+ " and refund.date = ? group by refund.date";
		} else {
			q = "select t.date as d, sum(tp.amount + coalesce(cc.tipAmount, 0)) as t, count(*) as c from paymentcreditcard cc join transactionpayment tp"
					+ " on cc.transactionpaymentId = tp.id join " + (voids ? "transactionvoided" : "transaction") + " t on tp.transactionId = t.id where t.date = ?"
					+ " group by t.date";
		}
		for (DateTotalAndCount dtc : queryList(q, rs -> new DateTotalAndCount(Utils.resultSetGetDateTimeFromDate(rs, "d"), rs.getDouble("t"), rs.getInt("c")),
				asDate(day))) {
			map.put(dtc.getDateOfSales(), dtc);
		}
		return map;
	}

	/**
	 * Card payments (type 0) or voided card payments (type 1) of the business day on the processor
	 * account, keyed by processor transaction key.
	 */
	public LinkedHashMap<String, CreditCardTransactionCompareObject> getCreditCardTransactionsForDate(int type, DateTime day, Integer creditCardAccountId) {
		LinkedHashMap<String, CreditCardTransactionCompareObject> map = new LinkedHashMap<String, CreditCardTransactionCompareObject>();
		for (CreditCardTransactionCompareObject cto : queryList("select cc.*, tp.transactionId, tp.amount, t.dateTime from paymentcreditcard cc join transactionpayment tp"
				+ " on cc.transactionpaymentId = tp.id join " + (type == 1 ? "transactionvoided" : "transaction") + " t on tp.transactionId = t.id"
				+ " where t.date = ? and cc.creditCardAccountId = ? order by t.dateTime", rs -> new CreditCardTransactionCompareObject(
						Utils.resultSetGetInteger(rs, "cc.creditCardAccountId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "t.dateTime"), rs.getInt("tp.transactionId"),
						rs.getInt("cc.transactionpaymentId"), rs.getString("cc.tranKey"), rs.getString("cc.batchKey"), rs.getString("cc.authCode"),
						type == 1 ? "Voided" : "Sale", rs.getDouble("tp.amount"), rs.getDouble("cc.tipAmount")), asDate(day), creditCardAccountId)) {
			map.put(cto.getHbTranKey() == null ? "payment-" + cto.getHbPaymentId() : cto.getHbTranKey(), cto);
		}
		return map;
	}

	/**
	 * Automatic gratuities of the business days of the period, of the employee when given.
	 */
	public LinkedList<TransactionLineItemBasic> getGratuity(DateTime start, DateTime end, Integer userId) {
		Filter f = new Filter();
		f.add("transaction.date >= ?", asDate(start));
		f.add("transaction.date <= ?", asDate(end));
		f.add("tli.itemType = ?", TransactionItem.TYPE_AUTO_GRATUITY);
		f.addIfNotNull(userId, "tli.salesEmployeeId = ?");
		return queryList("select tli.pId, tli.salesEmployeeId, transaction.dateTime, tli.total, transaction.total as tt from transactionlineitem tli join transaction"
				+ " on tli.pId = transaction.id" + f.where() + " order by transaction.dateTime", rs -> new TransactionLineItemBasic(rs.getInt("pId"),
						rs.getInt("salesEmployeeId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getDouble("total"), rs.getDouble("tt")), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// STATIONS, PRINTERS, STORE NOTES AND HOURS, HUMIDORS, PROPERTIES
	// ------------------------------------------------------------------------------------------

	private static final String[] PRINTER_TYPES = { "printer_receipt", "printer_online_order", "printer_box_label", "printer_stick_label", "printer_hookah",
			"printer_8x11" };

	private Station stationCreateFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String[] printers = new String[PRINTER_TYPES.length];
		for (int i = 0; i < PRINTER_TYPES.length; i++) {
			printers[i] = getPrinter(id, PRINTER_TYPES[i]);
		}
		return new Station(id, rs.getString("computerName"), storeGetById(rs.getInt("storeId")), rs.getString("stationName"), rs.getInt("stationId"),
				rs.getString("stationDescription"), rs.getBoolean("isMainStationForStore"),
				Utils.resultSetGetLinkedHashSetInteger(rs, Station.DB_FIELD_CREDIT_CARD_DEVICES, true), rs.getString("defaultPath"), rs.getInt("cashDrawerType"),
				rs.getInt("hidAddressAdjustForUSBCashDrawer"), printers[0], printers[1], printers[2], printers[3], printers[4], printers[5]);
	}

	/**
	 * Stations of this store, by station number.
	 */
	public LinkedList<Station> stationGetAll() {
		return queryList("select * from station order by stationId", rs -> stationCreateFromResultSet(rs));
	}

	public Station stationGetByDatabaseId(Integer id) {
		return queryOne("select * from station where id = ?", rs -> stationCreateFromResultSet(rs), id);
	}

	public Station stationGetByStationId(int stationId) {
		return queryOne("select * from station where stationId = ?", rs -> stationCreateFromResultSet(rs), stationId);
	}

	public Station stationGetMain() {
		return queryOne("select * from station where isMainStationForStore = 1 order by id limit 1", rs -> stationCreateFromResultSet(rs));
	}

	/**
	 * The printer of the type (printer_receipt, printer_online_order ...) set for the station.
	 */
	public String getPrinter(Integer stationId, String printerType) {
		return queryString("select printerName from stationprinter where stationid = ? and printerType = ?", stationId, printerType);
	}

	/**
	 * Stores the printers of the station.
	 */
	public void setPrintersForStation(Station station) {
		String[] printers = { station.getPrinterReceipt(), station.getPrinterOnlineOrder(), station.getPrinterMediumLabel(), station.getPrinterSmallLabel(),
				station.getPrinterHookah(), station.getPrinter8x11() };
		for (int i = 0; i < PRINTER_TYPES.length; i++) {
			update("delete from stationprinter where stationid = ? and printerType = ?", station.getId(), PRINTER_TYPES[i]);
			if (printers[i] != null) {
				update("insert into stationprinter (stationid, printerType, printerName) values (?, ?, ?)", station.getId(), PRINTER_TYPES[i], printers[i]);
			}
		}
	}

	/**
	 * The last IP address recorded for the station.
	 */
	public StationIPAddress stationIPAddressGet(Integer stationId) {
		return queryOne("select * from stationipaddress where stationId = ? order by dateTime desc, id desc limit 1", rs -> StationIPAddress.createFromResultSet(rs),
				stationId);
	}

	/**
	 * IP addresses recorded for the stations (all stations when none are given), newest first.
	 */
	public LinkedList<StationIPAddress> stationIPAddressGet(LinkedList<Integer> stationIds) {
		if (stationIds == null || stationIds.isEmpty()) {
			return queryList("select * from stationipaddress order by dateTime desc", rs -> StationIPAddress.createFromResultSet(rs));
		}
		return queryList("select * from stationipaddress where stationId in (" + placeholders(stationIds) + ") order by dateTime desc",
				rs -> StationIPAddress.createFromResultSet(rs), stationIds);
	}

	/**
	 * Stores the station's heartbeat (null when it shuts down).
	 */
	public void updateStationHeartbeat(Integer stationId, Long heartbeat) {
		update("update station set heartbeat = ? where id = ?", heartbeat, stationId);
	}

	/**
	 * Other stations whose heartbeat is from the last two minutes, or null when there are none.
	 */
	public LinkedList<StationWithHeartbeat> checkToSeeIfOtherStationsHaveAHeartbeat(Integer stationId) {
		LinkedList<StationWithHeartbeat> stations = queryList("select id, stationName, heartbeat from station where id != ? and heartbeat is not null and heartbeat >= ?",
				rs -> new StationWithHeartbeat(rs.getInt("id"), rs.getString("stationName"), new DateTime(rs.getLong("heartbeat"))), stationId,
				System.currentTimeMillis() - 120000L);
		return stations.isEmpty() ? null : stations;
	}

	public HBHIDDevice HBHIDDeviceGet(Integer id) {
		return queryOne("select * from hbhiddevice where id = ?", rs -> HBHIDDevice.createFromResultSet(rs), id);
	}

	/**
	 * The value of the property, or the default when it is not set.
	 */
	public String getPropertyString(String name, String defaultValue) {
		String value = queryString("select value from properties where name = ?", name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Saves the property group, renaming it from its original name, and moves its properties along.
	 */
	public void updatePropertyGroup(String originalName, SMoKEPropertyGroup group) {
		update("update propertygroup set groupName = ?, description = ?, displayOrder = ? where groupName = ?", group.getName(), group.getNotes(),
				group.getDisplayOrder(), originalName);
		update("update properties set groupName = ? where groupName = ?", group.getName(), originalName);
	}

	/**
	 * Special opening hours, only those from today on when asked.
	 */
	public LinkedHashMap<Integer, SpecialStoreHours> specialStoreHoursGet(boolean futureOnly) {
		if (futureOnly) {
			return queryMapById("select * from specialstorehours where dt >= ? order by dt", rs -> SpecialStoreHours.createFromResultSet(rs),
					new DateTime().withTimeAtStartOfDay());
		}
		return queryMapById("select * from specialstorehours order by dt desc", rs -> SpecialStoreHours.createFromResultSet(rs));
	}

	private static LinkedHashSet<String> splitToSet(String s) {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		if (s != null) {
			for (String part : s.split(",")) {
				if (part.trim().length() > 0) {
					set.add(part.trim());
				}
			}
		}
		return set;
	}

	public LinkedHashMap<Integer, StoreNotesGroup> storeNotesGroupGet() {
		return queryMapById("select * from storenotesgroup order by orderIndex, name", rs -> new StoreNotesGroup(rs.getInt("id"), rs.getString("name"),
				rs.getString("description"), splitToSet(rs.getString("tags")), Utils.resultSetGetInteger(rs, "orderIndex")));
	}

	/**
	 * Notes of a group, or all notes matching the filter.
	 */
	public LinkedList<StoreNotes> storeNotesGet(Integer groupId, String filter) {
		Filter f = new Filter();
		f.addIfNotNull(groupId, "storeNotesGroupId = ?");
		if (filter != null && filter.length() > 0) {
			f.add("concat_ws(' ', title, notes, tags) like concat('%', ?, '%')", filter);
		}
		return queryList("select * from storenotes" + f.where() + " order by title", rs -> new StoreNotes(rs.getInt("id"), rs.getString("title"),
				rs.getString("notes"), splitToSet(rs.getString("tags")), Utils.resultSetGetInteger(rs, "storeNotesGroupId")), f.values());
	}

	public LinkedHashMap<Integer, Humidor> humidorsGetForStore(Integer storeId, boolean activeOnly) {
		return queryMapById("select * from humidors where storeId = ?" + (activeOnly ? " and isActive = 1" : "") + " order by name",
				rs -> Humidor.createFromResultSet(rs), storeId);
	}

	public Humidor humidorsGetForStore(Integer storeId, Integer humidorId) {
		return queryOne("select * from humidors where storeId = ? and id = ?", rs -> Humidor.createFromResultSet(rs), storeId, humidorId);
	}

	public LinkedList<HumidorStats> humidorStatsGet(Integer humidorId, DateTime start, DateTime end) {
		return queryList("select * from humidorStatistics where humidorId = ? and date >= ? and date <= ? order by date", rs -> HumidorStats.createFromResultSet(rs),
				humidorId, start, end);
	}

	// ------------------------------------------------------------------------------------------
	// CHECKLISTS AND TO DO LISTS
	// ------------------------------------------------------------------------------------------

	/**
	 * Checklist items for the day of week and opening or closing (all when null), active ones only
	 * when asked.
	 */
	public LinkedList<CheckListItem> getCheckListItems(String dow, String openClose, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(dow, "dow = ?");
		f.addIfNotNull(openClose, "openClose = ?");
		f.addIf(activeOnly, "active = 1");
		return queryList("select * from checklistitem" + f.where() + " order by dow, openClose, orderInList", rs -> CheckListItem.createFromResultSet(rs),
				f.values());
	}

	/**
	 * True when the checklist of today's business day was printed already.
	 */
	public boolean hasChecklistAlreadyBeenPrinted(String dow, String openClose) {
		return queryExists("select id from CheckListHistory where date = ? and dow = ? and openClose = ?", asDate(SmokeUtils.getDayForReporting()), dow, openClose);
	}

	/**
	 * Checklist history of the period, of the user and opening/closing when given, with the actions
	 * given (all when null).
	 */
	public HashMap<Integer, CheckListHistory> checkListHistory(Integer userId, DateTime start, DateTime end, String openClose, LinkedHashSet<String> actions) {
		Filter f = new Filter();
		f.addIfNotNull(userId, "employeeId = ?");
		f.addIfNotNull(start, "datetime >= ?");
		f.addIfNotNull(end, "datetime <= ?");
		f.addIfNotNull(openClose, "openClose = ?");
		f.addIf(actions != null && !actions.isEmpty(), "action in (" + (actions == null ? "" : placeholders(actions)) + ")", actions);
		return queryMapById("select * from CheckListHistory" + f.where() + " order by datetime", rs -> CheckListHistory.createFromResultSet(rs), f.values());
	}

	public HashMap<Integer, CheckListHistory> checkListHistoryForDate(Integer userId, DateTime date, String openClose) {
		Filter f = new Filter();
		f.addIfNotNull(userId, "employeeId = ?");
		f.add("date = ?", asDate(date));
		f.addIfNotNull(openClose, "openClose = ?");
		return queryMapById("select * from CheckListHistory" + f.where() + " order by datetime", rs -> CheckListHistory.createFromResultSet(rs), f.values());
	}

	/**
	 * To do lists the user has access to, leaving out the completed ones when asked.
	 */
	public LinkedList<ToDoList> toDoListGet(Integer userId, Integer listId, boolean hideCompleted) {
		Filter f = new Filter();
		f.add("todolistaccess.userId = ?", userId);
		f.addIfNotNull(listId, "todolist.id = ?");
		f.addIf(hideCompleted, "(todolist.status is null or todolist.status < 1)");
		LinkedList<ToDoList> lists = queryList("select todolist.*, todolistaccess.accessLevel from todolist join todolistaccess on todolistaccess.todolistId = todolist.id"
				+ f.where() + " order by todolist.name", rs -> new ToDoList(rs.getInt("id"), rs.getString("name"), rs.getDouble("status"),
						rs.getInt("accessLevel")), f.values());
		for (ToDoList list : lists) {
			list.setUsers(toDoListGetUsers(list.getId()));
			list.setItems(queryList("select * from todolistitem where todoListId = ? order by orderInList", rs -> ToDoListItem.createFromResultSet(rs), list.getId()));
		}
		return lists;
	}

	/**
	 * Users with access to the list, by user id.
	 */
	public HashMap<Integer, ToDoUser> toDoListGetUsers(int listId) {
		HashMap<Integer, ToDoUser> map = new HashMap<Integer, ToDoUser>();
		for (KeyValuePair kvp : queryList("select userId, accessLevel from todolistaccess where todolistId = ?",
				rs -> new KeyValuePair(rs.getInt("userId"), rs.getInt("accessLevel")), listId)) {
			HBUser user = SMoKEMetaData.getUserById((Integer) kvp.getKey());
			if (user != null) {
				map.put(user.getId(), new ToDoUser(user, (Integer) kvp.getValue()));
			}
		}
		return map;
	}

	/**
	 * Creates the list owned by the user and returns its id.
	 */
	public int todoListCreate(String name, Integer userId) {
		Integer id = insert("insert into todolist (name, status) values (?, 0)", name);
		if (id == null) {
			return -1;
		}
		todoListSetAccessTo(id, userId, ToDoListAccessLevel.ACCESS_OWNER);
		return id;
	}

	/**
	 * The user's access level on the list (ToDoListAccessLevel); viewer when the user has no row.
	 */
	public int toDoListGetAccessForUser(Integer userId, int listId) {
		Integer accessLevel = queryInteger("select accessLevel from todolistaccess where userId = ? and todolistId = ?", userId, listId);
		return accessLevel == null ? ToDoListAccessLevel.ACCESS_VIEWER : accessLevel;
	}

	public void todoListSetAccessTo(Integer listId, Integer userId, int accessLevel) {
		update("delete from todolistaccess where todolistId = ? and userId = ?", listId, userId);
		update("insert into todolistaccess (todolistId, userId, accessLevel) values (?, ?, ?)", listId, userId, accessLevel);
	}

	public LinkedList<ToDoNote> toDoListItemNotesGetAll(Integer itemId) {
		return queryList("select * from todolistitemnote where toDoListItemId = ? order by dateTime", rs -> new ToDoNote(rs.getInt("id"),
				rs.getInt("toDoListItemId"), rs.getInt("userId"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getString("note")), itemId);
	}

	public void todoListNoticationSent(Integer userId, Integer itemId) {
		update("insert into todolistitemnotification (userId, toDoListItemId, dateTime) values (?, ?, ?)", userId, itemId, new DateTime());
	}

	public DateTime todoListItemGetLastNotification(Integer userId, Integer itemId) {
		return queryDateTime("select max(dateTime) from todolistitemnotification where userId = ? and toDoListItemId = ?", userId, itemId);
	}

	// ------------------------------------------------------------------------------------------
	// HOOKAHS, RECEIPT BANDS, WEB IMAGES, VIDEOS, EVENTS, NOTIFICATIONS, SURVEYS, WEATHER
	// ------------------------------------------------------------------------------------------

	private static final String Q_HOOKAH_FLAVORS = "select hookahflavors.*, cigar.name as flavor, brand.name as brandName, cigar.image from hookahflavors"
			+ " join cigar on hookahflavors.itemId = cigar.id left join brand on cigar.brandId = brand.id";

	public HookahFlavor getHookahFlavor(Integer flavorId) {
		return queryOne(Q_HOOKAH_FLAVORS + " where hookahflavors.id = ?", rs -> HookahFlavor.createFromResultSet(rs), flavorId);
	}

	public LinkedHashSet<HookahFlavor> getHookahFlavors(boolean activeOnly) {
		return new LinkedHashSet<HookahFlavor>(queryList(Q_HOOKAH_FLAVORS + (activeOnly ? " where hookahflavors.active = 1" : "") + " order by brand.name, cigar.name",
				rs -> HookahFlavor.createFromResultSet(rs)));
	}

	public LinkedList<HookahFlavor> getHookahFlavorsHouse(boolean activeOnly) {
		return queryList("select * from hookahflavorshouse" + (activeOnly ? " where active = 1" : "") + " order by name", rs -> HookahFlavorHouse.createFromResultSet(rs));
	}

	/**
	 * Items sold as timed hookahs.
	 */
	public HashSet<Integer> getHookahTimedItems() {
		return queryIntegerSet("select itemId from hookahtimeditem");
	}

	/**
	 * Items sold as hookah upgrades.
	 */
	public HashSet<Integer> getHookahUpgrades() {
		return queryIntegerSet("select itemId from hookahupgrade");
	}

	private ReceiptBand receiptBandCreate(ResultSet rs) throws SQLException {
		return new ReceiptBand(rs.getInt("id"), rs.getString("name"), Utils.resultSetGetInteger(rs, "itemId"), rs.getBoolean("active"));
	}

	/**
	 * Receipt bands, active or not when given, leaving out those linked to an item when asked.
	 */
	public LinkedList<ReceiptBand> receiptBandGet(Boolean active, boolean ignoreLinkedToItem) {
		Filter f = new Filter();
		f.addIfNotNull(active, "active = ?");
		f.addIf(ignoreLinkedToItem, "itemId is null");
		return queryList("select * from receiptBand" + f.where() + " order by name", rs -> receiptBandCreate(rs), f.values());
	}

	public ReceiptBand receiptBandGetForItemId(Integer itemId) {
		return queryOne("select * from receiptBand where itemId = ? order by id limit 1", rs -> receiptBandCreate(rs), itemId);
	}

	/**
	 * Web images of an online store site (all sites when null) for the object of the type, active
	 * ones only when asked.
	 */
	public LinkedList<HBWebImage> webImageGet(Integer eCommSiteId, Integer referenceId, Integer type, Boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(eCommSiteId, "eCommSiteId = ?");
		f.addIfNotNull(referenceId, "referenceId = ?");
		f.addIfNotNull(type, "type = ?");
		f.addIf(activeOnly != null && activeOnly, "active = 1");
		return queryList("select * from webimage" + f.where() + " order by displayOrder, id", rs -> HBWebImage.createFromResultSet(rs), f.values());
	}

	/**
	 * The first image of the object of the type for the site.
	 */
	public HBWebImage webImageGetDefault(Integer eCommSiteId, Integer referenceId, int type) {
		LinkedList<HBWebImage> images = webImageGet(eCommSiteId, referenceId, type, true);
		return images.isEmpty() ? null : images.getFirst();
	}

	/**
	 * The first active brand image (type 1) of each brand, by brand id.
	 */
	public HashMap<Integer, HBWebImage> webImageGetBrandImages() {
		HashMap<Integer, HBWebImage> map = new HashMap<Integer, HBWebImage>();
		for (HBWebImage wi : webImageGet(null, null, 1, true)) {
			map.putIfAbsent(wi.getReferenceId(), wi);
		}
		return map;
	}

	/**
	 * The YouTube ids of the active videos, numbered 1 to n (for picking one at random).
	 */
	public HashMap<Integer, String> youtubeVideosGet() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		int i = 1;
		for (YoutubeVideo v : youtubeVideosGetAll(true)) {
			map.put(i++, v.getYouTubeId());
		}
		return map;
	}

	public LinkedList<YoutubeVideo> youtubeVideosGetAll(Boolean active) {
		Filter f = new Filter();
		f.addIfNotNull(active, "active = ?");
		return queryList("select * from youtube" + f.where() + " order by id", rs -> new YoutubeVideo(rs.getInt("id"), rs.getString("youtubeId"),
				rs.getString("description"), rs.getBoolean("active")), f.values());
	}

	/**
	 * The kinds of events, by id.
	 */
	public LinkedHashMap<Integer, String> eventDayGetAll() {
		return queryMapById("select id, name from eventday order by name", rs -> rs.getString("name"));
	}

	/**
	 * Adds a kind of event; returns its id (key) and name (value).
	 */
	public KeyValuePair insertEventDay(String name) {
		Integer id = insert("insert into eventday (name) values (?)", name);
		return new KeyValuePair(id, name);
	}

	public LinkedHashMap<Integer, EventOccurrence> eventDayOccurrenceForDay(DateTime day) {
		return queryMapById("select * from eventdayoccurrence where date = ? order by id", rs -> EventOccurrence.createFromResultSet(rs), asDate(day));
	}

	/**
	 * The date of Father's Day (third Sunday of June) of the year, as recorded among the events.
	 */
	public DateTime eventDayOccurrenceFathersDay(int year) {
		return queryOne("select eventdayoccurrence.date from eventdayoccurrence join eventday on eventdayoccurrence.eventId = eventday.id"
				+ " where eventday.name = ? and year(eventdayoccurrence.date) = ? order by eventdayoccurrence.date limit 1",
				rs -> Utils.resultSetGetDateTimeFromDate(rs, 1), AccountImportantDate.D_FATHERS_DAY, year);
	}

	/**
	 * The date of Mother's Day (second Sunday of May) of the year, as recorded among the events.
	 */
	public DateTime eventDayOccurrenceMothersDay(int year) {
		return queryOne("select eventdayoccurrence.date from eventdayoccurrence join eventday on eventdayoccurrence.eventId = eventday.id"
				+ " where eventday.name = ? and year(eventdayoccurrence.date) = ? order by eventdayoccurrence.date limit 1",
				rs -> Utils.resultSetGetDateTimeFromDate(rs, 1), AccountImportantDate.D_MOTHERS_DAY, year);
	}

	/**
	 * Notifications, active ones only when asked, of the type and days of week (1 Monday .. 7)
	 * when given.
	 */
	public HashMap<Integer, Notification> getNotifications(boolean activeOnly, Integer type, ArrayList<Integer> daysOfWeek) {
		Filter f = new Filter();
		f.addIf(activeOnly, "isActive = 1");
		f.addIfNotNull(type, "type = ?");
		LinkedHashMap<Integer, Notification> map = queryMapById("select * from notifications" + f.where() + " order by name", rs -> new Notification(rs.getInt("id"),
				rs.getString("name"), Utils.resultSetGetInteger(rs, "type"), Utils.resultSetGetInteger(rs, "intervalInMinutes"), rs.getString("dow"),
				rs.getString("message"), Utils.resultSetGetInteger(rs, "snoozeIncrement"), rs.getBoolean("isActive")), f.values());
		if (daysOfWeek != null && !daysOfWeek.isEmpty()) {
			map.values().removeIf(n -> {
				HashSet<Integer> dow = n.getDow();
				if (dow == null || dow.isEmpty()) {
					return false;
				}
				for (Integer d : daysOfWeek) {
					if (dow.contains(d)) {
						return false;
					}
				}
				return true;
			});
		}
		return map;
	}

	/**
	 * Answers given to the notification (all when null) in the period, of the user when given.
	 */
	public LinkedHashSet<NotificationProcessed> getNotificationProcessed(Notification notification, HBUser user, DateTime start, DateTime end) {
		Filter f = new Filter();
		f.addIfNotNull(notification == null ? null : notification.getId(), "notificationId = ?");
		f.addIfNotNull(user == null ? null : user.getId(), "userId = ?");
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		return new LinkedHashSet<NotificationProcessed>(queryList("select * from notificationProcessed" + f.where() + " order by dateTime desc",
				rs -> NotificationProcessed.createFromResultSet(rs), f.values()));
	}

	private SurveyOption surveyOptionCreate(ResultSet rs) throws SQLException {
		return new SurveyOption(rs.getInt("id"), rs.getString("optionText"), rs.getInt("orderIndex"), rs.getInt("surveyId"), Utils.resultSetGetInteger(rs, "tagId"));
	}

	public LinkedHashMap<Integer, SurveyOption> surveyOptionGetForSurveyId(int surveyId) {
		return queryMapById("select * from surveyoption where surveyId = ? order by orderIndex", rs -> surveyOptionCreate(rs), surveyId);
	}

	public SurveyOption surveyOptionGetForSurveyOptionId(int surveyOptionId) {
		return queryOne("select * from surveyoption where id = ?", rs -> surveyOptionCreate(rs), surveyOptionId);
	}

	/**
	 * Survey questions, active ones only when asked, running at the date when given, asked at the
	 * start (or end) of a transaction when given.
	 */
	public LinkedList<SurveyQuestion> surveyQuestionGet(boolean activeOnly, DateTime at, Boolean startOfTransaction) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		if (at != null) {
			f.add("(startDate is null or startDate <= ?)", at);
			f.add("(endDate is null or endDate >= ?)", at);
		}
		f.addIfNotNull(startOfTransaction, "startOfTransaction = ?");
		return queryList("select * from surveyquestion" + f.where() + " order by name", rs -> SurveyQuestion.createFromResultSet(rs), f.values());
	}

	/**
	 * Saves the answer and returns its id.
	 */
	public int surveyResultInsert(SurveyResult sr) {
		Integer id = insert("insert into surveyresult (surveyId, surveyOptionId, otherReason, accountId, tabId, userId, dateTime) values (?, ?, ?, ?, ?, ?, ?)",
				sr.getSurveyId(), sr.getSurveyOptionId(), sr.getOtherReason(), sr.getAccountId(), sr.getTabId(), sr.getUserId(), new DateTime());
		return id == null ? -1 : id;
	}

	public void surveyResultUpdateWithAccountId(Integer surveyResultId, Integer accountId) {
		update("update surveyresult set accountId = ? where id = ?", accountId, surveyResultId);
	}

	public void surveyResultUpdateWithTabId(Integer surveyResultId, Integer tabId) {
		update("update surveyresult set tabId = ? where id = ?", tabId, surveyResultId);
	}

	/**
	 * Id of the answer the account gave to the survey, if any.
	 */
	public Integer surveyResultGetForAccountForSurvey(Integer accountId, Integer surveyId) {
		return queryInteger("select id from surveyresult where accountId = ? and surveyId = ? order by id desc limit 1", accountId, surveyId);
	}

	public SurveyResult surveyResultGetForTabId(Integer tabId, Integer surveyId) {
		return queryOne("select * from surveyresult where tabId = ? and surveyId = ? order by id desc limit 1", rs -> new SurveyResult(rs.getInt("id"),
				rs.getInt("surveyId"), rs.getInt("surveyOptionId"), rs.getString("otherReason"), Utils.resultSetGetInteger(rs, "accountId"),
				Utils.resultSetGetInteger(rs, "tabId"), Utils.resultSetGetInteger(rs, "userId")), tabId, surveyId);
	}

	/**
	 * Adds the answers to the survey to the statistics, by option: those with an account when
	 * withAccount is set, the others otherwise.
	 */
	public HashMap<Integer, SurveyResultStatistics> getSurveyResults(HashMap<Integer, SurveyResultStatistics> results, int surveyId, boolean withAccount) {
		for (Object[] row : queryList("select surveyoption.id, surveyoption.optionText, count(surveyresult.id) as c from surveyoption left join surveyresult"
				+ " on surveyresult.surveyOptionId = surveyoption.id and surveyresult.accountId is " + (withAccount ? "not null" : "null")
				+ " where surveyoption.surveyId = ? group by surveyoption.id, surveyoption.optionText", rs -> new Object[] { rs.getInt("id"), rs.getString("optionText"),
						rs.getInt("c") }, surveyId)) {
			SurveyResultStatistics srs = results.computeIfAbsent((Integer) row[0], k -> new SurveyResultStatistics(k, (String) row[1], 0, 0));
			if (withAccount) {
				srs.setAccountCount((Integer) row[2]);
			} else {
				srs.setUnknownCount((Integer) row[2]);
			}
		}
		return results;
	}

	/**
	 * Stores the weather of the hour.
	 */
	public void hourlyWeatherReportInsert(DateTime dateTime, Weather weather) {
		update("insert into hourlyweather (dateTime, hour, temp, humidity, rain, snow, weatherReports) values (?, ?, ?, ?, ?, ?, ?)", dateTime,
				dateTime.getHourOfDay(), weather.getTemp(), weather.getHumidity(), weather.getRain(), weather.getSnow(), weather.getWeatherTypeString());
	}

	/**
	 * Hour of day of the last weather stored today, or null.
	 */
	public Integer hourlyWeatherReportgetLast() {
		return queryInteger("select hour from hourlyweather where dateTime >= ? order by dateTime desc limit 1", new DateTime().withTimeAtStartOfDay());
	}

	// ------------------------------------------------------------------------------------------
	// BACKUPS, UPDATE QUERIES, SALES RANKINGS
	// ------------------------------------------------------------------------------------------

	public Backup backupsGet(String fileTag) {
		return queryOne("select * from backups where fileTag = ? order by id desc limit 1", rs -> Backup.createFromResultSet(rs), fileTag);
	}

	/**
	 * Backups of the period (before the end, after the start when given) with the status when
	 * given, newest first.
	 */
	public LinkedList<Backup> backupsGet(DateTime start, DateTime end, Integer status) {
		Filter f = new Filter();
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		f.addIfNotNull(status, "status = ?");
		return queryList("select * from backups" + f.where() + " order by dateTime desc", rs -> Backup.createFromResultSet(rs), f.values());
	}

	public Backup backupsGetFirst() {
		return queryOne("select * from backups order by dateTime limit 1", rs -> Backup.createFromResultSet(rs));
	}

	/**
	 * The last backup made (complete, or purged or ready for purge since), or null; failed and
	 * unfinished attempts are left out.
	 */
	public Backup backupsGetLast() {
		return queryOne("select * from backups where status >= ? order by dateTime desc limit 1", rs -> Backup.createFromResultSet(rs),
				Backup.STATUS_COMPLETE);
	}

	/**
	 * First (key) and last (value) backup of the month, or null when there is none.
	 */
	public KeyValuePair backupsGetFirstAndLast(int year, int month) {
		LinkedList<Backup> backups = queryList("select * from backups where year(dateTime) = ? and month(dateTime) = ? order by dateTime",
				rs -> Backup.createFromResultSet(rs), year, month);
		return backups.isEmpty() ? null : new KeyValuePair(backups.getFirst(), backups.getLast());
	}

	/**
	 * Update ids of the update queries already stored.
	 */
	public HashSet<Integer> queryToRunForUpdateAlreadyDownloaded() {
		return queryIntegerSet("select updateId from updateQueries");
	}

	/**
	 * Update queries of the version not run successfully yet, in the order to run them.
	 */
	public LinkedHashSet<QueryToRunForUpdate> queryToRunForUpdateGetUnexecutedQueries(Integer versionId) {
		return new LinkedHashSet<QueryToRunForUpdate>(queryList("select * from updateQueries where versionId = ? and (status is null or status not like 'SUCCESS%')"
				+ " order by orderToRun", rs -> QueryToRunForUpdate.createFromResultSet(rs), versionId));
	}

	public void queryToRunForUpdateUpdateStatus(int updateId, Timestamp dateTried, Timestamp dateExecuted, String status) {
		update("update updateQueries set dateTried = ?, dateExecuted = ?, status = ? where updateId = ?", dateTried, dateExecuted, status, updateId);
	}

	private PeriodRankingEntry periodRankingEntryCreate(ResultSet rs) throws SQLException {
		return new PeriodRankingEntry(rs.getInt("id"), rs.getString("type"), rs.getString("description"), Utils.resultSetGetDateTimeFromTimestamp(rs, "start"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "end"));
	}

	/**
	 * The latest periods of the type (all types when null), newest first, at most count of them
	 * (all when count is not positive), by id.
	 */
	public LinkedHashMap<Integer, PeriodRankingEntry> salesPositionPeriodGet(String type, int count) {
		Filter f = new Filter();
		f.addIfNotNull(type, "type = ?");
		return queryMapById("select * from salespositionperiod" + f.where() + " order by start desc" + (count > 0 ? " limit " + count : ""),
				rs -> periodRankingEntryCreate(rs), f.values());
	}

	public Integer salesPositionPeriodGetId(String type, String description) {
		return queryInteger("select id from salespositionperiod where type = ? and description = ?", type, description);
	}

	public Integer salesPositionPeriodInsert(String type, String description, HBInterval interval) {
		return insert("insert into salespositionperiod (type, description, start, end) values (?, ?, ?, ?)", type, description, interval.getStart(),
				interval.getEnd());
	}

	public void salesPositionPeriodUpdateEndDate(int periodId, DateTime end) {
		update("update salespositionperiod set end = ? where id = ?", end, periodId);
	}

	public void salesPositionInsert(Integer periodId, int itemId, int numberSold, double profit, double profitPercentage, Integer productType) {
		update("delete from salesposition where periodId = ? and itemId = ? and productType <=> ?", periodId, itemId, productType);
		update("insert into salesposition (periodId, itemId, numberSold, profit, profitPercentage, productType) values (?, ?, ?, ?, ?, ?)", periodId, itemId,
				numberSold, profit, profitPercentage, productType);
	}

	/**
	 * Sales rankings of the items in the periods, of the company's brands when given, within the
	 * product type (over all products when -1), by item id.
	 */
	public LinkedHashMap<Integer, ItemRanking> salesPositionGet(Set<Integer> periodIds, Company company, Integer productType) {
		LinkedHashMap<Integer, ItemRanking> map = new LinkedHashMap<Integer, ItemRanking>();
		if (periodIds == null || periodIds.isEmpty()) {
			return map;
		}
		Filter f = new Filter();
		f.add("sp.periodId in (" + placeholders(periodIds) + ")", periodIds);
		if (productType == null || productType == -1) {
			f.add("sp.productType is null");
		} else {
			f.add("sp.productType = ?", productType);
		}
		if (company != null) {
			f.add("cigar.brandId in (select brandId from companybrand where companyId = ?)", company.getId());
		}
		for (Object[] row : queryList("select sp.*, cigar.name, brand.name from salesposition sp join cigar on sp.itemId = cigar.id"
				+ " left join brand on cigar.brandId = brand.id" + f.where() + " order by brand.name, cigar.name", rs -> new Object[] { rs.getInt("sp.itemId"),
						rs.getString("cigar.name"), rs.getString("brand.name"), new PeriodRankingForItem(rs.getInt("sp.periodId"), rs.getInt("sp.numberSold"),
								rs.getDouble("sp.profit"), rs.getDouble("sp.profitPercentage")) }, f.values())) {
			map.computeIfAbsent((Integer) row[0], k -> new ItemRanking(k, (String) row[1], (String) row[2])).addRank((PeriodRankingForItem) row[3]);
		}
		return map;
	}

	public PeriodRankingEntry periodRankingEntryGetCurrentForType(String type) {
		return queryOne("select * from salespositionperiod where type = ? order by start desc limit 1", rs -> periodRankingEntryCreate(rs), type);
	}

	public PeriodRankingEntry periodRankingEntryGetForTypeContainingDate(String type, DateTime dateTime) {
		return queryOne("select * from salespositionperiod where type = ? and start <= ? and end >= ? order by start desc limit 1",
				rs -> periodRankingEntryCreate(rs), type, dateTime, dateTime);
	}

	public PeriodRankingEntry periodRankingEntryGetPreviousPeriodForPassedInPeriodForType(PeriodRankingEntry entry, String type) {
		return queryOne("select * from salespositionperiod where type = ? and start < ? order by start desc limit 1", rs -> periodRankingEntryCreate(rs), type,
				entry.getStart());
	}

	// ------------------------------------------------------------------------------------------
	// SALES REPORTS, DAY INFORMATION, DRAWER, SAFE AND CASH HANDLING
	// ------------------------------------------------------------------------------------------

	/**
	 * MySQL's DAYOFWEEK (1 Sunday .. 7 Saturday) for a joda day of week (1 Monday .. 7 Sunday).
	 */
	private static int mysqlDayOfWeek(int jodaDayOfWeek) {
		return jodaDayOfWeek % 7 + 1;
	}

	/**
	 * Appends "and transaction.stationId in (...)" for the stations given.
	 */
	private static String stationFilter(Collection<Integer> stationIds) {
		return stationIds == null || stationIds.isEmpty() ? "" : " and transaction.stationId in (" + placeholders(stationIds) + ")";
	}

	private static Collection<Integer> stationValues(Collection<Integer> stationIds) {
		return stationIds == null ? new ArrayList<Integer>() : stationIds;
	}

	/**
	 * Payments received on the business day: retail and online, retail only or online only, of the
	 * stations when given.
	 */
	public double getTotalForDay(DateTime day, boolean retailAndOnline, boolean retail, boolean online, ArrayList<Integer> stationIds) {
		String q = retailAndOnline ? QueryConstants.Q_GET_TOTAL_FOR_DAY_RETAIL_AND_ONLINE
				: retail ? QueryConstants.Q_GET_TOTAL_FOR_DAY_RETAIL : QueryConstants.Q_GET_TOTAL_FOR_DAY_ONLINE;
		return queryDoubleZeroIfNull(q + stationFilter(stationIds), asDate(day), stationValues(stationIds));
	}

	/**
	 * Number of transactions of the business days in the period (all when the dates are null), of
	 * the stations when given.
	 */
	public int getTransactionCount(DateTime start, DateTime end, ArrayList<Integer> stationIds) {
		Filter f = new Filter();
		f.addIfNotNull(asDate(start), "transaction.date >= ?");
		f.addIfNotNull(asDate(end), "transaction.date <= ?");
		f.addIf(stationIds != null && !stationIds.isEmpty(), "transaction.stationId in (" + (stationIds == null ? "" : placeholders(stationIds)) + ")",
				stationIds);
		return queryIntegerZeroIfNull("select count(*) from transaction" + f.where(), f.values());
	}

	/**
	 * Number of transactions of the period, with or without an account when hasAccount is given, of
	 * the employee and take out or not when given.
	 */
	public int getTransactionCount(DateTime start, DateTime end, ArrayList<Integer> stationIds, Boolean hasAccount, Integer accountId, Integer userId,
			Boolean takeout) {
		Filter f = new Filter();
		f.addIfNotNull(start, "transaction.dateTime >= ?");
		f.addIfNotNull(end, "transaction.dateTime <= ?");
		f.addIf(stationIds != null && !stationIds.isEmpty(), "transaction.stationId in (" + (stationIds == null ? "" : placeholders(stationIds)) + ")",
				stationIds);
		if (hasAccount != null) {
			f.add(hasAccount ? "transaction.accountid is not null" : "transaction.accountid is null");
		}
		f.addIfNotNull(accountId, "transaction.accountid = ?");
		f.addIfNotNull(userId, "transaction.employeeId = ?");
		f.addIfNotNull(takeout, "transaction.takeout = ?");
		return queryIntegerZeroIfNull("select count(*) from transaction" + f.where(), f.values());
	}

	/**
	 * Transactions the employee rang on the business days of the interval, leaving out the sales to the accounts given
	 * (new accounts opened by the employee).
	 */
	public int getTransactionCountForUser(Integer userId, HBInterval interval, ArrayList<Integer> accountIdsToLeaveOut) {
		Filter f = new Filter();
		f.add("employeeId = ?", userId);
		f.add("date >= ?", asDate(interval.getStart()));
		f.add("date <= ?", asDate(interval.getEnd()));
		f.addIf(accountIdsToLeaveOut != null && !accountIdsToLeaveOut.isEmpty(),
				"(accountid is null or accountid not in (" + (accountIdsToLeaveOut == null ? "" : placeholders(accountIdsToLeaveOut)) + "))", accountIdsToLeaveOut);
		return queryIntegerZeroIfNull("select count(*) from transaction" + f.where(), f.values());
	}

	private double salesForUserOfProductType(Integer userId, HBInterval interval, int productType) {
		return queryDoubleZeroIfNull("select sum(tli.quantity) from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " where tli.salesEmployeeId = ? and transaction.date >= ? and transaction.date <= ? and tli.productTypeId = ?", userId, asDate(interval.getStart()),
				asDate(interval.getEnd()), productType);
	}

	/**
	 * Cigars (product type 1) the employee sold in the interval.
	 */
	public double getCigarSalesForUser(Integer userId, HBInterval interval) {
		return salesForUserOfProductType(userId, interval, 1);
	}

	/**
	 * Drinks (the drink product type, named Drinks) the employee sold in the interval.
	 */
	public double getDrinkSalesForUser(Integer userId, HBInterval interval) {
		return queryDoubleZeroIfNull("select sum(tli.quantity) from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " join productType on tli.productTypeId = productType.id where tli.salesEmployeeId = ? and transaction.date >= ? and transaction.date <= ?"
				+ " and productType.productType like '%drink%'", userId, asDate(interval.getStart()), asDate(interval.getEnd()));
	}

	/**
	 * Hookahs the employee sold in the interval.
	 */
	public double getHookahCount(Integer userId, HBInterval interval) {
		HashSet<Integer> hookahItems = getHookahTimedItems();
		if (hookahItems.isEmpty()) {
			return 0;
		}
		return queryDoubleZeroIfNull("select sum(tli.quantity) from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " where tli.salesEmployeeId = ? and transaction.date >= ? and transaction.date <= ? and tli.itemId in (" + placeholders(hookahItems) + ")",
				userId, asDate(interval.getStart()), asDate(interval.getEnd()), hookahItems);
	}

	/**
	 * Hookah upgrades sold by the employee in the interval (all upgrades when forUser is false).
	 */
	public double getHookahUpgrades(boolean forUser, Integer userId, HBInterval interval) {
		HashSet<Integer> upgrades = getHookahUpgrades();
		if (upgrades.isEmpty()) {
			return 0;
		}
		Filter f = new Filter();
		f.addIf(forUser, "tli.salesEmployeeId = ?", userId);
		f.add("transaction.date >= ?", asDate(interval.getStart()));
		f.add("transaction.date <= ?", asDate(interval.getEnd()));
		f.add("tli.itemId in (" + placeholders(upgrades) + ")", upgrades);
		return queryDoubleZeroIfNull("select sum(tli.quantity) from transactionlineitem tli join transaction on tli.pId = transaction.id" + f.where(), f.values());
	}

	/**
	 * What each employee (all when none are given) sold in the interval, by user id.
	 */
	public HashMap<Integer, UserSales> getSalesForUsersForInterval(LinkedList<Integer> userIds, HBInterval interval) {
		HashMap<Integer, UserSales> map = new HashMap<Integer, UserSales>();
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", interval.getStart());
		f.add("transaction.dateTime <= ?", interval.getEnd());
		f.addIf(userIds != null && !userIds.isEmpty(), "tli.salesEmployeeId in (" + (userIds == null ? "" : placeholders(userIds)) + ")", userIds);
		for (Object[] row : queryList("select tli.salesEmployeeId, tli.itemId, cigar.brandId, tli.productTypeId, sum(tli.quantity) as q, sum(tli.total) as t"
				+ " from transactionlineitem tli join transaction on tli.pId = transaction.id left join cigar on tli.itemId = cigar.id" + f.where()
				+ " group by tli.salesEmployeeId, tli.itemId, cigar.brandId, tli.productTypeId", rs -> new Object[] { rs.getInt("salesEmployeeId"),
						new SalesForItem(Utils.resultSetGetInteger(rs, "itemId"), Utils.resultSetGetInteger(rs, "brandId"), Utils.resultSetGetInteger(rs, "productTypeId"),
								rs.getInt("q"), rs.getDouble("t")) }, f.values())) {
			map.computeIfAbsent((Integer) row[0], k -> new UserSales(k)).addSale((SalesForItem) row[1]);
		}
		return map;
	}

	/**
	 * Units and dollars of each item of the brand each employee sold in the period, by user id.
	 */
	public HashMap<Integer, EmployeeSales> getSalesForEmployeesForBrand(Integer brandId, DateTime start, DateTime end) {
		HashMap<Integer, EmployeeSales> map = new HashMap<Integer, EmployeeSales>();
		for (Object[] row : queryList("select tli.salesEmployeeId, tli.itemId, sum(tli.quantity) as q, sum(tli.total) as t from transactionlineitem tli"
				+ " join transaction on tli.pId = transaction.id join cigar on tli.itemId = cigar.id where cigar.brandId = ? and transaction.dateTime >= ?"
				+ " and transaction.dateTime <= ? group by tli.salesEmployeeId, tli.itemId", rs -> new Object[] { rs.getInt("salesEmployeeId"), rs.getInt("itemId"),
						rs.getInt("q"), rs.getDouble("t") }, brandId, start, end)) {
			map.computeIfAbsent((Integer) row[0], k -> new EmployeeSales(k)).addItemSales((Integer) row[1], (Integer) row[2], (Double) row[3]);
		}
		return map;
	}

	/**
	 * Units of the item sold in the period.
	 */
	public int getSalesForSpecificItemSku(DateTime start, DateTime end, Integer itemId) {
		Filter f = new Filter();
		f.add("tli.itemId = ?", itemId);
		f.addIfNotNull(start, "transaction.dateTime >= ?");
		f.addIfNotNull(end, "transaction.dateTime <= ?");
		return queryIntegerZeroIfNull("select sum(tli.quantity) from transactionlineitem tli join transaction on tli.pId = transaction.id" + f.where(), f.values());
	}

	/**
	 * Dollars taken in the period for the item (gift cards are -2, virtual gift cards -1).
	 */
	public double getSalesForSpecificItemSkuTotalMoney(DateTime start, DateTime end, int itemId) {
		return queryDoubleZeroIfNull("select sum(tli.total) from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " where transaction.dateTime >= ? and transaction.dateTime <= ? and tli.itemId = ?", start, end, itemId);
	}

	/**
	 * Sales of each item in the search interval, ranked by units (sortBy 0) or dollars, leaving out
	 * the brands given, of one product type when given. The value is the item's rank.
	 */
	public LinkedHashMap<ItemSales, Integer> getAllTransactionLineItems(HBInterval searchInterval, LinkedList<HBInterval> intervals, int sortBy,
			ArrayList<Integer> brandsToIgnore, boolean sortDescending, Integer productType) {
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", searchInterval.getStart());
		f.add("transaction.dateTime <= ?", searchInterval.getEnd());
		f.addIf(brandsToIgnore != null && !brandsToIgnore.isEmpty(),
				"cigar.brandId not in (" + (brandsToIgnore == null ? "" : placeholders(brandsToIgnore)) + ")", brandsToIgnore);
		f.addIfNotNull(productType, "cigar.productType = ?");
		LinkedHashMap<Integer, ItemSales> byItem = new LinkedHashMap<Integer, ItemSales>();
		for (Object[] row : queryList("select tli.itemId, transaction.dateTime, tli.quantity, tli.total, cigar.name, cigar.position, cigar.brandId, brand.name,"
				+ " itemsku.itemsPerSku, itemsku.cost from transactionlineitem tli join transaction on tli.pId = transaction.id join cigar on tli.itemId = cigar.id"
				+ " left join brand on cigar.brandId = brand.id left join itemsku on itemsku.itemId = cigar.id and itemsku.masterSku = 1" + f.where()
				+ " order by transaction.dateTime", rs -> new Object[] { rs.getInt("tli.itemId"), rs.getTimestamp("transaction.dateTime").getTime(),
						rs.getInt("tli.quantity"), rs.getDouble("tli.total"), rs.getString("cigar.name"), rs.getInt("cigar.position"), rs.getInt("cigar.brandId"),
						rs.getString("brand.name"), rs.getInt("itemsku.itemsPerSku"), rs.getDouble("itemsku.cost") }, f.values())) {
			int itemId = (Integer) row[0];
			ItemSales is = byItem.get(itemId);
			if (is == null) {
				is = new ItemSales((Integer) row[5], (String) row[4], itemId, (String) row[7], (Integer) row[8], (Double) row[9], 0, 0, 0, -999, -999, 0, intervals,
						(Integer) row[6]);
				byItem.put(itemId, is);
			}
			is.addSale((Long) row[1], (Integer) row[2], (Double) row[3]);
		}
		ArrayList<ItemSales> sorted = new ArrayList<ItemSales>(byItem.values());
		Comparator<ItemSales> comparator = sortBy == 0 ? Comparator.comparingInt(ItemSales::getTotalSold) : Comparator.comparingDouble(ItemSales::getTotalRetail);
		sorted.sort(sortDescending ? comparator.reversed() : comparator);
		LinkedHashMap<ItemSales, Integer> ranked = new LinkedHashMap<ItemSales, Integer>();
		int rank = 1;
		for (ItemSales is : sorted) {
			ranked.put(is, rank++);
		}
		return ranked;
	}

	/**
	 * Best selling brands of the interval by dollars, at most count of them.
	 */
	public LinkedList<SalesForBrand> salesByBrand(HBInterval interval, Integer count) {
		return queryList("select brand.id, brand.name, sum(tli.quantity) as q, sum(tli.total) as t from transactionlineitem tli join transaction"
				+ " on tli.pId = transaction.id join cigar on tli.itemId = cigar.id join brand on cigar.brandId = brand.id where transaction.dateTime >= ?"
				+ " and transaction.dateTime <= ? group by brand.id, brand.name order by t desc" + (count != null && count > 0 ? " limit " + count : ""),
				rs -> new SalesForBrand(rs.getString("name"), rs.getInt("id"), rs.getInt("q"), rs.getDouble("t")), interval.getStart(), interval.getEnd());
	}

	/**
	 * Best selling items of the interval by dollars, at most count of them.
	 */
	public LinkedList<SalesForItem> salesByItem(HBInterval interval, Integer count) {
		return queryList("select tli.itemId, cigar.brandId, cigar.productType, sum(tli.quantity) as q, sum(tli.total) as t from transactionlineitem tli"
				+ " join transaction on tli.pId = transaction.id join cigar on tli.itemId = cigar.id where transaction.dateTime >= ? and transaction.dateTime <= ?"
				+ " group by tli.itemId, cigar.brandId, cigar.productType order by t desc" + (count != null && count > 0 ? " limit " + count : ""),
				rs -> new SalesForItem(rs.getInt("itemId"), Utils.resultSetGetInteger(rs, "brandId"), Utils.resultSetGetInteger(rs, "productType"), rs.getInt("q"),
						rs.getDouble("t")), interval.getStart(), interval.getEnd());
	}

	// cost and retail: the period's totals over the sold lines (the reports sum them per product type and brand)
	private static final String Q_ITEM_SALES_WITH_BRAND_AND_COMPANY = "select cigar.active, cigar.productType, cb.companyId, company.name, brand.id, brand.name,"
			+ " cigar.id, cigar.name, coalesce(s.q, 0) as q, itemsku.itemsPerSku, coalesce(s.c, 0) as c, itemsku.specialTax, coalesce(s.r, 0) as r from cigar"
			+ " join brand on cigar.brandId = brand.id left join (select brandId, min(companyId) as companyId from companybrand group by brandId) cb on cb.brandId = brand.id"
			+ " left join company on cb.companyId = company.id left join itemsku on itemsku.itemId = cigar.id and itemsku.masterSku = 1"
			+ " left join (select tli.itemId, sum(tli.quantity) as q, sum(tli.cost) as c, sum(tli.total) as r from transactionlineitem tli join transaction on tli.pId = transaction.id"
			+ " where transaction.dateTime >= ? and transaction.dateTime <= ? group by tli.itemId) s on s.itemId = cigar.id";

	private ItemSalesWithBrandAndCompany itemSalesWithBrandAndCompanyCreate(ResultSet rs, int ranking) throws SQLException {
		return new ItemSalesWithBrandAndCompany(rs.getBoolean("cigar.active"), Utils.resultSetGetInteger(rs, "cigar.productType"), Utils.resultSetGetInteger(rs, "cb.companyId"),
				rs.getString("company.name"), rs.getInt("brand.id"), rs.getString("brand.name"), rs.getInt("cigar.id"), rs.getString("cigar.name"), rs.getInt("q"),
				Utils.resultSetGetInteger(rs, "itemsku.itemsPerSku"), rs.getDouble("c"), rs.getDouble("itemsku.specialTax"), rs.getDouble("r"),
				ranking, null);
	}

	/**
	 * Items with their brand and company ranked by units sold in the interval, of the product
	 * type, company and brand (0: any) when given, at most limit of them (null: all); activeOnly
	 * leaves out inactive items. Keyed by item id.
	 */
	public LinkedHashMap<Integer, ItemSalesWithBrandAndCompany> reportByBrand(HBInterval interval, Integer productType, Integer companyId, Integer limit,
			int brandId, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(productType, "cigar.productType = ?");
		f.addIfNotNull(companyId, "cb.companyId = ?");
		f.addIf(brandId > 0, "brand.id = ?", brandId);
		f.addIf(activeOnly, "cigar.active = 1");
		LinkedList<Object> values = new LinkedList<Object>();
		values.add(interval.getStart());
		values.add(interval.getEnd());
		values.addAll(Arrays.asList(f.values()));
		LinkedHashMap<Integer, ItemSalesWithBrandAndCompany> map = new LinkedHashMap<Integer, ItemSalesWithBrandAndCompany>();
		int[] rank = { 1 };
		for (ItemSalesWithBrandAndCompany isbc : queryList(Q_ITEM_SALES_WITH_BRAND_AND_COMPANY + f.where() + " order by q desc, brand.name, cigar.name"
				+ (limit != null && limit > 0 ? " limit " + limit : ""), rs -> itemSalesWithBrandAndCompanyCreate(rs, rank[0]++), values.toArray())) {
			map.put(isbc.getItemId(), isbc);
		}
		return map;
	}

	/**
	 * Items with their brand and company and units sold in the period, of the product type when
	 * given; activeOnly leaves out inactive items, soldOnly those without sales.
	 */
	public LinkedList<ItemSalesWithBrandAndCompany> reportByCompany(DateTime start, DateTime end, Integer productType, boolean activeOnly, boolean soldOnly) {
		Filter f = new Filter();
		f.addIfNotNull(productType, "cigar.productType = ?");
		f.addIf(activeOnly, "cigar.active = 1");
		f.addIf(soldOnly, "s.q > 0");
		LinkedList<Object> values = new LinkedList<Object>();
		values.add(start);
		values.add(end);
		values.addAll(Arrays.asList(f.values()));
		int[] rank = { 1 };
		return queryList(Q_ITEM_SALES_WITH_BRAND_AND_COMPANY + f.where() + " order by company.name, brand.name, q desc",
				rs -> itemSalesWithBrandAndCompanyCreate(rs, rank[0]++), values.toArray());
	}

	private TopCustomer topCustomerCreate(ResultSet rs) throws SQLException {
		int count = rs.getInt("c");
		double total = rs.getDouble("t");
		return new TopCustomer(rs.getInt("id"), rs.getString("firstName"), rs.getString("lastName"), Utils.resultSetGetInteger(rs, "membershipLevel"), count, total,
				count == 0 ? 0.0 : Utils.round(total / count), Utils.resultSetGetDateTimeFromTimestamp(rs, "lastTransaction"));
	}

	/**
	 * Accounts by spending in the period, the biggest (getTop) or the smallest first, limited to or
	 * leaving out the accounts given, at most limit of them.
	 */
	public LinkedList<TopCustomer> reportTopAccounts(DateTime start, DateTime end, Boolean onlyAccountIds, LinkedList<Integer> accountIds, Integer limit,
			boolean getTop) {
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", start);
		f.add("transaction.dateTime <= ?", end);
		if (onlyAccountIds != null && accountIds != null && !accountIds.isEmpty()) {
			f.add("account.id " + (onlyAccountIds ? "in" : "not in") + " (" + placeholders(accountIds) + ")", accountIds);
		}
		return queryList("select account.id, account.firstName, account.lastName, account.membershipLevel, count(*) as c, sum(transaction.total) as t,"
				+ " max(transaction.dateTime) as lastTransaction from transaction join account on transaction.accountid = account.id" + f.where()
				+ " group by account.id, account.firstName, account.lastName, account.membershipLevel order by t " + (getTop ? "desc" : "asc")
				+ (limit != null && limit > 0 ? " limit " + limit : ""), rs -> topCustomerCreate(rs), f.values());
	}

	/**
	 * Accounts (of those given, or all) without a sale in the period, with their last visit.
	 */
	public LinkedList<TopCustomer> reportAccountsWithNoSales(DateTime start, DateTime end, LinkedList<Integer> accountIds, Integer limit) {
		Filter f = new Filter();
		f.add("account.id not in (select accountid from transaction where accountid is not null and dateTime >= ? and dateTime <= ?)", start, end);
		f.addIf(accountIds != null && !accountIds.isEmpty(), "account.id in (" + (accountIds == null ? "" : placeholders(accountIds)) + ")", accountIds);
		return queryList("select account.id, account.firstName, account.lastName, account.membershipLevel, 0 as c, 0 as t,"
				+ " (select max(dateTime) from transaction where accountid = account.id) as lastTransaction from account" + f.where()
				+ " order by lastTransaction desc" + (limit != null && limit > 0 ? " limit " + limit : ""), rs -> topCustomerCreate(rs), f.values());
	}

	/**
	 * Payments received per payment type name over the business days of the period.
	 */
	public LinkedHashMap<String, Double> getSalesByPaymentType(DateTime start, DateTime end) {
		LinkedHashMap<String, Double> map = new LinkedHashMap<String, Double>();
		for (KeyValuePair kvp : queryList(QueryConstants.Q_GET_SALES_BY_TYPE_FOR_RANGE, rs -> new KeyValuePair(rs.getString(2), rs.getDouble(1)), asDate(start),
				asDate(end))) {
			map.put((String) kvp.getKey(), (Double) kvp.getValue());
		}
		return map;
	}

	/**
	 * Payments of the type received on the business day, of the stations when given.
	 */
	public double getSalesForDay(DateTime day, int paymentType, int storeId, ArrayList<Integer> stationIds) {
		return queryDoubleZeroIfNull("select sum(transactionpayment.amount) from transactionpayment join transaction on transactionpayment.transactionId = transaction.id"
				+ " where transaction.date = ? and transactionpayment.paymentMethod = ? and (transaction.storeId = ? or transaction.storeId is null)"
				+ stationFilter(stationIds), asDate(day), paymentType, storeId, stationValues(stationIds));
	}

	/**
	 * Cash taken since the given time, of the stations when given.
	 */
	public double getCashSalesForDay(DateTime since, Integer storeId, ArrayList<Integer> stationIds) {
		return queryDoubleZeroIfNull("select sum(transactionpayment.amount) from transactionpayment join transaction on transactionpayment.transactionId = transaction.id"
				+ " where transaction.dateTime >= ? and transactionpayment.paymentMethod = ? and (transaction.storeId = ? or transaction.storeId is null)"
				+ stationFilter(stationIds), since, SMoKEMetaData.getPaymentTypeIDs().get("Cash"), storeId, stationValues(stationIds));
	}

	/**
	 * Payments of the named card type since the given time, of the stations when given.
	 */
	public double getCreditSalesForDay(DateTime since, Integer storeId, ArrayList<Integer> stationIds, String paymentTypeName) {
		return queryDoubleZeroIfNull("select sum(transactionpayment.amount + coalesce(cc.tipAmount, 0)) from transactionpayment join transaction"
				+ " on transactionpayment.transactionId = transaction.id left join paymentcreditcard cc on cc.transactionpaymentId = transactionpayment.id"
				+ " where transaction.dateTime >= ? and transactionpayment.paymentMethod = ? and (transaction.storeId = ? or transaction.storeId is null)"
				+ stationFilter(stationIds), since, SMoKEMetaData.getPaymentTypeIDs().get(paymentTypeName), storeId, stationValues(stationIds));
	}

	/**
	 * Refunds paid back with the named payment type over the business days of the period, of the
	 * stations when given.
	 */
	public double getRefundsForDay(DateTime start, DateTime end, String paymentTypeName, Integer storeId, ArrayList<Integer> stationIds) {
		Filter f = new Filter();
		f.add("refund.date >= ?", asDate(start));
		f.add("refund.date <= ?", asDate(end));
		f.add("refundpayment.paymentType = ?", SMoKEMetaData.getPaymentTypeIDs().get(paymentTypeName));
		f.add("(refund.storeId = ? or refund.storeId is null)", storeId);
		f.addIf(stationIds != null && !stationIds.isEmpty(), "refund.stationId in (" + (stationIds == null ? "" : placeholders(stationIds)) + ")", stationIds);
		return queryDoubleZeroIfNull("select sum(refundpayment.amount) from refundpayment join refund on refundpayment.refundId = refund.id" + f.where(), f.values());
	}

	public double getRefundsForToday(String paymentTypeName, Integer storeId, ArrayList<Integer> stationIds) {
		DateTime today = SmokeUtils.getDayForReporting();
		return getRefundsForDay(today, today, paymentTypeName, storeId, stationIds);
	}

	/**
	 * Returns made of the line item.
	 */
	public int getReturnsForLineItem(Integer lineItemId) {
		return queryIntegerZeroIfNull("select sum(quantity) from refundItem where transactionLineItemId = ?", lineItemId);
	}

	/**
	 * Comps used by the user on the business day.
	 */
	public double getCompsForDay(HBUser user, DateTime day) {
		return queryDoubleZeroIfNull("select sum(transactionpayment.amount) from transactionpayment join paymentcomp on paymentcomp.transactionpaymentId = transactionpayment.id"
				+ " join transaction on transactionpayment.transactionId = transaction.id where paymentcomp.userId = ? and transaction.date = ?", user.getId(), asDate(day));
	}

	/**
	 * Cash tips (the cash tips items) taken on the business day.
	 */
	public double getCashTipsForDate(DateTime day) {
		return queryDoubleZeroIfNull("select sum(cashTips) from payroll where date = ? and deleted = 0", asDate(day));
	}

	private static final String Q_DRAWER = "select * from drawer";

	/**
	 * The opening (0) or closing (1) count of the station for the business day.
	 */
	public DrawerOpenCloseInformation drawerOpenCloseInformationGet(Integer stationId, DateTime day, int openClose) {
		return queryOne(Q_DRAWER + " where stationId = ? and date = ? and openClose = ? order by dateTime desc limit 1",
				rs -> DrawerOpenCloseInformation.createFromResultSet(rs), stationId, asDate(day), openClose);
	}

	public DrawerOpenCloseInformation getLastOpeningDrawerOpenCloseInformationLastBeforeThisDate(DateTime dateTime, Integer stationId) {
		return queryOne(Q_DRAWER + " where stationId = ? and openClose = 0 and dateTime <= ? order by dateTime desc limit 1",
				rs -> DrawerOpenCloseInformation.createFromResultSet(rs), stationId, dateTime);
	}

	public DrawerOpenCloseInformation getLastClosingDrawerOpenCloseInformationLastBeforeThisDate(DateTime dateTime, Integer stationId) {
		return queryOne(Q_DRAWER + " where stationId = ? and openClose = 1 and date < ? order by dateTime desc limit 1",
				rs -> DrawerOpenCloseInformation.createFromResultSet(rs), stationId, asDate(dateTime));
	}

	/**
	 * Cash the drawer started the business day with.
	 */
	public double getStartingCashForDay(Integer stationId, DateTime day) {
		return queryDoubleZeroIfNull("select openingActual from drawer where stationId = ? and date = ? and openClose = 0 order by dateTime desc limit 1", stationId,
				asDate(day));
	}

	public double getStartingCashForToday(Integer stationId) {
		return getStartingCashForDay(stationId, SmokeUtils.getDayForReporting());
	}

	/**
	 * Cash the drawer should hold at opening: what the last closing left for the next day.
	 */
	public double getExpectedCashForOpening(DateTime day, Integer storeId, Integer stationId) {
		return queryDoubleZeroIfNull("select closingCashNextDayStart from drawer where stationId = ? and (storeId = ? or storeId is null) and openClose = 1"
				+ " and date < ? order by dateTime desc limit 1", stationId, storeId, asDate(day));
	}

	/**
	 * Cash put in (positive) or taken out (negative) of the drawers by hand since the given time.
	 */
	public double getDrawerTransactionsSinceOpening(DateTime since, Integer storeId, ArrayList<Integer> stationIds) {
		Filter f = new Filter();
		f.add("dateTime >= ?", since);
		f.add("(storeId = ? or storeId is null)", storeId);
		f.addIf(stationIds != null && !stationIds.isEmpty(), "stationId in (" + (stationIds == null ? "" : placeholders(stationIds)) + ")", stationIds);
		return queryDoubleZeroIfNull("select sum(amount) from drawertransactions" + f.where(), f.values());
	}

	public double getDrawerTransactionsSinceOpeningToday(Integer storeId, ArrayList<Integer> stationIds) {
		return getDrawerTransactionsSinceOpening(SmokeUtils.getDayForReporting(), storeId, stationIds);
	}

	/**
	 * Cash in the safe: the sum of the safe transactions.
	 */
	public double getBankTotal() {
		return queryDoubleZeroIfNull("select sum(amount) from bank");
	}

	/**
	 * Safe transactions of the period of the types given (comma separated type numbers, all when
	 * empty).
	 */
	public LinkedList<SafeTransaction> getSafeTransactions(DateTime start, DateTime end, String types) {
		Filter f = new Filter();
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		LinkedList<Integer> typeIds = new LinkedList<Integer>();
		if (types != null) {
			for (String t : types.split(",")) {
				if (t.trim().length() > 0) {
					typeIds.add(Integer.parseInt(t.trim()));
				}
			}
		}
		f.addIf(!typeIds.isEmpty(), "type in (" + placeholders(typeIds) + ")", typeIds);
		return queryList("select * from bank" + f.where() + " order by dateTime desc", rs -> new SafeTransaction(rs.getInt("id"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), Utils.resultSetGetInteger(rs, "stationId"), rs.getString("description"), rs.getInt("type"),
				rs.getDouble("amount"), rs.getString("notes"), Utils.resultSetGetInteger(rs, "payrollEmployeeId"), Utils.resultSetGetInteger(rs, "recordingEmployeeId"),
				rs.getString("tag")), f.values());
	}

	public void deleteSafeTransaction(Integer id) {
		update("delete from bank where id = ?", id);
	}

	/**
	 * Bank deposits of the cash sales of the period: the safe transactions tagged with the period
	 * (SmokeUtils.depositCashSales), as the amounts deposited.
	 */
	public LinkedHashMap<Integer, CashHandlingEntry> getDeposits(String periodTag) {
		return queryMapById("select * from bank where tag = ? order by dateTime", rs -> new CashHandlingEntry(rs.getInt("id"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), Utils.resultSetGetInteger(rs, "stationId"), rs.getInt("recordingEmployeeId"),
				Math.abs(rs.getDouble("amount"))), periodTag);
	}

	/**
	 * Closings moving cash to the safe that nobody confirmed yet.
	 */
	public LinkedList<CashHandlingEntry> getUnverifiedCashToSafeEntries() {
		return queryList("select * from drawer where openClose = 1 and closingCashMovingToBank > 0 and cashToBankVerified is null order by dateTime",
				rs -> new CashHandlingEntry(rs.getInt("id"), Utils.resultSetGetDateTimeFromDate(rs, "date"), Utils.resultSetGetInteger(rs, "stationId"),
						rs.getInt("employeeId"), rs.getDouble("closingCashMovingToBank")));
	}

	public void setCashToBankEntryAsVerified(Integer userId, Integer drawerId) {
		update("update drawer set cashToBankVerified = ? where id = ?", String.valueOf(userId), drawerId);
	}

	/**
	 * Business days whose card receipts nobody confirmed yet, with their card sales and tips.
	 */
	public LinkedList<CreditCardReceipts> getUnverifiedCreditCardReceipts() {
		return queryList("select date, sum(closingCreditPOS) as sales, sum(coalesce(closingCreditCardTips, 0)) as tips from drawer where openClose = 1"
				+ " and creditCardVerified is null group by date order by date", rs -> new CreditCardReceipts(Utils.resultSetGetDateTimeFromDate(rs, "date"),
						rs.getDouble("sales"), rs.getDouble("tips")));
	}

	public void setCreditCardReceiptAsVerified(String employeeId, Timestamp date) {
		update("update drawer set creditCardVerified = ? where openClose = 1 and date = ?", employeeId, new Date(date.getTime()));
	}

	/**
	 * Number and total of the taxable line items of the interval.
	 */
	public int getNumberOfTaxableLineItems(HBInterval interval) {
		return queryIntegerZeroIfNull("select count(*) from transactionlineitem tli join transaction on tli.pId = transaction.id where tli.taxExempt = 0"
				+ " and transaction.dateTime >= ? and transaction.dateTime <= ?", interval.getStart(), interval.getEnd());
	}

	/**
	 * Total of the line item discounts given in the interval.
	 */
	public double getDiscounts(HBInterval interval) {
		return queryDoubleZeroIfNull("select sum(tli.discountAmount) from transactionlineitem tli join transaction on tli.pId = transaction.id"
				+ " where transaction.dateTime >= ? and transaction.dateTime <= ?", interval.getStart(), interval.getEnd());
	}

	/**
	 * Items sold on the business day with the average price they sold for, and items bought that day
	 * (with no price), by item id.
	 */
	public HashMap<Integer, Double> getItemsBoughtAndSoldForDay(DateTime day) {
		HashMap<Integer, Double> map = new HashMap<Integer, Double>();
		for (Integer itemId : queryIntegerList("select distinct orderDetails.itemId from orderDetails join purchaseorder on orderDetails.parentId = purchaseorder.id"
				+ " where date(purchaseorder.dateOrderReceived) = ?", asDate(day))) {
			map.put(itemId, null);
		}
		for (KeyValuePair kvp : queryList("select tli.itemId, sum(tli.total) / sum(tli.quantity) as r from transactionlineitem tli join transaction"
				+ " on tli.pId = transaction.id where transaction.date = ? group by tli.itemId having sum(tli.quantity) <> 0",
				rs -> new KeyValuePair(rs.getInt("itemId"), rs.getDouble("r")), asDate(day))) {
			map.put((Integer) kvp.getKey(), (Double) kvp.getValue());
		}
		return map;
	}

	/**
	 * Sales tax collected in the period per tax.
	 */
	public LinkedHashSet<TaxNumbers> salesTaxCollectedForInterval(IntervalForPeriod ifp) {
		return new LinkedHashSet<TaxNumbers>(queryList("select tax.taxId, sum(tax.taxAmount) as t from transactionlineitemtax tax join transactionlineitem tli"
				+ " on tax.transactionLineItemId = tli.id join transaction on tli.pId = transaction.id where transaction.dateTime >= ? and transaction.dateTime <= ?"
				+ " group by tax.taxId order by tax.taxId", rs -> new TaxNumbers(ifp, rs.getInt("taxId"), rs.getDouble("t")), ifp.getStart(), ifp.getEnd()));
	}

	/**
	 * Sales taxes, active ones only when asked, in force at the date when one is given.
	 */
	public LinkedHashMap<Integer, SalesTax> salesTaxGet(boolean activeOnly, DateTime at) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		if (at != null) {
			f.add("(startDate is null or startDate <= ?)", at);
			f.add("(endDate is null or endDate >= ?)", at);
		}
		return queryMapById("select * from salestax" + f.where() + " order by calculationOrder, name", rs -> SalesTax.createFromResultSet(rs), f.values());
	}

	private static HashSet<Integer> integerSet(String s) {
		HashSet<Integer> set = new HashSet<Integer>();
		if (s != null) {
			for (String part : s.split(",")) {
				if (part.trim().length() > 0) {
					set.add(Integer.parseInt(part.trim()));
				}
			}
		}
		return set;
	}

	public LinkedHashMap<Integer, SpecialTax> specialTaxGet(boolean activeOnly, DateTime at) {
		Filter f = new Filter();
		f.addIf(activeOnly, "active = 1");
		if (at != null) {
			f.add("(startDate is null or startDate <= ?)", at);
			f.add("(endDate is null or endDate >= ?)", at);
		}
		return queryMapById("select * from specialtax" + f.where() + " order by name", rs -> new SpecialTax(rs.getInt("id"), rs.getString("name"),
				Utils.resultSetGetInteger(rs, "frequency"), Utils.resultSetGetInteger(rs, "type"), Utils.resultSetGetDouble(rs, "amount"),
				Utils.resultSetGetInteger(rs, "applyToType"), Utils.resultSetGetDouble(rs, "itemAmountMin"), Utils.resultSetGetDouble(rs, "itemAmountMax"),
				Utils.resultSetGetDouble(rs, "capAmount"), integerSet(rs.getString("productTypesRestricted")), Utils.resultSetGetDateTimeFromTimestamp(rs, "startDate"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "endDate"), rs.getBoolean("active"), rs.getString("notes")), f.values());
	}

	/**
	 * Records the sales tax return filed for the period with its figures.
	 */
	public void setSalesTaxPaid(Integer frequency, int year, int month, int quarter, HBInterval interval, Timestamp datePaid, double cashDeposited,
			double cashSales, double creditSales, double otherSales, double totalSales, double taxableSales, double nonTaxableSales, double taxCollected,
			double taxDue, double discount, double penalty, double interest, double amountPaid) {
		update("insert into salestaxpaid (frequency, year, month, quarter, start, end, datePaid, cashDeposited, cashSales, creditSales, otherSales, totalSales,"
				+ " taxableSales, nonTaxableSales, taxCollected, taxDue, discount, penalty, interest, amountPaid) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				frequency, year, month, quarter, interval.getStart(), interval.getEnd(), datePaid, cashDeposited, cashSales, creditSales, otherSales, totalSales,
				taxableSales, nonTaxableSales, taxCollected, taxDue, discount, penalty, interest, amountPaid);
	}

	/**
	 * What was sold in the interval of the product types the special tax applies to, by product
	 * type, per item sku.
	 */
	public HashMap<Integer, ProductTypesSold> getItemsForIntervalWithSpecialTax(SpecialTax specialTax, HBInterval interval) {
		HashMap<Integer, ProductTypesSold> map = new HashMap<Integer, ProductTypesSold>();
		HashSet<Integer> productTypes = specialTax.getProductTypesRestricted();
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", interval.getStart());
		f.add("transaction.dateTime <= ?", interval.getEnd());
		f.addIf(productTypes != null && !productTypes.isEmpty(), "tli.productTypeId in (" + (productTypes == null ? "" : placeholders(productTypes)) + ")",
				productTypes);
		for (Object[] row : queryList("select tli.productTypeId, tli.itemId, tli.itemSkuId, max(tli.itemName) as name, max(itemsku.packagingTypeId) as pt,"
				+ " max(coalesce(tli.itemSkuItemsPerSku, 1)) as ips, sum(coalesce(tli.itemSkuQuantity, 0)) as skuq, sum(tli.quantity) as q, sum(tli.cost) as c,"
				+ " sum(tli.total) as t from transactionlineitem tli join transaction on tli.pId = transaction.id left join itemsku on tli.itemSkuId = itemsku.id"
				+ f.where() + " group by tli.productTypeId, tli.itemId, tli.itemSkuId", rs -> new Object[] { rs.getInt("productTypeId"),
						new ItemsSkusSold(rs.getInt("productTypeId"), rs.getInt("itemId"), rs.getInt("itemSkuId"), rs.getString("name"), rs.getInt("pt"), rs.getInt("ips"),
								rs.getInt("skuq"), rs.getInt("q"), rs.getDouble("c"), rs.getDouble("t")) }, f.values())) {
			map.computeIfAbsent((Integer) row[0], k -> new ProductTypesSold(k)).addItemSkuSold((ItemsSkusSold) row[1]);
		}
		return map;
	}

	/**
	 * Discounted line items of the interval, of the product type and employee when given, with at
	 * least the discount given, of the discount reasons given.
	 */
	public LinkedHashSet<TransactionLineItemBasicWithDiscount> getTransactionItemsForIntervalAndProductTypeAndDiscountAmountAndTransactionId(
			HBInterval interval, Integer productType, Double minimumDiscount, Integer userId, ArrayList<String> discountReasons) {
		Filter f = new Filter();
		f.add("transaction.dateTime >= ?", interval.getStart());
		f.add("transaction.dateTime <= ?", interval.getEnd());
		f.add("tli.discountAmount <> 0");
		f.addIfNotNull(productType, "tli.productTypeId = ?");
		f.addIfNotNull(minimumDiscount, "abs(tli.discountAmount) >= ?");
		f.addIfNotNull(userId, "tli.salesEmployeeId = ?");
		f.addIf(discountReasons != null && !discountReasons.isEmpty(),
				"tli.discountReason in (" + (discountReasons == null ? "" : placeholders(discountReasons)) + ")", discountReasons);
		return new LinkedHashSet<TransactionLineItemBasicWithDiscount>(queryList("select tli.*, transaction.dateTime as transactionDateTime from transactionlineitem tli"
				+ " join transaction on tli.pId = transaction.id" + f.where() + " order by transaction.dateTime", rs -> TransactionLineItemBasicWithDiscount.createFromResultSet(rs),
				f.values()));
	}

	/**
	 * Purchases received in the interval per product type.
	 */
	public LinkedList<TypeSalesProductType> productTypePurchasesGet(HBInterval interval) {
		return queryList("select cigar.productType, productType.productType as name, sum(d.quantity * d.itemsPerUnit) as q, sum(d.totalCost) as t from orderDetails d"
				+ " join purchaseorder o on d.parentId = o.id join cigar on d.itemId = cigar.id left join productType on cigar.productType = productType.id"
				+ " where o.dateOrderReceived >= ? and o.dateOrderReceived <= ? group by cigar.productType, productType.productType",
				rs -> new TypeSalesProductType(0, Utils.resultSetGetInteger(rs, "productType"), rs.getString("name"), rs.getInt("q"), rs.getDouble("t"), 0.0,
						rs.getDouble("t"), false), interval.getStart(), interval.getEnd());
	}

	/**
	 * Returns to companies in the interval per product type.
	 */
	public LinkedList<TypeSalesProductType> productTypeReturnsGet(HBInterval interval) {
		return queryList("select cigar.productType, productType.productType as name, sum(d.quantity * d.itemsPerUnit) as q, sum(d.totalCost) as t from orderreturndetails d"
				+ " join orderreturn o on d.parentId = o.id join cigar on d.itemId = cigar.id left join productType on cigar.productType = productType.id"
				+ " where o.dateReturned >= ? and o.dateReturned <= ? group by cigar.productType, productType.productType",
				rs -> new TypeSalesProductType(1, Utils.resultSetGetInteger(rs, "productType"), rs.getString("name"), -rs.getInt("q"), rs.getDouble("t"), 0.0,
						rs.getDouble("t"), false), interval.getStart(), interval.getEnd());
	}

	/**
	 * The query of a stored report, each row as an HBObjectDatabaseResults numbered from 1.
	 */
	public LinkedList<HBObject> executeMiscReport(String query) {
		int[] row = { 1 };
		return queryList(query, rs -> {
			LinkedList<Object> values = new LinkedList<Object>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				values.add(rs.getObject(i));
			}
			return new HBObjectDatabaseResults(row[0]++, values);
		});
	}

	private static final String Q_STATS = "select %s as salesDate, sum(subtotal) as total, sum(total) as totalWithTax, sum(profit) as profit, count(*) as ticketCount,"
			+ " sum(coalesce(c.comps, 0)) as comps from transaction left join (select transactionId, sum(amount) as comps from transactionpayment where id in"
			+ " (select transactionpaymentId from paymentcomp) or id in (select transactionpaymentId from paymentcompstore) group by transactionId) c"
			+ " on c.transactionId = transaction.id where date is not null group by %s order by 1";

	private HashMap<DateTime, DayReport> stats(String period) {
		HashMap<DateTime, DayReport> map = new HashMap<DateTime, DayReport>();
		for (DayReport dr : queryList(String.format(Q_STATS, period, period), rs -> DayReport.createFromResultSetCS(rs))) {
			map.put(dr.getDate(), dr);
		}
		return map;
	}

	public HashMap<DateTime, DayReport> statsDaily() {
		return stats("date");
	}

	public HashMap<DateTime, DayReport> statsWeekly() {
		return stats("date_sub(date, interval weekday(date) day)");
	}

	public HashMap<DateTime, DayReport> statsMonthly() {
		return stats("date_sub(date, interval dayofmonth(date) - 1 day)");
	}

	public HashMap<DateTime, DayReport> statsQuarterly() {
		return stats("makedate(year(date), 1) + interval (quarter(date) - 1) quarter");
	}

	/**
	 * Business days with sales, by year.
	 */
	public HashMap<Integer, Integer> getDaysOfSalesPerYear() {
		return queryMap("select year(date) as y, count(distinct date) as c from transaction where date is not null group by year(date)", rs -> rs.getInt("y"),
				rs -> rs.getInt("c"));
	}

	public int getFirstYearOfSales() {
		Integer year = queryInteger("select min(year(date)) from transaction");
		return year == null ? new DateTime().getYear() : year;
	}

	/**
	 * The day of week (joda, 1 Monday) the store's first business day fell on.
	 */
	public int getFirstDayOfWeekForDailySalesReporting() {
		DateTime first = queryOne("select min(date) from transaction", rs -> Utils.resultSetGetDateTimeFromDate(rs, 1));
		return first == null ? 1 : first.getDayOfWeek();
	}

	/**
	 * Business days whose profit was more than the ratio of their sales.
	 */
	public ArrayList<DateTime> getDatesWithHighProfitPercentage(double ratio) {
		return new ArrayList<DateTime>(queryList("select date from transaction where date is not null group by date having sum(subtotal) > 0"
				+ " and sum(profit) / sum(subtotal) > ? order by date", rs -> Utils.resultSetGetDateTimeFromDate(rs, "date"), ratio));
	}

	/**
	 * Average sales of the business days falling on the day of week (joda) in the interval.
	 */
	public double getAverageAmountForDOW(int dayOfWeek, HBInterval interval) {
		return queryDoubleZeroIfNull("select avg(t) from (select date, sum(total) as t from transaction where dayofweek(date) = ? and dateTime >= ? and dateTime <= ?"
				+ " group by date) d", mysqlDayOfWeek(dayOfWeek), interval.getStart(), interval.getEnd());
	}

	/**
	 * Transaction count and average transaction per year and day of week (joda) over the years,
	 * keyed by DailySalesAverageTransactionAndTransactionCount.buildKey(year, dow).
	 */
	public HashMap<String, DailySalesAverageTransactionAndTransactionCount> getAverageTransactionAndTransactionCount(Integer firstYear, Integer lastYear) {
		HashMap<String, DailySalesAverageTransactionAndTransactionCount> map = new HashMap<String, DailySalesAverageTransactionAndTransactionCount>();
		for (DailySalesAverageTransactionAndTransactionCount d : queryList("select year(date) as y, dayofweek(date) as d, count(*) as c, avg(total) as a"
				+ " from transaction where year(date) >= ? and year(date) <= ? group by year(date), dayofweek(date)", rs -> {
					int dow = rs.getInt("d") == 1 ? 7 : rs.getInt("d") - 1;
					return new DailySalesAverageTransactionAndTransactionCount(dow, rs.getInt("y"), rs.getInt("c"), rs.getDouble("a"));
				}, firstYear, lastYear)) {
			map.put(d.getKey(), d);
		}
		return map;
	}

	/**
	 * Day information of each year for the same day of week within three days of the day of year
	 * (the same weekday of the same week), by year.
	 */
	public HashMap<Integer, DayInformation> dayInformationGet(int dow, int doy) {
		HashMap<Integer, DayInformation> map = new HashMap<Integer, DayInformation>();
		for (DayInformation di : queryList("select * from dayinformation where dow = ? and doy between ? and ?", rs -> DayInformation.createFromResultSet(rs), dow, doy - 3,
				doy + 3)) {
			map.put(di.getDate().getYear(), di);
		}
		return map;
	}

	public DayInformation dayInformationGetLast() {
		return queryOne("select * from dayinformation order by date desc limit 1", rs -> DayInformation.createFromResultSet(rs));
	}

	/**
	 * Sales of each year on the day with the day of week and day of year, by year.
	 */
	public LinkedHashMap<Integer, DailySales> getSalesForDow(int dow, int doy) {
		return queryMap("select dayinformation.date, sum(transaction.subtotal) as s, sum(transaction.total) as t, sum(transaction.profit) as p from dayinformation"
				+ " join transaction on transaction.date = dayinformation.date where dayinformation.dow = ? and dayinformation.doy = ? group by dayinformation.date"
				+ " order by dayinformation.date", rs -> Utils.resultSetGetDateTimeFromDate(rs, "date").getYear(), rs -> {
					double sales = rs.getDouble("s");
					double profit = rs.getDouble("p");
					return new DailySales(Utils.resultSetGetDateTimeFromDate(rs, "date"), sales, rs.getDouble("t"), profit, sales == 0 ? 0 : profit / sales);
				}, dow, doy);
	}

	// ------------------------------------------------------------------------------------------
	// TEXT MESSAGES (SMS), CONSENT, CAMPAIGNS, CELL PROVIDERS AND CALL FORWARDING
	// ------------------------------------------------------------------------------------------

	/**
	 * Accounts whose latest text message consent is OPT IN (a later STOP takes them off), by phone
	 * number; includeAllMobile takes every account with a mobile number instead.
	 */
	public LinkedHashMap<Long, SMSAccount> getOptedInAccounts() {
		return getOptedInAccounts(false);
	}

	public LinkedHashMap<Long, SMSAccount> getOptedInAccounts(boolean includeAllMobile) {
		LinkedHashMap<Long, SMSAccount> map = new LinkedHashMap<Long, SMSAccount>();
		for (SMSAccount a : queryList("select id as accountId, firstname, lastname, phonenumber, iscellphone, cellProvider, email, membershipLevel from account"
				+ " where isActive = 1 and phonenumber is not null and " + (includeAllMobile ? "iscellphone = 1" : "phonenumber in (select phoneNumber from smsconsent where id in"
				+ " (select max(id) from smsconsent group by phoneNumber) and status = ?)") + " order by lastname, firstname",
				rs -> SMSAccount.createFromResultSetX(rs), includeAllMobile ? new Object[0] : new Object[] { SMSConsent.STATUS_OPT_IN })) {
			map.put(a.getPhoneNumber(), a);
		}
		return map;
	}

	/**
	 * Name and number of every account with a phone number, by phone number.
	 */
	public HashMap<Long, SMSAccount> getAccountsNameAndNumber() {
		HashMap<Long, SMSAccount> map = new HashMap<Long, SMSAccount>();
		for (SMSAccount a : queryList("select id as accountId, firstname, lastname, phonenumber, iscellphone, cellProvider, email, membershipLevel from account"
				+ " where phonenumber is not null", rs -> SMSAccount.createFromResultSetX(rs))) {
			map.put(a.getPhoneNumber(), a);
		}
		return map;
	}

	public SMSAccount smsAccountsGetForPhoneNumber(Long phoneNumber) {
		return queryOne("select id as accountId, firstname, lastname, phonenumber, iscellphone, cellProvider, email, membershipLevel from account where phonenumber = ?"
				+ " order by id limit 1", rs -> SMSAccount.createFromResultSetX(rs), phoneNumber);
	}

	/**
	 * Accounts for a text message campaign: buying (in the period when given) at least the spending
	 * and transaction count, of the companies, brands, items given, at the account levels, with the
	 * tags to include and without those to exclude, consenting, fathers, mothers or married when
	 * asked. By account id.
	 */
	public LinkedHashMap<Integer, SMSAccount> smsAccountsGet(DateTime start, DateTime end, Double minSpending, Integer transactionCount,
			LinkedList<Integer> companies, LinkedList<Integer> brands, LinkedList<Integer> items, LinkedList<Integer> accountLevels, LinkedList<Integer> tagsInclude,
			LinkedList<Integer> tagsExclude, boolean consentedOnly, boolean fathers, boolean mothers, boolean married) {
		Filter sales = new Filter();
		sales.add("transaction.accountid = account.id");
		sales.addIfNotNull(start, "transaction.dateTime >= ?");
		sales.addIfNotNull(end, "transaction.dateTime <= ?");
		Filter f = new Filter();
		f.add("account.isActive = 1");
		f.add("account.phonenumber is not null");
		if (minSpending != null && minSpending > 0) {
			f.add("(select coalesce(sum(transaction.total), 0) from transaction" + sales.where() + ") >= ?", sales.values(), minSpending);
		}
		if (transactionCount != null && transactionCount > 0) {
			f.add("(select count(*) from transaction" + sales.where() + ") >= ?", sales.values(), transactionCount);
		}
		Filter bought = new Filter();
		bought.add("transaction.accountid = account.id");
		bought.addIfNotNull(start, "transaction.dateTime >= ?");
		bought.addIfNotNull(end, "transaction.dateTime <= ?");
		boolean anyProduct = false;
		if (companies != null && !companies.isEmpty()) {
			bought.add("cigar.brandId in (select brandId from companybrand where companyId in (" + placeholders(companies) + "))", companies);
			anyProduct = true;
		}
		if (brands != null && !brands.isEmpty()) {
			bought.add("cigar.brandId in (" + placeholders(brands) + ")", brands);
			anyProduct = true;
		}
		if (items != null && !items.isEmpty()) {
			bought.add("cigar.id in (" + placeholders(items) + ")", items);
			anyProduct = true;
		}
		if (anyProduct) {
			f.add("exists (select 1 from transactionlineitem tli join transaction on tli.pId = transaction.id join cigar on tli.itemId = cigar.id" + bought.where() + ")",
					bought.values());
		}
		f.addIf(accountLevels != null && !accountLevels.isEmpty(),
				"account.membershipLevel in (" + (accountLevels == null ? "" : placeholders(accountLevels)) + ")", accountLevels);
		f.addIf(tagsInclude != null && !tagsInclude.isEmpty(), "account.id in (select linkId from taglink where tagId in ("
				+ (tagsInclude == null ? "" : placeholders(tagsInclude)) + "))", tagsInclude);
		f.addIf(tagsExclude != null && !tagsExclude.isEmpty(), "account.id not in (select linkId from taglink where tagId in ("
				+ (tagsExclude == null ? "" : placeholders(tagsExclude)) + "))", tagsExclude);
		f.addIf(consentedOnly, "account.smsConsentToReceive = 1");
		f.addIf(fathers, "account.isFather = 1");
		f.addIf(mothers, "account.isMother = 1");
		f.addIf(married, "account.isMarried = 1");
		return queryMap("select account.id as accountId, firstname, lastname, phonenumber, iscellphone, cellProvider, email, membershipLevel from account" + f.where()
				+ " order by lastname, firstname", rs -> rs.getInt("accountId"), rs -> SMSAccount.createFromResultSetX(rs), f.values());
	}

	public KeyValuePair accountGetIdAndNameForPhoneNumber(Long phoneNumber) {
		return XaccountGetIdAndNameForPhoneNumber(phoneNumber);
	}

	public HBAccount accountGetByWooCommerceId(Long wooCommerceId) {
		return queryOne("select * from account where wooCommerceId = ? order by id limit 1", rs -> HBAccount.createFromResultSet(this, rs), wooCommerceId);
	}

	/**
	 * Every phone number on the accounts.
	 */
	public HashSet<Long> phoneNumbersGet() {
		return new HashSet<Long>(queryList("select distinct phoneNumber from account where phoneNumber is not null", rs -> rs.getLong(1)));
	}

	private SMSConsent smsConsentCreate(ResultSet rs) throws SQLException {
		return SMSConsent.createFromResultSet(rs);
	}

	/**
	 * Consent records of the account and/or phone number, newest first (oldest first when
	 * newestFirst is false).
	 */
	public LinkedList<SMSConsent> smsConsentGet(Integer accountId, Long phoneNumber, boolean newestFirst) {
		Filter f = new Filter();
		f.addIfNotNull(accountId, "phoneNumber = (select phoneNumber from account where id = ?)");
		f.addIfNotNull(phoneNumber, "phoneNumber = ?");
		return queryList("select * from smsconsent" + f.where() + " order by statusDate " + (newestFirst ? "desc" : "asc") + ", id " + (newestFirst ? "desc" : "asc"),
				rs -> smsConsentCreate(rs), f.values());
	}

	/**
	 * The latest consent record of the phone number.
	 */
	public SMSConsent smsConsentGetStatusForPhoneNumber(long phoneNumber) {
		LinkedList<SMSConsent> consents = smsConsentGet(null, phoneNumber, true);
		return consents.isEmpty() ? null : consents.getFirst();
	}

	/**
	 * The latest consent record of each phone number (of the one given), with one of the statuses
	 * when given.
	 */
	public LinkedList<SMSConsent> smsConsentGetRobust(ArrayList<Integer> statuses, Long phoneNumber, boolean oldestFirst) {
		Filter f = new Filter();
		f.add("id in (select max(id) from smsconsent group by phoneNumber)");
		f.addIfNotNull(phoneNumber, "phoneNumber = ?");
		f.addIf(statuses != null && !statuses.isEmpty(), "status in (" + (statuses == null ? "" : placeholders(statuses)) + ")", statuses);
		return queryList("select * from smsconsent" + f.where() + " order by statusDate " + (oldestFirst ? "asc" : "desc"), rs -> smsConsentCreate(rs), f.values());
	}

	public SMSConsent smsConsentGetLastInvite(Long phoneNumber) {
		return queryOne("select * from smsconsent where phoneNumber = ? and status = ? order by statusDate desc, id desc limit 1", rs -> smsConsentCreate(rs),
				phoneNumber, SMSConsent.STATUS_INVITED);
	}

	/**
	 * Phone numbers whose latest consent record is the gray list.
	 */
	public int smsConsentGetGrayListCount() {
		return queryIntegerZeroIfNull("select count(*) from smsconsent where id in (select max(id) from smsconsent group by phoneNumber) and status = ?",
				SMSConsent.STATUS_GRAYLIST);
	}

	public SMS smsGetById(Integer id) {
		return queryOne("select * from sms where id = ?", rs -> SMS.createFromResultSet(rs), id);
	}

	public twilSMS legacy_smsGetById(Integer id) {
		return queryOne("select * from sms where id = ?", rs -> twilSMS.createFromFromResultSet(rs), id);
	}

	public SMS smsGetIdByMessageSid(String messageSid) {
		return queryOne("select * from sms where messageSid = ? order by id desc limit 1", rs -> SMS.createFromResultSet(rs), messageSid);
	}

	public int smsGetUnreadCount() {
		return queryIntegerZeroIfNull("select count(*) from sms where incoming = 1 and (isread = 0 or isread is null)");
	}

	/**
	 * Messages received (incoming) or sent in the interval.
	 */
	public Integer smsGetCount(ReadableInterval interval, boolean incoming) {
		return queryIntegerZeroIfNull("select count(*) from sms where incoming = ? and sentDate >= ? and sentDate <= ?", incoming, new Timestamp(interval.getStartMillis()),
				new Timestamp(interval.getEndMillis()));
	}

	/**
	 * The last opt out (STOP) message the account's phone sent.
	 */
	public ToroSmsMessage smsGetOptOutReply(HBAccount account) {
		twilSMS twil = queryOne("select * from sms where fromNumber = ? and incoming = 1 and upper(trim(message)) in ('STOP', 'STOPALL', 'UNSUBSCRIBE', 'CANCEL', 'END', 'QUIT')"
				+ " order by sentDate desc limit 1", rs -> twilSMS.createFromFromResultSet(rs), account.getPhoneNumber());
		return twil == null ? null : ToroSmsMessage.createFromLegacy(twil);
	}

	/**
	 * The meaning stored for the emoji (its hex code).
	 */
	public String getEmojiMeaning(String hex) {
		return queryString("select meaning from emoji where hex = ?", hex);
	}

	/**
	 * Number of queued messages with the status.
	 */
	public int smsSentGetCount(int status) {
		return queryIntegerZeroIfNull("select count(*) from smssent where status = ?", status);
	}

	/**
	 * Queued messages not sent yet, most urgent and oldest first.
	 */
	public LinkedList<SmsSent> smsGetNextToSend() {
		return queryList("select * from smssent where status = ? order by urgency, createdDate, id limit 1", rs -> SmsSent.createFromResultSet(rs),
				SmsSent.STATUS_NOT_SENT);
	}

	/**
	 * Messages sent whose server record still needs the text.
	 */
	public LinkedList<SmsSent> smsGetMessagesNeedingSentToServer() {
		return queryList("select * from smssent where status = ? order by createdDate", rs -> SmsSent.createFromResultSet(rs), SmsSent.STATUS_SENT_SERVER_NOT_UPDATED);
	}

	/**
	 * Messages of the campaign (by tag) sent to the phone number.
	 */
	public LinkedList<SmsSent> smsGetMessageForCampaignForPhoneNumber(Long phoneNumber, String tag) {
		return queryList("select * from smssent where phoneNumber = ? and tag = ? order by createdDate", rs -> SmsSent.createFromResultSet(rs), phoneNumber, tag);
	}

	/**
	 * Campaign messages still waiting to be sent.
	 */
	public int campaignMessagesNeedingSent() {
		return queryIntegerZeroIfNull("select count(*) from smssent where status = ? and tag like 'CAMPAIGN%'", SmsSent.STATUS_NOT_SENT);
	}

	public LinkedHashMap<String, SmsMenu> smsMenuGet(String menuWord, boolean activeOnly) {
		LinkedHashMap<String, SmsMenu> map = new LinkedHashMap<String, SmsMenu>();
		for (SmsMenu m : queryList("select * from smsmenu where menuWord = ?" + (activeOnly ? " and active = 1" : "") + " order by displayOrder",
				rs -> SmsMenu.createFromResultSet(rs), menuWord)) {
			map.put(m.getWord(), m);
		}
		return map;
	}

	public SMSCampaignAuto smsCampaignAuto(DateTime day, int type) {
		return queryOne("select * from smscampaignauto where sent >= ? and sent < ? and type = ? order by id limit 1", rs -> SMSCampaignAuto.createFromResultSet(rs),
				day.withTimeAtStartOfDay(), day.withTimeAtStartOfDay().plusDays(1), type);
	}

	/**
	 * Campaigns of the period, all, those already sent or those not sent yet.
	 */
	public LinkedList<SMSCampaign> smsCampaignsGet(DateTime start, DateTime end, int statusFilter) {
		Filter f = new Filter();
		f.addIfNotNull(start, "dateTime >= ?");
		f.addIfNotNull(end, "dateTime <= ?");
		if (statusFilter == SMSCampaign.QUERY_FILTER_ALREADY_SENT) {
			f.add("dateTime <= ?", new DateTime());
		} else if (statusFilter == SMSCampaign.QUERY_FILTER_NOT_YET_SENT) {
			// a campaign gets its date when it is sent (SMSCampaign.isSent)
			f.add("dateTime is null");
		}
		return queryList("select * from smscampaign" + f.where() + " order by dateTime desc", rs -> SMSCampaign.createFromResultSet(rs), f.values());
	}

	public LinkedList<SMSCampaignMessage> smsCampaignMessageGetForCampaignId(Integer campaignId) {
		return queryList("select * from smscampaignmessage where campaignMessageId = ? order by id", rs -> SMSCampaignMessage.createFromResultSet(rs), campaignId);
	}

	public LinkedList<SMSCampaignMessage> smsCampaignMessageGetForCampaignId(Integer campaignId, Long phoneNumber) {
		return queryList("select * from smscampaignmessage where campaignMessageId = ? and phoneNumber = ? order by id", rs -> SMSCampaignMessage.createFromResultSet(rs),
				campaignId, phoneNumber);
	}

	/**
	 * Messages of the campaign, only those already sent (with a message id) when completedOnly is
	 * set.
	 */
	public int smsCampaignMessageGetCountForCampaignId(Integer campaignId, boolean completedOnly) {
		return queryIntegerZeroIfNull("select count(*) from smscampaignmessage where campaignMessageId = ?" + (completedOnly ? " and messageId is not null" : ""),
				campaignId);
	}

	/**
	 * The messaging services (of the type when given).
	 */
	public LinkedList<SMSMessageService> smsMessageServiceGet(String type) {
		Filter f = new Filter();
		f.addIfNotNull(type, "messageServiceType = ?");
		LinkedList<SMSMessageService> services = new LinkedList<SMSMessageService>();
		for (String[] row : queryList("select * from smsmessageservice" + f.where() + " order by id",
				rs -> new String[] { rs.getString("id"), rs.getString("messageServiceType"), rs.getString("messageServiceSid") }, f.values())) {
			try {
				services.add(new SMSMessageService(Integer.valueOf(row[0]), row[1], row[2]));
			} catch (Exception e) {
				LOGGER.error("Messaging service #" + row[0] + " could not be loaded: " + e.getMessage());
			}
		}
		return services;
	}

	/**
	 * Sid of the first messaging service.
	 */
	public String smsMessageServiceSidGet() {
		return queryString("select messageServiceSid from smsmessageservice order by id limit 1");
	}

	public LinkedList<SMSMessageServicePhoneNumber> smsMessageServicePhoneNumberGet(Integer messageServiceId, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(messageServiceId, "messageServiceId = ?");
		f.addIf(activeOnly, "active = 1");
		return queryList("select * from smsmessageservicephonenumbers" + f.where() + " order by id", rs -> new SMSMessageServicePhoneNumber(rs.getInt("id"),
				rs.getString("sid"), Utils.resultSetGetLong(rs, "phoneNumber"), Utils.resultSetGetInteger(rs, "messageServiceId"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "datePurchased"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateReleased"), rs.getBoolean("active")),
				f.values());
	}

	/**
	 * Customer numbers that exchanged messages with the store number in the period.
	 */
	public LinkedList<Long> smsMessageServicePhoneNumberGetCustomerNumbers(Long storeNumber, DateTime start, DateTime end) {
		return queryList("select distinct case when incoming = 1 then fromNumber else toNumber end as n from sms where (toNumber = ? or fromNumber = ?)"
				+ " and sentDate >= ? and sentDate <= ?", rs -> rs.getLong("n"), storeNumber, storeNumber, start, end);
	}

	/**
	 * Cell providers by id.
	 */
	public HashMap<Integer, String> cellProviderGet() {
		return queryMapById("select * from cellprovider order by provider", rs -> rs.getString("provider"));
	}

	/**
	 * Cell provider of each account phone number.
	 */
	public HashMap<Long, Integer> cellProvidersByPhoneNumber() {
		HashMap<Long, Integer> map = new HashMap<Long, Integer>();
		for (KeyValuePair kvp : queryList("select phoneNumber, cellProvider from account where phoneNumber is not null and cellProvider is not null",
				rs -> new KeyValuePair(rs.getLong("phoneNumber"), rs.getInt("cellProvider")))) {
			map.put((Long) kvp.getKey(), (Integer) kvp.getValue());
		}
		return map;
	}

	public Integer cellProviderGetForPhoneNumber(Long phoneNumber) {
		return queryInteger("select cellProvider from account where phoneNumber = ? and cellProvider is not null order by id limit 1", phoneNumber);
	}

	/**
	 * Provider lookups done in the period.
	 */
	public int cellProviderGetCount(DateTime start, DateTime end) {
		return queryIntegerZeroIfNull("select count(*) from cellproviderlookup where ordered >= ? and ordered <= ?", start, end);
	}

	public CallForwardingActions callForwardingActionsLoad() {
		return queryOne("select * from callforwardingactions order by id limit 1", rs -> CallForwardingActions.createFromResultSet(rs));
	}

	public LinkedList<CallForwardingContact> callForwardingContactGet(boolean activeOnly) {
		return queryList("select * from callforwardingcontact" + (activeOnly ? " where active = 1" : "") + " order by name",
				rs -> CallForwardingContact.createFromResultSet(rs));
	}

	public LinkedHashMap<Integer, TwimlAutomatedVoiceMessage> twimlAutomatedVoiceMessageGet(boolean activeOnly) {
		return queryMapById("select * from twimlautomatedvoicemessage" + (activeOnly ? " where active = 1" : "") + " order by name",
				rs -> TwimlAutomatedVoiceMessage.createFromResultSet(rs));
	}

	public LinkedList<TwimlAutomatedVoiceMessageContent> twimlAutomatedVoiceMessageContentGet(Integer parentId) {
		return queryList("select * from twimlautomatedvoicemessagecontent where parentId = ? order by orderIndex", rs -> TwimlAutomatedVoiceMessageContent.createFromResultSet(rs),
				parentId);
	}


	// ------------------------------------------------------------------------------------------
	// EMAIL: SESSIONS, MESSAGE TYPES, EXTERNAL EMAILS, STORE MESSAGES WITH FILE ATTACHMENTS
	// ------------------------------------------------------------------------------------------

	/**
	 * The message session with the id; when the id is null or not found and useDefault is true,
	 * the default session (isDefault = 1) instead. Null when none.
	 */
	public MessageSession messageSessionGet(Integer id, boolean useDefault) {
		MessageSession ms = null;
		if (id != null) {
			ms = queryOne("select * from " + MessageSession.TABLE_NAME + " where id = ?", rs -> MessageSession.createFromResultSet(rs), id);
		}
		if (ms == null && useDefault) {
			ms = queryOne("select * from " + MessageSession.TABLE_NAME + " where isDefault = 1 order by active desc, id limit 1",
					rs -> MessageSession.createFromResultSet(rs));
		}
		return ms;
	}

	/**
	 * Message sessions by id; activeOnly leaves out inactive ones, defaultFirst puts the default
	 * session first.
	 */
	public HashMap<Integer, MessageSession> messageSessionsGetAll(boolean activeOnly, boolean defaultFirst) {
		return queryMapById("select * from " + MessageSession.TABLE_NAME + (activeOnly ? " where active = 1" : "")
				+ " order by " + (defaultFirst ? "isDefault desc, " : "") + "name", rs -> MessageSession.createFromResultSet(rs));
	}

	/**
	 * Message types by tag; with a session id only the types sent through that session.
	 */
	public LinkedHashMap<String, MessageType> messageTypesGetAll(Integer sessionId) {
		LinkedHashMap<String, MessageType> map = new LinkedHashMap<String, MessageType>();
		Filter f = new Filter().addIfNotNull(sessionId, "sessionToUse = ?");
		for (MessageType mt : queryList("select * from " + MessageExternal.TABLE_MESSAGE_TYPES + f.where() + " order by prettyText",
				rs -> MessageType.createFromResultSet(rs), f.values())) {
			map.put(mt.getTag(), mt);
		}
		return map;
	}

	/**
	 * Subscribes the user to the message type (once).
	 */
	public boolean messageTypeToUserInsert(Integer messageTypeId, Integer userId) {
		if (queryExists("select 1 from messagetypetouser where messageTypeId = ? and userId = ?", messageTypeId, userId)) {
			return true;
		}
		return update("insert into messagetypetouser (messageTypeId, userId) values (?, ?)", messageTypeId, userId) > 0;
	}

	/**
	 * The sent (or queued) external message with the id, or null.
	 */
	public MessageExternal messageExternalGetById(Integer id) {
		return queryOne("select * from messageexternal where id = ?", rs -> MessageExternal.createFromResultSet(rs), id);
	}

	/**
	 * Email addresses of the active external emails set to receive the type of message (see
	 * ExternalEmailsToSend.TYPE_*) as howToSend (TO, CC or BCC).
	 */
	public LinkedList<String> getExternalEmail(String howToSend, String type) {
		LinkedList<String> emails = new LinkedList<String>();
		for (ExternalEmail ee : getExternalEmail(howToSend, type, true)) {
			if (ee.getEmail() != null && !ee.getEmail().trim().isEmpty()) {
				emails.add(ee.getEmail().trim());
			}
		}
		return emails;
	}

	/**
	 * External emails set to receive the type of message, as howToSend when given (any when null),
	 * active ones only when activeOnly. Each comes with all its send preferences.
	 */
	public LinkedList<ExternalEmail> getExternalEmail(String howToSend, String type, boolean activeOnly) {
		Filter f = new Filter();
		f.addIfNotNull(type, "s.type = ?");
		f.addIfNotNull(howToSend, "s.howToSend = ?");
		f.addIf(activeOnly, "e.active = 1");
		LinkedList<ExternalEmail> list = new LinkedList<ExternalEmail>();
		for (Integer id : queryIntegerLinkedSet("select e.id from externalemail e join externalemailstosend s on s.externalEmailId = e.id" + f.where()
				+ " order by e.lastName, e.firstName, e.id", f.values())) {
			HashMap<String, ExternalEmailsToSend> eets = new HashMap<String, ExternalEmailsToSend>();
			for (ExternalEmailsToSend s : queryList("select * from externalemailstosend where externalEmailId = ?",
					rs -> new ExternalEmailsToSend(Utils.resultSetGetInteger(rs, "id"), Utils.resultSetGetInteger(rs, "externalEmailId"),
							rs.getString("type"), rs.getString("howToSend")), id)) {
				eets.put(s.getType(), s);
			}
			ExternalEmail ee = queryOne("select * from externalemail where id = ?", rs -> ExternalEmail.createFromResultSet(rs, eets), id);
			if (ee != null) {
				list.add(ee);
			}
		}
		return list;
	}

	private static StoreMessageExternalFileAttachment readStoreMessageExternal(ResultSet rs) throws SQLException {
		return new StoreMessageExternalFileAttachment(rs.getInt("id"), rs.getString("name"), rs.getString("description"), rs.getString("messageTemplate"),
				rs.getInt("messageGroupId"));
	}

	private static StoreMessageExternalFileAttachmentVersion readStoreMessageExternalVersion(ResultSet rs) throws SQLException {
		return new StoreMessageExternalFileAttachmentVersion(rs.getInt("id"), rs.getInt("storeMessageExternalId"), rs.getInt("versionId"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"), rs.getString("notes"), rs.getString("fileExtension"), rs.getInt("userId"));
	}

	/**
	 * Message groups (folders) of the canned store messages, by name.
	 */
	public LinkedList<StoreMessageExternalMessageGroup> storeMessageExternalGroupGetAll() {
		return queryList("select id, name, description from storemessageexternalgroup order by name",
				rs -> new StoreMessageExternalMessageGroup(rs.getInt("id"), rs.getString("name"), rs.getString("description")));
	}

	/**
	 * Saves the message group; a new one gets its id set.
	 */
	public Integer storeMessageExternalGroupUpdateOrInsert(StoreMessageExternalMessageGroup group) {
		if (group.getId() != null) {
			update("update storemessageexternalgroup set name = ?, description = ? where id = ?", group.getName(), group.getDescription(), group.getId());
		} else {
			group.setId(insert("insert into storemessageexternalgroup (name, description) values (?, ?)", group.getName(), group.getDescription()));
		}
		return group.getId();
	}

	/**
	 * The canned store messages of the group, by id.
	 */
	public LinkedHashMap<Integer, StoreMessageExternalFileAttachment> storeMessageExternalGetForMessageGroupId(Integer messageGroupId) {
		return queryMapById("select * from storemessageexternal where messageGroupId = ? order by name", rs -> readStoreMessageExternal(rs), messageGroupId);
	}

	public StoreMessageExternalFileAttachment storeMessageExternalGetForId(int id) {
		return queryOne("select * from storemessageexternal where id = ?", rs -> readStoreMessageExternal(rs), id);
	}

	/**
	 * Inserts the store message and returns its new id (-1 when the insert failed).
	 */
	public int storeMessageExternalInsert(StoreMessageExternalFileAttachment message) {
		Integer id = insert("insert into storemessageexternal (name, description, messageTemplate, messageGroupId) values (?, ?, ?, ?)",
				message.getName(), message.getDescription(), message.getMessageTemplate(), message.getMessageGroupId());
		return id == null ? -1 : id;
	}

	/**
	 * Saves the store message; a new one gets its id set.
	 */
	public Integer storeMessageExternalUpdateOrInsert(StoreMessageExternalFileAttachment message) {
		if (message.getId() != null) {
			update("update storemessageexternal set name = ?, description = ?, messageTemplate = ?, messageGroupId = ? where id = ?", message.getName(),
					message.getDescription(), message.getMessageTemplate(), message.getMessageGroupId(), message.getId());
		} else {
			message.setId(storeMessageExternalInsert(message));
		}
		return message.getId();
	}

	/**
	 * Records one sending of the store message (with the attachment version) to a recipient.
	 */
	public boolean storeMessageExternalSent(Integer storeMessageExternalId, StoreMessageExternalFileAttachmentVersion version, Integer userId, Timestamp dateSent,
			String firstName, String lastName, String email, String messageContent) {
		return update("insert into storemessageexternalsent (storeMessageExternalId, storeMessageExternalAttachmentId, versionId, userId, dateSent, firstName, lastName, email, message)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", storeMessageExternalId, version == null ? null : version.getId(), version == null ? null : version.getVersionId(),
				userId, dateSent, firstName, lastName, email, messageContent) > 0;
	}

	/**
	 * Attachment versions of the store message (without file contents), by id, newest first or
	 * oldest first.
	 */
	public LinkedHashMap<Integer, StoreMessageExternalFileAttachmentVersion> storeMessageExternalAttachmentVersionGetAllForMessageId(Integer storeMessageExternalId,
			boolean oldestFirst) {
		return queryMapById("select id, storeMessageExternalId, versionId, dateTime, notes, userId, fileExtension from storeMessageExternalAttachment"
				+ " where storeMessageExternalId = ? order by versionId " + (oldestFirst ? "asc" : "desc"), rs -> readStoreMessageExternalVersion(rs),
				storeMessageExternalId);
	}

	public StoreMessageExternalFileAttachmentVersion storeMessageExternalAttachmentVersionGetLatestForMessageId(Integer storeMessageExternalId) {
		return queryOne("select id, storeMessageExternalId, versionId, dateTime, notes, userId, fileExtension from storeMessageExternalAttachment"
				+ " where storeMessageExternalId = ? order by versionId desc limit 1", rs -> readStoreMessageExternalVersion(rs), storeMessageExternalId);
	}

	/**
	 * Writes the stored content of the attachment version to the file. False when there is no
	 * such version or content, or the file could not be written.
	 */
	public boolean storeMessageExternalAttachmentGetActualFile(Integer attachmentVersionId, File file) {
		boolean success = false;
		String query = "select content from storeMessageExternalAttachment where id = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = db.prepareStatement(query);
			setParams(ps, 1, attachmentVersionId);
			rs = ps.executeQuery();
			if (rs.next()) {
				InputStream in = rs.getBinaryStream("content");
				if (in != null) {
					try {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						success = true;
					} finally {
						in.close();
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.error("QUERY: " + query);
			e.printStackTrace();
		} catch (IOException e) {
			LOGGER.error("Could not write " + file, e);
		} finally {
			close(ps, rs);
		}
		return success;
	}

	// ------------------------------------------------------------------------------------------
	// ONLINE STORE (WOOCOMMERCE): SITES, CATEGORIES, ITEM INFORMATION, ORDERS, INVENTORY SYNC
	// ------------------------------------------------------------------------------------------

	/**
	 * The online store sites by id; activeOnly leaves out inactive ones.
	 */
	public LinkedHashMap<Integer, ECommSite> eCommSitesGet(boolean activeOnly) {
		return queryMapById("select * from " + ECommSite.TABLE_NAME + (activeOnly ? " where active = 1" : "") + " order by id",
				rs -> ECommSite.createFromResultSet(rs));
	}

	/**
	 * The product type rules of the site, by product type id.
	 */
	public HashMap<Integer, ECommSiteProductTypeRules> eCommSiteProductTypeRulesGet(Integer eCommSiteId) {
		HashMap<Integer, ECommSiteProductTypeRules> map = new HashMap<Integer, ECommSiteProductTypeRules>();
		for (ECommSiteProductTypeRules r : queryList("select * from woocommercesiteproducttyperules where wooCommerceSiteId = ? order by id",
				rs -> ECommSiteProductTypeRules.createFromResultSet(rs), eCommSiteId)) {
			map.put(r.getProductTypeId(), r);
		}
		return map;
	}

	/**
	 * The online store categories of a brand or product type (see WooCommerceCategory.TYPE_*), by
	 * site id.
	 */
	public HashMap<Integer, WooCommerceCategory> wooCommerceCategoryGet(Integer referenceType, Integer referenceId) {
		HashMap<Integer, WooCommerceCategory> map = new HashMap<Integer, WooCommerceCategory>();
		for (WooCommerceCategory c : queryList("select * from woocommercecategory where referenceType = ? and referenceId = ? order by id",
				rs -> WooCommerceCategory.createFromResultSet(rs), referenceType, referenceId)) {
			map.put(c.getECommSiteId(), c);
		}
		return map;
	}

	/**
	 * The online store information of the item, by site id. Only HBItem calls this; it caches the
	 * result.
	 */
	public HashMap<Integer, WooCommerceItemInformation> wooCommerceItemInformationGetByItemId_ONLY_CALL_FROM_ITEM(Integer itemId) {
		HashMap<Integer, WooCommerceItemInformation> map = new HashMap<Integer, WooCommerceItemInformation>();
		for (WooCommerceItemInformation i : queryList("select * from woocommerceiteminformation where itemId = ? order by id",
				rs -> WooCommerceItemInformation.createFromResultSet(rs), itemId)) {
			map.put(i.getECommSiteId(), i);
		}
		return map;
	}

	/**
	 * The online store information of the SKU, by site id. Only ItemSku calls this; it caches the
	 * result.
	 */
	public HashMap<Integer, WooCommerceItemSkuInformation> wooCommerceItemSkuInformationGetByItemSkuId_ONLY_CALL_FROM_ITEM_SKU(Integer itemSkuId) {
		HashMap<Integer, WooCommerceItemSkuInformation> map = new HashMap<Integer, WooCommerceItemSkuInformation>();
		for (WooCommerceItemSkuInformation i : queryList("select * from woocommerceitemskuinformation where itemSkuId = ? order by id",
				rs -> WooCommerceItemSkuInformation.createFromResultSet(rs), itemSkuId)) {
			map.put(i.getECommSiteId(), i);
		}
		return map;
	}

	/**
	 * The mapping of an online store product (at the retail price given as text, when it parses)
	 * to an item and SKU, or null.
	 */
	public WooCommerceItemMapping wooCommerceItemMappingGet(Integer wooCommerceProductId, String retail) {
		Double price = null;
		try {
			price = retail == null ? null : Double.valueOf(retail.trim());
		} catch (NumberFormatException e) {
			price = null;
		}
		if (price != null) {
			WooCommerceItemMapping m = queryOne("select * from woocommerceitemmapping where woocommerceProductId = ? and abs(retail - ?) < 0.005 order by id limit 1",
					rs -> WooCommerceItemMapping.createFromResultSet(rs), wooCommerceProductId, price);
			if (m != null) {
				return m;
			}
		}
		return queryOne("select * from woocommerceitemmapping where woocommerceProductId = ? and retail is null order by id limit 1",
				rs -> WooCommerceItemMapping.createFromResultSet(rs), wooCommerceProductId);
	}

	/**
	 * The shipping methods by id.
	 */
	public LinkedHashMap<Integer, WooCommerceShippingMethod> wooCommerceShippingMethodGet() {
		return queryMapById("select * from woocommerceshippingmethod order by displayText", rs -> WooCommerceShippingMethod.createFromResultSet(rs));
	}

	/**
	 * The store statuses of online orders by id, in display order.
	 */
	public LinkedHashMap<Integer, WooCommerceStoreStatus> wooCommerceStoreStatusGet() {
		return queryMapById("select * from woocommercestorestatus order by displayOrder, id", rs -> WooCommerceStoreStatus.createFromResultSet(rs));
	}

	/**
	 * The order with the online store's order number, or null.
	 */
	public WooCommerceOrder wooCommerceOrderGet(Long wooCommerceId) {
		return queryOne("select * from woocommerceorder where wooCommerceId = ? order by id desc limit 1", rs -> WooCommerceOrder.createFromResultSet(rs),
				wooCommerceId);
	}

	public WooCommerceOrder wooCommerceOrderGetByDatabaseId(Integer id) {
		return queryOne("select * from woocommerceorder where id = ?", rs -> WooCommerceOrder.createFromResultSet(rs), id);
	}

	/**
	 * How many online orders were created in the period.
	 */
	public int wooCommerceOrderGetCount(DateTime start, DateTime end) {
		Filter f = new Filter().addIfNotNull(start, "dateCreated >= ?").addIfNotNull(end, "dateCreated <= ?");
		return queryIntegerZeroIfNull("select count(*) from woocommerceorder" + f.where(), f.values());
	}

	/**
	 * Online orders by id, newest first, with the online store statuses, store statuses and
	 * shipping methods given (any when null or empty), matching the search text (order number,
	 * customer name, email or phone) and created in the period (open ends when null).
	 */
	public LinkedHashMap<Integer, WooCommerceOrder> wooCommerceOrdersGet(int[] statusOnlineStore, int[] statusStore, int[] shippingMethods, String search,
			DateTime start, DateTime end) {
		Filter f = new Filter();
		addIn(f, "o.status", statusOnlineStore);
		addIn(f, "o.storeStatus", statusStore);
		addIn(f, "o.shippingMethod", shippingMethods);
		if (search != null && !search.trim().isEmpty()) {
			String like = "%" + search.trim() + "%";
			f.add("(cast(o.wooCommerceId as char) like ? or concat(coalesce(a.firstname, ''), ' ', coalesce(a.lastname, '')) like ? or a.email like ?"
					+ " or cast(a.phonenumber as char) like ?)", like, like, like, like);
		}
		f.addIfNotNull(start, "o.dateCreated >= ?");
		f.addIfNotNull(end, "o.dateCreated <= ?");
		return queryMapById("select o.* from woocommerceorder o left join account a on a.id = o.accountId" + f.where() + " order by o.dateCreated desc, o.id desc",
				rs -> WooCommerceOrder.createFromResultSet(rs), f.values());
	}

	private static void addIn(Filter f, String column, int[] values) {
		if (values != null && values.length > 0) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			for (int v : values) {
				list.add(v);
			}
			f.add(column + " in (" + placeholders(list) + ")", list);
		}
	}

	public LinkedHashMap<Integer, WooCommerceOrder> wooCommerceOrdersGetAll() {
		return wooCommerceOrdersGet(null, null, null, null, null, null);
	}

	/**
	 * The line items of the online order.
	 */
	public LinkedList<TransactionItem> onlineStoreItemsGet(Integer wooCommerceOrderId) {
		return transactionItemsGet(QueryConstants.TABLE_ONLINE_STORE_TRANSACTION_ID, wooCommerceOrderId);
	}

	/**
	 * Ids of the items with sync requests for the site still not synced and requested before the
	 * date (and due to be tried), oldest request first.
	 */
	public LinkedHashSet<Integer> onlineStoreSyncGetItemsNeedingSynced(Integer eCommSiteId, DateTime requestsBeforeDate) {
		Filter f = new Filter().add("date is null").addIfNotNull(eCommSiteId, "eCommSiteId = ?").addIfNotNull(requestsBeforeDate, "dateSyncRequested <= ?")
				.add("(nextTimeToAttemptSync is null or nextTimeToAttemptSync <= now())");
		return queryIntegerLinkedSet("select itemId from " + WooCommerceItemSync.TABLE_NAME + f.where() + " group by itemId order by min(dateSyncRequested)",
				f.values());
	}

	/**
	 * The sync requests not yet synced (and due to be tried) of the site (all sites when null),
	 * requested before the date (any time when null), by id, oldest first.
	 */
	public LinkedHashMap<Integer, WooCommerceItemSync> onlineStoreSyncGetItemsNeedingSyncedV2(Integer eCommSiteId, DateTime requestsBeforeDate) {
		Filter f = new Filter().add("date is null").addIfNotNull(eCommSiteId, "eCommSiteId = ?").addIfNotNull(requestsBeforeDate, "dateSyncRequested <= ?")
				.add("(nextTimeToAttemptSync is null or nextTimeToAttemptSync <= now())");
		return queryMapById("select * from " + WooCommerceItemSync.TABLE_NAME + f.where() + " order by dateSyncRequested, id",
				rs -> WooCommerceItemSync.createFromResultSet(rs), f.values());
	}

	/**
	 * The sync requests of the item on the site requested before the date, synced ones or those
	 * still waiting, by id.
	 */
	public HashMap<Integer, WooCommerceItemSync> onlineStoreSyncGetItemsBeforeDate(Integer eCommSiteId, boolean synced, Integer itemId, DateTime requestsBeforeDate) {
		Filter f = new Filter().add(synced ? "date is not null" : "date is null").addIfNotNull(eCommSiteId, "eCommSiteId = ?").addIfNotNull(itemId, "itemId = ?")
				.addIfNotNull(requestsBeforeDate, "dateSyncRequested <= ?");
		return queryMapById("select * from " + WooCommerceItemSync.TABLE_NAME + f.where() + " order by dateSyncRequested, id",
				rs -> WooCommerceItemSync.createFromResultSet(rs), f.values());
	}

	// ------------------------------------------------------------------------------------------
	// INSTAGRAM, MAILCHIMP, REMOVE BACKGROUND, MATH RULES, USER REPORT QUERY GROUPS
	// ------------------------------------------------------------------------------------------

	private static IGAccount readIGAccount(ResultSet rs) throws SQLException {
		Long pk = Utils.resultSetGetLong(rs, "pk");
		IGFriendshipStatus status = new IGFriendshipStatus(pk, Utils.resultSetGetBooleanFalseIfNull(rs, "amIFollowing"),
				Utils.resultSetGetBooleanFalseIfNull(rs, "isFollowingMe"));
		Integer liked = Utils.resultSetGetInteger(rs, "numberOfPostsWeLiked");
		return new IGAccount(rs.getInt("id"), pk, rs.getString("fullname"), rs.getString("username"), rs.getString("profilePicURL"),
				Utils.resultSetGetInteger(rs, "followerCount"), Utils.resultSetGetInteger(rs, "followingCount"), Utils.resultSetGetBoolean(rs, "isPrivate"),
				Utils.resultSetGetBoolean(rs, "isBusiness"), rs.getString("address"), rs.getString("city"), rs.getString("zip"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "followDate"), Utils.resultSetGetBooleanFalseIfNull(rs, "alwaysFollow"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "lastCheckedDate"), Utils.resultSetGetDateTimeFromTimestamp(rs, "lastLikedPost"),
				liked == null ? 0 : liked, status);
	}

	/**
	 * The stored Instagram account with the pk, or else with the username; null when none.
	 */
	public IGAccount instagramAccountGet(Long pk, String username) {
		if (pk != null) {
			return queryOne("select * from instagramfriend where pk = ? order by id limit 1", rs -> readIGAccount(rs), pk);
		}
		if (username != null) {
			return queryOne("select * from instagramfriend where username = ? order by id limit 1", rs -> readIGAccount(rs), username);
		}
		return null;
	}

	public boolean instagramAccountDelete(Long pk) {
		return update("delete from instagramfriend where pk = ?", pk) >= 0;
	}

	/**
	 * Stored Instagram accounts with the pk, username (part of it), following flags (any when
	 * null) and follow ratio filter (" and (followingCount >= followerCount) " or the reverse; no
	 * filter when null or empty), by username.
	 */
	public LinkedList<IGAccount> instagramAccountGetAll(Long pk, String username, Boolean amIFollowing, Boolean isFollowingMe, Boolean alwaysFollow,
			String followRatioFilter) {
		Filter f = new Filter();
		f.addIfNotNull(pk, "pk = ?");
		f.addIf(username != null, "username like ?", "%" + username + "%");
		f.addIf(amIFollowing != null, "coalesce(amIFollowing, 0) = ?", amIFollowing);
		f.addIf(isFollowingMe != null, "coalesce(isFollowingMe, 0) = ?", isFollowingMe);
		f.addIf(alwaysFollow != null, "coalesce(alwaysFollow, 0) = ?", alwaysFollow);
		if (followRatioFilter != null && !followRatioFilter.trim().isEmpty()) {
			String ratio = followRatioFilter.trim();
			if (ratio.equals("and (followingCount >= followerCount)")) {
				f.add("(followingCount >= followerCount)");
			} else if (ratio.equals("and (followerCount >= followingCount)")) {
				f.add("(followerCount >= followingCount)");
			} else {
				LOGGER.warn("Unknown follow ratio filter ignored: " + followRatioFilter);
			}
		}
		return queryList("select * from instagramfriend" + f.where() + " order by username", rs -> readIGAccount(rs), f.values());
	}

	/**
	 * The account not checked for the longest time (never checked first), or null.
	 */
	public IGAccount instagramAccountGetAccountThatHasntBeenCheckedInTheLongest() {
		return queryOne("select * from instagramfriend order by lastCheckedDate is not null, lastCheckedDate, id limit 1", rs -> readIGAccount(rs));
	}

	/**
	 * The next account to unfollow: one we follow, not following us, not set to always follow,
	 * followed before the date; the earliest followed first. Null when none.
	 */
	public IGAccount instagramAccountGetNextUnfollow(DateTime followedBefore) {
		return queryOne("select * from instagramfriend where amIFollowing = 1 and coalesce(isFollowingMe, 0) = 0 and coalesce(alwaysFollow, 0) = 0"
				+ " and followDate is not null and followDate < ? order by followDate, id limit 1", rs -> readIGAccount(rs), followedBefore);
	}

	public LinkedList<HashTagList> instagramHashTagListGet(boolean activeOnly) {
		return queryList("select * from instagramhashtaglist" + (activeOnly ? " where active = 1" : "") + " order by name",
				rs -> new HashTagList(rs.getInt("id"), rs.getString("name"), rs.getString("description"), emptyIfNull(rs.getString("hashTags")),
						rs.getBoolean("active")));
	}

	/**
	 * Scheduled Instagram posts by date; notPostedOnly leaves out those posted (with a post pk),
	 * dueOnly those scheduled in the future.
	 */
	public LinkedList<InstagramScheduledPost> instagramScheduledPostsGet(boolean notPostedOnly, boolean dueOnly) {
		Filter f = new Filter().addIf(notPostedOnly, "postPk is null").addIf(dueOnly, "dateTime <= now()");
		return queryList("select * from instagramscheduledpost" + f.where() + " order by dateTime, id",
				rs -> new InstagramScheduledPost(rs.getInt("id"), rs.getString("name"), rs.getString("description"), rs.getString("pathToMedia"),
						rs.getInt("mediaType"), rs.getString("caption"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateTime"),
						Utils.resultSetGetInteger(rs, "scheduledBy"), Utils.resultSetGetLong(rs, "postPk"), emptyIfNull(rs.getString("hashTagAppend")),
						emptyIfNull(rs.getString("hashTagFollowUp"))), f.values());
	}

	/**
	 * The MailChimp lists by id.
	 */
	public HashMap<Integer, MailChimpList> mailchimpListGet() {
		return queryMapById("select * from mailchimp order by listName", rs -> MailChimpList.createFromResultSet(rs));
	}

	/**
	 * The default remove-background settings profile (else the first one), or null when none.
	 */
	public RemoveBackgroundSettingsProfile removeBackgroundSettingsProfileLoadDefault() {
		return queryOne("select * from removebackgroundsettingsprofile order by isDefault desc, id limit 1",
				rs -> RemoveBackgroundSettingsProfile.createFromResultSet(rs));
	}

	public MathRuleGroup mathRuleGroupGet(Integer id) {
		return queryOne("select * from mathrulegroup where id = ?", rs -> MathRuleGroup.createFromResultSet(rs), id);
	}

	public LinkedList<MathRuleGroup> mathRuleGroupGet(boolean activeOnly) {
		return queryList("select * from mathrulegroup" + (activeOnly ? " where active = 1" : "") + " order by name", rs -> MathRuleGroup.createFromResultSet(rs));
	}

	/**
	 * The rules of the math rule group in the order they apply.
	 */
	public LinkedList<MathRule> mathRulesGetForGroupId(Integer mathRuleGroupId) {
		return queryList("select * from mathrule where pId = ? order by orderIndex, id", rs -> MathRule.createFromResultSet(rs), mathRuleGroupId);
	}

	/**
	 * The user-made report query groups by display order; activeOnly leaves out inactive ones.
	 */
	public LinkedList<ReportQueryGroup> reportQueryGroupUserGetAll(boolean activeOnly) {
		return queryList("select * from reportqueryusergroup" + (activeOnly ? " where active = 1" : "") + " order by displayOrder, displayName",
				rs -> new ReportQueryGroup(rs.getInt("id"), rs.getString("displayName"), Utils.resultSetGetInteger(rs, "displayOrder"), rs.getBoolean("active")));
	}

	/**
	 * Adds the report query to the user-made group (once).
	 */
	public boolean reportQueryAddToUserQueryGroup(Integer reportQueryId, Integer reportQueryUserGroupId) {
		if (queryExists("select 1 from reportqueryusergroupquery where reportQueryId = ? and reportQueryUserGroupId = ?", reportQueryId, reportQueryUserGroupId)) {
			return true;
		}
		return update("insert into reportqueryusergroupquery (reportQueryId, reportQueryUserGroupId) values (?, ?)", reportQueryId, reportQueryUserGroupId) > 0;
	}

	/**
	 * The report queries in the user-made group, by display order.
	 */
	public LinkedList<ReportQuery> reportQueryGetByReportQueryCustomGroupId(Integer reportQueryUserGroupId) {
		return queryList("select reportquery.* from reportquery join reportqueryusergroupquery on reportqueryusergroupquery.reportQueryId = reportquery.id"
				+ " where reportqueryusergroupquery.reportQueryUserGroupId = ? order by reportquery.displayOrder, reportquery.id", rs -> reportQueryGetFromRS(rs),
				reportQueryUserGroupId);
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	// ------------------------------------------------------------------------------------------
	// SYSTEM DISCOUNTS, MEMBERSHIPS, PRICE TABLE, ANALYTIC SKU SALES, GENERIC HELPERS
	// ------------------------------------------------------------------------------------------

	/**
	 * The account (membership) levels by id in level order, each with its discounts.
	 */
	public LinkedHashMap<Integer, Membership> getMemberships() {
		return queryMapById(QueryConstants.Q_GET_MEMBERSHIPS, rs -> new Membership(rs.getInt("id"), rs.getInt("level"), rs.getString("name"),
				accountLevelDiscountsGet(rs.getInt("id")), rs.getDouble("cost"), rs.getDouble("credit"), Utils.resultSetGetInteger(rs, "itemId"),
				rs.getBoolean("isMembership"), rs.getBoolean("isActive")));
	}

	/**
	 * How many accounts are at the membership level.
	 */
	public int getAccountsAssociatedWithMembershipLevelCount(Integer membershipLevelId) {
		return queryIntegerZeroIfNull("select count(*) from account where membershipLevel = ?", membershipLevelId);
	}

	private Discount readSystemDiscount(ResultSet rs) throws SQLException {
		LinkedHashSet<String> dow = null;
		String dowString = rs.getString("dow");
		if (dowString != null) {
			dow = new LinkedHashSet<String>();
			for (String d : dowString.split(",")) {
				if (!d.trim().isEmpty()) {
					dow.add(d.trim());
				}
			}
		}
		return new Discount(rs.getInt("id"), rs.getString("name"), rs.getString("type"), Utils.resultSetGetDateTimeFromTimestamp(rs, "dateStart"),
				Utils.resultSetGetDateTimeFromTimestamp(rs, "dateEnd"), rs.getTime("timeStart"), rs.getTime("timeEnd"), dow, rs.getDouble("value1"),
				rs.getDouble("value2"), rs.getDouble("value3"), rs.getBoolean("active"));
	}

	/**
	 * The system discounts (buy x get x, percentage if ...) with their item and brand lists;
	 * activeOnly leaves out inactive ones, and expired ones (ended before now) are left out unless
	 * includeExpired.
	 */
	public LinkedHashSet<Discount> getSystemDiscounts(boolean activeOnly, boolean includeExpired) {
		Filter f = new Filter().addIf(activeOnly, "active = 1").addIf(!includeExpired, "(dateEnd is null or dateEnd >= now())");
		LinkedHashSet<Discount> discounts = new LinkedHashSet<Discount>();
		for (Discount d : queryList("select * from systemdiscount" + f.where() + " order by id", rs -> readSystemDiscount(rs), f.values())) {
			for (KeyValuePair kvp : queryList("select listNumber, itemId from systemdiscountitem where discountId = ? order by id",
					rs -> new KeyValuePair(rs.getInt("listNumber"), rs.getInt("itemId")), d.getId())) {
				d.addToItemList((Integer) kvp.getKey(), (Integer) kvp.getValue());
			}
			for (KeyValuePair kvp : queryList("select listNumber, brandId from systemdiscountbrand where discountId = ? order by id",
					rs -> new KeyValuePair(rs.getInt("listNumber"), rs.getInt("brandId")), d.getId())) {
				d.addToBrandList((Integer) kvp.getKey(), (Integer) kvp.getValue());
			}
			discounts.add(d);
		}
		return discounts;
	}

	/**
	 * Saves the system discount with its item and brand lists (replacing the stored lists); a new
	 * one gets its id set.
	 */
	public Integer saveDiscount(Discount d) {
		Object[] values = { d.getName(), d.getType(), d.getStart(), d.getEnd(), d.getTimeStart(), d.getTimeEnd(), d.getDowString(), d.getVar1(), d.getVar2(),
				d.getVar3(), d.isActive() };
		if (d.getId() == null) {
			d.setId(insert("insert into systemdiscount (name, type, dateStart, dateEnd, timeStart, timeEnd, dow, value1, value2, value3, active)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values));
		} else {
			update("update systemdiscount set name = ?, type = ?, dateStart = ?, dateEnd = ?, timeStart = ?, timeEnd = ?, dow = ?, value1 = ?, value2 = ?,"
					+ " value3 = ?, active = ? where id = ?", values, d.getId());
		}
		if (d.getId() != null) {
			update("delete from systemdiscountitem where discountId = ?", d.getId());
			update("delete from systemdiscountbrand where discountId = ?", d.getId());
			saveDiscountList("systemdiscountitem", "itemId", d.getId(), 1, d.getItemList1());
			saveDiscountList("systemdiscountitem", "itemId", d.getId(), 2, d.getItemList2());
			saveDiscountList("systemdiscountbrand", "brandId", d.getId(), 1, d.getBrandList1());
			saveDiscountList("systemdiscountbrand", "brandId", d.getId(), 2, d.getBrandList2());
		}
		return d.getId();
	}

	private void saveDiscountList(String table, String column, Integer discountId, int listNumber, Collection<Integer> ids) {
		if (ids != null) {
			for (Integer id : ids) {
				update("insert into " + table + " (discountId, listNumber, " + column + ") values (?, ?, ?)", discountId, listNumber, id);
			}
		}
	}

	/**
	 * The price table for rounding retail prices to end in a quarter after tax: pre-tax amount to
	 * after-tax price, by pre-tax amount.
	 */
	public LinkedHashMap<Double, Double> loadPrices() {
		LinkedHashMap<Double, Double> prices = new LinkedHashMap<Double, Double>();
		for (KeyValuePair kvp : queryList("select preTaxAmount, price from smokeprices order by preTaxAmount",
				rs -> new KeyValuePair(rs.getDouble("preTaxAmount"), rs.getDouble("price")))) {
			prices.put((Double) kvp.getKey(), (Double) kvp.getValue());
		}
		return prices;
	}

	public boolean addSmokePrice(Double preTaxAmount, double price) {
		return update("insert into smokeprices (preTaxAmount, price) values (?, ?)", preTaxAmount, price) > 0;
	}

	/**
	 * Runs the given insert (one ? for the value) and returns the new id, or null when it failed.
	 */
	public Integer insertKeyValuePair(String value, String queryInsert) {
		return insert(queryInsert, value);
	}

	/**
	 * Deletes the row of the object from the table (a plain table name).
	 */
	public boolean hbObjectDelete(String table, HBObject hbo) {
		if (table == null || !table.matches("[A-Za-z0-9_]+") || hbo == null || hbo.getId() == null) {
			return false;
		}
		return update("delete from " + table + " where id = ?", hbo.getId()) > 0;
	}

	/**
	 * The SKU with the barcode, or null.
	 */
	public ItemSku itemSkuGetFromBarcode(long barcode) {
		return barcodeFactoryItemSkuGetFromBarcode(barcode);
	}

	/**
	 * The last recorded quantity on hand of the item (0 when none was recorded).
	 */
	public int itemStatsGetLastQOH(Integer itemId) {
		return queryIntegerZeroIfNull("select qoh from itemstats where itemId = ? order by dateTime desc, id desc limit 1", itemId);
	}

	/**
	 * Ids of the brands with active items (available on the website when websiteOnly).
	 */
	public HashSet<Integer> getBrandsWithActiveItems(boolean websiteOnly) {
		return queryIntegerSet("select distinct brandId from cigar where active = 1 and brandId is not null" + (websiteOnly ? " and availableOnWebsite = 1" : ""));
	}

	/**
	 * Analytic sales rows by item id for the items of the brand or product type (the ids given
	 * only, when a list), active ones only when activeOnly: ranking and reorder group (within the
	 * item's product type when useProductTypeForSkuRankings), desired details, and the SKUs (the
	 * manufacturer SKU as the primary one).
	 */
	public LinkedHashMap<Integer, ItemSkuSales> itemSkuSalesBuildListForBrandId(boolean useProductTypeForSkuRankings, Integer brandId, Integer productTypeId,
			boolean activeOnly, ArrayList<Integer> itemIdsToLoad) {
		LinkedHashMap<Integer, ItemSkuSales> map = new LinkedHashMap<Integer, ItemSkuSales>();
		if (itemIdsToLoad != null && itemIdsToLoad.isEmpty()) {
			return map;
		}
		Filter f = new Filter();
		f.addIfNotNull(brandId, "brandId = ?");
		f.addIfNotNull(productTypeId, "productType = ?");
		f.addIf(activeOnly, "active = 1");
		f.addIf(itemIdsToLoad != null, "id in (" + (itemIdsToLoad == null ? "" : placeholders(itemIdsToLoad)) + ")", itemIdsToLoad);
		for (Integer itemId : queryIntegerList("select id from cigar" + f.where() + " order by name", f.values())) {
			HBItem item = itemGetFromId(itemId);
			if (item == null) {
				continue;
			}
			Integer rankingProductType = useProductTypeForSkuRankings ? item.getProductTypeId() : null;
			HBInteger ranking = ItemGroupings.getRanking(itemId, rankingProductType);
			ReorderGroup reorderGroup = ItemGroupings.getReorderGroup(ranking, rankingProductType);
			Brand brand = item.getBrandId() == null ? null : SMoKEMetaData.getBrandById(item.getBrandId());
			ItemSkuSales iss = new ItemSkuSales(ranking, reorderGroup, item.getBrandId() == null ? -1 : item.getBrandId(), brand == null ? null : brand.getName(),
					item.getName(), item.getNameShort(), itemId, SmokeUtils.getItemDesiredObject(itemId, item.getName()), item.getStrength());
			ItemSku primary = null;
			LinkedHashMap<Integer, ItemSku> skus = itemSkusGetForItemId(itemId, true);
			for (ItemSku is : skus.values()) {
				if (primary == null || (is.isManfSku() && !primary.isManfSku())) {
					primary = is;
				}
			}
			if (primary != null) {
				iss.setMasterSkuInformation(primary.getItemSkuId(), primary.getItemsPerSku(), primary.getPackagingType(), primary.getCost(), primary.getRetail(),
						primary.isManfSku());
				for (ItemSku is : skus.values()) {
					if (is != primary) {
						iss.addItemSku(is.getItemSkuId(), is.getItemsPerSku(), is.getRetail());
					}
				}
			}
			map.put(itemId, iss);
		}
		return map;
	}

	/**
	 * Individual items of the row's item sold at retail in the interval.
	 */
	public int itemSkuSalesGetTotalSoldForInterval(ItemSkuSales iss, HBInterval interval) {
		return queryIntegerZeroIfNull("select sum(quantity * coalesce(itemSkuItemsPerSku, 1)) from transactionlineitem where itemId = ? and dateTime >= ? and dateTime < ?",
				iss.getItemId(), interval.getStart(), interval.getEnd());
	}

	// ------------------------------------------------------------------------------------------
	// WEBSITE DATABASE (SmokeUtils.getDatabaseWebsite): BRANDS, ITEMS, IMAGES, GALLERY, FAQ
	// ------------------------------------------------------------------------------------------

	public boolean insertBrand(Integer brandId, String name) {
		return update("insert into brand (id, name) values (?, ?)", brandId, name) > 0;
	}

	/**
	 * Inserts the item with its quantity on hand into the website's item table.
	 */
	public boolean insertItem(HBItem item, int qoh) {
		return update("insert into item (id, brandId, name, length, ringGauge, strength, productTypeId, notes, image, qoh) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				item.getId(), item.getBrandId(), item.getName(), item.getLength(), item.getRingGauge(), item.getStrength(), item.getProductTypeId(), item.getNotes(),
				item.getImage(), qoh) > 0;
	}

	public int webInsertBrand(Brand brand) {
		update("insert into brand (id, name) values (?, ?)", brand.getId(), brand.getName());
		return brand.getId();
	}

	public boolean webInsertCigar(int brandId, HBItem cigar) {
		return update("insert into cigar (id, brandId, name, length, ringGauge, strength, active) values (?, ?, ?, ?, ?, ?, 1)", cigar.getId(), brandId,
				cigar.getName(), cigar.getLength(), cigar.getRingGauge(), cigar.getStrength()) > 0;
	}

	public boolean webInsertCountry(Integer cigarId, int countryId) {
		return update("insert into cigarCountry (cigarId, countryId) values (?, ?)", cigarId, countryId) > 0;
	}

	/**
	 * Stores the image file at the path (name as given) and returns the new image id.
	 */
	public int insertPicture(String imageName, String path) throws FileNotFoundException {
		File f = new File(path);
		if (!f.isFile()) {
			throw new FileNotFoundException(path);
		}
		int width = 0;
		int height = 0;
		try {
			BufferedImage bi = ImageIO.read(f);
			if (bi != null) {
				width = bi.getWidth();
				height = bi.getHeight();
			}
		} catch (IOException e) {
			LOGGER.warn("Could not read image size of " + path);
		}
		String extension = f.getName().contains(".") ? f.getName().substring(f.getName().lastIndexOf('.')) : "";
		Integer id = null;
		FileInputStream in = new FileInputStream(f);
		try {
			id = insert("insert into image (name, image, extension, text, width, height, imagePath) values (?, ?, ?, ?, ?, ?, ?)", imageName, in, extension, "",
					width, height, path);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return id == null ? -1 : id;
	}

	public Image getImageForId(int imageId) {
		return queryOne("select * from image where id = ?", rs -> new Image(rs.getInt("id"), rs.getString("name"), rs.getBlob("image"), rs.getString("extension"),
				rs.getString("text"), rs.getInt("width"), rs.getInt("height"), rs.getString("imagePath")), imageId);
	}

	public boolean deleteImage(Integer imageId) {
		update("delete from gallery where imageId = ?", imageId);
		return update("delete from image where id = ?", imageId) > 0;
	}

	/**
	 * The image ids set for the page (properties image_page_N_1 to _4), in slot order.
	 */
	public LinkedList<Integer> getImagesForPage(int pageNumber) {
		LinkedList<Integer> ids = new LinkedList<Integer>();
		for (int slot = 1; slot <= 4; slot++) {
			String value = queryString("select value from properties where name = ? limit 1", "image_page_" + pageNumber + "_" + slot);
			if (value != null && value.trim().matches("-?\\d+")) {
				ids.add(Integer.valueOf(value.trim()));
			}
		}
		return ids;
	}

	public boolean insertGalleryImage(int orderIndex, Integer imageId) {
		return update("insert into gallery (orderIndex, imageId) values (?, ?)", orderIndex, imageId) > 0;
	}

	public LinkedList<FAQCategory> getFAQCategories() {
		return queryList("select * from faqcategory order by displayOrder, id", rs -> new FAQCategory(rs.getInt("id"), rs.getString("categoryName"),
				rs.getInt("displayOrder")));
	}

	public LinkedList<FAQ> getFAQSs(Integer categoryId) {
		return queryList("select * from faq where categoryId = ? order by displayOrder, id", rs -> new FAQ(rs.getInt("id"), Utils.resultSetGetInteger(rs, "categoryId"),
				rs.getString("question"), rs.getString("answer"), rs.getInt("displayOrder")), categoryId);
	}

	public int insertCat(FAQCategory cat) {
		Integer id = insert("insert into faqcategory (categoryName, displayOrder) values (?, ?)", cat.getCategoryName(), cat.getDisplayOrder());
		return id == null ? -1 : id;
	}

	public boolean updateFAQCategory(FAQCategory cat) {
		return update("update faqcategory set categoryName = ?, displayOrder = ? where id = ?", cat.getCategoryName(), cat.getDisplayOrder(), cat.getId()) >= 0;
	}

	public int insertFAQ(FAQ faq) {
		Integer id = insert("insert into faq (categoryId, question, answer, displayOrder) values (?, ?, ?, ?)", faq.getCategoryId(), faq.getQuestion(),
				faq.getAnswer(), faq.getDisplayOrder());
		return id == null ? -1 : id;
	}

	public boolean updateFAQ(FAQ faq) {
		return update("update faq set categoryId = ?, question = ?, answer = ?, displayOrder = ? where id = ?", faq.getCategoryId(), faq.getQuestion(),
				faq.getAnswer(), faq.getDisplayOrder(), faq.getId()) >= 0;
	}

	public boolean deleteFAQ(Integer faqId) {
		return update("delete from faq where id = ?", faqId) >= 0;
	}

	/**
	 * The system discounts by id (with their item and brand lists); activeOnly leaves out
	 * inactive ones. Expired ones are included.
	 */
	public LinkedHashMap<Integer, Discount> discountsGet(boolean activeOnly) {
		LinkedHashMap<Integer, Discount> map = new LinkedHashMap<Integer, Discount>();
		for (Discount d : getSystemDiscounts(activeOnly, true)) {
			map.put(d.getId(), d);
		}
		return map;
	}

	/**
	 * Deletes the system discount with its item and brand lists.
	 */
	public boolean discountDelete(Integer discountId) {
		update("delete from systemdiscountitem where discountId = ?", discountId);
		update("delete from systemdiscountbrand where discountId = ?", discountId);
		return update("delete from systemdiscount where id = ?", discountId) > 0;
	}

	/**
	 * The website images with the ids, by id in the order of the ids (missing ones left out).
	 */
	public LinkedHashMap<Integer, Image> getImages(LinkedList<Integer> imageIds) {
		LinkedHashMap<Integer, Image> map = new LinkedHashMap<Integer, Image>();
		if (imageIds != null) {
			for (Integer id : imageIds) {
				Image i = id == null ? null : getImageForId(id);
				if (i != null) {
					map.put(id, i);
				}
			}
		}
		return map;
	}

	/**
	 * The risk assessment of the online order, or null when it has none yet.
	 */
	public WooCommerceOrderRiskAssessment wooCommerceOrderRiskAssessmentGet(Integer wooCommerceOrderId) {
		return queryOne("select * from woocommerceorderriskassessment where wooCommerceOrderId = ? order by id desc limit 1",
				rs -> WooCommerceOrderRiskAssessment.createFromResultSet(rs), wooCommerceOrderId);
	}

	/**
	 * The online store anti-fraud rules (lookup, display text, weight) by id.
	 */
	public LinkedHashMap<Integer, WooCommerceFraudFailedRule> wooCommerceFraudFailedRulesGet() {
		return queryMapById("select * from woocommercefraudfailedrules order by id", rs -> WooCommerceFraudFailedRule.createFromResultSet(rs));
	}

	/**
	 * The latest provider lookup of the phone number, or null.
	 */
	public CellProviderLookup cellProviderLookupGetLatest(long phoneNumber) {
		return queryOne("select * from cellproviderlookup where phoneNumber = ? order by ordered desc, id desc limit 1",
				rs -> CellProviderLookup.createFromResultSet(rs), phoneNumber);
	}
}
