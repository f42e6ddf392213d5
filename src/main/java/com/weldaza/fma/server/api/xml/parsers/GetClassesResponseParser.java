/*
 * Parses a GetClassesResult element into a GetClassesResponse and prunes its class list by two
 * flags fixed at construction. ClassDataParser's list parser reads the Classes list whole, and
 * then each class's program is checked. Classes with no description or no program are always kept.
 * The rest are dropped when filterClasses is set and the program id is among the excluded ids, or
 * when showWorkshops is off and the schedule type is Enrollment. getParser builds a new parser on
 * each call, since the flags live in the instance.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.Program;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClassesResult: the classes, each a Class element under Classes. With filterClasses,
 * classes whose program id is in CUSTOMIZATION_EXCLUDE_PROGRAM_IDS are dropped; without
 * showWorkshops, classes of an enrollment (workshop) program are dropped.
 */
public class GetClassesResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

    public static final String BASE_TAG = "GetClassesResult";
    private static final String CLASSES = "Classes";
    /**
     * Compared with equals called on this constant, so a null schedule type simply does not match.
     */
    private static final String ENROLLMENT_SCHEDULE_TYPE = "Enrollment";

    private final boolean filterClasses;
    private final boolean showWorkshops;

    private GetClassesResponseParser(boolean filterClasses, boolean showWorkshops) {
        this.filterClasses = filterClasses;
        this.showWorkshops = showWorkshops;
    }

    public static GetClassesResponseParser getParser(boolean filterClasses, boolean showWorkshops) {
        return new GetClassesResponseParser(filterClasses, showWorkshops);
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClassesResponse createResponseObject() {
        return new GetClassesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClassesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Classes. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLASSES)) {
            List<ClassData> classes = ClassDataParser.getListParser().parse(parser);
            // Program ids are compared as strings: a program id of 42 is dropped only if "42" is
            // in the array.
            List<String> excludedProgramIds = Arrays.asList(ApplicationConstants.CUSTOMIZATION_EXCLUDE_PROGRAM_IDS);

            // Filters in place.
            Iterator<ClassData> iter = classes.iterator();
            // Removal goes through the iterator, so the walk can go on after each drop.
            while (iter.hasNext()) {
                Program program = getProgram(iter.next());
                if (program == null) {
                    continue;
                }
                // With filterClasses false and showWorkshops true, neither test can pass and every
                // class is kept; with showWorkshops false, a class whose program has schedule type
                // Enrollment is dropped whatever its id.
                if ((filterClasses && excludedProgramIds.contains(String.valueOf(program.getId())))
                        || (!showWorkshops && ENROLLMENT_SCHEDULE_TYPE.equals(program.getScheduleType()))) {
                    iter.remove();
                }
            }

            mindBodyResponse.setClasses(classes);
            processed = true;
        }
        return processed;
    }

    /**
     * Returns null when the class has no description, so a missing description and a missing
     * program are handled the same way.
     */
    private static Program getProgram(ClassData classData) {
        return classData.getClassDescription() == null ? null : classData.getClassDescription().getProgram();
    }
}
