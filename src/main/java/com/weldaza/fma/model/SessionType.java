/*
 * Holds one session type: id, name, VTDescription, its program's id and name and a default length,
 * with getters and setters and Java serialization support.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A session type (appointment type). The default time length is in minutes.
 */
public class SessionType implements Serializable {

    private static final long serialVersionUID = 695495822147027468L;
    /**
     * An Integer, so compare ids with equals; unlike getProgramID this can return null.
     */
    private Integer id;
    private String name;
    private String VTDescription;
    private Integer programID;
    private String programName;
    /**
     * Null until set; unboxing a null length into an int throws NullPointerException.
     */
    private Integer defaultTimeLength;

    public SessionType() {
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

    public String getVTDescription() {
        return VTDescription;
    }

    public void setVTDescription(String VTDescription) {
        this.VTDescription = VTDescription;
    }

    /**
     * Returns a primitive, so callers compare values with ==. A null id is stored as 0 and
     * returned, like ClassData's getters.
     */
    public int getProgramID() {
        // Storing the 0 rather than only returning it means toString afterwards shows programID=0
        // instead of null, and a later setProgramID(null) brings the null back until the next
        // call.
        if (programID == null) {
            programID = 0;
        }
        return programID;
    }

    public void setProgramID(Integer programID) {
        this.programID = programID;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public Integer getDefaultTimeLength() {
        return defaultTimeLength;
    }

    public void setDefaultTimeLength(Integer defaultTimeLength) {
        this.defaultTimeLength = defaultTimeLength;
    }

    @Override
    public String toString() {
        return "SessionType [id=" + id + ", name=" + name + ", VTDescription=" + VTDescription
                + ", programID=" + programID + ", programName=" + programName + ", defaultTimeLength="
                + defaultTimeLength + "]";
    }
}
