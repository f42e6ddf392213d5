/*
 * Serializable holder for one contact-screen row: an int type, a title, an info string and an int
 * logo, each read and written through its own accessor. The two ints are 0 until set and the
 * strings are null.
 */
package com.weldaza.fma.model.views;

import java.io.Serializable;

/**
 * One row of the contact screen. The type is the row's view type (0..3), the logo a drawable id.
 */
public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 6969126481062696680L;
    private int type;
    private String title;
    private String info;
    private int logo;

    public ContactInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        // The ints print as raw numbers, so the logo shows as its resource id, not a name.
        return "ContactInfo [type=" + type + ", title=" + title + ", info=" + info + ", logo=" + logo + "]";
    }
}
