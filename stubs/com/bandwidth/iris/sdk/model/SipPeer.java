// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. A SIP peer (location) as the carrier returns it; callers read its peer id. JAXB
// binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SipPeer")
@XmlAccessorType(XmlAccessType.FIELD)
public class SipPeer {

	@XmlElement(name = "PeerId")
	private String peerId;

	public String getPeerId() {
		return peerId;
	}
}
