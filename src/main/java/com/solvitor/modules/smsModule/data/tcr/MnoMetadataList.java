/*
 * Wraps the repeated MnoMetadata elements of an MnoMetadataList document, binding each one into an
 * MnoMetadatum in a list.
 */
package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MnoMetadataList")
@XmlAccessorType(XmlAccessType.FIELD)
public class MnoMetadataList {

    /**
     * Initialized empty, so the getter returns an empty list rather than null unless
     * setMnoMetadata later passes null.
     */
    @XmlElement(name = "MnoMetadata")
    private List<MnoMetadatum> mnoMetadata = new ArrayList<MnoMetadatum>();

    public List<MnoMetadatum> getMnoMetadata() {
        return mnoMetadata;
    }

    public void setMnoMetadata(List<MnoMetadatum> mnoMetadata) {
        this.mnoMetadata = mnoMetadata;
    }
}
