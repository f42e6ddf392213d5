/*
 * Reads one Client XML element into a Client model, looping over its direct children and
 * dispatching on each tag name. Most children are stored as plain text. IsProspect becomes a
 * boolean, BirthDate a date, AccountBalance a double and Messages a list of strings, while
 * ClientCreditCard is delegated to ClientCreditCardParser. One static instance is shared, and
 * getListParser wraps it so lists of clients, such as the Clients child of a class schedule, reuse
 * the same logic.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;

import org.xmlpull.v1.XmlPullParser;

public class ClientParser extends BaseXmlDataParser<Client> {

   /**
    * The single instance behind getParser and every list parser from getListParser. parse keeps
    * its state in locals, so sharing the instance carries nothing from one element to the next.
    */
   private static ClientParser instance = new ClientParser();

   private static final String CLIENT = "Client";
   private static final String TAG = ClientParser.class.getSimpleName();
   private static final String ID = "ID";
   private static final String FIRST_NAME = "FirstName";
   private static final String LAST_NAME = "LastName";
   private static final String ACTION = "Action";
   private static final String IS_PROSPECT = "IsProspect";
   private static final String MESSAGES = "Messages";
   private static final String STRING = "string";
   private static final String MIDDLE_NAME = "MiddleName";
   private static final String ADDRESS_LINE1 = "AddressLine1";
   private static final String ADDRESS_LINE2 = "AddressLine2";
   private static final String CITY = "City";
   private static final String STATE = "State";
   private static final String COUNTRY = "Country";
   private static final String POSTAL_CODE = "PostalCode";
   private static final String EMAIL = "Email";
   private static final String GENDER = "Gender";
   private static final String MOBILE_PHONE = "MobilePhone";
   private static final String HOME_PHONE = "HomePhone";
   private static final String WORK_PHONE = "WorkPhone";
   private static final String EMAIL_OPTIN = "EmailOptIn";
   private static final String PHOTO_URL = "PhotoURL";
   private static final String USERNAME = "Username";
   private static final String PASSWORD = "Password";
   private static final String REFERRED_BY = "ReferredBy";
   private static final String BIRTH_DATE = "BirthDate";
   private static final String EMERGENCY_CONTACT_INFO_NAME = "EmergencyContactInfoName";
   private static final String EMERGENCY_CONTACT_INFO_PHONE = "EmergencyContactInfoPhone";
   private static final String EMERGENCY_CONTACT_INFO_RELATIONSHIP = "EmergencyContactInfoRelationship";
   private static final String ACCOUNT_BALANCE = "AccountBalance";
   private static final String CLIENT_CREDIT_CARD = "ClientCreditCard";
   /**
    * @return the instance
    */
   public static ClientParser getParser() {
      return instance;
   }
   
   /**
    * @return a new list parser backed by the shared instance
    */
   public static ListXmlDataParser<Client> getListParser() {
       return new ListXmlDataParser<Client>(getParser());
   }


   /**
    * Precondition: the parser sits on a Client start tag. On return it sits on the matching Client
    * end tag, so an enclosing or list parser can keep walking from there.
    */
   public Client parse(XmlPullParser parser) throws Exception {
       parser.require(XmlPullParser.START_TAG, null, CLIENT);
       Client client = new Client();
       // The loop stops at the first END_TAG that nextTag returns. That is Client's own end tag,
       // provided each branch consumes its whole child element.
       while (parser.nextTag() == XmlPullParser.START_TAG) {
           String name = parser.getName();
           if (LogConstants.DEBUG) Log.d(TAG, "Start tag=" + name);
           if (name.equals(ID)) {
              // The client ID is kept as text, whereas ClassScheduleParser runs its ID through
              // parseInteger.
              client.setId(safeNextText(parser));
           } else if (name.equals(FIRST_NAME)) {
              client.setFirstName(safeNextText(parser));
           } else if (name.equals(LAST_NAME)) {
              client.setLastName(safeNextText(parser));
           } else if (name.equals(ACTION)) {
              client.setAction(safeNextText(parser));
           } else if (name.equals(IS_PROSPECT)) {
              client.setIsProspect(parseBoolean(safeNextText(parser)));
           } else if (name.equals(MESSAGES)) {
               // Messages is a container whose entries are child elements named "string".
               // parseStringList receives that name along with the parser positioned on the
               // Messages start tag.
               client.setMessages(parseStringList(parser, STRING));
           } else if (name.equals(MIDDLE_NAME)) {
              client.setMiddleName(safeNextText(parser));
           } else if (name.equals(ADDRESS_LINE1)) {
              client.setAddressLine1(safeNextText(parser));
           } else if (name.equals(ADDRESS_LINE2)) {
              client.setAddressLine2(safeNextText(parser));
           } else if (name.equals(CITY)) {
              client.setCity(safeNextText(parser));
           } else if (name.equals(STATE)) {
              client.setState(safeNextText(parser));
           } else if (name.equals(COUNTRY)) {
              client.setCountry(safeNextText(parser));
           } else if (name.equals(POSTAL_CODE)) {
              client.setPostalCode(safeNextText(parser));
           } else if (name.equals(EMAIL)) {
              client.setEmail(safeNextText(parser));
           } else if (name.equals(GENDER)) {
              client.setGender(safeNextText(parser));
           } else if (name.equals(MOBILE_PHONE)) {
              client.setMobilePhone(safeNextText(parser));
           } else if (name.equals(HOME_PHONE)) {
              client.setHomePhone(safeNextText(parser));
           } else if (name.equals(WORK_PHONE)) {
              client.setWorkPhone(safeNextText(parser));
           } else if (name.equals(EMAIL_OPTIN)) {
              // EmailOptIn is stored as raw text rather than through parseBoolean, unlike
              // IsProspect above.
              client.setEmailOptIn(safeNextText(parser));
           } else if (name.equals(PHOTO_URL)) {
              client.setPhotoURL(safeNextText(parser));
           } else if (name.equals(USERNAME)) {
              client.setUsername(safeNextText(parser));
           } else if (name.equals(PASSWORD)) {
              client.setPassword(safeNextText(parser));
           } else if (name.equals(REFERRED_BY)) {
              client.setReferredBy(safeNextText(parser));
           } else if (name.equals(BIRTH_DATE)) {
              // BirthDate is the only date field in this class and the only one that goes through
              // parseDate.
              client.setBirthDate(parseDate(safeNextText(parser)));
           } else if (name.equals(EMERGENCY_CONTACT_INFO_NAME)) {
              client.setEmergencyContactInfoName(safeNextText(parser));
           } else if (name.equals(EMERGENCY_CONTACT_INFO_PHONE)) {
              client.setEmergencyContactInfoPhone(safeNextText(parser));
           } else if (name.equals(EMERGENCY_CONTACT_INFO_RELATIONSHIP)) {
              client.setEmergencyContactInfoRelationship(safeNextText(parser));
           } else if (name.equals(ACCOUNT_BALANCE)) {
              // AccountBalance is the only numeric field here and is converted with parseDouble.
              client.setAccountBalance(parseDouble(safeNextText(parser)));
           } else if (name.equals(CLIENT_CREDIT_CARD)) {
              // The nested parser takes over at the ClientCreditCard start tag and returns once it
              // has checked that element's end tag, so the loop resumes at the next sibling.
              client.setClientCreditCard(ClientCreditCardParser.getParser().parse(parser));
           } else {
              // Any other child, including tags this class never lists, is passed to skipElement
              // so an unlisted tag does not end the loop early.
              skipElement(parser);
           }
       }
       parser.require(XmlPullParser.END_TAG, null, CLIENT);
       return client;
   }

}
