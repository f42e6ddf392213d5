/*
 * Builds the settings screen from an XML resource and connects three preferences. The sound
 * summary follows the chosen ringtone's title, and the notification checkbox registers or
 * unregisters the device for push messages. The terms entry opens its own activity, and the
 * checkbox is disabled when Google Play services reports anything but success.
 */
package com.weldaza.fma.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;

import com.weldaza.fma.R;
import com.weldaza.fma.util.GCMHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.activity_settings);

        RingtonePreference ringtonePref = (RingtonePreference)findPreference(getString(R.string.preference_key_notification_sound));
        SharedPreferences sp = ringtonePref.getSharedPreferences();
        // An empty default means nothing has been saved, which is shown as the no-sound summary.
        String savedValue = sp.getString(getString(R.string.preference_key_notification_sound), "");
        setSummaryForRingtone(ringtonePref, savedValue);

        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        ringtonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                setSummaryForRingtone(preference, (String)newValue);
                // Returning true lets the new value be stored.
                return true;
            }
        });


        CheckBoxPreference checkPref = (CheckBoxPreference)findPreference(getString(R.string.preference_key_notification));

        // Any result other than SUCCESS disables the checkbox but leaves its stored value and
        // listener in place.
        if (status != ConnectionResult.SUCCESS) {
            checkPref.setEnabled(false);
        }

        checkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Comparing against Boolean.TRUE treats null or any non-true value as turning
                // notifications off.
                if (Boolean.TRUE.equals(newValue)) {
                    GCMHelper.registerDevice(SettingsActivity.this, true);
                } else {
                    GCMHelper.unregisterDevice(SettingsActivity.this);
                }
                return true;
            }
        });

        Preference termsAndCond = findPreference(getString(R.string.preference_key_termsconditions));
        termsAndCond.setIntent(new Intent(this, TermsAndConditionsActivity.class));
    }

    /**
     * Null or empty means silence; any other value is parsed as a ringtone URI and its title is
     * shown, or no summary when the device can no longer resolve that URI.
     */
    private void setSummaryForRingtone(Preference preference, String ringtoneUriString) {
        String name;
        if(ringtoneUriString == null || "".equals(ringtoneUriString)) {
            name = getString(R.string.preference_notification_no_sound);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUriString.toString()));
            name = ringtone != null ? ringtone.getTitle(SettingsActivity.this) : null;
        }
        preference.setSummary(name);
    }

}
