package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * An {@link AsyncTask} to retrieve class schedule items from the server
 */
public class AsyncGetClassesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {

    /**
     * Both flags are set only in the constructors and are read in parseResponse to choose the
     * parser, so they stay fixed for the life of the request.
     */
    private boolean mFilterClasses;
    private boolean mShowWorkshops;

    /**
     * The {@link AsyncGetClassesRequest} constructor with Class Id and Start Date parameters
     *
     * @param tag         The tag to add to the {@link android.content.Intent} when the
     *                    response is returned
     * @param mgr         The {@link CredentialsManager}
     * @param classId     The Class Id to filter on
     * @param startDateTime The start date&time from which to return results
     */
    @SuppressWarnings("ConstantConditions")
    public AsyncGetClassesRequest(String tag, CredentialsManager mgr, Integer classId, Date startDateTime) {

        // This overload takes the two dates first and the class id last, and startDateTime fills
        // both date slots.
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                mgr, new SoapMessageBuilder.GetClassesParam(startDateTime, startDateTime, classId));

        mFilterClasses = true;
        mShowWorkshops = false;
        mFilterClasses = false;
        GymSettings settings = null;
        // getGymInfo() is called twice. If either the gym info or its settings is null, workshops
        // stay hidden instead of the constructor failing.
        if(mgr.getGymInfo() != null) {
            settings = mgr.getGymInfo().getSettings();
        }
        // Workshops are shown only when the gym settings are present and enable them.
        mShowWorkshops = settings != null && Boolean.TRUE.equals(settings.getEnableWorkshops());
    }

    /**
     * The {@link AsyncGetClassesRequest} constructor with Date parameter
     *
     * @param tag             The tag to add to the {@link android.content.Intent} when the
     *                        response is returned
     * @param mgr             The {@link CredentialsManager}
     * @param startDate       The start date from which to return results
     */
    @SuppressWarnings("ConstantConditions")
    public AsyncGetClassesRequest(String tag, CredentialsManager mgr, Date startDate) {
        // No class description filter is given, and the same date is sent as both start and end.
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                mgr, new SoapMessageBuilder.GetClassesParam(null, startDate, startDate));
        // Date-only queries keep class filtering on.
        mFilterClasses = true;
        mShowWorkshops = false;
        GymSettings settings = null;
        if (mgr.getGymInfo() != null) {
            settings = mgr.getGymInfo().getSettings();
        }
        mShowWorkshops = settings != null && Boolean.TRUE.equals(settings.getEnableWorkshops());
    }

    /**
     * The {@link AsyncGetClassesRequest} constructor
     *
     * @param tag                   The tag to add to the {@link android.content.Intent} when the
     *                              response is returned
     * @param mgr                   The {@link CredentialsManager}
     * @param startDate             The start date from which to return results
     * @param endDate               The end date from which to return results
     * @param classDescriptionId    The Class Description Id to filter on
     */
    @SuppressWarnings("ConstantConditions")
    public AsyncGetClassesRequest(String tag, CredentialsManager mgr, Date startDate, Date endDate,
                                  Integer classDescriptionId) {
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClasses",
                mgr, new SoapMessageBuilder.GetClassesParam(classDescriptionId, startDate, endDate));

        mFilterClasses = true;
        mShowWorkshops = false;
        GymSettings settings = null;
        // Same null fallback as the other constructors: missing gym info or settings leaves
        // workshops hidden.
        if(mgr.getGymInfo() != null) {
            settings = mgr.getGymInfo().getSettings();
        }
        mShowWorkshops = settings != null && Boolean.TRUE.equals(settings.getEnableWorkshops());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetClassesParam param) {
        return SoapMessageBuilder.buildGetClassesSoapMessage(credentials, param);
    }

    @Override
    protected GetClassesResponse parseResponse(Reader responseReader) throws Exception {
        // A parser is obtained for each response using the flags fixed at construction.
        GetClassesResponseParser parser = GetClassesResponseParser.getParser(mFilterClasses, mShowWorkshops);
        // Only the GetClassesResult element is handed to the parser.
        return XmlDataExtractor.extract(responseReader, "GetClassesResult", parser);
    }
}
