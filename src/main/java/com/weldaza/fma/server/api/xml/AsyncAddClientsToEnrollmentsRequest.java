/*
 * Asynchronous SOAP request that adds a client to an enrollment, identified by a class schedule id
 * and a forward date, optionally on the waitlist. It uses the same base-task hooks as the other
 * class-service requests: the parameter is fixed at construction, the envelope is built from it
 * with the gym credentials, and the AddClientsToEnrollmentsResult element is parsed into a
 * response.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncAddClientsToEnrollmentsRequest
		extends
		AsyncSoapServerRequestTask<SoapMessageBuilder.AddClientsToEnrollmentsParam, AddClientsToEnrollmentsResponse> {

	/**
	 * Delegates with isWaitlist false, autoboxed to Boolean.
	 */
	public AsyncAddClientsToEnrollmentsRequest(String tag,
			CredentialsManager credentialsManager, String clientId,
			Integer classScheduleId, Date dateForward) {
		this(tag, credentialsManager, clientId, classScheduleId, dateForward, false);
	}

	public AsyncAddClientsToEnrollmentsRequest(String tag,
			CredentialsManager credentialsManager, String clientId,
			Integer classScheduleId, Date dateForward, Boolean isWaitlist) {
		// None of the values is checked here. A null clientId, classScheduleId, dateForward or
		// isWaitlist goes straight into the parameter object.
		super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddClientsToEnrollments",
				credentialsManager,
				new SoapMessageBuilder.AddClientsToEnrollmentsParam(clientId,
						classScheduleId, dateForward, isWaitlist));

		// Avoid exceptions when the web request returns a failed status that we
		// can use instead.
		super.setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials,
			SoapMessageBuilder.AddClientsToEnrollmentsParam param) {
		return SoapMessageBuilder.buildAddClientsToEnrollmentsSoapMessage(gymCredentials,
				param);
	}

	@Override
	protected AddClientsToEnrollmentsResponse parseResponse(Reader responseReader)
			throws Exception {
		// Result element name used to locate the payload in the SOAP reply.
		return XmlDataExtractor.extract(responseReader,
				"AddClientsToEnrollmentsResult", AddClientsToEnrollmentsResponseParser.getParser());
	}

}
