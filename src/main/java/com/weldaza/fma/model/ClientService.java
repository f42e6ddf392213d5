/*
 * Holds one owned service as plain fields, with no logic beyond toString. Its three dates record
 * payment, activation and expiry, and program ties the service to the same Program type a
 * ClassDescription refers to.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A service (pricing option) a client owns.
 */
public class ClientService implements Serializable {

    private static final long serialVersionUID = 8400361355350911144L;
    /**
     * A Long, unlike the Integer ids of ClassDescription, so ids beyond the int range still fit.
     */
    private Long clientServiceId;
    private String name;
    private Date paymentDate;
    private Date activeDate;
    /**
     * Nothing in this class orders the three dates, so expirationDate may fall before activeDate
     * or be null.
     */
    private Date expirationDate;
    private Program program;

    public ClientService() {
    }

    public void setClientServiceId(Long clientServiceId) {
        this.clientServiceId = clientServiceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    @Override
    public String toString() {
        return "ClientService [clientServiceId=" + clientServiceId + ", name=" + name + ", paymentDate="
                + paymentDate + ", activeDate=" + activeDate + ", expirationDate=" + expirationDate
                + ", program=" + program + "]";
    }
}
