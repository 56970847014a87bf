// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The messaging campaign settings of a telephone number option group: the action and
// the campaign id. JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class A2pSettings {

	@XmlElement(name = "Action")
	private String action;

	@XmlElement(name = "CampaignId")
	private String campaignId;

	public void setAction(String action) {
		this.action = action;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
}
