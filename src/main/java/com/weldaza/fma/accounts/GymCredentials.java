package com.weldaza.fma.accounts;

/**
 * The credentials every request to the booking API carries: the source (application) credentials,
 * the site, the gym's user credentials and its location.
 */
public interface GymCredentials {

    String getSourcename();

    String getSourcepass();

    String getSiteid();

    String getUsername();

    String getUserpass();

    String getLocationid();
}
