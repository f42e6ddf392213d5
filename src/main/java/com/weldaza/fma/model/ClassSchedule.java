/*
 * Holds one class schedule: its ids, seven weekday flags, times and dates, staff, location,
 * description, and lists of classes and clients. Plain getters and setters pass values through;
 * only the weekday getters replace an unset value with false, and they write that false back to
 * the field, so reading a flag changes state. hasFailedAction links the schedule to its clients by
 * scanning them for a failed action. Instances are Serializable, so any non-null referenced model
 * object must be serializable too for serialization to succeed.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A class schedule (an enrollment, e.g. a workshop). Every field is null until it is set,
 * except the day flags, which read as false when unset.
 */
public class ClassSchedule implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4238703324081670585L;
    private Integer id;
    private Integer semesterId;
    private String action;
    /**
     * The day flags are Boolean rather than boolean so an unset flag stays null until its getter
     * is read; toString reads the fields directly and can therefore print null for a flag that a
     * getter would report as false.
     */
    private Boolean daySunday;
    private Boolean dayMonday;
    private Boolean dayTuesday;
    private Boolean dayWednesday;
    private Boolean dayThursday;
    private Boolean dayFriday;
    private Boolean daySaturday;
    private Date startTime;
    private Date endTime;
    private Date startDate;
    private Date endDate;
    private Staff staff;
    private Location location;
    private ClassDescription classDescription;
    /**
     * Both lists are null until set, and their getters return the stored list itself, so a caller
     * that adds to it changes this schedule.
     */
    private List<ClassData> classes;
    private List<Client> clients;
    private Boolean isAvailable;

    public ClassSchedule() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDaySunday() {
        // The false stored here stays after the call, so only setDaySunday(null) makes the flag
        // unset again.
        if (daySunday == null) {
            daySunday = false;
        }
        return daySunday;
    }

    public void setDaySunday(Boolean daySunday) {
        this.daySunday = daySunday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDayMonday() {
        if (dayMonday == null) {
            dayMonday = false;
        }
        return dayMonday;
    }

    public void setDayMonday(Boolean dayMonday) {
        this.dayMonday = dayMonday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDayTuesday() {
        if (dayTuesday == null) {
            dayTuesday = false;
        }
        return dayTuesday;
    }

    public void setDayTuesday(Boolean dayTuesday) {
        this.dayTuesday = dayTuesday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDayWednesday() {
        if (dayWednesday == null) {
            dayWednesday = false;
        }
        return dayWednesday;
    }

    public void setDayWednesday(Boolean dayWednesday) {
        this.dayWednesday = dayWednesday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDayThursday() {
        if (dayThursday == null) {
            dayThursday = false;
        }
        return dayThursday;
    }

    public void setDayThursday(Boolean dayThursday) {
        this.dayThursday = dayThursday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDayFriday() {
        if (dayFriday == null) {
            dayFriday = false;
        }
        return dayFriday;
    }

    public void setDayFriday(Boolean dayFriday) {
        this.dayFriday = dayFriday;
    }

    /**
     * A null value is stored as false and returned, like ClassData's getters.
     */
    public Boolean getDaySaturday() {
        if (daySaturday == null) {
            daySaturday = false;
        }
        return daySaturday;
    }

    public void setDaySaturday(Boolean daySaturday) {
        this.daySaturday = daySaturday;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }

    /**
     * Unlike the day flags, this getter does no defaulting, so unboxing its result into a boolean
     * throws NullPointerException when it was never set.
     */
    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * Returns true as soon as one client's isActionFailed is true, and a null or empty client list
     * gives false; for example clients [ok, failed, ok] stop at the second and return true. Each
     * element is dereferenced, so the list must not hold null entries.
     */
    public boolean hasFailedAction() {
        if (clients != null) {
            for (Client c : clients) {
                if (c.isActionFailed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Uses the nested objects' and lists' own toString output, so the text grows with the
        // number of classes and clients.
        return "ClassSchedule [id=" + id + ", semesterId=" + semesterId + ", action=" + action
                + ", daySunday=" + daySunday + ", dayMonday=" + dayMonday + ", dayTuesday=" + dayTuesday
                + ", dayWednesday=" + dayWednesday + ", dayThursday=" + dayThursday + ", dayFriday="
                + dayFriday + ", daySaturday=" + daySaturday + ", startTime=" + startTime + ", endTime="
                + endTime + ", startDate=" + startDate + ", endDate=" + endDate + ", staff=" + staff
                + ", location=" + location + ", classDescription=" + classDescription + ", classes=" + classes
                + ", clients=" + clients + ", isAvailable=" + isAvailable + "]";
    }
}
