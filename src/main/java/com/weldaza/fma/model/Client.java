/*
 * Holds one client record that is filled through setters and read through getters, most of them
 * plain pass-through. Two methods carry logic. getAccountBalance replaces a missing balance with 0
 * and keeps it. isActionFailed reports whether the booking action for this client failed, and
 * ClassSchedule.hasFailedAction checks it across a schedule's clients. The nested ClientCreditCard
 * and the message list are held by reference, and toString prints the whole record, card included.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A client (gym member) as the booking API returns it. Every field is null until it is set.
 * The password is left out of toString, since clients are logged.
 */
public class Client implements Serializable {

    /**
     * Changing this value makes Client objects serialized under the old value fail to deserialize,
     * so keep it unless the stored form may be dropped.
     */
    private static final long serialVersionUID = 833105802964265960L;
    /**
     * The client id is text here, while ClassDescription uses an Integer id, so compare it with
     * equals rather than numerically.
     */
    private String id;
    /**
     * First, middle and last name are held apart; no combined display name is built in this class.
     */
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Holds the server's result code for this client; isActionFailed compares it with
     * ClassData.ACTION_CODE_FAILED.
     */
    private String action;
    private Boolean isProspect;
    /**
     * Unlike Appointment.getMessages, getMessages here returns the field as it stands, so it can
     * be null until setMessages is called.
     */
    private List<String> messages;
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String email;
    private String gender;
    private String mobilePhone;
    private String homePhone;
    private String workPhone;
    /**
     * Stored as text rather than a Boolean like isProspect, so whatever string the setter receives
     * is kept unchanged.
     */
    private String emailOptIn;
    /**
     * Stored as a plain string; nothing in this class checks that it is a valid URL.
     */
    private String photoURL;
    private String username;
    /**
     * Kept out of toString and read back through getPassword.
     */
    private String password;
    private String referredBy;
    /**
     * getBirthDate hands out this Date object itself, so changing the returned Date changes the
     * client's stored birth date.
     */
    private Date birthDate;
    /**
     * The three emergency contact fields are independent strings; none is required when another is
     * set.
     */
    private String emergencyContactInfoName;
    private String emergencyContactInfoPhone;
    private String emergencyContactInfoRelationship;
    /**
     * Boxed so the field can stay null until set; getAccountBalance replaces null with 0.
     */
    private Double accountBalance;
    /**
     * Held by reference, so setters called on the card returned by getClientCreditCard change the
     * card this client holds.
     */
    private ClientCreditCard clientCreditCard;

    public Client() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIsProspect(Boolean isProspect) {
        this.isProspect = isProspect;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getEmergencyContactInfoName() {
        return emergencyContactInfoName;
    }

    public void setEmergencyContactInfoName(String emergencyContactInfoName) {
        this.emergencyContactInfoName = emergencyContactInfoName;
    }

    public String getEmergencyContactInfoPhone() {
        return emergencyContactInfoPhone;
    }

    public void setEmergencyContactInfoPhone(String emergencyContactInfoPhone) {
        this.emergencyContactInfoPhone = emergencyContactInfoPhone;
    }

    public String getEmergencyContactInfoRelationship() {
        return emergencyContactInfoRelationship;
    }

    public void setEmergencyContactInfoRelationship(String emergencyContactInfoRelationship) {
        this.emergencyContactInfoRelationship = emergencyContactInfoRelationship;
    }

    /**
     * A null value is stored as 0 and returned, like ClassData's getters, so callers can use it
     * as a double.
     */
    public Double getAccountBalance() {
        // The default is written back to the field, so after one call toString prints
        // accountBalance=0.0 instead of accountBalance=null.
        if (accountBalance == null) {
            accountBalance = 0D;
        }
        return accountBalance;
    }

    public void setAccountBalance(Double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public ClientCreditCard getClientCreditCard() {
        return clientCreditCard;
    }

    public void setClientCreditCard(ClientCreditCard clientCreditCard) {
        this.clientCreditCard = clientCreditCard;
    }

    /**
     * True when the action is ClassData.ACTION_CODE_FAILED. A null action gives false.
     */
    public boolean isActionFailed() {
        // Calling equals on the constant rather than on action keeps a null action from throwing
        // NullPointerException.
        return ClassData.ACTION_CODE_FAILED.equals(action);
    }

    @Override
    public String toString() {
        // ClientCreditCard.toString is nested at the end, so the card type, last four digits,
        // expiry and billing address appear in the same text as the client's contact details.
        return "Client [id=" + id + ", firstName=" + firstName + ", middleName=" + middleName + ", lastName="
                + lastName + ", action=" + action + ", isProspect=" + isProspect + ", messages=" + messages
                + ", addressLine1=" + addressLine1 + ", addressLine2=" + addressLine2 + ", city=" + city
                + ", state=" + state + ", country=" + country + ", postalCode=" + postalCode + ", email="
                + email + ", gender=" + gender + ", mobilePhone=" + mobilePhone + ", homePhone=" + homePhone
                + ", workPhone=" + workPhone + ", emailOptIn=" + emailOptIn + ", photoURL=" + photoURL
                + ", username=" + username + ", referredBy=" + referredBy + ", birthDate=" + birthDate
                + ", emergencyContactInfoName=" + emergencyContactInfoName + ", emergencyContactInfoPhone="
                + emergencyContactInfoPhone + ", emergencyContactInfoRelationship="
                + emergencyContactInfoRelationship + ", accountBalance=" + accountBalance
                + ", clientCreditCard=" + clientCreditCard + "]";
    }
}
