/*
 * Wraps the result of adding clients to classes and turns its per-class results into user-facing
 * text. The failed-action filter feeds two methods. getMergedErrorMessages builds one text of
 * dated messages. getHumanizedMessageResource maps the first failure message to a string resource,
 * falling back to the base response when no pattern matches.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToClassesResponse extends BaseMindBodyResponse {

    /**
     * Null until set; the filter methods treat null as no classes.
     */
    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    /**
     * Gets a list of class data items where "FailedAction" appears
     * 
     * @return List<ClassData>
     */
    public List<ClassData> getClassesWithFailedAction() {
        List<ClassData> failedClasses = new ArrayList<ClassData>();

        // A null class list yields an empty list, so callers never receive null from this method.
        if (classes != null) {
            for (ClassData classData : classes) {
                if (classData.hasFailedAction()) {
                    failedClasses.add(classData);
                }
            }
        }

        return failedClasses;
    }

    /**
     * Same filter, but on hasNeedsPaymentError; it also returns an empty list when the class list
     * is null.
     */
    public List<ClassData> getClassesWithNeedsPaymentError() {
        List<ClassData> failedClasses = new ArrayList<ClassData>();

        if (classes != null) {
            for (ClassData classData : classes) {
                if (classData.hasNeedsPaymentError()) {
                    failedClasses.add(classData);
                }
            }
        }

        return failedClasses;
    }

    /**
     * Creates a new string by concatenating an array of strings separated by \n.
     */
    public String getMergedErrorMessages() {
        // SHORT date style in the JVM's default locale, so the date prefix differs by locale.
        DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);

        StringBuilder sb = new StringBuilder();
        for (ClassData clazz : getClassesWithFailedAction()) {
            sb.append(formatter.format(clazz.getStartDateTime()))
                    .append(": ");
            // Only the first client of each failed class contributes messages, each followed by a
            // newline.
            for (String message : clazz.getClients().get(0).getMessages()) {
                sb.append(message).append("\n");
            }
        }

        // Collapses doubled newlines. A class with messages "A" and "B\n" first yields "<date>:
        // A\nB\n\n", which becomes "<date>: A\nB\n". Replacement runs left to right without
        // overlap, so a triple newline still leaves two.
        return sb.toString().replace("\n\n", "\n");
    }
    
    @Override
    public int getHumanizedMessageResource() {
        int messageResValue;
        // Only the first failed class and the first message of its first client are read; with no
        // failed class, the base message is used.
        List<ClassData> failedClasses = getClassesWithFailedAction();
        ClassData failedClassData = failedClasses.isEmpty() ? null : failedClasses.get(0);
        String message = null;
        if(failedClassData != null && failedClassData.getClients() != null && !failedClassData.getClients().isEmpty()) {
            Client c = failedClassData.getClients().get(0);
            message = c.getMessages().get(0);
        }
        if(message != null) {
            // DOTALL lets the trailing .* run across later lines, so "Client is already booked at
            // this time\nfirst\nsecond" matches. The other patterns lack it and fail on any
            // message containing a line break.
            Matcher m = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);
            // Patterns are tried in the order written, and the first full match picks the
            // resource. Pattern.matches needs the whole message to match, so "ClientID 7 has no
            // available payments for ClassID 9" maps to the no-payment text.
            if(Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message)) {
                messageResValue = R.string.class_error_no_payment_options;
            } else if(Pattern.matches("ClassID: (.*) - Client is outside scheduling window.", message)) {
               messageResValue = R.string.class_error_outside_schedule_window;
            } else if(Pattern.matches("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.", message)) {
               messageResValue = R.string.class_error_client_dont_meet_prereqs;
            } else if(Pattern.matches("(.*) in waitlist - Client is already in waitlist.", message)) {
               messageResValue = R.string.class_error_client_already_in_waitlist;
            } else if(m.matches()) {
               messageResValue = R.string.class_error_client_already_booked;
            } else {
               // A message that matches none of the five patterns falls back to the base class
               // mapping.
               messageResValue = super.getHumanizedMessageResource();
            }
        } else {
            messageResValue = super.getHumanizedMessageResource();
        }
        
        return messageResValue;
    }

    @Override
    public String toString() {
        return "AddClientToClassResponse [classes=" + classes + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + ", isSuccess()="
                + isSuccess() + "]";
    }
}
