/*
 * Parses a GetClassSchedulesResult response into a GetClassScheduleResponse. Its one data tag,
 * ClassSchedule, is handed to the shared ClassScheduleParser. The overrides supply the superclass
 * with the root tag name and a fresh response object.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassScheduleResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetClassScheduleResponseParser extends BaseMindBodyResponseParser<GetClassScheduleResponse> {

   public static final String BASE_TAG = "GetClassSchedulesResult";
   private static final String CLASS_SCHEDULE = "ClassSchedule";

   private static GetClassScheduleResponseParser instance = new GetClassScheduleResponseParser();

   public static GetClassScheduleResponseParser getParser() {
      return instance;
   }

   @Override
   public String getBaseTag() {
      return BASE_TAG;
   }

   @Override
   protected GetClassScheduleResponse createResponseObject() {
      return new GetClassScheduleResponse();
   }

   @Override
   protected boolean parseDataTag(String tagName, GetClassScheduleResponse mindBodyResponse, XmlPullParser parser) throws Exception {
      boolean processed = false;
      if (tagName.equals(CLASS_SCHEDULE)) {
         // Only a single schedule is held. If ClassSchedule appears more than once, the setter is
         // called again for each one.
         mindBodyResponse.setClassSchedule(ClassScheduleParser.getParser().parse(parser));
         processed = true;
      }
      return processed;
   }


}
