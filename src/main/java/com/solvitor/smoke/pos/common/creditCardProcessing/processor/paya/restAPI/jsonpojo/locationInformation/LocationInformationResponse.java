/*
 * Jackson data holder whose single "locationinfos" array is read into a list of Locationinfo
 * entries.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.restAPI.jsonpojo.locationInformation;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * List of the locations the user can reach.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "locationinfos"
})
public class LocationInformationResponse {

    // Stays null when the key is absent, and NON_NULL then leaves it out when the object is
    // written back to JSON.
    @JsonProperty("locationinfos")
    private List<Locationinfo> locationinfos;

    // Jackson calls this no-argument constructor first and then fills the list through the setter.
    public LocationInformationResponse() {
    }

    @JsonProperty("locationinfos")
    public List<Locationinfo> getLocationinfos() {
        return locationinfos;
    }

    @JsonProperty("locationinfos")
    public void setLocationinfos(List<Locationinfo> locationinfos) {
        this.locationinfos = locationinfos;
    }
}
