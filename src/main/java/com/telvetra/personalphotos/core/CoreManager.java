/*
 * Single app-wide coordinator that builds the service manager, request manager, progress handler
 * and API on first use. It listens for config updates on the EventBus and for preference changes.
 * Turning the Wi-Fi-only preference on or off either restarts the background services or cancels
 * pending tasks. startServices runs only when external storage read permission is not denied;
 * stopServices stops them and unregisters from the EventBus.
 */
package com.telvetra.personalphotos.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvetra.personalphotos.common.IManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.events.core.ConfigUpdate;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.core.services.MediaIndexerService;
import com.telvetra.personalphotos.core.services.StorageMonitorService;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.service.taskrunner.TaskPoolImpl;
import com.telvetra.personalphotos.service.v3.base.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoreManager implements IManager, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily by getInstance; the Context passed on that first call is kept for the life of
     * the instance.
     */
    private static CoreManager INSTANCE;

    private ICoreConfig coreConfig = new DefaultCoreConfig();
    private PersonalPhotosAPI api;
    private Context context;
    /**
     * False until the first ConfigUpdate arrives; until then coreConfig holds DefaultCoreConfig's
     * values.
     */
    private boolean hasConfig;
    private ProgressHandler progressHandler;
    private RequestManager requestManager;
    private ServiceManager serviceManager;

    private CoreManager(Context context) {
        // ServiceManager is obtained first because this object's preference handling and
        // startServices delegate to it.
        this.context = context;
        serviceManager = ServiceManager.getInstance(context);
        requestManager = new RequestManager(context);
        progressHandler = new ProgressHandler(context);
        EventBus.getDefault().register(this);
        // The API gets a reference to this manager while it is still being constructed.
        api = new PersonalPhotosAPI(context, this);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    public static CoreManager getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new CoreManager(context);
        return INSTANCE;
    }

    public PersonalPhotosAPI getAPI() {
        return this.api;
    }

    public ICoreConfig getCoreConfig() {
        return this.coreConfig;
    }

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public RequestManager getRequestManager() {
        return this.requestManager;
    }

    public ServiceManager getServiceManager() {
        return this.serviceManager;
    }

    public boolean hasConfig() {
        return hasConfig;
    }

    /**
     * Below API 23 permissions are granted at install, so this always returns false there.
     */
    public boolean isPermissionDenied() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Runs off the main thread; hasConfig is set before the service config and album threshold are applied.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfigUpdate(ConfigUpdate update) {
        Logger.d("Flow", "Applying config update");
        this.hasConfig = true;
        // Passes null because ServiceManager was already obtained with a real context in the
        // constructor, before this subscriber was registered.
        ServiceManager.getInstance(null).setServiceConfig(update.getConfig().getServiceConfig());
        coreConfig.getUIConfig().setAlbumThreshold(update.getConfig().getUiConfig().getAlbumThreshold());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key is handled; all other preference changes are ignored.
        if ("pref_over_wifi_only".equals(key)) {
            // The network state manager is told first, so canUseNetwork below reflects the new
            // value.
            serviceManager.getNetworkStateManager().onSharedPreferenceChanged(sharedPreferences, key);

            if (serviceManager.getNetworkStateManager().canUseNetwork() ) {
                if(context != null)
                    startServices(context);
            } else {
                // Posted sticky so that progress views registering later still see that progress
                // is invalid, then queued tasks are dropped without callbacks.
                EventBus.getDefault().postSticky(new ProgressHandler.InvalidateProgressEvent());
                TaskPoolImpl.getTaskPool(context).cancelAllWithoutCallback();
            }
        }
    }

    @Override
    public void startServices(Context context) {
        // Starts nothing, not even the ServiceManager services, while read permission is denied.
        if (!isPermissionDenied()) {
            StorageMonitorService.start(context);
            context.startService(new Intent(context, MediaIndexerService.class));
            serviceManager.startServices(context);
        }
    }

    @Override
    public void stopServices(Context context) {
        ServiceManager.getInstance(context).stopServices(context);
        // After this the instance no longer receives ConfigUpdate events.
        EventBus.getDefault().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(ServiceManager.getInstance(context).getNetworkStateManager());
    }

}
