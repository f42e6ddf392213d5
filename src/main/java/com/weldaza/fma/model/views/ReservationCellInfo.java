/*
 * Serializable title-and-text pair for one row of the reservation details list; both strings stay
 * null until their setters run, and toString prints them as they are.
 */
package com.weldaza.fma.model.views;

import java.io.Serializable;

/**
 * One row of the reservation details list.
 */
public class ReservationCellInfo implements Serializable {

    private static final long serialVersionUID = 8609314058966118126L;
    private String title;
    private String text;

    public ReservationCellInfo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ReservationCellInfo [title=" + title + ", text=" + text + "]";
    }
}
