/*
 * JAXB bean for one status entry: the Status, MnoId and MnoName elements map straight onto fields,
 * and any element missing from the XML leaves its field null.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Mnostatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class Mnostatus {
    /**
     * Kept as the raw string from the XML; no set of allowed values is enforced, and comparisons
     * must match the XML text exactly.
     */
    @XmlElement(name = "Status")
    private String status;
    @XmlElement(name = "MnoId")
    private Integer mnoId;
    @XmlElement(name = "MnoName")
    private String mnoName;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public Integer getMnoId() {
        return mnoId;
    }

    public void setMnoId(final Integer mnoId) {
        this.mnoId = mnoId;
    }

    public String getMnoName() {
        return mnoName;
    }

    public void setMnoName(final String mnoName) {
        this.mnoName = mnoName;
    }
}
