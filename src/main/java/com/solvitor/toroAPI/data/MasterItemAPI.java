/*
 * Holds one master item record as it is read from and written to JSON through Jackson, with each
 * field bound by @JsonProperty to a key of the same name. On reading, Jackson fills the typed
 * fields through the setters and sends any key not listed here into additionalProperties through
 * the any-setter. On writing, it emits the listed keys in the declared order, drops null ones,
 * then appends the collected extra keys at top level through the any-getter. As a result, unknown
 * input keys survive a read-then-write round trip.
 */
package com.solvitor.toroAPI.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NON_NULL leaves out every property whose value is null; since all fields are boxed types, a
 * field never set is absent from the output rather than written as 0 or false. The order list
 * fixes the key sequence, so output does not depend on how Jackson happens to discover the fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"id",
"lookupId",
"name",
"brandId",
"itemsPerSku",
"itemCost",
"markupToMSRP",
"manfSku",
"manfBarcode",
"manfBarcodeSingle",
"manfItemsPerSkuX",
"manfBarcodeX",
"altItemSkuDescription",
"altItemSkuItemsPerSku",
"altItemSkuBarcode",
"altItemSkuCost",
"available",
"updatedOn",
"legit"
})
public class MasterItemAPI {

@JsonProperty("id")
private Integer id;
@JsonProperty("lookupId")
private Integer lookupId;
@JsonProperty("name")
private String name;
@JsonProperty("brandId")
private Integer brandId;
@JsonProperty("itemsPerSku")
private Integer itemsPerSku;
@JsonProperty("itemCost")
private Double itemCost;
@JsonProperty("markupToMSRP")
private Double markupToMSRP;
@JsonProperty("manfSku")
private String manfSku;
@JsonProperty("manfBarcode")
private Long manfBarcode;
@JsonProperty("manfBarcodeSingle")
private Long manfBarcodeSingle;
@JsonProperty("manfItemsPerSkuX")
private Integer manfItemsPerSkuX;
@JsonProperty("manfBarcodeX")
private Long manfBarcodeX;
@JsonProperty("altItemSkuDescription")
private String altItemSkuDescription;
@JsonProperty("altItemSkuItemsPerSku")
private Integer altItemSkuItemsPerSku;
@JsonProperty("altItemSkuBarcode")
private Long altItemSkuBarcode;
@JsonProperty("altItemSkuCost")
private Double altItemSkuCost;
@JsonProperty("available")
private Boolean available;
// As a java.sql.Timestamp, which extends java.util.Date, this is written by Jackson's default
// settings as a numeric epoch-milliseconds value unless the mapper is configured otherwise.
@JsonProperty("updatedOn")
private Timestamp updatedOn;
@JsonProperty("legit")
private Boolean legit;
// Catch-all for JSON keys that match no declared property. @JsonIgnore keeps the map itself from
// being written as a nested object, and LinkedHashMap preserves the order in which keys arrived so
// they are re-emitted in that order.
@JsonIgnore
private Map<String, Object> additionalProperties = new LinkedHashMap<String, Object>();

@JsonProperty("id")
public Integer getId() {
return id;
}

@JsonProperty("id")
public void setId(Integer id) {
this.id = id;
}

@JsonProperty("lookupId")
public Integer getLookupId() {
return lookupId;
}

@JsonProperty("lookupId")
public void setLookupId(Integer lookupId) {
this.lookupId = lookupId;
}

@JsonProperty("name")
public String getName() {
return name;
}

@JsonProperty("name")
public void setName(String name) {
this.name = name;
}

@JsonProperty("brandId")
public Integer getBrandId() {
return brandId;
}

@JsonProperty("brandId")
public void setBrandId(Integer brandId) {
this.brandId = brandId;
}

@JsonProperty("itemsPerSku")
public Integer getItemsPerSku() {
return itemsPerSku;
}

@JsonProperty("itemsPerSku")
public void setItemsPerSku(Integer itemsPerSku) {
this.itemsPerSku = itemsPerSku;
}

@JsonProperty("itemCost")
public Double getItemCost() {
return itemCost;
}

@JsonProperty("itemCost")
public void setItemCost(Double itemCost) {
this.itemCost = itemCost;
}

@JsonProperty("markupToMSRP")
public Double getMarkupToMSRP() {
return markupToMSRP;
}

@JsonProperty("markupToMSRP")
public void setMarkupToMSRP(Double markupToMSRP) {
this.markupToMSRP = markupToMSRP;
}

@JsonProperty("manfSku")
public String getManfSku() {
return manfSku;
}

@JsonProperty("manfSku")
public void setManfSku(String manfSku) {
this.manfSku = manfSku;
}

@JsonProperty("manfBarcode")
public Long getManfBarcode() {
return manfBarcode;
}

@JsonProperty("manfBarcode")
public void setManfBarcode(Long manfBarcode) {
this.manfBarcode = manfBarcode;
}

@JsonProperty("manfBarcodeSingle")
public Long getManfBarcodeSingle() {
return manfBarcodeSingle;
}

@JsonProperty("manfBarcodeSingle")
public void setManfBarcodeSingle(Long manfBarcodeSingle) {
this.manfBarcodeSingle = manfBarcodeSingle;
}

@JsonProperty("manfItemsPerSkuX")
public Integer getManfItemsPerSkuX() {
return manfItemsPerSkuX;
}

@JsonProperty("manfItemsPerSkuX")
public void setManfItemsPerSkuX(Integer manfItemsPerSkuX) {
this.manfItemsPerSkuX = manfItemsPerSkuX;
}

@JsonProperty("manfBarcodeX")
public Long getManfBarcodeX() {
return manfBarcodeX;
}

@JsonProperty("manfBarcodeX")
public void setManfBarcodeX(Long manfBarcodeX) {
this.manfBarcodeX = manfBarcodeX;
}

@JsonProperty("altItemSkuDescription")
public String getAltItemSkuDescription() {
return altItemSkuDescription;
}

@JsonProperty("altItemSkuDescription")
public void setAltItemSkuDescription(String altItemSkuDescription) {
this.altItemSkuDescription = altItemSkuDescription;
}

@JsonProperty("altItemSkuItemsPerSku")
public Integer getAltItemSkuItemsPerSku() {
return altItemSkuItemsPerSku;
}

@JsonProperty("altItemSkuItemsPerSku")
public void setAltItemSkuItemsPerSku(Integer altItemSkuItemsPerSku) {
this.altItemSkuItemsPerSku = altItemSkuItemsPerSku;
}

@JsonProperty("altItemSkuBarcode")
public Long getAltItemSkuBarcode() {
return altItemSkuBarcode;
}

@JsonProperty("altItemSkuBarcode")
public void setAltItemSkuBarcode(Long altItemSkuBarcode) {
this.altItemSkuBarcode = altItemSkuBarcode;
}

@JsonProperty("altItemSkuCost")
public Double getAltItemSkuCost() {
return altItemSkuCost;
}

@JsonProperty("altItemSkuCost")
public void setAltItemSkuCost(Double altItemSkuCost) {
this.altItemSkuCost = altItemSkuCost;
}

@JsonProperty("available")
public Boolean getAvailable() {
return available;
}

@JsonProperty("available")
public void setAvailable(Boolean available) {
this.available = available;
}

@JsonProperty("updatedOn")
public Timestamp getUpdatedOn() {
return updatedOn;
}

@JsonProperty("updatedOn")
public void setUpdatedOn(Timestamp updatedOn) {
this.updatedOn = updatedOn;
}

@JsonProperty("legit")
public Boolean getLegit() {
return legit;
}

@JsonProperty("legit")
public void setLegit(Boolean legit) {
this.legit = legit;
}

// Returns the field itself rather than a copy, so a caller that modifies the map changes what this
// object will serialize. Jackson flattens its entries into the enclosing JSON object after the
// declared properties.
@JsonAnyGetter
public Map<String, Object> getAdditionalProperties() {
return this.additionalProperties;
}

// Jackson calls this once per unrecognised key during deserialization; a repeated key replaces the
// earlier value because Map.put overwrites it.
@JsonAnySetter
public void setAdditionalProperty(String name, Object value) {
this.additionalProperties.put(name, value);
}

// Shows only id and name: id 42 with name "Bolt" gives "MasterItemAPI [id=42] Bolt", and an unset
// name prints as "null".
@Override
public String toString() {
	return "MasterItemAPI [id=" + id + "] " + name;
}

}
