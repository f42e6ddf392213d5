/*
 * Turns the Programs element of a GetProgramsResult response into a GetProgramsResponse, parsing
 * entries with ProgramParser and dropping some programs by schedule type before storing the list.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetProgramsResponseParser extends
		BaseMindBodyResponseParser<GetProgramsResponse> {
	private static final String PROGRAMS = "Programs";

	private static GetProgramsResponseParser instance = new GetProgramsResponseParser();

	public static GetProgramsResponseParser getParser() {
		return instance;
	}

	@Override
	protected GetProgramsResponse createResponseObject() {
		return new GetProgramsResponse();
	}

	@Override
	protected boolean parseDataTag(String name,
			GetProgramsResponse mindBodyResponse, XmlPullParser parser)
			throws Exception {
		boolean handled = false;

		if (name.equals(PROGRAMS)) {
			List<Program> programList = ProgramParser.getListParser().parse(
					parser);

			// Removes programs with no schedule type or with exactly Resource, Media or Arrival;
			// matching is case-sensitive, so media stays. For types Other, Media and none, only
			// Other stays, and the null check runs first so no comparison sees null.
			Iterator<Program> iter = programList.iterator();
			while (iter.hasNext()) {
				Program program = iter.next();
				if (program.getScheduleType() == null
						|| "Resource".equals(program.getScheduleType())
						|| "Media".equals(program.getScheduleType())
						|| "Arrival".equals(program.getScheduleType()))
					iter.remove();
			}

			mindBodyResponse.setPrograms(programList);
			handled = true;
		}

		return handled;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	public static final String BASE_TAG = "GetProgramsResult";
}
