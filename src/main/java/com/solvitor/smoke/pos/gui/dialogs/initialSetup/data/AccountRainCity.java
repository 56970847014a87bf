package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Turns one comma separated customer file into accounts and addresses, one account and one address
 * per line that yields a usable phone number.
 */
public class AccountRainCity {

	/**
	 * Imports customer accounts and addresses from a comma separated file.
	 * @param f the file to import
	 */
	public static void importData(File f) {
		if (null != f && f.exists()) {
			int count = 0;
			ArrayList<String> fileLines = Utils.loadFileToArray(f);
			// An empty file throws here, since get(0) is called before any row check.
			String firstLine = fileLines.get(0);
			int answer = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine );
			// Only an explicit No drops the first line; Yes keeps it, so a header row is imported
			// unless No is chosen. Cancel or closing the dialog stops the import.
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return;
			}
			if (answer == JOptionPane.NO_OPTION) {
				fileLines.remove(0);
			}
			for (String line : fileLines) {
				// A plain split, so a quoted field holding a comma shifts every later column. Empty
				// trailing fields are kept, so a line with only a name still has its columns.
				String[] parts = line.split(",", -1);
				String fullName = parts[0];
				// Longest runs first: five, four, three, then two spaces collapse to one, so runs
				// up to ten spaces end as a single space.
				fullName = fullName.replace("     ", " ");
				fullName = fullName.replace("    ", " ");
				fullName = fullName.replace("   ", " ");
				fullName = fullName.replace("  ", " ");
				int indexOfFirstSpace = fullName.indexOf(" ");
				String firstName = "";
				String lastName = "";
				// Everything after the first space goes to the last name, so "Ann Marie Lee" gives
				// first "Ann" and last "Marie Lee"; a leading space leaves the whole text as the
				// first name.
				if (indexOfFirstSpace > 0) {
					firstName = fullName.substring(0, indexOfFirstSpace);
					lastName = fullName.substring(indexOfFirstSpace+1, fullName.length());
				} else {
					firstName = fullName;
				}
				String contactNumberString = "";
				Long contactNumber = null;
				if (parts.length > 7) {
					contactNumberString = parts[7];
					// A leading 1 before ten more digits is the country code (no area code starts
					// with 1) and is dropped, so "1-206-555-0123" gives 2065550123.
					contactNumberString  = Utils.numericOnly(contactNumberString, "").replaceFirst("^1(?=\\d{10})", "");
					// Only 7 or 10 digits count as a phone; longer runs keep their first 10
					// digits, as "2345678901234" becomes 2345678901, and any other length is
					// ignored.
					if (contactNumberString.length() == 7 || contactNumberString.length() == 10) {
						contactNumber = Long.parseLong(contactNumberString);
					} else if (contactNumberString.length() > 10) {
						contactNumber = Long.parseLong(contactNumberString.substring(0, 10));
					}
				}
				// Column 1 is the fallback when column 7 is absent or gave no usable number; a one
				// column line throws here.
				if (null == contactNumber) {
					contactNumberString = parts[1];
					contactNumberString  = Utils.numericOnly(contactNumberString, "").replaceFirst("^1(?=\\d{10})", "");
					if (contactNumberString.length() == 7 || contactNumberString.length() == 10) {
						contactNumber = Long.parseLong(contactNumberString);
					} else if (contactNumberString.length() > 10) {
						contactNumber = Long.parseLong(contactNumberString.substring(0, 10));
					}
				}
				String address = "";
				String city = "";
				String zipCode = "";
				String contact = "";
				String comment = "";
				String taxExemptNumber = "";
				if (parts.length > 3) {
					address = parts[3];
				}
				if (parts.length > 4) {
					city = parts[4];
				}
				if (parts.length > 5) {
					zipCode = parts[5];
					// Zip codes are cut to five characters, so a ZIP+4 such as "98101-1234" keeps
					// "98101".
					if (zipCode.length() > 5) {
						zipCode = zipCode.substring(0, 5);
					}
				}
				if (parts.length > 6) {
					contact  = parts[6].trim();
				}
				if (parts.length > 8) {
					comment = parts[8].trim();
				}
				if (parts.length > 10) {
					taxExemptNumber = parts[10].trim();
				}
				String notes = "";
				if (contact.length() > 0) {
					notes += "Contact:" + contact + "\n";
				}
				if (comment.length() > 0) {
					notes += "Comment:" + comment + "\n";
				}
				if (taxExemptNumber.length() > 0) {
					notes += "Tax Exempt Number:" + taxExemptNumber + "\n";
				}
				if (null != contactNumber) {
					// An existing account with the same phone number is reused and overwritten
					// rather than duplicated.
					HBAccount account = SmokeUtils.getDB().accountGetByPhoneNumber(contactNumber);
					if (null == account) {
						account = new HBAccount(null, HBAccount.updateId(firstName, lastName, contactNumberString), firstName, lastName, null, contactNumber, null, 0);
					}
					// Capitalised only after the new account's id was built from the raw names.
					firstName = Utils.capatalizeFirstLetter(firstName);
					lastName = Utils.capatalizeFirstLetter(lastName);
					city = Utils.capatalizeFirstLetter(city);
					account.setFirstName(firstName);
					account.setLastName(lastName);
					account.setNotes(notes);
					account.updateOrInsert(SmokeUtils.getDB());
					// State and country are fixed for every imported address.
					Address addressObject = new Address(null, firstName + " " + lastName, address, "", city, "WA", zipCode, "United States of America", true, notes, 0, account.getId().intValue());
					addressObject.updateOrInsert(SmokeUtils.getDB());
				} else {
					// Lines with no usable phone number are not imported; they are echoed to
					// stderr and counted.
					count++;
					System.err.println(line);
				}
			}
			System.err.println(count + " failed.");
		} else {
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + (null == f ? "" : f.getAbsolutePath()));
		}
	}

}
