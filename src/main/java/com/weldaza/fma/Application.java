/*
 * Runs once at process start: it stores the package name, locale and version name in static
 * fields, creates the CredentialsManager singleton and the StorageManager, turns on Flurry crash
 * capture, and then checks the app version. That check compares the version saved in the "FMAPref"
 * preferences with the installed one and may clear the selected gym and client. The instance also
 * holds the gym list loaded elsewhere. getSelectedGym and setGyms match that list against the gym
 * id kept by CredentialsManager.
 */
package com.weldaza.fma;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.StorageManager;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application extends android.app.Application {

	/**
	 * Keys in the "FMAPref" file, which is separate from the "FitnessPref" file used by
	 * CredentialsManager. The reset-notification key is public, so other classes can read the flag
	 * that checkForWipeOutData sets.
	 */
	public static final String APPLICATION_PREFS_NAME = "FMAPref";
	public static final String APPLICATION_RESET_NOTIFICATION_KEY = "com.weldaza.fma.APPLICATION_RESET_NOTIFICATION_KEY";
	private static final String APPLICATION_VERSION_NAME_KEY = "com.weldaza.fma.APPLICATION_VERSION_NUMBER_KEY";
	private static final String APPLICATION_CHECK_CLEARNESS_KEY = "com.weldaza.fma.APPLICATION_CHECK_CLEARNESS_KEY";
	private static final String APPLICATION_CHECK_DATE_KEY = "com.weldaza.fma.APPLICATION_CHECK_DATE_KEY";

	/**
	 * Set in onCreate and null before it runs; APP_VERSION also stays null if the package lookup
	 * throws.
	 */
	public static String PACKAGE_NAME;
	public static String LOCALE;
	public static String APP_VERSION;
	private static final String UNITED_STATES = "United States";

	private ArrayList<Gym> gyms;
	private CredentialsManager credentialsManager;

	@Override
	public void onCreate() {
		super.onCreate();
		PACKAGE_NAME = getPackageName();
		LOCALE = getResources().getConfiguration().locale.toString();

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			APP_VERSION = pInfo.versionName;
		} catch (NameNotFoundException e) {

		}

		// This has to run before checkForWipeOutData, which clears the gym and client through this
		// manager.
		credentialsManager = CredentialsManager.getInstance(getApplicationContext());
		StorageManager.buildInstance(this);
		FlurryAgent.setCaptureUncaughtExceptions(true);

		checkForWipeOutData();
	}

	public CredentialsManager getCredentialsManager() {
		return credentialsManager;
	}

	public List<Gym> getGyms() {
		return gyms;
	}

	public void setGyms(ArrayList<Gym> gyms) {
		this.gyms = gyms;

		// A null list makes containsGym return false, so any saved gym id is cleared as well.
		String gymId = credentialsManager.getGymId();

		if (gymId != null && !containsGym(gyms, gymId)) {
			credentialsManager.clearGym();
		}
	}

	public boolean hasOneGym() {
		return ((gyms != null) && (gyms.size() == 1));
	}

	/**
	 * Returns false when the id or the list is null; otherwise it scans the list until a gym id
	 * equals gymId.
	 */
	public static boolean containsGym(List<Gym> gyms, String gymId) {
		boolean contains = false;

		if ((gymId != null) && (gyms != null)) {
			for (Gym gym : gyms) {
				if (gymId.equals(gym.getId())) {
					contains = true;
					break;
				}
			}
		}

		return contains;
	}

	/**
	 * Returns null when no list is loaded, no gym id is stored, or no gym in the list has that id.
	 */
	public Gym getSelectedGym() {
		Gym selectedGym = null;

		if ((gyms != null) && (credentialsManager.getGymId() != null)) {
			for (Gym gym : gyms) {
				if (credentialsManager.getGymId().equals(gym.getId())) {
					selectedGym = gym;
					break;
				}
			}
		}

		return selectedGym;
	}

	public boolean isWebPaymentsEnabledForSelectedGym() {
		Gym gym = getSelectedGym();
		// Expects a selected gym with a country set. The test is a substring match, so a country
		// such as "United States of America" also passes.
		return gym.getCountry().contains(UNITED_STATES);
	}

	/**
	 * Helper method to get the gym contact
	 * 
	 * @return Gym contact or null if the gym info hasn't been loaded yet
	 */
	public Contact getGymContact() {
		return credentialsManager.getGymInfo() != null ? credentialsManager
				.getGymInfo().getContact() : null;
	}

	public Map<String, String> getFlurryParameters() {

		// add any additional app wide flurry parameters here, specific ones may
		// override
		Map<String, String> params = new HashMap<String, String>();
		params.put("Package", getPackageName());
		params.put("AppName", getString(R.string.app_name));

		PackageManager manager = this.getPackageManager();
		// Used only if the package lookup throws; otherwise the installed version name replaces
		// it.
		String version = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			// do nothing
		}
		params.put("AppVersion", version);

		return params;
	}

	/**
	 * Decides from the stored and installed versions whether to drop the gym and client, and
	 * whether to set the notification-reset flag. For example, stored "2.3.1" and installed
	 * "2.4.0" give a wipe, because the minor number rose. Because the patch numbers also differ,
	 * the reset flag is set only if notifications are off.
	 */
	private void checkForWipeOutData() {
		SharedPreferences preferences = getSharedPreferences(APPLICATION_PREFS_NAME, Context.MODE_PRIVATE);
		boolean wipeOut = false;
		boolean resetDefaultNotificationSetting = false;

		SharedPreferences.Editor editor = preferences.edit();
		// On the first run the clearness flag is missing. The code marks the check as done, saves
		// the version and time, always wipes, and loads the defaults from activity_settings,
		// overwriting existing values.
		if (preferences.getBoolean(APPLICATION_CHECK_CLEARNESS_KEY, false) == false) {
			editor.putBoolean(APPLICATION_CHECK_CLEARNESS_KEY, true);
			editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
			editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
			editor.commit();
			wipeOut = true;
			// Set default preferences.
			PreferenceManager.setDefaultValues(this, R.xml.activity_settings, true);
		} else {
			String prefVersionNumber = preferences.getString(APPLICATION_VERSION_NAME_KEY, "");
			String[] prefVersionArray = prefVersionNumber.split("\\.");
			String actualVersionNumber = getVersionName();
			String[] actualVersionArray = actualVersionNumber.split("\\.");
			SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isNotificationEnabled = appPreferences.getBoolean(getString(R.string.preference_key_notification), false);

			// Needs at least three dot-separated parts in both versions. Otherwise, for example
			// with an empty stored version, nothing is updated, there is no wipe and no reset.
			if ((prefVersionArray.length > 2) && (actualVersionArray.length > 2)) {
				int prefVersionControl = Integer.valueOf(prefVersionArray[0]);
				int actualVersionControl = Integer.valueOf(actualVersionArray[0]);
				int prefSignificantVersionControl = Integer.valueOf(prefVersionArray[1]);
				int actualSignificantVersionControl = Integer.valueOf(actualVersionArray[1]);
				int prefChangeVersionControl = Integer.valueOf(prefVersionArray[2]);
				int actualChangeVersionControl = Integer.valueOf(actualVersionArray[2]);

				// Only a higher major number, or the same major with a higher minor, wipes.
				// "2.3.1" to "2.3.2" keeps the user's data.
				if ((prefVersionControl < actualVersionControl)||((prefVersionControl == actualVersionControl)&&(prefSignificantVersionControl < actualSignificantVersionControl))) {
					wipeOut = true;
				}

				if ((prefVersionControl == actualVersionControl)
						&& (prefSignificantVersionControl == actualSignificantVersionControl)
						&& (prefChangeVersionControl == actualChangeVersionControl)) {
					resetDefaultNotificationSetting = false;
				} else {
					// Any difference in the three numbers, including a downgrade, requests the
					// reset only when the notification preference is false.
					resetDefaultNotificationSetting = (isNotificationEnabled != true);
				}

				editor.putLong(APPLICATION_CHECK_DATE_KEY, Calendar.getInstance().getTimeInMillis());
				editor.putString(APPLICATION_VERSION_NAME_KEY, getVersionName());
				editor.commit();
			}
		}

		if (wipeOut == true) {
			credentialsManager.clearGym();
			credentialsManager.setClient(null);
		}

		if (resetDefaultNotificationSetting == true) {
			editor.putBoolean(APPLICATION_RESET_NOTIFICATION_KEY, true);
			editor.commit();
		}
	}

	/**
	 * Returns an empty string if the lookup fails. That string splits into one part, so the
	 * version comparison is then skipped.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (NameNotFoundException e1) {
			Log.e(this.getClass().getSimpleName(), "Name not found", e1);
		}

		return version;
	}
}
