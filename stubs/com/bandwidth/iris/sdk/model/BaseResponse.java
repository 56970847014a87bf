// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The base of the carrier's XML replies, holding the reply's status block (null when
// the reply carries none). JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class BaseResponse {

	@XmlElement(name = "ResponseStatus")
	private ResponseStatus responseStatus;

	public ResponseStatus getResponseStatus() {
		return responseStatus;
	}
}
