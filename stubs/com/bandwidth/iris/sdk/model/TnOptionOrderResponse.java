// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The carrier's reply to a telephone number option order, holding the order as the
// carrier recorded it. JAXB binds the fields.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TnOptionOrderResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class TnOptionOrderResponse extends BaseResponse {

	@XmlElement(name = "TnOptionOrder")
	private TnOptionOrder tnOptionOrder;

	public TnOptionOrder getTnOptionOrder() {
		return tnOptionOrder;
	}
}
