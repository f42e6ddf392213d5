/*
 * Turns a Staff element into a Staff, reading ID through parseLong and Name and ImageURL as text,
 * and skipping other children. It starts on the Staff start tag and ends on its end tag, which
 * lets ScheduleItemParser call the shared instance in the middle of its own child loop.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Staff;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a Staff from its ID, Name and ImageURL children. Any other child is skipped.
 */
public class StaffParser extends BaseXmlDataParser<Staff> {
    private static final String STAFF = "Staff";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String IMAGE_URL = "ImageURL";

    private static final String TAG = StaffParser.class.getSimpleName();

    private static StaffParser instance = new StaffParser();

    public static StaffParser getParser() {
        return instance;
    }

    @Override
    public Staff parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, STAFF);

        Staff staff = new Staff();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(ID)) {
                // Staff ids go through parseLong, unlike the parseInteger used for SessionType
                // ids.
                staff.setId(parseLong(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                staff.setName(safeNextText(parser));
            } else if (name.equals(IMAGE_URL)) {
                staff.setImageUrl(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        // Throws unless the loop ended on Staff's own end tag.
        parser.require(XmlPullParser.END_TAG, null, STAFF);

        return staff;
    }
}
