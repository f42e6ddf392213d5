/*
 * Reads the checkout reply into a CheckoutShoppingCartResponse. After the base parser takes the
 * status fields, parseDataTag sends the four data children by name to their own parsers, or to
 * skipElement in the case of ShoppingCart. Unknown children fall back to the base, which skips
 * them.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ShoppingCart;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads CheckoutShoppingCartResult: the ShoppingCart and, next to it, the Classes, Enrollments and
 * Appointments the sale booked. Nothing inside ShoppingCart is read.
 */
public class CheckoutShoppingCartResponseParser extends BaseMindBodyResponseParser<CheckoutShoppingCartResponse> {

    public static final String BASE_TAG = "CheckoutShoppingCartResult";
    private static final String SHOPPING_CART = "ShoppingCart";
    private static final String CLASSES = "Classes";
    private static final String ENROLLMENTS = "Enrollments";
    private static final String APPOINTMENTS = "Appointments";

    private static CheckoutShoppingCartResponseParser instance = new CheckoutShoppingCartResponseParser();

    public static CheckoutShoppingCartResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected CheckoutShoppingCartResponse createResponseObject() {
        return new CheckoutShoppingCartResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, CheckoutShoppingCartResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Starts as true, so each matched branch needs no flag of its own; only the final else
        // clears it.
        boolean processed = true;
        if (tagName.equals(SHOPPING_CART)) {
            // The cart's subtree is consumed unread; the empty ShoppingCart stored next only marks
            // that the element was present.
            skipElement(parser);
            mindBodyResponse.setShoppingCart(new ShoppingCart());
        } else if (tagName.equals(CLASSES)) {
            mindBodyResponse.setClasses(ClassDataParser.getListParser().parse(parser));
        } else if (tagName.equals(ENROLLMENTS)) {
            // Enrollments come back as ClassSchedule elements, so they use ClassScheduleParser
            // rather than ClassDataParser.
            mindBodyResponse.setEnrollments(ClassScheduleParser.getListParser().parse(parser));
        } else if (tagName.equals(APPOINTMENTS)) {
            mindBodyResponse.setAppointments(AppointmentParser.getListParser().parse(parser));
        } else {
            processed = false;
        }
        return processed;
    }
}
