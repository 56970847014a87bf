/*
 * Holds one MnoMetadatum XML element as a JAXB-bound bean. Because access is by field, JAXB reads
 * and writes the private fields directly under the element names in their annotations, and the
 * getters and setters serve only Java callers. Every field is a boxed type or a String, so an
 * element missing from the XML leaves its field null rather than false or zero, and callers must
 * check for null before unboxing. Nothing is validated or derived: each setter stores what it is
 * given.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * As a root element, a JAXB unmarshaller can read a document whose top element is MnoMetadatum on
 * its own, and not only when it is nested inside another bound type.
 */
@XmlRootElement(name = "MnoMetadatum")
@XmlAccessorType(XmlAccessType.FIELD)
public class MnoMetadatum {

    /**
     * Element names are capitalized and must match the XML exactly, case included; with default
     * JAXB unmarshalling an element whose name differs is ignored and the field stays null.
     */
    @XmlElement(name = "NoEmbeddedLink")
    private Boolean noEmbeddedLink;
    @XmlElement(name = "NoEmbeddedPhone")
    private Boolean noEmbeddedPhone;
    /**
     * Integer rather than int, so a missing MinMessageSamples stays null and can be told apart
     * from an explicit 0.
     */
    @XmlElement(name = "MinMessageSamples")
    private Integer minMessageSamples;
    @XmlElement(name = "Qualify")
    private Boolean qualify;
    @XmlElement(name = "MessageClass")
    private String messageClass;
    @XmlElement(name = "MnoSupport")
    private Boolean mnoSupport;
    /**
     * The all-caps element MNO maps to the field mNO and to getMNO and setMNO; because JAXB binds
     * the field, renaming the accessors leaves the XML unchanged, but changing the annotation name
     * does not.
     */
    @XmlElement(name = "MNO")
    private String mNO;
    @XmlElement(name = "TPM")
    private Integer tPM;
    @XmlElement(name = "RequireSubscriberOptOut")
    private Boolean requireSubscriberOptOut;
    @XmlElement(name = "MnoReview")
    private Boolean mnoReview;
    /**
     * Mnostatus binds an element with this same name, MnoId, also as an Integer.
     */
    @XmlElement(name = "MnoId")
    private Integer mnoId;
    @XmlElement(name = "RequireSubscriberOptIn")
    private Boolean requireSubscriberOptIn;
    @XmlElement(name = "RequireSubscriberHelp")
    private Boolean requireSubscriberHelp;
    /**
     * Kept as free text; no set of allowed values is checked here.
     */
    @XmlElement(name = "TpmScope")
    private String tpmScope;
    @XmlElement(name = "BrandTier")
    private String brandTier;
    /**
     * Null when BrandDailyCap is absent, so a missing cap is not the same as a cap of 0.
     */
    @XmlElement(name = "BrandDailyCap")
    private Integer brandDailyCap;

    public Boolean getNoEmbeddedLink() {
        return noEmbeddedLink;
    }

    public void setNoEmbeddedLink(final Boolean noEmbeddedLink) {
        this.noEmbeddedLink = noEmbeddedLink;
    }

    public Boolean getNoEmbeddedPhone() {
        return noEmbeddedPhone;
    }

    public void setNoEmbeddedPhone(final Boolean noEmbeddedPhone) {
        this.noEmbeddedPhone = noEmbeddedPhone;
    }

    public Integer getMinMessageSamples() {
        return minMessageSamples;
    }

    public void setMinMessageSamples(final Integer minMessageSamples) {
        this.minMessageSamples = minMessageSamples;
    }

    public Boolean getQualify() {
        return qualify;
    }

    public void setQualify(final Boolean qualify) {
        this.qualify = qualify;
    }

    public String getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(final String messageClass) {
        this.messageClass = messageClass;
    }

    public Boolean getMnoSupport() {
        return mnoSupport;
    }

    public void setMnoSupport(final Boolean mnoSupport) {
        this.mnoSupport = mnoSupport;
    }

    public String getMNO() {
        return mNO;
    }

    public void setMNO(final String mNO) {
        this.mNO = mNO;
    }

    public Integer getTPM() {
        return tPM;
    }

    public void setTPM(final Integer tPM) {
        this.tPM = tPM;
    }

    public Boolean getRequireSubscriberOptOut() {
        return requireSubscriberOptOut;
    }

    public void setRequireSubscriberOptOut(final Boolean requireSubscriberOptOut) {
        this.requireSubscriberOptOut = requireSubscriberOptOut;
    }

    public Boolean getMnoReview() {
        return mnoReview;
    }

    public void setMnoReview(final Boolean mnoReview) {
        this.mnoReview = mnoReview;
    }

    public Integer getMnoId() {
        return mnoId;
    }

    public void setMnoId(final Integer mnoId) {
        this.mnoId = mnoId;
    }

    public Boolean getRequireSubscriberOptIn() {
        return requireSubscriberOptIn;
    }

    public void setRequireSubscriberOptIn(final Boolean requireSubscriberOptIn) {
        this.requireSubscriberOptIn = requireSubscriberOptIn;
    }

    public Boolean getRequireSubscriberHelp() {
        return requireSubscriberHelp;
    }

    public void setRequireSubscriberHelp(final Boolean requireSubscriberHelp) {
        this.requireSubscriberHelp = requireSubscriberHelp;
    }

    public String getTpmScope() {
        return tpmScope;
    }

    public void setTpmScope(final String tpmScope) {
        this.tpmScope = tpmScope;
    }

    public String getBrandTier() {
        return brandTier;
    }

    public void setBrandTier(final String brandTier) {
        this.brandTier = brandTier;
    }

    public Integer getBrandDailyCap() {
        return brandDailyCap;
    }

    public void setBrandDailyCap(final Integer brandDailyCap) {
        this.brandDailyCap = brandDailyCap;
    }

}
