package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An appointment as the booking API returns it after adding it.
 */
public class Appointment implements Serializable {

    private static final long serialVersionUID = 4007554747525096033L;
    private String action;
    private List<String> messages;
    private Date startDateTime;
    private Date endDateTime;
    private Location location;
    private SessionType sessionType;

    public Appointment() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * A null list is stored as an empty list and returned, so this never returns null.
     */
    public List<String> getMessages() {
        if (messages == null) {
            messages = new ArrayList<String>();
        }
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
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

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * True when the action is ClassData.ACTION_CODE_FAILED. A null action gives false.
     */
    public boolean isActionFailed() {
        return ClassData.ACTION_CODE_FAILED.equals(action);
    }

    /**
     * True when the action is ClassData.ACTION_CODE_NONE. A null action gives false.
     */
    public boolean isActionNone() {
        return ClassData.ACTION_CODE_NONE.equals(action);
    }

    @Override
    public String toString() {
        return "Appointment [action=" + action + ", messages=" + messages + ", startDateTime=" + startDateTime
                + ", endDateTime=" + endDateTime + ", location=" + location + ", sessionType=" + sessionType
                + "]";
    }
}
