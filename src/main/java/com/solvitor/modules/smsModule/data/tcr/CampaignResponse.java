package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to a campaign create or get; the campaign is null when the reply carries none.
 */
@XmlRootElement(name = "CampaignResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignResponse {

    /**
     * No default instance, so check getCampaign for null before reading from it.
     */
    @XmlElement(name = "Campaign")
    private Campaign campaign;

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
