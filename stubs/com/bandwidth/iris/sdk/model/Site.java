// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. A site (sub-account) as the carrier returns it; callers read its id. JAXB binds the
// fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Site")
@XmlAccessorType(XmlAccessType.FIELD)
public class Site {

	@XmlElement(name = "Id")
	private String id;

	public String getId() {
		return id;
	}
}
