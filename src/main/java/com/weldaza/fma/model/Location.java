/*
 * Holds one location of a site: identifiers, size figures, contact and address text and
 * coordinates, all in nullable wrapper types, with a setter for every field and Java serialization
 * support.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A location of the site. Every field is null until it is set.
 */
public class Location implements Serializable {

    /**
     * Changing this value makes previously serialized Location objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 167291848943586631L;
    /**
     * An Integer, not an int: == compares object identity, which only matches equal values inside
     * the cached range of -128 to 127, so compare ids with equals.
     */
    private Integer id;
    private Integer siteId;
    private String businessDescription;
    /**
     * Like every wrapper field here, this is null until set, and unboxing it into an int then
     * throws NullPointerException.
     */
    private Integer facilitySquareFeet;
    private Integer treatmentRooms;
    private Boolean hasClasses;
    private String name;
    private String address;
    private String address2;
    private String phone;
    private String city;
    /**
     * stateProvCode and postalCode are free strings; no format is checked when they are set.
     */
    private String stateProvCode;
    private String postalCode;
    /**
     * Latitude and longitude are independent fields; one can be set while the other stays null.
     */
    private Double latitude;
    private Double longitude;
    private String description;

    public Location() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public void setBusinessDescription(String businessDescription) {
        this.businessDescription = businessDescription;
    }

    public void setFacilitySquareFeet(Integer facilitySquareFeet) {
        this.facilitySquareFeet = facilitySquareFeet;
    }

    public void setTreatmentRooms(Integer treatmentRooms) {
        this.treatmentRooms = treatmentRooms;
    }

    public void setHasClasses(Boolean hasClasses) {
        this.hasClasses = hasClasses;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateProvCode(String stateProvCode) {
        this.stateProvCode = stateProvCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Every one of the sixteen fields is printed, each null one as null.
        return "Location [id=" + id + ", siteId=" + siteId + ", businessDescription=" + businessDescription
                + ", facilitySquareFeet=" + facilitySquareFeet + ", treatmentRooms=" + treatmentRooms
                + ", hasClasses=" + hasClasses + ", name=" + name + ", address=" + address + ", address2="
                + address2 + ", phone=" + phone + ", city=" + city + ", stateProvCode=" + stateProvCode
                + ", postalCode=" + postalCode + ", latitude=" + latitude + ", longitude=" + longitude
                + ", description=" + description + "]";
    }
}
