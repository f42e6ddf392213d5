/*
 * Holds one waitlist record as a plain serializable bean: the client's identity (ClientID, RSSID,
 * names), the class and schedule it refers to, the class timing, the trainer, the enrollment and
 * request dates, and the location. Every field is a boxed or reference type with a public getter
 * and setter and no logic, so any field may be null. The class checks nothing about how its fields
 * relate to each other. toString prints every field in declaration order.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

public class WaitlistEntry implements Serializable
{

  /**
   * Fixed version id for Java serialization; changing it makes WaitlistEntry objects serialized
   * earlier fail to deserialize with InvalidClassException, so change it only when the field
   * layout is meant to break compatibility.
   */
  private static final long serialVersionUID = 1708609408737586315L;
  
  /**
   * Position is stored as given; nothing here ties it to ID or keeps positions unique or ordered
   * across entries.
   */
  private Long    ID;
  private Integer Position;
  private Integer ClassID;
  private String  ClientID;
  private String  RSSID;
  private String  FirstName;
  private String  LastName;
  
  /**
   * ClassScheduleID and ClassDescriptionID are set separately from ClassID, and the bean does not
   * check that they refer to the same class.
   */
  private Integer ClassScheduleID;
  private Integer ClassDescriptionID;
  
  private String  ClassName;
  private String  ClassDescription;
  private Integer SessionTypeID;
  
  /**
   * Two timing forms sit side by side: ClassDate with StartTime/EndTime, and the combined
   * StartDateTime/EndDateTime. Each setter updates only its own field, so a caller that changes
   * one form must also set the other if both are read.
   */
  private Date    ClassDate;
  private Date    StartTime;
  private Date    EndTime;
  private Date    StartDateTime;
  private Date    EndDateTime;
  
  /**
   * TrainerID, TrFirstName, TrLastName and Bio are filled independently of each other; Bio may be
   * long and toString includes it in full.
   */
  private Integer TrainerID;
  private String  TrFirstName;
  private String  TrLastName;
  private String  Bio;
  
  private Date    EnrollmentDateForward;
  private Date    RequestDateTime;
  
  private String  Web;
  private Integer LocationID;
  private String  LocationName;
  
  public Long
  getID()
  {
    return ID;
  }
  
  public void
  setID(Long iD)
  {
    ID = iD;
  }
  
  public Integer
  getPosition()
  {
    return Position;
  }
  
  public void
  setPosition(Integer position)
  {
    Position = position;
  }
  
  public Integer
  getClassID()
  {
    return ClassID;
  }
  
  public void
  setClassID(Integer classID)
  {
    ClassID = classID;
  }
  
  public String
  getClientID()
  {
    return ClientID;
  }
  
  public void
  setClientID(String clientID)
  {
    ClientID = clientID;
  }
  
  public String
  getRSSID()
  {
    return RSSID;
  }
  
  public void
  setRSSID(String rSSID)
  {
    RSSID = rSSID;
  }
  
  public String
  getFirstName()
  {
    return FirstName;
  }
  
  public void
  setFirstName(String firstName)
  {
    FirstName = firstName;
  }
  
  public String
  getLastName()
  {
    return LastName;
  }
  
  public void
  setLastName(String lastName)
  {
    LastName = lastName;
  }
  
  public Integer
  getClassScheduleID()
  {
    return ClassScheduleID;
  }
  
  public void
  setClassScheduleID(Integer classScheduleID)
  {
    ClassScheduleID = classScheduleID;
  }
  
  public Integer
  getClassDescriptionID()
  {
    return ClassDescriptionID;
  }
  
  public void
  setClassDescriptionID(Integer classDescriptionID)
  {
    ClassDescriptionID = classDescriptionID;
  }
  
  public String
  getClassName()
  {
    return ClassName;
  }
  
  public void
  setClassName(String className)
  {
    ClassName = className;
  }
  
  public String
  getClassDescription()
  {
    return ClassDescription;
  }
  
  public void
  setClassDescription(String classDescription)
  {
    ClassDescription = classDescription;
  }
  
  public Integer
  getSessionTypeID()
  {
    return SessionTypeID;
  }
  
  public void
  setSessionTypeID(Integer sessionTypeID)
  {
    SessionTypeID = sessionTypeID;
  }
  
  /**
   * Returns the stored Date object itself, not a copy, so mutating the result (for example with
   * setTime) changes this entry; the same holds for every Date getter and setter here.
   */
  public Date
  getClassDate()
  {
    return ClassDate;
  }
  
  public void
  setClassDate(Date classDate)
  {
    ClassDate = classDate;
  }
  
  public Date
  getStartTime()
  {
    return StartTime;
  }
  
  public void
  setStartTime(Date startTime)
  {
    StartTime = startTime;
  }
  
  public Date
  getEndTime()
  {
    return EndTime;
  }
  
  public void
  setEndTime(Date endTime)
  {
    EndTime = endTime;
  }
  
  public Date
  getStartDateTime()
  {
    return StartDateTime;
  }
  
  public void
  setStartDateTime(Date startDateTime)
  {
    StartDateTime = startDateTime;
  }
  
  public Date
  getEndDateTime()
  {
    return EndDateTime;
  }
  
  public void
  setEndDateTime(Date endDateTime)
  {
    EndDateTime = endDateTime;
  }
  
  public Integer
  getTrainerID()
  {
    return TrainerID;
  }
  
  public void
  setTrainerID(Integer trainerID)
  {
    TrainerID = trainerID;
  }
  
  public String
  getTrFirstName()
  {
    return TrFirstName;
  }
  
  public void
  setTrFirstName(String trFirstName)
  {
    TrFirstName = trFirstName;
  }
  
  public String
  getTrLastName()
  {
    return TrLastName;
  }
  
  public void
  setTrLastName(String trLastName)
  {
    TrLastName = trLastName;
  }
  
  public String
  getBio()
  {
    return Bio;
  }
  
  public void
  setBio(String bio)
  {
    Bio = bio;
  }
  
  public Date
  getEnrollmentDateForward()
  {
    return EnrollmentDateForward;
  }
  
  public void
  setEnrollmentDateForward(Date enrollmentDateForward)
  {
    EnrollmentDateForward = enrollmentDateForward;
  }
  
  public Date
  getRequestDateTime()
  {
    return RequestDateTime;
  }
  
  public void
  setRequestDateTime(Date requestDateTime)
  {
    RequestDateTime = requestDateTime;
  }
  
  public String
  getWeb()
  {
    return Web;
  }
  
  public void
  setWeb(String web)
  {
    Web = web;
  }
  
  public Integer
  getLocationID()
  {
    return LocationID;
  }
  
  public void
  setLocationID(Integer locationID)
  {
    LocationID = locationID;
  }
  
  public String
  getLocationName()
  {
    return LocationName;
  }
  
  public void
  setLocationName(String locationName)
  {
    LocationName = locationName;
  }
  
  @Override
  public String
  toString()
  {
    // Concatenation turns null fields into the text null, so a fresh entry prints as WaitlistEntry
    // [ID=null, Position=null, ...]. Dates print through Date.toString, which uses the default
    // time zone.
    return "WaitlistEntry [ID=" + ID + ", Position=" + Position + ", ClassID=" + ClassID + ", ClientID="
        + ClientID + ", RSSID=" + RSSID + ", FirstName=" + FirstName + ", LastName=" + LastName
        + ", ClassScheduleID=" + ClassScheduleID + ", ClassDescriptionID=" + ClassDescriptionID + ", ClassName="
        + ClassName + ", ClassDescription=" + ClassDescription + ", SessionTypeID=" + SessionTypeID + ", ClassDate="
        + ClassDate + ", StartTime=" + StartTime + ", EndTime=" + EndTime + ", StartDateTime=" + StartDateTime
        + ", EndDateTime=" + EndDateTime + ", TrainerID=" + TrainerID + ", TrFirstName=" + TrFirstName
        + ", TrLastName=" + TrLastName + ", Bio=" + Bio + ", EnrollmentDateForward=" + EnrollmentDateForward
        + ", RequestDateTime=" + RequestDateTime + ", Web=" + Web + ", LocationID=" + LocationID + ", LocationName="
        + LocationName + "]";
  }
  
}
