/*
 * Serializable holder wrapping a single Date; the setter stores the caller's Date object itself,
 * so a later change to that object shows through getDateTime.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A start time at which a session can be booked.
 */
public class Time implements Serializable {

    private static final long serialVersionUID = 4935123995384449257L;
    private Date dateTime;

    public Time() {
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "Time [dateTime=" + dateTime + "]";
    }
}
