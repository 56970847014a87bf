/*
 * Binds a BrandResponse XML document through JAXB fields, holding a single Brand, a Brands wrapper
 * and a TotalCount. Each of the three is null when its element is missing, so callers check the
 * one they read before use.
 */
package com.solvitor.modules.smsModule.data.tcr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BrandResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class BrandResponse {

    @XmlElement(name = "Brand")
    private Brand brand;

    @XmlElement(name = "Brands")
    private Brands brands;

    @XmlElement(name = "TotalCount")
    private Integer totalCount;

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Brands getBrands() {
        return brands;
    }

    public void setBrands(Brands brands) {
        this.brands = brands;
    }
}
