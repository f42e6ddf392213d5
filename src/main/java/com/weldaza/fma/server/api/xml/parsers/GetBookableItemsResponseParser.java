/*
 * Handles the GetBookableItemsResult element. Its only data tag, ScheduleItems, is read with
 * ScheduleItemParser's list parser and stored on a GetBookableItemsResponse. When
 * ApplicationConstants.CUSTOMIZATION_GROUP_APPOINTMENTS is false, each bookable item is first
 * split into back-to-back slots of its session type's default length.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetBookableItemsResponseParser extends
        BaseMindBodyResponseParser<GetBookableItemsResponse> {

    public static final String BASE_TAG = "GetBookableItemsResult";
    private static final String SCHEDULE_ITEMS = "ScheduleItems";

    private static GetBookableItemsResponseParser instance = new GetBookableItemsResponseParser();

    public static GetBookableItemsResponseParser getParser() {
        return instance;
    }

    @Override
    protected GetBookableItemsResponse createResponseObject() {
        return new GetBookableItemsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName,
            GetBookableItemsResponse mindBodyResponse, XmlPullParser parser)
            throws Exception {
        boolean processed = false;
        if (tagName.equals(SCHEDULE_ITEMS)) {
            List<ScheduleItem> scheduleItems = ScheduleItemParser
                    .getListParser().parse(parser);
            if (!ApplicationConstants.CUSTOMIZATION_GROUP_APPOINTMENTS) {
                scheduleItems = splitScheduleItemsByTimeLength(scheduleItems);
            }
            mindBodyResponse.setScheduleItems(scheduleItems);
            processed = true;
        }
        return processed;
    }

    /**
     * Each input item yields clones whose start times step forward from its start by the default
     * time length, given in minutes and converted to milliseconds, up to and including the
     * bookable end. Example: start 9:00, bookable end 10:00 and length 30 give slots at 9:00, 9:30
     * and 10:00, each ending 30 minutes later, so the last ends at 10:30. An item whose start is
     * after its bookable end yields no slots and drops out of the list.
     */
    private List<ScheduleItem> splitScheduleItemsByTimeLength(List<ScheduleItem> scheduleItems) {
        List<ScheduleItem> newList = new ArrayList<ScheduleItem>();
        for (ScheduleItem scheduleItem : scheduleItems) {
            long currentScheduleTime = scheduleItem.getStartDateTime().getTime();
            long currentEndTime = scheduleItem.getBookableEndDateTime().getTime();

            while (currentScheduleTime <= currentEndTime) {
                ScheduleItem newItem = scheduleItem.clone();
                Date startTime = new Date(currentScheduleTime);
                Date endTime = new Date(currentScheduleTime +
                        scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000);
                newItem.setStartDateTime(startTime);
                newItem.setEndDateTime(endTime);
                newList.add(newItem);
                currentScheduleTime +=
                        scheduleItem.getSessionType().getDefaultTimeLength() * 60 * 1000;
            }
        }

        return newList;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }
}
