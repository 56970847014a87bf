/*
 * JAXB class for a DateRange element with StartDate and EndDate children, bound through field
 * access. Both dates stay strings, so whatever text the caller sets is written out unparsed and
 * unchecked.
 */
package com.solvitor.modules.smsModule.data.api.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * First and last day a billing report covers, as formatted date text.
 */
@XmlRootElement(name = "DateRange")
@XmlAccessorType(XmlAccessType.FIELD)
public class DateRange {

    @XmlElement(name = "StartDate")
    private String startDate;

    @XmlElement(name = "EndDate")
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

}
