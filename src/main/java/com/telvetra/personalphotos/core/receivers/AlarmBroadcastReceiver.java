/*
 * Routes scheduled alarm broadcasts by the integer code in their extras. The config alarm asks the
 * application's core API for a fresh configuration, and the tags alarm starts the polling flow
 * through PollingHelperV3. An intent without the extra reads as -1, which, like any unknown code,
 * matches no case, so nothing runs.
 */
package com.telvetra.personalphotos.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.CoreConstants;
import com.telvetra.personalphotos.core.services.PollingHelperV3;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	
	// the intent contains an int that tells me which alarm made the intent
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int alarmCode = intent.getIntExtra(CoreConstants.EXTRA_ALARM_CODE, -1);
		switch (alarmCode){
		case CoreConstants.ALARM_GET_CONFIG:
			((PhotosApplication)context.getApplicationContext()).getCoreServices().getAPI().getConfig(context, true);
			break;
		case CoreConstants.ALARM_GET_TAGS:
			// start poll flow
			Logger.d("PollFlow", "receivedPollAlarm");
			PollingHelperV3.getInstance(context).poll(context);
			break;
		}
	}

}
