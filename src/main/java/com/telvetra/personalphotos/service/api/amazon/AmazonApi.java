/*
 * Wraps an AmazonService built by its factory, together with the application context, and exposes
 * both through the IApiClient overrides.
 */
package com.telvetra.personalphotos.service.api.amazon;

import android.content.Context;

import com.telvetra.personalphotos.service.api.IApiClient;
import com.telvetra.personalphotos.service.v3.base.AmazonService;

public class AmazonApi  extends IApiClient<AmazonService> {
	private AmazonService mApiImpl;
	private Context mApplicationContext;

	public AmazonApi(Context context) {
		this.mApiImpl = AmazonService.Factory.create();
		// Keeping the application context rather than the given one avoids holding on to a
		// shorter-lived context.
		this.mApplicationContext = context.getApplicationContext();
	}


	@Override
	public AmazonService getApi() {
		return mApiImpl;
	}

	@Override
	public Context getApplicationContext() {
		return mApplicationContext;
	}

	@Override
	public boolean isInitialized() {
		return mApiImpl != null;
	}

}
