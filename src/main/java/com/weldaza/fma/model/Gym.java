/*
 * Holds one gym of the owner's list as six plain strings, with getters and setters and no checks,
 * and can be written with Java serialization.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * One entry of the owner's gym list. Every field is null until it is set.
 */
public class Gym implements Serializable {

    /**
     * Changing this value makes previously serialized Gym objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 220363816516994860L;
    /**
     * A String; two ids with equal text may be distinct objects, so comparisons need equals.
     */
    private String id;
    private String name;
    private String city;
    private String state;
    private String country;
    private String studio;

    public Gym() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    @Override
    public String toString() {
        // Unset fields print as null.
        return "Gym [id=" + id + ", name=" + name + ", city=" + city + ", state=" + state + ", country="
                + country + ", studio=" + studio + "]";
    }
}
