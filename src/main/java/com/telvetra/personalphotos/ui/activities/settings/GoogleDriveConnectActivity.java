package com.telvetra.personalphotos.ui.activities.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.bl.external_sources.EnableGoogleDriveCallback;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.service.api.ApiJob;
import com.telvetra.personalphotos.service.api.personalphotos.external_sources.EnableCloudProviderData;
import com.telvetra.personalphotos.service.api.personalphotos.external_sources.EnableCloudProviderRequest;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.SplashActivity;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Drives the Drive connection flow: ensures an account is chosen, queues an enable request to the
 * server with the credential, and finishes once onGoogleDriveSetup receives the matching event.
 */
public class GoogleDriveConnectActivity extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public static final String PREF_GOOGLE_ACCOUNT_TOKEN = "pref_google_account_token";
    public static final String PREF_GOOGLE_ACCOUNT_NAME = "pref_google_account_name";

    /**
     * These request codes must stay distinct, because onActivityResult and the permission callback
     * tell results apart only by these values.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * The same constant must be used on the annotation of chooseAccount and in the permission
     * request, or chooseAccount is not rerun after the grant.
     */
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    static final int REQUEST_CODE_RESOLVE_ERR = 1004;

    private static final String ARG_FROM_SPLASH = "from_splash";

    public static final String[] SCOPES = {
            "https://www.googleapis.com/auth/drive.photos.readonly"
    };

    private com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential mCredential;

    private ProgressDialog mProgressDialog;
    private boolean mFromSplash;
    private boolean mStarted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is set only by startFromSplash. It defaults to false for any other launch.
        mFromSplash = getIntent().getBooleanExtra(ARG_FROM_SPLASH, false);

        // A plain background is used outside the splash. From the splash, its layout is reused so
        // the screen does not visibly change.
        if (!mFromSplash) {
            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundResource(R.drawable.background);
            setContentView(layout);
        }
        else {
            setContentView(R.layout.activity_splash);
        }

        // Initialize credentials.
        mCredential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new com.google.api.client.util.ExponentialBackOff());

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Connecting to Google Drive...");
        mProgressDialog.setCancelable(false);
        // onGoogleDriveSetup receives the enable event while the activity lives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Check that Google Play services APK is installed and up to date. Will launch an error dialog for the user to
     * update Google Play Services if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account name was previously saved it will use that one;
     * otherwise an account picker dialog will be shown to the user. Note that the setting the account to use with the credentials
     * object requires the app to have the GET_ACCOUNTS permission, which is requested here if it is not already present. The
     * annotation indicates that this function will be rerun automatically whenever the GET_ACCOUNTS permission
     * is granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String accountName = settings.getString(PREF_GOOGLE_ACCOUNT_NAME, null);
            // The name is stored only after a successful pick in onActivityResult, so later runs
            // skip the picker.
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                connectAndAuthorize();
            }
            else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        }
        else {
            // Request the GET_ACCOUNTS permission via a user dialog
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    new String[]{Manifest.permission.GET_ACCOUNTS});
        }
    }

    /**
     * The order matters: availability is checked first, then the account, and only then are
     * credentials sent. An account picked later re-enters here through onActivityResult.
     */
    private void connectAndAuthorize() {
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        }
        else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        }
        else {
            // The send is queued before the network check. When offline, the error dialog ends the
            // activity with RESULT_CANCELED.
            sendCredsToServer();
            if (!isDeviceOnline()) {
                displayErrorDialog("No network connection available.");
            }
        }
    }

    private void displayErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Woops")
                .setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        // The caller sees RESULT_CANCELED after any error dialog is confirmed.
                        finish();
                    }
                })
                .show();
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. That case counts as
        // offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to date.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // 0 means success
        return connectionStatusCode == 0;
    }

    /**
     * The work runs on a new thread. The activity only finishes when the enable event reaches
     * onGoogleDriveSetup, not when this method returns.
     */
    private void sendCredsToServer() {
        // send creds in a different thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mCredential.getToken();
                    EnableCloudProviderData googleData = new EnableCloudProviderData(mCredential.getSelectedAccountName(), mCredential.getToken(), EnableCloudProviderData.GOOGLE_DRIVE);
                    ApiJob enableGoogleDriveJob =
                            new ApiJob.Builder<>(GoogleDriveConnectActivity.this, new EnableCloudProviderRequest(googleData), new EnableGoogleDriveCallback())
                                    .priority(Priority.VERY_HIGH)
                                    .build();
                    MyJobManager.getInstance().getApiJobManager(GoogleDriveConnectActivity.this).addJobInBackground(enableGoogleDriveJob);
                }
                catch (Exception e) {
                    // The recovery intent is launched with REQUEST_AUTHORIZATION, so
                    // onActivityResult restarts connectAndAuthorize on RESULT_OK. Every other
                    // exception closes the progress dialog and shows the error dialog.
                    if (e instanceof UserRecoverableAuthException) {
                        UserRecoverableAuthException recoverableException = (UserRecoverableAuthException) e;
                        Intent recoveryIntent = recoverableException.getIntent();
                        int requestCode = REQUEST_AUTHORIZATION;
                        startActivityForResult(recoveryIntent, requestCode);
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                displayErrorDialog("Could not connect to Google Drive.");
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        }).start();

        // The dialog cannot be cancelled, so it stays up until onGoogleDriveSetup dismisses it.
        // From the splash, the splash layout is shown instead.
        if (!mFromSplash) {
            mProgressDialog.show();
        }
    }

    /**
     * This launches for a result with request code 1, so the splash gets a callback when this
     * activity finishes.
     */
    public final static void startFromSplash(SplashActivity activity) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_FROM_SPLASH, true);
        Intent intent = new Intent(activity, GoogleDriveConnectActivity.class);
        intent.putExtras(arguments);
        activity.startActivityForResult(intent, 1);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start enters the flow. Returns from the picker, permission or recovery
        // screens go on through onActivityResult and the permission callback.
        if (!mStarted) {
            mStarted = true;
            connectAndAuthorize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    displayErrorDialog("This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.");
                }
                else {
                    connectAndAuthorize();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled pick, or one without extras, is ignored here, and the flow stops.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = settings.edit();
                        // apply writes to disk asynchronously, but the in-memory value is visible
                        // at once, so a later chooseAccount reads the new name.
                        editor.putString(PREF_GOOGLE_ACCOUNT_NAME, accountName).apply();
                        mCredential.setSelectedAccountName(accountName);
                        connectAndAuthorize();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    connectAndAuthorize();
                }
                else {
                    mProgressDialog.dismiss();
                    displayErrorDialog("Could not connect to Google Drive.");
                }
                break;
        }
    }

    /**
     * Respond to requests for permissions at runtime for Android 6.0+.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to the permissions helper
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // This method is required to implement the permission callbacks interface
        // but it doesn't actually have to do anything.
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // This method is required to implement the permission callbacks interface
        // but it doesn't actually have to do anything.
    }

    void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(this,
                                  connectionStatusCode,
                                  REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    @Subscribe
    public void onGoogleDriveSetup(EnableGoogleDriveCallback.EnableGoogleDriveEvent event) {
        // Dismiss before finish so no dialog window outlives the activity. This also works when
        // the dialog was never shown, as in the splash path.
        mProgressDialog.dismiss();
        finish();
    }
}
