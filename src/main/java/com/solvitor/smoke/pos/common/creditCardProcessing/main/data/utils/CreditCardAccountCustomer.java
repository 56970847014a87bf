/*
 * Represents one row of the creditcardaccountcustomer table and moves it between JDBC and the
 * table-display framework of HBObjectDB. getQueryBuilder names the columns, getPreparedStatement
 * binds the fields in that same order with the id last, and createFromResultSet rebuilds an object
 * from a row. getV and getMetaData supply matching row values and column definitions for a grid.
 * The account getters resolve solvitorBAEId, stored in the hellasbaeid column, through the
 * database according to customerType. getAccountVaultAPIID builds an identifier from those same
 * two fields.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

/**
 * Database row linking a local customer or wholesale account (by customerType plus solvitorBAEId) to
 * a key stored with the card processor.
 */
public class CreditCardAccountCustomer extends HBObjectDB
{
    /**
     * Both indexes come from this class's identity hash code, which is computed at runtime, so the
     * value is not fixed between runs and should not be persisted. The second index is the first
     * plus one.
     */
    public static final int MDI_BASIC = CreditCardAccountCustomer.class.hashCode();
    public static final int MDI_BASIC_TO_STRING_ONLY = CreditCardAccountCustomer.class.hashCode() + 1;

    /**
     * Values stored in customerType that decide which account table solvitorBAEId refers to. As 0
     * and 1 they also index CUSTOMER_TYPES.
     */
    public static final int CUSTOMER_TYPE_CUSTOMER_ACCOUNT = 0;
    public static final int CUSTOMER_TYPE_WHOLESALE_ACCOUNT = 1;

    public static final String[] CUSTOMER_TYPES = { "Customer", "Wholesale Account" };
    private Integer customerType = null;
    private Integer solvitorBAEId = null;
    private String creditCardCustomerKey = null;
    private Integer creditCardAccountId = null;

    public CreditCardAccountCustomer()
    {
        super(null);
    }

    public CreditCardAccountCustomer(Integer id, Integer customerType, Integer solvitorBAEId, String creditCardCustomerKey, Integer creditCardAccountId)
    {
        super(id);
        this.customerType = customerType;
        this.solvitorBAEId = solvitorBAEId;
        this.creditCardCustomerKey = creditCardCustomerKey;
        this.creditCardAccountId = creditCardAccountId;
    }

    /**
     * Binds the four data fields as parameters 1 to 4 in the same order as getQueryBuilder, then
     * passes the next index to the superclass for the id. When updateOrInsert is 2 the data fields
     * are skipped and the id gets index 1; otherwise it gets index 5. Reordering these calls would
     * shift every parameter.
     */
    @Override
    public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
    {
        PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);

        int i = 1;
        if (updateOrInsert != 2)
        {
            Utils.psSetParam(ps, i++, customerType);
            Utils.psSetParam(ps, i++, solvitorBAEId);
            Utils.psSetParam(ps, i++, creditCardCustomerKey);
            Utils.psSetParam(ps, i++, creditCardAccountId);
        }
        super.setIdToPreparedSet(ps, i++, updateOrInsert);
        return ps;
    }

    /**
     * This column order must match the binding order in getPreparedStatement. The id is the where
     * column.
     */
    @Override
    public QueryBuilderNew getQueryBuilder()
    {
        QueryBuilderNew qb;

        qb = new QueryBuilderNew("creditcardaccountcustomer");
        qb.addColumn("customerType");
        qb.addColumn("hellasbaeid");
        qb.addColumn("creditCardCustomerKey");
        qb.addColumn("creditcardaccountid");
        qb.addWhereColumn("id");

        return (qb);
    }

    /**
     * MDI_BASIC gives the object itself followed by the four fields, matching the five columns of
     * getMetaData. MDI_BASIC_TO_STRING_ONLY gives only the object. Any other index gives an empty
     * vector.
     */
    @Override
    public Vector<Object> getV(int metaDataIndex)
    {
        Vector<Object> v = new Vector<Object>();

        if (metaDataIndex == MDI_BASIC)
        {
            v.addElement(this);
            v.addElement(customerType);
            v.addElement(solvitorBAEId);
            v.addElement(creditCardCustomerKey);
            v.addElement(creditCardAccountId);
        } else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
        {
            v.addElement(this);
        }
        return v;
    }

    @Override
    public String toString()
    {
        return String.valueOf(this.id);
    }

    @Override
    public int getBasicMetaDataIndex()
    {
        return (MDI_BASIC);
    }

    /**
     * Columns follow the MDI_BASIC order of getV. Column 0 holds the object itself and is marked
     * as an object column. Only one row can be selected at a time.
     */
    public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
    {
        HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

        HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CreditCardAccountCustomer.class, null, 0, 50);
        HBTableColumn tc1 = new HBTableColumn("<html><center>customerType</html>", Integer.class, null, 0, 50);
        HBTableColumn tc2 = new HBTableColumn("<html><center>hellasbaeid</html>", Integer.class, null, 0, 50);
        HBTableColumn tc3 = new HBTableColumn("<html><center>creditcardcustomerid</html>", Integer.class, null, 0, 50);
        HBTableColumn tc4 = new HBTableColumn("<html><center>creditcardaccountid</html>", Integer.class, null, 0, 50);

        data.addColumn(tc0);
        data.addColumn(tc1);
        data.addColumn(tc2);
        data.addColumn(tc3);
        data.addColumn(tc4);

        tc0.setAsObjectColumn();

        data.setFontSize(12);
        data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return (data);
    }

    /**
     * id is read with getInt, so a SQL NULL id becomes 0. The other columns go through the Utils
     * helpers typed Integer or String.
     */
    public static CreditCardAccountCustomer createFromResultSet(ResultSet rs) throws SQLException
    {
        int id = rs.getInt("id");
        Integer customerType = Utils.resultSetGetInteger(rs, "customerType");
        Integer hellasbaeid = Utils.resultSetGetInteger(rs, "hellasbaeid");
        String creditCardCustomerKey = Utils.resultSetGetString(rs, "creditCardCustomerKey");
        Integer creditcardaccountid = Utils.resultSetGetInteger(rs, "creditcardaccountid");

        return new CreditCardAccountCustomer(id, customerType, hellasbaeid, creditCardCustomerKey, creditcardaccountid);
    }

    public Integer getCustomerType()
    {
        return customerType;
    }

    public Integer getSolvitorBAEId()
    {
        return solvitorBAEId;
    }

    public String getCreditCardCustomerKey()
    {
        return creditCardCustomerKey;
    }

    public void setCreditCardCustomerKey(String creditCardCustomerKey)
    {
        this.creditCardCustomerKey = creditCardCustomerKey;
    }

    public Integer getCreditCardAccountId()
    {
        return creditCardAccountId;
    }

    /**
     * Returns null unless customerType is the customer-account type. The comparison with an int
     * constant unboxes customerType, so a null type throws NullPointerException here, in
     * getWholesaleAccount and in getName.
     */
    public HBAccount getCustomerAccount()
    {
        HBAccount hba = null;
        if (CUSTOMER_TYPE_CUSTOMER_ACCOUNT == customerType)
        {
            hba = SmokeUtils.getDB().accountGetById(solvitorBAEId);
        }
        return hba;
    }

    public WholesaleAccount getWholesaleAccount()
    {
        WholesaleAccount wa = null;
        if (CUSTOMER_TYPE_WHOLESALE_ACCOUNT == customerType)
        {
            wa = SmokeUtils.getDB().getWholesaleAccount(solvitorBAEId);
        }
        return wa;
    }

    public String getName()
    {
        String name = "UNKNOWN";
        // When the account lookup returns null, the name stays "UNKNOWN".
        // Unmatched types give "UNKNOWN".
        if (CUSTOMER_TYPE_CUSTOMER_ACCOUNT == customerType)
        {
            HBAccount hba = getCustomerAccount();
            if (hba != null)
            {
                name = hba.toString();
            }
        } else if (CUSTOMER_TYPE_WHOLESALE_ACCOUNT == customerType)
        {
            // Queries the database directly with the same call that getWholesaleAccount makes.
            WholesaleAccount wa = SmokeUtils.getDB().getWholesaleAccount(solvitorBAEId);
            if (wa != null)
            {
                name = wa.getName();
            }
        }
        return name;
    }

    /**
     * Example: customerType 1 and solvitorBAEId 42 give "TORO-1-42". A null field appears as the
     * text null.
     */
    public String getAccountVaultAPIID()
    {
        return "TORO-" + CreditCardAccountCustomer.this.customerType + "-" + CreditCardAccountCustomer.this.solvitorBAEId;
    }
}
