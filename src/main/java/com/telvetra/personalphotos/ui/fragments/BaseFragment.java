package com.telvetra.personalphotos.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.CoreManager;
import com.telvetra.personalphotos.ui.activities.BaseActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is the base class of a fragment in the ME app.
 * It holds the templates for the communication to the Activity.
 * each fragment that has communication with its parent activity,
 * has its own defined callback which should be directed straight to the activity.
 */
public abstract class BaseFragment extends Fragment {

    protected CoreManager coreServices;

    /**
     * One pool of two threads shared by every fragment instance, created lazily on first request
     * and never shut down here.
     */
    private static ExecutorService EXECUTOR;

    private boolean isShown;

    /**
     * Cached on first call; later calls return it even if given a different context.
     */
    SharedPreferences mPrefs;

    public CoreManager getCoreServices() {
        return coreServices;
    }

    public ExecutorService getExecutor()
    {
        if(EXECUTOR==null)
        {
            EXECUTOR = Executors.newFixedThreadPool(2);
        }
        return EXECUTOR;
    }

    protected SharedPreferences getSharedPreferences(Context context)
    {
       if(mPrefs==null)
        {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mPrefs;
    }

    /**
     * @return the application's UI handler.
     */
    public Handler getUiHandler() {
         return PhotosApplication.getUiHandler();
    }

    public void invalidateOptionsMenu() {
        Activity activity = getActivity();

        if (activity != null) {
            // Calls supportInvalidateOptionsMenu on the activity already checked for null.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public boolean isShown() {
        return isShown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * call back will be activated before the fragment loads to the activity's container object.
     * It is a valid time to cast the context to the specific Activity's Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is accepted; anything else fails the attach outright.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("Invalid context passed to fragment");
        }

        // A non-BaseActivity or an activity missing the expected callback is only logged, leaving
        // coreServices possibly null.
        try {
            BaseActivity activity = (BaseActivity)context;
            this.coreServices = ((PhotosApplication)(activity.getApplication())).getCoreServices();
            setBaseActivityCurrentFrag(context);
            assignCallback(activity);
        } catch (ClassCastException e) {
            Logger.e("UI", "Activity does not implement required callback for fragment: " + getClass().getSimpleName());
        }
    }

    /**
     * The Fragment makes this callback to check upon Activity's callback from onAttach().
     */
    protected abstract void assignCallback(Activity activity);

    /**
     * Gives answer whether the fragment handled the back pressed event or not.
     *
     * @return            True if the event was handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Android callback, a fragment inflates its own view and returns a reference
     * to the root view to main caller.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(), container, false);

        return view;
    }

    /**
     * A new Object to encapsulate data model that fits for mesaages from specific source
     */
    static class Event {

    }

    @Subscribe
    public void onEvent(Event event) {

    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop unregisters before calling super so no event
        // reaches a stopped fragment.
        EventBus.getDefault().register(this);
    }

    @CallSuper
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Android callback for view result when the view is expected to be constructed.
     * After this callback is fired, the view should be interacted
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses build their UI here, after the view returned by onCreateView exists.
        setUpFragmentUI(view);
    }

    public void setBaseActivityCurrentFrag(Context context) {
        // Only top-level fragments become the activity's current fragment; nested child fragments
        // are skipped.
        if (context instanceof BaseActivity && (getParentFragment() == null)) {
            ((BaseActivity)context).setCurrentFragment(this);
        }
    }

    public void setIsShown(boolean mShown) {
        isShown = mShown;
    }

    public void setTitle(int id) {
        // Unlike the CharSequence overload, this one does not check for a detached activity.
        getActivity().setTitle(id);
    }

    public void setTitle(CharSequence charSequenceTitle) {
        if (getActivity() != null) {
            getActivity().setTitle(charSequenceTitle);
        }
    }

    /**
     * As part of creating a new Fragment, the fragment supplies the layout it inflates.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * This is the Adapter (Presenter) that controls all data manipulation and behavior,
     * while it calls to the Activity when it is needed on demand.
     *
     * In this method, the presenter pulls up the first UI content for the user
     */
    protected abstract void setUpFragmentUI(View view);

}
