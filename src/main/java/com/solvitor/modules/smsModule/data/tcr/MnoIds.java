/*
 * Collects each repeated MnoId element of an MnoIds document into an integer list through JAXB
 * field binding.
 */
package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MnoIds")
@XmlAccessorType(XmlAccessType.FIELD)
public class MnoIds {

    /**
     * Starts empty, so a document with no MnoId elements yields an empty list. The getter returns
     * this live list.
     */
    @XmlElement(name = "MnoId")
    private List<Integer> mnoId = new ArrayList<Integer>();

    public List<Integer> getMnoId() {
        return mnoId;
    }

    public void setMnoId(List<Integer> mnoId) {
        this.mnoId = mnoId;
    }
}
