// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. A telephone number in a carrier reply, as its full digit string. JAXB binds the
// fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TelephoneNumber {

	@XmlElement(name = "FullNumber")
	private String fullNumber;

	public String getFullNumber() {
		return fullNumber;
	}
}
