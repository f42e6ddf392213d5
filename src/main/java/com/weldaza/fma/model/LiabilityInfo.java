package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Whether new clients must accept a liability release, and its text.
 */
public class LiabilityInfo implements Serializable {

    private static final long serialVersionUID = 8172677222626707627L;
    private Boolean enabled;
    private String liabilityCopy;

    public LiabilityInfo() {
    }

    /**
     * Despite the is prefix, this returns a Boolean. A null value is stored as false and
     * returned, like ClassData's getters.
     */
    public Boolean isEnabled() {
        if (enabled == null) {
            enabled = false;
        }
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getLiabilityCopy() {
        return liabilityCopy;
    }

    public void setLiabilityCopy(String liabilityCopy) {
        this.liabilityCopy = liabilityCopy;
    }

    @Override
    public String toString() {
        return "LiabilityInfo [enabled=" + enabled + ", liabilityCopy=" + liabilityCopy + "]";
    }
}
