package com.solvitor.modules.smsModule.data.threads;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.modules.smsModule.SMSModule;
import com.solvitor.modules.smsModule.SMSTestStore;
import com.solvitor.modules.smsModule.data.api.SmsSent;
import com.solvitor.smoke.pos.TestDatabases;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SMS sender of a store whose module is not paid yet, so that nothing is sent: a text waits
 * in the queue when the sender is stopped.
 */
public class ThreadSMSSenderTest {

	@BeforeAll
	static void setUp() throws Exception {
		SMSTestStore.register("smssender");
	}

	@AfterAll
	static void tearDown() throws Exception {
		TestDatabases.drop();
	}

	@Test
	void aStoppedSenderEndsWhileSendingIsOffAndATextWaits() throws Exception {
		assertTrue(SMSModule.queueSms(new SmsSent(2155550801L, "Your order is ready for pickup.", null, false)));
		SMSTestStore.waitForRow("select status from smssent where phoneNumber = 2155550801", "0");

		ThreadSMSSender sender = new ThreadSMSSender();
		Thread t = new Thread(sender);
		t.setDaemon(true);
		t.start();
		sender.stop();
		// a sender that sends nothing sleeps 10 seconds between its checks
		t.join(30000);
		assertTrue(sender.isComplete());
	}
}
