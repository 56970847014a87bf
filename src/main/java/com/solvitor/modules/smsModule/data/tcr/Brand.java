/*
 * JAXB-bound Brand element in which each private field maps through field access to the child
 * element named in its annotation. Apart from isVerified, the methods only get and set those
 * fields. isVerified reads the identity status alone, so its answer follows whatever the last
 * reply read or the last setter call left there.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A 10DLC brand (the store) as sent to and read back from the campaign registry. IsMain is a
 * Boolean object, so a reply without it reads as null rather than false.
 */
@XmlRootElement(name = "Brand")
@XmlAccessorType(XmlAccessType.FIELD)
public class Brand {

    /**
     * Kept as the text received or set; it is not checked against any list here.
     */
    @XmlElement(name = "EntityType")
    private String entityType;

    @XmlElement(name = "CspId")
    private String cspId;

    /**
     * No default: a brand built in code has no id until one is set or a reply with a BrandId
     * element is read into it.
     */
    @XmlElement(name = "BrandId")
    private String brandId;

    @XmlElement(name = "DisplayName")
    private String displayName;

    @XmlElement(name = "CompanyName")
    private String companyName;

    /**
     * Ein and UniversalEin are kept as separate strings; neither is checked nor formatted here.
     */
    @XmlElement(name = "Ein")
    private String ein;

    @XmlElement(name = "UniversalEin")
    private String universalEin;

    /**
     * Stored as given, with no format check.
     */
    @XmlElement(name = "Phone")
    private String phone;

    @XmlElement(name = "Street")
    private String street;

    @XmlElement(name = "City")
    private String city;

    @XmlElement(name = "State")
    private String state;

    @XmlElement(name = "PostalCode")
    private String postalCode;

    @XmlElement(name = "Country")
    private String country;

    @XmlElement(name = "Email")
    private String email;

    @XmlElement(name = "Website")
    private String website;

    @XmlElement(name = "Vertical")
    private String vertical;

    @XmlElement(name = "BrandRelationship")
    private String brandRelationship;

    /**
     * Unboxing getIsMain() into a plain boolean throws NullPointerException when the element was
     * absent.
     */
    @XmlElement(name = "IsMain")
    private Boolean isMain;

    /**
     * isVerified compares this text by exact, case-sensitive match, so "verified" in lower case
     * does not count.
     */
    @XmlElement(name = "IdentityStatus")
    private String identityStatus;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getCspId() {
        return cspId;
    }

    public void setCspId(String cspId) {
        this.cspId = cspId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEin() {
        return ein;
    }

    public void setEin(String ein) {
        this.ein = ein;
    }

    public String getUniversalEin() {
        return universalEin;
    }

    public void setUniversalEin(String universalEin) {
        this.universalEin = universalEin;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getBrandRelationship() {
        return brandRelationship;
    }

    public void setBrandRelationship(String brandRelationship) {
        this.brandRelationship = brandRelationship;
    }

    /**
     * Returns the Boolean object itself, which may be null.
     */
    public Boolean getIsMain() {
        return isMain;
    }

    public void setIsMain(Boolean isMain) {
        this.isMain = isMain;
    }

    public String getIdentityStatus() {
        return identityStatus;
    }

    public void setIdentityStatus(String identityStatus) {
        this.identityStatus = identityStatus;
    }

    /**
     * The registry vets the brand's identity; only VERIFIED and VETTED_VERIFIED count as verified,
     * a brand still UNVERIFIED or SELF_DECLARED does not.
     */
    public boolean isVerified() {
        // The constant is on the left of each equals, so a null status returns false instead of
        // throwing. For example, "VETTED_VERIFIED" fails the first test and passes the second.
        return "VERIFIED".equals(identityStatus) || "VETTED_VERIFIED".equals(identityStatus);
    }
}
