/*
 * A standalone-terminal credit card account built by copying an existing CreditCardAccount. It
 * logs the expected gateway beside the account's actual gateway, name and live flag. It reports a
 * display title and a metadata index derived from the class, and has no metadata vector.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.standalone;

import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;

import java.util.Vector;

public class StandaloneCreditCardAccount extends CreditCardAccount {

	public StandaloneCreditCardAccount(CreditCardAccount cca) {
		super(cca);
	}

	/**
	 * Class does not override hashCode, so this value is the identity hash of the Class object and
	 * can differ from one JVM run to the next.
	 */
	public static final int MDI_BASIC = StandaloneCreditCardAccount.class.hashCode();
	
	public void print() {
		// Index 2 of GATEWAYS is the gateway this account type is expected to use.
		LOGGER.info("EXEPECTED GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[2] + " [id = 2]");
		String s = "";
		// Checked first, because indexing GATEWAYS with a null Integer would throw while unboxing.
		if(this.getGatewayId() != null)
			s = "ACTUAL GATEWAY = " + CreditCardProcessingConstants.GATEWAYS[this.getGatewayId()] + " [id = " + this.getGatewayId() + "]";
		else
			s = "ACTUAL GATEWAY = GATEWAY ID IS NULL!";
		LOGGER.info(s);
		LOGGER.info("NAME = " + this.getName());
		LOGGER.info("LIVE = " + this.isLive());
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		return null;
	}

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	public static String getTitle() {
		return "Standalone Processing";
	}

}
