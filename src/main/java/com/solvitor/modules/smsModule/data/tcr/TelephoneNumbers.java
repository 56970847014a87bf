package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The numbers attached to a campaign, as plain digit strings; a reply with none gives an empty
 * list.
 */
@XmlRootElement(name = "TelephoneNumbers")
@XmlAccessorType(XmlAccessType.FIELD)
public class TelephoneNumbers {

    /**
     * Each repeated TelephoneNumber element adds one string, in reply order; the getter returns
     * null only after setTelephoneNumber(null).
     */
    @XmlElement(name = "TelephoneNumber")
    private List<String> telephoneNumber = new ArrayList<String>();

    public List<String> getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(List<String> telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }
}
