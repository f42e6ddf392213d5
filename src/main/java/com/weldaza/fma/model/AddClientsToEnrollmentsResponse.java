/*
 * Wraps the result of adding clients to enrollments and maps its first enrollment failure to a
 * string resource. It follows the same steps as the class-booking response. Its outside-window
 * case also accepts a second message form, with the phrase repeated on separate lines.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddClientsToEnrollmentsResponse extends BaseMindBodyResponse {

    /**
     * Null until set; getClassesWithFailedAction treats null as empty.
     */
    private List<ClassSchedule> enrollments;

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    /**
     * Gets a list of class schedule items where "FailedAction" appears
     * 
     * @return List<ClassSchedule>
     */
    public List<ClassSchedule> getClassesWithFailedAction() {
        // Returns a new list, empty when there are no enrollments or none has failed.
        List<ClassSchedule> failedClasses = new ArrayList<ClassSchedule>();

        if (enrollments != null) {
            for (ClassSchedule classData : enrollments) {
                if (classData.hasFailedAction()) {
                    failedClasses.add(classData);
                }
            }
        }

        return failedClasses;
    }
    
    @Override
    public int getHumanizedMessageResource() {
        int messageResValue;
        List<ClassSchedule> failedClasses = getClassesWithFailedAction();
        // Only the first failed enrollment's first client's first message is checked; with no
        // failed enrollment, the base message is used.
        ClassSchedule failedClassData = failedClasses.isEmpty() ? null : failedClasses.get(0);
        String message = null;
        if(failedClassData != null && failedClassData.getClients() != null && !failedClassData.getClients().isEmpty()) {
            Client c = failedClassData.getClients().get(0);
            message = c.getMessages().get(0);
        }
        if(message != null) {
            // DOTALL lets the text after the first line break span any number of lines in the
            // already-booked case.
            Matcher m = Pattern.compile("Client is already booked at this time\n.*", Pattern.DOTALL).matcher(message);
            // The first full match wins, in the order written; a message matching none of the
            // patterns falls through to the base mapping.
            if(Pattern.matches("ClientID (.*) has no available payments for ClassID (.*)", message)) {
                messageResValue = R.string.class_error_no_payment_options;
            } else if(Pattern.matches("ClassID: (.*) - Client is outside scheduling window.", message)
                    || Pattern.matches("Client is outside scheduling window.\n.*Client is outside scheduling window.\n.*", message)) {
               // Reached by either form. The second form has no DOTALL, so it needs the phrase
               // twice, each followed by a line break, and a last line with no break. For example,
               // "Client is outside scheduling window.\nClient is outside scheduling window.\n"
               // matches with both wildcards empty.
               messageResValue = R.string.class_error_outside_schedule_window;
            } else if(Pattern.matches("(.*) Class prereq ClassID: (.*) - Client does not meet the prereqs for this class.", message)) {
               messageResValue = R.string.class_error_client_dont_meet_prereqs;
            } else if(Pattern.matches("(.*) in waitlist - Client is already in waitlist.", message)) {
               messageResValue = R.string.class_error_client_already_in_waitlist;
            } else if(m.matches()) {
               messageResValue = R.string.class_error_client_already_booked;
            } else {
               messageResValue = super.getHumanizedMessageResource();
            }
        } else {
            // No failed enrollment, or no client on it, so the base class decides.
            messageResValue = super.getHumanizedMessageResource();
        }
        
        return messageResValue;
    }

    @Override
    public String toString() {
        return "AddClientsToEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + ", isSuccess()="
                + isSuccess() + "]";
    }
}
