/*
 * Serializable holder for a staff member's id, name and image URL; the fields stay null until
 * their setters run, and toString prints all three as they are, null included.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A staff member (instructor).
 */
public class Staff implements Serializable {

    /**
     * A fixed serial id keeps instances serialized earlier readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4691303120080693361L;
    private Long id;
    private String name;
    private String imageUrl;

    public Staff() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "Staff [id=" + id + ", name=" + name + ", imageUrl=" + imageUrl + "]";
    }
}
