/*
 * Holds the fixed contact details of one card gateway or processor: phone, websites, help links
 * and a contact person. All values come in through the constructor and can only be read
 * afterwards, because there are no setters.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils;

public class CreditCardContact
{
    /**
     * The constructor always replaces this -1 default. CreditCardContactLoader uses id as the map
     * key, so ids must be unique within one map.
     */
    private int id = -1;
    private String name = null;
    private String phoneNumber = null;
    private String website = null;
    private String currentBatchWebsite = null;
    private String mainHelp = null;
    private String specializedHelp1 = null;
    private String legacyWebsite = null;
    private String contactName = null;
    private String contactNumber = null;
    private String contactEmail = null;

    public CreditCardContact(int id, String name, String phoneNumber, String website, String currentBatchWebsite, String mainHelp, String specializedHelp1, String legacyWebsite,
            String contactName, String contactNumber, String contactEmail)
    {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.website = website;
        this.currentBatchWebsite = currentBatchWebsite;
        this.mainHelp = mainHelp;
        this.specializedHelp1 = specializedHelp1;
        this.legacyWebsite = legacyWebsite;
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactEmail = contactEmail;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getMainHelp()
    {
        return mainHelp;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getWebsite()
    {
        return website;
    }

    public String getCurrentBatchWebsite()
    {
        return currentBatchWebsite;
    }

    public String getSpecializedHelp1()
    {
        return specializedHelp1;
    }

    public String getLegacyWebsite()
    {
        return legacyWebsite;
    }

    public String getContactName()
    {
        return contactName;
    }

    public String getContactNumber()
    {
        return contactNumber;
    }

    public String getContactEmail()
    {
        return contactEmail;
    }

    /**
     * Returns the name alone. A contact built with a null name makes this return null.
     */
    @Override
    public String toString()
    {
        return this.name;
    }
}
