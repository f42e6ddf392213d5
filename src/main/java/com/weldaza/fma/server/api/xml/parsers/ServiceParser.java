/*
 * Turns one service element into a Service. Each known child's text goes through safeNextText and,
 * for numeric fields, parseDouble, parseLong or parseInteger before its setter; unknown children
 * are skipped. The element name comes from startTag, which both the opening and the closing
 * require use, so a subclass can read the same children under another element name. getListParser
 * hands the single shared instance to a new ListXmlDataParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a Service from a Service element. SQLServiceParser reuses it for SQL rows.
 */
public class ServiceParser extends BaseXmlDataParser<Service> {
    private static final String SERVICE = "Service";
    private static final String SERVICE_ID = "ID";
    private static final String PRICE = "Price";
    private static final String ONLINE_PRICE = "OnlinePrice";
    private static final String TAX_RATE = "TaxRate";
    private static final String PRODUCT_ID = "ProductID";
    private static final String NAME = "Name";
    private static final String COUNT = "Count";

    /**
     * Static, so log lines written while a subclass parses still carry this class's name.
     */
    private static final String TAG = ServiceParser.class.getSimpleName();

    private static ServiceParser instance = new ServiceParser();

    public static ListXmlDataParser<Service> getListParser() {
        return new ListXmlDataParser<Service>(instance);
    }

    /**
     * The element each service arrives in.
     */
    protected String startTag() {
        return SERVICE;
    }

    @Override
    public Service parse(XmlPullParser parser) throws Exception {
        // Goes through startTag rather than the constant, so an override changes this check and
        // the closing one together.
        parser.require(XmlPullParser.START_TAG, null, startTag());

        Service service = new Service();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            // ID is kept as text, while ProductID below goes through parseLong.
            if (name.equals(SERVICE_ID)) {
                service.setServiceID(safeNextText(parser));
            } else if (name.equals(PRICE)) {
                service.setPrice(parseDouble(safeNextText(parser)));
            } else if (name.equals(ONLINE_PRICE)) {
                service.setOnlinePrice(parseDouble(safeNextText(parser)));
            } else if (name.equals(TAX_RATE)) {
                service.setTaxRate(parseDouble(safeNextText(parser)));
            } else if (name.equals(PRODUCT_ID)) {
                service.setProductID(parseLong(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                service.setName(safeNextText(parser));
            } else if (name.equals(COUNT)) {
                // Count is read as an integer; Price, OnlinePrice and TaxRate above go through
                // parseDouble.
                service.setCount(parseInteger(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
        }

        // Throws unless the loop ended on the end tag named by startTag.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return service;
    }
}
