/*
 * JAXB-bound RecommendedAddress element whose nine string fields each map, through field access,
 * to one child element. The getters and setters only read and write those fields, with no checks
 * or formatting.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The address the carrier suggests when it cannot verify the one sent for a site.
 */
@XmlRootElement(name = "RecommendedAddress")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecommendedAddress {

    /**
     * The whole first line as one string, beside the split house number, street name and suffix
     * below; nothing here keeps the two forms in step.
     */
    @XmlElement(name = "AddressLine1")
    private String addressLine1;

    @XmlElement(name = "HouseNumber")
    private String houseNumber;

    @XmlElement(name = "StreetName")
    private String streetName;

    @XmlElement(name = "StreetSuffix")
    private String streetSuffix;

    @XmlElement(name = "City")
    private String city;

    @XmlElement(name = "StateCode")
    private String stateCode;

    /**
     * Zip and PlusFour are separate strings, so a ZIP+4 code such as 12345-6789 arrives as "12345"
     * here and "6789" in plusFour; nothing here joins them.
     */
    @XmlElement(name = "Zip")
    private String zip;

    @XmlElement(name = "PlusFour")
    private String plusFour;

    /**
     * No field has a default, so each element missing from the reply leaves its field null.
     */
    @XmlElement(name = "Country")
    private String country;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetSuffix() {
        return streetSuffix;
    }

    public void setStreetSuffix(String streetSuffix) {
        this.streetSuffix = streetSuffix;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPlusFour() {
        return plusFour;
    }

    public void setPlusFour(String plusFour) {
        this.plusFour = plusFour;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
