/*
 * Models one scheduled class: capacity and booking counts, status flags, start and end times, and
 * its location, staff, description, visits, clients and waitlist entry. Several getters turn a
 * null count or flag into 0 or false and store that default, so later reads and toString see it.
 * hasFailedAction and hasNeedsPaymentError scan the attached clients, and getClassState reduces
 * the flags and counts to one ClassRowState by testing them in a fixed order. Equality and hashing
 * use id alone.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.constants.ErrorConstants;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassData implements Serializable {
	/**
	 * Kept fixed so serialized instances stay readable while the fields are unchanged; the lists
	 * and related objects are written too, so their runtime objects must be serializable as well.
	 */
	private static final long serialVersionUID = -3137321161256689040L;
	private Integer classScheduleId;
    private List<Visit> visits;
    private List<Client> clients;
    private Location location;
    private Integer maxCapacity;
    private Integer webCapacity;
    private Integer totalBooked;
    private Integer webBooked;
    private Integer semesterId;
    private Boolean isCanceled;
    private String action;
    private Integer id;
    private Boolean isAvailable;
    private Boolean isWaitlistAvailable;
    private Boolean active;
    private Boolean isReservation;
    private Boolean isEnrolled;
    private Boolean hideCancel;
    private Date startDateTime;
    private Date endDateTime;
    private ClassDescription classDescription;
    private Staff staff;
    private Long visitId;
    private String substitute;
    private WaitlistEntry waitlistEntry;  

	public static String ACTION_CODE_NONE = "None";
	public static String ACTION_CODE_ADDED = "Added";
	public static String ACTION_CODE_UPDATED = "Updated";
	public static String ACTION_CODE_FAILED = "Failed";

	public ClassData() {
    }

    public Integer getClassScheduleId() {
        return classScheduleId;
    }

    public void setClassScheduleId(Integer classScheduleId) {
        this.classScheduleId = classScheduleId;
    }

    public Integer getMaxCapacity() {
        // Stores the default in the field instead of only returning it; getClassState compares
        // this value with 0, which would throw on a null Integer without the default.
        if (maxCapacity == null) {
            maxCapacity = 0;
        }
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public Integer getWebCapacity() {
        // Same store-on-read default; when getClassState reaches its capacity check, a missing web
        // capacity reads as 0 and the class shows as NotBookable.
        if (webCapacity == null) {
            webCapacity = 0;
        }
        return webCapacity;
    }

    public void setWebCapacity(Integer webCapacity) {
        this.webCapacity = webCapacity;
    }

    public Integer getTotalBooked() {
        if (totalBooked == null) {
            totalBooked = 0;
        }
        return totalBooked;
    }

    public void setTotalBooked(Integer totalBooked) {
        this.totalBooked = totalBooked;
    }

    /**
     * No default here, so this can return null.
     */
    public Integer getWebBooked() {
        return webBooked;
    }

    public void setWebBooked(Integer webBooked) {
        this.webBooked = webBooked;
    }

    public Integer getSemesterId() {
        return semesterId;
    }

    public void setSemesterId(Integer semesterId) {
        this.semesterId = semesterId;
    }

    public Boolean getIsCanceled() {
        // An unset flag is stored as false, so getClassState treats the class as not canceled.
        if (isCanceled == null) {
            isCanceled = false;
        }
        return isCanceled;
    }

    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsAvailable() {
        // Defaults to false, and getClassState returns Available only when this is true.
        if (isAvailable == null) {
            isAvailable = false;
        }
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public Boolean getIsWaitlistAvailable() {
        // Defaults to false; when true, getClassState passes its first NotAvailable test and can
        // report FullyAllocatedWithWaitlist.
        if (isWaitlistAvailable == null) {
        	isWaitlistAvailable = false;
        }
        return isWaitlistAvailable;
    }

    public void setIsWaitlistAvailable(Boolean isWaitlistAvailable) {
        this.isWaitlistAvailable = isWaitlistAvailable;
    }
    
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * May return null, which getClassState checks before unboxing.
     */
    public Boolean getIsReservation() {
        return isReservation;
    }

    public void setIsReservation(Boolean isReservation) {
        this.isReservation = isReservation;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(ClassDescription classDescription) {
        this.classDescription = classDescription;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    public List<Client> getClients() {
        return clients;
    }

    public void setClients(List<Client> clients) {
        this.clients = clients;
    }
    
    public Long getVisitId() {
        return visitId;
    }

    public void setVisitId(Long visitId) {
        this.visitId = visitId;
    }
    
    public Boolean getIsEnrolled() {
        return isEnrolled;
    }

    public void setIsEnrolled(Boolean isEnrolled) {
        this.isEnrolled = isEnrolled;
    }
    
    public Boolean getHideCancel() {
		return hideCancel;
	}

	public void setHideCancel(Boolean hideCancel) {
		this.hideCancel = hideCancel;
	}

	public String getSubstitute() {
        return substitute;
    }

    public void setSubstitute(String substitute) {
        this.substitute = substitute;
    }

    public WaitlistEntry getWaitlistEntry() {
        return waitlistEntry;
    }

    public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
        this.waitlistEntry = waitlistEntry;
    }

    /**
     * Returns true at the first client whose action failed; a null or empty client list gives
     * false.
     */
    public boolean hasFailedAction() {
        if (clients != null) {
            for (Client c : clients) {
                if (c.isActionFailed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasNeedsPaymentError() {
        if (clients != null) {
            for (Client c : clients) {
                if (c.isActionFailed()) {
                    List<String> messages = c.getMessages();
                    // For each failed client, builds the exact message expected for that client
                    // and this class; the null Locale means no localization is applied, and the
                    // class id is passed in its string form.
                    String needsPaymentError = String.format(
                            (Locale) null,
                            ErrorConstants.NEEDS_PAYMENT_ERROR_MESSAGE_FORMAT,
                            c.getId(), this.getId().toString()
                    );
                    // List.contains compares with equals, so only an identical message matches; a
                    // failed client with a null message list is skipped.
                    if (messages != null && messages.contains(needsPaymentError)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same id are equal whatever their other fields hold; null and
        // other types are never equal.
        if (!(o instanceof ClassData)) {
            return false;
        }
        ClassData c = (ClassData) o;
        return id.equals(c.getId());
    }

    @Override
    public int hashCode() {
        // Hashes id alone, in step with equals, with 0 for a null id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ClassData [classScheduleId=" + classScheduleId + ", visits="
                + visits + ", clients=" + clients + ", location=" + location
                + ", maxCapacity=" + maxCapacity + ", webCapacity="
                + webCapacity + ", totalBooked=" + totalBooked + ", webBooked="
                + webBooked + ", semesterId=" + semesterId + ", isCanceled="
                + isCanceled + ", action=" + action + ", id=" + id
                + ", isAvailable=" + isAvailable + ", isWaitlistAvailable="
                + isWaitlistAvailable + ", active=" + active
                + ", isReservation=" + isReservation + ", startDateTime="
                + startDateTime + ", endDateTime=" + endDateTime
                + ", classDescription=" + classDescription + ", staff=" + staff
                + ", visitId=" + visitId + "]";
    }
    
    /**
     * States for one class row, picked by getClassState; the order of its checks, not the order of
     * these constants, decides which state wins.
     */
    public enum ClassRowState {
        NotAvailable,
        Reserved,
        Waitlisted,
        FullyAllocatedWithWaitlist,
        FullyAllocated,
        NotBookable,
        Available
    }
    
    // Unavailable classes that have a capacity or have already started are never bookable
    public ClassRowState getClassState()
    {
    	// Short-circuiting reads the start time only when both flags are false and maxCapacity is
    	// 0; e.g. maxCapacity 20 with both flags false returns NotAvailable at once, while
    	// maxCapacity 0 with a future start moves on to the later checks.
    	if((!getIsAvailable() && !getIsWaitlistAvailable()) && (getMaxCapacity() != 0 || getStartDateTime().before(Calendar.getInstance().getTime())))
    	{
    		return ClassRowState.NotAvailable;
    	}
    	else if(getIsReservation() != null && getIsReservation())
    	{
    		// A reservation outranks every later state, including a waitlist entry or a full
    		// class.
    		return ClassRowState.Reserved;
    	}
    	else if(getWaitlistEntry() != null)
    	{
    		// The class's own waitlist entry is reported before general waitlist availability.
    		return ClassRowState.Waitlisted;
    	}
    	else if(getIsWaitlistAvailable())
    	{
    		// Ignores the counts: with the waitlist open and no reservation or entry, 20 booked of
    		// 20 gives FullyAllocatedWithWaitlist, not FullyAllocated.
    		return ClassRowState.FullyAllocatedWithWaitlist;
    	}
    	else if(getWebCapacity() <= 0 || getMaxCapacity() == 0)
    	{
    		// Tested before cancellation, so a canceled class whose web capacity is 0 shows
    		// NotBookable rather than NotAvailable.
    		return ClassRowState.NotBookable;
    	}
    	else if(getIsCanceled())
    	{
    		return ClassRowState.NotAvailable;
    	}
    	else if(getTotalBooked() >= getMaxCapacity())
    	{
    		// E.g. isAvailable true, maxCapacity 20, webCapacity 5 and totalBooked 20 gives
    		// FullyAllocated; at 19 booked the time check below decides.
    		return ClassRowState.FullyAllocated;
    	}
    	else if(getIsAvailable() && getStartDateTime().after(Calendar.getInstance().getTime()))
    	{	
    		// Needs the available flag and a start strictly after now; a class that has started,
    		// or starts this instant, falls through to NotAvailable.
    		return ClassRowState.Available;
    	}
    	else
    	{
    		return ClassRowState.NotAvailable;
    	}
    }
}
