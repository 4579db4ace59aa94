/*
 * Declares callbacks to lock or unlock views and report a RecyclerView height adjustment.
 */
package com.telvetra.personalphotos.ui.fragments.interfaces;

public interface LockerCallbacks {
    void unlockViews();
    void lockViews();
    int getRecyclerViewHeightAdjustment();
}
