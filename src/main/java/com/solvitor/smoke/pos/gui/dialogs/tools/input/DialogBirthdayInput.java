package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Takes a birthday keyed in by hand, then the account it belongs to. The birthday is saved to
 * that account; getResult() gives the account with its birthday result, or, when no account was
 * picked, a result for the date alone. Null when cancelled.
 */
public class DialogBirthdayInput extends DialogSelectDateTime {

	private static final long serialVersionUID = 3302945514436150738L;

	/**
	 * The type a hand-keyed birthday is recorded with; it never counts as a scan.
	 */
	public static final String TYPE_MANUAL = "Manual";

	private IDScanResultAndAccount result = null;

	public DialogBirthdayInput(HBUser user) {
		// Date only, at the start of the day, defaulting to today. A birthday in the future is
		// refused, and minutes and seconds play no part.
		super(user, "What is the customer's birthday?", null, false, true, true, false, false, false);
	}

	@Override
	protected void select() {
		// When the date is refused as being in the future, super.select() sets no date and the
		// dialog stays open, so no account is asked for.
		super.select();
		DateTime birthday = getDateTime();
		if (birthday != null) {
			HBAccount account = MiscFunctions.accountFinderSelect(user);
			if (account != null) {
				account.setBirthday(birthday, user.getId());
				// The result takes the birthday as the account holds it after the save.
				result = new IDScanResultAndAccount(account, account.getBirthday(user));
			} else {
				// Whole years completed: a birthday one day short of its 24th anniversary gives
				// 23.
				int age = Years.yearsBetween(birthday, new DateTime()).getYears();
				result = new IDScanResultAndAccount(null, new IDScanResult(null, null, null, null, null, birthday, null, age, TYPE_MANUAL, user.getId()));
			}
		}
	}

	public IDScanResultAndAccount getResult() {
		return result;
	}
}
