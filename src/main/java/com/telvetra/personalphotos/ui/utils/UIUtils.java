/*
 * Static UI helpers for converting between dp and px, reading the status bar height, turning
 * counts into a percentage and restarting the app.
 */
package com.telvetra.personalphotos.ui.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.telvetra.personalphotos.app.PhotosApplication;

public class UIUtils {


    /**
     * Scales by the screen density: 16 at density 2.0 gives 32.
     */
    public static int dpToPx(int dp, Resources res) {
        // The cast drops the fraction, so 10 dp at density 1.5 gives 15 and 11 dp gives 16, not
        // 16.5.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res
                        .getDisplayMetrics());
    }

    /**
     * Divides by the screen density: 32 at density 2.0 gives 16.
     */
    public static int pxToDp(int px, Resources res) {
        return (int) (px / res.getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the system dimension by name and returns 0 when the platform has no such
        // resource.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static int calcProgress(int sum, float done) {
        // done is a float, so the division is not integer division. For example, sum 8 and done 3
        // give 37.5, which rounds to 38. When sum is 0, done 0 gives NaN, which rounds to 0, and a
        // positive done gives Integer.MAX_VALUE.
        return Math.round((done / sum) * 100);
    }

    public static void restartApp(Context context) {
        Intent intent = new Intent(context, ((PhotosApplication) context.getApplicationContext()).getRootActivityClass());
        // FLAG_CANCEL_CURRENT replaces any pending restart that has the same request code, so
        // repeated calls schedule only one launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before System.exit, because the process ends there; the root
        // activity then starts about 100 ms later in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

}
