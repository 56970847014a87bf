/*
 * Holds one store's SMS registration record: business, address and owner contact details plus the
 * identifiers returned as registration goes forward, stored in one row of the smsRegisteredStore
 * table. A record starts either from the current Store and system owner or from a database row,
 * and is saved through the HBObjectDB hooks getQueryBuilder and getPreparedStatement. isValid
 * checks the data, the createForSubmission methods turn it into Brand and Campaign request
 * objects, and the set…Registration methods record the returned ids and save at once. Brand,
 * campaign, store, signature and phone-order status are cached per object and are not persisted.
 * getRegistrationStatus turns all of this into the text, colour and action of a status button.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSModuleTCR;
import com.solvitor.modules.smsModule.data.tcr.Brand;
import com.solvitor.modules.smsModule.data.tcr.Campaign;
import com.solvitor.modules.smsModule.data.tcr.SubUsecases;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.DigitalSignature;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDigitalSignatureCustomMessage;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBException;

import org.joda.time.DateTime;

/**
 * Persisted entity: each instance maps to one row, and its table columns, statement parameters,
 * result-set reads and table view must stay in the same order and count.
 */
public class SmsRegisteredStore extends HBObjectDB {
	
	
	/**
	 * Table name used by getQueryBuilder for both reads and writes.
	 */
	public static final String TABLE_NAME = "smsRegisteredStore";
	
	/**
	 * Built from the class object's identity hash, so the value can differ between runs; compare
	 * it only within one process, as getV and getBasicMetaDataIndex do.
	 */
	public static final int MDI_BASIC = SmsRegisteredStore.class.hashCode();
	/**
	 * One above MDI_BASIC so the two indexes differ; getV returns only the object itself for this
	 * index.
	 */
	public static final int MDI_BASIC_TO_STRING_ONLY = SmsRegisteredStore.class.hashCode() + 1;
	
	private static final String BUSINESS_IDENTITY_UNKNOWN = "UNKNOWN";
	private static final String BUSINESS_IDENTITY_DIRECT_CUSTOMER = "Direct Customer";
	private static final String BUSINESS_IDENTITY_ISV_RESELLER_PARTER = "ISV/Reseller/Partner";
	/**
	 * Choice lists for the business identity field; isValid rejects the "UNKNOWN" entry, so it
	 * only stands for "not chosen yet".
	 */
	public static final String[] BUSINESS_IDENTITIES = new String[] {BUSINESS_IDENTITY_UNKNOWN, BUSINESS_IDENTITY_DIRECT_CUSTOMER, BUSINESS_IDENTITY_ISV_RESELLER_PARTER};

	private static final String BUSINESS_TYPE_UNKNOWN = "UNKNOWN";
	private static final String BUSINESS_TYPE_SOLE_PROPRIETORSHIP = "Sole Proprietorship";
	private static final String BUSINESS_TYPE_PARTNERSHIP = "Partnership";
	private static final String BUSINESS_TYPE_CORPORATION = "Corporation";
	private static final String BUSINESS_TYPE_CO_OPERATIVE = "Co-Operative";
	private static final String BUSINESS_TYPE_LLC = "LLC";
	private static final String BUSINESS_TYPE_NON_PROFIT = "Non-Profit";
	/**
	 * Choice lists for the business type; a new record defaults to "UNKNOWN" here, so isValid
	 * fails until a real type is chosen.
	 */
	public static final String[] BUSINESS_TYPES = new String[] {BUSINESS_TYPE_UNKNOWN, BUSINESS_TYPE_SOLE_PROPRIETORSHIP, BUSINESS_TYPE_PARTNERSHIP, BUSINESS_TYPE_CORPORATION, BUSINESS_TYPE_CO_OPERATIVE, BUSINESS_TYPE_LLC, BUSINESS_TYPE_NON_PROFIT};

	private static final String BUSINESS_REGISTRATION_TYPE_UNKNOWN = "UNKNOWN";
	private static final String BUSINESS_REGISTRATION_TYPE_DUNS = "DUNS";
	private static final String BUSINESS_REGISTRATION_TYPE_BUSINESS_LICENSE = "Business License";
	public static final String[] BUSINESS_REGISTRATION_TYPES = new String[] {BUSINESS_REGISTRATION_TYPE_UNKNOWN, BUSINESS_REGISTRATION_TYPE_DUNS, BUSINESS_REGISTRATION_TYPE_BUSINESS_LICENSE};

	private static final String COMPANY_TYPE_UNKNOWN = "UNKNOWN";
	private static final String COMPANY_TYPE_PRIVATE = "Private";
	public static final String COMPANY_TYPE_PUBLIC = "Public";
	/**
	 * Only "Public" makes isValid require stockTickerAndExchange.
	 */
	public static final String[] COMPANY_TYPE_TYPES = new String[] {COMPANY_TYPE_UNKNOWN, COMPANY_TYPE_PRIVATE, COMPANY_TYPE_PUBLIC};

	private static final String OWNER_JOB_POSITION_UNKNOWN = "UNKNOWN";
	private static final String OWNER_JOB_POSITION_DIRECTOR = "Director";
	private static final String OWNER_JOB_POSITION_VP = "VP";
	private static final String OWNER_JOB_POSITION_GM = "GM";
	private static final String OWNER_JOB_POSITION_GENERAL_COUNSEL = "General Counsel";
	private static final String OWNER_JOB_POSITION_CEO = "CEO";
	private static final String OWNER_JOB_POSITION_CFO = "CFO";

	/**
	 * Job positions for the point of contact; "UNKNOWN" is rejected by isValid.
	 */
	public static final String[] OWNER_JOB_POSITIONS = new String[] {OWNER_JOB_POSITION_UNKNOWN, OWNER_JOB_POSITION_DIRECTOR, OWNER_JOB_POSITION_VP, OWNER_JOB_POSITION_GM, OWNER_JOB_POSITION_GENERAL_COUNSEL, OWNER_JOB_POSITION_CEO, OWNER_JOB_POSITION_CFO};
	
	/**
	 * Marker written into an id field when a registration reply could not be read; the
	 * ready-for-registry checks see it and throw error code 2 instead of retrying.
	 */
	private static final String ERROR_FAILED_TO_PARSE = "PARSE FAILURE";
	
	private Integer storeId=null;
	private String storeName=null;
	private Long storePhoneNumber=null;
	private String storeStreetNumber=null;
	private String storeStreet=null;
	private String storeCity=null;
	private String storeState=null;
	private String storeZip=null;
	/**
	 * Default values that a record built from a Store starts with; a row read from the database
	 * replaces all of them, including with nulls.
	 */
	private String storeCountry="US";
	private String businessIdentity=BUSINESS_IDENTITY_DIRECT_CUSTOMER;
	private String businessType=BUSINESS_TYPE_UNKNOWN;
	private String companyType=COMPANY_TYPE_PRIVATE;
	private String stockTickerAndExchange=null; //if public then NYSE:JPM
	private String businessRegistrationName=null;
	private String businessRegistrationNumberTaxEIN=null;
	private String businessRegistrationType=BUSINESS_REGISTRATION_TYPE_BUSINESS_LICENSE;
	private String industry="Retail";
	private String website=null;
	private String regionsOfOperation="USA";
	
	private String ownerFirstName=null;
	private String ownerLastName=null;
	private String ownerEmail=null;
	private String ownerTitle="Owner";
	private String ownerPhoneNumber=null;
	private String ownerJobPosition=OWNER_JOB_POSITION_CEO;

	/**
	 * Set to true only by a successful isValid; nothing in this class sets it back to false.
	 */
	private boolean valid=false;
	private boolean invoiced=false;

	/**
	 * Identifiers filled in as registration moves on: tcrBrandReadyForRegistry needs both site and
	 * location ids, and the brand and campaign ids may hold ERROR_FAILED_TO_PARSE.
	 */
	private Integer bwSiteId = null;
	private Integer bwLocationId = null;
	private String bwTCR_BrandId = null;
	private String bwCampaignRegistryId = null;
	private String bwTCR_CspId=null;
	private String bwTCR_UniversalEIN=null;
	/**
	 * True once the phone number is confirmed linked to the campaign; isRegistrationComplete and
	 * getRegistrationStatus branch on it.
	 */
	private boolean numberLinked=false;
	private Long bwPhoneNumber = null;
	private String bwPhoneNumberOrderId = null;
	
	/**
	 * These fields are only copied in by the full constructor and written back by
	 * getPreparedStatement, so each matching column keeps its value when the row is saved; no
	 * other method here reads them.
	 */
	private boolean registered_DONT_USE_AFTER_V730=false;
	private String registeredNotes_DONT_USE_AFTER_V730 = null;
	private DateTime registeredDate_DONT_USE_AFTER_V730 = null;
	private String sidSubAccount_DONT_USE_AFTER_V730 = null;
	private String sidMessageService_DONT_USE_AFTER_V730 = null;
	private Integer bwCampaignRegistryStatus_DONT_USE_AFTER_V730 = null;
	private Long bwPhoneNumberOrderRequestedNumber_DONT_USE_AFTER_V730 = null;
	private String toroApiKey_DONT_USE_MOVED_TO_STORE_STATUS=null;
	private boolean allowed_DONT_USE_MOVED_TO_STORE_STATUS=false;
	private boolean allowedCampaign_DONT_USE_MOVED_TO_STORE_STATUS=false;
	private Double mpsAllotted_DONT_USE_MOVED_TO_STORE_STATUS = null;
	private boolean campaignCurrentlySending_DONT_USE_MOVED_TO_STORE_STATUS = false;
	private Integer campaignMessagesCount_DONT_USE_MOVED_TO_STORE_STATUS = null;
	private Integer campaignMessagesSent_DONT_USE_MOVED_TO_STORE_STATUS = null;
	
	/**
	 * Starts a new, unsaved record (null id) from the given store and the system owner; the store
	 * phone number is not copied, so isValid reports it missing until setStorePhoneNumber is
	 * called.
	 */
	public SmsRegisteredStore(Store store) {
		super(null);
		// Needs SystemAccess.getOwner() to return a user; its name, email and formatted phone fill
		// the owner fields.
		HBUser owner = SystemAccess.getOwner();
		this.storeId = store.getId();
		this.storeName = store.getName();
		this.storeCity = store.getCity();
		this.storeState = store.getState();
		this.storeZip = store.getZip();
		this.website = store.getWebsite();
		
		this.ownerFirstName = owner.getFirstName();
		this.ownerLastName = owner.getLastName();
		this.ownerEmail = owner.getEmail();
		this.ownerPhoneNumber = Utils.formatPhoneNumber(owner.getPhoneNumber());
		
		// The store keeps one street string, so it is split here into number and street name.
		setStoreAddress(store.getStreetAddress());

	}
	
	
	/**
	 * Splits at the first space: "123 Main St" gives number "123" and street "Main St"; with no
	 * space, or null, the whole value goes to storeStreet and the number is left unchanged.
	 */
	private void setStoreAddress(String storeStreet) {
		//storeStreet has the full street address
		int split = storeStreet==null ? -1 : storeStreet.indexOf(" ");
		if(split<0) {
			this.storeStreet = storeStreet;
			return;
		}
		// strip() trims both parts, so repeated spaces after the number do not reach the street
		// name.
		this.storeStreetNumber = storeStreet.substring(0, split).strip();
		this.storeStreet = storeStreet.substring(split).strip();
	}


	/**
	 * Rebuilds a record from stored column values, one argument per column including the ones kept
	 * only for saving; createFromResultSet is the caller here.
	 */
	public SmsRegisteredStore(Integer id, Integer storeId, String storeName, Long storePhoneNumber,
			String storeStreetNumber, String storeStreet, String storeCity, String storeState, String storeZip,
			String storeCountry, String businessIdentity, String businessType, String companyType,
			String stockTickerAndExchange, String businessRegistrationName, String businessRegistrationNumberTaxEIN,
			String businessRegistrationType, String industry, String website, String regionsOfOperation,
			String ownerFirstName, String ownerLastName, String ownerEmail, String ownerTitle,
			String ownerPhoneNumber, String ownerJobPosition, Boolean valid, Boolean registered,
			String registeredNotes, DateTime registeredDate, Boolean invoiced, String sidSubAccount, String sidMessageService,
			Integer bwSiteId, Integer bwLocationId, String bwCampaignRegistryId, 
			Integer bwCampaignRegistryStatus,Long bwPhoneNumber, String bwPhoneNumberOrderId, 
			Long bwPhoneNumberOrderRequestedNumber, String bwTCR_BrandId, String bwTCR_CspId, 
			String bwTCR_UniversalEIN,boolean numberLinked,
			String toroApiKey, 
			boolean allowed, 
			boolean allowedCampaign, 
			Double mpsAllotted, 
			boolean campaignCurrentlySending, 
			Integer campaignMessagesCount, 
			Integer campaignMessagesSent) {
		// Passes the row id to HBObjectDB so that later saves update this row.
		super(id);
		this.storeId = storeId;
		this.storeName = storeName;
		this.storePhoneNumber = storePhoneNumber;
		this.storeStreetNumber = storeStreetNumber;
		this.storeStreet = storeStreet;
		this.storeCity = storeCity;
		this.storeState = storeState;
		this.storeZip = storeZip;
		this.storeCountry = storeCountry;
		this.businessIdentity = businessIdentity;
		this.businessType = businessType;
		this.companyType = companyType;
		this.stockTickerAndExchange = stockTickerAndExchange;
		this.businessRegistrationName = businessRegistrationName;
		this.businessRegistrationNumberTaxEIN = businessRegistrationNumberTaxEIN;
		this.businessRegistrationType = businessRegistrationType;
		this.industry = industry;
		this.website = website;
		this.regionsOfOperation = regionsOfOperation;
		this.ownerFirstName = ownerFirstName;
		this.ownerLastName = ownerLastName;
		this.ownerEmail = ownerEmail;
		this.ownerTitle = ownerTitle;
		this.ownerPhoneNumber = ownerPhoneNumber;
		this.ownerJobPosition = ownerJobPosition;
		this.valid = valid;
		this.invoiced = invoiced;
		this.bwSiteId = bwSiteId;
		this.bwLocationId = bwLocationId;
		this.bwCampaignRegistryId = bwCampaignRegistryId;
		this.bwPhoneNumber = bwPhoneNumber;
		this.bwPhoneNumberOrderId = bwPhoneNumberOrderId;
		this.bwTCR_BrandId = bwTCR_BrandId;
		this.bwTCR_CspId = bwTCR_CspId;
		this.bwTCR_UniversalEIN = bwTCR_UniversalEIN;
		this.numberLinked = numberLinked;
		
		//dont use after v730
		this.bwPhoneNumberOrderRequestedNumber_DONT_USE_AFTER_V730 = bwPhoneNumberOrderRequestedNumber;
		this.registered_DONT_USE_AFTER_V730 = registered;
		this.registeredNotes_DONT_USE_AFTER_V730 = registeredNotes;
		this.registeredDate_DONT_USE_AFTER_V730 = registeredDate;
		this.sidSubAccount_DONT_USE_AFTER_V730 = sidSubAccount;
		this.sidMessageService_DONT_USE_AFTER_V730 = sidMessageService;
		this.bwCampaignRegistryStatus_DONT_USE_AFTER_V730 = bwCampaignRegistryStatus;
		this.toroApiKey_DONT_USE_MOVED_TO_STORE_STATUS=toroApiKey;
		this.allowed_DONT_USE_MOVED_TO_STORE_STATUS=allowed;
		this.allowedCampaign_DONT_USE_MOVED_TO_STORE_STATUS=allowedCampaign;
		this.mpsAllotted_DONT_USE_MOVED_TO_STORE_STATUS=mpsAllotted;
		this.campaignCurrentlySending_DONT_USE_MOVED_TO_STORE_STATUS=campaignCurrentlySending;
		this.campaignMessagesCount_DONT_USE_MOVED_TO_STORE_STATUS=campaignMessagesCount;
		this.campaignMessagesSent_DONT_USE_MOVED_TO_STORE_STATUS=campaignMessagesSent;
		
				
		//no street number stored, so split it out of the full street address
		if(this.storeStreetNumber==null) {
			// A stored street with no space still leaves storeStreetNumber null after this call.
			setStoreAddress(this.storeStreet);
		}
	}
	/**
	 * Fills the statement from buildPreparedStatement; its parameters must follow the column order
	 * of getQueryBuilder exactly.
	 */
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)
			throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		// JDBC parameters start at 1; i counts up with each bound value.
		int i = 1;
		// For any mode other than 2, the 50 column values are bound at indexes 1 to 50, so the id
		// follows at 51; in mode 2 only the id is bound, at index 1.
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps,i++,storeId);
			Utils.psSetParam(ps,i++,storeName);
			Utils.psSetParam(ps,i++,storePhoneNumber);
			Utils.psSetParam(ps,i++,storeStreetNumber);
			Utils.psSetParam(ps,i++,storeStreet);
			Utils.psSetParam(ps,i++,storeCity);
			Utils.psSetParam(ps,i++,storeState);
			Utils.psSetParam(ps,i++,storeZip);
			Utils.psSetParam(ps,i++,storeCountry);
			Utils.psSetParam(ps,i++,businessIdentity);
			Utils.psSetParam(ps,i++,businessType);
			Utils.psSetParam(ps,i++,companyType);
			Utils.psSetParam(ps,i++,stockTickerAndExchange);
			Utils.psSetParam(ps,i++,businessRegistrationName);
			Utils.psSetParam(ps,i++,businessRegistrationNumberTaxEIN);
			Utils.psSetParam(ps,i++,businessRegistrationType);
			Utils.psSetParam(ps,i++,industry);
			Utils.psSetParam(ps,i++,website);
			Utils.psSetParam(ps,i++,regionsOfOperation);
			
			Utils.psSetParam(ps,i++,ownerFirstName);
			Utils.psSetParam(ps,i++,ownerLastName);
			Utils.psSetParam(ps,i++,ownerEmail);
			Utils.psSetParam(ps,i++,ownerTitle);
			Utils.psSetParam(ps,i++,ownerPhoneNumber);
			Utils.psSetParam(ps,i++,ownerJobPosition);
			
			Utils.psSetParam(ps,i++,valid);
			Utils.psSetParam(ps,i++,registered_DONT_USE_AFTER_V730);
			Utils.psSetParam(ps,i++,registeredNotes_DONT_USE_AFTER_V730);
			Utils.psSetParamAsTimestamp(ps,i++,registeredDate_DONT_USE_AFTER_V730);
			Utils.psSetParam(ps,i++,invoiced);
			Utils.psSetParam(ps,i++,sidSubAccount_DONT_USE_AFTER_V730);
			Utils.psSetParam(ps,i++,sidMessageService_DONT_USE_AFTER_V730);
			Utils.psSetParam(ps,i++,bwSiteId);
			Utils.psSetParam(ps,i++,bwLocationId);
			Utils.psSetParam(ps,i++,bwCampaignRegistryId);
			Utils.psSetParam(ps,i++,bwCampaignRegistryStatus_DONT_USE_AFTER_V730);
			Utils.psSetParam(ps,i++,bwPhoneNumber);
			Utils.psSetParam(ps,i++,bwPhoneNumberOrderId);
			Utils.psSetParam(ps,i++,bwPhoneNumberOrderRequestedNumber_DONT_USE_AFTER_V730); 
			Utils.psSetParam(ps,i++,bwTCR_BrandId);
			Utils.psSetParam(ps,i++,bwTCR_CspId);
			Utils.psSetParam(ps,i++,bwTCR_UniversalEIN); 
			Utils.psSetParam(ps,i++,numberLinked);
			
			Utils.psSetParam(ps,i++,toroApiKey_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,allowed_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,allowedCampaign_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,mpsAllotted_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,campaignCurrentlySending_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,campaignMessagesCount_DONT_USE_MOVED_TO_STORE_STATUS);
			Utils.psSetParam(ps,i++,campaignMessagesSent_DONT_USE_MOVED_TO_STORE_STATUS);
	
		}
		// The superclass binds the row id at the next index, so adding or removing a column here
		// moves the id's position.
		super.setIdToPreparedSet(ps,i++, updateOrInsert);
		return ps;
	}

	/**
	 * Lists the 50 columns in the same order getPreparedStatement binds them, with id as the only
	 * WHERE column.
	 */
	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew(TABLE_NAME); 
		qb.addColumn("storeId");
		qb.addColumn("storeName");
		qb.addColumn("storePhoneNumber");
		qb.addColumn("storeStreetNumber");
		qb.addColumn("storeStreet");
		qb.addColumn("storeCity");
		qb.addColumn("storeState");
		qb.addColumn("storeZip");
		qb.addColumn("storeCountry");
		qb.addColumn("businessIdentity");
		qb.addColumn("businessType");
		qb.addColumn("companyType");
		qb.addColumn("stockTickerAndExchange");
		qb.addColumn("businessRegistrationName");
		qb.addColumn("businessRegistrationNumberTaxEIN");
		qb.addColumn("businessRegistrationType");
		qb.addColumn("industry");
		qb.addColumn("website");
		qb.addColumn("regionsOfOperation");
		
		qb.addColumn("ownerFirstName");
		qb.addColumn("ownerLastName");
		qb.addColumn("ownerEmail");
		qb.addColumn("ownerTitle");
		qb.addColumn("ownerPhoneNumber");
		qb.addColumn("ownerJobPosition");
		
		qb.addColumn("valid");
		qb.addColumn("registered");
		qb.addColumn("registeredNotes");
		qb.addColumn("registeredDate");
		qb.addColumn("invoiced");
		qb.addColumn("sidSubAccount");
		qb.addColumn("sidMessageService");
		
		qb.addColumn("bwSiteId");
		qb.addColumn("bwLocationId"); 
		qb.addColumn("bwCampaignRegistryId");
		qb.addColumn("bwCampaignRegistryStatus");
		qb.addColumn("bwPhoneNumber");
		qb.addColumn("bwPhoneNumberOrderId"); 
		qb.addColumn("bwPhoneNumberOrderRequestedNumber"); 
		qb.addColumn("bwTCR_BrandId");
		qb.addColumn("bwTCR_CspId");
		qb.addColumn("bwTCR_UniversalEIN");
		qb.addColumn("numberLinked");
		
		qb.addColumn("toroApiKey");
		qb.addColumn("allowed");
		qb.addColumn("allowedCampaign");
		qb.addColumn("mpsAllotted");
		qb.addColumn("campaignCurrentlySending");
		qb.addColumn("campaignMessagesCount");
		qb.addColumn("campaignMessagesSent");
		
		// The id is bound last, after all columns, by setIdToPreparedSet.
		qb.addWhereColumn("id");
		return qb;
	}


	/**
	 * Shows only the row id; the table's hidden object column therefore shows the id.
	 */
	@Override
	public String toString() {
		return String.valueOf(id);
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Builds one table row; for MDI_BASIC the 12 values line up with the 12 columns that
	 * getMetaData adds, in the same order.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC) {
			// The first element is the record itself, which feeds the hidden object column so a
			// selected row gives back its record.
			v.addElement(this);
			v.addElement(storeId);
			v.addElement(storeState);
			v.addElement(storeName);
			// Booleans are wrapped in HBBoolean to match the column classes declared in
			// getMetaData.
			v.addElement(new HBBoolean(valid));
			v.addElement(new HBBoolean(invoiced));
			v.addElement(bwSiteId);
			v.addElement(bwLocationId);
			v.addElement(bwCampaignRegistryId);
			v.addElement(bwTCR_BrandId);
			v.addElement(bwPhoneNumber);
			v.addElement(new HBBoolean(numberLinked));
		}else if(metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
			v.addElement(this);
		}
		return v;
	}

	/**
	 * Declares the table columns for MDI_BASIC rows; their count, order and classes must match
	 * what getV returns.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>&nbsp;<br>Id</html>",SmsRegisteredStore.class, null, 0,50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Store<br>Id</html>",Integer.class, null, 0,50);
		HBTableColumn tc2a = new HBTableColumn("<html><center>Store State</html>",String.class, null, 2,50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>Store Name</html>",String.class, null, 2,300);
		HBTableColumn tcDataValid = new HBTableColumn("<html><center>Data<br>Valid</html>",HBBoolean.class, null, 0,50);
		HBTableColumn tc8 = new HBTableColumn("<html><center>Invoiced</html>", HBBoolean.class, null, 0,50);
		HBTableColumn tc9 = new HBTableColumn("<html><center>BW<br>Site Id</html>",Integer.class, null, 0,50);
		HBTableColumn tc10 = new HBTableColumn("<html><center>BW<br>Location Id</html>",Integer.class, null, 0,50);
		HBTableColumn tc11 = new HBTableColumn("<html><center>BW<br>Campaign<br>Registry Id</html>",String.class, null, 0,50);
		HBTableColumn tc12 = new HBTableColumn("<html><center>BW<br>Brand Id</html>",String.class, null, 0,50);
		HBTableColumn tc13 = new HBTableColumn("<html><center>BW<br>Phone<br>Number</html>",Long.class, null, 0,50);
		HBTableColumn tc14 = new HBTableColumn("<html><center>Number<br>Linked</html>", HBBoolean.class, null, 0,50);
		// The Id column is hidden and marked as the object column, so it carries the record rather
		// than showing it.
		tc0.setHidden();
		data.addColumn(tc0);
		data.addColumn(tc1);
		data.addColumn(tc2a);
		data.addColumn(tc2);
		data.addColumn(tcDataValid);
		data.addColumn(tc8);
		data.addColumn(tc9);
		data.addColumn(tc10);
		data.addColumn(tc11);
		data.addColumn(tc12);
		data.addColumn(tc13);
		data.addColumn(tc14);
		tc0.setAsObjectColumn();
		// Several rows can be selected at once, and the columns can be sorted.
		data.setSelectionModeMultiple();
		data.setSortable();
		data.setFontSize(12);
		return data;
	}
	
	/**
	 * Reads one row by column name and passes every value, in order, to the full constructor.
	 */
	public static SmsRegisteredStore createFromResultSet(ResultSet rs) throws SQLException {
		// getInt turns a NULL id into 0 under JDBC rules.
		int id = rs.getInt("id");
		Integer storeId = Utils.resultSetGetInteger(rs, "storeId");
		String storeName = Utils.resultSetGetString(rs, "storeName");
		Long storePhoneNumber = Utils.resultSetGetLong(rs, "storePhoneNumber");
		String storeStreetNumber = Utils.resultSetGetString(rs, "storeStreetNumber");
		String storeStreet = Utils.resultSetGetString(rs, "storeStreet");
		String storeCity = Utils.resultSetGetString(rs, "storeCity");
		String storeState = Utils.resultSetGetString(rs, "storeState");
		String storeZip = Utils.resultSetGetString(rs, "storeZip");
		String storeCountry = Utils.resultSetGetString(rs, "storeCountry");
		String businessIdentity = Utils.resultSetGetString(rs, "businessIdentity");
		String businessType = Utils.resultSetGetString(rs, "businessType");
		String companyType = Utils.resultSetGetString(rs, "companyType");
		String stockTickerAndExchange = Utils.resultSetGetString(rs, "stockTickerAndExchange");
		String businessRegistrationName = Utils.resultSetGetString(rs, "businessRegistrationName");
		String businessRegistrationNumberTaxEIN = Utils.resultSetGetString(rs, "businessRegistrationNumberTaxEIN");
		String businessRegistrationType = Utils.resultSetGetString(rs, "businessRegistrationType");
		String industry = Utils.resultSetGetString(rs, "industry");
		String website = Utils.resultSetGetString(rs, "website");
		String regionsOfOperation = Utils.resultSetGetString(rs, "regionsOfOperation");
		String ownerFirstName = Utils.resultSetGetString(rs, "ownerFirstName");
		String ownerLastName = Utils.resultSetGetString(rs, "ownerLastName");
		String ownerEmail = Utils.resultSetGetString(rs, "ownerEmail");
		String ownerTitle = Utils.resultSetGetString(rs, "ownerTitle");
		String ownerPhoneNumber = Utils.resultSetGetString(rs, "ownerPhoneNumber");
		String ownerJobPosition = Utils.resultSetGetString(rs, "ownerJobPosition");
		Boolean valid = Utils.resultSetGetBoolean(rs, "valid");
		Boolean invoiced = Utils.resultSetGetBoolean(rs, "invoiced");
		Integer bwSiteId = Utils.resultSetGetInteger(rs, "bwSiteId");
		Integer bwLocationId = Utils.resultSetGetInteger(rs, "bwLocationId");
		String bwCampaignRegistryId = Utils.resultSetGetString(rs, "bwCampaignRegistryId");
		Long bwPhoneNumber = Utils.resultSetGetLong(rs, "bwPhoneNumber");
		String bwPhoneNumberOrderId = Utils.resultSetGetString(rs, "bwPhoneNumberOrderId");
		String bwTCR_BrandId = Utils.resultSetGetString(rs, "bwTCR_BrandId");
		String bwTCR_CspId = Utils.resultSetGetString(rs, "bwTCR_CspId");
		String bwTCR_UniversalEIN = Utils.resultSetGetString(rs, "bwTCR_UniversalEIN");
		// These flags use the FalseIfNull reader, so a NULL column becomes false instead of null.
		boolean numberLinked = Utils.resultSetGetBooleanFalseIfNull(rs, "numberLinked");
		String toroApiKey = Utils.resultSetGetString(rs,"toroApiKey");
		boolean allowed = Utils.resultSetGetBooleanFalseIfNull(rs,"allowed");
		boolean allowedCampaign = Utils.resultSetGetBooleanFalseIfNull(rs,"allowedCampaign");
		Double mpsAllotted = Utils.resultSetGetDouble(rs,"mpsAllotted");
		boolean campaignCurrentlySending = Utils.resultSetGetBooleanFalseIfNull(rs,"campaignCurrentlySending");
		Integer campaignMessagesCount = Utils.resultSetGetInteger(rs,"campaignMessagesCount");
		Integer campaignMessagesSent = Utils.resultSetGetInteger(rs,"campaignMessagesSent");
		

		
		
		
		// Columns read only so that saving the record writes their values back unchanged.
		Long bwPhoneNumberOrderRequestedNumber = Utils.resultSetGetLong(rs, "bwPhoneNumberOrderRequestedNumber");
		Integer bwCampaignRegistryStatus = Utils.resultSetGetInteger(rs, "bwCampaignRegistryStatus");
		
		
		
		//dont use after v730
		Boolean registered = Utils.resultSetGetBoolean(rs, "registered");
		String registeredNotes = Utils.resultSetGetString(rs, "registeredNotes");
		DateTime registeredDate = Utils.resultSetGetDateTimeFromTimestamp(rs, "registeredDate");
		String sidSubAccount = Utils.resultSetGetString(rs, "sidSubAccount");
		String sidMessageService = Utils.resultSetGetString(rs, "sidMessageService");

	
		
		// Argument order must match the full constructor's parameter list; several arguments have
		// the same type, so a swap would still compile.
		return new SmsRegisteredStore(id,storeId,storeName,storePhoneNumber,storeStreetNumber,storeStreet,
									storeCity,storeState,storeZip,storeCountry,businessIdentity,businessType,
									companyType,stockTickerAndExchange,businessRegistrationName,
									businessRegistrationNumberTaxEIN,businessRegistrationType,
									industry,website,regionsOfOperation,ownerFirstName,ownerLastName,
									ownerEmail,ownerTitle,ownerPhoneNumber,
									ownerJobPosition,valid,registered,registeredNotes,registeredDate,
									invoiced,sidSubAccount,sidMessageService,bwSiteId,bwLocationId,
									bwCampaignRegistryId,bwCampaignRegistryStatus,bwPhoneNumber,bwPhoneNumberOrderId,
									bwPhoneNumberOrderRequestedNumber, bwTCR_BrandId, bwTCR_CspId, 
									bwTCR_UniversalEIN,numberLinked,toroApiKey,allowed,allowedCampaign,
									mpsAllotted,campaignCurrentlySending,campaignMessagesCount,campaignMessagesSent);
									
	}
	
	/**
	 * Plain accessors: a setter only changes the field, and nothing is stored until updateOrInsert
	 * runs.
	 */
	public String getStoreName() {
		return storeName;
	}
	
	
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	
	public String getStoreStreetNumber() {
		return storeStreetNumber;
	}
	
	
	public void setStoreStreetNumber(String storeStreetNumber) {
		this.storeStreetNumber = storeStreetNumber;
	}
	
	
	public Integer getBwSiteId() {
		return bwSiteId;
	}
	public void setBwSiteId(Integer bwSiteId) {
		this.bwSiteId = bwSiteId;
	}
	public Integer getBwLocationId() {
		return bwLocationId;
	}
	public void setBwLocationId(Integer bwLocationId) {
		this.bwLocationId = bwLocationId;
	}
	public Long getBwPhoneNumber() {
		return bwPhoneNumber;
	}
	public void setBwPhoneNumber(Long bwPhoneNumber) {
		this.bwPhoneNumber = bwPhoneNumber;
	}
	public String getBwPhoneNumberOrderId() {
		return bwPhoneNumberOrderId;
	}
	public void setBwPhoneNumberOrderId(String bwPhoneNumberOrderId) {
		this.bwPhoneNumberOrderId = bwPhoneNumberOrderId;
	}
	public Long getStorePhoneNumber() {
		return storePhoneNumber;
	}
	public void setStorePhoneNumber(Long storePhoneNumber) {
		this.storePhoneNumber = storePhoneNumber;
	}
	public String getStoreStreet() {
		return storeStreet;
	}
	public void setStoreStreet(String storeStreet) {
		this.storeStreet = storeStreet;
	}
	public String getStoreCity() {
		return storeCity;
	}
	public void setStoreCity(String storeCity) {
		this.storeCity = storeCity;
	}
	public String getStoreState() {
		return storeState;
	}
	public void setStoreState(String storeState) {
		this.storeState = storeState;
	}
	public String getStoreZip() {
		return storeZip;
	}
	public void setStoreZip(String storeZip) {
		this.storeZip = storeZip;
	}
	public String getStoreCountry() {
		return storeCountry;
	}
	public void setStoreCountry(String storeCountry) {
		this.storeCountry = storeCountry;
	}
	public String getBusinessIdentity() {
		return businessIdentity;
	}
	public void setBusinessIdentity(String businessIdentity) {
		this.businessIdentity = businessIdentity;
	}
	public String getBusinessType() {
		return businessType;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	public String getCompanyType() {
		return companyType;
	}
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}
	public String getStockTickerAndExchange() {
		return stockTickerAndExchange;
	}
	public void setStockTickerAndExchange(String stockTickerAndExchange) {
		this.stockTickerAndExchange = stockTickerAndExchange;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getRegionsOfOperation() {
		return regionsOfOperation;
	}
	public void setRegionsOfOperation(String regionsOfOperation) {
		this.regionsOfOperation = regionsOfOperation;
	}
	public String getOwnerFirstName() {
		return ownerFirstName;
	}
	public void setOwnerFirstName(String ownerFirstName) {
		this.ownerFirstName = ownerFirstName;
	}
	public String getOwnerLastName() {
		return ownerLastName;
	}
	public void setOwnerLastName(String ownerLastName) {
		this.ownerLastName = ownerLastName;
	}
	public String getOwnerEmail() {
		return ownerEmail;
	}
	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}
	public String getOwnerTitle() {
		return ownerTitle;
	}
	public void setOwnerTitle(String ownerTitle) {
		this.ownerTitle = ownerTitle;
	}
	public String getOwnerPhoneNumber() {
		return ownerPhoneNumber;
	}
	public void setOwnerPhoneNumber(String ownerPhoneNumber) {
		this.ownerPhoneNumber = ownerPhoneNumber;
	}
	public String getOwnerJobPosition() {
		return ownerJobPosition;
	}
	public void setOwnerJobPosition(String ownerJobPosition) {
		this.ownerJobPosition = ownerJobPosition;
	}
	public Integer getStoreId() {
		return storeId;
	}
	public void setStoreId(Integer storeId) {
		this.storeId = storeId;
	}
	public String getBusinessRegistrationNumberTaxEIN() {
		return businessRegistrationNumberTaxEIN;
	}

	public void setBusinessRegistrationNumberTaxEIN(String businessRegistrationNumberTaxEIN) {
		this.businessRegistrationNumberTaxEIN = businessRegistrationNumberTaxEIN;
	}

	public String getBusinessRegistrationType() {
		return businessRegistrationType;
	}


	public void setBusinessRegistrationType(String businessRegistrationType) {
		this.businessRegistrationType = businessRegistrationType;
	}

	public String getBwCampaignRegistryId() {
		return bwCampaignRegistryId;
	}
	
	public void setBwCampaignRegistryId(String bwCampaignRegistryId) {
		this.bwCampaignRegistryId = bwCampaignRegistryId;
	}




	public String getBwTCR_BrandId() {
		return bwTCR_BrandId;
	}




	public void setBwTCR_BrandId(String bwTCR_BrandId) {
		this.bwTCR_BrandId = bwTCR_BrandId;
	}




	public String getBwTCR_CspId() {
		return bwTCR_CspId;
	}




	public void setBwTCR_CspId(String bwTCR_CspId) {
		this.bwTCR_CspId = bwTCR_CspId;
	}




	public String getBwTCR_UniversalEIN() {
		return bwTCR_UniversalEIN;
	}




	public void setBwTCR_UniversalEIN(String bwTCR_UniversalEIN) {
		this.bwTCR_UniversalEIN = bwTCR_UniversalEIN;
	}




	/**
	 * Checks fields in a fixed order and throws ExceptionSaveProblem with a message for the first
	 * one that fails; returns true and sets valid only when every check passes.
	 */
	public boolean isValid() throws ExceptionSaveProblem {
		// The enum-like choices are checked first, so a record still on "UNKNOWN" reports that
		// before any missing text field.
		if(businessIdentity.equals(BUSINESS_IDENTITY_UNKNOWN)) {
			throw new ExceptionSaveProblem("Business Identity needs to be selected.");
		}else if(businessType.equals(BUSINESS_TYPE_UNKNOWN)) {
			throw new ExceptionSaveProblem("Business Type needs to be selected.");
		}else if(companyType.equals(COMPANY_TYPE_UNKNOWN)) {
			throw new ExceptionSaveProblem("Company Type needs to be selected.");
		}else if(businessRegistrationType.equals(BUSINESS_REGISTRATION_TYPE_UNKNOWN)) {
			throw new ExceptionSaveProblem("Business Registration Type needs to be selected.");
		}else if(businessRegistrationType.equals(BUSINESS_REGISTRATION_TYPE_UNKNOWN)) {
			throw new ExceptionSaveProblem("Business Registration Type needs to be selected.");
		}else if(ownerJobPosition.equals(OWNER_JOB_POSITION_UNKNOWN)) {
			throw new ExceptionSaveProblem("POC Job Position needs to be selected.");
		}else if(storeId==null) {
			throw new ExceptionSaveProblem("Missing Store Id");
		}else if(storeName==null || storeName.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Name");
		}else if(storePhoneNumber==null) {
			throw new ExceptionSaveProblem("Missing Store Phone Number");
		}else if(storeStreet==null || storeStreet.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Street Address");
		}else if(storeCity==null || storeCity.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store City");
		}else if(storeState==null || storeState.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store State");
		}else if(storeZip==null || storeZip.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Zip");
		}else if(storeCountry==null || storeCountry.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Country");
		}else if(businessIdentity==null || businessIdentity.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Business Identity");
		}else if(businessType==null || businessType.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Business Type");
		}else if(companyType==null || companyType.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Company Type");
		}else if(companyType.equals("Public") && (stockTickerAndExchange==null || stockTickerAndExchange.length() == 0)) {
			throw new ExceptionSaveProblem("Missing Store Stock Ticker and Exchange");
		}else if(businessRegistrationName==null || businessRegistrationName.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Registration Name");
		}else if(businessRegistrationNumberTaxEIN==null || businessRegistrationNumberTaxEIN.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Registration Number/Tax EIN");
		}
		// The EIN format check runs only after the EIN is known to be non-empty, and any exception
		// it throws ends validation there.
		Utils.validateEIN(businessRegistrationNumberTaxEIN);
		if(businessRegistrationType==null || businessRegistrationType.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Business Registration Type");
		}else if(industry==null || industry.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Industry");
		}else if(website==null || website.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Website");
		}else if(regionsOfOperation==null || regionsOfOperation.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Regions of Operation");
		}else if(ownerFirstName==null || ownerFirstName.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner First Name");
		}else if(ownerLastName==null || ownerLastName.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner Last Name");
		}else if(ownerEmail==null || ownerEmail.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner Email");
		}else if(ownerTitle==null || ownerTitle.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner Title");
		}else if(ownerPhoneNumber==null || ownerPhoneNumber.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner Phone Number");
		}else if(ownerJobPosition==null || ownerJobPosition.length() == 0) {
			throw new ExceptionSaveProblem("Missing Store Owner Job Position");
		}else {
			// Reached only when no check above threw; the flag is set before being returned.
			valid = true;
		}
		return valid;
	}




	public String getBusinessRegistrationName() {
		return businessRegistrationName;
	}




	public void setBusinessRegistrationName(String businessRegistrationName) {
		this.businessRegistrationName = businessRegistrationName;
	}




	/**
	 * Builds "id-state-name" with the store id passed through Utils.padLeftInt to width 5, for
	 * example 12345, "TX", "Shop" gives "12345-TX-Shop".
	 */
	public String getFormattedName() {
		String id = Utils.padLeftInt(getStoreId(),5);
		return id + "-" + storeState + "-" + storeName;
	}

	
	/**
	 * Builds the brand request from this record: fixed relationship, entity type and vertical
	 * values, the registration name as company name and getFormattedName as the display name.
	 */
	public Brand createForSubmission_TCRBrand() {
		Brand b = new Brand();
		b.setBrandRelationship("BASIC_ACCOUNT");
		b.setCity(getStoreCity());
		b.setCompanyName(getBusinessRegistrationName());
		b.setCountry(getStoreCountry());
		b.setDisplayName(getFormattedName());
		// The EIN is passed through Utils.numericOnly, so separators such as dashes are dropped
		// before submission.
		b.setEin(removeSymbols(getBusinessRegistrationNumberTaxEIN()));
		b.setEmail(getOwnerEmail()); 
		b.setEntityType("PRIVATE_PROFIT");
		b.setIsMain(false);
		// The owner's phone, not the store's, is sent, prefixed with "+1" after its symbols are
		// removed.
		b.setPhone(cleanPhoneNumber(getOwnerPhoneNumber()));
		b.setPostalCode(getStoreZip());
		b.setState(getStoreState());
		// Rejoins the number and street name that setStoreAddress split apart, with one space
		// between them.
		b.setStreet(getStoreStreetNumber() + " " + getStoreStreet()); 
		b.setVertical("RETAIL");
		b.setWebsite(getWebsite());
		return b;
	}





	



	/**
	 * Delegates to Utils.numericOnly with an empty replacement string.
	 */
	private static String removeSymbols(String s) {
		return Utils.numericOnly(s,"");
	}




	/**
	 * Example: an owner phone of "(555) 123-4567" becomes "+15551234567" if numericOnly keeps only
	 * the digits.
	 */
	private static String cleanPhoneNumber(String phoneNumber) {
		return "+1"+removeSymbols(phoneNumber);
	}





	
	
	
	/**
	 * Records the three brand identifiers and saves the row to the global database at once, so
	 * callers need no separate save.
	 */
	public void setBrandRegistration(String tcrBrandId, String tcrCspId, String universalEIN) {
		this.bwTCR_BrandId = tcrBrandId;
		this.bwTCR_CspId = tcrCspId;
		this.bwTCR_UniversalEIN = universalEIN;
		this.updateOrInsert(SmokeUtils.getDatabaseGlobal());
	}

	/**
	 * Writes the parse-failure marker into all three brand fields; tcrBrandReadyForRegistry later
	 * throws error code 2 when it finds it in the brand id.
	 */
	public void setBrandRegistrationFailedToParse() {
		setBrandRegistration(ERROR_FAILED_TO_PARSE,ERROR_FAILED_TO_PARSE,ERROR_FAILED_TO_PARSE);
	}



	/**
	 * Stores the campaign id and saves the row; the first time a non-null id replaces a null one,
	 * it may also send a request to expedite the campaign.
	 */
	public void setCampaignRegistration(String bwTCR_CampaignId) {
		// True only on the first assignment: the old id was null and the new one is not.
		boolean email = this.bwCampaignRegistryId==null&bwTCR_CampaignId!=null;
		this.bwCampaignRegistryId = bwTCR_CampaignId;
		if(email) {
			// The request is sent only while a holiday and its cutoff are both set and the cutoff
			// is still in the future.
			if(SMSModule.getHoliday()!=null && SMSModule.getHolidayCutoff()!=null) {
				if(SMSModule.getHolidayCutoff().isAfter(DateTime.now())) {
					String title = "TORO - New Campaign Registered - " + this.bwCampaignRegistryId + " - " + this.getStore().getTag();
					HTMLEmail e = new HTMLEmail();
					e.addLine("Hi there!");
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("We have another campaign registered with TORO. Can this be expedited?");
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("Store: " + this.getStore().getTag());
					e.addLine("Location: " + this.bwLocationId);
					e.addLine("Brand: " + this.bwTCR_BrandId);
					e.addLine("Campaign: " + this.bwCampaignRegistryId);
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("I appreciate your help! We will only ask this around holidays where there is a mass increase in campaign submissions.");
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("This next holiday is " + SMSModule.getHoliday() + ". We will only ask for these campaigns to be expedited if they submit before " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format(SMSModule.getHolidayCutoff().getMillis()) + ". After that, back to normal.");
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("I appreciate your help!");
					
					e.addBlankLine();
					e.addBlankLine();
					e.addLine("Thank you, Sam @ TORO");
					
					// The built text goes to support and the SMS representatives as a text message
					// through SmokeUtils.
					SmokeUtils.sendTextMessageToSupportAndSMSModuleRepresentatives(title, e.getEmailContent(),false);
				}
			}
		}
		// The row is saved whether or not the notification was sent.
		this.updateOrInsert(SmokeUtils.getDatabaseGlobal());
	}
	
	/**
	 * Stores the parse-failure marker as the campaign id; tcrCampaignReadyForRegistry then throws
	 * error code 2 rather than registering again.
	 */
	public void setCampaignRegistrationFailedToParse() {
		setCampaignRegistration(ERROR_FAILED_TO_PARSE);
	}
	
	/**
	 * Builds the campaign request with fixed flags and keywords (HELP, START, STOP) and texts from
	 * SMSModuleTCR, throwing ToroExceptionSMSBasic as soon as any text is over its length limit.
	 */
	public Campaign createForSubmission_TCRCampaign() throws ToroExceptionSMSBasic {
		Campaign c = new Campaign();
		c.setAffiliateMarketing(false); 
		c.setAgeGated(true); 
		c.setAutoRenewal(true); 
		c.setBrandId(getBwTCR_BrandId());
		
		// Each text is checked right after it is fetched, so the first text that is too long stops
		// the build and later ones are not read.
		String description = SMSModuleTCR.getCampaignDescription();
		if(description.length() > 4096) {
			throw new ToroExceptionSMSBasic("TCR Campaign Description must be less than 4096 characters.");
		}
		
		c.setDescription(description);
		
		c.setDirectLending(false);
		c.setEmbeddedLink(true);
		c.setEmbeddedPhone(true);
		c.setHelpKeywords("HELP");
		
		String help = SMSModuleTCR.getMessageHelp();
		if(help.length() > 4096) {
			throw new ToroExceptionSMSBasic("TCR Campaign Help Message must be less than 320 characters.");
		}
		c.setHelpMessage(help);
		
		// Limits checked here: description 4096, message flow 2048, opt-in and opt-out 320,
		// reference tag 50, each sample 1024 characters; a text exactly at its limit passes.
		String messageFlow = SMSModuleTCR.tcr_getCampaignMessageFlow();
		if(messageFlow.length() > 2048) {
			throw new ToroExceptionSMSBasic("TCR Campaign Message Flow must be less than 2048 characters.");
		}
		c.setMessageFlow(messageFlow);
		
		c.setNumberPool(false);
		c.setOptinKeywords("START");
		
		String optInMessage = SMSModuleTCR.tcr_MessageOptInGet();
		if(optInMessage.length() > 320) {
			throw new ToroExceptionSMSBasic("TCR Campaign Opt In Message must be less than 320 characters.");
		}
		c.setOptinMessage(optInMessage);
		
		c.setOptoutKeywords("STOP"); 
		
		String optOutMessage = SMSModuleTCR.getMessageOutOutComplete();
		if(optOutMessage.length() > 320) {
			throw new ToroExceptionSMSBasic("TCR Campaign Opt Out Message must be less than 320 characters.");
		}
		c.setOptoutMessage(optOutMessage);
		
		
		// The store tag is the reference id, so a tag of 51 characters or more stops the build.
		String tag = getStore().getTag();
		if(tag.length() > 50) {
			throw new ToroExceptionSMSBasic("TCR Campaign Tag must be less than 50 characters.");
		}
		c.setReferenceId(tag);
		
		// Sample 1 is set only for tobacco or firearms stores; for any other store it is left as
		// the Campaign object had it.
		if(this.getStore().isIndustryTobacco()) { 
				String sample1 = "Fred, great news! We are fully stocked on " + getStore().getName() + " cigars. All of our house blends are in stock. Box specials while available! Thank you, " + SMSModuleTCR.tcr_MessageEndingGet();
				if(sample1.length() > 1024) {
					throw new ToroExceptionSMSBasic("TCR Campaign Sample 1 must be less than 1024 characters.");
				}
				c.setSample1(sample1); 
			}else if(this.getStore().isIndustryFirearms()) {
				String sample1 = "Fred, great news! We are fully stocked on " + getStore().getName() + " accessories, ammo and firearms. Great deals and if you buy in bulk there are specials! Thank you, " + SMSModuleTCR.tcr_MessageEndingGet();
				if(sample1.length() > 1024) {
					throw new ToroExceptionSMSBasic("TCR Campaign Sample 1 must be less than 1024 characters.");
				}
				c.setSample1(sample1); 
			}
			
			
			
			// Sample 2 is a fixed coupon text followed by the message ending from SMSModuleTCR,
			// the same for every store.
			String sample2 = "Code: SOW CUBE\n$10.00 off a $25.00 purchase. Valid until 04/26/2023." + SMSModuleTCR.tcr_MessageEndingGet();
			if(sample2.length() > 1024) {
				throw new ToroExceptionSMSBasic("TCR Campaign Sample 2 must be less than 1024 characters.");
			}
			c.setSample2(sample2);
			
			// Samples 3 to 5 are cleared explicitly.
			c.setSample3(null);
			c.setSample4(null);
			c.setSample5(null);
			
		// Three sub use cases are listed under the main use case "MIXED".
		List<String> usecases = new ArrayList<String>();
		usecases.add("ACCOUNT_NOTIFICATION");
		usecases.add("CUSTOMER_CARE"); 
		usecases.add("MARKETING");
		SubUsecases subUsecases = new SubUsecases();
		subUsecases.setUsecase(usecases);
		c.setSubUsecases(subUsecases);
		c.setSubscriberHelp(true);
		c.setSubscriberOptIn(true);
		c.setSubscriberOptOut(true);
		c.setUsecase("MIXED");
		c.setVertical("RETAIL");
		
		return c;
	}

	
	/**
	 * Lazily loaded and then kept for this object; it is the store returned by
	 * SmokeUtils.getStore(), not one looked up by storeId.
	 */
	private Store store = null;
	public Store getStore() {
		if(store==null) {
			store = SmokeUtils.getStore();
		}
		return store;
	}
	
	
	/**
	 * Cached brand from SMSModuleTCR; reload forces a fresh lookup, and a null result is not
	 * cached, so the next call looks up again.
	 */
	private Brand brand=null;
	public Brand tcrBrandGet(boolean reload) throws ToroExceptionSMSBasic{
		if(reload||brand==null) {
			brand = SMSModuleTCR.tcrBrandGet(this);
		}
		return brand;
	}

	/**
	 * Uses the cached brand when there is one, so it does not refresh a brand that already exists.
	 */
	public boolean tcrBrandExists() throws ToroExceptionSMSBasic {
		Brand b = tcrBrandGet(false);
		return b!=null;
	}
	/**
	 * Re-fetches once when the cached brand is not yet verified, so a recent approval is seen;
	 * returns false when there is no brand.
	 */
	public boolean tcrBrandIsVerified() throws ToroExceptionSMSBasic {
		boolean verified=false;
		Brand b = tcrBrandGet(false);
		if(b!=null) {
			if(!b.isVerified()) { //not verified yet, so reload the brand and check again
				b = tcrBrandGet(true);
			}
			if(b!=null) {
				return b.isVerified();
			}
		}
		return verified;
	}
	
	/**
	 * With refresh false, reuses the cached campaign; returns false when no campaign is found.
	 */
	public boolean tcrCampaignIsVerified(boolean refresh) throws ToroExceptionSMSBasic {
		Campaign c = tcrCampaignGet(refresh);
		if(c!=null) {
			return c.isVerified();
		}
		return false;
	}
	
	/**
	 * Cached campaign from SMSModuleTCR, refetched when refresh is true or nothing is cached yet.
	 */
	private Campaign campaign = null;
	public Campaign tcrCampaignGet(boolean refresh) throws ToroExceptionSMSBasic {
		if(campaign==null||refresh) {
			campaign = SMSModuleTCR.tcrCampaignGet(this);
		}
		return campaign;
	}


	/**
	 * Returns true only when the site and location ids are both set, no brand is found, and
	 * isValid passes; a brand that already exists gives false.
	 */
	public boolean tcrBrandReadyForRegistry(boolean refresh) throws ToroExceptionSMSBasic {
		boolean ready=false;
		if(bwLocationId!=null&&bwSiteId!=null) {
			//only ready when no brand exists yet and the data is valid
			Brand b = tcrBrandGet(refresh);
			if(b==null) {
				// A parse-failure marker means a brand may already have been submitted, so this
				// throws error code 2 instead of returning ready.
				if(this.bwTCR_BrandId!=null&&this.bwTCR_BrandId.equals(ERROR_FAILED_TO_PARSE)) {
					throw new ToroExceptionSMSBasic(2);
				}
				// isValid's message is passed on inside ToroExceptionSMSBasic, so callers handle
				// one exception type.
				try {
					ready=isValid();
				} catch (ExceptionSaveProblem e) {
					throw new ToroExceptionSMSBasic(e.getMessage());
				}
			}
		}
		return ready;
	}
	
	/**
	 * Returns true only when no campaign exists, the brand is verified, and the global property
	 * allows registration; an existing campaign throws instead.
	 */
	public boolean tcrCampaignReadyForRegistry() throws ToroExceptionSMSBasic {
		boolean ready=false;
		// A stored parse-failure marker throws error code 2 before any lookup is made.
		if(bwCampaignRegistryId!=null&&bwCampaignRegistryId.equals(ERROR_FAILED_TO_PARSE)) {
			throw new ToroExceptionSMSBasic(2);
		}
		// Always refreshes, so a campaign created since the last lookup is found.
		Campaign c = tcrCampaignGet(true);
		// Both the lookup and the stored id must be empty; if either shows a campaign, error code
		// 11 is thrown.
		if(c==null&&bwCampaignRegistryId==null) {
			if(tcrBrandIsVerified()) {
				// Registration stays off unless the global property
				// MODULE_MESSAGE_TCR_REGISTRATION_ALLOWED is true; a missing property counts as
				// false.
				if(PropertiesRestAPI.getGlobalPropertyAsBoolean("MODULE_MESSAGE_TCR_REGISTRATION_ALLOWED",false)) {
					ready=true;
				}
			}
		}else {
			throw new ToroExceptionSMSBasic(11);
		}
	
		return ready;
	}
	

	/**
	 * Shows errors by default.
	 */
	public boolean isRegistrationComplete() {
		return isRegistrationComplete(true);
	}
	
	////we are looking to see if the campaign is approved or not. 
		//if approved then we link the number (or advance status if already linked)
	public boolean isRegistrationComplete(boolean showError) {
		// Linking is tried only while the number is not linked yet; once linked, only the status
		// update below runs.
		if(!isNumberLinked()) {
			try {
				Campaign c = tcrCampaignGet(false);
				//if not verified then go ahead and just confirm that one more time since it changes so quick
				if(c!=null&&!c.isVerified()) {
					c = tcrCampaignGet(true);
				}
				//number is not linked to campaign. if campaign complete, then attempt to link number
				if(c!=null&&c.isVerified()) {
					// The link request counts as placed only when the returned status is
					// "RECEIVED"; the link itself is then checked with the phone number and
					// campaign id.
					String status = SMSModule.phoneNumberLinkToCampaign(this);
					boolean orderPlaced = status.equals("RECEIVED");
					if(orderPlaced) {
						boolean numberLinkedSuccessfully = SMSModule.isPhoneNumberLinked(bwPhoneNumber,bwCampaignRegistryId);
						if(numberLinkedSuccessfully) {
							// Saves the flag and updates the store status in one call.
							this.setNumberLinkedSuccessfully();
						}
					}
				}
			} catch (ToroExceptionSMSBasic e) {
				if(showError) {
					// Errors are shown only when showError is true, and error code 23 is never
					// shown.
					if(e.getErrorCode()==null||!e.getErrorCode().equals(23)) {
						Utils.showMessageError(e);
					}
				}
			} 
		}
		// The store status is updated whenever the site id is set and the number is linked,
		// including calls where the number was already linked before.
		boolean registrationUnderway = bwSiteId!=null&&isNumberLinked();
		if(registrationUnderway) {
		   SMSModule.smsStoreStatusUpdate(this); //update the store status
		}
		return isNumberLinked();
	}
	
	/**
	 * Sets the flag, saves the row to the global database, then updates the store status; the save
	 * comes first, so the status update sees a stored row.
	 */
	public void setNumberLinkedSuccessfully() {
		this.numberLinked = true;
		this.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		SMSModule.smsStoreStatusUpdate(this); //update the store status
	}
	public boolean isNumberLinked() {
		return numberLinked;
	}

	/**
	 * Cached signature for this object; once found or signed it is returned without asking again.
	 */
	private DigitalSignature ds = null;
	/**
	 * Returns the stored signature whose title names this store, or asks the owner to sign a new
	 * one; returns null for a user who is not the owner, or when the dialog yields none.
	 */
	public DigitalSignature getDigitalSignature(HBUser user) throws ToroExceptionSMSBasic {
		String title = "TCR CAMPAIGN REGISTRATION for " + getStore().getTag();
		// Looks up an existing signature by title in the global database before any dialog is
		// shown.
		if(ds==null) {
			ds = SmokeUtils.getDatabaseGlobal().digitalSignatureGet(title);
		}
		if(ds==null) {
			// Only the owner can sign; any other user gets an error message naming the owner and
			// no signature.
			if(SystemAccess.userIsOwner(user)) {
				try { 
					Campaign campaign = this.createForSubmission_TCRCampaign();
					// The campaign is built and shown as XML so the owner signs the exact request;
					// campaign length errors pass through as ToroExceptionSMSBasic.
					String xmlRequestBody = Utils.toXml(campaign);
					
					Utils.putStringOnClipboard("https://pos-vendor.example/sms-workflow");
					String agreement = "Welcome to the SMS Module!\r\n";
							agreement +="\r\n";
							agreement +="This is very different than the original SMS Module. You can read more and see the process at this link: https://pos-vendor.example/sms-workflow. This link is on your clipboard now automatically. Go to a browser and click in the address bar and press CTRL + V to paste in the URL and hit enter to view the page.";
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="Due to new regulation from CTIA, we must register your EIN to your store and submit a plan for Age Gating to be able to message about SHAFT topics. SHAFT is an acronym for SEX, HATE, ALCOHOL, TOBACCO AND FIRERMS. TORO will handle this process for you for Registration and ensure that your store is compliantly registered via the TCR Guidelines. That said, it is solely up to you to ensure that your messages going out are meeting the items mentioned in the submission below. If you choose to alter these guidelines in your store, then there can be hefty fines from CTIA, the service providers and TORO. In addition, you can lose permanent loss of the SMS functionality from within TORO. There is nothing we can do if you break these guidelines. We have spent the last 4.5 months negotiating this process to meet their guidelines. While it is a bit more hectic, it is the only option to send messages from within TORO.";
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="We will be linking the Rewards Program back to the SMS Module. After January 1, 2024, if you do not have a properly registered store with the TCR, then you will lose functionality to the Loyalty Rewards Program.";
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="This process will take you just a few more moments since we have built a template for submissions. While we have already been able to approve several stores with this exact template, there is a chance that yours could fail. In that event, we will work to get you approved, but it will take a new submission. Each submission has a cost of $200 to get your Brand (Your Store) and your Campaign (Your Plan for Ensuring TCR Compliance, which is below). In the event, it is the error of TORO, we will cover the cost of your new submission. We are unable to import external TCR Registrations and require submission via TORO to access the SMS Module.";
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="This Brand and Campaign Registry Entry with the TCR is owned by TORO and if you leave TORO, then you will need to redo this process on your own. We have zero capability of exporting your registry from the TCR. You may be able to contact TCR and get it from them.";
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="HERE IS YOUR SUBMISSION:";
							agreement +="\r\n";
							agreement +=xmlRequestBody;
							agreement +="\r\n";
							agreement +="\r\n";
							agreement +="DO YOU ACCEPT THE TERMS ABOVE AND WANT US TO SUBMIT YOUR CAMPAIGN REGISTATION?";
					// The dialog gets the user, the title, and the agreement text with the XML
					// request at its end.
					DialogDigitalSignatureCustomMessage d = new DialogDigitalSignatureCustomMessage(user,0,title,agreement, true);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
					// The signature is read from the dialog after setVisible returns and is kept
					// in the cache even if it is null.
					ds = d.getDigitalSignature();
				} catch (JAXBException e) {
					// Failure to turn the campaign into XML becomes error code 21.
					throw new ToroExceptionSMSBasic(21);
				}
			}else {
				Utils.showMessageError("Only the person marked as the OWNER can submit a TCR Campaign Registration.<br><br>For your store, this is " + SystemAccess.getOwner().toString() + "<br><br>A Digital Signature is required from this person to proceed.");
			}
		}
		return ds;
	}

	/**
	 * True when the campaign is verified and the number order is "BACKORDERED".
	 */
	public boolean campaignIsReadyButNumberIsBackOrdered() {			 
		return campaignIsReadyButNumberIsThisStatus("BACKORDERED",true);
	}
	/**
	 * True when the campaign is verified and the number order is "FAILED".
	 */
	public boolean campaignIsReadyButNumberIsFailed() {			
		return campaignIsReadyButNumberIsThisStatus("FAILED",false);
	}

	/**
	 * Uses the cached campaign; a lookup error is printed and counts as not verified, but the
	 * phone status is still read.
	 */
	public boolean campaignIsReadyButNumberIsThisStatus(String status, boolean throwError) {
		boolean campaignVerified=false;
		try {
			campaignVerified=this.tcrCampaignIsVerified(false);
		} catch (ToroExceptionSMSBasic e) {
			e.printStackTrace();
		}
		boolean statusMatches = this.getBwPhoneNumberStatus(throwError).equals(status);
		// The non-short-circuit & means both values are always worked out; the result is true only
		// when both hold.
		return campaignVerified&statusMatches;
	}

	/**
	 * Cached phone order status; it is kept for the life of this object once fetched and is not
	 * stored in the table.
	 */
	private String bwPhoneNumberOrderStatus=null;
	/**
	 * Returns the cached order status, or fetches it when an order id exists; gives "View Status"
	 * when the fetch fails or returns null, and "Need Number" when there is no order id.
	 */
	public String getBwPhoneNumberStatus(boolean throwError) {
		// A failed fetch leaves the cache null, so the next call tries again.
		if(this.bwPhoneNumberOrderId!=null&&bwPhoneNumberOrderStatus==null) {
			String status = "View Status";
			if(bwPhoneNumberOrderStatus==null) {
				try {
					bwPhoneNumberOrderStatus = SMSModule.phoneNumberOrderGetStatus(this.getBwPhoneNumberOrderId(),false);
				} catch (Exception e) {
				}
			}
			if(bwPhoneNumberOrderStatus!=null) {
				status = bwPhoneNumberOrderStatus;
			}
			return status;
		}
		else if(bwPhoneNumberOrderStatus==null) {
			// No order id and nothing cached: no number has been ordered yet.
			return "Need Number";
		}
		return bwPhoneNumberOrderStatus;
	}

	
	/**
	 * Works out the status button for the registered store from SMSModule: text, colour and action
	 * number, from campaign state and phone order state.
	 */
	public static SMSButtonVariables getRegistrationStatus() {
		SMSButtonVariables bv = new SMSButtonVariables();
		// Uses the record held by SMSModule, not an instance, which is why this method is static.
		SmsRegisteredStore srs = SMSModule.getSMSRegisteredStore(false);
		Campaign c = null;
		try {
			// A lookup error is ignored and treated like a missing campaign.
			c = srs.tcrCampaignGet(false);
		} catch (ToroExceptionSMSBasic b) {
		}
		// With no campaign or no phone order the button only asks for registration, and no text or
		// colour is set.
		if(c==null||srs.getBwPhoneNumberOrderId()==null) {
			bv.setNeedsRegistered();
		}else {
			String s ="";
			Color colorOn = Constants.YELLOW;
			// An unverified campaign is always shown in red: declined gives action 13, otherwise
			// its sharing status, the business day count and the phone order status with action 4.
			if(!c.isVerified()) {
				if(c.isDeclined()) {
					s = "CAMPAIGN DECLINED :(<br>Resubmission Complete!";
					bv.setButtonAction(13);
				}else {
					s = "Status: " + Utils.capatalizeFirstLetter(c.getSecondaryDcaSharingStatus()) + " - Day " + SMSModule.getCampaignSubmissionBusinessDaysSince() + "<br>" + srs.getBwPhoneNumberStatus(false);
					bv.setButtonAction(4);
				}
				colorOn = Constants.RED;
			}else if(srs.campaignIsReadyButNumberIsBackOrdered()) {
				s = "Campaign Approved<br>Number Backordered!";
				bv.setButtonAction(4);
			}else if(srs.campaignIsReadyButNumberIsFailed()) {
				s = "Campaign Approved<br>Number Failed!";
				colorOn = Constants.RED;
				bv.setButtonAction(4);
			}else {
				// Otherwise the link is tried without showing errors, and the button then shows
				// yellow action 12 if still not linked or green action 11 once linked.
				srs.isRegistrationComplete(false);
				if(!srs.isNumberLinked()) {
					s = "Campaign Approved<br>Number Not Linked!" ;
					bv.setButtonAction(12);
				}else {
					s="Approved<br>Restart!";
					colorOn = Constants.GREEN;
					bv.setButtonAction(11);
				}
			}
			bv.setButtonColorOn(colorOn);
			bv.setButtonText(s);
		}
		return bv;
	}
	
	
	
	
}
