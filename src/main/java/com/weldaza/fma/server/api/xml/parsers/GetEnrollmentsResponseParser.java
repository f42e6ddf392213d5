/*
 * Parses a GetEnrollmentsResult response into a GetEnrollmentsResponse. The Enrollments data tag
 * is read as a list of ClassSchedule objects, so each enrollment uses the same parser and model
 * class as a class schedule.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetEnrollmentsResponseParser extends BaseMindBodyResponseParser<GetEnrollmentsResponse> {

   public static final String BASE_TAG = "GetEnrollmentsResult";
   private static final String ENROLLMENTS = "Enrollments";

   private static GetEnrollmentsResponseParser instance = new GetEnrollmentsResponseParser();

   public static GetEnrollmentsResponseParser getParser() {
      return instance;
   }

   @Override
   public String getBaseTag() {
      return BASE_TAG;
   }

   @Override
   protected GetEnrollmentsResponse createResponseObject() {
      return new GetEnrollmentsResponse();
   }

   @Override
   protected boolean parseDataTag(String tagName, GetEnrollmentsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
      // Any tag other than Enrollments returns false and leaves the parser where it is.
      boolean processed = false;
      if (tagName.equals(ENROLLMENTS)) {
    	  List<ClassSchedule> enrollments = ClassScheduleParser.getListParser().parse(parser);
    	  mindBodyResponse.setEnrollments(enrollments);
         processed = true;
      }
      return processed;
   }

}
