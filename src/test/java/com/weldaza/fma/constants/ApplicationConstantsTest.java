package com.weldaza.fma.constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The values of fma.properties reach the constants the app reads.
 */
public class ApplicationConstantsTest {

    @Test
    public void serverAddressesPointAtTheStubServers() {
        assertEquals("1001", ApplicationConstants.OWNER_ID);
        assertEquals("http://127.0.0.1:18080", ApplicationConstants.BASE_JSON_SERVER_URI);
        assertEquals("http://127.0.0.1:18081", ApplicationConstants.BASE_SOAP_SERVER_URI);
        assertEquals("http://127.0.0.1:18080/images/", ApplicationConstants.BASE_PROMO_IMAGE_URI);
        assertEquals("http://127.0.0.1:18080/webpayments?studioid=", ApplicationConstants.WEB_PAYMENT_URL);
        assertEquals("http://127.0.0.1:18080/webpayments/logout", ApplicationConstants.WEB_LOGOUT_URL);
    }

    @Test
    public void customizationsLetEveryScreenBeReached() {
        assertTrue(ApplicationConstants.CUSTOMIZATION_ENABLE_CREATE_ACCOUNT);
        assertTrue(ApplicationConstants.SHOW_LOGOUT_USER_OPTION);
        assertTrue(ApplicationConstants.CUSTOMIZATION_SHOW_CONTACT_MAP);
        assertFalse(ApplicationConstants.CUSTOMIZATION_HIDE_CANCELLED_CLASSES);
        assertFalse(ApplicationConstants.CUSTOMIZATION_WS_DISABLED);
        assertArrayEquals(new String[] { "" }, ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS);
        assertArrayEquals(new String[] { "" }, ApplicationConstants.CUSTOMIZATION_BUY_SERVICES_FILTER);
        assertFalse(LogConstants.DEBUG);
    }
}
