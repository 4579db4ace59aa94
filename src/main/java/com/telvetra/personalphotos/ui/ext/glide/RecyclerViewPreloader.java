package com.telvetra.personalphotos.ui.ext.glide;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

/**
 * A {@link android.support.v7.widget.RecyclerView.OnScrollListener} that forwards
 * scroll events to a Glide preloader so upcoming items are loaded ahead of time.
 *
 * @param <T> The type of item in the list to be preloaded.
 */
public final class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {

    /**
     * Scroll events are adapted and passed on to the preloader through this listener. It is built
     * once, in the constructor that the other constructors delegate to.
     */
    private final RecyclerToListViewScrollListener recyclerScrollListener;

    /**
     * Creates a preloader that preloads up to {@code maxPreload} items.
     *
     * @param activity A valid Activity.
     * @param preloadModelProvider A class that retrieves a list of items for the given preload position.
     * @param maxPreload The maximum number of items that will be preloaded.
     * @param preloadDimensionProvider The dimensions to use to load an item.
     */
    public RecyclerViewPreloader(Activity activity,
                                 ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider, int maxPreload) {
        // Each host-specific constructor only obtains a request manager for its host and delegates
        // to the main constructor, so they all behave the same way.
        this(Glide.with(activity), preloadModelProvider, preloadDimensionProvider, maxPreload);
    }

    /**
     * Creates a preloader that preloads up to {@code maxPreload} items.
     *
     * @param fragment A valid Fragment.
     * @param preloadModelProvider A class that retrieves a list of items for the given preload position.
     * @param maxPreload The maximum number of items that will be preloaded.
     * @param preloadDimensionProvider The dimensions to use to load an item.
     */
    public RecyclerViewPreloader(Fragment fragment,
                                 ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider, int maxPreload) {
        this(Glide.with(fragment), preloadModelProvider, preloadDimensionProvider, maxPreload);
    }

    /**
     * Creates a preloader that preloads up to {@code maxPreload} items.
     *
     * @param supportFragment A valid {@link android.support.v4.app.Fragment}.
     * @param preloadModelProvider A class that retrieves a list of items for the given preload position.
     * @param maxPreload The maximum number of items that will be preloaded.
     * @param preloadDimensionProvider The dimensions to use to load an item.
     */
    public RecyclerViewPreloader(android.support.v4.app.Fragment supportFragment,
                                 ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider, int maxPreload) {
        this(Glide.with(supportFragment), preloadModelProvider, preloadDimensionProvider, maxPreload);
    }

    /**
     * Creates a preloader that preloads up to {@code maxPreload} items.
     *
     * @param fragmentActivity A valid
     *                         {@link android.support.v4.app.FragmentActivity}.
     * @param preloadModelProvider A class that retrieves a list of items for the given preload position.
     * @param maxPreload The maximum number of items that will be preloaded.
     * @param preloadDimensionProvider The dimensions to use to load an item.
     */
    public RecyclerViewPreloader(FragmentActivity fragmentActivity,
                                 ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider, int maxPreload) {
        this(Glide.with(fragmentActivity), preloadModelProvider, preloadDimensionProvider, maxPreload);
    }

    /**
     * Creates a preloader that preloads up to {@code maxPreload} items.
     *
     * @param requestManager   The request manager; currently unused.
     * @param preloadModelProvider A class that retrieves a list of items for the given preload position.
     * @param maxPreload The maximum number of items that will be preloaded.
     * @param preloadDimensionProvider The dimensions to use to load an item.
     */
    public RecyclerViewPreloader(RequestManager requestManager,
                                 ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                                 ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider, int maxPreload) {
        // A new preloader is created for each instance with the given providers and limit, so two
        // listeners never share preload state.
        final ListPreloader<T> preloader =
                new ListPreloader<>(preloadModelProvider, preloadDimensionProvider,  maxPreload);
        recyclerScrollListener = new RecyclerToListViewScrollListener(preloader);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only onScrolled is forwarded; scroll state changes are not passed on, so preloading is
        // driven only by scroll deltas.
        recyclerScrollListener.onScrolled(recyclerView, dx, dy);
    }

}
