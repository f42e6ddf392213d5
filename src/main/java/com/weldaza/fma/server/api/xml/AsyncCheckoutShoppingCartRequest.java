/*
 * Asynchronous SOAP checkout of a list of services against the sale service. The constructors
 * differ only in how payment is described: a full card number with expiry, a stored card by its
 * last four digits, or no card with the account-balance flag on or off. Each one builds a
 * CheckoutShoppingCartParam that also receives the credentials manager. Failed statuses are
 * returned as responses, and the CheckoutShoppingCartResult element is parsed into the result.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.CheckoutShoppingCartResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.List;

/**
 * Purchase a product.
 * 
 */
public class AsyncCheckoutShoppingCartRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.CheckoutShoppingCartParam, CheckoutShoppingCartResponse> {

    /**
     * Card-number checkout that does not use the account balance.
     */
    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            String creditCardNumber, String expirationMonth, String expirationYear,
            List<Service> services, String amount) {
        this(tag, credentialsManager, creditCardNumber, expirationMonth, expirationYear, services,
                amount, false);
    }

    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            String creditCardNumber, String expirationMonth, String expirationYear,
            List<Service> services, String amount, Boolean useAccountBalance) {
        // Full card fields are filled in here. The last argument, the stored-card digits, is null
        // on this path.
        super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/CheckoutShoppingCart",
                credentialsManager,
                new SoapMessageBuilder.CheckoutShoppingCartParam(credentialsManager, creditCardNumber,
                        expirationMonth, expirationYear, services, amount, useAccountBalance, null));

        setThrowExceptionIfNoSuccess(false);
    }

    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            List<Service> services) {
        // Resolves to the six-argument stored-card constructor with null digits, a null amount and
        // the balance flag off, so the parameter carries no payment details at all.
        this(tag, credentialsManager, null, services, null, false);
    }

    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            List<Service> services, String amount) {
        // Same target constructor, with the balance flag on. For example, (tag, cm, services,
        // "25.00") builds CheckoutShoppingCartParam(cm, null, null, null, services, "25.00", true,
        // null).
        this(tag, credentialsManager, null, services, amount, true);
    }

    /**
     * Checkout with the stored card, without using the account balance.
     * 
     * @param lastFourStoredCC Last 4 digits of the stored card
     */
    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            String lastFourStoredCC, List<Service> services, String amount) {
        this(tag, credentialsManager, lastFourStoredCC, services, amount, false);
    }

    /**
     * Checkout with the stored card.
     * 
     * @param lastFourStoredCC Last 4 digits of the stored card
     * @param allowClientAccountBalanceCheckOut whether the account balance is used
     */
    public AsyncCheckoutShoppingCartRequest(String tag, CredentialsManager credentialsManager,
            String lastFourStoredCC, List<Service> services, String amount, Boolean allowClientAccountBalanceCheckOut) {
        // The card number, month and year are null here, and lastFourStoredCC is passed last to
        // select the stored card.
        super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/CheckoutShoppingCart",
                credentialsManager,
                new SoapMessageBuilder.CheckoutShoppingCartParam(credentialsManager, null, null, null, services,
                        amount, allowClientAccountBalanceCheckOut, lastFourStoredCC));
        setThrowExceptionIfNoSuccess(false);

    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
            SoapMessageBuilder.CheckoutShoppingCartParam param) {
        return SoapMessageBuilder.buildCheckoutShoppingCartSoapMessage(gymCredentials, param);
    }

    @Override
    protected CheckoutShoppingCartResponse parseResponse(Reader responseReader) throws Exception {
        // Result element name used to find the checkout payload in the SOAP reply.
        return XmlDataExtractor.extract(responseReader, "CheckoutShoppingCartResult",
                CheckoutShoppingCartResponseParser.getParser());
    }

}
