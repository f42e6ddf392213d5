/*
 * Reads one ClassDescription element into a new ClassDescription, starting on its start tag and
 * ending on its end tag. ID is converted with parseInteger, Name and Description are kept as text,
 * and Program is handed to ProgramParser, which must leave the cursor on the Program end tag for
 * the loop to go on. One shared instance serves every caller, and it holds no instance fields.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassDescription;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a ClassDescription from its ID, Name, Description and Program children. Any other child
 * is skipped.
 */
public class ClassDescriptionParser extends BaseXmlDataParser<ClassDescription> {
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    private static final String PROGRAM = "Program";

    private static final String TAG = ClassDescriptionParser.class.getSimpleName();

    /**
     * Reused across calls, since each call keeps its progress in the XmlPullParser it is given.
     */
    private static ClassDescriptionParser instance = new ClassDescriptionParser();

    public static ClassDescriptionParser getParser() {
        return instance;
    }

    @Override
    public ClassDescription parse(XmlPullParser parser) throws Exception {
        // Throws unless the cursor sits on a ClassDescription start tag, so the caller must place
        // it there first.
        parser.require(XmlPullParser.START_TAG, null, CLASS_DESCRIPTION);

        ClassDescription classDescription = new ClassDescription();

        // nextTag moves to the next child start tag or to an end tag. Each branch consumes its
        // child through the child's own end tag, so the first end tag reached here is
        // ClassDescription's and the loop stops.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(ID)) {
                classDescription.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                classDescription.setName(safeNextText(parser));
            } else if (name.equals(DESCRIPTION)) {
                classDescription.setDescription(safeNextText(parser));
            } else if (name.equals(PROGRAM)) {
                // GetClassesResponseParser filters classes on the program's id and schedule type.
                classDescription.setProgram(ProgramParser.getParser().parse(parser));
            } else {
                // Unknown children are consumed whole, along with any nested elements, so the loop
                // sees the next sibling.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, CLASS_DESCRIPTION);

        return classDescription;
    }
}
