/*
 * Reads one Row element holding liability settings into a LiabilityInfo: showLiability becomes the
 * enabled flag and liability the copy text, while other children are skipped. Only a list parser
 * is offered, built around the shared instance.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.LiabilityInfo;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the liability info.
 */
public class LiabilityInfoParser extends BaseXmlDataParser<LiabilityInfo> {
    /**
     * Both require calls use this hook, so a subclass that overrides it changes the expected
     * element name at start and end together.
     */
    protected String startTag() {
        return ROW;
    }

    private static final String ROW = "Row";
    /**
     * Constant names match the lowercase child tags they hold, and matching is case-sensitive.
     */
    private static final String showLiability = "showLiability";
    private static final String liability = "liability";

    private static final String TAG = LiabilityInfoParser.class.getSimpleName();

    private static LiabilityInfoParser instance = new LiabilityInfoParser();

    /**
     * @return   Parser for multiple LiabilityInfo objects.
     */
    public static ListXmlDataParser<LiabilityInfo> getListParser() {
        return new ListXmlDataParser<LiabilityInfo>(instance);
    }

    @Override
    public LiabilityInfo parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());

        LiabilityInfo liabilityInfo = new LiabilityInfo();

        // The loop ends when nextTag reaches the Row end tag instead of another child start tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(showLiability)) {
                liabilityInfo.setEnabled(parseBoolean(safeNextText(parser)));
            } else if (name.equals(liability)) {
                liabilityInfo.setLiabilityCopy(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, startTag());

        return liabilityInfo;
    }
}
