/*
 * Holds one bookable slot: start, end and bookable-end times with the session type and staff
 * member, and can be copied with clone or written with Java serialization.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A bookable time range of a staff member for a session type.
 */
public class ScheduleItem implements Serializable, Cloneable {

    private static final long serialVersionUID = 6161841303517913865L;
    private Date startDateTime;
    private Date endDateTime;
    /**
     * Kept apart from endDateTime; the two are set independently and nothing here checks their
     * order.
     */
    private Date bookableEndDateTime;
    private SessionType sessionType;
    private Staff staff;

    public ScheduleItem() {
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        // Stored by reference and shared by clones: setTime on this Date changes every copy, while
        // setStartDateTime on one copy replaces only that copy's reference.
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Date getBookableEndDateTime() {
        return bookableEndDateTime;
    }

    public void setBookableEndDateTime(Date bookableEndDateTime) {
        this.bookableEndDateTime = bookableEndDateTime;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    /**
     * A shallow copy: the dates, session type and staff are shared with the original.
     */
    @Override
    public ScheduleItem clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here; the catch only
            // turns the checked exception into an AssertionError so callers need no try block.
            return (ScheduleItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ScheduleItem [startDateTime=" + startDateTime + ", endDateTime=" + endDateTime
                + ", bookableEndDateTime=" + bookableEndDateTime + ", sessionType=" + sessionType + ", staff="
                + staff + "]";
    }
}
