/*
 * Holds one tax exempt or out of state organization record (name, exemption number, contact,
 * phone, notes, addresses) and offers a static step that moves such a record into an HBAccount.
 * convertToNewAccount first looks for existing accounts whose joined first and last name equals
 * the record's name. Exactly one match reuses that account. Otherwise it builds a new account from
 * the record, and only writes it when asked.
 */
package com.solvitor.smoke.pos.data.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.customers.Address;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.util.LinkedList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tax Exempt Organizations are records for companies and other entities that
 * are exempt from taxes.
 *
 */
public class TaxExemptOrganization extends HBObject
{
    /**
     * Derived from the class object's identity hash plus one, so the value is not stable across
     * JVM runs.
     */
    public static final int MDI_BASIC = TaxExemptOrganization.class.hashCode() + 1;

    private static final Logger LOGGER = LogManager.getLogger();

    public static final int TAX_EXEMPT = 1;
    public static final int OUT_OF_STATE = 0;

    @Override
    public int getBasicMetaDataIndex()
    {
        return MDI_BASIC;
    }
    private String name = null;
    private String taxExemptNumber = null;
    private String contactName = null;
    private Long phone = null;
    private String notes = null;

    /**
     * Only the value TAX_EXEMPT (1) counts as tax exempt in the check below; any other value reads
     * as out of state.
     */
    private int taxExemptOrOutOfState = 1;    /// 1 = tax exempt . 0 = out of state / drop ship

    /**
     * Starts empty and the constructors never fill it. getAddresses hands out this live list, so
     * changes a caller makes show up here, and setAddresses swaps the reference.
     */
    private LinkedList<Address> addresses = new LinkedList<Address>();

    public TaxExemptOrganization()
    {

    }

    public TaxExemptOrganization(Integer id, String name, String taxExemptNumber, String contactName, Long phone, String notes, int taxExemptOrOutOfState)
    {
        super(id);

        this.name = name;
        this.taxExemptNumber = taxExemptNumber;
        this.contactName = contactName;
        this.phone = phone;
        this.notes = notes;

        this.taxExemptOrOutOfState = taxExemptOrOutOfState;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTaxExemptNumber()
    {
        return taxExemptNumber;
    }

    public void setTaxExemptNumber(String taxExemptNumber)
    {
        this.taxExemptNumber = taxExemptNumber;
    }

    public String getContactName()
    {
        return contactName;
    }

    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

    public Long getPhone()
    {
        return phone;
    }

    public void setPhone(Long phone)
    {
        this.phone = phone;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public LinkedList<Address> getAddresses()
    {
        return addresses;
    }

    public void setAddresses(LinkedList<Address> addresses)
    {
        this.addresses = addresses;
    }

    public void addAddresses(Address address)
    {
        this.addresses.add(address);
    }

    @Override
    public String toString()
    {
        // For example, a name of "Example Org" with number "77" gives "Example Org [77]"; unset
        // fields print as "null".
        return name + " [" + taxExemptNumber + "]";
    }

    /**
     * True when this record is a tax exempt organization rather than an out of
     * state one.
     */
    public boolean isTaxExemptOrganizationDELETE_ME_AFTER_VERSION_240()
    {
        return this.taxExemptOrOutOfState == TAX_EXEMPT;
    }

    @Override
    public Vector<Object> getV(int vectorToGet)
    {
        return null;
    }

    public static Integer convertToNewAccount(TaxExemptOrganization teo, boolean update)
    {
        DatabaseAccessLocal db = SmokeUtils.getDB();

        // IF ONLY ONE FOUND WE ARE GOOD
        String field = "CONCAT(`firstName`, ' ', `lastName`)";
        // Matches the organization name against each account's first name, a space and last name,
        // joined in SQL.
        LinkedList<HBAccount> accounts = db.getAccount(field, teo.getName(), true);
        LOGGER.info(teo.getName() + " -> " + accounts.size() + " FOUND!");

        // Only one unambiguous match is reused; zero or several matches fall through to building a
        // new account. This branch deletes the taxexemptorg row whatever the update flag is.
        if (accounts.size() == 1)
        {
            db.executeUpdateOrDelete("delete from taxexemptorg where id = " + teo.getId());

            return accounts.get(0).getId();
        }

        String fullName = teo.getName();

        String firstName = fullName, lastName = "";

        // For "Example Org Ltd" the first space is at index 7, so the last name becomes "Org Ltd".
        // No space (-1) or a leading space (0) keeps the whole name as the first name with an
        // empty last name.
        int indexOfSpace = fullName.indexOf(" ");

        if (indexOfSpace > 0)
        {
            firstName = Utils.stringShorten(fullName, indexOfSpace);
            lastName = fullName.substring(indexOfSpace + 1);
        }

        // Uses the record's own phone, before the fallback below; a null phone is passed as the
        // string "null" by String.valueOf.
        final String idString = HBAccount.updateId(firstName, lastName, String.valueOf(teo.getPhone()));

        Long phone = teo.getPhone();
        // The phone must render as exactly ten characters; a null or any other length is replaced
        // by a fixed fallback number.
        if (phone == null || String.valueOf(phone).length() != 10)
        {
            phone = 1234569999L;
        }

        // The account gets the split name, the checked phone, the record's notes, the system
        // owner's id and the default rewards program id.
        HBAccount newAccount = new HBAccount(null, null, idString, firstName, lastName, null, null,
                phone, null, null, null, 1, 0.0, null, null, null, true, teo.getNotes(), null, false, false, null, false, null, null, null, SystemAccess.getOwner().getId(), null, null, null, null, null, null, null, null, RewardsProgramFactory.getDefaultRewardsProgramId(), null, false, null, true);

        // With update false nothing is saved or deleted, and the organization's own id comes back
        // instead of an account id.
        if (update)
        {
            newAccount.updateOrInsert(db);
            // The old row is removed only after updateOrInsert has returned.
            db.executeUpdateOrDelete("delete from taxexemptorg where id = " + teo.getId());
            return newAccount.getId();
        }
        else
        {
            return teo.getId();
        }
    }
}
