package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an {@code <Op>Result} element: the status fields every reply carries go into the response
 * object, every other child goes to parseDataTag, and what that leaves is skipped.
 */
public abstract class BaseMindBodyResponseParser<T extends BaseMindBodyResponse> extends BaseXmlDataParser<T> {
    private static final String TAG = BaseMindBodyResponseParser.class.getSimpleName();

    private static final String STATUS = "Status";
    private static final String ERROR_CODE = "ErrorCode";
    private static final String MESSAGE = "Message";
    private static final String XML_DETAIL = "XMLDetail";
    private static final String RESULT_COUNT = "ResultCount";
    private static final String CURRENT_PAGE_INDEX = "CurrentPageIndex";
    private static final String TOTAL_PAGE_COUNT = "TotalPageCount";

    /**
     * The name of the result element this parser starts on.
     */
    public abstract String getBaseTag();

    protected abstract T createResponseObject();

    /**
     * Reads a child that is not a status field. Returns false when the tag was left unconsumed.
     */
    protected abstract boolean parseDataTag(String tagName, T mindBodyResponse, XmlPullParser parser) throws Exception;

    @Override
    public T parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getBaseTag());

        T response = createResponseObject();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(STATUS)) {
                response.setStatus(safeNextText(parser));
            } else if (name.equals(ERROR_CODE)) {
                response.setErrorCode(safeNextText(parser));
            } else if (name.equals(MESSAGE)) {
                response.setMessage(safeNextText(parser));
            } else if (name.equals(XML_DETAIL)) {
                response.setXmlDetail(safeNextText(parser));
            } else if (name.equals(RESULT_COUNT)) {
                response.setResultCount(parseInteger(safeNextText(parser)));
            } else if (name.equals(CURRENT_PAGE_INDEX)) {
                response.setCurrentPageIndex(parseInteger(safeNextText(parser)));
            } else if (name.equals(TOTAL_PAGE_COUNT)) {
                response.setTotalPageCount(parseInteger(safeNextText(parser)));
            } else if (!parseDataTag(name, response, parser)) {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getBaseTag());

        return response;
    }
}
