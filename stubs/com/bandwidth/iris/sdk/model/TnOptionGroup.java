// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. One group of a telephone number option order: the numbers and the options set for
// them (SMS on or off, campaign settings). JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class TnOptionGroup {

	@XmlElement(name = "Sms")
	private String sms;

	@XmlElement(name = "A2pSettings")
	private A2pSettings a2pSettings;

	@XmlElementWrapper(name = "TelephoneNumbers")
	@XmlElement(name = "TelephoneNumber")
	private List<String> telephoneNumbers;

	public void setSms(String sms) {
		this.sms = sms;
	}

	public void setA2pSettings(A2pSettings a2pSettings) {
		this.a2pSettings = a2pSettings;
	}

	public void setTelephoneNumbers(List<String> telephoneNumbers) {
		this.telephoneNumbers = telephoneNumbers;
	}
}
