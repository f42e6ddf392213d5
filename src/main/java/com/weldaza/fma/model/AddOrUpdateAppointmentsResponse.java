/*
 * Wraps the result of adding or updating one appointment. Success also requires the appointment's
 * own action to have gone through. Its first message is returned raw by getErrorString and mapped
 * to a string resource by getHumanizedMessageResource.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class represents the specific AddOrUpdateAppointments Response
 * 
 */
public class AddOrUpdateAppointmentsResponse extends BaseMindBodyResponse {

    private Appointment appointment;

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }
    
    @Override
    public boolean isSuccess() {
        // Base success alone is not enough: an appointment whose action is failed or none also
        // counts as unsuccessful.
        return super.isSuccess() && !appointment.isActionFailed() && !appointment.isActionNone();
    }

    public String getErrorString() {
        // Returns an empty string, not null, when there is no appointment or it has no message.
        String message = "";
        if (appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }

        return message;
    }

    @Override
    public int getHumanizedMessageResource() {
        int messageResValue;
        String message = null;
        if(appointment != null && !appointment.getMessages().isEmpty()) {
            message = appointment.getMessages().get(0);
        }

        if(message != null) {
            // DOTALL lets both wildcards span line breaks in the already-booked text. The
            // needs-payment check has no DOTALL and runs first.
            Matcher m = Pattern.compile("(.*) Already booked (.*)", Pattern.DOTALL).matcher(message);

            if(Pattern.matches("(.*) Needs payment (.*)", message)) {
                messageResValue = R.string.appointment_no_payment;
            } else if(m.matches()) {
                messageResValue = R.string.class_error_client_already_booked;
            } else {
                // An unmatched message maps to the appointment default text here. The base mapping
                // is used only when there is no message at all.
                messageResValue = R.string.appointment_error_default;
            }
        } else {
            messageResValue = super.getHumanizedMessageResource();
        }
        
        return messageResValue;
    }

    @Override
    public String toString() {
        return "AddOrUpdateAppointmentsResponse [appointment=" + appointment + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }

}
