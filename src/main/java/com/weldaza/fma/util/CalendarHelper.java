/*
 * Adds classes to the device calendar, removes them again, and lists month names. Adding first
 * converts ClassData into CalendarData and prefers a calendar app's insert screen. If no app
 * resolves, it queries the calendar content provider, lets the user pick a calendar, and inserts
 * each event with a reminder directly. Removal deletes provider events that match on title, start
 * and end. Both provider paths use the newer content authority on API 8 and later and the older
 * one below that.
 */
package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ClassData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("InlinedApi")
public class CalendarHelper {

	/**
	 * Plain holder for one event. Start and end must be set before it reaches the add methods,
	 * which call getTime on both.
	 */
	public static class CalendarData {
		private String title;
		private String description;
		private String location;
		private Date startTime;
		private Date endTime;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public Date getStartTime() {
			return startTime;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public Date getEndTime() {
			return endTime;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * Title is the class description's name, or null when there is no description. Location joins
	 * address and second address with a comma, and the HTML description is reduced to plain text.
	 * The class's location must be non-null. The converted list goes to the list overload.
	 */
	public static void addClassesToCalendar(Context ctx,
			List<ClassData> classes, DialogInterface.OnClickListener callback) {
		List<CalendarData> list = new ArrayList<CalendarHelper.CalendarData>();
		for (ClassData cData : classes) {
			CalendarData c = new CalendarData();
			c.setTitle(cData.getClassDescription() != null ? cData.getClassDescription().getName() : null);
			c.setStartTime(cData.getStartDateTime());
			c.setEndTime(cData.getEndDateTime());
			// A null second address appears as the literal text null after the comma.
			String location = String.format("%s, %s", cData.getLocation()
					.getAddress(), cData.getLocation().getAddress2());
			c.setLocation(location);
			if (cData.getClassDescription() != null) {
				c.setDescription(Html.fromHtml(
						cData.getClassDescription().getDescription()).toString());
			}
			list.add(c);
		}
		addClassesToCalendar(list, callback, ctx);
	}

	/**
	 * When the insert screen exists, reports BUTTON_POSITIVE straight away with a null dialog.
	 * Otherwise it lists the provider's calendars in a single-choice dialog. Tapping one inserts
	 * every item into that calendar, closes the dialog and reports BUTTON_POSITIVE. With no
	 * calendars, no dialog appears and the callback is not called. An exception during setup is
	 * logged and shown as a short toast.
	 */
	public static void addClassesToCalendar(
			final List<CalendarData> calendarItems,
			final DialogInterface.OnClickListener callback, final Context ctx) {
		boolean intentCalled = addCalendarIntent(ctx, calendarItems);
		if (!intentCalled) {
			Cursor cursor = null;
			try {
				final ContentResolver cr = ctx.getContentResolver();
				String base;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					base = "content://com.android.calendar";
				} else {
					base = "content://calendar";
				}
				final String uri = base;
				cursor = cr.query(Uri.parse(uri + "/calendars"), new String[] {
						"_id", "displayname" }, null, null, null);
				if (cursor.moveToFirst()) {
					// Ids and names are copied out because finally closes the cursor long before
					// the user taps. The tapped index then picks the matching id.
					final String[] calNames = new String[cursor.getCount()];
					final int[] calIds = new int[cursor.getCount()];
					for (int i = 0; i < calNames.length; i++) {
						calIds[i] = cursor.getInt(0);
						calNames[i] = cursor.getString(1);
						cursor.moveToNext();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					final String baseuri = uri;
					// -1 means no entry starts selected, so the first tap is the choice.
					builder.setSingleChoiceItems(calNames, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (calendarItems.size() > 0) {
										for (CalendarData cData : calendarItems) {
											long dtstart = cData.getStartTime()
													.getTime();
											long dtend = cData.getEndTime()
													.getTime();
											ContentValues cv = new ContentValues();
											cv.put("calendar_id",
													calIds[which]);
											cv.put("title", cData.getTitle());
											cv.put("eventLocation",
													cData.getLocation());
											cv.put("description",
													cData.getDescription());
											cv.put("dtstart", dtstart);
											cv.put("hasAlarm", 1);
											cv.put("dtend", dtend);
											Uri newEvent = cr.insert(
													Uri.parse(baseuri
															+ "/events"), cv);
											if (newEvent != null) {
												// The returned URI ends with the new event's row id,
												// which ties the reminder to it. Method 1 with 15
												// minutes asks for an alert 15 minutes before the
												// start.
												long id = Long
														.parseLong(newEvent
																.getLastPathSegment());
												ContentValues values = new ContentValues();
												values.put("event_id", id);
												values.put("method", 1);
												values.put("minutes", 15);
												cr.insert(Uri.parse(baseuri
														+ "/reminders"), values);
											}
										}
									}
									dialog.cancel();
									if (callback != null) {
										callback.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								}
							});
					builder.create().show();
				}

			} catch (Exception e) {
				Log.e(CalendarHelper.class.getName(),
						"Fail to add to calendar!", e);
				Toast.makeText(ctx, R.string.calendar_not_available,
						Toast.LENGTH_SHORT).show();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (callback != null) {
			callback.onClick(null, DialogInterface.BUTTON_POSITIVE);
		}

	}

	/**
	 * Opens the insert screen for the first item only, with a weekly rule counted by list size.
	 * Four classes starting Monday 18:00 give FREQ=WEEKLY;COUNT=4 from that Monday. Only title,
	 * location, times and rule are passed. Returns false without acting when nothing handles the
	 * intent; otherwise the list must be non-empty, since get(0) throws on an empty one.
	 */
	public static boolean addCalendarIntent(Context ctx,
			List<CalendarHelper.CalendarData> classes) {
		boolean success = false;
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.item/event");
		if (isIntentAvailable(ctx, intent)) {
			int repeats = classes.size();
			CalendarHelper.CalendarData cData = classes.get(0);
			String title = cData.getTitle();
			String location = cData.getLocation();
			long dtstart = cData.getStartTime().getTime();
			long dtend = cData.getEndTime().getTime();
			intent.putExtra("title", title);
			intent.putExtra("eventLocation", location);
			intent.putExtra("beginTime", dtstart);
			intent.putExtra("endTime", dtend);
			intent.putExtra("rrule",
					String.format("FREQ=WEEKLY;COUNT=%d", repeats));
			ctx.startActivity(intent);
			success = true;
		}
		return success;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, 0);
		return resolveInfo.size() > 0;
	}

	/**
	 * Deletes events whose title, dtstart and dtend equal the class name and exact millisecond
	 * times, passed as strings. The first exception, such as a class without a description, is
	 * logged and ends the loop, so later classes stay. The callback then always gets a null dialog
	 * and 0.
	 */
	public static void removeClassesFromCalendar(Context ctx,
			List<ClassData> classes, DialogInterface.OnClickListener callback) {
		try {
			final ContentResolver cr = ctx.getContentResolver();
			String base;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				base = "content://com.android.calendar";
			} else {
				base = "content://calendar";
			}
			final String uri = base;
			if (classes.size() > 0) {
				for (ClassData cData : classes) {
					String title = cData.getClassDescription().getName();
					long dtstart = cData.getStartDateTime().getTime();
					long dtend = cData.getEndDateTime().getTime();
					int numRows = cr.delete(
							Uri.parse(uri + "/events"),
							"title=? and dtstart=? and dtend=?",
							new String[] { title, dtstart + "",
									dtend + "" });
					Log.i(CalendarHelper.class.getName(),
							"Calendar Event removed (" + numRows + ")");
				}
			}
		} catch (Exception e) {
			Log.e(CalendarHelper.class.getName(),
					"Fail to remove from calendar!", e);
		}
		if (callback != null) {
			callback.onClick(null, 0);
		}
	}

	/**
	 * Returns the twelve abbreviated month names in the default locale, with index 0 for January,
	 * for example Jan in English.
	 */
	public static String[] getMonthsOfTheYear() {
		String[] months = new String[12];
		SimpleDateFormat df = new SimpleDateFormat("MMM");
		Calendar cal = new GregorianCalendar();
		// Day 1 exists in every month, so setting the month never rolls over.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < months.length; i++) {
			cal.set(Calendar.MONTH, i);
			months[i] = df.format(cal.getTime());
		}
		return months;
	}
}
