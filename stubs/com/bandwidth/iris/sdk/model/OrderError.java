// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. One entry of the error list of a phone number order reply
// (OrderResponse.getErrorList()): code, description and the number it concerns, if any. JAXB
// binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class OrderError {

	@XmlElement(name = "Code")
	private String code;

	@XmlElement(name = "Description")
	private String description;

	@XmlElement(name = "TelephoneNumber")
	private String telephoneNumber;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}
}
