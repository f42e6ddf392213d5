/*
 * Serializable record of one visit: the ids of the class or appointment it belongs to, the client,
 * staff member and location, start and end dates, a name and four Boolean flags. Each setter
 * stores the reference it is given, so Client, Staff, Location and Date objects are shared with
 * the caller, not copied. toString prints every field, with nested objects through their own
 * toString.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's visit to a class or an appointment. Every field is null until it is set.
 */
public class Visit implements Serializable {

    private static final long serialVersionUID = 2544416496075706763L;
    private Long id;
    /**
     * classID and appointmentID are separate fields and nothing here requires exactly one of them
     * to be set, so a reader checks each for null.
     */
    private Integer classID;
    private Integer appointmentID;
    private Client client;
    /**
     * Boxed Boolean flags have three states: null when no value was set, otherwise true or false;
     * unboxing a null one into a boolean throws NullPointerException.
     */
    private Boolean webSignup;
    private Boolean signedIn;
    private Boolean makeUp;
    private Boolean lateCancelled;
    private String name;
    private Date startDateTime;
    private Date endDateTime;
    private Staff staff;
    private Location location;

    public Visit() {
    }

    public Long getId() {
        return id;
    }

    /**
     * The parsers read the id as an Integer; it is kept as a Long, the type callers read. A null
     * id stays null.
     */
    public void setId(Integer id) {
        // longValue widens without loss, so setId(Integer.MAX_VALUE) reads back from getId as
        // 2147483647L.
        this.id = id == null ? null : id.longValue();
    }

    public Integer getClassID() {
        return classID;
    }

    public void setClassID(Integer classID) {
        this.classID = classID;
    }

    public Integer getAppointmentID() {
        return appointmentID;
    }

    public void setAppointmentID(Integer appointmentID) {
        this.appointmentID = appointmentID;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setWebSignup(Boolean webSignup) {
        this.webSignup = webSignup;
    }

    public Boolean getSignedIn() {
        return signedIn;
    }

    public void setSignedIn(Boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setMakeUp(Boolean makeUp) {
        this.makeUp = makeUp;
    }

    public void setLateCancelled(Boolean lateCancelled) {
        this.lateCancelled = lateCancelled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Client, staff and location print through their own toString, so this string grows with
        // whatever those objects include.
        return "Visit [id=" + id + ", classID=" + classID + ", appointmentID=" + appointmentID + ", client="
                + client + ", webSignup=" + webSignup + ", signedIn=" + signedIn + ", makeUp=" + makeUp
                + ", lateCancelled=" + lateCancelled + ", name=" + name + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime + ", staff=" + staff + ", location=" + location + "]";
    }
}
