/*
 * Binds a list of repeated Usecase string elements under a SubUsecases root element.
 */
package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SubUsecases")
@XmlAccessorType(XmlAccessType.FIELD)
public class SubUsecases {
    @XmlElement(name = "Usecase")
    private List<String> usecase = new ArrayList<>();

    public List<String> getUsecase() {
        return usecase;
    }

    public void setUsecase(final List<String> usecase) {
        this.usecase = usecase;
    }
}
