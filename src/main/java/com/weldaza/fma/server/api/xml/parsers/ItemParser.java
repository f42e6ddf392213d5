/*
 * Reads one Item element into a Service, filling ID, prices, tax rate, product ID, name and count
 * from child elements and skipping any other child. A shared instance does the work, and
 * getListParser wraps it for runs of sibling Item elements.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ItemParser extends BaseXmlDataParser<Service> {
    private static final String ITEM = "Item";
    private static final String SERVICE_ID = "ID";
    private static final String PRICE = "Price";
    private static final String ONLINE_PRICE = "OnlinePrice";
    private static final String TAX_RATE = "TaxRate";
    private static final String PRODUCT_ID = "ProductID";
    private static final String NAME = "Name";
    private static final String COUNT = "Count";

    private static final String TAG = ItemParser.class.getSimpleName();

    private static ItemParser instance = new ItemParser();

    public static ItemParser getParser() {
        return instance;
    }


    /**
     * Each call builds a new list wrapper, but all of them share the single instance, which keeps
     * no fields of its own.
     */
    public static ListXmlDataParser<Service> getListParser() {
        return new ListXmlDataParser<Service>(instance);
    }


    @Override
    public Service parse(XmlPullParser parser) throws Exception {
        // The parser must sit on the Item start tag; anything else throws before any Service is
        // created.
        parser.require(XmlPullParser.START_TAG, null, ITEM);

        Service service = new Service();

        // nextTag moves to the next child start tag, or to the Item end tag, which ends the loop.
        // Each branch must leave the parser on that child's end tag, so for
        // <Item><ID>7</ID><Extra/></Item> the ID is set, Extra is skipped, and the loop stops at
        // </Item>.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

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
                service.setCount(parseInteger(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, ITEM);

        return service;
    }
}
