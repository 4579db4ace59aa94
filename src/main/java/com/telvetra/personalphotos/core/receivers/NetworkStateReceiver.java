/*
 * Reacts to connectivity broadcasts by refreshing the shared network state manager from the intent
 * extras, always starting a poll, then branching on whether the network is usable and storage read
 * permission is held. When it is usable, it posts a sticky availability event. It then either
 * fetches the config when none has been stored yet, or, with config present, starts media indexing
 * until the initial index is complete. Otherwise it cancels pooled tasks without callbacks, posts
 * an unavailability event and invalidates progress.
 */
package com.telvetra.personalphotos.core.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.events.ui.NetworkAvailable;
import com.telvetra.personalphotos.core.events.ui.NetworkUnavailable;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.core.services.MediaIndexerService;
import com.telvetra.personalphotos.core.services.PollingHelperV3;
import com.telvetra.personalphotos.service.NetworkStateManager;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.taskrunner.TaskPoolImpl;
import com.telvetra.personalphotos.ui.utils.MediaIndexer;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver {
	private static final String TAG = "NetworkFlow";
	/**
	 * Runtime permissions only exist from API 23, so below that this returns false and only newer
	 * versions check READ_EXTERNAL_STORAGE.
	 */
	private boolean isPermissionDenied(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkStateManager nsmSettings = ServiceManager.getInstance(context).getNetworkStateManager(); 
		// The state is updated first so that getCurrentCarrier and canUseNetwork below are asked
		// after this broadcast's extras have been applied.
		nsmSettings.updateState(context, intent.getExtras());
		Logger.d(TAG,"current carrier: " + nsmSettings.getCurrentCarrier());
		
		boolean hasConfig = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		
		Logger.d("PollFlow", "starting poll from network state receiver");
		// The poll is started on every broadcast, before and regardless of the availability check
		// below.
		PollingHelperV3.getInstance(context).poll(context);
		
		
		if (nsmSettings.canUseNetwork() && !isPermissionDenied(context)){
			Logger.d(TAG,"network avail");
			// Sticky posting keeps the last NetworkAvailable so subscribers that register later
			// still receive it; the NetworkUnavailable in the other branch is posted without
			// sticky.
			EventBus.getDefault().postSticky(new NetworkAvailable());
			hasConfig = sp.getBoolean("PREF_HAS_CONFIG", false);
			if (!hasConfig){
				Logger.d(TAG, "getting config on reconnect");
				((PhotosApplication)context.getApplicationContext()).getCoreServices().getAPI().getConfig(context, true );
			} else {
				if (!MediaIndexer.isInitialndexComplete(context)){
					// start media index
					Logger.d(TAG, "has config. starting media indexer ");
					context.startService(new Intent(context, MediaIndexerService.class));
				}
				// The init_upload and poll_complete flags only choose which log line is written;
				// no service is started in these branches.
				Boolean isInitialUpload = sp.getBoolean("init_upload", false);
				if (!isInitialUpload){
					Logger.d(TAG, "has config, starting upload service");
				}else {
					Boolean isPollComplete = sp.getBoolean("poll_complete", false);
					if (!isPollComplete){
						Logger.d(TAG, "has config. starting poll service");
					}
				}
			}
		} else {
			Logger.d(TAG, "network not avail");
			TaskPoolImpl.getTaskPool(context).cancelAllWithoutCallback();
			EventBus.getDefault().post(new NetworkUnavailable());
			((PhotosApplication)context.getApplicationContext()).getCoreServices().getProgressHandler().onProgressEvent(new ProgressHandler.InvalidateProgressEvent());
		}
	}

}
