/*
 * Reads one Program element into a Program, taking ID, Name and ScheduleType and skipping every
 * other child; a shared instance does the work, and getListParser wraps it for Programs lists.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Program;

import org.xmlpull.v1.XmlPullParser;

public class ProgramParser extends BaseXmlDataParser<Program> {
	private static final String PROGRAM = "Program";
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String SCHEDULE_TYPE = "ScheduleType";

	private static final String TAG = ProgramParser.class.getSimpleName();

	private static ProgramParser instance = new ProgramParser();

	public static ProgramParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<Program> getListParser() {
		return new ListXmlDataParser<Program>(instance);
	}

	@Override
	public Program parse(XmlPullParser parser) throws Exception {
		// Throws unless the parser is on a Program start tag.
		parser.require(XmlPullParser.START_TAG, null, PROGRAM);

		Program program = new Program();

		// The loop stops when nextTag reaches the Program end tag; ScheduleType is stored as raw
		// text, and GetProgramsResponseParser filters on its exact, case-sensitive value.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (LogConstants.DEBUG) {
				Log.d(TAG, "Start tag=" + name);
			}

			if (name.equals(ID)) {
				program.setId(parseInteger(safeNextText(parser)));
			} else if (name.equals(NAME)) {
				program.setName(safeNextText(parser));
			} else if (name.equals(SCHEDULE_TYPE)) {
				program.setScheduleType(safeNextText(parser));
			} else {
				skipElement(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, null, PROGRAM);

		return program;
	}
}
