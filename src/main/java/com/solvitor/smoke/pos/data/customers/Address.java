/*
 * Models a postal address that belongs to another record through referenceType and referenceId. It
 * reads from and writes to the "address" table through HBObjectDB statements, and shows itself in
 * tables in two layouts (full columns, or a hidden object column with a label and a one-line
 * address). It formats its text for the clipboard, a single line, or an HTML block, and compares
 * itself with WooCommerce billing or shipping data or with another Address. The WooCommerce
 * factories save the new address as soon as they build it. getPreparedStatement binds values in
 * the same order as the columns listed in getQueryBuilder, so the two must change together.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Billing;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.common.WC_Shipping;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class Address extends HBObjectDB {
    
    public final static int MDI_BASIC = Address.class.hashCode();
    /**
     * One above MDI_BASIC, so the two layout indexes never collide.
     */
    public final static int MDI_BASIC_SMALLER_TEXT = Address.class.hashCode()+1;
    public final static String USA = "United States of America";
    public final static  String SHIPPING = "Shipping";
    public final static  String BILLING = "Billing";
    @Override
    public int getBasicMetaDataIndex() { return MDI_BASIC; }
    public final static int TO_STRING_INDEX_DEFAULT = 0;
    public final static int TO_STRING_INDEX_DISPLAY = 1;
    
    private String name = null;
    private String street1 = null;
    private String street2 = null;
    private String city = null;
    private String state = null;
    private String zip = null;
    /**
     * The placeholder constructor replaces this default with an empty string.
     */
    private String country = Address.USA;
    private boolean active = true;
    private String notes = null;
    private Integer referenceType = null;
    private Integer referenceId = null;

    /**
     * Builds a placeholder with no id: the name, street1 and city hold the text "Address is not
     * set." and the state, zip and country are empty. Because street1 is not empty, isValid
     * returns true for it.
     */
    public Address(int referenceType, Integer referenceId){
        super(null);
        this.referenceType = referenceType;
        this.referenceId = referenceId; // account.id
        this.name = "Address is not set.";
        street1 = "Address is not set.";
        city = "Address is not set.";
        state = "";
        zip = "";
        country = "";
    }
    
    /**
     * Full constructor, used by createFromResultSet and by both WooCommerce factories.
     */
    public Address(Integer id, String name, String street1, String street2, String city, String state, String zip, String country, boolean active, String notes, int referenceType, int referenceId){
        super(id);
        this.id = id;
        this.name = name;
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.active = active;
        this.notes = notes;
        this.referenceType = referenceType;
        this.referenceId = referenceId;
    }

    /**
     * Leaves every street, city, state and zip field null and sets the country back to USA.
     */
    public Address(Integer id, String name, Integer referenceType, int referenceId){
        super(id);
        this.name = name;
        this.referenceType = referenceType;
        this.referenceId = referenceId;
        this.country = Address.USA;
    }

    public String getName() {
        return name;
    }

    public String getStreet1() {
        return street1;
    }

    public String getStreet2() {
        return street2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The full USA name maps to "USA". Any other country goes through Utils.stringShorten with 3
     * and "UNK" and is then upper-cased. A null country throws a NullPointerException at equals.
     */
    public String getCountryCode(){
        if(country.equals(Address.USA)){
            return "USA";
        }else{
            return Utils.stringShorten(country, 3, "UNK").toUpperCase();
        }
    }
    
    public String getNotes() {
        return notes;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Unboxes to int, so a null referenceId, which the placeholder constructor accepts, throws a
     * NullPointerException.
     */
    public int getReferenceId() {
        return referenceId;
    }  

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getReferenceType() {
        return referenceType;
    }

    public void setReferenceType(int referenceType) {
        this.referenceType = referenceType;
    }   

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }  
    
    /**
     * The first element is always the object itself, for the object column "Name". MDI_BASIC adds
     * seven strings in the order of columns t1 to t7. MDI_BASIC_SMALLER_TEXT adds the label, or
     * "|INACTIVE|" when the address is inactive, and then the one-line address. Any other index
     * returns only the object.
     */
    @Override
    public Vector<Object> getV(int vectorIndex) {
        Vector<Object> v = new Vector<>();
        v.add(this);
        if(vectorIndex == MDI_BASIC){
            v.addElement(street1);
            v.addElement(street2);
            v.addElement(city);
            v.addElement(state);
            v.addElement(zip);
            v.addElement(country);
            v.addElement(notes);
        } else if(vectorIndex == MDI_BASIC_SMALLER_TEXT){
            if(active){
                v.add(label);
            }else{
                v.add("|INACTIVE|");
            }
            v.add(getAddressAsOneLine());
        }
        return v;
    }
    
    /**
     * Both layouts share the first "Name" column. In the smaller-text layout it is hidden, so only
     * the label and the one-line address show, in 18-point text with no header row.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
        if(metaDataIndex == MDI_BASIC || metaDataIndex == MDI_BASIC_SMALLER_TEXT){
            HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
            HBTableColumn t0 = new HBTableColumn("Name", Address.class, null, null, Integer.valueOf(115));
            t0.setAsObjectColumn();
            data.addColumn(t0);
            if(metaDataIndex == MDI_BASIC){
                HBTableColumn t1 = new HBTableColumn("Street 1", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t2 = new HBTableColumn("Street 2", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t3 = new HBTableColumn("City", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t4 = new HBTableColumn("State", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t5 = new HBTableColumn("Zip", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t6 = new HBTableColumn("Country", String.class, null, null, Integer.valueOf(115));
                HBTableColumn t7 = new HBTableColumn("Notes", String.class, null, null, Integer.valueOf(115));
                data.addColumn(t1);
                data.addColumn(t2);
                data.addColumn(t3);
                data.addColumn(t4);
                data.addColumn(t5);
                data.addColumn(t6);
                data.addColumn(t7);
            }else if(metaDataIndex == MDI_BASIC_SMALLER_TEXT){
                t0.setHidden();
                HBTableColumn tId = new HBTableColumn("Default", String.class, null, Integer.valueOf(0), Integer.valueOf(100));
                data.addColumn(tId);
                HBTableColumn t1 = new HBTableColumn("Address", String.class, null, null, Integer.valueOf(300));
                data.addColumn(t1);
                data.setFontSize(18);
                data.hideHeader();

            }
            return data;
        }
        return null;
    }
    
    /**
     * Builds a paste-ready block: the name and each street on their own CRLF-ended lines, then
     * "city, state zip ". Each part is skipped when it is null or empty. For example, "Austin",
     * "TX" and "78701" give "Austin, TX 78701 " with a trailing space. Country and notes are left
     * out.
     */
    public String getClipboard(){
        String s = "";
        if(name != null && name.length() > 0){
            s = s + name + "\r\n";
        }
        if(street1 != null && street1.length() > 0){
            s = s + street1 + "\r\n";
        }
        if(street2 != null && street2.length() > 0){
            s = s + street2 + "\r\n";
        }
        if(city != null && city.length() > 0){
            s = s + city + ", ";
        }
        if(state != null && state.length() > 0){
            s = s + state + " ";
        }
        if(zip != null && zip.length() > 0){
            s = s + zip + " ";
        }
        return s;
        
    }
    
    /**
     * Example: street1 "12 Main St", no street2, city "Austin", state "TX" and zip "78701" give
     * "12 Main St; Austin, TX 78701 ". The name is not included.
     */
    public String getAddressAsOneLine(){
        String s = "";
        if(street1 != null && street1.length() > 0){
            s = s + street1 + "; ";
        }
        if(street2 != null && street2.length() > 0){
            s = s + street2 + "; ";
        }
        if(city != null && city.length() > 0){
            s = s + city + ", ";
        }
        if(state != null && state.length() > 0){
            s = s + state + " ";
        }
        if(zip != null && zip.length() > 0){
            s = s + zip + " ";
        }
        return s;
        
    }

    /**
     * Adds the "; " separator only when both streets are present, so a single street comes back
     * unchanged.
     */
    public String getStreetAsOneLine(){
        String s = "";
        if(street1 != null && street1.length() > 0){
            s = s + street1;
        }
        if(street2 != null && street2.length() > 0){
            if(s.length() > 0){
                s = s + "; ";
            }
            s = s + street2;
        }
        return s;
    }

    /**
     * Starts as "|" and is never reset. Each setLabel call appends, so setLabel("Default") and
     * then setLabel("Billing") give "|Default|Billing|".
     */
    private String label = "|";
    public void setLabel(String additionalLabel){
        label = label + additionalLabel + "|";
    }
    
    /**
     * A null toStringIndex is set to the default first, so later calls see the default. Display
     * mode returns getDisplay(false), which has <br> tags but no html wrapper. Every call writes
     * the result to the log.
     */
    public String toString(){
        String s = name;
        if(toStringIndex == null){
            toStringIndex = Address.TO_STRING_INDEX_DEFAULT;
        }
        if(Address.TO_STRING_INDEX_DISPLAY == toStringIndex.intValue()){
            s = getDisplay(false);
        }
        LOGGER.info(s);
        return s;
    }

    public String getDisplay(){
        return getDisplay(true);
    }

    /**
     * Puts the name and each street before a <br>, skipping null or empty ones, then adds
     * getCityStateZip, which is never empty.
     */
    public String getDisplay(boolean addHTML){
        String s = "";

        if(addHTML) {
            s = s + "<html>";
        }
        if(null != name && name.length() > 0){
            s = s + name + "<br>";
        }
        if(null != street1 && street1.length() > 0){
            s = s + street1 + "<br>";
        }
        if(null != street2 && street2.length() > 0){
            s = s + street2 + "<br>";
        }
        s = s + getCityStateZip();
        if(addHTML) {
            s = s + "</html>";
        }
        return s;
    }

    /**
     * Adds the comma only when both city and state are non-empty. State and zip are added whenever
     * they are non-null, even if empty, and strip removes the leftover spaces. For example, city
     * "Austin", state "" and zip "78701" give "Austin 78701". When nothing is left, the
     * placeholder text is returned.
     */
    public String getCityStateZip(){
        String s = "";
        if(city != null && city.length() > 0){
            s = s + city;
            if(state != null && state.length() > 0){
                s = s + ", ";
            }
        }
        if(state != null){
            s = s + state + " ";
        }
        if(zip != null){
            s = s + zip;
        }
        s = s.strip();
        if(s.length() == 0){
            s = "No Address on File.";
        }
        return s;
    }

    /**
     * Add the address to the prepared query passed in and return it.
     */
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
        // For mode 2 no column values are bound and only the id is set, starting at index 1. In
        // every other mode eleven values are bound in getQueryBuilder's column order, and the id
        // goes at index 12.
        PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);

        int i = 1;  // start at 1 for prepared statement
        if(updateOrInsert != 2){
            Utils.psSetParam(ps, i++, getName());
            Utils.psSetParam(ps, i++, getStreet1());
            Utils.psSetParam(ps, i++, getStreet2());
            Utils.psSetParam(ps, i++, getCity());
            Utils.psSetParam(ps, i++, getState());
            Utils.psSetParam(ps, i++, getZip());
            Utils.psSetParam(ps, i++, getCountry());
            Utils.psSetParam(ps, i++, isActive());
            Utils.psSetParam(ps, i++, getNotes());
            // setInt unboxes, so a null referenceType or referenceId throws a NullPointerException
            // here.
            ps.setInt(i++, getReferenceType());
            ps.setInt(i++, getReferenceId());
        }

        super.setIdToPreparedSet(ps, i, updateOrInsert);
        return ps;
    }

    public QueryBuilderNew getQueryBuilder() {
        QueryBuilderNew qb = new QueryBuilderNew("address");
        qb.addColumn("name");
        qb.addColumn("street1");
        qb.addColumn("street2");
        qb.addColumn("city");
        qb.addColumn("state");
        qb.addColumn("zip");
        qb.addColumn("country");
        qb.addColumn("active");
        qb.addColumn("notes");
        qb.addColumn("referenceType");
        qb.addColumn("referenceId");
        qb.setWhereColumn("id");
        return qb;
    }

    /**
     * Create an address object from the result set passed in
     */
    public static Address createFromResultSet(ResultSet rs) throws SQLException {
        // Reads the id plus the eleven columns that getQueryBuilder lists, using the same column
        // names.
        int id = Utils.resultSetGetInteger(rs, "id");
        String name = Utils.resultSetGetString(rs, "name");
        String street1 = Utils.resultSetGetString(rs, "street1");
        String street2 = Utils.resultSetGetString(rs, "street2");
        String city = Utils.resultSetGetString(rs, "city");
        String state = Utils.resultSetGetString(rs, "state");
        String zip = Utils.resultSetGetString(rs, "zip");
        String country = Utils.resultSetGetString(rs, "country");
        boolean active = Utils.resultSetGetBoolean(rs, "active");
        String notes = Utils.resultSetGetString(rs, "notes");
        int referenceType = Utils.resultSetGetInteger(rs, "referenceType");
        int referenceId = Utils.resultSetGetInteger(rs, "referenceId");
       return new Address(id, name, street1, street2, city, state, zip, country, active, notes, referenceType, referenceId);
    }

    /**
     * Joins the first and last name with one space, and sets no id, reference type 0 and active.
     * The address is saved at once through updateOrInsert on SmokeUtils.getDB(). A null accountId
     * throws a NullPointerException at intValue.
     */
    public static Address createFromWooBilling(Integer accountId, WC_Billing wc){
        Address address = new Address(null, wc.getFirst_name() + " " + wc.getLast_name(),
                wc.getAddress_1(), wc.getAddress_2(), wc.getCity(), wc.getState(),
                wc.getPostcode(), wc.getCountry(), true, null, 0,
                accountId.intValue());
        address.updateOrInsert(SmokeUtils.getDB());
        return address;
    }

    /**
     * Same steps as createFromWooBilling, taking its fields from shipping data instead.
     */
    public static Address createFromWooShipping(Integer accountId, WC_Shipping wc){
        Address address = new Address(null, wc.getFirst_name() + " " + wc.getLast_name(),
                wc.getAddress_1(), wc.getAddress_2(), wc.getCity(), wc.getState(),
                wc.getPostcode(), wc.getCountry(), true, null, 0,
                accountId.intValue());
        address.updateOrInsert(SmokeUtils.getDB());
        return address;
    }

    /**
     * Compares the joined name, both streets, city, state and postcode; the country is not
     * compared.
     */
    public boolean isSame(WC_Billing wc){
       return isSame(wc.getFirst_name() + " " + wc.getLast_name(),
                wc.getAddress_1(), wc.getAddress_2(), wc.getCity(), wc.getState(),
                wc.getPostcode());
    }
    public boolean isSame(WC_Shipping wc){
        return isSame(wc.getFirst_name() + " " + wc.getLast_name(),
                wc.getAddress_1(), wc.getAddress_2(), wc.getCity(), wc.getState(),
                wc.getPostcode());
    }
    /**
     * A field counts as matching whenever either side is null, and non-null fields must be exactly
     * equal, including case. The same flag skips later checks after the first difference, so, for
     * example, a null postcode leaves zip out of the result.
     */
    public boolean isSame(String name, String address1, String address2, String city,
                           String state, String postcode){
        // Default to true.  Set it to false when difference found.
        boolean same = true;

        // Compare name
        if(name != null && this.name != null){
            // Instance stored name != null
            if(!name.equals(this.name)){
                same = false;
            }
        }

        // Compare address 1
        if(same && address1 != null && street1 != null){
            if(!address1.equals(street1)){
                same = false;
            }
        }

        // Compare address 2
        if(same && address2 != null && street2 != null){
            if(!address2.equals(street2)){
                same = false;
            }
        }

        // Compare City
        if(same && city != null && this.city != null){
            if(!city.equals(this.city)){
                same = false;
            }
        }

        // Compare State
        if(same && state != null && this.state != null){
            if(!state.equals(this.state)){
                same = false;
            }
        }

        // Compare Zip
        if(same && postcode != null && zip != null){
            if(!postcode.equals(zip)){
                same = false;
            }
        }

        return same;
    }

    /**
     * The names must be exactly equal when both are non-null. The street, city, state and zip are
     * then compared only after both one-line forms go through cleanAddress. The country is not
     * compared.
     */
    public boolean isSame(Address address){
        // Default to true.  Set it to false when difference found.
        boolean same = true;

        // Compare name
        if(name != null && address.getName() != null){
            // Instance stored name != null
            if(!name.equals(address.getName())){
                same = false;
            }
        }

        // Get address as one line.  Uppercase.  Remove anything not alphanumeric.
        // Remove all spaces.
        if(same){
            String oneLine = getAddressAsOneLine();
            String oneLinePassedIn = address.getAddressAsOneLine();
            oneLine = cleanAddress(oneLine);
            oneLinePassedIn = cleanAddress(oneLinePassedIn);
            same = oneLine.equals(oneLinePassedIn);
        }

        return same;
    }

    /**
     * replaceAll takes a regex, but these patterns are plain letters, so each one removes every
     * occurrence anywhere in the line, inside words too; for example "AUSTIN" loses its "ST". Both
     * sides of isSame go through the same steps in the same order.
     */
    private String cleanAddress(String line){
        line = line.toUpperCase();
        line = Utils.alphaNumericOnly(line, "");
        line = line.replaceAll(" ", "");
        line = line.replaceAll("ST", "");
        line = line.replaceAll("STREET", "");
        line = line.replaceAll("RD", "");
        line = line.replaceAll("ROAD", "");
        line = line.replaceAll("AVE", "");
        line = line.replaceAll("AVENUE", "");
        line = line.replaceAll("DR", "");
        line = line.replaceAll("DRIVE", "");
        return line;
    }

    public String getLabel() { return label; }

    /**
     * Only street1 decides validity; every other field may be empty.
     */
    public boolean isValid(){
        boolean valid = true;
        if(street1 == null || street1.length() == 0){
            valid = false;
        }
        return valid;
    }

    /**
     * Checks street1 before zip and throws on the first field that is missing; it returns normally
     * when both are present.
     */
    public void isCompleteForCreditCardAccount() throws ExceptionSmokeBasic {
        if(street1 == null || street1.length() == 0){
            throw new ExceptionSmokeBasic("Must at least have the building/house number in the Street 1 field.");
        }
        if(zip == null || zip.length() == 0){
            throw new ExceptionSmokeBasic("Zip code is required.");
        }
    }
}
