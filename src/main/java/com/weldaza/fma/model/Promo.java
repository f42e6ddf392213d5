/*
 * Holds a promotion's title, image url and link as three plain strings with getters and setters,
 * serializable with Java serialization.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A promotion: its image url and the link it opens.
 */
public class Promo implements Serializable {

    private static final long serialVersionUID = 2015347762235382941L;
    private String title;
    /**
     * Stored as text; nothing here checks that url or link are well-formed.
     */
    private String url;
    private String link;

    public Promo() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "Promo [title=" + title + ", url=" + url + ", link=" + link + "]";
    }
}
