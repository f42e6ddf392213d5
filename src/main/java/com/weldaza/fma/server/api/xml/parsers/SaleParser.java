/*
 * Turns a Sale element into a Sale, reading only SaleDateTime through parseDate and skipping every
 * other child. It is entered on the Sale start tag and leaves on the matching end tag, which lets
 * SaleItemParser call it in the middle of its own child loop.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Sale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a Sale from its SaleDateTime child. Any other child is skipped.
 */
public class SaleParser extends BaseXmlDataParser<Sale> {
    private static final String SALE = "Sale";
    private static final String SALE_DATE_TIME = "SaleDateTime";

    private static final String TAG = SaleParser.class.getSimpleName();

    /**
     * Handed out by getParser, so nested callers all share one object.
     */
    private static SaleParser instance = new SaleParser();

    public static SaleParser getParser() {
        return instance;
    }

    @Override
    public Sale parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SALE);

        Sale sale = new Sale();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(SALE_DATE_TIME)) {
                // A repeated SaleDateTime calls the setter again with the later value.
                sale.setSaleDateTime(parseDate(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
        }

        // Throws unless the loop ended on Sale's own end tag.
        parser.require(XmlPullParser.END_TAG, null, SALE);

        return sale;
    }
}
