package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A service (pricing option) the client can buy. The tax rate is a fraction, e.g. 0.08.
 */
public class Service implements Serializable {

    private static final long serialVersionUID = 3258008756192382560L;
    private String serviceID;
    private String name;
    private Double price;
    private Double onlinePrice;
    private Double taxRate;
    private Long productID;
    private Integer count;

    public Service() {
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * A null value is stored as 0 and returned, like ClassData's getters, so callers can use it
     * as a double.
     */
    public Double getOnlinePrice() {
        if (onlinePrice == null) {
            onlinePrice = 0D;
        }
        return onlinePrice;
    }

    public void setOnlinePrice(Double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    /**
     * A null value is stored as 0 and returned, like ClassData's getters, so callers can use it
     * as a double.
     */
    public Double getTaxRate() {
        if (taxRate == null) {
            taxRate = 0D;
        }
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public void setProductID(Long productID) {
        this.productID = productID;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "Service [serviceID=" + serviceID + ", name=" + name + ", price=" + price + ", onlinePrice="
                + onlinePrice + ", taxRate=" + taxRate + ", productID=" + productID + ", count=" + count + "]";
    }
}
