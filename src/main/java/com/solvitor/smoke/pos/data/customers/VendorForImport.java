/*
 * Turns one parsed line of a vendor import file into a table row, and can then save that row as a
 * company and a sales representative. The constructor picks values out of a field array by 1-based
 * column numbers and normalises the rep phone number. getV and getMetaData describe the same 17
 * columns in the same order. The two status methods look the vendor and rep up in the database,
 * record any ids they find, and decide through an HBBoolean whether each part may be written.
 * importToSolvitorBAE calls those status methods again and then takes either an update path or an
 * insert path for each part.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class VendorForImport extends HBObject
  {
    /**
     * The value comes from the class's hashCode, so it can differ from run to run; compare it only
     * with this constant, never with a stored number.
     */
    public static final int MDI_BASIC = VendorForImport.class.hashCode();
    
    @Override
    public int getBasicMetaDataIndex()
      {
        return MDI_BASIC;
      }
    
    /**
     * Raw values from the import line; each stays null when its column was not mapped or its cell
     * was empty, and later logic tests for null rather than "".
     */
    String vendorName = null;
    String website = null;
    String streetAddress = null;
    String city = null;
    String state = null;
    String zip = null;
    String accountNumber = null;
    String officeContactNumber = null;
    String officeContactFirstName = null;
    String officeContactLastName = null;
    String notes = null;
    
    /**
     * Rep values from the same line; repFirstName and repLastName may be filled in or capitalised
     * during import, so they can differ from the file afterwards.
     */
    String repFirstName = null;
    String repLastName = null;
    String repPhoneNumber = null;
    String repEmail = null;
    
    /**
     * vendorIdInteger and repIdInteger stay null until a status method finds an existing record,
     * and the update branches of importToSolvitorBAE only run when they are non-null; vendor and
     * rep hold the lookup result or, after import, the saved object.
     */
    private Integer vendorIdInteger = null;
    private Company vendor = null;
    private Integer repIdInteger = null;
    private Representative rep = null;
    
    /**
     * Both flags start false, and getCompany and getRep test triedFindingVendor before querying.
     */
    private boolean triedFindingVendor = false;
    private boolean triedFindingRep = false;
    
    /**
     * Both are set from the single constructor argument, so the company and the rep are always
     * either both allowed to update existing records or neither is.
     */
    private boolean updateExistingCompany = false;
    private boolean updateExistingRep = false;
    
    /**
     * duplicateCompany is set through setDuplicate; the alreadyInSystem flags turn true once a
     * lookup returns a record.
     */
    boolean duplicateCompany = false;
    boolean duplicateRep = false;
    boolean alreadyInSystemCompany = false;
    boolean alreadyInSystemRep = false;
    
    
    // columnIndex is 1-based; empty values are returned as null
    public static String getString(Integer columnIndex, String[] array)
      {
        String value = null;
        // A null column or a column past the end of the array gives null. For example, column 3 on
        // a 2-field line returns null, while column 3 on a 5-field line reads array[2]. A column
        // of 0 or less throws ArrayIndexOutOfBoundsException, which the constructor reports as a
        // parse error.
        if (columnIndex != null && array.length >= columnIndex.intValue())
          {
            value = array[columnIndex - 1];
            if (value.length() == 0)
              {
                value = null;
              }
          }
        return value;
      }
    
    public VendorForImport(int lineNumber, String[] fields, Integer cVendorName, Integer cWebsite,
        Integer cStreetAddress, Integer cStreetAddress2, Integer cCity, Integer cState, Integer cZip,
        Integer cAccountNumber, Integer cOfficeContactNumber, Integer cOfficeContactFirstName,
        Integer cOfficeContactLastName, Integer cNotes,
        Integer cRepFirstName, Integer cRepLastName, Integer cRepPhoneNumber, Integer cRepEmail,
        boolean updateExistingCompanyAndRep) throws ExceptionSmokeBasic
      {
        try
          {
            // Both update flags must be set before getV or importToSolvitorBAE runs, because both
            // pass them to the status methods.
            updateExistingCompany = updateExistingCompanyAndRep;
            updateExistingRep = updateExistingCompanyAndRep;
            
            vendorName = getString(cVendorName, fields);
            website = getString(cWebsite, fields);
            
            streetAddress = getString(cStreetAddress, fields);
            String streetAddress2 = getString(cStreetAddress2, fields);
            // A second address column is joined with a space, so "12 Main St" and "Suite 4" become
            // "12 Main St Suite 4"; if only the second column has a value, it is used alone.
            if (streetAddress2 != null && streetAddress2.length() > 0)
              {
                streetAddress = streetAddress == null ? streetAddress2 : streetAddress + " " + streetAddress2;
              }
            
            city = getString(cCity, fields);
            state = getString(cState, fields);
            zip = getString(cZip, fields);
            accountNumber = getString(cAccountNumber, fields);
            officeContactNumber = getString(cOfficeContactNumber, fields);
            officeContactFirstName = getString(cOfficeContactFirstName, fields);
            officeContactLastName = getString(cOfficeContactLastName, fields);
            notes = getString(cNotes, fields);
            
            repFirstName = getString(cRepFirstName, fields);
            repLastName = getString(cRepLastName, fields);
            // Only the rep phone is cleaned; officeContactNumber is kept exactly as read, and an
            // ExceptionSmokeBasic from cleanPhoneNumber passes straight out of the constructor.
            repPhoneNumber = cleanPhoneNumber(getString(cRepPhoneNumber, fields));
            repEmail = getString(cRepEmail, fields);
          }
        catch (ArrayIndexOutOfBoundsException e)
          {
            // The message carries the line number and the whole line rejoined with commas, so the
            // row that failed can be found in the file.
            throw new ExceptionSmokeBasic("Could not parse line " + lineNumber + " -> " + String.join(",", fields));
          }
      }
    
    /**
     * Returns null for null or empty input, and otherwise returns the digits as a string. Only 7-
     * and 10-digit results, and results longer than 10 digits, are checked with Long.parseLong,
     * and a parse failure becomes an ExceptionSmokeBasic. Other lengths, such as 8 digits, come
     * back unchecked.
     */
    private String cleanPhoneNumber(String contactNumberString) throws ExceptionSmokeBasic
      {
        String phoneNumber = null;
        if (contactNumberString != null && contactNumberString.length() > 0)
          {
            contactNumberString = Utils.numericOnly(contactNumberString, "");
            // drop a leading country code
            if (contactNumberString.startsWith("1"))
              {
                // Only one leading 1 is removed, so 15551234567 becomes 5551234567, which is 10
                // digits and passes the check below.
                contactNumberString = contactNumberString.substring(1);
              }
            
            if (contactNumberString.length() == 7 || contactNumberString.length() == 10)
              {
                try
                  {
                    Long.parseLong(contactNumberString);
                  }
                catch (NumberFormatException ex)
                  {
                    throw new ExceptionSmokeBasic(ex.getMessage());
                  }
              }
            else if (contactNumberString.length() > 10)
              {
                try
                  {
                    // Only the string cut down by Utils.stringShorten with 9 is parsed here, and
                    // the full-length digits are still returned.
                    Long.parseLong(Utils.stringShorten(contactNumberString, 9));
                  }
                catch (NumberFormatException ex)
                  {
                    throw new ExceptionSmokeBasic(ex.getMessage());
                  }
              }
            
            // phoneNumber is still null at this point, so the cleaned digits are returned.
            if (phoneNumber == null)
              {
                phoneNumber = contactNumberString;
              }
          }
        return phoneNumber;
      }
    
    public String getVendorName()
      {
        return vendorName;
      }

    public void setVendorName(String vendorName)
      {
        this.vendorName = vendorName;
      }

    public String getWebsite()
      {
        return website;
      }

    public void setWebsite(String website)
      {
        this.website = website;
      }

    public String getStreetAddress()
      {
        return streetAddress;
      }

    public void setStreetAddress(String streetAddress)
      {
        this.streetAddress = streetAddress;
      }

    public String getCity()
      {
        return city;
      }

    public void setCity(String city)
      {
        this.city = city;
      }

    public String getState()
      {
        return state;
      }

    public void setState(String state)
      {
        this.state = state;
      }

    public String getZip()
      {
        return zip;
      }

    public void setZip(String zip)
      {
        this.zip = zip;
      }

    public String getAccountNumber()
      {
        return accountNumber;
      }

    public void setAccountNumber(String accountNumber)
      {
        this.accountNumber = accountNumber;
      }

    public String getOfficeContactNumber()
      {
        return officeContactNumber;
      }

    public void setOfficeContactNumber(String officeContactNumber)
      {
        this.officeContactNumber = officeContactNumber;
      }

    public String getOfficeContactFirstName()
      {
        return officeContactFirstName;
      }

    public void setOfficeContactFirstName(String officeContactFirstName)
      {
        this.officeContactFirstName = officeContactFirstName;
      }

    public String getOfficeContactLastName()
      {
        return officeContactLastName;
      }

    public void setOfficeContactLastName(String officeContactLastName)
      {
        this.officeContactLastName = officeContactLastName;
      }

    public String getNotes()
      {
        return notes;
      }

    public void setNotes(String notes)
      {
        this.notes = notes;
      }

    public String getRepFirstName()
      {
        return repFirstName;
      }

    public void setRepFirstName(String repFirstName)
      {
        this.repFirstName = repFirstName;
      }

    public String getRepLastName()
      {
        return repLastName;
      }

    public void setRepLastName(String repLastName)
      {
        this.repLastName = repLastName;
      }

    public String getRepPhoneNumber()
      {
        return repPhoneNumber;
      }

    public void setRepPhoneNumber(String repPhoneNumber)
      {
        this.repPhoneNumber = repPhoneNumber;
      }

    public String getRepEmail()
      {
        return repEmail;
      }

    public void setRepEmail(String repEmail)
      {
        this.repEmail = repEmail;
      }

    @Override
    public Vector<Object> getV(int metaDataIndex)
      {
        Vector<Object> v = new Vector<Object>();
        v.addElement(this);
        v.addElement(website);
        v.addElement(streetAddress);
        v.addElement(city);
        v.addElement(state);
        v.addElement(zip);
        v.addElement(accountNumber);
        v.addElement(officeContactNumber);
        v.addElement(officeContactFirstName);
        v.addElement(officeContactLastName);
        v.addElement(notes);
        
        v.addElement(repFirstName);
        v.addElement(repLastName);
        v.addElement(repPhoneNumber);
        v.addElement(repEmail);
        
        // Computing the statuses here also runs the lookups. As a side effect this fills
        // vendorIdInteger and repIdInteger, which importToSolvitorBAE later checks.
        v.addElement(getStatusCompany(updateExistingCompany));
        v.addElement(getStatusRep(updateExistingRep));
        return v;
      }
    
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
      {
        if(metaDataIndex == MDI_BASIC)
          {
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            // Column 0 holds the VendorForImport itself, which is why getV puts this first and t0
            // is marked as the object column.
            HBTableColumn t0 = new HBTableColumn("<html><center>Vendor<br>Name</html>", VendorForImport.class, null, 0, 200);
            HBTableColumn t1 = new HBTableColumn("<html><center>Website</html>", String.class, null, 2, 200);
            HBTableColumn t2 = new HBTableColumn("<html><center>Street Address</html>", String.class, null, 2, 200);
            HBTableColumn t3 = new HBTableColumn("<html><center>City</html>", String.class, null, 2, 200);
            HBTableColumn t4 = new HBTableColumn("<html><center>State</html>", String.class, null, 2, 200);
            HBTableColumn t5 = new HBTableColumn("<html><center>Zip</html>", String.class, null, 2, 200);
            HBTableColumn t5a = new HBTableColumn("<html><center>Account<br>Number</html>", String.class, null, 2, 200);
            HBTableColumn t6 = new HBTableColumn("<html><center>Office #</html>", String.class, null, 2, 200);
            HBTableColumn t7 = new HBTableColumn("<html><center>Office Contact<br>First Name</html>", String.class, null, 2, 200);
            HBTableColumn t8 = new HBTableColumn("<html><center>Office Contact<br>Last Name</html>", String.class, null, 2, 200);
            HBTableColumn t9 = new HBTableColumn("<html><center>Notes</html>", String.class, null, 2, 200);
            
            HBTableColumn t10 = new HBTableColumn("<html><center>Representative<br>First Name</html>", String.class, null, 2, 200);
            HBTableColumn t11 = new HBTableColumn("<html><center>Representative<br>Last Name</html>", String.class, null, 2, 200);
            HBTableColumn t12 = new HBTableColumn("<html><center>Representative<br>Phone Number</html>", String.class, null, 2, 200);
            HBTableColumn t13 = new HBTableColumn("<html><center>Representative<br>Email</html>", String.class, null, 2, 200);
            
            // The two status columns hold the HBBoolean values from getStatusCompany and
            // getStatusRep, whose text labels explain the true or false outcome.
            HBTableColumn t14 = new HBTableColumn("<html><center>" + SMoKEMetaData.getSystemName() + "<br>Vendor<br>Status</html>", HBBoolean.class, null, 2, 500);
            HBTableColumn t15 = new HBTableColumn("<html><center>" + SMoKEMetaData.getSystemName() + "<br>Representative<br>Status</html>", HBBoolean.class, null, 2, 500);
            
            // Columns are added in the order getV fills its vector, with t5a (account number)
            // placed between zip and office number; reordering either list would put values under
            // the wrong headers.
            t0.setAsObjectColumn();
            data.addColumn(t0);
            data.addColumn(t1);
            data.addColumn(t2);
            data.addColumn(t3);
            data.addColumn(t4);
            data.addColumn(t5);
            data.addColumn(t5a);
            data.addColumn(t6);
            data.addColumn(t7);
            data.addColumn(t8);
            data.addColumn(t9);
            
            data.addColumn(t10);
            data.addColumn(t11);
            data.addColumn(t12);
            data.addColumn(t13);
            data.addColumn(t14);
            data.addColumn(t15);
            
            data.setSortable();
            data.setFontSize(12);
            data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            return data;
          }
        else
          {
            return null;
          }
      }
    
    @Override
    public String toString()
      {
        // The row object's text is the vendor name, which is null when the line had no vendor
        // name.
        return vendorName;
      }

    private Company getCompany()
      {
        if (!triedFindingVendor)
          {
            // The company search uses vendorName alone, and only the first entry of the returned
            // map is kept; with a null vendorName the search term is null.
            LinkedHashMap<Integer, Company> vendors = SmokeUtils.getDB().getCompaniesMap(false,false, vendorName);
            if (vendors != null && !vendors.isEmpty())
              {
                vendor = vendors.values().iterator().next();
              }
            
            // vendor keeps any earlier value if this query finds nothing, so once a vendor has
            // been set the flag is set again on each call.
            if (vendor != null)
              {
                alreadyInSystemCompany = true;
              }
          }
        return vendor;
      }

    // looks the rep up by e-mail, then phone number, then full name
    private Representative getRep()
      {
        // This guard tests triedFindingVendor, the same flag getCompany uses, and neither method
        // sets it.
        if(!triedFindingVendor)
          {
            LinkedHashMap<Integer, Representative> reps = SmokeUtils.getDB().representativesGet(3, repEmail, null, false);
            if(reps != null && !reps.isEmpty())
              {
                rep = reps.values().iterator().next();
              }
            else
              {
                reps = SmokeUtils.getDB().representativesGet(3, repPhoneNumber, null, false);
                if(reps != null && !reps.isEmpty())
                  {
                    rep = reps.values().iterator().next();
                  }
                else
                  {
                    // The name search uses "First Last" with outer spaces stripped: first "Ann"
                    // and no last name gives "Ann"; with neither name the search term is the empty
                    // string.
                    String name = "";
                    if(repFirstName != null && repFirstName.length() > 0)
                      {
                        name = repFirstName + " ";
                      }
                    if(repLastName != null && repLastName.length() > 0)
                      {
                        name += repLastName;
                      }
                    name = name.strip();
                    reps = SmokeUtils.getDB().representativesGet(3, name, null, false);
                    if(reps != null && !reps.isEmpty())
                      {
                        rep = reps.values().iterator().next();
                      }
                  }
              }
            if(rep != null)
              {
                alreadyInSystemRep = true;
              }
          }
        return rep;
      }

    /**
     * Returns true if either the company or the rep was written. Each part is written only when
     * its status is true, and the company goes first so that a new rep can be linked to the vendor
     * just saved.
     */
    public boolean importToSolvitorBAE(DatabaseAccessLocal db, String source, int userId)
      {
        boolean success = false;
        
        // Calling the status method here reruns the lookup and sets vendorIdInteger when a match
        // exists, before the update test below reads it.
        if(getStatusCompany(updateExistingCompany).isTrue())
          {
            
            Company v = null;
            if(updateExistingCompany && vendorIdInteger != null)
              {
                v = getCompany();
                source = "Updated by " + SMoKEMetaData.getSystemName() + "." + source;
                if(v != null)
                  {
                    v.setName(vendorName);
                    v.setWebsite(website);
                    v.setStreetAddress(streetAddress);
                    v.setCity(city);
                    v.setState(state);
                    v.setZip(zip);
                    v.setBusinessPhone(officeContactNumber);
                    v.setContactFirstName(officeContactFirstName);
                    v.setContactLastName(officeContactLastName);
                    v.setAccountNumber(accountNumber);
                    v.setNotes(notes);
                    // The source text, already prefixed with "Updated by" and the system name, is
                    // appended to the company notes only on this update path.
                    v.appendNotes(source);
                    
                  }
              }
            else
              {
                // A new company gets the file's values plus fixed defaults for every other
                // constructor argument; the first argument is null because no id exists yet.
                v = new Company(null,
                    vendorName,
                    website,
                    streetAddress,
                    city,
                    state,
                    zip,
                    officeContactNumber,
                    officeContactFirstName,
                    officeContactLastName,
                    accountNumber,                                  
                    null,
                    0, 
                    "LAST_X_DAYS",
                    "60",
                    "NEXT_X_DAYS",
                    60,
                    50,                                    
                    "NEXT_X_DAYS",
                    15,
                    90,
                    "NEXT_X_DAYS",
                    15,
                    90,
                    -1,
                    -1,
                    -1,
                    true, 
                    true, 
                    notes,                                  
                    true,
                    true,
                    true);
                source = "Imported by " + SMoKEMetaData.getSystemName() + "." + source;
              }
            if(v != null)
              {
                // vendor is replaced by the saved company, so the rep section below links to this
                // object and can use its name.
                v.updateOrInsert(db);
                vendor = v;
                success = true;
                source = "Updated by " + SMoKEMetaData.getSystemName() + "." + source;
              }
          }
        if(getStatusRep(updateExistingRep).isTrue())
          {
            Representative r = null;
            // A rep with no first name but a known vendor is named after it: vendor "Acme" gives
            // first name "Acme Rep", with an empty last name.
            if(repFirstName == null && vendor != null)
              {
                repFirstName = vendor.getName() + " Rep";
              }
            repFirstName = Utils.capatalizeFirstLetter(repFirstName);
            if(repLastName == null)
              {
                repLastName = "";
              }
            repLastName = Utils.capatalizeFirstLetter(repLastName);
                                    
            // The Long form of the phone is what createFromImport receives; the same conversion
            // decided in getStatusRep whether a new rep had a usable number.
            Long repPhoneNumberLong = Utils.formatPhoneNumberToLong(repPhoneNumber);
                
            if(updateExistingRep && repIdInteger != null)
              {
                r = getRep();
                source = "Updated by " + SMoKEMetaData.getSystemName() + "." + source;
                if(r != null)
                  {
                    // The existing rep looked up earlier is passed in, so the result is built from
                    // that record; if the lookup returned null, r stays null and nothing is saved.
                    r = Representative.createFromImport(db, userId, rep, repFirstName, repLastName, repEmail, repPhoneNumberLong, true);
                  }
              }
            else
              {
                // rep may be null here when no match was found; the new rep is linked to vendor,
                // which is the company saved above or the one found earlier.
                r = Representative.createFromImport(db, userId, rep, repFirstName, repLastName, repEmail, repPhoneNumberLong, true);
                r.addCompany(vendor);
                source = "Rep Imported by " + SMoKEMetaData.getSystemName() + "." + source;
              }
            if(r != null)
              {
                // The saved object replaces rep, so later status checks on this row see it.
                r.updateOrInsert(db);
                rep = r;
                success = true;
                source = "Rep Updated by " + SMoKEMetaData.getSystemName() + "." + source;
              }
          }
        return success;
      }
   
    /**
     * A missing rep is rejected only when the file has no email and neither name; a new rep is
     * then accepted only if its phone converts to a Long. A found rep records its id and is
     * accepted only when updates are allowed.
     */
    private HBBoolean getStatusRep(boolean updateExisting)
      {
        Representative r = getRep();
        if(r == null)
          {
            // A file giving only a phone number counts as having a rep, and is then judged by that
            // phone.
            if(repEmail == null && (repFirstName == null && repLastName == null) )
              {
                return new HBBoolean(false, "No Rep In File");
              }
            
            Long repPhoneNumberLong = Utils.formatPhoneNumberToLong(repPhoneNumber);
                
            if(repPhoneNumberLong != null)
              {
                return new HBBoolean(true, "New Rep");
              }
            return new HBBoolean(false, "No Phone Number for Rep");
          }
        else
          {
            repIdInteger = r.getId();
            if(updateExisting)
              {
                return new HBBoolean(true, "| UPDATE CURRENT REP |");
              }
            return new HBBoolean(false, "| REP EXISTS |");
          }
      }

    /**
     * A vendor not found is accepted with an empty label unless its name is missing or the row is
     * marked duplicate; those cases return false with the reasons joined into one label. A vendor
     * found by name is accepted only when updates are allowed.
     */
    private HBBoolean getStatusCompany(boolean updateExisting)
      {
        Company company = getCompany();
        String error = "";
        if(company == null)
          {
            if(vendorName == null || duplicateCompany)
              {
                if(vendorName == null)
                  {
                    error += "| Missing Vendor Name";
                  }
                                
                // Example: no vendor name, no rep found and first name "Ann" give "| Missing
                // Vendor Name| Missing Rep |".
                if(rep == null && repFirstName != null)
                  {
                    error += "| Missing Rep";
                  }
                                
                if(duplicateCompany)
                  {
                    error += "| DUPLICATE";
                  }
                                
                if(alreadyInSystemCompany)
                  {
                    error += "| ALREADY EXISTS";
                  }
                error += " |";
                return new HBBoolean(false, error);
              }
            // A true status with an empty label means the vendor will be inserted as a new
            // company.
            return new HBBoolean(true, "");
          }
        else
          {
            // Recording the id here is what lets importToSolvitorBAE take the update path.
            vendorIdInteger = company.getId();
            if(updateExisting)
              {
                return new HBBoolean(true, "| UPDATE CURRENT VENDOR |");
              }
            return new HBBoolean(false, "| Vendor Using Name Exists |");
          }
      }
    
    @Override
    public boolean makeBackgroundYellow()
      {
        // A row marked through setDuplicate is shown highlighted; duplicateRep is also checked
        // here.
        return duplicateCompany || duplicateRep;
      }

    /**
     * Marking a row as duplicate makes getStatusCompany reject it with "DUPLICATE" when no
     * existing vendor is found, and highlights the row.
     */
    public void setDuplicate()
      {
        duplicateCompany = true;
      }
    
  }
