// Stand-in for the SMS carrier's API client library (com.bandwidth.iris.sdk), which no registry
// serves. The carrier's reply to a phone number order: the order, its status, the errors and
// the numbers it got. JAXB binds the fields; lists absent from the reply stay null.
package com.bandwidth.iris.sdk.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "OrderResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderResponse extends BaseResponse {

	@XmlElement(name = "Order")
	private Order order;

	@XmlElement(name = "OrderStatus")
	private String orderStatus;

	@XmlElementWrapper(name = "ErrorList")
	@XmlElement(name = "Error")
	private List<OrderError> errorList;

	@XmlElementWrapper(name = "TelephoneNumbers")
	@XmlElement(name = "TelephoneNumber")
	private List<TelephoneNumber> telephoneNumbers;

	public Order getOrder() {
		return order;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public List<OrderError> getErrorList() {
		return errorList;
	}

	public List<TelephoneNumber> getTelephoneNumbers() {
		return telephoneNumbers;
	}
}
