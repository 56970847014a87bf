/*
 * Wraps a remote REST API that exchanges XML over one OkHttp client, covering brand and campaign
 * registration, linking a phone number to a campaign, and monthly MDR billing reports. Each public
 * call first goes through initialized(), which builds the client once. It then joins BASE_URL with
 * an account-scoped endpoint path, runs the request synchronously and unmarshals the XML reply
 * with Utils.fromXml. Registration results are written back onto the SmsRegisteredStore passed in,
 * and MDR results are saved through SmsMDR.updateOrInsert. Linking a number needs a store that
 * already holds a phone number and a campaign registry id, and the remote campaign must report as
 * verified.
 */
package com.solvitor.modules.smsModule.api;

import com.bandwidth.iris.sdk.model.A2pSettings;
import com.bandwidth.iris.sdk.model.TnOptionGroup;
import com.bandwidth.iris.sdk.model.TnOptionOrder;
import com.bandwidth.iris.sdk.model.TnOptionOrderResponse;
import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.api.interceptors.SMSInterceptorAuthorization;
import com.solvitor.modules.smsModule.billing.SmsMDR;
import com.solvitor.modules.smsModule.billing.ZipDownload;
import com.solvitor.modules.smsModule.data.SmsRegisteredStore;
import com.solvitor.modules.smsModule.data.api.xml.BillingReport;
import com.solvitor.modules.smsModule.data.api.xml.BillingReportCreationResponse;
import com.solvitor.modules.smsModule.data.api.xml.BillingReportRetrievalResponse;
import com.solvitor.modules.smsModule.data.tcr.Brand;
import com.solvitor.modules.smsModule.data.tcr.BrandResponse;
import com.solvitor.modules.smsModule.data.tcr.Brands;
import com.solvitor.modules.smsModule.data.tcr.Campaign;
import com.solvitor.modules.smsModule.data.tcr.CampaignResponse;
import com.solvitor.modules.smsModule.data.tcr.CampaignTnsResponse;
import com.solvitor.modules.smsModule.data.tcr.TelephoneNumbers;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.stream.XMLStreamException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BW_API_Rest_Messages {
	private final static Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Written only inside initialized(). Other code should call initialized() rather than read
	 * this flag, so that the client is built before it is used.
	 */
	private boolean initialized_NEVER_CHECK_DIRECTLY = false;
	
	/**
	 * These static paths are built once, when the class loads, from SMSModule settings. Those
	 * settings must therefore be available before this class is first touched. For example, the
	 * brands path becomes "accounts/<accountId>/campaignManagement/10dlc/brands", which is
	 * appended to BASE_URL.
	 */
	private static final String BASE_URL = SMSModule.getBW_DashboardURL();
	private static final String ENDPOINT_ACCOUNTS = "accounts/" + SMSModule.getBW_AccountId() + "/";
	private static final String ENDPOINT_CAMPAIGN_MANAGEMENT = ENDPOINT_ACCOUNTS + "campaignManagement/10dlc/";
	private static final String ENDPOINT_CAMPAIGN_MANAGEMENT_BRANDS = ENDPOINT_CAMPAIGN_MANAGEMENT + "brands";
	private static final String ENDPOINT_CAMPAIGN_MANAGEMENT_CAMPAIGNS = ENDPOINT_CAMPAIGN_MANAGEMENT + "campaigns";
	private static final String ENDPOINT_CAMPAIGN_MANAGEMENT_LINK_PHONE_NUMBER = ENDPOINT_ACCOUNTS + "tnoptions";

	private static final String ENDPOINT_BILLING_REPORTS = ENDPOINT_ACCOUNTS + "billingreports";
	
	/**
	 * Stays null until initialized() runs. Every request method reaches it only after
	 * initialized() returns true.
	 */
	private OkHttpClient client = null;
	
	
	/**
	 * Builds the client eagerly, so later initialized() checks return true without rebuilding it.
	 */
	public BW_API_Rest_Messages() {
		initialized();
	}
	
	// Lazily builds the HTTP/1.1 client with the authorization interceptor.
	public boolean initialized() {
		if (initialized_NEVER_CHECK_DIRECTLY == false) {
			// Limits the client to HTTP/1.1, and every request made through it passes through
			// SMSInterceptorAuthorization.
			client = new OkHttpClient.Builder()
				    .protocols(Arrays.asList(Protocol.HTTP_1_1))
				    .addInterceptor(new SMSInterceptorAuthorization())
				    .build();
			
			initialized_NEVER_CHECK_DIRECTLY = true;
		}
		return initialized_NEVER_CHECK_DIRECTLY;
	}
	
	
	
	/**
	 * Sends a GET to brands/{brandId}. A non-success status throws code 7, and a parse failure
	 * throws with the parser's message. An IOException is printed and the method returns null, so
	 * callers must handle a null brand.
	 */
	public Brand tcr_brandGet(String brandId) throws ToroExceptionSMSBasic
	{
		Brand brand = null;
		if (initialized()) 
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_BRANDS + "/" + brandId;
			Request request = new Request.Builder()
					.url(url)
					.build();
					
			Call call = client.newCall(request);
		    try {
		        Response response = call.execute();
		
		        if (!response.isSuccessful())
		        {
		        	throw new ToroExceptionSMSBasic(7);
		        }
		        String xml = response.body().string();
		        try
		        {
			      	BrandResponse brandResponse = Utils.fromXml(xml, BrandResponse.class);
			      	brand = brandResponse.getBrand();
		        } 
		        catch (JAXBException | XMLStreamException e) {
		        	throw new ToroExceptionSMSBasic(e.getMessage());
		        }	
		    } catch (IOException e) {
		        e.printStackTrace();
		    }   
		}
	    return brand;
	}
	

	// Returns only the brands explicitly marked as not main.
	public ArrayList<Brand> tcr_brandGetAll() throws ToroExceptionSMSBasic
	{
		ArrayList<Brand> brands = new ArrayList<Brand>();
		if (initialized()) 
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_BRANDS;
			Request request = new Request.Builder()
					.url(url)
					.build();
					
			Call call = client.newCall(request);
		    try {
		        Response response = call.execute();
		
		        String xml = response.body().string();
		        try
		        {
		         	BrandResponse brandResponse = Utils.fromXml(xml, BrandResponse.class);
		         	Brands b = brandResponse.getBrands();
		         	for (Brand brand : b.getBrand())
		         	{
		         		// The null check comes before the Boolean comparison, which unboxes. For
		         		// isMain values true, false and null, only the brand with false is kept.
		         		if ((brand.getIsMain() != null) && (brand.getIsMain() == false)) 
		         			brands.add(brand);
		         	}
		        } 
		        catch (JAXBException | XMLStreamException e) {
		        	e.printStackTrace();
		        	throw new ToroExceptionSMSBasic(e.getMessage());
		        }	
		    } catch (IOException e) {
		        e.printStackTrace();
		    }   
		}
	    return brands;
	}
	
	
	/**
	 * POSTs the brand built from the store. On success it records the returned brand id, CSP id
	 * and universal EIN on the same store instance and returns that store. An XMLStreamException
	 * marks the store as failed to parse and then throws code 2, while IO and JAXB errors are
	 * rethrown with their message.
	 */
	public SmsRegisteredStore tcrBrandCreate(SmsRegisteredStore store) throws ToroExceptionSMSBasic 
	{
		if (initialized())
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_BRANDS;
			
			try {
				Brand brand = store.createForSubmission_TCRBrand();
				
				String xmlRequestBody = Utils.toXml(brand);
				
				RequestBody body = RequestBody.create(xmlRequestBody, Utils.MEDIA_TYPE_XML);
	
				Request request = new Request.Builder()
					      .url(url)
					      .post(body)
					      .build();
			  	
			  	Response response = client.newCall(request).execute();
			  	if (!response.isSuccessful()) 
			  	{
			  		// The failure text is built from the response line and headers, before the
			  		// body is read.
			  		String message = getMessageFromFailedResponse(response);
			  		throw new ToroExceptionSMSBasic(3, message);
			    }
			  	String responseBody = response.body().string();
			   	
			  	
			  	try {
			  		BrandResponse tcr_response = Utils.fromXml(responseBody, BrandResponse.class);
			  		String bwTCR_BrandId = tcr_response.getBrand().getBrandId();
			  		String bwTCR_CspId = tcr_response.getBrand().getCspId();
			  		String bwTCR_UniversalEIN = tcr_response.getBrand().getUniversalEin();
			  		store.setBrandRegistration(bwTCR_BrandId, bwTCR_CspId, bwTCR_UniversalEIN);
			  	} catch (XMLStreamException e) {
			  		store.setBrandRegistrationFailedToParse();
			  		throw new ToroExceptionSMSBasic(2);
			  	}
			} catch (IOException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			} catch (JAXBException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			}
		}
		
		return store;
	}
	
	
	
	/**
	 * A null campaignId skips the request and returns null. Otherwise this method GETs
	 * campaigns/{campaignId} and throws code 12015 on an empty body.
	 */
	public Campaign tcr_campaignGet(String campaignId) throws ToroExceptionSMSBasic
	{
		Campaign campaign = null;
		if ((campaignId != null) && initialized()) 
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_CAMPAIGNS + "/" + campaignId;
			Request request = new Request.Builder()
					.url(url)
					.build();
					
			Call call = client.newCall(request);
		    try {
		        Response response = call.execute();
		        
		        String xml = response.body().string();
		        if ((xml == null) || (xml.length() <= 0))
		        {
		        	throw new ToroExceptionSMSBasic(12015);
		        } 
		        else 
		        {
			        try
			        {
			         	CampaignResponse campaignResponse = Utils.fromXml(xml, CampaignResponse.class);
			         	campaign = campaignResponse.getCampaign();
			        } 
			        catch (JAXBException | XMLStreamException e) 
			        {
			        	// For an UnmarshalException, the linked exception's text is used as the
			        	// message rather than the outer message.
			        	if (e instanceof UnmarshalException)
			        	{
			        		UnmarshalException e1 = (UnmarshalException)e;
			        		String errorMessage = e1.getLinkedException().toString();
			        		throw new ToroExceptionSMSBasic(errorMessage);
			        	}
		        		throw new ToroExceptionSMSBasic(e.getMessage());
			        }
		        }
			} catch (IOException e) {
		        e.printStackTrace();
		    }   
		}
	    return campaign;
	}
	
	/**
	 * Reports whether phoneNumber appears among the numbers attached to the campaign. It compares
	 * strings exactly: 5551234567L matches "5551234567" but not "+15551234567". An IOException is
	 * printed and the method returns false.
	 */
	public boolean tcr_campaignGetAttachedPhoneNumbers(Long phoneNumber, String campaignId) throws ToroExceptionSMSBasic
	{
		boolean linked = false;
		if (initialized()) 
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_CAMPAIGNS + "/" + campaignId + "/tn";
			Request request = new Request.Builder()
					.url(url)
					.build();
					
			Call call = client.newCall(request);
		    try {
		        Response response = call.execute();
		        
		        String xml = response.body().string();
		        try
		        {
		         	CampaignTnsResponse campaignResponse = Utils.fromXml(xml, CampaignTnsResponse.class);
		         	TelephoneNumbers tns = campaignResponse.getTelephoneNumbers();
		         	// Sets linked on a match but keeps scanning the whole list.
		         	for (String tn : tns.getTelephoneNumber())
		         	{
		         		if (tn.equals(phoneNumber.toString()))
		         			linked = true;
		         	}
		        } 
		        catch (JAXBException | XMLStreamException e) 
		        {
		        	if (e instanceof UnmarshalException)
		        	{
		        		UnmarshalException e1 = (UnmarshalException)e;
		        		String errorMessage = e1.getLinkedException().toString();
		        		throw new ToroExceptionSMSBasic(errorMessage);
		        	}
	        		throw new ToroExceptionSMSBasic(e.getMessage());
		        }	
		    } catch (IOException e) {
		        e.printStackTrace();
		    }   
		}
	    return linked;
	}
	
	/**
	 * Follows the same pattern as tcrBrandCreate. A failed status throws code 8, and success
	 * stores the returned campaign id on the store.
	 */
	public SmsRegisteredStore tcrCampaignCreate(SmsRegisteredStore store) throws ToroExceptionSMSBasic 
	{
		if (initialized())
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_CAMPAIGNS;
			
			try {
				Campaign campaign = store.createForSubmission_TCRCampaign();
				
				String xmlRequestBody = Utils.toXml(campaign);
				
				RequestBody body = RequestBody.create(xmlRequestBody, Utils.MEDIA_TYPE_XML);
	
				Request request = new Request.Builder()
					      .url(url)
					      .post(body)
					      .build();

				Response response = client.newCall(request).execute();
			  	
				if (response.isSuccessful() == false) 
			  	{
					String message = getMessageFromFailedResponse(response);
					throw new ToroExceptionSMSBasic(8, message);
				}
			  	String responseBody = response.body().string();
				
			  	try {
			  		CampaignResponse tcr_response = Utils.fromXml(responseBody, CampaignResponse.class);
			  		String bwTCR_CampaignId = tcr_response.getCampaign().getCampaignId();
			  		store.setCampaignRegistration(bwTCR_CampaignId);
			  	} catch (XMLStreamException e) {
			  		store.setCampaignRegistrationFailedToParse();
			  		throw new ToroExceptionSMSBasic(2);
			  	}
			} catch (IOException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			} catch (JAXBException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			}
		}
		return store;
	}
	
	// Builds an HTML-formatted message from the response's toString(), skipping code, protocol and empty message parts.
	private String getMessageFromFailedResponse(Response response)
	{
		String s = response.toString();
		s = s.replace("Response{", "");
		s = s.replace("}", "");
		
		// Splitting on commas also splits any field value that itself contains a comma, such as a
		// URL query.
		String[] split = s.split(",");
		String message = "Code: " + response.code() + "<br>";
		for (String splitString : split)
		{
			splitString = splitString.strip();
			// The code part is dropped because it is already prepended above. The protocol part is
			// dropped entirely.
			if (splitString.startsWith("code"))
				;
			else if (splitString.startsWith("protocol"))
				;
			else if (splitString.startsWith("message"))
			{
				String m = splitString.replace("message=", "").strip();
				// A part that is just "message=" with nothing after it is skipped. A non-empty one
				// is kept with its "message=" prefix.
				if (m.length() > 0)
				{
					message += splitString + "<br>";
				}
			}
			else 
				message += splitString + "<br>";
		}

		return message;
	}
	
	
	
	/**
	 * Returns "COMPLETE" without any request if the store is already linked. It returns "NOT
	 * USABLE!" if the store lacks a phone number or campaign id. Otherwise it returns the
	 * processing status from the order reply.
	 */
	public String tcrCampaignLinkPhoneNumber(SmsRegisteredStore store) throws ToroExceptionSMSBasic
	{
		String status = "NOT USABLE!";
		if (store.isNumberLinked())
		{
			status = "COMPLETE";
		}
		else if (initialized() 
					&& (store.getBwPhoneNumber() != null) 
					&& (store.getBwCampaignRegistryId() != null))
		{
			// The campaign is fetched first. A null result, which also happens when that fetch
			// hits an IOException, throws code 11. An unverified campaign throws code 12, before
			// any order is sent.
			Campaign c = tcr_campaignGet(store.getBwCampaignRegistryId()); 
			if (c == null)
			{
				throw new ToroExceptionSMSBasic(11);
			}
			else if (c.isVerified() == false)
			{
				throw new ToroExceptionSMSBasic(12);
			}
			else
			{
				String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_LINK_PHONE_NUMBER;
				
				try {
					// The order holds one option group, which turns SMS on for the store's single
					// number. Its A2P settings use action "asSpecified" with the store's campaign
					// id.
					A2pSettings a2pSettings = new A2pSettings();
					a2pSettings.setAction("asSpecified");
					a2pSettings.setCampaignId(store.getBwCampaignRegistryId());
					
					List<String> telephoneNumber = new ArrayList<String>();
					telephoneNumber.add(String.valueOf(store.getBwPhoneNumber()));
					
					List<TnOptionGroup> tnOptionGroups = new ArrayList<TnOptionGroup>();
					
					TnOptionGroup tnOptionGroup = new TnOptionGroup();
					tnOptionGroup.setSms("on");
					tnOptionGroup.setA2pSettings(a2pSettings);
					tnOptionGroup.setTelephoneNumbers(telephoneNumber);
					tnOptionGroups.add(tnOptionGroup);
					
					TnOptionOrder  tnOptionOrder = new TnOptionOrder();
					tnOptionOrder.setTnOptionGroups(tnOptionGroups);
					
					String xmlRequestBody = Utils.toXml(tnOptionOrder);
					
					RequestBody body = RequestBody.create(xmlRequestBody, Utils.MEDIA_TYPE_XML);

					Request request = new Request.Builder()
						      .url(url)
						      .post(body)
						      .build();
				  	
				  	Response response = client.newCall(request).execute();
				  	
				  	if (response.isSuccessful() == false) 
				  	{
				  		String message = getMessageFromFailedResponse(response);
				  		throw new ToroExceptionSMSBasic(19, message);
				    }
				  	String responseBody = response.body().string();
				  	
				  	try {
				  		TnOptionOrderResponse tcr_response = Utils.fromXml(responseBody, TnOptionOrderResponse.class);
				  		status = tcr_response.getTnOptionOrder().getProcessingStatus();
				  		// The store is marked linked only on the exact status "COMPLETE". Any
				  		// other status is returned without marking it, so a later call for this
				  		// store sends the order again.
				  		if ("COMPLETE".equals(status))
				  			store.setNumberLinkedSuccessfully();
				  	} catch (XMLStreamException e) {
				  		// Parsing problems in the order reply throw code 20. A failed HTTP status
				  		// was already turned into code 19 above.
				  		throw new ToroExceptionSMSBasic(20);
				  	}
				} catch (IOException e) {
					throw new ToroExceptionSMSBasic(e.getMessage());
				} catch (JAXBException e) {
					throw new ToroExceptionSMSBasic(e.getMessage());
				}
			}
		}
		
		return status;
	}
	
	
	
	/**
	 * Returns true as soon as the DELETE executes, whatever HTTP status comes back. It returns
	 * false only when initialization fails or an IOException is caught.
	 */
	public boolean tcr_brandDelete(String brandId) 
	{
		boolean success = false;
		if (initialized()) 
		{
			String url = BASE_URL + ENDPOINT_CAMPAIGN_MANAGEMENT_BRANDS + "/" + brandId;
			Request request = new Request.Builder()
					.url(url)
					.delete()
					.build();
					
			Call call = client.newCall(request);
		    try {
		        call.execute();
		        success = true;
		    } catch (IOException e) {			
		        e.printStackTrace();
		    }   
		}
	    return success;
	}
	
	
	/**
	 * POSTs a BillingReport set for the given year and month. It builds an SmsMDR from the reply
	 * plus the report id, then saves it to the global database. The method returns null if the
	 * client was not initialized.
	 */
	public SmsMDR mdrCreate(int year, int month) throws ToroExceptionSMSBasic
	{
		SmsMDR mdr = null;
		if (initialized())
		{
			String url = BASE_URL + ENDPOINT_BILLING_REPORTS;
			
			try {
				BillingReport report = new BillingReport();
				report.setMDR(year, month);
				
				String xmlRequestBody = Utils.toXml(report);
				
				RequestBody body = RequestBody.create(xmlRequestBody, Utils.MEDIA_TYPE_XML);
	
				Request request = new Request.Builder()
					      .url(url)
					      .post(body)
					      .build();
			  	
			  	Response response = client.newCall(request).execute();
			  	if (!response.isSuccessful()) 
			  	{
			  		String message = "FAILED TO CREATE MDR REQUEST. ERR-MDR-2<br>";
			  		message += getMessageFromFailedResponse(response);
			  		throw new ToroExceptionSMSBasic(message);
			    }
			  	
				// The report id is the last path segment of the Location header.
				String location = response.header("Location");
			  	// For a Location ending ".../billingreports/abc123", lastIndexOf finds the final
			  	// slash and the id becomes "abc123".
			  	String id = location.substring(location.lastIndexOf("/") + 1);
				
			  	String responseBody = response.body().string();
			  	try {
			  		BillingReportCreationResponse brcResponse = Utils.fromXml(responseBody, BillingReportCreationResponse.class);
			  		
			  		// The type comes from the request report, and the status and description come
			  		// from the creation reply. The first argument, the filename slot and the final
			  		// flag are given as null, null and false.
			  		mdr = new SmsMDR(null
			  				, year
			  				, month
			  				, report.getType()
			  				, brcResponse.getReportStatus()
			  				, brcResponse.getDescription()
			  				, id
			  				, null
			  				, false);
			  		mdr.updateOrInsert(SmokeUtils.getDatabaseGlobal());
			  		
			  	
			  	} catch (XMLStreamException e) {
			  		throw new ToroExceptionSMSBasic("FAILED TO CREATE MDR REQUEST. ERR-MDR-1");
			  	}
			  	
			} catch (IOException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			} catch (JAXBException e) {
				throw new ToroExceptionSMSBasic(e.getMessage());
			}
		}
		return mdr;
	}
	
	
	/**
	 * With download false, this GETs the report and refreshes its status and description. With
	 * download true, it GETs the report's /file and writes the body to disk. In both cases the MDR
	 * is then saved.
	 */
	public SmsMDR mdrGet(SmsMDR mdr, boolean download) throws ToroExceptionSMSBasic
	{
		if (initialized())
		{
			String url = BASE_URL + ENDPOINT_BILLING_REPORTS + "/" + mdr.getReportId();
			if (download)
				url += "/file";
			Request request = new Request.Builder()
					.url(url)
					.build();
					
			Call call = client.newCall(request);
		    try {
		        Response response = call.execute();
		        
		        // A non-success status throws here, before the updateOrInsert at the end, so
		        // nothing is saved on that path.
		        if (response.isSuccessful() == false) 
			  	{
				    throw new ToroExceptionSMSBasic("FAILED TO CREATE MDR REQUEST. ERR-MDR-4");
				}
		        if (download == false)
		        {
		        	String responseBody = response.body().string();
				  	try {
				  		BillingReportRetrievalResponse brcResponse = Utils.fromXml(responseBody, BillingReportRetrievalResponse.class);
				  		
				  		mdr.setStatus(brcResponse.getReportStatus());
				  		mdr.setDescription(brcResponse.getDescription());
				  	} catch (XMLStreamException e) {
				  		throw new ToroExceptionSMSBasic("FAILED TO CREATE MDR REQUEST. ERR-MDR-3");
				  	}
	            } 	
		        else {
		        	String filename = response.header("Content-Disposition");

		        	// For the header "attachment; filename=report.zip" with month 3, the saved
		        	// path becomes "<year>-03/report.zip". padLeftInt zero-fills the month to two
		        	// digits.
		        	filename = filename.replace("attachment; filename=", "");
		        	LOGGER.info("filename => " + filename);
		        	filename = mdr.getYear() + "-" + Utils.padLeftInt(mdr.getMonth(), 2, "0") + "/" + filename; 
		        	// The returned path replaces the local value. Only a non-null result is stored
		        	// on the MDR, and a null leaves its filename unchanged.
		        	filename = ZipDownload.writeResponseBodyToDiskUseThis(filename, response.body());

					if (filename != null)
					{
						LOGGER.info("FILE DOWNLOADED -> " + filename);
						mdr.setFilename(filename);
					}
					else 
					{
						LOGGER.error("*************************************");
						LOGGER.error("*************************************");
						LOGGER.error("*************************************");
						LOGGER.error("NO FILE DOWNLOADED!");
						LOGGER.error("MAKE SURE IT IS NOT OPEN SOMEWHERE?");
						LOGGER.error("*************************************");
						LOGGER.error("*************************************");
						LOGGER.error("*************************************");
					 
					}
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		    } catch (JAXBException e) {
		    	throw new ToroExceptionSMSBasic(e.getMessage());
		    }   
		}
		// This runs even when initialization failed or an IOException was only printed. The
		// database then receives whatever fields the MDR currently holds.
		mdr.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		
		return mdr;
	}
}
