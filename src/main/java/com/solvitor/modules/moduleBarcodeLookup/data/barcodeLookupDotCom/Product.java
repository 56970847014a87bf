/*
 * Holds one product from a barcode lookup reply, filled by Jackson from the JSON object's
 * snake_case keys (barcode_number, product_name and so on) through the annotated setters. Keys the
 * class does not declare are skipped instead of failing the parse. A declared key that is missing
 * from the reply leaves its field null.
 */
package com.solvitor.modules.moduleBarcodeLookup.data.barcodeLookupDotCom;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One product of a barcode lookup reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    /**
     * The barcode is kept as text, so a JSON string value such as one with leading zeros comes
     * back unchanged.
     */
    @JsonProperty("barcode_number")
    private String barcodeNumber;
    @JsonProperty("product_name")
    private String productName;
    @JsonProperty("manufacturer")
    private String manufacturer;
    @JsonProperty("brand")
    private String brand;
    @JsonProperty("description")
    private String description;
    /**
     * The setter keeps the list it is given rather than a copy, so the getter returns that same
     * list and any change made to it shows in this product.
     */
    @JsonProperty("images")
    private List<String> images;

    @JsonProperty("barcode_number")
    public String getBarcodeNumber() {
        return barcodeNumber;
    }

    @JsonProperty("barcode_number")
    public void setBarcodeNumber(String barcodeNumber) {
        this.barcodeNumber = barcodeNumber;
    }

    @JsonProperty("product_name")
    public String getProductName() {
        return productName;
    }

    @JsonProperty("product_name")
    public void setProductName(String productName) {
        this.productName = productName;
    }

    @JsonProperty("manufacturer")
    public String getManufacturer() {
        return manufacturer;
    }

    @JsonProperty("manufacturer")
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @JsonProperty("brand")
    public String getBrand() {
        return brand;
    }

    @JsonProperty("brand")
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("images")
    public List<String> getImages() {
        return images;
    }

    @JsonProperty("images")
    public void setImages(List<String> images) {
        this.images = images;
    }
}
