package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.model.Visit;

import java.util.Date;

/**
 * Predicates on a client's visits. A visit is a class when its ClassID is above zero and an
 * appointment when its AppointmentID is above zero. The time tests compare the start date-time
 * with now; a visit without a start is neither before nor after now.
 */
public class VisitsFilter {

    public static boolean isClass(Visit visit) {
        return visit.getClassID() != null && visit.getClassID() > 0;
    }

    public static boolean isAppointment(Visit visit) {
        return visit.getAppointmentID() != null && visit.getAppointmentID() > 0;
    }

    public static boolean isBeforeNow(Visit visit) {
        return visit.getStartDateTime() != null && visit.getStartDateTime().before(new Date());
    }

    public static boolean isAfterNow(Visit visit) {
        return visit.getStartDateTime() != null && visit.getStartDateTime().after(new Date());
    }
}
