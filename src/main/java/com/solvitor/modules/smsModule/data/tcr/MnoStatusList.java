/*
 * Wraps a run of repeated MnoStatus XML elements, each unmarshalled into a Mnostatus object, under
 * one JAXB root element.
 */
package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MnoStatusList")
@XmlAccessorType(XmlAccessType.FIELD)
public class MnoStatusList {
    @XmlElement(name = "MnoStatus")
    private List<Mnostatus> mnoStatus = new ArrayList<>();

    public List<Mnostatus> getMnoStatus() {
        return mnoStatus;
    }

    public void setMnoStatus(final List<Mnostatus> mnoStatus) {
        this.mnoStatus = mnoStatus;
    }
}
