package com.weldaza.fma.constants;

/**
 * Server error texts the application recognises.
 */
public class ErrorConstants {

    /**
     * The message the booking API gives when a client has no payment for a class. Arguments: the
     * client id, then the class id.
     */
    public static final String NEEDS_PAYMENT_ERROR_MESSAGE_FORMAT = "ClientID %s has no available payments for ClassID %s";
}
