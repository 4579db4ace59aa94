package com.telvetra.personalphotos;

import android.content.Context;

import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.ui.fragments.main.GetQuickLinksJob;

import java.util.List;

/**
 * Preloads the quick links while the splash screen shows, so the main screen has them at once.
 * Until a load has finished getQuickLinks returns null, and a listener set meanwhile is told when
 * the list arrives.
 */
public class StartupHelper implements GetQuickLinksJob.Listener {

    public interface QuickLinkLoaderListener {
        void onQuickLinksReady(List<QuickLink> quickLinks);
    }

    private static StartupHelper sInstance;

    private List<QuickLink> mQuickLinks;
    private QuickLinkLoaderListener mListener;

    private StartupHelper() {
    }

    public static synchronized StartupHelper getInstance() {
        if (sInstance == null) {
            sInstance = new StartupHelper();
        }
        return sInstance;
    }

    /**
     * Reads the quick links from the database on a background thread.
     */
    public void loadQuickLinks(Context context) {
        // Cleared under the lock before the job starts, so a listener set from now on waits for
        // this load and is not handed the old list.
        synchronized (this) {
            mQuickLinks = null;
        }
        // The application context is passed so the background job never holds an activity.
        new Thread(new GetQuickLinksJob(this, context.getApplicationContext())).start();
    }

    public synchronized List<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }

    /**
     * A listener set after the load has finished is called at once, on the calling thread.
     */
    public void setQuickLinkLoaderListener(QuickLinkLoaderListener listener) {
        List<QuickLink> quickLinks;
        synchronized (this) {
            // The listener is only stored while no list has arrived. Passing null here drops a
            // listener still waiting for the list.
            if (mQuickLinks == null) {
                mListener = listener;
                return;
            }
            quickLinks = mQuickLinks;
        }
        // The callback runs outside the lock, so listener code never runs while the lock is held.
        if (listener != null) {
            listener.onQuickLinksReady(quickLinks);
        }
    }

    /**
     * Called on the loading thread; the listener is told once and then dropped.
     */
    @Override
    public void onQuickLinksReady(List<QuickLink> quickLinks) {
        QuickLinkLoaderListener listener;
        // The list is stored and the listener taken and cleared under one lock, so a listener set
        // at the same moment is called exactly once, either here or in setQuickLinkLoaderListener.
        synchronized (this) {
            mQuickLinks = quickLinks;
            listener = mListener;
            mListener = null;
        }
        if (listener != null) {
            listener.onQuickLinksReady(quickLinks);
        }
    }
}
