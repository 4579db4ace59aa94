/*
 * Static helpers for app and device identity, telephony country codes and photo date labels.
 * Version, device ID, country code and user-agent lookups cache their results in static fields, so
 * only the first successful call asks the system. The date checks (yesterday, past week, this
 * year) feed millisecondsToHumanDateString and millisecondsToPictureViewDateTitle, which try them
 * from most recent to oldest and fall back to a caller-supplied SimpleDateFormat pattern. The
 * legacy user ID methods read and remove one key in the default SharedPreferences.
 */
package com.telvetra.personalphotos.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class OSUtils {

    private final static String TAG = OSUtils.class.getSimpleName();
    /**
     * -1 marks "not yet read"; a failed package lookup leaves it at -1, so the next call tries
     * again.
     */
    private static int sAppVersionCode = -1;
    private static String sDeviceId;
    /**
     * Timestamp suffix for the device ID, loaded from or first saved to preferences, so it stays
     * the same across launches.
     */
    private static String sDeviceIdDateTime;
    private static String sAppVersionName;
    private static String ncc;
    private static String userAgent;
    private static String scc;
    /**
     * SharedPreferences key shared by getLegacyUserID, hasLegacyUserID and deleteLegacyUserID.
     */
    private static final String DevId = "perf_devid";

    /**
     * Takes a Calendar.DAY_OF_WEEK value (SUNDAY through SATURDAY) and returns its English name,
     * or null for any other int.
     */
    public static String calendarDayOfWeekToString(int day) {
        String dayInWeek = null;
        switch (day) {
            case Calendar.SUNDAY:
                dayInWeek = "Sunday";
                break;
            case Calendar.MONDAY:
                dayInWeek = "Monday";
                break;
            case Calendar.TUESDAY:
                dayInWeek = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayInWeek = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayInWeek = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayInWeek = "Friday";
                break;
            case Calendar.SATURDAY:
                dayInWeek = "Saturday";
                break;
        }
        return dayInWeek;
    }

    public static void deleteLegacyUserID(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(DevId).apply();
    }

    public static int getAppVersionCode(Context context) {
        if (sAppVersionCode == -1) {
            PackageManager manager = context.getPackageManager();
            try {
                sAppVersionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sAppVersionCode;
    }

    /**
     * Unlike getPPAppVersionName, this is not cached and returns null if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = null;
        try {
            versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getDeviceId(Context context) {
        return getDeviceId(context, false);
    }

    /**
     * Return device ID.  Either Android device ID + MMddyyyyHHmm, or just android device ID if
     * withoutDateTime is true.
     *
     * @param context
     * @param withoutDateTime
     * @return deviceId
     */
    public static String getDeviceId(Context context, boolean withoutDateTime) {
        // The ANDROID_ID and the timestamp are loaded together, only while the cached ID is empty.
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String storedDateTime = sp.getString("PREF_DEVICE_ID_DATETIME", null);
            if (storedDateTime != null) {
                sDeviceIdDateTime = storedDateTime;
            } else {
                // Twelve digits: month, day, four-digit year, hour (0-23) and minute, in the
                // device's current time.
                sDeviceIdDateTime = new SimpleDateFormat("MMddyyyyHHmm").format(new Date());
                //Write to prefs for the first time
                sp.edit().putString("PREF_DEVICE_ID_DATETIME", sDeviceIdDateTime).apply();
            }
        }

        // Without the flag the result is "<ANDROID_ID>_<timestamp>"; with it, just the ANDROID_ID.
        String deviceId = "" + sDeviceId;
        if (!withoutDateTime) {
            return deviceId + "_" + sDeviceIdDateTime;
        }

        return deviceId;
    }

    /**
     * @param context
     * @return devideId
     */
    public static String getLegacyUserID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String legacy = sp.getString(DevId, null);
        return legacy;
    }

    /**
     * NCC - Network Country Code
     * returning the ISO country code of the current registered network
     *
     * @param context
     * @return
     */
    public static String getNCC(Context context) {
        // An empty network country makes every call query TelephonyManager again until a non-empty
        // value is cached.
        if (TextUtils.isEmpty(ncc)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            ncc = tm.getNetworkCountryIso();
        }

        return ncc;
    }

    public static String getNewUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * android-&lt;versionName&gt;
     *
     * @param context
     * @return
     */
    public static String getPPAppVersionName(Context context) {
        // Cached as "android-" plus the versionName; if the lookup throws, nothing is cached and
        // null is returned.
        if (TextUtils.isEmpty(sAppVersionName)) {
            PackageManager manager = context.getPackageManager();
            String versionName = null;
            try {
                versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
                sAppVersionName = "android-" + versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return sAppVersionName;
    }

    /**
     * SCC - Sim Country Code
     * Returning the ISO country code of the current sim card
     *
     * @param context
     * @return
     */
    public static String getSCC(Context context) {
        // Re-queried on each call while the SIM country is empty, for example with no SIM.
        if (TextUtils.isEmpty(scc)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            scc = tm.getSimCountryIso();
        }

        return scc;
    }

    /**
     * Pads hour and minute to two digits, so 9 hours and 5 minutes gives "At 09:05".
     */
    public static String getTime(Calendar cal) {
        String h = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        if (h.length() == 1)
            h = "0" + h;
        String m = String.valueOf(cal.get(Calendar.MINUTE));
        if (m.length() == 1)
            m = "0" + m;
        return "At " + h + ":" + m;
    }

    public static String getUserAgent(Context context) {
        // Built once with NCC and SCC read directly from TelephonyManager, separately from the ncc
        // and scc caches.
        if (TextUtils.isEmpty(userAgent)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            userAgent = "Device=" + Build.MODEL + ";OS=" + Build.VERSION.RELEASE +
                    ";Type=Mobile;NCC=" + tm.getNetworkCountryIso() +
                    ";SCC=" + tm.getSimCountryIso();
        }

        return userAgent;
    }

    public static String getYear(long timeInMS) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMS);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * @param context
     * @return true if userID is in android default shared preferences
     */
    public static boolean hasLegacyUserID(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String legacy = sp.getString(DevId, null);
        return (legacy != null);
    }

    /**
     * Moves "now" back one calendar day and matches both year and day of year, so any time on that
     * day counts; any exception gives false.
     */
    public static boolean isDateYesterday(long referenceDateInms) {
        try {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            Calendar referenceDate = Calendar.getInstance();
            referenceDate.setTime(new Date(referenceDateInms));
            return ((yesterday.get(Calendar.YEAR) == referenceDate.get(Calendar.YEAR)) &&
                    (yesterday.get(Calendar.DAY_OF_YEAR) == referenceDate.get(Calendar.DAY_OF_YEAR)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The cutoff is six days before now, so with today as day 100 any reference from day 94 on in
     * the same year passes; a cutoff in the previous year passes every reference in the current
     * year.
     */
    public static boolean isInPastWeek(long referenceDateInms) {
        try {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -6);
            Calendar referenceDate = Calendar.getInstance();
            referenceDate.setTime(new Date(referenceDateInms));
            // Compare by year first, then by day within the same year
            int weekAgoYear = yesterday.get(Calendar.YEAR);
            int referenceYear = referenceDate.get(Calendar.YEAR);
            return (weekAgoYear < referenceYear) ||
                    ((weekAgoYear == referenceYear) &&
                    (yesterday.get(Calendar.DAY_OF_YEAR) <= referenceDate.get(Calendar.DAY_OF_YEAR)));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isThisYear(long referenceDateInms) {
        try {
            Calendar today = Calendar.getInstance();
            Calendar referenceDate = Calendar.getInstance();
            referenceDate.setTime(new Date(referenceDateInms));
            return (today.get(Calendar.YEAR) == referenceDate.get(Calendar.YEAR));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Formats in the default locale and the default time zone taken from Calendar.getInstance().
     */
    public static String milliseconds2DateString(long timeInMS, String dateFormat) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMS);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        sdf.setTimeZone(cal.getTimeZone());
        String date = sdf.format(cal.getTime());
        return date;
    }

    /**
     * The checks run from narrowest to widest, because a time from today or yesterday would also
     * pass isInPastWeek and isThisYear; only dates from earlier years use dateFormat.
     */
    public static String millisecondsToHumanDateString(long timeInMS, String dateFormat) {
        // Used only for older dates in the current year, giving the full month name and day, such
        // as "March 07" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMS);
        long timeDiffInMS = System.currentTimeMillis() - cal.getTimeInMillis();

        String date;

        if (DateUtils.isToday(timeInMS)) {
            date = "Today";
        } else if (isDateYesterday(timeInMS)) {
            date = "Yesterday";
        } else if (isInPastWeek(timeInMS)) {
            date = calendarDayOfWeekToString(cal.get(Calendar.DAY_OF_WEEK));
        } else if (isThisYear(timeInMS)) {
            date = sdf.format(cal.getTime());
        } else {
            date = milliseconds2DateString(timeInMS, dateFormat);
        }
        return date;
    }

    /**
     * Returns a two-element array: index 0 is the day label and index 1 the "At HH:mm" time. There
     * is no this-year step, so anything older than the past week uses dateFormat.
     */
    public static String[] millisecondsToPictureViewDateTitle(long timeInMS, String dateFormat) {

        String[] titleArr = new String[2];
        String date;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMS);

        if (DateUtils.isToday(timeInMS)) {
            date = "Today";
        } else if (isDateYesterday(timeInMS)) {
            date = "Yesterday";
        } else if (isInPastWeek(timeInMS)) {
            date = calendarDayOfWeekToString(cal.get(Calendar.DAY_OF_WEEK));
        } else {
            date = milliseconds2DateString(timeInMS, dateFormat);
        }
        String time = OSUtils.getTime(cal);
        titleArr[0] = date;
        titleArr[1] = time;
        return titleArr;
    }
}
