/*
 * Turns one comma-separated customer line into a row that can be imported, both as a system
 * account and as a Mailchimp subscriber. The constructor reads each field from a 1-based column
 * position. getV and getMetaData build a table row whose cell order matches the column order, with
 * two status cells. getStatusSolvitorBAE looks up an existing account by phone number and records
 * its id, and importToSolvitorBAE uses that id to choose between updating that account and
 * inserting a new one. The duplicate and alreadyInSystem flags are set from outside and keep a row
 * from importing.
 */
package com.solvitor.smoke.pos.data.customers;

import com.ecwid.mailchimp.MailChimpException;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.mailchimp.MailChimp;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.IOException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CustomerForImport extends HBObject {

	/**
	 * The class's hash code serves as the metadata index; getMetaData builds columns only when it
	 * is given this value.
	 */
	public static final int MDI_BASIC = CustomerForImport.class.hashCode();

	

	private Long phoneNumber = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;

	private DateTime birthday = null;

	private Integer loyaltyPoints = null;

	private Integer accountIdInteger = null;

	private HBAccount account = null;
	/**
	 * Nothing sets this to true, so getAccount queries the database on every call.
	 */
	private boolean triedFindingAccount = false;
	private boolean updateExisting = false;


	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Each column argument is a 1-based position, or null when the file lacks that field. A column
	 * index past the end throws ExceptionSmokeBasic. String.split drops trailing empty cells, so
	 * "Ann,Lee,," yields only two cells.
	 */
	public CustomerForImport(int lineNumber, String line, Integer cFN, Integer cLN, Integer cPN, Integer cE, Integer cB, Integer cLP, boolean updateExisting) throws ExceptionSmokeBasic {
		try {
			this.updateExisting = updateExisting;
			String[] s = line.split(",");
			// A null name column leaves the name as an empty string, which passes the first-name
			// check in getStatusSolvitorBAE. A present but empty cell sets it to null, which fails
			// that check.
			firstName = "";
			lastName = "";
			if (cFN != null) {
				firstName = s[cFN - 1];
				if (firstName.length() == 0) {
					firstName = null;
				} else {
					firstName = Utils.capatalizeFirstLetter(firstName);
				}
			}
			if (cLN != null) {
				lastName = s[cLN - 1];
				if (lastName.length() == 0) {
					lastName = null;
				} else {
					lastName = Utils.capatalizeFirstLetter(lastName);
				}
			}
			if (cE != null) {
				email = s[cE - 1];
				if (email.length() == 0) {
					email = null;
				}
			}
			// Unlike the other fields, a short line skips the phone instead of throwing.
			if (cPN != null && s.length >= cPN) {
				String contactNumberString = s[cPN - 1];
				if (contactNumberString.length() > 0) {
					contactNumberString = Utils.numericOnly(contactNumberString, "");
					// drop a leading country code of 1
					if (contactNumberString.startsWith("1")) {
						contactNumberString = contactNumberString.substring(1);
					}
					// After digits are kept and a leading 1 is dropped, "1-416-555-0123" becomes
					// 4165550123 (10 digits). A result of 8 or 9 digits, or fewer than 7, leaves
					// phoneNumber null.
					if (contactNumberString.length() == 7 || contactNumberString.length() == 10) {
						phoneNumber = Long.parseLong(contactNumberString);
					} else if (contactNumberString.length() > 10) {
						phoneNumber = Long.parseLong(Utils.stringShorten(contactNumberString, 9));
					}
				}
			}
			if (cB != null) {
				String birthdayString = s[cB - 1];
				if (birthdayString.length() > 0) {
					try {
						int m, d, y;
						String[] split = birthdayString.split("/");
						if(split.length!=3) 
							split = birthdayString.split("-");
						// Dates are read as month, day, year. For example, "3/4/85" gives 4 March
						// 1985 and "3-4-04" gives 4 March 2004.
						if(split.length==3) {
							m = Integer.parseInt(split[0]);
							d = Integer.parseInt(split[1]);
							y = Integer.parseInt(split[2]);
							// two-digit years: above 5 means 19xx, otherwise 20xx
							if (y < 100) {
								if (y > 5) {
									y = 1900 + y;
								}
								else {
									y = 2000 + y;
								}
							}
							// An impossible date such as 13/40/90 makes Joda throw an
							// IllegalArgumentException, and the catch below swallows it, so
							// birthday stays null. Non-numeric parts throw NumberFormatException,
							// a subclass, and are swallowed the same way.
							birthday = new DateTime(y, m, d, 0, 0);
						}
					} catch (IllegalArgumentException e) { }
				}
			}
			if (cLP != null) {
				String loyaltyPointsString = s[cLP - 1];
				if (loyaltyPointsString.length() > 0) {
					try {
						loyaltyPoints = Integer.parseInt(loyaltyPointsString);
					} catch (NumberFormatException e) { }

					// A decimal value is truncated, so "12.7" gives 12 points. A value that is
					// neither integer nor decimal rejects the whole line.
					if (null == loyaltyPoints) {
						Double lpD;
						try {
							lpD = Double.parseDouble(loyaltyPointsString);
						} catch (NumberFormatException e) {
							throw new ExceptionSmokeBasic("Could not parse line " + lineNumber + " -> " + line);
						}

						if (null != lpD) {
							loyaltyPoints = lpD.intValue();
						}
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ExceptionSmokeBasic("Could not parse line " + lineNumber + " -> " + line);
		}
	}

	/**
	 * Returns true only when the subscribe call throws none of the three exceptions. Failures are
	 * printed and never rethrown.
	 */
	public boolean importToMailchimp() {
		boolean success = false;
		try {
			MailChimp.subscribeToMaster(firstName, lastName, email, String.valueOf(phoneNumber));
			success = true;
		} 
		catch (ExceptionSaveProblem e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (MailChimpException e) {
			e.printStackTrace();
		}
		return success;
	}

	public Long getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(Long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The cell order must match the column order in getMetaData. The first cell is this object,
	 * and the object column shows it through toString as the phone number.
	 */
	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(firstName);
		v.addElement(lastName);
		v.addElement(email);
		v.addElement(birthday);
		v.addElement(loyaltyPoints);
		v.addElement(getStatusSolvitorBAE(updateExisting));
		v.addElement(getStatusMailchimp());
		return v;
	}

	@Override
	public String toString() {
		if (phoneNumber != null) {
			return String.valueOf(phoneNumber);
		}
		return "";
	}

	@Override
	public Integer getAccountIdInteger() {
		return accountIdInteger;
	}

	/**
	 * When an account is found, the row is also flagged alreadyInSystem.
	 */
	private HBAccount getAccount() {
		if (!triedFindingAccount) {
			account = SmokeUtils.getDB().accountGetByPhoneNumber(phoneNumber);
			if (account != null) {
				alreadyInSystem = true;
			}
		}
		return account;
	}

	/**
	 * Imports only rows whose status is true. Null names are turned into empty strings first, so
	 * the setters and capitalisation below get strings.
	 */
	public boolean importToSolvitorBAE(DatabaseAccessLocal db, String source) {
		boolean success = false;

		if (getStatusSolvitorBAE(updateExisting).isTrue()) {
			HBAccount a = null;
			if (firstName == null) {
				firstName = "";
			}
			firstName = Utils.capatalizeFirstLetter(firstName);
			if (lastName == null) {
				lastName = "";
			}
			lastName = Utils.capatalizeFirstLetter(lastName);
			// accountIdInteger is only set by getStatusSolvitorBAE when an account with this phone
			// was found, so this path updates that account.
			if (updateExisting && accountIdInteger != null) {
				a = getAccount();
				source = "Updated by " + SMoKEMetaData.getSystemName() + "." + source;
			}
			else {
				// An existing account matching the phone number but not allowed to be updated
				// gives a false status, so a new account is never inserted over one.
				a = new HBAccount(null, 
						HBAccount.updateId(firstName, lastName, String.valueOf(phoneNumber)),
						firstName,
						lastName,
						null,
						phoneNumber,
						null, 
						0);
				source = "Imported by " + SMoKEMetaData.getSystemName() + "." + source;
			}
			if (a != null) {
				a.setFirstName(firstName);
				// An empty last name never overwrites the one already on an updated account, and a
				// birthday is only filled in when the account has none.
				if (lastName.length() > 0) {
					a.setLastName(lastName);
				}
				a.appendNotes(source);
				if(a.getBirthday()==null && birthday!=null)
					a.setBirthday(birthday, -1);
				a.updateOrInsert(db);
				account = a;

				// The points are stored as a separate rewards record tied to the saved account's
				// id, so the account must be saved first.
				if (loyaltyPoints != null) {
					RewardsTracking rt = new RewardsTracking(null, 
							a.getId(), 
							new DateTime(), 
							0.0, 
							2, 
							null, 
							loyaltyPoints, 
							1.0, 
							source);
					rt.updateOrInsert(db);
				}
				success = true;
			}
		}
		return success;
	}

	/**
	 * Calling this stores the found account's id in accountIdInteger. That side effect is what
	 * sends importToSolvitorBAE down the update path.
	 */
	private HBBoolean getStatusSolvitorBAE(boolean updateExisting) {
		HBAccount a = getAccount();

		if (a == null) {
			if (phoneNumber == null || firstName == null || duplicate) {
				String error = "";
				if (phoneNumber == null) {
					error += "| Missing Phone ";
				}
				if (firstName == null) {
					error += "| Missing First Name ";
				}
				if (duplicate) {
					error += "| DUPLICATE";
				}
				// "ALREADY EXISTS" is only added when one of the three conditions above has
				// already failed the row.
				if (alreadyInSystem) {
					error += "| ALREADY EXISTS";
				}
				error += " |";
				return new HBBoolean(false, error);
			}
			else {
				return new HBBoolean(true, "");
			}
		} 
		else {
			accountIdInteger = a.getId();
			if (updateExisting) {
				return new HBBoolean(true, "| UPDATE CURRENT CONTACT |");
			}
			else {
				return new HBBoolean(false, "| Contact Using Number Exists |");
			}
		}
	}

	/**
	 * A row qualifies for Mailchimp only when it has an email.
	 */
	private HBBoolean getStatusMailchimp() {
		if (email != null) {
			return new HBBoolean(true, "");
		}
		String error = "";
		if (email == null) {
			error += "| Missing Email |";
		}
		return new HBBoolean(false, error);
	}

	/**
	 * Returns null for any index other than MDI_BASIC.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>Phone<br>Number</html>", CustomerForImport.class, null, 0, 200);
			HBTableColumn t1 = new HBTableColumn("<html><center>First<br>Name</html>", String.class, null, 2, 200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Last<br>Name</html>", String.class, null, 2, 200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Email</html>", String.class, null, 2, 500);
			HBTableColumn t4 = new HBTableColumn("<html><center>Birthday</html>", DateTime.class, 67, 0, 200);
			HBTableColumn t5 = new HBTableColumn("<html><center>Loyalty Points</html>", Integer.class, null, 0, 200);
			HBTableColumn t6 = new HBTableColumn("<html><center>" + SMoKEMetaData.getSystemName() + "<br>Status</html>", HBBoolean.class, null, 2, 500);
			HBTableColumn t7 = new HBTableColumn("<html><center>Mailchimp<br>Status</html>", HBBoolean.class, null, 2, 200);

			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.addColumn(t5);
			data.addColumn(t6);
			data.addColumn(t7);

			data.setSortable();
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	/**
	 * Set by setDuplicate, this shades the row yellow and fails its status.
	 */
	boolean duplicate = false;
	boolean alreadyInSystem = false;

	@Override
	public boolean makeBackgroundYellow() {
		return duplicate;
	}

	public void setAlreadyInSystem() {
		alreadyInSystem = true;
	}

	public void setDuplicate() {
		LOGGER.error("DUPLICATE PHONE NUMBER IN FILE ---> " + phoneNumber);
		duplicate = true;
	}
}
