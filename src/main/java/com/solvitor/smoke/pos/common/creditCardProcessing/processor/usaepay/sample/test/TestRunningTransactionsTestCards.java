/*
 * For each test card, the constructor runs one card-present charge of 8.00 through Processor and
 * logs the card, the outcome and the transaction key.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.usaepay.sample.test;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPInput;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.transaction.CCPTransaction;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestRunningTransactionsTestCards {
	private static final Logger LOGGER = LogManager.getLogger();

	public TestRunningTransactionsTestCards() throws Exception 
	{		
		// Called once before the loop, and its return value is discarded.
		SmokeUtils.getStation();
		TestCards testCards = new TestCards();
		double amount = 8.00;
		int count = 1;
		for(Map.Entry<String, CCPInput> e : testCards.getCards().entrySet())
		{
			LOGGER.info("TESTING CARD - " + e.getValue());
			CCPTransaction tr = Processor.doTransaction(Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT, e.getValue(), amount, null);
			String key = tr.getKey();
			// Only the exact string "Approved" counts as success, so any other result, including a
			// different case, is logged as a failure; a null result would throw
			// NullPointerException here.
			if(tr.getResult().equals("Approved"))
			{
				LOGGER.info("Transaction Success. ");
			}
			else
			{
				LOGGER.info("Transaction Failed. ");
			}
			LOGGER.info("  key = " + key);
			LOGGER.info("  Amount = " + amount );
			LOGGER.info("  Result = " + tr.getResult());
		}	
	}
	
}
