/*
 * Registers the device with Google Cloud Messaging and reports the registration id, together with
 * the gym id from the "FitnessPref" file, to the app's server. The id, the app versionCode and an
 * expiry time are kept in the separate "FMAPref" file. registerDevice starts a background task
 * that registers, sends the id to the server, and stores it only once the server call succeeds.
 * unregisterDevice sends the stored id to the server and, on success, stores "" in its place.
 * getRegistrationId hands back the stored id only while the versionCode still matches and the
 * expiry time has not passed.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.R;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGcmRegisterDeviceRequest;
import com.weldaza.fma.server.api.json.AsyncGcmUnRegisterDeviceRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.sql.Timestamp;

public class GCMHelper {
    private static final String TAG = GCMHelper.class.getName();

    /**
     * Computed in int arithmetic before widening to long: 1000*60*60*24*7 = 604,800,000 ms, which
     * is seven days and fits below Integer.MAX_VALUE, so it does not overflow.
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
    public static final String EXTRA_MESSAGE = "com.weldaza.fma.GCM.EXTRA_MESSAGE";

    /**
     * With readAgain false, setDefaultValues applies the XML defaults only if they were never
     * applied before, so a value the user has changed is kept. The notification key falls back to
     * false, and forced bypasses that preference.
     */
    public static void registerDevice(final Activity context, boolean forced) {
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), false);
        if (isNotificationEnabled || forced) {
            registerBackground(context);
        }
    }

    /**
     * Nothing is sent while notifications are disabled. If the server call fails, the stored id is
     * left as it was.
     */
    public static void unregisterDevice(final Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.activity_settings, false);
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isNotificationEnabled = appPreferences.getBoolean(context.getString(R.string.preference_key_notification), false);
        if (isNotificationEnabled) {
            SharedPreferences pref = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
            String gymId = pref.getString("gymId", "");
            // The stored id is sent as it is, even when stale, since it is the one the server
            // holds; it is "" only when no id is stored.
            AsyncGcmUnRegisterDeviceRequest req = AsyncGcmUnRegisterDeviceRequest.getAsyncGcmUnRegisterDeviceRequest(
                    "GCMUnRegistrationDevice",
                    gymId,
                    getGCMPreferences(context).getString(PROPERTY_REG_ID, ""));
            req.execute(new AsyncServerRequestTask.ServerRequestTaskListener<Boolean>() {

                public void onServerRequestTaskComplete(Boolean response, String method) {
                    if (LogConstants.DEBUG) {
                        Log.d("GCM", "server unregistration complete:  " + response);
                    }
                    //clear the stored registration
                    setRegistrationId(context, "");
                }

                public void onServerRequestTaskError(Exception exception, String method) {
                    if (LogConstants.DEBUG) {
                        Log.d("GCM", "server unregistration fail:  " + exception.getMessage());
                    }
                }

            });
        }
    }

    /**
     * The versionCode of the installed package is stored next to the id, so an app update makes
     * getRegistrationId discard the id.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A missing expiry reads as -1, which any current time exceeds, so a missing value counts as
     * expired. For example, an expiry of 605,800,000 with the clock at 605,800,001 is expired.
     */
    private static boolean isRegistrationExpired(final Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // checks if the information is not stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
    }

    /**
     * Registers  asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private static void registerBackground(final Context context) {
        // gcm.register makes a blocking network call, so registration runs in doInBackground
        // rather than on the calling thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    final String regid = gcm.register(ApplicationConstants.GCM_PROJECT_ID);
                    msg = "Device registered, registration id=" + regid;

                    SharedPreferences pref = context.getSharedPreferences("FitnessPref", Context.MODE_PRIVATE);
                    String gymId = pref.getString("gymId", "");

                    // The server is only told about the id when a gym id is stored. Without one,
                    // the new id is dropped and the stored preferences stay unchanged.
                    if (gymId != null && !"".equals(gymId)) {
                        AsyncGcmRegisterDeviceRequest req = AsyncGcmRegisterDeviceRequest.getAsyncGcmRegisterDeviceRequest(
                                "GCMRegistrationDevice",
                                gymId,
                                regid);
                        // The stored id is updated only from the success callback. A server error
                        // leaves the old id, version and expiry in place.
                        req.execute(new AsyncServerRequestTask.ServerRequestTaskListener<Boolean>() {

                            public void onServerRequestTaskComplete(Boolean response, String method) {
                                if (LogConstants.DEBUG) {
                                    Log.d("GCM", "server registration complete:  " + response);
                                }
                                //store it as registered
                                setRegistrationId(context, regid);
                            }

                            public void onServerRequestTaskError(Exception exception, String method) {
                                if (LogConstants.DEBUG) {
                                    Log.d("GCM", "server registration fail:  " + exception.getMessage());
                                }
                            }

                        });
                    }
                } catch (IOException ex) {
                    // An IOException from registration is only logged. msg stays "" and nothing is
                    // stored.
                    Log.e("GCM", "server registration fail:  " + ex.getMessage(), ex);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Returns "" in three cases: no id stored, a stored versionCode different from the installed
     * one, or a passed expiry. For example, an id saved under version 12 is discarded once version
     * 13 is installed.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Registration not found.");
            }
            return "";
        }
        // check if app was updated or the registration expired; if so, the
        // stored registration id is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion || isRegistrationExpired(context)) {
            if (LogConstants.DEBUG) {
                Log.v(TAG, "App version changed or registration expired.");
            }
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        if (LogConstants.DEBUG) {
            Log.d(TAG, "Saving regId on app version " + appVersion);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // For example, with the clock at 1,000,000 ms the stored expiry is 605,800,000 ms.
        long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        if (LogConstants.DEBUG) {
            Log.d(TAG, "Setting registration expiry time to " +
                    new Timestamp(expirationTime));
        }
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit writes synchronously, so a later getRegistrationId on this file sees the new id,
        // version and expiry.
        editor.commit();
    }
}
