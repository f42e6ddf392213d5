/*
 * Builds a ClientCreditCard from one ClientCreditCard XML element, reading each known child as
 * text through the inherited safeNextText helper and skipping any other child. getParser returns a
 * single shared instance, and getListParser wraps it for lists of cards. ClientParser uses the
 * single parser for the card nested in a client.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClientCreditCard;

import org.xmlpull.v1.XmlPullParser;

public class ClientCreditCardParser extends BaseXmlDataParser<ClientCreditCard> {

    private static ClientCreditCardParser instance = new ClientCreditCardParser();
    private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";
    private static final String TAG = ClientCreditCardParser.class.getSimpleName();
    private static final String CARD_TYPE = "CardType";
    private static final String LAST_FOUR = "LastFour";
    private static final String CARD_HOLDER = "CardHolder";
    private static final String EXP_MONTH = "ExpMonth";
    private static final String EXP_YEAR = "ExpYear";
    private static final String ADDRESS = "Address";
    private static final String POSTAL_CODE = "PostalCode";

   /**
    * @return the instance
    */
   public static ClientCreditCardParser getParser() {
      return instance;
   }

   /**
    * @return a new list parser backed by the shared instance
    */
   public static ListXmlDataParser<ClientCreditCard> getListParser() {
       return new ListXmlDataParser<ClientCreditCard>(getParser());
   }

    @Override
    public ClientCreditCard parse(XmlPullParser parser) throws Exception {
        // The call must start on the ClientCreditCard start tag and, after the loop, end on the
        // matching end tag. require throws XmlPullParserException if either position differs.
        parser.require(XmlPullParser.START_TAG, null, CLIENT_CREDIT_CARD);
        ClientCreditCard clientCreditCard = new ClientCreditCard();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) Log.d(TAG, "Start tag=" + name);
            // Every field, including ExpMonth and ExpYear, is kept as raw text. No numeric or date
            // conversion happens here, so any checks on these values fall to whoever reads the
            // model.
            if (name.equals(CARD_TYPE)) {
                clientCreditCard.setCardType(safeNextText(parser));
            } else if (name.equals(LAST_FOUR)) {
                clientCreditCard.setLastFour(safeNextText(parser));
            } else if (name.equals(CARD_HOLDER)) {
                clientCreditCard.setCardHolder(safeNextText(parser));
            } else if (name.equals(EXP_MONTH)) {
                clientCreditCard.setExpMonth(safeNextText(parser));
            } else if (name.equals(EXP_YEAR)) {
                clientCreditCard.setExpYear(safeNextText(parser));
            } else if (name.equals(ADDRESS)) {
               clientCreditCard.setAddress(safeNextText(parser));
            } else if (name.equals(POSTAL_CODE)) {
               clientCreditCard.setPostalCode(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, CLIENT_CREDIT_CARD);
        return clientCreditCard;
    }
}
