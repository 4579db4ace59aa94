/*
 * Job that rebuilds the app config from JSON cached in the default shared preferences, optionally
 * reschedules the config alarm, posts the config on the EventBus and then starts the core
 * services. It is queued with very high priority, persisted and tagged with its class name. It
 * uses the NEVER retry policy, so a failure in onRun is not retried.
 */
package com.telvetra.personalphotos.core.tasks.common;

import android.preference.PreferenceManager;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.BaseJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.CoreManager;
import com.telvetra.personalphotos.core.events.core.ConfigUpdate;
import com.telvetra.personalphotos.core.utils.TimerUtil;
import com.telvetra.personalphotos.service.api.personalphotos.config.AndroidConfigResponse;
import com.telvetra.personalphotos.service.utils.ServiceUtils;

import org.greenrobot.eventbus.EventBus;

public class DeserializeAndroidConfig extends BaseJob{

    /**
     * Chosen at construction; decides whether onRun resets the get-config alarm.
     */
    private boolean mReload;

    public DeserializeAndroidConfig(boolean reload){
        super(new Params(Priority.VERY_HIGH.ordinal()).addTags(DeserializeAndroidConfig.class.getSimpleName()).persist(), RetryPolicies.NEVER);
        mReload = reload;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The cached JSON is read under the PREF_CONFIG key, with null as the default when the key
        // is absent.
        String configJson = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PREF_CONFIG", null);
        AndroidConfigResponse config = ServiceUtils.getGson().fromJson(configJson, AndroidConfigResponse.class);
        // Marks the deserialized response as successful before listeners receive it.
        config.setSuccess(true);
        // schedule getConfig timer.
        if(mReload){
            // The alarm is reset only on reload, using the config's expiresIn value.
            TimerUtil.setGetConfigAlarm(getApplicationContext(), config.getExpiresIn());
        }
        Logger.d("UpdateDataFlow","Get Config success. Deserialized: " + config.toString());
        EventBus.getDefault().post(new ConfigUpdate(config));
        // Services are started only after the ConfigUpdate event has been posted.
        CoreManager.getInstance(getApplicationContext()).startServices(getApplicationContext());
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

}
