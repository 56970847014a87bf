/*
 * Loads contacts from text files into the database through DatabaseAccessGlobal, matching existing
 * rows by email. importCSV skips a header row, builds a Contact from each line and passes it to
 * updateOrInsertContact, which either merges it into a single existing contact with that email or
 * saves it as new; counts are logged at the end. importList treats each line as a bare email and
 * inserts only addresses not yet stored.
 */
package com.solvitor.hellasbae.systemmanager.data.contact.importer;

import com.solvitor.hellasbae.systemmanager.data.contact.Contact;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CSVImporter {
	protected static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Runs one CSV import from a fixed local file with a fixed referral label.
	 */
	public static void main(String... args) {
		File f = new File("C:\\Users\\example\\Desktop\\delete me\\pca22.csv");
		importCSV(f, "PCA 2022");
	}

	public static void importCSV(File f, String referral) {

		int countUpdate = 0;
		int countInsert = 0;
		int totalCount = 0;
		int count = 0;
		if (f.exists()) {
			DatabaseAccessGlobal dbSM = SmokeUtils.getDatabaseGlobal();

			LOGGER.info("Importing -> " + f.getAbsolutePath());

			ArrayList<String> lines = Utils.loadFileToArray(f);
			// skip the header row
			lines.remove(0);
			// Counts data rows only, because the header is already removed; if the loaded list is
			// empty, remove(0) throws before this line.
			totalCount = lines.size();
			for (String l : lines) {
				count++;

				// A comma split that honours double quotes and keeps empty trailing fields. Fewer
				// than 12 fields throws ArrayIndexOutOfBoundsException
				// and stops the whole import.
				String[] s = Utils.splitThisCSV(l).toArray(new String[0]);

				String companyName = null;
				String companyNameDBA = null;
				String firstName = null;
				String lastName = null;
				String title = null;
				String email = null;
				String address1 = null;
				String address2 = null;
				String city = null;
				String state = null;
				String postalCode = null;
				String country = null;
				Long phoneStore = null;
				Long phoneCell = null;

				// Every imported row gets an empty type and industry 1. address2 and phoneCell are
				// never read from the file and stay null.
				String type = "";
				Integer industry = 1;

				String phoneString = "";

				int i = 0;

				// Expected column order is first name, last name, title, company, DBA name, phone,
				// email, address, city, state, postal code, country. Columns after the twelfth are
				// ignored.
				firstName = s[i++];
				lastName = s[i++];
				title = s[i++];
				companyName = s[i++];
				companyNameDBA = s[i++];
				phoneString = s[i++];
				email = s[i++];
				address1 = s[i++];
				city = s[i++];
				state = s[i++];
				postalCode = s[i++];
				country = s[i++];

				// PHONE
				phoneString = Utils.numericOnly(phoneString, "");
				// A digit string longer than 19 digits makes parseLong throw; the error is logged
				// and the contact is saved without a store phone.
				if (phoneString != null && phoneString.length() > 0) {
					try {
						phoneStore = Long.parseLong(phoneString);
					} catch (NumberFormatException ex) {
						LOGGER.error(companyName + " -> " + phoneString);
					}
				}

				Contact c = new Contact(null, companyName, companyNameDBA, firstName, lastName, title, email, address1,
						address2, city, state, postalCode, country, phoneStore, phoneCell, type, industry, referral);

				Integer saveType = updateOrInsertContact(dbSM, c);
				if (saveType != null) {
					if (saveType == 1) {
						countUpdate++;
					} else if (saveType == 0) {
						countInsert++;
					}
				} else {
					// COUNT NULL
					LOGGER.error(companyName + " - " + count);
				}
			}

		} else {
			LOGGER.error("FILE NOT FOUND -> " + f.getAbsolutePath());
		}

		LOGGER.info(countInsert + " NEW CONTACTS.");
		LOGGER.info(countUpdate + " UPDATED CONTACTS.");
		LOGGER.info((countInsert + countUpdate) + " TOTAL");
		// The first TOTAL is contacts saved and the second is data rows read; when the file is
		// missing, all four values are 0.
		LOGGER.info(totalCount + " TOTAL");
	}

	/**
	 * Returns 1 when exactly one stored contact has c's email; that row absorbs c through
	 * updateInformation and is saved. With no match, several matches or an empty email, c is saved
	 * with its null id and 0 is returned, so an email already on two rows gains a third.
	 */
	private static Integer updateOrInsertContact(DatabaseAccessGlobal db, Contact c) {
		Integer type = null;
		ArrayList<Contact> contacts = new ArrayList<>();
		if (c.getEmail().length() > 0) {
			contacts = db.contactGet(c.getEmail());
		}

		boolean save = false;
		Contact toSave = c;
		if (contacts.size() == 1) {
			for (Contact c2 : contacts) {
				c2.updateInformation(c);
				toSave = c2;
				type = 1;
				save = true;
			}
		} else {
			type = 0;
			save = true;
		}

		if (save) {
			toSave.updateOrInsert(db);
		}

		return type;
	}

	/**
	 * Logs c when the set is null; otherwise it logs only when the set is non-empty and holds c's
	 * email, so an empty set logs no one.
	 */
	private static void logContact(Contact c) {
		HashSet<String> logContacts = getContactsToLog();
		if (logContacts == null || (logContacts.size() > 0 && logContacts.contains(c.getEmail()))) {
			c.log();
		}
	}

	static HashSet<String> logContacts = null;

	private static HashSet<String> getContactsToLog() {
		if (logContacts == null) {
		}
		return logContacts;
	}

	/**
	 * Every line, including the first, is taken as an email; no header is skipped. A blank line
	 * skips the lookup and is inserted as a contact with an empty email.
	 */
	public static void importList(File f, String referral) {
		DatabaseAccessGlobal db = SmokeUtils.getDatabaseGlobal();

		if (f.exists()) {
			LOGGER.info("Importing -> " + f.getAbsolutePath());
			ArrayList<String> lines = Utils.loadFileToArray(f);

			for (String email : lines) {
				Contact c = new Contact(email, 1, referral);
				ArrayList<Contact> contacts = new ArrayList<>();
				if (email.length() > 0) {
					contacts = db.contactGet(email);
				}
				if (contacts.size() == 0) {
					c.updateOrInsert(db);
				} else {
					LOGGER.error("EXISTS");
				}
			}

		} else {
			LOGGER.error("FILE NOT FOUND -> " + f.getAbsolutePath());
		}

	}

}
