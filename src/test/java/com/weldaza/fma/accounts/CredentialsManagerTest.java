/*
 * Checks CredentialsManager under Robolectric by dropping its singleton through reflection and
 * building a new one on the same application. After that, every read goes through what the manager
 * stored rather than the old object's memory. Two tests round-trip a client and a logout across
 * such a restart. One checks that the gym credentials are taken from a GymInfo contact while the
 * toString text of GymInfo and Client leaves every password out. The last checks that the
 * application disallows backup once a password is saved.
 */
package com.weldaza.fma.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client kept by CredentialsManager survives an app restart (a new manager reading the same
 * preferences), the gym's credentials come from its contact without reaching the log text, and
 * the saved password stays out of backups.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsManagerTest {

    /**
     * Clears the private static field instance so that getInstance must build a fresh manager; the
     * name has to match the field in CredentialsManager, or getDeclaredField throws
     * NoSuchFieldException.
     */
    private static CredentialsManager restart() throws Exception {
        Field instance = CredentialsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Drops the singleton after every test, so the next test never receives a manager that still
     * holds another test's client or gym in memory.
     */
    @After
    public void forgetManager() throws Exception {
        restart();
    }

    @Test
    public void storedClientIsReadBackAfterRestart() throws Exception {
        CredentialsManager manager = restart();
        manager.setGymId("7");
        Client client = new Client();
        client.setId("100015");
        client.setFirstName("Ana");
        // 86400000 ms is exactly 24 hours after the epoch; the equality check below needs the
        // stored date to come back to the millisecond.
        client.setBirthDate(new Date(86400000L));
        client.setMessages(Arrays.asList("Added"));
        client.setAccountBalance(12.5);
        ClientCreditCard card = new ClientCreditCard();
        card.setLastFour("4242");
        client.setClientCreditCard(card);
        manager.setClient(client);

        // Everything asserted from here on comes from the new manager, so it proves what was
        // persisted, including the message list, the balance and the nested card.
        CredentialsManager again = restart();
        assertFalse(again.isAnonymousUser());
        assertEquals("100015", again.getClientId());
        assertEquals("Ana", again.getClient().getFirstName());
        assertEquals(new Date(86400000L), again.getClient().getBirthDate());
        assertEquals(Arrays.asList("Added"), again.getClient().getMessages());
        assertEquals(12.5, again.getClient().getAccountBalance(), 0);
        assertEquals("4242", again.getClient().getClientCreditCard().getLastFour());
    }

    @Test
    public void loggedOutClientStaysAnonymousAfterRestart() throws Exception {
        CredentialsManager manager = restart();
        manager.setGymId("7");
        Client client = new Client();
        client.setId("100015");
        manager.setClient(client);
        // Passing null logs the client out; the restart then shows that the logout itself was
        // persisted, not just held in the old manager's memory.
        manager.setClient(null);

        CredentialsManager again = restart();
        assertTrue(again.isAnonymousUser());
        assertNull(again.getClientId());
    }

    @Test
    public void gymCredentialsComeFromContactAndPasswordsStayOutOfLogText() throws Exception {
        CredentialsManager manager = restart();
        Contact contact = new Contact();
        contact.setSourcename("src");
        contact.setSourcepass("source-secret");
        contact.setSiteid("-99");
        contact.setUsername("owner");
        contact.setUserpass("user-secret");
        contact.setLocationid("1");
        GymInfo info = new GymInfo();
        info.setContact(contact);
        manager.configure(info);

        GymCredentials credentials = manager.getGymCredentials();
        assertEquals("source-secret", credentials.getSourcepass());
        assertEquals("user-secret", credentials.getUserpass());
        assertEquals("-99", credentials.getSiteid());
        // All three passwords contain the word secret, so one substring check each covers the
        // source, user and client passwords.
        assertFalse(info.toString().contains("secret"));

        Client client = new Client();
        client.setPassword("client-secret");
        assertFalse(client.toString().contains("secret"));
    }

    @Test
    public void savedPasswordIsLeftOutOfBackups() throws Exception {
        // A password is saved first so there is something a backup could carry; the flag is then
        // read from the application info, so the check holds for the whole app.
        restart().setClientPassword("client-secret");
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }
}
