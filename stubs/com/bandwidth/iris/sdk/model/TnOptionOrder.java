// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. A telephone number option order: sent with its option groups, and read back from
// the carrier's reply with its processing status. JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "TnOptionOrder")
@XmlAccessorType(XmlAccessType.FIELD)
public class TnOptionOrder {

	@XmlElement(name = "ProcessingStatus")
	private String processingStatus;

	@XmlElementWrapper(name = "TnOptionGroups")
	@XmlElement(name = "TnOptionGroup")
	private List<TnOptionGroup> tnOptionGroups;

	public void setTnOptionGroups(List<TnOptionGroup> tnOptionGroups) {
		this.tnOptionGroups = tnOptionGroups;
	}

	public String getProcessingStatus() {
		return processingStatus;
	}
}
