/*
 * Asynchronous SOAP request that adds one client to one or more classes by id. A constructor gives
 * the base task the class service path, the SOAP action, the credentials manager and a parameter
 * object holding the client id, the class ids and an optional waitlist flag. The two overrides
 * supply the hooks the base task declares: buildSoapMessage turns the gym credentials and the
 * stored parameter into an envelope, and parseResponse reads the AddClientsToClassesResult element
 * into a response model.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddClientsToClassesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

public class AsyncAddClientsToClassesRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.AddClientsToClassesParam, AddClientsToClassesResponse> {

    /**
     * Variant without a waitlist flag; it builds the parameter with its two-argument constructor.
     */
    public AsyncAddClientsToClassesRequest(String tag,
            CredentialsManager credentialsManager, String clientId,
            Integer[] classIds) {
        // Java requires this call to come first, so clientId is only checked after the parameter
        // object has been built.
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddClientsToClasses",
                credentialsManager,
                new SoapMessageBuilder.AddClientsToClassesParam(clientId, classIds));

        // Avoid exceptions when the web request returns a failed status that we
        // can use instead.
        super.setThrowExceptionIfNoSuccess(false);

        // Only clientId is checked. classIds is passed on as given, including null or empty.
        if (clientId == null) {
            throw new IllegalArgumentException(
                    "The clientId can not be null.");
        }
    }

    /**
     * Waitlist variant; the primitive flag is boxed into a Boolean for the three-argument
     * parameter constructor.
     */
    public AsyncAddClientsToClassesRequest(String tag,
            CredentialsManager credentialsManager, String clientId,
            Integer[] classIds, boolean isWaitList) {
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddClientsToClasses",
                credentialsManager,
                new SoapMessageBuilder.AddClientsToClassesParam(clientId, classIds,
                        new Boolean(isWaitList)));

        // Avoid exceptions when the web request returns a failed status that we
        // can use instead.
        super.setThrowExceptionIfNoSuccess(false);

        if (clientId == null) {
            throw new IllegalArgumentException(
                    "The clientId can not be null.");
        }
    }

    /**
     * Gym credentials arrive at build time, while the parameter is the one fixed in the
     * constructor.
     */
    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
            SoapMessageBuilder.AddClientsToClassesParam param) {
        return SoapMessageBuilder
                .buildAddClientsToClassesSoapMessage(gymCredentials, param);
    }

    @Override
    protected AddClientsToClassesResponse parseResponse(Reader responseReader)
            throws Exception {
        // Finds the AddClientsToClassesResult element in the SOAP reply and hands it to the shared
        // parser.
        return XmlDataExtractor.extract(responseReader,
                "AddClientsToClassesResult",
                AddClientsToClassesResponseParser.getParser());
    }

}
