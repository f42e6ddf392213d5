package com.weldaza.fma.server.api.xml.parsers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers shared by the XML parsers. Every parseX method returns null for null or blank text.
 */
public abstract class BaseXmlDataParser<T> implements XmlDataParser<T> {

    /**
     * Date-time as the SOAP replies and the SQL rows (CONVERT style 126) send it. Fractions of a
     * second or a zone after the seconds are ignored, so the value is read in the device zone.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Returns the text of the current element and leaves the parser on its end tag. An element
     * without text gives "".
     */
    protected String safeNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

    protected Integer parseInteger(String text) {
        return isBlank(text) ? null : Integer.valueOf(text.trim());
    }

    protected Long parseLong(String text) {
        return isBlank(text) ? null : Long.valueOf(text.trim());
    }

    protected Double parseDouble(String text) {
        return isBlank(text) ? null : Double.valueOf(text.trim());
    }

    /**
     * "true" in any case and the SQL bit "1" give true; any other text gives false.
     */
    protected Boolean parseBoolean(String text) {
        if (isBlank(text)) {
            return null;
        }
        String value = text.trim();
        return Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
    }

    protected Date parseDate(String text) throws ParseException {
        if (isBlank(text)) {
            return null;
        }
        String value = text.trim();
        String format = value.indexOf('T') > 0 ? DATE_TIME_FORMAT : DATE_FORMAT;
        return new SimpleDateFormat(format, Locale.US).parse(value);
    }

    /**
     * Skips the current element with all its children and leaves the parser on its end tag.
     */
    protected void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.START_TAG:
                depth++;
                break;
            case XmlPullParser.END_TAG:
                depth--;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads the text of every childTag child of the current element; other children are skipped.
     * Ends on the current element's end tag.
     */
    protected List<String> parseStringList(XmlPullParser parser, String childTag)
            throws XmlPullParserException, IOException {
        List<String> values = new ArrayList<String>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals(childTag)) {
                values.add(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }
        return values;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
