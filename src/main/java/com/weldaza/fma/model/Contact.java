/*
 * Holds one gym's public details, opening hours and booking API credentials as plain fields set
 * one by one. It implements GymCredentials through its sourcename, sourcepass, siteid, username,
 * userpass and locationid getters. So the same object that fills the contact screen can be handed
 * straight to code that builds requests. The extra links are a separate list of ExtraLink objects,
 * which toString prints through their own toString.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.accounts.GymCredentials;

import java.io.Serializable;
import java.util.List;

/**
 * A gym's contact details, opening hours and the credentials its requests to the booking API use.
 * The two passwords are left out of toString, since gym info is logged.
 */
public class Contact implements GymCredentials, Serializable {

    /**
     * Changing it makes Contact objects serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 6353762756651267001L;
    private String title;
    private String address;
    private String phone;
    private String email;
    private String website;
    /**
     * Facebook and Twitter values are kept as given; nothing here tells a handle from a full link.
     */
    private String facebook;
    private String twitter;
    private String comments;
    /**
     * Each day's hours are a single string stored as given, not parsed into times, so any format
     * is kept as it is.
     */
    private String monday;
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    /**
     * These six fields back the GymCredentials getters; all are strings, and none is checked for
     * being present here.
     */
    private String sourcename;
    private String sourcepass;
    /**
     * Site and location ids are text, matching the String return types GymCredentials declares.
     */
    private String siteid;
    private String username;
    private String userpass;
    private String locationid;
    /**
     * May be null until set; getExtraLinks returns the field itself, not an empty list or a copy.
     */
    private List<ExtraLink> extraLinks;

    public Contact() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMonday() {
        return monday;
    }

    public void setMonday(String monday) {
        this.monday = monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public void setTuesday(String tuesday) {
        this.tuesday = tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public void setWednesday(String wednesday) {
        this.wednesday = wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public void setThursday(String thursday) {
        this.thursday = thursday;
    }

    public String getFriday() {
        return friday;
    }

    public void setFriday(String friday) {
        this.friday = friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public void setSaturday(String saturday) {
        this.saturday = saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public void setSunday(String sunday) {
        this.sunday = sunday;
    }

    /**
     * This and the next five getters implement GymCredentials, returning the stored fields
     * unchanged.
     */
    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    /**
     * Readable here but left out of toString, like getUserpass.
     */
    public String getSourcepass() {
        return sourcepass;
    }

    public void setSourcepass(String sourcepass) {
        this.sourcepass = sourcepass;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpass() {
        return userpass;
    }

    public void setUserpass(String userpass) {
        this.userpass = userpass;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    /**
     * The returned list is the one stored, so adding to it changes this contact's links.
     */
    public List<ExtraLink> getExtraLinks() {
        return extraLinks;
    }

    public void setExtraLinks(List<ExtraLink> extraLinks) {
        this.extraLinks = extraLinks;
    }

    @Override
    public String toString() {
        // The site id, username and location id stay in the text, so a log line still shows which
        // site and account were used.
        return "Contact [title=" + title + ", address=" + address + ", phone=" + phone + ", email=" + email
                + ", website=" + website + ", facebook=" + facebook + ", twitter=" + twitter + ", comments="
                + comments + ", monday=" + monday + ", tuesday=" + tuesday + ", wednesday=" + wednesday
                + ", thursday=" + thursday + ", friday=" + friday + ", saturday=" + saturday + ", sunday="
                + sunday + ", sourcename=" + sourcename + ", siteid=" + siteid + ", username=" + username
                + ", locationid=" + locationid + ", extraLinks=" + extraLinks + "]";
    }
}
