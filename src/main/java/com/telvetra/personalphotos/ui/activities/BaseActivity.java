package com.telvetra.personalphotos.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.AnalyticsUtils;
import com.telvetra.personalphotos.common.utils.AppUtils;
import com.telvetra.personalphotos.core.CoreManager;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;

import java.util.List;
import java.util.Map;

/**
 * Base of every activity of the app. It tracks the top-level fragment that is shown, hands it the
 * back press and the return of a photo transition, and asks for the storage permission.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Results with any other request code only reach super.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 1004;

    private BaseFragment mCurrentFragment;
    private PermissionListener mPermissionListener;
    /**
     * Below 1, the toolbar title is left as the toolbar makes it.
     */
    private int mTitleLines = 0;

    /**
     * Receives the answer of {@link #askPermissions}.
     */
    public interface PermissionListener {
        void onPermissionRequested(boolean isGranted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared-element transitions exist only from Lollipop on.
        if (isLollipopOrGreater()) {
            setExitTransitionMapper();
        }
    }

    /**
     * On the way back from a photo, the shown fragment maps the shared image to the view of the
     * photo the user ended on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setExitTransitionMapper() {
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // The fragment is looked up when the mapping happens, so it follows later fragment
                // changes.
                BaseFragment fragment = getTransitionFragment();
                if (fragment instanceof PhotoTransitionCoordinator) {
                    ((PhotoTransitionCoordinator) fragment).mapImageTransition(names, sharedElements);
                }
            }
        });
    }

    public CoreManager getCoreServices() {
        // This throws ClassCastException unless the application is a PhotosApplication.
        return ((PhotosApplication) getApplication()).getCoreServices();
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(BaseFragment fragment) {
        // fragment must not be null, because getClass() is called on it.
        Logger.d("UI", getClass().getSimpleName() + " current fragment: " + fragment.getClass().getSimpleName());
        mCurrentFragment = fragment;
    }

    /**
     * The fragment whose photos a returning picture view maps back to; by default the current one.
     */
    protected BaseFragment getTransitionFragment() {
        return mCurrentFragment;
    }

    public boolean isLollipopOrGreater() {
        return AppUtils.isLollipopOrGreater();
    }

    /**
     * Returns the drawable's bitmap, drawing it into a new one when it is not a bitmap drawable;
     * null for no drawable or one without a size.
     */
    public Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain color, report -1 here.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after this call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Lets the toolbar title wrap over up to lines lines, now and after every later title change.
     */
    public void setTitleLines(int lines) {
        mTitleLines = lines;
        applyTitleLines();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Every setTitle ends here, so the line limit is set again on the new title views.
        applyTitleLines();
    }

    private void applyTitleLines() {
        // Activities whose layout has no toolbar with this id are skipped.
        View toolbar = findViewById(R.id.toolbar);
        if (mTitleLines < 1 || !(toolbar instanceof Toolbar)) {
            return;
        }
        // The toolbar creates its title and subtitle views on the first title set; they are its
        // only TextView children.
        Toolbar bar = (Toolbar) toolbar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setSingleLine(false);
                ((TextView) child).setMaxLines(mTitleLines);
            }
        }
    }

    public void startActivityNoAnim(Intent intent) {
        startActivity(intent);
        // Passing (0, 0) turns off both the enter and the exit animation of this switch.
        overridePendingTransition(0, 0);
    }

    /**
     * Asks for the storage permission; the listener gets the answer. Where it is already granted
     * the listener is answered at once.
     */
    public void askPermissions(PermissionListener listener) {
        // Only the read permission is checked, even though write is also requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionRequested(true);
            return;
        }
        // Only one listener is held. A second request before the answer replaces the first, and
        // the first is never answered.
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION && mPermissionListener != null) {
            // Only the read permission decides; the app can run without writing.
            boolean isGranted = false;
            // When the request is interrupted, both arrays are empty and the answer is false.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                    isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            PermissionListener listener = mPermissionListener;
            // The listener is cleared before it is called, so a listener that asks again gets
            // registered anew.
            mPermissionListener = null;
            listener.onPermissionRequested(isGranted);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        BaseFragment fragment = getTransitionFragment();
        if (data != null && fragment instanceof ActivityTransitionsCallback) {
            ((ActivityTransitionsCallback) fragment).onActivityReenter(resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment no longer added gets no back press. A fragment that returns true consumes it.
        if (mCurrentFragment != null && mCurrentFragment.isAdded() && mCurrentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.resumeSession();
    }

    @Override
    protected void onPause() {
        // The analytics session is paused before super, and resumed after it in onResume.
        AnalyticsUtils.pauseSession();
        super.onPause();
    }
}
