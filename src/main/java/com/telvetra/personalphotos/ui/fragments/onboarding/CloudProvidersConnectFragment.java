/*
 * Runs the onboarding step where the user links photo sources and then continues. Facebook login
 * is driven by a LoginButton built in code, fired from the Facebook icon, and its result returns
 * through the CallbackManager to onSuccess, onCancel or onError. Google Drive linking opens
 * GoogleDriveConnectActivity, and the outcome arrives as a sticky EventBus event that updates the
 * icon. Dismissing, cancelling and a login error all end the step through Listener.onFinished.
 */
package com.telvetra.personalphotos.ui.fragments.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.bl.external_sources.EnableGoogleDriveCallback;
import com.telvetra.personalphotos.core.services.FacebookFetcher;
import com.telvetra.personalphotos.ui.activities.settings.GoogleDriveConnectActivity;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudProvidersConnectFragment extends BaseFragment implements FacebookCallback<LoginResult> {
    /**
     * Request code for the Google Drive activity; onActivityResult hands every request code to the
     * CallbackManager without checking it.
     */
    private static final int REQ_GOOGLE_CONNECT = 1001;
    private static final int REQ_DROPBOX_CONNECT = 1002;

    LoginButton mLoginButton;
    TextView mDismiss;
    ImageView mFacebook;
    ImageView mConnectGoogle;
    ImageView mConnectDropbox;

    /**
     * Set in assignCallback; stays unset if neither the activity nor a parent fragment implements
     * Listener.
     */
    Listener mListener;

    CallbackManager mCallbackManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_providers;
    }

    @Override
    protected void assignCallback(Activity activity) {
        // The hosting activity takes precedence; the parent fragment is used only when the
        // activity is not a Listener.
        if (activity instanceof Listener)
            mListener = (Listener) activity;
        else if (getParentFragment() != null && getParentFragment() instanceof Listener)
            mListener = (Listener) getParentFragment();
    }

    @Override
    protected void setUpFragmentUI(View view) {
        // Must exist before registerCallback below and before any result is forwarded in
        // onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();


        // This button is never added to the layout; it only serves as the trigger that the
        // Facebook icon clicks through performClick.
        mLoginButton = new LoginButton(getActivity());
        mLoginButton.setReadPermissions("user_photos");
        // Binding the login to this fragment makes the login result come back to this fragment's
        // onActivityResult.
        mLoginButton.setFragment(this);
        mLoginButton.registerCallback(mCallbackManager, this);

        mDismiss = (TextView) view.findViewById(R.id.dismiss);

        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFinished();
            }
        });
        mFacebook = (ImageView) view.findViewById(R.id.connect_facebook);
        mConnectGoogle = (ImageView) view.findViewById(R.id.connect_google);
        mConnectDropbox = (ImageView) view.findViewById(R.id.connect_dropbox);

        mFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginButton.performClick();
            }
        });
        mConnectGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GoogleDriveConnectActivity.class);
                startActivityForResult(intent, REQ_GOOGLE_CONNECT);
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CallbackManager picks out its own login result and calls onSuccess, onCancel or
        // onError on this fragment.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The login result can arrive after the fragment has detached, when getActivity is null.
        if (getActivity() != null && isAdded()) {
            // The sync flag is stored before FacebookFetcher starts.
            PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putBoolean("pref_sync_facebook", true).apply();
            getActivity().startService(new Intent(getActivity(), FacebookFetcher.class));
            mFacebook.setImageResource(R.drawable.connected_facebook);
            mDismiss.setText("Continue");
        }

    }

    @Override
    public void onCancel() {
        mListener.onFinished();
    }

    @Override
    public void onError(FacebookException exception) {
        mListener.onFinished();
    }

    /**
     * Being sticky, an event posted before this fragment subscribes is still delivered, on the
     * main thread so views can be changed; removing it afterwards stops it from being delivered
     * again to later subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGoogleDriveConnected(EnableGoogleDriveCallback.EnableGoogleDriveEvent googleDriveEvent) {
        mDismiss.setText("Continue");
        mConnectGoogle.setImageResource(R.drawable.connected_google);
        EventBus.getDefault().removeStickyEvent(googleDriveEvent);
    }


    private void sendCredsToServer(int serviceType, String accessToken, String email) {
    }

    /**
     * Implemented by the host activity or a parent fragment; onFinished is called whenever the
     * user leaves this step.
     */
    public interface Listener {
        void onFinished();
    }
}
