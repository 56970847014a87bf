/*
 * Extends the SDK's BaseResponse so a SiteResponse document can carry both the Site and an
 * AddressErrorDescription. JAXB binds the two added fields directly. Each is null when its element
 * is absent, so callers check both before use.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import com.bandwidth.iris.sdk.model.BaseResponse;
import com.bandwidth.iris.sdk.model.Site;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SiteResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class SiteResponseWithRecommendations extends BaseResponse {

    @XmlElement(name = "Site")
    private Site site;

    @XmlElement(name = "AddressErrorDescription")
    private AddressErrorDescription addressErrorDescription;

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public AddressErrorDescription getAddressErrorDescription() {
        return addressErrorDescription;
    }

    public void setAddressErrorDescription(AddressErrorDescription addressErrorDescription) {
        this.addressErrorDescription = addressErrorDescription;
    }
}
