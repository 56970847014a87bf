/*
 * Logs the expected and actual gateway of a standalone card account and supplies the metadata
 * hooks CreditCardAccount requires, with no detail vector of its own.
 */
package com.solvitor.smoke.creditCardProcessing.processor.standalone;

import com.solvitor.smoke.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.creditCardProcessing.main.data.utils.CreditCardAccount;

import java.util.Vector;

public class StandaloneCreditCardAccount extends CreditCardAccount
{
	public StandaloneCreditCardAccount(CreditCardAccount cca) {
		super(cca);
	}

    public void print()
    {
    	LOGGER.info("EXEPECTED GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[2] + " [id = 2]");
    	String gatewayMessage = "";
    	
    	Integer gatewayId = getGatewayId();
    	if(gatewayId != null)
    	{
    		// gatewayId indexes GATEWAYS directly, so it must lie within that array's bounds;
    		// index 2 is the one logged as expected.
    		gatewayMessage = "ACTUAL GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[getGatewayId().intValue()] + " [id = " + getGatewayId() + "]";
    	}
    	else
    	{
    		gatewayMessage = "ACTUAL GATEWAY = GATEWAY ID IS NULL!";
    	}
    	
    	LOGGER.info(gatewayMessage);
        LOGGER.info("NAME = " + getName());
        LOGGER.info("LIVE = " + isLive());
    }

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		// No metadata vector exists for any index; only the basic index is exposed.
		return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	
    /**
     * Taken from the class object's identity hash, so it tells this class apart within one run but
     * is not a fixed number across runs.
     */
    public static final int MDI_BASIC = StandaloneCreditCardAccount.class.hashCode();
	
    public static String getTitle()
    {
		return "Standalone Processing";
	}
}
