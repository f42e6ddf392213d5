/*
 * A process-wide singleton that keeps the selected gym id, the gym info, the signed-in client and
 * the client's username and password. The gym id, the serialized client and both credentials are
 * mirrored into the "FitnessPref" preferences with synchronous commits. The gym info lives only in
 * memory and is set through configure. The constructor reloads the gym id first and reads client
 * data only if a gym id exists. clearGym resets the gym and, unless users are shared across
 * locations, also the client and the saved credentials.
 */
package com.weldaza.fma.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.util.ObjectSerializer;

/**
 * Keeps the selected gym and the client's credentials, backed by shared
 * preferences.
 */
public class CredentialsManager {

    private static final String APPLICATION_PREFS_USERNAME_KEY = "username";
    private static final String APPLICATION_PREFS_PASSWORD_KEY = "password";
    private static final String APPLICATION_PREFS_CLIENT_STRING_KEY = "clientString";
    public static final String APPLICATION_PREFS_NAME = "FitnessPref";
    public static final String APPLICATION_PREFS_GYM_ID_KEY = "gymId";
    private Context context;
    private String gymId;
    private Client client;

    private String clientUsername;
    private String clientPassword;

    private static CredentialsManager instance;
    private GymInfo gymInfo;

    private static final String TAG = CredentialsManager.class.getSimpleName();

    /**
     * A client saved without a gym id is not loaded, so such a user counts as anonymous after a
     * restart.
     */
    private CredentialsManager(Context context) {
        this.context = context;
        retrievePrefGymData();
        if (gymId != null) {
            retrievePrefClientData();
        }
    }

    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public synchronized static CredentialsManager getInstance(Context context) {

        if (instance == null) {
            instance = new CredentialsManager(context);
        }

        return instance;
    }

    public synchronized void configure(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
        if (LogConstants.DEBUG) Log.d(TAG, "configure( ) called gymInfo=" + gymInfo);
    }

    /**
     * Returns the gym info's contact as the credentials, or null until configure has been given a
     * non-null GymInfo.
     */
    public synchronized GymCredentials getGymCredentials() {
        GymCredentials credentials = null;
        GymInfo info = getGymInfo();
        if (info != null) {
            credentials = info.getContact();
        }

        return credentials;
    }

    public synchronized GymInfo getGymInfo() {
        return gymInfo;
    }

    public synchronized Client getClient() {
        return client;
    }

    /**
     * Every change is written to preferences at once, so a null client also replaces the stored
     * client string.
     */
    public synchronized void setClient(Client client) {
        this.client = client;
        storePrefClientData();
    }

    /**
     * A client that failed to deserialize is replaced by an empty Client, so it still counts as
     * signed in here.
     */
    public synchronized boolean isAnonymousUser() {
        return (client == null);
    }

    public synchronized String getClientId() {
        String clientId = null;

        if (client != null) {
            clientId = client.getId();
        }

        return clientId;
    }

    /**
     * With SHARE_USER_ACROSS_LOCATIONS set, the client and credentials survive a gym change;
     * otherwise they are removed together with the gym.
     */
    public synchronized void clearGym() {
        setGymId(null);
        configure(null);
        if(!ApplicationConstants.SHARE_USER_ACROSS_LOCATIONS) {
            setClient(null);
            clearClientCredentials();
        }

    }
    private void clearClientCredentials(){
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(APPLICATION_PREFS_PASSWORD_KEY);
        editor.remove(APPLICATION_PREFS_USERNAME_KEY);
        editor.commit();
    }

    public synchronized String getGymId() {
        return gymId;
    }

    /**
     * Writes through to preferences, so a null id stores a null value under the gym id key.
     */
    public synchronized void setGymId(String gymId) {
        this.gymId = gymId;
        storePrefGymData();
    }

    private void retrievePrefGymData() {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        gymId = preferences.getString(APPLICATION_PREFS_GYM_ID_KEY, null);
    }

    private void storePrefGymData() {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APPLICATION_PREFS_GYM_ID_KEY, gymId);
        editor.commit();
    }

    private void retrievePrefClientData() {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        String clientString = preferences.getString(
                APPLICATION_PREFS_CLIENT_STRING_KEY, null);
        clientUsername = preferences.getString(APPLICATION_PREFS_USERNAME_KEY,
                null);
        clientPassword = preferences.getString(APPLICATION_PREFS_PASSWORD_KEY,
                null);

        if (clientString != null) {
            try {
                // On any exception the client becomes a new empty Client instead of staying null,
                // and the error is logged.
                client = (Client) ObjectSerializer.deserialize(clientString);
            } catch (Exception e) {

                client = new Client();
                Log.e(TAG,
                        "Error while trying to load Client data from preferences",
                        e);
            }
        }
    }

    private void storePrefClientData() {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String clientString = null;
        try {
            // If serialization throws, clientString stays null, and putString with null removes
            // the stored client.
            clientString = ObjectSerializer.serialize(client);
        } catch (Exception e) {

            Log.e(TAG, "Error while trying to save Client data", e);
        }

        editor.putString(APPLICATION_PREFS_CLIENT_STRING_KEY, clientString);
        editor.commit();
    }

    /**
     * Unlike the gym and client methods, the username and password accessors are not synchronized.
     * Each setter commits to preferences before it updates the field.
     */
    public void setClientUsername(String clientUsername) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(APPLICATION_PREFS_USERNAME_KEY, clientUsername);

        editor.commit();

        this.clientUsername = clientUsername;
    }

    public String getClientUsername() {
        return clientUsername;
    }

    public void setClientPassword(String clientPassword) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(APPLICATION_PREFS_PASSWORD_KEY, clientPassword);

        editor.commit();

        this.clientPassword = clientPassword;
    }

    public String getClientPassword() {
        return clientPassword;
    }
}
