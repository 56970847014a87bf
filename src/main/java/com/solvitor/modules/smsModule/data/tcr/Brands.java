package com.solvitor.modules.smsModule.data.tcr;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The list of brands in a BrandResponse; each repeated Brand element becomes one entry.
 */
@XmlRootElement(name = "Brands")
@XmlAccessorType(XmlAccessType.FIELD)
public class Brands {

    /**
     * Initialised empty, so getBrand returns null only after setBrand(null); each Brand element is
     * added in reply order.
     */
    @XmlElement(name = "Brand")
    private List<Brand> brand = new ArrayList<Brand>();

    public List<Brand> getBrand() {
        return brand;
    }

    public void setBrand(List<Brand> brand) {
        this.brand = brand;
    }
}
