/*
 * Runnable that reads all personalized quick links through DataManager and passes the list to the
 * listener, on whatever thread runs it. The context is held through a weak reference, and get() is
 * passed on as it is, so it is null once the context has been collected.
 */
package com.telvetra.personalphotos.ui.fragments.main;

import android.content.Context;

import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.QuickLink;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetQuickLinksJob implements Runnable {
    WeakReference<Context> mContextWeakReference;

    public interface Listener {
        void onQuickLinksReady(List<QuickLink> quickLinks);
    }

    Listener mListener;

    public GetQuickLinksJob(Listener listener, Context context) {
        this.mListener = listener;
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void run() {
        List<QuickLink> quickLinks = DataManager
                .getPersonalizedQuickLinksDAO(mContextWeakReference.get()).getAllQuickLinks();

        if (mListener != null) mListener.onQuickLinksReady(quickLinks);
    }
}
