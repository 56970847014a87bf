// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The order inside a phone number order reply (OrderResponse.getOrder()); callers read
// its id. JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Order {

	@XmlElement(name = "id")
	private String id;

	public String getid() {
		return id;
	}
}
