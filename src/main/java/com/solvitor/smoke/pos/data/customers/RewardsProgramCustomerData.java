/*
 * Prompts POS staff during a sale to collect rewards-program details on a customer account
 * (birthday, marriage and anniversary, spouse birthday, mother or father, Instagram handle),
 * updates the account and stores each outcome as an AccountData row keyed by a question id. Every
 * setting lives in static fields that init loads once from SMoKEProperties, and each public method
 * first calls getInstance so that loading has happened. getData reads the account's stored rows
 * and, when the newest one is older than the interval, runs the check methods in a fixed order.
 * Each check calls getAccountData, which uses the stored result code to decide whether to prompt,
 * and a per-question method then shows the dialogs, saves the account and stores the result. A
 * check whose prompt produced a new row ends the chain for that sale.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.instagramModule.data.InstagramModule;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionInitialization;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResultAndAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.customer.DialogAddInstagram;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogSelectDateTime;

import java.awt.Component;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class RewardsProgramCustomerData {
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * The class has no instance fields, so this object exists only so that constructing it runs
	 * init; reading or writing it changes nothing else.
	 */
	private static RewardsProgramCustomerData instance = null;
	/**
	 * Guards init so the property reads run once; nothing in this class sets it back to false, so
	 * later reloads keep the values already in memory.
	 */
	private static boolean LOADED = false;
	/**
	 * Stays null unless init could create the module, so getInstagram must null-check it before
	 * following a handle.
	 */
	private static InstagramModule INSTAGRAM_MODULE = null;
	
	
	/**
	 * Cached lazily by getDB; use getDB rather than this field directly.
	 */
	private static DatabaseAccessLocal DB = null;
	private static boolean ACTIVE = false;
	/**
	 * Interval in days that getData compares with the age of the newest stored answer; init resets
	 * it to 15 before applying the property.
	 */
	private static int DAYS_BETWEEN_QUESTIONS = 15;
	/**
	 * These initial values are replaced by init, which treats a missing property as true; so with
	 * no properties set, even the anniversary flag, which starts as false here, ends up true.
	 */
	private static boolean ASK_FOR_BIRTHDAY = true;
	private static boolean ASK_FOR_ANNIVERSARY = false;
	private static boolean ASK_FOR_SPOUSE_BIRTHDAY = false;
	private static boolean ASK_FOR_MOTHER_FATHER = false;
	private static boolean ASK_FOR_INSTAGRAM = false;
	
	protected RewardsProgramCustomerData()
	{
		init();
	}
	/**
	 * Creates the instance, and so triggers init, on first use only.
	 */
	private static RewardsProgramCustomerData getInstance ()
	{
		if (instance == null)
			reload();
		return instance;
	}
	/**
	 * Always builds a new instance, but init returns at once after the first load because LOADED
	 * stays true.
	 */
	public static void reload()
	{
		instance = new RewardsProgramCustomerData();
	}
	
	private static void init()
	{
		if (!LOADED)
		{
			ACTIVE = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ACTIVE");
			// The module is created only when the feature is active, module 3 is allowed and the
			// module reports itself active; otherwise INSTAGRAM_MODULE stays null.
			if (ACTIVE && ModuleFactory.allowModuleToBeUsed(Integer.valueOf(3)) && InstagramModule.isActive())
			{
				try {
					INSTAGRAM_MODULE = new InstagramModule();
				} catch (ExceptionInitialization e) {
					e.printStackTrace();
				}
			}
			// With the property missing, the interval is 15; a property value of, say, 30 replaces
			// it.
			DAYS_BETWEEN_QUESTIONS = 15;
			Integer days = SMoKEProperties.getIntegerValueNullIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_DAYS_BETWEEN_QUESTIONS");
			if (days != null)
				DAYS_BETWEEN_QUESTIONS = days.intValue();
			ASK_FOR_BIRTHDAY = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_BIRTHDAY");
			ASK_FOR_ANNIVERSARY = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_ANNIVERSARY");
			ASK_FOR_SPOUSE_BIRTHDAY = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_SPOUSE_BIRTHDAY");
			ASK_FOR_MOTHER_FATHER = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_MOTHER_FATHER");
			ASK_FOR_INSTAGRAM = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_INSTAGRAM");
			
			
			LOGGER.info("ACTIVE = " + ACTIVE);
			LOGGER.info("ASK_FOR_BIRTHDAY = " + ASK_FOR_BIRTHDAY );
			LOGGER.info("ASK_FOR_ANNIVERSARY = " + ASK_FOR_ANNIVERSARY );
			LOGGER.info("ASK_FOR_SPOUSE_BIRTHDAY = " + ASK_FOR_SPOUSE_BIRTHDAY );
			LOGGER.info("ASK_FOR_MOTHER_FATHER = " + ASK_FOR_MOTHER_FATHER );
			LOGGER.info("ASK_FOR_INSTAGRAM = " + ASK_FOR_INSTAGRAM );
			LOGGER.info("DAYS_BETWEEN_QUESTIONS = " + DAYS_BETWEEN_QUESTIONS );
			
			
			// Set only after every value is read and logged, so any exception thrown above leaves
			// LOADED false and the next getInstance call retries the whole load.
			LOADED = true;
		}
	}
	
	/**
	 * Entry point for a sale. It does nothing when the feature is inactive or no account is given,
	 * and it prompts only when the account's newest stored answer is older than the interval.
	 */
	public static void getData(Component c, HBUser user, HBAccount account)
	{
		// Makes sure init has run before ACTIVE and the interval are read below.
		getInstance();
		if (ACTIVE && account != null)
		{
			// The map is keyed by question id (0 birthday, 1 anniversary, 2 spouse birthday, 3
			// mother or father, 6 Instagram) and is handed to every check, so all checks read the
			// same snapshot.
			HashMap<Integer, AccountData> mapForCustomer = getDB().accountDataGetForAccountId(account.getId());
			// Starts just past the interval and moves forward to the latest non-null timestamp.
			// With rows 20 and 5 days old it ends at 5 days, and 5 is not > 15, so no prompt. Rows
			// with a null timestamp are ignored.
			DateTime lastAsked = new DateTime().minusDays(DAYS_BETWEEN_QUESTIONS + 1);
			for (AccountData ad : mapForCustomer.values())
			{
				if (ad.getTs() != null && ad.getTs().isAfter(lastAsked))
					lastAsked = ad.getTs();
			}
			
			// With an empty map, lastAsked stays at 16 days ago for the default interval, so
			// daysSinceLastAsked is 16 and a new customer is always eligible.
			int daysSinceLastAsked = Days.daysBetween(lastAsked, DateTime.now()).getDays();
		
				LOGGER.info("*********************************************");
				LOGGER.info("*********************************************");
				LOGGER.info("*********************************************");
				LOGGER.info("*********************************************");
				LOGGER.info("*********************************************");
				LOGGER.info("*********************************************");
				// The comparison is strict: with the default of 15, an answer exactly 15 days old
				// blocks prompting, while 16 days allows it.
				if (daysSinceLastAsked > DAYS_BETWEEN_QUESTIONS)
				{
					//EACH CHECK ONLY ALLOWS THE NEXT ONE IF NOTHING WAS ASKED
					if (checkBirthday(c, getDB(), user, account, mapForCustomer))
						if (checkAnniversarySpouseBirthday(c, getDB(), user, account, mapForCustomer))
							if (checkMotherFather(c, getDB(), user, account, mapForCustomer))
								if (checkInstagram(c, getDB(), user, account, mapForCustomer))
								{
									//DONE FOR NOW
								}
				}
		}
	}
	/**
	 * Created on first call and reused, so every check in a sale writes through the same access
	 * object.
	 */
	private static DatabaseAccessLocal getDB()
	{
		if (DB == null)
			DB = SmokeUtils.getDB();
		return DB;
	}
	/**
	 * Returns true when the flag is off; otherwise returns true only if nothing new was recorded.
	 * As the last link in getData's chain its result is not used there.
	 */
	private static boolean checkInstagram(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer) 
	{
		boolean askAnotherQuestion = true;;
		if (ASK_FOR_INSTAGRAM)
		{
			LOGGER.info("  " + account.toString() + " -> INSTAGRAM INFORMATION INQUIRY");
			AccountData adInstagram = getAccountData(c, db, user, account, mapForCustomer, 6);
			if (adInstagram == null)
				LOGGER.info("  " + account.toString() + " -> INSTAGRAM INFORMATION INQUIRY COMPLETE - ALREADY OBTAINED");
			else
			{
				LOGGER.info("  " + account.toString() + " -> INSTAGRAM INFORMATION INQUIRY COMPLETE - NEWLY RECEIVED");
				LOGGER.info("  " + adInstagram);
			}
			// A non-null row means the cashier was just prompted, so false tells the caller to
			// stop.
			askAnotherQuestion = adInstagram == null;
		}
		
		return askAnotherQuestion;

	}
	/**
	 * Same pattern as checkInstagram for question 3: true when disabled or when nothing new was
	 * recorded.
	 */
	private static boolean checkMotherFather(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer) 
	{
		boolean askAnotherQuestion = true;;
		if (ASK_FOR_MOTHER_FATHER)
		{
			LOGGER.info("  " + account.toString() + " -> MOTHER/FATHER INFORMATION INQUIRY");
			AccountData adMotherFather = getAccountData(c, db, user, account, mapForCustomer, 3);
			if (adMotherFather == null)
				LOGGER.info("  " + account.toString() + " -> MOTHER/FATHER INFORMATION INQUIRY COMPLETE - ALREADY OBTAINED");
			else
			{
				LOGGER.info("  " + account.toString() + " -> MOTHER/FATHER INFORMATION INQUIRY COMPLETE - NEWLY RECEIVED");
				LOGGER.info("  " + adMotherFather);
			}
			askAnotherQuestion = adMotherFather == null;
		}
		
		return askAnotherQuestion;
	}
	/**
	 * Combines question 1 and question 2: the spouse birthday is asked only when no new
	 * anniversary answer was recorded on this call and the account already holds an anniversary.
	 */
	private static boolean checkAnniversarySpouseBirthday(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer) 
	{
		// Starts false so that a newly recorded anniversary answer ends the chain; only the
		// branches below set it to true.
		boolean askAnotherQuestion = false;;
		if (ASK_FOR_ANNIVERSARY)
		{
			AccountData adAnniversary = getAccountData(c, db, user, account, mapForCustomer, 1);
			// Null covers an anniversary already on the account, an earlier answer that is not yet
			// due, or a prompt whose reply matched no button.
			if (adAnniversary == null)
			{
				LOGGER.info("  " + account.toString() + " -> ANNIVERSARY INFORMATION INQUIRY COMPLETE - ALREADY OBTAINED");

				//INCASE SPOUSE BIRTHDAY NOT OBTAINED YET
				LOGGER.info("  " + account.toString() + " -> SPOUSE BIRTHDAY INFORMATION INQUIRY");
				AccountData adSpouseBirthday = null;
				// Without a stored anniversary there is nothing to pair a spouse birthday with, so
				// that question is deferred.
				if (account.getAnniversary() != null)
				{
					if (ASK_FOR_SPOUSE_BIRTHDAY)
					{
						LOGGER.info("  " + account.toString() + " -> SPOUSE BIRTHDAY INFORMATION INQUIRY -> HAVE ANNIVERSARY");
						adSpouseBirthday = getAccountData(c, db, user, account, mapForCustomer, 2);
						if (adSpouseBirthday == null)
							LOGGER.info("  " + account.toString() + " -> SPOUSE BIRTHDAY INFORMATION INQUIRY COMPLETE - ALREADY OBTAINED");
						else
							LOGGER.info("  " + account.toString() + " -> SPOUSE BIRTHDAY INFORMATION INQUIRY COMPLETE - NEWLY RECEIVED");
					}
				}
				else
				{
					LOGGER.info("  " + account.toString() + " -> SPOUSE BIRTHDAY INFORMATION INQUIRY -> NO ANNIVERSARY YET -> ASKING LATER");
					// Stores a result-0 (ask later) row for question 2 with the current time, so
					// the spouse question stays open for a later sale.
					adSpouseBirthday = new AccountData(null, 2, account.getId(), user.getId(), 0, new DateTime());
					adSpouseBirthday.updateOrInsert(db);
					adSpouseBirthday = null;
					// Puts null under key 2, so any later getAccountData lookup on this map treats
					// the spouse question as never answered.
					mapForCustomer.put(2, adSpouseBirthday);
				}
				
				
				// True on every path where no spouse prompt produced a row, including the spouse
				// flag being off, so the chain goes on to the mother or father check.
				if (adSpouseBirthday == null)
					askAnotherQuestion = true;
			}
			else
			{
				// Result 3 comes from NO or NEVER ASK AGAIN, which getAccountData re-asks only
				// after a year; the null check guards the equals call.
				if (adAnniversary.getResult() != null && adAnniversary.getResult().equals(3))
					LOGGER.info("  " + account.toString() + " -> ANNIVERSARY INFORMATION INQUIRY COMPLETE - WAITING A YEAR");
				else
					LOGGER.info("  " + account.toString() + " -> ANNIVERSARY INFORMATION INQUIRY COMPLETE - NEWLY RECEIVED");
				// askAnotherQuestion is still false in this branch, so this always logs and the
				// method returns false.
				if (!askAnotherQuestion)
					LOGGER.info("  " + account.toString() + " -> DONE FOR NOW");
			}
		}
		else
			askAnotherQuestion = true;
		
		return askAnotherQuestion;

	}
	/**
	 * Question 0 gates the whole chain: when birthday asking is off it returns true, otherwise
	 * true only when no new birthday row was recorded.
	 */
	private static boolean checkBirthday(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer) {
		boolean askAnotherQuestion = true;;
		if (ASK_FOR_BIRTHDAY)
		{
			AccountData adBirthday = getAccountData(c, db, user, account, mapForCustomer, 0);
			askAnotherQuestion = (adBirthday == null);
		}
		
		return askAnotherQuestion;
	}
	
	/**
	 * Returns the new row only when a per-question method prompted and stored one; null means
	 * nothing new. No entry, or result 0, prompts now; result 3 prompts again once its timestamp
	 * is over a year old; any other code, such as 1 or 2, returns null with no prompt.
	 */
	private static AccountData getAccountData(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer, Integer accountDataQuestionId)
	{
		AccountData accountData = mapForCustomer.get(accountDataQuestionId);
		if (accountData == null )
		{
			accountData = getAccountDataForReal(c, db, user, account, mapForCustomer, accountDataQuestionId);
			LOGGER.info(accountData);
		}
		else
		{
			LOGGER.info(accountData);
			//0 = ASK LATER, 3 = ASK AGAIN AFTER A YEAR
			if (accountData.getResult().intValue() == 0)
				accountData = getAccountDataForReal(c, db, user, account, mapForCustomer, accountDataQuestionId);
			else if (accountData.getResult().intValue() == 3)
			{
				// A NEVER answer stored 400 days ago is before now minus one year, so the customer
				// is asked again; one stored 200 days ago returns null. The row's timestamp must
				// not be null here.
				if (accountData.getTs().isBefore(DateTime.now().minusYears(1)))
					accountData = getAccountDataForReal(c, db, user, account, mapForCustomer, accountDataQuestionId);
				else
					accountData = null;
			}
			else
				accountData = null;
		}
		// Callers read null as "nothing new" and a row as "just asked", which decides whether the
		// chain goes on.
		return accountData;
	}
	/**
	 * Maps a question id to its prompting method; any id other than 0, 1, 2, 3 or 6 gives null and
	 * shows nothing.
	 */
	private static AccountData getAccountDataForReal(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account, HashMap<Integer, AccountData> mapForCustomer, Integer accountDataQuestionId)
	{
		AccountData accountData = null;
		if (accountDataQuestionId.intValue() == 0)
			accountData = getBirthday(c, db, user, account);
		else if (accountDataQuestionId.intValue() == 1)
			accountData = getAnniversary(c, db, user, account);
		else if (accountDataQuestionId.intValue() == 2)
			accountData = getBirthdaySpouse(c, db, user, account);
		else if (accountDataQuestionId.intValue() == 3)
			accountData = getIsMotherOrFather(c, db, user, account);
		else if (accountDataQuestionId.intValue() == 6)
			accountData = getInstagram(c, db, user, account);
			
		return accountData;
	}
	
	/**
	 * When the account already has an anniversary, it stores result 1 and returns null, so the
	 * caller logs it as already obtained. Otherwise it asks, stores the outcome and returns it.
	 */
	private static AccountData getAnniversary(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account) {
		AccountData accountDataAnniversary = null;
		if (account.getAnniversary() == null)
		{
			String[] buttons = new String[] {"YES", "NO", "ASK LATER", "NEVER ASK AGAIN"};
			// Button indexes are 0 YES, 1 NO, 2 ASK LATER, 3 NEVER ASK AGAIN; any other return
			// value leaves the row null, so nothing is stored.
			int fb = Utils.getUserResponseCustom(c, "Get Data From Customer...", getMessage(1) + "<br><br>Is this customer married?", buttons, 2);
			if (fb == 0 || fb == 1)
			{
				// NO is stored as result 3, the same as NEVER, so an unmarried customer is asked
				// again after a year.
				if (fb == 1)
					//NOT MARRIED
					accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 3, new DateTime());
				else
				{
					//MARRIED
					accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 0, new DateTime());
					//GET ANNIVERSARY
					DialogSelectDateTime d = new DialogSelectDateTime(user, "What is the Anniversary?", null, false, true, true, false, true, false);
					d.setLocationRelativeTo(c);
					d.setVisible(true);
					DateTime dt = d.getDateTime();
					
					
					// If no date is chosen, the result-0 row built above is kept, so the question
					// stays open for a later sale.
					if (dt != null)
					{
						account.addImportantDate(AccountImportantDate.D_ANNIVERSARY, dt, user.getId());
						account.updateOrInsert(db);
						accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 1, new DateTime());
					}
				}
			}
			else if (fb == 3)
			{
				//NEVER
				accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 3, new DateTime());
			}
			else if (fb == 2)
			{
				//LATER
				accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 0, new DateTime());
			}
		}
		else
		{
			// Stores result 1 at once so getAccountData skips this question from now on, then
			// returns null to let the chain go on.
			accountDataAnniversary = new AccountData(null, 1, account.getId(), user.getId(), 1, new DateTime());
			accountDataAnniversary.updateOrInsert(db);
			accountDataAnniversary = null;
		}
		// A single write for every prompted outcome; the already-known branch above has written
		// its row and nulled the variable so it is not stored twice.
		if (accountDataAnniversary != null)
			accountDataAnniversary.updateOrInsert(db);
		return accountDataAnniversary;
	}
	/**
	 * Same result pattern as the other questions, gated also on module 3 being allowed; when it is
	 * not allowed a result-0 row is stored and null is returned, so the question comes back on
	 * later sales.
	 */
	private static AccountData getInstagram(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account) {
		AccountData adIG = null;
		//IS INSTAGRAM MODULE ALLOWED
		if (ModuleFactory.allowModuleToBeUsed(Integer.valueOf(3)))
		{
			//IS INSTAGRAM HANDLE NOT ON RECORD ALREADY
			if (account.getInstagramHandle() == null)
			{
				String[] buttons = new String[] {"YES", "NO", "ASK LATER", "NEVER ASK AGAIN"};
				// The last argument is 0 here, the YES index, where the anniversary and parent
				// prompts pass 2.
				int fb = Utils.getUserResponseCustom(c, "Get Data From Customer...", getMessage(6) + "<br><br>Does this customer have Instagram?", buttons, 0);
				if (fb == 0)
				{
					//ASK
					DialogAddInstagram d = new DialogAddInstagram(user, account);
					d.setLocationRelativeTo(c);
					d.setVisible(true);
					String handle = d.getInstagramHandle();
					// An empty or missing handle stores result 0, so the customer is asked again
					// later rather than marked done.
					if (handle != null && handle.length() > 0)
					{
						//YES
						account.setInstagramHandle(handle);
						account.updateOrInsert(db);
						// The handle is saved on the account even when the module object could not
						// be created; only the follow is skipped.
						if (INSTAGRAM_MODULE != null)
							INSTAGRAM_MODULE.followAccount(handle);
						adIG = new AccountData(null, 6, account.getId(), user.getId(), 1, new DateTime());
					}
					else
					{
						adIG = new AccountData(null, 6, account.getId(), user.getId(), 0, new DateTime());
					}
				}
				else
				{
					// NO and NEVER both store result 3, which allows a new prompt after a year; a
					// reply matching no button leaves adIG null and stores nothing.
					if (fb == 1)
						//NO INSTAGRAM
						adIG = new AccountData(null, 6, account.getId(), user.getId(), 3, new DateTime());
					else if (fb == 2)
					{
						//ASK LATER
						adIG = new AccountData(null, 6, account.getId(), user.getId(), 0, new DateTime());
					}
					else if (fb == 3)
					{
						//NEVER
						adIG = new AccountData(null, 6, account.getId(), user.getId(), 3, new DateTime());
					}
				}
			}
			else
			{
				// ALREADY HAVE IG
				LOGGER.info(account + " -> IG: " + account.getInstagramHandle());
				// The handle is already on record, so it stores result 1 and returns null to let
				// the chain go on.
				adIG = new AccountData(null, 6, account.getId(), user.getId(), 1, new DateTime());
				adIG.updateOrInsert(db);
				adIG = null;
			}
		}
		else
		{
			//MODULE NOT ALLOWED
			//LEAVE AS ASK LATER
			adIG = new AccountData(null, 6, account.getId(), user.getId(), 0, new DateTime());
			// Written here and then nulled, so the shared write below skips it and the caller
			// reads this as nothing new.
			adIG.updateOrInsert(db);
			adIG = null;
		}
		if (adIG != null)
			adIG.updateOrInsert(db);
		return adIG;
	}
	/**
	 * Prompts only when both flags are null; a known value on either one counts as answered and
	 * stores result 1 with no prompt.
	 */
	private static AccountData getIsMotherOrFather(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account) {
		AccountData adMF = null;
		if (account.isMother() == null && account.isFather() == null)
		{
			//NOT SURE IF MOTHER OR FATHER
			String[] buttons = new String[] {"MOTHER", "FATHER", "NO KIDS", "ASK LATER", "NEVER ASK AGAIN"};
			// Button indexes are 0 MOTHER, 1 FATHER, 2 NO KIDS, 3 ASK LATER, 4 NEVER ASK AGAIN; NO
			// KIDS and NEVER both store result 3, and ASK LATER stores 0.
			int fb = Utils.getUserResponseCustom(c, "Get Data From Customer...", getMessage(3) + "<br><br>Does this customer have children?", buttons, 2);
			if (fb == 0)
			{
				//mother
				account.setMother(true);
				account.setFather(false);
				account.updateOrInsert(db);
				adMF = new AccountData(null, 3, account.getId(), user.getId(), 1, new DateTime());
			}
			else if (fb == 1)
			{
				//father
				account.setMother(false);
				account.setFather(true);
				account.updateOrInsert(db);
				adMF = new AccountData(null, 3, account.getId(), user.getId(), 1, new DateTime());
			}
			else if (fb == 3)
			{
				//LATER
				adMF = new AccountData(null, 3, account.getId(), user.getId(), 0, new DateTime());
			}
			else if (fb == 2 || fb == 4)
			{
				//NO - recorded
				adMF = new AccountData(null, 3, account.getId(), user.getId(), 3, new DateTime());
			}
		}
		else
		{
			LOGGER.info(account + " -> MOTHER: " + account.isMother());
			LOGGER.info(account + " -> FATHER: " + account.isFather());
			// Stores result 1 and returns null, like the other already-known branches.
			adMF = new AccountData(null, 3, account.getId(), user.getId(), 1, new DateTime());
			adMF.updateOrInsert(db);
			adMF = null;
		}
		if (adMF != null)
			adMF.updateOrInsert(db);
		return adMF;
	}
	/**
	 * Asks only when the account has no birthday; the YES path scans an ID through addBirthday,
	 * and only a scan that yields a birthday upgrades the row to result 1.
	 */
	private static AccountData getBirthday(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account) {
		AccountData accountDataBirthday = null;
		if (account.getBirthday() == null)
		{
			String[] buttons = new String[] {"YES", "MAYBE LATER", "NEVER AGAIN"};
			int fb = Utils.getUserResponseCustom(c, "Get Data From Customer...",getMessage(0) +  "<br><br>Do you have a moment to get this customers birthday?", buttons, 0);
			// Defaults to 0 (ask later), so MAYBE LATER, a failed scan, or any reply that matches
			// no button is stored as 0; only NEVER AGAIN (index 2) stores 3.
			int accountDataResult = 0;
			if (fb == 2)
				accountDataResult = 3;
			// Built before the YES handling, so a row is always stored when the prompt is shown,
			// whatever the reply.
			accountDataBirthday = new AccountData(null, 0, account.getId(), user.getId(), accountDataResult, new DateTime());
			if (fb == 0)
			{
				// A null scan result or one without a birthday keeps the result-0 row, so the
				// birthday is asked again on a later sale.
				IDScanResultAndAccount resultAndAccount = addBirthday(c, user, account);
				if (resultAndAccount != null)
				{
					IDScanResult result = resultAndAccount.getResult();
					if (result.getBirthday() != null)
					{
						account.addImportantDate(AccountImportantDate.D_BIRTHDAY, result.getBirthday(), user.getId());
						account.updateOrInsert(db);
						accountDataBirthday = new AccountData(null, 0, account.getId(), user.getId(), 1, new DateTime());
					}
				}
			}
		}
		else
		{
			// The birthday is already known: store result 1 and return null so the chain goes on.
			accountDataBirthday = new AccountData(null, 0, account.getId(), user.getId(), 1, new DateTime());
			accountDataBirthday.updateOrInsert(db);
			accountDataBirthday = null;
		}
		if (accountDataBirthday != null)
			accountDataBirthday.updateOrInsert(db);
		return accountDataBirthday;
	}
	/**
	 * Keyed by the significant-other birthday date; otherwise it mirrors getBirthday, with a date
	 * dialog in place of the ID scan.
	 */
	private static AccountData getBirthdaySpouse(Component c, DatabaseAccessLocal db, HBUser user, HBAccount account) {
		AccountData accountDataBirthday = null;
		if (account.getImportantDate(AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER) == null)
		{
			String[] buttons = new String[] {"YES", "MAYBE LATER", "NEVER AGAIN"};
			int fb = Utils.getUserResponseCustom(c, "Get Data From Customer...",getMessage(2) + "<br><br>Do you have a moment to get the customer's spouse's birthday?", buttons, 0);
			int accountDataResult = 0;
			// NEVER AGAIN stores result 2 here, not 3; getAccountData handles 2 like any other
			// stored code, returning null without prompting again, so this question is not
			// revisited after a year.
			if (fb == 2)
				accountDataResult = 2;
			accountDataBirthday = new AccountData(null, 2, account.getId(), user.getId(), accountDataResult, new DateTime());
			if (fb == 0)
			{
				// Starts YES at result 0, so closing the date dialog without a date leaves the
				// question open.
				accountDataBirthday = new AccountData(null, 2, account.getId(), user.getId(), 0, new DateTime());
				DialogSelectDateTime d = new DialogSelectDateTime(user, "What is the Spouse's Birthday?", null, false, true, true, false, true, false);
				d.setLocationRelativeTo(c);
				d.setVisible(true);
				DateTime dt = d.getDateTime();
				if (dt != null)
				{
					account.addImportantDate(AccountImportantDate.D_BIRTHDAY_SIGNIFICANT_OTHER, dt, user.getId());
					account.updateOrInsert(db);
					accountDataBirthday = new AccountData(null, 2, account.getId(), user.getId(), 1, new DateTime());
				}
			}
		}
		else
		{
			accountDataBirthday = new AccountData(null, 2, account.getId(), user.getId(), 1, new DateTime());
			accountDataBirthday.updateOrInsert(db);
			accountDataBirthday = null;
		}
		if (accountDataBirthday != null)
			accountDataBirthday.updateOrInsert(db);
		return accountDataBirthday;
	}

	/**
	 * Delegates to SmokeUtils.getBirthday with the ID-scan titles; it is protected, so a subclass
	 * can replace how the birthday is obtained.
	 */
	protected static IDScanResultAndAccount addBirthday(Component c, HBUser user, HBAccount account) {
		return SmokeUtils.getBirthday(user, account, c, "Obtaining customer age", "Scanning ID for Birthday...", true);
	}
	
	/**
	 * getInstance first so that ACTIVE reflects the loaded property and not the field's initial
	 * value.
	 */
	public static boolean isActive()
	{
		getInstance();
		return ACTIVE;
	}
	/**
	 * Changes the in-memory flag and the stored property, so the next getData call and any later
	 * load see the same value.
	 */
	public static void setActive(boolean active)
	{
		getInstance();
		ACTIVE = active;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ACTIVE", active);
	}
	public static int getDaysBetweenQuestions()
	{
		getInstance();
		return DAYS_BETWEEN_QUESTIONS;
	}
	/**
	 * Takes effect on the next getData call; no range check is applied, and a negative value makes
	 * every account eligible.
	 */
	public static void setDaysBetweenQuestions(int daysBetweenQuestions)
	{
		getInstance();
		DAYS_BETWEEN_QUESTIONS = daysBetweenQuestions;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_DAYS_BETWEEN_QUESTIONS", daysBetweenQuestions);
	}
	public static boolean askForBirthday()
	{
		getInstance();
		return ASK_FOR_BIRTHDAY;
	}
	public static void setAskForBirthday(boolean askForBirthday)
	{
		getInstance();
		ASK_FOR_BIRTHDAY = askForBirthday;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_BIRTHDAY", askForBirthday);
	}
	public static boolean askForAnniversary()
	{
		getInstance();
		return ASK_FOR_ANNIVERSARY;
	}
	public static void setAskForAnniversary(boolean askForAnniversary)
	{
		getInstance();
		ASK_FOR_ANNIVERSARY = askForAnniversary;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_ANNIVERSARY", askForAnniversary);
	}
	public static boolean askForSpouseBirthday()
	{
		getInstance();
		return ASK_FOR_SPOUSE_BIRTHDAY;
	}
	public static void setAskForSpouseBirthday(boolean askForSpouseBirthday)
	{
		getInstance();
		ASK_FOR_SPOUSE_BIRTHDAY = askForSpouseBirthday;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_SPOUSE_BIRTHDAY", askForSpouseBirthday);
	}
	public static boolean askForMotherFather()
	{
		getInstance();
		return ASK_FOR_MOTHER_FATHER;
	}
	public static void setAskForMotherFather(boolean askForMotherFather)
	{
		getInstance();
		ASK_FOR_MOTHER_FATHER = askForMotherFather;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_MOTHER_FATHER", askForMotherFather);
	}
	public static boolean askForInstagram() {
		getInstance();
		return ASK_FOR_INSTAGRAM;
	}
	public static void setAskForInstagram(boolean askForInstagram) {
		getInstance();
		ASK_FOR_INSTAGRAM = askForInstagram;
		SMoKEProperties.setValue("PROPERTY_REWARDS_PROGRAM_CUSTOMER_DATA_ASK_FOR_INSTAGRAM", askForInstagram);
	}
	
	/**
	 * Returns the explanation shown above each prompt, using the same question ids as the
	 * AccountData rows; any other id gives an empty string.
	 */
	public static String getMessage(int accountDataQuestionId)
	{
		if (accountDataQuestionId == 0)
			return "We like to get a birthday on each account.<br><br>This will allow easier transactions and the ability to send a birthday coupon.";
		else if (accountDataQuestionId == 1)
		return "We like to know if they are married so that we can send a reminder text message on their anniversary.<br><br>In the future, we will also send a message to the spouse about their wish list!";
		else if (accountDataQuestionId == 2)
		return "We like to know if their spouse's birthday so we can send a reminder text message to the customer.";
		else if (accountDataQuestionId == 3)
			return "We like to know if they are a mother or father so we can send a coupon on Mother's Day and Father's Day<br><br>In the future, we will also send a message to the spouse about their wish list!";
		else if (accountDataQuestionId == 6)
		{
			return "We like to know their Instagram handle so we can follow them and like their posts for you.";
		}
		else
			return "";
	}
}
