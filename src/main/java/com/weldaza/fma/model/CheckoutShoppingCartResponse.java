/*
 * Wraps the result of checking out a shopping cart, holding classes, enrollments, appointments and
 * the cart. Its humanized text comes from the response-level message only, never from item
 * messages.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Class represents the specific CheckoutShoppingCart Response
 * 
 */
public class CheckoutShoppingCartResponse extends BaseMindBodyResponse {

    /**
     * The four payload fields are plain holders with no checks; a null value stays null.
     */
    private List<ClassData> classes;
    private List<ClassSchedule> enrollments;
    private List<Appointment> appointments;
    private ShoppingCart shoppingCart;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }

    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        this.appointments = appointments;
    }
    
    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }
    
    @Override
    public int getHumanizedMessageResource() {
        int messageResValue;
        // Full match on getMessage(), so "Payment 3 must have a positive amount." maps to the
        // general checkout error. The period in the pattern matches any one character.
        if(Pattern.matches("Payment (.*) must have a positive amount.", getMessage())) {
            messageResValue = R.string.mbo_checkout_error;
        } else if(Pattern.matches("Payment method  does not allow for payments greater than .*", getMessage())) {
            // Reached only when the first pattern fails. The literal keeps two spaces after
            // "method", so the message must carry the same spacing to match.
            messageResValue = R.string.mbo_checkout_error_invalid;
        } else {
            // Any other message keeps the base mapping.
            messageResValue = super.getHumanizedMessageResource();
        }
        
        return messageResValue;
    }

    @Override
    public String toString() {
        return "GetClassesResponse [classes=" + classes + ", enrollments=" + enrollments + ", appointments=" + appointments + 
                ", shoppingCart=" + shoppingCart + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage()
                + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}
