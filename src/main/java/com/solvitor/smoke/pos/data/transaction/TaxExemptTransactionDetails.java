/*
 * Stores per-transaction shipping details (referenced party, address id, shipping date, tracking
 * number, method, notes) in the taxexempttransactiondetails table and feeds them to a table view.
 * getQueryBuilder names seven columns with id as the where column, getPreparedStatement binds
 * values in that same order, and createFromResultSet reads a row back into an object.
 * referenceType decides whether referenceId points at an HBAccount or a TaxExemptOrganization.
 * toString and getReferenceName resolve that reference through database lookups and cache the
 * resulting label in name. getV supplies row values that line up with the columns built in
 * getMetaData.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.joda.time.DateTime;

/**
 * This is used to overwrite account shipping settings for shipping purposes.
 * There is an integer field which ties it to either an HBAccount or a
 * TaxExemptOrganization.
 *
 */
public class TaxExemptTransactionDetails extends HBObjectDB
{
    /**
     * The two indexes differ by one; getV picks its output by comparing against them.
     */
    public static final int MDI_BASIC = TaxExemptTransactionDetails.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = TaxExemptTransactionDetails.class.hashCode() + 1;

    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_TAX_EXEMPT_ORG = 1;
    public static final int TYPE_WHOLESALE_ACCOUNT = 2;

    private Integer referenceType = null;
    private Integer referenceId = null;
    private Integer addressId = null;
    private DateTime shippingDate = null;
    private String trackingNumber = null;
    private String shippingMethod = null;
    private String notes = null;

    public TaxExemptTransactionDetails(Integer id, Integer referenceType, Integer referenceId, Integer addressId, DateTime shippingDate, String trackingNumber, String shippingMethod, String notes)
    {
        super(id);

        this.id = id;
        this.referenceType = referenceType;
        this.referenceId = referenceId;
        this.addressId = addressId;
        this.shippingDate = shippingDate;
        this.trackingNumber = trackingNumber;
        this.shippingMethod = shippingMethod;
        this.notes = notes;
    }

    /**
     * Should be the same when inserting or updating...
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        // Values are bound in the order getQueryBuilder lists its columns, followed by the id for
        // the where column.
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;

        // When updateOrInsert is 2, no parameters are bound and the statement is returned as
        // built.
        if (updateOrInsert != 2)
        {
            Utils.psSetParam(ps, i++, this.referenceType);
            Utils.psSetParam(ps, i++, this.referenceId);
            Utils.psSetParam(ps, i++, this.addressId);
            Utils.psSetParamAsDate(ps, i++, this.shippingDate);
            Utils.psSetParam(ps, i++, this.trackingNumber);
            Utils.psSetParam(ps, i++, this.shippingMethod);
            Utils.psSetParam(ps, i++, this.notes);

            // The seven fields take indexes 1 to 7, so the id is bound at index 8.
            super.setIdToPreparedSet(ps, i++, updateOrInsert);
        }

        return ps;
    }

    @Override
    public QueryBuilderNew getQueryBuilder()
    {
        QueryBuilderNew qb = new QueryBuilderNew("taxexempttransactiondetails");

        qb.addColumn("referenceType");
        qb.addColumn("referenceId");
        qb.addColumn("addressId");
        qb.addColumn("shippingDate");
        qb.addColumn("trackingNumber");
        qb.addColumn("shippingMethod");
        qb.addColumn("notes");

        qb.addWhereColumn("id");

        return qb;
    }

    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        Vector<Object> v = new Vector<Object>();

        // Gives eight values, the row object first, matching the eight columns from getMetaData.
        // Any index other than the two known ones yields an empty vector.
        if (metaDataIndex == MDI_BASIC)
        {
            v.addElement(this);
            v.addElement(referenceType);
            v.addElement(referenceId);
            v.addElement(addressId);
            v.addElement(shippingDate);
            v.addElement(trackingNumber);
            v.addElement(shippingMethod);
            v.addElement(notes);
        }
        else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
        {
            v.addElement(this);
        }

        return v;
    }

    /**
     * Cached display label, filled lazily by toString or getReferenceName.
     */
    private String name = null;

    @Override
    public String toString()
    {
        // "UNKNOWN" marks an earlier failed lookup, so each later toString call tries the database
        // again until a lookup succeeds.
        if (name == null || name.equals("UNKNOWN"))
        {
            try
            {
                name = getReferenceName();
            }
            catch (ExceptionSmokeBasic e)
            {
                // A failed lookup does not reach the caller; the stack trace is printed and the
                // placeholder label is shown.
                e.printStackTrace();
                name = "UNKNOWN";
            }
        }

        return name;
    }

    public String getReferenceName() throws ExceptionSmokeBasic
    {
        // referenceType is unboxed for these comparisons, so a null referenceType throws
        // NullPointerException. A type other than TYPE_ACCOUNT or TYPE_TAX_EXEMPT_ORG returns the
        // cached name unchanged, which may be null.
        if (this.referenceType == TYPE_ACCOUNT)
        {
            HBAccount account = this.getReferenceAccount();
            // Account references get the "[OOS]" prefix and organization references get "[TEO]";
            // both are also stored in name.
            name = "[OOS] " + account.toString();
        }
        else if (this.referenceType == TYPE_TAX_EXEMPT_ORG)
        {
            TaxExemptOrganization teo = this.getReferenceTaxExemptOrganization();
            name = "[TEO] " + teo.getName();
        }

        return name;
    }

    public TaxExemptOrganization getReferenceTaxExemptOrganization() throws ExceptionSmokeBasic
    {
        TaxExemptOrganization teo = null;

        // The lookup runs only for the matching type, so calling this on a row of another type
        // always ends in the exception below.
        if (this.referenceType == TYPE_TAX_EXEMPT_ORG)
        {
            teo = SmokeUtils.getDB().taxExemptOrganizationGetForId(this.referenceId);
        }

        if (teo == null)
        {
            // The message carries the referenceId so the missing row can be traced.
            throw new ExceptionSmokeBasic("Tax Exempt Organization not found. Contact " + SMoKEMetaData.getSystemName() + " Support! ERR-125-TEC | Ref Type: TEO | Ref ID: " + this.referenceId);
        }

        return teo;
    }

    public HBAccount getReferenceAccount() throws ExceptionSmokeBasic
    {
        HBAccount account = null;

        // As with the organization lookup, a row of any other type leaves account null and throws.
        if (this.referenceType == TYPE_ACCOUNT)
        {
            account = SmokeUtils.getDB().accountGetById(this.referenceId);
        }

        if (account == null)
        {
            throw new ExceptionSmokeBasic("Out of State Shipping Account not found. Contact " + SMoKEMetaData.getSystemName() + " Support! ERR-125-OOS | Ref Type: OOS | Ref ID: " + this.referenceId);
        }

        return account;
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }

    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        // The first column holds the row object itself, and the later setAsObjectColumn call marks
        // it as such; getV puts this object in that slot.
        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", TaxExemptTransactionDetails.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>referenceType</html>", Integer.class, null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>referenceId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>addressId</html>", Integer.class, null, 0, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>shippingDate</html>", DateTime.class, 67, 2, 50);
        HBTableColumn tc5 = new HBTableColumn("<html><center>trackingNumber</html>", String.class, null, 2, 50);
        HBTableColumn tc6 = new HBTableColumn("<html><center>shippingMethod</html>", String.class, null, 2, 50);
        HBTableColumn tc7 = new HBTableColumn("<html><center>notes</html>", String.class, null, 2, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);
        data.addColumn(tc5);
        data.addColumn(tc6);
        data.addColumn(tc7);

        tc0.setAsObjectColumn();

        data.setFontSize(12);
        // Only one row can be selected at a time.
        data.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        return data;
    }

    public static TaxExemptTransactionDetails createFromResultSet(ResultSet rs) throws SQLException
    {
        // The id is read with getInt, so a SQL NULL id becomes 0; the other fields go through the
        // Utils helpers.
        final int id = rs.getInt("id");
        final Integer referenceType = Utils.resultSetGetInteger(rs, "referenceType");
        final Integer referenceId = Utils.resultSetGetInteger(rs, "referenceId");
        final Integer addressId = Utils.resultSetGetInteger(rs, "addressId");
        final DateTime shippingDate = Utils.resultSetGetDateTimeFromDate(rs, "shippingDate");
        final String trackingNumber = Utils.resultSetGetString(rs, "trackingNumber");
        final String shippingMethod = Utils.resultSetGetString(rs, "shippingMethod");
        final String notes = Utils.resultSetGetString(rs, "notes");

        return new TaxExemptTransactionDetails(id, referenceType, referenceId, addressId, shippingDate, trackingNumber, shippingMethod, notes);
    }

    /**
     * Primitive overload; it autoboxes into the same field as the Integer overload further down,
     * and a literal null resolves to that Integer version.
     */
    public void setReferenceType(int referenceType)
    {
        this.referenceType = referenceType;
    }

    public Integer getAddressId()
    {
        return addressId;
    }

    public Integer getReferenceType()
    {
        return referenceType;
    }

    public Integer getReferenceId()
    {
        return referenceId;
    }

    public DateTime getShippingDate()
    {
        return shippingDate;
    }

    public String getTrackingNumber()
    {
        return trackingNumber;
    }

    public String getShippingMethod()
    {
        return shippingMethod;
    }

    public String getNotes()
    {
        return notes;
    }

    /**
     * Returns only the cached label, so it is null until toString, getReferenceName or setName has
     * run.
     */
    public String getName()
    {
        return name;
    }

    public void setReferenceType(Integer referenceType)
    {
        this.referenceType = referenceType;
    }

    public void setReferenceId(Integer referenceId)
    {
        this.referenceId = referenceId;
    }

    public void setAddressId(Integer addressId)
    {
        this.addressId = addressId;
    }

    public void setShippingDate(DateTime shippingDate)
    {
        this.shippingDate = shippingDate;
    }

    public void setTrackingNumber(String trackingNumber)
    {
        this.trackingNumber = trackingNumber;
    }

    public void setShippingMethod(String shippingMethod)
    {
        this.shippingMethod = shippingMethod;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * Any value other than null or "UNKNOWN" stops toString from querying the database.
     */
    public void setName(String name)
    {
        this.name = name;
    }

}
