/*
 * Models a campaign record exchanged as XML through JAXB field binding. It covers the use case and
 * vertical, message samples, opt-in, opt-out and help wording, carrier data and several status
 * strings. Each element maps through the annotation on its field, and the accessors only expose
 * the fields. Beyond plain accessors, the class derives two flags, isVerified and isDeclined. Both
 * read secondaryDcaSharingStatus through one shared null-safe comparison and never look at the
 * Status field.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Campaign")
@XmlAccessorType(XmlAccessType.FIELD)
public class Campaign {

    @XmlElement(name = "Vertical")
    private String vertical;

    /**
     * Flags use Boolean rather than boolean so a missing element stays null and can be told apart
     * from an explicit false. Callers that unbox them must check for null first.
     */
    @XmlElement(name = "SubscriberHelp")
    private Boolean subscriberHelp;

    @XmlElement(name = "DirectLending")
    private Boolean directLending;

    @XmlElement(name = "AffiliateMarketing")
    private Boolean affiliateMarketing;

    /**
     * Boxed for the same reason as the flags: null means the element was absent, which is not the
     * same as zero.
     */
    @XmlElement(name = "MinMsgSamples")
    private Integer minMsgSamples;

    @XmlElement(name = "Description")
    private String description;

    @XmlElement(name = "AgeGated")
    private Boolean ageGated;

    @XmlElement(name = "EmbeddedLink")
    private Boolean embeddedLink;

    /**
     * Nested wrapper types such as SubUsecases bind as their own elements. The field is null when
     * the document omits the element.
     */
    @XmlElement(name = "SubUsecases")
    private SubUsecases subUsecases;

    @XmlElement(name = "NumberPool")
    private Boolean numberPool;

    @XmlElement(name = "BrandId")
    private String brandId;

    @XmlElement(name = "MessageFlow")
    private String messageFlow;

    @XmlElement(name = "HelpKeywords")
    private String helpKeywords;

    @XmlElement(name = "OptoutKeywords")
    private String optoutKeywords;

    @XmlElement(name = "ReferenceId")
    private String referenceId;

    @XmlElement(name = "ResellerId")
    private String resellerId;

    @XmlElement(name = "OptinMessage")
    private String optinMessage;

    /**
     * Unlike every other element name in this class, this one starts lower case. JAXB matches
     * names case-sensitively, so renaming it to AutoRenewal would stop it binding to documents
     * that use the current name.
     */
    @XmlElement(name = "autoRenewal")
    private Boolean autoRenewal;

    @XmlElement(name = "HelpMessage")
    private String helpMessage;

    /**
     * The five samples are separate elements rather than a list, so each has its own accessor and
     * any unused slot stays null.
     */
    @XmlElement(name = "Sample1")
    private String sample1;

    @XmlElement(name = "Sample2")
    private String sample2;

    @XmlElement(name = "Sample3")
    private String sample3;

    @XmlElement(name = "Sample4")
    private String sample4;

    @XmlElement(name = "Sample5")
    private String sample5;

    @XmlElement(name = "EmbeddedPhone")
    private Boolean embeddedPhone;

    @XmlElement(name = "OptinKeywords")
    private String optinKeywords;

    @XmlElement(name = "Usecase")
    private String usecase;

    @XmlElement(name = "SubscriberOptIn")
    private Boolean subscriberOptIn;

    @XmlElement(name = "SubscriberOptOut")
    private Boolean subscriberOptOut;

    @XmlElement(name = "OptoutMessage")
    private String optoutMessage;

    /**
     * Wrapper for the repeated MnoMetadata entries. The list inside starts empty, but this field
     * itself is null if the element is missing.
     */
    @XmlElement(name = "MnoMetadataList")
    private MnoMetadataList mnoMetadataList;

    @XmlElement(name = "CampaignId")
    private String campaignId;

    /**
     * Carrier ids arrive as a wrapper of repeated integer MnoId elements.
     */
    @XmlElement(name = "MnoIds")
    private MnoIds mnoIds;

    /**
     * This is the only field that isVerified and isDeclined read; its raw string is compared
     * exactly.
     */
    @XmlElement(name = "SecondaryDcaSharingStatus")
    private String secondaryDcaSharingStatus;

    /**
     * Kept as text only; its value has no effect on isVerified or isDeclined.
     */
    @XmlElement(name = "Status")
    private String status;

    /**
     * Dates are kept as the raw strings from the document; nothing here parses or validates them.
     */
    @XmlElement(name = "CreateDate")
    private String createDate;

    @XmlElement(name = "BilledDate")
    private String billedDate;

    @XmlElement(name = "SharingStatus")
    private String sharingStatus;

    @XmlElement(name = "HasSubId")
    private Boolean hasSubId;

    @XmlElement(name = "MnoStatusList")
    private MnoStatusList mnoStatusList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getBilledDate() {
        return billedDate;
    }

    public void setBilledDate(String billedDate) {
        this.billedDate = billedDate;
    }

    public String getSharingStatus() {
        return sharingStatus;
    }

    public void setSharingStatus(String sharingStatus) {
        this.sharingStatus = sharingStatus;
    }

    public Boolean getHasSubId() {
        return hasSubId;
    }

    public void setHasSubId(Boolean hasSubId) {
        this.hasSubId = hasSubId;
    }

    public String getSecondaryDcaSharingStatus() {
        return secondaryDcaSharingStatus;
    }

    public void setSecondaryDcaSharingStatus(String secondaryDcaSharingStatus) {
        this.secondaryDcaSharingStatus = secondaryDcaSharingStatus;
    }

    public MnoMetadataList getMnoMetadataList() {
        return mnoMetadataList;
    }

    public void setMnoMetadataList(MnoMetadataList mnoMetadataList) {
        this.mnoMetadataList = mnoMetadataList;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public MnoIds getMnoIds() {
        return mnoIds;
    }

    public void setMnoIds(MnoIds mnoIds) {
        this.mnoIds = mnoIds;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public Boolean getSubscriberHelp() {
        return subscriberHelp;
    }

    public void setSubscriberHelp(Boolean subscriberHelp) {
        this.subscriberHelp = subscriberHelp;
    }

    public Boolean getDirectLending() {
        return directLending;
    }

    public void setDirectLending(Boolean directLending) {
        this.directLending = directLending;
    }

    public Boolean getAffiliateMarketing() {
        return affiliateMarketing;
    }

    public void setAffiliateMarketing(Boolean affiliateMarketing) {
        this.affiliateMarketing = affiliateMarketing;
    }

    public Integer getMinMsgSamples() {
        return minMsgSamples;
    }

    public void setMinMsgSamples(Integer minMsgSamples) {
        this.minMsgSamples = minMsgSamples;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getAgeGated() {
        return ageGated;
    }

    public void setAgeGated(Boolean ageGated) {
        this.ageGated = ageGated;
    }

    public Boolean getEmbeddedLink() {
        return embeddedLink;
    }

    public void setEmbeddedLink(Boolean embeddedLink) {
        this.embeddedLink = embeddedLink;
    }

    public SubUsecases getSubUsecases() {
        return subUsecases;
    }

    /**
     * The parameter spelling differs from the field, but it assigns the same subUsecases field
     * that binds to SubUsecases.
     */
    public void setSubUsecases(SubUsecases subUseCases) {
        this.subUsecases = subUseCases;
    }

    public Boolean getNumberPool() {
        return numberPool;
    }

    public void setNumberPool(Boolean numberPool) {
        this.numberPool = numberPool;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getMessageFlow() {
        return messageFlow;
    }

    public void setMessageFlow(String messageFlow) {
        this.messageFlow = messageFlow;
    }

    public String getHelpKeywords() {
        return helpKeywords;
    }

    public void setHelpKeywords(String helpKeywords) {
        this.helpKeywords = helpKeywords;
    }

    public String getOptoutKeywords() {
        return optoutKeywords;
    }

    public void setOptoutKeywords(String optoutKeywords) {
        this.optoutKeywords = optoutKeywords;
    }

    public String getOptinMessage() {
        return optinMessage;
    }

    public void setOptinMessage(String optinMessage) {
        this.optinMessage = optinMessage;
    }

    public Boolean getAutoRenewal() {
        return autoRenewal;
    }

    public void setAutoRenewal(Boolean autoRenewal) {
        this.autoRenewal = autoRenewal;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    public String getSample1() {
        return sample1;
    }

    public void setSample1(String sample1) {
        this.sample1 = sample1;
    }

    public Boolean getEmbeddedPhone() {
        return embeddedPhone;
    }

    public void setEmbeddedPhone(Boolean embeddedPhone) {
        this.embeddedPhone = embeddedPhone;
    }

    public String getOptinKeywords() {
        return optinKeywords;
    }

    public void setOptinKeywords(String optinKeywords) {
        this.optinKeywords = optinKeywords;
    }

    public String getUsecase() {
        return usecase;
    }

    public void setUsecase(String usecase) {
        this.usecase = usecase;
    }

    public Boolean getSubscriberOptIn() {
        return subscriberOptIn;
    }

    public void setSubscriberOptIn(Boolean subscriberOptIn) {
        this.subscriberOptIn = subscriberOptIn;
    }

    public Boolean getSubscriberOptOut() {
        return subscriberOptOut;
    }

    public void setSubscriberOptOut(Boolean subscriberOptOut) {
        this.subscriberOptOut = subscriberOptOut;
    }

    public String getOptoutMessage() {
        return optoutMessage;
    }

    public void setOptoutMessage(String optoutMessage) {
        this.optoutMessage = optoutMessage;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getResellerId() {
        return resellerId;
    }

    public void setResellerId(String resellerId) {
        this.resellerId = resellerId;
    }

    public String getSample2() {
        return sample2;
    }

    public void setSample2(String sample2) {
        this.sample2 = sample2;
    }

    public String getSample3() {
        return sample3;
    }

    public void setSample3(String sample3) {
        this.sample3 = sample3;
    }

    public String getSample4() {
        return sample4;
    }

    public void setSample4(String sample4) {
        this.sample4 = sample4;
    }

    public String getSample5() {
        return sample5;
    }

    public void setSample5(String sample5) {
        this.sample5 = sample5;
    }

    /**
     * True only when secondaryDcaSharingStatus equals "ACCEPTED" exactly. Null or any other value,
     * including "accepted" in lower case, gives false.
     */
    public boolean isVerified() {
        return isThisStatus("ACCEPTED");
    }

    /**
     * Same check as isVerified, but for "DECLINED". Both can be false at once, for example while
     * the field is null, but never both true, because one string cannot equal both values.
     */
    public boolean isDeclined() {
        return isThisStatus("DECLINED");
    }

    /**
     * Shared comparison for the two status flags: returns false unless the field is non-null and
     * equal, including case, to statusToCheck.
     */
    private boolean isThisStatus(String statusToCheck){
        boolean matches = false;
        // The null test comes first so && stops before equals runs on a null field, which would
        // throw a NullPointerException.
        if( (this.secondaryDcaSharingStatus != null) && this.secondaryDcaSharingStatus.equals(statusToCheck) ) {
            matches = true;
        }
        return matches;
    }

}
