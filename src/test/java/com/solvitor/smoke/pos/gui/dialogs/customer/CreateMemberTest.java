package com.solvitor.smoke.pos.gui.dialogs.customer;

import static com.solvitor.smoke.pos.aaaMainMethods.Register.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.aaaMainMethods.Register;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Customer > Create New Member on the register (MiscFunctions.createNewMember,
 * DialogCreateMemberSMoKE): a customer with no account gets one and becomes a member.
 */
public class CreateMemberTest {

	@BeforeAll
	static void openRegister() throws Exception {
		Register.open("createmember");
	}

	@AfterAll
	static void closeRegister() throws Exception {
		Register.close();
	}

	@Test
	void aCustomerWithNoAccountIsEnteredAndBecomesAMember() throws Exception {
		// no account is found, so the account screen opens with none, takes the new customer and
		// saves it (OK); the second option (account level 1) makes the customer a member
		answer("DialogCreateMemberSMoKE", w -> click(w, "Find Existing Account"));
		// closing the finder without a choice is the "no account found" case
		answer("DialogAccountFinderSMS", w -> w.dispose());
		answer("DialogCreateMemberSMoKE", w -> {
			try {
				click(w, "Create New Account");
			} catch (RuntimeException e) {
				w.dispose(); // a screen that failed is closed, so that the test ends at once
				throw e;
			}
		});
		answer("DialogAccountInformation", w -> {
			type(w, "txtFirstName", "Nora");
			type(w, "txtLastName", "Noone");
			type(w, "txtPhoneNumber", "2155550177");
			click(w, "OK");
		});
		answer("DialogCreateMemberSMoKE", w -> click(w, "Option 2"));
		// the answers are set before the call because each screen waits for its answer
		run(() -> MiscFunctions.createNewMember(null));

		assertTrue(sawMessage("Welcome Nora as a new member!"), seen.toString());
		// membership level 1 comes from "Option 2"
		assertEquals("[1, 2155550177]", row("select membershipLevel, phonenumber from account where firstname = 'Nora'").toString());
	}

	@Test
	void aNewCustomersPaymentMethodsAskForASaveFirst() throws Exception {
		// on the new customer's account screen, before OK, the payment methods button is pressed;
		// the save it asks for is declined and the screen closed
		answer("DialogCreateMemberSMoKE", w -> click(w, "Find Existing Account"));
		answer("DialogAccountFinderSMS", w -> w.dispose());
		answer("DialogCreateMemberSMoKE", w -> click(w, "Create New Account"));
		answer("DialogAccountInformation", w -> {
			try {
				click(w, "Credit Card Account");
			} finally {
				w.dispose();
			}
		});
		run(() -> MiscFunctions.createNewMember(null));

		assertTrue(sawMessage("You must save the Account prior to creating Payment Methods"), seen.toString());
	}

	@Test
	void cancelClosesTheNewMemberScreen() throws Exception {
		boolean[] closed = new boolean[1];
		answer("DialogCreateMemberSMoKE", w -> {
			click(w, "Cancel");
			// read before dispose, so this records what Cancel did
			closed[0] = !w.isShowing();
			w.dispose();
		});
		run(() -> MiscFunctions.createNewMember(null));

		assertTrue(closed[0]);
	}
}
