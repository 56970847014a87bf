// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The status block of a carrier XML reply: an error code (text, not always a number)
// and its description. JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ResponseStatus {

	@XmlElement(name = "ErrorCode")
	private String errorCode;

	@XmlElement(name = "Description")
	private String description;

	public String getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return description;
	}
}
