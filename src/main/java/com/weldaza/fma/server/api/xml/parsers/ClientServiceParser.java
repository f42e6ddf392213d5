/*
 * Converts one ClientService XML element into a ClientService model. The ID becomes a long,
 * PaymentDate, ActiveDate and ExpirationDate become dates, Name stays text, and Program is parsed
 * by ProgramParser. Unknown children are skipped. The shared instance backs both getParser and the
 * list parser that GetClientServicesResponseParser uses.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientService;

import org.xmlpull.v1.XmlPullParser;

public class ClientServiceParser extends BaseXmlDataParser<ClientService> {

	private static ClientServiceParser instance = new ClientServiceParser();
	private static final String CLIENT_SERVICE = "ClientService";
	private static final String TAG = ClientServiceParser.class.getSimpleName();
	private static final String ID = "ID";
	private static final String NAME = "Name";
	private static final String PAYMENT_DATE = "PaymentDate";
	/**
	 * The tags matched are "ActiveDate" and "ExpirationDate". Both go through parseDate.
	 */
	private static final String ACTIVE_DATE = "ActiveDate";
	private static final String EXPIRATION_DATE = "ExpirationDate";
	private static final String PROGRAM = "Program";

    /**
     * @return the instance
     */
    public static ClientServiceParser getParser() {
        return instance;
    }
    
    /**
     * @return a new list parser backed by the shared instance
     */
    public static ListXmlDataParser<ClientService> getListParser() {
        return new ListXmlDataParser<ClientService>(getParser());
    }

	@Override
	public ClientService parse(XmlPullParser parser) throws Exception {
		// Must be called on the ClientService start tag. The loop then reads children until
		// nextTag returns the matching end tag, which the final require confirms.
		parser.require(XmlPullParser.START_TAG, null, CLIENT_SERVICE);
        ClientService clientService = new ClientService();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) Log.d(TAG, "Start tag=" + name);
            if (name.equals(ID)) {
                // The ID tag fills the clientServiceId field and is parsed as a long, wider than
                // the int IDs that ClassScheduleParser produces.
                clientService.setClientServiceId(parseLong(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                clientService.setName(safeNextText(parser));
            } else if (name.equals(PAYMENT_DATE)) {
                clientService.setPaymentDate(parseDate(safeNextText(parser)));
            } else if (name.equals(ACTIVE_DATE)) {
                clientService.setActiveDate(parseDate(safeNextText(parser)));
            } else if (name.equals(EXPIRATION_DATE)) {
                clientService.setExpirationDate(parseDate(safeNextText(parser)));
            } else if (name.equals(PROGRAM)) {
                // ProgramParser gets the parser at the Program start tag and has to consume the
                // whole element so the loop resumes at the next sibling.
                clientService.setProgram(ProgramParser.getParser().parse(parser));
            } else {
                skipElement(parser);
           }
        }
        parser.require(XmlPullParser.END_TAG, null, CLIENT_SERVICE);
        return clientService;
	}
}
