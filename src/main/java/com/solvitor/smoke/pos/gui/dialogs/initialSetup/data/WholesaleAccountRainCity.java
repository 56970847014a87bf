package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;

/**
 * Imports wholesale accounts from a plain comma-split file. Every account gets state "WA" and is
 * saved right away.
 */
public class WholesaleAccountRainCity {

	public static void importData(File file) {
		
		if(file != null && file.exists()) {
			ArrayList<String> fileLines = Utils.loadFileToArray(file);
			//remove first line if needed
			String firstLine = fileLines.get(0);
			// Yes keeps the first line and No drops it; Cancel or closing the dialog stops the import.
			int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine);
			if(fb == JOptionPane.CANCEL_OPTION || fb == JOptionPane.CLOSED_OPTION)
				return;
			if(fb == JOptionPane.NO_OPTION)
				fileLines.remove(0);
			
			for(String line : fileLines) {
			
				//s[0] = Name
				//s[1] = Customer ID **business id
				//s[3] = Address
				//s[4] = City
				//s[5] = Zip
				//s[6] = Contact name **one name
				//s[7] = Phone
				//s[8] = Comment
				//s[10] = Tax Number
				String[] s = line.split(",", -1);
				String name = s[0];
				String address = s[3];
				String city = s[4];
				String zipCode = s[5];
				if(zipCode.length()>5)
					zipCode = zipCode.substring(0, 5);
				String fullContactName = s[6];
				int indexOfFirstSpace = fullContactName.indexOf(" ");
				String firstName = "";
				String lastName = "";
				if(indexOfFirstSpace > 0) {
					firstName = fullContactName.substring(0, indexOfFirstSpace);
					// The last name keeps its leading space.
					lastName = fullContactName.substring(indexOfFirstSpace, fullContactName.length());
				}else
					firstName = fullContactName;
				
				//add in their business id into the notes
				String customerNumber = s[1];
				String notes = s[8];
				notes = "Customer #:" + customerNumber + "\nComment:" + notes;
				
				Long contactNumber = null;
				String contactNumberString = s[7];
				contactNumberString = Utils.numericOnly(contactNumberString, "");
				// 7 or 10 digits are kept as they are; 8 or 9 digits give no number.
				if(contactNumberString.length() == 7 || contactNumberString.length() == 10) {
					contactNumber = Long.parseLong(contactNumberString);
				}else if(contactNumberString.length() > 10) {//we can truncate to just take the first 9
					// Over 10 digits only the first 9 are kept, so the raw field is copied into
					// the notes.
					contactNumber = Long.parseLong(contactNumberString.substring(0, 9));
					notes = notes + "\nOriginal Phone Field: " + s[7];
				}
				
				
				String taxExemptNumber = "";
				// The tax number is read only when there are exactly 11 fields.
				if(s.length == 11)
					taxExemptNumber = s[10];
				
				
				LinkedHashMap<Integer, Representative> reps = new LinkedHashMap<>();
				
				
				WholesaleAccount wa = new WholesaleAccount(null, name, null, null, null, null, firstName, lastName, reps, contactNumber, null, null, address, city, "WA", zipCode, taxExemptNumber, true, null, null, null, null, null, notes, 0d, null, 0, 0, true, null);
				wa.updateOrInsert(SmokeUtils.getDB());
			}
			
		}else
			JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + (file != null ? file.getAbsolutePath() : ""));
		
		
	}
	
	
	
}
