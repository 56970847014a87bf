/*
 * Binds a CampaignTnsResponse document holding TotalCount and a TelephoneNumbers wrapper, each
 * mapped by field through JAXB. Both stay null when their elements are missing. TotalCount is read
 * from the document, not counted from the wrapper's contents.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CampaignTnsResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignTnsResponse {

    @XmlElement(name = "TotalCount")
    private Integer totalCount;

    @XmlElement(name = "TelephoneNumbers")
    private TelephoneNumbers telephoneNumbers;

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public TelephoneNumbers getTelephoneNumbers() {
        return telephoneNumbers;
    }

    public void setTelephoneNumbers(TelephoneNumbers telephoneNumbers) {
        this.telephoneNumbers = telephoneNumbers;
    }
}
