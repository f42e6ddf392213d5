/*
 * Serializable set of per-gym options: feature switches, display choices, a service sort order, a
 * barcode format and a list of service category ids. Each option is a plain getter and setter pair
 * over one field; the wrapper Boolean getters return null when a value was never set, except
 * isAndroidEnabled, which turns null into false. getServicesSortOrder is the only field with a
 * starting value, and toString lists the options for logging.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.weldaza.fma.util.StringUtil;
import com.google.zxing.BarcodeFormat;

import java.io.Serializable;

public class GymSettings implements Serializable {

    /**
     * Kept fixed so serialized settings stay readable while the fields are unchanged; the
     * BarcodeFormat and sort order enums are serialized by constant name.
     */
    private static final long serialVersionUID = 8672111847565588877L;
    private Boolean allowMobileSignup;
    private Boolean recurringReservations;
    /**
     * Barcode format from the ZXing library; null until a setter supplies one.
     */
    private BarcodeFormat barcodeType;
    /**
     * Starts at PRICE_ASC so a gym with no stored choice still has a sort order; calling the
     * setter with null replaces it with null.
     */
    private GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
    /**
     * The array is stored and returned by reference, so changes a caller makes to it after setting
     * or getting show up in these settings too.
     */
    private String[] serviceCategoriesIdsFilter;
    private Boolean androidEnabled;
    /**
     * Integer with no default, so null means never set rather than zero lines.
     */
    private Integer appointmentsDescriptionLines;
    private Boolean enableWorkshops;
    private Boolean enableAppointments;
    private Boolean enableClasses;
    private Boolean enableMyInfoAppointments;
    private Boolean groupAppointmentsPrograms;
    private Boolean sortAppointmentsByDate;
    private Boolean enableWhatshotTab;
    private Boolean enableBuyServicesTab;
    private Boolean instructorNameAvailable;
    private Boolean spaceInClassAvailable;
    private Boolean classDurationAvailable;

    /**
     * Returns the wrapper as is; unboxing it into a boolean while it is null throws
     * NullPointerException, so callers need a null check or Boolean.TRUE.equals.
     */
    public Boolean isInstructorNameAvailable() {
        return instructorNameAvailable;
    }

    public void setInstructorNameAvailable(Boolean instructorNameAvailable) {
        this.instructorNameAvailable = instructorNameAvailable;
    }

    public Boolean isSpaceInClassAvailable() {
        return spaceInClassAvailable;
    }

    public void setSpaceInClassAvailable(Boolean spaceInClassAvailable) {
        this.spaceInClassAvailable = spaceInClassAvailable;
    }

    public Boolean isClassDurationAvailable() {
        return classDurationAvailable;
    }

    public void setClassDurationAvailable(Boolean classDurationAvailable) {
        this.classDurationAvailable = classDurationAvailable;
    }

    /**
     * Same three-state result as the other wrapper getters: TRUE, FALSE, or null when never set.
     */
    public Boolean isAllowMobileSignup() {
        return allowMobileSignup;
    }

    public void setAllowMobileSignup(Boolean allowMobileSignup) {
        this.allowMobileSignup = allowMobileSignup;
    }

    public Boolean isRecurringReservations() {
        return recurringReservations;
    }

    /**
     * Collapses three states to two: null and FALSE both give false and only TRUE gives true, so
     * the primitive result can be used directly.
     */
    public boolean isAndroidEnabled() {
        return androidEnabled != null && Boolean.TRUE.equals(androidEnabled);
    }

    public void setAndroidEnabled(Boolean androidEnabled) {
        this.androidEnabled = androidEnabled;
    }

    /**
     * Returns the same array held in the field, or null when never set.
     */
    public String[] getServiceCategoriesIdsFilter() {
        return serviceCategoriesIdsFilter;
    }

    public void setServiceCategoriesIdsFilter(String[] serviceCategoriesIdsFilter) {
        this.serviceCategoriesIdsFilter = serviceCategoriesIdsFilter;
    }

    public void setRecurringReservations(Boolean recurringReservations) {
        this.recurringReservations = recurringReservations;
    }

    public BarcodeFormat getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeFormat barcodeType) {
        this.barcodeType = barcodeType;
    }

    /**
     * Returns PRICE_ASC unless a setter replaced it, and null if it was set to null.
     */
    public GetServicesSortOrder getGetServicesSortOrder() {
        return getServicesSortOrder;
    }

    public void setGetServicesSortOrder(GetServicesSortOrder getServicesSortOrder) {
        this.getServicesSortOrder = getServicesSortOrder;
    }

    public Integer getAppointmentsDescriptionLines() {
        return appointmentsDescriptionLines;
    }

    public void setAppointmentsDescriptionLines(Integer appointmentsDescriptionLines) {
        this.appointmentsDescriptionLines = appointmentsDescriptionLines;
    }

    /**
     * The enable flags here and below keep three states, TRUE, FALSE and null for never set; this
     * class picks no default for them.
     */
    public Boolean getEnableWorkshops() {
        return enableWorkshops;
    }

    public void setEnableWorkshops(Boolean enableWorkshops) {
        this.enableWorkshops = enableWorkshops;
    }

    public Boolean getEnableAppointments() {
        return enableAppointments;
    }

    public void setEnableAppointments(Boolean enableAppointments) {
        this.enableAppointments = enableAppointments;
    }

    public Boolean getEnableClasses() {
        return enableClasses;
    }

    public void setEnableClasses(Boolean enableClasses) {
        this.enableClasses = enableClasses;
    }

    public Boolean getEnableMyInfoAppointments() {
        return enableMyInfoAppointments;
    }

    public void setEnableMyInfoAppointments(Boolean enableMyInfoAppointments) {
        this.enableMyInfoAppointments = enableMyInfoAppointments;
    }

    public Boolean getGroupAppointmentsPrograms() {
        return groupAppointmentsPrograms;
    }

    public void setGroupAppointmentsPrograms(Boolean groupAppointmentsPrograms) {
        this.groupAppointmentsPrograms = groupAppointmentsPrograms;
    }

    public Boolean getSortAppointmentsByDate() {
        return sortAppointmentsByDate;
    }

    public void setSortAppointmentsByDate(Boolean sortAppointmentsByDate) {
        this.sortAppointmentsByDate = sortAppointmentsByDate;
    }

    public Boolean getEnableBuyServicesTab() {
        return enableBuyServicesTab;
    }

    public void setEnableBuyServicesTab(Boolean enableBuyServicesTab) {
        this.enableBuyServicesTab = enableBuyServicesTab;
    }

    public Boolean getEnableWhatshotTab() {
        return enableWhatshotTab;
    }

    public void setEnableWhatshotTab(Boolean enableWhatshotTab) {
        this.enableWhatshotTab = enableWhatshotTab;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so unset options print as null; the category ids are joined
        // with commas inside square brackets through StringUtil.join.
        return "GymSettings [instructorName= " + instructorNameAvailable + ", allowSignup=" + allowMobileSignup
                + ", showSpaceAvailableInClass=" + spaceInClassAvailable + ", showClassDuration="
                + classDurationAvailable + ", recurringReservations=" + recurringReservations + ", barcodeType="
                + barcodeType + ", getServicesSortOrder=" + getServicesSortOrder + ", showClassDuration="
                + classDurationAvailable + ", recurringReservations=" + recurringReservations
                + ", appointmentsDescriptionLines=" + appointmentsDescriptionLines + ", enableWorkshops="
                + enableWorkshops + ", enableAppointments=" + enableAppointments + ", enableClasses=" + enableClasses
                + ", enableMyInfoAppointments=" + enableMyInfoAppointments + ", groupAppointmentsPrograms="
                + groupAppointmentsPrograms + ", sortAppointmentsByDate=" + sortAppointmentsByDate
                + ", enableBuyServicesTab=" + enableBuyServicesTab + ", enableWhatshotTab=" + enableWhatshotTab
                + ", serviceCategoriesIdsFilter=[" + StringUtil.join(serviceCategoriesIdsFilter, ",") + "] ]";
    }
}
