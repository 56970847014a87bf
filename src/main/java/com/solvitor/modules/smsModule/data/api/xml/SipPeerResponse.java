package com.solvitor.modules.smsModule.data.api.xml;

import com.bandwidth.iris.sdk.model.BaseResponse;
import com.bandwidth.iris.sdk.model.SipPeer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reply to reading a location (SIP peer) of a site: the location, or a status block when it could
 * not be read.
 */
@XmlRootElement(name = "SipPeerResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class SipPeerResponse extends BaseResponse {

    /**
     * Filled by JAXB through the field, so no setter is needed; null when the reply holds no
     * SipPeer element.
     */
    @XmlElement(name = "SipPeer")
    private SipPeer sipPeer;

    public SipPeer getSipPeer() {
        return sipPeer;
    }
}
