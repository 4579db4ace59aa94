/*
 * Shows the first-launch intro: a get-started panel with terms and privacy links, then a ViewPager
 * tutorial. One button has its click handler swapped: the first click hides the panel, reveals the
 * pager and checks permissions, later clicks advance one page, and on the last page the button
 * hands control to the host through onCarouselNextClick. Setup also reports the launch to Appsee,
 * AppsFlyer and AnalyticsUtils.
 */
package com.telvetra.personalphotos.ui.fragments.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.appsee.Appsee;
import com.appsflyer.AppsFlyerLib;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.AnalyticsUtils;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;
import com.telvetra.personalphotos.ui.adapters.onboarding.IntroPagerAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;

import me.relex.circleindicator.CircleIndicator;

public class IntroFragment extends BaseFragment {

	ViewPager mPager;
	CircleIndicator mIndicator;

	TextView mNextButton;
	View mGetStarted;
	View mDivider;
	TextView tnc;

	private IntroFragmentCallback mFragmentCallback;
	boolean canStartApp = true;

	/**
	 * Records an Appsee screen per page index and picks the button's action; with four pages, only
	 * position 3 gets the start action.
	 */
	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			Appsee.startScreen("Tutorial screen "+String.valueOf(position));
			if (position == (mPager.getAdapter().getCount()) - 1) {
				setStartAction();
			} else {
				// Swiping back from the last page restores the next handler and label.
				setNextAction();
				mNextButton.setText(getResources().getString(R.string.tutorial_next));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	public static IntroFragment newInstance() {
		return new IntroFragment();
	}

	/**
	 * The host activity must implement IntroFragmentCallback; otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void assignCallback(Activity activity) throws ClassCastException {
		mFragmentCallback = (IntroFragmentCallback) activity;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_intro;
	}

	@Override
	public void onResume() {
		super.onResume();
		Appsee.startScreen("Intro");
	}

	@Override
	protected void setUpFragmentUI(View v) {
		// Start time for the FIRST_START log at the end, which reports how long setup took.
		long st = System.currentTimeMillis();
		// init UI:
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mIndicator = (CircleIndicator) v.findViewById(R.id.indicator);
		mNextButton = (TextView) v.findViewById(R.id.next_button);
		mGetStarted = v.findViewById(R.id.get_started);
		mDivider = v.findViewById(R.id.divider);
		tnc = (TextView) v.findViewById(R.id.t_n_c);

		String agreePrefix = "By clicking on this button you agree to our ";
		String termsText = "End User License Agreement";
		String linkSeparator = " and ";
		String privacyText = "Privacy Policy";

		// The text is built from its parts so that indexOf can locate each link below.
		String fullText = new StringBuilder(agreePrefix)
				.append(termsText)
				.append(linkSeparator)
				.append(privacyText)
				.toString();
		ClickableSpan termsClickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// A span click can arrive while the fragment is detached, when getString and
				// startActivity cannot be used.
				if(isAdded() && getActivity()!=null) {
					launchInternetBrowserIntentForUrl(getString(R.string.settings_terms_conditions_link));

					Appsee.addEvent("Terms And Conditions Click");
				}
			}
		};

		ClickableSpan privacyClickable = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(isAdded() && getActivity()!=null) {
					launchInternetBrowserIntentForUrl(getString(R.string.settings_privacy_policy_link));
					Appsee.addEvent("Privacy Policy Click");
				}
			}

		};
		// Without LinkMovementMethod the ClickableSpans receive no taps.
		tnc.setMovementMethod(LinkMovementMethod.getInstance());
		// SPANNABLE makes getText return a Spannable, so the cast below works and spans can be
		// added in place.
		tnc.setText(fullText, TextView.BufferType.SPANNABLE);
		// The prefix is 44 characters, so the terms link covers 44 to 70; the separator adds 5, so
		// the privacy link covers 75 to 89.
		int firstIndex = fullText.indexOf(termsText);
		int secondIndex = fullText.indexOf(privacyText);
		Spannable text= (Spannable) tnc.getText();
		text.setSpan(termsClickable, firstIndex, firstIndex + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(Color.WHITE), firstIndex, firstIndex + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(privacyClickable, secondIndex, secondIndex + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(Color.WHITE), secondIndex, secondIndex + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The device id becomes the AppsFlyer customer user id before tracking is sent.
		String deviceId = OSUtils.getDeviceId(getContext(),true);
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");

		AppsFlyerLib.setCustomerUserId(deviceId);
		AppsFlyerLib.sendTracking(getContext());
		AnalyticsUtils.recordEvent(getContext(), "app launch", null, null);
		// initialize the pager, the indicator, the button:
		initUI();
		setNextAction();
		Log.d("FIRST_START", "lunching after "+(System.currentTimeMillis() - st));
	}

	private void launchInternetBrowserIntentForUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Branches on the get-started panel: while it is visible, the click switches to the tutorial;
	 * once it is gone, each click moves forward one page with smooth scrolling.
	 */
	private void setNextAction() {
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// in onboarding mode, when clicking the start button
				if (mGetStarted.getVisibility() == View.VISIBLE) {
					mGetStarted.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
					mIndicator.setVisibility(View.VISIBLE);
					// switch back so this button is NEXT button
					setNextAction();
					mNextButton.setText(getResources().getString(R.string.tutorial_next));
					// INVISIBLE keeps the link text's layout space, and disabling it stops further
					// taps on the links.
					tnc.setVisibility(View.INVISIBLE);
					tnc.setEnabled(false);
					mDivider.setVisibility(View.GONE);

					// Reached only from the get-started click, so permissions are checked once per
					// pass through that panel.
					checkPermissions();
				} else {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
				}
			}

		});
	}

	private void checkPermissions() {
		// Assumes the host is an IntroActivity.
		IntroActivity activity = (IntroActivity) getActivity();
		if (activity.isPermissionDenied()) {
			// While permission is denied, swipes are consumed and the button is disabled; if the
			// request is not granted, nothing unlocks them.
			mPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mNextButton.setEnabled(false);

			activity.askPermissions(new BaseActivity.PermissionListener() {
				@Override
				public void onPermissionRequested(boolean isGranted) {
					if (isGranted) {
						unlock();
						getCoreServices().startServices(getContext());
					}
				}
			});

		} else {
			Logger.d("IntroFlow", "gettingConfig");
			// With permissions already in place, the config is fetched directly.
			getCoreServices().getAPI().getConfig(getActivity(),false);

		}
	}

	/**
	 * Reverses the lock from checkPermissions by re-enabling the button and removing the touch
	 * interceptor.
	 */
	public void unlock() {
		mNextButton.setEnabled(true);
		mPager.setOnTouchListener(null);
	}

	/**
	 * Set from PagerChangeListener on the last page; the click passes control to the host.
	 */
	private void setStartAction() {
		mNextButton.setText(getResources().getString(R.string.tutorial_start_now));
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mFragmentCallback.onCarouselNextClick();
			}
		});
	}

	private void initUI() {
		mPager.setAdapter(new IntroPagerAdapter());
		mPager.addOnPageChangeListener(new PagerChangeListener());
		// Bound after the adapter is set so the indicator can read the page count.
		mIndicator.setViewPager(mPager);
	}

	public interface IntroFragmentCallback {
		void onCarouselNextClick();
	}

}
