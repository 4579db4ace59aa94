package com.telvetra.personalphotos.ui.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.Constants;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.events.core.ConfigUpdate;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.fragments.onboarding.CloudProvidersConnectFragment;
import com.telvetra.personalphotos.ui.fragments.onboarding.HangTightFragment;
import com.telvetra.personalphotos.ui.fragments.onboarding.IntroFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * First run: the tutorial (with the storage permission), then the cloud providers screen, then
 * "hang tight" until the app's configuration is there. It then marks the intro done and opens the
 * main screen.
 */
public class IntroActivity extends BaseActivity implements IntroFragment.IntroFragmentCallback,
        CloudProvidersConnectFragment.Listener {

    /**
     * Longest wait on the hang tight screen, so a first run without network still gets through.
     */
    private static final long MAX_HANG_TIGHT_MILLIS = 5000;

    /**
     * This guards onFinished so a second call does not show the hang tight screen or register
     * twice.
     */
    private boolean isHangingTight = false;
    /**
     * finishIntro can be reached from the config check, the config event or the timeout. This flag
     * lets only the first of them open the main screen.
     */
    private boolean isFinishingIntro = false;
    private final Runnable mFinishIntroRunnable = new Runnable() {
        @Override
        public void run() {
            finishIntro();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        if (savedInstanceState == null) {
            showFragment(IntroFragment.newInstance());
        } else if (getSupportFragmentManager().findFragmentById(R.id.intro_container) instanceof HangTightFragment) {
            onFinished();
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.intro_container, fragment)
                .commitAllowingStateLoss();
    }

    public boolean isPermissionDenied() {
        return getCoreServices().isPermissionDenied();
    }

    /**
     * The last tutorial page was passed: onboarding images start loading in the background (the
     * first poll waits a second) and the cloud providers screen follows.
     */
    @Override
    public void onCarouselNextClick() {
        Logger.d("IntroFlow", "carousel finished");
        final PhotosApplication app = (PhotosApplication) getApplication();
        // The onboarding images start on a background thread so the move to the next screen does
        // not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnBoardingManager.getInstance().start(app);
            }
        }).start();
        showFragment(new CloudProvidersConnectFragment());
    }

    /**
     * Sources are connected or skipped: the main screen opens once the configuration is present.
     */
    @Override
    public void onFinished() {
        if (isHangingTight) {
            return;
        }
        isHangingTight = true;
        // If the configuration is already there, the intro finishes without the hang tight screen.
        if (getCoreServices().hasConfig()) {
            finishIntro();
            return;
        }
        showFragment(new HangTightFragment());
        // The config event and the timeout race; whichever comes first finishes the intro and
        // cancels the other.
        EventBus.getDefault().register(this);
        PhotosApplication.getUiHandler().postDelayed(mFinishIntroRunnable, MAX_HANG_TIGHT_MILLIS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigUpdate(ConfigUpdate update) {
        finishIntro();
    }

    private void finishIntro() {
        // A second trigger, or one arriving after the activity started finishing, is ignored.
        if (isFinishingIntro || isFinishing()) {
            return;
        }
        isFinishingIntro = true;
        PhotosApplication.getUiHandler().removeCallbacks(mFinishIntroRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The first launch is marked done before the main screen is opened.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(Constants.PREF_FIRST_LAUNCH, false).apply();
        startActivityNoAnim(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A pending timeout or config event must not reach an activity that has been destroyed.
        PhotosApplication.getUiHandler().removeCallbacks(mFinishIntroRunnable);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
