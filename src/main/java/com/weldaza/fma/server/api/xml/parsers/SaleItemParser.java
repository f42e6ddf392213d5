/*
 * Turns one SaleItem element into a SaleItem by walking its children in a loop. Text children go
 * through safeNextText and, for numbers, the inherited parseDouble or parseInteger before reaching
 * a setter. A nested Sale element goes to SaleParser's shared instance, and any unrecognised child
 * goes to skipElement. parse must be called with the parser on the SaleItem start tag and returns
 * with it on the matching end tag, which lets list and parent parsers call it in the middle of
 * their own loops.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a SaleItem (one purchased line) from one SaleItem element. Any other child is skipped.
 */
public class SaleItemParser extends BaseXmlDataParser<SaleItem> {
    private static final String SALE_ITEM = "SaleItem";
    private static final String SALE = "Sale";
    private static final String DESCRIPTION = "Description";
    private static final String PRICE = "Price";
    private static final String AMOUNT_PAID = "AmountPaid";
    private static final String TAX = "Tax";
    private static final String QUANTITY = "Quantity";

    private static final String TAG = SaleItemParser.class.getSimpleName();

    /**
     * One shared instance, created with the class; getListParser wraps this same instance in a new
     * ListXmlDataParser on every call.
     */
    private static SaleItemParser instance = new SaleItemParser();

    public static ListXmlDataParser<SaleItem> getListParser() {
        return new ListXmlDataParser<SaleItem>(instance);
    }

    @Override
    public SaleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SALE_ITEM);

        SaleItem saleItem = new SaleItem();

        // nextTag gives START_TAG for each child and END_TAG once they run out. Each branch must
        // consume its child through the child's end tag, so the END_TAG that stops the loop is
        // SaleItem's own. A repeated child calls its setter again, and a missing one is never set.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(SALE)) {
                saleItem.setSale(SaleParser.getParser().parse(parser));
            } else if (name.equals(DESCRIPTION)) {
                saleItem.setDescription(safeNextText(parser));
            } else if (name.equals(PRICE)) {
                saleItem.setPrice(parseDouble(safeNextText(parser)));
            } else if (name.equals(AMOUNT_PAID)) {
                saleItem.setAmountPaid(parseDouble(safeNextText(parser)));
            } else if (name.equals(TAX)) {
                saleItem.setTax(parseDouble(safeNextText(parser)));
            } else if (name.equals(QUANTITY)) {
                saleItem.setQuantity(parseInteger(safeNextText(parser)));
            } else {
                skipElement(parser);
            }
        }

        // Throws when the loop stopped on any end tag other than SaleItem's.
        parser.require(XmlPullParser.END_TAG, null, SALE_ITEM);

        return saleItem;
    }
}
