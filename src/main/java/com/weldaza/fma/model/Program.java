/*
 * Holds one program's id, name and schedule type as nullable values with plain getters and
 * setters, serializable with Java serialization.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A program (service category) of the site.
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 6451476155610876080L;
    /**
     * An Integer, so ids are compared with equals; == only matches equal values reliably within
     * -128 to 127.
     */
    private Integer id;
    private String name;
    private String scheduleType;

    public Program() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    @Override
    public String toString() {
        return "Program [id=" + id + ", name=" + name + ", scheduleType=" + scheduleType + "]";
    }
}
