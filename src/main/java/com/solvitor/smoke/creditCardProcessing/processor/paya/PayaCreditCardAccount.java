/*
 * Holds credentials for the Paya REST gateway in the generic account's five input slots and builds
 * signed links to its hosted account-vault and payment forms. Both link builders follow the same
 * path. They take the current Unix time in seconds and sign the user id plus that time with
 * HMAC-SHA256 under the user hash key via encode. They then fill a JSON template, hex-encode its
 * UTF-8 bytes with toHexString, and append everything as query parameters to the sandbox or
 * production base URL. The developer id and the base URL are both chosen by isLive, so one flag
 * switches them together, and print logs the resulting configuration with secret values masked.
 */
package com.solvitor.smoke.creditCardProcessing.processor.paya;

import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorInterface;
import com.solvitor.smoke.creditCardProcessing.main.CreditCardProcessorPaya;
import com.solvitor.smoke.creditCardProcessing.main.Processor;
import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.misc.KeyValuePair;
import com.solvitor.smoke.pos.data.misc.Station;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

public class PayaCreditCardAccount extends CreditCardAccount 
{
    /**
     * Builds this account from an existing generic account through the base class constructor, so
     * the stored inputs can be read through the named getters below.
     */
    public PayaCreditCardAccount( CreditCardAccount cca )
    {
        super( cca );
    }

    /**
     * Metadata index taken from the Class object's identity hash, so it is constant within one JVM
     * run but can differ between runs; getBasicMetaDataIndex returns it.
     */
    public static final int MDI_BASIC = PayaCreditCardAccount.class.hashCode();

    /**
     * The five generic input slots map in order to user id, API key, location id, product
     * transaction id and hash key; getInput1Label to getInput5Label give the matching form labels.
     */
    public String getUserId()       { return getInput1(); }
    public String getUserApiKey()   { return getInput2(); }
    public String getLocationId()   { return getInput3(); }
    public String getProductTransactionId() 
    {
        return getInput4();
    }
    public String getUserHashKey() 
    { 
        return getInput5(); 
    }

    public void print()
    {
        // Gateway index 1 is the one this account type is expected to use; logging it next to the
        // stored gateway below lets a mismatch be seen.
        final String EXPECTED_GATEWAY = CreditCardProcessingConstants.GATEWAYS[ 1 ];
        final String EXP_GATEWAY = "EXEPECTED GATEWAY = " + EXPECTED_GATEWAY + " [id = 1]";
        LOGGER.info( EXP_GATEWAY );
        
        Integer gatewayId = getGatewayId();
        
        String gatewayMessage = "";
        // A null id is reported instead of used as an index; an id outside the GATEWAYS array
        // would still throw ArrayIndexOutOfBoundsException at the lookup below.
        if ( gatewayId != null )
        {
            String actualGateway = CreditCardProcessingConstants.GATEWAYS[ getGatewayId() ];
            gatewayMessage = "ACTUAL GATEWAY = " + actualGateway + " [id = " + getGatewayId() + "]";
        }
        else
        {
            gatewayMessage = "ACTUAL GATEWAY = GATEWAY ID IS NULL!";
        }
        LOGGER.info( gatewayMessage );

        // TODO : See if you can have this value in Constants.
        final String EXPECTED_CONNECTION_URL_PROD   = "https://api.payaconnect.com/v2/";
        final String EXPECTED_CONNECTION_URL_SBOX   = "https://api.sandbox.payaconnect.com/v2/";
        // The expected URL is picked by the same isLive flag that getConnectionUrl uses, so the
        // expected and actual lines normally agree.
        if ( isLive() )
        {
            LOGGER.info( "EXPECTED CONNECTION URL (PRODUCTION) = " + EXPECTED_CONNECTION_URL_PROD );
        }
        else
        {
            LOGGER.info( "   EXPECTED CONNECTION URL (SANDBOX) = " + EXPECTED_CONNECTION_URL_SBOX );
        }
    
        LOGGER.info( "               ACTUAL CONNECTION URL = " + getConnectionUrl() );
        LOGGER.info( "NAME = " + getName() );
        LOGGER.info( "LIVE = " + isLive() );
        LOGGER.info( "DEVELOPER ID = " + getDeveloperId() );
        LOGGER.info( "USER ID = " + getUserId() );
        // Credentials are only reported as set or not set
        LOGGER.info( "USER API KEY = " + ( getUserApiKey() == null ? "null" : "****" ) );
        LOGGER.info( "USER HASH KEY = " + ( getUserHashKey() == null ? "null" : "****" ) );
        LOGGER.info( "LOCATION ID = " + getLocationId() );
        LOGGER.info( "PRODUCT TRANSACTION ID = " + getProductTransactionId() );
    
        // Stays <UNKNOWN> when there is no current station, becomes NO DEVICE KEY when the station
        // has no default device, and otherwise holds the key of the station's default device from
        // the database.
        String ccdId = "<UNKNOWN>";
        Station station = SmokeUtils.getStation();
        if ( station != null )
        {
            CreditCardDevice ccd = SmokeUtils.getDB().creditCardDevicesGetDefaultForStation( station );
            if ( ccd != null )
            {
                ccdId = ccd.getDeviceKey();
            }
            else
            {
                ccdId = "NO DEVICE KEY";
            }
        }
        else
        {
            LOGGER.error( "STATION IS NULL. COULD NOT RETRIEVE DEFAULT DEVICE" );
        }

        LOGGER.info( "DEFAULT DEVICE ID = " + ccdId );
    }

    @Override
    public Vector<Object> getV( int metaDataIndex )
    {
        return null;
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    public String getDeveloperId()
    {
        // One of two fixed values, selected by isLive and sent as the developer-id query parameter
        // of both form links.
        String devId = "YOUR_SANDBOX_DEVELOPER_ID";
        if ( isLive() ) { devId = "YOUR_LIVE_DEVELOPER_ID"; }

        return devId;
    }

    public String getConnectionUrl()
    {
        // The base URL ends with a slash so an endpoint name such as accountform or payform can be
        // appended directly.
        String url = "https://api.sandbox.payaconnect.com/v2/";
        if ( isLive() ) { url = "https://api.payaconnect.com/v2/"; }

        return url;
    }

    public static String getTitle()
    {
        return "Paya REST API";
    }


    /**
     * The labels use <br> to split the text over two lines where they are rendered as HTML.
     */
    public static String getInput1Label()
    {
        return "Paya<br>User Id";
    }

    public static String getInput2Label()
    {
        return "Paya<br>User API Key";
    }

    public static String getInput3Label()
    {
        return "Paya<br>Location Id";
    }

    public static String getInput4Label()
    {
        return "Paya Product<br>Transaction Id";
    }

    public static String getInput5Label()
    {
        return "Paya<br>User Hash Key";
    }

    /**
     * Builds a signed link to the hosted form that stores a card for the customer; any failure,
     * including a null value passed to String.replace, is rethrown as ExceptionSmokeBasic carrying
     * only the original message.
     */
    public String getAccountVaultURL( CreditCardAccountCustomer ccac ) throws ExceptionSmokeBasic 
    {
        String link = null;
        try
        {
            String endpoint = "accountform";

            // Seconds since the epoch; the same string is signed and sent as the timestamp
            // parameter, so the server can recompute the hash from user id and timestamp.
            long epoch = System.currentTimeMillis() / 1000;
            String timestamp = Long.toString( epoch );
            LOGGER.info( "Timestamp: " + timestamp );

            // With user id U and timestamp 100, the signed data is U100, and hash-key becomes the
            // 64-character hex HMAC of it under the user hash key.
            final String DATA = getUserId() + timestamp;
            final String hashKey = encode( getUserHashKey(), DATA );

            String accountVaultAPIID = ccac.getAccountVaultAPIID();
            
            // Placeholders starting with @ are filled below by plain text replacement; the title
            // becomes the customer name followed by Stored Payment.
            final String wideRequest = "{" +
                               "    \"accountvault\": {" +
                               "        \"payment_method\": \"cc\", " +
                               "        \"location_id\": \"@locationID\"," +
                               "        \"account_vault_api_id\": \"@accountVaultAPIID\"," +
                               "        \"contact_id\": \"@contactID\"," +
                               "        \"title\": \"@Title\"," +
                               "        \"account_holder_name\": \"@accountHolderName\"," +
                               "        \"show_account_holder_name\": 1," +
                               "        \"show_street\": 1," +
                               "        \"show_zip\": 1," +
                               "        \"stylesheet_url\": \"\"," +
                               "        \"display_close_button\": 1," +
                               "        \"parent_close\": 1," +
                               "        \"parent_close_delay\": 120," +
                               "        \"parent_origin\": null," +
                               "        \"redirect_url_on_approval\": \"https://www.google.com\"," +
                               "        \"redirect_url_delay\": 120" +
                               "    }" +
                               "}";
            
            final String request = wideRequest.replace("@locationID", getLocationId())
                                             .replace("@contactID", ccac.getCreditCardCustomerKey())
                                             .replace("@accountVaultAPIID", accountVaultAPIID)
                                             .replace("@accountHolderName", ccac.getName())
                                             .replace("@Title", ccac.getName() + " Stored Payment");
                                             
            LOGGER.info("Request:");
            LOGGER.info( request );
            // Hex encoding the UTF-8 bytes lets the JSON travel in the query string without URL
            // encoding, at two characters per byte, so an opening brace becomes 7b.
            String hexReq = toHexString( request.getBytes( "UTF-8" ) );
            
            link = getConnectionUrl() 
                    + endpoint
                    + "?developer-id=" + getDeveloperId()
                    + "&hash-key=" + hashKey
                    + "&user-id=" + getUserId()
                    + "&timestamp=" + timestamp
                    + "&data=" + hexReq;
        }
        catch ( Exception ex )
        {
            throw new ExceptionSmokeBasic( ex.getMessage() );
        }
        
        return link;
    }
    
    /**
     * Builds a signed link to the hosted sale form and pairs it with the transaction API id used
     * in it. Errors are shown in a dialog instead of thrown, so the caller gets null if the
     * failure comes before the pair exists, or a pair with an empty value if it comes after.
     */
    public KeyValuePair getPaymentFormURL( double transactionAmount,CreditCardAccountCustomer ccac )
    {
        KeyValuePair kvp = null;
        try
        {
            long epoch = System.currentTimeMillis() / 1000;
            String timestamp = Long.toString( epoch );
            LOGGER.info( "Timestamp: " + timestamp );

            // Fallback id from a fixed prefix and the timestamp; it is replaced when the processor
            // registered for this account's id is a CreditCardProcessorPaya, and in both cases the
            // order number equals the transaction id.
            String transactionAPIID = "AcmePos-" + timestamp;
            String orderNumber = "AcmePos-" + timestamp;
            CreditCardProcessorInterface ccpi = Processor.getProcessor( id );
            if ( ccpi != null && ccpi instanceof CreditCardProcessorPaya)
            {
                CreditCardProcessorPaya paya = (CreditCardProcessorPaya) ccpi;
                transactionAPIID = paya.getNewTransactionApiId();
                orderNumber = transactionAPIID;
            }
            
            // The key is set now and the value only once the link is complete.
            kvp = new KeyValuePair( transactionAPIID, "" );
            
            String endpoint = "payform";
            final String DATA = getUserId() + timestamp;
            
            final String hashKey = encode( getUserHashKey(), DATA );
            
            String cRequest = "{" +
                            "    \"transaction\":{" +
                            "        \"payment_method\": \"cc\"," +
                            "        \"entry_method\": \"manual\"," +
                            "        \"action\": \"sale\"," +
                            "        \"transaction_amount\": \"@transactionAmount\"," +
                            "        \"location_id\": \"@locationID\"," +
                            "        \"transaction_api_id\": \"@transactionAPIID\"," +
                            "        \"product_transaction_id\": \"@productTransactionID\"," +
                            "        \"order_num\": \"@orderNumber\"," ;

            // Without a customer, no contact, holder name or billing fields are sent; each
            // appended fragment ends in a comma so the fixed fields added afterwards keep the
            // object well formed.
            if (ccac != null)
            {
                cRequest += "        \"contact_id\": \"" + ccac.getCreditCardCustomerKey() + "\",";
                
                String customerName = ccac.getName();
                
                cRequest += "        \"account_holder_name\": \"" + customerName + "\",";
                        
                // Type 0 takes billing street and zip from the customer account address and type 1
                // from the wholesale account; any other type, or a missing address or wholesale
                // account, adds no billing fields. A null customer account or null type raises an
                // exception that ends in the dialog.
                if ( ccac.getCustomerType().equals( 0 ) ) //ToDo: Clean up the numbers
                {                    
                    com.solvitor.smoke.pos.data.customers.HBAccount hbAccount = ccac.getCustomerAccount();
                    Address address = hbAccount.getAddress();
                    
                    if (address != null)
                    {
                        cRequest += "        \"billing_street\": \"" + address.getStreet1() + "\","+
                                    "        \"billing_zip\": \"" +  address.getZip() +"\",";
                        
                    }
                }
                else if (ccac.getCustomerType().equals( 1 )) //ToDo: Clean up the numbers
                {
                    WholesaleAccount wholesaleAccount = ccac.getWholesaleAccount();
                    
                    if (wholesaleAccount != null)
                    {
                        cRequest += "        \"billing_street\": \"" + wholesaleAccount.getStreetAddress() + "\","+
                                    "        \"billing_zip\": \"" +  wholesaleAccount.getZip() +"\",";                    
                    }
                }
            }
            
            cRequest += "        \"stylesheet_url\": \"\"," +
                        "        \"parent_close\": true," +
                        "        \"parent_close_delay\": 120," +
                        "        \"display_close_button\": 0," +
                        "        \"require_zip\": 1," +
                        "        \"require_street\": 1," +
                        "        \"show_street\": 1," +
                        "        \"show_zip\": 1" +
                        "    }" +
                        "}";
            
            // The amount is written with String.valueOf(double), so 12.5 stays 12.5 and 10 becomes
            // 10.0.
            final String request = cRequest.replace("@locationID", getLocationId())
                                           .replace("@productTransactionID", getProductTransactionId())
                                           .replace("@transactionAPIID", transactionAPIID)
                                           .replace("@orderNumber", orderNumber)
                                           .replace("@transactionAmount", String.valueOf(transactionAmount));
            
            LOGGER.info("Request:");
            LOGGER.info( request );
            String hexReq = toHexString( request.getBytes( "UTF-8" ) );

            String link = getConnectionUrl() 
                    + endpoint
                    + "?developer-id=" + getDeveloperId()
                    + "&hash-key=" + hashKey
                    + "&user-id=" + getUserId()
                    + "&timestamp=" + timestamp
                    + "&data=" + hexReq;

            // Reached only when every earlier step succeeded.
            kvp.setValue( link );
        }
        catch ( Exception ex )
        {
            JOptionPane.showMessageDialog( SmokeUtils.getActiveWindow(), ex.getMessage() );
        }

        return kvp;
    }
    
    /**
     * Returns the HMAC-SHA256 of data keyed with key, both taken as UTF-8 bytes, as 64 lowercase
     * hex characters; a null key or data throws.
     */
    public static String encode( String key, String data ) throws Exception
    {  
        Mac sha256_HMAC = Mac.getInstance( "HmacSHA256" );  
        SecretKeySpec secret_key = new SecretKeySpec (key.getBytes( "UTF-8" ), "HmacSHA256" );  
        sha256_HMAC.init (secret_key);  
        return PayaCreditCardAccount.toHexString( sha256_HMAC.doFinal (data.getBytes( "UTF-8" ) ) );  
    } 

    /**
     * Formats each byte as two lowercase hex digits, and %x treats negative bytes as unsigned, so
     * -1 becomes ff and 16 becomes 10; an empty array gives an empty string.
     */
    public static String toHexString( byte[] ba ) 
    {
        StringBuilder str = new StringBuilder();
        for ( int i = 0; i < ba.length; i++ )
        {
            str.append( String.format( "%02x", ba[ i ] ));
        }
        return str.toString();
    }
}
