/*
 * Asynchronous SOAP request against the appointment service that books or updates an appointment.
 * It takes a client, a staff member, a session type, a start time and notes. The values are fixed
 * in a parameter object at construction, turned into an envelope with the gym credentials, and the
 * reply is parsed by the appointments parser.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateAppointmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncAddOrUpdateAppointmentsRequest extends
		AsyncSoapServerRequestTask<SoapMessageBuilder.AddOrUpdateAppointmentsParam, AddOrUpdateAppointmentsResponse> {

	/**
	 * Staff id is a Long while session type is an Integer. All arguments go into the parameter
	 * object unchecked.
	 */
	public AsyncAddOrUpdateAppointmentsRequest(String tag, CredentialsManager credentialsManager,
			String clientID, Long staffID, Integer sessionType, Date startDateTime, String notes) {
		super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateAppointments",
				credentialsManager, new SoapMessageBuilder.AddOrUpdateAppointmentsParam(clientID, staffID,
						sessionType, startDateTime, notes));
		// As with the other add requests, a failed status comes back as a parsed response rather
		// than an exception.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.AddOrUpdateAppointmentsParam param) {
		return SoapMessageBuilder.buildAddOrUpdateAppointmentsSoapMessage(gymCredentials, param);
	}

	@Override
	protected AddOrUpdateAppointmentsResponse parseResponse(Reader responseReader)
			throws Exception {
		// The parser supplies its own base tag, so the result element name is defined only in the
		// parser.
		AddOrUpdateAppointmentsResponseParser parser = AddOrUpdateAppointmentsResponseParser.getParser();
		return XmlDataExtractor
				.extract(responseReader, parser.getBaseTag(), parser);
	}

}
