package com.weldaza.fma.server.api.xml.parsers;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads one value from the element the pull parser is positioned on. Implementations start on the
 * element's start tag and end on its end tag.
 */
public interface XmlDataParser<T> {

    T parse(XmlPullParser parser) throws Exception;
}
