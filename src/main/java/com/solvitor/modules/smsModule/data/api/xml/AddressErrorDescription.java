/*
 * Binds the AddressErrorDescription XML element through JAXB field access, so the private fields
 * carry the element names and the accessors take no part in binding. The inconsistency text stays
 * a plain string, while RecommendedAddress nests as its own bound type. Either field is null when
 * its element is missing.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AddressErrorDescription")
@XmlAccessorType(XmlAccessType.FIELD)
public class AddressErrorDescription {

    @XmlElement(name = "AddressInconsistencies")
    private String addressInconsistencies;

    @XmlElement(name = "RecommendedAddress")
    private RecommendedAddress recommendedAddress;

    public String getAddressInconsistencies() {
        return addressInconsistencies;
    }

    public void setAddressInconsistencies(String addressInconsistencies) {
        this.addressInconsistencies = addressInconsistencies;
    }

    public RecommendedAddress getRecommendedAddress() {
        return recommendedAddress;
    }

    public void setRecommendedAddress(RecommendedAddress recommendedAddress) {
        this.recommendedAddress = recommendedAddress;
    }
}
