package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.ValidateLoginResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Validates a client's login. An unsuccessful reply (bad credentials) is thrown as an
 * ApplicationException, so a completed request is a valid login.
 */
public class AsyncValidateLoginRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.ValidateLoginParam, ValidateLoginResponse> {

    /**
     * @param tag      The tag handed back to the listener with the response
     * @param mgr      The {@link CredentialsManager}
     * @param username The client's user name
     * @param password The client's password
     */
    public AsyncValidateLoginRequest(String tag, CredentialsManager mgr, String username, String password) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/ValidateLogin", mgr,
              new SoapMessageBuilder.ValidateLoginParam(username, password));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.ValidateLoginParam param) {
        return SoapMessageBuilder.buildValidateLoginSoapMessage(credentials, param);
    }

    @Override
    protected ValidateLoginResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "ValidateLoginResult", ValidateLoginResponseParser.getParser());
    }
}
