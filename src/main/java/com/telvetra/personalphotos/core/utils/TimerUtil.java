/*
 * Schedules and cancels two one-shot wall-clock alarms that send the same broadcast action, told
 * apart by the request code given to PendingIntent.getBroadcast and by an alarm-code extra. The
 * set and cancel methods each rebuild their PendingIntent from the same action and request code,
 * which is how AlarmManager matches a cancel to the alarm set earlier. The config PendingIntent is
 * created with FLAG_CANCEL_CURRENT and the polling one with FLAG_UPDATE_CURRENT. A helper also
 * writes a polling flag to the default shared preferences.
 */
package com.telvetra.personalphotos.core.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.CoreConstants;

public class TimerUtil {

	private static final String TAG = TimerUtil.class.getSimpleName();
	

	/**
	 * Five minutes, 5 × 60,000 = 300,000 ms.
	 */
	public static final long PICTURE_UPLOAD_RESTART_THRESHOLD = DateUtils.MINUTE_IN_MILLIS * 5;
	/**
	 * Ten seconds, 10 × 1,000 = 10,000 ms.
	 */
	private static final long POLLING_TIMEOUT = 10 * (DateUtils.SECOND_IN_MILLIS);
	
	public static final int DELETED_POLLING_REPEAT_COUNT=4;

	private static int mRepeatCount;
	private static boolean mWasStartedWoCounter;

	/**
	 * Cancels only if an alarm was set with a matching PendingIntent, that is, the same action and
	 * the ALARM_GET_CONFIG request code.
	 */
	public static void cancelConfigAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getConfigPendingIntent(context));
	}

	public static void cancelPollingAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getTagsPendingIntent(context));
	}

	/**
	 * The request code ALARM_GET_CONFIG keeps this PendingIntent apart from the tags one, even
	 * though both share one action. FLAG_CANCEL_CURRENT drops any existing matching PendingIntent
	 * and makes a new one.
	 */
	private static PendingIntent getConfigPendingIntent(Context context) {

		Intent alarmIntent = new Intent("com.telvetra.personalphotos.ACTION_ALARM");
		alarmIntent.putExtra(CoreConstants.EXTRA_ALARM_CODE, CoreConstants.ALARM_GET_CONFIG);
		return PendingIntent.getBroadcast(context,
				CoreConstants.ALARM_GET_CONFIG, alarmIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras. It
	 * does not create a fresh one.
	 */
	private static PendingIntent getTagsPendingIntent(Context context) {

		Intent alarmIntent = new Intent("com.telvetra.personalphotos.ACTION_ALARM");
		alarmIntent.putExtra(CoreConstants.EXTRA_ALARM_CODE, CoreConstants.ALARM_GET_TAGS);
		return PendingIntent.getBroadcast(context,
				CoreConstants.ALARM_GET_TAGS, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	

	/**
	 * Stores the flag under "PREF_MAKING_POLLING". commit() writes synchronously, so the calling
	 * thread waits until the write finishes.
	 */
	private static void saveMakingPolling(Context context,
			boolean IsMakingPolling) {
		SharedPreferences mPref;
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		mPref.edit()
				.putBoolean("PREF_MAKING_POLLING", IsMakingPolling)
				.commit();

	}

	/**
	 * With retryInSeconds 30, the alarm fires at now + 30,000 ms. The product is computed in int,
	 * so retryInSeconds must stay at or below 2,147,483 to fit. RTC does not wake a sleeping
	 * device, so the alarm is delivered at the next wake. Setting an alarm whose PendingIntent
	 * matches an earlier one replaces the earlier alarm.
	 */
	public static void setGetConfigAlarm(Context context, int retryInSeconds) {
		Logger.d("ConfigFlow", "Adding Alarm for get config for "
				+ retryInSeconds + " seconds");
		final AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		long timeToSet = System.currentTimeMillis() + retryInSeconds * 1000;
		alarmManager.set(AlarmManager.RTC, timeToSet,
				getConfigPendingIntent(context));
	}

	public static void setPollingAlarm(Context context, int retryInSeconds) {
		Logger.d("PollingFlow", "Adding Alarm for get Poll tags for "
				+ retryInSeconds + " seconds");
		final AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Clears any pending tags alarm before the new one is registered, so only one polling
		// alarm stays scheduled.
		alarmManager.cancel(getTagsPendingIntent(context));
		long timeToSet = System.currentTimeMillis() + retryInSeconds * 1000;
		alarmManager.set(AlarmManager.RTC, timeToSet,
				getTagsPendingIntent(context));
	}

	

	


   

}
