/*
 * Imports wholesale customers from a comma-separated export, one account per data row after the
 * header. For each row, importData creates or reuses a rep account and user keyed by the rep name.
 * It then builds a WholesaleAccount, parses the billing and shipping text into Address objects
 * through getAddress, and adds a primary representative plus one per distinct cc email. With save
 * false nothing is written to the database, and the run only logs counts of rows, reps and invalid
 * addresses.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WholesaleAccountCav {
	
	private static final Logger LOGGER = LogManager.getLogger();

	public static void main(String... args) {
	
		importData(true, new File("C:\\Users\\Northwind User\\Desktop\\delete me\\cav1208.csv"));		
		
	
	}

	/**
	 * A null or missing file only shows a message dialog. Column positions are fixed: 2 name, 4
	 * bill-to text, 6 primary email, 8 cc emails, 12 and 14 first and last name, 16 phone, 18
	 * ship-to name, 20 and 22 ship-to text, 26 rep name.
	 */
	public static void importData(boolean save, File file) {
		
		DatabaseAccessLocal db = SmokeUtils.getDB();		
		
		if(file != null && file.exists()) {
			int noBilling = 0;
			int noShipping = 0;
			ArrayList<String> fileLines = Utils.loadFileToArray(file);
			// The header is dropped before the loop, so the final "Total Lines" count is the
			// number of data rows only.
			fileLines.remove(0);//header
			
			// The first new rep gets 1111110001 and the code CV0001, the next gets 1111110002 and
			// CV0002, so each rep in one run has its own phone and code.
			long lastPhoneNumber = 1111110000;//incremented for each new rep account
			int pw = 1;//incremented for each new rep user password
			// Keyed by rep name, so every row that names the same rep shares one account, one user
			// and the same rep id.
			HashMap<String,HBUser> mapOfReps = new HashMap<String,HBUser>();
			for(String line : fileLines) {
				
				LinkedList<String> data = Utils.splitThisCSV(line);
				String name = data.get(2);
				if(name.startsWith("mac"))
					LOGGER.info("MAC");//createBreakPoint
				
				String rep = data.get(26);
				Integer repId = null;
				//create/get reps user and customer
				if(rep.length() > 0) {
					HBUser hbu = mapOfReps.get(rep);
					if(hbu == null) {
						lastPhoneNumber += 1;
						HBAccount hba = new HBAccount(rep, lastPhoneNumber, "CV" + Utils.getLastXCharsOfString(String.valueOf(lastPhoneNumber), 4));
						if(save)
							hba.updateOrInsert(db);
						else
							hba.setId(1);//hack for when we haven't saved anything to the database
						
						hbu = hba.createUser();
						hbu.setPassword(String.valueOf(pw++));
						if(save)
							hbu.updateOrInsert(db);
						
						mapOfReps.put(rep, hbu);
					}
					repId = hbu.getId();
				}
				
				String website = null;
				WholesaleAccount wa = new WholesaleAccount(null, name, website, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true, null, null, null, null, repId, "Imported by Northwind", 0d, "From Quickbooks "+Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(System.currentTimeMillis()), 0, 0, true, null);
				
				// The account is saved here, before its addresses, so that its id exists for them
				// to reference. It is saved again at the end of the row, after the default
				// addresses and reps are set.
				if(save)
					wa.updateOrInsert(db);
				
				
				//create our two addresses
				String billTo = data.get(4);	
				Integer waId = wa.getId();
				if(!save)
					waId = 1;//hack when we don't save anything for dry run.
				
				
				// Billing uses the account name with the bill-to text. Shipping uses the ship-to
				// name with columns 20 and 22 joined by a space. Invalid results are only counted,
				// not skipped.
				Address addressBilling = getAddress(save, waId, name, billTo);
				if(!addressBilling.isValid())
					noBilling++;
				
				Address addressShipping = getAddress(save, waId, data.get(18), data.get(20) + " " + data.get(22));
				if(!addressShipping.isValid())
					noShipping++;
				
				// The addresses are saved after the account so their ids can become its default
				// billing and shipping ids. Those defaults reach the database only through the
				// account's final save.
				if(save) {
					addressBilling.updateOrInsert(db);
					wa.setDefaultBillingAddressId(addressBilling.getId());
					addressShipping.updateOrInsert(db);
					wa.setDefaultShippingAddressId(addressShipping.getId());
				}
			
				String primaryEmail = data.get(6);
				String storePhone = data.get(16);
				String firstName = data.get(12);
				String lastName = data.get(14);
				Representative primary = new Representative(null, 2, firstName, lastName, storePhone, null, primaryEmail, null, null, null, "TO", null, true);
				wa.addRep(primary);//will save in update 
				
				String ccEmail = data.get(8);
				
				HashSet<String> emails = new HashSet<>();
				// Both separators are treated alike, and merging into a set drops duplicates.
				emails.addAll(splitAndStrip(ccEmail.replace(';', ','), ","));
				
				for(String email : emails) {
					wa.addRep(email);
				}
				
				if(save)
					wa.updateOrInsert(db);	
			}
			LOGGER.info("No Billing Address: " + noBilling);
			LOGGER.info("No Shipping Address: " + noShipping);
			LOGGER.info("Total Lines = " + fileLines.size());
			LOGGER.info("Total Reps = " + mapOfReps.size());
			LOGGER.info("DONE");
		}else
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + (file != null ? file.getAbsolutePath() : ""));
	}

	/**
	 * Returns the stripped pieces when the separator occurs; otherwise the stripped text alone,
	 * or an empty set when it is blank.
	 */
	private static Collection<? extends String> splitAndStrip(String s, String split) {//for strings that *could* be split into list of emails.
		
		HashSet<String> emails = new HashSet<>();
		if(s.contains(split)) {
			String[] splitEmail = s.split(split);
			for(String e : splitEmail) {
				e = e.strip();
				emails.add(e);
			}
		}else if(!s.isBlank()) {
			emails.add(s.strip());
		}
		
		return emails;
	}

	/**
	 * Splits free-text address text into street, city, state and zip by matching its last ten
	 * characters. Example: "123 Main St Springfield, NJ 08234-1234 US" loses " US" and "-1234".
	 * The tail ", NJ 08234" then gives state NJ and zip 08234, and the remainder splits at its
	 * last space into street "123 Main St" and city "Springfield". If no state is found, the whole
	 * text becomes street1, the city is empty, and the state and zip stay null.
	 */
	private static Address getAddress(boolean save, Integer waId, String name, String txt) {
		
		String street1;
		String street2 = null;
		String city;
		String state = null;
		String zip = null;
		
		//trim off US and USA
		if(txt.endsWith(" US")) {
			txt = txt.substring(0, txt.length()-3);
		}if(txt.endsWith(" USA")) {
			txt = txt.substring(0, txt.length()-4);
		}
		// Cutting a trailing "-dddd" leaves a nine-digit zip as its first five digits, so the tail
		// can end in exactly five digits.
		int lookAtAndRemoveLastXChars = 5;
		if(txt.length() >= lookAtAndRemoveLastXChars && txt.substring(txt.length()-lookAtAndRemoveLastXChars).matches("-\\d{4}"))
			txt = txt.substring(0, txt.length()-lookAtAndRemoveLastXChars);
		
		String endOfString = Utils.getLastXCharsOfString(txt, 10);
		//e.g. ", NJ 08234"
		Address address = new Address(null, name, 2, waId);
		
		// The patterns are tried in order, each later one only while state is still null, so the
		// first match decides where the state and zip sit in the tail.
		boolean matches = endOfString.matches(", [a-zA-Z]{2} \\d{5}");
		if(matches) {//have state and zip
			state = endOfString.substring(2, 4);
			zip = endOfString.substring(5);
			
		}if(state == null) {
			matches = endOfString.matches(" [a-zA-Z]{2}. \\d{5}");
			if(matches) {//have state and zip
				state = endOfString.substring(1, 3);
				zip = endOfString.substring(5);
				
			}
		}if(state == null) {
			matches = endOfString.matches(".[a-zA-Z]{2}.\\d{5}");
			if(matches) {//have state and zip
				state = endOfString.substring(1, 3);
				zip = endOfString.substring(4);
				
			}
		}
		if(state == null) {
			matches = endOfString.matches("..[a-zA-Z]{2}..\\d{5}");
			if(matches) {//have state and zip
				state = endOfString.substring(2, 4);
				zip = endOfString.substring(5);
				
			}
		}
		if(state == null) {
			matches = endOfString.matches(".[a-zA-Z]{2}..\\d{5}");
			if(matches) {//have state and zip
				state = endOfString.substring(1, 3);
				zip = endOfString.substring(5);
				
			}
		}
		if(state == null) {
			matches = endOfString.matches("..[a-zA-Z]{2}.\\d{5}");
			if(matches) {//have state and zip
				state = endOfString.substring(2, 4);
				zip = endOfString.substring(5);
				
			}
		}
		// The found state and zip are erased from the tail and leftover commas and doubled spaces
		// are collapsed. The cleaned tail then replaces the last ten characters, and any copy of
		// the name is removed.
		if(state != null) {
			//we found a state
			endOfString = endOfString.replaceAll(state, "");
			endOfString = endOfString.replaceAll(zip, "");
			endOfString = endOfString.replaceAll(", ", " ");
			endOfString = endOfString.replaceAll(" . ", "");
			endOfString = endOfString.replaceAll("  ", " ");
			endOfString = endOfString.replaceAll("  ", " ");
			txt = txt.substring(0,txt.length()-Utils.getLastXCharsOfString(txt, 10).length()) + endOfString;
			txt = txt.replace(name, "").strip();
			if(txt.endsWith(","))
				txt = txt.substring(0, txt.length()-1);
			
			// City is only the text after the last space, so a two-word city leaves its first word
			// in street1.
			int lastSpace = txt.lastIndexOf(" ");
			if(lastSpace > -1) {
				street1 = txt.substring(0,lastSpace);
				city = txt.substring(lastSpace);
			}else {
				street1 = txt;
				city = "";
			}
		}else {
			street1 = txt;
			city = "";
		}
		
		street1 = street1.strip();
		city = city.strip();
		address.setStreet1(street1);
		address.setCity(city);
		address.setName(name);
		address.setState(state);
		address.setZip(zip);
		
		return address;
	}

}
