/*
 * Pairs one link address with the text shown for it; both are plain strings with no checks, null
 * until set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * An extra link shown on the contact screen.
 */
public class ExtraLink implements Serializable {

    private static final long serialVersionUID = 3344236336884813088L;
    /**
     * Stored as given; nothing here checks that it parses as a URL.
     */
    private String url;
    private String label;

    public ExtraLink() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "ExtraLink [url=" + url + ", label=" + label + "]";
    }
}
